/*
 * Stores and reads indoor transit records in the `transits` SQLite table through Room, and maps
 * each row to a CTransit object and back. Writes go through two adapters and one shared statement
 * built in the constructor; every write runs inside its own transaction on the RoomDatabase passed
 * in. Reads bind a floor or server id into a pooled RoomSQLiteQuery, walk the cursor, copy each
 * column into a new CTransit, and release the cursor and statement when done. A reactive variant
 * defers its query until a subscriber arrives, and a raw-query method maps rows with a converter
 * that tolerates missing columns.
 */
package com.melvolor.sdk.models.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.rxjava3.RxRoom;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.melvolor.sdk.models.CTransit;

import io.reactivex.rxjava3.core.Single;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class TransitDao_Impl implements TransitDao {
  // Database shared by every method below; all transactions, cursors and statements are opened
  // against it.
  private final RoomDatabase db;

  // Writes a whole CTransit as one row using INSERT OR REPLACE, so a row that collides with an
  // existing one on a uniqueness constraint replaces it instead of making the insert fail.
  private final EntityInsertionAdapter<CTransit> __insertionAdapterOfCTransit;

  // Deletes rows by server_id alone, so two CTransit objects with the same server id delete the
  // same row whatever their other fields hold.
  private final EntityDeletionOrUpdateAdapter<CTransit> __deletionAdapterOfCTransit;

  // One compiled DELETE statement that clear() borrows and hands back on each call instead of
  // compiling it again.
  private final SharedSQLiteStatement __preparedStmtOfClear;

  // Only builds the adapters and the shared statement here; no SQL runs until a DAO method is
  // called.
  public TransitDao_Impl(RoomDatabase __db) {
    this.db = __db;
    this.__insertionAdapterOfCTransit = new EntityInsertionAdapter<CTransit>(__db) {
      @Override
      protected String createQuery() {
        // The column order here fixes the bind positions 1 to 15 used in bind() below, so adding
        // or moving a column means changing both places together.
        return "INSERT OR REPLACE INTO `transits` (`from_floor`,`to_floor`,`from_waypoint_row`,`from_waypoint_column`,`to_waypoint_row`,`to_waypoint_column`,`type`,`entrance_name`,`garage_name`,`is_parking_garage`,`rotated_longitude`,`rotated_latitude`,`latitude`,`longitude`,`server_id`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, CTransit value) {
        // Numeric fields are bound as SQLite integers; floor ids, waypoint rows and columns and
        // type take positions 1 to 7 in the column order above.
        stmt.bindLong(1, value.getFromFloorId());
        stmt.bindLong(2, value.getToFloorId());
        stmt.bindLong(3, value.getFromWaypointRow());
        stmt.bindLong(4, value.getFromWaypointColumn());
        stmt.bindLong(5, value.getToWaypointRow());
        stmt.bindLong(6, value.getToWaypointColumn());
        stmt.bindLong(7, value.getType());
        // Android's bindString rejects a null value, so a missing entrance name is bound as SQL
        // NULL explicitly; the garage name at position 9 follows the same rule.
        if (value.getEntranceName() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getEntranceName());
        }
        if (value.getGarageName() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getGarageName());
        }
        // The parking-garage flag comes from isParkingGarage() as a number and is stored as an
        // integer column, not as a boolean.
        stmt.bindLong(10, value.isParkingGarage());
        // Position 11 is the rotated_longitude column but receives getRotated_latitude(), and
        // position 12 likewise takes the rotated longitude; every reader below loads
        // rotated_longitude back into setRotated_latitude, so a round trip through this class
        // restores each field, while plain SQL on those columns sees the crossed values.
        stmt.bindDouble(11, value.getRotated_latitude());
        stmt.bindDouble(12, value.getRotated_longitude());
        // Latitude and longitude are boxed Doubles, so a null value becomes SQL NULL instead of a
        // number.
        if (value.getLatitude() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindDouble(13, value.getLatitude());
        }
        if (value.getLongitude() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindDouble(14, value.getLongitude());
        }
        // server_id is bound last; it is also the only value the delete adapter reads from an
        // entity.
        stmt.bindLong(15, value.getServerId());
      }
    };
    this.__deletionAdapterOfCTransit = new EntityDeletionOrUpdateAdapter<CTransit>(__db) {
      @Override
      protected String createQuery() {
        // Exactly one parameter, the entity's server id, decides which rows are removed.
        return "DELETE FROM `transits` WHERE `server_id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, CTransit value) {
        // Only getServerId() is read; every other field of the passed object is ignored.
        stmt.bindLong(1, value.getServerId());
      }
    };
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // There is no WHERE clause, so executing this removes every row in the table.
        final String _query = "Delete from transits";
        return _query;
      }
    };
  }

  @Override
  public void addAll(final List<CTransit> transits) {
    // Fails fast if this blocking call is made while a suspending Room transaction is open; each
    // synchronous method below starts with the same guard.
    db.assertNotSuspendingTransaction();
    // Wrapping the batch in one transaction makes it all-or-nothing: if the second of three
    // inserts throws, setTransactionSuccessful is skipped and none of the three rows stay.
    db.beginTransaction();
    try {
      __insertionAdapterOfCTransit.insert(transits);
      db.setTransactionSuccessful();
    } finally {
      // endTransaction commits only when the transaction was marked successful and rolls back
      // otherwise, so it has to run in finally even on an exception.
      db.endTransaction();
    }
  }

  @Override
  public void add(final CTransit transit) {
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      __insertionAdapterOfCTransit.insert(transit);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void clear(final CTransit transit) {
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      __deletionAdapterOfCTransit.handle(transit);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void clear() {
    db.assertNotSuspendingTransaction();
    // The borrowed statement must always go back through release in the outer finally, or the next
    // clear() cannot reuse it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClear.acquire();
    try {
      db.beginTransaction();
      try {
        // Runs the table-wide delete; the number of deleted rows it returns is discarded.
        _stmt.executeUpdateDelete();
        db.setTransactionSuccessful();
      } finally {
        db.endTransaction();
      }
    } finally {
      __preparedStmtOfClear.release(_stmt);
    }
  }

  @Override
  public List<CTransit> getFrom(final long floor) {
    // The bound value is a number and the pattern has no wildcard characters, so LIKE acts as a
    // text equality test here: floor 3 matches from_floor 3 but not 30.
    final String _sql = "Select * from transits where from_floor like ?";
    // Statements come from a pool sized by the argument count (1 here) and must be released after
    // use, which the finally block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, floor);
    db.assertNotSuspendingTransaction();
    // Runs the query directly with no cancellation signal; the cursor stays open until the finally
    // block closes it.
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      // Column positions are looked up once before the loop; getColumnIndexOrThrow throws if a
      // column is absent, which a SELECT * over this table should not produce.
      final int _cursorIndexOfFromFloorId = CursorUtil.getColumnIndexOrThrow(_cursor, "from_floor");
      final int _cursorIndexOfToFloorId = CursorUtil.getColumnIndexOrThrow(_cursor, "to_floor");
      final int _cursorIndexOfFromWaypointRow = CursorUtil.getColumnIndexOrThrow(_cursor, "from_waypoint_row");
      final int _cursorIndexOfFromWaypointColumn = CursorUtil.getColumnIndexOrThrow(_cursor, "from_waypoint_column");
      final int _cursorIndexOfToWaypointRow = CursorUtil.getColumnIndexOrThrow(_cursor, "to_waypoint_row");
      final int _cursorIndexOfToWaypointColumn = CursorUtil.getColumnIndexOrThrow(_cursor, "to_waypoint_column");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfEntranceName = CursorUtil.getColumnIndexOrThrow(_cursor, "entrance_name");
      final int _cursorIndexOfGarageName = CursorUtil.getColumnIndexOrThrow(_cursor, "garage_name");
      final int _cursorIndexOfParkingGarage = CursorUtil.getColumnIndexOrThrow(_cursor, "is_parking_garage");
      final int _cursorIndexOfRotatedLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "rotated_longitude");
      final int _cursorIndexOfRotatedLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "rotated_latitude");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
      // getCount() only presizes the list; rows are still added one at a time in cursor order.
      final List<CTransit> _result = new ArrayList<CTransit>(_cursor.getCount());
      // moveToNext() starts before the first row, so an empty result skips the loop and returns an
      // empty list.
      while(_cursor.moveToNext()) {
        final CTransit _item;
        _item = new CTransit();
        final long _tmpFromFloorId;
        _tmpFromFloorId = _cursor.getLong(_cursorIndexOfFromFloorId);
        _item.setFromFloorId(_tmpFromFloorId);
        final long _tmpToFloorId;
        _tmpToFloorId = _cursor.getLong(_cursorIndexOfToFloorId);
        _item.setToFloorId(_tmpToFloorId);
        final int _tmpFromWaypointRow;
        _tmpFromWaypointRow = _cursor.getInt(_cursorIndexOfFromWaypointRow);
        _item.setFromWaypointRow(_tmpFromWaypointRow);
        final int _tmpFromWaypointColumn;
        _tmpFromWaypointColumn = _cursor.getInt(_cursorIndexOfFromWaypointColumn);
        _item.setFromWaypointColumn(_tmpFromWaypointColumn);
        final int _tmpToWaypointRow;
        _tmpToWaypointRow = _cursor.getInt(_cursorIndexOfToWaypointRow);
        _item.setToWaypointRow(_tmpToWaypointRow);
        final int _tmpToWaypointColumn;
        _tmpToWaypointColumn = _cursor.getInt(_cursorIndexOfToWaypointColumn);
        _item.setToWaypointColumn(_tmpToWaypointColumn);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        _item.setType(_tmpType);
        final String _tmpEntranceName;
        // A NULL text column becomes a null entrance name; the same isNull check guards the garage
        // name and both coordinates below.
        if (_cursor.isNull(_cursorIndexOfEntranceName)) {
          _tmpEntranceName = null;
        } else {
          _tmpEntranceName = _cursor.getString(_cursorIndexOfEntranceName);
        }
        _item.setEntranceName(_tmpEntranceName);
        final String _tmpGarageName;
        if (_cursor.isNull(_cursorIndexOfGarageName)) {
          _tmpGarageName = null;
        } else {
          _tmpGarageName = _cursor.getString(_cursorIndexOfGarageName);
        }
        _item.setGarageName(_tmpGarageName);
        final int _tmpIs_parking_garage;
        // The parking-garage flag is read back as a plain int, matching how the insert adapter
        // stored it.
        _tmpIs_parking_garage = _cursor.getInt(_cursorIndexOfParkingGarage);
        _item.setIsParkingGarage(_tmpIs_parking_garage);
        final double _tmpRotated_latitude;
        // The rotated_longitude column is read into setRotated_latitude, the mirror of the crossed
        // binding in the insert adapter, so the stored value returns to the field it came from.
        _tmpRotated_latitude = _cursor.getDouble(_cursorIndexOfRotatedLongitude);
        _item.setRotated_latitude(_tmpRotated_latitude);
        final double _tmpRotated_longitude;
        _tmpRotated_longitude = _cursor.getDouble(_cursorIndexOfRotatedLatitude);
        _item.setRotated_longitude(_tmpRotated_longitude);
        final Double _tmpLatitude;
        // Without this check a NULL latitude would be read as a number; here it stays a null
        // Double on the entity.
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
        final long _tmpServer_id;
        _tmpServer_id = _cursor.getLong(_cursorIndexOfServerId);
        _item.setServerId(_tmpServer_id);
        _result.add(_item);
      }
      // The result is never null; no matches yield an empty list.
      return _result;
    } finally {
      // The cursor is closed before the pooled statement is released, on both the normal and the
      // exception path.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Single<List<CTransit>> getFromWithRx(final long floor) {
    // Same filter as getFrom, but the bound statement is wrapped in a Single so the query runs
    // only when a subscriber arrives.
    final String _sql = "Select * from transits where from_floor like ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, floor);
    // RxRoom.createSingle runs the callable on subscription, on whichever thread subscribes; each
    // new subscription runs the query again with the same statement bound once here.
    return RxRoom.createSingle(new Callable<List<CTransit>>() {
      @Override
      public List<CTransit> call() throws Exception {
        // This path has no assertNotSuspendingTransaction guard; it runs on the subscriber's
        // thread inside call().
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          final int _cursorIndexOfFromFloorId = CursorUtil.getColumnIndexOrThrow(_cursor, "from_floor");
          final int _cursorIndexOfToFloorId = CursorUtil.getColumnIndexOrThrow(_cursor, "to_floor");
          final int _cursorIndexOfFromWaypointRow = CursorUtil.getColumnIndexOrThrow(_cursor, "from_waypoint_row");
          final int _cursorIndexOfFromWaypointColumn = CursorUtil.getColumnIndexOrThrow(_cursor, "from_waypoint_column");
          final int _cursorIndexOfToWaypointRow = CursorUtil.getColumnIndexOrThrow(_cursor, "to_waypoint_row");
          final int _cursorIndexOfToWaypointColumn = CursorUtil.getColumnIndexOrThrow(_cursor, "to_waypoint_column");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfEntranceName = CursorUtil.getColumnIndexOrThrow(_cursor, "entrance_name");
          final int _cursorIndexOfGarageName = CursorUtil.getColumnIndexOrThrow(_cursor, "garage_name");
          final int _cursorIndexOfParkingGarage = CursorUtil.getColumnIndexOrThrow(_cursor, "is_parking_garage");
          final int _cursorIndexOfRotatedLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "rotated_longitude");
          final int _cursorIndexOfRotatedLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "rotated_latitude");
          final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
          final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
          final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
          final List<CTransit> _result = new ArrayList<CTransit>(_cursor.getCount());
          // Row mapping is the same as in getFrom, including the crossed rotated columns and the
          // null checks.
          while(_cursor.moveToNext()) {
            final CTransit _item;
            _item = new CTransit();
            final long _tmpFromFloorId;
            _tmpFromFloorId = _cursor.getLong(_cursorIndexOfFromFloorId);
            _item.setFromFloorId(_tmpFromFloorId);
            final long _tmpToFloorId;
            _tmpToFloorId = _cursor.getLong(_cursorIndexOfToFloorId);
            _item.setToFloorId(_tmpToFloorId);
            final int _tmpFromWaypointRow;
            _tmpFromWaypointRow = _cursor.getInt(_cursorIndexOfFromWaypointRow);
            _item.setFromWaypointRow(_tmpFromWaypointRow);
            final int _tmpFromWaypointColumn;
            _tmpFromWaypointColumn = _cursor.getInt(_cursorIndexOfFromWaypointColumn);
            _item.setFromWaypointColumn(_tmpFromWaypointColumn);
            final int _tmpToWaypointRow;
            _tmpToWaypointRow = _cursor.getInt(_cursorIndexOfToWaypointRow);
            _item.setToWaypointRow(_tmpToWaypointRow);
            final int _tmpToWaypointColumn;
            _tmpToWaypointColumn = _cursor.getInt(_cursorIndexOfToWaypointColumn);
            _item.setToWaypointColumn(_tmpToWaypointColumn);
            final int _tmpType;
            _tmpType = _cursor.getInt(_cursorIndexOfType);
            _item.setType(_tmpType);
            final String _tmpEntranceName;
            if (_cursor.isNull(_cursorIndexOfEntranceName)) {
              _tmpEntranceName = null;
            } else {
              _tmpEntranceName = _cursor.getString(_cursorIndexOfEntranceName);
            }
            _item.setEntranceName(_tmpEntranceName);
            final String _tmpGarageName;
            if (_cursor.isNull(_cursorIndexOfGarageName)) {
              _tmpGarageName = null;
            } else {
              _tmpGarageName = _cursor.getString(_cursorIndexOfGarageName);
            }
            _item.setGarageName(_tmpGarageName);
            final int _tmpIs_parking_garage;
            _tmpIs_parking_garage = _cursor.getInt(_cursorIndexOfParkingGarage);
            _item.setIsParkingGarage(_tmpIs_parking_garage);
            final double _tmpRotated_latitude;
            _tmpRotated_latitude = _cursor.getDouble(_cursorIndexOfRotatedLongitude);
            _item.setRotated_latitude(_tmpRotated_latitude);
            final double _tmpRotated_longitude;
            _tmpRotated_longitude = _cursor.getDouble(_cursorIndexOfRotatedLatitude);
            _item.setRotated_longitude(_tmpRotated_longitude);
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
            final long _tmpServer_id;
            _tmpServer_id = _cursor.getLong(_cursorIndexOfServerId);
            _item.setServerId(_tmpServer_id);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed here, because the statement has to survive for any later
          // subscription to the same Single.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The pooled statement is handed back when this callable is garbage collected, not when a
        // query finishes.
        _statement.release();
      }
    });
  }

  @Override
  public List<CTransit> getTo(final long floor) {
    // Filters on to_floor instead of from_floor; the number-as-text LIKE matching described for
    // getFrom applies the same way.
    final String _sql = "Select * from transits where to_floor like ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, floor);
    db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      final int _cursorIndexOfFromFloorId = CursorUtil.getColumnIndexOrThrow(_cursor, "from_floor");
      final int _cursorIndexOfToFloorId = CursorUtil.getColumnIndexOrThrow(_cursor, "to_floor");
      final int _cursorIndexOfFromWaypointRow = CursorUtil.getColumnIndexOrThrow(_cursor, "from_waypoint_row");
      final int _cursorIndexOfFromWaypointColumn = CursorUtil.getColumnIndexOrThrow(_cursor, "from_waypoint_column");
      final int _cursorIndexOfToWaypointRow = CursorUtil.getColumnIndexOrThrow(_cursor, "to_waypoint_row");
      final int _cursorIndexOfToWaypointColumn = CursorUtil.getColumnIndexOrThrow(_cursor, "to_waypoint_column");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfEntranceName = CursorUtil.getColumnIndexOrThrow(_cursor, "entrance_name");
      final int _cursorIndexOfGarageName = CursorUtil.getColumnIndexOrThrow(_cursor, "garage_name");
      final int _cursorIndexOfParkingGarage = CursorUtil.getColumnIndexOrThrow(_cursor, "is_parking_garage");
      final int _cursorIndexOfRotatedLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "rotated_longitude");
      final int _cursorIndexOfRotatedLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "rotated_latitude");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
      final List<CTransit> _result = new ArrayList<CTransit>(_cursor.getCount());
      // Each matching row becomes a new CTransit with all fifteen columns copied, as in getFrom.
      while(_cursor.moveToNext()) {
        final CTransit _item;
        _item = new CTransit();
        final long _tmpFromFloorId;
        _tmpFromFloorId = _cursor.getLong(_cursorIndexOfFromFloorId);
        _item.setFromFloorId(_tmpFromFloorId);
        final long _tmpToFloorId;
        _tmpToFloorId = _cursor.getLong(_cursorIndexOfToFloorId);
        _item.setToFloorId(_tmpToFloorId);
        final int _tmpFromWaypointRow;
        _tmpFromWaypointRow = _cursor.getInt(_cursorIndexOfFromWaypointRow);
        _item.setFromWaypointRow(_tmpFromWaypointRow);
        final int _tmpFromWaypointColumn;
        _tmpFromWaypointColumn = _cursor.getInt(_cursorIndexOfFromWaypointColumn);
        _item.setFromWaypointColumn(_tmpFromWaypointColumn);
        final int _tmpToWaypointRow;
        _tmpToWaypointRow = _cursor.getInt(_cursorIndexOfToWaypointRow);
        _item.setToWaypointRow(_tmpToWaypointRow);
        final int _tmpToWaypointColumn;
        _tmpToWaypointColumn = _cursor.getInt(_cursorIndexOfToWaypointColumn);
        _item.setToWaypointColumn(_tmpToWaypointColumn);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        _item.setType(_tmpType);
        final String _tmpEntranceName;
        if (_cursor.isNull(_cursorIndexOfEntranceName)) {
          _tmpEntranceName = null;
        } else {
          _tmpEntranceName = _cursor.getString(_cursorIndexOfEntranceName);
        }
        _item.setEntranceName(_tmpEntranceName);
        final String _tmpGarageName;
        if (_cursor.isNull(_cursorIndexOfGarageName)) {
          _tmpGarageName = null;
        } else {
          _tmpGarageName = _cursor.getString(_cursorIndexOfGarageName);
        }
        _item.setGarageName(_tmpGarageName);
        final int _tmpIs_parking_garage;
        _tmpIs_parking_garage = _cursor.getInt(_cursorIndexOfParkingGarage);
        _item.setIsParkingGarage(_tmpIs_parking_garage);
        final double _tmpRotated_latitude;
        _tmpRotated_latitude = _cursor.getDouble(_cursorIndexOfRotatedLongitude);
        _item.setRotated_latitude(_tmpRotated_latitude);
        final double _tmpRotated_longitude;
        _tmpRotated_longitude = _cursor.getDouble(_cursorIndexOfRotatedLatitude);
        _item.setRotated_longitude(_tmpRotated_longitude);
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
        final long _tmpServer_id;
        _tmpServer_id = _cursor.getLong(_cursorIndexOfServerId);
        _item.setServerId(_tmpServer_id);
        _result.add(_item);
      }
      // Returns an empty list, never null, when no transit ends on the given floor.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<CTransit> getAll(final long floor) {
    // This query is identical to getFrom's, so despite its name it returns only rows whose
    // from_floor matches the argument.
    final String _sql = "Select * from transits where from_floor like ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, floor);
    db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      final int _cursorIndexOfFromFloorId = CursorUtil.getColumnIndexOrThrow(_cursor, "from_floor");
      final int _cursorIndexOfToFloorId = CursorUtil.getColumnIndexOrThrow(_cursor, "to_floor");
      final int _cursorIndexOfFromWaypointRow = CursorUtil.getColumnIndexOrThrow(_cursor, "from_waypoint_row");
      final int _cursorIndexOfFromWaypointColumn = CursorUtil.getColumnIndexOrThrow(_cursor, "from_waypoint_column");
      final int _cursorIndexOfToWaypointRow = CursorUtil.getColumnIndexOrThrow(_cursor, "to_waypoint_row");
      final int _cursorIndexOfToWaypointColumn = CursorUtil.getColumnIndexOrThrow(_cursor, "to_waypoint_column");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfEntranceName = CursorUtil.getColumnIndexOrThrow(_cursor, "entrance_name");
      final int _cursorIndexOfGarageName = CursorUtil.getColumnIndexOrThrow(_cursor, "garage_name");
      final int _cursorIndexOfParkingGarage = CursorUtil.getColumnIndexOrThrow(_cursor, "is_parking_garage");
      final int _cursorIndexOfRotatedLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "rotated_longitude");
      final int _cursorIndexOfRotatedLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "rotated_latitude");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
      final List<CTransit> _result = new ArrayList<CTransit>(_cursor.getCount());
      // Rows are mapped exactly as in getFrom.
      while(_cursor.moveToNext()) {
        final CTransit _item;
        _item = new CTransit();
        final long _tmpFromFloorId;
        _tmpFromFloorId = _cursor.getLong(_cursorIndexOfFromFloorId);
        _item.setFromFloorId(_tmpFromFloorId);
        final long _tmpToFloorId;
        _tmpToFloorId = _cursor.getLong(_cursorIndexOfToFloorId);
        _item.setToFloorId(_tmpToFloorId);
        final int _tmpFromWaypointRow;
        _tmpFromWaypointRow = _cursor.getInt(_cursorIndexOfFromWaypointRow);
        _item.setFromWaypointRow(_tmpFromWaypointRow);
        final int _tmpFromWaypointColumn;
        _tmpFromWaypointColumn = _cursor.getInt(_cursorIndexOfFromWaypointColumn);
        _item.setFromWaypointColumn(_tmpFromWaypointColumn);
        final int _tmpToWaypointRow;
        _tmpToWaypointRow = _cursor.getInt(_cursorIndexOfToWaypointRow);
        _item.setToWaypointRow(_tmpToWaypointRow);
        final int _tmpToWaypointColumn;
        _tmpToWaypointColumn = _cursor.getInt(_cursorIndexOfToWaypointColumn);
        _item.setToWaypointColumn(_tmpToWaypointColumn);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        _item.setType(_tmpType);
        final String _tmpEntranceName;
        if (_cursor.isNull(_cursorIndexOfEntranceName)) {
          _tmpEntranceName = null;
        } else {
          _tmpEntranceName = _cursor.getString(_cursorIndexOfEntranceName);
        }
        _item.setEntranceName(_tmpEntranceName);
        final String _tmpGarageName;
        if (_cursor.isNull(_cursorIndexOfGarageName)) {
          _tmpGarageName = null;
        } else {
          _tmpGarageName = _cursor.getString(_cursorIndexOfGarageName);
        }
        _item.setGarageName(_tmpGarageName);
        final int _tmpIs_parking_garage;
        _tmpIs_parking_garage = _cursor.getInt(_cursorIndexOfParkingGarage);
        _item.setIsParkingGarage(_tmpIs_parking_garage);
        final double _tmpRotated_latitude;
        _tmpRotated_latitude = _cursor.getDouble(_cursorIndexOfRotatedLongitude);
        _item.setRotated_latitude(_tmpRotated_latitude);
        final double _tmpRotated_longitude;
        _tmpRotated_longitude = _cursor.getDouble(_cursorIndexOfRotatedLatitude);
        _item.setRotated_longitude(_tmpRotated_longitude);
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
        final long _tmpServer_id;
        _tmpServer_id = _cursor.getLong(_cursorIndexOfServerId);
        _item.setServerId(_tmpServer_id);
        _result.add(_item);
      }
      // Same shape of result as getFrom: an empty list when nothing matches.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public CTransit getById(final long serverId) {
    // LIMIT 1 caps the cursor at one row; with a numeric argument and no wildcards, LIKE compares
    // server_id as text equality.
    final String _sql = "Select * from transits where server_id like ? limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, serverId);
    db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      final int _cursorIndexOfFromFloorId = CursorUtil.getColumnIndexOrThrow(_cursor, "from_floor");
      final int _cursorIndexOfToFloorId = CursorUtil.getColumnIndexOrThrow(_cursor, "to_floor");
      final int _cursorIndexOfFromWaypointRow = CursorUtil.getColumnIndexOrThrow(_cursor, "from_waypoint_row");
      final int _cursorIndexOfFromWaypointColumn = CursorUtil.getColumnIndexOrThrow(_cursor, "from_waypoint_column");
      final int _cursorIndexOfToWaypointRow = CursorUtil.getColumnIndexOrThrow(_cursor, "to_waypoint_row");
      final int _cursorIndexOfToWaypointColumn = CursorUtil.getColumnIndexOrThrow(_cursor, "to_waypoint_column");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfEntranceName = CursorUtil.getColumnIndexOrThrow(_cursor, "entrance_name");
      final int _cursorIndexOfGarageName = CursorUtil.getColumnIndexOrThrow(_cursor, "garage_name");
      final int _cursorIndexOfParkingGarage = CursorUtil.getColumnIndexOrThrow(_cursor, "is_parking_garage");
      final int _cursorIndexOfRotatedLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "rotated_longitude");
      final int _cursorIndexOfRotatedLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "rotated_latitude");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
      final CTransit _result;
      // moveToFirst() returns false on an empty cursor, which selects the null branch below.
      if(_cursor.moveToFirst()) {
        _result = new CTransit();
        final long _tmpFromFloorId;
        _tmpFromFloorId = _cursor.getLong(_cursorIndexOfFromFloorId);
        _result.setFromFloorId(_tmpFromFloorId);
        final long _tmpToFloorId;
        _tmpToFloorId = _cursor.getLong(_cursorIndexOfToFloorId);
        _result.setToFloorId(_tmpToFloorId);
        final int _tmpFromWaypointRow;
        _tmpFromWaypointRow = _cursor.getInt(_cursorIndexOfFromWaypointRow);
        _result.setFromWaypointRow(_tmpFromWaypointRow);
        final int _tmpFromWaypointColumn;
        _tmpFromWaypointColumn = _cursor.getInt(_cursorIndexOfFromWaypointColumn);
        _result.setFromWaypointColumn(_tmpFromWaypointColumn);
        final int _tmpToWaypointRow;
        _tmpToWaypointRow = _cursor.getInt(_cursorIndexOfToWaypointRow);
        _result.setToWaypointRow(_tmpToWaypointRow);
        final int _tmpToWaypointColumn;
        _tmpToWaypointColumn = _cursor.getInt(_cursorIndexOfToWaypointColumn);
        _result.setToWaypointColumn(_tmpToWaypointColumn);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        _result.setType(_tmpType);
        final String _tmpEntranceName;
        if (_cursor.isNull(_cursorIndexOfEntranceName)) {
          _tmpEntranceName = null;
        } else {
          _tmpEntranceName = _cursor.getString(_cursorIndexOfEntranceName);
        }
        _result.setEntranceName(_tmpEntranceName);
        final String _tmpGarageName;
        if (_cursor.isNull(_cursorIndexOfGarageName)) {
          _tmpGarageName = null;
        } else {
          _tmpGarageName = _cursor.getString(_cursorIndexOfGarageName);
        }
        _result.setGarageName(_tmpGarageName);
        final int _tmpIs_parking_garage;
        _tmpIs_parking_garage = _cursor.getInt(_cursorIndexOfParkingGarage);
        _result.setIsParkingGarage(_tmpIs_parking_garage);
        final double _tmpRotated_latitude;
        // Same crossed read of the rotated columns as the list queries, so the entity gets back
        // what add() stored.
        _tmpRotated_latitude = _cursor.getDouble(_cursorIndexOfRotatedLongitude);
        _result.setRotated_latitude(_tmpRotated_latitude);
        final double _tmpRotated_longitude;
        _tmpRotated_longitude = _cursor.getDouble(_cursorIndexOfRotatedLatitude);
        _result.setRotated_longitude(_tmpRotated_longitude);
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
        final long _tmpServer_id;
        _tmpServer_id = _cursor.getLong(_cursorIndexOfServerId);
        _result.setServerId(_tmpServer_id);
      } else {
        // No matching server id produces null rather than an exception, so callers must check the
        // result.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<CTransit> remove(final SupportSQLiteQuery query) {
    db.assertNotSuspendingTransaction();
    // A caller-built query may select any subset of columns, which is why mapping goes through the
    // tolerant converter below instead of fixed column positions.
    final Cursor _cursor = DBUtil.query(db, query, false, null);
    try {
      final List<CTransit> _result = new ArrayList<CTransit>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final CTransit _item;
        // Column positions are looked up again for every row inside the converter.
        _item = __entityCursorConverter_comMelvolorSdkModelsCTransit(_cursor);
        _result.add(_item);
      }
      // The list is empty, not null, when the query returns no rows.
      return _result;
    } finally {
      _cursor.close();
    }
  }

  // Lists the type converter classes this DAO needs; none are used, so the list is empty.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  // Uses getColumnIndex, which returns -1 for an absent column instead of throwing, so any field
  // whose column is missing keeps the value a fresh CTransit has; for example, "SELECT server_id
  // FROM transits" sets only the server id.
  private CTransit __entityCursorConverter_comMelvolorSdkModelsCTransit(Cursor cursor) {
    final int _cursorIndexOfFromFloorId = CursorUtil.getColumnIndex(cursor, "from_floor");
    final int _cursorIndexOfToFloorId = CursorUtil.getColumnIndex(cursor, "to_floor");
    final int _cursorIndexOfFromWaypointRow = CursorUtil.getColumnIndex(cursor, "from_waypoint_row");
    final int _cursorIndexOfFromWaypointColumn = CursorUtil.getColumnIndex(cursor, "from_waypoint_column");
    final int _cursorIndexOfToWaypointRow = CursorUtil.getColumnIndex(cursor, "to_waypoint_row");
    final int _cursorIndexOfToWaypointColumn = CursorUtil.getColumnIndex(cursor, "to_waypoint_column");
    final int _cursorIndexOfType = CursorUtil.getColumnIndex(cursor, "type");
    final int _cursorIndexOfEntranceName = CursorUtil.getColumnIndex(cursor, "entrance_name");
    final int _cursorIndexOfGarageName = CursorUtil.getColumnIndex(cursor, "garage_name");
    final int _cursorIndexOfParkingGarage = CursorUtil.getColumnIndex(cursor, "is_parking_garage");
    final int _cursorIndexOfRotatedLongitude = CursorUtil.getColumnIndex(cursor, "rotated_longitude");
    final int _cursorIndexOfRotatedLatitude = CursorUtil.getColumnIndex(cursor, "rotated_latitude");
    final int _cursorIndexOfLatitude = CursorUtil.getColumnIndex(cursor, "latitude");
    final int _cursorIndexOfLongitude = CursorUtil.getColumnIndex(cursor, "longitude");
    final int _cursorIndexOfServerId = CursorUtil.getColumnIndex(cursor, "server_id");
    final CTransit _entity;
    _entity = new CTransit();
    // Each field is set only when its column is present in this cursor; the checks are
    // independent, so any mix of columns works.
    if (_cursorIndexOfFromFloorId != -1) {
      final long _tmpFromFloorId;
      _tmpFromFloorId = cursor.getLong(_cursorIndexOfFromFloorId);
      _entity.setFromFloorId(_tmpFromFloorId);
    }
    if (_cursorIndexOfToFloorId != -1) {
      final long _tmpToFloorId;
      _tmpToFloorId = cursor.getLong(_cursorIndexOfToFloorId);
      _entity.setToFloorId(_tmpToFloorId);
    }
    if (_cursorIndexOfFromWaypointRow != -1) {
      final int _tmpFromWaypointRow;
      _tmpFromWaypointRow = cursor.getInt(_cursorIndexOfFromWaypointRow);
      _entity.setFromWaypointRow(_tmpFromWaypointRow);
    }
    if (_cursorIndexOfFromWaypointColumn != -1) {
      final int _tmpFromWaypointColumn;
      _tmpFromWaypointColumn = cursor.getInt(_cursorIndexOfFromWaypointColumn);
      _entity.setFromWaypointColumn(_tmpFromWaypointColumn);
    }
    if (_cursorIndexOfToWaypointRow != -1) {
      final int _tmpToWaypointRow;
      _tmpToWaypointRow = cursor.getInt(_cursorIndexOfToWaypointRow);
      _entity.setToWaypointRow(_tmpToWaypointRow);
    }
    if (_cursorIndexOfToWaypointColumn != -1) {
      final int _tmpToWaypointColumn;
      _tmpToWaypointColumn = cursor.getInt(_cursorIndexOfToWaypointColumn);
      _entity.setToWaypointColumn(_tmpToWaypointColumn);
    }
    if (_cursorIndexOfType != -1) {
      final int _tmpType;
      _tmpType = cursor.getInt(_cursorIndexOfType);
      _entity.setType(_tmpType);
    }
    if (_cursorIndexOfEntranceName != -1) {
      final String _tmpEntranceName;
      // A present but NULL text column still maps to null, as in the fixed-column readers.
      if (cursor.isNull(_cursorIndexOfEntranceName)) {
        _tmpEntranceName = null;
      } else {
        _tmpEntranceName = cursor.getString(_cursorIndexOfEntranceName);
      }
      _entity.setEntranceName(_tmpEntranceName);
    }
    if (_cursorIndexOfGarageName != -1) {
      final String _tmpGarageName;
      if (cursor.isNull(_cursorIndexOfGarageName)) {
        _tmpGarageName = null;
      } else {
        _tmpGarageName = cursor.getString(_cursorIndexOfGarageName);
      }
      _entity.setGarageName(_tmpGarageName);
    }
    if (_cursorIndexOfParkingGarage != -1) {
      final int _tmpIs_parking_garage;
      _tmpIs_parking_garage = cursor.getInt(_cursorIndexOfParkingGarage);
      _entity.setIsParkingGarage(_tmpIs_parking_garage);
    }
    if (_cursorIndexOfRotatedLongitude != -1) {
      // Kept crossed in the same way as the other readers, so entities built here match those from
      // getFrom and getById.
      final double _tmpRotated_latitude;
      _tmpRotated_latitude = cursor.getDouble(_cursorIndexOfRotatedLongitude);
      _entity.setRotated_latitude(_tmpRotated_latitude);
    }
    if (_cursorIndexOfRotatedLatitude != -1) {
      final double _tmpRotated_longitude;
      _tmpRotated_longitude = cursor.getDouble(_cursorIndexOfRotatedLatitude);
      _entity.setRotated_longitude(_tmpRotated_longitude);
    }
    if (_cursorIndexOfLatitude != -1) {
      final Double _tmpLatitude;
      // A present but NULL coordinate becomes a null Double, not a number.
      if (cursor.isNull(_cursorIndexOfLatitude)) {
        _tmpLatitude = null;
      } else {
        _tmpLatitude = cursor.getDouble(_cursorIndexOfLatitude);
      }
      _entity.setLatitude(_tmpLatitude);
    }
    if (_cursorIndexOfLongitude != -1) {
      final Double _tmpLongitude;
      if (cursor.isNull(_cursorIndexOfLongitude)) {
        _tmpLongitude = null;
      } else {
        _tmpLongitude = cursor.getDouble(_cursorIndexOfLongitude);
      }
      _entity.setLongitude(_tmpLongitude);
    }
    if (_cursorIndexOfServerId != -1) {
      final long _tmpServer_id;
      _tmpServer_id = cursor.getLong(_cursorIndexOfServerId);
      _entity.setServerId(_tmpServer_id);
    }
    // The entity is always returned, even when the cursor held none of the expected columns.
    return _entity;
  }
}
