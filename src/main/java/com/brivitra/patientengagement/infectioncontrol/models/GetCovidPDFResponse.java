package com.brivitra.patientengagement.infectioncontrol.models;

import com.google.gson.annotations.SerializedName;

/**
 * The answer to a vaccine-record PDF request.
 */
public class GetCovidPDFResponse {
    @SerializedName("PdfInfo")
    private CovidPdfInfo _value;

    public CovidPdfInfo getPdfInfo() {
        return _value;
    }
}
