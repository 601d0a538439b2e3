/*
 * Asks for a product to be shown at a map coordinate. Both values are set once at construction and
 * have no setters.
 */
package com.melvolor.sdk.internal.events;

import com.melvolor.sdk.internal.api.models.ProductWrapper;
import com.google.android.gms.maps.model.LatLng;

public class ShowProductEvent {

    private ProductWrapper model;
    private LatLng position;

    public ShowProductEvent(ProductWrapper model, LatLng position) {
        this.model = model;
        this.position = position;
    }

    public ProductWrapper getModel() {
        return model;
    }

    public LatLng getPosition() {
        return position;
    }

}
