package com.brivitra.patientengagement.todo.models;

import com.google.gson.annotations.SerializedName;

/**
 * A series of questionnaires a task asks the patient to fill in.
 */
public class QuestionnaireSeries {

    /**
     * The kind of questionnaire series.
     */
    public enum QuestionnaireType {
        @SerializedName("1") HEALTH_CHECK,
        @SerializedName("2") SURVEY
    }
}
