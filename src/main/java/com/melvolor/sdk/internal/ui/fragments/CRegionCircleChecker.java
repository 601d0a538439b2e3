/*
 * Builds an elliptical region around a touch point. The holder's radii are turned into screen
 * pixels at the camera target, and an ellipse of screen points is built around the touch. Each
 * point is rotated about the touch by the holder's angle and projected back to LatLng. Each
 * canDraw replaces the whole shape, and a back press clears it.
 */
package com.melvolor.sdk.internal.ui.fragments;

import android.graphics.Point;

import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.internal.positioning.WaypointUtils;
import com.melvolor.sdk.internal.utils.MapUtils;
import com.melvolor.sdk.internal.utils.RegionUtils;
import com.melvolor.sdk.models.CRegion;
import com.melvolor.sdk.utils.DeepZoomListener;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

class CRegionCircleChecker extends CRegionChecker<CRegionCircleChecker.CRegionCircleCheckerHolder> {

    public CRegionCircleChecker(DeepZoomListener deepZoomListener) {
        super(deepZoomListener);
    }

    @Override
    public boolean onBackPressed(CRegionCheckerCallback<CRegionCircleCheckerHolder> callback) {
        // Undo removes the whole ellipse at once and draws the empty data with a null holder.
        // Returns false when there is nothing to undo or no callback, so the caller can handle the
        // back press itself.
        if (positions.size() > 0 && callback != null) {
            clear();
            callback.draw(configureData(), null);
            return true;
        }
        return false;
    }

    @Override
    public void canDraw(CRegionCircleCheckerHolder holder, final CRegionCheckerCallback<CRegionCircleCheckerHolder> callback) {
        this.holder = holder;
        Projection projection = CApplication.state().getProjection(deepZoomListener.getGoogleMap());
        // The pixel radii are computed at the camera target, so they depend on the current camera.
        int widthRadiusPixels = (int) WaypointUtils.metersToEquatorPixels(projection,
                (float) holder.getWidthRadius(),
                deepZoomListener.getGoogleMap().getCameraPosition().target
        );

        int heightRadiusPixels = (int) WaypointUtils.metersToEquatorPixels(projection,
                (float) holder.getHeightRadius(),
                deepZoomListener.getGoogleMap().getCameraPosition().target
        );

        Point touchStart = projection.toScreenLocation(holder.getTouchPosition());
        List<Point> ellipse = RegionUtils.createEllipse(touchStart, widthRadiusPixels, heightRadiusPixels);

        // Drops the previous ellipse so that each touch gives exactly one shape.
        positions.clear();
        for (Point point : ellipse) {
            // Rotation happens in screen space around the touch point, before the point is
            // projected back to a map position.
            point = MapUtils.rotate(point, touchStart, holder.getRotate());
            positions.add(projection.fromScreenLocation(point));
        }

        callback.draw(configureData(), holder);
    }

    @Override
    public void clear() {
        // Replaces data instead of clearing its bounds, so data objects already handed out keep
        // their vertices.
        data = new CRegion.CRegionData();
        positions.clear();
    }

    /**
     * Immutable input for one ellipse. The radii go to the meters-to-pixels conversion, and rotate
     * goes to MapUtils.rotate.
     */
    public static class CRegionCircleCheckerHolder extends CRegionCheckerHolder {

        LatLng touchPosition;
        double widthRadius;
        double heightRadius;
        int rotate;

        public CRegionCircleCheckerHolder(LatLng touchPosition, double widthRadius, double heightRadius, int rotate) {
            this.touchPosition = touchPosition;
            this.widthRadius = widthRadius;
            this.heightRadius = heightRadius;
            this.rotate = rotate;
        }

        public LatLng getTouchPosition() {
            return touchPosition;
        }

        public double getWidthRadius() {
            return widthRadius;
        }

        public double getHeightRadius() {
            return heightRadius;
        }

        public int getRotate() {
            return rotate;
        }

    }
}
