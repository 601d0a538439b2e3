/*
 * Sends search queries and product-selection records through IProductsModule. The blocking
 * searchQuery returns the parsed response body. That body is null on an IOException or a non-2xx
 * status. searchQueryProduct sends a request and discards the response in both forms. Its async
 * form reports success for any HTTP response, and only transport errors reach callback.failure.
 */
package com.melvolor.sdk.internal.api.modules.v1_1;

import com.melvolor.sdk.api.CResponse;
import com.melvolor.sdk.api.Callback;
import com.melvolor.sdk.api.modules.v1.V1;
import com.melvolor.sdk.api.modules.v1_1.retailigence.RProduct;
import com.melvolor.sdk.internal.api.modules.IProductsModule;
import com.melvolor.sdk.internal.api.modules.v1.ProductsModuleV1;

import java.io.IOException;
import java.util.concurrent.RejectedExecutionException;

import retrofit2.Call;
import retrofit2.Response;

public class ProductsModuleV1_1 extends ProductsModuleV1 {
    public ProductsModuleV1_1(IProductsModule module) {
        super(module);
    }

    @Override
    public V1.SearchQueryResponse searchQuery(V1.SearchQuery searchQuery) throws UnsupportedOperationException {
        try {
            Response<V1.SearchQueryResponse> response = generateSearchQueryCall(searchQuery).execute();
            // Retrofit gives a null body for a non-2xx status, so this method can return null
            // without any exception.
            return response.body();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void searchQuery(V1.SearchQuery searchQuery, final Callback<V1.SearchQueryResponse> callback) throws RejectedExecutionException, UnsupportedOperationException {
        generateSearchQueryCall(searchQuery).enqueue(new retrofit2.Callback<V1.SearchQueryResponse>() {
            @Override
            public void onResponse(Call<V1.SearchQueryResponse> call, Response<V1.SearchQueryResponse> response) {
                // The body is passed on unchanged, so callers must handle null for error statuses.
                callback.success(response.body());
            }

            @Override
            public void onFailure(Call<V1.SearchQueryResponse> call, Throwable t) {
                callback.failure(t);
            }
        });
    }

    private Call<V1.SearchQueryResponse> generateSearchQueryCall(V1.SearchQuery searchQuery) {
        return module.searchQuery(searchQuery);
    }

    @Override
    public void searchQueryProduct(long searchQueryId, RProduct product) throws UnsupportedOperationException {
        try {
            // The response is discarded, and only an IOException is printed, so the caller gets no
            // result or status.
            generateSearchQueryProductCall(searchQueryId, product).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void searchQueryProduct(long searchQueryId, RProduct product, final Callback<Void> callback) throws RejectedExecutionException, UnsupportedOperationException {
        generateSearchQueryProductCall(searchQueryId, product).enqueue(new retrofit2.Callback<CResponse>() {
            @Override
            public void onResponse(Call<CResponse> call, Response<CResponse> response) {
                // Any HTTP status, including errors, is reported as success(null).
                callback.success(null);
            }

            @Override
            public void onFailure(Call<CResponse> call, Throwable t) {
                callback.failure(t);
            }
        });
    }

    private Call<CResponse> generateSearchQueryProductCall(long searchQueryId, RProduct product) {
        // The query id and the chosen product are wrapped together into a single
        // V1.SearchQueryProduct request body.
        V1.SearchQueryProduct body = new V1.SearchQueryProduct(searchQueryId, product);
        return module.searchQueryProduct(body);
    }
}
