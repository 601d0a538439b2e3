package epic.mychart.android.library.utilities

import android.content.Context
import androidx.appcompat.app.AppCompatDelegate

/**
 * The app language the user picked per organization. While a language is picked, changes of the
 * device's language do not change the app's.
 */
class LocalePreferences private constructor() {

    fun setOrgSavedPhoneBookLocale(orgId: String, localeCode: String) {
        PreferenceStore.putString(LocaleUtil.STORED_PREFERRED_LOCALE_KEY + orgId, localeCode)
    }

    fun getOrgSavedPhonebookLocale(orgId: String): String? = PreferenceStore.getString(LocaleUtil.STORED_PREFERRED_LOCALE_KEY + orgId)

    /**
     * Back to the device's language for the organization.
     */
    fun clearOrgSavedPhonebookLocale(context: Context, orgId: String) {
        PreferenceStore.remove(LocaleUtil.STORED_PREFERRED_LOCALE_KEY + orgId)
        AppCompatDelegate.setApplicationLocales(androidx.core.os.LocaleListCompat.getEmptyLocaleList())
    }

    companion object {
        @JvmStatic
        val instance = LocalePreferences()

        /**
         * True while the app uses a language the user picked.
         */
        @JvmStatic
        fun shouldIgnoreLocaleSwitch(context: Context): Boolean = !AppCompatDelegate.getApplicationLocales().isEmpty
    }
}
