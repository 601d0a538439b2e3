package com.brivitra.patientengagement.core.utilities

import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.provider.MediaStore
import android.webkit.MimeTypeMap

/** Utility for acquiring information from Uris. */
object UriUtil {

    /**
     * Fetch the file extension from a content Uri as MediaStore metadata.
     * If the file extension cannot be fetched from the content URI, the fetching will be attempted via the path
     * @return The file extension as parsed from the media cursor, empty string if the file extension is not found.
     */
    @JvmStatic
    fun getFileExtension(context: Context?, uri: Uri?): String {
        // Callers get "" rather than null when either input is missing.
        if (null == context || null == uri) {
            return ""
        }

        var fileExtension: String? = ""
        // Lookup order: MIME type from the cursor, then the display name's suffix, then the URI
        // text.
        getMediaCursor(uri, context)?.apply {
            getColumnIndex(MediaStore.MediaColumns.MIME_TYPE).run {
                if (this >= 0) {
                    fileExtension = MimeTypeMap.getSingleton()
                        .getExtensionFromMimeType(getString(this))
                }
            }
            // Also covers a MIME type with no known extension, where the map yields null.
            if (StringUtils.isNullOrEmpty(fileExtension)) {
                getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME).run {
                    if (this >= 0) {
                        getString(this)?.apply {
                            if (!StringUtils.isNullOrEmpty(this)) {
                                val lastPeriodIndex = lastIndexOf(".")
                                // The dot must be neither first nor last, so ".nomedia" and
                                // "file." yield nothing; "scan.PDF" yields "PDF".
                                if (lastPeriodIndex > 0 && lastPeriodIndex < this.length - 1) {
                                    fileExtension = substring(lastPeriodIndex + 1)
                                }
                            }
                        }
                    }
                }
            }
            close()
        }

        // Every path is lowercased and stripped of leading and trailing whitespace and control
        // characters.
        return StringUtils.usLowerCase(
            if (StringUtils.isNullOrEmpty(fileExtension)) {
                MimeTypeMap.getFileExtensionFromUrl(uri.toString())
            } else {
                fileExtension
            }
        ).trim { it <= ' ' }
    }

    /**
     * Query the media cursor from a content Uri.
     * @return The [Cursor] if indexed by the media server, otherwise null
     */
    private fun getMediaCursor(
        contentUri: Uri?,
        context: Context,
    ): Cursor? {
        if (null == contentUri) {
            return null
        }

        // A provider that rejects this query throws IllegalArgumentException; null sends
        // getFileExtension to the URI fallback.
        return try {
            context.contentResolver.query(
                contentUri,
                arrayOf(
                    MediaStore.MediaColumns.DATA,
                    MediaStore.MediaColumns._ID,
                    MediaStore.MediaColumns.MIME_TYPE,
                    MediaStore.MediaColumns.SIZE,
                    MediaStore.MediaColumns.DISPLAY_NAME,
                    MediaStore.MediaColumns.TITLE
                ),
                null,
                null,
                null
            )?.let { if (it.moveToFirst()) it else { it.close(); null } } // move to the first pointer; an empty cursor is closed and yields null. Entry before pointer: -1
        } catch (e: IllegalArgumentException) {
            null
        }
    }
}
