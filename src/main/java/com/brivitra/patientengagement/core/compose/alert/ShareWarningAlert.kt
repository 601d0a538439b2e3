/*
 * Asks the user to confirm before a file is shared, or shares at once when refApi reports the
 * warning is turned off. The caller owns visibility through isPresentedState, and every exit path
 * (skip, either yes button, no, dismiss) sets it to false. Only the two yes buttons and the skip
 * path call onAllowShare, and only the "don't ask again" button first tells refApi to disable
 * future warnings.
 */
package com.brivitra.patientengagement.core.compose.alert

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.AlertDialog
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.brivitra.patientengagement.core.R
import com.brivitra.patientengagement.core.component.util.applicationApi
import com.brivitra.patientengagement.core.component.util.refApi
import com.brivitra.patientengagement.core.compose.MyChartText
import com.brivitra.patientengagement.core.compose.button.CoreButton
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.ui.buttons.ButtonPriority
import com.brivitra.patientengagement.core.ui.buttons.ButtonTone

@Composable
fun ShareWarningAlert(
    isPresentedState: MutableState<Boolean>,
    themeOverride: IPETheme?,
    onAllowShare: () -> Unit
) {
    // The user opted out of the warning, so share right away
    if (!shouldShowShareWarning()) {
        // This state write and the share callback run during composition, not in an event handler,
        // so the skip path ends in the same state as a confirmed share.
        isPresentedState.value = false
        onAllowShare()
        return
    }

    // Tapping outside or pressing back only hides the dialog; onAllowShare is never called on that
    // path.
    AlertDialog(
        onDismissRequest = { onDismiss(isPresentedState) },
        buttons = {
            Column(
                modifier = Modifier.fillMaxWidth(),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                CoreButton(
                    modifier = Modifier.padding(2.dp),
                    priority = ButtonPriority.TERTIARY,
                    text = stringResource(id = R.string.wp_generic_file_share_warning_yes_dont_ask_again),
                    tone = ButtonTone.NEUTRAL,
                    theme = themeOverride,
                    onClick = { onShare(onAllowShare, isPresentedState, dontAskAgain = true) }
                )
                CoreButton(
                    modifier = Modifier.padding(2.dp),
                    priority = ButtonPriority.TERTIARY,
                    text = stringResource(id = R.string.wp_core_generic_yes),
                    tone = ButtonTone.NEUTRAL,
                    theme = themeOverride,
                    onClick = { onShare(onAllowShare, isPresentedState, dontAskAgain = false) }
                )
                CoreButton(
                    modifier = Modifier.padding(2.dp),
                    priority = ButtonPriority.TERTIARY,
                    text = stringResource(id = R.string.wp_core_generic_no),
                    tone = ButtonTone.NEGATIVE,
                    theme = themeOverride,
                    onClick = { onDismiss(isPresentedState) }
                )
            }
        },
        text = {
            MyChartText(stringResource(id = R.string.wp_generic_file_share_warning, getAppDisplayName()))
        }
    )
}

private fun onShare(onAllowShare: () -> Unit, isPresentedState: MutableState<Boolean>, dontAskAgain: Boolean) {
    if (dontAskAgain) {
        // If refApi is null the choice is not saved, and since shouldShowShareWarning then
        // defaults to true, the warning appears again next time.
        refApi?.disableShareWarning()
    }
    // Same order as the skip path: hide the dialog first, then hand control to onAllowShare.
    isPresentedState.value = false
    onAllowShare()
}

private fun onDismiss(isPresentedState: MutableState<Boolean>) {
    isPresentedState.value = false
}

@Preview
@Composable
fun ShareWarningAlertPreview() {
    val isPresented = remember { mutableStateOf(true) }
    // The trailing lambda is onAllowShare; a no-op keeps the preview from sharing anything.
    ShareWarningAlert(isPresented, null) { }
}

fun getAppDisplayName(): String {
    // Yields an empty string when applicationApi or its appContext is null, so the warning text is
    // still formatted, just without a name.
    return applicationApi?.let { api -> api.appContext?.let { api.getAppDisplayName(it) } } ?: ""
}

private fun shouldShowShareWarning(): Boolean {
    // A missing refApi counts as "show", so the warning is skipped only when the preference can be
    // read and says no.
    return refApi?.shouldShowShareWarning() ?: true
}
