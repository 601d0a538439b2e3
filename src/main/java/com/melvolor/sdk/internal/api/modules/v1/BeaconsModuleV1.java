/*
 * Wraps the beacon service interface so the SDK's ModuleBeacons API can read, create, update and
 * delete beacons over the network. Each operation has a private generate*Call helper that builds
 * the request, a synchronous variant that runs execute() on the calling thread, and an
 * asynchronous variant that runs enqueue() and relays the outcome to the SDK Callback. Records
 * from get are matched to the floors of the given building and turned into CBeacon models by
 * parseBeaconsList and fillBeacon, with default notification settings added. The load variants
 * return the deserialized CBeacon list unchanged. The synchronous variants report errors as null
 * or -1 instead of throwing.
 */
package com.melvolor.sdk.internal.api.modules.v1;

import android.text.TextUtils;

import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.api.CListResponse;
import com.melvolor.sdk.api.CResponse;
import com.melvolor.sdk.api.Callback;
import com.melvolor.sdk.api.ModuleBeacons;
import com.melvolor.sdk.internal.api.AbstractModule;
import com.melvolor.sdk.internal.api.modules.IBeaconsModule;
import com.melvolor.sdk.internal.enums.Roles;
import com.melvolor.sdk.internal.positioning.CBehavior;
import com.melvolor.sdk.internal.positioning.CBehaviorFactory;
import com.melvolor.sdk.internal.positioning.CNotificationCondition;
import com.melvolor.sdk.internal.positioning.CNotificationConditionFactory;
import com.melvolor.sdk.models.CBeacon;
import com.melvolor.sdk.models.CBuilding;
import com.melvolor.sdk.models.CFloor;
import com.melvolor.sdk.models.MelvolorDatabase;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Class BeaconsModuleV1 that handle all operations over Beacons.
 */

public class BeaconsModuleV1 extends AbstractModule<IBeaconsModule> implements ModuleBeacons {

    /**
     * Hands the service interface to AbstractModule; every generate*Call helper below reaches it
     * through this.module.
     */
    public BeaconsModuleV1(IBeaconsModule module) {
        super(module);
    }

    /**
     * <p>Synchronously get all beacons</p>
     *
     * @param building - building model
     * @return list of beacons. If there are not beacons list is empty. Null if an error in the request.
     */
    @Override
    public List<CBeacon> get(final CBuilding building) {
        try {
            // execute() blocks until the HTTP exchange finishes, so this must not run on the
            // Android main thread.
            retrofit2.Response<CListResponse<IBeaconsModule.Beacon>> response = generateGetBeaconsCall(building).execute();
            CListResponse<IBeaconsModule.Beacon> beaconsResponse = response.body();
            // Retrofit gives a null body for non-2xx statuses, so an HTTP error falls through to
            // the final return null rather than throwing.
            if (beaconsResponse != null) {
                List<IBeaconsModule.Beacon> beaconsList = beaconsResponse.getList();
                // A body with no list is reported as null, the same as an error; an empty list
                // stays non-null and parses to an empty result.
                if (beaconsList == null) {
                    return null;
                }
                return parseBeaconsList(building, beaconsList);
            }
        } catch (IOException e) {
            // Only IOException is caught here, so a transport error is printed and the method then
            // returns null.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * <p>Asynchronously get all beacons</p>
     *
     * @param building - building model
     * @param callback - callback with the list of beacons. If there are not beacons list is empty. Null if an error in the request.
     */
    @Override
    public void get(final CBuilding building, final Callback<List<CBeacon>> callback) {
        // Unlike the synchronous get, this path tells an HTTP error apart from a missing list: the
        // first goes to failure, the second to success(null).
        generateGetBeaconsCall(building).enqueue(new retrofit2.Callback<CListResponse<IBeaconsModule.Beacon>>() {
            @Override
            public void onResponse(Call<CListResponse<IBeaconsModule.Beacon>> call, Response<CListResponse<IBeaconsModule.Beacon>> response) {
                CListResponse<IBeaconsModule.Beacon> beaconsResponse = response.body();
                List<CBeacon> beacons = null;
                if (beaconsResponse != null) {
                    List<IBeaconsModule.Beacon> beaconsList = beaconsResponse.getList();
                    if (beaconsList != null) {
                        beacons = parseBeaconsList(building, beaconsList);
                    }
                    // The callback gets the filtered list, which is empty rather than null when no
                    // record matched a floor of the building.
                    callback.success(beacons);
                } else {
                    // A 404 response, for example, reaches the caller as an IOException with the
                    // message "HTTP 404".
                    callback.failure(new IOException("HTTP " + response.code()));
                }
            }

            @Override
            public void onFailure(Call<CListResponse<IBeaconsModule.Beacon>> call, Throwable t) {
                // Reached when no HTTP response is available, such as a network error or a body
                // that could not be converted.
                callback.failure(t);
            }
        });
    }

    /**
     * Both get variants fetch by the building's server id, so the building must already have one
     * assigned.
     */
    private Call<CListResponse<IBeaconsModule.Beacon>> generateGetBeaconsCall(CBuilding building) {
        return this.module.get(building.getServerId());
    }

    /**
     * <p>Synchronously load all beacons</p>
     *
     * @param building - building model
     * @return list of beacons. If there are not beacons list is empty. Null if an error in the request.
     */
    @Override
    public List<CBeacon> load(final CBuilding building) {
        try {
            // Unlike get, the response is deserialized straight into CBeacon models, and no floor
            // lookup, default notification setup or region assignment is done.
            retrofit2.Response<CListResponse<CBeacon>> response = generateLoadBeaconsCall(building).execute();
            CListResponse<CBeacon> beaconsResponse = response.body();
            if (beaconsResponse != null) {
                List<CBeacon> beaconsList = beaconsResponse.getList();
                // As in get, a missing list and an HTTP error both come back as null, so a null
                // result alone cannot tell them apart.
                if (beaconsList == null) {
                    return null;
                }
                return beaconsList;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private void parseBeaconsList(List<CBeacon> beaconsList, CBuilding building) {
        for (CBeacon beacon : beaconsList) {

            if (!TextUtils.isEmpty(beacon.getNotificationText())) {
                if (beacon.getNotificationBehavior() == null) {
                    beacon.setNotificationBehavior(CBehaviorFactory.currentLocation());
                }
                if (beacon.getNotificationConditions() == null) {
                    beacon.setNotificationConditions(
                            CNotificationConditionFactory.and(
                                    CNotificationConditionFactory.signalStrength(-65, -85),
                                    CNotificationConditionFactory.maximumDailyDuplicates(1)
                            )
                    );
                }
            }

            CFloor floor = building.getFloor(beacon.getImage_id());
            if (floor != null) {
                beacon.setRegion(floor.getRegion(beacon.getRegionId()));
                beacon.setServerId(beacon.getBeacon_id());
                beacon.setPrivacy(Roles.MEMBER.getValue());
                beacon.setPosition(new LatLng(beacon.getLat(), beacon.getLng()));
                beacon.setFloor(floor);
                floor.getBeacons().add(beacon);

                MelvolorDatabase database = MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext());
                database.beaconsDao().add(beacon);
            }
        }
    }

    /**
     * <p>Asynchronously load all beacons</p>
     *
     * @param building - building model
     * @param callback - callback with the list of beacons. If there are not beacons list is empty. Null if an error in the request.
     */
    @Override
    public void load(final CBuilding building, final Callback<List<CBeacon>> callback) {
        // The callback receives the server list unchanged; only a missing body is turned into a
        // failure.
        generateLoadBeaconsCall(building).enqueue(new retrofit2.Callback<CListResponse<CBeacon>>() {
            @Override
            public void onResponse(Call<CListResponse<CBeacon>> call, Response<CListResponse<CBeacon>> response) {
                CListResponse<CBeacon> beaconsResponse = response.body();
                if (beaconsResponse != null) {
                    List<CBeacon> beaconsList = beaconsResponse.getList();
                    if (beaconsList != null) {
                        callback.success(beaconsList);
                    } else {
                        // A body without a list still counts as a success, with null as the value.
                        callback.success(null);
                    }
                } else {
                    // Turns a non-2xx status into an IOException carrying the code, for example
                    // "HTTP 500".
                    callback.failure(new IOException("HTTP " + response.code()));
                }
            }

            @Override
            public void onFailure(Call<CListResponse<CBeacon>> call, Throwable t) {
                callback.failure(t);
            }
        });
    }

    private Call<CListResponse<CBeacon>> generateLoadBeaconsCall(CBuilding building) {
        return this.module.load(building.getServerId());
    }

    /**
     * Builds a new list and keeps only records whose image id names a floor of the building; with
     * 3 records, one of them pointing at an unknown image id, the result holds 2 beacons.
     */
    private List<CBeacon> parseBeaconsList(CBuilding building, List<IBeaconsModule.Beacon> apis) {
        List<CBeacon> beaconsList = new ArrayList<>();

        for (IBeaconsModule.Beacon beaconData : apis) {
            CFloor beaconFloor = building.getFloor(beaconData.getImage_id());

            // Beacons on floors the building does not know are dropped silently instead of failing
            // the whole list.
            if (beaconFloor == null) {
                continue;
            }

            // The model is built from the floor that matched, so its floor server id and region
            // lookup come from that floor.
            CBeacon beacon = this.fillBeacon(beaconFloor, beaconData);
            beaconsList.add(beacon);
        }

        return beaconsList;
    }

    /**
     * <p>Synchronously update a beacon</p>
     *
     * @param beacon - beacon model
     */
    @Override
    public void update(final CBeacon beacon) {
        try {
            // The response is ignored: the call returns normally after any HTTP status and only
            // prints a transport error.
            generateUpdateBeaconCall(beacon).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * <p>Asynchronously update a beacon</p>
     *
     * @param beacon   - beacon model
     * @param callback - callback
     */
    @Override
    public void update(final CBeacon beacon, final Callback<Void> callback) {
        generateUpdateBeaconCall(beacon).enqueue(new retrofit2.Callback<CResponse>() {
            @Override
            public void onResponse(Call<CResponse> call, Response<CResponse> response) {
                // The body and status are not checked here, so an HTTP error response is still
                // reported through success(null).
                callback.success(null);
            }

            @Override
            public void onFailure(Call<CResponse> call, Throwable t) {
                callback.failure(t);
            }
        });
    }

    private Call<CResponse> generateUpdateBeaconCall(CBeacon beacon) {
        // The beacon is wrapped in UpdateBeaconData, which is the request body sent to the
        // service.
        return this.module.update(new IBeaconsModule.UpdateBeaconData(beacon));
    }

    /**
     * <p>Synchronously create a beacon</p>
     *
     * @param beacon - beacon model
     * @return id of the created beacon, or -1 if it could not be created
     */
    @Override
    public long create(final CBeacon beacon) {
        try {
            // Blocks until the server replies with the new beacon's id.
            retrofit2.Response<IBeaconsModule.CreateBeaconResponse> response = generateCreateBeaconCall(beacon).execute();
            IBeaconsModule.CreateBeaconResponse beaconResponse = response.body();
            if (beaconResponse != null) {
                // The returned id is the server's id; the passed beacon object is not updated with
                // it here.
                return beaconResponse.getBeaconId();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // -1L covers both a non-2xx status and an IOException.
        return -1L;
    }

    /**
     * <p>Asynchronously create a beacon</p>
     *
     * @param beacon   - beacon model
     * @param callback - callback
     */
    @Override
    public void create(final CBeacon beacon, final Callback<Long> callback) {
        generateCreateBeaconCall(beacon).enqueue(new retrofit2.Callback<IBeaconsModule.CreateBeaconResponse>() {
            @Override
            public void onResponse(Call<IBeaconsModule.CreateBeaconResponse> call, Response<IBeaconsModule.CreateBeaconResponse> response) {
                IBeaconsModule.CreateBeaconResponse beaconResponse = response.body();
                // A missing body yields success(-1L) instead of failure, so callers must check for
                // -1 to detect an HTTP error.
                long beaconId = -1L;
                if (beaconResponse != null) {
                    beaconId = beaconResponse.getBeaconId();
                }
                callback.success(beaconId);
            }

            @Override
            public void onFailure(Call<IBeaconsModule.CreateBeaconResponse> call, Throwable t) {
                callback.failure(t);
            }
        });
    }

    private Call<IBeaconsModule.CreateBeaconResponse> generateCreateBeaconCall(CBeacon beacon) {
        // The beacon is sent as CreateBeaconData; no id needs to exist yet.
        return this.module.create(new IBeaconsModule.CreateBeaconData(beacon));
    }

    /**
     * <p>Synchronously delete a beacon</p>
     *
     * @param beaconId - beacon id
     */
    @Override
    public void delete(final long beaconId) {
        try {
            // The result is discarded, so callers cannot tell whether the server removed the
            // beacon.
            generateDeleteBeaconCall(beaconId).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * <p>Asynchronously delete a beacon</p>
     *
     * @param beaconId - beacon id
     * @param callback - callback
     */
    @Override
    public void delete(final long beaconId, final Callback<Void> callback) {
        generateDeleteBeaconCall(beaconId).enqueue(new retrofit2.Callback<CResponse>() {
            @Override
            public void onResponse(Call<CResponse> call, Response<CResponse> response) {
                // Success is reported for any HTTP status, including errors, because the response
                // is not inspected.
                callback.success(null);
            }

            @Override
            public void onFailure(Call<CResponse> call, Throwable t) {
                callback.failure(t);
            }
        });
    }

    private Call<CResponse> generateDeleteBeaconCall(long beaconId) {
        // The id passed through is the beacon's server id.
        return this.module.delete(beaconId);
    }

    /**
     * Turns one server record into a CBeacon on the given floor. Default notification settings are
     * added only when notification text exists: a record with text "Welcome" and no behavior or
     * conditions gets CBehaviorFactory.currentLocation() and an and() of signalStrength(-65, -85)
     * with maximumDailyDuplicates(1).
     */
    private CBeacon fillBeacon(CFloor floor, IBeaconsModule.Beacon beaconData) {
        CBehavior behavior = null;
        // The conditions from the server are kept as they are when there is no notification text,
        // but the behavior in that case stays null even if the server sent one.
        CNotificationCondition conditions = beaconData.getConditions();

        // TextUtils.isEmpty treats null and "" alike, so both skip the defaults.
        if (!TextUtils.isEmpty(beaconData.getNotificationText())) {
            if (beaconData.getBehavior() != null) {
                behavior = beaconData.getBehavior();
            } else {
                behavior = CBehaviorFactory.currentLocation();
            }
            // Only missing conditions are replaced; conditions sent by the server are never merged
            // with the defaults.
            if (conditions == null) {
                conditions = CNotificationConditionFactory.and(
                        CNotificationConditionFactory.signalStrength(-65, -85),
                        CNotificationConditionFactory.maximumDailyDuplicates(1)
                );
            }
        }

        // The beacon is tied to the floor through the floor's server id; setFloor is not called on
        // this path.
        CBeacon beacon = new CBeacon(floor.getServerId());
        beacon.setServerId(beaconData.getBeacon_id());
        beacon.setPosition(new LatLng(beaconData.getLat(), beaconData.getLng()));
        beacon.setMinZoom(beaconData.getMin_visible_zoom());
        beacon.setMaxZoom(beaconData.getMax_visible_zoom());
        // Privacy is always set to the member role value; any privacy the server sends is not
        // read.
        beacon.setPrivacy(Roles.MEMBER.getValue());

        beacon.setMacAddress(beaconData.getMac_address());
        beacon.setManufacturer(beaconData.getManufacturer());
        beacon.setUuid(beaconData.getUuid());
        beacon.setDescription(beaconData.getDescription());
        beacon.setWeight(beaconData.getWeight());

        beacon.setMinorValue(beaconData.getMinor_value());
        beacon.setMajorValue(beaconData.getMajor_value());
        beacon.setPower(beaconData.getPower());
        beacon.setAdvertisingInterval(beaconData.getAdvertising_interval());

        beacon.setNotificationText(beaconData.getNotificationText());
        beacon.setNotificationImageUrl(beaconData.getNotificationImageUrl());
        beacon.setNotificationDrawPath(beaconData.isNotificationDrawPath());
        beacon.setNotificationBehavior(behavior);
        beacon.setNotificationConditions(conditions);

        // The region is looked up on the matched floor by the record's region id.
        beacon.setRegion(floor.getRegion(beaconData.getRegionId()));

        return beacon;
    }
}
