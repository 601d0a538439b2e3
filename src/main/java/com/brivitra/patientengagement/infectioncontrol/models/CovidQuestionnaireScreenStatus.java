package com.brivitra.patientengagement.infectioncontrol.models;

/**
 * The outcome of the patient's latest COVID screening questionnaire.
 */
public enum CovidQuestionnaireScreenStatus {
    NotScreened, ScreenedLowRisk, ScreenedMediumRisk, ScreenedHighRisk, ScreenedPositiveTest, ScreenedNoScore
}
