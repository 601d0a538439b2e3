package com.melvolor.sdk;

import android.content.Context;

import com.melvolor.sdk.models.CFloor;
import com.google.android.gms.maps.model.LatLng;

import java.util.Observer;

public interface IPositioningModule {
	/**
	 * TYPE_ and MODE_ constants are separate numbering schemes that both start at 0, so a bare
	 * number does not tell them apart.
	 */
	int TYPE_LOCATION = 0;
    int TYPE_ROTATION = 1;
    int MODE_GPS = 0;
    int MODE_BEACONS = 1;
    int MODE_WIFI = 2;
    int MODE_INERTIAL = 3;

    boolean isIndoorModuleActive();

    /**
     * CApplication adds CApplicationState here during onCreate.
     */
    void addObserver(Observer observer);

    void deleteObserver(Observer observer);

    /**
     * @return Position of the user, null if not available
     */
    LatLng getPosition();

    /**
     * @return Floor on which the user is, null if not available
     */
    CFloor getPositionFloor();

    float getRotation();

    LatLng getGpsCoordinates();

    LatLng getBluetoothCoordinates();

    boolean isLocationEnabled(Context context);

    boolean isBluetoothEnabled(final Context context);

    boolean isBLESupported(final Context context);

    boolean isFastMovement();

    void forceStop();

    void onStart();

    void onStop();
}
