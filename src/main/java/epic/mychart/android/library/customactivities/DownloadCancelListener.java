/*
 * Handles the No button of the download prompt by telling the owning activity that the download
 * was cancelled.
 */
package epic.mychart.android.library.customactivities;

import android.content.DialogInterface;

class DownloadCancelListener implements DialogInterface.OnClickListener {
    final JavaScriptWebViewActivity activity;

    DownloadCancelListener(JavaScriptWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.onDownloadCancelled();
    }
}
