package com.melvolor.sdk.internal.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

/**
 * Image view that, while it has no image, draws a round badge with a letter. The badge colour
 * is picked from a palette by the letter, so one letter always gets the same colour.
 */
public class LetterImageView extends ImageView {

    private static int[] colors = {Color.GRAY};
    private static int typefaceStyle = Typeface.NORMAL;
    private static int textSizeSp = 12;

    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private char letter;

    /**
     * Sets the palette (an array resource of colours), the letter's typeface style and its size
     * in sp for every badge.
     */
    public static void init(Context context, int colorsArrayRes, int style, int sizeSp) {
        TypedArray array = context.getResources().obtainTypedArray(colorsArrayRes);
        int[] palette = new int[array.length()];
        for (int i = 0; i < palette.length; i++) {
            palette[i] = array.getColor(i, Color.GRAY);
        }
        array.recycle();
        if (palette.length > 0) {
            colors = palette;
        }
        typefaceStyle = style;
        textSizeSp = sizeSp;
    }

    public LetterImageView(Context context) {
        super(context);
    }

    public LetterImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LetterImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public char getLetter() {
        return letter;
    }

    public void setLetter(char letter) {
        this.letter = letter;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getDrawable() == null && letter != 0) {
            float cx = getWidth() / 2f;
            float cy = getHeight() / 2f;
            backgroundPaint.setColor(colors[letter % colors.length]);
            canvas.drawCircle(cx, cy, Math.min(cx, cy), backgroundPaint);
            textPaint.setColor(Color.WHITE);
            textPaint.setTypeface(Typeface.defaultFromStyle(typefaceStyle));
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSizeSp,
                    getResources().getDisplayMetrics()));
            canvas.drawText(String.valueOf(letter), cx,
                    cy - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
        }
        super.onDraw(canvas);
    }
}
