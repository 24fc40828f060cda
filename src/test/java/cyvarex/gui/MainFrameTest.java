/*
 * End-to-end tests of the Swing main window: each test opens a MainFrame, answers the setup
 * dialog, then clicks buttons and reads labels, the log text area and button states through the
 * Gui helpers. The frame field is the shared state: start sets it, the reading helpers query it,
 * and closeFrame disposes it after every test. Computer turns run on their own, so several tests
 * poll with sleeps until a button becomes enabled or a window appears.
 */
package cyvarex.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class MainFrameTest {

    /**
     * Turn buttons that the game-over test expects to be disabled; "Nouvelle partie" is not listed
     * because that test checks it stays enabled.
     */
    private static final String[] ACTIONS = { "Lancer les dés", "Passage secret", "Rester ici", "Suggérer",
            "Accuser", "Fin du tour" };

    /**
     * Null until start runs; labels, log and enabled all read from its content pane.
     */
    private MainFrame frame;

    /** Starts the program as main does and answers its setup dialog. */
    private void start(final int count, final boolean... ai) throws Exception {
        // The frame is built and shown inside Gui.edt, which hands back the callable's result.
        frame = Gui.edt(new Callable<MainFrame>() {
            public MainFrame call() {
                MainFrame f = new MainFrame();
                f.setVisible(true);
                return f;
            }
        });
        setUp(count, ai);
    }

    /** Answers the setup dialog: how many investigators, and which are computers. */
    private void setUp(final int count, final boolean... ai) throws Exception {
        // Waits for the window titled "Nouvelle enquête", with 10 as the helper's limit.
        final Window setup = Gui.await("Nouvelle enquête", 10);
        Gui.edt(new Callable<Void>() {
            public Void call() {
                // The count is boxed to an Integer, so the item is selected only if the combo box
                // holds an equal Integer.
                Gui.all(setup, JComboBox.class).get(0).setSelectedItem(count);
                List<JCheckBox> checks = Gui.all(setup, JCheckBox.class);
                // Flags go to the first ai.length check boxes in order; any later boxes keep their
                // state.
                for (int i = 0; i < ai.length; i++) {
                    checks.get(i).setSelected(ai[i]);
                }
                return null;
            }
        });
        Gui.click(setup, "Commencer l'enquête");
        // Waiting for the dialog to close means later reads see the new game rather than the
        // dialog.
        Gui.awaitGone("Nouvelle enquête");
    }

    @AfterEach
    void closeFrame() throws Exception {
        Gui.edt(new Callable<Void>() {
            public Void call() {
                frame.dispose();
                return null;
            }
        });
    }

    /**
     * Returns the text of every JLabel in the content pane, in the order Gui.all yields them.
     */
    private List<String> labels() throws Exception {
        return Gui.edt(new Callable<List<String>>() {
            public List<String> call() {
                List<String> texts = new ArrayList<>();
                for (JLabel l : Gui.all(frame.getContentPane(), JLabel.class)) {
                    texts.add(l.getText());
                }
                return texts;
            }
        });
    }

    private String log() throws Exception {
        return Gui.edt(new Callable<String>() {
            public String call() {
                // Takes the first JTextArea in the content pane as the game log.
                return Gui.all(frame.getContentPane(), JTextArea.class).get(0).getText();
            }
        });
    }

    private boolean enabled(final String text) throws Exception {
        return Gui.edt(new Callable<Boolean>() {
            public Boolean call() {
                return Gui.button(frame.getContentPane(), text).isEnabled();
            }
        });
    }

    private void clickWhenEnabled(String text) throws Exception {
        // Polls at most 100 times at 50 ms, about five seconds, and then clicks whether or not the
        // button became enabled.
        for (int i = 0; i < 100 && !enabled(text); i++) {
            Thread.sleep(50);
        }
        Gui.click(frame.getContentPane(), text);
    }

    @Test
    void setupStartsAGameWithTheChosenInvestigators() throws Exception {
        // With 3 investigators the flags make Rose human, Moutarde a computer and Leblanc human,
        // and Violet is not seated; each of the three hands shows 6 cards.
        start(3, false, true, false);
        List<String> labels = labels();
        assertTrue(labels.contains("Mademoiselle Rose"));
        assertTrue(labels.contains("Colonel Moutarde (IA)"));
        assertTrue(labels.contains("Madame Leblanc"));
        assertFalse(labels.contains("Professeur Violet (IA)"));
        assertEquals(3, Collections.frequency(labels, "6 carte(s) en main"));
        assertTrue(labels.contains("Main de Mademoiselle Rose"));
        assertTrue(labels.contains("Au tour de Mademoiselle Rose : lancez les dés."));
        assertTrue(log().contains("Nouvelle enquête avec 3 enquêteurs"));
        // At the start of a turn only rolling is offered, so ending the turn is still disabled.
        assertTrue(enabled("Lancer les dés"));
        assertFalse(enabled("Fin du tour"));
    }

    @Test
    void computerPlayersPlayUntilTheHumanTurnComesBack() throws Exception {
        start(4, false, true, true, true);
        // The human rolls, stays put and ends the turn, which passes play to the three computer
        // players.
        clickWhenEnabled("Lancer les dés");
        clickWhenEnabled("Rester ici");
        clickWhenEnabled("Fin du tour");
        // Waits up to 600 polls of 100 ms, about one minute, clicking through any refutation
        // dialog so a computer suggestion does not stay blocked on the human.
        for (int i = 0; i < 600 && !enabled("Lancer les dés"); i++) {
            Window refute = Gui.showing("Réfutation requise");
            if (refute != null) {
                Gui.click(refute, "Montrer cette carte");
            }
            Thread.sleep(100);
        }
        assertTrue(enabled("Lancer les dés"));
        String log = log();
        for (String ai : new String[] { "Colonel Moutarde", "Madame Leblanc", "Professeur Violet" }) {
            // A computer player called into a corner room may take its passage instead of rolling.
            boolean passage = log.contains(ai + " emprunte le passage secret");
            assertTrue(passage || log.contains(ai + " lance les dés"), log);
            assertTrue(passage || log.contains(ai + " entre dans") || log.contains(ai + " se déplace"), log);
        }
        // Rose may have been called into a corner room, which adds the passage to her status.
        assertTrue(labels().toString().contains("Au tour de Mademoiselle Rose : lancez les dés"));
    }

    @Test
    void aNewGameStopsTheComputerStepsOfTheOldOne() throws Exception {
        // Synchronized because the handler may be called from several threads at once.
        final List<Throwable> errors = Collections.synchronizedList(new ArrayList<Throwable>());
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // Uncaught exceptions from any thread are collected here, so a failing computer step from
        // the old game fails the test.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            public void uncaughtException(Thread t, Throwable e) {
                errors.add(e);
            }
        });
        try {
            // All three players are computers, so their steps are under way when the new game is
            // requested.
            start(3, true, true, true);
            Gui.click(frame.getContentPane(), "Nouvelle partie");
            Gui.answer("Nouvelle partie", JOptionPane.YES_OPTION);
            setUp(3, false, false, false);
            // The one-second pause gives any step left over from the old game time to run and
            // fail.
            Thread.sleep(1000);
        } finally {
            // The previous handler is restored even if setup throws.
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
        assertTrue(errors.isEmpty(), errors.toString());
        assertTrue(labels().contains("Au tour de Mademoiselle Rose : lancez les dés."));
    }

    @Test
    void newGameAsksFirstAndGameOverDisablesTheActions() throws Exception {
        start(3, false, false, false);
        Gui.click(frame.getContentPane(), "Nouvelle partie");
        // Answering no must leave the current game open, so no setup dialog appears within 300 ms.
        Gui.answer("Nouvelle partie", JOptionPane.NO_OPTION);
        Thread.sleep(300);
        assertNull(Gui.showing("Nouvelle enquête"));
        Gui.click(frame.getContentPane(), "Nouvelle partie");
        Gui.answer("Nouvelle partie", JOptionPane.YES_OPTION);
        // Closing the setup dialog without starting keeps the game that was running, so Rose's
        // turn prompt remains.
        Gui.close(Gui.await("Nouvelle enquête", 10));
        Gui.awaitGone("Nouvelle enquête");
        assertTrue(labels().contains("Au tour de Mademoiselle Rose : lancez les dés."));

        // Up to three accusations, one per human player, stop as soon as a window whose title
        // begins with "Fin de l" is showing.
        for (int i = 0; i < 3 && Gui.showing("Fin de l") == null; i++) {
            clickWhenEnabled("Accuser");
            // Accuses with whatever suspects the dialog preselects, so the outcome may be a win or
            // a miss.
            Gui.click(Gui.await("Accusation finale", 10), "Accuser");
            Gui.answer("Confirmation", JOptionPane.YES_OPTION);
            Gui.awaitGone("Accusation finale");
        }
        Gui.await("Fin de l", 10);
        for (String action : ACTIONS) {
            assertFalse(enabled(action), action);
        }
        List<String> labels = labels();
        // Either everyone accused wrongly or one player solved the case.
        assertTrue(labels.contains("Tous les enquêteurs se sont trompés : l'enquête reste non résolue.")
                || labels.toString().contains("résout l'enquête et remporte la partie !"));
        Gui.answer("Fin de l", JOptionPane.OK_OPTION);
        // After the end-of-game message is dismissed, a new game can still be started.
        assertTrue(enabled("Nouvelle partie"));
    }
}
