package com.melvolor.sdk.internal.events;

import com.melvolor.sdk.models.CBaseFloorItem;

/**
 * The event fires when a new object was added to the map or should be added
 */
public class ItemAddedEvent {

    private CBaseFloorItem item;
    private boolean addToFloor;

    /**
     * The item is stored by reference, and addToFloor is kept exactly as passed.
     */
    public ItemAddedEvent(CBaseFloorItem items, boolean addToFloor) {
        this.item = items;
        this.addToFloor = addToFloor;
    }

    public CBaseFloorItem getItem() {
        return item;
    }

    public boolean isAddToFloor() {
        return addToFloor;
    }

}
