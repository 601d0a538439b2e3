/*
 * Pairs a linked organization with whether it has alerts, as Gson reads both from JSON.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice.linkedaccounts

import com.google.gson.annotations.SerializedName

data class ActiveLink(@SerializedName("Organization") val organization: LinkedOrganization,
                      @SerializedName("HasAlerts") val hasAlerts: Boolean)
