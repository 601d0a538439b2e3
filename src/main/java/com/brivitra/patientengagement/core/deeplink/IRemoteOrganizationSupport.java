package com.brivitra.patientengagement.core.deeplink;

/**
 * A screen that can show the data of a linked (remote) organization.
 */
public interface IRemoteOrganizationSupport {
    /**
     * @return true if the screen can be launched for a linked organization
     */
    boolean supportsH2GLaunchContext();

    /**
     * @return true if the screen opens a linked organization's content in the current session
     * instead of jumping to that organization
     */
    default boolean launchesH2GContextLocally() {
        return false;
    }
}
