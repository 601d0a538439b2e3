/*
 * Carries the title, details and new comment text of a result group feed item, which Gson reads
 * from JSON, and supplies its layout.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice.items

import com.brivitra.patientengagement.core.utilities.StringUtils
import com.brivitra.patientengagement.homepage.R
import com.google.gson.annotations.SerializedName

data class ResultGroupFeedItem(@SerializedName("TitleDisplayText") val titleDisplayText: String? = null,
                               @SerializedName("ResultGroupDetailsText") val resultGroupDetailsText: String? = null,
                               @SerializedName("NewCommentText") val newCommentText: String? = null): FeedItem() {
    override fun getViewHolderLayoutId(): Int {
        return R.layout.wp_hmp_feed_result_group
    }

    /**
     * True only when newCommentText has some non-whitespace content, so null or blank comments are
     * treated as absent.
     */
    fun shouldShowNewCommentText(): Boolean {
        return !StringUtils.isNullOrWhiteSpace(newCommentText)
    }
}
