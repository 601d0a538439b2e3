/*
 * Priority levels the sandbox steps through in declaration order.
 */
package com.brivitra.patientengagement.core.ui.buttons

enum class ButtonPriority {
    PRIMARY,
    SECONDARY,
    TERTIARY
}
