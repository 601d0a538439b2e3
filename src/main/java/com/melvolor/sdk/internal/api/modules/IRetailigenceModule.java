/*
 * Retrofit endpoints for product search, where every map entry becomes a query parameter, and for
 * inventory lookup by product id and location id; Retrofit leaves out null query values.
 */
package com.melvolor.sdk.internal.api.modules;

import com.melvolor.sdk.api.modules.v1_1.retailigence.RInventoriesResponse;
import com.melvolor.sdk.api.modules.v1_1.retailigence.RProductsResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface IRetailigenceModule {
    @GET("products")
    Call<RProductsResponse> searchProducts(@QueryMap Map<String, String> queryMap);

    @GET("inventory")
    Call<RInventoriesResponse> getInventory(@Query(value = "productId") String productId, @Query(value = "locationId") String locationId);
}
