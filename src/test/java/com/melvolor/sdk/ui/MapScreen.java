package com.melvolor.sdk.ui;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.Marker;
import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.internal.ui.fragments.BuildingsFragment;
import com.melvolor.sdk.models.CBuilding;
import com.melvolor.sdk.playservices.PlayServicesMaps;
import com.melvolor.sdk.ui.fragments.MelvolorFragment;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import edu.ucsd.myucsdhealth.MainActivity;
import edu.ucsd.myucsdhealth.R;

/**
 * The map tab as a user reaches it, shared by the map screen's tests (a rule: the home screen it
 * opened is closed after the test, so its screens leave the SDK's event bus).
 */
final class MapScreen extends ExternalResource {

    private ActivityController<MainActivity> controller;
    MainActivity home;
    MelvolorFragment screen;
    PlayServicesMaps map;

    /** Starts the app, taps the home screen's map button and waits for the campus buildings. */
    MapScreen open() throws InterruptedException {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        home = controller.get();
        home.findViewById(R.id.map_button).performClick();
        idle(500);
        Fragment tab = home.getSupportFragmentManager().findFragmentById(R.id.map_container);
        screen = (MelvolorFragment) tab.getChildFragmentManager().findFragmentById(R.id.melvolor_container);
        BuildingsFragment buildings = (BuildingsFragment) screen.getChildFragmentManager().findFragmentByTag("buildings");
        map = PlayServicesMaps.of(buildings.getGoogleMap());
        await(() -> CBuilding.load(30225) != null && map.markers().size() >= 2);
        return this;
    }

    @Override
    protected void after() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /** Taps the building's marker on the map and waits until its floor plan is on the map. */
    void tapBuilding(long id) throws InterruptedException {
        for (Marker marker : map.markers()) {
            if (Long.valueOf(id).equals(marker.getTag())) {
                map.clickMarker(marker);
            }
        }
        await(() -> CApplication.state().selectedFloor() != null && CApplication.state().selectedFloor().getBuildingId() == id);
        await(() -> !labelsOnMap().isEmpty());
        idle(1000);
    }

    /** The texts of the labels whose markers are on the map. */
    java.util.Set<String> labelsOnMap() {
        java.util.Set<String> texts = new java.util.TreeSet<>();
        for (Marker marker : map.markers()) {
            com.melvolor.sdk.models.CMapItem item = com.melvolor.sdk.internal.utils.MainDeepZoomListener.get().getMapItem(marker);
            if (item instanceof com.melvolor.sdk.models.CLabel) {
                texts.add(((com.melvolor.sdk.models.CLabel) item).getText());
            }
        }
        return texts;
    }

    void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                java.util.List<?> requests = mapsserver.MapsServer.shared().requests();
                throw new AssertionError("the map screen did not get there; the maps server's last requests: "
                        + requests.subList(Math.max(0, requests.size() - 8), requests.size()));
            }
            idle(50);
        }
    }

    static void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }
}
