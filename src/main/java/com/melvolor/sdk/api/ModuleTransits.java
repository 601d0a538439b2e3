package com.melvolor.sdk.api;

import com.melvolor.sdk.models.CBuilding;
import com.melvolor.sdk.models.CTransit;

import java.util.List;

/**
 * Module for doing CRUD operations related to transits (e.g.
 * stairs, elevators, escalators, etc.)
 */
public interface ModuleTransits {
    /**
     * Create transits within an indoor mapping floor.
     * @param buildingId Id of the building that the floor belongs to.
     * @param fromLevelId Id of the building floor that the transit goes from.
     * @return Ids of the created transits.
     */
    long[] create(long buildingId, long fromLevelId, int fromX, int fromY, int toX, int toY, final int type, String name, String description, int speed);

    /** Asynchronous version of {@link #create(long, long, int, int, int, int, int, String, String, int) #create}. */
    void create(long buildingId, long fromLevelId, int fromX, int fromY, int toX, int toY, final int type, String name, String description, int speed, final Callback<long[]> cb);

    /**
     * Delete existing transits.
     * @param transitIds Ids of the transits to delete.
     */
    void delete(long[] transitIds);

    /** Asynchronous version of {@link #delete(long[]) #delete(long[])} */
    void delete(long[] transitIds, final Callback<Void> cb);

    /**
     * Retrieve the transits within an indoor mapping floor.
     * @param floorId Id of the floor to retrieve transits for.
     * @return transits retrieved for the floor.
     */
    List<CTransit> get(long floorId);

    /** Asynchronous version of {@link #get(long) get(long)} */
    void get(long floorId, final Callback<List<CTransit>> cb);

    /**
     * Retrieve the transits within an indoor mapping building.
     * @param building Building to retrieve transits for.
     * @return Transits retrieved for the building.
     */
    List<CTransit> get(CBuilding building);

    /** Asynchronous version of {@link #get(CBuilding) get(Building)} */
    void get(CBuilding building, final Callback<List<CTransit>> cb);


}
