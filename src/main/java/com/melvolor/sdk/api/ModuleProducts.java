package com.melvolor.sdk.api;

import com.melvolor.sdk.api.modules.v1.V1;
import com.melvolor.sdk.api.modules.v1_1.retailigence.RProduct;
import com.melvolor.sdk.internal.api.models.Product;
import com.melvolor.sdk.models.CBuilding;
import com.melvolor.sdk.models.CProductCategory;

import java.util.List;
import java.util.Map;

/**
 * Module for interacting with the Retail Items stored on the Melvolor Server.
 */
public interface ModuleProducts {
    /**
     * Search for products.
     * @param params Parameters to be used in the search.
     * @return Matched results.
     */
    List<Product> search(Map<String, String> params);

    /**
     * Asynchronous version of {@link #search(Map) #search}.
     */
    void search(Map<String, String> params, final Callback<List<Product>> cb);

    /**
     * Cancelable asynchronous search for products.
     * @param cb Callback that is invoked when search request succeeds or fails.
     * @return A task that can be canceled.
     */
    CancelableTask searchTask(Map<String, String> params, final Callback<List<Product>> cb);

    /**
     * Retrieves the product categories for the provided building.
     * @param building Building to retrieve product categories for.
     * @return The retrieved categories.
     */
    List<CProductCategory> categories(final CBuilding building);

    /**
     * Asynchronously retrieves the product categories for the provided building.
     * @param building Building to retrieve product categories for.
     * @param cb Callback that is invoked when retrieved categories are received.
     */
    void categories(final CBuilding building, Callback<List<CProductCategory>> cb);

    /**
     * Retrieves stock information. NOTE: V1.Stock Domain Object is for V1 services
     */
    List<V1.Stock> inventory(String itemSku, List<String> productInfoList, long shopId, String txnStart, String txnEnd, String UserCoordinates);

    /**
     * Async version of {@link #inventory(String, List, long, String, String, String) #inventory}.
     * NOTE: V1.Stock Domain Object is for V1 services
     */
    void inventory(String itemSku, List<String> productInfoList, long shopId, String txnStart, String txnEnd, String UserCoordinates, final Callback<List<V1.Stock>> cb);

    /**
     * Performs a search query.
     * NOTE: V1.SearchQuery Domain Object is for V1 services
     */
    V1.SearchQueryResponse searchQuery(V1.SearchQuery searchQuery);

    /**
     * Asynchronous version of {@link #searchQuery(V1.SearchQuery) #searchQuery}
     */
    void searchQuery(V1.SearchQuery searchQuery, Callback<V1.SearchQueryResponse> cb);

    /** Submits a product for the given search query id. */
    void searchQueryProduct(long productId, RProduct product);

    /** Asynchronous version of {@link #searchQueryProduct(long, RProduct) #searchQueryProduct}. */
    void searchQueryProduct(long productId, RProduct product, Callback<Void> cb);
}
