/*
 * Carries the CMapItem concerned; getItem returns that mapItem field.
 */
package com.melvolor.sdk.internal.events;

import com.melvolor.sdk.models.CMapItem;

/** object was removed from the map */
public class ItemDeletedEvent {

    private CMapItem mapItem;

    public ItemDeletedEvent(CMapItem mapItem) {
        this.mapItem = mapItem;
    }

    public CMapItem getItem() {
        return mapItem;
    }
}
