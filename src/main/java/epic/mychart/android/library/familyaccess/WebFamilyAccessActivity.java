package epic.mychart.android.library.familyaccess;

import android.content.Context;
import android.content.Intent;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.JavaScriptWebViewActivity;
import epic.mychart.android.library.springboard.BaseFeatureType;

/**
 * The portal's family access page (who may see the user's record, and whose the user may see).
 */
public class WebFamilyAccessActivity extends JavaScriptWebViewActivity {

    @Override
    protected void readIntentExtras(Intent intent) {
        super.readIntentExtras(intent);
        title = BaseFeatureType.FAMILY_ACCESS.getName(this);
        loadingContainer = findViewById(R.id.Loading_Container);
        buttonType = 1;
        loadUrl("familyaccess", null, true);
    }

    /**
     * Null when the user may not use family access.
     */
    public static Intent createIntent(Context context) {
        if (!BaseFeatureType.FAMILY_ACCESS.isFeatureEnabled()) {
            return null;
        }
        return new Intent(context, WebFamilyAccessActivity.class);
    }
}
