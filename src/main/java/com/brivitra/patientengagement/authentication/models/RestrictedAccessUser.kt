/*
 * Provides a user for restricted access whose patient is always read from RestrictedAccessSession.
 * Nickname and security point checks go to that patient. Expiry is worked out from the time this
 * object was created plus ticketTimeout.
 */
package com.brivitra.patientengagement.authentication.models

import android.content.Context
import com.brivitra.patientengagement.authentication.login.models.MyChartPatient
import com.brivitra.patientengagement.authentication.login.models.MyChartUser
import com.brivitra.patientengagement.authentication.utilities.RestrictedAccessSession
import java.util.Date

/**
 * User to be used while in a restricted access state.
 */
internal class RestrictedAccessUser : MyChartUser() {

    /**
     * Set once, when the object is built. Expiry is measured from this point.
     */
    private val creationTimestamp = Date()
    /**
     * Added to the creation time in milliseconds. isTimeout is true once now exceeds creation +
     * ticketTimeout - 1. For example, if created at 1000 with ticketTimeout 500, it becomes true
     * after 1499. Left at 0.0, it is true from creation on.
     */
    var ticketTimeout = 0.0

    override fun getNickname(context: Context?, preferRefusalName: Boolean): String {
        // A null patient or a null patient nickname falls back to the superclass name.
        val patient = this.patient
        if (patient != null) {
            val name = patient.getNickname(context, preferRefusalName)
            if (name != null) {
                return name
            }
        }
        return super.getNickname(context, preferRefusalName)
    }

    override fun getPatient(): MyChartPatient? {
        // A session patient that is not a MyChartPatient gives null.
        return RestrictedAccessSession.patient as? MyChartPatient
    }

    override fun getNickname(): String {
        val patient = this.patient
        if (patient != null) {
            return patient.getNickname()
        }
        return ""
    }

    override fun hasSecurityPoint(feature: String): Boolean {
        val patient = this.patient
        // With no patient, every security point check is false.
        return patient != null && patient.hasSecurityPoint(feature)
    }

    // Returns true when the ticket has expired
    override fun isTimeout(): Boolean = Date().time > creationTimestamp.time + ticketTimeout - 1
}
