package com.brivitra.patientengagement.core.permissions

import android.Manifest
import android.os.Build

/**
 * The sets of runtime permissions that the app's features ask for together. Permissions that the
 * device's Android version does not have are left out.
 */
enum class PermissionGroup(val permissions: Array<String>) {
    LOCATION(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)),
    APPROXIMATE_LOCATION(arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION)),
    BACKGROUND_LOCATION(arrayOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION)),

    /**
     * Location in the foreground, then in the background, for checking in when the patient
     * arrives at an appointment.
     */
    APPOINTMENT_ARRIVAL_LOCATION(
        arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
    ),

    /**
     * Scanning for the beacons of a clinic.
     */
    BLUETOOTH_BEACONS(
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) arrayOf(Manifest.permission.BLUETOOTH_SCAN)
        else arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)
    ),

    /**
     * Scanning for and connecting to health devices.
     */
    BLUETOOTH_ALL(
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) arrayOf(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        else arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)
    ),
    NOTIFICATION(
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) arrayOf(Manifest.permission.POST_NOTIFICATIONS)
        else arrayOf()
    ),
    STORAGE(
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) arrayOf()
        else arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
    ),
    CAMERA(arrayOf(Manifest.permission.CAMERA))
}
