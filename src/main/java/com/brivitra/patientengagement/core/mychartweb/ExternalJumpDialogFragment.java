package com.brivitra.patientengagement.core.mychartweb;

import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.brivitra.patientengagement.core.R;

/**
 * Creates a fragment representing a message prompt to the user. This message will ask the user if they want to leave the current app.
 * The fragment needs an action to create its dialog,
 * since that action will determine which message/which options are created by the fragment dialog.
 */

public class ExternalJumpDialogFragment extends DialogFragment {

    /**
     * The int value is what travels through the Bundle. fromValue maps it back and returns null
     * for unknown values.
     */
    public enum Action{
        LAUNCH_APP(0),
        DOWNLOAD_FILE(1);

        private int value;
        Action(int value){
            this.value = value;
        }

        private static Action fromValue(int value){
            switch (value){
                case 0: return LAUNCH_APP;
                case 1: return DOWNLOAD_FILE;
                default: return null;
            }
        }
    }

    private static final String ACTION_KEY = "ExternalJumpDialogFragment.ACTION_KEY";
    private static final String TARGET_URI_KEY = "ExternalJumpDialogFragment.TARGET_URI_KEY";
    private static final String FILE_ARGS_KEY = "ExternalJumpDialogFragment.FILE_ARGS_KEY";

    /**
     * The listener for the events that are fired from this dialog
     */
    public interface Listener{

        /**
         * Called when YES is clicked on the dialog
         *
         * @param action Action to take when YES is clicked
         * @param targetUri The URI to launch
         * @param fileDownloadArgs The arguments needed to download files
         */
        void onYesClicked(@Nullable Action action, @Nullable Uri targetUri, @Nullable FileDownloadArgs fileDownloadArgs);

        /**
         * Called when NO is clicked on the dialog
         *
         * @param targetUri The URI to launch
         */
        void onNoClicked(@Nullable Uri targetUri);

    }

    /**
     * Creates a ExternalJumpDialogFragment for the given action and URI
     * @param action the action to be completed depending on yes/no selection
     * @param targetUri the destination URI to jump or download
     * @param fileDownloadArgs the arguments needed to download files
     * @return a ExternalJumpDialogFragment
     */
    public static ExternalJumpDialogFragment newInstance(@NonNull Action action, @NonNull Uri targetUri, @Nullable FileDownloadArgs fileDownloadArgs){
        Bundle bundle = new Bundle();
        // Stored as an int because Bundle.getInt returns 0 when the key is missing. That default
        // reads back as LAUNCH_APP.
        bundle.putInt(ACTION_KEY, action.value);
        bundle.putParcelable(TARGET_URI_KEY, targetUri);
        bundle.putParcelable(FILE_ARGS_KEY, fileDownloadArgs);

        ExternalJumpDialogFragment externalJumpDialogFragment = new ExternalJumpDialogFragment();
        externalJumpDialogFragment.setArguments(bundle);
        return externalJumpDialogFragment;
    }

    private Action _action;
    private Uri _targetUri;
    private FileDownloadArgs _fileDownloadArgs;
    private Listener _listener;

    /**
     * Sets the listener for the events fired from this dialog
     * @param listener the listener for the events fired from this dialog
     */
    public void setListener(@Nullable Listener listener){
        _listener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null){
            _action = Action.fromValue(savedInstanceState.getInt(ACTION_KEY));
            _targetUri = savedInstanceState.getParcelable(TARGET_URI_KEY);
            _fileDownloadArgs = savedInstanceState.getParcelable(FILE_ARGS_KEY);
        }

        // The arguments are re-read whenever either field is still null. A LAUNCH_APP dialog has
        // no download args, so it always takes its values from the arguments.
        if ((_targetUri == null || _fileDownloadArgs == null) && getArguments() != null){
            _action = Action.fromValue(getArguments().getInt(ACTION_KEY));
            _targetUri = getArguments().getParcelable(TARGET_URI_KEY);
            _fileDownloadArgs = getArguments().getParcelable(FILE_ARGS_KEY);
        }

        // In case the caller doesn't explicitly set listener, try to detect it.
        if (getTargetFragment() instanceof Listener) {
            _listener = (Listener) getTargetFragment();
        }
    }

    /**
     * Creates the dialog with details that depends on the action associated with this fragment
     * @param savedInstanceState savedinstancestate for the dialog
     * @return the dialog itself
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Back presses and outside touches cannot close the dialog, so it always ends through one
        // of the two buttons.
        setCancelable(false);

        int yesStringID = 0;
        int noStringID = 0;

        // With a null action no message is set and both button string ids stay 0.
        if (_action != null) {
            switch (_action) {
                case DOWNLOAD_FILE:
                    builder.setMessage(R.string.wp_core_mychartweb_download);
                    yesStringID = R.string.wp_core_mychartweb_download_yes;
                    noStringID = R.string.wp_core_mychartweb_download_no;
                    break;
                default:
                    // Every action other than DOWNLOAD_FILE gets the open-app text, which includes
                    // the target URI when there is one.
                    if (_targetUri != null){
                        builder.setMessage(getString(R.string.wp_core_mychartweb_opennewapp, _targetUri.toString()));
                    }
                    yesStringID = R.string.wp_core_mychartweb_opennewapp_yes;
                    noStringID = R.string.wp_core_mychartweb_opennewapp_no;
                    break;
            }
        }

        builder.setPositiveButton(yesStringID, (dialogInterface, i) -> {
            onYesClick();
        });
        builder.setNegativeButton(noStringID, (dialogInterface, i) -> {
            onNoClick();
        });
        return builder.create();
    }

    /**
     * With no listener the click only dismisses. Otherwise closing the dialog is left to the
     * listener.
     */
    private void onYesClick() {
        if (_listener != null) {
            _listener.onYesClicked(_action, _targetUri, _fileDownloadArgs);
        } else {
            dismiss();
        }
    }

    private void onNoClick() {
        if (_listener != null) {
            _listener.onNoClicked(_targetUri);
        } else {
            dismiss();
        }
    }
}
