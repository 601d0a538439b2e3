/*
 * Last step of the back-button probe. If the page has a mobile_back handler it triggers that
 * event; otherwise the activity steps back through history or the workflow.
 */
package epic.mychart.android.library.customactivities;

import android.webkit.ValueCallback;

import epic.mychart.android.library.utilities.StringUtil;

class MobileBackResultCallback implements ValueCallback {
    final MobileBackCheckCallback mobileBackCheckCallback;
    MobileBackResultCallback(MobileBackCheckCallback callback) {
        this.mobileBackCheckCallback = callback;
    }

    @Override
    public void onReceiveValue(Object value) {
        String result = (String) value;
        // Anything but the quoted JSON string true, including null or empty, counts as no handler.
        if(StringUtil.isNullOrEmpty(result) || !result.equals("\"true\"")) {
            mobileBackCheckCallback.popupCallback.activity.navigateBack();
        } else {
            mobileBackCheckCallback.popupCallback.activity.loadJavascript("javascript:(function(){" + mobileBackCheckCallback.popupCallback.activity.mobileBackTriggerScript + "})()");
        }
    }
}
