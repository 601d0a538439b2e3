package com.melvolor.sdk.api;

import com.melvolor.sdk.internal.api.modules.IAdsModule;
import com.melvolor.sdk.models.CAd;
import com.melvolor.sdk.models.CBuilding;

import java.util.List;

/**
 * Provides access to functionality relating to ads
 */
public interface ModuleAds {

    /**
     * Create and add a new advertisement
     *
     * @param ad    advertisement to add
     * @return      ad unit ID
     */
    long create(CAd ad);

    /**
     * Asynchronously create and add a new advertisement
     *
     * @param ad                    advertisement to add
     * @param completionCallback    callback triggered on completion of the operation. The callback will be passed the ID of the added
     *                              ad upon success
     */
    void create(CAd ad, final Callback<Long> completionCallback);

    /**
     * Update an advertisement
     *
     * @param ad  the advertisement to update
     */
    void update(CAd ad);

    /**
     * Asynchronously update an advertisement
     *
     * @param ad                    the advertisement to update
     * @param completionCallback    callback triggered on completion of the operation.
     */
    void update(CAd ad, final Callback<Void> completionCallback);

    /**
     * Delete this advertisement
     *
     * @param ad    the advertisement to delete
     */
    void delete(CAd ad);

    /**
     * Asynchronously delete this advertisement
     *
     * @param ad                    the advertisement to delete
     * @param completionCallback    callback triggered on completion of the operation.
     */
    void delete(CAd ad, final Callback<Void> completionCallback);

    /**
     * Get all ads for a building.
     *
     * @param building  the building to get ads for
     * @return          all ads registered to the building
     */
    List<CAd> get(CBuilding building);

    /**
     * Asynchronously get all ads for a building.
     *
     * @param building              the building to get ads for.
     * @param completionCallback    Callback triggered on completion of the operation. The callback will be passed the list of ads
     *                              registered to the provided building upon success.
     */
    void get(CBuilding building, final Callback<List<CAd>> completionCallback);

    /**
     * Get a list of ads for a building using a filter request defined by an IAdsModule.AdHttpRequest subclass.
     *
     * @param building  the building to get ads for
     * @param request   the filter request
     * @return          all ads matching the filter.
     */
    List<CAd> getByFilter(CBuilding building, IAdsModule.AdHttpRequest request);

    /**
     * Asynchronously get a list of ads for a building using a filter request defined by an IAdsModule.AdHttpRequest subclass.
     *
     * @param building              the building to get ads for
     * @param request               the filter request
     * @param completionCallback    Callback triggered on completion of the operation. The callback will be passed a list
     *                              of ads matching the filter upon success.
     */
    void getByFilter(CBuilding building, IAdsModule.AdHttpRequest request, final Callback<List<CAd>> completionCallback);
}
