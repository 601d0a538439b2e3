/*
 * Maps building, floor, role, floor-item, icon-image, nearby-user and sensor-fingerprint
 * operations onto Retrofit requests against the injected IBuildingsModule service, and converts
 * the JSON models it returns into SDK model objects. Every public pair builds its request through
 * one private generate method, then either executes it in place or enqueues it with an anonymous
 * Retrofit callback that forwards to the SDK Callback. The conversion helpers at the end do the
 * heavy lifting: parseResponse groups flat floor rows into buildings filtered by the
 * build-configured id list, parseFloorItemsResponse splits markers into labels and icons, and the
 * fill methods copy fingerprint fields one by one. The class declares no fields of its own; each
 * call reads the service reference inherited from AbstractModule. Category and group operations
 * throw UnsupportedOperationException.
 */
package com.melvolor.sdk.internal.api.modules.v1;

import android.text.TextUtils;
import android.util.LongSparseArray;

import com.melvolor.sdk.BuildConfig;
import com.melvolor.sdk.api.CListResponse;
import com.melvolor.sdk.api.CResponse;
import com.melvolor.sdk.api.Callback;
import com.melvolor.sdk.api.CancelableTask;
import com.melvolor.sdk.api.ModuleBuildings;
import com.melvolor.sdk.api.modules.v1.AllBuildingsRequest;
import com.melvolor.sdk.api.modules.v1.V1.NearbyBuilding;
import com.melvolor.sdk.internal.api.AbstractModule;
import com.melvolor.sdk.internal.api.models.ImageMapUser;
import com.melvolor.sdk.internal.api.models.NearbyUser;
import com.melvolor.sdk.internal.api.models.UserWrapperWithRole;
import com.melvolor.sdk.internal.api.modules.IBuildingsModule;
import com.melvolor.sdk.internal.api.modules.IBuildingsModule.BaseUserRole;
import com.melvolor.sdk.internal.api.modules.IBuildingsModule.BuildingFingerprint;
import com.melvolor.sdk.internal.api.modules.IBuildingsModule.ChangeOwnerData;
import com.melvolor.sdk.internal.api.modules.IBuildingsModule.CreateFingerprintData;
import com.melvolor.sdk.internal.api.modules.IBuildingsModule.CreateFingerprintResponse;
import com.melvolor.sdk.internal.api.modules.IBuildingsModule.CreateGoogleBuildingData;
import com.melvolor.sdk.internal.api.modules.IBuildingsModule.CreateLinearFingerprintData;
import com.melvolor.sdk.internal.api.modules.IBuildingsModule.CreateLinearFingerprintResponse;
import com.melvolor.sdk.internal.api.modules.IBuildingsModule.HouseModel;
import com.melvolor.sdk.internal.api.modules.IBuildingsModule.IncrementModel;
import com.melvolor.sdk.internal.api.modules.IBuildingsModule.IsTeamLockedResponse;
import com.melvolor.sdk.internal.api.modules.IBuildingsModule.LinearBuildingFingerprint;
import com.melvolor.sdk.internal.api.modules.IBuildingsModule.LockFloorData;
import com.melvolor.sdk.internal.api.modules.IBuildingsModule.LockTeamData;
import com.melvolor.sdk.internal.api.modules.IBuildingsModule.PinImage;
import com.melvolor.sdk.internal.api.modules.IBuildingsModule.PointerLabelDetail;
import com.melvolor.sdk.internal.api.modules.IBuildingsModule.ReplaceFloorData;
import com.melvolor.sdk.internal.api.modules.IBuildingsModule.ReplaceFloorResponse;
import com.melvolor.sdk.internal.api.modules.IBuildingsModule.UpdateFingerprintData;
import com.melvolor.sdk.internal.api.modules.IBuildingsModule.UpdateFloorData;
import com.melvolor.sdk.internal.api.modules.IBuildingsModule.UpdateLinearFingerprintData;
import com.melvolor.sdk.internal.api.modules.IBuildingsModule.UpdateRoleData;
import com.melvolor.sdk.internal.api.modules.IBuildingsModule.UpdateRolesData;
import com.melvolor.sdk.internal.api.modules.IBuildingsModule.UploadIconImageData;
import com.melvolor.sdk.internal.api.modules.IBuildingsModule.UploadIconImageResponse;
import com.melvolor.sdk.internal.api.modules.IBuildingsModule.UserWithRole;
import com.melvolor.sdk.internal.enums.MarkerType;
import com.melvolor.sdk.internal.utils.Log;
import com.melvolor.sdk.internal.utils.Utils;
import com.melvolor.sdk.models.CBuilding;
import com.melvolor.sdk.models.CBuildingCategory;
import com.melvolor.sdk.models.CBuildingFingerprint;
import com.melvolor.sdk.models.CBuildingGroup;
import com.melvolor.sdk.models.CFloor;
import com.melvolor.sdk.models.CFloorItem;
import com.melvolor.sdk.models.CIcon;
import com.melvolor.sdk.models.CLabel;
import com.melvolor.sdk.models.CLinearBuildingFingerprint;
import com.melvolor.sdk.models.CRole;
import com.melvolor.sdk.models.CUser;
import com.melvolor.sdk.models.CWaypointsHolder;
import com.melvolor.sdk.utils.TimerLog;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Version 1 of ModuleBuildings on top of the Retrofit interface IBuildingsModule. Most operations
 * come in pairs: a blocking form that runs the call on the calling thread, and a callback form
 * that enqueues it. Both forms share one private generate...Call builder, so they send identical
 * requests. Blocking forms print I/O errors and fall back to null, -1 or an empty collection
 * instead of throwing; the blocking floor update throws.
 */
public class BuildingsModuleV1 extends AbstractModule<IBuildingsModule> implements ModuleBuildings {

    /**
     * Hands the Retrofit service to AbstractModule, which exposes it as module; every generate
     * method below casts that field back to IBuildingsModule before calling an endpoint.
     */
    public BuildingsModuleV1(IBuildingsModule api) {
        super(api);
    }

    /**
     * Blocks the calling thread until the location query completes. Never returns null: a null
     * body, which Retrofit gives for any non-2xx status, and a caught IOException both fall
     * through to an empty array. A parsed body yields buildings keyed by server id, already
     * filtered against the configured building ids by parseResponse.
     */
    @Override
    public LongSparseArray<CBuilding> get(final LatLng position, final double square, final boolean withWaypoints) {
        try {
            CListResponse<HouseModel> response = generateGetBuildingCall(position, square, withWaypoints).execute().body();

            if (response != null) {
                return parseResponse(response.getList());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new LongSparseArray<>();
    }

    /**
     * Retrofit calls onResponse for any HTTP status and gives a null body when the status is not
     * 2xx. A null body is reported to failure, as are transport errors.
     */
    @Override
    public void get(final LatLng position, final double square, final boolean withWaypoints, final Callback<LongSparseArray<CBuilding>> callback) {
        // The request is built on the caller's thread; Retrofit then runs onResponse or onFailure
        // on its callback executor, which on Android is the main thread by default.
        generateGetBuildingCall(position, square, withWaypoints).enqueue(new retrofit2.Callback<CListResponse<HouseModel>>() {

            public void onResponse(Call<CListResponse<HouseModel>> call, Response<CListResponse<HouseModel>> response) {
                CListResponse<HouseModel> body = response.body();

                if (body != null) {
                    callback.success(parseResponse(body.getList()));
                } else {
                    // The status code goes into the IOException message, so a callback can tell a
                    // server error such as HTTP 500 from a transport failure passed on by
                    // onFailure.
                    callback.failure(new IOException("HTTP " + response.code()));
                }
            }

            public void onFailure(Call<CListResponse<HouseModel>> call, Throwable t) {
                callback.failure(t);
            }
        });
    }

    /**
     * Latitude and longitude are read straight from position, so a null position throws before any
     * request exists; square and the waypoint flag are forwarded unchanged.
     */
    private Call<CListResponse<HouseModel>> generateGetBuildingCall(LatLng position, double square, boolean withWaypoints) {
        return ((IBuildingsModule) module).getByLocation(position.latitude, position.longitude, square, withWaypoints);
    }

    /**
     * parseResponse keys the array by server id, and LongSparseArray keeps keys in ascending
     * order, so valueAt(0) is the building with the smallest id: a response holding buildings 42
     * and 17 returns 17. Null comes back when no row passes the configured-id filter, when the
     * body is null, or when an IOException is caught.
     */
    @Override
    public CBuilding getById(final long buildingId, final boolean withWaypoints) {
        try {
            CListResponse<HouseModel> response = generateGetBuildingCall(buildingId, withWaypoints).execute().body();
            if (response != null) {
                LongSparseArray<CBuilding> buildings = parseResponse(response.getList());
                return buildings.size() > 0 ? buildings.valueAt(0) : null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Passes the first parsed building to success. An empty body is reported to failure.
     */
    @Override
    public void getById(final long buildingId, final boolean withWaypoints, final Callback<CBuilding> callback) {
        generateGetBuildingCall(buildingId, withWaypoints).enqueue(new retrofit2.Callback<CListResponse<HouseModel>>() {

            public void onResponse(Call<CListResponse<HouseModel>> call, Response<CListResponse<HouseModel>> response) {
                CListResponse<HouseModel> body = response.body();

                if (body != null) {
                    LongSparseArray<CBuilding> buildings = parseResponse(body.getList());
                    // A body that parsed but left no building after filtering is reported as
                    // success(null), not as failure, so the callback must check for null.
                    callback.success(buildings.size() > 0 ? buildings.valueAt(0) : null);
                } else {
                    callback.failure(new IOException("HTTP " + response.code()));
                }
            }

            public void onFailure(Call<CListResponse<HouseModel>> call, Throwable t) {
                callback.failure(t);
            }
        });
    }

    /**
     * Id lookup that shares parseResponse with the location search, so the same configured-id
     * filter decides whether the requested building survives.
     */
    private Call<CListResponse<HouseModel>> generateGetBuildingCall(long buildingId, boolean withWaypoints) {
        return ((IBuildingsModule) module).getById(buildingId, withWaypoints);
    }

    /**
     * Converts every item through parseFloorItemsResponse. Null stands for three different cases:
     * a null body, a body whose list is null, and a caught IOException; an empty server list gives
     * an empty, non-null result, which is the only way to tell no items from a failed call.
     */
    @Override
    public List<CFloorItem> labelsAndIcons(final CBuilding building) {
        try {
            CListResponse<PointerLabelDetail> generateGetLabelsAndIconsResponse = generateGetLabelsAndIconsCall(building).execute().body();
            if (generateGetLabelsAndIconsResponse != null) {
                List<PointerLabelDetail> labelsList = generateGetLabelsAndIconsResponse.getList();
                if (labelsList == null) return null;
                return parseFloorItemsResponse(building, labelsList);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A null server list is reported as success(null), matching the null the blocking form
     * returns. An empty body is reported to failure.
     */
    @Override
    public void labelsAndIcons(final CBuilding building, final Callback<List<CFloorItem>> callback) {
        generateGetLabelsAndIconsCall(building).enqueue(new retrofit2.Callback<CListResponse<PointerLabelDetail>>() {

            public void onResponse(Call<CListResponse<PointerLabelDetail>> call, Response<CListResponse<PointerLabelDetail>> response) {
                CListResponse<PointerLabelDetail> generateGetLabelsAndIconsResponse = response.body();
                if (generateGetLabelsAndIconsResponse != null) {
                    List<PointerLabelDetail> labelsList = generateGetLabelsAndIconsResponse.getList();
                    if (labelsList == null) {
                        callback.success(null);
                        return;
                    }
                    callback.success(parseFloorItemsResponse(building, labelsList));
                } else {
                    callback.failure(new IOException("HTTP " + response.code()));
                }
            }

            public void onFailure(Call<CListResponse<PointerLabelDetail>> call, Throwable t) {
                callback.failure(t);
            }
        });
    }

    /**
     * Queries by building id alone. The only success reported is success(null) when the server
     * list is null; an empty body is reported to failure.
     */
    @Override
    public void labelsAndIcons(final long buildingId, final Callback<List<CLabel>> callback) {
        generateGetLabelsAndIconsCall(buildingId).enqueue(new retrofit2.Callback<CListResponse<PointerLabelDetail>>() {

            public void onResponse(Call<CListResponse<PointerLabelDetail>> call, Response<CListResponse<PointerLabelDetail>> response) {
                CListResponse<PointerLabelDetail> body = response.body();

                if (body != null) {
                    List<PointerLabelDetail> list = body.getList();
                    if (list == null) {
                        callback.success(null);
                    }
                } else {
                    callback.failure(new IOException("HTTP " + response.code()));
                }
            }

            public void onFailure(Call<CListResponse<PointerLabelDetail>> call, Throwable t) {
                callback.failure(t);
            }
        });
    }

    /**
     * Both overloads hit the same getFloorItems endpoint; the CBuilding form only reads the
     * building's server id, so the building must already carry one.
     */
    private Call<CListResponse<PointerLabelDetail>> generateGetLabelsAndIconsCall(long buildingId) {
        return ((IBuildingsModule) module).getFloorItems(buildingId);
    }

    private Call<CListResponse<PointerLabelDetail>> generateGetLabelsAndIconsCall(CBuilding building) {
        return ((IBuildingsModule) module).getFloorItems(building.getServerId());
    }

    /**
     * Returns the floor id from ReplaceFloorResponse. -1 is the failure marker for both a null
     * body and a caught IOException, so callers must test for it rather than expect an exception.
     */
    @Override
    public long createFloor(final long userId, final int mapType, final String name, final LatLng position, final String bType, final int floor, final String imgUrl, final long parentId, final String wifiAddress, final boolean flag, final float rotation, final float width, final float height, final float zoom, final long id, final String address, final long categoryId) {
        try {
            ReplaceFloorResponse response = generateCreateFloorCall(userId, mapType, name, position, bType, floor, imgUrl, parentId, wifiAddress, flag, rotation, width, height, zoom, id, address, categoryId).execute().body();

            if (response != null) {
                return response.getFloorId();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return -1;
    }

    @Override
    public void createFloor(final long userId, final int mapType, final String name, final LatLng position, final String bType, final int floor, final String imgUrl, final long parentId, final String wifiAddress, final boolean flag, final float rotation, final float width, final float height, final float zoom, final long id, final String address, final long categoryId, final Callback<Long> callback) {
        generateCreateFloorCall(userId, mapType, name, position, bType, floor, imgUrl, parentId, wifiAddress, flag, rotation, width, height, zoom, id, address, categoryId).enqueue(new retrofit2.Callback<ReplaceFloorResponse>() {

            public void onResponse(Call<ReplaceFloorResponse> call, Response<ReplaceFloorResponse> response) {
                ReplaceFloorResponse body = response.body();

                // -1 is also what success receives for an error status, because a null body skips
                // the assignment; only transport errors reach failure.
                long floorId = -1;
                if (body != null) {
                    floorId = body.getFloorId();
                }
                callback.success(floorId);
            }

            public void onFailure(Call<ReplaceFloorResponse> call, Throwable t) {
                callback.failure(t);
            }
        });
    }

    /**
     * Wraps all seventeen arguments in one ReplaceFloorData body; both createFloor forms go
     * through here, so any change to the payload applies to both at once.
     */
    private Call<ReplaceFloorResponse> generateCreateFloorCall(long userId, int mapType, String name, LatLng position, String bType, int floor, String imgUrl, long parentId, String wifiAddress, boolean flag, float rotation, float width, float height, float zoom, long id, String address, long categoryId) {
        ReplaceFloorData data = new ReplaceFloorData(userId, mapType, name, position, bType, floor, imgUrl, parentId, wifiAddress, flag, rotation, height, width, zoom, id, address, categoryId);
        return ((IBuildingsModule) module).createFloor(data);
    }

    /**
     * The response is discarded whatever its status and an IOException is only printed; the caller
     * receives nothing either way.
     */
    @Override
    public void deleteFloor(final long floorId) {
        try {
            generateDeleteFloorCall(floorId).execute();
        } catch (IOException e) {
            e.printStackTrace();

        }
    }

    @Override
    public void deleteFloor(final long floorId, final Callback<Void> callback) {
        generateDeleteFloorCall(floorId).enqueue(new retrofit2.Callback<CResponse>() {

            // onResponse runs for every HTTP status, so an error status still reports
            // success(null); only a transport failure goes to failure.
            public void onResponse(Call<CResponse> call, Response<CResponse> response) {
                callback.success(null);
            }

            public void onFailure(Call<CResponse> call, Throwable t) {
                callback.failure(t);
            }
        });
    }

    private Call<CResponse> generateDeleteFloorCall(long floorId) {
        return ((IBuildingsModule) module).deleteFloor(floorId);
    }

    /**
     * Unlike get, a failed call returns null here instead of an empty array. A successful body
     * goes through parseResponse, so the new building appears in the result only if its id or
     * parent id is among the configured building ids.
     */
    @Override
    public LongSparseArray<CBuilding> createGoogle(final long userId, final String name, final int floorNumber, final LatLng position, final String bType, final String wifiAddress, final float rotation, final float width, final float height, final float zoom, final List<String> floors, final String address) {
        try {
            CListResponse<HouseModel> response = generateCreateGoogleCall(userId, name, floorNumber, position, bType, wifiAddress, rotation, width, height, zoom, floors, address).execute().body();
            if (response != null) {
                return parseResponse(response.getList());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void createGoogle(final long userId, final String name, final int floorNumber, final LatLng position, final String bType, final String wifiAddress, final float rotation, final float width, final float height, final float zoom, final List<String> floors, final String address, final Callback<LongSparseArray<CBuilding>> callback) {
        generateCreateGoogleCall(userId, name, floorNumber, position, bType, wifiAddress, rotation, width, height, zoom, floors, address).enqueue(new retrofit2.Callback<CListResponse<HouseModel>>() {

            public void onResponse(Call<CListResponse<HouseModel>> call, Response<CListResponse<HouseModel>> response) {
                CListResponse<HouseModel> body = response.body();

                // parseResponse never returns null, so success(null) here means the body itself
                // was null, typically from a non-2xx status.
                LongSparseArray<CBuilding> buildings = null;

                if (body != null) {
                    buildings = parseResponse(body.getList());
                }
                callback.success(buildings);
            }

            public void onFailure(Call<CListResponse<HouseModel>> call, Throwable t) {
                callback.failure(t);
            }
        });
    }

    /**
     * The false and null passed to CreateGoogleBuildingData are fixed for every request built
     * here; only the method's own arguments vary between calls.
     */
    private Call<CListResponse<HouseModel>> generateCreateGoogleCall(long userId, String name, int floorNumber, LatLng position, String bType, String wifiAddress, float rotation, float width, float height, float zoom, List<String> floors, String address) {
        CreateGoogleBuildingData data = new CreateGoogleBuildingData(userId, name, false, floorNumber, position, bType, null,
                wifiAddress, rotation, height, width, zoom, floors, address);

        return ((IBuildingsModule) module).createGoogleBuilding(data);
    }

    /**
     * Floor id, user id and the lock flag travel together in one LockFloorData body; errors are
     * printed and the outcome is not returned.
     */
    @Override
    public void lockFloor(final long floorId, final long userId, final boolean lock) {
        try {
            generateLockFloorCall(floorId, userId, lock).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void lockFloor(final long floorId, final long userId, final boolean lock, final Callback<Void> callback) {
        generateLockFloorCall(floorId, userId, lock).enqueue(new retrofit2.Callback<CResponse>() {

            public void onResponse(Call<CResponse> call, Response<CResponse> response) {
                // Success for any HTTP status, as with the other calls whose response type is
                // CResponse.
                callback.success(null);
            }

            public void onFailure(Call<CResponse> call, Throwable t) {
                callback.failure(t);
            }
        });
    }

    private Call<CResponse> generateLockFloorCall(long floorId, long userId, boolean lock) {
        LockFloorData data = new LockFloorData(floorId, userId, lock);

        return ((IBuildingsModule) module).lockFloor(data);
    }

    /**
     * The whole list is sent in one UpdateRolesData request; an empty list is still sent, and
     * errors are only printed.
     */
    @Override
    public void addRoles(final List<ImageMapUser> usersList) {
        try {
            generateAddRolesCall(usersList).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void addRoles(final List<ImageMapUser> usersList, final Callback<Void> callback) {
        generateAddRolesCall(usersList).enqueue(new retrofit2.Callback<CResponse>() {

            public void onResponse(Call<CResponse> call, Response<CResponse> response) {
                callback.success(null);
            }

            public void onFailure(Call<CResponse> call, Throwable t) {
                callback.failure(t);
            }
        });
    }

    private Call<CResponse> generateAddRolesCall(List<ImageMapUser> usersList) {
        UpdateRolesData data = new UpdateRolesData(usersList);

        return ((IBuildingsModule) module).addRoles(data);
    }

    /**
     * Null covers a null body, a body with a null list and a caught IOException; an empty server
     * list gives an empty, non-null list of wrappers.
     */
    @Override
    public List<UserWrapperWithRole> getRoles(final long floorId) {
        try {
            CListResponse<UserWithRole> response = generateGetRolesCall(floorId).execute().body();
            if (response != null) {
                List<UserWithRole> list = response.getList();
                if (list == null) {
                    return null;
                }
                return parseRolesList(list);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A null list is reported as success(null). A null body, including a non-2xx status, is
     * reported to failure.
     */
    @Override
    public void getRoles(final long floorId, final Callback<List<UserWrapperWithRole>> callback) {
        generateGetRolesCall(floorId).enqueue(new retrofit2.Callback<CListResponse<UserWithRole>>() {

            public void onResponse(Call<CListResponse<UserWithRole>> call, Response<CListResponse<UserWithRole>> response) {
                CListResponse<UserWithRole> body = response.body();
                List<UserWrapperWithRole> roles = null;

                if (body != null) {

                    List<UserWithRole> list = body.getList();

                    if (list != null) {
                        roles = parseRolesList(list);
                    }
                    callback.success(roles);
                } else {
                    callback.failure(new IOException("HTTP " + response.code()));
                }
            }

            public void onFailure(Call<CListResponse<UserWithRole>> call, Throwable t) {
                callback.failure(t);
            }
        });
    }

    private Call<CListResponse<UserWithRole>> generateGetRolesCall(long floorId) {
        return ((IBuildingsModule) module).getRoles(floorId);
    }

    /**
     * Converts each entry's user through UsersModuleV1.parseUser and keeps its role value as sent,
     * preserving server order; both callers check the list for null before calling.
     */
    private List<UserWrapperWithRole> parseRolesList(List<UserWithRole> list) {
        List<UserWrapperWithRole> wrappers = new ArrayList<>();
        for (UserWithRole userWithRole : list) {
            wrappers.add(new UserWrapperWithRole(UsersModuleV1.parseUser(userWithRole.getUser()), userWithRole.getRole()));
        }
        return wrappers;
    }

    /**
     * Blocking lock toggle; the response is ignored and an IOException is only printed.
     */
    @Override
    public void lockTeam(final long floorId, final boolean lock) {
        try {
            generateLockTeamCall(floorId, lock).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void lockTeam(final long floorId, final boolean lock, final Callback<Void> callback) {
        generateLockTeamCall(floorId, lock).enqueue(new retrofit2.Callback<CResponse>() {

            public void onResponse(Call<CResponse> call, Response<CResponse> response) {
                callback.success(null);
            }

            public void onFailure(Call<CResponse> call, Throwable t) {
                callback.failure(t);
            }
        });
    }

    /**
     * The boolean is sent as an integer, 1 for locked and 0 for unlocked, the same encoding
     * isTeamLocked reads back; the leading true is the same for every request.
     */
    private Call<CResponse> generateLockTeamCall(long floorId, boolean lock) {
        int accessLock = (lock) ? 1 : 0;
        LockTeamData data = new LockTeamData(true, floorId, accessLock);

        return ((IBuildingsModule) module).lockTeam(data);
    }

    /**
     * Has no fallback value: a null body or a caught IOException ends in
     * RejectedExecutionException, so callers must catch it. Only an accessLock of exactly 1 counts
     * as locked; 0, 2 or -1 all return false.
     */
    @Override
    public boolean isTeamLocked(final long floorId) throws RejectedExecutionException {
        try {
            IsTeamLockedResponse response = generateIsTeamLockedCall(floorId).execute().body();
            if (response != null) {
                return response.getAccessLock() == 1;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        throw new RejectedExecutionException("Execution aborted");
    }

    @Override
    public void isTeamLocked(final long floorId, final Callback<Boolean> callback) {
        generateIsTeamLockedCall(floorId).enqueue(new retrofit2.Callback<IsTeamLockedResponse>() {

            public void onResponse(Call<IsTeamLockedResponse> call, Response<IsTeamLockedResponse> response) {
                IsTeamLockedResponse body = response.body();

                if (body != null) {
                    Boolean locked = body.getAccessLock() == 1;
                    callback.success(locked);
                } else {
                    // A null body, such as from an error status, is reported with a plain
                    // Throwable carrying a fixed message rather than the HTTP-coded IOException
                    // the list queries use.
                    callback.failure(new Throwable("Team locked server response is null."));
                }
            }

            public void onFailure(Call<IsTeamLockedResponse> call, Throwable t) {
                callback.failure(t);
            }
        });
    }

    private Call<IsTeamLockedResponse> generateIsTeamLockedCall(long floorId) {
        return ((IBuildingsModule) module).isTeamLocked(floorId);
    }

    /**
     * Building id, previous owner, new owner and role go together in one ChangeOwnerData body; the
     * response is discarded.
     */
    @Override
    public void changeOwner(final long buildingId, final long oldUserId, final long newUserId, final String role) {
        try {
            generateChangeOwnerCall(buildingId, oldUserId, newUserId, role).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void changeOwner(final long buildingId, final long oldUserId, final long newUserId, final String role, final Callback<Void> callback) {
        generateChangeOwnerCall(buildingId, oldUserId, newUserId, role).enqueue(new retrofit2.Callback<CResponse>() {

            public void onResponse(Call<CResponse> call, Response<CResponse> response) {
                callback.success(null);
            }

            public void onFailure(Call<CResponse> call, Throwable t) {
                callback.failure(t);
            }
        });
    }

    private Call<CResponse> generateChangeOwnerCall(long buildingId, long oldUserId, long newUserId, String role) {
        ChangeOwnerData data = new ChangeOwnerData(buildingId, oldUserId, newUserId, role);
        return ((IBuildingsModule) module).changeOwner(data);
    }

    /**
     * Both ids are passed as separate endpoint arguments, with no body object, unlike updateRole.
     */
    @Override
    public void deleteRole(final long buildingId, final long userId) {
        try {
            generateDeleteRoleCall(buildingId, userId).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void deleteRole(final long buildingId, final long userId, final Callback<Void> callback) {
        generateDeleteRoleCall(buildingId, userId).enqueue(new retrofit2.Callback<CResponse>() {

            public void onResponse(Call<CResponse> call, Response<CResponse> response) {
                callback.success(null);
            }

            public void onFailure(Call<CResponse> call, Throwable t) {
                callback.failure(t);
            }
        });
    }

    private Call<CResponse> generateDeleteRoleCall(long buildingId, long userId) {
        return ((IBuildingsModule) module).deleteRole(buildingId, userId);
    }

    /**
     * Blocking role change; nothing about the outcome reaches the caller.
     */
    @Override
    public void updateRole(final long buildingId, final long userId, final String role) {
        try {
            generateUpdateRoleCall(buildingId, userId, role).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void updateRole(final long buildingId, final long userId, final String role, final Callback<Void> callback) {
        generateUpdateRoleCall(buildingId, userId, role).enqueue(new retrofit2.Callback<CResponse>() {

            public void onResponse(Call<CResponse> call, Response<CResponse> response) {
                callback.success(null);
            }

            public void onFailure(Call<CResponse> call, Throwable t) {
                callback.failure(t);
            }
        });
    }

    /**
     * UpdateRoleData receives the user id first and the building id second, the reverse of this
     * method's parameter order; keep that order when editing.
     */
    private Call<CResponse> generateUpdateRoleCall(long buildingId, long userId, String role) {
        UpdateRoleData data = new UpdateRoleData(userId, buildingId, role);

        return ((IBuildingsModule) module).updateRole(data);
    }

    /**
     * Unlike every other blocking call here, failure is not swallowed: a caller must be ready for
     * a RuntimeException, whose cause is the IOException when the transport failed.
     */
    @Override
    public void updateFloor(final String name, final LatLng position, final String url, final float rotation, final float width, final float height, final float zoom, final long floorId, final int accessLock, final int mapType, final String waypointString, final long categoryId, final int floorNumber) {
        try {
            // A non-2xx HTTP status or an IOException is thrown to the caller as a
            // RuntimeException.
            if (!generateUpdateFloorCall(name, position, url, rotation, width, height, zoom, floorId, accessLock, mapType, waypointString, categoryId, floorNumber).execute().isSuccessful()) {
                throw new RuntimeException("Floor update failed");
            }
        } catch (IOException e) {
            e.printStackTrace();
            // IOException is a checked exception, so it is wrapped to be thrown from a method that
            // declares none.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void updateFloor(final String name, final LatLng position, final String url, final float rotation, final float width, final float height, final float zoom, final long floorId, final int accessLock, final int mapType, final String waypointString, final long categoryId, final int floorNumber, final Callback<Void> callback) {
        generateUpdateFloorCall(name, position, url, rotation, width, height, zoom, floorId, accessLock, mapType, waypointString, categoryId, floorNumber).enqueue(new retrofit2.Callback<CResponse>() {

            public void onResponse(Call<CResponse> call, Response<CResponse> response) {
                // Unlike the blocking form, an error status still reports success(null) here,
                // because onResponse never checks isSuccessful.
                callback.success(null);
            }

            public void onFailure(Call<CResponse> call, Throwable t) {
                callback.failure(t);
            }
        });
    }

    /**
     * Builds the UpdateFloorData body shared by both full updateFloor forms and, through them, the
     * two CFloor convenience overloads.
     */
    private Call<CResponse> generateUpdateFloorCall(String name, LatLng position, String url, float rotation, float width, float height, float zoom, long floorId, int accessLock, int mapType, String waypointString, long categoryId, int floorNumber) {
        UpdateFloorData data = new UpdateFloorData(name, position, url, rotation, height, width, zoom, floorId, accessLock, mapType, waypointString, categoryId, floorNumber);

        return ((IBuildingsModule) module).updateFloor(data);
    }

    /**
     * Derives every argument from the floor and its building: the name comes from the building,
     * mapType is 3 for a Google building and 1 otherwise, the category is the building category's
     * server id or 1 when none is set, and waypoints are serialized to text. Example: a Google
     * building with no category sends mapType 3 and category 1. The zoom is cast to float.
     * checkState runs first, so anything it throws stops the update before a request is built.
     */
    @Override
    public void updateFloor(CFloor floor, final int accessLock) {
        floor.getWaypoints().checkState();
        updateFloor(floor.getBuilding().getName(), floor.getPosition(), floor.getImageUrl(), floor.getRotation(), floor.getWidth(), floor.getHeight(), (float) floor.getZoom(), floor.getServerId(), accessLock, floor.getBuilding().isGoogleBuilding() ? 3 : 1, floor.getWaypoints().serialize(),
                (floor.getBuilding().getCategory() == null) ? 1 : floor.getBuilding().getCategory().getServerId(), floor.getFloorNumber());
    }

    /**
     * Same argument mapping as the blocking overload, but it ends in the enqueued form, so the
     * outcome arrives through the callback instead of as a thrown exception.
     */
    @Override
    public void updateFloor(CFloor floor, final int accessLock, final Callback<Void> callback) {
        floor.getWaypoints().checkState();
        updateFloor(floor.getBuilding().getName(), floor.getPosition(), floor.getImageUrl(), floor.getRotation(), floor.getWidth(), floor.getHeight(), (float) floor.getZoom(), floor.getServerId(), accessLock, floor.getBuilding().isGoogleBuilding() ? 3 : 1, floor.getWaypoints().serialize(),
                (floor.getBuilding().getCategory() == null) ? 1 : floor.getBuilding().getCategory().getServerId(), floor.getFloorNumber(), callback);
    }

    /**
     * Returns the server's CBuilding list as deserialized, without parseResponse and without the
     * configured-id filter. An empty list covers a null body and a caught IOException, but a body
     * whose list is null passes that null through.
     */
    @Override
    public List<CBuilding> all(AllBuildingsRequest request, boolean withWaypoints) {
        try {
            CListResponse<CBuilding> response = generateGetAllBuildingsCall(request, withWaypoints).execute().body();
            if (response != null) {
                return response.getList();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    @Override
    public void all(AllBuildingsRequest request, boolean withWaypoints, final Callback<List<CBuilding>> callback) {
        generateGetAllBuildingsCall(request, withWaypoints).enqueue(new retrofit2.Callback<CListResponse<CBuilding>>() {

            public void onResponse(Call<CListResponse<CBuilding>> call, Response<CListResponse<CBuilding>> response) {
                CListResponse<CBuilding> body = response.body();

                // Starts empty so a null body, such as from an error status, reports success with
                // no buildings; a body carrying a null list replaces it with null.
                List<CBuilding> buildings = new ArrayList<>();

                if (body != null) {
                    buildings = body.getList();
                }
                callback.success(buildings);
            }

            public void onFailure(Call<CListResponse<CBuilding>> call, Throwable t) {
                callback.failure(t);
            }
        });
    }

    /**
     * Query values come from generateRequestBuildingsData as a string map, sent alongside the
     * waypoint flag.
     */
    private Call<CListResponse<CBuilding>> generateGetAllBuildingsCall(AllBuildingsRequest request, boolean withWaypoints) {
        Map<String, String> data = generateRequestBuildingsData(request);

        return ((IBuildingsModule) module).getAllBuildings(data, withWaypoints);
    }

    /**
     * Adds only the parameters that apply. offset and limit are always present; business_name only
     * when non-null and non-empty; exact_match only when set, as the string true; lat, lng and
     * radius only together, and only when a position is given. Example: name Cafe, offset 0, limit
     * 20, exact match off, no position gives business_name=Cafe, offset=0, limit=20. Numbers pass
     * through String.valueOf, so doubles keep Java's default decimal form.
     */
    private Map<String, String> generateRequestBuildingsData(AllBuildingsRequest request) {
        Map<String, String> map = new HashMap<>();
        String buildingName = request.getBusinessName();
        if (!TextUtils.isEmpty(buildingName)) {
            map.put("business_name", buildingName);
        }
        map.put("offset", String.valueOf(request.getOffset()));
        map.put("limit", String.valueOf(request.getLimit()));
        if (request.isExactMatch()) {
            map.put("exact_match", String.valueOf(true));
        }

        if (request.getPosition() != null) {
            map.put("lat", String.valueOf(request.getPosition().latitude));
            map.put("lng", String.valueOf(request.getPosition().longitude));
            map.put("radius", String.valueOf(request.getRadius()));
        }
        return map;
    }

    /**
     * Returns the NearbyBuilding rows as sent, with no conversion or filtering; empty list on a
     * null body or IOException, or null when the body's list is null.
     */
    @Override
    public List<NearbyBuilding> nearby(LatLng point, double radiusMeters, String regionName, boolean withWaypoints) {
        try {
            CListResponse<NearbyBuilding> response = generateNearbyBuildingsCall(point, radiusMeters, regionName, withWaypoints).execute().body();
            if (response != null) {
                return response.getList();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    @Override
    public void nearby(LatLng point, double radiusMeters, String regionName, boolean withWaypoints, final Callback<List<NearbyBuilding>> callback) {
        generateNearbyBuildingsCall(point, radiusMeters, regionName, withWaypoints).enqueue(new retrofit2.Callback<CListResponse<NearbyBuilding>>() {

            public void onResponse(Call<CListResponse<NearbyBuilding>> call, Response<CListResponse<NearbyBuilding>> response) {
                CListResponse<NearbyBuilding> body = response.body();

                // Same empty-list start as in all, so an error status reports an empty success
                // rather than failure.
                List<NearbyBuilding> buildings = new ArrayList<>();

                if (body != null) {
                    buildings = body.getList();
                }
                callback.success(buildings);
            }

            public void onFailure(Call<CListResponse<NearbyBuilding>> call, Throwable t) {
                callback.failure(t);
            }
        });
    }

    /**
     * The radius in meters and the region name go to the server unchanged; point must be non-null
     * because its fields are read directly.
     */
    private Call<CListResponse<NearbyBuilding>> generateNearbyBuildingsCall(LatLng point, double radiusMeters, String regionName, boolean withWaypoints) {
        return ((IBuildingsModule) module).getNearby(point.latitude, point.longitude, radiusMeters, regionName, withWaypoints);
    }

    /**
     * The image travels as a Base64 string inside UploadIconImageData together with the business
     * name; the result is the URL the server returns, or null on a null body or IOException.
     */
    @Override
    public String uploadIconImage(String base64EncodedImage, String businessName) {
        try {
            UploadIconImageResponse response = generateUploadIconImageCall(base64EncodedImage, businessName).execute().body();
            if (response != null) {
                return response.getUrl();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void uploadIconImage(String base64EncodedImage, String businessName, final Callback<String> callback) {
        generateUploadIconImageCall(base64EncodedImage, businessName).enqueue(new retrofit2.Callback<UploadIconImageResponse>() {

            public void onResponse(Call<UploadIconImageResponse> call, Response<UploadIconImageResponse> response) {
                UploadIconImageResponse body = response.body();

                // Null reaches success both for an error status and for a body without a URL, so
                // the callback cannot tell them apart.
                String url = null;

                if (body != null) {
                    url = body.getUrl();
                }
                callback.success(url);
            }

            public void onFailure(Call<UploadIconImageResponse> call, Throwable t) {
                callback.failure(t);
            }
        });
    }

    private Call<UploadIconImageResponse> generateUploadIconImageCall(String imageBase64, String businessName) {
        UploadIconImageData data = new UploadIconImageData(imageBase64, businessName);
        return ((IBuildingsModule) module).uploadIconImage(data);
    }

    /**
     * Returns one URL per PinImage in server order; null on a null body or a caught IOException.
     */
    @Override
    public List<String> iconImages(String businessName) {
        try {
            CListResponse<PinImage> response = generateIconImagesCall(businessName).execute().body();
            if (response != null) {
                return fillUrlsList(response.getList());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void iconImages(String businessName, final Callback<List<String>> callback) {
        generateIconImagesCall(businessName).enqueue(new retrofit2.Callback<CListResponse<PinImage>>() {

            public void onResponse(Call<CListResponse<PinImage>> call, Response<CListResponse<PinImage>> response) {
                CListResponse<PinImage> body = response.body();

                List<String> images = null;

                if (body != null) {
                    images = fillUrlsList(body.getList());
                }
                callback.success(images);
            }

            public void onFailure(Call<CListResponse<PinImage>> call, Throwable t) {
                callback.failure(t);
            }
        });
    }

    private Call<CListResponse<PinImage>> generateIconImagesCall(String businessName) {
        return ((IBuildingsModule) module).getIconImages(businessName);
    }

    /**
     * Keeps server order and one entry per image, so duplicate or null URLs are passed through as
     * they are.
     */
    private List<String> fillUrlsList(List<PinImage> list) {
        List<String> images = new ArrayList<>();
        for (PinImage pinImage : list) {
            images.add(pinImage.getUrl());
        }
        return images;
    }

    /**
     * Sends the building id wrapped in IncrementModel; the response is ignored and nothing is
     * retried.
     */
    @Override
    public void incrementViews(long buildingId) {
        try {
            generateIncrementViewsCall(buildingId).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void incrementViews(long buildingId, final Callback<Void> callback) {
        generateIncrementViewsCall(buildingId).enqueue(new retrofit2.Callback<CResponse>() {

            public void onResponse(Call<CResponse> call, Response<CResponse> response) {
                callback.success(null);
            }

            public void onFailure(Call<CResponse> call, Throwable t) {
                callback.failure(t);
            }
        });
    }

    private Call<CResponse> generateIncrementViewsCall(long buildingId) {
        IncrementModel data = new IncrementModel(buildingId);
        return ((IBuildingsModule) module).incrementViews(data);
    }

    /**
     * Each NearbyBuilding becomes a bare CBuilding with no floors attached; empty list on a null
     * body or IOException, null when the body's list is null.
     */
    @Override
    public List<CBuilding> popular(String businessName, int offset, int limit, boolean withWaypoints) {
        try {
            CListResponse<NearbyBuilding> response = generatePopularBuildingsCall(businessName, offset, limit, withWaypoints).execute().body();
            if (response != null) {
                return parsePopularBuildings(response);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    @Override
    public void popular(String businessName, int offset, int limit, boolean withWaypoints, final Callback<List<CBuilding>> callback) {
        generatePopularBuildingsCall(businessName, offset, limit, withWaypoints).enqueue(new retrofit2.Callback<CListResponse<NearbyBuilding>>() {

            public void onResponse(Call<CListResponse<NearbyBuilding>> call, Response<CListResponse<NearbyBuilding>> response) {
                CListResponse<NearbyBuilding> body = response.body();

                List<CBuilding> buildings = new ArrayList<>();

                if (body != null) {
                    buildings = parsePopularBuildings(body);
                }
                callback.success(buildings);
            }

            public void onFailure(Call<CListResponse<NearbyBuilding>> call, Throwable t) {
                callback.failure(t);
            }
        });
    }

    /**
     * The Call is held in a local so the same enqueued instance can be wrapped in the returned
     * CancelableTask; the response handling matches popular's callback form.
     */
    @Override
    public CancelableTask popularTask(String businessName, int offset, int limit, boolean withWaypoints, final Callback<List<CBuilding>> callback) {
        Call<CListResponse<NearbyBuilding>> call = generatePopularBuildingsCall(businessName, offset, limit, withWaypoints);
        call.enqueue(new retrofit2.Callback<CListResponse<NearbyBuilding>>() {

            public void onResponse(Call<CListResponse<NearbyBuilding>> call, Response<CListResponse<NearbyBuilding>> response) {
                CListResponse<NearbyBuilding> body = response.body();

                List<CBuilding> buildings = new ArrayList<>();

                if (body != null) {
                    buildings = parsePopularBuildings(body);
                }
                callback.success(buildings);
            }

            public void onFailure(Call<CListResponse<NearbyBuilding>> call, Throwable t) {
                callback.failure(t);
            }
        });
        // Returned after enqueue, so the request may already be in flight, or even finished, when
        // the caller receives the task.
        return new CancelableTask(call);
    }

    private Call<CListResponse<NearbyBuilding>> generatePopularBuildingsCall(String businessName, int offset, int limit, boolean withWaypoints) {
        return ((IBuildingsModule) module).popular(businessName, offset, limit, withWaypoints);
    }

    /**
     * Copies id, address, name, Google flag and position into fresh CBuilding objects in server
     * order, and resolves the category through CBuildingCategory.load from the row's category id.
     * Null in means null out, so callers see null rather than an empty list for a missing server
     * list.
     */
    private List<CBuilding> parsePopularBuildings(CListResponse<NearbyBuilding> response) {
        List<NearbyBuilding> list = response.getList();
        if (list == null) {
            return null;
        }
        List<CBuilding> buildings = new ArrayList<>();
        for (NearbyBuilding nearbyBuilding : list) {
            CBuilding building = new CBuilding();
            building.setServerId(nearbyBuilding.getBuildingId());
            building.setAddress(nearbyBuilding.getAddress());
            building.setName(nearbyBuilding.getName());
            building.setGoogleBuilding(nearbyBuilding.isGoogleBuilding());
            building.setPosition(nearbyBuilding.getPosition());
            building.setCategory(CBuildingCategory.load(nearbyBuilding.getCategoryId()));
            buildings.add(building);
        }
        return buildings;
    }

    /**
     * Every category and group overload from here through deleteGroup throws
     * UnsupportedOperationException at once; the callback forms throw too and never invoke their
     * callback.
     */
    @Override
    public List<CBuildingCategory> categories() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void categories(final Callback<List<CBuildingCategory>> callback) {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<CBuildingGroup> groups() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void groups(final Callback<List<CBuildingGroup>> callback) {
        throw new UnsupportedOperationException();
    }

    @Override
    public long createGroup(CBuildingGroup group) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void createGroup(CBuildingGroup group, Callback<Long> callback) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void updateGroup(CBuildingGroup group) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void updateGroup(CBuildingGroup group, Callback<Void> callback) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void deleteGroup(long[] serverIds) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void deleteGroup(long[] serverIds, Callback<Void> callback) {
        throw new UnsupportedOperationException();
    }

    /**
     * Looks up users tied to the given display id and returns the server list as is, or null on a
     * null body or a caught IOException.
     */
    @Override
    public List<NearbyUser> nearby(long associatedAdaptiveDisplayId) {
        try {
            CListResponse<NearbyUser> response = generateGetNearbyUsersCall(associatedAdaptiveDisplayId).execute().body();
            if (response != null) {
                return response.getList();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void nearby(long associatedAdaptiveDisplayId, final Callback<List<NearbyUser>> callback) {
        generateGetNearbyUsersCall(associatedAdaptiveDisplayId).enqueue(new retrofit2.Callback<CListResponse<NearbyUser>>() {

            public void onResponse(Call<CListResponse<NearbyUser>> call, Response<CListResponse<NearbyUser>> response) {
                CListResponse<NearbyUser> body = response.body();

                // Null reaches success both for an error status and for a body whose list is null.
                List<NearbyUser> nearbyUser = null;

                if (body != null) {
                    nearbyUser = body.getList();
                }
                callback.success(nearbyUser);
            }

            public void onFailure(Call<CListResponse<NearbyUser>> call, Throwable t) {
                callback.failure(t);
            }
        });
    }

    private Call<CListResponse<NearbyUser>> generateGetNearbyUsersCall(long associatedAdaptiveDisplayId) {
        return ((IBuildingsModule) module).nearby(associatedAdaptiveDisplayId);
    }

    /**
     * The NearbyUser object itself is sent as the request body; the response is ignored.
     */
    @Override
    public void updateNearby(NearbyUser user) {
        try {
            generateUpdateNearbyCall(user).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void updateNearby(NearbyUser user, final Callback<Void> callback) {
        generateUpdateNearbyCall(user).enqueue(new retrofit2.Callback<CResponse>() {

            public void onResponse(Call<CResponse> call, Response<CResponse> response) {
                callback.success(null);
            }

            public void onFailure(Call<CResponse> call, Throwable t) {
                callback.failure(t);
            }
        });
    }

    private Call<CResponse> generateUpdateNearbyCall(NearbyUser user) {
        return ((IBuildingsModule) module).updateNearby(user);
    }

    /**
     * Null only when the body is null or an IOException is caught; a body with a null or empty
     * list gives an empty list through fillFingerprintsList.
     */
    @Override
    public List<CBuildingFingerprint> fingerprints(CUser user) {
        try {
            CListResponse<BuildingFingerprint> response = generateGetFingerprintsCall(user).execute().body();
            if (response != null) {
                return fillFingerprintsList(response);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void fingerprints(CUser user, final Callback<List<CBuildingFingerprint>> callback) {
        generateGetFingerprintsCall(user).enqueue(new retrofit2.Callback<CListResponse<BuildingFingerprint>>() {

            public void onResponse(Call<CListResponse<BuildingFingerprint>> call, Response<CListResponse<BuildingFingerprint>> response) {
                CListResponse<BuildingFingerprint> body = response.body();

                List<CBuildingFingerprint> fingerprints = null;

                if (body != null) {
                    fingerprints = fillFingerprintsList(body);
                }
                callback.success(fingerprints);
            }

            public void onFailure(Call<CListResponse<BuildingFingerprint>> call, Throwable t) {
                callback.failure(t);
            }
        });
    }

    /**
     * Queries by the user's server id only.
     */
    private Call<CListResponse<BuildingFingerprint>> generateGetFingerprintsCall(CUser user) {
        return ((IBuildingsModule) module).fingerprintsByUserId(user.getServerId());
    }

    /**
     * Never returns null: a null response, a null list or an empty list all yield an empty
     * ArrayList; otherwise one converted fingerprint per row, in server order.
     */
    private List<CBuildingFingerprint> fillFingerprintsList(CListResponse<BuildingFingerprint> response) {
        List<CBuildingFingerprint> list = new ArrayList<>();
        if (response != null) {
            List<BuildingFingerprint> fingerprintList = response.getList();
            if (fingerprintList != null && !fingerprintList.isEmpty()) {
                for (BuildingFingerprint fingerprint : fingerprintList) {
                    list.add(fillBuildingFingerprint(fingerprint));
                }
            }
        }
        return list;
    }

    /**
     * Same null and empty rules as the user overload, scoped to one building's server id.
     */
    @Override
    public List<CBuildingFingerprint> fingerprints(CBuilding building) {
        try {
            CListResponse<BuildingFingerprint> response = generateGetFingerprintsCall(building).execute().body();
            if (response != null) {
                return fillFingerprintsList(response);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void fingerprints(CBuilding building, final Callback<List<CBuildingFingerprint>> callback) {
        generateGetFingerprintsCall(building).enqueue(new retrofit2.Callback<CListResponse<BuildingFingerprint>>() {

            public void onResponse(Call<CListResponse<BuildingFingerprint>> call, Response<CListResponse<BuildingFingerprint>> response) {
                CListResponse<BuildingFingerprint> body = response.body();

                List<CBuildingFingerprint> fingerprints = null;

                if (body != null) {
                    fingerprints = fillFingerprintsList(body);
                }
                callback.success(fingerprints);
            }

            public void onFailure(Call<CListResponse<BuildingFingerprint>> call, Throwable t) {
                callback.failure(t);
            }
        });
    }

    private Call<CListResponse<BuildingFingerprint>> generateGetFingerprintsCall(CBuilding building) {
        return ((IBuildingsModule) module).fingerprintsByBuilding(building.getServerId());
    }

    /**
     * Same rules again, scoped to one floor's server id.
     */
    @Override
    public List<CBuildingFingerprint> fingerprints(CFloor floor) {
        try {
            CListResponse<BuildingFingerprint> response = generateGetFingerprintsCall(floor).execute().body();
            if (response != null) {
                return fillFingerprintsList(response);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void fingerprints(CFloor floor, final Callback<List<CBuildingFingerprint>> callback) {
        generateGetFingerprintsCall(floor).enqueue(new retrofit2.Callback<CListResponse<BuildingFingerprint>>() {

            public void onResponse(Call<CListResponse<BuildingFingerprint>> call, Response<CListResponse<BuildingFingerprint>> response) {
                CListResponse<BuildingFingerprint> body = response.body();

                List<CBuildingFingerprint> fingerprints = null;

                if (body != null) {
                    fingerprints = fillFingerprintsList(body);
                }
                callback.success(fingerprints);
            }

            public void onFailure(Call<CListResponse<BuildingFingerprint>> call, Throwable t) {
                callback.failure(t);
            }
        });
    }

    private Call<CListResponse<BuildingFingerprint>> generateGetFingerprintsCall(CFloor floor) {
        return ((IBuildingsModule) module).fingerprintsByFloor(floor.getServerId());
    }

    /**
     * Same rules, narrowed to the fingerprints of one user within one building.
     */
    @Override
    public List<CBuildingFingerprint> fingerprints(CUser user, CBuilding building) {
        try {
            CListResponse<BuildingFingerprint> response = generateGetFingerprintsCall(user, building).execute().body();
            if (response != null) {
                return fillFingerprintsList(response);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void fingerprints(CUser user, CBuilding building, final Callback<List<CBuildingFingerprint>> callback) {
        generateGetFingerprintsCall(user, building).enqueue(new retrofit2.Callback<CListResponse<BuildingFingerprint>>() {

            public void onResponse(Call<CListResponse<BuildingFingerprint>> call, Response<CListResponse<BuildingFingerprint>> response) {
                CListResponse<BuildingFingerprint> body = response.body();

                List<CBuildingFingerprint> fingerprints = null;

                if (body != null) {
                    fingerprints = fillFingerprintsList(body);
                }
                callback.success(fingerprints);
            }

            public void onFailure(Call<CListResponse<BuildingFingerprint>> call, Throwable t) {
                callback.failure(t);
            }
        });
    }

    /**
     * The building's server id is sent as the image id argument of this endpoint.
     */
    private Call<CListResponse<BuildingFingerprint>> generateGetFingerprintsCall(CUser user, CBuilding building) {
        return ((IBuildingsModule) module).fingerprintsByUserIdAndImageId(user.getServerId(), building.getServerId());
    }

    /**
     * Deletes by the user and building pair rather than by fingerprint id; both server ids go in
     * the request and errors are only printed.
     */
    @Override
    public void deleteFingerprint(CUser user, CBuilding building) {
        try {
            generateDeleteFingerprintCall(user, building).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void deleteFingerprint(CUser user, CBuilding building, final Callback<Void> callback) {
        generateDeleteFingerprintCall(user, building).enqueue(new retrofit2.Callback<CResponse>() {

            public void onResponse(Call<CResponse> call, Response<CResponse> response) {
                callback.success(null);
            }

            public void onFailure(Call<CResponse> call, Throwable t) {
                callback.failure(t);
            }
        });
    }

    private Call<CResponse> generateDeleteFingerprintCall(CUser user, CBuilding building) {
        return ((IBuildingsModule) module).deleteFingerprint(user.getServerId(), building.getServerId());
    }

    /**
     * Deletes a single fingerprint by its own id; the outcome is not returned.
     */
    @Override
    public void deleteFingerprint(long fingerprintId) {
        try {
            generateDeleteFingerprintCall(fingerprintId).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void deleteFingerprint(long fingerprintId, final Callback<Void> callback) {
        generateDeleteFingerprintCall(fingerprintId).enqueue(new retrofit2.Callback<CResponse>() {

            public void onResponse(Call<CResponse> call, Response<CResponse> response) {
                callback.success(null);
            }

            public void onFailure(Call<CResponse> call, Throwable t) {
                callback.failure(t);
            }
        });
    }

    private Call<CResponse> generateDeleteFingerprintCall(long fingerprintId) {
        return ((IBuildingsModule) module).deleteFingerprint(fingerprintId);
    }

    /**
     * Returns the new id from CreateFingerprintResponse, or -1 on a null body or a caught
     * IOException.
     */
    @Override
    public long createFingerprint(CBuildingFingerprint fingerprint) {
        try {
            CreateFingerprintResponse response = generateCreateFingerprintCall(fingerprint).execute().body();
            if (response != null) {
                return response.getFingerprintId();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return -1;
    }

    @Override
    public void createFingerprint(CBuildingFingerprint fingerprint, final Callback<Long> callback) {
        generateCreateFingerprintCall(fingerprint).enqueue(new retrofit2.Callback<CreateFingerprintResponse>() {

            public void onResponse(Call<CreateFingerprintResponse> call, Response<CreateFingerprintResponse> response) {
                CreateFingerprintResponse body = response.body();

                // -1 also reaches success for an error status, so the callback must check the id
                // rather than rely on failure being called.
                long fingerprintId = -1;

                if (body != null) {
                    fingerprintId = body.getFingerprintId();
                }
                callback.success(fingerprintId);
            }

            public void onFailure(Call<CreateFingerprintResponse> call, Throwable t) {
                callback.failure(t);
            }
        });
    }

    private Call<CreateFingerprintResponse> generateCreateFingerprintCall(CBuildingFingerprint fingerprint) {
        CreateFingerprintData data = new CreateFingerprintData(fingerprint);
        return ((IBuildingsModule) module).createFingerprint(data);
    }

    /**
     * The user and building server ids select the record in the request; the fingerprint supplies
     * only the UpdateFingerprintData body.
     */
    @Override
    public void updateFingerprint(CUser user, CBuilding building, CBuildingFingerprint fingerprint) {
        try {
            generateUpdateFingerprintCall(user, building, fingerprint).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void updateFingerprint(CUser user, CBuilding building, CBuildingFingerprint fingerprint, final Callback<Void> callback) {
        generateUpdateFingerprintCall(user, building, fingerprint).enqueue(new retrofit2.Callback<CResponse>() {

            public void onResponse(Call<CResponse> call, Response<CResponse> response) {
                callback.success(null);
            }

            public void onFailure(Call<CResponse> call, Throwable t) {
                callback.failure(t);
            }
        });
    }

    private Call<CResponse> generateUpdateFingerprintCall(CUser user, CBuilding building, CBuildingFingerprint fingerprint) {
        UpdateFingerprintData updateFingerprintData = new UpdateFingerprintData(fingerprint);
        return ((IBuildingsModule) module).updateFingerprint(user.getServerId(), building.getServerId(), updateFingerprintData);
    }

    /**
     * Null only for a null body or a caught IOException; otherwise fillLinearFingerprintsList
     * gives a non-null, possibly empty list.
     */
    @Override
    public List<CLinearBuildingFingerprint> linearFingerprints(CUser user) {
        try {
            CListResponse<LinearBuildingFingerprint> response = generateGetLinearFingerprintsCall(user).execute().body();
            if (response != null) {
                return fillLinearFingerprintsList(response);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void linearFingerprints(CUser user, final Callback<List<CLinearBuildingFingerprint>> callback) {
        generateGetLinearFingerprintsCall(user).enqueue(new retrofit2.Callback<CListResponse<LinearBuildingFingerprint>>() {

            public void onResponse(Call<CListResponse<LinearBuildingFingerprint>> call, Response<CListResponse<LinearBuildingFingerprint>> response) {
                CListResponse<LinearBuildingFingerprint> body = response.body();

                List<CLinearBuildingFingerprint> fingerprints = null;

                if (body != null) {
                    fingerprints = fillLinearFingerprintsList(body);
                }
                callback.success(fingerprints);
            }

            public void onFailure(Call<CListResponse<LinearBuildingFingerprint>> call, Throwable t) {
                callback.failure(t);
            }
        });
    }

    private Call<CListResponse<LinearBuildingFingerprint>> generateGetLinearFingerprintsCall(CUser user) {
        return ((IBuildingsModule) module).linearFingerprintsByUserId(user.getServerId());
    }

    /**
     * Never returns null: a null response, a null list or an empty list all give an empty
     * ArrayList; otherwise one converted entry per row in server order.
     */
    private List<CLinearBuildingFingerprint> fillLinearFingerprintsList(CListResponse<LinearBuildingFingerprint> response) {
        List<CLinearBuildingFingerprint> list = new ArrayList<>();

        if (response != null) {
            List<LinearBuildingFingerprint> linearFingerprintList = response.getList();
            if (linearFingerprintList != null && !linearFingerprintList.isEmpty()) {
                for (LinearBuildingFingerprint fingerprint : linearFingerprintList) {
                    list.add(fillLinearBuildingFingerprint(fingerprint));
                }
            }
        }
        return list;
    }

    /**
     * Linear fingerprints for one building's server id, with the same null rules as the user
     * overload.
     */
    @Override
    public List<CLinearBuildingFingerprint> linearFingerprints(CBuilding building) {
        try {
            CListResponse<LinearBuildingFingerprint> response = generateGetLinearFingerprintsCall(building).execute().body();
            if (response != null) {
                return fillLinearFingerprintsList(response);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void linearFingerprints(CBuilding building, final Callback<List<CLinearBuildingFingerprint>> callback) {
        generateGetLinearFingerprintsCall(building).enqueue(new retrofit2.Callback<CListResponse<LinearBuildingFingerprint>>() {

            public void onResponse(Call<CListResponse<LinearBuildingFingerprint>> call, Response<CListResponse<LinearBuildingFingerprint>> response) {
                CListResponse<LinearBuildingFingerprint> body = response.body();

                List<CLinearBuildingFingerprint> fingerprints = null;

                if (body != null) {
                    fingerprints = fillLinearFingerprintsList(body);
                }
                callback.success(fingerprints);
            }

            public void onFailure(Call<CListResponse<LinearBuildingFingerprint>> call, Throwable t) {
                callback.failure(t);
            }
        });
    }

    private Call<CListResponse<LinearBuildingFingerprint>> generateGetLinearFingerprintsCall(CBuilding building) {
        return ((IBuildingsModule) module).linearFingerprintsByBuilding(building.getServerId());
    }

    /**
     * Linear fingerprints for one floor's server id, with the same null rules.
     */
    @Override
    public List<CLinearBuildingFingerprint> linearFingerprints(CFloor floor) {
        try {
            CListResponse<LinearBuildingFingerprint> response = generateGetLinearFingerprintsCall(floor).execute().body();
            if (response != null) {
                return fillLinearFingerprintsList(response);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void linearFingerprints(CFloor floor, final Callback<List<CLinearBuildingFingerprint>> callback) {
        generateGetLinearFingerprintsCall(floor).enqueue(new retrofit2.Callback<CListResponse<LinearBuildingFingerprint>>() {

            public void onResponse(Call<CListResponse<LinearBuildingFingerprint>> call, Response<CListResponse<LinearBuildingFingerprint>> response) {
                CListResponse<LinearBuildingFingerprint> body = response.body();

                List<CLinearBuildingFingerprint> fingerprints = null;

                if (body != null) {
                    fingerprints = fillLinearFingerprintsList(body);
                }
                callback.success(fingerprints);
            }

            public void onFailure(Call<CListResponse<LinearBuildingFingerprint>> call, Throwable t) {
                callback.failure(t);
            }
        });
    }

    private Call<CListResponse<LinearBuildingFingerprint>> generateGetLinearFingerprintsCall(CFloor floor) {
        return ((IBuildingsModule) module).linearFingerprintsByFloor(floor.getServerId());
    }

    /**
     * Linear fingerprints of one user within one building; null only on a null body or
     * IOException.
     */
    @Override
    public List<CLinearBuildingFingerprint> linearFingerprints(CUser user, CBuilding building) {
        try {
            CListResponse<LinearBuildingFingerprint> response = generateGetLinearFingerprintsCall(user, building).execute().body();
            if (response != null) {
                return fillLinearFingerprintsList(response);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void linearFingerprints(CUser user, CBuilding building, final Callback<List<CLinearBuildingFingerprint>> callback) {
        generateGetLinearFingerprintsCall(user, building).enqueue(new retrofit2.Callback<CListResponse<LinearBuildingFingerprint>>() {

            public void onResponse(Call<CListResponse<LinearBuildingFingerprint>> call, Response<CListResponse<LinearBuildingFingerprint>> response) {
                CListResponse<LinearBuildingFingerprint> body = response.body();

                List<CLinearBuildingFingerprint> fingerprints = null;

                if (body != null) {
                    fingerprints = fillLinearFingerprintsList(body);
                }
                callback.success(fingerprints);
            }

            public void onFailure(Call<CListResponse<LinearBuildingFingerprint>> call, Throwable t) {
                callback.failure(t);
            }
        });
    }

    /**
     * As with the point fingerprints, the building's server id is passed as the image id argument.
     */
    private Call<CListResponse<LinearBuildingFingerprint>> generateGetLinearFingerprintsCall(CUser user, CBuilding building) {
        return ((IBuildingsModule) module).linearFingerprintsByUserIdAndImageId(user.getServerId(), building.getServerId());
    }

    /**
     * Deletes one linear fingerprint by id; errors are printed and the result is not returned.
     */
    @Override
    public void deleteLinearFingerprint(long fingerprintId) {
        try {
            generateDeleteLinearFingerprintCall(fingerprintId).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void deleteLinearFingerprint(long fingerprintId, final Callback<Void> callback) {
        generateDeleteLinearFingerprintCall(fingerprintId).enqueue(new retrofit2.Callback<CResponse>() {

            public void onResponse(Call<CResponse> call, Response<CResponse> response) {
                callback.success(null);
            }

            public void onFailure(Call<CResponse> call, Throwable t) {
                callback.failure(t);
            }
        });
    }

    private Call<CResponse> generateDeleteLinearFingerprintCall(long fingerprintId) {
        return ((IBuildingsModule) module).deleteLinearFingerprint(fingerprintId);
    }

    /**
     * Returns the new id from CreateLinearFingerprintResponse, or -1 on a null body or a caught
     * IOException.
     */
    @Override
    public long createLinearFingerprint(CLinearBuildingFingerprint fingerprint) {
        try {
            CreateLinearFingerprintResponse response = generateCreateLinearFingerprintCall(fingerprint).execute().body();
            if (response != null) {
                return response.getLinearFingerprintId();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return -1;
    }

    @Override
    public void createLinearFingerprint(CLinearBuildingFingerprint fingerprint, final Callback<Long> callback) {
        generateCreateLinearFingerprintCall(fingerprint).enqueue(new retrofit2.Callback<CreateLinearFingerprintResponse>() {

            public void onResponse(Call<CreateLinearFingerprintResponse> call, Response<CreateLinearFingerprintResponse> response) {
                CreateLinearFingerprintResponse body = response.body();

                // -1 reaches success for an error status as well, so callers test the id, not the
                // failure path.
                long linearFingerprintId = -1;

                if (body != null) {
                    linearFingerprintId = body.getLinearFingerprintId();
                }
                callback.success(linearFingerprintId);
            }

            public void onFailure(Call<CreateLinearFingerprintResponse> call, Throwable t) {
                callback.failure(t);
            }
        });
    }

    private Call<CreateLinearFingerprintResponse> generateCreateLinearFingerprintCall(CLinearBuildingFingerprint fingerprint) {
        CreateLinearFingerprintData data = new CreateLinearFingerprintData(fingerprint);
        return ((IBuildingsModule) module).createLinearFingerprint(data);
    }

    /**
     * The record is chosen by the explicit id argument, not by any id inside the fingerprint; the
     * fingerprint supplies only the body.
     */
    @Override
    public void updateLinearFingerprint(long id, CLinearBuildingFingerprint fingerprint) {
        try {
            generateUpdateLinearFingerprintCall(id, fingerprint).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void updateLinearFingerprint(long id, CLinearBuildingFingerprint fingerprint, final Callback<Void> callback) {
        generateUpdateLinearFingerprintCall(id, fingerprint).enqueue(new retrofit2.Callback<CResponse>() {

            public void onResponse(Call<CResponse> call, Response<CResponse> response) {
                callback.success(null);
            }

            public void onFailure(Call<CResponse> call, Throwable t) {
                callback.failure(t);
            }
        });
    }

    private Call<CResponse> generateUpdateLinearFingerprintCall(long id, CLinearBuildingFingerprint fingerprint) {
        UpdateLinearFingerprintData data = new UpdateLinearFingerprintData(fingerprint);
        return ((IBuildingsModule) module).updateLinearFingerprint(id, data);
    }

    /**
     * Field-by-field copy from the wire model, whose accessors follow the server's field names,
     * into CBuildingFingerprint. A field added to either model must be added here by hand, or it
     * stays at its default after loading.
     */
    private CBuildingFingerprint fillBuildingFingerprint(BuildingFingerprint fingerprint) {
        CBuildingFingerprint building = new CBuildingFingerprint();
        building.setServerId(fingerprint.getFingerprint_Id());
        building.setImageId(fingerprint.getImage_id());
        building.setFloorNo(fingerprint.getFloor_no());
        building.setLat(fingerprint.getLat());
        building.setLng(fingerprint.getLng());
        building.setSelectedLat(fingerprint.getSelected_lat());
        building.setSelectedLng(fingerprint.getSelected_lng());
        building.setWifiAddressWithRss(fingerprint.getWifi_address_with_rss());
        building.setUserId(fingerprint.getUser_id());
        building.setGoogleFloor(fingerprint.getGoogle_floor());
        building.setIsWifi(fingerprint.getIs_wifi());
        building.setGyrox(fingerprint.getGyrox());
        building.setGyroy(fingerprint.getGyroy());
        building.setGyroz(fingerprint.getGyroz());
        building.setMagnetx(fingerprint.getMagnetx());
        building.setMagnety(fingerprint.getMagnety());
        building.setMagnetz(fingerprint.getMagnetz());
        building.setAccelx(fingerprint.getAccelx());
        building.setAccely(fingerprint.getAccely());
        building.setAccelz(fingerprint.getAccelz());
        building.setBeaconInfo(fingerprint.getBeaconInfo());
        building.setOrientation(fingerprint.getOrientation());
        building.setBarometerPressure(fingerprint.getBarometer_pressure());
        building.setRoll(fingerprint.getRoll());
        building.setAzimuth(fingerprint.getAzimuth());
        building.setPitch(fingerprint.getPitch());
        building.setStepsSinceDeviceBoot(fingerprint.getSteps_since_device_boot());
        building.setLux(fingerprint.getLux());
        building.setGpsFix(fingerprint.getGPSFix());
        building.setGpsSats(fingerprint.getGPSSats());
        building.setGpsError(fingerprint.getGPSError());
        building.setMicrophoneLevel(fingerprint.getMicrophoneLevel());
        building.setProximity(fingerprint.getProximity());
        building.setGsmStrength(fingerprint.getGSMStrength());
        building.setWifiStrength(fingerprint.getWifiStrength());
        building.setMagneticFlux(fingerprint.getMagneticFlux());
        return building;
    }

    /**
     * Field-by-field copy from LinearBuildingFingerprint into CLinearBuildingFingerprint, covering
     * device identity, start and end coordinates and the per-sensor data series; as with point
     * fingerprints, a new field must be added here by hand.
     */
    private CLinearBuildingFingerprint fillLinearBuildingFingerprint(LinearBuildingFingerprint fingerprint) {
        CLinearBuildingFingerprint linearBuildingFingerprint = new CLinearBuildingFingerprint();
        linearBuildingFingerprint.setServerId(fingerprint.getLinear_fingerprint_id());
        linearBuildingFingerprint.setUserId(fingerprint.getUser_id());
        linearBuildingFingerprint.setDeviceManufacturer(fingerprint.getDevice_manufacturer());
        linearBuildingFingerprint.setDeviceModel(fingerprint.getDevice_model());
        linearBuildingFingerprint.setDeviceId(fingerprint.getDevice_id());
        linearBuildingFingerprint.setImageId1(fingerprint.getImage_id1());
        linearBuildingFingerprint.setImageId2(fingerprint.getImage_id2());
        linearBuildingFingerprint.setStartLat(fingerprint.getStart_lat());
        linearBuildingFingerprint.setStartLng(fingerprint.getStart_lng());
        linearBuildingFingerprint.setEndLat(fingerprint.getEnd_lat());
        linearBuildingFingerprint.setEndLng(fingerprint.getEnd_lng());
        linearBuildingFingerprint.setWifiData(fingerprint.getWifi_data());
        linearBuildingFingerprint.setGyroData(fingerprint.getGyro_data());
        linearBuildingFingerprint.setMagnetometerData(fingerprint.getMagnetometer_data());
        linearBuildingFingerprint.setAccelerometerData(fingerprint.getAccelerometer_data());
        linearBuildingFingerprint.setBeaconData(fingerprint.getBeacon_data());
        linearBuildingFingerprint.setOrientationData(fingerprint.getOrientation_data());
        linearBuildingFingerprint.setBarometricPressureData(fingerprint.getBarometric_pressure_data());
        linearBuildingFingerprint.setRollData(fingerprint.getRoll_data());
        linearBuildingFingerprint.setAzimuthData(fingerprint.getAzimuth_data());
        linearBuildingFingerprint.setPitchData(fingerprint.getPitch_data());
        linearBuildingFingerprint.setStepsSinceDeviceBoot(fingerprint.getSteps_since_device_boot());
        linearBuildingFingerprint.setLux(fingerprint.getLux());
        linearBuildingFingerprint.setGpsFix(fingerprint.getGpsfix());
        linearBuildingFingerprint.setGpsStats(fingerprint.getGpsstats());
        linearBuildingFingerprint.setGpsError(fingerprint.getGpserror());
        linearBuildingFingerprint.setMicrophoneLevel(fingerprint.getMicrophonelevel());
        linearBuildingFingerprint.setProximity(fingerprint.getProximity());
        linearBuildingFingerprint.setGsmStrength(fingerprint.getGsmstrength());
        linearBuildingFingerprint.setWifiStrength(fingerprint.getWifistrength());
        return linearBuildingFingerprint;
    }

    /**
     * Turns flat floor rows into buildings keyed by server id. A row with parent id 0 becomes a
     * building with its own main floor; any other row becomes a floor of the building named by its
     * parent id. Rows are kept only when their id or parent id appears in
     * BuildConfig.SDK_BUILDINGS_IDS. Example: rows A(id 10, parent 0) and B(id 11, parent 10) with
     * 10 configured give one building 10 holding floors 10 and 11.
     */
    private static LongSparseArray<CBuilding> parseResponse(List<HouseModel> list) {
        // The row count, or null, goes into the TimerLog label; done() is called on both return
        // paths so each timer is closed.
        TimerLog log = new TimerLog("BuildingsModuleV1.parseResponse(" + (list != null ? list.size() : "null") + ")");
        LongSparseArray<CBuilding> result = new LongSparseArray<>();
        ArrayList<CFloor> nonLoadedFloors = new ArrayList<>();
        // A null list yields an empty array, not null.
        if (list == null) {
            log.done();
            return result;
        }

        // Parent buildings (parentid == 0) come first so their floors can attach to them
        Collections.sort(list, new Comparator<HouseModel>() {

            // Long.compare orders ascending without the overflow that subtracting two longs and
            // casting to int could cause; Collections.sort works in place, so the caller's list is
            // reordered.
            @Override
            public int compare(HouseModel lhs, HouseModel rhs) {
                return Long.compare(lhs.getParentid(), rhs.getParentid());
            }
        });

        // Each row is checked against the configured ids; every matched branch breaks, so a row is
        // handled only once even when both its id and its parent id are configured.
        for (HouseModel model : list) {
            Log.d("LoadingFloors", model.getId() + " module");

            for (long buildId : BuildConfig.SDK_BUILDINGS_IDS) {
                if (buildId == model.getId()
                    || buildId == model.getParentid()) {
                    // A building object is made for every matched row but kept only for a parent
                    // row; for a floor row it is discarded and the floor joins the building
                    // already in the result.
                    final CBuilding building = new CBuilding();

                    CFloor floor = new CFloor(building.getServerId());
                    floor.setServerId(model.getId());
                    floor.setPosition(new LatLng(model.getLat(), model.getLng()));
                    floor.setCenterPosition(new LatLng(model.getCenterLat(), model.getCenterLng()));
                    floor.setImageUrl(model.getUrl());
                    floor.setRotation(model.getRotation());
                    floor.setWidth(model.getWidth());
                    floor.setHeight(model.getHeight());
                    floor.setFloorNumber(model.getFloor());
                    floor.setUserId(model.getUserId());
                    floor.setZoom(model.getZoom());
                    floor.setFloorStr(model.getFloorStr());
                    floor.setFloorNumber(model.getFloor());
                    // getWaypointsSize is read after the floor fields are set; its two values are
                    // the dimensions passed to CWaypointsHolder.parse, while the raw label string
                    // is also stored as waypoints text.
                    int[] sizes = floor.getWaypointsSize();
                    floor.setWaypoints(CWaypointsHolder.parse(model.getLabel_string(), sizes[0], sizes[1]));
                    floor.setWaypointsText(model.getLabel_string());

                    // Parent id 0 marks a building row: the building takes the row's id, name,
                    // address, position, Google flag and category, and its own floor becomes the
                    // main floor.
                    if (model.getParentid() == 0) {
                        building.setServerId(model.getId());
                        building.setName(model.getName());
                        floor.setBuildingId(model.getId());
                        building.setAddress(model.getAddress());
                        building.setPosition(new LatLng(model.getLat(), model.getLng()));
                        building.setGoogleBuilding(model.isGoogleBuilding());
                        floor.setMainFloor(true);

                        building.setCategory(CBuildingCategory.load(model.getCategory()));

                        building.addFloor(floor);

                        // Roles are stored keyed by user id, each tagged with the building's
                        // server id; a null role list leaves the roles untouched.
                        if (model.getRoles() != null) {
                            for (BaseUserRole role : model.getRoles()) {
                                CRole r = new CRole(building.getServerId());
                                r.setUserId(role.getUserId());
                                r.setRole(role.getRole());
                                building.getRoles().put(role.getUserId(), r);
                            }
                        }
                        // With positive parent ids, the ascending sort puts every parent row ahead
                        // of its children, so the building is in the result before its floors
                        // arrive.
                        result.put(model.getId(), building);
                        break;
                    } else {
                        // A floor whose parent building is not in the result, for example because
                        // the parent row is absent or failed the configured-id filter, is deferred
                        // to the second pass.
                        CBuilding parentBuilding = result.get(model.getParentid());
                        if (parentBuilding != null) {
                            floor.setBuildingId(model.getParentid());
                            parentBuilding.addFloor(floor);
                            floor.setBuilding(parentBuilding);
                            break;
                        } else {
                            nonLoadedFloors.add(floor);
                            break;
                        }
                    }
                }
            }
        }

        // Second pass: each deferred floor is attached to the building matching its building id
        // when one exists; the rest are dropped, so the result holds only buildings created from
        // parent-id-0 rows.
        for (CFloor floor : nonLoadedFloors) {
            CBuilding building = result.get(floor.getBuildingId());
            if (building != null) {
                building.addFloor(floor);
            }
        }
        log.done();
        return result;
    }

    /**
     * Keeps only label-type items whose image id matches a floor of the building; icon types and
     * unknown floors are skipped. Each label is bound to its floor, its region is resolved through
     * that floor, and it is appended to the floor's labels unless an equal label is already there,
     * yet it is returned in the list either way.
     */
    private static List<CLabel> parseLabelsResponse(CBuilding building, List<PointerLabelDetail> labels) {
        List<CLabel> list = new ArrayList<>();
        for (PointerLabelDetail labelDetail : labels) {
            CFloor floor = building.getFloor(labelDetail.getImageId());
            if (floor == null
                || (labelDetail.getType() != MarkerType.LABEL_MARKER.getId()
                    && labelDetail.getType() != MarkerType.LABEL_STATIC.getId())) continue;
            CLabel label = new CLabel(floor.getServerId());
            label.setServerId(labelDetail.getSavemapPinLabelsId());
            label.setPosition(new LatLng(labelDetail.getLat(), labelDetail.getLng()));
            label.setText(labelDetail.getLabelText());
            label.setTextSize(labelDetail.getSize());
            label.setMinZoom(labelDetail.getMinVisibleZoom());
            label.setMaxZoom(labelDetail.getMaxVisibleZoom());
            label.setPrivacy(labelDetail.getPrivacy());
            label.setTags(labelDetail.getCategories());
            label.setCategory1(labelDetail.getCategory1());
            label.setCategory2(labelDetail.getCategory2());
            // 0xFFFFFFFF and 0xFF000000 are opaque white and opaque black in ARGB, passed together
            // with the background and font color strings.
            label.setColor(Utils.parseColor(labelDetail.getColor(), 0xFFFFFFFF));
            label.setFontName(labelDetail.getFontName());
            label.setFontColor(Utils.parseColor(labelDetail.getFontColor(), 0xFF000000));
            label.setFontLocation(labelDetail.getFontLocation());
            label.setFontBackgroundImage(labelDetail.getFontBackgroundImage());
            label.setPeople(labelDetail.getPeople());
            label.setStartTime(labelDetail.getTimeStart());
            label.setEndTime(labelDetail.getTimeEnd());
            label.setStartTimeDays(labelDetail.getTimeStartDays());
            label.setEndTimeDays(labelDetail.getTimeEndDays());
            label.setDaysBitmask(labelDetail.getDaysBitMask());
            label.setDescription(labelDetail.getDescription());
            label.setUrl(labelDetail.getUrl());
            // LABEL_STATIC gives a static label and LABEL_MARKER a movable one; no other type
            // reaches this line.
            label.setStatic(labelDetail.getType() == MarkerType.LABEL_STATIC.getId());
            label.setRotation(labelDetail.getRotation());
            label.setWidth(labelDetail.getWidth());
            label.setHeight(labelDetail.getHeight());
            label.setShowOnMap(labelDetail.getShowOnMap());
            label.setRegion(floor.getRegion(labelDetail.getRegion_id()));
            label.setAssociatedBuilding(labelDetail.getAssociatedBuilding());
            label.setImageUrl(labelDetail.getImageUrl());
            label.setShownInDirectory(labelDetail.getShowInDirectory());
            label.setReferencedInTurnByTurnDirections(labelDetail.getShowInTurnByTurn());
            label.setAvailableViaTextSearch(labelDetail.getTextSeach());
            if (!floor.getLabels().contains(label)) {
                floor.getLabels().add(label);
            }
            list.add(label);
        }
        return list;
    }

    /**
     * Splits items by marker type: label types become CLabel, icon types CIcon, and anything else
     * is logged and skipped, so the output can be shorter than the input. Items are not attached
     * to floors, regions are kept as ids only, and each item is built from its image id; order
     * follows the server list.
     */
    private static List<CFloorItem> parseFloorItemsResponse(CBuilding building, List<PointerLabelDetail> labelsList) {
        List<CFloorItem> list = new ArrayList<>();
        for (PointerLabelDetail labelDetail : labelsList) {

            // The two label type codes share one branch; setStatic below tells them apart.
            if (labelDetail.getType() == MarkerType.LABEL_MARKER.getId() || labelDetail.getType() == MarkerType.LABEL_STATIC.getId()) {
                CLabel label = new CLabel(labelDetail.getImageId());

                label.setServerId(labelDetail.getSavemapPinLabelsId());
                label.setPosition(new LatLng(labelDetail.getLat(), labelDetail.getLng()));
                label.setText(labelDetail.getLabelText());
                label.setTextSize(labelDetail.getSize());
                label.setMinZoom(labelDetail.getMinVisibleZoom());
                label.setMaxZoom(labelDetail.getMaxVisibleZoom());
                label.setPrivacy(labelDetail.getPrivacy());
                label.setTags(labelDetail.getCategories());
                label.setCategory1(labelDetail.getCategory1());
                label.setCategory2(labelDetail.getCategory2());
                label.setColor(Utils.parseColor(labelDetail.getColor(), 0xFFFFFFFF));
                label.setFontName(labelDetail.getFontName());
                label.setFontColor(Utils.parseColor(labelDetail.getFontColor(), 0xFF000000));
                label.setFontLocation(labelDetail.getFontLocation());
                label.setFontBackgroundImage(labelDetail.getFontBackgroundImage());
                label.setPeople(labelDetail.getPeople());
                label.setStartTime(labelDetail.getTimeStart());
                label.setEndTime(labelDetail.getTimeEnd());
                label.setStartTimeDays(labelDetail.getTimeStartDays());
                label.setEndTimeDays(labelDetail.getTimeEndDays());
                label.setDaysBitmask(labelDetail.getDaysBitMask());
                label.setDescription(labelDetail.getDescription());
                label.setUrl(labelDetail.getUrl());
                label.setStatic(labelDetail.getType() == MarkerType.LABEL_STATIC.getId());
                label.setRotation(labelDetail.getRotation());
                label.setWidth(labelDetail.getWidth());
                label.setHeight(labelDetail.getHeight());
                label.setShowOnMap(labelDetail.getShowOnMap());
                label.setRegionId(labelDetail.getRegion_id());
                label.setAssociatedBuilding(labelDetail.getAssociatedBuilding());
                label.setImageUrl(labelDetail.getImageUrl());
                label.setShownInDirectory(labelDetail.getShowInDirectory());
                label.setReferencedInTurnByTurnDirections(labelDetail.getShowInTurnByTurn());
                label.setAvailableViaTextSearch(labelDetail.getTextSeach());
                // The department, garage and entrance ids are copied only by this parser, not by
                // parseLabelsResponse.
                label.setEpicDepartmentId(labelDetail.getEpicIdentifier());
                label.setGarageId(labelDetail.getGarageId());
                label.setEntranceId(labelDetail.getEntranceId());
                list.add(label);
            } else if (labelDetail.getType() == MarkerType.ICON_STATIC.getId() || labelDetail.getType() == MarkerType.ICON_MARKER.getId()) {
                CIcon icon = new CIcon(labelDetail.getImageId());

                icon.setServerId(labelDetail.getSavemapPinLabelsId());
                icon.setPosition(new LatLng(labelDetail.getLat(), labelDetail.getLng()));
                icon.setStatic(labelDetail.getType() == MarkerType.ICON_STATIC.getId());
                // An icon's image URL comes from the label-or-pin string field, not from
                // getImageUrl as it does for labels.
                icon.setImageUrl(labelDetail.getLabelOrPinString());
                icon.setWidth(labelDetail.getWidth());
                icon.setHeight(labelDetail.getHeight());
                icon.setRotation(labelDetail.getRotation());
                icon.setMinZoom(labelDetail.getMinVisibleZoom());
                icon.setMaxZoom(labelDetail.getMaxVisibleZoom());
                icon.setRegionId(labelDetail.getRegion_id());
                icon.setPrivacy(labelDetail.getPrivacy());
                icon.setDescription(labelDetail.getDescription());
                icon.setPeople(labelDetail.getPeople());
                icon.setTags(labelDetail.getCategories());
                icon.setUrl(labelDetail.getUrl());

                list.add(icon);
            } else {
                // An unknown type is only logged; the rest of the response is still parsed and
                // returned.
                Log.w("BuildingsModuleV1", "invalid type: " + labelDetail.getType());
            }
        }
        return list;
    }

}
