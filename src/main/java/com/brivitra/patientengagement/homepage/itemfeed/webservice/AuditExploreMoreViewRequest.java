package com.brivitra.patientengagement.homepage.itemfeed.webservice;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The "explore more" pop-ups a person was shown, by audit identifier.
 */
public class AuditExploreMoreViewRequest {

    @SerializedName("AuditIds")
    private final List<String> _auditIds;

    public AuditExploreMoreViewRequest(List<String> auditIds) {
        _auditIds = auditIds;
    }
}
