/*
 * Shows a two-column staggered grid of movie cards, one for each label passed in. newInstance
 * stores the list in the arguments and onCreate reads it back. onViewCreated installs a
 * MoviewAdapter only when the host implements ICalendarDetailsCallback. A tap travels from
 * CardHolder to the adapter as a position. The adapter turns the position into its label and hands
 * it to an OnLabelClickListener, which calls the host's onMovieSelect with that label.
 */
package com.melvolor.sdk.internal.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.melvolor.sdk.R;
import com.melvolor.sdk.api.NetworkModule;
import com.melvolor.sdk.api.modules.v1_1.tms.TMovie;
import com.melvolor.sdk.models.CLabel;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CalendarMoviesFragment extends TrackableFragment {
    private static final String EXTRA_LABELS = "com.melvolor.sdk.EXTRA_LABELS";

    private RecyclerView rvLabels;
    private FragmentActivity activity;
    private List<CLabel> labels;

    private CalendarDetailsFragment.ICalendarDetailsCallback callback;

    public static CalendarMoviesFragment newInstance(List<CLabel> labels) {
        CalendarMoviesFragment f = new CalendarMoviesFragment();
        Bundle b = new Bundle(1);
        // The cast needs a list whose runtime class is Serializable, such as ArrayList; any other
        // list throws ClassCastException here.
        b.putSerializable(EXTRA_LABELS, (Serializable) labels);
        f.setArguments(b);
        return f;
    }

    public CalendarMoviesFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
        if (activity instanceof CalendarDetailsFragment.ICalendarDetailsCallback) {
            callback = (CalendarDetailsFragment.ICalendarDetailsCallback) activity;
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

        Bundle bundle = getArguments();
        if (bundle != null) {
            // Unchecked cast back to the list stored by newInstance; it stays null when there are
            // no arguments.
            labels = (List<CLabel>) bundle.getSerializable(EXTRA_LABELS);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_ads_list, container, false);
        rvLabels = (RecyclerView) v.findViewById(R.id.recycler_view);
        TextView tvNoLabelMessage = (TextView) v.findViewById(R.id.empty_view);
        // The empty message is hidden, so an empty list shows a blank grid.
        tvNoLabelMessage.setVisibility(View.INVISIBLE);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without a host implementing the callback, no adapter is set and the grid stays empty.
        if (callback != null) {
            // Two columns scrolling vertically, with cards of different heights staggered.
            rvLabels.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
            rvLabels.setAdapter(new MoviewAdapter(activity, labels, new OnLabelClickListener() {
                @Override
                public void onLabelClick(CLabel label) {
                    callback.onMovieSelect(label);
                }
            }));
        }
    }


    @Override
    protected String getScreenName() {
        return "Movies Details Screen";
    }

    /**
     * Binds one card per label, showing the title and poster of the label's movie, and maps card
     * taps back to labels.
     */
    private static class MoviewAdapter
            extends RecyclerView.Adapter<CardHolder>
            implements OnItemClickListener {

        private List<CLabel> labels;

        private LayoutInflater inflater;

        private OnLabelClickListener labelClickListener;

        MoviewAdapter(Context context, List<CLabel> labels, OnLabelClickListener labelClickListener) {
            inflater = LayoutInflater.from(context);
            // Copying the list keeps later changes to the caller's list out of the adapter; a null
            // list throws NullPointerException here.
            this.labels = new ArrayList<>(labels);
            this.labelClickListener = labelClickListener;
        }

        @Override
        public CardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.list_item_movie, parent, false);
            return new CardHolder(view, this);
        }

        @Override
        public void onBindViewHolder(CardHolder holder, int position) {
            // Each label must carry a non-null movie.
            TMovie movie = labels.get(position).getMovie();

            holder.name.setText(movie.getTitle());
            if (movie.getPreferredImage() != null) {
                ImageLoader.getInstance().displayImage(
                        NetworkModule.v1_1().tms().getImageUrl(
                                movie.getPreferredImage()
                        ),
                        holder.image
                );
            } else {
                // Setting the fallback icon also replaces any poster left over on a recycled card.
                holder.image.setImageResource(R.drawable.ic_launcher);
            }
        }

        @Override
        public int getItemCount() {
            return labels.size();
        }

        /**
         * Receives a position from CardHolder and turns it into the label at that index of the
         * adapter's own copy.
         */
        @Override
        public void onItemClick(int position) {
            if (labelClickListener != null) {
                labelClickListener.onLabelClick(labels.get(position));
            }
        }
    }

    /**
     * The holder only knows positions; the adapter, which owns the list, implements this interface
     * and turns positions into labels.
     */
    private interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * The adapter fires this with the tapped label, and the fragment passes it on to
     * onMovieSelect.
     */
    private interface OnLabelClickListener {
        void onLabelClick(CLabel label);
    }

    private static class CardHolder
            extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        private TextView name;
        private ImageView image;
        private OnItemClickListener onItemClickListener;

        /**
         * Each holder registers itself as its root view's click listener, so a tap anywhere on the
         * card counts.
         */
        CardHolder(View itemView, final OnItemClickListener onItemClickListener) {
            super(itemView);

            name = (TextView) itemView.findViewById(R.id.name);
            image = (ImageView) itemView.findViewById(R.id.image);

            this.onItemClickListener = onItemClickListener;

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (onItemClickListener != null) {
                // getAdapterPosition gives where the item sits in the adapter at tap time, not
                // where it was when bound.
                onItemClickListener.onItemClick(getAdapterPosition());
            }
        }
    }
}
