/*
 * Builds the main screen scaffold. The top bar gets the toggle lambda, the bottom bar finishes the
 * activity, and the content gets the inner padding plus the back lambda.
 */
package epic.mychart.android.library.prelogin.organizationSelection

import androidx.compose.foundation.focusable
import androidx.compose.material.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalSoftwareKeyboardController

@Composable
internal fun ScaffoldContent(
    focusRequester: FocusRequester,
    onSheetStateToggle: () -> Unit,
    activity: OrgSelectionActivity,
    onBackPressed: () -> Unit
) {
    val keyboardController = LocalSoftwareKeyboardController.current
    // Making the scaffold focusable lets focusRequestJob pull focus here. Keying pointerInput on
    // Unit keeps one keyboard-dismiss detector for the composable's lifetime.
    Scaffold(
        modifier = Modifier.focusRequester(focusRequester)
            .focusable()
            .pointerInput(Unit) {
                detectKeyboardDismiss(keyboardController)
            },
        topBar = {
            ToolbarContent(onSheetStateToggle)
        },
        bottomBar = {
            BodyContent(activity)
        },
    ) { innerPadding ->
        InnerPaddingContent(onBackPressed, innerPadding)
    }
}
