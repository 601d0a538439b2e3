/*
 * Shows a menu icon button that opens a dropdown menu, with the open flag kept in remembered state
 * inside the composable. The button sets the flag, and both outside taps and the items clear it
 * through one shared dismiss callback. The overload without a menuItems argument fills the menu
 * with the app preferences and log out items.
 */
package com.brivitra.patientengagement.core.compose.bar.menu

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.DropdownMenu
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier

import com.brivitra.patientengagement.core.compose.bar.menu.item.CoreBarMenuItemAppPreferences
import com.brivitra.patientengagement.core.compose.bar.menu.item.CoreBarMenuItemLogOut
import com.brivitra.patientengagement.core.compose.button.icon.CoreMenuIconButton

@Composable
fun CoreBarMenu(
    modifier: Modifier = Modifier,
    menuItems: @Composable ColumnScope.(onDismiss: () -> Unit) -> Unit
) {
    // Remembered so the flag survives recomposition, and the menu starts closed.
    var expanded by remember {
        mutableStateOf(
            false
        )
    }

    // The items get this same lambda, so choosing one closes the menu just as an outside tap does.
    val dismissMenu = { expanded = false }

    CoreMenuIconButton(
        modifier = modifier,
        onClick = {
            expanded = true
        }
    )
    DropdownMenu(
        expanded = expanded,
        onDismissRequest = dismissMenu
    ) {
        menuItems(dismissMenu)
    }
}

// Default menu with the app preferences and log out items.
@Composable
fun CoreBarMenu(modifier: Modifier = Modifier) {
    CoreBarMenu(modifier) {
        CoreBarMenuItemAppPreferences(it)
        CoreBarMenuItemLogOut(it)
    }
}
