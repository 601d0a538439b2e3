package epic.mychart.android.library.utilities

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.ColorInt
import com.brivitra.patientengagement.authentication.login.models.MyChartPerson
import com.brivitra.patientengagement.core.images.IImageDataSource
import com.brivitra.patientengagement.core.images.IImageLoaderListener
import com.brivitra.patientengagement.core.session.ContextProvider
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.session.IPEPerson
import epic.mychart.android.library.R
import epic.mychart.android.library.customobjects.AvatarDrawable
import epic.mychart.android.library.general.PersonImageProvider
import epic.mychart.android.library.general.ProfileSource

/**
 * The colours and pictures that tell the people on an account apart.
 */
object AccountColorUtils {
    /** Told when a better picture of the person (their photo) has loaded. */
    fun interface AvatarListener {
        fun onAvatarChanged(avatar: AvatarDrawable)
    }

    private val PERSON_COLORS = intArrayOf(
        R.color.wp_default_person_color_1, R.color.wp_default_person_color_2, R.color.wp_default_person_color_3,
        R.color.wp_default_person_color_4, R.color.wp_default_person_color_5, R.color.wp_default_person_color_6,
        R.color.wp_default_person_color_7
    )

    /** The colour of an account, the same every time for the same account ID. */
    @JvmStatic
    @ColorInt
    fun getAccountColor(context: Context, accountId: String?): Int =
        context.getColor(PERSON_COLORS[Math.floorMod(accountId.orEmpty().hashCode(), PERSON_COLORS.size)])

    /**
     * The person's picture now (their stored photo, or their initials); [listener] gets their photo
     * once it has loaded.
     */
    @JvmStatic
    fun getPersonAvatar(context: Context, person: IPEPerson?, listener: AvatarListener?): AvatarDrawable {
        val myChartPerson = person as? MyChartPerson
            ?: return AvatarDrawable(context.resources, Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888))
        val bitmap = PersonImageProvider.loadPersonPhotoWithListener(context, myChartPerson, true, object : IImageLoaderListener {
            override fun onImageLoaded(image: BitmapDrawable, source: IImageDataSource) {
                listener?.onAvatarChanged(AvatarDrawable(context.resources, image.bitmap))
            }

            override fun onImageLoadFailed(source: IImageDataSource) = Unit
        })
        return AvatarDrawable(context.resources, bitmap ?: Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888))
    }

    /** The picture of the patient a profile shows. */
    @JvmStatic
    fun getProfileAvatar(context: Context, source: ProfileSource, listener: AvatarListener?): AvatarDrawable =
        getPersonAvatar(context, source, listener)

    /** Colours the view with the current organization's background colour (left as is without a theme). */
    @JvmStatic
    fun applyBackgroundColor(view: View) {
        ContextProvider.getThemeForCurrentOrganization()?.let {
            view.setBackgroundColor(it.getBrandedColor(view.context, IPETheme.BrandedColor.BACKGROUND_COLOR))
        }
    }

    /** Hides what the screen's view shows and says that it could not be loaded instead. */
    @JvmStatic
    fun showGenericError(view: View) {
        applyBackgroundColor(view)
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                view.getChildAt(i).visibility = View.GONE
            }
            view.addView(TextView(view.context).apply {
                setText(R.string.wp_generic_servererror)
                gravity = Gravity.CENTER
            })
        }
    }

    /** The background of a screen's header bar: the organization's header colour. */
    @JvmStatic
    fun getHeaderBackground(context: Context): Drawable? =
        ContextProvider.getThemeForCurrentOrganization()?.let { ColorDrawable(it.getBrandedColor(context, IPETheme.BrandedColor.HEADER_BACKGROUND_COLOR)) }
}
