/*
 * Base for full-screen popups: onCreateDialog is final and builds the dialog from the subclass's
 * layout, its initView hook and its toolbar, sending back presses to onBackPressedImpl first. The
 * window draws its own status-bar background in the accent color, and above Android Q the toolbar
 * gets top padding equal to the status bar height. After configuration changes the toolbar is
 * reset to the standard action bar height and title styles.
 */
package com.melvolor.sdk.internal.ui.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.melvolor.sdk.R;

/**
 * The base of popups fragments.
 */
public abstract class BaseDialogFragment extends TrackableDialogFragment {
    private FragmentActivity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    @NonNull
    @Override
    public final Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Uses the activity saved in onAttach, which runs before the dialog is created.
        Dialog dialog = new Dialog(activity, R.style.FullScreenDialog) {
            @Override
            public void onBackPressed() {
                if (!onBackPressedImpl()) {
                    super.onBackPressed();
                }
            }
        };

        Window w = dialog.getWindow();
        if (w != null) {
            // Requested before setContentView below, as Android requires window features to be set
            // before content.
            w.requestFeature(Window.FEATURE_NO_TITLE);
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.setStatusBarColor(ContextCompat.getColor(activity, R.color.theme_color_accent));

            dialog.setContentView(getContentView());
            // initView receives the dialog after its content is set, so it can look up views in
            // it.
            initView(dialog);
            w.getAttributes().windowAnimations = R.style.DetailDialogAnimation;
            w.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        // Above Q (API 29), the toolbar's top padding becomes the framework status_bar_height
        // dimension so its items sit below the status bar; the other three paddings are kept.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q && getToolbar() != null) {
            Resources resources = getResources();
            int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
            int statusBarHeight = resources.getDimensionPixelSize(resourceId);
            getToolbar().setPadding(getToolbar().getPaddingLeft(), statusBarHeight, getToolbar().getPaddingRight(), getToolbar().getPaddingBottom());
        }

        return dialog;
    }

    protected abstract int getContentView();

    protected abstract Toolbar getToolbar();

    /**
     * Default false lets the dialog's normal back handling run; a subclass returns true to keep
     * the dialog open.
     */
    protected boolean onBackPressedImpl() {
        return false;
    }

    protected abstract void initView(Dialog dialog);

    /**
     * Skipped when a subclass has no toolbar. Otherwise resets its minimum and layout height to
     * the material action bar height for the new configuration and reapplies the title and
     * subtitle styles.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (getToolbar() == null) {
            return;
        }
        ViewGroup.LayoutParams lp = getToolbar().getLayoutParams();
        int actionBarHeight = (int)getResources().getDimension(R.dimen.action_bar_default_height_material);
        getToolbar().setMinimumHeight(actionBarHeight);
        lp.height = actionBarHeight;
        getToolbar().setLayoutParams(lp);
        getToolbar().setTitleTextAppearance(activity, R.style.ToolbarTitle);
        getToolbar().setSubtitleTextAppearance(activity, R.style.ToolbarSubtitle);
        getToolbar().invalidate();
    }
}
