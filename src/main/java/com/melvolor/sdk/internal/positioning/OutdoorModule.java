/*
 * Wraps the fused location provider in one shared instance that takes each location fix, records
 * the speed and the fix, and notifies its observers after every fix. When a route's waypoint list
 * is set, the positioning mode is 0 and the in-building state is non-null, each fix is projected
 * onto the nearest route segment. If the fix lies more than 30 metres from that point, an animated
 * dotted polyline is drawn from the fix to the route. getPosition snaps the reported position to
 * the route only within that distance. The class also reads last-known fixes from the platform
 * LocationManager and formats GPS satellite data as text.
 */
package com.melvolor.sdk.internal.positioning;

import android.Manifest;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.PointF;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.text.TextUtils;
import android.view.animation.LinearInterpolator;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.R;
import com.melvolor.sdk.internal.events.ReDrawPathEvent;
import com.melvolor.sdk.internal.events.ReadyReDrawPathEvent;
import com.melvolor.sdk.internal.utils.BaseGoogleClientListener;
import com.melvolor.sdk.internal.utils.Log;
import com.melvolor.sdk.internal.utils.MainDeepZoomListener;
import com.melvolor.sdk.internal.utils.MapUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.Dot;
import com.google.android.gms.maps.model.Gap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PatternItem;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.SphericalUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;

public class OutdoorModule extends Observable {

	/**
	 * Used in three roles: polyline width, the distance limit in metres for snapping and for
	 * drawing the assistance line, and both the dash-pattern array length and the animator's end
	 * value.
	 */
	final float dotSize = 30;
	/**
	 * Milliseconds. Only the balanced pair is used in this class, by the shared instance.
	 */
	public static final long BALANCED_INTERVAL = 30000, BALANCED_FASTEST_INTERVAL = 10000,
			HIGH_ACCURACY_INTERVAL = 5000, HIGH_ACCURACY_FASTEST_INTERVAL = 3000;

	/**
	 * Built at class load, so the constructor's CApplication lookups run on first access to the
	 * class and need the application instance to exist by then.
	 */
	private static final OutdoorModule INSTANCE = new OutdoorModule(BALANCED_INTERVAL, BALANCED_FASTEST_INTERVAL,
			LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

	/**
	 * Used by isBetterLocation to decide whether two fixes are far enough apart in time for age
	 * alone to pick the winner.
	 */
	private static final int TWO_MINUTES = 120000;

	private long interval, fastestInterval, lastTimestamp;
	private int priority;
	private double lastSpeed;

	/**
	 * Style for the assistance line, reused each time the line is added again.
	 */
	private final PolylineOptions polylineOptions = new PolylineOptions().zIndex(5f).geodesic(true).
			width(dotSize).color(ContextCompat.getColor(CApplication.instance().getApplicationContext(), R.color.dull_red));

	/**
	 * End waypoint of the segment nearest the last projection, not the projected point itself.
	 */
	private LatLng nearestPointOnLine;

	/**
	 * Last projection onto the route. It is kept when a new projection fails, and cleared whenever
	 * route snapping does not apply.
	 */
	private LatLng positionOnLine;

	private LocationCallback locationCallback = new LocationCallback() {
		@Override
		public void onLocationResult(LocationResult locationResult) {

			// Each location in a batch is handled in turn, with its own observer notification and
			// outdoor position check.
			for (Location location : locationResult.getLocations()) {

				long now = System.currentTimeMillis();
				// Speed is recorded only from the second fix on, so after the first fix lastSpeed
				// and fastMovement keep their previous values.
				if (lastTimestamp > 0L && lastLocation != null) {

					lastSpeed = location.getSpeed(); // metres per second
					fastMovement = lastSpeed > SPEED_THRESHOLD; // triggers understanding that user moving fast when true
				}
				Log.d("OutdoorModule", "GPS MODULE [" + location.getLatitude() + ", " + location.getLongitude()
						+ "], speed: " + lastSpeed + " mps");

				lastTimestamp = now;
				lastLocation = location;

				// When directions are enabled but no waypoints are stored yet, asks through the
				// bus for an outdoor path redraw.
				if (PositioningModule.get().getDirectionFragment() != null && MainDeepZoomListener.get() != null
						&& PositioningModule.get().getDirectionFragment().isEnable() && listOfWaypointPositionsOnRoute != null
						&& listOfWaypointPositionsOnRoute.isEmpty()) {

					CApplication.BUS.post(new ReadyReDrawPathEvent(true));
					CApplication.BUS.post(new ReDrawPathEvent(false).setMode(ReDrawPathEvent.ReDrawMode.OUTDOOR));
				}

				// Snapping needs a non-empty route, mode 0 and a non-null in-building state.
				// Otherwise any assistance line and its animator are removed and the projection is
				// forgotten.
				if (listOfWaypointPositionsOnRoute == null || listOfWaypointPositionsOnRoute.isEmpty()
						|| PositioningModule.get().getMode() != 0 || PositioningModule.get().isUserInBuilding() == null) {
					if (routeAssistanceLine != null) {
						MainDeepZoomListener.get().removePolyline(routeAssistanceLine);
						routeAssistanceLine = null;
						polylineAnimator.cancel();
						polylineAnimator = null;
					}
					positionOnLine = null;
				} else {
					LatLng nearestOnRoute = getPositionOnLine(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()));
					// For example, a fix 45 m from its route point exceeds 30, so the line is
					// drawn or updated. At 20 m the line is removed instead.
					if (SphericalUtil.computeDistanceBetween(nearestOnRoute, new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude())) > dotSize) {
						if (routeAssistanceLine == null) {
							routeAssistanceLine = MainDeepZoomListener.get().addPolyline(polylineOptions);
							// Counts 0 to 30 linearly over 6 seconds and restarts forever, driving
							// the dot pattern's movement.
							polylineAnimator = ValueAnimator.ofInt(0, (int) dotSize);
							polylineAnimator.setDuration(6000);
							polylineAnimator.setRepeatCount(ValueAnimator.INFINITE);
                            polylineAnimator.setRepeatMode(ValueAnimator.RESTART);
                            polylineAnimator.setInterpolator(new LinearInterpolator());
                            // Shared by every frame and fully rewritten on each update.
                            final PatternItem[] patternItems = new PatternItem[(int) dotSize];
							polylineAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
								@Override
								public void onAnimationUpdate(ValueAnimator valueAnimator) {

                                    // Each slot starts as a 30-pixel gap, so no dots are left over
                                    // from the previous frame.
                                    for(int k = 0; k < (int) dotSize; k++)
                                        patternItems[k] = new Gap(dotSize);

                                    int animatedValue = (int)valueAnimator.getAnimatedValue();

                                    // The end value 30 is skipped, so on that frame the line keeps
                                    // the previous pattern.
                                    if(animatedValue != (int)dotSize) {
                                        int dotInterval = 3;
                                        // Every third slot from animatedValue % 3 becomes a dot.
                                        // For example, value 7 gives offset 1 and dots at slots 1,
                                        // 4, ..., 28. As the offset cycles through 0, 1 and 2, the
                                        // dots appear to move along the line.
                                        for (int i = animatedValue % dotInterval; i < (int) dotSize; i += dotInterval) {
                                            patternItems[i] = new Dot();
                                        }
                                        // Guards frames that arrive after the line field has been
                                        // cleared and before the animator is cancelled.
                                        if (routeAssistanceLine != null)
										    routeAssistanceLine.setPattern(Arrays.asList(patternItems));
									}
								}
							});
							polylineAnimator.start();
						}
						// Both endpoints are refreshed on every fix, whether the line is new or
						// already exists.
						routeAssistanceLine.setPoints(Arrays.asList(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()),
								nearestOnRoute));
					} else {
						if (routeAssistanceLine != null) {
							MainDeepZoomListener.get().removePolyline(routeAssistanceLine);
							routeAssistanceLine = null;
							polylineAnimator.cancel();
							polylineAnimator = null;
						}
					}
				}
				// Runs once per fix, after the assistance line is settled, so observers and the
				// outdoor position check see the new lastLocation.
				setChanged();
				notifyObservers();
				PositioningModule.get().checkOutdoorPosition();
			}
		}
	};

	//internal static
	private static final double SPEED_THRESHOLD = 8.9408;

	private LocationManager locationManager;

	//internal
	private LocationRequest locationRequest;
	private BaseGoogleClientListener googleClientListener;
	private FusedLocationProviderClient fusedLocationClient;
	/**
	 * updatesRequested is set once updates are requested in onConnected. It keeps start from
	 * reconnecting and stop from removing updates twice.
	 */
	private boolean updatesRequested, fastMovement;
	private Location lastLocation;
	private List<LatLng> listOfWaypointPositionsOnRoute;
	private Polyline routeAssistanceLine;
	private ValueAnimator polylineAnimator;

	private OutdoorModule(long interval, long fastestInterval, int priority) {
		if (locationManager == null)
			locationManager = (LocationManager) CApplication.instance()
					.getSystemService(Context.LOCATION_SERVICE);

		// The values are also stored in the fields, so later setters and
		// applyLocationRequestChanges start from them.
		this.locationRequest = new LocationRequest();
		this.locationRequest.setInterval(this.interval = interval);
		this.locationRequest.setFastestInterval(this.fastestInterval = fastestInterval);
		this.locationRequest.setPriority(this.priority = priority);

		this.googleClientListener = new BaseGoogleClientListener(CApplication.instance().getApplicationContext()) {
			@Override
			protected void onConnected() {
				// Requests updates only once per connection cycle. stop() clears the flag again.
				if (!updatesRequested) {
					updatesRequested = true;
					fusedLocationClient = LocationServices.getFusedLocationProviderClient(CApplication.instance()
							.getApplicationContext());
					// Updates are requested only when both fine and coarse permissions are granted
					// at connection time.
					if (ActivityCompat.checkSelfPermission(CApplication.instance().getApplicationContext(),
							Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
							&& ActivityCompat.checkSelfPermission(CApplication.instance().getApplicationContext(),
							Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
						// Callbacks are delivered on the looper of the thread running onConnected.
						fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
					}
				}
			}

			@Override
			public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
				com.melvolor.sdk.internal.utils.Log.e("OutdoorModule", "Failed to get GPS client connection: "
						+ connectionResult.getErrorMessage());
			}
		};
		this.googleClientListener.onCreate(null);

		this.listOfWaypointPositionsOnRoute = new ArrayList<>();
	}

	public static OutdoorModule get() {
		return INSTANCE;
	}

	/**
	 * The three setters only store values. They take effect when applyLocationRequestChanges
	 * rebuilds the request.
	 */
	public OutdoorModule setInterval(long value) {
		this.interval = value;
		return this;
	}

	public OutdoorModule setFastestInterval(long value) {
		this.fastestInterval = value;
		return this;
	}

	public OutdoorModule setPriority(int value) {
		this.priority = value;
		return this;
	}

	/**
	 * Removes updates registered with the old request, builds a new request from the current
	 * fields, then reconnects so onConnected registers it.
	 */
	public void applyLocationRequestChanges() {
		stop();
		this.locationRequest = new LocationRequest()
				.setInterval(interval)
				.setFastestInterval(fastestInterval)
				.setPriority(priority);
		start();
	}

	public void start() {
		// Acts only when no updates are active and the client is not connected.
		if (!updatesRequested && (googleClientListener != null && !googleClientListener.isConnected()))
			googleClientListener.onStart();
	}

	public void stop() {
		// When this flag is true, onConnected has already assigned fusedLocationClient.
		if (updatesRequested) {
			updatesRequested = false;
			fusedLocationClient.removeLocationUpdates(locationCallback);
			if (googleClientListener != null && googleClientListener.isConnected())
				googleClientListener.onStop();
		}
	}

	/**
	 * Returns the latest raw fix from the callback with no route snapping, or null before the
	 * first fix.
	 */
	public LatLng getLastKnowLocation() {
		return lastLocation != null ? new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()) : null;
	}

	public synchronized LatLng getPosition() {
		if (lastLocation == null)
			return null;

		LatLng latLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());

		// Same conditions as in the callback. Otherwise the raw fix is returned and the stored
		// projection is dropped.
		if(listOfWaypointPositionsOnRoute != null && !listOfWaypointPositionsOnRoute.isEmpty()
				&& PositioningModule.get().getMode() == 0
				&& PositioningModule.get().isUserInBuilding() != null) {
			LatLng latLngOnLine = getPositionOnLine(latLng);
			LatLng lastKnowLatLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
			// Snaps only within 30 metres. For example, a projection 12 m away is returned, while
			// one 40 m away leaves the raw fix.
			if (SphericalUtil.computeDistanceBetween(latLngOnLine, lastKnowLatLng) <= dotSize)
				latLng = latLngOnLine;
		} else
			positionOnLine = null;

		return latLng;
	}

	/**
	 * Prefers a fresh projection, then the previous one, then the input itself. It also updates
	 * positionOnLine and, through the search, nearestPointOnLine.
	 */
	private LatLng getPositionOnLine(final LatLng lastGPSPosition) {
		LatLng latLngOnLine = nearestPolylineLocationToCoordinate(lastGPSPosition);
		if(latLngOnLine != null)
			positionOnLine = latLngOnLine;
		return positionOnLine == null ? lastGPSPosition : positionOnLine;
	}

	/**
	 * Treats longitude and latitude as planar x and y floats and checks each pair of consecutive
	 * waypoints. With fewer than two waypoints the loop never runs and null is returned.
	 */
	private LatLng nearestPolylineLocationToCoordinate(LatLng latLngPosition) {

		double smallestDistance = Double.MAX_VALUE;
		PointF smallestPoint = null;
		LatLng smallest = null;
		PointF point = new PointF((float)latLngPosition.longitude, (float)latLngPosition.latitude);

		for (int i = 0; i < listOfWaypointPositionsOnRoute.size() - 1; i++) {
			LatLng current = listOfWaypointPositionsOnRoute.get(i);
			PointF p1 = new PointF((float)current.longitude, (float)current.latitude);
			current = listOfWaypointPositionsOnRoute.get(i + 1);
			PointF p2 = new PointF((float)current.longitude, (float)current.latitude);
			PointF candidatePoint = MapUtils.findPointOnLineSegment(point, p1, p2);
			double distance = MapUtils.getDistance(point, candidatePoint);
			// The strict comparison means that on a tie the earlier segment wins.
			if (distance < smallestDistance) {
				smallestPoint = candidatePoint;
				smallestDistance = distance;
				smallest = listOfWaypointPositionsOnRoute.get(i + 1);
			}
		}
		if (smallestPoint != null) {
			nearestPointOnLine = smallest;
			// Converts back from x = longitude and y = latitude.
			return new LatLng(smallestPoint.y, smallestPoint.x);
		}
		return null;
	}

	/**
	 * Needs both location permissions and a LocationManager. A null provider merges the GPS,
	 * network and passive fixes. A provider name picks that one. Any other name gives null.
	 */
	@SuppressLint("MissingPermission")
	public Location getLastKnownLocation(String provider) {
		if (ActivityCompat.checkSelfPermission(CApplication.instance().getApplicationContext(),
				Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
				&& ActivityCompat.checkSelfPermission(CApplication.instance().getApplicationContext(),
				Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			if (locationManager == null)
				return null;

			if (provider == null) {
				Location gpsLocation = null;
				try {
					gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				} catch (IllegalArgumentException ignored) {
				}
				Location networkLocation = null;
				try {
					networkLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				} catch (IllegalArgumentException ignored) {
				}
				Location passiveLocation = null;
				try {
					passiveLocation = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
				} catch (IllegalArgumentException ignored) {
				}
				// first available fix, preferring gps, then network, then passive
				Location bestLocation = gpsLocation != null ? gpsLocation
						: networkLocation != null ? networkLocation : passiveLocation;
				// Each candidate is compared against this first-available fix, and later checks
				// override earlier ones, so passive has the final say.
				if (bestLocation == null)
					return null;
				// For example, with GPS as the best fix, GPS compared with itself gives a time and
				// accuracy delta of 0, so false, and the result is still GPS. A network fix three
				// minutes newer would then replace it.
				Location shortListedLocation = gpsLocation != null && isBetterLocation(gpsLocation, bestLocation) ?
						gpsLocation : bestLocation;
				shortListedLocation = networkLocation != null && isBetterLocation(networkLocation, bestLocation)
						? networkLocation
						: shortListedLocation;
				return passiveLocation != null && isBetterLocation(passiveLocation, bestLocation)
						? passiveLocation
						: shortListedLocation;
			} else {
				if (android.text.TextUtils.equals(provider, LocationManager.GPS_PROVIDER)) {
					try {
						return locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
					} catch (IllegalArgumentException e) {
						return null;
					}
				} else if (android.text.TextUtils.equals(provider, LocationManager.NETWORK_PROVIDER)) {
					try {
						return locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
					} catch (IllegalArgumentException e) {
						return null;
					}
				} else if (android.text.TextUtils.equals(provider, LocationManager.PASSIVE_PROVIDER)) {
					try {
						return locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
					} catch (IllegalArgumentException e) {
						return null;
					}
				} else {
					return null;
				}
			}
		}
		return null;
	}

	private boolean isBetterLocation(Location location, Location currentBestLocation) {

		if(currentBestLocation == null)
			return true;

		// For example, a candidate 150 s newer returns true at once, and one 150 s older returns
		// false. Only within two minutes does accuracy decide.
		long timeDelta = location.getTime() - currentBestLocation.getTime();

		boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
		boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
		boolean isNewer = timeDelta > 0L;

		if(isSignificantlyNewer)
			return true;
		else if(isSignificantlyOlder)
			return false;

		// Location accuracy is a radius in metres. The cast truncates, so a difference of 0.6
		// counts as 0.
		int accuracyDelta = (int)(location.getAccuracy() - currentBestLocation.getAccuracy());

		boolean isLessAccurate = accuracyDelta < 0;
		boolean isMoreAccurate = accuracyDelta > 0;
		boolean isSignificantlyLessAccurate = accuracyDelta > 200;

		//noinspection RedundantIfStatement
		if(isLessAccurate || isNewer && !isMoreAccurate || isNewer && !isSignificantlyLessAccurate)
			return true;

		return false;
	}

	/**
	 * Metres per second from the latest fix, not counting the first.
	 */
	public double getSpeed() {
		return lastSpeed;
	}

	/**
	 * True when the last recorded speed exceeds SPEED_THRESHOLD.
	 */
	public boolean isFastMovement() {
		return fastMovement;
	}

	public LocationManager getLocationManager() {
		return locationManager;
	}

	/**
	 * Returns null without the fine permission or a LocationManager, and otherwise returns the
	 * satellites from the platform GpsStatus.
	 */
	@SuppressLint("MissingPermission")
	private Iterable<GpsSatellite> getSatellites() {

		if (ActivityCompat.checkSelfPermission(CApplication.instance().getApplicationContext(),
				Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			return null;
		}

		if (locationManager == null)
			return null;

		GpsStatus status = locationManager.getGpsStatus(null);
		return status != null ? status.getSatellites() : null;
	}

	/**
	 * Each satellite becomes "<prn.snr.azimuth.elevation.almanac.ephemeris.usedInFix>", joined
	 * with commas. Returns null when no satellites are listed.
	 */
	public String gpsSatelliteStats() {

		Iterable<GpsSatellite> iGpsSatellite = getSatellites();

		if (iGpsSatellite != null) {

			List<String> gpsSatellites = new ArrayList<>();

			for (GpsSatellite gpsSatellite : iGpsSatellite) {

				gpsSatellites.add(String.format("<%d.%f.%f.%f.%b.%b.%b>",
						gpsSatellite.getPrn(),
						gpsSatellite.getSnr(),
						gpsSatellite.getAzimuth(),
						gpsSatellite.getElevation(),
						gpsSatellite.hasAlmanac(),
						gpsSatellite.hasEphemeris(),
						gpsSatellite.usedInFix()));
			}
			return !gpsSatellites.isEmpty() ? TextUtils.join(",", gpsSatellites.toArray()) : null;
		}
		return null;
	}

	/**
	 * Same format as gpsSatelliteStats, limited to satellites used in the fix and without the
	 * usedInFix field.
	 */
	public String gpsSatelliteFix() {

		Iterable<GpsSatellite> iGpsSatellite = getSatellites();

		if (iGpsSatellite != null) {

			List<String> gpsSatellites = new ArrayList<>();

			for (GpsSatellite gpsSatellite : iGpsSatellite) {
				if (gpsSatellite.usedInFix())
					gpsSatellites.add(String.format("<%d.%f.%f.%f.%b.%b>",
							gpsSatellite.getPrn(),
							gpsSatellite.getSnr(),
							gpsSatellite.getAzimuth(),
							gpsSatellite.getElevation(),
							gpsSatellite.hasAlmanac(),
							gpsSatellite.hasEphemeris()));
			}
			return !gpsSatellites.isEmpty() ? TextUtils.join(",", gpsSatellites.toArray()) : null;
		}
		return null;
	}

	public LatLng getNearestPointOnLine() {
		return nearestPointOnLine;
	}

	/**
	 * The field is set in the constructor and never assigned null here. A null argument empties
	 * the list in place and removes the assistance line and its animator. A non-null argument
	 * replaces the list with a copy.
	 */
	public void setListOfWaypointPositionsOnRoute(List<LatLng> listOfWaypointPositionsOnRoute) {
		if(this.listOfWaypointPositionsOnRoute != null) {
			if(listOfWaypointPositionsOnRoute == null) {
				this.listOfWaypointPositionsOnRoute.clear();
				if(routeAssistanceLine != null) {
					MainDeepZoomListener.get().removePolyline(routeAssistanceLine);
					routeAssistanceLine = null;
					polylineAnimator.cancel();
					polylineAnimator = null;
				}
			} else
				this.listOfWaypointPositionsOnRoute = new ArrayList<>(listOfWaypointPositionsOnRoute);
		}
	}
}
