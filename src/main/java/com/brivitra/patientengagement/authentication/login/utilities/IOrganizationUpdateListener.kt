package com.brivitra.patientengagement.authentication.login.utilities

import com.brivitra.patientengagement.authentication.login.models.OrganizationLogin

/** Told when an organization's login settings or theme have changed. */
fun interface IOrganizationUpdateListener {
    fun onOrgUpdated(org: OrganizationLogin)
}
