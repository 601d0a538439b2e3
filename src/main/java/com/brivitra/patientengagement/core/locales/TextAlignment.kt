package com.brivitra.patientengagement.core.locales

/**
 * TextAlignment to define the expected LTR or RTL direction of the UI elements
 */
enum class TextAlignment {
    /** 0 */
    LEFTTORIGHT,

    /** 1 */
    RIGHTTOLEFT
}
