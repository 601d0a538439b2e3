package com.brivitra.patientengagement.homepage;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager;

/**
 * Connects the home page's search web page to the home page: when the page's mobile integration
 * is ready the pending search runs, and the page may fill and focus the header's search field.
 */
public class MyChartWebListener extends MyChartWebViewFragmentManager {

    @Nullable
    private HomePageListener listener;

    /**
     * For the web view fragment that rebuilds its manager: the home page it sits in listens.
     */
    public MyChartWebListener() {
    }

    public MyChartWebListener(HomePageListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreateView(@NonNull MyChartWebViewFragment fragment) {
        if (listener == null && fragment.getParentFragment() instanceof HomePageListener) {
            listener = (HomePageListener) fragment.getParentFragment();
        }
    }

    @Override
    public void onEpicPxMobileIntegrationReady() {
        if (listener != null) {
            listener.submitPendingSearch();
        }
    }

    @Override
    public void setSearchBarInputValue(String searchValue) {
        if (listener != null) {
            listener.setSearchBarInputValue(searchValue);
        }
    }

    @Override
    public void focusSearchBarInput() {
        if (listener != null) {
            listener.focusSearchBarInput();
        }
    }
}
