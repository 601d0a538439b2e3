/*
 * One past screening questionnaire parsed by Gson, with its outcome, when it was taken and the
 * deep link that opens it.
 */
package com.brivitra.patientengagement.infectioncontrol.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

/**
 * A screening questionnaire the patient answered, newest first in the status's list.
 */
public class CovidPreviousScreening implements Serializable {
    @SerializedName("ScreeningStatus")
    private CovidQuestionnaireScreenStatus _screeningStatus;
    @SerializedName("ScreeningDate")
    private Date _screeningDate;
    @SerializedName("DeepLinkUrl")
    private String _deepLinkUrl;

    public CovidQuestionnaireScreenStatus getScreeningStatus() {
        // Falls back to NotScreened when the server omits the status or sends a name Gson cannot
        // map, so callers never get null.
        return _screeningStatus != null ? _screeningStatus : CovidQuestionnaireScreenStatus.NotScreened;
    }

    public Date getScreeningDate() {
        return _screeningDate;
    }

    public String getDeepLinkUrl() {
        return _deepLinkUrl;
    }
}
