package com.brivitra.patientengagement.core.component;

import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;

/**
 * An {@link IComponentAPI} for managing the accounts of linked organizations.
 */
public interface IH2GManageMyAccountComponentAPI extends IComponentAPI {

    /**
     * Where the user came from when managing linked accounts: the feature the linked accounts'
     * page returns to.
     */
    enum CommunityUpdateContext {
        MANAGEMYACCOUNT(DeepLinkFeatureIdentifier.COMMUNITY_MANAGE),
        ALLERGIES(DeepLinkFeatureIdentifier.ALLERGIES),
        HEALTHISSUES(DeepLinkFeatureIdentifier.HEALTH_ISSUES),
        APPOINTMENTS(DeepLinkFeatureIdentifier.APPOINTMENTS);

        private final DeepLinkFeatureIdentifier _value;

        CommunityUpdateContext(DeepLinkFeatureIdentifier value) {
            _value = value;
        }

        public DeepLinkFeatureIdentifier getValue() {
            return _value;
        }
    }
}
