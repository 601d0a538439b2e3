/*
 * Stores and loads CFloor objects in the floors table of a Room database, one CFloor per row
 * across seventeen columns. The constructor builds three write helpers once, and the write methods
 * share them: an INSERT OR REPLACE adapter for add and addAll, a delete adapter keyed on server_id
 * for delete, and a pooled DELETE statement for clear. Each write runs inside its own transaction
 * that commits only if no step throws. Each read binds a long into a LIKE query, looks up column
 * positions by name and copies each column into a CFloor built from its building id. The Rx
 * variants bind the argument at call time but run the query each time the returned Single is
 * subscribed, keeping the bound statement until the callable is finalized.
 */
package com.melvolor.sdk.models.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.rxjava3.EmptyResultSetException;
import androidx.room.rxjava3.RxRoom;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.melvolor.sdk.models.CFloor;

import io.reactivex.rxjava3.core.Single;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Holds only the database and the three helpers bound to it, so read methods acquire and release
 * their own query objects on every call.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class FloorDao_Impl implements FloorDao {
  // Database that every helper and query runs against; it provides the transactions and the cursor
  // queries used below.
  private final RoomDatabase __db;

  // Writes every column of a CFloor; insert accepts either one entity, as in add, or a list, as in
  // addAll.
  private final EntityInsertionAdapter<CFloor> __insertionAdapterOfCFloor;

  // Binds only server_id, so delete removes the row with that server id whatever the other fields
  // of the passed CFloor hold.
  private final EntityDeletionOrUpdateAdapter<CFloor> __deletionAdapterOfCFloor;

  // Pooled statement that empties the table; each acquire must be paired with a release so the
  // statement can be reused.
  private final SharedSQLiteStatement __preparedStmtOfClear;

  // The anonymous subclasses below only supply SQL text and bindings; each is given the same
  // database, so every statement runs on the connection that the transactions in the methods open.
  public FloorDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCFloor = new EntityInsertionAdapter<CFloor>(__db) {
      @Override
      protected String createQuery() {
        // OR REPLACE removes a row that collides on a unique or primary key and inserts the new
        // one, so saving a floor again overwrites it instead of throwing. The order of this column
        // list fixes the placeholder numbers used in bind: 1 is building, 17 is server_id.
        return "INSERT OR REPLACE INTO `floors` (`building`,`image_url`,`center_lat`,`center_lng`,`rotation`,`width`,`height`,`is_locked`,`floor_number`,`floor_number_string`,`created_by_id`,`is_main_floor`,`zoom`,`waypoints_bytes`,`latitude`,`longitude`,`server_id`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, CFloor value) {
        // Placeholder indexes start at 1 and must follow the column list in createQuery; inserting
        // a column there means renumbering every bind after it.
        stmt.bindLong(1, value.getBuildingId());
        // Nullable strings go through bindNull because bindString rejects a null value; the same
        // pattern guards floor_number_string and waypoints_bytes.
        if (value.getImageUrl() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getImageUrl());
        }
        stmt.bindDouble(3, value.getCenterLat());
        stmt.bindDouble(4, value.getCenterLng());
        stmt.bindDouble(5, value.getRotation());
        stmt.bindDouble(6, value.getWidth());
        stmt.bindDouble(7, value.getHeight());
        // Booleans are stored as the integers 1 or 0; the readers turn them back with a nonzero
        // test.
        final int _tmp;
        _tmp = value.isLocked() ? 1 : 0;
        stmt.bindLong(8, _tmp);
        stmt.bindLong(9, value.getFloorNumber());
        if (value.getFloorStr() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getFloorStr());
        }
        stmt.bindLong(11, value.getUserId());
        final int _tmp_1;
        _tmp_1 = value.isMainFloor() ? 1 : 0;
        stmt.bindLong(12, _tmp_1);
        stmt.bindDouble(13, value.getZoom());
        // The waypoints value is written as text with bindString and read back with getString, so
        // the column holds a string here.
        if (value.getWaypointsText() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getWaypointsText());
        }
        // Latitude and longitude are boxed Doubles, so a floor without coordinates is stored as
        // SQL NULL rather than as 0.0; center_lat and center_lng above are primitives and always
        // get a number.
        if (value.getLatitude() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindDouble(15, value.getLatitude());
        }
        if (value.getLongitude() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindDouble(16, value.getLongitude());
        }
        // server_id fills the last placeholder and is also the only value the delete adapter
        // binds.
        stmt.bindLong(17, value.getServerId());
      }
    };
    this.__deletionAdapterOfCFloor = new EntityDeletionOrUpdateAdapter<CFloor>(__db) {
      @Override
      protected String createQuery() {
        // A CFloor whose server id matches no row deletes nothing and raises no error.
        return "DELETE FROM `floors` WHERE `server_id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, CFloor value) {
        stmt.bindLong(1, value.getServerId());
      }
    };
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // No WHERE clause, so this removes the floors of every building, not of one.
        final String _query = "Delete from floors";
        return _query;
      }
    };
  }

  // Inserts the whole list in one transaction, so either every row is written or, if any insert
  // throws, none are; an empty list opens and commits a transaction that changes nothing.
  @Override
  public void addAll(final List<CFloor> floors) {
    // Room guard run before each blocking call in this class; it throws instead of running the
    // statement while a suspending transaction is in progress.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfCFloor.insert(floors);
      // Only reached when the insert did not throw; without this mark endTransaction rolls back.
      __db.setTransactionSuccessful();
    } finally {
      // Runs on success and on exceptions alike, committing when the transaction was marked
      // successful and rolling back otherwise, so a failed insert leaves the table unchanged.
      __db.endTransaction();
    }
  }

  // Single-entity form of addAll with the same replace-on-conflict and rollback behaviour.
  @Override
  public void add(final CFloor floor) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfCFloor.insert(floor);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final CFloor cFloor) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of deleted rows, which is dropped here, so callers cannot tell
      // whether a row existed.
      __deletionAdapterOfCFloor.handle(cFloor);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clear() {
    __db.assertNotSuspendingTransaction();
    // Borrowed from the pool; the outer finally hands it back even when the delete or the commit
    // throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClear.acquire();
    try {
      // The transaction sits inside the acquire so it has ended before the statement is released.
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

  // Returns all floors whose building matches, in no order that the query fixes; the result is a
  // new list that is empty when nothing matches, never null.
  @Override
  public List<CFloor> getByBuilding(final long building) {
    // LIKE with a bound long and no wildcards compares the values as text, so an argument of 12
    // matches building 12 but not 120 or 112.
    final String _sql = "Select * from floors where building like ?";
    // Pooled query object sized for one argument; it goes back to the pool in the finally after
    // the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, building);
    __db.assertNotSuspendingTransaction();
    // Runs synchronously on the calling thread, so this method blocks until the rows are loaded.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are resolved once, by name, before the loop; if a column is missing the
      // lookup throws IllegalArgumentException instead of reading the wrong field.
      final int _cursorIndexOfBuildingId = CursorUtil.getColumnIndexOrThrow(_cursor, "building");
      final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image_url");
      final int _cursorIndexOfCenterLat = CursorUtil.getColumnIndexOrThrow(_cursor, "center_lat");
      final int _cursorIndexOfCenterLng = CursorUtil.getColumnIndexOrThrow(_cursor, "center_lng");
      final int _cursorIndexOfRotation = CursorUtil.getColumnIndexOrThrow(_cursor, "rotation");
      final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "width");
      final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
      final int _cursorIndexOfIsLocked = CursorUtil.getColumnIndexOrThrow(_cursor, "is_locked");
      final int _cursorIndexOfFloorNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "floor_number");
      final int _cursorIndexOfFloorStr = CursorUtil.getColumnIndexOrThrow(_cursor, "floor_number_string");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "created_by_id");
      final int _cursorIndexOfIsMainFloor = CursorUtil.getColumnIndexOrThrow(_cursor, "is_main_floor");
      final int _cursorIndexOfZoom = CursorUtil.getColumnIndexOrThrow(_cursor, "zoom");
      final int _cursorIndexOfWaypoints = CursorUtil.getColumnIndexOrThrow(_cursor, "waypoints_bytes");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
      // Presized to the row count so adding each row does not grow the list.
      final List<CFloor> _result = new ArrayList<CFloor>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final CFloor _item;
        final long _tmpBuildingId;
        _tmpBuildingId = _cursor.getLong(_cursorIndexOfBuildingId);
        // CFloor takes its building id in the constructor; every other field is filled afterwards
        // through setters.
        _item = new CFloor(_tmpBuildingId);
        final String _tmpImageUrl;
        if (_cursor.isNull(_cursorIndexOfImage)) {
          _tmpImageUrl = null;
        } else {
          _tmpImageUrl = _cursor.getString(_cursorIndexOfImage);
        }
        _item.setImageUrl(_tmpImageUrl);
        // center_lat and center_lng are read without a null check, unlike latitude and longitude
        // further down, so they always come back as a plain double.
        final double _tmpCenterLat;
        _tmpCenterLat = _cursor.getDouble(_cursorIndexOfCenterLat);
        _item.setCenterLat(_tmpCenterLat);
        final double _tmpCenterLng;
        _tmpCenterLng = _cursor.getDouble(_cursorIndexOfCenterLng);
        _item.setCenterLng(_tmpCenterLng);
        final float _tmpRotation;
        _tmpRotation = _cursor.getFloat(_cursorIndexOfRotation);
        _item.setRotation(_tmpRotation);
        final float _tmpWidth;
        _tmpWidth = _cursor.getFloat(_cursorIndexOfWidth);
        _item.setWidth(_tmpWidth);
        final float _tmpHeight;
        _tmpHeight = _cursor.getFloat(_cursorIndexOfHeight);
        _item.setHeight(_tmpHeight);
        // Any nonzero integer reads as true: a stored 2 becomes true and only 0 becomes false.
        final boolean _tmpIsLocked;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsLocked);
        _tmpIsLocked = _tmp != 0;
        _item.setLocked(_tmpIsLocked);
        final int _tmpFloorNumber;
        _tmpFloorNumber = _cursor.getInt(_cursorIndexOfFloorNumber);
        _item.setFloorNumber(_tmpFloorNumber);
        final String _tmpFloorStr;
        if (_cursor.isNull(_cursorIndexOfFloorStr)) {
          _tmpFloorStr = null;
        } else {
          _tmpFloorStr = _cursor.getString(_cursorIndexOfFloorStr);
        }
        _item.setFloorStr(_tmpFloorStr);
        final long _tmpUserId;
        _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
        _item.setUserId(_tmpUserId);
        final boolean _tmpIsMainFloor;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsMainFloor);
        _tmpIsMainFloor = _tmp_1 != 0;
        _item.setMainFloor(_tmpIsMainFloor);
        final double _tmpZoom;
        _tmpZoom = _cursor.getDouble(_cursorIndexOfZoom);
        _item.setZoom(_tmpZoom);
        final String _tmpWaypointsText;
        if (_cursor.isNull(_cursorIndexOfWaypoints)) {
          _tmpWaypointsText = null;
        } else {
          _tmpWaypointsText = _cursor.getString(_cursorIndexOfWaypoints);
        }
        _item.setWaypointsText(_tmpWaypointsText);
        final Double _tmpLatitude;
        // The null check keeps a missing coordinate as a null Double rather than a number.
        if (_cursor.isNull(_cursorIndexOfLatitude)) {
          _tmpLatitude = null;
        } else {
          _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
        }
        _item.setLatitude(_tmpLatitude);
        final Double _tmpLongitude;
        if (_cursor.isNull(_cursorIndexOfLongitude)) {
          _tmpLongitude = null;
        } else {
          _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
        }
        _item.setLongitude(_tmpLongitude);
        final long _tmpServerId;
        _tmpServerId = _cursor.getLong(_cursorIndexOfServerId);
        _item.setServerId(_tmpServerId);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closes the cursor before the statement goes back to the pool, whether or not the mapping
      // threw.
      _cursor.close();
      _statement.release();
    }
  }

  // Same query and mapping as getByBuilding, but nothing runs now: the argument is bound
  // immediately and the query executes each time the returned Single is subscribed.
  @Override
  public Single<List<CFloor>> getByBuildingWithRx(final long building) {
    final String _sql = "Select * from floors where building like ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, building);
    return RxRoom.createSingle(new Callable<List<CFloor>>() {
      @Override
      public List<CFloor> call() throws Exception {
        // Uses the statement bound in the enclosing method and does not release it here, so a
        // second subscription can run the same query again.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfBuildingId = CursorUtil.getColumnIndexOrThrow(_cursor, "building");
          final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image_url");
          final int _cursorIndexOfCenterLat = CursorUtil.getColumnIndexOrThrow(_cursor, "center_lat");
          final int _cursorIndexOfCenterLng = CursorUtil.getColumnIndexOrThrow(_cursor, "center_lng");
          final int _cursorIndexOfRotation = CursorUtil.getColumnIndexOrThrow(_cursor, "rotation");
          final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "width");
          final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
          final int _cursorIndexOfIsLocked = CursorUtil.getColumnIndexOrThrow(_cursor, "is_locked");
          final int _cursorIndexOfFloorNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "floor_number");
          final int _cursorIndexOfFloorStr = CursorUtil.getColumnIndexOrThrow(_cursor, "floor_number_string");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "created_by_id");
          final int _cursorIndexOfIsMainFloor = CursorUtil.getColumnIndexOrThrow(_cursor, "is_main_floor");
          final int _cursorIndexOfZoom = CursorUtil.getColumnIndexOrThrow(_cursor, "zoom");
          final int _cursorIndexOfWaypoints = CursorUtil.getColumnIndexOrThrow(_cursor, "waypoints_bytes");
          final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
          final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
          final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
          // An empty result is emitted as a successful empty list, unlike getWithRx, which turns a
          // missing row into an error.
          final List<CFloor> _result = new ArrayList<CFloor>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final CFloor _item;
            final long _tmpBuildingId;
            _tmpBuildingId = _cursor.getLong(_cursorIndexOfBuildingId);
            _item = new CFloor(_tmpBuildingId);
            final String _tmpImageUrl;
            if (_cursor.isNull(_cursorIndexOfImage)) {
              _tmpImageUrl = null;
            } else {
              _tmpImageUrl = _cursor.getString(_cursorIndexOfImage);
            }
            _item.setImageUrl(_tmpImageUrl);
            final double _tmpCenterLat;
            _tmpCenterLat = _cursor.getDouble(_cursorIndexOfCenterLat);
            _item.setCenterLat(_tmpCenterLat);
            final double _tmpCenterLng;
            _tmpCenterLng = _cursor.getDouble(_cursorIndexOfCenterLng);
            _item.setCenterLng(_tmpCenterLng);
            final float _tmpRotation;
            _tmpRotation = _cursor.getFloat(_cursorIndexOfRotation);
            _item.setRotation(_tmpRotation);
            final float _tmpWidth;
            _tmpWidth = _cursor.getFloat(_cursorIndexOfWidth);
            _item.setWidth(_tmpWidth);
            final float _tmpHeight;
            _tmpHeight = _cursor.getFloat(_cursorIndexOfHeight);
            _item.setHeight(_tmpHeight);
            final boolean _tmpIsLocked;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsLocked);
            _tmpIsLocked = _tmp != 0;
            _item.setLocked(_tmpIsLocked);
            final int _tmpFloorNumber;
            _tmpFloorNumber = _cursor.getInt(_cursorIndexOfFloorNumber);
            _item.setFloorNumber(_tmpFloorNumber);
            final String _tmpFloorStr;
            if (_cursor.isNull(_cursorIndexOfFloorStr)) {
              _tmpFloorStr = null;
            } else {
              _tmpFloorStr = _cursor.getString(_cursorIndexOfFloorStr);
            }
            _item.setFloorStr(_tmpFloorStr);
            final long _tmpUserId;
            _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
            _item.setUserId(_tmpUserId);
            final boolean _tmpIsMainFloor;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsMainFloor);
            _tmpIsMainFloor = _tmp_1 != 0;
            _item.setMainFloor(_tmpIsMainFloor);
            final double _tmpZoom;
            _tmpZoom = _cursor.getDouble(_cursorIndexOfZoom);
            _item.setZoom(_tmpZoom);
            final String _tmpWaypointsText;
            if (_cursor.isNull(_cursorIndexOfWaypoints)) {
              _tmpWaypointsText = null;
            } else {
              _tmpWaypointsText = _cursor.getString(_cursorIndexOfWaypoints);
            }
            _item.setWaypointsText(_tmpWaypointsText);
            final Double _tmpLatitude;
            if (_cursor.isNull(_cursorIndexOfLatitude)) {
              _tmpLatitude = null;
            } else {
              _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
            }
            _item.setLatitude(_tmpLatitude);
            final Double _tmpLongitude;
            if (_cursor.isNull(_cursorIndexOfLongitude)) {
              _tmpLongitude = null;
            } else {
              _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
            }
            _item.setLongitude(_tmpLongitude);
            final long _tmpServerId;
            _tmpServerId = _cursor.getLong(_cursorIndexOfServerId);
            _item.setServerId(_tmpServerId);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The statement goes back to the pool only when this callable is garbage-collected, because
      // the Single may invoke call any number of times until then.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Returns the floor with this server id, or null when no row matches.
  @Override
  public CFloor get(final long serverId) {
    // limit 1 stops at the first match, so if several rows share a server id only one of them is
    // returned, with no ordering fixed by the query; the LIKE compares text forms as in
    // getByBuilding.
    final String _sql = "Select * from floors where server_id like ? limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, serverId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfBuildingId = CursorUtil.getColumnIndexOrThrow(_cursor, "building");
      final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image_url");
      final int _cursorIndexOfCenterLat = CursorUtil.getColumnIndexOrThrow(_cursor, "center_lat");
      final int _cursorIndexOfCenterLng = CursorUtil.getColumnIndexOrThrow(_cursor, "center_lng");
      final int _cursorIndexOfRotation = CursorUtil.getColumnIndexOrThrow(_cursor, "rotation");
      final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "width");
      final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
      final int _cursorIndexOfIsLocked = CursorUtil.getColumnIndexOrThrow(_cursor, "is_locked");
      final int _cursorIndexOfFloorNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "floor_number");
      final int _cursorIndexOfFloorStr = CursorUtil.getColumnIndexOrThrow(_cursor, "floor_number_string");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "created_by_id");
      final int _cursorIndexOfIsMainFloor = CursorUtil.getColumnIndexOrThrow(_cursor, "is_main_floor");
      final int _cursorIndexOfZoom = CursorUtil.getColumnIndexOrThrow(_cursor, "zoom");
      final int _cursorIndexOfWaypoints = CursorUtil.getColumnIndexOrThrow(_cursor, "waypoints_bytes");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
      final CFloor _result;
      // moveToFirst is false on an empty result, which leads to the null return below rather than
      // an exception.
      if (_cursor.moveToFirst()) {
        final long _tmpBuildingId;
        _tmpBuildingId = _cursor.getLong(_cursorIndexOfBuildingId);
        _result = new CFloor(_tmpBuildingId);
        final String _tmpImageUrl;
        if (_cursor.isNull(_cursorIndexOfImage)) {
          _tmpImageUrl = null;
        } else {
          _tmpImageUrl = _cursor.getString(_cursorIndexOfImage);
        }
        _result.setImageUrl(_tmpImageUrl);
        final double _tmpCenterLat;
        _tmpCenterLat = _cursor.getDouble(_cursorIndexOfCenterLat);
        _result.setCenterLat(_tmpCenterLat);
        final double _tmpCenterLng;
        _tmpCenterLng = _cursor.getDouble(_cursorIndexOfCenterLng);
        _result.setCenterLng(_tmpCenterLng);
        final float _tmpRotation;
        _tmpRotation = _cursor.getFloat(_cursorIndexOfRotation);
        _result.setRotation(_tmpRotation);
        final float _tmpWidth;
        _tmpWidth = _cursor.getFloat(_cursorIndexOfWidth);
        _result.setWidth(_tmpWidth);
        final float _tmpHeight;
        _tmpHeight = _cursor.getFloat(_cursorIndexOfHeight);
        _result.setHeight(_tmpHeight);
        final boolean _tmpIsLocked;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsLocked);
        _tmpIsLocked = _tmp != 0;
        _result.setLocked(_tmpIsLocked);
        final int _tmpFloorNumber;
        _tmpFloorNumber = _cursor.getInt(_cursorIndexOfFloorNumber);
        _result.setFloorNumber(_tmpFloorNumber);
        final String _tmpFloorStr;
        if (_cursor.isNull(_cursorIndexOfFloorStr)) {
          _tmpFloorStr = null;
        } else {
          _tmpFloorStr = _cursor.getString(_cursorIndexOfFloorStr);
        }
        _result.setFloorStr(_tmpFloorStr);
        final long _tmpUserId;
        _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
        _result.setUserId(_tmpUserId);
        final boolean _tmpIsMainFloor;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsMainFloor);
        _tmpIsMainFloor = _tmp_1 != 0;
        _result.setMainFloor(_tmpIsMainFloor);
        final double _tmpZoom;
        _tmpZoom = _cursor.getDouble(_cursorIndexOfZoom);
        _result.setZoom(_tmpZoom);
        final String _tmpWaypointsText;
        if (_cursor.isNull(_cursorIndexOfWaypoints)) {
          _tmpWaypointsText = null;
        } else {
          _tmpWaypointsText = _cursor.getString(_cursorIndexOfWaypoints);
        }
        _result.setWaypointsText(_tmpWaypointsText);
        final Double _tmpLatitude;
        if (_cursor.isNull(_cursorIndexOfLatitude)) {
          _tmpLatitude = null;
        } else {
          _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
        }
        _result.setLatitude(_tmpLatitude);
        final Double _tmpLongitude;
        if (_cursor.isNull(_cursorIndexOfLongitude)) {
          _tmpLongitude = null;
        } else {
          _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
        }
        _result.setLongitude(_tmpLongitude);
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

  // Single form of get: the query runs on each subscription, and because a Single cannot emit
  // null, an unknown server id arrives as an error instead.
  @Override
  public Single<CFloor> getWithRx(final long serverId) {
    final String _sql = "Select * from floors where server_id like ? limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, serverId);
    return RxRoom.createSingle(new Callable<CFloor>() {
      @Override
      public CFloor call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfBuildingId = CursorUtil.getColumnIndexOrThrow(_cursor, "building");
          final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image_url");
          final int _cursorIndexOfCenterLat = CursorUtil.getColumnIndexOrThrow(_cursor, "center_lat");
          final int _cursorIndexOfCenterLng = CursorUtil.getColumnIndexOrThrow(_cursor, "center_lng");
          final int _cursorIndexOfRotation = CursorUtil.getColumnIndexOrThrow(_cursor, "rotation");
          final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "width");
          final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
          final int _cursorIndexOfIsLocked = CursorUtil.getColumnIndexOrThrow(_cursor, "is_locked");
          final int _cursorIndexOfFloorNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "floor_number");
          final int _cursorIndexOfFloorStr = CursorUtil.getColumnIndexOrThrow(_cursor, "floor_number_string");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "created_by_id");
          final int _cursorIndexOfIsMainFloor = CursorUtil.getColumnIndexOrThrow(_cursor, "is_main_floor");
          final int _cursorIndexOfZoom = CursorUtil.getColumnIndexOrThrow(_cursor, "zoom");
          final int _cursorIndexOfWaypoints = CursorUtil.getColumnIndexOrThrow(_cursor, "waypoints_bytes");
          final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
          final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
          final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
          final CFloor _result;
          if(_cursor.moveToFirst()) {
            final long _tmpBuildingId;
            _tmpBuildingId = _cursor.getLong(_cursorIndexOfBuildingId);
            _result = new CFloor(_tmpBuildingId);
            final String _tmpImageUrl;
            if (_cursor.isNull(_cursorIndexOfImage)) {
              _tmpImageUrl = null;
            } else {
              _tmpImageUrl = _cursor.getString(_cursorIndexOfImage);
            }
            _result.setImageUrl(_tmpImageUrl);
            final double _tmpCenterLat;
            _tmpCenterLat = _cursor.getDouble(_cursorIndexOfCenterLat);
            _result.setCenterLat(_tmpCenterLat);
            final double _tmpCenterLng;
            _tmpCenterLng = _cursor.getDouble(_cursorIndexOfCenterLng);
            _result.setCenterLng(_tmpCenterLng);
            final float _tmpRotation;
            _tmpRotation = _cursor.getFloat(_cursorIndexOfRotation);
            _result.setRotation(_tmpRotation);
            final float _tmpWidth;
            _tmpWidth = _cursor.getFloat(_cursorIndexOfWidth);
            _result.setWidth(_tmpWidth);
            final float _tmpHeight;
            _tmpHeight = _cursor.getFloat(_cursorIndexOfHeight);
            _result.setHeight(_tmpHeight);
            final boolean _tmpIsLocked;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsLocked);
            _tmpIsLocked = _tmp != 0;
            _result.setLocked(_tmpIsLocked);
            final int _tmpFloorNumber;
            _tmpFloorNumber = _cursor.getInt(_cursorIndexOfFloorNumber);
            _result.setFloorNumber(_tmpFloorNumber);
            final String _tmpFloorStr;
            if (_cursor.isNull(_cursorIndexOfFloorStr)) {
              _tmpFloorStr = null;
            } else {
              _tmpFloorStr = _cursor.getString(_cursorIndexOfFloorStr);
            }
            _result.setFloorStr(_tmpFloorStr);
            final long _tmpUserId;
            _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
            _result.setUserId(_tmpUserId);
            final boolean _tmpIsMainFloor;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsMainFloor);
            _tmpIsMainFloor = _tmp_1 != 0;
            _result.setMainFloor(_tmpIsMainFloor);
            final double _tmpZoom;
            _tmpZoom = _cursor.getDouble(_cursorIndexOfZoom);
            _result.setZoom(_tmpZoom);
            final String _tmpWaypointsText;
            if (_cursor.isNull(_cursorIndexOfWaypoints)) {
              _tmpWaypointsText = null;
            } else {
              _tmpWaypointsText = _cursor.getString(_cursorIndexOfWaypoints);
            }
            _result.setWaypointsText(_tmpWaypointsText);
            final Double _tmpLatitude;
            if (_cursor.isNull(_cursorIndexOfLatitude)) {
              _tmpLatitude = null;
            } else {
              _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
            }
            _result.setLatitude(_tmpLatitude);
            final Double _tmpLongitude;
            if (_cursor.isNull(_cursorIndexOfLongitude)) {
              _tmpLongitude = null;
            } else {
              _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
            }
            _result.setLongitude(_tmpLongitude);
            final long _tmpServerId;
            _tmpServerId = _cursor.getLong(_cursorIndexOfServerId);
            _result.setServerId(_tmpServerId);
          } else {
            _result = null;
          }
          // RxJava forbids null values in a Single, so an empty result becomes
          // EmptyResultSetException carrying the SQL text; subscribers looking up an id that may
          // not exist must handle that error.
          if (_result == null) {
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Released only on finalization for the same reason as in getByBuildingWithRx: the callable
      // may run again for each new subscriber.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Empty because every column maps to a primitive, a boxed Double or a String, so this DAO needs
  // no type converters.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
