/*
 * Layout direction a button uses, set by the sandbox's orientation switch.
 */
package com.brivitra.patientengagement.core.ui.buttons

enum class ButtonOrientation {
    VERTICAL,
    HORIZONTAL
}
