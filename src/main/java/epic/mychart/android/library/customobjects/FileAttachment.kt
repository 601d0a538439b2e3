package epic.mychart.android.library.customobjects

import android.content.Context
import android.net.Uri
import epic.mychart.android.library.messages.Attachment

/**
 * A stored file handed to a screen or another app, by its address.
 */
class FileAttachment(context: Context, val storedFile: StoredFile) {
    private val uri: Uri = storedFile.getUri(context)

    /** What kind of file it is (an image for the photo editor). */
    var attachmentType: Attachment.AttachmentType = Attachment.AttachmentType.UNKNOWN

    fun getUri(): Uri = uri

    @Suppress("UNUSED_PARAMETER")
    fun getUri(context: Context): Uri = uri
}
