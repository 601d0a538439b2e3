package com.melvolor.sdk.api;

import com.melvolor.sdk.internal.api.modules.IHeatmarkersModule;
import com.melvolor.sdk.models.CBuilding;
import com.melvolor.sdk.models.CFloor;
import com.melvolor.sdk.models.CHeatmarker;
import com.melvolor.sdk.models.CRegion;

import java.util.List;

/**
 * Stores, retrieves, modifies, or removes heatmarkers.
 * Heat markers are specifically formatted data used by the SDK
 * to colorize floorplans (e.g. a room that is "hot" might appear red,
 * where an area that is "cold" might appear blue).
 */
public interface ModuleHeatmarkers
{
    /**
     * Get all heatmarkers for the given building.
     *
     * @param building the building you want to retrieve heatmarkers for
     * @return the heatmarkers for the given building
     */
    List<CHeatmarker> get(CBuilding building);

    /**
     * Asynchronous version of {@link #get(CBuilding) get}.
     */
    void get(CBuilding building, final Callback<List<CHeatmarker>> callback);

    /**
     * Get the heatmarkers that exist in a floor
     *
     * @param floor the floor to be used
     * @return the heatmarkers on the given floor
     */
    List<CHeatmarker> get(CFloor floor);

    /**
     * Asynchronous version of {@link #get(CFloor) get}.
     */
    void get(CFloor floor, final Callback<List<CHeatmarker>> callback);

    /**
     * Retrieve all of the heatmarkers that match the given region
     *
     * @param region the region to get heatmarkers on
     * @return the heatmarkers of a region
     */
    List<CHeatmarker> get(CRegion region);

    /**
     * Asynchronous version of {@link #get(CRegion) get}.
     */
    void get(CRegion region, final Callback<List<CHeatmarker>> callback);

    /**
     * Get the heatmarkers for the provided ID
     *
     * @param heatmarkerId the ID to retrieve heatmarkers for
     * @return the heatmarkers for the given ID
     */
    List<CHeatmarker> get(long heatmarkerId);

    /**
     * Asynchronous version of {@link #get(long) get}.
     */
    void get(long heatmarkerId, final Callback<List<CHeatmarker>> callback);

    /**
     * Get all the heatmarkers
     *
     * @return a complete list of all heatmarkers
     */
    List<CHeatmarker> getAll();

    /**
     * Asynchronous version of {@link #getAll() getAll}.
     */
    void getAll(final Callback<List<CHeatmarker>> callback);

    /**
     * Store a heatmarker in the database
     *
     * @param heatmarker the heatmarker to store
     * @return the id for the marker created
     */
    long create(CHeatmarker heatmarker);

    /**
     * Asynchronous version of {@link #create(CHeatmarker) create}.
     */
    void create(CHeatmarker heatmarker, final Callback<Long> callback);

    /**
     * Update a heatmarker in the database with any new information that has changed in the object
     *
     * @param heatmarker the heatmarker to modify
     */
    void update(CHeatmarker heatmarker);

    /**
     * Asynchronous version of {@link #update(CHeatmarker) update}.
     */
    void update(CHeatmarker heatmarker, final Callback<Void> callback);

    /**
     * Remove a heatmarker from the database
     *
     * @param heatmarkerId the heatmarker to remove
     */
    void delete(long heatmarkerId);

    /**
     * Asynchronous version of {@link #delete(long) delete}.
     */
    void delete(long heatmarkerId, final Callback<Void> callback);

    /**
     * Calculate a heatmarker value for the given request
     *
     * @param hreq the data to calculate with
     * @return the calculated value
     */
    double calculate(IHeatmarkersModule.CalculateHeatmarkerRequest hreq);

    /**
     * Asynchronous version of {@link #calculate(IHeatmarkersModule.CalculateHeatmarkerRequest) calculate}.
     */
    void calculate(IHeatmarkersModule.CalculateHeatmarkerRequest hreq, final Callback<Double> callback);
}
