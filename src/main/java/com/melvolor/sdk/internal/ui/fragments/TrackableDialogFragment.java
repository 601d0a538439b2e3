/*
 * Base dialog fragment that reports its screen name once its view is created and sends one timing
 * event for how long it stayed started. The start time resets on each onStart, and whichever of
 * onStop or onDestroyView comes first sends the duration.
 */
package com.melvolor.sdk.internal.ui.fragments;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.melvolor.sdk.CApplication;

public abstract class TrackableDialogFragment extends DialogFragment {

    private long startTime;
    private boolean reportSent;

    protected abstract String getScreenName();

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        CApplication.TRACKER.trackScreenName(getScreenName());
    }

    @Override
    public void onStart() {
        super.onStart();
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
     * reportSent stops the second of onStop and onDestroyView from reporting again; a duration of
     * zero or less sends nothing and leaves the report pending for the next call.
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
