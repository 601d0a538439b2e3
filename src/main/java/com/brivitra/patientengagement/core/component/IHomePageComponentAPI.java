package com.brivitra.patientengagement.core.component;

import android.content.Context;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;

/**
 * An {@link IComponentAPI} for the home page and its feed.
 */
public interface IHomePageComponentAPI extends IComponentAPI {

    /**
     * What the home page shows over its content when it opens.
     */
    enum HomepageOverlayType {
        NONE,
        USE_DEFAULT_LOGIC,
        ONBOARDING_SCREEN,
        PROXY_SPLASH_SCREEN;

        /**
         * The value the type is stored as (its position).
         */
        public int getId() {
            return ordinal();
        }

        /**
         * The type stored as the given value; NONE for an unknown one.
         */
        public static HomepageOverlayType fromId(int id) {
            HomepageOverlayType[] types = values();
            return id >= 0 && id < types.length ? types[id] : NONE;
        }
    }

    ComponentAccessResult hasAccessForHomePage(PatientContext patientContext);

    /**
     * Tells the home page that its feed is out of date and must be loaded again.
     */
    void notifyFeedInvalidated(Context context);

    boolean getOnboardingCompleteStatus(Context context, UserContext userContext);

    void setOnboardingComplete(Context context);
}
