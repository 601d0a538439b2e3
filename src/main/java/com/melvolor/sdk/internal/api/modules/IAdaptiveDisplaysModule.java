/*
 * Declares the REST endpoints for adaptive displays and the JSON body they exchange. Reads list
 * the displays of one floor, and writes send an AdaptiveDisplay built from a CAdaptiveDisplay
 * model. The server's key names come from the SerializedName annotations. Create reuses the ads
 * module's CreateResponse to return the new server id.
 */
package com.melvolor.sdk.internal.api.modules;

import com.melvolor.sdk.api.CListResponse;
import com.melvolor.sdk.api.CResponse;
import com.melvolor.sdk.models.CAd;
import com.melvolor.sdk.models.CAdaptiveDisplay;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;

public interface IAdaptiveDisplaysModule {

    /**
     * The floor is sent as the image_id query parameter, which is the same key the body uses for
     * floorId.
     */
    @GET("adaptive_displays")
    Call<CListResponse<AdaptiveDisplay>> get(@Query("image_id") long floorId);

    /**
     * The response's getId() carries the id the server assigned, read from the "id" key.
     */
    @POST("adaptive_displays")
    Call<IAdsModule.CreateResponse> create(@Body AdaptiveDisplay adaptiveDisplay);

    @PUT("adaptive_displays")
    Call<CResponse> update(@Body AdaptiveDisplay adaptiveDisplay);

    /**
     * The id goes in the query string, not in the path or a body.
     */
    @DELETE("adaptive_displays")
    Call<CResponse> delete(@Query("id") long id);

    class AdaptiveDisplay {

        @SerializedName("id") @Expose Long serverId;
        @SerializedName("orientation") @Expose int orientation;
        @SerializedName("longitude") @Expose double longitude;
        @SerializedName("latitude") @Expose double latitude;
        @SerializedName("name") @Expose private String name;
        @SerializedName("mode") @Expose private int mode;
        @SerializedName("ids") @Expose private List<Long> advertisementIds;
        @SerializedName("ads") @Expose private List<IAdsModule.AdHttpResponse> advertisements;
        @SerializedName("maximum_update_rate") @Expose private int updateRate;

        @SerializedName("image_id") @Expose long floorId;

        /**
         * This constructor sets neither advertisementIds nor advertisements, so both stay null and
         * Gson leaves them out of the JSON by default.
         */
        public AdaptiveDisplay(long floorId, Long serverId, int orientation, double longitude, double latitude, String name, int mode,
                               int updateRate) {
            this.floorId = floorId;
            this.serverId = serverId;
            this.orientation = orientation;
            this.longitude = longitude;
            this.latitude = latitude;
            this.name = name;
            this.mode = mode;
            this.updateRate = updateRate;
        }

        /**
         * Both getFloor() and getPosition() are dereferenced, so the model must have a floor and a
         * position, or a NullPointerException follows.
         */
        public AdaptiveDisplay(CAdaptiveDisplay adaptiveDisplay) {
            this.floorId = adaptiveDisplay.getFloor().getServerId();
            this.serverId = adaptiveDisplay.getServerId();
            this.orientation = adaptiveDisplay.getOrientation();
            this.longitude = adaptiveDisplay.getPosition().longitude;
            this.latitude = adaptiveDisplay.getPosition().latitude;
            this.name = adaptiveDisplay.getName();
            this.mode = adaptiveDisplay.getMode();
            this.updateRate = adaptiveDisplay.getMaximumUpdateRate();

            // Only ad server ids are sent. For example, two ads with server ids 5 and 9 become [5,
            // 9]. A null list leaves advertisementIds null, and an empty list gives an empty list.
            List<CAd> ads = adaptiveDisplay.getAdvertisements();
            if (ads != null) {
                advertisementIds = new ArrayList<>(ads.size());
                for (int i = 0; i < ads.size(); i++) {
                    this.advertisementIds.add(ads.get(i).getServerId());
                }
            }
        }

        public Long getServerId() {
            return this.serverId;
        }

        public int getOrientation() {
            return this.orientation;
        }

        public double getLongitude() {
            return this.longitude;
        }

        public double getLatitude() {
            return this.latitude;
        }

        public String getName() {
            return this.name;
        }

        public int getMode() {
            return this.mode;
        }

        public int getUpdateRate() {
            return this.updateRate;
        }

        public long getFloorId() {
            return this.floorId;
        }

        public List<Long> getAdvertisementIds() {
            return this.advertisementIds;
        }

        /**
         * Neither constructor sets this list, so it holds data only when Gson fills it from a
         * response's "ads" key.
         */
        public List<IAdsModule.AdHttpResponse> getAdvertisements() {
            return advertisements;
        }
    }

}
