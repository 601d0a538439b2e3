/*
 * Asks the directions service for a route between two LatLng points. Each argument is turned into
 * a string before the Retrofit call is built. The blocking form returns the parsed
 * GDirectionDetails, or null on an IOException or a missing body. The async form passes the body,
 * which may be null, straight to callback.success.
 */
package com.melvolor.sdk.internal.api.modules.v1_1;

import com.melvolor.sdk.api.Callback;
import com.melvolor.sdk.api.ModuleGoogleDirections;
import com.melvolor.sdk.api.modules.v1_1.googleDirections.GDirectionDetails;
import com.melvolor.sdk.internal.api.AbstractModule;
import com.melvolor.sdk.internal.api.modules.IGoogleDirectionsModule;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Response;

public class GoogleDirectionsModuleV1_1 extends AbstractModule<IGoogleDirectionsModule> implements ModuleGoogleDirections {
    public GoogleDirectionsModuleV1_1(IGoogleDirectionsModule module) {
        super(module);
    }

    @Override
    public GDirectionDetails getDirectionBetweenGeopoints(LatLng start, LatLng end, IGoogleDirectionsModule.TravelMode mode, boolean optimize) {
        try {
            Response<GDirectionDetails> response = generateGetDirectionBetweenGeopointsCall(start, end, mode, optimize).execute();
            final GDirectionDetails body = response.body();
            // The body is null for a non-2xx status, so such responses return null, the same as an
            // IOException.
            return body != null ? body : null;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private Call<GDirectionDetails> generateGetDirectionBetweenGeopointsCall(LatLng start, LatLng end, IGoogleDirectionsModule.TravelMode mode, boolean optimize) {
        // Double concatenation uses Double.toString, which always writes '.' as the decimal
        // separator. For example, latitude 52.5 and longitude 13.4 give "52.5,13.4".
        final String s = start.latitude + "," + start.longitude;
        final String e = end.latitude + "," + end.longitude;
        // Locale.ROOT keeps lowercasing independent of the device locale. For example, a
        // toString() of "DRIVING" becomes "driving" even under a Turkish locale.
        final String m = mode.toString().toLowerCase(Locale.ROOT);
        // The flag is sent as the text "true" or "false".
        final String o = String.valueOf(optimize);

        return module.getDirectionBetweenGeopoints(s, e, m, o);
    }

    @Override
    public void getDirectionBetweenGeopoints(LatLng start, LatLng end, IGoogleDirectionsModule.TravelMode mode, boolean optimize, final Callback<GDirectionDetails> callback) {
        generateGetDirectionBetweenGeopointsCall(start, end, mode, optimize).enqueue(new retrofit2.Callback<GDirectionDetails>() {
            @Override
            public void onResponse(Call<GDirectionDetails> call, Response<GDirectionDetails> response) {
                // A non-2xx status arrives with a null body and is reported as success(null).
                callback.success(response.body());
            }

            @Override
            public void onFailure(Call<GDirectionDetails> call, Throwable t) {
                callback.failure(t);
            }
        });
    }
}
