package com.melvolor.sdk.internal.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The parts of a FHIR server's metadata (its capability statement) that a SMART launch reads: the
 * OAuth extension of the REST security section, whose inner extensions name the "authorize" and
 * "token" endpoints.
 */
public class FHIRMetaDataResponse {
    public List<Rest> rest;

    public static class Rest {
        public Security security;

        public static class Security {
            public List<Extension> extension;

            public static class Extension {
                @SerializedName("extension")
                public List<InnerExtension> innerExtension;

                public static class InnerExtension {
                    public String url;
                    public String valueUri;
                }
            }
        }
    }
}
