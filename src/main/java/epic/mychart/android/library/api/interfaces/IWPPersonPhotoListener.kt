package epic.mychart.android.library.api.interfaces

import android.graphics.Bitmap

/**
 * Told when a person's photo has been loaded.
 */
fun interface IWPPersonPhotoListener {
    fun onPersonPhotoLoaded(photo: Bitmap?)
}
