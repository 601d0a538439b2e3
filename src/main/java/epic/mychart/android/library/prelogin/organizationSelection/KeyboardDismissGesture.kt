package epic.mychart.android.library.prelogin.organizationSelection

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.platform.SoftwareKeyboardController

/**
 * Hides the software keyboard when a drag starts and on every drag movement; a null controller
 * does nothing.
 */
internal suspend fun PointerInputScope.detectKeyboardDismiss(
    keyboardController: SoftwareKeyboardController?
) {
    detectDragGestures(
        onDragStart = { keyboardController?.hide() },
        onDrag = { _, _ -> keyboardController?.hide() }
    )
    detectTapGestures(onTap = { keyboardController?.hide() })
}
