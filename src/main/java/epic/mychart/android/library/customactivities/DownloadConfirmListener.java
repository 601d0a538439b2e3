/*
 * Handles the Yes button of the download prompt. It builds a system download request from the
 * captured download arguments and the organization context, queues it with the platform download
 * manager, and shows a short toast.
 */
package epic.mychart.android.library.customactivities;

import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.brivitra.patientengagement.core.mychartweb.FileDownloadArgs;
import com.brivitra.patientengagement.core.session.OrganizationContext;

import epic.mychart.android.library.R;

class DownloadConfirmListener implements DialogInterface.OnClickListener {
    final JavaScriptWebViewActivity activity;
    final FileDownloadArgs downloadArgs;
    final OrganizationContext organizationContext;

    DownloadConfirmListener(JavaScriptWebViewActivity activity, FileDownloadArgs downloadArgs,
                                   OrganizationContext organizationContext) {
        this.activity = activity;
        this.downloadArgs = downloadArgs;
        this.organizationContext = organizationContext;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        DownloadManager.Request request = downloadArgs.getDownloadRequest(activity, organizationContext);
        DownloadManager downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // Queueing hands the transfer to the system download service, so the file keeps
        // downloading outside the web view; the returned download id is not kept.
        downloadManager.enqueue(request);
        Toast.makeText(activity, activity.getString(R.string.wp_webview_downloading_toast), Toast.LENGTH_SHORT).show();
    }
}
