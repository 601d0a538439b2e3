/*
 * Asks for a direction menu toward a label, optionally together with a map coordinate.
 */
package com.melvolor.sdk.internal.events;

import com.melvolor.sdk.models.CLabel;
import com.google.android.gms.maps.model.LatLng;

public class ShowDirectionMenuToLabel {

    private CLabel item;

    private LatLng position;

    /**
     * Leaves position null, so anything reading getPosition must handle null for events built this
     * way.
     */
    public ShowDirectionMenuToLabel(CLabel item) {
        this.item = item;
    }

    public ShowDirectionMenuToLabel(CLabel item, LatLng position) {
        this.item = item;
        this.position = position;
    }

    public CLabel getItem() {
        return item;
    }

    public LatLng getPosition() {
        return position;
    }
}
