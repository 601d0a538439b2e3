package com.brivitra.patientengagement.infectioncontrol.models;

/**
 * Where the server is with the vaccine-record PDF.
 */
public enum CovidPdfStatus {
    NotRequested, GeneratingDocument, DocumentGenerated, Failed
}
