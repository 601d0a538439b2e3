/*
 * Shows a list of event names built from labels passed in the arguments and sends a tap on to the
 * host's ICalendarDetailsCallback. Labels travel as a serializable list through newInstance and
 * are read back in onCreate. A row index maps straight to a label index, because the names are
 * built in the labels' order.
 */
package com.melvolor.sdk.internal.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.melvolor.sdk.models.CLabel;

import java.util.ArrayList;
import java.util.List;

/**
 * The events of one day when there are several: a list of their names. Tapping a movie opens
 * its details; tapping any other event shows it on the map.
 */
public class CalendarEventsFragment extends TrackableFragment {
    private static final String EXTRA_LABELS = "com.melvolor.sdk.EXTRA_LABELS";

    /**
     * Stays empty unless the arguments carry labels, so a page without them shows an empty list.
     */
    private List<CLabel> labels = new ArrayList<>();
    private CalendarDetailsFragment.ICalendarDetailsCallback callback;

    public static CalendarEventsFragment newInstance(List<CLabel> labels) {
        CalendarEventsFragment f = new CalendarEventsFragment();
        Bundle b = new Bundle(1);
        // Copied into an ArrayList, which is Serializable, so any List the caller passes can go
        // into the bundle.
        b.putSerializable(EXTRA_LABELS, new ArrayList<>(labels));
        f.setArguments(b);
        return f;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The callback is taken only from a host that implements it; otherwise taps do nothing.
        if (context instanceof CalendarDetailsFragment.ICalendarDetailsCallback) {
            callback = (CalendarDetailsFragment.ICalendarDetailsCallback) context;
        }
    }

    @Override
    public void onDetach() {
        callback = null;
        super.onDetach();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null && bundle.getSerializable(EXTRA_LABELS) != null) {
            labels = (List<CLabel>) bundle.getSerializable(EXTRA_LABELS);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(inflater.getContext());
        List<String> names = new ArrayList<>();
        for (CLabel label : labels) {
            names.add(label.getText());
        }
        list.setAdapter(new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener((parent, view, position, id) -> {
            // Taps after onDetach, or with no callback, are ignored.
            if (callback == null) {
                return;
            }
            CLabel label = labels.get(position);
            // A label with a movie opens the movie details; every other label is shown on the map.
            if (label.getMovie() != null) {
                callback.onMovieSelect(label);
            } else {
                callback.showEventOnMap(label);
            }
        });
        return list;
    }

    @Override
    protected String getScreenName() {
        return "Calendar Events Screen";
    }
}
