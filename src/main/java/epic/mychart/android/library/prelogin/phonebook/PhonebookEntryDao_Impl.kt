/*
 * Implements the entry DAO with raw SQL through the database's open helper: reads go to the
 * readable database, and writes run as one transaction on the writable one.
 */
package epic.mychart.android.library.prelogin.phonebook

import androidx.room.RoomDatabase

/**
 * [PhonebookEntryDao] over the PhonebookEntry table (written by hand in the form Room generates).
 */
class PhonebookEntryDao_Impl(private val db: RoomDatabase) : PhonebookEntryDao {

    override fun getEntries(phonebookId: Int): List<PhonebookEntry> =
        db.openHelper.readableDatabase.query(
            "SELECT `phonebookId`, `orgId`, `webServerXml` FROM `PhonebookEntry` WHERE `phonebookId` = ?", arrayOf<Any?>(phonebookId)
        ).use { cursor ->
            val entries = ArrayList<PhonebookEntry>(cursor.count)
            while (cursor.moveToNext()) {
                // Columns are read by position, so indexes 0, 1 and 2 must follow the order of the
                // SELECT list.
                entries.add(PhonebookEntry(cursor.getInt(0), cursor.getString(1), cursor.getString(2)))
            }
            entries
        }

    override fun insertAll(entries: List<PhonebookEntry>) {
        val database = db.openHelper.writableDatabase
        database.beginTransaction()
        try {
            for (entry in entries) {
                // INSERT OR REPLACE works on the (orgId, phonebookId) primary key, so an entry for
                // a pair already stored overwrites its XML instead of failing.
                database.execSQL(
                    "INSERT OR REPLACE INTO `PhonebookEntry` (`phonebookId`, `orgId`, `webServerXml`) VALUES (?, ?, ?)",
                    arrayOf<Any?>(entry.phonebookId, entry.orgId, entry.webServerXml)
                )
            }
            database.setTransactionSuccessful()
        } finally {
            // If setTransactionSuccessful has not run, for example because one insert threw,
            // ending the transaction rolls back every row of the call.
            database.endTransaction()
        }
    }

    companion object {
        @JvmStatic
        fun getRequiredConverters(): List<Class<out Any>> = emptyList()
    }
}
