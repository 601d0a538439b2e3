/*
 * Keeps a single composable lambda in an object, so every reference reuses the same instance. The
 * lambda takes the text as its only argument and passes MyChartText the Subtle font ramp and a
 * modifier that clears semantics with an empty block.
 */
package com.brivitra.patientengagement.authentication.login.views

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.clearAndSetSemantics
import com.brivitra.patientengagement.core.compose.MyChartText
import com.brivitra.patientengagement.core.session.theme.styles.FontRamp

// Shows the username text while hiding it from accessibility services.
internal object `ComposableSingletons$EpicIDLabelKt` {
    internal val lambda_1: @Composable (String) -> Unit = { usernameText ->
        MyChartText(
            usernameText,
            modifier = Modifier.clearAndSetSemantics { },
            fontRamp = FontRamp.Subtle,
        )
    }
}
