/*
 * Builds an indeterminate progress dialog whose message is stored in the fragment's arguments by
 * getInstance and read back when the dialog is created.
 */
package edu.ucsd.myucsdhealth;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

/**
 * The spinner shown while a sign-in runs, with its message.
 */
public class LoadingFragment extends DialogFragment {
    private static final String ARG_MESSAGE = "message";

    public static LoadingFragment getInstance(String message) {
        LoadingFragment fragment = new LoadingFragment();
        Bundle args = new Bundle();
        // The message goes in the arguments bundle so it survives the fragment being recreated,
        // for example after rotation.
        args.putString(ARG_MESSAGE, message);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(requireContext());
        dialog.setIndeterminate(true);
        // requireArguments throws if the fragment was built without getInstance.
        dialog.setMessage(requireArguments().getString(ARG_MESSAGE));
        return dialog;
    }
}
