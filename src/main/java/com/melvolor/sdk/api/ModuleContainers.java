package com.melvolor.sdk.api;

import com.melvolor.sdk.models.CBuilding;
import com.melvolor.sdk.models.CContainer;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/**
 * Provides access to functionality relating to containers
 */
public interface ModuleContainers {

    /**
     * Get a list of all containers associated with the passed building
     *
     * @param building  building to get all containers for
     * @return          list of all containers associated with the specified building
     */
    List<CContainer> get(final CBuilding building);

    /**
     * Asynchronously get a list of all containers associated with the passed building
     *
     * @param building              building to get all containers for
     * @param completionCallback    callback triggered on completion of the operation. The callback will be passed a list of containers
     *                              for the specified building upon success.
     */
    void get(final CBuilding building, final Callback<List<CContainer>> completionCallback);

    /**
     * Create a new container
     *
     * @param parameters    parameters to create a container
     * @return              container ID once the operation has been completed
     */
    long create(final CContainer parameters);

    /**
     * Asynchronously create a new container
     *
     * @param parameters            parameters to create a container
     * @param completionCallback    callback triggered on completion of the operation. The callback will be passed the generated container
     *                              ID upon success
     */
    void create(final CContainer parameters, final Callback<Long> completionCallback);

    /**
     * Update a container
     *
     * @param container container details to update
     */
    void update(final CContainer container);

    /**
     * Asynchronously update a container
     *
     * @param container             container details to update
     * @param completionCallback    callback triggered on completion of the operation.
     */
    void update(final CContainer container, final Callback<Void> completionCallback);

    /**
     * Update a container's location
     *
     * @param id            id of the container
     * @param geoposition   new geoposition of the container
     */
    void updateLocation(final long id, final LatLng geoposition);

    /**
     * Asynchronously update a container's location
     *
     * @param id                    id of the container
     * @param geoposition           new geoposition of the container
     * @param completionCallback    callback triggered on completion of the operation.
     */
    void updateLocation(final long id, final LatLng geoposition, final Callback<Void> completionCallback);

    /**
     * Delete a container
     *
     * @param id container id
     */
    void delete(final long id);

    /**
     * Asynchronously delete a container
     *
     * @param id                    container id whose records are to be deleted
     * @param completionCallback    callback triggered on completion of the operation.
     */
    void delete(final long id, final Callback<Void> completionCallback);

}
