package com.melvolor.sdk.internal.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.Marker;
import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.R;
import com.melvolor.sdk.api.NetworkModule;
import com.melvolor.sdk.internal.ui.fragments.BuildingsFragment;
import com.melvolor.sdk.internal.ui.widgets.BuildingFlowerMenu;
import com.melvolor.sdk.models.CBuilding;
import com.melvolor.sdk.models.CUser;
import com.melvolor.sdk.models.MelvolorDatabase;
import com.melvolor.sdk.playservices.PlayServicesMaps;
import com.melvolor.sdk.ui.fragments.MelvolorFragment;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import edu.ucsd.myucsdhealth.MainActivity;
import mapsserver.MapsRequest;
import mapsserver.MapsServer;

/**
 * The map tab as an editor reaches it (a rule: the home screen is closed after the test): the
 * user signs in to the maps service, opens the map tab and taps a building; the building flower
 * menu of the overlay then leads to the editor screens.
 */
final class EditorScreen extends ExternalResource {
    /** Jacobs Medical Center, on which the stand-in's editor account is the owner. */
    static final long JACOBS = 30221;
    static final long JACOBS_FLOOR_2 = 30222;

    private ActivityController<MainActivity> controller;
    private final List<ActivityController<?>> screens = new ArrayList<>();
    MainActivity home;
    MelvolorFragment screen;
    PlayServicesMaps map;

    @Override
    protected void before() {
        MapsServer.shared().reset();
        // The SDK's database outlives a test; each test starts from what the maps server holds.
        MelvolorDatabase.getDatabase(RuntimeEnvironment.getApplication()).clearAllTables();
        CUser.setCurrent(CUser.GUEST);
    }

    @Override
    protected void after() {
        for (ActivityController<?> opened : screens) {
            opened.pause().stop().destroy();
        }
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        CUser.setCurrent(CUser.GUEST);
    }

    /** Signs in to the maps service as one of the stand-in's accounts. */
    EditorScreen signIn(String email, String password) {
        if (NetworkModule.v1().users().login(email, password, "device-1") == null) {
            throw new AssertionError("sign-in refused for " + email);
        }
        return this;
    }

    EditorScreen signInAsEditor() {
        return signIn("editor@example.org", "campus-editor");
    }

    /** Starts the app, taps the home screen's map button and waits for the campus buildings. */
    EditorScreen open() throws InterruptedException {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        home = controller.get();
        shadowOf(home).getNextStartedActivity(); // the start-up splash
        home.findViewById(edu.ucsd.myucsdhealth.R.id.map_button).performClick();
        idle(500);
        Fragment tab = home.getSupportFragmentManager().findFragmentById(edu.ucsd.myucsdhealth.R.id.map_container);
        screen = (MelvolorFragment) tab.getChildFragmentManager().findFragmentById(edu.ucsd.myucsdhealth.R.id.melvolor_container);
        BuildingsFragment buildings = (BuildingsFragment) screen.getChildFragmentManager().findFragmentByTag("buildings");
        map = PlayServicesMaps.of(buildings.getGoogleMap());
        await(() -> CBuilding.load(30225) != null && map.markers().size() >= 2);
        return this;
    }

    /** Taps the building's marker and waits until one of its floors is shown. */
    EditorScreen tapBuilding(long id) throws InterruptedException {
        for (Marker marker : map.markers()) {
            if (Long.valueOf(id).equals(marker.getTag())) {
                map.clickMarker(marker);
            }
        }
        await(() -> CApplication.state().selectedFloor() != null && CApplication.state().selectedFloor().getBuildingId() == id);
        idle(500);
        return this;
    }

    BuildingFlowerMenu buildingMenu() {
        return screen.getView().findViewById(R.id.building_flower_menu);
    }

    /** Taps a leaf of the building flower menu (0 add an element, 1 the floor options). */
    void tapBuildingLeaf(int leaf) throws InterruptedException {
        View menu = buildingMenu();
        if (menu.getVisibility() != View.VISIBLE) {
            throw new AssertionError("the building flower menu is not shown");
        }
        buildingMenu().getChildAt(leaf).performClick();
        idle(200);
    }

    /** Opens the screen that the activity started last, which must be of the given class. */
    <T extends Activity> T follow(Activity from, Class<T> type) throws InterruptedException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + intent);
        }
        ActivityController<T> opened = Robolectric.buildActivity(type, intent).setup();
        screens.add(opened);
        idle(300);
        return opened.get();
    }

    /** Turns the device: a screen opened by follow() is made again from its saved state. */
    @SuppressWarnings("unchecked")
    <T extends Activity> T rotate(T opened) throws InterruptedException {
        for (ActivityController<?> screen : screens) {
            if (screen.get() == opened) {
                T made = (T) screen.recreate().get();
                idle(300);
                return made;
            }
        }
        throw new AssertionError(opened + " was not opened by follow()");
    }

    /**
     * Finishes an editor screen started for a result and hands its result to the map tab, as
     * Android does on the way back.
     */
    void returnFrom(Activity screen, int requestCode) throws InterruptedException {
        if (!screen.isFinishing()) {
            throw new AssertionError(screen.getClass().getSimpleName() + " did not finish");
        }
        answer(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** Hands a result to the home screen for the request it started, pausing it meanwhile. */
    void answer(Intent request, int resultCode, Intent result) throws InterruptedException {
        controller.pause();
        shadowOf(home).receiveResult(request, resultCode, result);
        controller.resume();
        idle(300);
    }

    /** Picks an entry of the list dialog shown last. */
    static void pick(int item) throws InterruptedException {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(item);
        idle(300);
    }

    /** The last request to the path, waiting up to twenty seconds for one. */
    static MapsRequest awaitRequest(String method, String path) throws InterruptedException {
        await(() -> !MapsServer.shared().requests(method, path).isEmpty());
        List<MapsRequest> requests = MapsServer.shared().requests(method, path);
        return requests.get(requests.size() - 1);
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                List<MapsRequest> requests = MapsServer.shared().requests();
                throw new AssertionError("the editor did not get there; the maps server's last requests: "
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
