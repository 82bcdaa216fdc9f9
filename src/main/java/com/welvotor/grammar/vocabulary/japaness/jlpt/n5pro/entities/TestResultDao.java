/*
 * Maps TestResult objects to rows of the TEST_RESULT table and back for greenDAO. The Properties
 * ordinals, the column order in createTable and the cursor offsets in readEntity must stay
 * aligned, with bindValues shifted by one for 1-based statement parameters. Insert writes the new
 * row id back into the entity; unlike LessonDao, no relation query is kept here.
 */
package com.welvotor.grammar.vocabulary.japaness.jlpt.n5pro.entities;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "TEST_RESULT".
*/
public class TestResultDao extends AbstractDao<TestResult, Long> {

    public static final String TABLENAME = "TEST_RESULT";

    /**
     * Properties of entity TestResult.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Cat_id = new Property(1, Long.class, "cat_id", false, "CAT_ID");
        /**
         * Position and Result are ints, hence NOT NULL columns that bindValues always binds.
         */
        public final static Property Position = new Property(2, int.class, "position", false, "POSITION");
        public final static Property Result = new Property(3, int.class, "result", false, "RESULT");
        /**
         * Saved as epoch milliseconds; a null Date leaves the column NULL.
         */
        public final static Property Updated_at = new Property(4, java.util.Date.class, "updated_at", false, "UPDATED_AT");
    }

    public TestResultDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so creating the
        // table a second time does not fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"TEST_RESULT\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"CAT_ID\" INTEGER," + // 1: cat_id
                "\"POSITION\" INTEGER NOT NULL ," + // 2: position
                "\"RESULT\" INTEGER NOT NULL ," + // 3: result
                "\"UPDATED_AT\" INTEGER);"); // 4: updated_at
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TEST_RESULT\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, TestResult entity) {
        // The statement is reused across rows, and null fields below are left unbound, so clearing
        // stops a previous row's cat_id or date from leaking into this one.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        Long cat_id = entity.getCat_id();
        if (cat_id != null) {
            stmt.bindLong(2, cat_id);
        }
        stmt.bindLong(3, entity.getPosition());
        stmt.bindLong(4, entity.getResult());
        java.util.Date updated_at = entity.getUpdated_at();
        if (updated_at != null) {
            stmt.bindLong(5, updated_at.getTime());
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, TestResult entity) {
        // Wraps the raw Android statement so both overloads share the same binding code.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads column offset+0, the id; offset is where this entity's columns start in the
        // cursor.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public TestResult readEntity(Cursor cursor, int offset) {
        TestResult entity = new TestResult();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, TestResult entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCat_id(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setPosition(cursor.getInt(offset + 2));
        entity.setResult(cursor.getInt(offset + 3));
        // Reverses bindValues: a stored 90000 becomes new Date(90000), 90 seconds after the epoch.
        entity.setUpdated_at(cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)));
     }

    @Override
    protected final Long updateKeyAfterInsert(TestResult entity, long rowId) {
        // The id that SQLite assigned to the INTEGER PRIMARY KEY column becomes the entity's key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(TestResult entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(TestResult entity) {
        // An entity without an id counts as not yet stored; a null entity throws here.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
