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

/**
 * Holds one DAO per entity for this session, laid out as greenDAO 3.2.2 generates it
 * (no greenDAO plugin runs here).
 *
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig downMusicInfoDaoConfig;
    private final DaoConfig downVideoInfoDaoConfig;
    private final DaoConfig draftDaoConfig;
    private final DaoConfig fMSearchHistoryDaoConfig;
    private final DaoConfig temporaryMusicInfoDaoConfig;
    private final DaoConfig userDaoConfig;

    private final DownMusicInfoDao downMusicInfoDao;
    private final DownVideoInfoDao downVideoInfoDao;
    private final DraftDao draftDao;
    private final FMSearchHistoryDao fMSearchHistoryDao;
    private final TemporaryMusicInfoDao temporaryMusicInfoDao;
    private final UserDao userDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        downMusicInfoDaoConfig = daoConfigMap.get(DownMusicInfoDao.class).clone();
        downMusicInfoDaoConfig.initIdentityScope(type);

        downVideoInfoDaoConfig = daoConfigMap.get(DownVideoInfoDao.class).clone();
        downVideoInfoDaoConfig.initIdentityScope(type);

        draftDaoConfig = daoConfigMap.get(DraftDao.class).clone();
        draftDaoConfig.initIdentityScope(type);

        fMSearchHistoryDaoConfig = daoConfigMap.get(FMSearchHistoryDao.class).clone();
        fMSearchHistoryDaoConfig.initIdentityScope(type);

        temporaryMusicInfoDaoConfig = daoConfigMap.get(TemporaryMusicInfoDao.class).clone();
        temporaryMusicInfoDaoConfig.initIdentityScope(type);

        userDaoConfig = daoConfigMap.get(UserDao.class).clone();
        userDaoConfig.initIdentityScope(type);

        downMusicInfoDao = new DownMusicInfoDao(downMusicInfoDaoConfig, this);
        downVideoInfoDao = new DownVideoInfoDao(downVideoInfoDaoConfig, this);
        draftDao = new DraftDao(draftDaoConfig, this);
        fMSearchHistoryDao = new FMSearchHistoryDao(fMSearchHistoryDaoConfig, this);
        temporaryMusicInfoDao = new TemporaryMusicInfoDao(temporaryMusicInfoDaoConfig, this);
        userDao = new UserDao(userDaoConfig, this);

        registerDao(DownMusicInfo.class, downMusicInfoDao);
        registerDao(DownVideoInfo.class, downVideoInfoDao);
        registerDao(Draft.class, draftDao);
        registerDao(FMSearchHistory.class, fMSearchHistoryDao);
        registerDao(TemporaryMusicInfo.class, temporaryMusicInfoDao);
        registerDao(User.class, userDao);
    }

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

    public TemporaryMusicInfoDao getTemporaryMusicInfoDao() {
        return temporaryMusicInfoDao;
    }

    public UserDao getUserDao() {
        return userDao;
    }

}
