package com.brivitra.patientengagement.core.compose

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode

import com.brivitra.patientengagement.core.R
import com.brivitra.patientengagement.core.compat.getDrawableTypeCompat

/**
 * Safely retrieves the appropriate placeholder bitmap depending on if we are
 * calling within an Android Studio [Composable] preview or a runtime context.
 */
@get:Composable
internal val placeholderBitmap
    get() = LocalContext.current
        .getDrawableTypeCompat(R.drawable.beaker, BitmapDrawable::class.java)
        ?.bitmap
        ?.let { bitmap ->
            when {
                // Only a preview gets the bitmap. At runtime this is always null, and it is also
                // null when the drawable is missing or is not a BitmapDrawable.
                LocalInspectionMode.current -> bitmap
                else -> null
            }
        }
