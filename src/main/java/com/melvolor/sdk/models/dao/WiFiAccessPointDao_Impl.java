/*
 * Maps `CWifiAccessPoint` objects to rows of the SQLite table `floor_item_wifi_access_points`
 * through Room, and maps rows back to objects. Writes (single insert, batch insert, delete by
 * server id, delete all) each run inside their own database transaction, so a failure part-way
 * rolls the whole call back. Reads run a SELECT, find each column's index by name, then copy every
 * column of every row into a new `CWifiAccessPoint` through its setters. `loadItems` is the
 * exception: it accepts any caller-built query and tolerates columns that are absent from the
 * result. All methods share the one `RoomDatabase` passed to the constructor, plus three statement
 * helpers built once there and reused on every call.
 */
package com.melvolor.sdk.models.dao;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.melvolor.sdk.models.CWifiAccessPoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements `WiFiAccessPointDao` with hand-written SQL and field-by-field copying, so no
 * reflection is involved. The column list in the INSERT, the bind indices in the insertion
 * adapter, and the column names looked up in the readers must all agree. Adding, renaming or
 * reordering a column means editing each of those places together.
 */
public final class WiFiAccessPointDao_Impl implements WiFiAccessPointDao {
  /**
   * Every statement, transaction and cursor in this class goes through this one database object.
   * It is fixed at construction and never replaced.
   */
  private final RoomDatabase __db;

  /**
   * Built once and reused by `add` and `addAll`. The adapter turns one entity into one execution
   * of the INSERT OR REPLACE statement below.
   */
  private final EntityInsertionAdapter<CWifiAccessPoint> __insertionAdapterOfCWifiAccessPoint;

  /**
   * Used only by `delete`. Although Room names it a deletion-or-update adapter, here it only
   * carries a DELETE keyed on `server_id`.
   */
  private final EntityDeletionOrUpdateAdapter<CWifiAccessPoint> __deletionAdapterOfCWifiAccessPoint;

  /**
   * Holds the compiled "delete all rows" statement so `clear` can reuse it across calls instead of
   * recompiling it each time. Callers must pair every `acquire` with a `release`.
   */
  private final SharedSQLiteStatement __preparedStmtOfClear;

  /**
   * Creates the three statement helpers up front but opens no cursor and runs no SQL. Each
   * helper's `createQuery` is consulted only when its statement is first prepared.
   */
  public WiFiAccessPointDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCWifiAccessPoint = new EntityInsertionAdapter<CWifiAccessPoint>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // The 24 columns here fix the meaning of placeholder positions 1 to 24 in `bind`, for
        // example `mac_address` is 5 and `server_id` is 24. With OR REPLACE, a row that collides
        // with an existing row on a unique or primary key makes SQLite delete the old row and
        // insert the new one, instead of failing the insert.
        return "INSERT OR REPLACE INTO `floor_item_wifi_access_points` (`label_text`,`width`,`height`,`mc80211_enabled`,`mac_address`,`manufacturer`,`ssid`,`description`,`google_floor`,`show_in_search`,`isAvailable`,`rssi`,`region`,`alwaysShow`,`rotation`,`privacy`,`min_zoom`,`max_zoom`,`customZoom`,`floor`,`floor_item_building_id`,`latitude`,`longitude`,`server_id`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Copies one entity into the prepared INSERT. Positions are 1-based and follow the column
      // list exactly. Reference-typed fields get an explicit null check because the string and
      // double binders take a value, while primitive fields are bound directly.
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final CWifiAccessPoint entity) {
        // A null label becomes SQL NULL rather than an empty string. The readers check `isNull`
        // and hand null back, so null survives the round trip.
        if (entity.getLabelText() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getLabelText());
        }
        // Width and height are `float` on the entity but go through `bindDouble`. The float widens
        // to double with no loss, and readers narrow it back with `getFloat`.
        statement.bindDouble(2, entity.getWidth());
        statement.bindDouble(3, entity.getHeight());
        // SQLite has no boolean type, so true is stored as 1 and false as 0. Readers treat any
        // non-zero value as true, so a stored 1 reads back as true and a 0 as false.
        final int _tmp = entity.isMc80211Enabled() ? 1 : 0;
        statement.bindLong(4, _tmp);
        if (entity.getMacAddress() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getMacAddress());
        }
        if (entity.getManufacturer() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getManufacturer());
        }
        if (entity.getSsid() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getSsid());
        }
        if (entity.getDescription() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getDescription());
        }
        if (entity.getGoogleFloor() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getGoogleFloor());
        }
        final int _tmp_1 = entity.isShowInSearch() ? 1 : 0;
        statement.bindLong(10, _tmp_1);
        final int _tmp_2 = entity.isAvailable() ? 1 : 0;
        statement.bindLong(11, _tmp_2);
        // The int RSSI is widened to long for binding. A value such as -70 is stored as the
        // integer -70 and read back with `getInt`.
        statement.bindLong(12, entity.getRssi());
        statement.bindLong(13, entity.getRegionId());
        final int _tmp_3 = entity.isAlwaysShow() ? 1 : 0;
        statement.bindLong(14, _tmp_3);
        statement.bindDouble(15, entity.getRotation());
        if (entity.getPrivacy() == null) {
          statement.bindNull(16);
        } else {
          statement.bindString(16, entity.getPrivacy());
        }
        statement.bindDouble(17, entity.getMinZoom());
        statement.bindDouble(18, entity.getMaxZoom());
        final int _tmp_4 = entity.isCustomZoom() ? 1 : 0;
        statement.bindLong(19, _tmp_4);
        // Floor and building ids are bound as plain longs with no null path. The `floor` column is
        // the one that `getByFloor` filters on, and `region` at position 13 is the one that
        // `getByRegion` filters on.
        statement.bindLong(20, entity.getFloorId());
        statement.bindLong(21, entity.getBuildingId());
        // Latitude and longitude are boxed `Double`, so a missing coordinate is stored as NULL
        // instead of 0.0. This keeps "no position" distinguishable from a real point at 0,0.
        if (entity.getLatitude() == null) {
          statement.bindNull(22);
        } else {
          statement.bindDouble(22, entity.getLatitude());
        }
        if (entity.getLongitude() == null) {
          statement.bindNull(23);
        } else {
          statement.bindDouble(23, entity.getLongitude());
        }
        // `server_id` is bound last, at position 24, matching the final column in the INSERT list.
        // `delete` and `get` look rows up by this same value.
        statement.bindLong(24, entity.getServerId());
      }
    };
    // The DELETE matches on `server_id` alone. All other fields of the passed entity are ignored,
    // so an object that carries only the right server id is enough to remove the stored row.
    this.__deletionAdapterOfCWifiAccessPoint = new EntityDeletionOrUpdateAdapter<CWifiAccessPoint>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "DELETE FROM `floor_item_wifi_access_points` WHERE `server_id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final CWifiAccessPoint entity) {
        // The statement has a single placeholder, so index 1 takes the server id. If no row has
        // that id, the DELETE affects zero rows and raises no error.
        statement.bindLong(1, entity.getServerId());
      }
    };
    // A parameterless statement that empties the whole table. It is shared so that repeated
    // `clear` calls reuse one compiled statement.
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // No WHERE clause, so every row is removed regardless of floor, building or region.
        final String _query = "Delete from floor_item_wifi_access_points";
        return _query;
      }
    };
  }

  /**
   * Inserts or replaces every element of the list in a single transaction. Either all rows are
   * committed or, if any insert throws, none are. An empty list commits an empty transaction and
   * changes nothing.
   */
  @Override
  public void addAll(final List<CWifiAccessPoint> employees) {
    // Room throws here when the call is made from inside a suspending transaction, so this
    // blocking DAO call cannot run in that context.
    __db.assertNotSuspendingTransaction();
    // The transaction must begin before the first insert so that the per-row inserts the adapter
    // performs share one commit.
    __db.beginTransaction();
    try {
      // The adapter reuses one prepared statement and rebinds it for each element in list order.
      // If two elements collide on a unique key, OR REPLACE means the later one wins.
      __insertionAdapterOfCWifiAccessPoint.insert(employees);
      // Only marks the transaction for commit. The commit itself happens in `endTransaction`, and
      // if an exception skips this line, `endTransaction` rolls everything back.
      __db.setTransactionSuccessful();
    } finally {
      // Runs in `finally` so the transaction is always closed. Without it, a throwing insert would
      // leave the database stuck inside an open transaction.
      __db.endTransaction();
    }
  }

  /**
   * Same flow as `addAll`, but for one entity. A row that clashes with an existing one on a unique
   * key replaces it rather than failing.
   */
  @Override
  public void add(final CWifiAccessPoint employee) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Binds the entity through the insertion adapter's `bind` and executes the INSERT OR REPLACE
      // once.
      __insertionAdapterOfCWifiAccessPoint.insert(employee);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Removes the stored row whose `server_id` equals `employee.getServerId()`, inside its own
   * transaction.
   */
  @Override
  public void delete(final CWifiAccessPoint employee) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // `handle` executes the DELETE and returns how many rows it removed. That count is discarded
      // here, so callers cannot tell whether a row actually existed.
      __deletionAdapterOfCWifiAccessPoint.handle(employee);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Empties the table inside a transaction. The shared statement is acquired before the
   * transaction starts and released after it ends, in separate `finally` blocks, so both the
   * statement and the transaction are cleaned up even when the DELETE throws.
   */
  @Override
  public void clear() {
    __db.assertNotSuspendingTransaction();
    // Takes the shared compiled statement. It has to be handed back through `release` in the outer
    // `finally` so later `clear` calls can reuse it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClear.acquire();
    try {
      // The transaction is nested inside the statement's try block, so a failure while beginning
      // it still reaches the `release` below.
      __db.beginTransaction();
      try {
        // Returns the number of rows deleted, for example 12 on a table of 12 access points. That
        // value is not used.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      // Returns the statement for reuse. Skipping this would leave the shared statement marked as
      // in use.
      __preparedStmtOfClear.release(_stmt);
    }
  }

  /**
   * Reads every row of the table into a new list, in whatever order SQLite returns them, because
   * there is no ORDER BY. An empty table yields an empty list, never null.
   */
  @Override
  public List<CWifiAccessPoint> getAll() {
    final String _sql = "Select * from floor_item_wifi_access_points";
    // Takes a pooled query object sized for 0 arguments, because this SELECT has no placeholders.
    // It must be released in `finally` to return it to the pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Opens the cursor directly against the database. The `false` asks Room not to copy the result
    // into memory first, and `null` means the query cannot be cancelled.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are resolved once, before the loop, and reused for every row.
      // `getColumnIndexOrThrow` fails immediately if the table lacks a column the entity needs,
      // instead of reading a wrong index.
      final int _cursorIndexOfLabelText = CursorUtil.getColumnIndexOrThrow(_cursor, "label_text");
      final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "width");
      final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
      final int _cursorIndexOfMc80211Enabled = CursorUtil.getColumnIndexOrThrow(_cursor, "mc80211_enabled");
      final int _cursorIndexOfMacAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "mac_address");
      final int _cursorIndexOfManufacturer = CursorUtil.getColumnIndexOrThrow(_cursor, "manufacturer");
      final int _cursorIndexOfSsid = CursorUtil.getColumnIndexOrThrow(_cursor, "ssid");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfGoogleFloor = CursorUtil.getColumnIndexOrThrow(_cursor, "google_floor");
      final int _cursorIndexOfShowInSearch = CursorUtil.getColumnIndexOrThrow(_cursor, "show_in_search");
      final int _cursorIndexOfIsAvailable = CursorUtil.getColumnIndexOrThrow(_cursor, "isAvailable");
      final int _cursorIndexOfRssi = CursorUtil.getColumnIndexOrThrow(_cursor, "rssi");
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
      // Presizes the list to the cursor's row count so adding rows does not resize it.
      final List<CWifiAccessPoint> _result = new ArrayList<CWifiAccessPoint>(_cursor.getCount());
      // `moveToNext` starts before the first row, so the loop body runs once per row and does not
      // run at all on an empty result.
      while (_cursor.moveToNext()) {
        final CWifiAccessPoint _item;
        _item = new CWifiAccessPoint();
        final String _tmpLabelText;
        // Nullable text columns are checked with `isNull` first, so a stored NULL becomes a null
        // field rather than whatever `getString` would return.
        if (_cursor.isNull(_cursorIndexOfLabelText)) {
          _tmpLabelText = null;
        } else {
          _tmpLabelText = _cursor.getString(_cursorIndexOfLabelText);
        }
        _item.setLabelText(_tmpLabelText);
        final float _tmpWidth;
        // Float columns are read without a null check. This matches `bind`, which never writes
        // NULL into them.
        _tmpWidth = _cursor.getFloat(_cursorIndexOfWidth);
        _item.setWidth(_tmpWidth);
        final float _tmpHeight;
        _tmpHeight = _cursor.getFloat(_cursorIndexOfHeight);
        _item.setHeight(_tmpHeight);
        final boolean _tmpMc80211Enabled;
        final int _tmp;
        // Reads the 0/1 integer written by `bind` and converts it back to a boolean. Any non-zero
        // value, not only 1, gives true.
        _tmp = _cursor.getInt(_cursorIndexOfMc80211Enabled);
        _tmpMc80211Enabled = _tmp != 0;
        _item.setMc80211Enabled(_tmpMc80211Enabled);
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
        final String _tmpSsid;
        if (_cursor.isNull(_cursorIndexOfSsid)) {
          _tmpSsid = null;
        } else {
          _tmpSsid = _cursor.getString(_cursorIndexOfSsid);
        }
        _item.setSsid(_tmpSsid);
        final String _tmpDescription;
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _tmpDescription = null;
        } else {
          _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        }
        _item.setDescription(_tmpDescription);
        final String _tmpGoogleFloor;
        if (_cursor.isNull(_cursorIndexOfGoogleFloor)) {
          _tmpGoogleFloor = null;
        } else {
          _tmpGoogleFloor = _cursor.getString(_cursorIndexOfGoogleFloor);
        }
        _item.setGoogleFloor(_tmpGoogleFloor);
        final boolean _tmpShowInSearch;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfShowInSearch);
        _tmpShowInSearch = _tmp_1 != 0;
        _item.setShowInSearch(_tmpShowInSearch);
        final boolean _tmpIsAvailable;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsAvailable);
        _tmpIsAvailable = _tmp_2 != 0;
        _item.setIsAvailable(_tmpIsAvailable);
        final int _tmpRssi;
        // RSSI was widened to long on write and is narrowed back here with `getInt`. A stored -70
        // reads back as -70.
        _tmpRssi = _cursor.getInt(_cursorIndexOfRssi);
        _item.setRssi(_tmpRssi);
        final long _tmpRegionId;
        _tmpRegionId = _cursor.getLong(_cursorIndexOfRegionId);
        _item.setRegionId(_tmpRegionId);
        final boolean _tmpAlwaysShow;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfAlwaysShow);
        _tmpAlwaysShow = _tmp_3 != 0;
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
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfCustomZoom);
        _tmpCustomZoom = _tmp_4 != 0;
        _item.setCustomZoom(_tmpCustomZoom);
        final long _tmpFloorId;
        _tmpFloorId = _cursor.getLong(_cursorIndexOfFloorId);
        _item.setFloorId(_tmpFloorId);
        final long _tmpBuildingId;
        _tmpBuildingId = _cursor.getLong(_cursorIndexOfBuildingId);
        _item.setBuildingId(_tmpBuildingId);
        // Boxed coordinates keep NULL as null, the counterpart of the `bindNull` calls on write.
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
        // Each row produces a fresh entity, so the returned objects share no state with the
        // database or with each other.
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the pooled query both happen in `finally`, so a column
      // lookup that throws partway does not leak either of them.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns every access point whose `floor` column matches the given id. The mapping below
   * repeats `getAll` column for column.
   */
  @Override
  public List<CWifiAccessPoint> getByFloor(final long floor) {
    // LIKE with no wildcard compares the text form of both sides. Passing 3 therefore matches a
    // stored 3 but not 30 or 13.
    final String _sql = "Select * from floor_item_wifi_access_points where floor like ?";
    // Pooled query sized for the single placeholder in the SQL above.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Binding index 1 fills the only `?`. The value goes in as an integer parameter, so it cannot
    // change the SQL text.
    _statement.bindLong(_argIndex, floor);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfLabelText = CursorUtil.getColumnIndexOrThrow(_cursor, "label_text");
      final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "width");
      final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
      final int _cursorIndexOfMc80211Enabled = CursorUtil.getColumnIndexOrThrow(_cursor, "mc80211_enabled");
      final int _cursorIndexOfMacAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "mac_address");
      final int _cursorIndexOfManufacturer = CursorUtil.getColumnIndexOrThrow(_cursor, "manufacturer");
      final int _cursorIndexOfSsid = CursorUtil.getColumnIndexOrThrow(_cursor, "ssid");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfGoogleFloor = CursorUtil.getColumnIndexOrThrow(_cursor, "google_floor");
      final int _cursorIndexOfShowInSearch = CursorUtil.getColumnIndexOrThrow(_cursor, "show_in_search");
      final int _cursorIndexOfIsAvailable = CursorUtil.getColumnIndexOrThrow(_cursor, "isAvailable");
      final int _cursorIndexOfRssi = CursorUtil.getColumnIndexOrThrow(_cursor, "rssi");
      final int _cursorIndexOfRegionId = CursorUtil.getColumnIndexOrThrow(_cursor, "region");
      final int _cursorIndexOfAlwaysShow = CursorUtil.getColumnIndexOrThrow(_cursor, "alwaysShow");
      final int _cursorIndexOfRotation = CursorUtil.getColumnIndexOrThrow(_cursor, "rotation");
      final int _cursorIndexOfPrivacy = CursorUtil.getColumnIndexOrThrow(_cursor, "privacy");
      final int _cursorIndexOfMinZoom = CursorUtil.getColumnIndexOrThrow(_cursor, "min_zoom");
      final int _cursorIndexOfMaxZoom = CursorUtil.getColumnIndexOrThrow(_cursor, "max_zoom");
      final int _cursorIndexOfCustomZoom = CursorUtil.getColumnIndexOrThrow(_cursor, "customZoom");
      // The column is named `floor` but feeds `setFloorId`, and the same column is the one
      // filtered on above.
      final int _cursorIndexOfFloorId = CursorUtil.getColumnIndexOrThrow(_cursor, "floor");
      final int _cursorIndexOfBuildingId = CursorUtil.getColumnIndexOrThrow(_cursor, "floor_item_building_id");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
      // If no row has the requested floor, the loop never runs and an empty list is returned.
      final List<CWifiAccessPoint> _result = new ArrayList<CWifiAccessPoint>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final CWifiAccessPoint _item;
        _item = new CWifiAccessPoint();
        final String _tmpLabelText;
        if (_cursor.isNull(_cursorIndexOfLabelText)) {
          _tmpLabelText = null;
        } else {
          _tmpLabelText = _cursor.getString(_cursorIndexOfLabelText);
        }
        _item.setLabelText(_tmpLabelText);
        final float _tmpWidth;
        _tmpWidth = _cursor.getFloat(_cursorIndexOfWidth);
        _item.setWidth(_tmpWidth);
        final float _tmpHeight;
        _tmpHeight = _cursor.getFloat(_cursorIndexOfHeight);
        _item.setHeight(_tmpHeight);
        final boolean _tmpMc80211Enabled;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfMc80211Enabled);
        _tmpMc80211Enabled = _tmp != 0;
        _item.setMc80211Enabled(_tmpMc80211Enabled);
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
        final String _tmpSsid;
        if (_cursor.isNull(_cursorIndexOfSsid)) {
          _tmpSsid = null;
        } else {
          _tmpSsid = _cursor.getString(_cursorIndexOfSsid);
        }
        _item.setSsid(_tmpSsid);
        final String _tmpDescription;
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _tmpDescription = null;
        } else {
          _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        }
        _item.setDescription(_tmpDescription);
        final String _tmpGoogleFloor;
        if (_cursor.isNull(_cursorIndexOfGoogleFloor)) {
          _tmpGoogleFloor = null;
        } else {
          _tmpGoogleFloor = _cursor.getString(_cursorIndexOfGoogleFloor);
        }
        _item.setGoogleFloor(_tmpGoogleFloor);
        final boolean _tmpShowInSearch;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfShowInSearch);
        _tmpShowInSearch = _tmp_1 != 0;
        _item.setShowInSearch(_tmpShowInSearch);
        final boolean _tmpIsAvailable;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsAvailable);
        _tmpIsAvailable = _tmp_2 != 0;
        _item.setIsAvailable(_tmpIsAvailable);
        final int _tmpRssi;
        _tmpRssi = _cursor.getInt(_cursorIndexOfRssi);
        _item.setRssi(_tmpRssi);
        final long _tmpRegionId;
        _tmpRegionId = _cursor.getLong(_cursorIndexOfRegionId);
        _item.setRegionId(_tmpRegionId);
        final boolean _tmpAlwaysShow;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfAlwaysShow);
        _tmpAlwaysShow = _tmp_3 != 0;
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
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfCustomZoom);
        _tmpCustomZoom = _tmp_4 != 0;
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
        // Each matching row becomes one entity, in the cursor's order.
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Looks up one access point by server id and returns null when none matches. The same LIKE text
   * comparison as `getByFloor` applies, so 7 matches a stored 7 and not 70.
   */
  @Override
  @Nullable
  public CWifiAccessPoint get(final long serverId) {
    // Same SELECT shape as the other readers, with `server_id` as the filter column.
    final String _sql = "Select * from floor_item_wifi_access_points where server_id like ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, serverId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfLabelText = CursorUtil.getColumnIndexOrThrow(_cursor, "label_text");
      final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "width");
      final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
      final int _cursorIndexOfMc80211Enabled = CursorUtil.getColumnIndexOrThrow(_cursor, "mc80211_enabled");
      final int _cursorIndexOfMacAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "mac_address");
      final int _cursorIndexOfManufacturer = CursorUtil.getColumnIndexOrThrow(_cursor, "manufacturer");
      final int _cursorIndexOfSsid = CursorUtil.getColumnIndexOrThrow(_cursor, "ssid");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfGoogleFloor = CursorUtil.getColumnIndexOrThrow(_cursor, "google_floor");
      final int _cursorIndexOfShowInSearch = CursorUtil.getColumnIndexOrThrow(_cursor, "show_in_search");
      final int _cursorIndexOfIsAvailable = CursorUtil.getColumnIndexOrThrow(_cursor, "isAvailable");
      final int _cursorIndexOfRssi = CursorUtil.getColumnIndexOrThrow(_cursor, "rssi");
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
      final CWifiAccessPoint _result;
      // Only the first row is read. If several rows share the server id, which one comes first is
      // up to SQLite because there is no ORDER BY, and the rest are ignored.
      if (_cursor.moveToFirst()) {
        _result = new CWifiAccessPoint();
        final String _tmpLabelText;
        if (_cursor.isNull(_cursorIndexOfLabelText)) {
          _tmpLabelText = null;
        } else {
          _tmpLabelText = _cursor.getString(_cursorIndexOfLabelText);
        }
        _result.setLabelText(_tmpLabelText);
        final float _tmpWidth;
        _tmpWidth = _cursor.getFloat(_cursorIndexOfWidth);
        _result.setWidth(_tmpWidth);
        final float _tmpHeight;
        _tmpHeight = _cursor.getFloat(_cursorIndexOfHeight);
        _result.setHeight(_tmpHeight);
        final boolean _tmpMc80211Enabled;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfMc80211Enabled);
        _tmpMc80211Enabled = _tmp != 0;
        _result.setMc80211Enabled(_tmpMc80211Enabled);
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
        final String _tmpSsid;
        if (_cursor.isNull(_cursorIndexOfSsid)) {
          _tmpSsid = null;
        } else {
          _tmpSsid = _cursor.getString(_cursorIndexOfSsid);
        }
        _result.setSsid(_tmpSsid);
        final String _tmpDescription;
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _tmpDescription = null;
        } else {
          _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        }
        _result.setDescription(_tmpDescription);
        final String _tmpGoogleFloor;
        if (_cursor.isNull(_cursorIndexOfGoogleFloor)) {
          _tmpGoogleFloor = null;
        } else {
          _tmpGoogleFloor = _cursor.getString(_cursorIndexOfGoogleFloor);
        }
        _result.setGoogleFloor(_tmpGoogleFloor);
        final boolean _tmpShowInSearch;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfShowInSearch);
        _tmpShowInSearch = _tmp_1 != 0;
        _result.setShowInSearch(_tmpShowInSearch);
        final boolean _tmpIsAvailable;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsAvailable);
        _tmpIsAvailable = _tmp_2 != 0;
        _result.setIsAvailable(_tmpIsAvailable);
        final int _tmpRssi;
        _tmpRssi = _cursor.getInt(_cursorIndexOfRssi);
        _result.setRssi(_tmpRssi);
        final long _tmpRegionId;
        _tmpRegionId = _cursor.getLong(_cursorIndexOfRegionId);
        _result.setRegionId(_tmpRegionId);
        final boolean _tmpAlwaysShow;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfAlwaysShow);
        _tmpAlwaysShow = _tmp_3 != 0;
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
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfCustomZoom);
        _tmpCustomZoom = _tmp_4 != 0;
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
        // An empty result is reported as null rather than as an empty entity, which is why the
        // method is marked `@Nullable`.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns all access points whose `region` column matches the given id. Apart from the filter
   * column it follows `getByFloor` exactly, including the text-based LIKE match.
   */
  @Override
  public List<CWifiAccessPoint> getByRegion(final long regionId) {
    // `region` is the column `bind` fills from `getRegionId`, at position 13.
    final String _sql = "Select * from floor_item_wifi_access_points where region like ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, regionId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfLabelText = CursorUtil.getColumnIndexOrThrow(_cursor, "label_text");
      final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "width");
      final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
      final int _cursorIndexOfMc80211Enabled = CursorUtil.getColumnIndexOrThrow(_cursor, "mc80211_enabled");
      final int _cursorIndexOfMacAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "mac_address");
      final int _cursorIndexOfManufacturer = CursorUtil.getColumnIndexOrThrow(_cursor, "manufacturer");
      final int _cursorIndexOfSsid = CursorUtil.getColumnIndexOrThrow(_cursor, "ssid");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfGoogleFloor = CursorUtil.getColumnIndexOrThrow(_cursor, "google_floor");
      final int _cursorIndexOfShowInSearch = CursorUtil.getColumnIndexOrThrow(_cursor, "show_in_search");
      final int _cursorIndexOfIsAvailable = CursorUtil.getColumnIndexOrThrow(_cursor, "isAvailable");
      final int _cursorIndexOfRssi = CursorUtil.getColumnIndexOrThrow(_cursor, "rssi");
      // This same `region` column is read back into `setRegionId`, so a row found with region 5
      // also carries region 5 on the returned entity.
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
      final List<CWifiAccessPoint> _result = new ArrayList<CWifiAccessPoint>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final CWifiAccessPoint _item;
        _item = new CWifiAccessPoint();
        final String _tmpLabelText;
        if (_cursor.isNull(_cursorIndexOfLabelText)) {
          _tmpLabelText = null;
        } else {
          _tmpLabelText = _cursor.getString(_cursorIndexOfLabelText);
        }
        _item.setLabelText(_tmpLabelText);
        final float _tmpWidth;
        _tmpWidth = _cursor.getFloat(_cursorIndexOfWidth);
        _item.setWidth(_tmpWidth);
        final float _tmpHeight;
        _tmpHeight = _cursor.getFloat(_cursorIndexOfHeight);
        _item.setHeight(_tmpHeight);
        final boolean _tmpMc80211Enabled;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfMc80211Enabled);
        _tmpMc80211Enabled = _tmp != 0;
        _item.setMc80211Enabled(_tmpMc80211Enabled);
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
        final String _tmpSsid;
        if (_cursor.isNull(_cursorIndexOfSsid)) {
          _tmpSsid = null;
        } else {
          _tmpSsid = _cursor.getString(_cursorIndexOfSsid);
        }
        _item.setSsid(_tmpSsid);
        final String _tmpDescription;
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _tmpDescription = null;
        } else {
          _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        }
        _item.setDescription(_tmpDescription);
        final String _tmpGoogleFloor;
        if (_cursor.isNull(_cursorIndexOfGoogleFloor)) {
          _tmpGoogleFloor = null;
        } else {
          _tmpGoogleFloor = _cursor.getString(_cursorIndexOfGoogleFloor);
        }
        _item.setGoogleFloor(_tmpGoogleFloor);
        final boolean _tmpShowInSearch;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfShowInSearch);
        _tmpShowInSearch = _tmp_1 != 0;
        _item.setShowInSearch(_tmpShowInSearch);
        final boolean _tmpIsAvailable;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsAvailable);
        _tmpIsAvailable = _tmp_2 != 0;
        _item.setIsAvailable(_tmpIsAvailable);
        final int _tmpRssi;
        _tmpRssi = _cursor.getInt(_cursorIndexOfRssi);
        _item.setRssi(_tmpRssi);
        final long _tmpRegionId;
        _tmpRegionId = _cursor.getLong(_cursorIndexOfRegionId);
        _item.setRegionId(_tmpRegionId);
        final boolean _tmpAlwaysShow;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfAlwaysShow);
        _tmpAlwaysShow = _tmp_3 != 0;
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
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfCustomZoom);
        _tmpCustomZoom = _tmp_4 != 0;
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

  /**
   * Runs a query built by the caller and maps each row to an entity. Because the query's columns
   * are unknown ahead of time, mapping goes through the tolerant converter at the bottom of the
   * class instead of fixed, pre-resolved indices.
   */
  @Override
  public List<CWifiAccessPoint> loadItems(final SupportSQLiteQuery query) {
    __db.assertNotSuspendingTransaction();
    // The caller owns the query object, so only the cursor is closed below and nothing is released
    // back to a pool.
    final Cursor _cursor = DBUtil.query(__db, query, false, null);
    try {
      // Presized from the row count, as in the other readers.
      final List<CWifiAccessPoint> _result = new ArrayList<CWifiAccessPoint>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final CWifiAccessPoint _item;
        // The converter looks up column indices again for each row, because it is shared code that
        // takes only a cursor.
        _item = __entityCursorConverter_comMelvolorSdkModelsCWifiAccessPoint(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closed in `finally` so a failing conversion still frees the cursor.
      _cursor.close();
    }
  }

  /**
   * Returns an empty list, declaring that no type-converter classes are needed, since every field
   * maps directly to a SQLite integer, real or text value.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  /**
   * Builds one entity from the cursor's current row using `getColumnIndex`, which yields -1 for a
   * column missing from the result set instead of throwing. A query that selects only `ssid` and
   * `server_id`, for example, fills just those two fields and leaves the rest as the no-arg
   * constructor set them.
   */
  @SuppressWarnings("unchecked")
  private CWifiAccessPoint __entityCursorConverter_comMelvolorSdkModelsCWifiAccessPoint(
      @NonNull final Cursor cursor) {
    // Indices are resolved on every call, so with a 100-row result these 24 lookups run 100 times.
    final int _cursorIndexOfLabelText = CursorUtil.getColumnIndex(cursor, "label_text");
    final int _cursorIndexOfWidth = CursorUtil.getColumnIndex(cursor, "width");
    final int _cursorIndexOfHeight = CursorUtil.getColumnIndex(cursor, "height");
    final int _cursorIndexOfMc80211Enabled = CursorUtil.getColumnIndex(cursor, "mc80211_enabled");
    final int _cursorIndexOfMacAddress = CursorUtil.getColumnIndex(cursor, "mac_address");
    final int _cursorIndexOfManufacturer = CursorUtil.getColumnIndex(cursor, "manufacturer");
    final int _cursorIndexOfSsid = CursorUtil.getColumnIndex(cursor, "ssid");
    final int _cursorIndexOfDescription = CursorUtil.getColumnIndex(cursor, "description");
    final int _cursorIndexOfGoogleFloor = CursorUtil.getColumnIndex(cursor, "google_floor");
    final int _cursorIndexOfShowInSearch = CursorUtil.getColumnIndex(cursor, "show_in_search");
    final int _cursorIndexOfIsAvailable = CursorUtil.getColumnIndex(cursor, "isAvailable");
    final int _cursorIndexOfRssi = CursorUtil.getColumnIndex(cursor, "rssi");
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
    CWifiAccessPoint _result;
    // The entity is created up front, so even a result with none of the known columns returns a
    // non-null object with only constructor values.
    _result = new CWifiAccessPoint();
    // Each field is guarded on its own: -1 means the column was not selected, and the setter is
    // skipped rather than reading an invalid index.
    if (_cursorIndexOfLabelText != -1) {
      final String _tmpLabelText;
      if (cursor.isNull(_cursorIndexOfLabelText)) {
        _tmpLabelText = null;
      } else {
        _tmpLabelText = cursor.getString(_cursorIndexOfLabelText);
      }
      _result.setLabelText(_tmpLabelText);
    }
    if (_cursorIndexOfWidth != -1) {
      final float _tmpWidth;
      _tmpWidth = cursor.getFloat(_cursorIndexOfWidth);
      _result.setWidth(_tmpWidth);
    }
    if (_cursorIndexOfHeight != -1) {
      final float _tmpHeight;
      _tmpHeight = cursor.getFloat(_cursorIndexOfHeight);
      _result.setHeight(_tmpHeight);
    }
    if (_cursorIndexOfMc80211Enabled != -1) {
      final boolean _tmpMc80211Enabled;
      final int _tmp;
      _tmp = cursor.getInt(_cursorIndexOfMc80211Enabled);
      _tmpMc80211Enabled = _tmp != 0;
      _result.setMc80211Enabled(_tmpMc80211Enabled);
    }
    if (_cursorIndexOfMacAddress != -1) {
      final String _tmpMacAddress;
      if (cursor.isNull(_cursorIndexOfMacAddress)) {
        _tmpMacAddress = null;
      } else {
        _tmpMacAddress = cursor.getString(_cursorIndexOfMacAddress);
      }
      _result.setMacAddress(_tmpMacAddress);
    }
    if (_cursorIndexOfManufacturer != -1) {
      final String _tmpManufacturer;
      if (cursor.isNull(_cursorIndexOfManufacturer)) {
        _tmpManufacturer = null;
      } else {
        _tmpManufacturer = cursor.getString(_cursorIndexOfManufacturer);
      }
      _result.setManufacturer(_tmpManufacturer);
    }
    if (_cursorIndexOfSsid != -1) {
      final String _tmpSsid;
      if (cursor.isNull(_cursorIndexOfSsid)) {
        _tmpSsid = null;
      } else {
        _tmpSsid = cursor.getString(_cursorIndexOfSsid);
      }
      _result.setSsid(_tmpSsid);
    }
    if (_cursorIndexOfDescription != -1) {
      final String _tmpDescription;
      if (cursor.isNull(_cursorIndexOfDescription)) {
        _tmpDescription = null;
      } else {
        _tmpDescription = cursor.getString(_cursorIndexOfDescription);
      }
      _result.setDescription(_tmpDescription);
    }
    if (_cursorIndexOfGoogleFloor != -1) {
      final String _tmpGoogleFloor;
      if (cursor.isNull(_cursorIndexOfGoogleFloor)) {
        _tmpGoogleFloor = null;
      } else {
        _tmpGoogleFloor = cursor.getString(_cursorIndexOfGoogleFloor);
      }
      _result.setGoogleFloor(_tmpGoogleFloor);
    }
    if (_cursorIndexOfShowInSearch != -1) {
      final boolean _tmpShowInSearch;
      final int _tmp_1;
      _tmp_1 = cursor.getInt(_cursorIndexOfShowInSearch);
      _tmpShowInSearch = _tmp_1 != 0;
      _result.setShowInSearch(_tmpShowInSearch);
    }
    if (_cursorIndexOfIsAvailable != -1) {
      final boolean _tmpIsAvailable;
      final int _tmp_2;
      _tmp_2 = cursor.getInt(_cursorIndexOfIsAvailable);
      _tmpIsAvailable = _tmp_2 != 0;
      _result.setIsAvailable(_tmpIsAvailable);
    }
    if (_cursorIndexOfRssi != -1) {
      final int _tmpRssi;
      _tmpRssi = cursor.getInt(_cursorIndexOfRssi);
      _result.setRssi(_tmpRssi);
    }
    if (_cursorIndexOfRegionId != -1) {
      final long _tmpRegionId;
      _tmpRegionId = cursor.getLong(_cursorIndexOfRegionId);
      _result.setRegionId(_tmpRegionId);
    }
    if (_cursorIndexOfAlwaysShow != -1) {
      final boolean _tmpAlwaysShow;
      final int _tmp_3;
      _tmp_3 = cursor.getInt(_cursorIndexOfAlwaysShow);
      _tmpAlwaysShow = _tmp_3 != 0;
      _result.setAlwaysShow(_tmpAlwaysShow);
    }
    if (_cursorIndexOfRotation != -1) {
      final float _tmpRotation;
      _tmpRotation = cursor.getFloat(_cursorIndexOfRotation);
      _result.setRotation(_tmpRotation);
    }
    if (_cursorIndexOfPrivacy != -1) {
      final String _tmpPrivacy;
      if (cursor.isNull(_cursorIndexOfPrivacy)) {
        _tmpPrivacy = null;
      } else {
        _tmpPrivacy = cursor.getString(_cursorIndexOfPrivacy);
      }
      _result.setPrivacy(_tmpPrivacy);
    }
    if (_cursorIndexOfMinZoom != -1) {
      final float _tmpMinZoom;
      _tmpMinZoom = cursor.getFloat(_cursorIndexOfMinZoom);
      _result.setMinZoom(_tmpMinZoom);
    }
    if (_cursorIndexOfMaxZoom != -1) {
      final float _tmpMaxZoom;
      _tmpMaxZoom = cursor.getFloat(_cursorIndexOfMaxZoom);
      _result.setMaxZoom(_tmpMaxZoom);
    }
    if (_cursorIndexOfCustomZoom != -1) {
      final boolean _tmpCustomZoom;
      final int _tmp_4;
      _tmp_4 = cursor.getInt(_cursorIndexOfCustomZoom);
      _tmpCustomZoom = _tmp_4 != 0;
      _result.setCustomZoom(_tmpCustomZoom);
    }
    if (_cursorIndexOfFloorId != -1) {
      final long _tmpFloorId;
      _tmpFloorId = cursor.getLong(_cursorIndexOfFloorId);
      _result.setFloorId(_tmpFloorId);
    }
    if (_cursorIndexOfBuildingId != -1) {
      final long _tmpBuildingId;
      _tmpBuildingId = cursor.getLong(_cursorIndexOfBuildingId);
      _result.setBuildingId(_tmpBuildingId);
    }
    // Present but NULL coordinates still become null here, separate from the case where the column
    // is missing entirely.
    if (_cursorIndexOfLatitude != -1) {
      final Double _tmpLatitude;
      if (cursor.isNull(_cursorIndexOfLatitude)) {
        _tmpLatitude = null;
      } else {
        _tmpLatitude = cursor.getDouble(_cursorIndexOfLatitude);
      }
      _result.setLatitude(_tmpLatitude);
    }
    if (_cursorIndexOfLongitude != -1) {
      final Double _tmpLongitude;
      if (cursor.isNull(_cursorIndexOfLongitude)) {
        _tmpLongitude = null;
      } else {
        _tmpLongitude = cursor.getDouble(_cursorIndexOfLongitude);
      }
      _result.setLongitude(_tmpLongitude);
    }
    if (_cursorIndexOfServerId != -1) {
      final long _tmpServerId;
      _tmpServerId = cursor.getLong(_cursorIndexOfServerId);
      _result.setServerId(_tmpServerId);
    }
    // Never returns null. Whether the caller sees an empty list or entities is decided in
    // `loadItems` by the cursor's row count.
    return _result;
  }
}
