/*
 * Shows a modal form for choosing one suspect and one weapon; the room appears only in the title.
 * Calling open() resets the state and the selections, then blocks until a button or the window
 * close hides the dialog. The confirm listener copies both selections into fields, and the getters
 * return them. Read the getters only after open() returns true, since cancelling does not clear
 * earlier choices.
 */
package cyvarex.gui;

import cyvarex.model.RoomName;
import cyvarex.model.Suspect;
import cyvarex.model.Weapon;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * Boîte de dialogue modale pour saisir une suggestion
 * (Suspect + Arme — la Salle est fixée par la case occupée).
 *
 * Usage :
 *   SuggestionDialog dlg = new SuggestionDialog(owner);
 *   if (dlg.open(room)) {
 *       Suspect s = dlg.getChosenSuspect();
 *       Weapon  w = dlg.getChosenWeapon();
 *   }
 */
public class SuggestionDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * Only the confirm button sets this to true, so closing the window with the frame button
	 * leaves it false, just as cancelling does.
	 */
	private boolean confirmed;
	/**
	 * Stays null until the first confirm and is not cleared on cancel.
	 */
	private Suspect chosenSuspect;
	private Weapon  chosenWeapon;

	/**
	 * Lists every enum constant in declaration order, so index 0 is the first declared constant.
	 */
	private final JComboBox<Suspect> suspectBox = new JComboBox<>(Suspect.values());
	private final JComboBox<Weapon>  weaponBox  = new JComboBox<>(Weapon.values());

	public SuggestionDialog(Frame owner) {
		super(owner, "Formuler une suggestion", true);

		getContentPane().setBackground(Theme.PANEL_BG);
		setLayout(new BorderLayout(0, 12));
		((JPanel) getContentPane()).setBorder(new EmptyBorder(20, 26, 20, 26));

		// Formulaire
		JPanel content = new JPanel();
		content.setOpaque(false);
		content.setLayout(new BoxLayout(content, BoxLayout.Y_AXIS));

		content.add(sectionLabel("Suspect"));
		JPanel r1 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		r1.setOpaque(false);
		r1.setAlignmentX(Component.LEFT_ALIGNMENT);
		suspectBox.setFont(Theme.bodyFont());
		r1.add(suspectBox);
		content.add(r1);

		content.add(sectionLabel("Arme"));
		JPanel r2 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		r2.setOpaque(false);
		r2.setAlignmentX(Component.LEFT_ALIGNMENT);
		weaponBox.setFont(Theme.bodyFont());
		r2.add(weaponBox);
		content.add(r2);

		// Boutons
		RoundButton confirmButton = new RoundButton("Suggérer", Theme.ACCENT);
		confirmButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Reads the selection at click time, before hiding, so the fields match what was
				// on screen.
				chosenSuspect = (Suspect) suspectBox.getSelectedItem();
				chosenWeapon  = (Weapon) weaponBox.getSelectedItem();
				confirmed = true;
				// Hiding the dialog ends the blocking setVisible(true) call in open(), which then
				// returns.
				setVisible(false);
			}
		});
		RoundButton cancelButton = new RoundButton("Annuler", Theme.PANEL_BG_LIGHT);
		cancelButton.setForeground(Theme.TEXT_LIGHT);
		cancelButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				confirmed = false;
				setVisible(false);
			}
		});

		JPanel bottom = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 6));
		bottom.setOpaque(false);
		bottom.add(cancelButton);
		bottom.add(confirmButton);

		add(content, BorderLayout.CENTER);
		add(bottom, BorderLayout.SOUTH);

		setResizable(false);
		// Only the width of 340 matters here, and pack() sets the real height.
		setMinimumSize(new Dimension(340, 10));
		// pack() runs before setLocationRelativeTo so centering uses the final size.
		pack();
		setLocationRelativeTo(owner);
	}

	/** Ouvre la boîte modale. Retourne true si l'utilisateur a confirmé. */
	public boolean open(RoomName room) {
		// room is only read for its label, so a null room throws here before the dialog appears.
		setTitle("Suggestion dans : " + room.getLabel());
		confirmed = false;
		// Each opening starts from the first suspect and weapon rather than the last choice.
		suspectBox.setSelectedIndex(0);
		weaponBox.setSelectedIndex(0);
		setVisible(true); // bloque ici (modale) jusqu'à la fermeture
		return confirmed;
	}

	public Suspect getChosenSuspect() {
		return chosenSuspect;
	}

	public Weapon getChosenWeapon() {
		return chosenWeapon;
	}

	/**
	 * Left alignment matches rows r1 and r2, so the vertical BoxLayout lines labels and combo
	 * boxes up on one edge.
	 */
	private JLabel sectionLabel(String text) {
		JLabel l = new JLabel(text);
		l.setFont(Theme.headingFont());
		l.setForeground(Theme.TEXT_LIGHT);
		l.setBorder(new EmptyBorder(6, 0, 4, 0));
		l.setAlignmentX(Component.LEFT_ALIGNMENT);
		return l;
	}
}
