/*
 * Declares the Retrofit endpoints for sending location fingerprints and for sharing a position,
 * either with other users or as a link, plus the Gson classes for those requests and responses.
 * The same ShareMarkerData serves both the share call and the link call. A link can later be sent
 * back to linkReverse, which returns a string field.
 */
package com.melvolor.sdk.internal.api.modules;

import com.melvolor.sdk.api.CResponse;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ILocationsModule {

    /**
     * The Gson payload names the list params and the flag is_wifi.
     */
    @POST("locations/fingerprints")
    Call<CResponse> fingerprints(@Body FingerprintsData data);

    @POST("locations/share/position")
    Call<CResponse> share(@Body ShareMarkerData data);

    @POST("locations/share/link")
    Call<ShareLinkResponse> link(@Body ShareMarkerData data);

    /**
     * Retrofit URL-encodes the url value before placing it in the query string.
     */
    @GET("locations/share/link/reverse")
    Call<ReverseShareLinkResponse> linkReverse(@Query("url") String url);


    /**
     * data is a raw List, so Gson serializes each element by its runtime type.
     */
    class FingerprintsData {
        @Expose
        @SerializedName("is_wifi")
        private final boolean isWifi;
        @Expose
        @SerializedName("params")
        private List data;


        public FingerprintsData(boolean isWifi, List data) {
            this.isWifi = isWifi;
            this.data = data;
        }
    }

    class ShareMarkerData {
        @Expose
        @SerializedName("from_user_id")
        private long fromUserId;

        @Expose
        @SerializedName("lat")
        private double lat;
        @Expose
        @SerializedName("lng")
        private double lng;
        @Expose
        @SerializedName("parent_id")
        private long buildingId;
        @Expose
        @SerializedName("image_id")
        private long floorId;
        @Expose
        @SerializedName("to_user_ids")
        private List<Long> to_user_ids;
        @Expose
        @SerializedName("message")
        private String message;
        @Expose
        @SerializedName("zoom")
        private float zoom;

        /**
         * Delegates to the shorter constructor and then sets the sender. With the shorter
         * constructor alone, fromUserId keeps its default of 0.
         */
        public ShareMarkerData(long fromUserId, LatLng position, long buildingId, long floorId, List<Long> to_user_ids, String message, float zoom) {
            this(position, buildingId, floorId, to_user_ids, message, zoom);
            this.fromUserId = fromUserId;
        }

        /**
         * Reads the position's fields directly, so position must not be null. The floor id goes
         * out as image_id and the building id as parent_id.
         */
        public ShareMarkerData(LatLng position, long buildingId, long floorId, List<Long> to_user_ids, String message, float zoom) {
            this.lat = position.latitude;
            this.lng = position.longitude;
            this.buildingId = buildingId;
            this.floorId = floorId;
            this.to_user_ids = to_user_ids;
            this.message = message;
            this.zoom = zoom;
        }
    }


    class ShareLinkResponse extends CResponse {
        @Expose
        @SerializedName("url")
        private String url;

        public String getUrl() {
            return url;
        }
    }

    class ReverseShareLinkResponse extends CResponse {
        @Expose
        @SerializedName("encrypted")
        private String encrypted;


        public String getEncrypted() {
            return encrypted;
        }
    }
}
