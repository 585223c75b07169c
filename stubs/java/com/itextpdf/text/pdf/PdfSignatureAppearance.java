/*
 * Stand-in for the extended iText that PdfSigner was written against: only the members that
 * PdfSigner and PDFSignatureGenerator call, the PDF work handed to Apache PDFBox.
 */
package com.itextpdf.text.pdf;

import com.itextpdf.text.Rectangle;

import java.io.IOException;
import java.io.OutputStream;
import java.security.PrivateKey;
import java.security.cert.CRL;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.io.IOUtils;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceDictionary;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceStream;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.SignatureOptions;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDSignatureField;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

/**
 * What the signature holds and where it shows. The PKCS#7 is made with the private key through
 * whichever registered provider takes it, so a token key never leaves its token.
 */
public class PdfSignatureAppearance {

    /** Sub-filter of a detached PKCS#7 over the document's byte range. */
    public static final PdfName WINCER_SIGNED = new PdfName("adbe.pkcs7.detached");

    private PrivateKey key;
    private Certificate[] chain;
    private PdfName filter;
    private Calendar signDate;
    private Rectangle rect;
    private int[] pages;
    private String fieldName;
    private List<Rectangle> pageRects;

    /**
     * The CRL list is ignored in this stub, unlike iText, which embeds the given CRLs in the
     * signature's PKCS#7.
     */
    public void setCrypto(PrivateKey key, Certificate[] chain, CRL[] crlList, PdfName filter) {
        this.key = key;
        this.chain = chain;
        this.filter = filter;
    }

    public void setSignDate(Calendar signDate) {
        this.signDate = signDate;
    }

    /** Only level 0, not certified, is written, so later signatures can still be added. */
    public void setCertificationLevel(int level) {
    }

    public void setVisibleSignature(Rectangle rect, int[] pages, String fieldName) {
        setVisibleSignature1(rect, pages, fieldName, null);
    }

    /** Where pageRects holds one rectangle per page listed, each page gets its own. */
    public void setVisibleSignature1(Rectangle rect, int[] pages, String fieldName, List<Rectangle> pageRects) {
        this.rect = rect;
        this.pages = pages;
        this.fieldName = fieldName;
        this.pageRects = pageRects;
    }

    void sign(PDDocument document, OutputStream os) throws IOException {
        PDSignature signature = new PDSignature();
        signature.setFilter(PDSignature.FILTER_ADOBE_PPKLITE);
        signature.setSubFilter(COSName.getPDFName(filter.toString()));
        signature.setSignDate(signDate);
        SignatureOptions options = new SignatureOptions();
        List<PDAnnotationWidget> widgets = new ArrayList<PDAnnotationWidget>();
        if (rect != null) {
            PDAcroForm acroForm = document.getDocumentCatalog().getAcroForm();
            if (acroForm == null) {
                acroForm = new PDAcroForm(document);
                document.getDocumentCatalog().setAcroForm(acroForm);
            }
            PDSignatureField field = new PDSignatureField(acroForm);
            field.setPartialName(fieldName);
            field.getCOSObject().setItem(COSName.V, signature);
            for (int page : pages) {
                PDPage pdPage = document.getPage(page - 1);
                PDAnnotationWidget widget = new PDAnnotationWidget();
                widget.setPage(pdPage);
                widget.setPrinted(true);
                List<PDAnnotation> annotations = pdPage.getAnnotations();
                annotations.add(widget);
                pdPage.setAnnotations(annotations);
                pdPage.getCOSObject().setNeedToBeUpdated(true);
                widgets.add(widget);
            }
            field.setWidgets(widgets);
            acroForm.getFields().add(field);
            options.setPage(pages[0] - 1);
        }
        document.addSignature(signature, content -> cms(IOUtils.toByteArray(content)), options);
        // addSignature leaves the first widget invisible; every widget gets its box and appearance here.
        for (int i = 0; i < widgets.size(); i++) {
            Rectangle box = pageRects != null && pageRects.size() == pages.length ? pageRects.get(i) : rect;
            widgets.get(i).setRectangle(new PDRectangle(box.getLeft(), box.getBottom(), box.getWidth(), box.getHeight()));
            widgets.get(i).setAppearance(appearance(document, box));
        }
        document.saveIncremental(os);
        options.close();
    }

    /** A plain box that says who signed and when. */
    private PDAppearanceDictionary appearance(PDDocument document, Rectangle box) throws IOException {
        PDAppearanceStream stream = new PDAppearanceStream(document);
        stream.setBBox(new PDRectangle(box.getWidth(), box.getHeight()));
        stream.setResources(new PDResources());
        float size = Math.max(4, Math.min(9, box.getHeight() / 4));
        String signer = ((X509Certificate) chain[0]).getSubjectX500Principal().getName().replaceAll("^(.*,)?CN=((\\\\,|[^,])*).*$", "$2");
        try (PDPageContentStream cs = new PDPageContentStream(document, stream)) {
            cs.beginText();
            cs.setFont(PDType1Font.HELVETICA, size);
            cs.newLineAtOffset(2, box.getHeight() - size - 2);
            cs.showText("Signed by " + signer);
            cs.newLineAtOffset(0, -size - 2);
            cs.showText("Date: " + new SimpleDateFormat("dd-MM-yyyy HH:mm").format(signDate.getTime()));
            cs.endText();
        }
        PDAppearanceDictionary appearance = new PDAppearanceDictionary();
        appearance.setNormalAppearance(stream);
        return appearance;
    }

    private byte[] cms(byte[] content) throws IOException {
        try {
            CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
            generator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
                    .build(new JcaContentSignerBuilder("SHA256withRSA").build(key), (X509Certificate) chain[0]));
            generator.addCertificates(new JcaCertStore(Arrays.asList(chain)));
            return generator.generate(new CMSProcessableByteArray(content), false).getEncoded();
        } catch (Exception ex) {
            throw new IOException(ex);
        }
    }
}
