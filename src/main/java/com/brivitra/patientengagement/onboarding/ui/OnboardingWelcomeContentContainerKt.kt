/*
 * Wraps caller-supplied content in a translucent white, rounded, padded column that scrolls
 * vertically. A round chevron shortcut button is overlaid at the bottom centre. The column, the
 * visibility flag and the button's click handler all share one ScrollState. The button animates in
 * while more content lies below, and tapping it animates the scroll to the bottom, where the flag
 * turns false and the button animates away.
 */
package com.brivitra.patientengagement.onboarding.ui

import androidx.appcompat.content.res.AppCompatResources
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import com.brivitra.patientengagement.core.compose.button.CoreButton
import com.brivitra.patientengagement.core.ui.buttons.ButtonTone
import com.brivitra.patientengagement.onboarding.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
fun OnboardingWelcomeContentContainer(
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit
) {
    val scrollState = rememberScrollState()
    // Pixels are truncated to an Int here and converted back to Dp for the shadow elevation, so a
    // fractional pixel is lost; at density 2.625, 32dp gives 84px and returns exactly 32dp.
    val dropShadowRadius = with(LocalDensity.current) { 32.dp.toPx() }.toInt()
    val coroutineScope = rememberCoroutineScope()
    val context = LocalContext.current

    // True while the scrollable content has a known, non-empty range that is not yet scrolled to the end
    val canScrollForward by remember {
        // derivedStateOf makes readers recompose only when the boolean flips, not on every
        // scrolled pixel.
        derivedStateOf {
            // Compose reports maxValue as Int.MAX_VALUE before the first measure, and 0 when
            // content fits; with maxValue 400, value 400 gives false.
            scrollState.maxValue != Int.MAX_VALUE && scrollState.maxValue > 0 &&
                scrollState.value < scrollState.maxValue
        }
    }

    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        // Background and padding precede verticalScroll, so they stay fixed while only the inner
        // content scrolls.
        Column(
            modifier = Modifier
                .background(
                    color = Color.White.copy(alpha = 0.75f),
                    shape = RoundedCornerShape(8.dp)
                )
                .padding(16.dp)
                .verticalScroll(scrollState)
                ,
                   verticalArrangement = Arrangement.spacedBy(16.dp),
                  horizontalAlignment = Alignment.Start,
            content = { content() }
        )

        androidx.compose.animation.AnimatedVisibility(
            visible = canScrollForward,
            modifier = Modifier.align(Alignment.BottomCenter),
            enter = fadeIn() + slideInVertically(initialOffsetY = { it / 2 }),
            exit = fadeOut() + slideOutVertically(targetOffsetY = { it / 2 }),
        ) {
            CoreButton(
                onClick = remember(coroutineScope, scrollState) { { coroutineScope.scrollToEnd(scrollState) } },
                modifier = Modifier.shadow(with(LocalDensity.current) { dropShadowRadius.toDp() }, CircleShape),
                type = com.brivitra.patientengagement.core.ui.buttons.CoreButton.ButtonType.SHORTCUT,
                text = "",
                toneColor = Color(71,71,71),
                iconColor = Color(ContextCompat.getColor(context, R.color.wp_White)),
                tone = ButtonTone.CUSTOM,
                icon = AppCompatResources.getDrawable(context, R.drawable.chevrondown),
            )
        }
    }
}

/**
 * Reads maxValue when the coroutine runs; a second call cancels any running scroll animation on
 * the same ScrollState.
 */
private fun CoroutineScope.scrollToEnd(scrollState: ScrollState) {
    launch {
        scrollState.animateScrollTo(scrollState.maxValue)
    }
}
