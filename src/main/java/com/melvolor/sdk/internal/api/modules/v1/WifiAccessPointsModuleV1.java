/*
 * Exposes one remote wifi access point service, held as the inherited module, through the SDK's
 * ModuleWifiAccessPoint API, with a blocking and a callback form of each operation: fetch by id,
 * by building, by floor or by parent building id, plus create, update and delete. Both forms of an
 * operation share one private factory that builds a fresh Retrofit Call. Blocking forms call
 * execute() and fall back to null or -1 when the body is missing or an IOException is caught,
 * while callback forms enqueue and relay to the SDK Callback. Every fetched record is turned into
 * a CWifiAccessPoint by fillWifiAccessPoint after its floor is resolved. When that needs a
 * building lookup, which may block, the callback forms do the work in the background and post
 * success on the UI thread.
 */
package com.melvolor.sdk.internal.api.modules.v1;

import com.melvolor.sdk.api.CListResponse;
import com.melvolor.sdk.api.CResponse;
import com.melvolor.sdk.api.Callback;
import com.melvolor.sdk.api.ModuleWifiAccessPoint;
import com.melvolor.sdk.api.NetworkModule;
import com.melvolor.sdk.internal.api.AbstractModule;
import com.melvolor.sdk.internal.api.modules.IWifiAccessPointModule;
import com.melvolor.sdk.internal.enums.Roles;
import com.melvolor.sdk.internal.utils.ThreadUtils;
import com.melvolor.sdk.models.CBuilding;
import com.melvolor.sdk.models.CFloor;
import com.melvolor.sdk.models.CRegion;
import com.melvolor.sdk.models.CWifiAccessPoint;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The constructor passes the service interface to AbstractModule, and every call factory below
 * reads it back through the module field.
 */
public class WifiAccessPointsModuleV1 extends AbstractModule<IWifiAccessPointModule> implements ModuleWifiAccessPoint {

    public WifiAccessPointsModuleV1(IWifiAccessPointModule module) {
        super(module);
    }

    @Override
    public CWifiAccessPoint get(long wifiAccessPointId) {
        try {
            Response<IWifiAccessPointModule.CResponseWifiAccessPoint> response =
                    generateGetWifiAccessPointsCall(wifiAccessPointId).execute();
            IWifiAccessPointModule.CResponseWifiAccessPoint wifiAccessPointResponse = response.body();
            if (wifiAccessPointResponse != null) {
                return parseWifiAccessPoint(wifiAccessPointResponse.getWifiAccessPoint());
            }
        } catch (IOException e) {
            // The exception is printed and swallowed, so callers only see the null returned below.
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void get(long wifiAccessPointId, final Callback<CWifiAccessPoint> callback) {
        generateGetWifiAccessPointsCall(wifiAccessPointId).enqueue(new retrofit2.Callback<IWifiAccessPointModule.CResponseWifiAccessPoint>() {
            @Override
            public void onResponse(Call<IWifiAccessPointModule.CResponseWifiAccessPoint> call, Response<IWifiAccessPointModule.CResponseWifiAccessPoint> response) {
                // parseWifiAccessPoint may block on a network lookup, so it runs off the main
                // thread and success is called back on it.
                ThreadUtils.runInBackground(() -> {
                    IWifiAccessPointModule.CResponseWifiAccessPoint wifiAccessPointResponse = response.body();
                    CWifiAccessPoint wifiAccessPoint = null;
                    if (wifiAccessPointResponse != null) {
                        wifiAccessPoint = parseWifiAccessPoint(wifiAccessPointResponse.getWifiAccessPoint());
                    }
                    // The result is copied into a final local because wifiAccessPoint is assigned
                    // twice and so cannot be captured by the UI-thread lambda.
                    final CWifiAccessPoint parsed = wifiAccessPoint;
                    ThreadUtils.runOnUiThread(() -> callback.success(parsed));
                });
            }

            @Override
            public void onFailure(Call<IWifiAccessPointModule.CResponseWifiAccessPoint> call, Throwable t) {
                callback.failure(t);
            }
        });
    }

    /**
     * A new Call is built for each request because a Retrofit Call can be executed or enqueued
     * only once.
     */
    private Call<IWifiAccessPointModule.CResponseWifiAccessPoint> generateGetWifiAccessPointsCall(long wifiAccessPointId) {
        return module.get(wifiAccessPointId);
    }

    /**
     * The same image_id value is used first to find the building and then to pick the floor inside
     * it. The building is first tried with CBuilding.load and only fetched by id when that returns
     * null, so the fetch is the step that can block. Returns null when the record is null, no
     * building is found, or the building has no such floor.
     */
    private CWifiAccessPoint parseWifiAccessPoint(IWifiAccessPointModule.WifiAccessPoint response) {
        CWifiAccessPoint wifiAccessPoint = null;
        if (response != null) {
            CBuilding building = CBuilding.load(response.getImage_id());
            if (building == null) {
                building = NetworkModule.v1().buildings().getById(response.getImage_id(), false);
            }
            if (building != null) {
                CFloor floor = building.getFloor(response.getImage_id());
                if (floor != null) {
                    wifiAccessPoint = fillWifiAccessPoint(floor, floor.getRegion(response.getRegion_id()), response);
                }
            }
        }
        return wifiAccessPoint;
    }

    // Get Wifi Access Points
    @Override
    public List<CWifiAccessPoint> get(CBuilding building) {
        try {
            Response<CListResponse<IWifiAccessPointModule.WifiAccessPoint>> response =
                    generateGetWifiAccessPointsCall(building).execute();
            CListResponse<IWifiAccessPointModule.WifiAccessPoint> wifiAccessPoints =
                    response.body();
            if (wifiAccessPoints != null) {
                return fillWifiAccessPointsList(building, wifiAccessPoints.getList());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void get(final CBuilding building, final Callback<List<CWifiAccessPoint>> callback) {
        // No background hop is needed here because filling from a given building only reads its
        // floors and makes no network call, so the list is built on the thread Retrofit delivers
        // callbacks on.
        generateGetWifiAccessPointsCall(building).enqueue(new retrofit2.Callback<CListResponse<IWifiAccessPointModule.WifiAccessPoint>>() {
            @Override
            public void onResponse(Call<CListResponse<IWifiAccessPointModule.WifiAccessPoint>> call, Response<CListResponse<IWifiAccessPointModule.WifiAccessPoint>> response) {
                CListResponse<IWifiAccessPointModule.WifiAccessPoint> wifiAccessPoints =
                        response.body();
                List<CWifiAccessPoint> wifiAccessPointsList = null;
                if (wifiAccessPoints != null) {
                    wifiAccessPointsList = fillWifiAccessPointsList(building, wifiAccessPoints.getList());
                }
                // A null body, including one from an error HTTP status, reaches the caller as
                // success(null).
                callback.success(wifiAccessPointsList);
            }

            @Override
            public void onFailure(Call<CListResponse<IWifiAccessPointModule.WifiAccessPoint>> call, Throwable t) {
                callback.failure(t);
            }
        });
    }

    private Call<CListResponse<IWifiAccessPointModule.WifiAccessPoint>> generateGetWifiAccessPointsCall(CBuilding building) {
        // The building's server id is what the venue endpoint expects.
        return module.getByVenue(building.getServerId());
    }

    /**
     * Records whose image_id matches no floor of the given building are dropped, so the result can
     * be shorter than the response. For example, three records with one unknown floor give a list
     * of two. A null response list gives null, and an empty one gives an empty list.
     */
    private List<CWifiAccessPoint> fillWifiAccessPointsList(CBuilding building,
                                                            List<IWifiAccessPointModule.WifiAccessPoint> response) {
        List<CWifiAccessPoint> wifiAccessPoints = null;
        if (response != null) {
            wifiAccessPoints = new ArrayList<>();
            for (IWifiAccessPointModule.WifiAccessPoint item : response) {
                CFloor floor = building.getFloor(item.getImage_id());
                if (floor != null) {
                    wifiAccessPoints.add(fillWifiAccessPoint(floor, floor.getRegion(item.getRegion_id()), item));
                }
            }
        }
        return wifiAccessPoints;
    }

    // Get Wifi Access Points By Floor
    @Override
    public List<CWifiAccessPoint> get(CFloor floor) {
        try {
            Response<CListResponse<IWifiAccessPointModule.WifiAccessPoint>> response =
                    generateGetWifiAccessPointsCall(floor).execute();
            CListResponse<IWifiAccessPointModule.WifiAccessPoint> wifiAccessPoints = response.body();
            if (wifiAccessPoints != null) {
                return fillWifiAccessPointsList(floor, wifiAccessPoints.getList());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void get(final CFloor floor, final Callback<List<CWifiAccessPoint>> callback) {
        // As with the building form, the list is filled directly in onResponse because no lookup
        // can block.
        generateGetWifiAccessPointsCall(floor).enqueue(new retrofit2.Callback<CListResponse<IWifiAccessPointModule.WifiAccessPoint>>() {
            @Override
            public void onResponse(Call<CListResponse<IWifiAccessPointModule.WifiAccessPoint>> call, Response<CListResponse<IWifiAccessPointModule.WifiAccessPoint>> response) {
                CListResponse<IWifiAccessPointModule.WifiAccessPoint> wifiAccessPoints = response.body();
                List<CWifiAccessPoint> wifiAccessPointsList = null;
                if (wifiAccessPoints != null) {
                    wifiAccessPointsList = fillWifiAccessPointsList(floor, wifiAccessPoints.getList());
                }
                callback.success(wifiAccessPointsList);
            }

            @Override
            public void onFailure(Call<CListResponse<IWifiAccessPointModule.WifiAccessPoint>> call, Throwable t) {
                callback.failure(t);
            }
        });
    }

    private Call<CListResponse<IWifiAccessPointModule.WifiAccessPoint>> generateGetWifiAccessPointsCall(CFloor floor) {
        // The floor's server id selects the records.
        return module.getByFloor(floor.getServerId());
    }

    /**
     * There is no filtering, so the output has one entry per record, and each entry is tied to the
     * given floor whatever image_id the record carries.
     */
    private List<CWifiAccessPoint> fillWifiAccessPointsList(CFloor floor,
                                                            List<IWifiAccessPointModule.WifiAccessPoint> response) {
        List<CWifiAccessPoint> wifiAccessPoints = null;
        if (response != null) {
            wifiAccessPoints = new ArrayList<>();
            for (IWifiAccessPointModule.WifiAccessPoint item : response) {
                wifiAccessPoints.add(fillWifiAccessPoint(floor, floor.getRegion(item.getRegion_id()), item));
            }
        }
        return wifiAccessPoints;
    }

    // Get Wifi Access Points By Parent Building
    @Override
    public List<CWifiAccessPoint> getByParentBuildingId(long parentImageId) {
        try {
            Response<CListResponse<IWifiAccessPointModule.WifiAccessPoint>> response =
                    generateGetByParentBuildingIdCall(parentImageId).execute();
            CListResponse<IWifiAccessPointModule.WifiAccessPoint> wifiAccessPoints =
                    response.body();
            if (wifiAccessPoints != null) {
                return fillWifiAccessPointsList(parentImageId, wifiAccessPoints.getList());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void getByParentBuildingId(final long parentImageId, final Callback<List<CWifiAccessPoint>> callback) {
        // Failure and null-body handling are the same as in the other list callbacks, except that
        // success is posted to the UI thread after background filling.
        generateGetByParentBuildingIdCall(parentImageId).enqueue(new retrofit2.Callback<CListResponse<IWifiAccessPointModule.WifiAccessPoint>>() {
            @Override
            public void onResponse(Call<CListResponse<IWifiAccessPointModule.WifiAccessPoint>> call, Response<CListResponse<IWifiAccessPointModule.WifiAccessPoint>> response) {
                // The parent building may be fetched with a blocking call, so the list is filled
                // off the main thread and success is called back on it.
                ThreadUtils.runInBackground(() -> {
                    CListResponse<IWifiAccessPointModule.WifiAccessPoint> wifiAccessPoints =
                            response.body();
                    List<CWifiAccessPoint> wifiAccessPointsList = null;
                    if (wifiAccessPoints != null) {
                        wifiAccessPointsList = fillWifiAccessPointsList(parentImageId, wifiAccessPoints.getList());
                    }
                    final List<CWifiAccessPoint> filled = wifiAccessPointsList;
                    ThreadUtils.runOnUiThread(() -> callback.success(filled));
                });
            }

            @Override
            public void onFailure(Call<CListResponse<IWifiAccessPointModule.WifiAccessPoint>> call, Throwable t) {
                callback.failure(t);
            }
        });
    }

    private Call<CListResponse<IWifiAccessPointModule.WifiAccessPoint>> generateGetByParentBuildingIdCall(long parentImageId) {
        // The parent id goes to the getByBuilding endpoint unchanged.
        return module.getByBuilding(parentImageId);
    }

    /**
     * The building is resolved once for the whole list, not per record, and only when the response
     * list is non-null. If it cannot be resolved, the result is an empty list rather than null.
     * Records whose floor is missing from that building are skipped.
     */
    private List<CWifiAccessPoint> fillWifiAccessPointsList(long parentImageId,
                                                            List<IWifiAccessPointModule.WifiAccessPoint> response) {
        List<CWifiAccessPoint> wifiAccessPoints = null;
        if (response != null) {
            wifiAccessPoints = new ArrayList<>();
            CBuilding building = CBuilding.load(parentImageId);
            if (building == null) {
                building = NetworkModule.v1().buildings().getById(parentImageId, false);
            }
            if (building != null) {
                for (IWifiAccessPointModule.WifiAccessPoint item : response) {
                    CFloor floor = building.getFloor(item.getImage_id());
                    if (floor != null) {
                        wifiAccessPoints.add(fillWifiAccessPoint(floor, floor.getRegion(item.getRegion_id()), item));
                    }
                }
            }
        }
        return wifiAccessPoints;
    }

    // Create Wifi Access Point
    @Override
    public long create(CWifiAccessPoint wifiAccessPoint) {
        try {
            Response<IWifiAccessPointModule.CreateWifiAccessPointResponse> response =
                    generateCreateWifiAccessPointCall(wifiAccessPoint).execute();
            IWifiAccessPointModule.CreateWifiAccessPointResponse wifiAccessPointResponse = response.body();
            if (wifiAccessPointResponse != null) {
                return wifiAccessPointResponse.getWifiAccessPointId();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // -1 is the sentinel callers must check, because no exception leaves this method.
        return -1l;
    }

    @Override
    public void create(CWifiAccessPoint wifiAccessPoint, final Callback<Long> callback) {
        generateCreateWifiAccessPointCall(wifiAccessPoint).enqueue(new retrofit2.Callback<IWifiAccessPointModule.CreateWifiAccessPointResponse>() {
            @Override
            public void onResponse(Call<IWifiAccessPointModule.CreateWifiAccessPointResponse> call, Response<IWifiAccessPointModule.CreateWifiAccessPointResponse> response) {
                IWifiAccessPointModule.CreateWifiAccessPointResponse wifiAccessPointResponse = response.body();
                // An error HTTP status gives a null body, so it is reported as success(-1) rather
                // than failure().
                long wifiAccessPointId = -1l;
                if (wifiAccessPointResponse != null) {
                    wifiAccessPointId = wifiAccessPointResponse.getWifiAccessPointId();
                }
                callback.success(wifiAccessPointId);
            }

            @Override
            public void onFailure(Call<IWifiAccessPointModule.CreateWifiAccessPointResponse> call, Throwable t) {
                callback.failure(t);
            }
        });
    }

    private Call<IWifiAccessPointModule.CreateWifiAccessPointResponse> generateCreateWifiAccessPointCall(CWifiAccessPoint wifiAccessPoint) {
        // The model is wrapped in the request payload type for the create endpoint.
        return module.create(new IWifiAccessPointModule.CreateWifiAccessPointData(wifiAccessPoint));
    }

    // Update Wifi Access Point
    @Override
    public void update(CWifiAccessPoint wifiAccessPoint) {
        try {
            generateUpdateWifiAccessPointCall(wifiAccessPoint).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void update(CWifiAccessPoint wifiAccessPoint, final Callback<Void> callback) {
        // success(null) is sent only for a successful HTTP response. Error statuses and transport
        // or conversion errors reach failure().
        generateUpdateWifiAccessPointCall(wifiAccessPoint).enqueue(new retrofit2.Callback<CResponse>() {
            @Override
            public void onResponse(Call<CResponse> call, Response<CResponse> response) {
                if (response.isSuccessful()) {
                    callback.success(null);
                } else {
                    // The status code becomes the exception message, for example a 404 gives "HTTP
                    // 404".
                    callback.failure(new IOException("HTTP " + response.code()));
                }
            }

            @Override
            public void onFailure(Call<CResponse> call, Throwable t) {
                callback.failure(t);
            }
        });
    }

    private Call<CResponse> generateUpdateWifiAccessPointCall(CWifiAccessPoint wifiAccessPoint) {
        // The model is wrapped in the update payload type before the call is built.
        return module.update(new IWifiAccessPointModule.UpdateWifiAccessPointData(wifiAccessPoint));
    }

    // Delete Wifi Access Point
    @Override
    public void delete(long wifiAccessPointId) {
        try {
            generateDeleteWifiAccessPointCall(wifiAccessPointId).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void delete(long wifiAccessPointId, final Callback<Void> callback) {
        // As with update, only a successful HTTP status counts as success, and failure() sees error
        // statuses as well as transport or conversion errors.
        generateDeleteWifiAccessPointCall(wifiAccessPointId).enqueue(new retrofit2.Callback<CResponse>() {
            @Override
            public void onResponse(Call<CResponse> call, Response<CResponse> response) {
                if (response.isSuccessful()) {
                    callback.success(null);
                } else {
                    // The exception is built the same way as in update, with the status code as
                    // the message.
                    callback.failure(new IOException("HTTP " + response.code()));
                }
            }

            @Override
            public void onFailure(Call<CResponse> call, Throwable t) {
                callback.failure(t);
            }
        });
    }

    private Call<CResponse> generateDeleteWifiAccessPointCall(long wifiAccessPointId) {
        // Only the id is sent, so nothing local is changed by this call.
        return module.delete(wifiAccessPointId);
    }

    // Inner methods
    private CWifiAccessPoint fillWifiAccessPoint(CFloor floor,
                                                 CRegion region,
                                                 IWifiAccessPointModule.WifiAccessPoint response){
        // The model is created from the floor's server id and then also linked to the floor object
        // itself.
        CWifiAccessPoint wifiAccessPoint = new CWifiAccessPoint(floor.getServerId());
        wifiAccessPoint.setFloor(floor);
        wifiAccessPoint.setServerId(response.getWifiAccessPointId());
        wifiAccessPoint.setDescription(response.getDescription());
        wifiAccessPoint.setGoogleFloor(response.getGoogle_floor());
        wifiAccessPoint.setHeight(response.getHeight());
        wifiAccessPoint.setWidth(response.getWidth());
        wifiAccessPoint.setLabelText(response.getLabel_text());
        wifiAccessPoint.setMacAddress(response.getMac_address());
        wifiAccessPoint.setManufacturer(response.getManufacturer());
        wifiAccessPoint.setMc80211Enabled(response.isMc80211_enabled());
        wifiAccessPoint.setShowInSearch(response.isShow_in_search());
        wifiAccessPoint.setSsid(response.getSsid());
        wifiAccessPoint.setMaxZoom(response.getMax_visible_zoom());
        wifiAccessPoint.setMinZoom(response.getMin_visible_zoom());
        // Latitude and longitude are combined into a single map position.
        wifiAccessPoint.setPosition(new LatLng(response.getLat(), response.getLng()));
        wifiAccessPoint.setRotation(response.getRotation());
        wifiAccessPoint.setPrivacy(Roles.MEMBER.getValue());
        wifiAccessPoint.setRegion(region);
        return wifiAccessPoint;
    }

}
