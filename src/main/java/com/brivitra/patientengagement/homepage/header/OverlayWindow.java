package com.brivitra.patientengagement.homepage.header;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The window above the home page's content that holds the search page, the proxy switcher and
 * the fun facts. {@link #showingOverlay} is true while it animates in or out (or while the home
 * page locks it), and taps are then ignored.
 */
public class OverlayWindow extends FrameLayout {

    public boolean showingOverlay;

    @Nullable
    private View scrim;

    public OverlayWindow(Context context) {
        super(context);
    }

    public OverlayWindow(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void addOverlayView(@NonNull ViewGroup view, @NonNull FrameLayout.LayoutParams params) {
        addView(view, params);
    }

    /**
     * Adds a transparent layer under the overlay: a tap there, outside the overlay, runs the
     * listener (and does nothing without one).
     */
    public void addOverlayButton(View anchor, @Nullable View.OnClickListener listener) {
        if (scrim == null) {
            scrim = new View(getContext());
            addView(scrim, 0, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        scrim.setOnClickListener(listener);
        scrim.setClickable(true);
    }

    /**
     * The layer under the overlay takes the given color and runs the listener when tapped.
     */
    public void setOverlayClickListener(@Nullable View.OnClickListener listener, int scrimColor) {
        addOverlayButton(this, listener);
        if (scrim != null) {
            scrim.setBackgroundColor(scrimColor);
        }
    }

    /**
     * Shows the window, fading it in when asked.
     */
    public void animateIn(int duration, @Nullable Animation.AnimationListener listener, boolean fade) {
        setVisibility(VISIBLE);
        showingOverlay = true;
        Animation animation = new AlphaAnimation(fade ? 0 : 1, 1);
        animation.setDuration(duration);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation a) {
                if (listener != null) {
                    listener.onAnimationStart(a);
                }
            }

            @Override
            public void onAnimationEnd(Animation a) {
                showingOverlay = false;
                if (listener != null) {
                    listener.onAnimationEnd(a);
                }
            }

            @Override
            public void onAnimationRepeat(Animation a) {
            }
        });
        startAnimation(animation);
    }

    /**
     * Fades the window out over the given time, then empties and hides it.
     */
    public void animateOut(int duration, @Nullable Animation.AnimationListener listener, int scrimFadeDuration) {
        showingOverlay = true;
        Animation animation = new AlphaAnimation(1, 0);
        animation.setDuration(duration);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation a) {
                if (scrim != null) {
                    scrim.animate().alpha(0).setDuration(scrimFadeDuration);
                }
                if (listener != null) {
                    listener.onAnimationStart(a);
                }
            }

            @Override
            public void onAnimationEnd(Animation a) {
                removeAllViews();
                scrim = null;
                setVisibility(INVISIBLE);
                showingOverlay = false;
                if (listener != null) {
                    listener.onAnimationEnd(a);
                }
            }

            @Override
            public void onAnimationRepeat(Animation a) {
            }
        });
        startAnimation(animation);
    }
}
