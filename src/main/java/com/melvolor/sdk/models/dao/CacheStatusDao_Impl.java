/*
 * Implements cache_status data access on a RoomDatabase handed to the constructor. Writes go
 * through an insert-or-replace adapter, a delete-by-id adapter and a shared clear statement, each
 * inside its own transaction so a failed batch rolls back. Reads come in three shapes: getAll maps
 * every row, and get binds a building and a table pattern and maps only the first match or returns
 * null. loadItems runs caller-built SQL and maps whatever columns that query returns, leaving the
 * rest at their defaults.
 */
package com.melvolor.sdk.models.dao;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.melvolor.sdk.internal.models.CCacheStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("unchecked")
public final class CacheStatusDao_Impl implements CacheStatusDao {
  /**
   * Database for all queries and transactions here; the adapters and the shared statement are
   * built on it.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<CCacheStatus> __insertionAdapterOfCCacheStatus;

  private final EntityDeletionOrUpdateAdapter<CCacheStatus> __deletionAdapterOfCCacheStatus;

  private final SharedSQLiteStatement __preparedStmtOfClear;

  public CacheStatusDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCCacheStatus = new EntityInsertionAdapter<CCacheStatus>(__db) {
      @Override
      protected String createQuery() {
        // An id of 0 is written as NULL through nullif, so id 0 does not become key 0, while id 5
        // is written as 5; OR REPLACE swaps out a row that collides on a unique key instead of
        // failing.
        return "INSERT OR REPLACE INTO `cache_status` (`id`,`building`,`table_ref`,`timestamp`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, CCacheStatus value) {
        // Positions 1 to 4 match the column order in the insert query; getBuildingId fills the
        // building column.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getBuildingId());
        // bindString does not accept null, so a missing table name is stored as NULL.
        if (value.getTable() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTable());
        }
        stmt.bindLong(4, value.getTimestamp());
      }
    };
    this.__deletionAdapterOfCCacheStatus = new EntityDeletionOrUpdateAdapter<CCacheStatus>(__db) {
      @Override
      protected String createQuery() {
        return "DELETE FROM `cache_status` WHERE `id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, CCacheStatus value) {
        // Only id is bound, so the delete ignores building, table_ref and timestamp.
        stmt.bindLong(1, value.getId());
      }
    };
    // Compiled once and reused; clear must release it after each use.
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "Delete from cache_status";
        return _query;
      }
    };
  }

  @Override
  public void addAll(final List<CCacheStatus> cContainers) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list is inserted in one transaction: an exception skips
      // setTransactionSuccessful, and endTransaction rolls every row back.
      __insertionAdapterOfCCacheStatus.insert(cContainers);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void add(final CCacheStatus cContainer) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfCCacheStatus.insert(cContainer);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final CCacheStatus cContainer) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of deleted rows, which is dropped here; an id with no row
      // deletes nothing.
      __deletionAdapterOfCCacheStatus.handle(cContainer);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clear() {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction and released in the outer finally, so the shared statement
    // is returned even when the delete throws.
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
  public List<CCacheStatus> getAll() {
    final String _sql = "Select * from cache_status";
    // Pooled query with no arguments, released together with the cursor once mapping ends.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfBuildingId = CursorUtil.getColumnIndexOrThrow(_cursor, "building");
      final int _cursorIndexOfTable = CursorUtil.getColumnIndexOrThrow(_cursor, "table_ref");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      // Capacity comes from the row count; with no rows the result is an empty list.
      final List<CCacheStatus> _result = new ArrayList<CCacheStatus>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final CCacheStatus _item;
        _item = new CCacheStatus();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final long _tmpBuildingId;
        _tmpBuildingId = _cursor.getLong(_cursorIndexOfBuildingId);
        _item.setBuildingId(_tmpBuildingId);
        final String _tmpTable;
        if (_cursor.isNull(_cursorIndexOfTable)) {
          _tmpTable = null;
        } else {
          _tmpTable = _cursor.getString(_cursorIndexOfTable);
        }
        _item.setTable(_tmpTable);
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        _item.setTimestamp(_tmpTimestamp);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public CCacheStatus get(final long building, final String table) {
    final String _sql = "Select * from cache_status where building like ? and table_ref like ?";
    // Two arguments are reserved, one for each ? in the query, and they are bound in order from
    // index 1.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // building is bound as a number and compared with LIKE; the text of a number holds no
    // wildcards, so this acts as equality, and 12 matches 12 but not 120.
    _statement.bindLong(_argIndex, building);
    _argIndex = 2;
    // A null table is bound as NULL, and LIKE NULL is never true, so get then returns null.
    if (table == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, table);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfBuildingId = CursorUtil.getColumnIndexOrThrow(_cursor, "building");
      final int _cursorIndexOfTable = CursorUtil.getColumnIndexOrThrow(_cursor, "table_ref");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final CCacheStatus _result;
      // Only the first matching row is read; further matches are ignored, and no match gives null.
      if(_cursor.moveToFirst()) {
        _result = new CCacheStatus();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.setId(_tmpId);
        final long _tmpBuildingId;
        _tmpBuildingId = _cursor.getLong(_cursorIndexOfBuildingId);
        _result.setBuildingId(_tmpBuildingId);
        final String _tmpTable;
        if (_cursor.isNull(_cursorIndexOfTable)) {
          _tmpTable = null;
        } else {
          _tmpTable = _cursor.getString(_cursorIndexOfTable);
        }
        _result.setTable(_tmpTable);
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        _result.setTimestamp(_tmpTimestamp);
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
  public List<CCacheStatus> loadItems(final SupportSQLiteQuery query) {
    __db.assertNotSuspendingTransaction();
    // The caller owns the query, so only the cursor is closed here and nothing is released back to
    // a pool.
    final Cursor _cursor = DBUtil.query(__db, query, false, null);
    try {
      final List<CCacheStatus> _result = new ArrayList<CCacheStatus>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final CCacheStatus _item;
        // Each row goes through the tolerant converter below because a raw query may select only
        // some columns.
        _item = __entityCursorConverter_comMelvolorSdkInternalModelsCCacheStatus(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  /**
   * No type converters are needed; every field is a long or a String.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  private CCacheStatus __entityCursorConverter_comMelvolorSdkInternalModelsCCacheStatus(
      @NonNull final Cursor cursor) {
    // getColumnIndex returns -1 for a column the query did not select, and each such field keeps
    // the value the no-argument constructor gave it; a query selecting only id and timestamp, for
    // example, leaves building and table unset.
    final int _cursorIndexOfId = CursorUtil.getColumnIndex(cursor, "id");
    final int _cursorIndexOfBuildingId = CursorUtil.getColumnIndex(cursor, "building");
    final int _cursorIndexOfTable = CursorUtil.getColumnIndex(cursor, "table_ref");
    final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndex(cursor, "timestamp");
    final CCacheStatus _entity = new CCacheStatus();
    if (_cursorIndexOfId != -1) {
      final long _tmpId;
      _tmpId = cursor.getLong(_cursorIndexOfId);
      _entity.setId(_tmpId);
    }
    if (_cursorIndexOfBuildingId != -1) {
      final long _tmpBuildingId;
      _tmpBuildingId = cursor.getLong(_cursorIndexOfBuildingId);
      _entity.setBuildingId(_tmpBuildingId);
    }
    if (_cursorIndexOfTable != -1) {
      final String _tmpTable;
      if (cursor.isNull(_cursorIndexOfTable)) {
        _tmpTable = null;
      } else {
        _tmpTable = cursor.getString(_cursorIndexOfTable);
      }
      _entity.setTable(_tmpTable);
    }
    if (_cursorIndexOfTimestamp != -1) {
      final long _tmpTimestamp;
      _tmpTimestamp = cursor.getLong(_cursorIndexOfTimestamp);
      _entity.setTimestamp(_tmpTimestamp);
    }
    return _entity;
  }
}
