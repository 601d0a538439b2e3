/*
 * Shows a scrolling feed of subjects in a RecyclerView whose first item is a header that collapses
 * as the list scrolls up, with a banner that appears when some organizations fail to load.
 * bindFeed stores the offsets, listener and model, then observes the model's LiveData so that each
 * new list reaches updateItems through onChanged. updateItems does not fill the adapter until
 * setReadyForDisplay(true) has been called. A scroll listener turns the scroll offset into a
 * collapse fraction, reports it to the FeedCollapseListener, resizes the header spacer and snaps
 * the header fully open or closed when a user scroll stops. Offer responses from FastPass cells
 * return through handlePostResponse and handlePostFailure, which rebind or remove cells and show
 * toasts, while menu and deep-link selections are passed to the listener.
 */
package com.brivitra.patientengagement.homepage.itemfeed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI;
import com.brivitra.patientengagement.core.component.IH2GOrgPopupComponentAPI;
import com.brivitra.patientengagement.core.component.IHomePageComponentAPI;
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.deeplink.DeepLinkOption;
import com.brivitra.patientengagement.core.deeplink.DeepLinkParam;
import com.brivitra.patientengagement.core.model.LiveModel;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.ui.H2GErrorBannerView;
import com.brivitra.patientengagement.core.utilities.AccessibilityUtil;
import com.brivitra.patientengagement.core.utilities.AlertUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.homepage.FeatureSelectionListener;
import com.brivitra.patientengagement.homepage.HomePageLayoutUtils;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.itemfeed.viewholders.FastPassFeedCell;
import com.brivitra.patientengagement.homepage.itemfeed.viewholders.FeedCellViewHolder;
import com.brivitra.patientengagement.homepage.itemfeed.views.FeedActionButtonsControl;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.ItemFeedLiveModel;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.RespondToOfferResponse;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.Subject;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.AbstractFeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.FastPassFeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.FeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.UpcomingVisitFeedItem;
import com.brivitra.patientengagement.homepage.menu.HomeMenuAction;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Custom frame layout for displaying feed items in the home tab.
 */
public class FeedView extends FrameLayout implements ItemFeedLiveModel.FeedObserver, H2GErrorBannerView.IH2GErrorBannerListener, FastPassFeedItem.IFeedCellPostResponseListener, FeatureSelectionListener {

    /**
     * Position 0 is the header, whose scroll offset drives the collapse value, and
     * scrollPastHeader and snapToEdge treat position 1 as the top of the content below it;
     * updateHeaderSpacer counts positions 2 through the second-to-last as body cells.
     */
    private RecyclerView recycler;
    private FeedAdapter adapter;
    private LinearLayoutManager layoutManager;
    private H2GErrorBannerView h2gErrorBanner;
    private UserContext userContext;
    private ItemFeedLiveModel model;

    /**
     * The two offsets differ by the scroll distance over which the collapse value goes from 0 to
     * 1: with expanded 600 and collapsed 200 the delta is 400, so a scroll offset of 100 gives
     * 0.25.
     */
    private int fullyCollapsedOffset;
    private int fullyExpandedOffset;

    private enum ScrollDirection { UP, DOWN }
    /**
     * Holds the direction of the last user scroll and decides which threshold snapToEdge applies;
     * setFullyExpandedOffset also sets it before a non-animated snap.
     */
    private ScrollDirection scrollDirection;
    /**
     * True while a smooth scroll started here is running, so that reaching the idle state does not
     * trigger snapToEdge against it; a user drag clears it.
     */
    private boolean scrollingProgrammatically;

    /**
     * Until this is true, updateItems returns before handing items to the adapter, and
     * setFullyExpandedOffset only records its value.
     */
    private boolean readyForDisplay;
    /**
     * Offset received before the view was ready; setReadyForDisplay applies it, but only when it
     * is greater than zero.
     */
    private int pendingExpandedOffset;
    /**
     * Set by dismissItem so that the next onScrolled, caused by the removal, skips the direction,
     * spacer and collapse updates and only scrolls back to the top if the header is not fully
     * collapsed.
     */
    private boolean skipNextScroll = false;

    /**
     * Assigned in bindFeed; openMenuAction, openDeepLink and notifyCollapseChanged check it for
     * null before use.
     */
    private FeedCollapseListener feedListener;

    /**
     * Each constructor calls initViews, so the inflated layout, banner, adapter and scroll
     * listener exist whichever constructor layout inflation uses.
     */
    public FeedView(Context context) {
        super(context);
        initViews();
    }

    public FeedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public FeedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    public FeedView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }


    /**
     * Fires when a single item of the feed changes.
     *
     * @param feed the updated feed
     * @param unobservedData  the changed item
     */
    @Override
    public void onFeedChanged(@Nullable Object feed, Object unobservedData) {
        // The model passes the whole subject list and the single changed FeedItem, both as Object,
        // so they are cast here before the adapter update.
        onItemChanged((List<Subject>) feed, (FeedItem) unobservedData);
    }


    /**
     * Sets whether or not the H2G error message banner should be visible.
     * @param show true to display the banner; otherwise false
     */
    public void updateH2GErrorBanner(boolean show) {
        // Shows the banner only if show is true, at least one organization failed and
        // organizations are not pending. After onDismissH2GErrorBanner sets pending, a call with
        // true therefore keeps the banner hidden. The model must already be bound.
        setH2GErrorBannerVisibility(show && model.getFailedOrganizations() != null && !model.getFailedOrganizations().isEmpty() && !model.isOrganizationsPending());
    }

    public ItemFeedLiveModel getLiveModel() {
        return model;
    }

    public boolean getReadyForDisplay() {
        return readyForDisplay;
    }

    public RecyclerView getRecyclerView() {
        return recycler;
    }

    /**
     * Sets the visibility of the H2G error message banner and clears its accessibility traversal order.
     * @param show requested visibility of the banner
     */
    private void setH2GErrorBannerVisibility(boolean show) {
        h2gErrorBanner.setVisibility(show ? View.VISIBLE : View.GONE);
        // The delegate is replaced on every call. Clearing the traversal-after target keeps
        // TalkBack from ordering the banner after another view, which matters because updateItems
        // can move the banner into a different parent.
        ViewCompat.setAccessibilityDelegate(h2gErrorBanner, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setTraversalAfter(null);
            }
        });
    }

    @Override
    public void handlePostFailure(AbstractFeedItem feedCell) {
        //FastPass specific events
        if (feedCell instanceof FastPassFeedItem) {
            //Toasting Generic Error that wasn't returned by webservice
            ToastUtil.makeText(getContext(), R.string.wp_home_feed_unspecified_error, Toast.LENGTH_LONG).show();
            // getPosition gives -1 when the item is no longer in the adapter, and
            // findViewByPosition then returns null, so only a cell that is currently laid out
            // receives onPostFailure.
            int refreshPos = adapter.getPosition(feedCell);
            View view =layoutManager.findViewByPosition(refreshPos);
            if (view != null) {
                // The cell's own view is the first child of this content container; an empty
                // container is skipped.
                ViewGroup frameLayout = view.findViewById(R.id.wp_feed_item_content);
                if (frameLayout.getChildCount() > 0) {
                    View child = frameLayout.getChildAt(0);
                    if (child instanceof FastPassFeedCell) {
                        FastPassFeedCell fastPassFeedCell = (FastPassFeedCell)child;
                        fastPassFeedCell.onPostFailure();
                    }
                }
            }
            //refresh the cell
            if (refreshPos != -1) {
                // Rebinds the item whether or not its view was on screen, so an off-screen cell
                // also shows its reset state when it scrolls back in.
                adapter.notifyItemChanged(refreshPos);
            }
        }
    }

    @Override
    public void handlePostResponse(@Nullable Object response, AbstractFeedItem feedCell) {
        // Responses from other cell types, and responses of other types, are ignored.
        if( feedCell instanceof FastPassFeedItem && response instanceof RespondToOfferResponse) {
            handleOfferResponse((FastPassFeedItem)feedCell, (RespondToOfferResponse)response);
        }
    }

    /**
     * Scroll the Feed View past the header (to top of the first feed item)
     * Only if the header is not already collapsed.
     */
    public void scrollPastHeader() {
        // A value of 1 means the header is already collapsed, so no scroll is started.
        if (getCalculatedCollapseValue() < 1.0f) {
            RecyclerView.SmoothScroller sm = new LinearSmoothScroller(getContext()) {
                @Override
                protected int getVerticalSnapPreference() {
                    return LinearSmoothScroller.SNAP_TO_START;
                }
            };
            // SNAP_TO_START brings the top of position 1 to the top of the list, which scrolls the
            // header fully out of view.
            sm.setTargetPosition(1);
            // Set before the scroll starts so that the idle state at the end of this scroll does
            // not call snapToEdge.
            scrollingProgrammatically = true;
            // Makes the spacer 3000dp tall so the list has enough height below position 1 for it
            // to reach the top even when the feed items are short; updateHeaderSpacer recomputes
            // the spacer on later scrolls.
            adapter.setHeaderSpacerHeight((int)UiUtil.convertDPtoPX(getContext(), 3000), recycler);
            layoutManager.startSmoothScroll(sm);
        }
    }

    /**
     * @return A value representing how collapsed the view is.
     * 0 represents fully expanded, 1 represents fully collapsed.
     */
    private float getCalculatedCollapseValue() {
        // If the header is not the first visible item, it has scrolled away completely and the
        // value is 1.
        if(layoutManager.findFirstVisibleItemPosition() == 0) {

            float collapseState = 0f;
            //if the layout is changed to match parent height, we will end up dividing by zero
            if(getOffsetDelta() != 0) {
                // Scroll offset divided by the offset delta, then clamped to the range 0 to 1; a
                // scroll of 500 with a delta of 400 gives 1.25, which is clamped to 1, and a delta
                // of 0 leaves the value at 0.
                collapseState = (float)recycler.computeVerticalScrollOffset() / (float)getOffsetDelta();
            }
            if (collapseState < 0f) {
                collapseState = 0f;
            } else if (collapseState > 1f) {
                collapseState = 1f;
            }
            return collapseState;
        }
        return 1f;
    }

    private int getOffsetDelta() {
        // Positive while the expanded offset is larger than the collapsed one, which is the layout
        // the collapse calculation expects.
        return fullyExpandedOffset - fullyCollapsedOffset;
    }

    public void scrollToTop() {
        RecyclerView.SmoothScroller sm = new LinearSmoothScroller(getContext()) {
            @Override
            protected int getVerticalSnapPreference() {
                return LinearSmoothScroller.SNAP_TO_START;
            }
        };
        // Targeting position 0 with SNAP_TO_START shows the whole header, expanding it.
        sm.setTargetPosition(0);
        scrollingProgrammatically = true;
        layoutManager.startSmoothScroll(sm);
    }

    //only scrolls to the top if the header isn't fully collapsed
    public void scrollToTopIfCollapsed() {
        // Does nothing when fully collapsed, so a reader who has scrolled into the items is not
        // pulled back up.
        if (getCalculatedCollapseValue() < 1.0f) {
            scrollToTop();
        }
    }

    /**
     * Inflate the layout view for the FeedView.
     */
    private void initViews() {
        // The layout is inflated without a root and then added with explicit MATCH_PARENT
        // parameters so that it fills this frame.
        FrameLayout view = (FrameLayout)LayoutInflater.from(getContext()).inflate(R.layout.wp_hmp_feed, null);
        addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        h2gErrorBanner = view.findViewById(R.id.wp_hmp_h2g_banner);
        h2gErrorBanner.setTag("ACCESSIBILITY_H2G_ERROR_BANNER");
        h2gErrorBanner.setBannerText(getResources().getString(R.string.wp_home_feed_h2g_toast_error));

        h2gErrorBanner.setListener(this);
        // The banner starts hidden; updateItems decides later whether it should be shown.
        setH2GErrorBannerVisibility(false);

        recycler = view.findViewById(R.id.wp_home_recycler_view);
        adapter = new FeedAdapter(this, this, this);
        layoutManager = new LinearLayoutManager(getContext());
        recycler.setLayoutManager(layoutManager);
        recycler.setAdapter(adapter);
        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                switch (newState) {
                    // A user drag takes over from any programmatic scroll, so the flag is cleared
                    // and the next idle state snaps the header.
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        scrollingProgrammatically = false;
                        break;
                    case RecyclerView.SCROLL_STATE_IDLE:
                        // An idle state after a user scroll or fling snaps the header to fully
                        // open or fully closed with animation.
                        if (!scrollingProgrammatically) {
                            snapToEdge(true);
                        }
                        break;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // This one callback, produced by a dismissal, is consumed without recording a
                // direction, and the flag is reset so later scrolls are handled normally.
                if (skipNextScroll) {
                    scrollToTopIfCollapsed();
                    skipNextScroll = false;
                } else {
                    super.onScrolled(recyclerView, dx, dy);
                    // A positive dy means the content moved toward later items, which collapses
                    // the header, and this is recorded as UP.
                    scrollDirection = dy > 0 ? ScrollDirection.UP : ScrollDirection.DOWN;
                    // Posted to the main looper so the spacer change happens after this scroll
                    // callback returns rather than inside it.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            updateHeaderSpacer();
                        }
                    });

                    // Reports the new collapse fraction to the listener on every user or
                    // programmatic scroll.
                    notifyCollapseChanged();
                }
            }
        });
    }

    /**
     * Updates the loading view header object in the adapter.
     */
    private void updateHeaderSpacer() {
        // The full height of this view, used as the space the header and body share when the whole
        // list fits.
        int feedHeight = getMeasuredHeight();

        //if we can see a view 2 before the bottom of the list, then we can see everything below the body feed.
        //This means we need to ensure that we pad the header so it shrinks to fit when such a view is on the screen.
        int firstVisibleView = layoutManager.findFirstVisibleItemPosition();
        int lastVisibleView = layoutManager.findLastVisibleItemPosition();
        int cumulativeDisplayedBodyHeight = 0;
        // Padding is computed only when the header or the item after it is first visible and the
        // list is shown down to its second-to-last position; otherwise the spacer is set to 0.
        if (firstVisibleView == 0 || firstVisibleView == 1) {
            if (lastVisibleView >= adapter.getItemCount() - 2) {
                // Adds the measured content height of each body cell that currently has a view
                // holder; positions without a holder add nothing.
                for (int i = 2; i < adapter.getItemCount() - 1; i++) {
                    RecyclerView.ViewHolder viewHolder = recycler.findViewHolderForAdapterPosition(i);
                    if (viewHolder != null) {
                        if (viewHolder instanceof FeedCellViewHolder) {
                            if (((FeedCellViewHolder) viewHolder).getContentView() != null) {
                                cumulativeDisplayedBodyHeight += ((FeedCellViewHolder) viewHolder).getContentView().getMeasuredHeight();
                            }
                        }
                    }
                }
                // The spacer fills the height not taken by the collapsed header and the body, so
                // the header can still collapse fully: a height of 1000, a collapsed offset of 200
                // and a body of 300 give a spacer of 500.
                cumulativeDisplayedBodyHeight = feedHeight - fullyCollapsedOffset - cumulativeDisplayedBodyHeight;
            }
        }
        adapter.setHeaderSpacerHeight(cumulativeDisplayedBodyHeight, recycler);
    }

    /**
     * Shows the loading view and attempts to load the feed.
     */
    private void showLoading() {
        // Shows the loading item and asks the model to force a reload.
        adapter.setLoading(true);
        model.setForceReload(true);
    }

    /**
     * Shows the proxy feature error for the given proxy information.
     * @param proxy information about the proxy
     */
    private void showProxyFeatureError(IPEPerson proxy) {
        // The title names the proxy by nickname; the forced reload is turned off because the
        // feature load has already failed.
        String errorTitle = getResources().getString(R.string.wp_home_remote_proxies_feature_error_card_title, proxy.getNickname());
        adapter.showFeatureError(errorTitle);
        model.setForceReload(false);
    }

    /**
     * Updates the RecyclerView with the feed items provided.
     *
     * @param items the subjects to display
     */
    public void updateItems(@Nullable List<Subject> items) {
        // While the model is loading, only the loading state is shown and the items are ignored.
        if(model.getLoadingStatus() == LiveModel.LoadingStatus.LOADING) {
            adapter.setLoading(true);
            return;
        }

        // A missing person is treated as UNKNOWN, which lets the update continue to rendering.
        IAuthenticationComponentAPI.FeatureLoadStatus status = model.getPerson() != null ? model.getPerson().getFeatureLoadStatus() : IAuthenticationComponentAPI.FeatureLoadStatus.UNKNOWN;

        if(status == IAuthenticationComponentAPI.FeatureLoadStatus.LOADING) {
            showLoading();
            return;
        }

        status = model.getPerson() != null ? model.getPerson().getFeatureLoadStatus() : IAuthenticationComponentAPI.FeatureLoadStatus.UNKNOWN;

        if(status == IAuthenticationComponentAPI.FeatureLoadStatus.FAILED) {
            showProxyFeatureError(model.getPerson());
            return;
        }
        // Once the feature status is neither loading nor failed, the forced reload is cleared.
        model.setForceReload(false);

        // Items that arrive before the view is ready are dropped here; setReadyForDisplay reads
        // the LiveData value again when the view becomes ready.
        if(!readyForDisplay) {
            return;
        }

        // A null list leaves the adapter unchanged, but the banner check and the scroll to top
        // still run.
        if(items != null) {
            adapter.setItems(getContext(), items, model.getPerson());
        }

        // The banner condition matches updateH2GErrorBanner: there are failed organizations and
        // organizations are not pending.
        if(model.getFailedOrganizations() != null && model.getFailedOrganizations().size() > 0 && !model.isOrganizationsPending()) {
            setH2GErrorBannerVisibility(true);
            // Moves the banner out of this view into the nearest top-level frame ancestor so it is
            // drawn above the rest of the screen, keeping its layout parameters. If no such
            // ancestor exists, it stays where it is.
            ViewGroup appComponent = findTopLevelGroup(FeedView.this);
            if (appComponent != null) {
                LayoutParams layoutParams = (LayoutParams) h2gErrorBanner.getLayoutParams();
                ((ViewGroup) h2gErrorBanner.getParent()).removeView(h2gErrorBanner);
                appComponent.addView(h2gErrorBanner, layoutParams);
            }
            String orgName = "";
            if(model.getFailedOrganizations().size() > 0) {
                orgName = ((PEOrganizationInfo) model.getFailedOrganizations().get(0)).getOrganizationName();
            }
            // Resets the banner to the generic error text from resources.
            h2gErrorBanner.setBannerText(getResources().getString(R.string.wp_home_feed_h2g_toast_error));
        } else {
            setH2GErrorBannerVisibility(false);
        }

        // Every update that gets this far ends by scrolling to position 0, expanding the header.
        scrollToTop();
    }

    /**
     * Recursive utility to find a parent ViewGroup that will exist
     * above everything else on the screen.
     *
     * @param v view to check
     * @return parent view group
     */
    private static FrameLayout findTopLevelGroup(ViewGroup v) {
        // Returns null once the climb reaches a view whose parent is missing or is not a
        // ViewGroup.
        if(v == null || v.getParent() == null || !(v.getParent() instanceof ViewGroup)) {
            return null;
        }
        // A match needs both the wp_top_level id and the FrameLayout type; otherwise the search
        // moves up one parent per recursive call.
        if(((ViewGroup)v.getParent()).getId() == R.id.wp_top_level && v.getParent() instanceof FrameLayout) {
            return (FrameLayout)v.getParent();
        }
        else {
            return findTopLevelGroup((ViewGroup)v.getParent());
        }
    }

    /**
     * Lets the adapter apply a single changed item. Under TalkBack, a real change also scrolls to
     * the top and calls the listener's onFeedInvalidated, which in DefaultFeedListener sends a
     * focus event.
     */
    public void onItemChanged(List<Subject> feedItems, FeedItem changedItem) {
        //make sure the item hasn't been visually dismissed before the response came back.
        boolean changed = adapter.updateItem(feedItems, changedItem);

        //notify that the dataset has been altered for TalkBack support
        if (changed && AccessibilityUtil.isTalkBackEnabled(getContext())) {
            scrollToTop();
            // force update on talkback
            feedListener.onFeedInvalidated(this);
        }
    }

    @Override
    public void onChanged(@Nullable Object obj) {
        // The LiveData observer registered in bindFeed delivers the list here as Object.
        List<Subject> feed = (List<Subject>)obj;
        updateItems(feed);
    }

    /**
     * Removes the provided item from the model.
     * @param feedItem item to remove
     */
    public void dismissItem(FeedItem feedItem, String dismissAction) {
        // The flag is set before the removal so that the scroll the removal triggers is handled by
        // the skip path in onScrolled.
        skipNextScroll = true;
        model.removeFeedItem(feedItem, dismissAction);
    }

    /**
     * Updates the view based on the response to the selected offer.
     *
     * @param cell the cell for the action
     * @param response response to the offer selection
     */
    private void handleOfferResponse(FastPassFeedItem cell, RespondToOfferResponse response) {
        // The cell may have been removed while the request was in progress, and then the response
        // is ignored without a toast.
        int index = adapter.getPosition(cell);
        if(index == -1) { //the cell is no longer in the feed
            return;
        }
        if (response.getStatus() == RespondToOfferResponse.OfferResponseStatus.SUCCESS) {
            // A successful decline removes the offer; a successful accept makes the cell visible
            // again and rebinds it.
            if(response.getRequestType() == FastPassFeedItem.RequestType.DECLINE) {
                model.removeFeedItem(cell, null);
            }
            else if(response.getRequestType() == FastPassFeedItem.RequestType.ACCEPT) {

                cell.setHidden(false);
                int updateIndex = adapter.getPosition(cell);
                if(updateIndex != -1) {
                    adapter.notifyItemChanged(updateIndex);
                }

                // If the accepted offer replaces an existing appointment, each subject's items are
                // searched for an upcoming visit with the same csn. Both loops stop at the first
                // match, and only that visit is removed.
                if (response.getStatus() == RespondToOfferResponse.OfferResponseStatus.SUCCESS && !StringUtils.isNullOrWhiteSpace(cell.getExistingAppointmentCsn())) {
                    //dismiss the appointment card
                    LiveData<List<Subject>> feed = model.observeFeed(getContext(), userContext);
                    FeedItem appt = null;
                    if(feed.getValue() != null) {
                        for(Subject s : feed.getValue()) {
                            for(FeedItem item : s.getFeedItems()) {
                                if(item instanceof UpcomingVisitFeedItem) {
                                    UpcomingVisitFeedItem upcoming = (UpcomingVisitFeedItem)item;
                                    if(upcoming.getCsn() != null && upcoming.getCsn().equals(cell.getExistingAppointmentCsn())) {
                                        appt = item;
                                        break;
                                    }
                                }
                            }
                            if(appt != null) {
                                break;
                            }
                        }
                    }

                    if(appt != null) {
                        model.removeFeedItem(appt, null);
                    }
                }

            }
        }
        //else if response failed but FastPass Card is still active, refresh
        else if (cell.getOfferStatus() == FastPassFeedItem.OfferStatus.ACTIVE) {
            // A failed response on an offer that is still active makes the cell visible again and
            // rebinds it so the user can respond once more.
            cell.setHidden(false);
            int updateIndex = adapter.getPosition(cell);
            if(updateIndex != -1) {
                adapter.notifyItemChanged(updateIndex);
            }
        }
        else{ //the FastPass Card wasn't active, refresh the feed
            // Otherwise the whole feed is refreshed through a RefreshAction, which the listener
            // handles; DefaultFeedListener turns it into a home page feed invalidation.
            openMenuAction(getContext(), null, new FeedActionButtonsControl.RefreshAction());
        }

        // A message from the service is shown as a toast for any outcome and ends the method.
        if (!StringUtils.isNullOrWhiteSpace(response.getMessage())) {
            ToastUtil.makeText(getContext(), response.getMessage(), Toast.LENGTH_LONG).show();
            return;
        }

        // With no message, SUCCESS and FAILURE finish silently; any other status falls through to
        // the generic error toast.
        if (response.getStatus() == RespondToOfferResponse.OfferResponseStatus.FAILURE || response.getStatus() == RespondToOfferResponse.OfferResponseStatus.SUCCESS) {
            return;
        }

        //Toasting Generic Error that wasn't returned by webservice
        ToastUtil.makeText(getContext(), R.string.wp_home_feed_unspecified_error, Toast.LENGTH_LONG).show();
    }

    /**
     * Called when the H2G health source error banner is dismissed. Makes the banner invisible.
     */
    @Override
    public void onDismissH2GErrorBanner() {
        // Hides the banner and marks organizations as pending, so updateItems and
        // updateH2GErrorBanner keep it hidden until the model clears that state.
        setH2GErrorBannerVisibility(false);
        model.setOrganizationsPending(true);
        if (AccessibilityUtil.isTalkBackEnabled(getContext())) {
            scrollToTop();
            // force update on talkback
            feedListener.onFeedInvalidated(this);
        }
    }

    @Override
    public void onSelectedH2GErrorBanner() {
        // The popup comes from the component provider, and its title is pluralized by the number
        // of failed organizations.
        IH2GOrgPopupComponentAPI popupComponent =  ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.HappyTogetherOrgPopup, IH2GOrgPopupComponentAPI.class);
        String title = getResources().getQuantityString(R.plurals.wp_home_feed_h2g_error_title, model.getFailedOrganizations().size());
        DialogFragment fragment = popupComponent.getH2gErrorPopup(model.getFailedOrganizations(), title, false);
        FragmentManager fragmentManager = null;
        // The dialog is shown only when the context is an AppCompatActivity; other contexts create
        // the fragment but never display it.
        if(getContext() instanceof AppCompatActivity) {
            fragmentManager = ((AppCompatActivity)getContext()).getSupportFragmentManager();
        }

        if(fragmentManager != null) {
            fragment.show(fragmentManager, "h2g_error");
        }
    }

    public void refreshAdapter() {
        if (adapter != null) {
            adapter.refresh();
        }
    }

    /**
     * Only stores the value; the adapter gets the new collapsed offset through bindFeed or the
     * next change of the expanded offset.
     */
    public void setFullyCollapsedOffset(int fullyCollapsedOffset) {
        this.fullyCollapsedOffset = fullyCollapsedOffset;
    }

    public void setFullyExpandedOffset(int fullyExpandedOffset) {
        // Before the view is ready, the value is only recorded and is applied later by
        // setReadyForDisplay.
        if (!readyForDisplay) {
            pendingExpandedOffset = fullyExpandedOffset;
            return;
        }

        int previousOffset = this.fullyExpandedOffset;
        if (previousOffset != fullyExpandedOffset && adapter != null) {
            // A larger offset means the header grew, so the direction is DOWN: changing 400 to 600
            // snaps toward the expanded state unless the collapse value is above 0.8. An equal
            // value changes nothing.
            ScrollDirection expandedDirection = fullyExpandedOffset > previousOffset ? ScrollDirection.DOWN : ScrollDirection.UP;
            this.fullyExpandedOffset = fullyExpandedOffset;
            adapter.setOffsets(fullyExpandedOffset, fullyCollapsedOffset);
            scrollDirection = expandedDirection;
            // Jumps without animation so the list matches the new offsets straight away.
            snapToEdge(false);
        }
    }

    public void setReadyForDisplay(boolean readyForDisplay) {
        // Repeating the current value, or calling before bindFeed has set the model, does nothing.
        // Setting false still takes effect and stops later updateItems calls from rendering.
        if (this.readyForDisplay == readyForDisplay || model == null) {
            return;
        }
        this.readyForDisplay = readyForDisplay;
        // Applies an offset that arrived early; a pending value of 0 is never applied.
        if (pendingExpandedOffset > 0) {
            setFullyExpandedOffset(pendingExpandedOffset);
        }


        // Reads the current feed again because updates delivered before the view was ready were
        // dropped; an empty or missing list waits for the observer.
        LiveData<List<Subject>> feedData = model.observeFeed(getContext(), userContext);
        if(feedData != null && feedData.getValue() != null && feedData.getValue().size() > 0) {
            updateItems(feedData.getValue());
        }
    }

    private void snapToEdge(boolean animate) {
        // At 1 the header is fully collapsed and there is nothing to snap.
        float collapseValue = getCalculatedCollapseValue();
        if(collapseValue < 1){
            // Scrolling UP collapses once the value passes 0.2, and scrolling DOWN collapses only
            // past 0.8; otherwise the header expands. A value of 0.5 collapses while moving UP and
            // expands while moving DOWN.
            if ((scrollDirection == ScrollDirection.UP && collapseValue > .2f) || (scrollDirection == ScrollDirection.DOWN && collapseValue > .8f)) {
                if (animate){
                    LinearSmoothScroller sm = new LinearSmoothScroller(getContext()) {
                        @Override
                        protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                            // The base value is milliseconds per pixel, so doubling it makes the
                            // snap take twice as long as a default smooth scroll.
                            return super.calculateSpeedPerPixel(displayMetrics) * 2;
                        }

                        @Override
                        protected int getVerticalSnapPreference() {
                            return LinearSmoothScroller.SNAP_TO_START;
                        }
                    };
                    sm.setTargetPosition(1);
                    layoutManager.startSmoothScroll(sm);
                }  else {
                    // Without animation the list jumps so that position 1 is at the top at once.
                    layoutManager.scrollToPosition(1);
                }
            } else {
                if (animate) {
                    LinearSmoothScroller sm = new LinearSmoothScroller(getContext()) {
                        @Override
                        protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                            return super.calculateSpeedPerPixel(displayMetrics) * 2;
                        }

                        @Override
                        protected int getVerticalSnapPreference() {
                            return LinearSmoothScroller.SNAP_TO_START;
                        }
                    };
                    sm.setTargetPosition(0);
                    layoutManager.startSmoothScroll(sm);
                } else {
                    // Without animation the list jumps back to the header at once.
                    layoutManager.scrollToPosition(0);
                }
            }
        }
    }

    /**
     * Animate the feed based on the direction of where the user dragged
     * or released the list. It will only snap to the top or the bottom
     * of the feed.
     */
    public void snapCollapse() {
        // Ignores direction: above 0.5 it collapses, at or below 0.5 (including 0) it expands, and
        // at exactly 1 it does nothing.
        float collapseValue = getCalculatedCollapseValue();
        if(collapseValue < 1 && collapseValue > 0.5) {
            scrollPastHeader();
        } else if (collapseValue <= 0.5) {
            scrollToTop();
        }
    }

    /**
     * Notify the listener that the collapse value needs to be updated.
     */
    public void notifyCollapseChanged() {
        if (feedListener != null) {
            // Sends the same clamped 0 to 1 fraction that snapToEdge uses; nothing is sent if no
            // listener is bound.
            feedListener.onCollapseChanged(getCalculatedCollapseValue());
        }
    }

    /**
     * Applies the current layout insets to the H2G error banner.
     */
    public void updateBannerInsets() {
        if (h2gErrorBanner != null) {
            // Passes the system insets from HomePageLayoutUtils to the banner, which works even
            // after the banner has been moved into the top-level frame.
            h2gErrorBanner.updateInsets(HomePageLayoutUtils.getSystemInsets());
        }
    }

    /**
     * Interface that is called by the FeedView when various changes to
     * the feed is invoked.
     */
    public interface FeedCollapseListener extends FeatureSelectionListener{
        /**
         * Called by the FeedView when we need to invalidate any cached
         * values that are feed specific.
         *
         * @param view the feed to invalidate
         */
        void onFeedInvalidated(FeedView view);

        /**
         * Method that is called by the FeedView when the view is scrolled
         * up or down.
         *
         * @param value float that represents the how collapsed the feed is
         */
        void onCollapseChanged(float value);
    }

    /**
     * Sets the contents of the FeedView.
     *
     * @param owner lifecyle owner with which to link the feed data
     * @param userContext user context with which to link the feed data
     * @param fullyCollapsedOffset the offset of the feed when it is fully collapsed
     * @param fullyExpandedOffset the offset of the feed when it is fully expanded
     * @param model lifecycle model to get feed data from
     * @param feedListener listener for the feed view
     */
    public void bindFeed(LifecycleOwner owner,
                         UserContext userContext,
                         int fullyCollapsedOffset,
                         int fullyExpandedOffset,
                         ItemFeedLiveModel model,
                         FeedCollapseListener feedListener) {
        this.fullyCollapsedOffset = fullyCollapsedOffset;
        this.fullyExpandedOffset = fullyExpandedOffset;
        adapter.setOffsets(fullyExpandedOffset, fullyCollapsedOffset);
        this.userContext = userContext;


        this.feedListener = feedListener;
        adapter.setUserContext(userContext);
        adapter.setFeatureSelectionListener(this);
        adapter.setPostResponseListener(this);
        this.model = model;

        LiveData<List<Subject>> feedData = model.observeFeed(getContext(), this.userContext);
        feedData.observe(owner, this);
        //only call updateItems directly if the feed data's value is non-null
        //otherwise just rely on the observer
        if(feedData.getValue() != null && feedData.getValue().size() > 0) {
            updateItems(feedData.getValue());
        }
    }

    /**
     * Default implementation for {@link FeedCollapseListener}.
     */
    public static class DefaultFeedListener implements FeedCollapseListener {

        @Override
        public void onFeedInvalidated(FeedView feedView) {
            // A focus event on the feed makes accessibility services report the feed again after
            // its contents change.
            feedView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
        }

        @Override
        public void onCollapseChanged(float value) { }

        @Override
        public void openMenuAction(Context context, IPEPerson proxy, HomeMenuAction menuSelected) {
            // A refresh action becomes a home page feed invalidation; any other action is opened
            // as a deep link from its launch URI, with no remote organization.
            if (menuSelected instanceof FeedActionButtonsControl.RefreshAction) {
                notifyFeedInvalidated(context);
            } else {
                String menuSelectedLaunchUri = menuSelected.getLaunchUri();
                openDeepLink(context, proxy, menuSelectedLaunchUri, null);
            }
        }

        @Override
        public void openDeepLink(Context context, IPEPerson proxy, String menuSelectedLaunchUri, String remoteOrgId) {
            IDeepLinkComponentAPI internalDeepLinkManager = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class);
            // Nothing happens without both a proxy and a registered deep link component.
            if (proxy != null && internalDeepLinkManager != null) {
                Map<DeepLinkParam, String> params = new HashMap<>();
                // The link carries the proxy's identifier, plus a remote organization id only when
                // one is given, and asks for the person context to be switched.
                params.put(DeepLinkParam.WprId, proxy.getIdentifier());
                if(!StringUtils.isNullOrWhiteSpace(remoteOrgId)) {
                    params.put(DeepLinkParam.RemoteOrgId, remoteOrgId);
                }
                Set<DeepLinkOption> options = new HashSet<>();
                options.add(DeepLinkOption.SwitchPersonContext);

                // The app-review link first shows a warning dialog and runs the deep link only
                // from its OK button; the dialog is shown through the context cast to
                // AppCompatActivity.
                if (StringUtils.schemeInsensitiveCompare(menuSelectedLaunchUri, DeepLinkFeatureIdentifier.MOBILE_APP_REVIEW.getFeatureString(), true)) {
                    IApplicationComponentAPI app = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
                    if (app != null) {
                        // The warning is built from three resource paragraphs separated by blank
                        // lines and includes the store name and the app's display name.
                        String message = context.getResources().getString(R.string.wp_app_review_warning_message_p1, context.getResources().getString(R.string.wp_app_review_android_store_name)) + "\n\n" +
                                context.getResources().getString(R.string.wp_app_review_warning_message_p2, app.getAppDisplayName(context)) + "\n\n" +
                                context.getResources().getString(R.string.wp_app_review_warning_message_p3);
                        AlertUtil.AlertDialogFragment alertDialogFragment = AlertUtil.makeAlertFragment(
                                context,
                                (IPETheme)null,
                                (CharSequence)context.getResources().getString(R.string.wp_core_generic_warning),
                                (CharSequence)message,
                                false
                        );
                        alertDialogFragment.addOKButton(context, (dialog, which) -> {
                            internalDeepLinkManager.execute(context, menuSelectedLaunchUri, params, options);
                        });
                        alertDialogFragment.show(((AppCompatActivity)context).getSupportFragmentManager(), null);
                    }
                } else {
                    internalDeepLinkManager.execute(context, menuSelectedLaunchUri, params, options);
                }
            }
        }

        private void notifyFeedInvalidated(Context context) {
            // Does nothing if no home page component is registered.
            IHomePageComponentAPI homePage = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.HomePage, IHomePageComponentAPI.class);
            if (homePage != null) {
                homePage.notifyFeedInvalidated(context);
            }
        }
    }

    @Override
    public void openMenuAction(Context context, IPEPerson proxy, HomeMenuAction menuSelected) {
        if (feedListener != null) {
            feedListener.openMenuAction(context, proxy, menuSelected);
        }
    }

    @Override
    public void openDeepLink(Context context, IPEPerson person, String deepLinkRawUri, String remoteOrgId) {
        if (feedListener != null) {
            feedListener.openDeepLink(context, person, deepLinkRawUri, remoteOrgId);
        }
    }
}
