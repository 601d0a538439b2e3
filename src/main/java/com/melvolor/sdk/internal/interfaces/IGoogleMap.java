/*
 * Declares an accessor that exposes a Google Maps map object to its implementers.
 */
package com.melvolor.sdk.internal.interfaces;

import com.google.android.gms.maps.GoogleMap;

public interface IGoogleMap {

    GoogleMap getGoogleMap();
}
