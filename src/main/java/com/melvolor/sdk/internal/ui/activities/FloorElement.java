/*
 * A floor piece of the map: a quadrilateral over four corner points, filled with a tiling bitmap
 * named by resId and underlaid with red while selected. In parcel form it is eight floats, in the
 * order leftTop, leftBottom, rightTop, rightBottom, each as x then y, followed by resId; the
 * parcel constructor reads back the same order. The bitmap is resolved through the stored context,
 * or through CApplication.instance() when that context is null. init needs the corners and resId
 * already set, and every constructor except the no-arg one calls it last.
 */
package com.melvolor.sdk.internal.ui.activities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Parcel;
import android.os.Parcelable;

import com.melvolor.sdk.CApplication;

import java.io.Serializable;

class FloorElement extends BaseElement implements Serializable {

    /**
     * The application context, or null. The parcel constructor and the constructor without a
     * context leave it null, which sends init down the CApplication branch.
     */
    private Context context;
    private Paint selectionPaint;
    private boolean selection = false;

    public FloorElement() {
        super();
    }

    /**
     * The float order here must match writeToParcel exactly, or the corners are swapped.
     */
    public FloorElement(Parcel source) {
        float[] points = new float[8];
        source.readFloatArray(points);
        this.leftTop = new PointF();
        this.leftBottom = new PointF();
        this.rightTop = new PointF();
        this.rightBottom = new PointF();
        this.leftTop.x = points[0]; this.leftTop.y = points[1];
        this.leftBottom.x = points[2]; this.leftBottom.y = points[3];
        this.rightTop.x = points[4]; this.rightTop.y = points[5];
        this.rightBottom.x = points[6]; this.rightBottom.y = points[7];
        this.resId = source.readString();
        // context is still null at this point, so the texture is loaded through CApplication.
        init();
    }

    public FloorElement(PointF leftTop, PointF leftBottom, PointF rightTop, PointF rightBottom, Context context, String resId) {
        this.resId = resId;
        // Only the application context of the given context is kept.
        this.context = context != null ? context.getApplicationContext() : null;
        this.leftTop = leftTop;
        this.leftBottom = leftBottom;
        this.rightTop = rightTop;
        this.rightBottom = rightBottom;
        init();
    }

    public FloorElement(PointF leftTop, PointF leftBottom, PointF rightTop, PointF rightBottom, String resId) {
        this.resId = resId;
        this.leftTop = leftTop;
        this.leftBottom = leftBottom;
        this.rightTop = rightTop;
        this.rightBottom = rightBottom;
        init();
    }

    @Override
    public void draw(Canvas canvas) {
        // The path is rebuilt from the current corners on every draw, so corner changes show up at
        // once. The red selection fill is painted first, under the texture, which setSelectorColor
        // makes half transparent.
        path = getPath();
        if (selection) {
            canvas.drawPath(path, selectionPaint);
        }
        canvas.drawPath(path, paint);
    }

    @Override
    public BaseElement getCopy() {
        // The copy gets fresh PointF corners, so moving it leaves this element untouched; its own
        // init loads the bitmap again.
        return new FloorElement(
                new PointF(leftTop.x, leftTop.y),
                new PointF(leftBottom.x, leftBottom.y),
                new PointF(rightTop.x, rightTop.y),
                new PointF(rightBottom.x, rightBottom.y),
                context,
                resId
        );
    }

    @Override
    public RectF getElementRect() {
        // Computes an axis-aligned bounding box; the left* values cover the top pair and the
        // right* values the bottom pair. For corners leftTop (0,0), rightTop (20,2), leftBottom
        // (0,10) and rightBottom (18,12), the result is (0,0,20,12).
        float leftTopX = leftTop.x, leftTopY = leftTop.y,
                leftBottomX = leftBottom.x, leftBottomY = leftBottom.y,
                rightTopX = rightTop.x, rightTopY = rightTop.y,
                rightBottomX = rightBottom.x, rightBottomY = rightBottom.y;

        float leftMaxX, leftMinX, leftMaxY, leftMinY;
        float rightMaxX, rightMinX, rightMaxY, rightMinY;
        float maxX, minX, maxY, minY;

        leftMinX = Math.min(leftTopX, rightTopX);
        leftMaxX = Math.max(leftTopX, rightTopX);
        leftMinY = Math.min(leftTopY, rightTopY);
        leftMaxY = Math.max(leftTopY, rightTopY);

        rightMinX = Math.min(leftBottomX, rightBottomX);
        rightMaxX = Math.max(leftBottomX, rightBottomX);
        rightMinY = Math.min(leftBottomY, rightBottomY);
        rightMaxY = Math.max(leftBottomY, rightBottomY);

        minX = Math.min(leftMinX, rightMinX);
        maxX = Math.max(leftMaxX, rightMaxX);
        minY = Math.min(leftMinY, rightMinY);
        maxY = Math.max(leftMaxY, rightMaxY);

        return new RectF(
                minX,
                minY,
                maxX,
                maxY
        );
    }

    @Override
    public Path getPath() {
        float leftTopX = leftTop.x, leftTopY = leftTop.y,
                leftBottomX = leftBottom.x, leftBottomY = leftBottom.y,
                rightTopX = rightTop.x, rightTopY = rightTop.y,
                rightBottomX = rightBottom.x, rightBottomY = rightBottom.y;
        Path path = new Path();
        path.reset();
        // The path walks the perimeter in order leftTop, rightTop, rightBottom, leftBottom, so the
        // fill does not cross itself while the corners keep that layout.
        path.moveTo(leftTopX, leftTopY);
        path.lineTo(rightTopX, rightTopY);
        path.lineTo(rightBottomX, rightBottomY);
        path.lineTo(leftBottomX, leftBottomY);
        path.lineTo(leftTopX, leftTopY);
        path.close();
        return path;
    }

    @Override
    public void init() {
        setType(Type.FLOOR);
        paint = new Paint();
        if (context != null) {
            // getIdentifier with a null type and package expects a fully qualified resource name.
            // When no bitmap comes back, the paint remains a plain white fill.
            int resId = context.getResources().getIdentifier(this.resId, null, null);
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.WHITE);
            if (bitmap != null) {
                // REPEAT tiles the texture on both axes, using canvas coordinates rather than the
                // shape's own.
                BitmapShader bitmapShader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                paint.setShader(bitmapShader);
            }
        } else {
            int resId = CApplication.instance().getResources().getIdentifier(this.resId, null, null);
            Bitmap bitmap = BitmapFactory.decodeResource(CApplication.instance().getResources(), resId);
            if (bitmap != null) {
                BitmapShader bitmapShader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                paint.setShader(bitmapShader);
            }
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.WHITE);
        }
        selectionPaint = new Paint();
        selectionPaint.setColor(Color.RED);
        selectionPaint.setStyle(Paint.Style.FILL);
        zIndex = 0;
    }

    @Override
    public void setSelectorColor() {
        super.setSelectorColor();
        // At half alpha, the red selection fill drawn underneath shows through the texture.
        paint.setAlpha(127);
        selection = true;
    }

    @Override
    public void setDefaultColor() {
        super.setDefaultColor();
        // Restores the texture to fully opaque and turns the red underlay off.
        paint.setAlpha(255);
        selection = false;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The layout is x,y pairs in the order leftTop, leftBottom, rightTop, rightBottom,
        // matching the parcel constructor.
        float[] points = new float[8];
        points[0] = leftTop.x; points[1] = leftTop.y;
        points[2] = leftBottom.x; points[3] = leftBottom.y;
        points[4] = rightTop.x; points[5] = rightTop.y;
        points[6] = rightBottom.x; points[7] = rightBottom.y;
        parcel.writeFloatArray(points);
        parcel.writeString(resId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Rebuilds elements through the parcel constructor, which leaves context null.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public FloorElement createFromParcel(Parcel parcel) {
            return new FloorElement(parcel);
        }

        @Override
        public FloorElement[] newArray(int i) {
            return new FloorElement[i];
        }
    };
}
