/*
 * Stores CEmployee records in the SQLite table floor_item_employees through Room and reads them
 * back as CEmployee objects. The constructor prepares three reusable statements on the shared
 * RoomDatabase: an insert-or-replace writer that binds all 23 columns, a delete keyed on
 * server_id, and an unconditional clear. Each write method checks it is not inside a suspending
 * transaction, then wraps its statement in a database transaction that commits only if the
 * statement returns without throwing. The four readers run a SELECT *, find each column index by
 * name, and copy each row field by field into a new CEmployee. They turn SQL NULL into Java null
 * for text and coordinate columns, and 0/1 integers into booleans.
 */
package com.melvolor.sdk.models.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.melvolor.sdk.models.CEmployee;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("unchecked")
public final class EmployeeDao_Impl implements EmployeeDao {
  /**
   * The database that every statement here is compiled against and whose
   * beginTransaction/endTransaction pair brackets every write; all methods share this one
   * instance.
   */
  private final RoomDatabase __db;

  /**
   * Holds the INSERT OR REPLACE statement and its per-entity binder; addAll and add both go
   * through it, so a change to the column list must be made in createQuery and bind together.
   */
  private final EntityInsertionAdapter<CEmployee> __insertionAdapterOfCEmployee;

  /**
   * Holds the delete-by-server_id statement; only delete uses it, and only the entity's server id
   * is read from the object passed in.
   */
  private final EntityDeletionOrUpdateAdapter<CEmployee> __deletionAdapterOfCEmployee;

  /**
   * Reusable holder for the statement that empties the whole table; clear acquires it and must
   * hand it back with release afterwards.
   */
  private final SharedSQLiteStatement __preparedStmtOfClear;

  /**
   * Only the SQL text and binding logic are supplied here; each statement holder compiles its SQL
   * against __db when it is first acquired, so building this object runs no SQL.
   */
  public EmployeeDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCEmployee = new EntityInsertionAdapter<CEmployee>(__db) {
      @Override
      protected String createQuery() {
        // The 23 column names and 23 placeholders are positional: the first column takes bind
        // index 1 and server_id takes index 23. Adding or reordering a column means updating this
        // list, the placeholder count and every index in bind. OR REPLACE makes a row that
        // conflicts on a unique or primary key replace the stored row instead of failing.
        return "INSERT OR REPLACE INTO `floor_item_employees` (`first_name`,`last_name`,`biography`,`department_managed`,`phone_1`,`phone_2`,`office_number`,`email_address`,`image_url`,`width`,`height`,`region`,`alwaysShow`,`rotation`,`privacy`,`min_zoom`,`max_zoom`,`customZoom`,`floor`,`floor_item_building_id`,`latitude`,`longitude`,`server_id`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Called once per entity before the insert runs; it copies every CEmployee getter into the
      // placeholder whose index matches the column's position in createQuery.
      @Override
      protected void bind(SupportSQLiteStatement stmt, CEmployee value) {
        // Text columns take the null branch because Android's bindString rejects a null value. A
        // null first name is therefore stored as SQL NULL, and the readers turn it back into null.
        if (value.getFirstName() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getFirstName());
        }
        if (value.getLastName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getLastName());
        }
        if (value.getBiography() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getBiography());
        }
        if (value.getDepartmentManaged() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDepartmentManaged());
        }
        if (value.getPhone1() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getPhone1());
        }
        if (value.getPhone2() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getPhone2());
        }
        if (value.getOfficeNumber() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getOfficeNumber());
        }
        if (value.getEmail() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getEmail());
        }
        if (value.getImageUrl() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getImageUrl());
        }
        // Width and height come from primitive getters, so they are always bound as numbers and
        // can never be NULL in rows written here.
        stmt.bindDouble(10, value.getWidth());
        stmt.bindDouble(11, value.getHeight());
        // The region id is bound as an integer at index 12, the column named region; getByRegion
        // later matches against this same column.
        stmt.bindLong(12, value.getRegionId());
        final int _tmp;
        // SQLite has no boolean type, so true is stored as 1 and false as 0. The readers treat any
        // nonzero value as true, so a stored 2 would also read back as true.
        _tmp = value.isAlwaysShow() ? 1 : 0;
        stmt.bindLong(13, _tmp);
        // Rotation is a primitive and is always bound; it sits between the two flag columns at
        // index 14.
        stmt.bindDouble(14, value.getRotation());
        // Privacy is the only text column after index 9, so it needs its own null check to reach
        // SQL NULL at index 15.
        if (value.getPrivacy() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getPrivacy());
        }
        // Both zoom limits are primitives bound as doubles. No check here keeps min_zoom at or
        // below max_zoom.
        stmt.bindDouble(16, value.getMinZoom());
        stmt.bindDouble(17, value.getMaxZoom());
        final int _tmp_1;
        // Same 1/0 encoding as alwaysShow, for the customZoom column at index 18.
        _tmp_1 = value.isCustomZoom() ? 1 : 0;
        stmt.bindLong(18, _tmp_1);
        // The floor id goes into the column named floor and the building id into
        // floor_item_building_id. The readers pass the floor value to the CEmployee constructor
        // rather than a setter.
        stmt.bindLong(19, value.getFloorId());
        stmt.bindLong(20, value.getBuildingId());
        // Latitude and longitude are boxed Doubles. The null check comes first so the else branch
        // never unboxes null, and a missing coordinate is stored as SQL NULL rather than 0.
        if (value.getLatitude() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindDouble(21, value.getLatitude());
        }
        if (value.getLongitude() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindDouble(22, value.getLongitude());
        }
        // The server id fills the last placeholder. It is also the only value the delete statement
        // binds, so a row written here can later be removed by passing any CEmployee with the same
        // server id.
        stmt.bindLong(23, value.getServerId());
      }
    };
    // Deletion matches rows by server_id alone; every other field of the entity passed to delete
    // is ignored.
    this.__deletionAdapterOfCEmployee = new EntityDeletionOrUpdateAdapter<CEmployee>(__db) {
      @Override
      protected String createQuery() {
        return "DELETE FROM `floor_item_employees` WHERE `server_id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, CEmployee value) {
        // Index 1 is the single placeholder in the DELETE above.
        stmt.bindLong(1, value.getServerId());
      }
    };
    // A shared statement with no parameters, so nothing is bound between acquire and execution in
    // clear.
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Having no WHERE clause, this removes every row of floor_item_employees.
        final String _query = "Delete from floor_item_employees";
        return _query;
      }
    };
  }

  /**
   * Inserts the whole list inside one transaction. If any row's insert throws,
   * setTransactionSuccessful is skipped and endTransaction rolls back the rows already written. An
   * empty list commits a transaction that changes nothing.
   */
  @Override
  public void addAll(final List<CEmployee> floorItemEmployees) {
    // Room's guard that throws if this blocking call runs inside a coroutine-based transaction;
    // every method here calls it before touching the database.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The adapter binds and executes the statement once per element, in list order. Two elements
      // with the same key leave the later one stored, because of OR REPLACE.
      __insertionAdapterOfCEmployee.insert(floorItemEmployees);
      // Marking success only after the insert returns makes endTransaction commit. If the line is
      // skipped by an exception, the finally block rolls back.
      __db.setTransactionSuccessful();
    } finally {
      // Always runs, so the transaction opened above is closed on both the success and the failure
      // path.
      __db.endTransaction();
    }
  }

  /**
   * Single-entity form of addAll, with the same transaction and replace-on-conflict behaviour.
   */
  @Override
  public void add(final CEmployee floorItemEmployee) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfCEmployee.insert(floorItemEmployee);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Removes the row whose server_id equals the entity's server id. handle returns the number of
   * rows affected, but it is discarded here, so deleting an id that is not stored completes
   * without any signal.
   */
  @Override
  public void delete(final CEmployee floorItemEmployee) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfCEmployee.handle(floorItemEmployee);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Empties the table in its own transaction. The statement is acquired before the transaction
   * starts and released in the outer finally, so it goes back to the holder even when the delete
   * or the commit throws.
   */
  @Override
  public void clear() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClear.acquire();
    try {
      __db.beginTransaction();
      try {
        // executeUpdateDelete returns how many rows were removed; the count is not used, so
        // clearing an already empty table behaves the same as clearing a full one.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      // Returning the statement lets a later clear call reuse it.
      __preparedStmtOfClear.release(_stmt);
    }
  }

  /**
   * Returns every stored employee, in the order SQLite yields rows for an unordered SELECT. An
   * empty table gives an empty list, never null.
   */
  @Override
  public List<CEmployee> getAll() {
    final String _sql = "Select * from floor_item_employees";
    // Takes a query object from Room's pool with room for 0 arguments; it must be given back with
    // release, which the finally block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Runs the query on __db without copying the cursor and without a cancellation signal; the
    // cursor stays open until the finally block closes it.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Indices are looked up by column name, so the column order of SELECT * does not matter. A
      // missing column makes getColumnIndexOrThrow throw before any row is read.
      final int _cursorIndexOfFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "first_name");
      final int _cursorIndexOfLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "last_name");
      final int _cursorIndexOfBiography = CursorUtil.getColumnIndexOrThrow(_cursor, "biography");
      final int _cursorIndexOfDepartmentManaged = CursorUtil.getColumnIndexOrThrow(_cursor, "department_managed");
      final int _cursorIndexOfPhone1 = CursorUtil.getColumnIndexOrThrow(_cursor, "phone_1");
      final int _cursorIndexOfPhone2 = CursorUtil.getColumnIndexOrThrow(_cursor, "phone_2");
      final int _cursorIndexOfOfficeNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "office_number");
      final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email_address");
      final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "image_url");
      final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "width");
      final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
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
      // The list is sized from the cursor's row count up front. With 0 rows the loop body never
      // runs and the empty list is returned.
      final List<CEmployee> _result = new ArrayList<CEmployee>(_cursor.getCount());
      // moveToNext starts before the first row, so the first call lands on row one and the loop
      // ends after the last row.
      while (_cursor.moveToNext()) {
        final long _tmpFloor_id;
        // The floor value is read first because CEmployee is built through a constructor that
        // takes it; every other column is applied afterwards through setters.
        _tmpFloor_id = _cursor.getLong(_cursorIndexOfFloorId);
        final CEmployee _item = new CEmployee(_tmpFloor_id);
        final String _tmpFirst_name;
        // Each nullable text column is checked with isNull before getString, so a NULL stays null
        // in the entity. The same pattern repeats for every string field below.
        if (_cursor.isNull(_cursorIndexOfFirstName)) {
          _tmpFirst_name = null;
        } else {
          _tmpFirst_name = _cursor.getString(_cursorIndexOfFirstName);
        }
        _item.setFirstName(_tmpFirst_name);
        final String _tmpLast_name;
        if (_cursor.isNull(_cursorIndexOfLastName)) {
          _tmpLast_name = null;
        } else {
          _tmpLast_name = _cursor.getString(_cursorIndexOfLastName);
        }
        _item.setLastName(_tmpLast_name);
        final String _tmpBiography;
        if (_cursor.isNull(_cursorIndexOfBiography)) {
          _tmpBiography = null;
        } else {
          _tmpBiography = _cursor.getString(_cursorIndexOfBiography);
        }
        _item.setBiography(_tmpBiography);
        final String _tmpDepartment_managed;
        if (_cursor.isNull(_cursorIndexOfDepartmentManaged)) {
          _tmpDepartment_managed = null;
        } else {
          _tmpDepartment_managed = _cursor.getString(_cursorIndexOfDepartmentManaged);
        }
        _item.setDepartmentManaged(_tmpDepartment_managed);
        final String _tmpPhone_1;
        if (_cursor.isNull(_cursorIndexOfPhone1)) {
          _tmpPhone_1 = null;
        } else {
          _tmpPhone_1 = _cursor.getString(_cursorIndexOfPhone1);
        }
        _item.setPhone1(_tmpPhone_1);
        final String _tmpPhone_2;
        if (_cursor.isNull(_cursorIndexOfPhone2)) {
          _tmpPhone_2 = null;
        } else {
          _tmpPhone_2 = _cursor.getString(_cursorIndexOfPhone2);
        }
        _item.setPhone2(_tmpPhone_2);
        final String _tmpOffice_number;
        if (_cursor.isNull(_cursorIndexOfOfficeNumber)) {
          _tmpOffice_number = null;
        } else {
          _tmpOffice_number = _cursor.getString(_cursorIndexOfOfficeNumber);
        }
        _item.setOfficeNumber(_tmpOffice_number);
        final String _tmpEmail_address;
        if (_cursor.isNull(_cursorIndexOfEmail)) {
          _tmpEmail_address = null;
        } else {
          _tmpEmail_address = _cursor.getString(_cursorIndexOfEmail);
        }
        _item.setEmail(_tmpEmail_address);
        final String _tmpImage_url;
        if (_cursor.isNull(_cursorIndexOfImageUrl)) {
          _tmpImage_url = null;
        } else {
          _tmpImage_url = _cursor.getString(_cursorIndexOfImageUrl);
        }
        _item.setImageUrl(_tmpImage_url);
        final float _tmpWidth;
        // Width, height, rotation and the zoom limits are read with getFloat, so a stored double
        // is narrowed to float precision. A NULL in these columns would read as 0 rather than
        // null.
        _tmpWidth = _cursor.getFloat(_cursorIndexOfWidth);
        _item.setWidth(_tmpWidth);
        final float _tmpHeight;
        _tmpHeight = _cursor.getFloat(_cursorIndexOfHeight);
        _item.setHeight(_tmpHeight);
        final long _tmpRegionId;
        // Region and building ids are read as long; a NULL here would also read as 0, since no
        // isNull check guards them.
        _tmpRegionId = _cursor.getLong(_cursorIndexOfRegionId);
        _item.setRegionId(_tmpRegionId);
        final boolean _tmpAlwaysShow;
        final int _tmp;
        // The integer is turned back into a boolean with != 0, the reverse of the 1/0 written by
        // bind; 0 gives false and 1 gives true.
        _tmp = _cursor.getInt(_cursorIndexOfAlwaysShow);
        _tmpAlwaysShow = _tmp != 0;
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
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfCustomZoom);
        _tmpCustomZoom = _tmp_1 != 0;
        _item.setCustomZoom(_tmpCustomZoom);
        final long _tmpBuilding_id;
        _tmpBuilding_id = _cursor.getLong(_cursorIndexOfBuildingId);
        _item.setBuildingId(_tmpBuilding_id);
        final Double _tmpLatitude;
        // Coordinates are the only numeric fields with an isNull check, which matches the boxed
        // Double type: a NULL latitude stays null instead of becoming 0.0.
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
        // The server id is read last and set through a setter; it is the value delete and get use
        // to find this row again.
        _tmpServer_id = _cursor.getLong(_cursorIndexOfServerId);
        _item.setServerId(_tmpServer_id);
        _result.add(_item);
      }
      // Returned only after the loop has consumed the cursor; the finally block still closes the
      // cursor and releases the query after this return value is computed.
      return _result;
    } finally {
      // Closing the cursor and then releasing the pooled query runs on both normal return and
      // exception, so neither resource leaks when a column lookup throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the employees whose region column matches regionId; it builds each entity with the
   * same per-column copying as getAll.
   */
  @Override
  public List<CEmployee> getByRegion(final long regionId) {
    // LIKE with a bound integer and no wildcard characters compares the text forms of both values.
    // With regionId 5, a stored 5 matches ("5" LIKE "5") and a stored 15 does not ("15" is not
    // "5").
    final String _sql = "Select * from floor_item_employees where region like ?";
    // One argument slot is reserved, matching the single placeholder in the query.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Placeholder indices start at 1, so the region id fills the only ? in the WHERE clause.
    _statement.bindLong(_argIndex, regionId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "first_name");
      final int _cursorIndexOfLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "last_name");
      final int _cursorIndexOfBiography = CursorUtil.getColumnIndexOrThrow(_cursor, "biography");
      final int _cursorIndexOfDepartmentManaged = CursorUtil.getColumnIndexOrThrow(_cursor, "department_managed");
      final int _cursorIndexOfPhone1 = CursorUtil.getColumnIndexOrThrow(_cursor, "phone_1");
      final int _cursorIndexOfPhone2 = CursorUtil.getColumnIndexOrThrow(_cursor, "phone_2");
      final int _cursorIndexOfOfficeNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "office_number");
      final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email_address");
      final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "image_url");
      final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "width");
      final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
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
      // No match gives an empty list, which callers receive instead of null.
      final List<CEmployee> _result = new ArrayList<CEmployee>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final long _tmpFloor_id;
        _tmpFloor_id = _cursor.getLong(_cursorIndexOfFloorId);
        // As in getAll, the floor value must be read before the entity can exist.
        final CEmployee _item = new CEmployee(_tmpFloor_id);
        final String _tmpFirst_name;
        if (_cursor.isNull(_cursorIndexOfFirstName)) {
          _tmpFirst_name = null;
        } else {
          _tmpFirst_name = _cursor.getString(_cursorIndexOfFirstName);
        }
        _item.setFirstName(_tmpFirst_name);
        final String _tmpLast_name;
        if (_cursor.isNull(_cursorIndexOfLastName)) {
          _tmpLast_name = null;
        } else {
          _tmpLast_name = _cursor.getString(_cursorIndexOfLastName);
        }
        _item.setLastName(_tmpLast_name);
        final String _tmpBiography;
        if (_cursor.isNull(_cursorIndexOfBiography)) {
          _tmpBiography = null;
        } else {
          _tmpBiography = _cursor.getString(_cursorIndexOfBiography);
        }
        _item.setBiography(_tmpBiography);
        final String _tmpDepartment_managed;
        if (_cursor.isNull(_cursorIndexOfDepartmentManaged)) {
          _tmpDepartment_managed = null;
        } else {
          _tmpDepartment_managed = _cursor.getString(_cursorIndexOfDepartmentManaged);
        }
        _item.setDepartmentManaged(_tmpDepartment_managed);
        final String _tmpPhone_1;
        if (_cursor.isNull(_cursorIndexOfPhone1)) {
          _tmpPhone_1 = null;
        } else {
          _tmpPhone_1 = _cursor.getString(_cursorIndexOfPhone1);
        }
        _item.setPhone1(_tmpPhone_1);
        final String _tmpPhone_2;
        if (_cursor.isNull(_cursorIndexOfPhone2)) {
          _tmpPhone_2 = null;
        } else {
          _tmpPhone_2 = _cursor.getString(_cursorIndexOfPhone2);
        }
        _item.setPhone2(_tmpPhone_2);
        final String _tmpOffice_number;
        if (_cursor.isNull(_cursorIndexOfOfficeNumber)) {
          _tmpOffice_number = null;
        } else {
          _tmpOffice_number = _cursor.getString(_cursorIndexOfOfficeNumber);
        }
        _item.setOfficeNumber(_tmpOffice_number);
        final String _tmpEmail_address;
        if (_cursor.isNull(_cursorIndexOfEmail)) {
          _tmpEmail_address = null;
        } else {
          _tmpEmail_address = _cursor.getString(_cursorIndexOfEmail);
        }
        _item.setEmail(_tmpEmail_address);
        final String _tmpImage_url;
        if (_cursor.isNull(_cursorIndexOfImageUrl)) {
          _tmpImage_url = null;
        } else {
          _tmpImage_url = _cursor.getString(_cursorIndexOfImageUrl);
        }
        _item.setImageUrl(_tmpImage_url);
        final float _tmpWidth;
        _tmpWidth = _cursor.getFloat(_cursorIndexOfWidth);
        _item.setWidth(_tmpWidth);
        final float _tmpHeight;
        _tmpHeight = _cursor.getFloat(_cursorIndexOfHeight);
        _item.setHeight(_tmpHeight);
        final long _tmpRegionId;
        _tmpRegionId = _cursor.getLong(_cursorIndexOfRegionId);
        _item.setRegionId(_tmpRegionId);
        final boolean _tmpAlwaysShow;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfAlwaysShow);
        _tmpAlwaysShow = _tmp != 0;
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
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfCustomZoom);
        _tmpCustomZoom = _tmp_1 != 0;
        _item.setCustomZoom(_tmpCustomZoom);
        final long _tmpBuilding_id;
        _tmpBuilding_id = _cursor.getLong(_cursorIndexOfBuildingId);
        _item.setBuildingId(_tmpBuilding_id);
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
      // The list holds one new CEmployee per matching row; nothing is cached between calls.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the employees on one floor. It differs from getByRegion only in filtering on the floor
   * column, which is also the value passed to each CEmployee constructor.
   */
  @Override
  public List<CEmployee> getByFloor(final long floorId) {
    // The same text-based LIKE comparison as the region query applies; floorId 3 matches a stored
    // 3 but not 30.
    final String _sql = "Select * from floor_item_employees where floor like ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The floor id is bound as a long at the single placeholder.
    _statement.bindLong(_argIndex, floorId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "first_name");
      final int _cursorIndexOfLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "last_name");
      final int _cursorIndexOfBiography = CursorUtil.getColumnIndexOrThrow(_cursor, "biography");
      final int _cursorIndexOfDepartmentManaged = CursorUtil.getColumnIndexOrThrow(_cursor, "department_managed");
      final int _cursorIndexOfPhone1 = CursorUtil.getColumnIndexOrThrow(_cursor, "phone_1");
      final int _cursorIndexOfPhone2 = CursorUtil.getColumnIndexOrThrow(_cursor, "phone_2");
      final int _cursorIndexOfOfficeNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "office_number");
      final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email_address");
      final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "image_url");
      final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "width");
      final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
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
      final List<CEmployee> _result = new ArrayList<CEmployee>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final long _tmpFloor_id;
        _tmpFloor_id = _cursor.getLong(_cursorIndexOfFloorId);
        // Every entity returned here was constructed with the floor value of its own row, which
        // the WHERE clause has already matched against floorId.
        final CEmployee _item = new CEmployee(_tmpFloor_id);
        final String _tmpFirst_name;
        if (_cursor.isNull(_cursorIndexOfFirstName)) {
          _tmpFirst_name = null;
        } else {
          _tmpFirst_name = _cursor.getString(_cursorIndexOfFirstName);
        }
        _item.setFirstName(_tmpFirst_name);
        final String _tmpLast_name;
        if (_cursor.isNull(_cursorIndexOfLastName)) {
          _tmpLast_name = null;
        } else {
          _tmpLast_name = _cursor.getString(_cursorIndexOfLastName);
        }
        _item.setLastName(_tmpLast_name);
        final String _tmpBiography;
        if (_cursor.isNull(_cursorIndexOfBiography)) {
          _tmpBiography = null;
        } else {
          _tmpBiography = _cursor.getString(_cursorIndexOfBiography);
        }
        _item.setBiography(_tmpBiography);
        final String _tmpDepartment_managed;
        if (_cursor.isNull(_cursorIndexOfDepartmentManaged)) {
          _tmpDepartment_managed = null;
        } else {
          _tmpDepartment_managed = _cursor.getString(_cursorIndexOfDepartmentManaged);
        }
        _item.setDepartmentManaged(_tmpDepartment_managed);
        final String _tmpPhone_1;
        if (_cursor.isNull(_cursorIndexOfPhone1)) {
          _tmpPhone_1 = null;
        } else {
          _tmpPhone_1 = _cursor.getString(_cursorIndexOfPhone1);
        }
        _item.setPhone1(_tmpPhone_1);
        final String _tmpPhone_2;
        if (_cursor.isNull(_cursorIndexOfPhone2)) {
          _tmpPhone_2 = null;
        } else {
          _tmpPhone_2 = _cursor.getString(_cursorIndexOfPhone2);
        }
        _item.setPhone2(_tmpPhone_2);
        final String _tmpOffice_number;
        if (_cursor.isNull(_cursorIndexOfOfficeNumber)) {
          _tmpOffice_number = null;
        } else {
          _tmpOffice_number = _cursor.getString(_cursorIndexOfOfficeNumber);
        }
        _item.setOfficeNumber(_tmpOffice_number);
        final String _tmpEmail_address;
        if (_cursor.isNull(_cursorIndexOfEmail)) {
          _tmpEmail_address = null;
        } else {
          _tmpEmail_address = _cursor.getString(_cursorIndexOfEmail);
        }
        _item.setEmail(_tmpEmail_address);
        final String _tmpImage_url;
        if (_cursor.isNull(_cursorIndexOfImageUrl)) {
          _tmpImage_url = null;
        } else {
          _tmpImage_url = _cursor.getString(_cursorIndexOfImageUrl);
        }
        _item.setImageUrl(_tmpImage_url);
        final float _tmpWidth;
        _tmpWidth = _cursor.getFloat(_cursorIndexOfWidth);
        _item.setWidth(_tmpWidth);
        final float _tmpHeight;
        _tmpHeight = _cursor.getFloat(_cursorIndexOfHeight);
        _item.setHeight(_tmpHeight);
        final long _tmpRegionId;
        _tmpRegionId = _cursor.getLong(_cursorIndexOfRegionId);
        _item.setRegionId(_tmpRegionId);
        final boolean _tmpAlwaysShow;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfAlwaysShow);
        _tmpAlwaysShow = _tmp != 0;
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
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfCustomZoom);
        _tmpCustomZoom = _tmp_1 != 0;
        _item.setCustomZoom(_tmpCustomZoom);
        final long _tmpBuilding_id;
        _tmpBuilding_id = _cursor.getLong(_cursorIndexOfBuildingId);
        _item.setBuildingId(_tmpBuilding_id);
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
      // Rows that matched are returned in cursor order; an unmatched floorId yields an empty list.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Looks up a single employee by server id. It returns null when no row matches and otherwise
   * copies only the first matching row.
   */
  @Override
  public CEmployee get(final long serverId) {
    // The server id is matched with the same LIKE comparison used for region and floor; serverId 7
    // matches a stored 7 but not 17 or 70.
    final String _sql = "Select * from floor_item_employees where server_id like ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The server id fills the query's only placeholder.
    _statement.bindLong(_argIndex, serverId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "first_name");
      final int _cursorIndexOfLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "last_name");
      final int _cursorIndexOfBiography = CursorUtil.getColumnIndexOrThrow(_cursor, "biography");
      final int _cursorIndexOfDepartmentManaged = CursorUtil.getColumnIndexOrThrow(_cursor, "department_managed");
      final int _cursorIndexOfPhone1 = CursorUtil.getColumnIndexOrThrow(_cursor, "phone_1");
      final int _cursorIndexOfPhone2 = CursorUtil.getColumnIndexOrThrow(_cursor, "phone_2");
      final int _cursorIndexOfOfficeNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "office_number");
      final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email_address");
      final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "image_url");
      final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "width");
      final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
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
      final CEmployee _result;
      // moveToFirst returns false on an empty result, which sends control to the null branch. When
      // several rows match, only the first is read and the rest are ignored.
      if(_cursor.moveToFirst()) {
        final long _tmpFloor_id;
        _tmpFloor_id = _cursor.getLong(_cursorIndexOfFloorId);
        // The entity is created from the floor column, just as in the list readers, before any
        // setter runs.
        _result = new CEmployee(_tmpFloor_id);
        final String _tmpFirst_name;
        if (_cursor.isNull(_cursorIndexOfFirstName)) {
          _tmpFirst_name = null;
        } else {
          _tmpFirst_name = _cursor.getString(_cursorIndexOfFirstName);
        }
        _result.setFirstName(_tmpFirst_name);
        final String _tmpLast_name;
        if (_cursor.isNull(_cursorIndexOfLastName)) {
          _tmpLast_name = null;
        } else {
          _tmpLast_name = _cursor.getString(_cursorIndexOfLastName);
        }
        _result.setLastName(_tmpLast_name);
        final String _tmpBiography;
        if (_cursor.isNull(_cursorIndexOfBiography)) {
          _tmpBiography = null;
        } else {
          _tmpBiography = _cursor.getString(_cursorIndexOfBiography);
        }
        _result.setBiography(_tmpBiography);
        final String _tmpDepartment_managed;
        if (_cursor.isNull(_cursorIndexOfDepartmentManaged)) {
          _tmpDepartment_managed = null;
        } else {
          _tmpDepartment_managed = _cursor.getString(_cursorIndexOfDepartmentManaged);
        }
        _result.setDepartmentManaged(_tmpDepartment_managed);
        final String _tmpPhone_1;
        if (_cursor.isNull(_cursorIndexOfPhone1)) {
          _tmpPhone_1 = null;
        } else {
          _tmpPhone_1 = _cursor.getString(_cursorIndexOfPhone1);
        }
        _result.setPhone1(_tmpPhone_1);
        final String _tmpPhone_2;
        if (_cursor.isNull(_cursorIndexOfPhone2)) {
          _tmpPhone_2 = null;
        } else {
          _tmpPhone_2 = _cursor.getString(_cursorIndexOfPhone2);
        }
        _result.setPhone2(_tmpPhone_2);
        final String _tmpOffice_number;
        if (_cursor.isNull(_cursorIndexOfOfficeNumber)) {
          _tmpOffice_number = null;
        } else {
          _tmpOffice_number = _cursor.getString(_cursorIndexOfOfficeNumber);
        }
        _result.setOfficeNumber(_tmpOffice_number);
        final String _tmpEmail_address;
        if (_cursor.isNull(_cursorIndexOfEmail)) {
          _tmpEmail_address = null;
        } else {
          _tmpEmail_address = _cursor.getString(_cursorIndexOfEmail);
        }
        _result.setEmail(_tmpEmail_address);
        final String _tmpImage_url;
        if (_cursor.isNull(_cursorIndexOfImageUrl)) {
          _tmpImage_url = null;
        } else {
          _tmpImage_url = _cursor.getString(_cursorIndexOfImageUrl);
        }
        _result.setImageUrl(_tmpImage_url);
        final float _tmpWidth;
        _tmpWidth = _cursor.getFloat(_cursorIndexOfWidth);
        _result.setWidth(_tmpWidth);
        final float _tmpHeight;
        _tmpHeight = _cursor.getFloat(_cursorIndexOfHeight);
        _result.setHeight(_tmpHeight);
        final long _tmpRegionId;
        _tmpRegionId = _cursor.getLong(_cursorIndexOfRegionId);
        _result.setRegionId(_tmpRegionId);
        final boolean _tmpAlwaysShow;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfAlwaysShow);
        _tmpAlwaysShow = _tmp != 0;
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
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfCustomZoom);
        _tmpCustomZoom = _tmp_1 != 0;
        _result.setCustomZoom(_tmpCustomZoom);
        final long _tmpBuilding_id;
        _tmpBuilding_id = _cursor.getLong(_cursorIndexOfBuildingId);
        _result.setBuildingId(_tmpBuilding_id);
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
        // After this setter the entity carries every column of the row, so it can be passed
        // straight back to add or delete.
        _result.setServerId(_tmpServer_id);
      } else {
        // A missing server id is reported by returning null rather than by an exception, so
        // callers must check the result.
        _result = null;
      }
      // The finally block closes the cursor and releases the pooled query whether an entity or
      // null is returned.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Every column maps directly to a String, a primitive or a boxed Double, so no type converter
   * classes are needed and the list is empty.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
