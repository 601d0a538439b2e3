package com.brivitra.patientengagement.infectioncontrol.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The vaccine-record PDF: whether the server has made it yet, and the document id once it has.
 */
public class CovidPdfInfo implements Serializable {
    @SerializedName("Status")
    private CovidPdfStatus _status;
    @SerializedName("DcsId")
    private String _dcsId;

    public CovidPdfStatus getStatus() {
        return _status != null ? _status : CovidPdfStatus.NotRequested;
    }

    public String getDcsId() {
        return _dcsId;
    }
}
