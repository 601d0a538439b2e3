/*
 * Stores building notification records in SQLite through Room. The constructor prepares reusable
 * statements for an upsert, a delete by id, a soft delete by building and a wipe of the table, and
 * each write method runs its statement inside its own transaction. Read methods bind their
 * arguments to a pooled query and map each cursor row, column by column, into a new
 * CBuildingNotification. They close the cursor and return the query to the pool in finally blocks.
 * The deleted column is a soft-delete flag: deleteNotification sets it and get filters on it,
 * while getAll and getByBuilding return rows whatever its value.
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

import com.melvolor.sdk.internal.models.CBuildingNotification;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class BuildingNotificationDao_Impl implements BuildingNotificationDao {
    // Shared database handle used by every statement and query below.
    private final RoomDatabase db;

    // Upsert adapter; Room reuses its single compiled statement for every row of a batch.
    private final EntityInsertionAdapter<CBuildingNotification> insertionAdapterOfCBuildingNotification;

    private final EntityDeletionOrUpdateAdapter<CBuildingNotification> deletionAdapterOfCBuildingNotification;

    private final SharedSQLiteStatement preparedStmtOfDeleteNotification;

    private final SharedSQLiteStatement preparedStmtOfClear;

    public BuildingNotificationDao_Impl(RoomDatabase __db) {
        this.db = __db;
        this.insertionAdapterOfCBuildingNotification = new EntityInsertionAdapter<CBuildingNotification>(__db) {
            @Override
            protected String createQuery() {
                // INSERT OR REPLACE replaces a stored row that conflicts on a unique key instead
                // of failing, so adding an entity whose id is already stored overwrites that row.
                // nullif turns an id of 0 into NULL, so an entity with id 0 is written with a NULL
                // id rather than replacing a stored row with id 0, while id 15 is bound as 15.
                return "INSERT OR REPLACE INTO `building_notifications` (`building`,`id`,`timestamp`,`total_times_shown`,`daily_times_shown`,`deleted`,`user_id`) VALUES (?,nullif(?, 0),?,?,?,?,?)";
            }

            @Override
            protected void bind(SupportSQLiteStatement stmt, CBuildingNotification value) {
                // Parameter positions follow the column list in the query above; changing one
                // without the other shifts values into the wrong columns.
                stmt.bindLong(1, value.getBuildingId());
                stmt.bindLong(2, value.getId());
                stmt.bindLong(3, value.getTimestamp());
                stmt.bindLong(4, value.getTotalTimesShown());
                stmt.bindLong(5, value.getDailyTimesShown());
                // SQLite has no boolean type, so the flag is stored as 1 or 0.
                final int _tmp = value.isDeleted() ? 1 : 0;
                stmt.bindLong(6, _tmp);
                stmt.bindLong(7, value.getUserId());
            }
        };
        this.deletionAdapterOfCBuildingNotification = new EntityDeletionOrUpdateAdapter<CBuildingNotification>(__db) {
            @Override
            protected String createQuery() {
                // Rows are matched on id alone, so the other fields of the entity passed in are
                // ignored.
                return "DELETE FROM `building_notifications` WHERE `id` = ?";
            }

            @Override
            protected void bind(SupportSQLiteStatement stmt, CBuildingNotification value) {
                stmt.bindLong(1, value.getId());
            }
        };
        this.preparedStmtOfDeleteNotification = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // This is a soft delete matched by building, not by id: rows stay in the table
                // with deleted set to 1.
                final String _query = "Update building_notifications set deleted = 1 where building = ?";
                return _query;
            }
        };
        this.preparedStmtOfClear = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Removes every row for every user, soft-deleted ones included.
                final String _query = "Delete from building_notifications";
                return _query;
            }
        };
    }

    @Override
    public void addAll(List<CBuildingNotification> cContainers) {
        // Room's guard against running this blocking call from within a suspending transaction; it
        // throws in that case.
        this.db.assertNotSuspendingTransaction();
        this.db.beginTransaction();
        try {
            // The whole list is written in one transaction, so a failure on any row rolls back the
            // rows of the batch already written, and an empty list writes nothing.
            this.insertionAdapterOfCBuildingNotification.insert(cContainers);
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }
    }

    @Override
    public void add(CBuildingNotification cContainer) {
        this.db.assertNotSuspendingTransaction();
        this.db.beginTransaction();
        try {
            this.insertionAdapterOfCBuildingNotification.insert(cContainer);
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }
    }

    @Override
    public void delete(CBuildingNotification cContainer) {
        this.db.assertNotSuspendingTransaction();
        this.db.beginTransaction();
        try {
            // The count of removed rows is discarded, so an entity whose id is not stored passes
            // silently.
            this.deletionAdapterOfCBuildingNotification.handle(cContainer);
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }
    }

    @Override
    public void deleteNotification(long id) {
        this.db.assertNotSuspendingTransaction();
        // acquire hands out the shared compiled statement, and the outer finally must release it
        // even when the update throws. Otherwise the statement stays locked and every later call
        // compiles a fresh one.
        final SupportSQLiteStatement _stmt = this.preparedStmtOfDeleteNotification.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, id);
        try {
            this.db.beginTransaction();
            try {
                _stmt.executeUpdateDelete();
                this.db.setTransactionSuccessful();
            } finally {
                this.db.endTransaction();
            }
        } finally {
            this.preparedStmtOfDeleteNotification.release(_stmt);
        }
    }

    @Override
    public void clear() {
        this.db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = this.preparedStmtOfClear.acquire();
        try {
            this.db.beginTransaction();
            try {
                _stmt.executeUpdateDelete();
                this.db.setTransactionSuccessful();
            } finally {
                this.db.endTransaction();
            }
        } finally {
            this.preparedStmtOfClear.release(_stmt);
        }
    }

    @Override
    public List<CBuildingNotification> getAll() {
        final String _sql = "Select * from building_notifications";
        // Pooled query with no arguments; release in the finally block returns it to Room's pool.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        this.db.assertNotSuspendingTransaction();
        // false turns off Room's copying of the cursor, and null means the query takes no
        // cancellation signal.
        final Cursor _cursor = DBUtil.query(this.db, _statement, false, null);
        try {
            // Each column index is looked up once before the loop, and the lookup throws if the
            // result lacks that column.
            final int _cursorIndexOfBuildingId = CursorUtil.getColumnIndexOrThrow(_cursor, "building");
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
            final int _cursorIndexOfTotalTimesShown = CursorUtil.getColumnIndexOrThrow(_cursor, "total_times_shown");
            final int _cursorIndexOfDailyTimesShown = CursorUtil.getColumnIndexOrThrow(_cursor, "daily_times_shown");
            final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
            // Sized to the row count; an empty table yields an empty list, never null.
            final List<CBuildingNotification> _result = new ArrayList<CBuildingNotification>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final CBuildingNotification _item;
                _item = new CBuildingNotification();
                _item.setBuildingId(_cursor.getLong(_cursorIndexOfBuildingId));
                _item.setId(_cursor.getLong(_cursorIndexOfId));
                _item.setTimestamp(_cursor.getLong(_cursorIndexOfTimestamp));
                _item.setTotalTimesShown(_cursor.getInt(_cursorIndexOfTotalTimesShown));
                _item.setDailyTimesShown(_cursor.getInt(_cursorIndexOfDailyTimesShown));
                final boolean _tmpDeleted;
                // Any nonzero stored value reads as true, so a stored 2 would also come back as
                // deleted.
                _tmpDeleted = _cursor.getInt(_cursorIndexOfDeleted) != 0;
                _item.setDeleted(_tmpDeleted);
                _item.setUserId(_cursor.getLong(_cursorIndexOfUserId));
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public CBuildingNotification get(long serverId) {
        // Only soft-deleted rows of the given building match. If none exists the method returns
        // null; with several, only the first row the query yields is returned, since no order is
        // given.
        final String _sql = "Select * from building_notifications where deleted = 1 and building = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, serverId);
        this.db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.db, _statement, false, null);
        try {
            final int _cursorIndexOfBuildingId = CursorUtil.getColumnIndexOrThrow(_cursor, "building");
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
            final int _cursorIndexOfTotalTimesShown = CursorUtil.getColumnIndexOrThrow(_cursor, "total_times_shown");
            final int _cursorIndexOfDailyTimesShown = CursorUtil.getColumnIndexOrThrow(_cursor, "daily_times_shown");
            final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
            final CBuildingNotification _result;
            if(_cursor.moveToFirst()) {
                _result = new CBuildingNotification();
                _result.setBuildingId(_cursor.getLong(_cursorIndexOfBuildingId));
                _result.setId(_cursor.getLong(_cursorIndexOfId));
                _result.setTimestamp(_cursor.getLong(_cursorIndexOfTimestamp));
                _result.setTotalTimesShown(_cursor.getInt(_cursorIndexOfTotalTimesShown));
                _result.setDailyTimesShown(_cursor.getInt(_cursorIndexOfDailyTimesShown));
                final boolean _tmpDeleted;
                _tmpDeleted = _cursor.getInt(_cursorIndexOfDeleted) != 0;
                _result.setDeleted(_tmpDeleted);
                _result.setUserId(_cursor.getLong(_cursorIndexOfUserId));
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public CBuildingNotification getByBuilding(long building, long userId) {
        // Matches building and user together, whatever the deleted flag; the result is null when
        // no row matches and the first row otherwise.
        final String _sql = "Select * from building_notifications where building = ? and user_id = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, building);
        _argIndex = 2;
        _statement.bindLong(_argIndex, userId);
        this.db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.db, _statement, false, null);
        try {
            final int _cursorIndexOfBuildingId = CursorUtil.getColumnIndexOrThrow(_cursor, "building");
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
            final int _cursorIndexOfTotalTimesShown = CursorUtil.getColumnIndexOrThrow(_cursor, "total_times_shown");
            final int _cursorIndexOfDailyTimesShown = CursorUtil.getColumnIndexOrThrow(_cursor, "daily_times_shown");
            final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
            final CBuildingNotification _result;
            if(_cursor.moveToFirst()) {
                _result = new CBuildingNotification();
                _result.setBuildingId(_cursor.getLong(_cursorIndexOfBuildingId));
                _result.setId(_cursor.getLong(_cursorIndexOfId));
                _result.setTimestamp(_cursor.getLong(_cursorIndexOfTimestamp));
                _result.setTotalTimesShown(_cursor.getInt(_cursorIndexOfTotalTimesShown));
                _result.setDailyTimesShown(_cursor.getInt(_cursorIndexOfDailyTimesShown));
                final boolean _tmpDeleted;
                _tmpDeleted = _cursor.getInt(_cursorIndexOfDeleted) != 0;
                _result.setDeleted(_tmpDeleted);
                _result.setUserId(_cursor.getLong(_cursorIndexOfUserId));
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<CBuildingNotification> loadItems(SupportSQLiteQuery query) {
        this.db.assertNotSuspendingTransaction();
        final Cursor data = DBUtil.query(db, query, false, null);
        try {
            List<CBuildingNotification> ans = new ArrayList<>(data.getCount());
            while (data.moveToNext()) {
                ans.add(__entityCursorConverter_comMelvolorSdkInternalModelsCBuildingNotification(data));
            }
            return ans;
        } finally {
            data.close();
        }
    }

    // Room asks each DAO for the type converters it needs; none are needed here because every
    // column maps to a long, int or boolean.
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    // Columns absent from a raw query's result are left at their defaults.
    private CBuildingNotification __entityCursorConverter_comMelvolorSdkInternalModelsCBuildingNotification(Cursor cursor) {
        // getColumnIndex returns -1 instead of throwing, and the checks below rely on that; a
        // query selecting only id and building sets just those two fields.
        final int _cursorIndexOfBuildingId = CursorUtil.getColumnIndex(cursor, "building");
        final int _cursorIndexOfId = CursorUtil.getColumnIndex(cursor, "id");
        final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndex(cursor, "timestamp");
        final int _cursorIndexOfTotalTimesShown = CursorUtil.getColumnIndex(cursor, "total_times_shown");
        final int _cursorIndexOfDailyTimesShown = CursorUtil.getColumnIndex(cursor, "daily_times_shown");
        final int _cursorIndexOfDeleted = CursorUtil.getColumnIndex(cursor, "deleted");
        final int _cursorIndexOfUserId = CursorUtil.getColumnIndex(cursor, "user_id");
        final CBuildingNotification _entity = new CBuildingNotification();
        if (_cursorIndexOfBuildingId != -1) {
            _entity.setBuildingId(cursor.getLong(_cursorIndexOfBuildingId));
        }
        if (_cursorIndexOfId != -1) {
            _entity.setId(cursor.getLong(_cursorIndexOfId));
        }
        if (_cursorIndexOfTimestamp != -1) {
            _entity.setTimestamp(cursor.getLong(_cursorIndexOfTimestamp));
        }
        if (_cursorIndexOfTotalTimesShown != -1) {
            _entity.setTotalTimesShown(cursor.getInt(_cursorIndexOfTotalTimesShown));
        }
        if (_cursorIndexOfDailyTimesShown != -1) {
            _entity.setDailyTimesShown(cursor.getInt(_cursorIndexOfDailyTimesShown));
        }
        if (_cursorIndexOfDeleted != -1) {
            _entity.setDeleted(cursor.getInt(_cursorIndexOfDeleted) != 0);
        }
        if (_cursorIndexOfUserId != -1) {
            _entity.setUserId(cursor.getLong(_cursorIndexOfUserId));
        }
        return _entity;
    }
}
