package epic.mychart.android.library.prelogin.phonebook

import androidx.room.Dao

/**
 * The organizations of the stored phonebooks.
 */
@Dao
interface PhonebookEntryDao {
    fun getEntries(phonebookId: Int): List<PhonebookEntry>

    /**
     * Stores the entries, replacing stored ones of the same organization and phonebook.
     */
    fun insertAll(entries: List<PhonebookEntry>)
}
