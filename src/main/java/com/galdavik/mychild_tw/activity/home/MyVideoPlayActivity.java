/*
 * Plays one video, given by intent extras, on a MediaPlayer drawn onto a SurfaceView; local paths
 * are played directly and http addresses go through a caching proxy server. onCreate reads the
 * extras, builds the player and registers the surface callback, and preparation starts only once
 * the surface exists. When the player is prepared, playback starts along with a Handler loop that
 * refreshes the time label and seek bar every 500 ms. The same Handler carries events from the
 * screen-casting SDK back to the main thread: device lists found while browsing, and a connect
 * event that quiets and pauses local playback while the remote device plays the same path. A
 * download button queues the video in the local database and starts an async task, unless it is
 * already queued or already downloaded.
 */
package com.galdavik.mychild_tw.activity.home;

import android.Manifest;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.cjt2325.cameralibrary.util.ScreenUtils;
import com.danikula.videocache.CacheListener;
import com.danikula.videocache.HttpProxyCacheServer;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.hpplay.sdk.source.api.IBindSdkListener;
import com.hpplay.sdk.source.api.IConnectListener;
import com.hpplay.sdk.source.api.ILelinkPlayerListener;
import com.hpplay.sdk.source.api.LelinkPlayerInfo;
import com.hpplay.sdk.source.api.LelinkSourceSDK;
import com.hpplay.sdk.source.browse.api.IBrowseListener;
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;
import com.galdavik.lib.dialog.ProgressDialog;
import com.galdavik.lib.util.TimeUtil;
import com.galdavik.lib.util.ToastUtils;
import com.galdavik.lib.util.ViewUtils;
import com.galdavik.mychild_tw.R;
import com.galdavik.mychild_tw.application.ConfigApplication;
import com.galdavik.mychild_tw.application.Constants;
import com.galdavik.mychild_tw.db.entity.DownVideoInfo;
import com.galdavik.mychild_tw.db.entity.WaitDownVideoInfo;
import com.galdavik.mychild_tw.db.operation.DownVideoInfoOperation;
import com.galdavik.mychild_tw.db.operation.WaitDownVideoInfoOperation;
import com.galdavik.mychild_tw.floatwindow.FloatWindowManager;
import com.galdavik.mychild_tw.music.service.AudioPlayer;
import com.galdavik.mychild_tw.video.MyDownLoadAsyncTask;
import com.galdavik.mychild_tw.window.ForScreenPopupWindow;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity is registered as its own callback for surface, player, seek bar, click and cache
 * events, so those handlers all share the fields below.
 */
public class MyVideoPlayActivity extends AppCompatActivity implements SurfaceHolder.Callback, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
        View.OnClickListener, MediaPlayer.OnSeekCompleteListener,
        MediaPlayer.OnVideoSizeChangedListener,
        SeekBar.OnSeekBarChangeListener, CacheListener {
    private SurfaceView videoSuf;
    MediaPlayer mPlayer;
    ImageView playOrPauseIv;
    TextView startTime;
    TextView endTime;
    SeekBar mSeekBar;
    private RelativeLayout rootViewRl;
    private LinearLayout controlLl;
    private ImageView backwardButton;
    private ImageView forwardButton;
    private ImageView ivFullScreen;
    private ImageView ivBack;
    private ImageView ivForScreen;
    private ImageView mIvCacheStatus;
    private LinearLayout mLlController;
    private TextView mTvVoiceDown;
    private TextView mTvVoiceUp;
    private TextView mTvExit;
    private ImageView playOrPauseLe;
    private ImageView mIvDownVideo;

    private ImageView ivRecyclerPlay;
    /**
     * Holds the most recently started download task; each download that reaches downloadVideo
     * replaces the reference.
     */
    private MyDownLoadAsyncTask myDownLoadAsyncTask;
    AudioManager audioManager;
    /**
     * Created in onCreate, acquired in onResume and released in onPause, so the screen is held on
     * only while the activity is in the foreground.
     */
    PowerManager.WakeLock wakeLock;
    /**
     * 视频播放地址
     */
    private String path;
    /**
     * Matched against stored download records to tell whether this video is already queued or
     * downloaded.
     */
    private String id;
    private String name;
    private String imgPath;
    private static final String TAG = "MyVideoPlayActivity";
    protected ProgressDialog progressDialog;
    /**
     * Portrait height for the video area, a 16:9 box across the screen width; kept so leaving full
     * screen can restore it.
     */
    private int videoHeight;
    /**
     * True while the control bar is slid into view; each click on the root layout flips it through
     * showControl or hideControl.
     */
    private boolean isShow = false;
    ForScreenPopupWindow forScreenPopupWindow;
    /**
     * Devices from the latest successful browse; the browse listener replaces the list reference,
     * and popup positions index into it.
     */
    List<LelinkServiceInfo> dataList = new ArrayList<>();
    /**
     * The device picked from the popup; the exit button later disconnects this same device.
     */
    LelinkServiceInfo lelinkServiceInfo;
    LelinkPlayerInfo lelinkPlayerInfo;
    private boolean isInitLeboSdkSuccess;
    /**
     * Follows the remote player's start, pause and stop callbacks, and decides whether the remote
     * play button pauses or resumes.
     */
    private boolean isLeboPlay = false;
    /**
     * Set in initData from the path prefix and read in initPlayer to pick the data source, so
     * initData must run first.
     */
    private boolean isLocalVideo = false;
    /**
     * Loop toggle; it is read only when playback completes, where it chooses between restarting
     * and stopping.
     */
    private boolean isRecyclerPlay = false;
    /**
     * Guards prepareAsync so a repeated surfaceCreated only re-attaches the display; MediaPlayer
     * accepts prepareAsync only once it is initialized and not yet prepared.
     */
    private boolean isPrepareCalled = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_video_play);
        // Binding starts here so the browse, connect and play listeners are in place before the
        // user opens the casting popup.
        initlebo();
        //转入页面，关闭其他页面的声音
        if (AudioPlayer.get().isPlaying()) {
            AudioPlayer.get().pausePlayer();
        }
        //创建progressDialog
        progressDialog = new ProgressDialog(this);
        // The dialog stays up until onPrepared hides it, covering the time it takes to load the
        // stream.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        //上锁
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A full wake lock keeps the screen on during playback; it is only created here, and
        // onResume acquires it.
        wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Lock");
        // Tells the floating window manager that a video is playing, and hides the floating window
        // while this screen is shown.
        FloatWindowManager.getInstance().setPlayVideo(true);
        FloatWindowManager.getInstance().hide();
        // The order matters: initData sets the download button's visibility, so views must exist
        // first. initPlayer needs path and isLocalVideo from initData. The surface callback that
        // calls prepareAsync arrives after onCreate returns, once the data source is already set.
        initViews();
        initData();
        initSurfaceView();
        initPlayer();
        initEvent();
    }

    /**
     * The SDK binds asynchronously; the browse, connect and play listeners are attached only when
     * the bind callback reports success.
     */
    private void initlebo() {
        IBindSdkListener bindListener = new IBindSdkListener() {
            @Override
            public void onBindCallback(boolean isSuccess) {
                isInitLeboSdkSuccess = isSuccess;
                if (isSuccess) {
                    LelinkSourceSDK.getInstance().setBrowseResultListener(browserListener);//设置搜索结果监听
                    LelinkSourceSDK.getInstance().setConnectListener(connectListener);//连接回调监听
                    LelinkSourceSDK.getInstance().setPlayListener(playerListener);//播放状态监听
                }
            }
        };

        LelinkSourceSDK.getInstance().
                setBindSdkListener(bindListener)//设置绑定监听
                .setSdkInitInfo(getApplicationContext(), Constants.LELINK_APP_ID, Constants.LELINK_APP_SECRET)
                .bindSdk();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (wakeLock != null) {
            wakeLock.acquire();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (wakeLock != null) {
            wakeLock.release();
        }
        // Playback pauses and the refresh loop stops when the screen is left; onResume does not
        // restart it, so the user has to press play again.
        if (mPlayer != null) {
            mPlayer.pause();
            mHandler.removeMessages(UPDATE_TIME);
        }
    }

    private void initData() {
        // The url extra must be present, because startsWith on a null path would throw here.
        path = getIntent().getStringExtra("url");
        name = getIntent().getStringExtra("name");
        id = getIntent().getStringExtra("id");
        imgPath = getIntent().getStringExtra("img_path");
        // The "http" prefix also matches https addresses. Any other path is treated as a local
        // file, and the download button is hidden for it.
        if (path.startsWith("http")){
            isLocalVideo = false;
            mIvDownVideo.setVisibility(View.VISIBLE);
        }else {
            isLocalVideo = true;
            mIvDownVideo.setVisibility(View.GONE);
        }

    }

    /**
     * Every clickable control shares the one onClick, which dispatches on the view id.
     */
    private void initEvent() {
        playOrPauseIv.setOnClickListener(this);
        rootViewRl.setOnClickListener(this);
        forwardButton.setOnClickListener(this);
        backwardButton.setOnClickListener(this);
        mSeekBar.setOnSeekBarChangeListener(this);
        ivFullScreen.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        ivForScreen.setOnClickListener(this);
        mTvExit.setOnClickListener(this);
        mTvVoiceUp.setOnClickListener(this);
        mTvVoiceDown.setOnClickListener(this);
        playOrPauseLe.setOnClickListener(this);
        mIvDownVideo.setOnClickListener(this);
        ivRecyclerPlay.setOnClickListener(this);
    }

    private void initSurfaceView() {
        // Keeping the surface below the window lets the overlay controls in the layout draw on top
        // of the video.
        videoSuf.setZOrderOnTop(false);
        videoSuf.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        videoSuf.getHolder().addCallback(this);
    }

    /**
     * Registers this activity for all player events, then sets the data source. Preparation is
     * left to surfaceCreated so a display is attached first.
     */
    private void initPlayer() {
        mPlayer = new MediaPlayer();
        mPlayer.setOnCompletionListener(this);
        mPlayer.setOnErrorListener(this);
        mPlayer.setOnInfoListener(this);
        mPlayer.setOnPreparedListener(this);
        mPlayer.setOnSeekCompleteListener(this);
        mPlayer.setOnVideoSizeChangedListener(this);
        if (isLocalVideo) {
            try {
                mPlayer.setDataSource(path);
            } catch (IOException e) {
                e.printStackTrace();
                // If a local file cannot be opened, the loading dialog is closed and the screen
                // finishes.
                progressDialog.dismiss();
                finish();
            }
        } else {
            // The proxy returns a local URL that serves cached bytes and fetches the rest from the
            // original address; the cache listener is registered so progress reaches
            // onCacheAvailable.
            HttpProxyCacheServer proxy = ConfigApplication.getProxy(this);
            proxy.registerCacheListener(this, path);
            String proxyUrl = proxy.getProxyUrl(path);
            try {
                mPlayer.setDataSource(proxyUrl);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }


    private void initViews() {
        playOrPauseIv = findViewById(R.id.playOrPause);
        startTime = (TextView) findViewById(R.id.tv_start_time);
        endTime = (TextView) findViewById(R.id.tv_end_time);
        mSeekBar = (SeekBar) findViewById(R.id.tv_progess);
        rootViewRl = (RelativeLayout) findViewById(R.id.root_rl);
        controlLl = (LinearLayout) findViewById(R.id.control_ll);
        forwardButton = (ImageView) findViewById(R.id.tv_forward);
        backwardButton = (ImageView) findViewById(R.id.tv_backward);
        ivFullScreen = (ImageView) findViewById(R.id.iv_full_screen);
        ivBack = (ImageView) findViewById(R.id.iv_back);
        ivForScreen = (ImageView) findViewById(R.id.iv_for_screen);
        mIvCacheStatus = (ImageView) findViewById(R.id.cacheStatusImageView);
        mLlController = (LinearLayout) findViewById(R.id.ll_controller);
        mTvVoiceDown = (TextView) findViewById(R.id.tv_voice_down);
        mTvVoiceUp = (TextView) findViewById(R.id.tv_voice_up);
        mTvExit = (TextView) findViewById(R.id.tv_exit);
        playOrPauseLe = (ImageView) findViewById(R.id.playOrPause_le);
        mIvDownVideo = (ImageView) findViewById(R.id.iv_down_video);
        ivRecyclerPlay = (ImageView) findViewById(R.id.iv_recycler_play);
        videoSuf = (SurfaceView) findViewById(R.id.surfaceView);
        // Integer math gives the 16:9 height; for example, a screen width of 1080 gives 1080 * 9 /
        // 16 = 9720 / 16 = 607.
        videoHeight = ScreenUtils.getScreenWidth(this) * 9 / 16;
        ViewUtils.instance().setViewH(videoSuf, videoHeight);
        ViewUtils.instance().setViewH(mLlController, videoHeight);
        videoSuf.setVisibility(View.VISIBLE);
        mLlController.setVisibility(View.GONE);
        playOrPauseIv.setVisibility(View.VISIBLE);
        startTime.setVisibility(View.VISIBLE);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    }


    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mPlayer.setDisplay(holder);
        if (!isPrepareCalled) {
            isPrepareCalled = true;
            mPlayer.prepareAsync();
        }
    }

    @Override
    public void onCacheAvailable(File file, String url, int percentsAvailable) {
        // Only logs the proxy's cache progress; nothing in the UI uses it.
        Log.d(TAG, String.format("onCacheAvailable. percents: %d, file: %s, url: %s", percentsAvailable, file, url));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The cache listener is unregistered whether or not the video was remote.
        HttpProxyCacheServer proxy = ConfigApplication.getProxy(this);
        proxy.unregisterCacheListener(this);
        progressDialog.dismiss();
        // Clearing all pending messages comes before release, so no queued timer or SDK message
        // reaches the player after it is freed. Nulling the field makes later null checks skip it.
        mHandler.removeCallbacksAndMessages(null);
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Duration and position are read off the main thread, and the views are updated back on
        // it. The seek bar's max is the duration in milliseconds, so progress values are
        // milliseconds too, matching seekTo.
        new Thread(() -> {
            int duration = mp.getDuration();
            int currentPosition = mp.getCurrentPosition();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    startTime.setText(timeUtil.formatTime("mm:ss", currentPosition));
                    endTime.setText(timeUtil.formatTime("mm:ss", duration));
                    mSeekBar.setMax(duration);
                    mSeekBar.setProgress(currentPosition);
                    if (progressDialog.isShowing()) {
                        progressDialog.hide();
                    }
                    // The null check covers the activity being destroyed before this runnable
                    // runs. The first timer tick is scheduled 500 ms after start.
                    if (mPlayer != null){
                        mPlayer.start();
                        mHandler.sendEmptyMessageDelayed(UPDATE_TIME, 500);
                        playOrPauseIv.setVisibility(View.VISIBLE);
                        playOrPauseIv.setImageResource(android.R.drawable.ic_media_pause);
                    }
                }
            });
        }).start();
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (mPlayer != null){
            // Only user drags seek the local player; updateTime's programmatic progress updates
            // also arrive here, but with fromUser false.
            if (fromUser) {
                mPlayer.seekTo(progress);
            }
        }
        // The casting SDK takes seconds, so milliseconds are divided by 1000; for example,
        // progress 65300 becomes 65. This call runs on every progress change.
        LelinkSourceSDK.getInstance().seekTo(progress/1000);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // With looping on, the same worker-thread pattern as onPrepared is used; calling start on
        // a completed MediaPlayer replays from the beginning, and the timer is restarted.
        if (isRecyclerPlay){
            mHandler.removeMessages(UPDATE_TIME);
            new Thread(() -> {
                int duration = mp.getDuration();
                int currentPosition = mp.getCurrentPosition();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startTime.setText(timeUtil.formatTime("mm:ss", currentPosition));
                        endTime.setText(timeUtil.formatTime("mm:ss", duration));
                        mSeekBar.setMax(duration);
                        mSeekBar.setProgress(currentPosition);
                        if (progressDialog.isShowing()) {
                            progressDialog.hide();
                        }
                        if (mPlayer != null){
                            mPlayer.start();
                            mHandler.sendEmptyMessageDelayed(UPDATE_TIME, 500);
                            playOrPauseIv.setVisibility(View.VISIBLE);
                            playOrPauseIv.setImageResource(android.R.drawable.ic_media_pause);
                        }
                    }
                });
            }).start();
        }else {
            // Without looping, the player is left paused at the end and the play icon is shown.
            mPlayer.pause();
            mHandler.removeMessages(UPDATE_TIME);
            playOrPauseIv.setVisibility(View.VISIBLE);
            playOrPauseIv.setImageResource(android.R.drawable.ic_media_play);
        }
    }


    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning false means MediaPlayer calls onCompletion after an error, so errors end up in
        // the completion path above.
        return false;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        return false;
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {

    }

    /**
     * Toggles local playback and mirrors the change on the casting SDK, stopping the refresh loop
     * on pause and restarting it on resume.
     */
    private void play() {
        if (mPlayer == null)
            return;
        Log.e("playPath", path);
        if (mPlayer.isPlaying()) {
            mPlayer.pause();
            mHandler.removeMessages(UPDATE_TIME);
            playOrPauseIv.setVisibility(View.VISIBLE);
            playOrPauseIv.setImageResource(android.R.drawable.ic_media_play);
            LelinkSourceSDK.getInstance().pause();
        } else {
            mPlayer.start();
            LelinkSourceSDK.getInstance().resume();
            mHandler.sendEmptyMessageDelayed(UPDATE_TIME, 500);
            playOrPauseIv.setVisibility(View.VISIBLE);
            playOrPauseIv.setImageResource(android.R.drawable.ic_media_pause);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_recycler_play:
                // Toggling only takes effect at the next completion; a running playback is not
                // touched.
                isRecyclerPlay = !isRecyclerPlay;
                if (isRecyclerPlay){
                    ToastUtils.show("開啟循環播放");
                }else {
                    ToastUtils.show("關閉循環播放");
                }
                break;
            case R.id.iv_down_video:
                boolean isPermission = true;
                // Storage permission is checked at runtime only from API 23; older versions grant
                // it at install. When it is missing, the request is shown and nothing is
                // downloaded, so the user must tap again after granting.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (XXPermissions.isHasPermission(this, Permission.Group.STORAGE)) {
                        isPermission = true;
                    } else {
                        isPermission = false;
                        showConfirmAppPermissions();
                    }
                }

                if (isPermission) {
                    List<WaitDownVideoInfo> waitVideoInfos = WaitDownVideoInfoOperation.queryVideoList();
                    List<DownVideoInfo> videoInfos = DownVideoInfoOperation.queryMusicList();

                    // The pending queue is checked before the finished list, and both are matched
                    // by video id, so one video is never queued twice.
                    boolean isWaitDown = false;
                    for (int j = 0; j < waitVideoInfos.size(); j++) {
                        WaitDownVideoInfo videoInfo = waitVideoInfos.get(j);
                        if (videoInfo.getVideoId().equals(id)) {
                            isWaitDown = true;
                            break;
                        }
                    }
                    boolean isDown = false;
                    if (!isWaitDown) {
                        for (int j = 0; j < videoInfos.size(); j++) {
                            DownVideoInfo videoInfo = videoInfos.get(j);
                            if (videoInfo.getVideoId().equals(id)) {
                                isDown = true;
                                break;
                            }
                        }
                        if (isDown) {
                            ToastUtils.show("該視頻已經下載!");
                        } else {
                            // The record keeps the original remote path, not the proxy URL, for
                            // the download task.
                            DownVideoInfo videoInfo = new DownVideoInfo();
                            videoInfo.setVideoId(id);
                            videoInfo.setName(name);
                            videoInfo.setImage_path(imgPath);
                            videoInfo.setVideo_path(path);
                            downloadVideo(videoInfo);
                        }
                    } else {
                        ToastUtils.show("已經加入下載列表!");
                    }
                }
                break;
            case R.id.playOrPause:
                play();
                break;
            case R.id.root_rl:
                if (isShow) {
                    hideControl();
                } else {
                    showControl();
                }
                break;
            case R.id.iv_full_screen:
                // The check reads the requested orientation, not the current one. Going back to
                // portrait restores the 16:9 heights, while landscape stretches both views to full
                // screen.
                if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    ViewUtils.instance().setViewH(videoSuf, videoHeight);
                    ViewUtils.instance().setViewH(mLlController, videoHeight);
                    ivFullScreen.setImageResource(R.mipmap.icon_full_screen);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    ViewUtils.instance().setViewAllScWH(videoSuf);
                    ViewUtils.instance().setViewAllScWH(mLlController);
                    ivFullScreen.setImageResource(R.mipmap.icon_mini_screen);
                }
                break;
            case R.id.iv_back:
                // In landscape, back only leaves full screen. Otherwise it pauses, stops device
                // browsing and finishes; if the player is already gone, it returns without
                // finishing.
                if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    ViewUtils.instance().setViewH(videoSuf, videoHeight);
                    ViewUtils.instance().setViewH(mLlController, videoHeight);
                    ivFullScreen.setImageResource(R.mipmap.icon_full_screen);
                } else {
                    if (mPlayer == null)
                        return;
                    Log.e("playPath", path);
                    if (mPlayer.isPlaying()) {
                        mPlayer.pause();
                        mHandler.removeMessages(UPDATE_TIME);
                        playOrPauseIv.setVisibility(View.VISIBLE);
                        playOrPauseIv.setImageResource(android.R.drawable.ic_media_play);
                    }
                    LelinkSourceSDK.getInstance().stopBrowse();//停止搜索
                    finish();
                }
                break;
            case R.id.iv_for_screen:
                // A new popup is built on each tap with the current device list. Browse results
                // come back through browserListener, which pushes them to the popup via message 3.
                requestPermission();
                forScreenPopupWindow = new ForScreenPopupWindow(MyVideoPlayActivity.this, dataList);
                //开始搜索投屏设备
                LelinkSourceSDK.getInstance().startBrowse();
                showMenu(v);
                break;
            case R.id.tv_voice_down:
                LelinkSourceSDK.getInstance().subVolume();
                break;
            case R.id.tv_voice_up:
                LelinkSourceSDK.getInstance().addVolume();
                break;
            case R.id.tv_exit:
                // Stops remote playback and disconnects the chosen device, then brings back the
                // local surface and controls and raises local volume from the 0.1 set on connect.
                // Local playback is not restarted.
                LelinkSourceSDK.getInstance().stopPlay();//断开投屏
                LelinkSourceSDK.getInstance().disconnect(lelinkServiceInfo);
                mLlController.setVisibility(View.INVISIBLE);
                videoSuf.setVisibility(View.VISIBLE);
                playOrPauseIv.setVisibility(View.VISIBLE);
                startTime.setVisibility(View.VISIBLE);
                mPlayer.setVolume(0.6f, 0.6f);
                break;
            case R.id.tv_forward:
                forWard();
                break;
            case R.id.tv_backward:
                backWard();
                break;
            case R.id.playOrPause_le:
                // The action depends on the remote state last reported to playerListener, and the
                // icon changes at once without waiting for the callback.
                if(isLeboPlay){
                    LelinkSourceSDK.getInstance().pause();
                    playOrPauseLe.setImageResource(android.R.drawable.ic_media_play);
                }else {
                    LelinkSourceSDK.getInstance().resume();
                    playOrPauseLe.setImageResource(android.R.drawable.ic_media_pause);
                }
            default:
                break;
        }
    }

    private void downloadVideo(DownVideoInfo videoInfo) {
        // The video is added to the waiting table before the task starts, so a second tap during
        // the download hits the "already in list" branch.
        WaitDownVideoInfo waitVideoInfo = new WaitDownVideoInfo();
        waitVideoInfo.setVideoId(videoInfo.getVideoId());
        waitVideoInfo.setName(videoInfo.getName());
        waitVideoInfo.setImage_path(videoInfo.getImage_path());
        waitVideoInfo.setVideo_path(videoInfo.getVideo_path());
        WaitDownVideoInfoOperation.addVideo(waitVideoInfo);
        myDownLoadAsyncTask = new MyDownLoadAsyncTask(this, videoInfo);
        myDownLoadAsyncTask.execute(500);
    }

    public void showConfirmAppPermissions() {
        // On a permanent denial (quick true), a toast is shown and the app's permission settings
        // page is opened, because the system will not prompt again.
        XXPermissions.with(this).permission(Permission.Group.STORAGE).request(new OnPermission() {
            @Override
            public void hasPermission(List<String> granted, boolean isAll) {
                if (isAll) {
                    ToastUtils.show("獲取權限成功");
                }
            }

            @Override
            public void noPermission(List<String> denied, boolean quick) {
                if (quick) {
                    ToastUtils.show("被永久拒絕授權，請手動授予權限");
                    // 如果是被永久拒绝就跳转到应用权限系统设置页面
                    XXPermissions.gotoPermissionSettings(MyVideoPlayActivity.this);
                } else {
                    ToastUtils.show("獲取權限失敗");
                }
            }
        });
    }


    /**
     * Message codes for mHandler: 1 is the refresh tick, 2 hides the controls, 3 refreshes the
     * device list and 4 reacts to a device connecting.
     */
    public static final int UPDATE_TIME = 1;
    /**
     * Created during construction on the main thread, so every message runs there. Each
     * UPDATE_TIME tick posts the next one 500 ms later, and the loop runs until a pause path or
     * onDestroy removes it.
     */
    final Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case UPDATE_TIME:
                    updateTime();
                    mHandler.sendEmptyMessageDelayed(UPDATE_TIME, 500);
                    break;
                case HIDE_CONTROL:
                    hideControl();
                    break;
                case 3:
                    // Routing the list through the Handler means the popup is updated on the main
                    // thread, whatever thread the SDK reports from.
                    forScreenPopupWindow.setDataList(dataList);
                    break;
                case 4:
                    // After connecting, the remote controller is shown, local volume drops to 0.1,
                    // the local play button is hidden and local playback pauses with its timer
                    // stopped.
                    if (mPlayer == null) {
                        break;
                    }
                    mLlController.setVisibility(View.VISIBLE);
                    mPlayer.setVolume(0.1f, 0.1f);
                    playOrPauseIv.setVisibility(View.GONE);
                    startTime.setVisibility(View.INVISIBLE);
                    playOrPauseLe.setImageResource(android.R.drawable.ic_media_pause);
                    if (mPlayer.isPlaying()) {
                        mPlayer.pause();
                        mHandler.removeMessages(UPDATE_TIME);
                        playOrPauseIv.setImageResource(android.R.drawable.ic_media_play);
                    }
                    break;
            }
        }
    };

    /**
     * Reads the player position twice, once for the label and once for the seek bar; it runs only
     * from the timer loop.
     */
    private void updateTime() {
        startTime.setText(timeUtil.formatTime("mm:ss", mPlayer.getCurrentPosition()));
        mSeekBar.setProgress(mPlayer.getCurrentPosition());
    }

    private void hideControl() {// 使用属性动画隐藏控制栏
        isShow = false;
        // Slides the bar down by its own height over 300 ms; showControl moves it back to 0.
        controlLl.animate().setDuration(300).translationY(controlLl.getHeight());
    }

    private void showControl() {
        isShow = true;
        controlLl.animate().setDuration(300).translationY(0);
    }

    private void forWard() {
        if (mPlayer != null) {
            int currentPosition = mPlayer.getCurrentPosition();
            // Jumps 10 seconds ahead with no upper clamp; for example, 5000 ms becomes 15000 ms.
            mPlayer.seekTo(currentPosition + 10000);
        }
    }

    public void backWard() {
        if (mPlayer != null) {
            int currentPosition = mPlayer.getCurrentPosition();
            // Jumps 10 seconds back and clamps at the start; for example, 25000 ms becomes 15000
            // ms, and 7000 ms becomes 0.
            mPlayer.seekTo(currentPosition > 10000 ? currentPosition - 10000 : 0);
        }

    }

    public static final int HIDE_CONTROL = 2;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back pauses and finishes the screen, ignoring full-screen state, and returns false.
        // Every other key gets the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mPlayer == null)
                return false;
            Log.e("playPath", path);
            if (mPlayer.isPlaying()) {
                mPlayer.pause();
                mHandler.removeMessages(UPDATE_TIME);
                playOrPauseIv.setVisibility(View.VISIBLE);
                playOrPauseIv.setImageResource(android.R.drawable.ic_media_play);
            }
            finish();
            return false;
        }


        return super.onKeyDown(keyCode, event);
    }

    private void requestPermission() {
        // Asks for phone-state permission with request code 1. Browsing starts right after,
        // without waiting for the result.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
        }
    }

    private void showMenu(View v) {
        forScreenPopupWindow.showAsDropDown(v);
        forScreenPopupWindow.setOnItemClickListener(new ForScreenPopupWindow.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Popup position -2 means search again and -1 means close. Any other value is an
                // index into dataList, and that device is connected, with the connect and play
                // listeners set again.
                if (position == -2) {
                    ToastUtils.show("正在搜索...");
                    LelinkSourceSDK.getInstance().startBrowse();
                } else if (position == -1) {
                    forScreenPopupWindow.dismiss();
                } else {
                    lelinkServiceInfo = dataList.get(position);
                    LelinkSourceSDK.getInstance().connect(lelinkServiceInfo);//连接接口
                    LelinkSourceSDK.getInstance().setConnectListener(connectListener);//连接回调监听
                    LelinkSourceSDK.getInstance().setPlayListener(playerListener);//播放状态监听
                }
            }
        });
    }

    /**
     * Formats millisecond values as "mm:ss" for the time labels. As a field initializer, it is
     * ready before onCreate runs.
     */
    TimeUtil timeUtil = new TimeUtil();

    /**
     * A successful result replaces dataList with the SDK's list, and posts message 3 only when a
     * popup exists to show it. A failure only shows a toast and logs.
     */
    private final IBrowseListener browserListener = new IBrowseListener() {
        @Override
        public void onBrowse(int resultCode, List<LelinkServiceInfo> infos) {
            if (resultCode == 1) {//成功
                dataList = infos;
                if (forScreenPopupWindow != null) {
                    Message msg = mHandler.obtainMessage();
                    msg.what = 3;
                    mHandler.sendMessage(msg);
                }
            } else if (resultCode == -1) {//失败
                ToastUtils.show("搜索失敗，**Auth錯誤，請檢查您的網絡設置或AppId和AppSecret**");
                Log.e(TAG, "搜索失敗=-1");
            }
        }
    };

    /**
     * Once connected, the receiver gets the original path rather than the proxy URL, so it fetches
     * the media itself. Message 4 then updates the local UI on the main thread.
     */
    IConnectListener connectListener = new IConnectListener() {//连接回调
        @Override
        public void onConnect(LelinkServiceInfo lelinkServiceInfo, int i) {
            Log.e(TAG, "connect--serviceInfo==" + lelinkServiceInfo);
            Log.e(TAG, "connect---extra==" + i);
            lelinkPlayerInfo = new LelinkPlayerInfo();
            lelinkPlayerInfo.setType(102);
            lelinkPlayerInfo.setUrl(path);
            LelinkSourceSDK.getInstance().startPlayMedia(lelinkPlayerInfo);//播放视频
            Message msg = mHandler.obtainMessage();
            msg.what = 4;
            mHandler.sendMessage(msg);
        }

        @Override
        public void onDisconnect(LelinkServiceInfo serviceInfo, int what, int extra) {
            Log.e(TAG, "onDisconnect--serviceInfo==" + serviceInfo);
            Log.e(TAG, "onDisconnect---extra==" + extra);
            Log.e(TAG, "onDisconnect---what==" + what);
            if (what == 212012) {
                lelinkServiceInfo.getName();
            } else if (what == 212000) {
                switch (extra) {
                    case 212013:
                        lelinkServiceInfo.getName();
                        break;
                    case 212014:
                        lelinkServiceInfo.getName();
                        break;
                    case 212015:
                        lelinkServiceInfo.getName();
                        break;
                    default:
                        lelinkServiceInfo.getName();
                        break;

                }
            } else if (what == 212010) {
                if (extra != 212018) {
                    lelinkServiceInfo.getName();
                } else {
                    lelinkServiceInfo.getName();
                }
            }
        }
    };

    /**
     * Only start, pause and stop change state, by setting isLeboPlay. The other callbacks log or
     * do nothing.
     */
    ILelinkPlayerListener playerListener = new ILelinkPlayerListener() {
        @Override
        public void onVolumeChanged(float percent) {
        }

        @Override
        public void onCompletion() {
            Log.e(TAG, "onCompletion");
        }

        @Override
        public void onLoading() {
            Log.e(TAG, "onLoading");
        }

        @Override
        public void onSeekComplete(int percent) {
            Log.e(TAG, "onSeekComplete=" + percent);
        }

        @Override
        public void onStart() {
            Log.e(TAG, "onStart");
            isLeboPlay = true;
        }

        @Override
        public void onPause() {
            Log.e(TAG, "onPause");
            isLeboPlay = false;
        }

        @Override
        public void onStop() {
            Log.e(TAG, "onStop");
            isLeboPlay = false;
        }

        @Override
        public void onError(int what, int extra) {
        }

        @Override
        public void onInfo(int arg0, int arg1) {

        }

        @Override
        public void onInfo(int type, String info) {
        }

        @Override
        public void onPositionUpdate(long duration, long position) {//播放进度更新
        }
    };

}
