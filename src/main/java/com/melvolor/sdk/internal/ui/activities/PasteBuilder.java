/*
 * Shows a paste anchor, a filled circle with a diagonal cross, over a map driven by
 * MapBuilderController, and lets the user place it by touch. A touch starting inside the circle
 * drags the anchor through controller.getGridCross, one starting outside pans the map through
 * controller.move, and two or more pointers zoom through ScaleGestureDetector and
 * controller.scaleRender. During pan and zoom the anchor's render-space point saved at gesture
 * start is turned back into a view point, so the anchor stays on the same map spot. A short tap
 * outside the circle calls controller.confirm.
 */
package com.melvolor.sdk.internal.ui.activities;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.util.List;

class PasteBuilder extends View implements ScaleGestureDetector.OnScaleGestureListener {

    /**
     * Must be set through setController before setStartArea, any touch or the first draw, as all
     * of them call it without a null check.
     */
    private MapBuilderController controller;

    /**
     * Anchor centre in view coordinates; null until setStartArea or the first draw places it.
     */
    private PointF singleArea;
    /**
     * Render-space anchor position captured at ACTION_DOWN and onScaleBegin; pan and zoom steps
     * convert it back with getGridCrossFromRenderPoint.
     */
    private PointF singleAreaBak;
    private int areaRadius = 64;

    private Paint areaPaint;
    private Paint crossPaint;

    private PointF lastTouchPoint;
    private boolean hitArea = false;

    private ScaleGestureDetector scaleGestureDetector;

    private boolean isScaling = false;
    private boolean isMoving = false;

    private List<BaseElement> elements;

    /**
     * ACTION_MOVE events since the last ACTION_DOWN; a release with fewer than two counts as a
     * tap.
     */
    private int singleTapTouchCounter = 0;

    public PasteBuilder(Context context) {
        super(context);
        init();
    }

    public PasteBuilder(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PasteBuilder(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        areaPaint = new Paint();
        areaPaint.setColor(Color.parseColor("#773B5998"));
        areaPaint.setStyle(Paint.Style.FILL);

        crossPaint = new Paint();
        crossPaint.setColor(Color.BLACK);

        scaleGestureDetector = new ScaleGestureDetector(getContext(), this);
    }

    void setController(MapBuilderController controller){
        this.controller = controller;
    }
    void setStartArea(PointF point){
        singleArea = new PointF(point.x, point.y);
        controller.showPasteElements(singleArea);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Multi-pointer events go only to the scale detector; isScaling then stays true until the
        // release, which blocks panning by the finger left on screen.
        if(event.getPointerCount() > 1) {
            isScaling = true;
            scaleGestureDetector.onTouchEvent(event);
            return true;
        }
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            singleTapTouchCounter = 0;
            lastTouchPoint = new PointF(event.getX(), event.getY());
            singleAreaBak = controller.getRenderPoint(singleArea);
            // Euclidean hit test: anchor at (100,100) and touch at (140,148) give sqrt(1600+2304)
            // ≈ 62.5, within the radius of 64, so the anchor is dragged.
            hitArea = areaRadius >= Math.sqrt(Math.pow(singleArea.x - event.getX(), 2)
                    + Math.pow(singleArea.y - event.getY(), 2));
            isMoving = !hitArea;
        } else if(event.getAction() == MotionEvent.ACTION_MOVE) {
            singleTapTouchCounter++;
            if(hitArea) {
                singleArea = controller.getGridCross(new PointF(event.getX(), event.getY()));
                controller.showPasteElements(singleArea);
            } else if(isMoving && !isScaling) {
                float dx = event.getX() - lastTouchPoint.x;
                float dy = event.getY() - lastTouchPoint.y;
                controller.move(dx, dy);
                singleArea = controller.getGridCrossFromRenderPoint(singleAreaBak);
            }
            // Updated after every move so dx and dy are per-event deltas, not totals since
            // ACTION_DOWN.
            lastTouchPoint = new PointF(event.getX(), event.getY());
        } else { //  UP and any other action
            if(isMoving && singleTapTouchCounter >= 2) {
                isMoving = false;
                isScaling = false;
                singleArea = controller.getGridCrossFromRenderPoint(singleAreaBak);
                invalidate();
                return true;
            } else if(!hitArea && singleTapTouchCounter < 2 && !isScaling) {
                controller.confirm();
                return true;
            } else if(isScaling) {
                isScaling = false;
                singleArea = controller.getGridCrossFromRenderPoint(singleAreaBak);
                invalidate();
                return true;
            }
        }
        invalidate();
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        controller.scaleRender(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
        singleArea = controller.getGridCrossFromRenderPoint(singleAreaBak);
        invalidate();
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        singleAreaBak = (controller.getRenderPoint(singleArea));
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        singleArea = controller.getGridCrossFromRenderPoint(singleAreaBak);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawArea(canvas);
    }

    private void drawArea(Canvas canvas){
        if(singleArea == null) {
            // The first draw after a reset places the anchor at the grid cross returned for the
            // canvas centre.
            singleArea = controller.getGridCross(new PointF(canvas.getWidth()/2, canvas.getHeight()/2));
            controller.showPasteElements(singleArea);
        }
        canvas.drawCircle(singleArea.x, singleArea.y, areaRadius, areaPaint);
        // Offsetting by r/√2 on both axes puts the line ends on the circle, about 45.25 px from
        // the centre for r = 64.
        canvas.drawLine(singleArea.x - areaRadius/(float)Math.sqrt(2), singleArea.y - areaRadius/(float)Math.sqrt(2), singleArea.x + areaRadius/(float)Math.sqrt(2), singleArea.y + areaRadius/(float)Math.sqrt(2), crossPaint);
        canvas.drawLine(singleArea.x + areaRadius/(float)Math.sqrt(2), singleArea.y - areaRadius/(float)Math.sqrt(2), singleArea.x - areaRadius/(float)Math.sqrt(2), singleArea.y + areaRadius/(float)Math.sqrt(2), crossPaint);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        singleArea = null;
        singleAreaBak = null;
    }
}
