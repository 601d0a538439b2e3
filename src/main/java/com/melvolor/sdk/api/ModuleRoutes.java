package com.melvolor.sdk.api;

import com.melvolor.sdk.models.CBuilding;
import com.melvolor.sdk.models.CFloor;
import com.melvolor.sdk.models.CRoute;

import java.util.List;

/**
 * Route CRUD scoped to a building or a floor. Each operation has a form that returns its result
 * directly and a form that hands the same result type to a Callback. Deleting by description can
 * remove several routes within the given building or floor, while delete(long) targets one route
 * id.
 */
public interface ModuleRoutes
{
    /** Find all of the routes in a building. */
    List<CRoute> get(CBuilding building);

    /** Asynchronous alternative implementation of {@link #get(CBuilding) get}.  */
    void get(CBuilding building, Callback<List<CRoute>> callback);

    /** Find all of the routes on a floor in a building. */
    List<CRoute> get(CFloor floor);

    /** Asynchronous alternative implementation of {@link #get(CFloor) get}. */
    void get(CFloor floor, Callback<List<CRoute>> callback);

    /** Creates a route in a building.  */
    long create(CRoute route);

    /** Asynchronous alternative implementation of {@link #create(CRoute) create}. */
    void create(CRoute route, Callback<Long> callback);

    /** Updates changes to a route in a building. */
    void update(CRoute route);

    /** Asynchronous alternative implementation of {@link #update(CRoute) update}. */
    void update(CRoute route, Callback<Void> callback);

    /** Deletes a route in a building. */
    void delete(long routeId);

    /** Async alternate implementation of {@link #delete(long) delete}. */
    void delete(long routeId, Callback<Void> callback);

    /** Deletes the routes with the given description in a building. */
    void delete(String description, CBuilding building);

    /** Async alternate implementation of {@link #delete(String, CBuilding) delete}. */
    void delete(String description, CBuilding building, Callback<Void> callback);

    /** Deletes the routes with the given description on a floor. */
    void delete(String description, CFloor floor);

    /** Async alternate implementation of {@link #delete(String, CFloor) delete}. */
    void delete(String description, CFloor floor, Callback<Void> callback);
}
