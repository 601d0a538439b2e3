/*
 * Builds a polygon one vertex per touch. The first three touches are accepted at once. From the
 * fourth on, a background task checks in screen coordinates whether the new edge from the last
 * vertex to the touch crosses an earlier edge. If it does, the callback gets an error instead of
 * the vertex. A back press removes the last vertex, and checkLastLine tests whether the closing
 * edge crosses the others.
 */
package com.melvolor.sdk.internal.ui.fragments;

import android.graphics.Point;

import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.R;
import com.melvolor.sdk.internal.utils.AsyncTaskEx;
import com.melvolor.sdk.internal.utils.RegionUtils;
import com.melvolor.sdk.models.CRegion;
import com.melvolor.sdk.utils.DeepZoomListener;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;

import java.util.LinkedList;

class CRegionPolygonChecker extends CRegionChecker<CRegionPolygonChecker.CRegionPolygonCheckerHolder> {

    /**
     * At most one pending check is kept; a new touch cancels the previous one.
     */
    private AsyncTaskEx<Void, Void, Boolean> asyncTaskEx;

    public CRegionPolygonChecker(DeepZoomListener deepZoomListener) {
        super(deepZoomListener);
    }

    @Override
    public boolean onBackPressed(CRegionCheckerCallback<CRegionPolygonCheckerHolder> callback) {
        if (positions.size() > 0 && callback != null) {
            positions.removeLast();
            callback.draw(configureData(), null);
            return true;
        }
        return false;
    }

    @Override
    public void canDraw(final CRegionPolygonCheckerHolder holder, final CRegionCheckerCallback<CRegionPolygonCheckerHolder> callback) {
        this.holder = holder;
        // With fewer than three vertices, the new edge can only meet the edges next to it, so no
        // check is needed.
        if (positions.size() < 3) {
            positions.add(holder.touchPosition);
            callback.draw(configureData(), holder);
            return;
        }

        if (asyncTaskEx != null) {
            asyncTaskEx.cancel(true);
        }
        asyncTaskEx = new AsyncTaskEx<Void, Void, Boolean>() {

            private LinkedList<Point> asyncPoints;
            private LatLng asyncTouchPosition;
            private Point asyncTouchPoint;
            private Projection projection;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                asyncPoints = new LinkedList<Point>();

                projection = CApplication.state().getProjection(deepZoomListener.getGoogleMap());

                for (LatLng latLng : positions) {
                    asyncPoints.add(projection.toScreenLocation(latLng));
                }

                asyncTouchPosition = new LatLng(holder.touchPosition.latitude,
                        holder.touchPosition.longitude);
                asyncTouchPoint = projection.toScreenLocation(asyncTouchPosition);

            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                if (aBoolean) {
                    callback.error(CApplication.instance().getResources().getString(R.string.text_lines_intercepted));
                } else {
                    // The vertex is added only after the check passes.
                    positions.add(asyncTouchPosition);
                    callback.draw(configureData(), holder);
                }
            }

            @Override
            protected Boolean doInBackground(Void... v) {
                if (asyncTouchPoint == null)
                    return null;
                boolean res = false;
                if (asyncPoints.size() > 2) {
                    // Skips the edge that ends at the last vertex, because it shares that point
                    // with the new edge. With vertices P0 to P3, i takes 0 and 1, testing P0-P1
                    // and P1-P2 against P3-touch.
                    for (int i = 0; i < asyncPoints.size() - 2; i++) {
                        if (isCancelled()) {
                            break;
                        }
                        res = RegionUtils.isLineIntersept(asyncPoints.get(i), asyncPoints.get(i + 1),
                                asyncPoints.getLast(), asyncTouchPoint);
                        if (res) break;
                    }
                }
                return res;
            }
        };
        asyncTaskEx.executeEx();
    }

    @Override
    public void clear() {
        data = new CRegion.CRegionData();
        positions.clear();
    }

    /**
     * Tests the closing edge from the last vertex back to the first. With fewer than four vertices
     * it returns false. The loop skips the two edges that touch the first or last vertex: with
     * five vertices, i takes 1 and 2, testing P1-P2 and P2-P3.
     */
    public boolean checkLastLine() {
        boolean isInvolveLastLine = false;
        if (positions.size() < 4) {
            return false;
        }
        LinkedList<Point> asyncPoints = new LinkedList<Point>();
        Projection projection = CApplication.state().getProjection(deepZoomListener.getGoogleMap());
        for (LatLng latLng : positions) {
            asyncPoints.add(projection.toScreenLocation(latLng));
        }

        for (int i = 1; i < asyncPoints.size() - 2; i++) {
            isInvolveLastLine = RegionUtils.isLineIntersept(asyncPoints.get(i), asyncPoints.get(i + 1),
                    asyncPoints.getFirst(), asyncPoints.getLast());
            if (isInvolveLastLine) break;
        }
        return isInvolveLastLine;
    }

    public static class CRegionPolygonCheckerHolder extends CRegionCheckerHolder {

        /**
         * Read directly by the checker, not through the getter.
         */
        protected LatLng touchPosition;

        public CRegionPolygonCheckerHolder(LatLng touchPosition) {
            this.touchPosition = touchPosition;
        }

        public LatLng getTouchPosition() {
            return touchPosition;
        }

    }

}
