/*
 * Transparent overlay that turns a single drag into a selection and reports it when the finger
 * lifts. Touches are taken only while setIsEnable(true) is in effect; otherwise they pass to the
 * base View. A press sets start and end to the touch point, and each move updates end and redraws.
 * Rectangle modes draw a translucent box and the line mode a thick line. On release the drawing is
 * cleared and the listener gets a point, a rectangle or a line, chosen by mode.
 */
package com.melvolor.sdk.internal.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.melvolor.sdk.R;

public class SelectorView extends View {

    public static final int MODE_RECTANGLE_SIMPLE = 0;
    public static final int MODE_RECTANGLE_WITH_BORDER = 1;
    public static final int MODE_LINE = 2;
    public static final int MODE_FILL = 3;
    public static final int MODE_SINGLE_DOT = 4;

    /**
     * Thick stroke used only for MODE_LINE. The fill and single-dot modes draw nothing while
     * dragging.
     */
    private Paint linePaint;

    public interface ISelectorListener {
        void onLineSelected(Point start, Point end);
        void onAreaSelected(Rect rect, int mode);
        void onPointSelected(Point position, boolean justOne);
    }

    private ISelectorListener selectorListener;

    private boolean isEnable;
    private Paint paint;
    private Point start, end;
    /**
     * True whenever no drag is in progress, so onDraw paints nothing. A press sets it to false and
     * a release sets it back to true.
     */
    private boolean justClear;

    private int mode = MODE_RECTANGLE_SIMPLE;

    public SelectorView(Context context) {
        super(context);
        init();
    }

    public SelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SelectorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public SelectorView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        start = new Point();
        end = new Point();
        paint = new Paint();
        paint.setColor(getResources().getColor(R.color.bottom_actionBar));
        // The alpha is set after setColor because setColor replaces the alpha along with the
        // colour. 150 out of 255 keeps the map under the selection visible.
        paint.setAlpha(150);
        linePaint = new Paint();
        linePaint.setColor(getResources().getColor(R.color.bottom_actionBar));
        linePaint.setStrokeWidth(14);
        linePaint.setAlpha(150);

        isEnable = false;
        justClear = true;
    }

    public SelectorView setSelectorListener(ISelectorListener selectorListener) {
        this.selectorListener = selectorListener;
        return this;
    }

    public Point getEnd() {
        return end;
    }

    public void setEnd(Point end) {
        this.end = end;
    }

    public Point getStart() {
        return start;
    }

    public void setStart(Point start) {
        this.start = start;
    }

    public SelectorView setMode(int mode) {
        this.mode = mode;
        return this;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.TRANSPARENT);
        if (!justClear) {
            switch (mode) {
                case MODE_RECTANGLE_SIMPLE:
                case MODE_RECTANGLE_WITH_BORDER:
                    Rect rect = getRectangle();
                    canvas.drawRect(rect, paint);
                    break;
                case MODE_LINE:
                    canvas.drawLine(start.x, start.y, end.x, end.y, linePaint);

                    break;
            }
        }
    }

    /**
     * Orders the corners so the Rect is valid whichever way the user dragged. For example, start
     * (50,80) and end (10,20) give Rect(10,20,50,80).
     */
    private Rect getRectangle() {
        int left = start.x, top = start.y, right = end.x, bottom = end.y;
        if (start.x > end.x) {
            left = end.x;
            right = start.x;
        }
        if (start.y > end.y) {
            top = end.y;
            bottom = start.y;
        }
        return new Rect(left, top, right, bottom);
    }

    public boolean isEnable() {
        return isEnable;
    }

    public void setIsEnable(boolean isEnable) {
        this.isEnable = isEnable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isEnable) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                justClear = false;
                // Start and end are fresh Point objects on each press and move. Points already
                // handed to a listener are therefore replaced, not changed, by later touches.
                setStart(new Point((int) event.getX(), (int) event.getY()));
                setEnd(new Point((int) event.getX(), (int) event.getY()));
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                setEnd(new Point((int) event.getX(), (int) event.getY()));
                invalidate();
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                // The overlay is cleared before the listener is called, so nothing stays drawn
                // after the gesture.
                justClear = true;
                invalidate();
                if (selectorListener != null) {
                    switch (mode) {
                        // The fill and single-dot modes both report the press point, not the
                        // release point. justOne is true only for MODE_SINGLE_DOT.
                        case MODE_FILL:
                        case MODE_SINGLE_DOT:
                            selectorListener.onPointSelected(start, mode == MODE_SINGLE_DOT);
                            break;
                        case MODE_RECTANGLE_SIMPLE:
                        case MODE_RECTANGLE_WITH_BORDER:
                            selectorListener.onAreaSelected(getRectangle(), mode);
                            break;
                        case MODE_LINE:
                            selectorListener.onLineSelected(start, end);
                            break;
                    }
                }
            }
            // Every touch is consumed while enabled, so views below get no events during a
            // selection.
            return true;
        } else {
            return super.onTouchEvent(event);
        }
    }

    public int getMode() {
        return mode;
    }
}
