/*
 * Stores CContainer objects in the SQLite table floor_item_containers through the Room library and
 * reads them back. Writes go through three statement helpers that the constructor builds once: an
 * insert-or-replace adapter that binds 28 columns, a delete adapter keyed on server_id, and a
 * shared statement that empties the table. Each write method wraps its helper in its own
 * transaction. Reads run a SELECT and copy each cursor row, column by column, into a new
 * CContainer through its setters, turning 0/1 integers back into booleans and SQL NULL into null.
 * The fixed queries look up every column by name and fail if one is missing, while loadItems
 * accepts any query and skips columns it does not find.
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
import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.melvolor.sdk.models.CContainer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements ContainerDao over one RoomDatabase. Besides that database, an instance keeps only
 * three statement helpers. It holds no cached rows, so every read goes back to the table and sees
 * the latest committed writes.
 */
public final class ContainerDao_Impl implements ContainerDao {
  /**
   * The database that runs every query and transaction. The constructor also hands it to each
   * helper, so their statements compile against this same database and take part in the
   * transactions opened on it here.
   */
  private final RoomDatabase __db;

  /**
   * Helper used by add and addAll. Its SQL is INSERT OR REPLACE, so a CContainer that collides
   * with an existing row on a primary key or unique column replaces that row instead of making the
   * insert fail.
   */
  private final EntityInsertionAdapter<CContainer> __insertionAdapterOfCContainer;

  /**
   * Helper used by delete. It reads only the server id from the object it is given, so every other
   * field of that object plays no part in which row is removed.
   */
  private final EntityDeletionOrUpdateAdapter<CContainer> __deletionAdapterOfCContainer;

  /**
   * Helper used by clear. It holds one DELETE statement that is compiled once and then lent out
   * through acquire and returned through release, instead of being prepared again on every call.
   */
  private final SharedSQLiteStatement __preparedStmtOfClear;

  /**
   * Only builds the three helpers. No SQL runs here: each helper keeps its query text and the
   * database until a write method first uses it, so creating the DAO does not touch the table.
   */
  public ContainerDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Anonymous adapter that ties the insert SQL to the bind method below. Room's
    // EntityInsertionAdapter calls createQuery to get the statement text and bind to fill it for
    // each entity passed to insert.
    this.__insertionAdapterOfCContainer = new EntityInsertionAdapter<CContainer>(__db) {
      @Override
      protected String createQuery() {
        // The order of the column list fixes the placeholder positions: parent is 1, description
        // is 2, and so on to server_id at 28. The bind method below uses exactly these indexes.
        // Adding, removing or reordering a column means changing this list, the count of question
        // marks and every bind index together, or values land in the wrong columns.
        return "INSERT OR REPLACE INTO `floor_item_containers` (`parent`,`description`,`text_color`,`text_size`,`text_string`,`font_name`,`font_color`,`font_location`,`font_background_image`,`width`,`height`,`is_static`,`show_on_map`,`associated_building`,`image_url`,`index`,`region`,`alwaysShow`,`rotation`,`privacy`,`min_zoom`,`max_zoom`,`customZoom`,`floor`,`floor_item_building_id`,`latitude`,`longitude`,`server_id`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, CContainer value) {
        // The parent id goes in as a long at position 1. getByParent filters on this same column.
        stmt.bindLong(1, value.getParentId());
        // A null description is stored as SQL NULL, not as an empty string. The read paths check
        // isNull and give back null, so the two cases stay distinct after a round trip.
        if (value.getDescription() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getDescription());
        }
        // The int color is widened to a long for bindLong. A negative int keeps its value:
        // -16777216 is stored as -16777216, and getInt on the read side returns -16777216 again,
        // so no sign is lost.
        stmt.bindLong(3, value.getColor());
        // The float text size is widened to a double. Reading it back with getFloat narrows it
        // again, and float to double to float is exact, so 14.5f is stored as 14.5 and returns as
        // 14.5f.
        stmt.bindDouble(4, value.getTextSize());
        // text_string is the column that getByName matches against, so a null text stored here as
        // NULL can never be found by name.
        if (value.getText() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getText());
        }
        if (value.getFontName() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getFontName());
        }
        // The font color is an int bound as a long, like the text color at position 3.
        stmt.bindLong(7, value.getFontColor());
        if (value.getFontLocation() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getFontLocation());
        }
        if (value.getFontBackgroundImage() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getFontBackgroundImage());
        }
        // Width and height are floats widened to doubles, like the text size. The getFloat reads
        // restore the same float values.
        stmt.bindDouble(10, value.getWidth());
        stmt.bindDouble(11, value.getHeight());
        // SQLite has no boolean type, so each flag is written as 1 for true and 0 for false. The
        // read paths treat any non-zero integer as true, so a row edited by hand to hold 2 still
        // reads as true.
        final int _tmp;
        _tmp = value.isStatic() ? 1 : 0;
        stmt.bindLong(12, _tmp);
        // The show-on-map flag uses the same 1/0 encoding, at position 13.
        final int _tmp_1;
        _tmp_1 = value.showOnMap() ? 1 : 0;
        stmt.bindLong(13, _tmp_1);
        // The associated building is a string and is kept apart from the numeric building id bound
        // at position 25. A null here becomes SQL NULL.
        if (value.getAssociatedBuilding() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getAssociatedBuilding());
        }
        // A null image URL is stored as SQL NULL and comes back as null, not as an empty string.
        if (value.getImageUrl() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getImageUrl());
        }
        // The index is an int widened to a long at position 16. The column is named index, which
        // is an SQL keyword, and it is backquoted in the insert column list.
        stmt.bindLong(16, value.getIndex());
        // The region id at position 17 is the column that getByRegion filters on.
        stmt.bindLong(17, value.getRegionId());
        // The always-show flag uses the same 1/0 encoding as the other flags.
        final int _tmp_2;
        _tmp_2 = value.isAlwaysShow() ? 1 : 0;
        stmt.bindLong(18, _tmp_2);
        // Rotation is a float stored as a double. It round-trips exactly through getFloat.
        stmt.bindDouble(19, value.getRotation());
        if (value.getPrivacy() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getPrivacy());
        }
        // Minimum and maximum zoom are floats bound at positions 21 and 22. No check here enforces
        // any order between them, so whatever the entity holds is stored.
        stmt.bindDouble(21, value.getMinZoom());
        stmt.bindDouble(22, value.getMaxZoom());
        // The custom-zoom flag is encoded as 1/0 at position 23. Its column name, customZoom, is
        // camel case, unlike most of the others.
        final int _tmp_3;
        _tmp_3 = value.isCustomZoom() ? 1 : 0;
        stmt.bindLong(23, _tmp_3);
        // The floor id at position 24 is the column that getByFloor filters on.
        stmt.bindLong(24, value.getFloorId());
        // The building id is stored in the column floor_item_building_id.
        stmt.bindLong(25, value.getBuildingId());
        // Latitude is a boxed Double, so it is checked for null before bindDouble unboxes it. A
        // container with no coordinates writes NULL into both columns and reads back with null
        // latitude and longitude, not 0.0.
        if (value.getLatitude() == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindDouble(26, value.getLatitude());
        }
        if (value.getLongitude() == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindDouble(27, value.getLongitude());
        }
        // The server id goes last, at position 28. The delete adapter matches on this value, and
        // get looks rows up by it.
        stmt.bindLong(28, value.getServerId());
      }
    };
    // Anonymous delete adapter. Its handle method binds one entity's server id and runs the
    // DELETE. If no row has that server id, nothing is removed and no error is raised.
    this.__deletionAdapterOfCContainer = new EntityDeletionOrUpdateAdapter<CContainer>(__db) {
      @Override
      protected String createQuery() {
        // Matches on server_id alone. Every row with that server id is removed, and rows with
        // other server ids stay.
        return "DELETE FROM `floor_item_containers` WHERE `server_id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, CContainer value) {
        // Only placeholder 1 is bound, and only the server id is read from the value passed in.
        stmt.bindLong(1, value.getServerId());
      }
    };
    // Shared statement with no parameters, used only by clear.
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Has no WHERE clause, so it removes every row in the table.
        final String _query = "Delete from floor_item_containers";
        return _query;
      }
    };
  }

  @Override
  public void addAll(final List<CContainer> cContainers) {
    // Room check that throws an IllegalStateException when the call comes from a coroutine context
    // tied to a suspending transaction that this thread is not part of. It runs before the
    // transaction opens.
    __db.assertNotSuspendingTransaction();
    // The transaction begins before the try, so endTransaction in the finally block only runs for
    // a transaction that was actually started.
    __db.beginTransaction();
    try {
      // The adapter loops over the list and reuses one bound statement for every element.
      __insertionAdapterOfCContainer.insert(cContainers);
      // This line is reached only if every insert succeeded. Without it, endTransaction rolls back
      // instead of committing.
      __db.setTransactionSuccessful();
    } finally {
      // Always runs. It commits when the transaction was marked successful and rolls back
      // otherwise, and in both cases it ends the transaction it opened.
      __db.endTransaction();
    }
  }

  @Override
  public void add(final CContainer cContainer) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // If the insert throws, setTransactionSuccessful is skipped and the finally block rolls
      // back.
      __insertionAdapterOfCContainer.insert(cContainer);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final CContainer cContainer) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle binds the server id and executes the DELETE. The count of affected rows is not
      // returned to the caller.
      __deletionAdapterOfCContainer.handle(cContainer);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clear() {
    __db.assertNotSuspendingTransaction();
    // acquire lends out the compiled DELETE. It must be paired with the release below, or the
    // shared statement stays marked as in use.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClear.acquire();
    try {
      // The transaction is nested inside the acquire and release pair, so the statement is
      // returned after the transaction has ended.
      __db.beginTransaction();
      try {
        // executeUpdateDelete returns the number of rows removed, which is ignored here. On an
        // already empty table it removes 0 rows and still commits.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      // Returns the statement so the next clear call can reuse the compiled DELETE.
      __preparedStmtOfClear.release(_stmt);
    }
  }

  @Override
  public List<CContainer> getAll() {
    final String _sql = "Select * from floor_item_containers";
    // Takes a pooled query object with 0 argument slots. It has to be released in the finally
    // block to go back to the pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Same coroutine transaction check as the write methods, done before the query runs.
    __db.assertNotSuspendingTransaction();
    // The false argument asks DBUtil not to copy the cursor into memory, so rows are read straight
    // from the database cursor, which is closed in the finally block.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up once per query, by name, and not once per row. The OrThrow
      // variant throws an IllegalArgumentException if a column is missing, so a table without
      // privacy, for example, fails before any row is read.
      final int _cursorIndexOfParent = CursorUtil.getColumnIndexOrThrow(_cursor, "parent");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "text_color");
      final int _cursorIndexOfTextSize = CursorUtil.getColumnIndexOrThrow(_cursor, "text_size");
      final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text_string");
      final int _cursorIndexOfFontName = CursorUtil.getColumnIndexOrThrow(_cursor, "font_name");
      final int _cursorIndexOfFontColor = CursorUtil.getColumnIndexOrThrow(_cursor, "font_color");
      final int _cursorIndexOfFontLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "font_location");
      final int _cursorIndexOfFontBackgroundImage = CursorUtil.getColumnIndexOrThrow(_cursor, "font_background_image");
      final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "width");
      final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
      final int _cursorIndexOfIsStatic = CursorUtil.getColumnIndexOrThrow(_cursor, "is_static");
      final int _cursorIndexOfShowOnMap = CursorUtil.getColumnIndexOrThrow(_cursor, "show_on_map");
      final int _cursorIndexOfAssociatedBuilding = CursorUtil.getColumnIndexOrThrow(_cursor, "associated_building");
      final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "image_url");
      final int _cursorIndexOfIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "index");
      final int _cursorIndexOfRegionId = CursorUtil.getColumnIndexOrThrow(_cursor, "region");
      final int _cursorIndexOfAlwaysShow = CursorUtil.getColumnIndexOrThrow(_cursor, "alwaysShow");
      final int _cursorIndexOfRotation = CursorUtil.getColumnIndexOrThrow(_cursor, "rotation");
      final int _cursorIndexOfPrivacy = CursorUtil.getColumnIndexOrThrow(_cursor, "privacy");
      final int _cursorIndexOfMinZoom = CursorUtil.getColumnIndexOrThrow(_cursor, "min_zoom");
      final int _cursorIndexOfMaxZoom = CursorUtil.getColumnIndexOrThrow(_cursor, "max_zoom");
      final int _cursorIndexOfIsCustomZoom = CursorUtil.getColumnIndexOrThrow(_cursor, "customZoom");
      final int _cursorIndexOfFloorId = CursorUtil.getColumnIndexOrThrow(_cursor, "floor");
      final int _cursorIndexOfBuildingId = CursorUtil.getColumnIndexOrThrow(_cursor, "floor_item_building_id");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
      // The list is sized from the cursor's row count so that adding rows does not have to grow
      // it.
      final List<CContainer> _result = new ArrayList<CContainer>(_cursor.getCount());
      // Each row becomes a new CContainer. Every column is copied through the matching setter, in
      // the same order as the insert column list.
      while(_cursor.moveToNext()) {
        final CContainer _item;
        _item = new CContainer();
        final long _tmpParentId;
        _tmpParentId = _cursor.getLong(_cursorIndexOfParent);
        _item.setParentId(_tmpParentId);
        final String _tmpDescription;
        // isNull is checked first so that a stored NULL becomes a null description.
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _tmpDescription = null;
        } else {
          _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        }
        _item.setDescription(_tmpDescription);
        final int _tmpColor;
        // text_color is read back as an int, reversing the widening done on insert.
        _tmpColor = _cursor.getInt(_cursorIndexOfColor);
        _item.setColor(_tmpColor);
        final float _tmpTextSize;
        _tmpTextSize = _cursor.getFloat(_cursorIndexOfTextSize);
        _item.setTextSize(_tmpTextSize);
        final String _tmpText;
        if (_cursor.isNull(_cursorIndexOfText)) {
          _tmpText = null;
        } else {
          _tmpText = _cursor.getString(_cursorIndexOfText);
        }
        _item.setText(_tmpText);
        final String _tmpFontName;
        if (_cursor.isNull(_cursorIndexOfFontName)) {
          _tmpFontName = null;
        } else {
          _tmpFontName = _cursor.getString(_cursorIndexOfFontName);
        }
        _item.setFontName(_tmpFontName);
        final int _tmpFontColor;
        _tmpFontColor = _cursor.getInt(_cursorIndexOfFontColor);
        _item.setFontColor(_tmpFontColor);
        final String _tmpFontLocation;
        if (_cursor.isNull(_cursorIndexOfFontLocation)) {
          _tmpFontLocation = null;
        } else {
          _tmpFontLocation = _cursor.getString(_cursorIndexOfFontLocation);
        }
        _item.setFontLocation(_tmpFontLocation);
        final String _tmpFontBackgroundImage;
        if (_cursor.isNull(_cursorIndexOfFontBackgroundImage)) {
          _tmpFontBackgroundImage = null;
        } else {
          _tmpFontBackgroundImage = _cursor.getString(_cursorIndexOfFontBackgroundImage);
        }
        _item.setFontBackgroundImage(_tmpFontBackgroundImage);
        final float _tmpWidth;
        _tmpWidth = _cursor.getFloat(_cursorIndexOfWidth);
        _item.setWidth(_tmpWidth);
        final float _tmpHeight;
        _tmpHeight = _cursor.getFloat(_cursorIndexOfHeight);
        _item.setHeight(_tmpHeight);
        final boolean _tmpIsStatic;
        final int _tmp;
        // Any non-zero stored value becomes true, and only 0 becomes false.
        _tmp = _cursor.getInt(_cursorIndexOfIsStatic);
        _tmpIsStatic = _tmp != 0;
        _item.setStatic(_tmpIsStatic);
        final boolean _tmpShowOnMap;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfShowOnMap);
        _tmpShowOnMap = _tmp_1 != 0;
        _item.setShowOnMap(_tmpShowOnMap);
        final String _tmpAssociatedBuilding;
        if (_cursor.isNull(_cursorIndexOfAssociatedBuilding)) {
          _tmpAssociatedBuilding = null;
        } else {
          _tmpAssociatedBuilding = _cursor.getString(_cursorIndexOfAssociatedBuilding);
        }
        _item.setAssociatedBuilding(_tmpAssociatedBuilding);
        final String _tmpImageUrl;
        if (_cursor.isNull(_cursorIndexOfImageUrl)) {
          _tmpImageUrl = null;
        } else {
          _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
        }
        _item.setImageUrl(_tmpImageUrl);
        final int _tmpIndex;
        _tmpIndex = _cursor.getInt(_cursorIndexOfIndex);
        _item.setIndex(_tmpIndex);
        final long _tmpRegionId;
        _tmpRegionId = _cursor.getLong(_cursorIndexOfRegionId);
        _item.setRegionId(_tmpRegionId);
        final boolean _tmpAlwaysShow;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfAlwaysShow);
        _tmpAlwaysShow = _tmp_2 != 0;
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
        final boolean _tmpIsCustomZoom;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIsCustomZoom);
        _tmpIsCustomZoom = _tmp_3 != 0;
        _item.setCustomZoom(_tmpIsCustomZoom);
        final long _tmpFloorId;
        _tmpFloorId = _cursor.getLong(_cursorIndexOfFloorId);
        _item.setFloorId(_tmpFloorId);
        final long _tmpBuildingId;
        _tmpBuildingId = _cursor.getLong(_cursorIndexOfBuildingId);
        _item.setBuildingId(_tmpBuildingId);
        // Latitude is a boxed Double, so SQL NULL stays null instead of turning into 0.0.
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
        // Each row object is added to the list once all 28 setters have run.
        _result.add(_item);
      }
      // The returned objects are plain copies and do not depend on the cursor, which the finally
      // block closes after this return value has been computed.
      return _result;
    } finally {
      // Closes the cursor first, then releases the pooled statement. The statement must not be
      // used again after it is released.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public CContainer get(final long serverId) {
    // The comparison uses LIKE with a bound integer. SQLite compares the text forms of both sides,
    // so get(42) matches a server_id of 42 but not 420, because the digits contain no wildcard
    // characters.
    final String _sql = "Select * from floor_item_containers where server_id like ?";
    // Takes a pooled query object with one argument slot for the server id.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // Bind positions start at 1 in SQLite, so the single argument goes to index 1.
    int _argIndex = 1;
    _statement.bindLong(_argIndex, serverId);
    __db.assertNotSuspendingTransaction();
    // The query runs after the argument is bound. The cursor is handled inside the try so that it
    // is always closed.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Same name-based lookup as getAll. A missing column throws before the first row is
      // examined.
      final int _cursorIndexOfParent = CursorUtil.getColumnIndexOrThrow(_cursor, "parent");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "text_color");
      final int _cursorIndexOfTextSize = CursorUtil.getColumnIndexOrThrow(_cursor, "text_size");
      final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text_string");
      final int _cursorIndexOfFontName = CursorUtil.getColumnIndexOrThrow(_cursor, "font_name");
      final int _cursorIndexOfFontColor = CursorUtil.getColumnIndexOrThrow(_cursor, "font_color");
      final int _cursorIndexOfFontLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "font_location");
      final int _cursorIndexOfFontBackgroundImage = CursorUtil.getColumnIndexOrThrow(_cursor, "font_background_image");
      final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "width");
      final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
      final int _cursorIndexOfIsStatic = CursorUtil.getColumnIndexOrThrow(_cursor, "is_static");
      final int _cursorIndexOfShowOnMap = CursorUtil.getColumnIndexOrThrow(_cursor, "show_on_map");
      final int _cursorIndexOfAssociatedBuilding = CursorUtil.getColumnIndexOrThrow(_cursor, "associated_building");
      final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "image_url");
      final int _cursorIndexOfIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "index");
      final int _cursorIndexOfRegionId = CursorUtil.getColumnIndexOrThrow(_cursor, "region");
      final int _cursorIndexOfAlwaysShow = CursorUtil.getColumnIndexOrThrow(_cursor, "alwaysShow");
      final int _cursorIndexOfRotation = CursorUtil.getColumnIndexOrThrow(_cursor, "rotation");
      final int _cursorIndexOfPrivacy = CursorUtil.getColumnIndexOrThrow(_cursor, "privacy");
      final int _cursorIndexOfMinZoom = CursorUtil.getColumnIndexOrThrow(_cursor, "min_zoom");
      final int _cursorIndexOfMaxZoom = CursorUtil.getColumnIndexOrThrow(_cursor, "max_zoom");
      final int _cursorIndexOfIsCustomZoom = CursorUtil.getColumnIndexOrThrow(_cursor, "customZoom");
      final int _cursorIndexOfFloorId = CursorUtil.getColumnIndexOrThrow(_cursor, "floor");
      final int _cursorIndexOfBuildingId = CursorUtil.getColumnIndexOrThrow(_cursor, "floor_item_building_id");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
      final CContainer _result;
      // moveToFirst returns false when no row matched, which leads to the null result in the else
      // branch. When several rows match, only the first is read.
      if(_cursor.moveToFirst()) {
        _result = new CContainer();
        final long _tmpParentId;
        // The fields are filled exactly as in getAll, one setter per column.
        _tmpParentId = _cursor.getLong(_cursorIndexOfParent);
        _result.setParentId(_tmpParentId);
        final String _tmpDescription;
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _tmpDescription = null;
        } else {
          _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        }
        _result.setDescription(_tmpDescription);
        final int _tmpColor;
        _tmpColor = _cursor.getInt(_cursorIndexOfColor);
        _result.setColor(_tmpColor);
        final float _tmpTextSize;
        _tmpTextSize = _cursor.getFloat(_cursorIndexOfTextSize);
        _result.setTextSize(_tmpTextSize);
        final String _tmpText;
        if (_cursor.isNull(_cursorIndexOfText)) {
          _tmpText = null;
        } else {
          _tmpText = _cursor.getString(_cursorIndexOfText);
        }
        _result.setText(_tmpText);
        final String _tmpFontName;
        if (_cursor.isNull(_cursorIndexOfFontName)) {
          _tmpFontName = null;
        } else {
          _tmpFontName = _cursor.getString(_cursorIndexOfFontName);
        }
        _result.setFontName(_tmpFontName);
        final int _tmpFontColor;
        _tmpFontColor = _cursor.getInt(_cursorIndexOfFontColor);
        _result.setFontColor(_tmpFontColor);
        final String _tmpFontLocation;
        if (_cursor.isNull(_cursorIndexOfFontLocation)) {
          _tmpFontLocation = null;
        } else {
          _tmpFontLocation = _cursor.getString(_cursorIndexOfFontLocation);
        }
        _result.setFontLocation(_tmpFontLocation);
        final String _tmpFontBackgroundImage;
        if (_cursor.isNull(_cursorIndexOfFontBackgroundImage)) {
          _tmpFontBackgroundImage = null;
        } else {
          _tmpFontBackgroundImage = _cursor.getString(_cursorIndexOfFontBackgroundImage);
        }
        _result.setFontBackgroundImage(_tmpFontBackgroundImage);
        final float _tmpWidth;
        _tmpWidth = _cursor.getFloat(_cursorIndexOfWidth);
        _result.setWidth(_tmpWidth);
        final float _tmpHeight;
        _tmpHeight = _cursor.getFloat(_cursorIndexOfHeight);
        _result.setHeight(_tmpHeight);
        final boolean _tmpIsStatic;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsStatic);
        // Flags are decoded with non-zero meaning true, matching the 1/0 encoding of the insert
        // adapter.
        _tmpIsStatic = _tmp != 0;
        _result.setStatic(_tmpIsStatic);
        final boolean _tmpShowOnMap;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfShowOnMap);
        _tmpShowOnMap = _tmp_1 != 0;
        _result.setShowOnMap(_tmpShowOnMap);
        final String _tmpAssociatedBuilding;
        if (_cursor.isNull(_cursorIndexOfAssociatedBuilding)) {
          _tmpAssociatedBuilding = null;
        } else {
          _tmpAssociatedBuilding = _cursor.getString(_cursorIndexOfAssociatedBuilding);
        }
        _result.setAssociatedBuilding(_tmpAssociatedBuilding);
        final String _tmpImageUrl;
        if (_cursor.isNull(_cursorIndexOfImageUrl)) {
          _tmpImageUrl = null;
        } else {
          _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
        }
        _result.setImageUrl(_tmpImageUrl);
        final int _tmpIndex;
        _tmpIndex = _cursor.getInt(_cursorIndexOfIndex);
        _result.setIndex(_tmpIndex);
        final long _tmpRegionId;
        _tmpRegionId = _cursor.getLong(_cursorIndexOfRegionId);
        _result.setRegionId(_tmpRegionId);
        final boolean _tmpAlwaysShow;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfAlwaysShow);
        _tmpAlwaysShow = _tmp_2 != 0;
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
        final boolean _tmpIsCustomZoom;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIsCustomZoom);
        _tmpIsCustomZoom = _tmp_3 != 0;
        _result.setCustomZoom(_tmpIsCustomZoom);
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
          // A non-null latitude is read with getDouble and boxed into the Double field.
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
        // A null result means no stored row has this server id.
        _result = null;
      }
      return _result;
    } finally {
      // Runs on both the found and the not-found path, so the cursor and the pooled query are
      // freed either way.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public CContainer getByName(final String name) {
    final String _sql = "Select * from floor_item_containers where text_string like ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null name is bound as SQL NULL. LIKE against NULL gives NULL, which matches no row, so a
    // null name always leads to a null result.
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      // A non-null name is bound as-is, with no escaping of wildcard characters.
      _statement.bindString(_argIndex, name);
    }
    __db.assertNotSuspendingTransaction();
    // Runs the query with the name bound at position 1, then maps at most one row.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfParent = CursorUtil.getColumnIndexOrThrow(_cursor, "parent");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "text_color");
      final int _cursorIndexOfTextSize = CursorUtil.getColumnIndexOrThrow(_cursor, "text_size");
      final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text_string");
      final int _cursorIndexOfFontName = CursorUtil.getColumnIndexOrThrow(_cursor, "font_name");
      final int _cursorIndexOfFontColor = CursorUtil.getColumnIndexOrThrow(_cursor, "font_color");
      final int _cursorIndexOfFontLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "font_location");
      final int _cursorIndexOfFontBackgroundImage = CursorUtil.getColumnIndexOrThrow(_cursor, "font_background_image");
      final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "width");
      final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
      final int _cursorIndexOfIsStatic = CursorUtil.getColumnIndexOrThrow(_cursor, "is_static");
      final int _cursorIndexOfShowOnMap = CursorUtil.getColumnIndexOrThrow(_cursor, "show_on_map");
      final int _cursorIndexOfAssociatedBuilding = CursorUtil.getColumnIndexOrThrow(_cursor, "associated_building");
      final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "image_url");
      final int _cursorIndexOfIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "index");
      final int _cursorIndexOfRegionId = CursorUtil.getColumnIndexOrThrow(_cursor, "region");
      final int _cursorIndexOfAlwaysShow = CursorUtil.getColumnIndexOrThrow(_cursor, "alwaysShow");
      final int _cursorIndexOfRotation = CursorUtil.getColumnIndexOrThrow(_cursor, "rotation");
      final int _cursorIndexOfPrivacy = CursorUtil.getColumnIndexOrThrow(_cursor, "privacy");
      final int _cursorIndexOfMinZoom = CursorUtil.getColumnIndexOrThrow(_cursor, "min_zoom");
      final int _cursorIndexOfMaxZoom = CursorUtil.getColumnIndexOrThrow(_cursor, "max_zoom");
      final int _cursorIndexOfIsCustomZoom = CursorUtil.getColumnIndexOrThrow(_cursor, "customZoom");
      final int _cursorIndexOfFloorId = CursorUtil.getColumnIndexOrThrow(_cursor, "floor");
      final int _cursorIndexOfBuildingId = CursorUtil.getColumnIndexOrThrow(_cursor, "floor_item_building_id");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
      final CContainer _result;
      // Only the first row is mapped, so when several rows match the pattern, the one returned
      // depends on SQLite's scan order.
      if(_cursor.moveToFirst()) {
        _result = new CContainer();
        final long _tmpParentId;
        _tmpParentId = _cursor.getLong(_cursorIndexOfParent);
        _result.setParentId(_tmpParentId);
        final String _tmpDescription;
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _tmpDescription = null;
        } else {
          _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        }
        _result.setDescription(_tmpDescription);
        final int _tmpColor;
        _tmpColor = _cursor.getInt(_cursorIndexOfColor);
        _result.setColor(_tmpColor);
        final float _tmpTextSize;
        _tmpTextSize = _cursor.getFloat(_cursorIndexOfTextSize);
        _result.setTextSize(_tmpTextSize);
        final String _tmpText;
        if (_cursor.isNull(_cursorIndexOfText)) {
          _tmpText = null;
        } else {
          _tmpText = _cursor.getString(_cursorIndexOfText);
        }
        _result.setText(_tmpText);
        final String _tmpFontName;
        if (_cursor.isNull(_cursorIndexOfFontName)) {
          _tmpFontName = null;
        } else {
          _tmpFontName = _cursor.getString(_cursorIndexOfFontName);
        }
        _result.setFontName(_tmpFontName);
        final int _tmpFontColor;
        _tmpFontColor = _cursor.getInt(_cursorIndexOfFontColor);
        _result.setFontColor(_tmpFontColor);
        final String _tmpFontLocation;
        if (_cursor.isNull(_cursorIndexOfFontLocation)) {
          _tmpFontLocation = null;
        } else {
          _tmpFontLocation = _cursor.getString(_cursorIndexOfFontLocation);
        }
        _result.setFontLocation(_tmpFontLocation);
        final String _tmpFontBackgroundImage;
        if (_cursor.isNull(_cursorIndexOfFontBackgroundImage)) {
          _tmpFontBackgroundImage = null;
        } else {
          _tmpFontBackgroundImage = _cursor.getString(_cursorIndexOfFontBackgroundImage);
        }
        _result.setFontBackgroundImage(_tmpFontBackgroundImage);
        final float _tmpWidth;
        _tmpWidth = _cursor.getFloat(_cursorIndexOfWidth);
        _result.setWidth(_tmpWidth);
        final float _tmpHeight;
        _tmpHeight = _cursor.getFloat(_cursorIndexOfHeight);
        _result.setHeight(_tmpHeight);
        final boolean _tmpIsStatic;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsStatic);
        // Flags are decoded as in the other read paths.
        _tmpIsStatic = _tmp != 0;
        _result.setStatic(_tmpIsStatic);
        final boolean _tmpShowOnMap;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfShowOnMap);
        _tmpShowOnMap = _tmp_1 != 0;
        _result.setShowOnMap(_tmpShowOnMap);
        final String _tmpAssociatedBuilding;
        if (_cursor.isNull(_cursorIndexOfAssociatedBuilding)) {
          _tmpAssociatedBuilding = null;
        } else {
          _tmpAssociatedBuilding = _cursor.getString(_cursorIndexOfAssociatedBuilding);
        }
        _result.setAssociatedBuilding(_tmpAssociatedBuilding);
        final String _tmpImageUrl;
        if (_cursor.isNull(_cursorIndexOfImageUrl)) {
          _tmpImageUrl = null;
        } else {
          _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
        }
        _result.setImageUrl(_tmpImageUrl);
        final int _tmpIndex;
        _tmpIndex = _cursor.getInt(_cursorIndexOfIndex);
        _result.setIndex(_tmpIndex);
        final long _tmpRegionId;
        _tmpRegionId = _cursor.getLong(_cursorIndexOfRegionId);
        _result.setRegionId(_tmpRegionId);
        final boolean _tmpAlwaysShow;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfAlwaysShow);
        _tmpAlwaysShow = _tmp_2 != 0;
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
        final boolean _tmpIsCustomZoom;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIsCustomZoom);
        _tmpIsCustomZoom = _tmp_3 != 0;
        _result.setCustomZoom(_tmpIsCustomZoom);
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
        // No row matched the name, so the method returns null.
        _result = null;
      }
      return _result;
    } finally {
      // The cursor and the pooled query are freed whether or not a row was found.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<CContainer> getByParent(final long parentId) {
    final String _sql = "Select * from floor_item_containers where parent like ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The parent id is bound as a long at position 1. No null case exists because the parameter is
    // a primitive.
    _statement.bindLong(_argIndex, parentId);
    __db.assertNotSuspendingTransaction();
    // Runs the parent query. The cursor closes in the finally block even if mapping a row throws.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfParent = CursorUtil.getColumnIndexOrThrow(_cursor, "parent");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "text_color");
      final int _cursorIndexOfTextSize = CursorUtil.getColumnIndexOrThrow(_cursor, "text_size");
      final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text_string");
      final int _cursorIndexOfFontName = CursorUtil.getColumnIndexOrThrow(_cursor, "font_name");
      final int _cursorIndexOfFontColor = CursorUtil.getColumnIndexOrThrow(_cursor, "font_color");
      final int _cursorIndexOfFontLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "font_location");
      final int _cursorIndexOfFontBackgroundImage = CursorUtil.getColumnIndexOrThrow(_cursor, "font_background_image");
      final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "width");
      final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
      final int _cursorIndexOfIsStatic = CursorUtil.getColumnIndexOrThrow(_cursor, "is_static");
      final int _cursorIndexOfShowOnMap = CursorUtil.getColumnIndexOrThrow(_cursor, "show_on_map");
      final int _cursorIndexOfAssociatedBuilding = CursorUtil.getColumnIndexOrThrow(_cursor, "associated_building");
      final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "image_url");
      final int _cursorIndexOfIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "index");
      final int _cursorIndexOfRegionId = CursorUtil.getColumnIndexOrThrow(_cursor, "region");
      final int _cursorIndexOfAlwaysShow = CursorUtil.getColumnIndexOrThrow(_cursor, "alwaysShow");
      final int _cursorIndexOfRotation = CursorUtil.getColumnIndexOrThrow(_cursor, "rotation");
      final int _cursorIndexOfPrivacy = CursorUtil.getColumnIndexOrThrow(_cursor, "privacy");
      final int _cursorIndexOfMinZoom = CursorUtil.getColumnIndexOrThrow(_cursor, "min_zoom");
      final int _cursorIndexOfMaxZoom = CursorUtil.getColumnIndexOrThrow(_cursor, "max_zoom");
      final int _cursorIndexOfIsCustomZoom = CursorUtil.getColumnIndexOrThrow(_cursor, "customZoom");
      final int _cursorIndexOfFloorId = CursorUtil.getColumnIndexOrThrow(_cursor, "floor");
      final int _cursorIndexOfBuildingId = CursorUtil.getColumnIndexOrThrow(_cursor, "floor_item_building_id");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
      // The list is sized to the row count, and an empty cursor gives an empty list.
      final List<CContainer> _result = new ArrayList<CContainer>(_cursor.getCount());
      // Rows are copied one by one in the same way as in getAll.
      while(_cursor.moveToNext()) {
        final CContainer _item;
        _item = new CContainer();
        final long _tmpParentId;
        _tmpParentId = _cursor.getLong(_cursorIndexOfParent);
        _item.setParentId(_tmpParentId);
        final String _tmpDescription;
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _tmpDescription = null;
        } else {
          _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        }
        _item.setDescription(_tmpDescription);
        final int _tmpColor;
        _tmpColor = _cursor.getInt(_cursorIndexOfColor);
        _item.setColor(_tmpColor);
        final float _tmpTextSize;
        _tmpTextSize = _cursor.getFloat(_cursorIndexOfTextSize);
        _item.setTextSize(_tmpTextSize);
        final String _tmpText;
        if (_cursor.isNull(_cursorIndexOfText)) {
          _tmpText = null;
        } else {
          _tmpText = _cursor.getString(_cursorIndexOfText);
        }
        _item.setText(_tmpText);
        final String _tmpFontName;
        if (_cursor.isNull(_cursorIndexOfFontName)) {
          _tmpFontName = null;
        } else {
          _tmpFontName = _cursor.getString(_cursorIndexOfFontName);
        }
        _item.setFontName(_tmpFontName);
        final int _tmpFontColor;
        _tmpFontColor = _cursor.getInt(_cursorIndexOfFontColor);
        _item.setFontColor(_tmpFontColor);
        final String _tmpFontLocation;
        if (_cursor.isNull(_cursorIndexOfFontLocation)) {
          _tmpFontLocation = null;
        } else {
          _tmpFontLocation = _cursor.getString(_cursorIndexOfFontLocation);
        }
        _item.setFontLocation(_tmpFontLocation);
        final String _tmpFontBackgroundImage;
        if (_cursor.isNull(_cursorIndexOfFontBackgroundImage)) {
          _tmpFontBackgroundImage = null;
        } else {
          _tmpFontBackgroundImage = _cursor.getString(_cursorIndexOfFontBackgroundImage);
        }
        _item.setFontBackgroundImage(_tmpFontBackgroundImage);
        final float _tmpWidth;
        _tmpWidth = _cursor.getFloat(_cursorIndexOfWidth);
        _item.setWidth(_tmpWidth);
        final float _tmpHeight;
        _tmpHeight = _cursor.getFloat(_cursorIndexOfHeight);
        _item.setHeight(_tmpHeight);
        final boolean _tmpIsStatic;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsStatic);
        // Flags are decoded with non-zero meaning true.
        _tmpIsStatic = _tmp != 0;
        _item.setStatic(_tmpIsStatic);
        final boolean _tmpShowOnMap;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfShowOnMap);
        _tmpShowOnMap = _tmp_1 != 0;
        _item.setShowOnMap(_tmpShowOnMap);
        final String _tmpAssociatedBuilding;
        if (_cursor.isNull(_cursorIndexOfAssociatedBuilding)) {
          _tmpAssociatedBuilding = null;
        } else {
          _tmpAssociatedBuilding = _cursor.getString(_cursorIndexOfAssociatedBuilding);
        }
        _item.setAssociatedBuilding(_tmpAssociatedBuilding);
        final String _tmpImageUrl;
        if (_cursor.isNull(_cursorIndexOfImageUrl)) {
          _tmpImageUrl = null;
        } else {
          _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
        }
        _item.setImageUrl(_tmpImageUrl);
        final int _tmpIndex;
        _tmpIndex = _cursor.getInt(_cursorIndexOfIndex);
        _item.setIndex(_tmpIndex);
        final long _tmpRegionId;
        _tmpRegionId = _cursor.getLong(_cursorIndexOfRegionId);
        _item.setRegionId(_tmpRegionId);
        final boolean _tmpAlwaysShow;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfAlwaysShow);
        _tmpAlwaysShow = _tmp_2 != 0;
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
        final boolean _tmpIsCustomZoom;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIsCustomZoom);
        _tmpIsCustomZoom = _tmp_3 != 0;
        _item.setCustomZoom(_tmpIsCustomZoom);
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
        // Each mapped child is added in cursor order. No ORDER BY is applied, so the order is not
        // guaranteed.
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query released after the list has been built.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<CContainer> getByRegion(final long regionId) {
    final String _sql = "Select * from floor_item_containers where region like ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The region id is bound as a long. The column it is compared with is region, which is filled
    // from getRegionId on insert.
    _statement.bindLong(_argIndex, regionId);
    __db.assertNotSuspendingTransaction();
    // The query runs without a transaction because it only reads.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfParent = CursorUtil.getColumnIndexOrThrow(_cursor, "parent");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "text_color");
      final int _cursorIndexOfTextSize = CursorUtil.getColumnIndexOrThrow(_cursor, "text_size");
      final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text_string");
      final int _cursorIndexOfFontName = CursorUtil.getColumnIndexOrThrow(_cursor, "font_name");
      final int _cursorIndexOfFontColor = CursorUtil.getColumnIndexOrThrow(_cursor, "font_color");
      final int _cursorIndexOfFontLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "font_location");
      final int _cursorIndexOfFontBackgroundImage = CursorUtil.getColumnIndexOrThrow(_cursor, "font_background_image");
      final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "width");
      final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
      final int _cursorIndexOfIsStatic = CursorUtil.getColumnIndexOrThrow(_cursor, "is_static");
      final int _cursorIndexOfShowOnMap = CursorUtil.getColumnIndexOrThrow(_cursor, "show_on_map");
      final int _cursorIndexOfAssociatedBuilding = CursorUtil.getColumnIndexOrThrow(_cursor, "associated_building");
      final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "image_url");
      final int _cursorIndexOfIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "index");
      final int _cursorIndexOfRegionId = CursorUtil.getColumnIndexOrThrow(_cursor, "region");
      final int _cursorIndexOfAlwaysShow = CursorUtil.getColumnIndexOrThrow(_cursor, "alwaysShow");
      final int _cursorIndexOfRotation = CursorUtil.getColumnIndexOrThrow(_cursor, "rotation");
      final int _cursorIndexOfPrivacy = CursorUtil.getColumnIndexOrThrow(_cursor, "privacy");
      final int _cursorIndexOfMinZoom = CursorUtil.getColumnIndexOrThrow(_cursor, "min_zoom");
      final int _cursorIndexOfMaxZoom = CursorUtil.getColumnIndexOrThrow(_cursor, "max_zoom");
      final int _cursorIndexOfIsCustomZoom = CursorUtil.getColumnIndexOrThrow(_cursor, "customZoom");
      final int _cursorIndexOfFloorId = CursorUtil.getColumnIndexOrThrow(_cursor, "floor");
      final int _cursorIndexOfBuildingId = CursorUtil.getColumnIndexOrThrow(_cursor, "floor_item_building_id");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
      // Sized from the cursor's row count, like the other list queries.
      final List<CContainer> _result = new ArrayList<CContainer>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final CContainer _item;
        _item = new CContainer();
        final long _tmpParentId;
        _tmpParentId = _cursor.getLong(_cursorIndexOfParent);
        _item.setParentId(_tmpParentId);
        final String _tmpDescription;
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _tmpDescription = null;
        } else {
          _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        }
        _item.setDescription(_tmpDescription);
        final int _tmpColor;
        _tmpColor = _cursor.getInt(_cursorIndexOfColor);
        _item.setColor(_tmpColor);
        final float _tmpTextSize;
        _tmpTextSize = _cursor.getFloat(_cursorIndexOfTextSize);
        _item.setTextSize(_tmpTextSize);
        final String _tmpText;
        if (_cursor.isNull(_cursorIndexOfText)) {
          _tmpText = null;
        } else {
          _tmpText = _cursor.getString(_cursorIndexOfText);
        }
        _item.setText(_tmpText);
        final String _tmpFontName;
        if (_cursor.isNull(_cursorIndexOfFontName)) {
          _tmpFontName = null;
        } else {
          _tmpFontName = _cursor.getString(_cursorIndexOfFontName);
        }
        _item.setFontName(_tmpFontName);
        final int _tmpFontColor;
        _tmpFontColor = _cursor.getInt(_cursorIndexOfFontColor);
        _item.setFontColor(_tmpFontColor);
        final String _tmpFontLocation;
        if (_cursor.isNull(_cursorIndexOfFontLocation)) {
          _tmpFontLocation = null;
        } else {
          _tmpFontLocation = _cursor.getString(_cursorIndexOfFontLocation);
        }
        _item.setFontLocation(_tmpFontLocation);
        final String _tmpFontBackgroundImage;
        if (_cursor.isNull(_cursorIndexOfFontBackgroundImage)) {
          _tmpFontBackgroundImage = null;
        } else {
          _tmpFontBackgroundImage = _cursor.getString(_cursorIndexOfFontBackgroundImage);
        }
        _item.setFontBackgroundImage(_tmpFontBackgroundImage);
        final float _tmpWidth;
        _tmpWidth = _cursor.getFloat(_cursorIndexOfWidth);
        _item.setWidth(_tmpWidth);
        final float _tmpHeight;
        _tmpHeight = _cursor.getFloat(_cursorIndexOfHeight);
        _item.setHeight(_tmpHeight);
        final boolean _tmpIsStatic;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsStatic);
        // Any non-zero is_static value reads as true.
        _tmpIsStatic = _tmp != 0;
        _item.setStatic(_tmpIsStatic);
        final boolean _tmpShowOnMap;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfShowOnMap);
        _tmpShowOnMap = _tmp_1 != 0;
        _item.setShowOnMap(_tmpShowOnMap);
        final String _tmpAssociatedBuilding;
        if (_cursor.isNull(_cursorIndexOfAssociatedBuilding)) {
          _tmpAssociatedBuilding = null;
        } else {
          _tmpAssociatedBuilding = _cursor.getString(_cursorIndexOfAssociatedBuilding);
        }
        _item.setAssociatedBuilding(_tmpAssociatedBuilding);
        final String _tmpImageUrl;
        if (_cursor.isNull(_cursorIndexOfImageUrl)) {
          _tmpImageUrl = null;
        } else {
          _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
        }
        _item.setImageUrl(_tmpImageUrl);
        final int _tmpIndex;
        _tmpIndex = _cursor.getInt(_cursorIndexOfIndex);
        _item.setIndex(_tmpIndex);
        final long _tmpRegionId;
        _tmpRegionId = _cursor.getLong(_cursorIndexOfRegionId);
        _item.setRegionId(_tmpRegionId);
        final boolean _tmpAlwaysShow;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfAlwaysShow);
        _tmpAlwaysShow = _tmp_2 != 0;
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
        final boolean _tmpIsCustomZoom;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIsCustomZoom);
        _tmpIsCustomZoom = _tmp_3 != 0;
        _item.setCustomZoom(_tmpIsCustomZoom);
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
        // Each region row is added once all of its setters have run.
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the pooled query object is released.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<CContainer> getByFloor(final long floorId) {
    final String _sql = "Select * from floor_item_containers where floor like ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The floor id is bound at position 1 and compared with the floor column, which the insert
    // fills from getFloorId.
    _statement.bindLong(_argIndex, floorId);
    __db.assertNotSuspendingTransaction();
    // The floor query runs with no copy of the cursor, as the other reads do.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfParent = CursorUtil.getColumnIndexOrThrow(_cursor, "parent");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "text_color");
      final int _cursorIndexOfTextSize = CursorUtil.getColumnIndexOrThrow(_cursor, "text_size");
      final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text_string");
      final int _cursorIndexOfFontName = CursorUtil.getColumnIndexOrThrow(_cursor, "font_name");
      final int _cursorIndexOfFontColor = CursorUtil.getColumnIndexOrThrow(_cursor, "font_color");
      final int _cursorIndexOfFontLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "font_location");
      final int _cursorIndexOfFontBackgroundImage = CursorUtil.getColumnIndexOrThrow(_cursor, "font_background_image");
      final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "width");
      final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
      final int _cursorIndexOfIsStatic = CursorUtil.getColumnIndexOrThrow(_cursor, "is_static");
      final int _cursorIndexOfShowOnMap = CursorUtil.getColumnIndexOrThrow(_cursor, "show_on_map");
      final int _cursorIndexOfAssociatedBuilding = CursorUtil.getColumnIndexOrThrow(_cursor, "associated_building");
      final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "image_url");
      final int _cursorIndexOfIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "index");
      final int _cursorIndexOfRegionId = CursorUtil.getColumnIndexOrThrow(_cursor, "region");
      final int _cursorIndexOfAlwaysShow = CursorUtil.getColumnIndexOrThrow(_cursor, "alwaysShow");
      final int _cursorIndexOfRotation = CursorUtil.getColumnIndexOrThrow(_cursor, "rotation");
      final int _cursorIndexOfPrivacy = CursorUtil.getColumnIndexOrThrow(_cursor, "privacy");
      final int _cursorIndexOfMinZoom = CursorUtil.getColumnIndexOrThrow(_cursor, "min_zoom");
      final int _cursorIndexOfMaxZoom = CursorUtil.getColumnIndexOrThrow(_cursor, "max_zoom");
      final int _cursorIndexOfIsCustomZoom = CursorUtil.getColumnIndexOrThrow(_cursor, "customZoom");
      final int _cursorIndexOfFloorId = CursorUtil.getColumnIndexOrThrow(_cursor, "floor");
      final int _cursorIndexOfBuildingId = CursorUtil.getColumnIndexOrThrow(_cursor, "floor_item_building_id");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
      // An empty result gives an empty list.
      final List<CContainer> _result = new ArrayList<CContainer>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final CContainer _item;
        _item = new CContainer();
        final long _tmpParentId;
        _tmpParentId = _cursor.getLong(_cursorIndexOfParent);
        _item.setParentId(_tmpParentId);
        final String _tmpDescription;
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _tmpDescription = null;
        } else {
          _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        }
        _item.setDescription(_tmpDescription);
        final int _tmpColor;
        _tmpColor = _cursor.getInt(_cursorIndexOfColor);
        _item.setColor(_tmpColor);
        final float _tmpTextSize;
        _tmpTextSize = _cursor.getFloat(_cursorIndexOfTextSize);
        _item.setTextSize(_tmpTextSize);
        final String _tmpText;
        if (_cursor.isNull(_cursorIndexOfText)) {
          _tmpText = null;
        } else {
          _tmpText = _cursor.getString(_cursorIndexOfText);
        }
        _item.setText(_tmpText);
        final String _tmpFontName;
        if (_cursor.isNull(_cursorIndexOfFontName)) {
          _tmpFontName = null;
        } else {
          _tmpFontName = _cursor.getString(_cursorIndexOfFontName);
        }
        _item.setFontName(_tmpFontName);
        final int _tmpFontColor;
        _tmpFontColor = _cursor.getInt(_cursorIndexOfFontColor);
        _item.setFontColor(_tmpFontColor);
        final String _tmpFontLocation;
        if (_cursor.isNull(_cursorIndexOfFontLocation)) {
          _tmpFontLocation = null;
        } else {
          _tmpFontLocation = _cursor.getString(_cursorIndexOfFontLocation);
        }
        _item.setFontLocation(_tmpFontLocation);
        final String _tmpFontBackgroundImage;
        if (_cursor.isNull(_cursorIndexOfFontBackgroundImage)) {
          _tmpFontBackgroundImage = null;
        } else {
          _tmpFontBackgroundImage = _cursor.getString(_cursorIndexOfFontBackgroundImage);
        }
        _item.setFontBackgroundImage(_tmpFontBackgroundImage);
        final float _tmpWidth;
        _tmpWidth = _cursor.getFloat(_cursorIndexOfWidth);
        _item.setWidth(_tmpWidth);
        final float _tmpHeight;
        _tmpHeight = _cursor.getFloat(_cursorIndexOfHeight);
        _item.setHeight(_tmpHeight);
        final boolean _tmpIsStatic;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsStatic);
        // Flags are decoded with non-zero meaning true.
        _tmpIsStatic = _tmp != 0;
        _item.setStatic(_tmpIsStatic);
        final boolean _tmpShowOnMap;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfShowOnMap);
        _tmpShowOnMap = _tmp_1 != 0;
        _item.setShowOnMap(_tmpShowOnMap);
        final String _tmpAssociatedBuilding;
        if (_cursor.isNull(_cursorIndexOfAssociatedBuilding)) {
          _tmpAssociatedBuilding = null;
        } else {
          _tmpAssociatedBuilding = _cursor.getString(_cursorIndexOfAssociatedBuilding);
        }
        _item.setAssociatedBuilding(_tmpAssociatedBuilding);
        final String _tmpImageUrl;
        if (_cursor.isNull(_cursorIndexOfImageUrl)) {
          _tmpImageUrl = null;
        } else {
          _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
        }
        _item.setImageUrl(_tmpImageUrl);
        final int _tmpIndex;
        _tmpIndex = _cursor.getInt(_cursorIndexOfIndex);
        _item.setIndex(_tmpIndex);
        final long _tmpRegionId;
        _tmpRegionId = _cursor.getLong(_cursorIndexOfRegionId);
        _item.setRegionId(_tmpRegionId);
        final boolean _tmpAlwaysShow;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfAlwaysShow);
        _tmpAlwaysShow = _tmp_2 != 0;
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
        final boolean _tmpIsCustomZoom;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIsCustomZoom);
        _tmpIsCustomZoom = _tmp_3 != 0;
        _item.setCustomZoom(_tmpIsCustomZoom);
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
        // Each floor row is added in cursor order.
        _result.add(_item);
      }
      return _result;
    } finally {
      // Frees the cursor and the pooled query on both the normal and the exception path.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<CContainer> loadItems(final SupportSQLiteQuery query) {
    // Same coroutine transaction check as every other database method.
    __db.assertNotSuspendingTransaction();
    // The caller's query object is passed straight through, and its arguments must already be
    // bound.
    final Cursor _cursor = DBUtil.query(__db, query, false, null);
    try {
      // The list is sized from the row count, and a query that matches nothing gives an empty
      // list.
      final List<CContainer> _result = new ArrayList<CContainer>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final CContainer _item;
        // The converter looks up column positions again for every row, because it receives only
        // the cursor.
        _item = __entityCursorConverter_comMelvolorSdkModelsCContainer(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Only the cursor is closed here. The query object belongs to the caller and is not
      // released.
      _cursor.close();
    }
  }

  @SuppressWarnings("unchecked")
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  private CContainer __entityCursorConverter_comMelvolorSdkModelsCContainer(
      final Cursor cursor) {
    final CContainer entity;
    // Looks up every column by name on each call. For a projection that leaves a column out, the
    // lookup gives -1, which the guards below check.
    final int _cursorIndexOfParentId = CursorUtil.getColumnIndex(cursor, "parent");
    final int _cursorIndexOfDescription = CursorUtil.getColumnIndex(cursor, "description");
    final int _cursorIndexOfColor = CursorUtil.getColumnIndex(cursor, "text_color");
    final int _cursorIndexOfTextSize = CursorUtil.getColumnIndex(cursor, "text_size");
    final int _cursorIndexOfText = CursorUtil.getColumnIndex(cursor, "text_string");
    final int _cursorIndexOfFontName = CursorUtil.getColumnIndex(cursor, "font_name");
    final int _cursorIndexOfFontColor = CursorUtil.getColumnIndex(cursor, "font_color");
    final int _cursorIndexOfFontLocation = CursorUtil.getColumnIndex(cursor, "font_location");
    final int _cursorIndexOfFontBackgroundImage = CursorUtil.getColumnIndex(cursor, "font_background_image");
    final int _cursorIndexOfWidth = CursorUtil.getColumnIndex(cursor, "width");
    final int _cursorIndexOfHeight = CursorUtil.getColumnIndex(cursor, "height");
    final int _cursorIndexOfIsStatic = CursorUtil.getColumnIndex(cursor, "is_static");
    final int _cursorIndexOfShowOnMap = CursorUtil.getColumnIndex(cursor, "show_on_map");
    final int _cursorIndexOfAssociatedBuilding = CursorUtil.getColumnIndex(cursor, "associated_building");
    final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndex(cursor, "image_url");
    final int _cursorIndexOfIndex = CursorUtil.getColumnIndex(cursor, "index");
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
    // The entity is created before any guard runs, so even a cursor with none of these columns
    // still gives an object instead of null.
    entity = new CContainer();
    // The parent id is set only when the query selected the parent column.
    if (_cursorIndexOfParentId != -1) {
      final long _tmpParentId;
      _tmpParentId = cursor.getLong(_cursorIndexOfParentId);
      entity.setParentId(_tmpParentId);
    }
    // When the column is present, a stored NULL still becomes null through the isNull check, so an
    // absent column and a NULL value both leave the description null, but by different routes.
    if (_cursorIndexOfDescription != -1) {
      final String _tmpDescription;
      if (cursor.isNull(_cursorIndexOfDescription)) {
        _tmpDescription = null;
      } else {
        _tmpDescription = cursor.getString(_cursorIndexOfDescription);
      }
      entity.setDescription(_tmpDescription);
    }
    // The text color is set only when text_color is in the projection, and otherwise keeps its
    // default value.
    if (_cursorIndexOfColor != -1) {
      final int _tmpColor;
      _tmpColor = cursor.getInt(_cursorIndexOfColor);
      entity.setColor(_tmpColor);
    }
    if (_cursorIndexOfTextSize != -1) {
      final float _tmpTextSize;
      _tmpTextSize = cursor.getFloat(_cursorIndexOfTextSize);
      entity.setTextSize(_tmpTextSize);
    }
    if (_cursorIndexOfText != -1) {
      final String _tmpText;
      if (cursor.isNull(_cursorIndexOfText)) {
        _tmpText = null;
      } else {
        _tmpText = cursor.getString(_cursorIndexOfText);
      }
      entity.setText(_tmpText);
    }
    if (_cursorIndexOfFontName != -1) {
      final String _tmpFontName;
      if (cursor.isNull(_cursorIndexOfFontName)) {
        _tmpFontName = null;
      } else {
        _tmpFontName = cursor.getString(_cursorIndexOfFontName);
      }
      entity.setFontName(_tmpFontName);
    }
    if (_cursorIndexOfFontColor != -1) {
      final int _tmpFontColor;
      _tmpFontColor = cursor.getInt(_cursorIndexOfFontColor);
      entity.setFontColor(_tmpFontColor);
    }
    if (_cursorIndexOfFontLocation != -1) {
      final String _tmpFontLocation;
      if (cursor.isNull(_cursorIndexOfFontLocation)) {
        _tmpFontLocation = null;
      } else {
        _tmpFontLocation = cursor.getString(_cursorIndexOfFontLocation);
      }
      entity.setFontLocation(_tmpFontLocation);
    }
    if (_cursorIndexOfFontBackgroundImage != -1) {
      final String _tmpFontBackgroundImage;
      if (cursor.isNull(_cursorIndexOfFontBackgroundImage)) {
        _tmpFontBackgroundImage = null;
      } else {
        _tmpFontBackgroundImage = cursor.getString(_cursorIndexOfFontBackgroundImage);
      }
      entity.setFontBackgroundImage(_tmpFontBackgroundImage);
    }
    if (_cursorIndexOfWidth != -1) {
      final float _tmpWidth;
      _tmpWidth = cursor.getFloat(_cursorIndexOfWidth);
      entity.setWidth(_tmpWidth);
    }
    if (_cursorIndexOfHeight != -1) {
      final float _tmpHeight;
      _tmpHeight = cursor.getFloat(_cursorIndexOfHeight);
      entity.setHeight(_tmpHeight);
    }
    // When present, the flag is decoded with non-zero meaning true, as in the fixed queries.
    if (_cursorIndexOfIsStatic != -1) {
      final boolean _tmpIsStatic;
      final int _tmp;
      _tmp = cursor.getInt(_cursorIndexOfIsStatic);
      _tmpIsStatic = _tmp != 0;
      entity.setStatic(_tmpIsStatic);
    }
    if (_cursorIndexOfShowOnMap != -1) {
      final boolean _tmpShowOnMap;
      final int _tmp_1;
      _tmp_1 = cursor.getInt(_cursorIndexOfShowOnMap);
      _tmpShowOnMap = _tmp_1 != 0;
      entity.setShowOnMap(_tmpShowOnMap);
    }
    if (_cursorIndexOfAssociatedBuilding != -1) {
      final String _tmpAssociatedBuilding;
      if (cursor.isNull(_cursorIndexOfAssociatedBuilding)) {
        _tmpAssociatedBuilding = null;
      } else {
        _tmpAssociatedBuilding = cursor.getString(_cursorIndexOfAssociatedBuilding);
      }
      entity.setAssociatedBuilding(_tmpAssociatedBuilding);
    }
    if (_cursorIndexOfImageUrl != -1) {
      final String _tmpImageUrl;
      if (cursor.isNull(_cursorIndexOfImageUrl)) {
        _tmpImageUrl = null;
      } else {
        _tmpImageUrl = cursor.getString(_cursorIndexOfImageUrl);
      }
      entity.setImageUrl(_tmpImageUrl);
    }
    // The index column is read only if the query selected it.
    if (_cursorIndexOfIndex != -1) {
      final int _tmpIndex;
      _tmpIndex = cursor.getInt(_cursorIndexOfIndex);
      entity.setIndex(_tmpIndex);
    }
    if (_cursorIndexOfRegionId != -1) {
      final long _tmpRegionId;
      _tmpRegionId = cursor.getLong(_cursorIndexOfRegionId);
      entity.setRegionId(_tmpRegionId);
    }
    if (_cursorIndexOfAlwaysShow != -1) {
      final boolean _tmpAlwaysShow;
      final int _tmp_2;
      _tmp_2 = cursor.getInt(_cursorIndexOfAlwaysShow);
      _tmpAlwaysShow = _tmp_2 != 0;
      entity.setAlwaysShow(_tmpAlwaysShow);
    }
    if (_cursorIndexOfRotation != -1) {
      final float _tmpRotation;
      _tmpRotation = cursor.getFloat(_cursorIndexOfRotation);
      entity.setRotation(_tmpRotation);
    }
    if (_cursorIndexOfPrivacy != -1) {
      final String _tmpPrivacy;
      if (cursor.isNull(_cursorIndexOfPrivacy)) {
        _tmpPrivacy = null;
      } else {
        _tmpPrivacy = cursor.getString(_cursorIndexOfPrivacy);
      }
      entity.setPrivacy(_tmpPrivacy);
    }
    if (_cursorIndexOfMinZoom != -1) {
      final float _tmpMinZoom;
      _tmpMinZoom = cursor.getFloat(_cursorIndexOfMinZoom);
      entity.setMinZoom(_tmpMinZoom);
    }
    if (_cursorIndexOfMaxZoom != -1) {
      final float _tmpMaxZoom;
      _tmpMaxZoom = cursor.getFloat(_cursorIndexOfMaxZoom);
      entity.setMaxZoom(_tmpMaxZoom);
    }
    // Uses the customZoom column name. The flag is decoded in the same way as the other booleans.
    if (_cursorIndexOfCustomZoom != -1) {
      final boolean _tmpCustomZoom;
      final int _tmp_3;
      _tmp_3 = cursor.getInt(_cursorIndexOfCustomZoom);
      _tmpCustomZoom = _tmp_3 != 0;
      entity.setCustomZoom(_tmpCustomZoom);
    }
    if (_cursorIndexOfFloorId != -1) {
      final long _tmpFloorId;
      _tmpFloorId = cursor.getLong(_cursorIndexOfFloorId);
      entity.setFloorId(_tmpFloorId);
    }
    if (_cursorIndexOfBuildingId != -1) {
      final long _tmpBuildingId;
      _tmpBuildingId = cursor.getLong(_cursorIndexOfBuildingId);
      entity.setBuildingId(_tmpBuildingId);
    }
    // When present, a NULL latitude stays null. When absent, the setter is not called at all.
    if (_cursorIndexOfLatitude != -1) {
      final Double _tmpLatitude;
      if (cursor.isNull(_cursorIndexOfLatitude)) {
        _tmpLatitude = null;
      } else {
        _tmpLatitude = cursor.getDouble(_cursorIndexOfLatitude);
      }
      entity.setLatitude(_tmpLatitude);
    }
    if (_cursorIndexOfLongitude != -1) {
      final Double _tmpLongitude;
      if (cursor.isNull(_cursorIndexOfLongitude)) {
        _tmpLongitude = null;
      } else {
        _tmpLongitude = cursor.getDouble(_cursorIndexOfLongitude);
      }
      entity.setLongitude(_tmpLongitude);
    }
    // The server id is also set only when selected. A projection without server_id gives objects
    // whose server id is CContainer's default.
    if (_cursorIndexOfServerId != -1) {
      final long _tmpServerId;
      _tmpServerId = cursor.getLong(_cursorIndexOfServerId);
      entity.setServerId(_tmpServerId);
    }
    // The returned entity is filled only from the columns the cursor had, and holds no reference
    // to the cursor.
    return entity;
  }
}
