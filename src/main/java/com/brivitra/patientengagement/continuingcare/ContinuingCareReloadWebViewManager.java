package com.brivitra.patientengagement.continuingcare;

import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.WebViewUtil;

import java.util.Optional;

/**
 * A custom manager class for Continuing Care. The IMyChartWebViewFragmentManager will be used in a
 * MyChartWebViewFragment and allows custom functionality to be used.
 */
public class ContinuingCareReloadWebViewManager extends ContinuingCareWebViewFragmentManager {

    public ContinuingCareReloadWebViewManager() {}

    @Override
    public boolean allowLaunchOutsideApp() {
        return false;
    }

    @Override
    public void onDetach(MyChartWebViewFragment fragment) {

        // getContext() returns null once the fragment has no host, so the web view reload is
        // skipped rather than given a null context. The superclass detach still always runs.
        Optional.ofNullable(fragment.getContext()).ifPresent((context) -> {
            WebViewUtil.reloadWebViews(context);
        });

        super.onDetach(fragment);
    }
}
