/*
 * Sets up the greenDAO schema. The constructor registers each DAO class against one database at
 * SCHEMA_VERSION, and newSession hands the collected configs to a DaoSession. createAllTables runs
 * each DAO's table creation, and OpenHelper calls it when a new database is created. OpenHelper is
 * abstract, so a subclass of it is the class that gets instantiated.
 */
package com.galdavik.mychild.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 1): knows all DAOs, laid out as greenDAO 3.2.2 generates it
 * (no greenDAO plugin runs here).
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * The same value goes to DAO registration and to the open helper. Raising it makes the helper
     * treat existing databases as needing an upgrade.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // With ifNotExists true, each CREATE TABLE skips a table that already exists. With false,
        // it fails if the table is already there.
        DownMusicInfoDao.createTable(db, ifNotExists);
        DownVideoInfoDao.createTable(db, ifNotExists);
        DraftDao.createTable(db, ifNotExists);
        FMSearchHistoryDao.createTable(db, ifNotExists);
        RecentPlayMusicInfoDao.createTable(db, ifNotExists);
        TemporaryMusicInfoDao.createTable(db, ifNotExists);
        UserDao.createTable(db, ifNotExists);
        WaitDownMusicInfoDao.createTable(db, ifNotExists);
        WaitDownVideoInfoDao.createTable(db, ifNotExists);
    }

    /**
     * Wraps a raw SQLiteDatabase in StandardDatabase, so both constructors end in the same
     * registration.
     */
    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Each registered DAO gets a config in daoConfigMap. A DAO left out here is missing from
        // every session newSession builds.
        registerDaoClass(DownMusicInfoDao.class);
        registerDaoClass(DownVideoInfoDao.class);
        registerDaoClass(DraftDao.class);
        registerDaoClass(FMSearchHistoryDao.class);
        registerDaoClass(RecentPlayMusicInfoDao.class);
        registerDaoClass(TemporaryMusicInfoDao.class);
        registerDaoClass(UserDao.class);
        registerDaoClass(WaitDownMusicInfoDao.class);
        registerDaoClass(WaitDownVideoInfoDao.class);
    }

    public DaoSession newSession() {
        // Session scope caches loaded entities by key within one session, so the same row loads as
        // the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Calls {@link #createAllTables(Database, boolean)} in {@link #onCreate(Database)}.
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            // A brand-new database has no tables yet, so plain CREATE TABLE without IF NOT EXISTS
            // is enough here.
            createAllTables(db, false);
        }
    }

}
