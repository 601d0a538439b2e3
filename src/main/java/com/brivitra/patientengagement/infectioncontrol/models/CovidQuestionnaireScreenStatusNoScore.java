package com.brivitra.patientengagement.infectioncontrol.models;

/**
 * What an unscored screening questionnaire reported.
 */
public enum CovidQuestionnaireScreenStatusNoScore {
    ScreenedNoRiskQuestions, ScreenedError, ScreenedNoSymptomsOrExposure, ScreenedSymptoms, ScreenedExposure, ScreenedSymptomsAndExposure
}
