package com.brivitra.patientengagement.homepage.itemfeed.webservice.items;

/**
 * A card of the home page feed: which layout shows it and whether it has the colored side bar.
 */
public abstract class AbstractFeedItem {

    public abstract int getViewHolderLayoutId();

    public boolean shouldShowSideBar() {
        return true;
    }
}
