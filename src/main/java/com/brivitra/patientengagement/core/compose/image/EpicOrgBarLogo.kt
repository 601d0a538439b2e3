/*
 * Shows the organization's brand logo, merged by BitmapUtil.combineEpicLogoWithBrandLogo with the
 * current theme, as a Compose Image, loading it once in a LaunchedEffect. The effect gets the
 * organization from ContextProvider and awaits the suspend getBrandLogo extension, which turns a
 * listener-based loader into a coroutine result. It stores the combined bitmap in remembered
 * state, and nothing is drawn until that state is set. In inspection mode, placeholderBitmap
 * stands in when there is no organization or no logo.
 */
package com.brivitra.patientengagement.core.compose.image

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.tooling.preview.Preview
import com.brivitra.patientengagement.core.compose.placeholderBitmap
import com.brivitra.patientengagement.core.images.IImageDataSource
import com.brivitra.patientengagement.core.images.IImageLoaderListener
import com.brivitra.patientengagement.core.session.ContextProvider
import com.brivitra.patientengagement.core.session.IPEOrganization
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.session.PEThemeProvider
import com.brivitra.patientengagement.core.utilities.BitmapUtil
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

@Composable
fun EpicOrgBarLogo(
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    val theme = PEThemeProvider.currentTheme
    val isPreview = LocalInspectionMode.current

    // Starts as null, so nothing renders until the effect assigns a combined bitmap, and remember
    // keeps that bitmap across recompositions.
    var logoBitmap by remember { mutableStateOf<Bitmap?>(null) }
    val placeholder = placeholderBitmap

    // Keyed on Unit, so the effect runs once per entry into composition and keeps the theme
    // captured at launch, even if the theme changes later.
    LaunchedEffect(Unit) {
        val organization = ContextProvider.get().context?.organization
        if (organization == null) {
            // In inspection mode, fall back to the placeholder so the preview shows something
            if (isPreview && placeholder != null) {
                logoBitmap = BitmapUtil.combineEpicLogoWithBrandLogo(placeholder, theme, context)
            }

            // Outside preview, a missing organization leaves logoBitmap null and the composable
            // draws nothing.
            return@LaunchedEffect
        }

        val bitmap = organization.getBrandLogo(context)

        // A null result outside preview leaves logoBitmap unset, so nothing is shown.
        if (bitmap != null) {
            logoBitmap = BitmapUtil.combineEpicLogoWithBrandLogo(bitmap, theme, context)
        } else if (isPreview && placeholder != null) {
            logoBitmap = BitmapUtil.combineEpicLogoWithBrandLogo(placeholder, theme, context)
        }
    }

    logoBitmap?.let {
        Image(
            bitmap = it.asImageBitmap(),
            contentDescription = null,
            modifier = modifier,
        )
    }
}

// Wraps the listener-based logo loader in a suspend call; resolves to null when loading fails
suspend fun IPEOrganization.getBrandLogo(context: Context, useDarkLogo: Boolean = false): Bitmap? =
    suspendCoroutine { cont ->
        val listener = object : IImageLoaderListener {
            override fun onImageLoaded(image: BitmapDrawable, source: IImageDataSource) {
                // suspendCoroutine allows one resume, so the loader must call back only once per
                // request.
                cont.resume(image.bitmap)
            }

            override fun onImageLoadFailed(source: IImageDataSource) {
                cont.resume(null)
            }
        }

        // Passing the listener selects the three-argument overload, so this call does not recurse
        // into this extension.
        getBrandLogo(context, listener, useDarkLogo)
    }

@Preview
@Composable
fun EpicOrgBarLogoPreview() {
    EpicOrgBarLogo()
}
