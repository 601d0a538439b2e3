/*
 * Draws draggable circular handles over a map editor and turns gestures on them into element
 * placement through a MapBuilderController. Wall, door and rectangle modes use a start handle and
 * an end handle, plus a midpoint handle for orthogonal walls and doors. Wall-snake mode uses one
 * handle and chains each release onto the last one. A touch that starts off every handle pans the
 * map, two pointers zoom it, and a short tap confirms. Around a pan or zoom the handles are kept
 * as render points and re-snapped afterwards, so they stay on the same map spot.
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

import com.melvolor.sdk.internal.utils.Log;

class BuildController extends View implements ScaleGestureDetector.OnScaleGestureListener {


    private Paint areaPaint;
    private ScaleGestureDetector scaleGestureDetector;

    /**
     * Screen positions of the two handles in wall, door and rectangle modes. Each is produced by
     * controller.getGridCross, and null means the next draw places it at its default spot.
     */
    private PointF startArea;
    /**
     * Each Bak field holds the render point of its handle, taken on ACTION_DOWN or in
     * onScaleBegin. It is turned back into a screen point after controller.move or scaleRender.
     */
    private PointF startAreaBak;
    private PointF endArea;
    private PointF endAreaBak;
    /**
     * The single wall-snake handle. singleAreaPrevious is the anchor of the last release and stays
     * null until the first one, so no segment is previewed or added before then.
     */
    private PointF singleArea;
    private PointF singleAreaBak;
    private PointF singleAreaPrevious;
    private PointF singleAreaPreviousBak;
    private Paint crossPaint;
    /**
     * Finger position at the previous touch event, used to turn each ACTION_MOVE into a pan delta.
     */
    private PointF lastTouchPoint;
    /**
     * Midpoint handle, recomputed as the middle of start and end on every ortho draw; dragging it
     * slides both ends together.
     */
    private PointF moveArea;
    private PointF moveAreaBak;

    private MapBuilderController controller;

    private boolean hitStartArea = false;
    private boolean hitEndArea = false;
    private boolean hitMoveArea = false;
    private boolean isFirstAreaSet = false;
    private boolean hitSingleArea = false;
    /**
     * Radius in pixels, used both to draw each circle and as the hit distance for a touch on a
     * handle.
     */
    private int areaRadius = 64;
    /**
     * Set only by confirm in wall-snake mode and cleared by setVisibility; read through
     * isConfirmed.
     */
    private boolean isConfirmaed = false;
    /**
     * True from the first multi-pointer event until the next single-pointer ACTION_UP. While set,
     * it blocks pans, taps and snake-handle drags.
     */
    private boolean scaling = false;
    /**
     * True when ACTION_DOWN landed on no handle, meaning the gesture pans the map instead of
     * moving a handle.
     */
    private boolean moving = false;
    /**
     * Number of ACTION_MOVE events since ACTION_DOWN; fewer than 2 at release counts as a tap.
     */
    private int tapCounter = 0;

    public BuildController(Context context) {
        super(context);
        init();
    }

    public BuildController(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BuildController(Context context, AttributeSet attrs, int theme){
        super(context,attrs,theme);
        init();
    }

    private void init(){
        areaPaint = new Paint();
        areaPaint.setColor(Color.parseColor("#773B5998"));
        areaPaint.setStyle(Paint.Style.FILL);

        crossPaint = new Paint();
        crossPaint.setColor(Color.BLACK);

        // This view is its own listener, so onScaleBegin, onScale and onScaleEnd receive the pinch
        // events that onTouchEvent forwards.
        scaleGestureDetector = new ScaleGestureDetector(getContext(),this);


    }

    /**
     * Every touch handler and onDraw dereference controller, so this must be called before the
     * view is drawn or touched.
     */
    void setController(MapBuilderController controller){
        this.controller = controller;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {



        int count = event.getPointerCount();

        // Any event with two or more pointers goes only to the scale detector and marks the
        // gesture as scaling; the single-pointer handlers below never see it.
        if (count > 1) {
            scaleGestureDetector.onTouchEvent(event);
            scaling = true;
            return true;
        }

        // Two-handle modes and the snake mode have separate state machines; in any other mode the
        // event is consumed without effect.
        if (controller.getMode() == MapBuilderController.Mode.DRAW_WALL ||
                controller.getMode() == MapBuilderController.Mode.DRAW_DOOR ||
                controller.getMode() == MapBuilderController.Mode.DRAW_RECTANGLE) {

            onDoubleAreasTouch(event);

        } else if (controller.getMode() == MapBuilderController.Mode.DRAW_WALL_SNAKE) {

            onSingleAreaTouch(event);

        }
        return true;
    }

    private void onSingleAreaTouch(MotionEvent event) {

        if(event.getAction() == MotionEvent.ACTION_DOWN){

            lastTouchPoint = new PointF(event.getX(), event.getY());

            // Hit test by Euclidean distance: a touch 40 px right of and 50 px below the handle is
            // about 64.03 px away, so with a radius of 64 it misses.
            hitSingleArea = areaRadius >=
                    Math.sqrt(Math.pow(singleArea.x - event.getX(), 2) + Math.pow(singleArea.y - event.getY(), 2));

            // Render points are saved now so a pan during this gesture can put the handle back at
            // the same map position.
            singleAreaBak = controller.getRenderPoint(singleArea);
            if(singleAreaPrevious!=null)
                singleAreaPreviousBak = controller.getRenderPoint(singleAreaPrevious);

            // Missing the handle makes the gesture a pan, and the move counter restarts for tap
            // detection.
            moving = !hitSingleArea;
            tapCounter = 0;

        }else if(event.getAction()==MotionEvent.ACTION_MOVE){
            tapCounter++;
            // Handle drag, disabled once a second finger has joined.
            if(hitSingleArea&& !scaling){

                // In ortho mode with an anchor, the angle from the anchor to the finger picks the
                // snap. Within 45 degrees of horizontal the handle keeps the anchor's y; otherwise
                // it keeps the anchor's x. A finger 100 px right of and 30 px above the anchor
                // gives about 343 degrees, so the segment is horizontal.
                if(controller.isOrtho() && singleAreaPrevious!=null){

                    float angle = (float) getAngle(singleAreaPrevious,new PointF(event.getX(),event.getY()));
                    Log.d("ANGLE","" + angle);

                    // Angles of exactly 45, 135, 225 and 315 degrees fall to the vertical branch.
                    if (angle >= 0 && angle < 45 || angle <= 360 && angle > 315 || angle <= 180 && angle > 135 ||
                            angle >= 180 && angle < 225) {

                        singleArea = controller.getGridCross(new PointF(event.getX(),
                                singleAreaPrevious.y));

                    } else {

                        singleArea = controller.getGridCross(new PointF(singleAreaPrevious.x,
                                event.getY()));
                    }
                }else {
                    singleArea = controller.getGridCross(new PointF(event.getX(), event.getY()));
                }
            }else if(moving && !scaling){
                // Pan: the finger's shift since the last event moves the map. The handles are then
                // rebuilt from the render points saved on ACTION_DOWN, so they follow the map.
                float dX = event.getX()-lastTouchPoint.x;
                float dY = event.getY()-lastTouchPoint.y;
                controller.move(dX,dY);
                singleArea = controller.getGridCrossFromRenderPoint(singleAreaBak);
                if(singleAreaPreviousBak!=null){
                    singleAreaPrevious = controller.getGridCrossFromRenderPoint(singleAreaPreviousBak);
                }
            }
            // Updated on every move so the next pan delta is incremental, not measured from
            // ACTION_DOWN.
            lastTouchPoint = new PointF(event.getX(),event.getY());
            invalidate();
        }else if(event.getAction()==MotionEvent.ACTION_UP){

            // Releasing a dragged handle commits a segment from the anchor to it. Nothing is
            // committed when there is no anchor yet, or when equals reports the two points as the
            // same. The released point then becomes the new anchor.
            if(hitSingleArea && !scaling){

                hitSingleArea = false;
                if (singleAreaPrevious != null) {

                    if (!singleArea.equals(singleAreaPrevious)) {
                        controller.showElement(singleArea, singleAreaPrevious);
                        controller.addElement();
                    }
                }
                // A new PointF is stored as the anchor, rather than the singleArea object itself.
                singleAreaPrevious = new PointF(singleArea.x,singleArea.y);
                invalidate();

            }else if(scaling){

                // End of a pinch: clear the flag and put the handles back from the render points
                // saved in onScaleBegin.
                scaling = false;
                singleArea = controller.getGridCrossFromRenderPoint(singleAreaBak);
                if(singleAreaPreviousBak!=null){
                    singleAreaPrevious = controller.getGridCrossFromRenderPoint(singleAreaPreviousBak);
                }
                invalidate();

            }else if(moving && tapCounter<2){

                // A tap off the handle with fewer than 2 moves confirms through the controller.
                controller.confirm();

            }else if(moving){

                // End of a pan: the handles are put back once more from the saved render points.
                moving = false;
                singleArea = controller.getGridCrossFromRenderPoint(singleAreaBak);
                if(singleAreaPreviousBak!=null){
                    singleAreaPrevious = controller.getGridCrossFromRenderPoint(singleAreaPreviousBak);
                }
                invalidate();
            }
        }
    }



    /**
     * Returns the direction from first to second in degrees, within [0, 360), in screen
     * coordinates where y grows downward, so 90 points down the screen. Exactly vertical or
     * horizontal pairs return 90, 270, 0 or 180 directly, and identical points return 90.
     */
    private double getAngle(PointF first, PointF second) {

        float x1, x2;
        float y1, y2;

        if (first.x == second.x) {

            if (first.y > second.y) {
                return 270;
            } else {
                return 90;
            }

        } else if (first.y == second.y) {

            if (first.x > second.x) {
                return 180;
            } else {
                return 0;
            }

        }

        // From here on, x1/x2 and y1/y2 are the coordinates sorted ascending. firstOnRight is set
        // when second has the smaller x, and firstOnTop when second has the smaller y.
        boolean firstOnRight = false, firstOnTop = false;

        if (second.x > first.x) {
            x1 = first.x;
            x2 = second.x;
        } else {
            firstOnRight = true;
            x1 = second.x;
            x2 = first.x;
        }

        if (second.y > first.y) {
            y1 = first.y;
            y2 = second.y;
        } else {
            firstOnTop = true;
            y1 = second.y;
            y2 = first.y;
        }

        // a is the absolute offset and b its horizontal part. The acos of their normalised dot
        // product is therefore the acute angle between the segment and the x axis, from 0 to 90
        // degrees.
        PointF a = new PointF(x2 - x1, y2 - y1);
        PointF b = new PointF(x2 - x1, 0);

        float dotProduct = a.x * b.x + a.y * b.y;
        double double1, double2;
        double1 = Math.sqrt(a.x * a.x + a.y * a.y);
        double2 = Math.sqrt(b.x * b.x + b.y * b.y);

        double denominator = double1 * double2;
        double cosTheta = dotProduct / denominator;
        float angle = (float) Math.toDegrees(Math.acos(cosTheta));

        // The flags map the acute angle to its quadrant: both set adds 180, only firstOnRight
        // gives 180 minus it, and only firstOnTop gives 360 minus it. For first (0,0) and second
        // (-30,40) the acute angle is about 53.13, only firstOnRight is set, and the result is
        // about 126.87.
        if (firstOnRight && firstOnTop) {
            angle += 180;
        } else if (firstOnRight && !firstOnTop) {
            angle = 180 - angle;
        } else if (!firstOnRight && firstOnTop) {
            angle = 360 - angle;
        }


        return angle;
    }


    private void onDoubleAreasTouch(MotionEvent event){

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Log.d("BuildController","ACTION_DOWN");
            lastTouchPoint = new PointF(event.getX(), event.getY());

            // If both handles are within reach, the start handle wins during ACTION_MOVE because
            // it is checked first.
            hitStartArea = areaRadius >=
                    Math.sqrt(Math.pow(startArea.x - event.getX(), 2) + Math.pow(startArea.y - event.getY(), 2));

            hitEndArea = areaRadius >=
                    Math.sqrt(Math.pow(endArea.x - event.getX(), 2) + Math.pow(endArea.y - event.getY(), 2));

            // Render points of both handles are saved on every press, in case this gesture becomes
            // a pan or pinch.
            startAreaBak = controller.getRenderPoint(startArea);
            endAreaBak = controller.getRenderPoint(endArea);

            // The midpoint handle is hit-tested only for orthogonal walls and doors that already
            // have one.
            if(controller.isOrtho() &&
                    (controller.getMode()== MapBuilderController.Mode.DRAW_WALL ||
                            controller.getMode()== MapBuilderController.Mode.DRAW_DOOR)){
                if(moveArea!=null){
                    hitMoveArea = areaRadius >=
                            Math.sqrt(Math.pow(moveArea.x - event.getX(), 2) + Math.pow(moveArea.y - event.getY(), 2));
                    moveAreaBak = controller.getRenderPoint(moveArea);
                }
            }

            // A press on no handle starts a pan.
            moving = !(hitStartArea || hitEndArea || hitMoveArea);
            tapCounter = 0;
        }else if(event.getAction() == MotionEvent.ACTION_MOVE){

            Log.d("BuildController","ACTION_MOVE");
            tapCounter++;
            // In ortho wall or door mode, the dragged start handle snaps horizontal or vertical
            // relative to the end handle, by the same angle rule as snake mode. Rectangles snap
            // only to the grid.
            if(hitStartArea){

                if (controller.isOrtho() && controller.getMode() != MapBuilderController.Mode.DRAW_RECTANGLE) {

                    float angle = (float) getAngle(endArea, new PointF(event.getX(), event.getY()));
                    Log.d("ANGLE","" + angle);

                    if (angle >= 0 && angle < 45 || angle <= 360 && angle > 315 || angle <= 180 && angle > 135 ||
                            angle >= 180 && angle < 225) {

                        startArea = controller.getGridCross(new PointF(event.getX(),
                                endArea.y));

                    } else {

                        startArea = controller.getGridCross(new PointF(endArea.x,
                                event.getY()));
                    }

                } else {

                    startArea = controller.getGridCross(new PointF(event.getX(), event.getY()));

                }


                // The midpoint is dropped during an end drag; the next ortho draw rebuilds it
                // midway.
                moveArea = null;
            }else if(hitEndArea){
                // Mirrors the start branch, with the start handle as the anchor.
                if (controller.isOrtho() && controller.getMode() != MapBuilderController.Mode.DRAW_RECTANGLE) {

                    float angle = (float) getAngle(startArea, new PointF(event.getX(), event.getY()));
                    Log.d("ANGLE","" + angle);

                    if (angle >= 0 && angle < 45 || angle <= 360 && angle > 315 || angle <= 180 && angle > 135 ||
                            angle >= 180 && angle < 225) {

                        endArea = controller.getGridCross(new PointF(event.getX(),
                                startArea.y));

                    } else {

                        endArea = controller.getGridCross(new PointF(startArea.x,
                                event.getY()));
                    }

                } else {
                    endArea = controller.getGridCross(new PointF(event.getX(), event.getY()));

                }
                moveArea = null;
            }else if(hitMoveArea) {
                moveArea = new PointF(event.getX(), event.getY());
                // Midpoint drag: exactly vertical pairs (90 or 270 degrees) are recentred
                // vertically on the finger, and all others horizontally, keeping half the current
                // span on each side. For start (100,200), end (300,200) and the finger at
                // (250,400), the half span is 100 and the ends go to (150,400) and (350,400)
                // before grid snapping.
                float angle = (float) getAngle(startArea, endArea);

                if (angle != 90 && angle != 270) {

                    float height = (endArea.x - startArea.x)/2;

                    startArea = controller.getGridCross(new PointF(event.getX() - height,
                            event.getY()));

                    endArea = controller.getGridCross(new PointF(event.getX() + height,
                            event.getY()));

                } else {

                    float width = (endArea.y - startArea.y)/2;

                    startArea = controller.getGridCross(new PointF(event.getX(),
                            event.getY() - width));

                    endArea = controller.getGridCross(new PointF(event.getX(),
                            event.getY() + width));

                }

            } else if(moving && !scaling) {
                // Pan in two-handle mode: the map moves by the finger delta, then each handle is
                // rebuilt from its saved render point.
                float dX = event.getX()-lastTouchPoint.x;
                float dY = event.getY()-lastTouchPoint.y;
                controller.move(dX,dY);
                startArea = controller.getGridCrossFromRenderPoint(startAreaBak);
                endArea = controller.getGridCrossFromRenderPoint(endAreaBak);

                if((controller.isOrtho() && controller.getMode()== MapBuilderController.Mode.DRAW_WALL)||
                        controller.getMode() == MapBuilderController.Mode.DRAW_DOOR){
                    if(moveArea!=null)
                        moveArea = controller.getGridCrossFromRenderPoint(moveAreaBak);
                }
            }
            lastTouchPoint = new PointF(event.getX(),event.getY());
            invalidate();

        }else if(event.getAction()== MotionEvent.ACTION_UP){

            Log.d("BuildController","ACTION_UP");
            // Release after a pinch only puts the handles back and returns, so it never confirms.
            if(scaling) {

                scaling = false;
                startArea = controller.getGridCrossFromRenderPoint(startAreaBak);
                endArea = controller.getGridCrossFromRenderPoint(endAreaBak);
                if((controller.isOrtho() && controller.getMode()== MapBuilderController.Mode.DRAW_WALL)||
                        controller.getMode() == MapBuilderController.Mode.DRAW_DOOR){
                    if(moveAreaBak!=null)
                        moveArea = controller.getGridCrossFromRenderPoint(moveAreaBak);
                }
                invalidate();
                return;
            }else if(moving && tapCounter>=2){

                // A pan of 2 or more moves ends here without confirming.
                moving = false;
                startArea = controller.getGridCrossFromRenderPoint(startAreaBak);
                endArea = controller.getGridCrossFromRenderPoint(endAreaBak);
                if((controller.isOrtho() && controller.getMode()== MapBuilderController.Mode.DRAW_WALL)||
                        controller.getMode() == MapBuilderController.Mode.DRAW_DOOR){
                    if(moveAreaBak!=null)
                        moveArea = controller.getGridCrossFromRenderPoint(moveAreaBak);
                }
                invalidate();
               return;
            }

            // Releasing a dragged handle clears every hit flag and the midpoint, which the next
            // ortho draw recomputes.
            if(hitEndArea ||
                    hitStartArea ||
                    hitMoveArea) {
                hitEndArea = false;
                hitStartArea = false;
                hitMoveArea = false;
                moveArea = null;
                invalidate();
                return;
            }

            // a short tap on empty space confirms the element
            if(tapCounter<2 && !scaling)
                controller.confirm();
        }
    }


    /**
     * Scales the render around the pinch focus, then puts the handles for the current mode back
     * from the render points saved in onScaleBegin. The controller's result is returned. By the
     * ScaleGestureDetector contract, false makes the detector keep accumulating the scale factor
     * instead of restarting it.
     */
    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        boolean scaled = false;
        if(controller.getMode() == MapBuilderController.Mode.DRAW_WALL_SNAKE){
            scaled = controller.scaleRender(detector.getScaleFactor(),
                    detector.getFocusX(),
                    detector.getFocusY());
            singleArea = controller.getGridCrossFromRenderPoint(singleAreaBak);
            if(singleAreaPreviousBak!=null)
                singleAreaPrevious = controller.getGridCrossFromRenderPoint(singleAreaPreviousBak);
        }else if(controller.getMode() == MapBuilderController.Mode.DRAW_DOOR
                || controller.getMode() == MapBuilderController.Mode.DRAW_WALL
                || controller.getMode() == MapBuilderController.Mode.DRAW_RECTANGLE){
            scaled = controller.scaleRender(detector.getScaleFactor(),
                    detector.getFocusX(),
                    detector.getFocusY());
            startArea = controller.getGridCrossFromRenderPoint(startAreaBak);
            endArea = controller.getGridCrossFromRenderPoint(endAreaBak);
            if((controller.isOrtho() && controller.getMode()== MapBuilderController.Mode.DRAW_WALL)||
                    controller.getMode() == MapBuilderController.Mode.DRAW_DOOR){
                if(moveAreaBak!=null)
                    moveArea = controller.getGridCrossFromRenderPoint(moveAreaBak);
            }
        }


        invalidate();
        return scaled;
    }

    /**
     * Captures render points before the zoom starts; returning true lets the detector go on to
     * send onScale events.
     */
    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        if(controller.getMode() == MapBuilderController.Mode.DRAW_DOOR
                || controller.getMode() == MapBuilderController.Mode.DRAW_WALL
                || controller.getMode() == MapBuilderController.Mode.DRAW_RECTANGLE){
            startAreaBak = controller.getRenderPoint(startArea);
            endAreaBak = controller.getRenderPoint(endArea);
            if((controller.isOrtho() && controller.getMode()== MapBuilderController.Mode.DRAW_WALL)||
                    controller.getMode() == MapBuilderController.Mode.DRAW_DOOR){
                if(moveArea!=null)
                    moveAreaBak = controller.getRenderPoint(moveArea);
            }
        }else if(controller.getMode() == MapBuilderController.Mode.DRAW_WALL_SNAKE){
            singleAreaBak = controller.getRenderPoint(singleArea);
            if(singleAreaPrevious!=null)
                singleAreaPreviousBak = controller.getRenderPoint(singleAreaPrevious);
        }


        return true;
    }

    /**
     * Final placement from the saved render points; onTouchEvent's ACTION_UP does this again once
     * the last finger lifts.
     */
    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        if(controller.getMode() == MapBuilderController.Mode.DRAW_DOOR
                || controller.getMode() == MapBuilderController.Mode.DRAW_WALL
                || controller.getMode() == MapBuilderController.Mode.DRAW_RECTANGLE){
            startArea = controller.getGridCrossFromRenderPoint(startAreaBak);
            endArea = controller.getGridCrossFromRenderPoint(endAreaBak);
            if((controller.isOrtho() && controller.getMode()== MapBuilderController.Mode.DRAW_WALL)||
            controller.getMode() == MapBuilderController.Mode.DRAW_DOOR){
                if(moveAreaBak!=null)
                    moveArea = controller.getGridCrossFromRenderPoint(moveAreaBak);
            }
        }else if(controller.getMode() == MapBuilderController.Mode.DRAW_WALL_SNAKE){
            singleArea = controller.getGridCrossFromRenderPoint(singleAreaBak);
            if(singleAreaPreviousBak!=null){
                singleAreaPrevious = controller.getGridCrossFromRenderPoint(singleAreaPreviousBak);
            }
        }
    }

    /**
     * Draws the handles for the current mode; other modes draw nothing.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (controller.getMode() == MapBuilderController.Mode.DRAW_WALL ||
                controller.getMode() == MapBuilderController.Mode.DRAW_DOOR) {

            drawAreas(canvas);

        } else if (controller.getMode() == MapBuilderController.Mode.DRAW_WALL_SNAKE) {

            drawArea(canvas);

        } else if (controller.getMode() == MapBuilderController.Mode.DRAW_RECTANGLE) {

            drawRectAreas(canvas);
        }

    }

    /**
     * Null handles are placed 2 * areaRadius (128 px) left and right of the canvas centre and
     * snapped to the grid. On a 1080 by 1920 canvas they start near (412, 960) and (668, 960).
     */
    private void drawAreas(Canvas canvas){

        if(startArea==null){
            startArea = controller.getGridCross(new PointF(canvas.getWidth()/2 - areaRadius*2,canvas.getHeight()/2));
        }

        if(endArea==null){
            endArea = controller.getGridCross(new PointF(canvas.getWidth()/2 + areaRadius*2, canvas.getHeight()/2));
        }

        // In ortho mode the midpoint handle is recomputed and drawn on every frame.
        if(controller.isOrtho()){

            float diffX = endArea.x - startArea.x;
            float diffY = endArea.y - startArea.y;

            moveArea = new PointF(startArea.x +diffX/2,startArea.y +diffY/2);
            canvas.drawCircle(moveArea.x,moveArea.y,areaRadius,areaPaint);

        }
        canvas.drawCircle(startArea.x,startArea.y,areaRadius,areaPaint);
        // Each cross runs between points on the circle at 45 degrees, offset by areaRadius /
        // sqrt(2), about 45.25 px for a radius of 64.
        canvas.drawLine(startArea.x - areaRadius/(float) Math.sqrt(2),
                startArea.y - areaRadius/(float) Math.sqrt(2),
                startArea.x + areaRadius/(float) Math.sqrt(2),
                startArea.y + areaRadius/(float) Math.sqrt(2),
                crossPaint);

        canvas.drawLine(startArea.x + areaRadius/(float) Math.sqrt(2),
                startArea.y - areaRadius/(float) Math.sqrt(2),
                startArea.x - areaRadius/(float) Math.sqrt(2),
                startArea.y + areaRadius/(float) Math.sqrt(2),
                crossPaint);

        canvas.drawCircle(endArea.x,endArea.y,areaRadius,areaPaint);
        canvas.drawLine(endArea.x - areaRadius/(float) Math.sqrt(2),
                endArea.y - areaRadius/(float) Math.sqrt(2),
                endArea.x + areaRadius/(float) Math.sqrt(2),
                endArea.y + areaRadius/(float) Math.sqrt(2),
                crossPaint);

        canvas.drawLine(endArea.x + areaRadius/(float) Math.sqrt(2),
                endArea.y - areaRadius/(float) Math.sqrt(2),
                endArea.x - areaRadius/(float) Math.sqrt(2),
                endArea.y + areaRadius/(float) Math.sqrt(2),
                crossPaint);
        // Asks the controller to preview the element between the two handles on every redraw.
        controller.showElement(startArea,endArea);
    }


    /**
     * Null handles are placed diagonally, 128 px up-left and down-right of the canvas centre.
     */
    private void drawRectAreas(Canvas canvas){

        if(startArea==null){
            startArea = controller.getGridCross(new PointF(canvas.getWidth()/2 - areaRadius*2,canvas.getHeight()/2 - areaRadius*2));
        }

        if(endArea==null){
            endArea = controller.getGridCross(new PointF(canvas.getWidth()/2 + areaRadius*2, canvas.getHeight()/2 + areaRadius*2));
        }

        canvas.drawCircle(startArea.x,startArea.y,areaRadius,areaPaint);
        canvas.drawLine(startArea.x - areaRadius/(float) Math.sqrt(2),
                startArea.y - areaRadius/(float) Math.sqrt(2),
                startArea.x + areaRadius/(float) Math.sqrt(2),
                startArea.y + areaRadius/(float) Math.sqrt(2),
                crossPaint);

        canvas.drawLine(startArea.x + areaRadius/(float) Math.sqrt(2),
                startArea.y - areaRadius/(float) Math.sqrt(2),
                startArea.x - areaRadius/(float) Math.sqrt(2),
                startArea.y + areaRadius/(float) Math.sqrt(2),
                crossPaint);

        canvas.drawCircle(endArea.x,endArea.y,areaRadius,areaPaint);
        canvas.drawLine(endArea.x - areaRadius/(float) Math.sqrt(2),
                endArea.y - areaRadius/(float) Math.sqrt(2),
                endArea.x + areaRadius/(float) Math.sqrt(2),
                endArea.y + areaRadius/(float) Math.sqrt(2),
                crossPaint);

        canvas.drawLine(endArea.x + areaRadius/(float) Math.sqrt(2),
                endArea.y - areaRadius/(float) Math.sqrt(2),
                endArea.x - areaRadius/(float) Math.sqrt(2),
                endArea.y + areaRadius/(float) Math.sqrt(2),
                crossPaint);
        // The rectangle is previewed from four corners: the two handles are opposite corners, and
        // the other two combine their x and y values.
        controller.showElement(startArea,new PointF(endArea.x,startArea.y),
                new PointF(startArea.x,endArea.y),endArea);
    }

    /**
     * Places a null handle at the canvas centre, and previews the segment to the anchor when there
     * is one.
     */
    private void drawArea(Canvas canvas){


        if(singleArea==null){

            singleArea = controller.getGridCross(new PointF(canvas.getWidth()/2,canvas.getHeight()/2));
        }

        if(singleAreaPrevious!=null){
            controller.showElement(singleArea,singleAreaPrevious);
        }

        canvas.drawCircle(singleArea.x,singleArea.y,areaRadius,areaPaint);
        canvas.drawLine(singleArea.x - areaRadius/(float) Math.sqrt(2),
                singleArea.y - areaRadius/(float) Math.sqrt(2),
                singleArea.x + areaRadius/(float) Math.sqrt(2),
                singleArea.y + areaRadius/(float) Math.sqrt(2),
                crossPaint);

        canvas.drawLine(singleArea.x + areaRadius/(float) Math.sqrt(2),
                singleArea.y - areaRadius/(float) Math.sqrt(2),
                singleArea.x - areaRadius/(float) Math.sqrt(2),
                singleArea.y + areaRadius/(float) Math.sqrt(2),
                crossPaint);

    }

    /**
     * Wall and door confirm clears both handles, so the next draw puts them back at their
     * defaults. Snake confirm also clears the anchor, so the next chain starts fresh. Rectangle
     * mode has no branch here, so its handles stay.
     */
    void confirm(){
        if(controller.getMode()== MapBuilderController.Mode.DRAW_WALL ||
                controller.getMode() == MapBuilderController.Mode.DRAW_DOOR){

            startArea = null;
            endArea = null;
        }else if(controller.getMode()== MapBuilderController.Mode.DRAW_WALL_SNAKE){
            isConfirmaed = true;
            isFirstAreaSet = false;
            singleArea = null;
            singleAreaPrevious = null;
        }
    }

    /**
     * Overwrites handle positions from outside and redraws. Snake mode takes only stop, and
     * rectangle mode changes nothing but still redraws.
     */
    void invalidatePoints(PointF start, PointF stop){
        if(controller.getMode()== MapBuilderController.Mode.DRAW_DOOR ||
                controller.getMode() == MapBuilderController.Mode.DRAW_WALL){

            startArea = start;
            endArea = stop;
        }else if(controller.getMode()== MapBuilderController.Mode.DRAW_WALL_SNAKE){
            singleArea = stop;
        }
        Log.i("BuildController","invalidatePoints");
        invalidate();
    }

    /**
     * Clears the current positions but leaves the saved render points, flags and confirmation
     * state as they are; the next draw re-creates default handles.
     */
    void drop(){
        startArea = null;
        endArea = null;
        singleArea = null;
        singleAreaPrevious = null;
        moveArea = null;
        invalidate();
    }

    boolean isConfirmed(){
        return this.isConfirmaed;
    }

    boolean isFirstAreaSet(){
        return this.isFirstAreaSet;
    }

    /**
     * Any visibility change also clears confirmation, every handle and every saved render point,
     * so each showing starts from default handles.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        isConfirmaed = false;
        isFirstAreaSet = false;
        startArea = null;
        startAreaBak = null;
        endArea = null;
        endAreaBak = null;
        singleArea = null;
        singleAreaBak = null;
        singleAreaPrevious = null;
        singleAreaPreviousBak = null;
        moveArea = null;
        moveAreaBak = null;
    }
}
