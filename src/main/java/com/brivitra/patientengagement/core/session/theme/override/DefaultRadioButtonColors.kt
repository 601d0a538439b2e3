/*
 * Supplies RadioButton colors from three fixed values. A disabled button always takes
 * disabledColor whatever its selection; otherwise the selection chooses between selectedColor and
 * unselectedColor.
 */
package com.brivitra.patientengagement.core.session.theme.override

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.material.RadioButtonColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.graphics.Color

private class DefaultRadioButtonColors(
    private val selectedColor: Color,
    private val unselectedColor: Color,
    private val disabledColor: Color
) : RadioButtonColors {
    @Composable
    override fun radioColor(enabled: Boolean, selected: Boolean): State<Color> {
        val targetValue = when {
            !enabled -> disabledColor
            !selected -> unselectedColor
            else -> selectedColor
        }
        // Enabled buttons fade to the new color over 200 ms, while disabled ones switch instantly
        // through rememberUpdatedState.
        return if (enabled) animateColorAsState(targetValue, tween(durationMillis = 200)) else rememberUpdatedState(targetValue)
    }
}
