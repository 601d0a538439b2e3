/*
 * Drives one Wi-Fi fingerprint upload from start to finish under Robolectric. It turns Wi-Fi on
 * with two scan results and finds the WifiUpdateService start that the app queued. It runs that
 * service by hand, then starts positioning and delivers a location fix and a heading. The test
 * then polls the maps server until a POST reaches the fingerprints endpoint. It checks that the
 * first params entry lists the scan as comma-joined "bssid=rssi" pairs in scan order, along with
 * the fix's latitude.
 */
package com.melvolor.sdk.internal.positioning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.internal.services.WifiUpdateService;
import com.melvolor.sdk.playservices.PlayServicesLocation;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

import mapsserver.MapsRequest;
import mapsserver.MapsServer;

/** The Wi-Fi networks heard at the user's position go up to the maps server as a fingerprint. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.melvolor.sdk.adapters")
public class WifiFingerprintTest {

    @Test
    public void wifiHeardAtTheUsersPositionIsUploadedAsAFingerprint() throws Exception {
        Application app = MapsScenario.start();
        WifiManager wifi = app.getSystemService(WifiManager.class);
        wifi.setWifiEnabled(true);
        // The levels -48 and -71 come back word for word in the expected "wifi_address_with_rssi"
        // string, in the order given here.
        shadowOf(wifi).setScanResults(Arrays.asList(network("c4:7c:8d:10:00:01", -48), network("c4:7c:8d:10:00:02", -71)));
        Intent started = null;
        // Drains the whole queue of started services and keeps the last intent that names
        // WifiUpdateService. If the app never started it, started stays null.
        for (Intent intent = shadowOf(app).getNextStartedService(); intent != null; intent = shadowOf(app).getNextStartedService()) {
            if (WifiUpdateService.class.getName().equals(intent.getComponent().getClassName())) started = intent;
        }
        // Robolectric does not run started services on its own, so the service is built from the
        // app's own intent and given one start command with flags 0 and start id 1.
        Robolectric.buildService(WifiUpdateService.class, started).create().startCommand(0, 1);

        CApplication.positioningModule().onStart();
        PlayServicesLocation.deliver(PlayServicesLocation.fix(32.8791, -117.2247, 0.5f));
        PlayServicesLocation.orient(20f);

        // Polls for up to 5000 ms. The assertion fails if no POST to the fingerprints path was
        // recorded in that time.
        assertTrue(MapsScenario.await(() -> !MapsServer.shared().requests("POST", "/api/v1/locations/fingerprints").isEmpty(), 5000));
        MapsRequest upload = MapsServer.shared().requests("POST", "/api/v1/locations/fingerprints").get(0);
        // The body carries a "params" array, and only its first element is checked as the
        // fingerprint.
        JsonObject fingerprint = upload.json().getAsJsonArray("params").get(0).getAsJsonObject();
        assertEquals("c4:7c:8d:10:00:01=-48,c4:7c:8d:10:00:02=-71", fingerprint.get("wifi_address_with_rssi").getAsString());
        assertEquals(32.8791, fingerprint.get("lat").getAsDouble(), 1e-6);
    }

    /**
     * Only BSSID and level vary between networks; every result gets the same SSID.
     */
    private static ScanResult network(String bssid, int level) {
        ScanResult result = new ScanResult();
        result.BSSID = bssid;
        result.SSID = "UCSD-GUEST";
        result.level = level;
        return result;
    }
}
