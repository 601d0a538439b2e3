/*
 * Event carrying one PoiFilter, read back through its getter.
 */
package com.melvolor.sdk.internal.events;

import com.melvolor.sdk.internal.models.PoiFilter;

public class FilterEvent {

    private PoiFilter poiFilter;

    public FilterEvent(PoiFilter poiFilter) {
        this.poiFilter = poiFilter;
    }

    public PoiFilter getPoiFilter() {
        return poiFilter;
    }

}
