/*
 * Contract for an observable outdoor route source: subclasses build a path between two positions
 * for a travel mode, expose it as GPathFrame items, and clear or refresh it.
 */
package com.melvolor.sdk.internal.positioning;

import com.melvolor.sdk.api.modules.v1_1.googleDirections.GPathFrame;
import com.melvolor.sdk.internal.api.modules.IGoogleDirectionsModule;
import com.google.android.gms.maps.model.LatLng;

import java.util.LinkedList;
import java.util.Observable;

public abstract class OuterDirection extends Observable {

    protected abstract void clear();
    protected abstract void createPath(LatLng startPosition, LatLng destinationPosition, IGoogleDirectionsModule.TravelMode travelMode);
    protected abstract void refresh();

    protected abstract LinkedList<GPathFrame> getPath();
}
