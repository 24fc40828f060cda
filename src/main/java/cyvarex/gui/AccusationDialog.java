/*
 * Collects a final accusation (one suspect, one weapon, one room) in a modal dialog. open() resets
 * the three dropdowns to their first entries and blocks until the dialog is hidden. Cancel hides
 * it with confirmed false. The confirm button first asks a second yes/no question; only on yes
 * does it copy the three selections into the chosen fields, set confirmed and hide the dialog,
 * which lets open() return true. Callers should read the getters only after open() returned true.
 */
package cyvarex.gui;

import cyvarex.model.RoomName;
import cyvarex.model.Suspect;
import cyvarex.model.Weapon;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * Custom-styled dialog for the final accusation: three dropdowns (one suspect,
 * one weapon, one room) and two buttons. Modal; {@link #open()} shows it and
 * reports whether the player confirmed. After a successful open, the caller
 * reads {@link #getChosenSuspect()}, {@link #getChosenWeapon()} and
 * {@link #getChosenRoom()}.
 */
public class AccusationDialog extends JDialog {

    private static final long serialVersionUID = 1L;

    /**
     * Reset to false at every open(), so closing the window by other means also reports no
     * accusation.
     */
    private boolean confirmed;
    /**
     * The chosen fields stay null until the first confirmation, and they keep the last confirmed
     * values when a later open() is cancelled.
     */
    private Suspect chosenSuspect;
    private Weapon chosenWeapon;
    private RoomName chosenRoom;

    /**
     * Each box lists every enum constant in declaration order; index 0 is the default that open()
     * restores.
     */
    private final JComboBox<Suspect> suspectBox = new JComboBox<>(Suspect.values());
    private final JComboBox<Weapon> weaponBox = new JComboBox<>(Weapon.values());
    private final JComboBox<RoomName> roomBox = new JComboBox<>(RoomName.values());

    public AccusationDialog(Frame owner) {
        // The modal flag makes setVisible(true) in open() block until one of the buttons calls
        // setVisible(false).
        super(owner, "Accusation finale", true);
        getContentPane().setBackground(Theme.PANEL_BG);
        setLayout(new BorderLayout(0, 12));
        ((JPanel) getContentPane()).setBorder(new EmptyBorder(20, 26, 20, 26));

        JPanel content = new JPanel();
        content.setOpaque(false);
        content.setLayout(new BoxLayout(content, BoxLayout.Y_AXIS));

        JLabel warn = new JLabel("<html>Attention : une accusation est définitive. Si elle est fausse,<br>"
                + "vous serez éliminé(e) de l'enquête (mais devrez encore répondre<br>"
                + "aux suggestions des autres).</html>");
        warn.setFont(Theme.smallFont());
        warn.setForeground(Theme.DANGER);
        warn.setBorder(new EmptyBorder(0, 0, 8, 0));
        warn.setAlignmentX(LEFT_ALIGNMENT);
        content.add(warn);

        content.add(sectionLabel("Suspect"));
        content.add(row(suspectBox));
        content.add(sectionLabel("Arme"));
        content.add(row(weaponBox));
        content.add(sectionLabel("Pièce"));
        content.add(row(roomBox));

        RoundButton confirmButton = new RoundButton("Accuser", Theme.DANGER);
        confirmButton.setForeground(Theme.TEXT_LIGHT);
        confirmButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Any answer other than YES, including closing this prompt, returns early, leaving
                // the dialog open and the chosen fields unchanged.
                int res = JOptionPane.showConfirmDialog(AccusationDialog.this,
                        "Confirmer cette accusation ? Elle est définitive.", "Confirmation",
                        JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
                if (res != JOptionPane.YES_OPTION) {
                    return;
                }
                // Selections are read only here, so the getters return what was selected at the
                // moment of confirmation.
                chosenSuspect = (Suspect) suspectBox.getSelectedItem();
                chosenWeapon = (Weapon) weaponBox.getSelectedItem();
                chosenRoom = (RoomName) roomBox.getSelectedItem();
                confirmed = true;
                // Hiding the dialog ends the modal block in open(), which then returns confirmed.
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
        // Only the width of 380 matters here; the height of 10 leaves pack() free to size the
        // dialog vertically.
        setMinimumSize(new Dimension(380, 10));
        pack();
        setLocationRelativeTo(owner);
    }

    /** Shows the modal dialog; returns whether the player confirmed. */
    public boolean open() {
        // Clearing the flag and the selections keeps a previous confirmation from being reported
        // again.
        confirmed = false;
        suspectBox.setSelectedIndex(0);
        weaponBox.setSelectedIndex(0);
        roomBox.setSelectedIndex(0);
        setVisible(true); // blocks (modal)
        return confirmed;
    }

    public Suspect getChosenSuspect() {
        return chosenSuspect;
    }

    public Weapon getChosenWeapon() {
        return chosenWeapon;
    }

    public RoomName getChosenRoom() {
        return chosenRoom;
    }

    /**
     * Wrapping the box in a left-aligned FlowLayout panel keeps it at its preferred width inside
     * the vertical BoxLayout. The left alignment, shared with the labels, lines up all rows on the
     * same edge.
     */
    private JPanel row(JComboBox<?> box) {
        box.setFont(Theme.bodyFont());
        JPanel p = new JPanel(new FlowLayout(FlowLayout.LEFT));
        p.setOpaque(false);
        p.setAlignmentX(LEFT_ALIGNMENT);
        p.add(box);
        return p;
    }

    private JLabel sectionLabel(String text) {
        JLabel l = new JLabel(text);
        l.setFont(Theme.headingFont());
        l.setForeground(Theme.TEXT_LIGHT);
        l.setBorder(new EmptyBorder(6, 0, 4, 0));
        l.setAlignmentX(LEFT_ALIGNMENT);
        return l;
    }
}
