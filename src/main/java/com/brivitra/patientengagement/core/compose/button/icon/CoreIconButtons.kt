/*
 * Provides the top bar's close, back and menu buttons. Each public function picks a material icon
 * and a localized label and passes them to one private builder. That builder wraps the icon in an
 * IconButton tinted from the current theme.
 */
package com.brivitra.patientengagement.core.compose.button.icon

import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import com.brivitra.patientengagement.core.R
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.session.PEThemeProvider

/**
 * An icon button of the top bar, tinted with the theme's bar button colour.
 */
@Composable
private fun CoreBarIconButton(imageVector: ImageVector, contentDescription: String, modifier: Modifier, onClick: () -> Unit) {
    // The modifier goes on the IconButton, so size and padding apply to the touch target as well
    // as the icon.
    IconButton(onClick = onClick, modifier = modifier) {
        // The label becomes the icon's content description for screen readers. The tint is read
        // from PEThemeProvider.currentTheme when composed, so the button follows whichever theme
        // is current.
        Icon(
            imageVector = imageVector,
            contentDescription = contentDescription,
            tint = PEThemeProvider.currentTheme.getBrandedColor(IPETheme.BrandedColor.BAR_BUTTON_COLOR)
        )
    }
}

/** The top bar's close button. */
@Composable
fun CoreCloseIconButton(modifier: Modifier = Modifier, onClick: () -> Unit) =
    CoreBarIconButton(Icons.Filled.Close, stringResource(R.string.wp_core_close), modifier, onClick)

/** The top bar's back button. */
@Composable
fun CoreBackIconButton(modifier: Modifier = Modifier, onClick: () -> Unit) =
    CoreBarIconButton(Icons.Filled.ArrowBack, stringResource(R.string.wp_core_back), modifier, onClick)

/** The top bar's menu button, which opens the bar menu. */
@Composable
fun CoreMenuIconButton(modifier: Modifier = Modifier, onClick: () -> Unit) =
    CoreBarIconButton(Icons.Filled.MoreVert, stringResource(R.string.wp_core_menu), modifier, onClick)
