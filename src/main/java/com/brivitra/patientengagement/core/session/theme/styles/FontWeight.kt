/*
 * Pairs each weight with a name, a platform Typeface and a Compose weight. SemiBold uses the
 * platform's bold default Typeface in views but Compose's SemiBold weight.
 */
package com.brivitra.patientengagement.core.session.theme.styles

import android.graphics.Typeface
import androidx.compose.ui.text.font.FontWeight as ComposeFontWeight

enum class FontWeight(
    val value: String, val typeface: Typeface
) {
    Regular("regular", Typeface.DEFAULT),
    SemiBold("semibold", Typeface.DEFAULT_BOLD);

    fun toCompose(): ComposeFontWeight {
        return when (this) {
            Regular -> ComposeFontWeight.Normal
            SemiBold -> ComposeFontWeight.SemiBold
        }
    }
}
