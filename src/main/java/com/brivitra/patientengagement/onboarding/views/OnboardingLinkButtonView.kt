package com.brivitra.patientengagement.onboarding.views

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import com.brivitra.patientengagement.core.ui.buttons.CoreButton
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager
import com.brivitra.patientengagement.onboarding.broadcast.LoadingIndicatorReceiver

@Composable
fun OnboardingLinkButtonView(
    buttonText: String,
    action: () -> Unit
) {
    // Overload for callers that need no customizer; it passes null so the CoreButton keeps its
    // default link styling.
    OnboardingLinkButtonView(buttonText, action, null)
}

/**
 * Composable view for interactive text button with CoreButton customized as LINK type
 *
 * @param buttonText Text displayed on the button
 * @param action Operation to be performed when button is clicked
 * @param customizer Function to customize CoreButton at creation
 */
@Composable
fun OnboardingLinkButtonView(
    buttonText: String,
    action: () -> Unit,
    customizer: ((Context, CoreButton) -> Unit)?
) {
    // The flag survives recomposition. The receiver writes it, and update reads it, so every
    // broadcast change reruns update on the existing button.
    val linkStateMutableState = remember {
        mutableStateOf(false)
    }
    val receiver by lazy {
        LoadingIndicatorReceiver(linkStateMutableState)
    }
    val intentFilter by lazy {
        LoadingIndicatorReceiver.getIntentFilter()
    }
    val context = LocalContext.current
    // The Unit key registers the receiver once, when the view enters composition, and unregisters
    // it on leave, so broadcasts stop reaching a disposed button.
    DisposableEffect(Unit) {
        BroadcastManager.registerLocalReceiver(context, receiver, intentFilter)
        onDispose {
            BroadcastManager.unregisterReceiver(context, receiver)
        }
    }

    // Linking AndroidView and CoreButton to Compose
    AndroidView(
        modifier = Modifier,
        factory = { context ->
            CoreButton(context).apply {
                type = CoreButton.ButtonType.LINK
                text = buttonText
                setOnClickListener { action.invoke() }
                // The customizer runs last, so it can override the type, text or click listener
                // set above.
                customizer?.invoke(context, this)
            }
        },
        update = { button ->
            // show or hide the loading indicator depending on the broadcast state
            if (linkStateMutableState.value) {
                button.startLoading("")
            } else button.stopLoading()
        }
    )
}
