/*
 * Gets the device location from the fused location provider and hands it to one registered
 * LocationResultCallback, keeping the best fix seen so far in lastLocation. subscribe goes
 * straight to fetchLocation, while observeLocation first checks the location settings and reports
 * whether they are satisfied, resolvable or not resolvable, fetching only when they are satisfied.
 * fetchLocation reuses lastLocation while it is at most ten minutes old; otherwise it asks for the
 * provider's last location and, if that is null, starts high-accuracy updates that handleLocation
 * stops after the first result. onDestroy and unsubscribe drop the callback.
 */
package epic.mychart.android.library.location;

import android.content.Context;
import android.location.Location;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.brivitra.patientengagement.core.permissions.PermissionGroup;
import com.brivitra.patientengagement.core.permissions.PermissionUtil;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;

import epic.mychart.android.library.location.interfaces.LocationResultCallback;

public class LocationFetcher implements DefaultLifecycleObserver {

    /**
     * Created lazily by getInstance from the application context.
     */
    private static LocationFetcher instance;
    private final Context context;
    /**
     * Only one callback is held at a time: subscribe with a non-null callback and observeLocation
     * each replace it, so an earlier subscriber stops receiving results.
     */
    private LocationResultCallback callback;
    /**
     * The best fix so far as judged by isBetterLocation; fetchLocation reuses it while it is
     * fresh.
     */
    private Location lastLocation;
    /**
     * Receives the fallback updates requested in fetchLocation; handleLocation removes it, so
     * updates stop after the first result.
     */
    private final LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(@NonNull LocationResult result) {
            handleLocation(result.getLastLocation());
        }
    };
    private FusedLocationProviderClient fusedClient;

    public LocationFetcher(Context context) {
        this.context = context;
        if (fusedClient == null) {
            fusedClient = LocationServices.getFusedLocationProviderClient(context);
        }
    }

    /**
     * Synchronized so concurrent first calls create a single instance; the context passed on later
     * calls is ignored.
     */
    public static synchronized LocationFetcher getInstance(Context context) {
        if (instance == null) {
            instance = new LocationFetcher(context.getApplicationContext());
        }
        return instance;
    }

    // Step 1: Check if location settings are satisfied
    private void checkLocationSettings() {
        SettingsClient settingsClient = LocationServices.getSettingsClient(context);
        LocationSettingsRequest locationSettingsRequest = buildSettingsRequest();

        settingsClient.checkLocationSettings(locationSettingsRequest)
                .addOnCompleteListener(task -> {
                    try {
                        // A failed check is rethrown as ApiException so the catch can branch on
                        // its status code.
                        task.getResult(ApiException.class);
                        // Location settings are satisfied
                        if (callback != null) {
                            callback.onLocationSettingsSatisfied();
                        }
                        // The location is requested only after the settings pass; neither failure
                        // branch fetches anything.
                        fetchLocation();  // Proceed with getting the location
                    } catch (ApiException ex) {
                        if (ex.getStatusCode() == LocationSettingsStatusCodes.RESOLUTION_REQUIRED) {
                            // Location settings are not satisfied but can be resolved by the user
                            if (callback != null) {
                                // RESOLUTION_REQUIRED failures arrive as ResolvableApiException,
                                // which the callback can use to show the system settings dialog.
                                callback.onResolutionRequired((ResolvableApiException) ex);
                            }
                        } else {
                            // Settings cannot be resolved
                            if (callback != null) {
                                callback.onResolutionFailed();
                            }
                        }
                    }
                });
    }

    // Step 2: Handle location (whether it's a cached or freshly fetched one)
    private void handleLocation(Location location) {
        if (fusedClient != null) {
            // Runs for last-known and update results alike; removing the callback here ends the
            // fallback updates, and does nothing when none were requested.
            fusedClient.removeLocationUpdates(locationCallback);  // Stop location updates
        }

        // When the new fix is judged worse, lastLocation keeps the earlier one, and that earlier
        // fix is what the callback receives.
        if (isBetterLocation(location)) {
            lastLocation = location;
        }

        // Return either last known or freshly fetched location to the callback
        if (callback != null) {
            callback.onLocationRetrieved(lastLocation);
        }
    }

    /**
     * With a null callback the fetcher is not registered as an observer and the existing callback
     * stays in place, but a fetch still runs and reports to it.
     */
    public void subscribe(LifecycleOwner owner, LocationResultCallback callback) {
        if (callback != null) {
            owner.getLifecycle().addObserver(this);
            this.callback = callback;
        }

        fetchLocation();
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onDestroy(owner);
        owner.getLifecycle().removeObserver(this);
        // The callback is cleared even if a different owner has registered one since.
        callback = null;
    }

    private void fetchLocation() {
        // Without a client or any location permission nothing is reported at all, not even null.
        if (fusedClient == null || !PermissionUtil.checkPermissionAny(context, PermissionGroup.LOCATION)) {
            return;
        }

        // A fix taken 9 minutes ago is reported at once without contacting the provider; one taken
        // 11 minutes ago triggers a new request.
        if (!isStale(lastLocation)) {
            // Return cached location if it's not stale
            if (callback != null) {
                callback.onLocationRetrieved(lastLocation);
            }
        } else {
            // Fetch fresh location
            fusedClient.getLastLocation()
                    .addOnSuccessListener(location -> {
                        if (location == null) {
                            // With no last location, high-accuracy updates are requested every 10
                            // s, at fastest every 5 s, on the main looper, until handleLocation
                            // removes them.
                            LocationRequest fallbackLocationRequest = LocationRequest.create()
                                    .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                                    .setInterval(10000)
                                    .setFastestInterval(5000);
                            fusedClient.requestLocationUpdates(fallbackLocationRequest, locationCallback, context.getMainLooper());
                        } else {
                            handleLocation(location);
                        }
                    })
                    .addOnFailureListener(e -> {
                        // On failure the callback gets null and lastLocation is left unchanged.
                        if (callback != null) {
                            callback.onLocationRetrieved(null);
                        }
                    });
        }
    }


    /**
     * Unlike subscribe, this registers the observer unconditionally and fetches only after the
     * settings check succeeds.
     */
    public void observeLocation(LifecycleOwner owner, final LocationResultCallback callback) {
        owner.getLifecycle().addObserver(this);
        this.callback = callback;
        checkLocationSettings();
    }

    /**
     * Returns at once; when lastLocation is null it starts an asynchronous read that fills
     * lastLocation only for a later call, so the first call returns null.
     */
    public Location getLastKnownLocation() {
        if (lastLocation == null) {
            if (PermissionUtil.checkPermission(context, PermissionGroup.LOCATION)) {
                fusedClient.getLastLocation()
                        .addOnSuccessListener(location -> {
                            if (location != null) {
                                lastLocation = location;
                            }
                        });
            }
        }
        return lastLocation;
    }

    public void unsubscribe(LifecycleOwner owner) {
        owner.getLifecycle().removeObserver(this);
        callback = null;
    }


    // A high accuracy request together with a low-frequency balanced power request.
    private LocationSettingsRequest buildSettingsRequest() {
        // The settings check covers both requests: high accuracy every 10 s (fastest 5 s) and
        // balanced power hourly (fastest 1 min).
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        LocationRequest highAccuracyLocationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(10000)
                .setFastestInterval(5000);
        LocationRequest balancedLocationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
                .setInterval(3600000)
                .setFastestInterval(60000);
        builder.addLocationRequest(highAccuracyLocationRequest);
        builder.addLocationRequest(balancedLocationRequest);
        return builder.build();
    }

    private boolean isStale(Location location) {
        if (location == null) {
            return true;
        }
        long maxAge = 10 * 60 * 1000; // 10 minutes
        long locationAge = System.currentTimeMillis() - location.getTime();

        return locationAge > maxAge;
    }

    private boolean isBetterLocation(Location location) {
        if (lastLocation == null) {
            // A new location is always better than no location
            return true;
        }

        // Check if the new location is newer in time.
        long timeDelta = location.getTime() - lastLocation.getTime();
        // Two minutes is the window: a fix 3 minutes newer wins and one 3 minutes older loses,
        // whatever their accuracy; within the window accuracy decides.
        boolean isSignificantlyNewer = timeDelta > 1000 * 60 * 2;
        boolean isSignificantlyOlder = timeDelta < -1000 * 60 * 2;
        boolean isNewer = timeDelta > 0;

        // If it's significantly newer, it's better. If it's significantly older, it's worse.
        if (isSignificantlyNewer) {
            return true;
        } else if (isSignificantlyOlder) {
            return false;
        }

        // Check whether the new location is more accurate.
        int accuracyDelta = (int) (location.getAccuracy() - lastLocation.getAccuracy());
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;
        boolean isSignificantlyLessAccurate = accuracyDelta > 200;

        if (isMoreAccurate) {
            return true;
        } else if (isNewer && !isLessAccurate) {
            // A fix that is 30 s newer with 25 m accuracy against 10 m gives a delta of 15, which
            // is below 200, so it is accepted by the next branch; the same fix 30 s older is
            // rejected.
            return true;
        } else if (isNewer && !isSignificantlyLessAccurate) {
            return true;
        }

        return false;
    }

}
