/*
 * Stores WaitDownVideoInfo objects in a six-column SQLite table for greenDAO. bindValues writes an
 * entity's fields into a prepared statement, readKey and readEntity turn a cursor row back into an
 * entity, and updateKeyAfterInsert hands the generated id back to the object. A Property ordinal,
 * the column position in createTable, the bind index minus one and the cursor offset beyond its
 * start all name the same column, so they must change together.
 */
package com.galdavik.mychild.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

import com.galdavik.mychild_tw.db.entity.WaitDownVideoInfo;

/**
 * DAO for table "WAIT_DOWN_VIDEO_INFO", laid out as greenDAO 3.2.2 generates it (no greenDAO plugin runs here).
 */
public class WaitDownVideoInfoDao extends AbstractDao<WaitDownVideoInfo, Long> {

    public static final String TABLENAME = "WAIT_DOWN_VIDEO_INFO";

    /**
     * Properties of entity WaitDownVideoInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The key field is id, but its column is named _id. The other columns use the field name
         * in upper snake case, so queries by column name must use _id for the key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property VideoId = new Property(1, String.class, "videoId", false, "VIDEO_ID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Image_path = new Property(3, String.class, "image_path", false, "IMAGE_PATH");
        public final static Property Video_path = new Property(4, String.class, "video_path", false, "VIDEO_PATH");
        public final static Property VideoDownId = new Property(5, Long.class, "videoDownId", false, "VIDEO_DOWN_ID");
    }

    public WaitDownVideoInfoDao(DaoConfig config) {
        super(config);
    }

    public WaitDownVideoInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id is an INTEGER PRIMARY KEY with AUTOINCREMENT, so it is the SQLite row id, and a NULL
        // key on insert gets a fresh number. Every other column accepts NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"WAIT_DOWN_VIDEO_INFO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"VIDEO_ID\" TEXT," + // 1: videoId
                "\"NAME\" TEXT," + // 2: name
                "\"IMAGE_PATH\" TEXT," + // 3: image_path
                "\"VIDEO_PATH\" TEXT," + // 4: video_path
                "\"VIDEO_DOWN_ID\" INTEGER);"); // 5: videoDownId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"WAIT_DOWN_VIDEO_INFO\"";
        db.execSQL(sql);
    }

    /**
     * Bindings left from the statement's previous use are cleared, so a null field ends up NULL
     * rather than keeping the last entity's value. Parameters run from 1 to 6, each one more than
     * its Property ordinal.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, WaitDownVideoInfo entity) {
        stmt.clearBindings();

        // id is bound only when present, which lets SQLite number a new row; a non-null id inserts
        // at that id.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String videoId = entity.getVideoId();
        if (videoId != null) {
            stmt.bindString(2, videoId);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }

        String image_path = entity.getImage_path();
        if (image_path != null) {
            stmt.bindString(4, image_path);
        }

        String video_path = entity.getVideo_path();
        if (video_path != null) {
            stmt.bindString(5, video_path);
        }

        // VIDEO_DOWN_ID is INTEGER, so bindLong is used. Index 6 is ordinal 5 plus one.
        Long videoDownId = entity.getVideoDownId();
        if (videoDownId != null) {
            stmt.bindLong(6, videoDownId);
        }
    }

    /**
     * Counterpart of the method above for the platform SQLiteStatement. Both must bind the same
     * fields at the same indices.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, WaitDownVideoInfo entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String videoId = entity.getVideoId();
        if (videoId != null) {
            stmt.bindString(2, videoId);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }

        String image_path = entity.getImage_path();
        if (image_path != null) {
            stmt.bindString(4, image_path);
        }

        String video_path = entity.getVideo_path();
        if (video_path != null) {
            stmt.bindString(5, video_path);
        }

        Long videoDownId = entity.getVideoDownId();
        if (videoDownId != null) {
            stmt.bindLong(6, videoDownId);
        }
    }

    /**
     * Offset + 0 is the _id column; a NULL there gives a null key.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public WaitDownVideoInfo readEntity(Cursor cursor, int offset) {
        // Arguments follow column order, id first and videoDownId last. The isNull checks keep
        // NULL cells as null fields.
        WaitDownVideoInfo entity = new WaitDownVideoInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // videoId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // image_path
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // video_path
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5) // videoDownId
        );
        return entity;
    }

    /**
     * Refills an existing object from the row. A field is set to null wherever its column is NULL.
     */
    @Override
    public void readEntity(Cursor cursor, WaitDownVideoInfo entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setVideoId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setImage_path(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setVideo_path(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setVideoDownId(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
    }

    /**
     * _id is an INTEGER PRIMARY KEY, so the row id SQLite returned equals the new key. Storing it
     * in id lets later updates and deletes find this row.
     */
    @Override
    protected final Long updateKeyAfterInsert(WaitDownVideoInfo entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(WaitDownVideoInfo entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * The entity must be non-null. The result is false while id is unset.
     */
    @Override
    public boolean hasKey(WaitDownVideoInfo entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
