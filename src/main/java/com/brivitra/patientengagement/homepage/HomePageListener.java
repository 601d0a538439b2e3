package com.brivitra.patientengagement.homepage;

/**
 * What the home page's search web page asks of the home page.
 */
public interface HomePageListener {
    /** The search page is ready: run what the user asked for before it was. */
    void submitPendingSearch();

    void focusSearchBarInput();

    /** The page put a query in the search field. */
    void setSearchBarInputValue(String value);

    void refreshFeed();

    void onFeedReloaded();
}
