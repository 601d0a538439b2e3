/*
 * Retrofit description of the server's Wi-Fi access point endpoints, with the Gson-mapped bodies
 * they send and receive. Reads return WifiAccessPoint records, either alone inside a CResponse or
 * as a list fetched by venue, floor or building. Writes start from a CWifiAccessPoint model:
 * CreateWifiAccessPointData copies its fields into server key names for POST, and
 * UpdateWifiAccessPointData adds the server id for PUT. A create answers with only the new id.
 * Each method returns an unexecuted Call that the caller must run synchronously or enqueue.
 */
package com.melvolor.sdk.internal.api.modules;

import com.melvolor.sdk.api.CListResponse;
import com.melvolor.sdk.api.CResponse;
import com.melvolor.sdk.models.CWifiAccessPoint;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;

/**
 * The Wi-Fi access points service.
 */
public interface IWifiAccessPointModule {

    /**
     * Fetches one access point by its server id; the record arrives under wifi_access_point inside
     * CResponseWifiAccessPoint.
     */
    @GET("wifi_access_points")
    Call<CResponseWifiAccessPoint> get(@Query("wifi_access_point_id") long wifiAccessPointId);

    /**
     * The argument named buildingId is sent as the venue_id query parameter.
     */
    @GET("wifi_access_points/venue")
    Call<CListResponse<WifiAccessPoint>> getByVenue(@Query("venue_id") long buildingId);

    /**
     * Floor ids travel as image_id, the same key that WifiAccessPoint and the create body use for
     * the floor.
     */
    @GET("wifi_access_points/floor")
    Call<CListResponse<WifiAccessPoint>> getByFloor(@Query("image_id") long floorId);

    /**
     * Same list shape as the venue and floor queries, keyed by parent_image_id.
     */
    @GET("wifi_access_points/building")
    Call<CListResponse<WifiAccessPoint>> getByBuilding(@Query("parent_image_id") long parentImageId);

    /**
     * The response type does not extend CResponse and carries only wifi_access_point_id, which the
     * caller needs in order to address the new point in get, update or delete.
     */
    @POST("wifi_access_points")
    Call<CreateWifiAccessPointResponse> create(@Body CreateWifiAccessPointData data);

    /**
     * The id to change travels inside the body, not as a query parameter, and every field of the
     * create body is sent again, so the server receives the model's full current state rather than
     * a change set.
     */
    @PUT("wifi_access_points")
    Call<CResponse> update(@Body UpdateWifiAccessPointData data);

    /**
     * Unlike update, delete names the point by a query parameter.
     */
    @DELETE("wifi_access_points")
    Call<CResponse> delete(@Query("wifi_access_point_id") long wifiAccessPointId);

    /**
     * A Wi-Fi access point as the server stores it, on the floor image_id.
     */
    class WifiAccessPoint {
        /**
         * Server id; it stays 0 when the JSON lacks the key, since Gson leaves primitives at their
         * Java default.
         */
        @Expose
        @SerializedName("wifi_access_point_id")
        private long wifiAccessPointId;

        /**
         * Floor the point sits on; CreateWifiAccessPointData fills this key from the model's
         * getFloorId.
         */
        @Expose
        @SerializedName("image_id")
        private long image_id;

        @Expose
        @SerializedName("region_id")
        private long region_id;

        @Expose
        @SerializedName("description")
        private String description;

        @Expose
        @SerializedName("google_floor")
        private String google_floor;

        @Expose
        @SerializedName("height")
        private float height;

        @Expose
        @SerializedName("width")
        private float width;

        @Expose
        @SerializedName("label_text")
        private String label_text;

        @Expose
        @SerializedName("mac_address")
        private String mac_address;

        @Expose
        @SerializedName("manufacturer")
        private String manufacturer;

        @Expose
        @SerializedName("mc80211_enabled")
        private boolean mc80211_enabled;

        @Expose
        @SerializedName("show_in_search")
        private boolean show_in_search;

        @Expose
        @SerializedName("ssid")
        private String ssid;

        /**
         * Zoom bounds; on create, the model's getMaxZoom and getMinZoom feed these keys.
         */
        @Expose
        @SerializedName("max_visible_zoom")
        private float max_visible_zoom;

        @Expose
        @SerializedName("min_visible_zoom")
        private float min_visible_zoom;

        /**
         * Position as two plain numbers rather than a LatLng, matching the flat JSON keys lat and
         * lng.
         */
        @Expose
        @SerializedName("lat")
        private double lat;

        @Expose
        @SerializedName("lng")
        private double lng;

        @Expose
        @SerializedName("rotation")
        private float rotation;

        public long getWifiAccessPointId() {
            return wifiAccessPointId;
        }

        public long getImage_id() {
            return image_id;
        }

        public long getRegion_id() {
            return region_id;
        }

        public String getDescription() {
            return description;
        }

        public String getGoogle_floor() {
            return google_floor;
        }

        public float getHeight() {
            return height;
        }

        public float getWidth() {
            return width;
        }

        public String getLabel_text() {
            return label_text;
        }

        public String getMac_address() {
            return mac_address;
        }

        public String getManufacturer() {
            return manufacturer;
        }

        public boolean isMc80211_enabled() {
            return mc80211_enabled;
        }

        public boolean isShow_in_search() {
            return show_in_search;
        }

        public String getSsid() {
            return ssid;
        }

        public float getMax_visible_zoom() {
            return max_visible_zoom;
        }

        public float getMin_visible_zoom() {
            return min_visible_zoom;
        }

        public double getLat() {
            return lat;
        }

        public double getLng() {
            return lng;
        }

        public float getRotation() {
            return rotation;
        }
    }

    /**
     * Envelope for get: the CResponse fields plus the record, and getWifiAccessPoint returns null
     * when the JSON has no wifi_access_point.
     */
    class CResponseWifiAccessPoint extends CResponse {
        @Expose
        @SerializedName("wifi_access_point")
        private WifiAccessPoint wifiAccessPoint;

        public WifiAccessPoint getWifiAccessPoint() {
            return wifiAccessPoint;
        }
    }

    /**
     * Request body that adds an access point.
     */
    class CreateWifiAccessPointData {
        @Expose
        @SerializedName("image_id")
        private long image_id;

        @Expose
        @SerializedName("region_id")
        private long region_id;

        @Expose
        @SerializedName("description")
        private String description;

        @Expose
        @SerializedName("google_floor")
        private String google_floor;

        @Expose
        @SerializedName("height")
        private float height;

        @Expose
        @SerializedName("width")
        private float width;

        @Expose
        @SerializedName("label_text")
        private String label_text;

        @Expose
        @SerializedName("mac_address")
        private String mac_address;

        @Expose
        @SerializedName("manufacturer")
        private String manufacturer;

        @Expose
        @SerializedName("mc80211_enabled")
        private boolean mc80211_enabled;

        @Expose
        @SerializedName("show_in_search")
        private boolean show_in_search;

        @Expose
        @SerializedName("ssid")
        private String ssid;

        @Expose
        @SerializedName("max_visible_zoom")
        private float max_visible_zoom;

        @Expose
        @SerializedName("min_visible_zoom")
        private float min_visible_zoom;

        @Expose
        @SerializedName("lat")
        private double lat;

        @Expose
        @SerializedName("lng")
        private double lng;

        @Expose
        @SerializedName("rotation")
        private float rotation;

        /**
         * Copies each field at construction, so later edits to the model are not seen by this
         * body. The model's position must be non-null, because getPosition() is read for both
         * coordinates.
         */
        public CreateWifiAccessPointData(CWifiAccessPoint wifiAccessPoint) {
            this.image_id = wifiAccessPoint.getFloorId();
            this.region_id = wifiAccessPoint.getRegionId();
            this.description = wifiAccessPoint.getDescription();
            this.google_floor = wifiAccessPoint.getGoogleFloor();
            this.height = wifiAccessPoint.getHeight();
            this.width = wifiAccessPoint.getWidth();
            this.label_text = wifiAccessPoint.getLabelText();
            this.mac_address = wifiAccessPoint.getMacAddress();
            this.manufacturer = wifiAccessPoint.getManufacturer();
            this.mc80211_enabled = wifiAccessPoint.isMc80211Enabled();
            this.show_in_search = wifiAccessPoint.isShowInSearch();
            this.ssid = wifiAccessPoint.getSsid();
            this.max_visible_zoom = wifiAccessPoint.getMaxZoom();
            this.min_visible_zoom = wifiAccessPoint.getMinZoom();
            this.lat = wifiAccessPoint.getPosition().latitude;
            this.lng = wifiAccessPoint.getPosition().longitude;
            this.rotation = wifiAccessPoint.getRotation();
        }
    }

    /**
     * Gson fills only wifi_access_point_id here; any other keys the server sends are ignored,
     * because the class has no field for them.
     */
    class CreateWifiAccessPointResponse {
        @Expose
        @SerializedName("wifi_access_point_id")
        private long wifiAccessPointId;

        public long getWifiAccessPointId() {
            return wifiAccessPointId;
        }
    }

    /**
     * Request body that rewrites an access point.
     */
    class UpdateWifiAccessPointData extends CreateWifiAccessPointData {
        /**
         * Gson serializes inherited fields as well, so the PUT body holds all of the create keys
         * plus this id.
         */
        @Expose
        @SerializedName("wifi_access_point_id")
        private long wifiAccessPointId;

        /**
         * getServerId supplies the id the server matches on, such as one that create returned.
         */
        public UpdateWifiAccessPointData(CWifiAccessPoint wifiAccessPoint) {
            super(wifiAccessPoint);
            this.wifiAccessPointId = wifiAccessPoint.getServerId();
        }
    }
}
