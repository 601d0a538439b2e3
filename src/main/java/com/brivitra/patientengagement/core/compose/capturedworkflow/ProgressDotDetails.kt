package com.brivitra.patientengagement.core.compose.capturedworkflow

/**
 * Where a captured workflow is among its steps: [stepNumber] (from 0) of [totalSteps], shown as dots.
 */
data class ProgressDotDetails(val stepNumber: Int, val totalSteps: Int) {
    companion object {
        /** The form some screens use: step [progress] (from 0) of [total]. */
        operator fun invoke(progress: Int, total: Int) = ProgressDotDetails(stepNumber = progress, totalSteps = total)
    }
}
