/*
 * Calls PdfSigner.sign directly with the tests' RSA key and a generated one-certificate chain, and
 * runs PDFSignatureGenerator over a folder. When no rectangle is passed, the box comes from the
 * static coordinate set through WebsignerResponse.setCoordinate, so each test sets it before
 * signing. Page-level strings choose the pages, and a selection that names no page yields the code
 * "e1001" instead of output. Signed bytes are checked with Pdfs.verify and Pdfs.widgets, and
 * unreadable input and an EC key are expected to throw IOException.
 */
package ralremex.sign;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.security.KeyPairGenerator;
import java.security.cert.Certificate;
import java.util.Arrays;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.itextpdf.text.Rectangle;

import ralremex.WebsignerResponse;
import support.Pdfs;
import support.Token;

class PdfSignerTest {

    /**
     * Returns null when the expected status is not "success", so callers can assert error codes;
     * otherwise it verifies the output and returns its widgets.
     */
    private static List<String> sign(int pages, String pagelevel, String expected) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The certificate is valid from yesterday to 30 days ahead, carries the DSC key usage bits
        // and has no policy.
        Certificate[] chain = {Token.certificate(Token.SIGNER, Token.ISSUER, -1, 30, Token.DSC, null)};
        // The rectangle is null and the page array is new int[1], so the box position comes from
        // the coordinate set on WebsignerResponse.
        assertEquals(expected, PdfSigner.sign(new ByteArrayInputStream(Pdfs.blank(pages)), out, Token.keyPair().getPrivate(), chain,
                null, true, null, new int[1], pagelevel, "false", "", ""));
        if (!expected.equals("success")) {
            return null;
        }
        Pdfs.verify(out.toByteArray());
        return Pdfs.widgets(out.toByteArray());
    }

    @Test
    void pageSelectionsPlaceTheBoxOnTheirPages() throws Exception {
        WebsignerResponse.setCoordinate("10,20,110,70");
        // A one-page document has no even page, so sign returns "e1001" and the helper returns
        // null.
        assertEquals(null, sign(1, "even", "e1001"));
        // Five pages with "even" give pages 2 and 4.
        assertEquals(Arrays.asList("2:10,20,110,70", "4:10,20,110,70"), sign(5, "even", "success"));
        assertEquals(Arrays.asList("1:10,20,110,70", "3:10,20,110,70"), sign(3, "odd", "success"));
        assertEquals(Arrays.asList("1:10,20,110,70", "2:10,20,110,70"), sign(2, "all", "success"));
        assertEquals(Arrays.asList("3:10,20,110,70"), sign(3, "last", "success"));
        assertEquals(Arrays.asList("1:10,20,110,70", "3:10,20,110,70"), sign(3, "1,3", "success"));

        // With no page level the caller's page is kept; with none given the box goes on the last page.
        Certificate[] chain = {Token.certificate(Token.SIGNER, Token.ISSUER, -1, 30, Token.DSC, null)};
        // Index 0 on two pages puts the box on page 2; index 1 puts it on page 1.
        for (int page = 0; page < 2; page++) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            PdfSigner.sign(new ByteArrayInputStream(Pdfs.blank(2)), out, Token.keyPair().getPrivate(), chain, null, true,
                    new Rectangle(10, 20, 110, 70), new int[] {page}, "", "false", "", "");
            // Builds the expected page: 0 maps to 2, the last page, and 1 stays 1.
            assertEquals(Arrays.asList((page == 0 ? 2 : page) + ":10,20,110,70"), Pdfs.widgets(out.toByteArray()));
        }
    }

    @Test
    void unreadablePdfsAndUnsignableKeysThrow() throws Exception {
        WebsignerResponse.setCoordinate("10,20,110,70");
        Certificate[] chain = {Token.certificate(Token.SIGNER, Token.ISSUER, -1, 30, Token.DSC, null)};
        // Bytes that are not a PDF make sign throw IOException rather than return a status.
        assertThrows(IOException.class, () -> PdfSigner.sign(new ByteArrayInputStream("not a pdf".getBytes()), new ByteArrayOutputStream(),
                Token.keyPair().getPrivate(), chain, null, true, null, new int[1], "first", "false", "", ""));
        KeyPairGenerator ec = KeyPairGenerator.getInstance("EC");
        // An EC private key with the RSA certificate chain also ends in IOException.
        assertThrows(IOException.class, () -> PdfSigner.sign(new ByteArrayInputStream(Pdfs.blank(1)), new ByteArrayOutputStream(),
                ec.generateKeyPair().getPrivate(), chain, null, true, null, new int[1], "first", "false", "", ""));
    }

    @Test
    void bulkSignsTheFolderAndItsSubFoldersAndSkipsLockedFiles(@TempDir File dir) throws Exception {
        // The folder holds a.pdf, sub/b.PDF with an upper-case extension, a text file and an
        // encrypted PDF.
        File folder = new File(dir, "in");
        new File(folder, "sub").mkdirs();
        Files.write(new File(folder, "a.pdf").toPath(), Pdfs.blank(1));
        Files.write(new File(folder, "sub/b.PDF").toPath(), Pdfs.blank(2));
        Files.write(new File(folder, "notes.txt").toPath(), "text".getBytes());
        try (PDDocument locked = PDDocument.load(Pdfs.blank(1))) {
            // A user password is set, so the file cannot be opened without one.
            locked.protect(new StandardProtectionPolicy("owner", "user", new AccessPermission()));
            locked.save(new File(folder, "locked.pdf"));
        }
        Certificate[] chain = {Token.certificate(Token.SIGNER, Token.ISSUER, -1, 30, Token.DSC, null)};
        KeystoreEntry entry = new KeystoreEntry(Token.keyPair().getPrivate(), chain, null);
        WebsignerResponse.setCoordinate("10,20,110,70");
        File out = new File(dir, "out");
        // Expects "success" and output for only a.pdf and b.PDF: the sub-folder file is written
        // straight into out, while the text file and the locked PDF produce nothing.
        assertEquals("success", new PDFSignatureGenerator("signer", folder.getPath(), "first", entry, "sign").bulkgenerator(out.getPath(), "true"));
        String[] written = out.list();
        Arrays.sort(written);
        assertEquals(Arrays.asList("a.pdf", "b.PDF"), Arrays.asList(written));
        // b.PDF has two pages, but "first" places the only widget on page 1.
        assertEquals(Arrays.asList("1:10,20,110,70"), Pdfs.widgets(Files.readAllBytes(new File(out, "b.PDF").toPath())));
        // An output path that is a file takes no signed PDF, so nothing counts as signed.
        assertEquals("ex", new PDFSignatureGenerator("signer", folder.getPath(), "first", entry, "sign").bulkgenerator(new File(out, "a.pdf").getPath(), "true"));

        // A second signature is an incremental update: both verify.
        ByteArrayOutputStream twice = new ByteArrayOutputStream();
        // Re-signs the signed a.pdf with "first", so both widgets end up on page 1.
        PdfSigner.sign(new FileInputStream(new File(out, "a.pdf")), twice, Token.keyPair().getPrivate(), chain, null, true, null, new int[1], "first", "false", "", "");
        Pdfs.verify(twice.toByteArray());
        assertEquals(2, Pdfs.widgets(twice.toByteArray()).size());
    }
}
