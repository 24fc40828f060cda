/*
 * Builds a modal chooser that lists a disproving player's matching cards as radio buttons and
 * returns the one they confirm. The constructor lays out a reusable shell once. Each open call
 * clears and refills the list, preselects the first card, and blocks until the confirm handler
 * finds a selected button and hides the dialog. Each button carries its Card as a client property,
 * which is how the selection maps back to a card.
 */
package cyvarex.gui;

import cyvarex.model.Card;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.EmptyBorder;

/**
 * Private dialog for the player about to disprove: they pick which card to
 * reveal to the suggester, keeping the other cards hidden.
 */
public class DisproveChoiceDialog extends JDialog {

    private static final long serialVersionUID = 1L;

    private Card chosen;
    private final JPanel choicesBox = new JPanel();
    private final ButtonGroup group = new ButtonGroup();
    private final List<JRadioButton> buttons = new ArrayList<>();

    public DisproveChoiceDialog(Frame owner) {
        // The third argument makes the dialog modal, so setVisible(true) in open blocks the caller
        // until the dialog is hidden.
        super(owner, "Réfutation requise", true);
        // The window's close box does nothing, which leaves the confirm button as the only way to
        // hide the dialog.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        getContentPane().setBackground(Theme.PANEL_BG);
        setLayout(new BorderLayout(0, 12));
        ((JPanel) getContentPane()).setBorder(new EmptyBorder(20, 26, 20, 26));

        choicesBox.setOpaque(false);
        choicesBox.setLayout(new BoxLayout(choicesBox, BoxLayout.Y_AXIS));

        RoundButton confirmButton = new RoundButton("Montrer cette carte", Theme.ACCENT);
        confirmButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The ButtonGroup allows at most one selected button, so the first selected one
                // found is the answer.
                for (JRadioButton b : buttons) {
                    if (b.isSelected()) {
                        chosen = (Card) b.getClientProperty("card");
                        break;
                    }
                }
                // Hiding the dialog releases the blocked open call; with no selection the dialog
                // just stays up.
                if (chosen != null) setVisible(false);
            }
        });
        JPanel bottom = new JPanel(new FlowLayout(FlowLayout.CENTER));
        bottom.setOpaque(false);
        bottom.add(confirmButton);

        add(choicesBox, BorderLayout.CENTER);
        add(bottom, BorderLayout.SOUTH);
        setResizable(false);
        // Only the width floor matters here; pack in open sets the real height from the number of
        // cards.
        setMinimumSize(new Dimension(380, 10));
        setLocationRelativeTo(owner);
    }

    /**
     * Shows the dialog and returns the card the candidate chose to reveal, or
     * null if none was chosen (caller can then pass one).
     */
    public Card open(String candidateName, String suggesterName, List<Card> matches) {
        // The same dialog object is reused across disproves, so the previous result, buttons and
        // selection are cleared first.
        chosen = null;
        choicesBox.removeAll();
        buttons.clear();
        group.clearSelection();

        JLabel priv = new JLabel("<html><b>" + candidateName + "</b>, écran privé : choisissez la carte à"
                + "<br>révéler à " + suggesterName + " (lui seul verra laquelle).</html>");
        priv.setFont(Theme.bodyFont());
        priv.setForeground(Theme.TEXT_LIGHT);
        priv.setBorder(new EmptyBorder(0, 0, 10, 0));
        priv.setAlignmentX(Component.LEFT_ALIGNMENT);
        choicesBox.add(priv);

        for (Card c : matches) {
            JRadioButton rb = new JRadioButton(c.getLabel());
            rb.setOpaque(false);
            rb.setForeground(Theme.TEXT_LIGHT);
            rb.setFont(Theme.bodyFont());
            rb.setAlignmentX(Component.LEFT_ALIGNMENT);
            rb.putClientProperty("card", c);
            group.add(rb);
            buttons.add(rb);
            choicesBox.add(rb);
        }
        // Preselecting the first card means a single confirm click yields a card whenever there is
        // at least one match.
        if (!buttons.isEmpty()) buttons.get(0).setSelected(true);

        pack();
        setLocationRelativeTo(getOwner());
        // Blocks here until the confirm handler hides the dialog; chosen is then returned.
        setVisible(true);
        return chosen;
    }
}
