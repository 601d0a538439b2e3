/*
 * Opens the URL in the external browser when the user accepts a jump dialog, and does nothing when
 * they decline. This matches the behavior ExtensibilityLaunchManager gives its own dialog, for
 * callers that need a dialog listener on their own.
 */
package com.brivitra.patientengagement.core.extensibility;

import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.core.mychartweb.ExternalJumpDialogFragment;
import com.brivitra.patientengagement.core.mychartweb.FileDownloadArgs;
import com.brivitra.patientengagement.core.utilities.IntentUtil;

/**
 * A generic implementation of the ExternalJumpDialogFragment listener
 */
public class GenericExternalJumpDialogFragmentListener implements ExternalJumpDialogFragment.Listener{

    private final FragmentActivity _parentActivity;

    public GenericExternalJumpDialogFragmentListener(FragmentActivity parentActivity) {
        _parentActivity = parentActivity;
    }

    /**
     * The action and download arguments are ignored. Without a parent activity, the Yes tap has no
     * effect.
     */
    @Override
    public void onYesClicked(ExternalJumpDialogFragment.Action action, Uri url, FileDownloadArgs fileDownloadArgs) {
        Intent intent = IntentUtil.getExternalBrowserIntent(url);
        if (_parentActivity != null) {
            _parentActivity.startActivity(intent);
        }

    }

    @Override
    public void onNoClicked(Uri url) {
        //Do nothing
    }
}
