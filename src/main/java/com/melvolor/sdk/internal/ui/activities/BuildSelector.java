/*
 * Overlay view for rubber-band selection: a touch down stores one screen corner, each move stores
 * the opposite corner, redraws and asks the controller to recompute the selection, and any other
 * action asks the controller to confirm it. onDraw fills the rectangle between the two corners in
 * translucent yellow, and setVisibility resets them so a newly shown overlay starts empty.
 */
package com.melvolor.sdk.internal.ui.activities;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.melvolor.sdk.internal.utils.Log;

/**
 * Layer for selection method
 */

class BuildSelector extends View {

    private MapBuilderController controller;

    /**
     * Drag corners in screen pixels; they can be in any order, since the drag can go in any
     * direction.
     */
    private PointF leftUp;
    private PointF rightDown;

    private Paint paint;

    public BuildSelector(Context context) {
        super(context);
        init();
    }

    public BuildSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BuildSelector(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Initiates custom object
     */
    private void init(){

        paint = new Paint();
        paint.setColor(Color.YELLOW);
        // Alpha 127 makes the fill about half transparent so the map stays visible beneath it.
        paint.setAlpha(127);
        paint.setStyle(Paint.Style.FILL);
    }

    void setController(MapBuilderController controller) {
        this.controller = controller;
    }

    /**
     * Method for handling touch events
     * @param event Motion event type
     * @return true
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if( event.getAction() == MotionEvent.ACTION_DOWN ) {
            PointF temp = new PointF(event.getX(),event.getY());
            leftUp = new PointF(event.getX(),event.getY());
        } else if( event.getAction() == MotionEvent.ACTION_MOVE ) {
            // Each move re-queries the controller with the original down point, so the selection
            // always matches the whole current rectangle.
            rightDown = new PointF(event.getX(),event.getY());
            invalidate();
            Log.i("SIZE", ""+controller.getSelectedElements(leftUp,rightDown).size());
            PointF temp = new PointF(event.getX(),event.getY());
        } else {
            // Up, cancel and any other action end the drag by confirming the selection.
            controller.selectConfirm();
        }

        return true;
    }

    /**
     * Draws translucent yellow selection rectangle on canvas
     * @param canvas
     */
    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        // min and max normalize the corners, so dragging from (100,100) to (40,160) fills
        // (40,100)-(100,160).
        if(leftUp != null && rightDown !=null) {
            canvas.drawRect(Math.min(leftUp.x,rightDown.x),Math.min(leftUp.y,rightDown.y),Math.max(leftUp.x,rightDown.x),Math.max(leftUp.y,rightDown.y),paint);
        }
    }

    /**
     * Sets visibility and clears the selection rectangle
     * @param visibility
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Corners are cleared on every visibility change, so the previous rectangle is not drawn
        // again.
        leftUp = null;
        rightDown = null;
    }
}
