package com.melvolor.sdk.api;

import com.melvolor.sdk.models.CBuilding;
import com.melvolor.sdk.models.CFloor;
import com.melvolor.sdk.models.CWifiAccessPoint;

import java.util.List;

/**
 * Methods for the creation, retrieval,
 * updating, and deletion of wireless access points
 * in a floorplan.
 */
public interface ModuleWifiAccessPoint
{
    /**
     * Get the access points on the given building
     *
     * @param building what building those access points are on
     * @return a list of access points on the building
     */
    List<CWifiAccessPoint> get(CBuilding building);

    /**
     * Asynchronous version of {@link #get(CBuilding) get}.
     *
     * @param building what building those access points are on
     * @param callback the action that will be taken when the request goes through.
     */
    void get(CBuilding building, Callback<List<CWifiAccessPoint>> callback);

    /**
     * Return all access points within a specific floor
     *
     * @param floor the floor that those access points are on
     * @return a list of access points on the floor
     */
    List<CWifiAccessPoint> get(CFloor floor);

    /**
     * Asynchronous version of {@link #get(CFloor) get}.
     *
     * @param floor the floor that those access points are on
     * @param callback the action that will be taken when the request goes through.
     */
    void get(CFloor floor, Callback<List<CWifiAccessPoint>> callback);

    /**
     * Retrieve a single access point given a specific ID.
     *
     * @param wapId ID of the access point to retrieve
     * @return the access point retrieved
     */
    CWifiAccessPoint get(long wapId);

    /**
     * Asynchronous version of {@link #get(long) get}.
     *
     * @param wapId ID of the access point to retrieve
     * @param callback the action taken on the request
     */
    void get(long wapId, Callback<CWifiAccessPoint> callback);

    /**
     * Get all of the access points that match a building id
     *
     * @param buildingId ID of the building that those access points are on
     * @return list of access points available on the building
     */
    List<CWifiAccessPoint> getByParentBuildingId(long buildingId);

    /**
     * Asynchronous version of {@link #getByParentBuildingId(long) getByParentBuildingId}
     *
     * @param buildingId ID of the building that those access points are on.
     * @param callback the action taken with the retrieved access points
     */
    void getByParentBuildingId(long buildingId, Callback<List<CWifiAccessPoint>> callback);

    /**
     * Save an access point in the database
     *
     * @param mwap the access point to be stored
     * @return the ID of the access point
     */
    long create(CWifiAccessPoint mwap);

    /**
     * Asynchronous version of {@link #create(CWifiAccessPoint) create}.
     *
     * @param mwap the access point to be stored
     * @param callback the action taken on the access point
     */
    void create(CWifiAccessPoint mwap, Callback<Long> callback);

    /**
     * Update an access point among the list of stored access points
     *
     * @param mwap the access point to be updated
     */
    void update(CWifiAccessPoint mwap);

    /**
     * Asynchronous version of {@link #update(CWifiAccessPoint) update}.
     *
     * @param mwap the access point to be updated
     * @param callback the action taken on the access point
     */
    void update(CWifiAccessPoint mwap, Callback<Void> callback);

    /**
     * Remove an access point from the list of stored access points
     *
     * @param wapId ID of access point to remove
     */
    void delete(long wapId);

    /**
     * Asynchronous version of {@link #delete(long) delete}.
     *
     * @param wapId ID of access point to remove
     * @param callback the action taken on the list of access points
     */
    void delete(long wapId, Callback<Void> callback);
}
