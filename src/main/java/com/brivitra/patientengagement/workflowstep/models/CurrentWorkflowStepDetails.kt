package com.brivitra.patientengagement.workflowstep.models

import com.google.gson.annotations.SerializedName

/**
 * Where the patient is in the visit's workflow: the current step, the wait, self-registration and
 * the buttons (widgets) offered with the step. Populated by Gson.
 */
internal class CurrentWorkflowStepDetails {
    @SerializedName("CurrentStep")
    var currentStep: CurrentStep? = null
        private set

    @SerializedName("WaitTimeData")
    var waitTimeData: WaitTimeData? = null
        private set

    @SerializedName("SelfRegistration")
    var selfRegistration: SelfRegistration? = null
        private set

    @SerializedName("Widgets")
    var widgets: ArrayList<WorkflowStepWidget>? = null
        private set
}
