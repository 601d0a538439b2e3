package com.brivitra.patientengagement.core.component

/**
 * The type of application that hosts components.
 */
enum class ApplicationType {
    /**
     * MyChart patient application
     */
    MyChart,

    /**
     * Bedside hospital application
     */
    Bedside
}
