/*
 * Maps FMSearchHistory objects to a two-column SQLite table that holds an auto-assigned integer
 * key and a keyword string. greenDAO's AbstractDao drives the class: createTable and dropTable
 * manage the schema, the two bindValues overloads copy an entity into a statement, readKey and the
 * readEntity methods rebuild objects from a cursor row, and updateKeyAfterInsert stores the
 * generated key on the entity. Each column's position must agree across the Properties ordinal,
 * the CREATE TABLE list, the bind index and the cursor offset.
 */
package com.galdavik.mychild.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

import com.galdavik.mychild.db.entity.FMSearchHistory;

/**
 * DAO for table "FMSEARCH_HISTORY", laid out as greenDAO 3.2.2 generates it (no greenDAO plugin runs here).
 */
public class FMSearchHistoryDao extends AbstractDao<FMSearchHistory, Long> {

    public static final String TABLENAME = "FMSEARCH_HISTORY";

    /**
     * Properties of entity FMSearchHistory.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the key, and its column is named _id, so hand-written SQL must use _id
         * rather than the property name id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Keyword = new Property(1, String.class, "keyword", false, "KEYWORD");
    }

    public FMSearchHistoryDao(DaoConfig config) {
        super(config);
    }

    public FMSearchHistoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS "FMSEARCH_HISTORY"
        // (...), so a second call on an existing table does nothing instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"FMSEARCH_HISTORY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"KEYWORD\" TEXT);"); // 1: keyword
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FMSEARCH_HISTORY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, FMSearchHistory entity) {
        // The statement can be reused for several entities; clearing first resets every parameter
        // to NULL, so a null keyword cannot keep the previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // SQLite parameters are 1-based, so ordinal 0 binds at index 1. A null id stays NULL,
            // and on insert SQLite assigns the next key.
            stmt.bindLong(1, id);
        }

        String keyword = entity.getKeyword();
        if (keyword != null) {
            stmt.bindString(2, keyword);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, FMSearchHistory entity) {
        // Binds exactly as the DatabaseStatement overload does. greenDAO picks one of the two by
        // the database it wraps, so both must change together.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String keyword = entity.getKeyword();
        if (keyword != null) {
            stmt.bindString(2, keyword);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the row, and it is above zero when a
        // query selects other columns first; the key sits at offset+0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public FMSearchHistory readEntity(Cursor cursor, int offset) {
        FMSearchHistory entity = new FMSearchHistory( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // keyword
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, FMSearchHistory entity, int offset) {
        // Refills an existing object instead of allocating a new one, so every holder of that
        // object sees the reloaded values.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setKeyword(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
    }

    @Override
    protected final Long updateKeyAfterInsert(FMSearchHistory entity, long rowId) {
        // Example: an insert with a null id lets SQLite pick row id 7. Because an INTEGER PRIMARY
        // KEY column is the row id, id becomes 7 and 7 is returned as the key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(FMSearchHistory entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(FMSearchHistory entity) {
        // Dereferences entity without a check, so the caller must pass a non-null entity;
        // greenDAO's save uses the result to choose between update and insert.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Marks the entity as changeable in place, which matches the setters used by the in-place
        // readEntity and by updateKeyAfterInsert.
        return true;
    }

}
