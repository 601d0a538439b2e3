/*
 * Draws one onboarding step from an OnboardingDetails value, top to bottom: a bar with optional
 * back and close buttons, optional progress dots, a scrolling middle with the header image,
 * caption, body and extra content, and then the buttons. Only the positive button's enabled and
 * loading states live here. They start from the details and then follow local broadcasts, which
 * reach receivers that are registered while the screen is shown. Every other part appears only
 * when its field in the details is set.
 */
package com.brivitra.patientengagement.onboarding.views

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.view.WindowInsetsCompat
import com.brivitra.patientengagement.core.component.IOnboardingComponentAPI
import com.brivitra.patientengagement.core.compose.button.CoreButton
import com.brivitra.patientengagement.core.compose.button.icon.CoreCloseIconButton
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.session.PEThemeProvider
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager
import com.brivitra.patientengagement.onboarding.broadcast.EnablePositiveButtonReceiver
import com.brivitra.patientengagement.onboarding.broadcast.LoadingIndicatorReceiver

/**
 * One onboarding step as a full screen: the top bar (back, title, cancel), the progress dots, the
 * header image, the caption and body, and the positive and negative buttons. The positive button
 * follows the onboarding broadcasts that enable it and show its loading state.
 */
@Composable
fun OnboardingStepScreen(onboardingDetails: IOnboardingComponentAPI.OnboardingDetails, insets: WindowInsetsCompat? = null) {
    val context = LocalContext.current
    val theme = PEThemeProvider.currentTheme
    // Keyed on the details, so a new details value, as on each step change, starts again from its
    // isPositiveButtonDisabled flag and yields a new state object.
    val positiveEnabled = remember(onboardingDetails) { mutableStateOf(!onboardingDetails.isPositiveButtonDisabled) }
    // Not keyed, so a loading state set by broadcast carries over when the details change.
    val loading = remember { mutableStateOf(false) }
    // Keyed on the enabled state object, so when the details change the receivers are registered
    // again against the new state; onDispose unregisters the old ones so they stop writing to
    // state that is no longer shown.
    DisposableEffect(positiveEnabled) {
        val enableReceiver = EnablePositiveButtonReceiver(positiveEnabled)
        val loadingReceiver = LoadingIndicatorReceiver(loading)
        BroadcastManager.registerLocalReceiver(context, enableReceiver, EnablePositiveButtonReceiver.getIntentFilter())
        BroadcastManager.registerLocalReceiver(context, loadingReceiver, LoadingIndicatorReceiver.getIntentFilter())
        onDispose {
            BroadcastManager.unregisterReceiver(context, enableReceiver)
            BroadcastManager.unregisterReceiver(context, loadingReceiver)
        }
    }
    // Without this action, system back is left to the activity.
    onboardingDetails.systemBackButtonAction?.let { BackHandler(onBack = it) }

    // Insets are in pixels, and each bar's size becomes dp padding; for example, a 96 px status
    // bar at density 3 gives 32 dp at the top. Without insets no extra padding is added.
    val bars = insets?.getInsets(WindowInsetsCompat.Type.systemBars())
    val barPadding = with(LocalDensity.current) {
        if (bars == null) Modifier else Modifier.padding(top = bars.top.toDp(), bottom = bars.bottom.toDp())
    }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(theme.getBrandedColor(IPETheme.BrandedColor.BACKGROUND_COLOR))
            .then(barPadding)
            .padding(16.dp),
    ) {
        // The title takes the width left between the optional back arrow and the optional close
        // button; its accessibility label replaces the spoken text only when one is set.
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            onboardingDetails.backButtonAction?.let { back ->
                IconButton(onClick = back) { Icon(Icons.Filled.ArrowBack, contentDescription = null) }
            }
            Text(
                text = onboardingDetails.headerTitle,
                modifier = Modifier
                    .weight(1f)
                    .semantics { onboardingDetails.headerTitleAccessibilityLabel?.let { contentDescription = it } },
                fontWeight = FontWeight.Bold,
            )
            onboardingDetails.cancelButtonAction?.let { CoreCloseIconButton(onClick = it) }
        }
        // The dots need more than one step, so a one-step flow shows none even with the indicator
        // turned on.
        if (onboardingDetails.showProgressIndicator && onboardingDetails.onboardingSteps.size > 1) {
            ProgressDots(onboardingDetails.currentStepNumber, onboardingDetails.onboardingSteps.size, theme)
        }
        // Takes the height between the top bar and the buttons and scrolls when its content is
        // taller, so the buttons stay on screen.
        Column(
            modifier = Modifier
                .weight(1f)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            when {
                // A custom header view wins over the image resource. The view receives
                // !minimalHeader, which is true for the full header; the image is 160 dp, or 96 dp
                // when minimalHeader is set.
                onboardingDetails.headerImageView != null -> onboardingDetails.headerImageView.invoke(!onboardingDetails.minimalHeader)
                onboardingDetails.headerImage != null -> Image(
                    painter = painterResource(onboardingDetails.headerImage),
                    contentDescription = null,
                    modifier = Modifier.size(if (onboardingDetails.minimalHeader) 96.dp else 160.dp),
                )
            }
            onboardingDetails.bodyCaption?.let { caption ->
                Text(
                    text = caption,
                    fontSize = 22.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.semantics { onboardingDetails.bodyCaptionAccessibilityLabel?.let { contentDescription = it } },
                )
            }
            // The body can be tapped only when a link action is given.
            onboardingDetails.bodyContent?.let { content ->
                val link = onboardingDetails.bodyLinkAction
                Text(
                    text = content,
                    modifier = Modifier
                        .then(if (link != null) Modifier.clickable(onClick = link) else Modifier)
                        .semantics { onboardingDetails.bodyContentAccessibilityLabel?.let { contentDescription = it } },
                )
            }
            onboardingDetails.bodyContentView?.invoke()
            onboardingDetails.debugContent?.invoke()
        }
        Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // Both flags must allow it: the button is disabled while loading even when it is
            // enabled.
            CoreButton(
                onClick = onboardingDetails.positiveButtonAction,
                modifier = Modifier.fillMaxWidth(),
                controlType = onboardingDetails.positiveButtonControlTypeOverride,
                enabled = positiveEnabled.value && !loading.value,
                text = onboardingDetails.positiveButtonText,
                icon = onboardingDetails.positiveButtonIcon?.let { context.getDrawable(it) },
            )
            // Copied to a local so the null check carries into onClick; the button shows only with
            // both text and action.
            val negativeAction = onboardingDetails.negativeButtonAction
            if (onboardingDetails.negativeButtonText != null && negativeAction != null) {
                CoreButton(
                    onClick = negativeAction,
                    modifier = Modifier.fillMaxWidth(),
                    text = onboardingDetails.negativeButtonText,
                    priority = onboardingDetails.negativeButtonPriority,
                    tone = onboardingDetails.negativeButtonTone,
                )
            }
        }
    }
}

/** One dot a step; the current step's dot takes the theme's tint. */
@Composable
private fun ProgressDots(current: Int, total: Int, theme: IPETheme) {
    // Dots are counted from 0, so current 1 of total 3 tints the second dot and greys the first
    // and third.
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp, Alignment.CenterHorizontally),
    ) {
        for (step in 0 until total) {
            val color = if (step == current) theme.getBrandedColor(IPETheme.BrandedColor.TINT_COLOR) else Color.LightGray
            Box(modifier = Modifier.size(8.dp).background(color, CircleShape))
        }
    }
}
