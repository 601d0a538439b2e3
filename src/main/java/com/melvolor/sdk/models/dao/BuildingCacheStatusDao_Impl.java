/*
 * Stores and reads the buildings_cache table through a Room database for the CBuildingCacheStatus
 * entity. Writes (insert-or-replace and clearing the whole table) each run in their own
 * transaction, so a failed statement is rolled back rather than half applied. Reads open a cursor
 * with DBUtil.query, turn rows into CBuildingCacheStatus objects and close the cursor in a finally
 * block. Pooled statements from RoomSQLiteQuery and SharedSQLiteStatement are released after each
 * use. Every public method first calls assertNotSuspendingTransaction on the shared database.
 */
package com.melvolor.sdk.models.dao;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.melvolor.sdk.internal.models.CBuildingCacheStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class BuildingCacheStatusDao_Impl implements BuildingCacheStatusDao {
  /**
   * Database that every statement, cursor and transaction in this class goes through.
   */
  private final RoomDatabase __db;

  /**
   * Builds and binds the insert-or-replace statement used by add.
   */
  private final EntityInsertionAdapter<CBuildingCacheStatus> __insertionAdapterOfCBuildingCacheStatus;

  /**
   * Pooled delete-all statement; clearTable must acquire it and then release it after each use.
   */
  private final SharedSQLiteStatement __preparedStmtOfClearTable;

  public BuildingCacheStatusDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCBuildingCacheStatus = new EntityInsertionAdapter<CBuildingCacheStatus>(__db) {
      @Override
      protected String createQuery() {
        // nullif turns an id of 0 into NULL, so an entity whose id is still 0 is not stored with
        // the literal id 0, while any other id is written as given. OR REPLACE lets a row that
        // hits a uniqueness conflict overwrite the existing one.
        return "INSERT OR REPLACE INTO `buildings_cache` (`id`,`left_top_latitude`,`left_top_longitude`,`right_top_latitude`,`right_top_longitude`,`left_bottom_latitude`,`left_bottom_longitude`,`right_bottom_latitude`,`right_bottom_longitude`,`timestamp`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(final SupportSQLiteStatement stmt, final CBuildingCacheStatus value) {
        // Parameter indexes follow the column list in the INSERT text, from 1 for id to 10 for
        // timestamp. Reordering either the list or these binds would put values into the wrong
        // columns.
        stmt.bindLong(1, value.getId());
        stmt.bindDouble(2, value.getLeftTopLat());
        stmt.bindDouble(3, value.getLeftTopLon());
        stmt.bindDouble(4, value.getRightTopLat());
        stmt.bindDouble(5, value.getRightTopLon());
        stmt.bindDouble(6, value.getLeftBottomLat());
        stmt.bindDouble(7, value.getLeftBottomLon());
        stmt.bindDouble(8, value.getRightBottomLat());
        stmt.bindDouble(9, value.getRightBottomLon());
        stmt.bindLong(10, value.getTimestamp());
      }
    };
    this.__preparedStmtOfClearTable = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // No WHERE clause, so every row of buildings_cache is removed.
        final String _query = "Delete from buildings_cache";
        return _query;
      }
    };
  }

  @Override
  public void add(final CBuildingCacheStatus cacheStatus) {
    __db.assertNotSuspendingTransaction();
    // If insert throws, setTransactionSuccessful is skipped and endTransaction rolls the insert
    // back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfCBuildingCacheStatus.insert(cacheStatus);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clearTable() {
    __db.assertNotSuspendingTransaction();
    // The outer finally releases the statement back to its pool even when the delete or the
    // transaction throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearTable.acquire();
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfClearTable.release(_stmt);
    }
  }

  @Override
  public CBuildingCacheStatus get(final String latitude, final String longitude) {
    // Looks up one cached area by comparing the given coordinates with the stored corner columns.
    // LIMIT 1 means at most one row is read even when several areas match.
    final String _sql = "Select * from buildings_cache where ? >= left_top_latitude and ? >= left_top_longitude and ? >= right_top_latitude and ? <= right_top_longitude and ? <= left_bottom_latitude and ? >= left_bottom_longitude and ? <= right_bottom_latitude and ? <= right_bottom_longitude limit 1";
    // The argument count of 8 must equal the number of ? placeholders in the query.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 8);
    int _argIndex = 1;
    // Latitude goes to the odd placeholders 1, 3, 5 and 7 and longitude to the even ones 2, 4, 6
    // and 8, which follows the order of the comparisons in the SQL. A null argument is bound as
    // NULL, and in SQL any comparison with NULL is not true, so no row matches and get returns
    // null.
    if (latitude == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, latitude);
    }
    _argIndex = 2;
    if (longitude == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, longitude);
    }
    _argIndex = 3;
    if (latitude == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, latitude);
    }
    _argIndex = 4;
    if (longitude == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, longitude);
    }
    _argIndex = 5;
    if (latitude == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, latitude);
    }
    _argIndex = 6;
    if (longitude == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, longitude);
    }
    _argIndex = 7;
    if (latitude == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, latitude);
    }
    _argIndex = 8;
    if (longitude == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, longitude);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // getColumnIndexOrThrow throws if a column is missing. The query selects *, so every entity
      // column is expected to be present.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfLeftTopLat = CursorUtil.getColumnIndexOrThrow(_cursor, "left_top_latitude");
      final int _cursorIndexOfLeftTopLon = CursorUtil.getColumnIndexOrThrow(_cursor, "left_top_longitude");
      final int _cursorIndexOfRightTopLat = CursorUtil.getColumnIndexOrThrow(_cursor, "right_top_latitude");
      final int _cursorIndexOfRightTopLon = CursorUtil.getColumnIndexOrThrow(_cursor, "right_top_longitude");
      final int _cursorIndexOfLeftBottomLat = CursorUtil.getColumnIndexOrThrow(_cursor, "left_bottom_latitude");
      final int _cursorIndexOfLeftBottomLon = CursorUtil.getColumnIndexOrThrow(_cursor, "left_bottom_longitude");
      final int _cursorIndexOfRightBottomLat = CursorUtil.getColumnIndexOrThrow(_cursor, "right_bottom_latitude");
      final int _cursorIndexOfRightBottomLon = CursorUtil.getColumnIndexOrThrow(_cursor, "right_bottom_longitude");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final CBuildingCacheStatus _result;
      // Only the first row is mapped. An empty cursor makes the result null instead of an empty
      // entity.
      if (_cursor.moveToFirst()) {
        _result = new CBuildingCacheStatus();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.setId(_tmpId);
        final double _tmpLeftTopLat;
        _tmpLeftTopLat = _cursor.getDouble(_cursorIndexOfLeftTopLat);
        _result.setLeftTopLat(_tmpLeftTopLat);
        final double _tmpLeftTopLon;
        _tmpLeftTopLon = _cursor.getDouble(_cursorIndexOfLeftTopLon);
        _result.setLeftTopLon(_tmpLeftTopLon);
        final double _tmpRightTopLat;
        _tmpRightTopLat = _cursor.getDouble(_cursorIndexOfRightTopLat);
        _result.setRightTopLat(_tmpRightTopLat);
        final double _tmpRightTopLon;
        _tmpRightTopLon = _cursor.getDouble(_cursorIndexOfRightTopLon);
        _result.setRightTopLon(_tmpRightTopLon);
        final double _tmpLeftBottomLat;
        _tmpLeftBottomLat = _cursor.getDouble(_cursorIndexOfLeftBottomLat);
        _result.setLeftBottomLat(_tmpLeftBottomLat);
        final double _tmpLeftBottomLon;
        _tmpLeftBottomLon = _cursor.getDouble(_cursorIndexOfLeftBottomLon);
        _result.setLeftBottomLon(_tmpLeftBottomLon);
        final double _tmpRightBottomLat;
        _tmpRightBottomLat = _cursor.getDouble(_cursorIndexOfRightBottomLat);
        _result.setRightBottomLat(_tmpRightBottomLat);
        final double _tmpRightBottomLon;
        _tmpRightBottomLon = _cursor.getDouble(_cursorIndexOfRightBottomLon);
        _result.setRightBottomLon(_tmpRightBottomLon);
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        _result.setTimestamp(_tmpTimestamp);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled statement released even if reading a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<CBuildingCacheStatus> loadItems(final SupportSQLiteQuery query) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, query, false, null);
    try {
      // The list is sized to the cursor's row count up front, so adding the rows never has to grow
      // it.
      final List<CBuildingCacheStatus> _result = new ArrayList<CBuildingCacheStatus>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final CBuildingCacheStatus _item;
        _item = __entityCursorConverter_comMelvolorSdkInternalModelsCBuildingCacheStatus(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  @Override
  public List<CBuildingCacheStatus> removeItems(final SupportSQLiteQuery query) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, query, false, null);
    try {
      final List<CBuildingCacheStatus> _result = new ArrayList<CBuildingCacheStatus>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final CBuildingCacheStatus _item;
        _item = __entityCursorConverter_comMelvolorSdkInternalModelsCBuildingCacheStatus(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  /**
   * Every mapped field is a primitive long or double, so no type converters are needed.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  /**
   * Maps the cursor's current row without moving it. getColumnIndex returns -1 for an absent
   * column, and that field then keeps the new entity's default. For example, a query selecting
   * only id and timestamp yields an entity with just those two fields set.
   */
  private CBuildingCacheStatus __entityCursorConverter_comMelvolorSdkInternalModelsCBuildingCacheStatus(
      @NonNull final Cursor cursor) {
    final CBuildingCacheStatus entity;
    final int _cursorIndexOfId = CursorUtil.getColumnIndex(cursor, "id");
    final int _cursorIndexOfLeftTopLat = CursorUtil.getColumnIndex(cursor, "left_top_latitude");
    final int _cursorIndexOfLeftTopLon = CursorUtil.getColumnIndex(cursor, "left_top_longitude");
    final int _cursorIndexOfRightTopLat = CursorUtil.getColumnIndex(cursor, "right_top_latitude");
    final int _cursorIndexOfRightTopLon = CursorUtil.getColumnIndex(cursor, "right_top_longitude");
    final int _cursorIndexOfLeftBottomLat = CursorUtil.getColumnIndex(cursor, "left_bottom_latitude");
    final int _cursorIndexOfLeftBottomLon = CursorUtil.getColumnIndex(cursor, "left_bottom_longitude");
    final int _cursorIndexOfRightBottomLat = CursorUtil.getColumnIndex(cursor, "right_bottom_latitude");
    final int _cursorIndexOfRightBottomLon = CursorUtil.getColumnIndex(cursor, "right_bottom_longitude");
    final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndex(cursor, "timestamp");
    entity = new CBuildingCacheStatus();
    if (_cursorIndexOfId != -1) {
      final long _tmpId;
      _tmpId = cursor.getLong(_cursorIndexOfId);
      entity.setId(_tmpId);
    }
    if (_cursorIndexOfLeftTopLat != -1) {
      final double _tmpLeftTopLat;
      _tmpLeftTopLat = cursor.getDouble(_cursorIndexOfLeftTopLat);
      entity.setLeftTopLat(_tmpLeftTopLat);
    }
    if (_cursorIndexOfLeftTopLon != -1) {
      final double _tmpLeftTopLon;
      _tmpLeftTopLon = cursor.getDouble(_cursorIndexOfLeftTopLon);
      entity.setLeftTopLon(_tmpLeftTopLon);
    }
    if (_cursorIndexOfRightTopLat != -1) {
      final double _tmpRightTopLat;
      _tmpRightTopLat = cursor.getDouble(_cursorIndexOfRightTopLat);
      entity.setRightTopLat(_tmpRightTopLat);
    }
    if (_cursorIndexOfRightTopLon != -1) {
      final double _tmpRightTopLon;
      _tmpRightTopLon = cursor.getDouble(_cursorIndexOfRightTopLon);
      entity.setRightTopLon(_tmpRightTopLon);
    }
    if (_cursorIndexOfLeftBottomLat != -1) {
      final double _tmpLeftBottomLat;
      _tmpLeftBottomLat = cursor.getDouble(_cursorIndexOfLeftBottomLat);
      entity.setLeftBottomLat(_tmpLeftBottomLat);
    }
    if (_cursorIndexOfLeftBottomLon != -1) {
      final double _tmpLeftBottomLon;
      _tmpLeftBottomLon = cursor.getDouble(_cursorIndexOfLeftBottomLon);
      entity.setLeftBottomLon(_tmpLeftBottomLon);
    }
    if (_cursorIndexOfRightBottomLat != -1) {
      final double _tmpRightBottomLat;
      _tmpRightBottomLat = cursor.getDouble(_cursorIndexOfRightBottomLat);
      entity.setRightBottomLat(_tmpRightBottomLat);
    }
    if (_cursorIndexOfRightBottomLon != -1) {
      final double _tmpRightBottomLon;
      _tmpRightBottomLon = cursor.getDouble(_cursorIndexOfRightBottomLon);
      entity.setRightBottomLon(_tmpRightBottomLon);
    }
    if (_cursorIndexOfTimestamp != -1) {
      final long _tmpTimestamp;
      _tmpTimestamp = cursor.getLong(_cursorIndexOfTimestamp);
      entity.setTimestamp(_tmpTimestamp);
    }
    return entity;
  }
}
