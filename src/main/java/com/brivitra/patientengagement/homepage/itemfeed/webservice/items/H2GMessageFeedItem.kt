/*
 * Builds a home feed message item about linked organizations from a list of subjects. The
 * companion factory creates it only when some subject has failed links. The constructor then
 * merges every subject's linked organization names and sorts their count into a Status.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice.items

import com.brivitra.patientengagement.homepage.R
import com.brivitra.patientengagement.homepage.itemfeed.webservice.Subject
import com.google.gson.annotations.SerializedName

class H2GMessageFeedItem(subjects: List<Subject>? = null) : FeedItem() {
    /**
     * Gson reads and writes these constants as the strings "0" to "3".
     */
    enum class Status {
        @SerializedName("0") NoSuccessfulOrg,
        @SerializedName("1") LessThanTwoSuccessfulOrgs,
        @SerializedName("2") MoreThanTwoSuccessfulOrgs,
        @SerializedName("3") OldServer
    }

    val loadedOrgNames = subjects?.getLoadedOrgNames()
    var orgStatus = Status.NoSuccessfulOrg

    /**
     * This runs after loadedOrgNames is set, because determineOrgStatus reads that property. With
     * null subjects the block is skipped, so orgStatus stays NoSuccessfulOrg rather than
     * OldServer.
     */
    init {
        subjects?.let {
            orgStatus = determineOrgStatus()
        }
    }

    private fun determineOrgStatus(): Status {
        return if (loadedOrgNames == null) {
            Status.OldServer
        } else if (loadedOrgNames.isEmpty()) {
            Status.NoSuccessfulOrg
        } else if (loadedOrgNames.size <= 2) {
            Status.LessThanTwoSuccessfulOrgs
        } else {
            Status.MoreThanTwoSuccessfulOrgs
        }
    }

    override fun getViewHolderLayoutId(): Int {
        return R.layout.wp_hmp_feed_h2g_message
    }

    override fun shouldShowSideBar(): Boolean {
        return false
    }

    companion object {
        fun getH2GMessageItem(subjects: List<Subject>): H2GMessageFeedItem? {
            // A null linkedAccounts or failedLinks yields null, not false, so only a non-empty
            // failed list counts.
            val shouldShow = subjects.any {
                it.linkedAccounts?.failedLinks?.isNullOrEmpty() == false
            }
            return if (shouldShow) H2GMessageFeedItem(subjects) else null
        }

        // Returns null when no subject reported linked organization names (older server)
        private fun List<Subject>.getLoadedOrgNames(): Set<String>? {
            var didLoad = false
            // A set, so shared names count once: [A, B] and [B, C] give three names.
            val orgNames = mutableSetOf<String>()
            this.forEach { subject ->
                subject.linkedAccounts?.linkedOrgNames?.let {
                    orgNames.addAll(it)
                    didLoad = true
                }
            }
            return if (didLoad) orgNames else null
        }
    }
}
