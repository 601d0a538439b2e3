/*
 * Wraps a Retrofit tours service behind ModuleTours, pairing every operation with a blocking form
 * that calls execute() and a callback form that calls enqueue(). Lookups and waypoint additions
 * unwrap the list from a CListResponse body, create reads the new tour id, and delete sends only
 * the id. Each operation has a private generate...Call helper, so both forms send the same
 * request. When no body arrives, the list methods give null and create gives -1, in both forms.
 */
package com.melvolor.sdk.internal.api.modules.v1;

import com.melvolor.sdk.api.CListResponse;
import com.melvolor.sdk.api.CResponse;
import com.melvolor.sdk.api.Callback;
import com.melvolor.sdk.api.ModuleTours;
import com.melvolor.sdk.internal.api.AbstractModule;
import com.melvolor.sdk.internal.api.modules.IToursModule;
import com.melvolor.sdk.internal.api.modules.IToursModule.AddWaypointsData;
import com.melvolor.sdk.internal.api.modules.IToursModule.CreateTourData;
import com.melvolor.sdk.internal.api.modules.IToursModule.CreateTourResponse;
import com.melvolor.sdk.models.CTour;
import com.melvolor.sdk.models.CTourWaypoint;

import java.io.IOException;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class TourModuleV1 extends AbstractModule<IToursModule> implements ModuleTours
{
    public TourModuleV1(final IToursModule module)
    {
        super(module);
    }

    /**
     * Returns the tours for a venue id. The result is null when the body is missing (Retrofit
     * leaves it null for non-2xx replies) or when an IOException is printed and swallowed, so
     * callers must null-check.
     */
    public List<CTour> get(final long venueId)
    {
        try
        {
            final Call<CListResponse<CTour>> call = this.generateGetToursCall(venueId);
            final Response<CListResponse<CTour>> response = call.execute();
            final CListResponse<CTour> body = response.body();
            if (body != null)
            {
                return body.getList();
            }
        }
        catch (final IOException e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * onResponse runs for every HTTP reply, so an error status arrives as success(null) rather
     * than failure. Only transport or conversion errors reach failure.
     */
    public void get(final long venueId, final Callback<List<CTour>> callback)
    {
        final Call<CListResponse<CTour>> call = this.generateGetToursCall(venueId);
        call.enqueue(new retrofit2.Callback<CListResponse<CTour>>()
        {
            @Override
            public void onResponse(final Call<CListResponse<CTour>> call, final Response<CListResponse<CTour>> response)
            {
                final CListResponse<CTour> body = response.body();
                List<CTour> tours = null;
                if (body != null)
                {
                    tours = body.getList();
                }
                callback.success(tours);
            }

            @Override
            public void onFailure(final Call<CListResponse<CTour>> call, final Throwable t)
            {
                callback.failure(t);
            }
        });
    }

    private Call<CListResponse<CTour>> generateGetToursCall(final long venueId)
    {
        return this.module.get(venueId);
    }

    /**
     * Same shape as get(long) but keyed by tour id. Null signals a missing body or an I/O error,
     * while an empty list comes straight from the body.
     */
    public List<CTourWaypoint> waypoints(final long tourId)
    {
        try
        {
            final Call<CListResponse<CTourWaypoint>> call = this.generateGetWaypointsCall(tourId);
            final Response<CListResponse<CTourWaypoint>> response = call.execute();
            final CListResponse<CTourWaypoint> body = response.body();
            if (body != null)
            {
                return body.getList();
            }
        }
        catch (final IOException e)
        {
            e.printStackTrace();
        }
        return null;
    }

    public void waypoints(final long tourId, final Callback<List<CTourWaypoint>> callback)
    {
        final Call<CListResponse<CTourWaypoint>> call = this.generateGetWaypointsCall(tourId);
        call.enqueue(new retrofit2.Callback<CListResponse<CTourWaypoint>>()
        {
            @Override
            public void onResponse(final Call<CListResponse<CTourWaypoint>> call, final Response<CListResponse<CTourWaypoint>> response)
            {
                final CListResponse<CTourWaypoint> body = response.body();
                List<CTourWaypoint> tourWaypoints = null;
                if (body != null)
                {
                    tourWaypoints = body.getList();
                }
                callback.success(tourWaypoints);
            }

            @Override
            public void onFailure(final Call<CListResponse<CTourWaypoint>> call, final Throwable t)
            {
                callback.failure(t);
            }
        });
    }

    private Call<CListResponse<CTourWaypoint>> generateGetWaypointsCall(final long tourId)
    {
        return this.module.waypoints(tourId);
    }

    /**
     * Returns the tour id from the response body. It returns -1 for an error status (null body) or
     * for an IOException, which is printed, so callers check for -1 before using the id.
     */
    public long create(final CTour tour)
    {
        try
        {
            final Call<CreateTourResponse> call = this.generateCreateTourCall(tour);
            final Response<CreateTourResponse> response = call.execute();
            final CreateTourResponse body = response.body();
            if (body != null)
            {
                return body.getTourId();
            }
        }
        catch (final IOException e)
        {
            e.printStackTrace();
        }
        return -1;
    }

    public void create(final CTour tour, final Callback<Long> callback)
    {
        final Call<CreateTourResponse> call = this.generateCreateTourCall(tour);
        call.enqueue(new retrofit2.Callback<CreateTourResponse>()
        {
            @Override
            public void onResponse(final Call<CreateTourResponse> call, final Response<CreateTourResponse> response)
            {
                final CreateTourResponse body = response.body();
                // -1 matches the blocking create's value, so both forms report a missing body the
                // same way.
                long tourId = -1;
                if (body != null)
                {
                    tourId = body.getTourId();
                }
                callback.success(tourId);
            }

            @Override
            public void onFailure(final Call<CreateTourResponse> call, final Throwable t)
            {
                callback.failure(t);
            }
        });
    }

    /**
     * Builds a fresh CreateTourData and Call each time, since a Retrofit Call can run only once.
     */
    private Call<CreateTourResponse> generateCreateTourCall(final CTour tour)
    {
        final CreateTourData data = new CreateTourData(tour);
        return this.module.create(data);
    }

    /**
     * Blocking delete that discards the response and its status. An IOException is only printed,
     * so the caller gets no sign of the outcome.
     */
    public void delete(final long tourId)
    {
        try
        {
            final Call<CResponse> call = this.generateDeleteTourCall(tourId);
            call.execute();
        }
        catch (final IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Sends success(null) after any HTTP reply, error statuses included.
     */
    public void delete(final long tourId, final Callback<Void> callback)
    {
        final Call<CResponse> call = this.generateDeleteTourCall(tourId);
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

    private Call<CResponse> generateDeleteTourCall(final long tourId)
    {
        return this.module.delete(tourId);
    }

    /**
     * Sends all the waypoints in one AddWaypointsData request and returns the list from the
     * response body. It returns null on a missing body or an IOException.
     */
    public List<CTourWaypoint> addWaypoints(final List<CTourWaypoint> tourWaypoints)
    {
        try
        {
            final Call<CListResponse<CTourWaypoint>> call = this.generateAddWaypointsCall(tourWaypoints);
            final Response<CListResponse<CTourWaypoint>> response = call.execute();
            final CListResponse<CTourWaypoint> body = response.body();
            if (body != null)
            {
                return body.getList();
            }
        }
        catch (final IOException e)
        {
            e.printStackTrace();
        }
        return null;
    }

    public void addWaypoints(final List<CTourWaypoint> tourWaypoints, final Callback<List<CTourWaypoint>> callback)
    {
        final Call<CListResponse<CTourWaypoint>> call = this.generateAddWaypointsCall(tourWaypoints);
        call.enqueue(new retrofit2.Callback<CListResponse<CTourWaypoint>>()
        {
            @Override
            public void onResponse(final Call<CListResponse<CTourWaypoint>> call, final Response<CListResponse<CTourWaypoint>> response)
            {
                final CListResponse<CTourWaypoint> body = response.body();
                List<CTourWaypoint> tourWaypoints = null;
                if (body != null)
                {
                    tourWaypoints = body.getList();
                }
                callback.success(tourWaypoints);
            }

            @Override
            public void onFailure(final Call<CListResponse<CTourWaypoint>> call, final Throwable t)
            {
                callback.failure(t);
            }
        });
    }

    /**
     * The list is handed to AddWaypointsData as given, with no checks here for empty or null.
     */
    private Call<CListResponse<CTourWaypoint>> generateAddWaypointsCall(final List<CTourWaypoint> tourWaypoints)
    {
        final AddWaypointsData data = new AddWaypointsData(tourWaypoints);
        return this.module.addWaypoints(data);
    }
}
