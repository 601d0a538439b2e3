/*
 * Gson fills details from the "Details" key; without that key it stays null.
 */
package com.brivitra.patientengagement.workflowstep.models

import com.google.gson.annotations.SerializedName

/**
 * The answer to GetCurrentWorkflowStep.
 */
internal class GetCurrentWorkflowStepResponse {
    @SerializedName("Details")
    var details: CurrentWorkflowStepDetails? = null
        private set
}
