package com.brivitra.patientengagement.homepage.itemfeed.webservice.items;

import com.google.gson.annotations.SerializedName;

/**
 * The card of an upcoming appointment, by its contact serial number (CSN).
 */
public class UpcomingVisitFeedItem extends FeedItem {

    @SerializedName("Csn")
    private String _csn;

    public String getCsn() {
        return _csn;
    }
}
