package com.melvolor.sdk.internal.positioning;

import android.content.Context;

import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.internal.events.LeScanEvent;
import com.melvolor.sdk.internal.utils.ThreadUtils;
import com.melvolor.sdk.models.CBeacon;
import com.melvolor.sdk.models.MelvolorDatabase;
import com.google.android.gms.maps.model.LatLng;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Notification module fed by beacon sightings and GPS fixes. Sightings are matched against the
 * stored beacons, keyed by their upper-cased unique combination; a beacon that can never notify
 * is skipped until the beacons are loaded again.
 */
abstract class AbstractBeaconsModule extends AbstractNotificationModule {

    private final Map<String, CBeacon> beacons = new ConcurrentHashMap<>();
    private final Set<String> skipped = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

    AbstractBeaconsModule(Context context) {
        super(context);
    }

    protected abstract void onGpsEvent(LatLng position);

    protected abstract void checkAndShowNotification(CBeacon existedBeacon);

    /**
     * Reloads the stored beacons in the background and forgets the skipped ones.
     */
    void updateBeacons() {
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                Map<String, CBeacon> loaded = new ConcurrentHashMap<>();
                for (CBeacon beacon : MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext())
                        .beaconsDao().getAll()) {
                    loaded.put(beacon.getUniqueCombination().toUpperCase(), beacon);
                }
                beacons.clear();
                beacons.putAll(loaded);
                skipped.clear();
            }
        });
    }

    protected void skipBeaconUuid(String uniqueCombination) {
        skipped.add(uniqueCombination);
    }

    /**
     * A sighting of a stored beacon that is not skipped is checked with the sighting's signal
     * strength.
     */
    void onLeScanEvent(LeScanEvent event) {
        if (event.getBeacon() == null) {
            return;
        }
        String key = event.getBeacon().getUniqueCombination().toUpperCase();
        CBeacon existed = beacons.get(key);
        if (existed == null || skipped.contains(key)) {
            return;
        }
        existed.setRssi(event.getRssi());
        checkAndShowNotification(existed);
    }
}
