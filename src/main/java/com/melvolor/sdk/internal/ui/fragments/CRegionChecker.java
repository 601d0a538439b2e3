/*
 * Turns touches on the map into regions and selects the floor items inside them. Each subclass
 * turns a holder of touch input into an ordered list of LatLng vertices in positions.
 * configureData copies those vertices into the shared CRegionData, which goes back through the
 * callback's draw. getSelectedItems keeps the floor items that lie inside a region's outer bounds
 * and outside all of its holes, testing each item through the current map projection.
 */
package com.melvolor.sdk.internal.ui.fragments;

import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.internal.utils.RegionUtils;
import com.melvolor.sdk.models.CFloor;
import com.melvolor.sdk.models.CFloorItemWithRegion;
import com.melvolor.sdk.models.CLatLng;
import com.melvolor.sdk.models.CListLatLng;
import com.melvolor.sdk.models.CRegion;
import com.melvolor.sdk.utils.DeepZoomListener;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

abstract class CRegionChecker <H extends CRegionChecker.CRegionCheckerHolder> {

    protected H holder;
    /**
     * Region vertices in drawing order. Subclasses append to it, remove its last entry, or replace
     * all of it.
     */
    protected final LinkedList<LatLng> positions = new LinkedList<LatLng>();
    protected CRegion.CRegionData data = new CRegion.CRegionData();
    protected DeepZoomListener deepZoomListener;

    abstract protected void clear();

    abstract protected void canDraw(H holder, CRegionCheckerCallback<H> callback);

    abstract protected boolean onBackPressed(CRegionCheckerCallback<H> callback);

    public CRegionChecker(DeepZoomListener deepZoomListener) {
        this.deepZoomListener = deepZoomListener;
    }

    /**
     * Reuses the existing bounds list and refills it from positions on every call, so callers get
     * the same data object until clear replaces it. Empty positions give empty bounds.
     */
    protected CRegion.CRegionData configureData() {
        if (data.getBounds() != null) {
            data.getBounds().clear();
        } else {
            data.setBounds(new CListLatLng());
        }

        for (LatLng position : positions) {
            data.getBounds().add(new CLatLng(position));
        }

        return data;
    }

    public H getHolder() {
        return holder;
    }

    /**
     * Returns an empty list when the input is empty or no floor is selected; the floor is used
     * only as that gate. For example, an item inside the outer bounds but inside any hole is left
     * out.
     */
    public List<CFloorItemWithRegion> getSelectedItems(CRegion region, List<CFloorItemWithRegion> floorItemWithRegions) {
        List<LatLng> bounds = new ArrayList<LatLng>();
        for (CLatLng point : region.getData().getBounds()) {
            bounds.add(point.asLatLng());
        }

        List<CFloorItemWithRegion> itemsInBounds = new ArrayList<CFloorItemWithRegion>();
        List<CFloorItemWithRegion> itemsWithoutHoles = new ArrayList<CFloorItemWithRegion>();

        CFloor floor = CApplication.getInstance().getSelectedFloor();
        Projection projection = CApplication.state().getProjection(deepZoomListener.getGoogleMap());

        if (floorItemWithRegions.size() > 0 && floor != null) {
            for (CFloorItemWithRegion floorItemWithRegion : floorItemWithRegions) {
                if (RegionUtils.isPointInRegion(projection, floorItemWithRegion.getPosition(), bounds)) {
                    itemsInBounds.add(floorItemWithRegion);
                }
            }

            List<CListLatLng> holes = region.getData().getHoles();
            if (holes == null) {
                // With no holes, the result is the same list object as itemsInBounds.
                itemsWithoutHoles = itemsInBounds;
            } else {
                // The label lets the inner loop jump straight to the next item as soon as any hole
                // contains the current one.
                POSITION:
                for (CFloorItemWithRegion floorItemWithRegion : itemsInBounds) {
                    for (CListLatLng hole : holes) {
                        List<LatLng> holeBounds = new ArrayList<LatLng>();
                        for (CLatLng point : hole) {
                            holeBounds.add(point.asLatLng());
                        }

                        // point position is inside of a hole of the region, go to next position
                        if (RegionUtils.isPointInRegion(projection, floorItemWithRegion.getPosition(), holeBounds)) {
                            continue POSITION;
                        }
                    }

                    // point is inside of a region and outside of the holes
                    itemsWithoutHoles.add(floorItemWithRegion);
                }
            }
        }

        return itemsWithoutHoles;
    }

    public CRegion.CRegionData getData() {
        return data;
    }

    /**
     * Marker type for the touch input that each checker reads.
     */
    public static abstract class CRegionCheckerHolder {

    }

    /**
     * error reports a rejected touch. draw passes the updated data and the holder, which is null
     * after an undo.
     */
    public interface CRegionCheckerCallback<H extends CRegionCheckerHolder> {

        void error(String message);

        void draw(CRegion.CRegionData data, H holder);

    }

}
