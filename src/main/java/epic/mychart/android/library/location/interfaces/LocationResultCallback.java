package epic.mychart.android.library.location.interfaces;

import android.location.Location;

import com.google.android.gms.common.api.ResolvableApiException;

/**
 * Told by {@link epic.mychart.android.library.location.LocationFetcher} how a request for the
 * device's location went.
 */
public interface LocationResultCallback {
    /** The device's location settings allow the request; the location follows. */
    void onLocationSettingsSatisfied();

    /** The location settings must change first; the user can change them through the exception. */
    void onResolutionRequired(ResolvableApiException exception);

    /** The location settings don't allow the request and can't be changed from here. */
    void onResolutionFailed();

    /** The location, or null when none could be found. */
    void onLocationRetrieved(Location location);
}
