/*
 * Maps Draft objects to rows of the DRAFT table. The Long key is stored in _id, and CREATE_TIME is
 * the one non-key INTEGER column. The six columns keep one order across Properties, createTable,
 * both bindValues overloads and both readEntity overloads. Binding copies getters into statement
 * parameters, reading copies cursor columns from an offset into the constructor or setters, and
 * updateKeyAfterInsert gives a newly inserted entity its id.
 */
package com.galdavik.mychild.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

import com.galdavik.mychild.db.entity.Draft;

/**
 * DAO for table "DRAFT", laid out as greenDAO 3.2.2 generates it (no greenDAO plugin runs here).
 */
public class DraftDao extends AbstractDao<Draft, Long> {

    public static final String TABLENAME = "DRAFT";

    /**
     * Properties of entity Draft.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Create_time is a Long like the key but is not flagged as the key, so it is bound and
         * read as an ordinary nullable number.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Content = new Property(1, String.class, "content", false, "CONTENT");
        public final static Property Create_time = new Property(2, Long.class, "create_time", false, "CREATE_TIME");
        public final static Property Resources = new Property(3, String.class, "resources", false, "RESOURCES");
        public final static Property Type = new Property(4, String.class, "type", false, "TYPE");
        public final static Property PictureType = new Property(5, String.class, "pictureType", false, "PICTURE_TYPE");
    }

    /**
     * This form leaves the DAO without a session; DaoSession uses the two-argument constructor.
     */
    public DraftDao(DaoConfig config) {
        super(config);
    }

    public DraftDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // When ifNotExists is true, the CREATE becomes a no-op if DRAFT already exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"DRAFT\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"CONTENT\" TEXT," + // 1: content
                "\"CREATE_TIME\" INTEGER," + // 2: create_time
                "\"RESOURCES\" TEXT," + // 3: resources
                "\"TYPE\" TEXT," + // 4: type
                "\"PICTURE_TYPE\" TEXT);"); // 5: pictureType
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // When ifExists is false, dropping a table that is not there is an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DRAFT\"";
        db.execSQL(sql);
    }

    /**
     * clearBindings comes first so that a null field, which is skipped below, is written as NULL
     * rather than reusing a value bound for a previous entity.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, Draft entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(2, content);
        }

        // CREATE_TIME is an INTEGER column, so it goes through bindLong at index 3; a null value
        // stays NULL.
        Long create_time = entity.getCreate_time();
        if (create_time != null) {
            stmt.bindLong(3, create_time);
        }

        String resources = entity.getResources();
        if (resources != null) {
            stmt.bindString(4, resources);
        }

        String type = entity.getType();
        if (type != null) {
            stmt.bindString(5, type);
        }

        String pictureType = entity.getPictureType();
        if (pictureType != null) {
            stmt.bindString(6, pictureType);
        }
    }

    /**
     * Same bindings as the DatabaseStatement overload, but on Android's SQLiteStatement; keep both
     * identical.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Draft entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(2, content);
        }

        Long create_time = entity.getCreate_time();
        if (create_time != null) {
            stmt.bindLong(3, create_time);
        }

        String resources = entity.getResources();
        if (resources != null) {
            stmt.bindString(4, resources);
        }

        String type = entity.getType();
        if (type != null) {
            stmt.bindString(5, type);
        }

        String pictureType = entity.getPictureType();
        if (pictureType != null) {
            stmt.bindString(6, pictureType);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Draft readEntity(Cursor cursor, int offset) {
        // Field i comes from column offset + i. With offset 0, create_time is read with getLong
        // from column 2, and a NULL there becomes null rather than a number.
        Draft entity = new Draft( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // content
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // create_time
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // resources
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // type
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // pictureType
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Draft entity, int offset) {
        // Overwrites every field of the existing instance, key included, from the same positions.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setContent(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCreate_time(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setResources(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setType(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPictureType(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
    }

    /**
     * Copies the row id from the insert into id, so the Draft carries the key of its new row.
     */
    @Override
    protected final Long updateKeyAfterInsert(Draft entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Draft entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * The entity must not be null here; false means it has no key yet.
     */
    @Override
    public boolean hasKey(Draft entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // True matches the setter calls made in the in-place readEntity and in
        // updateKeyAfterInsert.
        return true;
    }

}
