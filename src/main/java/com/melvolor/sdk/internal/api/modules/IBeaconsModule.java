/*
 * Declares the Retrofit calls for the beacons resource together with the Gson request and response
 * bodies they carry. Reads hit the same GET endpoint, filtered by image_id, and differ only in the
 * type Gson builds from the reply: the CBeacon list or the nested Beacon wire model. Writes start
 * from a CBeacon: CreateBeaconData flattens it into snake_case JSON for POST, and UpdateBeaconData
 * adds the server id for PUT. Delete sends only the id as a query parameter. Beacon also holds a
 * locally set rssi that, with the served power, yields a rough distance estimate.
 */
package com.melvolor.sdk.internal.api.modules;

import com.melvolor.sdk.api.CListResponse;
import com.melvolor.sdk.api.CResponse;
import com.melvolor.sdk.internal.positioning.CBehavior;
import com.melvolor.sdk.internal.positioning.CNotificationCondition;
import com.melvolor.sdk.models.CBeacon;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;

public interface IBeaconsModule {

    /**
     * Same path and query as get; the list elements are parsed straight into CBeacon instead of
     * the Beacon model below.
     */
    @GET("beacons")
    Call<CListResponse<CBeacon>> load(@Query("image_id") long fid);

    /**
     * Returns Beacon objects, whose rssi stays 0 until setRssi is called, so calculateDistance
     * gives -1 until then.
     */
    @GET("beacons")
    Call<CListResponse<Beacon>> get(@Query("image_id") long fid);

    /**
     * The reply's beacon_id is the server-side id; store it on the beacon so later update and
     * delete calls can address it.
     */
    @POST("beacons")
    Call<CreateBeaconResponse> create(@Body CreateBeaconData createBeaconData);

    /**
     * The whole create body is sent again plus beacon_id, so every field is overwritten from the
     * current CBeacon, not only the changed ones.
     */
    @PUT("beacons")
    Call<CResponse> update(@Body UpdateBeaconData beaconData);

    /**
     * No body is sent; the beacon is chosen only by the beacon_id query parameter.
     */
    @DELETE("beacons")
    Call<CResponse> delete(@Query("beacon_id") long beaconId);


    /**
     * Snapshot of a CBeacon taken at construction time; later changes to the beacon are not
     * reflected. categories, label_text and label_or_pin_string are declared but not set by the
     * constructor, so they stay null.
     */
    public class CreateBeaconData {
        @Expose
        @SerializedName(value = "image_id")
        private long image_id;
        @Expose
        @SerializedName(value = "lat")
        private double lat;

        @Expose
        @SerializedName(value = "lng")
        private double lng;

        @Expose
        @SerializedName(value = "mac_address")
        private String mac_address;

        @Expose
        @SerializedName(value = "manufacturer")
        private String manufacturer;

        @Expose
        @SerializedName(value = "uuid")
        private String uuid;

        @Expose
        @SerializedName(value = "description")
        private String description;

        @Expose
        @SerializedName(value = "weight")
        private int weight;
        @Expose

        @SerializedName(value = "minor_value")
        private int minor_value;
        @Expose
        @SerializedName(value = "major_value")
        private int major_value;
        @Expose
        @SerializedName(value = "power")
        private int power;

        @Expose
        @SerializedName(value = "advertising_interval")
        private int advertising_interval;

        @Expose
        @SerializedName(value = "business_name")
        private String business_name;

        @Expose
        @SerializedName(value = "min_visible_zoom")
        private float min_visible_zoom;

        @Expose
        @SerializedName(value = "max_visible_zoom")
        private float max_visible_zoom;

        @Expose
        @SerializedName(value = "notification_text")
        private String notificationText;

        @Expose
        @SerializedName(value = "notification_image_url")
        private String notificationImageUrl;

        @Expose
        @SerializedName(value = "notification_draw_path")
        private boolean notificationDrawPath;

        @Expose
        @SerializedName(value = "notification_behavior")
        private CBehavior behavior;


        @Expose
        @SerializedName(value = "notification_conditions")
        private CNotificationCondition conditions;

        @Expose
        @SerializedName("categories")
        private String categories;


        @Expose
        @SerializedName("label_text")
        private String label_text;

        @Expose
        @SerializedName("label_or_pin_string")
        private String label_or_pin_string;


        /**
         * Reads the beacon eagerly, so getPosition() must be non-null or this throws a
         * NullPointerException before any request is built.
         */
        public CreateBeaconData(CBeacon beacon) {
            this.image_id = beacon.getFloorId();
            this.lat = beacon.getPosition().latitude;
            this.lng = beacon.getPosition().longitude;
            this.mac_address = beacon.getMacAddress();
            this.manufacturer = beacon.getManufacturer();
            this.uuid = beacon.getUuid();
            this.description = beacon.getDescription();
            this.weight = beacon.getWeight();
            this.minor_value = beacon.getMinorValue();
            this.major_value = beacon.getMajorValue();
            this.power = beacon.getPower();
            this.advertising_interval = beacon.getAdvertisingInterval();
            // The building id is sent as its decimal text under business_name, for example a
            // building id of 42 becomes "42".
            this.business_name = String.valueOf(beacon.getBuildingId());
            this.min_visible_zoom = beacon.getMinZoom();
            this.max_visible_zoom = beacon.getMaxZoom();

            this.notificationText = beacon.getNotificationText();
            this.notificationImageUrl = beacon.getNotificationImageUrl();
            this.notificationDrawPath = beacon.isNotificationDrawPath();

            // Behavior and conditions are held by reference and serialized by Gson as nested JSON
            // objects when the call is executed.
            this.behavior = beacon.getNotificationBehavior();
            this.conditions = beacon.getNotificationConditions();
        }

    }

    /**
     * Gson serializes inherited fields too, so the PUT body is every create field plus beacon_id.
     */
    public class UpdateBeaconData extends CreateBeaconData {
        @Expose
        @SerializedName(value = "beacon_id")
        private long beacon_id;

        public UpdateBeaconData(CBeacon beacon) {
            super(beacon);
            // getServerId should already hold the id returned by create; otherwise the body
            // carries whatever id the beacon has at that moment.
            this.beacon_id = beacon.getServerId();
        }
    }

    /**
     * Inherits the common CResponse fields; beaconId stays 0 when the reply has no beacon_id key.
     */
    public class CreateBeaconResponse extends CResponse {
        @Expose
        @SerializedName("beacon_id")
        private long beaconId;

        public long getBeaconId() {
            return beaconId;
        }

    }

    /**
     * Wire model for the GET reply. Equality and hash use only the MAC address, so it can be used
     * to match scan results against server records.
     */
    public class Beacon {

        @Expose
        @SerializedName("beacon_id")
        private long beacon_id;

        @Expose
        @SerializedName("image_id")
        private long image_id;

        @Expose
        @SerializedName("label_or_pin_string")
        private String label_or_pin_string;

        @Expose
        @SerializedName("label_text")
        private String label_text;

        @Expose
        @SerializedName("lat")
        private double lat;

        @Expose
        @SerializedName("lng")
        private double lng;

        @Expose
        @SerializedName("categories")
        private String categories;

        @Expose
        @SerializedName("mac_address")
        private String mac_address;

        @Expose
        @SerializedName("manufacturer")
        private String manufacturer;

        @Expose
        @SerializedName("uuid")
        private String uuid;

        @Expose
        @SerializedName("description")
        private String description;

        @Expose
        @SerializedName("weight")
        private int weight;

        @Expose
        @SerializedName("minor_value")
        private int minor_value;

        @Expose
        @SerializedName("major_value")
        private int major_value;

        @Expose
        @SerializedName("power")
        private int power;

        @Expose
        @SerializedName("advertising_interval")
        private int advertising_interval;

        @Expose
        @SerializedName("business_name")
        private String business_name;

        /**
         * Boxed so that a missing key leaves null rather than 0; the getters below turn null into
         * 0f.
         */
        @Expose
        @SerializedName("min_visible_zoom")
        private Float min_visible_zoom;

        @Expose
        @SerializedName("max_visible_zoom")
        private Float max_visible_zoom;

        @Expose
        @SerializedName("region_id")
        private long regionId;

        @Expose
        @SerializedName("google_floor")
        private String googleFloor;

        @Expose
        @SerializedName("parent_id")
        private long parentId;

        @Expose
        @SerializedName("notification_text")
        private String notificationText;

        @Expose
        @SerializedName("notification_image_url")
        private String notificationImageUrl;

        /**
         * Sent by the server as an integer flag; isNotificationDrawPath counts only the value 1 as
         * true.
         */
        @Expose
        @SerializedName(value = "notification_draw_path")
        private int notificationDrawPath;

        @Expose
        @SerializedName(value = "notification_conditions")
        private CNotificationCondition conditions;

        @Expose
        @SerializedName(value = "notification_behavior")
        private CBehavior behavior;


        private int rssi;

        public long getBeacon_id() {
            return beacon_id;
        }

        public void setBeacon_id(long beacon_id) {
            this.beacon_id = beacon_id;
        }

        public long getImage_id() {
            return image_id;
        }

        public void setImage_id(long image_id) {
            this.image_id = image_id;
        }

        public String getLabel_or_pin_string() {
            return label_or_pin_string;
        }

        public void setLabel_or_pin_string(String label_or_pin_string) {
            this.label_or_pin_string = label_or_pin_string;
        }

        public String getLabel_text() {
            return label_text;
        }

        public void setLabel_text(String label_text) {
            this.label_text = label_text;
        }

        public double getLat() {
            return lat;
        }

        public void setLat(double lat) {
            this.lat = lat;
        }

        public double getLng() {
            return lng;
        }

        public void setLng(double lng) {
            this.lng = lng;
        }

        public String getCategories() {
            return categories;
        }

        public void setCategories(String categories) {
            this.categories = categories;
        }

        public String getMac_address() {
            return mac_address;
        }

        public void setMac_address(String mac_address) {
            this.mac_address = mac_address;
        }

        public String getManufacturer() {
            return manufacturer;
        }

        public void setManufacturer(String manufacturer) {
            this.manufacturer = manufacturer;
        }

        public String getUuid() {
            return uuid;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public int getWeight() {
            return weight;
        }

        public void setWeight(int weight) {
            this.weight = weight;
        }

        public int getMinor_value() {
            return minor_value;
        }

        public void setMinor_value(int minor_value) {
            this.minor_value = minor_value;
        }

        public int getMajor_value() {
            return major_value;
        }

        public void setMajor_value(int major_value) {
            this.major_value = major_value;
        }

        public int getPower() {
            return power;
        }

        public void setPower(int power) {
            this.power = power;
        }

        public int getAdvertising_interval() {
            return advertising_interval;
        }

        public void setAdvertising_interval(int advertising_interval) {
            this.advertising_interval = advertising_interval;
        }

        public String getBusiness_name() {
            return business_name;
        }

        public void setBusiness_name(String business_name) {
            this.business_name = business_name;
        }

        public long getRegionId() {
            return regionId;
        }

        /**
         * Beacons with the same MAC are equal even if their ids or positions differ; two beacons
         * with null MACs are also equal.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            com.melvolor.sdk.internal.api.modules.IBeaconsModule.Beacon beacon = (com.melvolor.sdk.internal.api.modules.IBeaconsModule.Beacon) o;

            return mac_address != null ? mac_address.equals(beacon.mac_address) : beacon.mac_address == null;

        }

        @Override
        public int hashCode() {
            // Kept consistent with equals by hashing only mac_address, with 0 for a null MAC.
            return mac_address != null ? mac_address.hashCode() : 0;
        }

        /**
         * Replaces a null field with 0f and stores it, so the first call mutates the object.
         */
        public float getMax_visible_zoom() {
            if (max_visible_zoom == null) {
                max_visible_zoom = 0f;
            }
            return max_visible_zoom;
        }

        public void setMax_visible_zoom(float max_visible_zoom) {
            this.max_visible_zoom = max_visible_zoom;
        }

        /**
         * Same null-to-0f replacement as getMax_visible_zoom.
         */
        public float getMin_visible_zoom() {
            if (min_visible_zoom == null) {
                min_visible_zoom = 0f;
            }
            return min_visible_zoom;
        }

        public void setMin_visible_zoom(float min_visible_zoom) {
            this.min_visible_zoom = min_visible_zoom;
        }

        public int getRssi() {
            return rssi;
        }

        public void setRssi(int rssi) {
            this.rssi = rssi;
        }

        @Override
        public String toString() {
            return "Beacon{" +
                    ", mac_address='" + mac_address + '\'' +
                    ", power=" + power +
                    ", rssi=" + rssi +
                    '}';
        }

        /**
         * Returns -1.0 when no rssi has been set. Otherwise uses ratio = rssi / power, with power
         * as the reference. Below 1 the ratio is raised to the 10th power; from 1 upward a fitted
         * curve is used. Example: rssi -50 and power -59 give ratio 0.8475, and 0.8475^10 ≈ 0.19.
         * Example: rssi -60 and power -59 give ratio 1.0169, and 0.89976 × 1.0169^7.7095 + 0.111 ≈
         * 1.14. A power of 0 makes the ratio infinite and returns Infinity.
         */
        public double calculateDistance() {

            if (rssi == 0) {
                return -1.0;
            }

            // Multiplying by 1.0 forces floating-point division; integer division would collapse
            // most ratios to 0 or 1.
            double ratio = rssi * 1.0 / power;
            if (ratio < 1.0) {
                return Math.pow(ratio, 10);
            } else {
                return 0.89976 * Math.pow(ratio, 7.7095) + 0.111;
            }
        }

        public String getGoogleFloor() {
            return googleFloor;
        }

        public void setGoogleFloor(String googleFloor) {
            this.googleFloor = googleFloor;
        }

        public long getParentId() {
            return parentId;
        }

        public String getNotificationText() {
            return notificationText;
        }

        public String getNotificationImageUrl() {
            return notificationImageUrl;
        }

        /**
         * Any value other than exactly 1, including 0 when the key is absent, yields false.
         */
        public boolean isNotificationDrawPath() {
            return notificationDrawPath == 1;
        }

        public CNotificationCondition getConditions() {
            return conditions;
        }

        public CBehavior getBehavior() {
            return behavior;
        }
    }
}
