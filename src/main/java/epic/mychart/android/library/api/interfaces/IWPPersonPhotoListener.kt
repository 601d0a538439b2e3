package epic.mychart.android.library.api.interfaces

import android.graphics.Bitmap

/**
 * Told whether a person's photo could be loaded.
 */
interface IWPPersonPhotoListener {
    fun onBitmapLoaded(bitmap: Bitmap)

    fun onBitmapFailedToLoad()
}
