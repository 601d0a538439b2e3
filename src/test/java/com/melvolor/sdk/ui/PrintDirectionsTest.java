package com.melvolor.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melvolor.sdk.R;
import com.melvolor.sdk.internal.ui.fragments.GetDirectionsFragment;
import com.melvolor.sdk.playservices.PlayServicesLocation;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;

import mapsserver.MapsServer;

@RunWith(RobolectricTestRunner.class)
// A sandbox of its own (instrumentedPackages): the user's position it gives the SDK stays in the
// SDK's singletons, where the other map tests would find the user on the campus.
@Config(shadows = {PrintSpooler.class, PrintSpooler.Page.class}, instrumentedPackages = "com.melvolor.sdk.utils")
public class PrintDirectionsTest {

    @Rule
    public final MapScreen tab = new MapScreen();

    /**
     * On site, the turn-by-turn list of the way to a place prints. The way starts at the
     * user's own position, which has no id at the maps server, so the list prints as text (no map
     * image is asked for).
     */
    @Test
    public void theTurnByTurnListPrintsTheWayToAPlace() throws Exception {
        tab.open();
        tab.allowLocation();
        tab.tapBuilding(30225);
        PlayServicesLocation.deliver(PlayServicesLocation.fix(32.8768, -117.22605, 0f));
        GetDirectionsFragment directions = tab.directionsTo("Pharmacy");

        directions.getTurnByTurnTopMenu().findViewById(R.id.rlTopPoints).performClick();
        MapScreen.idle(300);
        android.widget.Button print = ((androidx.fragment.app.DialogFragment) directions.getChildFragmentManager()
                .findFragmentByTag("TurnByTurn")).getDialog().findViewById(R.id.btnPrint);
        assertEquals("Print", print.getText().toString());
        print.performClick();
        MapScreen.idle(300);

        assertEquals(Collections.singletonList("MyUCSDHealth Document"), PrintSpooler.JOBS);
        assertEquals(Collections.singletonList("<html><body><h1>Turn-by-turn Directions</h1><p>Turn right after 94 feet\n</p>"
                + "<p>Turn right after 5 feet\n</p><p>Finish in 5 feet\n</p>"), PrintSpooler.PAGES);
        assertTrue(MapsServer.shared().requests("GET", "/api/v1.1/print_map").isEmpty());
    }
}
