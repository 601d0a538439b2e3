package com.brivitra.patientengagement.core.utilities

/**
 *  This enum type identifies an inset value that should be captured from the system
 *  These values are not constant and can be updated anytime, such as when navigating to a different screen.
 */
enum class SystemInsetsType {
    //Represents the system window insets for systems bars like status bar and navigation bar
    System,
    // Represents the system window insets for the display cutout
    DisplayCutOut
}
