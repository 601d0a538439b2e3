/*
 * Builds each card's frame in code, inflates the row's layout into it once per holder, and fills
 * it on every bind. bind takes one path per item: a Cell content view handles everything itself,
 * person cards show a name and a count, and linked-organization and error cards get their own text
 * or a retry button. All other items get text, an optional title and details, an icon and action
 * buttons. Cards reach the feed's listeners and dismissal through Callbacks, which FeedAdapter
 * implements.
 */
package com.brivitra.patientengagement.homepage.itemfeed.viewholders;

import android.content.Context;
import android.text.TextUtils;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.images.IImageLoaderListener;
import com.brivitra.patientengagement.core.images.ImageLoader;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.homepage.FeatureSelectionListener;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.itemfeed.views.FeedActionButtonsControl;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.ErrorFeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.FastPassFeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.FeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.H2GMessageFeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.MyChartCentralFeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.PersonFeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.ResultGroupFeedItem;

import java.util.Set;

/**
 * A card of the feed: a side bar in the person's color and the card's content, inflated from
 * the item's layout into {@code wp_feed_item_content}. A content view that is a {@link Cell} binds
 * itself; other cards show their icon, text and buttons.
 */
public class FeedCellViewHolder extends RecyclerView.ViewHolder {

    /**
     * A card's content view that shows its item in its own way.
     */
    public interface Cell {
        void bind(FeedItem item, @Nullable IPEPerson person, @Nullable UserContext userContext, Callbacks callbacks);
    }

    /**
     * What the cards report to the feed.
     */
    public interface Callbacks {
        @Nullable
        FeatureSelectionListener getFeatureSelectionListener();

        @Nullable
        FastPassFeedItem.IFeedCellPostResponseListener getPostResponseListener();

        /**
         * dismissAction is the launch URI of the action button that was tapped.
         */
        void dismissItem(FeedItem item, String dismissAction);
    }

    private final View sideBar;
    private final FrameLayout contentFrame;
    /**
     * Inflated once in the constructor; because the view type is the layout id, a holder keeps the
     * same content for its whole life.
     */
    private final View contentView;

    public FeedCellViewHolder(ViewGroup parent, int layoutId) {
        super(createFrame(parent.getContext()));
        LinearLayout frame = (LinearLayout) itemView;
        // Child order comes from createFrame: the side bar is at 0 and the content frame at 1.
        sideBar = frame.getChildAt(0);
        contentFrame = (FrameLayout) frame.getChildAt(1);
        // Inflated with the content frame as parent so its layout params suit a FrameLayout, then
        // added by hand.
        contentView = LayoutInflater.from(parent.getContext()).inflate(layoutId, contentFrame, false);
        contentFrame.addView(contentView);
    }

    private static View createFrame(Context context) {
        LinearLayout frame = new LinearLayout(context);
        frame.setOrientation(LinearLayout.HORIZONTAL);
        // 8dp at the sides and 4dp at the top and bottom, so two cards stand 8dp apart.
        int margin = (int) UiUtil.convertDPtoPX(context, 8);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(margin, margin / 2, margin, margin / 2);
        frame.setLayoutParams(params);
        frame.setBackgroundResource(R.drawable.wp_hmp_feed_card_background);
        View sideBar = new View(context);
        frame.addView(sideBar, new LinearLayout.LayoutParams((int) UiUtil.convertDPtoPX(context, 4), ViewGroup.LayoutParams.MATCH_PARENT));
        FrameLayout content = new FrameLayout(context);
        content.setId(R.id.wp_feed_item_content);
        // Zero width with weight 1 fills the width left after the 4dp side bar.
        frame.addView(content, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        return frame;
    }

    public View getContentView() {
        return contentView;
    }

    public void bind(FeedItem item, @Nullable IPEPerson person, @Nullable UserContext userContext, Callbacks callbacks) {
        Context context = itemView.getContext();
        sideBar.setVisibility(item.shouldShowSideBar() ? View.VISIBLE : View.GONE);
        if (person != null) {
            sideBar.setBackgroundColor(person.getColor(context));
        }
        // Cells bind themselves and skip every step below.
        if (contentView instanceof Cell) {
            ((Cell) contentView).bind(item, person, userContext, callbacks);
            return;
        }
        // Person, linked-organization and error cards return early, so they get no icon or
        // actions.
        if (item instanceof PersonFeedItem) {
            bindPerson((PersonFeedItem) item, callbacks);
            return;
        }
        if (item instanceof H2GMessageFeedItem) {
            setText(R.id.wp_feed_text, h2gMessage(context, (H2GMessageFeedItem) item));
            return;
        }
        if (item instanceof ErrorFeedItem) {
            // Retry asks the feature listener to run a refresh action for the person. The listener
            // is read at click time, so nothing happens if none is set then.
            FeedActionButtonsControl.RefreshAction refresh = new FeedActionButtonsControl.RefreshAction(context.getString(R.string.wp_home_feed_try_again));
            View retry = contentView.findViewById(R.id.wp_feed_retry);
            retry.setOnClickListener(view -> {
                if (callbacks.getFeatureSelectionListener() != null) {
                    callbacks.getFeatureSelectionListener().openMenuAction(context, person, refresh);
                }
            });
            return;
        }
        setText(R.id.wp_feed_text, item.getDisplayText());
        // Result groups and central items add a title and details to the text set above; other
        // items show only the text.
        if (item instanceof ResultGroupFeedItem) {
            ResultGroupFeedItem results = (ResultGroupFeedItem) item;
            setText(R.id.wp_feed_title, results.getTitleDisplayText());
            setText(R.id.wp_feed_details, results.getResultGroupDetailsText());
            View comment = contentView.findViewById(R.id.wp_feed_comment);
            comment.setVisibility(results.shouldShowNewCommentText() ? View.VISIBLE : View.GONE);
            ((TextView) comment).setText(results.getNewCommentText());
        } else if (item instanceof MyChartCentralFeedItem) {
            setText(R.id.wp_feed_title, ((MyChartCentralFeedItem) item).getHeaderText());
            setText(R.id.wp_feed_details, ((MyChartCentralFeedItem) item).getSummaryText());
        }
        // Icon and actions are optional: layouts that lack these ids skip them.
        ImageView icon = contentView.findViewById(R.id.wp_feed_icon);
        if (icon != null) {
            bindIcon(icon, item.getIcon(context), person);
        }
        FeedActionButtonsControl actions = contentView.findViewById(R.id.wp_feed_actions);
        if (actions != null) {
            // A tapped action dismisses this item, passing the action's launch URI as the dismiss
            // action.
            actions.bind(item, person, callbacks.getFeatureSelectionListener(),
                    action -> callbacks.dismissItem(item, action.getLaunchUri()));
        }
    }

    private void bindPerson(PersonFeedItem item, Callbacks callbacks) {
        Context context = itemView.getContext();
        IPEPerson cardPerson = item.getPerson();
        setText(R.id.wp_feed_text, cardPerson != null ? cardPerson.getNickname(context, true) : "");
        // The plural form is chosen by the count, which is also the format argument; a count of 1
        // gives the singular string filled with 1.
        setText(R.id.wp_feed_details, context.getResources().getQuantityString(R.plurals.wp_home_feed_person_items, item.getFeedTotal(), item.getFeedTotal()));
        if (cardPerson != null) {
            // Replaces the selected person's color, set in bind, with the card's own person's
            // color.
            sideBar.setBackgroundColor(cardPerson.getColor(context));
        }
    }

    /**
     * What the linked organizations' card says: which of them loaded.
     */
    private static String h2gMessage(Context context, H2GMessageFeedItem item) {
        Set<String> names = item.getLoadedOrgNames();
        switch (item.getOrgStatus()) {
            // Lists every loaded name joined by ", "; names A and B give "A, B".
            case LessThanTwoSuccessfulOrgs:
                return context.getString(R.string.wp_home_feed_h2g_some_loaded, TextUtils.join(", ", names));
            case MoreThanTwoSuccessfulOrgs:
                // Shows one name from the set plus how many others loaded; three names give the
                // first one iterated and 2.
                return context.getString(R.string.wp_home_feed_h2g_many_loaded, names.iterator().next(), names.size() - 1);
            case OldServer:
                return context.getString(R.string.wp_home_feed_h2g_old_server);
            // Any other status uses the none-loaded text.
            default:
                return context.getString(R.string.wp_home_feed_h2g_none_loaded);
        }
    }

    private void setText(int id, @Nullable CharSequence text) {
        TextView view = contentView.findViewById(id);
        if (view != null) {
            view.setText(text);
            // Null or empty text hides the view so a blank line takes no space; an id missing from
            // the layout is ignored.
            view.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
        }
    }

    private static void bindIcon(ImageView icon, @Nullable IImageDataSource source, @Nullable IPEPerson person) {
        // Cleared first so a recycled icon never shows the previous card's image while the new one
        // loads.
        icon.setImageDrawable(null);
        // Tagging the view with the source lets the callbacks below drop results from an earlier
        // bind of this view.
        icon.setTag(R.id.wp_feed_icon, source);
        if (source == null) {
            icon.setVisibility(View.GONE);
            return;
        }
        icon.setVisibility(View.VISIBLE);
        ImageLoader.loadImage(icon.getContext(), source, new IImageLoaderListener() {
            @Override
            public void onImageLoaded(BitmapDrawable image, IImageDataSource loaded) {
                // Identity check: if a newer bind has replaced the tag, this image belongs to
                // another card.
                if (icon.getTag(R.id.wp_feed_icon) != source) {
                    return;
                }
                if (person != null) {
                    // Icons are tinted with the person's color when a person is selected.
                    image.setTint(person.getColor(icon.getContext()));
                }
                icon.setImageDrawable(image);
            }

            @Override
            public void onImageLoadFailed(@NonNull IImageDataSource failed) {
                if (icon.getTag(R.id.wp_feed_icon) != source) {
                    return;
                }
                // A failed load hides the icon rather than leaving an empty gap.
                icon.setVisibility(View.GONE);
            }
        });
    }
}
