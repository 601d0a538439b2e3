/*
 * Holds the header and summary text of a feed item, which Gson reads from JSON, and names the
 * layout used to show it.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice.items

import com.brivitra.patientengagement.homepage.R
import com.google.gson.annotations.SerializedName

data class MyChartCentralFeedItem(
        @SerializedName("HeaderText") val headerText: String? = null,
        @SerializedName("SummaryText") val summaryText: String? = null
): FeedItem() {
    override fun getViewHolderLayoutId(): Int {
        return R.layout.wp_hmp_feed_mychart_central
    }
}
