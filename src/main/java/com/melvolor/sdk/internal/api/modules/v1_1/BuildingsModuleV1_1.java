/*
 * Wraps the Retrofit calls for building categories and building groups, and adds group create,
 * update and delete. Each of the five operations has a blocking form that uses execute() and an
 * async form that uses enqueue(). Both forms share one private builder that makes a new Call from
 * the inherited module. The blocking forms catch IOException, print it, and return a fallback:
 * null for categories, an empty list for groups and -1 for a new group id. The async forms pass
 * transport failures to callback.failure. Only update and delete also turn a non-2xx status into a
 * failure.
 */
package com.melvolor.sdk.internal.api.modules.v1_1;

import com.melvolor.sdk.api.CListResponse;
import com.melvolor.sdk.api.CResponse;
import com.melvolor.sdk.api.Callback;
import com.melvolor.sdk.internal.api.modules.IBuildingsModule;
import com.melvolor.sdk.internal.api.modules.v1.BuildingsModuleV1;
import com.melvolor.sdk.models.CBuildingCategory;
import com.melvolor.sdk.models.CBuildingGroup;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class BuildingsModuleV1_1 extends BuildingsModuleV1 {
    public BuildingsModuleV1_1(IBuildingsModule module) {
        super(module);
    }

    @Override
    public List<CBuildingCategory> categories() {
        try {
            // A Retrofit Call can be executed only once, so each invocation asks
            // generateCategoriesCall for a fresh one. execute() blocks the calling thread until
            // the response arrives.
            Response<CListResponse<CBuildingCategory>> response = generateCategoriesCall().execute();
            final CListResponse<CBuildingCategory> body = response.body();
            // Retrofit gives a null body for a non-2xx status or an empty response, so both cases
            // return null here, the same as the IOException path.
            return body != null ? body.getList() : null;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void categories(final Callback<List<CBuildingCategory>> callback) {
        generateCategoriesCall().enqueue(new retrofit2.Callback<CListResponse<CBuildingCategory>>() {
            @Override
            public void onResponse(Call<CListResponse<CBuildingCategory>> call, Response<CListResponse<CBuildingCategory>> response) {
                final CListResponse<CBuildingCategory> body = response.body();
                // A non-2xx status arrives in onResponse with a null body, so here it is reported
                // as success(null) rather than as a failure.
                callback.success(body != null ? body.getList() : null);
            }

            @Override
            public void onFailure(Call<CListResponse<CBuildingCategory>> call, Throwable t) {
                callback.failure(t);
            }
        });
    }

    private Call<CListResponse<CBuildingCategory>> generateCategoriesCall() {
        // The cast relies on the instance given to the constructor being an IBuildingsModule.
        return ((IBuildingsModule) module).categories();
    }

    @Override
    public List<CBuildingGroup> groups() {
        try {
            Response<CListResponse<CBuildingGroup>> response = generateGetGroupsCall().execute();
            final CListResponse<CBuildingGroup> body = response.body();
            // Unlike categories, a missing body gives a new empty list instead of null.
            return body != null ? body.getList() : new ArrayList<CBuildingGroup>();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // An IOException also gives an empty list, so a caller can't tell a network error from an
        // account with no groups.
        return new ArrayList<>();
    }


    @Override
    public void groups(final Callback<List<CBuildingGroup>> callback) {
        generateGetGroupsCall().enqueue(new retrofit2.Callback<CListResponse<CBuildingGroup>>() {
            @Override
            public void onResponse(Call<CListResponse<CBuildingGroup>> call, Response<CListResponse<CBuildingGroup>> response) {
                final CListResponse<CBuildingGroup> body = response.body();
                callback.success(body != null ? body.getList() : new ArrayList<CBuildingGroup>());
            }

            @Override
            public void onFailure(Call<CListResponse<CBuildingGroup>> call, Throwable t) {
                callback.failure(t);
            }
        });
    }

    private Call<CListResponse<CBuildingGroup>> generateGetGroupsCall() {
        return ((IBuildingsModule) module).groups();
    }

    @Override
    public long createGroup(CBuildingGroup group) {
        try {
            Response<IBuildingsModule.CreateGroupResponse> response = generateCreateGroupCall(group).execute();
            final IBuildingsModule.CreateGroupResponse body = response.body();
            return body != null ? body.getId() : -1;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return -1;
    }



    @Override
    public void createGroup(final CBuildingGroup group, final Callback<Long> callback) {
        generateCreateGroupCall(group).enqueue(new retrofit2.Callback<IBuildingsModule.CreateGroupResponse>() {
            @Override
            public void onResponse(Call<IBuildingsModule.CreateGroupResponse> call, Response<IBuildingsModule.CreateGroupResponse> response) {
                final IBuildingsModule.CreateGroupResponse body = response.body();
                // A missing body, including any non-2xx status, is reported as success(-1), not as
                // failure.
                callback.success(body != null ? body.getId() : -1);
            }

            @Override
            public void onFailure(Call<IBuildingsModule.CreateGroupResponse> call, Throwable t) {
                callback.failure(t);
            }
        });
    }

    private Call<IBuildingsModule.CreateGroupResponse> generateCreateGroupCall(CBuildingGroup group) {
        // The create payload carries only the group's name and member ids. The server assigns the
        // group's id, which comes back in CreateGroupResponse.
        IBuildingsModule.CreateGroupData data = new IBuildingsModule.CreateGroupData(group.getName(), group.getIds());
        return ((IBuildingsModule) module).createGroup(data);
    }

    @Override
    public void updateGroup(CBuildingGroup group) {
        try {
            // The response is discarded. Only an IOException is noticed and printed, so the
            // blocking update gives the caller no sign of an HTTP error status.
            generateUpdateGroupCall(group).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void updateGroup(CBuildingGroup group, final Callback<Void> callback) {
        generateUpdateGroupCall(group).enqueue(new retrofit2.Callback<CResponse>() {
            @Override
            public void onResponse(Call<CResponse> call, Response<CResponse> response) {
                // Retrofit calls onResponse for any HTTP status. Error responses are therefore
                // reported through failure.
                if (!response.isSuccessful()) {
                    // For example, a 404 reaches the callback as failure(IOException("HTTP 404")).
                    callback.failure(new IOException("HTTP " + response.code()));
                    return;
                }
                callback.success(null);
            }

            @Override
            public void onFailure(Call<CResponse> call, Throwable t) {
                callback.failure(t);
            }
        });
    }

    private Call<CResponse> generateUpdateGroupCall(CBuildingGroup group) {
        // Unlike create, update sends getServerId(), so the group must already carry the id that
        // the server returned on creation.
        IBuildingsModule.UpdateGroupData data = new IBuildingsModule.UpdateGroupData(group.getServerId(), group.getName(), group.getIds());
        return ((IBuildingsModule) module).updateGroup(data);
    }

    @Override
    public void deleteGroup(long[] ids) {
        try {
            // As with updateGroup, the HTTP status is ignored and an IOException is only printed.
            generateDeleteGroupCall(ids).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void deleteGroup(long[] ids, final Callback<Void> callback) {
        generateDeleteGroupCall(ids).enqueue(new retrofit2.Callback<CResponse>() {
            @Override
            public void onResponse(Call<CResponse> call, Response<CResponse> response) {
                if (!response.isSuccessful()) {
                    callback.failure(new IOException("HTTP " + response.code()));
                    return;
                }
                callback.success(null);
            }

            @Override
            public void onFailure(Call<CResponse> call, Throwable t) {
                callback.failure(t);
            }
        });
    }

    /**
     * The ids are sent as a map of indexed keys built by generateRequestDeleteGroupData.
     */
    private Call<CResponse> generateDeleteGroupCall(long[] ids) {
        Map<String, String> map = generateRequestDeleteGroupData(ids);
        return ((IBuildingsModule) module).deleteGroups(map);
    }

    /**
     * Builds one entry per id, keyed by its array position. For example, ids {7, 12} gives
     * "ids[0]"→"7" and "ids[1]"→"12". The HashMap has no order, but the index in each key keeps
     * the positions. An empty array gives an empty map.
     */
    private Map<String, String> generateRequestDeleteGroupData(long[] ids) {
        Map<String, String> map = new HashMap<>();
        for(int i = 0; i < ids.length; i++) {
            map.put("ids[" + i + "]", String.valueOf(ids[i]));
        }
        return map;

    }
}
