/*
 * Builds blank PDFs with PDFBox and reads signed PDFs back for the tests. verify checks each
 * signature's CMS against the bytes its byte range covers, using Bouncy Castle, and returns the
 * last signer's certificate. widgets lists every annotation of nonzero width as
 * "page:x1,y1,x2,y2", which the tests compare with expected strings.
 */
package support;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;

/** Makes PDFs for the tests and reads back their signatures and widgets. */
public final class Pdfs {

    /**
     * Each page is a default-size PDPage; the document is saved to bytes and closed.
     */
    public static byte[] blank(int pages) throws Exception {
        try (PDDocument document = new PDDocument()) {
            for (int i = 0; i < pages; i++) {
                document.addPage(new PDPage());
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            document.save(out);
            return out.toByteArray();
        }
    }

    /**
     * Checks that every signature's PKCS#7 verifies against the bytes of its byte range and
     * returns the signer certificate of the last one.
     */
    public static X509Certificate verify(byte[] pdf) throws Exception {
        X509Certificate signer = null;
        try (PDDocument document = PDDocument.load(pdf)) {
            List<PDSignature> signatures = document.getSignatureDictionaries();
            // Fails at once when the PDF holds no signature dictionary.
            assertTrue(signatures.size() > 0, "no signature");
            for (PDSignature signature : signatures) {
                // The signature is detached, so the byte-range content is passed in next to the
                // PKCS#7 blob from Contents.
                CMSSignedData cms = new CMSSignedData(new CMSProcessableByteArray(signature.getSignedContent(pdf)), signature.getContents(pdf));
                // Only the first signer of each signature is checked.
                SignerInformation info = (SignerInformation) cms.getSignerInfos().getSigners().iterator().next();
                // The signer certificate is taken from the certificates embedded in the CMS,
                // matched by the signer ID.
                X509CertificateHolder holder = (X509CertificateHolder) cms.getCertificates().getMatches(info.getSID()).iterator().next();
                signer = new JcaX509CertificateConverter().getCertificate(holder);
                assertTrue(info.verify(new JcaSimpleSignerInfoVerifierBuilder().build(signer)), "signature does not verify");
            }
        }
        // Returns the signer of the last signature in document order.
        return signer;
    }

    /** Per widget of the signature fields, its page number and rectangle "x1,y1,x2,y2". */
    public static List<String> widgets(byte[] pdf) throws Exception {
        List<String> found = new ArrayList<>();
        try (PDDocument document = PDDocument.load(pdf)) {
            for (int i = 0; i < document.getNumberOfPages(); i++) {
                for (PDAnnotation annotation : document.getPage(i).getAnnotations()) {
                    // Annotations of zero width are skipped, so invisible signature fields are not
                    // listed.
                    if (annotation.getRectangle().getWidth() > 0) {
                        // Pages are numbered from 1, and coordinates are rounded, so 425.0 becomes
                        // "425".
                        found.add((i + 1) + ":" + Math.round(annotation.getRectangle().getLowerLeftX()) + "," + Math.round(annotation.getRectangle().getLowerLeftY())
                                + "," + Math.round(annotation.getRectangle().getUpperRightX()) + "," + Math.round(annotation.getRectangle().getUpperRightY()));
                    }
                }
            }
        }
        return found;
    }
}
