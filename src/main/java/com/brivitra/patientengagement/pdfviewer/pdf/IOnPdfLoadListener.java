package com.brivitra.patientengagement.pdfviewer.pdf;

/**
 * Told whether a {@link com.brivitra.patientengagement.pdfviewer.PdfViewerFragment} could show its PDF.
 */
public interface IOnPdfLoadListener {
    /** Why a PDF could not be shown. */
    enum PdfErrorCode {
        /** The file could not be fetched or opened. */
        DOWNLOAD_FAILED,
        /** The file is not a PDF this viewer can read. */
        VERSION_NOT_SUPPORTED,
        /** The PDF is encrypted. */
        PASSWORD_PROTECTED
    }

    void onLoaded();

    void onError(PdfErrorCode errorCode);
}
