/*
 * Turns a list of subjects into RecyclerView rows and binds each row to a spacer, a status message
 * or a card. setItems and updateItem rebuild the card list through buildRows, while setLoading and
 * showFeatureError swap the middle of the list for a single message row. Positions 0 and 1 are
 * always the top spacers, so card i sits at adapter position i + 2, and the last position is
 * always the bottom spacer. Cards get this adapter as their callbacks; it hands out the listeners
 * and passes dismissals to the feed view.
 */
package com.brivitra.patientengagement.homepage.itemfeed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.homepage.FeatureSelectionListener;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.itemfeed.viewholders.FeedCellViewHolder;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.Subject;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.AbstractFeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.FastPassFeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.FeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.PersonFeedItem;

import java.util.ArrayList;
import java.util.List;


/**
 * The rows of the feed: two spacers for the header (its expanding part, then its collapsed
 * part), the selected person's cards, a card for each other person with the number of their
 * cards, and a bottom spacer that lets a short feed scroll under the collapsed header. While the
 * feed loads, or when the person's features failed, one row says so instead of the cards.
 */
class FeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements FeedCellViewHolder.Callbacks {

    /**
     * Spacer and message types are negative so they cannot clash with card view types, which are
     * layout resource ids; onCreateViewHolder relies on this sign to tell them apart.
     */
    private static final int TYPE_HEADER_SPACER = -1;
    private static final int TYPE_COLLAPSED_SPACER = -2;
    private static final int TYPE_BOTTOM_SPACER = -3;
    private static final int TYPE_MESSAGE = -4;

    private final FeedView feedView;
    @Nullable
    private FeatureSelectionListener featureSelectionListener;
    @Nullable
    private FastPassFeedItem.IFeedCellPostResponseListener postResponseListener;
    @Nullable
    private UserContext userContext;
    @Nullable
    private IPEPerson person;

    /**
     * Rows between the top spacers and the bottom spacer: the selected person's cards first, then
     * one PersonFeedItem per other person. They are kept but not shown while a message row is up.
     */
    private final List<FeedItem> items = new ArrayList<>();
    /**
     * While loading is true or a message is set, one message row replaces the cards; loading takes
     * precedence when both hold.
     */
    private boolean loading;
    @Nullable
    private String message;
    /**
     * Header heights in pixels: the top spacer gets their difference and the second spacer gets
     * the collapsed height.
     */
    private int expandedOffset;
    private int collapsedOffset;
    /**
     * Height of the last row, the bottom spacer.
     */
    private int bottomSpacerHeight;

    FeedAdapter(FeedView feedView, FeatureSelectionListener featureSelectionListener,
                FastPassFeedItem.IFeedCellPostResponseListener postResponseListener) {
        this.feedView = feedView;
        this.featureSelectionListener = featureSelectionListener;
        this.postResponseListener = postResponseListener;
    }

    void setUserContext(UserContext userContext) {
        this.userContext = userContext;
    }

    void setFeatureSelectionListener(FeatureSelectionListener listener) {
        featureSelectionListener = listener;
    }

    void setPostResponseListener(FastPassFeedItem.IFeedCellPostResponseListener listener) {
        postResponseListener = listener;
    }

    void setOffsets(int expandedOffset, int collapsedOffset) {
        this.expandedOffset = expandedOffset;
        this.collapsedOffset = collapsedOffset;
        // Rebinds only positions 0 and 1, the two spacers these offsets size.
        notifyItemRangeChanged(0, 2);
    }

    void setHeaderSpacerHeight(int height, RecyclerView recyclerView) {
        // An unchanged height causes no rebind.
        if (height == bottomSpacerHeight) {
            return;
        }
        bottomSpacerHeight = height;
        // RecyclerView rejects adapter notifications while it computes layout; in that case only
        // the stored height changes, and the spacer picks it up at its next bind.
        if (!recyclerView.isComputingLayout()) {
            notifyItemChanged(getItemCount() - 1);
        }
    }

    void setLoading(boolean loading) {
        this.loading = loading;
        // Starting a load drops any earlier error; ending one leaves the message as it is.
        if (loading) {
            message = null;
        }
        notifyDataSetChanged();
    }

    /**
     * Shows the given error in place of the cards.
     */
    void showFeatureError(String errorTitle) {
        loading = false;
        message = errorTitle;
        notifyDataSetChanged();
    }

    /**
     * Shows the person's cards, then one card for each other person with cards.
     */
    void setItems(Context context, List<Subject> subjects, @Nullable IPEPerson person) {
        this.person = person;
        loading = false;
        message = null;
        items.clear();
        items.addAll(buildRows(subjects, person));
        notifyDataSetChanged();
    }

    /**
     * Shows the subjects after an item changed; true when the feed on screen changed.
     */
    boolean updateItem(List<Subject> subjects, FeedItem changedItem) {
        // Checked against the old rows, before they are replaced.
        boolean shown = items.contains(changedItem);
        List<FeedItem> rows = buildRows(subjects, person);
        // Counts as a change when the changed item was on screen or the rebuilt list differs; the
        // adapter is refreshed either way.
        boolean changed = shown || !rows.equals(items);
        items.clear();
        items.addAll(rows);
        notifyDataSetChanged();
        return changed;
    }

    /**
     * The adapter position of the item; -1 if it is not shown.
     */
    int getPosition(AbstractFeedItem item) {
        int index = items.indexOf(item);
        // Adds 2 for the top spacers, so the card at index 2 is at position 4. While a message row
        // replaces the cards, they have no position and -1 is returned.
        return index < 0 || loading || message != null ? -1 : index + 2;
    }

    void refresh() {
        notifyDataSetChanged();
    }

    private List<FeedItem> buildRows(@Nullable List<Subject> subjects, @Nullable IPEPerson person) {
        List<FeedItem> rows = new ArrayList<>();
        // Null subjects give an empty list.
        if (subjects == null) {
            return rows;
        }
        List<FeedItem> others = new ArrayList<>();
        for (Subject subject : subjects) {
            // A subject belongs to the selected person when no person is selected, when the
            // subject has no person id, or when the ids match ignoring case. With no person
            // selected, every subject's cards are shown inline.
            boolean selected = person == null || subject.getPersonId() == null
                    || subject.getPersonId().equalsIgnoreCase(person.getIdentifier());
            if (selected) {
                rows.addAll(subject.getFeedItems());
            } else if (!subject.getFeedItems().isEmpty()) {
                IPEPerson other = subject.getPerson(userContext);
                if (other != null) {
                    others.add(new PersonFeedItem(other, subject.getFeedItems().size()));
                }
            }
        }
        // Person cards go after all inline cards, in subject order.
        rows.addAll(others);
        return rows;
    }

    private boolean showsMessage() {
        return loading || message != null;
    }

    @Override
    public int getItemCount() {
        // Three spacers plus either one message row or the cards. For example, 4 cards give 7 rows
        // (0 and 1 are spacers, 2 to 5 are cards, 6 is the bottom spacer), and no cards give 3.
        return 3 + (showsMessage() ? 1 : items.size());
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_HEADER_SPACER;
        }
        if (position == 1) {
            return TYPE_COLLAPSED_SPACER;
        }
        // Checked before the message test so the bottom spacer stays last in both modes.
        if (position == getItemCount() - 1) {
            return TYPE_BOTTOM_SPACER;
        }
        if (showsMessage()) {
            return TYPE_MESSAGE;
        }
        // A card's view type is its item's layout id, which FeedCellViewHolder inflates.
        return items.get(position - 2).getViewHolderLayoutId();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Must come before the negative check below, since the message type is also negative.
        if (viewType == TYPE_MESSAGE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.wp_hmp_feed_message, parent, false);
            return new RecyclerView.ViewHolder(view) {
            };
        }
        if (viewType < 0) {
            View spacer = new View(parent.getContext());
            // Height starts at 0; onBindViewHolder sets the real height on each bind.
            spacer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
            return new RecyclerView.ViewHolder(spacer) {
            };
        }
        return new FeedCellViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        if (type == TYPE_HEADER_SPACER || type == TYPE_COLLAPSED_SPACER || type == TYPE_BOTTOM_SPACER) {
            // Expanded 300 and collapsed 120 give a 180 top spacer and a 120 second spacer, 300 in
            // all; a negative difference clamps to 0.
            int height = type == TYPE_HEADER_SPACER ? Math.max(0, expandedOffset - collapsedOffset)
                    : type == TYPE_COLLAPSED_SPACER ? collapsedOffset : Math.max(0, bottomSpacerHeight);
            ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
            params.height = height;
            holder.itemView.setLayoutParams(params);
        } else if (type == TYPE_MESSAGE) {
            TextView text = holder.itemView.findViewById(R.id.wp_feed_text);
            View progress = holder.itemView.findViewById(R.id.wp_feed_loading);
            progress.setVisibility(loading ? View.VISIBLE : View.GONE);
            // Loading shows the spinner and the loading text; otherwise the stored error is shown
            // with no spinner.
            text.setText(loading ? holder.itemView.getContext().getString(R.string.wp_home_feed_loading) : message);
        } else {
            ((FeedCellViewHolder) holder).bind(items.get(position - 2), person, userContext, this);
        }
    }

    @Nullable
    @Override
    public FeatureSelectionListener getFeatureSelectionListener() {
        return featureSelectionListener;
    }

    @Nullable
    @Override
    public FastPassFeedItem.IFeedCellPostResponseListener getPostResponseListener() {
        return postResponseListener;
    }

    @Override
    public void dismissItem(FeedItem item, String dismissAction) {
        // Passes the dismissal to the feed view; the adapter itself removes no row here.
        feedView.dismissItem(item, dismissAction);
    }

}
