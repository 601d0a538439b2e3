package com.brivitra.patientengagement.core.ui.buttons

import android.widget.TextView
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.ui.ImageLoaderImageView

/**
 * One inner button implementation hosted by [CoreButton]; CoreButton forwards its settings here.
 */
interface IButton {
    val buttonTextView: TextView
    val iconView: ImageLoaderImageView
    var buttonText: String
    var buttonTextSize: Float
    var iconSize: Int
    var buttonOrientation: ButtonOrientation
    var putIconAfterText: Boolean
    var buttonTone: ButtonTone
    var buttonPriority: ButtonPriority
    var toneColor: Int
    var textColor: Int
    /** Null leaves the icon untinted. */
    var iconColor: Int?
    var shouldTintIcon: Boolean
    var isDisabled: Boolean
    var isLoading: Boolean
    var theme: IPETheme?
    var cornerRadius: Float
    var cornerRadii: FloatArray
    /** While true, messages about settings this button type doesn't support are not logged. */
    var logStatementLock: Boolean

    /** True if the text wraps onto more than one line. */
    val textIsMultiline: Boolean
        get() = buttonTextView.lineCount > 1

    /** True if the text is cut off with an ellipsis. */
    val textIsEllipsized: Boolean
        get() = buttonTextView.layout?.let { it.getEllipsisCount(buttonTextView.lineCount - 1) > 0 } ?: false

    /** Shows the icon view only when it has a drawable, tinting it when asked. */
    fun configureIcon(shouldTintIcon: Boolean)
}
