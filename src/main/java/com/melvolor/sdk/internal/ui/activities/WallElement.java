/*
 * Represents a wall segment from startPoint to endPoint as a 4-unit-thick rectangle laid along the
 * x axis from the origin, which draw rotates by getAngle about startPoint and moves onto it.
 * getElementRect applies the same rotation to the rectangle's corners to get axis-aligned bounds,
 * and the element travels through a Parcel as four floats. init must run after both points are
 * set, because it builds the path from them.
 */
package com.melvolor.sdk.internal.ui.activities;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

class WallElement extends BaseElement implements Serializable{

    public WallElement(){
        super();
    }

    public WallElement(PointF startPoint, PointF endPoint){
        super();
        this.startPoint = startPoint;
        this.endPoint = endPoint;
        init();
    }

    //for parcelable
    public static final Parcelable.Creator CREATOR
            = new Parcelable.Creator() {
        public WallElement createFromParcel(Parcel in) {
            return new WallElement(in);
        }

        public WallElement[] newArray(int size) {
            return new WallElement[size];
        }
    };

    /**
     * Reads the floats in the order writeToParcel writes them: start x, start y, end x, end y.
     */
    public WallElement(Parcel in) {
        super();
        float [] point= new float[4];
        in.readFloatArray(point);
        startPoint = new PointF();
        endPoint = new PointF();
        startPoint.x = point[0];
        startPoint.y = point[1];
        endPoint.x = point[2];
        endPoint.y = point[3];
        init();
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloatArray(new float[]{
                startPoint.x,
                startPoint.y,
                endPoint.x,
                endPoint.y
        });
    }

    @Override
    public Path getPath(){
        // From (0,0) to (30,40) the segment is 50 long, so the rectangle spans x 0 to 52 and y −2
        // to 2, reaching 2 units past endPoint.
        float length = (float) Math.sqrt(Math.pow(endPoint.x - startPoint.x, 2) + Math.pow(endPoint.y -startPoint.y, 2))+2;
        Path path = new Path();
        path.moveTo(0,0);
        path.addRect(0,-2f,length, 2f, Path.Direction.CW);
        path.moveTo(0,2);
        return path;
    }

    /**
     * Returns the direction from startPoint to endPoint in degrees between 0 and 360, measured
     * clockwise on screen because y grows downward; equal points take the vertical branch and give
     * 90.
     */
    private double getAngle(){
        double angle = 0;
        if(startPoint.x == endPoint.x){//vertical
            if(startPoint.y > endPoint.y){//up
                angle = 360 - 90;
            } else {
                angle = 90;
            }
        } else if(startPoint.y == endPoint.y){//horizontal
            if(startPoint.x > endPoint.x) {//left
                angle = 180;
            } else {
                angle = 0;
            }
        } else { //inclined
            float x1,y1,x2,y2;
            boolean flipX = false;
            boolean reveserY = false;
            if(endPoint.x  > startPoint.x){
                x1 = startPoint.x;
                x2 = endPoint.x;
            } else {
                x1 = endPoint.x;
                x2 = startPoint.x;
                flipX = true;
            }
            if(endPoint.y > startPoint.y) {
                y1 = startPoint.y;
                y2 = endPoint.y;
            } else {
                y1 = endPoint.y;
                y2 = startPoint.y;
                reveserY = true;
            }
            PointF v1 = new PointF(x2-x1, y2-y1);//正規化した壁のベクトル．x成分は常に正
            PointF v2 = new PointF(x2-x1,0);//x軸平行右ベクトル
            // Dot product with the x-axis vector over both lengths is the cosine of the slope, so
            // acos gives 0 to 90 degrees since both components are positive.
            float ip = v1.x*v2.x + v1.y*v2.y;
            float nv1 = (float) Math.sqrt(v1.x*v1.x + v1.y*v1.y);
            float nv2 = (float) Math.sqrt(v2.x*v2.x + v2.y*v2.y);
            angle = (float)Math.toDegrees(Math.acos(ip / (nv1*nv2)));//軸平行に引っ付けると0~180に決まる
            // Quadrant fix-up, e.g. (0,0) to (−30,40): flipX only, base acos(30/50) ≈ 53.13°,
            // result 180 − 53.13 = 126.87°, pointing down-left.
            if(flipX && reveserY){
                angle += 180;
            } else if (flipX){
                angle = 180 - angle;
            } else if(reveserY){
                angle = 360 - angle;
            }
        }
        return angle;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        // Rotating about startPoint, then translating, leaves the path origin on startPoint with
        // its x axis aimed at endPoint; the paired restores hand the canvas back unchanged.
        canvas.rotate((float) getAngle(), startPoint.x, startPoint.y);// clockwise rotation
        canvas.save();
        canvas.translate(startPoint.x, startPoint.y);
        canvas.drawPath(path, paint);
        canvas.restore();
        canvas.restore();
    }

    @Override
    public BaseElement getCopy() {
        // The copy gets its own point objects, and the constructor's init builds a fresh path and
        // paint.
        return new WallElement(new PointF(startPoint.x, startPoint.y), new PointF(endPoint.x, endPoint.y));
    }

    /**
     * The unrotated path bounds are shifted to startPoint, and the corners are rotated by the wall
     * angle about startPoint. The axis-aligned box of the four corners is returned.
     */
    @Override
    public RectF getElementRect(){
        RectF oRect = new RectF();//元々の長方形矩形
        // Also refreshes the stored path, so draw then uses geometry for the current points.
        this.path = getPath();
        this.path.computeBounds(oRect, true);
        double angle = getAngle();

        float left, top, right, bottom;
        left = oRect.left + startPoint.x;
        top = oRect.top + startPoint.y;
        right = oRect.right + startPoint.x;
        bottom = oRect.bottom + startPoint.y;

        PointF p1 = new PointF(left, top);
        PointF p2 = new PointF(right, top);
        PointF p3 = new PointF(left, bottom);
        PointF p4 = new PointF(right, bottom);
        // Edge offsets from the top-left corner; rotating them and adding the rotated top-left
        // corner gives the four rotated corners.
        PointF d1 = new PointF(right - left, top - top);//右までの距離
        PointF d2 = new PointF(left - left, bottom -top);//下までの距離
        PointF d3 = new PointF(right - left, bottom - top);//斜めまでの距離
        //回転
        double rad = Math.toRadians(angle);
        double cos = Math.cos(rad);
        double sin = Math.sin(rad);
        d1 = new PointF((float) (d1.x * cos - d1.y * sin), (float) (d1.x * sin + d1.y * cos));
        d2 = new PointF((float) (d2.x * cos - d2.y * sin), (float) (d2.x * sin + d2.y * cos));
        d3 = new PointF((float) (d3.x * cos - d3.y * sin), (float) (d3.x * sin + d3.y * cos));

        // Worked case: (0,0) to (0,50) gives angle 90 and path bounds (0,−2,52,2); corner (0,−2)
        // rotates to (2,0), the others to (2,52), (−2,0), (−2,52), so the result is (−2,0,2,52).
        float ox = (float) (oRect.left * cos - oRect.top * sin) + startPoint.x;
        float oy = (float) (oRect.left * sin + oRect.top * cos) + startPoint.y;
        p1.set(ox, oy);
        p2.set(d1.x + ox, d1.y + oy);
        p3.set(d2.x + ox, d2.y + oy);
        p4.set(d3.x + ox, d3.y + oy);

        float min_x, min_y, max_x, max_y;
        min_x = Math.min(p1.x, p3.x);
        min_x = Math.min(min_x, p2.x);
        min_x = Math.min(min_x, p4.x);
        max_x = Math.max(p1.x, p3.x);
        max_x = Math.max(max_x, p2.x);
        max_x = Math.max(max_x, p4.x);

        min_y = Math.min(p1.y, p3.y);
        min_y = Math.min(min_y, p2.y);
        min_y = Math.min(min_y, p4.y);
        max_y = Math.max(p1.y, p3.y);
        max_y = Math.max(max_y, p2.y);
        max_y = Math.max(max_y, p4.y);

        RectF rectF = new RectF();
        rectF.set(min_x, min_y, max_x, max_y);
        return rectF;
    }

    @Override
    public void init() {
        setType(Type.WALL);
        defaultColor = Color.BLUE;
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(2);
        paint.setColor(defaultColor);
        paint.setAntiAlias(true);
        paint.setPathEffect(new CornerPathEffect(4f));
        this.path = getPath();
        zIndex = 2;
    }

    @Override
    public void setDefaultColor() {
        super.setDefaultColor();
    }

    @Override
    public void setSelectorColor() {
        super.setSelectorColor();
    }
}
