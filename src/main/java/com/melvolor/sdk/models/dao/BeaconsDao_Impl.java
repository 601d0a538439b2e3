/*
 * Maps CBeacon objects to and from rows of the floor_item_beacons SQLite table through Room's
 * runtime helpers, against a RoomDatabase handed to the constructor. Writes go through prebuilt
 * statements held in fields: an INSERT OR REPLACE adapter, a delete-by-server_id adapter and two
 * shared DELETE statements. Each write method runs inside its own transaction, which commits only
 * if setTransactionSuccessful is reached. Every blocking read except getNearby acquires a pooled
 * RoomSQLiteQuery, binds its arguments, walks a Cursor and copies the 30 columns into CBeacon
 * setters, then closes the cursor and releases the query in finally. The Rx variants bind the same
 * queries immediately but run them only when the returned Single is subscribed. The two nearby
 * lookups run a query supplied by the caller through a mapper that tolerates missing columns.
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
import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.melvolor.sdk.models.CBeacon;

import io.reactivex.rxjava3.core.Single;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * All reads and writes target the one table floor_item_beacons, and every instance method works
 * through the __db given to the constructor; the annotation only suppresses unchecked and
 * deprecation warnings and has no effect at run time.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class BeaconsDao_Impl implements BeaconsDao {
  // Database that every statement and query here runs against; its beginTransaction and
  // endTransaction pairs give the write methods their all-or-nothing behavior, and DBUtil.query
  // uses it to open the cursors for reads.
  private final RoomDatabase __db;

  // Reusable insert statement shared by add and addAll. Both rely on its INSERT OR REPLACE
  // wording, so adding a beacon that collides with an existing row on a unique or primary key
  // overwrites that row instead of failing with a constraint error.
  private final EntityInsertionAdapter<CBeacon> __insertionAdapterOfCBeacon;

  // Deletes one row per CBeacon by matching only its server_id; every other field of the passed
  // object is ignored, so a beacon that carries nothing but the right server id deletes the same
  // row as a fully loaded one.
  private final EntityDeletionOrUpdateAdapter<CBeacon> __deletionAdapterOfCBeacon;

  // Shared DELETE with one server_id placeholder, used only by delete(long); acquire hands out the
  // compiled statement and release must follow it so the next call can reuse that statement.
  private final SharedSQLiteStatement __preparedStmtOfDelete;

  // Shared DELETE with no placeholder and no WHERE clause, used only by clear to empty the table.
  private final SharedSQLiteStatement __preparedStmtOfClear;

  // Only builds the statement holders; each one turns its createQuery text into a
  // SupportSQLiteStatement the first time it is acquired, so constructing the DAO does no database
  // work.
  public BeaconsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // createQuery supplies the SQL once, and bind fills the 30 placeholders for each entity before
    // every execution, so the column list and the bind indexes below must stay in the same order.
    this.__insertionAdapterOfCBeacon = new EntityInsertionAdapter<CBeacon>(__db) {
      @Override
      protected String createQuery() {
        // Columns and placeholders are positional: the 1st ? is beacon_id, the 19th is region, the
        // 26th is floor and the 30th is server_id, matching the bind calls one to one. Adding a
        // column means adding a name, a ? and a bind at the same position; otherwise values land
        // in the wrong columns.
        return "INSERT OR REPLACE INTO `floor_item_beacons` (`beacon_id`,`image_id`,`label_text`,`lat`,`lng`,`mac_address`,`manufacturer`,`uuid`,`description`,`weight`,`minor_value`,`major_value`,`power`,`advertising_interval`,`notification_text`,`notification_image_url`,`notification_draw_path`,`garage_id`,`region`,`alwaysShow`,`rotation`,`privacy`,`min_zoom`,`max_zoom`,`customZoom`,`floor`,`floor_item_building_id`,`latitude`,`longitude`,`server_id`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, CBeacon value) {
        // The numeric ids are bound with bindLong and no null check, unlike the string columns;
        // whatever the getter returns is written as is.
        stmt.bindLong(1, value.getBeacon_id());
        stmt.bindLong(2, value.getImage_id());
        // Reference-typed columns need an explicit bindNull because Android's bindString rejects
        // null; a null label is stored as SQL NULL, and every reader below turns that NULL back
        // into null.
        if (value.getLabelText() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getLabelText());
        }
        // lat and lng are written with bindDouble unconditionally, unlike latitude and longitude
        // at positions 28 and 29, which may be stored as NULL.
        stmt.bindDouble(4, value.getLat());
        stmt.bindDouble(5, value.getLng());
        if (value.getMacAddress() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getMacAddress());
        }
        if (value.getManufacturer() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getManufacturer());
        }
        if (value.getUuid() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getUuid());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getDescription());
        }
        // weight, minor, major, power and advertising interval go in through bindLong and are read
        // back with getInt by every reader in this class.
        stmt.bindLong(10, value.getWeight());
        stmt.bindLong(11, value.getMinorValue());
        stmt.bindLong(12, value.getMajorValue());
        stmt.bindLong(13, value.getPower());
        stmt.bindLong(14, value.getAdvertisingInterval());
        if (value.getNotificationText() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getNotificationText());
        }
        if (value.getNotificationImageUrl() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getNotificationImageUrl());
        }
        final int _tmp;
        // SQLite has no boolean type, so the flag is stored as 1 for true and 0 for false; the
        // readers treat any non-zero value as true.
        _tmp = value.isNotificationDrawPath() ? 1 : 0;
        stmt.bindLong(17, _tmp);
        stmt.bindLong(18, value.getGarageId());
        // The region id is written to the column named region, which is the column getByRegion
        // filters on.
        stmt.bindLong(19, value.getRegionId());
        final int _tmp_1;
        _tmp_1 = value.isAlwaysShow() ? 1 : 0;
        stmt.bindLong(20, _tmp_1);
        // rotation is bound with bindDouble but read back with getFloat, so the stored value comes
        // out at float precision.
        stmt.bindDouble(21, value.getRotation());
        if (value.getPrivacy() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.getPrivacy());
        }
        stmt.bindDouble(23, value.getMinZoom());
        stmt.bindDouble(24, value.getMaxZoom());
        final int _tmp_2;
        _tmp_2 = value.isCustomZoom() ? 1 : 0;
        stmt.bindLong(25, _tmp_2);
        // The floor id lands in the column named floor and the building id in
        // floor_item_building_id; getByFloor filters on floor.
        stmt.bindLong(26, value.getFloorId());
        stmt.bindLong(27, value.getBuildingId());
        // latitude and longitude are compared with null, so their getters return a reference type;
        // the check keeps a null from being unboxed, and a missing coordinate is stored as NULL
        // rather than 0.
        if (value.getLatitude() == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindDouble(28, value.getLatitude());
        }
        if (value.getLongitude() == null) {
          stmt.bindNull(29);
        } else {
          stmt.bindDouble(29, value.getLongitude());
        }
        // server_id is bound last, at position 30; the deletion adapter, delete(long), get(long)
        // and getWithRx(long) all locate rows by this value alone.
        stmt.bindLong(30, value.getServerId());
      }
    };
    // Backs delete(CBeacon) and delete(List): handle runs the DELETE for one entity and
    // handleMultiple runs it once per element, rebinding the single placeholder each time.
    this.__deletionAdapterOfCBeacon = new EntityDeletionOrUpdateAdapter<CBeacon>(__db) {
      @Override
      protected String createQuery() {
        return "DELETE FROM `floor_item_beacons` WHERE `server_id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, CBeacon value) {
        // Only server_id is bound; when no row has it, the DELETE affects zero rows and raises no
        // error.
        stmt.bindLong(1, value.getServerId());
      }
    };
    // Unlike the adapters, this statement takes its argument from the caller rather than from an
    // entity, so a row can be removed knowing only its id.
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // LIKE compares the text forms of both sides, so with an integer argument and no wildcard
        // characters it removes the rows whose server_id has the same text; for example 42 matches
        // 42 but not 420. The adapter above uses = on the same column.
        final String _query = "Delete from floor_item_beacons where server_id like ?";
        return _query;
      }
    };
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // No WHERE clause: every row in floor_item_beacons is deleted, whatever its floor, region
        // or building.
        final String _query = "Delete from floor_item_beacons";
        return _query;
      }
    };
  }

  // Inserts the whole list in one transaction, so either every row is written or, if any insert
  // throws, none is. Because of INSERT OR REPLACE, a later element that collides on a unique key
  // with an earlier one replaces it. An empty list commits a transaction that writes nothing.
  @Override
  public void addAll(final List<CBeacon> beacons) {
    // Throws if called from inside a suspending transaction, so this blocking work is never mixed
    // into one.
    __db.assertNotSuspendingTransaction();
    // The transaction is opened before the try, so the endTransaction in finally runs only once
    // the transaction has really begun.
    __db.beginTransaction();
    try {
      // insert with a list binds and executes the shared statement once per element, reusing one
      // compiled statement for the whole list.
      __insertionAdapterOfCBeacon.insert(beacons);
      // Reached only after every insert returns; if one throws, this line is skipped and
      // endTransaction rolls back all rows written so far.
      __db.setTransactionSuccessful();
    } finally {
      // Closes the transaction in every case, committing it if marked successful and rolling it
      // back otherwise; an exception still propagates to the caller.
      __db.endTransaction();
    }
  }

  // Single-entity form of addAll with the same replace-on-conflict rule. If the caller already
  // holds a transaction, this one nests inside it, and its write becomes permanent only when the
  // outer one commits.
  @Override
  public void add(final CBeacon beacon) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfCBeacon.insert(beacon);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Removes the row whose server_id equals this beacon's server id; no other field is compared.
  @Override
  public void delete(final CBeacon beacon) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of rows affected, which is dropped here, so passing a beacon
      // that is not in the table does nothing and raises no error.
      __deletionAdapterOfCBeacon.handle(beacon);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Deletes every listed beacon in one transaction, so a failure part way through rolls back the
  // deletions already made. A duplicate in the list has no effect, because its second DELETE
  // matches no row.
  @Override
  public void delete(final List<CBeacon> beacons) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfCBeacon.handleMultiple(beacons);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Removes rows by a raw server id without building a CBeacon, through the LIKE statement shown
  // in the constructor.
  @Override
  public void delete(final long serverId) {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired and bound before the transaction begins; release sits in
    // the outer finally, so the statement goes back even if begin, execute or commit throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, serverId);
    try {
      __db.beginTransaction();
      try {
        // executeUpdateDelete returns how many rows were removed; the count is dropped, so
        // deleting an id that is absent is not an error.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      // Returns the statement to its shared holder, so a later delete(long) reuses it instead of
      // compiling a new one.
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  // Empties floor_item_beacons in one transaction; it follows the same acquire, transact and
  // release order as delete(long) but binds nothing.
  @Override
  public void clear() {
    __db.assertNotSuspendingTransaction();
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

  // Loads at most one beacon by server id and returns null when none matches, rather than
  // throwing; getWithRx(long) turns the same empty result into an error instead.
  @Override
  public CBeacon get(final long serverId) {
    // With limit 1, if several rows share the server id only one comes back, and which one is left
    // to SQLite because there is no ORDER BY.
    final String _sql = "Select * from floor_item_beacons where server_id like ? limit 1";
    // Takes a query object from Room's pool sized for one argument; the release in finally returns
    // it to the pool, and it must not be used after that.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, serverId);
    __db.assertNotSuspendingTransaction();
    // The false argument opens the cursor without copying it and null means no cancellation
    // signal; the cursor stays open until the finally block closes it.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once per query, so the order of SELECT * need not
      // match the insert list; getColumnIndexOrThrow throws if a column is absent from the result.
      final int _cursorIndexOfBeaconId = CursorUtil.getColumnIndexOrThrow(_cursor, "beacon_id");
      final int _cursorIndexOfImageId = CursorUtil.getColumnIndexOrThrow(_cursor, "image_id");
      final int _cursorIndexOfLabelText = CursorUtil.getColumnIndexOrThrow(_cursor, "label_text");
      final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
      final int _cursorIndexOfLng = CursorUtil.getColumnIndexOrThrow(_cursor, "lng");
      final int _cursorIndexOfMacAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "mac_address");
      final int _cursorIndexOfManufacturer = CursorUtil.getColumnIndexOrThrow(_cursor, "manufacturer");
      final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfWeight = CursorUtil.getColumnIndexOrThrow(_cursor, "weight");
      final int _cursorIndexOfMinorValue = CursorUtil.getColumnIndexOrThrow(_cursor, "minor_value");
      final int _cursorIndexOfMajorValue = CursorUtil.getColumnIndexOrThrow(_cursor, "major_value");
      final int _cursorIndexOfPower = CursorUtil.getColumnIndexOrThrow(_cursor, "power");
      final int _cursorIndexOfAdvertisingInterval = CursorUtil.getColumnIndexOrThrow(_cursor, "advertising_interval");
      final int _cursorIndexOfNotificationText = CursorUtil.getColumnIndexOrThrow(_cursor, "notification_text");
      final int _cursorIndexOfNotificationImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "notification_image_url");
      final int _cursorIndexOfNotificationDrawPath = CursorUtil.getColumnIndexOrThrow(_cursor, "notification_draw_path");
      final int _cursorIndexOfGarageId = CursorUtil.getColumnIndexOrThrow(_cursor, "garage_id");
      final int _cursorIndexOfRegionId = CursorUtil.getColumnIndexOrThrow(_cursor, "region");
      final int _cursorIndexOfAlwaysShow = CursorUtil.getColumnIndexOrThrow(_cursor, "alwaysShow");
      final int _cursorIndexOfRotation = CursorUtil.getColumnIndexOrThrow(_cursor, "rotation");
      final int _cursorIndexOfPrivacy = CursorUtil.getColumnIndexOrThrow(_cursor, "privacy");
      final int _cursorIndexOfMinZoom = CursorUtil.getColumnIndexOrThrow(_cursor, "min_zoom");
      final int _cursorIndexOfMaxZoom = CursorUtil.getColumnIndexOrThrow(_cursor, "max_zoom");
      final int _cursorIndexOfCustomZoom = CursorUtil.getColumnIndexOrThrow(_cursor, "customZoom");
      // Columns and fields are named differently in three places: floor feeds setFloorId, region
      // feeds setRegionId and floor_item_building_id feeds setBuildingId, so a search for one name
      // also needs the other.
      final int _cursorIndexOfFloorId = CursorUtil.getColumnIndexOrThrow(_cursor, "floor");
      final int _cursorIndexOfBuildingId = CursorUtil.getColumnIndexOrThrow(_cursor, "floor_item_building_id");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
      final CBeacon _result;
      // moveToFirst is false for an empty result, which leaves _result null; when it is true, each
      // of the 30 columns is copied into a fresh CBeacon through its setter.
      if(_cursor.moveToFirst()) {
        _result = new CBeacon();
        final long _tmpBeacon_id;
        _tmpBeacon_id = _cursor.getLong(_cursorIndexOfBeaconId);
        _result.setBeacon_id(_tmpBeacon_id);
        final long _tmpImage_id;
        _tmpImage_id = _cursor.getLong(_cursorIndexOfImageId);
        _result.setImage_id(_tmpImage_id);
        final String _tmpLabelText;
        // String columns are checked with isNull first, so a stored NULL reaches the setter as an
        // explicit null.
        if (_cursor.isNull(_cursorIndexOfLabelText)) {
          _tmpLabelText = null;
        } else {
          _tmpLabelText = _cursor.getString(_cursorIndexOfLabelText);
        }
        _result.setLabelText(_tmpLabelText);
        final double _tmpLat;
        _tmpLat = _cursor.getDouble(_cursorIndexOfLat);
        _result.setLat(_tmpLat);
        final double _tmpLng;
        _tmpLng = _cursor.getDouble(_cursorIndexOfLng);
        _result.setLng(_tmpLng);
        final String _tmpMacAddress;
        if (_cursor.isNull(_cursorIndexOfMacAddress)) {
          _tmpMacAddress = null;
        } else {
          _tmpMacAddress = _cursor.getString(_cursorIndexOfMacAddress);
        }
        _result.setMacAddress(_tmpMacAddress);
        final String _tmpManufacturer;
        if (_cursor.isNull(_cursorIndexOfManufacturer)) {
          _tmpManufacturer = null;
        } else {
          _tmpManufacturer = _cursor.getString(_cursorIndexOfManufacturer);
        }
        _result.setManufacturer(_tmpManufacturer);
        final String _tmpUuid;
        if (_cursor.isNull(_cursorIndexOfUuid)) {
          _tmpUuid = null;
        } else {
          _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
        }
        _result.setUuid(_tmpUuid);
        final String _tmpDescription;
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _tmpDescription = null;
        } else {
          _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        }
        _result.setDescription(_tmpDescription);
        final int _tmpWeight;
        _tmpWeight = _cursor.getInt(_cursorIndexOfWeight);
        _result.setWeight(_tmpWeight);
        final int _tmpMinorValue;
        _tmpMinorValue = _cursor.getInt(_cursorIndexOfMinorValue);
        _result.setMinorValue(_tmpMinorValue);
        final int _tmpMajorValue;
        _tmpMajorValue = _cursor.getInt(_cursorIndexOfMajorValue);
        _result.setMajorValue(_tmpMajorValue);
        final int _tmpPower;
        _tmpPower = _cursor.getInt(_cursorIndexOfPower);
        _result.setPower(_tmpPower);
        final int _tmpAdvertisingInterval;
        _tmpAdvertisingInterval = _cursor.getInt(_cursorIndexOfAdvertisingInterval);
        _result.setAdvertisingInterval(_tmpAdvertisingInterval);
        final String _tmpNotificationText;
        if (_cursor.isNull(_cursorIndexOfNotificationText)) {
          _tmpNotificationText = null;
        } else {
          _tmpNotificationText = _cursor.getString(_cursorIndexOfNotificationText);
        }
        _result.setNotificationText(_tmpNotificationText);
        final String _tmpNotificationImageUrl;
        if (_cursor.isNull(_cursorIndexOfNotificationImageUrl)) {
          _tmpNotificationImageUrl = null;
        } else {
          _tmpNotificationImageUrl = _cursor.getString(_cursorIndexOfNotificationImageUrl);
        }
        _result.setNotificationImageUrl(_tmpNotificationImageUrl);
        final boolean _tmpNotificationDrawPath;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfNotificationDrawPath);
        // Reverses the 1/0 encoding used by the insert adapter: any non-zero integer reads as
        // true, so a stored 2 gives true and only 0 gives false.
        _tmpNotificationDrawPath = _tmp != 0;
        _result.setNotificationDrawPath(_tmpNotificationDrawPath);
        final long _tmpGarageId;
        _tmpGarageId = _cursor.getLong(_cursorIndexOfGarageId);
        _result.setGarageId(_tmpGarageId);
        final long _tmpRegionId;
        _tmpRegionId = _cursor.getLong(_cursorIndexOfRegionId);
        _result.setRegionId(_tmpRegionId);
        final boolean _tmpAlwaysShow;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfAlwaysShow);
        _tmpAlwaysShow = _tmp_1 != 0;
        _result.setAlwaysShow(_tmpAlwaysShow);
        final float _tmpRotation;
        // rotation, min_zoom and max_zoom are read with getFloat, matching the float setters, even
        // though the insert adapter wrote them with bindDouble.
        _tmpRotation = _cursor.getFloat(_cursorIndexOfRotation);
        _result.setRotation(_tmpRotation);
        final String _tmpPrivacy;
        if (_cursor.isNull(_cursorIndexOfPrivacy)) {
          _tmpPrivacy = null;
        } else {
          _tmpPrivacy = _cursor.getString(_cursorIndexOfPrivacy);
        }
        _result.setPrivacy(_tmpPrivacy);
        final float _tmpMinZoom;
        _tmpMinZoom = _cursor.getFloat(_cursorIndexOfMinZoom);
        _result.setMinZoom(_tmpMinZoom);
        final float _tmpMaxZoom;
        _tmpMaxZoom = _cursor.getFloat(_cursorIndexOfMaxZoom);
        _result.setMaxZoom(_tmpMaxZoom);
        final boolean _tmpCustomZoom;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfCustomZoom);
        _tmpCustomZoom = _tmp_2 != 0;
        _result.setCustomZoom(_tmpCustomZoom);
        final long _tmpFloorId;
        _tmpFloorId = _cursor.getLong(_cursorIndexOfFloorId);
        _result.setFloorId(_tmpFloorId);
        final long _tmpBuildingId;
        _tmpBuildingId = _cursor.getLong(_cursorIndexOfBuildingId);
        _result.setBuildingId(_tmpBuildingId);
        // Unlike lat and lng, latitude and longitude keep a stored NULL as null, so a caller can
        // tell a missing coordinate from 0.0.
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
        // server_id is read with getLong and no null check, like the other numeric ids.
        final long _tmpServerId;
        _tmpServerId = _cursor.getLong(_cursorIndexOfServerId);
        _result.setServerId(_tmpServerId);
      } else {
        // No matching row: the method returns null, so callers must check for it.
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed before the pooled query is released, and both happen even if a column
      // lookup or a setter throws.
      _cursor.close();
      _statement.release();
    }
  }

  // Looks up one beacon by its uuid together with its minor and major values; all three must
  // match, and null comes back when no row does.
  @Override
  public CBeacon get(final String uuid, final int minor, final int major) {
    // Plain equality is used here rather than LIKE, so the stored uuid text must be equal to the
    // argument under the column's collation.
    final String _sql = "Select * from floor_item_beacons where uuid = ? and minor_value = ? and major_value = ? limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    // A null uuid is bound as SQL NULL; since uuid = NULL is never true in SQL, such a call
    // matches no row and returns null.
    if (uuid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, uuid);
    }
    _argIndex = 2;
    // minor and major are bound in WHERE clause order, position 2 for minor_value and 3 for
    // major_value; get(u, 5, 7) finds a row with minor_value 5 and major_value 7, not the reverse.
    _statement.bindLong(_argIndex, minor);
    _argIndex = 3;
    _statement.bindLong(_argIndex, major);
    // The assertion runs after binding but before the cursor opens, so the database is not touched
    // unless it passes.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfBeaconId = CursorUtil.getColumnIndexOrThrow(_cursor, "beacon_id");
      final int _cursorIndexOfImageId = CursorUtil.getColumnIndexOrThrow(_cursor, "image_id");
      final int _cursorIndexOfLabelText = CursorUtil.getColumnIndexOrThrow(_cursor, "label_text");
      final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
      final int _cursorIndexOfLng = CursorUtil.getColumnIndexOrThrow(_cursor, "lng");
      final int _cursorIndexOfMacAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "mac_address");
      final int _cursorIndexOfManufacturer = CursorUtil.getColumnIndexOrThrow(_cursor, "manufacturer");
      final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfWeight = CursorUtil.getColumnIndexOrThrow(_cursor, "weight");
      final int _cursorIndexOfMinorValue = CursorUtil.getColumnIndexOrThrow(_cursor, "minor_value");
      final int _cursorIndexOfMajorValue = CursorUtil.getColumnIndexOrThrow(_cursor, "major_value");
      final int _cursorIndexOfPower = CursorUtil.getColumnIndexOrThrow(_cursor, "power");
      final int _cursorIndexOfAdvertisingInterval = CursorUtil.getColumnIndexOrThrow(_cursor, "advertising_interval");
      final int _cursorIndexOfNotificationText = CursorUtil.getColumnIndexOrThrow(_cursor, "notification_text");
      final int _cursorIndexOfNotificationImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "notification_image_url");
      final int _cursorIndexOfNotificationDrawPath = CursorUtil.getColumnIndexOrThrow(_cursor, "notification_draw_path");
      final int _cursorIndexOfGarageId = CursorUtil.getColumnIndexOrThrow(_cursor, "garage_id");
      final int _cursorIndexOfRegionId = CursorUtil.getColumnIndexOrThrow(_cursor, "region");
      final int _cursorIndexOfAlwaysShow = CursorUtil.getColumnIndexOrThrow(_cursor, "alwaysShow");
      final int _cursorIndexOfRotation = CursorUtil.getColumnIndexOrThrow(_cursor, "rotation");
      final int _cursorIndexOfPrivacy = CursorUtil.getColumnIndexOrThrow(_cursor, "privacy");
      final int _cursorIndexOfMinZoom = CursorUtil.getColumnIndexOrThrow(_cursor, "min_zoom");
      final int _cursorIndexOfMaxZoom = CursorUtil.getColumnIndexOrThrow(_cursor, "max_zoom");
      final int _cursorIndexOfCustomZoom = CursorUtil.getColumnIndexOrThrow(_cursor, "customZoom");
      final int _cursorIndexOfFloorId = CursorUtil.getColumnIndexOrThrow(_cursor, "floor");
      final int _cursorIndexOfBuildingId = CursorUtil.getColumnIndexOrThrow(_cursor, "floor_item_building_id");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
      final CBeacon _result;
      // The copy into CBeacon is the same as in get(long); only the lookup differs.
      if(_cursor.moveToFirst()) {
        _result = new CBeacon();
        final long _tmpBeacon_id;
        _tmpBeacon_id = _cursor.getLong(_cursorIndexOfBeaconId);
        _result.setBeacon_id(_tmpBeacon_id);
        final long _tmpImage_id;
        _tmpImage_id = _cursor.getLong(_cursorIndexOfImageId);
        _result.setImage_id(_tmpImage_id);
        final String _tmpLabelText;
        if (_cursor.isNull(_cursorIndexOfLabelText)) {
          _tmpLabelText = null;
        } else {
          _tmpLabelText = _cursor.getString(_cursorIndexOfLabelText);
        }
        _result.setLabelText(_tmpLabelText);
        final double _tmpLat;
        _tmpLat = _cursor.getDouble(_cursorIndexOfLat);
        _result.setLat(_tmpLat);
        final double _tmpLng;
        _tmpLng = _cursor.getDouble(_cursorIndexOfLng);
        _result.setLng(_tmpLng);
        final String _tmpMacAddress;
        if (_cursor.isNull(_cursorIndexOfMacAddress)) {
          _tmpMacAddress = null;
        } else {
          _tmpMacAddress = _cursor.getString(_cursorIndexOfMacAddress);
        }
        _result.setMacAddress(_tmpMacAddress);
        final String _tmpManufacturer;
        if (_cursor.isNull(_cursorIndexOfManufacturer)) {
          _tmpManufacturer = null;
        } else {
          _tmpManufacturer = _cursor.getString(_cursorIndexOfManufacturer);
        }
        _result.setManufacturer(_tmpManufacturer);
        final String _tmpUuid;
        if (_cursor.isNull(_cursorIndexOfUuid)) {
          _tmpUuid = null;
        } else {
          _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
        }
        _result.setUuid(_tmpUuid);
        final String _tmpDescription;
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _tmpDescription = null;
        } else {
          _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        }
        _result.setDescription(_tmpDescription);
        final int _tmpWeight;
        _tmpWeight = _cursor.getInt(_cursorIndexOfWeight);
        _result.setWeight(_tmpWeight);
        final int _tmpMinorValue;
        _tmpMinorValue = _cursor.getInt(_cursorIndexOfMinorValue);
        _result.setMinorValue(_tmpMinorValue);
        final int _tmpMajorValue;
        _tmpMajorValue = _cursor.getInt(_cursorIndexOfMajorValue);
        _result.setMajorValue(_tmpMajorValue);
        final int _tmpPower;
        _tmpPower = _cursor.getInt(_cursorIndexOfPower);
        _result.setPower(_tmpPower);
        final int _tmpAdvertisingInterval;
        _tmpAdvertisingInterval = _cursor.getInt(_cursorIndexOfAdvertisingInterval);
        _result.setAdvertisingInterval(_tmpAdvertisingInterval);
        final String _tmpNotificationText;
        if (_cursor.isNull(_cursorIndexOfNotificationText)) {
          _tmpNotificationText = null;
        } else {
          _tmpNotificationText = _cursor.getString(_cursorIndexOfNotificationText);
        }
        _result.setNotificationText(_tmpNotificationText);
        final String _tmpNotificationImageUrl;
        if (_cursor.isNull(_cursorIndexOfNotificationImageUrl)) {
          _tmpNotificationImageUrl = null;
        } else {
          _tmpNotificationImageUrl = _cursor.getString(_cursorIndexOfNotificationImageUrl);
        }
        _result.setNotificationImageUrl(_tmpNotificationImageUrl);
        final boolean _tmpNotificationDrawPath;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfNotificationDrawPath);
        _tmpNotificationDrawPath = _tmp != 0;
        _result.setNotificationDrawPath(_tmpNotificationDrawPath);
        final long _tmpGarageId;
        _tmpGarageId = _cursor.getLong(_cursorIndexOfGarageId);
        _result.setGarageId(_tmpGarageId);
        final long _tmpRegionId;
        _tmpRegionId = _cursor.getLong(_cursorIndexOfRegionId);
        _result.setRegionId(_tmpRegionId);
        final boolean _tmpAlwaysShow;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfAlwaysShow);
        _tmpAlwaysShow = _tmp_1 != 0;
        _result.setAlwaysShow(_tmpAlwaysShow);
        final float _tmpRotation;
        _tmpRotation = _cursor.getFloat(_cursorIndexOfRotation);
        _result.setRotation(_tmpRotation);
        final String _tmpPrivacy;
        if (_cursor.isNull(_cursorIndexOfPrivacy)) {
          _tmpPrivacy = null;
        } else {
          _tmpPrivacy = _cursor.getString(_cursorIndexOfPrivacy);
        }
        _result.setPrivacy(_tmpPrivacy);
        final float _tmpMinZoom;
        _tmpMinZoom = _cursor.getFloat(_cursorIndexOfMinZoom);
        _result.setMinZoom(_tmpMinZoom);
        final float _tmpMaxZoom;
        _tmpMaxZoom = _cursor.getFloat(_cursorIndexOfMaxZoom);
        _result.setMaxZoom(_tmpMaxZoom);
        final boolean _tmpCustomZoom;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfCustomZoom);
        _tmpCustomZoom = _tmp_2 != 0;
        _result.setCustomZoom(_tmpCustomZoom);
        final long _tmpFloorId;
        _tmpFloorId = _cursor.getLong(_cursorIndexOfFloorId);
        _result.setFloorId(_tmpFloorId);
        final long _tmpBuildingId;
        _tmpBuildingId = _cursor.getLong(_cursorIndexOfBuildingId);
        _result.setBuildingId(_tmpBuildingId);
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
        // Same null result as get(long) when the three values match no row.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Reactive form of get(long): the query is prepared and bound now but runs only when the
  // returned Single is subscribed, and each subscription runs it again. An empty result becomes an
  // EmptyResultSetException error instead of null, because a Single cannot emit null.
  @Override
  public Single<CBeacon> getWithRx(final long serverId) {
    // Same SQL text as get(long), so the text comparison made by LIKE and the one-row limit apply
    // here too.
    final String _sql = "Select * from floor_item_beacons where server_id like ? limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, serverId);
    // createSingle wraps the Callable: its return value becomes the success value, and the
    // EmptyResultSetException it throws for a missing row becomes the error.
    return RxRoom.createSingle(new Callable<CBeacon>() {
      @Override
      public CBeacon call() throws Exception {
        // The cursor is opened only inside call(), that is at subscription time, never while
        // getWithRx itself is running; unlike the blocking readers, no
        // assertNotSuspendingTransaction check is made here.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfBeaconId = CursorUtil.getColumnIndexOrThrow(_cursor, "beacon_id");
          final int _cursorIndexOfImageId = CursorUtil.getColumnIndexOrThrow(_cursor, "image_id");
          final int _cursorIndexOfLabelText = CursorUtil.getColumnIndexOrThrow(_cursor, "label_text");
          final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
          final int _cursorIndexOfLng = CursorUtil.getColumnIndexOrThrow(_cursor, "lng");
          final int _cursorIndexOfMacAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "mac_address");
          final int _cursorIndexOfManufacturer = CursorUtil.getColumnIndexOrThrow(_cursor, "manufacturer");
          final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfWeight = CursorUtil.getColumnIndexOrThrow(_cursor, "weight");
          final int _cursorIndexOfMinorValue = CursorUtil.getColumnIndexOrThrow(_cursor, "minor_value");
          final int _cursorIndexOfMajorValue = CursorUtil.getColumnIndexOrThrow(_cursor, "major_value");
          final int _cursorIndexOfPower = CursorUtil.getColumnIndexOrThrow(_cursor, "power");
          final int _cursorIndexOfAdvertisingInterval = CursorUtil.getColumnIndexOrThrow(_cursor, "advertising_interval");
          final int _cursorIndexOfNotificationText = CursorUtil.getColumnIndexOrThrow(_cursor, "notification_text");
          final int _cursorIndexOfNotificationImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "notification_image_url");
          final int _cursorIndexOfNotificationDrawPath = CursorUtil.getColumnIndexOrThrow(_cursor, "notification_draw_path");
          final int _cursorIndexOfGarageId = CursorUtil.getColumnIndexOrThrow(_cursor, "garage_id");
          final int _cursorIndexOfRegionId = CursorUtil.getColumnIndexOrThrow(_cursor, "region");
          final int _cursorIndexOfAlwaysShow = CursorUtil.getColumnIndexOrThrow(_cursor, "alwaysShow");
          final int _cursorIndexOfRotation = CursorUtil.getColumnIndexOrThrow(_cursor, "rotation");
          final int _cursorIndexOfPrivacy = CursorUtil.getColumnIndexOrThrow(_cursor, "privacy");
          final int _cursorIndexOfMinZoom = CursorUtil.getColumnIndexOrThrow(_cursor, "min_zoom");
          final int _cursorIndexOfMaxZoom = CursorUtil.getColumnIndexOrThrow(_cursor, "max_zoom");
          final int _cursorIndexOfCustomZoom = CursorUtil.getColumnIndexOrThrow(_cursor, "customZoom");
          final int _cursorIndexOfFloorId = CursorUtil.getColumnIndexOrThrow(_cursor, "floor");
          final int _cursorIndexOfBuildingId = CursorUtil.getColumnIndexOrThrow(_cursor, "floor_item_building_id");
          final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
          final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
          final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
          final CBeacon _result;
          // moveToFirst looks only at the first row; limit 1 already keeps the result to at most
          // one.
          if(_cursor.moveToFirst()) {
            _result = new CBeacon();
            final long _tmpBeacon_id;
            _tmpBeacon_id = _cursor.getLong(_cursorIndexOfBeaconId);
            _result.setBeacon_id(_tmpBeacon_id);
            final long _tmpImage_id;
            _tmpImage_id = _cursor.getLong(_cursorIndexOfImageId);
            _result.setImage_id(_tmpImage_id);
            final String _tmpLabelText;
            if (_cursor.isNull(_cursorIndexOfLabelText)) {
              _tmpLabelText = null;
            } else {
              _tmpLabelText = _cursor.getString(_cursorIndexOfLabelText);
            }
            _result.setLabelText(_tmpLabelText);
            final double _tmpLat;
            _tmpLat = _cursor.getDouble(_cursorIndexOfLat);
            _result.setLat(_tmpLat);
            final double _tmpLng;
            _tmpLng = _cursor.getDouble(_cursorIndexOfLng);
            _result.setLng(_tmpLng);
            final String _tmpMacAddress;
            if (_cursor.isNull(_cursorIndexOfMacAddress)) {
              _tmpMacAddress = null;
            } else {
              _tmpMacAddress = _cursor.getString(_cursorIndexOfMacAddress);
            }
            _result.setMacAddress(_tmpMacAddress);
            final String _tmpManufacturer;
            if (_cursor.isNull(_cursorIndexOfManufacturer)) {
              _tmpManufacturer = null;
            } else {
              _tmpManufacturer = _cursor.getString(_cursorIndexOfManufacturer);
            }
            _result.setManufacturer(_tmpManufacturer);
            final String _tmpUuid;
            if (_cursor.isNull(_cursorIndexOfUuid)) {
              _tmpUuid = null;
            } else {
              _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
            }
            _result.setUuid(_tmpUuid);
            final String _tmpDescription;
            if (_cursor.isNull(_cursorIndexOfDescription)) {
              _tmpDescription = null;
            } else {
              _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            }
            _result.setDescription(_tmpDescription);
            final int _tmpWeight;
            _tmpWeight = _cursor.getInt(_cursorIndexOfWeight);
            _result.setWeight(_tmpWeight);
            final int _tmpMinorValue;
            _tmpMinorValue = _cursor.getInt(_cursorIndexOfMinorValue);
            _result.setMinorValue(_tmpMinorValue);
            final int _tmpMajorValue;
            _tmpMajorValue = _cursor.getInt(_cursorIndexOfMajorValue);
            _result.setMajorValue(_tmpMajorValue);
            final int _tmpPower;
            _tmpPower = _cursor.getInt(_cursorIndexOfPower);
            _result.setPower(_tmpPower);
            final int _tmpAdvertisingInterval;
            _tmpAdvertisingInterval = _cursor.getInt(_cursorIndexOfAdvertisingInterval);
            _result.setAdvertisingInterval(_tmpAdvertisingInterval);
            final String _tmpNotificationText;
            if (_cursor.isNull(_cursorIndexOfNotificationText)) {
              _tmpNotificationText = null;
            } else {
              _tmpNotificationText = _cursor.getString(_cursorIndexOfNotificationText);
            }
            _result.setNotificationText(_tmpNotificationText);
            final String _tmpNotificationImageUrl;
            if (_cursor.isNull(_cursorIndexOfNotificationImageUrl)) {
              _tmpNotificationImageUrl = null;
            } else {
              _tmpNotificationImageUrl = _cursor.getString(_cursorIndexOfNotificationImageUrl);
            }
            _result.setNotificationImageUrl(_tmpNotificationImageUrl);
            final boolean _tmpNotificationDrawPath;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfNotificationDrawPath);
            _tmpNotificationDrawPath = _tmp != 0;
            _result.setNotificationDrawPath(_tmpNotificationDrawPath);
            final long _tmpGarageId;
            _tmpGarageId = _cursor.getLong(_cursorIndexOfGarageId);
            _result.setGarageId(_tmpGarageId);
            final long _tmpRegionId;
            _tmpRegionId = _cursor.getLong(_cursorIndexOfRegionId);
            _result.setRegionId(_tmpRegionId);
            final boolean _tmpAlwaysShow;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfAlwaysShow);
            _tmpAlwaysShow = _tmp_1 != 0;
            _result.setAlwaysShow(_tmpAlwaysShow);
            final float _tmpRotation;
            _tmpRotation = _cursor.getFloat(_cursorIndexOfRotation);
            _result.setRotation(_tmpRotation);
            final String _tmpPrivacy;
            if (_cursor.isNull(_cursorIndexOfPrivacy)) {
              _tmpPrivacy = null;
            } else {
              _tmpPrivacy = _cursor.getString(_cursorIndexOfPrivacy);
            }
            _result.setPrivacy(_tmpPrivacy);
            final float _tmpMinZoom;
            _tmpMinZoom = _cursor.getFloat(_cursorIndexOfMinZoom);
            _result.setMinZoom(_tmpMinZoom);
            final float _tmpMaxZoom;
            _tmpMaxZoom = _cursor.getFloat(_cursorIndexOfMaxZoom);
            _result.setMaxZoom(_tmpMaxZoom);
            final boolean _tmpCustomZoom;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfCustomZoom);
            _tmpCustomZoom = _tmp_2 != 0;
            _result.setCustomZoom(_tmpCustomZoom);
            final long _tmpFloorId;
            _tmpFloorId = _cursor.getLong(_cursorIndexOfFloorId);
            _result.setFloorId(_tmpFloorId);
            final long _tmpBuildingId;
            _tmpBuildingId = _cursor.getLong(_cursorIndexOfBuildingId);
            _result.setBuildingId(_tmpBuildingId);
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
          if(_result == null) {
            // Turns the empty case into an error; the message carries the SQL text but not the
            // bound server id.
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
          }
          return _result;
        } finally {
          // Only the cursor is closed after each run; the bound statement is kept, so subscribing
          // to the same Single again reuses it.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The pooled query is released when this Callable is finalized rather than after a run,
        // which is what lets one Single be subscribed many times; when that happens is up to the
        // garbage collector.
        _statement.release();
      }
    });
  }

  // Reactive form of get(uuid, minor, major). The arguments, including a null uuid, are bound when
  // this method is called, so the Single always queries with those values.
  @Override
  public Single<CBeacon> getWithRx(final String uuid, final int minor, final int major) {
    final String _sql = "Select * from floor_item_beacons where uuid = ? and minor_value = ? and major_value = ? limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (uuid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, uuid);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, minor);
    _argIndex = 3;
    _statement.bindLong(_argIndex, major);
    // Same deferred pattern as getWithRx(long): nothing touches the database until subscription,
    // and every subscription queries again.
    return RxRoom.createSingle(new Callable<CBeacon>() {
      @Override
      public CBeacon call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfBeaconId = CursorUtil.getColumnIndexOrThrow(_cursor, "beacon_id");
          final int _cursorIndexOfImageId = CursorUtil.getColumnIndexOrThrow(_cursor, "image_id");
          final int _cursorIndexOfLabelText = CursorUtil.getColumnIndexOrThrow(_cursor, "label_text");
          final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
          final int _cursorIndexOfLng = CursorUtil.getColumnIndexOrThrow(_cursor, "lng");
          final int _cursorIndexOfMacAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "mac_address");
          final int _cursorIndexOfManufacturer = CursorUtil.getColumnIndexOrThrow(_cursor, "manufacturer");
          final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfWeight = CursorUtil.getColumnIndexOrThrow(_cursor, "weight");
          final int _cursorIndexOfMinorValue = CursorUtil.getColumnIndexOrThrow(_cursor, "minor_value");
          final int _cursorIndexOfMajorValue = CursorUtil.getColumnIndexOrThrow(_cursor, "major_value");
          final int _cursorIndexOfPower = CursorUtil.getColumnIndexOrThrow(_cursor, "power");
          final int _cursorIndexOfAdvertisingInterval = CursorUtil.getColumnIndexOrThrow(_cursor, "advertising_interval");
          final int _cursorIndexOfNotificationText = CursorUtil.getColumnIndexOrThrow(_cursor, "notification_text");
          final int _cursorIndexOfNotificationImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "notification_image_url");
          final int _cursorIndexOfNotificationDrawPath = CursorUtil.getColumnIndexOrThrow(_cursor, "notification_draw_path");
          final int _cursorIndexOfGarageId = CursorUtil.getColumnIndexOrThrow(_cursor, "garage_id");
          final int _cursorIndexOfRegionId = CursorUtil.getColumnIndexOrThrow(_cursor, "region");
          final int _cursorIndexOfAlwaysShow = CursorUtil.getColumnIndexOrThrow(_cursor, "alwaysShow");
          final int _cursorIndexOfRotation = CursorUtil.getColumnIndexOrThrow(_cursor, "rotation");
          final int _cursorIndexOfPrivacy = CursorUtil.getColumnIndexOrThrow(_cursor, "privacy");
          final int _cursorIndexOfMinZoom = CursorUtil.getColumnIndexOrThrow(_cursor, "min_zoom");
          final int _cursorIndexOfMaxZoom = CursorUtil.getColumnIndexOrThrow(_cursor, "max_zoom");
          final int _cursorIndexOfCustomZoom = CursorUtil.getColumnIndexOrThrow(_cursor, "customZoom");
          final int _cursorIndexOfFloorId = CursorUtil.getColumnIndexOrThrow(_cursor, "floor");
          final int _cursorIndexOfBuildingId = CursorUtil.getColumnIndexOrThrow(_cursor, "floor_item_building_id");
          final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
          final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
          final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
          final CBeacon _result;
          if(_cursor.moveToFirst()) {
            _result = new CBeacon();
            final long _tmpBeacon_id;
            _tmpBeacon_id = _cursor.getLong(_cursorIndexOfBeaconId);
            _result.setBeacon_id(_tmpBeacon_id);
            final long _tmpImage_id;
            _tmpImage_id = _cursor.getLong(_cursorIndexOfImageId);
            _result.setImage_id(_tmpImage_id);
            final String _tmpLabelText;
            if (_cursor.isNull(_cursorIndexOfLabelText)) {
              _tmpLabelText = null;
            } else {
              _tmpLabelText = _cursor.getString(_cursorIndexOfLabelText);
            }
            _result.setLabelText(_tmpLabelText);
            final double _tmpLat;
            _tmpLat = _cursor.getDouble(_cursorIndexOfLat);
            _result.setLat(_tmpLat);
            final double _tmpLng;
            _tmpLng = _cursor.getDouble(_cursorIndexOfLng);
            _result.setLng(_tmpLng);
            final String _tmpMacAddress;
            if (_cursor.isNull(_cursorIndexOfMacAddress)) {
              _tmpMacAddress = null;
            } else {
              _tmpMacAddress = _cursor.getString(_cursorIndexOfMacAddress);
            }
            _result.setMacAddress(_tmpMacAddress);
            final String _tmpManufacturer;
            if (_cursor.isNull(_cursorIndexOfManufacturer)) {
              _tmpManufacturer = null;
            } else {
              _tmpManufacturer = _cursor.getString(_cursorIndexOfManufacturer);
            }
            _result.setManufacturer(_tmpManufacturer);
            final String _tmpUuid;
            if (_cursor.isNull(_cursorIndexOfUuid)) {
              _tmpUuid = null;
            } else {
              _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
            }
            _result.setUuid(_tmpUuid);
            final String _tmpDescription;
            if (_cursor.isNull(_cursorIndexOfDescription)) {
              _tmpDescription = null;
            } else {
              _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            }
            _result.setDescription(_tmpDescription);
            final int _tmpWeight;
            _tmpWeight = _cursor.getInt(_cursorIndexOfWeight);
            _result.setWeight(_tmpWeight);
            final int _tmpMinorValue;
            _tmpMinorValue = _cursor.getInt(_cursorIndexOfMinorValue);
            _result.setMinorValue(_tmpMinorValue);
            final int _tmpMajorValue;
            _tmpMajorValue = _cursor.getInt(_cursorIndexOfMajorValue);
            _result.setMajorValue(_tmpMajorValue);
            final int _tmpPower;
            _tmpPower = _cursor.getInt(_cursorIndexOfPower);
            _result.setPower(_tmpPower);
            final int _tmpAdvertisingInterval;
            _tmpAdvertisingInterval = _cursor.getInt(_cursorIndexOfAdvertisingInterval);
            _result.setAdvertisingInterval(_tmpAdvertisingInterval);
            final String _tmpNotificationText;
            if (_cursor.isNull(_cursorIndexOfNotificationText)) {
              _tmpNotificationText = null;
            } else {
              _tmpNotificationText = _cursor.getString(_cursorIndexOfNotificationText);
            }
            _result.setNotificationText(_tmpNotificationText);
            final String _tmpNotificationImageUrl;
            if (_cursor.isNull(_cursorIndexOfNotificationImageUrl)) {
              _tmpNotificationImageUrl = null;
            } else {
              _tmpNotificationImageUrl = _cursor.getString(_cursorIndexOfNotificationImageUrl);
            }
            _result.setNotificationImageUrl(_tmpNotificationImageUrl);
            final boolean _tmpNotificationDrawPath;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfNotificationDrawPath);
            _tmpNotificationDrawPath = _tmp != 0;
            _result.setNotificationDrawPath(_tmpNotificationDrawPath);
            final long _tmpGarageId;
            _tmpGarageId = _cursor.getLong(_cursorIndexOfGarageId);
            _result.setGarageId(_tmpGarageId);
            final long _tmpRegionId;
            _tmpRegionId = _cursor.getLong(_cursorIndexOfRegionId);
            _result.setRegionId(_tmpRegionId);
            final boolean _tmpAlwaysShow;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfAlwaysShow);
            _tmpAlwaysShow = _tmp_1 != 0;
            _result.setAlwaysShow(_tmpAlwaysShow);
            final float _tmpRotation;
            _tmpRotation = _cursor.getFloat(_cursorIndexOfRotation);
            _result.setRotation(_tmpRotation);
            final String _tmpPrivacy;
            if (_cursor.isNull(_cursorIndexOfPrivacy)) {
              _tmpPrivacy = null;
            } else {
              _tmpPrivacy = _cursor.getString(_cursorIndexOfPrivacy);
            }
            _result.setPrivacy(_tmpPrivacy);
            final float _tmpMinZoom;
            _tmpMinZoom = _cursor.getFloat(_cursorIndexOfMinZoom);
            _result.setMinZoom(_tmpMinZoom);
            final float _tmpMaxZoom;
            _tmpMaxZoom = _cursor.getFloat(_cursorIndexOfMaxZoom);
            _result.setMaxZoom(_tmpMaxZoom);
            final boolean _tmpCustomZoom;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfCustomZoom);
            _tmpCustomZoom = _tmp_2 != 0;
            _result.setCustomZoom(_tmpCustomZoom);
            final long _tmpFloorId;
            _tmpFloorId = _cursor.getLong(_cursorIndexOfFloorId);
            _result.setFloorId(_tmpFloorId);
            final long _tmpBuildingId;
            _tmpBuildingId = _cursor.getLong(_cursorIndexOfBuildingId);
            _result.setBuildingId(_tmpBuildingId);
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
          // Same empty-result rule as getWithRx(long): a null uuid or a triple that matches no row
          // surfaces as an error, not as null.
          if(_result == null) {
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The statement stays bound to this call's three arguments for as long as the Callable
        // lives and goes back to the pool only on finalization.
        _statement.release();
      }
    });
  }

  // Returns every beacon whose floor column matches, in no guaranteed order since the query has no
  // ORDER BY; an empty list, never null, when none match.
  @Override
  public List<CBeacon> getByFloor(final long floor) {
    // LIKE on the integer floor id compares text: floor 3 matches rows stored with 3 but not 13 or
    // 30.
    final String _sql = "Select * from floor_item_beacons where floor like ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, floor);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfBeaconId = CursorUtil.getColumnIndexOrThrow(_cursor, "beacon_id");
      final int _cursorIndexOfImageId = CursorUtil.getColumnIndexOrThrow(_cursor, "image_id");
      final int _cursorIndexOfLabelText = CursorUtil.getColumnIndexOrThrow(_cursor, "label_text");
      final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
      final int _cursorIndexOfLng = CursorUtil.getColumnIndexOrThrow(_cursor, "lng");
      final int _cursorIndexOfMacAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "mac_address");
      final int _cursorIndexOfManufacturer = CursorUtil.getColumnIndexOrThrow(_cursor, "manufacturer");
      final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfWeight = CursorUtil.getColumnIndexOrThrow(_cursor, "weight");
      final int _cursorIndexOfMinorValue = CursorUtil.getColumnIndexOrThrow(_cursor, "minor_value");
      final int _cursorIndexOfMajorValue = CursorUtil.getColumnIndexOrThrow(_cursor, "major_value");
      final int _cursorIndexOfPower = CursorUtil.getColumnIndexOrThrow(_cursor, "power");
      final int _cursorIndexOfAdvertisingInterval = CursorUtil.getColumnIndexOrThrow(_cursor, "advertising_interval");
      final int _cursorIndexOfNotificationText = CursorUtil.getColumnIndexOrThrow(_cursor, "notification_text");
      final int _cursorIndexOfNotificationImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "notification_image_url");
      final int _cursorIndexOfNotificationDrawPath = CursorUtil.getColumnIndexOrThrow(_cursor, "notification_draw_path");
      final int _cursorIndexOfGarageId = CursorUtil.getColumnIndexOrThrow(_cursor, "garage_id");
      final int _cursorIndexOfRegionId = CursorUtil.getColumnIndexOrThrow(_cursor, "region");
      final int _cursorIndexOfAlwaysShow = CursorUtil.getColumnIndexOrThrow(_cursor, "alwaysShow");
      final int _cursorIndexOfRotation = CursorUtil.getColumnIndexOrThrow(_cursor, "rotation");
      final int _cursorIndexOfPrivacy = CursorUtil.getColumnIndexOrThrow(_cursor, "privacy");
      final int _cursorIndexOfMinZoom = CursorUtil.getColumnIndexOrThrow(_cursor, "min_zoom");
      final int _cursorIndexOfMaxZoom = CursorUtil.getColumnIndexOrThrow(_cursor, "max_zoom");
      final int _cursorIndexOfCustomZoom = CursorUtil.getColumnIndexOrThrow(_cursor, "customZoom");
      final int _cursorIndexOfFloorId = CursorUtil.getColumnIndexOrThrow(_cursor, "floor");
      final int _cursorIndexOfBuildingId = CursorUtil.getColumnIndexOrThrow(_cursor, "floor_item_building_id");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
      // getCount presizes the list so appending rows does not make it grow; with zero rows the
      // list starts empty and the loop never runs.
      final List<CBeacon> _result = new ArrayList<CBeacon>(_cursor.getCount());
      // The cursor starts before the first row, so the first moveToNext lands on row one, and the
      // loop ends when it returns false after the last row.
      while(_cursor.moveToNext()) {
        final CBeacon _item;
        _item = new CBeacon();
        final long _tmpBeacon_id;
        _tmpBeacon_id = _cursor.getLong(_cursorIndexOfBeaconId);
        _item.setBeacon_id(_tmpBeacon_id);
        final long _tmpImage_id;
        _tmpImage_id = _cursor.getLong(_cursorIndexOfImageId);
        _item.setImage_id(_tmpImage_id);
        final String _tmpLabelText;
        if (_cursor.isNull(_cursorIndexOfLabelText)) {
          _tmpLabelText = null;
        } else {
          _tmpLabelText = _cursor.getString(_cursorIndexOfLabelText);
        }
        _item.setLabelText(_tmpLabelText);
        final double _tmpLat;
        _tmpLat = _cursor.getDouble(_cursorIndexOfLat);
        _item.setLat(_tmpLat);
        final double _tmpLng;
        _tmpLng = _cursor.getDouble(_cursorIndexOfLng);
        _item.setLng(_tmpLng);
        final String _tmpMacAddress;
        if (_cursor.isNull(_cursorIndexOfMacAddress)) {
          _tmpMacAddress = null;
        } else {
          _tmpMacAddress = _cursor.getString(_cursorIndexOfMacAddress);
        }
        _item.setMacAddress(_tmpMacAddress);
        final String _tmpManufacturer;
        if (_cursor.isNull(_cursorIndexOfManufacturer)) {
          _tmpManufacturer = null;
        } else {
          _tmpManufacturer = _cursor.getString(_cursorIndexOfManufacturer);
        }
        _item.setManufacturer(_tmpManufacturer);
        final String _tmpUuid;
        if (_cursor.isNull(_cursorIndexOfUuid)) {
          _tmpUuid = null;
        } else {
          _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
        }
        _item.setUuid(_tmpUuid);
        final String _tmpDescription;
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _tmpDescription = null;
        } else {
          _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        }
        _item.setDescription(_tmpDescription);
        final int _tmpWeight;
        _tmpWeight = _cursor.getInt(_cursorIndexOfWeight);
        _item.setWeight(_tmpWeight);
        final int _tmpMinorValue;
        _tmpMinorValue = _cursor.getInt(_cursorIndexOfMinorValue);
        _item.setMinorValue(_tmpMinorValue);
        final int _tmpMajorValue;
        _tmpMajorValue = _cursor.getInt(_cursorIndexOfMajorValue);
        _item.setMajorValue(_tmpMajorValue);
        final int _tmpPower;
        _tmpPower = _cursor.getInt(_cursorIndexOfPower);
        _item.setPower(_tmpPower);
        final int _tmpAdvertisingInterval;
        _tmpAdvertisingInterval = _cursor.getInt(_cursorIndexOfAdvertisingInterval);
        _item.setAdvertisingInterval(_tmpAdvertisingInterval);
        final String _tmpNotificationText;
        if (_cursor.isNull(_cursorIndexOfNotificationText)) {
          _tmpNotificationText = null;
        } else {
          _tmpNotificationText = _cursor.getString(_cursorIndexOfNotificationText);
        }
        _item.setNotificationText(_tmpNotificationText);
        final String _tmpNotificationImageUrl;
        if (_cursor.isNull(_cursorIndexOfNotificationImageUrl)) {
          _tmpNotificationImageUrl = null;
        } else {
          _tmpNotificationImageUrl = _cursor.getString(_cursorIndexOfNotificationImageUrl);
        }
        _item.setNotificationImageUrl(_tmpNotificationImageUrl);
        final boolean _tmpNotificationDrawPath;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfNotificationDrawPath);
        _tmpNotificationDrawPath = _tmp != 0;
        _item.setNotificationDrawPath(_tmpNotificationDrawPath);
        final long _tmpGarageId;
        _tmpGarageId = _cursor.getLong(_cursorIndexOfGarageId);
        _item.setGarageId(_tmpGarageId);
        final long _tmpRegionId;
        _tmpRegionId = _cursor.getLong(_cursorIndexOfRegionId);
        _item.setRegionId(_tmpRegionId);
        final boolean _tmpAlwaysShow;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfAlwaysShow);
        _tmpAlwaysShow = _tmp_1 != 0;
        _item.setAlwaysShow(_tmpAlwaysShow);
        final float _tmpRotation;
        _tmpRotation = _cursor.getFloat(_cursorIndexOfRotation);
        _item.setRotation(_tmpRotation);
        final String _tmpPrivacy;
        if (_cursor.isNull(_cursorIndexOfPrivacy)) {
          _tmpPrivacy = null;
        } else {
          _tmpPrivacy = _cursor.getString(_cursorIndexOfPrivacy);
        }
        _item.setPrivacy(_tmpPrivacy);
        final float _tmpMinZoom;
        _tmpMinZoom = _cursor.getFloat(_cursorIndexOfMinZoom);
        _item.setMinZoom(_tmpMinZoom);
        final float _tmpMaxZoom;
        _tmpMaxZoom = _cursor.getFloat(_cursorIndexOfMaxZoom);
        _item.setMaxZoom(_tmpMaxZoom);
        final boolean _tmpCustomZoom;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfCustomZoom);
        _tmpCustomZoom = _tmp_2 != 0;
        _item.setCustomZoom(_tmpCustomZoom);
        final long _tmpFloorId;
        _tmpFloorId = _cursor.getLong(_cursorIndexOfFloorId);
        _item.setFloorId(_tmpFloorId);
        final long _tmpBuildingId;
        _tmpBuildingId = _cursor.getLong(_cursorIndexOfBuildingId);
        _item.setBuildingId(_tmpBuildingId);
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
        // Each row becomes its own new CBeacon, appended in cursor order; no object is shared
        // between list entries.
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Deferred list form of getByFloor. An empty floor yields a successful empty list, not an
  // EmptyResultSetException, because only the single-row Rx methods check for a missing result.
  @Override
  public Single<List<CBeacon>> getByFloorWithRx(final long floor) {
    final String _sql = "Select * from floor_item_beacons where floor like ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, floor);
    // The floor argument is already bound, so every subscription reads the beacons of the same
    // floor, picking up rows added or removed since the last run.
    return RxRoom.createSingle(new Callable<List<CBeacon>>() {
      @Override
      public List<CBeacon> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfBeaconId = CursorUtil.getColumnIndexOrThrow(_cursor, "beacon_id");
          final int _cursorIndexOfImageId = CursorUtil.getColumnIndexOrThrow(_cursor, "image_id");
          final int _cursorIndexOfLabelText = CursorUtil.getColumnIndexOrThrow(_cursor, "label_text");
          final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
          final int _cursorIndexOfLng = CursorUtil.getColumnIndexOrThrow(_cursor, "lng");
          final int _cursorIndexOfMacAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "mac_address");
          final int _cursorIndexOfManufacturer = CursorUtil.getColumnIndexOrThrow(_cursor, "manufacturer");
          final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfWeight = CursorUtil.getColumnIndexOrThrow(_cursor, "weight");
          final int _cursorIndexOfMinorValue = CursorUtil.getColumnIndexOrThrow(_cursor, "minor_value");
          final int _cursorIndexOfMajorValue = CursorUtil.getColumnIndexOrThrow(_cursor, "major_value");
          final int _cursorIndexOfPower = CursorUtil.getColumnIndexOrThrow(_cursor, "power");
          final int _cursorIndexOfAdvertisingInterval = CursorUtil.getColumnIndexOrThrow(_cursor, "advertising_interval");
          final int _cursorIndexOfNotificationText = CursorUtil.getColumnIndexOrThrow(_cursor, "notification_text");
          final int _cursorIndexOfNotificationImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "notification_image_url");
          final int _cursorIndexOfNotificationDrawPath = CursorUtil.getColumnIndexOrThrow(_cursor, "notification_draw_path");
          final int _cursorIndexOfGarageId = CursorUtil.getColumnIndexOrThrow(_cursor, "garage_id");
          final int _cursorIndexOfRegionId = CursorUtil.getColumnIndexOrThrow(_cursor, "region");
          final int _cursorIndexOfAlwaysShow = CursorUtil.getColumnIndexOrThrow(_cursor, "alwaysShow");
          final int _cursorIndexOfRotation = CursorUtil.getColumnIndexOrThrow(_cursor, "rotation");
          final int _cursorIndexOfPrivacy = CursorUtil.getColumnIndexOrThrow(_cursor, "privacy");
          final int _cursorIndexOfMinZoom = CursorUtil.getColumnIndexOrThrow(_cursor, "min_zoom");
          final int _cursorIndexOfMaxZoom = CursorUtil.getColumnIndexOrThrow(_cursor, "max_zoom");
          final int _cursorIndexOfCustomZoom = CursorUtil.getColumnIndexOrThrow(_cursor, "customZoom");
          final int _cursorIndexOfFloorId = CursorUtil.getColumnIndexOrThrow(_cursor, "floor");
          final int _cursorIndexOfBuildingId = CursorUtil.getColumnIndexOrThrow(_cursor, "floor_item_building_id");
          final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
          final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
          final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
          final List<CBeacon> _result = new ArrayList<CBeacon>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final CBeacon _item;
            _item = new CBeacon();
            final long _tmpBeacon_id;
            _tmpBeacon_id = _cursor.getLong(_cursorIndexOfBeaconId);
            _item.setBeacon_id(_tmpBeacon_id);
            final long _tmpImage_id;
            _tmpImage_id = _cursor.getLong(_cursorIndexOfImageId);
            _item.setImage_id(_tmpImage_id);
            final String _tmpLabelText;
            if (_cursor.isNull(_cursorIndexOfLabelText)) {
              _tmpLabelText = null;
            } else {
              _tmpLabelText = _cursor.getString(_cursorIndexOfLabelText);
            }
            _item.setLabelText(_tmpLabelText);
            final double _tmpLat;
            _tmpLat = _cursor.getDouble(_cursorIndexOfLat);
            _item.setLat(_tmpLat);
            final double _tmpLng;
            _tmpLng = _cursor.getDouble(_cursorIndexOfLng);
            _item.setLng(_tmpLng);
            final String _tmpMacAddress;
            if (_cursor.isNull(_cursorIndexOfMacAddress)) {
              _tmpMacAddress = null;
            } else {
              _tmpMacAddress = _cursor.getString(_cursorIndexOfMacAddress);
            }
            _item.setMacAddress(_tmpMacAddress);
            final String _tmpManufacturer;
            if (_cursor.isNull(_cursorIndexOfManufacturer)) {
              _tmpManufacturer = null;
            } else {
              _tmpManufacturer = _cursor.getString(_cursorIndexOfManufacturer);
            }
            _item.setManufacturer(_tmpManufacturer);
            final String _tmpUuid;
            if (_cursor.isNull(_cursorIndexOfUuid)) {
              _tmpUuid = null;
            } else {
              _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
            }
            _item.setUuid(_tmpUuid);
            final String _tmpDescription;
            if (_cursor.isNull(_cursorIndexOfDescription)) {
              _tmpDescription = null;
            } else {
              _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            }
            _item.setDescription(_tmpDescription);
            final int _tmpWeight;
            _tmpWeight = _cursor.getInt(_cursorIndexOfWeight);
            _item.setWeight(_tmpWeight);
            final int _tmpMinorValue;
            _tmpMinorValue = _cursor.getInt(_cursorIndexOfMinorValue);
            _item.setMinorValue(_tmpMinorValue);
            final int _tmpMajorValue;
            _tmpMajorValue = _cursor.getInt(_cursorIndexOfMajorValue);
            _item.setMajorValue(_tmpMajorValue);
            final int _tmpPower;
            _tmpPower = _cursor.getInt(_cursorIndexOfPower);
            _item.setPower(_tmpPower);
            final int _tmpAdvertisingInterval;
            _tmpAdvertisingInterval = _cursor.getInt(_cursorIndexOfAdvertisingInterval);
            _item.setAdvertisingInterval(_tmpAdvertisingInterval);
            final String _tmpNotificationText;
            if (_cursor.isNull(_cursorIndexOfNotificationText)) {
              _tmpNotificationText = null;
            } else {
              _tmpNotificationText = _cursor.getString(_cursorIndexOfNotificationText);
            }
            _item.setNotificationText(_tmpNotificationText);
            final String _tmpNotificationImageUrl;
            if (_cursor.isNull(_cursorIndexOfNotificationImageUrl)) {
              _tmpNotificationImageUrl = null;
            } else {
              _tmpNotificationImageUrl = _cursor.getString(_cursorIndexOfNotificationImageUrl);
            }
            _item.setNotificationImageUrl(_tmpNotificationImageUrl);
            final boolean _tmpNotificationDrawPath;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfNotificationDrawPath);
            _tmpNotificationDrawPath = _tmp != 0;
            _item.setNotificationDrawPath(_tmpNotificationDrawPath);
            final long _tmpGarageId;
            _tmpGarageId = _cursor.getLong(_cursorIndexOfGarageId);
            _item.setGarageId(_tmpGarageId);
            final long _tmpRegionId;
            _tmpRegionId = _cursor.getLong(_cursorIndexOfRegionId);
            _item.setRegionId(_tmpRegionId);
            final boolean _tmpAlwaysShow;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfAlwaysShow);
            _tmpAlwaysShow = _tmp_1 != 0;
            _item.setAlwaysShow(_tmpAlwaysShow);
            final float _tmpRotation;
            _tmpRotation = _cursor.getFloat(_cursorIndexOfRotation);
            _item.setRotation(_tmpRotation);
            final String _tmpPrivacy;
            if (_cursor.isNull(_cursorIndexOfPrivacy)) {
              _tmpPrivacy = null;
            } else {
              _tmpPrivacy = _cursor.getString(_cursorIndexOfPrivacy);
            }
            _item.setPrivacy(_tmpPrivacy);
            final float _tmpMinZoom;
            _tmpMinZoom = _cursor.getFloat(_cursorIndexOfMinZoom);
            _item.setMinZoom(_tmpMinZoom);
            final float _tmpMaxZoom;
            _tmpMaxZoom = _cursor.getFloat(_cursorIndexOfMaxZoom);
            _item.setMaxZoom(_tmpMaxZoom);
            final boolean _tmpCustomZoom;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfCustomZoom);
            _tmpCustomZoom = _tmp_2 != 0;
            _item.setCustomZoom(_tmpCustomZoom);
            final long _tmpFloorId;
            _tmpFloorId = _cursor.getLong(_cursorIndexOfFloorId);
            _item.setFloorId(_tmpFloorId);
            final long _tmpBuildingId;
            _tmpBuildingId = _cursor.getLong(_cursorIndexOfBuildingId);
            _item.setBuildingId(_tmpBuildingId);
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
          // Returned as the Single's success value, empty or not.
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // As in the other Rx methods that acquire a pooled query, the statement bound to floor is
        // released only when the Callable is finalized.
        _statement.release();
      }
    });
  }

  // Blocking lookup of all beacons whose region column matches; no Rx variant of it is defined
  // here.
  @Override
  public List<CBeacon> getByRegion(final long regionId) {
    // Filters on the column named region, which the mapping below passes to setRegionId; as with
    // floor, LIKE makes region 7 match 7 but not 17.
    final String _sql = "Select * from floor_item_beacons where region like ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, regionId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfBeaconId = CursorUtil.getColumnIndexOrThrow(_cursor, "beacon_id");
      final int _cursorIndexOfImageId = CursorUtil.getColumnIndexOrThrow(_cursor, "image_id");
      final int _cursorIndexOfLabelText = CursorUtil.getColumnIndexOrThrow(_cursor, "label_text");
      final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
      final int _cursorIndexOfLng = CursorUtil.getColumnIndexOrThrow(_cursor, "lng");
      final int _cursorIndexOfMacAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "mac_address");
      final int _cursorIndexOfManufacturer = CursorUtil.getColumnIndexOrThrow(_cursor, "manufacturer");
      final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfWeight = CursorUtil.getColumnIndexOrThrow(_cursor, "weight");
      final int _cursorIndexOfMinorValue = CursorUtil.getColumnIndexOrThrow(_cursor, "minor_value");
      final int _cursorIndexOfMajorValue = CursorUtil.getColumnIndexOrThrow(_cursor, "major_value");
      final int _cursorIndexOfPower = CursorUtil.getColumnIndexOrThrow(_cursor, "power");
      final int _cursorIndexOfAdvertisingInterval = CursorUtil.getColumnIndexOrThrow(_cursor, "advertising_interval");
      final int _cursorIndexOfNotificationText = CursorUtil.getColumnIndexOrThrow(_cursor, "notification_text");
      final int _cursorIndexOfNotificationImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "notification_image_url");
      final int _cursorIndexOfNotificationDrawPath = CursorUtil.getColumnIndexOrThrow(_cursor, "notification_draw_path");
      final int _cursorIndexOfGarageId = CursorUtil.getColumnIndexOrThrow(_cursor, "garage_id");
      final int _cursorIndexOfRegionId = CursorUtil.getColumnIndexOrThrow(_cursor, "region");
      final int _cursorIndexOfAlwaysShow = CursorUtil.getColumnIndexOrThrow(_cursor, "alwaysShow");
      final int _cursorIndexOfRotation = CursorUtil.getColumnIndexOrThrow(_cursor, "rotation");
      final int _cursorIndexOfPrivacy = CursorUtil.getColumnIndexOrThrow(_cursor, "privacy");
      final int _cursorIndexOfMinZoom = CursorUtil.getColumnIndexOrThrow(_cursor, "min_zoom");
      final int _cursorIndexOfMaxZoom = CursorUtil.getColumnIndexOrThrow(_cursor, "max_zoom");
      final int _cursorIndexOfCustomZoom = CursorUtil.getColumnIndexOrThrow(_cursor, "customZoom");
      final int _cursorIndexOfFloorId = CursorUtil.getColumnIndexOrThrow(_cursor, "floor");
      final int _cursorIndexOfBuildingId = CursorUtil.getColumnIndexOrThrow(_cursor, "floor_item_building_id");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
      // List sized from the cursor's row count; one CBeacon is appended per row, in cursor order.
      final List<CBeacon> _result = new ArrayList<CBeacon>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final CBeacon _item;
        _item = new CBeacon();
        final long _tmpBeacon_id;
        _tmpBeacon_id = _cursor.getLong(_cursorIndexOfBeaconId);
        _item.setBeacon_id(_tmpBeacon_id);
        final long _tmpImage_id;
        _tmpImage_id = _cursor.getLong(_cursorIndexOfImageId);
        _item.setImage_id(_tmpImage_id);
        final String _tmpLabelText;
        if (_cursor.isNull(_cursorIndexOfLabelText)) {
          _tmpLabelText = null;
        } else {
          _tmpLabelText = _cursor.getString(_cursorIndexOfLabelText);
        }
        _item.setLabelText(_tmpLabelText);
        final double _tmpLat;
        _tmpLat = _cursor.getDouble(_cursorIndexOfLat);
        _item.setLat(_tmpLat);
        final double _tmpLng;
        _tmpLng = _cursor.getDouble(_cursorIndexOfLng);
        _item.setLng(_tmpLng);
        final String _tmpMacAddress;
        if (_cursor.isNull(_cursorIndexOfMacAddress)) {
          _tmpMacAddress = null;
        } else {
          _tmpMacAddress = _cursor.getString(_cursorIndexOfMacAddress);
        }
        _item.setMacAddress(_tmpMacAddress);
        final String _tmpManufacturer;
        if (_cursor.isNull(_cursorIndexOfManufacturer)) {
          _tmpManufacturer = null;
        } else {
          _tmpManufacturer = _cursor.getString(_cursorIndexOfManufacturer);
        }
        _item.setManufacturer(_tmpManufacturer);
        final String _tmpUuid;
        if (_cursor.isNull(_cursorIndexOfUuid)) {
          _tmpUuid = null;
        } else {
          _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
        }
        _item.setUuid(_tmpUuid);
        final String _tmpDescription;
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _tmpDescription = null;
        } else {
          _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        }
        _item.setDescription(_tmpDescription);
        final int _tmpWeight;
        _tmpWeight = _cursor.getInt(_cursorIndexOfWeight);
        _item.setWeight(_tmpWeight);
        final int _tmpMinorValue;
        _tmpMinorValue = _cursor.getInt(_cursorIndexOfMinorValue);
        _item.setMinorValue(_tmpMinorValue);
        final int _tmpMajorValue;
        _tmpMajorValue = _cursor.getInt(_cursorIndexOfMajorValue);
        _item.setMajorValue(_tmpMajorValue);
        final int _tmpPower;
        _tmpPower = _cursor.getInt(_cursorIndexOfPower);
        _item.setPower(_tmpPower);
        final int _tmpAdvertisingInterval;
        _tmpAdvertisingInterval = _cursor.getInt(_cursorIndexOfAdvertisingInterval);
        _item.setAdvertisingInterval(_tmpAdvertisingInterval);
        final String _tmpNotificationText;
        if (_cursor.isNull(_cursorIndexOfNotificationText)) {
          _tmpNotificationText = null;
        } else {
          _tmpNotificationText = _cursor.getString(_cursorIndexOfNotificationText);
        }
        _item.setNotificationText(_tmpNotificationText);
        final String _tmpNotificationImageUrl;
        if (_cursor.isNull(_cursorIndexOfNotificationImageUrl)) {
          _tmpNotificationImageUrl = null;
        } else {
          _tmpNotificationImageUrl = _cursor.getString(_cursorIndexOfNotificationImageUrl);
        }
        _item.setNotificationImageUrl(_tmpNotificationImageUrl);
        final boolean _tmpNotificationDrawPath;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfNotificationDrawPath);
        _tmpNotificationDrawPath = _tmp != 0;
        _item.setNotificationDrawPath(_tmpNotificationDrawPath);
        final long _tmpGarageId;
        _tmpGarageId = _cursor.getLong(_cursorIndexOfGarageId);
        _item.setGarageId(_tmpGarageId);
        final long _tmpRegionId;
        _tmpRegionId = _cursor.getLong(_cursorIndexOfRegionId);
        _item.setRegionId(_tmpRegionId);
        final boolean _tmpAlwaysShow;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfAlwaysShow);
        _tmpAlwaysShow = _tmp_1 != 0;
        _item.setAlwaysShow(_tmpAlwaysShow);
        final float _tmpRotation;
        _tmpRotation = _cursor.getFloat(_cursorIndexOfRotation);
        _item.setRotation(_tmpRotation);
        final String _tmpPrivacy;
        if (_cursor.isNull(_cursorIndexOfPrivacy)) {
          _tmpPrivacy = null;
        } else {
          _tmpPrivacy = _cursor.getString(_cursorIndexOfPrivacy);
        }
        _item.setPrivacy(_tmpPrivacy);
        final float _tmpMinZoom;
        _tmpMinZoom = _cursor.getFloat(_cursorIndexOfMinZoom);
        _item.setMinZoom(_tmpMinZoom);
        final float _tmpMaxZoom;
        _tmpMaxZoom = _cursor.getFloat(_cursorIndexOfMaxZoom);
        _item.setMaxZoom(_tmpMaxZoom);
        final boolean _tmpCustomZoom;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfCustomZoom);
        _tmpCustomZoom = _tmp_2 != 0;
        _item.setCustomZoom(_tmpCustomZoom);
        final long _tmpFloorId;
        _tmpFloorId = _cursor.getLong(_cursorIndexOfFloorId);
        _item.setFloorId(_tmpFloorId);
        final long _tmpBuildingId;
        _tmpBuildingId = _cursor.getLong(_cursorIndexOfBuildingId);
        _item.setBuildingId(_tmpBuildingId);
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
      // May be empty but is never null.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Reads every row of the table into one list held in memory at once; the order is whatever
  // SQLite returns, since there is no ORDER BY.
  @Override
  public List<CBeacon> getAll() {
    final String _sql = "Select * from floor_item_beacons";
    // The argument count is 0 because the SQL has no placeholders, so nothing is bound before the
    // query runs.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfBeaconId = CursorUtil.getColumnIndexOrThrow(_cursor, "beacon_id");
      final int _cursorIndexOfImageId = CursorUtil.getColumnIndexOrThrow(_cursor, "image_id");
      final int _cursorIndexOfLabelText = CursorUtil.getColumnIndexOrThrow(_cursor, "label_text");
      final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
      final int _cursorIndexOfLng = CursorUtil.getColumnIndexOrThrow(_cursor, "lng");
      final int _cursorIndexOfMacAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "mac_address");
      final int _cursorIndexOfManufacturer = CursorUtil.getColumnIndexOrThrow(_cursor, "manufacturer");
      final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfWeight = CursorUtil.getColumnIndexOrThrow(_cursor, "weight");
      final int _cursorIndexOfMinorValue = CursorUtil.getColumnIndexOrThrow(_cursor, "minor_value");
      final int _cursorIndexOfMajorValue = CursorUtil.getColumnIndexOrThrow(_cursor, "major_value");
      final int _cursorIndexOfPower = CursorUtil.getColumnIndexOrThrow(_cursor, "power");
      final int _cursorIndexOfAdvertisingInterval = CursorUtil.getColumnIndexOrThrow(_cursor, "advertising_interval");
      final int _cursorIndexOfNotificationText = CursorUtil.getColumnIndexOrThrow(_cursor, "notification_text");
      final int _cursorIndexOfNotificationImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "notification_image_url");
      final int _cursorIndexOfNotificationDrawPath = CursorUtil.getColumnIndexOrThrow(_cursor, "notification_draw_path");
      final int _cursorIndexOfGarageId = CursorUtil.getColumnIndexOrThrow(_cursor, "garage_id");
      final int _cursorIndexOfRegionId = CursorUtil.getColumnIndexOrThrow(_cursor, "region");
      final int _cursorIndexOfAlwaysShow = CursorUtil.getColumnIndexOrThrow(_cursor, "alwaysShow");
      final int _cursorIndexOfRotation = CursorUtil.getColumnIndexOrThrow(_cursor, "rotation");
      final int _cursorIndexOfPrivacy = CursorUtil.getColumnIndexOrThrow(_cursor, "privacy");
      final int _cursorIndexOfMinZoom = CursorUtil.getColumnIndexOrThrow(_cursor, "min_zoom");
      final int _cursorIndexOfMaxZoom = CursorUtil.getColumnIndexOrThrow(_cursor, "max_zoom");
      final int _cursorIndexOfCustomZoom = CursorUtil.getColumnIndexOrThrow(_cursor, "customZoom");
      final int _cursorIndexOfFloorId = CursorUtil.getColumnIndexOrThrow(_cursor, "floor");
      final int _cursorIndexOfBuildingId = CursorUtil.getColumnIndexOrThrow(_cursor, "floor_item_building_id");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
      // With an empty table this stays an empty list, and the method still returns it rather than
      // null.
      final List<CBeacon> _result = new ArrayList<CBeacon>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final CBeacon _item;
        _item = new CBeacon();
        final long _tmpBeacon_id;
        _tmpBeacon_id = _cursor.getLong(_cursorIndexOfBeaconId);
        _item.setBeacon_id(_tmpBeacon_id);
        final long _tmpImage_id;
        _tmpImage_id = _cursor.getLong(_cursorIndexOfImageId);
        _item.setImage_id(_tmpImage_id);
        final String _tmpLabelText;
        if (_cursor.isNull(_cursorIndexOfLabelText)) {
          _tmpLabelText = null;
        } else {
          _tmpLabelText = _cursor.getString(_cursorIndexOfLabelText);
        }
        _item.setLabelText(_tmpLabelText);
        final double _tmpLat;
        _tmpLat = _cursor.getDouble(_cursorIndexOfLat);
        _item.setLat(_tmpLat);
        final double _tmpLng;
        _tmpLng = _cursor.getDouble(_cursorIndexOfLng);
        _item.setLng(_tmpLng);
        final String _tmpMacAddress;
        if (_cursor.isNull(_cursorIndexOfMacAddress)) {
          _tmpMacAddress = null;
        } else {
          _tmpMacAddress = _cursor.getString(_cursorIndexOfMacAddress);
        }
        _item.setMacAddress(_tmpMacAddress);
        final String _tmpManufacturer;
        if (_cursor.isNull(_cursorIndexOfManufacturer)) {
          _tmpManufacturer = null;
        } else {
          _tmpManufacturer = _cursor.getString(_cursorIndexOfManufacturer);
        }
        _item.setManufacturer(_tmpManufacturer);
        final String _tmpUuid;
        if (_cursor.isNull(_cursorIndexOfUuid)) {
          _tmpUuid = null;
        } else {
          _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
        }
        _item.setUuid(_tmpUuid);
        final String _tmpDescription;
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _tmpDescription = null;
        } else {
          _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        }
        _item.setDescription(_tmpDescription);
        final int _tmpWeight;
        _tmpWeight = _cursor.getInt(_cursorIndexOfWeight);
        _item.setWeight(_tmpWeight);
        final int _tmpMinorValue;
        _tmpMinorValue = _cursor.getInt(_cursorIndexOfMinorValue);
        _item.setMinorValue(_tmpMinorValue);
        final int _tmpMajorValue;
        _tmpMajorValue = _cursor.getInt(_cursorIndexOfMajorValue);
        _item.setMajorValue(_tmpMajorValue);
        final int _tmpPower;
        _tmpPower = _cursor.getInt(_cursorIndexOfPower);
        _item.setPower(_tmpPower);
        final int _tmpAdvertisingInterval;
        _tmpAdvertisingInterval = _cursor.getInt(_cursorIndexOfAdvertisingInterval);
        _item.setAdvertisingInterval(_tmpAdvertisingInterval);
        final String _tmpNotificationText;
        if (_cursor.isNull(_cursorIndexOfNotificationText)) {
          _tmpNotificationText = null;
        } else {
          _tmpNotificationText = _cursor.getString(_cursorIndexOfNotificationText);
        }
        _item.setNotificationText(_tmpNotificationText);
        final String _tmpNotificationImageUrl;
        if (_cursor.isNull(_cursorIndexOfNotificationImageUrl)) {
          _tmpNotificationImageUrl = null;
        } else {
          _tmpNotificationImageUrl = _cursor.getString(_cursorIndexOfNotificationImageUrl);
        }
        _item.setNotificationImageUrl(_tmpNotificationImageUrl);
        final boolean _tmpNotificationDrawPath;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfNotificationDrawPath);
        _tmpNotificationDrawPath = _tmp != 0;
        _item.setNotificationDrawPath(_tmpNotificationDrawPath);
        final long _tmpGarageId;
        _tmpGarageId = _cursor.getLong(_cursorIndexOfGarageId);
        _item.setGarageId(_tmpGarageId);
        final long _tmpRegionId;
        _tmpRegionId = _cursor.getLong(_cursorIndexOfRegionId);
        _item.setRegionId(_tmpRegionId);
        final boolean _tmpAlwaysShow;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfAlwaysShow);
        _tmpAlwaysShow = _tmp_1 != 0;
        _item.setAlwaysShow(_tmpAlwaysShow);
        final float _tmpRotation;
        _tmpRotation = _cursor.getFloat(_cursorIndexOfRotation);
        _item.setRotation(_tmpRotation);
        final String _tmpPrivacy;
        if (_cursor.isNull(_cursorIndexOfPrivacy)) {
          _tmpPrivacy = null;
        } else {
          _tmpPrivacy = _cursor.getString(_cursorIndexOfPrivacy);
        }
        _item.setPrivacy(_tmpPrivacy);
        final float _tmpMinZoom;
        _tmpMinZoom = _cursor.getFloat(_cursorIndexOfMinZoom);
        _item.setMinZoom(_tmpMinZoom);
        final float _tmpMaxZoom;
        _tmpMaxZoom = _cursor.getFloat(_cursorIndexOfMaxZoom);
        _item.setMaxZoom(_tmpMaxZoom);
        final boolean _tmpCustomZoom;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfCustomZoom);
        _tmpCustomZoom = _tmp_2 != 0;
        _item.setCustomZoom(_tmpCustomZoom);
        final long _tmpFloorId;
        _tmpFloorId = _cursor.getLong(_cursorIndexOfFloorId);
        _item.setFloorId(_tmpFloorId);
        final long _tmpBuildingId;
        _tmpBuildingId = _cursor.getLong(_cursorIndexOfBuildingId);
        _item.setBuildingId(_tmpBuildingId);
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

  // Runs a query built by the caller and maps each row with the tolerant converter below. The
  // columns the query selects decide which CBeacon fields are filled. No pooled statement is
  // acquired or released here, since the caller owns the SupportSQLiteQuery.
  @Override
  public List<CBeacon> getNearby(final SupportSQLiteQuery query) {
    __db.assertNotSuspendingTransaction();
    // The query goes straight to DBUtil.query, so its SQL and bound arguments are used exactly as
    // the caller built them.
    final Cursor _cursor = DBUtil.query(__db, query, false, null);
    try {
      final List<CBeacon> _result = new ArrayList<CBeacon>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final CBeacon _item;
        // The converter is called once per row and looks up all 30 column indexes again on each
        // call, so that lookup work grows with the number of rows.
        _item = __entityCursorConverter_comMelvolorSdkModelsCBeacon(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Only the cursor is closed; the query object belongs to the caller and is neither released
      // nor reused here.
      _cursor.close();
    }
  }

  // Deferred form of getNearby: an empty result is a successful empty list. No finalize is needed
  // because no pooled statement was acquired.
  @Override
  public Single<List<CBeacon>> getNearbyWithRx(final SupportSQLiteQuery query) {
    return RxRoom.createSingle(new Callable<List<CBeacon>>() {
      @Override
      public List<CBeacon> call() throws Exception {
        // The caller's query object is captured and rerun on every subscription, so it must stay
        // valid for as long as the Single may be subscribed.
        final Cursor _cursor = DBUtil.query(__db, query, false, null);
        try {
          final List<CBeacon> _result = new ArrayList<CBeacon>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final CBeacon _item;
            _item = __entityCursorConverter_comMelvolorSdkModelsCBeacon(_cursor);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }
    });
  }

  // Lists the type converter classes this DAO depends on; it needs none, because every field maps
  // to a long, int, double, float, String or 1/0 integer column.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  // Builds a CBeacon from the cursor's current row and accepts result sets that lack some columns;
  // the caller must already have positioned the cursor on a row, as the moveToNext loops above do.
  private CBeacon __entityCursorConverter_comMelvolorSdkModelsCBeacon(
      final Cursor cursor) {
    // getColumnIndex returns -1 for an absent column instead of throwing, which is what allows a
    // partial SELECT list; the -1 checks below skip those fields.
    final int _cursorIndexOfBeaconId = CursorUtil.getColumnIndex(cursor, "beacon_id");
    final int _cursorIndexOfImageId = CursorUtil.getColumnIndex(cursor, "image_id");
    final int _cursorIndexOfLabelText = CursorUtil.getColumnIndex(cursor, "label_text");
    final int _cursorIndexOfLat = CursorUtil.getColumnIndex(cursor, "lat");
    final int _cursorIndexOfLng = CursorUtil.getColumnIndex(cursor, "lng");
    final int _cursorIndexOfMacAddress = CursorUtil.getColumnIndex(cursor, "mac_address");
    final int _cursorIndexOfManufacturer = CursorUtil.getColumnIndex(cursor, "manufacturer");
    final int _cursorIndexOfUuid = CursorUtil.getColumnIndex(cursor, "uuid");
    final int _cursorIndexOfDescription = CursorUtil.getColumnIndex(cursor, "description");
    final int _cursorIndexOfWeight = CursorUtil.getColumnIndex(cursor, "weight");
    final int _cursorIndexOfMinorValue = CursorUtil.getColumnIndex(cursor, "minor_value");
    final int _cursorIndexOfMajorValue = CursorUtil.getColumnIndex(cursor, "major_value");
    final int _cursorIndexOfPower = CursorUtil.getColumnIndex(cursor, "power");
    final int _cursorIndexOfAdvertisingInterval = CursorUtil.getColumnIndex(cursor, "advertising_interval");
    final int _cursorIndexOfNotificationText = CursorUtil.getColumnIndex(cursor, "notification_text");
    final int _cursorIndexOfNotificationImageUrl = CursorUtil.getColumnIndex(cursor, "notification_image_url");
    final int _cursorIndexOfNotificationDrawPath = CursorUtil.getColumnIndex(cursor, "notification_draw_path");
    final int _cursorIndexOfGarageId = CursorUtil.getColumnIndex(cursor, "garage_id");
    final int _cursorIndexOfRegionId = CursorUtil.getColumnIndex(cursor, "region");
    final int _cursorIndexOfAlwaysShow = CursorUtil.getColumnIndex(cursor, "alwaysShow");
    final int _cursorIndexOfRotation = CursorUtil.getColumnIndex(cursor, "rotation");
    final int _cursorIndexOfPrivacy = CursorUtil.getColumnIndex(cursor, "privacy");
    final int _cursorIndexOfMinZoom = CursorUtil.getColumnIndex(cursor, "min_zoom");
    final int _cursorIndexOfMaxZoom = CursorUtil.getColumnIndex(cursor, "max_zoom");
    final int _cursorIndexOfCustomZoom = CursorUtil.getColumnIndex(cursor, "customZoom");
    final int _cursorIndexOfFloorId = CursorUtil.getColumnIndex(cursor, "floor");
    final int _cursorIndexOfBuildingId = CursorUtil.getColumnIndex(cursor, "floor_item_building_id");
    final int _cursorIndexOfLatitude = CursorUtil.getColumnIndex(cursor, "latitude");
    final int _cursorIndexOfLongitude = CursorUtil.getColumnIndex(cursor, "longitude");
    final int _cursorIndexOfServerId = CursorUtil.getColumnIndex(cursor, "server_id");
    // Created before any column is read, so fields whose columns are absent keep whatever
    // CBeacon's no-argument constructor gave them; a query selecting only server_id and lat yields
    // beacons with just those two set.
    final CBeacon _entity = new CBeacon();
    // Each field is guarded on its own; a present column is read the same way as in the
    // fixed-column readers above.
    if (_cursorIndexOfBeaconId != -1) {
      final long _tmpBeacon_id;
      _tmpBeacon_id = cursor.getLong(_cursorIndexOfBeaconId);
      _entity.setBeacon_id(_tmpBeacon_id);
    }
    if (_cursorIndexOfImageId != -1) {
      final long _tmpImage_id;
      _tmpImage_id = cursor.getLong(_cursorIndexOfImageId);
      _entity.setImage_id(_tmpImage_id);
    }
    if (_cursorIndexOfLabelText != -1) {
      final String _tmpLabelText;
      // Two checks are needed here: the outer one skips a missing column, and the inner one turns
      // a present column holding NULL into null.
      if (cursor.isNull(_cursorIndexOfLabelText)) {
        _tmpLabelText = null;
      } else {
        _tmpLabelText = cursor.getString(_cursorIndexOfLabelText);
      }
      _entity.setLabelText(_tmpLabelText);
    }
    if (_cursorIndexOfLat != -1) {
      final double _tmpLat;
      _tmpLat = cursor.getDouble(_cursorIndexOfLat);
      _entity.setLat(_tmpLat);
    }
    if (_cursorIndexOfLng != -1) {
      final double _tmpLng;
      _tmpLng = cursor.getDouble(_cursorIndexOfLng);
      _entity.setLng(_tmpLng);
    }
    if (_cursorIndexOfMacAddress != -1) {
      final String _tmpMacAddress;
      if (cursor.isNull(_cursorIndexOfMacAddress)) {
        _tmpMacAddress = null;
      } else {
        _tmpMacAddress = cursor.getString(_cursorIndexOfMacAddress);
      }
      _entity.setMacAddress(_tmpMacAddress);
    }
    if (_cursorIndexOfManufacturer != -1) {
      final String _tmpManufacturer;
      if (cursor.isNull(_cursorIndexOfManufacturer)) {
        _tmpManufacturer = null;
      } else {
        _tmpManufacturer = cursor.getString(_cursorIndexOfManufacturer);
      }
      _entity.setManufacturer(_tmpManufacturer);
    }
    if (_cursorIndexOfUuid != -1) {
      final String _tmpUuid;
      if (cursor.isNull(_cursorIndexOfUuid)) {
        _tmpUuid = null;
      } else {
        _tmpUuid = cursor.getString(_cursorIndexOfUuid);
      }
      _entity.setUuid(_tmpUuid);
    }
    if (_cursorIndexOfDescription != -1) {
      final String _tmpDescription;
      if (cursor.isNull(_cursorIndexOfDescription)) {
        _tmpDescription = null;
      } else {
        _tmpDescription = cursor.getString(_cursorIndexOfDescription);
      }
      _entity.setDescription(_tmpDescription);
    }
    if (_cursorIndexOfWeight != -1) {
      final int _tmpWeight;
      _tmpWeight = cursor.getInt(_cursorIndexOfWeight);
      _entity.setWeight(_tmpWeight);
    }
    if (_cursorIndexOfMinorValue != -1) {
      final int _tmpMinorValue;
      _tmpMinorValue = cursor.getInt(_cursorIndexOfMinorValue);
      _entity.setMinorValue(_tmpMinorValue);
    }
    if (_cursorIndexOfMajorValue != -1) {
      final int _tmpMajorValue;
      _tmpMajorValue = cursor.getInt(_cursorIndexOfMajorValue);
      _entity.setMajorValue(_tmpMajorValue);
    }
    if (_cursorIndexOfPower != -1) {
      final int _tmpPower;
      _tmpPower = cursor.getInt(_cursorIndexOfPower);
      _entity.setPower(_tmpPower);
    }
    if (_cursorIndexOfAdvertisingInterval != -1) {
      final int _tmpAdvertisingInterval;
      _tmpAdvertisingInterval = cursor.getInt(_cursorIndexOfAdvertisingInterval);
      _entity.setAdvertisingInterval(_tmpAdvertisingInterval);
    }
    if (_cursorIndexOfNotificationText != -1) {
      final String _tmpNotificationText;
      if (cursor.isNull(_cursorIndexOfNotificationText)) {
        _tmpNotificationText = null;
      } else {
        _tmpNotificationText = cursor.getString(_cursorIndexOfNotificationText);
      }
      _entity.setNotificationText(_tmpNotificationText);
    }
    if (_cursorIndexOfNotificationImageUrl != -1) {
      final String _tmpNotificationImageUrl;
      if (cursor.isNull(_cursorIndexOfNotificationImageUrl)) {
        _tmpNotificationImageUrl = null;
      } else {
        _tmpNotificationImageUrl = cursor.getString(_cursorIndexOfNotificationImageUrl);
      }
      _entity.setNotificationImageUrl(_tmpNotificationImageUrl);
    }
    // Present flag columns are decoded with the same non-zero-is-true rule; an absent one leaves
    // the constructor's value untouched rather than forcing false.
    if (_cursorIndexOfNotificationDrawPath != -1) {
      final boolean _tmpNotificationDrawPath;
      final int _tmp;
      _tmp = cursor.getInt(_cursorIndexOfNotificationDrawPath);
      _tmpNotificationDrawPath = _tmp != 0;
      _entity.setNotificationDrawPath(_tmpNotificationDrawPath);
    }
    if (_cursorIndexOfGarageId != -1) {
      final long _tmpGarageId;
      _tmpGarageId = cursor.getLong(_cursorIndexOfGarageId);
      _entity.setGarageId(_tmpGarageId);
    }
    if (_cursorIndexOfRegionId != -1) {
      final long _tmpRegionId;
      _tmpRegionId = cursor.getLong(_cursorIndexOfRegionId);
      _entity.setRegionId(_tmpRegionId);
    }
    if (_cursorIndexOfAlwaysShow != -1) {
      final boolean _tmpAlwaysShow;
      final int _tmp_1;
      _tmp_1 = cursor.getInt(_cursorIndexOfAlwaysShow);
      _tmpAlwaysShow = _tmp_1 != 0;
      _entity.setAlwaysShow(_tmpAlwaysShow);
    }
    if (_cursorIndexOfRotation != -1) {
      final float _tmpRotation;
      _tmpRotation = cursor.getFloat(_cursorIndexOfRotation);
      _entity.setRotation(_tmpRotation);
    }
    if (_cursorIndexOfPrivacy != -1) {
      final String _tmpPrivacy;
      if (cursor.isNull(_cursorIndexOfPrivacy)) {
        _tmpPrivacy = null;
      } else {
        _tmpPrivacy = cursor.getString(_cursorIndexOfPrivacy);
      }
      _entity.setPrivacy(_tmpPrivacy);
    }
    if (_cursorIndexOfMinZoom != -1) {
      final float _tmpMinZoom;
      _tmpMinZoom = cursor.getFloat(_cursorIndexOfMinZoom);
      _entity.setMinZoom(_tmpMinZoom);
    }
    if (_cursorIndexOfMaxZoom != -1) {
      final float _tmpMaxZoom;
      _tmpMaxZoom = cursor.getFloat(_cursorIndexOfMaxZoom);
      _entity.setMaxZoom(_tmpMaxZoom);
    }
    if (_cursorIndexOfCustomZoom != -1) {
      final boolean _tmpCustomZoom;
      final int _tmp_2;
      _tmp_2 = cursor.getInt(_cursorIndexOfCustomZoom);
      _tmpCustomZoom = _tmp_2 != 0;
      _entity.setCustomZoom(_tmpCustomZoom);
    }
    if (_cursorIndexOfFloorId != -1) {
      final long _tmpFloorId;
      _tmpFloorId = cursor.getLong(_cursorIndexOfFloorId);
      _entity.setFloorId(_tmpFloorId);
    }
    if (_cursorIndexOfBuildingId != -1) {
      final long _tmpBuildingId;
      _tmpBuildingId = cursor.getLong(_cursorIndexOfBuildingId);
      _entity.setBuildingId(_tmpBuildingId);
    }
    // A present but NULL latitude becomes null, while an absent latitude column leaves the field
    // unset; both look alike on the returned object if the constructor leaves it null.
    if (_cursorIndexOfLatitude != -1) {
      final Double _tmpLatitude;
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
    // server_id is filled only if the query selected it; otherwise the object keeps the
    // constructor's value, and delete(CBeacon) would match on that value rather than the row's
    // real id.
    if (_cursorIndexOfServerId != -1) {
      final long _tmpServerId;
      _tmpServerId = cursor.getLong(_cursorIndexOfServerId);
      _entity.setServerId(_tmpServerId);
    }
    // Always returns a new CBeacon, never null, even when none of the 30 columns was present.
    return _entity;
  }
}
