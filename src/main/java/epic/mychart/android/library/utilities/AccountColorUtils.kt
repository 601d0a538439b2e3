package epic.mychart.android.library.utilities

import android.content.Intent
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager
import android.app.Activity
import android.content.Context
import android.text.InputType
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.Toast
import androidx.annotation.ColorInt
import com.brivitra.patientengagement.authentication.login.models.MyChartPerson
import com.brivitra.patientengagement.core.images.IImageDataSource
import com.brivitra.patientengagement.core.images.IImageLoaderListener
import com.brivitra.patientengagement.core.session.IPEPerson
import epic.mychart.android.library.R
import epic.mychart.android.library.customobjects.AvatarDrawable
import epic.mychart.android.library.general.MyChartSession
import epic.mychart.android.library.general.PersonImageProvider
import epic.mychart.android.library.general.ProfileSource

/**
 * The colours and pictures that tell the people on an account apart.
 */
object AccountColorUtils {
    /** A device setting changed: the account settings screen reloads. */
    @JvmStatic
    fun notifyStatusChanged(context: Context) = refresh(context)

    /** Asks the account settings screen to reload. */
    @JvmStatic
    fun refresh(context: Context) = BroadcastManager.sendLocalBroadcast(context,
        Intent("epic.mychart.android.library.broadcast.IMyChartRefComponentAPI#ACTION_REFRESH_ACCOUNT_SETTINGS"))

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

    /** Colours a view's background with the current patient's colour. */
    @JvmStatic
    fun applyBackgroundColor(view: View) {
        MyChartSession.currentPatient?.let { view.setBackgroundColor(it.getColor(view.context)) }
    }

    /** Tells that a screen's content could not be loaded, over the patient's colour. */
    @JvmStatic
    fun showGenericError(view: View) {
        applyBackgroundColor(view)
        Toast.makeText(view.context, R.string.wp_generic_servererror, Toast.LENGTH_SHORT).show()
    }

    /** Shows a tapped row's feedback in the current patient's colour. */
    @JvmStatic
    fun handleViewClick(view: View) {
        MyChartSession.currentPatient?.let { view.background?.setTint(it.getColor(view.context)) }
    }

    /** The background of a screen's header bar: the current patient's colour. */
    @JvmStatic
    fun getHeaderBackground(context: Context): Drawable? =
        MyChartSession.currentPatient?.let { ColorDrawable(it.getColor(context)) }

    /** The action bar's background, as the flowsheet screens name [getHeaderBackground]. */
    @JvmStatic
    fun getActionBarDrawable(context: Context): Drawable? = getHeaderBackground(context)

    /** Hides the soft keyboard from the activity's focused view. */
    @JvmStatic
    fun hideKeyboard(activity: Activity) {
        val view = activity.currentFocus ?: return
        (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(view.windowToken, 0)
    }

    /** Makes the field take signed decimal numbers. */
    @JvmStatic
    fun configureNumericInput(editText: EditText) {
        editText.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_NUMBER_FLAG_SIGNED
    }
}
