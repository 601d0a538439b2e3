/*
 * Content view for an in-progress encounter card. bind sets its text and a fixed transition name,
 * and a tap hands the feature listener a MyChartNowCellAction built from the item and this view.
 * The action takes its id, text and icon from the item and uses a fixed launch URI. It also pairs
 * the card with its transition name so the opened screen can animate from it.
 */
package com.brivitra.patientengagement.homepage.itemfeed.viewholders;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.FeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.MyChartNowFeedItem;
import com.brivitra.patientengagement.homepage.menu.HomeMenuAction;

/**
 * The card of a hospital stay or emergency visit in progress: a tap opens MyChartNow, the card
 * moving into its header.
 */
public class MyChartNowFeedCell extends LinearLayout implements FeedCellViewHolder.Cell {

    /**
     * Opens MyChartNow for the card's encounter.
     */
    public static class MyChartNowCellAction implements HomeMenuAction {
        private final MyChartNowFeedItem item;
        /**
         * The card view is kept so the transition can start from it.
         */
        private final View cell;

        MyChartNowCellAction(MyChartNowFeedItem item, View cell) {
            this.item = item;
            this.cell = cell;
        }

        @Override
        public String getId() {
            // The action's id is the item's now-context id.
            return item.getNowContextId();
        }

        @Override
        public CharSequence getDisplayText() {
            return item.getDisplayText();
        }

        @Override
        public String getLaunchUri() {
            // The same for every card; the item supplies only the id, text and icon.
            return "epichttp://MyChartNow/Home";
        }

        @Nullable
        @Override
        public IImageDataSource getIcon(@Nullable Context context) {
            return item.getIcon(context);
        }

        /** The card, shared with MyChartNow's header in the transition. */
        @SuppressWarnings("unchecked")
        public Pair<View, String>[] getTransitionView() {
            // A single pair: the card and the transition name set in bind.
            return new Pair[]{new Pair<>(cell, cell.getTransitionName())};
        }
    }

    public MyChartNowFeedCell(Context context) {
        super(context);
    }

    public MyChartNowFeedCell(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void bind(FeedItem item, @Nullable IPEPerson person, @Nullable UserContext userContext, FeedCellViewHolder.Callbacks callbacks) {
        ((TextView) findViewById(R.id.wp_feed_text)).setText(item.getDisplayText());
        // Every card gets the same name, which getTransitionView reads back.
        setTransitionName("MyChartNow");
        setOnClickListener(view -> {
            // The listener is read at tap time; taps on other item types, or with no listener set
            // at that moment, do nothing.
            if (item instanceof MyChartNowFeedItem && callbacks.getFeatureSelectionListener() != null) {
                callbacks.getFeatureSelectionListener().openMenuAction(getContext(), person, new MyChartNowCellAction((MyChartNowFeedItem) item, this));
            }
        });
    }
}
