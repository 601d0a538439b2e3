/*
 * Shows a full-screen print onboarding screen inside a component host. The screen is built from
 * captured-workflow composables: a header image, a title with description text, and a single
 * confirm button. When the content first composes, it records through PrintUtil that the
 * onboarding has been seen. Both the confirm button and the close action ask the component host to
 * close this fragment by its id. The host's top bar and close button are turned off, and the
 * fragment passes its own insets to the workflow view.
 */
package com.brivitra.patientengagement.core.mychartweb

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.core.view.WindowInsetsCompat
import com.brivitra.patientengagement.core.R
import com.brivitra.patientengagement.core.compose.ComposableHostComponentFragment
import com.brivitra.patientengagement.core.compose.capturedworkflow.BasicBodyView
import com.brivitra.patientengagement.core.compose.capturedworkflow.BasicButtonView
import com.brivitra.patientengagement.core.compose.capturedworkflow.BasicHeaderImageView
import com.brivitra.patientengagement.core.compose.capturedworkflow.ButtonDetail
import com.brivitra.patientengagement.core.compose.capturedworkflow.CapturedWorkflowDetails
import com.brivitra.patientengagement.core.compose.capturedworkflow.CapturedWorkflowView
import com.brivitra.patientengagement.core.ui.buttons.ButtonPriority
import com.brivitra.patientengagement.core.ui.buttons.ButtonTone
import com.brivitra.patientengagement.core.utilities.PrintUtil

/**
 * The Boolean supplied through the graphic slot is ignored, so the same image is drawn whatever
 * value the caller passes.
 */
private val printOnboardingImage: @Composable (Boolean) -> Unit = {
    BasicHeaderImageView(
        imageRes = R.drawable.wp_print_onboarding_image_android
    )
}

/**
 * The description is a format string whose argument is the localized label of the print menu
 * option, so the text names that menu item as the user sees it.
 */
private val printOnboardingTextArea: @Composable () -> Unit = {
    val title =
        LocalContext.current.getString(R.string.wp_print_onboarding_title)
    BasicBodyView(
        header = title,
        content =
        LocalContext.current.getString(
            R.string.wp_print_onboarding_description,
            LocalContext.current.getString(R.string.wp_menu_print_option)
        )
    )
}

@Composable
private fun PrintOnboardingViewPreview() {
    PrintOnboardingFragment().FragmentContent()
}

class PrintOnboardingFragment : ComposableHostComponentFragment() {

    companion object {
        /**
         * Takes no arguments and returns a new instance on every call.
         */
        @JvmStatic
        fun getInstance(): PrintOnboardingFragment = PrintOnboardingFragment()
    }

    /**
     * The title is empty; shouldShowTopBar returns false, so the host shows no top bar for it.
     */
    @Composable
    override fun getTitle(): String = ""

    @Composable
    override fun ComposableContent(bottomContentInset: Float) {
        // Keyed on Unit, so it runs once when the content enters composition and not on
        // recomposition. The seen flag is therefore set as soon as the screen appears, before the
        // user taps confirm.
        LaunchedEffect(Unit) {
            PrintUtil.setPrintOnboardingSeen()
        }

        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            // componentHost is called with a safe call, so the tap does nothing while no host is
            // attached.
            val primaryButton: @Composable () -> Unit = {
                val confirmText = LocalContext.current.getString(R.string.wp_print_onboarding_confirm_text)
                BasicButtonView(
                    listOf(
                        ButtonDetail(
                            text = confirmText,
                            action = { componentHost?.closeComponentFragment(this@PrintOnboardingFragment.id) },
                            buttonPriority = ButtonPriority.PRIMARY,
                            buttonTone = ButtonTone.POSITIVE
                        )
                    )
                )
            }
            // An empty notificationText and shouldShowBackground set to false leave only the
            // image, the text and the button on screen.
            CapturedWorkflowView(
                captureWorkflowDetails = CapturedWorkflowDetails(
                    notificationText = "",
                    graphic = { printOnboardingImage(it) },
                    title = { printOnboardingTextArea() },
                    primaryButtonView = primaryButton,
                    onCloseButtonTapped = { componentHost?.closeComponentFragment(this@PrintOnboardingFragment.id) },
                ),
                safeAreaInsets = insetsState.value,
                shouldShowBackground = false
            )
        }
    }

    override fun shouldShowTopBar(): Boolean = false

    override fun shouldShowCloseButton(): Boolean = false

    /**
     * Returns true because safeAreaInsets receives insetsState.value above, which hands the inset
     * handling to CapturedWorkflowView.
     */
    override fun composableContentWillHandleStartAndEndInsets(): Boolean = true
}
