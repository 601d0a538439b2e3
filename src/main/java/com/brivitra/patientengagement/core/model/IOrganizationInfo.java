package com.brivitra.patientengagement.core.model;

/**
 * An organization a record or a link comes from, which may be another organization than the one
 * signed in to.
 */
public interface IOrganizationInfo {
    String getOrganizationID();

    String getOrganizationName();

    String getLogoUrl();

    /**
     * @return true if the organization is not the one signed in to
     */
    boolean isExternal();
}
