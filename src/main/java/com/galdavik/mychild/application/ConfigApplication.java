/*
 * Serves as the application entry point that sets up the process's libraries and shared state in
 * onCreate. This covers analytics, the crash handler, push, system utilities, the database
 * session, image loading, the HTTP upload client, activity lifecycle callbacks, the music playback
 * service, AppCache, preferences, the audio converter and the screen-casting manager. The database
 * session is held in a static field reached through getDaoInstant, and the video cache proxy is
 * created on its first request through getProxy. Order matters: initDatabase runs before
 * AppCache.get().init, which queries the database.
 */
package com.galdavik.mychild.application;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.support.multidex.MultiDex;

import cafe.adriel.androidaudioconverter.AndroidAudioConverter;
import cafe.adriel.androidaudioconverter.callback.ILoadCallback;

import cn.finalteam.okhttpfinal.OkHttpFinal;
import cn.finalteam.okhttpfinal.OkHttpFinalConfiguration;
import cn.jpush.android.api.JPushInterface;

import com.baidu.mobstat.StatService;
import com.danikula.videocache.HttpProxyCacheServer;
import com.hpplay.sdk.source.browse.api.ILelinkServiceManager;
import com.hpplay.sdk.source.browse.api.LelinkServiceManager;
import com.hpplay.sdk.source.browse.api.LelinkSetting;
import com.galdavik.lib.sp.Prefs;
import com.galdavik.lib.util.SysTemUtils;
import com.galdavik.lib.util.VideoCacheUtils;
import com.galdavik.mychild.db.DaoMaster;
import com.galdavik.mychild.db.DaoSession;
import com.galdavik.mychild.db.base.Helper;
import com.galdavik.mychild.floatwindow.AVCallFloatView;
import com.galdavik.mychild.music.service.PlayService;
import com.galdavik.mychild.photoPick.FrescoImageLoader;

public class ConfigApplication extends Application {

    /**
     * Public and static so other classes can reach the casting manager; it is set only in
     * initLebo.
     */
    public static ILelinkServiceManager mLelinkServiceManager;
    private ActivityLifecycleCallbacksImpl mActivityLifecycleCallbacksImpl;
    /**
     * Static so getDaoInstant works without an Application reference; it is null until
     * initDatabase has run.
     */
    private static DaoSession daoSession;
    private HttpProxyCacheServer proxy;

    @Override
    public void onCreate() {
        // The analytics settings are applied before autoTrace, so they are in place when tracking
        // starts.
        StatService.setDebugOn(false);
        StatService.setAppKey("YOUR_BAIDU_STAT_APP_KEY");
        StatService.setStartType(true);
        StatService.autoTrace(this);
        super.onCreate();

        CrashHandler.getInstance().init(this);

        initJpush();
        initSystemUtils();
        initDatabase();
        initFrescoImageLoader();
        initUploadUtils();

        //注册监听每个activity的生命周期
        mActivityLifecycleCallbacksImpl = new ActivityLifecycleCallbacksImpl();
        registerActivityLifecycleCallbacks(mActivityLifecycleCallbacksImpl);

        //一进来就开启音乐后台播放服务
        Intent service = new Intent(this, PlayService.class);
        // From API 26 an app in the background may not start a service with startService, so
        // startForegroundService is used there. The service must then call startForeground
        // promptly or the system stops it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.startForegroundService(service);
        } else {
            this.startService(service);
        }

        AppCache.get().init(this);

        initSp();
        initAudioConverter();
        initLebo();
        AVCallFloatView.mApplicationContext = getApplicationContext();
    }

    private void initLebo() {

        LelinkSetting lelinkSetting = new LelinkSetting.LelinkSettingBuilder("YOUR_LELINK_APP_ID", "YOUR_LELINK_APP_SECRET").build();

        mLelinkServiceManager = LelinkServiceManager.getInstance(this);

        mLelinkServiceManager.setLelinkSetting(lelinkSetting);
    }

    private void initJpush() {
        JPushInterface.setDebugMode(true);     // 设置开启日志,发布时请关闭日志
        JPushInterface.init(this);            // 初始化 JPush
    }

    /**
     * 初始化系统工具类
     */
    private void initSystemUtils() {
        new SysTemUtils().init(getApplicationContext());
    }

    /**
     * 配置fresco图片框架
     */
    private void initFrescoImageLoader() {
        FrescoImageLoader.init(this);
    }

    /**
     * 在application中，初始化上传文件第三方服务
     */
    private void initUploadUtils() {
        OkHttpFinalConfiguration.Builder builder = new OkHttpFinalConfiguration.Builder();
        OkHttpFinal.getInstance().init(builder.build());
    }

    /**
     * 初始化数据库
     */
    private void initDatabase() {
        SQLiteDatabase db = new Helper(this).getWritableDatabase();
        DaoMaster daoMaster = new DaoMaster(db);
        daoSession = daoMaster.newSession();
    }

    public static DaoSession getDaoInstant() {
        return daoSession;
    }

    /**
     * 初始化sp 轻量级存储框架
     */
    private void initSp() {
        new Prefs.Builder()
                .setContext(this)
                .setPrefsName("mylife")
                .setUseDefaultSharedPreference(true)
                .build();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this); //解决方法的数量超过64k失败的问题
    }

    private void initAudioConverter() {
        // A load failure is only printed, and startup continues either way.
        AndroidAudioConverter.load(this, new ILoadCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure(Exception error) {
                error.printStackTrace();
            }
        });
    }

    public static HttpProxyCacheServer getProxy(Context context) {
        ConfigApplication app = (ConfigApplication) context.getApplicationContext();
        // Creates the proxy on the first call and keeps it on the application object for later
        // calls. The cast requires the context's application to be a ConfigApplication.
        return app.proxy == null ? (app.proxy = app.newProxy()) : app.proxy;
    }

    private HttpProxyCacheServer newProxy() {
        // Cached data goes to the directory VideoCacheUtils picks; other builder settings keep the
        // library defaults.
        return new HttpProxyCacheServer.Builder(this)
                .cacheDirectory(VideoCacheUtils.getVideoCacheDir(this))
                .build();
    }
}
