/*
 * Draws a vertical bar centred across the view's width and running its full height, either solid
 * or as repeated dashes. Colour, width, dash length, gap and dashing are read once from the
 * TimeLineView styled attributes, with fallbacks when they are absent. onDraw reads the dashing
 * flag on every draw, so setIsDashed changes how later draws look.
 */
package com.melvolor.sdk.internal.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.melvolor.sdk.R;
import com.melvolor.sdk.internal.utils.Log;

public class TimeLineView extends View {
    private Paint paint;
    private int widthLine;
    private int colorLine;
    private boolean isDashed;
    private int dashLineHeight;
    private int dashSpace;

    public TimeLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAttribute(context,attrs);
    }

    public TimeLineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setAttribute(context,attrs);
    }

    public void setIsDashed(boolean isDashed) {
        this.isDashed = isDashed;
    }

    private void setAttribute(Context context, AttributeSet attrs){
        paint = new Paint();
        // The TypedArray is recycled in the finally block, so it is released even if reading a
        // value throws.
        TypedArray a=context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.TimeLineView,
                0, 0);
        try {
            colorLine = a.getColor(R.styleable.TimeLineView_lineColor, Color.BLACK);
            // Dimension values are cut to whole pixels. When the attribute is absent, the fallback
            // 2f is used as a raw pixel value.
            widthLine = (int) a.getDimension(R.styleable.TimeLineView_lineWidth, 2f);
            isDashed = a.getBoolean(R.styleable.TimeLineView_isDashed,false);
            dashLineHeight = (int) a.getDimension(R.styleable.TimeLineView_dashLineHeight, 10f);
            dashSpace = (int) a.getDimension(R.styleable.TimeLineView_dashSpace, 10f);
        }finally {
            a.recycle();
        }
        paint.setColor(colorLine);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = this.getWidth();
        int h = this.getHeight();
        // Left edge that centres the bar. For example, width 100 and line width 4 give 48, so the
        // bar covers x 48 to 52.
        int x_center = (w - widthLine) / 2;
        Log.d("TIMELINE","w: " + w + ", h: " + h + ", w_line: " + widthLine + ", h_line: " + dashLineHeight + ", dashed: " + isDashed);
        if (isDashed) {
            // Each step moves down one dash plus one gap. With dash 10, gap 10 and height 35,
            // dashes start at 0 and 20. The last one spans 20 to 30, and the loop stops at 40.
            for (int i = 0; i < h; i+=(dashLineHeight + dashSpace)) {
                canvas.drawRect(x_center, i, x_center + widthLine, i + dashLineHeight, paint);
            }
        }else
            canvas.drawRect(x_center,0,x_center + widthLine,h,paint);
    }
}
