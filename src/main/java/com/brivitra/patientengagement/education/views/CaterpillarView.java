/*
 * Draws a horizontal row of rounded segments whose count and colours come from a data provider
 * queried on each draw. Every setter stores its value and calls invalidate so the view redraws;
 * segments share the width equally with a fixed gap between neighbours.
 */
package com.brivitra.patientengagement.education.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of segments, one for each item the data provider counts, each coloured by its state.
 */
public class CaterpillarView extends View {

    public enum State {
        DEFAULT,
        POSITIVE,
        NEGATIVE
    }

    public interface DataProvider {
        State getStatus(int index);

        int getCount();
    }

    private static final float GAP_DP = 2;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int positiveColor = 0xFF2E7D32;
    private int negativeColor = 0xFFC2185B;
    private int defaultColor = 0xFFBDBDBD;
    private DataProvider dataProvider;

    public CaterpillarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPositiveColor(int color) {
        positiveColor = color;
        invalidate();
    }

    public void setNegativeColor(int color) {
        negativeColor = color;
        invalidate();
    }

    public void setDefaultColor(int color) {
        defaultColor = color;
        invalidate();
    }

    public void setDataProvider(DataProvider provider) {
        dataProvider = provider;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = dataProvider == null ? 0 : dataProvider.getCount();
        if (count == 0) {
            return;
        }
        float gap = GAP_DP * getResources().getDisplayMetrics().density;
        // Width per segment after removing the gaps: a 300 px view with 4 segments and 2 dp at
        // density 2 has 4 px gaps, so (300 - 12) / 4 = 72 px each.
        float width = (getWidth() - gap * (count - 1)) / count;
        for (int i = 0; i < count; i++) {
            State state = dataProvider.getStatus(i);
            // Any state other than POSITIVE or NEGATIVE, null included, gets the default colour.
            paint.setColor(state == State.POSITIVE ? positiveColor : state == State.NEGATIVE ? negativeColor : defaultColor);
            float left = i * (width + gap);
            // A corner radius of half the height makes each segment a pill with fully rounded
            // ends.
            canvas.drawRoundRect(left, 0, left + width, getHeight(), getHeight() / 2f, getHeight() / 2f, paint);
        }
    }
}
