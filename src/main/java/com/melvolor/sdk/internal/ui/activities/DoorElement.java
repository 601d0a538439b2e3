/*
 * Draws a blue outlined bar from startPoint to endPoint, with one extra line that leaves the bar's
 * edge at 30 degrees. getPath builds the shape in local coordinates, with its origin at startPoint
 * and the bar lying along the positive x axis. draw and getElementRect both place that shape by
 * rotating it by getAngle about startPoint. A Parcel holds only the two points, and init, called
 * by each constructor that sets them, rebuilds paint, path, type and zIndex.
 */
package com.melvolor.sdk.internal.ui.activities;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

class DoorElement extends BaseElement implements Serializable {

    /**
     * Uses the Parcel constructor, which reads back the four floats in the order writeToParcel
     * writes them.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public DoorElement createFromParcel(Parcel source) {
            return new DoorElement(source);
        }

        @Override
        public DoorElement[] newArray(int size) {
            return new DoorElement[size];
        }
    };

    /**
     * The points are stored as given, without copying. getCopy passes new PointF objects so that a
     * copy shares none with its source.
     */
    public DoorElement(PointF startPoint, PointF endPoint) {
        this.startPoint = startPoint;
        this.endPoint = endPoint;
        init();
    }

    /**
     * Does not call init, unlike the other constructors.
     */
    public DoorElement() {
    }

    public DoorElement(Parcel in) {
        final float[] points = new float[4];
        in.readFloatArray(points);
        startPoint = new PointF();
        endPoint = new PointF();
        startPoint.x = points[0];
        startPoint.y = points[1];
        endPoint.x = points[2];
        endPoint.y = points[3];
        init();
    }

    @Override
    public void draw(Canvas canvas) {
        // Rotating about startPoint and then translating to it puts the local origin at
        // startPoint, with the x axis pointing at endPoint. The two restores pair with the two
        // saves.
        canvas.save();
        canvas.rotate((float) getAngle(), startPoint.x, startPoint.y);
        canvas.save();
        canvas.translate(startPoint.x, startPoint.y);
        canvas.drawPath(path, paint);
        canvas.restore();
        canvas.restore();
    }

    @Override
    public BaseElement getCopy() {
        return new DoorElement(
                new PointF(startPoint.x, startPoint.y),
                new PointF(endPoint.x, endPoint.y)
        );
    }

    @Override
    public RectF getElementRect() {
        RectF rect = new RectF();
        // Rebuilds the path field from the current points, so the box follows the points even if
        // they changed after init.
        path = getPath();
        path.computeBounds(rect, true);

        // Example with startPoint at (0,0), length 10 and angle 90: the local bounds (0,-2,10,7)
        // give corners (0,-2), (10,-2), (0,7) and (10,7). Rotating by 90 degrees maps (x,y) to
        // (-y,x), which gives x from -7 to 2 and y from 0 to 10.
        float angle = (float) getAngle();

        float left = rect.left + startPoint.x;
        float top = rect.top + startPoint.y;
        float right = rect.right + startPoint.x;
        float bottom = rect.bottom + startPoint.y;

        // Corners are taken relative to startPoint and rotated by the angle, as draw does. The
        // result is the axis-aligned box around the rotated rectangle.
        PointF rotateLeftTop = new PointF(left - startPoint.x, top - startPoint.y);
        PointF rotateRightTop = new PointF(right - startPoint.x, top - startPoint.y);
        PointF rotateLeftBottom = new PointF(left - startPoint.x, bottom - startPoint.y);
        PointF rotateRightBottom = new PointF(right - startPoint.x, bottom - startPoint.y);

        PointF p0RotatePoint = new PointF();
        PointF p1RotatePoint = new PointF();
        PointF p2RotatePoint = new PointF();
        PointF p3RotatePoint = new PointF();

        double sin = Math.sin(Math.toRadians(angle));
        double cos = Math.cos(Math.toRadians(angle));

        p0RotatePoint.x = (float) (rotateLeftTop.x * cos - rotateLeftTop.y * sin);
        p0RotatePoint.y = (float) (rotateLeftTop.x * sin + rotateLeftTop.y * cos);

        p1RotatePoint.x = (float) (rotateRightTop.x * cos - rotateRightTop.y * sin);
        p1RotatePoint.y = (float) (rotateRightTop.x * sin + rotateRightTop.y * cos);

        p2RotatePoint.x = (float) (rotateLeftBottom.x * cos - rotateLeftBottom.y * sin);
        p2RotatePoint.y = (float) (rotateLeftBottom.x * sin + rotateLeftBottom.y * cos);

        p3RotatePoint.x = (float) (rotateRightBottom.x * cos - rotateRightBottom.y * sin);
        p3RotatePoint.y = (float) (rotateRightBottom.x * sin + rotateRightBottom.y * cos);

        rotateLeftTop.set(p0RotatePoint.x + startPoint.x, p0RotatePoint.y + startPoint.y);
        rotateRightTop.set(p1RotatePoint.x + startPoint.x, p1RotatePoint.y + startPoint.y);
        rotateLeftBottom.set(p2RotatePoint.x + startPoint.x, p2RotatePoint.y + startPoint.y);
        rotateRightBottom.set(p3RotatePoint.x + startPoint.x, p3RotatePoint.y + startPoint.y);

        // Taking the min and max over all four rotated corners gives a valid box at any angle.
        float newLeft = Math.min(Math.min(rotateLeftTop.x, rotateLeftBottom.x), Math.min(rotateRightTop.x, rotateRightBottom.x));
        float newRight = Math.max(Math.max(rotateLeftTop.x, rotateLeftBottom.x), Math.max(rotateRightTop.x, rotateRightBottom.x));
        float newTop = Math.min(Math.min(rotateLeftTop.y, rotateLeftBottom.y), Math.min(rotateRightTop.y, rotateRightBottom.y));
        float newBottom = Math.max(Math.max(rotateLeftTop.y, rotateLeftBottom.y), Math.max(rotateRightTop.y, rotateRightBottom.y));
        rect.set(
                newLeft,
                newTop,
                newRight,
                newBottom
        );

        return rect;
    }

    /**
     * Returns the direction from startPoint to endPoint in degrees, from 0 up to 360, with y
     * growing downward, to match the canvas rotation. Example: start (0,0) and end (3,-3) give
     * a=(3,3) and b=(3,0), so acos(9/(sqrt(18)*3)) is 45. isFromBottom then turns this into 315.
     */
    private double getAngle() {
        // Vertical and horizontal segments return an exact angle before the acos step.
        if (startPoint.x == endPoint.x) {
            return startPoint.y > endPoint.y ? 270 : 90;
        }
        if (startPoint.y == endPoint.y) {
            return startPoint.x > endPoint.x ? 180 : 0;
        }
        boolean isFromRight = false;
        boolean isFromBottom = false;

        PointF p1 = new PointF();
        PointF p2 = new PointF();

        if (endPoint.x > startPoint.x) {
            p1.x = startPoint.x;
            p2.x = endPoint.x;
        } else {
            p1.x = endPoint.x;
            p2.x = startPoint.x;
            isFromRight = true;
        }
        if (endPoint.y > startPoint.y) {
            p1.y = startPoint.y;
            p2.y = endPoint.y;
        } else {
            p1.y = endPoint.y;
            p2.y = startPoint.y;
            isFromBottom = true;
        }

        // a spans the segment's bounding box and b is its horizontal side, so acos gives the angle
        // from the x axis, between 0 and 90 degrees.
        PointF a = new PointF(p2.x - p1.x, p2.y - p1.y);
        PointF b = new PointF(p2.x - p1.x, 0);

        float dotProduct = a.x * b.x + a.y * b.y;
        double mod = Math.sqrt(a.x * a.x + a.y * a.y) * Math.sqrt(b.x * b.x + b.y * b.y);

        float angle = (float) Math.toDegrees(Math.acos(dotProduct / mod));
        // The flags record which way the segment runs and map that first-quadrant angle into the
        // right quadrant.
        if (isFromRight && isFromBottom) {
            angle += 180;
        } else if (isFromRight) {
            angle = 180 - angle;
        } else if (isFromBottom) {
            angle = 360 - angle;
        }
        return angle;
    }

    @Override
    public Path getPath() {
        // The bar's length is the distance between the two points, so only length is built here
        // and direction comes from getAngle.
        float lineLength = (float) Math.sqrt(Math.pow(endPoint.x - startPoint.x, 2) + Math.pow(endPoint.y - startPoint.y, 2));
        Path path = new Path();
        path.moveTo(0, 0);
        // The bar is 4 units thick, from y -2 to 2.
        path.addRect(0, -2, lineLength, 2, Path.Direction.CW);
        path.moveTo(0, 2);
        // The point at lineLength along a ray 30 degrees from the x axis, written as a rotation of
        // (lineLength, 0). For length 10 this gives about (8.66, 5), shifted to (8.66, 7) by the
        // 2-unit offset below.
        float x1 = (float) (lineLength * Math.cos(Math.toRadians(30)) - 0 * Math.sin(Math.toRadians(30)));
        float y1 = (float) (lineLength * Math.sin(Math.toRadians(30)) + 0 * Math.cos(Math.toRadians(30)));
        path.lineTo(x1 + 0, y1 + 2);
        return path;
    }

    @Override
    public void init() {
        // Stroke width 2 draws only outlines. zIndex 2 is the stacking value given to doors.
        defaultColor = Color.BLUE;
        setType(Type.DOOR);
        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        paint.setColor(defaultColor);
        paint.setAntiAlias(true);
        path = getPath();

        zIndex = 2;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is start x, start y, end x, end y. The Parcel constructor depends on it.
        dest.writeFloatArray(new float[]{startPoint.x, startPoint.y, endPoint.x, endPoint.y});
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
