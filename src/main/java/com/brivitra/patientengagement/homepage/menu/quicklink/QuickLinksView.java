/*
 * Shows the selected person's quick-link menu items as QuickLinkButtons and keeps two layouts for
 * them: an expanded grid and a collapsed arc. Data arrives through bindMenus, which supplies the
 * model and user context, and through setSelectedPerson. Once both the person and the model are
 * present, loadQuickLinks creates one button per item and replays the last metrics given to
 * updateMetrics. updateMetrics sets each button's grid start frame and arc end frame, and
 * setCollapseOffset moves every button between the two. notifyHeightChanged reports the grid's
 * lowest edge to the QuickLinkListener; the view also chains accessibility traversal order across
 * the buttons and fades itself in and out.
 */
package com.brivitra.patientengagement.homepage.menu.quicklink;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.model.LiveModel;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.homepage.HomePageLayoutUtils;
import com.brivitra.patientengagement.homepage.menu.webservice.MenusLiveModel;
import com.brivitra.patientengagement.homepage.menu.webservice.items.MenuItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * View representing the contents of the 'quick link' menu buttons.
 */
public class QuickLinksView extends FrameLayout implements View.OnLayoutChangeListener {

    /**
     * The list is rebuilt only when the number of quick links changes.
     */
    private List<QuickLinkButton> quickLinkButtons = new ArrayList<>();
    private QuickLinkListener listener;
    private IPEPerson person;
    private UserContext userContext;

    public QuickLinksView(Context context) {
        super(context);
        init();
    }

    public QuickLinksView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public QuickLinksView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public QuickLinksView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        // Starts hidden; setVisibleAnimated is what makes the view visible.
        setVisibility(View.INVISIBLE);
        addOnLayoutChangeListener(this);
    }

    /**
     * Holds the last values given to updateMetrics, so reapplyLayout can replay them after the
     * data or the size changes.
     */
    private class LayoutMetrics {
        private float contentWidth, buttonSpacing, verticalOffset;

        private LayoutMetrics(float contentWidth, float buttonSpacing, float verticalOffset) {
            this.contentWidth = contentWidth;
            this.buttonSpacing = buttonSpacing;
            this.verticalOffset = verticalOffset;
        }
    }

    /**
     * The last bottom reported to the listener, kept so an unchanged value is not reported again.
     */
    private float lastBottom;
    private LayoutMetrics metrics;
    private RecyclerView recyclerView;
    private Animation.AnimationListener animationEndListener;

    private void setupQuicklinkButtons(int buttonCount) {
        // When the count is unchanged, the existing views and their accessibility delegates are
        // kept, and loadQuickLinks simply rebinds the items.
        if (quickLinkButtons.size() == buttonCount) {
            return;
        }

        // clear out button views
        for (QuickLinkButton button : quickLinkButtons) {
            button.clearItem();
            removeView(button);
        }
        quickLinkButtons.clear();

        // add new button views
        for (int i = 0; i < buttonCount; i++) {
            final QuickLinkButton button = new QuickLinkButton(getContext());
            // New buttons receive the recycler view and listener that are current at creation, so
            // buttons made after those setters still get them.
            button.button.setRecyclerView(recyclerView);
            button.setFeatureSelectionListener(listener);
            quickLinkButtons.add(button);
            // WRAP_CONTENT is only a starting point; applyProgress later sets explicit width,
            // height and margins.
            addView(button, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        if (quickLinkButtons.size() > 0) {
            //The first one is traversed after the last header item of the whole view hierarchy
            ViewCompat.setAccessibilityDelegate(quickLinkButtons.get(0).button, new AccessibilityDelegateCompat() {
                @Override
                public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                    // The search starts from the topmost ancestor, so the tagged header view is
                    // found anywhere in the hierarchy.
                    View parent = getTopAncestor(QuickLinksView.this);
                    if (collapseOffset > 0) {
                        //first if the view is in the process of collapsing
                        info.setTraversalAfter(parent.findViewWithTag("ACCESSIBILITY_HEADER_LAST_ITEM_COLLAPSED"));
                    } else {
                        info.setTraversalAfter(parent.findViewWithTag("ACCESSIBILITY_HEADER_LAST_ITEM_EXPANDED"));
                    }
                }
            });

            //Set up the rest of them with traversals
            for (int i = 1; i < quickLinkButtons.size(); i++) {
                // Each button i is traversed after button i-1, which gives the order 0, 1, 2 and
                // so on.
                final int index = i - 1;
                ViewCompat.setAccessibilityDelegate(quickLinkButtons.get(i).button, new AccessibilityDelegateCompat() {
                    @Override
                    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                        super.onInitializeAccessibilityNodeInfo(host, info);
                        info.setTraversalAfter(quickLinkButtons.get(index).button);
                    }
                });
            }
            //Mark the last one
            quickLinkButtons.get(quickLinkButtons.size() - 1).button.setTag("ACCESSIBILITY_QUICKLINK_LAST_ITEM");
        }
    }

    /**
     * Update layout
     */
    public void reapplyLayout() {
        // Does nothing until updateMetrics has been called at least once.
        if (this.metrics != null) {
            updateMetrics(metrics.contentWidth, metrics.buttonSpacing, metrics.verticalOffset);
        }
    }

    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Only a change in width or height counts; a move that keeps the size, such as a 10-pixel
        // shift, is ignored.
        if (Math.abs((left - right)) != Math.abs((oldLeft - oldRight)) || Math.abs(bottom - top) != Math.abs(oldBottom - oldTop)) {
            if (menusModel != null && person != null && userContext != null && menusModel.getQuickLinkMenus(getContext(), userContext) != null && menusModel.getQuickLinkMenus(getContext(), userContext).getValue() != null) { // If we have a quicklinks model to get information from
                reapplyLayout(); // might be a size change, attempt to reapply layout
            }
        }
    }

    public void setQuickLinksListener(QuickLinkListener listener) {
        this.listener = listener;
        for (QuickLinkButton quickLinkButton : quickLinkButtons) {
            quickLinkButton.setFeatureSelectionListener(listener);
        }
    }

    /**
     * Update the recycler view used by each quick link button
     */
    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        for (QuickLinkButton quickLinkButton : quickLinkButtons) {
            quickLinkButton.button.setRecyclerView(recyclerView);
        }
    }

    /**
     * Update the selected person and reload the quick links once menus are bound.
     *
     * @param person The new person model.
     */
    public void setSelectedPerson(IPEPerson person) {
        // only accept the person while fully authenticated
        IApplicationComponentAPI appAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        // A missing application API is treated the same as a fully authenticated session.
        if (appAPI == null || appAPI.isFullyAuthenticated()) {
            this.person = person;
            if (this.menusModel != null) {
                loadQuickLinks(person, this.userContext);
            }
        }
    }

    private void layoutButtonsInGrid(float yOffset) {
        // The start is raised by the padding that QuickLinkButton adds around each button.
        yOffset -= HomePageLayoutUtils.getQuickLinkPadding(getContext());
        HomePageLayoutUtils.MenuLayoutInfo layoutInfo = HomePageLayoutUtils.calculateGridLayout(getContext(), getMeasuredWidth(), quickLinkButtons.size());
        final int numButtons = quickLinkButtons.size();
        final int numColumns = layoutInfo.getColumnCount();
        // For example, 5 buttons in 3 columns gives ceil(5/3) = 2, grouping indices {0,1}, {2,3}
        // and {4}; any index beyond the button count is skipped.
        final int itemsPerColumn = (int) Math.ceil(numButtons / (float) numColumns);
        float maxFrameHeight = 0;
        // The first pass only measures, to find the tallest start frame before any button is
        // placed.
        for (int i = 0; i < numColumns; i++) {
            for (int j = 0; j < itemsPerColumn; j++) {
                int index = (i * itemsPerColumn) + j;
                if (index >= numButtons) {
                    continue;
                }
                quickLinkButtons.get(index).measureButton(layoutInfo.getItemPositions()[index], yOffset, layoutInfo.getItemSize());
                float frameHeight = quickLinkButtons.get(index).getStartFrameHeight();
                if (frameHeight > maxFrameHeight) {
                    maxFrameHeight = frameHeight;
                }
            }
        }
        // In the second pass, all buttons in one group share yOffset, which then grows by the row
        // spacing plus the tallest frame height.
        for (int i = 0; i < numColumns; i++) {
            for (int j = 0; j < itemsPerColumn; j++) {
                int index = (i * itemsPerColumn) + j;
                if (index >= numButtons) {
                    continue;
                }
                quickLinkButtons.get(index).setStartPosition((int) layoutInfo.getItemPositions()[index], (int) yOffset);
                quickLinkButtons.get(index).setStartFrameHeight(maxFrameHeight);
            }
            yOffset += HomePageLayoutUtils.getQuickLinkRowSpacing(getContext()) + maxFrameHeight;
        }
    }

    /**
     * Receives updateMetrics' second value as radius and its third as verticalOffset, and gives
     * each button its collapsed end frame.
     */
    private void layoutOnArc(float radius, float verticalOffset) {
        HomePageLayoutUtils.MenuLayoutInfo layoutInfo = HomePageLayoutUtils.calculateCollapsedLayout(getContext(), getMeasuredWidth(), HomePageLayoutUtils.getCollapsedQuickLinkSize(getContext()), false, quickLinkButtons.size());
        float width = getMeasuredWidth();

        for (int i = 0; i < quickLinkButtons.size(); i++) {
            float verticalOffsetHalfHeight = layoutInfo.getItemSize() / 2f;
            // The first argument is the distance from the view's center to the item's center, so
            // the curve depends on horizontal position.
            float arcOffset = arcOffset(width / 2 - (layoutInfo.getItemPositions()[i] + verticalOffsetHalfHeight), layoutInfo.getItemSize(), radius, verticalOffset);
            quickLinkButtons.get(i).setFrame(layoutInfo.getItemPositions()[i], verticalOffsetHalfHeight + arcOffset, layoutInfo.getItemSize());
        }
    }

    /**
     * Climbs through getRootView until a view is its own root.
     */
    private View getTopAncestor(View toFindRoot) {
        if (toFindRoot.getRootView() == null || toFindRoot.getRootView() == toFindRoot) {
            return toFindRoot;
        }

        return getTopAncestor(toFindRoot.getRootView());
    }

    /**
     * sin(acos(h/r)) equals sqrt(1-(h/r)^2), so a centered item gets the full verticalOffset; e.g.
     * h 0, offset 30, area 40, inset 4 and 5 buttons give 30 - 40 + min(4, 10) = -6.
     */
    private float arcOffset(float hPosition, float areaHeight, float radius, float verticalOffset) {
        double radians = Math.acos(hPosition / radius);
        double sin = Math.sin(radians);
        return (float) (sin * verticalOffset - areaHeight + Math.min(
                HomePageLayoutUtils.getQuickLinkInset(getContext()), areaHeight / (quickLinkButtons.size() - 1)));
    }

    /**
     * Read by the first button's accessibility delegate to choose which header item it follows.
     */
    private float collapseOffset = 0;

    /**
     * The offset is passed straight in as progress, and each button clamps it to the 0 to 1 range.
     */
    public void setCollapseOffset(float offset) {
        collapseOffset = offset;
        for (QuickLinkButton button : quickLinkButtons) {
            button.setProgress(offset);
        }
    }

    private MenusLiveModel menusModel;

    /**
     * Load menu and bind the data to this view.
     */
    public void bindMenus(Context context, UserContext userContext, final MenusLiveModel model) {
        // The model and context are always stored, but the links load only if a person is already
        // set and the quick-link value exists.
        this.menusModel = model;
        this.userContext = userContext;

        if (person != null && menusModel != null && menusModel.getQuickLinkMenus(context, userContext) != null && menusModel.getQuickLinkMenus(context, userContext).getValue() != null) {
            loadQuickLinks(person, this.userContext);
        }
    }

    private void loadQuickLinks(IPEPerson person, UserContext userContext) {
        // Quick links are looked up by the person's identifier.
        MenuItem[] quickLinks = menusModel.getQuickLinks(person.getIdentifier());
        if (quickLinks != null) {
            List<MenuItem> quickLinksList = new ArrayList<>(Arrays.asList(quickLinks));

            setupQuicklinkButtons(quickLinksList.size());
            for (int i = 0; i < quickLinkButtons.size(); i++) {
                if(i < quickLinksList.size()) {
                    // Each item gets the fixed value -1 and the person's color.
                    QuickLinkItem item = new QuickLinkItem(quickLinksList.get(i), -1, person.getColor(getContext()));
                    quickLinkButtons.get(i).bindItem(item);
                } else {
                    quickLinkButtons.get(i).clearItem();
                }
            }
        } else {
            // With no quick links, the existing buttons are cleared but stay in place.
            for(QuickLinkButton quickLink : quickLinkButtons) {
                quickLink.clearItem();
            }
        }
        // Replays the stored metrics so newly created buttons get frames at once.
        reapplyLayout();
    }

    /**
     * The first value is used as the grid's starting y offset, the second as the arc radius and
     * the third as the arc's vertical offset.
     */
    public void updateMetrics(float contentWidth, float buttonSpacing, float verticalOffset) {
        metrics = new LayoutMetrics(contentWidth, buttonSpacing, verticalOffset);
        if (quickLinkButtons.size() != 0) {
            layoutButtonsInGrid(contentWidth);
            layoutOnArc(buttonSpacing, verticalOffset);
        }
        // The height is reported only while the view is visible.
        if (getVisibility() == VISIBLE) {
            notifyHeightChanged(false);
        }
    }

    /**
     * Reports the lowest start-frame bottom minus the padding, e.g. bottoms 120 and 140 with
     * padding 8 give 132, only when it changed or forceUpdate is true.
     */
    public void notifyHeightChanged(boolean forceUpdate) {
        float bottom = 0;
        for (QuickLinkButton button : quickLinkButtons) {
            bottom = Math.max(button.getStartFrameBottom(), bottom);
        }
        if (forceUpdate || lastBottom != bottom) {
            lastBottom = bottom;
            if (listener != null) {
                listener.onHeaderScrolled(bottom - HomePageLayoutUtils.getQuickLinkPadding(getContext()));
            }
        }
    }

    public void setVisibleAnimated(boolean visible, int duration) {
        if (visible) {
            // Showing is refused when there is no model or the last load failed; hiding always
            // goes ahead.
            if (menusModel == null || menusModel.getLoadingStatus() == LiveModel.LoadingStatus.FAILURE) {
                return;
            }
        }

        // A running fade is cancelled, and its pending end listener is called by hand so that an
        // unfinished hide still sets INVISIBLE.
        if (getAnimation() != null && !getAnimation().hasEnded()) {
            getAnimation().setAnimationListener(null);
            getAnimation().cancel();
            if (animationEndListener != null) {
                animationEndListener.onAnimationEnd(getAnimation());
            }
        }

        animationEndListener = null;

        // Animates only on an actual change; a fade-in sets VISIBLE first so the animation can be
        // seen.
        if (visible && getVisibility() != VISIBLE) {
            AlphaAnimation anim = new AlphaAnimation(0, 1);
            anim.setDuration(duration);
            setVisibility(VISIBLE);
            startAnimation(anim);
        } else if (!visible && getVisibility() != INVISIBLE) {
            AlphaAnimation anim = new AlphaAnimation(1, 0);
            anim.setDuration(duration);
            animationEndListener = new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    setVisibility(INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            };
            anim.setAnimationListener(animationEndListener);
            startAnimation(anim);
        }

    }
}
