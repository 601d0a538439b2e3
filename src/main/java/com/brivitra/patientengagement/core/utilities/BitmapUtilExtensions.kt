package com.brivitra.patientengagement.core.utilities

import android.graphics.Bitmap
import android.graphics.drawable.VectorDrawable
import androidx.core.graphics.drawable.toBitmap

/**
 * Util class for extensions of Bitmap.
 */
class BitmapUtilExtensions {

    /**
     * Sits in the companion, so callers use BitmapUtilExtensions.vectorDrawableToBitmap without
     * creating an instance.
     */
    @Suppress("KDocMissingDocumentation")
    companion object {

        /**
         * Converts a [VectorDrawable] to a [Bitmap] using its intrinsic size.
         */
        fun vectorDrawableToBitmap(vectorDrawable: VectorDrawable): Bitmap = vectorDrawable.toBitmap()
    }
}
