package com.brivitra.patientengagement.core.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;

import androidx.annotation.NonNull;

import com.brivitra.patientengagement.core.utilities.UiUtil;

/**
 * A drawable that takes in a Bitmap and draws it in a circular fashion.
 */
public class CircularBitmapDrawable extends Drawable {
    // The source BitMap that we are clipping to the circle
    private final Bitmap _sourceBitmap;
    /**
     * Largest square centred in the bounds; the outer circle, which shows as the border, is
     * inscribed in it.
     */
    private final RectF _rect = new RectF();
    /**
     * Square around the inner circle, inset from _rect by the border width or by the padding.
     */
    private final RectF _littleRect = new RectF();
    private final Paint _textPaint;
    private final char[] _letter;
    private final Paint _backgroundPaint;
    private final Paint _borderPaint;
    // The pre-sized, circular bitmap to draw
    private Bitmap _sizedBitmap;
    private final Paint _sourcePaint;
    private int _textHeight;
    private final float _circlePaddingMinimum;
    // Width of the border in pixels
    private final float _borderWidth;

    private static final float CIRCLE_PADDING_PERCENTAGE = 0.05F;

    public CircularBitmapDrawable(Context context, Bitmap bitmap, char letter, int
            backgroundColor, float borderWidth) {
        // The border takes the background color, so with no image the border and background read
        // as one disc.
        this(context, bitmap, letter, backgroundColor, backgroundColor, borderWidth);
    }

    public CircularBitmapDrawable(Context context, Bitmap bitmap, char letter, int bgColor,
                                  int borderColor, float borderWidth) {
        _sourceBitmap = bitmap;
        _letter = new char[] {letter};
        _borderWidth = UiUtil.convertDPtoPX(context, borderWidth);

        _backgroundPaint = new Paint();
        _backgroundPaint.setColor(bgColor);
        _backgroundPaint.setAntiAlias(true);

        _borderPaint = new Paint();
        _borderPaint.setColor(borderColor);
        _borderPaint.setAntiAlias(true);

        _sourcePaint = new Paint();
        _sourcePaint.setFilterBitmap(true);
        // SRC_ATOP draws the sized bitmap only over pixels already on the canvas, which here is
        // the border circle drawn just before it.
        _sourcePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));

        _textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        _textPaint.setTextAlign(Paint.Align.CENTER);
        _textPaint.setColor(0xEEFFFFFF);

        _circlePaddingMinimum = UiUtil.convertDPtoPX(context, 2F);

        // Called before any bounds exist, so this first measure uses the paint's default text
        // size; onBoundsChange measures again.
        adjustTextHeight();
        setSizedBitmap();
    }

    @Override
    public void draw(Canvas canvas) {
        float borderRadius = _rect.height() / 2F;
        float backgroundRadius = _littleRect.height() / 2F;

        // Draw border
        canvas.drawCircle(_rect.centerX(), _rect.centerY(), borderRadius, _borderPaint);
        if (_sizedBitmap != null) {
            // Draw the circular image inside the border
            canvas.drawBitmap(_sizedBitmap, _littleRect.left, _littleRect.top, _sourcePaint);
        } else {
            // Draw background
            canvas.drawCircle(_littleRect.centerX(), _littleRect.centerY(), backgroundRadius, _backgroundPaint);
            // If the char isn't a space, draw the character
            if (_letter[0] != ' ') {
                // The y passed is a baseline, so adding half the glyph height centres the letter
                // vertically.
                canvas.drawText(_letter, 0, 1, _rect.centerX(), _rect.centerY() + (_textHeight / 2F), _textPaint);
            }
        }
    }

    @Override
    public void setAlpha(int alpha) {
        _backgroundPaint.setAlpha(alpha);
        _borderPaint.setAlpha(alpha);
        _sourcePaint.setAlpha(alpha);
        _textPaint.setAlpha(alpha);
    }

    @Override
    public void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);

        // Fix to square if not squared to start
        if (bounds.width() != bounds.height()) {
            // Centres a square whose side is the shorter edge. For bounds (0,0,100,60): the x
            // range is 20..80 and the y range is clamped to 0..60, giving a 60x60 square.
            float smallMidX = (bounds.right + bounds.left - (bounds.bottom - bounds.top)) / 2F;
            float largeMidX = (bounds.right + bounds.left + (bounds.bottom - bounds.top)) / 2F;

            float smallMidY = (bounds.bottom + bounds.top - (bounds.right - bounds.left)) / 2F;
            float largeMidY = (bounds.bottom + bounds.top + (bounds.right - bounds.left)) / 2F;

            _rect.set(Math.max(bounds.left, smallMidX), Math.max(bounds.top, smallMidY),
                    Math.min(bounds.right, largeMidX), Math.min(bounds.bottom, largeMidY));
        } else _rect.set(bounds);

        float borderRadius = _rect.height() / 2;
        // An explicit border width wins. Otherwise the padding is 5% of the radius, but never less
        // than 2dp: a 100px radius gives 5px; a 20px radius at density 2 gives 4px, not 1px.
        float borderAdjustment = _borderWidth > 0 ? _borderWidth : Math.max(borderRadius * CIRCLE_PADDING_PERCENTAGE, _circlePaddingMinimum);
        float backgroundRadius = borderRadius - borderAdjustment;

        float yMin = _rect.centerY() - backgroundRadius;
        float yMax = _rect.centerY() + backgroundRadius;
        float xMin = _rect.centerX() - backgroundRadius;
        float xMax = _rect.centerX() + backgroundRadius;
        _littleRect.set(xMin, yMin, xMax, yMax);

        // The letter's text size equals the outer radius.
        _textPaint.setTextSize(borderRadius);

        // Update the bounds of the text
        adjustTextHeight();
        // resize the bitmap if it exists to fit the new shape
        setSizedBitmap();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        _backgroundPaint.setColorFilter(colorFilter);
        _borderPaint.setColorFilter(colorFilter);
        _sourcePaint.setColorFilter(colorFilter);
        _textPaint.setColorFilter(colorFilter);
    }

    /**
     * Measures the height of the letter with the current text paint.
     */
    private void adjustTextHeight() {
        Rect calculatedBounds = new Rect();
        _textPaint.getTextBounds(_letter, 0, 1, calculatedBounds);
        _textHeight = calculatedBounds.height();
    }

    /**
     * Sets the sized bitmap.
     **/
    private void setSizedBitmap() {
        // Skipped while there is no source or the bounds are empty, in which case the previous
        // _sizedBitmap, possibly null, is kept.
        if(_sourceBitmap != null && _rect.width() > 0 && _rect.height() > 0) {
            _sizedBitmap = sizeAndRoundBitmap(_sourceBitmap, _littleRect, _backgroundPaint);
        }
    }

    /**
     * Shapes + sizes the bitmap to the requested shape/size.
     *
     * @param source     Bitmap to size
     * @param bounds     the bounds to size against, cropped to a center region
     * @param paintMask  the paint to utilize as the clipping mask
     */
    @NonNull
    private static Bitmap sizeAndRoundBitmap(@NonNull Bitmap source, @NonNull RectF bounds,
                                             @NonNull Paint paintMask) {

        // Centre-crops and scales the source to fill the inner square.
        Bitmap cropped = ThumbnailUtils
                .extractThumbnail(source, (int)bounds.width(), (int)bounds.height());

        Bitmap output = Bitmap.createBitmap((int)bounds.width(), (int)bounds.height(),
                Bitmap.Config.ARGB_8888);

        Canvas finalOutput = new Canvas(output);

        float radius = bounds.height() / 2f;

        // The mask circle is drawn with the background paint. Its anti-aliased alpha then limits
        // where the SRC_ATOP image lands, which rounds the image's edges.
        finalOutput.drawCircle(radius, radius, radius, paintMask);

        Paint clippingPaint = new Paint();
        clippingPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));

        finalOutput.drawBitmap(cropped, 0, 0, clippingPaint);

        return output;
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
