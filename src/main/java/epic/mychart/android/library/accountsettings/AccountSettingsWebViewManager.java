/*
 * Customizes the shared web view fragment manager for the Account Settings screen. When the
 * fragment detaches, it sends a local refresh broadcast. A link whose URL contains the logout
 * feature string shows an alert and logs out on dismissal or after ten seconds, whichever comes
 * first. All other links go to the base handler.
 */
package epic.mychart.android.library.accountsettings;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.deeplink.IDeepLink;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;

import epic.mychart.android.library.R;
import epic.mychart.android.library.dialogs.AlertDialogHelper;
import epic.mychart.android.library.utilities.ActivityUtils;

import java.util.Optional;

/**
 * Provides logic specific to the Account Settings web view, and logout
 */
public class AccountSettingsWebViewManager extends MyChartWebViewFragmentManager {
    @Override
    public void onDetach(MyChartWebViewFragment fragment) {
        // The broadcast is skipped when the fragment has no context, but the base detach runs
        // either way.
        Optional.ofNullable(fragment.getContext()).ifPresent(context ->
                BroadcastManager.sendLocalBroadcast(context, "epic.mychart.android.library.broadcast.IMyChartRefComponentAPI#ACTION_REFRESH_ACCOUNT_SETTINGS"));
        super.onDetach(fragment);
    }

    @Override
    public void onEpicHttpRequest(MyChartWebViewFragment fragment, IDeepLink deepLink, PEOrganizationInfo peOrganizationInfo) {
        // Only the lowercased URL is searched, so the link's own letter case is normalized before
        // it is matched against the feature string.
        if (deepLink.getUrl().toLowerCase().contains(DeepLinkFeatureIdentifier.LOGOUT.getFeatureString())) {
            Handler handler = new Handler();
            Runnable logoutRunnable = new Runnable() {
                @Override
                public void run() {
                    Context context = fragment.getContext();
                    if (context == null) {
                        return;
                    }
                    ActivityUtils.logout(context);
                }
            };
            // If the alert is never dismissed, logout runs after 10000 ms instead; the runnable
            // re-reads the context and does nothing once the fragment has lost it.
            handler.postDelayed(logoutRunnable, 10000);
            AlertDialogHelper.showAlert(fragment.getContext(),
                    "",
                    fragment.getContext().getResources().getString(R.string.wp_alert_max_two_factor_attempts_message),
                    null,
                    new AlertDialogHelper.DialogDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // Dismissing logs out at once. Clearing the handler's queue then
                            // cancels the pending delayed run, so logout is not triggered a second
                            // time.
                            logoutRunnable.run();
                            handler.removeCallbacksAndMessages(null);
                        }

                        @Override
                        public void onButtonClicked(DialogInterface dialog, int which) {
                        }
                    });
        } else {
            super.onEpicHttpRequest(fragment, deepLink, peOrganizationInfo);
        }
    }

    @Override
    public boolean supportsH2GLaunchContext() {
        return false;
    }
}
