package com.brivitra.patientengagement.core.compose.bar.menu.item

import androidx.compose.material.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import com.brivitra.patientengagement.core.R
import com.brivitra.patientengagement.core.compose.CorePreview
import com.brivitra.patientengagement.core.compose.MyChartText
import com.brivitra.patientengagement.core.component.util.applicationApi

/**
 * Core bar menu item Log Out is a drop down item for the navigation bar menu that allows the user to access the log out functionality.
 *
 * @param onDismiss The callback that is called to dismiss the bar menu.
 */
@Composable
fun CoreBarMenuItemLogOut(onDismiss: () -> Unit) {
    // display drop down item if log out is enabled
    if (applicationApi?.shouldEnableLogoutButton() != false) {
        // Read here during composition, because the onClick lambda runs outside composition, where
        // LocalContext.current cannot be read.
        val context = LocalContext.current
        // Also shown when applicationApi is null. A click then skips the logout and only dismisses
        // the menu.
        DropdownMenuItem(
            onClick = {
                applicationApi?.logout(context)
                onDismiss()
            },
            content = {
                MyChartText(
                    text = stringResource(R.string.wp_logout)
                )
            }
        )
    }
}

@CorePreview
@Composable
private fun CoreBarMenuItemLogOutPreview() {
    CoreBarMenuItemLogOut(
        onDismiss = { },
    )
}
