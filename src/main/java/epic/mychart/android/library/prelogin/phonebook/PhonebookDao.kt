package epic.mychart.android.library.prelogin.phonebook

import androidx.room.Dao

/**
 * The stored phonebooks, one per address.
 */
@Dao
interface PhonebookDao {
    fun getByUrl(url: String): Phonebook?

    /**
     * Stores the phonebook, replacing the one of the same address; gives its id.
     */
    fun upsert(url: String, lastUpdated: String?): Int

    fun deleteByUrl(url: String)
}
