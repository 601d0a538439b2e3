/*
 * Carries the CMapItem that was clicked and an android.graphics.Point holding the integer x and y
 * of that click.
 */
package com.melvolor.sdk.internal.events;

import android.graphics.Point;

import com.melvolor.sdk.models.CMapItem;

/**
 * run when user clicks on the object on map
 */
public class FloorItemClickedEvent {

    private CMapItem mapItem;
    private Point position;

    /**
     * The parameter is named mapItems, but it takes a single CMapItem.
     */
    public FloorItemClickedEvent(CMapItem mapItems, Point position) {
        this.mapItem = mapItems;
        this.position = position;
    }

    public CMapItem getMapItem() {
        return mapItem;
    }

    public Point getPosition() {
        return position;
    }

}
