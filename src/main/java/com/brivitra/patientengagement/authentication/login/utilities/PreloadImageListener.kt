package com.brivitra.patientengagement.authentication.login.utilities

import android.graphics.drawable.BitmapDrawable
import com.brivitra.patientengagement.core.images.IImageDataSource
import com.brivitra.patientengagement.core.images.IImageLoaderListener

/**
 * Listens to the photo loads started at login only to warm the image cache; the photos are shown
 * later, by the screens that need them.
 */
internal class PreloadImageListener : IImageLoaderListener {
    override fun onImageLoaded(image: BitmapDrawable?, dataSource: IImageDataSource?) {
    }

    override fun onImageLoadFailed(dataSource: IImageDataSource?) {
    }
}
