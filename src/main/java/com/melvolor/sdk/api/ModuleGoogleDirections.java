package com.melvolor.sdk.api;

import com.melvolor.sdk.api.modules.v1_1.googleDirections.GDirectionDetails;
import com.melvolor.sdk.internal.api.modules.IGoogleDirectionsModule;
import com.google.android.gms.maps.model.LatLng;

/**
 * Provides access to route information between two points
 */
public interface ModuleGoogleDirections {

    /**
     * Returns a detailed set of directions between two geopositions
     *
     * @param srcLatLng     the source geoposition
     * @param destLatLng    the destination geoposition
     * @param travelMode    the mode of transportation to get directions for
     * @param getFull       should full details be returned
     * @return              detailed results of the transport type leading to the destination geoposition
     */
    GDirectionDetails getDirectionBetweenGeopoints(final LatLng srcLatLng,
                                                   final LatLng destLatLng,
                                                   final IGoogleDirectionsModule.TravelMode travelMode,
                                                   boolean getFull);

    /**
     * Asynchronously returns a detailed set of directions between two geopositions
     *
     * @param srcLatLng             the source geoposition
     * @param destLatLng            the destination geoposition
     * @param travelMode            the mode of transportation to get directions for
     * @param getFull               should full details be returned
     * @param completionCallback    callback triggered on completion of the operation. The callback will be passed detailed results
     *                              of the transport type leading to the destination geoposition upon success.
     */
    void getDirectionBetweenGeopoints(final LatLng srcLatLng,
                                      final LatLng destLatLng,
                                      final IGoogleDirectionsModule.TravelMode travelMode,
                                      boolean getFull,
                                      final Callback<GDirectionDetails> completionCallback);
}
