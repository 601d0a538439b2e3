/*
 * Runs a background thread that drains a bounded queue of sensor events and turns them into
 * EventHandler callbacks. Producers call addEvent from any thread, and the thread handles events
 * one at a time in arrival order. Raw accelerometer, magnetometer, gyroscope and orientation
 * readings are copied into reused arrays and forwarded. Rotation-vector events become a smoothed
 * heading in degrees. After each event, once both accelerometer and magnetometer have arrived,
 * azimuth, pitch and roll are recomputed. Call startProcessor before events are consumed;
 * closeProcessor stops the loop for good, because a Thread can be started only once.
 */
package com.melvolor.sdk.internal.positioning;

import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Process;
import android.view.Surface;
import android.view.WindowManager;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

/**
 * Separate thread used to process sensor events like accelerometer, magnetometer etc.
 *
 * Helps to process of sensor values without lagging.
 */
public class EventsThread extends Thread implements IEventProcessor {

	private final static int THREADS_COUNT = Runtime.getRuntime().availableProcessors()*4;

	private WindowManager windowManager;

	/**
	 * Smallest applied heading change, in degrees, that triggers changeRotation.
	 */
	public static final float DEGREE_THRESHOLD = 3f;

	private final Sensor accelerometer;
	private final Sensor magnetometer;
	private final Sensor gyroscope;
	private final Sensor significantMotionSensor;
	private final Sensor rotationVectorSensor;
	private final Sensor orientation;
	private final boolean useGyroscope;

	private EventHandler eventHandler;

	// sensor stuff
	private float[] mLastAccelerometer = new float[3];

	private float[] mLastMagnetometer = new float[3];

	private float[] mLastOrientation = new float[3];

	private float[] mLastGyroscope = new float[3];

	/**
	 * Together with mLastMagnetometerSet, this keeps the azimuth, pitch and roll step at the end
	 * of processEvent from running until both sensors have reported at least once.
	 */
	private boolean mLastAccelerometerSet = false;

	private boolean mLastMagnetometerSet = false;

	private float[] mR = new float[9];

	private float[] mOrientation = new float[3];

	/**
	 * Sixteen entries hold a 4x4 matrix, which getRotationMatrixFromVector and getOrientation both
	 * accept.
	 */
	private float[] rotationMatrix = new float[16];

	private float azimuthInRadians;

	private float roll;

	private float pitch;

	private volatile boolean isCanceled = false;

	private BlockingQueue<CustomeEvent> events;

	private int mCounterSteps;
	private int steps;
	private float rotation;
	/**
	 * A value of -1 means no heading has been recorded yet, since real headings lie in [0, 360).
	 */
	private float prevRotation = -1;
	private float barometerPressure;
	private float lux;

	/**
	 * Share of the shortest turn applied per rotation-vector event: 0.8 moves the heading 80
	 * percent of the way toward the raw reading.
	 */
	public static final float ALPHA = 0.8f;

	public EventsThread(Sensor accelerometer,
						Sensor magnetometer,
						Sensor gyroscope,
						Sensor proximityDetector,
						Sensor barometer,
						Sensor stepCounter,
						Sensor lightSensor,
						Sensor orientation,
						Sensor significantMotion,
						Sensor rotationVectorSensor,
						boolean useGyroscope,
						WindowManager windowManager,
						EventHandler eventHandler) {
		this.accelerometer = accelerometer;
		this.magnetometer = magnetometer;
		this.gyroscope = gyroscope;
		this.orientation = orientation;
		this.significantMotionSensor = significantMotion;
		this.rotationVectorSensor = rotationVectorSensor;
		this.useGyroscope = useGyroscope;

		this.windowManager = windowManager;
		this.eventHandler = eventHandler;
		events = new ArrayBlockingQueue<CustomeEvent>(500);
	}

	@Override
	public void startProcessor() {
		start();
	}

	@Override
	public void addEvent(CustomeEvent event) {

		if (event == null)
			return;

		// When the 500-slot queue is full, the oldest event is dropped to make room. If another
		// producer fills the freed slot first, add throws and the new event is lost.
		if (!events.offer(event)) {
			events.poll();
			try {
				events.add(event);
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public void closeProcessor() {
		// The loop checks the flag only between events, after take returns; the interrupt wakes a
		// take that waits for an event. Queued events are dropped, but an event already taken
		// still finishes.
		isCanceled = true;
		events.clear();
		interrupt();
	}

	@Override
	public void run() {
		// Background priority keeps sensor processing from competing with the UI thread.
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
		while (!isCanceled) {
			try {
				CustomeEvent event = events.take();
				if (event != null) {
					processEvent(event);
				}
			} catch (InterruptedException e) {
				// An interrupt without cancellation only ends the current wait, and the loop goes
				// on.
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sensors are matched by reference, so at most one branch runs per event. The fused
	 * orientation step below runs even for unmatched sensors.
	 */
	private void processEvent(CustomeEvent event) {
		if (event.sensor == accelerometer) {
			// The target holds three floats, so a longer values array makes arraycopy throw. The
			// handler receives the same array instance on every call.
			System.arraycopy(event.values, 0, mLastAccelerometer, 0, event.values.length);
			this.eventHandler.changeAccelerometer(mLastAccelerometer);
			mLastAccelerometerSet = true;
		} else if (event.sensor == magnetometer) {
			System.arraycopy(event.values, 0, mLastMagnetometer, 0, event.values.length);
			this.eventHandler.changeMagnetometer(mLastMagnetometer);
			mLastMagnetometerSet = true;
		} else if (event.sensor == this.rotationVectorSensor) {
			try {
				SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values);
			} catch(IllegalArgumentException ex) {
				// Retries with the first three components. If there are three or fewer, the matrix
				// keeps its previous contents.
				if(event.values.length > 3) {
					// use only ([0], [1], [2])
					float[] values = new float[3];
					System.arraycopy(event.values, 0, values, 0, 3);
					SensorManager.getRotationMatrixFromVector(rotationMatrix, values);
				}
			}
			rotationMatrix = remapMatrix(rotationMatrix);
			SensorManager.getOrientation(rotationMatrix, mOrientation);
			// The azimuth in [-180, 180] degrees is shifted into [0, 360), so -90 becomes 270.
			rotation = (float) (Math.toDegrees(mOrientation[0]) + 360) % 360;
			// The first event only records its heading: smoothing runs only once prevRotation >= 0.
			// After that the heading moves ALPHA of the shorter turn to the raw one: prev 100 and
			// raw 110 give 108, an 8 degree change that gets reported; prev 350 and raw 10 give 6.
			float rawRotation = rotation;
			// The signed shortest turn lies in [-180, 180): raw 10 and prev 350 give (10 - 350 +
			// 540) % 360 - 180 = 20.
			float turn = (rawRotation - prevRotation + 540) % 360 - 180;
			// smooth with the previous value once one exists
			if (prevRotation >= 0) rotation = (prevRotation + ALPHA * turn + 360) % 360;
			// The threshold tests the applied change, not the raw turn. A raw turn of 3 applies
			// 2.4 degrees: the heading moves, but nothing is reported.
			if (prevRotation >= 0 && Math.abs(ALPHA * turn) >= DEGREE_THRESHOLD) {
				this.eventHandler.changeRotation(rotation);
			}
			prevRotation = rotation;
		} else if (event.sensor == this.gyroscope) {
			System.arraycopy(event.values, 0, mLastGyroscope, 0, event.values.length);
			eventHandler.changeGyroscope(mLastGyroscope);
		} else if (event.sensor == this.orientation) {
			System.arraycopy(event.values, 0, mLastOrientation, 0, event.values.length);
			eventHandler.changeOrientation(mLastOrientation);
		}

		if (mLastAccelerometerSet && mLastMagnetometerSet) {
			// getRotationMatrix returns false when the gravity reading is unusable, and then no
			// callbacks fire for this event.
			if (SensorManager.getRotationMatrix(mR, null, mLastAccelerometer, mLastMagnetometer)) {
				mR = remapMatrix(mR);
				// getOrientation writes azimuth, pitch and roll in radians to indexes 0, 1 and 2.
				SensorManager.getOrientation(mR, mOrientation);
				azimuthInRadians = mOrientation[0];
				this.eventHandler.changeAzimuth(azimuthInRadians);
				roll = mOrientation[2];
				this.eventHandler.changeRoll(roll);
				pitch = mOrientation[1];
				this.eventHandler.changePitch(pitch);
			}
		}
	}

	/**
	 * Maps device axes onto screen axes for the current display rotation, which is read on every
	 * call. An unrecognised rotation returns an all-zero matrix.
	 */
	private float[] remapMatrix(float[] input) {
		float[] output = new float[input.length];

		int rotation = windowManager.getDefaultDisplay().getRotation();
		switch (rotation) {
		case Surface.ROTATION_0:
			SensorManager.remapCoordinateSystem(input, SensorManager.AXIS_X, SensorManager.AXIS_Y, output);
			break;
		case Surface.ROTATION_90:
			SensorManager.remapCoordinateSystem(input, SensorManager.AXIS_Y, SensorManager.AXIS_MINUS_X, output);
			break;
		case Surface.ROTATION_180:
			SensorManager.remapCoordinateSystem(input, SensorManager.AXIS_MINUS_X, SensorManager.AXIS_MINUS_Y, output);
			break;
		case Surface.ROTATION_270:
			SensorManager.remapCoordinateSystem(input, SensorManager.AXIS_MINUS_Y, SensorManager.AXIS_X, output);
			break;
		default:
			break;
		}
		return output;
	}

	/**
	 * Keeps the given values array as the field, so the producer should not reuse that array
	 * before processing.
	 */
	public static class CustomeEvent {

		public Sensor sensor;

		public float[] values;

		public CustomeEvent(Sensor sensor, float[] values) {
			this.sensor = sensor;
			this.values = values;
		}
	}


	/**
	 * Every callback runs on the events thread. The array arguments are its reused buffers, so
	 * copy them to keep values.
	 */
	public interface EventHandler {

		void changeAccelerometer(float[] mLastAccelerometer);

		void changeMagnetometer(float[] mLastMagnetometer);

		void changeGyroscope(float[] mLastGyroscope);

		void changeOrientation(float[] mLastOrientation);

		void changeAzimuth(float azimuthInRadians);

		void changePitch(float pitch);

		void changeRoll(float roll);

		void changeRotation(float rotation);
	}
}
