/*
 * Shows a person's photo in Compose as a square image, starting from a placeholder bitmap and
 * swapping in the loaded photo when it arrives. PersonPhoto keeps the shown bitmap in remembered
 * state, converts the Dp size to pixels and launches a coroutine keyed on the person that calls
 * getPhoto. getPhoto wraps the callback-based image loader in a suspend function, resuming with a
 * portrait bitmap, the raw bitmap, or null on failure.
 */
package com.brivitra.patientengagement.core.compose.image

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.brivitra.patientengagement.core.component.util.applicationApi
import com.brivitra.patientengagement.core.component.util.refApi
import com.brivitra.patientengagement.core.compose.placeholderBitmap
import com.brivitra.patientengagement.core.images.IImageDataSource
import com.brivitra.patientengagement.core.images.IImageLoaderListener
import com.brivitra.patientengagement.core.session.IPEPerson
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

@Composable
private fun PersonPhotoPreview() {
    PersonPhoto()
}

@Composable
fun PersonPhoto(
    modifier: Modifier = Modifier,
    size: Dp = 30.dp,
    // Defaults to the current patient, falling back to the signed-in user.
    person: IPEPerson? = applicationApi?.currentPatientContext?.patient ?: applicationApi?.currentUserContext?.user
) {
    val context = LocalContext.current
    val placeholder = placeholderBitmap
    // Remembered without a key, so after a person change the previous photo stays visible until
    // the new load finishes.
    val photo = remember { mutableStateOf(placeholder) }
    val density = LocalDensity.current
    // For example, 30.dp at density 2.0 gives 60 pixels, used as both portrait width and height.
    val sizePx = with(density) {
        size.toPx()
    }.toInt()
    // Keyed on person only, so changing size alone does not start a new load.
    LaunchedEffect(person) {
        if (person == null) return@LaunchedEffect
        getPhoto(person, context, sizePx)?.also {
            photo.value = it
        }
    }
    // If the placeholder is null and no photo has loaded, nothing is drawn.
    val bitmap = photo.value?.asImageBitmap()
    bitmap?.also {
        Image(
            it,
            null,
            modifier = modifier.size(size)
        )
    }
}

suspend fun getPhoto(person: IPEPerson, context: Context, size: Int) = suspendCoroutine<Bitmap?> { continuation ->
    person.getPhoto(context, true, object : IImageLoaderListener {
        override fun onImageLoaded(image: BitmapDrawable, source: IImageDataSource?) {
            val personColor = person.getColor(context)
            // The person's color goes into both color arguments; if refApi is null or returns
            // null, the unconverted bitmap is used.
            val portrait = refApi?.convertToPortraitBitMap(
                context,
                image.bitmap,
                personColor,
                personColor,
                size,
                size
            )
            continuation.resume(portrait ?: image.bitmap)
        }

        override fun onImageLoadFailed(source: IImageDataSource) {
            // Resuming with null makes the caller keep whatever bitmap it already shows.
            continuation.resume(null)
        }
    })
}
