package ralremex.sign;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.cert.Certificate;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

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
}
