/*
 * Hides the software keyboard on any tap or drag in the pointer area it is installed on;
 * ScaffoldContent installs it on the whole scaffold.
 */
package epic.mychart.android.library.prelogin.organizationSelection

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.platform.SoftwareKeyboardController
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

internal suspend fun PointerInputScope.detectKeyboardDismiss(
    keyboardController: SoftwareKeyboardController?
) {
    // coroutineScope runs both detectors side by side and suspends until both end; a null
    // controller makes every handler a no-op.
    coroutineScope {
        launch {
            detectDragGestures(
                onDragStart = { keyboardController?.hide() },
                onDrag = { _, _ -> keyboardController?.hide() }
            )
        }
        launch {
            detectTapGestures(onTap = { keyboardController?.hide() })
        }
    }
}
