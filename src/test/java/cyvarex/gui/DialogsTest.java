/*
 * Opens each real dialog and drives it the way a user would, from the test thread, with the Gui
 * helpers. open blocks until its modal window closes, so it is started later on the event thread.
 * The test then waits for the window by title, sets combo boxes or radio buttons, clicks a button
 * by its text and polls for the value open returned. The accusation test answers the confirmation
 * pane both ways, and the notebook test clicks one cell through its states and toggles the
 * notebook on and off.
 */
package cyvarex.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cyvarex.model.Card;
import cyvarex.model.Player;
import cyvarex.model.RoomName;
import cyvarex.model.Suspect;
import cyvarex.model.Weapon;

import java.awt.Frame;
import java.awt.Window;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class DialogsTest {

    /** Opens a modal dialog later on the event thread; its answer lands in the returned holder. */
    private static <T> AtomicReference<T> openLater(final Callable<T> open) {
        // The holder stays null until open returns, and callers use that null to tell that the
        // dialog is still showing.
        final AtomicReference<T> result = new AtomicReference<>();
        // invokeLater returns at once. If invokeAndWait were used instead, the test thread would
        // block on the modal dialog it is meant to drive.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                try {
                    result.set(open.call());
                } catch (Exception ex) {
                    // The exception is rethrown unchecked on the event thread. The holder then
                    // stays null and await runs out of time.
                    throw new RuntimeException(ex);
                }
            }
        });
        return result;
    }

    private static <T> T await(AtomicReference<T> result) throws InterruptedException {
        // Polls every 50 ms for up to 10 seconds. On timeout it returns null, and the caller's
        // check then fails.
        for (int i = 0; i < 200 && result.get() == null; i++) {
            Thread.sleep(50);
        }
        return result.get();
    }

    /**
     * Fills the window's combo boxes in the order Gui.all finds them, one item per box. Passing
     * more items than there are boxes overruns the list.
     */
    private static void select(final Window w, final Object... items) throws Exception {
        Gui.edt(new Callable<Void>() {
            public Void call() {
                List<JComboBox> boxes = Gui.all(w, JComboBox.class);
                for (int i = 0; i < items.length; i++) {
                    boxes.get(i).setSelectedItem(items[i]);
                }
                return null;
            }
        });
    }

    @Test
    void suggestionDialogReturnsTheChosenSuspectAndWeapon() throws Exception {
        final SuggestionDialog dlg = Gui.edt(new Callable<SuggestionDialog>() {
            public SuggestionDialog call() {
                // The cast selects the constructor that takes a Frame owner, here none.
                return new SuggestionDialog((Frame) null);
            }
        });
        AtomicReference<Boolean> ok = openLater(new Callable<Boolean>() {
            public Boolean call() {
                return dlg.open(RoomName.HALL);
            }
        });
        // The title carries the room name that was passed to open.
        Window w = Gui.await("Suggestion dans : Hall", 10);
        // The boxes come in the order suspect, then weapon.
        select(w, Suspect.VIOLET, Weapon.CORDE);
        Gui.click(w, "Suggérer");
        // true means the dialog was confirmed with Suggérer.
        assertTrue(await(ok));
        assertEquals(Suspect.VIOLET, dlg.getChosenSuspect());
        assertEquals(Weapon.CORDE, dlg.getChosenWeapon());
    }

    @Test
    void disproveDialogReturnsThePickedCard() throws Exception {
        final DisproveChoiceDialog dlg = Gui.edt(new Callable<DisproveChoiceDialog>() {
            public DisproveChoiceDialog call() {
                return new DisproveChoiceDialog((Frame) null);
            }
        });
        AtomicReference<Card> chosen = openLater(new Callable<Card>() {
            public Card call() {
                return dlg.open("Colonel Moutarde", "Mademoiselle Rose",
                        Arrays.<Card>asList(Suspect.VIOLET, Weapon.CORDE));
            }
        });
        final Window w = Gui.await("Réfutation requise", 10);
        Gui.edt(new Callable<Void>() {
            public Void call() {
                // The matching cards become radio buttons in list order, so index 1 is CORDE.
                Gui.all(w, JRadioButton.class).get(1).setSelected(true);
                return null;
            }
        });
        Gui.click(w, "Montrer cette carte");
        assertEquals(Weapon.CORDE, await(chosen));
    }

    @Test
    void accusationDialogReturnsOnlyOnceConfirmed() throws Exception {
        final AccusationDialog dlg = Gui.edt(new Callable<AccusationDialog>() {
            public AccusationDialog call() {
                return new AccusationDialog((Frame) null);
            }
        });
        AtomicReference<Boolean> ok = openLater(new Callable<Boolean>() {
            public Boolean call() {
                return dlg.open();
            }
        });
        Window w = Gui.await("Accusation finale", 10);
        // The boxes come in the order suspect, weapon, then room.
        select(w, Suspect.OLIVE, Weapon.REVOLVER, RoomName.SALON);
        Gui.click(w, "Accuser");
        // Answering NO to the confirmation must leave the accusation dialog open and its choices
        // unset.
        Gui.answer("Confirmation", JOptionPane.NO_OPTION);
        // The pause gives the event thread time to act on the answer before the window is checked.
        Thread.sleep(200);
        assertTrue(w.isShowing());
        assertNull(ok.get());
        assertNull(dlg.getChosenSuspect());

        Gui.click(w, "Accuser");
        // YES closes the dialog, and open returns true with all three choices set.
        Gui.answer("Confirmation", JOptionPane.YES_OPTION);
        assertTrue(await(ok));
        assertEquals(Suspect.OLIVE, dlg.getChosenSuspect());
        assertEquals(Weapon.REVOLVER, dlg.getChosenWeapon());
        assertEquals(RoomName.SALON, dlg.getChosenRoom());
    }

    @Test
    void notebookCellsCycleAndTheNotebookToggles() throws Exception {
        final NotebookDialog notebook = Gui.edt(new Callable<NotebookDialog>() {
            public NotebookDialog call() {
                NotebookDialog n = new NotebookDialog((Frame) null);
                // setup builds the grid for one human and one computer player, and toggle shows
                // the notebook.
                n.setup(Arrays.asList(new Player(Suspect.ROSE, false), new Player(Suspect.MOUTARDE, true)));
                n.toggle();
                return n;
            }
        });
        String cycle = Gui.edt(new Callable<String>() {
            public String call() {
                assertTrue(notebook.isVisible());
                // The first button found is treated as a notebook cell, and it starts blank.
                JButton cell = Gui.all(notebook, JButton.class).get(0);
                StringBuilder seen = new StringBuilder(cell.getText());
                for (int i = 0; i < 4; i++) {
                    cell.doClick();
                    seen.append('|').append(cell.getText());
                }
                notebook.toggle();
                return seen.toString();
            }
        });
        // Four clicks step through cross, question mark, circle and back to blank, so a cell has
        // four states.
        assertEquals("|\u2715|?|\u25CB|", cycle);
        assertFalse(Gui.edt(new Callable<Boolean>() {
            public Boolean call() {
                return notebook.isVisible();
            }
        }));
    }
}
