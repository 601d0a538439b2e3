package com.melvolor.sdk.api;

import com.melvolor.sdk.models.CTour;
import com.melvolor.sdk.models.CTourWaypoint;

import java.util.List;

/**
 * Module for CRUD operations related to static tour routes.
 */
public interface ModuleTours {

    /**
     * Creates a tour within an indoor mapping building.
     * @param tour Tour to create.
     * @return Id of created tour.
     */
    long create(CTour tour);

    /** Asynchronous version of {@link #create(CTour) #create}. */
    void create(CTour tour, final Callback<Long> cb);

    /**
     * Deletes an existing tour.
     * @param tourId Id of the tour to delete.
     */
    void delete(long tourId);

    /** Asynchronous version of {@link #delete(long) #delete}. */
    void delete(long tourId, final Callback<Void> cb);

    /**
     * Get all tours for a building.
     * @param buildingId Id of the building the tours belong to.
     * @return Tours within the provided building.
     */
    List<CTour> get(long buildingId);

    /** Asynchronous version of {@link #get(long) #get}. */
    void get(long buildingId, final Callback<List<CTour>> cb);

    /**
     * Creates new waypoints and assigns those waypoints to a Tour.
     */
    List<CTourWaypoint> addWaypoints(List<CTourWaypoint> waypoints);

    /** Asynchronous version of {@link #addWaypoints(List) #addWaypoints}. */
    void addWaypoints(List<CTourWaypoint> waypoints, final Callback<List<CTourWaypoint>> cb);

    /** Get the waypoints that were added to a tour. */
    List<CTourWaypoint> waypoints(final long tourId);

    /** Asynchronous version of {@link #waypoints(long) #waypoints}. */
    void waypoints(long tourId, final Callback<List<CTourWaypoint>> cb);

}
