/*
 * Declares the Retrofit endpoints for labels and the Gson classes that carry their requests and
 * responses. Create and update both send a CLabel flattened by CreateLabelData; UpdateLabelData
 * adds the label_id. Moving a label sends only an id and coordinates, and delete sends only the id
 * as a query parameter. Search returns LabelModel records, which keep the server's field names and
 * also act as an ILabelModel. The id that create returns is read from the same JSON key that
 * LabelModel uses for its id.
 */
package com.melvolor.sdk.internal.api.modules;

import com.melvolor.sdk.api.CListResponse;
import com.melvolor.sdk.api.CResponse;
import com.melvolor.sdk.internal.enums.MarkerType;
import com.melvolor.sdk.internal.interfaces.ILabelModel;
import com.melvolor.sdk.internal.utils.ImageUtils;
import com.melvolor.sdk.models.CLabel;
import com.melvolor.sdk.models.CListLatLng;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * Retrofit builds an implementation of this interface. Each method returns a Call that sends
 * nothing until it is executed or enqueued, and each path is resolved against the client's base
 * URL.
 */
public interface ILabelsModule {
    public static final long DEFAULT_ID = 814;

    /**
     * Each map entry becomes one query parameter, so the caller picks the filters. Retrofit
     * rejects a null key or value in the map. The body is parsed into a CListResponse of
     * LabelModel.
     */
    @GET("labels/search")
    Call<CListResponse<LabelModel>> searchLabel(@QueryMap Map<String, String> params);

    /**
     * Sends the whole CreateLabelData as JSON. The new label's id comes back through
     * CreateLabelResponse.getLabelId.
     */
    @POST("labels")
    Call<CreateLabelResponse> create(@Body CreateLabelData params);

    /**
     * Sends the same payload as create plus label_id, so every field is sent again, not only the
     * ones that changed.
     */
    @PUT("labels")
    Call<CResponse> update(@Body UpdateLabelData params);

    /**
     * Has no body; the label is chosen only by the label_id query parameter.
     */
    @DELETE("labels")
    Call<CResponse> deleteLabel(@Query("label_id") long label_id);

    /**
     * Moves a label by sending just its id and coordinates, leaving its other fields out of the
     * request.
     */
    @PUT("labels/location")
    Call<CResponse> updateLocation(@Body UpdateLabelLocationData params);


    /**
     * Maps a CLabel onto the JSON keys that the labels endpoints expect. Every value is read once,
     * in the constructor, so later changes to the CLabel do not reach an instance that already
     * exists.
     */
    class CreateLabelData {
        @Expose
        @SerializedName("bounds")
        private CListLatLng bounds;
        /**
         * api and action are fixed strings, not values read from the label. UpdateLabelData
         * inherits both as they are.
         */
        @Expose
        @SerializedName("api")
        private String api = "add_label";
        @Expose
        @SerializedName("action")
        private String action = "add_label";
        /**
         * Filled from the label's floor server id. LabelModel reads the same image_id key back
         * into its field named buildingId.
         */
        @Expose
        @SerializedName("image_id")
        private long imageId;

        @Expose
        @SerializedName("user_id")
        private long userId;

        @Expose
        @SerializedName("label_string")
        private String labelString;
        /**
         * Both this field and imageUrl receive label.getImageUrl(). LabelModel reads
         * label_or_pin_string back as its own imageUrl.
         */
        @Expose
        @SerializedName("label_or_pin_string")
        private String labelOrPinString;
        @Expose
        @SerializedName("lat")
        private double lat;
        @Expose
        @SerializedName("lng")
        private double lng;
        @Expose
        @SerializedName("label_text")
        private String labelText;
        @Expose
        @SerializedName("description")
        private String description;
        @Expose
        @SerializedName("url")
        private String url;
        @Expose
        @SerializedName("image_url")
        private String imageUrl;
        @Expose
        @SerializedName("people")
        private String people;
        @Expose
        @SerializedName("categories")
        private String categories;
        @Expose
        @SerializedName("category_1")
        private String category1;
        @Expose
        @SerializedName("category_2")
        private String category2;

        @Expose
        @SerializedName("privacy")
        private String privacy;
        /**
         * The initializer runs before the constructor body, so this true is always replaced by
         * label.showOnMap().
         */
        @Expose
        @SerializedName("show_on_map")
        private boolean showOnMap = true;
        /**
         * The constructor passes both colors through ImageUtils.encodeColorWithAlpha, so they are
         * sent as the strings that method returns.
         */
        @Expose
        @SerializedName("color")
        private String color;
        @Expose
        @SerializedName("font_color")
        private String fontColor;
        @Expose
        @SerializedName("font_name")
        private String fontName;
        @Expose
        @SerializedName("font_location")
        private String fontLocation;
        @Expose
        @SerializedName("font_background_image")
        private String fontBackgroundImage;
        @Expose
        @SerializedName("size")
        private float size;

        /**
         * Copied from getMinZoom and getMaxZoom. LabelModel reads the same keys and averages them
         * in getAvarageVisibleZoom.
         */
        @Expose
        @SerializedName("min_visible_zoom")
        private float min_visible_zoom;
        @Expose
        @SerializedName("max_visible_zoom")
        private float max_visible_zoom;

        @Expose
        @SerializedName("type")
        private int markerType;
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
        @SerializedName("schedule_weekdays")
        private String daysBitMask;

        /**
         * The schedule values are boxed Long, so these fields can hold null, unlike the primitive
         * long fields in LabelModel that read the same keys.
         */
        @Expose
        @SerializedName("time_start")
        private Long timeStart;
        @Expose
        @SerializedName("schedule_date_start")
        private Long timeStartDays;

        @Expose
        @SerializedName("time_end")
        private Long timeEnd;
        @Expose
        @SerializedName("schedule_date_end")
        private Long timeEndDays;


        /**
         * These flags are sent as ints, copied as-is from the label with no boolean conversion.
         */
        @Expose
        @SerializedName("is_available_via_text_search")
        private int availableViaTextSearch;

        @Expose
        @SerializedName("is_shown_in_directory")
        private int shownInDirectory;

        @Expose
        @SerializedName("is_referenced_in_turnbyturndirections")
        private int referencedInTurnByTurnDirections;

        @Expose
        @SerializedName("associated_building")
        private String associatedBuilding;

        @Expose
        @SerializedName("garage_id")
        private long garageId;

        @Expose
        @SerializedName("entrance_id")
        private long entranceId;

        /**
         * Stays 0 when the label has no region, because the constructor sets it only after a null
         * check.
         */
        @Expose
        @SerializedName("region_id")
        private long regionId;

        /**
         * The floor and the position are read without null checks, so a label that lacks either
         * one throws a NullPointerException here. Only the region is optional.
         */
        public CreateLabelData(CLabel label) {
            this.imageId = label.getFloor().getServerId();
            this.lat = label.getPosition().latitude;
            this.lng = label.getPosition().longitude;
            this.labelText = label.getText();
            this.description = label.getDescription();
            this.url = label.getUrl();
            this.imageUrl = label.getImageUrl();
            this.labelOrPinString = label.getImageUrl();
            this.people = label.getPeople();
            this.categories = label.getTags();
            this.category1 = label.getCategory1();
            this.category2 = label.getCategory2();
            this.privacy = label.getPrivacy();
            this.color = ImageUtils.encodeColorWithAlpha(label.getColor());
            this.fontColor = ImageUtils.encodeColorWithAlpha(label.getFontColor());
            this.fontName = label.getFontName();
            this.fontLocation = label.getFontLocation();
            this.fontBackgroundImage = label.getFontBackgroundImage();
            this.size = label.getTextSize();
            this.min_visible_zoom = label.getMinZoom();
            this.max_visible_zoom = label.getMaxZoom();
            // The type key carries an int: the id of LABEL_STATIC when the label is static,
            // otherwise the id of LABEL_MARKER.
            this.markerType = (label.isStatic() ? MarkerType.LABEL_STATIC : MarkerType.LABEL_MARKER).getId();
            this.rotation = label.getRotation();
            this.width = label.getWidth();
            this.height = label.getHeight();
            this.daysBitMask = label.getDaysBitmask();
            this.timeStart = label.getStartTime();
            this.timeStartDays = label.getStartTimeDays();
            this.timeEnd = label.getEndTime();
            this.timeEndDays = label.getEndTimeDays();
            this.showOnMap = label.showOnMap();
            this.availableViaTextSearch = label.getAvailableViaTextSearch();
            this.shownInDirectory = label.getShownInDirectory();
            this.referencedInTurnByTurnDirections = label.getReferencedInTurnByTurnDirections();
            this.associatedBuilding = label.getAssociatedBuilding();
            this.garageId = label.getGarageId();
            this.entranceId = label.getEntranceId();
            if (label.getRegion() != null)
                this.regionId = label.getRegion().getServerId();
        }
    }

    /**
     * super(label) runs first, so every create field is filled before label_id is read from
     * getServerId().
     */
    class UpdateLabelData extends CreateLabelData {
        @Expose
        @SerializedName("label_id")
        private long label_id;

        public UpdateLabelData(CLabel label) {
            super(label);
            label_id = label.getServerId();
        }
    }

    /**
     * The position is read directly, so it must not be null.
     */
    class UpdateLabelLocationData {
        @Expose
        @SerializedName("label_id")
        private long id;
        @Expose
        @SerializedName("lat")
        private double latitude;
        @Expose
        @SerializedName("lng")
        private double longitude;

        public UpdateLabelLocationData(long id, LatLng position) {
            this.id = id;
            this.latitude = position.latitude;
            this.longitude = position.longitude;
        }
    }


    /**
     * Adds the new label's id to CResponse's fields. It is read from the same
     * savemap_pin_labels_id key that LabelModel uses for its id, and stays 0 when that key is
     * absent.
     */
    class CreateLabelResponse extends CResponse {
        @Expose
        @SerializedName("savemap_pin_labels_id")
        private long id;


        public long getLabelId() {
            return id;
        }
    }

    /**
     * Holds one label from a search. Several of its ILabelModel getters return the same fields as
     * the getters with server-style names, for example getText and getLabelText.
     */
    class LabelModel implements Serializable, ILabelModel {

        private boolean canBeShown = true;

        @Expose
        @SerializedName("savemap_pin_labels_id")
        private long id;
        @Expose
        @SerializedName("number")
        private int number;

        @Expose
        @SerializedName("label_text")
        private String labelText;
        @Expose
        @SerializedName("lat")
        private double lat;
        @Expose
        @SerializedName("lng")
        private double lng;
        @Expose
        @SerializedName("address")
        private String address;
        /**
         * Holds the image_id value, which is the key that CreateLabelData fills from the floor's
         * server id.
         */
        @Expose
        @SerializedName("image_id")
        private long buildingId;
        /**
         * Reads parent_id, the key under which ShareMarkerData sends its buildingId.
         */
        @Expose
        @SerializedName("parent_id")
        private long buildingParentId;
        @Expose
        @SerializedName("floor_no")
        private int floorNumber;

        @Expose
        @SerializedName("floor_str")
        private String floorString;

        @Expose
        @SerializedName("min_visible_zoom")
        private float minVisibleZoom;
        @Expose
        @SerializedName("max_visible_zoom")
        private float maxVisibleZoom;
        @Expose
        @SerializedName("label_or_pin_string")
        private String imageUrl;
        /**
         * These time fields are primitive long, so a missing or null JSON value leaves them at 0.
         * getStartTime and getEndTime then box that 0 and never return null.
         */
        @Expose
        @SerializedName("time_start")
        private long timeStart;
        @Expose
        @SerializedName("time_end")
        private long timeEnd;
        @Expose
        @SerializedName("categories")
        private String tags;
        @Expose
        @SerializedName("people")
        private String people;
        @Expose
        @SerializedName("description")
        private String description;

        @Expose
        @SerializedName("schedule_weekdays")
        private String daysBitMask;
        @Expose
        @SerializedName("schedule_date_end")
        private long timeEndDays;
        @Expose
        @SerializedName("schedule_date_start")
        private long timeStartDays;

        @Expose
        @SerializedName("associated_building")
        private String associatedBuilding;

        @Expose
        @SerializedName("iname")
        private String businessName;

        @Expose
        @SerializedName("garage_id")
        private long garageId;

        @Expose
        @SerializedName("entrance_id")
        private long entranceId;

        public int getNumber() {
            return number;
        }

        public void setNumber(int number) {
            this.number = number;
        }

        public String getLabelText() {
            return labelText;
        }

        public void setLabelText(String labelText) {
            this.labelText = labelText;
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

        @Override
        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public long getBuildingId() {
            return buildingId;
        }


        public long getBuildingParentId() {
            return buildingParentId;
        }

        public int getFloorNumber() {
            return floorNumber;
        }

        public String getFloorString() {
            return floorString;
        }

        public void setFloorNumber(int floorNumber) {
            this.floorNumber = floorNumber;
        }

        public float getMinVisibleZoom() {
            return minVisibleZoom;
        }

        public void setMinVisibleZoom(float minVisibleZoom) {
            this.minVisibleZoom = minVisibleZoom;
        }

        public float getMaxVisibleZoom() {
            return maxVisibleZoom;
        }

        public void setMaxVisibleZoom(float maxVisibleZoom) {
            this.maxVisibleZoom = maxVisibleZoom;
        }

        /**
         * Returns 0 when either bound is exactly 0, treating it as unset; otherwise returns the
         * absolute value of their sum, halved. For example, min 15 and max 19 give 17, and min 0
         * gives 0 whatever max is. Float.compare treats -0f as different from 0f, so a -0f bound
         * passes the check.
         */
        public float getAvarageVisibleZoom() {
            if (Float.compare(maxVisibleZoom, 0f) != 0 && Float.compare(minVisibleZoom, 0f) != 0) {
                return Math.abs(maxVisibleZoom + minVisibleZoom) / 2f;
            } else {
                return 0;
            }
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public long getTimeStart() {
            return timeStart;
        }

        public long getTimeEnd() {
            return timeEnd;
        }

        public String getTags() {
            return tags;
        }

        public String getPeople() {
            return people;
        }

        public String getDescription() {
            return description;
        }

        public String getDaysBitMask() {
            return daysBitMask;
        }

        public void setDaysBitMask(String daysBitMask) {
            this.daysBitMask = daysBitMask;
        }

        public long getTimeEndDays() {
            return timeEndDays;
        }

        public void setTimeEndDays(long timeEndDays) {
            this.timeEndDays = timeEndDays;
        }

        public long getTimeStartDays() {
            return timeStartDays;
        }

        public void setTimeStartDays(long timeStartDays) {
            this.timeStartDays = timeStartDays;
        }

        public void setBuildingId(long buildingId) {
            this.buildingId = buildingId;
        }

        public void setBuildingParentId(long buildingParentId) {
            this.buildingParentId = buildingParentId;
        }

        public void setTimeStart(long timeStart) {
            this.timeStart = timeStart;
        }

        public void setTimeEnd(long timeEnd) {
            this.timeEnd = timeEnd;
        }

        public void setTags(String tags) {
            this.tags = tags;
        }

        public void setPeople(String people) {
            this.people = people;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setCanBeShown(boolean canBeShown) {
            this.canBeShown = canBeShown;
        }

        public boolean canBeShown() {
            return canBeShown;
        }

        @Override
        public String getBusinessName() {
            return businessName;
        }

        /**
         * Writes associatedBuilding, the associated_building field that getBuildingName returns.
         */
        public void setBuildingName(String associatedBuilding) {
            this.associatedBuilding = associatedBuilding;
        }

        @Override
        public String getBuildingName() {
            return associatedBuilding;
        }

        public void setBusinessName(String businessName) {
            this.businessName = businessName;
        }

        /**
         * Returns the same field as getLabelText.
         */
        @Override
        public String getText() {
            return labelText;
        }

        /**
         * Returns the same field as getDaysBitMask.
         */
        @Override
        public String getDaysBitmask() {
            return daysBitMask;
        }

        /**
         * Autoboxes the primitive field, so the result is 0 rather than null when the server sent
         * no value.
         */
        @Override
        public Long getStartTime() {
            return timeStart;
        }

        @Override
        public Long getEndTime() {
            return timeEnd;
        }

        @Override
        public Long getStartTimeDays() {
            return timeStartDays;
        }

        @Override
        public Long getEndTimeDays() {
            return timeEndDays;
        }

        /**
         * Has no setter, so the id is set only when the JSON is parsed.
         */
        public long getId() {
            return id;
        }

        public long getGarageId() {
            return garageId;
        }

        public void setGarageId(long garageId) {
            this.garageId = garageId;
        }

        public long getEntranceId() {
            return entranceId;
        }

        public void setEntranceId(long entranceId) {
            this.entranceId = entranceId;
        }
    }

}
