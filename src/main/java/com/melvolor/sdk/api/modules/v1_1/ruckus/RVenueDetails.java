package com.melvolor.sdk.api.modules.v1_1.ruckus;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/**
 * A venue with its outline; RVenueDetailsAdapter reads it.
 */
public class RVenueDetails extends RBaseVenue {

    private List<LatLng> coordinates;

    public void setCoordinates(List<LatLng> coordinates) {
        this.coordinates = coordinates;
    }
}
