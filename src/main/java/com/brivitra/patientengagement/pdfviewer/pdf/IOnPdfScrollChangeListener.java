package com.brivitra.patientengagement.pdfviewer.pdf;

/**
 * Told when the pages of a {@link com.brivitra.patientengagement.pdfviewer.PdfViewerFragment} scroll.
 */
public interface IOnPdfScrollChangeListener {
    /** @param scrollY how far the pages are scrolled from the top, in pixels */
    void onScrollChanged(int scrollY);
}
