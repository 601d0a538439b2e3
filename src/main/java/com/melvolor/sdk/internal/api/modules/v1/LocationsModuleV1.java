/*
 * Forwards the public location calls to the Retrofit service in module. Each operation has two
 * forms. The blocking form calls execute(), prints any IOException and returns; the callback form
 * enqueues the same Call and relays onResponse or onFailure to the SDK Callback. Private
 * generate*Call helpers build the request bodies (FingerprintsData, ShareMarkerData), so both
 * forms send identical requests. Reverse share links come back as an encrypted string, which
 * decryptData decrypts with SHARE_LINK_KEY, parses with Gson and adjusts into a
 * V1.ShareMarkerData. The only state is the injected module and the constant key.
 */
package com.melvolor.sdk.internal.api.modules.v1;

import android.text.TextUtils;

import com.melvolor.sdk.api.CResponse;
import com.melvolor.sdk.api.Callback;
import com.melvolor.sdk.api.ModuleLocations;
import com.melvolor.sdk.api.modules.v1.V1;
import com.melvolor.sdk.internal.api.AbstractModule;
import com.melvolor.sdk.internal.api.modules.ILocationsModule;
import com.melvolor.sdk.internal.models.CFingerprint;
import com.melvolor.sdk.internal.utils.Encryptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The module field comes from AbstractModule and is set by the constructor. Every network request
 * in this class goes through it.
 */
public class LocationsModuleV1 extends AbstractModule<ILocationsModule> implements ModuleLocations {

    /**
     * Key handed to Encryptor.decrypt by decodeString whenever the encrypted field of a
     * reverse-share-link response is unwrapped.
     */
    private static final String SHARE_LINK_KEY = "YOUR_SHARE_LINK_KEY";

    public LocationsModuleV1(ILocationsModule module) {
        super(module);
    }

    @Override
    public void fingerprints(String mac, long userId, LatLng location) {
        try {
            generateFingerprintCall(mac, userId, location).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void fingerprints(String mac, long userId, LatLng location, final Callback<Void> callback) {
        generateFingerprintCall(mac, userId, location).enqueue(new retrofit2.Callback<CResponse>() {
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

    /**
     * Wraps one reading into a one-element list and sends it with the flag true. The list variant
     * below sends false. location must be non-null because its latitude and longitude are read
     * directly.
     */
    private Call<CResponse> generateFingerprintCall(String mac, long userId, LatLng location) {
        CFingerprint cFingerprint = new CFingerprint();
        cFingerprint.setMacRssi(mac);
        cFingerprint.setLatitude(location.latitude);
        cFingerprint.setLongitude(location.longitude);
        cFingerprint.setUserId(userId);
        return module.fingerprints(new ILocationsModule.FingerprintsData(true, Collections.singletonList(cFingerprint)));
    }

    @Override
    public void fingerprints(List<CFingerprint> data) {
        try {
            generateFingerprintCall(data).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void fingerprints(List<CFingerprint> data, final Callback<Void> callback) {
        generateFingerprintCall(data).enqueue(new retrofit2.Callback<CResponse>() {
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

    /**
     * Sends the caller's list unchanged with the flag false. An empty list is still sent as a
     * request.
     */
    private Call<CResponse> generateFingerprintCall(List<CFingerprint> data) {
        return module.fingerprints(new ILocationsModule.FingerprintsData(false, data));
    }

    @Override
    public void share(long fromUser, LatLng position, long buildingId, long floorId, List<Long> toUsers, String message, float zoom) {
        try {
            generateShareCall(fromUser, position, buildingId, floorId, toUsers, message, zoom).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void share(long fromUser, LatLng position, long buildingId, long floorId, List<Long> toUsers, String message, float zoom, final Callback<Void> callback) {
        generateShareCall(fromUser, position, buildingId, floorId, toUsers, message, zoom).enqueue(new retrofit2.Callback<CResponse>() {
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

    /**
     * Both share forms build their ShareMarkerData here, so toUsers, message and zoom reach the
     * service identically either way.
     */
    private Call<CResponse> generateShareCall(long fromUser, LatLng position, long buildingId, long floorId, List<Long> toUsers, String message, float zoom) {
        ILocationsModule.ShareMarkerData data = new ILocationsModule.ShareMarkerData(fromUser, position, buildingId, floorId, toUsers, message, zoom);
        return module.share(data);
    }

    @Override
    public V1.ShareMarkerData linkReverse(String code) {
        try {
            ILocationsModule.ReverseShareLinkResponse response = generateLinkReverseCall(code).execute().body();
            if (response != null) {
                String encrypted = response.getEncrypted();
                if (!TextUtils.isEmpty(encrypted)) {
                    return decryptData(encrypted);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void linkReverse(String code, final Callback<V1.ShareMarkerData> callback) {
        generateLinkReverseCall(code).enqueue(new retrofit2.Callback<ILocationsModule.ReverseShareLinkResponse>() {
            @Override
            public void onResponse(Call<ILocationsModule.ReverseShareLinkResponse> call, Response<ILocationsModule.ReverseShareLinkResponse> response) {
                ILocationsModule.ReverseShareLinkResponse reverseShareLinkResponse = response.body();
                V1.ShareMarkerData shareMarkerData = null;
                if (reverseShareLinkResponse != null) {
                    String encrypted = reverseShareLinkResponse.getEncrypted();
                    if (!TextUtils.isEmpty(encrypted)) {
                        shareMarkerData = decryptData(encrypted);
                    }
                }
                callback.success(shareMarkerData);
            }

            @Override
            public void onFailure(Call<ILocationsModule.ReverseShareLinkResponse> call, Throwable t) {
                callback.failure(t);
            }
        });
    }

    private Call<ILocationsModule.ReverseShareLinkResponse> generateLinkReverseCall(String code) {
        return module.linkReverse(code);
    }

    @Override
    public String link(long fromUser, LatLng position, long buildingId, long floorId, String message, float zoom) {
        try {
            ILocationsModule.ShareLinkResponse response = generateLinkCall(fromUser,
                    position,
                    buildingId,
                    floorId,
                    message,
                    zoom).execute().body();
            if (response != null) {
                return response.getUrl();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void link(long fromUser, LatLng position, long buildingId, long floorId, String message, float zoom, final Callback<String> callback) {
        generateLinkCall(fromUser,
                position,
                buildingId,
                floorId,
                message,
                zoom).enqueue(new retrofit2.Callback<ILocationsModule.ShareLinkResponse>() {
            @Override
            public void onResponse(Call<ILocationsModule.ShareLinkResponse> call, Response<ILocationsModule.ShareLinkResponse> response) {
                String url = null;
                ILocationsModule.ShareLinkResponse linkResponse = response.body();
                if (linkResponse != null) {
                    url = linkResponse.getUrl();
                }
                callback.success(url);
            }

            @Override
            public void onFailure(Call<ILocationsModule.ShareLinkResponse> call, Throwable t) {
                callback.failure(t);
            }
        });
    }

    /**
     * Uses the constructor that carries fromUser and passes null for the recipient list, so the
     * request names no recipients.
     */
    private Call<ILocationsModule.ShareLinkResponse> generateLinkCall(long fromUser, LatLng position, long buildingId, long floorId, String message, float zoom) {
        ILocationsModule.ShareMarkerData data = new ILocationsModule.ShareMarkerData(fromUser,
                position,
                buildingId,
                floorId,
                null,
                message,
                zoom);
        return module.link(data);
    }

    @Override
    public String link(LatLng position, long buildingId, long floorId, String message, float zoom) {
        try {
            ILocationsModule.ShareLinkResponse response = generateLinkCall(position,
                    buildingId,
                    floorId,
                    message,
                    zoom).execute().body();
            if (response != null) {
                return response.getUrl();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void link(LatLng position, long buildingId, long floorId, String message, float zoom, final Callback<String> callback) {
        generateLinkCall(position,
                buildingId,
                floorId,
                message,
                zoom).enqueue(new retrofit2.Callback<ILocationsModule.ShareLinkResponse>() {
            @Override
            public void onResponse(Call<ILocationsModule.ShareLinkResponse> call, Response<ILocationsModule.ShareLinkResponse> response) {
                ILocationsModule.ShareLinkResponse linkResponse = response.body();
                String url = null;
                if (linkResponse != null) {
                    url = linkResponse.getUrl();
                }
                callback.success(url);
            }

            @Override
            public void onFailure(Call<ILocationsModule.ShareLinkResponse> call, Throwable t) {
                callback.failure(t);
            }
        });
    }

    /**
     * Uses the ShareMarkerData constructor without a sender id. The null argument sits where
     * toUsers sits in the seven-argument constructor.
     */
    private Call<ILocationsModule.ShareLinkResponse> generateLinkCall(LatLng position, long buildingId, long floorId, String message, float zoom) {
        ILocationsModule.ShareMarkerData data = new ILocationsModule.ShareMarkerData(position,
                buildingId,
                floorId,
                null,
                message,
                zoom);
        return module.link(data);
    }

    /**
     * Creates a new Encryptor on each call and always decrypts with the class key.
     */
    private static String decodeString(String string) {
        Encryptor encryptor = new Encryptor();
        return encryptor.decrypt(string, SHARE_LINK_KEY);
    }

    private static V1.ShareMarkerData decryptData(String jsonData) {
        String decodedString = decodeString(jsonData);
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        V1.ShareMarkerData shareMarkerData = gson.fromJson(decodedString, V1.ShareMarkerData.class);
        if (shareMarkerData.getUser() != null) {
            shareMarkerData.setNormalUser(UsersModuleV1.parseUser(shareMarkerData.getUser()));
        }
        // Fall back to the floor id when no building id is set
        if (shareMarkerData.getBuildingId() == 0) {
            // For example, buildingId 0 with floorId 12 comes out with buildingId 12, and floorId
            // stays 12.
            shareMarkerData.setBuildingId(shareMarkerData.getFloorId());
        }
        return shareMarkerData;
    }
}
