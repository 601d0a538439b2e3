package com.brivitra.patientengagement.core.mychartcentral

import com.brivitra.patientengagement.core.component.util.refApi
import com.brivitra.patientengagement.core.session.IPEPhonebookEntry
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * How a member organization signs its users in through a MyChart Central authority, as its login
 * information gives it: the authority, and the IDs the member organization has there.
 */
class MyChartCentralPreloginConfig : Serializable {
    @SerializedName("CentralAuthorityOrgId")
    var centralAuthorityOrgId: String? = null

    @SerializedName("MyChartCentralDxoId")
    var myChartCentralDxoId: String? = null

    @SerializedName("MyChartCentralClientId")
    var myChartCentralClientId: String? = null

    /** The authority's entry in the MyChart Central phonebook, once that phonebook is loaded. */
    val centralAuthorityPBEntry: IPEPhonebookEntry?
        get() = centralAuthorityOrgId?.let { orgId ->
            refApi?.getCachedMyChartCentralPhonebookEntries()?.firstOrNull { it.orgId.equals(orgId, ignoreCase = true) }
        }
}
