/*
 * Declares the REST endpoints for 360-degree images placed on a floor, plus a generic image
 * upload. Images are listed by floor (image_id) or building (venue_id), and a single one is
 * addressed by savemap_pin_labels_id. Creation has two forms: a JSON body built from a
 * CImage360Degree, or a multipart form with the same keys plus a file part. The update body
 * subclasses the create body and adds only the record id. Image360Degree is the read-only server
 * record that the get calls return.
 */
package com.melvolor.sdk.internal.api.modules;

import com.melvolor.sdk.api.CListResponse;
import com.melvolor.sdk.api.CResponse;
import com.melvolor.sdk.models.CImage360Degree;
import com.melvolor.sdk.models.CListLatLng;
import com.melvolor.sdk.models.CRegion;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface IBaseModule {

    /**
     * JSON form of creation, where the picture travels as the photo_string text.
     */
    @POST("locations/image360Degree")
    Call<CreateImage360DegreeResponse> createImage360Degree(@Body CreateImage360DegreeData request);

    /**
     * Multipart form of the same endpoint. The file part has no name in its annotation because
     * Retrofit takes it from the MultipartBody.Part itself. The other parts reuse the JSON keys.
     */
    @Multipart
    @POST("locations/image360Degree")
    Call<CreateImage360DegreeResponse> createImage360Degree(@Part MultipartBody.Part image, @Part("photo_string") RequestBody photoString,
                                                            @Part("image_id") RequestBody imageId, @Part("region_id") RequestBody regionId,
                                                            @Part("lat") RequestBody lat, @Part("lng") RequestBody lng,
                                                            @Part("rotation") RequestBody rotation, @Part("url") RequestBody url);

    /**
     * The body carries every create field plus savemap_pin_labels_id, so the whole record is sent,
     * not only the changed fields.
     */
    @PUT("locations/image360Degree")
    Call<UpdateImage360DegreeResponse> updateImage360Degree(@Body UpdateImage360DegreeData request);

    /**
     * Deletion uses a different path from the other image calls but the same id key.
     */
    @DELETE("locations/removeImage360Degree")
    Call<CResponse> deleteImage360Degree(@Query("savemap_pin_labels_id") long id);

    /**
     * Posts an image string and gets back, in UploadImageResponse, the url where the server stored
     * it.
     */
    @POST("base/upload")
    Call<UploadImageResponse> uploadImage(@Body UploadImageData request);

    @GET("locations/image360DegreeByImageId")
    Call<CListResponse<Image360Degree>> getByFloor(@Query("image_id") long imageId);

    @GET("locations/image360DegreeByVenueId")
    Call<CListResponse<Image360Degree>> getByBuilding(@Query("venue_id") long venueId);

    /**
     * Unlike the list calls, the result is a bare Image360Degree with no CResponse or
     * CListResponse wrapper.
     */
    @GET("locations/image360Degree")
    Call<Image360Degree> getById(@Query("savemap_pin_labels_id") long pinId);

    class UploadImageData {
        @SerializedName("image") @Expose private String image;

        public UploadImageData(String image) {
            this.image = image;
        }
    }

    class UploadImageResponse extends CResponse {

        @SerializedName("url") @Expose private String url;

        public String getUrl() {
            return url;
        }
    }

    class CreateImage360DegreeData {

        @SerializedName("image_id") @Expose private long imageId;
        @SerializedName("photo_string") @Expose private String photoString;
        @SerializedName("region_id") @Expose private long regionId;
        @SerializedName("lat") @Expose private double lat;
        @SerializedName("lng") @Expose private double lng;
        @SerializedName("rotation") @Expose private double rotation;
        @SerializedName("url") @Expose private String url;

        /**
         * getFloor() and getPosition() are dereferenced, so both must be set. The region is the
         * only optional link.
         */
        public CreateImage360DegreeData(CImage360Degree image360Degree) {
            this.imageId = image360Degree.getFloor().getServerId();
            this.photoString = image360Degree.getImageString();
            CRegion region = image360Degree.getRegion();
            // Without a region, regionId keeps its default of 0, and that 0 is still serialized
            // because the field is a primitive.
            if (region != null) {
                this.regionId = region.getServerId();
            }
            this.lat = image360Degree.getPosition().latitude;
            this.lng = image360Degree.getPosition().longitude;
            this.rotation = image360Degree.getRotation();
            this.url = image360Degree.getUrl();
        }
    }

    /**
     * Gson also serializes the superclass's fields, so the JSON holds all create keys plus the id.
     */
    class UpdateImage360DegreeData extends CreateImage360DegreeData {

        @SerializedName("savemap_pin_labels_id") @Expose private long id;

        public UpdateImage360DegreeData(CImage360Degree image360Degree) {
            super(image360Degree);
            // Set after super() so the inherited fields are filled first. The id must be the
            // record's server id for the update to hit the right pin.
            id = image360Degree.getServerId();
        }
    }

    /**
     * Returns both the new record id and the url where the server stored the picture.
     */
    class CreateImage360DegreeResponse extends CResponse {

        @SerializedName("savemap_pin_labels_id") @Expose private long id;
        @SerializedName("url") @Expose private String url;

        public long getId() {
            return id;
        }

        public String getUrl() {
            return url;
        }
    }

    class UpdateImage360DegreeResponse extends CResponse {

        @SerializedName("url") @Expose private String url;

        public String getUrl() {
            return url;
        }
    }

    /**
     * Has no constructor or setters, so its fields are filled only by Gson from a get response.
     */
    class Image360Degree {
        @SerializedName("savemap_pin_labels_id") @Expose private long id;
        @SerializedName("rotation") @Expose private float rotation;
        @SerializedName("width") @Expose private float width;
        @SerializedName("height") @Expose private float height;
        @SerializedName("devicetype") @Expose private String devicetype;
        @SerializedName("lng") @Expose private double lng;
        @SerializedName("lat") @Expose private double lat;
        @SerializedName("deviceIdentifier") @Expose private String deviceIdentifier;
        @SerializedName("type") @Expose private int type;
        /**
         * The image location comes from the label_or_pin_string key, separate from the url key
         * below.
         */
        @SerializedName("label_or_pin_string") @Expose private String imageUrl;
        @SerializedName("url") @Expose private String url;
        @SerializedName("image_id") @Expose private long imageId;
        @SerializedName("categories") @Expose private String categories;
        @SerializedName("category_1") @Expose private String category1;
        @SerializedName("category_2") @Expose private String category2;
        @SerializedName("people") @Expose private String people;
        @SerializedName("description") @Expose private String description;
        @SerializedName("privacy") @Expose private String privacy;
        /**
         * These schedule values are boxed, so keys missing from the JSON stay null instead of 0.
         */
        @SerializedName("time_start") @Expose private Long timeStart;
        @SerializedName("time_end") @Expose private Long timeEnd;
        @SerializedName("schedule_date_start") @Expose private Long timeStartDays;
        @SerializedName("schedule_date_end") @Expose private Long timeEndDays;
        @SerializedName("schedule_weekdays") @Expose private String daysBitMask;
        @SerializedName("label_text") @Expose private String labelText;
        @SerializedName("color") @Expose private String color;
        @SerializedName("font_color") @Expose private String fontColor;
        @SerializedName("font_location") @Expose private String fontLocation;
        @SerializedName("font_background_image") @Expose private String fontBackgroundImage;
        @SerializedName("font_name") @Expose private String fontName;
        @SerializedName("size") @Expose private float size;
        @SerializedName("max_visible_zoom") @Expose private float maxVisibleZoom;
        @SerializedName("min_visible_zoom") @Expose private float minVisibleZoom;
        @SerializedName("google_floor") @Expose private String googleFloor;
        @SerializedName("bounds") @Expose private CListLatLng bounds;
        /**
         * Gson builds this class through its implicit no-argument constructor, so the initializer
         * runs and a response without this key reads as true.
         */
        @SerializedName("show_on_map") @Expose private boolean showOnMap = true; // By default true
        /**
         * Stays 0 when the response has no region.
         */
        @SerializedName("region_id") @Expose private long regionId;

        public long getId() {
            return id;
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

        public String getDevicetype() {
            return devicetype;
        }

        public double getLng() {
            return lng;
        }

        public double getLat() {
            return lat;
        }

        public String getDeviceIdentifier() {
            return deviceIdentifier;
        }

        public int getType() {
            return type;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public long getImageId() {
            return imageId;
        }

        public String getUrl() {
            return url;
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

        public String getPeople() {
            return people;
        }

        public String getDescription() {
            return description;
        }

        public String getPrivacy() {
            return privacy;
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

        public String getLabelText() {
            return labelText;
        }

        public String getColor() {
            return color;
        }

        public float getSize() {
            return size;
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

        public float getMaxVisibleZoom() {
            return maxVisibleZoom;
        }

        public float getMinVisibleZoom() {
            return minVisibleZoom;
        }

        public String getGoogleFloor() {
            return googleFloor;
        }

        public CListLatLng getBounds() {
            return bounds;
        }

        public boolean isShowOnMap() {
            return showOnMap;
        }

        public long getRegionId() {
            return regionId;
        }
    }
}
