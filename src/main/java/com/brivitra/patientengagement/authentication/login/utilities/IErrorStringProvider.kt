package com.brivitra.patientengagement.authentication.login.utilities

import android.content.Context
import android.content.Intent
import com.brivitra.patientengagement.authentication.login.models.OrganizationLogin

/** Builds a login error text that depends on the organization or the result's extras. */
fun interface IErrorStringProvider {
    fun getErrorString(context: Context, login: OrganizationLogin, intent: Intent?): String
}
