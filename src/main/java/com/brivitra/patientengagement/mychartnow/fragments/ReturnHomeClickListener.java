/*
 * Closes the dialog and then ends the activity that hosts the given fragment.
 */
package com.brivitra.patientengagement.mychartnow.fragments;

import android.content.DialogInterface;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * The "return home" button of the visit-ended message: MyChartNow closes.
 */
class ReturnHomeClickListener implements DialogInterface.OnClickListener {

    private final Fragment fragment;

    ReturnHomeClickListener(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        FragmentActivity activity = fragment.getActivity();
        // The fragment may already be detached, in which case it has no activity and only the
        // dialog closes.
        if (activity != null) {
            activity.finish();
        }
    }
}
