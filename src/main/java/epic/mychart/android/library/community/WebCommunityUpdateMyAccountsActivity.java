/*
 * Opens the community refresh page in update mode by reusing the manage-accounts activity with its
 * own readIntentExtras. It adds a second local receiver that reloads the web view on a
 * refresh-page broadcast. On logout it forces a community update and cancels any refresh still
 * pending.
 */
package epic.mychart.android.library.community;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.brivitra.patientengagement.core.component.IH2GManageMyAccountComponentAPI.CommunityUpdateContext;
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastGlobalsKt;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;

import epic.mychart.android.library.R;
import epic.mychart.android.library.utilities.CommunityUtil;
import epic.mychart.android.library.webapp.Parameter;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens the community refresh page for updating connected accounts.
 */

public class WebCommunityUpdateMyAccountsActivity extends WebCommunityManageMyAccountsActivity {

    /**
     * Registered in onCreate after the parent's own receiver, and unregistered in onDestroy.
     */
    private final BroadcastReceiver refreshR2D2Receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("epic.mychart.android.library.broadcast.CommunityUtil#ACTION_REFRESH_R2D2_PAGE".equals(BroadcastGlobalsKt.unwrapAction(intent))) {
                // Reloads whatever page is current, without the URL checks the parent's receiver
                // applies.
                WebCommunityUpdateMyAccountsActivity.this.webView.reload();
            }
        }
    };

    public static Intent createIntent(Context context, CommunityUpdateContext communityUpdateContext) {
        Intent intent = new Intent(context, WebCommunityUpdateMyAccountsActivity.class);
        // Only the update context is stored. The parent's flags such as updateAccounts are neither
        // set here nor read by this class.
        intent.putExtra("communityUpdateContextURL", communityUpdateContext.getValue());
        return intent;
    }


    @Override
    protected void logoutAndExit() {
        // Runs the parent's logout first. When called from the parent's
        // onWorkflowCompleteAndClose, a pending refresh was already finished there and a community
        // update already forced. The update therefore runs a second time, and the cancel below
        // applies only if a refresh is still reported pending.
        super.logoutAndExit();
        CommunityUtil.forceCommunityUpdate(this);

        if (CommunityUtil.isRefreshPending()) {
            CommunityUtil.cancelPendingRefresh(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        BroadcastManager.registerLocalReceiver(this, refreshR2D2Receiver, "epic.mychart.android.library.broadcast.CommunityUtil#ACTION_REFRESH_R2D2_PAGE");
    }

    @Override
    protected void onDestroy() {
        // Unregisters after super.onDestroy(), the reverse of the parent, which unregisters its
        // receiver before calling up.
        super.onDestroy();

        BroadcastManager.unregisterReceiver(this, refreshR2D2Receiver);
    }

    @Override
    protected void readIntentExtras(Intent extras) {
        // Replaces the parent's method without calling it, so showToastOnClose, refreshOnFinish
        // and the parent's query parameters keep their defaults. The extras must not be null,
        // because they are read below without a check.
        buttonType = 1;
        loadingContainer = findViewById(R.id.Loading_Container);
        title = getString(R.string.wp_community_update_my_account_title);

        // Same default as the parent: the manage-my-account context when the extra is absent.
        featureIdentifier = (DeepLinkFeatureIdentifier) extras.getSerializableExtra("communityUpdateContextURL");
        if (featureIdentifier == null) {
            featureIdentifier = CommunityUpdateContext.MANAGEMYACCOUNT.getValue();
        }
        List<Parameter> parameters = new ArrayList<>();
        parameters.add(new Parameter("canShowLinkMyAccountsJump", "1"));
        // Always loads the refresh action with the single canShowLinkMyAccountsJump parameter.
        loadUrlForOrganization("communityrefresh", parameters, true, getSessionContextType());
    }
}
