/*
 * Reloads the selected building's position data whenever routes finish loading for that same
 * building; routes loaded for any other building are ignored.
 */
package com.melvolor.sdk.internal.positioning;

import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.internal.events.RoutesLoadedEvent;
import com.melvolor.sdk.internal.ui.fragments.LoadPositionDataHelper;
import com.melvolor.sdk.models.CBuilding;
import com.squareup.otto.Subscribe;

/**
 * Keeps the selected building's waypoint grids, which routing reads through
 * LoadPositionDataHelper, in step with freshly loaded routes.
 */
public class WaypointModule {
    /**
     * One shared instance, created when the class is loaded.
     */
    private static final WaypointModule INSTANCE = new WaypointModule();

    private WaypointModule() {
    }

    public static WaypointModule get() {
        return INSTANCE;
    }

    @Subscribe
    public void onRoutesLoadedEvent(RoutesLoadedEvent event) {
        reload(event.getBuilding());
    }

    private void reload(CBuilding building) {
        // state() may be null, in which case nothing is reloaded.
        CBuilding selected = CApplication.state() == null ? null : CApplication.state().selectedBuilding();
        if (building != null && selected != null && building.getServerId() == selected.getServerId()) {
            LoadPositionDataHelper.get().initPositionData(selected, false);
        }
    }
}
