/*
 * Fetches an attachment or a scanned PDF for the current server, user and patient, and reports the
 * outcome through a listener. Each method builds one PatientContext and runs a first request on
 * AttachmentService. If that response has no inline bytes but does name a blob key, the same
 * context and org are used for a second request to the blob resource service. A null listener
 * still lets the requests run, but no callbacks are made. A null exception in onError means the
 * requests succeeded but gave no usable data.
 */
package epic.mychart.android.library.attachments;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.documents.GeneratedBlobResourceWebServiceAPI;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import epic.mychart.android.library.general.MyChartSession;
import epic.mychart.android.library.messages.Attachment;
import epic.mychart.android.library.prelogin.WebServer;

/**
 * Utility class that performs the attachment fetch as well as the PDF fetch
 */
public final class AttachmentFetcher {

    /**
     * Fetches an attachment, loading its data from the blob resource service when the response carries none.
     */
    public static void fetchAttachment(String dcsId, String org, boolean useSourceEncryption, final AttachmentListener listener) {
        // Any org with non-whitespace text counts as another organization; null, "" or "  " leave
        // isOtherOrg false.
        boolean isOtherOrg = !StringUtils.isNullOrWhiteSpace(org);

        // The context is captured once, so the blob follow-up request runs for the same server,
        // user and patient as the first request.
        final PatientContext context = ContextProvider.get().getContext(WebServer.currentServer, MyChartSession.getCurrentUser(), MyChartSession.getCurrentPatient());

        AttachmentService.getApi().getAttachment(context, dcsId, org, isOtherOrg,
                useSourceEncryption, true)
                .setCompleteListener(attachmentResponse -> {
                    if (listener != null) {
                        attachmentResponse.getAttachment().setExtension(attachmentResponse.getAttachment().getExtension());

                        // Blob fallback: it runs only when the response has no inline data and
                        // carries a non-blank blob key.
                        if (attachmentResponse.getAttachment().getData() == null && !StringUtils.isNullOrWhiteSpace(attachmentResponse.getAttachment().getBlobKey())) {
                            GeneratedBlobResourceWebServiceAPI.getApi()
                                    .getBlobResource(context, attachmentResponse.getAttachment().getBlobKey(), org)
                                    .setCompleteListener(bytes -> {
                                        // The fetched bytes are stored on the attachment before
                                        // the null check, so the listener gets one Attachment
                                        // object that holds its data.
                                        attachmentResponse.getAttachment().setData(bytes);
                                        if (attachmentResponse.getAttachment().getData() == null) {
                                            // A null result from the blob service is reported as
                                            // an error with no exception.
                                            listener.onError(null);
                                        } else {
                                            listener.onAttachmentLoaded(attachmentResponse.getAttachment());
                                        }
                                    })
                                    .setErrorListener(ex -> {
                                        if (listener != null) {
                                            listener.onError(ex);
                                        }
                                    })
                                    .run();
                        } else {
                            // Reached when there is inline data, or when there is no data and no
                            // usable blob key; only the second case is an error.
                            if (attachmentResponse.getAttachment().getData() == null) {
                                listener.onError(null);
                            } else {
                                listener.onAttachmentLoaded(attachmentResponse.getAttachment());
                            }
                        }
                    }
                })
                .setErrorListener(ex -> {
                    if (listener != null) {
                        listener.onError(ex);
                    }
                })
                .run();
    }

    /**
     * Fetches a PDF document; anything that is not a PDF is reported as an error.
     */
    public static void fetchPdf(String blobKey, String eordId, String org, final PdfListener listener) {
        // Captured once and reused by the blob follow-up request below.
        final PatientContext context = ContextProvider.get().getContext(WebServer.currentServer, MyChartSession.getCurrentUser(), MyChartSession.getCurrentPatient());

        AttachmentService.getApi().getBlobScan(context, blobKey, eordId, org, true)
                .setCompleteListener(pdfResponse -> {
                    if (listener != null) {
                        // The type check runs before the data check, so a non-PDF response is an
                        // error even when it has bytes. The comparison ignores case: "PDF" and
                        // "pdf" both pass, while "tiff" fails.
                        if (!"pdf".equalsIgnoreCase(pdfResponse.getDocumentType())) {
                            listener.onError(null);
                        } else if (pdfResponse.getData() != null) {
                            listener.onPdfLoaded(pdfResponse.getData());
                        } else if (!StringUtils.isNullOrWhiteSpace(pdfResponse.getBlobKey())) {
                            GeneratedBlobResourceWebServiceAPI.getApi()
                                    .getBlobResource(context, pdfResponse.getBlobKey(), org)
                                    .setCompleteListener(bytes -> {
                                        if (bytes == null) {
                                            listener.onError(null);
                                        } else {
                                            listener.onPdfLoaded(bytes);
                                        }
                                    })
                                    .setErrorListener(ex -> listener.onError(null))
                                    .run();
                        } else {
                            // A PDF with no inline data and no blob key is reported as an error.
                            listener.onError(null);
                        }
                    }
                })
                .setErrorListener(ex -> {
                    if (listener != null) {
                        listener.onError(ex);
                    }
                })
                .run();
    }

    /**
     *  Attachment Fetch Success/Fail Listener
     */
    public interface AttachmentListener {
        /**
         * Receives the attachment with its data set; fetchAttachment never calls this with null
         * data.
         */
        public void onAttachmentLoaded(Attachment attachment);
        /**
         * ex is null when the service answered but no bytes could be obtained, and non-null when a
         * request failed.
         */
        public void onError(WebServiceFailedException ex);
    }

    /**
     *  Interface for listening to the fetched pdf document
     */
    public interface PdfListener {
        /**
         * Callback indicating that the PDF byte array has been successfully retrieved.
         */
        public void onPdfLoaded(byte[] data);

        /**
         * Callback indicating that the PDF byte array failed to be retrieved.
         */
        public void onError(WebServiceFailedException ex);
    }
}
