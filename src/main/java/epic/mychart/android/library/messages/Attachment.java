package epic.mychart.android.library.messages;

import android.content.Context;
import android.util.Base64;
import android.webkit.MimeTypeMap;

import com.google.gson.annotations.SerializedName;

import java.util.Locale;

/**
 * A document of the patient's record (a message attachment, a scanned or generated document): its
 * name and file type, and its content, given inline or fetched later by its blob key.
 */
public class Attachment {
    /**
     * What kind of file an attachment is, from its extension.
     */
    public enum AttachmentType {
        UNKNOWN, IMAGE, VIDEO, PDF
    }

    @SerializedName("DcsId")
    private String id;
    @SerializedName("FileName")
    private String name;
    @SerializedName("Extension")
    private String extension;
    @SerializedName("Data")
    private String encodedData;
    @SerializedName("BlobResourceTicket")
    private String blobKey;
    private transient byte[] data;
    private transient AttachmentType type = AttachmentType.UNKNOWN;
    private transient String mimeType;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    /**
     * @return the content, or null when it has not been fetched yet
     */
    public byte[] getData() {
        if (data == null && encodedData != null) {
            data = Base64.decode(encodedData, Base64.DEFAULT);
        }
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    /**
     * @return the key the content is fetched by from the blob service, when it does not come inline
     */
    public String getBlobKey() {
        return blobKey;
    }

    public AttachmentType getType() {
        return type;
    }

    public String getMimeType() {
        return mimeType;
    }

    /**
     * Works out the file's type and MIME type from its extension, once the extension is final.
     */
    public void prepare(Context context) {
        String ext = extension == null ? "" : extension.replace(".", "").toLowerCase(Locale.US);
        mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        if ("pdf".equals(ext)) {
            type = AttachmentType.PDF;
        } else if (mimeType != null && mimeType.startsWith("image/")) {
            type = AttachmentType.IMAGE;
        } else if (mimeType != null && mimeType.startsWith("video/")) {
            type = AttachmentType.VIDEO;
        } else {
            type = AttachmentType.UNKNOWN;
        }
        if (mimeType == null) {
            mimeType = "application/octet-stream";
        }
    }
}
