package com.melvolor.sdk.playservices;

import android.content.Context;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.FusedOrientationProviderClient;
import com.google.android.gms.location.LocationServices;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Part of the Play services location stand-in (see PlayServicesLocation): hands out its fused
 * location and orientation clients.
 */
@Implements(LocationServices.class)
public class ShadowLocationServices {

    /**
     * Every context gets the same answer, whatever locationClient() returns.
     */
    @Implementation
    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return PlayServicesLocation.locationClient();
    }

    @Implementation
    public static FusedOrientationProviderClient getFusedOrientationProviderClient(Context context) {
        return PlayServicesLocation.orientationClient();
    }
}
