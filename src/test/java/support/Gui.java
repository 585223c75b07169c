package support;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.nio.channels.ServerSocketChannel;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.JTextArea;

import emas.certviewer.CertViewer;

import ralremex.sign.PasswordDialog;

/** Drives the dialogs as a user would, from a thread beside the one that opened them. */
public final class Gui {

    /**
     * Lets a script throw checked exceptions, which check() then rethrows.
     */
    public interface Steps {
        void run() throws Exception;
    }

    /**
     * Stands in for macOS: AWT's fonts and the socket options are set up under the real name
     * first, since this Linux JDK can't start them under a Mac name.
     */
    public static void mac() throws Exception {
        new JLabel().getFontMetrics(new Font("Dialog", Font.PLAIN, 12));
        ServerSocketChannel.open().close();
        // Only what reads os.name after this line sees the Mac name.
        System.setProperty("os.name", "Mac OS X");
    }

    /** Runs the steps on a new thread; check() rethrows what they threw. */
    public static Gui script(Steps steps) {
        Gui gui = new Gui();
        Thread thread = new Thread(() -> {
            try {
                steps.run();
            } catch (Throwable ex) {
                gui.failure.set(ex);
                // Closing every window ends the modal dialogs, so the test fails at once.
                EventQueue.invokeLater(() -> {
                    for (Window window : Window.getWindows()) {
                        window.dispose();
                    }
                });
            }
        });
        // A daemon thread, so a script still waiting for a window cannot keep the JVM from
        // exiting.
        thread.setDaemon(true);
        thread.start();
        gui.thread = thread;
        return gui;
    }

    /**
     * Written by the script thread and read by the test thread.
     */
    private final AtomicReference<Throwable> failure = new AtomicReference<>();
    private Thread thread;

    /** Waits for the steps and for the event thread to finish what the last click started. */
    public void check() throws Throwable {
        // After 60 s check() goes on even if the steps still run; only a failure already recorded
        // is thrown.
        thread.join(60000);
        // Returns once every event queued before it has run, such as the last click or the
        // disposal after a failure.
        EventQueue.invokeAndWait(() -> { });
        if (failure.get() != null) {
            throw failure.get();
        }
    }

    /** Waits up to 30 s for a showing window of the type. */
    public static <T extends Window> T window(Class<T> type) throws InterruptedException {
        // 300 tries 100 ms apart give the 30 s.
        for (int i = 0; i < 300; i++) {
            for (Window window : Window.getWindows()) {
                // Asking for JDialog skips dialogs that hold a JOptionPane, so a message box is
                // never taken for the dialog under test.
                if (window.isShowing() && type.isInstance(window) && (type != JDialog.class || find(window, JOptionPane.class) == null)) {
                    return type.cast(window);
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no window " + type.getName());
    }

    /** Waits for a message or question whose text holds the words, answers it and returns its text. */
    public static String answer(String words, String button) throws Exception {
        for (int i = 0; i < 300; i++) {
            for (Window window : Window.getWindows()) {
                JOptionPane pane = window.isShowing() ? find(window, JOptionPane.class) : null;
                if (pane != null && String.valueOf(pane.getMessage()).contains(words)) {
                    click(window, button);
                    // The click is only queued, so the pane still holds its message when it is
                    // read here.
                    return String.valueOf(pane.getMessage());
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no message " + words);
    }

    /** Types the PIN into the password prompt and presses OK. */
    public static void pin(String pin) throws Exception {
        PasswordDialog dialog = window(PasswordDialog.class);
        // Fills the field on the event thread; the OK click is queued after it and so runs later.
        EventQueue.invokeAndWait(() -> find(dialog, JPasswordField.class).setText(pin));
        click(dialog, "OK");
    }

    /**
     * Steps of a signature: the PIN, the first row, the certificate viewer, then the button
     * that signs.
     */
    public static Gui signing(Class<? extends Window> dialogType, String button) {
        return script(() -> {
            pin(Token.PIN);
            Window dialog = window(dialogType);
            selectRow(dialog, 0);
            if (!viewCertificate(dialog).contains("CN=Test Signer")) {
                throw new AssertionError("the viewer shows another certificate");
            }
            click(dialog, button);
        });
    }

    /** Opens the viewer on the selected row, returns what it shows and closes it. */
    public static String viewCertificate(Container dialog) throws Exception {
        click(dialog, "View Certificate");
        CertViewer viewer = window(CertViewer.class);
        String shown = find(viewer, JTextArea.class).getText();
        // WINDOW_CLOSING runs the viewer's own close handling, as the title-bar button would,
        // rather than just disposing it.
        EventQueue.invokeAndWait(() -> viewer.dispatchEvent(new WindowEvent(viewer, WindowEvent.WINDOW_CLOSING)));
        return shown;
    }

    public static void selectRow(Container root, int row) throws Exception {
        EventQueue.invokeAndWait(() -> find(root, JTable.class).setRowSelectionInterval(row, row));
    }

    /** Presses the button with that label; the handler runs later on the event thread. */
    public static void click(Container root, String label) {
        AbstractButton button = find(root, AbstractButton.class, label);
        if (button == null) {
            throw new AssertionError("no button " + label);
        }
        // Queued rather than waited for: a handler that opens a modal dialog would otherwise hold
        // the script thread until that dialog closed.
        EventQueue.invokeLater(button::doClick);
    }

    public static <T extends Component> T find(Container root, Class<T> type) {
        return find(root, type, null);
    }

    private static <T extends Component> T find(Container root, Class<T> type, String label) {
        // Depth first in component order; the first match wins.
        for (Component child : root.getComponents()) {
            // A label may only be given with a button type, since the child is then cast to
            // AbstractButton.
            if (type.isInstance(child) && (label == null || label.equals(((AbstractButton) child).getText()))) {
                return type.cast(child);
            }
            if (child instanceof Container) {
                T found = find((Container) child, type, label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
