/*
 * Second step of the back-button probe: it receives whether the page supports the mobile-back
 * hook, then either calls the hook or checks for a mobile_back event handler.
 */
package epic.mychart.android.library.customactivities;

import android.webkit.ValueCallback;

import epic.mychart.android.library.utilities.StringUtil;

class MobileBackCheckCallback implements ValueCallback {
    final PopupCheckCallback popupCallback;

    MobileBackCheckCallback(PopupCheckCallback callback) {
        this.popupCallback = callback;
    }

    @Override
    public void onReceiveValue(Object value) {
        String result = (String) value;
        // evaluateJavascript returns JSON, so a string result arrives with its quotes, as "true".
        if(StringUtil.isNullOrEmpty(result) || !result.equals("\"true\"")) {
            popupCallback.activity.webView.evaluateJavascript(popupCallback.activity.mobileBackRegisteredScript, new MobileBackResultCallback(this));
        } else {
            popupCallback.activity.loadJavascript("javascript:(function(){" + popupCallback.activity.onMobileBackScript + "})()");
        }
    }
}
