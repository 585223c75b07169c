/*
 * Runs the applet's signing path as on a Mac host: Gui.mac runs once before the test, and the
 * applet then opens the WebSigner dialog. The script signs with the first row after checking the
 * certificate view. The signature is then checked through WebsignerAppletTest.verified, and the
 * machine details are compared with values obtained independently. Finally, the dialog's writeFile
 * is called directly to check the XML it puts in the response.
 */
package emas;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetAddress;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import emas.sign.WebSigner;
import support.Gui;
import support.Token;

/** Data signing and the signer's machine details on the Mac branch: emas.sign.WebSigner with the SoftHSM2 token. */
class WebSignerMacTest {

    @BeforeAll
    static void mac() throws Exception {
        Token.ensure();
        Gui.mac();
    }

    @Test
    void signsAndGathersTheMachineDetails() throws Throwable {
        WebsignerApplet applet = new WebsignerApplet();
        applet.init();
        // Keeps the dialog the script saw, so the test can still query it after it has closed.
        AtomicReference<WebSigner> shown = new AtomicReference<>();
        Gui gui = Gui.script(() -> {
            Gui.pin(Token.PIN);
            WebSigner dialog = Gui.window(WebSigner.class);
            shown.set(dialog);
            Gui.selectRow(dialog, 0);
            assertTrue(Gui.viewCertificate(dialog).contains("CN=Test Signer"));
            Gui.click(dialog, "Sign");
        });
        // Called after Gui.script, so the steps are already waiting when the modal dialog appears
        // and blocks this call.
        applet.open("hello", "sign", "", "", false, "", "All", "0", "softtoken");
        gui.check();
        assertArrayEquals("hello".getBytes(), WebsignerAppletTest.verified(applet.getGeneratedSignature()));
        assertEquals("IN", applet.getCountry());
        assertEquals(Token.SIGNER, applet.websignerResponse.subjectDN);
        assertEquals(InetAddress.getLocalHost().getHostAddress(), applet.getIPaddress());
        assertNotNull(applet.getMACaddress());
        assertNotNull(applet.getLANMACaddress());
        // Compared with the dialog's own value rather than a fixed one, since the current MAC
        // depends on the machine.
        assertEquals(shown.get().getCurrentMac(), applet.getCurrentMACaddress());

        WebSigner dialog = shown.get();
        assertEquals("", dialog.getMotherboardserialnumber());
        assertEquals("", dialog.getHardDiskSerialNumber());
        // Passing null fields shows that a null serial number becomes NA, and that & in the common
        // name is escaped; the assertion also requires SerialNumber to follow CommonName on the
        // next line.
        dialog.writeFile("A & B", null, "01-Jan-2026", null, null, "IN", null);
        assertTrue(applet.websignerResponse.getXMLdetails().contains("<CommonName>A &amp; B</CommonName>\n<SerialNumber>NA</SerialNumber>"));
    }
}
