/*
 * Schedule screen that inflates a layout with a progress bar, calls onGotResults once its view
 * exists, then titles the host activity "Schedule". The host is stored as the callback on attach
 * only when it implements CalendarFragmentCallback. Both references are dropped on detach.
 */
package com.melvolor.sdk.internal.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentActivity;

import com.melvolor.sdk.R;
import com.melvolor.sdk.internal.utils.Log;

import java.util.Collection;
import java.util.Date;

public class CalendarFragment extends TrackableFragment {

    private FragmentActivity activity;
    private CalendarFragmentCallback callback;

    private ProgressBar progressBar;

    /**
     * Contract the host activity implements so that onAttach stores it as the callback.
     */
    public interface CalendarFragmentCallback {
        boolean hasResults();

        Date getCurrentDate();

        Date getMinDate();

        Date getMaxDate();

        Collection<Date> getHighlightedDates();

        void onDateChanged(Date date);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
        if (activity instanceof CalendarFragmentCallback) {
            callback = (CalendarFragmentCallback) activity;
        }
    }

    @Override
    public void onDetach() {
        callback = null;
        activity = null;
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps its fields across configuration changes, while onAttach and
        // onDetach still swap in the new activity.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_calendar, container, false);
        progressBar = (ProgressBar) v.findViewById(R.id.loading_view);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onGotResults();

        // activity was set in onAttach, which runs before the view is created, so it is available
        // here.
        activity.setTitle("Schedule");
    }

    public void onGotResults() {
        Log.e(CalendarFragment.class.getSimpleName(), "onGotResults() not implemented.");
    }


    @Override
    protected String getScreenName() {
        return "Schedule Screen";
    }
}
