package cyvarex.gui;

import java.awt.Color;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Charte graphique partagée par les composants du jeu :
 * palette de couleurs et polices.
 *
 * Toutes les constantes sont publiques pour que les composants s'appuient
 * sur la même source de vérité visuelle.
 */
public final class Theme {

	private Theme() {
	}

	// =========================================================================
	// Couleurs de fond
	// =========================================================================

	/** Fond général de l'application (très sombre). */
	public static final Color BG_TOP = new Color(0x1A1420);

	/** Fond général de l'application (sombre, dégradé). */
	public static final Color BG_BOTTOM = new Color(0x241C2E);

	/** Fond du plateau (table de jeu). */
	public static final Color BOARD_BG = new Color(0x2C2432);

	// =========================================================================
	// Couleurs des salles
	// =========================================================================

	/** Remplissage standard d'une salle. */
	public static final Color ROOM_FILL = new Color(0x3A2F42);

	/** Remplissage éclairé d'une salle. */
	public static final Color ROOM_FILL_LIT = new Color(0x473A52);

	/** Bordure des salles. */
	public static final Color ROOM_BORDER = new Color(0xC9A24B);

	// =========================================================================
	// Couleurs du plateau
	// =========================================================================

	/** Remplissage des cases couloir. */
	public static final Color CORRIDOR_FILL = new Color(0x241D2A);

	/** Trait des cases couloir. */
	public static final Color CORRIDOR_LINE = new Color(0x352B3E);

	/** Couleur des portes. */
	public static final Color DOOR_COLOR = new Color(0xE8C86A);

	// =========================================================================
	// Couleurs UI (panneaux, textes)
	// =========================================================================

	public static final Color PANEL_BG = new Color(0x1C1622);
	/**
	 * SidebarPanel uses this for the player cards, the log and the hand cards, and brightens it
	 * for the active player's card, so changing it changes all of them.
	 */
	public static final Color PANEL_BG_LIGHT = new Color(0x261E2E);
	public static final Color TEXT_LIGHT = new Color(0xF3EFE2);
	public static final Color TEXT_MUTED = new Color(0xB8ABC2);
	/**
	 * This is the text colour used on top of ACCENT, so the two must keep enough contrast.
	 */
	public static final Color TEXT_DARK = new Color(0x241A0F);
	public static final Color TEXT_BOARD = new Color(0xEDE3D0);

	/** Couleur d'accent. */
	public static final Color ACCENT = new Color(0xC9A24B);

	/** Couleur d'accent foncé. */
	public static final Color ACCENT_DARK = new Color(0x9A7A32);

	/** Rouge danger / accusation. */
	public static final Color DANGER = new Color(0xE6533C);

	/** Vert succès. */
	public static final Color SUCCESS = new Color(0x4FBF7A);

	/** Couleur info. */
	public static final Color INFO = new Color(0x4FA8D8);

	/** Famille de police utilisée partout dans l'interface. */
	private static final String FAMILY = pickFamily();

	/** Première famille préférée disponible sur le système, sinon SansSerif. */
	private static String pickFamily() {
		// The families are tried in this order. Font.SANS_SERIF is a logical name and is not
		// always listed among the installed families, which is why it is also the return value
		// below.
		String[] preferred = { "Segoe UI", "Helvetica Neue", "Arial", Font.SANS_SERIF };
		// The system font list is read once, while the class is being initialised, because FAMILY
		// is static final; fonts installed later are not picked up.
		Set<String> available = new HashSet<>(
				Arrays.asList(GraphicsEnvironment.getLocalGraphicsEnvironment()
						.getAvailableFontFamilyNames()));
		for (String f : preferred) {
			if (available.contains(f)) {
				return f;
			}
		}
		return Font.SANS_SERIF;
	}

	/** Police générique de l'interface (taille 13). */
	public static Font familyFont() {
		// This returns the same font as bodyFont(). Every call builds a new Font, so a caller may
		// derive from it without changing the others.
		return new Font(FAMILY, Font.PLAIN, 13);
	}

	// =========================================================================
	// Polices
	// =========================================================================

	/** Titre de l'application. */
	public static Font titleFont() {
		return new Font(FAMILY, Font.BOLD, 24);
	}

	/** Titres de sections. */
	public static Font headingFont() {
		return new Font(FAMILY, Font.BOLD, 15);
	}

	/** Texte standard de l'interface. */
	public static Font bodyFont() {
		return new Font(FAMILY, Font.PLAIN, 13);
	}

	/** Texte gras standard de l'interface. */
	public static Font bodyBoldFont() {
		return new Font(FAMILY, Font.BOLD, 13);
	}

	/** Petit texte (cartes, détails). */
	public static Font smallFont() {
		return new Font(FAMILY, Font.PLAIN, 11);
	}

	/** Très petit texte. */
	public static Font tinyFont() {
		return new Font(FAMILY, Font.PLAIN, 9);
	}

	/** Étiquette affichée dans une salle sur le plateau. */
	public static Font roomLabelFont() {
		return new Font(FAMILY, Font.BOLD, 13);
	}

	/** Police du journal d'enquête (chasse fixe). */
	public static Font logFont() {
		// Only the log uses a logical monospaced font instead of FAMILY, so that its characters
		// all have the same width.
		return new Font(Font.MONOSPACED, Font.PLAIN, 12);
	}
}
