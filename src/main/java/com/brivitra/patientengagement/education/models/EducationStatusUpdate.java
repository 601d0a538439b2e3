package com.brivitra.patientengagement.education.models;

import com.google.gson.annotations.SerializedName;

/**
 * A status to save on the server for the element with the given key, by its status code.
 */
public class EducationStatusUpdate {
    @SerializedName("Key")
    private final String _key;
    @SerializedName("Status")
    private final String _status;

    public EducationStatusUpdate(String key, String status) {
        _key = key;
        _status = status;
    }
}
