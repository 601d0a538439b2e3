package com.brivitra.patientengagement.homepage.header;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.homepage.FeatureSelectionListener;

/**
 * What the header asks of the home page: layout changes, the overlay window it shows its proxy
 * switcher and fun facts in, the feed around those, and the person chosen in the header.
 */
public interface HeaderCallbacks extends FeatureSelectionListener {
    void onLayoutChanged();

    /** The top bar's height changed. */
    void setTopMargin(int topMargin);

    /** An overlay is animating, so the header ignores taps. */
    boolean isOverlayShowing();

    void setOverlayShowing(boolean showing);

    boolean isFunFactsEnabled();

    /** Scrolls the feed to its top and shows the fun facts there. */
    void scrollFeedToTop();

    void addOverlayView(@NonNull ViewGroup view, @NonNull FrameLayout.LayoutParams params);

    /** A tap on the given view, outside the overlay, runs the listener. */
    void addOverlayButton(View button, View.OnClickListener listener);

    View getContentView();

    void animateOverlayFlag(int duration, Animation.AnimationListener listener, boolean status);

    void animateOverlayDuration(int offset, Animation.AnimationListener listener, int duration);

    void setOverlayTouchListener(View.OnClickListener listener, int duration);

    void setOverlayPadding(int left, int top, int right, int bottom);

    /** Collapses the header for an overlay; false when it can't now. */
    boolean tryCollapseHeader();

    void animateQuickLinks(boolean visible, int distance);

    void onHeaderExpandChanged(boolean showing);

    /** The overlay covers the feed: it is hidden. */
    void onFeedStateReset();

    void showFeed();

    void resumeFeedLayout();

    void refreshFeed();

    void switchPerson(IPEPerson person);
}
