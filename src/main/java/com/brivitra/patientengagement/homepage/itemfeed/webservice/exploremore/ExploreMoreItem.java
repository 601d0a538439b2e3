package com.brivitra.patientengagement.homepage.itemfeed.webservice.exploremore;

import com.google.gson.annotations.SerializedName;

/**
 * One pop-up of the "explore more" group.
 */
public class ExploreMoreItem {

    @SerializedName("AuditId")
    private String _auditId;

    public String getAuditId() {
        return _auditId;
    }
}
