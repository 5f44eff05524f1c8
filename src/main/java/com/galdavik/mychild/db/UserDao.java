/*
 * Maps User objects to a thirteen-column SQLite table: an auto-assigned integer key in _id
 * followed by twelve text columns. greenDAO's AbstractDao drives the class: createTable and
 * dropTable manage the schema, the bindValues overloads fill insert and update statements from an
 * entity, readKey and the readEntity methods build entities from cursor rows, and
 * updateKeyAfterInsert copies the generated key back. The Properties ordinals, the CREATE TABLE
 * column order, the statement indexes and the cursor offsets must stay aligned, so adding or
 * reordering a column means editing each of them.
 */
package com.galdavik.mychild.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

import com.galdavik.mychild.db.entity.User;

/**
 * DAO for table "USER", laid out as greenDAO 3.2.2 generates it (no greenDAO plugin runs here).
 */
public class UserDao extends AbstractDao<User, Long> {

    /**
     * Must match the quoted name "USER" in createTable and dropTable.
     */
    public static final String TABLENAME = "USER";

    /**
     * Properties of entity User.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The key column is _id and holds the Long id. user_id on the next line is a separate text
         * column, so searching by user_id needs a query on Properties.User_id rather than a key
         * lookup.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property User_id = new Property(1, String.class, "user_id", false, "USER_ID");
        public final static Property Token = new Property(2, String.class, "token", false, "TOKEN");
        public final static Property Role = new Property(3, String.class, "role", false, "ROLE");
        public final static Property Account = new Property(4, String.class, "account", false, "ACCOUNT");
        public final static Property Name = new Property(5, String.class, "name", false, "NAME");
        public final static Property Photourl = new Property(6, String.class, "photourl", false, "PHOTOURL");
        public final static Property Background_path = new Property(7, String.class, "background_path", false, "BACKGROUND_PATH");
        public final static Property Personal_sign = new Property(8, String.class, "personal_sign", false, "PERSONAL_SIGN");
        public final static Property MyFollow = new Property(9, String.class, "myFollow", false, "MY_FOLLOW");
        /**
         * MyFollow and Myfans are Strings stored as TEXT, so ordering by them in a query sorts as
         * text: for example, "10" comes before "9".
         */
        public final static Property Myfans = new Property(10, String.class, "myfans", false, "MYFANS");
        public final static Property Is_follow = new Property(11, String.class, "is_follow", false, "IS_FOLLOW");
        public final static Property Status = new Property(12, String.class, "status", false, "STATUS");
    }

    public UserDao(DaoConfig config) {
        super(config);
    }

    public UserDao(DaoConfig config, DaoSession daoSession) {
        // Both constructors only pass their arguments up; the session form also binds the DAO to
        // its DaoSession.
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // The column order fixes the cursor offsets used by readKey and readEntity, with _id first
        // at offset 0. With AUTOINCREMENT, SQLite never gives a deleted row's key to a new row.
        db.execSQL("CREATE TABLE " + constraint + "\"USER\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"USER_ID\" TEXT," + // 1: user_id
                "\"TOKEN\" TEXT," + // 2: token
                "\"ROLE\" TEXT," + // 3: role
                "\"ACCOUNT\" TEXT," + // 4: account
                "\"NAME\" TEXT," + // 5: name
                "\"PHOTOURL\" TEXT," + // 6: photourl
                "\"BACKGROUND_PATH\" TEXT," + // 7: background_path
                "\"PERSONAL_SIGN\" TEXT," + // 8: personal_sign
                "\"MY_FOLLOW\" TEXT," + // 9: myFollow
                "\"MYFANS\" TEXT," + // 10: myfans
                "\"IS_FOLLOW\" TEXT," + // 11: is_follow
                "\"STATUS\" TEXT);"); // 12: status
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Without IF EXISTS, SQLite raises an error if the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, User entity) {
        // The statement can serve several entities in turn. Clearing resets all thirteen
        // parameters to NULL, so a field that is null on this user is stored as NULL and not as
        // the previous user's value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // A null id is left unbound, so on insert SQLite assigns a new key; a non-null id
            // targets exactly that row.
            stmt.bindLong(1, id);
        }

        String user_id = entity.getUser_id();
        if (user_id != null) {
            // Each index is the property ordinal plus one: user_id with ordinal 1 binds at 2, and
            // status with ordinal 12 binds at 13.
            stmt.bindString(2, user_id);
        }

        String token = entity.getToken();
        if (token != null) {
            stmt.bindString(3, token);
        }

        String role = entity.getRole();
        if (role != null) {
            stmt.bindString(4, role);
        }

        String account = entity.getAccount();
        if (account != null) {
            stmt.bindString(5, account);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(6, name);
        }

        String photourl = entity.getPhotourl();
        if (photourl != null) {
            stmt.bindString(7, photourl);
        }

        String background_path = entity.getBackground_path();
        if (background_path != null) {
            stmt.bindString(8, background_path);
        }

        String personal_sign = entity.getPersonal_sign();
        if (personal_sign != null) {
            stmt.bindString(9, personal_sign);
        }

        String myFollow = entity.getMyFollow();
        if (myFollow != null) {
            stmt.bindString(10, myFollow);
        }

        String myfans = entity.getMyfans();
        if (myfans != null) {
            stmt.bindString(11, myfans);
        }

        String is_follow = entity.getIs_follow();
        if (is_follow != null) {
            stmt.bindString(12, is_follow);
        }

        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(13, status);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, User entity) {
        // Repeats the DatabaseStatement overload with the same indexes. greenDAO calls the one
        // that fits the wrapped database, so the two must be edited together.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String user_id = entity.getUser_id();
        if (user_id != null) {
            stmt.bindString(2, user_id);
        }

        String token = entity.getToken();
        if (token != null) {
            stmt.bindString(3, token);
        }

        String role = entity.getRole();
        if (role != null) {
            stmt.bindString(4, role);
        }

        String account = entity.getAccount();
        if (account != null) {
            stmt.bindString(5, account);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(6, name);
        }

        String photourl = entity.getPhotourl();
        if (photourl != null) {
            stmt.bindString(7, photourl);
        }

        String background_path = entity.getBackground_path();
        if (background_path != null) {
            stmt.bindString(8, background_path);
        }

        String personal_sign = entity.getPersonal_sign();
        if (personal_sign != null) {
            stmt.bindString(9, personal_sign);
        }

        String myFollow = entity.getMyFollow();
        if (myFollow != null) {
            stmt.bindString(10, myFollow);
        }

        String myfans = entity.getMyfans();
        if (myfans != null) {
            stmt.bindString(11, myfans);
        }

        String is_follow = entity.getIs_follow();
        if (is_follow != null) {
            stmt.bindString(12, is_follow);
        }

        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(13, status);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this user's columns begin in the cursor row, and it is above zero when
        // other columns are selected first; _id is at offset+0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public User readEntity(Cursor cursor, int offset) {
        // Every column is checked with isNull before reading, so a SQL NULL becomes a Java null.
        // The arguments follow the User constructor's parameter order, which must match the column
        // order.
        User entity = new User( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // user_id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // token
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // role
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // account
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // name
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // photourl
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // background_path
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // personal_sign
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // myFollow
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // myfans
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // is_follow
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12) // status
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, User entity, int offset) {
        // Refreshes an existing User in place instead of creating a new one, so all references to
        // it see the reloaded fields.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUser_id(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setToken(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setRole(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAccount(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setPhotourl(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setBackground_path(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setPersonal_sign(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setMyFollow(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setMyfans(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setIs_follow(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setStatus(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
    }

    @Override
    protected final Long updateKeyAfterInsert(User entity, long rowId) {
        // Example: inserting a user with a null id makes SQLite pick row id 4. _id is an INTEGER
        // PRIMARY KEY and so equals the row id, so id becomes 4 and 4 is returned as the key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(User entity) {
        // Both a null entity and a user that has not been inserted yet give null.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(User entity) {
        // Reads entity with no null check, so the caller must supply a non-null user; greenDAO's
        // save uses the result to pick update or insert.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Declares User changeable in place, matching the setters used by the in-place readEntity
        // and by updateKeyAfterInsert.
        return true;
    }

}
