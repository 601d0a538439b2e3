/*
 * Sends system broadcasts to the application and checks how the SDK reacts. A Bluetooth
 * STATE_TURNING_ON starts no service, while STATE_OFF starts BeaconsService. Once
 * AppFocusUtils.onStart marks the app as foreground, screen-off clears AppFocusService's
 * foreground flag and screen-on sets it again.
 */
package com.melvolor.sdk.internal.positioning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import com.melvolor.sdk.internal.misc.AppFocusUtils;
import com.melvolor.sdk.internal.services.AppFocusService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** Bluetooth and screen changes reach the SDK through its receivers. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.melvolor.sdk.internal.events")
public class SystemBroadcastsTest {

    @Test
    public void bluetoothSwitchingRefreshesBeaconsAndTheScreenDecidesTheForeground() {
        Application app = RuntimeEnvironment.getApplication();
        // Drains the service starts queued by the SDK's start, so the checks below see only starts
        // caused by these broadcasts.
        while (shadowOf(app).getNextStartedService() != null) {
            // services the SDK's start asked for
        }
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_TURNING_ON));
        // Idling the main looper delivers the broadcast to the receivers before the queue is
        // checked.
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(app).getNextStartedService());
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        ShadowLooper.idleMainLooper();
        // Only the switch to STATE_OFF, not the earlier turning-on state, leads to a
        // BeaconsService start.
        assertEquals(BeaconsService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // The activity is built but not driven through its lifecycle; AppFocusUtils.onStart gets
        // it directly, which sets the foreground flag.
        new AppFocusUtils().onStart(Robolectric.buildActivity(Activity.class).get());
        assertTrue(AppFocusService.isForeground());
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        assertFalse(AppFocusService.isForeground());
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        ShadowLooper.idleMainLooper();
        assertTrue(AppFocusService.isForeground());
    }
}
