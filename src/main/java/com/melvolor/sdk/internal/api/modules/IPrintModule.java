/*
 * Declares two Retrofit GET requests for a direction image, one for an outdoor map and one for an
 * indoor map, both parsed into DUrlt. They share a method name, and Java picks the overload from
 * the argument list.
 */
package com.melvolor.sdk.internal.api.modules;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface IPrintModule {

    /**
     * The outdoor overload sends the two label ids together with the from and to entrance
     * coordinates. Its seven parameters set it apart from the indoor overload's four.
     */
    @GET("print_outdoor_map")
    Call<DUrlt> getDirectionImage(@Query("json") int json,
                                            @Query("from_label_id") long from_label_id,
                                            @Query("from_entrance_lat") double from_entrance_lat,
                                            @Query("from_entrance_lng") double from_entrance_lng,
                                            @Query("to_entrance_lat") double to_entrance_lat,
                                            @Query("to_entrance_lng") double to_entrance_lng,
                                            @Query("to_label_id") long to_label_id);

    /**
     * The indoor overload identifies the map by image_id and sends only the two label ids.
     */
    @GET("print_map")
    Call<DUrlt> getDirectionImage(@Query("json") int json,
                                              @Query("image_id") long image_id,
                                              @Query("from_label_id") long from_label_id,
                                              @Query("to_label_id") long to_label_id);


    /**
     * Holds the server's reply to either request. It echoes the ids that were sent and adds the
     * generated file's name and path; the fields have getters only.
     */
    class DUrlt {
        @Expose
        @SerializedName("file_name")
        private String fileName;
        @Expose
        @SerializedName("file_path")
        private String filePath;
        @Expose
        @SerializedName("image_id")
        private long imageId;
        @Expose
        @SerializedName("from_label_id")
        private long fromLabelId;
        @Expose
        @SerializedName("to_label_id")
        private long toLabelId;

        public String getFileName() {
            return fileName;
        }

        public String getFilePath() {
            return filePath;
        }

        public long getImageId() {
            return imageId;
        }

        public long getFromLabelId() {
            return fromLabelId;
        }

        public long getToLabelId() {
            return toLabelId;
        }
    }

}
