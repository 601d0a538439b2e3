/*
 * Provides factory functions that return composable lambdas for the header image and body of a
 * passcode captured workflow. Each call returns a new lambda. The two header lambdas take a
 * Boolean and draw the same drawable, and the body lambda resolves its strings only when it is
 * composed.
 */
package epic.mychart.android.library.accountsettings.accountsettings.passcode

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext

import com.brivitra.patientengagement.core.compose.capturedworkflow.BasicBodyView
import com.brivitra.patientengagement.core.compose.capturedworkflow.BasicHeaderImageView

import epic.mychart.android.library.R

/**
 * PasscodeCapturedWorkflowLambdas
 *
 * Lambdas for populating each section of the Passcode CapturedWorkflow.
 *
 */

object PasscodeCapturedWorkflowLambdas {

    /**
     * Returns a composable that takes a Boolean and draws the passcode workflow drawable as the
     * header image.
     */
    fun getHeaderImageLambda(): @Composable (Boolean) -> Unit = { isDarkTheme ->
        BasicHeaderImageView(R.drawable.wp_passcode_captured_workflow)
    }

    // Header image for the manage passcode workflow.
    fun getManageHeaderImageLambda(): @Composable (Boolean) -> Unit = { isDarkTheme ->
        BasicHeaderImageView(R.drawable.wp_passcode_captured_workflow)
    }

    /**
     * Builds a body section whose header and content come from two string resources, both read
     * from the current context when the lambda is composed.
     */
    fun getManageBodyLambda(): @Composable () -> Unit = {
        val title = LocalContext.current.getString(R.string.wp_account_settings_manage_passcode)
        val body = LocalContext.current.getString(R.string.wp_account_settings_manage_passcode_description)

        BasicBodyView(
                header = title,
                content = body
        )
    }
}
