/*
 * Retrofit endpoints for listing routes by floor or by building, for creating and updating a
 * route, and for deleting routes, together with their Gson bodies. Every path starts with "/", so
 * Retrofit resolves it from the host root rather than under the base URL's path. CreateRouteData
 * copies a CRoute into the request body, and UpdateRouteData sends the same keys plus route_id. A
 * listing call returns a RoutesResponse that wraps Routes, which holds Route entries in separate
 * default and alternate lists.
 */
package com.melvolor.sdk.internal.api.modules;

import com.melvolor.sdk.api.CResponse;
import com.melvolor.sdk.models.CRoute;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;

public interface IRoutesModule {
    @GET("/api/v1/buildings/routesByFloorId")
    Call<RoutesResponse> getByFloor(@Query("floor_id") long floorId);

    @GET("/api/v1/buildings/routesByVenueId")
    Call<RoutesResponse> getByVenue(@Query("venue_id") long venueId);

    @POST("/api/v1/buildings/route")
    Call<CreateRouteResponse> create(@Body CreateRouteData data);

    @PUT("/api/v1/buildings/route")
    Call<CResponse> update(@Body UpdateRouteData data);

    /**
     * All three delete methods send a DELETE to the same path. The server tells them apart by the
     * query keys present: image_id with route_name, venue_id with route_name, or route_id alone.
     */
    @DELETE("/api/v1/buildings/route")
    Call<CResponse> deleteByFloorId(@Query("image_id") long floorId, @Query("route_name") String routeName);

    @DELETE("/api/v1/buildings/route")
    Call<CResponse> deleteByBuildingId(@Query("venue_id") long buildingId, @Query("route_name") String routeName);

    @DELETE("/api/v1/buildings/route")
    Call<CResponse> deleteById(@Query("route_id") long routeId);

    /**
     * route.getFloor() supplies both image_id and venue_id, so the route must have a floor. The
     * accessibility flag is sent as 1 or 0.
     */
    class CreateRouteData {
        @Expose
        @SerializedName("image_id")
        private long imageId;
        @Expose
        @SerializedName("venue_id")
        private long buildingId;
        @Expose
        @SerializedName("route_name")
        private String routeName;
        @Expose
        @SerializedName("is_accessible")
        private int isAccessible;
        @Expose
        @SerializedName("route")
        private String routeString;
        @Expose
        @SerializedName("required_permission")
        private int requiredPermission;

        public CreateRouteData(CRoute route) {
            imageId = route.getFloor().getServerId();
            buildingId = route.getFloor().getBuildingId();
            routeName = route.getRouteName();
            isAccessible = route.isAccessible() ? 1 : 0;
            routeString = route.getRouteString();
            requiredPermission = route.getRequiredPermission();
        }
    }

    /**
     * Gson serializes inherited fields as well, so the update body holds every create key plus
     * route_id, which is taken from route.getServerId().
     */
    class UpdateRouteData extends CreateRouteData {
        @Expose
        @SerializedName("route_id")
        private long routeId;

        public UpdateRouteData(CRoute route) {
            super(route);
            routeId = route.getServerId();
        }
    }

    /**
     * Returns the id the server assigned to the new route, or 0 if the response has no route_id
     * key.
     */
    class CreateRouteResponse extends CResponse {
        @Expose
        @SerializedName("route_id")
        private long routeId;

        public long getRouteId() {
            return routeId;
        }
    }

    class Route {
        @Expose
        @SerializedName("route_name")
        private String routeName;
        @Expose
        @SerializedName("is_accessible")
        private int isAccessible = 1;
        @Expose
        @SerializedName("route")
        private String routeString;
        @Expose
        @SerializedName("image_id")
        private long imageId;
        @Expose
        @SerializedName("venue_id")
        private long buildingId;
        @Expose
        @SerializedName("id")
        private long routeId;
        @Expose
        @SerializedName("required_permission")
        private int requiredPermission;

        public long getRouteId() {
            return routeId;
        }

        public long getImageId() {
            return imageId;
        }

        public long getBuildingId() {
            return buildingId;
        }

        public String getRouteName() {
            // A null, empty or whitespace-only name such as "  " is replaced by "Default Route".
            // Any other name is returned as received, without trimming.
            if (routeName == null || routeName.trim().equals("")) {
                return "Default Route";
            } else {
                return routeName;
            }
        }

        public boolean isAccessible() {
            return isAccessible == 1;
        }

        public String getRouteString() {
            return routeString;
        }

        public int getRequiredPermission() {
            return requiredPermission;
        }
    }

    /**
     * Either list is null when its key is missing from the response, so callers must check before
     * iterating.
     */
    class Routes {
        @Expose
        @SerializedName("alternate_routes")
        private List<Route> alternateRoutes;
        @Expose
        @SerializedName("default_routes")
        private List<Route> defaultRoutes;

        public List<Route> getAlternateRoutes() {
            return alternateRoutes;
        }

        public List<Route> getDefaultRoutes() {
            return defaultRoutes;
        }
    }

    class RoutesResponse {
        @Expose
        @SerializedName("list")
        private Routes routes;

        public Routes getRoutes() {
            return routes;
        }
    }
}
