/*
 * Stores and reads beacon notification rows in the beacon_notifications table through Room,
 * mapping each row to a CBeaconNotification with seven columns: beacon, id, timestamp, total and
 * daily show counts, a deleted flag and user id. The constructor builds the reusable insert,
 * delete and update holders once, and the methods then share them. Writes run inside a database
 * transaction that is begun and ended in the same method. Reads open a cursor, copy rows into new
 * objects and close the cursor in a finally block, returning null or an empty list when nothing
 * matches. Deletion is either hard (by row id or the whole table) or soft (setting the deleted
 * flag for a beacon).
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

import com.melvolor.sdk.internal.models.CBeaconNotification;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("unchecked")
public final class BeaconNotificationDao_Impl implements BeaconNotificationDao {
  /**
   * The database that every statement, transaction and query here runs against.
   */
  private final RoomDatabase __db;

  /**
   * Writes whole entities with INSERT OR REPLACE, so inserting a row whose id matches a stored one
   * overwrites that row instead of failing.
   */
  private final EntityInsertionAdapter<CBeaconNotification> __insertionAdapterOfCBeaconNotification;

  /**
   * Removes rows by primary key only; the other fields of the passed entity play no part.
   */
  private final EntityDeletionOrUpdateAdapter<CBeaconNotification> __deletionAdapterOfCBeaconNotification;

  /**
   * Compiled once and reused for each soft delete; each use must acquire it and then release it.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteNotification;

  /**
   * Reused statement that empties the table.
   */
  private final SharedSQLiteStatement __preparedStmtOfClear;

  public BeaconNotificationDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCBeaconNotification = new EntityInsertionAdapter<CBeaconNotification>(__db) {
      @Override
      protected String createQuery() {
        // nullif(?, 0) writes an id of 0 as NULL and any other id as given, e.g. 7 stays 7. The
        // bind indexes below must follow this column order: beacon, id, timestamp, total, daily,
        // deleted, user_id.
        return "INSERT OR REPLACE INTO `beacon_notifications` (`beacon`,`id`,`timestamp`,`total_times_shown`,`daily_times_shown`,`deleted`,`user_id`) VALUES (?,nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, CBeaconNotification value) {
        // Indexes 1 to 7 match the placeholders in the column list above; changing the order on
        // one side only would put values in the wrong columns.
        stmt.bindLong(1, value.getBeaconId());
        stmt.bindLong(2, value.getId());
        stmt.bindLong(3, value.getTimestamp());
        stmt.bindLong(4, value.getTotalTimesShown());
        stmt.bindLong(5, value.getDailyTimesShown());
        final int _tmp;
        // SQLite has no boolean type, so the flag is stored as 1 or 0; reads treat any non-zero
        // value as true.
        _tmp = value.isDeleted() ? 1 : 0;
        stmt.bindLong(6, _tmp);
        stmt.bindLong(7, value.getUserId());
      }
    };
    this.__deletionAdapterOfCBeaconNotification = new EntityDeletionOrUpdateAdapter<CBeaconNotification>(__db) {
      @Override
      protected String createQuery() {
        // Only getId() is bound, so an entity whose id matches no stored row deletes nothing.
        return "DELETE FROM `beacon_notifications` WHERE `id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, CBeaconNotification value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__preparedStmtOfDeleteNotification = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Soft delete: the beacon's rows stay in the table with deleted set to 1, for every
        // user_id. getAll and getByBeacon still return them because they do not filter on the
        // flag.
        final String _query = "Update beacon_notifications set deleted = 1 where beacon = ?";
        return _query;
      }
    };
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // No WHERE clause, so every row is removed, soft-deleted or not, for all users.
        final String _query = "Delete from beacon_notifications";
        return _query;
      }
    };
  }

  @Override
  public void addAll(final List<CBeaconNotification> cContainers) {
    // Throws if called from within a suspending transaction, before any work starts.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list is written in one transaction. If any insert throws,
      // setTransactionSuccessful is skipped and endTransaction rolls back the rows already
      // written, so the list is stored all or nothing. An empty list commits with no change.
      __insertionAdapterOfCBeaconNotification.insert(cContainers);
      // Must run after the write and before endTransaction; without it the transaction ends rolled
      // back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void add(final CBeaconNotification cContainer) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // A single insert, with the same rollback on failure as addAll.
      __insertionAdapterOfCBeaconNotification.insert(cContainer);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final CBeaconNotification cContainer) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Deletes through the id-only adapter; a missing id is not an error, just no change.
      __deletionAdapterOfCBeaconNotification.handle(cContainer);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteNotification(final long beaconId) {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction and released in the outer finally, so the shared statement
    // is returned even when the update or the commit throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteNotification.acquire();
    int _argIndex = 1;
    // The only placeholder is the beacon column.
    _stmt.bindLong(_argIndex, beaconId);
    try {
      __db.beginTransaction();
      try {
        // Updates every row whose beacon equals beaconId; zero matches is a no-op.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteNotification.release(_stmt);
    }
  }

  @Override
  public void clear() {
    __db.assertNotSuspendingTransaction();
    // Same acquire, transaction and release order as deleteNotification, with no arguments to
    // bind.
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
  public List<CBeaconNotification> getAll() {
    final String _sql = "Select * from beacon_notifications";
    // Zero bind arguments; the query object is released together with the cursor in the finally
    // block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // The cursor is read directly, without copying and with no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up by name once per query, and the lookup throws if a column is
      // absent, unlike the converter that loadItems uses.
      final int _cursorIndexOfBeaconId = CursorUtil.getColumnIndexOrThrow(_cursor, "beacon");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfTotalTimesShown = CursorUtil.getColumnIndexOrThrow(_cursor, "total_times_shown");
      final int _cursorIndexOfDailyTimesShown = CursorUtil.getColumnIndexOrThrow(_cursor, "daily_times_shown");
      final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      // Sized to the row count; an empty table yields an empty list, never null.
      final List<CBeaconNotification> _result = new ArrayList<CBeaconNotification>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final CBeaconNotification _item;
        _item = new CBeaconNotification();
        final long _tmpBeaconId;
        _tmpBeaconId = _cursor.getLong(_cursorIndexOfBeaconId);
        _item.setBeaconId(_tmpBeaconId);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        _item.setTimestamp(_tmpTimestamp);
        final int _tmpTotalTimesShown;
        _tmpTotalTimesShown = _cursor.getInt(_cursorIndexOfTotalTimesShown);
        _item.setTotalTimesShown(_tmpTotalTimesShown);
        final int _tmpDailyTimesShown;
        _tmpDailyTimesShown = _cursor.getInt(_cursorIndexOfDailyTimesShown);
        _item.setDailyTimesShown(_tmpDailyTimesShown);
        final boolean _tmpDeleted;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfDeleted);
        // Any non-zero value, e.g. 2, maps to true; only 0 is false.
        _tmpDeleted = _tmp != 0;
        _item.setDeleted(_tmpDeleted);
        final long _tmpUserId;
        _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
        _item.setUserId(_tmpUserId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Returns the query object for reuse; it must come after the cursor is closed.
      _statement.release();
    }
  }

  @Override
  public CBeaconNotification get(final long id) {
    // The argument is bound to the beacon column, not to id, and only rows with deleted set to 1
    // match. So for beacon 5, get(5) returns null until deleteNotification(5) has run, and the
    // flagged row afterwards.
    final String _sql = "Select * from beacon_notifications where deleted = 1 and beacon = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfBeaconId = CursorUtil.getColumnIndexOrThrow(_cursor, "beacon");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfTotalTimesShown = CursorUtil.getColumnIndexOrThrow(_cursor, "total_times_shown");
      final int _cursorIndexOfDailyTimesShown = CursorUtil.getColumnIndexOrThrow(_cursor, "daily_times_shown");
      final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final CBeaconNotification _result;
      // Only the first matching row is read; further matches are ignored.
      if(_cursor.moveToFirst()) {
        _result = new CBeaconNotification();
        final long _tmpBeaconId;
        _tmpBeaconId = _cursor.getLong(_cursorIndexOfBeaconId);
        _result.setBeaconId(_tmpBeaconId);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.setId(_tmpId);
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        _result.setTimestamp(_tmpTimestamp);
        final int _tmpTotalTimesShown;
        _tmpTotalTimesShown = _cursor.getInt(_cursorIndexOfTotalTimesShown);
        _result.setTotalTimesShown(_tmpTotalTimesShown);
        final int _tmpDailyTimesShown;
        _tmpDailyTimesShown = _cursor.getInt(_cursorIndexOfDailyTimesShown);
        _result.setDailyTimesShown(_tmpDailyTimesShown);
        final boolean _tmpDeleted;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfDeleted);
        _tmpDeleted = _tmp != 0;
        _result.setDeleted(_tmpDeleted);
        final long _tmpUserId;
        _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
        _result.setUserId(_tmpUserId);
      } else {
        // No matching row gives null, not an empty object.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public CBeaconNotification getByBeacon(final long beaconId, final long userId) {
    // No deleted filter: a soft-deleted row for this beacon and user is still returned, with its
    // deleted flag true.
    final String _sql = "Select * from beacon_notifications where beacon = ? and user_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, beaconId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, userId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfBeaconId = CursorUtil.getColumnIndexOrThrow(_cursor, "beacon");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfTotalTimesShown = CursorUtil.getColumnIndexOrThrow(_cursor, "total_times_shown");
      final int _cursorIndexOfDailyTimesShown = CursorUtil.getColumnIndexOrThrow(_cursor, "daily_times_shown");
      final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final CBeaconNotification _result;
      if(_cursor.moveToFirst()) {
        _result = new CBeaconNotification();
        final long _tmpBeaconId;
        _tmpBeaconId = _cursor.getLong(_cursorIndexOfBeaconId);
        _result.setBeaconId(_tmpBeaconId);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.setId(_tmpId);
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        _result.setTimestamp(_tmpTimestamp);
        final int _tmpTotalTimesShown;
        _tmpTotalTimesShown = _cursor.getInt(_cursorIndexOfTotalTimesShown);
        _result.setTotalTimesShown(_tmpTotalTimesShown);
        final int _tmpDailyTimesShown;
        _tmpDailyTimesShown = _cursor.getInt(_cursorIndexOfDailyTimesShown);
        _result.setDailyTimesShown(_tmpDailyTimesShown);
        final boolean _tmpDeleted;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfDeleted);
        _tmpDeleted = _tmp != 0;
        _result.setDeleted(_tmpDeleted);
        final long _tmpUserId;
        _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
        _result.setUserId(_tmpUserId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public CBeaconNotification getByUser(final long userId) {
    // limit 1 returns at most one of the user's rows; with no ORDER BY, which one is up to SQLite.
    final String _sql = "select * from beacon_notifications where user_id = ? limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfBeaconId = CursorUtil.getColumnIndexOrThrow(_cursor, "beacon");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfTotalTimesShown = CursorUtil.getColumnIndexOrThrow(_cursor, "total_times_shown");
      final int _cursorIndexOfDailyTimesShown = CursorUtil.getColumnIndexOrThrow(_cursor, "daily_times_shown");
      final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final CBeaconNotification _result;
      if(_cursor.moveToFirst()) {
        _result = new CBeaconNotification();
        final long _tmpBeaconId;
        _tmpBeaconId = _cursor.getLong(_cursorIndexOfBeaconId);
        _result.setBeaconId(_tmpBeaconId);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.setId(_tmpId);
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        _result.setTimestamp(_tmpTimestamp);
        final int _tmpTotalTimesShown;
        _tmpTotalTimesShown = _cursor.getInt(_cursorIndexOfTotalTimesShown);
        _result.setTotalTimesShown(_tmpTotalTimesShown);
        final int _tmpDailyTimesShown;
        _tmpDailyTimesShown = _cursor.getInt(_cursorIndexOfDailyTimesShown);
        _result.setDailyTimesShown(_tmpDailyTimesShown);
        final boolean _tmpDeleted;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfDeleted);
        _tmpDeleted = _tmp != 0;
        _result.setDeleted(_tmpDeleted);
        final long _tmpUserId;
        _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
        _result.setUserId(_tmpUserId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<CBeaconNotification> loadItems(final SupportSQLiteQuery supportSQLiteQuery) {
    __db.assertNotSuspendingTransaction();
    // The caller's query runs as given; whatever columns it selects are mapped by name through the
    // converter below, and this method does not release the query.
    final Cursor _cursor = DBUtil.query(__db, supportSQLiteQuery, false, null);
    try {
      final List<CBeaconNotification> _result = new ArrayList<CBeaconNotification>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final CBeaconNotification _item;
        // The converter looks up column indexes again for every row.
        _item = __entityCursorConverter_comMelvolorSdkInternalModelsCBeaconNotification(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  /**
   * Empty because every column maps straight to a long, int or boolean, so no type converters are
   * needed.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  /**
   * Uses getColumnIndex, which returns -1 for an absent column, and sets a field only when its
   * column is present. A projection such as select beacon, user_id yields objects with only those
   * two fields filled and the rest at the values a new CBeaconNotification starts with.
   */
  private CBeaconNotification __entityCursorConverter_comMelvolorSdkInternalModelsCBeaconNotification(
      final Cursor cursor) {
    final int _cursorIndexOfBeaconId = CursorUtil.getColumnIndex(cursor, "beacon");
    final int _cursorIndexOfId = CursorUtil.getColumnIndex(cursor, "id");
    final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndex(cursor, "timestamp");
    final int _cursorIndexOfTotalTimesShown = CursorUtil.getColumnIndex(cursor, "total_times_shown");
    final int _cursorIndexOfDailyTimesShown = CursorUtil.getColumnIndex(cursor, "daily_times_shown");
    final int _cursorIndexOfDeleted = CursorUtil.getColumnIndex(cursor, "deleted");
    final int _cursorIndexOfUserId = CursorUtil.getColumnIndex(cursor, "user_id");
    final CBeaconNotification entity = new CBeaconNotification();
    if (_cursorIndexOfBeaconId != -1) {
      final long _tmpBeaconId;
      _tmpBeaconId = cursor.getLong(_cursorIndexOfBeaconId);
      entity.setBeaconId(_tmpBeaconId);
    }
    if (_cursorIndexOfId != -1) {
      final long _tmpId;
      _tmpId = cursor.getLong(_cursorIndexOfId);
      entity.setId(_tmpId);
    }
    if (_cursorIndexOfTimestamp != -1) {
      final long _tmpTimestamp;
      _tmpTimestamp = cursor.getLong(_cursorIndexOfTimestamp);
      entity.setTimestamp(_tmpTimestamp);
    }
    if (_cursorIndexOfTotalTimesShown != -1) {
      final int _tmpTotalTimesShown;
      _tmpTotalTimesShown = cursor.getInt(_cursorIndexOfTotalTimesShown);
      entity.setTotalTimesShown(_tmpTotalTimesShown);
    }
    if (_cursorIndexOfDailyTimesShown != -1) {
      final int _tmpDailyTimesShown;
      _tmpDailyTimesShown = cursor.getInt(_cursorIndexOfDailyTimesShown);
      entity.setDailyTimesShown(_tmpDailyTimesShown);
    }
    if (_cursorIndexOfDeleted != -1) {
      final boolean _tmpDeleted;
      final int _tmp;
      _tmp = cursor.getInt(_cursorIndexOfDeleted);
      _tmpDeleted = _tmp != 0;
      entity.setDeleted(_tmpDeleted);
    }
    if (_cursorIndexOfUserId != -1) {
      final long _tmpUserId;
      _tmpUserId = cursor.getLong(_cursorIndexOfUserId);
      entity.setUserId(_tmpUserId);
    }
    return entity;
  }
}
