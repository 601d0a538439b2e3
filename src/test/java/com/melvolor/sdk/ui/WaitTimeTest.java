/*
 * Both tests start the wait-time activity for the selected building and wait until its zone list
 * adapter has rows. The server's request log counts location fetches. The second test rotates
 * first, then checks that the refresh menu item causes another fetch and the list refills.
 */
package com.melvolor.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.R;
import com.melvolor.sdk.internal.ui.activities.WaitTimeActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import mapsserver.MapsServer;

@RunWith(RobolectricTestRunner.class)
public class WaitTimeTest {

    @Rule
    public final MapScreen tab = new MapScreen();

    /** The wait times of the open building list its waiting zones, counted from the venue's devices. */
    @Test
    public void waitTimesListTheBuildingsZones() throws Exception {
        tab.open();
        tab.tapBuilding(30221);
        WaitTimeActivity.start(tab.home, null, CApplication.state().selectedBuilding());
        WaitTimeActivity waits = tab.started(WaitTimeActivity.class);

        ListView zones = waits.findViewById(R.id.lvWaitTimeCategories);
        // The adapter is null until loading sets it, so it is null-checked before getCount.
        tab.await(() -> zones.getAdapter() != null && zones.getAdapter().getCount() > 0);
        TextView zone = zones.getAdapter().getView(0, null, zones).findViewById(R.id.txtZoneName);
        assertEquals("ed-waiting", zone.getText().toString());
        // Exactly one location fetch filled the list.
        assertEquals(1, MapsServer.shared().requests("GET", "/ruckus/venues/jacobs/locations/last_known.json").size());
    }

    /** After the device is turned, refresh reloads the wait times that are shown. */
    @Test
    public void afterTurningTheDeviceRefreshReloadsTheShownZones() throws Exception {
        tab.open();
        tab.tapBuilding(30221);
        WaitTimeActivity.start(tab.home, null, CApplication.state().selectedBuilding());
        // Views are read from the activity that rotate returns, the instance showing after the
        // turn.
        WaitTimeActivity waits = tab.rotate(tab.started(WaitTimeActivity.class));
        ListView zones = waits.findViewById(R.id.lvWaitTimeCategories);
        tab.await(() -> zones.getAdapter() != null && zones.getAdapter().getCount() > 0);

        // Rotation may already have fetched again, so the wait below compares against this count
        // rather than a fixed total.
        int loads = MapsServer.shared().requests("GET", "/ruckus/venues/jacobs/locations/last_known.json").size();
        shadowOf(waits).clickMenuItem(R.id.action_refresh);
        tab.await(() -> MapsServer.shared().requests("GET", "/ruckus/venues/jacobs/locations/last_known.json").size() > loads);
        // The refreshed load has to refill the list, not just send the request.
        tab.await(() -> zones.getAdapter().getCount() > 0);
    }
}
