/*
 * Fetches the beacon list and creates beacons through IDPSLocationModule. fillBeacon converts each
 * server record into a CBeacon, and adds a default notification behavior and conditions when the
 * record has notification text. Blocking getAll returns null on an IOException or a missing body.
 * Blocking create throws a RuntimeException on a non-2xx status or an IOException. The async forms
 * pass errors to callback.failure, and async create counts a non-2xx status as a failure too.
 */
package com.melvolor.sdk.internal.api.modules.v1_1;

import android.text.TextUtils;

import com.melvolor.sdk.api.CResponse;
import com.melvolor.sdk.api.Callback;
import com.melvolor.sdk.api.ModuleDPS;
import com.melvolor.sdk.internal.api.AbstractModule;
import com.melvolor.sdk.internal.api.modules.IDPSLocationModule;
import com.melvolor.sdk.internal.enums.Roles;
import com.melvolor.sdk.internal.positioning.CBehavior;
import com.melvolor.sdk.internal.positioning.CBehaviorFactory;
import com.melvolor.sdk.internal.positioning.CNotificationCondition;
import com.melvolor.sdk.internal.positioning.CNotificationConditionFactory;
import com.melvolor.sdk.models.CBeacon;
import com.melvolor.sdk.models.CRegion;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class DPSModuleV1_1 extends AbstractModule<IDPSLocationModule> implements ModuleDPS {
    public DPSModuleV1_1(IDPSLocationModule module) {
        super(module);
    }


    @Override
    public List<CBeacon> getAll() {
        try {
            Response<List<IDPSLocationModule.Beacon>> response = generateGetAllBeaconsCall().execute();
            final List<IDPSLocationModule.Beacon> body = response.body();
            // A null body, for example from a non-2xx status, gives null. Otherwise every server
            // record is mapped through fillBeaconsList.
            return body != null ? fillBeaconsList(body) : null;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void getAll(final Callback<List<CBeacon>> callback) {
        generateGetAllBeaconsCall().enqueue(new retrofit2.Callback<List<IDPSLocationModule.Beacon>>() {
            @Override
            public void onResponse(Call<List<IDPSLocationModule.Beacon>> call, Response<List<IDPSLocationModule.Beacon>> response) {
                final List<IDPSLocationModule.Beacon> body = response.body();
                // A non-2xx status reaches success(null) here rather than failure.
                callback.success(body != null ? fillBeaconsList(body) : null);
            }

            @Override
            public void onFailure(Call<List<IDPSLocationModule.Beacon>> call, Throwable t) {
                callback.failure(t);
            }
        });
    }

    private Call<List<IDPSLocationModule.Beacon>> generateGetAllBeaconsCall() {
        return module.getAll();
    }

    /**
     * Keeps the server's order and creates a new CBeacon for each record.
     */
    private List<CBeacon> fillBeaconsList(List<IDPSLocationModule.Beacon> body) {
        List<CBeacon> list = new ArrayList<>();
        for(IDPSLocationModule.Beacon beacon : body) {
            list.add(fillBeacon(new CBeacon(), beacon));
        }
        return list;
    }

    @Override
    public void create(CBeacon beacon) {
        try {
            Response<List<CResponse>> response = generateCreateBeaconCall(beacon).execute();
            // A non-2xx HTTP status or an IOException is thrown to the caller as a
            // RuntimeException.
            if (!response.isSuccessful()) {
                throw new RuntimeException("Beacon create failed with HTTP status " + response.code());
            }
        } catch (IOException e) {
            e.printStackTrace();
            // The IOException is wrapped so the caller still sees the original cause.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void create(CBeacon beacon, final Callback<Void> callback) {
        generateCreateBeaconCall(beacon).enqueue(new retrofit2.Callback<List<CResponse>>() {
            @Override
            public void onResponse(Call<List<CResponse>> call, Response<List<CResponse>> response) {
                // The returned CResponse list is ignored. A non-2xx HTTP status counts as failure.
                if (!response.isSuccessful()) {
                    callback.failure(new IOException("HTTP " + response.code()));
                    return;
                }
                callback.success(null);
            }

            @Override
            public void onFailure(Call<List<CResponse>> call, Throwable t) {
                callback.failure(t);
            }
        });
    }

    private Call<List<CResponse>> generateCreateBeaconCall(CBeacon beacon) {
        // The whole CBeacon is handed to CreateBeaconData, which builds the request body.
        return module.create(new IDPSLocationModule.CreateBeaconData(beacon));
    }

    /**
     * Fills the given beacon in place from the server record and returns that same instance.
     */
    private CBeacon fillBeacon(CBeacon beacon, IDPSLocationModule.Beacon body) {
        CNotificationCondition conditions = body.getConditions();

        final CBehavior behavior;
        // TextUtils.isEmpty is true for null or "". Such beacons get no behavior, and their
        // conditions stay as the server sent them, possibly null.
        if(TextUtils.isEmpty(body.getNotificationText())) {
            behavior = null;
        } else {
            // A beacon with notification text but no behavior falls back to
            // CBehaviorFactory.currentLocation().
            behavior = body.getBehavior() != null ? body.getBehavior() : CBehaviorFactory.currentLocation();
            if (conditions == null) {
                // If a notifying beacon has no conditions, it gets signalStrength(-65, -85)
                // combined under and() with maximumDailyDuplicates(1).
                conditions = CNotificationConditionFactory.and(CNotificationConditionFactory.signalStrength(-65, -85), CNotificationConditionFactory.maximumDailyDuplicates(1));
            }
        }

        beacon.setServerId(body.getBeacon_id());
        beacon.setPosition(new LatLng(body.getLat(), body.getLng()));
        beacon.setMinZoom(body.getMin_visible_zoom());
        beacon.setMaxZoom(body.getMax_visible_zoom());
        // Privacy is always set to Roles.MEMBER, whatever the server record holds.
        beacon.setPrivacy(Roles.MEMBER.getValue());
        beacon.setMacAddress(body.getMac_address());
        beacon.setLabelText(body.getLabel_text());
        beacon.setManufacturer(body.getManufacturer());
        beacon.setUuid(body.getUuid());
        beacon.setDescription(body.getDescription());
        beacon.setWeight(body.getWeight());

        beacon.setMinorValue(body.getMinor_value());
        beacon.setMajorValue(body.getMajor_value());
        beacon.setPower(body.getPower());
        beacon.setAdvertisingInterval(body.getAdvertising_interval());


        beacon.setNotificationText(body.getNotificationText());
        beacon.setNotificationImageUrl(body.getNotificationImageUrl());
        beacon.setNotificationDrawPath(body.isNotificationDrawPath());

        beacon.setNotificationBehavior(behavior);
        beacon.setNotificationConditions(conditions);

        // The region is resolved from the record's region id through CRegion.load.
        beacon.setRegion(CRegion.load(body.getRegionId()));

        return beacon;
    }
}
