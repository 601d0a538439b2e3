package epic.mychart.android.library.general

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import androidx.annotation.ColorInt
import com.brivitra.patientengagement.authentication.login.models.MyChartPerson
import com.brivitra.patientengagement.core.images.IImageDataSource
import com.brivitra.patientengagement.core.images.IImageLoaderListener
import com.brivitra.patientengagement.core.images.ImageLoader
import com.brivitra.patientengagement.core.images.PersonPhotoDataSource
import com.brivitra.patientengagement.core.session.SupportedFeature
import com.brivitra.patientengagement.core.utilities.UiUtil
import epic.mychart.android.library.api.interfaces.IWPPersonPhotoListener
import epic.mychart.android.library.general.theme.BrandedColorProvider
import epic.mychart.android.library.prelogin.WebServer
import epic.mychart.android.library.utilities.AccountColorUtils

/**
 * PersonImageProvider provides person images and colors for the specified person.
 */
object PersonImageProvider {
    /**
     * Get the person color for the supplied MyChartPerson
     * @param context Used for looking up accent color based on index or account ID
     * @param person The person to lookup accent color for
     * @return The person color
     * @hide
     */
    @ColorInt
    fun getPersonColor(context: Context, person: MyChartPerson): Int {
        // Branded colors apply only when the current server supports the home page and supplies a
        // provider. With no current server, the account-ID color is used.
        return if (WebServer.currentServer?.isFeatureAvailable(SupportedFeature.HOME_PAGE) == true) {
            val brandedColors = WebServer.currentServer?.getBrandedColorProvider()
            if (brandedColors != null) {
                brandedColors.colorForIndex(context, person.colorIndex)
            } else {
                AccountColorUtils.getAccountColor(context, person.accountId)
            }
        } else {
            AccountColorUtils.getAccountColor(context, person.accountId)
        }
    }

    /**
     * Get the person theme color for the supplied person
     * @param context Used for looking up theme based on color index
     * @param person The person to lookup theme color for
     * @return The person theme color
     * @hide
     */
    @ColorInt
    fun getPersonThemeColor(context: Context, person: MyChartPerson): Int {
        // Unlike getPersonColor, the no-provider case maps the account color through
        // brandedColorFor. Without home page support, the raw account color is returned unbranded.
        return if (WebServer.currentServer?.isFeatureAvailable(SupportedFeature.HOME_PAGE) == true) {
            val brandedColors = WebServer.currentServer?.getBrandedColorProvider()
            if (brandedColors != null) {
                brandedColors.colorForIndexOrDefault(context, person.colorIndex)
            } else {
                BrandedColorProvider.brandedColorFor(AccountColorUtils.getAccountColor(context, person.accountId))
            }
        } else {
            AccountColorUtils.getAccountColor(context, person.accountId)
        }
    }

    /**
     * Loads an image of the person
     * @param context Can be an Activity or Application context
     * @param person The person
     * @param showInitialsAsFallback true will show initials in a colored circle as a fallback
     * for no image or a bad photo response, false will leave the image null as a fallback
     * @param personPhotoListener Receives the image load result
     * @return The person's photo, or a bitmap with person's initials on a colored circle
     */
    @JvmStatic
    fun loadPersonPhoto(context: Context?, person: MyChartPerson, showInitialsAsFallback: Boolean, personPhotoListener: IWPPersonPhotoListener?): Bitmap? {
        // A listener object is always passed on, so the asynchronous load starts even when
        // personPhotoListener is null. The results are then dropped.
        return loadPersonPhotoWithListener(context, person, showInitialsAsFallback, object :
            IImageLoaderListener {
            override fun onImageLoaded(image: BitmapDrawable, source: IImageDataSource) {
                personPhotoListener?.onBitmapLoaded(image.bitmap)
            }

            override fun onImageLoadFailed(source: IImageDataSource) {
                personPhotoListener?.onBitmapFailedToLoad()
            }
        })
    }

    @JvmStatic
    fun loadPersonPhotoWithListener(context: Context?, person: MyChartPerson, showInitialsAsFallback: Boolean, imageLoaderListener: IImageLoaderListener?): Bitmap? {
        // A null context returns null, and no listener is ever called.
        if (context == null) {
            return null
        }

        // If a listener is provided, to be notified when the image loads or not
        if (imageLoaderListener != null) {
            // Starts the asynchronous load and still returns the local photo synchronously below.
            // A caller may receive both a return value and a later callback.
            ImageLoader.loadImage(context, PersonPhotoDataSource(person, person.photoBlobResourceTicket,
                person.getPhoto()), object :
                IImageLoaderListener {
                override fun onImageLoaded(image: BitmapDrawable, source: IImageDataSource) {
                    imageLoaderListener.onImageLoaded(image, source)
                }

                override fun onImageLoadFailed(source: IImageDataSource) {
                    // With the fallback on, the initials image is reported as a successful load,
                    // so the failure callback fires only when the fallback is off.
                    if (showInitialsAsFallback) {
                        // A 150 dp square, for example 300 px at a density of 2.0.
                        val photoSize = UiUtil.convertDPtoPX(context, 150f).toInt()
                        val bitmap = UiUtil.getImageWithInitials(context, null, person.getColor(context), person.nickname, photoSize)
                        imageLoaderListener.onImageLoaded(BitmapDrawable(context.resources, bitmap), source)
                    } else {
                        imageLoaderListener.onImageLoadFailed(source)
                    }
                }
            })
        }
        // Otherwise return a bitmap if it is found locally
        return loadLocalPersonPhoto(context, person, showInitialsAsFallback)
    }

    /**
     * Returns a bitmap if the person has a photo stored locally, or null if not. If
     * showInitialsAsFallback is true and no photo is found, will return an image with the person's
     * initials.
     * @hide
     */
    private fun loadLocalPersonPhoto(context: Context, person: MyChartPerson, showInitialsAsFallback: Boolean): Bitmap? {
        val photo = ImageLoader.getLocalImage(
            PersonPhotoDataSource(
                person,
                person.photoBlobResourceTicket, person.getPhoto()
            ), WebServer.getLocalImageContext()
        )
        if (showInitialsAsFallback) {
            val photoSize = UiUtil.convertDPtoPX(context, 150f).toInt()
            // With the fallback on, the result always goes through getImageWithInitials, and any
            // local photo that was found is passed in.
            return UiUtil.getImageWithInitials(context,photo, person.getColor(context), person.nickname, photoSize)
        }
        // Null when no photo is stored locally and the fallback is off.
        return photo
    }
}
