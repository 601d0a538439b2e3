package com.brivitra.patientengagement.homepage.itemfeed.webservice.items;

import com.brivitra.patientengagement.homepage.R;
import com.google.gson.annotations.SerializedName;

/**
 * The card of a hospital stay or emergency visit in progress; it opens MyChartNow.
 */
public class MyChartNowFeedItem extends FeedItem {

    @SerializedName("NowContextId")
    private String _nowContextId;

    public String getNowContextId() {
        return _nowContextId;
    }

    @Override
    public int getViewHolderLayoutId() {
        return R.layout.wp_hmp_feed_mychart_now;
    }
}
