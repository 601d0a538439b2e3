/*
 * Implements BuildingGroupDao on a Room database for building_groups, whose rows have only name
 * and server_id columns. Each insert or delete call runs in a single transaction, so a failure
 * rolls back the whole call. Reads bind their arguments to a pooled RoomSQLiteQuery, map rows into
 * CBuildingGroup objects, and close the cursor and release the query in finally blocks.
 */
package com.melvolor.sdk.models.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.melvolor.sdk.models.CBuildingGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class BuildingGroupDao_Impl implements BuildingGroupDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<CBuildingGroup> __insertionAdapterOfCBuildingGroup;

  private final EntityDeletionOrUpdateAdapter<CBuildingGroup> __deletionAdapterOfCBuildingGroup;

  public BuildingGroupDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCBuildingGroup = new EntityInsertionAdapter<CBuildingGroup>(__db) {
      @Override
      protected String createQuery() {
        // Only name and server_id are written. OR REPLACE makes a group whose key already exists
        // overwrite the stored row.
        return "INSERT OR REPLACE INTO `building_groups` (`name`,`server_id`) VALUES (?,?)";
      }

      @Override
      protected void bind(final SupportSQLiteStatement stmt, final CBuildingGroup value) {
        // A null name is stored as SQL NULL because bindString needs a non-null value.
        if (value.getName() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getName());
        }
        stmt.bindLong(2, value.getServerId());
      }
    };
    this.__deletionAdapterOfCBuildingGroup = new EntityDeletionOrUpdateAdapter<CBuildingGroup>(__db) {
      @Override
      protected String createQuery() {
        // Deletion is keyed on server_id alone, so only that field of the passed group matters.
        return "DELETE FROM `building_groups` WHERE `server_id` = ?";
      }

      @Override
      protected void bind(final SupportSQLiteStatement stmt, final CBuildingGroup value) {
        stmt.bindLong(1, value.getServerId());
      }
    };
  }

  @Override
  public void addAll(final List<CBuildingGroup> groups) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list is inserted inside one transaction: if any row throws, none of the list is
      // committed.
      __insertionAdapterOfCBuildingGroup.insert(groups);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void add(final CBuildingGroup group) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfCBuildingGroup.insert(group);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final CBuildingGroup group) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Binds the group's server_id and runs the DELETE; a group with no matching row changes
      // nothing.
      __deletionAdapterOfCBuildingGroup.handle(group);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public CBuildingGroup get(final long serverId) {
    // The bound long contains no LIKE wildcards, so the match is on text equality. For example, 42
    // matches a stored server_id of 42 and does not match 420.
    final String _sql = "Select * from building_groups where server_id like ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, serverId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
      final CBuildingGroup _result;
      // Only the first matching row is used. When there is none, get returns null.
      if (_cursor.moveToFirst()) {
        final String _tmpName;
        // A NULL name column is read back as a null name instead of calling getString on it.
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        // The name goes in through the constructor and server_id is set afterwards with a setter.
        _result = new CBuildingGroup(_tmpName);
        final long _tmpServerId;
        _tmpServerId = _cursor.getLong(_cursorIndexOfServerId);
        _result.setServerId(_tmpServerId);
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
  public List<CBuildingGroup> getAll() {
    final String _sql = "Select * from building_groups";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
      // The list is sized to the cursor's row count, so an empty table gives an empty list, not
      // null.
      final List<CBuildingGroup> _result = new ArrayList<CBuildingGroup>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final CBuildingGroup _item;
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        _item = new CBuildingGroup(_tmpName);
        final long _tmpServerId;
        _tmpServerId = _cursor.getLong(_cursorIndexOfServerId);
        _item.setServerId(_tmpServerId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Both mapped columns are a String and a long, so no type converters are listed.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
