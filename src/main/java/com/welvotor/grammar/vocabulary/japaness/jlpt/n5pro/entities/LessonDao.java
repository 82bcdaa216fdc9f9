/*
 * Maps Lesson objects to rows of the LESSON table and back for greenDAO. Each Properties ordinal
 * doubles as the column's position in the CREATE TABLE statement and as its offset in readEntity,
 * while bindValues uses ordinal plus one because statement parameters are 1-based; adding or
 * reordering a column means changing all three together. Inserts write the row id back into the
 * entity, and _queryCat_Lessons serves Cat's lessons list through one cached, parameterised query.
 */
package com.welvotor.grammar.vocabulary.japaness.jlpt.n5pro.entities;

import java.util.List;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * DAO for table "LESSON".
*/
public class LessonDao extends AbstractDao<Lesson, Long> {

    public static final String TABLENAME = "LESSON";

    /**
     * Properties of entity Lesson.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Only Id is marked as primary key; its column "_id" is an INTEGER PRIMARY KEY, so SQLite
         * assigns it on insert when it is left unbound.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Thumbnail = new Property(2, String.class, "thumbnail", false, "THUMBNAIL");
        public final static Property Intro = new Property(3, String.class, "intro", false, "INTRO");
        public final static Property Content = new Property(4, String.class, "content", false, "CONTENT");
        public final static Property Cat_id = new Property(5, Long.class, "cat_id", false, "CAT_ID");
        /**
         * Published, Liked and Numb_liked are primitives, so their columns are NOT NULL and
         * bindValues binds them every time.
         */
        public final static Property Published = new Property(6, int.class, "published", false, "PUBLISHED");
        public final static Property Liked = new Property(7, boolean.class, "liked", false, "LIKED");
        public final static Property Numb_liked = new Property(8, int.class, "numb_liked", false, "NUMB_LIKED");
        /**
         * Stored as epoch milliseconds in an INTEGER column, not as text.
         */
        public final static Property Updated_at = new Property(9, java.util.Date.class, "updated_at", false, "UPDATED_AT");
    }

    /**
     * Built on first use by _queryCat_Lessons and reused afterwards; creation is guarded by the
     * DAO's monitor.
     */
    private Query<Lesson> cat_LessonsQuery;

    public LessonDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, creating over an existing table does nothing instead of raising
        // an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"LESSON\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"TITLE\" TEXT," + // 1: title
                "\"THUMBNAIL\" TEXT," + // 2: thumbnail
                "\"INTRO\" TEXT," + // 3: intro
                "\"CONTENT\" TEXT," + // 4: content
                "\"CAT_ID\" INTEGER," + // 5: cat_id
                "\"PUBLISHED\" INTEGER NOT NULL ," + // 6: published
                "\"LIKED\" INTEGER NOT NULL ," + // 7: liked
                "\"NUMB_LIKED\" INTEGER NOT NULL ," + // 8: numb_liked
                "\"UPDATED_AT\" INTEGER);"); // 9: updated_at
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LESSON\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Lesson entity) {
        // Clearing first matters because the statement is reused: a null field below is simply not
        // bound, so without this it would keep the previous entity's value instead of becoming
        // NULL.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
        String thumbnail = entity.getThumbnail();
        if (thumbnail != null) {
            stmt.bindString(3, thumbnail);
        }
        String intro = entity.getIntro();
        if (intro != null) {
            stmt.bindString(4, intro);
        }
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(5, content);
        }
        Long cat_id = entity.getCat_id();
        if (cat_id != null) {
            stmt.bindLong(6, cat_id);
        }
        stmt.bindLong(7, entity.getPublished());
        // Booleans become 1 or 0; readEntity maps any nonzero value back to true.
        stmt.bindLong(8, entity.getLiked() ? 1L: 0L);
        stmt.bindLong(9, entity.getNumb_liked());
        java.util.Date updated_at = entity.getUpdated_at();
        if (updated_at != null) {
            // A Date 1000 ms after the epoch is stored as 1000; readEntity rebuilds it with new
            // Date(1000).
            stmt.bindLong(10, updated_at.getTime());
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Lesson entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first of this entity's columns; offset lets the cursor hold other columns
        // before it, as in joined queries.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Lesson readEntity(Cursor cursor, int offset) {
        Lesson entity = new Lesson();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Lesson entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setThumbnail(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setIntro(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setContent(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCat_id(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        // No null check here because these columns are NOT NULL and always hold a value.
        entity.setPublished(cursor.getInt(offset + 6));
        entity.setLiked(cursor.getShort(offset + 7) != 0);
        entity.setNumb_liked(cursor.getInt(offset + 8));
        entity.setUpdated_at(cursor.isNull(offset + 9) ? null : new java.util.Date(cursor.getLong(offset + 9)));
     }

    @Override
    protected final Long updateKeyAfterInsert(Lesson entity, long rowId) {
        // Gives the entity the id SQLite chose, so a later update or delete of the same object
        // finds its row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Lesson entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Lesson entity) {
        // The entity must be non-null; only getKey tolerates null.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /** Internal query to resolve the "lessons" to-many relationship of Cat. */
    public List<Lesson> _queryCat_Lessons(Long cat_id) {
        synchronized (this) {
            if (cat_LessonsQuery == null) {
                QueryBuilder<Lesson> queryBuilder = queryBuilder();
                // eq(null) only reserves parameter 0; the real category id is set on each call
                // below.
                queryBuilder.where(Properties.Cat_id.eq(null));
                cat_LessonsQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives each thread its own copy of the shared query, so setting the
        // parameter here does not race with other threads using cat_LessonsQuery.
        Query<Lesson> query = cat_LessonsQuery.forCurrentThread();
        query.setParameter(0, cat_id);
        return query.list();
    }

}
