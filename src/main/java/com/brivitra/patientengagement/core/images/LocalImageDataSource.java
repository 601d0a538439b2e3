/*
 * Wraps an image already held in memory so that it can be used wherever an image source is
 * expected.
 */
package com.brivitra.patientengagement.core.images;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.utilities.UiUtil;

/**
 * An image the app already holds (a bitmap or a drawable resource); it has no URL.
 */
public class LocalImageDataSource implements IImageDataSource {
    @Nullable
    private final BitmapDrawable localImage;

    public LocalImageDataSource(@Nullable BitmapDrawable localImage) {
        this.localImage = localImage;
    }

    public LocalImageDataSource(Context context, @DrawableRes int drawableRes) {
        // Converts the drawable resource to a bitmap once, at construction, using the given
        // context.
        this(UiUtil.drawableToBitmapDrawable(context, drawableRes));
    }

    @Nullable
    public BitmapDrawable getLocalImage() {
        return localImage;
    }

    @Nullable
    @Override
    public String getImageURL() {
        // Returns null because the image has no URL; its pixels are held in localImage instead.
        return null;
    }
}
