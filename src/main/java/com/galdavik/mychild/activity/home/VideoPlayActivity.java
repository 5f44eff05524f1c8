/*
 * Plays the video named by the "url" intent extra through the app's HttpProxyCacheServer, so the
 * file is cached while it plays, and shows a cloud icon that turns to "done" once caching reaches
 * 100%. It also hides the floating window and toggles between landscape and portrait. It offers
 * casting as well: the menu button opens ForScreenPopupWindow and starts a LAN search on the
 * shared Lelink service manager, and browserListener passes the devices it finds to the popup
 * through mHandler. Picking a device connects leLinkPlayer, whose connect callback sends the url
 * to the TV, and onDestroy removes the listeners that onCreate and startVideo registered.
 */
package com.galdavik.mychild.activity.home;

import android.Manifest;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import com.danikula.videocache.CacheListener;
import com.danikula.videocache.HttpProxyCacheServer;
import com.hpplay.sdk.source.api.IConnectListener;
import com.hpplay.sdk.source.api.ILelinkPlayerListener;
import com.hpplay.sdk.source.api.LelinkPlayer;
import com.hpplay.sdk.source.api.LelinkPlayerInfo;
import com.hpplay.sdk.source.browse.api.IBrowseListener;
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;
import com.galdavik.lib.util.ToastUtils;
import com.galdavik.mychild.R;
import com.galdavik.mychild.application.ConfigApplication;
import com.galdavik.mychild.floatwindow.FloatWindowManager;
import com.galdavik.mychild.window.ForScreenPopupWindow;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;

/**
 * 视频播放页面
 */
public class VideoPlayActivity extends AppCompatActivity implements CacheListener, View.OnClickListener {
    private static final String TAG = "VideoPlayActivity";

    ImageView mIvCacheStatus;
    VideoView videoView;
    private static final String LOG_TAG = "VideoPlayActivity";
    ImageView ivMenu;
    ForScreenPopupWindow forScreenPopupWindow;
    List<LelinkServiceInfo> dataList = new ArrayList<>();
    LelinkPlayer leLinkPlayer;

    ImageView ivBack;
    ImageView ivFullScreen;

    /**
     * The Handler is created with the activity, so it runs on the main thread. Message what 1
     * pushes the current dataList into the popup, and browserListener only posts it once the popup
     * exists.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case 1:
                    forScreenPopupWindow.setDataList(dataList);
                    break;
            }
        }
    };

    /**
     * This is the original media address from the intent. It is read in onCreate before
     * checkCachedState and startVideo, which both look up the proxy cache by it, and it is also
     * sent to cast devices without the proxy.
     */
    public String url;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_play);

        // The views must be bound before checkCachedState runs, because setCachedState writes
        // straight to mIvCacheStatus.
        mIvCacheStatus = findViewById(R.id.cacheStatusImageView);
        videoView = findViewById(R.id.videoView);
        ivMenu = findViewById(R.id.iv_menu);
        ivMenu.setOnClickListener(this);
        ivBack = findViewById(R.id.iv_back);
        ivBack.setOnClickListener(this);
        ivFullScreen = findViewById(R.id.iv_full_screen);
        ivFullScreen.setOnClickListener(this);

        // 获取传递过来的数据 播放地址
        url = getIntent().getStringExtra("url");

        // 初始化缓存信息
        checkCachedState();
        // 控制悬浮球 显示和隐藏
        FloatWindowManager.getInstance().setPlayVideo(true);
        FloatWindowManager.getInstance().hide();

        // 播放
        startVideo();

        //初始化乐联协议
        ConfigApplication.mLelinkServiceManager.setOnBrowseListener(browserListener);
        // The player is created after the browse listener is attached, and it is only used once a
        // device is picked in the popup.
        leLinkPlayer = new LelinkPlayer(this);
    }

    /**
     * Repeats the cache check and video start that onCreate already performs.
     */
    @AfterViews
    void afterViewInjected() {
        checkCachedState();
        startVideo();//开始缓存和播放
    }

    /**
     * Sets the starting icon from whether the proxy already holds the whole file. A partly cached
     * file shows the download icon until onCacheAvailable reports 100.
     */
    private void checkCachedState() {
        HttpProxyCacheServer proxy = ConfigApplication.getProxy(this);
        boolean fullyCached = proxy.isCached(url);//查看资源是否完全缓存好了

        //根据是否完全缓存好了资源设置按钮状态
        setCachedState(fullyCached);
    }

    /**
     * Registers this activity for cache progress on url before asking for the proxy address. It
     * then plays the local proxy URL, so VideoView reads through the cache server and fills the
     * cache as it plays.
     */
    private void startVideo() {
        HttpProxyCacheServer proxy = ConfigApplication.getProxy(this);
        proxy.registerCacheListener(this, url);
        String proxyUrl = proxy.getProxyUrl(url);

        Log.d(TAG, "Use proxy url " + proxyUrl + " instead of original url " + url);

        //使用MediaController作为VideoView的控制条
        videoView.setMediaController(new MediaController(this));
        videoView.setOnCompletionListener(new MyPlayerOnCompletionListener());//设置视频播放结束监听器

        //使用代理地址作为VideoView播放地址
        videoView.setVideoURI(Uri.parse(proxyUrl));

        //开始播放视频
        videoView.start();
    }

    /**
     * Stops playback and unregisters the cache listener so the proxy stops calling into this
     * activity. Clearing the browse listener and any pending messages keeps late device results
     * away from the popup.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        videoView.stopPlayback();
        HttpProxyCacheServer proxy = ConfigApplication.getProxy(this);
        proxy.unregisterCacheListener(this);
        ConfigApplication.mLelinkServiceManager.setOnBrowseListener(null);
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onCacheAvailable(File file, String url, int percentsAvailable) {
        // For example, 99 keeps the download icon and 100 switches it to the done icon.
        setCachedState(percentsAvailable == 100); //如果资源缓存完成则百分比会变成100，从而设置按钮状态为完成
        Log.d(TAG, String.format("onCacheAvailable. percents: %d, file: %s, url: %s", percentsAvailable, file, url));
    }

    private void setCachedState(boolean cached) {
        //根据是否下载完成设置不同图标
        int statusIconId = cached ? R.drawable.ic_cloud_done : R.drawable.ic_cloud_download;
        mIvCacheStatus.setImageResource(statusIconId);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Each tap builds a new popup around the current dataList and restarts the device
            // search. The permission request is only made, not waited for, so the search starts
            // whether or not it is granted.
            case R.id.iv_menu:
                //读取手机状态权限
                requestPermission();
                //创建投屏PopUp对象
                forScreenPopupWindow = new ForScreenPopupWindow(this, dataList);
                //搜索当前局域网支持乐联协议的电视
                ConfigApplication.mLelinkServiceManager.browse(0);

                //显示PopUp
                showMenu(v);


                break;
            case R.id.iv_full_screen:
                // getRequestedOrientation gives the requested orientation, not the current one.
                // Until this button has asked for landscape, the first tap requests landscape and
                // the next tap goes back to portrait.
                if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {  // 横
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {  // 竖
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
                break;
            case R.id.iv_back:
                // Back first leaves landscape, and only closes the activity when landscape is not
                // the requested orientation.
                if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {  // 横
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {  // 竖
                    finish();
                }
                break;
        }
    }

    /**
     * 权限设置
     */
    private void requestPermission() {
        // 判断是否拥有权限
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            // 若无权限则发消息请求权限
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
        }

    }

    /**
     * Shows the popup under the tapped view, then handles its item clicks: -2 restarts the search,
     * -1 dismisses the popup, and any other value is an index into dataList, so 0 connects to the
     * first device found.
     */
    private void showMenu(View v) {

        forScreenPopupWindow.showAsDropDown(v);

        forScreenPopupWindow.setOnItemClickListener(new ForScreenPopupWindow.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                //刷新
                if (position == -2) {
                    ToastUtils.show("搜索");
                    ConfigApplication.mLelinkServiceManager.browse(0);
                } else if (position == -1) {//取消
                    forScreenPopupWindow.dismiss();//隐藏菜单
                } else {

                    //选择投放
                    leLinkPlayer.connect(dataList.get(position));
                    // The listeners are attached right after connect is called, and onConnect then
                    // starts casting.
                    leLinkPlayer.setConnectListener(connectListener);
                    leLinkPlayer.setPlayerListener(playerListener);
                }

            }
        });

    }

    /**
     * A state of -1 reports a failed search and 1 delivers the device list; any other state is
     * ignored.
     */
    private IBrowseListener browserListener = new IBrowseListener() {
        @Override
        public void onBrowse(int state, List<LelinkServiceInfo> deviceList) {

            if (state == -1) {

                ToastUtils.show("搜索失败，**Auth错误，请检查您的网络设置或AppId和AppSecret**");
                Log.e(LOG_TAG, "搜索失败=" + "-1");
            } else if (state == 1) {

                Log.e(LOG_TAG, "deviceList==" + deviceList.size());
                if (!deviceList.isEmpty()) {
                    Log.e(LOG_TAG, "deviceList==" + deviceList.get(0).getName());
                }

                // dataList is replaced by the SDK's list rather than copied, and the popup is
                // refreshed through mHandler only when it has already been created.
                dataList = deviceList;

                //刷新通知
                if (forScreenPopupWindow != null) {
                    Message message = mHandler.obtainMessage();
                    message.what = 1;
                    mHandler.sendMessage(message);
                }


            }
        }
    };

    /**
     * On connection, builds a LelinkPlayerInfo with type 102 and the unproxied url, then starts
     * playback on the device. A disconnect is only logged.
     */
    IConnectListener connectListener = new IConnectListener() {


        public void onConnect(LelinkServiceInfo leLinkServiceInfo, int type) {

            Log.e(LOG_TAG, "connect--serviceInfo==" + leLinkServiceInfo);
            Log.e(LOG_TAG, "connect---extra==" + type);
            LelinkPlayerInfo info = new LelinkPlayerInfo();

            info.setType(102);//类型
            info.setUrl(url);//播放地址

            leLinkPlayer.setDataSource(info);
            leLinkPlayer.start();

        }


        public void onDisconnect(LelinkServiceInfo leLinkServiceInfo, int what, int extra) {

            Log.e(LOG_TAG, "onDisconnect--serviceInfo==" + leLinkServiceInfo);
            Log.e(LOG_TAG, "onDisconnect---extra==" + extra);
            Log.e(LOG_TAG, "onDisconnect---what==" + what);

        }
    };

    /**
     * Every playback callback is empty, so casting progress and errors do not reach the UI.
     */
    ILelinkPlayerListener playerListener = new ILelinkPlayerListener() {

        public void onPositionUpdate(long duration, long position) {
        }

        public void onStart() {
        }

        public void onPause() {
        }

        public void onError(int what, int errorCode) {
        }

        public void onInfo(int what, int extra) {
        }

        public void onSeekComplete(int percent) {
        }

        public void onStop() {
        }

        public void onLoading() {
        }

        public void onCompletion() {
        }

        public void onVolumeChanged(float percent) {
        }
    };

    /**
     * Finishing local playback does nothing, so the video simply stops at its end.
     */
    class MyPlayerOnCompletionListener implements MediaPlayer.OnCompletionListener {

        @Override
        public void onCompletion(MediaPlayer mp) {

        }
    }
}
