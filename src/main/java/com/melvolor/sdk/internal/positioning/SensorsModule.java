/*
 * Runs as a process-wide singleton that registers device sensors and republishes their readings as
 * Observable notifications. Each notification's argument is one of the TYPE_ constants.
 * Accelerometer and magnetometer events feed a smoothed compass heading computed here, and a
 * significant-motion trigger posts TYPE_MOVEMENT. The EventsThread started in onResume reports
 * through the EventHandler change methods, which store a value and notify observers on the UI
 * thread. onResume and onPause register and release the listeners, and isEnabled makes repeated
 * calls do nothing.
 */
package com.melvolor.sdk.internal.positioning;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.TriggerEvent;
import android.hardware.TriggerEventListener;
import android.view.Surface;
import android.view.WindowManager;

import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.internal.utils.Log;
import com.melvolor.sdk.internal.utils.ThreadUtils;

import java.util.Observable;
import java.util.Timer;
import java.util.TimerTask;

public class SensorsModule extends Observable implements SensorEventListener, EventsThread.EventHandler {

    /**
     * Built when the class loads, so CApplication.instance() must already return a usable context
     * by then.
     */
    private static final SensorsModule INSTANCE = new SensorsModule();
    /**
     * Passed to notifyObservers so an observer can tell which reading changed and read it back
     * through the matching getter.
     */
    public static final int TYPE_ROTATION = 1;
    public static final int TYPE_MOVEMENT = 2;
    public static final int TYPE_ACCELEROMETER = 3;
    public static final int TYPE_MAGNETOMETER = 4;
    public static final int TYPE_GYROSCOPE = 5;
    public static final int TYPE_AZIMUTH = 6;
    public static final int TYPE_PROXIMITY = 7;
    public static final int TYPE_PRESSURE = 8;
    public static final int TYPE_ROLL = 9;
    public static final int TYPE_PITCH = 10;
    public static final int TYPE_STEP_COUNTER = 11;
    public static final int TYPE_ORIENTATION = 13;

    private boolean isEnabled = false;
    private final WindowManager windowManager;
    private final SensorManager mSensorManager;
    private final Sensor rotationVectorSensor;
    private final Sensor accelerometer;
    private final Sensor magnetometer;
    private final Sensor gyroscope;
    private final Sensor orientation;
    /**
     * Smoothed gravity and magnetic vectors; each stays null until its first reading arrives, and
     * no heading is computed before both exist.
     */
    private float[] mGravity;
    private float[] mGeomagnetic;
    private float[] mOrientation = new float[3];
    private float[] rotationMatrix = new float[16];
    private final Sensor significantMotionSensor;
    private final TriggerEventListener triggerEventListener;
    private float rotation;
    private float azimuth;
    /**
     * A negative value means no heading yet; headings stored here lie in [0, 360).
     */
    private float prevRotation = -1;
    private float barometerPressure;
    private float roll, pitch;
    private float lux;
    private float[] accelerometerSet;
    private float[] magnetometerSet;
    private float[] gyroscopeSet;
    private float[] proximitySet;
    private float[] orientations;
    private int steps;
    private IEventProcessor eventsThread;
    private Timer rotationTimer;

    private SensorsModule() {
        windowManager = (WindowManager) CApplication.instance().getSystemService(Context.WINDOW_SERVICE);
        mSensorManager = (SensorManager) CApplication.instance().getSystemService(Context.SENSOR_SERVICE);
        rotationVectorSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        accelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magnetometer = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        gyroscope = mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        orientation = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        significantMotionSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_SIGNIFICANT_MOTION);
        // Devices without this sensor get no trigger listener and never post TYPE_MOVEMENT.
        if (significantMotionSensor != null) {
            triggerEventListener = new TriggerEventListener() {
                @Override
                public void onTrigger(TriggerEvent event) {
                    // setChanged must come first, because Observable notifies only while its
                    // changed flag is set and notifyObservers clears the flag again.
                    SensorsModule.this.setChanged();
                    SensorsModule.this.notifyObservers(TYPE_MOVEMENT);
                    // A significant-motion trigger fires once and is then disabled, so it is
                    // requested again after each event.
                    subscribeForMotionEvent();
                }
            };
            subscribeForMotionEvent();
        } else {
            triggerEventListener = null;
            Log.e("SENSORS", "Significant Motion Sensor is null");
        }
    }

    public static SensorsModule get() {
        return INSTANCE;
    }

    private void subscribeForMotionEvent() {
        // requestTriggerSensor reports whether the request was accepted; the result is only
        // logged.
        Log.d("SENSORS", "Significant Motion Sensor enabled: " + mSensorManager.requestTriggerSensor(triggerEventListener, significantMotionSensor));
    }

    public SensorsModule onResume() {
        // Keeps a second onResume from registering listeners twice or starting a second
        // EventsThread.
        if (!isEnabled) {
            // Each sensor for which getDefaultSensor returned null is skipped.
            if (accelerometer != null)
                mSensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
            if (magnetometer != null)
                mSensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_NORMAL);
            if (rotationVectorSensor != null)
                mSensorManager.registerListener(this, rotationVectorSensor, SensorManager.SENSOR_DELAY_NORMAL);
            if (gyroscope != null)
                mSensorManager.registerListener(this, gyroscope, SensorManager.SENSOR_DELAY_NORMAL);
            if (orientation != null)
                mSensorManager.registerListener(this, orientation, SensorManager.SENSOR_DELAY_NORMAL);
            // A new EventsThread is created for each enable cycle, with this module as its
            // EventHandler, so its results arrive through the change methods below.
            eventsThread = new EventsThread(accelerometer, magnetometer, gyroscope,
                    null, null, null, null, orientation, significantMotionSensor, rotationVectorSensor, false, windowManager, this);
            eventsThread.startProcessor();
            isEnabled = true;
            Log.d("SENSORS", "onResume");
        }
        return this;
    }

    public SensorsModule onPause() {
        if (isEnabled) {
            // Removes this listener from every sensor it was registered for; the
            // significant-motion trigger is a separate request and stays active.
            mSensorManager.unregisterListener(this);
            eventsThread.closeProcessor();
            isEnabled = false;
            Log.d("SENSORS", "onPause");
        }
        return this;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // The first accelerometer and magnetometer readings seed the filters, and clone keeps them
        // from changing if the framework reuses the event's array. Once both vectors exist these
        // conditions stay false.
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER && (mGravity == null || mGeomagnetic == null)) mGravity = event.values.clone();
        if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD && (mGravity == null || mGeomagnetic == null)) mGeomagnetic = event.values.clone();
        // Events from every registered sensor reach the heading step, gyroscope and orientation
        // ones included. Those leave both vectors unchanged but still recompute the heading and
        // move the blend toward it.
        if (mGravity != null && mGeomagnetic != null) {
            usingTimerForRotation(event);
        }
    }

    private void usingTimerForRotation(SensorEvent event) {
        // Serializes the updates of the filters, azimuth and prevRotation for any caller locking
        // on this module.
        synchronized (this) {
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {

                final float alpha = 0.97f;
                // Low-pass filter that keeps 97% of the old value and takes 3% of the new one: old
                // 9.0 and new 10.0 give 9.03.
                mGravity[0] = alpha * mGravity[0] + (1 - alpha) * event.values[0];
                mGravity[1] = alpha * mGravity[1] + (1 - alpha) * event.values[1];
                mGravity[2] = alpha * mGravity[2] + (1 - alpha) * event.values[2];
            }
            if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {

                final float alpha = 0.97f;
                mGeomagnetic[0] = alpha * mGeomagnetic[0] + (1 - alpha) * event.values[0];
                mGeomagnetic[1] = alpha * mGeomagnetic[1] + (1 - alpha) * event.values[1];
                mGeomagnetic[2] = alpha * mGeomagnetic[2] + (1 - alpha) * event.values[2];
            }
            // getRotationMatrix returns false when the two vectors give no usable rotation, and
            // the heading is then left unchanged.
            float R[] = new float[9];
            float I[] = new float[9];
            if (SensorManager.getRotationMatrix(R, I, mGravity, mGeomagnetic)) {
// orientation contains azimuth, pitch and roll
                float orientation[] = new float[3];
                SensorManager.getOrientation(R, orientation);
                // getOrientation gives the azimuth in radians within [-pi, pi]; adding 360 before
                // the modulo maps the degrees into [0, 360), so -90 becomes 270.
                azimuth = (((float) Math.toDegrees(orientation[0])) + 360) % 360;

                // prevRotation starts at -1, so the first valid reading only seeds it. Later
                // readings blend 97% new with 3% previous. Take previous 100 and new 200: the
                // blend is 197, a change of at least 3 degrees, so changeRotation(197) runs, with
                // the int cast dropping any fraction. The blend takes the shorter turn across north:
                // previous 350 and new 10 give 9.4, not 20.
                if (prevRotation >= 0) {
                    float alpha = 0.97f;
                    // Signed shortest difference in [-180, 180); adding 540 keeps the dividend
                    // positive because both angles lie in [0, 360). New 90 with previous 100 gives
                    // (90 - 100 + 540) % 360 - 180 = -10.
                    float turn = (azimuth - prevRotation + 540) % 360 - 180;
                    azimuth = (prevRotation + alpha * turn + 360) % 360;
                    // Only steps of 3 degrees or more reach changeRotation: previous 100 and new
                    // 102 give 0.97 * 2 = 1.94, which updates azimuth but not rotation.
                    if (Math.abs(alpha * turn) >= 3.0f)
                        changeRotation((int) azimuth);
                }
                // Updated on every reading, so the 3-degree test measures each single step, not
                // the drift since the last changeRotation call.
                prevRotation = azimuth;
            }
        }
    }

    private float[] remapMatrix(float[] rotationMatrixIn) {
        float[] outRotationMatrix = new float[rotationMatrixIn.length];
        switch (windowManager.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_0: {
                SensorManager.remapCoordinateSystem(rotationMatrixIn, SensorManager.AXIS_X, SensorManager.AXIS_Y, outRotationMatrix);
                break;
            }
            case Surface.ROTATION_90: {
                // y becomes -x and x becomes y
                SensorManager.remapCoordinateSystem(rotationMatrixIn, SensorManager.AXIS_Y, SensorManager.AXIS_MINUS_X, outRotationMatrix);
                break;
            }
            case Surface.ROTATION_180: {
                // x becomes -x and y becomes -y
                SensorManager.remapCoordinateSystem(rotationMatrixIn, SensorManager.AXIS_MINUS_X, SensorManager.AXIS_MINUS_Y, outRotationMatrix);
                break;
            }
            case Surface.ROTATION_270: {
                // y becomes x and x becomes -y
                SensorManager.remapCoordinateSystem(rotationMatrixIn, SensorManager.AXIS_MINUS_Y, SensorManager.AXIS_X, outRotationMatrix);
                break;
            }
        }
        return outRotationMatrix;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        switch (sensor.getType()) {
            case Sensor.TYPE_ACCELEROMETER:

                break;
        }
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    /**
     * Only sets the flag and neither registers nor unregisters listeners, so later onResume and
     * onPause calls act on the value set here.
     */
    public void setIsEnabled(boolean isEnabled) {
        this.isEnabled = isEnabled;
    }

    public float getRotation() {
        return rotation;
    }

    public float getAzimuth() {
        return azimuth;
    }

    public float[] getAccelerometerSet() {
        return accelerometerSet;
    }

    public float[] getMagnetometerSet() {
        return magnetometerSet;
    }

    public float[] getGyroscopeSet() {
        return gyroscopeSet;
    }

    public float[] getProximitySet() {
        return proximitySet;
    }

    public float getBarometerPressure() {
        return barometerPressure;
    }

    public int getSteps() {
        return steps;
    }

    public float getRoll() {
        return roll;
    }

    public float getPitch() {
        return pitch;
    }

    public float getLux() {
        return lux;
    }

    public float[] getOrientations() {
        return orientations;
    }

    @Override
    public void changeRotation(float value) {
        rotation = value;
        if (rotationTimer == null) {
            rotationTimer = new Timer();
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    if (rotationTimer != null) rotationTimer.cancel();
                    rotationTimer = null;
                }
            };
            rotationTimer.schedule(timerTask, 600);
        }
    }

    @Override
    public void changeAccelerometer(float[] values) {
        // The value is stored on the caller's thread and announced later on the UI thread, so an
        // observer reads whatever the getter holds by then, which may be a newer value.
        accelerometerSet = values;
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SensorsModule.this.setChanged();
                SensorsModule.this.notifyObservers(TYPE_ACCELEROMETER);
            }
        });
    }

    @Override
    public void changeMagnetometer(float[] values) {
        magnetometerSet = values;
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SensorsModule.this.setChanged();
                SensorsModule.this.notifyObservers(TYPE_MAGNETOMETER);
            }
        });
    }

    @Override
    public void changeAzimuth(float value) {
        // azimuth is also written by the heading filter in usingTimerForRotation, so getAzimuth
        // returns whichever source wrote last.
        azimuth = value;
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SensorsModule.this.setChanged();
                SensorsModule.this.notifyObservers(TYPE_AZIMUTH);
            }
        });
    }

    @Override
    public void changeGyroscope(float[] values) {
        gyroscopeSet = values;
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SensorsModule.this.setChanged();
                SensorsModule.this.notifyObservers(TYPE_GYROSCOPE);
            }
        });
    }

    @Override
    public void changeRoll(float value) {
        roll = value;
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SensorsModule.this.setChanged();
                SensorsModule.this.notifyObservers(TYPE_ROLL);
            }
        });
    }

    @Override
    public void changePitch(float value) {
        // Same store-then-notify pattern as changeAccelerometer, keyed TYPE_PITCH.
        pitch = value;
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SensorsModule.this.setChanged();
                SensorsModule.this.notifyObservers(TYPE_PITCH);
            }
        });
    }

    @Override
    public void changeOrientation(float[] values) {
        // Same pattern again, keyed TYPE_ORIENTATION; the array is kept as passed in.
        this.orientations = values;
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SensorsModule.this.setChanged();
                SensorsModule.this.notifyObservers(TYPE_ORIENTATION);
            }
        });
    }

}
