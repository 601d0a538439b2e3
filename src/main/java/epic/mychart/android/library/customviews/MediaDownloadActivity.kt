/*
 * Holds downloaded bytes in fileData and writes them to a location returned through an activity
 * result. Subclasses fill fileData. When an OK result arrives for request code 733,
 * handleActivityResult opens the returned URI for writing, shows a success toast and posts a
 * notification that opens the downloads view. The base activity's lifecycle hooks are stubbed out,
 * and saveCustomState does not put fileData into the bundle.
 */
package epic.mychart.android.library.customviews

import android.app.DownloadManager
import android.app.PendingIntent
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import com.brivitra.patientengagement.core.utilities.ToastUtil
import com.brivitra.patientengagement.core.utilities.file.FileUtil
import epic.mychart.android.library.R
import epic.mychart.android.library.customactivities.TitledMyChartActivity
import epic.mychart.android.library.utilities.NotificationUtil

/**
 * Base activity that writes downloaded media to the file the user picked.
 */
abstract class MediaDownloadActivity : TitledMyChartActivity() {
    /**
     * The file to save
     */
    @JvmField
    protected var fileData: ByteArray? = null

    protected override fun restoreCustomState(savedInstanceState: Bundle) {
        // nothing
    }

    protected override fun saveCustomState(outState: Bundle) {
        // nothing
    }

    protected override fun onInitialize() {
        // nothing
    }

    protected override fun loadContent() {
        // nothing
    }

    protected override fun showEmptyState() {
        // nothing
    }

    /**
     * With no data, no loaded content and no retained state reported, the base activity gets
     * nothing to restore or reuse from here.
     */
    protected override fun isDataAvailable(): Boolean {
        return false
    }

    protected override fun isContentLoaded(): Boolean {
        return false
    }

    protected override fun checkRetainedData(lastState: Any?): Boolean {
        return false
    }

    protected override fun getCustomRetainedState(): Any? {
        return null
    }

    protected override fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.handleActivityResult(requestCode, resultCode, data)
        // Other request codes and non-OK results, such as a cancel, end here after the base class
        // has seen them.
        if (requestCode == 733 && resultCode == RESULT_OK) {
            val fileUri = data?.getData()
            // Copying the mutable field into a local val lets the null check below hold for the
            // write.
            val localData = fileData

            // If either the URI or the bytes are null, nothing is written and no toast or
            // notification is shown.
            if (fileUri != null && localData != null) {
                FileUtil.writeDataToFile(contentResolver.openFileDescriptor(fileUri, "w"), localData)
                ToastUtil.makeText(this, R.string.wp_file_download_success_message, Toast.LENGTH_SHORT)
                    .show()

                // The notification's intent opens the system downloads view, with the same success
                // message as the toast.
                NotificationUtil.sendNotificationWithDefaultOrg(
                    this,
                    50002,
                    Intent(DownloadManager.ACTION_VIEW_DOWNLOADS),
                    PendingIntent.FLAG_UPDATE_CURRENT,
                    getString(R.string.app_name), getString(R.string.wp_file_download_success_message)
                )
            }
        }
    }
}
