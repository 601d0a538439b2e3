package com.brivitra.patientengagement.core.images;

import androidx.annotation.Nullable;

/**
 * A source the {@link ImageLoader} can load an image from.
 */
public interface IImageDataSource {
    /**
     * @return the URL of the image (or the cache key standing for it); null when the source has none
     */
    @Nullable
    String getImageURL();
}
