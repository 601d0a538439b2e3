package com.brivitra.patientengagement.core.model;

import com.google.gson.annotations.SerializedName;

/**
 * A how-to video as the server describes it.
 */
public class VideoResponse {
    @SerializedName("VideoName")
    private String _videoName;
    @SerializedName("DisplayName")
    private String _displayName;
    @SerializedName("Description")
    private String _description;
    @SerializedName("VideoURL")
    private String _videoURL;
    @SerializedName("IsVideoCollapsed")
    private boolean _isVideoCollapsed;

    public String getVideoName() {
        return _videoName;
    }

    public String getDisplayName() {
        return _displayName;
    }

    public String getDescription() {
        return _description;
    }

    public String getVideoURL() {
        return _videoURL;
    }

    /**
     * @return true once the user has collapsed the video's card (marked it handled)
     */
    public boolean isVideoCollapsed() {
        return _isVideoCollapsed;
    }
}
