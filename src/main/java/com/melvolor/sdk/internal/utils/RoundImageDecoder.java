/*
 * Turns the bitmaps that the image loader hands over into circles before they reach the view.
 * display passes each bitmap through roundBitmap and sets the result on the ImageAware.
 */
package com.melvolor.sdk.internal.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * Image loader displayer that shows avatars cut to a circle; roundBitmap does the cutting.
 */
public class RoundImageDecoder implements BitmapDisplayer {

    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        // A null bitmap comes back from roundBitmap as null, so the view is given null.
        imageAware.setImageBitmap(roundBitmap(bitmap));
    }

    /**
     * The largest centred circle of the bitmap on a transparent square; null stays null.
     */
    public static Bitmap roundBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // The circle's diameter is the shorter side, and the output is a square of that size.
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        // Shifts the canvas so the source's centre lands on the output's centre. For a 200x100
        // bitmap, size is 100, so the shift is -50 on x and 0 on y.
        canvas.translate(-(bitmap.getWidth() - size) / 2f, -(bitmap.getHeight() - size) / 2f);
        paint.setShader(shader);
        // The circle is drawn in source coordinates, and the shader fills it with the source
        // pixels. Everything outside the circle stays transparent.
        canvas.drawCircle(bitmap.getWidth() / 2f, bitmap.getHeight() / 2f, size / 2f, paint);
        return output;
    }
}
