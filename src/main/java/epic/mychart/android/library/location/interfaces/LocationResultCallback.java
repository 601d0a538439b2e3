package epic.mychart.android.library.location.interfaces;

import android.location.Location;

import com.google.android.gms.common.api.ResolvableApiException;

/**
 * Told by {@link epic.mychart.android.library.location.LocationFetcher} how a request for the
 * device's location went.
 */
public interface LocationResultCallback {
    /** The device's location settings allow the request; the location follows. */
    default void onLocationSettingsSatisfied() {
        onLocationServiceEnabled();
    }

    /** The location settings must change first; the user can change them through the exception. */
    void onResolutionRequired(ResolvableApiException exception);

    /** The location settings don't allow the request and can't be changed from here. */
    default void onResolutionFailed() {
        onLocationServiceDisabled();
    }

    /** The location, or null when none could be found. */
    default void onLocationRetrieved(Location location) {
        onLocationReceived(location);
    }

    /** The name some callers give {@link #onLocationSettingsSatisfied()}. */
    default void onLocationServiceEnabled() {
    }

    /** The name some callers give {@link #onResolutionFailed()}. */
    default void onLocationServiceDisabled() {
    }

    /** The name some callers give {@link #onLocationRetrieved(Location)}. */
    default void onLocationReceived(Location location) {
    }
}
