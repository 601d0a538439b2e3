/*
 * Shows one movie's details. newInstance puts a TMovie into the arguments, onCreate reads it back,
 * and onCreateView fills the poster, title and short description. The buy button opens the ticket
 * URI of the movie's first show time through an ACTION_VIEW intent, so the system picks the app
 * that handles it. The host is stored as ICalendarDetailsCallback on attach when the context
 * implements it, and cleared on detach.
 */
package com.melvolor.sdk.internal.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvolor.sdk.R;
import com.melvolor.sdk.api.NetworkModule;
import com.melvolor.sdk.api.modules.v1_1.tms.TMovie;
import com.nostra13.universalimageloader.core.ImageLoader;

public class CalendarMovieFragment extends TrackableFragment {
    /**
     * Key for the movie in the arguments bundle.
     */
    private static final String EXTRA_MOVIE = "com.melvolor.sdk.EXTRA_DATE";

    private TMovie movie;
    private CalendarDetailsFragment.ICalendarDetailsCallback callback;

    public static CalendarMovieFragment newInstance(TMovie movie) {
        CalendarMovieFragment f = new CalendarMovieFragment();
        Bundle b = new Bundle(1);
        // putSerializable accepts only Serializable values, so TMovie must implement that
        // interface.
        b.putSerializable(EXTRA_MOVIE, movie);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Tests the context passed to onAttach directly rather than going through getActivity.
        if (context instanceof CalendarDetailsFragment.ICalendarDetailsCallback) {
            callback = (CalendarDetailsFragment.ICalendarDetailsCallback) context;
        }
    }

    @Override
    public void onDetach() {
        callback = null;
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // movie stays null without arguments, yet onCreateView reads it, so the fragment must
            // be created through newInstance.
            movie = (TMovie) bundle.getSerializable(EXTRA_MOVIE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_label_movie_calendar, container, false);
        ImageView aivIcon = (ImageView) v.findViewById(R.id.aivIcon);
        TextView tvTitle = (TextView) v.findViewById(R.id.tvTitle);
        TextView tvDescription = (TextView) v.findViewById(R.id.tvDescription);
        View fabBuy = v.findViewById(R.id.fabBuy);

        // Without a preferred image, the icon keeps whatever the layout sets.
        if (movie.getPreferredImage() != null)
            ImageLoader.getInstance().displayImage(
                    NetworkModule.v1_1().tms().getImageUrl(
                            movie.getPreferredImage()
                    ),
                    aivIcon
            );

        tvTitle.setText(movie.getTitle());
        tvDescription.setText(movie.getShortDescription());

        fabBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the first show time is used; with no show times the tap does nothing.
                if (!movie.getShowTimes().isEmpty()) {
                    String url = movie.getShowTimes().get(0).getTicketUri();

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                }

            }
        });

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected String getScreenName() {
        return "Movie Details Screen";
    }
}
