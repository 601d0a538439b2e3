package com.brivitra.patientengagement.homepage.itemfeed.webservice.items;

import com.google.gson.annotations.SerializedName;

/**
 * Where a feed card comes from when another organization (a linked account) sent it.
 */
public class CareEverywhereInformation {

    @SerializedName("IsExternal")
    private boolean _isExternal;

    @SerializedName("OrganizationID")
    private String _organizationID;

    public boolean isExternal() {
        return _isExternal;
    }

    public String getOrganizationID() {
        return _organizationID;
    }
}
