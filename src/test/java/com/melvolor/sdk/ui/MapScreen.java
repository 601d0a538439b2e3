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

    ActivityController<MainActivity> controller;
    MainActivity home;
    MelvolorFragment screen;
    PlayServicesMaps map;

    /** Starts the app, taps the home screen's map button and waits for the campus buildings. */
    MapScreen open() throws InterruptedException {
        return open(null);
    }

    /** Starts the app with this intent (the map button is tapped when there is none) and waits for the campus buildings. */
    MapScreen open(android.content.Intent start) throws InterruptedException {
        // The SDK's database outlives a test; each test starts from what the maps server holds.
        com.melvolor.sdk.models.MelvolorDatabase.getDatabase(org.robolectric.RuntimeEnvironment.getApplication()).clearAllTables();
        controller = Robolectric.buildActivity(MainActivity.class, start).setup();
        home = controller.get();
        shadowOf(home).getNextStartedActivity(); // the start-up splash
        if (start == null) {
            home.findViewById(R.id.map_button).performClick();
        }
        idle(500);
        Fragment tab = home.getSupportFragmentManager().findFragmentById(R.id.map_container);
        screen = (MelvolorFragment) tab.getChildFragmentManager().findFragmentById(R.id.melvolor_container);
        BuildingsFragment buildings = (BuildingsFragment) screen.getChildFragmentManager().findFragmentByTag("buildings");
        map = PlayServicesMaps.of(buildings.getGoogleMap());
        await(() -> CBuilding.load(30225) != null && map.markers().size() >= 2);
        return this;
    }

    /** The map asked for location and Bluetooth, which is switched on; the user allows them. */
    void allowLocation() {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(android.bluetooth.BluetoothManager.class).getAdapter()).setEnabled(true);
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
    }

    /** The activity the home screen started last, created and shown (and closed after the test). */
    <T extends android.app.Activity> T started(Class<T> type) {
        ActivityController<T> started = Robolectric.buildActivity(type, shadowOf(home).getNextStartedActivity()).setup();
        others.add(started);
        return started.get();
    }

    private final java.util.List<ActivityController<?>> others = new java.util.ArrayList<>();

    /** Turns the device: a screen opened by started() is made again from its saved state. */
    @SuppressWarnings("unchecked")
    <T extends android.app.Activity> T rotate(T screen) {
        for (ActivityController<?> other : others) {
            if (other.get() == screen) {
                return (T) other.recreate().get();
            }
        }
        throw new AssertionError(screen + " was not opened by started()");
    }

    @Override
    protected void after() {
        for (ActivityController<?> other : others) {
            other.pause().stop().destroy();
        }
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        mapsserver.MapsServer.shared().reset();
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
        settle();
    }

    /** Picks the floor of this name in the floor list and waits until it is on the map. */
    void pickFloor(String name) throws InterruptedException {
        android.widget.ListView floors = home.findViewById(com.melvolor.sdk.R.id.floor_list);
        for (int i = 0; i < floors.getCount(); i++) {
            android.view.View row = floors.getChildAt(i);
            if (((android.widget.TextView) row).getText().toString().equals(name)) {
                floors.performItemClick(row, i, i);
                await(() -> name.equals(CApplication.state().selectedFloor().getFloorStr()));
                settle();
                return;
            }
        }
        throw new AssertionError("no floor " + name);
    }

    /** Taps the marker of the label with this text. */
    void tapLabel(String text) throws InterruptedException {
        for (Marker marker : map.markers()) {
            com.melvolor.sdk.models.CMapItem item = com.melvolor.sdk.internal.utils.MainDeepZoomListener.get().getMapItem(marker);
            if (item instanceof com.melvolor.sdk.models.CLabel && text.equals(((com.melvolor.sdk.models.CLabel) item).getText())) {
                map.clickMarker(marker);
                idle(300);
                return;
            }
        }
        throw new AssertionError("no marker for " + text + " on the map: " + labelsOnMap());
    }

    /** Taps the place's marker and, in its popup, the directions from the user's position; waits for the way. */
    com.melvolor.sdk.internal.ui.fragments.GetDirectionsFragment directionsTo(String place) throws InterruptedException {
        tapLabel(place);
        dialog("Finish").getDialog().findViewById(com.melvolor.sdk.R.id.ll_create_new_direction).performClick();
        com.melvolor.sdk.internal.ui.fragments.GetDirectionsFragment directions =
                (com.melvolor.sdk.internal.ui.fragments.GetDirectionsFragment) screen.getChildFragmentManager().findFragmentByTag("direction");
        await(() -> directions.getRoute() != null && !directions.getRoute().getRoute().isEmpty());
        return directions;
    }

    /** The dialog fragment shown under this tag by the screen or by the home screen, once it is there. */
    @SuppressWarnings("unchecked")
    <T extends androidx.fragment.app.DialogFragment> T dialog(String tag) throws InterruptedException {
        java.util.concurrent.atomic.AtomicReference<Fragment> found = new java.util.concurrent.atomic.AtomicReference<>();
        await(() -> {
            Fragment f = home.getSupportFragmentManager().findFragmentByTag(tag);
            found.set(f != null ? f : screen.getChildFragmentManager().findFragmentByTag(tag));
            return found.get() != null && ((androidx.fragment.app.DialogFragment) found.get()).getDialog() != null;
        });
        idle(200);
        return (T) found.get();
    }

    /** The title of the open place popup. */
    CharSequence popupTitle() throws InterruptedException {
        return ((androidx.appcompat.widget.Toolbar) dialog("Finish").getDialog().findViewById(R.id.toolbar)).getTitle();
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

    /** Waits until the map's markers and the maps server's requests have stayed the same for a second. */
    void settle() throws InterruptedException {
        String last = "";
        long since = System.currentTimeMillis(), end = since + 15000;
        while (System.currentTimeMillis() - since < 1000 && System.currentTimeMillis() < end) {
            idle(100);
            String now = map.markers().size() + "/" + mapsserver.MapsServer.shared().requests().size();
            if (!now.equals(last)) {
                last = now;
                since = System.currentTimeMillis();
            }
        }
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
