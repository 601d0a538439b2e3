/*
 * Shows and hides a non-cancellable spinner dialog in a fragment's child fragment manager and
 * finds it again by a fixed tag, so the show and dismiss calls can come from separate places
 * without keeping a reference to the dialog.
 */
package com.brivitra.patientengagement.core.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * A modal spinner shown over a fragment while it waits for work to finish.
 */
public class LoadingDialog extends DialogFragment {
    private static final String TAG = "com.brivitra.patientengagement.core.ui.LoadingDialog";

    /** Shows the spinner over the fragment, once, until {@link #dismissLoadingIndicator} is called. */
    public static void showLoadingIndicator(@NonNull Fragment fragment) {
        FragmentManager manager = fragment.getChildFragmentManager();
        // The tag lookup stops a second call from stacking another dialog, and nothing is shown
        // once the fragment manager has saved its state.
        if (manager.findFragmentByTag(TAG) == null && !manager.isStateSaved()) {
            LoadingDialog dialog = new LoadingDialog();
            dialog.setCancelable(false);
            dialog.showNow(manager, TAG);
        }
    }

    public static void dismissLoadingIndicator(@NonNull Fragment fragment) {
        // Returns early when the fragment isn't added, before touching its child fragment manager.
        if (!fragment.isAdded()) {
            return;
        }
        Fragment dialog = fragment.getChildFragmentManager().findFragmentByTag(TAG);
        // dismissAllowingStateLoss lets the dismissal go through even after state has been saved.
        if (dialog instanceof LoadingDialog) {
            ((LoadingDialog) dialog).dismissAllowingStateLoss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setView(new ProgressBar(requireContext()))
                .create();
    }
}
