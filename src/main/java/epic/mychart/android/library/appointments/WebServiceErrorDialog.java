/*
 * A dialog fragment that keeps its settings in its arguments bundle, so they survive the fragment
 * being recreated. newInstance stores them. onCreateDialog reads the video flag to pick the title
 * and adds a generic server-error message with an OK button. onDismiss reads the finish flag and
 * closes the host activity.
 */
package epic.mychart.android.library.appointments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import epic.mychart.android.library.R;

/**
 * Tells the patient a visit could not be opened because a call to the server failed.
 */
public class WebServiceErrorDialog extends AppCompatDialogFragment {
    private static final String ARG_ERROR = "error";
    private static final String ARG_IS_VIDEO = "isVideo";
    private static final String ARG_FINISH_ON_DISMISS = "finishOnDismiss";

    static WebServiceErrorDialog newInstance(SerializableErrorInfo errorInfo, boolean finishOnDismiss, boolean isVideo) {
        WebServiceErrorDialog dialog = new WebServiceErrorDialog();
        Bundle args = new Bundle();
        args.putSerializable(ARG_ERROR, errorInfo);
        args.putBoolean(ARG_IS_VIDEO, isVideo);
        args.putBoolean(ARG_FINISH_ON_DISMISS, finishOnDismiss);
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // requireArguments throws if the fragment was made without arguments, so instances should
        // come from newInstance.
        boolean isVideo = requireArguments().getBoolean(ARG_IS_VIDEO);
        return new AlertDialog.Builder(requireContext())
                .setTitle(isVideo ? R.string.wp_videovisit_cannot_join : R.string.wp_generic_error_title)
                .setMessage(R.string.wp_generic_servererror)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // getActivity can be null once the fragment is detached, so finish is only called while an
        // activity is still attached.
        if (requireArguments().getBoolean(ARG_FINISH_ON_DISMISS) && getActivity() != null) {
            getActivity().finish();
        }
    }
}
