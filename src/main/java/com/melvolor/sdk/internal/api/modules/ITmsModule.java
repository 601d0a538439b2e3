/*
 * Retrofit endpoints for theatre search and for the showings at one theatre; each sends a
 * caller-built map as query parameters, and the showings call also puts theatreId into the path.
 */
package com.melvolor.sdk.internal.api.modules;

import com.melvolor.sdk.api.modules.v1_1.tms.TMoviesResponse;
import com.melvolor.sdk.api.modules.v1_1.tms.TTheatresResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

public interface ITmsModule {
    @GET("theatres")
    Call<TTheatresResponse> getTheatres(@QueryMap Map<String, String> options);

    @GET("theatres/{theatreId}/showings")
    Call<TMoviesResponse> getMoviesInLocalTheatres(@Path(value = "theatreId") String theatreId, @QueryMap Map<String, String> options);
}
