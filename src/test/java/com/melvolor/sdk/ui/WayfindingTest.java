package com.melvolor.sdk.ui;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.R;
import com.melvolor.sdk.api.CacheModule;
import com.melvolor.sdk.internal.positioning.PathFrame;
import com.melvolor.sdk.internal.ui.fragments.GetDirectionsFragment;
import com.melvolor.sdk.internal.ui.widgets.DirectionFlowerMenu;
import com.melvolor.sdk.internal.ui.widgets.GetDirectionTopMenu;
import com.melvolor.sdk.models.CLabel;
import com.melvolor.sdk.models.CTransit;
import com.melvolor.sdk.models.CWaypointsHolder;
import com.melvolor.sdk.playservices.PlayServicesLocation;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import mapsserver.MapsServer;

@RunWith(RobolectricTestRunner.class)
// A sandbox of its own: the user's position stays in the SDK's singletons (see PrintDirectionsTest).
@Config(instrumentedPackages = "com.melvolor.sdk.utils")
public class WayfindingTest {

    @Rule
    public final MapScreen tab = new MapScreen();

    /** On site, the user walks the way to a place by GPS fixes and arrives: the arrival popup names it. */
    @Test
    public void walkingTheWayByGpsEndsInTheArrivalPopup() throws Exception {
        tab.open();
        tab.allowLocation();
        tab.tapBuilding(30225);
        PlayServicesLocation.deliver(PlayServicesLocation.fix(32.8768, -117.22605, 1f));
        tab.directionsTo("Pharmacy");

        // West along the corridor, north, then east to the door (stubs/mapsserver: Moores' waypoints).
        double[][] way = {{32.87679, -117.2263}, {32.87681, -117.22635}, {32.87682, -117.22633}, {32.87682, -117.22632}};
        for (double[] fix : way) {
            PlayServicesLocation.deliver(PlayServicesLocation.fix(fix[0], fix[1], 1f));
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS); // the user's marker moves there
        }
        Dialog arrived = ShadowDialog.getLatestDialog();
        assertEquals("Pharmacy", ((TextView) arrived.findViewById(R.id.tv_place)).getText().toString());
    }

    /**
     * The accessible option: with the wheelchair leaf on, the way to the Cafeteria upstairs
     * takes the lift in the middle of Jacobs, though stairs stand beside the user.
     */
    @Test
    public void theWheelchairLeafTakesTheLiftPastNearerStairs() throws Exception {
        // Stairs beside the user, a copy of the lift in the middle with another type and place.
        JsonObject stairs = MapsServer.shared().data().find("transits", "id", 61001).deepCopy();
        stairs.addProperty("from_waypoint_column", 5);
        stairs.addProperty("to_waypoint_column", 5);
        stairs.addProperty("type", CTransit.TYPE_STAIRS);
        MapsServer.shared().data().add("transits", stairs, "id");
        tab.open();
        tab.allowLocation();
        tab.tapBuilding(30221);
        PlayServicesLocation.deliver(PlayServicesLocation.fix(32.879, -117.2248324, 0f));
        // No screen of this build opens the direction menu with its leaves; the map's host does.
        tab.screen.showDirectionMenu(GetDirectionTopMenu.DirectionMode.INDOOR, CLabel.load(40201));
        GetDirectionsFragment directions = (GetDirectionsFragment) tab.screen.getChildFragmentManager().findFragmentByTag("direction");
        MapScreen.idle(300);
        ((DirectionFlowerMenu) directions.getView().findViewById(R.id.wfmDirectionMenu)).getLeaf(3).performClick();
        directions.getView().findViewById(R.id.btn_go).performClick();

        tab.await(() -> !directions.getRoute().getRoute().isEmpty());
        List<Integer> transits = new ArrayList<>();
        for (PathFrame frame : directions.getRoute().getRoute()) {
            if (frame.getToTransit() != null) transits.add(frame.getToTransit().getType());
        }
        assertEquals(Collections.singletonList(CTransit.TYPE_LIFT), transits);
    }

    /** On the way to a place, the turn-by-turn panel offers the arrow to the next step. */
    @Test
    public void theTurnByTurnPanelOffersTheNextStep() throws Exception {
        tab.open();
        tab.allowLocation();
        tab.tapBuilding(30225);
        PlayServicesLocation.deliver(PlayServicesLocation.fix(32.8768, -117.22605, 0f));
        GetDirectionsFragment directions = tab.directionsTo("Pharmacy");
        MapScreen.idle(300);

        assertEquals(View.VISIBLE, directions.getTurnByTurnTopMenu().findViewById(R.id.btn_right).getVisibility());
    }

    /** A route picked in the directions' route list lays its waypoints on the building's floor. */
    @Test
    @SuppressWarnings("unchecked")
    public void aRoutePickedForTheDirectionsLaysItsWaypointsOnTheFloor() throws Exception {
        JsonObject quiet = MapsServer.shared().data().find("routes", "id", 60002).deepCopy();
        quiet.addProperty("route_name", "Quiet way");
        quiet.addProperty("route", "0" + quiet.get("route").getAsString().substring(1)); // the corner cell open
        MapsServer.shared().data().add("routes", quiet, "id");
        tab.open();
        tab.allowLocation();
        tab.tapBuilding(30225);
        // Nothing in this build loads a building's routes from the maps server: the test does as CacheModule's caller would.
        CacheModule.checkAndLoadRoutes(CApplication.state().selectedBuilding());
        PlayServicesLocation.deliver(PlayServicesLocation.fix(32.8768, -117.22605, 0f));
        Spinner routes = tab.directionsTo("Pharmacy").getDirectionTopMenu().findViewById(R.id.spRoutes);
        routes.setSelection(((ArrayAdapter<String>) routes.getAdapter()).getPosition("Quiet way"));
        MapScreen.idle(300);

        byte[][] grid = CApplication.state().selectedBuilding().getFloor(30225).getWaypoints().getWaypoints();
        assertEquals(CWaypointsHolder.TYPE_DOT_GREEN, grid[0][0]);
    }
}
