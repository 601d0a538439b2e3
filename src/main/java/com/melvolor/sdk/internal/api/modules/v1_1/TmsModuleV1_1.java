/*
 * Exposes the TMS movie and theatre lookups through ModuleTms by turning a TmsSearchRequest into
 * Retrofit calls on the wrapped ITmsModule interface. Each lookup has a blocking form and a
 * callback form, and both share one private factory that builds the Call from a map of query
 * parameters, leaving out any field that is blank or below its threshold. The blocking forms
 * return null when execute() throws an IOException. Theatre lookups replace a missing body with an
 * empty result list, but movie lookups pass a null body through unchanged. Image URLs are built
 * locally from a TImage, with no network call.
 */
package com.melvolor.sdk.internal.api.modules.v1_1;

import android.net.Uri;
import android.text.TextUtils;

import com.melvolor.sdk.api.Callback;
import com.melvolor.sdk.api.ModuleTms;
import com.melvolor.sdk.api.modules.v1_1.tms.TImage;
import com.melvolor.sdk.api.modules.v1_1.tms.TMoviesResponse;
import com.melvolor.sdk.api.modules.v1_1.tms.TTheatresResponse;
import com.melvolor.sdk.api.modules.v1_1.tms.TmsSearchRequest;
import com.melvolor.sdk.internal.api.AbstractModule;
import com.melvolor.sdk.internal.api.modules.ITmsModule;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class TmsModuleV1_1 extends AbstractModule<ITmsModule> implements ModuleTms {
    public TmsModuleV1_1(ITmsModule module) {
        super(module);
    }

    @Override
    public TMoviesResponse getMoviesInLocalTheatres(TmsSearchRequest searchRequest) {
        try {
            return generateGetMoviesInLocalTheatresCall(searchRequest).execute().body();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    @Override
    public void getMoviesInLocalTheatres(TmsSearchRequest searchRequest, final Callback<TMoviesResponse> callback) {
        // onResponse fires for every HTTP response, error codes included, so callback.success can
        // receive a null body. Only transport failures reach callback.failure.
        generateGetMoviesInLocalTheatresCall(searchRequest).enqueue(new retrofit2.Callback<TMoviesResponse>() {
            @Override
            public void onResponse(Call<TMoviesResponse> call, Response<TMoviesResponse> response) {
                callback.success(response.body());
            }

            @Override
            public void onFailure(Call<TMoviesResponse> call, Throwable t) {
                callback.failure(t);
            }
        });
    }

    /**
     * The theatre id goes to the interface as its own argument and also into the parameter map
     * under "theatreId" when it is not empty.
     */
    private Call<TMoviesResponse> generateGetMoviesInLocalTheatresCall(TmsSearchRequest searchRequest) {
        final Map<String, String> requestData = generateRequestMovieData(searchRequest);
        return module.getMoviesInLocalTheatres(searchRequest.getTheatreId(), requestData);
    }

    /**
     * Adds a key only when its value is set. For example, theatreId "", startDate "2020-01-01",
     * numbers 0, imageSize null and imageText false yield {startDate, imageText="false"}.
     */
    private Map<String, String> generateRequestMovieData(TmsSearchRequest searchRequest) {
        final Map<String, String> data = new HashMap<>();
        final String theatreId = searchRequest.getTheatreId();
        if (!TextUtils.isEmpty(theatreId)) {
            data.put("theatreId", theatreId);
        }
        final String startDate = searchRequest.getStartDate();
        if (!TextUtils.isEmpty(startDate)) {
            data.put("startDate", startDate);
        }
        // A value of 1 or more is sent as numDays, so 1 gives "numDays=1". The theatre query below
        // sends its count only for 2 or more.
        if (searchRequest.getNumbers() >= 1) {
            data.put("numDays", String.valueOf(searchRequest.getNumbers()));
        }
        final String imageSize = searchRequest.getImageSize();
        if (!TextUtils.isEmpty(imageSize)) {
            data.put("imageSize", imageSize);
        }
        // The nullable Boolean is tri-state: null leaves the key out, and true or false is sent as
        // the text "true" or "false".
        final Boolean imageText = searchRequest.getImageText();
        if (imageText != null) {
            data.put("imageText", String.valueOf(imageText));
        }
        return data;
    }

    @Override
    public TTheatresResponse getTheatres(TmsSearchRequest searchRequest) {
        try {
            // An empty list replaces a null body so callers can tell an HTTP error or empty reply
            // (empty result) from an IOException (null).
            TTheatresResponse response = generateGetTheatresCall(searchRequest).execute().body();
            if (response == null) {
                response = new TTheatresResponse();
                response.setResult(new ArrayList<>());
            }
            return response;
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    @Override
    public void getTheatres(TmsSearchRequest searchRequest, final Callback<TTheatresResponse> callback) {
        generateGetTheatresCall(searchRequest).enqueue(new retrofit2.Callback<TTheatresResponse>() {
            @Override
            public void onResponse(Call<TTheatresResponse> call, Response<TTheatresResponse> response) {
                // Mirrors the blocking form: a null body becomes an empty result, so success never
                // receives null here.
                TTheatresResponse result = response.body();
                if (result == null) {
                    result = new TTheatresResponse();
                    result.setResult(new ArrayList<>());
                }
                callback.success(result);
            }

            @Override
            public void onFailure(Call<TTheatresResponse> call, Throwable t) {
                callback.failure(t);
            }
        });
    }

    private Call<TTheatresResponse> generateGetTheatresCall(TmsSearchRequest searchRequest) {
        final Map<String, String> requestData = generateRequestTheatresData(searchRequest);
        return module.getTheatres(requestData);
    }

    /**
     * Same skip-if-unset rule as the movie parameters, but with numeric thresholds instead of
     * emptiness checks.
     */
    private Map<String, String> generateRequestTheatresData(TmsSearchRequest searchRequest) {
        final Map<String, String> data = new HashMap<>();
        final String zip = searchRequest.getZip();
        if (!TextUtils.isEmpty(zip)) {
            data.put("zip", zip);
        }
        // Only values above -100 are sent, so every real latitude (-90 to 90) passes, 0.0
        // included, and anything at or below -100 is treated as absent. Longitude uses -200 the
        // same way.
        if (searchRequest.getLat() > -100) {
            data.put("lat", String.valueOf(searchRequest.getLat()));
        }
        if (searchRequest.getLng() > -200) {
            data.put("lng", String.valueOf(searchRequest.getLng()));
        }
        // A count of 1 or less is left out. For example, numbers 1 sends no numTheatres, and
        // numbers 5 sends "numTheatres=5".
        if (searchRequest.getNumbers() > 1) {
            data.put("numTheatres", String.valueOf(searchRequest.getNumbers()));
        }
        if (searchRequest.getRadius() > 0) {
            data.put("radius", String.valueOf(searchRequest.getRadius()));
        }
        final String units = searchRequest.getUnits();
        if (!TextUtils.isEmpty(units)) {
            data.put("units", units);
        }
        return data;
    }

    @Override
    public String getImageUrl(TImage image) {
        final Uri.Builder builder = new Uri.Builder();
        builder.scheme("http")
                .authority("developer.tmsimg.com")
                .appendPath(image.getUri())
                .appendQueryParameter("w", String.valueOf(image.getWidth()))
                .appendQueryParameter("h", String.valueOf(image.getHeight()))
                .appendQueryParameter("api_key", "YOUR_TMS_API_KEY");
        return builder.build().toString();
    }
}
