package com.melvolor.sdk.api;

import com.melvolor.sdk.api.modules.v1_1.retailigence.RInventoriesResponse;
import com.melvolor.sdk.api.modules.v1_1.retailigence.RProductsResponse;
import com.melvolor.sdk.api.modules.v1_1.retailigence.RetailigenceSearchRequest;

/**
 * Retailigence is a data set of products and inventories (current stock position).
 */
public interface ModuleRetailigence
{
    /**
     * Returns whether or not the given POI ID is known to Retailigence.
     *
     * @param melvolorPoiId Id of the location to check for.
     * @return True if the POI is known to Retailigence, and false if it is not.
     */
    boolean isKnownStore(String melvolorPoiId);

    /**
     * Search for products based on the given criteria.
     *
     * @param searchRequest Search request object that specifies the search parameters
     *                      and their values
     * @return The search request response.
     */
    RProductsResponse searchProducts(RetailigenceSearchRequest searchRequest);

    /** Asynchronous version of {@link #searchProducts(RetailigenceSearchRequest) #searchProducts}. */
    void searchProducts(RetailigenceSearchRequest searchRequest, final Callback<RProductsResponse> cb);

    /**
     * Cancelable asynchronous version of {@link #searchProducts(RetailigenceSearchRequest) #searchProducts}.
     */
    CancelableTask searchProductsTask(RetailigenceSearchRequest searchRequest, final Callback<RProductsResponse> cb);

    /** Search for a product's current stock position within a given store by a provided product ID.  */
    RInventoriesResponse getInventory(String productId, String melvolorPoiId);

    /** Asynchronous version of {@link #getInventory(String, String) getInventory}. */
    void getInventory(String productId, String melvolorPoiId, final Callback<RInventoriesResponse> cb);
}
