package com.melvolor.sdk.api;

import com.melvolor.sdk.api.modules.v1_1.tms.TImage;
import com.melvolor.sdk.api.modules.v1_1.tms.TMoviesResponse;
import com.melvolor.sdk.api.modules.v1_1.tms.TTheatresResponse;
import com.melvolor.sdk.api.modules.v1_1.tms.TmsSearchRequest;

/**
 * Module for interacting with TMS movie and theatre data.
 */
public interface ModuleTms {


    /**
     * Get a list of the movies that are showing in local theatres.
     *
     * @param search A request object specifying the movies related to the request.
     * @return A list of the movies within the described theatre region.
     */
    TMoviesResponse getMoviesInLocalTheatres(TmsSearchRequest search);

    /** Asynchronous version of {@link #getMoviesInLocalTheatres(TmsSearchRequest) getMoviesInLocalTheatres}. */
    void getMoviesInLocalTheatres(TmsSearchRequest search, final Callback<TMoviesResponse> cb);

    /**
     * Get a list of the available theatres.
     *
     * @param search A request object specifying the theatres related to the request.
     * @return A list of the theatres within a region in TMS.
     */
    TTheatresResponse getTheatres(TmsSearchRequest search);

    /** Asynchronous version of {@link #getTheatres(TmsSearchRequest) getTheatres}. */
    void getTheatres(TmsSearchRequest search, final Callback<TTheatresResponse> cb);

    /**
     * Builds the URL for an image resource.
     * @param image Details of the image obtained from a TMS search.
     * @return The full URL of the image resource that can be downloaded.
     */
    String getImageUrl(TImage image);
}
