/*
 * Holds one LoginFragment and one LoginWorkflowData, and invoking it suspends while that
 * fragment's handleLoginWorkflow processes the data.
 */
package com.brivitra.patientengagement.authentication.login.fragments

import com.brivitra.patientengagement.authentication.login.models.LoginWorkflowData

internal class ExecuteLoginWorkflowAction {
    private val data: LoginWorkflowData
    /**
     * Running as an extension on the stored fragment lets it call handleLoginWorkflow and return
     * its Boolean result.
     */
    private suspend fun LoginFragment.executeLoginWorkflowAction(): Boolean {
        return handleLoginWorkflow(data)
    }

    private var fragment: LoginFragment

    constructor(fragment: LoginFragment, data: LoginWorkflowData) {
        this.fragment = fragment
        this.data = data
    }

    suspend operator fun invoke() = fragment.let { it.executeLoginWorkflowAction() }
}
