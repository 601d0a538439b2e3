package epic.mychart.android.library.utilities

import android.content.Context
import android.content.SharedPreferences
import epic.mychart.android.library.api.classes.WPAPIApplication
import epic.mychart.android.library.general.MyChartSession
import epic.mychart.android.library.prelogin.WebServer

/**
 * The library's stored settings, kept in the app's shared preferences. Keys that belong to one
 * signed-in user start with [getKeyPrefix].
 */
object PreferenceStore {
    private const val FILE_NAME = "epic.mychart.android.library.PreferenceStore"
    private var preferences: SharedPreferences? = null

    /**
     * Opens the store; later calls keep the store that is open.
     */
    @JvmStatic
    fun initialize(context: Context) {
        if (preferences == null) {
            preferences = context.applicationContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
        }
    }

    private val store: SharedPreferences
        get() = preferences ?: WPAPIApplication.getApplication().androidApplication.let {
            initialize(it)
            preferences!!
        }

    /**
     * The prefix of the keys that belong to the signed-in user at the current organization.
     */
    @JvmStatic
    fun getKeyPrefix(): String =
        "${WebServer.currentServer?.getOrgId().orEmpty()}#${MyChartSession.currentUser?.getIdentifier().orEmpty()}#"

    @JvmStatic
    fun contains(key: String): Boolean = store.contains(key)

    @JvmStatic
    @JvmOverloads
    fun getBoolean(key: String, defaultValue: Boolean = false): Boolean = store.getBoolean(key, defaultValue)

    @JvmStatic
    @JvmOverloads
    fun getString(key: String, defaultValue: String? = null): String? = store.getString(key, defaultValue)

    @JvmStatic
    @JvmOverloads
    fun getInt(key: String, defaultValue: Int = 0): Int = store.getInt(key, defaultValue)

    @JvmStatic
    @JvmOverloads
    fun getLong(key: String, defaultValue: Long = 0L): Long = store.getLong(key, defaultValue)

    @JvmStatic
    fun getStringSet(key: String): Set<String>? = store.getStringSet(key, null)

    @JvmStatic
    fun putBoolean(key: String, value: Boolean) = store.edit().putBoolean(key, value).apply()

    /** putBoolean, as the health data screens name it. */
    @JvmStatic
    fun storeBoolean(key: String, value: Boolean) = putBoolean(key, value)

    @JvmStatic
    fun putString(key: String, value: String?) = store.edit().putString(key, value).apply()

    @JvmStatic
    fun putInt(key: String, value: Int) = store.edit().putInt(key, value).apply()

    @JvmStatic
    fun putLong(key: String, value: Long) = store.edit().putLong(key, value).apply()

    @JvmStatic
    fun putStringSet(key: String, value: Set<String>?) = store.edit().putStringSet(key, value).apply()

    /** putStringSet, as the arrival check-in names it. */
    @JvmStatic
    fun setStringSet(key: String, value: Set<String>?) = putStringSet(key, value)

    /** [getKeyPrefix] as the flowsheet screens name it. */
    @JvmStatic
    fun getPrefix(): String = getKeyPrefix()

    /** Sets the key's flag (true). */
    @JvmStatic
    fun setFlag(key: String) = putBoolean(key, true)

    @JvmStatic
    fun remove(key: String) = store.edit().remove(key).apply()
}
