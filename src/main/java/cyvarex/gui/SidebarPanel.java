package cyvarex.gui;

import cyvarex.model.Card;
import cyvarex.model.Player;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.geom.Ellipse2D;
import java.awt.geom.RoundRectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

/**
 * Panneau latéral : zone d'infos, cartes des joueurs, main d'un joueur,
 * journal d'enquête et boîte à boutons d'action.
 *
 * Ce panneau ne fait que présenter et exposer les boutons ; le contrôleur lui
 * dit quoi afficher. Tous les appels doivent être faits depuis l'EDT.
 */
public class SidebarPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	// Cartes joueurs
	private final JPanel playersBox = new JPanel();
	private final List<PlayerCard> cards = new ArrayList<>();

	// Zone d'info / statut courant
	private final JLabel statusLabel = new JLabel("", SwingConstants.CENTER);

	// Main du joueur
	private final JLabel handTitle = new JLabel("Votre main");
	private final JPanel handBox = new JPanel();

	// Journal d'enquête
	private final JTextArea logArea = new JTextArea();

	// Boutons d'action
	private final RoundButton rollButton = new RoundButton("Lancer les dés", Theme.ACCENT);
	private final RoundButton passageButton = new RoundButton("Passage secret", Theme.PANEL_BG_LIGHT);
	private final RoundButton skipMoveButton = new RoundButton("Rester ici", Theme.PANEL_BG_LIGHT);
	private final RoundButton suggestButton = new RoundButton("Suggérer", Theme.PANEL_BG_LIGHT);
	private final RoundButton accuseButton = new RoundButton("Accuser", Theme.DANGER);
	private final RoundButton endTurnButton = new RoundButton("Fin du tour", Theme.PANEL_BG_LIGHT);
	private final RoundButton notebookButton = new RoundButton("Carnet d'enquête", Theme.PANEL_BG_LIGHT);
	private final RoundButton newGameButton = new RoundButton("Nouvelle partie", Theme.PANEL_BG_LIGHT);

	public SidebarPanel() {
		setLayout(new BorderLayout(0, 8));
		setBorder(new EmptyBorder(14, 12, 14, 12));
		setOpaque(true);
		setBackground(Theme.PANEL_BG);
		// A width of 390 with a height of 0 lets BorderLayout in the parent decide the height
		// while the width stays fixed.
		setPreferredSize(new Dimension(390, 0));

		// --- Titre ---
		JLabel title = new JLabel("Cyvarex", SwingConstants.CENTER);
		title.setFont(Theme.titleFont());
		title.setForeground(Theme.TEXT_LIGHT);
		title.setBorder(new EmptyBorder(0, 0, 8, 0));

		playersBox.setLayout(new BoxLayout(playersBox, BoxLayout.Y_AXIS));
		playersBox.setOpaque(false);

		statusLabel.setFont(Theme.bodyBoldFont());
		statusLabel.setForeground(Theme.ACCENT);
		statusLabel.setBorder(new EmptyBorder(6, 0, 6, 0));

		JPanel top = new JPanel(new BorderLayout());
		top.setOpaque(false);
		top.add(title, BorderLayout.NORTH);
		top.add(playersBox, BorderLayout.CENTER);
		top.add(statusLabel, BorderLayout.SOUTH);

		// --- Main du joueur ---
		handTitle.setFont(Theme.headingFont());
		handTitle.setForeground(Theme.TEXT_LIGHT);
		handTitle.setBorder(new EmptyBorder(4, 0, 4, 0));
		// Zero rows with two columns lets the grid grow as many rows as the hand needs, for
		// example 3 rows for 6 cards.
		handBox.setLayout(new GridLayout(0, 2, 4, 4));
		handBox.setOpaque(false);
		JPanel handWrap = new JPanel(new BorderLayout());
		handWrap.setOpaque(false);
		handWrap.add(handTitle, BorderLayout.NORTH);
		handWrap.add(handBox, BorderLayout.CENTER);

		// --- Journal d'enquête (extensible, même espace que la main) ---
		JLabel journalLabel = new JLabel("Journal de l'enquête");
		journalLabel.setFont(Theme.headingFont());
		journalLabel.setForeground(Theme.TEXT_LIGHT);
		journalLabel.setBorder(new EmptyBorder(6, 0, 4, 0));
		logArea.setEditable(false);
		logArea.setLineWrap(true);
		logArea.setWrapStyleWord(true);
		logArea.setFont(Theme.logFont());
		logArea.setBackground(Theme.PANEL_BG_LIGHT);
		logArea.setForeground(Theme.TEXT_LIGHT);
		logArea.setBorder(new EmptyBorder(8, 8, 8, 8));
		JScrollPane logScroll = new JScrollPane(logArea);
		logScroll.setBorder(BorderFactory.createLineBorder(new Color(0, 0, 0, 60)));
		// 16 pixels per wheel step; the default step of 1 pixel makes scrolling the log very slow.
		logScroll.getVerticalScrollBar().setUnitIncrement(16);

		// Un seul espace central extensible qui partage la place entre main et journal
		JPanel center = new JPanel(new BorderLayout(0, 6));
		center.setOpaque(false);
		center.add(handWrap, BorderLayout.NORTH);
		JPanel journalWrap = new JPanel(new BorderLayout());
		journalWrap.setOpaque(false);
		journalWrap.add(journalLabel, BorderLayout.NORTH);
		journalWrap.add(logScroll, BorderLayout.CENTER);
		center.add(journalWrap, BorderLayout.CENTER);

		// --- Boutons d'action ---
		JPanel buttons = new JPanel(new GridLayout(0, 2, 6, 6));
		buttons.setOpaque(false);
		// Only these six buttons go into the two-column grid; notebookButton and newGameButton are
		// placed in the footer instead.
		for (RoundButton b : new RoundButton[] { rollButton, passageButton, skipMoveButton,
				suggestButton, accuseButton, endTurnButton }) {
			b.setForeground(Theme.TEXT_LIGHT);
			b.setFont(new Font(Theme.bodyBoldFont().getFamily(), Font.BOLD, 12));
			b.setMargin(new Insets(6, 4, 6, 4));
			buttons.add(b);
		}
		// "Lancer les dés" a un fond clair (Theme.ACCENT) : on repasse son texte en sombre
		// pour qu'il reste lisible, contrairement aux autres boutons à fond sombre.
		rollButton.setForeground(Theme.TEXT_DARK);
		// The danger button keeps light text on its red background, as set in the loop above; this
		// line only restates that choice.
		accuseButton.setForeground(Theme.TEXT_LIGHT);

		JPanel footer = new JPanel(new FlowLayout(FlowLayout.CENTER, 8, 4));
		footer.setOpaque(false);
		notebookButton.setForeground(Theme.TEXT_LIGHT);
		newGameButton.setForeground(Theme.TEXT_LIGHT);
		footer.add(notebookButton);
		footer.add(newGameButton);

		JPanel south = new JPanel(new BorderLayout(0, 6));
		south.setOpaque(false);
		south.add(buttons, BorderLayout.NORTH);
		south.add(footer, BorderLayout.SOUTH);

		add(top, BorderLayout.NORTH);
		add(center, BorderLayout.CENTER);
		add(south, BorderLayout.SOUTH);
	}

	/** Construit la file de cartes joueurs à l'initialisation d'une partie. */
	public void initPlayers(List<Player> players) {
		// Clearing both the panel and the list first lets a new game call this again without the
		// old cards staying on screen or in the list.
		playersBox.removeAll();
		cards.clear();
		for (int i = 0; i < players.size(); i++) {
			// Each card is followed by a 4-pixel strut, so playersBox holds two children per
			// player; cards keeps only the PlayerCard objects, and its index i is the player's
			// index in the list passed here.
			PlayerCard c = new PlayerCard(i, players.get(i));
			cards.add(c);
			playersBox.add(c);
			playersBox.add(strut(4));
		}
		playersBox.revalidate();
	}

	/** Rafraîchit l'état (éliminé, joueur actif) de toutes les cartes joueurs. */
	public void refreshPlayers(List<Player> players, int currentIndex) {
		// Loops over the cards built by initPlayers, not over players: the list given here must be
		// in the same order and hold at least as many entries, or get(i) throws. A currentIndex
		// that matches no card, such as -1, leaves every card inactive.
		for (int i = 0; i < cards.size(); i++) {
			cards.get(i).refresh(players.get(i), i == currentIndex);
		}
	}

	/** Affiche la main du joueur donné, ou le titre par défaut si aucun. */
	public void showHand(Player p) {
		handBox.removeAll();
		if (p != null) {
			handTitle.setText("Main de " + p.getName());
			// Trie les cartes par type puis alphabétiquement
			List<Card> hand = new ArrayList<>(p.getHand());
			Collections.sort(hand, new Comparator<Card>() {
				@Override
				public int compare(Card left, Card right) {
					// Cards are ordered by the natural order of their type first, then by label.
					// For example, two cards of the same type labelled "Corde" and "Chandelier"
					// come out as "Chandelier", "Corde".
					int result = left.getCardType().compareTo(right.getCardType());
					return result != 0 ? result : left.getLabel().compareTo(right.getLabel());
				}
			});
			for (Card c : hand) {
				JLabel l = new JLabel(c.getLabel(), SwingConstants.CENTER);
				l.setOpaque(true);
				l.setBackground(Theme.PANEL_BG_LIGHT);
				l.setForeground(Theme.TEXT_LIGHT);
				l.setFont(Theme.smallFont());
				l.setBorder(BorderFactory.createLineBorder(new Color(0, 0, 0, 70)));
				handBox.add(l);
			}
		} else {
			handTitle.setText("Votre main");
		}
		// Labels are added after the panel has already been shown, so revalidate is needed to lay
		// them out again and repaint clears cards removed from an earlier hand.
		handBox.revalidate();
		handBox.repaint();
	}

	public void setStatus(String text) {
		statusLabel.setText(text);
	}

	/** Ajoute une ligne au journal d'enquête. */
	public void appendLog(String line) {
		logArea.append(line + "\n");
		// Moving the caret to the end of the document makes the scroll pane follow the newest
		// line.
		logArea.setCaretPosition(logArea.getDocument().getLength());
	}

	/** Vide le journal. */
	public void clearLog() {
		logArea.setText("");
	}

	public RoundButton getRollButton() {
		return rollButton;
	}

	public RoundButton getPassageButton() {
		return passageButton;
	}

	public RoundButton getSkipMoveButton() {
		return skipMoveButton;
	}

	public RoundButton getSuggestButton() {
		return suggestButton;
	}

	public RoundButton getAccuseButton() {
		return accuseButton;
	}

	public RoundButton getEndTurnButton() {
		return endTurnButton;
	}

	public RoundButton getNotebookButton() {
		return notebookButton;
	}

	public RoundButton getNewGameButton() {
		return newGameButton;
	}

	/** Un panneau invisible de hauteur fixe, utilisé comme espaceur uniformisé. */
	private static JPanel strut(int h) {
		JPanel p = new JPanel();
		p.setOpaque(false);
		p.setPreferredSize(new Dimension(1, h));
		p.setMaximumSize(new Dimension(Short.MAX_VALUE, h));
		return p;
	}

	/** Carte joueur compacte (style carte à jouer) affichée dans la barre latérale. */
	private static class PlayerCard extends JPanel {

		private static final long serialVersionUID = 1L;

		private final JLabel nameLabel = new JLabel();
		private final JLabel infoLabel = new JLabel();
		// Couleur = couleur du pion du suspect du joueur, relue depuis le modèle à
		// chaque refresh().
		private int tokenColor;
		private boolean active;
		private boolean eliminated;

		PlayerCard(int index, Player p) {
			this.tokenColor = p.getSuspect().getRgb();
			setOpaque(false);
			setLayout(new BorderLayout());
			// Espacement à GAUCHE pour ne pas chevaucher le point couleur dessiné
			// sur le bord gauche (dans paintComponent). Marge réduite à droite pour donner
			// plus de largeur au texte.
			setBorder(new EmptyBorder(6, 22, 6, 8));
			// The maximum height is held at 48 so BoxLayout stretches the card across the width
			// but never taller than its preferred height.
			setMaximumSize(new Dimension(Short.MAX_VALUE, 48));
			// Taille préférée de la carte
			setPreferredSize(new Dimension(320, 48));

			nameLabel.setFont(Theme.bodyBoldFont());
			nameLabel.setForeground(Theme.TEXT_LIGHT);
			infoLabel.setFont(Theme.smallFont());
			infoLabel.setForeground(Theme.TEXT_MUTED);

			JPanel textCol = new JPanel();
			textCol.setOpaque(false);
			textCol.setLayout(new BoxLayout(textCol, BoxLayout.Y_AXIS));
			textCol.add(nameLabel);
			textCol.add(infoLabel);
			add(textCol, BorderLayout.WEST);

			refresh(p, false);
		}

		void refresh(Player p, boolean active) {
			this.active = active;
			this.eliminated = p.isEliminated();
			this.tokenColor = p.getSuspect().getRgb();
			this.nameLabel.setText(p.getName() + (p.isAi() ? " (IA)" : ""));
			if (eliminated) {
				infoLabel.setText("Hors-jeu (accusation erronée)");
			} else {
				infoLabel.setText(p.getHand().size() + " carte(s) en main");
			}
			nameLabel.setForeground(eliminated ? Theme.TEXT_MUTED : Theme.TEXT_LIGHT);
			repaint();
		}

		@Override
		protected void paintComponent(Graphics g) {
			// Painting goes through a copy of the Graphics object, so the antialiasing, paint and
			// stroke set here do not reach super.paintComponent or the child labels.
			Graphics2D g2 = (Graphics2D) g.create();
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			int w = getWidth();
			int h = getHeight();
			// The 1-pixel inset keeps the outline stroke inside the component bounds, including
			// the 2.2 stroke drawn around the active card.
			RoundRectangle2D.Double card = new RoundRectangle2D.Double(1, 1, w - 2, h - 2, 12, 12);
			Color base = eliminated ? new Color(0x241C19)
					: (active ? Theme.PANEL_BG_LIGHT.brighter() : Theme.PANEL_BG_LIGHT);
			g2.setPaint(new GradientPaint(0, 0, base, 0, h, base.darker()));
			g2.fill(card);
			g2.setColor(active ? Theme.ACCENT : new Color(0, 0, 0, 80));
			g2.setStroke(new BasicStroke(active ? 2.2f : 1f));
			g2.draw(card);
			// Point de couleur du PION du suspect, dans la marge gauche réservée par le
			// border ci-dessus (donc aucun recouvrement avec le nom du joueur).
			double diameter = 12;
			g2.setColor(new Color(tokenColor));
			// The 12-pixel dot starts at x = 6 and ends at 18, inside the 22-pixel left border. On
			// a 48-pixel card it starts at y = 24 - 6 = 18.
			g2.fill(new Ellipse2D.Double(6, h / 2.0 - diameter / 2.0, diameter, diameter));
			g2.dispose();
			// This is called last and the card is not opaque, so it paints no background over the
			// gradient; the labels are then drawn on top of it.
			super.paintComponent(g);
		}
	}
}
