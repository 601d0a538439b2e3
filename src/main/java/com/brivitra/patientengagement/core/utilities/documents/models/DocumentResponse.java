package com.brivitra.patientengagement.core.utilities.documents.models;

import com.google.gson.annotations.SerializedName;

/**
 * A document of the patient's record: its content inline, or a ticket to fetch it from the blob
 * service.
 */
public class DocumentResponse {
    @SerializedName("FileName")
    private String _fileName;
    @SerializedName("ContentType")
    private String _contentType;
    @SerializedName("Data")
    private String _data;
    @SerializedName("BlobResourceTicket")
    private String _blobResourceTicket;

    public String getFileName() {
        return _fileName;
    }

    public String getContentType() {
        return _contentType;
    }

    /**
     * @return the content, Base64-encoded, or null when it comes through the blob ticket
     */
    public String getData() {
        return _data;
    }

    public String getBlobResourceTicket() {
        return _blobResourceTicket;
    }
}
