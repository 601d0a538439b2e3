package com.brivitra.patientengagement.core.component

/**
 * How a component host shows a fragment that a component asks it to launch.
 */
enum class NavigationType {
    /** Pushed on top of the current fragment, with back navigation to it. */
    DRILLDOWN,
    /** Replaces the current fragment. */
    REPLACEMENT,
    /** Starts a new flow of its own. */
    NEW_WORKFLOW,
    /** Shown as an alert or dialog over the current content. */
    ALERT,
    /** Shown as a small popover with information. */
    INFORMATION_POPOVER
}
