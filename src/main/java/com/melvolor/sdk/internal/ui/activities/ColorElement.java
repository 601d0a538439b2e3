/*
 * A filled, anti-aliased quadrilateral in one color, defined by four corner points, that can be
 * drawn on a Canvas, bounded by a rectangle, copied, and written to or rebuilt from a Parcel. Both
 * constructors end in init, which sets the type, paint and cached path that draw and getCopy
 * depend on.
 */
package com.melvolor.sdk.internal.ui.activities;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

class ColorElement extends BaseElement implements Serializable {

    /**
     * Rebuilds instances through the Parcel constructor, so the read order there must match
     * writeToParcel.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public ColorElement createFromParcel(Parcel in) {
            return new ColorElement(in);
        }

        @Override
        public ColorElement[] newArray(int size) {
            return new ColorElement[size];
        }
    };

    public ColorElement() {
    }

    /**
     * Reads eight floats in the order leftTop, leftBottom, rightTop, rightBottom, each as x then
     * y, followed by the color int, matching writeToParcel.
     */
    public ColorElement(Parcel in) {
        float[] mData = new float[8];
        in.readFloatArray(mData);
        this.leftTop = new PointF();
        this.leftBottom = new PointF();
        this.rightTop = new PointF();
        this.rightBottom = new PointF();

        this.leftTop.x = mData[0];
        this.leftTop.y = mData[1];
        this.leftBottom.x = mData[2];
        this.leftBottom.y = mData[3];
        this.rightTop.x = mData[4];
        this.rightTop.y = mData[5];
        this.rightBottom.x = mData[6];
        this.rightBottom.y = mData[7];
        this.color = in.readInt();

        init();
    }

    public ColorElement(PointF leftTop, PointF leftBottom, PointF rightTop, PointF rightBottom, int color) {
        this.color = color;
        this.leftTop = leftTop;
        this.leftBottom = leftBottom;
        this.rightTop = rightTop;
        this.rightBottom = rightBottom;
        init();
    }

    @Override
    public void draw(Canvas canvas) {
        // The path is rebuilt on every draw, so changes to the corner points show without calling
        // init again.
        path = getPath();
        canvas.drawPath(path, paint);
    }

    @Override
    public BaseElement getCopy() {
        // Copies each corner into a new PointF so the copy never shares points with this element.
        // It takes defaultColor rather than color.
        return new ColorElement(new PointF(leftTop.x, leftTop.y), new PointF(leftBottom.x, leftBottom.y),
                new PointF(rightTop.x, rightTop.y), new PointF(rightBottom.x, rightBottom.y), defaultColor);
    }

    @Override
    public RectF getElementRect() {
        // Returns the axis-aligned bounds of all four corners. For example, corners (0,0), (0,10),
        // (10,0) and (10,10) give RectF(0, 0, 10, 10).
        float left = leftTop.x;
        float top = leftTop.y;
        float right = leftBottom.x;
        float bottom = leftBottom.y;

        float newRight = rightTop.x;
        float newTop = rightTop.y;

        float newLeft = rightBottom.x;
        float newBottom = rightBottom.y;

        float minX = Math.min(Math.min(left, newRight), Math.min(right, newLeft));
        float maxX = Math.max(Math.max(left, newRight), Math.max(right, newLeft));

        float minY = Math.min(Math.min(top, newTop), Math.min(bottom, newBottom));
        float maxY = Math.max(Math.max(top, newTop), Math.max(bottom, newBottom));

        return new RectF(minX, minY, maxX, maxY);
    }

    @Override
    public Path getPath() {
        float left = leftTop.x;
        float top = leftTop.y;
        float right = leftBottom.x;
        float bottom = leftBottom.y;

        float newRight = rightTop.x;
        float newTop = rightTop.y;

        float newLeft = rightBottom.x;
        float newBottom = rightBottom.y;

        Path path = new Path();
        path.reset();
        // Goes leftTop, rightTop, rightBottom, leftBottom and back, tracing the perimeter so
        // opposite corners are not joined.
        path.moveTo(left, top);
        path.lineTo(newRight, newTop);
        path.lineTo(newLeft, newBottom);
        path.lineTo(right, bottom);
        path.lineTo(left, top);
        path.close();
        return path;
    }

    @Override
    public void init() {
        this.setType(Type.COLOR);
        // defaultColor is set from color here, so both constructors leave the two equal.
        defaultColor = color;
        this.paint = new Paint();
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setColor(defaultColor);
        this.paint.setAntiAlias(true);
        this.path = this.getPath();
        this.zIndex = 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the same eight-float order and trailing color that the Parcel constructor reads.
        float[] mData = new float[]{this.leftTop.x, this.leftTop.y, this.leftBottom.x, this.leftBottom.y, this.rightTop.x, this.rightTop.y, this.rightBottom.x, this.rightBottom.y};
        dest.writeFloatArray(mData);
        dest.writeInt(this.color);
    }
}
