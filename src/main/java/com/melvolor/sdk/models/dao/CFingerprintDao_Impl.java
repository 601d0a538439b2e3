/*
 * Stores and reads user fingerprint rows in the user_fingerprint table through a RoomDatabase
 * passed to the constructor. The constructor prepares three reusable statements: an
 * insert-or-replace adapter, a delete-by-id adapter and a shared statement that empties the table.
 * Each write method wraps its statement in its own transaction, so a batch either commits whole or
 * is rolled back. getAll reads every row through a pooled query and copies it column by column
 * into new CFingerprint objects.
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

import com.melvolor.sdk.internal.models.CFingerprint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("unchecked")
public final class CFingerprintDao_Impl implements CFingerprintDao {
  /**
   * Database that every statement and transaction in this class runs against; the adapters below
   * are built on it too.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<CFingerprint> __insertionAdapterOfCFingerprint;

  private final EntityDeletionOrUpdateAdapter<CFingerprint> __deletionAdapterOfCFingerprint;

  private final SharedSQLiteStatement __preparedStmtOfClear;

  public CFingerprintDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCFingerprint = new EntityInsertionAdapter<CFingerprint>(__db) {
      @Override
      protected String createQuery() {
        // nullif(?, 0) writes NULL instead of an id of 0, so an unsaved object with id 0 is not
        // stored under key 0: id 0 goes in as NULL and id 17 as 17. OR REPLACE removes and
        // replaces a row that collides on a unique key instead of failing the insert.
        return "INSERT OR REPLACE INTO `user_fingerprint` (`id`,`building_id`,`floor_id`,`google_floor`,`floor_number`,`latitude`,`longitude`,`time_stamp`,`user_id`,`wifi_rssi`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, CFingerprint value) {
        // Parameter positions 1 to 10 follow the column list of the insert query, so the two must
        // be changed together.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getBuildingId());
        stmt.bindLong(3, value.getFloorId());
        // A null string is bound with bindNull because bindString does not accept null.
        if (value.getGoogleFloor() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getGoogleFloor());
        }
        stmt.bindLong(5, value.getFloorNumber());
        stmt.bindDouble(6, value.getLatitude());
        stmt.bindDouble(7, value.getLongitude());
        stmt.bindLong(8, value.getTimestamp());
        stmt.bindLong(9, value.getUserId());
        // The mac RSSI value goes into the wifi_rssi column, and getAll reads it back from that
        // same column.
        if (value.getMacRssi() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getMacRssi());
        }
      }
    };
    this.__deletionAdapterOfCFingerprint = new EntityDeletionOrUpdateAdapter<CFingerprint>(__db) {
      @Override
      protected String createQuery() {
        return "DELETE FROM `user_fingerprint` WHERE `id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, CFingerprint value) {
        // Only id is bound, so a delete removes the row with that id whatever the other fields
        // hold, and an id with no row deletes nothing.
        stmt.bindLong(1, value.getId());
      }
    };
    // Compiled once and shared; clear acquires it and must release it after use so later calls can
    // reuse it.
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "Delete from user_fingerprint";
        return _query;
      }
    };
  }

  @Override
  public void addAll(final List<CFingerprint> labels) {
    // Room's check that this blocking call is not made from within a suspending transaction.
    __db.assertNotSuspendingTransaction();
    // One transaction covers the whole list: if any insert throws, setTransactionSuccessful is
    // skipped and endTransaction rolls back every row of the batch.
    __db.beginTransaction();
    try {
      __insertionAdapterOfCFingerprint.insert(labels);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void add(final CFingerprint label) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfCFingerprint.insert(label);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final CFingerprint label) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle runs the delete bound with this object's id; the row count it returns is not used.
      __deletionAdapterOfCFingerprint.handle(label);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clear() {
    __db.assertNotSuspendingTransaction();
    // The statement is taken before the transaction and released in the outer finally, so it goes
    // back even when the delete or the transaction throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClear.acquire();
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfClear.release(_stmt);
    }
  }

  @Override
  public List<CFingerprint> getAll() {
    final String _sql = "Select * from user_fingerprint";
    // Pooled query with no bound arguments; it is released with the cursor in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // false means the result is not copied out of the cursor first, and null means no cancellation
    // signal is attached.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Each column index is looked up once before the loop and throws if the result lacks that
      // column, rather than failing per row.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfBuildingId = CursorUtil.getColumnIndexOrThrow(_cursor, "building_id");
      final int _cursorIndexOfFloorId = CursorUtil.getColumnIndexOrThrow(_cursor, "floor_id");
      final int _cursorIndexOfGoogleFloor = CursorUtil.getColumnIndexOrThrow(_cursor, "google_floor");
      final int _cursorIndexOfFloorNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "floor_number");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "time_stamp");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfMacRssi = CursorUtil.getColumnIndexOrThrow(_cursor, "wifi_rssi");
      // Sized to the row count; an empty table gives an empty list, never null.
      final List<CFingerprint> _result = new ArrayList<CFingerprint>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final long _tmpUserId;
        _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
        // The constructor needs the user id, so it is read first and the remaining columns are set
        // afterwards.
        final CFingerprint _item = new CFingerprint(_tmpUserId);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final long _tmpBuildingId;
        _tmpBuildingId = _cursor.getLong(_cursorIndexOfBuildingId);
        _item.setBuildingId(_tmpBuildingId);
        final long _tmpFloorId;
        _tmpFloorId = _cursor.getLong(_cursorIndexOfFloorId);
        _item.setFloorId(_tmpFloorId);
        final String _tmpGoogleFloor;
        // google_floor and wifi_rssi are the only columns checked for NULL; the numeric columns
        // are read directly, where a stored NULL would come back as 0.
        if (_cursor.isNull(_cursorIndexOfGoogleFloor)) {
          _tmpGoogleFloor = null;
        } else {
          _tmpGoogleFloor = _cursor.getString(_cursorIndexOfGoogleFloor);
        }
        _item.setGoogleFloor(_tmpGoogleFloor);
        final int _tmpFloorNumber;
        _tmpFloorNumber = _cursor.getInt(_cursorIndexOfFloorNumber);
        _item.setFloorNumber(_tmpFloorNumber);
        final double _tmpLatitude;
        _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
        _item.setLatitude(_tmpLatitude);
        final double _tmpLongitude;
        _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
        _item.setLongitude(_tmpLongitude);
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        _item.setTimestamp(_tmpTimestamp);
        final String _tmpMacRssi;
        if (_cursor.isNull(_cursorIndexOfMacRssi)) {
          _tmpMacRssi = null;
        } else {
          _tmpMacRssi = _cursor.getString(_cursorIndexOfMacRssi);
        }
        _item.setMacRssi(_tmpMacRssi);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * No type converters are needed, since every field maps to a long, int, double or String column.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
