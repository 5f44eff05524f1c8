/*
 * Builds one data-access object for each of nine entity tables over a single Database. Callers
 * reach them through typed getters or, via registerDao, by entity class. The constructor runs in
 * three fixed stages. First it clones each shared DaoConfig from the map and gives the copy an
 * identity scope of the requested type. Then it builds every DAO from its cloned config with this
 * session as owner, and finally registers each DAO under its entity class. All fields are final,
 * so the set of DAOs is fixed for the session's life.
 */
package com.galdavik.mychild.db;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import com.galdavik.mychild.db.entity.DownMusicInfo;
import com.galdavik.mychild.db.entity.DownVideoInfo;
import com.galdavik.mychild.db.entity.Draft;
import com.galdavik.mychild.db.entity.FMSearchHistory;
import com.galdavik.mychild.db.entity.TemporaryMusicInfo;
import com.galdavik.mychild.db.entity.User;
import com.galdavik.mychild_tw.db.entity.RecentPlayMusicInfo;
import com.galdavik.mychild_tw.db.entity.WaitDownMusicInfo;
import com.galdavik.mychild_tw.db.entity.WaitDownVideoInfo;

/**
 * Holds one DAO per entity for this session, laid out as greenDAO 3.2.2 generates it
 * (no greenDAO plugin runs here).
 *
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Each config is this session's own clone, so the identity scope set up on it belongs to this
     * session and not to others built from the same map.
     */
    private final DaoConfig downMusicInfoDaoConfig;
    private final DaoConfig downVideoInfoDaoConfig;
    private final DaoConfig draftDaoConfig;
    private final DaoConfig fMSearchHistoryDaoConfig;
    private final DaoConfig recentPlayMusicInfoDaoConfig;
    private final DaoConfig temporaryMusicInfoDaoConfig;
    private final DaoConfig userDaoConfig;
    private final DaoConfig waitDownMusicInfoDaoConfig;
    private final DaoConfig waitDownVideoInfoDaoConfig;

    /**
     * Each is built once in the constructor, so every caller of a given getter shares one DAO and
     * its identity scope.
     */
    private final DownMusicInfoDao downMusicInfoDao;
    private final DownVideoInfoDao downVideoInfoDao;
    private final DraftDao draftDao;
    private final FMSearchHistoryDao fMSearchHistoryDao;
    private final RecentPlayMusicInfoDao recentPlayMusicInfoDao;
    private final TemporaryMusicInfoDao temporaryMusicInfoDao;
    private final UserDao userDao;
    private final WaitDownMusicInfoDao waitDownMusicInfoDao;
    private final WaitDownVideoInfoDao waitDownVideoInfoDao;

    /**
     * The map must hold a config for each of the nine DAO classes. A missing entry makes get
     * return null and clone throw NullPointerException before any DAO exists. The type argument
     * applies the same identity scope kind to all nine configs.
     */
    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The clone happens before initIdentityScope; initialising the shared map entry itself
        // would let every session built from this map share one cache.
        downMusicInfoDaoConfig = daoConfigMap.get(DownMusicInfoDao.class).clone();
        downMusicInfoDaoConfig.initIdentityScope(type);

        downVideoInfoDaoConfig = daoConfigMap.get(DownVideoInfoDao.class).clone();
        downVideoInfoDaoConfig.initIdentityScope(type);

        draftDaoConfig = daoConfigMap.get(DraftDao.class).clone();
        draftDaoConfig.initIdentityScope(type);

        fMSearchHistoryDaoConfig = daoConfigMap.get(FMSearchHistoryDao.class).clone();
        fMSearchHistoryDaoConfig.initIdentityScope(type);

        recentPlayMusicInfoDaoConfig = daoConfigMap.get(RecentPlayMusicInfoDao.class).clone();
        recentPlayMusicInfoDaoConfig.initIdentityScope(type);

        temporaryMusicInfoDaoConfig = daoConfigMap.get(TemporaryMusicInfoDao.class).clone();
        temporaryMusicInfoDaoConfig.initIdentityScope(type);

        userDaoConfig = daoConfigMap.get(UserDao.class).clone();
        userDaoConfig.initIdentityScope(type);

        waitDownMusicInfoDaoConfig = daoConfigMap.get(WaitDownMusicInfoDao.class).clone();
        waitDownMusicInfoDaoConfig.initIdentityScope(type);

        waitDownVideoInfoDaoConfig = daoConfigMap.get(WaitDownVideoInfoDao.class).clone();
        waitDownVideoInfoDaoConfig.initIdentityScope(type);

        // The configs are complete before this stage because each DAO picks up its identity scope
        // from the config it is given.
        downMusicInfoDao = new DownMusicInfoDao(downMusicInfoDaoConfig, this);
        downVideoInfoDao = new DownVideoInfoDao(downVideoInfoDaoConfig, this);
        draftDao = new DraftDao(draftDaoConfig, this);
        fMSearchHistoryDao = new FMSearchHistoryDao(fMSearchHistoryDaoConfig, this);
        recentPlayMusicInfoDao = new RecentPlayMusicInfoDao(recentPlayMusicInfoDaoConfig, this);
        temporaryMusicInfoDao = new TemporaryMusicInfoDao(temporaryMusicInfoDaoConfig, this);
        userDao = new UserDao(userDaoConfig, this);
        waitDownMusicInfoDao = new WaitDownMusicInfoDao(waitDownMusicInfoDaoConfig, this);
        waitDownVideoInfoDao = new WaitDownVideoInfoDao(waitDownVideoInfoDaoConfig, this);

        // Keying each DAO by entity class lets the base session's generic operations, such as
        // inserting an entity or loading by class and key, find the matching DAO. An entity class
        // not registered here has no DAO in this session.
        registerDao(DownMusicInfo.class, downMusicInfoDao);
        registerDao(DownVideoInfo.class, downVideoInfoDao);
        registerDao(Draft.class, draftDao);
        registerDao(FMSearchHistory.class, fMSearchHistoryDao);
        registerDao(RecentPlayMusicInfo.class, recentPlayMusicInfoDao);
        registerDao(TemporaryMusicInfo.class, temporaryMusicInfoDao);
        registerDao(User.class, userDao);
        registerDao(WaitDownMusicInfo.class, waitDownMusicInfoDao);
        registerDao(WaitDownVideoInfo.class, waitDownVideoInfoDao);
    }

    /**
     * This and each following getter return the instance built in the constructor; none creates a
     * DAO lazily or returns null.
     */
    public DownMusicInfoDao getDownMusicInfoDao() {
        return downMusicInfoDao;
    }

    public DownVideoInfoDao getDownVideoInfoDao() {
        return downVideoInfoDao;
    }

    public DraftDao getDraftDao() {
        return draftDao;
    }

    public FMSearchHistoryDao getFMSearchHistoryDao() {
        return fMSearchHistoryDao;
    }

    public RecentPlayMusicInfoDao getRecentPlayMusicInfoDao() {
        return recentPlayMusicInfoDao;
    }

    public TemporaryMusicInfoDao getTemporaryMusicInfoDao() {
        return temporaryMusicInfoDao;
    }

    public UserDao getUserDao() {
        return userDao;
    }

    public WaitDownMusicInfoDao getWaitDownMusicInfoDao() {
        return waitDownMusicInfoDao;
    }

    public WaitDownVideoInfoDao getWaitDownVideoInfoDao() {
        return waitDownVideoInfoDao;
    }

}
