/*
 * Tests the applet's PDF signing end to end on the Mac branch against the SoftHSM2 token, with a
 * Gui script thread typing the PIN, picking the first certificate row, checking the viewer and
 * pressing Sign. The input is given as a local path, a loopback HTTP URL, base64 text or hex text,
 * and each output file is read back through Pdfs to check that its signatures verify and where the
 * widgets sit. One test builds a Websigner directly from a folder request holding no PDF and
 * expects the final status "failed".
 */
package ralremex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import org.apache.commons.codec.binary.Base64;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

import ralremex.sign.Websigner;
import support.Gui;
import support.Pdfs;
import support.Token;

/** PDF signing on the Mac branch with the SoftHSM2 token, the dialog driven as a user would. */
class WebsignerAppletpdfTest {

    @TempDir
    File dir;

    @BeforeAll
    static void mac() throws Exception {
        Token.ensure();
        Gui.mac();
    }

    /**
     * The script thread is started before applet.open because it drives the dialogs that open
     * shows. The rectangle "425,100,545,160" is the one every widget assertion in this class
     * expects. "DSC", "0" and "softtoken" are the same values the failure test sets on its
     * request.
     */
    private WebsignerAppletpdf open(String tbs, String action, File output, String pagelevel) throws Throwable {
        WebsignerAppletpdf applet = new WebsignerAppletpdf();
        applet.init();
        Gui gui = Gui.signing(Websigner.class, "Sign");
        applet.open(tbs, action, output.getPath(), "sign", "425,100,545,160", pagelevel, false, "", "DSC", "0", "softtoken");
        // Waits up to 60 s for the script, then drains the event queue and rethrows any script
        // failure, such as the viewer showing another certificate.
        gui.check();
        return applet;
    }

    @Test
    void signsALocalPdfWithTheBoxAtTheCoordinate() throws Throwable {
        File input = new File(dir, "in.pdf");
        Files.write(input.toPath(), Pdfs.blank(1));
        File output = new File(dir, "out.pdf");
        WebsignerAppletpdf applet = open(input.getPath(), "1", output, "");
        byte[] signed = Files.readAllBytes(output.toPath());
        // Pdfs.verify asserts that every signature verifies and returns the last signer; its
        // serial must equal the one the applet reports.
        X509Certificate signer = Pdfs.verify(signed);
        assertEquals("Test Signer", applet.getCommonName());
        assertEquals(signer.getSerialNumber().toString(), applet.getSerialNumber());
        assertEquals("Test CA Class 2", applet.getIssuerCommonName());
        assertFalse(applet.getIssuedDate().isEmpty());
        assertFalse(applet.getExpiryDate().isEmpty());
        // With an empty page level on a one-page PDF, the single widget lands on page 1 at exactly
        // the rectangle given to open.
        assertEquals(Arrays.asList("1:425,100,545,160"), Pdfs.widgets(signed));
        // The generated signature is the base64 of the whole signed file, not only of its CMS
        // blob.
        assertEquals(Base64.encodeBase64String(signed), applet.getGeneratedSignature());
        assertEquals("Success", applet.getDownloadStatus());
        assertEquals("success", applet.getfinalStatus());
    }

    @Test
    void signsAPdfFromAServerOnThisMachine() throws Throwable {
        byte[] pdf = Pdfs.blank(3);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/doc.pdf", exchange -> {
            exchange.getResponseHeaders().add("Content-Type", "application/pdf");
            // The declared length equals the body length, so the response is sent with a fixed
            // Content-Length rather than chunked.
            exchange.sendResponseHeaders(200, pdf.length);
            exchange.getResponseBody().write(pdf);
            exchange.close();
        });
        server.start();
        File output = new File(dir, "out.pdf");
        try {
            // Page level "1,3" on the three-page document puts widgets on pages 1 and 3 only;
            // finally stops the server even if signing throws.
            open("http://127.0.0.1:" + server.getAddress().getPort() + "/doc.pdf", "2", output, "1,3");
        } finally {
            server.stop(0);
        }
        byte[] signed = Files.readAllBytes(output.toPath());
        // The greedy ".*CN=" skips to the last "CN=", and "([^,]*)" keeps the text up to the next
        // comma, for example "Test Signer".
        assertEquals("Test Signer", Pdfs.verify(signed).getSubjectX500Principal().getName().replaceAll(".*CN=([^,]*).*", "$1"));
        assertEquals(Arrays.asList("1:425,100,545,160", "3:425,100,545,160"), Pdfs.widgets(signed));
    }

    @Test
    void aSignatureThatWasNotMadeEndsFailed() throws Throwable {
        // dir is this test's fresh temporary directory and holds no PDF, so with isfolder "true"
        // there is nothing for the Sign click to sign.
        WebsignerRequest request = new WebsignerRequest(dir.getPath(), "1", new File(dir, "out.pdf").getPath(), "sign");
        request.setIsfolder("true");
        request.setPagelevel("first");
        request.setCertificateType("DSC");
        request.setCertificateClass("0");
        request.setTokenType("softtoken");
        WebsignerResponse response = new WebsignerResponse(null);
        // The viewer step is left out here; after Sign, the failure message must appear and is
        // dismissed with OK.
        Gui gui = Gui.script(() -> {
            Gui.pin(Token.PIN);
            Websigner dialog = Gui.window(Websigner.class);
            Gui.selectRow(dialog, 0);
            Gui.click(dialog, "Sign");
            Gui.answer("Digital signing operation Cancelled/Failed", "OK");
        });
        // The constructor runs the dialog, so the script above must already be running when it is
        // called.
        new Websigner(request, response);
        gui.check();
        assertEquals("failed", response.getFinalStatus());
    }

    @Test
    void readsAFileInBase64() throws Exception {
        File file = new File(dir, "page.bin");
        Files.write(file.toPath(), new byte[] {0, 1, 2, (byte) 0xff});
        // Bytes 00 01 02 encode to "AAEC", and the lone FF encodes to "/w" plus two padding signs.
        assertEquals("AAEC/w==", new WebsignerAppletpdf().getFilecontent(file.getPath()));
    }

    @Test
    void signsBase64AndHexContent() throws Throwable {
        byte[] pdf = Pdfs.blank(2);
        File base64 = new File(dir, "base64.pdf");
        // Page level "last" on two pages gives one widget, on page 2.
        open(Base64.encodeBase64String(pdf), "3", base64, "last");
        assertEquals(Arrays.asList("2:425,100,545,160"), Pdfs.widgets(Files.readAllBytes(base64.toPath())));
        File hex = new File(dir, "hex.pdf");
        // Hex text of the same PDF with "all" gives widgets on both pages, and the signature is
        // verified as well.
        open(org.apache.commons.codec.binary.Hex.encodeHexString(pdf), "4", hex, "all");
        byte[] signed = Files.readAllBytes(hex.toPath());
        Pdfs.verify(signed);
        assertEquals(Arrays.asList("1:425,100,545,160", "2:425,100,545,160"), Pdfs.widgets(signed));
    }
}
