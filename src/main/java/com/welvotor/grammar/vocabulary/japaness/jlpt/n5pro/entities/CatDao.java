/*
 * Maps Cat entities to the CAT table for greenDAO. The Properties ordinals 0 to 3 match the
 * table's column order, the 1-based bind slots (1 to 4) and the cursor offsets used when reading.
 * attachEntity gives each managed Cat the session that Cat.getLessons needs to resolve its
 * lessons.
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
 * DAO for table "CAT".
*/
public class CatDao extends AbstractDao<Cat, Long> {

    public static final String TABLENAME = "CAT";

    /**
     * Properties of entity Cat.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key, stored in the column "_id".
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Parent_id = new Property(2, Long.class, "parent_id", false, "PARENT_ID");
        /**
         * A primitive int, so it is never null and is stored in a NOT NULL column.
         */
        public final static Property Published = new Property(3, int.class, "published", false, "PUBLISHED");
    }

    /**
     * Kept only so attachEntity can hand it to each Cat.
     */
    private DaoSession daoSession;

    public CatDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists, creating the table a second time leaves the existing one in place.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"CAT\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"TITLE\" TEXT," + // 1: title
                "\"PARENT_ID\" INTEGER," + // 2: parent_id
                "\"PUBLISHED\" INTEGER NOT NULL );"); // 3: published
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CAT\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Cat entity) {
        // Clearing first means a null field left unbound is written as NULL instead of a value
        // from the statement's previous use.
        stmt.clearBindings();
        Long id = entity.getId();
        // A null id is left unbound, and SQLite then picks the rowid that updateKeyAfterInsert
        // copies back.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
        Long parent_id = entity.getParent_id();
        if (parent_id != null) {
            stmt.bindLong(3, parent_id);
        }
        // published is always bound, defaulting to 0 when never set.
        stmt.bindLong(4, entity.getPublished());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Cat entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    protected final void attachEntity(Cat entity) {
        super.attachEntity(entity);
        // Without this session, Cat.getLessons throws DaoException.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Cat readEntity(Cursor cursor, int offset) {
        Cat entity = new Cat();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Cat entity, int offset) {
        // Columns are read at offset + ordinal. At offset 4, for a joined row, id comes from
        // column 4 and published from column 7.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setParent_id(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        // Read without a null check, since the column is NOT NULL.
        entity.setPublished(cursor.getInt(offset + 3));
    }

    @Override
    protected final Long updateKeyAfterInsert(Cat entity, long rowId) {
        // Writes the new rowid into the entity, so the Cat has its id right after insert.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Cat entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Cat entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true allows update() to be used on Cat rows.
        return true;
    }

}
