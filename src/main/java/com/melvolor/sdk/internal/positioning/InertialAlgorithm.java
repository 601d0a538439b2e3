/*
 * Estimates a position from motion sensors as a singleton. start() subscribes to SensorsModule and
 * schedules a task every 300 ms after a 100 ms delay, while update() caches the latest
 * accelerometer, magnetometer and orientation readings. Each tick stores them as a StateVector in
 * sensorsData. Once enough samples and a reference point from setAlgorithmPosition exist, the
 * history is parsed by AnalysisDataParser and the first point returned becomes lastPosition.
 * Observers are notified with 0 on every tick, and stop() cancels the task and resets the state.
 */
package com.melvolor.sdk.internal.positioning;

import com.melvolor.sdk.internal.positioning.analysis.AnalysisDataParser;
import com.melvolor.sdk.internal.positioning.analysis.AxisAnalysis;
import com.melvolor.sdk.internal.positioning.analysis.StateVector;
import com.melvolor.sdk.internal.utils.Log;
import com.melvolor.sdk.internal.utils.PriorityRunnable;
import com.melvolor.sdk.internal.utils.ThreadUtils;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class InertialAlgorithm extends Observable implements Observer {

	public static InertialAlgorithm get() {
		return INSTANCE;
	}

	/**
	 * Initial delay, in milliseconds, before the first analysis tick.
	 */
	private static final long DELAY = 100;

	/**
	 * Period of the analysis task in milliseconds.
	 */
	private static final long PERIOD = 300;

	/**
	 * Observable.addObserver ignores an observer that is already registered, and the task is
	 * scheduled only when none is running, so calling start() twice does no harm.
	 */
	public void start() {
		sensorsModule.addObserver(InertialAlgorithm.this);
		if (analysisFuture == null) {
			startAnalysisThread();
		}
	}

	/**
	 * Resets the static sample threshold to 25, not the initial 35, so every run after the first
	 * stop reaches its first analysis sooner.
	 */
	public synchronized void stop() {
		if (analysisFuture != null) {
			stopAnalysisThread();
		}
		relativePoint = null;
		lastPosition = null;
		if (sensorsData != null) {
			sensorsData.clear();
		}
		if (positions != null) {
			positions.clear();
		}
		if (pointMarkers != null) {
			clearPoints();
		}
		MIN_STACK_SIZE = 25;
		sensorsModule.deleteObserver(this);
	}

	/**
	 * Sets the reference point the analysis starts from. lastPosition is seeded only if it is
	 * empty, so getPosition() has a value before the first analysis result.
	 */
	public void setAlgorithmPosition(final LatLng position) {
		this.relativePoint = position;
		if (lastPosition == null) {
			lastPosition = relativePoint;
		}
	}

	private synchronized List<LatLng> getPositions() {
		if (!positions.isEmpty()) {
			return new LinkedList<>(positions);
		}
		return null;
	}

	public LatLng getPosition() {
		return lastPosition;
	}

	private void startAnalysisThread() {
		if (analysisFuture == null) {
			analysisFuture = ThreadUtils.scheduleAtFixedRate(new PriorityRunnable() {

				@Override
				public void runImpl() {
					Log.e("IMPROVING ALGORITHM", "algorithm is running");
					synchronized (InertialAlgorithm.this) {
						if (Thread.currentThread().isInterrupted()) {
							return;
						}
						final StateVector stateVector = fillSensorsData();
						sensorsData.add(stateVector);
						// Ticks fall at 100 + (n-1)·300 ms, so with the threshold at 35 the first
						// analysis comes at about 10 300 ms. Each result raises the threshold by
						// 5, to 40, then 45, and so on. Samples are never removed while running,
						// so each parse covers the whole history.
						if (sensorsData.size() >= MIN_STACK_SIZE && relativePoint != null) {
							// The reference point is passed through static fields of AxisAnalysis,
							// which are set before the parser is created.
							AxisAnalysis.InitLat = relativePoint.latitude;
							AxisAnalysis.InitLng = relativePoint.longitude;
							AnalysisDataParser analysisDataParser = new AnalysisDataParser();
							final LinkedList<LatLng> pp = analysisDataParser.getPoints(sensorsData);
							if (!pp.isEmpty()) {
								lastPosition = pp.getFirst();
								MIN_STACK_SIZE += 5;
							}
						}
					}
					// Runs outside the lock and on every tick, even when lastPosition did not
					// change.
					setChanged();
					notifyObservers(0);
				}
			}, DELAY, PERIOD, TimeUnit.MILLISECONDS);
		}
	}

	private void clearPoints() {
		if (!pointMarkers.isEmpty()) {
			for (final GroundOverlay overlay : pointMarkers) {
				overlay.remove();
			}
			pointMarkers.clear();
		}
	}

	/**
	 * A sensor with no reading yet leaves its StateVector fields at their defaults, and the
	 * orientation angles stay 0 until the first orientation event.
	 */
	private StateVector fillSensorsData() {
		final StateVector state = new StateVector();
		state.setTime(System.currentTimeMillis());
		if (accelerometerSet != null) {
			state.setX(accelerometerSet[0]);
			state.setY(accelerometerSet[1]);
			state.setZ(accelerometerSet[2]);
		}
		if (magnetometerSet != null) {
			state.setbX(magnetometerSet[0]);
			state.setbY(magnetometerSet[1]);
			state.setbZ(magnetometerSet[2]);
		}
		state.setAzimuth(azimuth);
		state.setPitch(pitch);
		state.setRoll(roll);
		return state;
	}

	private void stopAnalysisThread() {
		if (analysisFuture == null) {
			return;
		}
		analysisFuture.cancel(true);
		analysisFuture = null;
	}

	public boolean isRunning() {
		return analysisFuture != null;
	}

	/**
	 * data carries the SensorsModule sensor type; the cast unboxes it, so a non-Integer value
	 * would throw. Other observables are ignored. The orientation array is read as azimuth, pitch
	 * and roll at indices 0 to 2.
	 */
	@Override
	public void update(final Observable observable, final Object data) {
		if (observable instanceof SensorsModule) {
			switch ((int) data) {
			case SensorsModule.TYPE_ACCELEROMETER:
				accelerometerSet = ((SensorsModule) observable).getAccelerometerSet();
				break;
			case SensorsModule.TYPE_MAGNETOMETER:
				magnetometerSet = ((SensorsModule) observable).getMagnetometerSet();
				break;
			case SensorsModule.TYPE_ORIENTATION:
				final float[] orientation = ((SensorsModule) observable).getOrientations();
				azimuth = orientation[0];
				pitch = orientation[1];
				roll = orientation[2];
				break;
			}
		}
	}

	private final List<GroundOverlay> pointMarkers = new ArrayList<>();

	private volatile LatLng relativePoint;

	private volatile LatLng lastPosition;

	private Future analysisFuture;

	private SensorsModule sensorsModule;

	private CopyOnWriteArrayList<StateVector> sensorsData;

	private float azimuth, pitch, roll;

	private float[] accelerometerSet, magnetometerSet;

	private volatile Set<LatLng> positions;

	private static InertialAlgorithm INSTANCE = new InertialAlgorithm();

	/**
	 * Number of samples needed before an analysis. It is static, so every instance shares it; it
	 * starts at 35, rises by 5 per result and is reset to 25 by stop().
	 */
	private static int MIN_STACK_SIZE = 35;


	/**
	 * Private, so the only instance is the one created when the class loads.
	 */
	private InertialAlgorithm() {
		sensorsModule = SensorsModule.get();
		sensorsData = new CopyOnWriteArrayList<>();
		positions = new HashSet<>();
	}
}
