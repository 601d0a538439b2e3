package com.brivitra.patientengagement.core.webservice.annotation;

/**
 * The kinds of server address a web service can be sent to.
 */
public enum UrlType {
    /** The organization's web service root (Interconnect). */
    Interconnect
}
