/*
 * Keeps adaptive display records in SQLite through Room. A prepared insertion adapter binds a
 * CAdaptiveDisplay to nine columns, a deletion adapter matches only on server_id, and three
 * readers map cursor rows back to objects by column name. Each write runs in its own transaction
 * on the calling thread. Each read acquires a pooled query, binds any argument, reads every row,
 * then closes the cursor and releases the query in a finally block. The database handle and both
 * adapters are set once in the constructor and shared by all calls.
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

import com.melvolor.sdk.models.CAdaptiveDisplay;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Room implementation of AdaptiveDisplayDao over the adaptive_display table. Inserts replace a row
 * with the same server_id.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AdaptiveDisplayDao_Impl implements AdaptiveDisplayDao {
  // Every method runs its SQL on this database, and both adapters below are created against it.
  private final RoomDatabase __db;

  // Holds the INSERT OR REPLACE statement and binds each display into it; add and addAll both use
  // it.
  private final EntityInsertionAdapter<CAdaptiveDisplay> __insertionAdapterOfCAdaptiveDisplay;

  // Binds only server_id, so delete ignores every other field of the display passed in.
  private final EntityDeletionOrUpdateAdapter<CAdaptiveDisplay> __deletionAdapterOfCAdaptiveDisplay;

  public AdaptiveDisplayDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCAdaptiveDisplay = new EntityInsertionAdapter<CAdaptiveDisplay>(__db) {
      @Override
      protected String createQuery() {
        // The column list fixes the bind positions: 1 name, 2 mode, 3 update_rate, 4 orientation,
        // 5 floor, 6 floor_item_building_id, 7 latitude, 8 longitude, 9 server_id.
        return "INSERT OR REPLACE INTO `adaptive_display` (`name`,`mode`,`update_rate`,`orientation`,`floor`,`floor_item_building_id`,`latitude`,`longitude`,`server_id`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, CAdaptiveDisplay value) {
        // A null name must be bound with bindNull. It is stored as SQL NULL and read back as null
        // by all three readers.
        if (value.getName() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getName());
        }
        // These five values come from primitive getters, so the row never gets NULL in these
        // columns.
        stmt.bindLong(2, value.getMode());
        stmt.bindLong(3, value.getMaximumUpdateRate());
        stmt.bindLong(4, value.getOrientation());
        stmt.bindLong(5, value.getFloorId());
        stmt.bindLong(6, value.getBuildingId());
        // Latitude and longitude are boxed Doubles, and each one that is null goes in as NULL on
        // its own. A row can therefore hold one coordinate without the other.
        if (value.getLatitude() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindDouble(7, value.getLatitude());
        }
        if (value.getLongitude() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindDouble(8, value.getLongitude());
        }
        // server_id is bound last, and it is also the only value the deletion statement matches
        // on.
        stmt.bindLong(9, value.getServerId());
      }
    };
    this.__deletionAdapterOfCAdaptiveDisplay = new EntityDeletionOrUpdateAdapter<CAdaptiveDisplay>(__db) {
      @Override
      protected String createQuery() {
        return "DELETE FROM `adaptive_display` WHERE `server_id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, CAdaptiveDisplay value) {
        stmt.bindLong(1, value.getServerId());
      }
    };
  }

  // One transaction covers the whole list, so an exception on any display rolls back the ones
  // inserted before it. An empty list commits nothing.
  @Override
  public void addAll(final List<CAdaptiveDisplay> adaptiveDisplays) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfCAdaptiveDisplay.insert(adaptiveDisplays);
      // Success is marked only after insert returns. endTransaction in the finally block then
      // commits, or rolls back if this line was never reached.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Same transaction pattern as addAll, applied to a single display.
  @Override
  public void add(final CAdaptiveDisplay adaptiveDisplay) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfCAdaptiveDisplay.insert(adaptiveDisplay);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Returns the displays on one floor, in the order SQLite yields them. When nothing matches, the
  // result is an empty list, not null.
  @Override
  public List<CAdaptiveDisplay> getList(final long floor) {
    // The floor is bound as a number and compared with LIKE. With no wildcard this matches the
    // floor's text form exactly, so floor 12 matches a stored 12 but not 120.
    final String _sql = "Select * From adaptive_display where floor like ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, floor);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are resolved once per query, not once per row. A missing column throws
      // before any row is read.
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfMode = CursorUtil.getColumnIndexOrThrow(_cursor, "mode");
      final int _cursorIndexOfMaximumUpdateRate = CursorUtil.getColumnIndexOrThrow(_cursor, "update_rate");
      final int _cursorIndexOfOrientation = CursorUtil.getColumnIndexOrThrow(_cursor, "orientation");
      final int _cursorIndexOfFloorId = CursorUtil.getColumnIndexOrThrow(_cursor, "floor");
      final int _cursorIndexOfBuildingId = CursorUtil.getColumnIndexOrThrow(_cursor, "floor_item_building_id");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
      // The list is pre-sized to the row count the cursor reports.
      final List<CAdaptiveDisplay> _result = new ArrayList<CAdaptiveDisplay>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final CAdaptiveDisplay _item;
        final long _tmpFloor;
        // The floor is read first because CAdaptiveDisplay takes it in its constructor; every
        // other field is applied afterwards through setters.
        _tmpFloor = _cursor.getLong(_cursorIndexOfFloorId);
        _item = new CAdaptiveDisplay(_tmpFloor);
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        _item.setName(_tmpName);
        final int _tmpMode;
        // mode, update_rate and orientation were bound as longs and are read back with getInt.
        _tmpMode = _cursor.getInt(_cursorIndexOfMode);
        _item.setMode(_tmpMode);
        final int _tmpUpdateRate;
        _tmpUpdateRate = _cursor.getInt(_cursorIndexOfMaximumUpdateRate);
        _item.setMaximumUpdateRate(_tmpUpdateRate);
        final int _tmpOrientation;
        _tmpOrientation = _cursor.getInt(_cursorIndexOfOrientation);
        _item.setOrientation(_tmpOrientation);
        final long _tmpFloorItemBuildingId;
        // The floor_item_building_id column feeds setBuildingId, matching getBuildingId on the
        // insert side.
        _tmpFloorItemBuildingId = _cursor.getLong(_cursorIndexOfBuildingId);
        _item.setBuildingId(_tmpFloorItemBuildingId);
        final Double _tmpLatitude;
        // A NULL coordinate comes back as a null Double, never as 0.0, so an unplaced display
        // stays distinguishable from one at 0,0.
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
      // Runs even when mapping throws, so the cursor is closed and the pooled query is returned on
      // every path.
      _cursor.close();
      _statement.release();
    }
  }

  // Deletes the row whose server_id equals the display's, inside its own transaction. If no row
  // matches, nothing changes and no error is raised.
  @Override
  public void delete(final CAdaptiveDisplay adaptiveDisplay) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfCAdaptiveDisplay.handle(adaptiveDisplay);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Looks up one display by server_id and returns null when none exists.
  @Override
  public CAdaptiveDisplay get(final long id) {
    // As in the floor query, the id is matched with LIKE on its text form, and limit 1 keeps at
    // most one row.
    final String _sql = "Select * from adaptive_display where server_id like ? limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfMode = CursorUtil.getColumnIndexOrThrow(_cursor, "mode");
      final int _cursorIndexOfMaximumUpdateRate = CursorUtil.getColumnIndexOrThrow(_cursor, "update_rate");
      final int _cursorIndexOfOrientation = CursorUtil.getColumnIndexOrThrow(_cursor, "orientation");
      final int _cursorIndexOfFloorId = CursorUtil.getColumnIndexOrThrow(_cursor, "floor");
      final int _cursorIndexOfBuildingId = CursorUtil.getColumnIndexOrThrow(_cursor, "floor_item_building_id");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
      final CAdaptiveDisplay _result;
      // moveToFirst returns false for an empty result, which selects the null branch below.
      if (_cursor.moveToFirst()) {
        final long _tmpFloor;
        _tmpFloor = _cursor.getLong(_cursorIndexOfFloorId);
        _result = new CAdaptiveDisplay(_tmpFloor);
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        _result.setName(_tmpName);
        final int _tmpMode;
        _tmpMode = _cursor.getInt(_cursorIndexOfMode);
        _result.setMode(_tmpMode);
        final int _tmpUpdateRate;
        _tmpUpdateRate = _cursor.getInt(_cursorIndexOfMaximumUpdateRate);
        _result.setMaximumUpdateRate(_tmpUpdateRate);
        final int _tmpOrientation;
        _tmpOrientation = _cursor.getInt(_cursorIndexOfOrientation);
        _result.setOrientation(_tmpOrientation);
        final long _tmpFloorItemBuildingId;
        _tmpFloorItemBuildingId = _cursor.getLong(_cursorIndexOfBuildingId);
        _result.setBuildingId(_tmpFloorItemBuildingId);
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

  // Reads the entire table with no filter and no ordering; an empty table yields an empty list.
  @Override
  public List<CAdaptiveDisplay> getAll() {
    final String _sql = "Select * from adaptive_display";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfMode = CursorUtil.getColumnIndexOrThrow(_cursor, "mode");
      final int _cursorIndexOfMaximumUpdateRate = CursorUtil.getColumnIndexOrThrow(_cursor, "update_rate");
      final int _cursorIndexOfOrientation = CursorUtil.getColumnIndexOrThrow(_cursor, "orientation");
      final int _cursorIndexOfFloorId = CursorUtil.getColumnIndexOrThrow(_cursor, "floor");
      final int _cursorIndexOfBuildingId = CursorUtil.getColumnIndexOrThrow(_cursor, "floor_item_building_id");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
      final List<CAdaptiveDisplay> _result = new ArrayList<CAdaptiveDisplay>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final CAdaptiveDisplay _item;
        final long _tmpFloor;
        _tmpFloor = _cursor.getLong(_cursorIndexOfFloorId);
        _item = new CAdaptiveDisplay(_tmpFloor);
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        _item.setName(_tmpName);
        final int _tmpMode;
        _tmpMode = _cursor.getInt(_cursorIndexOfMode);
        _item.setMode(_tmpMode);
        final int _tmpUpdateRate;
        _tmpUpdateRate = _cursor.getInt(_cursorIndexOfMaximumUpdateRate);
        _item.setMaximumUpdateRate(_tmpUpdateRate);
        final int _tmpOrientation;
        _tmpOrientation = _cursor.getInt(_cursorIndexOfOrientation);
        _item.setOrientation(_tmpOrientation);
        final long _tmpFloorItemBuildingId;
        _tmpFloorItemBuildingId = _cursor.getLong(_cursorIndexOfBuildingId);
        _item.setBuildingId(_tmpFloorItemBuildingId);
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
      _statement.release();
    }
  }

  // The list is empty because every field maps directly to a string, integer or double column
  // without a type converter.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
