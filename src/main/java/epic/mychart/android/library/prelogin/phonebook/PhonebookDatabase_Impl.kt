/*
 * Room's generated implementation of PhonebookDatabase, supplying the SQL that creates, drops,
 * checks and clears the Phonebook and PhonebookEntry tables. createOpenHelper wraps a delegate
 * whose callbacks the open helper invokes: createAllTables on a fresh file, onValidateSchema to
 * compare the live schema with the expected one, and onOpen to record the connection, turn on
 * foreign keys and start invalidation tracking. Both DAOs are built lazily and share this database
 * object. The identity hash written into room_master_table is the one passed to RoomOpenHelper,
 * which the helper checks on later opens.
 */
package epic.mychart.android.library.prelogin.phonebook

import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.RoomDatabase
import androidx.room.RoomOpenHelper
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.dropFtsSyncTriggers
import androidx.room.util.TableInfo
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper

class PhonebookDatabase_Impl : PhonebookDatabase() {
  /**
   * lazy keeps each DAO a single instance per database, created on the first getter call rather
   * than at construction.
   */
  private val _phonebookEntryDao: Lazy<PhonebookEntryDao_Impl> = lazy {
    PhonebookEntryDao_Impl(this)
  }

  private val _phonebookDao: Lazy<PhonebookDao_Impl> = lazy {
    PhonebookDao_Impl(this)
  }

  protected override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper {
    val _openCallback: SupportSQLiteOpenHelper.Callback = RoomOpenHelper(config, object :
        RoomOpenHelper.Delegate(1) {
      override fun createAllTables(db: SupportSQLiteDatabase) {
        // The composite key lets the same orgId appear once per phonebook; deleting a Phonebook
        // row or changing its id cascades to its entries.
        db.execSQL("CREATE TABLE IF NOT EXISTS `PhonebookEntry` (`phonebookId` INTEGER NOT NULL, `orgId` TEXT NOT NULL, `webServerXml` TEXT NOT NULL, PRIMARY KEY(`orgId`, `phonebookId`), FOREIGN KEY(`phonebookId`) REFERENCES `Phonebook`(`id`) ON UPDATE CASCADE ON DELETE CASCADE )")
        // Indexing the foreign key column lets cascades and per-phonebook lookups avoid scanning
        // the whole entry table.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_PhonebookEntry_phonebookId` ON `PhonebookEntry` (`phonebookId`)")
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_PhonebookEntry_orgId` ON `PhonebookEntry` (`orgId`)")
        // AUTOINCREMENT stops SQLite from reusing ids of deleted phonebooks, so a stale
        // phonebookId cannot point at a newer row.
        db.execSQL("CREATE TABLE IF NOT EXISTS `Phonebook` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `url` TEXT NOT NULL, `lastUpdated` TEXT)")
        // Unique index on url: inserting a second phonebook with the same url conflicts, and the
        // insert's conflict strategy decides the outcome.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_Phonebook_url` ON `Phonebook` (`url`)")
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // Stores the schema identity hash, the same value passed as the first hash to
        // RoomOpenHelper, so later opens can tell whether the file matches this schema.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'a1b5d16615349367f61bf1ab7bbcea55')")
      }

      // Runs on destructive migration; the child table is dropped before its parent, then
      // registered callbacks are told the data is gone.
      override fun dropAllTables(db: SupportSQLiteDatabase) {
        db.execSQL("DROP TABLE IF EXISTS `PhonebookEntry`")
        db.execSQL("DROP TABLE IF EXISTS `Phonebook`")
        val _callbacks: List<RoomDatabase.Callback>? = mCallbacks
        if (_callbacks != null) {
          for (_callback in _callbacks) {
            _callback.onDestructiveMigration(db)
          }
        }
      }

      override fun onCreate(db: SupportSQLiteDatabase) {
        val _callbacks: List<RoomDatabase.Callback>? = mCallbacks
        if (_callbacks != null) {
          for (_callback in _callbacks) {
            _callback.onCreate(db)
          }
        }
      }

      override fun onOpen(db: SupportSQLiteDatabase) {
        // The connection is recorded before foreign keys, tracking and callbacks run, so they all
        // see the open database.
        mDatabase = db
        // SQLite leaves foreign keys off per connection by default, so without this the cascades
        // declared on PhonebookEntry would not fire.
        db.execSQL("PRAGMA foreign_keys = ON")
        internalInitInvalidationTracker(db)
        val _callbacks: List<RoomDatabase.Callback>? = mCallbacks
        if (_callbacks != null) {
          for (_callback in _callbacks) {
            _callback.onOpen(db)
          }
        }
      }

      // Removes FTS sync triggers before a migration; this schema declares no FTS tables.
      public override fun onPreMigrate(db: SupportSQLiteDatabase) {
        dropFtsSyncTriggers(db)
      }

      public override fun onPostMigrate(db: SupportSQLiteDatabase) {
      }

      // Compares each table's expected columns, foreign keys and indices with what TableInfo reads
      // from the file, returning the first mismatch with both descriptions.
      override fun onValidateSchema(db: SupportSQLiteDatabase): RoomOpenHelper.ValidationResult {
        val _columnsPhonebookEntry: HashMap<String, TableInfo.Column> = HashMap<String,
            TableInfo.Column>(3)
        // The fourth argument is the column's position in the primary key: orgId is 1 and
        // phonebookId 2, matching PRIMARY KEY(orgId, phonebookId); 0 means the column is not part
        // of the key.
        _columnsPhonebookEntry.put("phonebookId", TableInfo.Column("phonebookId", "INTEGER", true,
            2, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPhonebookEntry.put("orgId", TableInfo.Column("orgId", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPhonebookEntry.put("webServerXml", TableInfo.Column("webServerXml", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysPhonebookEntry: HashSet<TableInfo.ForeignKey> = HashSet<TableInfo.ForeignKey>(1)
        _foreignKeysPhonebookEntry.add(TableInfo.ForeignKey("Phonebook", "CASCADE", "CASCADE",
            listOf("phonebookId"), listOf("id")))
        val _indicesPhonebookEntry: HashSet<TableInfo.Index> = HashSet<TableInfo.Index>(2)
        _indicesPhonebookEntry.add(TableInfo.Index("index_PhonebookEntry_phonebookId", false,
            listOf("phonebookId"), listOf("ASC")))
        _indicesPhonebookEntry.add(TableInfo.Index("index_PhonebookEntry_orgId", false,
            listOf("orgId"), listOf("ASC")))
        val _infoPhonebookEntry: TableInfo = TableInfo("PhonebookEntry", _columnsPhonebookEntry,
            _foreignKeysPhonebookEntry, _indicesPhonebookEntry)
        val _existingPhonebookEntry: TableInfo = TableInfo.read(db, "PhonebookEntry")
        // PhonebookEntry is checked first; a mismatch here returns before Phonebook is examined.
        if (!_infoPhonebookEntry.equals(_existingPhonebookEntry)) {
          return RoomOpenHelper.ValidationResult(false,
              "PhonebookEntry(epic.mychart.android.library.prelogin.phonebook.PhonebookEntry).\n Expected:\n" +
              _infoPhonebookEntry + "\n Found:\n" + _existingPhonebookEntry)
        }
        val _columnsPhonebook: HashMap<String, TableInfo.Column> = HashMap<String,
            TableInfo.Column>(3)
        _columnsPhonebook.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPhonebook.put("url", TableInfo.Column("url", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        // lastUpdated is the only nullable column, matching the nullable property on the entity.
        _columnsPhonebook.put("lastUpdated", TableInfo.Column("lastUpdated", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysPhonebook: HashSet<TableInfo.ForeignKey> = HashSet<TableInfo.ForeignKey>(0)
        val _indicesPhonebook: HashSet<TableInfo.Index> = HashSet<TableInfo.Index>(1)
        _indicesPhonebook.add(TableInfo.Index("index_Phonebook_url", true, listOf("url"),
            listOf("ASC")))
        val _infoPhonebook: TableInfo = TableInfo("Phonebook", _columnsPhonebook, _foreignKeysPhonebook,
            _indicesPhonebook)
        val _existingPhonebook: TableInfo = TableInfo.read(db, "Phonebook")
        if (!_infoPhonebook.equals(_existingPhonebook)) {
          return RoomOpenHelper.ValidationResult(false,
              "Phonebook(epic.mychart.android.library.prelogin.phonebook.Phonebook).\n Expected:\n" +
              _infoPhonebook + "\n Found:\n" + _existingPhonebook)
        }
        return RoomOpenHelper.ValidationResult(true, null)
      }
    }, "a1b5d16615349367f61bf1ab7bbcea55", "bc28c76573f00328923a3db82b99ae9d")
    val _sqliteConfig: SupportSQLiteOpenHelper.Configuration =
        SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build()
    // The factory carried in the configuration builds the actual SQLite open helper around this
    // callback.
    val _helper: SupportSQLiteOpenHelper = config.sqliteOpenHelperFactory.create(_sqliteConfig)
    return _helper
  }

  /**
   * Both tables are tracked so observers of either are notified after writes; there are no shadow
   * or view tables.
   */
  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: HashMap<String, String> = HashMap<String, String>(0)
    val _viewTables: HashMap<String, Set<String>> = HashMap<String, Set<String>>(0)
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "PhonebookEntry", "Phonebook")
  }

  /**
   * Rejects calls on the main thread, then deletes every row inside one transaction.
   */
  public override fun clearAllTables() {
    super.assertNotMainThread()
    val _db: SupportSQLiteDatabase = super.openHelper.writableDatabase
    try {
      super.beginTransaction()
      // Defers foreign key checks to commit, so the two deletes cannot fail partway on a
      // constraint.
      _db.execSQL("PRAGMA defer_foreign_keys = TRUE")
      _db.execSQL("DELETE FROM `PhonebookEntry`")
      _db.execSQL("DELETE FROM `Phonebook`")
      super.setTransactionSuccessful()
    } finally {
      super.endTransaction()
      // Runs in finally, so even after a failed delete the log is checkpointed; VACUUM then
      // shrinks the file, but only outside a transaction, since SQLite rejects it inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close()
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM")
      }
    }
  }

  /**
   * Each DAO reports the type converters it needs so Room can check they were supplied.
   */
  protected override fun getRequiredTypeConverters(): Map<Class<out Any>, List<Class<out Any>>> {
    val _typeConvertersMap: HashMap<Class<out Any>, List<Class<out Any>>> =
        HashMap<Class<out Any>, List<Class<out Any>>>()
    _typeConvertersMap.put(PhonebookEntryDao::class.java, PhonebookEntryDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(PhonebookDao::class.java, PhonebookDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  /**
   * No auto-migrations are declared, so this set and the list below are always empty.
   */
  public override fun getRequiredAutoMigrationSpecs(): Set<Class<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: HashSet<Class<out AutoMigrationSpec>> =
        HashSet<Class<out AutoMigrationSpec>>()
    return _autoMigrationSpecsSet
  }

  public override fun getAutoMigrations(autoMigrationSpecs: Map<Class<out AutoMigrationSpec>,
      AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf<Migration>()
    return _autoMigrations
  }

  /**
   * Both getters return the same lazily created DAO on every call.
   */
  public override fun getEntryDao(): PhonebookEntryDao = _phonebookEntryDao.value

  public override fun getPhonebookDao(): PhonebookDao = _phonebookDao.value
}
