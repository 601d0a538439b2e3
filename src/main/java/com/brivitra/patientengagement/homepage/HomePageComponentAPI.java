/*
 * Answers the home page component's questions: whether a patient context may show the home page,
 * which fragment to show, and whether onboarding is done. Feed invalidation is announced as a
 * local broadcast. Onboarding completion is stored per organization and user in a private shared
 * preferences file, written by setOnboardingComplete for the current user and read back by
 * getOnboardingCompleteStatus unless the organization suppresses onboarding.
 */
package com.brivitra.patientengagement.homepage;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.component.IHomePageComponentAPI;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;

/**
 * The home page component: who may see the home page, the home page itself, its feed's
 * invalidation and whether the user has been through the home page's onboarding.
 */
public class HomePageComponentAPI implements IHomePageComponentAPI {

    static final String ACTION_FEED_INVALIDATED = "com.brivitra.patientengagement.homepage.broadcast.FeedLiveModel#ACTION_HOME_PAGE_FEED_INVALIDATED";
    private static final String PREFERENCES = "HomePageOnboarding";

    @Override
    public ComponentAccessResult hasAccessForHomePage(@Nullable PatientContext patientContext) {
        // A missing context, organization or user all count as not signed in, checked before any
        // feature lookup.
        if (patientContext == null || patientContext.getOrganization() == null || patientContext.getUser() == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }
        // A signed-in patient whose organization lacks the home page feature gets
        // MISSING_SERVER_UPDATE rather than a plain denial.
        return patientContext.getOrganization().isFeatureAvailable(SupportedFeature.HOME_PAGE)
                ? ComponentAccessResult.ACCESS_ALLOWED
                : ComponentAccessResult.MISSING_SERVER_UPDATE;
    }

    /**
     * The home page of the user, starting on the given person (or the default one).
     */
    @NonNull
    public Fragment getHomePageFragment(@NonNull UserContext userContext, @NonNull HomepageOverlayType overlayType, @Nullable IPEPerson person) {
        return HomePageFragment.newInstance(userContext, overlayType, person);
    }

    @Override
    public void notifyFeedInvalidated(Context context) {
        // Receivers registered for this action learn the feed is stale; the intent carries no
        // extras.
        BroadcastManager.sendLocalBroadcast(context, new Intent(ACTION_FEED_INVALIDATED));
    }

    @Override
    public boolean getOnboardingCompleteStatus(Context context, UserContext userContext) {
        // Suppressed onboarding counts as complete without reading or writing the stored flag.
        if (userContext.getOrganization() != null && userContext.getOrganization().shouldSuppressHomepageOnboarding(context)) {
            return true;
        }
        return preferences(context).getBoolean(userKey(userContext), false);
    }

    @Override
    public void setOnboardingComplete(Context context) {
        // The user comes from the application component, so with no such component or no current
        // user nothing is saved.
        IApplicationComponentAPI app = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        UserContext userContext = app != null ? app.getCurrentUserContext() : null;
        if (userContext != null) {
            preferences(context).edit().putBoolean(userKey(userContext), true).apply();
        }
    }

    /**
     * The title of the screen that personalizes the quick links (the header's pencil button).
     */
    public String getPersonalizeShortcutsActivityTitle(@Nullable PatientContext patientContext, Context context) {
        return context.getString(R.string.wp_home_personalize_shortcuts_title);
    }

    private static SharedPreferences preferences(Context context) {
        // The application context is used so the same preferences file is reached whichever
        // context is passed.
        return context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    private static String userKey(UserContext userContext) {
        String org = userContext.getOrganization() != null ? userContext.getOrganization().getIdentifier() : "";
        String user = userContext.getUser() != null ? userContext.getUser().getIdentifier() : "";
        // Key joins organization and user ids with '#'; a missing side stays empty, so
        // organization A1 with no user gives "A1#".
        return org + "#" + user;
    }
}
