/*
 * Retrofit endpoints for creating, deleting and listing tours on an image, and for adding or
 * listing a tour's waypoints. The create-tour body and the add-waypoints body each send a fixed
 * "api" string along with their data. Creating a tour returns a CreateTourResponse with the new
 * tour id, which the delete and waypoint calls take as tour_id. Both waypoint calls decode their
 * results into lists of CTourWaypoint.
 */
package com.melvolor.sdk.internal.api.modules;

import com.melvolor.sdk.api.CListResponse;
import com.melvolor.sdk.api.CResponse;
import com.melvolor.sdk.models.CTour;
import com.melvolor.sdk.models.CTourWaypoint;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface IToursModule {
    @POST("tours")
    Call<CreateTourResponse> create(@Body CreateTourData data);

    @DELETE("tours")
    Call<CResponse> delete(@Query("tour_id") long tourId);

    @GET("tours")
    Call<CListResponse<CTour>> get(@Query("image_id") long imageId);

    @POST("tours/waypoints")
    Call<CListResponse<CTourWaypoint>> addWaypoints(@Body AddWaypointsData data);

    @GET("tours/waypoints")
    Call<CListResponse<CTourWaypoint>> waypoints(@Query("tour_id") long tourId);

    /**
     * Body for addWaypoints. The api value is set by the initializer and goes out with every
     * batch, and list is stored exactly as the caller passes it.
     */
    class AddWaypointsData {
        @Expose
        @SerializedName("api")
        private String api = "addTourWaypointList";
        @Expose
        @SerializedName("list")
        private List<CTourWaypoint> list;

        public AddWaypointsData(List<CTourWaypoint> list) {
            this.list = list;
        }
    }

    /**
     * getTourId returns the id the server assigned, or 0 when the response has no tour_id key.
     */
    class CreateTourResponse extends CResponse {
        @Expose
        @SerializedName("tour_id")
        private long tourId;

        public long getTourId() {
            return tourId;
        }
    }

    /**
     * Body for create. The api value is set to "add_tour" by the initializer, and the snake_case
     * field names match the JSON keys.
     */
    class CreateTourData {
        @Expose
        @SerializedName("api")
        private String api = "add_tour";
        @Expose
        @SerializedName("start_waypoint_id")
        private String start_waypoint_id;
        @Expose
        @SerializedName("end_waypoint_id")
        private String end_waypoint_id;
        @Expose
        @SerializedName("image_id")
        private long image_id;
        @Expose
        @SerializedName("created_by")
        private long created_by;
        @Expose
        @SerializedName("business_name")
        private String business_name;
        @Expose
        @SerializedName("tour_category")
        private String tour_category;
        @Expose
        @SerializedName("tour_description")
        private String tour_description;
        @Expose
        @SerializedName("tour_name")
        private String tour_name;
        @Expose
        @SerializedName("tour_privacy")
        private String tour_privacy;

        /**
         * image_id comes from tour.getBuilding().getServerId(), so the tour must have a building.
         * The waypoint ids, category, description, name and privacy are copied from the tour
         * unchanged.
         */
        public CreateTourData(CTour tour) {
            start_waypoint_id = tour.getStartWaypointId();
            end_waypoint_id = tour.getEndWaypointId();
            image_id = tour.getBuilding().getServerId();
            created_by = tour.getCreatedBy();
            business_name = null;
            tour_category = tour.getCategory();
            tour_description = tour.getDescription();
            tour_name = tour.getName();
            tour_privacy = tour.getPrivacy();
        }
    }
}
