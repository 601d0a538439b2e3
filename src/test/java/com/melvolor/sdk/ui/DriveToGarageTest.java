package com.melvolor.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;
import com.melvolor.sdk.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DriveToGarageTest {

    @Rule
    public final MapScreen tab = new MapScreen();

    /**
     * Away from the campus, directions to a place with a parking garage offer the drive;
     * Google Maps gets the way to the garage's entrance (row 10, column 0 of the floor's 1.5 m
     * cells: 0.75 m south of the floor's centre line, 21.75 m west of its centre).
     */
    @Test
    public void offCampusTheDriveToTheGarageGoesToGoogleMaps() throws Exception {
        tab.open();
        tab.tapBuilding(30225);
        // The user has let the app use location and Bluetooth, which is switched on.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app.getSystemService(BluetoothManager.class).getAdapter()).setEnabled(true);
        tab.tapLabel("Pharmacy");

        tab.dialog("Finish").getDialog().findViewById(R.id.ll_create_new_direction).performClick();
        MapScreen.idle(300);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btnGoogleMaps).performClick();
        MapScreen.idle(300);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MapScreen.idle(300);

        Intent drive = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, drive.getAction());
        Uri uri = drive.getData();
        assertEquals("/maps/dir/", uri.getPath());
        assertEquals("navigate", uri.getQueryParameter("dir_action"));
        String[] destination = uri.getQueryParameter("destination").split(",");
        LatLng entrance = SphericalUtil.computeOffset(SphericalUtil.computeOffset(new LatLng(32.8768, -117.2262), 0.75, 180), 21.75, 270);
        double off = SphericalUtil.computeDistanceBetween(entrance, new LatLng(Double.parseDouble(destination[0]), Double.parseDouble(destination[1])));
        assertTrue(uri + " is " + off + " m from the garage entrance", off < 0.5);
    }
}
