/*
 * Test-side helpers that find showing windows by title prefix, by polling Window.getWindows, and
 * walk a container tree for components of a given type. Actions that may open or close a modal
 * dialog (click, the setValue inside answer, close) are posted with invokeLater so the test thread
 * keeps going. edt waits for its task with invokeAndWait and returns the result. When a window or
 * button is not found, the test ends through fail.
 */
package cyvarex.gui;

import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/** Drives the real windows from a test thread: finds them by title, buttons by text. */
final class Gui {

    private Gui() {
    }

    /** Runs on the event thread and returns its result. */
    static <T> T edt(final Callable<T> task) throws Exception {
        final AtomicReference<T> result = new AtomicReference<>();
        // invokeAndWait returns only after the task has run, so the result is set before it is
        // read. An exception thrown by the task comes back out of invokeAndWait wrapped, through
        // the throws clause.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                try {
                    result.set(task.call());
                } catch (Exception ex) {
                    throw new RuntimeException(ex);
                }
            }
        });
        return result.get();
    }

    static String title(Window w) {
        // Windows that are neither a Dialog nor a Frame report an empty title.
        return w instanceof Dialog ? ((Dialog) w).getTitle() : w instanceof Frame ? ((Frame) w).getTitle() : "";
    }

    static Window showing(String titleStart) {
        for (Window w : Window.getWindows()) {
            // The first showing match in getWindows order wins, and a null title is skipped.
            if (w.isShowing() && title(w) != null && title(w).startsWith(titleStart)) {
                return w;
            }
        }
        return null;
    }

    /** Waits up to the given seconds for a showing window whose title starts with titleStart. */
    static Window await(String titleStart, int seconds) throws InterruptedException {
        // At 50 ms a poll, this makes twenty polls for each second.
        for (int i = 0; i < seconds * 20; i++) {
            Window w = showing(titleStart);
            if (w != null) {
                return w;
            }
            Thread.sleep(50);
        }
        // fail throws, so a caller never receives this null.
        fail("no window " + titleStart);
        return null;
    }

    static void awaitGone(String titleStart) throws InterruptedException {
        // Returns once the window is gone or after 10 seconds, whichever comes first, without
        // failing.
        for (int i = 0; i < 200 && showing(titleStart) != null; i++) {
            Thread.sleep(50);
        }
    }

    /**
     * Searches depth first, each component before its children, so indexes follow the component
     * tree. Windows that root owns are not searched.
     */
    static <T extends Component> List<T> all(Container root, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component c : root.getComponents()) {
            if (type.isInstance(c)) {
                found.add(type.cast(c));
            }
            if (c instanceof Container) {
                found.addAll(all((Container) c, type));
            }
        }
        return found;
    }

    static AbstractButton button(Container root, String text) {
        for (AbstractButton b : all(root, AbstractButton.class)) {
            // Matches the whole text exactly, and the first such button wins.
            if (text.equals(b.getText())) {
                return b;
            }
        }
        fail("no button " + text);
        return null;
    }

    /** Clicks later on the event thread, since the click may open a modal dialog. */
    static void click(Container root, String text) {
        // The button is looked up now, on the test thread, and only the click is deferred.
        final AbstractButton b = button(root, text);
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                b.doClick();
            }
        });
    }

    /** Answers the option pane shown in the window titled titleStart. */
    static void answer(String titleStart, final int option) throws Exception {
        // Takes the first option pane in the window. Setting its value closes that dialog, and the
        // call then waits until the window is gone.
        final JOptionPane pane = all(await(titleStart, 10), JOptionPane.class).get(0);
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                pane.setValue(option);
            }
        });
        awaitGone(titleStart);
    }

    /** Closes a window as its close box does. */
    static void close(final Window w) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // WINDOW_CLOSING runs the window's own close handling, as the close box would,
                // rather than just hiding the window.
                w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING));
            }
        });
    }
}
