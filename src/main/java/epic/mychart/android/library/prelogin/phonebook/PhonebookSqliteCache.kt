package epic.mychart.android.library.prelogin.phonebook

import android.app.Application

/**
 * The phonebooks the phonebook service sent, stored per address so that only changes need to be
 * fetched again. Calls touch the database, so they run off the main thread.
 */
class PhonebookSqliteCache(application: Application) {
    private val database = PhonebookDatabase.getDatabase(application)

    /**
     * The stored WebServer elements of the phonebook at the address, or null when none is stored.
     */
    fun getEntries(url: String): List<String>? {
        val phonebook = database.getPhonebookDao().getByUrl(url) ?: return null
        return database.getEntryDao().getEntries(phonebook.id).map { it.webServerXml }
    }

    /**
     * When the stored phonebook at the address was last brought up to date, or null.
     */
    fun getLastUpdated(url: String): String? = database.getPhonebookDao().getByUrl(url)?.lastUpdated

    /**
     * Stores the organizations' elements (by org id). A final list replaces the stored one; other
     * lists add to and update it.
     */
    fun saveEntries(url: String, entries: Map<String, String>, date: String?, isFinal: Boolean) {
        if (isFinal) {
            database.getPhonebookDao().deleteByUrl(url)
        }
        val id = database.getPhonebookDao().upsert(url, date)
        database.getEntryDao().insertAll(entries.map { (orgId, xml) -> PhonebookEntry(id, orgId, xml) })
    }

    fun clearCache(url: String) {
        database.getPhonebookDao().deleteByUrl(url)
    }
}
