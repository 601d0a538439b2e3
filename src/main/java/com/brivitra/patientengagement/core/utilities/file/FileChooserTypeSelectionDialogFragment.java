/*
 * Shows a list of ways to add a file and reports the user's pick or cancellation to a listener.
 * newInstance stores the types as integer values in the fragment arguments, so they survive
 * recreation; onCreateDialog turns them back into types and labels. The listener is looked up at
 * each event, preferring a target fragment set by the second newInstance over the hosting
 * activity.
 */
package com.brivitra.patientengagement.core.utilities.file;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Lets the user pick how to add a file (take a photo, choose a file, ...). The choice goes to the
 * fragment that asked, or else to the activity, as a {@link FileUtil.FileChooserTypeSelectionListener}.
 */
public class FileChooserTypeSelectionDialogFragment extends DialogFragment {
    private static final String ARG_TYPES = "fileChooserTypes";

    public static FileChooserTypeSelectionDialogFragment newInstance(Set<FileChooserType> fileChooserTypes) {
        FileChooserTypeSelectionDialogFragment fragment = new FileChooserTypeSelectionDialogFragment();
        ArrayList<Integer> values = new ArrayList<>();
        // The list is built in the set's iteration order, which becomes the order of the dialog's
        // items.
        for (FileChooserType type : fileChooserTypes) {
            values.add(type.getValue());
        }
        Bundle args = new Bundle();
        args.putIntegerArrayList(ARG_TYPES, values);
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressWarnings("deprecation")
    public static <T extends Fragment & FileUtil.FileChooserTypeSelectionListener>
            FileChooserTypeSelectionDialogFragment newInstance(Set<FileChooserType> fileChooserTypes, T listenerFragment) {
        FileChooserTypeSelectionDialogFragment fragment = newInstance(fileChooserTypes);
        // The target fragment serves as the listener; request code 0 is not read here.
        fragment.setTargetFragment(listenerFragment, 0);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        List<Integer> values = requireArguments().getIntegerArrayList(ARG_TYPES);
        final List<FileChooserType> types = new ArrayList<>();
        // Missing arguments give an empty list, and values fromValue can't map are dropped, so
        // only known types are listed.
        for (Integer value : values != null ? values : new ArrayList<Integer>()) {
            FileChooserType type = FileChooserType.fromValue(value);
            if (type != null) {
                types.add(type);
            }
        }
        // labels and types share indexes, so the clicked position which picks the matching type.
        CharSequence[] labels = new CharSequence[types.size()];
        for (int i = 0; i < types.size(); i++) {
            labels[i] = getString(types.get(i).getButtonText());
        }
        return new AlertDialog.Builder(requireContext())
                .setItems(labels, (dialog, which) -> {
                    // Looked up at click time rather than kept, so a recreated fragment reports to
                    // its current target or activity; with no listener the choice is dropped.
                    FileUtil.FileChooserTypeSelectionListener listener = getListener();
                    if (listener != null) {
                        listener.onUserChoseType(types.get(which));
                    }
                })
                .create();
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        // Runs for back presses or touches outside; picking an item dismisses the dialog without
        // calling this.
        super.onCancel(dialog);
        FileUtil.FileChooserTypeSelectionListener listener = getListener();
        if (listener != null) {
            listener.onUserCanceledTypeSelection();
        }
    }

    @SuppressWarnings("deprecation")
    private FileUtil.FileChooserTypeSelectionListener getListener() {
        if (getTargetFragment() instanceof FileUtil.FileChooserTypeSelectionListener) {
            return (FileUtil.FileChooserTypeSelectionListener) getTargetFragment();
        }
        if (getActivity() instanceof FileUtil.FileChooserTypeSelectionListener) {
            return (FileUtil.FileChooserTypeSelectionListener) getActivity();
        }
        return null;
    }
}
