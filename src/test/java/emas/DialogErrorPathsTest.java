/*
 * Drives the token signing dialog through scripted GUI steps and checks three sessions, each of
 * which must end with status "canceled". The first runs through a wrong PIN, an empty PIN, Sign
 * with no row selected and then Cancel. The second cancels the password prompt, and the third
 * closes the window. Gui.script starts the steps before open() blocks on the modal dialogs, and
 * gui.check afterwards reports any failure from the script.
 */
package emas;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.awt.EventQueue;
import java.awt.event.WindowEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import emas.sign.Websigner;
import support.Gui;
import support.Token;

/**
 * The error paths of emas.sign.Websigner. Its own JVM: the wrong PIN must come before any login, since
 * a token stays logged in for the process.
 */
class DialogErrorPathsTest {

    @BeforeAll
    static void token() throws Exception {
        Token.ensure();
    }

    /**
     * Each call makes a fresh applet, so a status left by an earlier session cannot reach the next
     * assertion.
     */
    private static WebsignerApplet open(Gui.Steps steps) throws Throwable {
        WebsignerApplet applet = new WebsignerApplet();
        applet.init();
        Gui gui = Gui.script(steps);
        // Blocks until the dialogs close, while the scripted steps answer them.
        applet.open("hello", "sign", "", "", false, "", "All", "0", "softtoken");
        gui.check();
        return applet;
    }

    @Test
    void wrongAndEmptyPinAskAgainThenNoRowAndCancelGiveCanceled() throws Throwable {
        WebsignerApplet applet = open(() -> {
            // This must be the first PIN the JVM tries, so the token is not yet logged in when the
            // wrong PIN is given.
            Gui.pin("0000");
            Gui.answer("Wrong password", "Yes");
            Gui.pin("");
            Gui.answer("Password cannot be empty", "OK");
            Gui.pin(Token.PIN);
            Websigner dialog = Gui.window(Websigner.class);
            Gui.click(dialog, "Sign");
            Gui.answer("Please select the certificate", "OK");
            Gui.click(dialog, "Cancel");
            Gui.answer("Do you want to exit", "Yes");
        });
        assertEquals("canceled", applet.getfinalStatus());
        assertNull(applet.getGeneratedSignature());

        assertEquals("canceled", open(() -> {
            Gui.click(Gui.window(ralremex.sign.PasswordDialog.class), "Cancel");
            Gui.answer("Password prompt canceled", "OK");
        }).getfinalStatus());

        assertEquals("canceled", open(() -> {
            Gui.pin(Token.PIN);
            Websigner dialog = Gui.window(Websigner.class);
            // Sends WINDOW_CLOSING on the event thread, so the window's close button, and not only
            // the Cancel button, is checked to give "canceled".
            EventQueue.invokeLater(() -> dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING)));
        }).getfinalStatus());
    }
}
