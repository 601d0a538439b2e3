/*
 * Handles the reconnect dialog shown when a Google Fit row is switched on without its scope:
 * confirming calls back into the fragment's reconnectAccount, and cancelling turns the row's
 * switch back off.
 */
package epic.mychart.android.library.externalaccounts.shared.healthlinks;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;

import epic.mychart.android.library.dialogs.AlertDialogHelper;

class ReconnectDialogListener implements AlertDialogHelper.AlertDialogListener {
    final HealthLinksFragment fragment;
    final Activity activity;
    final SwitchCompat compat;

    ReconnectDialogListener(HealthLinksFragment fragment, Activity activity, SwitchCompat compat) {
        this.fragment = fragment;
        this.activity = activity;
        this.compat = compat;
    }

    @Override
    public void onNegativeClick(@NonNull DialogInterface dialog, int which) {
        // Leave the row switched off
        compat.setChecked(false);
    }

    @Override
    public void onPositiveClick(@NonNull DialogInterface dialog, int which) {
        // reconnectAccount does nothing when there is no active link, which leaves this switch on.
        fragment.reconnectAccount(activity);
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {

    }
}
