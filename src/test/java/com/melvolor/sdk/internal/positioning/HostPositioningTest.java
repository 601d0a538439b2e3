/*
 * Checks what the host app reads from positioning and sensors through CApplication's modules,
 * SensorsModule, PositioningModule and GoogleClientListener under Robolectric. The position test
 * enables only the GPS provider, delivers one fix and one heading through PlayServicesLocation,
 * and reads position, heading and status back. Two sensor tests start an EventsThread on
 * SensorsModule, queue readings on it, wait until a value moves, then close the thread before
 * checking it. The heading test puts the shared rotation back afterwards. The last test saves a
 * Play Services error dialog across an activity re-creation and connects once the dialog is
 * closed.
 */
package com.melvolor.sdk.internal.positioning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Sensor;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.IPositioningModule;
import com.melvolor.sdk.internal.utils.GoogleClientListener;
import com.melvolor.sdk.playservices.PlayServicesLocation;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

/** The host reads position, heading and status through CApplication's modules. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.melvolor.sdk.internal.utils")
public class HostPositioningTest {

    @Test
    public void hostReadsGpsFixHeadingAndDeviceStatus() throws Exception {
        MapsScenario.start();
        LocationManager locationManager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // GPS on with the network provider off gives a state with a GPS fix but location reported
        // as off.
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        IPositioningModule positioning = CApplication.positioningModule();
        // Before onStart and any fix there is no position at all.
        assertNull(positioning.getPosition());

        positioning.onStart();
        // One fix and one 135° heading are delivered; the main looper is idled next so posted
        // updates run.
        PlayServicesLocation.deliver(PlayServicesLocation.fix(32.8801, -117.2340, 1.2f));
        PlayServicesLocation.orient(135f);
        ShadowLooper.idleMainLooper();

        assertEquals(new LatLng(32.8801, -117.2340), positioning.getPosition());
        assertEquals(new LatLng(32.8801, -117.2340), positioning.getGpsCoordinates());
        // Only a GPS fix was delivered, so no Bluetooth coordinates are set.
        assertNull(positioning.getBluetoothCoordinates());
        // The heading may be applied off the main thread, so it is polled for up to two seconds.
        assertTrue(MapsScenario.await(() -> positioning.getRotation() == 135f, 2000));
        assertFalse(positioning.isFastMovement());
        assertTrue(positioning.isBLESupported(RuntimeEnvironment.getApplication()));
        assertTrue(positioning.isBluetoothEnabled(RuntimeEnvironment.getApplication()));
        // Location counts as enabled only with both the GPS and the network provider on.
        assertFalse(positioning.isLocationEnabled(RuntimeEnvironment.getApplication()));

        Bundle poi = new Bundle();
        // hasPoiEvent is true for a bundle holding this extra set to true and false for an empty
        // bundle.
        poi.putBoolean("com.melvolor.sdk.EXTRA_POI", true);
        assertTrue(CApplication.notificationModule().hasPoiEvent(poi));
        assertFalse(CApplication.notificationModule().hasPoiEvent(new Bundle()));
    }

    @Test
    public void aDeviceTiltedForwardReportsPitchAndNoRoll() throws Exception {
        // No caller queues readings on the events thread yet: this starts one as SensorsModule.onResume does and queues them.
        MapsScenario.start();
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        // The accelerometer and magnetometer take the first two sensor slots; every other sensor
        // slot is null.
        EventsThread events = new EventsThread(accelerometer, magnetometer, null, null, null, null, null, null, null, null, false,
                RuntimeEnvironment.getApplication().getSystemService(WindowManager.class), SensorsModule.get());
        events.startProcessor();
        events.addEvent(new EventsThread.CustomeEvent(magnetometer, new float[]{0f, 20f, -40f}));
        // atan2(4.9, 8.49) is about 30°, and the vector's length, √(24.01 + 72.08) ≈ 9.80, is
        // about g, so this reads as the phone at rest tilted forward.
        events.addEvent(new EventsThread.CustomeEvent(accelerometer, new float[]{0f, 4.9f, 8.49f})); // 30 degrees forward
        SensorsModule sensors = SensorsModule.get();
        // Waits until pitch or roll moves off zero, which shows the readings were processed.
        assertTrue(MapsScenario.await(() -> Math.abs(sensors.getPitch()) + Math.abs(sensors.getRoll()) > 0.1f, 2000));
        // The thread is closed before the values are checked, so no later reading changes them.
        events.closeProcessor();

        assertEquals(30, Math.abs(Math.toDegrees(sensors.getPitch())), 1);
        // The x component is 0, so there is no sideways tilt and roll stays at zero.
        assertEquals(0, sensors.getRoll(), 0.01);
    }

    @Test
    public void aHeadingTurningAcrossNorthMovesTheShortWay() throws Exception {
        // As above, the test queues rotation-vector readings on an events thread as onResume would start it.
        MapsScenario.start();
        Sensor rotationVector = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
        SensorsModule sensors = SensorsModule.get();
        // SensorsModule.get() returns one shared module, so the starting rotation is saved here
        // and put back after the reading.
        float before = sensors.getRotation();
        // The rotation vector goes in the tenth sensor slot, and the others are null.
        EventsThread events = new EventsThread(null, null, null, null, null, null, null, null, null, rotationVector, false,
                RuntimeEnvironment.getApplication().getSystemService(WindowManager.class), sensors);
        events.startProcessor();
        // A turn of t about the vertical axis is (0, 0, sin(t/2)) and reads as heading -t: 350 degrees, then 10.
        events.addEvent(new EventsThread.CustomeEvent(rotationVector, new float[]{0f, 0f, (float) Math.sin(Math.toRadians(5))}));
        events.addEvent(new EventsThread.CustomeEvent(rotationVector, new float[]{0f, 0f, (float) Math.sin(Math.toRadians(-5))}));
        // Waits until the rotation leaves its saved value, up to two seconds.
        boolean turned = MapsScenario.await(() -> sensors.getRotation() != before, 2000);
        events.closeProcessor();
        float heading = sensors.getRotation();
        sensors.changeRotation(before);

        assertTrue(turned);
        // A heading of about 6 lies on the short arc from 350 through north to 10, while the long
        // way round would pass 180.
        assertEquals(6, heading, 0.5);
    }

    @Test
    public void turningIndoorPositioningOffLeavesIndoorMode() throws Exception {
        // The map's Bluetooth toggle (IndoorLocationFragment, TourFragment) switches the mode this way.
        MapsScenario.start();
        PositioningModule.get().setMode(1);
        // Turning the mode on and then off has to leave it at 0.
        PositioningModule.get().setMode(0);

        assertEquals(0, PositioningModule.get().getMode());
    }

    @Test
    public void aPlayServicesErrorDialogKeptThroughRotationLetsTheClientConnectOnceClosed() throws Exception {
        // No screen of this build hosts a GoogleClientListener: the test's activity calls it as its host would.
        ActivityController<FragmentActivity> first = Robolectric.buildActivity(FragmentActivity.class).setup();
        // onConnected does nothing here, since the test checks only isConnected.
        GoogleClientListener before = new GoogleClientListener(first.get()) { @Override protected void onConnected() { } };
        before.onCreate(null);
        // A SERVICE_MISSING failure makes the listener show its error dialog, found later under
        // the "errordialog" tag.
        before.onConnectionFailed(new ConnectionResult(ConnectionResult.SERVICE_MISSING));
        ShadowLooper.idleMainLooper();

        Bundle state = new Bundle();
        first.saveInstanceState(state);
        // The listener writes its own state into the same bundle as the activity, so the
        // re-created listener can read it back.
        before.onSaveInstanceState(state);
        // Destroys the first activity, as a rotation would.
        first.pause().stop().destroy();
        // Setting up the second activity from the saved bundle lets its fragment manager restore
        // the error dialog.
        ActivityController<FragmentActivity> second = Robolectric.buildActivity(FragmentActivity.class).setup(state);
        GoogleClientListener after = new GoogleClientListener(second.get()) { @Override protected void onConnected() { } };
        // The new listener is created from the same bundle and picks up the state the old one
        // saved.
        after.onCreate(state);
        ShadowLooper.idleMainLooper();
        ((DialogFragment) second.get().getSupportFragmentManager().findFragmentByTag("errordialog")).dismiss();
        // Runs the dismissal before onStart, so the listener sees the dialog closed when it tries
        // to connect.
        ShadowLooper.idleMainLooper();
        after.onStart();

        // After the kept dialog is closed, the re-created listener connects on start.
        assertTrue(after.isConnected());
    }
}
