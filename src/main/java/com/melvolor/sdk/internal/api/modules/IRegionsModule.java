/*
 * Declares the Retrofit endpoints for creating and deleting map regions, for attaching and
 * detaching items on a region, and for listing regions by floor or by building, together with the
 * Gson request and response bodies they use. A caller builds a body object from model data, passes
 * it to the matching method and executes the returned Call. A create call yields a
 * CreateRegionResponse that carries the new region's server id, which later bind and unbind calls
 * refer to. Paths are relative, so Retrofit resolves them against its base URL.
 */
package com.melvolor.sdk.internal.api.modules;

import com.melvolor.sdk.api.CListResponse;
import com.melvolor.sdk.api.CResponse;
import com.melvolor.sdk.api.modules.v1.V1;
import com.melvolor.sdk.internal.utils.ImageUtils;
import com.melvolor.sdk.models.CRegion;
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
 * Each method only describes a request, and nothing is sent until the returned Call is executed or
 * enqueued. Bind methods send a JSON body with a PUT, while unbind and delete methods pass ids as
 * query parameters on a DELETE.
 */
public interface IRegionsModule {
    @POST("regions")
    Call<CreateRegionResponse> createRegion(@Body CreateRegionData data);

    @PUT("regions/employees")
    Call<CResponse> bindEmployees(@Body BindRegionEmployeeData data);

    @PUT("regions/beacons")
    Call<CResponse> bindBeacons(@Body BindRegionBeaconData data);

    @PUT("regions/labels")
    Call<CResponse> bindLabels(@Body BindRegionLabelData data);

    @PUT("regions/containers")
    Call<CResponse> bindContainers(@Body BindRegionContainerData data);

    @DELETE("regions")
    Call<CResponse> deleteRegion(@Query("ids[]") long[] ids);

    @PUT("regions/labels")
    Call<CResponse> bindIcons(@Body BindRegionIconData data);

    @PUT("regions/wirelesses")
    Call<CResponse> bindWifiAccessPoints(@Body BindRegionWifiAccessPointData data);

    @PUT("regions/images360Degree")
    Call<CResponse> bindImages360Degree(@Body BindRegionImage360DegreeData data);

    @PUT("regions/heatmarkers")
    Call<CResponse> bindHeatmarkers(@Body BindRegionHeatmarkerData data);

    /**
     * The query key differs for each unbind endpoint, for example heatmarkers_ids[] here and
     * employeeIds[] below. Each key must match what that endpoint reads, so keys cannot be shared
     * between methods.
     */
    @DELETE("regions/heatmarkers")
    Call<CResponse> unbindHeatmarkers(@Query("heatmarkers_ids[]") long[] ids);

    @DELETE("regions/employees")
    Call<CResponse> unbindEmployees(@Query("employeeIds[]") long[] ids);

    @DELETE("regions/beacons")
    Call<CResponse> unbindBeacons(@Query("beaconIds[]") long[] ids);

    @DELETE("regions/labels")
    Call<CResponse> unbindIcons(@Query("labelIds[]") long[] ids);

    @DELETE("regions/labels")
    Call<CResponse> unbindLabels(@Query("labelIds[]") long[] ids);

    @DELETE("regions/containers")
    Call<CResponse> unbindContainers(@Query("containerIds[]") long[] ids);

    @DELETE("regions/wirelesses")
    Call<CResponse> unbindWifiAccessPoints(@Query("wifiAccessPointsIds[]") long[] ids);

    @DELETE("regions/images360Degree")
    Call<CResponse> unbindImages360Degree(@Query("savemapPinLabelsIds[]") long[] ids);

    /**
     * regionName may be null, because Retrofit leaves out a null query value and then sends only
     * image_id. Each list entry decodes into V1.Region.
     */
    @GET("regions/buildings")
    Call<CListResponse<V1.Region>> getRegionsByFloor(@Query("image_id") long imageId, @Query("region_name") String regionName);

    @GET("regions/buildingsbyvenue")
    Call<CListResponse<V1.Region>> getRegionsByBuilding(@Query("venue_id") long venueId, @Query("region_name") String regionName);

    /**
     * Builds the POST regions body from a CRegion. Booleans become 0 or 1 ints, and the fill,
     * stroke and shadow colors are converted with ImageUtils.encodeColorWithAlpha before they are
     * sent.
     */
    class CreateRegionData {
        @Expose
        @SerializedName("image_id")
        private long imageId;
        @Expose
        @SerializedName("parent_id")
        private long parentId;
        @Expose
        @SerializedName("description")
        private String description;
        @Expose
        @SerializedName("bounds")
        private CRegion.CRegionData data;
        @Expose
        @SerializedName("title")
        private String title;
        @Expose
        @SerializedName("hexcolor")
        private String fillColor;
        @Expose
        @SerializedName("hexcolorborder")
        private String strokeColor;
        @Expose
        @SerializedName("layer")
        private String layer;
        @Expose
        @SerializedName("always_visible")
        private int alwaysVisible;
        @Expose
        @SerializedName("has_drop_shadow")
        private int hasShadow;
        @Expose
        @SerializedName("drop_shadow_color")
        private String shadowColor;
        @Expose
        @SerializedName("drop_shadow_offset_angle")
        private int shadowOffsetAngle;
        @Expose
        @SerializedName("drop_shadow_opacity")
        private float shadowOpacity;
        @Expose
        @SerializedName("zindex")
        private float zIndex;
        @Expose
        @SerializedName("z_level")
        private float zLevel;
        @Expose
        @SerializedName("border_width")
        private float borderWidth;
        @Expose
        @SerializedName("stroke_pattern")
        private String strokePattern;
        @Expose
        @SerializedName("stroke_width")
        private int strokeWidth;
        @Expose
        @SerializedName("joint_type")
        private String jointType;

        /**
         * region.getFloor() is dereferenced without a check, so the region must have a floor.
         * parentId keeps its default of 0 when getRegion() is null, which means a top-level region
         * is sent with parent_id 0.
         */
        public CreateRegionData(CRegion region) {
            imageId = region.getFloor().getServerId();
            if (region.getRegion() != null) {
                parentId = region.getRegion().getServerId();
            }
            description = region.getDescription();
            data = region.getData();
            title = region.getTitle();
            fillColor = ImageUtils.encodeColorWithAlpha(region.getFillColor());
            strokeColor = ImageUtils.encodeColorWithAlpha(region.getStrokeColor());
            layer = region.getLayer();
            // The server keys take ints, so true maps to 1 and false maps to 0. A visible region
            // with no shadow sends always_visible 1 and has_drop_shadow 0.
            alwaysVisible = region.isAlwaysVisible() ? 1 : 0;
            hasShadow = region.isHasShadow() ? 1 : 0;
            shadowColor = ImageUtils.encodeColorWithAlpha(region.getShadowColor());
            shadowOffsetAngle = region.getShadowOffsetAngle();
            zIndex = region.getZIndex();
            zLevel = region.getZIndex();
            strokePattern = region.getStrokePattern();
            strokeWidth = region.getStrokeWidth();
            // The joint type is converted by CRegion.convertJointType into the string that is
            // stored in the joint_type key.
            jointType = CRegion.convertJointType(region.getJointType());
        }
    }

    /**
     * Adds the new region's server id to the common CResponse fields. The server returns this id
     * under savemap_pin_labels_id.
     */
    class CreateRegionResponse extends CResponse {
        @Expose
        @SerializedName("savemap_pin_labels_id")
        private long regionId;

        /**
         * Returns 0 when the response has no savemap_pin_labels_id key, because the long field
         * keeps its default.
         */
        public long getRegionId() {
            return regionId;
        }
    }

    /**
     * Body for bindEmployees. It ties every id in employeeIds to the single region given by
     * regionId.
     */
    class BindRegionEmployeeData {
        @Expose
        @SerializedName("employeeIds")
        private long[] employeeIds;
        @Expose
        @SerializedName("regionId")
        private long regionId;

        public BindRegionEmployeeData(long[] employeeIds, long regionId) {
            this.employeeIds = employeeIds;
            this.regionId = regionId;
        }
    }

    class BindRegionBeaconData {
        @Expose
        @SerializedName("beaconIds")
        private long[] beaconIds;
        @Expose
        @SerializedName("regionId")
        private long regionId;

        public BindRegionBeaconData(long[] beaconIds, long regionId) {
            this.beaconIds = beaconIds;
            this.regionId = regionId;
        }
    }

    class BindRegionIconData {
        @Expose
        @SerializedName("labelIds")
        private long[] labelIds;
        @Expose
        @SerializedName("regionId")
        private long regionId;

        public BindRegionIconData(long[] labelIds, long regionId) {
            this.labelIds = labelIds;
            this.regionId = regionId;
        }
    }

    class BindRegionLabelData {
        @Expose
        @SerializedName("labelIds")
        private long[] labelIds;
        @Expose
        @SerializedName("regionId")
        private long regionId;

        public BindRegionLabelData(long[] labelIds, long regionId) {
            this.labelIds = labelIds;
            this.regionId = regionId;
        }
    }

    class BindRegionContainerData {
        @Expose
        @SerializedName("containerIds")
        private long[] containerIds;
        @Expose
        @SerializedName("regionId")
        private long regionId;

        public BindRegionContainerData(long[] containerIds, long regionId) {
            this.containerIds = containerIds;
            this.regionId = regionId;
        }
    }

    class BindRegionWifiAccessPointData {
        @Expose
        @SerializedName("wifiAccessPointsIds")
        private long[] wifiAccessPointsIds;
        @Expose
        @SerializedName("regionId")
        private long regionId;

        public BindRegionWifiAccessPointData(long[] wifiAccessPointsIds, long regionId) {
            this.wifiAccessPointsIds = wifiAccessPointsIds;
            this.regionId = regionId;
        }
    }

    /**
     * Unlike the employee, beacon, label, container and wireless bodies, this body and the
     * 360-degree image body send the region under the snake_case key region_id. Keep each key as
     * written.
     */
    class BindRegionHeatmarkerData {
        @Expose
        @SerializedName("heatmarkers_ids")
        private long[] heatmarkersIds;
        @Expose
        @SerializedName("region_id")
        private long regionId;

        public BindRegionHeatmarkerData(long[] heatmarkersIds, long regionId) {
            this.heatmarkersIds = heatmarkersIds;
            this.regionId = regionId;
        }
    }

    /**
     * The array key savemapPinLabelsIds is the same name that unbindImages360Degree uses for its
     * query parameter.
     */
    class BindRegionImage360DegreeData {
        @Expose
        @SerializedName("savemapPinLabelsIds")
        private long[] savemapPinLabelsIds;
        @Expose
        @SerializedName("region_id")
        private long regionId;

        public BindRegionImage360DegreeData(long[] savemapPinLabelsIds, long regionId) {
            this.savemapPinLabelsIds = savemapPinLabelsIds;
            this.regionId = regionId;
        }
    }
}
