package com.melvolor.sdk.ui;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.TextView;

import com.melvolor.sdk.R;
import com.melvolor.sdk.playservices.PlayServicesLocation;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
// A sandbox of its own: the user's position stays in the SDK's singletons (see PrintDirectionsTest).
@Config(instrumentedPackages = "com.melvolor.sdk.utils")
public class WalkRouteTest {

    @Rule
    public final MapScreen tab = new MapScreen();

    /** M11: on site, the user walks the way to a place by GPS fixes and arrives: the arrival popup names it. */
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
}
