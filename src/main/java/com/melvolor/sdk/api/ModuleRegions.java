package com.melvolor.sdk.api;

import com.melvolor.sdk.models.CBuilding;
import com.melvolor.sdk.models.CFloor;
import com.melvolor.sdk.models.CRegion;

import java.util.List;

/**
 * Module for creating, reading, updating, and deleting data Blended Regions.
 */
public interface ModuleRegions {

    /** Binds existing employees to a Blended Region. */
    void bindEmployees(long[] regionIds, final long regionId);

    /** Asynchronous version of {@link #bindEmployees(long[], long) #bindEmployees}. */
    void bindEmployees(long[] regionIds, long regionId, final Callback<Void> cb);

    /** Binds existing beacons to a Blended Region. */
    void bindBeacons(long[] regionIds, long regionId);

    /** Asynchronous version of {@link #bindBeacons(long[], long) #bindBeacons}. */
    void bindBeacons(long[] regionIds, long regionId, final Callback<Void> cb);

    /** Binds existing wifi access points to a Blended Region. */
    void bindWifiAccessPoints(final long[] regionIds, final long regionId);

    /** Asynchronous version of {@link #bindWifiAccessPoints(long[], long) #bindWifiAccessPoints}. */
    void bindWifiAccessPoints(long[] regionIds, long regionId, final Callback<Void> cb);

    /** Binds heat markers to the given region. */
    void bindHeatmarkers(long[] regionIds, long regionId);

    /** Asynchronous version of {@link #bindHeatmarkers(long[], long) #bindHeatmarkers}. */
    void bindHeatmarkers(long[] regionIds, long regionId, final Callback<Void> cb);

    /** Binds labels to the given region. */
    void bindLabels(long[] regionIds, long regionId);

    /** Asynchronous version of {@link #bindLabels(long[], long) #bindLabels}.  */
    void bindLabels(long[] regionIds, long regionId, final Callback<Void> cb);

    /** Binds images to the given region. */
    void bindImages360Degree(long[] regionIds, long regionId);

    /** Asynchronous version of {@link #bindImages360Degree(long[], long) #bindImages360Degree}. */
    void bindImages360Degree(long[] regionIds, long regionId, final Callback<Void> cb);

    /** Binds containers to the given region. */
    void bindContainers(long[] regionIds, long regionId);

    /** Asynchronous version of {@link #bindContainers(long[], long) #bindContainers}. */
    void bindContainers(long[] regionIds, long regionId, final Callback<Void> cb);

    /** Binds icons to the given region. */
    void bindIcons(long[] regionIds, final long regionId);

    /** Asynchronous version of {@link #bindIcons(long[], long) #bindIcons}. */
    void bindIcons(long[] regionIds, long regionId, final Callback<Void> cb);

    /** Removes the bindings between existing employees and a Blended Region. */
    void unbindEmployees(long[] regionIds);

    /** Asynchronous version of {@link #unbindEmployees(long[]) #unbindEmployees}. */
    void unbindEmployees(final long[] regionIds, final Callback<Void> cb);

    /** Removes the bindings between existing beacons and a Blended Region. */
    void unbindBeacons(long[] regionIds);

    /** Asynchronous version of {@link #unbindBeacons(long[]) #unbindBeacons}. */
    void unbindBeacons(long[] regionIds, Callback<Void> cb);

    /** Removes the bindings between existing wifi access points and a Blended Region. */
    void unbindWifiAccessPoints(long[] regionIds);

    /** Asynchronous version of {@link #unbindWifiAccessPoints(long[]) #unbindWifiAccessPoints}. */
    void unbindWifiAccessPoints(long[] regionIds, final Callback<Void> cb);

    /** Remove bindings between heat markers and the given region. */
    void unbindHeatmarkers(long[] regionIds);

    /** Asynchronous version of {@link #unbindHeatmarkers(long[]) #unbindHeatmarkers}. */
    void unbindHeatmarkers(long[] regionIds, final Callback<Void> cb);

    /** Removes bindings between labels and the given region. */
    void unbindLabels(long[] regionIds);

    /** Asynchronous version of {@link #unbindLabels(long[]) #unbindLabels}. */
    void unbindLabels(long[] regionIds, final Callback<Void> cb);

    /** Removes bindings between images and the given region. */
    void unbindImages360Degree(long[] regionIds);

    /** Asynchronous version of {@link #unbindImages360Degree(long[]) #unbindImages360Degree}. */
    void unbindImages360Degree(long[] regionIds, final Callback<Void> cb);

    /** Removes bindings between containers and the given region. */
    void unbindContainers(long[] regionIds);

    /** Asynchronous version of {@link #unbindContainers(long[]) #unbindContainers}. */
    void unbindContainers(long[] regionIds, final Callback<Void> cb);

    /** Removes bindings between icons and the given region. */
    void unbindIcons(long[] regionIds);

    /** Asynchronous version of {@link #unbindIcons(long[]) }. */
    void unbindIcons(long[] regionIds, final Callback<Void> cb);

    /** Creates a region in the Melvolor servers. */
    long create(CRegion regions);

    /** Asynchronous version of {@link #create(CRegion) create}. */
    void create(CRegion regions, final Callback<Long> cb);

    /** Retrieves all regions within the provided building. */
    List<CRegion> get(CBuilding buildings);

    /** Asynchronous version of {@link #get(CBuilding) #get(CBuilding)}. */
    void get(CBuilding buildings, final Callback<List<CRegion>> cb);

    /** Retrieves all regions whose blended region name contains the provided search string. */
    List<CRegion> get(CBuilding buildings, String query);

    /** Asynchronous version of {@link #get(CBuilding, String) #get(CBuilding, String)}. */
    void get(CBuilding buildings,String query, final Callback<List<CRegion>> cb);

    /** Retrieves all regions on the given floor. */
    List<CRegion> get(CFloor floorId);

    /** Asynchronous version of {@link #get(CFloor) get}. */
    void get(final CFloor floorId, final Callback<List<CRegion>> cb);

    /** Retrieves all regions on the given floor whose names match a query. */
    List<CRegion> get(CFloor floorId, String query);

    /** Asynchronous version of {@link #get(CFloor, String) get}. */
    void get(CFloor floorId, String query, final Callback<List<CRegion>> cb);

    /** Deletes the regions with the provided ids. */
    void delete(long[] regionIds);

    /** Asynchronous version of {@link #delete(long[]) delete}. */
    void delete(long[] regionIds, final Callback<Void> cb);
}
