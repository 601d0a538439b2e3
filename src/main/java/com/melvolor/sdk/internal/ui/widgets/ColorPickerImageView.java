/*
 * Lets the user pick a colour by touching the image: a touch-down is mapped from view coordinates
 * through the inverse image matrix to a bitmap pixel, and that pixel's colour is read. If the
 * colour is not fully transparent and a listener is set, drawRect places a marker bitmap beside
 * the touched colour region and the colour is reported to the listener. The marker's view position
 * is kept in rectPoint, and onDraw paints the marker over the image. Nothing is drawn until the
 * first accepted touch.
 */
package com.melvolor.sdk.internal.ui.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.melvolor.sdk.R;

public class ColorPickerImageView extends ImageView {
  public static interface IColorChangeListener {
    void onColorChanged(int color);
  }

  /**
   * The marker bitmap is decoded once per instance, when the fields are initialised.
   */
  private Bitmap rect = BitmapFactory.decodeResource(getContext().getResources(),
      R.drawable.color_selected);

  private Point rectPoint;
  private IColorChangeListener listener;

  public ColorPickerImageView(Context context) {
    super(context);
  }

  public ColorPickerImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public ColorPickerImageView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {

    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      // The image drawable must be a BitmapDrawable for this cast.
      Bitmap bmp = ((BitmapDrawable) getDrawable()).getBitmap();
      Matrix inverse = new Matrix();
      getImageMatrix().invert(inverse);
      float[] touchPoint = new float[] {
          event.getX(), event.getY()
      };
      inverse.mapPoints(touchPoint);
      // Touches outside the bitmap, for example in letterbox space around a centred image, pick
      // nothing and go to the default handling.
      if (touchPoint[0] < 0 || touchPoint[1] < 0 || touchPoint[0] >= bmp.getWidth()
          || touchPoint[1] >= bmp.getHeight()) {
        return super.onTouchEvent(event);
      }
      // Rounds to the nearest pixel, then clamps because rounding can reach the bitmap edge. For
      // example, 99.7 in a 100-wide bitmap rounds to 100 and is clamped to 99.
      int xx = Math.min((int) (touchPoint[0] + 0.5f), bmp.getWidth() - 1);
      int yy = Math.min((int) (touchPoint[1] + 0.5f), bmp.getHeight() - 1);

      int touchedRGB = bmp.getPixel(xx, yy);
      // Fully transparent pixels are ignored, and with no listener set the marker is not moved
      // either.
      if (listener != null && Color.alpha(touchedRGB) > 0) {

        this.drawRect(event, bmp, touchedRGB);
        listener.onColorChanged(touchedRGB);
      }
    }
    // The pick never consumes the event, so the return value is always the default view's.
    return super.onTouchEvent(event);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    if (rectPoint != null) {
      canvas.drawBitmap(rect, rectPoint.x, rectPoint.y, null);
    }
  }

  private void drawRect(MotionEvent event, Bitmap bmp, int color) {
    Matrix inverse = new Matrix();
    getImageMatrix().invert(inverse);
    float[] touchPoint = new float[] {
        event.getX(), event.getY()
    };
    inverse.mapPoints(touchPoint);
    int x = Math.min((int) (touchPoint[0] + 0.5f), bmp.getWidth() - 1);
    int y = Math.min((int) (touchPoint[1] + 0.5f), bmp.getHeight() - 1);
    int xx;
    int yy;

    int deltaUp = 0;
    int deltaDown = 0;
    boolean finishUp = false;
    boolean finishDown = false;

    yy = y;
    // Counts the matching rows directly below the touched pixel in its column.
    while (!finishDown) {
      yy = yy + 1;
      if (yy < bmp.getHeight() && bmp.getPixel(x, yy) == color) {
        deltaDown++;
      } else {
        finishDown = true;
      }
    }

    // scan upwards from the touched row; y ends on the first row above with another colour
    yy = y;
    while (!finishUp) {
      yy = yy - 1;
      if (yy >= 0 && bmp.getPixel(x, yy) == color) {
        deltaUp++;
      } else {
        finishUp = true;
        y=yy;
      }
    }

    // The middle row is taken from y, the first non-matching row above. For example, a touch at
    // row 10 with rows 7–9 and 11–12 matching gives y=6, deltaUp=3 and deltaDown=2, so
    // centerY=6+5/2=8. The max(0, …) keeps y=-1 from giving row -1 when the run reaches the top.
    int centerY = Math.max(0, y+(deltaUp+deltaDown)/2);
    boolean finishRight = false;
    xx = x;
    // Walks left along centerY and moves x one column for each matching pixel. At the edge it
    // moves two more columns when there is room. For example, x=20 with matches at 19 and 18 gives
    // x=18, then x=16.
    while (!finishRight) {
      xx = xx - 1;
      if (xx >= 0 && bmp.getPixel(xx, centerY) == color) {
        x--;
      } else {

        if ((xx - 1) >= 0) {
          x = x - 2;
        }
        finishRight = true;
      }
    }

    // Regions under two rows tall on both sides leave the marker where it was, but the caller
    // still reports the colour.
    if (deltaDown < 2 && deltaUp < 2) {
      return;
    }
    float[] markerPoint = new float[] {
        x, centerY
    };
    getImageMatrix().mapPoints(markerPoint);
    // Maps back to view coordinates and lifts the marker by half its height so that it is centred
    // on centerY; invalidate() makes onDraw paint it.
    rectPoint = new Point((int) markerPoint[0], (int) markerPoint[1] - rect.getHeight() / 2);
    invalidate();
  }

  public void setListener(IColorChangeListener listener) {
    this.listener = listener;
  }
}
