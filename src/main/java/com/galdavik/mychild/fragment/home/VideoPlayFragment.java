/*
 * Plays a video in full screen through a local caching proxy and lets the user cast it to a device
 * found on the network. initView reads the url extra from the host activity's intent, shows
 * whether that url is already fully cached, hides the float window and starts playback of the
 * proxy url; cache progress then arrives through onCacheAvailable and updates the status icon.
 * Tapping the menu icon opens a device popup and starts a browse, whose results replace dataList
 * and reach the popup through mHandler. Picking a device connects leLinkPlayer, and onConnect
 * hands it the url to play. onDestroy stops playback and detaches the cache and browse listeners.
 */
package com.galdavik.mychild.fragment.home;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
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
import com.galdavik.lib.base.BaseMvpFragment;
import com.galdavik.lib.util.ToastUtils;
import com.galdavik.mychild.R;
import com.galdavik.mychild.application.ConfigApplication;
import com.galdavik.mychild.floatwindow.FloatWindowManager;
import com.galdavik.mychild.video.FileEnDecryptManager;
import com.galdavik.mychild.window.ForScreenPopupWindow;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;

public class VideoPlayFragment extends BaseMvpFragment implements CacheListener, View.OnClickListener {
    private static final String TAG = "VideoPlayFragment";
    private static final String LOG_TAG = "VideoFragment";

    ImageView ivMenu;
    ImageView mIvCacheStatus;
    VideoView videoView;
    ForScreenPopupWindow forScreenPopupWindow;
    /**
     * Devices from the latest successful browse. onBrowse replaces the reference, and popup
     * positions index into it, so a pick refers to whatever list is current at the moment of the
     * click.
     */
    List<LelinkServiceInfo> dataList = new ArrayList<>();
    /**
     * Source address taken from the activity intent's url extra; it must be set before
     * checkCachedState and startVideo, which both pass it to the proxy.
     */
    public String url;
    LelinkPlayer leLinkPlayer;

    public static VideoPlayFragment newInstance() {
        Bundle args = new Bundle();
        VideoPlayFragment fragment = new VideoPlayFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_video_play;
    }

    @Override
    public void initPresenter() {

    }

    @Override
    public boolean showToolBar() {
        return false;
    }

    @Override
    protected void immersionInit() {

    }

    @Override
    protected void getBundleExtras(Bundle extras) {

    }

    @Override
    protected void initView(View view) {
        //隐藏状态栏，全屏显示
        View decorView = view.findViewById(R.id.content_view);
        // SYSTEM_UI_FLAG_FULLSCREEN set on the content view hides the status bar while that view
        // is visible.
        int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);
        mIvCacheStatus = (ImageView) view.findViewById(R.id.cacheStatusImageView);
        videoView = (VideoView) view.findViewById(R.id.videoView);
        ivMenu = (ImageView) view.findViewById(R.id.iv_menu);
        ivMenu.setOnClickListener(this);
        // Read before the cache check and playback below, since both look the url up in the proxy.
        url = getActivity().getIntent().getStringExtra("url");
        checkCachedState();
        FloatWindowManager.getInstance().setPlayVideo(true);
        FloatWindowManager.getInstance().hide();
        startVideo();
        // Installed here so that results of any browse started from the menu reach
        // browserListener; it is cleared again in onDestroy.
        ConfigApplication.mLelinkServiceManager.setOnBrowseListener(browserListener);
        leLinkPlayer = new LelinkPlayer(getContext());
    }

    @Override
    protected void initLogic() {

    }


    /**
     * Runs the same cache check and playback start as the end of initView.
     */
    @AfterViews
    void afterViewInjected() {
        checkCachedState();
        startVideo();
    }

    /**
     * Sets the icon once from the proxy's current state; later changes come through
     * onCacheAvailable.
     */
    private void checkCachedState() {
        HttpProxyCacheServer proxy = ConfigApplication.getProxy(getActivity());
        boolean fullyCached = proxy.isCached(url);
        setCachedState(fullyCached);
    }

    private void startVideo() {
        HttpProxyCacheServer proxy = ConfigApplication.getProxy(getActivity());
        // Registered before playback starts so progress for this url is reported from the
        // beginning; it is unregistered in onDestroy.
        proxy.registerCacheListener(this, url);
        // The VideoView reads from the proxy's local address, which serves the stream while the
        // proxy stores it in its cache.
        String proxyUrl = proxy.getProxyUrl(url);
        Log.d(LOG_TAG, "Use proxy url " + proxyUrl + " instead of original url " + url);
        videoView.setMediaController(new MediaController(getContext()));
        videoView.setOnCompletionListener(new MyPlayerOnCompletionListener());
        videoView.setVideoURI(Uri.parse(proxyUrl));
        videoView.start();

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Undoes the registrations made in initView and startVideo so the proxy and the service
     * manager stop calling into a destroyed fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        videoView.stopPlayback();
        ConfigApplication.getProxy(getActivity()).unregisterCacheListener(this);
        ConfigApplication.mLelinkServiceManager.setOnBrowseListener(null);
    }


    class MyPlayerOnCompletionListener implements MediaPlayer.OnCompletionListener {
        @Override
        public void onCompletion(MediaPlayer mp) {
        }
    }

    /**
     * Only a percentsAvailable of 100 switches the icon to the done state; any lower value, for
     * example 57, keeps the download icon.
     */
    @Override
    public void onCacheAvailable(File cacheFile, String url, int percentsAvailable) {
        setCachedState(percentsAvailable == 100);
        Log.d(LOG_TAG, String.format("onCacheAvailable. percents: %d, file: %s, url: %s", percentsAvailable, cacheFile, url));
    }

    private void setCachedState(boolean cached) {
        int status = cached ? R.drawable.ic_cloud_done : R.drawable.ic_cloud_download;
        mIvCacheStatus.setImageResource(status);
    }

    public void mEcrypt(String fileMcrypt) {
        FileEnDecryptManager.getInstance().InitEncrypt(fileMcrypt);
    }

    private void mDecrypt(String fileMcrypt) {
        FileEnDecryptManager.getInstance().Initdecrypt(fileMcrypt);
    }

    @Override
    public void onClick(View view) {
        // The permission request does not wait for an answer. The popup is rebuilt from the
        // current dataList on every tap, and a fresh browse is started before it is shown.
        if (view.getId() == R.id.iv_menu) {
            requestPermission();
            forScreenPopupWindow = new ForScreenPopupWindow(getContext(), dataList);
            ConfigApplication.mLelinkServiceManager.browse(0);
            showMenu(view);
        }
    }

    private void requestPermission() {
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
        }
    }

    private void showMenu(View view) {
        forScreenPopupWindow.showAsDropDown(view);
        forScreenPopupWindow.setOnItemClickListener(new ForScreenPopupWindow.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // -2 and -1 are the popup's own search and close entries; every other position
                // indexes dataList.
                if (position == -2) {
                    ToastUtils.show("搜索");
                    ConfigApplication.mLelinkServiceManager.browse(0);
                } else if (position == -1){
                    forScreenPopupWindow.dismiss();
                } else {
                    // Playback on the device starts later, in connectListener.onConnect, once the
                    // connection is made.
                    leLinkPlayer.connect(dataList.get(position));
                    leLinkPlayer.setConnectListener(connectListener);
                    leLinkPlayer.setPlayerListener(playerListener);
                }
            }
        });
    }

    /**
     * Created without an explicit Looper, so it handles messages on the thread that built the
     * fragment. onBrowse posts here so that setDataList runs on that thread rather than on the
     * thread delivering browse results.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                forScreenPopupWindow.setDataList(dataList);
            }
        }
    };

    private IBrowseListener browserListener = new IBrowseListener() {
        @Override
        public void onBrowse(int i, List<LelinkServiceInfo> deviceList) {
            // Code 1 carries a device list and -1 means the search failed; any other code is
            // ignored.
            if (i == 1) {
                Log.e(TAG, "deviceList==" + deviceList.size());
                if (!deviceList.isEmpty()) {
                    Log.e(TAG, "deviceList==" + deviceList.get(0).getName());
                }
                // The reference is replaced rather than copied, so the popup, which still holds
                // the old list, has to be given the new one through mHandler.
                dataList = deviceList;
                // No popup exists until the menu is first tapped; before that, only dataList is
                // updated.
                if (forScreenPopupWindow != null) {
                    Message message = mHandler.obtainMessage();
                    message.what = 1;
                    mHandler.sendMessage(message);
                }
            } else if (i == -1) {
                ToastUtils.show("搜索失败，**Auth错误，请检查您的网络设置或AppId和AppSecret**");
                Log.e(TAG, "搜索失败=" + i);
            }
        }
    };

    IConnectListener connectListener = new IConnectListener() {
        @Override
        public void onConnect(LelinkServiceInfo serviceInfo, int server_code) {
            Log.e(TAG, "connect--serviceInfo==" + serviceInfo);
            Log.e(TAG, "connect---extra==" + server_code);
            // The original url, not the proxy url, is handed to the receiving device.
            LelinkPlayerInfo lelinkPlayerInfo = new LelinkPlayerInfo();
            lelinkPlayerInfo.setType(102);
            lelinkPlayerInfo.setUrl(url);
            leLinkPlayer.setDataSource(lelinkPlayerInfo);
            leLinkPlayer.start();
        }

        @Override
        public void onDisconnect(LelinkServiceInfo serviceInfo, int what, int extra) {
            Log.e(TAG, "onDisconnect--serviceInfo==" + serviceInfo);
            Log.e(TAG, "onDisconnect---extra==" + extra);
            Log.e(TAG, "onDisconnect---what==" + what);
        }
    };

    ILelinkPlayerListener playerListener = new ILelinkPlayerListener() {
        @Override
        public void onStart() {

        }

        @Override
        public void onLoading() {

        }

        @Override
        public void onPause() {

        }

        @Override
        public void onStop() {

        }

        @Override
        public void onCompletion() {

        }

        @Override
        public void onSeekComplete(int i) {

        }

        @Override
        public void onVolumeChanged(float v) {

        }

        @Override
        public void onPositionUpdate(long l, long l1) {

        }

        @Override
        public void onError(int i, int i1) {

        }

        @Override
        public void onInfo(int i, int i1) {

        }
    };
}
