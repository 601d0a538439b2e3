/*
 * Stores and reads CRoute rows in the routes table across seven columns: floor, route_name,
 * is_accessible, route_string, required_permission, oldRouteName and server_id. server_id acts as
 * the row's identity: deletes and single lookups key on it, and inserts write it exactly as held.
 * The constructor builds the insert and delete statements once, and each write runs inside its own
 * transaction on the shared database. The fixed reads throw if any column is missing. The nearby
 * read runs a query built by the caller and fills only the columns it returns, and every read
 * closes its cursor in a finally block.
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

import com.melvolor.sdk.models.CRoute;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("unchecked")
public final class RouteDao_Impl implements com.melvolor.sdk.models.dao.RouteDao {
  /**
   * Shared database for every statement, cursor and transaction below.
   */
  private final RoomDatabase __db;

  /**
   * Insert reused by add and addAll; OR REPLACE swaps out a conflicting row rather than aborting.
   */
  private final EntityInsertionAdapter<CRoute> __insertionAdapterOfCRoute;

  /**
   * Delete keyed on server_id alone, so the other fields of the CRoute passed in are ignored when
   * choosing the row.
   */
  private final EntityDeletionOrUpdateAdapter<CRoute> __deletionAdapterOfCRoute;

  public RouteDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCRoute = new EntityInsertionAdapter<CRoute>(__db) {
      @Override
      protected String createQuery() {
        // No nullif is applied, so server_id is written exactly as held; a CRoute whose server_id
        // is 0 is stored with 0, not NULL.
        return "INSERT OR REPLACE INTO `routes` (`floor`,`route_name`,`is_accessible`,`route_string`,`required_permission`,`oldRouteName`,`server_id`) VALUES (?,?,?,?,?,?,?)";
      }

      // Binds indexes 1 to 7 in the column order of the SQL above; reordering either side without
      // the other shifts values into the wrong columns.
      @Override
      protected void bind(final SupportSQLiteStatement stmt, final CRoute value) {
        stmt.bindLong(1, value.getFloorId());
        // The three String fields may be null; each one is bound as SQL NULL when absent instead
        // of going through bindString.
        if (value.getRouteName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getRouteName());
        }
        final int _tmp;
        // Accessibility is stored as an integer, 1 for true and 0 for false.
        _tmp = value.isAccessible() ? 1 : 0;
        stmt.bindLong(3, _tmp);
        if (value.getRouteString() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getRouteString());
        }
        // required_permission is an int widened to long for binding, and reads use getInt, so
        // stored values stay within int range.
        stmt.bindLong(5, value.getRequiredPermission());
        if (value.getOldRouteName() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getOldRouteName());
        }
        stmt.bindLong(7, value.getServerId());
      }
    };
    this.__deletionAdapterOfCRoute = new EntityDeletionOrUpdateAdapter<CRoute>(__db) {
      @Override
      protected String createQuery() {
        return "DELETE FROM `routes` WHERE `server_id` = ?";
      }

      @Override
      protected void bind(final SupportSQLiteStatement stmt, final CRoute value) {
        stmt.bindLong(1, value.getServerId());
      }
    };
  }

  @Override
  public void addAll(final List<CRoute> routes) {
    // Fails fast if a suspending transaction is active, because this method blocks on its own
    // transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Every route in the list is written within one transaction, so an exception partway leaves
      // none stored; an empty list writes nothing.
      __insertionAdapterOfCRoute.insert(routes);
      __db.setTransactionSuccessful();
    } finally {
      // Commits only if setTransactionSuccessful ran; otherwise the writes are rolled back.
      __db.endTransaction();
    }
  }

  @Override
  public void add(final CRoute route) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Single-row write in its own transaction; a route that conflicts with an existing row
      // replaces it.
      __insertionAdapterOfCRoute.insert(route);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final CRoute route) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The count of deleted rows is discarded; a route whose server_id matches no row changes
      // nothing.
      __deletionAdapterOfCRoute.handle(route);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<CRoute> getAll() {
    final String _sql = "Select * from routes";
    // Pooled statement with no arguments; it is released in the finally block after the cursor is
    // closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // All seven indexes are resolved once before the loop; a missing column throws before any
      // row is read.
      final int _cursorIndexOfFloorId = CursorUtil.getColumnIndexOrThrow(_cursor, "floor");
      final int _cursorIndexOfRouteName = CursorUtil.getColumnIndexOrThrow(_cursor, "route_name");
      final int _cursorIndexOfIsAccessible = CursorUtil.getColumnIndexOrThrow(_cursor, "is_accessible");
      final int _cursorIndexOfRouteString = CursorUtil.getColumnIndexOrThrow(_cursor, "route_string");
      final int _cursorIndexOfRequiredPermission = CursorUtil.getColumnIndexOrThrow(_cursor, "required_permission");
      final int _cursorIndexOfOldRouteName = CursorUtil.getColumnIndexOrThrow(_cursor, "oldRouteName");
      final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
      // Sized to the row count up front; no rows gives an empty list, never null.
      final List<CRoute> _result = new ArrayList<CRoute>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final CRoute _item;
        _item = new CRoute();
        final long _tmpFloorId;
        _tmpFloorId = _cursor.getLong(_cursorIndexOfFloorId);
        _item.setFloorId(_tmpFloorId);
        final String _tmpRouteName;
        // Each String column is checked with isNull first, so a NULL cell becomes a null field.
        if (_cursor.isNull(_cursorIndexOfRouteName)) {
          _tmpRouteName = null;
        } else {
          _tmpRouteName = _cursor.getString(_cursorIndexOfRouteName);
        }
        _item.setRouteName(_tmpRouteName);
        final boolean _tmpAccessible;
        final int _tmp;
        // is_accessible is read as an int and any nonzero value counts as true, so 1 or 2 both map
        // to true and only 0 maps to false.
        _tmp = _cursor.getInt(_cursorIndexOfIsAccessible);
        _tmpAccessible = _tmp != 0;
        _item.setAccessible(_tmpAccessible);
        final String _tmpRouteString;
        if (_cursor.isNull(_cursorIndexOfRouteString)) {
          _tmpRouteString = null;
        } else {
          _tmpRouteString = _cursor.getString(_cursorIndexOfRouteString);
        }
        _item.setRouteString(_tmpRouteString);
        final int _tmpRequiredPermission;
        _tmpRequiredPermission = _cursor.getInt(_cursorIndexOfRequiredPermission);
        _item.setRequiredPermission(_tmpRequiredPermission);
        final String _tmpOldRouteName;
        if (_cursor.isNull(_cursorIndexOfOldRouteName)) {
          _tmpOldRouteName = null;
        } else {
          _tmpOldRouteName = _cursor.getString(_cursorIndexOfOldRouteName);
        }
        _item.setOldRouteName(_tmpOldRouteName);
        final long _tmpServerId;
        _tmpServerId = _cursor.getLong(_cursorIndexOfServerId);
        _item.setServerId(_tmpServerId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Returns the statement to the pool on both normal and exceptional exit.
      _statement.release();
    }
  }

  @Override
  public List<CRoute> getByFloor(final long floorId) {
    // LIKE over a bound integer compares text forms and has no wildcards, so floor 3 matches 3 but
    // not 13 or 30.
    final String _sql = "Select * from routes where floor like ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, floorId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfFloorId = CursorUtil.getColumnIndexOrThrow(_cursor, "floor");
      final int _cursorIndexOfRouteName = CursorUtil.getColumnIndexOrThrow(_cursor, "route_name");
      final int _cursorIndexOfIsAccessible = CursorUtil.getColumnIndexOrThrow(_cursor, "is_accessible");
      final int _cursorIndexOfRouteString = CursorUtil.getColumnIndexOrThrow(_cursor, "route_string");
      final int _cursorIndexOfRequiredPermission = CursorUtil.getColumnIndexOrThrow(_cursor, "required_permission");
      final int _cursorIndexOfOldRouteName = CursorUtil.getColumnIndexOrThrow(_cursor, "oldRouteName");
      final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
      final List<CRoute> _result = new ArrayList<CRoute>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final CRoute _item;
        _item = new CRoute();
        final long _tmpFloorId;
        _tmpFloorId = _cursor.getLong(_cursorIndexOfFloorId);
        _item.setFloorId(_tmpFloorId);
        final String _tmpRouteName;
        if (_cursor.isNull(_cursorIndexOfRouteName)) {
          _tmpRouteName = null;
        } else {
          _tmpRouteName = _cursor.getString(_cursorIndexOfRouteName);
        }
        _item.setRouteName(_tmpRouteName);
        final boolean _tmpAccessible;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsAccessible);
        _tmpAccessible = _tmp != 0;
        _item.setAccessible(_tmpAccessible);
        final String _tmpRouteString;
        if (_cursor.isNull(_cursorIndexOfRouteString)) {
          _tmpRouteString = null;
        } else {
          _tmpRouteString = _cursor.getString(_cursorIndexOfRouteString);
        }
        _item.setRouteString(_tmpRouteString);
        final int _tmpRequiredPermission;
        _tmpRequiredPermission = _cursor.getInt(_cursorIndexOfRequiredPermission);
        _item.setRequiredPermission(_tmpRequiredPermission);
        final String _tmpOldRouteName;
        if (_cursor.isNull(_cursorIndexOfOldRouteName)) {
          _tmpOldRouteName = null;
        } else {
          _tmpOldRouteName = _cursor.getString(_cursorIndexOfOldRouteName);
        }
        _item.setOldRouteName(_tmpOldRouteName);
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

  @Override
  public CRoute get(final long serverId) {
    // Same LIKE matching on server_id, so 15 matches only a row whose server_id is 15.
    final String _sql = "Select * from routes where server_id like ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, serverId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfFloorId = CursorUtil.getColumnIndexOrThrow(_cursor, "floor");
      final int _cursorIndexOfRouteName = CursorUtil.getColumnIndexOrThrow(_cursor, "route_name");
      final int _cursorIndexOfIsAccessible = CursorUtil.getColumnIndexOrThrow(_cursor, "is_accessible");
      final int _cursorIndexOfRouteString = CursorUtil.getColumnIndexOrThrow(_cursor, "route_string");
      final int _cursorIndexOfRequiredPermission = CursorUtil.getColumnIndexOrThrow(_cursor, "required_permission");
      final int _cursorIndexOfOldRouteName = CursorUtil.getColumnIndexOrThrow(_cursor, "oldRouteName");
      final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
      final CRoute _result;
      // Only the first row is mapped, with no ORDER BY deciding which one if several share a
      // server_id; no row yields null.
      if(_cursor.moveToFirst()) {
        _result = new CRoute();
        final long _tmpFloorId;
        _tmpFloorId = _cursor.getLong(_cursorIndexOfFloorId);
        _result.setFloorId(_tmpFloorId);
        final String _tmpRouteName;
        if (_cursor.isNull(_cursorIndexOfRouteName)) {
          _tmpRouteName = null;
        } else {
          _tmpRouteName = _cursor.getString(_cursorIndexOfRouteName);
        }
        _result.setRouteName(_tmpRouteName);
        final boolean _tmpAccessible;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsAccessible);
        _tmpAccessible = _tmp != 0;
        _result.setAccessible(_tmpAccessible);
        final String _tmpRouteString;
        if (_cursor.isNull(_cursorIndexOfRouteString)) {
          _tmpRouteString = null;
        } else {
          _tmpRouteString = _cursor.getString(_cursorIndexOfRouteString);
        }
        _result.setRouteString(_tmpRouteString);
        final int _tmpRequiredPermission;
        _tmpRequiredPermission = _cursor.getInt(_cursorIndexOfRequiredPermission);
        _result.setRequiredPermission(_tmpRequiredPermission);
        final String _tmpOldRouteName;
        if (_cursor.isNull(_cursorIndexOfOldRouteName)) {
          _tmpOldRouteName = null;
        } else {
          _tmpOldRouteName = _cursor.getString(_cursorIndexOfOldRouteName);
        }
        _result.setOldRouteName(_tmpOldRouteName);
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
  public List<CRoute> getNearby(final SupportSQLiteQuery query) {
    __db.assertNotSuspendingTransaction();
    // Runs the caller's query as given; it is not released here because this method did not take
    // it from the pool.
    final Cursor _cursor = DBUtil.query(__db, query, false, null);
    try {
      final List<CRoute> _result = new ArrayList<CRoute>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final CRoute _item;
        // Rows go through entityFromCursor because the selected columns are not known in advance.
        _item = entityFromCursor(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    // Empty because every column is a long, an int, a boolean stored as an int, or a String, and
    // none of these needs a converter.
    return Collections.emptyList();
  }

  /**
   * Builds a CRoute from the cursor's current row, setting only fields whose column is present; an
   * absent column keeps the value a new CRoute starts with.
   */
  private CRoute entityFromCursor(final Cursor cursor) {
    final CRoute _entity = new CRoute();
    final int _floorIdIdx = CursorUtil.getColumnIndex(cursor, "floor");
    // getColumnIndex gives -1 for a column that was not selected, e.g. a query returning only
    // floor and server_id leaves the names, route string, flag and permission unset.
    if(_floorIdIdx != -1) {
      final long _tmpFloorId;
      _tmpFloorId = cursor.getLong(_floorIdIdx);
      _entity.setFloorId(_tmpFloorId);
    }
    final int _routeNameIdx = CursorUtil.getColumnIndex(cursor, "route_name");
    if(_routeNameIdx != -1) {
      final String _tmpRouteName;
      if (cursor.isNull(_routeNameIdx)) {
        _tmpRouteName = null;
      } else {
        _tmpRouteName = cursor.getString(_routeNameIdx);
      }
      _entity.setRouteName(_tmpRouteName);
    }
    final int _isAccessibleIdx = CursorUtil.getColumnIndex(cursor, "is_accessible");
    if(_isAccessibleIdx != -1) {
      final boolean _tmpIsAccessible;
      final int _tmp;
      _tmp = cursor.getInt(_isAccessibleIdx);
      // Same nonzero-is-true rule as the fixed reads.
      _tmpIsAccessible = _tmp != 0;
      _entity.setAccessible(_tmpIsAccessible);
    }
    final int _routeStringIdx = CursorUtil.getColumnIndex(cursor, "route_string");
    if(_routeStringIdx != -1) {
      final String _tmpRouteString;
      if (cursor.isNull(_routeStringIdx)) {
        _tmpRouteString = null;
      } else {
        _tmpRouteString = cursor.getString(_routeStringIdx);
      }
      _entity.setRouteString(_tmpRouteString);
    }
    final int _requiredPermissionIdx = CursorUtil.getColumnIndex(cursor, "required_permission");
    if(_requiredPermissionIdx != -1) {
      final int _tmpRequiredPermission;
      _tmpRequiredPermission = cursor.getInt(_requiredPermissionIdx);
      _entity.setRequiredPermission(_tmpRequiredPermission);
    }
    final int _oldRouteNameIdx = CursorUtil.getColumnIndex(cursor, "oldRouteName");
    if(_oldRouteNameIdx != -1) {
      final String _tmpOldRouteName;
      if (cursor.isNull(_oldRouteNameIdx)) {
        _tmpOldRouteName = null;
      } else {
        _tmpOldRouteName = cursor.getString(_oldRouteNameIdx);
      }
      _entity.setOldRouteName(_tmpOldRouteName);
    }
    final int _serverIdIdx = CursorUtil.getColumnIndex(cursor, "server_id");
    if(_serverIdIdx != -1) {
      final long _tmpServerId;
      _tmpServerId = cursor.getLong(_serverIdIdx);
      _entity.setServerId(_tmpServerId);
    }
    return _entity;
  }
}
