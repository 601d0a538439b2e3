package epic.mychart.android.library.customobjects

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable

/**
 * A person's picture as shown beside a title: their photo, or their initials on their colour.
 */
class AvatarDrawable(resources: Resources, bitmap: Bitmap) : BitmapDrawable(resources, bitmap)
