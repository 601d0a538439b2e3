/*
 * Supplies a patient for restricted access that gets its photo, colours and index from shared
 * session state. getPhoto makes an initials image when no photo exists, stores it, and also passes
 * it to the listener. The fill colour and text colour are both chosen from the session theme by
 * colorIndex, with fixed colours used when no theme is set.
 */
package com.brivitra.patientengagement.authentication.models

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import com.brivitra.patientengagement.authentication.login.models.MyChartPatient
import com.brivitra.patientengagement.authentication.utilities.RestrictedAccessSession
import com.brivitra.patientengagement.core.images.IImageLoaderListener
import com.brivitra.patientengagement.core.session.IPEPatientIndex
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.utilities.UiUtil

/**
 * The Patient to use in restricted access situations.
 */
internal class RestrictedAccessPatient : MyChartPatient(), IPEPatientIndex {
    /**
     * Always allows the initials fallback.
     */
    override fun getPhoto(context: Context?, listener: IImageLoaderListener?): Bitmap? {
        return getPhoto(context, true, listener)
    }

    override fun getPhoto(
        context: Context?, useFallback: Boolean,
        listener: IImageLoaderListener?
    ): Bitmap? {
        // A null context returns null and skips the listener, because pixel sizes and drawables
        // need resources.
        if (context == null) {
            return null
        }
        // The initials image is only built once. setPhoto stores it, so later calls find a photo
        // and reuse it.
        if (this.getPhoto() == null && useFallback) {
            // The image side is 150 dp converted to pixels for this context.
            val photoSize = UiUtil.convertDPtoPX(context, 150f).toInt()
            this.setPhoto(UiUtil.getImageWithInitials(
                context, this.getPhoto(), this.getColor(context),
                this.getNickname(), photoSize
            ))
        }
        // The listener is called right away, before returning. If useFallback is false and there
        // is no photo, the drawable wraps a null bitmap.
        listener?.onImageLoaded(BitmapDrawable(context.resources, this.getPhoto()), null)
        return this.getPhoto()
    }

    override fun getPatientIndex(): Int {
        // Returns 0 only when the session user exists and is a patient; otherwise -1.
        val user = RestrictedAccessSession.user
        return if (user != null && user.isPatient) 0 else -1
    }

    public override fun getColor(context: Context): Int {
        val theme = RestrictedAccessSession.theme
        // With no session theme, a fixed colour is returned whatever the colorIndex.
        if (theme == null) {
            return Color.parseColor("#258cdb")
        }
        // Indexes 2 to 7 pick the matching person colour. Any other value, such as 0, 1 or 9,
        // falls to colour 1.
        return when (this.colorIndex) {
            2 -> theme.getBrandedColor(context, IPETheme.BrandedColor.PERSON_COLOR_2)
            3 -> theme.getBrandedColor(context, IPETheme.BrandedColor.PERSON_COLOR_3)
            4 -> theme.getBrandedColor(context, IPETheme.BrandedColor.PERSON_COLOR_4)
            5 -> theme.getBrandedColor(context, IPETheme.BrandedColor.PERSON_COLOR_5)
            6 -> theme.getBrandedColor(context, IPETheme.BrandedColor.PERSON_COLOR_6)
            7 -> theme.getBrandedColor(context, IPETheme.BrandedColor.PERSON_COLOR_7)
            else -> theme.getBrandedColor(context, IPETheme.BrandedColor.PERSON_COLOR_1)
        }
    }

    override fun getTextColor(context: Context): Int {
        val theme = RestrictedAccessSession.theme
        // This mirrors getColor, using text colours and its own fixed fallback.
        if (theme == null) {
            return Color.parseColor("#3a9be5")
        }
        return when (this.colorIndex) {
            2 -> theme.getBrandedColor(context, IPETheme.BrandedColor.PERSON_TEXT_COLOR_2)
            3 -> theme.getBrandedColor(context, IPETheme.BrandedColor.PERSON_TEXT_COLOR_3)
            4 -> theme.getBrandedColor(context, IPETheme.BrandedColor.PERSON_TEXT_COLOR_4)
            5 -> theme.getBrandedColor(context, IPETheme.BrandedColor.PERSON_TEXT_COLOR_5)
            6 -> theme.getBrandedColor(context, IPETheme.BrandedColor.PERSON_TEXT_COLOR_6)
            7 -> theme.getBrandedColor(context, IPETheme.BrandedColor.PERSON_TEXT_COLOR_7)
            else -> theme.getBrandedColor(context, IPETheme.BrandedColor.PERSON_TEXT_COLOR_1)
        }
    }
}
