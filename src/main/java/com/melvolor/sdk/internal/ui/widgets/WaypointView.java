/*
 * Draws a see-through overlay of red squares, one per waypoint, over the screen while mode is
 * MODE_WAYPOINTS. Callers supply the list of drawable points and set the mode. onDraw then skips
 * points whose dot type is 0 and points whose center lies off the tracked screen area. The screen
 * width and height are worked out from the display size and the current orientation. They are set
 * once at construction and again on each configuration change.
 */
package com.melvolor.sdk.internal.ui.widgets;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import com.melvolor.sdk.R;
import com.melvolor.sdk.internal.positioning.WaypointUtils;
import com.melvolor.sdk.internal.utils.ImageUtils;

import java.util.List;

public class WaypointView extends View {

    private final static int MODE_NONE = 0;
    private final static int MODE_WAYPOINTS = 1;
    private Point displaySize;
    private int screenWidth;
    private int screenHeight;
    /**
     * In MODE_WAYPOINTS this must be non-null before a draw happens, because onDraw calls size()
     * and iterates it without a null check.
     */
    private List<WaypointUtils.PointForDraw> list;
    private Paint textPaint;
    /**
     * MODE_NONE draws nothing; only MODE_WAYPOINTS (1) draws the squares or the warning text.
     */
    private int mode = MODE_NONE;
    private Paint paintRed;

    public WaypointView(Context context) {
        super(context);
        init(context);
    }

    public WaypointView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WaypointView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public List<WaypointUtils.PointForDraw> getList() {
        return list;
    }

    public void setList(List<WaypointUtils.PointForDraw> list) {
        this.list = list;
    }

    public int getMode() {
        return mode;
    }


    public void setMode(int mode) {
        this.mode = mode;
    }

    private void init(Context context){
        paintRed = new Paint();
        paintRed.setStyle(Paint.Style.FILL);
        paintRed.setColor(context.getResources().getColor(R.color.brush_red));
        // An alpha of 48 out of 255 makes the squares about 19% opaque, so the image beneath stays
        // visible.
        paintRed.setAlpha(48);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.WHITE);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setShadowLayer(3f, 2f, 2f, Color.BLACK);
        textPaint.setTextSize(48);

        // displaySize must be set before the call below, because onConfigurationChanged reads it
        // to fill screenWidth and screenHeight.
        displaySize = ImageUtils.getDisplaySize(context);
        onConfigurationChanged(getResources().getConfiguration());
    }



    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawColor(Color.TRANSPARENT);
        if(mode == MODE_WAYPOINTS){
            // At 10000 or more points nothing is drawn except a warning. The text is centered
            // horizontally using its measured width, and its baseline sits at half the canvas
            // height.
            if(list.size() >= 10000){
                String message = "Too many waypoints, zoom closer";
                float len = textPaint.measureText(message);
                canvas.drawText(message,
                        (canvas.getWidth() - len) / 2,
                        canvas.getHeight() / 2f,
                        textPaint);
                return;
            }
            for (WaypointUtils.PointForDraw p: list){
                if(p.getDotType() == 0){
                    continue;
                }
                // The point's x becomes the horizontal coordinate and its y the vertical one,
                // despite the variable names cy and cx.
                int cy = p.getPoint().x;
                int cx = p.getPoint().y;
                // The test uses only the center point. A square whose center is just inside an
                // edge can still spill past it.
                if(cy < 0 || cx < 0 || cy > screenWidth || cx > screenHeight){
                    continue;
                }
                // The half-side is 1.85 times the point radius. For example, a radius of 10 gives
                // 18.5, which draws a 37-pixel square centered on the point.
                float radius = 1.85f * p.getRadius();

                float top =  cx - radius;
                float left = cy - radius;
                float bottom = cx + radius;
                float right = cy + radius;

                canvas.drawRect(left, top, right, bottom, paintRed);
            }
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The longer display side becomes the width in landscape and the height otherwise. For
        // example, a 1080 by 2340 display gives 2340 wide by 1080 high in landscape.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            screenWidth = Math.max(displaySize.x, displaySize.y);
            screenHeight = Math.min(displaySize.x, displaySize.y);
        } else {
            screenWidth = Math.min(displaySize.x, displaySize.y);
            screenHeight = Math.max(displaySize.x, displaySize.y);
        }
    }

    /**
     * Each call builds a new Point, so a caller that changes it does not affect the view's stored
     * size.
     */
    public Point getScreenSize(){
        return new Point(screenWidth, screenHeight);
    }
}
