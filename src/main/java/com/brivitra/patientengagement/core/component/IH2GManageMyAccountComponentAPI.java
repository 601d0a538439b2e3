package com.brivitra.patientengagement.core.component;

/**
 * An {@link IComponentAPI} for managing the accounts of linked organizations.
 */
public interface IH2GManageMyAccountComponentAPI extends IComponentAPI {

    /**
     * Where the user came from when managing linked accounts.
     */
    enum CommunityUpdateContext {
        MANAGEMYACCOUNT,
        ALLERGIES,
        HEALTHISSUES,
        APPOINTMENTS
    }
}
