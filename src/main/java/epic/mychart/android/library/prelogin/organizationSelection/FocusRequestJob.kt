package epic.mychart.android.library.prelogin.organizationSelection

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.delay

/**
 * Acts only when the passed flag is false. If it flips again within the 200 ms, LaunchedEffect
 * cancels this call and focus is not requested.
 */
internal suspend fun focusRequestJob(
    initialCollapsed: MutableState<Boolean>,
    focusRequester: FocusRequester
) {
    if (!initialCollapsed.value) {
        // Request focus shortly after the sheet is no longer expanded
        delay(200)
        focusRequester.requestFocus()
    }
}
