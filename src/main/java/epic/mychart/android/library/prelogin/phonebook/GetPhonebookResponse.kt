package epic.mychart.android.library.prelogin.phonebook

import com.google.gson.annotations.SerializedName

/**
 * The phonebook service's answer: whether the stored copy is still current, else the phonebook's
 * XML (all of it when final, else the organizations changed since the date asked about).
 */
class GetPhonebookResponse {
    @SerializedName("CacheValid")
    private val cacheValid: Boolean = false

    @SerializedName("Xml")
    val xml: String? = null

    /**
     * When this phonebook was last changed.
     */
    @SerializedName("Date")
    val date: String? = null

    @SerializedName("IsFinal")
    val isFinal: Boolean = true

    /**
     * Organization ids and their short names, for the app's own lookups.
     */
    @SerializedName("Entries")
    val entries: Map<String, String?>? = null

    fun isCacheValid(): Boolean = cacheValid
}
