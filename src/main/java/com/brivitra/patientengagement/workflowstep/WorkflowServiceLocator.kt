package com.brivitra.patientengagement.workflowstep

/**
 * Hands the workflow step screens their services.
 */
object WorkflowServiceLocator {
    @JvmStatic
    fun getWaitTimeDelaySeenWebService(): IWaitTimeDelaySeenWebServiceAPI = WorkflowStepComponent.getInstance()
}
