/*
 * Declares the Retrofit calls for the containers resource and their Gson bodies. get returns
 * V1.Container items for one image_id, and delete addresses a container by id. create and update
 * both start from a CContainer: CreateContainerData flattens it, and UpdateContainerData reuses
 * that constructor and then swaps the api and action strings to update_container and adds the ids.
 * Moving a container uses a separate PUT on containers/location that carries only the id and the
 * new coordinates.
 */
package com.melvolor.sdk.internal.api.modules;

import android.graphics.Color;

import com.melvolor.sdk.api.CListResponse;
import com.melvolor.sdk.api.CResponse;
import com.melvolor.sdk.api.modules.v1.V1;
import com.melvolor.sdk.internal.enums.MarkerType;
import com.melvolor.sdk.internal.utils.ImageUtils;
import com.melvolor.sdk.models.CContainer;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;

public interface IContainersModule {

    /**
     * Items are parsed into V1.Container, not CContainer.
     */
    @GET("containers")
    Call<CListResponse<V1.Container>> get(@Query("image_id") long imageId);

    @POST("containers")
    Call<IContainersModule.CreateContainerResponse> create(@Body IContainersModule.CreateContainerData createBeaconData);

    @PUT("containers")
    Call<CResponse> update(@Body IContainersModule.UpdateContainerData updateBeaconData);

    @DELETE("containers")
    Call<CResponse> delete(@Query("container_id") long containerId);


    /**
     * Lighter than update: only container_id, a fixed action and the coordinates are sent, so
     * other container fields stay as the server has them.
     */
    @PUT("containers/location")
    Call<CResponse> updateLocation(@Body IContainersModule.UpdateContainerLocationData updateData);

    /**
     * Member classes of an interface are implicitly static, so the explicit static here changes
     * nothing compared with the other nested classes.
     */
    public static class UpdateContainerLocationData {
        @Expose
        @SerializedName("container_id")
        private long containerId;

        @Expose
        @SerializedName("action")
        private String action;

        @Expose
        @SerializedName("latitude")
        private double latitude;

        @Expose
        @SerializedName("longitude")
        private double longitude;

        /**
         * position must be non-null; its latitude and longitude are copied at construction.
         */
        public UpdateContainerLocationData(long containerId, LatLng position) {
            this.containerId = containerId;
            this.action = "update_container_location";
            this.latitude = position.latitude;
            this.longitude = position.longitude;
        }
    }

    /**
     * userId is not set by the constructor, so it is sent as 0.
     */
    public class CreateContainerData {
        @Expose
        @SerializedName("user_id")
        private long userId;

        /**
         * Protected so that UpdateContainerData can overwrite the api and action values after the
         * superclass constructor has set the add_container defaults.
         */
        @Expose
        @SerializedName("api")
        protected String api = "add_container";

        @Expose
        @SerializedName("action")
        protected String action = "add_container";

        @Expose
        @SerializedName(value = "image_id")
        private long imageId;

        @Expose
        @SerializedName(value = "latitude")
        private double latitude;

        @Expose
        @SerializedName(value = "longitude")
        private double longitude;

        @Expose
        @SerializedName(value = "business_name")
        private String business_name;

        @Expose
        @SerializedName(value = "label_text")
        private String labelText;

        @Expose
        @SerializedName(value = "description")
        private String description;

        @Expose
        @SerializedName(value = "privacy")
        private String privacy;

        @Expose
        @SerializedName(value = "color")
        private String color;

        @Expose
        @SerializedName(value = "size")
        private float size;

        @Expose
        @SerializedName(value = "min_visible_zoom")
        private float min_visible_zoom;

        @Expose
        @SerializedName(value = "max_visible_zoom")
        private float max_visible_zoom;

        @Expose
        @SerializedName(value = "belongs_to_container_id")
        private long belongsToContainerId;

        @Expose
        @SerializedName(value = "type")
        private int markerType;

        @Expose
        @SerializedName(value = "rotation")
        private float rotation;

        @Expose
        @SerializedName("width")
        private float width;

        @Expose
        @SerializedName("height")
        private float height;


        /**
         * Requires a non-null floor with a non-null building and a non-null position, or
         * construction throws before any request exists.
         */
        public CreateContainerData(CContainer markerData) {
            this.imageId = markerData.getFloor().getServerId();
            this.latitude = markerData.getPosition().latitude;
            this.longitude = markerData.getPosition().longitude;
            this.business_name = markerData.getFloor().getBuilding().getName();
            this.labelText = markerData.getText();
            this.description = markerData.getDescription();
            this.privacy = markerData.getPrivacy();
            // The color is always black encoded by ImageUtils, whatever color the container has.
            this.color = ImageUtils.encodeColorWithAlpha(Color.BLACK);
            this.size = markerData.getTextSize();
            this.min_visible_zoom = markerData.getMinZoom();
            this.max_visible_zoom = markerData.getMaxZoom();
            // 0 stands for no parent container.
            this.belongsToContainerId = markerData.getParent() != null ? markerData.getParent().getServerId() : 0;
            // The static flag selects between two MarkerType ids sent under "type".
            this.markerType = markerData.isStatic() ? MarkerType.CONTAINER_STATIC.getId() : MarkerType.CONTAINER_MARKER.getId();
            this.rotation = markerData.getRotation();
            this.width = markerData.getWidth();
            this.height = markerData.getHeight();
        }

    }

    /**
     * Sends every create field plus container_id and region_id.
     */
    public class UpdateContainerData extends CreateContainerData {
        @Expose
        @SerializedName(value = "container_id")
        private long id;
        @Expose
        @SerializedName(value = "region_id")
        private long regionId;

        public UpdateContainerData(CContainer marker) {
            super(marker);
            this.id = marker.getServerId();
            // These assignments must come after super(marker), because the field initializers and
            // the superclass constructor run first and set add_container.
            api = "update_container";
            action = "update_container";
            // With no region, regionId keeps its default of 0.
            if (marker.getRegion() != null) {
                regionId = marker.getRegion().getServerId();
            }
        }
    }

    /**
     * The new container's id is read from the key "id", not "container_id"; it is 0 if the key is
     * absent.
     */
    public class CreateContainerResponse extends CResponse {
        @Expose
        @SerializedName("id")
        private long id;

        public long getId() {
            return id;
        }
    }
}
