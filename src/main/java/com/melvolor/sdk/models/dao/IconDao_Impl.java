/*
 * Maps CIcon objects to and from rows of the floor_item_icons table through Room and SQLite. The
 * writers (add, addAll and both forms of delete) each run inside their own transaction on the
 * calling thread. The readers (getAll, getByFloor, getByRegion, get) borrow a pooled query, look
 * up every column index by name, and copy each row into a new CIcon. That CIcon's constructor
 * takes the floor value, and setters fill its other fields. getByFloorWithRx binds the same floor
 * query but defers running it until a subscriber asks. The insert's column list, the bind
 * positions in its adapter and the twenty columns read back by each reader must all stay in step.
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
import androidx.sqlite.db.SupportSQLiteStatement;

import com.melvolor.sdk.models.CIcon;

import io.reactivex.rxjava3.core.Single;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Room implementation of IconDao over the floor_item_icons table. Inserts replace a row with the
 * same server_id.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class IconDao_Impl implements IconDao {
  // The database that every adapter and query below runs against; its transaction calls wrap each
  // write.
  private final RoomDatabase __db;

  // Holds the compiled INSERT OR REPLACE statement and binds a CIcon's twenty fields into it on
  // each insert. Both add and addAll use it, so any change to the column list affects both.
  private final EntityInsertionAdapter<CIcon> __insertionAdapterOfCIcon;

  // Deletes a single row keyed on server_id; only delete(CIcon) uses it.
  private final EntityDeletionOrUpdateAdapter<CIcon> __deletionAdapterOfCIcon;

  // Reusable statement with no bind arguments that empties the whole table; delete() with no
  // argument acquires and releases it.
  private final SharedSQLiteStatement __preparedStmtOfDelete;

  // Only builds the three statement holders and keeps the database reference. No SQL is executed
  // until one of the methods below uses a holder.
  public IconDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCIcon = new EntityInsertionAdapter<CIcon>(__db) {
      @Override
      protected String createQuery() {
        // With OR REPLACE, an insert that collides with an existing key removes the old row and
        // writes the new one instead of failing. The twenty placeholders are filled purely by
        // position in bind below. Adding, removing or reordering a column here needs the same
        // change in bind, or values land in the wrong columns without any error.
        return "INSERT OR REPLACE INTO `floor_item_icons` (`is_static`,`tags`,`people`,`description`,`url`,`image_url`,`width`,`height`,`region`,`alwaysShow`,`rotation`,`privacy`,`min_zoom`,`max_zoom`,`customZoom`,`floor`,`floor_item_building_id`,`latitude`,`longitude`,`server_id`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, CIcon value) {
        // SQLite has no boolean type, so is_static is stored as 1 for true and 0 for false. The
        // readers turn any nonzero integer back into true.
        final int _tmp;
        _tmp = value.isStatic() ? 1 : 0;
        stmt.bindLong(1, _tmp);
        // Each nullable string field gets bindNull when absent, so a null tags value stays a real
        // NULL in the column and reads back as null, not as text.
        if (value.getTags() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTags());
        }
        if (value.getPeople() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getPeople());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDescription());
        }
        if (value.getUrl() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getUrl());
        }
        if (value.getImageUrl() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getImageUrl());
        }
        // Width and height are floats widened to double for bindDouble and narrowed back with
        // getFloat when read. A float survives that widening exactly, so, for example, 12.5f is
        // read back as 12.5f.
        stmt.bindDouble(7, value.getWidth());
        stmt.bindDouble(8, value.getHeight());
        // Region, floor, building and server ids go through bindLong with no null branch, so a row
        // always gets a numeric value in these columns.
        stmt.bindLong(9, value.getRegionId());
        final int _tmp_1;
        // alwaysShow uses the same 1 or 0 encoding as is_static, at position 10.
        _tmp_1 = value.isAlwaysShow() ? 1 : 0;
        stmt.bindLong(10, _tmp_1);
        stmt.bindDouble(11, value.getRotation());
        // Privacy is nullable text, handled like the other string fields.
        if (value.getPrivacy() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getPrivacy());
        }
        // The minimum and maximum zoom are bound as plain numbers with no check that min_zoom is
        // at most max_zoom; they are stored exactly as given.
        stmt.bindDouble(13, value.getMinZoom());
        stmt.bindDouble(14, value.getMaxZoom());
        final int _tmp_2;
        // customZoom is stored as 1 or 0, like the other flags.
        _tmp_2 = value.isCustomZoom() ? 1 : 0;
        stmt.bindLong(15, _tmp_2);
        // Position 16 is floor and 17 is floor_item_building_id, matching the column list order
        // above.
        stmt.bindLong(16, value.getFloorId());
        stmt.bindLong(17, value.getBuildingId());
        // Latitude and longitude are object Doubles. A missing coordinate is written as NULL
        // rather than 0.0, which keeps it distinct from a real coordinate of zero.
        if (value.getLatitude() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindDouble(18, value.getLatitude());
        }
        if (value.getLongitude() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindDouble(19, value.getLongitude());
        }
        // server_id is bound last, at position 20, matching the end of the column list.
        stmt.bindLong(20, value.getServerId());
      }
    };
    this.__deletionAdapterOfCIcon = new EntityDeletionOrUpdateAdapter<CIcon>(__db) {
      @Override
      protected String createQuery() {
        // Only server_id picks the row to remove; every other field of the passed CIcon is
        // ignored.
        return "DELETE FROM `floor_item_icons` WHERE `server_id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, CIcon value) {
        // Because only the id is bound, a CIcon whose server id matches a stored row is enough to
        // delete that row, whatever its other fields hold.
        stmt.bindLong(1, value.getServerId());
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // There is no WHERE clause, so running this removes every icon on every floor and region.
        final String _query = "Delete from floor_item_icons";
        return _query;
      }
    };
  }

  // Writes the whole list inside one transaction, so an exception on any row rolls back the rows
  // already written in this call. An empty list commits a transaction that changes nothing. If two
  // entries share the table key, the later one replaces the earlier through OR REPLACE.
  @Override
  public void addAll(final List<CIcon> iconList) {
    // Fails fast when called from inside a suspending Room transaction, where this blocking path
    // must not run.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The adapter reuses its single compiled statement for each element, rebinding all twenty
      // positions per row.
      __insertionAdapterOfCIcon.insert(iconList);
      // This only marks success. If this line is skipped, endTransaction in the finally block
      // rolls back every insert made above.
      __db.setTransactionSuccessful();
    } finally {
      // Runs even when insert throws, so the transaction is always closed. In that case it closes
      // without the success mark and the writes are undone.
      __db.endTransaction();
    }
  }

  // Single-row form of addAll, with the same transaction and replace behaviour. An icon whose key
  // already exists overwrites the stored row instead of adding a second one.
  @Override
  public void add(final CIcon icon) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfCIcon.insert(icon);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Removes the row whose server_id equals the given icon's. When no row matches, the transaction
  // still commits with zero rows changed and no error is raised.
  @Override
  public void delete(final CIcon icon) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle binds the id and executes the delete; the count of removed rows it produces is not
      // passed back to the caller.
      __deletionAdapterOfCIcon.handle(icon);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Empties the table inside a transaction, so the deletion either completes or leaves every row
  // in place.
  @Override
  public void delete() {
    __db.assertNotSuspendingTransaction();
    // The shared statement is taken before the transaction starts and given back in the finally
    // block after endTransaction. That order returns it for reuse even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    __db.beginTransaction();
    try {
      // executeUpdateDelete reports how many rows were removed; that number is discarded here.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  // Reads every row synchronously on the calling thread and returns a new list in cursor order. An
  // empty table yields an empty list, never null.
  @Override
  public List<CIcon> getAll() {
    final String _sql = "Select * from floor_item_icons";
    // Borrows a query object from Room's pool, declared with zero bind arguments. It must be
    // handed back by release() in the finally block, or the pooled object is not reused.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // The false and null arguments tell Room not to copy the cursor and to use no cancellation
    // signal, so rows are read straight from the live cursor.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop, so the order SELECT *
      // returns does not matter. A missing column throws here, before any row is read.
      final int _cursorIndexOfStatic = CursorUtil.getColumnIndexOrThrow(_cursor, "is_static");
      final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
      final int _cursorIndexOfPeople = CursorUtil.getColumnIndexOrThrow(_cursor, "people");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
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
      // The list is sized to the row count up front; for zero rows it starts empty and is returned
      // as is.
      final List<CIcon> _result = new ArrayList<CIcon>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final CIcon _item;
        final long _tmpFloor;
        // floor is read first because CIcon's constructor takes it; every other field is applied
        // by setters afterwards.
        _tmpFloor = _cursor.getLong(_cursorIndexOfFloorId);
        _item = new CIcon(_tmpFloor);
        final boolean _tmpIsStatic;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfStatic);
        // Any nonzero integer counts as true. A stored 1 or 2 both give true, and only 0 gives
        // false.
        _tmpIsStatic = _tmp != 0;
        _item.setStatic(_tmpIsStatic);
        final String _tmpTags;
        // isNull is checked before getString so a NULL column becomes a null field, matching how
        // bind wrote absent strings.
        if (_cursor.isNull(_cursorIndexOfTags)) {
          _tmpTags = null;
        } else {
          _tmpTags = _cursor.getString(_cursorIndexOfTags);
        }
        _item.setTags(_tmpTags);
        final String _tmpPeople;
        if (_cursor.isNull(_cursorIndexOfPeople)) {
          _tmpPeople = null;
        } else {
          _tmpPeople = _cursor.getString(_cursorIndexOfPeople);
        }
        _item.setPeople(_tmpPeople);
        final String _tmpDescription;
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _tmpDescription = null;
        } else {
          _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        }
        _item.setDescription(_tmpDescription);
        final String _tmpUrl;
        if (_cursor.isNull(_cursorIndexOfUrl)) {
          _tmpUrl = null;
        } else {
          _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        }
        _item.setUrl(_tmpUrl);
        final String _tmpImageUrl;
        if (_cursor.isNull(_cursorIndexOfImageUrl)) {
          _tmpImageUrl = null;
        } else {
          _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
        }
        _item.setImageUrl(_tmpImageUrl);
        final float _tmpWidth;
        // Width, height, rotation and both zoom values have no null check and are read straight
        // into floats.
        _tmpWidth = _cursor.getFloat(_cursorIndexOfWidth);
        _item.setWidth(_tmpWidth);
        final float _tmpHeight;
        _tmpHeight = _cursor.getFloat(_cursorIndexOfHeight);
        _item.setHeight(_tmpHeight);
        final long _tmpRegion;
        // The region column is read into the regionId field through setRegionId.
        _tmpRegion = _cursor.getLong(_cursorIndexOfRegionId);
        _item.setRegionId(_tmpRegion);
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
        final long _tmpFloorItemBuildingId;
        // The floor_item_building_id column is applied through setBuildingId.
        _tmpFloorItemBuildingId = _cursor.getLong(_cursorIndexOfBuildingId);
        _item.setBuildingId(_tmpFloorItemBuildingId);
        final Double _tmpLatitude;
        // getDouble returns a primitive and cannot give null, so the isNull check is what keeps an
        // absent coordinate null rather than a number.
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
        // server_id is applied last, after the constructor and all other setters have run.
        _tmpServerId = _cursor.getLong(_cursorIndexOfServerId);
        _item.setServerId(_tmpServerId);
        // Rows are appended in the order the cursor returns them; the query has no ORDER BY, so
        // the order is whatever SQLite yields.
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor and the pooled query are freed even if mapping a row throws. The cursor is
      // closed before the statement goes back to the pool.
      _cursor.close();
      _statement.release();
    }
  }

  // Returns the rows whose floor column matches the given value, mapped exactly as in getAll. No
  // match gives an empty list.
  @Override
  public List<CIcon> getByFloor(final long floor) {
    final String _sql = "Select * from floor_item_icons where floor like ?";
    // One bind argument is declared; SQLite bind positions start at 1, so the single placeholder
    // is position 1.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The long is bound as an integer value into the floor condition of the query.
    _statement.bindLong(_argIndex, floor);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfStatic = CursorUtil.getColumnIndexOrThrow(_cursor, "is_static");
      final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
      final int _cursorIndexOfPeople = CursorUtil.getColumnIndexOrThrow(_cursor, "people");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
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
      // As in getAll, the result is pre-sized to the cursor's row count before the mapping loop.
      final List<CIcon> _result = new ArrayList<CIcon>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final CIcon _item;
        final long _tmpFloor;
        _tmpFloor = _cursor.getLong(_cursorIndexOfFloorId);
        // Each item is built from the floor value stored in its own row; the constructor takes the
        // row's value, not the method argument.
        _item = new CIcon(_tmpFloor);
        final boolean _tmpIsStatic;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfStatic);
        _tmpIsStatic = _tmp != 0;
        _item.setStatic(_tmpIsStatic);
        final String _tmpTags;
        if (_cursor.isNull(_cursorIndexOfTags)) {
          _tmpTags = null;
        } else {
          _tmpTags = _cursor.getString(_cursorIndexOfTags);
        }
        _item.setTags(_tmpTags);
        final String _tmpPeople;
        if (_cursor.isNull(_cursorIndexOfPeople)) {
          _tmpPeople = null;
        } else {
          _tmpPeople = _cursor.getString(_cursorIndexOfPeople);
        }
        _item.setPeople(_tmpPeople);
        final String _tmpDescription;
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _tmpDescription = null;
        } else {
          _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        }
        _item.setDescription(_tmpDescription);
        final String _tmpUrl;
        if (_cursor.isNull(_cursorIndexOfUrl)) {
          _tmpUrl = null;
        } else {
          _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        }
        _item.setUrl(_tmpUrl);
        final String _tmpImageUrl;
        if (_cursor.isNull(_cursorIndexOfImageUrl)) {
          _tmpImageUrl = null;
        } else {
          _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
        }
        _item.setImageUrl(_tmpImageUrl);
        final float _tmpWidth;
        _tmpWidth = _cursor.getFloat(_cursorIndexOfWidth);
        _item.setWidth(_tmpWidth);
        final float _tmpHeight;
        _tmpHeight = _cursor.getFloat(_cursorIndexOfHeight);
        _item.setHeight(_tmpHeight);
        final long _tmpRegion;
        _tmpRegion = _cursor.getLong(_cursorIndexOfRegionId);
        _item.setRegionId(_tmpRegion);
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
        // Every matching row produces one new CIcon, so two calls return separate objects even for
        // the same rows.
        _result.add(_item);
      }
      // The list is returned after the loop; the finally block then closes the cursor and releases
      // the query.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Same mapping as getByFloor, but the condition is on the region column. An unknown region
  // yields an empty list.
  @Override
  public List<CIcon> getByRegion(final long region) {
    final String _sql = "Select * from floor_item_icons where region like ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The region value fills the single placeholder at position 1.
    _statement.bindLong(_argIndex, region);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfStatic = CursorUtil.getColumnIndexOrThrow(_cursor, "is_static");
      final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
      final int _cursorIndexOfPeople = CursorUtil.getColumnIndexOrThrow(_cursor, "people");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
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
      final List<CIcon> _result = new ArrayList<CIcon>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final CIcon _item;
        final long _tmpFloor;
        _tmpFloor = _cursor.getLong(_cursorIndexOfFloorId);
        _item = new CIcon(_tmpFloor);
        final boolean _tmpIsStatic;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfStatic);
        _tmpIsStatic = _tmp != 0;
        _item.setStatic(_tmpIsStatic);
        final String _tmpTags;
        if (_cursor.isNull(_cursorIndexOfTags)) {
          _tmpTags = null;
        } else {
          _tmpTags = _cursor.getString(_cursorIndexOfTags);
        }
        _item.setTags(_tmpTags);
        final String _tmpPeople;
        if (_cursor.isNull(_cursorIndexOfPeople)) {
          _tmpPeople = null;
        } else {
          _tmpPeople = _cursor.getString(_cursorIndexOfPeople);
        }
        _item.setPeople(_tmpPeople);
        final String _tmpDescription;
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _tmpDescription = null;
        } else {
          _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        }
        _item.setDescription(_tmpDescription);
        final String _tmpUrl;
        if (_cursor.isNull(_cursorIndexOfUrl)) {
          _tmpUrl = null;
        } else {
          _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        }
        _item.setUrl(_tmpUrl);
        final String _tmpImageUrl;
        if (_cursor.isNull(_cursorIndexOfImageUrl)) {
          _tmpImageUrl = null;
        } else {
          _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
        }
        _item.setImageUrl(_tmpImageUrl);
        final float _tmpWidth;
        _tmpWidth = _cursor.getFloat(_cursorIndexOfWidth);
        _item.setWidth(_tmpWidth);
        final float _tmpHeight;
        _tmpHeight = _cursor.getFloat(_cursorIndexOfHeight);
        _item.setHeight(_tmpHeight);
        final long _tmpRegion;
        _tmpRegion = _cursor.getLong(_cursorIndexOfRegionId);
        // The region column is read back into regionId here, so items returned by this query carry
        // the region value of their own rows.
        _item.setRegionId(_tmpRegion);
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
      // Returned after the full loop; a partially built list is never returned, because an
      // exception leaves through the finally block instead.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Looks up a single icon by server id and returns null when no row matches, so callers must
  // check for null.
  @Override
  public CIcon get(final long serverId) {
    // limit 1 caps the result at one row, so only moveToFirst is needed below rather than a loop.
    final String _sql = "Select * from floor_item_icons where server_id like ? limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The server id fills position 1 of the single placeholder.
    _statement.bindLong(_argIndex, serverId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfStatic = CursorUtil.getColumnIndexOrThrow(_cursor, "is_static");
      final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
      final int _cursorIndexOfPeople = CursorUtil.getColumnIndexOrThrow(_cursor, "people");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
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
      final CIcon _result;
      // moveToFirst is false on an empty result, which leads to the null return in the else
      // branch.
      if (_cursor.moveToFirst()) {
        final long _tmpFloor;
        _tmpFloor = _cursor.getLong(_cursorIndexOfFloorId);
        // As in the list readers, the constructor takes the floor value from the row before the
        // setters run.
        _result = new CIcon(_tmpFloor);
        final boolean _tmpIsStatic;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfStatic);
        _tmpIsStatic = _tmp != 0;
        _result.setStatic(_tmpIsStatic);
        final String _tmpTags;
        if (_cursor.isNull(_cursorIndexOfTags)) {
          _tmpTags = null;
        } else {
          _tmpTags = _cursor.getString(_cursorIndexOfTags);
        }
        _result.setTags(_tmpTags);
        final String _tmpPeople;
        if (_cursor.isNull(_cursorIndexOfPeople)) {
          _tmpPeople = null;
        } else {
          _tmpPeople = _cursor.getString(_cursorIndexOfPeople);
        }
        _result.setPeople(_tmpPeople);
        final String _tmpDescription;
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _tmpDescription = null;
        } else {
          _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        }
        _result.setDescription(_tmpDescription);
        final String _tmpUrl;
        if (_cursor.isNull(_cursorIndexOfUrl)) {
          _tmpUrl = null;
        } else {
          _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        }
        _result.setUrl(_tmpUrl);
        final String _tmpImageUrl;
        if (_cursor.isNull(_cursorIndexOfImageUrl)) {
          _tmpImageUrl = null;
        } else {
          _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
        }
        _result.setImageUrl(_tmpImageUrl);
        final float _tmpWidth;
        _tmpWidth = _cursor.getFloat(_cursorIndexOfWidth);
        _result.setWidth(_tmpWidth);
        final float _tmpHeight;
        _tmpHeight = _cursor.getFloat(_cursorIndexOfHeight);
        _result.setHeight(_tmpHeight);
        final long _tmpRegion;
        _tmpRegion = _cursor.getLong(_cursorIndexOfRegionId);
        _result.setRegionId(_tmpRegion);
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
        // No matching row: the method returns null rather than throwing.
        _result = null;
      }
      return _result;
    } finally {
      // Cleanup is the same as the list readers, whether a row was found or not.
      _cursor.close();
      _statement.release();
    }
  }

  // Builds and binds the floor query now but touches the database only when the returned Single is
  // subscribed. The query then runs inside the callable on the thread that subscribes, or the one
  // chosen with subscribeOn.
  @Override
  public Single<List<CIcon>> getByFloorWithRx(final long floor) {
    final String _sql = "Select * from floor_item_icons where floor like ?";
    // Unlike the blocking readers, this pooled statement is not released in a finally block here;
    // it stays bound to the floor value for the callable to run.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, floor);
    // The callable runs on each subscription, so resubscribing to one Single reruns the query and
    // sees rows written since. There is no assertNotSuspendingTransaction because nothing reaches
    // the database at this point.
    return RxRoom.createSingle(new Callable<List<CIcon>>() {
      @Override
      public List<CIcon> call() throws Exception {
        // The same bound statement is queried on every run, always with the floor value given when
        // the Single was created.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfStatic = CursorUtil.getColumnIndexOrThrow(_cursor, "is_static");
          final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
          final int _cursorIndexOfPeople = CursorUtil.getColumnIndexOrThrow(_cursor, "people");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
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
          // An empty result emits an empty list, not an error.
          final List<CIcon> _result = new ArrayList<CIcon>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final CIcon _item;
            final long _tmpFloor;
            _tmpFloor = _cursor.getLong(_cursorIndexOfFloorId);
            // Items are built the same way as in the blocking readers, starting from the row's own
            // floor value.
            _item = new CIcon(_tmpFloor);
            final boolean _tmpIsStatic;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfStatic);
            _tmpIsStatic = _tmp != 0;
            _item.setStatic(_tmpIsStatic);
            final String _tmpTags;
            if (_cursor.isNull(_cursorIndexOfTags)) {
              _tmpTags = null;
            } else {
              _tmpTags = _cursor.getString(_cursorIndexOfTags);
            }
            _item.setTags(_tmpTags);
            final String _tmpPeople;
            if (_cursor.isNull(_cursorIndexOfPeople)) {
              _tmpPeople = null;
            } else {
              _tmpPeople = _cursor.getString(_cursorIndexOfPeople);
            }
            _item.setPeople(_tmpPeople);
            final String _tmpDescription;
            if (_cursor.isNull(_cursorIndexOfDescription)) {
              _tmpDescription = null;
            } else {
              _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            }
            _item.setDescription(_tmpDescription);
            final String _tmpUrl;
            if (_cursor.isNull(_cursorIndexOfUrl)) {
              _tmpUrl = null;
            } else {
              _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
            }
            _item.setUrl(_tmpUrl);
            final String _tmpImageUrl;
            if (_cursor.isNull(_cursorIndexOfImageUrl)) {
              _tmpImageUrl = null;
            } else {
              _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
            }
            _item.setImageUrl(_tmpImageUrl);
            final float _tmpWidth;
            _tmpWidth = _cursor.getFloat(_cursorIndexOfWidth);
            _item.setWidth(_tmpWidth);
            final float _tmpHeight;
            _tmpHeight = _cursor.getFloat(_cursorIndexOfHeight);
            _item.setHeight(_tmpHeight);
            final long _tmpRegion;
            _tmpRegion = _cursor.getLong(_cursorIndexOfRegionId);
            _item.setRegionId(_tmpRegion);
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
          // The finished list becomes the Single's success value.
          return _result;
        } finally {
          // Only the cursor is closed per run; the statement stays bound for any later run of this
          // callable.
          _cursor.close();
        }
      }

      // The pooled statement is returned only once the callable object is finalized. When that
      // happens depends on the garbage collector, not on subscription or disposal.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Returns an empty list: every column maps to a boolean, String, float, long or Double handled
  // directly in the code above, without type converters.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
