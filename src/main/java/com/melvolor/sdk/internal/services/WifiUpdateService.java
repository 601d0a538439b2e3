package com.melvolor.sdk.internal.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.melvolor.sdk.internal.models.CFingerprint;
import com.melvolor.sdk.internal.positioning.PositioningModule;
import com.melvolor.sdk.internal.utils.Utils;
import com.melvolor.sdk.models.CUser;
import com.google.android.gms.maps.model.LatLng;

import java.util.Observable;
import java.util.Observer;

/**
 * <i>This service is internal to the Melvolor SDK and should not be used by
 * third-party developers.</i>
 *
 * An {@link Observer} {@link Service} that reads the WiFi's MACs and RSSIs and
 * uploads them to the user's account.
 */
public class WifiUpdateService extends Service implements Observer {
    private long lastUpdated;
    /**
     * 1000 * 60 * 15 = 900,000 ms, so there is at most one upload per 15 minutes.
     */
    private static final long UPDATE_INTERVAL = 1000 * 60 * 15;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // After the system kills the service it recreates it, and onCreate registers the observer
        // again.
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        // Register for coordinates updates
        super.onCreate();
        // This must stay paired with deleteObserver in onDestroy, or the module keeps a reference
        // to a destroyed service.
        PositioningModule.get().addObserver(this);
    }

    @Override
    public void onDestroy() {
        // Un-register for coordinates updates
        PositioningModule.get().deleteObserver(this);
        super.onDestroy();
    }

    /**
     * Every notification of the positioning module (position or heading) may upload the Wi-Fi
     * readings at the user's current position.
     */
    @Override
    public void update(Observable observable, Object data) {
        if (observable instanceof PositioningModule) {
            updateWifiAddresses(((PositioningModule) observable).getPosition());
        }
    }

    /**
     * Updates the user's account with the provided coordinates and the WiFi's
     * active MACs and RSSIs.
     * @param coordinates the user's coordinates
     */
    private void updateWifiAddresses(LatLng coordinates) {
        if (coordinates == null) {
            return;
        }

        long currentTime = System.currentTimeMillis();
        // lastUpdated starts at 0, so the first call always passes.
        if (currentTime - lastUpdated < UPDATE_INTERVAL) {
            return;
        }
        // Stamped before the user check, so a call made with no current user still uses up the
        // 15-minute window.
        lastUpdated = currentTime;

        CUser user = CUser.current();
        if (user == null) {
            return;
        }

        String info = Utils.getWifiAddresses(true, false);
        CFingerprint fingerprint = new CFingerprint();
        fingerprint.setUserId(user.getServerId());
        fingerprint.setLatitude(coordinates.latitude);
        fingerprint.setLongitude(coordinates.longitude);
        fingerprint.setMacRssi(info);

        FingerprintPusher.start(fingerprint);
        FingerprintPusher.startForUpload();
    }
}
