package com.melvolor.sdk.api;

import com.melvolor.sdk.models.CAdaptiveDisplay;
import com.melvolor.sdk.models.CBuilding;

import java.util.List;

/**
 * Provides access to functionality relating to adaptive displays
 */
public interface ModuleAdaptiveDisplays {

    /**
     * Callback interface that creates an interim Event between creating the display instance and completing.
     *
     * @param <T>   first parameter type (CAdaptiveDisplay)
     * @param <R>   second parameter type (Long ID)
     */
    interface IntermediateEvent<T, R> {
        void doEvent(T adaptiveDisplay, R id);
    }

    /**
     * Get a list of all the adaptive displays associated with a building
     *
     * @param building  building to return adaptive displays for
     * @return          list of all adaptive displays of the specified building
     */
    List<CAdaptiveDisplay> get(CBuilding building);

    /**
     * Asynchronously get a list of all the adaptive displays associated with a building
     *
     * @param building          building to return adaptive displays for
     * @param completionCallback callback triggered on completion of the operation. The callback will be passed a list of all adaptive
     *                           displays of the specified building
     */
    void get(CBuilding building, final Callback<List<CAdaptiveDisplay>> completionCallback);

    /**
     * Create a new adaptive display
     *
     * @param adaptiveDisplay   adaptive display to add.
     * @return                  adaptive display's ID number in the database
     */
    long create(CAdaptiveDisplay adaptiveDisplay);

    /**
     * Asynchronously create a new adaptive display
     *  @param adaptiveDisplay      adaptive display to add
     * @param completionCallback    callback triggered on completion of the operation. The callback will be passed the adaptive display's
     *                              ID number in the database
     */
    void create(CAdaptiveDisplay adaptiveDisplay, final Callback<Long> completionCallback);

    /**
     * Asynchronously create a new adaptive display
     *
     * @param adaptiveDisplay       adaptive display to add
     * @param intermediateEvent     event to be completed after the display has been added, but before the params are returned.
     * @param completionCallback    callback triggered on completion of the operation. The callback will be passed the adaptive display's
     *                              ID number in the database
     */
    void create(CAdaptiveDisplay adaptiveDisplay, IntermediateEvent intermediateEvent, final Callback<Long> completionCallback);

    /**
     * Update an adaptive display.
     *
     * @param adaptiveDisplay   adaptive display to update
     */
    void update(CAdaptiveDisplay adaptiveDisplay);

    /**
     * Asynchronously update an adaptive display
     *
     * @param adaptiveDisplay       adaptive display to update
     * @param completionCallback    callback triggered on completion of the operation.
     */
    void update(CAdaptiveDisplay adaptiveDisplay, final Callback<Void> completionCallback);

    /**
     * Asynchronously update an adaptive display.
     *
     * @param adaptiveDisplay      adaptive display to update
     * @param intermediateEvent    event to be completed after the display is updated, but before the completionCallback is returned.
     * @param completionCallback   callback triggered on completion of the operation.
     */
    void update(CAdaptiveDisplay adaptiveDisplay, IntermediateEvent intermediateEvent, final Callback<Void> completionCallback);

    /**
     * Delete an adaptive display
     *
     * @param id    unique ID number of the adaptive display to delete
     */
    void delete(long id);

    /**
     * Asynchronously delete an adaptive display
     *
     * @param id                    unique ID number of the adaptive display to delete
     * @param completionCallback    callback triggered on completion of the operation.
     */
    void delete(long id, Callback<Void> completionCallback);

}
