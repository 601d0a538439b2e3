/*
 * Wraps the icon endpoints of the Retrofit interface held in `module` behind the `ModuleIcons`
 * API, offering a blocking and a callback-based variant of create, update, delete and location
 * update. Each pair shares one private `generate...Call` helper that packs the arguments into a
 * request-data object and asks `module` for a fresh `Call`. The blocking variants run `execute()`
 * on the calling thread and swallow `IOException`. The callback variants `enqueue()` the call and
 * forward Retrofit's result to the SDK `Callback`.
 */
package com.melvolor.sdk.internal.api.modules.v1;

import com.melvolor.sdk.api.CResponse;
import com.melvolor.sdk.api.Callback;
import com.melvolor.sdk.api.ModuleIcons;
import com.melvolor.sdk.internal.api.AbstractModule;
import com.melvolor.sdk.internal.api.modules.IIconsModule;
import com.melvolor.sdk.internal.api.modules.ILabelsModule;
import com.melvolor.sdk.models.CIcon;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

public class IconsModuleV1 extends AbstractModule<IIconsModule> implements ModuleIcons {

    public IconsModuleV1(IIconsModule module) {
        super(module);
    }

    @Override
    public CreateIconResponse update(com.melvolor.sdk.models.CIcon icon, String base64) {
        // Blocks until the server answers, so this must not run on a thread that cannot wait. The
        // result is null when Retrofit gets a non-2xx status (it leaves `body()` null then) or
        // when an `IOException` is caught and printed.
        try {
            Call<CreateIconResponse> call = generateUpdateIconCall(icon, base64);
            Response<CreateIconResponse> response = call.execute();
            return response.body();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void update(com.melvolor.sdk.models.CIcon icon, String base64,  final Callback<CreateIconResponse> callback) {
        Call<CreateIconResponse> call = generateUpdateIconCall(icon, base64);
        // Retrofit calls `onResponse` for every HTTP reply, including error statuses, so `success`
        // can receive a null body. `failure` is reached only when no usable response arrives, such
        // as a network error.
        call.enqueue(new retrofit2.Callback<CreateIconResponse>() {
            @Override
            public void onResponse(Call<CreateIconResponse> call, Response<CreateIconResponse> response) {
                callback.success(response.body());
            }

            @Override
            public void onFailure(Call<CreateIconResponse> call, Throwable t) {
                callback.failure(t);
            }
        });
    }

    /**
     * A Retrofit `Call` can be executed or enqueued only once, so each public method builds its
     * own call through this helper rather than sharing one.
     */
    private Call<CreateIconResponse> generateUpdateIconCall(com.melvolor.sdk.models.CIcon icon, String base64) {
        IIconsModule.UpdateIconData data = new IIconsModule.UpdateIconData(icon, base64);
        return module.update(data);
    }

    @Override
    public CreateIconResponse create(com.melvolor.sdk.models.CIcon icon, String base64) {
        try {
            Call<CreateIconResponse> call = generateCreateIconCall(icon, base64);
            Response<CreateIconResponse> response = call.execute();
            return response.body();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void create(com.melvolor.sdk.models.CIcon icon, String base64, final Callback<CreateIconResponse> callback) {
        Call<CreateIconResponse> call = generateCreateIconCall(icon, base64);
        call.enqueue(new retrofit2.Callback<CreateIconResponse>() {
            @Override
            public void onResponse(Call<CreateIconResponse> call, Response<CreateIconResponse> response) {
                callback.success(response.body());
            }

            @Override
            public void onFailure(Call<CreateIconResponse> call, Throwable t) {
                callback.failure(t);
            }
        });
    }

    private Call<CreateIconResponse> generateCreateIconCall(com.melvolor.sdk.models.CIcon icon, String base64) {
        IIconsModule.CreateIconData data = new IIconsModule.CreateIconData(icon, base64);
        return module.create(data);
    }

    /**
     * The `CResponse` body is discarded, so an HTTP error status goes unreported. Only an
     * `IOException` is caught, and it is just printed.
     */
    @Override
    public void delete(long iconId) {
        try {
            Call<CResponse> call = generateDeleteIconCall(iconId);
            call.execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void delete(long iconId, final Callback<Void> callback) {
        Call<CResponse> call = generateDeleteIconCall(iconId);
        call.enqueue(new retrofit2.Callback<CResponse>() {
            @Override
            public void onResponse(Call<CResponse> call, Response<CResponse> response) {
                // No payload is passed on, and this fires for any HTTP status the server returns.
                callback.success(null);
            }

            @Override
            public void onFailure(Call<CResponse> call, Throwable t) {
                callback.failure(t);
            }
        });
    }

    private Call<CResponse> generateDeleteIconCall(long iconId) {
        return module.delete(iconId);
    }

    @Override
    public void updateLocation(long iconId, LatLng newPosition) {
        try {
            Call<CResponse> call = generateUpdateIconLocationCall(iconId, newPosition);
            call.execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void updateLocation(long iconId, LatLng newPosition, final Callback<Void> callback) {
        Call<CResponse> call = generateUpdateIconLocationCall(iconId, newPosition);
        call.enqueue(new retrofit2.Callback<CResponse>() {
            @Override
            public void onResponse(Call<CResponse> call, Response<CResponse> response) {
                callback.success(null);
            }

            @Override
            public void onFailure(Call<CResponse> call, Throwable t) {
                callback.failure(t);
            }
        });
    }

    /**
     * The location payload is built with the labels module's `UpdateLabelLocationData` type,
     * filled with the icon id in place of a label id.
     */
    private Call<CResponse> generateUpdateIconLocationCall(long iconId, LatLng newPosition) {
        ILabelsModule.UpdateLabelLocationData labelData = new ILabelsModule.UpdateLabelLocationData(iconId, newPosition);
        return module.updateLocation(labelData);
    }
}
