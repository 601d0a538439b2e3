/*
 * Holds the four corners of a rectangular region and passes them to a drawing callback. canDraw
 * keeps the given holder, resets the inherited positions and data through clear, appends the
 * corners, and asks the callback to draw the data built by configureData along with that holder.
 * onBackPressed undoes a drawn rectangle by clearing and then redrawing with a null holder.
 */
package com.melvolor.sdk.internal.ui.fragments;

import com.melvolor.sdk.models.CRegion;
import com.melvolor.sdk.utils.DeepZoomListener;
import com.google.android.gms.maps.model.LatLng;

class CRegionRectangleChecker
        extends CRegionChecker<CRegionRectangleChecker.CRegionRectangleCheckerHolder> {

    public CRegionRectangleChecker(DeepZoomListener listener) {
        super(listener);
    }

    /**
     * Consumes the back press and returns true only when corners are stored and a callback exists.
     * Otherwise it returns false and leaves the state untouched, so the caller can handle the
     * press.
     */
    @Override
    public boolean onBackPressed(CRegionCheckerCallback<CRegionRectangleCheckerHolder> callback) {
        if (positions.size() > 0 && callback != null) {
            clear();
            callback.draw(configureData(), null);
            return true;
        }
        return false;
    }

    @Override
    public void canDraw(final CRegionRectangleCheckerHolder holder,
                        final CRegionCheckerCallback<CRegionRectangleCheckerHolder> callback) {
        this.holder = holder;
        // Clearing first keeps repeated calls from piling up corners, so afterwards the list holds
        // exactly four points in the order left-top, left-bottom, right-bottom, right-top.
        clear();
        positions.add(holder.leftTop);
        positions.add(holder.leftbottom);
        positions.add(holder.rightBottom);
        positions.add(holder.rightTop);
        // Requires a non-null callback, which gets the built data together with the holder passed
        // in.
        callback.draw(configureData(), holder);
    }

    @Override
    public void clear() {
        // A fresh CRegionData is assigned instead of emptying the old one, so data the callback
        // already received is not altered by clearing.
        data = new CRegion.CRegionData();
        positions.clear();
    }

    /**
     * Fixes the four corners at construction; canDraw reads them directly from the fields.
     */
    public static class CRegionRectangleCheckerHolder
            extends CRegionCheckerHolder {

        protected LatLng leftTop;
        protected LatLng rightTop;
        protected LatLng rightBottom;
        protected LatLng leftbottom;


        public CRegionRectangleCheckerHolder(LatLng leftTop, LatLng rightTop, LatLng rightBottom, LatLng leftbottom) {
            this.leftTop = leftTop;
            this.rightTop = rightTop;
            this.rightBottom = rightBottom;
            this.leftbottom = leftbottom;
        }

        public LatLng getLeftTop() {
            return leftTop;
        }

        public LatLng getRightTop() {
            return rightTop;
        }

        public LatLng getRightBottom() {
            return rightBottom;
        }

        public LatLng getLeftbottom() {
            return leftbottom;
        }
    }
}
