/*
 * Connects the adaptive display API calls to the SDK's display models and its local database. Each
 * operation has a private builder that turns a model into a Retrofit Call on the wrapped module. A
 * blocking variant runs that call with execute and hides I/O errors behind -1 or null. Callback
 * variants enqueue the call and pass the result to the caller's Callback. Variants that take an
 * IntermediateEvent run it with the result before reporting success, and the two nested events
 * update the stored copy to match. Listing a building's displays also writes each display, its ads
 * and the ad-display links to the database.
 */
package com.melvolor.sdk.internal.api.modules.v1;

import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.api.CListResponse;
import com.melvolor.sdk.api.CResponse;
import com.melvolor.sdk.api.Callback;
import com.melvolor.sdk.api.ModuleAdaptiveDisplays;
import com.melvolor.sdk.internal.api.AbstractModule;
import com.melvolor.sdk.internal.api.modules.IAdaptiveDisplaysModule;
import com.melvolor.sdk.internal.api.modules.IAdsModule;
import com.melvolor.sdk.models.CAd;
import com.melvolor.sdk.models.CAdAdaptiveDisplay;
import com.melvolor.sdk.models.CAdaptiveDisplay;
import com.melvolor.sdk.models.CBuilding;
import com.melvolor.sdk.models.CFloor;
import com.melvolor.sdk.models.MelvolorDatabase;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The create, update, delete and get methods only build a Call on the inherited module field and
 * decide how its reply reaches the caller.
 */
public class AdaptiveDisplaysModuleV1 extends AbstractModule<IAdaptiveDisplaysModule> implements ModuleAdaptiveDisplays {
    public AdaptiveDisplaysModuleV1(IAdaptiveDisplaysModule module) {
        super(module);
    }

    @Override
    public long create(final CAdaptiveDisplay adaptiveDisplay) {
        Call<IAdsModule.CreateResponse> cadCall = generateCreateAdaptiveDisplayCall(adaptiveDisplay);
        try {
            Response<IAdsModule.CreateResponse> executed = cadCall.execute();
            IAdsModule.CreateResponse response = executed.body();
            if (response != null) {
                return response.getId();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return -1;
    }

    @Override
    public void create(final CAdaptiveDisplay adaptiveDisplay, final Callback<Long> callback) {
        Call<IAdsModule.CreateResponse> cadCall = generateCreateAdaptiveDisplayCall(adaptiveDisplay);
        cadCall.enqueue(new retrofit2.Callback<IAdsModule.CreateResponse>() {
            @Override
            public void onResponse(Call<IAdsModule.CreateResponse> call, Response<IAdsModule.CreateResponse> response) {
                IAdsModule.CreateResponse body = response.body();
                long serverId = -1;
                if (body != null) {
                    serverId = body.getId();
                }
                callback.success(serverId);
            }

            @Override
            public void onFailure(Call<IAdsModule.CreateResponse> call, Throwable t) {
                callback.failure(t);
            }
        });
    }

    @Override
    public void create(final CAdaptiveDisplay adaptiveDisplay, final IntermediateEvent intermediateEvent, final Callback<Long> callback) {
        Call<IAdsModule.CreateResponse> cadCall = generateCreateAdaptiveDisplayCall(adaptiveDisplay);
        cadCall.enqueue(new retrofit2.Callback<IAdsModule.CreateResponse>() {
            @Override
            public void onResponse(Call<IAdsModule.CreateResponse> call, Response<IAdsModule.CreateResponse> response) {
                IAdsModule.CreateResponse body = response.body();
                long serverId = -1;
                if (body != null) {
                    serverId = body.getId();
                }
                // The event gets the same id as the callback, -1 included, and it runs first, so
                // with SaveIntermediateEvent the display is stored before the caller is told.
                intermediateEvent.doEvent(adaptiveDisplay, serverId);
                callback.success(serverId);
            }

            @Override
            public void onFailure(Call<IAdsModule.CreateResponse> call, Throwable t) {
                callback.failure(t);
            }
        });
    }

    /**
     * The display's floor and position must both be set, or a NullPointerException is thrown
     * before any request exists.
     */
    private Call<IAdsModule.CreateResponse> generateCreateAdaptiveDisplayCall(CAdaptiveDisplay cad) {
        // The floor's server id goes into the request, and the second field is always null
        // here. Longitude comes before latitude in this constructor, unlike LatLng.
        IAdaptiveDisplaysModule.AdaptiveDisplay adaptiveDisplay = new IAdaptiveDisplaysModule.AdaptiveDisplay(
                cad.getFloor().getServerId(),
                null,
                cad.getOrientation(),
                cad.getPosition().longitude,
                cad.getPosition().latitude,
                cad.getName(),
                cad.getMode(),
                cad.getMaximumUpdateRate()
        );
        // This only builds the Call; nothing goes over the network until execute or enqueue is
        // called on it.
        return module.create(adaptiveDisplay);
    }

    @Override
    public void update(final CAdaptiveDisplay adaptiveDisplay) {
        Call<CResponse> cadCall = generateUpdateAdaptiveDisplayCall(adaptiveDisplay);
        try {
            cadCall.execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void update(final CAdaptiveDisplay adaptiveDisplay, final Callback<Void> callback) {
        generateUpdateAdaptiveDisplayCall(adaptiveDisplay).enqueue(new retrofit2.Callback<CResponse>() {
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

    @Override
    public void update(final CAdaptiveDisplay adaptiveDisplay, final IntermediateEvent intermediateEvent, final Callback<Void> callback) {
        Call<CResponse> cadCall = generateUpdateAdaptiveDisplayCall(adaptiveDisplay);
        cadCall.enqueue(new retrofit2.Callback<CResponse>() {
            @Override
            public void onResponse(Call<CResponse> call, Response<CResponse> response) {
                // Void-typed events receive null as their value, and the event runs on any HTTP
                // status, before the caller's success.
                intermediateEvent.doEvent(adaptiveDisplay, null);
                callback.success(null);
            }

            @Override
            public void onFailure(Call<CResponse> call, Throwable t) {
                callback.failure(t);
            }
        });
    }

    private Call<CResponse> generateUpdateAdaptiveDisplayCall(CAdaptiveDisplay cad) {
        // Unlike create, which maps fields one by one, the request here is built from the whole
        // model through a constructor that takes the model.
        IAdaptiveDisplaysModule.AdaptiveDisplay adaptiveDisplay = new IAdaptiveDisplaysModule.AdaptiveDisplay(
                cad
        );
        return module.update(adaptiveDisplay);
    }

    @Override
    public void delete(final long id) {
        Call<CResponse> cadCall = generateDeleteAdaptiveDisplayCall(id);
        try {
            cadCall.execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void delete(final long id, final Callback<Void> callback) {
        generateDeleteAdaptiveDisplayCall(id).enqueue(new retrofit2.Callback<CResponse>() {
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

    private Call<CResponse> generateDeleteAdaptiveDisplayCall(long id) {
        return module.delete(id);
    }

    @Override
    public List<CAdaptiveDisplay> get(final CBuilding building) {
        Call<CListResponse<IAdaptiveDisplaysModule.AdaptiveDisplay>> listCall = generateGetAdaptiveDisplayCall(building);
        try {
            Response<CListResponse<IAdaptiveDisplaysModule.AdaptiveDisplay>> list = listCall.execute();
            CListResponse<IAdaptiveDisplaysModule.AdaptiveDisplay> body = list.body();
            if (body != null) {
                return fillAdaptiveDisplaysList(building, body.getList());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void get(final CBuilding building, final Callback<List<CAdaptiveDisplay>> callback) {
        Call<CListResponse<IAdaptiveDisplaysModule.AdaptiveDisplay>> cadCall = generateGetAdaptiveDisplayCall(building);
        cadCall.enqueue(new retrofit2.Callback<CListResponse<IAdaptiveDisplaysModule.AdaptiveDisplay>>() {
            @Override
            public void onResponse(Call<CListResponse<IAdaptiveDisplaysModule.AdaptiveDisplay>> call, Response<CListResponse<IAdaptiveDisplaysModule.AdaptiveDisplay>> response) {
                CListResponse<IAdaptiveDisplaysModule.AdaptiveDisplay> body = response.body();
                if (body != null) {
                    List<CAdaptiveDisplay> cAdaptiveDisplays = fillAdaptiveDisplaysList(building, body.getList());
                    callback.success(cAdaptiveDisplays);
                } else {
                    // Unlike create, a missing body counts as a failure here: a 404 reply, for
                    // example, becomes IOException("HTTP 404").
                    callback.failure(new IOException("HTTP " + response.code()));
                }
            }

            @Override
            public void onFailure(Call<CListResponse<IAdaptiveDisplaysModule.AdaptiveDisplay>> call, Throwable t) {
                callback.failure(t);
            }
        });
    }

    private Call<CListResponse<IAdaptiveDisplaysModule.AdaptiveDisplay>> generateGetAdaptiveDisplayCall(CBuilding building) {
        // The building is looked up by its server id, so it must already have one.
        return module.get(building.getServerId());
    }

    // Builds the display models and stores displays, their ads and the ad-display links in the local database.
    private List<CAdaptiveDisplay> fillAdaptiveDisplaysList(CBuilding building, List<IAdaptiveDisplaysModule.AdaptiveDisplay> adaptiveDisplays) {
        // The returned list holds each freshly built display, not the stored copy that it was
        // merged into.
        List<CAdaptiveDisplay> cadList = new ArrayList<>();
        for (IAdaptiveDisplaysModule.AdaptiveDisplay ad : adaptiveDisplays) {
            // The response's floor id must name a floor this building holds; if getFloor returns
            // null, the next line throws NullPointerException.
            CFloor floor = building.getFloor(ad.getFloorId());
            CAdaptiveDisplay cad = new CAdaptiveDisplay(floor.getServerId());
            cad.setServerId(ad.getServerId());
            cad.setName(ad.getName());
            cad.setMode(ad.getMode());
            cad.setOrientation(ad.getOrientation());
            // LatLng takes latitude first, which is the reverse of the argument order used when
            // the create request is built.
            cad.setPosition(new LatLng(ad.getLatitude(), ad.getLongitude()));
            cad.setMaximumUpdateRate(ad.getUpdateRate());


            // If a display is already stored under this server id, it takes the fresh values
            // through copyFrom and is written back. Otherwise the fresh object itself is stored.
            CAdaptiveDisplay cadFull = MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).adaptiveDisplayDao().get(cad.getServerId());
            if (cadFull == null) {
                cadFull = cad;
            } else {
                cadFull.copyFrom(cad);
            }
            MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).adaptiveDisplayDao().add(cadFull);

            List<CAd> ads = new ArrayList<>();
            for (IAdsModule.AdHttpResponse responseAd : ad.getAdvertisements()) {
                // Each ad is converted against the building, inserted, then linked to the display
                // by pairing the two server ids, so a display with two ads yields two link rows.
                CAd cAd = responseAd.getAd(building);

                MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).adDao().insert(cAd);
                ads.add(cAd);

                CAdAdaptiveDisplay cAdAdaptiveDisplay = new CAdAdaptiveDisplay(cAd.getServerId(), cadFull.getServerId());
                MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).adAdaptiveDisplayDao().add(cAdAdaptiveDisplay);
            }
            // The ad list is set on the fresh object only after the display row above was written.
            cad.setAdvertisements(ads);
            cadList.add(cad);
        }

        return cadList;
    }

    public static class UpdateIntermediateEvent implements IntermediateEvent<CAdaptiveDisplay, Void> {
        @Override
        public void doEvent(CAdaptiveDisplay cAdaptiveDisplay, Void nothing) {
            CAdaptiveDisplay adaptiveDisplay = MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).adaptiveDisplayDao().get(cAdaptiveDisplay.getServerId());
            if (cAdaptiveDisplay.getMode() != CAdaptiveDisplay.MODE_DYNAMIC) {
                MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).adaptiveDisplayDao().delete(adaptiveDisplay);
            }
            if (adaptiveDisplay != null) {
                adaptiveDisplay.copyFrom(cAdaptiveDisplay);
                adaptiveDisplay.saveAllModels();
            }
        }
    }

    public static class SaveIntermediateEvent implements IntermediateEvent<CAdaptiveDisplay, Long> {
        @Override
        public void doEvent(CAdaptiveDisplay cAdaptiveDisplay, Long serverId) {
            // serverId is the id that create passed on, -1 when the reply had no body. It is set
            // before saveAllModels so the saved model carries it.
            cAdaptiveDisplay.setServerId(serverId);
            cAdaptiveDisplay.saveAllModels();
        }
    }
}
