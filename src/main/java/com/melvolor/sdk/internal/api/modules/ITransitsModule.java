/*
 * Declares the Retrofit endpoints for transits: listing them by floor or by building, creating one
 * from a CreateTransitData body, and deleting by id. Each method returns an unexecuted Call, so no
 * request is sent until the caller executes or enqueues it. The nested classes are the Gson-mapped
 * request and reply bodies, whose JSON keys come only from @SerializedName.
 */
package com.melvolor.sdk.internal.api.modules;

import com.melvolor.sdk.api.CListResponse;
import com.melvolor.sdk.api.CResponse;
import com.melvolor.sdk.models.CTransit;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The transits service: stairs, escalators, lifts, entrances and garages that join floors.
 */
public interface ITransitsModule {

    /**
     * The floor id is sent under the image_id key, so on the wire floors are addressed as images.
     */
    @GET("transits")
    Call<CListResponse<CTransit>> get(@Query("image_id") long floorId);

    /**
     * Same list reply as get, but filtered by the venue_id query key, which carries buildingId.
     */
    @GET("transits/venue")
    Call<CListResponse<CTransit>> getByVenue(@Query("venue_id") long buildingId);

    @POST("transits")
    Call<CreateTransitResponse> create(@Body CreateTransitData data);

    /**
     * Retrofit repeats the ids[] parameter once per array element, e.g. {4, 9} becomes
     * ids[]=4&ids[]=9; an empty array adds no parameter.
     */
    @DELETE("transits")
    Call<CResponse> delete(@Query("ids[]") long[] ids);

    /**
     * Request body that joins a waypoint of one floor to a waypoint of another (CTransit.TYPE_*).
     */
    class CreateTransitData {
        @Expose
        @SerializedName("from_image_id")
        private long fromFloorId;

        @Expose
        @SerializedName("to_image_id")
        private long toFloorId;

        @Expose
        @SerializedName("from_waypoint_row")
        private int fromWaypointRow;

        @Expose
        @SerializedName("from_waypoint_column")
        private int fromWaypointCol;

        @Expose
        @SerializedName("to_waypoint_row")
        private int toWaypointRow;

        @Expose
        @SerializedName("to_waypoint_column")
        private int toWaypointCol;

        @Expose
        @SerializedName("type")
        private int type;

        @Expose
        @SerializedName("entrance_name")
        private String entranceName;

        @Expose
        @SerializedName("garage_name")
        private String garageName;

        @Expose
        @SerializedName("is_parking_garage")
        private int isParkingGarage;

        /**
         * Takes all ten values by position; the four waypoint ints run source row, source column,
         * target row, target column, so swapping two of them links the wrong cells without any
         * error.
         */
        public CreateTransitData(long fromFloorId, long toFloorId, int fromWaypointRow, int fromWaypointCol, int toWaypointRow, int toWaypointCol, int type, String entranceName, String garageName, int isParkingGarage) {
            this.fromFloorId = fromFloorId;
            this.toFloorId = toFloorId;
            this.fromWaypointRow = fromWaypointRow;
            this.fromWaypointCol = fromWaypointCol;
            this.toWaypointRow = toWaypointRow;
            this.toWaypointCol = toWaypointCol;
            this.type = type;
            this.entranceName = entranceName;
            this.garageName = garageName;
            this.isParkingGarage = isParkingGarage;
        }
    }

    /**
     * The ids of the two transit ends the server created, one on each floor.
     */
    class CreateTransitResponse {
        /**
         * Gson fills fromId and toId by reflection; if a key is missing from the reply, its getter
         * returns 0.
         */
        @Expose
        @SerializedName("from_id")
        private long fromId;

        @Expose
        @SerializedName("to_id")
        private long toId;

        public long getFromId() {
            return fromId;
        }

        public long getToId() {
            return toId;
        }
    }
}
