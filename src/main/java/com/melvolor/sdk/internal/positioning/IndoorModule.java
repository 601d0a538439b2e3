/*
 * Turns Bluetooth LE scan events into an indoor position and floor. register() adds this object to
 * PositioningModule's Bluetooth observers, so update() gets each scan. It matches the beacon to a
 * stored beacon in the selected building, feeds it to the positioning algorithm and can draw an
 * RSSI label on the map. A daemon Timer started by start() reads the algorithm's position on each
 * tick, snaps it to the route waypoints, publishes it to PositioningModule and posts bus events
 * when the floor-change algorithm reports another floor. start() and stop() bracket a partial wake
 * lock, and diagnostic map objects are kept in three maps that share one key.
 */
package com.melvolor.sdk.internal.positioning;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.PowerManager;

import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.R;
import com.melvolor.sdk.internal.events.AlgorithmSettingsChanged;
import com.melvolor.sdk.internal.events.LeScanEvent;
import com.melvolor.sdk.internal.events.ReDrawPathEvent;
import com.melvolor.sdk.internal.events.ReadyReDrawPathEvent;
import com.melvolor.sdk.internal.events.SwitchFloorEvent;
import com.melvolor.sdk.internal.utils.AlgorithmSettingsManager;
import com.melvolor.sdk.internal.utils.ImageUtils;
import com.melvolor.sdk.internal.utils.Log;
import com.melvolor.sdk.internal.utils.MainDeepZoomListener;
import com.melvolor.sdk.internal.utils.MapUtils;
import com.melvolor.sdk.internal.utils.ThreadUtils;
import com.melvolor.sdk.models.CBeacon;
import com.melvolor.sdk.models.CFloor;
import com.melvolor.sdk.models.MelvolorDatabase;
import com.melvolor.sdk.utils.DeepZoomListener;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Future;

class IndoorModule extends LeScanEventReceiver<IndoorModule> {

	/**
	 * Diagnostic circles, keyed like timeMap and markersMap by the beacon's lowercased unique
	 * combination.
	 */
	private final Map<String, Circle> circlesMap = new ConcurrentHashMap<>();
	/**
	 * Time in ms since the epoch at which each beacon's label was last refreshed; entries older
	 * than 3000 ms have their marker and circle removed.
	 */
	private final Map<String, Long> timeMap = new ConcurrentHashMap<>();
	private final Map<String, Marker> markersMap = new ConcurrentHashMap<>();
	/**
	 * start() and stop() write this flag and isActive() reads it; volatile makes the writes
	 * visible to other threads.
	 */
	private volatile boolean isActive = false;
	private Timer updateLocation;
	private final LeReceiver leScanEventReceiver = new LeReceiver();
	private PowerManager powerManager;
	private PowerManager.WakeLock wakeLock;
	/**
	 * Route waypoints used to snap the computed position; the copy-on-write list lets the timer
	 * thread iterate while another thread clears it.
	 */
	private List<LatLng> listOfWaypointPositionsOnRoute;
	/**
	 * Built in the initializer as a WeightedMultiAlgorithm wrapping
	 * BeaconSampleAndAverageAlgorithm; update() feeds it only if it is one of two accepted types.
	 */
	private IPositioningAlgorithm<CBeacon> algorithm;
	/**
	 * Raw algorithm position from the latest timer tick, before snapping to the route; it may be
	 * null or NaN.
	 */
	private LatLng actualPosition;
	/**
	 * Built on the same algorithm instance, so floor decisions see the same beacon samples as the
	 * position.
	 */
	private IFloorChangeAlgorithm floorChangeAlgorithm;
	private Future updateFuture;

	{
		// Instance initializer, run before any constructor body; it needs the CApplication
		// instance to exist already.
		powerManager = (PowerManager) CApplication.instance()
		                                          .getSystemService(Context.POWER_SERVICE);
		listOfWaypointPositionsOnRoute = new CopyOnWriteArrayList<>();
		algorithm = new WeightedMultiAlgorithm(new BeaconSampleAndAverageAlgorithm());
		floorChangeAlgorithm = new BeaconPercentageFloorChangeAlgorithm(algorithm);
	}

	/**
	 * Creates one partial wake lock on first use, which keeps the CPU running while the screen may
	 * turn off. The isHeld check keeps repeated start() calls from stacking acquisitions, which
	 * would otherwise each need their own release.
	 */
	private void acquireWakeLock() {
		if (wakeLock == null) {
			wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "IndoorModule");
		}
		if (!wakeLock.isHeld()) {
			wakeLock.acquire();
		}
	}

	private void releaseWakeLock() {
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
	}

	/**
	 * Restarts if already active. When BLE is unsupported or Bluetooth is off, it switches indoor
	 * positioning off in PositioningModule and returns with isActive still false, with no wake
	 * lock and no timer.
	 */
	public synchronized void start() {
		if (isActive) {
			stopThread();
		}
		if (!PositioningModule.get()
		                      .isBLESupported(CApplication.instance()) || !PositioningModule.get()
		                                                                                    .isBluetoothEnabled(
				                                                                                    CApplication.instance())) {
			PositioningModule.get()
			                 .toggleIndoorPositioning(false);
			return;
		}
		isActive = true;
		acquireWakeLock();
		startThread();
	}

	/**
	 * Tears down in this order: wake lock, pending future, algorithm samples, flag, map objects
	 * (done later, on the UI thread), timer, and the scan receiver if it is subscribed.
	 */
	public void stop() {
		releaseWakeLock();
		stopThread();
		algorithm.clear();
		isActive = false;
		removeDiagnostics();
		if (updateLocation != null) {
			updateLocation.cancel();
			updateLocation = null;
		}
		if (leScanEventReceiver.isSubscribed()) {
			leScanEventReceiver.unregister();
		}
	}

	/**
	 * Map objects are touched only on the UI thread. Anything the listener does not remove (it
	 * returns false) is removed directly. With no listener, the maps are left as they are.
	 */
	private void removeDiagnostics() {
		ThreadUtils.runOnUiThread(new Runnable() {

			@SuppressWarnings("ConstantConditions")
			@Override
			public void run() {
				final MainDeepZoomListener listener = MainDeepZoomListener.get();
				if (listener == null) {
					return;
				}
				for (final Marker marker : markersMap.values()) {
					if (!listener.removeCustomMarker(marker)) {
						marker.remove();
					}
				}
				markersMap.clear();
				for (final Circle circle : circlesMap.values()) {
					if (!listener.removeCircle(circle)) {
						circle.remove();
					}
				}
				circlesMap.clear();
				timeMap.clear();
			}
		});
	}

	@Override
	public IndoorModule getThis() {
		return this;
	}

	/**
	 * Each early return drops the event. It drops an unsupported algorithm type, data that is not
	 * a LeScanEvent, a missing beacon or building, an unknown beacon, a floor outside the selected
	 * building, or a stored beacon whose server id is 0.
	 */
	@Override
	public void update(final Observable observable, final Object data) {
		if (algorithm == null) {
			return;
		}
		if (!(algorithm instanceof BeaconSimpleAlgorithm || algorithm instanceof WeightedMultiAlgorithm)) {
			return;
		}
		if (!(data instanceof LeScanEvent)) {
			return;
		}
		final LeScanEvent leScanEvent = (LeScanEvent) data;
		if (leScanEvent.getBeacon() == null || CApplication.state()
		                                                   .selectedBuilding() == null) {
			return;
		}
		// Looks up the stored beacon by UUID, minor and major, in the argument order loadBeacon
		// receives here.
		final CBeacon dbBeacon = CBeacon.loadBeacon(leScanEvent.getBeacon()
		                                                       .getUuid(), leScanEvent.getBeacon()
		                                                                              .getMinorValue(), leScanEvent.getBeacon()
		                                                                                                           .getMajorValue());
		if (dbBeacon == null) {
			return;
		}

		// Copies the live transmit power and RSSI from the scan onto the stored beacon before the
		// algorithm sees it.
		dbBeacon.setPower(leScanEvent.getBeacon()
		                             .getPower());
		dbBeacon.setRssi(leScanEvent.getRssi());
		final CFloor floor = MelvolorDatabase.getDatabase(CApplication.instance()
		                                                               .getApplicationContext())
		                                      .floorDao()
		                                      .get(dbBeacon.getFloorId());
		if (CApplication.state()
		                   .selectedBuilding()==null || floor == null || CApplication.state()
		                                                                               .selectedBuilding()
		                                                                               .getServerId() != floor.getBuildingId()) {
			return;
		}
		if (dbBeacon.getServerId() == 0) {
			return;
		}

		// Happens only for beacons that passed every check above, so unknown or foreign beacons
		// never delay the GPS fallback.
		PositioningModule.get()
		                 .resetIndoorToGPSCountdown(); // a known beacon was seen, so postpone the fallback to GPS
		dbBeacon.setFloor(floor);
		dbBeacon.setServerId(dbBeacon.getServerId());
		dbBeacon.setPosition(dbBeacon.getPosition());

		// The timer task reads the resulting position on its next tick; update() itself computes
		// no position.
		algorithm.addAccessPoint(dbBeacon);

		if (AlgorithmSettingsManager.get()
		                            .global()
		                            .isDiagnosticsEnabled()) {
			drawDiagnostics(dbBeacon);
		}
		if (CApplication.state()
		                  .selectedFloor() != null) {
			// First scan with a floor selected: on the UI thread, it clears the first-load flag
			// and animates the camera to this beacon at zoom 20 with the floor's rotation. If the
			// map listener is missing, the flag stays set and the next scan tries again.
			if (PositioningModule.get()
			                     .isFirstLoad()) {
				ThreadUtils.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (MainDeepZoomListener.get() == null) {
							return;
						}
						PositioningModule.get()
						                 .setFirstLoad(false);
						MainDeepZoomListener.get()
						                    .animateCamera(dbBeacon.getPosition(), 20, floor.getRotation());
					}
				});
			}
			// While a path is drawn and position updates are allowed, each accepted scan asks the
			// map to show the position marker.
			if (PositioningModule.get()
			                     .isPathDrawn() && MainDeepZoomListener.get() != null && PositioningModule.get()
			                                                                                              .isAllowPositionUpdates()) {
				MainDeepZoomListener.get()
				                    .needToShowActualMarker(true);
			}
		}
	}

	@Override
	protected void register() {
		// Subscribes this object, so scan events arrive through update().
		PositioningModule.get()
		                 .addBluetoothEventsObserver(this);
	}

	@Override
	protected void unregister() {
	}

	/**
	 * On the UI thread it refreshes the label, stamps the time and then trims stale entries. Map
	 * exceptions are printed and swallowed so one bad marker does not break the runnable.
	 */
	private void drawDiagnostics(final CBeacon beacon) {
		ThreadUtils.runOnUiThread(new Runnable() {
			public void run() {
				try {
					updateMarker(beacon);
					timeMap.put(beacon.getUniqueCombination()
					                  .toLowerCase(), System.currentTimeMillis());
					trimMarkersAndCircles();
				} catch (final IllegalStateException | IllegalArgumentException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Runs on the UI thread and posts another UI runnable for each entry older than 3000 ms, so
	 * the removal happens after the current runnable. For example, stamped at 10 000 and checked
	 * at 13 001, the age is 3001 and the entry goes; at 13 000 it stays. The beacon just stamped
	 * is never removed in the same pass.
	 */
	private void trimMarkersAndCircles() {
		for (final Map.Entry item : timeMap.entrySet()) {
			if (System.currentTimeMillis() - (long) item.getValue() > 3000) {
				ThreadUtils.runOnUiThread(new Runnable() {
					@SuppressWarnings("ConstantConditions")
					@Override
					public void run() {
						final MainDeepZoomListener listener = MainDeepZoomListener.get();
						if (listener == null) {
							return;
						}
						final Marker marker = markersMap.get(item.getKey());
						if (marker != null) {
							listener.removeCustomMarker(marker);
						}

						final Circle circle = circlesMap.get(item.getKey());
						if (circle != null) {
							listener.removeCircle(circle);
						}
						markersMap.remove(item.getKey());
						circlesMap.remove(item.getKey());
						timeMap.remove(item.getKey());
					}
				});
			}
		}
	}

	/**
	 * The label shows the RSSI and is red when the beacon is on a different floor from the one
	 * selected, black otherwise (also when no floor is selected). An existing marker gets only a
	 * new icon; its position is not changed.
	 */
	private void updateMarker(final CBeacon beacon) {
		final MainDeepZoomListener listener = MainDeepZoomListener.get();
		if (listener == null) {
			return;
		}
		final String rssi = Integer.toString(beacon.getRssi());
		final int color;
		if (CApplication.state()
		                   .selectedFloor() != null && beacon.getFloorId() != CApplication.state()
		                                                                                     .selectedFloor()
		                                                                                     .getServerId()) {
			color = Color.RED;
		} else {
			color = Color.BLACK;
		}
		final Bitmap bitmap = ImageUtils.textAsBitmap(CApplication.instance(), rssi, 50, color, Color.WHITE, 255);
		final String uuid = beacon.getUniqueCombination()
		                          .toLowerCase();
		Marker marker = markersMap.get(uuid);
		if (marker == null) {
			// An anchor of (1.0, 0.5) puts the label's right-middle point on the beacon, so the
			// text sits to the beacon's left.
			marker = listener.addCustomMarker(new MarkerOptions().zIndex(20)
			                                                     .anchor(1.0f, 0.5f)
			                                                     .position(beacon.getPosition())
			                                                     .icon(BitmapDescriptorFactory.fromBitmap(bitmap))
			                                                     .visible(true));
			markersMap.put(uuid, marker);
		} else {
			marker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
		}
	}

	private void updateCircle(final CBeacon beacon) throws IllegalStateException {
		final MainDeepZoomListener listener = MainDeepZoomListener.get();
		if (listener == null) {
			return;
		}
		final float radiusScale = CApplication.state()
		                                   .getZoomMode() == DeepZoomListener.MODE_DEFAULT ? 1.0f
				: DeepZoomListener.SCALE_FACTOR;
		final String uuid = beacon.getUniqueCombination()
		                          .toLowerCase();
		final Circle circle = circlesMap.get(uuid);
		final double radius = beacon.calculateDistance(AlgorithmSettingsManager.get()
		                                                                       .weighted()
		                                                                       .getPowerValue()) * radiusScale;
		if (radius < 0) {
			return;
		}

		final int color = CApplication.instance()
		                                 .getResources()
		                                 .getColor(R.color.beacon_default);
		if (circle == null) {
			final Circle circle1 = listener.addCircle(new CircleOptions().zIndex(20)
			                                                             .center(beacon.getPosition())
			                                                             .radius(radius)
			                                                             .fillColor(color)
			                                                             .visible(true)
			                                                             .strokeWidth(0.15f)
			                                                             .strokeColor(
					                                                             CApplication.instance()
					                                                                            .getResources()
					                                                                            .getColor(
							                                                                            R.color.beacon_stroke)));
			circlesMap.put(uuid, circle1);
		} else if (Math.abs(radius - circle.getRadius()) >= 0.5) {
			circle.setRadius(radius);
			circle.setZIndex(20);
			circle.setFillColor(color);
		}
	}

	/**
	 * Cancels with interruption; the route waypoints are cleared only when a future was pending.
	 */
	public void stopThread() {
		if (updateFuture != null) {
			updateFuture.cancel(true);
			updateFuture = null;
			if (listOfWaypointPositionsOnRoute != null) {
				listOfWaypointPositionsOnRoute.clear();
			}
		}
	}

	public LatLng getActualPosition() {
		return actualPosition;
	}

	/**
	 * Replaces any earlier timer with a daemon timer. Timer.schedule with a period runs at fixed
	 * delay, starting at once. The update rate is read only here, so a new rate takes effect on
	 * the next start().
	 */
	private void startThread() {
		if (updateLocation != null) {
			updateLocation.cancel();
		}
		updateLocation = new Timer("UpdateIndoorModule", true);
		final TimerTask task = new TimerTask() {
			@Override
			public void run() {
				LatLng positionLatLng = algorithm.getPosition();

				actualPosition = positionLatLng;
				// Snapping needs a finite position and a selected building. With no selected floor
				// the tick ends before publishing anything. A null or NaN position skips snapping
				// but is still published below.
				if (positionLatLng != null && CApplication.state()
				                                          .selectedBuilding() != null && !Double.isNaN(positionLatLng.latitude) && !Double.isNaN(
						positionLatLng.longitude)) {
					if (CApplication.state()
					                  .selectedFloor() == null) {
						return;
					}
					// snap the position onto the current route
					if (listOfWaypointPositionsOnRoute != null && !listOfWaypointPositionsOnRoute.isEmpty()) {
						// Replaces the position with the closest route waypoint, so the published
						// point always lies on the route.
						positionLatLng = MapUtils.searchNearestPositionFromList(positionLatLng, listOfWaypointPositionsOnRoute);
					}
				}
				PositioningModule.get()
				                 .setBtCoordinates(positionLatLng);

				// When the floor-change algorithm disagrees with the selected floor and updates
				// are allowed, it loads that floor and posts SwitchFloorEvent. It then asks for an
				// indoor path redraw only if the direction fragment is enabled and the map
				// listener exists; otherwise it logs and ends this tick.
				final Long actualFloorId = floorChangeAlgorithm.getCurrentFloorId();
				if (CApplication.state()
				                   .selectedFloor() != null && actualFloorId != CApplication.state()
				                                                                               .selectedFloor()
				                                                                               .getServerId() && PositioningModule.get()
				                                                                                                                  .isAllowPositionUpdates()) {
					final CFloor newFloor = MelvolorDatabase.getDatabase(CApplication.instance()
					                                                                  .getApplicationContext())
					                                         .floorDao()
					                                         .get(actualFloorId);
					if (newFloor != null) {
						CApplication.BUS.post(new SwitchFloorEvent(newFloor, null));
						if (PositioningModule.get()
						                     .getDirectionFragment() == null || MainDeepZoomListener.get() == null || !PositioningModule.get()
						                                                                                                                .getDirectionFragment()
						                                                                                                                .isEnable()) {
							Log.e(this.getClass()
							          .getSimpleName(), "Failed to redraw path on floor change.");
							return;
						}
						CApplication.BUS.post(new ReadyReDrawPathEvent(true));
						CApplication.BUS.post(new ReDrawPathEvent(true).setMode(ReDrawPathEvent.ReDrawMode.INDOOR));
					}
				}
			}
		};
		updateLocation.schedule(task, 0, AlgorithmSettingsManager.get()
		                                                         .global()
		                                                         .getUpdateRate());
	}

	/**
	 * Returns the part of the waypoint route between the points closest to start and finish. With
	 * fewer than two waypoints it falls back, in outdoor path mode with a building selected, to
	 * the selected floor's waypoints. Example: route [A,B,C,D], start closest to D, finish closest
	 * to B gives indices 3 and 1; these are swapped to 1..3, and [B,C,D] is reversed to [D,C,B].
	 */
	public List<LatLng> getDirectionPath(LatLng startPosition, LatLng finishPosition) {
		if (listOfWaypointPositionsOnRoute == null || listOfWaypointPositionsOnRoute.size() <= 1) {
			if (!PositioningModule.get()
			                      .isOutdoorPathMode() || CApplication.state()
			                                                                     .selectedBuilding() == null) {
				return null;
			}
			final CFloor floor = CApplication.state()
			                                   .selectedFloor();
			if (floor != null) {
				listOfWaypointPositionsOnRoute = PositioningModule.get()
				                                                  .getListOfWaypointsOfFloor(floor.getServerId());
			}
			// If no floor is selected, the earlier list is kept and checked again here.
			if (listOfWaypointPositionsOnRoute.size() <= 1) {
				return null;
			}
		}
		// Works on a copy, so the subList view and the in-place reverse below never touch the
		// shared field.
		final List<LatLng> list = new ArrayList<>(listOfWaypointPositionsOnRoute);
		finishPosition = MapUtils.searchNearestPositionFromList(finishPosition, list);
		startPosition = MapUtils.searchNearestPositionFromList(startPosition, list);

		// Compares the two snapped results by reference; if they are the same object, the path
		// would be a single point and null is returned.
		if (startPosition == finishPosition) {
			return null;
		}

		int startIndex = 0;
		int finishIndex = 0;
		// Matches coordinates exactly; if a coordinate repeats, the last match wins, and an index
		// with no match stays 0.
		for (int i = 0; i < list.size(); i++) {
			if (Double.compare(startPosition.latitude, list.get(i).latitude) == 0 && Double.compare(
					startPosition.longitude, list.get(i).longitude) == 0) {

				startIndex = i;
			}
			if (Double.compare(finishPosition.latitude, list.get(i).latitude) == 0 && Double.compare(
					finishPosition.longitude, list.get(i).longitude) == 0) {
				finishIndex = i;
			}
		}
		boolean needReverse = false;
		if (startIndex > finishIndex) {
			needReverse = true;
			int temp = startIndex;
			startIndex = finishIndex;
			finishIndex = temp;
		}
		final List<LatLng> resultPath = list.subList(startIndex, finishIndex + 1);
		if (needReverse) {
			Collections.reverse(resultPath);
		}
		return resultPath;
	}

	boolean isActive() {
		return isActive;
	}

	/**
	 * Copies the argument into a new copy-on-write list so later changes to the caller's list do
	 * not reach the timer thread. A null argument clears the current route instead.
	 */
	void setListOfWaypointPositionsOnRoute(final List<LatLng> listOfWaypointPositionsOnRoute) {
		if (this.listOfWaypointPositionsOnRoute == null) {
			return;
		}
		if (listOfWaypointPositionsOnRoute == null) {
			this.listOfWaypointPositionsOnRoute.clear();
			return;
		}
		this.listOfWaypointPositionsOnRoute = new CopyOnWriteArrayList<>(listOfWaypointPositionsOnRoute);
	}

	/**
	 * Resolves the floor-change algorithm's current floor id through the database, or returns null
	 * if that floor is not stored.
	 */
	public CFloor getPositionFloor() {
		final CFloor floor = MelvolorDatabase.getDatabase(CApplication.instance()
		                                                               .getApplicationContext())
		                                      .floorDao()
		                                      .get(floorChangeAlgorithm.getCurrentFloorId());
		if (floor != null) {
			return floor;
		}
		return null;
	}

	/**
	 * Asks the algorithm directly rather than reading the timer's snapshot, so the value is never
	 * snapped to the route.
	 */
	LatLng getAlgorithmPosition() {
		if (algorithm != null) {
			return algorithm.getPosition();
		}
		return null;
	}

	/**
	 * Turning diagnostics on or off removes every diagnostic object; if diagnostics are enabled,
	 * labels come back with the next accepted scan.
	 */
	@Subscribe
	public void onAlgorithmSettingsChanged(AlgorithmSettingsChanged event) {
		if (event.getType() == AlgorithmSettingsChanged.TYPE_DIAGNOSTIC) {
			removeDiagnostics();
		}
	}
}
