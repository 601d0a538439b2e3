/*
 * Reports either a product shown at a map coordinate or, through cancel(), that nothing is shown.
 * The shown flag tells a consumer which of the two cases it received.
 */
package com.melvolor.sdk.internal.events;

import com.melvolor.sdk.internal.api.models.ProductWrapper;
import com.google.android.gms.maps.model.LatLng;

public class ProductShownEvent {

    private ProductWrapper product;
    private LatLng position;
    private boolean shown = false;

    /**
     * Uses the private no-argument constructor, so product and position stay null and isShown()
     * returns false.
     */
    public static ProductShownEvent cancel() {
        return new ProductShownEvent();
    }

    private ProductShownEvent() {

    }

    /**
     * Only this constructor sets shown to true. The product and position are stored as given, even
     * if they are null.
     */
    public ProductShownEvent(ProductWrapper product, LatLng position) {
        this.product = product;
        this.position = position;
        this.shown = true;
    }

    public ProductWrapper getProduct() {
        return product;
    }

    public LatLng getPosition() {
        return position;
    }

    public boolean isShown() {
        return shown;
    }
}
