package com.brivitra.patientengagement.core.utilities

/**
 * The time stamps of one run of a workflow that [PerformanceLogger] measures. A stamp that was
 * not taken stays 0.
 */
class PerformanceLog {
    var startTimeMillis: Long = 0
    var continueTimeMillis: Long = 0
    var endTimeMillis: Long = 0

    /** From the start to the continue stamp. */
    val midTimeMillis: Long get() = continueTimeMillis - startTimeMillis

    /** From the start to the end. */
    val fullTimeMillis: Long get() = endTimeMillis - startTimeMillis
}
