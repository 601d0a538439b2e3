/*
 * Serves a theme's website URL, header image path and image bitmaps, all read from the given
 * ThemeSettings assets. Images come from a ThemeImageLoader rooted at websiteUrl plus
 * baseImageDirectory. The constructor builds that loader only for organizations in the preferred
 * list, and it reuses the previous provider's loader when matchOld accepts the same directory and
 * rasterizer flag. Otherwise getImageLoader creates one on the first image request. Image keys get
 * the icon library name appended before lookup, and precacheDataIfNeeded does nothing until a
 * loader exists.
 */
package com.brivitra.patientengagement.core.session.theme.models

import android.graphics.Bitmap
import com.brivitra.patientengagement.core.images.ImageLoader
import com.brivitra.patientengagement.core.session.theme.IBrandedAssetsProvider
import com.brivitra.patientengagement.core.session.theme.ThemeImageLoader
import java.io.Serializable

/**
 * Implementation of an image asset provider for organizations having a theme configuration.
 */
internal class ThemeAssetProvider(themeSettings: ThemeSettings, oldAssetProvider: IBrandedAssetsProvider?, isOrgInPreferredList: Boolean) : IBrandedAssetsProvider, Serializable {
    /**
     * Not serialized, so it is null after deserialization until getImageLoader recreates it on the
     * next image request.
     */
    @Transient
    private var imageLoader: ThemeImageLoader? = null
    private val assets: ThemeAssets? = themeSettings.assets

    init {
        if (isOrgInPreferredList) {
            initImageLoader(oldAssetProvider)
        }
    }

    /**
     * When assets is null, each of these properties yields an empty string, which keeps the image
     * loader from ever being built.
     */
    override val websiteUrl: String
        get() = assets?.websiteUrl ?: ""

    override val relativeHeaderBackgroundImageUrl: String
        get() = assets?.headerBackgroundImage ?: ""

    override val relativeBaseImageDirectory: String
        get() = assets?.baseImageDirectory ?: ""

    override fun hasAcordexLicense(): Boolean {
        return assets?.hasAcordexLicense ?: false
    }

    /**
     * Returns null when no loader can be built because the directory or URL is blank.
     */
    override fun getImageForKeyFromLocal(key: String?): Bitmap? {
        if (!isUsingSVGRasterizer()) return null
        return getImageLoader()?.getImageForKeyFromLocal(getRealImageKey(key))
    }

    /**
     * Every path that cannot reach a loader still answers the listener through onFailure, so
     * callers are never left waiting.
     */
    override fun getImageForKey(key: String?, listener: ImageLoader.ILoadingListener) {
        if (isUsingSVGRasterizer()) {
            val imageLoader = getImageLoader()
            if (imageLoader != null) {
                imageLoader.getImageForKey(getRealImageKey(key), listener)
            } else {
                listener.onFailure()
            }
        } else {
            listener.onFailure()
        }
    }

    /**
     * Appends the icon library to the key, for example key "logo" with library "lib" gives
     * "logo_lib". It returns null when either the key or the icon library is missing.
     */
    private fun getRealImageKey(key: String?): String? {
        if (key == null) return null
        val iconLibrary = assets?.iconLibrary
        if (iconLibrary == null) {
            return null
        } else return if (isUsingSVGRasterizer()) {
            "${key}_$iconLibrary"
        } else {
            null
        }
    }

    /**
     * Initializes the image loader with the previous ImageLoader if its config still matches. Otherwise,
     * creates a new [ThemeImageLoader].
     */
    private fun initImageLoader(oldAssetProvider: IBrandedAssetsProvider?) {
        // Both parts are required; if either is blank, imageLoader stays null, and getImageLoader
        // then refuses to create one too.
        if (!relativeBaseImageDirectory.isBlank() && !websiteUrl.isBlank()) {
            val oldImageLoader = (oldAssetProvider as? ThemeAssetProvider)?.imageLoader
            // Reuse keeps the old loader's state across provider replacement, but only if it was
            // built for the same full directory and rasterizer flag.
            if (oldImageLoader != null && oldImageLoader.matchOld(getBaseImageDirectory(), isUsingSVGRasterizer())) {
                imageLoader = oldImageLoader
            } else {
                imageLoader = ThemeImageLoader(getBaseImageDirectory(), isUsingSVGRasterizer())
            }
        }
    }

    private fun getImageLoader(): ThemeImageLoader? {
        // Applies the same blank check as initImageLoader, so a loader is never created with an
        // incomplete base path.
        if (relativeBaseImageDirectory.isBlank() || websiteUrl.isBlank()) return null
        if (imageLoader == null) {
            imageLoader = ThemeImageLoader(getBaseImageDirectory(), isUsingSVGRasterizer())
        }
        return imageLoader
    }

    override fun precacheDataIfNeeded() {
        imageLoader?.precacheImages()
    }

    /**
     * Joined with no separator, so "A/" plus "b/" gives "A/b/"; any slash between them must
     * already be in one of the parts.
     */
    private fun getBaseImageDirectory() = "${websiteUrl}${relativeBaseImageDirectory}"

    /**
     * Returns the current loader without creating one, so it is null before the first image
     * request on non-preferred organizations.
     */
    fun getImageLoaderDebug(): ThemeImageLoader? = imageLoader

    // Themed images are rasterized from the theme's SVG library.
    private fun isUsingSVGRasterizer(): Boolean = true
}
