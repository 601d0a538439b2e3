/*
 * Adds an app preferences entry to a dropdown menu only when refApi reports such an intent for the
 * current context. Tapping it closes the menu first and then starts the activity from that intent.
 */
package com.brivitra.patientengagement.core.compose.bar.menu.item

import androidx.compose.material.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource

import com.brivitra.patientengagement.core.R
import com.brivitra.patientengagement.core.compose.MyChartText
import com.brivitra.patientengagement.core.component.util.refApi

@Composable
fun CoreBarMenuItemAppPreferences(onDismiss: () -> Unit) {
    val context = LocalContext.current
    val hasIntent = refApi?.hasAppPreferencesIntent(LocalContext.current)
    // A null refApi yields null here rather than false, and the item is then left out.
    if (hasIntent == true) {
        DropdownMenuItem(
            onClick = {
                onDismiss.invoke()
                refApi?.getAppPreferencesIntent(context)?.let { appPreferencesIntent ->
                    context.startActivity(appPreferencesIntent)
                }
            }
        ) {
            MyChartText(text = stringResource(R.string.wp_core_bar_menu_app_preferences))
        }
    }
}
