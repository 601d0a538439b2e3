/*
 * Supplies a theme's website URL, image directory paths and license check, plus image lookup by
 * key and data precaching.
 */
package com.brivitra.patientengagement.core.session.theme

import android.graphics.Bitmap

import com.brivitra.patientengagement.core.images.ImageLoader

interface IBrandedAssetsProvider {
    val websiteUrl: String
    val relativeBaseImageDirectory: String
    val relativeHeaderBackgroundImageUrl: String?
    fun hasAcordexLicense(): Boolean
    /**
     * Defaults report no image: failure for async lookup, null locally.
     */
    fun getImageForKey(key: String?, listener: ImageLoader.ILoadingListener) {
        listener.onFailure()
    }

    fun getImageForKeyFromLocal(key: String?): Bitmap? {
        return null
    }

    fun precacheDataIfNeeded()
}
