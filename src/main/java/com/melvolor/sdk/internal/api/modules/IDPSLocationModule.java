/*
 * Declares the Retrofit endpoints that fetch the beacon list and upload location fingerprints,
 * together with the Gson models each call exchanges. Beacon objects come back from getAll with
 * their server fields filled. Their rssi is then set locally, so calculateDistance can compare the
 * measured signal with the stored power. CreateBeaconData is built from a detected CBeacon and
 * serialized as the body of create, which answers with a list of CResponse. Each method returns an
 * unexecuted Call, so nothing goes over the network until the caller runs execute or enqueue on
 * it.
 */
package com.melvolor.sdk.internal.api.modules;

import com.melvolor.sdk.api.CResponse;
import com.melvolor.sdk.internal.positioning.CBehavior;
import com.melvolor.sdk.internal.positioning.CNotificationCondition;
import com.melvolor.sdk.internal.positioning.WirelessModule;
import com.melvolor.sdk.models.CBeacon;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

/**
 * 报送位置
 */
public interface IDPSLocationModule {

    /**
     * 获取所有信标列表
     */
    @GET("beacons/list")
    Call<List<Beacon>> getAll();

    /**
     * 上传定位指纹数据
     */
    @POST("locations/fingerprint")
    Call<List<CResponse>> create(@Body CreateBeaconData data);

    /**
     * 定义了一个Beacon信标的资源 位置报送，获取当前图层中所有信标
     * 同时在定位时 会评估每个信标 进行定位
     */
    class Beacon {
        /**
         * Server-side identifier of the beacon; equals and hashCode ignore it and compare only
         * mac_address.
         */
        @Expose
        @SerializedName("beacon_id")
        private long beacon_id;

        private int rssi;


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

        /**
         * Boxed so that a response without this key leaves it null; getMin_visible_zoom turns that
         * null into 0 on first read.
         */
        @Expose
        @SerializedName("min_visible_zoom")
        private Float min_visible_zoom;

        /**
         * Same null handling as min_visible_zoom, resolved in getMax_visible_zoom.
         */
        @Expose
        @SerializedName("max_visible_zoom")
        private Float max_visible_zoom;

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

        /**
         * Reference transmit power that calculateDistance divides rssi by; it is also the only
         * server field besides mac_address that toString prints.
         */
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
         * Floor value read from the google_floor key and kept as a raw String; nothing in this
         * class parses it.
         */
        @Expose
        @SerializedName("google_floor")
        private String googleFloor;


        @Expose
        @SerializedName("notification_text")
        private String notificationText;

        @Expose
        @SerializedName("notification_image_url")
        private String notificationImageUrl;

        /**
         * Read from JSON as an integer and exposed as a boolean by isNotificationDrawPath, where
         * only the value 1 counts as true.
         */
        @Expose
        @SerializedName("notification_draw_path")
        private int notificationDrawPath;

        /**
         * Has a getter but no setter, so it keeps the value from the server response, or 0 when
         * the key is missing.
         */
        @Expose
        @SerializedName("region_id")
        private long regionId;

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
         * Identity rests on mac_address alone, so two Beacon objects with the same MAC but
         * different ids, coordinates or rssi are equal and collapse into one entry when used as
         * HashSet elements or HashMap keys.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            // Uses an exact class match rather than instanceof, so a subclass instance never
            // equals a plain Beacon.
            if (o == null || getClass() != o.getClass()) return false;

            Beacon beacon = (Beacon) o;

            // Two beacons whose mac_address is null count as equal to each other.
            return mac_address != null ?
                    mac_address.equals(beacon.mac_address) :
                    beacon.mac_address == null;
        }

        @Override
        public int hashCode() {
            // Agrees with equals: a null MAC hashes to 0, the same bucket as every other null-MAC
            // beacon.
            return mac_address != null ? mac_address.hashCode() : 0;
        }

        /**
         * Returns 0 when the server sent no max_visible_zoom, and stores that 0 so later reads
         * return it without the check; the stored Float is unboxed on return.
         */
        public float getMax_visible_zoom() {
            if (max_visible_zoom == null) {
                max_visible_zoom = Float.valueOf(0);
            }
            return max_visible_zoom;
        }

        /**
         * Autoboxes the argument, so after any call to this setter the getter no longer falls back
         * to 0.
         */
        public void setMax_visible_zoom(float max_visible_zoom) {
            this.max_visible_zoom = max_visible_zoom;
        }

        /**
         * Same lazy defaulting as getMax_visible_zoom: a missing min_visible_zoom reads as 0 and
         * is written back.
         */
        public float getMin_visible_zoom() {
            if (min_visible_zoom == null) {
                min_visible_zoom = Float.valueOf(0);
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

        /**
         * Prints only the MAC, power and rssi, the values that drive equality and distance
         * estimation.
         */
        @Override
        public String toString() {
            return "Beacon{" +
                    ", mac_address='" + mac_address + '\'' +
                    ", power=" + power +
                    ", rssi=" + rssi +
                    '}';
        }


        /**
         * 根据信号强度与发射功率估算与信标的距离
         *
         * @return 估算的距离，无信号时返回 -1
         */
        public double calculateDistance() {
            // An rssi of 0 is the field's unset default, meaning no reading has been recorded
            // through setRssi.
            if (rssi == 0) { // can't estimate
                return -1.0;
            }
            // Multiplying by 1.0 forces floating-point division; with integer division a ratio
            // such as -70 / -59 would truncate to 1. With a power of 0 the double division yields
            // an infinite or NaN ratio instead of throwing.
            double ratio = rssi * 1.0 / power;
            // When both values are negative, a ratio below 1 means rssi is closer to zero than
            // power; for example rssi -50 against power -59 gives about 0.847, and 0.847 to the
            // tenth power is about 0.19.
            if (ratio < 1.0) {

                double accuracy =Math.pow(ratio,10);

                return accuracy;
            } else {
                // Ratios of 1 or more use the fitted curve: rssi -59 against power -59 gives ratio
                // 1 and 0.89976 * 1 + 0.111 = 1.01076, so the two branches meet within about
                // 0.011; rssi -70 against -59 gives about 1.186 and a result near 3.47.
                double accuracy = (0.89976 * Math.pow(ratio, 7.7095)) + 0.111;

                return accuracy;
            }
        }

        public String getGoogleFloor() {
            return googleFloor;
        }

        public void setGoogleFloor(String googleFloor) {
            this.googleFloor = googleFloor;
        }

        public String getNotificationText() {
            return notificationText;
        }

        public String getNotificationImageUrl() {
            return notificationImageUrl;
        }

        /**
         * Any value other than 1 gives false, including the 0 left by a missing key.
         */
        public boolean isNotificationDrawPath() {
            return notificationDrawPath == 1;
        }

        /**
         * Always returns null; Beacon maps no behavior key from JSON, so callers must check for
         * null.
         */
        public CBehavior getBehavior() {
            return null;
        }

        /**
         * Always returns null, as with getBehavior, because Beacon maps no conditions key.
         */
        public CNotificationCondition getConditions() {
            return null;
        }
    }

    /**
     * 创建IBeacon信标的数据载体
     */
    class CreateBeaconData {

        /**
         * Filled from the server id of the detected beacon's floor, under the same image_id key
         * that Beacon reads back.
         */
        @Expose
        @SerializedName("image_id")
        private long image_id;

        /**
         * The detected beacon's server id, converted with String.valueOf, whereas Beacon reads
         * beacon_id as a long.
         */
        @Expose
        @SerializedName("beacon")
        private String beacon;

        /**
         * label_or_pin_string, label_text and categories are never assigned by the constructor, so
         * they stay null; under Gson's default settings, null fields are left out of the JSON.
         */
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

        /**
         * Taken from WirelessModule rather than from detectedBeacon, so it carries whatever MAC
         * address that module reports, not a value stored on the CBeacon.
         */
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

        @Expose
        @SerializedName("min_visible_zoom")
        private float min_visible_zoom;

        @Expose
        @SerializedName("max_visible_zoom")
        private float max_visible_zoom;


        @Expose
        @SerializedName("notification_text")
        private String notificationText;

        @Expose
        @SerializedName("notification_image_url")
        private String notificationImageUrl;

        /**
         * Sent as a JSON boolean, while Beacon reads the same key as an int and treats only 1 as
         * true.
         */
        @Expose
        @SerializedName("notification_draw_path")
        private boolean notificationDrawPath;

        /**
         * behavior and conditions are nested objects that Gson serializes under
         * notification_behavior and notification_conditions; Beacon's getBehavior and
         * getConditions do not read these keys back.
         */
        @Expose
        @SerializedName("notification_behavior")
        private CBehavior behavior;

        @Expose
        @SerializedName("notification_conditions")
        private CNotificationCondition conditions;


        /**
         * Copies every value at construction, so later changes to the CBeacon do not reach this
         * payload. detectedBeacon, its floor, the floor's building and its position must all be
         * non-null, or a NullPointerException is thrown before the object exists.
         */
        public CreateBeaconData(CBeacon detectedBeacon) {
            image_id = detectedBeacon.getFloor().getServerId();
            beacon = String.valueOf(detectedBeacon.getServerId());
            lat = detectedBeacon.getPosition().latitude;
            lng = detectedBeacon.getPosition().longitude;
            mac_address = WirelessModule.get().getMacAddress();
            manufacturer = detectedBeacon.getManufacturer();
            uuid = detectedBeacon.getUuid();
            description = detectedBeacon.getDescription();
            weight = detectedBeacon.getWeight();
            minor_value = detectedBeacon.getMinorValue();
            major_value = detectedBeacon.getMajorValue();
            power = detectedBeacon.getPower();
            advertising_interval = detectedBeacon.getAdvertisingInterval();
            // business_name comes from the building that contains the beacon's floor, not from the
            // beacon itself.
            business_name = detectedBeacon.getFloor().getBuilding().getName();

            // The zoom limits are stored as primitive floats, so these keys are always written as
            // numbers.
            min_visible_zoom = detectedBeacon.getMinZoom();
            max_visible_zoom = detectedBeacon.getMaxZoom();

            notificationText = detectedBeacon.getNotificationText();
            notificationImageUrl = detectedBeacon.getNotificationImageUrl();
            notificationDrawPath = detectedBeacon.isNotificationDrawPath();
            behavior = detectedBeacon.getNotificationBehavior();
            conditions = detectedBeacon.getNotificationConditions();
        }
    }
}
