/*
 * Button tones; the sandbox's click cycle skips CUSTOM.
 */
package com.brivitra.patientengagement.core.ui.buttons

enum class ButtonTone {
    POSITIVE,
    NEGATIVE,
    NEUTRAL,
    CUSTOM
}
