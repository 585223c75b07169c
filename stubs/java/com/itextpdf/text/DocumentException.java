/*
 * Stand-in for the extended iText that PdfSigner was written against: only the members that
 * PdfSigner and PDFSignatureGenerator call, the PDF work handed to Apache PDFBox.
 */
package com.itextpdf.text;

public class DocumentException extends Exception {

    /**
     * Only the cause constructor here; iText's also takes a message or nothing.
     */
    public DocumentException(Exception cause) {
        super(cause);
    }
}
