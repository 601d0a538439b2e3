/*
 * Supplies radio-button colors that pick one of three fixed colors from the enabled and selected
 * flags. While enabled, the change animates over 200 ms; while disabled, the color switches with
 * no animation.
 */
package epic.mychart.android.library.accountsettings.accountsettings.defaultperson

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.material.RadioButtonColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.graphics.Color

/**
 * The default radio button colors we use.
 */
internal class DefaultRadioButtonColors constructor(
        private val selectedColor: Color,
        private val unselectedColor: Color,
        private val disabledColor: Color
) : RadioButtonColors {

    @Composable
    override fun radioColor(enabled: Boolean, selected: Boolean): State<Color> {
        // Disabled is checked first, so it wins over selection: enabled=false with selected=true
        // yields disabledColor, and enabled=true with selected=false yields unselectedColor.
        val targetValue = when {
            !enabled -> disabledColor
            !selected -> unselectedColor
            else -> selectedColor
        }
        return if (enabled) {
            animateColorAsState(targetValue, tween(durationMillis = 200))
        } else {
            // No animation for disabled state.
            rememberUpdatedState(targetValue)
        }
    }
}
