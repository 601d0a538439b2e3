/*
 * Watches a PositioningModule and works out which map region on the selected floor contains a
 * position, then reports changes to a listener. Region lookup projects each region's bounds to
 * screen points and tests the position against them, descending into sub-regions to find the
 * innermost match. When the region changes, the map's drawn regions are replaced and the listener
 * is told. stopAndClear removes the current region and reports null whenever indoor positioning is
 * inactive.
 */
package com.melvolor.sdk.internal.ui.fragments;

import android.graphics.Point;

import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.internal.positioning.PositioningModule;
import com.melvolor.sdk.internal.utils.Log;
import com.melvolor.sdk.internal.utils.RegionUtils;
import com.melvolor.sdk.internal.utils.ThreadUtils;
import com.melvolor.sdk.models.CFloor;
import com.melvolor.sdk.models.CLatLng;
import com.melvolor.sdk.models.CRegion;
import com.melvolor.sdk.utils.DeepZoomListener;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * This helper class will draw regions on map.
 */
class BuildingRegionHelper implements Observer {

    private BuildingRegionHelperListener listener;

    private DeepZoomListener deepZoomListener;
    private CRegion selectedRegion;

    public BuildingRegionHelper(DeepZoomListener deepZoomListener) {
        this.deepZoomListener = deepZoomListener;
    }

    public void setListener(BuildingRegionHelperListener listener) {
        this.listener = listener;
    }

    @Override
    public void update(Observable observable, Object data) {
        // Only PositioningModule notifications are handled; others are ignored.
        if (observable instanceof PositioningModule) {
            PositioningModule positioningModule = (PositioningModule) observable;

            // Turning off indoor positioning clears any highlighted region.
            if (!positioningModule.isIndoorModuleActive()) {
                stopAndClear();
            }

            if (positioningModule.getMode() == 1) {
                // In mode 1, data must be an Integer: the cast unboxes it, so null would throw.
                int state = (int) data;
                if (state == 0) {
                    if (positioningModule.getPosition() == null) {
                        return;
                    }
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }
            }
        }
    }

    private void drawRegion(LatLng rawPosition) {
        CFloor currentFloor = CApplication.getInstance().getSelectedFloor();
        if (currentFloor == null) {
            return;
        }

        // Both the position and the region bounds are projected with the same projection, so the
        // point test runs in screen coordinates.
        final Projection projection = CApplication.state().getProjection(deepZoomListener.getGoogleMap());

        Point position = projection.toScreenLocation(rawPosition);
        Collection<CRegion> allRegions = currentFloor.getRegions();

        CRegion region = checkAndDrawRegions(position, projection, allRegions);

        // Regions are redrawn only when the result differs from the stored one, by reference, so
        // repeated positions inside the same region change nothing.
        if (selectedRegion != region) {
            deepZoomListener.removeRegions();

            if (region != null) {
                drawRegion(region);
            }

            if (listener != null) {
                selectedRegion = region;
                listener.onRegionChange(region);
            }
        }
    }

    /**
     * Adds the region to the map, then does the same for getRegion() when it is set.
     */
    private void drawRegion(CRegion region) {
        deepZoomListener.addRegion(region);

        if (region.getRegion() != null) {
            drawRegion(region.getRegion());
        }
    }

    /**
     * Only the first region that contains the point is descended into at each level. If the point
     * is in region A and in A's sub-region A1, the result is A1; if it is in A but in no
     * sub-region, the result is A; if it is in no region, the result is null.
     */
    private CRegion checkAndDrawRegions(Point position, Projection projection, Collection<CRegion> allRegions) {
        List<CRegion> insideRegions = new ArrayList<>();
        for (CRegion subRegion : allRegions) {
            CRegion.CRegionData region = subRegion.getData();

            List<Point> path = new ArrayList<>();
            for (CLatLng p : region.getBounds()) {
                path.add(projection.toScreenLocation(p.asLatLng()));
            }

            boolean isPositionInRegion = RegionUtils.isPointInRegion(position, path);

            if (isPositionInRegion) {
                insideRegions.add(subRegion);
            }
        }

        if (insideRegions.isEmpty()) {
            return null;
        } else {
            CRegion region = insideRegions.get(0);
            CRegion subRegion = checkAndDrawRegions(position, projection, region.getSubRegions());
            // Logs how many regions this level held, not how many contain the point.
            Log.i("REGIONS", "position in regions: " + allRegions.size());
            if (subRegion == null) {
                return region;
            } else {
                return subRegion;
            }
        }
    }

    /**
     * Does nothing when no region is selected. Otherwise it removes the region by server id and
     * reports null to the listener.
     */
    public void stopAndClear() {
        if (this.selectedRegion != null) {
            deepZoomListener.removeRegion(selectedRegion.getServerId());
            this.selectedRegion = null;

            if (listener != null) {
                listener.onRegionChange(null);
            }
        }
    }

    public interface BuildingRegionHelperListener {
        void onRegionChange(CRegion currentRegion);
    }
}
