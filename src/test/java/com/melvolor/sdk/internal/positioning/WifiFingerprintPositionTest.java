/*
 * Places the user from stored Wi-Fi fingerprints. Two CBuildingFingerprint rows for JACOBS, with
 * readings per BSSID, go into the database, and the JACOBS building is selected.
 * FingerprintingSimpleAlgorithm.getPosition is then read under two sets of shadow scan results.
 * The first scan is closest to fingerprint 2 and returns its spot exactly; a scan that shares no
 * BSSID with either fingerprint returns null.
 */
package com.melvolor.sdk.internal.positioning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.models.CBuildingFingerprint;
import com.melvolor.sdk.models.MelvolorDatabase;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/**
 * Wi-Fi fingerprints: the Wi-Fi readings collected at known spots of a building place the user at
 * the spot whose readings differ least from the networks heard now.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.melvolor.sdk.receivers")
public class WifiFingerprintPositionTest {

    @Test
    public void theUserIsPlacedAtTheFingerprintClosestToTheScan() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MelvolorDatabase db = MelvolorDatabase.getDatabase(app);
        // Readings are comma-separated bssid=rssi pairs; fingerprint 1 hears the first network
        // strongly and fingerprint 2 hears the second.
        db.buildingFingerprintDao().add(fingerprint(1, new LatLng(32.87895, -117.2249), "c4:7c:8d:10:00:01=-45,c4:7c:8d:10:00:02=-80"));
        db.buildingFingerprintDao().add(fingerprint(2, new LatLng(32.87905, -117.2245), "c4:7c:8d:10:00:01=-78,c4:7c:8d:10:00:02=-50"));
        CApplication.state().setSelectedBuilding(MapsScenario.loadCampus().get(MapsScenario.JACOBS));
        FingerprintingSimpleAlgorithm algorithm = new FingerprintingSimpleAlgorithm();
        WifiManager wifi = app.getSystemService(WifiManager.class);
        wifi.setWifiEnabled(true);

        // The differences per network are 30 and 28 against fingerprint 1 (-45 and -80), but only
        // 3 and 2 against fingerprint 2 (-78 and -50). So fingerprint 2 differs least.
        shadowOf(wifi).setScanResults(Arrays.asList(network("c4:7c:8d:10:00:01", -75), network("c4:7c:8d:10:00:02", -52)));
        // Exact equality shows that the stored spot comes back as is, not blended with the other
        // fingerprint.
        assertEquals(new LatLng(32.87905, -117.2245), algorithm.getPosition());

        shadowOf(wifi).setScanResults(Arrays.asList(network("c4:7c:8d:10:00:09", -40)));
        // The only network heard appears in neither fingerprint, so no position results.
        assertNull(algorithm.getPosition());
    }

    /**
     * Each fingerprint is tied to the JACOBS image and marked as Wi-Fi, with its spot and its
     * readings string.
     */
    private static CBuildingFingerprint fingerprint(long id, LatLng spot, String readings) {
        CBuildingFingerprint fingerprint = new CBuildingFingerprint();
        fingerprint.setServerId(id);
        fingerprint.setImageId(MapsScenario.JACOBS);
        fingerprint.setSelectedLat(spot.latitude);
        fingerprint.setSelectedLng(spot.longitude);
        fingerprint.setIsWifi(true);
        fingerprint.setWifiAddressWithRss(readings);
        return fingerprint;
    }

    private static ScanResult network(String bssid, int level) {
        ScanResult result = new ScanResult();
        result.BSSID = bssid;
        // The readings key on BSSID, so every network shares one SSID and differs only in BSSID
        // and level.
        result.SSID = "UCSD-GUEST";
        result.level = level;
        return result;
    }
}
