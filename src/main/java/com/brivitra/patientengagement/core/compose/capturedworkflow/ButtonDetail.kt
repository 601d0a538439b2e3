package com.brivitra.patientengagement.core.compose.capturedworkflow

import androidx.annotation.DrawableRes
import androidx.compose.runtime.State
import com.brivitra.patientengagement.core.ui.buttons.ButtonPriority
import com.brivitra.patientengagement.core.ui.buttons.ButtonTone
import com.brivitra.patientengagement.core.ui.buttons.ControlType
import com.brivitra.patientengagement.core.ui.buttons.CoreButton

/**
 * One button of a [BasicButtonView]: the settings of the [CoreButton] it creates and its action.
 */
data class ButtonDetail(
    val text: String,
    val action: () -> Unit,
    val buttonPriority: ButtonPriority = ButtonPriority.PRIMARY,
    val buttonTone: ButtonTone = ButtonTone.POSITIVE,
    val buttonType: CoreButton.ButtonType = CoreButton.ButtonType.STANDARD,
    @DrawableRes val buttonIcon: Int? = null,
    val buttonIconAfterText: Boolean = false,
    val buttonControlTypeOverride: ControlType? = null,
    /** While its value is true the button is disabled. */
    val buttonDisabled: State<Boolean>? = null,
) {
    /** The form some screens use: the button's [title], what [onClick] does, its priority and tone. */
    constructor(title: String, onClick: () -> Unit, priority: ButtonPriority, tone: ButtonTone) :
            this(text = title, action = onClick, buttonPriority = priority, buttonTone = tone)
}
