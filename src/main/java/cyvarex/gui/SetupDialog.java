/*
 * Modal dialog that collects how many players take part and which of them the computer controls. A
 * row with a colour swatch, name and checkbox is built for every Suspect up front. The count combo
 * only hides or shows rows beyond the chosen count. On start, the first n suspects in enum order
 * become PlayerSetup entries carrying their checkbox state. A caller shows the dialog, which
 * blocks, then checks isConfirmed before reading getPlayerSetups. Closing it any other way leaves
 * confirmed false and the list empty.
 */
package cyvarex.gui;

import cyvarex.model.Suspect;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Ellipse2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * Modale permettant de choisir :
 * - le nombre de joueurs (3 à 6)
 * - leur distribution Humain / IA.
 */
public class SetupDialog extends JDialog
{
	private static final long serialVersionUID = 1L;

	/**
	 * Immutable pairing of a suspect with whether the computer plays it.
	 */
	public static final class PlayerSetup
	{
		public final Suspect suspect;
		public final boolean ai;

		public PlayerSetup(Suspect suspect, boolean ai)
		{
			this.suspect = suspect;
			this.ai = ai;
		}
	}

	/**
	 * Sizes the row and checkbox arrays; the combo's selected count indexes into them.
	 */
	private static final int MAX_PLAYERS = Suspect.values().length;

	private boolean confirmed = false;
	private List<PlayerSetup> result = new ArrayList<PlayerSetup>();

	private final JCheckBox[] aiChecks = new JCheckBox[MAX_PLAYERS];
	private final JPanel[] rows = new JPanel[MAX_PLAYERS];

	public SetupDialog(Frame owner)
	{
		// Modal, so the caller's setVisible(true) returns only once the dialog is hidden or
		// disposed.
		super(owner, "Nouvelle enqu\u00eate \u2014 Cyvarex", true);
		getContentPane().setBackground(Theme.PANEL_BG);
		setLayout(new BorderLayout(0, 12));
		((JPanel) getContentPane()).setBorder(new EmptyBorder(20, 26, 20, 26));

		JPanel content = new JPanel();
		content.setOpaque(false);
		content.setLayout(new BoxLayout(content, BoxLayout.Y_AXIS));

		JLabel countTitle = sectionLabel("Nombre d'enqu\u00eateurs");
		final JComboBox<Integer> countBox = new JComboBox<Integer>(new Integer[] { 3, 4, 5, 6 });
		// The default of 4 must agree with the initial visibility loop below. This runs before the
		// listener is attached, so it does not trigger the listener's show/hide logic.
		countBox.setSelectedItem(4);
		countBox.setMaximumSize(new Dimension(80, 28));
		JPanel countRow = new JPanel(new FlowLayout(FlowLayout.LEFT));
		countRow.setOpaque(false);
		countRow.add(countBox);

		JLabel playersTitle = sectionLabel("Suspects en jeu (cochez \u00ab Ordinateur \u00bb pour une IA)");
		JPanel playersPanel = new JPanel();
		playersPanel.setOpaque(false);
		playersPanel.setLayout(new BoxLayout(playersPanel, BoxLayout.Y_AXIS));

		Suspect[] suspects = Suspect.values();
		for (int i = 0; i < MAX_PLAYERS; i++)
		{
			rows[i] = buildPlayerRow(i, suspects[i]);
			playersPanel.add(rows[i]);
		}

		countBox.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// For example, n = 3 shows rows 0 to 2 and hides rows 3 to 5; pack then shrinks
				// the dialog to fit.
				int n = (Integer) countBox.getSelectedItem();
				for (int i = 0; i < MAX_PLAYERS; i++)
				{
					rows[i].setVisible(i < n);
				}
				pack();
			}
		});

		for (int i = 0; i < MAX_PLAYERS; i++)
		{
			rows[i].setVisible(i < 4);
		}

		content.add(countTitle);
		content.add(countRow);
		content.add(spacer());
		content.add(playersTitle);
		content.add(playersPanel);

		RoundButton startButton = new RoundButton("Commencer l'enqu\u00eate", Theme.ACCENT);
		startButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				int n = (Integer) countBox.getSelectedItem();
				// Each click builds a fresh list, replacing the empty one set at construction.
				result = new ArrayList<PlayerSetup>();
				Suspect[] suspects = Suspect.values();
				for (int i = 0; i < n; i++)
				{
					// Checkboxes on hidden rows are ignored; players follow enum order, so suspect
					// i always gets row i's checkbox.
					result.add(new PlayerSetup(suspects[i], aiChecks[i].isSelected()));
				}
				confirmed = true;
				setVisible(false);
				// confirmed is set before disposal, so when the blocked caller resumes, the result
				// is already in place.
				dispose();
			}
		});

		JPanel bottom = new JPanel(new FlowLayout(FlowLayout.CENTER));
		bottom.setOpaque(false);
		bottom.add(startButton);

		add(content, BorderLayout.CENTER);
		add(bottom, BorderLayout.SOUTH);

		setResizable(false);
		setMinimumSize(new Dimension(460, 10));
		pack();
		setLocationRelativeTo(owner);
	}

	private JPanel buildPlayerRow(int index, Suspect suspect)
	{
		JPanel row = new JPanel(new BorderLayout(8, 0));
		row.setOpaque(false);
		row.setBorder(new EmptyBorder(4, 0, 4, 0));
		// Caps the height so BoxLayout does not stretch rows vertically to fill spare space.
		row.setMaximumSize(new Dimension(2000, 34));

		// Color(int) takes the low 24 bits as RGB and ignores alpha, so the swatch is fully
		// opaque.
		final Color color = new Color(suspect.getRgb());
		JPanel swatch = new JPanel()
		{
			private static final long serialVersionUID = 1L;
			@Override
			protected void paintComponent(Graphics g)
			{
				// Works on a copy so the antialiasing hint and colour changes don't leak into
				// other painting; the copy is disposed afterwards.
				Graphics2D g2 = (Graphics2D) g.create();
				g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				g2.setColor(color);
				// A 14-pixel circle inset by 2 fits inside the 18×18 preferred size set below.
				g2.fill(new Ellipse2D.Double(2, 2, 14, 14));
				g2.setColor(Color.BLACK);
				g2.draw(new Ellipse2D.Double(2, 2, 14, 14));
				g2.dispose();
			}
		};
		swatch.setOpaque(false);
		swatch.setPreferredSize(new Dimension(18, 18));

		JLabel nameLabel = new JLabel(suspect.getLabel());
		nameLabel.setFont(Theme.bodyFont());
		nameLabel.setForeground(Theme.TEXT_LIGHT);

		JPanel left = new JPanel(new FlowLayout(FlowLayout.LEFT, 8, 0));
		left.setOpaque(false);
		left.add(swatch);
		left.add(nameLabel);

		JCheckBox aiCheck = new JCheckBox("Ordinateur");
		aiCheck.setOpaque(false);
		aiCheck.setForeground(Theme.TEXT_MUTED);
		aiCheck.setFont(Theme.bodyFont());
		/* Tous sauf le premier cochent IA par défaut. */
		aiCheck.setSelected(index >= 1);
		// Stored at the row's own index so the start listener can read it back through
		// aiChecks[i].
		aiChecks[index] = aiCheck;

		row.add(left, BorderLayout.CENTER);
		row.add(aiCheck, BorderLayout.EAST);
		return row;
	}

	private JLabel sectionLabel(String text)
	{
		JLabel l = new JLabel(text);
		l.setFont(Theme.headingFont());
		l.setForeground(Theme.TEXT_LIGHT);
		l.setBorder(new EmptyBorder(6, 0, 4, 0));
		l.setAlignmentX(LEFT_ALIGNMENT);
		return l;
	}

	private JPanel spacer()
	{
		JPanel p = new JPanel();
		p.setOpaque(false);
		p.setPreferredSize(new Dimension(1, 6));
		return p;
	}

	/**
	 * Stays false unless the start button was pressed.
	 */
	public boolean isConfirmed()
	{
		return confirmed;
	}

	public List<PlayerSetup> getPlayerSetups()
	{
		return result;
	}
}
