/*
 * When the subclass reports tutorial mode, floats a skip panel along the bottom of the screen
 * through the WindowManager. The panel is shown or hidden as the app moves between foreground and
 * background and as the soft keyboard starts or stops accepting text. The shared added flag
 * records whether the panel is attached, and every add or remove path checks it first. Bus events
 * keep the current building selection. Everything registered in onCreate is released again in
 * onDestroy.
 */
package com.melvolor.sdk.internal.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.R;
import com.melvolor.sdk.internal.events.BuildingSelectedEvent;
import com.melvolor.sdk.internal.services.AppFocusService;
import com.melvolor.sdk.internal.utils.ImageUtils;
import com.melvolor.sdk.models.CBuilding;
import com.melvolor.sdk.ui.activities.AbstractMelvolorActivity;
import com.melvolor.sdk.utils.AlertDialogPaddedBuilder;
import com.squareup.otto.Subscribe;

public abstract class BaseTutorialActivity extends AbstractMelvolorActivity {

    /**
     * The panel spans the full width at its own content height. FLAG_NOT_FOCUSABLE keeps it from
     * taking input focus, so keyboard input still goes to the activity window.
     */
    private final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            PixelFormat.TRANSLUCENT
    );

    /**
     * Turns local foreground-state broadcasts into panel changes; a broadcast without the extra
     * counts as background.
     */
    private final BroadcastReceiver foregroundStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isForeground = intent.getBooleanExtra(AppFocusService.EXTRA_IS_FOREGROUND, false);
            callRunnable(isForeground);
        }
    };

    /**
     * A selection event replaces the building. A deselection clears it only when it names the
     * current building, so deselecting some other building keeps the current choice.
     */
    private final Object eventListener = new Object() {
        @Subscribe
        public void onBuildingSelectedEvent(BuildingSelectedEvent event) {
            if (event.isSelected()) {
                building = event.getBuilding();
            } else {
                if (event.getBuilding().equals(building)) {
                    building = null;
                }
            }
        }
    };

    private InputMethodManager inputMethodManager;
    private View rootView;

    private View skipView;
    protected CBuilding building;

    /**
     * True while skipView is attached to the WindowManager; it guards against adding the view
     * twice or removing it when it is absent.
     */
    private boolean added;

    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Outside tutorial mode nothing is set up; onDestroy and callRunnable repeat this check
        // and skip their work as well.
        if (isTutorialMode()) {
            inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            skipView = getLayoutInflater().inflate(R.layout.layout_tutorial, null);
            // beforeCloseActivity runs as soon as the button is tapped, even if the user then
            // answers no in the dialog.
            skipView.findViewById(R.id.btn_skip).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    beforeCloseActivity();
                    closeActivity();
                }
            });

            final boolean hasNavigationBar = hasNavigationBar(this);

            params.y = 0;
            params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            // Without a permanent menu key, a bottom padding of 48 dp lifts the panel content
            // above the on-screen navigation bar.
            skipView.setPadding(0, 0, 0,
                    hasNavigationBar ? (int) ImageUtils.convertDpToPixel(48) : 0);

            // This must be set before callRunnable, which posts its work to rootView and does
            // nothing while it is null.
            rootView = getRootView();

            LocalBroadcastManager.getInstance(this).registerReceiver(foregroundStateReceiver,
                    new IntentFilter(AppFocusService.ACTION_FOREGROUND_APPLICATION));
            // Reads the current foreground state once, so the panel can appear without waiting for
            // a broadcast.
            callRunnable(AppFocusService.isForeground());

            // Hide the skip panel while the soft keyboard is accepting text
            getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(
                    layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // For example, when the keyboard opens, isAcceptingText turns true
                            // while added is true, so the panel is removed. On the next layout
                            // after the keyboard closes, it is added back.
                            if (!added && !inputMethodManager.isAcceptingText()) {
                                added = true;
                                getWindowManager().addView(BaseTutorialActivity.this.skipView, params);
                            } else if (added && inputMethodManager.isAcceptingText()) {
                                added = false;
                                getWindowManager().removeView(BaseTutorialActivity.this.skipView);
                            }
                        }
                    });

            CApplication.BUS.register(eventListener);
        }
    }

    /**
     * The lack of a permanent menu key is taken to mean that the device draws an on-screen
     * navigation bar.
     */
    private boolean hasNavigationBar(Context context) {
        final boolean hasPermanentMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
        final boolean hasNavigationBar = !hasPermanentMenuKey;

        return hasNavigationBar;
    }

    @Override
    protected void onDestroy() {
        if (isTutorialMode()) {
            CApplication.BUS.unregister(eventListener);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(foregroundStateReceiver);
            getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            // removeViewImmediate detaches the panel synchronously, before the activity window is
            // torn down.
            if (added) {
                added = false;
                getWindowManager().removeViewImmediate(skipView);
            }
        }
        super.onDestroy();
    }

    /**
     * The work is posted to rootView so that the WindowManager change runs on the UI thread. If
     * addView throws BadTokenException, added stays false, because it is only set after addView
     * succeeds.
     */
    private void callRunnable(final boolean isForeground) {
        if (isTutorialMode()) {
            if (rootView != null) {
                rootView.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (isForeground && !added) {
                                getWindowManager().addView(BaseTutorialActivity.this.skipView, params);
                                added = true;
                            } else if (!isForeground && added) {
                                added = false;
                                getWindowManager().removeView(BaseTutorialActivity.this.skipView);
                            }
                        } catch (WindowManager.BadTokenException ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    protected abstract View getRootView();

    protected abstract boolean isTutorialMode();

    /**
     * Choosing no only dismisses the dialog. Choosing yes runs afterCloseActivity and then
     * finishes the activity.
     */
    protected void closeActivity() {
        new AlertDialogPaddedBuilder(this)
                .setTitle(R.string.title_attention)
                .setMessage("Do you want to cancel tutorial? You will be able to see it later.")
                .setNegativeButton(R.string.no, null)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        afterCloseActivity();
                        finish();
                    }
                })
                .show();
    }

    protected abstract void beforeCloseActivity();

    protected abstract void afterCloseActivity();
}
