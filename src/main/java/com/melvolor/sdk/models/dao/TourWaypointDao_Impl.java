/*
 * Stores and reads CTourWaypoint rows in the `waypoints` table of a RoomDatabase, implementing
 * TourWaypointDao. The constructor builds two reusable write adapters: an insert-or-replace
 * adapter used by add and addAll, and a delete adapter keyed only by server_id. Reads run SQL on
 * the calling thread and copy each row field by field into a new CTourWaypoint. Each read closes
 * its cursor in a finally block, and the fixed queries also release their pooled statement there.
 * getNearby accepts a caller-built query and uses a lenient row converter that skips absent
 * columns.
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

import com.melvolor.sdk.models.CTourWaypoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class TourWaypointDao_Impl implements TourWaypointDao {
  private final RoomDatabase __db;

  /**
   * Writes with INSERT OR REPLACE, so a row that conflicts on a unique key is replaced instead of
   * making the insert fail.
   */
  private final EntityInsertionAdapter<CTourWaypoint> __insertionAdapterOfCTourWaypoint;

  /**
   * Matches rows by server_id alone, so the other fields of the waypoint passed to delete play no
   * part in which row goes.
   */
  private final EntityDeletionOrUpdateAdapter<CTourWaypoint> __deletionAdapterOfCTourWaypoint;

  public TourWaypointDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCTourWaypoint = new EntityInsertionAdapter<CTourWaypoint>(__db) {
      @Override
      protected String createQuery() {
        // The column order here fixes the bind indexes used below: 1 current, 2 next, 3 previous,
        // 4 tour, 5 server_id; reordering one requires reordering the other.
        return "INSERT OR REPLACE INTO `waypoints` (`current_waypoint_id`,`next_waypoint_id`,`previous_waypoint_id`,`tour`,`server_id`) VALUES (?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, CTourWaypoint value) {
        // bindString does not take null, so each nullable waypoint id string is stored as SQL NULL
        // through bindNull instead.
        if (value.getCurrentWaypointId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getCurrentWaypointId());
        }
        if (value.getNextWaypointId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getNextWaypointId());
        }
        if (value.getPreviousWaypointId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getPreviousWaypointId());
        }
        // Tour and server ids are bound as longs with no null branch.
        stmt.bindLong(4, value.getTourId());
        stmt.bindLong(5, value.getServerId());
      }
    };
    this.__deletionAdapterOfCTourWaypoint = new EntityDeletionOrUpdateAdapter<CTourWaypoint>(__db) {
      @Override
      protected String createQuery() {
        return "DELETE FROM `waypoints` WHERE `server_id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, CTourWaypoint value) {
        // Only the server id is bound; a waypoint whose server id matches no row deletes nothing
        // and raises no error.
        stmt.bindLong(1, value.getServerId());
      }
    };
  }

  @Override
  public void addAll(final List<CTourWaypoint> waypoints) {
    // endTransaction in the finally block commits only if setTransactionSuccessful was reached, so
    // if one insert of a batch throws, the whole batch rolls back. For example, with 10 waypoints
    // and a failure on the 7th, none of the 10 are stored.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfCTourWaypoint.insert(waypoints);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void add(final CTourWaypoint waypoint) {
    // Same transaction pattern as addAll, applied to a single waypoint.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfCTourWaypoint.insert(waypoint);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final CTourWaypoint waypoint) {
    // The delete runs inside its own transaction, which rolls back if handle throws.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfCTourWaypoint.handle(waypoint);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<CTourWaypoint> getAll() {
    final String _sql = "Select * from waypoints";
    // Takes a statement with zero arguments from Room's pool; it must be released after use, which
    // the finally block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // getColumnIndexOrThrow throws if a column is missing, so this read needs all five columns
      // present in the table.
      final int _cursorIndexOfCurrentWaypointId = CursorUtil.getColumnIndexOrThrow(_cursor, "current_waypoint_id");
      final int _cursorIndexOfNextWaypointId = CursorUtil.getColumnIndexOrThrow(_cursor, "next_waypoint_id");
      final int _cursorIndexOfPreviousWaypointId = CursorUtil.getColumnIndexOrThrow(_cursor, "previous_waypoint_id");
      final int _cursorIndexOfTourId = CursorUtil.getColumnIndexOrThrow(_cursor, "tour");
      final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
      // The list is sized from the row count; an empty table yields an empty list, never null.
      final List<CTourWaypoint> _result = new ArrayList<CTourWaypoint>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final CTourWaypoint _item;
        _item = new CTourWaypoint();
        final String _tmpCurrentWaypointId;
        // The NULL check keeps a missing id as null rather than reading it through getString.
        if (_cursor.isNull(_cursorIndexOfCurrentWaypointId)) {
          _tmpCurrentWaypointId = null;
        } else {
          _tmpCurrentWaypointId = _cursor.getString(_cursorIndexOfCurrentWaypointId);
        }
        _item.setCurrentWaypointId(_tmpCurrentWaypointId);
        final String _tmpNextWaypointId;
        if (_cursor.isNull(_cursorIndexOfNextWaypointId)) {
          _tmpNextWaypointId = null;
        } else {
          _tmpNextWaypointId = _cursor.getString(_cursorIndexOfNextWaypointId);
        }
        _item.setNextWaypointId(_tmpNextWaypointId);
        final String _tmpPreviousWaypointId;
        if (_cursor.isNull(_cursorIndexOfPreviousWaypointId)) {
          _tmpPreviousWaypointId = null;
        } else {
          _tmpPreviousWaypointId = _cursor.getString(_cursorIndexOfPreviousWaypointId);
        }
        _item.setPreviousWaypointId(_tmpPreviousWaypointId);
        // Tour and server id are read with getLong and no NULL check.
        _item.setTourId(_cursor.getLong(_cursorIndexOfTourId));
        _item.setServerId(_cursor.getLong(_cursorIndexOfServerId));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // The cursor is closed before the statement goes back to the pool, so the statement is never
      // reused while its cursor is open.
      _statement.release();
    }
  }

  @Override
  public List<CTourWaypoint> getByTour(final long tour) {
    // LIKE with a bound number and no wildcard characters matches rows whose tour has the same
    // text form. For example, tour 12 matches 12 but not 120.
    final String _sql = "Select * from waypoints where tour like ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, tour);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfCurrentWaypointId = CursorUtil.getColumnIndexOrThrow(_cursor, "current_waypoint_id");
      final int _cursorIndexOfNextWaypointId = CursorUtil.getColumnIndexOrThrow(_cursor, "next_waypoint_id");
      final int _cursorIndexOfPreviousWaypointId = CursorUtil.getColumnIndexOrThrow(_cursor, "previous_waypoint_id");
      final int _cursorIndexOfTourId = CursorUtil.getColumnIndexOrThrow(_cursor, "tour");
      final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
      final List<CTourWaypoint> _result = new ArrayList<CTourWaypoint>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final CTourWaypoint _item;
        _item = new CTourWaypoint();
        final String _tmpCurrentWaypointId;
        if (_cursor.isNull(_cursorIndexOfCurrentWaypointId)) {
          _tmpCurrentWaypointId = null;
        } else {
          _tmpCurrentWaypointId = _cursor.getString(_cursorIndexOfCurrentWaypointId);
        }
        _item.setCurrentWaypointId(_tmpCurrentWaypointId);
        final String _tmpNextWaypointId;
        if (_cursor.isNull(_cursorIndexOfNextWaypointId)) {
          _tmpNextWaypointId = null;
        } else {
          _tmpNextWaypointId = _cursor.getString(_cursorIndexOfNextWaypointId);
        }
        _item.setNextWaypointId(_tmpNextWaypointId);
        final String _tmpPreviousWaypointId;
        if (_cursor.isNull(_cursorIndexOfPreviousWaypointId)) {
          _tmpPreviousWaypointId = null;
        } else {
          _tmpPreviousWaypointId = _cursor.getString(_cursorIndexOfPreviousWaypointId);
        }
        _item.setPreviousWaypointId(_tmpPreviousWaypointId);
        _item.setTourId(_cursor.getLong(_cursorIndexOfTourId));
        _item.setServerId(_cursor.getLong(_cursorIndexOfServerId));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public CTourWaypoint get(final long serverId) {
    // Looks up by server id with the same LIKE match as getByTour; the row mapping below is the
    // same as in getAll.
    final String _sql = "Select * from waypoints where server_id like ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, serverId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfCurrentWaypointId = CursorUtil.getColumnIndexOrThrow(_cursor, "current_waypoint_id");
      final int _cursorIndexOfNextWaypointId = CursorUtil.getColumnIndexOrThrow(_cursor, "next_waypoint_id");
      final int _cursorIndexOfPreviousWaypointId = CursorUtil.getColumnIndexOrThrow(_cursor, "previous_waypoint_id");
      final int _cursorIndexOfTourId = CursorUtil.getColumnIndexOrThrow(_cursor, "tour");
      final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
      final CTourWaypoint _result;
      // Returns null when no row matches. If several rows match, only the first is mapped and the
      // rest are ignored.
      if(_cursor.moveToFirst()) {
        _result = new CTourWaypoint();
        final String _tmpCurrentWaypointId;
        if (_cursor.isNull(_cursorIndexOfCurrentWaypointId)) {
          _tmpCurrentWaypointId = null;
        } else {
          _tmpCurrentWaypointId = _cursor.getString(_cursorIndexOfCurrentWaypointId);
        }
        _result.setCurrentWaypointId(_tmpCurrentWaypointId);
        final String _tmpNextWaypointId;
        if (_cursor.isNull(_cursorIndexOfNextWaypointId)) {
          _tmpNextWaypointId = null;
        } else {
          _tmpNextWaypointId = _cursor.getString(_cursorIndexOfNextWaypointId);
        }
        _result.setNextWaypointId(_tmpNextWaypointId);
        final String _tmpPreviousWaypointId;
        if (_cursor.isNull(_cursorIndexOfPreviousWaypointId)) {
          _tmpPreviousWaypointId = null;
        } else {
          _tmpPreviousWaypointId = _cursor.getString(_cursorIndexOfPreviousWaypointId);
        }
        _result.setPreviousWaypointId(_tmpPreviousWaypointId);
        _result.setTourId(_cursor.getLong(_cursorIndexOfTourId));
        _result.setServerId(_cursor.getLong(_cursorIndexOfServerId));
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
  public List<CTourWaypoint> getNearby(final SupportSQLiteQuery query) {
    __db.assertNotSuspendingTransaction();
    // The query is owned by the caller, so only the cursor is closed here and nothing is released
    // to Room's pool.
    final Cursor _cursor = DBUtil.query(__db, query, false, null);
    try {
      final List<CTourWaypoint> _result = new ArrayList<CTourWaypoint>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final CTourWaypoint _item;
        // The caller's query may select only some columns, so rows go through the lenient
        // converter instead of the strict index lookups used by getAll.
        _item = __entityCursorConverter_comMelvolorSdkModelsCTourWaypoint(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  /**
   * Returns an empty list because every column is mapped directly with getString or getLong, with
   * no type converter.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  /**
   * getColumnIndex returns -1 for an absent column, and that field is left at the CTourWaypoint
   * default. For example, a query selecting only tour and server_id gives objects with those two
   * set and the three waypoint id strings untouched.
   */
  private CTourWaypoint __entityCursorConverter_comMelvolorSdkModelsCTourWaypoint(
      final Cursor cursor) {
    final CTourWaypoint entity;
    final int _cursorIndexOfCurrentWaypointId = CursorUtil.getColumnIndex(cursor, "current_waypoint_id");
    final int _cursorIndexOfNextWaypointId = CursorUtil.getColumnIndex(cursor, "next_waypoint_id");
    final int _cursorIndexOfPreviousWaypointId = CursorUtil.getColumnIndex(cursor, "previous_waypoint_id");
    final int _cursorIndexOfTourId = CursorUtil.getColumnIndex(cursor, "tour");
    final int _cursorIndexOfServerId = CursorUtil.getColumnIndex(cursor, "server_id");
    entity = new CTourWaypoint();
    if (_cursorIndexOfCurrentWaypointId != -1) {
      final String _tmpCurrentWaypointId;
      if (cursor.isNull(_cursorIndexOfCurrentWaypointId)) {
        _tmpCurrentWaypointId = null;
      } else {
        _tmpCurrentWaypointId = cursor.getString(_cursorIndexOfCurrentWaypointId);
      }
      entity.setCurrentWaypointId(_tmpCurrentWaypointId);
    }
    if (_cursorIndexOfNextWaypointId != -1) {
      final String _tmpNextWaypointId;
      if (cursor.isNull(_cursorIndexOfNextWaypointId)) {
        _tmpNextWaypointId = null;
      } else {
        _tmpNextWaypointId = cursor.getString(_cursorIndexOfNextWaypointId);
      }
      entity.setNextWaypointId(_tmpNextWaypointId);
    }
    if (_cursorIndexOfPreviousWaypointId != -1) {
      final String _tmpPreviousWaypointId;
      if (cursor.isNull(_cursorIndexOfPreviousWaypointId)) {
        _tmpPreviousWaypointId = null;
      } else {
        _tmpPreviousWaypointId = cursor.getString(_cursorIndexOfPreviousWaypointId);
      }
      entity.setPreviousWaypointId(_tmpPreviousWaypointId);
    }
    if (_cursorIndexOfTourId != -1) {
      final long _tmpTourId;
      _tmpTourId = cursor.getLong(_cursorIndexOfTourId);
      entity.setTourId(_tmpTourId);
    }
    if (_cursorIndexOfServerId != -1) {
      final long _tmpServerId;
      _tmpServerId = cursor.getLong(_cursorIndexOfServerId);
      entity.setServerId(_tmpServerId);
    }
    return entity;
  }
}
