/*
 * Shared state and painting rules for the map maker's elements. Subclasses build the shape (init,
 * getPath, getElementRect), draw it and copy it. This base holds the geometry, the z order and the
 * paint, whose colour switches between the element's default and the selector red. The points are
 * Serializable PointF, so an element can be written out whole, apart from its paint and path.
 */
package com.melvolor.sdk.internal.ui.activities;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * One drawn element of the map maker: a wall or door (from startPoint to endPoint), or a colour
 * or floor area (four corners). Elements are painted by zIndex, 0 first up to getMaxZindex();
 * a selected element shows the selector colour.
 */
abstract class BaseElement implements Parcelable, Serializable {

    /**
     * Kind of the element. It is set through setType and not derived from which points are filled.
     */
    enum Type {WALL, DOOR, COLOR, FLOOR}

    /**
     * Highest z level, so elements fall on levels 0, 1 and 2.
     */
    private static final int MAX_Z_INDEX = 2;
    private static final int SELECTOR_COLOR = Color.RED;

    protected PointF startPoint;
    protected PointF endPoint;
    protected PointF leftTop;
    protected PointF leftBottom;
    protected PointF rightTop;
    protected PointF rightBottom;
    /**
     * Transient: Java serialization does not write the paint and path, and this class's fields
     * come back null from it.
     */
    protected transient Paint paint;
    protected transient Path path;
    protected int color;
    /**
     * The colour that setDefaultColor and renderDraw restore. It is kept apart from color, which
     * neither of them reads.
     */
    protected int defaultColor;
    protected int zIndex;
    protected String resId;
    private Type type;

    static int getMaxZindex() {
        return MAX_Z_INDEX;
    }

    public abstract void init();

    public abstract void draw(Canvas canvas);

    public abstract Path getPath();

    public abstract RectF getElementRect();

    public abstract BaseElement getCopy();

    /**
     * Draws the element as it is saved: in its own colour, not selected.
     */
    public void renderDraw(Canvas canvas) {
        // Resets the paint first, so a selected element is drawn unselected. The paint keeps the
        // default colour afterwards.
        setDefaultColor();
        draw(canvas);
    }

    /**
     * Both colour setters write to paint directly, so paint must be set before either is called.
     */
    public void setSelectorColor() {
        paint.setColor(SELECTOR_COLOR);
    }

    public void setDefaultColor() {
        paint.setColor(defaultColor);
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public int getzIndex() {
        return zIndex;
    }

    public PointF getStartPoint() {
        return startPoint;
    }

    public void setStartPoint(PointF startPoint) {
        this.startPoint = startPoint;
    }

    public PointF getEndPoint() {
        return endPoint;
    }

    public void setEndPoint(PointF endPoint) {
        this.endPoint = endPoint;
    }

    public PointF getLeftTop() {
        return leftTop;
    }

    public void setLeftTop(PointF leftTop) {
        this.leftTop = leftTop;
    }

    public PointF getLeftBottom() {
        return leftBottom;
    }

    public void setLeftBottom(PointF leftBottom) {
        this.leftBottom = leftBottom;
    }

    public PointF getRightTop() {
        return rightTop;
    }

    public void setRightTop(PointF rightTop) {
        this.rightTop = rightTop;
    }

    public PointF getRightBottom() {
        return rightBottom;
    }

    public void setRightBottom(PointF rightBottom) {
        this.rightBottom = rightBottom;
    }
}
