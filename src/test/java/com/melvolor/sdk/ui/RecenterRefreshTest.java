package com.melvolor.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.R;
import com.melvolor.sdk.models.CBuilding;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import mapsserver.MapsServer;

@RunWith(RobolectricTestRunner.class)
public class RecenterRefreshTest {

    @Rule
    public final MapScreen tab = new MapScreen();

    /** The bottom bar's home button brings the map back to the open floor; refresh reloads the campus. */
    @Test
    public void homeRecentersAndRefreshReloads() throws Exception {
        tab.open();
        tab.tapBuilding(30221);
        tab.map.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(32.85, -117.20), 15));
        MapScreen.idle(300);

        tab.home.findViewById(R.id.rl_home).performClick();
        tab.await(() -> Math.abs(tab.map.camera().target.latitude - 32.879) < 0.0005);
        assertEquals(-117.22468, tab.map.camera().target.longitude, 0.0005);
        assertEquals(19, tab.map.camera().zoom, 0.5);
        tab.settle();

        // Refresh closes the building, drops the cached campus and fetches it from the server again.
        int loads = MapsServer.shared().requests("GET", "/api/v1/buildings/location").size();
        tab.home.findViewById(R.id.rlRefresh).performClick();
        tab.await(() -> MapsServer.shared().requests("GET", "/api/v1/buildings/location").size() > loads);
        tab.await(() -> CApplication.state().selectedBuilding() == null && tab.map.markers().size() == 2);
        // The reload stamps the campus as cached before it stores the buildings again; the test ends
        // only once they are stored, so no later test reads the campus half reloaded.
        tab.await(() -> CBuilding.load(30221) != null && CBuilding.load(30225) != null);
        assertNull(tab.screen.getToolbar().getTitle());
    }
}
