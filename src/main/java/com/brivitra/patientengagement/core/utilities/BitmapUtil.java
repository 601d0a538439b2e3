package com.brivitra.patientengagement.core.utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.brivitra.patientengagement.core.session.IPETheme;

/**
 * Bitmap helpers: decoding downloaded images within a size, and the combined app and brand logo.
 */
public final class BitmapUtil {
    private BitmapUtil() {
    }

    /**
     * The result of decoding an image: the bitmap, or, when the image must be decoded smaller
     * first, only the sample size to decode it with.
     */
    public static class DecodedBitmap {
        private final Bitmap _bitmap;
        private final int _sampleSize;

        public DecodedBitmap(Bitmap bitmap, int sampleSize) {
            _bitmap = bitmap;
            _sampleSize = sampleSize;
        }

        public boolean hasBitmap() {
            return _bitmap != null;
        }

        public Bitmap getBitmap() {
            return _bitmap;
        }

        public boolean hasSampleSize() {
            return _sampleSize > 1;
        }

        public int getSampleSize() {
            return _sampleSize;
        }
    }

    /**
     * @return the largest power of two by which the image can be divided and still cover the
     * given size; 1 when it already fits
     */
    public static int calculateSampleSize(BitmapFactory.Options bounds, int maxWidth, int maxHeight) {
        int sampleSize = 1;
        while (bounds.outWidth / (sampleSize * 2) >= maxWidth && bounds.outHeight / (sampleSize * 2) >= maxHeight) {
            sampleSize *= 2;
        }
        return sampleSize;
    }

    public static Bitmap convertBitmapDrawableToBitmap(BitmapDrawable drawable) {
        return drawable != null ? drawable.getBitmap() : null;
    }

    /**
     * Puts the app's icon before the organization's logo, both as high as the logo, with a
     * divider line in the theme's header text color between them.
     * @return the combined logo, or the brand logo alone when the app has no icon; null without a
     * brand logo
     */
    public static Bitmap combineEpicLogoWithBrandLogo(Bitmap brandLogo, IPETheme theme, Context context) {
        if (brandLogo == null) {
            return null;
        }
        Drawable appIcon = context.getApplicationInfo().loadIcon(context.getPackageManager());
        if (appIcon == null) {
            return brandLogo;
        }
        int height = brandLogo.getHeight();
        int gap = Math.max(height / 4, 1);
        Bitmap combined = Bitmap.createBitmap(height + 2 * gap + brandLogo.getWidth(), height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(combined);
        appIcon.setBounds(0, 0, height, height);
        appIcon.draw(canvas);
        Paint divider = new Paint();
        divider.setColor(theme != null ? theme.getBrandedColor(context, IPETheme.BrandedColor.HEADER_TEXT_COLOR) : 0xFF000000);
        divider.setStrokeWidth(Math.max(height / 40f, 1f));
        canvas.drawLine(height + gap, height * 0.1f, height + gap, height * 0.9f, divider);
        canvas.drawBitmap(brandLogo, height + 2 * gap, 0, null);
        return combined;
    }
}
