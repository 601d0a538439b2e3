package com.brivitra.patientengagement.core.compose.capturedworkflow

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

/**
 * A captured workflow header image view that displays an image on the top of a captured workflow view.
 *
 * @param imageRes Drawable resource ID for the image to be displayed. A [androidx.annotation.DrawableRes].
 */
@Composable
fun BasicHeaderImageView(@DrawableRes imageRes: Int) {
    // With no content description, screen readers treat the image as decorative. Padding comes
    // after aspectRatio, so it is taken from inside the square box.
    Image(
        painter = painterResource(id = imageRes),
        contentDescription = null,
        modifier = Modifier
            .aspectRatio(1.0f, true)
            .padding(top = 20.dp, bottom = 30.dp)
    )
}
