/*
 * Adapts the route operations of a Retrofit service interface to the SDK's ModuleRoutes API. Each
 * operation comes in a blocking form, which runs call.execute() on the calling thread, and a
 * callback form, which uses call.enqueue(). Each public pair shares a private generate...Call
 * helper that builds the request or picks the service method, so both forms send the same request.
 * Route listings are turned into CRoute models by fillRoutesList and fillRoute, which attach each
 * route to a floor's server id. The only state is the service instance from the constructor, and
 * every method builds a fresh Call.
 */
package com.melvolor.sdk.internal.api.modules.v1;

import com.melvolor.sdk.api.CResponse;
import com.melvolor.sdk.api.Callback;
import com.melvolor.sdk.api.ModuleRoutes;
import com.melvolor.sdk.internal.api.AbstractModule;
import com.melvolor.sdk.internal.api.modules.IRoutesModule;
import com.melvolor.sdk.internal.api.modules.IRoutesModule.CreateRouteData;
import com.melvolor.sdk.internal.api.modules.IRoutesModule.CreateRouteResponse;
import com.melvolor.sdk.internal.api.modules.IRoutesModule.Route;
import com.melvolor.sdk.internal.api.modules.IRoutesModule.Routes;
import com.melvolor.sdk.internal.api.modules.IRoutesModule.RoutesResponse;
import com.melvolor.sdk.internal.api.modules.IRoutesModule.UpdateRouteData;
import com.melvolor.sdk.models.CBuilding;
import com.melvolor.sdk.models.CFloor;
import com.melvolor.sdk.models.CRoute;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class RoutesModuleV1 extends AbstractModule<IRoutesModule> implements ModuleRoutes
{
    /**
     * The service interface given here is reached below as this.module, and every request in the
     * class goes through it.
     */
    public RoutesModuleV1(final IRoutesModule module)
    {
        super(module);
    }

    /**
     * Blocks the calling thread until the server answers. It returns the new route's server id
     * from the response body. Retrofit leaves the body null for non-2xx replies, so a 400 or 500
     * reply gives -1, and so does an IOException, which is only printed. Callers check for -1
     * before using the id.
     */
    public long create(final CRoute route)
    {
        try
        {
            final Call<CreateRouteResponse> call = this.generateCreateRouteCall(route);
            final Response<CreateRouteResponse> response = call.execute();
            final CreateRouteResponse body = response.body();
            if (body != null)
            {
                return body.getRouteId();
            }
        }
        catch (final IOException e)
        {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Retrofit calls onResponse for any HTTP reply, so an error status arrives here as success(-1)
     * rather than failure. Only transport or conversion errors reach callback.failure.
     */
    public void create(final CRoute route, final Callback<Long> callback)
    {
        final Call<CreateRouteResponse> call = this.generateCreateRouteCall(route);
        call.enqueue(new retrofit2.Callback<CreateRouteResponse>()
        {
            @Override
            public void onResponse(final Call<CreateRouteResponse> call, final Response<CreateRouteResponse> response)
            {
                final CreateRouteResponse body = response.body();
                final long routeId = body != null ? body.getRouteId() : -1;
                callback.success(routeId);
            }

            @Override
            public void onFailure(final Call<CreateRouteResponse> call, final Throwable t)
            {
                callback.failure(t);
            }
        });
    }

    /**
     * Wraps the route in a CreateRouteData request body. A new Call is built on each use because a
     * Retrofit Call can be executed or enqueued only once.
     */
    private Call<CreateRouteResponse> generateCreateRouteCall(final CRoute route)
    {
        final CreateRouteData data = new CreateRouteData(route);
        return this.module.create(data);
    }

    /**
     * Blocking call. An HTTP error status or an IOException is thrown to the caller as a
     * RuntimeException.
     */
    public void update(final CRoute route)
    {
        try
        {
            final Call<CResponse> call = this.generateUpdateRouteCall(route);
            final Response<CResponse> response = call.execute();
            if (!response.isSuccessful())
            {
                throw new RuntimeException("Route update failed with HTTP status " + response.code());
            }
        }
        catch (final IOException e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     * Unlike the blocking update, this form does not check the status in onResponse. It sends
     * success(null) for every HTTP reply, error statuses included, and failure carries only
     * transport or conversion errors.
     */
    public void update(final CRoute route, final Callback<Void> callback)
    {
        final Call<CResponse> call = this.generateUpdateRouteCall(route);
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
     * Builds a fresh UpdateRouteData payload for each call, for the same single-use reason as
     * generateCreateRouteCall.
     */
    private Call<CResponse> generateUpdateRouteCall(final CRoute route)
    {
        final UpdateRouteData data = new UpdateRouteData(route);
        return this.module.update(data);
    }

    /**
     * Reports outcomes the same way as update: nothing is returned and errors are thrown as
     * RuntimeException.
     */
    @Override
    public void delete(final long routeId)
    {
        try
        {
            final Call<CResponse> call = this.generateDeleteRouteCall(routeId);
            final Response<CResponse> response = call.execute();
            if (!response.isSuccessful())
            {
                throw new RuntimeException("Route delete failed with HTTP status " + response.code());
            }
        }
        catch (final IOException e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     * Deletes by server id without waiting. The callback gets success(null) whenever the server
     * replies, whatever the status.
     */
    @Override
    public void delete(final long routeId, final Callback<Void> callback)
    {
        final Call<CResponse> call = this.generateDeleteRouteCall(routeId);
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

    private Call<CResponse> generateDeleteRouteCall(final long routeId)
    {
        return this.module.deleteById(routeId);
    }

    /**
     * Deletes by name within a floor. This form neither checks the status nor rethrows: an
     * IOException is printed and the method returns normally, so the caller gets no sign of
     * whether the delete worked.
     */
    @Override
    public void delete(final String routeName, final CFloor floor)
    {
        try
        {
            final Call<CResponse> call = this.generateDeleteRouteCall(routeName, floor);
            call.execute();
        }
        catch (final IOException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void delete(final String routeName, final CFloor floor, final Callback<Void> callback)
    {
        final Call<CResponse> call = this.generateDeleteRouteCall(routeName, floor);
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
     * Sends the floor's server id plus the route name, which is passed through unchanged. The
     * floor must be non-null because getServerId is called on it directly.
     */
    private Call<CResponse> generateDeleteRouteCall(final String routeName, final CFloor floor)
    {
        return this.module.deleteByFloorId(floor.getServerId(), routeName);
    }

    /**
     * Building counterpart of delete(String, CFloor), with the same handling: the status is
     * ignored and an IOException is only printed.
     */
    @Override
    public void delete(final String routeName, final CBuilding building)
    {
        try
        {
            final Call<CResponse> call = this.generateDeleteRouteCall(routeName, building);
            call.execute();
        }
        catch (final IOException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void delete(final String routeName, final CBuilding building, final Callback<Void> callback)
    {
        final Call<CResponse> call = this.generateDeleteRouteCall(routeName, building);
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
     * Sends the building's server id to deleteByBuildingId in place of a floor id.
     */
    private Call<CResponse> generateDeleteRouteCall(final String routeName, final CBuilding building)
    {
        return this.module.deleteByBuildingId(building.getServerId(), routeName);
    }

    /**
     * Returns null, not an empty list, when the body is missing or an IOException occurs.
     * get(CBuilding) returns an empty list in the same cases, so callers of this form need a null
     * check.
     */
    @Override
    public List<CRoute> get(final CFloor floor)
    {
        try
        {
            final Call<RoutesResponse> call = this.generateGetRoutesCall(floor);
            final Response<RoutesResponse> response = call.execute();
            final RoutesResponse body = response.body();
            if (body != null)
            {
                return this.fillRoutesList(floor, body);
            }
        }
        catch (final IOException e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Flattens the response into one list, with default routes first and then alternate routes,
     * each attached to the given floor. A missing Routes object or a missing group is skipped, so
     * an empty body gives an empty list. Example: 2 default routes and 1 alternate route give a
     * list of 3 in that order. fillRoute copies no field that tells the two groups apart.
     */
    private List<CRoute> fillRoutesList(final CFloor floor, final RoutesResponse response)
    {
        final List<CRoute> list = new ArrayList<>();
        final Routes routes = response.getRoutes();
        if (routes != null)
        {
            final List<Route> defaultRoutes = routes.getDefaultRoutes();
            if (defaultRoutes != null)
            {
                for (final Route routeItem : defaultRoutes)
                {
                    list.add(this.fillRoute(floor, routeItem));
                }
            }
            final List<Route> alternateRoutes = routes.getAlternateRoutes();
            if (alternateRoutes != null)
            {
                for (final Route routeItem : alternateRoutes)
                {
                    list.add(this.fillRoute(floor, routeItem));
                }
            }
        }
        return list;
    }

    /**
     * Starts from an empty list, so the callback never receives null when the body is absent, for
     * example on an error status.
     */
    @Override
    public void get(final CFloor floor, final Callback<List<CRoute>> callback)
    {
        final Call<RoutesResponse> call = this.generateGetRoutesCall(floor);
        call.enqueue(new retrofit2.Callback<RoutesResponse>()
        {
            @Override
            public void onResponse(final Call<RoutesResponse> call, final Response<RoutesResponse> response)
            {
                final RoutesResponse body = response.body();
                List<CRoute> routes = new ArrayList<>();
                if (body != null)
                {
                    routes = RoutesModuleV1.this.fillRoutesList(floor, body);
                }
                callback.success(routes);
            }

            @Override
            public void onFailure(final Call<RoutesResponse> call, final Throwable t)
            {
                callback.failure(t);
            }
        });
    }

    /**
     * Reads the floor's server id, so floor must be non-null. The same floor object is later used
     * to tag every returned route.
     */
    private Call<RoutesResponse> generateGetRoutesCall(final CFloor floor)
    {
        return this.module.getByFloor(floor.getServerId());
    }

    /**
     * Blocking building lookup. Unlike get(CFloor), it returns an empty list, never null, when the
     * body is missing or an IOException occurs.
     */
    @Override
    public List<CRoute> get(final CBuilding building)
    {
        try
        {
            final Call<RoutesResponse> call = this.generateGetRoutesCall(building);
            final Response<RoutesResponse> response = call.execute();
            final RoutesResponse body = response.body();
            if (body != null)
            {
                return this.fillRoutesList(building, body);
            }
        }
        catch (final IOException e)
        {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * Uses the same list-building path as the blocking form, delivered through the callback. An
     * empty list stands in for a missing body.
     */
    @Override
    public void get(final CBuilding building, final Callback<List<CRoute>> callback)
    {
        final Call<RoutesResponse> call = this.generateGetRoutesCall(building);
        call.enqueue(new retrofit2.Callback<RoutesResponse>()
        {
            @Override
            public void onResponse(final Call<RoutesResponse> call, final Response<RoutesResponse> response)
            {
                final RoutesResponse body = response.body();
                List<CRoute> routes = new ArrayList<>();
                if (body != null)
                {
                    routes = RoutesModuleV1.this.fillRoutesList(building, body);
                }
                callback.success(routes);
            }

            @Override
            public void onFailure(final Call<RoutesResponse> call, final Throwable t)
            {
                callback.failure(t);
            }
        });
    }

    /**
     * Routes here may lie on several floors, so each one is matched to the building floor that
     * building.getFloor returns for its image id. Routes with no matching floor are dropped
     * without notice. Example: 3 default routes, one of whose image ids matches no floor, plus 1
     * matching alternate route, give a list of 3.
     */
    private List<CRoute> fillRoutesList(final CBuilding building, final RoutesResponse response)
    {
        final List<CRoute> list = new ArrayList<>();
        final Routes routes = response.getRoutes();
        if (routes != null)
        {
            final List<Route> defaultRoutes = routes.getDefaultRoutes();
            if (defaultRoutes != null)
            {
                for (final Route routeItem : defaultRoutes)
                {
                    final CFloor floor = building.getFloor(routeItem.getImageId());
                    if (floor != null)
                    {
                        list.add(this.fillRoute(floor, routeItem));
                    }
                }
            }
            final List<Route> alternateRoutes = routes.getAlternateRoutes();
            if (alternateRoutes != null)
            {
                for (final Route routeItem : alternateRoutes)
                {
                    final CFloor floor = building.getFloor(routeItem.getImageId());
                    if (floor != null)
                    {
                        list.add(this.fillRoute(floor, routeItem));
                    }
                }
            }
        }
        return list;
    }

    /**
     * Building requests go to getByVenue with the building's server id.
     */
    private Call<RoutesResponse> generateGetRoutesCall(final CBuilding building)
    {
        return this.module.getByVenue(building.getServerId());
    }

    /**
     * Builds the SDK model from one server route. The CRoute is created with the floor's server
     * id, then gets the route's server id, name, accessibility flag, route string and required
     * permission, all copied unchanged.
     */
    private CRoute fillRoute(final CFloor floor, final Route response)
    {
        final CRoute route = new CRoute(floor.getServerId());
        route.setServerId(response.getRouteId());
        route.setRouteName(response.getRouteName());
        route.setAccessible(response.isAccessible());
        route.setRouteString(response.getRouteString());
        route.setRequiredPermission(response.getRequiredPermission());
        return route;
    }

}
