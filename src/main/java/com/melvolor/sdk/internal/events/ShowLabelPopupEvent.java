/*
 * Asks for a label popup for a floor item, holding that item, which is fixed at construction.
 */
package com.melvolor.sdk.internal.events;

import com.melvolor.sdk.models.CFloorItem;

public class ShowLabelPopupEvent {

    private CFloorItem item;

    public ShowLabelPopupEvent(CFloorItem item) {
        this.item = item;
    }

    public CFloorItem getItem() {
        return item;
    }

}
