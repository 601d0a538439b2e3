package com.melvolor.sdk.internal.positioning;

import android.util.Pair;

import com.melvolor.sdk.internal.models.TransitsFilter;
import com.melvolor.sdk.models.CBuilding;
import com.melvolor.sdk.models.CFloor;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

/**
 * Base for path finders. It extends Observable so an implementation can notify listeners as its
 * computation progresses.
 */
public abstract class PositioningAlgorithm extends Observable {

    public abstract void computePath(ArrayList<PositionData> listOfData, CBuilding cBuilding, CFloor startFloor, CFloor currentEndFloor, LatLng startPos, LatLng endPos, TransitsFilter transitsFilter);

    /**
     * Gets the start and end vertexes
     *
     * @return a Pair with start vertex as first element and end vertex as second
     */
    protected abstract Pair<Vertex, Vertex> getStartAndEndVertexes();

    public abstract List<Vertex> getPathAndClear();

}
