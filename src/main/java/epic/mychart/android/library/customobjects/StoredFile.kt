package epic.mychart.android.library.customobjects

import android.content.Context
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import androidx.core.content.FileProvider
import com.brivitra.patientengagement.core.utilities.file.FileUtil
import java.io.File
import java.io.IOException
import java.util.UUID

/**
 * A file the app keeps in one of its folders (see [FileUtil.FileType]), for example a photo the
 * camera writes or a copy of a file the user picked.
 */
class StoredFile private constructor(
    /** The file on disk. */
    val file: File
) : Parcelable {
    constructor(context: Context, fileType: FileUtil.FileType, extension: String) :
            this(FileUtil.getFilePath(context, fileType, UUID.randomUUID().toString() + "." + extension))

    override fun describeContents(): Int = 0

    /** Kept across a screen's recreation (a photo the camera is still writing) by its path. */
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(file.path)

    /** Creates the (empty) file and its folder; false when the storage can't be written. */
    fun createFile(): Boolean = try {
        file.parentFile?.mkdirs()
        file.exists() || file.createNewFile()
    } catch (e: IOException) {
        false
    }

    /** True when the file exists and holds something. */
    fun isValid(): Boolean = file.isFile && file.length() > 0

    /** The address other apps (a camera, a viewer) can open the file at. */
    fun getUri(context: Context): Uri = try {
        FileProvider.getUriForFile(context, FileUtil.getMyChartAuthority(context), file)
    } catch (e: IllegalArgumentException) {
        Uri.fromFile(file)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<StoredFile> {
            override fun createFromParcel(source: Parcel): StoredFile = StoredFile(File(source.readString().orEmpty()))

            override fun newArray(size: Int): Array<StoredFile?> = arrayOfNulls(size)
        }

        /**
         * A copy of the content at [uri] in the given folder, or null when it can't be read.
         */
        @JvmStatic
        fun fromUri(context: Context, fileType: FileUtil.FileType, uri: Uri): StoredFile? {
            val extension = context.contentResolver.getType(uri)
                ?.let { android.webkit.MimeTypeMap.getSingleton().getExtensionFromMimeType(it) }
                ?: uri.lastPathSegment?.substringAfterLast('.', "")?.takeIf { it.isNotEmpty() }
                ?: "tmp"
            val stored = StoredFile(context, fileType, extension)
            return try {
                if (!stored.createFile()) return null
                context.contentResolver.openInputStream(uri)?.use { input ->
                    stored.file.outputStream().use { input.copyTo(it) }
                } ?: return null
                stored
            } catch (e: IOException) {
                null
            } catch (e: SecurityException) {
                null
            }
        }
    }
}
