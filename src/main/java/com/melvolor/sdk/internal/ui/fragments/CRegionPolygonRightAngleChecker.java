/*
 * Builds a polygon touch by touch with right angles. Once there are at least two vertices, each
 * touch is rotated about the last vertex so that the angle there snaps to the nearest multiple of
 * 90 degrees. The snapped point then follows the same path as in the plain polygon checker: direct
 * add for the first three vertices, and after that a background check that the new edge does not
 * cross earlier edges. Undo removes the last vertex.
 */
package com.melvolor.sdk.internal.ui.fragments;

import android.graphics.Point;

import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.R;
import com.melvolor.sdk.internal.utils.AsyncTaskEx;
import com.melvolor.sdk.internal.utils.Log;
import com.melvolor.sdk.internal.utils.MapUtils;
import com.melvolor.sdk.internal.utils.RegionUtils;
import com.melvolor.sdk.models.CRegion;
import com.melvolor.sdk.utils.DeepZoomListener;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;

import java.util.LinkedList;

class CRegionPolygonRightAngleChecker extends CRegionChecker<CRegionPolygonRightAngleChecker.CRegionPolygonRightAngleCheckerHolder> {

    private AsyncTaskEx<Void, Void, Boolean> asyncTaskEx;

    public CRegionPolygonRightAngleChecker(DeepZoomListener deepZoomListener) {
        super(deepZoomListener);
    }

    @Override
    public boolean onBackPressed(CRegionCheckerCallback<CRegionPolygonRightAngleCheckerHolder> callback) {
        if (positions.size() > 0 && callback != null) {
            positions.removeLast();
            callback.draw(configureData(), null);
            return true;
        }
        return false;
    }

    @Override
    public void canDraw(final CRegionPolygonRightAngleCheckerHolder holder, final CRegionCheckerCallback<CRegionPolygonRightAngleCheckerHolder> callback) {
        this.holder = holder;
        if (positions.size() > 1) {
            // Law of cosines with A as the second-to-last vertex, B as the last vertex and C as
            // the touch, using distances in meters. For example, AB 3, BC 4 and CA 5 give a cosine
            // of (9+16-25)/24 = 0, which is 90 degrees. If the touch or the two vertices coincide,
            // the divisor is zero, the angle is NaN, no range below matches, and rotate stays 0.
            double AB = SphericalUtil.computeDistanceBetween(positions.get(positions.size() - 2), positions.getLast());
            double BC = SphericalUtil.computeDistanceBetween(positions.getLast(), holder.getTouchPosition());
            double CA = SphericalUtil.computeDistanceBetween(holder.getTouchPosition(), positions.get(positions.size() - 2));
            double cosABC = (AB * AB + BC * BC - CA * CA) / (2 * AB * BC);
            double angleABC = Math.toDegrees(Math.acos(cosABC));

            // SphericalUtil headings range from -180 to 180 degrees; the steps below move both to
            // 0-360.
            double AC = SphericalUtil.computeHeading(positions.get(positions.size() - 2), holder.getTouchPosition());
            double AB1 = SphericalUtil.computeHeading(positions.get(positions.size() - 2), positions.getLast());

            if (AB1 < 0) {
                AB1 = 360 + AB1;
            }

            if (AC < 0) {
                AC = 360 + AC;
            }

            // The heading difference tells which side of AB the touch lies on; on one side the
            // angle becomes its reflex value, so angleABC covers 0-360. For example, AB1 10 and AC
            // 40 give -30, which flips. AB1 10 and AC 350 give -340, which keeps the angle.
            double alfa = AB1 - AC;
            if (alfa > 180 || (alfa < 0 && alfa > -180)) {
                angleABC = 360 - angleABC;
            }

            double rotate = 0;

            // Picks the nearest multiple of 90 within 45 degrees and rotates by the difference.
            // For example, 100 gives -10 and 300 gives -30. Angles at or below 45 or above 315
            // target 360, so 30 gives 330, which is -30 around the circle.
            if (angleABC > 45 && angleABC <= 135) {
                rotate = 90 - angleABC;
            } else if (angleABC > 135 && angleABC <= 225) {
                rotate = 180 - angleABC;
            } else if (angleABC > 225 && angleABC <= 315) {
                rotate = 270 - angleABC;
            } else if (angleABC > 315 || angleABC <= 45) {
                rotate = 360 - angleABC;
            }
            // Overwrites the holder's touch, so both the direct add and the background task use
            // the snapped point.
            holder.touchPosition = MapUtils.rotateMercator(holder.getTouchPosition(),
                    positions.getLast(), rotate);
            // Logs every snapped angle at error level.
            Log.e(getClass().getSimpleName(), "canDraw " + angleABC);
        }


        // Here too, fewer than three vertices skip the crossing check.
        if (positions.size() < 3) {
            positions.add(holder.touchPosition);
            callback.draw(configureData(), holder);
            return;
        }


        // A new touch cancels the pending check and starts a fresh one.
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
                // Takes a snapshot of the vertices and the snapped touch as screen points, so the
                // background step needs neither the projection nor positions.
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
                    // The snapped vertex is stored only when no crossing is found.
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
                    // As in the plain polygon check, the edge that ends at the last vertex is
                    // skipped because it shares that point.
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
     * Same closing-edge test as the plain polygon checker: fewer than four vertices return false,
     * and the edges next to the first and last vertices are skipped.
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

    public static class CRegionPolygonRightAngleCheckerHolder extends CRegionCheckerHolder {

        /**
         * Left mutable because canDraw replaces it with the snapped position.
         */
        protected LatLng touchPosition;

        public CRegionPolygonRightAngleCheckerHolder(LatLng touchPosition) {
            this.touchPosition = touchPosition;
        }

        public LatLng getTouchPosition() {
            return touchPosition;
        }

    }

}
