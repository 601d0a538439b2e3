/*
 * Adds recovery from Google API connection failures to BaseGoogleClientListener for a
 * FragmentActivity. A resolvable failure launches the resolution activity with
 * REQUEST_RESOLVE_ERROR, and the host must pass the outcome to onActivityResult, which reconnects
 * on RESULT_OK. An unresolvable failure shows ErrorDialogFragment, whose dismissal runs a runnable
 * that clears resolvingGCAError. While that flag is set, onStart does not connect and further
 * failures are ignored. The flag survives activity recreation when the host calls
 * onSaveInstanceState and later onCreate with the saved bundle.
 */
package com.melvolor.sdk.internal.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.IntentSender;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;

import java.lang.ref.WeakReference;

/**
 * Used to handle a Google API client connection, managing errors and dialogs
 *
 */
public abstract class GoogleClientListener extends BaseGoogleClientListener implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    // Request code to use when launching the resolution activity
    private static final int REQUEST_RESOLVE_ERROR = 1001;
    // Argument key for the error code passed to the error dialog
    private static final String DIALOG_ERROR = "dialog_error";
    // Bool to track whether the app is already resolving an error
    private boolean resolvingGCAError = false;

    /**
     * Bundle key under which resolvingGCAError is saved and restored.
     */
    private static final String STATE_RESOLVING_ERROR = "resolving_error";

    /**
     * Held weakly so this listener does not keep a destroyed activity alive; each use checks it
     * for null.
     */
    private WeakReference<FragmentActivity> activityWeakReference;

    public GoogleClientListener(final FragmentActivity activity) {
        super(activity);

        activityWeakReference = new WeakReference<>(activity);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A null bundle means a fresh start with no resolution pending.
        resolvingGCAError = savedInstanceState != null && savedInstanceState.getBoolean(STATE_RESOLVING_ERROR, false);
        // An error dialog restored with the recreated activity has no runnable of its own yet.
        final FragmentActivity activity = activityWeakReference.get();
        // Looks the dialog up by the same "errordialog" tag used when showing it. A recreated
        // fragment comes from the no-argument constructor, so its runnable stays null until it is
        // set here.
        final Fragment restoredDialog = activity != null ? activity.getSupportFragmentManager().findFragmentByTag("errordialog") : null;
        if (restoredDialog instanceof ErrorDialogFragment) {
            ((ErrorDialogFragment) restoredDialog).runnable = new Runnable() {
                @Override
                public void run() {
                    resolvingGCAError = false;
                }
            };
        }
    }

    /**
     * Only results for REQUEST_RESOLVE_ERROR are handled. The flag is cleared whatever the result,
     * but a reconnect is tried only on RESULT_OK.
     */
    public void onActivityResult(int requestCode, int resultCode) {
        if (requestCode == REQUEST_RESOLVE_ERROR) {
            resolvingGCAError = false;
            if (resultCode == Activity.RESULT_OK) {
                // Make sure the app is not already connected or attempting to connect
                if (!googleApiClient.isConnecting() &&
                        !googleApiClient.isConnected()) {
                    googleApiClient.connect();
                }
            }
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        onConnected();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        super.onConnectionFailed(result);

        // A resolution or dialog is already pending, so this failure is only logged by super.
        if (resolvingGCAError) {
            return;
        }

        final FragmentActivity activity = activityWeakReference.get();
        // Without an activity there is nothing to start a resolution or show a dialog from.
        if (activity == null) {
            resolvingGCAError = false;
            return;
        }

        if (result.hasResolution()) {
            try {
                // Set before starting, so failures that arrive while the resolution activity is up
                // are ignored.
                resolvingGCAError = true;
                result.startResolutionForResult(activity, REQUEST_RESOLVE_ERROR);
            } catch (IntentSender.SendIntentException e) {
                // There was an error with the resolution intent. Try again.
                resolvingGCAError = false;
                googleApiClient.connect();
            }
        } else {
            // Show dialog using GooglePlayServicesUtil.getErrorDialog()
            final ErrorDialogFragment dialogFragment = new ErrorDialogFragment(new Runnable() {
                @Override
                public void run() {
                    resolvingGCAError = false;
                }
            });
            Bundle args = new Bundle();
            args.putInt(DIALOG_ERROR, result.getErrorCode());
            dialogFragment.setArguments(args);
            dialogFragment.show(activity.getSupportFragmentManager(), "errordialog");
            // Set after show, so onStart will not connect until the dialog's runnable clears the
            // flag.
            resolvingGCAError = true;
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(STATE_RESOLVING_ERROR, resolvingGCAError);
    }

    @Override
    public void onStart() {
        // Don't connect while an error resolution is in progress
        if (!resolvingGCAError) {
            super.onStart();
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    /**
     * Shows the Play services error dialog for the code stored under DIALOG_ERROR and runs the
     * given runnable when it is dismissed. The no-argument constructor lets the framework recreate
     * the fragment; that path leaves runnable null, hence the null checks.
     */
    public static class ErrorDialogFragment extends DialogFragment {
        private Runnable runnable;

        public ErrorDialogFragment() { }

        public ErrorDialogFragment(Runnable runnable) {
            this.runnable = runnable;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // onConnectionFailed sets the arguments before show, and a recreated fragment keeps
            // them.
            int errorCode = getArguments().getInt(DIALOG_ERROR);
            Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(errorCode,
                    getActivity(), REQUEST_RESOLVE_ERROR);

            errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (runnable != null) {
                        runnable.run();
                    }
                }
            });

            return errorDialog;
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            if (runnable != null) {
                runnable.run();
            }
        }
    }
}
