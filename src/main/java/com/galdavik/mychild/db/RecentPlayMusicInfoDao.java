/*
 * Maps RecentPlayMusicInfo objects to an eleven-column SQLite table: an auto-assigned integer key
 * in MY_ID followed by ten text columns. greenDAO's AbstractDao calls into the class: createTable
 * and dropTable manage the schema, the bindValues overloads write an entity's fields into a
 * statement, readKey and the readEntity methods rebuild entities from cursor rows, and
 * updateKeyAfterInsert stores the generated key on the entity. Each column has the same position
 * in four places: the Properties ordinal, the CREATE TABLE list, the bind index minus one and the
 * cursor offset. Adding or moving a column therefore means editing both bindValues overloads and
 * both readEntity methods.
 */
package com.galdavik.mychild.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

import com.galdavik.mychild_tw.db.entity.RecentPlayMusicInfo;

/**
 * DAO for table "RECENT_PLAY_MUSIC_INFO", laid out as greenDAO 3.2.2 generates it (no greenDAO plugin runs here).
 */
public class RecentPlayMusicInfoDao extends AbstractDao<RecentPlayMusicInfo, Long> {

    /**
     * Must equal the quoted table name in createTable and dropTable, because queries built from
     * the constant and the schema have to name the same table.
     */
    public static final String TABLENAME = "RECENT_PLAY_MUSIC_INFO";

    /**
     * Properties of entity RecentPlayMusicInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The key is my_id, a Long. The id property on the next line is an ordinary text column,
         * so a lookup by key uses my_id, and a match on id needs a query on Properties.Id.
         */
        public final static Property My_id = new Property(0, Long.class, "my_id", true, "MY_ID");
        public final static Property Id = new Property(1, String.class, "id", false, "ID");
        public final static Property Resource_music_id = new Property(2, String.class, "resource_music_id", false, "RESOURCE_MUSIC_ID");
        public final static Property Type_name = new Property(3, String.class, "type_name", false, "TYPE_NAME");
        public final static Property Name = new Property(4, String.class, "name", false, "NAME");
        public final static Property Music_path = new Property(5, String.class, "music_path", false, "MUSIC_PATH");
        public final static Property Image_path = new Property(6, String.class, "image_path", false, "IMAGE_PATH");
        /**
         * The is_ flags are declared String and stored as TEXT, so a query condition on them
         * compares strings, not numbers or booleans.
         */
        public final static Property Is_buy = new Property(7, String.class, "is_buy", false, "IS_BUY");
        public final static Property Is_listen = new Property(8, String.class, "is_listen", false, "IS_LISTEN");
        public final static Property Is_sheet = new Property(9, String.class, "is_sheet", false, "IS_SHEET");
        public final static Property Is_explain = new Property(10, String.class, "is_explain", false, "IS_EXPLAIN");
    }

    public RecentPlayMusicInfoDao(DaoConfig config) {
        super(config);
    }

    /**
     * Both constructors only pass their arguments up; the session form also gives the base class
     * its owning DaoSession.
     */
    public RecentPlayMusicInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // The column order here fixes the cursor offsets read by readKey and readEntity, and MY_ID
        // must stay first. With AUTOINCREMENT, SQLite does not hand out the key of a deleted row
        // again.
        db.execSQL("CREATE TABLE " + constraint + "\"RECENT_PLAY_MUSIC_INFO\" (" + //
                "\"MY_ID\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: my_id
                "\"ID\" TEXT," + // 1: id
                "\"RESOURCE_MUSIC_ID\" TEXT," + // 2: resource_music_id
                "\"TYPE_NAME\" TEXT," + // 3: type_name
                "\"NAME\" TEXT," + // 4: name
                "\"MUSIC_PATH\" TEXT," + // 5: music_path
                "\"IMAGE_PATH\" TEXT," + // 6: image_path
                "\"IS_BUY\" TEXT," + // 7: is_buy
                "\"IS_LISTEN\" TEXT," + // 8: is_listen
                "\"IS_SHEET\" TEXT," + // 9: is_sheet
                "\"IS_EXPLAIN\" TEXT);"); // 10: is_explain
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Without IF EXISTS, SQLite reports an error when the table is missing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"RECENT_PLAY_MUSIC_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, RecentPlayMusicInfo entity) {
        // Clearing first sets every parameter to NULL. When this statement is reused for another
        // entity, a null field is then written as NULL instead of keeping the earlier entity's
        // value.
        stmt.clearBindings();

        Long my_id = entity.getMy_id();
        if (my_id != null) {
            // A null my_id is left unbound, so on insert SQLite chooses the next key; a set my_id
            // writes that exact key.
            stmt.bindLong(1, my_id);
        }

        String id = entity.getId();
        if (id != null) {
            // Each index is the property ordinal plus one: Id has ordinal 1 and binds at 2, and so
            // on up to is_explain at 11.
            stmt.bindString(2, id);
        }

        String resource_music_id = entity.getResource_music_id();
        if (resource_music_id != null) {
            stmt.bindString(3, resource_music_id);
        }

        String type_name = entity.getType_name();
        if (type_name != null) {
            stmt.bindString(4, type_name);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(5, name);
        }

        String music_path = entity.getMusic_path();
        if (music_path != null) {
            stmt.bindString(6, music_path);
        }

        String image_path = entity.getImage_path();
        if (image_path != null) {
            stmt.bindString(7, image_path);
        }

        String is_buy = entity.getIs_buy();
        if (is_buy != null) {
            stmt.bindString(8, is_buy);
        }

        String is_listen = entity.getIs_listen();
        if (is_listen != null) {
            stmt.bindString(9, is_listen);
        }

        String is_sheet = entity.getIs_sheet();
        if (is_sheet != null) {
            stmt.bindString(10, is_sheet);
        }

        String is_explain = entity.getIs_explain();
        if (is_explain != null) {
            stmt.bindString(11, is_explain);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, RecentPlayMusicInfo entity) {
        // Binds the same values at the same indexes as the DatabaseStatement overload. greenDAO
        // chooses between the two by the database type it wraps, so they must stay in step.
        stmt.clearBindings();

        Long my_id = entity.getMy_id();
        if (my_id != null) {
            stmt.bindLong(1, my_id);
        }

        String id = entity.getId();
        if (id != null) {
            stmt.bindString(2, id);
        }

        String resource_music_id = entity.getResource_music_id();
        if (resource_music_id != null) {
            stmt.bindString(3, resource_music_id);
        }

        String type_name = entity.getType_name();
        if (type_name != null) {
            stmt.bindString(4, type_name);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(5, name);
        }

        String music_path = entity.getMusic_path();
        if (music_path != null) {
            stmt.bindString(6, music_path);
        }

        String image_path = entity.getImage_path();
        if (image_path != null) {
            stmt.bindString(7, image_path);
        }

        String is_buy = entity.getIs_buy();
        if (is_buy != null) {
            stmt.bindString(8, is_buy);
        }

        String is_listen = entity.getIs_listen();
        if (is_listen != null) {
            stmt.bindString(9, is_listen);
        }

        String is_sheet = entity.getIs_sheet();
        if (is_sheet != null) {
            stmt.bindString(10, is_sheet);
        }

        String is_explain = entity.getIs_explain();
        if (is_explain != null) {
            stmt.bindString(11, is_explain);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset marks where this entity's columns start in the row, and it is above zero when the
        // query puts other columns first; MY_ID is at offset+0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public RecentPlayMusicInfo readEntity(Cursor cursor, int offset) {
        // Each column is tested with isNull before it is read, so a SQL NULL becomes a Java null.
        // The arguments follow the entity constructor's parameter order, which must match the
        // column order.
        RecentPlayMusicInfo entity = new RecentPlayMusicInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // my_id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // resource_music_id
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // type_name
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // name
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // music_path
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // image_path
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // is_buy
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // is_listen
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // is_sheet
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10) // is_explain
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, RecentPlayMusicInfo entity, int offset) {
        // Refills an existing object from the row rather than building a new one, so references to
        // that object see the reloaded values.
        entity.setMy_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setResource_music_id(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setType_name(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setMusic_path(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setImage_path(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setIs_buy(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setIs_listen(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setIs_sheet(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setIs_explain(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
    }

    @Override
    protected final Long updateKeyAfterInsert(RecentPlayMusicInfo entity, long rowId) {
        // Example: inserting with my_id null lets SQLite pick row id 12. MY_ID is an INTEGER
        // PRIMARY KEY and so is the row id, so my_id becomes 12 and 12 is returned as the key.
        entity.setMy_id(rowId);
        return rowId;
    }

    @Override
    public Long getKey(RecentPlayMusicInfo entity) {
        // Both a null entity and an entity that has not been inserted yet give null.
        if (entity != null) {
            return entity.getMy_id();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(RecentPlayMusicInfo entity) {
        // Reads entity without a null check, so the caller must pass a non-null entity; greenDAO's
        // save relies on the result to choose update or insert.
        return entity.getMy_id() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Declares the entity changeable in place, matching the setters called by the in-place
        // readEntity and by updateKeyAfterInsert.
        return true;
    }

}
