/*
 * An overlay view for placing a rectangular fill area on the map grid. The user drags corner
 * handles, and pan and pinch gestures move or zoom the map itself through the controller. Corners
 * are kept in view coordinates, each one the result of controller.getGridCross. In ortho mode only
 * leftTop and rightBottom are tracked, and the other two corners are derived when drawing. Before
 * a pan or pinch the corners are saved as render points (the *Bak fields) and recomputed from them
 * after each controller move or scale, so they stay on the same spot of the map. A tap that misses
 * every handle calls controller.confirm. setController must run before the view is drawn or
 * touched, since onDraw and the single-pointer touch paths call into it.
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

class FillBuilder extends View implements ScaleGestureDetector.OnScaleGestureListener {

    MapBuilderController controller;

    /**
     * Radius in pixels of each handle circle, and also the hit-test distance; the default area is
     * placed 2 * areaRadius from the canvas center.
     */
    private int areaRadius = 64;
    /**
     * Number of MOVE events since the last DOWN; fewer than 2 at UP means the gesture counts as a
     * tap.
     */
    private int tapCounter = 0;
    /**
     * Corner positions in view coordinates; null until the first onDraw and again after
     * setVisibility, which makes onDraw lay out a fresh default area.
     */
    private PointF leftTop, leftBottom, rightTop, rightBottom;
    /**
     * Corner snapshots in render coordinates, taken at DOWN or onScaleBegin; pan and zoom
     * recompute the visible corners from these.
     */
    private PointF leftTopBak, leftBottomBak, rightTopBak, rightBottomBak;
    private Paint areaPaint, crossPaint;
    /**
     * True when the DOWN missed every handle, so the following MOVE events pan the render instead
     * of dragging a corner.
     */
    private boolean moving;
    private PointF lastTouchPoint;
    private boolean hitLeftTop, hitLeftBottom,
            hitRightTop, hitRightBottom;
    private ScaleGestureDetector scaleGestureDetector;
    /**
     * Set by any multi-pointer event and cleared only at an UP. While set, single-pointer DOWN and
     * MOVE are ignored, so the finger left after a pinch neither pans nor drags.
     */
    private boolean scaling;

    public FillBuilder(Context context) {
        super(context);
        init();
    }

    public FillBuilder(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FillBuilder(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void setController(MapBuilderController controller) {
        this.controller = controller;
    }

    /**
     * Every constructor calls this, so the paints and the detector exist before the first touch or
     * draw.
     */
    private void init() {
        areaPaint = new Paint();
        areaPaint.setColor(Color.parseColor("#773B5998"));
        areaPaint.setStyle(Paint.Style.FILL);
        crossPaint = new Paint();
        crossPaint.setColor(Color.BLACK);
        scaleGestureDetector = new ScaleGestureDetector(getContext(), this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Multi-touch events go only to the scale detector and skip the code below, including
        // invalidate; onScale redraws on its own.
        if (event.getPointerCount() > 1) {
            scaleGestureDetector.onTouchEvent(event);
            this.scaling = true;
            return true;
        }

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (scaling) {
                return true;
            }
            lastTouchPoint = new PointF(event.getX(), event.getY());
            // A handle is hit when the touch lies within areaRadius of its center. For example,
            // with radius 64, a corner at (100,100) and a touch at (140,150), the distance is
            // sqrt(1600+2500) ≈ 64.03, which is a miss.
            if (!controller.isOrtho()) {
                hitLeftTop = areaRadius >= Math.sqrt(
                        Math.pow(leftTop.x - event.getX(), 2) +
                                Math.pow(leftTop.y - event.getY(), 2)
                );
                hitLeftBottom = areaRadius >= Math.sqrt(
                        Math.pow(leftBottom.x - event.getX(), 2) +
                                Math.pow(leftBottom.y - event.getY(), 2)
                );
                hitRightTop = areaRadius >= Math.sqrt(
                        Math.pow(rightTop.x - event.getX(), 2) +
                                Math.pow(rightTop.y - event.getY(), 2)
                );
                hitRightBottom = areaRadius >= Math.sqrt(
                        Math.pow(rightBottom.x - event.getX(), 2) +
                                Math.pow(rightBottom.y - event.getY(), 2)
                );
                // Snapshot every corner in render space so that a pan starting with this DOWN can
                // carry the corners along with the map.
                leftTopBak = controller.getRenderPoint(leftTop);
                leftBottomBak = controller.getRenderPoint(leftBottom);
                rightTopBak = controller.getRenderPoint(rightTop);
                rightBottomBak = controller.getRenderPoint(rightBottom);
            } else {
                hitLeftTop = areaRadius >= Math.sqrt(
                        Math.pow(leftTop.x - event.getX(), 2) +
                                Math.pow(leftTop.y - event.getY(), 2)
                );
                // In ortho mode only the two diagonal corners can be dragged; draw2Areas rebuilds
                // the other two from them.
                hitLeftBottom = false;
                hitRightTop = false;
                hitRightBottom = areaRadius >= Math.sqrt(
                        Math.pow(rightBottom.x - event.getX(), 2) +
                                Math.pow(rightBottom.y - event.getY(), 2)
                );
                leftTopBak = controller.getRenderPoint(leftTop);
                rightBottomBak = controller.getRenderPoint(rightBottom);
            }
            // A touch that misses all handles becomes a pan.
            moving = !hitRightTop && !hitLeftTop && !hitLeftBottom && !hitRightBottom;
            // Reset here so that a DOWN and UP with no MOVE between them reads as a tap.
            tapCounter = 0;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Counted before the scaling check, so moves made while a pinch is finishing still
            // stop the UP from being taken as a tap.
            ++tapCounter;
            if (scaling) {
                return true;
            }
            // When handles overlap, only the first hit flag in this order is dragged. The dragged
            // corner becomes the getGridCross of the finger position.
            if (hitLeftTop) {
                leftTop = controller.getGridCross(new PointF(event.getX(), event.getY()));
            } else if (hitLeftBottom) {
                leftBottom = controller.getGridCross(new PointF(event.getX(), event.getY()));
            } else if (hitRightTop) {
                rightTop = controller.getGridCross(new PointF(event.getX(), event.getY()));
            } else if (hitRightBottom) {
                rightBottom = controller.getGridCross(new PointF(event.getX(), event.getY()));
            } else if (moving) {
                // The delta is taken from the previous event, not from the DOWN, because
                // lastTouchPoint is reset at the end of each MOVE. Events at x = 100, 110, 125
                // give dx = 10 and then dx = 15.
                float dx = event.getX() - lastTouchPoint.x;
                float dy = event.getY() - lastTouchPoint.y;
                controller.move(dx, dy);
                // After the render shifts, each corner is recomputed from its render snapshot, so
                // the area moves with the map content.
                if (!controller.isOrtho()) {
                    leftTop = controller.getGridCrossFromRenderPoint(leftTopBak);
                    leftBottom = controller.getGridCrossFromRenderPoint(leftBottomBak);
                    rightTop = controller.getGridCrossFromRenderPoint(rightTopBak);
                    rightBottom = controller.getGridCrossFromRenderPoint(rightBottomBak);
                } else {
                    leftTop = controller.getGridCrossFromRenderPoint(leftTopBak);
                    rightBottom = controller.getGridCrossFromRenderPoint(rightBottomBak);
                }
            }
            lastTouchPoint = new PointF(event.getX(), event.getY());
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // A real pan, with at least two MOVEs, ends here. It clears the pan and pinch state
            // and recomputes the corners one last time, then returns without invalidate; the last
            // MOVE already requested a redraw.
            if (moving && tapCounter >= 2) {
                moving = false;
                scaling = false;
                if (!controller.isOrtho()) {
                    leftTop = controller.getGridCrossFromRenderPoint(leftTopBak);
                    leftBottom = controller.getGridCrossFromRenderPoint(leftBottomBak);
                    rightTop = controller.getGridCrossFromRenderPoint(rightTopBak);
                    rightBottom = controller.getGridCrossFromRenderPoint(rightBottomBak);
                } else {
                    leftTop = controller.getGridCrossFromRenderPoint(leftTopBak);
                    rightBottom = controller.getGridCrossFromRenderPoint(rightBottomBak);
                }
                return true;
            } else if (!hitLeftTop && !hitRightTop && !hitRightBottom && !hitLeftBottom && tapCounter < 2) {
                if (!scaling) {
                    controller.confirm();
                    return true;
                }
            }
            // The UP that closes a pinch clears the flag and recomputes the corners from the
            // snapshots taken in onScaleBegin.
            if (scaling) {
                scaling = false;
                if (!controller.isOrtho()) {
                    leftTop = controller.getGridCrossFromRenderPoint(leftTopBak);
                    leftBottom = controller.getGridCrossFromRenderPoint(leftBottomBak);
                    rightTop = controller.getGridCrossFromRenderPoint(rightTopBak);
                    rightBottom = controller.getGridCrossFromRenderPoint(rightBottomBak);
                } else {
                    leftTop = controller.getGridCrossFromRenderPoint(leftTopBak);
                    rightBottom = controller.getGridCrossFromRenderPoint(rightBottomBak);
                }
                return true;
            }
        }
        // Reached by DOWN, by MOVE, and by any UP not handled above.
        invalidate();
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // Zoom the render around the pinch focus, then recompute the corners from the snapshots
        // taken in onScaleBegin so they scale with the map.
        controller.scaleRender(
                detector.getScaleFactor(),
                detector.getFocusX(),
                detector.getFocusY()
        );
        if (!controller.isOrtho()) {
            leftBottom = controller.getGridCrossFromRenderPoint(leftBottomBak);
            leftTop = controller.getGridCrossFromRenderPoint(leftTopBak);
            rightBottom = controller.getGridCrossFromRenderPoint(rightBottomBak);
            rightTop = controller.getGridCrossFromRenderPoint(rightTopBak);
        } else {
            leftTop = controller.getGridCrossFromRenderPoint(leftTopBak);
            rightBottom = controller.getGridCrossFromRenderPoint(rightBottomBak);
        }
        invalidate();
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Snapshot the corners in render space once per pinch. Returning true lets the detector go
        // on calling onScale.
        if (!controller.isOrtho()) {
            leftBottomBak = controller.getRenderPoint(leftBottom);
            leftTopBak = controller.getRenderPoint(leftTop);
            rightBottomBak = controller.getRenderPoint(rightBottom);
            rightTopBak = controller.getRenderPoint(rightTop);
        } else {
            leftTopBak = controller.getRenderPoint(leftTop);
            rightBottomBak = controller.getRenderPoint(rightBottom);
        }
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        // Recompute the corners one final time; the redraw comes from the next touch event or
        // onScale, not from here.
        if (!controller.isOrtho()) {
            leftBottom = controller.getGridCrossFromRenderPoint(leftBottomBak);
            leftTop = controller.getGridCrossFromRenderPoint(leftTopBak);
            rightBottom = controller.getGridCrossFromRenderPoint(rightBottomBak);
            rightTop = controller.getGridCrossFromRenderPoint(rightTopBak);
        } else {
            leftTop = controller.getGridCrossFromRenderPoint(leftTopBak);
            rightBottom = controller.getGridCrossFromRenderPoint(rightBottomBak);
        }
    }

    /**
     * 得到两点的角度
     * @param a 点1
     * @param b 点2
     * @return 角度
     */
    private double getAngle(PointF a, PointF b) {
        // Returns the direction from a to b in degrees, clockwise from +x in screen coordinates
        // where y points down. Vertical and horizontal pairs are handled first, so the acos below
        // never divides by a zero-length vector. Identical points fall into the first branch and
        // give 90.
        if (a.x == b.x) {
            if (a.y > b.y) {
                return 270;
            } else {
                return 90;
            }
        } else if (a.y == b.y) {
            if (a.x > b.x) {
                return 180;
            } else {
                return 0;
            }
        } else {
            float min_x, min_y, max_x, max_y;
            boolean left = false, up = false;

            if (b.x > a.x) {
                min_x = a.x;
                max_x = b.x;
                left = false;
            } else {
                min_x = b.x;
                max_x = a.x;
                left = true;
            }

            if (b.y > a.y) {
                min_y = a.y;
                max_y = b.y;
                up = false;
            } else {
                min_y = b.y;
                max_y = a.y;
                up = true;
            }
            // line1 is the absolute offset and line2 its horizontal part, so acos of their
            // normalized dot product is the acute angle to the x-axis, between 0 and 90.
            PointF line1 = new PointF(max_x - min_x, max_y - min_y);
            PointF line2 = new PointF(max_x - min_x, 0);
            float angle = (float)Math.toDegrees(
                    Math.acos(
                            (line1.x * line2.x + line1.y * line2.y) / (
                                    Math.sqrt(line1.x * line1.x + line1.y * line1.y) *
                                            Math.sqrt(line2.x * line2.x + line2.y * line2.y)
                            )
                    )
            );
            // The quadrant flags map the acute angle onto 0–360. For a = (0,0) and b = (-1,-1),
            // left and up are both true and 45 becomes 225. For b = (1,-1), only up is true and
            // the result is 315.
            if (left && up) {
                angle = 180 + angle;
            } else if (!left && up) {
                angle = 360 - angle;
            } else if (left && !up){
                angle = 180 - angle;
            }
            return angle;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Lazily place a default area around the canvas center, offset by 2 * areaRadius on each
        // axis (a 256 px square for radius 64), with each point passed through getGridCross. The
        // halving is integer division: width 1081 gives 540, minus 128 is 412.
        if (!controller.isOrtho()) {
            if (leftTop == null || leftBottom == null || rightTop == null || rightBottom == null) {
                leftTop = controller.getGridCross(new PointF(canvas.getWidth() / 2 - areaRadius * 2, canvas.getHeight() / 2 - areaRadius * 2));
                leftBottom = controller.getGridCross(new PointF(canvas.getWidth() / 2 - areaRadius * 2, canvas.getHeight() / 2 + areaRadius * 2));
                rightTop = controller.getGridCross(new PointF(canvas.getWidth() / 2 + areaRadius * 2, canvas.getHeight() / 2 - areaRadius * 2));
                rightBottom = controller.getGridCross(new PointF(canvas.getWidth() / 2 + areaRadius * 2, canvas.getHeight() / 2 + areaRadius * 2));
            }
            // Drawing also reports the corners to the controller, so every redraw updates the
            // shown element.
            draw4Areas(canvas);
        } else {
            if (leftTop == null || rightBottom == null) {
                leftTop = controller.getGridCross(new PointF(canvas.getWidth() / 2 - areaRadius * 2, canvas.getHeight() / 2 - areaRadius * 2));
                rightBottom = controller.getGridCross(new PointF(canvas.getWidth() / 2 + areaRadius * 2, canvas.getHeight() / 2 + areaRadius * 2));
            }
            draw2Areas(canvas);
        }
    }

    private void draw4Areas(Canvas canvas) {
        // Each handle is a filled circle with an X inside. The arms end at ±r/√2 on both axes,
        // which lies exactly on the circle; for r = 64 that is about 45.25 px.
        canvas.drawCircle(leftTop.x, leftTop.y, areaRadius, areaPaint);
        canvas.drawLine(
                leftTop.x - areaRadius / (float) Math.sqrt(2),
                leftTop.y - areaRadius / (float) Math.sqrt(2),
                leftTop.x + areaRadius / (float) Math.sqrt(2),
                leftTop.y + areaRadius / (float) Math.sqrt(2),
                crossPaint
        );
        canvas.drawLine(
                leftTop.x + areaRadius / (float) Math.sqrt(2),
                leftTop.y - areaRadius / (float) Math.sqrt(2),
                leftTop.x - areaRadius / (float) Math.sqrt(2),
                leftTop.y + areaRadius / (float) Math.sqrt(2),
                crossPaint
        );

        canvas.drawCircle(leftBottom.x, leftBottom.y, areaRadius, areaPaint);
        canvas.drawLine(
                leftBottom.x - areaRadius / (float) Math.sqrt(2),
                leftBottom.y - areaRadius / (float) Math.sqrt(2),
                leftBottom.x + areaRadius / (float) Math.sqrt(2),
                leftBottom.y + areaRadius / (float) Math.sqrt(2),
                crossPaint
        );
        canvas.drawLine(
                leftBottom.x + areaRadius / (float) Math.sqrt(2),
                leftBottom.y - areaRadius / (float) Math.sqrt(2),
                leftBottom.x - areaRadius / (float) Math.sqrt(2),
                leftBottom.y + areaRadius / (float) Math.sqrt(2),
                crossPaint
        );

        canvas.drawCircle(rightTop.x, rightTop.y, areaRadius, areaPaint);
        canvas.drawLine(
                rightTop.x - areaRadius / (float) Math.sqrt(2),
                rightTop.y - areaRadius / (float) Math.sqrt(2),
                rightTop.x + areaRadius / (float) Math.sqrt(2),
                rightTop.y + areaRadius / (float) Math.sqrt(2),
                crossPaint
        );
        canvas.drawLine(
                rightTop.x + areaRadius / (float) Math.sqrt(2),
                rightTop.y - areaRadius / (float) Math.sqrt(2),
                rightTop.x - areaRadius / (float) Math.sqrt(2),
                rightTop.y + areaRadius / (float) Math.sqrt(2),
                crossPaint
        );

        canvas.drawCircle(rightBottom.x, rightBottom.y, areaRadius, areaPaint);
        canvas.drawLine(
                rightBottom.x - areaRadius / (float) Math.sqrt(2),
                rightBottom.y - areaRadius / (float) Math.sqrt(2),
                rightBottom.x + areaRadius / (float) Math.sqrt(2),
                rightBottom.y + areaRadius / (float) Math.sqrt(2),
                crossPaint
        );
        canvas.drawLine(
                rightBottom.x + areaRadius / (float) Math.sqrt(2),
                rightBottom.y - areaRadius / (float) Math.sqrt(2),
                rightBottom.x - areaRadius / (float) Math.sqrt(2),
                rightBottom.y + areaRadius / (float) Math.sqrt(2),
                crossPaint
        );

        // Passes the current corners to the controller after they are painted.
        controller.showElement(leftTop, leftBottom, rightTop, rightBottom);
    }

    private void draw2Areas(Canvas canvas) {
        canvas.drawCircle(leftTop.x, leftTop.y, areaRadius, areaPaint);
        canvas.drawLine(
                leftTop.x - areaRadius / (float) Math.sqrt(2),
                leftTop.y - areaRadius / (float) Math.sqrt(2),
                leftTop.x + areaRadius / (float) Math.sqrt(2),
                leftTop.y + areaRadius / (float) Math.sqrt(2),
                crossPaint
        );
        canvas.drawLine(
                leftTop.x + areaRadius / (float) Math.sqrt(2),
                leftTop.y - areaRadius / (float) Math.sqrt(2),
                leftTop.x - areaRadius / (float) Math.sqrt(2),
                leftTop.y + areaRadius / (float) Math.sqrt(2),
                crossPaint
        );

        canvas.drawCircle(rightBottom.x, rightBottom.y, areaRadius, areaPaint);
        canvas.drawLine(
                rightBottom.x - areaRadius / (float) Math.sqrt(2),
                rightBottom.y - areaRadius / (float) Math.sqrt(2),
                rightBottom.x + areaRadius / (float) Math.sqrt(2),
                rightBottom.y + areaRadius / (float) Math.sqrt(2),
                crossPaint
        );
        canvas.drawLine(
                rightBottom.x + areaRadius / (float) Math.sqrt(2),
                rightBottom.y - areaRadius / (float) Math.sqrt(2),
                rightBottom.x - areaRadius / (float) Math.sqrt(2),
                rightBottom.y + areaRadius / (float) Math.sqrt(2),
                crossPaint
        );

        // In ortho mode the two free corners are rebuilt on every draw from the dragged ones, so
        // the area stays axis-aligned.
        leftBottom = new PointF(leftTop.x, rightBottom.y);
        rightTop = new PointF(rightBottom.x, leftTop.y);
        controller.showElement(leftTop, leftBottom, rightTop, rightBottom);

    }

    /**
     * Clearing all corners and snapshots makes the next onDraw start from a fresh default area,
     * whatever visibility is being set.
     */
    @Override
    public void setVisibility(int visibility) {
        leftTop = null;
        leftBottom = null;
        rightTop = null;
        rightBottom = null;
        leftTopBak = null;
        leftBottomBak = null;
        rightTopBak = null;
        rightBottomBak = null;
        super.setVisibility(visibility);
    }
}
