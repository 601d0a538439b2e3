package com.brivitra.patientengagement.infectioncontrol.models;

/**
 * Where the server is with an immunization registry query or an external vaccine sync.
 */
public enum CovidQueryStatus {
    NotStarted, InProgress, CompleteNewData, CompleteNoData, Disabled
}
