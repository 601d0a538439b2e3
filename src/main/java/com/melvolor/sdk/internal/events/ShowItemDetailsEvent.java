/*
 * Asks for the details of a map item, holding that item, which is set once at construction.
 */
package com.melvolor.sdk.internal.events;

import com.melvolor.sdk.models.CMapItem;

public class ShowItemDetailsEvent {

    private CMapItem item;

    public ShowItemDetailsEvent(CMapItem item) {
        this.item = item;
    }

    public CMapItem getItem() {
        return item;
    }
}
