package ralremex.sign;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.security.cert.Certificate;
import java.util.Arrays;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ralremex.WebsignerResponse;
import support.Pdfs;
import support.Token;

class PdfSignerTest {

    private static List<String> sign(int pages, String pagelevel, String expected) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Certificate[] chain = {Token.certificate(Token.SIGNER, Token.ISSUER, -1, 30, Token.DSC, null)};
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
        assertEquals(null, sign(1, "even", "e1001"));
        assertEquals(Arrays.asList("2:10,20,110,70", "4:10,20,110,70"), sign(5, "even", "success"));
        assertEquals(Arrays.asList("1:10,20,110,70", "3:10,20,110,70"), sign(3, "odd", "success"));
        assertEquals(Arrays.asList("1:10,20,110,70", "2:10,20,110,70"), sign(2, "all", "success"));
        assertEquals(Arrays.asList("3:10,20,110,70"), sign(3, "last", "success"));
        assertEquals(Arrays.asList("1:10,20,110,70", "3:10,20,110,70"), sign(3, "1,3", "success"));
    }

    @Test
    void bulkSignsTheFolderAndItsSubFoldersAndSkipsLockedFiles(@TempDir File dir) throws Exception {
        File folder = new File(dir, "in");
        new File(folder, "sub").mkdirs();
        Files.write(new File(folder, "a.pdf").toPath(), Pdfs.blank(1));
        Files.write(new File(folder, "sub/b.PDF").toPath(), Pdfs.blank(2));
        Files.write(new File(folder, "notes.txt").toPath(), "text".getBytes());
        try (PDDocument locked = PDDocument.load(Pdfs.blank(1))) {
            locked.protect(new StandardProtectionPolicy("owner", "user", new AccessPermission()));
            locked.save(new File(folder, "locked.pdf"));
        }
        Certificate[] chain = {Token.certificate(Token.SIGNER, Token.ISSUER, -1, 30, Token.DSC, null)};
        KeystoreEntry entry = new KeystoreEntry(Token.keyPair().getPrivate(), chain, null);
        WebsignerResponse.setCoordinate("10,20,110,70");
        File out = new File(dir, "out");
        assertEquals("success", new PDFSignatureGenerator("signer", folder.getPath(), "first", entry, "sign").bulkgenerator(out.getPath(), "true"));
        String[] written = out.list();
        Arrays.sort(written);
        assertEquals(Arrays.asList("a.pdf", "b.PDF"), Arrays.asList(written));
        assertEquals(Arrays.asList("1:10,20,110,70"), Pdfs.widgets(Files.readAllBytes(new File(out, "b.PDF").toPath())));

        // A second signature is an incremental update: both verify.
        ByteArrayOutputStream twice = new ByteArrayOutputStream();
        PdfSigner.sign(new FileInputStream(new File(out, "a.pdf")), twice, Token.keyPair().getPrivate(), chain, null, true, null, new int[1], "first", "false", "", "");
        Pdfs.verify(twice.toByteArray());
        assertEquals(2, Pdfs.widgets(twice.toByteArray()).size());
    }
}
