/*
 * Adapts a Retrofit-backed heatmarker service to the SDK's ModuleHeatmarkers API, and offers each
 * operation in two forms: a blocking form that runs the call with execute(), and a form that
 * enqueues it and reports through an SDK Callback. Each pair shares a private generate...Call
 * helper that builds the Retrofit Call from the inherited module, so both forms send the same
 * request. Blocking forms catch IOException and fall back to -1 or null. Async forms pass
 * Retrofit's Throwable to callback.failure. Fetches turn wire Heatmarker records into CHeatmarker
 * models by resolving a floor and region for each record, and fillHeatmarker copies every field
 * across.
 */
package com.melvolor.sdk.internal.api.modules.v1;

import com.melvolor.sdk.api.CListResponse;
import com.melvolor.sdk.api.CResponse;
import com.melvolor.sdk.api.Callback;
import com.melvolor.sdk.api.ModuleHeatmarkers;
import com.melvolor.sdk.api.NetworkModule;
import com.melvolor.sdk.internal.api.AbstractModule;
import com.melvolor.sdk.internal.api.modules.IHeatmarkersModule;
import com.melvolor.sdk.internal.enums.Roles;
import com.melvolor.sdk.internal.utils.ThreadUtils;
import com.melvolor.sdk.models.CBuilding;
import com.melvolor.sdk.models.CFloor;
import com.melvolor.sdk.models.CHeatmarker;
import com.melvolor.sdk.models.CRegion;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Version 1 of the heatmarkers management module. This module allows the application to perform
 * common tasks including creating, updating, deleting and fetching information for heatmarkers.
 */
public class HeatmarkersModuleV1 extends AbstractModule<IHeatmarkersModule> implements
                                                                           ModuleHeatmarkers {

    /**
     * Constructs an instance of {@link HeatmarkersModuleV1}.
     *
     * @param module Heatmarkers internal retrofit module representation.
     */
    public HeatmarkersModuleV1(IHeatmarkersModule module) {
        // The retrofit service is handed to AbstractModule, which exposes it as the inherited
        // module field that every generate...Call helper below uses to build its Call.
        super(module);
    }


    // //////////////
    // Create
    // //////////////
    @Override
    public long create(CHeatmarker heatmarker) {
        // execute() runs the request on the calling thread and blocks until the reply arrives, so
        // this form must not be called from the Android main thread.
        try {
            Response<IHeatmarkersModule.CreateHeatmarkerResponse> execute = generateCreateHeatmarkerCall(
                    heatmarker).execute();
            // Retrofit yields a null body when the HTTP status is not successful or the reply is
            // empty, so a rejected create falls through to -1 exactly like an IOException does.
            IHeatmarkersModule.CreateHeatmarkerResponse response = execute.body();
            if (response != null) {
                return response.getHeatmarkerId();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // -1 is the sentinel for no id, reached either after an IOException or when the body is
        // null.
        return -1;
    }

    @Override
    public void create(CHeatmarker heatmarker, final Callback<Long> callback) {
        Call<IHeatmarkersModule.CreateHeatmarkerResponse> call = generateCreateHeatmarkerCall(
                heatmarker);
        // enqueue returns at once. Retrofit calls onResponse for any HTTP reply, error statuses
        // included, and calls onFailure only when the request could not be made or its reply could
        // not be read.
        call.enqueue(new retrofit2.Callback<IHeatmarkersModule.CreateHeatmarkerResponse>() {
            @Override
            public void onResponse(Call<IHeatmarkersModule.CreateHeatmarkerResponse> call,
                                   Response<IHeatmarkersModule.CreateHeatmarkerResponse> response) {
                IHeatmarkersModule.CreateHeatmarkerResponse body = response.body();
                // Starts at -1 so that an error status, whose body is null, still reaches
                // callback.success with the same sentinel the blocking form returns, rather than
                // reaching callback.failure.
                long heatmarkerId = -1;
                if (body != null) {
                    heatmarkerId = body.getHeatmarkerId();
                }
                callback.success(heatmarkerId);
            }

            @Override
            public void onFailure(Call<IHeatmarkersModule.CreateHeatmarkerResponse> call, Throwable t) {
                // Only transport and conversion errors arrive here; the Throwable is passed on
                // unchanged.
                callback.failure(t);
            }
        });
    }

    private Call<IHeatmarkersModule.CreateHeatmarkerResponse> generateCreateHeatmarkerCall(
            CHeatmarker heatmarker) {
        // The model is wrapped in CreateHeatmarkerData, the body type the retrofit interface
        // takes; both create forms share this helper, so they send the same payload.
        return module.create(new IHeatmarkersModule.CreateHeatmarkerData(heatmarker));
    }


    // //////////////
    // Calculate
    // //////////////
    @Override
    public double calculate(IHeatmarkersModule.CalculateHeatmarkerRequest request) {
        try {
            // Blocks the calling thread like create; the request map is rebuilt on each call by
            // generateCalculateCall.
            Response<IHeatmarkersModule.CResponseValue> execute = generateCalculateCall(request)
                    .execute();
            IHeatmarkersModule.CResponseValue body = execute.body();
            if (body != null) {
                // The value is returned as delivered by the service; the -1 below marks a null
                // body or an IOException.
                return body.getValue();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return -1;
    }

    @Override
    public void calculate(IHeatmarkersModule.CalculateHeatmarkerRequest request,
                          final Callback<Double> callback) {
        // The same Call construction as the blocking form, so both send identical where flags.
        Call<IHeatmarkersModule.CResponseValue> call = generateCalculateCall(request);
        call.enqueue(new retrofit2.Callback<IHeatmarkersModule.CResponseValue>() {
            @Override
            public void onResponse(Call<IHeatmarkersModule.CResponseValue> call,
                                   Response<IHeatmarkersModule.CResponseValue> response) {
                IHeatmarkersModule.CResponseValue body = response.body();
                // Defaults to -1 to match the blocking form when the body is null, for example on
                // an error status.
                double value = -1;
                if (body != null) {
                    value = body.getValue();
                }
                callback.success(value);
            }

            @Override
            public void onFailure(Call<IHeatmarkersModule.CResponseValue> call, Throwable t) {
                callback.failure(t);
            }
        });
    }

    private Call<IHeatmarkersModule.CResponseValue> generateCalculateCall(
            IHeatmarkersModule.CalculateHeatmarkerRequest request) {
        Map<String, Integer> requestMap = generateRequestCalculationData(request);
        // The heatmarker id selects the target, while the where flags travel separately as the
        // map; both go to module.calculate.
        return module.calculate(request.getHeatmarkerId(), requestMap);
    }

    private Map<String, Integer> generateRequestCalculationData(
            IHeatmarkersModule.CalculateHeatmarkerRequest request) {
        // Keys where_1 to where_10 pair in order with isWhere1() to isWhere10(), each value an
        // Integer taken from the request. A fresh HashMap is built per call, so no map is shared
        // between requests.
        Map<String, Integer> requestMap = new HashMap<>();
        requestMap.put("where_1", request.isWhere1());
        requestMap.put("where_2", request.isWhere2());
        requestMap.put("where_3", request.isWhere3());
        requestMap.put("where_4", request.isWhere4());
        requestMap.put("where_5", request.isWhere5());
        requestMap.put("where_6", request.isWhere6());
        requestMap.put("where_7", request.isWhere7());
        requestMap.put("where_8", request.isWhere8());
        requestMap.put("where_9", request.isWhere9());
        requestMap.put("where_10", request.isWhere10());
        return requestMap;
    }


    // //////////////
    // Update
    // //////////////
    @Override
    public void update(CHeatmarker heatmarker) {
        try {
            // The Response is discarded: an error status goes unreported, and an IOException is
            // only printed, so the caller cannot tell whether the update took effect.
            generateUpdateHeatmarkerCall(heatmarker).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void update(CHeatmarker heatmarker, final Callback<Void> callback) {
        // The Call is built the same way as in the blocking form, from the model's server id and
        // an UpdateHeatmarkerData body.
        Call<CResponse> call = generateUpdateHeatmarkerCall(heatmarker);
        call.enqueue(new retrofit2.Callback<CResponse>() {
            @Override
            public void onResponse(Call<CResponse> call, Response<CResponse> response) {
                // success(null) fires for every HTTP reply, error statuses included, because the
                // response is not inspected. Only onFailure reports a problem.
                callback.success(null);
            }

            @Override
            public void onFailure(Call<CResponse> call, Throwable t) {
                callback.failure(t);
            }
        });
    }

    private Call<CResponse> generateUpdateHeatmarkerCall(CHeatmarker heatmarker) {
        // The path id is heatmarker.getServerId(), so the model must already carry the server's
        // id. The rest of the model is sent in the UpdateHeatmarkerData body.
        return module.update(heatmarker.getServerId(),
                             new IHeatmarkersModule.UpdateHeatmarkerData(heatmarker));
    }


    // //////////////
    // Delete
    // //////////////
    @Override
    public void delete(long heatmarkerId) {
        try {
            // As with update, the reply is ignored, and only an IOException is noticed, by
            // printing it.
            generateDeleteHeatmarkerCall(heatmarkerId).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void delete(long heatmarkerId, final Callback<Void> callback) {
        // Shares generateDeleteHeatmarkerCall with the blocking form.
        Call<CResponse> call = generateDeleteHeatmarkerCall(heatmarkerId);
        call.enqueue(new retrofit2.Callback<CResponse>() {
            @Override
            public void onResponse(Call<CResponse> call, Response<CResponse> response) {
                // Any HTTP reply counts as success here, just as in update.
                callback.success(null);
            }

            @Override
            public void onFailure(Call<CResponse> call, Throwable t) {
                callback.failure(t);
            }
        });
    }

    private Call<CResponse> generateDeleteHeatmarkerCall(long heatmarkerId) {
        // The id is passed straight through, so callers must give the server-side heatmarker id.
        return module.delete(heatmarkerId);
    }


    // //////////////
    // Get
    // //////////////
    @Override
    public List<CHeatmarker> getAll() {
        try {
            // Blocking fetch of every heatmarker. The fill below may also block on further network
            // lookups, one for each building that is not stored locally.
            Response<CListResponse<IHeatmarkersModule.Heatmarker>> execute = generateGetHeatmarkersCall()
                    .execute();
            CListResponse<IHeatmarkersModule.Heatmarker> body = execute.body();
            if (body != null) {
                List<IHeatmarkersModule.Heatmarker> responseList = body.getList();
                if (responseList != null) {
                    // Records whose building or floor cannot be resolved are dropped inside
                    // fillHeatmarkersList, so the list may be shorter than the server's list, or
                    // empty.
                    return fillHeatmarkersList(responseList);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // null, not an empty list, signals an IOException, an error status, or a reply without a
        // list; callers must check for it.
        return null;
    }

    @Override
    public void getAll(final Callback<List<CHeatmarker>> callback) {
        // The Call is the same as in the blocking getAll; only the delivery path differs.
        Call<CListResponse<IHeatmarkersModule.Heatmarker>> call = generateGetHeatmarkersCall();
        call.enqueue(new retrofit2.Callback<CListResponse<IHeatmarkersModule.Heatmarker>>() {
            @Override
            public void onResponse(Call<CListResponse<IHeatmarkersModule.Heatmarker>> call,
                                   Response<CListResponse<IHeatmarkersModule.Heatmarker>> response) {
                // fillHeatmarkersList may block on network lookups, so the list is filled off the
                // main thread and success is called back on it.
                ThreadUtils.runInBackground(() -> {
                    CListResponse<IHeatmarkersModule.Heatmarker> body = response.body();
                    List<CHeatmarker> result = null;
                    if (body != null) {
                        List<IHeatmarkersModule.Heatmarker> responseList = body.getList();
                        if (responseList != null) {
                            result = fillHeatmarkersList(responseList);
                        }
                    }
                    // A final copy is needed because result is reassigned above, so it cannot be
                    // captured by the lambda given to runOnUiThread.
                    final List<CHeatmarker> heatmarkers = result;
                    ThreadUtils.runOnUiThread(() -> callback.success(heatmarkers));
                });
            }

            @Override
            public void onFailure(Call<CListResponse<IHeatmarkersModule.Heatmarker>> call,
                                  Throwable t) {
                // A failure is delivered straight from Retrofit's callback, without the background
                // hop used on success.
                callback.failure(t);
            }
        });
    }

    private Call<CListResponse<IHeatmarkersModule.Heatmarker>> generateGetHeatmarkersCall() {
        return module.getAll();
    }

    private List<CHeatmarker> fillHeatmarkersList(
            List<IHeatmarkersModule.Heatmarker> responseList) {
        List<CHeatmarker> heatmarkers = new ArrayList<>();
        // Each record is resolved on its own to a building, then a floor, then a region; records
        // that fail the building or floor step add nothing to the result.
        for (IHeatmarkersModule.Heatmarker hr : responseList) {
            // check if a venue is saved, if not let's load it
            CBuilding building = CBuilding.load(hr.getImageId());
            // With no local copy, getById is called synchronously for each such record, so a list
            // of n records whose buildings are not stored can make up to n extra network requests
            // on this thread.
            if (building == null) {
                building = NetworkModule.v1()
                                        .buildings()
                                        .getById(hr.getImageId(), false);
            }
            // If neither the local load nor the fetch yields a building, the record is skipped
            // without notice.
            if (building != null) {
                // search for the floor
                CFloor floor = building.getFloor(hr.getImageId());
                // hr.getImageId() is the key for both the building lookup and the floor lookup; a
                // record with no matching floor is skipped.
                if (floor != null) {
                    // search for the region
                    CRegion region = floor.getRegion(hr.getRegionId());
                    // Unlike floor, region is not null-checked, so whatever getRegion returns,
                    // null included, is stored on the heatmarker.
                    heatmarkers.add(fillHeatmarker(floor, region, hr));
                }
            }
        }
        return heatmarkers;
    }


    @Override
    public List<CHeatmarker> get(CBuilding building) {
        try {
            Response<CListResponse<IHeatmarkersModule.Heatmarker>> execute = generateGetHeatmarkersCall(
                    building).execute();
            CListResponse<IHeatmarkersModule.Heatmarker> body = execute.body();
            if (body != null) {
                List<IHeatmarkersModule.Heatmarker> responseList = body.getList();
                if (responseList != null) {
                    // The caller's building supplies the floors, so this fill makes no building
                    // load or NetworkModule fetch.
                    return fillHeatmarkersList(building, responseList);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void get(final CBuilding building, final Callback<List<CHeatmarker>> callback) {
        // The query is scoped by the building's server id, built the same way as in the blocking
        // form.
        Call<CListResponse<IHeatmarkersModule.Heatmarker>> call = generateGetHeatmarkersCall(
                building);
        call.enqueue(new retrofit2.Callback<CListResponse<IHeatmarkersModule.Heatmarker>>() {
            @Override
            public void onResponse(Call<CListResponse<IHeatmarkersModule.Heatmarker>> call,
                                   Response<CListResponse<IHeatmarkersModule.Heatmarker>> response) {
                // The list is filled directly on Retrofit's callback thread, without the
                // background hop used by getAll, because this fill does not go through
                // NetworkModule.
                CListResponse<IHeatmarkersModule.Heatmarker> body = response.body();
                List<CHeatmarker> result = null;
                if (body != null) {
                    List<IHeatmarkersModule.Heatmarker> responseList = body.getList();
                    if (responseList != null) {
                        result = fillHeatmarkersList(building, responseList);
                    }
                }
                // null reaches success for an error status or a missing list; failure is kept for
                // onFailure alone.
                callback.success(result);
            }

            @Override
            public void onFailure(Call<CListResponse<IHeatmarkersModule.Heatmarker>> call,
                                  Throwable t) {
                callback.failure(t);
            }
        });
    }

    private Call<CListResponse<IHeatmarkersModule.Heatmarker>> generateGetHeatmarkersCall(
            CBuilding building) {
        // The query uses building.getServerId(), so the building must already carry its server id.
        return module.getByVenue(building.getServerId());
    }

    private List<CHeatmarker> fillHeatmarkersList(CBuilding building,
                                                  List<IHeatmarkersModule.Heatmarker> responseList) {
        List<CHeatmarker> heatmarkers = new ArrayList<>();
        for (IHeatmarkersModule.Heatmarker hr : responseList) {
            // search for the floor
            CFloor floor = building.getFloor(hr.getImageId());
            // Records whose image id matches none of the building's floors are dropped.
            if (floor != null) {
                // search for the region
                CRegion region = floor.getRegion(hr.getRegionId());
                heatmarkers.add(fillHeatmarker(floor, region, hr));
            }
        }
        return heatmarkers;
    }


    @Override
    public List<CHeatmarker> get(CFloor floor) {
        try {
            Response<CListResponse<IHeatmarkersModule.Heatmarker>> execute = generateGetHeatmarkersCall(
                    floor).execute();
            CListResponse<IHeatmarkersModule.Heatmarker> body = execute.body();
            if (body != null) {
                List<IHeatmarkersModule.Heatmarker> responseList = body.getList();
                if (responseList != null) {
                    // Every record survives this fill, since the floor is given; only regions are
                    // looked up.
                    return fillHeatmarkersList(floor, responseList);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void get(final CFloor floor, final Callback<List<CHeatmarker>> callback) {
        // The query is scoped by the floor's server id.
        Call<CListResponse<IHeatmarkersModule.Heatmarker>> call = generateGetHeatmarkersCall(floor);
        call.enqueue(new retrofit2.Callback<CListResponse<IHeatmarkersModule.Heatmarker>>() {
            @Override
            public void onResponse(Call<CListResponse<IHeatmarkersModule.Heatmarker>> call,
                                   Response<CListResponse<IHeatmarkersModule.Heatmarker>> response) {
                CListResponse<IHeatmarkersModule.Heatmarker> body = response.body();
                List<CHeatmarker> result = null;
                if (body != null) {
                    List<IHeatmarkersModule.Heatmarker> responseList = body.getList();
                    if (responseList != null) {
                        // Filled inline for the same reason as the building variant: no network
                        // lookup happens during the fill.
                        result = fillHeatmarkersList(floor, responseList);
                    }
                }
                callback.success(result);
            }

            @Override
            public void onFailure(Call<CListResponse<IHeatmarkersModule.Heatmarker>> call,
                                  Throwable t) {
                callback.failure(t);
            }
        });
    }

    private Call<CListResponse<IHeatmarkersModule.Heatmarker>> generateGetHeatmarkersCall(
            CFloor floor) {
        // floor.getServerId() selects the floor on the server.
        return module.getByFloor(floor.getServerId());
    }

    private List<CHeatmarker> fillHeatmarkersList(CFloor floor,
                                                  List<IHeatmarkersModule.Heatmarker> responseList) {
        List<CHeatmarker> heatmarkers = new ArrayList<>();
        for (IHeatmarkersModule.Heatmarker hr : responseList) {
            // search for the region
            CRegion region = floor.getRegion(hr.getRegionId());
            // Each record is kept and linked to the caller's floor; only its region is looked up,
            // by hr.getRegionId(), and it is not null-checked.
            heatmarkers.add(fillHeatmarker(floor, region, hr));
        }
        return heatmarkers;
    }


    @Override
    public List<CHeatmarker> get(CRegion region) {
        try {
            Response<CListResponse<IHeatmarkersModule.Heatmarker>> execute = generateGetHeatmarkersCall(
                    region).execute();
            CListResponse<IHeatmarkersModule.Heatmarker> body = execute.body();
            if (body != null) {
                List<IHeatmarkersModule.Heatmarker> responseList = body.getList();
                if (responseList != null) {
                    // The region supplies both the floor and the region for every record.
                    return fillHeatmarkersList(region, responseList);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void get(final CRegion region, final Callback<List<CHeatmarker>> callback) {
        // The query is scoped by the region's server id.
        Call<CListResponse<IHeatmarkersModule.Heatmarker>> call = generateGetHeatmarkersCall(region);
        call.enqueue(new retrofit2.Callback<CListResponse<IHeatmarkersModule.Heatmarker>>() {
            @Override
            public void onResponse(Call<CListResponse<IHeatmarkersModule.Heatmarker>> call,
                                   Response<CListResponse<IHeatmarkersModule.Heatmarker>> response) {
                CListResponse<IHeatmarkersModule.Heatmarker> body = response.body();
                List<CHeatmarker> result = null;
                if (body != null) {
                    List<IHeatmarkersModule.Heatmarker> responseList = body.getList();
                    if (responseList != null) {
                        // Filled inline, with no network lookup during the fill.
                        result = fillHeatmarkersList(region, responseList);
                    }
                }
                callback.success(result);
            }

            @Override
            public void onFailure(Call<CListResponse<IHeatmarkersModule.Heatmarker>> call,
                                  Throwable t) {
                callback.failure(t);
            }
        });
    }

    private Call<CListResponse<IHeatmarkersModule.Heatmarker>> generateGetHeatmarkersCall(
            CRegion region) {
        // region.getServerId() selects the region on the server.
        return module.getByRegion(region.getServerId());
    }

    private List<CHeatmarker> fillHeatmarkersList(CRegion region,
                                                  List<IHeatmarkersModule.Heatmarker> responseList) {
        List<CHeatmarker> heatmarkers = new ArrayList<>();
        for (IHeatmarkersModule.Heatmarker hr : responseList) {
            // The floor comes from the region, not from the record, so it is the same for each
            // one; if region.getFloor() returns null, every record is skipped and the result is
            // empty.
            CFloor floor = region.getFloor();
            if (floor != null) {
                // Every heatmarker gets the caller's region, whatever region id its record
                // carries.
                heatmarkers.add(fillHeatmarker(floor, region, hr));
            }
        }
        return heatmarkers;
    }


    @Override
    public List<CHeatmarker> get(long parentImageId) {
        try {
            Response<CListResponse<IHeatmarkersModule.Heatmarker>> execute = generateGetHeatmarkersCall(
                    parentImageId).execute();
            CListResponse<IHeatmarkersModule.Heatmarker> body = execute.body();
            if (body != null) {
                List<IHeatmarkersModule.Heatmarker> responseList = body.getList();
                if (responseList != null) {
                    return fillHeatmarkersList(responseList);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void get(long parentImageId, final Callback<List<CHeatmarker>> callback) {
        // The Call is built from the raw parentImageId, with no building object to draw floors
        // from, so the success path below must resolve buildings itself.
        Call<CListResponse<IHeatmarkersModule.Heatmarker>> call = generateGetHeatmarkersCall(
                parentImageId);
        call.enqueue(new retrofit2.Callback<CListResponse<IHeatmarkersModule.Heatmarker>>() {
            @Override
            public void onResponse(Call<CListResponse<IHeatmarkersModule.Heatmarker>> call,
                                   Response<CListResponse<IHeatmarkersModule.Heatmarker>> response) {
                // fillHeatmarkersList may block on network lookups, so the list is filled off the
                // main thread and success is called back on it.
                ThreadUtils.runInBackground(() -> {
                    CListResponse<IHeatmarkersModule.Heatmarker> body = response.body();
                    List<CHeatmarker> result = null;
                    if (body != null) {
                        List<IHeatmarkersModule.Heatmarker> responseList = body.getList();
                        if (responseList != null) {
                            result = fillHeatmarkersList(responseList);
                        }
                    }
                    final List<CHeatmarker> heatmarkers = result;
                    ThreadUtils.runOnUiThread(() -> callback.success(heatmarkers));
                });
            }

            @Override
            public void onFailure(Call<CListResponse<IHeatmarkersModule.Heatmarker>> call,
                                  Throwable t) {
                callback.failure(t);
            }
        });
    }

    private Call<CListResponse<IHeatmarkersModule.Heatmarker>> generateGetHeatmarkersCall(
            long parentImageId) {
        // parentImageId goes to getByBuilding unchanged.
        return module.getByBuilding(parentImageId);
    }


    private CHeatmarker fillHeatmarker(CFloor floor, CRegion region,
                                       IHeatmarkersModule.Heatmarker response) {
        // The heatmarker is built with the floor's server id and is also linked to the floor
        // object, so the id and the reference name the same floor.
        CHeatmarker ch = new CHeatmarker(floor.getServerId());
        ch.setFloor(floor);
        // The server's heatmarker id is stored, so a model returned here can be passed to update,
        // which reads getServerId() for its path id.
        ch.setServerId(response.getHeatmarkerId());
        ch.setHeight(response.getHeight());
        ch.setWidth(response.getWidth());
        // Latitude and longitude from the record are combined into a single LatLng position.
        ch.setPosition(new LatLng(response.getLat(), response.getLng()));
        ch.setRotation(response.getRotation());
        // Privacy is always set to the CUSTOMER role value, whatever the record holds; the
        // response is not read for it.
        ch.setPrivacy(Roles.CUSTOMER.getValue());
        ch.setRegion(region);
        ch.setRuckus(response.isRuckus());
        ch.setColorgradient1(response.getColorgradient1());
        ch.setColorgradient2(response.getColorgradient2());
        ch.setColorgradient3(response.getColorgradient3());
        ch.setColorgradient4(response.getColorgradient4());
        ch.setColorgradient5(response.getColorgradient5());
        ch.setImageurl1(response.getImageurl1());
        ch.setImageurl2(response.getImageurl2());
        ch.setImageurl3(response.getImageurl3());
        ch.setImageurl4(response.getImageurl4());
        ch.setImageurl5(response.getImageurl5());
        ch.setCustomText(response.getCustomText());
        ch.setVenueId(response.getVenueId());
        ch.setZoneName(response.getZoneName());
        ch.setZoneMapName(response.getZoneMapName());
        ch.setShowOnMap(response.isShowOnMap());
        // regionIds is copied as returned, separate from the single resolved region set above.
        ch.setRegionIds(response.getRegionIds());
        // The five numeric thresholds are cast to int, which drops any part an int cannot hold;
        // the message thresholds below are copied without conversion.
        ch.setNumericThreshold1MinValue((int) response.getNumericThreshold1MinValue());
        ch.setNumericThreshold2((int) response.getNumericThreshold2());
        ch.setNumericThreshold3((int) response.getNumericThreshold3());
        ch.setNumericThreshold4((int) response.getNumericThreshold4());
        ch.setNumericThreshold5MaxValue((int) response.getNumericThreshold5MaxValue());
        ch.setMessageThreshold1MinValue(response.getMessageThreshold1MinValue());
        ch.setMessageThreshold2(response.getMessageThreshold2());
        ch.setMessageThreshold3(response.getMessageThreshold3());
        ch.setMessageThreshold4(response.getMessageThreshold4());
        ch.setMessageThreshold5MaxValue(response.getMessageThreshold5MaxValue());
        // The select and join fields are copied from the record verbatim, one setter per getter.
        ch.setSelectPrimaryTableName(response.getSelectPrimaryTableName());
        ch.setSelectPrimaryColumnName(response.getSelectPrimaryColumnName());
        ch.setSelectType(response.getSelectType());
        ch.setJoinPrimaryByColumnName(response.getJoinPrimaryByColumnName());
        ch.setJoinDependentTableName(response.getJoinDependentTableName());
        ch.setJoinDependentByColumnName(response.getJoinDependentByColumnName());
        // The ten where groups, each with a table, a column, a comparison and a value, are copied
        // in order from 1 to 10 with no checks.
        ch.setWhere1Table(response.getWhere1Table());
        ch.setWhere1Column(response.getWhere1Column());
        ch.setWhere1Comparison(response.getWhere1Comparison());
        ch.setWhere1Value(response.getWhere1Value());
        ch.setWhere2Table(response.getWhere2Table());
        ch.setWhere2Column(response.getWhere2Column());
        ch.setWhere2Comparison(response.getWhere2Comparison());
        ch.setWhere2Value(response.getWhere2Value());
        ch.setWhere3Table(response.getWhere3Table());
        ch.setWhere3Column(response.getWhere3Column());
        ch.setWhere3Comparison(response.getWhere3Comparison());
        ch.setWhere3Value(response.getWhere3Value());
        ch.setWhere4Table(response.getWhere4Table());
        ch.setWhere4Column(response.getWhere4Column());
        ch.setWhere4Comparison(response.getWhere4Comparison());
        ch.setWhere4Value(response.getWhere4Value());
        ch.setWhere5Table(response.getWhere5Table());
        ch.setWhere5Column(response.getWhere5Column());
        ch.setWhere5Comparison(response.getWhere5Comparison());
        ch.setWhere5Value(response.getWhere5Value());
        ch.setWhere6Table(response.getWhere6Table());
        ch.setWhere6Column(response.getWhere6Column());
        ch.setWhere6Comparison(response.getWhere6Comparison());
        ch.setWhere6Value(response.getWhere6Value());
        ch.setWhere7Table(response.getWhere7Table());
        ch.setWhere7Column(response.getWhere7Column());
        ch.setWhere7Comparison(response.getWhere7Comparison());
        ch.setWhere7Value(response.getWhere7Value());
        ch.setWhere8Table(response.getWhere8Table());
        ch.setWhere8Column(response.getWhere8Column());
        ch.setWhere8Comparison(response.getWhere8Comparison());
        ch.setWhere8Value(response.getWhere8Value());
        ch.setWhere9Table(response.getWhere9Table());
        ch.setWhere9Column(response.getWhere9Column());
        ch.setWhere9Comparison(response.getWhere9Comparison());
        ch.setWhere9Value(response.getWhere9Value());
        ch.setWhere10Table(response.getWhere10Table());
        ch.setWhere10Column(response.getWhere10Column());
        ch.setWhere10Comparison(response.getWhere10Comparison());
        ch.setWhere10Value(response.getWhere10Value());
        // A new CHeatmarker is returned for each record; nothing is saved or cached here.
        return ch;
    }
}
