package com.brivitra.patientengagement.authentication.login.utilities

import android.content.Context
import com.brivitra.patientengagement.authentication.login.models.OrganizationLogin
import com.brivitra.patientengagement.core.component.util.authenticationApi

/**
 * The user's favorite organizations, in the order the host keeps them.
 */
internal object OrganizationLoginHelper {

    /** The organization's place among the favorites, or -1 when it is not one. */
    @JvmStatic
    fun getFavoriteOrder(context: Context?, org: OrganizationLogin): Int =
        authenticationApi?.getFavoritedOrgs()?.indexOfFirst { it.orgId.equals(org.orgId, ignoreCase = true) } ?: -1

    @JvmStatic
    fun hasFavoritedWebServers(context: Context?): Boolean = authenticationApi?.getFavoritedOrgs()?.isNotEmpty() == true
}
