package com.melvolor.sdk.internal.positioning;

import android.util.Pair;

import com.melvolor.sdk.internal.models.TransitsFilter;
import com.melvolor.sdk.models.CBuilding;
import com.melvolor.sdk.models.CFloor;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;

/**
 * Wrapper for the DirectionManager class, represents the minimum functionality
 */
public abstract class InnerDirection extends Observable {
    /**
     * Set this instance to a certain transitsfilter
     * @param transFil The filter to apply
     */
    protected abstract void setTransitsFilter(TransitsFilter transFil);


    /**
     * Sets the direction mode.
     *
     * @param predicate the mode to use
     */
    protected abstract void mode(DirectionManager.DirectionMode predicate);

    /**
     * Creates a path from the start position to the destination position in a given building, using the
     * given floors.
     *
     * @param startFloor    The start floor
     * @param targetFloor   The destination floor
     * @param startPosition The starting point of the path.
     * @param targetPosition The end point of the path
     * @param currentBuilding The building that the path is to be made in
     */
    protected abstract void createPath(final CFloor startFloor,
                                       final CFloor targetFloor,
                                       final LatLng startPosition,
                                       final LatLng targetPosition,
                                       final CBuilding currentBuilding);

    /**
     * Creates a path from the start position to the destination position, using the given floors
     *
     * @param startFloor    The start floor
     * @param targetFloor   The destination floor
     * @param startPosition The start position
     * @param targetPosition The destination position
     */
    protected abstract void createPath(final CFloor startFloor,
                                       final CFloor targetFloor,
                                       final LatLng startPosition,
                                       final LatLng targetPosition);


    /**
     * Sets up directions through multiple points.
     *
     * @param multipleStops the points and floors belonging to those points
     */
    protected abstract void createPath(final List<Pair<CFloor, LatLng>> multipleStops);


    /**
     * Returns the start and target LatLngs for a given floorId.
     *
     * @param floorId the id for the given floor
     * @return An object containing both the start and target position
     */
    protected abstract Pair<LatLng, LatLng> getStartAndEndPositions(long floorId);

    /**
     * Clears the current directions
     */
    protected abstract void clear();

    /**
     * Refreshes the current directions
     */
    protected abstract void refresh();

    /**
     * Gets the frames in the current path.
     *
     * @return the stored list
     */
    protected abstract LinkedList<PathFrame> getPath();

    /**
     * Maps the given items by their floorId for the current building.
     * @param positionDatas the list of objects, each holding a floorId
     */
    protected abstract void setFloorIdPositionDataMapCurrentBuilding(
            ArrayList<PositionData> positionDatas);
}
