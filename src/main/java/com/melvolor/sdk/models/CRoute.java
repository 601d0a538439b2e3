/*
 * Holds a named route on a floor: its route text, an accessibility flag and a required permission
 * level. The floor is kept as an id and is read from the database on the first getFloor call, then
 * cached.
 */
package com.melvolor.sdk.models;

import com.melvolor.sdk.CApplication;

public class CRoute extends CMelvolorEntity<CRoute> {
    public static final String TABLE_NAME = "routes";

    public static final String COLUMN_FLOOR = "floor";
    public static final String COLUMN_ROUTE_NAME = "route_name";
    public static final String COLUMN_ROUTE_STRING = "route_string";
    public static final String COLUMN_ACCESSIBLE = "is_accessible";
    public static final String COLUMN_REQUIRED_PERMISSION = "required_permission";

    public static final String EMPTY_ROUTE = "";
    public static final String DEFAULT_NAME = "Default Route";
    /**
     * Permission levels run from 0 to 3; requiredPermission is meant to hold one of them, though
     * its setter accepts any int.
     */
    public static final int PERMISSION_EMPTY = 0;
    public static final int PERMISSION_MEMBER = 1;
    public static final int PERMISSION_LEADER = 2;
    public static final int PERMISSION_OWNER = 3;

    private CFloor floor;
    private long floorId;
    private String routeName;
    private String oldRouteName;
    private String routeString;
    private boolean isAccessible;
    private int requiredPermission;

    /**
     * Delegates with floor id 0.
     */
    @Deprecated
    public CRoute() {
        this(0);
    }

    public CRoute(long floor) {
        this.floorId = floor;
    }

    public CFloor getFloor() {
        // The database is queried on the calling thread only while nothing is cached; if the
        // lookup returns null, the next call queries again.
        if (floor == null) {
            floor = MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).floorDao().get(floorId);
        }
        return floor;
    }

    /**
     * Sets only the cached object and leaves floorId as it was, so the object and the id can
     * disagree.
     */
    public void setFloor(CFloor floor) {
        this.floor = floor;
    }

    public String getRouteName() {
        return routeName;
    }

    public void setRouteName(String routeName) {
        this.routeName = routeName;
    }

    public String getOldRouteName() {
        return oldRouteName;
    }

    public void setOldRouteName(String oldRouteName) {
        this.oldRouteName = oldRouteName;
    }

    public boolean isAccessible() {
        return isAccessible;
    }

    public void setAccessible(boolean isAccessible) {
        this.isAccessible = isAccessible;
    }

    public String getRouteString() {
        return routeString;
    }

    public void setRouteString(String routeString) {
        this.routeString = routeString;
    }

    public int getRequiredPermission() {
        return requiredPermission;
    }

    public void setRequiredPermission(int requiredPermission) {
        this.requiredPermission = requiredPermission;
    }

    @Override
    public void copyFrom(CMelvolorEntity item) {
        // oldRouteName keeps this object's value; floor and floorId are taken together from the
        // source route.
        super.copyFrom(item);

        // A source of another entity type supplies only the base fields.
        if (item instanceof CRoute) {
            final CRoute route = (CRoute) item;
            this.floor = route.floor;
            this.floorId = route.floorId;
            this.routeName = route.routeName;
            this.isAccessible = route.isAccessible;
            this.routeString = route.routeString;
            this.requiredPermission = route.requiredPermission;
        }
    }

    public static CRoute load(final long serverId) {
        return MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).routeDao().get(serverId);
    }

    public long getFloorId() {
        return floorId;
    }

    /**
     * Does not clear the cached floor, so once getFloor has loaded a floor it keeps returning that
     * floor for the old id.
     */
    public void setFloorId(long floorId) {
        this.floorId = floorId;
    }

    @Override
    protected CRoute getThis() {
        return this;
    }
}
