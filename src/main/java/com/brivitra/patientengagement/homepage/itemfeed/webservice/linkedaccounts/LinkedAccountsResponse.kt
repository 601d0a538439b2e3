/*
 * Groups active links, failed links and linked organization names read by Gson. Any list stays
 * null when the JSON omits it, so readers must null-check each one.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice.linkedaccounts

import com.google.gson.annotations.SerializedName

data class LinkedAccountsResponse(@SerializedName("ActiveLinks") val activeLinks: List<ActiveLink>?,
                                  @SerializedName("FailedLinks") val failedLinks: List<FailedLink>?,
                                  @SerializedName("LinkedOrganizationNames") val linkedOrgNames: List<String>?)
