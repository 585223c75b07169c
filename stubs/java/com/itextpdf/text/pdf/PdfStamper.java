/*
 * Stand-in for the extended iText that PdfSigner was written against: only the members that
 * PdfSigner and PDFSignatureGenerator call, the PDF work handed to Apache PDFBox.
 */
package com.itextpdf.text.pdf;

import com.itextpdf.text.DocumentException;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/** Writes the reader's document with one more signature to the output on close(). */
public class PdfStamper {

    private final PdfReader reader;
    private final OutputStream os;
    private final PdfSignatureAppearance appearance = new PdfSignatureAppearance();

    private PdfStamper(PdfReader reader, OutputStream os) {
        this.reader = reader;
        this.os = os;
    }

    /**
     * The signature is always written as an incremental update after the original bytes, so the
     * PDF version, the temporary file and the append flag change nothing here.
     */
    public static PdfStamper createSignature(PdfReader reader, OutputStream os, char pdfVersion, File tempFile,
            boolean append) throws DocumentException, IOException {
        return new PdfStamper(reader, os);
    }

    public PdfSignatureAppearance getSignatureAppearance() {
        return appearance;
    }

    public void close() throws DocumentException, IOException {
        try {
            appearance.sign(reader.document, os);
        } finally {
            reader.document.close();
        }
    }
}
