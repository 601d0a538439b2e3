package epic.mychart.android.library.attachments;

import android.util.Base64;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.documents.GeneratedAttachmentWebServiceAPI;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.WebProcessorProvider;
import com.brivitra.patientengagement.core.webservice.annotation.ResponseFormat;
import com.google.gson.annotations.SerializedName;

import epic.mychart.android.library.messages.Attachment;

/**
 * The portal's document services ({@code _2019/{index}/Document/getDocument} and
 * {@code _2022/{index}/TestResults/getBlobScan}, built by the core's attachment requests), read as
 * the attachment and the scanned document they answer with.
 */
public final class AttachmentService {
    private static final AttachmentService API = new AttachmentService();

    private AttachmentService() {
    }

    public static AttachmentService getApi() {
        return API;
    }

    /**
     * A document of the patient's record by its ID, at the home or (isOtherOrg) a linked organization.
     */
    public IWebService<AttachmentResponse> getAttachment(PatientContext context, String dcsId, String org, boolean isOtherOrg,
                                                         boolean useSourceEncryption, boolean useBlobResourceTicket) {
        return readAs(GeneratedAttachmentWebServiceAPI.getApi().requestDocument(context, dcsId, org, isOtherOrg, useSourceEncryption,
                useBlobResourceTicket), AttachmentResponse.class, context);
    }

    /**
     * The scanned document of a test result (order).
     */
    public IWebService<BlobScanResponse> getBlobScan(PatientContext context, String blobKey, String orderId, String org,
                                                     boolean useBlobResourceTicket) {
        return readAs(GeneratedAttachmentWebServiceAPI.getApi().requestBlobScan(context, blobKey, orderId, org, useBlobResourceTicket),
                BlobScanResponse.class, context);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static <T> IWebService<T> readAs(IWebService request, Class<T> responseClass, PatientContext context) {
        request.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, responseClass, context));
        return request;
    }

    /**
     * The answer of getDocument.
     */
    public static final class AttachmentResponse {
        @SerializedName("Attachment")
        private Attachment attachment;

        public Attachment getAttachment() {
            return attachment;
        }
    }

    /**
     * The answer of getBlobScan: the document's type and its content, inline or by blob key.
     */
    public static final class BlobScanResponse {
        @SerializedName("DocumentType")
        private String documentType;
        @SerializedName("Data")
        private String data;
        @SerializedName("BlobResourceTicket")
        private String blobKey;

        public String getDocumentType() {
            return documentType;
        }

        public byte[] getData() {
            return data == null ? null : Base64.decode(data, Base64.DEFAULT);
        }

        public String getBlobKey() {
            return blobKey;
        }
    }
}
