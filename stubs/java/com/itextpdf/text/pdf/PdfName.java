/*
 * Stand-in for the extended iText that PdfSigner was written against: only the members that
 * PdfSigner and PDFSignatureGenerator call, the PDF work handed to Apache PDFBox.
 */
package com.itextpdf.text.pdf;

/** A PDF name; the signature appearance uses it as the signature's sub-filter. */
public class PdfName {

    private final String name;

    public PdfName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
