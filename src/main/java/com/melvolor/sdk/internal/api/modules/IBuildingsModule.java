/*
 * Declares the Retrofit contract for the buildings endpoints, together with the JSON shapes those
 * endpoints send and receive. Each interface method binds one HTTP verb and path to a Call.
 * Nothing reaches the network until the caller runs execute or enqueue on that Call, and a Call
 * runs once unless it is cloned. Request classes are filled through their constructors and
 * serialized as the @Body, while response classes are filled by Gson from the reply and read back
 * through getters. Several reads and deletes share one path and differ only in which query keys
 * they send. Nested classes of an interface are implicitly public and static, so each is created
 * without any outer instance.
 */
package com.melvolor.sdk.internal.api.modules;

import com.melvolor.sdk.api.CListResponse;
import com.melvolor.sdk.api.CResponse;
import com.melvolor.sdk.api.modules.v1.V1.NearbyBuilding;
import com.melvolor.sdk.internal.api.models.ImageMapUser;
import com.melvolor.sdk.internal.api.models.NearbyUser;
import com.melvolor.sdk.internal.api.models.User;
import com.melvolor.sdk.models.CBuilding;
import com.melvolor.sdk.models.CBuildingCategory;
import com.melvolor.sdk.models.CBuildingFingerprint;
import com.melvolor.sdk.models.CBuildingGroup;
import com.melvolor.sdk.models.CLinearBuildingFingerprint;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;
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
 * The buildings service: buildings and their floors (map images), the labels and icons on them,
 * teams and roles, fingerprints, categories and groups. A building and each of its floors is an
 * "image"; image_id names one.
 */
public interface IBuildingsModule {

    /**
     * Retrofit writes each double with String.valueOf, so a latitude of 40.5 goes out as lat=40.5.
     * with_waypoints is written as true or false on every call and is never left out. The square
     * value is passed through exactly as given.
     */
    @GET("buildings/location")
    Call<CListResponse<HouseModel>> getByLocation(@Query("lat") double lat, @Query("lng") double lng,
                                                  @Query("square") double square, @Query("with_waypoints") boolean withWaypoints);

    /**
     * Uses the same reply shape as getByLocation but selects by a single image_id. The result is
     * still a list, so a caller that wants one building must handle a reply holding none or
     * several.
     */
    @GET("buildings")
    Call<CListResponse<HouseModel>> getById(@Query("image_id") long buildingId, @Query("with_waypoints") boolean withWaypoints);

    /**
     * The id is sent under the image_id key. Each returned item carries its own image_id, so
     * callers can group the items by the image they sit on.
     */
    @GET("buildings/floor_items")
    Call<CListResponse<PointerLabelDetail>> getFloorItems(@Query("image_id") long buildingId);

    /**
     * The id of the affected floor comes back in ReplaceFloorResponse rather than a bare
     * CResponse. Callers read getFloorId to address that floor in later calls.
     */
    @POST("buildings/floor")
    Call<ReplaceFloorResponse> createFloor(@Body ReplaceFloorData data);

    /**
     * The floor is identified only by the image_id query value, and the request carries no body.
     */
    @DELETE("buildings/floor")
    Call<CResponse> deleteFloor(@Query("image_id") long floorId);

    /**
     * Unlike createFloor, the reply is parsed as a list of HouseModel entries rather than as a
     * single floor id.
     */
    @POST("buildings/google")
    Call<CListResponse<HouseModel>> createGoogleBuilding(@Body CreateGoogleBuildingData data);

    /**
     * One PUT serves both directions. The boolean lock field in LockFloorData carries the state to
     * set, along with the image and user ids.
     */
    @PUT("buildings/floor/lock")
    Call<CResponse> lockFloor(@Body LockFloorData data);

    /**
     * Posts a whole list of ImageMapUser entries in one body, whereas updateRole and deleteRole
     * each act on one user. An empty list still sends a body, with users as an empty JSON array.
     */
    @POST("buildings/roles")
    Call<CResponse> addRoles(@Body UpdateRolesData data);

    /**
     * Returns full User objects with their role strings. By contrast, BaseUserRole inside
     * HouseModel carries only the user id.
     */
    @GET("buildings/roles")
    Call<CListResponse<UserWithRole>> getRoles(@Query("image_id") long floorId);

    /**
     * Both ids travel in the JSON body here, whereas deleteRole sends the same pair as query
     * parameters.
     */
    @PUT("buildings/roles")
    Call<CResponse> updateRole(@Body UpdateRoleData data);

    @DELETE("buildings/roles")
    Call<CResponse> deleteRole(@Query("image_id") long buildingId, @Query("user_id") long userId);

    /**
     * Writes access_lock through LockTeamData. isTeamLocked reads the same access_lock key back,
     * so the int written here is the value read there.
     */
    @PUT("buildings/team/lock")
    Call<CResponse> lockTeam(@Body LockTeamData data);

    @GET("buildings/team/lock")
    Call<IsTeamLockedResponse> isTeamLocked(@Query("image_id") long floorId);

    /**
     * Old owner, new owner and a role string go together in one body, so the transfer is a single
     * request rather than separate role calls.
     */
    @PUT("buildings/owner")
    Call<CResponse> changeOwner(@Body ChangeOwnerData data);

    /**
     * Every primitive in UpdateFloorData is always written, zero included. A null string is left
     * out of the JSON unless the Gson instance is set to serialize nulls.
     */
    @PUT("buildings/floor")
    Call<CResponse> updateFloor(@Body UpdateFloorData data);

    /**
     * The map holds business_name, offset, limit and optionally exact_match, lat, lng and radius.
     */
    @GET("buildings/all")
    Call<CListResponse<CBuilding>> getAllBuildings(@QueryMap Map<String, String> data, @Query("with_waypoints") boolean withWaypoints);

    /**
     * If regionName is null, Retrofit drops region_name from the query altogether. The three
     * doubles and the boolean are always written.
     */
    @GET("buildings/nearby")
    Call<CListResponse<NearbyBuilding>> getNearby(@Query("lat") double lat, @Query("lng") double lng, @Query("radius") double radius,
                                                  @Query("region_name") String regionName, @Query("with_waypoints") boolean withWaypoints);

    /**
     * The icon travels as Base64 text inside JSON, so the body grows by about a third: a
     * 30,000-byte image becomes 40,000 characters. The stored copy's url comes back in
     * UploadIconImageResponse.
     */
    @POST("buildings/icons")
    Call<UploadIconImageResponse> uploadIconImage(@Body UploadIconImageData data);

    /**
     * Looks icons up by business_name, the same value uploadIconImage puts in its body.
     */
    @GET("buildings/icons")
    Call<CListResponse<PinImage>> getIconImages(@Query("business_name") String businessName);

    /**
     * The image_id goes in an IncrementModel body rather than a query parameter. The reply is a
     * plain CResponse with no updated count.
     */
    @PUT("buildings/views")
    Call<CResponse> incrementViews(@Body IncrementModel data);

    /**
     * Pages with offset and limit. For example, offset=40 with limit=20 asks for entries 41 to 60,
     * the third page of twenty. Both ints are sent as given, zero and negatives included.
     */
    @GET("buildings/popular")
    Call<CListResponse<NearbyBuilding>> popular(@Query("business_name") String businessName, @Query("offset") int offset,
                                                @Query("limit") int limit, @Query("with_waypoints") boolean withWaypoints);

    /**
     * Looks up by adaptive_display_id. updateNearby sends the same NearbyUser class back as its
     * body, so reading and writing share one JSON shape.
     */
    @GET("buildings/nearby_users")
    Call<CListResponse<NearbyUser>> nearby(@Query("adaptive_display_id") long associatedAdaptiveDisplayId);

    @PUT("buildings/nearby_users")
    Call<CResponse> updateNearby(@Body NearbyUser user);

    /**
     * The four fingerprint reads share one path and differ only in which of user_id, image_id and
     * floor_id they send. They need distinct Java names because three of them take a single long
     * and could not be overloaded.
     */
    @GET("buildings/fingerprints")
    Call<CListResponse<BuildingFingerprint>> fingerprintsByUserId(@Query("user_id") long userId);

    @GET("buildings/fingerprints")
    Call<CListResponse<BuildingFingerprint>> fingerprintsByBuilding(@Query("image_id") long buildingId);

    /**
     * Sends floor_id, a key no other call here uses. Each returned BuildingFingerprint carries
     * floor_no and image_id instead.
     */
    @GET("buildings/fingerprints")
    Call<CListResponse<BuildingFingerprint>> fingerprintsByFloor(@Query("floor_id") long floorId);

    /**
     * Sends both user_id and image_id, so the reply is narrowed by the two together.
     */
    @GET("buildings/fingerprints")
    Call<CListResponse<BuildingFingerprint>> fingerprintsByUserIdAndImageId(@Query("user_id") long userId, @Query("image_id") long buildingId);

    /**
     * Overloaded with the single-argument form below, which Java tells apart by argument count.
     * This form sends user_id and image_id; the other sends fingerprint_id.
     */
    @DELETE("buildings/fingerprints")
    Call<CResponse> deleteFingerprint(@Query("user_id") long userId, @Query("image_id") long buildingId);

    /**
     * Takes the fingerprint_id that CreateFingerprintResponse and BuildingFingerprint report.
     */
    @DELETE("buildings/fingerprints")
    Call<CResponse> deleteFingerprint(@Query("fingerprint_id") long fingerprintId);

    /**
     * Posts the full sensor snapshot. The id the server assigns comes back in
     * CreateFingerprintResponse.
     */
    @POST("buildings/fingerprints")
    Call<CreateFingerprintResponse> createFingerprint(@Body CreateFingerprintData data);

    /**
     * Selects the target by user_id and image_id in the query. Because UpdateFingerprintData
     * copies every model field, the body carries user_id and image_id too, so keep the two pairs
     * in step.
     */
    @PUT("buildings/fingerprints")
    Call<CResponse> updateFingerprint(@Query("user_id") long userId, @Query("image_id") long buildingId, @Body UpdateFingerprintData data);

    /**
     * The linear reads mirror the point fingerprint reads: one path, told apart only by user_id,
     * image_id or floor_id.
     */
    @GET("buildings/linear_fingerprints")
    Call<CListResponse<LinearBuildingFingerprint>> linearFingerprintsByUserId(@Query("user_id") long userId);

    @GET("buildings/linear_fingerprints")
    Call<CListResponse<LinearBuildingFingerprint>> linearFingerprintsByBuilding(@Query("image_id") long buildingId);

    @GET("buildings/linear_fingerprints")
    Call<CListResponse<LinearBuildingFingerprint>> linearFingerprintsByFloor(@Query("floor_id") long floorId);

    @GET("buildings/linear_fingerprints")
    Call<CListResponse<LinearBuildingFingerprint>> linearFingerprintsByUserIdAndImageId(@Query("user_id") long userId, @Query("image_id") long buildingId);

    /**
     * Linear fingerprints have only this single delete form, keyed by linear_fingerprint_id.
     */
    @DELETE("buildings/linear_fingerprints")
    Call<CResponse> deleteLinearFingerprint(@Query("linear_fingerprint_id") long fingerprintId);

    /**
     * The new id comes back in CreateLinearFingerprintResponse. It is the id that
     * deleteLinearFingerprint and updateLinearFingerprint take.
     */
    @POST("buildings/linear_fingerprints")
    Call<CreateLinearFingerprintResponse> createLinearFingerprint(@Body CreateLinearFingerprintData data);

    /**
     * Unlike updateFingerprint, the target is chosen by one id in the query, not by a user and
     * image pair.
     */
    @PUT("buildings/linear_fingerprints")
    Call<CResponse> updateLinearFingerprint(@Query("linear_fingerprint_id") long id, @Body UpdateLinearFingerprintData data);

    /**
     * Takes no parameters, so the whole category list arrives in one reply.
     */
    @GET("buildings/categories")
    Call<CListResponse<CBuildingCategory>> categories();

    /**
     * Takes no parameters and returns every group in one reply.
     */
    @GET("buildings/groups")
    Call<CListResponse<CBuildingGroup>> groups();

    /**
     * The new group's id comes back in CreateGroupResponse. UpdateGroupData needs that id to
     * address the group later.
     */
    @POST("buildings/groups")
    Call<CreateGroupResponse> createGroup(@Body CreateGroupData data);

    /**
     * The body is UpdateGroupData, which carries the group id beside the name and member ids.
     */
    @PUT("buildings/groups")
    Call<CResponse> updateGroup(@Body UpdateGroupData data);

    /**
     * The map holds ids[0], ids[1], ... of the groups to delete.
     */
    @DELETE("buildings/groups")
    Call<CResponse> deleteGroups(@QueryMap Map<String, String> ids);

    /**
     * A user and their role in a building, as listed with the building.
     */
    class BaseUserRole {
        /**
         * Stays 0 when the reply has no user_id key, since Gson leaves absent primitive fields at
         * their defaults.
         */
        @Expose
        @SerializedName("user_id")
        private long userId;

        /**
         * Kept as the raw string the server sends, so a role value this code has never seen still
         * parses.
         */
        @Expose
        @SerializedName("role")
        private String role;

        public long getUserId() {
            return userId;
        }

        public String getRole() {
            return role;
        }
    }

    /**
     * One map image: a building (parent id 0) or one of its floors (parent id = the building's id).
     * label_string holds the floor's waypoint grid.
     */
    class HouseModel {
        /**
         * The id other calls send under the image_id key for this building or floor.
         */
        @Expose
        @SerializedName("image_id")
        private long id;

        @Expose
        @SerializedName("parent_id")
        private long parentid;

        @Expose
        @SerializedName("iname")
        private String name;

        @Expose
        @SerializedName("address")
        private String address;

        /**
         * Read independently of center_lat and center_lng. Nothing here derives one pair from the
         * other.
         */
        @Expose
        @SerializedName("lat")
        private double lat;

        @Expose
        @SerializedName("lng")
        private double lng;

        @Expose
        @SerializedName("center_lat")
        private double centerLat;

        @Expose
        @SerializedName("center_lng")
        private double centerLng;

        @Expose
        @SerializedName("url")
        private String url;

        /**
         * Rotation, width and height arrive as floats and are returned without any unit
         * conversion.
         */
        @Expose
        @SerializedName("rotation")
        private float rotation;

        @Expose
        @SerializedName("width")
        private float width;

        @Expose
        @SerializedName("height")
        private float height;

        /**
         * floor is the numeric level and floor_str a separate text value. Both come straight from
         * the reply.
         */
        @Expose
        @SerializedName("floor")
        private int floor;

        @Expose
        @SerializedName("floor_str")
        private String floorStr;

        @Expose
        @SerializedName("user_id")
        private long userId;

        @Expose
        @SerializedName("zoom")
        private float zoom;

        /**
         * Returned unparsed. Decoding the string is left to whoever reads it.
         */
        @Expose
        @SerializedName("label_string")
        private String label_string;

        @Expose
        @SerializedName("is_google_building")
        private boolean googleBuilding;

        @Expose
        @SerializedName("category_id")
        private long category;

        /**
         * Null rather than empty when the reply has no roles key. getRoles returns this same list
         * object, so changing what it returns changes the model.
         */
        @Expose
        @SerializedName("roles")
        private List<BaseUserRole> roles;

        public long getId() {
            return id;
        }

        public long getParentid() {
            return parentid;
        }

        public String getName() {
            return name;
        }

        public String getAddress() {
            return address;
        }

        public double getLat() {
            return lat;
        }

        public double getLng() {
            return lng;
        }

        public double getCenterLat() {
            return centerLat;
        }

        public double getCenterLng() {
            return centerLng;
        }

        public String getUrl() {
            return url;
        }

        public float getRotation() {
            return rotation;
        }

        public float getWidth() {
            return width;
        }

        public float getHeight() {
            return height;
        }

        public int getFloor() {
            return floor;
        }

        public String getFloorStr() {
            return floorStr;
        }

        public long getUserId() {
            return userId;
        }

        public float getZoom() {
            return zoom;
        }

        public String getLabel_string() {
            return label_string;
        }

        public boolean isGoogleBuilding() {
            return googleBuilding;
        }

        public long getCategory() {
            return category;
        }

        public List<BaseUserRole> getRoles() {
            return roles;
        }
    }

    /**
     * One label or icon of a building's floors; type is a MarkerType id. For an icon the image url
     * comes in label_or_pin_string.
     */
    class PointerLabelDetail {
        /**
         * Identifies the item itself. imageId below names the image the item sits on.
         */
        @Expose
        @SerializedName("savemap_pin_labels_id")
        private long savemapPinLabelsId;

        @Expose
        @SerializedName("image_id")
        private long imageId;

        @Expose
        @SerializedName("type")
        private int type;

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
        @SerializedName("label_or_pin_string")
        private String labelOrPinString;

        /**
         * size and both zoom bounds default to 0 when absent. An item without the zoom keys
         * therefore reports the range 0 to 0.
         */
        @Expose
        @SerializedName("size")
        private float size;

        @Expose
        @SerializedName("min_visible_zoom")
        private float minVisibleZoom;

        @Expose
        @SerializedName("max_visible_zoom")
        private float maxVisibleZoom;

        @Expose
        @SerializedName("privacy")
        private String privacy;

        /**
         * categories, category_1 and category_2 are three independent strings, and nothing here
         * links or splits them.
         */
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
        @SerializedName("color")
        private String color;

        @Expose
        @SerializedName("font_name")
        private String fontName;

        @Expose
        @SerializedName("font_color")
        private String fontColor;

        @Expose
        @SerializedName("font_location")
        private String fontLocation;

        @Expose
        @SerializedName("font_background_image")
        private String fontBackgroundImage;

        @Expose
        @SerializedName("people")
        private String people;

        /**
         * The four time fields are boxed Long, so a missing key stays null instead of 0. Unboxing
         * getTimeStart into a long after such a reply throws a NullPointerException.
         */
        @Expose
        @SerializedName("time_start")
        private Long timeStart;

        @Expose
        @SerializedName("time_end")
        private Long timeEnd;

        @Expose
        @SerializedName("time_start_days")
        private Long timeStartDays;

        @Expose
        @SerializedName("time_end_days")
        private Long timeEndDays;

        /**
         * Held as a string, so any bit test needs the caller to parse it first.
         */
        @Expose
        @SerializedName("days_bit_mask")
        private String daysBitMask;

        @Expose
        @SerializedName("description")
        private String description;

        @Expose
        @SerializedName("url")
        private String url;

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
        @SerializedName("show_on_map")
        private boolean showOnMap;

        @Expose
        @SerializedName("region_id")
        private long region_id;

        @Expose
        @SerializedName("associated_building")
        private String associatedBuilding;

        @Expose
        @SerializedName("image_url")
        private String imageUrl;

        /**
         * show_in_directory, show_in_turn_by_turn and text_search are ints, not booleans. A JSON
         * true or false in these keys makes Gson fail the whole parse.
         */
        @Expose
        @SerializedName("show_in_directory")
        private int showInDirectory;

        @Expose
        @SerializedName("show_in_turn_by_turn")
        private int showInTurnByTurn;

        @Expose
        @SerializedName("text_search")
        private int textSeach;

        @Expose
        @SerializedName("epic_identifier")
        private String epicIdentifier;

        /**
         * garage_id and entrance_id both read as 0 when the reply leaves them out.
         */
        @Expose
        @SerializedName("garage_id")
        private long garageId;

        @Expose
        @SerializedName("entrance_id")
        private long entranceId;

        public long getSavemapPinLabelsId() {
            return savemapPinLabelsId;
        }

        public long getImageId() {
            return imageId;
        }

        public int getType() {
            return type;
        }

        public double getLat() {
            return lat;
        }

        public double getLng() {
            return lng;
        }

        public String getLabelText() {
            return labelText;
        }

        public String getLabelOrPinString() {
            return labelOrPinString;
        }

        public float getSize() {
            return size;
        }

        public float getMinVisibleZoom() {
            return minVisibleZoom;
        }

        public float getMaxVisibleZoom() {
            return maxVisibleZoom;
        }

        public String getPrivacy() {
            return privacy;
        }

        public String getCategories() {
            return categories;
        }

        public String getCategory1() {
            return category1;
        }

        public String getCategory2() {
            return category2;
        }

        public String getColor() {
            return color;
        }

        public String getFontName() {
            return fontName;
        }

        public String getFontColor() {
            return fontColor;
        }

        public String getFontLocation() {
            return fontLocation;
        }

        public String getFontBackgroundImage() {
            return fontBackgroundImage;
        }

        public String getPeople() {
            return people;
        }

        public Long getTimeStart() {
            return timeStart;
        }

        public Long getTimeEnd() {
            return timeEnd;
        }

        public Long getTimeStartDays() {
            return timeStartDays;
        }

        public Long getTimeEndDays() {
            return timeEndDays;
        }

        public String getDaysBitMask() {
            return daysBitMask;
        }

        public String getDescription() {
            return description;
        }

        public String getUrl() {
            return url;
        }

        public float getRotation() {
            return rotation;
        }

        public float getWidth() {
            return width;
        }

        public float getHeight() {
            return height;
        }

        public boolean getShowOnMap() {
            return showOnMap;
        }

        public long getRegion_id() {
            return region_id;
        }

        public String getAssociatedBuilding() {
            return associatedBuilding;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public int getShowInDirectory() {
            return showInDirectory;
        }

        public int getShowInTurnByTurn() {
            return showInTurnByTurn;
        }

        public int getTextSeach() {
            return textSeach;
        }

        public String getEpicIdentifier() {
            return epicIdentifier;
        }

        public long getGarageId() {
            return garageId;
        }

        public long getEntranceId() {
            return entranceId;
        }
    }

    /**
     * Request body that creates a building or adds a floor to one (parent_id); image_id is the
     * floor shown when the floor was added.
     */
    class ReplaceFloorData {
        /**
         * Every field is a primitive or a reference set once by the constructor, and there are no
         * setters.
         */
        @Expose
        @SerializedName("user_id")
        private long userId;

        @Expose
        @SerializedName("map_type")
        private int mapType;

        @Expose
        @SerializedName("iname")
        private String name;

        @Expose
        @SerializedName("lat")
        private double lat;

        @Expose
        @SerializedName("lng")
        private double lng;

        @Expose
        @SerializedName("building_type")
        private String bType;

        @Expose
        @SerializedName("floor")
        private int floor;

        @Expose
        @SerializedName("url")
        private String imgUrl;

        @Expose
        @SerializedName("parent_id")
        private long parentId;

        @Expose
        @SerializedName("wifi_address")
        private String wifiAddress;

        @Expose
        @SerializedName("flag")
        private boolean flag;

        @Expose
        @SerializedName("rotation")
        private float rotation;

        @Expose
        @SerializedName("height")
        private float height;

        @Expose
        @SerializedName("width")
        private float width;

        @Expose
        @SerializedName("zoom")
        private float zoom;

        @Expose
        @SerializedName("image_id")
        private long id;

        @Expose
        @SerializedName("address")
        private String address;

        @Expose
        @SerializedName("category_id")
        private long categoryId;

        /**
         * Splits the LatLng into lat and lng, so a null position throws a NullPointerException
         * before any request exists. LatLng has already clamped latitude to -90..90 and wrapped
         * longitude into -180..180. Note the order: height comes before width here, while
         * HouseModel lists width first.
         */
        public ReplaceFloorData(long userId, int mapType, String name, LatLng position, String bType, int floor, String imgUrl, long parentId, String wifiAddress, boolean flag, float rotation, float height, float width, float zoom, long id, String address, long categoryId) {
            this.userId = userId;
            this.mapType = mapType;
            this.name = name;
            this.lat = position.latitude;
            this.lng = position.longitude;
            this.bType = bType;
            this.floor = floor;
            this.imgUrl = imgUrl;
            this.parentId = parentId;
            this.wifiAddress = wifiAddress;
            this.flag = flag;
            this.rotation = rotation;
            this.height = height;
            this.width = width;
            this.zoom = zoom;
            this.id = id;
            this.address = address;
            this.categoryId = categoryId;
        }
    }

    /**
     * The id of the floor the server created or replaced.
     */
    class ReplaceFloorResponse {
        /**
         * Reads as 0 when the reply has no floor_id key, so 0 is indistinguishable from a missing
         * value.
         */
        @Expose
        @SerializedName("floor_id")
        private long floorId;

        public long getFloorId() {
            return floorId;
        }
    }

    /**
     * Request body that creates a building from a Google indoor map, with its floors by name.
     */
    class CreateGoogleBuildingData {
        /**
         * Request body for createGoogleBuilding. It carries one floor number plus the list of
         * floor names.
         */
        @Expose
        @SerializedName("user_id")
        private long userId;

        @Expose
        @SerializedName("iname")
        private String name;

        @Expose
        @SerializedName("flag")
        private boolean flag;

        @Expose
        @SerializedName("floor")
        private int floorNumber;

        @Expose
        @SerializedName("lat")
        private double lat;

        @Expose
        @SerializedName("lng")
        private double lng;

        @Expose
        @SerializedName("building_type")
        private String bType;

        @Expose
        @SerializedName("url")
        private String imgUrl;

        @Expose
        @SerializedName("wifi_address")
        private String wifiAddress;

        @Expose
        @SerializedName("rotation")
        private float rotation;

        @Expose
        @SerializedName("height")
        private float height;

        @Expose
        @SerializedName("width")
        private float width;

        @Expose
        @SerializedName("zoom")
        private float zoom;

        /**
         * Stored by reference without copying, so edits the caller makes before the request is
         * built end up in the body.
         */
        @Expose
        @SerializedName("floors")
        private List<String> floors;

        @Expose
        @SerializedName("address")
        private String address;

        /**
         * Reads latitude and longitude from position at once, so a null position throws a
         * NullPointerException here.
         */
        public CreateGoogleBuildingData(long userId, String name, boolean flag, int floorNumber, LatLng position, String bType, String imgUrl, String wifiAddress, float rotation, float height, float width, float zoom, List<String> floors, String address) {
            this.userId = userId;
            this.name = name;
            this.flag = flag;
            this.floorNumber = floorNumber;
            this.lat = position.latitude;
            this.lng = position.longitude;
            this.bType = bType;
            this.imgUrl = imgUrl;
            this.wifiAddress = wifiAddress;
            this.rotation = rotation;
            this.height = height;
            this.width = width;
            this.zoom = zoom;
            this.floors = floors;
            this.address = address;
        }
    }

    /**
     * Body for lockFloor: the image, the user making the change, and the lock state to set.
     */
    class LockFloorData {
        @Expose
        @SerializedName("image_id")
        private long floorId;

        @Expose
        @SerializedName("user_id")
        private long userId;

        @Expose
        @SerializedName("lock")
        private boolean lock;

        public LockFloorData(long floorId, long userId, boolean lock) {
            this.floorId = floorId;
            this.userId = userId;
            this.lock = lock;
        }
    }

    /**
     * Body for addRoles. The list is kept by reference and written as the users array.
     */
    class UpdateRolesData {
        @Expose
        @SerializedName("users")
        private List<ImageMapUser> users;

        public UpdateRolesData(List<ImageMapUser> users) {
            this.users = users;
        }
    }

    /**
     * A member of a floor's team and their role.
     */
    class UserWithRole {
        /**
         * Null when the entry has no user object. The role string is read independently of it.
         */
        @Expose
        @SerializedName("user")
        private User user;

        @Expose
        @SerializedName("role")
        private String role;

        public User getUser() {
            return user;
        }

        public String getRole() {
            return role;
        }
    }

    /**
     * Body for lockTeam. It sends is_team and an int access_lock for one image_id, using the same
     * access_lock key that IsTeamLockedResponse reads.
     */
    class LockTeamData {
        @Expose
        @SerializedName("is_team")
        private boolean team;

        @Expose
        @SerializedName("image_id")
        private long floorId;

        @Expose
        @SerializedName("access_lock")
        private int accessLock;

        public LockTeamData(boolean team, long floorId, int accessLock) {
            this.team = team;
            this.floorId = floorId;
            this.accessLock = accessLock;
        }
    }

    /**
     * 1 when the floor's team is locked.
     */
    class IsTeamLockedResponse {
        /**
         * A reply without access_lock leaves this at 0, the same as an explicit 0.
         */
        @Expose
        @SerializedName("access_lock")
        private int accessLock;

        public int getAccessLock() {
            return accessLock;
        }
    }

    /**
     * Body for changeOwner. The caller must supply the current owner's id as old_user_id along
     * with the new one, and the role string goes in the same body.
     */
    class ChangeOwnerData {
        @Expose
        @SerializedName("image_id")
        private long buildingId;

        @Expose
        @SerializedName("old_user_id")
        private long oldUserId;

        @Expose
        @SerializedName("new_user_id")
        private long newUserId;

        @Expose
        @SerializedName("role")
        private String role;

        public ChangeOwnerData(long buildingId, long oldUserId, long newUserId, String role) {
            this.buildingId = buildingId;
            this.oldUserId = oldUserId;
            this.newUserId = newUserId;
            this.role = role;
        }
    }

    /**
     * Body for updateRole, holding one user, one image and the new role string.
     */
    class UpdateRoleData {
        @Expose
        @SerializedName("user_id")
        private long userId;

        @Expose
        @SerializedName("image_id")
        private long buildingId;

        @Expose
        @SerializedName("role")
        private String role;

        public UpdateRoleData(long userId, long buildingId, String role) {
            this.userId = userId;
            this.buildingId = buildingId;
            this.role = role;
        }
    }

    /**
     * Body for updateFloor. It has no parent_id or address field, so neither is sent through this
     * request.
     */
    class UpdateFloorData {
        @Expose
        @SerializedName("iname")
        private String name;

        @Expose
        @SerializedName("lat")
        private double lat;

        @Expose
        @SerializedName("lng")
        private double lng;

        @Expose
        @SerializedName("url")
        private String url;

        @Expose
        @SerializedName("rotation")
        private float rotation;

        @Expose
        @SerializedName("height")
        private float height;

        @Expose
        @SerializedName("width")
        private float width;

        @Expose
        @SerializedName("zoom")
        private float zoom;

        @Expose
        @SerializedName("image_id")
        private long floorId;

        @Expose
        @SerializedName("access_lock")
        private int accessLock;

        @Expose
        @SerializedName("map_type")
        private int mapType;

        /**
         * Written under the label_string key, the same key HouseModel reads. A string obtained
         * from getLabel_string can be passed straight back here.
         */
        @Expose
        @SerializedName("label_string")
        private String waypointString;

        @Expose
        @SerializedName("category_id")
        private long categoryId;

        @Expose
        @SerializedName("floor")
        private int floorNumber;

        /**
         * Dereferences position at once, so null throws a NullPointerException. Among its thirteen
         * positional parameters, height comes before width and floorId sits far from floorNumber,
         * so mix-ups compile silently.
         */
        public UpdateFloorData(String name, LatLng position, String url, float rotation, float height, float width, float zoom, long floorId, int accessLock, int mapType, String waypointString, long categoryId, int floorNumber) {
            this.name = name;
            this.lat = position.latitude;
            this.lng = position.longitude;
            this.url = url;
            this.rotation = rotation;
            this.height = height;
            this.width = width;
            this.zoom = zoom;
            this.floorId = floorId;
            this.accessLock = accessLock;
            this.mapType = mapType;
            this.waypointString = waypointString;
            this.categoryId = categoryId;
            this.floorNumber = floorNumber;
        }
    }

    /**
     * Body for uploadIconImage. photo_string must already be Base64 text, since nothing here
     * encodes it.
     */
    class UploadIconImageData {
        @Expose
        @SerializedName("photo_string")
        private String imageBase64;

        @Expose
        @SerializedName("business_name")
        private String businessName;

        public UploadIconImageData(String imageBase64, String businessName) {
            this.imageBase64 = imageBase64;
            this.businessName = businessName;
        }
    }

    /**
     * url is null when the reply carries no url key.
     */
    class UploadIconImageResponse {
        @Expose
        @SerializedName("url")
        private String url;

        public String getUrl() {
            return url;
        }
    }

    /**
     * An icon image uploaded for a business.
     */
    class PinImage {
        /**
         * Holds only the url of one uploaded icon.
         */
        @Expose
        @SerializedName("url")
        private String url;

        public String getUrl() {
            return url;
        }
    }

    /**
     * Body for incrementViews, holding nothing but the image_id.
     */
    class IncrementModel {
        @Expose
        @SerializedName("image_id")
        private long buildingId;

        public IncrementModel(long buildingId) {
            this.buildingId = buildingId;
        }
    }

    /**
     * A fingerprint as the server stores it: a position and what the sensors read there.
     */
    class BuildingFingerprint {
        /**
         * The id that deleteFingerprint(long) takes.
         */
        @Expose
        @SerializedName("fingerprint_id")
        private long fingerprintId;

        @Expose
        @SerializedName("image_id")
        private long imageId;

        @Expose
        @SerializedName("floor_no")
        private int floorNo;

        @Expose
        @SerializedName("lat")
        private double lat;

        @Expose
        @SerializedName("lng")
        private double lng;

        /**
         * selected_lat and selected_lng sit apart from lat and lng, so one fingerprint carries two
         * positions. Both pairs are returned unchanged.
         */
        @Expose
        @SerializedName("selected_lat")
        private double selectedLat;

        @Expose
        @SerializedName("selected_lng")
        private double selectedLng;

        /**
         * Holds the Wi-Fi readings packed into one string. Nothing here parses the format.
         */
        @Expose
        @SerializedName("wifi_address_with_rss")
        private String wifiAddressWithRss;

        @Expose
        @SerializedName("user_id")
        private long userId;

        @Expose
        @SerializedName("google_floor")
        private String googleFloor;

        @Expose
        @SerializedName("is_wifi")
        private boolean isWifi;

        /**
         * The axis readings are strings. Gson also accepts JSON numbers for String fields, writing
         * them out as text, so either form in the reply parses.
         */
        @Expose
        @SerializedName("gyrox")
        private String gyrox;

        @Expose
        @SerializedName("gyroy")
        private String gyroy;

        @Expose
        @SerializedName("gyroz")
        private String gyroz;

        @Expose
        @SerializedName("magnetx")
        private String magnetx;

        @Expose
        @SerializedName("magnety")
        private String magnety;

        @Expose
        @SerializedName("magnetz")
        private String magnetz;

        @Expose
        @SerializedName("accelx")
        private String accelx;

        @Expose
        @SerializedName("accely")
        private String accely;

        @Expose
        @SerializedName("accelz")
        private String accelz;

        @Expose
        @SerializedName("beacon_info")
        private String beaconInfo;

        @Expose
        @SerializedName("orientation")
        private double orientation;

        @Expose
        @SerializedName("barometer_pressure")
        private double barometerPressure;

        @Expose
        @SerializedName("roll")
        private double roll;

        @Expose
        @SerializedName("azimuth")
        private double azimuth;

        @Expose
        @SerializedName("pitch")
        private double pitch;

        /**
         * An int, so a fractional JSON value in this key fails the parse of the whole reply.
         */
        @Expose
        @SerializedName("steps_since_device_boot")
        private int stepsSinceDeviceBoot;

        @Expose
        @SerializedName("lux")
        private double lux;

        @Expose
        @SerializedName("gps_fix")
        private String gpsFix;

        @Expose
        @SerializedName("gps_sats")
        private String gpsSats;

        @Expose
        @SerializedName("gps_error")
        private String gpsError;

        @Expose
        @SerializedName("microphone_level")
        private double microphoneLevel;

        @Expose
        @SerializedName("proximity")
        private double proximity;

        @Expose
        @SerializedName("gsm_strength")
        private double gsmStrength;

        @Expose
        @SerializedName("wifi_strength")
        private double wifiStrength;

        @Expose
        @SerializedName("magnetic_flux")
        private String magneticFlux;

        public long getFingerprint_Id() {
            return fingerprintId;
        }

        public long getImage_id() {
            return imageId;
        }

        public int getFloor_no() {
            return floorNo;
        }

        public double getLat() {
            return lat;
        }

        public double getLng() {
            return lng;
        }

        public double getSelected_lat() {
            return selectedLat;
        }

        public double getSelected_lng() {
            return selectedLng;
        }

        public String getWifi_address_with_rss() {
            return wifiAddressWithRss;
        }

        public long getUser_id() {
            return userId;
        }

        public String getGoogle_floor() {
            return googleFloor;
        }

        public boolean getIs_wifi() {
            return isWifi;
        }

        public String getGyrox() {
            return gyrox;
        }

        public String getGyroy() {
            return gyroy;
        }

        public String getGyroz() {
            return gyroz;
        }

        public String getMagnetx() {
            return magnetx;
        }

        public String getMagnety() {
            return magnety;
        }

        public String getMagnetz() {
            return magnetz;
        }

        public String getAccelx() {
            return accelx;
        }

        public String getAccely() {
            return accely;
        }

        public String getAccelz() {
            return accelz;
        }

        public String getBeaconInfo() {
            return beaconInfo;
        }

        public double getOrientation() {
            return orientation;
        }

        public double getBarometer_pressure() {
            return barometerPressure;
        }

        public double getRoll() {
            return roll;
        }

        public double getAzimuth() {
            return azimuth;
        }

        public double getPitch() {
            return pitch;
        }

        public int getSteps_since_device_boot() {
            return stepsSinceDeviceBoot;
        }

        public double getLux() {
            return lux;
        }

        public String getGPSFix() {
            return gpsFix;
        }

        public String getGPSSats() {
            return gpsSats;
        }

        public String getGPSError() {
            return gpsError;
        }

        public double getMicrophoneLevel() {
            return microphoneLevel;
        }

        public double getProximity() {
            return proximity;
        }

        public double getGSMStrength() {
            return gsmStrength;
        }

        public double getWifiStrength() {
            return wifiStrength;
        }

        public String getMagneticFlux() {
            return magneticFlux;
        }
    }

    /**
     * Request body that stores a new fingerprint.
     */
    class CreateFingerprintData {
        /**
         * Mirrors BuildingFingerprint key for key except fingerprint_id, which the server assigns.
         */
        @Expose
        @SerializedName("image_id")
        private long imageId;

        @Expose
        @SerializedName("floor_no")
        private int floorNo;

        @Expose
        @SerializedName("lat")
        private double lat;

        @Expose
        @SerializedName("lng")
        private double lng;

        @Expose
        @SerializedName("selected_lat")
        private double selectedLat;

        @Expose
        @SerializedName("selected_lng")
        private double selectedLng;

        @Expose
        @SerializedName("wifi_address_with_rss")
        private String wifiAddressWithRss;

        @Expose
        @SerializedName("user_id")
        private long userId;

        @Expose
        @SerializedName("google_floor")
        private String googleFloor;

        @Expose
        @SerializedName("is_wifi")
        private boolean isWifi;

        @Expose
        @SerializedName("gyrox")
        private String gyrox;

        @Expose
        @SerializedName("gyroy")
        private String gyroy;

        @Expose
        @SerializedName("gyroz")
        private String gyroz;

        @Expose
        @SerializedName("magnetx")
        private String magnetx;

        @Expose
        @SerializedName("magnety")
        private String magnety;

        @Expose
        @SerializedName("magnetz")
        private String magnetz;

        @Expose
        @SerializedName("accelx")
        private String accelx;

        @Expose
        @SerializedName("accely")
        private String accely;

        @Expose
        @SerializedName("accelz")
        private String accelz;

        @Expose
        @SerializedName("beacon_info")
        private String beaconInfo;

        @Expose
        @SerializedName("orientation")
        private double orientation;

        @Expose
        @SerializedName("barometer_pressure")
        private double barometerPressure;

        @Expose
        @SerializedName("roll")
        private double roll;

        @Expose
        @SerializedName("azimuth")
        private double azimuth;

        @Expose
        @SerializedName("pitch")
        private double pitch;

        @Expose
        @SerializedName("steps_since_device_boot")
        private int stepsSinceDeviceBoot;

        @Expose
        @SerializedName("lux")
        private double lux;

        @Expose
        @SerializedName("gps_fix")
        private String gpsFix;

        @Expose
        @SerializedName("gps_sats")
        private String gpsSats;

        @Expose
        @SerializedName("gps_error")
        private String gpsError;

        @Expose
        @SerializedName("microphone_level")
        private double microphoneLevel;

        @Expose
        @SerializedName("proximity")
        private double proximity;

        @Expose
        @SerializedName("gsm_strength")
        private double gsmStrength;

        @Expose
        @SerializedName("wifi_strength")
        private double wifiStrength;

        @Expose
        @SerializedName("magnetic_flux")
        private String magneticFlux;

        /**
         * Copies each value out of the model once, so later changes to that model do not reach
         * this body. A null fingerprint throws a NullPointerException on the first getter.
         */
        public CreateFingerprintData(CBuildingFingerprint fingerprint) {
            this.imageId = fingerprint.getImageId();
            this.floorNo = fingerprint.getFloorNo();
            this.lat = fingerprint.getLat();
            this.lng = fingerprint.getLng();
            this.selectedLat = fingerprint.getSelectedLat();
            this.selectedLng = fingerprint.getSelectedLng();
            this.wifiAddressWithRss = fingerprint.getWifiAddressWithRss();
            this.userId = fingerprint.getUserId();
            this.googleFloor = fingerprint.getGoogleFloor();
            this.isWifi = fingerprint.isWifi();
            this.gyrox = fingerprint.getGyrox();
            this.gyroy = fingerprint.getGyroy();
            this.gyroz = fingerprint.getGyroz();
            this.magnetx = fingerprint.getMagnetx();
            this.magnety = fingerprint.getMagnety();
            this.magnetz = fingerprint.getMagnetz();
            this.accelx = fingerprint.getAccelx();
            this.accely = fingerprint.getAccely();
            this.accelz = fingerprint.getAccelz();
            this.beaconInfo = fingerprint.getBeaconInfo();
            this.orientation = fingerprint.getOrientation();
            this.barometerPressure = fingerprint.getBarometerPressure();
            this.roll = fingerprint.getRoll();
            this.azimuth = fingerprint.getAzimuth();
            this.pitch = fingerprint.getPitch();
            this.stepsSinceDeviceBoot = fingerprint.getStepsSinceDeviceBoot();
            this.lux = fingerprint.getLux();
            this.gpsFix = fingerprint.getGpsFix();
            this.gpsSats = fingerprint.getGpsSats();
            this.gpsError = fingerprint.getGpsError();
            this.microphoneLevel = fingerprint.getMicrophoneLevel();
            this.proximity = fingerprint.getProximity();
            this.gsmStrength = fingerprint.getGsmStrength();
            this.wifiStrength = fingerprint.getWifiStrength();
            this.magneticFlux = fingerprint.getMagneticFlux();
        }
    }

    /**
     * fingerprint_id reads as 0 if the reply leaves it out.
     */
    class CreateFingerprintResponse {
        @Expose
        @SerializedName("fingerprint_id")
        private long fingerprintId;

        public long getFingerprintId() {
            return fingerprintId;
        }
    }

    /**
     * Request body that rewrites a fingerprint.
     */
    class UpdateFingerprintData extends CreateFingerprintData {
        /**
         * Gson serializes inherited fields, so this body has exactly the keys of
         * CreateFingerprintData. Only the Java type differs.
         */
        public UpdateFingerprintData(CBuildingFingerprint fingerprint) {
            super(fingerprint);
        }
    }

    /**
     * A fingerprint recorded while walking from one point to another.
     */
    class LinearBuildingFingerprint {
        /**
         * The id that deleteLinearFingerprint and updateLinearFingerprint take as
         * linear_fingerprint_id.
         */
        @Expose
        @SerializedName("linear_fingerprint_id")
        private long linearFingerprintId;

        @Expose
        @SerializedName("user_id")
        private long userId;

        @Expose
        @SerializedName("device_manufacturer")
        private String deviceManufacturer;

        @Expose
        @SerializedName("device_model")
        private String deviceModel;

        @Expose
        @SerializedName("device_id")
        private String deviceId;

        /**
         * Two separate image ids, each stored independently. Nothing here requires them to differ.
         */
        @Expose
        @SerializedName("image_id1")
        private long imageId1;

        @Expose
        @SerializedName("image_id2")
        private long imageId2;

        @Expose
        @SerializedName("start_lat")
        private double startLat;

        @Expose
        @SerializedName("start_lng")
        private double startLng;

        @Expose
        @SerializedName("end_lat")
        private double endLat;

        @Expose
        @SerializedName("end_lng")
        private double endLng;

        /**
         * start_time and end_time are plain longs passed through without any conversion.
         */
        @Expose
        @SerializedName("start_time")
        private long startTime;

        @Expose
        @SerializedName("end_time")
        private long endTime;

        @Expose
        @SerializedName("wifi_data")
        private String wifiData;

        @Expose
        @SerializedName("gyro_data")
        private String gyroData;

        @Expose
        @SerializedName("magnetometer_data")
        private String magnetometerData;

        @Expose
        @SerializedName("accelerometer_data")
        private String accelerometerData;

        @Expose
        @SerializedName("beacon_data")
        private String beaconData;

        /**
         * Unlike the string series above, the orientation, pressure, roll, azimuth and pitch
         * readings are single doubles.
         */
        @Expose
        @SerializedName("orientation_data")
        private double orientationData;

        @Expose
        @SerializedName("barometric_pressure_data")
        private double barometricPressureData;

        @Expose
        @SerializedName("roll_data")
        private double rollData;

        @Expose
        @SerializedName("azimuth_data")
        private double azimuthData;

        @Expose
        @SerializedName("pitch_data")
        private double pitchData;

        @Expose
        @SerializedName("steps_since_device_boot")
        private int stepsSinceDeviceBoot;

        @Expose
        @SerializedName("lux")
        private double lux;

        @Expose
        @SerializedName("gps_fix")
        private String gpsFix;

        /**
         * Written under gps_stats, whereas BuildingFingerprint uses gps_sats. Code copying between
         * the two models must map these keys by hand.
         */
        @Expose
        @SerializedName("gps_stats")
        private String gpsStats;

        @Expose
        @SerializedName("gps_error")
        private String gpsError;

        @Expose
        @SerializedName("microphone_level")
        private double microphoneLevel;

        @Expose
        @SerializedName("proximity")
        private double proximity;

        /**
         * gsm_strength and wifi_strength are ints here but doubles in BuildingFingerprint. A
         * fractional value in this reply fails Gson's parse.
         */
        @Expose
        @SerializedName("gsm_strength")
        private int gsmStrength;

        @Expose
        @SerializedName("wifi_strength")
        private int wifiStrength;

        public long getLinear_fingerprint_id() {
            return linearFingerprintId;
        }

        public long getUser_id() {
            return userId;
        }

        public String getDevice_manufacturer() {
            return deviceManufacturer;
        }

        public String getDevice_model() {
            return deviceModel;
        }

        public String getDevice_id() {
            return deviceId;
        }

        public long getImage_id1() {
            return imageId1;
        }

        public long getImage_id2() {
            return imageId2;
        }

        public double getStart_lat() {
            return startLat;
        }

        public double getStart_lng() {
            return startLng;
        }

        public double getEnd_lat() {
            return endLat;
        }

        public double getEnd_lng() {
            return endLng;
        }

        public String getWifi_data() {
            return wifiData;
        }

        public String getGyro_data() {
            return gyroData;
        }

        public String getMagnetometer_data() {
            return magnetometerData;
        }

        public String getAccelerometer_data() {
            return accelerometerData;
        }

        public String getBeacon_data() {
            return beaconData;
        }

        public double getOrientation_data() {
            return orientationData;
        }

        public double getBarometric_pressure_data() {
            return barometricPressureData;
        }

        public double getRoll_data() {
            return rollData;
        }

        public double getAzimuth_data() {
            return azimuthData;
        }

        public double getPitch_data() {
            return pitchData;
        }

        public int getSteps_since_device_boot() {
            return stepsSinceDeviceBoot;
        }

        public double getLux() {
            return lux;
        }

        public String getGpsfix() {
            return gpsFix;
        }

        public String getGpsstats() {
            return gpsStats;
        }

        public String getGpserror() {
            return gpsError;
        }

        public double getMicrophonelevel() {
            return microphoneLevel;
        }

        public double getProximity() {
            return proximity;
        }

        public int getGsmstrength() {
            return gsmStrength;
        }

        public int getWifistrength() {
            return wifiStrength;
        }
    }

    /**
     * Mirrors LinearBuildingFingerprint except linear_fingerprint_id, which the server assigns.
     */
    class CreateLinearFingerprintData {
        @Expose
        @SerializedName("user_id")
        private long userId;

        @Expose
        @SerializedName("device_manufacturer")
        private String deviceManufacturer;

        @Expose
        @SerializedName("device_model")
        private String deviceModel;

        @Expose
        @SerializedName("device_id")
        private String deviceId;

        @Expose
        @SerializedName("image_id1")
        private long imageId1;

        @Expose
        @SerializedName("image_id2")
        private long imageId2;

        @Expose
        @SerializedName("start_lat")
        private double startLat;

        @Expose
        @SerializedName("start_lng")
        private double startLng;

        @Expose
        @SerializedName("end_lat")
        private double endLat;

        @Expose
        @SerializedName("end_lng")
        private double endLng;

        @Expose
        @SerializedName("start_time")
        private long startTime;

        @Expose
        @SerializedName("end_time")
        private long endTime;

        @Expose
        @SerializedName("wifi_data")
        private String wifiData;

        @Expose
        @SerializedName("gyro_data")
        private String gyroData;

        @Expose
        @SerializedName("magnetometer_data")
        private String magnetometerData;

        @Expose
        @SerializedName("accelerometer_data")
        private String accelerometerData;

        @Expose
        @SerializedName("beacon_data")
        private String beaconData;

        @Expose
        @SerializedName("orientation_data")
        private double orientationData;

        @Expose
        @SerializedName("barometric_pressure_data")
        private double barometricPressureData;

        @Expose
        @SerializedName("roll_data")
        private double rollData;

        @Expose
        @SerializedName("azimuth_data")
        private double azimuthData;

        @Expose
        @SerializedName("pitch_data")
        private double pitchData;

        @Expose
        @SerializedName("steps_since_device_boot")
        private int stepsSinceDeviceBoot;

        @Expose
        @SerializedName("lux")
        private double lux;

        @Expose
        @SerializedName("gps_fix")
        private String gpsFix;

        @Expose
        @SerializedName("gps_stats")
        private String gpsStats;

        @Expose
        @SerializedName("gps_error")
        private String gpsError;

        @Expose
        @SerializedName("microphone_level")
        private double microphoneLevel;

        @Expose
        @SerializedName("proximity")
        private double proximity;

        @Expose
        @SerializedName("gsm_strength")
        private int gsmStrength;

        @Expose
        @SerializedName("wifi_strength")
        private int wifiStrength;

        /**
         * Copies every value out of the model once, so later edits to that model are not sent. A
         * null argument throws a NullPointerException on the first getter.
         */
        public CreateLinearFingerprintData(CLinearBuildingFingerprint fingerprint) {
            this.userId = fingerprint.getUserId();
            this.deviceManufacturer = fingerprint.getDeviceManufacturer();
            this.deviceModel = fingerprint.getDeviceModel();
            this.deviceId = fingerprint.getDeviceId();
            this.imageId1 = fingerprint.getImageId1();
            this.imageId2 = fingerprint.getImageId2();
            this.startLat = fingerprint.getStartLat();
            this.startLng = fingerprint.getStartLng();
            this.endLat = fingerprint.getEndLat();
            this.endLng = fingerprint.getEndLng();
            this.startTime = fingerprint.getStartTime();
            this.endTime = fingerprint.getEndTime();
            this.wifiData = fingerprint.getWifiData();
            this.gyroData = fingerprint.getGyroData();
            this.magnetometerData = fingerprint.getMagnetometerData();
            this.accelerometerData = fingerprint.getAccelerometerData();
            this.beaconData = fingerprint.getBeaconData();
            this.orientationData = fingerprint.getOrientationData();
            this.barometricPressureData = fingerprint.getBarometricPressureData();
            this.rollData = fingerprint.getRollData();
            this.azimuthData = fingerprint.getAzimuthData();
            this.pitchData = fingerprint.getPitchData();
            this.stepsSinceDeviceBoot = fingerprint.getStepsSinceDeviceBoot();
            this.lux = fingerprint.getLux();
            this.gpsFix = fingerprint.getGpsFix();
            this.gpsStats = fingerprint.getGpsStats();
            this.gpsError = fingerprint.getGpsError();
            this.microphoneLevel = fingerprint.getMicrophoneLevel();
            this.proximity = fingerprint.getProximity();
            this.gsmStrength = fingerprint.getGsmStrength();
            this.wifiStrength = fingerprint.getWifiStrength();
        }
    }

    /**
     * Reads as 0 when the reply has no linear_fingerprint_id key.
     */
    class CreateLinearFingerprintResponse {
        @Expose
        @SerializedName("linear_fingerprint_id")
        private long linearFingerprintId;

        public long getLinearFingerprintId() {
            return linearFingerprintId;
        }
    }

    /**
     * Inherits every field, so the update body has the same keys as the create body. The target id
     * travels in the query instead.
     */
    class UpdateLinearFingerprintData extends CreateLinearFingerprintData {
        public UpdateLinearFingerprintData(CLinearBuildingFingerprint fingerprint) {
            super(fingerprint);
        }
    }

    /**
     * ids is written as a JSON array of longs. The list is stored by reference, not copied.
     */
    class CreateGroupData {
        @Expose
        @SerializedName("name")
        private String name;

        @Expose
        @SerializedName("ids")
        private List<Long> ids;

        public CreateGroupData(String name, List<Long> ids) {
            this.name = name;
            this.ids = ids;
        }
    }

    /**
     * The id reads as 0 when missing from the reply.
     */
    class CreateGroupResponse {
        @Expose
        @SerializedName("id")
        private long id;

        public long getId() {
            return id;
        }
    }

    /**
     * Adds id to the inherited name and ids. Gson gathers fields across the class hierarchy and
     * rejects two fields with the same JSON name, so adding an id key to CreateGroupData would
     * make serializing this class throw.
     */
    class UpdateGroupData extends CreateGroupData {
        @Expose
        @SerializedName("id")
        private long id;

        /**
         * Passes name and ids up to CreateGroupData first, then sets the group id that says which
         * group to update.
         */
        public UpdateGroupData(long id, String name, List<Long> ids) {
            super(name, ids);
            this.id = id;
        }
    }
}
