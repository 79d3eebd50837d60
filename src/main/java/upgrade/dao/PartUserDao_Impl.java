/*
 * Stores, changes and reads PartData rows in the PartData table of a Room database. The
 * constructor builds four statements: an insert for all eleven columns, a delete by uid, a
 * full-row update keyed by uid, and a shared statement that empties the table. The write methods
 * run these statements inside a database transaction, so a batch is saved only when no exception
 * escapes. The read methods run SELECTs on partdata by seq, by pidx, or over all rows. They turn
 * each cursor row into a PartData by passing level to the constructor and setting every other
 * column through setters. SQLite matches table names without regard to case, so PartData and
 * partdata name the same table.
 */
package upgrade.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import network.model.PartData;

/**
 * Each public method first calls assertNotSuspendingTransaction on the shared database and only
 * then touches a statement or cursor.
 */
public final class PartUserDao_Impl implements PartUserDao {
    /**
     * Database that owns the connection and the transactions; the constructor passes it to every
     * adapter and statement.
     */
    private final RoomDatabase __db;

    /**
     * Holds the insert SQL, which binds all eleven columns of a PartData in the order the column
     * list gives.
     */
    private final EntityInsertionAdapter<PartData> __insertionAdapterOfPartData;

    /**
     * Holds the delete SQL; it reads only uid from each object, and every other field is ignored.
     */
    private final EntityDeletionOrUpdateAdapter<PartData> __deletionAdapterOfPartData;

    /**
     * Holds the update SQL, which rewrites every column of the row whose uid matches the object's
     * uid.
     */
    private final EntityDeletionOrUpdateAdapter<PartData> __updateAdapterOfPartData;

    /**
     * Holds one reusable DELETE with no WHERE clause; delete() borrows it with acquire and must
     * hand it back with release.
     */
    private final SharedSQLiteStatement __preparedStmtOfDelete;

    public PartUserDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfPartData = new EntityInsertionAdapter<PartData>(__db) {
            @Override
            public String createQuery() {
                // nullif(?, 0) turns a uid of 0 into NULL, so an object whose uid is still 0 is
                // not stored with 0 as its key. Under OR ABORT, a constraint conflict makes the
                // insert throw. Because insert() then skips setTransactionSuccessful, the whole
                // batch rolls back.
                return "INSERT OR ABORT INTO `PartData` (`uid`,`idx`,`name`,`pidx`,`duty`,`user_name`,`seq`,`json`,`level`,`position`,`expanded`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, PartData value) {
                stmt.bindLong(1, value.getUid());
                stmt.bindLong(2, value.getIdx());
                if (value.getPartName() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getPartName());
                }
                stmt.bindLong(4, value.getPIdx());
                if (value.getDuty() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getDuty());
                }
                if (value.getUserName() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getUserName());
                }
                stmt.bindLong(7, value.getSeq());
                if (value.getJson() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getJson());
                }
                stmt.bindLong(9, value.getLevel());
                stmt.bindLong(10, value.getPosition());
                final int _tmp;
                // The boolean is stored as an integer, 1 for true and 0 for false. The readers
                // below map any value other than 0 back to true.
                _tmp = value.isExpanded() ? 1 : 0;
                stmt.bindLong(11, _tmp);
            }
        };
        this.__deletionAdapterOfPartData = new EntityDeletionOrUpdateAdapter<PartData>(__db) {
            @Override
            public String createQuery() {
                // Rows are matched by uid alone. A uid that no row has deletes nothing and raises
                // no error.
                return "DELETE FROM `PartData` WHERE `uid` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, PartData value) {
                stmt.bindLong(1, value.getUid());
            }
        };
        this.__updateAdapterOfPartData = new EntityDeletionOrUpdateAdapter<PartData>(__db) {
            @Override
            public String createQuery() {
                // The twelfth parameter is the WHERE key. uid appears both in the SET list and in
                // the WHERE clause.
                return "UPDATE OR ABORT `PartData` SET `uid` = ?,`idx` = ?,`name` = ?,`pidx` = ?,`duty` = ?,`user_name` = ?,`seq` = ?,`json` = ?,`level` = ?,`position` = ?,`expanded` = ? WHERE `uid` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, PartData value) {
                stmt.bindLong(1, value.getUid());
                stmt.bindLong(2, value.getIdx());
                if (value.getPartName() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getPartName());
                }
                stmt.bindLong(4, value.getPIdx());
                if (value.getDuty() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getDuty());
                }
                if (value.getUserName() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getUserName());
                }
                stmt.bindLong(7, value.getSeq());
                if (value.getJson() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getJson());
                }
                stmt.bindLong(9, value.getLevel());
                stmt.bindLong(10, value.getPosition());
                final int _tmp;
                _tmp = value.isExpanded() ? 1 : 0;
                stmt.bindLong(11, _tmp);
                // The WHERE key is the same uid that was bound at position 1. For example, an
                // object with uid 7 rewrites only the row with uid 7, and uid 7 stays as it was.
                // The key column cannot be changed through update().
                stmt.bindLong(12, value.getUid());
            }
        };
        this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // With no WHERE clause, this removes every row in partdata.
                final String _query = "DELETE FROM partdata";
                return _query;
            }
        };
    }

    @Override
    public void insert(PartData... parts) {
        // The adapter may insert the objects one by one, but the transaction makes the batch all
        // or nothing. If the third object fails, the first two are rolled back as well.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfPartData.insert(parts);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void delete(PartData... parts) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // handleMultiple runs the delete once per object and counts the affected rows. The
            // count is not returned, so a caller cannot tell how many objects matched a row.
            __deletionAdapterOfPartData.handleMultiple(parts);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void update(PartData... parts) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Objects whose uid matches no row change nothing. The others are each rewritten in
            // full within the one transaction.
            __updateAdapterOfPartData.handleMultiple(parts);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void delete() {
        __db.assertNotSuspendingTransaction();
        // The shared statement is acquired before the transaction begins. It is released in the
        // finally block after endTransaction, so it goes back for reuse even when the delete
        // throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
        __db.beginTransaction();
        try {
            // executeUpdateDelete returns the number of rows removed, and that number is dropped
            // here.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDelete.release(_stmt);
        }
    }

    @Override
    public PartData get(final int seq) {
        // Looks up a row by seq, not by uid. Only the first row the cursor yields is returned, and
        // null is returned when none match.
        final String _sql = "SELECT * FROM partdata WHERE seq = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // seq goes in as the query's single parameter, index 1. The statement was acquired from
        // Room's pool with room for exactly one argument.
        _statement.bindLong(_argIndex, seq);
        __db.assertNotSuspendingTransaction();
        // Runs the query on the calling thread without a cancellation signal. The cursor stays
        // open until the finally block below closes it.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Column positions are looked up by name once, before any row is read. If the table
            // has no column of that name, getColumnIndexOrThrow throws.
            final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
            final int _cursorIndexOfIdx = CursorUtil.getColumnIndexOrThrow(_cursor, "idx");
            final int _cursorIndexOfPartName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfPIdx = CursorUtil.getColumnIndexOrThrow(_cursor, "pidx");
            final int _cursorIndexOfDuty = CursorUtil.getColumnIndexOrThrow(_cursor, "duty");
            final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "user_name");
            final int _cursorIndexOfSeq = CursorUtil.getColumnIndexOrThrow(_cursor, "seq");
            final int _cursorIndexOfJson = CursorUtil.getColumnIndexOrThrow(_cursor, "json");
            final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "level");
            final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "position");
            final int _cursorIndexOfExpanded = CursorUtil.getColumnIndexOrThrow(_cursor, "expanded");
            final PartData _result;
            // moveToFirst is false on an empty result, so the else branch returns null rather than
            // an empty object.
            if(_cursor.moveToFirst()) {
                final int _tmpLevel;
                _tmpLevel = _cursor.getInt(_cursorIndexOfLevel);
                // level is the one value given to the constructor. The remaining columns are
                // copied in with setters, in no order that matters.
                _result = new PartData(_tmpLevel);
                final int _tmpUid;
                _tmpUid = _cursor.getInt(_cursorIndexOfUid);
                _result.setUid(_tmpUid);
                final int _tmpIdx;
                _tmpIdx = _cursor.getInt(_cursorIndexOfIdx);
                _result.setIdx(_tmpIdx);
                final String _tmpPartName;
                // getString returns null for a NULL column, so the nulls that insert wrote with
                // bindNull come back as null.
                _tmpPartName = _cursor.getString(_cursorIndexOfPartName);
                _result.setPartName(_tmpPartName);
                final int _tmpPIdx;
                _tmpPIdx = _cursor.getInt(_cursorIndexOfPIdx);
                _result.setPIdx(_tmpPIdx);
                final String _tmpDuty;
                _tmpDuty = _cursor.getString(_cursorIndexOfDuty);
                _result.setDuty(_tmpDuty);
                final String _tmpUserName;
                _tmpUserName = _cursor.getString(_cursorIndexOfUserName);
                _result.setUserName(_tmpUserName);
                final int _tmpSeq;
                _tmpSeq = _cursor.getInt(_cursorIndexOfSeq);
                _result.setSeq(_tmpSeq);
                final String _tmpJson;
                _tmpJson = _cursor.getString(_cursorIndexOfJson);
                _result.setJson(_tmpJson);
                final int _tmpPosition;
                _tmpPosition = _cursor.getInt(_cursorIndexOfPosition);
                _result.setPosition(_tmpPosition);
                final boolean _tmpExpanded;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfExpanded);
                // Any value other than 0 reads as true. For example, 1 gives true and 0 gives
                // false.
                _tmpExpanded = _tmp != 0;
                _result.setExpanded(_tmpExpanded);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // Closing the cursor and releasing the query both happen in finally, so the pooled
            // RoomSQLiteQuery goes back to its pool even if mapping a row throws.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<PartData> get() {
        // Reads every row. There is no ORDER BY, so the list's order is whatever SQLite returns.
        final String _sql = "SELECT * FROM partdata";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
            final int _cursorIndexOfIdx = CursorUtil.getColumnIndexOrThrow(_cursor, "idx");
            final int _cursorIndexOfPartName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfPIdx = CursorUtil.getColumnIndexOrThrow(_cursor, "pidx");
            final int _cursorIndexOfDuty = CursorUtil.getColumnIndexOrThrow(_cursor, "duty");
            final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "user_name");
            final int _cursorIndexOfSeq = CursorUtil.getColumnIndexOrThrow(_cursor, "seq");
            final int _cursorIndexOfJson = CursorUtil.getColumnIndexOrThrow(_cursor, "json");
            final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "level");
            final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "position");
            final int _cursorIndexOfExpanded = CursorUtil.getColumnIndexOrThrow(_cursor, "expanded");
            // The list is sized to the cursor's row count before the loop starts. An empty table
            // gives an empty list, never null.
            final List<PartData> _result = new ArrayList<PartData>(_cursor.getCount());
            // moveToNext starts before the first row, so the loop visits each row exactly once.
            while(_cursor.moveToNext()) {
                final PartData _item;
                final int _tmpLevel;
                _tmpLevel = _cursor.getInt(_cursorIndexOfLevel);
                _item = new PartData(_tmpLevel);
                final int _tmpUid;
                _tmpUid = _cursor.getInt(_cursorIndexOfUid);
                _item.setUid(_tmpUid);
                final int _tmpIdx;
                _tmpIdx = _cursor.getInt(_cursorIndexOfIdx);
                _item.setIdx(_tmpIdx);
                final String _tmpPartName;
                _tmpPartName = _cursor.getString(_cursorIndexOfPartName);
                _item.setPartName(_tmpPartName);
                final int _tmpPIdx;
                _tmpPIdx = _cursor.getInt(_cursorIndexOfPIdx);
                _item.setPIdx(_tmpPIdx);
                final String _tmpDuty;
                _tmpDuty = _cursor.getString(_cursorIndexOfDuty);
                _item.setDuty(_tmpDuty);
                final String _tmpUserName;
                _tmpUserName = _cursor.getString(_cursorIndexOfUserName);
                _item.setUserName(_tmpUserName);
                final int _tmpSeq;
                _tmpSeq = _cursor.getInt(_cursorIndexOfSeq);
                _item.setSeq(_tmpSeq);
                final String _tmpJson;
                _tmpJson = _cursor.getString(_cursorIndexOfJson);
                _item.setJson(_tmpJson);
                final int _tmpPosition;
                _tmpPosition = _cursor.getInt(_cursorIndexOfPosition);
                _item.setPosition(_tmpPosition);
                final boolean _tmpExpanded;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfExpanded);
                _tmpExpanded = _tmp != 0;
                _item.setExpanded(_tmpExpanded);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<PartData> getChildren(final int pIdx) {
        // Returns every row whose pidx equals the argument, read with the same column mapping as
        // get(int). An empty list comes back when no row has that pidx.
        final String _sql = "SELECT * FROM partdata WHERE pidx = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, pIdx);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
            final int _cursorIndexOfIdx = CursorUtil.getColumnIndexOrThrow(_cursor, "idx");
            final int _cursorIndexOfPartName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfPIdx = CursorUtil.getColumnIndexOrThrow(_cursor, "pidx");
            final int _cursorIndexOfDuty = CursorUtil.getColumnIndexOrThrow(_cursor, "duty");
            final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "user_name");
            final int _cursorIndexOfSeq = CursorUtil.getColumnIndexOrThrow(_cursor, "seq");
            final int _cursorIndexOfJson = CursorUtil.getColumnIndexOrThrow(_cursor, "json");
            final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "level");
            final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "position");
            final int _cursorIndexOfExpanded = CursorUtil.getColumnIndexOrThrow(_cursor, "expanded");
            // The list is sized to the row count, and an empty result gives an empty list, not
            // null.
            final List<PartData> _result = new ArrayList<PartData>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final PartData _item;
                final int _tmpLevel;
                _tmpLevel = _cursor.getInt(_cursorIndexOfLevel);
                _item = new PartData(_tmpLevel);
                final int _tmpUid;
                _tmpUid = _cursor.getInt(_cursorIndexOfUid);
                _item.setUid(_tmpUid);
                final int _tmpIdx;
                _tmpIdx = _cursor.getInt(_cursorIndexOfIdx);
                _item.setIdx(_tmpIdx);
                final String _tmpPartName;
                _tmpPartName = _cursor.getString(_cursorIndexOfPartName);
                _item.setPartName(_tmpPartName);
                final int _tmpPIdx;
                _tmpPIdx = _cursor.getInt(_cursorIndexOfPIdx);
                _item.setPIdx(_tmpPIdx);
                final String _tmpDuty;
                _tmpDuty = _cursor.getString(_cursorIndexOfDuty);
                _item.setDuty(_tmpDuty);
                final String _tmpUserName;
                _tmpUserName = _cursor.getString(_cursorIndexOfUserName);
                _item.setUserName(_tmpUserName);
                final int _tmpSeq;
                _tmpSeq = _cursor.getInt(_cursorIndexOfSeq);
                _item.setSeq(_tmpSeq);
                final String _tmpJson;
                _tmpJson = _cursor.getString(_cursorIndexOfJson);
                _item.setJson(_tmpJson);
                final int _tmpPosition;
                _tmpPosition = _cursor.getInt(_cursorIndexOfPosition);
                _item.setPosition(_tmpPosition);
                final boolean _tmpExpanded;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfExpanded);
                _tmpExpanded = _tmp != 0;
                _item.setExpanded(_tmpExpanded);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
