/*
 * Checks that the app's start already configured the maps SDK with the application id from its
 * string resources, and that an event sent through the SDK's tracker reaches the maps server with
 * an ApplicationId header. It also loads the campus and reads back the buildings, floors, labels
 * and beacons that loading stored in the database.
 */
package com.melvolor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.util.LongSparseArray;

import com.melvolor.sdk.models.CBuilding;
import com.melvolor.sdk.models.MelvolorDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mapsserver.MapsRequest;

/**
 * The app's start starts the maps SDK, which then reaches the maps server (the stand-in) and
 * keeps the campus it loads.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkStartTest {

    @Test
    public void theAppsStartStartsTheSdkUnderItsApplicationId() throws Exception {
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.melvolor_application_id),
                CApplication.config().getApplicationId());

        // sendEvent does not wait for the server, so the event is found by polling the server's
        // requests.
        CApplication.TRACKER.sendEvent("SDK", "SDK_STARTED", "test");

        MapsRequest event = MapsTestSupport.awaitRequest("POST", "/api/v1/users/events", "action", "SDK_STARTED");
        assertEquals("SDK", event.json().get("category").getAsString());
        assertNotNull(event.header("ApplicationId"));
    }

    @Test
    public void loadingTheCampusStoresItsBuildingsFloorsAndLabels() throws Exception {
        LongSparseArray<CBuilding> buildings = MapsTestSupport.loadCampus();

        // Within 0.01 of the campus point there are two buildings, and building 30221 carries its
        // two floors in the result.
        assertEquals(2, buildings.size());
        assertEquals("Jacobs Medical Center", buildings.get(30221).getName());
        assertEquals(2, buildings.get(30221).getFloors().size());
        MelvolorDatabase db = MelvolorDatabase.getDatabase(RuntimeEnvironment.getApplication());
        assertEquals("Moores Cancer Center", db.buildingsDao().get(30225).getName());
        assertEquals("Emergency Department", db.labelDao().getById(40101).getText());
        // Floor lookups take a floor id; 30221 here gives three labels.
        assertEquals(3, db.labelDao().getByFloor(30221).size());
        assertEquals(4, db.beaconsDao().getAll().size());
    }
}
