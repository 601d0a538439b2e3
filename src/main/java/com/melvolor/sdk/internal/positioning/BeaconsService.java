package com.melvolor.sdk.internal.positioning;

import android.content.Intent;

import com.melvolor.sdk.internal.services.BeaconUpdateService;

/**
 * Beacon upkeep service, started at boot and on Bluetooth changes: it refreshes the stored beacons
 * of every building (BeaconUpdateService). Started from a dismissed beacon notification, it drops
 * that notification's record instead.
 */
public class BeaconsService extends BeaconUpdateService {

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null && intent.hasExtra("com.melvolor.sdk.EXTRA_ACTION")) {
            NotificationModule.get().removeNotification(intent.getExtras());
        } else {
            super.onHandleIntent(intent);
        }
    }
}
