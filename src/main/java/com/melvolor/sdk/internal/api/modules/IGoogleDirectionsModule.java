/*
 * Declares one Retrofit GET on the relative path json, resolved against the client's base URL,
 * which returns route details between two points. mode and optimize are plain strings, so the
 * caller must convert a TravelMode value before passing it.
 */
package com.melvolor.sdk.internal.api.modules;

import com.melvolor.sdk.api.modules.v1_1.googleDirections.GDirectionDetails;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * 导航
 */
public interface IGoogleDirectionsModule {

    /**
     * 出行方式：驾车、步行、自行车
     */
    enum TravelMode {
        DRIVING,
        WALKING,
        BICYCLING
    }

    /**
     * @param origin  开始位置
     * @param destination  终点位置
     * @param mode  导航过程模式
     * @param optimize  是否优化
     */
    @GET("json")
    Call<GDirectionDetails> getDirectionBetweenGeopoints(
            @Query("origin") String origin,
            @Query("destination") String destination,
            @Query("mode") String mode,
            @Query("optimize") String optimize);

}
