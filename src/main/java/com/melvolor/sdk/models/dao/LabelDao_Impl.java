/*
 * Stores label records for floor items in the floor_item_labels table and rebuilds CLabel objects
 * from its rows. The constructor prepares three write helpers once. add, addAll, delete and clear
 * each run one of those helpers inside its own transaction on the shared database handle. Every
 * read sends a SELECT * query and looks up all 44 column positions by name. It then builds a
 * CLabel by passing the floor column to the constructor and every other column to a setter. List
 * reads collect every matching row, while single-row reads keep the first row and return null when
 * nothing matches, and the Rx variants bind their arguments at call time but wait for a subscriber
 * before running the query.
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

import com.melvolor.sdk.models.CLabel;

import io.reactivex.rxjava3.core.Single;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Room implementation of LabelDao over the floor_item_labels table. Each WithRx method runs the same
 * SQL as its plain twin when the Single is subscribed; a single-row Single that finds nothing fails
 * with EmptyResultSetException.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class LabelDao_Impl implements LabelDao {
  // Database handle that every method in this class uses. Writes open and close transactions on
  // it, and reads pass it to DBUtil.query. The three helpers built in the constructor are tied to
  // it, so every statement here compiles and runs against this one database, and no other state is
  // shared between methods.
  private final RoomDatabase __db;

  // Write helper used by add and addAll. Room creates its INSERT statement on first use and reuses
  // that compiled statement for later inserts. For each CLabel it rebinds all 44 values through
  // the bind method below, so no values are carried over from the previous item.
  private final EntityInsertionAdapter<CLabel> __insertionAdapterOfCLabel;

  // Delete helper used only by delete. It removes rows by matching server_id and reads no other
  // field of the CLabel it is given, so a stale copy of a label still deletes the current row with
  // the same server id.
  private final EntityDeletionOrUpdateAdapter<CLabel> __deletionAdapterOfCLabel;

  // Reusable compiled statement behind clear. Each use must pair acquire with release so the
  // statement can be handed out again. clear does both inside try and finally, so the pairing
  // holds even when the delete throws.
  private final SharedSQLiteStatement __preparedStmtOfClear;

  // Builds the three write helpers against the given database. None of them runs SQL or compiles a
  // statement here, because Room creates the underlying statements lazily on first acquire.
  // Constructing this DAO is therefore cheap, and it touches nothing on disk.
  public LabelDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCLabel = new EntityInsertionAdapter<CLabel>(__db) {
      // Supplies the INSERT text that Room compiles once and then reuses. bind fills the
      // placeholders by position, so the column order in this string and the index order in bind
      // must stay identical. If either one changes without the other, values land in the wrong
      // columns and no error is raised.
      @Override
      protected String createQuery() {
        // Lists 44 columns with 44 placeholders. With OR REPLACE, a new row that breaks a
        // uniqueness constraint makes SQLite delete the conflicting row and insert the new one, so
        // adding a label whose key is already stored overwrites it instead of failing. To add or
        // remove a column, change this list, the placeholder count, the bind indices and every
        // read mapping together.
        return "INSERT OR REPLACE INTO `floor_item_labels` (`start_time`,`end_time`,`start_time_days`,`end_time_days`,`bitmask`,`tags`,`people`,`description`,`url`,`category_1`,`category_2`,`garage_id`,`entrance_id`,`floor_connection_id`,`epic_identifier`,`is_available_via_text_search`,`is_show_in_directory`,`is_referenced_in_turnbyturndirections`,`text_color`,`text_size`,`text_string`,`font_name`,`font_color`,`font_location`,`font_background_image`,`width`,`height`,`is_static`,`show_on_map`,`associated_building`,`image_url`,`index`,`region`,`alwaysShow`,`rotation`,`privacy`,`min_zoom`,`max_zoom`,`customZoom`,`floor`,`floor_item_building_id`,`latitude`,`longitude`,`server_id`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Copies one CLabel into the compiled INSERT. Each index names the column at the same
      // position in the list above, counting from 1. Boxed fields get a null test and can store
      // SQL NULL. Primitive-style fields are bound directly. Booleans are stored as 1 or 0,
      // because SQLite has no boolean type.
      @Override
      protected void bind(SupportSQLiteStatement stmt, CLabel value) {
        // Boxed Long fields need this null test. Passing a null Long straight to bindLong would
        // unbox it and throw NullPointerException. bindNull stores SQL NULL instead, and the
        // readers turn that back into null through isNull, so a label with no start time keeps no
        // start time after a round trip.
        if (value.getStartTime() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getStartTime());
        }
        if (value.getEndTime() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getEndTime());
        }
        if (value.getStartTimeDays() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.getStartTimeDays());
        }
        if (value.getEndTimeDays() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.getEndTimeDays());
        }
        // The bitmask value is bound as TEXT through bindString, not as an integer. Readers take
        // it back with getString, so it round-trips as the exact string the CLabel held, and no
        // numeric parsing happens in this class.
        if (value.getDaysBitmask() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getDaysBitmask());
        }
        // The text columns from tags through category_2 follow the same rule: a null getter result
        // becomes SQL NULL, and any other value is stored as given. getByUrl later matches the url
        // column by equality, so the stored url must be the exact text a caller will search for.
        if (value.getTags() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getTags());
        }
        if (value.getPeople() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getPeople());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getDescription());
        }
        if (value.getUrl() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getUrl());
        }
        if (value.getCategory1() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getCategory1());
        }
        if (value.getCategory2() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getCategory2());
        }
        // Garage, entrance and floor-connection ids are bound with no null branch, so this adapter
        // always writes a number into those columns. getByGarageId later filters garage_id by
        // exact equality against the values stored here.
        stmt.bindLong(12, value.getGarageId());
        stmt.bindLong(13, value.getEntranceId());
        stmt.bindLong(14, value.getFloorConnectionId());
        // The epic_identifier column is written from getEpicDepartmentId at index 15. Readers put
        // it back with setEpicDepartmentId. The column name and the accessor name differ, but they
        // refer to the same value; keep them paired if either is renamed.
        if (value.getEpicDepartmentId() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getEpicDepartmentId());
        }
        // These three int fields are bound as they are, not mapped to 1 or 0. Whatever integer the
        // getters return is stored, and readers hand it back unchanged through getInt, unlike the
        // boolean fields further down.
        stmt.bindLong(16, value.getAvailableViaTextSearch());
        stmt.bindLong(17, value.getShownInDirectory());
        stmt.bindLong(18, value.getReferencedInTurnByTurnDirections());
        // The text_color int is widened to a 64-bit integer for storage. Negative values survive
        // the round trip because readers use getInt, which returns the same 32-bit value. For
        // example, -16777216 is stored as -16777216 and read back as -16777216.
        stmt.bindLong(19, value.getColor());
        // The float text size is widened to a double for the REAL column. Readers narrow it back
        // with getFloat. Widening a float is exact, so every float value, for example 12.5f, comes
        // back identical after the round trip.
        stmt.bindDouble(20, value.getTextSize());
        if (value.getText() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getText());
        }
        if (value.getFontName() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.getFontName());
        }
        // font_color is stored the same way as text_color: a widened int with no null branch, read
        // back with getInt.
        stmt.bindLong(23, value.getFontColor());
        if (value.getFontLocation() == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.getFontLocation());
        }
        if (value.getFontBackgroundImage() == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.getFontBackgroundImage());
        }
        // Width and height are floats widened to REAL, like text_size. Both are written on every
        // insert and read back with getFloat, so neither one can be NULL in rows this adapter
        // writes.
        stmt.bindDouble(26, value.getWidth());
        stmt.bindDouble(27, value.getHeight());
        // isStatic is encoded as 1 for true and 0 for false. Readers treat any nonzero value as
        // true, so a row that another writer stored with 2 would still read as static.
        final int _tmp;
        _tmp = value.isStatic() ? 1 : 0;
        stmt.bindLong(28, _tmp);
        final int _tmp_1;
        // show_on_map uses the same 1 or 0 encoding, at index 29. alwaysShow at index 34 and
        // customZoom at index 39 do too, each through its own temporary.
        _tmp_1 = value.showOnMap() ? 1 : 0;
        stmt.bindLong(29, _tmp_1);
        if (value.getAssociatedBuilding() == null) {
          stmt.bindNull(30);
        } else {
          stmt.bindString(30, value.getAssociatedBuilding());
        }
        if (value.getImageUrl() == null) {
          stmt.bindNull(31);
        } else {
          stmt.bindString(31, value.getImageUrl());
        }
        // index is an int and region a long. Both are stored with no null branch. getByRegion
        // later selects rows by exact equality on the region value bound here.
        stmt.bindLong(32, value.getIndex());
        stmt.bindLong(33, value.getRegionId());
        final int _tmp_2;
        _tmp_2 = value.isAlwaysShow() ? 1 : 0;
        stmt.bindLong(34, _tmp_2);
        // Rotation is a float widened to REAL and narrowed back with getFloat when read.
        stmt.bindDouble(35, value.getRotation());
        if (value.getPrivacy() == null) {
          stmt.bindNull(36);
        } else {
          stmt.bindString(36, value.getPrivacy());
        }
        // The zoom limits are floats stored as REAL. The adapter writes both values as given and
        // does not compare them with each other.
        stmt.bindDouble(37, value.getMinZoom());
        stmt.bindDouble(38, value.getMaxZoom());
        final int _tmp_3;
        _tmp_3 = value.isCustomZoom() ? 1 : 0;
        stmt.bindLong(39, _tmp_3);
        // floor and floor_item_building_id are bound with no null branch, so every row this
        // adapter writes has both values. getByFloor and getByBuilding filter on exactly these two
        // columns.
        stmt.bindLong(40, value.getFloorId());
        stmt.bindLong(41, value.getBuildingId());
        // Latitude and longitude are nullable Doubles. A stored NULL makes the ABS comparison in
        // getByPosition evaluate to NULL, which is not true, so such a row can never be found by
        // position, only by the other lookups.
        if (value.getLatitude() == null) {
          stmt.bindNull(42);
        } else {
          stmt.bindDouble(42, value.getLatitude());
        }
        if (value.getLongitude() == null) {
          stmt.bindNull(43);
        } else {
          stmt.bindDouble(43, value.getLongitude());
        }
        // server_id is bound last, at index 44. delete and getById both match on this column
        // alone, so it must be set to the intended value before the label is added.
        stmt.bindLong(44, value.getServerId());
      }
    };
    // Deletion helper. Room compiles the DELETE once and, for each call, binds the item's
    // server_id and executes it.
    this.__deletionAdapterOfCLabel = new EntityDeletionOrUpdateAdapter<CLabel>(__db) {
      @Override
      protected String createQuery() {
        // Rows are matched on server_id only. A CLabel whose other fields differ from the stored
        // row still deletes that row. A server_id with no stored row deletes nothing and raises no
        // error.
        return "DELETE FROM `floor_item_labels` WHERE `server_id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, CLabel value) {
        // Only the server id is read from the item. It fills the single placeholder, at index 1.
        stmt.bindLong(1, value.getServerId());
      }
    };
    // Shared statement behind clear. It has no parameters, so the same compiled statement can be
    // reused unchanged on every call.
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // There is no WHERE clause, so every row of floor_item_labels is removed, whatever its
        // floor, building or region.
        final String _query = "DELETE FROM floor_item_labels";
        return _query;
      }
    };
  }

  // Inserts the whole list in one transaction: either every item is written, or, if any insert
  // throws, endTransaction rolls back the items already written by this call. An empty list opens
  // and commits a transaction that changes nothing. Because the INSERT uses OR REPLACE, later list
  // entries with the same key as earlier ones replace them, so the last duplicate wins.
  @Override
  public void addAll(final List<CLabel> items) {
    // Throws if this thread is inside one of Room's suspending, coroutine-based transactions,
    // where blocking DAO calls are not allowed. The same guard runs at the start of add, delete
    // and clear, and before each non-Rx read.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Inserting a list runs the compiled INSERT once per element and rebinds the values each
      // time. An exception on any element leaves the loop and skips setTransactionSuccessful,
      // which leads to the rollback described above.
      __insertionAdapterOfCLabel.insert(items);
      // Marks the transaction for commit. This must come after the last write and before
      // endTransaction; without it, endTransaction rolls everything back even though no exception
      // was thrown.
      __db.setTransactionSuccessful();
    } finally {
      // Runs whether or not an insert threw, so the transaction is always closed. If the success
      // mark was not reached, closing the transaction becomes a rollback.
      __db.endTransaction();
    }
  }

  // Writes one label in its own transaction. Because the INSERT uses OR REPLACE, calling this with
  // a key that is already stored overwrites that row instead of throwing a constraint error.
  @Override
  public void add(final CLabel item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // A single-item insert binds all 44 values from this item and runs the statement once,
      // inside the transaction opened above.
      __insertionAdapterOfCLabel.insert(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Removes every row whose server_id equals the item's. handle returns the number of rows
  // removed, but that count is dropped here, so callers get no signal whether anything matched.
  @Override
  public void delete(final CLabel item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Runs the DELETE inside the transaction; the commit only happens once
      // setTransactionSuccessful has been reached.
      __deletionAdapterOfCLabel.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Empties the table with one statement inside a transaction. Afterwards, getAll returns an empty
  // list, the plain single-row lookups return null, and the single-row Rx lookups fail on
  // subscription.
  @Override
  public void clear() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction begins and released after it ends, within
    // the finally block. It is therefore handed back on both the success path and the failure
    // path.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClear.acquire();
    __db.beginTransaction();
    try {
      // Runs the parameterless DELETE. The returned row count, which is zero for an already empty
      // table, is ignored.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClear.release(_stmt);
    }
  }

  // Returns every stored label as a new list, in whatever order SQLite yields the rows, since the
  // query has no ORDER BY. An empty table gives an empty list, never null.
  @Override
  public List<CLabel> getAll() {
    final String _sql = "SELECT * FROM floor_item_labels";
    // Takes a pooled query object sized for zero bind arguments. It has to go back to the pool
    // after the cursor is finished, which the finally block at the end of this method does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Runs the query without copying the result (the false argument) and with no cancellation
    // signal. The cursor therefore reads from the database as it moves and must be closed, which
    // the finally block guarantees.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop, so the mapping does not
      // depend on the order in which SELECT * returns columns. A missing column makes
      // getColumnIndexOrThrow throw before any row is read, which exposes a schema mismatch
      // immediately.
      final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time");
      final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "end_time");
      final int _cursorIndexOfStartTimeDays = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time_days");
      final int _cursorIndexOfEndTimeDays = CursorUtil.getColumnIndexOrThrow(_cursor, "end_time_days");
      final int _cursorIndexOfDaysBitmask = CursorUtil.getColumnIndexOrThrow(_cursor, "bitmask");
      final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
      final int _cursorIndexOfPeople = CursorUtil.getColumnIndexOrThrow(_cursor, "people");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfCategory1 = CursorUtil.getColumnIndexOrThrow(_cursor, "category_1");
      final int _cursorIndexOfCategory2 = CursorUtil.getColumnIndexOrThrow(_cursor, "category_2");
      final int _cursorIndexOfGarageId = CursorUtil.getColumnIndexOrThrow(_cursor, "garage_id");
      final int _cursorIndexOfEntranceId = CursorUtil.getColumnIndexOrThrow(_cursor, "entrance_id");
      final int _cursorIndexOfFloorConnectionId = CursorUtil.getColumnIndexOrThrow(_cursor, "floor_connection_id");
      final int _cursorIndexOfEpicDepartmentId = CursorUtil.getColumnIndexOrThrow(_cursor, "epic_identifier");
      final int _cursorIndexOfAvailableViaTextSearch = CursorUtil.getColumnIndexOrThrow(_cursor, "is_available_via_text_search");
      final int _cursorIndexOfShownInDirectory = CursorUtil.getColumnIndexOrThrow(_cursor, "is_show_in_directory");
      final int _cursorIndexOfReferencedInTurnByTurnDirections = CursorUtil.getColumnIndexOrThrow(_cursor, "is_referenced_in_turnbyturndirections");
      final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "text_color");
      final int _cursorIndexOfTextSize = CursorUtil.getColumnIndexOrThrow(_cursor, "text_size");
      final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text_string");
      final int _cursorIndexOfFontName = CursorUtil.getColumnIndexOrThrow(_cursor, "font_name");
      final int _cursorIndexOfFontColor = CursorUtil.getColumnIndexOrThrow(_cursor, "font_color");
      final int _cursorIndexOfFontLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "font_location");
      final int _cursorIndexOfFontBackgroundImage = CursorUtil.getColumnIndexOrThrow(_cursor, "font_background_image");
      final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "width");
      final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
      final int _cursorIndexOfStatic = CursorUtil.getColumnIndexOrThrow(_cursor, "is_static");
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
      final int _cursorIndexOfCustomZoom = CursorUtil.getColumnIndexOrThrow(_cursor, "customZoom");
      final int _cursorIndexOfFloorId = CursorUtil.getColumnIndexOrThrow(_cursor, "floor");
      final int _cursorIndexOfBuildingId = CursorUtil.getColumnIndexOrThrow(_cursor, "floor_item_building_id");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
      // getCount sizes the list up front. For a table with 250 rows the ArrayList starts with
      // capacity 250 and never has to grow during the loop.
      final List<CLabel> _result = new ArrayList<CLabel>(_cursor.getCount());
      // The cursor starts before the first row, so moveToNext visits each row exactly once and the
      // loop body never runs for an empty result.
      while (_cursor.moveToNext()) {
        final CLabel _item;
        final long _tmpFloor;
        // floor is read first because it is the only value the CLabel constructor takes. Every
        // other column is applied afterwards through setters on the new object.
        _tmpFloor = _cursor.getLong(_cursorIndexOfFloorId);
        _item = new CLabel(_tmpFloor);
        final Long _tmpStartTime;
        // Nullable integer columns are checked with isNull first, because getLong on a NULL field
        // returns 0. Without the check a missing start time would become 0, and the boxed Long
        // keeps the difference between no value and zero.
        if (_cursor.isNull(_cursorIndexOfStartTime)) {
          _tmpStartTime = null;
        } else {
          _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
        }
        _item.setStartTime(_tmpStartTime);
        final Long _tmpEndTime;
        if (_cursor.isNull(_cursorIndexOfEndTime)) {
          _tmpEndTime = null;
        } else {
          _tmpEndTime = _cursor.getLong(_cursorIndexOfEndTime);
        }
        _item.setEndTime(_tmpEndTime);
        final Long _tmpStartTimeDays;
        if (_cursor.isNull(_cursorIndexOfStartTimeDays)) {
          _tmpStartTimeDays = null;
        } else {
          _tmpStartTimeDays = _cursor.getLong(_cursorIndexOfStartTimeDays);
        }
        _item.setStartTimeDays(_tmpStartTimeDays);
        final Long _tmpEndTimeDays;
        if (_cursor.isNull(_cursorIndexOfEndTimeDays)) {
          _tmpEndTimeDays = null;
        } else {
          _tmpEndTimeDays = _cursor.getLong(_cursorIndexOfEndTimeDays);
        }
        _item.setEndTimeDays(_tmpEndTimeDays);
        // Text columns use the same isNull branch. getString would also return null for NULL, so
        // this branch only keeps the mapping uniform with the numeric columns.
        final String _tmpBitmask;
        if (_cursor.isNull(_cursorIndexOfDaysBitmask)) {
          _tmpBitmask = null;
        } else {
          _tmpBitmask = _cursor.getString(_cursorIndexOfDaysBitmask);
        }
        _item.setDaysBitmask(_tmpBitmask);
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
        final String _tmpCategory1;
        if (_cursor.isNull(_cursorIndexOfCategory1)) {
          _tmpCategory1 = null;
        } else {
          _tmpCategory1 = _cursor.getString(_cursorIndexOfCategory1);
        }
        _item.setCategory1(_tmpCategory1);
        final String _tmpCategory2;
        if (_cursor.isNull(_cursorIndexOfCategory2)) {
          _tmpCategory2 = null;
        } else {
          _tmpCategory2 = _cursor.getString(_cursorIndexOfCategory2);
        }
        _item.setCategory2(_tmpCategory2);
        // Columns mapped to primitives are read with no null test, and a NULL there would come
        // back as 0. The insert adapter always binds these fields with a number, so rows written
        // through add or addAll never contain NULL here.
        final long _tmpGarageId;
        _tmpGarageId = _cursor.getLong(_cursorIndexOfGarageId);
        _item.setGarageId(_tmpGarageId);
        final long _tmpEntranceId;
        _tmpEntranceId = _cursor.getLong(_cursorIndexOfEntranceId);
        _item.setEntranceId(_tmpEntranceId);
        final long _tmpFloorConnectionId;
        _tmpFloorConnectionId = _cursor.getLong(_cursorIndexOfFloorConnectionId);
        _item.setFloorConnectionId(_tmpFloorConnectionId);
        final String _tmpEpicIdentifier;
        if (_cursor.isNull(_cursorIndexOfEpicDepartmentId)) {
          _tmpEpicIdentifier = null;
        } else {
          _tmpEpicIdentifier = _cursor.getString(_cursorIndexOfEpicDepartmentId);
        }
        _item.setEpicDepartmentId(_tmpEpicIdentifier);
        // These three flags are read with getInt and passed to their setters as ints. This mirrors
        // the adapter, which stored them without any 0 or 1 conversion.
        final int _tmpIsAvailableViaTextSearch;
        _tmpIsAvailableViaTextSearch = _cursor.getInt(_cursorIndexOfAvailableViaTextSearch);
        _item.setAvailableViaTextSearch(_tmpIsAvailableViaTextSearch);
        final int _tmpIsShowInDirectory;
        _tmpIsShowInDirectory = _cursor.getInt(_cursorIndexOfShownInDirectory);
        _item.setShownInDirectory(_tmpIsShowInDirectory);
        final int _tmpIsReferencedInTurnbyturndirections;
        _tmpIsReferencedInTurnbyturndirections = _cursor.getInt(_cursorIndexOfReferencedInTurnByTurnDirections);
        _item.setReferencedInTurnByTurnDirections(_tmpIsReferencedInTurnbyturndirections);
        final int _tmpTextColor;
        _tmpTextColor = _cursor.getInt(_cursorIndexOfColor);
        _item.setColor(_tmpTextColor);
        // REAL columns come back through getFloat, which narrows the double written by bindDouble
        // back to the original float.
        final float _tmpTextSize;
        _tmpTextSize = _cursor.getFloat(_cursorIndexOfTextSize);
        _item.setTextSize(_tmpTextSize);
        final String _tmpTextString;
        if (_cursor.isNull(_cursorIndexOfText)) {
          _tmpTextString = null;
        } else {
          _tmpTextString = _cursor.getString(_cursorIndexOfText);
        }
        _item.setText(_tmpTextString);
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
        // Booleans are rebuilt by comparing the stored integer with 0. A value of 1, or any other
        // nonzero value, reads as true. Only 0 reads as false, and so does NULL, because getInt
        // returns 0 for it.
        final boolean _tmpIsStatic;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfStatic);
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
        // index comes back as an int, and region as a long. region is the column that getByRegion
        // filters on.
        final int _tmpIndex;
        _tmpIndex = _cursor.getInt(_cursorIndexOfIndex);
        _item.setIndex(_tmpIndex);
        final long _tmpRegion;
        _tmpRegion = _cursor.getLong(_cursorIndexOfRegionId);
        _item.setRegionId(_tmpRegion);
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
        final boolean _tmpCustomZoom;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfCustomZoom);
        _tmpCustomZoom = _tmp_3 != 0;
        _item.setCustomZoom(_tmpCustomZoom);
        final long _tmpFloorItemBuildingId;
        _tmpFloorItemBuildingId = _cursor.getLong(_cursorIndexOfBuildingId);
        _item.setBuildingId(_tmpFloorItemBuildingId);
        // Latitude uses a boxed Double with an isNull test, so a row stored without coordinates
        // gives null rather than 0.0. Zero is a valid coordinate, so it cannot stand for a missing
        // position.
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
        // server_id is set last. It is the value that delete and getById match on, so it must
        // survive the round trip exactly; getLong returns the full 64-bit value.
        final long _tmpServerId;
        _tmpServerId = _cursor.getLong(_cursorIndexOfServerId);
        _item.setServerId(_tmpServerId);
        _result.add(_item);
      }
      // The list is complete before the method returns, and the finally block closes the cursor
      // afterwards, so the caller gets a plain list that holds no database resources.
      return _result;
    } finally {
      // The cursor is closed first and the query released second. After release the query object
      // belongs to the pool again and must not be touched.
      _cursor.close();
      _statement.release();
    }
  }

  // Builds a deferred read of every row. The SQL and the pooled query are prepared now, but the
  // database is not read until someone subscribes. Each new subscription runs the query again and
  // emits a fresh list. An empty table emits an empty list rather than an error. Nothing here
  // picks a thread, so the subscriber's scheduler decides where the query runs.
  @Override
  public Single<List<CLabel>> getAllWithRx() {
    final String _sql = "SELECT * FROM floor_item_labels";
    // The query is acquired when getAllWithRx is called, not when a subscriber arrives. It stays
    // out of the pool until the finalizer of the callable below releases it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // RxRoom.createSingle calls call() each time the Single is subscribed. It emits the return
    // value as the success item and passes any exception thrown by call() to the subscriber as the
    // error.
    return RxRoom.createSingle(new Callable<List<CLabel>>() {
      @Override
      public List<CLabel> call() throws Exception {
        // Unlike getAll, this callable runs no suspending-transaction check before querying. It
        // opens the same kind of non-copying cursor, which the finally block closes on every run.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time");
          final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "end_time");
          final int _cursorIndexOfStartTimeDays = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time_days");
          final int _cursorIndexOfEndTimeDays = CursorUtil.getColumnIndexOrThrow(_cursor, "end_time_days");
          final int _cursorIndexOfDaysBitmask = CursorUtil.getColumnIndexOrThrow(_cursor, "bitmask");
          final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
          final int _cursorIndexOfPeople = CursorUtil.getColumnIndexOrThrow(_cursor, "people");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
          final int _cursorIndexOfCategory1 = CursorUtil.getColumnIndexOrThrow(_cursor, "category_1");
          final int _cursorIndexOfCategory2 = CursorUtil.getColumnIndexOrThrow(_cursor, "category_2");
          final int _cursorIndexOfGarageId = CursorUtil.getColumnIndexOrThrow(_cursor, "garage_id");
          final int _cursorIndexOfEntranceId = CursorUtil.getColumnIndexOrThrow(_cursor, "entrance_id");
          final int _cursorIndexOfFloorConnectionId = CursorUtil.getColumnIndexOrThrow(_cursor, "floor_connection_id");
          final int _cursorIndexOfEpicDepartmentId = CursorUtil.getColumnIndexOrThrow(_cursor, "epic_identifier");
          final int _cursorIndexOfAvailableViaTextSearch = CursorUtil.getColumnIndexOrThrow(_cursor, "is_available_via_text_search");
          final int _cursorIndexOfShownInDirectory = CursorUtil.getColumnIndexOrThrow(_cursor, "is_show_in_directory");
          final int _cursorIndexOfReferencedInTurnByTurnDirections = CursorUtil.getColumnIndexOrThrow(_cursor, "is_referenced_in_turnbyturndirections");
          final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "text_color");
          final int _cursorIndexOfTextSize = CursorUtil.getColumnIndexOrThrow(_cursor, "text_size");
          final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text_string");
          final int _cursorIndexOfFontName = CursorUtil.getColumnIndexOrThrow(_cursor, "font_name");
          final int _cursorIndexOfFontColor = CursorUtil.getColumnIndexOrThrow(_cursor, "font_color");
          final int _cursorIndexOfFontLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "font_location");
          final int _cursorIndexOfFontBackgroundImage = CursorUtil.getColumnIndexOrThrow(_cursor, "font_background_image");
          final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "width");
          final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
          final int _cursorIndexOfStatic = CursorUtil.getColumnIndexOrThrow(_cursor, "is_static");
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
          final int _cursorIndexOfCustomZoom = CursorUtil.getColumnIndexOrThrow(_cursor, "customZoom");
          final int _cursorIndexOfFloorId = CursorUtil.getColumnIndexOrThrow(_cursor, "floor");
          final int _cursorIndexOfBuildingId = CursorUtil.getColumnIndexOrThrow(_cursor, "floor_item_building_id");
          final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
          final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
          final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
          // Each run builds a new ArrayList sized from getCount, so two subscriptions never share
          // a list and a subscriber may change the one it receives.
          final List<CLabel> _result = new ArrayList<CLabel>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final CLabel _item;
            final long _tmpFloor;
            _tmpFloor = _cursor.getLong(_cursorIndexOfFloorId);
            // The same constructor-first rule applies here: floor goes into the constructor, and
            // every other column goes through a setter on this item.
            _item = new CLabel(_tmpFloor);
            final Long _tmpStartTime;
            if (_cursor.isNull(_cursorIndexOfStartTime)) {
              _tmpStartTime = null;
            } else {
              _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
            }
            // Each iteration declares its own temporaries and sets fields only from the current
            // row, so no value leaks from one label into the next.
            _item.setStartTime(_tmpStartTime);
            final Long _tmpEndTime;
            if (_cursor.isNull(_cursorIndexOfEndTime)) {
              _tmpEndTime = null;
            } else {
              _tmpEndTime = _cursor.getLong(_cursorIndexOfEndTime);
            }
            _item.setEndTime(_tmpEndTime);
            final Long _tmpStartTimeDays;
            if (_cursor.isNull(_cursorIndexOfStartTimeDays)) {
              _tmpStartTimeDays = null;
            } else {
              _tmpStartTimeDays = _cursor.getLong(_cursorIndexOfStartTimeDays);
            }
            _item.setStartTimeDays(_tmpStartTimeDays);
            final Long _tmpEndTimeDays;
            if (_cursor.isNull(_cursorIndexOfEndTimeDays)) {
              _tmpEndTimeDays = null;
            } else {
              _tmpEndTimeDays = _cursor.getLong(_cursorIndexOfEndTimeDays);
            }
            _item.setEndTimeDays(_tmpEndTimeDays);
            final String _tmpBitmask;
            if (_cursor.isNull(_cursorIndexOfDaysBitmask)) {
              _tmpBitmask = null;
            } else {
              _tmpBitmask = _cursor.getString(_cursorIndexOfDaysBitmask);
            }
            _item.setDaysBitmask(_tmpBitmask);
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
            final String _tmpCategory1;
            if (_cursor.isNull(_cursorIndexOfCategory1)) {
              _tmpCategory1 = null;
            } else {
              _tmpCategory1 = _cursor.getString(_cursorIndexOfCategory1);
            }
            _item.setCategory1(_tmpCategory1);
            final String _tmpCategory2;
            if (_cursor.isNull(_cursorIndexOfCategory2)) {
              _tmpCategory2 = null;
            } else {
              _tmpCategory2 = _cursor.getString(_cursorIndexOfCategory2);
            }
            _item.setCategory2(_tmpCategory2);
            final long _tmpGarageId;
            _tmpGarageId = _cursor.getLong(_cursorIndexOfGarageId);
            _item.setGarageId(_tmpGarageId);
            final long _tmpEntranceId;
            _tmpEntranceId = _cursor.getLong(_cursorIndexOfEntranceId);
            _item.setEntranceId(_tmpEntranceId);
            final long _tmpFloorConnectionId;
            _tmpFloorConnectionId = _cursor.getLong(_cursorIndexOfFloorConnectionId);
            _item.setFloorConnectionId(_tmpFloorConnectionId);
            final String _tmpEpicIdentifier;
            if (_cursor.isNull(_cursorIndexOfEpicDepartmentId)) {
              _tmpEpicIdentifier = null;
            } else {
              _tmpEpicIdentifier = _cursor.getString(_cursorIndexOfEpicDepartmentId);
            }
            _item.setEpicDepartmentId(_tmpEpicIdentifier);
            final int _tmpIsAvailableViaTextSearch;
            _tmpIsAvailableViaTextSearch = _cursor.getInt(_cursorIndexOfAvailableViaTextSearch);
            // These int flags are passed through unconverted, matching how the insert adapter
            // stored them.
            _item.setAvailableViaTextSearch(_tmpIsAvailableViaTextSearch);
            final int _tmpIsShowInDirectory;
            _tmpIsShowInDirectory = _cursor.getInt(_cursorIndexOfShownInDirectory);
            _item.setShownInDirectory(_tmpIsShowInDirectory);
            final int _tmpIsReferencedInTurnbyturndirections;
            _tmpIsReferencedInTurnbyturndirections = _cursor.getInt(_cursorIndexOfReferencedInTurnByTurnDirections);
            _item.setReferencedInTurnByTurnDirections(_tmpIsReferencedInTurnbyturndirections);
            final int _tmpTextColor;
            _tmpTextColor = _cursor.getInt(_cursorIndexOfColor);
            _item.setColor(_tmpTextColor);
            final float _tmpTextSize;
            _tmpTextSize = _cursor.getFloat(_cursorIndexOfTextSize);
            _item.setTextSize(_tmpTextSize);
            final String _tmpTextString;
            if (_cursor.isNull(_cursorIndexOfText)) {
              _tmpTextString = null;
            } else {
              _tmpTextString = _cursor.getString(_cursorIndexOfText);
            }
            _item.setText(_tmpTextString);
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
            _tmp = _cursor.getInt(_cursorIndexOfStatic);
            // A stored 0 becomes false and anything else becomes true, the inverse of the 1-or-0
            // encoding used when writing.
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
            final long _tmpRegion;
            _tmpRegion = _cursor.getLong(_cursorIndexOfRegionId);
            _item.setRegionId(_tmpRegion);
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
            final boolean _tmpCustomZoom;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfCustomZoom);
            _tmpCustomZoom = _tmp_3 != 0;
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
            // The item is appended only after all 44 columns have been applied, so the emitted
            // list never contains a partly filled label.
            _result.add(_item);
          }
          // Returning the list completes the Single successfully. An empty list is a normal
          // success for this query.
          return _result;
        } finally {
          // Only the cursor is closed on each run. The query object has to stay alive, because a
          // later subscription runs it again.
          _cursor.close();
        }
      }

      // Releases the pooled query when the garbage collector finalizes this callable. That happens
      // only after the Single and everything that refers to it have become unreachable; until then
      // the query stays out of the pool.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Returns every label whose region column equals regionId, in no guaranteed order. For example,
  // regionId 7 returns each row stored with region 7, and an id with no rows returns an empty
  // list.
  @Override
  public List<CLabel> getByRegion(final long regionId) {
    final String _sql = "SELECT * FROM floor_item_labels WHERE region = ?";
    // One bind slot is reserved, matching the single placeholder in the WHERE clause.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The region id is bound as a 64-bit integer at index 1, and SQLite compares it with the
    // stored region by exact integer equality.
    _statement.bindLong(_argIndex, regionId);
    __db.assertNotSuspendingTransaction();
    // The query runs now, on the caller's thread, and the cursor holds only the rows that passed
    // the region filter.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time");
      final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "end_time");
      final int _cursorIndexOfStartTimeDays = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time_days");
      final int _cursorIndexOfEndTimeDays = CursorUtil.getColumnIndexOrThrow(_cursor, "end_time_days");
      final int _cursorIndexOfDaysBitmask = CursorUtil.getColumnIndexOrThrow(_cursor, "bitmask");
      final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
      final int _cursorIndexOfPeople = CursorUtil.getColumnIndexOrThrow(_cursor, "people");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfCategory1 = CursorUtil.getColumnIndexOrThrow(_cursor, "category_1");
      final int _cursorIndexOfCategory2 = CursorUtil.getColumnIndexOrThrow(_cursor, "category_2");
      final int _cursorIndexOfGarageId = CursorUtil.getColumnIndexOrThrow(_cursor, "garage_id");
      final int _cursorIndexOfEntranceId = CursorUtil.getColumnIndexOrThrow(_cursor, "entrance_id");
      final int _cursorIndexOfFloorConnectionId = CursorUtil.getColumnIndexOrThrow(_cursor, "floor_connection_id");
      final int _cursorIndexOfEpicDepartmentId = CursorUtil.getColumnIndexOrThrow(_cursor, "epic_identifier");
      final int _cursorIndexOfAvailableViaTextSearch = CursorUtil.getColumnIndexOrThrow(_cursor, "is_available_via_text_search");
      final int _cursorIndexOfShownInDirectory = CursorUtil.getColumnIndexOrThrow(_cursor, "is_show_in_directory");
      final int _cursorIndexOfReferencedInTurnByTurnDirections = CursorUtil.getColumnIndexOrThrow(_cursor, "is_referenced_in_turnbyturndirections");
      final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "text_color");
      final int _cursorIndexOfTextSize = CursorUtil.getColumnIndexOrThrow(_cursor, "text_size");
      final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text_string");
      final int _cursorIndexOfFontName = CursorUtil.getColumnIndexOrThrow(_cursor, "font_name");
      final int _cursorIndexOfFontColor = CursorUtil.getColumnIndexOrThrow(_cursor, "font_color");
      final int _cursorIndexOfFontLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "font_location");
      final int _cursorIndexOfFontBackgroundImage = CursorUtil.getColumnIndexOrThrow(_cursor, "font_background_image");
      final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "width");
      final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
      final int _cursorIndexOfStatic = CursorUtil.getColumnIndexOrThrow(_cursor, "is_static");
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
      final int _cursorIndexOfCustomZoom = CursorUtil.getColumnIndexOrThrow(_cursor, "customZoom");
      final int _cursorIndexOfFloorId = CursorUtil.getColumnIndexOrThrow(_cursor, "floor");
      final int _cursorIndexOfBuildingId = CursorUtil.getColumnIndexOrThrow(_cursor, "floor_item_building_id");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
      // The capacity taken from getCount equals the number of rows in this region, so the list
      // never resizes while it is filled.
      final List<CLabel> _result = new ArrayList<CLabel>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final CLabel _item;
        final long _tmpFloor;
        // floor is read before anything else because the constructor needs it. Labels in one
        // region can carry different floor values.
        _tmpFloor = _cursor.getLong(_cursorIndexOfFloorId);
        _item = new CLabel(_tmpFloor);
        final Long _tmpStartTime;
        if (_cursor.isNull(_cursorIndexOfStartTime)) {
          _tmpStartTime = null;
        } else {
          _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
        }
        _item.setStartTime(_tmpStartTime);
        final Long _tmpEndTime;
        if (_cursor.isNull(_cursorIndexOfEndTime)) {
          _tmpEndTime = null;
        } else {
          _tmpEndTime = _cursor.getLong(_cursorIndexOfEndTime);
        }
        _item.setEndTime(_tmpEndTime);
        final Long _tmpStartTimeDays;
        if (_cursor.isNull(_cursorIndexOfStartTimeDays)) {
          _tmpStartTimeDays = null;
        } else {
          _tmpStartTimeDays = _cursor.getLong(_cursorIndexOfStartTimeDays);
        }
        _item.setStartTimeDays(_tmpStartTimeDays);
        final Long _tmpEndTimeDays;
        if (_cursor.isNull(_cursorIndexOfEndTimeDays)) {
          _tmpEndTimeDays = null;
        } else {
          _tmpEndTimeDays = _cursor.getLong(_cursorIndexOfEndTimeDays);
        }
        _item.setEndTimeDays(_tmpEndTimeDays);
        final String _tmpBitmask;
        if (_cursor.isNull(_cursorIndexOfDaysBitmask)) {
          _tmpBitmask = null;
        } else {
          _tmpBitmask = _cursor.getString(_cursorIndexOfDaysBitmask);
        }
        _item.setDaysBitmask(_tmpBitmask);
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
        final String _tmpCategory1;
        if (_cursor.isNull(_cursorIndexOfCategory1)) {
          _tmpCategory1 = null;
        } else {
          _tmpCategory1 = _cursor.getString(_cursorIndexOfCategory1);
        }
        _item.setCategory1(_tmpCategory1);
        final String _tmpCategory2;
        if (_cursor.isNull(_cursorIndexOfCategory2)) {
          _tmpCategory2 = null;
        } else {
          _tmpCategory2 = _cursor.getString(_cursorIndexOfCategory2);
        }
        _item.setCategory2(_tmpCategory2);
        final long _tmpGarageId;
        _tmpGarageId = _cursor.getLong(_cursorIndexOfGarageId);
        _item.setGarageId(_tmpGarageId);
        final long _tmpEntranceId;
        _tmpEntranceId = _cursor.getLong(_cursorIndexOfEntranceId);
        _item.setEntranceId(_tmpEntranceId);
        final long _tmpFloorConnectionId;
        _tmpFloorConnectionId = _cursor.getLong(_cursorIndexOfFloorConnectionId);
        _item.setFloorConnectionId(_tmpFloorConnectionId);
        final String _tmpEpicIdentifier;
        if (_cursor.isNull(_cursorIndexOfEpicDepartmentId)) {
          _tmpEpicIdentifier = null;
        } else {
          _tmpEpicIdentifier = _cursor.getString(_cursorIndexOfEpicDepartmentId);
        }
        _item.setEpicDepartmentId(_tmpEpicIdentifier);
        final int _tmpIsAvailableViaTextSearch;
        _tmpIsAvailableViaTextSearch = _cursor.getInt(_cursorIndexOfAvailableViaTextSearch);
        _item.setAvailableViaTextSearch(_tmpIsAvailableViaTextSearch);
        final int _tmpIsShowInDirectory;
        _tmpIsShowInDirectory = _cursor.getInt(_cursorIndexOfShownInDirectory);
        _item.setShownInDirectory(_tmpIsShowInDirectory);
        final int _tmpIsReferencedInTurnbyturndirections;
        _tmpIsReferencedInTurnbyturndirections = _cursor.getInt(_cursorIndexOfReferencedInTurnByTurnDirections);
        _item.setReferencedInTurnByTurnDirections(_tmpIsReferencedInTurnbyturndirections);
        final int _tmpTextColor;
        _tmpTextColor = _cursor.getInt(_cursorIndexOfColor);
        _item.setColor(_tmpTextColor);
        final float _tmpTextSize;
        _tmpTextSize = _cursor.getFloat(_cursorIndexOfTextSize);
        _item.setTextSize(_tmpTextSize);
        final String _tmpTextString;
        if (_cursor.isNull(_cursorIndexOfText)) {
          _tmpTextString = null;
        } else {
          _tmpTextString = _cursor.getString(_cursorIndexOfText);
        }
        _item.setText(_tmpTextString);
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
        _tmp = _cursor.getInt(_cursorIndexOfStatic);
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
        final long _tmpRegion;
        _tmpRegion = _cursor.getLong(_cursorIndexOfRegionId);
        // For every item built here, the region read back equals regionId, since the WHERE clause
        // admits no other value.
        _item.setRegionId(_tmpRegion);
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
        final boolean _tmpCustomZoom;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfCustomZoom);
        _tmpCustomZoom = _tmp_3 != 0;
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
        // The finished item is added in cursor order. Callers that need a stable order must sort
        // the list themselves.
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query returned to the pool whether the mapping finished or
      // threw.
      _cursor.close();
      _statement.release();
    }
  }

  // Returns every label stored on one floor. floorId is compared with the floor column, which is
  // the value the CLabel constructor receives, so every returned item is constructed with floorId
  // itself. A floor with no labels gives an empty list.
  @Override
  public List<CLabel> getByFloor(final long floorId) {
    final String _sql = "SELECT * FROM floor_item_labels WHERE floor = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The floor id is bound as a long at index 1, the only placeholder in the query.
    _statement.bindLong(_argIndex, floorId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time");
      final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "end_time");
      final int _cursorIndexOfStartTimeDays = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time_days");
      final int _cursorIndexOfEndTimeDays = CursorUtil.getColumnIndexOrThrow(_cursor, "end_time_days");
      final int _cursorIndexOfDaysBitmask = CursorUtil.getColumnIndexOrThrow(_cursor, "bitmask");
      final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
      final int _cursorIndexOfPeople = CursorUtil.getColumnIndexOrThrow(_cursor, "people");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfCategory1 = CursorUtil.getColumnIndexOrThrow(_cursor, "category_1");
      final int _cursorIndexOfCategory2 = CursorUtil.getColumnIndexOrThrow(_cursor, "category_2");
      final int _cursorIndexOfGarageId = CursorUtil.getColumnIndexOrThrow(_cursor, "garage_id");
      final int _cursorIndexOfEntranceId = CursorUtil.getColumnIndexOrThrow(_cursor, "entrance_id");
      final int _cursorIndexOfFloorConnectionId = CursorUtil.getColumnIndexOrThrow(_cursor, "floor_connection_id");
      final int _cursorIndexOfEpicDepartmentId = CursorUtil.getColumnIndexOrThrow(_cursor, "epic_identifier");
      final int _cursorIndexOfAvailableViaTextSearch = CursorUtil.getColumnIndexOrThrow(_cursor, "is_available_via_text_search");
      final int _cursorIndexOfShownInDirectory = CursorUtil.getColumnIndexOrThrow(_cursor, "is_show_in_directory");
      final int _cursorIndexOfReferencedInTurnByTurnDirections = CursorUtil.getColumnIndexOrThrow(_cursor, "is_referenced_in_turnbyturndirections");
      final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "text_color");
      final int _cursorIndexOfTextSize = CursorUtil.getColumnIndexOrThrow(_cursor, "text_size");
      final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text_string");
      final int _cursorIndexOfFontName = CursorUtil.getColumnIndexOrThrow(_cursor, "font_name");
      final int _cursorIndexOfFontColor = CursorUtil.getColumnIndexOrThrow(_cursor, "font_color");
      final int _cursorIndexOfFontLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "font_location");
      final int _cursorIndexOfFontBackgroundImage = CursorUtil.getColumnIndexOrThrow(_cursor, "font_background_image");
      final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "width");
      final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
      final int _cursorIndexOfStatic = CursorUtil.getColumnIndexOrThrow(_cursor, "is_static");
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
      final int _cursorIndexOfCustomZoom = CursorUtil.getColumnIndexOrThrow(_cursor, "customZoom");
      final int _cursorIndexOfFloorId = CursorUtil.getColumnIndexOrThrow(_cursor, "floor");
      final int _cursorIndexOfBuildingId = CursorUtil.getColumnIndexOrThrow(_cursor, "floor_item_building_id");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
      // The list is presized to the number of labels on this floor.
      final List<CLabel> _result = new ArrayList<CLabel>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final CLabel _item;
        final long _tmpFloor;
        // Because of the WHERE clause, the value read here always equals floorId, and it becomes
        // the constructor argument.
        _tmpFloor = _cursor.getLong(_cursorIndexOfFloorId);
        _item = new CLabel(_tmpFloor);
        final Long _tmpStartTime;
        if (_cursor.isNull(_cursorIndexOfStartTime)) {
          _tmpStartTime = null;
        } else {
          _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
        }
        _item.setStartTime(_tmpStartTime);
        final Long _tmpEndTime;
        if (_cursor.isNull(_cursorIndexOfEndTime)) {
          _tmpEndTime = null;
        } else {
          _tmpEndTime = _cursor.getLong(_cursorIndexOfEndTime);
        }
        _item.setEndTime(_tmpEndTime);
        final Long _tmpStartTimeDays;
        if (_cursor.isNull(_cursorIndexOfStartTimeDays)) {
          _tmpStartTimeDays = null;
        } else {
          _tmpStartTimeDays = _cursor.getLong(_cursorIndexOfStartTimeDays);
        }
        _item.setStartTimeDays(_tmpStartTimeDays);
        final Long _tmpEndTimeDays;
        if (_cursor.isNull(_cursorIndexOfEndTimeDays)) {
          _tmpEndTimeDays = null;
        } else {
          _tmpEndTimeDays = _cursor.getLong(_cursorIndexOfEndTimeDays);
        }
        _item.setEndTimeDays(_tmpEndTimeDays);
        final String _tmpBitmask;
        if (_cursor.isNull(_cursorIndexOfDaysBitmask)) {
          _tmpBitmask = null;
        } else {
          _tmpBitmask = _cursor.getString(_cursorIndexOfDaysBitmask);
        }
        _item.setDaysBitmask(_tmpBitmask);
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
        final String _tmpCategory1;
        if (_cursor.isNull(_cursorIndexOfCategory1)) {
          _tmpCategory1 = null;
        } else {
          _tmpCategory1 = _cursor.getString(_cursorIndexOfCategory1);
        }
        _item.setCategory1(_tmpCategory1);
        final String _tmpCategory2;
        if (_cursor.isNull(_cursorIndexOfCategory2)) {
          _tmpCategory2 = null;
        } else {
          _tmpCategory2 = _cursor.getString(_cursorIndexOfCategory2);
        }
        _item.setCategory2(_tmpCategory2);
        final long _tmpGarageId;
        _tmpGarageId = _cursor.getLong(_cursorIndexOfGarageId);
        _item.setGarageId(_tmpGarageId);
        final long _tmpEntranceId;
        _tmpEntranceId = _cursor.getLong(_cursorIndexOfEntranceId);
        _item.setEntranceId(_tmpEntranceId);
        final long _tmpFloorConnectionId;
        _tmpFloorConnectionId = _cursor.getLong(_cursorIndexOfFloorConnectionId);
        _item.setFloorConnectionId(_tmpFloorConnectionId);
        final String _tmpEpicIdentifier;
        if (_cursor.isNull(_cursorIndexOfEpicDepartmentId)) {
          _tmpEpicIdentifier = null;
        } else {
          _tmpEpicIdentifier = _cursor.getString(_cursorIndexOfEpicDepartmentId);
        }
        _item.setEpicDepartmentId(_tmpEpicIdentifier);
        final int _tmpIsAvailableViaTextSearch;
        _tmpIsAvailableViaTextSearch = _cursor.getInt(_cursorIndexOfAvailableViaTextSearch);
        _item.setAvailableViaTextSearch(_tmpIsAvailableViaTextSearch);
        final int _tmpIsShowInDirectory;
        _tmpIsShowInDirectory = _cursor.getInt(_cursorIndexOfShownInDirectory);
        _item.setShownInDirectory(_tmpIsShowInDirectory);
        final int _tmpIsReferencedInTurnbyturndirections;
        _tmpIsReferencedInTurnbyturndirections = _cursor.getInt(_cursorIndexOfReferencedInTurnByTurnDirections);
        _item.setReferencedInTurnByTurnDirections(_tmpIsReferencedInTurnbyturndirections);
        final int _tmpTextColor;
        _tmpTextColor = _cursor.getInt(_cursorIndexOfColor);
        _item.setColor(_tmpTextColor);
        final float _tmpTextSize;
        _tmpTextSize = _cursor.getFloat(_cursorIndexOfTextSize);
        _item.setTextSize(_tmpTextSize);
        final String _tmpTextString;
        if (_cursor.isNull(_cursorIndexOfText)) {
          _tmpTextString = null;
        } else {
          _tmpTextString = _cursor.getString(_cursorIndexOfText);
        }
        _item.setText(_tmpTextString);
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
        _tmp = _cursor.getInt(_cursorIndexOfStatic);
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
        final long _tmpRegion;
        _tmpRegion = _cursor.getLong(_cursorIndexOfRegionId);
        _item.setRegionId(_tmpRegion);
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
        final boolean _tmpCustomZoom;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfCustomZoom);
        _tmpCustomZoom = _tmp_3 != 0;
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
        // Longitude follows the same nullable Double rule as latitude, so a label without
        // coordinates keeps null for both.
        _item.setLongitude(_tmpLongitude);
        final long _tmpServerId;
        _tmpServerId = _cursor.getLong(_cursorIndexOfServerId);
        _item.setServerId(_tmpServerId);
        _result.add(_item);
      }
      // The list goes back to the caller fully built. The database is not touched again after this
      // point, apart from the cleanup in finally.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Deferred floor lookup. floorId is bound into the pooled query right away, so calling
  // getByFloorWithRx(3) and subscribing later still queries floor 3. Subscribing again reruns that
  // same floor-3 query and picks up rows written in between. No matching rows produces an empty
  // list, not an error.
  @Override
  public Single<List<CLabel>> getByFloorWithRx(final long floorId) {
    final String _sql = "SELECT * FROM floor_item_labels WHERE floor = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The bind happens before createSingle, and the callable never rebinds. The floor argument is
    // therefore fixed for the whole life of this Single.
    _statement.bindLong(_argIndex, floorId);
    return RxRoom.createSingle(new Callable<List<CLabel>>() {
      @Override
      public List<CLabel> call() throws Exception {
        // The cursor is opened on each subscription from the already-bound query, on the thread
        // the subscriber runs on.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time");
          final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "end_time");
          final int _cursorIndexOfStartTimeDays = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time_days");
          final int _cursorIndexOfEndTimeDays = CursorUtil.getColumnIndexOrThrow(_cursor, "end_time_days");
          final int _cursorIndexOfDaysBitmask = CursorUtil.getColumnIndexOrThrow(_cursor, "bitmask");
          final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
          final int _cursorIndexOfPeople = CursorUtil.getColumnIndexOrThrow(_cursor, "people");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
          final int _cursorIndexOfCategory1 = CursorUtil.getColumnIndexOrThrow(_cursor, "category_1");
          final int _cursorIndexOfCategory2 = CursorUtil.getColumnIndexOrThrow(_cursor, "category_2");
          final int _cursorIndexOfGarageId = CursorUtil.getColumnIndexOrThrow(_cursor, "garage_id");
          final int _cursorIndexOfEntranceId = CursorUtil.getColumnIndexOrThrow(_cursor, "entrance_id");
          final int _cursorIndexOfFloorConnectionId = CursorUtil.getColumnIndexOrThrow(_cursor, "floor_connection_id");
          final int _cursorIndexOfEpicDepartmentId = CursorUtil.getColumnIndexOrThrow(_cursor, "epic_identifier");
          final int _cursorIndexOfAvailableViaTextSearch = CursorUtil.getColumnIndexOrThrow(_cursor, "is_available_via_text_search");
          final int _cursorIndexOfShownInDirectory = CursorUtil.getColumnIndexOrThrow(_cursor, "is_show_in_directory");
          final int _cursorIndexOfReferencedInTurnByTurnDirections = CursorUtil.getColumnIndexOrThrow(_cursor, "is_referenced_in_turnbyturndirections");
          final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "text_color");
          final int _cursorIndexOfTextSize = CursorUtil.getColumnIndexOrThrow(_cursor, "text_size");
          final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text_string");
          final int _cursorIndexOfFontName = CursorUtil.getColumnIndexOrThrow(_cursor, "font_name");
          final int _cursorIndexOfFontColor = CursorUtil.getColumnIndexOrThrow(_cursor, "font_color");
          final int _cursorIndexOfFontLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "font_location");
          final int _cursorIndexOfFontBackgroundImage = CursorUtil.getColumnIndexOrThrow(_cursor, "font_background_image");
          final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "width");
          final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
          final int _cursorIndexOfStatic = CursorUtil.getColumnIndexOrThrow(_cursor, "is_static");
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
          final int _cursorIndexOfCustomZoom = CursorUtil.getColumnIndexOrThrow(_cursor, "customZoom");
          final int _cursorIndexOfFloorId = CursorUtil.getColumnIndexOrThrow(_cursor, "floor");
          final int _cursorIndexOfBuildingId = CursorUtil.getColumnIndexOrThrow(_cursor, "floor_item_building_id");
          final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
          final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
          final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
          final List<CLabel> _result = new ArrayList<CLabel>(_cursor.getCount());
          // Rows are visited once each, and an empty floor skips the loop so that an empty list is
          // emitted.
          while (_cursor.moveToNext()) {
            final CLabel _item;
            final long _tmpFloor;
            _tmpFloor = _cursor.getLong(_cursorIndexOfFloorId);
            _item = new CLabel(_tmpFloor);
            final Long _tmpStartTime;
            if (_cursor.isNull(_cursorIndexOfStartTime)) {
              _tmpStartTime = null;
            } else {
              _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
            }
            _item.setStartTime(_tmpStartTime);
            final Long _tmpEndTime;
            if (_cursor.isNull(_cursorIndexOfEndTime)) {
              _tmpEndTime = null;
            } else {
              _tmpEndTime = _cursor.getLong(_cursorIndexOfEndTime);
            }
            _item.setEndTime(_tmpEndTime);
            final Long _tmpStartTimeDays;
            if (_cursor.isNull(_cursorIndexOfStartTimeDays)) {
              _tmpStartTimeDays = null;
            } else {
              _tmpStartTimeDays = _cursor.getLong(_cursorIndexOfStartTimeDays);
            }
            _item.setStartTimeDays(_tmpStartTimeDays);
            final Long _tmpEndTimeDays;
            if (_cursor.isNull(_cursorIndexOfEndTimeDays)) {
              _tmpEndTimeDays = null;
            } else {
              _tmpEndTimeDays = _cursor.getLong(_cursorIndexOfEndTimeDays);
            }
            _item.setEndTimeDays(_tmpEndTimeDays);
            final String _tmpBitmask;
            if (_cursor.isNull(_cursorIndexOfDaysBitmask)) {
              _tmpBitmask = null;
            } else {
              _tmpBitmask = _cursor.getString(_cursorIndexOfDaysBitmask);
            }
            _item.setDaysBitmask(_tmpBitmask);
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
            final String _tmpCategory1;
            if (_cursor.isNull(_cursorIndexOfCategory1)) {
              _tmpCategory1 = null;
            } else {
              _tmpCategory1 = _cursor.getString(_cursorIndexOfCategory1);
            }
            _item.setCategory1(_tmpCategory1);
            final String _tmpCategory2;
            if (_cursor.isNull(_cursorIndexOfCategory2)) {
              _tmpCategory2 = null;
            } else {
              _tmpCategory2 = _cursor.getString(_cursorIndexOfCategory2);
            }
            _item.setCategory2(_tmpCategory2);
            final long _tmpGarageId;
            _tmpGarageId = _cursor.getLong(_cursorIndexOfGarageId);
            _item.setGarageId(_tmpGarageId);
            final long _tmpEntranceId;
            _tmpEntranceId = _cursor.getLong(_cursorIndexOfEntranceId);
            _item.setEntranceId(_tmpEntranceId);
            final long _tmpFloorConnectionId;
            _tmpFloorConnectionId = _cursor.getLong(_cursorIndexOfFloorConnectionId);
            _item.setFloorConnectionId(_tmpFloorConnectionId);
            final String _tmpEpicIdentifier;
            if (_cursor.isNull(_cursorIndexOfEpicDepartmentId)) {
              _tmpEpicIdentifier = null;
            } else {
              _tmpEpicIdentifier = _cursor.getString(_cursorIndexOfEpicDepartmentId);
            }
            _item.setEpicDepartmentId(_tmpEpicIdentifier);
            final int _tmpIsAvailableViaTextSearch;
            _tmpIsAvailableViaTextSearch = _cursor.getInt(_cursorIndexOfAvailableViaTextSearch);
            _item.setAvailableViaTextSearch(_tmpIsAvailableViaTextSearch);
            final int _tmpIsShowInDirectory;
            _tmpIsShowInDirectory = _cursor.getInt(_cursorIndexOfShownInDirectory);
            _item.setShownInDirectory(_tmpIsShowInDirectory);
            final int _tmpIsReferencedInTurnbyturndirections;
            _tmpIsReferencedInTurnbyturndirections = _cursor.getInt(_cursorIndexOfReferencedInTurnByTurnDirections);
            _item.setReferencedInTurnByTurnDirections(_tmpIsReferencedInTurnbyturndirections);
            final int _tmpTextColor;
            _tmpTextColor = _cursor.getInt(_cursorIndexOfColor);
            _item.setColor(_tmpTextColor);
            final float _tmpTextSize;
            _tmpTextSize = _cursor.getFloat(_cursorIndexOfTextSize);
            _item.setTextSize(_tmpTextSize);
            final String _tmpTextString;
            if (_cursor.isNull(_cursorIndexOfText)) {
              _tmpTextString = null;
            } else {
              _tmpTextString = _cursor.getString(_cursorIndexOfText);
            }
            _item.setText(_tmpTextString);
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
            _tmp = _cursor.getInt(_cursorIndexOfStatic);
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
            final long _tmpRegion;
            _tmpRegion = _cursor.getLong(_cursorIndexOfRegionId);
            _item.setRegionId(_tmpRegion);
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
            final boolean _tmpCustomZoom;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfCustomZoom);
            _tmpCustomZoom = _tmp_3 != 0;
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
          // The built list becomes the success value of this subscription.
          return _result;
        } finally {
          // The cursor is closed on each run, but the query stays held for later subscriptions.
          _cursor.close();
        }
      }

      // Returns the pooled floor query once the callable is garbage collected. No subscription can
      // run after that point.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Looks up one label by garage id and returns it, or null when no row has that garage_id. If
  // several rows share the id, only the first row the cursor yields is mapped. With no ORDER BY,
  // SQLite decides which row that is.
  @Override
  public CLabel getByGarageId(final long garageId) {
    final String _sql = "SELECT * FROM floor_item_labels WHERE garage_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The garage id is bound as a 64-bit integer and matched by exact equality.
    _statement.bindLong(_argIndex, garageId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time");
      final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "end_time");
      final int _cursorIndexOfStartTimeDays = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time_days");
      final int _cursorIndexOfEndTimeDays = CursorUtil.getColumnIndexOrThrow(_cursor, "end_time_days");
      final int _cursorIndexOfDaysBitmask = CursorUtil.getColumnIndexOrThrow(_cursor, "bitmask");
      final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
      final int _cursorIndexOfPeople = CursorUtil.getColumnIndexOrThrow(_cursor, "people");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfCategory1 = CursorUtil.getColumnIndexOrThrow(_cursor, "category_1");
      final int _cursorIndexOfCategory2 = CursorUtil.getColumnIndexOrThrow(_cursor, "category_2");
      final int _cursorIndexOfGarageId = CursorUtil.getColumnIndexOrThrow(_cursor, "garage_id");
      final int _cursorIndexOfEntranceId = CursorUtil.getColumnIndexOrThrow(_cursor, "entrance_id");
      final int _cursorIndexOfFloorConnectionId = CursorUtil.getColumnIndexOrThrow(_cursor, "floor_connection_id");
      final int _cursorIndexOfEpicDepartmentId = CursorUtil.getColumnIndexOrThrow(_cursor, "epic_identifier");
      final int _cursorIndexOfAvailableViaTextSearch = CursorUtil.getColumnIndexOrThrow(_cursor, "is_available_via_text_search");
      final int _cursorIndexOfShownInDirectory = CursorUtil.getColumnIndexOrThrow(_cursor, "is_show_in_directory");
      final int _cursorIndexOfReferencedInTurnByTurnDirections = CursorUtil.getColumnIndexOrThrow(_cursor, "is_referenced_in_turnbyturndirections");
      final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "text_color");
      final int _cursorIndexOfTextSize = CursorUtil.getColumnIndexOrThrow(_cursor, "text_size");
      final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text_string");
      final int _cursorIndexOfFontName = CursorUtil.getColumnIndexOrThrow(_cursor, "font_name");
      final int _cursorIndexOfFontColor = CursorUtil.getColumnIndexOrThrow(_cursor, "font_color");
      final int _cursorIndexOfFontLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "font_location");
      final int _cursorIndexOfFontBackgroundImage = CursorUtil.getColumnIndexOrThrow(_cursor, "font_background_image");
      final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "width");
      final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
      final int _cursorIndexOfStatic = CursorUtil.getColumnIndexOrThrow(_cursor, "is_static");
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
      final int _cursorIndexOfCustomZoom = CursorUtil.getColumnIndexOrThrow(_cursor, "customZoom");
      final int _cursorIndexOfFloorId = CursorUtil.getColumnIndexOrThrow(_cursor, "floor");
      final int _cursorIndexOfBuildingId = CursorUtil.getColumnIndexOrThrow(_cursor, "floor_item_building_id");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
      // _result is final but assigned in only one of the two branches below. Java's
      // definite-assignment rule guarantees it is set exactly once before the return.
      final CLabel _result;
      // moveToFirst returns false on an empty result, which sends control to the null branch. On
      // success the cursor sits on the first matching row, and any further rows are ignored.
      if (_cursor.moveToFirst()) {
        final long _tmpFloor;
        _tmpFloor = _cursor.getLong(_cursorIndexOfFloorId);
        // The result object is created from the floor column first. Every assignment below fills
        // this single object.
        _result = new CLabel(_tmpFloor);
        final Long _tmpStartTime;
        if (_cursor.isNull(_cursorIndexOfStartTime)) {
          _tmpStartTime = null;
        } else {
          _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
        }
        _result.setStartTime(_tmpStartTime);
        final Long _tmpEndTime;
        if (_cursor.isNull(_cursorIndexOfEndTime)) {
          _tmpEndTime = null;
        } else {
          _tmpEndTime = _cursor.getLong(_cursorIndexOfEndTime);
        }
        _result.setEndTime(_tmpEndTime);
        final Long _tmpStartTimeDays;
        if (_cursor.isNull(_cursorIndexOfStartTimeDays)) {
          _tmpStartTimeDays = null;
        } else {
          _tmpStartTimeDays = _cursor.getLong(_cursorIndexOfStartTimeDays);
        }
        _result.setStartTimeDays(_tmpStartTimeDays);
        final Long _tmpEndTimeDays;
        if (_cursor.isNull(_cursorIndexOfEndTimeDays)) {
          _tmpEndTimeDays = null;
        } else {
          _tmpEndTimeDays = _cursor.getLong(_cursorIndexOfEndTimeDays);
        }
        _result.setEndTimeDays(_tmpEndTimeDays);
        final String _tmpBitmask;
        if (_cursor.isNull(_cursorIndexOfDaysBitmask)) {
          _tmpBitmask = null;
        } else {
          _tmpBitmask = _cursor.getString(_cursorIndexOfDaysBitmask);
        }
        _result.setDaysBitmask(_tmpBitmask);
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
        final String _tmpCategory1;
        if (_cursor.isNull(_cursorIndexOfCategory1)) {
          _tmpCategory1 = null;
        } else {
          _tmpCategory1 = _cursor.getString(_cursorIndexOfCategory1);
        }
        _result.setCategory1(_tmpCategory1);
        final String _tmpCategory2;
        if (_cursor.isNull(_cursorIndexOfCategory2)) {
          _tmpCategory2 = null;
        } else {
          _tmpCategory2 = _cursor.getString(_cursorIndexOfCategory2);
        }
        _result.setCategory2(_tmpCategory2);
        final long _tmpGarageId;
        _tmpGarageId = _cursor.getLong(_cursorIndexOfGarageId);
        // The garage id read back equals the argument, since only matching rows reach this point.
        _result.setGarageId(_tmpGarageId);
        final long _tmpEntranceId;
        _tmpEntranceId = _cursor.getLong(_cursorIndexOfEntranceId);
        _result.setEntranceId(_tmpEntranceId);
        final long _tmpFloorConnectionId;
        _tmpFloorConnectionId = _cursor.getLong(_cursorIndexOfFloorConnectionId);
        _result.setFloorConnectionId(_tmpFloorConnectionId);
        final String _tmpEpicIdentifier;
        if (_cursor.isNull(_cursorIndexOfEpicDepartmentId)) {
          _tmpEpicIdentifier = null;
        } else {
          _tmpEpicIdentifier = _cursor.getString(_cursorIndexOfEpicDepartmentId);
        }
        _result.setEpicDepartmentId(_tmpEpicIdentifier);
        final int _tmpIsAvailableViaTextSearch;
        _tmpIsAvailableViaTextSearch = _cursor.getInt(_cursorIndexOfAvailableViaTextSearch);
        _result.setAvailableViaTextSearch(_tmpIsAvailableViaTextSearch);
        final int _tmpIsShowInDirectory;
        _tmpIsShowInDirectory = _cursor.getInt(_cursorIndexOfShownInDirectory);
        _result.setShownInDirectory(_tmpIsShowInDirectory);
        final int _tmpIsReferencedInTurnbyturndirections;
        _tmpIsReferencedInTurnbyturndirections = _cursor.getInt(_cursorIndexOfReferencedInTurnByTurnDirections);
        _result.setReferencedInTurnByTurnDirections(_tmpIsReferencedInTurnbyturndirections);
        final int _tmpTextColor;
        _tmpTextColor = _cursor.getInt(_cursorIndexOfColor);
        _result.setColor(_tmpTextColor);
        final float _tmpTextSize;
        _tmpTextSize = _cursor.getFloat(_cursorIndexOfTextSize);
        _result.setTextSize(_tmpTextSize);
        final String _tmpTextString;
        if (_cursor.isNull(_cursorIndexOfText)) {
          _tmpTextString = null;
        } else {
          _tmpTextString = _cursor.getString(_cursorIndexOfText);
        }
        _result.setText(_tmpTextString);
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
        _tmp = _cursor.getInt(_cursorIndexOfStatic);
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
        final long _tmpRegion;
        _tmpRegion = _cursor.getLong(_cursorIndexOfRegionId);
        _result.setRegionId(_tmpRegion);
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
        final boolean _tmpCustomZoom;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfCustomZoom);
        _tmpCustomZoom = _tmp_3 != 0;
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
        // A missing label is reported as null rather than as an exception, so callers must check
        // the result before using it.
        _result = null;
      }
      // The result is returned before the finally block runs, but the cursor and query are still
      // cleaned up afterwards.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Finds one label whose url equals the argument exactly, with no prefix or pattern matching.
  // When several rows share that url, the first row the cursor yields is used. When none match,
  // the result is null.
  @Override
  public CLabel getByUrl(final String url) {
    final String _sql = "SELECT * FROM floor_item_labels WHERE url = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null url is bound as SQL NULL. In SQL, url = NULL is never true, so a null argument
    // matches no row, and the method returns null even when rows with a NULL url exist.
    if (url == null) {
      _statement.bindNull(_argIndex);
    } else {
      // A non-null url is bound as text and compared for equality using the column's collation.
      _statement.bindString(_argIndex, url);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time");
      final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "end_time");
      final int _cursorIndexOfStartTimeDays = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time_days");
      final int _cursorIndexOfEndTimeDays = CursorUtil.getColumnIndexOrThrow(_cursor, "end_time_days");
      final int _cursorIndexOfDaysBitmask = CursorUtil.getColumnIndexOrThrow(_cursor, "bitmask");
      final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
      final int _cursorIndexOfPeople = CursorUtil.getColumnIndexOrThrow(_cursor, "people");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfCategory1 = CursorUtil.getColumnIndexOrThrow(_cursor, "category_1");
      final int _cursorIndexOfCategory2 = CursorUtil.getColumnIndexOrThrow(_cursor, "category_2");
      final int _cursorIndexOfGarageId = CursorUtil.getColumnIndexOrThrow(_cursor, "garage_id");
      final int _cursorIndexOfEntranceId = CursorUtil.getColumnIndexOrThrow(_cursor, "entrance_id");
      final int _cursorIndexOfFloorConnectionId = CursorUtil.getColumnIndexOrThrow(_cursor, "floor_connection_id");
      final int _cursorIndexOfEpicDepartmentId = CursorUtil.getColumnIndexOrThrow(_cursor, "epic_identifier");
      final int _cursorIndexOfAvailableViaTextSearch = CursorUtil.getColumnIndexOrThrow(_cursor, "is_available_via_text_search");
      final int _cursorIndexOfShownInDirectory = CursorUtil.getColumnIndexOrThrow(_cursor, "is_show_in_directory");
      final int _cursorIndexOfReferencedInTurnByTurnDirections = CursorUtil.getColumnIndexOrThrow(_cursor, "is_referenced_in_turnbyturndirections");
      final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "text_color");
      final int _cursorIndexOfTextSize = CursorUtil.getColumnIndexOrThrow(_cursor, "text_size");
      final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text_string");
      final int _cursorIndexOfFontName = CursorUtil.getColumnIndexOrThrow(_cursor, "font_name");
      final int _cursorIndexOfFontColor = CursorUtil.getColumnIndexOrThrow(_cursor, "font_color");
      final int _cursorIndexOfFontLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "font_location");
      final int _cursorIndexOfFontBackgroundImage = CursorUtil.getColumnIndexOrThrow(_cursor, "font_background_image");
      final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "width");
      final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
      final int _cursorIndexOfStatic = CursorUtil.getColumnIndexOrThrow(_cursor, "is_static");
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
      final int _cursorIndexOfCustomZoom = CursorUtil.getColumnIndexOrThrow(_cursor, "customZoom");
      final int _cursorIndexOfFloorId = CursorUtil.getColumnIndexOrThrow(_cursor, "floor");
      final int _cursorIndexOfBuildingId = CursorUtil.getColumnIndexOrThrow(_cursor, "floor_item_building_id");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
      final CLabel _result;
      // The same first-row rule as getByGarageId applies: an empty cursor leads to null, and extra
      // matches are skipped.
      if (_cursor.moveToFirst()) {
        final long _tmpFloor;
        _tmpFloor = _cursor.getLong(_cursorIndexOfFloorId);
        _result = new CLabel(_tmpFloor);
        final Long _tmpStartTime;
        if (_cursor.isNull(_cursorIndexOfStartTime)) {
          _tmpStartTime = null;
        } else {
          _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
        }
        _result.setStartTime(_tmpStartTime);
        final Long _tmpEndTime;
        if (_cursor.isNull(_cursorIndexOfEndTime)) {
          _tmpEndTime = null;
        } else {
          _tmpEndTime = _cursor.getLong(_cursorIndexOfEndTime);
        }
        _result.setEndTime(_tmpEndTime);
        final Long _tmpStartTimeDays;
        if (_cursor.isNull(_cursorIndexOfStartTimeDays)) {
          _tmpStartTimeDays = null;
        } else {
          _tmpStartTimeDays = _cursor.getLong(_cursorIndexOfStartTimeDays);
        }
        _result.setStartTimeDays(_tmpStartTimeDays);
        final Long _tmpEndTimeDays;
        if (_cursor.isNull(_cursorIndexOfEndTimeDays)) {
          _tmpEndTimeDays = null;
        } else {
          _tmpEndTimeDays = _cursor.getLong(_cursorIndexOfEndTimeDays);
        }
        _result.setEndTimeDays(_tmpEndTimeDays);
        final String _tmpBitmask;
        if (_cursor.isNull(_cursorIndexOfDaysBitmask)) {
          _tmpBitmask = null;
        } else {
          _tmpBitmask = _cursor.getString(_cursorIndexOfDaysBitmask);
        }
        _result.setDaysBitmask(_tmpBitmask);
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
        // The url read back equals the argument, which callers can rely on when they cache labels
        // by url.
        _result.setUrl(_tmpUrl);
        final String _tmpCategory1;
        if (_cursor.isNull(_cursorIndexOfCategory1)) {
          _tmpCategory1 = null;
        } else {
          _tmpCategory1 = _cursor.getString(_cursorIndexOfCategory1);
        }
        _result.setCategory1(_tmpCategory1);
        final String _tmpCategory2;
        if (_cursor.isNull(_cursorIndexOfCategory2)) {
          _tmpCategory2 = null;
        } else {
          _tmpCategory2 = _cursor.getString(_cursorIndexOfCategory2);
        }
        _result.setCategory2(_tmpCategory2);
        final long _tmpGarageId;
        _tmpGarageId = _cursor.getLong(_cursorIndexOfGarageId);
        _result.setGarageId(_tmpGarageId);
        final long _tmpEntranceId;
        _tmpEntranceId = _cursor.getLong(_cursorIndexOfEntranceId);
        _result.setEntranceId(_tmpEntranceId);
        final long _tmpFloorConnectionId;
        _tmpFloorConnectionId = _cursor.getLong(_cursorIndexOfFloorConnectionId);
        _result.setFloorConnectionId(_tmpFloorConnectionId);
        final String _tmpEpicIdentifier;
        if (_cursor.isNull(_cursorIndexOfEpicDepartmentId)) {
          _tmpEpicIdentifier = null;
        } else {
          _tmpEpicIdentifier = _cursor.getString(_cursorIndexOfEpicDepartmentId);
        }
        _result.setEpicDepartmentId(_tmpEpicIdentifier);
        final int _tmpIsAvailableViaTextSearch;
        _tmpIsAvailableViaTextSearch = _cursor.getInt(_cursorIndexOfAvailableViaTextSearch);
        _result.setAvailableViaTextSearch(_tmpIsAvailableViaTextSearch);
        final int _tmpIsShowInDirectory;
        _tmpIsShowInDirectory = _cursor.getInt(_cursorIndexOfShownInDirectory);
        _result.setShownInDirectory(_tmpIsShowInDirectory);
        final int _tmpIsReferencedInTurnbyturndirections;
        _tmpIsReferencedInTurnbyturndirections = _cursor.getInt(_cursorIndexOfReferencedInTurnByTurnDirections);
        _result.setReferencedInTurnByTurnDirections(_tmpIsReferencedInTurnbyturndirections);
        final int _tmpTextColor;
        _tmpTextColor = _cursor.getInt(_cursorIndexOfColor);
        _result.setColor(_tmpTextColor);
        final float _tmpTextSize;
        _tmpTextSize = _cursor.getFloat(_cursorIndexOfTextSize);
        _result.setTextSize(_tmpTextSize);
        final String _tmpTextString;
        if (_cursor.isNull(_cursorIndexOfText)) {
          _tmpTextString = null;
        } else {
          _tmpTextString = _cursor.getString(_cursorIndexOfText);
        }
        _result.setText(_tmpTextString);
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
        _tmp = _cursor.getInt(_cursorIndexOfStatic);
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
        final long _tmpRegion;
        _tmpRegion = _cursor.getLong(_cursorIndexOfRegionId);
        _result.setRegionId(_tmpRegion);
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
        final boolean _tmpCustomZoom;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfCustomZoom);
        _tmpCustomZoom = _tmp_3 != 0;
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
        // No row with this url gives null, matching the other plain single-row lookups.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Deferred url lookup; the url is bound now. A null url can never match, for the reason given at
  // getByUrl, so every subscription to a Single built from null fails. When rows do match, the
  // first one the cursor yields is emitted.
  @Override
  public Single<CLabel> getByUrlWithRx(final String url) {
    final String _sql = "SELECT * FROM floor_item_labels WHERE url = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The null check happens at call time, so a null url is fixed into the pooled query before any
    // subscription.
    if (url == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, url);
    }
    return RxRoom.createSingle(new Callable<CLabel>() {
      @Override
      public CLabel call() throws Exception {
        // The query runs on each subscription, using the url bound above.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time");
          final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "end_time");
          final int _cursorIndexOfStartTimeDays = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time_days");
          final int _cursorIndexOfEndTimeDays = CursorUtil.getColumnIndexOrThrow(_cursor, "end_time_days");
          final int _cursorIndexOfDaysBitmask = CursorUtil.getColumnIndexOrThrow(_cursor, "bitmask");
          final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
          final int _cursorIndexOfPeople = CursorUtil.getColumnIndexOrThrow(_cursor, "people");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
          final int _cursorIndexOfCategory1 = CursorUtil.getColumnIndexOrThrow(_cursor, "category_1");
          final int _cursorIndexOfCategory2 = CursorUtil.getColumnIndexOrThrow(_cursor, "category_2");
          final int _cursorIndexOfGarageId = CursorUtil.getColumnIndexOrThrow(_cursor, "garage_id");
          final int _cursorIndexOfEntranceId = CursorUtil.getColumnIndexOrThrow(_cursor, "entrance_id");
          final int _cursorIndexOfFloorConnectionId = CursorUtil.getColumnIndexOrThrow(_cursor, "floor_connection_id");
          final int _cursorIndexOfEpicDepartmentId = CursorUtil.getColumnIndexOrThrow(_cursor, "epic_identifier");
          final int _cursorIndexOfAvailableViaTextSearch = CursorUtil.getColumnIndexOrThrow(_cursor, "is_available_via_text_search");
          final int _cursorIndexOfShownInDirectory = CursorUtil.getColumnIndexOrThrow(_cursor, "is_show_in_directory");
          final int _cursorIndexOfReferencedInTurnByTurnDirections = CursorUtil.getColumnIndexOrThrow(_cursor, "is_referenced_in_turnbyturndirections");
          final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "text_color");
          final int _cursorIndexOfTextSize = CursorUtil.getColumnIndexOrThrow(_cursor, "text_size");
          final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text_string");
          final int _cursorIndexOfFontName = CursorUtil.getColumnIndexOrThrow(_cursor, "font_name");
          final int _cursorIndexOfFontColor = CursorUtil.getColumnIndexOrThrow(_cursor, "font_color");
          final int _cursorIndexOfFontLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "font_location");
          final int _cursorIndexOfFontBackgroundImage = CursorUtil.getColumnIndexOrThrow(_cursor, "font_background_image");
          final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "width");
          final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
          final int _cursorIndexOfStatic = CursorUtil.getColumnIndexOrThrow(_cursor, "is_static");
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
          final int _cursorIndexOfCustomZoom = CursorUtil.getColumnIndexOrThrow(_cursor, "customZoom");
          final int _cursorIndexOfFloorId = CursorUtil.getColumnIndexOrThrow(_cursor, "floor");
          final int _cursorIndexOfBuildingId = CursorUtil.getColumnIndexOrThrow(_cursor, "floor_item_building_id");
          final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
          final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
          final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
          final CLabel _result;
          // An empty cursor leads to the null branch, which the check below turns into an error.
          if (_cursor.moveToFirst()) {
            final long _tmpFloor;
            _tmpFloor = _cursor.getLong(_cursorIndexOfFloorId);
            _result = new CLabel(_tmpFloor);
            final Long _tmpStartTime;
            if (_cursor.isNull(_cursorIndexOfStartTime)) {
              _tmpStartTime = null;
            } else {
              _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
            }
            _result.setStartTime(_tmpStartTime);
            final Long _tmpEndTime;
            if (_cursor.isNull(_cursorIndexOfEndTime)) {
              _tmpEndTime = null;
            } else {
              _tmpEndTime = _cursor.getLong(_cursorIndexOfEndTime);
            }
            _result.setEndTime(_tmpEndTime);
            final Long _tmpStartTimeDays;
            if (_cursor.isNull(_cursorIndexOfStartTimeDays)) {
              _tmpStartTimeDays = null;
            } else {
              _tmpStartTimeDays = _cursor.getLong(_cursorIndexOfStartTimeDays);
            }
            _result.setStartTimeDays(_tmpStartTimeDays);
            final Long _tmpEndTimeDays;
            if (_cursor.isNull(_cursorIndexOfEndTimeDays)) {
              _tmpEndTimeDays = null;
            } else {
              _tmpEndTimeDays = _cursor.getLong(_cursorIndexOfEndTimeDays);
            }
            _result.setEndTimeDays(_tmpEndTimeDays);
            final String _tmpBitmask;
            if (_cursor.isNull(_cursorIndexOfDaysBitmask)) {
              _tmpBitmask = null;
            } else {
              _tmpBitmask = _cursor.getString(_cursorIndexOfDaysBitmask);
            }
            _result.setDaysBitmask(_tmpBitmask);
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
            final String _tmpCategory1;
            if (_cursor.isNull(_cursorIndexOfCategory1)) {
              _tmpCategory1 = null;
            } else {
              _tmpCategory1 = _cursor.getString(_cursorIndexOfCategory1);
            }
            _result.setCategory1(_tmpCategory1);
            final String _tmpCategory2;
            if (_cursor.isNull(_cursorIndexOfCategory2)) {
              _tmpCategory2 = null;
            } else {
              _tmpCategory2 = _cursor.getString(_cursorIndexOfCategory2);
            }
            _result.setCategory2(_tmpCategory2);
            final long _tmpGarageId;
            _tmpGarageId = _cursor.getLong(_cursorIndexOfGarageId);
            _result.setGarageId(_tmpGarageId);
            final long _tmpEntranceId;
            _tmpEntranceId = _cursor.getLong(_cursorIndexOfEntranceId);
            _result.setEntranceId(_tmpEntranceId);
            final long _tmpFloorConnectionId;
            _tmpFloorConnectionId = _cursor.getLong(_cursorIndexOfFloorConnectionId);
            _result.setFloorConnectionId(_tmpFloorConnectionId);
            final String _tmpEpicIdentifier;
            if (_cursor.isNull(_cursorIndexOfEpicDepartmentId)) {
              _tmpEpicIdentifier = null;
            } else {
              _tmpEpicIdentifier = _cursor.getString(_cursorIndexOfEpicDepartmentId);
            }
            _result.setEpicDepartmentId(_tmpEpicIdentifier);
            final int _tmpIsAvailableViaTextSearch;
            _tmpIsAvailableViaTextSearch = _cursor.getInt(_cursorIndexOfAvailableViaTextSearch);
            _result.setAvailableViaTextSearch(_tmpIsAvailableViaTextSearch);
            final int _tmpIsShowInDirectory;
            _tmpIsShowInDirectory = _cursor.getInt(_cursorIndexOfShownInDirectory);
            _result.setShownInDirectory(_tmpIsShowInDirectory);
            final int _tmpIsReferencedInTurnbyturndirections;
            _tmpIsReferencedInTurnbyturndirections = _cursor.getInt(_cursorIndexOfReferencedInTurnByTurnDirections);
            _result.setReferencedInTurnByTurnDirections(_tmpIsReferencedInTurnbyturndirections);
            final int _tmpTextColor;
            _tmpTextColor = _cursor.getInt(_cursorIndexOfColor);
            _result.setColor(_tmpTextColor);
            final float _tmpTextSize;
            _tmpTextSize = _cursor.getFloat(_cursorIndexOfTextSize);
            _result.setTextSize(_tmpTextSize);
            final String _tmpTextString;
            if (_cursor.isNull(_cursorIndexOfText)) {
              _tmpTextString = null;
            } else {
              _tmpTextString = _cursor.getString(_cursorIndexOfText);
            }
            _result.setText(_tmpTextString);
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
            _tmp = _cursor.getInt(_cursorIndexOfStatic);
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
            final long _tmpRegion;
            _tmpRegion = _cursor.getLong(_cursorIndexOfRegionId);
            _result.setRegionId(_tmpRegion);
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
            final boolean _tmpCustomZoom;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfCustomZoom);
            _tmpCustomZoom = _tmp_3 != 0;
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
            // A null result is only a marker here, because the next check turns it into an
            // exception before anything is returned.
            _result = null;
          }
          // A Single cannot emit null, so an empty result becomes an error, and the subscriber's
          // onError receives it. The message includes the SQL text from getSql, with its
          // question-mark placeholder, not the bound url.
          if (_result == null) {
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
          }
          return _result;
        } finally {
          // The cursor is closed whether the row was found, missing or failed to map.
          _cursor.close();
        }
      }

      // Returns the pooled url query once this callable is garbage collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Returns every label whose floor_item_building_id equals building_id. Each item's building id
  // setter receives that same value, and items from different floors of the building can appear
  // together in the result.
  @Override
  public List<CLabel> getByBuilding(final long building_id) {
    final String _sql = "SELECT * FROM floor_item_labels WHERE floor_item_building_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The building id fills the single placeholder, at index 1, as a 64-bit integer.
    _statement.bindLong(_argIndex, building_id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time");
      final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "end_time");
      final int _cursorIndexOfStartTimeDays = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time_days");
      final int _cursorIndexOfEndTimeDays = CursorUtil.getColumnIndexOrThrow(_cursor, "end_time_days");
      final int _cursorIndexOfDaysBitmask = CursorUtil.getColumnIndexOrThrow(_cursor, "bitmask");
      final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
      final int _cursorIndexOfPeople = CursorUtil.getColumnIndexOrThrow(_cursor, "people");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfCategory1 = CursorUtil.getColumnIndexOrThrow(_cursor, "category_1");
      final int _cursorIndexOfCategory2 = CursorUtil.getColumnIndexOrThrow(_cursor, "category_2");
      final int _cursorIndexOfGarageId = CursorUtil.getColumnIndexOrThrow(_cursor, "garage_id");
      final int _cursorIndexOfEntranceId = CursorUtil.getColumnIndexOrThrow(_cursor, "entrance_id");
      final int _cursorIndexOfFloorConnectionId = CursorUtil.getColumnIndexOrThrow(_cursor, "floor_connection_id");
      final int _cursorIndexOfEpicDepartmentId = CursorUtil.getColumnIndexOrThrow(_cursor, "epic_identifier");
      final int _cursorIndexOfAvailableViaTextSearch = CursorUtil.getColumnIndexOrThrow(_cursor, "is_available_via_text_search");
      final int _cursorIndexOfShownInDirectory = CursorUtil.getColumnIndexOrThrow(_cursor, "is_show_in_directory");
      final int _cursorIndexOfReferencedInTurnByTurnDirections = CursorUtil.getColumnIndexOrThrow(_cursor, "is_referenced_in_turnbyturndirections");
      final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "text_color");
      final int _cursorIndexOfTextSize = CursorUtil.getColumnIndexOrThrow(_cursor, "text_size");
      final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text_string");
      final int _cursorIndexOfFontName = CursorUtil.getColumnIndexOrThrow(_cursor, "font_name");
      final int _cursorIndexOfFontColor = CursorUtil.getColumnIndexOrThrow(_cursor, "font_color");
      final int _cursorIndexOfFontLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "font_location");
      final int _cursorIndexOfFontBackgroundImage = CursorUtil.getColumnIndexOrThrow(_cursor, "font_background_image");
      final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "width");
      final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
      final int _cursorIndexOfStatic = CursorUtil.getColumnIndexOrThrow(_cursor, "is_static");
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
      final int _cursorIndexOfCustomZoom = CursorUtil.getColumnIndexOrThrow(_cursor, "customZoom");
      final int _cursorIndexOfFloorId = CursorUtil.getColumnIndexOrThrow(_cursor, "floor");
      final int _cursorIndexOfBuildingId = CursorUtil.getColumnIndexOrThrow(_cursor, "floor_item_building_id");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
      // The list starts with room for exactly the rows found in this building.
      final List<CLabel> _result = new ArrayList<CLabel>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final CLabel _item;
        final long _tmpFloor;
        _tmpFloor = _cursor.getLong(_cursorIndexOfFloorId);
        _item = new CLabel(_tmpFloor);
        final Long _tmpStartTime;
        if (_cursor.isNull(_cursorIndexOfStartTime)) {
          _tmpStartTime = null;
        } else {
          _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
        }
        _item.setStartTime(_tmpStartTime);
        final Long _tmpEndTime;
        if (_cursor.isNull(_cursorIndexOfEndTime)) {
          _tmpEndTime = null;
        } else {
          _tmpEndTime = _cursor.getLong(_cursorIndexOfEndTime);
        }
        _item.setEndTime(_tmpEndTime);
        final Long _tmpStartTimeDays;
        if (_cursor.isNull(_cursorIndexOfStartTimeDays)) {
          _tmpStartTimeDays = null;
        } else {
          _tmpStartTimeDays = _cursor.getLong(_cursorIndexOfStartTimeDays);
        }
        _item.setStartTimeDays(_tmpStartTimeDays);
        final Long _tmpEndTimeDays;
        if (_cursor.isNull(_cursorIndexOfEndTimeDays)) {
          _tmpEndTimeDays = null;
        } else {
          _tmpEndTimeDays = _cursor.getLong(_cursorIndexOfEndTimeDays);
        }
        _item.setEndTimeDays(_tmpEndTimeDays);
        final String _tmpBitmask;
        if (_cursor.isNull(_cursorIndexOfDaysBitmask)) {
          _tmpBitmask = null;
        } else {
          _tmpBitmask = _cursor.getString(_cursorIndexOfDaysBitmask);
        }
        _item.setDaysBitmask(_tmpBitmask);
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
        final String _tmpCategory1;
        if (_cursor.isNull(_cursorIndexOfCategory1)) {
          _tmpCategory1 = null;
        } else {
          _tmpCategory1 = _cursor.getString(_cursorIndexOfCategory1);
        }
        _item.setCategory1(_tmpCategory1);
        final String _tmpCategory2;
        if (_cursor.isNull(_cursorIndexOfCategory2)) {
          _tmpCategory2 = null;
        } else {
          _tmpCategory2 = _cursor.getString(_cursorIndexOfCategory2);
        }
        _item.setCategory2(_tmpCategory2);
        final long _tmpGarageId;
        _tmpGarageId = _cursor.getLong(_cursorIndexOfGarageId);
        _item.setGarageId(_tmpGarageId);
        final long _tmpEntranceId;
        _tmpEntranceId = _cursor.getLong(_cursorIndexOfEntranceId);
        _item.setEntranceId(_tmpEntranceId);
        final long _tmpFloorConnectionId;
        _tmpFloorConnectionId = _cursor.getLong(_cursorIndexOfFloorConnectionId);
        _item.setFloorConnectionId(_tmpFloorConnectionId);
        final String _tmpEpicIdentifier;
        if (_cursor.isNull(_cursorIndexOfEpicDepartmentId)) {
          _tmpEpicIdentifier = null;
        } else {
          _tmpEpicIdentifier = _cursor.getString(_cursorIndexOfEpicDepartmentId);
        }
        _item.setEpicDepartmentId(_tmpEpicIdentifier);
        final int _tmpIsAvailableViaTextSearch;
        _tmpIsAvailableViaTextSearch = _cursor.getInt(_cursorIndexOfAvailableViaTextSearch);
        _item.setAvailableViaTextSearch(_tmpIsAvailableViaTextSearch);
        final int _tmpIsShowInDirectory;
        _tmpIsShowInDirectory = _cursor.getInt(_cursorIndexOfShownInDirectory);
        _item.setShownInDirectory(_tmpIsShowInDirectory);
        final int _tmpIsReferencedInTurnbyturndirections;
        _tmpIsReferencedInTurnbyturndirections = _cursor.getInt(_cursorIndexOfReferencedInTurnByTurnDirections);
        _item.setReferencedInTurnByTurnDirections(_tmpIsReferencedInTurnbyturndirections);
        final int _tmpTextColor;
        _tmpTextColor = _cursor.getInt(_cursorIndexOfColor);
        _item.setColor(_tmpTextColor);
        final float _tmpTextSize;
        _tmpTextSize = _cursor.getFloat(_cursorIndexOfTextSize);
        _item.setTextSize(_tmpTextSize);
        final String _tmpTextString;
        if (_cursor.isNull(_cursorIndexOfText)) {
          _tmpTextString = null;
        } else {
          _tmpTextString = _cursor.getString(_cursorIndexOfText);
        }
        _item.setText(_tmpTextString);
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
        _tmp = _cursor.getInt(_cursorIndexOfStatic);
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
        final long _tmpRegion;
        _tmpRegion = _cursor.getLong(_cursorIndexOfRegionId);
        _item.setRegionId(_tmpRegion);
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
        final boolean _tmpCustomZoom;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfCustomZoom);
        _tmpCustomZoom = _tmp_3 != 0;
        _item.setCustomZoom(_tmpCustomZoom);
        final long _tmpFloorItemBuildingId;
        _tmpFloorItemBuildingId = _cursor.getLong(_cursorIndexOfBuildingId);
        // The building id read back matches building_id for every returned item, because of the
        // WHERE clause.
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
      // An unknown building id gives an empty list, never null.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Deferred building lookup. building_id is bound immediately, and each subscription reruns the
  // same filter and emits a new list. An empty list counts as success, so subscribers see no error
  // for an unknown building.
  @Override
  public Single<List<CLabel>> getByBuildingWithRx(final long building_id) {
    final String _sql = "SELECT * FROM floor_item_labels WHERE floor_item_building_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Bound once, before the Single exists, and never changed afterwards.
    _statement.bindLong(_argIndex, building_id);
    return RxRoom.createSingle(new Callable<List<CLabel>>() {
      @Override
      public List<CLabel> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time");
          final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "end_time");
          final int _cursorIndexOfStartTimeDays = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time_days");
          final int _cursorIndexOfEndTimeDays = CursorUtil.getColumnIndexOrThrow(_cursor, "end_time_days");
          final int _cursorIndexOfDaysBitmask = CursorUtil.getColumnIndexOrThrow(_cursor, "bitmask");
          final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
          final int _cursorIndexOfPeople = CursorUtil.getColumnIndexOrThrow(_cursor, "people");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
          final int _cursorIndexOfCategory1 = CursorUtil.getColumnIndexOrThrow(_cursor, "category_1");
          final int _cursorIndexOfCategory2 = CursorUtil.getColumnIndexOrThrow(_cursor, "category_2");
          final int _cursorIndexOfGarageId = CursorUtil.getColumnIndexOrThrow(_cursor, "garage_id");
          final int _cursorIndexOfEntranceId = CursorUtil.getColumnIndexOrThrow(_cursor, "entrance_id");
          final int _cursorIndexOfFloorConnectionId = CursorUtil.getColumnIndexOrThrow(_cursor, "floor_connection_id");
          final int _cursorIndexOfEpicDepartmentId = CursorUtil.getColumnIndexOrThrow(_cursor, "epic_identifier");
          final int _cursorIndexOfAvailableViaTextSearch = CursorUtil.getColumnIndexOrThrow(_cursor, "is_available_via_text_search");
          final int _cursorIndexOfShownInDirectory = CursorUtil.getColumnIndexOrThrow(_cursor, "is_show_in_directory");
          final int _cursorIndexOfReferencedInTurnByTurnDirections = CursorUtil.getColumnIndexOrThrow(_cursor, "is_referenced_in_turnbyturndirections");
          final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "text_color");
          final int _cursorIndexOfTextSize = CursorUtil.getColumnIndexOrThrow(_cursor, "text_size");
          final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text_string");
          final int _cursorIndexOfFontName = CursorUtil.getColumnIndexOrThrow(_cursor, "font_name");
          final int _cursorIndexOfFontColor = CursorUtil.getColumnIndexOrThrow(_cursor, "font_color");
          final int _cursorIndexOfFontLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "font_location");
          final int _cursorIndexOfFontBackgroundImage = CursorUtil.getColumnIndexOrThrow(_cursor, "font_background_image");
          final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "width");
          final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
          final int _cursorIndexOfStatic = CursorUtil.getColumnIndexOrThrow(_cursor, "is_static");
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
          final int _cursorIndexOfCustomZoom = CursorUtil.getColumnIndexOrThrow(_cursor, "customZoom");
          final int _cursorIndexOfFloorId = CursorUtil.getColumnIndexOrThrow(_cursor, "floor");
          final int _cursorIndexOfBuildingId = CursorUtil.getColumnIndexOrThrow(_cursor, "floor_item_building_id");
          final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
          final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
          final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
          // Capacity from getCount, as in the synchronous variant.
          final List<CLabel> _result = new ArrayList<CLabel>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final CLabel _item;
            final long _tmpFloor;
            _tmpFloor = _cursor.getLong(_cursorIndexOfFloorId);
            _item = new CLabel(_tmpFloor);
            final Long _tmpStartTime;
            if (_cursor.isNull(_cursorIndexOfStartTime)) {
              _tmpStartTime = null;
            } else {
              _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
            }
            _item.setStartTime(_tmpStartTime);
            final Long _tmpEndTime;
            if (_cursor.isNull(_cursorIndexOfEndTime)) {
              _tmpEndTime = null;
            } else {
              _tmpEndTime = _cursor.getLong(_cursorIndexOfEndTime);
            }
            _item.setEndTime(_tmpEndTime);
            final Long _tmpStartTimeDays;
            if (_cursor.isNull(_cursorIndexOfStartTimeDays)) {
              _tmpStartTimeDays = null;
            } else {
              _tmpStartTimeDays = _cursor.getLong(_cursorIndexOfStartTimeDays);
            }
            _item.setStartTimeDays(_tmpStartTimeDays);
            final Long _tmpEndTimeDays;
            if (_cursor.isNull(_cursorIndexOfEndTimeDays)) {
              _tmpEndTimeDays = null;
            } else {
              _tmpEndTimeDays = _cursor.getLong(_cursorIndexOfEndTimeDays);
            }
            _item.setEndTimeDays(_tmpEndTimeDays);
            final String _tmpBitmask;
            if (_cursor.isNull(_cursorIndexOfDaysBitmask)) {
              _tmpBitmask = null;
            } else {
              _tmpBitmask = _cursor.getString(_cursorIndexOfDaysBitmask);
            }
            _item.setDaysBitmask(_tmpBitmask);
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
            final String _tmpCategory1;
            if (_cursor.isNull(_cursorIndexOfCategory1)) {
              _tmpCategory1 = null;
            } else {
              _tmpCategory1 = _cursor.getString(_cursorIndexOfCategory1);
            }
            _item.setCategory1(_tmpCategory1);
            final String _tmpCategory2;
            if (_cursor.isNull(_cursorIndexOfCategory2)) {
              _tmpCategory2 = null;
            } else {
              _tmpCategory2 = _cursor.getString(_cursorIndexOfCategory2);
            }
            _item.setCategory2(_tmpCategory2);
            final long _tmpGarageId;
            _tmpGarageId = _cursor.getLong(_cursorIndexOfGarageId);
            _item.setGarageId(_tmpGarageId);
            final long _tmpEntranceId;
            _tmpEntranceId = _cursor.getLong(_cursorIndexOfEntranceId);
            _item.setEntranceId(_tmpEntranceId);
            final long _tmpFloorConnectionId;
            _tmpFloorConnectionId = _cursor.getLong(_cursorIndexOfFloorConnectionId);
            _item.setFloorConnectionId(_tmpFloorConnectionId);
            final String _tmpEpicIdentifier;
            if (_cursor.isNull(_cursorIndexOfEpicDepartmentId)) {
              _tmpEpicIdentifier = null;
            } else {
              _tmpEpicIdentifier = _cursor.getString(_cursorIndexOfEpicDepartmentId);
            }
            _item.setEpicDepartmentId(_tmpEpicIdentifier);
            final int _tmpIsAvailableViaTextSearch;
            _tmpIsAvailableViaTextSearch = _cursor.getInt(_cursorIndexOfAvailableViaTextSearch);
            _item.setAvailableViaTextSearch(_tmpIsAvailableViaTextSearch);
            final int _tmpIsShowInDirectory;
            _tmpIsShowInDirectory = _cursor.getInt(_cursorIndexOfShownInDirectory);
            _item.setShownInDirectory(_tmpIsShowInDirectory);
            final int _tmpIsReferencedInTurnbyturndirections;
            _tmpIsReferencedInTurnbyturndirections = _cursor.getInt(_cursorIndexOfReferencedInTurnByTurnDirections);
            _item.setReferencedInTurnByTurnDirections(_tmpIsReferencedInTurnbyturndirections);
            final int _tmpTextColor;
            _tmpTextColor = _cursor.getInt(_cursorIndexOfColor);
            _item.setColor(_tmpTextColor);
            final float _tmpTextSize;
            _tmpTextSize = _cursor.getFloat(_cursorIndexOfTextSize);
            _item.setTextSize(_tmpTextSize);
            final String _tmpTextString;
            if (_cursor.isNull(_cursorIndexOfText)) {
              _tmpTextString = null;
            } else {
              _tmpTextString = _cursor.getString(_cursorIndexOfText);
            }
            _item.setText(_tmpTextString);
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
            _tmp = _cursor.getInt(_cursorIndexOfStatic);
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
            final long _tmpRegion;
            _tmpRegion = _cursor.getLong(_cursorIndexOfRegionId);
            _item.setRegionId(_tmpRegion);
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
            final boolean _tmpCustomZoom;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfCustomZoom);
            _tmpCustomZoom = _tmp_3 != 0;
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
          // The finished list is this subscription's success value.
          return _result;
        } finally {
          // The cursor is closed on each run, and the query is left for later subscriptions.
          _cursor.close();
        }
      }

      // The building query goes back to the pool only when the callable is finalized.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Finds the label at a position on one floor. Stored coordinates match when each differs from
  // the argument by less than 0.0000001 and floor matches exactly. If several labels fall within
  // that tolerance, the first row the cursor yields is returned. If none do, the result is null.
  @Override
  public CLabel getByPosition(final double latitude, final double longitude, final long floor) {
    // The ABS form tolerates tiny floating-point differences that an = test would reject. For
    // example, with latitude stored as 12.3456780, an argument of 12.34567805 differs by
    // 0.00000005 and matches, while 12.3456782 differs by 0.0000002 and does not. A stored NULL
    // coordinate makes the test NULL, so that row never matches.
    final String _sql = "SELECT * FROM floor_item_labels WHERE ABS(? - latitude) < 0.0000001 and ABS(? - longitude) < 0.0000001 and floor = ?";
    // Three slots are reserved, one for each placeholder: latitude, longitude and floor, in that
    // order.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    // The placeholders are filled by position. The first compares against the latitude column and
    // the second against longitude, so swapping the two arguments would search a different point.
    _statement.bindDouble(_argIndex, latitude);
    _argIndex = 2;
    _statement.bindDouble(_argIndex, longitude);
    _argIndex = 3;
    // floor is compared exactly, so an identical position on another floor is not returned.
    _statement.bindLong(_argIndex, floor);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time");
      final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "end_time");
      final int _cursorIndexOfStartTimeDays = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time_days");
      final int _cursorIndexOfEndTimeDays = CursorUtil.getColumnIndexOrThrow(_cursor, "end_time_days");
      final int _cursorIndexOfDaysBitmask = CursorUtil.getColumnIndexOrThrow(_cursor, "bitmask");
      final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
      final int _cursorIndexOfPeople = CursorUtil.getColumnIndexOrThrow(_cursor, "people");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfCategory1 = CursorUtil.getColumnIndexOrThrow(_cursor, "category_1");
      final int _cursorIndexOfCategory2 = CursorUtil.getColumnIndexOrThrow(_cursor, "category_2");
      final int _cursorIndexOfGarageId = CursorUtil.getColumnIndexOrThrow(_cursor, "garage_id");
      final int _cursorIndexOfEntranceId = CursorUtil.getColumnIndexOrThrow(_cursor, "entrance_id");
      final int _cursorIndexOfFloorConnectionId = CursorUtil.getColumnIndexOrThrow(_cursor, "floor_connection_id");
      final int _cursorIndexOfEpicDepartmentId = CursorUtil.getColumnIndexOrThrow(_cursor, "epic_identifier");
      final int _cursorIndexOfAvailableViaTextSearch = CursorUtil.getColumnIndexOrThrow(_cursor, "is_available_via_text_search");
      final int _cursorIndexOfShownInDirectory = CursorUtil.getColumnIndexOrThrow(_cursor, "is_show_in_directory");
      final int _cursorIndexOfReferencedInTurnByTurnDirections = CursorUtil.getColumnIndexOrThrow(_cursor, "is_referenced_in_turnbyturndirections");
      final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "text_color");
      final int _cursorIndexOfTextSize = CursorUtil.getColumnIndexOrThrow(_cursor, "text_size");
      final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text_string");
      final int _cursorIndexOfFontName = CursorUtil.getColumnIndexOrThrow(_cursor, "font_name");
      final int _cursorIndexOfFontColor = CursorUtil.getColumnIndexOrThrow(_cursor, "font_color");
      final int _cursorIndexOfFontLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "font_location");
      final int _cursorIndexOfFontBackgroundImage = CursorUtil.getColumnIndexOrThrow(_cursor, "font_background_image");
      final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "width");
      final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
      final int _cursorIndexOfStatic = CursorUtil.getColumnIndexOrThrow(_cursor, "is_static");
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
      final int _cursorIndexOfCustomZoom = CursorUtil.getColumnIndexOrThrow(_cursor, "customZoom");
      final int _cursorIndexOfFloorId = CursorUtil.getColumnIndexOrThrow(_cursor, "floor");
      final int _cursorIndexOfBuildingId = CursorUtil.getColumnIndexOrThrow(_cursor, "floor_item_building_id");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
      final CLabel _result;
      // Only the first matching row is mapped. With no ORDER BY, which of several nearby labels
      // that is is not defined.
      if (_cursor.moveToFirst()) {
        final long _tmpFloor;
        _tmpFloor = _cursor.getLong(_cursorIndexOfFloorId);
        // The floor read here equals the floor argument, because of the WHERE clause.
        _result = new CLabel(_tmpFloor);
        final Long _tmpStartTime;
        if (_cursor.isNull(_cursorIndexOfStartTime)) {
          _tmpStartTime = null;
        } else {
          _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
        }
        _result.setStartTime(_tmpStartTime);
        final Long _tmpEndTime;
        if (_cursor.isNull(_cursorIndexOfEndTime)) {
          _tmpEndTime = null;
        } else {
          _tmpEndTime = _cursor.getLong(_cursorIndexOfEndTime);
        }
        _result.setEndTime(_tmpEndTime);
        final Long _tmpStartTimeDays;
        if (_cursor.isNull(_cursorIndexOfStartTimeDays)) {
          _tmpStartTimeDays = null;
        } else {
          _tmpStartTimeDays = _cursor.getLong(_cursorIndexOfStartTimeDays);
        }
        _result.setStartTimeDays(_tmpStartTimeDays);
        final Long _tmpEndTimeDays;
        if (_cursor.isNull(_cursorIndexOfEndTimeDays)) {
          _tmpEndTimeDays = null;
        } else {
          _tmpEndTimeDays = _cursor.getLong(_cursorIndexOfEndTimeDays);
        }
        _result.setEndTimeDays(_tmpEndTimeDays);
        final String _tmpBitmask;
        if (_cursor.isNull(_cursorIndexOfDaysBitmask)) {
          _tmpBitmask = null;
        } else {
          _tmpBitmask = _cursor.getString(_cursorIndexOfDaysBitmask);
        }
        _result.setDaysBitmask(_tmpBitmask);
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
        final String _tmpCategory1;
        if (_cursor.isNull(_cursorIndexOfCategory1)) {
          _tmpCategory1 = null;
        } else {
          _tmpCategory1 = _cursor.getString(_cursorIndexOfCategory1);
        }
        _result.setCategory1(_tmpCategory1);
        final String _tmpCategory2;
        if (_cursor.isNull(_cursorIndexOfCategory2)) {
          _tmpCategory2 = null;
        } else {
          _tmpCategory2 = _cursor.getString(_cursorIndexOfCategory2);
        }
        _result.setCategory2(_tmpCategory2);
        final long _tmpGarageId;
        _tmpGarageId = _cursor.getLong(_cursorIndexOfGarageId);
        _result.setGarageId(_tmpGarageId);
        final long _tmpEntranceId;
        _tmpEntranceId = _cursor.getLong(_cursorIndexOfEntranceId);
        _result.setEntranceId(_tmpEntranceId);
        final long _tmpFloorConnectionId;
        _tmpFloorConnectionId = _cursor.getLong(_cursorIndexOfFloorConnectionId);
        _result.setFloorConnectionId(_tmpFloorConnectionId);
        final String _tmpEpicIdentifier;
        if (_cursor.isNull(_cursorIndexOfEpicDepartmentId)) {
          _tmpEpicIdentifier = null;
        } else {
          _tmpEpicIdentifier = _cursor.getString(_cursorIndexOfEpicDepartmentId);
        }
        _result.setEpicDepartmentId(_tmpEpicIdentifier);
        final int _tmpIsAvailableViaTextSearch;
        _tmpIsAvailableViaTextSearch = _cursor.getInt(_cursorIndexOfAvailableViaTextSearch);
        _result.setAvailableViaTextSearch(_tmpIsAvailableViaTextSearch);
        final int _tmpIsShowInDirectory;
        _tmpIsShowInDirectory = _cursor.getInt(_cursorIndexOfShownInDirectory);
        _result.setShownInDirectory(_tmpIsShowInDirectory);
        final int _tmpIsReferencedInTurnbyturndirections;
        _tmpIsReferencedInTurnbyturndirections = _cursor.getInt(_cursorIndexOfReferencedInTurnByTurnDirections);
        _result.setReferencedInTurnByTurnDirections(_tmpIsReferencedInTurnbyturndirections);
        final int _tmpTextColor;
        _tmpTextColor = _cursor.getInt(_cursorIndexOfColor);
        _result.setColor(_tmpTextColor);
        final float _tmpTextSize;
        _tmpTextSize = _cursor.getFloat(_cursorIndexOfTextSize);
        _result.setTextSize(_tmpTextSize);
        final String _tmpTextString;
        if (_cursor.isNull(_cursorIndexOfText)) {
          _tmpTextString = null;
        } else {
          _tmpTextString = _cursor.getString(_cursorIndexOfText);
        }
        _result.setText(_tmpTextString);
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
        _tmp = _cursor.getInt(_cursorIndexOfStatic);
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
        final long _tmpRegion;
        _tmpRegion = _cursor.getLong(_cursorIndexOfRegionId);
        _result.setRegionId(_tmpRegion);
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
        final boolean _tmpCustomZoom;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfCustomZoom);
        _tmpCustomZoom = _tmp_3 != 0;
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
        // The latitude stored for a returned row is never null, since NULL coordinates cannot pass
        // the position filter.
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
        // No label within tolerance on that floor gives null.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Looks up a label by server_id, the column the delete statement also uses. It returns the first
  // matching row, or null when no row has that id.
  @Override
  public CLabel getById(final long id) {
    final String _sql = "SELECT * FROM floor_item_labels WHERE server_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The id is bound as a 64-bit integer and matched exactly against server_id.
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time");
      final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "end_time");
      final int _cursorIndexOfStartTimeDays = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time_days");
      final int _cursorIndexOfEndTimeDays = CursorUtil.getColumnIndexOrThrow(_cursor, "end_time_days");
      final int _cursorIndexOfDaysBitmask = CursorUtil.getColumnIndexOrThrow(_cursor, "bitmask");
      final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
      final int _cursorIndexOfPeople = CursorUtil.getColumnIndexOrThrow(_cursor, "people");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfCategory1 = CursorUtil.getColumnIndexOrThrow(_cursor, "category_1");
      final int _cursorIndexOfCategory2 = CursorUtil.getColumnIndexOrThrow(_cursor, "category_2");
      final int _cursorIndexOfGarageId = CursorUtil.getColumnIndexOrThrow(_cursor, "garage_id");
      final int _cursorIndexOfEntranceId = CursorUtil.getColumnIndexOrThrow(_cursor, "entrance_id");
      final int _cursorIndexOfFloorConnectionId = CursorUtil.getColumnIndexOrThrow(_cursor, "floor_connection_id");
      final int _cursorIndexOfEpicDepartmentId = CursorUtil.getColumnIndexOrThrow(_cursor, "epic_identifier");
      final int _cursorIndexOfAvailableViaTextSearch = CursorUtil.getColumnIndexOrThrow(_cursor, "is_available_via_text_search");
      final int _cursorIndexOfShownInDirectory = CursorUtil.getColumnIndexOrThrow(_cursor, "is_show_in_directory");
      final int _cursorIndexOfReferencedInTurnByTurnDirections = CursorUtil.getColumnIndexOrThrow(_cursor, "is_referenced_in_turnbyturndirections");
      final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "text_color");
      final int _cursorIndexOfTextSize = CursorUtil.getColumnIndexOrThrow(_cursor, "text_size");
      final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text_string");
      final int _cursorIndexOfFontName = CursorUtil.getColumnIndexOrThrow(_cursor, "font_name");
      final int _cursorIndexOfFontColor = CursorUtil.getColumnIndexOrThrow(_cursor, "font_color");
      final int _cursorIndexOfFontLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "font_location");
      final int _cursorIndexOfFontBackgroundImage = CursorUtil.getColumnIndexOrThrow(_cursor, "font_background_image");
      final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "width");
      final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
      final int _cursorIndexOfStatic = CursorUtil.getColumnIndexOrThrow(_cursor, "is_static");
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
      final int _cursorIndexOfCustomZoom = CursorUtil.getColumnIndexOrThrow(_cursor, "customZoom");
      final int _cursorIndexOfFloorId = CursorUtil.getColumnIndexOrThrow(_cursor, "floor");
      final int _cursorIndexOfBuildingId = CursorUtil.getColumnIndexOrThrow(_cursor, "floor_item_building_id");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
      final CLabel _result;
      // An empty cursor leads to the null branch; otherwise only the first row is used.
      if (_cursor.moveToFirst()) {
        final long _tmpFloor;
        _tmpFloor = _cursor.getLong(_cursorIndexOfFloorId);
        _result = new CLabel(_tmpFloor);
        final Long _tmpStartTime;
        if (_cursor.isNull(_cursorIndexOfStartTime)) {
          _tmpStartTime = null;
        } else {
          _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
        }
        _result.setStartTime(_tmpStartTime);
        final Long _tmpEndTime;
        if (_cursor.isNull(_cursorIndexOfEndTime)) {
          _tmpEndTime = null;
        } else {
          _tmpEndTime = _cursor.getLong(_cursorIndexOfEndTime);
        }
        _result.setEndTime(_tmpEndTime);
        final Long _tmpStartTimeDays;
        if (_cursor.isNull(_cursorIndexOfStartTimeDays)) {
          _tmpStartTimeDays = null;
        } else {
          _tmpStartTimeDays = _cursor.getLong(_cursorIndexOfStartTimeDays);
        }
        _result.setStartTimeDays(_tmpStartTimeDays);
        final Long _tmpEndTimeDays;
        if (_cursor.isNull(_cursorIndexOfEndTimeDays)) {
          _tmpEndTimeDays = null;
        } else {
          _tmpEndTimeDays = _cursor.getLong(_cursorIndexOfEndTimeDays);
        }
        _result.setEndTimeDays(_tmpEndTimeDays);
        final String _tmpBitmask;
        if (_cursor.isNull(_cursorIndexOfDaysBitmask)) {
          _tmpBitmask = null;
        } else {
          _tmpBitmask = _cursor.getString(_cursorIndexOfDaysBitmask);
        }
        _result.setDaysBitmask(_tmpBitmask);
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
        final String _tmpCategory1;
        if (_cursor.isNull(_cursorIndexOfCategory1)) {
          _tmpCategory1 = null;
        } else {
          _tmpCategory1 = _cursor.getString(_cursorIndexOfCategory1);
        }
        _result.setCategory1(_tmpCategory1);
        final String _tmpCategory2;
        if (_cursor.isNull(_cursorIndexOfCategory2)) {
          _tmpCategory2 = null;
        } else {
          _tmpCategory2 = _cursor.getString(_cursorIndexOfCategory2);
        }
        _result.setCategory2(_tmpCategory2);
        final long _tmpGarageId;
        _tmpGarageId = _cursor.getLong(_cursorIndexOfGarageId);
        _result.setGarageId(_tmpGarageId);
        final long _tmpEntranceId;
        _tmpEntranceId = _cursor.getLong(_cursorIndexOfEntranceId);
        _result.setEntranceId(_tmpEntranceId);
        final long _tmpFloorConnectionId;
        _tmpFloorConnectionId = _cursor.getLong(_cursorIndexOfFloorConnectionId);
        _result.setFloorConnectionId(_tmpFloorConnectionId);
        final String _tmpEpicIdentifier;
        if (_cursor.isNull(_cursorIndexOfEpicDepartmentId)) {
          _tmpEpicIdentifier = null;
        } else {
          _tmpEpicIdentifier = _cursor.getString(_cursorIndexOfEpicDepartmentId);
        }
        _result.setEpicDepartmentId(_tmpEpicIdentifier);
        final int _tmpIsAvailableViaTextSearch;
        _tmpIsAvailableViaTextSearch = _cursor.getInt(_cursorIndexOfAvailableViaTextSearch);
        _result.setAvailableViaTextSearch(_tmpIsAvailableViaTextSearch);
        final int _tmpIsShowInDirectory;
        _tmpIsShowInDirectory = _cursor.getInt(_cursorIndexOfShownInDirectory);
        _result.setShownInDirectory(_tmpIsShowInDirectory);
        final int _tmpIsReferencedInTurnbyturndirections;
        _tmpIsReferencedInTurnbyturndirections = _cursor.getInt(_cursorIndexOfReferencedInTurnByTurnDirections);
        _result.setReferencedInTurnByTurnDirections(_tmpIsReferencedInTurnbyturndirections);
        final int _tmpTextColor;
        _tmpTextColor = _cursor.getInt(_cursorIndexOfColor);
        _result.setColor(_tmpTextColor);
        final float _tmpTextSize;
        _tmpTextSize = _cursor.getFloat(_cursorIndexOfTextSize);
        _result.setTextSize(_tmpTextSize);
        final String _tmpTextString;
        if (_cursor.isNull(_cursorIndexOfText)) {
          _tmpTextString = null;
        } else {
          _tmpTextString = _cursor.getString(_cursorIndexOfText);
        }
        _result.setText(_tmpTextString);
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
        _tmp = _cursor.getInt(_cursorIndexOfStatic);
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
        final long _tmpRegion;
        _tmpRegion = _cursor.getLong(_cursorIndexOfRegionId);
        _result.setRegionId(_tmpRegion);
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
        final boolean _tmpCustomZoom;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfCustomZoom);
        _tmpCustomZoom = _tmp_3 != 0;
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
        // The server id read back equals the id that was asked for.
        _result.setServerId(_tmpServerId);
      } else {
        // A missing id gives null, so callers must handle absence themselves.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Deferred lookup by server_id. The id is bound now, and each subscription runs the query again,
  // so a label added after the Single was created is found by the next subscription.
  @Override
  public Single<CLabel> getByIdWithRx(final long id) {
    final String _sql = "SELECT * FROM floor_item_labels WHERE server_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The id is fixed into the pooled query at call time and is not rebound in call().
    _statement.bindLong(_argIndex, id);
    return RxRoom.createSingle(new Callable<CLabel>() {
      @Override
      public CLabel call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time");
          final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "end_time");
          final int _cursorIndexOfStartTimeDays = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time_days");
          final int _cursorIndexOfEndTimeDays = CursorUtil.getColumnIndexOrThrow(_cursor, "end_time_days");
          final int _cursorIndexOfDaysBitmask = CursorUtil.getColumnIndexOrThrow(_cursor, "bitmask");
          final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
          final int _cursorIndexOfPeople = CursorUtil.getColumnIndexOrThrow(_cursor, "people");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
          final int _cursorIndexOfCategory1 = CursorUtil.getColumnIndexOrThrow(_cursor, "category_1");
          final int _cursorIndexOfCategory2 = CursorUtil.getColumnIndexOrThrow(_cursor, "category_2");
          final int _cursorIndexOfGarageId = CursorUtil.getColumnIndexOrThrow(_cursor, "garage_id");
          final int _cursorIndexOfEntranceId = CursorUtil.getColumnIndexOrThrow(_cursor, "entrance_id");
          final int _cursorIndexOfFloorConnectionId = CursorUtil.getColumnIndexOrThrow(_cursor, "floor_connection_id");
          final int _cursorIndexOfEpicDepartmentId = CursorUtil.getColumnIndexOrThrow(_cursor, "epic_identifier");
          final int _cursorIndexOfAvailableViaTextSearch = CursorUtil.getColumnIndexOrThrow(_cursor, "is_available_via_text_search");
          final int _cursorIndexOfShownInDirectory = CursorUtil.getColumnIndexOrThrow(_cursor, "is_show_in_directory");
          final int _cursorIndexOfReferencedInTurnByTurnDirections = CursorUtil.getColumnIndexOrThrow(_cursor, "is_referenced_in_turnbyturndirections");
          final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "text_color");
          final int _cursorIndexOfTextSize = CursorUtil.getColumnIndexOrThrow(_cursor, "text_size");
          final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text_string");
          final int _cursorIndexOfFontName = CursorUtil.getColumnIndexOrThrow(_cursor, "font_name");
          final int _cursorIndexOfFontColor = CursorUtil.getColumnIndexOrThrow(_cursor, "font_color");
          final int _cursorIndexOfFontLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "font_location");
          final int _cursorIndexOfFontBackgroundImage = CursorUtil.getColumnIndexOrThrow(_cursor, "font_background_image");
          final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "width");
          final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
          final int _cursorIndexOfStatic = CursorUtil.getColumnIndexOrThrow(_cursor, "is_static");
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
          final int _cursorIndexOfCustomZoom = CursorUtil.getColumnIndexOrThrow(_cursor, "customZoom");
          final int _cursorIndexOfFloorId = CursorUtil.getColumnIndexOrThrow(_cursor, "floor");
          final int _cursorIndexOfBuildingId = CursorUtil.getColumnIndexOrThrow(_cursor, "floor_item_building_id");
          final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
          final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
          final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
          final CLabel _result;
          // When no row matches, control goes to the null branch and then to the exception below.
          if (_cursor.moveToFirst()) {
            final long _tmpFloor;
            _tmpFloor = _cursor.getLong(_cursorIndexOfFloorId);
            _result = new CLabel(_tmpFloor);
            final Long _tmpStartTime;
            if (_cursor.isNull(_cursorIndexOfStartTime)) {
              _tmpStartTime = null;
            } else {
              _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
            }
            _result.setStartTime(_tmpStartTime);
            final Long _tmpEndTime;
            if (_cursor.isNull(_cursorIndexOfEndTime)) {
              _tmpEndTime = null;
            } else {
              _tmpEndTime = _cursor.getLong(_cursorIndexOfEndTime);
            }
            _result.setEndTime(_tmpEndTime);
            final Long _tmpStartTimeDays;
            if (_cursor.isNull(_cursorIndexOfStartTimeDays)) {
              _tmpStartTimeDays = null;
            } else {
              _tmpStartTimeDays = _cursor.getLong(_cursorIndexOfStartTimeDays);
            }
            _result.setStartTimeDays(_tmpStartTimeDays);
            final Long _tmpEndTimeDays;
            if (_cursor.isNull(_cursorIndexOfEndTimeDays)) {
              _tmpEndTimeDays = null;
            } else {
              _tmpEndTimeDays = _cursor.getLong(_cursorIndexOfEndTimeDays);
            }
            _result.setEndTimeDays(_tmpEndTimeDays);
            final String _tmpBitmask;
            if (_cursor.isNull(_cursorIndexOfDaysBitmask)) {
              _tmpBitmask = null;
            } else {
              _tmpBitmask = _cursor.getString(_cursorIndexOfDaysBitmask);
            }
            _result.setDaysBitmask(_tmpBitmask);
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
            final String _tmpCategory1;
            if (_cursor.isNull(_cursorIndexOfCategory1)) {
              _tmpCategory1 = null;
            } else {
              _tmpCategory1 = _cursor.getString(_cursorIndexOfCategory1);
            }
            _result.setCategory1(_tmpCategory1);
            final String _tmpCategory2;
            if (_cursor.isNull(_cursorIndexOfCategory2)) {
              _tmpCategory2 = null;
            } else {
              _tmpCategory2 = _cursor.getString(_cursorIndexOfCategory2);
            }
            _result.setCategory2(_tmpCategory2);
            final long _tmpGarageId;
            _tmpGarageId = _cursor.getLong(_cursorIndexOfGarageId);
            _result.setGarageId(_tmpGarageId);
            final long _tmpEntranceId;
            _tmpEntranceId = _cursor.getLong(_cursorIndexOfEntranceId);
            _result.setEntranceId(_tmpEntranceId);
            final long _tmpFloorConnectionId;
            _tmpFloorConnectionId = _cursor.getLong(_cursorIndexOfFloorConnectionId);
            _result.setFloorConnectionId(_tmpFloorConnectionId);
            final String _tmpEpicIdentifier;
            if (_cursor.isNull(_cursorIndexOfEpicDepartmentId)) {
              _tmpEpicIdentifier = null;
            } else {
              _tmpEpicIdentifier = _cursor.getString(_cursorIndexOfEpicDepartmentId);
            }
            _result.setEpicDepartmentId(_tmpEpicIdentifier);
            final int _tmpIsAvailableViaTextSearch;
            _tmpIsAvailableViaTextSearch = _cursor.getInt(_cursorIndexOfAvailableViaTextSearch);
            _result.setAvailableViaTextSearch(_tmpIsAvailableViaTextSearch);
            final int _tmpIsShowInDirectory;
            _tmpIsShowInDirectory = _cursor.getInt(_cursorIndexOfShownInDirectory);
            _result.setShownInDirectory(_tmpIsShowInDirectory);
            final int _tmpIsReferencedInTurnbyturndirections;
            _tmpIsReferencedInTurnbyturndirections = _cursor.getInt(_cursorIndexOfReferencedInTurnByTurnDirections);
            _result.setReferencedInTurnByTurnDirections(_tmpIsReferencedInTurnbyturndirections);
            final int _tmpTextColor;
            _tmpTextColor = _cursor.getInt(_cursorIndexOfColor);
            _result.setColor(_tmpTextColor);
            final float _tmpTextSize;
            _tmpTextSize = _cursor.getFloat(_cursorIndexOfTextSize);
            _result.setTextSize(_tmpTextSize);
            final String _tmpTextString;
            if (_cursor.isNull(_cursorIndexOfText)) {
              _tmpTextString = null;
            } else {
              _tmpTextString = _cursor.getString(_cursorIndexOfText);
            }
            _result.setText(_tmpTextString);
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
            _tmp = _cursor.getInt(_cursorIndexOfStatic);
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
            final long _tmpRegion;
            _tmpRegion = _cursor.getLong(_cursorIndexOfRegionId);
            _result.setRegionId(_tmpRegion);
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
            final boolean _tmpCustomZoom;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfCustomZoom);
            _tmpCustomZoom = _tmp_3 != 0;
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
            // server_id is the last field set, which completes the object before it can be
            // emitted.
            _result.setServerId(_tmpServerId);
          } else {
            // A null result here is only a marker, because the check below turns it into an error
            // before anything is emitted.
            _result = null;
          }
          // A missing id reaches the subscriber as an EmptyResultSetException error rather than as
          // a success value. The message carries the SQL text with its placeholder, not the id.
          if (_result == null) {
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
          }
          return _result;
        } finally {
          // The cursor is closed on each run, whether or not a row was found.
          _cursor.close();
        }
      }

      // The id query goes back to the pool only when this callable is finalized by the garbage
      // collector.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Reports that no type converters are needed. Every column here maps directly to a primitive, a
  // boxed primitive or a String, as the bind and read code above shows.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
