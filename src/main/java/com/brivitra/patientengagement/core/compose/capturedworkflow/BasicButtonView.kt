/*
 * Renders a vertical stack of full-width buttons, one per ButtonDetail in list order, each hosting
 * a CoreButton view in Compose through AndroidView. Appearance and click action are set once when
 * each view is created, and only the disabled state is refreshed on recomposition.
 */
package com.brivitra.patientengagement.core.compose.capturedworkflow

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.brivitra.patientengagement.core.ui.buttons.CoreButton

/**
 * Basic implementation of [com.brivitra.patientengagement.core.compose.capturedworkflow.ButtonView].
 *
 * @param buttons A list of buttons to display in the button view.
 */
@Composable
internal fun BasicButtonView(
    buttons: List<ButtonDetail>
) {
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Spacing goes only between buttons, never before index 0, so three buttons get two
        // spacers.
        buttons.forEachIndexed { index, button ->
            if (index > 0) {
                Spacer(modifier = Modifier.padding(vertical = 4.dp))
            }
            // The factory builds the view once, so later changes to other ButtonDetail fields
            // don't reach it; update re-reads buttonDisabled, and a null holder means enabled.
            AndroidView(
                factory = { context ->
                    CoreButton(context).apply {
                        type = button.buttonType
                        text = button.text
                        priority = button.buttonPriority
                        // Icon placement is set only when an icon is present.
                        button.buttonIcon?.let {
                            setIcon(it)
                            putIconAfterText = button.buttonIconAfterText
                        }
                        button.buttonControlTypeOverride?.let {
                            controlTypeOverride = it
                        }
                        tone = button.buttonTone
                        setOnClickListener {
                            button.action()
                        }
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                update = {
                    it.isDisabled = button.buttonDisabled?.value ?: false
                }
            )
        }
    }
}
