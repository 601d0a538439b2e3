package com.melvolor.sdk.internal.misc;

import android.app.Activity;

import com.melvolor.sdk.internal.services.AppFocusService;

/**
 * Reports an activity's start and stop to the SDK's foreground tracking (AppFocusService).
 */
public class AppFocusUtils {

    public void onStart(Activity activity) {
        AppFocusService.activityStarted(activity);
    }

    public void onStop(Activity activity) {
        AppFocusService.activityStopped(activity);
    }
}
