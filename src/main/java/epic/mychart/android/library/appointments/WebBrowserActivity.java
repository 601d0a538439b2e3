/*
 * Builds intents for a titled web view whose page is a link from a visit, retargeted to this
 * subclass.
 */
package epic.mychart.android.library.appointments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import epic.mychart.android.library.customactivities.TitledWebViewActivity;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;

/**
 * A web page a visit leads to, opened in the app for the visit's organization.
 */
public class WebBrowserActivity extends TitledWebViewActivity {
    public static Intent createIntent(Context context, Uri uri, OrganizationInfo organization) {
        // A null uri passes a null URL on. When the parent's factory gives back null, this method
        // returns null too.
        Intent intent = TitledWebViewActivity.createIntent(context, uri == null ? null : uri.toString(), null);
        if (intent != null) {
            intent.setClass(context, WebBrowserActivity.class);
            if (organization != null) {
                // With an organization, its name goes in under this title extra key; without one,
                // that extra is not set.
                intent.putExtra("epic.mychart.android.library.customactivities.JavaScriptWebViewActivity#title", organization.getOrganizationName());
            }
        }
        return intent;
    }
}
