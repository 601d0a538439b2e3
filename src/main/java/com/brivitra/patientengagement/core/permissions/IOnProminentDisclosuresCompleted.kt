package com.brivitra.patientengagement.core.permissions

/**
 * Told when the user has gone through the prominent disclosures shown before a permission request.
 */
interface IOnProminentDisclosuresCompleted {
    /**
     * The user agreed to the disclosures.
     */
    fun onCompleted()

    /**
     * The user closed the disclosures without agreeing.
     */
    fun onDismissed() {}

    /**
     * The disclosures could not be shown now; they are shown when the screen resumes.
     */
    fun onError() {}
}
