/*
 * Adds to floor items a stored rotation, privacy string and zoom range, and decides from the
 * current map zoom whether an item should be shown. Visibility is checked first against an
 * always-show flag, then against a fixed zoom threshold, then against the item's own range.
 */
package com.melvolor.sdk.models;

import androidx.room.ColumnInfo;
import androidx.room.Ignore;

import com.melvolor.sdk.internal.models.PoiFilter;

@SuppressWarnings("WeakerAccess")
public abstract class CFloorItem<T extends CBaseFloorItem<T>> extends CBaseFloorItem<T> {
    /**
     * Map zoom below this hides every item that is not always shown, whatever its own range.
     */
    public static final float SHOW_MARKER_ZOOM_LEVEL = 15.5f;

    public static final String COLUMN_ROTATION = "rotation";
    public static final String COLUMN_PRIVACY = "privacy";
    public static final String COLUMN_MIN_ZOOM = "min_zoom";
    public static final String COLUMN_MAX_ZOOM = "max_zoom";

    @ColumnInfo(name = COLUMN_ROTATION)
    private float rotation;

    @ColumnInfo(name = COLUMN_PRIVACY)
    private String privacy;

    /**
     * A minZoom or maxZoom of exactly 0 means the item has no range of its own; see couldBeShown.
     */
    @ColumnInfo(name = COLUMN_MIN_ZOOM)
    private float minZoom;

    @ColumnInfo(name = COLUMN_MAX_ZOOM)
    private float maxZoom;

    public  float getRotation() {
        return rotation;
    }
    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public String getPrivacy() {
        return privacy;
    }

    public void setPrivacy(String privacy) {
        this.privacy = privacy;
    }

    public float getMinZoom() {
        return minZoom;
    }

    public void setMinZoom(float minZoom) {
        this.minZoom = minZoom;
    }

    public float getMaxZoom() {
        return maxZoom;
    }

    public void setMaxZoom(float maxZoom) {
        this.maxZoom = maxZoom;
    }

    public CFloorItem(long floorId) {
        super(floorId);
    }

    /**
     * Not stored, and copyFrom does not copy it.
     */
    @Ignore
    private boolean alwaysShow;

    public boolean isAlwaysShow() {
        return alwaysShow;
    }

    public void setAlwaysShow(boolean alwaysShow) {
        this.alwaysShow = alwaysShow;
    }


    //**********************************************************************************************************************
    //Additional logic
//----------------------------------------------------------------------------------------------------------------------
    public boolean couldBeShown(float currentZoom) {
        // With alwaysShow false, zoom 15 gives false and zoom 17 with min 0 gives true. With min
        // 16 and max 18, zoom 17 gives true and zoom 19 false. A minZoom below 15.5 has no effect,
        // because the threshold is checked first.
        if (alwaysShow) {
            return true;
        } else if (currentZoom < SHOW_MARKER_ZOOM_LEVEL) {
            return false;
        } else if (Float.compare(minZoom, 0f) == 0 || Float.compare(maxZoom, 0f) == 0) {
            return true;
        } else {
            return minZoom <= currentZoom && currentZoom <= maxZoom;
        }
    }

    public boolean couldBeShown(PoiFilter filter) {
        // The base version accepts every filter.
        return true;
    }

    public float getAverageZoom() {
        // Midpoint of the range; for example, 16 and 18 give 17, and unset bounds give 0.
        return (maxZoom + minZoom) / 2f;
    }

    /**
     * Not stored, but copied by copyFrom.
     */
    @Ignore
    private boolean customZoom;

    public boolean isCustomZoom() {
        return customZoom;
    }

    public void setCustomZoom(boolean customZoom) {
        this.customZoom = customZoom;
    }

    @Override
    public void copyFrom(CMelvolorEntity _cItem) {
        // Base fields are copied even when the source is not a CFloorItem; alwaysShow is not
        // copied.
        super.copyFrom(_cItem);
        if (!(_cItem instanceof CFloorItem)) return;
        CFloorItem cItem = (CFloorItem) _cItem;
        this.rotation = cItem.rotation;
        this.privacy = cItem.privacy;
        this.minZoom = cItem.minZoom;
        this.maxZoom = cItem.maxZoom;
        this.customZoom = cItem.customZoom;
    }
}
