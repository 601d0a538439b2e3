package com.brivitra.patientengagement.core.images;

import androidx.annotation.NonNull;

/**
 * An image source whose loaded image the {@link ImageLoader} keeps in its memory cache.
 */
public interface ICacheableImageDataSource extends IImageDataSource {
    /**
     * @return true when the other source stands for the same image (the same cache key), so one request serves both
     */
    default boolean matchesDataSource(@NonNull ICacheableImageDataSource other) {
        String key = ImageLoader.getCacheKey(this);
        return key != null && key.equals(ImageLoader.getCacheKey(other));
    }
}
