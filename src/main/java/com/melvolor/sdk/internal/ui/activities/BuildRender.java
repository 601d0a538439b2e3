/*
 * Renders the map editor canvas: a transform matrix maps map coordinates to screen pixels,
 * one-finger drags pan it and two-finger pinches scale it through the ScaleGestureDetector
 * callbacks. onDraw concatenates that matrix, then paints the grid, the controller's elements
 * layer by layer, any pending preview and the copy buffer. The controller feeds touch points into
 * the showElement variants and the grid-snapping helpers, which invert the matrix so previews are
 * kept in map space. confirm or confirmRect turns the preview into new elements and clears it, and
 * drop discards it. getSelectedElements converts a screen rectangle into map space and rewrites
 * the controller's selection list.
 */
package com.melvolor.sdk.internal.ui.activities;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.melvolor.sdk.internal.utils.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Layer for painting map
 */

class BuildRender extends View implements ScaleGestureDetector.OnScaleGestureListener{
    private Paint greedPaint;
    private Paint elementPaint;

    /**
     * Grid spacing in map units, used by grid drawing, all snapping helpers, ortho straightening
     * and the one-cell moves.
     */
    private int gridCellDimension = 16;

    /**
     * Maps map coordinates to screen pixels; it only ever receives uniform scales and
     * translations, so MSCALE_X alone gives the current zoom.
     */
    private Matrix matrix;

    /**
     * Screen position of the previous touch sample, so each ACTION_MOVE pans by the delta since
     * the last one.
     */
    private PointF lastTouchPoint;

    /**
     * Set once a second finger is seen and held until ACTION_UP, so the gesture does not pan
     * during or after a pinch.
     */
    private boolean scaling = false;
    private ScaleGestureDetector scaleGestureDetector;
    private boolean showGrid = true;

    private MapBuilderController controller;

    private BaseElement showingElemment;
    /**
     * Preview walls for rectangle mode, also returned by confirmRect.
     */
    private BaseElement[] showingWalls = new BaseElement[4];

    /**
     * Preview segment ends in map coordinates; both non-null means a line preview is pending.
     */
    private PointF startElementPoint;
    private PointF endElementPoint;

    /**
     * Preview rectangle corners in map coordinates; all four non-null means a rectangle preview is
     * pending.
     */
    private PointF leftTop;
    private PointF rightTop;
    private PointF leftBottom;
    private PointF rightBottom;

    /**
     * Counts ACTION_MOVE events since the last ACTION_DOWN; fewer than three at ACTION_UP is
     * treated as a tap.
     */
    private int singleTapTouchCounter = 0;

    private int displayWidth;
    private int displayHeight;

    public BuildRender(Context context) {
        super(context);
        init();
    }

    public BuildRender(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BuildRender(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Initiates custom objects
     */
    private void init(){
        matrix = new Matrix();
        // Starts at 2x zoom about the origin, so one 16-unit cell is 32 screen pixels before any
        // pinch.
        matrix.setScale(2, 2, 0, 0);

        greedPaint = new Paint();
        greedPaint.setColor(Color.GRAY);
        greedPaint.setStyle(Paint.Style.STROKE);

        elementPaint = new Paint();
        elementPaint.setColor(Color.BLACK);
        elementPaint.setStyle(Paint.Style.STROKE);
        elementPaint.setStrokeWidth(3);
        elementPaint.setAntiAlias(true);

        displayWidth = this.getContext().getResources().getDisplayMetrics().widthPixels;
        displayHeight = this.getContext().getResources().getDisplayMetrics().heightPixels;

        // This view is its own scale listener; the detector only sees the multi-pointer events
        // forwarded by onTouchEvent.
        scaleGestureDetector = new ScaleGestureDetector(this.getContext(),  this);
    }

    /**
     * onDraw, touch handling, selection and preview building all read state from this controller.
     */
    void setController(MapBuilderController controller) {
        this.controller = controller;
    }

    /**
     * Method for handling touch screen and use zoom and move
     * @param event motion event type. Single finger touch for translation and two finger touch for scale
     * @return true
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Only multi-finger events reach the scale detector; the flag then suppresses panning for
        // the rest of the gesture.
        if (event.getPointerCount()>1) {
            scaleGestureDetector.onTouchEvent(event);
            scaling=true;
        }

        if (event.getAction() == MotionEvent.ACTION_DOWN ) {
            // A new gesture resets the tap counter and anchors panning at the touch point.
            singleTapTouchCounter = 0;
            lastTouchPoint = new PointF(event.getX(), event.getY());
        } else if(event.getAction() == MotionEvent.ACTION_MOVE) {
            if(scaling){
                return true;
            }

            singleTapTouchCounter++;

            // Pans in screen space: postTranslate applies after the scale, so a 10-pixel drag
            // moves the map 10 pixels at any zoom.
            float dx = (event.getX() - lastTouchPoint.x);
            float dy = (event.getY() - lastTouchPoint.y);
            matrix.postTranslate(dx, dy);
            invalidate();
            // Re-anchor so the next move uses only the incremental delta.
            lastTouchPoint = new PointF(event.getX(), event.getY());
        } else if( event.getAction() == MotionEvent.ACTION_UP ) {
            if(scaling){
                scaling = false;
            }
            // A press with fewer than three move samples counts as a tap and clears the current
            // selection.
            if(singleTapTouchCounter<3) {
                controller.clearSelectedElements();
                invalidate();
            }
            invalidate();
        }

        return true;
    }

    /**
     * Takes two opposite screen corners in any order, maps them into map space and rewrites
     * controller.selectedElements in place, recoloring each element as selected or default.
     * Returns that same controller list, or a fresh empty list without touching the selection when
     * either corner is null.
     */
    List<BaseElement> getSelectedElements(PointF leftUp, PointF rightDown) {
        if(leftUp != null && rightDown !=null) {

            float leftUpX = leftUp.x;
            float leftUpY = leftUp.y;
            float rightDownX = rightDown.x;
            float rightDownY = rightDown.y;

            // The inverse matrix turns screen points into map coordinates so they can be compared
            // with element points.
            Matrix invert = new Matrix();
            matrix.invert(invert);

            float[] pointsForInvert = {leftUpX, leftUpY, rightDownX, rightDownY};
            float[] invertedPoints = new float[pointsForInvert.length];
            invert.mapPoints(invertedPoints, pointsForInvert);

            float leftUpInvXTemp = invertedPoints[0];
            float leftUpInvYTemp = invertedPoints[1];
            float rightdownInvXTemp = invertedPoints[2];
            float rightdownInvYTemp = invertedPoints[3];

            float leftUpInvX,leftUpInvY,rightdownInvX,rightdownInvY;
            // Sort the mapped corners so leftUp holds the minimums; corners (100,100) and (40,160)
            // in map units give leftUp (40,100) and rightdown (100,160).
            if(leftUpInvXTemp>rightdownInvXTemp) {
                leftUpInvX = rightdownInvXTemp;
                rightdownInvX = leftUpInvXTemp;
            } else {
                leftUpInvX = leftUpInvXTemp;
                rightdownInvX = rightdownInvXTemp;
            }
            if(leftUpInvYTemp>rightdownInvYTemp) {
                leftUpInvY = rightdownInvYTemp;
                rightdownInvY = leftUpInvYTemp;
            } else {
                leftUpInvY = leftUpInvYTemp;
                rightdownInvY = rightdownInvYTemp;
            }

            PointF leftUpEquals = new PointF(leftUpInvX,leftUpInvY);
            PointF rightdownEquals = new PointF(rightdownInvX,rightdownInvY);

            PointF leftdownEquals = new PointF(leftUpEquals.x,rightdownEquals.y);
            PointF rightUpEquals = new PointF(rightdownEquals.x,leftUpEquals.y);

            // Selection is rebuilt from scratch, so an element stays selected only if it qualifies
            // for this rectangle.
            controller.selectedElements.clear();

            for(BaseElement element: controller.getElements()){

                // An element is selected first if its segment properly crosses any of the four
                // rectangle edges.
                boolean intersectionUpSide = intersection(element.getStartPoint(),element.getEndPoint(),leftUpEquals,rightUpEquals);
                boolean intersectionDownSide = intersection(element.getStartPoint(),element.getEndPoint(),leftdownEquals,rightdownEquals);
                boolean intersectionRightSide = intersection(element.getStartPoint(),element.getEndPoint(),rightUpEquals,rightdownEquals);
                boolean intersectionLeftSide = intersection(element.getStartPoint(),element.getEndPoint(),leftUpEquals,leftdownEquals);

                if(intersectionUpSide || intersectionDownSide || intersectionRightSide || intersectionLeftSide) {
                    controller.selectedElements.add(element);
                    element.setSelectorColor();
                    invalidate();
                } else {
                    if (element.getType() == BaseElement.Type.WALL || element.getType() == BaseElement.Type.DOOR) {

                        // Otherwise a wall or door is selected only when both ends lie strictly
                        // inside the rectangle; an end exactly on an edge fails this test.
                        if (element.getStartPoint().x > leftUpEquals.x && element.getStartPoint().x < rightdownEquals.x &&
                                element.getStartPoint().y > leftUpEquals.y && element.getStartPoint().y < rightdownEquals.y &&
                                element.getEndPoint().x > leftUpEquals.x && element.getEndPoint().x < rightdownEquals.x &&
                                element.getEndPoint().y > leftUpEquals.y && element.getEndPoint().y < rightdownEquals.y) {

                            controller.selectedElements.add(element);
                            element.setSelectorColor();
                            invalidate();

                        } else {

                            controller.selectedElements.remove(element);
                            element.setDefaultColor();
                            invalidate();
                        }

                    } else if(element.getType() == BaseElement.Type.COLOR || element.getType() == BaseElement.Type.FLOOR){

                        // Color and floor areas only need to overlap the rectangle; a fresh RectF
                        // is made per element because RectF.intersect replaces select with the
                        // overlap when they intersect.
                        RectF select = new RectF(leftUpEquals.x,leftUpEquals.y,rightdownEquals.x,rightdownEquals.y);
                        if (select.intersect(element.getElementRect())) {
                            controller.selectedElements.add(element);
                            element.setSelectorColor();
                            invalidate();
                        } else {
                            controller.selectedElements.remove(element);
                            element.setDefaultColor();
                            invalidate();
                        }

                    } else {
                        // Any other element type is selected only through the edge-crossing test
                        // above.
                        controller.selectedElements.remove(element);
                        element.setDefaultColor();
                        invalidate();
                    }

                }
            }
            return controller.selectedElements;
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Writes each segment's line as a*x+b*y+c=0 and plugs in the other segment's ends; a crossing
     * needs opposite signs for both pairs. For wall (0,0)-(10,0) and edge (5,-5)-(5,5): d11=50,
     * d12=-50, d21=-50, d22=50, both products negative, so true. Touching, collinear or
     * zero-length segments give a zero product and return false, as do null points.
     */
    private boolean intersection(PointF startWall, PointF endWall, PointF leftTop, PointF rightBottom) {
        if(startWall != null && endWall != null && leftTop != null && rightBottom != null) {
            PointF V = new PointF(endWall.x - startWall.x, endWall.y - startWall.y);
            PointF U = new PointF(rightBottom.x - leftTop.x, rightBottom.y - leftTop.y);

            float a1 = -V.y, b1 = V.x;
            float c1 = -(a1 * startWall.x + b1 * startWall.y);

            float a2 = -U.y, b2 = U.x;
            float c2 = -(a2 * leftTop.x + b2 * leftTop.y);

            float d11 = a2 * startWall.x + b2 * startWall.y + c2;
            float d12 = a2 * endWall.x + b2 * endWall.y + c2;
            float d21 = a1 * leftTop.x + b1 * leftTop.y + c1;
            float d22 = a1 * rightBottom.x + b1 * rightBottom.y + c1;

            if (d11 * d12 >= 0 || d21 * d22 >= 0) {
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }


    /**
     * Applies a pinch factor about the focus point within zoom limits: a result above 10 or below
     * 0.1 is ignored, and the grid is hidden whenever the requested zoom is below 1. From the
     * initial 2x, factor 1.5 gives 3 and is applied with the grid shown; at zoom 0.5, factor 0.15
     * gives 0.075 and is rejected, though showGrid was already cleared. Returning true even when
     * rejecting tells the detector the movement was handled, so it is not accumulated.
     */
    boolean scale(float scaleFactor, float focusX, float focusY) {

        Log.e("SCALE", "onScale " + scaleFactor);

        float[] values = new float[9];
        matrix.getValues(values);

        float currentScaleFactor = values[Matrix.MSCALE_X];

        if (currentScaleFactor*scaleFactor > 10) {
            return true;
        } else if (currentScaleFactor*scaleFactor < 1) {
            showGrid = false;
            if(currentScaleFactor*scaleFactor < 0.1f) {
                return true;
            }
        } else {
            showGrid = true;
        }

        // Scaling about the focus keeps the point under the fingers fixed on screen.
        matrix.postScale(scaleFactor, scaleFactor, focusX, focusY);
        invalidate();

        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        return scale(detector.getScaleFactor(),detector.getFocusX(),detector.getFocusY());
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Returning true lets the detector go on to deliver onScale calls for this gesture.
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {

    }

    /**
     *
     * Method for updating the screen. Draws the grid when it is visible, the elements and the temporary elements.
     * @param canvas
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Everything drawn after this is in map coordinates; the matrix converts it to pixels.
        canvas.concat(matrix);

        if(showGrid){
            drawGrid(canvas);
        }

        // Paints by z-index from 0 to getMaxZindex so higher layers cover lower ones; within a
        // layer controller elements come before snakeElements, and only indices in that range are
        // painted.
        for(int i = 0; i<=BaseElement.getMaxZindex();i++) {
            for (BaseElement element : controller.getElements()) {
                if(element.getzIndex()==i) {
                    element.draw(canvas);
                }
            }
            for (BaseElement element : controller.snakeElements) {
                if(element.getzIndex()==i) {
                    element.draw(canvas);
                }
            }
        }

        // Previews and then the copy buffer are painted after the stored elements so they appear
        // on top.
        if(startElementPoint!=null && endElementPoint!=null) {
            showElement(canvas);
        }

        if(leftTop!= null && leftBottom!= null && rightTop!= null && rightBottom!= null) {
            // The same four corners preview as one filled area or as four walls, depending on
            // mode.
            if(controller.getMode() ==MapBuilderController.Mode.DRAW_COLOR ||  controller.getMode() ==MapBuilderController.Mode.DRAW_FLOOR) {
                show4Element(canvas);
            } else if (controller.getMode() ==MapBuilderController.Mode.DRAW_RECTANGLE){
                show4Walls(canvas);
            }
        }

        if(controller.getMode()== MapBuilderController.Mode.PASTE || controller.getMode()==MapBuilderController.Mode.MOVE) {
            for(BaseElement element: controller.getCopyBuffer()){
                element.draw(canvas);
            }
        }
    }

    /**
     * Draws tempElement for single click or swipe method
     * @param canvas
     */
    private void showElement(Canvas canvas) {
        // A new preview element is built on every frame from the current ends, typed by the
        // drawing mode.
        switch(controller.getMode()) {
            case DRAW_WALL_SNAKE:
            case DRAW_WALL:
                showingElemment = new WallElement(startElementPoint,endElementPoint);
                break;
            case DRAW_DOOR:
                showingElemment = new DoorElement(startElementPoint,endElementPoint);
                break;
        }

        showingElemment.draw(canvas);
    }

    /**
     * Draws tempElement for rectangle method
     * @param canvas
     */
    private void show4Element(Canvas canvas) {
        switch(controller.getMode()) {
            case DRAW_COLOR:
                showingElemment = new ColorElement(leftTop,leftBottom,rightTop,rightBottom, controller.getFillColor());
                break;
            case DRAW_FLOOR:
                // FloorElement takes a resource name, so the controller's resource id is resolved
                // through Resources on every preview frame.
                String resourceName = getResources().getResourceName(controller.getResId());
                showingElemment = new FloorElement(leftTop,leftBottom,rightTop,rightBottom, getContext(), resourceName);
                break;
        }

        showingElemment.draw(canvas);
    }

    /**
     * Draws tempElement for four walls rectangle method
     * @param canvas
     */
    private void show4Walls(Canvas canvas) {
        // Walls go top, right, bottom, left, each ending at the corner where the next one starts.
        showingWalls[0] = new WallElement(leftTop,rightTop);
        showingWalls[1] = new WallElement(rightTop,rightBottom);
        showingWalls[2] = new WallElement(rightBottom,leftBottom);
        showingWalls[3] = new WallElement(leftBottom,leftTop);

        for(BaseElement wall: showingWalls) {
            wall.draw(canvas);
        }
    }

    /**
     * Method for draw grid on virtual canvas
     * @param canvas
     */
    private void drawGrid(Canvas canvas) {

        // Maps the screen's corners into map space so only grid lines covering the visible area
        // are drawn.
        float mWidth = canvas.getWidth();
        float mHeight = canvas.getHeight();

        float[] mapPixels = new float[4];
        Matrix invertMtx = new Matrix();
        matrix.invert(invertMtx);
        invertMtx.mapPoints(mapPixels, new float[]{0, 0, mWidth, mHeight});

        // Snaps the visible bounds to grid multiples and pads one extra cell on each side; with
        // 16-unit cells a left edge at 40 gives (int)(2.5-0.5)*16-16 = 16, and a right edge at 200
        // gives (int)(12.5+0.5)*16+16 = 224.
        int startX = ((int) (mapPixels[0] / gridCellDimension - 0.5f)) * gridCellDimension - gridCellDimension;
        int startY = ((int) (mapPixels[1] / gridCellDimension - 0.5f)) * gridCellDimension - gridCellDimension;
        int endX = ((int) (mapPixels[2] / gridCellDimension + 0.5f)) * gridCellDimension + gridCellDimension;
        int endY = ((int) (mapPixels[3] / gridCellDimension + 0.5f)) * gridCellDimension + gridCellDimension;

        for (int x = startX; x <= endX; x += gridCellDimension) {
            canvas.drawLine(x, startY, x, endY, greedPaint);
        }
        for (int y = startY; y <= endY; y += gridCellDimension) {
            canvas.drawLine(startX, y, endX, y, greedPaint);
        }
    }

    /**
     * Convert point to grid crossing point
     * @param point
     * @return computed point
     */
    PointF getGridCross(PointF point) {
        // Snaps a screen point to a grid crossing and returns it in screen pixels: map to map
        // space, truncate to a multiple of the cell size, map back. At the initial 2x zoom with no
        // pan, screen (100,70) becomes map (50,35), then (48,32), then screen (96,64). The int
        // cast truncates toward zero, so negative map values move toward the origin.
        float x = point.x;
        float y = point.y;

        Matrix invertMtx = new Matrix();
        matrix.invert(invertMtx);
        float[] invert = new float[2];
        invertMtx.mapPoints(invert,new float[]{x,y});

        float xi = invert[0];
        float yi = invert[1];

        int xiInt = (int)(xi/gridCellDimension)*gridCellDimension;
        int yiInt = (int)(yi/gridCellDimension)*gridCellDimension;

        float[] cross = new float[2];

        matrix.mapPoints(cross,new float[]{xiInt,yiInt});

        float xEq = cross[0];
        float yEq = cross[1];

        return new PointF(xEq,yEq);

    }

    /**
     * Returns left top grid crossing point
     * @param point
     * @return computed point
     */
    PointF getLeftUpGridCross(PointF point) {
        // Same round trip as getGridCross but adds one cell before truncating, so for positive map
        // values the result is the next crossing right and below: map 50 becomes (int)(3.125+1)*16
        // = 64.
        float x = point.x;
        float y = point.y;

        Matrix invertMtx = new Matrix();
        matrix.invert(invertMtx);
        float[] invert = new float[2];
        invertMtx.mapPoints(invert,new float[]{x,y});

        float xi = invert[0];
        float yi = invert[1];

        int xiInt = (int)(xi/gridCellDimension + 1)*gridCellDimension;
        int yiInt = (int)(yi/gridCellDimension + 1)*gridCellDimension;

        float[] cross = new float[2];

        matrix.mapPoints(cross,new float[]{xiInt,yiInt});

        float xEq = cross[0];
        float yEq = cross[1];

        return new PointF(xEq,yEq);
    }

    /**
     * Returns right bottom grid crossing point
     * @param point
     * @return computed point
     */
    PointF getRightBottomGridCross(PointF point) {
        // Subtracts one cell before truncating, so for positive map values the result lies up and
        // left of the point: map 50 becomes (int)(3.125-1)*16 = 32.
        float x = point.x;
        float y = point.y;

        Matrix invertMtx = new Matrix();
        matrix.invert(invertMtx);
        float[] invert = new float[2];
        invertMtx.mapPoints(invert,new float[]{x,y});

        float xi = invert[0];
        float yi = invert[1];

        int xiInt = (int)(xi/gridCellDimension - 1)*gridCellDimension;
        int yiInt = (int)(yi/gridCellDimension - 1)*gridCellDimension;

        float[] cross = new float[2];

        matrix.mapPoints(cross,new float[]{xiInt,yiInt});

        float xEq = cross[0];
        float yEq = cross[1];

        return new PointF(xEq,yEq);
    }

    /**
     * Convert point to Temp element start point
     * @param point
     * @return computed point
     */
    PointF getRenderPoint(PointF point) {
        // Returns the snapped crossing in map coordinates without mapping it back; screen (100,70)
        // at 2x with no pan gives (48,32).
        float x = point.x;
        float y = point.y;

        Matrix invertMtx = new Matrix();
        matrix.invert(invertMtx);
        float[] invert = new float[2];
        invertMtx.mapPoints(invert,new float[]{x,y});

        float xi = invert[0];
        float yi = invert[1];

        int xiInt = (int)(xi/gridCellDimension)*gridCellDimension;
        int yiInt = (int)(yi/gridCellDimension)*gridCellDimension;

        float xEq = xiInt;
        float yEq = yiInt;

        return new PointF(xEq,yEq);
    }

    /**
     * Converts a render point of the temporary element to screen coordinates
     * @param point
     * @return computed point
     */
    PointF getGridCrossFromRenderPoint(PointF point) {

        // Forward-maps a map-space point to screen pixels, the reverse of the conversion
        // getRenderPoint starts with.
        float[] cross = new float[2];

        matrix.mapPoints(cross,new float[]{point.x,point.y});

        float xEq = cross[0];
        float yEq = cross[1];

        return new PointF(xEq,yEq);
    }

    /**
     * Computes coordinates for TempElement for swipe method (draw mode)
     * @param startPoint
     * @param endPoint
     */
    void showElement(PointF startPoint, PointF endPoint) {
        // Both ends arrive in screen pixels and are kept in map space, rounded to whole units.
        float startPointX = startPoint.x;
        float startPointY = startPoint.y;

        float endPointX = endPoint.x;
        float endPointY = endPoint.y;

        Matrix invert = new Matrix();
        matrix.invert(invert);
        float[] pointsForInvert = {startPointX,startPointY,endPointX,endPointY};
        float[] invertedPoints = new float[pointsForInvert.length];
        invert.mapPoints(invertedPoints,pointsForInvert);

        float startPointOutX = Math.round(invertedPoints[0]);
        float startPointOutY = Math.round(invertedPoints[1]);
        float endPointOutX = Math.round(invertedPoints[2]);
        float endPointOutY= Math.round(invertedPoints[3]);

        float xStart = startPointOutX;
        float yStart = startPointOutY;
        float xEnd = endPointOutX;
        float yEnd = endPointOutY;

        // In ortho mode a diagonal is straightened by pulling the end one cell back toward the
        // start: x if the x offset is exactly one cell, otherwise y. From (0,0), end (16,64)
        // becomes (0,64) and end (48,16) becomes (48,0). The adjusted points go back to the
        // controller in screen pixels instead of becoming the preview here.
        if(controller.isOrtho() && xStart != xEnd && yStart != yEnd) {

            if(Math.abs(xEnd - xStart) == gridCellDimension) {
                if(xEnd>xStart) {
                    xEnd = xEnd - gridCellDimension;
                } else {
                    xEnd = xEnd + gridCellDimension;
                }

            } else {
                if(yEnd>yStart) {
                    yEnd = yEnd - gridCellDimension;
                } else {
                    yEnd = yEnd + gridCellDimension;
                }
            }
            controller.invalidateControllerPoints(getGridCrossFromRenderPoint(new PointF(xStart,yStart)),getGridCrossFromRenderPoint(new PointF(xEnd,yEnd)));
        } else {
            // Non-ortho or already axis-aligned segments become the preview directly.
            startElementPoint = new PointF(xStart, yStart);
            endElementPoint = new PointF(xEnd, yEnd);
            invalidate();
        }
    }

    /**
     * Computes coordinates for TempElement for four walls rectangle method (draw mode)
     * @param leftTop
     * @param leftBottom
     * @param rightTop
     * @param rightBottom
     */
    void showElement(PointF leftTop, PointF leftBottom, PointF rightTop, PointF rightBottom) {

        // The four corners arrive in screen pixels and are stored unrounded in map space for
        // onDraw's rectangle preview.
        float leftTopX = leftTop.x;
        float leftTopY = leftTop.y;

        float leftBottomX = leftBottom.x;
        float leftBottomY = leftBottom.y;

        float rightTopX = rightTop.x;
        float rightTopY = rightTop.y;

        float rightBottomX = rightBottom.x;
        float rightBottomY = rightBottom.y;

        Matrix invert = new Matrix();
        matrix.invert(invert);
        float[] pointsForInvert = {leftTopX,leftTopY,leftBottomX,leftBottomY,rightTopX,rightTopY,rightBottomX,rightBottomY};
        float[] invertedPoints = new float[pointsForInvert.length];
        invert.mapPoints(invertedPoints,pointsForInvert);

        float leftTopOutX = invertedPoints[0];
        float leftTopOutY = invertedPoints[1];
        float leftBottomOutX = invertedPoints[2];
        float leftBottomOutY = invertedPoints[3];
        float rightTopOutX = invertedPoints[4];
        float rightTopOutY = invertedPoints[5];
        float rightBottomOutX = invertedPoints[6];
        float rightBottomOutY = invertedPoints[7];

        this.leftTop = new PointF(leftTopOutX,leftTopOutY);
        this.leftBottom = new PointF(leftBottomOutX,leftBottomOutY);
        this.rightTop = new PointF(rightTopOutX,rightTopOutY);
        this.rightBottom = new PointF(rightBottomOutX,rightBottomOutY);
        invalidate();
    }

    /**
     * Computes coordinates for TempElement for line method (draw mode)
     * @param startPoint
     * @param endPoint
     */
    void showElementOneRenderPoint(PointF startPoint, PointF endPoint) {
        // Only the end is converted from screen pixels; the start is used as given, as a point
        // already in map coordinates.
        float startPointX = startPoint.x;
        float startPointY = startPoint.y;

        float endPointX = endPoint.x;
        float endPointY = endPoint.y;

        Matrix invert = new Matrix();
        matrix.invert(invert);
        float[] pointsForInvert = {endPointX,endPointY};
        float[] invertedPoints = new float[pointsForInvert.length];
        invert.mapPoints(invertedPoints,pointsForInvert);

        float endPointOutX = invertedPoints[0];
        float endPointOutY = invertedPoints[1];

        float xStart = startPointX;
        float yStart = startPointY;
        float xEnd = endPointOutX;
        float yEnd = endPointOutY;

        startElementPoint = new PointF(xStart, yStart);
        endElementPoint = new PointF(xEnd, yEnd);
        invalidate();
    }

    /**
     * Method returns 4 walls from tempWalls field and clear them
     * @return elements type BaseElement array length 4
     */
    BaseElement[] confirmRect() {

        // Outside rectangle mode the array left by the last preview or confirmation is returned
        // unchanged.
        if(controller.getMode() ==MapBuilderController.Mode.DRAW_RECTANGLE){
            // Walls are built from copies of the corners, so they hold no PointF objects owned by
            // this view's fields.
            showingWalls[0] = new WallElement(new PointF(leftTop.x,leftTop.y),new PointF(rightTop.x,rightTop.y));
            showingWalls[1] = new WallElement(new PointF(rightTop.x,rightTop.y),new PointF(rightBottom.x,rightBottom.y));
            showingWalls[2] = new WallElement(new PointF(rightBottom.x,rightBottom.y),new PointF(leftBottom.x,leftBottom.y));
            showingWalls[3] = new WallElement(new PointF(leftBottom.x,leftBottom.y),new PointF(leftTop.x,leftTop.y));

            // Clearing every preview field ends both preview kinds, so onDraw stops showing them.
            startElementPoint = null;
            endElementPoint = null;
            leftTop = null;
            leftBottom = null;
            rightTop = null;
            rightBottom = null;
            invalidate();
        }

        // The same array object is returned every time, so its entries change on the next
        // rectangle preview or confirmation.
        return showingWalls;
    }

    /**
     * Method returns temp element and clear it
     * @return BaseElement type element or null
     */
    BaseElement confirm() {
        // A preview of either kind must exist; the mode then picks the element type, and any other
        // mode returns null while still clearing the preview.
        if((startElementPoint!=null && endElementPoint!=null) || (leftTop!=null && leftBottom!=null && rightTop!=null && rightBottom!=null)) {

            BaseElement confirmShowingElemment = null;
            if(controller.getMode() ==MapBuilderController.Mode.DRAW_WALL || controller.getMode() ==MapBuilderController.Mode.DRAW_WALL_SNAKE){
                confirmShowingElemment = new WallElement(new PointF(startElementPoint.x,startElementPoint.y),new PointF(endElementPoint.x,endElementPoint.y));
            } else if (controller.getMode() ==MapBuilderController.Mode.DRAW_DOOR){
                confirmShowingElemment = new DoorElement(new PointF(startElementPoint.x,startElementPoint.y),new PointF(endElementPoint.x,endElementPoint.y));
            } else if(controller.getMode() ==MapBuilderController.Mode.DRAW_COLOR) {
                confirmShowingElemment = new ColorElement(new PointF(leftTop.x,leftTop.y),new PointF(leftBottom.x,leftBottom.y),new PointF(rightTop.x,rightTop.y),new PointF(rightBottom.x,rightBottom.y),controller.getFillColor());
            } else if(controller.getMode() == MapBuilderController.Mode.DRAW_FLOOR){
                String resourceName = getResources().getResourceName(controller.getResId());
                confirmShowingElemment = new FloorElement(new PointF(leftTop.x,leftTop.y),new PointF(leftBottom.x,leftBottom.y),new PointF(rightTop.x,rightTop.y),new PointF(rightBottom.x,rightBottom.y), getContext(), resourceName);
            }

            startElementPoint = null;
            endElementPoint = null;
            leftTop = null;
            leftBottom = null;
            rightTop = null;
            rightBottom = null;
            invalidate();
            return confirmShowingElemment;
        } else {
            return null;
        }
    }

    /**
     * Method Clears tempElement
     */
    void drop() {
        // Discards any pending preview without creating elements.
        startElementPoint = null;
        endElementPoint = null;
        leftTop = null;
        leftBottom = null;
        rightTop = null;
        rightBottom = null;
        invalidate();
    }

    /**
     * Moves the content down by one on-screen cell at the current zoom plus half a pixel; at 2x
     * that is 16*2+0.5 = 32.5 pixels.
     */
    void moveUp() {
        float[] values = new float[9];
        matrix.getValues(values);
        float scaleX = values[Matrix.MSCALE_X];

        float dx = 0;
        float dy = ((float)gridCellDimension*scaleX) + 0.5f;

        matrix.postTranslate(dx, dy);
        invalidate();

    }

    /**
     * Moves the content up one on-screen cell; at 2x the step is -32+0.5 = -31.5 pixels.
     */
    void moveDown() {
        float[] values = new float[9];
        matrix.getValues(values);
        float scaleX = values[Matrix.MSCALE_X];

        float dx = 0;
        float dy = ((float)(-gridCellDimension)*scaleX) + 0.5f;

        matrix.postTranslate(dx, dy);
        invalidate();

    }

    /**
     * Moves the content right one on-screen cell, 32.5 pixels at 2x.
     */
    void moveLeft() {
        float[] values = new float[9];
        matrix.getValues(values);
        float scaleX = values[Matrix.MSCALE_X];

        float dx = ((float)gridCellDimension*scaleX) + 0.5f;
        float dy = 0;

        matrix.postTranslate(dx, dy);
        invalidate();

    }

    /**
     * Moves the content left one on-screen cell, -31.5 pixels at 2x.
     */
    void moveRight() {
        float[] values = new float[9];
        matrix.getValues(values);
        float scaleX = values[Matrix.MSCALE_X];

        float dx = ((float)(-gridCellDimension)*scaleX) + 0.5f;
        float dy = 0;

        matrix.postTranslate(dx, dy);
        invalidate();

    }

    /**
     * Pans by a screen-pixel offset; a zero offset skips the redraw.
     */
    void move(float dx,float dy) {

        if(dx==0 && dy==0) {
            return;
        }
        matrix.postTranslate(dx, dy);
        invalidate();
    }
}
