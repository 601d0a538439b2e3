package com.melvolor.sdk.api;

import com.melvolor.sdk.models.CBeacon;
import com.melvolor.sdk.models.CBuilding;

import java.util.List;

/**
 * Provides access to beacon data coupled to buildings
 */
public interface ModuleBeacons {

    /**
     * Create a new beacons
     *
     * @param beacon    beacon to create
     * @return          beacon's ID once created
     */
    long create(final CBeacon beacon);

    /**
     * Asynchronously create a new beacons
     *
     * @param beacon                beacon to create
     * @param completionCallback    callback triggered on completion of the operation. The callback will be passed the beacon's
     *                              ID upon success.
     */
    void create(final CBeacon beacon, final Callback<Long> completionCallback);

    /**
     * Load the beacons relating to a building
     *
     * @param building  the building to load beacons for
     * @return          a list of beacons of the building
     */
    List<CBeacon> load(final CBuilding building);

    /**
     * Asynchronously load the beacons relating to a building
     *
     * @param building              the building to load beacons for
     * @param completionCallback    callback triggered on completion of the operation. The callback will be passed a list of beacons
     *                              of the building upon success.
     */
    void load(final CBuilding building, final Callback<List<CBeacon>> completionCallback);

    /**
     * Get all beacons associated with a building
     *
     * @param building  building to get all beacons for
     * @return          list of all beacons mapped to the specified building
     */
    List<CBeacon> get(final CBuilding building);

    /**
     * Asynchronously get all beacons associated with a building
     *
     * @param building              building to get all beacons for
     * @param completionCallback    callback triggered on completion of the operation. The callback will be passed a list of beacons
     *                              mapped to the specified building upon success.
     */
    void get(final CBuilding building, final Callback<List<CBeacon>> completionCallback);

    /**
     * Update a beacon with new information
     *
     * @param beacon    beacon information to update
     */
    void update(final CBeacon beacon);

    /**
     * Asynchronously update a beacon with new information
     *
     * @param beacon                beacon information to update
     * @param completionCallback    callback triggered on completion of the operation.
     */
    void update(final CBeacon beacon, final Callback<Void> completionCallback);

    /**
     * Delete a beacon
     *
     * @param id    beacon ID to delete
     */
    void delete(final long id);

    /**
     * Asynchronously delete a beacon
     *
     * @param id                    beacon ID to delete
     * @param completionCallback    callback triggered on completion of the operation. The callback will be triggered upon completion of
     *                              the operation.
     */
    void delete(final long id, final Callback<Void> completionCallback);
}
