/*
 * Stores building categories through Room, keyed by server_id. The constructor prepares an upsert
 * statement and a delete-by-server-id statement, and each write runs inside its own transaction.
 * Reads map the name and server_id columns into new CBuildingCategory objects, passing the name to
 * the constructor and setting the server id afterwards. getWithRx binds its query at once but runs
 * it only on subscription, and it turns an empty result into an error rather than null.
 */
package com.melvolor.sdk.models.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.rxjava3.EmptyResultSetException;
import androidx.room.rxjava3.RxRoom;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.melvolor.sdk.models.CBuildingCategory;

import io.reactivex.rxjava3.core.Single;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class BuildingsCategoryDao_Impl implements BuildingsCategoryDao {
    private final RoomDatabase db;

    private final EntityInsertionAdapter<CBuildingCategory> insertionAdapterOfCBuildingCategory;

    private final EntityDeletionOrUpdateAdapter<CBuildingCategory> deletionAdapterOfCBuildingCategory;

    public BuildingsCategoryDao_Impl(RoomDatabase __db) {
        this.db = __db;
        this.insertionAdapterOfCBuildingCategory = new EntityInsertionAdapter<CBuildingCategory>(__db) {
            @Override
            protected String createQuery() {
                // Any uniqueness conflict replaces the stored row instead of failing the insert.
                return "INSERT OR REPLACE INTO `building_categories` (`name`,`server_id`) VALUES (?,?)";
            }

            @Override
            protected void bind(SupportSQLiteStatement stmt, CBuildingCategory value) {
                // A null name is bound with bindNull, so the column holds SQL NULL, which the
                // readers map back to a null name.
                if (value.getName() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getName());
                }
                stmt.bindLong(2, value.getServerId());
            }
        };
        this.deletionAdapterOfCBuildingCategory = new EntityDeletionOrUpdateAdapter<CBuildingCategory>(__db) {
            @Override
            protected String createQuery() {
                // Deletion matches on server_id only, so a stale name in the entity passed in does
                // not matter.
                return "DELETE FROM `building_categories` WHERE `server_id` = ?";
            }

            @Override
            protected void bind(SupportSQLiteStatement stmt, CBuildingCategory value) {
                stmt.bindLong(1, value.getServerId());
            }
        };
    }

    @Override
    public void addAll(List<CBuildingCategory> cContainers) {
        this.db.assertNotSuspendingTransaction();
        this.db.beginTransaction();
        try {
            // One transaction covers the whole batch, so a failing row rolls back the rows already
            // written.
            this.insertionAdapterOfCBuildingCategory.insert(cContainers);
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }
    }

    @Override
    public void add(CBuildingCategory cContainer) {
        this.db.assertNotSuspendingTransaction();
        this.db.beginTransaction();
        try {
            this.insertionAdapterOfCBuildingCategory.insert(cContainer);
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }
    }

    @Override
    public void delete(CBuildingCategory cContainer) {
        this.db.assertNotSuspendingTransaction();
        this.db.beginTransaction();
        try {
            this.deletionAdapterOfCBuildingCategory.handle(cContainer);
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }
    }

    @Override
    public List<CBuildingCategory> getAll() {
        final String _sql = "Select * from building_categories";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        this.db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.db, _statement, false, null);
        try {
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
            final List<CBuildingCategory> _result = new ArrayList<CBuildingCategory>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final CBuildingCategory _item;
                final String _tmpName;
                // isNull is checked first so that a NULL column comes back as a null name.
                if (_cursor.isNull(_cursorIndexOfName)) {
                    _tmpName = null;
                } else {
                    _tmpName = _cursor.getString(_cursorIndexOfName);
                }
                _item = new CBuildingCategory(_tmpName);
                _item.setServerId(_cursor.getLong(_cursorIndexOfServerId));
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public CBuildingCategory get(long serverId) {
        // LIKE compares the text forms of both sides, and a number contains no wildcard
        // characters, so server id 42 matches only rows whose server_id reads as 42. The method
        // returns null when nothing matches and the first row otherwise.
        final String _sql = "Select * from building_categories where server_id like ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, serverId);
        this.db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.db, _statement, false, null);
        try {
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
            final CBuildingCategory _result;
            if(_cursor.moveToFirst()) {
                final String _tmpName;
                if (_cursor.isNull(_cursorIndexOfName)) {
                    _tmpName = null;
                } else {
                    _tmpName = _cursor.getString(_cursorIndexOfName);
                }
                _result = new CBuildingCategory(_tmpName);
                _result.setServerId(_cursor.getLong(_cursorIndexOfServerId));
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
    public Single<CBuildingCategory> getWithRx(long serverId) {
        final String _sql = "Select * from building_categories where server_id like ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, serverId);
        // The statement is bound now, but the query runs inside the callable on each subscription,
        // so every subscriber reads the table as it is at that moment.
        return RxRoom.createSingle(new Callable<CBuildingCategory>() {
            @Override
            public CBuildingCategory call() throws Exception {
                final Cursor _cursor = DBUtil.query(BuildingsCategoryDao_Impl.this.db, _statement, false, null);
                try {
                    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                    final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
                    final CBuildingCategory _result;
                    if(_cursor.moveToFirst()) {
                        final String _tmpName;
                        if (_cursor.isNull(_cursorIndexOfName)) {
                            _tmpName = null;
                        } else {
                            _tmpName = _cursor.getString(_cursorIndexOfName);
                        }
                        _result = new CBuildingCategory(_tmpName);
                        _result.setServerId(_cursor.getLong(_cursorIndexOfServerId));
                    } else {
                        _result = null;
                    }
                    // A Single cannot emit null, so an empty result is signalled as
                    // EmptyResultSetException carrying the SQL text.
                    if (_result == null) {
                        throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
                    }
                    return _result;
                } finally {
                    // Only the cursor is closed per run, because the bound statement must survive
                    // for later subscriptions.
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // The pooled statement goes back to the pool only when the callable is garbage
                // collected. Each later subscription reuses the same bound statement, so releasing
                // it after the first run would return it while it is still needed.
                _statement.release();
            }
        });
    }

    // No type converters are needed, because name is a String and server_id a long.
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
