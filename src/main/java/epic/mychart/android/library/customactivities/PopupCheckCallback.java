/*
 * First step of the back-button probe. Exactly one Popup element leads to dismissing popups; any
 * other count, or no result, moves on to the mobile-back support check.
 */
package epic.mychart.android.library.customactivities;

import android.webkit.ValueCallback;

import epic.mychart.android.library.utilities.StringUtil;

class PopupCheckCallback implements ValueCallback {
    final JavaScriptWebViewActivity activity;

    PopupCheckCallback(JavaScriptWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceiveValue(Object value) {
        String result = (String) value;
        if(StringUtil.isNullOrEmpty(result) || !result.equals("1")) {
            activity.webView.evaluateJavascript(activity.mobileBackSupportedScript, new MobileBackCheckCallback(this));
        } else {
            activity.dismissPopups();
        }
    }
}
