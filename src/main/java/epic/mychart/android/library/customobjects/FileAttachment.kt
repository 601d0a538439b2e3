package epic.mychart.android.library.customobjects

import android.content.Context
import android.net.Uri

/**
 * A stored file handed to a screen or another app, by its address.
 */
class FileAttachment(context: Context, val storedFile: StoredFile) {
    private val uri: Uri = storedFile.getUri(context)

    fun getUri(): Uri = uri
}
