package com.melvolor.sdk.internal.api.modules;

import com.melvolor.sdk.api.CResponse;
import com.melvolor.sdk.api.ModuleIcons;
import com.melvolor.sdk.internal.enums.MarkerType;
import com.melvolor.sdk.models.CIcon;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;

/**
 * ICONS API Resource Definition.
 */
public interface IIconsModule {

    /**
     * Creates a new icon on the current level
     *
     * @param data Icon data that will be saved on the server
     * @return A response that contains an icon ID
     */
    @POST("labels")
    Call<ModuleIcons.CreateIconResponse> create(@Body IIconsModule.CreateIconData data);

    /**
     * Updates an icon location
     *
     * @param data New location data of the icon
     * @return A response that contains success or fail messages
     */
    @PUT("labels/location")
    Call<CResponse> updateLocation(@Body ILabelsModule.UpdateLabelLocationData data);

    /**
     * Updates an icon data
     *
     * @param data Icon data including its ID
     * @return A response that contains an icon ID
     */
    @PUT("labels")
    Call<ModuleIcons.CreateIconResponse> update(@Body IIconsModule.UpdateIconData data);

    /**
     * Deletes an icon by its ID
     *
     * @param iconId Icon ID
     * @return A response that contains success or fail messages
     */
    @DELETE("labels")
    Call<CResponse> delete(@Query("label_id") long iconId);

    /**
     * Request body for create and, through UpdateIconData, for update. action is fixed to
     * add_pointer in both cases.
     */
    class CreateIconData {
        @Expose
        @SerializedName("action")
        private String action = "add_pointer";

        @Expose
        @SerializedName("image_id")
        private long imageId;

        @Expose
        @SerializedName("lat")
        private double latitude;

        @Expose
        @SerializedName("lng")
        private double longitude;

        @Expose
        @SerializedName("rotation")
        private float rotation;

        @Expose
        @SerializedName("width")
        private float width;

        @Expose
        @SerializedName("height")
        private float height;

        @Expose
        @SerializedName("min_visible_zoom")
        private float min_visible_zoom;

        @Expose
        @SerializedName("max_visible_zoom")
        private float max_visible_zoom;

        @Expose
        @SerializedName("type")
        private int pinType;

        @Expose
        @SerializedName("privacy")
        private String privacy;

        @Expose
        @SerializedName("url")
        private String url;

        @Expose
        @SerializedName("categories")
        private String categories;

        @Expose
        @SerializedName("people")
        private String people;

        @Expose
        @SerializedName("description")
        private String description;

        /**
         * deviceIdentifier and deviceType are never assigned, so they stay null and Gson omits
         * them by default.
         */
        @Expose
        @SerializedName("deviceIdentifier")
        private String deviceIdentifier;

        @Expose
        @SerializedName("deviceType")
        private String deviceType;

        /**
         * Holds the base64 constructor argument, stored unchanged under the key label_string.
         */
        @Expose
        @SerializedName("label_string")
        private String pointerString;

        /**
         * Dereferences getFloor() and getPosition() without checks, so both must be non-null.
         */
        public CreateIconData(CIcon icon,String base64) {
            this.imageId = icon.getFloor().getServerId();
            this.latitude = icon.getPosition().latitude;
            this.longitude = icon.getPosition().longitude;
            this.rotation = icon.getRotation();
            this.width = icon.getWidth();
            this.height = icon.getHeight();

            this.min_visible_zoom = icon.getMinZoom();
            this.max_visible_zoom = icon.getMaxZoom();

            // Static icons carry the id of MarkerType.ICON_STATIC and all others that of
            // ICON_MARKER. The server receives only the number.
            this.pinType = icon.isStatic() ? MarkerType.ICON_STATIC.getId() : MarkerType.ICON_MARKER.getId();
            this.privacy = icon.getPrivacy();

            this.url = icon.getUrl();
            this.categories = icon.getTags();
            this.people = icon.getPeople();
            this.description = icon.getDescription();

            this.pointerString = base64;
        }
    }

    /**
     * Adds label_id from getServerId so the request names the icon to change. Every other field,
     * action included, comes from CreateIconData.
     */
    class UpdateIconData extends CreateIconData {
        @Expose
        @SerializedName("label_id")
        private long id;

        public UpdateIconData(CIcon icon,String base64) {
            super(icon,base64);
            this.id = icon.getServerId();
        }
    }
}
