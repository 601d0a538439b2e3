/*
 * Builds the intent for a titled web page shown before a partner video call. It reuses the
 * parent's intent, points it at this class and sets the provider's name as the title extra.
 */
package epic.mychart.android.library.appointments;

import android.content.Context;
import android.content.Intent;

import epic.mychart.android.library.customactivities.TitledWebViewActivity;

/**
 * The partner video visit's pre-visit page (before the call), under the provider's name.
 */
public class InfinitePreVisitCallActivity extends TitledWebViewActivity {
    public static Intent createIntent(Context context, String url, String providerFullName) {
        Intent intent = TitledWebViewActivity.createIntent(context, url, null);
        // If the parent's createIntent returns null, that null is returned as it is.
        if (intent != null) {
            intent.setClass(context, InfinitePreVisitCallActivity.class);
            intent.putExtra("epic.mychart.android.library.customactivities.JavaScriptWebViewActivity#title", providerFullName);
        }
        return intent;
    }
}
