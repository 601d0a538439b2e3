/*
 * Serves product search, category listing and stock lookup. It turns SDK arguments into Retrofit
 * calls on the injected IProductsModule and unwraps the CListResponse bodies. Search and inventory
 * pass the server list through as is. Categories are reshaped by fillCategoriesList into a
 * two-level tree, which is also added to the CBuilding passed in. Inventory arguments are first
 * flattened by generateRequestInventoryData into a string map of query fields.
 */
package com.melvolor.sdk.internal.api.modules.v1;

import android.text.TextUtils;

import com.melvolor.sdk.api.CListResponse;
import com.melvolor.sdk.api.Callback;
import com.melvolor.sdk.api.CancelableTask;
import com.melvolor.sdk.api.ModuleProducts;
import com.melvolor.sdk.api.modules.v1.V1;
import com.melvolor.sdk.api.modules.v1_1.retailigence.RProduct;
import com.melvolor.sdk.internal.api.AbstractModule;
import com.melvolor.sdk.internal.api.models.Category;
import com.melvolor.sdk.internal.api.models.Product;
import com.melvolor.sdk.internal.api.modules.IProductsModule;
import com.melvolor.sdk.models.CBuilding;
import com.melvolor.sdk.models.CProductCategory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Adapts the Retrofit IProductsModule to ModuleProducts. Blocking methods return null on
 * IOException or a missing body, and callback methods pass transport errors to callback.failure;
 * the search callbacks also pass a missing body to callback.failure.
 */
public class ProductsModuleV1 extends AbstractModule<IProductsModule> implements ModuleProducts {

    public ProductsModuleV1(IProductsModule module) {
        super(module);
    }

    @Override
    public List<Product> search(Map<String, String> params) {
        try {
            CListResponse<Product> response = generateSearchCall(params).execute().body();
            if (response != null) {
                return response.getList();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public CancelableTask searchTask(Map<String, String> params, final Callback<List<Product>> callback) {
        Call<CListResponse<Product>> call = generateSearchCall(params);
        call.enqueue(new retrofit2.Callback<CListResponse<Product>>() {
            @Override
            public void onResponse(Call<CListResponse<Product>> call, Response<CListResponse<Product>> response) {
                CListResponse<Product> productCListResponse = response.body();
                if (productCListResponse != null) {
                    callback.success(productCListResponse.getList());
                } else {
                    callback.failure(new IOException("HTTP " + response.code()));
                }
            }

            @Override
            public void onFailure(Call<CListResponse<Product>> call, Throwable t) {
                callback.failure(t);
            }
        });
        return new CancelableTask(call);
    }

    @Override
    public void search(Map<String, String> params, final Callback<List<Product>> callback) {
        generateSearchCall(params).enqueue(new retrofit2.Callback<CListResponse<Product>>() {
            @Override
            public void onResponse(Call<CListResponse<Product>> call, Response<CListResponse<Product>> response) {
                CListResponse<Product> productCListResponse = response.body();
                if (productCListResponse != null) {
                    callback.success(productCListResponse.getList());
                } else {
                    callback.failure(new IOException("HTTP " + response.code()));
                }
            }

            @Override
            public void onFailure(Call<CListResponse<Product>> call, Throwable t) {
                callback.failure(t);
            }
        });
    }

    private Call<CListResponse<Product>> generateSearchCall(Map<String, String> params) {
        return module.search(params);
    }

    @Override
    public List<CProductCategory> categories(CBuilding building) {
        try {
            CListResponse<Category> response = generateGetCategoriesCall(building).execute().body();
            if (response != null) {
                List<Category> list = response.getList();
                if (list != null) {
                    return fillCategoriesList(building, list);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void categories(final CBuilding building, final Callback<List<CProductCategory>> callback) {
        generateGetCategoriesCall(building).enqueue(new retrofit2.Callback<CListResponse<Category>>() {
            @Override
            public void onResponse(Call<CListResponse<Category>> call, Response<CListResponse<Category>> response) {
                List<CProductCategory> categories = null;
                CListResponse<Category> categoryCListResponse = response.body();
                if (categoryCListResponse != null) {
                    List<Category> list = categoryCListResponse.getList();
                    if (list != null) {
                        categories = fillCategoriesList(building, list);
                    }
                }
                callback.success(categories);
            }

            @Override
            public void onFailure(Call<CListResponse<Category>> call, Throwable t) {
                callback.failure(t);
            }
        });
    }

    /**
     * Categories are requested by building name, so building must be non-null and named.
     */
    private Call<CListResponse<Category>> generateGetCategoriesCall(CBuilding building) {
        return module.categories(building.getName());
    }

    /**
     * Builds a two-level tree from flat (category1, category2) rows. A single map indexes both
     * levels by name, so each name yields at most one node in the whole tree. Example: rows (A,B),
     * (A,C), (D,B) give roots A and D. A gets children B and C, and D gets none because B is
     * already in the map.
     */
    private List<CProductCategory> fillCategoriesList(CBuilding building, List<Category> categories) {
        List<CProductCategory> rootCategories = new ArrayList<>();
        Map<String, CProductCategory> allCategory = new HashMap<>();
        for (Category category : categories) {
            // Rows without a top-level name are skipped entirely, even when category2 is set.
            if (TextUtils.isEmpty(category.getCategory1())) {
                continue;
            }
            CProductCategory cCategory = allCategory.get(category.getCategory1());
            if (cCategory == null) {
                cCategory = new CProductCategory(building.getServerId());
                cCategory.setName(category.getCategory1());
                // Each new root is also added to building.getCategories(), besides being added to
                // the returned list.
                building.getCategories().add(cCategory);
                allCategory.put(category.getCategory1(), cCategory);
                rootCategories.add(cCategory);
            }
            if (TextUtils.isEmpty(category.getCategory2())) {
                continue;
            }
            // Skips a subcategory whose name already exists anywhere in the map, root names
            // included. For example, row (A,A) adds no child to A.
            if (allCategory.get(category.getCategory2()) != null) {
                continue;
            }
            CProductCategory subCategory = new CProductCategory(building.getServerId());
            subCategory.setName(category.getCategory2());
            subCategory.setParent(cCategory);
            cCategory.getSubCategories().add(subCategory);
            allCategory.put(category.getCategory2(), subCategory);
        }
        return rootCategories;
    }

    @Override
    public V1.SearchQueryResponse searchQuery(V1.SearchQuery query) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void searchQuery(V1.SearchQuery query, Callback<V1.SearchQueryResponse> callback) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void searchQueryProduct(long searchQueryId, RProduct product) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void searchQueryProduct(long searchQueryId, RProduct product, Callback<Void> callback) {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<V1.Stock> inventory(String retailerName, List<String> upcCodes, long companyItemId, String zipCode, String city, String address) {
        try {
            CListResponse<V1.Stock> response = generateInventoryCall(retailerName, upcCodes, companyItemId, zipCode, city, address).execute().body();
            if (response != null) {
                return response.getList();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void inventory(String retailerName, List<String> upcCodes, long companyItemId, String zipCode, String city, String address, final Callback<List<V1.Stock>> callback) {
        generateInventoryCall(retailerName, upcCodes, companyItemId, zipCode, city, address).enqueue(new retrofit2.Callback<CListResponse<V1.Stock>>() {
            @Override
            public void onResponse(Call<CListResponse<V1.Stock>> call, Response<CListResponse<V1.Stock>> response) {
                CListResponse<V1.Stock> stockCListResponse = response.body();
                List<V1.Stock> stocks = null;
                if (stockCListResponse != null) {
                    stocks = stockCListResponse.getList();
                }
                callback.success(stocks);
            }

            @Override
            public void onFailure(Call<CListResponse<V1.Stock>> call, Throwable t) {
                callback.failure(t);
            }
        });
    }

    private Call<CListResponse<V1.Stock>> generateInventoryCall(String retailerName, List<String> upcCodes, long companyItemId, String zipCode, String city, String address) {
        Map<String, String> data = generateRequestInventoryData(retailerName, upcCodes, companyItemId, zipCode, city, address);
        return module.getStock(data);
    }

    /**
     * Only non-empty strings and a positive companyItemId become entries, so a companyItemId of 0
     * or below adds no item filter. upcCodes must be non-null because it is iterated.
     */
    private Map<String, String> generateRequestInventoryData(String retailerName, List<String> upcCodes, long companyItemId, String zipCode, String city, String address) {
        Map<String, String> data = new HashMap<>();
        if (!TextUtils.isEmpty(retailerName)) {
            data.put("business_name", retailerName);
        }
        if (companyItemId > 0) {
            data.put("company_item_id", String.valueOf(companyItemId));
        }
        if (!TextUtils.isEmpty(zipCode)) {
            data.put("zip_code", zipCode);
        }
        if (!TextUtils.isEmpty(city)) {
            data.put("city", city);
        }
        if (!TextUtils.isEmpty(address)) {
            data.put("address", address);
        }
        int index = 0;
        // Each code is keyed by its position in the list. For example, ["111", "222"] gives
        // upc[0]=111 and upc[1]=222, and an empty list adds no upc keys.
        for (String upc : upcCodes) {
            data.put("upc[" + index + "]", upc);
            index++;
        }
        return data;
    }
}
