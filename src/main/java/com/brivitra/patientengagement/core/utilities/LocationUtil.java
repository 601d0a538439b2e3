package com.brivitra.patientengagement.core.utilities;

import android.content.Context;
import android.location.LocationManager;

/**
 * The device's location services.
 */
public final class LocationUtil {
    private LocationUtil() {
    }

    /**
     * @return true if location services are switched on
     */
    public static boolean isLocationEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager != null && manager.isLocationEnabled();
    }
}
