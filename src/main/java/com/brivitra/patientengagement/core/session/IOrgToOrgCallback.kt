package com.brivitra.patientengagement.core.session

/**
 * Told whether a jump to another organization's site could be made.
 */
fun interface IOrgToOrgCallback {
    fun orgToOrgResult(success: Boolean)
}
