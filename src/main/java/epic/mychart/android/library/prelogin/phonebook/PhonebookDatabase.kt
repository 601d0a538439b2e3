/*
 * Declares the Room database holding phonebooks and their entries with one DAO for each, and hands
 * out a single shared instance built on first request.
 */
package epic.mychart.android.library.prelogin.phonebook

import android.app.Application
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(
    entities = [PhonebookEntry::class, Phonebook::class],
    version = 1,
    exportSchema = false)
abstract class PhonebookDatabase : RoomDatabase() {
    abstract fun getPhonebookDao(): PhonebookDao
    abstract fun getEntryDao(): PhonebookEntryDao

    companion object {
        /**
         * Volatile so a thread reading instance outside the lock sees the database once another
         * thread has published it.
         */
        @Volatile
        private var instance: PhonebookDatabase? = null

        // Double-checked creation of the shared database instance
        internal fun getDatabase(application: Application): PhonebookDatabase {
            val tempInstance = instance
            if (tempInstance != null) {
                return tempInstance
            }
            synchronized(Companion@this) {
                // Re-read under the lock because another thread may have built the database
                // between the first check and entering synchronized.
                val secondInstance = instance
                if (secondInstance != null) {
                    return secondInstance
                } else {
                    // With no migrations supplied, a schema version change makes Room drop and
                    // recreate the tables, discarding stored phonebooks.
                    val database = Room.databaseBuilder(
                        application,
                        PhonebookDatabase::class.java, "MyChart-Phonebook-Database"
                    ).fallbackToDestructiveMigration().build()
                    instance = database
                    return database
                }
            }
        }
    }
}
