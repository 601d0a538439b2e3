/*
 * Stores, removes and reads building fingerprint rows in the SQLite table building_fingerprints
 * through Room, mapping 36 columns to and from a CBuildingFingerprint object. The constructor
 * builds three reusable statement helpers on the shared RoomDatabase: an insert-or-replace
 * adapter, a delete-by-server_id adapter and a delete-all statement. Each write method runs one of
 * these helpers inside its own transaction. The three read methods run a SELECT, look up every
 * column index by name once, then copy each row into a new object field by field. While copying,
 * they turn SQL NULL into null for text columns and the is_wifi integer into a boolean. Each
 * database method frees its cursor, pooled query or shared statement in a finally block, so
 * nothing is held after a call returns or throws.
 */
package com.melvolor.sdk.models.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.melvolor.sdk.models.CBuildingFingerprint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements the BuildingFingerprintDao contract. Its only state is the database handle and three
 * statement helpers, all set once in the constructor and never reassigned, so one instance serves
 * every call made on it.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class BuildingFingerprintDao_Impl implements BuildingFingerprintDao {
  // Database that every method runs against. It supplies the transactions, the query call and the
  // compiled statements that the three helpers below reuse across calls.
  private final RoomDatabase __db;

  // Writes one or many entities with INSERT OR REPLACE. It is used by add and addAll, and binds
  // all 36 columns from the entity's getters.
  private final EntityInsertionAdapter<CBuildingFingerprint> __insertionAdapterOfCBuildingFingerprint;

  // Deletes the row matching an entity's server_id. It is used only by delete, and only that one
  // field of the entity is read.
  private final EntityDeletionOrUpdateAdapter<CBuildingFingerprint> __deletionAdapterOfCBuildingFingerprint;

  // Shared statement for clear, which empties the table. It is acquired and released around each
  // call so its compiled form can be reused.
  private final SharedSQLiteStatement __preparedStmtOfClear;

  // Only builds the statement helpers. No SQL runs here: each helper asks for its query text
  // through createQuery when a statement is first needed, so a mistake in that text shows up on
  // first use, not at construction.
  public BuildingFingerprintDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCBuildingFingerprint = new EntityInsertionAdapter<CBuildingFingerprint>(__db) {
      @Override
      protected String createQuery() {
        // INSERT OR REPLACE makes a row whose key already exists overwrite the stored row instead
        // of failing the insert. The 36 column names are listed in the same order as the 1-based
        // bind positions below. Adding, removing or moving a column means changing this list, the
        // placeholder count, every bind index after it, and all three read methods together.
        return "INSERT OR REPLACE INTO `building_fingerprints` (`image_id`,`floor_no`,`latitude`,`longitude`,`selected_latitude`,`selected_longitude`,`wifi_address_with_rss`,`user_id`,`google_floor`,`is_wifi`,`gyrox`,`gyroy`,`gyroz`,`magnetx`,`magnety`,`magnetz`,`accelx`,`accely`,`accelz`,`beaconInfo`,`orientation`,`barometer_pressure`,`roll`,`azimuth`,`pitch`,`steps_since_device_boot`,`lux`,`gps_fix`,`gps_sats`,`gps_error`,`microphone_level`,`proximity`,`gsm_strength`,`wifi_strength`,`magnetic_flux`,`server_id`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, CBuildingFingerprint value) {
        stmt.bindLong(1, value.getImageId());
        stmt.bindLong(2, value.getFloorNo());
        stmt.bindDouble(3, value.getLat());
        stmt.bindDouble(4, value.getLng());
        stmt.bindDouble(5, value.getSelectedLat());
        stmt.bindDouble(6, value.getSelectedLng());
        // wifi_address_with_rss is text and may be absent, so a null getter result becomes SQL
        // NULL; the read methods turn that NULL back into null.
        if (value.getWifiAddressWithRss() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getWifiAddressWithRss());
        }
        stmt.bindLong(8, value.getUserId());
        if (value.getGoogleFloor() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getGoogleFloor());
        }
        // SQLite has no boolean type, so is_wifi is stored as 1 for true and 0 for false. The read
        // methods treat any nonzero value as true, so only 0 reads back as false.
        final int _tmp;
        _tmp = value.isWifi() ? 1 : 0;
        stmt.bindLong(10, _tmp);
        // The gyroscope, magnetometer and accelerometer axes at positions 11 to 19 are stored as
        // text, not numbers. Each one follows the same rule: null becomes SQL NULL, anything else
        // is bound as the string the getter returns.
        if (value.getGyrox() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getGyrox());
        }
        if (value.getGyroy() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getGyroy());
        }
        if (value.getGyroz() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getGyroz());
        }
        if (value.getMagnetx() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getMagnetx());
        }
        if (value.getMagnety() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getMagnety());
        }
        if (value.getMagnetz() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getMagnetz());
        }
        if (value.getAccelx() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getAccelx());
        }
        if (value.getAccely() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getAccely());
        }
        if (value.getAccelz() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getAccelz());
        }
        // beaconInfo is the only column name here written in camel case. The read methods look it
        // up by exactly this spelling, so a rename must change both places.
        if (value.getBeaconInfo() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getBeaconInfo());
        }
        // Orientation, barometer pressure, roll, azimuth and pitch are primitive doubles. They are
        // bound without a null check, so an unset field is stored as whatever default the entity
        // holds.
        stmt.bindDouble(21, value.getOrientation());
        stmt.bindDouble(22, value.getBarometerPressure());
        stmt.bindDouble(23, value.getRoll());
        stmt.bindDouble(24, value.getAzimuth());
        stmt.bindDouble(25, value.getPitch());
        // The step count is bound as a long but read back with getInt in the read methods. Both
        // sides must change together if the entity's type changes.
        stmt.bindLong(26, value.getStepsSinceDeviceBoot());
        stmt.bindDouble(27, value.getLux());
        // The GPS fix, satellite and error values at positions 28 to 30 are text columns with the
        // same null-to-NULL rule as the sensor axes.
        if (value.getGpsFix() == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, value.getGpsFix());
        }
        if (value.getGpsSats() == null) {
          stmt.bindNull(29);
        } else {
          stmt.bindString(29, value.getGpsSats());
        }
        if (value.getGpsError() == null) {
          stmt.bindNull(30);
        } else {
          stmt.bindString(30, value.getGpsError());
        }
        // Microphone level, proximity, GSM strength and Wi-Fi strength are primitive doubles bound
        // directly at positions 31 to 34.
        stmt.bindDouble(31, value.getMicrophoneLevel());
        stmt.bindDouble(32, value.getProximity());
        stmt.bindDouble(33, value.getGsmStrength());
        stmt.bindDouble(34, value.getWifiStrength());
        if (value.getMagneticFlux() == null) {
          stmt.bindNull(35);
        } else {
          stmt.bindString(35, value.getMagneticFlux());
        }
        // server_id fills the last placeholder, 36. It is also the only value the deletion adapter
        // binds, so a row written here can later be deleted by passing any object that carries the
        // same server_id.
        stmt.bindLong(36, value.getServerId());
      }
    };
    // Deletion adapter: its statement takes a single parameter, and handle binds it from the given
    // entity and runs the delete.
    this.__deletionAdapterOfCBuildingFingerprint = new EntityDeletionOrUpdateAdapter<CBuildingFingerprint>(__db) {
      @Override
      protected String createQuery() {
        // Deletes by server_id alone, so the other fields of the passed object play no part. An
        // object whose server_id matches no row removes nothing and raises no error.
        return "DELETE FROM `building_fingerprints` WHERE `server_id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, CBuildingFingerprint value) {
        // Binds the entity's server_id to the single placeholder of the delete query.
        stmt.bindLong(1, value.getServerId());
      }
    };
    // Statement for clear. It has no parameters, so nothing is bound between acquire and execute.
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // With no WHERE clause, this removes every row in building_fingerprints.
        final String _query = "Delete from building_fingerprints";
        return _query;
      }
    };
  }

  @Override
  public void addAll(List<CBuildingFingerprint> buildings) {
    // Fails fast when called from inside a suspending Room transaction, where a blocking
    // transaction on this thread is not allowed.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Inserts each element in list order, reusing one compiled statement. Because of OR REPLACE,
      // a later element with the same key as an earlier one overwrites it within this same call.
      __insertionAdapterOfCBuildingFingerprint.insert(buildings);
      // The success mark must come after the insert. endTransaction commits only when the mark is
      // set, so an exception thrown before this line leads to a rollback.
      __db.setTransactionSuccessful();
    } finally {
      // Always ends the transaction, committing or rolling back, so the database is not left
      // inside an open transaction after an exception.
      __db.endTransaction();
    }
  }

  @Override
  public void add(CBuildingFingerprint building) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfCBuildingFingerprint.insert(building);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(CBuildingFingerprint building) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Binds the entity's server_id and runs the delete statement once.
      __deletionAdapterOfCBuildingFingerprint.handle(building);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clear() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction opens. It is released in the outer finally,
    // so it goes back for reuse even if beginTransaction or the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClear.acquire();
    try {
      __db.beginTransaction();
      try {
        // Returns the number of rows removed. That count is not used here, so a caller cannot tell
        // whether the table was already empty.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      // Hands the statement back to the shared helper. Using _stmt after this line would be
      // invalid.
      __preparedStmtOfClear.release(_stmt);
    }
  }

  @Override
  public List<CBuildingFingerprint> getAll() {
    final String _sql = "Select * from building_fingerprints";
    // Borrows a pooled query object that takes zero arguments. It is returned to the pool in the
    // finally block, after the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Runs the query on the calling thread. The false flag asks for the cursor as returned,
    // without copying it, and null means no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indices are looked up once by name before the loop, so they do not depend on the
      // table's column order. A column missing from the result throws IllegalArgumentException
      // before any row is read.
      final int _cursorIndexOfImageId = CursorUtil.getColumnIndexOrThrow(_cursor, "image_id");
      final int _cursorIndexOfFloorNo = CursorUtil.getColumnIndexOrThrow(_cursor, "floor_no");
      final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLng = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfSelectedLat = CursorUtil.getColumnIndexOrThrow(_cursor, "selected_latitude");
      final int _cursorIndexOfSelectedLng = CursorUtil.getColumnIndexOrThrow(_cursor, "selected_longitude");
      final int _cursorIndexOfWifiAddressWithRss = CursorUtil.getColumnIndexOrThrow(_cursor, "wifi_address_with_rss");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfGoogleFloor = CursorUtil.getColumnIndexOrThrow(_cursor, "google_floor");
      final int _cursorIndexOfIsWifi = CursorUtil.getColumnIndexOrThrow(_cursor, "is_wifi");
      final int _cursorIndexOfGyrox = CursorUtil.getColumnIndexOrThrow(_cursor, "gyrox");
      final int _cursorIndexOfGyroy = CursorUtil.getColumnIndexOrThrow(_cursor, "gyroy");
      final int _cursorIndexOfGyroz = CursorUtil.getColumnIndexOrThrow(_cursor, "gyroz");
      final int _cursorIndexOfMagnetx = CursorUtil.getColumnIndexOrThrow(_cursor, "magnetx");
      final int _cursorIndexOfMagnety = CursorUtil.getColumnIndexOrThrow(_cursor, "magnety");
      final int _cursorIndexOfMagnetz = CursorUtil.getColumnIndexOrThrow(_cursor, "magnetz");
      final int _cursorIndexOfAccelx = CursorUtil.getColumnIndexOrThrow(_cursor, "accelx");
      final int _cursorIndexOfAccely = CursorUtil.getColumnIndexOrThrow(_cursor, "accely");
      final int _cursorIndexOfAccelz = CursorUtil.getColumnIndexOrThrow(_cursor, "accelz");
      final int _cursorIndexOfBeaconInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "beaconInfo");
      final int _cursorIndexOfOrientation = CursorUtil.getColumnIndexOrThrow(_cursor, "orientation");
      final int _cursorIndexOfBarometerPressure = CursorUtil.getColumnIndexOrThrow(_cursor, "barometer_pressure");
      final int _cursorIndexOfRoll = CursorUtil.getColumnIndexOrThrow(_cursor, "roll");
      final int _cursorIndexOfAzimuth = CursorUtil.getColumnIndexOrThrow(_cursor, "azimuth");
      final int _cursorIndexOfPitch = CursorUtil.getColumnIndexOrThrow(_cursor, "pitch");
      final int _cursorIndexOfStepsSinceDeviceBoot = CursorUtil.getColumnIndexOrThrow(_cursor, "steps_since_device_boot");
      final int _cursorIndexOfLux = CursorUtil.getColumnIndexOrThrow(_cursor, "lux");
      final int _cursorIndexOfGpsFix = CursorUtil.getColumnIndexOrThrow(_cursor, "gps_fix");
      final int _cursorIndexOfGpsSats = CursorUtil.getColumnIndexOrThrow(_cursor, "gps_sats");
      final int _cursorIndexOfGpsError = CursorUtil.getColumnIndexOrThrow(_cursor, "gps_error");
      final int _cursorIndexOfMicrophoneLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "microphone_level");
      final int _cursorIndexOfProximity = CursorUtil.getColumnIndexOrThrow(_cursor, "proximity");
      final int _cursorIndexOfGsmStrength = CursorUtil.getColumnIndexOrThrow(_cursor, "gsm_strength");
      final int _cursorIndexOfWifiStrength = CursorUtil.getColumnIndexOrThrow(_cursor, "wifi_strength");
      final int _cursorIndexOfMagneticFlux = CursorUtil.getColumnIndexOrThrow(_cursor, "magnetic_flux");
      final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
      // The capacity is set to the row count so the list does not need to grow while rows are
      // added.
      final List<CBuildingFingerprint> _result = new ArrayList<CBuildingFingerprint>(_cursor.getCount());
      // The cursor starts before the first row. Each moveToNext steps one row forward and returns
      // false after the last, so an empty result skips the body entirely.
      while(_cursor.moveToNext()) {
        final CBuildingFingerprint _item;
        // Each row gets a fresh object filled only through setters. No object is shared between
        // list entries.
        _item = new CBuildingFingerprint();
        _item.setImageId(_cursor.getLong(_cursorIndexOfImageId));
        // floor_no is read as an int even though it is written with bindLong.
        _item.setFloorNo(_cursor.getInt(_cursorIndexOfFloorNo));
        _item.setLat(_cursor.getDouble(_cursorIndexOfLat));
        _item.setLng(_cursor.getDouble(_cursorIndexOfLng));
        _item.setSelectedLat(_cursor.getDouble(_cursorIndexOfSelectedLat));
        _item.setSelectedLng(_cursor.getDouble(_cursorIndexOfSelectedLng));
        // Text columns are checked with isNull first, so SQL NULL becomes a Java null rather than
        // relying on what getString returns for NULL.
        final String _tmpWifiAddressWithRss;
        if (_cursor.isNull(_cursorIndexOfWifiAddressWithRss)) {
          _tmpWifiAddressWithRss = null;
        } else {
          _tmpWifiAddressWithRss = _cursor.getString(_cursorIndexOfWifiAddressWithRss);
        }
        _item.setWifiAddressWithRss(_tmpWifiAddressWithRss);
        _item.setUserId(_cursor.getLong(_cursorIndexOfUserId));
        final String _tmpGoogleFloor;
        if (_cursor.isNull(_cursorIndexOfGoogleFloor)) {
          _tmpGoogleFloor = null;
        } else {
          _tmpGoogleFloor = _cursor.getString(_cursorIndexOfGoogleFloor);
        }
        _item.setGoogleFloor(_tmpGoogleFloor);
        // is_wifi turns a stored integer back into a boolean: 1 gives true, 0 gives false, and any
        // other nonzero value such as 2 also gives true.
        final boolean _tmpIsWifi;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsWifi);
        _tmpIsWifi = _tmp != 0;
        _item.setIsWifi(_tmpIsWifi);
        // The nine sensor-axis columns are read back as strings with the same NULL check, matching
        // how they were bound on insert.
        final String _tmpGyrox;
        if (_cursor.isNull(_cursorIndexOfGyrox)) {
          _tmpGyrox = null;
        } else {
          _tmpGyrox = _cursor.getString(_cursorIndexOfGyrox);
        }
        _item.setGyrox(_tmpGyrox);
        final String _tmpGyroy;
        if (_cursor.isNull(_cursorIndexOfGyroy)) {
          _tmpGyroy = null;
        } else {
          _tmpGyroy = _cursor.getString(_cursorIndexOfGyroy);
        }
        _item.setGyroy(_tmpGyroy);
        final String _tmpGyroz;
        if (_cursor.isNull(_cursorIndexOfGyroz)) {
          _tmpGyroz = null;
        } else {
          _tmpGyroz = _cursor.getString(_cursorIndexOfGyroz);
        }
        _item.setGyroz(_tmpGyroz);
        final String _tmpMagnetx;
        if (_cursor.isNull(_cursorIndexOfMagnetx)) {
          _tmpMagnetx = null;
        } else {
          _tmpMagnetx = _cursor.getString(_cursorIndexOfMagnetx);
        }
        _item.setMagnetx(_tmpMagnetx);
        final String _tmpMagnety;
        if (_cursor.isNull(_cursorIndexOfMagnety)) {
          _tmpMagnety = null;
        } else {
          _tmpMagnety = _cursor.getString(_cursorIndexOfMagnety);
        }
        _item.setMagnety(_tmpMagnety);
        final String _tmpMagnetz;
        if (_cursor.isNull(_cursorIndexOfMagnetz)) {
          _tmpMagnetz = null;
        } else {
          _tmpMagnetz = _cursor.getString(_cursorIndexOfMagnetz);
        }
        _item.setMagnetz(_tmpMagnetz);
        final String _tmpAccelx;
        if (_cursor.isNull(_cursorIndexOfAccelx)) {
          _tmpAccelx = null;
        } else {
          _tmpAccelx = _cursor.getString(_cursorIndexOfAccelx);
        }
        _item.setAccelx(_tmpAccelx);
        final String _tmpAccely;
        if (_cursor.isNull(_cursorIndexOfAccely)) {
          _tmpAccely = null;
        } else {
          _tmpAccely = _cursor.getString(_cursorIndexOfAccely);
        }
        _item.setAccely(_tmpAccely);
        final String _tmpAccelz;
        if (_cursor.isNull(_cursorIndexOfAccelz)) {
          _tmpAccelz = null;
        } else {
          _tmpAccelz = _cursor.getString(_cursorIndexOfAccelz);
        }
        _item.setAccelz(_tmpAccelz);
        final String _tmpBeaconInfo;
        if (_cursor.isNull(_cursorIndexOfBeaconInfo)) {
          _tmpBeaconInfo = null;
        } else {
          _tmpBeaconInfo = _cursor.getString(_cursorIndexOfBeaconInfo);
        }
        _item.setBeaconInfo(_tmpBeaconInfo);
        // The primitive double columns are read with getDouble and no NULL check. A NULL stored by
        // another writer would read as 0.0.
        _item.setOrientation(_cursor.getDouble(_cursorIndexOfOrientation));
        _item.setBarometerPressure(_cursor.getDouble(_cursorIndexOfBarometerPressure));
        _item.setRoll(_cursor.getDouble(_cursorIndexOfRoll));
        _item.setAzimuth(_cursor.getDouble(_cursorIndexOfAzimuth));
        _item.setPitch(_cursor.getDouble(_cursorIndexOfPitch));
        // The step count is read as an int, matching the entity's setter, although it was bound as
        // a long on insert.
        _item.setStepsSinceDeviceBoot(_cursor.getInt(_cursorIndexOfStepsSinceDeviceBoot));
        _item.setLux(_cursor.getDouble(_cursorIndexOfLux));
        // The GPS text columns are read back with the NULL check, in the same order as the insert
        // binds them.
        final String _tmpGpsFix;
        if (_cursor.isNull(_cursorIndexOfGpsFix)) {
          _tmpGpsFix = null;
        } else {
          _tmpGpsFix = _cursor.getString(_cursorIndexOfGpsFix);
        }
        _item.setGpsFix(_tmpGpsFix);
        final String _tmpGpsSats;
        if (_cursor.isNull(_cursorIndexOfGpsSats)) {
          _tmpGpsSats = null;
        } else {
          _tmpGpsSats = _cursor.getString(_cursorIndexOfGpsSats);
        }
        _item.setGpsSats(_tmpGpsSats);
        final String _tmpGpsError;
        if (_cursor.isNull(_cursorIndexOfGpsError)) {
          _tmpGpsError = null;
        } else {
          _tmpGpsError = _cursor.getString(_cursorIndexOfGpsError);
        }
        _item.setGpsError(_tmpGpsError);
        // The signal and environment doubles are read directly, like the other primitive columns.
        _item.setMicrophoneLevel(_cursor.getDouble(_cursorIndexOfMicrophoneLevel));
        _item.setProximity(_cursor.getDouble(_cursorIndexOfProximity));
        _item.setGsmStrength(_cursor.getDouble(_cursorIndexOfGsmStrength));
        _item.setWifiStrength(_cursor.getDouble(_cursorIndexOfWifiStrength));
        // magnetic_flux is a text column; SQL NULL becomes null.
        final String _tmpMagneticFlux;
        if (_cursor.isNull(_cursorIndexOfMagneticFlux)) {
          _tmpMagneticFlux = null;
        } else {
          _tmpMagneticFlux = _cursor.getString(_cursorIndexOfMagneticFlux);
        }
        _item.setMagneticFlux(_tmpMagneticFlux);
        // server_id is read last, completing the object before it is added to the list.
        _item.setServerId(_cursor.getLong(_cursorIndexOfServerId));
        _result.add(_item);
      }
      // The list is returned before the finally block runs, so the cursor and query are freed even
      // on the normal return path.
      return _result;
    } finally {
      // The cursor is closed before the pooled query is released, so the query object is not
      // reused while a cursor still reads from it.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public CBuildingFingerprint get(long server_id) {
    // The server_id column is compared with LIKE against the bound number, not with =.
    final String _sql = "Select * from building_fingerprints where server_id like ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Placeholders are 1-based, so the single argument goes to index 1.
    _statement.bindLong(_argIndex, server_id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfImageId = CursorUtil.getColumnIndexOrThrow(_cursor, "image_id");
      final int _cursorIndexOfFloorNo = CursorUtil.getColumnIndexOrThrow(_cursor, "floor_no");
      final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLng = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfSelectedLat = CursorUtil.getColumnIndexOrThrow(_cursor, "selected_latitude");
      final int _cursorIndexOfSelectedLng = CursorUtil.getColumnIndexOrThrow(_cursor, "selected_longitude");
      final int _cursorIndexOfWifiAddressWithRss = CursorUtil.getColumnIndexOrThrow(_cursor, "wifi_address_with_rss");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfGoogleFloor = CursorUtil.getColumnIndexOrThrow(_cursor, "google_floor");
      final int _cursorIndexOfIsWifi = CursorUtil.getColumnIndexOrThrow(_cursor, "is_wifi");
      final int _cursorIndexOfGyrox = CursorUtil.getColumnIndexOrThrow(_cursor, "gyrox");
      final int _cursorIndexOfGyroy = CursorUtil.getColumnIndexOrThrow(_cursor, "gyroy");
      final int _cursorIndexOfGyroz = CursorUtil.getColumnIndexOrThrow(_cursor, "gyroz");
      final int _cursorIndexOfMagnetx = CursorUtil.getColumnIndexOrThrow(_cursor, "magnetx");
      final int _cursorIndexOfMagnety = CursorUtil.getColumnIndexOrThrow(_cursor, "magnety");
      final int _cursorIndexOfMagnetz = CursorUtil.getColumnIndexOrThrow(_cursor, "magnetz");
      final int _cursorIndexOfAccelx = CursorUtil.getColumnIndexOrThrow(_cursor, "accelx");
      final int _cursorIndexOfAccely = CursorUtil.getColumnIndexOrThrow(_cursor, "accely");
      final int _cursorIndexOfAccelz = CursorUtil.getColumnIndexOrThrow(_cursor, "accelz");
      final int _cursorIndexOfBeaconInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "beaconInfo");
      final int _cursorIndexOfOrientation = CursorUtil.getColumnIndexOrThrow(_cursor, "orientation");
      final int _cursorIndexOfBarometerPressure = CursorUtil.getColumnIndexOrThrow(_cursor, "barometer_pressure");
      final int _cursorIndexOfRoll = CursorUtil.getColumnIndexOrThrow(_cursor, "roll");
      final int _cursorIndexOfAzimuth = CursorUtil.getColumnIndexOrThrow(_cursor, "azimuth");
      final int _cursorIndexOfPitch = CursorUtil.getColumnIndexOrThrow(_cursor, "pitch");
      final int _cursorIndexOfStepsSinceDeviceBoot = CursorUtil.getColumnIndexOrThrow(_cursor, "steps_since_device_boot");
      final int _cursorIndexOfLux = CursorUtil.getColumnIndexOrThrow(_cursor, "lux");
      final int _cursorIndexOfGpsFix = CursorUtil.getColumnIndexOrThrow(_cursor, "gps_fix");
      final int _cursorIndexOfGpsSats = CursorUtil.getColumnIndexOrThrow(_cursor, "gps_sats");
      final int _cursorIndexOfGpsError = CursorUtil.getColumnIndexOrThrow(_cursor, "gps_error");
      final int _cursorIndexOfMicrophoneLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "microphone_level");
      final int _cursorIndexOfProximity = CursorUtil.getColumnIndexOrThrow(_cursor, "proximity");
      final int _cursorIndexOfGsmStrength = CursorUtil.getColumnIndexOrThrow(_cursor, "gsm_strength");
      final int _cursorIndexOfWifiStrength = CursorUtil.getColumnIndexOrThrow(_cursor, "wifi_strength");
      final int _cursorIndexOfMagneticFlux = CursorUtil.getColumnIndexOrThrow(_cursor, "magnetic_flux");
      final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
      final CBuildingFingerprint _result;
      // moveToFirst returns false on an empty result. The method then returns null instead of
      // throwing, so callers must check for null.
      if(_cursor.moveToFirst()) {
        _result = new CBuildingFingerprint();
        _result.setImageId(_cursor.getLong(_cursorIndexOfImageId));
        // Fields are copied with the same conversions as getAll. A schema change must be mirrored
        // in all three read methods.
        _result.setFloorNo(_cursor.getInt(_cursorIndexOfFloorNo));
        _result.setLat(_cursor.getDouble(_cursorIndexOfLat));
        _result.setLng(_cursor.getDouble(_cursorIndexOfLng));
        _result.setSelectedLat(_cursor.getDouble(_cursorIndexOfSelectedLat));
        _result.setSelectedLng(_cursor.getDouble(_cursorIndexOfSelectedLng));
        final String _tmpWifiAddressWithRss;
        if (_cursor.isNull(_cursorIndexOfWifiAddressWithRss)) {
          _tmpWifiAddressWithRss = null;
        } else {
          _tmpWifiAddressWithRss = _cursor.getString(_cursorIndexOfWifiAddressWithRss);
        }
        _result.setWifiAddressWithRss(_tmpWifiAddressWithRss);
        _result.setUserId(_cursor.getLong(_cursorIndexOfUserId));
        final String _tmpGoogleFloor;
        if (_cursor.isNull(_cursorIndexOfGoogleFloor)) {
          _tmpGoogleFloor = null;
        } else {
          _tmpGoogleFloor = _cursor.getString(_cursorIndexOfGoogleFloor);
        }
        _result.setGoogleFloor(_tmpGoogleFloor);
        final boolean _tmpIsWifi;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsWifi);
        // Same boolean rule as in getAll: any nonzero stored integer gives true.
        _tmpIsWifi = _tmp != 0;
        _result.setIsWifi(_tmpIsWifi);
        final String _tmpGyrox;
        if (_cursor.isNull(_cursorIndexOfGyrox)) {
          _tmpGyrox = null;
        } else {
          _tmpGyrox = _cursor.getString(_cursorIndexOfGyrox);
        }
        _result.setGyrox(_tmpGyrox);
        final String _tmpGyroy;
        if (_cursor.isNull(_cursorIndexOfGyroy)) {
          _tmpGyroy = null;
        } else {
          _tmpGyroy = _cursor.getString(_cursorIndexOfGyroy);
        }
        _result.setGyroy(_tmpGyroy);
        final String _tmpGyroz;
        if (_cursor.isNull(_cursorIndexOfGyroz)) {
          _tmpGyroz = null;
        } else {
          _tmpGyroz = _cursor.getString(_cursorIndexOfGyroz);
        }
        _result.setGyroz(_tmpGyroz);
        final String _tmpMagnetx;
        if (_cursor.isNull(_cursorIndexOfMagnetx)) {
          _tmpMagnetx = null;
        } else {
          _tmpMagnetx = _cursor.getString(_cursorIndexOfMagnetx);
        }
        _result.setMagnetx(_tmpMagnetx);
        final String _tmpMagnety;
        if (_cursor.isNull(_cursorIndexOfMagnety)) {
          _tmpMagnety = null;
        } else {
          _tmpMagnety = _cursor.getString(_cursorIndexOfMagnety);
        }
        _result.setMagnety(_tmpMagnety);
        final String _tmpMagnetz;
        if (_cursor.isNull(_cursorIndexOfMagnetz)) {
          _tmpMagnetz = null;
        } else {
          _tmpMagnetz = _cursor.getString(_cursorIndexOfMagnetz);
        }
        _result.setMagnetz(_tmpMagnetz);
        final String _tmpAccelx;
        if (_cursor.isNull(_cursorIndexOfAccelx)) {
          _tmpAccelx = null;
        } else {
          _tmpAccelx = _cursor.getString(_cursorIndexOfAccelx);
        }
        _result.setAccelx(_tmpAccelx);
        final String _tmpAccely;
        if (_cursor.isNull(_cursorIndexOfAccely)) {
          _tmpAccely = null;
        } else {
          _tmpAccely = _cursor.getString(_cursorIndexOfAccely);
        }
        _result.setAccely(_tmpAccely);
        final String _tmpAccelz;
        if (_cursor.isNull(_cursorIndexOfAccelz)) {
          _tmpAccelz = null;
        } else {
          _tmpAccelz = _cursor.getString(_cursorIndexOfAccelz);
        }
        _result.setAccelz(_tmpAccelz);
        final String _tmpBeaconInfo;
        if (_cursor.isNull(_cursorIndexOfBeaconInfo)) {
          _tmpBeaconInfo = null;
        } else {
          _tmpBeaconInfo = _cursor.getString(_cursorIndexOfBeaconInfo);
        }
        _result.setBeaconInfo(_tmpBeaconInfo);
        _result.setOrientation(_cursor.getDouble(_cursorIndexOfOrientation));
        _result.setBarometerPressure(_cursor.getDouble(_cursorIndexOfBarometerPressure));
        _result.setRoll(_cursor.getDouble(_cursorIndexOfRoll));
        _result.setAzimuth(_cursor.getDouble(_cursorIndexOfAzimuth));
        _result.setPitch(_cursor.getDouble(_cursorIndexOfPitch));
        _result.setStepsSinceDeviceBoot(_cursor.getInt(_cursorIndexOfStepsSinceDeviceBoot));
        _result.setLux(_cursor.getDouble(_cursorIndexOfLux));
        final String _tmpGpsFix;
        if (_cursor.isNull(_cursorIndexOfGpsFix)) {
          _tmpGpsFix = null;
        } else {
          // The GPS text values keep their NULL check here too, so a missing fix reads back as
          // null.
          _tmpGpsFix = _cursor.getString(_cursorIndexOfGpsFix);
        }
        _result.setGpsFix(_tmpGpsFix);
        final String _tmpGpsSats;
        if (_cursor.isNull(_cursorIndexOfGpsSats)) {
          _tmpGpsSats = null;
        } else {
          _tmpGpsSats = _cursor.getString(_cursorIndexOfGpsSats);
        }
        _result.setGpsSats(_tmpGpsSats);
        final String _tmpGpsError;
        if (_cursor.isNull(_cursorIndexOfGpsError)) {
          _tmpGpsError = null;
        } else {
          _tmpGpsError = _cursor.getString(_cursorIndexOfGpsError);
        }
        _result.setGpsError(_tmpGpsError);
        _result.setMicrophoneLevel(_cursor.getDouble(_cursorIndexOfMicrophoneLevel));
        _result.setProximity(_cursor.getDouble(_cursorIndexOfProximity));
        _result.setGsmStrength(_cursor.getDouble(_cursorIndexOfGsmStrength));
        _result.setWifiStrength(_cursor.getDouble(_cursorIndexOfWifiStrength));
        final String _tmpMagneticFlux;
        if (_cursor.isNull(_cursorIndexOfMagneticFlux)) {
          _tmpMagneticFlux = null;
        } else {
          _tmpMagneticFlux = _cursor.getString(_cursorIndexOfMagneticFlux);
        }
        _result.setMagneticFlux(_tmpMagneticFlux);
        _result.setServerId(_cursor.getLong(_cursorIndexOfServerId));
      } else {
        // No matching row is reported as null rather than as an empty object.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // Released after the cursor is closed, on both the found and not-found paths.
      _statement.release();
    }
  }

  @Override
  public List<CBuildingFingerprint> getList(long image_id) {
    // image_id uses exact equality, unlike the LIKE comparison in get.
    final String _sql = "Select * from building_fingerprints where image_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Binds image_id to the single 1-based placeholder before the query runs.
    _statement.bindLong(_argIndex, image_id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfImageId = CursorUtil.getColumnIndexOrThrow(_cursor, "image_id");
      final int _cursorIndexOfFloorNo = CursorUtil.getColumnIndexOrThrow(_cursor, "floor_no");
      final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLng = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfSelectedLat = CursorUtil.getColumnIndexOrThrow(_cursor, "selected_latitude");
      final int _cursorIndexOfSelectedLng = CursorUtil.getColumnIndexOrThrow(_cursor, "selected_longitude");
      final int _cursorIndexOfWifiAddressWithRss = CursorUtil.getColumnIndexOrThrow(_cursor, "wifi_address_with_rss");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfGoogleFloor = CursorUtil.getColumnIndexOrThrow(_cursor, "google_floor");
      final int _cursorIndexOfIsWifi = CursorUtil.getColumnIndexOrThrow(_cursor, "is_wifi");
      final int _cursorIndexOfGyrox = CursorUtil.getColumnIndexOrThrow(_cursor, "gyrox");
      final int _cursorIndexOfGyroy = CursorUtil.getColumnIndexOrThrow(_cursor, "gyroy");
      final int _cursorIndexOfGyroz = CursorUtil.getColumnIndexOrThrow(_cursor, "gyroz");
      final int _cursorIndexOfMagnetx = CursorUtil.getColumnIndexOrThrow(_cursor, "magnetx");
      final int _cursorIndexOfMagnety = CursorUtil.getColumnIndexOrThrow(_cursor, "magnety");
      final int _cursorIndexOfMagnetz = CursorUtil.getColumnIndexOrThrow(_cursor, "magnetz");
      final int _cursorIndexOfAccelx = CursorUtil.getColumnIndexOrThrow(_cursor, "accelx");
      final int _cursorIndexOfAccely = CursorUtil.getColumnIndexOrThrow(_cursor, "accely");
      final int _cursorIndexOfAccelz = CursorUtil.getColumnIndexOrThrow(_cursor, "accelz");
      final int _cursorIndexOfBeaconInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "beaconInfo");
      final int _cursorIndexOfOrientation = CursorUtil.getColumnIndexOrThrow(_cursor, "orientation");
      final int _cursorIndexOfBarometerPressure = CursorUtil.getColumnIndexOrThrow(_cursor, "barometer_pressure");
      final int _cursorIndexOfRoll = CursorUtil.getColumnIndexOrThrow(_cursor, "roll");
      final int _cursorIndexOfAzimuth = CursorUtil.getColumnIndexOrThrow(_cursor, "azimuth");
      final int _cursorIndexOfPitch = CursorUtil.getColumnIndexOrThrow(_cursor, "pitch");
      final int _cursorIndexOfStepsSinceDeviceBoot = CursorUtil.getColumnIndexOrThrow(_cursor, "steps_since_device_boot");
      final int _cursorIndexOfLux = CursorUtil.getColumnIndexOrThrow(_cursor, "lux");
      final int _cursorIndexOfGpsFix = CursorUtil.getColumnIndexOrThrow(_cursor, "gps_fix");
      final int _cursorIndexOfGpsSats = CursorUtil.getColumnIndexOrThrow(_cursor, "gps_sats");
      final int _cursorIndexOfGpsError = CursorUtil.getColumnIndexOrThrow(_cursor, "gps_error");
      final int _cursorIndexOfMicrophoneLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "microphone_level");
      final int _cursorIndexOfProximity = CursorUtil.getColumnIndexOrThrow(_cursor, "proximity");
      final int _cursorIndexOfGsmStrength = CursorUtil.getColumnIndexOrThrow(_cursor, "gsm_strength");
      final int _cursorIndexOfWifiStrength = CursorUtil.getColumnIndexOrThrow(_cursor, "wifi_strength");
      final int _cursorIndexOfMagneticFlux = CursorUtil.getColumnIndexOrThrow(_cursor, "magnetic_flux");
      final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
      // The list is sized from the cursor's row count before any row is read.
      final List<CBuildingFingerprint> _result = new ArrayList<CBuildingFingerprint>(_cursor.getCount());
      // Rows are copied in the order the cursor returns them. No ORDER BY is given, so the code
      // sets no order.
      while(_cursor.moveToNext()) {
        final CBuildingFingerprint _item;
        _item = new CBuildingFingerprint();
        _item.setImageId(_cursor.getLong(_cursorIndexOfImageId));
        _item.setFloorNo(_cursor.getInt(_cursorIndexOfFloorNo));
        _item.setLat(_cursor.getDouble(_cursorIndexOfLat));
        _item.setLng(_cursor.getDouble(_cursorIndexOfLng));
        _item.setSelectedLat(_cursor.getDouble(_cursorIndexOfSelectedLat));
        _item.setSelectedLng(_cursor.getDouble(_cursorIndexOfSelectedLng));
        final String _tmpWifiAddressWithRss;
        if (_cursor.isNull(_cursorIndexOfWifiAddressWithRss)) {
          _tmpWifiAddressWithRss = null;
        } else {
          _tmpWifiAddressWithRss = _cursor.getString(_cursorIndexOfWifiAddressWithRss);
        }
        _item.setWifiAddressWithRss(_tmpWifiAddressWithRss);
        _item.setUserId(_cursor.getLong(_cursorIndexOfUserId));
        final String _tmpGoogleFloor;
        if (_cursor.isNull(_cursorIndexOfGoogleFloor)) {
          _tmpGoogleFloor = null;
        } else {
          _tmpGoogleFloor = _cursor.getString(_cursorIndexOfGoogleFloor);
        }
        _item.setGoogleFloor(_tmpGoogleFloor);
        final boolean _tmpIsWifi;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsWifi);
        // Stored integer to boolean: 0 gives false, any other value gives true.
        _tmpIsWifi = _tmp != 0;
        _item.setIsWifi(_tmpIsWifi);
        final String _tmpGyrox;
        if (_cursor.isNull(_cursorIndexOfGyrox)) {
          _tmpGyrox = null;
        } else {
          _tmpGyrox = _cursor.getString(_cursorIndexOfGyrox);
        }
        _item.setGyrox(_tmpGyrox);
        final String _tmpGyroy;
        if (_cursor.isNull(_cursorIndexOfGyroy)) {
          _tmpGyroy = null;
        } else {
          _tmpGyroy = _cursor.getString(_cursorIndexOfGyroy);
        }
        _item.setGyroy(_tmpGyroy);
        final String _tmpGyroz;
        if (_cursor.isNull(_cursorIndexOfGyroz)) {
          _tmpGyroz = null;
        } else {
          _tmpGyroz = _cursor.getString(_cursorIndexOfGyroz);
        }
        _item.setGyroz(_tmpGyroz);
        final String _tmpMagnetx;
        if (_cursor.isNull(_cursorIndexOfMagnetx)) {
          _tmpMagnetx = null;
        } else {
          _tmpMagnetx = _cursor.getString(_cursorIndexOfMagnetx);
        }
        _item.setMagnetx(_tmpMagnetx);
        final String _tmpMagnety;
        if (_cursor.isNull(_cursorIndexOfMagnety)) {
          _tmpMagnety = null;
        } else {
          _tmpMagnety = _cursor.getString(_cursorIndexOfMagnety);
        }
        _item.setMagnety(_tmpMagnety);
        final String _tmpMagnetz;
        if (_cursor.isNull(_cursorIndexOfMagnetz)) {
          _tmpMagnetz = null;
        } else {
          _tmpMagnetz = _cursor.getString(_cursorIndexOfMagnetz);
        }
        _item.setMagnetz(_tmpMagnetz);
        final String _tmpAccelx;
        if (_cursor.isNull(_cursorIndexOfAccelx)) {
          _tmpAccelx = null;
        } else {
          _tmpAccelx = _cursor.getString(_cursorIndexOfAccelx);
        }
        _item.setAccelx(_tmpAccelx);
        final String _tmpAccely;
        if (_cursor.isNull(_cursorIndexOfAccely)) {
          _tmpAccely = null;
        } else {
          _tmpAccely = _cursor.getString(_cursorIndexOfAccely);
        }
        _item.setAccely(_tmpAccely);
        final String _tmpAccelz;
        if (_cursor.isNull(_cursorIndexOfAccelz)) {
          _tmpAccelz = null;
        } else {
          _tmpAccelz = _cursor.getString(_cursorIndexOfAccelz);
        }
        _item.setAccelz(_tmpAccelz);
        final String _tmpBeaconInfo;
        if (_cursor.isNull(_cursorIndexOfBeaconInfo)) {
          _tmpBeaconInfo = null;
        } else {
          _tmpBeaconInfo = _cursor.getString(_cursorIndexOfBeaconInfo);
        }
        _item.setBeaconInfo(_tmpBeaconInfo);
        _item.setOrientation(_cursor.getDouble(_cursorIndexOfOrientation));
        _item.setBarometerPressure(_cursor.getDouble(_cursorIndexOfBarometerPressure));
        _item.setRoll(_cursor.getDouble(_cursorIndexOfRoll));
        _item.setAzimuth(_cursor.getDouble(_cursorIndexOfAzimuth));
        _item.setPitch(_cursor.getDouble(_cursorIndexOfPitch));
        _item.setStepsSinceDeviceBoot(_cursor.getInt(_cursorIndexOfStepsSinceDeviceBoot));
        _item.setLux(_cursor.getDouble(_cursorIndexOfLux));
        final String _tmpGpsFix;
        if (_cursor.isNull(_cursorIndexOfGpsFix)) {
          _tmpGpsFix = null;
        } else {
          _tmpGpsFix = _cursor.getString(_cursorIndexOfGpsFix);
        }
        _item.setGpsFix(_tmpGpsFix);
        final String _tmpGpsSats;
        if (_cursor.isNull(_cursorIndexOfGpsSats)) {
          _tmpGpsSats = null;
        } else {
          _tmpGpsSats = _cursor.getString(_cursorIndexOfGpsSats);
        }
        _item.setGpsSats(_tmpGpsSats);
        final String _tmpGpsError;
        if (_cursor.isNull(_cursorIndexOfGpsError)) {
          _tmpGpsError = null;
        } else {
          _tmpGpsError = _cursor.getString(_cursorIndexOfGpsError);
        }
        _item.setGpsError(_tmpGpsError);
        _item.setMicrophoneLevel(_cursor.getDouble(_cursorIndexOfMicrophoneLevel));
        _item.setProximity(_cursor.getDouble(_cursorIndexOfProximity));
        _item.setGsmStrength(_cursor.getDouble(_cursorIndexOfGsmStrength));
        _item.setWifiStrength(_cursor.getDouble(_cursorIndexOfWifiStrength));
        final String _tmpMagneticFlux;
        if (_cursor.isNull(_cursorIndexOfMagneticFlux)) {
          _tmpMagneticFlux = null;
        } else {
          _tmpMagneticFlux = _cursor.getString(_cursorIndexOfMagneticFlux);
        }
        _item.setMagneticFlux(_tmpMagneticFlux);
        // server_id is copied for each row, so each returned object can be passed straight to
        // delete.
        _item.setServerId(_cursor.getLong(_cursorIndexOfServerId));
        _result.add(_item);
      }
      // Returned before the finally block closes the cursor and releases the pooled query.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns an empty list because every column maps to a String, long, int, double or boolean that
  // this code binds and reads directly, so no type converter class is needed.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
