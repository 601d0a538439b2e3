/*
 * Builds a link-style button labelled with the two-factor exemption string. When the current
 * organization has a theme, the button switches to a custom tone using that theme's branded
 * negative text color; otherwise it keeps the base button's tone.
 */
package com.brivitra.patientengagement.authentication

import android.content.Context
import android.util.AttributeSet
import com.brivitra.patientengagement.core.session.ContextProvider
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.ui.buttons.ButtonTone
import com.brivitra.patientengagement.core.ui.buttons.CoreButton

internal class TwoFactorExemptionButton(context: Context, attrs: AttributeSet?) :
    CoreButton(context, attrs) {

    init {
        type = ButtonType.LINK
        text = context.getString(R.string.wp_two_factor_exemption_label)
        // The safe-call chain yields null when there is no context or organization, and applyTheme
        // then leaves the tone alone.
        applyTheme(ContextProvider.get().context?.organization?.theme)
    }

    private fun applyTheme(theme: IPETheme?) {
        theme?.let {
            tone = ButtonTone.CUSTOM
            toneColorOverride =
                it.getBrandedColor(context, IPETheme.BrandedColor.NEGATIVE_TEXT_COLOR)
        }
    }
}
