package com.brivitra.patientengagement.core.mychartweb

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext

import com.brivitra.patientengagement.core.R
import com.brivitra.patientengagement.core.compose.capturedworkflow.BasicBodyView
import com.brivitra.patientengagement.core.compose.capturedworkflow.BasicHeaderImageView

private val printOnboardingImage: @Composable (Boolean) -> Unit = {
    BasicHeaderImageView(
        id = R.drawable.wp_print_onboarding_image_android
    )
}

/**
 * The description is a format string filled with the print menu option's label, so it names that
 * menu entry exactly as it is displayed.
 */
private val printOnboardingTextArea: @Composable () -> Unit = {
    val title =
        LocalContext.current.getString(R.string.wp_print_onboarding_title)
    BasicBodyView(
        title = title,
        body =
        LocalContext.current.getString(
            R.string.wp_print_onboarding_description,
            LocalContext.current.getString(R.string.wp_menu_print_option)
        )
    )
}
