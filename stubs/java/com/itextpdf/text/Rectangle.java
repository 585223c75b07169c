/*
 * Stand-in for the extended iText that PdfSigner was written against: only the members that
 * PdfSigner and PDFSignatureGenerator call, the PDF work handed to Apache PDFBox.
 */
package com.itextpdf.text;

/** A box in PDF units given by its lower left and upper right corners. */
public class Rectangle {

    final float llx, lly, urx, ury;

    public Rectangle(float llx, float lly, float urx, float ury) {
        this.llx = llx;
        this.lly = lly;
        this.urx = urx;
        this.ury = ury;
    }

    public float getLeft() {
        return llx;
    }

    public float getBottom() {
        return lly;
    }

    public float getWidth() {
        return urx - llx;
    }

    public float getHeight() {
        return ury - lly;
    }
}
