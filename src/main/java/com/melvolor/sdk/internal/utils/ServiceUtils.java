package com.melvolor.sdk.internal.utils;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import com.melvolor.sdk.CApplication;

/**
 * Watchdog helper of the SDK's sticky services (CheckNearbyService, CheckImportantServices).
 */
public final class ServiceUtils {

    private ServiceUtils() {
    }

    /**
     * Whether the service runs in this process. A service found stopped is started again, which is
     * what the periodic checks rely on.
     */
    @SuppressWarnings("deprecation")
    public static boolean isServiceRunning(Class<? extends Service> serviceClass) {
        Context context = CApplication.instance();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (serviceClass.getName().equals(info.service.getClassName())) {
                    return true;
                }
            }
        }
        context.startService(new Intent(context, serviceClass));
        return false;
    }
}
