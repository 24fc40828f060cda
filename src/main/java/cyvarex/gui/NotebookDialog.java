/*
 * Non-modal dialog showing a notebook grid with one row per card (every suspect, then every
 * weapon, then every room) and one column per player. setup empties and rebuilds both the grid and
 * the state map, which holds a per-card int array of symbol indices. Each cell button's listener
 * advances its own slot in that array and repaints itself through updateCell. Marks are lost
 * whenever setup runs again. toggle only flips visibility and never rebuilds.
 */
package cyvarex.gui;

import cyvarex.model.Card;
import cyvarex.model.Player;
import cyvarex.model.RoomName;
import cyvarex.model.Suspect;
import cyvarex.model.Weapon;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

/**
 * Carnet d'enquête : une grille cartes × joueurs avec des cases cliquables.
 * Cliquer une case itère : vide → ✕ (exclu) → ? (peut-être) → ○ (confirmé) → vide.
 */
public class NotebookDialog extends JDialog
{
	private static final long serialVersionUID = 1L;

	/**
	 * Index i of SYMBOLS pairs with index i of SYMBOL_COLORS, so both arrays must keep the same
	 * length and order, since clicks wrap at SYMBOLS.length.
	 */
	private static final String[] SYMBOLS      = { "", "\u2715", "?", "\u25CB" };
	private static final Color[]  SYMBOL_COLORS = { Theme.TEXT_MUTED, Theme.DANGER, Theme.ACCENT, Theme.SUCCESS };

	private final JPanel grid = new JPanel();
	/**
	 * Each array has one slot per player, holding a symbol index from 0 to 3; LinkedHashMap keeps
	 * cards in the same order as the grid rows.
	 */
	private final Map<Card, int[]> state = new LinkedHashMap<Card, int[]>();

	public NotebookDialog(Frame owner)
	{
		// The false flag makes the dialog non-modal, so the main window stays usable while the
		// notebook is open.
		super(owner, "Carnet d'enqu\u00eate", false);
		getContentPane().setBackground(Theme.PANEL_BG);
		setLayout(new BorderLayout());

		JLabel help = new JLabel("Cliquez une case pour la faire tourner : vide \u2192 \u2715 (exclu) \u2192 ? (peut-\u00eatre) \u2192 \u25cb (confirm\u00e9).", SwingConstants.CENTER);
		help.setFont(Theme.smallFont());
		help.setForeground(Theme.TEXT_MUTED);
		help.setBorder(new EmptyBorder(6, 6, 6, 6));

		grid.setBackground(Theme.PANEL_BG);
		JScrollPane scroll = new JScrollPane(grid);
		scroll.getViewport().setBackground(Theme.PANEL_BG);
		scroll.setBorder(BorderFactory.createEmptyBorder());

		add(help, BorderLayout.NORTH);
		add(scroll, BorderLayout.CENTER);

		setSize(560, 640);
		setLocationRelativeTo(owner);
	}

	/**
	 * Reconstruit toute la grille pour les joueurs donnés.
	 */
	public void setup(List<Player> players)
	{
		state.clear();
		grid.removeAll();

		List<Card> cards = new ArrayList<Card>();
		for (Suspect s : Suspect.values()) { cards.add(s); }
		for (Weapon w : Weapon.values()) { cards.add(w); }
		for (RoomName r : RoomName.values()) { cards.add(r); }

		// Fresh int arrays are zero-filled, so every cell starts on the empty symbol.
		for (Card c : cards)
			state.put(c, new int[players.size()]);

		int cols = 1 + players.size();
		// One extra row holds the header and one extra column holds card names. GridLayout fills
		// row by row, so the adds below must go in this order: the corner cell, player names, then
		// each card label followed by its player cells.
		grid.setLayout(new GridLayout(cards.size() + 1, cols, 1, 1));

		grid.add(headerCell(""));
		for (Player p : players)
			grid.add(headerCell(p.getName()));

		for (Card c : cards)
		{
			grid.add(rowLabel(c.getLabel()));
			// The listeners capture this array directly, so a click updates the map's data without
			// looking it up again.
			final int[] rowState = state.get(c);
			for (int pi = 0; pi < players.size(); pi++)
			{
				final int playerIndex = pi;
				final JButton cell = new JButton();
				cell.setFont(new Font(Theme.bodyBoldFont().getFamily(), Font.BOLD, 14));
				cell.setFocusPainted(false);
				cell.setBackground(Theme.PANEL_BG_LIGHT);
				cell.setBorder(BorderFactory.createLineBorder(new Color(0, 0, 0, 90)));
				updateCell(cell, rowState[pi]);

				cell.addActionListener(new ActionListener()
				{
					@Override
					public void actionPerformed(ActionEvent e)
					{
						// For example, confirmed (3) plus 1 gives 4 % 4 = 0, which returns to
						// empty.
						rowState[playerIndex] = (rowState[playerIndex] + 1) % SYMBOLS.length;
						updateCell(cell, rowState[playerIndex]);
					}
				});

				grid.add(cell);
			}
		}

		// Needed because components are swapped after the dialog may already be laid out and
		// shown.
		grid.revalidate();
		grid.repaint();
	}

	private void updateCell(JButton cell, int symbolIndex)
	{
		cell.setText(SYMBOLS[symbolIndex]);
		cell.setForeground(SYMBOL_COLORS[symbolIndex]);
	}

	private JLabel headerCell(String text)
	{
		JLabel l = new JLabel(text, SwingConstants.CENTER);
		l.setFont(Theme.smallFont());
		l.setForeground(Theme.TEXT_LIGHT);
		l.setOpaque(true);
		l.setBackground(Theme.PANEL_BG_LIGHT.darker());
		l.setBorder(new EmptyBorder(4, 2, 4, 2));
		return l;
	}

	private JLabel rowLabel(String text)
	{
		JLabel l = new JLabel(text, SwingConstants.LEFT);
		l.setFont(Theme.smallFont());
		l.setForeground(Theme.TEXT_LIGHT);
		l.setOpaque(true);
		l.setBackground(Theme.PANEL_BG_LIGHT.darker());
		l.setBorder(new EmptyBorder(4, 6, 4, 2));
		return l;
	}

	public void toggle()
	{
		setVisible(!isVisible());
	}
}
