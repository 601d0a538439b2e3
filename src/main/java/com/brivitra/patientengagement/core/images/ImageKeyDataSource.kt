package com.brivitra.patientengagement.core.images

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import com.brivitra.patientengagement.core.utilities.StringUtils
import com.brivitra.patientengagement.core.utilities.UiUtil
import com.brivitra.patientengagement.core.utilities.color.ColorUtil

/**
 * Image data source backed by an image key that will load an image
 * from an application drawable with the matching name.
 *
 *
 * This image source will always load a local drawable and never provides an image URL.
 *
 * The bitmap is resolved once when the data source is created.
 *
 * @property imageKey A String key used to create the initial bitmap.
 *  If the key does not match an image inside the application it will use the
 *  passed in default image key.
 * @property fallbackBitmap A bitmap that can be used as a backup image.
 *  If neither the image key nor the default image key match a drawable,
 *  the retrieved bitmap will be null.
 */
class ImageKeyDataSource : IImageDataSource {

    val imageKey: String
    /**
     * Holds whichever drawable resolved first: the image key's, else the default key's, else null.
     * It is set once and never reloaded.
     */
    val fallbackBitmap: BitmapDrawable?

    /**
     * @param context The current application context used to query for the image key.
     * @param imageKey A non-null or non-whitespace String key used to retrieve the initial bitmap.
     * @param defaultImageKey A non-null or non-whitespace String key used to retrieve the initial bitmap if no valid Drawable can be determined from [imageKey].
     * @param tint An optional color resource to tint the initially loaded bitmap with.
     *  This can be used in the case of a fallback drawable being used.
     */
    constructor(
        context: Context,
        imageKey: String,
        defaultImageKey: String?,
        tint: Int?
    ) {
        this.imageKey = imageKey
        // The lookup runs here, once, so later reads of the bitmap cost no resource queries.
        this.fallbackBitmap = getBitmapFromKey(context, imageKey, defaultImageKey, tint)
    }

    /**
     * Since there is no provided URL this method will always return null.
     *
     * @return null
     */
    override fun getImageURL(): String? {
        return null
    }

    companion object {

        /**
         * Load a bitmap from an image key. If no value bitmap can be found
         * from `imageKey` a bitmap will be attempted to be loaded from `defaultImageKey`.
         *
         * @param context The current application context used to query for the image key.
         * @param imageKey A non-null or non-whitespace String key used to retrieve the initial bitmap.
         * @param defaultImageKey An optional String key used to retrieve the initial bitmap
         *  if no valid Drawable can be determined from [imageKey].
         * @param tint An optional color resource to tint the initially loaded bitmap with.
         *   This can be used in the case of a fallback drawable being used.
         *   If the color cannot be resolved the bitmap is tinted black.
         * @return null if no bitmap can be locally loaded from [imageKey] or [defaultImageKey],
         *  otherwise a BitmapDrawable from [imageKey] or [defaultImageKey].
         */
        private fun getBitmapFromKey(
            context: Context,
            imageKey: String,
            defaultImageKey: String?,
            tint: Int?
        ): BitmapDrawable? {
            val iconFromKey = getIconFromImageKey(context, imageKey)
            return if (iconFromKey != null) {
                // The icon is tinted only when a color resource is given. A resource that cannot
                // be resolved tints the icon black instead of leaving it untinted.
                tint?.let {
                    val color = ColorUtil.getColorOrNull(context, tint)
                    iconFromKey.setTint(color ?: Color.BLACK)
                }
                iconFromKey
            } else if (defaultImageKey.isNullOrBlank()) {
                null
            } else {
                // The default icon follows the same tint rule, so a fallback image can be
                // recolored to match.
                getIconFromImageKey(context, defaultImageKey)?.also { defaultIcon ->
                    tint?.let {
                        val color = ColorUtil.getColorOrNull(context, tint)
                        defaultIcon.setTint(color ?: Color.BLACK)
                    }
                }

            }
        }

        /**
         * Gets a bitmap from the application drawables with the name corresponding to the
         * provided image key.
         *
         * @param context The context use to search and retrieve the bitmap.
         * @param imageKey The name of the icon to get the bitmap for.
         * @return null if there is no drawable resource with a name corresponding to `imageKey`.
         *  Otherwise, the bitmap corresponding to the drawable with name `imageKey`.
         */
        private fun getIconFromImageKey(context: Context, imageKey: String): BitmapDrawable? {
            // Blank keys are rejected before the resource query runs.
            if (StringUtils.isNullOrWhiteSpace(imageKey)) return null

            // getIdentifier returns 0 when no drawable with this name exists in the app package.
            // That 0 is mapped to null instead of being used as a resource id.
            return context.resources.getIdentifier(
                imageKey,
                "drawable",
                context.packageName
            ).takeUnless { it == 0 }?.let { drawableFromKey ->
                UiUtil.drawableToBitmapDrawable(context, drawableFromKey)
            }
        }
    }
}
