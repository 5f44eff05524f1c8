/*
 * Maps WaitDownMusicInfo objects to rows of a thirteen-column SQLite table through greenDAO's
 * AbstractDao, which calls back into this class. Writes go from the entity through bindValues,
 * which fills a prepared insert or update statement by parameter index. Reads go from a cursor
 * through readKey and readEntity, which take the same columns by position. Four places must agree
 * on column order: the Properties ordinals, the CREATE TABLE list, the bind indices (ordinal + 1)
 * and the cursor offsets (offset + ordinal). After an insert, updateKeyAfterInsert writes the new
 * row id into my_id, so the entity can later be updated or deleted by key.
 */
package com.galdavik.mychild.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

import com.galdavik.mychild_tw.db.entity.WaitDownMusicInfo;

/**
 * DAO for table "WAIT_DOWN_MUSIC_INFO", laid out as greenDAO 3.2.2 generates it (no greenDAO plugin runs here).
 */
public class WaitDownMusicInfoDao extends AbstractDao<WaitDownMusicInfo, Long> {

    /**
     * createTable and dropTable repeat this name as a literal instead of reading the constant, so
     * a rename must change all three places.
     */
    public static final String TABLENAME = "WAIT_DOWN_MUSIC_INFO";

    /**
     * Properties of entity WaitDownMusicInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property holds its ordinal, Java type, field name, primary-key flag and column
         * name. Ordinal n is cursor offset n and bind index n + 1. Only My_id is flagged as the
         * key, in column MY_ID.
         */
        public final static Property My_id = new Property(0, Long.class, "my_id", true, "MY_ID");
        public final static Property Id = new Property(1, String.class, "id", false, "ID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Music_path = new Property(3, String.class, "music_path", false, "MUSIC_PATH");
        public final static Property Image_path = new Property(4, String.class, "image_path", false, "IMAGE_PATH");
        public final static Property Explain_path = new Property(5, String.class, "explain_path", false, "EXPLAIN_PATH");
        public final static Property CoverFile = new Property(6, String.class, "coverFile", false, "COVER_FILE");
        public final static Property Content = new Property(7, String.class, "content", false, "CONTENT");
        public final static Property Type = new Property(8, String.class, "type", false, "TYPE");
        public final static Property EncryptStatus = new Property(9, String.class, "encryptStatus", false, "ENCRYPT_STATUS");
        public final static Property Resource_music_id = new Property(10, String.class, "resource_music_id", false, "RESOURCE_MUSIC_ID");
        public final static Property CacheMusicPath = new Property(11, String.class, "cacheMusicPath", false, "CACHE_MUSIC_PATH");
        /**
         * Nullable Long, like the key: an unset value is stored as SQL NULL, not as 0.
         */
        public final static Property MusicDownId = new Property(12, Long.class, "musicDownId", false, "MUSIC_DOWN_ID");
    }

    public WaitDownMusicInfoDao(DaoConfig config) {
        super(config);
    }

    public WaitDownMusicInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // When ifNotExists is true, the statement does nothing if the table already exists. When
        // it is false, creating an existing table fails.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // With AUTOINCREMENT, SQLite assigns MY_ID a new, never-reused number when the key is NULL
        // on insert. The other twelve columns have no constraints, so any of them may be NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"WAIT_DOWN_MUSIC_INFO\" (" + //
                "\"MY_ID\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: my_id
                "\"ID\" TEXT," + // 1: id
                "\"NAME\" TEXT," + // 2: name
                "\"MUSIC_PATH\" TEXT," + // 3: music_path
                "\"IMAGE_PATH\" TEXT," + // 4: image_path
                "\"EXPLAIN_PATH\" TEXT," + // 5: explain_path
                "\"COVER_FILE\" TEXT," + // 6: coverFile
                "\"CONTENT\" TEXT," + // 7: content
                "\"TYPE\" TEXT," + // 8: type
                "\"ENCRYPT_STATUS\" TEXT," + // 9: encryptStatus
                "\"RESOURCE_MUSIC_ID\" TEXT," + // 10: resource_music_id
                "\"CACHE_MUSIC_PATH\" TEXT," + // 11: cacheMusicPath
                "\"MUSIC_DOWN_ID\" INTEGER);"); // 12: musicDownId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // When ifExists is false, dropping a table that is not there raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"WAIT_DOWN_MUSIC_INFO\"";
        db.execSQL(sql);
    }

    /**
     * Statements are reused, so clearBindings must come first. Without it, a null field would keep
     * the previous entity's value instead of becoming NULL.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, WaitDownMusicInfo entity) {
        stmt.clearBindings();

        // A null my_id leaves parameter 1 unbound, which SQLite reads as NULL, so AUTOINCREMENT
        // picks the key. A set my_id inserts under exactly that id.
        Long my_id = entity.getMy_id();
        if (my_id != null) {
            stmt.bindLong(1, my_id);
        }

        String id = entity.getId();
        if (id != null) {
            stmt.bindString(2, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }

        // Worked index: music_path has ordinal 3 in Properties, so it goes to parameter 4, the
        // fourth column, MUSIC_PATH.
        String music_path = entity.getMusic_path();
        if (music_path != null) {
            stmt.bindString(4, music_path);
        }

        String image_path = entity.getImage_path();
        if (image_path != null) {
            stmt.bindString(5, image_path);
        }

        String explain_path = entity.getExplain_path();
        if (explain_path != null) {
            stmt.bindString(6, explain_path);
        }

        String coverFile = entity.getCoverFile();
        if (coverFile != null) {
            stmt.bindString(7, coverFile);
        }

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(8, content);
        }

        String type = entity.getType();
        if (type != null) {
            stmt.bindString(9, type);
        }

        String encryptStatus = entity.getEncryptStatus();
        if (encryptStatus != null) {
            stmt.bindString(10, encryptStatus);
        }

        String resource_music_id = entity.getResource_music_id();
        if (resource_music_id != null) {
            stmt.bindString(11, resource_music_id);
        }

        String cacheMusicPath = entity.getCacheMusicPath();
        if (cacheMusicPath != null) {
            stmt.bindString(12, cacheMusicPath);
        }

        Long musicDownId = entity.getMusicDownId();
        if (musicDownId != null) {
            stmt.bindLong(13, musicDownId);
        }
    }

    /**
     * Same binding for Android's own SQLiteStatement, which greenDAO uses with the standard
     * platform database. Any column change must be made in both overloads.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, WaitDownMusicInfo entity) {
        stmt.clearBindings();

        Long my_id = entity.getMy_id();
        if (my_id != null) {
            stmt.bindLong(1, my_id);
        }

        String id = entity.getId();
        if (id != null) {
            stmt.bindString(2, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }

        String music_path = entity.getMusic_path();
        if (music_path != null) {
            stmt.bindString(4, music_path);
        }

        String image_path = entity.getImage_path();
        if (image_path != null) {
            stmt.bindString(5, image_path);
        }

        String explain_path = entity.getExplain_path();
        if (explain_path != null) {
            stmt.bindString(6, explain_path);
        }

        String coverFile = entity.getCoverFile();
        if (coverFile != null) {
            stmt.bindString(7, coverFile);
        }

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(8, content);
        }

        String type = entity.getType();
        if (type != null) {
            stmt.bindString(9, type);
        }

        String encryptStatus = entity.getEncryptStatus();
        if (encryptStatus != null) {
            stmt.bindString(10, encryptStatus);
        }

        String resource_music_id = entity.getResource_music_id();
        if (resource_music_id != null) {
            stmt.bindString(11, resource_music_id);
        }

        String cacheMusicPath = entity.getCacheMusicPath();
        if (cacheMusicPath != null) {
            stmt.bindString(12, cacheMusicPath);
        }

        Long musicDownId = entity.getMusicDownId();
        if (musicDownId != null) {
            stmt.bindLong(13, musicDownId);
        }
    }

    /**
     * Reads only the key cell and returns null when it is NULL. offset is where this entity's
     * columns begin in the row; a plain query on this table uses 0.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public WaitDownMusicInfo readEntity(Cursor cursor, int offset) {
        // The constructor's parameter order must match the column order. Each cell is checked with
        // isNull first, so NULL becomes a null field rather than whatever getLong or getString
        // would return for it.
        WaitDownMusicInfo entity = new WaitDownMusicInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // my_id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // music_path
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // image_path
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // explain_path
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // coverFile
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // content
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // type
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // encryptStatus
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // resource_music_id
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // cacheMusicPath
            cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12) // musicDownId
        );
        return entity;
    }

    /**
     * Overwrites every field of an existing object, my_id included, with the same offsets as the
     * constructor form. A NULL column sets its field to null rather than leaving the old value.
     */
    @Override
    public void readEntity(Cursor cursor, WaitDownMusicInfo entity, int offset) {
        entity.setMy_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMusic_path(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setImage_path(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setExplain_path(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setCoverFile(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setContent(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setType(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setEncryptStatus(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setResource_music_id(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setCacheMusicPath(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setMusicDownId(cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12));
    }

    /**
     * rowId is the id SQLite returned for the insert. MY_ID is an INTEGER PRIMARY KEY, so it
     * equals that row id. Example: if the largest id used so far is 41, the insert returns 42 and
     * my_id becomes 42.
     */
    @Override
    protected final Long updateKeyAfterInsert(WaitDownMusicInfo entity, long rowId) {
        entity.setMy_id(rowId);
        return rowId;
    }

    /**
     * Null-safe: a null entity gives a null key instead of an exception.
     */
    @Override
    public Long getKey(WaitDownMusicInfo entity) {
        if (entity != null) {
            return entity.getMy_id();
        } else {
            return null;
        }
    }

    /**
     * Unlike getKey, this dereferences the entity, so a null argument throws. A null my_id means
     * the object has no stored key yet.
     */
    @Override
    public boolean hasKey(WaitDownMusicInfo entity) {
        return entity.getMy_id() != null;
    }

    /**
     * Returns true, and this DAO does change entities in place: updateKeyAfterInsert sets my_id,
     * and the three-argument readEntity calls every setter.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
