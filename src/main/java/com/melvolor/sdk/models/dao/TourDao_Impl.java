/*
 * Stores a building's tours in building_tours and reads them back by building. add writes every
 * CTour field with INSERT OR REPLACE. delete removes a row by server_id alone. getByBuilding
 * copies each matching row back into a new CTour. Writes run in their own transaction, and the
 * read closes its cursor and releases its pooled query in finally.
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

import com.melvolor.sdk.models.CTour;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Room implementation of TourDao over building_tours, keyed by server_id.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class TourDao_Impl implements TourDao {
  private final RoomDatabase __db;

  // Built once in the constructor; add uses it for every write.
  private final EntityInsertionAdapter<CTour> __insertionAdapterOfCTour;

  // Deletes by server_id; delete uses it.
  private final EntityDeletionOrUpdateAdapter<CTour> __deletionAdapterOfCTour;

  public TourDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCTour = new EntityInsertionAdapter<CTour>(__db) {
      @Override
      protected String createQuery() {
        // server_id, the key the delete matches on, is bound as given with no nullif. A 0 is
        // stored as 0, and a repeated server_id replaces the earlier tour in full.
        return "INSERT OR REPLACE INTO `building_tours` (`building`,`created_by`,`category`,`description`,`name`,`privacy`,`start_waypoint_id`,`end_waypoint_id`,`server_id`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, CTour value) {
        // The nine values are bound in the INSERT's column order. Reordering one side without the
        // other writes values into the wrong columns.
        stmt.bindLong(1, value.getBuildingId());
        stmt.bindLong(2, value.getCreatedBy());
        // Each nullable string becomes SQL NULL when absent, because bindString rejects null.
        if (value.getCategory() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getCategory());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDescription());
        }
        if (value.getName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getName());
        }
        if (value.getPrivacy() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getPrivacy());
        }
        // The waypoint ids are strings, bound with bindString, unlike the numeric ids.
        if (value.getStartWaypointId() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getStartWaypointId());
        }
        if (value.getEndWaypointId() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getEndWaypointId());
        }
        // server_id is the ninth and last placeholder.
        stmt.bindLong(9, value.getServerId());
      }
    };
    this.__deletionAdapterOfCTour = new EntityDeletionOrUpdateAdapter<CTour>(__db) {
      @Override
      protected String createQuery() {
        // Only server_id identifies the row. The other fields of the passed CTour are ignored, and
        // an unknown server_id deletes nothing.
        return "DELETE FROM `building_tours` WHERE `server_id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, CTour value) {
        stmt.bindLong(1, value.getServerId());
      }
    };
  }

  @Override
  public void add(final CTour tour) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The transaction commits only if the insert completes without throwing.
      __insertionAdapterOfCTour.insert(tour);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final CTour tour) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle runs the DELETE for this single tour inside the transaction.
      __deletionAdapterOfCTour.handle(tour);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<CTour> getByBuilding(final long buildingId) {
    // = rather than LIKE, so the building id must match exactly.
    final String _sql = "Select * from building_tours where building = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // buildingId is the only argument.
    _statement.bindLong(_argIndex, buildingId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are resolved by name once, before the loop. A missing column throws here
      // rather than on each row.
      final int _cursorIndexOfBuildingId = CursorUtil.getColumnIndexOrThrow(_cursor, "building");
      final int _cursorIndexOfCreatedBy = CursorUtil.getColumnIndexOrThrow(_cursor, "created_by");
      final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfPrivacy = CursorUtil.getColumnIndexOrThrow(_cursor, "privacy");
      final int _cursorIndexOfStartWaypointId = CursorUtil.getColumnIndexOrThrow(_cursor, "start_waypoint_id");
      final int _cursorIndexOfEndWaypointId = CursorUtil.getColumnIndexOrThrow(_cursor, "end_waypoint_id");
      final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
      // The list is sized to the row count; a building with no tours gives an empty list, not
      // null.
      final List<CTour> _result = new ArrayList<CTour>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final CTour _item;
        _item = new CTour();
        final long _tmpBuilding;
        // Numeric columns are read without a null check, so a NULL would come back as 0.
        _tmpBuilding = _cursor.getLong(_cursorIndexOfBuildingId);
        _item.setBuildingId(_tmpBuilding);
        final long _tmpCreatedBy;
        _tmpCreatedBy = _cursor.getLong(_cursorIndexOfCreatedBy);
        _item.setCreatedBy(_tmpCreatedBy);
        final String _tmpCategory;
        // String columns check isNull first, so a NULL stays null on the CTour.
        if (_cursor.isNull(_cursorIndexOfCategory)) {
          _tmpCategory = null;
        } else {
          _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
        }
        _item.setCategory(_tmpCategory);
        final String _tmpDescription;
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _tmpDescription = null;
        } else {
          _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        }
        _item.setDescription(_tmpDescription);
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        _item.setName(_tmpName);
        final String _tmpPrivacy;
        if (_cursor.isNull(_cursorIndexOfPrivacy)) {
          _tmpPrivacy = null;
        } else {
          _tmpPrivacy = _cursor.getString(_cursorIndexOfPrivacy);
        }
        _item.setPrivacy(_tmpPrivacy);
        final String _tmpStartWaypointId;
        if (_cursor.isNull(_cursorIndexOfStartWaypointId)) {
          _tmpStartWaypointId = null;
        } else {
          _tmpStartWaypointId = _cursor.getString(_cursorIndexOfStartWaypointId);
        }
        _item.setStartWaypointId(_tmpStartWaypointId);
        final String _tmpEndWaypointId;
        if (_cursor.isNull(_cursorIndexOfEndWaypointId)) {
          _tmpEndWaypointId = null;
        } else {
          _tmpEndWaypointId = _cursor.getString(_cursorIndexOfEndWaypointId);
        }
        _item.setEndWaypointId(_tmpEndWaypointId);
        final long _tmpServerId;
        // server_id is read back so the CTour can later be passed to delete.
        _tmpServerId = _cursor.getLong(_cursorIndexOfServerId);
        _item.setServerId(_tmpServerId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Returns the pooled query for reuse even if mapping threw.
      _statement.release();
    }
  }

  // CTour needs no type converters.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
