package com.melvolor.sdk.internal.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.melvolor.sdk.api.NetworkModule;

/**
 * Used to send analytics events. To use this class, you should
 * initialize it with {@link #initialize(android.content.Context)} and then call its
 * "get" method to select the target.
 * You can then send events, which are tagged with the selected target.
 */
public final class AnalyticsTrackers {
    public enum Target {
        PROD, STAGING
    }

    Target currentTarget;


    public synchronized AnalyticsTrackers get(Target target) {
        switch (target) {
            case PROD:
                currentTarget = Target.PROD;
                break;
            case STAGING:
                currentTarget = Target.STAGING;
                break;
            default:
                throw new IllegalArgumentException("Unhandled analytics target " + target);
        }

        return sInstance;
    }



    public void sendEvent(String category, String action, String label) {
        NetworkModule.v1().users().trackEvent(getApplicationId(), category, action, label);
    }

    public void sendTimingEvent(String category, String action, String label, long durantionMs) {
        NetworkModule.v1().users().trackEvent(getApplicationId(), category, action, "Timed event: " + label + ": completed in " + durantionMs + " ms.");
    }


    public void trackScreenName(String screenName) {
    }


    private final Context mContext;

    private static AnalyticsTrackers sInstance;

    /**
     * Don't attempt to instantiate this class directly. Instead, use
     * {@link #initialize(android.content.Context)} and {@link #getInstance()}.
     */
    private AnalyticsTrackers(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Initialize this class. Call
     * this method once (probably in your Application object or main activity's
     * onCreate method), then call {@link #getInstance()} to retrieve the singleton
     * instance of this class.
     *
     * @param context The context whose application context is kept by the instance.
     */
    public static synchronized void initialize(Context context) {
        if (sInstance != null) {
            throw new IllegalStateException("Extra call to initialize analytics trackers");
        }

        sInstance = new AnalyticsTrackers(context);
    }

    /**
     * @return The singleton instance of this class.
     */
    public static synchronized AnalyticsTrackers getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("Call initialize() before instance()");
        }

        return sInstance;
    }

    private String getApplicationId() {
        try {
            return mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), 0).packageName + "-" + currentTarget;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

}
