/*
 * Declares the Retrofit endpoints for product categories, product search and stock lookup. The
 * search query calls exchange the request and response types defined in V1, while the GET calls
 * return CListResponse lists.
 */
package com.melvolor.sdk.internal.api.modules;

import com.melvolor.sdk.api.CListResponse;
import com.melvolor.sdk.api.CResponse;
import com.melvolor.sdk.api.modules.v1.V1;
import com.melvolor.sdk.internal.api.models.Category;
import com.melvolor.sdk.internal.api.models.Product;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface IProductsModule {

    @GET("products/categories")
    Call<CListResponse<Category>> categories(@Query("business_name") String businessName);

    @POST("products/search/query")
    Call<V1.SearchQueryResponse> searchQuery(@Body V1.SearchQuery params);

    /**
     * Each map entry becomes its own query parameter, and Retrofit rejects null keys or values.
     */
    @GET("products/search")
    Call<CListResponse<Product>> search(@QueryMap Map<String, String> params);

    @POST("products/search/product")
    Call<CResponse> searchQueryProduct(@Body V1.SearchQueryProduct query);

    @GET("products/inventory")
    Call<CListResponse<V1.Stock>> getStock(@QueryMap Map<String, String> params);

}
