package com.melvolor.sdk.internal.ui.activities;

import java.io.Serializable;

/**
 * A point of the map maker's drawing, in canvas pixels. Unlike android.graphics.PointF it is
 * Serializable, so the elements holding it can be saved whole.
 */
class PointF implements Serializable {
    public float x;
    public float y;

    PointF() {
    }

    PointF(float x, float y) {
        this.x = x;
        this.y = y;
    }

    void set(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
