package com.brivitra.patientengagement.infectioncontrol.models;

/**
 * The patient's COVID vaccination series.
 */
public enum CovidVaccineStatus {
    NotStarted, InProgress, Completed, Unknown, NotApplicable
}
