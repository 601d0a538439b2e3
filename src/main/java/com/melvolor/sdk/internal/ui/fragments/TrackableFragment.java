/*
 * Base fragment that reports its screen name on every onStart and sends one timing event per
 * start, measuring the time until whichever of onStop or onDestroyView comes first.
 */
package com.melvolor.sdk.internal.ui.fragments;

import androidx.fragment.app.Fragment;

import com.melvolor.sdk.CApplication;

public abstract class TrackableFragment extends Fragment {

    private long startTime;
    private boolean reportSent;

    protected abstract String getScreenName();

    @Override
    public void onStart() {
        super.onStart();
        CApplication.TRACKER.trackScreenName(getScreenName());
        startTime = System.currentTimeMillis();
        reportSent = false;
    }

    @Override
    public void onStop() {
        sendReport();
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        sendReport();
        super.onDestroyView();
    }

    /**
     * reportSent blocks a second report after onStop; a zero or negative duration is skipped and
     * left for the later call.
     */
    private void sendReport() {
        if (!reportSent) {
            long duration = System.currentTimeMillis() - startTime;
            if (duration > 0) {
                reportSent = true;
                CApplication.TRACKER.sendTimingEvent("SCREEN_SESSION",
                        "SCREEN_VIEWED",
                        getScreenName(),
                        duration);
            }
        }
    }
}
