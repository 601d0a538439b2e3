/*
 * Wraps the label endpoints of the Retrofit interface in `module` behind the `ModuleLabels` API,
 * giving blocking and callback forms of create, update, delete, location update and search.
 * Private helpers build a fresh `Call` for each request. Blocking forms `execute()` it and swallow
 * `IOException`, while callback forms `enqueue()` it and forward to the SDK `Callback`. Search
 * results pass through `fillLabelsList`, which turns the flat server rows into `CLabel` objects.
 * It links them to `CBuilding` and `CFloor` instances that are shared within one result set.
 */
package com.melvolor.sdk.internal.api.modules.v1;

import android.util.LongSparseArray;

import com.melvolor.sdk.api.CListResponse;
import com.melvolor.sdk.api.CResponse;
import com.melvolor.sdk.api.Callback;
import com.melvolor.sdk.api.CancelableTask;
import com.melvolor.sdk.api.ModuleLabels;
import com.melvolor.sdk.internal.api.AbstractModule;
import com.melvolor.sdk.internal.api.modules.ILabelsModule;
import com.melvolor.sdk.models.CBuilding;
import com.melvolor.sdk.models.CFloor;
import com.melvolor.sdk.models.CLabel;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class LabelsModuleV1 extends AbstractModule<ILabelsModule> implements ModuleLabels {
    /**
     * Query key that `generateSearchLabelsCall` always overwrites with "0" before sending.
     */
    private static final String NATURAL_LANGUAGE_MODE = "is_natural_language_mode";

    public LabelsModuleV1(ILabelsModule module) {
        super(module);
    }

    @Override
    public void updateLocation(long labelId, LatLng newPosition) {
        // The reply is discarded, so only an `IOException` is noticed, and it is only printed. An
        // HTTP error status passes silently.
        try {
            Call<CResponse> call = generateUpdateLabelLocationCall(labelId, newPosition);
            call.execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void updateLocation(long labelId, LatLng newPosition, final Callback<Void> callback) {
        Call<CResponse> call = generateUpdateLabelLocationCall(labelId, newPosition);
        call.enqueue(new retrofit2.Callback<CResponse>() {
            @Override
            public void onResponse(Call<CResponse> call, Response<CResponse> response) {
                callback.success(null);
            }

            @Override
            public void onFailure(Call<CResponse> call, Throwable t) {
                callback.failure(t);
            }
        });
    }

    private Call<CResponse> generateUpdateLabelLocationCall(long labelId, LatLng newPosition) {
        ILabelsModule.UpdateLabelLocationData labelData = new ILabelsModule.UpdateLabelLocationData(labelId, newPosition);
        return module.updateLocation(labelData);
    }

    /**
     * Returns the server-assigned id, or -1 when the body is null (non-2xx status) or an
     * `IOException` occurred. Callers must treat -1 as "not created".
     */
    @Override
    public long create(CLabel label) {
        try {
            Call<ILabelsModule.CreateLabelResponse> call = generateCreateLabelCall(label);
            Response<ILabelsModule.CreateLabelResponse> response = call.execute();

            ILabelsModule.CreateLabelResponse receivedLabelResponse = response.body();

            if (receivedLabelResponse != null) {
                return receivedLabelResponse.getLabelId();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return -1;
    }

    @Override
    public void create(final CLabel label, final Callback<Long> callback) {
        Call<ILabelsModule.CreateLabelResponse> call = generateCreateLabelCall(label);
        call.enqueue(new retrofit2.Callback<ILabelsModule.CreateLabelResponse>() {
            @Override
            public void onResponse(Call<ILabelsModule.CreateLabelResponse> call, Response<ILabelsModule.CreateLabelResponse> response) {
                ILabelsModule.CreateLabelResponse receivedLabelResponse = response.body();
                // Unlike the other callback methods here, a null body is not reported as success.
                // The server's error text is turned into an exception and sent through
                // `onFailure`, so the caller's `failure` receives it.
                if (receivedLabelResponse != null) {
                    final long labelId = receivedLabelResponse.getLabelId();
                    callback.success(labelId);
                } else {
                    ResponseBody errorBody = response.errorBody();
                    if (errorBody != null) {
                        try {
                            // `string()` reads and closes the error stream, so it can be consumed
                            // only once. If reading fails, the `IOException` itself becomes the
                            // cause passed to `failure`.
                            String errorText = errorBody.string();
                            onFailure(call, new Exception(errorText));
                        } catch (IOException e) {
                            e.printStackTrace();
                            onFailure(call, new Exception(e));
                        }
                    } else {
                        // No error body at all, so the HTTP status code is the only detail
                        // available. For example, a 500 reply with no error body gives "Empty
                        // response, HTTP 500".
                        onFailure(call, new Exception("Empty response, HTTP " + response.code()));
                    }
                }
            }

            @Override
            public void onFailure(Call<ILabelsModule.CreateLabelResponse> call, Throwable t) {
                callback.failure(t);
            }
        });
    }

    private Call<ILabelsModule.CreateLabelResponse> generateCreateLabelCall(CLabel label) {
        ILabelsModule.CreateLabelData data = new ILabelsModule.CreateLabelData(label);
        return module.create(data);
    }

    @Override
    public void update(final CLabel label) {
        try {
            Call<CResponse> call = generateUpdateLabelCall(label);
            call.execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void update(final CLabel label, final Callback<Void> callback) {
        Call<CResponse> call = generateUpdateLabelCall(label);
        call.enqueue(new retrofit2.Callback<CResponse>() {
            @Override
            public void onResponse(Call<CResponse> call, Response<CResponse> response) {
                // Reports success for any HTTP status, with no payload.
                callback.success(null);
            }

            @Override
            public void onFailure(Call<CResponse> call, Throwable t) {
                callback.failure(t);
            }
        });
    }

    private Call<CResponse> generateUpdateLabelCall(CLabel label) {
        ILabelsModule.UpdateLabelData updateLabelData = new ILabelsModule.UpdateLabelData(label);
        return module.update(updateLabelData);
    }

    @Override
    public void delete(long labelId) {
        try {
            Call<CResponse> call = generateDeleteLabelCall(labelId);
            call.execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void delete(long labelId, final Callback<Void> callback) {
        Call<CResponse> call = generateDeleteLabelCall(labelId);
        call.enqueue(new retrofit2.Callback<CResponse>() {
            @Override
            public void onResponse(Call<CResponse> call, Response<CResponse> response) {
                callback.success(null);
            }

            @Override
            public void onFailure(Call<CResponse> call, Throwable t) {
                callback.failure(t);
            }
        });
    }

    private Call<CResponse> generateDeleteLabelCall(long labelId) {
        return module.deleteLabel(labelId);
    }

    /**
     * Returns null when the body or its list is null, or after a caught `IOException`. An empty
     * server list yields an empty list, so null and empty mean different things to the caller.
     */
    @Override
    public List<CLabel> search(Map<String, String> params) {
        try {
            Call<CListResponse<ILabelsModule.LabelModel>> call = generateSearchLabelsCall(params);
            Response<CListResponse<ILabelsModule.LabelModel>> response = call.execute();

            CListResponse<ILabelsModule.LabelModel> r = response.body();

            if (r != null) {
                List<ILabelsModule.LabelModel> labelsList = r.getList();

                if (labelsList != null) {
                    return fillLabelsList(labelsList);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void search(Map<String, String> params, final Callback<List<CLabel>> callback) {
        Call<CListResponse<ILabelsModule.LabelModel>> call = generateSearchLabelsCall(params);
        call.enqueue(new retrofit2.Callback<CListResponse<ILabelsModule.LabelModel>>() {
            @Override
            public void onResponse(Call<CListResponse<ILabelsModule.LabelModel>> call, Response<CListResponse<ILabelsModule.LabelModel>> response) {
                List<CLabel> cLabels = null;

                CListResponse<ILabelsModule.LabelModel> r = response.body();
                if (r != null) {
                    List<ILabelsModule.LabelModel> labelsList = r.getList();

                    if (labelsList != null) {
                        cLabels = fillLabelsList(labelsList);
                    }
                }

                // `cLabels` stays null unless a body with a non-null list arrived. An error status
                // therefore reaches the caller as `success(null)`, not as a failure.
                callback.success(cLabels);
            }

            @Override
            public void onFailure(Call<CListResponse<ILabelsModule.LabelModel>> call, Throwable t) {
                callback.failure(t);
            }
        });
    }

    /**
     * Same flow as the callback `search`, but it also hands back the enqueued `Call` wrapped in a
     * `CancelableTask`, so the caller keeps a handle to this request.
     */
    @Override
    public CancelableTask searchTask(Map<String, String> params, final Callback<List<CLabel>> callback) {
        Call<CListResponse<ILabelsModule.LabelModel>> call = generateSearchLabelsCall(params);
        call.enqueue(new retrofit2.Callback<CListResponse<ILabelsModule.LabelModel>>() {
            @Override
            public void onResponse(Call<CListResponse<ILabelsModule.LabelModel>> call, Response<CListResponse<ILabelsModule.LabelModel>> response) {
                List<CLabel> cLabels = null;

                CListResponse<ILabelsModule.LabelModel> r = response.body();
                if (r != null) {
                    List<ILabelsModule.LabelModel> labelsList = r.getList();

                    if (labelsList != null) {
                        cLabels = fillLabelsList(labelsList);
                    }
                }

                callback.success(cLabels);
            }

            @Override
            public void onFailure(Call<CListResponse<ILabelsModule.LabelModel>> call, Throwable t) {
                callback.failure(t);
            }
        });
        return new CancelableTask(call);
    }


    private Call<CListResponse<ILabelsModule.LabelModel>> generateSearchLabelsCall(Map<String, String> params) {
        //Search never uses natural language mode
        Map<String, String> searchParams = new HashMap<String, String>(params);
        searchParams.put(NATURAL_LANGUAGE_MODE, "0");
        return module.searchLabel(searchParams);
    }

    /**
     * Builds a new list in server order, with one `CLabel` per row, and an empty input gives an
     * empty list. Buildings are cached by parent id and floors by floor id, for this call only.
     * For example, a row with building id 42 and parent 0 creates building 42 and floor 42. A
     * later row with building id 43 and parent 42 reuses building 42 and adds floor 43.
     */
    private List<CLabel> fillLabelsList(List<ILabelsModule.LabelModel> labelsList) {
        List<CLabel> labels = new ArrayList<CLabel>();

        LongSparseArray<CBuilding> buildings = new LongSparseArray<CBuilding>();
        LongSparseArray<CFloor> floors = new LongSparseArray<CFloor>();

        for (ILabelsModule.LabelModel receivedLabel : labelsList) {
            // A parent id of 0 marks a row whose building id is itself the top-level building, so
            // the parent is set to that id. This step mutates the received model and must run
            // before the cache lookups below.
            if (receivedLabel.getBuildingParentId() == 0) {
                receivedLabel.setBuildingParentId(receivedLabel.getBuildingId());
            }
            // The first row seen for a parent id fixes that building's name and address. Later
            // rows for the same parent do not change them.
            CBuilding building = buildings.get(receivedLabel.getBuildingParentId());
            if (building == null) {
                building = new CBuilding();
                building.setServerId(receivedLabel.getBuildingParentId());
                building.setName(receivedLabel.getBusinessName());
                building.setAddress(receivedLabel.getAddress());

                buildings.put(receivedLabel.getBuildingParentId(), building);
            }

            CFloor floor = floors.get(receivedLabel.getBuildingId());
            if (floor == null) {
                floor = new CFloor(building);
                floor.setServerId(receivedLabel.getBuildingId());
                // A floor counts as the main floor when its id equals its building's id. In the
                // example above, floor 42 under building 42 is main, while floor 43 under building
                // 42 is not.
                floor.setMainFloor(receivedLabel.getBuildingId() == building.getServerId());
                floor.setFloorNumber(receivedLabel.getFloorNumber());
                floor.setFloorStr(receivedLabel.getFloorString());

                floors.put(receivedLabel.getBuildingId(), floor);
            }

            // The label is keyed to the floor's server id, which is the row's building id. The
            // remaining fields are copied straight from the row, with lat and lng combined into
            // one `LatLng`.
            CLabel label = new CLabel(floor.getServerId());
            label.setServerId(receivedLabel.getId());
            label.setPosition(new LatLng(receivedLabel.getLat(), receivedLabel.getLng()));
            label.setText(receivedLabel.getLabelText());
            label.setMinZoom(receivedLabel.getMinVisibleZoom());
            label.setMaxZoom(receivedLabel.getMaxVisibleZoom());
            label.setTags(receivedLabel.getTags());
            label.setPeople(receivedLabel.getPeople());
            label.setDaysBitmask(receivedLabel.getDaysBitmask());
            label.setStartTime(receivedLabel.getStartTime());
            label.setEndTime(receivedLabel.getEndTime());
            label.setStartTimeDays(receivedLabel.getStartTimeDays());
            label.setEndTimeDays(receivedLabel.getEndTimeDays());
            label.setAssociatedBuilding(receivedLabel.getBuildingName());
            label.setImageUrl(receivedLabel.getImageUrl());

            labels.add(label);
        }
        return labels;
    }
}
