/*
 * Stores and reads CRole rows in the building_roles table of a Room database, mapping the columns
 * id, user_id, role and building to and from CRole objects. Writes go through two statement
 * adapters that the constructor builds once, and each write runs in its own transaction on the
 * shared database. The fixed reads run a set SQL string from a pooled statement and require all
 * four columns. getNearby instead runs a query built by the caller and fills only the columns that
 * query returns. Every read closes its cursor in a finally block, so a failure while mapping rows
 * does not leave the cursor open.
 */
package com.melvolor.sdk.models.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.melvolor.sdk.models.CRole;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("unchecked")
public final class RoleDao_Impl implements RoleDao {
  /**
   * Database shared by every method; all statements, cursors and transactions below run against
   * it.
   */
  private final RoomDatabase __db;

  /**
   * Insert statement reused by add and addAll; OR REPLACE removes a conflicting row and writes the
   * new one instead of aborting.
   */
  private final EntityInsertionAdapter<CRole> __insertionAdapterOfCRole;

  /**
   * Delete statement keyed only on id, so the other fields of the CRole passed in do not affect
   * which row is removed.
   */
  private final EntityDeletionOrUpdateAdapter<CRole> __deletionAdapterOfCRole;

  public RoleDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCRole = new EntityInsertionAdapter<CRole>(__db) {
      @Override
      protected String createQuery() {
        // nullif turns an id of 0 into NULL, so a CRole with id 0 is written with a NULL id, while
        // any other id, e.g. 7, is written as is.
        return "INSERT OR REPLACE INTO `building_roles` (`id`,`user_id`,`role`,`building`) VALUES (nullif(?, 0),?,?,?)";
      }

      // Parameter indexes follow the column list in the SQL: 1 id, 2 user_id, 3 role, 4 building;
      // reordering one side without the other puts values in the wrong columns.
      @Override
      protected void bind(final SupportSQLiteStatement stmt, final CRole value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getUserId());
        // role is the only nullable field, so a missing role is bound as SQL NULL instead of going
        // through bindString.
        if (value.getRole() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getRole());
        }
        stmt.bindLong(4, value.getBuildingId());
      }
    };
    this.__deletionAdapterOfCRole = new EntityDeletionOrUpdateAdapter<CRole>(__db) {
      @Override
      protected String createQuery() {
        return "DELETE FROM `building_roles` WHERE `id` = ?";
      }

      @Override
      protected void bind(final SupportSQLiteStatement stmt, final CRole value) {
        stmt.bindLong(1, value.getId());
      }
    };
  }

  @Override
  public void addAll(final List<CRole> roles) {
    // Fails fast if a suspending transaction is active, because this method blocks on its own
    // transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All rows of the list are written inside this one transaction, so an exception partway
      // leaves none of them stored; an empty list writes nothing.
      __insertionAdapterOfCRole.insert(roles);
      __db.setTransactionSuccessful();
    } finally {
      // endTransaction commits only if setTransactionSuccessful was reached; an exception from the
      // insert skips that call and the writes roll back.
      __db.endTransaction();
    }
  }

  @Override
  public void add(final CRole role) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfCRole.insert(role);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final CRole role) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of deleted rows, which is dropped here; a role whose id matches
      // no row changes nothing.
      __deletionAdapterOfCRole.handle(role);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<CRole> getAll() {
    final String _sql = "Select * from building_roles";
    // Pooled statement with zero bind arguments; it is handed back by release in the finally block
    // below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Runs the query without copying the cursor and without a cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are resolved once before the loop; OrThrow raises if the result lacks any
      // of the four columns, so renaming one breaks every fixed read here.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfRole = CursorUtil.getColumnIndexOrThrow(_cursor, "role");
      final int _cursorIndexOfBuildingId = CursorUtil.getColumnIndexOrThrow(_cursor, "building");
      // Sized to the row count up front; zero rows yields an empty list, never null.
      final List<CRole> _result = new ArrayList<CRole>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final CRole _item;
        _item = new CRole();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final long _tmpUserId;
        _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
        _item.setUserId(_tmpUserId);
        final String _tmpRole;
        // role is checked with isNull first so a NULL cell becomes a null String; the numeric
        // columns are read with getLong without such a check.
        if (_cursor.isNull(_cursorIndexOfRole)) {
          _tmpRole = null;
        } else {
          _tmpRole = _cursor.getString(_cursorIndexOfRole);
        }
        _item.setRole(_tmpRole);
        final long _tmpBuildingId;
        _tmpBuildingId = _cursor.getLong(_cursorIndexOfBuildingId);
        _item.setBuildingId(_tmpBuildingId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Returns the pooled statement after the cursor is closed, on both normal return and
      // exception.
      _statement.release();
    }
  }

  @Override
  public List<CRole> getByBuilding(final long buildingId) {
    // LIKE against a bound integer compares text forms and has no wildcards, so building 42
    // matches 42 but not 420 or 142.
    final String _sql = "Select * from building_roles where building like ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, buildingId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfRole = CursorUtil.getColumnIndexOrThrow(_cursor, "role");
      final int _cursorIndexOfBuildingId = CursorUtil.getColumnIndexOrThrow(_cursor, "building");
      final List<CRole> _result = new ArrayList<CRole>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final CRole _item;
        _item = new CRole();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final long _tmpUserId;
        _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
        _item.setUserId(_tmpUserId);
        final String _tmpRole;
        if (_cursor.isNull(_cursorIndexOfRole)) {
          _tmpRole = null;
        } else {
          _tmpRole = _cursor.getString(_cursorIndexOfRole);
        }
        _item.setRole(_tmpRole);
        final long _tmpBuildingId;
        _tmpBuildingId = _cursor.getLong(_cursorIndexOfBuildingId);
        _item.setBuildingId(_tmpBuildingId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public CRole get(final long userId) {
    // Same LIKE-on-integer matching as getByBuilding, applied to user_id.
    final String _sql = "Select * from building_roles where user_id like ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfRole = CursorUtil.getColumnIndexOrThrow(_cursor, "role");
      final int _cursorIndexOfBuildingId = CursorUtil.getColumnIndexOrThrow(_cursor, "building");
      final CRole _result;
      // Only the first row is mapped; the query has no ORDER BY, so if one user has several roles,
      // which one comes back is not fixed. No rows gives null.
      if(_cursor.moveToFirst()) {
        _result = new CRole();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.setId(_tmpId);
        final long _tmpUserId;
        _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
        _result.setUserId(_tmpUserId);
        final String _tmpRole;
        if (_cursor.isNull(_cursorIndexOfRole)) {
          _tmpRole = null;
        } else {
          _tmpRole = _cursor.getString(_cursorIndexOfRole);
        }
        _result.setRole(_tmpRole);
        final long _tmpBuildingId;
        _tmpBuildingId = _cursor.getLong(_cursorIndexOfBuildingId);
        _result.setBuildingId(_tmpBuildingId);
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
  public List<CRole> getNearby(final SupportSQLiteQuery query) {
    __db.assertNotSuspendingTransaction();
    // The caller builds this query, so its columns are not known here; the query is not released
    // because this method did not take it from the pool.
    final Cursor _cursor = DBUtil.query(__db, query, false, null);
    try {
      final List<CRole> _result = new ArrayList<CRole>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final CRole _item;
        // entityFromCursor skips absent columns instead of throwing, unlike the fixed reads.
        _item = entityFromCursor(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    // No type converters are needed, since every column maps to a long or a String.
    return Collections.emptyList();
  }

  /**
   * Maps the cursor's current row; a column missing from the result leaves that field at the value
   * a new CRole starts with.
   */
  private CRole entityFromCursor(final Cursor cursor) {
    final CRole _entity = new CRole();
    final int _idIdx = CursorUtil.getColumnIndex(cursor, "id");
    // getColumnIndex returns -1 for a column not in the result, e.g. a query selecting only id and
    // building leaves user_id and role unset.
    if(_idIdx != -1) {
      final long _tmpId;
      _tmpId = cursor.getLong(_idIdx);
      _entity.setId(_tmpId);
    }
    final int _userIdIdx = CursorUtil.getColumnIndex(cursor, "user_id");
    if(_userIdIdx != -1) {
      final long _tmpUserId;
      _tmpUserId = cursor.getLong(_userIdIdx);
      _entity.setUserId(_tmpUserId);
    }
    final int _roleIdx = CursorUtil.getColumnIndex(cursor, "role");
    if(_roleIdx != -1) {
      final String _tmpRole;
      if (cursor.isNull(_roleIdx)) {
        _tmpRole = null;
      } else {
        _tmpRole = cursor.getString(_roleIdx);
      }
      _entity.setRole(_tmpRole);
    }
    final int _buildingIdIdx = CursorUtil.getColumnIndex(cursor, "building");
    if(_buildingIdIdx != -1) {
      final long _tmpBuildingId;
      _tmpBuildingId = cursor.getLong(_buildingIdIdx);
      _entity.setBuildingId(_tmpBuildingId);
    }
    return _entity;
  }
}
