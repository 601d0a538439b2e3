/*
 * Keeps one composable lambda in an object for reuse. Called with a ColumnScope receiver, it
 * passes its dismiss callback to CoreBarMenuItemAppPreferences and draws nothing else.
 */
package com.brivitra.patientengagement.authentication.login.views

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import com.brivitra.patientengagement.core.compose.bar.menu.item.CoreBarMenuItemAppPreferences

internal object `ComposableSingletons$ForgotLoginInformationScreenKt` {
    internal val lambda_1: @Composable ColumnScope.(() -> Unit) -> Unit = { onDismiss ->
        CoreBarMenuItemAppPreferences(onDismiss)
    }
}
