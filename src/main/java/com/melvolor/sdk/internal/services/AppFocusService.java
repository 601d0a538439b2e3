package com.melvolor.sdk.internal.services;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.internal.receivers.ScreenStateReceiver;

/**
 * Tracks whether the SDK's screens are in front of the user: at least one of its activities is
 * started and the screen is on. Each change is announced with a local broadcast of
 * ACTION_FOREGROUND_APPLICATION carrying EXTRA_IS_FOREGROUND.
 */
public final class AppFocusService {
    public static final String ACTION_FOREGROUND_APPLICATION = CApplication.ACTION + "FOREGROUND_APPLICATION";
    public static final String EXTRA_IS_FOREGROUND = CApplication.EXTRA + "IS_FOREGROUND";

    private static int startedActivities;
    private static boolean foreground;

    private AppFocusService() {
    }

    public static synchronized boolean isForeground() {
        return foreground;
    }

    public static synchronized void activityStarted(Context context) {
        startedActivities++;
        checkAndSendBroadcast(context);
    }

    public static synchronized void activityStopped(Context context) {
        startedActivities = Math.max(0, startedActivities - 1);
        checkAndSendBroadcast(context);
    }

    /**
     * Recomputes the state and broadcasts it when it changed.
     */
    public static synchronized void checkAndSendBroadcast(Context context) {
        boolean now = startedActivities > 0 && ScreenStateReceiver.IS_SCREEN_ON;
        if (now == foreground) {
            return;
        }
        foreground = now;
        Intent intent = new Intent(ACTION_FOREGROUND_APPLICATION).putExtra(EXTRA_IS_FOREGROUND, now);
        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
    }
}
