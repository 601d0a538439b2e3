/*
 * Runs raw SQL on the Phonebook table through the Room database's open helper. upsert looks the
 * address up to choose between an insert and an update, then reads the row again to return its id.
 */
package epic.mychart.android.library.prelogin.phonebook

import androidx.room.RoomDatabase

/**
 * [PhonebookDao] over the Phonebook table (written by hand in the form Room generates).
 */
class PhonebookDao_Impl(private val db: RoomDatabase) : PhonebookDao {

    /**
     * Only the first matching row is read. Its columns come in select order: id, url, then
     * lastUpdated.
     */
    override fun getByUrl(url: String): Phonebook? =
        db.openHelper.readableDatabase.query("SELECT `id`, `url`, `lastUpdated` FROM `Phonebook` WHERE `url` = ?", arrayOf<Any?>(url))
            .use { cursor ->
                if (cursor.moveToFirst()) Phonebook(cursor.getInt(0), cursor.getString(1), cursor.getString(2)) else null
            }

    override fun upsert(url: String, lastUpdated: String?): Int {
        val database = db.openHelper.writableDatabase
        val existing = getByUrl(url)
        if (existing == null) {
            database.execSQL("INSERT INTO `Phonebook` (`url`, `lastUpdated`) VALUES (?, ?)", arrayOf<Any?>(url, lastUpdated))
        } else {
            database.execSQL("UPDATE `Phonebook` SET `lastUpdated` = ? WHERE `id` = ?", arrayOf<Any?>(lastUpdated, existing.id))
        }
        // Reading the row again after the write gives the id of the new or updated row. The !!
        // relies on that row being present.
        return getByUrl(url)!!.id
    }

    override fun deleteByUrl(url: String) {
        // Deleting an address that is not stored changes nothing.
        db.openHelper.writableDatabase.execSQL("DELETE FROM `Phonebook` WHERE `url` = ?", arrayOf<Any?>(url))
    }

    companion object {
        /**
         * This table needs no type converters, so the list is empty.
         */
        @JvmStatic
        fun getRequiredConverters(): List<Class<out Any>> = emptyList()
    }
}
