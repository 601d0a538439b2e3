package com.brivitra.patientengagement.authentication.models

import com.brivitra.patientengagement.authentication.utilities.RestrictedAccessSession
import com.brivitra.patientengagement.core.session.IPEOrganization
import com.brivitra.patientengagement.core.session.IPEPatient
import com.brivitra.patientengagement.core.session.IPEUser
import com.brivitra.patientengagement.core.session.PatientContext

/**
 * The context of a restricted-access login: the organization, user and patient are the ones the
 * restricted-access session holds now, so the context follows the session.
 */
class RestrictedAccessPatientContext(
    val orgId: String,
    val userAccountId: String?,
    val patientAccountId: String?
) : PatientContext(null, null, null, null) {

    override fun getOrganization(): IPEOrganization? = RestrictedAccessSession.organization

    override fun getUser(): IPEUser? = RestrictedAccessSession.user

    override fun getPatient(): IPEPatient? = RestrictedAccessSession.patient

    override fun getPatients(): List<IPEPatient>? = listOfNotNull(getPatient())
}
