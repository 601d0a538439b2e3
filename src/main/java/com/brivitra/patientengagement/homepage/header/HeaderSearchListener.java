package com.brivitra.patientengagement.homepage.header;

import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.homepage.FeatureSelectionListener;

/**
 * What the header's search bar asks of the home page: open and close the search page, search
 * as the user types or submits, and open the menu from the bar's person button.
 */
public interface HeaderSearchListener extends FeatureSelectionListener {
    boolean isSearchOpen();

    void openSearch();

    void closeSearch(boolean animate);

    void onSearchCancelled();

    void runSearch(String query, MyChartWebViewFragment.OnAsyncActionCompleteListener listener);

    void notifySearchQueryChanged(String query, MyChartWebViewFragment.OnAsyncActionCompleteListener listener);
}
