/*
 * Checks and requests the runtime permissions used for location, and from Android 12 (API 31, S)
 * on adds BLUETOOTH_SCAN and BLUETOOTH_CONNECT. The check methods read the grant state directly.
 * requestFullLocationPermissions only opens the system dialog, and the outcome reaches the
 * activity's permission result callback tagged with LOCATION_PERMISSIONS_REQUEST.
 */
package com.melvolor.sdk.internal.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.melvolor.sdk.CApplication;

public class PermissionsUtils {
    /**
     * The request codes are distinct so a result callback can tell requests apart; only the
     * location code is used in this class.
     */
    public static final int READ_EXTERNAL_STORAGE_PERMISSIONS_REQUEST = 11001;
    public static final int RECORD_AUDIO_PERMISSIONS_REQUEST = 11002;
    public static final int LOCATION_PERMISSIONS_REQUEST = 11003;


    private PermissionsUtils() { }

    public static boolean isGrantedPermission(final Context context, final String permission) {
        return  (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Needs coarse and fine location, and on API 31 and above both Bluetooth permissions as well.
     * The first missing permission returns false.
     */
    public static boolean isLocationPermissionsGranted(final Context context)
    {
        if(ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) return false;
        if(ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) return false;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
            // For A12 and higher
            if(ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) return false;
            if(ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }
    /**
     * Checks only BLUETOOTH_SCAN, using the application context from CApplication, so no caller
     * context is needed. Below API 31 that permission does not exist at runtime, so the method
     * returns true.
     */
    public static boolean isBluetoothPermissionsGranted() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
            // For A12 and higher
            if(ActivityCompat.checkSelfPermission(CApplication.instance().getApplicationContext(), Manifest.permission.BLUETOOTH_SCAN)
                    == PackageManager.PERMISSION_GRANTED) return true;
        } else {
            // For all devices lower A12
            return true;
        }
        return false;
    }

    /**
     * Asks for the same set that isLocationPermissionsGranted checks, so a full grant makes that
     * method return true.
     */
    public static void requestFullLocationPermissions(Activity activity)
    {
        String[] requiredPermissions;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
            // For A12 and higher
            requiredPermissions = new String[]{
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.BLUETOOTH_SCAN,
                    Manifest.permission.BLUETOOTH_CONNECT
            };
        } else {
            // For all devices lower A12
            requiredPermissions = new String[]{
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION
            };
        }
        ActivityCompat.requestPermissions(activity, requiredPermissions, PermissionsUtils.LOCATION_PERMISSIONS_REQUEST);
    }

}
