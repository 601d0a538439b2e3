/*
 * Feed row that carries a person and a feed total, set through its constructor or setFeedTotal. It
 * is drawn with its own person layout and never shows the side bar, whatever its hidden flag is.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice.items;

import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.homepage.R;

public class PersonFeedItem extends FeedItem {
    int feedTotal;
    IPEPerson person;

    public PersonFeedItem() {}

    public PersonFeedItem(IPEPerson person, int feedTotal) {
        this.person = person;
        this.feedTotal = feedTotal;
    }

    public int getFeedTotal() {
        return feedTotal;
    }

    public IPEPerson getPerson() {
        return person;
    }

    @Override
    public int getViewHolderLayoutId() {
        return R.layout.wp_hmp_feed_person;
    }

    @Override
    public boolean shouldShowSideBar() {
        return false;
    }

    public void setFeedTotal(int feedTotal) {
        this.feedTotal = feedTotal;
    }
}
