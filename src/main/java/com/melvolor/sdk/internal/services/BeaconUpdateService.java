/*
 * Refreshes beacon data for each building stored in the local database on the IntentService worker
 * thread, then announces each building on the application bus by its server id.
 */
package com.melvolor.sdk.internal.services;

import android.app.IntentService;
import android.content.Intent;

import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.api.CacheModule;
import com.melvolor.sdk.internal.events.BeaconsLoadedEvent;
import com.melvolor.sdk.internal.utils.Log;
import com.melvolor.sdk.models.CBuilding;
import com.melvolor.sdk.models.MelvolorDatabase;

import java.util.List;

public class BeaconUpdateService extends IntentService {

    public BeaconUpdateService() {
        super("BeaconUpdateService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d("BEACON_UPDATE", "onHandleIntent");
        MelvolorDatabase database = MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext());
        List<CBuilding> buildings = database.buildingsDao().getAll();
        Log.d("BEACON_UPDATE", "buildings: " + buildings.size());
        // Each building is loaded, its beacons are checked, and then its event is posted, so the
        // event always follows that building's check call. An empty table posts nothing.
        for (CBuilding building : buildings) {
            building.loadBuilding();
            CacheModule.checkAndLoadBeacons(building);

            CApplication.BUS.post(new BeaconsLoadedEvent(building.getServerId()));
            Log.d("BEACON_UPDATE", "beacons updated for: " + building.getName());
        }
    }

}
