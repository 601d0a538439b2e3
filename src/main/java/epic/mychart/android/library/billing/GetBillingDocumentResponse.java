package epic.mychart.android.library.billing;

import android.util.Base64;

import com.google.gson.annotations.SerializedName;

/**
 * The answer of the billing-document service: the document's format, its content (inline, or the
 * key to fetch it from the blob service) and the document ID receipts are titled with.
 */
public class GetBillingDocumentResponse {
    @SerializedName("Format")
    private String format;
    @SerializedName("Data")
    private String data;
    @SerializedName("FileKey")
    private String fileKey;
    @SerializedName("DecryptedDocId")
    private String decryptedDocId;

    public String getFormat() {
        return format;
    }

    public byte[] getData() {
        return data == null ? null : Base64.decode(data, Base64.DEFAULT);
    }

    public String getFileKey() {
        return fileKey;
    }

    public String getDecryptedDocId() {
        return decryptedDocId;
    }
}
