/*
 * Plays a video whose URL arrives in the "url" intent extra, and can also cast that URL to a
 * Lelink receiver. onCreate builds the views, reads the path and creates a MediaPlayer fed through
 * the app's HTTP caching proxy. surfaceCreated starts preparation once, and onPrepared starts
 * playback. A main-thread Handler then refreshes the clock and seek bar every 500 ms until
 * playback is paused. Device browsing, connecting and remote playback report back through SDK
 * listeners, which post messages 3 and 4 to the same Handler to update the popup list and swap the
 * local controls for the remote ones.
 */
package com.galdavik.mychild.activity.home;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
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

import com.cjt2325.cameralibrary.util.ScreenUtils;
import com.danikula.videocache.CacheListener;
import com.danikula.videocache.HttpProxyCacheServer;
import com.hpplay.sdk.source.api.IConnectListener;
import com.hpplay.sdk.source.api.ILelinkPlayerListener;
import com.hpplay.sdk.source.api.LelinkPlayer;
import com.hpplay.sdk.source.api.LelinkPlayerInfo;
import com.hpplay.sdk.source.browse.api.IBrowseListener;
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;
import com.galdavik.lib.dialog.ProgressDialog;
import com.galdavik.lib.util.TimeUtil;
import com.galdavik.lib.util.ToastUtils;
import com.galdavik.lib.util.ViewUtils;
import com.galdavik.mychild.R;
import com.galdavik.mychild.application.ConfigApplication;
import com.galdavik.mychild.floatwindow.FloatWindowManager;
import com.galdavik.mychild.music.service.AudioPlayer;
import com.galdavik.mychild.window.ForScreenPopupWindow;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;

/**
 * The activity registers itself as the callback for the surface, the MediaPlayer, the seek bar,
 * every clickable view and the cache proxy, so all of those events come back into this one class.
 */
public class MyVideoPlayActivity extends AppCompatActivity implements SurfaceHolder.Callback,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnInfoListener, View.OnClickListener, MediaPlayer.OnSeekCompleteListener,
        MediaPlayer.OnVideoSizeChangedListener, SeekBar.OnSeekBarChangeListener
        , CacheListener {

    /**
     * Handler message codes; codes 3 (refresh device list) and 4 (switch to remote controls) are
     * used as bare literals below.
     */
    public static final int UPDATE_TIME = 1;
    public static final int HIDE_CONTROL = 2;

    /**
     * Created in initPlayer and released and nulled in onDestroy; the null checks elsewhere guard
     * against use after that.
     */
    private MediaPlayer mPlayer;
    private ImageView mIvCacheStatus;
    private SurfaceView videoSuf;
    private ImageView playOrPauseIv;
    private TextView startTime;
    private TextView endTime;
    private SeekBar mSeekBar;
    private RelativeLayout rootViewRl;
    private LinearLayout controlLl;
    private ImageView forwardButton;
    private ImageView backwardButton;
    /**
     * True while the control bar is slid into view; the root-layout tap reads it to pick
     * hideControl or showControl.
     */
    private boolean isShow = false;

    /**
     * The raw intent URL; the local player gets the proxy URL built from it, while casting sends
     * this raw value.
     */
    private String path;
    private static final String TAG = "MyVideoPlayActivity";
    private ImageView ivBack;
    private ImageView ivFullScreen;
    private ImageView ivForScreen;
    private TextView mTvVoiceDown;
    private TextView mTvExit;
    private TextView mTvVoiceUp;
    private ImageView playOrPauseLe;
    LelinkPlayer leLinkPlayer;
    ForScreenPopupWindow forScreenPopupWindow;
    /**
     * Replaced as a whole by each successful browse result; popup item positions index straight
     * into it.
     */
    List<LelinkServiceInfo> dataList = new ArrayList<>();
    /**
     * Height for a 16:9 frame at full screen width, e.g. width 1080 gives 1080 * 9 / 16 = 607 in
     * integer division.
     */
    private int videoHeight;
    private LinearLayout mLlController;
    /**
     * Set only by the remote player listener (true on start, false on pause or stop); it decides
     * whether the remote play button pauses or resumes.
     */
    private boolean isLeboPlay = false;
    /**
     * Keeps prepareAsync to a single call, because surfaceCreated fires again whenever the surface
     * is rebuilt, and MediaPlayer throws IllegalStateException if prepareAsync is called outside
     * the initialized or stopped state.
     */
    private boolean isPrepareStarted = false;
    LelinkServiceInfo lelinkServiceInfo;
    AudioManager audioManager;
    LelinkPlayerInfo lelinkPlayerInfo;


    /**
     * Created on the main thread, so every case below runs there; SDK callbacks post codes 3 and 4
     * here so their view changes happen on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_TIME:
                    updateTime();
                    // Self-rescheduling tick: it repeats until some path calls
                    // removeMessages(UPDATE_TIME), which is done on every pause.
                    mHandler.sendEmptyMessageDelayed(UPDATE_TIME, 500);
                    break;
                case HIDE_CONTROL:
                    hideControl();
                    break;
                // Pushes the list last stored by onBrowse into the popup.
                case 3:
                    forScreenPopupWindow.setDataList(dataList);
                    break;
                // After a cast connects: shows the remote controller, drops local volume to 0.1,
                // hides the local play button and clock, and pauses local playback if it is
                // running so the two do not play together.
                case 4:
                    mLlController.setVisibility(View.VISIBLE);
                    mPlayer.setVolume((float) 0.1,(float)0.1);
                    playOrPauseIv.setVisibility(View.GONE);
                    startTime.setVisibility(View.INVISIBLE);
                    playOrPauseLe.setImageResource(android.R.drawable.ic_media_pause);
                    if(mPlayer.isPlaying()){
                        mPlayer.pause();
                        mHandler.removeMessages(UPDATE_TIME);
                        playOrPauseIv.setImageResource(android.R.drawable.ic_media_play);
                    }
                    break;
            }
        }
    };
    private TimeUtil timeUtil = new TimeUtil();
    private IBrowseListener browserListener = new IBrowseListener() {
        @Override
        public void onBrowse(int resultCode, List<LelinkServiceInfo> data) {
            // Result 1 stores the list and posts code 3 only if the popup already exists; -1 shows
            // an error toast; any other code is ignored.
            if (resultCode == 1) {
                Log.e(TAG,"deviceList=="+data.size());
                if(data.size()>0){
                    Log.e(TAG,"deviceList=="+data.get(0).getName());
                }
                dataList = data;
                if (forScreenPopupWindow != null) {
                    Message message = mHandler.obtainMessage();
                    message.what = 3;
                    mHandler.sendMessage(message);
                }

            } else if (resultCode == -1) {
                ToastUtils.show("搜索失败，**Auth错误，请检查您的网络设置或AppId和AppSecret**");
                Log.e(TAG, "搜索失败=" + resultCode);
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_video_play);

        // Pauses the app's music player so its audio does not overlap the video.
        if(AudioPlayer.get().isPlaying()){
            AudioPlayer.get().pausePlayer();
        }
        // The dialog stays up until onPrepared hides it, covering the asynchronous preparation.
        progressDialog = new ProgressDialog(getApplicationContext());
        if(!progressDialog.isShowing()){
            progressDialog.show();
        }

        // The wake lock is acquired in onResume and released in onPause, so the screen stays on
        // only while this activity is in front.
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Lock");

        // Marks video playback in the float window manager and hides the floating window for the
        // duration.
        FloatWindowManager.getInstance().setPlayVideo(true);
        FloatWindowManager.getInstance().hide();
        // initViews must come before initSurfaceView and initEvent, which use its fields, and
        // initData before initPlayer, which needs path for the proxy.
        initViews();
        initData();
        initSurfaceView();
        initPlayer();
        initEvent();
        // Browse results are routed here from the shared service manager; onDestroy clears this
        // listener again.
        ConfigApplication.mLelinkServiceManager.setOnBrowseListener(browserListener);
        leLinkPlayer = new LelinkPlayer(this);
        // Sets the initial cache icon; it needs mIvCacheStatus from initViews and path from
        // initData.
        checkCachedState();

    }

    PowerManager.WakeLock wakeLock;
    protected ProgressDialog progressDialog;

    @Override
    protected void onResume() {
        super.onResume();
        if(wakeLock!=null){
            wakeLock.acquire();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(wakeLock!=null){
            wakeLock.release();
        }
        // Leaving the screen pauses playback and stops the tick; playback does not restart on
        // resume until the user presses play.
        if(mPlayer!=null){
            mPlayer.pause();
            mHandler.removeMessages(UPDATE_TIME);
            playOrPauseIv.setImageResource(android.R.drawable.ic_media_play);
        }
    }

    private void initData() {
        Intent intent = getIntent();
        path = intent.getStringExtra("url");
    }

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
    }


    private void initSurfaceView() {
        videoSuf.setZOrderOnTop(false);
        // Push-buffer type is a legacy setting for surfaces fed by a media player; addCallback
        // makes surfaceCreated drive preparation.
        videoSuf.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        videoSuf.getHolder().addCallback(this);
    }

    private void initPlayer() {
        mPlayer = new MediaPlayer();
        mPlayer.setOnCompletionListener(this);
        mPlayer.setOnErrorListener(this);
        mPlayer.setOnInfoListener(this);
        mPlayer.setOnPreparedListener(this);
        mPlayer.setOnSeekCompleteListener(this);
        mPlayer.setOnVideoSizeChangedListener(this);
        // The player reads from a local proxy URL that serves the cached copy and downloads the
        // rest; the listener registered for path drives onCacheAvailable. A failed setDataSource
        // is only logged.
        HttpProxyCacheServer proxy = ConfigApplication.getProxy(this);
        proxy.registerCacheListener(this, path);
        String proxyUrl = proxy.getProxyUrl(path);
        try {
            mPlayer.setDataSource(proxyUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void initViews() {
        playOrPauseIv = findViewById(R.id.playOrPause);
        startTime = findViewById(R.id.tv_start_time);
        endTime = findViewById(R.id.tv_end_time);
        mSeekBar = findViewById(R.id.tv_progess);
        rootViewRl = findViewById(R.id.root_rl);
        controlLl = findViewById(R.id.control_ll);
        forwardButton = findViewById(R.id.tv_forward);
        backwardButton = findViewById(R.id.tv_backward);
        ivFullScreen = findViewById(R.id.iv_full_screen);

        ivBack = findViewById(R.id.iv_back);
        ivForScreen = findViewById(R.id.iv_for_screen);
        mIvCacheStatus = findViewById(R.id.cacheStatusImageView);
        mLlController = findViewById(R.id.ll_controller);
        mTvVoiceDown = findViewById(R.id.tv_voice_down);
        mTvVoiceUp = findViewById(R.id.tv_voice_up);
        mTvExit = findViewById(R.id.tv_exit);
        playOrPauseLe = findViewById(R.id.playOrPause_le);

        videoSuf = findViewById(R.id.surfaceView);
        // Both the video surface and the remote controller layer get the same 16:9 height in
        // portrait.
        videoHeight = ScreenUtils.getScreenWidth(this) * 9 / 16;
        ViewUtils.instance().setViewH(videoSuf, videoHeight);
        ViewUtils.instance().setViewH(mLlController, videoHeight);
        videoSuf.setVisibility(View.VISIBLE);
        mLlController.setVisibility(View.GONE);
        playOrPauseIv.setVisibility(View.VISIBLE);
        startTime.setVisibility(View.VISIBLE);
        // Stored for volume handling; volume changes in this class go through
        // MediaPlayer.setVolume and the Lelink player instead.
        audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // Attaching the display here and preparing only afterwards means the first frames have a
        // surface to render into.
        mPlayer.setDisplay(surfaceHolder);
        if (!isPrepareStarted) {
            isPrepareStarted = true;
            mPlayer.prepareAsync();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {

    }


    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {

    }

    /**
     * Repeats the cache icon check after view injection.
     */
    @AfterViews
    void afterViewInjected() {
        checkCachedState();
    }

    private void checkCachedState() {
        HttpProxyCacheServer proxy = ConfigApplication.getProxy(this);
        // isCached is true only when the whole file is on disk, so partly cached videos show the
        // download icon.
        boolean fullyCached = proxy.isCached(path);
        setCachedState(fullyCached);
    }

    // CacheListener
    @Override
    public void onCacheAvailable(File cacheFile, String url, int percentsAvailable) {
        // Only a full 100 shows the done icon; e.g. 45 percent keeps the download icon.
        setCachedState(percentsAvailable == 100);
        Log.d(TAG, String.format("onCacheAvailable. percents: %d, file: %s, url: %s", percentsAvailable, cacheFile, url));
    }

    private void setCachedState(boolean cached) {
        int statusIconId = cached ? R.drawable.ic_cloud_done : R.drawable.ic_cloud_download;
        mIvCacheStatus.setImageResource(statusIconId);
    }

    @Override
    public void onDestroy() {
        // Unregisters the cache listener, clears the browse listener and drops all pending handler
        // messages before releasing the player, so no UPDATE_TIME tick can call into a released or
        // null player.
        super.onDestroy();
        HttpProxyCacheServer proxy = ConfigApplication.getProxy(this);
        proxy.unregisterCacheListener(this);
        progressDialog.dismiss();
        ConfigApplication.mLelinkServiceManager.setOnBrowseListener(null);
        mHandler.removeCallbacksAndMessages(null);
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    class MyPlayerOnCompletionListener implements MediaPlayer.OnCompletionListener {


        @Override
        public void onCompletion(MediaPlayer mp) {
        }
    }

    @Override
    public void onPrepared(final MediaPlayer mp) {
        // Reads duration and start position off the UI thread, then applies them on it. The seek
        // bar works in milliseconds, e.g. a 95000 ms video gets max 95000 and the end label 01:35.
        // It then hides the dialog, starts playback and begins the 500 ms tick.
        new Thread(() -> {
            final int duration = mp.getDuration();
            final int currentPosition = mp.getCurrentPosition();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    startTime.setText(timeUtil.formatTime("mm:ss", currentPosition));
                    endTime.setText(timeUtil.formatTime("mm:ss", duration));
                    mSeekBar.setMax(duration);
                    mSeekBar.setProgress(currentPosition);
                    if(progressDialog.isShowing()){
                        progressDialog.hide();
                    }
                    if (mPlayer != null) {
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
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning false means the error is not handled, so MediaPlayer goes on to call
        // onCompletion, which resets the controls to the paused state.
        return false;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        return false;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Stops the tick and shows the play icon; the seek bar keeps its last position.
        mPlayer.pause();
        mHandler.removeMessages(UPDATE_TIME);
        playOrPauseIv.setVisibility(View.VISIBLE);
        playOrPauseIv.setImageResource(android.R.drawable.ic_media_play);
    }

    /**
     * Toggles local playback and sends the matching pause or resume to the Lelink player at the
     * same time, whether or not a device is connected.
     */
    private void play() {
        if (mPlayer == null) {
            return;
        }
        Log.e("playPath", path);
        if (mPlayer.isPlaying()) {
            mPlayer.pause();
            mHandler.removeMessages(UPDATE_TIME);
            playOrPauseIv.setVisibility(View.VISIBLE);
            playOrPauseIv.setImageResource(android.R.drawable.ic_media_play);
            leLinkPlayer.pause();
        } else {
            mPlayer.start();
            leLinkPlayer.resume();
            mHandler.sendEmptyMessageDelayed(UPDATE_TIME, 500);
            playOrPauseIv.setVisibility(View.VISIBLE);
            playOrPauseIv.setImageResource(android.R.drawable.ic_media_pause);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.playOrPause:
                play();
                break;
            // A tap anywhere on the root layout slides the control bar in or out.
            case R.id.root_rl:
                if (isShow) {
                    hideControl();
                } else {
                    showControl();
                }
                break;
            case R.id.tv_forward:
                forWard();
                break;
            case R.id.tv_backward:
                backWard();
                break;
            case R.id.iv_full_screen:
                // The choice is based on the requested orientation. Portrait restores the 16:9
                // height for both layers, and landscape stretches them to the whole screen.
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
                // In landscape the back icon only returns to portrait; in portrait it pauses,
                // stops device browsing and closes the activity.
                if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    ViewUtils.instance().setViewH(videoSuf, videoHeight);
                    ViewUtils.instance().setViewH(mLlController, videoHeight);
                    ivFullScreen.setImageResource(R.mipmap.icon_full_screen);
                } else {
                    if (mPlayer == null) {
                        return;
                    }
                    Log.e("playPath", path);
                    if (mPlayer.isPlaying()) {
                        mPlayer.pause();
                        mHandler.removeMessages(UPDATE_TIME);
                        playOrPauseIv.setVisibility(View.VISIBLE);
                        playOrPauseIv.setImageResource(android.R.drawable.ic_media_play);
                    }
                    if(ConfigApplication.mLelinkServiceManager!=null){
                        ConfigApplication.mLelinkServiceManager.stopBrowse();
                    }
                    finish();
                }
                break;
            // Each press builds a new popup from the current list and starts browsing; new results
            // reach it later through browserListener and message 3. The popup opens without
            // waiting for the permission answer.
            case R.id.iv_for_screen:
                //动态申请
                requestPermission();
                forScreenPopupWindow = new ForScreenPopupWindow(this, dataList);
                ConfigApplication.mLelinkServiceManager.browse(0);
                showMenu(v);
                break;

            // Ends casting and restores the local view and volume 0.6, but does not restart local
            // playback; the user presses play for that.
            case R.id.tv_exit:
                leLinkPlayer.stop();
                leLinkPlayer.disConnect(lelinkServiceInfo);
                mLlController.setVisibility(View.INVISIBLE);
                videoSuf.setVisibility(View.VISIBLE);
                playOrPauseIv.setVisibility(View.VISIBLE);
                startTime.setVisibility(View.VISIBLE);
                mPlayer.setVolume((float) 0.6,(float)0.6);

                break;
            case R.id.tv_voice_up:
                leLinkPlayer.addVolume();
                break;
            case R.id.tv_voice_down:
                leLinkPlayer.subVolume();
                break;
            case R.id.playOrPause_le:
                // Pause or resume is picked from isLeboPlay, which only the remote player's
                // callbacks update.
                if(isLeboPlay){
                    leLinkPlayer.pause();
                    playOrPauseLe.setImageResource(android.R.drawable.ic_media_play);
                }else{
                    leLinkPlayer.resume();
                    playOrPauseLe.setImageResource(android.R.drawable.ic_media_pause);
                }
                break;
        }
    }

    private void updateTime() {
        // Position is in milliseconds, the same unit as the seek bar max set in onPrepared, e.g.
        // 83000 shows 01:23.
        startTime.setText(timeUtil.formatTime("mm:ss", mPlayer.getCurrentPosition()));
        mSeekBar.setProgress(mPlayer.getCurrentPosition());
    }

    private void hideControl() {
        isShow = false;
        // Moves the bar down by its own height over 300 ms so it slides out of view; showControl
        // moves it back to 0.
        controlLl.animate().setDuration(300).translationY(controlLl.getHeight());
    }

    private void showControl() {
        isShow = true;
        controlLl.animate().setDuration(300).translationY(0);
    }

    private void forWard() {
        if (mPlayer != null) {
            int currentPosition = mPlayer.getCurrentPosition();
            // Jumps ahead 10 seconds, e.g. 50000 ms becomes 60000 ms.
            mPlayer.seekTo(currentPosition + 10000);
        }
    }

    public void backWard() {
        if (mPlayer != null) {
            int currentPosition = mPlayer.getCurrentPosition();
            // Jumps back 10 seconds but not below the start, e.g. 25000 becomes 15000 and 7000
            // becomes 0.
            if (currentPosition > 10000) {
                mPlayer.seekTo(currentPosition - 10000);
            } else {
                mPlayer.seekTo(0);
            }
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {

    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        if (mPlayer != null) {
            // Only user drags (b true) seek locally, because updateTime's setProgress also
            // triggers this callback.
            if (b) {
                mPlayer.seekTo(i);
            }
        }
        if (leLinkPlayer != null) {
            // The remote player takes seconds, so milliseconds are divided by 1000, e.g. 65400
            // becomes 65.
            leLinkPlayer.seekTo(i / 1000);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back pauses and closes the activity, returning false instead of passing the key on; with
        // no player it returns false without closing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mPlayer == null) {
                return false;
            }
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


    /**
     * 动态申请
     */
    private void requestPermission() {
        // Asks for phone-state access with request code 1 when it is not yet granted.
        int checkStatePermission = ActivityCompat.checkSelfPermission(this,
                android.Manifest.permission.READ_PHONE_STATE);

        if (checkStatePermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.READ_PHONE_STATE},
                    1);
        }
    }

    private void showMenu(View v) {
        forScreenPopupWindow.showAsDropDown(v);
        forScreenPopupWindow.setOnItemClickListener(new ForScreenPopupWindow.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Position -2 restarts browsing, -1 closes the popup, and any other value picks
                // that entry from dataList and connects to it.
                if (position == -2) {
                    ToastUtils.show("正在搜索...");
                    ConfigApplication.mLelinkServiceManager.browse(0);
                } else if (position == -1) {
                    forScreenPopupWindow.dismiss();
                } else {
                   lelinkServiceInfo = dataList.get(position);
                    leLinkPlayer.connect(lelinkServiceInfo);
                    leLinkPlayer.setConnectListener(connectListener);
                    leLinkPlayer.setPlayerListener(playerListener);
                }
            }
        });
    }

    IConnectListener connectListener = new IConnectListener() {
        @Override
        public void onConnect(LelinkServiceInfo info, int extra) {
            Log.e(TAG,"connect--serviceInfo=="+info);
            Log.e(TAG,"connect---extra=="+extra);
            // The remote player gets the raw path, not the proxy URL. It then starts playing
            // there, and code 4 is posted so the local view changes run on the Handler's thread.
            lelinkPlayerInfo = new LelinkPlayerInfo();
            lelinkPlayerInfo.setType(102);
            lelinkPlayerInfo.setUrl(path);
            // 设置播放数据
            leLinkPlayer.setDataSource(lelinkPlayerInfo);
            // 调用开始播放接口
            leLinkPlayer.start();
            Message message = mHandler.obtainMessage();
            message.what = 4;
            mHandler.sendMessage(message);

        }

        @Override
        public void onDisconnect(LelinkServiceInfo info, int what, int extra) {
            Log.e(TAG,"onDisconnect--serviceInfo=="+info);
            Log.e(TAG,"onDisconnect---extra=="+extra);
            Log.e(TAG,"onDisconnect---what=="+what);
            leLinkPlayer.stop();
        }
    };

    ILelinkPlayerListener playerListener = new ILelinkPlayerListener() {
        @Override
        public void onLoading() {
            Log.e(TAG,"onLoading");


        }

        @Override
        public void onStart() {
            Log.e(TAG,"onStart");
            // isLeboPlay turns true here and false on pause or stop; completion leaves it
            // unchanged.
            isLeboPlay = true;
        }

        @Override
        public void onPause() {
            Log.e(TAG,"onPause");
            isLeboPlay = false;
        }

        @Override
        public void onCompletion() {
            Log.e(TAG,"onCompletion");

        }

        @Override
        public void onStop() {
            Log.e(TAG,"onStop");
            isLeboPlay = false;
        }

        @Override
        public void onSeekComplete(int position) {
            Log.e(TAG,"onSeekComplete="+position);
        }

        @Override
        public void onError(int what, int extra) {

        }

        @Override
        public void onInfo(int type, int extra) {

        }

        @Override
        public void onPositionUpdate(long duration, long position) {


        }

        @Override
        public void onVolumeChanged(float percent) {

        }
    };


}
