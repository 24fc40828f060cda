package cyvarex.gui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JButton;

/**
 * Bouton arrondi peint à la main : un fond de sa couleur, le texte en couleur de premier plan
 * par-dessus.
 */
public class RoundButton extends JButton {

	private static final long serialVersionUID = 1L;

	private final Color fill;

	public RoundButton(String text, Color fill) {
		super(text);
		this.fill = fill;
		// Le bouton peint lui-même son fond : ni fond, ni bordure, ni cadre de focus du
		// Look-and-Feel.
		setContentAreaFilled(false);
		setBorderPainted(false);
		setFocusPainted(false);
		setOpaque(false);
	}

	@Override
	protected void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		// Désactivé : fond estompé (translucide) ; enfoncé : fond assombri.
		Color c = fill;
		if (!isEnabled()) {
			c = new Color(fill.getRed(), fill.getGreen(), fill.getBlue(), 80);
		} else if (getModel().isPressed()) {
			c = fill.darker();
		}
		g2.setColor(c);
		g2.fillRoundRect(0, 0, getWidth() - 1, getHeight() - 1, 14, 14);
		// Un liseré plus clair garde visibles les boutons dont le fond est proche de celui du
		// panneau.
		g2.setColor(new Color(255, 255, 255, isEnabled() ? 60 : 25));
		g2.drawRoundRect(0, 0, getWidth() - 1, getHeight() - 1, 14, 14);
		g2.dispose();
		// Le texte est dessiné par l'interface standard, sans fond puisque contentAreaFilled est
		// faux.
		super.paintComponent(g);
	}
}
