package com.brivitra.patientengagement.core.ui.buttons

/**
 * Enum class represents the Button Supported Control Type.
 */
enum class ControlType {
    BUTTON,
    LINK
}
