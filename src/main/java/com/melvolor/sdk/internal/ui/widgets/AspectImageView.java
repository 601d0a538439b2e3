/*
 * Sizes itself from the width alone and ignores the height constraint. For a width of 320 px and
 * the default 16:9, the height is 320 * 9 / 16 = 180.
 */
package com.melvolor.sdk.internal.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image view whose height follows its width by the aspect ratio aspectY / aspectX (16:9 unless
 * set).
 */
public class AspectImageView extends ImageView {

    private int aspectX = 16;
    private int aspectY = 9;

    public AspectImageView(Context context) {
        super(context);
    }

    public AspectImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getAspectX() {
        return aspectX;
    }

    public int getAspectY() {
        return aspectY;
    }

    /**
     * Asks for a new layout so the height is measured again with the new ratio.
     */
    public void setAspect(int aspectX, int aspectY) {
        this.aspectX = aspectX;
        this.aspectY = aspectY;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Integer division rounds down: with aspect 3:2 and a width of 101, the height is 303 / 3
        // = 101... so with 4:3 and width 101, it is 303 / 4 = 75.
        setMeasuredDimension(width, width * aspectY / aspectX);
    }
}
