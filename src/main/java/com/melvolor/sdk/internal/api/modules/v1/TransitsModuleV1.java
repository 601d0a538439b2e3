/*
 * Wraps a Retrofit transits service behind ModuleTransits, with a blocking form and a callback
 * form of each operation. The operations list transits by floor id or by building, create a
 * transit between two floors, and delete by an id array. List lookups fall back to an empty list
 * rather than null when no body arrives, and the blocking forms do the same when an IOException is
 * printed. Create returns the two ids from its response as a long array, or null. Each operation's
 * private generate...Call helper builds the request, so both forms send the same data.
 */
package com.melvolor.sdk.internal.api.modules.v1;

import com.melvolor.sdk.api.CListResponse;
import com.melvolor.sdk.api.CResponse;
import com.melvolor.sdk.api.Callback;
import com.melvolor.sdk.api.ModuleTransits;
import com.melvolor.sdk.internal.api.AbstractModule;
import com.melvolor.sdk.internal.api.modules.ITransitsModule;
import com.melvolor.sdk.internal.api.modules.ITransitsModule.CreateTransitData;
import com.melvolor.sdk.internal.api.modules.ITransitsModule.CreateTransitResponse;
import com.melvolor.sdk.models.CBuilding;
import com.melvolor.sdk.models.CTransit;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class TransitsModuleV1 extends AbstractModule<ITransitsModule> implements ModuleTransits
{

    public TransitsModuleV1(final ITransitsModule module)
    {
        super(module);
    }

    /**
     * Returns the transits for one floor id. A missing body (any non-2xx reply) or a printed
     * IOException gives a new empty list; otherwise the body's list is returned as is.
     */
    @Override
    public List<CTransit> get(final long floorId)
    {
        try
        {
            final Call<CListResponse<CTransit>> call = this.generateGetTransitsCall(floorId);
            final Response<CListResponse<CTransit>> response = call.execute();
            final CListResponse<CTransit> body = response.body();
            if (body != null)
            {
                return body.getList();
            }
        }
        catch (final IOException e)
        {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    @Override
    public void get(final long floorId, final Callback<List<CTransit>> callback)
    {
        final Call<CListResponse<CTransit>> call = this.generateGetTransitsCall(floorId);
        call.enqueue(new retrofit2.Callback<CListResponse<CTransit>>()
        {
            @Override
            public void onResponse(final Call<CListResponse<CTransit>> call, final Response<CListResponse<CTransit>> response)
            {
                final CListResponse<CTransit> body = response.body();
                // Starts as an empty list and is replaced only when a body is present, matching
                // the blocking get's fallback. Error statuses still go through success here, not
                // failure.
                List<CTransit> transits = new ArrayList<>();
                if (body != null)
                {
                    transits = body.getList();
                }
                callback.success(transits);
            }

            @Override
            public void onFailure(final Call<CListResponse<CTransit>> call, final Throwable t)
            {
                callback.failure(t);
            }
        });
    }

    private Call<CListResponse<CTransit>> generateGetTransitsCall(final long floorId)
    {
        return this.module.get(floorId);
    }

    /**
     * Building form of get. The building's server id goes to getByVenue, and the same empty-list
     * fallback applies.
     */
    @Override
    public List<CTransit> get(final CBuilding building)
    {
        try
        {
            final Call<CListResponse<CTransit>> call = this.generateGetTransitsCall(building);
            final Response<CListResponse<CTransit>> response = call.execute();
            final CListResponse<CTransit> body = response.body();
            if (body != null)
            {
                return body.getList();
            }
        }
        catch (final IOException e)
        {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    @Override
    public void get(final CBuilding building, final Callback<List<CTransit>> callback)
    {
        final Call<CListResponse<CTransit>> call = this.generateGetTransitsCall(building);
        call.enqueue(new retrofit2.Callback<CListResponse<CTransit>>()
        {
            @Override
            public void onResponse(final Call<CListResponse<CTransit>> call, final Response<CListResponse<CTransit>> response)
            {
                final CListResponse<CTransit> body = response.body();
                List<CTransit> transits = new ArrayList<>();
                if (body != null)
                {
                    transits = body.getList();
                }
                callback.success(transits);
            }

            @Override
            public void onFailure(final Call<CListResponse<CTransit>> call, final Throwable t)
            {
                callback.failure(t);
            }
        });
    }

    private Call<CListResponse<CTransit>> generateGetTransitsCall(final CBuilding building)
    {
        return this.module.getByVenue(building.getServerId());
    }

    /**
     * Blocking create. All ten arguments are forwarded unchanged and in order, with no checks
     * here. The result is a two-element array: index 0 holds the response's from id and index 1
     * its to id. Example: a body with from id 11 and to id 12 gives {11, 12}. A missing body or an
     * IOException gives null.
     */
    @Override
    public long[] create(final long fromFloorId, final long toFloorId, final int fromWaypointRow, final int fromWaypointCol, final int
            toWaypointRow, final int toWaypointCol, final int type, final String entranceName, final String garageName, final int isParkingGarage)
    {
        try
        {
            final Call<CreateTransitResponse> call = this.generateCreateTransitsCall(fromFloorId, toFloorId, fromWaypointRow, fromWaypointCol,
                    toWaypointRow, toWaypointCol, type, entranceName, garageName, isParkingGarage);
            final Response<CreateTransitResponse> response = call.execute();
            final CreateTransitResponse body = response.body();
            if (body != null)
            {
                return new long[]{body.getFromId(), body.getToId()};
            }
        }
        catch (final IOException e)
        {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void create(final long fromFloorId, final long toFloorId, final int fromWaypointRow, final int fromWaypointCol, final int
            toWaypointRow, final int toWaypointCol, final int type, final String entranceName, final String garageName, final int isParkingGarage,
                       final Callback<long[]> callback)
    {
        final Call<CreateTransitResponse> call = this.generateCreateTransitsCall(fromFloorId, toFloorId, fromWaypointRow, fromWaypointCol,
                toWaypointRow, toWaypointCol, type, entranceName, garageName, isParkingGarage);
        call.enqueue(new retrofit2.Callback<CreateTransitResponse>()
        {
            @Override
            public void onResponse(final Call<CreateTransitResponse> call, final Response<CreateTransitResponse> response)
            {
                final CreateTransitResponse body = response.body();
                // Null mirrors the blocking create when no body arrives, so callers must
                // null-check before reading ids[0] or ids[1].
                long[] ids = null;
                if (body != null)
                {
                    ids = new long[]{body.getFromId(), body.getToId()};
                }
                callback.success(ids);
            }

            @Override
            public void onFailure(final Call<CreateTransitResponse> call, final Throwable t)
            {
                callback.failure(t);
            }
        });
    }

    /**
     * Argument order must match the CreateTransitData constructor exactly. Several parameters
     * share the int type, so a swapped row and column would still compile.
     */
    private Call<CreateTransitResponse> generateCreateTransitsCall(final long fromFloorId, final long toFloorId, final int fromWaypointRow,
                                                                   final int fromWaypointCol, final int toWaypointRow, final int toWaypointCol, final int type, final String entranceName,
                                                                   final String garageName, final int isParkingGarage)
    {
        final CreateTransitData data = new CreateTransitData(fromFloorId, toFloorId, fromWaypointRow, fromWaypointCol, toWaypointRow, toWaypointCol,
                type, entranceName, garageName, isParkingGarage);
        return this.module.create(data);
    }

    /**
     * Blocking delete that reads neither the status nor the body, and only prints an IOException.
     * The array goes to the service as given.
     */
    @Override
    public void delete(final long[] ids)
    {
        try
        {
            final Call<CResponse> response = this.generateDeleteTransitsCall(ids);
            response.execute();
        }
        catch (final IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Reports success(null) for every HTTP reply, error statuses included.
     */
    @Override
    public void delete(final long[] ids, final Callback<Void> callback)
    {
        final Call<CResponse> call = this.generateDeleteTransitsCall(ids);
        call.enqueue(new retrofit2.Callback<CResponse>()
        {
            @Override
            public void onResponse(final Call<CResponse> call, final Response<CResponse> response)
            {
                callback.success(null);
            }

            @Override
            public void onFailure(final Call<CResponse> call, final Throwable t)
            {
                callback.failure(t);
            }
        });
    }

    /**
     * ids is passed to the service with no checks on its length or contents.
     */
    private Call<CResponse> generateDeleteTransitsCall(final long[] ids)
    {
        return this.module.delete(ids);
    }
}
