/*
 * Builds a set of leaf buttons and one centre button stacked at the middle of a FrameLayout, then
 * animates the leaves outward along an arc and back. reInit creates the views and calls the
 * subclass hooks. openMenu and closeMenu each run a ValueAnimator, one at a time, that feeds
 * place() a fraction between 0 and 1. At the animator's end the opened state is updated, leaves
 * are hidden after closing, and FlowerMenuListener is notified. A leaf click reports the leaf's
 * index; a centre click may toggle the menu and then reaches every added centre listener.
 */
package com.melvolor.sdk.internal.ui.widgets.flowermenu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.melvolor.sdk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Radial menu: a centre button and leaves that fan out around it on an arc from the start angle
 * to the end angle (degrees, 0 pointing right, negative upwards). Subclasses give the centre and
 * each leaf their look in initCenter and initLeaf, and say whether a centre tap opens and closes
 * the menu.
 */
public abstract class FlowerMenu extends FrameLayout {

    private static final int ANIMATION_DURATION = 300;

    public interface OnLeafClickListener {
        void onLeafClick(int position);
    }

    public interface OnLeafLongClickListener {
        boolean onLeafLongClick(int position);
    }

    public interface FlowerMenuListener {
        void onMenuBeginOpening();

        void onMenuOpened();

        void onMenuBeginClosing();

        void onMenuClosed();
    }

    protected FlowerMenuItem centerLeaf;
    protected FlowerMenuItem[] leaves = new FlowerMenuItem[0];

    /**
     * Read from the leavesCount attribute in init. setLeavesCount changes it, but the change takes
     * effect only at the next reInit.
     */
    private int leavesCount = 3;
    /**
     * The angles are read on every place() call, so new angles apply from the next animation or
     * forced close without a reInit.
     */
    private int startAngle = -150;
    private int endAngle = 30;
    /**
     * Changes only when an animation ends or the menu is rebuilt or force-closed, never while an
     * animation runs.
     */
    private boolean opened;
    /**
     * Non-null exactly while an open or close animation runs; openMenu and closeMenu refuse to
     * start while it is set.
     */
    private ValueAnimator animator;
    private Drawable leafBackground;
    private Drawable centerLeafBackground;
    private OnLeafClickListener onLeafClickListener;
    private OnLeafLongClickListener onLeafLongClickListener;
    private FlowerMenuListener flowerMenuListener;
    private final List<OnClickListener> centerClickListeners = new ArrayList<>();

    public FlowerMenu(Context context) {
        super(context);
        // init runs inside the constructor, so the subclass hooks initLeaf and initCenter are
        // called before any subclass field has been assigned.
        init(context, null);
    }

    public FlowerMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public FlowerMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public FlowerMenu(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    protected void init(Context context, AttributeSet attrs) {
        // Leaves are translated beyond the menu's own bounds, so children must not be clipped to
        // it.
        setClipChildren(false);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FlowerMenu);
        leavesCount = a.getInteger(R.styleable.FlowerMenu_leavesCount, leavesCount);
        a.recycle();
        reInit();
    }

    protected abstract void initCenter(FlowerMenuItem centerLeaf);

    protected abstract void initLeaf(FlowerMenuItem leaf, int position);

    protected abstract boolean openCloseMenuOnCenterClick();

    /**
     * Rebuilds the centre and the leaves from the current count and angles; the menu ends closed.
     */
    public void reInit() {
        // Cancels any running animation, with its listeners removed, first, so its end callback
        // cannot change the state of the rebuilt menu.
        cancelAnimation();
        removeAllViews();
        opened = false;
        int size = dp(48);
        leaves = new FlowerMenuItem[leavesCount];
        for (int i = 0; i < leavesCount; i++) {
            // A copy of the loop index for the click lambdas, which need an effectively final
            // value.
            final int position = i;
            FlowerMenuItem leaf = newItem(size, leafBackground);
            leaf.setOnClickListener(v -> {
                if (onLeafClickListener != null) {
                    onLeafClickListener.onLeafClick(position);
                }
            });
            // Without a listener the long click returns false and is not consumed.
            leaf.setOnLongClickListener(v -> onLeafLongClickListener != null
                    && onLeafLongClickListener.onLeafLongClick(position));
            leaf.setVisibility(GONE);
            leaves[i] = leaf;
            addView(leaf);
            initLeaf(leaf, i);
        }
        // Added after the leaves, so the centre is drawn above them where they overlap.
        centerLeaf = newItem(size, centerLeafBackground);
        centerLeaf.setOnClickListener(v -> {
            if (openCloseMenuOnCenterClick()) {
                if (opened) {
                    closeMenu();
                } else {
                    openMenu();
                }
            }
            // Iterates over a copy, so a listener that adds another listener does not disturb the
            // loop.
            for (OnClickListener listener : new ArrayList<>(centerClickListeners)) {
                listener.onClick(v);
            }
        });
        addView(centerLeaf);
        initCenter(centerLeaf);
    }

    private FlowerMenuItem newItem(int size, Drawable background) {
        FlowerMenuItem item = new FlowerMenuItem(getContext());
        item.setLayoutParams(new LayoutParams(size, size, Gravity.CENTER));
        item.setScaleType(FlowerMenuItem.ScaleType.CENTER);
        if (background != null) {
            // Each item gets its own drawable made from the shared constant state, rather than one
            // drawable object set on several views.
            item.setBackground(background.getConstantState().newDrawable());
        }
        return item;
    }

    /**
     * Opens the menu with the leaves fanning out; false when it is already open or opening.
     */
    public boolean openMenu() {
        // A running animation in either direction blocks opening, as does a menu that is already
        // open.
        if (opened || animator != null) {
            return false;
        }
        if (flowerMenuListener != null) {
            flowerMenuListener.onMenuBeginOpening();
        }
        // Leaves become visible before the animation so they are seen moving out from the centre.
        for (FlowerMenuItem leaf : leaves) {
            leaf.setVisibility(VISIBLE);
        }
        animate(0f, 1f, true);
        return true;
    }

    /**
     * Closes the menu with the leaves folding in; false when it is already closed or animating.
     */
    public boolean closeMenu() {
        if (!opened || animator != null) {
            return false;
        }
        if (flowerMenuListener != null) {
            flowerMenuListener.onMenuBeginClosing();
        }
        animate(1f, 0f, false);
        return true;
    }

    /**
     * Closes the menu at once, stopping any animation.
     */
    public void closeMenuForce() {
        cancelAnimation();
        place(0f);
        for (FlowerMenuItem leaf : leaves) {
            leaf.setVisibility(GONE);
        }
        // Only a menu that was fully open reports onMenuClosed. Forcing a close during the opening
        // animation sends no callback, because opened is still false then.
        boolean wasOpened = opened;
        opened = false;
        if (wasOpened && flowerMenuListener != null) {
            flowerMenuListener.onMenuClosed();
        }
    }

    public boolean isOpened() {
        return opened;
    }

    private void animate(float from, float to, final boolean opening) {
        animator = ValueAnimator.ofFloat(from, to);
        animator.setDuration(ANIMATION_DURATION);
        animator.addUpdateListener(a -> place((Float) a.getAnimatedValue()));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animator = null;
                // This is the only place an animation changes opened, and it happens after the
                // final frame.
                opened = opening;
                if (!opening) {
                    // On closing, the leaves are hidden once they are back at the centre.
                    for (FlowerMenuItem leaf : leaves) {
                        leaf.setVisibility(GONE);
                    }
                }
                if (flowerMenuListener != null) {
                    if (opening) {
                        flowerMenuListener.onMenuOpened();
                    } else {
                        flowerMenuListener.onMenuClosed();
                    }
                }
            }
        });
        animator.start();
    }

    private void cancelAnimation() {
        if (animator != null) {
            // The field is cleared and the listeners removed before cancel(), because cancel()
            // ends the animator and would otherwise run the end callback.
            ValueAnimator running = animator;
            animator = null;
            running.removeAllListeners();
            running.cancel();
        }
    }

    /**
     * Puts each leaf at the given fraction of the radius on its angle of the arc.
     */
    private void place(float fraction) {
        // The radius grows from 0 to 64 dp with the fraction.
        float radius = dp(64) * fraction;
        int count = leaves.length;
        for (int i = 0; i < count; i++) {
            // Leaves are spread evenly from startAngle to endAngle. With the defaults and 3
            // leaves, the angles are -150, -60 and 30 degrees, and a single leaf sits at
            // startAngle. Screen y grows downwards, so negative angles point up.
            double angle = count == 1 ? startAngle
                    : startAngle + (endAngle - startAngle) * i / (double) (count - 1);
            leaves[i].setTranslationX((float) (radius * Math.cos(Math.toRadians(angle))));
            leaves[i].setTranslationY((float) (radius * Math.sin(Math.toRadians(angle))));
        }
    }

    private int dp(int value) {
        // Converts dp to pixels, rounded; at density 2.0, 48 dp is 96 px.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    public void setLeavesCount(int leavesCount) {
        this.leavesCount = leavesCount;
    }

    public void setStartAngle(int startAngle) {
        this.startAngle = startAngle;
    }

    public void setEndAngle(int endAngle) {
        this.endAngle = endAngle;
    }

    public void setLeafBackground(Drawable drawable) {
        leafBackground = drawable;
        // Updates the leaves that exist now and is kept for the leaves the next reInit builds.
        // Null clears the background.
        for (FlowerMenuItem leaf : leaves) {
            leaf.setBackground(drawable == null ? null : drawable.getConstantState().newDrawable());
        }
    }

    public void setCenterLeafBackground(Drawable drawable) {
        centerLeafBackground = drawable;
        if (centerLeaf != null) {
            centerLeaf.setBackground(drawable == null ? null : drawable.getConstantState().newDrawable());
        }
    }

    /**
     * Listeners are only ever added, and each runs on every centre click, after any toggle.
     */
    public void addOnCenterClickListener(OnClickListener listener) {
        centerClickListeners.add(listener);
    }

    public void setOnLeafClickListener(OnLeafClickListener listener) {
        onLeafClickListener = listener;
    }

    public void setOnLeafLongClickListener(OnLeafLongClickListener listener) {
        onLeafLongClickListener = listener;
    }

    public FlowerMenuListener getFlowerMenuListener() {
        return flowerMenuListener;
    }

    public void setFlowerMenuListener(FlowerMenuListener listener) {
        flowerMenuListener = listener;
    }
}
