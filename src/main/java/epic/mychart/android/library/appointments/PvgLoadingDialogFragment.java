/*
 * Shows a message-only alert dialog while content loads. newInstance gives each fragment an empty
 * argument bundle, so setEncounterCsn can store the visit's csn there.
 */
package epic.mychart.android.library.appointments;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import epic.mychart.android.library.R;

/**
 * Shown while the visit guide for a visit loads.
 */
public class PvgLoadingDialogFragment extends AppCompatDialogFragment {
    private static final String ARG_CSN = "csn";

    /**
     * Create the fragment through this factory: setEncounterCsn calls requireArguments, which
     * throws IllegalStateException when no argument bundle was set.
     */
    public static PvgLoadingDialogFragment newInstance() {
        PvgLoadingDialogFragment fragment = new PvgLoadingDialogFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    public void setEncounterCsn(String csn) {
        requireArguments().putString(ARG_CSN, csn);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog has only a message and no buttons.
        return new AlertDialog.Builder(requireContext())
                .setMessage(R.string.wp_generic_loading_info_message)
                .create();
    }
}
