package com.melvolor.sdk.internal.models;

/**
 * The FHIR authorize endpoint's answer: the authorization code to trade for a token.
 */
public class FHIRAuthorizationResponse {
    public String code;
}
