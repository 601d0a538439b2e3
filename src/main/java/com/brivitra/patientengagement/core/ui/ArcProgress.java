/*
 * Draws a progress gauge from a handful of fields: each setter stores its value and calls
 * invalidate, and onDraw repaints everything from those fields on every pass. All sizes come from
 * the smaller of the view's width and height, so a non-square view draws inside its top-left
 * square. The unfinished arc is drawn over the full sweep first, and the finished arc is drawn on
 * top of it, so the finished colour covers its share of the track.
 */
package com.brivitra.patientengagement.core.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * A progress gauge: an open arc filled in proportion to the progress (0 to 100), with the percentage
 * in its middle and a caption below it.
 */
public class ArcProgress extends View {
    /**
     * Sweep of the gauge in degrees; the remaining 90 degrees form the open gap, which onDraw's
     * start angle centres at the bottom.
     */
    private static final float ARC_ANGLE = 270f;

    private final Paint _arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint _textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF _arcBounds = new RectF();
    private float _progress;
    private int _finishedStrokeColor = Color.DKGRAY;
    private int _unfinishedStrokeColor = Color.LTGRAY;
    @Nullable
    private String _bottomText;

    public ArcProgress(Context context) {
        this(context, null);
    }

    public ArcProgress(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        _arcPaint.setStyle(Paint.Style.STROKE);
        _arcPaint.setStrokeCap(Paint.Cap.ROUND);
        _textPaint.setTextAlign(Paint.Align.CENTER);
        _textPaint.setColor(Color.DKGRAY);
    }

    public void setProgress(float progress) {
        // Clamps into 0..100, so 150 becomes 100 and -5 becomes 0; onDraw relies on this range for
        // both the sweep and the percentage text.
        _progress = Math.max(0f, Math.min(100f, progress));
        invalidate();
    }

    public float getProgress() {
        return _progress;
    }

    public void setTextColor(int color) {
        _textPaint.setColor(color);
        invalidate();
    }

    public void setFinishedStrokeColor(int color) {
        _finishedStrokeColor = color;
        invalidate();
    }

    public void setUnfinishedStrokeColor(int color) {
        _unfinishedStrokeColor = color;
        invalidate();
    }

    public void setBottomText(@Nullable String bottomText) {
        _bottomText = bottomText;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        // The stroke scales with the view: a 120 px square gives a 10 px stroke.
        float stroke = size / 12f;
        _arcPaint.setStrokeWidth(stroke);
        // Insets the arc by a full stroke on each side, so the half of the stroke that the paint
        // draws outside the path stays inside the square.
        _arcBounds.set(stroke, stroke, size - stroke, size - stroke);
        // Canvas angles run clockwise from three o'clock, so 90 + (360 - 270) / 2 = 135 degrees is
        // lower left, and the 270 degree sweep ends at 45 degrees, lower right.
        float start = 90f + (360f - ARC_ANGLE) / 2f;
        _arcPaint.setColor(_unfinishedStrokeColor);
        canvas.drawArc(_arcBounds, start, ARC_ANGLE, false, _arcPaint);
        _arcPaint.setColor(_finishedStrokeColor);
        // At progress 40 the sweep is 270 * 40 / 100 = 108 degrees.
        canvas.drawArc(_arcBounds, start, ARC_ANGLE * _progress / 100f, false, _arcPaint);
        _textPaint.setTextSize(size / 4f);
        // Adding a third of the text size to the baseline roughly centres the digits vertically;
        // Math.round turns 42.6 into 43%.
        canvas.drawText(Math.round(_progress) + "%", size / 2f, size / 2f + _textPaint.getTextSize() / 3f, _textPaint);
        if (_bottomText != null) {
            // The caption's baseline at size - stroke puts it in the open gap below the arc.
            _textPaint.setTextSize(size / 10f);
            canvas.drawText(_bottomText, size / 2f, size - stroke, _textPaint);
        }
    }
}
