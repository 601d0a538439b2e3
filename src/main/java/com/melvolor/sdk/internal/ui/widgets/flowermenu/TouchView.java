/*
 * Dims the content behind it while an attached flower menu is open and consumes touches for as
 * long as that menu reports itself open. setFlowerMenu wraps whatever listener the menu holds at
 * that moment, so it must be called after that listener is set; a listener set later replaces the
 * wrapper and the fades stop.
 */
package com.melvolor.sdk.internal.ui.widgets.flowermenu;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class TouchView extends View {
    /**
     * Stays null until setFlowerMenu runs; while null, touches fall through to default handling.
     */
    private FlowerMenu flowerMenu;

    public TouchView(Context context) {
        super(context);
    }

    public TouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setFlowerMenu(final FlowerMenu flowerMenu) {
        this.flowerMenu = flowerMenu;
        // Wrap the menu's existing listener so this view fades in and out with the menu
        final FlowerMenu.FlowerMenuListener innerListener = flowerMenu.getFlowerMenuListener();
        // Each callback forwards to the wrapped listener first, then animates.
        flowerMenu.setFlowerMenuListener(new FlowerMenu.FlowerMenuListener() {
            @Override
            public void onMenuBeginOpening() {
                if(innerListener != null) {
                    innerListener.onMenuBeginOpening();
                }
                // Fades alpha from 0 to 0.2 over 300 ms, always starting at 0 whatever the current
                // alpha.
                ObjectAnimator animation = ObjectAnimator.ofFloat(TouchView.this,"alpha", 0f, 0.2f);
                animation.setDuration(300);
                animation.start();
            }

            @Override
            public void onMenuOpened() {
                if (innerListener != null) {
                    innerListener.onMenuOpened();
                }
            }

            @Override
            public void onMenuBeginClosing() {
                if (innerListener != null) {
                    innerListener.onMenuBeginClosing();
                }
                // Mirrors the opening fade, 0.2 back to 0.
                ObjectAnimator animation = ObjectAnimator.ofFloat(TouchView.this, "alpha", 0.2f, 0f);
                animation.setDuration(300);
                animation.start();
            }

            @Override
            public void onMenuClosed() {
                if (innerListener != null) {
                    innerListener.onMenuClosed();
                }
            }
        });
    }

    public TouchView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true while the menu is open consumes the event, so it does not reach anything
        // behind this view.
        return (flowerMenu != null && flowerMenu.isOpened()) || super.onTouchEvent(event);
    }
}
