/*
 * Stand-in for the extended iText that PdfSigner was written against: only the members that
 * PdfSigner and PDFSignatureGenerator call, the PDF work handed to Apache PDFBox.
 */
package com.itextpdf.text.pdf;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.pdfbox.io.IOUtils;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;

/** An opened PDF. A file that needs a password that was not given fails as iText's did. */
public class PdfReader {

    final PDDocument document;

    public PdfReader(InputStream is) throws IOException {
        this(is, null);
    }

    public PdfReader(String filename) throws IOException {
        this(new FileInputStream(filename), null);
    }

    public PdfReader(InputStream is, byte[] ownerPassword) throws IOException {
        try {
            document = PDDocument.load(IOUtils.toByteArray(is), ownerPassword == null ? "" : new String(ownerPassword));
        } catch (InvalidPasswordException ex) {
            // A plain IOException; iText throws BadPasswordException, a subclass of it.
            throw new IOException("No message found for bad.user.password", ex);
        } finally {
            is.close();
        }
    }

    public int getNumberOfPages() {
        return document.getNumberOfPages();
    }

    public void close() throws IOException {
        document.close();
    }
}
