package com.brivitra.patientengagement.homepage.itemfeed.webservice.items;

import com.brivitra.patientengagement.homepage.R;

/**
 * The card shown in place of the feed when it could not be loaded.
 */
public class ErrorFeedItem extends FeedItem {

    public enum ErrorType {
        feedFailure
    }

    private final ErrorType errorType;

    public ErrorFeedItem(ErrorType errorType) {
        this.errorType = errorType;
    }

    public ErrorType getErrorType() {
        return errorType;
    }

    @Override
    public int getViewHolderLayoutId() {
        return R.layout.wp_hmp_feed_error;
    }

    @Override
    public boolean shouldShowSideBar() {
        return false;
    }
}
