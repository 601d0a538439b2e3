/*
 * Shows a header image from a list, starting at index 0 and advancing one step after a one-second
 * delay, crossfading between the two images. LaunchedEffect is keyed on Unit, so the delayed step
 * runs once per composition entry and the index moves by at most one. The same index selects from
 * the landscape list when in landscape and that list is non-empty, otherwise from the portrait
 * list. Clipped drawing is used only in portrait.
 */
package com.brivitra.patientengagement.core.compose.capturedworkflow

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

@Composable
fun TransitioningHeaderImageView(portraitResList: List<Int>, landscapeResList: List<Int>, landscape: Boolean, clipped: Boolean) {
    // portraitResList must be non-empty, since index 0 is read immediately.
    var resourceIndex by remember { mutableIntStateOf(0) }
    val launchEffect: suspend CoroutineScope.() -> Unit = remember(portraitResList) {
        {
            delay(1000)

            // Stops at the last entry, so a one-item list stays at index 0.
            if (resourceIndex != portraitResList.lastIndex) {
                resourceIndex++
            }
        }
    }

    LaunchedEffect(Unit, block = launchEffect)

    // Fade-in starts 90ms after fade-out, and both last 1500ms, so the two images overlap for most
    // of the transition.
    AnimatedContent(targetState = resourceIndex, transitionSpec = {
        val fadeIn: EnterTransition = fadeIn(animationSpec = tween(
            durationMillis = 1500, delayMillis = 90
        ), initialAlpha = 0f)

        val fadeOut: ExitTransition = fadeOut(
            animationSpec = tween(
                durationMillis = 1500, delayMillis = 0
            ), targetAlpha = 0f)
        fadeIn.togetherWith(fadeOut)
    }, label = "HeaderImageAnim"
    ) { index ->
        val selectedImageResId = if (landscape && landscapeResList.isNotEmpty()) {
            // Relies on the landscape list having an entry at every index the portrait list
            // reaches.
            landscapeResList[index]
        } else {
            portraitResList[index]
        }

        if (clipped && !landscape) {
            // landscape is always false on this branch, so ClipHeaderImageView applies its clip
            // path.
            ClipHeaderImageView(selectedImageResId, landscape)
        } else {
            BasicHeaderImageView(selectedImageResId)
        }
    }
}
