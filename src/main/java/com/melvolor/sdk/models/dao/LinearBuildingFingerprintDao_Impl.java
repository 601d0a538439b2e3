/*
 * Stores and loads CLinearBuildingFingerprint records in the SQLite table
 * linear_building_fingerprints through Room, mapping 32 columns to and from the entity's getters
 * and setters. Writes go through three reusable statement holders built once in the constructor:
 * an INSERT OR REPLACE adapter, a DELETE-by-server_id adapter and a whole-table DELETE. Each write
 * opens its own transaction on the shared RoomDatabase and commits only if no exception escapes.
 * Reads run a query, resolve column positions once per cursor, copy each row into a new entity,
 * and close the cursor and any pooled query object in finally blocks. loadItems differs from the
 * fixed queries: it accepts any caller-built query and fills only the columns that query actually
 * returns.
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
import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.melvolor.sdk.models.CLinearBuildingFingerprint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements the DAO contract on one RoomDatabase; every method below runs against that single
 * database instance, so callers share its transactions and connection handling.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class LinearBuildingFingerprintDao_Impl implements LinearBuildingFingerprintDao {
  // Database used by every adapter, shared statement and query in this class; each write method
  // opens and ends its transactions on it.
  private final RoomDatabase __db;

  // Holds the INSERT OR REPLACE statement and the bind routine used by both add and addAll, so
  // single and batch inserts write the same 32 columns in the same order.
  private final EntityInsertionAdapter<CLinearBuildingFingerprint> __insertionAdapterOfCLinearBuildingFingerprint;

  // Holds the delete statement keyed only on server_id; delete() routes through it, so the match
  // depends solely on that one field of the entity passed in.
  private final EntityDeletionOrUpdateAdapter<CLinearBuildingFingerprint> __deletionAdapterOfCLinearBuildingFingerprint;

  // Reusable statement that empties the table; it is acquired and released around each clear()
  // call rather than rebuilt per call.
  private final SharedSQLiteStatement __preparedStmtOfClear;

  // Wires the three statement holders to the given database; each one supplies its SQL through
  // createQuery and its values through bind, and no query is executed here.
  public LinearBuildingFingerprintDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCLinearBuildingFingerprint = new EntityInsertionAdapter<CLinearBuildingFingerprint>(__db) {
      @Override
      protected String createQuery() {
        // Column list and placeholder list must stay the same length and order, 32 each, because
        // bind() fills placeholders by position; with OR REPLACE, SQLite deletes any existing row
        // that conflicts on a uniqueness constraint before inserting the new one, so re-adding a
        // record overwrites instead of failing.
        return "INSERT OR REPLACE INTO `linear_building_fingerprints` (`user_id`,`device_manufacturer`,`device_model`,`device_id`,`image_id1`,`image_id2`,`start_lat`,`start_lng`,`end_lat`,`end_lng`,`start_time`,`end_time`,`wifi_data`,`gyro_data`,`magnetometer_data`,`accelerometer_data`,`beacon_data`,`orientation_data`,`barometric_pressure_data`,`roll_data`,`azimuth_data`,`pitch_data`,`steps_since_device_boot`,`lux`,`gps_fix`,`gps_stats`,`gps_error`,`microphone_level`,`proximity`,`gsm_strength`,`wifi_strength`,`server_id`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, CLinearBuildingFingerprint value) {
        // Placeholder index n is tied to the nth column in createQuery: index 1 is user_id, index
        // 13 is wifi_data, index 32 is server_id. Adding or reordering a column means renumbering
        // every bind call after it.
        stmt.bindLong(1, value.getUserId());
        // Each nullable string field is checked first so a missing value is written as SQL NULL
        // through bindNull instead of being passed to bindString.
        if (value.getDeviceManufacturer() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getDeviceManufacturer());
        }
        if (value.getDeviceModel() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDeviceModel());
        }
        if (value.getDeviceId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDeviceId());
        }
        // Both image ids are written unconditionally as integers; image_id1 is the column getList
        // later filters on.
        stmt.bindLong(5, value.getImageId1());
        stmt.bindLong(6, value.getImageId2());
        // Start and end coordinates are stored as REAL values exactly as the entity holds them,
        // with no rounding or range check here.
        stmt.bindDouble(7, value.getStartLat());
        stmt.bindDouble(8, value.getStartLng());
        stmt.bindDouble(9, value.getEndLat());
        stmt.bindDouble(10, value.getEndLng());
        // Start and end times go in as 64-bit integers; their unit is whatever the entity stores,
        // since nothing here converts them.
        stmt.bindLong(11, value.getStartTime());
        stmt.bindLong(12, value.getEndTime());
        // Sensor payloads for wifi, gyro, magnetometer, accelerometer and beacon are stored as
        // opaque text; this class never parses them, it only preserves null versus non-null.
        if (value.getWifiData() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getWifiData());
        }
        if (value.getGyroData() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getGyroData());
        }
        if (value.getMagnetometerData() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getMagnetometerData());
        }
        if (value.getAccelerometerData() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getAccelerometerData());
        }
        if (value.getBeaconData() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getBeaconData());
        }
        // Orientation, pressure, roll, azimuth and pitch are single numeric values per record,
        // bound as doubles at positions 18 to 22.
        stmt.bindDouble(18, value.getOrientationData());
        stmt.bindDouble(19, value.getBarometricPressureData());
        stmt.bindDouble(20, value.getRollData());
        stmt.bindDouble(21, value.getAzimuthData());
        stmt.bindDouble(22, value.getPitchData());
        // Step count is widened to a long for binding; on read it comes back through getInt.
        stmt.bindLong(23, value.getStepsSinceDeviceBoot());
        stmt.bindDouble(24, value.getLux());
        // The three GPS fields follow the same null-to-NULL rule as the other strings, occupying
        // positions 25 to 27.
        if (value.getGpsFix() == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.getGpsFix());
        }
        if (value.getGpsStats() == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, value.getGpsStats());
        }
        if (value.getGpsError() == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindString(27, value.getGpsError());
        }
        // Microphone level and proximity are stored as doubles at positions 28 and 29.
        stmt.bindDouble(28, value.getMicrophoneLevel());
        stmt.bindDouble(29, value.getProximity());
        // Signal strengths are bound with bindLong and read back with getInt, so both sides must
        // agree on the column order at positions 30 and 31.
        stmt.bindLong(30, value.getGsmStrength());
        stmt.bindLong(31, value.getWifiStrength());
        // server_id is bound last; it is also the only value the delete adapter and get() use to
        // locate a row.
        stmt.bindLong(32, value.getServerId());
      }
    };
    // Delete adapter whose statement removes rows by server_id; handle() binds the entity and
    // executes the statement once per call.
    this.__deletionAdapterOfCLinearBuildingFingerprint = new EntityDeletionOrUpdateAdapter<CLinearBuildingFingerprint>(__db) {
      @Override
      protected String createQuery() {
        // Every row whose server_id equals the entity's server_id is removed, so if several rows
        // share one server_id a single delete call removes all of them.
        return "DELETE FROM `linear_building_fingerprints` WHERE `server_id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, CLinearBuildingFingerprint value) {
        // Only server_id is read from the entity; all other fields of the object passed to
        // delete() are ignored.
        stmt.bindLong(1, value.getServerId());
      }
    };
    // Shared statement for clear(); acquire/release lets repeated clear() calls reuse it.
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // No WHERE clause, so executing it removes every row in the table regardless of user,
        // device or image.
        final String _query = "Delete from linear_building_fingerprints";
        return _query;
      }
    };
  }

  // Inserts a batch in one transaction: if the insert throws partway, for example on the second of
  // three records, the transaction is not marked successful and the whole batch is rolled back,
  // leaving none of the three stored.
  @Override
  public void addAll(final List<CLinearBuildingFingerprint> cContainers) {
    // Room check run before any blocking database work so this call is not made while a suspending
    // (coroutine) transaction owns the database.
    __db.assertNotSuspendingTransaction();
    // The explicit transaction makes the batch atomic and avoids a separate commit for each
    // record.
    __db.beginTransaction();
    try {
      // Binds and executes the shared insert statement once per list element, in list order; a
      // later element with the same key replaces an earlier one because of OR REPLACE.
      __insertionAdapterOfCLinearBuildingFingerprint.insert(cContainers);
      // Reached only if every insert returned normally; without this call endTransaction would
      // roll back.
      __db.setTransactionSuccessful();
    } finally {
      // In finally so the transaction is always closed: it commits when marked successful and
      // rolls back otherwise, and the exception still propagates to the caller.
      __db.endTransaction();
    }
  }

  // Inserts or replaces one record, using the same adapter and transaction pattern as addAll with
  // a single element.
  @Override
  public void add(final CLinearBuildingFingerprint cContainer) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // A failure here skips setTransactionSuccessful, so the finally block rolls the insert back.
      __insertionAdapterOfCLinearBuildingFingerprint.insert(cContainer);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Removes rows matching the given record's server_id inside a transaction; no error is raised if
  // nothing matches.
  @Override
  public void delete(final CLinearBuildingFingerprint cContainer) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle() returns the number of deleted rows, but that count is dropped here, so callers
      // cannot tell whether anything was removed.
      __deletionAdapterOfCLinearBuildingFingerprint.handle(cContainer);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Empties the table in one transaction using the shared statement prepared in the constructor.
  @Override
  public void clear() {
    __db.assertNotSuspendingTransaction();
    // The acquired statement must be released exactly once; the outer try/finally guarantees that
    // even if the transaction throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClear.acquire();
    try {
      // Transaction is nested inside the acquire/release block so the statement is released only
      // after the transaction has ended.
      __db.beginTransaction();
      try {
        // Returns the number of deleted rows, which is discarded; an already empty table simply
        // deletes zero rows.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      // Returns the statement to the shared holder so the next clear() can reuse it.
      __preparedStmtOfClear.release(_stmt);
    }
  }

  // Reads the whole table into a list of new entity objects; an empty table yields an empty list,
  // never null.
  @Override
  public List<CLinearBuildingFingerprint> getAll() {
    // No ORDER BY, so the list order is whatever order SQLite returns the rows in.
    final String _sql = "Select * from linear_building_fingerprints";
    // Pooled query object with zero bound arguments; it is handed back to the pool in the finally
    // block and must not be used after that.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Runs the query on the shared database without a cancellation signal; the cursor must be
    // closed, which the finally block does.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up once before the loop instead of per row;
      // getColumnIndexOrThrow fails immediately if the table lacks any expected column, so a
      // schema missing one column breaks the whole read.
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfDeviceManufacturer = CursorUtil.getColumnIndexOrThrow(_cursor, "device_manufacturer");
      final int _cursorIndexOfDeviceModel = CursorUtil.getColumnIndexOrThrow(_cursor, "device_model");
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "device_id");
      final int _cursorIndexOfImageId1 = CursorUtil.getColumnIndexOrThrow(_cursor, "image_id1");
      final int _cursorIndexOfImageId2 = CursorUtil.getColumnIndexOrThrow(_cursor, "image_id2");
      final int _cursorIndexOfStartLat = CursorUtil.getColumnIndexOrThrow(_cursor, "start_lat");
      final int _cursorIndexOfStartLng = CursorUtil.getColumnIndexOrThrow(_cursor, "start_lng");
      final int _cursorIndexOfEndLat = CursorUtil.getColumnIndexOrThrow(_cursor, "end_lat");
      final int _cursorIndexOfEndLng = CursorUtil.getColumnIndexOrThrow(_cursor, "end_lng");
      final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time");
      final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "end_time");
      final int _cursorIndexOfWifiData = CursorUtil.getColumnIndexOrThrow(_cursor, "wifi_data");
      final int _cursorIndexOfGyroData = CursorUtil.getColumnIndexOrThrow(_cursor, "gyro_data");
      final int _cursorIndexOfMagnetometerData = CursorUtil.getColumnIndexOrThrow(_cursor, "magnetometer_data");
      final int _cursorIndexOfAccelerometerData = CursorUtil.getColumnIndexOrThrow(_cursor, "accelerometer_data");
      final int _cursorIndexOfBeaconData = CursorUtil.getColumnIndexOrThrow(_cursor, "beacon_data");
      final int _cursorIndexOfOrientationData = CursorUtil.getColumnIndexOrThrow(_cursor, "orientation_data");
      final int _cursorIndexOfBarometricPressureData = CursorUtil.getColumnIndexOrThrow(_cursor, "barometric_pressure_data");
      final int _cursorIndexOfRollData = CursorUtil.getColumnIndexOrThrow(_cursor, "roll_data");
      final int _cursorIndexOfAzimuthData = CursorUtil.getColumnIndexOrThrow(_cursor, "azimuth_data");
      final int _cursorIndexOfPitchData = CursorUtil.getColumnIndexOrThrow(_cursor, "pitch_data");
      final int _cursorIndexOfStepsSinceDeviceBoot = CursorUtil.getColumnIndexOrThrow(_cursor, "steps_since_device_boot");
      final int _cursorIndexOfLux = CursorUtil.getColumnIndexOrThrow(_cursor, "lux");
      final int _cursorIndexOfGpsFix = CursorUtil.getColumnIndexOrThrow(_cursor, "gps_fix");
      final int _cursorIndexOfGpsStats = CursorUtil.getColumnIndexOrThrow(_cursor, "gps_stats");
      final int _cursorIndexOfGpsError = CursorUtil.getColumnIndexOrThrow(_cursor, "gps_error");
      final int _cursorIndexOfMicrophoneLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "microphone_level");
      final int _cursorIndexOfProximity = CursorUtil.getColumnIndexOrThrow(_cursor, "proximity");
      final int _cursorIndexOfGsmStrength = CursorUtil.getColumnIndexOrThrow(_cursor, "gsm_strength");
      final int _cursorIndexOfWifiStrength = CursorUtil.getColumnIndexOrThrow(_cursor, "wifi_strength");
      final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
      // Presized to the cursor's row count so the list does not grow while filling.
      final List<CLinearBuildingFingerprint> _result = new ArrayList<CLinearBuildingFingerprint>(_cursor.getCount());
      // moveToNext starts before the first row, so every row is visited exactly once and a
      // zero-row cursor skips the loop.
      while(_cursor.moveToNext()) {
        final CLinearBuildingFingerprint _item;
        _item = new CLinearBuildingFingerprint();
        // Each row becomes a fresh entity; fields are copied in column order with the same types
        // used when binding.
        _item.setUserId(_cursor.getLong(_cursorIndexOfUserId));
        // Nullable text columns are tested with isNull so SQL NULL becomes Java null rather than
        // being read through getString.
        if (_cursor.isNull(_cursorIndexOfDeviceManufacturer)) {
          _item.setDeviceManufacturer(null);
        } else {
          _item.setDeviceManufacturer(_cursor.getString(_cursorIndexOfDeviceManufacturer));
        }
        if (_cursor.isNull(_cursorIndexOfDeviceModel)) {
          _item.setDeviceModel(null);
        } else {
          _item.setDeviceModel(_cursor.getString(_cursorIndexOfDeviceModel));
        }
        if (_cursor.isNull(_cursorIndexOfDeviceId)) {
          _item.setDeviceId(null);
        } else {
          _item.setDeviceId(_cursor.getString(_cursorIndexOfDeviceId));
        }
        _item.setImageId1(_cursor.getLong(_cursorIndexOfImageId1));
        _item.setImageId2(_cursor.getLong(_cursorIndexOfImageId2));
        _item.setStartLat(_cursor.getDouble(_cursorIndexOfStartLat));
        _item.setStartLng(_cursor.getDouble(_cursorIndexOfStartLng));
        _item.setEndLat(_cursor.getDouble(_cursorIndexOfEndLat));
        _item.setEndLng(_cursor.getDouble(_cursorIndexOfEndLng));
        _item.setStartTime(_cursor.getLong(_cursorIndexOfStartTime));
        _item.setEndTime(_cursor.getLong(_cursorIndexOfEndTime));
        if (_cursor.isNull(_cursorIndexOfWifiData)) {
          _item.setWifiData(null);
        } else {
          _item.setWifiData(_cursor.getString(_cursorIndexOfWifiData));
        }
        if (_cursor.isNull(_cursorIndexOfGyroData)) {
          _item.setGyroData(null);
        } else {
          _item.setGyroData(_cursor.getString(_cursorIndexOfGyroData));
        }
        if (_cursor.isNull(_cursorIndexOfMagnetometerData)) {
          _item.setMagnetometerData(null);
        } else {
          _item.setMagnetometerData(_cursor.getString(_cursorIndexOfMagnetometerData));
        }
        if (_cursor.isNull(_cursorIndexOfAccelerometerData)) {
          _item.setAccelerometerData(null);
        } else {
          _item.setAccelerometerData(_cursor.getString(_cursorIndexOfAccelerometerData));
        }
        if (_cursor.isNull(_cursorIndexOfBeaconData)) {
          _item.setBeaconData(null);
        } else {
          _item.setBeaconData(_cursor.getString(_cursorIndexOfBeaconData));
        }
        _item.setOrientationData(_cursor.getDouble(_cursorIndexOfOrientationData));
        _item.setBarometricPressureData(_cursor.getDouble(_cursorIndexOfBarometricPressureData));
        _item.setRollData(_cursor.getDouble(_cursorIndexOfRollData));
        _item.setAzimuthData(_cursor.getDouble(_cursorIndexOfAzimuthData));
        _item.setPitchData(_cursor.getDouble(_cursorIndexOfPitchData));
        _item.setStepsSinceDeviceBoot(_cursor.getInt(_cursorIndexOfStepsSinceDeviceBoot));
        _item.setLux(_cursor.getDouble(_cursorIndexOfLux));
        if (_cursor.isNull(_cursorIndexOfGpsFix)) {
          _item.setGpsFix(null);
        } else {
          _item.setGpsFix(_cursor.getString(_cursorIndexOfGpsFix));
        }
        if (_cursor.isNull(_cursorIndexOfGpsStats)) {
          _item.setGpsStats(null);
        } else {
          _item.setGpsStats(_cursor.getString(_cursorIndexOfGpsStats));
        }
        if (_cursor.isNull(_cursorIndexOfGpsError)) {
          _item.setGpsError(null);
        } else {
          _item.setGpsError(_cursor.getString(_cursorIndexOfGpsError));
        }
        _item.setMicrophoneLevel(_cursor.getDouble(_cursorIndexOfMicrophoneLevel));
        _item.setProximity(_cursor.getDouble(_cursorIndexOfProximity));
        _item.setGsmStrength(_cursor.getInt(_cursorIndexOfGsmStrength));
        _item.setWifiStrength(_cursor.getInt(_cursorIndexOfWifiStrength));
        _item.setServerId(_cursor.getLong(_cursorIndexOfServerId));
        // Items are appended in cursor order, matching the query's row order.
        _result.add(_item);
      }
      return _result;
    } finally {
      // Cursor is closed before the pooled statement is released, and both run even if mapping
      // throws.
      _cursor.close();
      _statement.release();
    }
  }

  // Returns every record whose image_id1 equals the argument; image_id2 is not searched, and no
  // match gives an empty list.
  @Override
  public List<CLinearBuildingFingerprint> getList(final long imageId) {
    // The filter is a bound parameter, so the SQL text stays constant and the value never becomes
    // part of the query string.
    final String _sql = "Select * from linear_building_fingerprints where image_id1 = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Placeholder positions start at 1, so the single image id is bound at index 1.
    _statement.bindLong(_argIndex, imageId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfDeviceManufacturer = CursorUtil.getColumnIndexOrThrow(_cursor, "device_manufacturer");
      final int _cursorIndexOfDeviceModel = CursorUtil.getColumnIndexOrThrow(_cursor, "device_model");
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "device_id");
      final int _cursorIndexOfImageId1 = CursorUtil.getColumnIndexOrThrow(_cursor, "image_id1");
      final int _cursorIndexOfImageId2 = CursorUtil.getColumnIndexOrThrow(_cursor, "image_id2");
      final int _cursorIndexOfStartLat = CursorUtil.getColumnIndexOrThrow(_cursor, "start_lat");
      final int _cursorIndexOfStartLng = CursorUtil.getColumnIndexOrThrow(_cursor, "start_lng");
      final int _cursorIndexOfEndLat = CursorUtil.getColumnIndexOrThrow(_cursor, "end_lat");
      final int _cursorIndexOfEndLng = CursorUtil.getColumnIndexOrThrow(_cursor, "end_lng");
      final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time");
      final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "end_time");
      final int _cursorIndexOfWifiData = CursorUtil.getColumnIndexOrThrow(_cursor, "wifi_data");
      final int _cursorIndexOfGyroData = CursorUtil.getColumnIndexOrThrow(_cursor, "gyro_data");
      final int _cursorIndexOfMagnetometerData = CursorUtil.getColumnIndexOrThrow(_cursor, "magnetometer_data");
      final int _cursorIndexOfAccelerometerData = CursorUtil.getColumnIndexOrThrow(_cursor, "accelerometer_data");
      final int _cursorIndexOfBeaconData = CursorUtil.getColumnIndexOrThrow(_cursor, "beacon_data");
      final int _cursorIndexOfOrientationData = CursorUtil.getColumnIndexOrThrow(_cursor, "orientation_data");
      final int _cursorIndexOfBarometricPressureData = CursorUtil.getColumnIndexOrThrow(_cursor, "barometric_pressure_data");
      final int _cursorIndexOfRollData = CursorUtil.getColumnIndexOrThrow(_cursor, "roll_data");
      final int _cursorIndexOfAzimuthData = CursorUtil.getColumnIndexOrThrow(_cursor, "azimuth_data");
      final int _cursorIndexOfPitchData = CursorUtil.getColumnIndexOrThrow(_cursor, "pitch_data");
      final int _cursorIndexOfStepsSinceDeviceBoot = CursorUtil.getColumnIndexOrThrow(_cursor, "steps_since_device_boot");
      final int _cursorIndexOfLux = CursorUtil.getColumnIndexOrThrow(_cursor, "lux");
      final int _cursorIndexOfGpsFix = CursorUtil.getColumnIndexOrThrow(_cursor, "gps_fix");
      final int _cursorIndexOfGpsStats = CursorUtil.getColumnIndexOrThrow(_cursor, "gps_stats");
      final int _cursorIndexOfGpsError = CursorUtil.getColumnIndexOrThrow(_cursor, "gps_error");
      final int _cursorIndexOfMicrophoneLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "microphone_level");
      final int _cursorIndexOfProximity = CursorUtil.getColumnIndexOrThrow(_cursor, "proximity");
      final int _cursorIndexOfGsmStrength = CursorUtil.getColumnIndexOrThrow(_cursor, "gsm_strength");
      final int _cursorIndexOfWifiStrength = CursorUtil.getColumnIndexOrThrow(_cursor, "wifi_strength");
      final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
      // Same presizing and mapping as getAll; only the row set differs because of the WHERE
      // clause.
      final List<CLinearBuildingFingerprint> _result = new ArrayList<CLinearBuildingFingerprint>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final CLinearBuildingFingerprint _item;
        _item = new CLinearBuildingFingerprint();
        _item.setUserId(_cursor.getLong(_cursorIndexOfUserId));
        if (_cursor.isNull(_cursorIndexOfDeviceManufacturer)) {
          _item.setDeviceManufacturer(null);
        } else {
          _item.setDeviceManufacturer(_cursor.getString(_cursorIndexOfDeviceManufacturer));
        }
        if (_cursor.isNull(_cursorIndexOfDeviceModel)) {
          _item.setDeviceModel(null);
        } else {
          _item.setDeviceModel(_cursor.getString(_cursorIndexOfDeviceModel));
        }
        if (_cursor.isNull(_cursorIndexOfDeviceId)) {
          _item.setDeviceId(null);
        } else {
          _item.setDeviceId(_cursor.getString(_cursorIndexOfDeviceId));
        }
        _item.setImageId1(_cursor.getLong(_cursorIndexOfImageId1));
        _item.setImageId2(_cursor.getLong(_cursorIndexOfImageId2));
        _item.setStartLat(_cursor.getDouble(_cursorIndexOfStartLat));
        _item.setStartLng(_cursor.getDouble(_cursorIndexOfStartLng));
        _item.setEndLat(_cursor.getDouble(_cursorIndexOfEndLat));
        _item.setEndLng(_cursor.getDouble(_cursorIndexOfEndLng));
        _item.setStartTime(_cursor.getLong(_cursorIndexOfStartTime));
        _item.setEndTime(_cursor.getLong(_cursorIndexOfEndTime));
        if (_cursor.isNull(_cursorIndexOfWifiData)) {
          _item.setWifiData(null);
        } else {
          _item.setWifiData(_cursor.getString(_cursorIndexOfWifiData));
        }
        if (_cursor.isNull(_cursorIndexOfGyroData)) {
          _item.setGyroData(null);
        } else {
          _item.setGyroData(_cursor.getString(_cursorIndexOfGyroData));
        }
        if (_cursor.isNull(_cursorIndexOfMagnetometerData)) {
          _item.setMagnetometerData(null);
        } else {
          _item.setMagnetometerData(_cursor.getString(_cursorIndexOfMagnetometerData));
        }
        if (_cursor.isNull(_cursorIndexOfAccelerometerData)) {
          _item.setAccelerometerData(null);
        } else {
          _item.setAccelerometerData(_cursor.getString(_cursorIndexOfAccelerometerData));
        }
        if (_cursor.isNull(_cursorIndexOfBeaconData)) {
          _item.setBeaconData(null);
        } else {
          _item.setBeaconData(_cursor.getString(_cursorIndexOfBeaconData));
        }
        _item.setOrientationData(_cursor.getDouble(_cursorIndexOfOrientationData));
        _item.setBarometricPressureData(_cursor.getDouble(_cursorIndexOfBarometricPressureData));
        _item.setRollData(_cursor.getDouble(_cursorIndexOfRollData));
        _item.setAzimuthData(_cursor.getDouble(_cursorIndexOfAzimuthData));
        _item.setPitchData(_cursor.getDouble(_cursorIndexOfPitchData));
        _item.setStepsSinceDeviceBoot(_cursor.getInt(_cursorIndexOfStepsSinceDeviceBoot));
        _item.setLux(_cursor.getDouble(_cursorIndexOfLux));
        if (_cursor.isNull(_cursorIndexOfGpsFix)) {
          _item.setGpsFix(null);
        } else {
          _item.setGpsFix(_cursor.getString(_cursorIndexOfGpsFix));
        }
        if (_cursor.isNull(_cursorIndexOfGpsStats)) {
          _item.setGpsStats(null);
        } else {
          _item.setGpsStats(_cursor.getString(_cursorIndexOfGpsStats));
        }
        if (_cursor.isNull(_cursorIndexOfGpsError)) {
          _item.setGpsError(null);
        } else {
          _item.setGpsError(_cursor.getString(_cursorIndexOfGpsError));
        }
        _item.setMicrophoneLevel(_cursor.getDouble(_cursorIndexOfMicrophoneLevel));
        _item.setProximity(_cursor.getDouble(_cursorIndexOfProximity));
        _item.setGsmStrength(_cursor.getInt(_cursorIndexOfGsmStrength));
        _item.setWifiStrength(_cursor.getInt(_cursorIndexOfWifiStrength));
        // server_id is the last field copied, matching its position as the final column.
        _item.setServerId(_cursor.getLong(_cursorIndexOfServerId));
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closes the cursor and returns the pooled query even when a column lookup throws.
      _cursor.close();
      _statement.release();
    }
  }

  // Looks up one record by server_id and returns null when no row matches.
  @Override
  public CLinearBuildingFingerprint get(final long serverId) {
    final String _sql = "Select * from linear_building_fingerprints where server_id like ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The long argument is bound at placeholder 1 before the query runs.
    _statement.bindLong(_argIndex, serverId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfDeviceManufacturer = CursorUtil.getColumnIndexOrThrow(_cursor, "device_manufacturer");
      final int _cursorIndexOfDeviceModel = CursorUtil.getColumnIndexOrThrow(_cursor, "device_model");
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "device_id");
      final int _cursorIndexOfImageId1 = CursorUtil.getColumnIndexOrThrow(_cursor, "image_id1");
      final int _cursorIndexOfImageId2 = CursorUtil.getColumnIndexOrThrow(_cursor, "image_id2");
      final int _cursorIndexOfStartLat = CursorUtil.getColumnIndexOrThrow(_cursor, "start_lat");
      final int _cursorIndexOfStartLng = CursorUtil.getColumnIndexOrThrow(_cursor, "start_lng");
      final int _cursorIndexOfEndLat = CursorUtil.getColumnIndexOrThrow(_cursor, "end_lat");
      final int _cursorIndexOfEndLng = CursorUtil.getColumnIndexOrThrow(_cursor, "end_lng");
      final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time");
      final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "end_time");
      final int _cursorIndexOfWifiData = CursorUtil.getColumnIndexOrThrow(_cursor, "wifi_data");
      final int _cursorIndexOfGyroData = CursorUtil.getColumnIndexOrThrow(_cursor, "gyro_data");
      final int _cursorIndexOfMagnetometerData = CursorUtil.getColumnIndexOrThrow(_cursor, "magnetometer_data");
      final int _cursorIndexOfAccelerometerData = CursorUtil.getColumnIndexOrThrow(_cursor, "accelerometer_data");
      final int _cursorIndexOfBeaconData = CursorUtil.getColumnIndexOrThrow(_cursor, "beacon_data");
      final int _cursorIndexOfOrientationData = CursorUtil.getColumnIndexOrThrow(_cursor, "orientation_data");
      final int _cursorIndexOfBarometricPressureData = CursorUtil.getColumnIndexOrThrow(_cursor, "barometric_pressure_data");
      final int _cursorIndexOfRollData = CursorUtil.getColumnIndexOrThrow(_cursor, "roll_data");
      final int _cursorIndexOfAzimuthData = CursorUtil.getColumnIndexOrThrow(_cursor, "azimuth_data");
      final int _cursorIndexOfPitchData = CursorUtil.getColumnIndexOrThrow(_cursor, "pitch_data");
      final int _cursorIndexOfStepsSinceDeviceBoot = CursorUtil.getColumnIndexOrThrow(_cursor, "steps_since_device_boot");
      final int _cursorIndexOfLux = CursorUtil.getColumnIndexOrThrow(_cursor, "lux");
      final int _cursorIndexOfGpsFix = CursorUtil.getColumnIndexOrThrow(_cursor, "gps_fix");
      final int _cursorIndexOfGpsStats = CursorUtil.getColumnIndexOrThrow(_cursor, "gps_stats");
      final int _cursorIndexOfGpsError = CursorUtil.getColumnIndexOrThrow(_cursor, "gps_error");
      final int _cursorIndexOfMicrophoneLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "microphone_level");
      final int _cursorIndexOfProximity = CursorUtil.getColumnIndexOrThrow(_cursor, "proximity");
      final int _cursorIndexOfGsmStrength = CursorUtil.getColumnIndexOrThrow(_cursor, "gsm_strength");
      final int _cursorIndexOfWifiStrength = CursorUtil.getColumnIndexOrThrow(_cursor, "wifi_strength");
      final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
      final CLinearBuildingFingerprint _result;
      // Only the first row is mapped; if several rows share the server_id, the remaining ones are
      // ignored.
      if(_cursor.moveToFirst()) {
        // The result is built with the same field-by-field copying as the list methods.
        _result = new CLinearBuildingFingerprint();
        _result.setUserId(_cursor.getLong(_cursorIndexOfUserId));
        if (_cursor.isNull(_cursorIndexOfDeviceManufacturer)) {
          _result.setDeviceManufacturer(null);
        } else {
          _result.setDeviceManufacturer(_cursor.getString(_cursorIndexOfDeviceManufacturer));
        }
        if (_cursor.isNull(_cursorIndexOfDeviceModel)) {
          _result.setDeviceModel(null);
        } else {
          _result.setDeviceModel(_cursor.getString(_cursorIndexOfDeviceModel));
        }
        if (_cursor.isNull(_cursorIndexOfDeviceId)) {
          _result.setDeviceId(null);
        } else {
          _result.setDeviceId(_cursor.getString(_cursorIndexOfDeviceId));
        }
        _result.setImageId1(_cursor.getLong(_cursorIndexOfImageId1));
        _result.setImageId2(_cursor.getLong(_cursorIndexOfImageId2));
        _result.setStartLat(_cursor.getDouble(_cursorIndexOfStartLat));
        _result.setStartLng(_cursor.getDouble(_cursorIndexOfStartLng));
        _result.setEndLat(_cursor.getDouble(_cursorIndexOfEndLat));
        _result.setEndLng(_cursor.getDouble(_cursorIndexOfEndLng));
        _result.setStartTime(_cursor.getLong(_cursorIndexOfStartTime));
        _result.setEndTime(_cursor.getLong(_cursorIndexOfEndTime));
        if (_cursor.isNull(_cursorIndexOfWifiData)) {
          _result.setWifiData(null);
        } else {
          _result.setWifiData(_cursor.getString(_cursorIndexOfWifiData));
        }
        if (_cursor.isNull(_cursorIndexOfGyroData)) {
          _result.setGyroData(null);
        } else {
          _result.setGyroData(_cursor.getString(_cursorIndexOfGyroData));
        }
        if (_cursor.isNull(_cursorIndexOfMagnetometerData)) {
          _result.setMagnetometerData(null);
        } else {
          _result.setMagnetometerData(_cursor.getString(_cursorIndexOfMagnetometerData));
        }
        if (_cursor.isNull(_cursorIndexOfAccelerometerData)) {
          _result.setAccelerometerData(null);
        } else {
          _result.setAccelerometerData(_cursor.getString(_cursorIndexOfAccelerometerData));
        }
        if (_cursor.isNull(_cursorIndexOfBeaconData)) {
          _result.setBeaconData(null);
        } else {
          _result.setBeaconData(_cursor.getString(_cursorIndexOfBeaconData));
        }
        _result.setOrientationData(_cursor.getDouble(_cursorIndexOfOrientationData));
        _result.setBarometricPressureData(_cursor.getDouble(_cursorIndexOfBarometricPressureData));
        _result.setRollData(_cursor.getDouble(_cursorIndexOfRollData));
        _result.setAzimuthData(_cursor.getDouble(_cursorIndexOfAzimuthData));
        _result.setPitchData(_cursor.getDouble(_cursorIndexOfPitchData));
        _result.setStepsSinceDeviceBoot(_cursor.getInt(_cursorIndexOfStepsSinceDeviceBoot));
        _result.setLux(_cursor.getDouble(_cursorIndexOfLux));
        if (_cursor.isNull(_cursorIndexOfGpsFix)) {
          _result.setGpsFix(null);
        } else {
          _result.setGpsFix(_cursor.getString(_cursorIndexOfGpsFix));
        }
        if (_cursor.isNull(_cursorIndexOfGpsStats)) {
          _result.setGpsStats(null);
        } else {
          _result.setGpsStats(_cursor.getString(_cursorIndexOfGpsStats));
        }
        if (_cursor.isNull(_cursorIndexOfGpsError)) {
          _result.setGpsError(null);
        } else {
          _result.setGpsError(_cursor.getString(_cursorIndexOfGpsError));
        }
        _result.setMicrophoneLevel(_cursor.getDouble(_cursorIndexOfMicrophoneLevel));
        _result.setProximity(_cursor.getDouble(_cursorIndexOfProximity));
        _result.setGsmStrength(_cursor.getInt(_cursorIndexOfGsmStrength));
        _result.setWifiStrength(_cursor.getInt(_cursorIndexOfWifiStrength));
        _result.setServerId(_cursor.getLong(_cursorIndexOfServerId));
      } else {
        // An empty cursor yields null, so callers must check the result before using it.
        _result = null;
      }
      return _result;
    } finally {
      // Cleanup order matches the other reads: cursor first, then the pooled statement.
      _cursor.close();
      _statement.release();
    }
  }

  // Runs a caller-built query and maps each row through the tolerant converter below, so the query
  // may select all columns or only some of them.
  @Override
  public List<CLinearBuildingFingerprint> loadItems(final SupportSQLiteQuery supportQuery) {
    __db.assertNotSuspendingTransaction();
    // The caller's query object is used as given and is not released here; only the cursor is
    // closed in the finally block.
    final Cursor _cursor = DBUtil.query(__db, supportQuery, false, null);
    try {
      // An empty result gives an empty list, as in getAll.
      final List<CLinearBuildingFingerprint> _result = new ArrayList<CLinearBuildingFingerprint>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final CLinearBuildingFingerprint _item;
        // Unlike getAll, columns absent from the query are skipped instead of causing an
        // exception.
        _item = __entityCursorConverter_comMelvolorSdkModelsCLinearBuildingFingerprint(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  // Reports the type converters this DAO needs; the list is empty because every column maps
  // directly to a long, double or string.
  public static List<java.lang.Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  // Builds one entity from the cursor's current row using only the columns the cursor has. For a
  // query selecting just server_id and lux, those two resolve to real positions, every other
  // lookup returns -1, and only serverId and lux are set on the result.
  private CLinearBuildingFingerprint __entityCursorConverter_comMelvolorSdkModelsCLinearBuildingFingerprint(
      Cursor cursor) {
    // getColumnIndex returns -1 for a missing column instead of throwing, which is what lets
    // partial projections work.
    final int indexUserId = CursorUtil.getColumnIndex(cursor, "user_id");
    final int indexDeviceManufacturer = CursorUtil.getColumnIndex(cursor, "device_manufacturer");
    final int indexDeviceModel = CursorUtil.getColumnIndex(cursor, "device_model");
    final int indexDeviceId = CursorUtil.getColumnIndex(cursor, "device_id");
    final int indexImageId1 = CursorUtil.getColumnIndex(cursor, "image_id1");
    final int indexImageId2 = CursorUtil.getColumnIndex(cursor, "image_id2");
    final int indexStartLat = CursorUtil.getColumnIndex(cursor, "start_lat");
    final int indexStartLng = CursorUtil.getColumnIndex(cursor, "start_lng");
    final int indexEndLat = CursorUtil.getColumnIndex(cursor, "end_lat");
    final int indexEndLng = CursorUtil.getColumnIndex(cursor, "end_lng");
    final int indexStartTime = CursorUtil.getColumnIndex(cursor, "start_time");
    final int indexEndTime = CursorUtil.getColumnIndex(cursor, "end_time");
    final int indexWifiData = CursorUtil.getColumnIndex(cursor, "wifi_data");
    final int indexGyroData = CursorUtil.getColumnIndex(cursor, "gyro_data");
    final int indexMagnetometerData = CursorUtil.getColumnIndex(cursor, "magnetometer_data");
    final int indexAccelerometerData = CursorUtil.getColumnIndex(cursor, "accelerometer_data");
    final int indexBeaconData = CursorUtil.getColumnIndex(cursor, "beacon_data");
    final int indexOrientationData = CursorUtil.getColumnIndex(cursor, "orientation_data");
    final int indexBarometricPressureData = CursorUtil.getColumnIndex(cursor, "barometric_pressure_data");
    final int indexRollData = CursorUtil.getColumnIndex(cursor, "roll_data");
    final int indexAzimuthData = CursorUtil.getColumnIndex(cursor, "azimuth_data");
    final int indexPitchData = CursorUtil.getColumnIndex(cursor, "pitch_data");
    final int indexStepsSinceDeviceBoot = CursorUtil.getColumnIndex(cursor, "steps_since_device_boot");
    final int indexLux = CursorUtil.getColumnIndex(cursor, "lux");
    final int indexGpsFix = CursorUtil.getColumnIndex(cursor, "gps_fix");
    final int indexGpsStats = CursorUtil.getColumnIndex(cursor, "gps_stats");
    final int indexGpsError = CursorUtil.getColumnIndex(cursor, "gps_error");
    final int indexMicrophoneLevel = CursorUtil.getColumnIndex(cursor, "microphone_level");
    final int indexProximity = CursorUtil.getColumnIndex(cursor, "proximity");
    final int indexGsmStrength = CursorUtil.getColumnIndex(cursor, "gsm_strength");
    final int indexWifiStrength = CursorUtil.getColumnIndex(cursor, "wifi_strength");
    final int indexServerId = CursorUtil.getColumnIndex(cursor, "server_id");

    // Starts from a new entity so any field whose column is missing keeps the entity's own default
    // value.
    final CLinearBuildingFingerprint entity = new CLinearBuildingFingerprint();
    // Each field is assigned only when its column exists; a -1 index is never passed to the
    // cursor.
    if (indexUserId != -1) {
      entity.setUserId(cursor.getLong(indexUserId));
    }
    if (indexDeviceManufacturer != -1) {
      // Present string columns still distinguish SQL NULL from text, giving null instead of
      // calling getString on a NULL cell.
      entity.setDeviceManufacturer(cursor.isNull(indexDeviceManufacturer) ? null : cursor.getString(indexDeviceManufacturer));
    }
    if (indexDeviceModel != -1) {
      entity.setDeviceModel(cursor.isNull(indexDeviceModel) ? null : cursor.getString(indexDeviceModel));
    }
    if (indexDeviceId != -1) {
      entity.setDeviceId(cursor.isNull(indexDeviceId) ? null : cursor.getString(indexDeviceId));
    }
    if (indexImageId1 != -1) {
      entity.setImageId1(cursor.getLong(indexImageId1));
    }
    if (indexImageId2 != -1) {
      entity.setImageId2(cursor.getLong(indexImageId2));
    }
    if (indexStartLat != -1) {
      entity.setStartLat(cursor.getDouble(indexStartLat));
    }
    if (indexStartLng != -1) {
      entity.setStartLng(cursor.getDouble(indexStartLng));
    }
    if (indexEndLat != -1) {
      entity.setEndLat(cursor.getDouble(indexEndLat));
    }
    if (indexEndLng != -1) {
      entity.setEndLng(cursor.getDouble(indexEndLng));
    }
    if (indexStartTime != -1) {
      entity.setStartTime(cursor.getLong(indexStartTime));
    }
    if (indexEndTime != -1) {
      entity.setEndTime(cursor.getLong(indexEndTime));
    }
    if (indexWifiData != -1) {
      entity.setWifiData(cursor.isNull(indexWifiData) ? null : cursor.getString(indexWifiData));
    }
    if (indexGyroData != -1) {
      entity.setGyroData(cursor.isNull(indexGyroData) ? null : cursor.getString(indexGyroData));
    }
    if (indexMagnetometerData != -1) {
      entity.setMagnetometerData(cursor.isNull(indexMagnetometerData) ? null : cursor.getString(indexMagnetometerData));
    }
    if (indexAccelerometerData != -1) {
      entity.setAccelerometerData(cursor.isNull(indexAccelerometerData) ? null : cursor.getString(indexAccelerometerData));
    }
    if (indexBeaconData != -1) {
      entity.setBeaconData(cursor.isNull(indexBeaconData) ? null : cursor.getString(indexBeaconData));
    }
    if (indexOrientationData != -1) {
      entity.setOrientationData(cursor.getDouble(indexOrientationData));
    }
    if (indexBarometricPressureData != -1) {
      entity.setBarometricPressureData(cursor.getDouble(indexBarometricPressureData));
    }
    if (indexRollData != -1) {
      entity.setRollData(cursor.getDouble(indexRollData));
    }
    if (indexAzimuthData != -1) {
      entity.setAzimuthData(cursor.getDouble(indexAzimuthData));
    }
    if (indexPitchData != -1) {
      entity.setPitchData(cursor.getDouble(indexPitchData));
    }
    if (indexStepsSinceDeviceBoot != -1) {
      entity.setStepsSinceDeviceBoot(cursor.getInt(indexStepsSinceDeviceBoot));
    }
    if (indexLux != -1) {
      entity.setLux(cursor.getDouble(indexLux));
    }
    if (indexGpsFix != -1) {
      entity.setGpsFix(cursor.isNull(indexGpsFix) ? null : cursor.getString(indexGpsFix));
    }
    if (indexGpsStats != -1) {
      entity.setGpsStats(cursor.isNull(indexGpsStats) ? null : cursor.getString(indexGpsStats));
    }
    if (indexGpsError != -1) {
      entity.setGpsError(cursor.isNull(indexGpsError) ? null : cursor.getString(indexGpsError));
    }
    if (indexMicrophoneLevel != -1) {
      entity.setMicrophoneLevel(cursor.getDouble(indexMicrophoneLevel));
    }
    if (indexProximity != -1) {
      entity.setProximity(cursor.getDouble(indexProximity));
    }
    if (indexGsmStrength != -1) {
      entity.setGsmStrength(cursor.getInt(indexGsmStrength));
    }
    if (indexWifiStrength != -1) {
      entity.setWifiStrength(cursor.getInt(indexWifiStrength));
    }
    if (indexServerId != -1) {
      entity.setServerId(cursor.getLong(indexServerId));
    }
    // Returns the partially or fully populated entity; the caller's loop moves the cursor, not
    // this method.
    return entity;
  }
}
