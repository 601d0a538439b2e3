/*
 * Connects the ad API calls to CAd models and the local ad table. Create, update and delete each
 * build a Retrofit Call from the ad. They then either execute it, hiding I/O errors behind -1,
 * null or silence, or enqueue it and pass the result to a Callback. Listing a building's ads and
 * listing ads by audience filter both pass the reply through processResponse. That step drops
 * unnamed ads, stores the rest and reuses a stored ad whose server id is already known.
 */
package com.melvolor.sdk.internal.api.modules.v1;

import android.text.TextUtils;

import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.api.CListResponse;
import com.melvolor.sdk.api.CResponse;
import com.melvolor.sdk.api.Callback;
import com.melvolor.sdk.api.ModuleAds;
import com.melvolor.sdk.internal.api.AbstractModule;
import com.melvolor.sdk.internal.api.modules.IAdsModule;
import com.melvolor.sdk.models.CAd;
import com.melvolor.sdk.models.CBuilding;
import com.melvolor.sdk.models.MelvolorDatabase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class AdsModuleV1 extends AbstractModule<IAdsModule> implements ModuleAds {
    public AdsModuleV1(IAdsModule module) {
        super(module);
    }

    @Override
    public long create(final CAd ad) {
        Call<IAdsModule.CreateResponse> cadCall = generateCreateAdCall(ad);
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
    public void create(final CAd ad, final Callback<Long> callback) {
        generateCreateAdCall(ad).enqueue(new retrofit2.Callback<IAdsModule.CreateResponse>() {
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

    private Call<IAdsModule.CreateResponse> generateCreateAdCall(CAd ad) {
        // Create and update send the same request built from the whole ad; only the endpoint
        // differs.
        IAdsModule.AdHttpRequest adHttpRequest = new IAdsModule.AdHttpRequest(ad);
        return module.create(adHttpRequest);
    }

    @Override
    public void update(final CAd ad) {
        Call<CResponse> cadCall = generateUpdateAdCall(ad);
        try {
            cadCall.execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void update(final CAd ad, final Callback<Void> callback) {
        Call<CResponse> cadCall = generateUpdateAdCall(ad);
        cadCall.enqueue(new retrofit2.Callback<CResponse>() {
            @Override
            public void onResponse(Call<CResponse> call, Response<CResponse> response) {
                // Success is reported on any HTTP status, and the reply body is never inspected.
                callback.success(null);
            }

            @Override
            public void onFailure(Call<CResponse> call, Throwable t) {
                callback.failure(t);
            }
        });
    }

    private Call<CResponse> generateUpdateAdCall(CAd ad) {
        IAdsModule.AdHttpRequest adHttpRequest = new IAdsModule.AdHttpRequest(ad);
        return module.update(adHttpRequest);
    }

    @Override
    public void delete(final CAd advertisement) {
        Call<CResponse> cadCall = generateDeleteAdCall(advertisement);
        try {
            cadCall.execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void delete(final CAd advertisement, final Callback<Void> callback) {
        Call<CResponse> cadCall = generateDeleteAdCall(advertisement);
        cadCall.enqueue(new retrofit2.Callback<CResponse>() {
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

    private Call<CResponse> generateDeleteAdCall(CAd ad) {
        // Only the server id is sent, so no other part of the ad affects the delete.
        return module.delete(ad.getServerId());
    }

    @Override
    public List<CAd> get(final CBuilding building) {
        Call<CListResponse<IAdsModule.AdHttpResponse>> listCall = generateGetAdsCall(building);
        try {
            Response<CListResponse<IAdsModule.AdHttpResponse>> list = listCall.execute();
            CListResponse<IAdsModule.AdHttpResponse> body = list.body();
            if (body != null) {
                return processResponse(building, body);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void get(final CBuilding building, final Callback<List<CAd>> callback) {
        Call<CListResponse<IAdsModule.AdHttpResponse>> listCall = generateGetAdsCall(building);
        listCall.enqueue(new retrofit2.Callback<CListResponse<IAdsModule.AdHttpResponse>>() {
            @Override
            public void onResponse(Call<CListResponse<IAdsModule.AdHttpResponse>> call, Response<CListResponse<IAdsModule.AdHttpResponse>> response) {
                CListResponse<IAdsModule.AdHttpResponse> body = response.body();
                if (body != null) {
                    callback.success(processResponse(building, body));
                } else {
                    // A missing body, as on an error status, becomes a failure that carries the
                    // code, e.g. "Empty response, HTTP 500".
                    callback.failure(new IOException("Empty response, HTTP " + response.code()));
                }
            }

            @Override
            public void onFailure(Call<CListResponse<IAdsModule.AdHttpResponse>> call, Throwable t) {
                callback.failure(t);
            }
        });
    }

    private Call<CListResponse<IAdsModule.AdHttpResponse>> generateGetAdsCall(CBuilding building) {
        // Ads are requested by building name, whereas adaptive displays are requested by building
        // server id.
        return module.get(building.getName());
    }

    @Override
    public List<CAd> getByFilter(CBuilding building, IAdsModule.AdHttpRequest adHttpRequest) {
        Response<CListResponse<IAdsModule.AdHttpResponse>> execute = null;
        if (adHttpRequest == null) {
            try {
                execute = generateGetAdsByFilterCall().execute();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        } else {
            // Both flags are sent as integers, true as 1 and false as 0, so a married request
            // without kids sends 1 and 0.
            boolean married;
            boolean hasKids;
            try {
                married = adHttpRequest.getIsMarried();
                hasKids = adHttpRequest.getHasKids();

                execute = generateGetAdsByFilterCall(adHttpRequest.getGenderTarget(),
                        married ? 1 : 0, adHttpRequest.getLowerAgeTarget(),
                        adHttpRequest.getUpperAgeTarget(),
                        hasKids ? 1 : 0).execute();

            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
        // execute cannot be null here, because both failing paths return from their catch blocks.
        CListResponse<IAdsModule.AdHttpResponse> body = execute.body();
        if (body != null) {
            return processResponse(building, body);
        }
        return null;
    }

    @Override
    public void getByFilter(final CBuilding building, IAdsModule.AdHttpRequest adHttpRequest, final Callback<List<CAd>> callback) {
        // One adapter serves both the filtered and the unfiltered call, so both handle an empty
        // body the same way the async get does.
        retrofit2.Callback<CListResponse<IAdsModule.AdHttpResponse>> adapter = new retrofit2.Callback<CListResponse<IAdsModule.AdHttpResponse>>() {
            @Override
            public void onResponse(Call<CListResponse<IAdsModule.AdHttpResponse>> call, Response<CListResponse<IAdsModule.AdHttpResponse>> response) {
                CListResponse<IAdsModule.AdHttpResponse> body = response.body();
                if (body != null) {
                    callback.success(processResponse(building, body));
                } else {
                    callback.failure(new IOException("Empty response, HTTP " + response.code()));
                }
            }

            @Override
            public void onFailure(Call<CListResponse<IAdsModule.AdHttpResponse>> call, Throwable t) {
                callback.failure(t);
            }
        };
        if (adHttpRequest == null) {
            generateGetAdsByFilterCall().enqueue(adapter);
        } else {
            generateGetAdsByFilterCall(adHttpRequest.getGenderTarget(),
                    adHttpRequest.getIsMarried() ? 1 : 0,
                    adHttpRequest.getLowerAgeTarget(),
                    adHttpRequest.getUpperAgeTarget(),
                    adHttpRequest.getHasKids() ? 1 : 0).enqueue(adapter);
        }
    }

    private Call<CListResponse<IAdsModule.AdHttpResponse>> generateGetAdsByFilterCall() {
        return module.getByFilter();
    }

    private Call<CListResponse<IAdsModule.AdHttpResponse>> generateGetAdsByFilterCall(int gender, int isMerried, int ageFrom, int ageTo, int hasKids) {
        return module.getByFilter(gender, isMerried, ageFrom, ageTo, hasKids);
    }

    private List<CAd> processResponse(CBuilding building, CListResponse<IAdsModule.AdHttpResponse> responses) {
        // The list keeps the order of the reply, minus skipped entries, and holds the stored,
        // merged ads rather than fresh conversions.
        List<CAd> list = new ArrayList<>();
        for (IAdsModule.AdHttpResponse response : responses.getList()) {
            // An entry with a null or empty name is neither stored nor returned, so a reply of
            // three ads with one unnamed yields a list of two.
            if (TextUtils.isEmpty(response.getName())) {
                continue;
            }
            // For a known server id, the stored object takes the converted values through
            // copyFrom. For an unknown one, the conversion itself is used. insert is called in
            // both cases, for existing ads as well as new ones.
            CAd fullAd = CAd.load(response.getServerId());
            if (fullAd == null) {
                fullAd = response.getAd(building);

                MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).adDao().insert(fullAd);
            } else {
                fullAd.copyFrom(response.getAd(building));
                MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).adDao().insert(fullAd);
            }
            list.add(fullAd);
        }
        return list;
    }
}
