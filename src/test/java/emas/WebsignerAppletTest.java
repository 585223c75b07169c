/*
 * Checks signing on this Linux machine end to end. Each case opens the applet or a dialog and lets
 * a scripted GUI press a button. It then unpacks the Base64 PKCS#7 that comes back with verified,
 * which checks the signature and the signer and returns the signed bytes. The cases cover text, a
 * file, plain data, the text-signing class, and a dialog driven directly with a request and a
 * response, along with what the dialog's main prints. Token.ensure runs once before all cases.
 */
package emas;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.InetAddress;
import java.nio.file.Files;
import java.security.cert.X509Certificate;

import org.apache.commons.codec.binary.Base64;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import emas.sign.Websigner;
import support.Gui;
import support.Token;

/** Data signing, the text-signing class and the token dialog on this Linux machine: emas.sign.Websigner with the SoftHSM2 token. */
class WebsignerAppletTest {

    @BeforeAll
    static void token() throws Exception {
        Token.ensure();
    }

    /** Checks the PKCS#7 and returns the data it holds. */
    static byte[] verified(String pkcs7) throws Exception {
        // Decodes the Base64 into SignedData; this throws if the text is not a CMS structure.
        CMSSignedData cms = new CMSSignedData(Base64.decodeBase64(pkcs7));
        // Takes only the first signer; any further signer would go unchecked.
        SignerInformation info = (SignerInformation) cms.getSignerInfos().getSigners().iterator().next();
        // Finds the signer's certificate among those bundled in the SignedData by its signer
        // identifier, so no key store is needed.
        X509CertificateHolder holder = (X509CertificateHolder) cms.getCertificates().getMatches(info.getSID()).iterator().next();
        X509Certificate signer = new JcaX509CertificateConverter().getCertificate(holder);
        // Verifies the signature against that certificate's public key, which fails if the content
        // or the signed attributes were changed.
        assertTrue(info.verify(new JcaSimpleSignerInfoVerifierBuilder().build(signer)));
        assertEquals(Token.SIGNER, signer.getSubjectX500Principal().toString());
        // Returns the encapsulated content, which exists only because the data is attached to the
        // SignedData rather than detached.
        return (byte[]) cms.getSignedContent().getContent();
    }

    private static WebsignerApplet open(String tbs, String action, String filePath, String button) throws Throwable {
        WebsignerApplet applet = new WebsignerApplet();
        applet.init();
        // Set up before open, so the button press is ready by the time the modal dialog blocks
        // open.
        Gui gui = Gui.signing(Websigner.class, button);
        applet.open(tbs, action, filePath, "", false, "", "All", "0", "softtoken");
        gui.check();
        return applet;
    }

    @Test
    void signsTextWithTheCertificateFields() throws Throwable {
        WebsignerApplet applet = open("hello", "sign", "", "Sign");
        assertArrayEquals("hello".getBytes(), verified(applet.getGeneratedSignature()));
        assertEquals("Test Signer", applet.getCommonNameOfSigner());
        assertEquals("Test CA Class 2", applet.getIssuerCommonName());
        assertEquals("signer@example.com", applet.getEmail());
        assertEquals("IN", applet.getCountry());
        assertEquals("2", applet.getCertificateClass());
        // The serial must be decimal digits here, unlike CertViewer's hex, and the dates must be
        // day, word month and four-digit year.
        assertTrue(applet.getSerialNumber().matches("\\d+"));
        assertTrue(applet.getIssuedDate().matches("\\d\\d-\\w+-\\d{4}"));
        assertTrue(applet.getExpiryDate().matches("\\d\\d-\\w+-\\d{4}"));
    }

    @Test
    void signsAFileAndData(@TempDir File dir) throws Throwable {
        File file = new File(dir, "data.bin");
        // The content includes 0 and 0xff, so the check shows that the file's raw bytes come back
        // unchanged.
        Files.write(file.toPath(), new byte[] {0, 1, 2, (byte) 0xff});
        // With "fsign" the file at the path is signed through the FileSign button; with "fdata"
        // the given text is signed through Sign.
        assertArrayEquals(new byte[] {0, 1, 2, (byte) 0xff}, verified(open("", "fsign", file.getPath(), "FileSign").getGeneratedSignature()));
        assertArrayEquals("some data".getBytes(), verified(open("some data", "fdata", "", "Sign").getGeneratedSignature()));
    }

    @Test
    void textSigningClassReturnsTheSignature() throws Throwable {
        Gui gui = Gui.signing(Websigner.class, "Sign");
        // Blocks until the scripted Sign press closes the dialog, then returns the Base64
        // signature.
        String signature = emudhra.myApp("vasdfsdfr");
        gui.check();
        assertArrayEquals("vasdfsdfr".getBytes(), verified(signature));
    }

    @Test
    void dialogFillsTheResponse() throws Throwable {
        WebsignerResponse response = new WebsignerResponse(null);
        WebsignerRequest request = new WebsignerRequest("hello", "sign", "", "");
        Gui gui = Gui.signing(Websigner.class, "Sign");
        // The constructor shows the dialog and returns only after the script has pressed Sign, so
        // the response is already filled when the next line reads it.
        new Websigner(request, response);
        gui.check();
        assertArrayEquals("hello".getBytes(), verified(response.getSignature()));
        assertEquals(Token.SIGNER, response.subjectDN);
        assertTrue(response.getXMLdetails().contains("<CommonName>Test Signer</CommonName>"));
        assertTrue(response.getXMLdetails().contains("<Country>IN</Country>"));
        // Decodes the certificate and encodes it again, so the check passes only when getPublicKey
        // holds a DER certificate in the same Base64 form.
        assertEquals(Base64.encodeBase64String(
                new JcaX509CertificateConverter().getCertificate(new X509CertificateHolder(Base64.decodeBase64(response.getPublicKey()))).getEncoded()),
                response.getPublicKey());
        assertEquals(InetAddress.getLocalHost().getHostAddress(), response.getIPaddress());
        assertEquals("start", response.getFinalStatus());

        PrintStream stdout = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Captures standard output with auto-flush so that main's prints reach the buffer; the
        // finally block restores the stream even if main throws.
        System.setOut(new PrintStream(printed, true));
        try {
            Websigner.main(new String[0]);
        } finally {
            System.setOut(stdout);
        }
        assertTrue(printed.toString().contains("IP address: " + InetAddress.getLocalHost().getHostAddress()));
        // Only the label is checked, because the MAC value depends on the machine.
        assertTrue(printed.toString().contains("MAC address: "));
    }
}
