package epic.mychart.android.library.locales

import com.brivitra.patientengagement.core.locales.PELocale

/**
 * The choices of the language picker besides the allowed locales.
 */
object LocaleOptions {
    /**
     * Follow the device's language.
     */
    @JvmField
    val systemDefault: PELocale = PELocale.unspecified
}
