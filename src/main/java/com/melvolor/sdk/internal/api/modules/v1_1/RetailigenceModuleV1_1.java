/*
 * Turns SDK search and inventory requests into calls on a Retrofit service interface, and checks
 * store titles against a bundled list of names. A search request is flattened by
 * generateRequestData into a string map of query parameters. Each public entry point then does one
 * of two things: it runs the Call on the calling thread and returns the body, or null on an I/O
 * failure, or it enqueues the Call and forwards the result to an SDK Callback. Store lookup loads
 * the name and id arrays from app resources on first use and shares them across threads through a
 * volatile flag.
 */
package com.melvolor.sdk.internal.api.modules.v1_1;

import android.text.TextUtils;

import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.R;
import com.melvolor.sdk.api.Callback;
import com.melvolor.sdk.api.CancelableTask;
import com.melvolor.sdk.api.ModuleRetailigence;
import com.melvolor.sdk.api.modules.v1_1.retailigence.RInventoriesResponse;
import com.melvolor.sdk.api.modules.v1_1.retailigence.RProductsResponse;
import com.melvolor.sdk.api.modules.v1_1.retailigence.RetailigenceSearchRequest;
import com.melvolor.sdk.internal.api.AbstractModule;
import com.melvolor.sdk.internal.api.modules.IRetailigenceModule;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class RetailigenceModuleV1_1 extends AbstractModule<IRetailigenceModule> implements ModuleRetailigence {
    /**
     * Read without the lock by init's first check, and set to true only while the lock is held.
     */
    private volatile boolean inited;
    /**
     * Holds the store names, lowercased and trimmed, at the same positions as their ids in
     * storeIds.
     */
    private final List<String> storeNames = new ArrayList<>();
    private final List<String> storeIds = new ArrayList<>();

    public RetailigenceModuleV1_1(IRetailigenceModule module) {
        super(module);
    }

    @Override
    public RProductsResponse searchProducts(RetailigenceSearchRequest request) {
        try {
            return generateSearchProductsCall(request).execute().body();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void searchProducts(RetailigenceSearchRequest request, final Callback<RProductsResponse> callback) {
        Call<RProductsResponse> call = generateSearchProductsCall(request);

        call.enqueue(new retrofit2.Callback<RProductsResponse>() {
            @Override
            public void onResponse(Call<RProductsResponse> call, Response<RProductsResponse> response) {
                // Retrofit routes HTTP error statuses here as well, so the callback can receive a
                // null body instead of a failure.
                callback.success(response.body());
            }

            @Override
            public void onFailure(Call<RProductsResponse> call, Throwable t) {
                callback.failure(t);
            }
        });
    }

    @Override
    public CancelableTask searchProductsTask(RetailigenceSearchRequest request, final Callback<RProductsResponse> callback) {
        Call<RProductsResponse> call = generateSearchProductsCall(request);
        call.enqueue(new retrofit2.Callback<RProductsResponse>() {
            @Override
            public void onResponse(Call<RProductsResponse> call, Response<RProductsResponse> response) {
                callback.success(response.body());
            }

            @Override
            public void onFailure(Call<RProductsResponse> call, Throwable t) {
                callback.failure(t);
            }
        });
        return new CancelableTask(call);
    }

    private Call<RProductsResponse> generateSearchProductsCall(RetailigenceSearchRequest request) {
        Map<String, String> map = generateRequestData(request);
        return module.searchProducts(map);
    }

    /**
     * Adds optional text fields only when they are non-empty and the numeric filters only when
     * they are positive, so a missing key leaves the server default in place. The page, pagesize
     * and range keys are always sent, even when they are zero.
     */
    private Map<String, String> generateRequestData(RetailigenceSearchRequest request) {
        Map<String, String> map = new HashMap<>();
        if (!TextUtils.isEmpty(request.getKeywords())) {
            map.put("keywords", request.getKeywords());
        }

        map.put("page", String.valueOf(request.getPage()));
        map.put("pagesize", String.valueOf(request.getPageSize()));
        map.put("range", String.valueOf(request.getRange()));

        String s = request.getUnits();
        if (!TextUtils.isEmpty(s)) {
            map.put("units", s);
        }

        s = request.getBrand();
        if (!TextUtils.isEmpty(s)) {
            map.put("brand", s);
        }
        s = request.getSize();
        if (!TextUtils.isEmpty(s)) {
            map.put("size", s);
        }
        s = request.getColor();
        if (!TextUtils.isEmpty(s)) {
            map.put("color", s);
        }

        // A category that already contains a dot is passed through unchanged. Otherwise " & " is
        // collapsed and the remaining spaces become dots, so "Home & Garden Tools" becomes
        // "Home&Garden.Tools".
        s = request.getCategory();
        if (!TextUtils.isEmpty(s)) {
            if (s.contains("."))
                map.put("producttype", s);
            else
                map.put("producttype", s.replace(" & ", "&").replace(" ", "."));
        }

        // Joins the retailer ids into one comma-separated value, so {"12","34"} becomes "12,34". A
        // null or empty array adds nothing.
        String[] arr = request.getRetailerIds();
        if (arr != null && arr.length > 0) {
            map.put("retailerid", TextUtils.join(",", arr));
        }

        // always get amount of products
        map.put("quantitytext", String.valueOf(true));

        int maxPerRetailer = request.getMaxPerRetailer();
        if (maxPerRetailer > 0) {
            map.put("maxperretailer", String.valueOf(maxPerRetailer));
        }

        if (request.getMinPrice() > 0) {
            map.put("pricemin", String.valueOf(request.getMinPrice()));
        }
        if (request.getMaxPrice() > 0) {
            map.put("pricemax", String.valueOf(request.getMaxPrice()));
        }

        return map;
    }

    @Override
    public RInventoriesResponse getInventory(String productId, String locationId) {
        try {
            return generateGetInventoryCall(productId, locationId).execute().body();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void getInventory(String productId, String locationId, final Callback<RInventoriesResponse> callback) {
        Call<RInventoriesResponse> call = generateGetInventoryCall(productId, locationId);

        call.enqueue(new retrofit2.Callback<RInventoriesResponse>() {
            @Override
            public void onResponse(Call<RInventoriesResponse> call, Response<RInventoriesResponse> response) {
                callback.success(response.body());
            }

            @Override
            public void onFailure(Call<RInventoriesResponse> call, Throwable t) {
                callback.failure(t);
            }
        });

    }

    private Call<RInventoriesResponse> generateGetInventoryCall(String productId, String locationId) {
        return module.getInventory(productId, locationId);
    }

    @Override
    public boolean isKnownStore(String title) {
        init();

        if (!TextUtils.isEmpty(title)) {
            title = title.toLowerCase().trim();
            int idx = storeNames.indexOf(title);
            if (idx < 0) {
                idx = storeNames.indexOf(title.replace("\"", ""));
            }
            if (idx < 0) {
                idx = storeNames.indexOf(title.replace("-", ""));
            }
            if (idx < 0) {
                // For example, "Corner-Shop \"Plus\"" is lowercased and trimmed, then this step
                // turns it into "cornershopplus".
                idx = storeNames.indexOf(title.replace(" ", "").replace("-", "").replace("\"", ""));
            }

            if (idx >= 0)
                return true;
        }
        return false;
    }

    /**
     * Double-checked locking on the volatile flag loads the lists at most once per instance; the
     * flag is set once both lists are filled, so no other thread reads them half filled, and a
     * length mismatch is not retried.
     */
    private void init() {
        if (!inited) {
            synchronized (this) {
                if (!inited) {
                    // Both arrays are read through the CApplication singleton, so it must be set
                    // up before the first store lookup.
                    final String[] store_names = CApplication.instance().getResources().getStringArray(R.array.retailigence_stores);
                    final String[] store_ids = CApplication.instance().getResources().getStringArray(R.array.retailigence_stores_id);

                    // Normalizes each name the same way isKnownStore normalizes titles, so exact
                    // indexOf lookups can match.
                    for (String store : store_names) {
                        storeNames.add(store.toLowerCase().trim());
                    }

                    Collections.addAll(storeIds, store_ids);
                    inited = true;

                    // This check runs only on the first load; later calls skip init entirely and
                    // use the lists as they were filled.
                    if (storeNames.size() != storeIds.size()) {
                        throw new IllegalStateException("Array of stores and ids are not equals");
                    }
                }
            }
        }
    }
}
