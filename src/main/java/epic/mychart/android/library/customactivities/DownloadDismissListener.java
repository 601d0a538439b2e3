/*
 * Clears the activity's download flag whenever the download prompt closes, so later web view load
 * errors are handled normally again.
 */
package epic.mychart.android.library.customactivities;

import android.content.DialogInterface;

class DownloadDismissListener implements DialogInterface.OnDismissListener {
    final JavaScriptWebViewActivity activity;

    DownloadDismissListener(JavaScriptWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.downloadInProgress = false;
    }
}
