package epic.mychart.android.library.location.fragments

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.platform.LocalView

/**
 * Reads a text out to accessibility services once, when a screen first shows it.
 */
object AnnouncementView {
    @Composable
    fun announce(text: String) {
        val view = LocalView.current
        LaunchedEffect(text) {
            view.announceForAccessibility(text)
        }
    }
}
