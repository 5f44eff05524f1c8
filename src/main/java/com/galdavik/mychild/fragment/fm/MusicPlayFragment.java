/*
 * Shows the track that AudioPlayer is currently playing: title, HTML description, an image banner,
 * a seek bar with times, previous/play/next controls, a sleep timer, and a panel the user drags up
 * or down. On each track change, from onActivityCreated or the player's onChange callback,
 * onChangeImpl fetches details either from the local downloaded-music table or by a Volley
 * request, and probes the audio length with a MediaPlayer on a worker thread. The flags
 * isDataLoadOver and isResLoadOver track those two loads, and the network and duration callbacks
 * dismiss the progress dialog only when both are true. Player, timer and clear-music listeners
 * registered during setup are removed again in onDestroy.
 */
package com.galdavik.mychild.fragment.fm;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.app.AlertDialog;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.reflect.TypeToken;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.galdavik.lib.bean.MusicInfo;
import com.galdavik.lib.bean.TemporaryMusicBean;
import com.galdavik.lib.entity.BaseEventBusBean;
import com.galdavik.lib.myinterface.ClearMusicInterface;
import com.galdavik.lib.myinterface.InterfaceManage;
import com.galdavik.lib.request.HttpClient;
import com.galdavik.lib.util.ActivityGoUtils;
import com.galdavik.lib.util.TextHtml;
import com.galdavik.lib.util.TimeUtil;
import com.galdavik.lib.util.ToastUtils;
import com.galdavik.lib.view.GlideRoundTransform;
import com.galdavik.lib.volley.MyRequest;
import com.galdavik.mychild.R;
import com.galdavik.mychild.activity.BannerBigPicActivity;
import com.galdavik.mychild.activity.OpMusicFileListActive;
import com.galdavik.mychild.activity.StaticMusicListActive;
import com.galdavik.mychild.application.AppCache;
import com.galdavik.mychild.base.BaseFragment;
import com.galdavik.mychild.db.entity.DownMusicInfo;
import com.galdavik.mychild.db.operation.DownMusicInfoOperation;
import com.galdavik.mychild.floatwindow.FloatWindowManager;
import com.galdavik.mychild.music.executor.DownloadOnlineMusic;
import com.galdavik.mychild.music.service.AudioPlayer;
import com.galdavik.mychild.music.service.OnPlayerEventListener;
import com.galdavik.mychild.music.service.QuitTimer;
import com.galdavik.mychild.photoPick.PhotoPagerConfig;
import com.galdavik.mychild.window.PlayMusicPopupWindow;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;
import com.youth.banner.transformer.TabletTransformer;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 音乐播放界面
 */

public class MusicPlayFragment extends BaseFragment implements View.OnClickListener,SeekBar.OnSeekBarChangeListener,
        OnPlayerEventListener, QuitTimer.OnTimerListener, OnBannerListener {
    public static final String TAG="MusicPlayFragment";
    private LinearLayout line_song_view;
    private TextView tv_name;
    private TextView tv_desc;
    private  TextView tv_current_time;
    private  TextView tv_total_time;
    private ScrollView scrollView;
    private SeekBar sb_progress;
    private TextView tv_timing;
    private ImageView iv_prev;
    private ImageView iv_play;
    private ImageView iv_next;
    private ImageView iv_menu;
    private ImageView iv_explain;
    private Banner mBanner;
    private ImageButton ib_up;
    private   MusicInfo musicInfo;
    private  RequestOptions myOptions;
    private RelativeLayout.LayoutParams conPram;
    /**
     * Raw screen Y of the last ACTION_DOWN; each ACTION_MOVE measures its offset from this point.
     */
    private float firstY;//手指第一次的Y坐标
    /**
     * The panel's top while collapsed, captured only on a down event while closed, so an open
     * panel still knows where to snap back to.
     */
    private float mConTop;//每次关闭播放层的Top坐标
    private TimeUtil timeUtil=new TimeUtil();

    /**
     * True while the user holds the seek bar, so onPublish does not move the thumb under the
     * finger.
     */
    private boolean isDraggingProgress;
    /**
     * Progress value whose time was last written to tv_current_time, used to throttle label
     * updates to one-second steps.
     */
    private int mLastProgress;
    /**
     * Downloaded-track record for the current track, or null when getData found none and fell back
     * to the network.
     */
    DownMusicInfo downMusicInfo;
    TemporaryMusicBean mTempMusicBean;

    private RequestQueue mQueue;
    private ClearMusicInterface clearMusicInterface;
    /**
     * Counter bumped by every getMusicDuration call; a probe applies its result only if its
     * captured number still matches, so only the newest probe updates the UI.
     */
    private int mDurationRequest;

    private boolean isDataLoadOver=false;//判断接口是否加载完成
    private boolean isResLoadOver=false;//判断加载资源文件是否加载完成
    private boolean open=false;//播放层是否已展开
    public static MusicPlayFragment newInstance() {
        // The fragment is created with an empty arguments Bundle; getBundleExtras reads nothing
        // from it.
        Bundle args = new Bundle();
        MusicPlayFragment fragment = new MusicPlayFragment();
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onPause() {
        setLeancloudPageName("正在播放页");
        super.onPause();
    }

    @Override
    public void onResume() {
        setLeancloudPageName("正在播放页");
        super.onResume();
        // While this page is visible the floating window is marked as playing and hidden,
        // presumably so it does not overlap the full player.
        FloatWindowManager.getInstance().setPlayVideo(true);
        FloatWindowManager.getInstance().hide();
    }

    @Override
    protected void getBundleExtras(Bundle extras) {

    }

    @Override
    public void initPresenter() {

    }

    @Override
    protected void initView(View view) {
        line_song_view = view.findViewById(R.id.line_song_view);
        tv_name=view.findViewById(R.id.tv_name);
        tv_desc=view.findViewById(R.id.tv_desc);
        tv_current_time=view.findViewById(R.id.tv_current_time);
        tv_total_time=view.findViewById(R.id.tv_total_time);
        scrollView=view.findViewById(R.id.scrollView);
        sb_progress=view.findViewById(R.id.sb_progress);
        tv_timing=view.findViewById(R.id.tv_timing);

        iv_prev=view.findViewById(R.id.iv_prev);
        iv_play=view.findViewById(R.id.iv_play);
        iv_next=view.findViewById(R.id.iv_next);
        iv_menu=view.findViewById(R.id.iv_menu);
        ib_up=view.findViewById(R.id.ib_up);
        iv_explain=view.findViewById(R.id.iv_explain);
        mBanner=view.findViewById(R.id.banner);

        // Listeners are wired immediately after the views are found because listenerEvent
        // dereferences every view looked up above.
        listenerEvent();
    }

    private void initValue() {
        // Nothing is rendered until getData or the network response has filled musicInfo.
        if (musicInfo == null) {
            return;
        }

        tv_name.setText(musicInfo.getName());
        // Literal backslash-n and backslash-r character pairs in the content are removed before
        // HTML parsing, so they do not appear as text.
        Spanned spanned = TextHtml.fromHtml(musicInfo.getContent().replace("\\n", "").replace("\\r", ""));
        tv_desc.setText(spanned);

        // The explain icon is hidden when the explain path is the empty string and shown
        // otherwise.
        iv_explain.setVisibility(musicInfo.getExplain_path().equals("") ? View.GONE : View.VISIBLE);
        startBanner();
    }

    private void startBanner() {
        // The banner gets the whole image list and loads each entry through GlideImageLoader, with
        // a tablet page transition between slides.
        mBanner.setImages(musicInfo.getImages_path())
                .setBannerAnimation(TabletTransformer.class)
                .setImageLoader(new GlideImageLoader())
                .start();
    }
    private void listenerEvent() {
        sb_progress.setOnSeekBarChangeListener(this);
        tv_timing.setOnClickListener(this);
        iv_prev.setOnClickListener(this);
        iv_play.setOnClickListener(this);
        iv_next.setOnClickListener(this);
        iv_menu.setOnClickListener(this);
        mBanner.setOnBannerListener(this);
        // Registering here lets onTimer update tv_timing; startTimer registers again and onDestroy
        // clears it.
        QuitTimer.get().setOnTimerListener(this);
        // The kept reference is later passed to removeClearMusicInterfaces in onDestroy; when
        // clearRefresh fires, the hosting activity is finished.
        InterfaceManage.getInstance().setClearMusicInterfaces(clearMusicInterface = new ClearMusicInterface() {
            @Override
            public void clearRefresh() {
                _mActivity.finish();
            }
        });
        // One shared params object is reused on every touch event; only its top margin changes,
        // and that margin positions the panel.
        conPram=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);//实例化布局对象
        line_song_view.setOnTouchListener((view, motionEvent) -> {
            switch (MotionEventCompat.getActionMasked(motionEvent)) {
                case MotionEvent.ACTION_DOWN: {
                    firstY = motionEvent.getRawY();
                    if(!open){
                        // Example: a collapsed panel at top 900 stores mConTop = 900, and later
                        // moves are measured against this value.
                        mConTop = line_song_view.getTop();
                    }
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    float endY = motionEvent.getRawY();//移动中的Y坐标
                    // Negative h means the finger moved up, positive means down; it is measured
                    // from the down point, not from the previous move.
                    float h = endY - firstY;//Y坐标偏移总量
                    if (open){//如果播放层已展开
                        // An open panel sits at top 0, so it only follows downward drags strictly
                        // between 0 and mConTop; outside that range the event is consumed with no
                        // change.
                        if (h <= 0) return true;//如果播放层向上拉,不做处理
                        else if (h >= mConTop) return true;//如果播放层滑动位置>=屏幕底部,不做处理
                        else{//更新播放层位置,使其跟随手指一起移动
                            conPram.setMargins(0, (int) h, 0, 0);
                            line_song_view.setLayoutParams(conPram);
                        }
                    }else {//如果播放层未展开
                        // Example with mConTop 900: a 300 px upward drag gives h = -300 and a top
                        // of 600; a 1000 px drag gives -100, so the panel is pinned at 0.
                        if (mConTop+h <= 0){//如果播放层滑动位置<=屏幕顶部,直接将播放层位置更新为顶部位置
                            conPram.setMargins(0, 0, 0, 0);
                            line_song_view.setLayoutParams(conPram);
                            return true;
                        }else if (h >= 0) return true;//如果播放层向下拉,不做处理
                        else{//更新播放层位置,使其跟随手指一起移动
                            conPram.setMargins(0, (int) (mConTop + h), 0, 0);
                            line_song_view.setLayoutParams(conPram);
                        }
                    }
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    // Release toggles the panel whatever the drag distance, so a plain tap also
                    // opens or closes it.
                    if (!open) {
                        conPram.setMargins(0, 0, 0, 0);//直接将播放层放到最上方
                        line_song_view.setLayoutParams(conPram);//更新布局参数
                        open = true;//改变标识位,代表播放层已展开
                        //这里开始一个进入向上移动的旋转动画，结束之后停在向上的角度
                        Animation animation = new RotateAnimation(0, 180, ib_up.getWidth()/2, ib_up.getHeight()/2);
                        animation.setDuration(250);
                        animation.setFillAfter(true);
                        ib_up.startAnimation(animation);
                    }else {//如果播放层已展开
                        conPram.setMargins(0, (int) mConTop, 0, 0);//直接将播放层立即放回最下方
                        line_song_view.setLayoutParams(conPram);//更新布局参数
                        open = false;//改变标识位
                        //清除进入向上移动的旋转动画，使播放层状态重置回最初状态
                        ib_up.clearAnimation();
                    }
                    break;
                }
                case MotionEvent.ACTION_CANCEL :{
                    // On cancel the last applied margins are reapplied, leaving the panel where
                    // the drag stopped.
                    line_song_view.setLayoutParams(conPram);
                    break;
                }
                case MotionEvent.ACTION_OUTSIDE :{//表示播放层立马回退至底部
                    conPram.setMargins(0, (int) mConTop, 0, 0);
                    line_song_view.setLayoutParams(conPram);
                    break;
                }
                default:
                    // Returning false for other actions leaves them unconsumed; every handled case
                    // falls through to return true.
                    return false;
            }
            return true;
        });
    }

    /**
     * 根据音乐id获取详情
     */
    private void getData() {
        // Cleared first so a dialog dismissal cannot use the previous track's finished state.
        isDataLoadOver=false;
        downMusicInfo = checkDBData();
        if(downMusicInfo==null){
            // No local record for this music id, so the details come from the network
            // asynchronously.
            initData();
        }else{
            musicInfo =new MusicInfo();
            musicInfo.setId(downMusicInfo.getId());
            musicInfo.setName(downMusicInfo.getName());
            // The stored image path is a comma-joined list; for example "a.jpg,b.jpg" becomes a
            // two-item image list.
            String[] urls = downMusicInfo.getImage_path().split(",");
            musicInfo.setImages_path(Arrays.asList(urls));
            musicInfo.setExplain_path(downMusicInfo.getExplain_path());
            musicInfo.setMusic_path(downMusicInfo.getMusic_path());
            musicInfo.setCoverFile(downMusicInfo.getCoverFile());
            musicInfo.setContent(downMusicInfo.getContent());
            musicInfo.setEncryptStatus(downMusicInfo.getEncryptStatus());
            musicInfo.setCacheMusicPath(downMusicInfo.getCacheMusicPath());
            // The player keeps the local record, so it can refer to the downloaded track's data.
            AudioPlayer.get().info=downMusicInfo;
            // Posted to the UI thread because initValue changes views.
            _mActivity.runOnUiThread(() -> initValue());
            isDataLoadOver=true;
        }
    }

    private DownMusicInfo checkDBData() {
        // The lookup key is the resource music id of the track the player currently holds.
        DownMusicInfo downMusicInfos=DownMusicInfoOperation.getMusic(AudioPlayer.get().getPlayMusic().getResource_music_id());
        return downMusicInfos;
    }

    private void initData() {
        // The request body is a JSON object with the action name and music id, which
        // HttpClient.getUrlWithV2 turns into the query parameter.
        JSONObject requestJSON = new JSONObject();
        try {
            requestJSON.put("action", "musicDetail");
            requestJSON.put("music_id", AudioPlayer.get().getPlayMusic().getResource_music_id());
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtils.show(R.string.unknown_error);
            // Building the JSON failed, so no request is sent and any visible dialog is closed.
            progressDialog.dismiss();
            return;
        }
        progressDialog.show();
        // The queue is created once and reused by later track changes; onDestroy stops it.
        if (mQueue == null) {
            mQueue = Volley.newRequestQueue(_mActivity);
        }
        String url = "http://api.example/?version=v2&param=" + HttpClient.getUrlWithV2(requestJSON);
        Log.e(TAG, "url=" + url);

        MyRequest jsonObjectRequest = new MyRequest(url,response -> {
                    // Marked done before the result code is checked, so the dialog can close on a
                    // failure response too.
                    isDataLoadOver=true;
                    Log.e(TAG, "response="+response);
                    int result = jsonHandlerUtils.getResultCode(response);
                    // Only result code 200 carries a detail object; any other code shows the
                    // server's description as a toast.
                    if (result == 200) {
                        JSONObject jsonObject = jsonHandlerUtils.toJsonObjectResult(response);
                        Type type = new TypeToken<MusicInfo>() {
                        }.getType();

                        // The result object is mapped onto MusicInfo by Gson and then rendered on
                        // the view.
                        musicInfo = gson.fromJson(jsonObject.toString(), type);
                        initValue();
                    } else {
                        ToastUtils.show(jsonHandlerUtils.toDescription(response));
                    }
                    if (isResLoadOver&&isDataLoadOver) {
                        progressDialog.dismiss();
                    }
                }, volleyError -> {
            // A network error also counts as finished, so the dialog is not left waiting on the
            // data flag.
            isDataLoadOver=true;
            ToastUtils.show(R.string.unknown_error);
            if (isResLoadOver&&isDataLoadOver) {
                progressDialog.dismiss();
            }
        });
        mQueue.add(jsonObjectRequest);
    }
    @Override
    public void initToolBar() {
        super.initToolBar();
        // One popup is created per toolbar setup and reused by every tap on the menu icon.
        PlayMusicPopupWindow popupWindow=new PlayMusicPopupWindow(_mActivity);
        showBackButton(R.mipmap.icon_black_back);

        setRightImage(R.mipmap.icon_play_menu, view -> {
            //点击弹出popupWindow
            popupWindow.showAsDropDown(view);
            // The popup is told 1 if this track's id is in the downloaded cache, 0 otherwise,
            // before an item is picked.
            popupWindow.setMusicDownStatus(AppCache.get().checkDownMusicId(AudioPlayer.get().getPlayMusic().getResource_music_id()) ? 1 : 0);
            popupWindow.setOnItemClickListener(position -> {
                switch (position) {
                    case 1: {
                        Bundle bundle = new Bundle();
                        bundle.putString("music_id", AudioPlayer.get().getPlayMusic().getResource_music_id());
                        // Item 1 opens the file list for the current track, passing its music id.
                        ActivityGoUtils.getInstance().readyGo(_mActivity, OpMusicFileListActive.class, bundle);
                        break;
                    }
                    case 2: {
                        // From Android M the storage group must be granted at runtime; without it
                        // the request is started and this tap ends without downloading.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (!XXPermissions.isHasPermission(_mActivity, Permission.Group.STORAGE)) {
                                showConfirmAppPermissions();
                                break;
                            }
                        }
                        // Item 2 toggles: a track not yet downloaded is downloaded, otherwise its
                        // database row and cache entry are removed.
                        if (!AppCache.get().checkDownMusicId(AudioPlayer.get().getPlayMusic().getResource_music_id())) {
                            // An empty image path is filled with the cover path before
                            // downloading, so the saved record has an image.
                            if (TextUtils.isEmpty(AudioPlayer.get().getPlayMusic().getImage_path())) {
                                AudioPlayer.get().getPlayMusic().setImage_path(AudioPlayer.get().getPlayMusic().getCover_path());
                            }
                            download(AudioPlayer.get().getPlayMusic());
                        } else {
                            DownMusicInfoOperation.deleteMusic(AudioPlayer.get().getPlayMusic().getResource_music_id(), AudioPlayer.get().getPlayMusic().getName());
                            AppCache.get().deleteDownMusic(AudioPlayer.get().getPlayMusic().getResource_music_id());
                        }
                        break;
                    }
                }
            });
        });
    }

    public void showConfirmAppPermissions() {
        XXPermissions.with(_mActivity)
                .permission(Permission.Group.STORAGE)
                .request(new OnPermission() {
                    @Override
                    public void hasPermission(List<String> granted, boolean isAll) {
                        // isAll is true only when every storage permission in the group was
                        // granted.
                        if (isAll) {
                            ToastUtils.show("获取权限成功");
                        }
                    }

                    @Override
                    public void noPermission(List<String> denied, boolean quick) {
                        // quick means the user chose never to be asked again, so only the system
                        // settings page can grant it.
                        if (quick) {
                            ToastUtils.show("被永久拒绝授权，请手动授予权限");
                            //如果是被永久拒绝就跳转到应用权限系统设置页面
                            XXPermissions.gotoPermissionSettings(_mActivity);
                        } else {
                            ToastUtils.show("获取权限失败");
                        }
                    }
                });
    }

    private void download(final TemporaryMusicBean temporaryMusicBean) {
        new DownloadOnlineMusic(_mActivity, temporaryMusicBean, "1") {
            @Override
            public void onPrepare() {
                // The check avoids calling show on a dialog that is already visible, for example
                // during a detail request.
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            }

            @Override
            public void onExecuteSuccess(Void aVoid) {
                // Both success and failure close the dialog opened in onPrepare, then report the
                // result with a toast.
                progressDialog.dismiss();
                String str = _mActivity.getString(R.string.now_download, temporaryMusicBean.getName());
                ToastUtils.show(str);
            }

            @Override
            public void onExecuteFail(Exception e) {
                progressDialog.dismiss();
                ToastUtils.show(R.string.unable_to_download);
            }
        }.execute();
    }
    @Override
    protected int getLayoutRes() {
        return R.layout.ac_music_paly;
    }

    @Override
    protected void EventBean(BaseEventBusBean baseEventBusBean) {

    }


    @Override
    protected void immersionInit() {
        super.immersionInit();
    }

    @Override
    public int getToolBarResId() {
        return R.layout.layout_common_toolbar;
    }

    @Override
    public boolean showToolBar() {
        return true;
    }

    /**
     * The view id selects the action; the player changes tracks and reports back through onChange.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_timing:
                timerDialog();
                break;
            case R.id.iv_prev:
                AudioPlayer.get().prev();
                break;
            case R.id.iv_play:
                AudioPlayer.get().playPause();
                break;
            case R.id.iv_next:
                AudioPlayer.get().next();
                break;
            case R.id.iv_menu:
                ActivityGoUtils.getInstance().readyGo(_mActivity, StaticMusicListActive.class);
                break;
        }
    }

    @Override
    protected void initLogic() {

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The current track is rendered once before registering, because the listener only reports
        // later changes.
        onChangeImpl(AudioPlayer.get().getPlayMusic());
        AudioPlayer.get().addOnPlayEventListener(this);
    }
    /******************判断当前拖动条拖动时自动更新  进度*****************/
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (seekBar == sb_progress) {
            // Example: with the label last set at 5000 ms, progress 5600 changes nothing and 6000
            // refreshes it.
            if (Math.abs(progress - mLastProgress) >= DateUtils.SECOND_IN_MILLIS) {
                tv_current_time.setText(timeUtil.formatTime("mm:ss", progress));
                mLastProgress = progress;
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (seekBar == sb_progress) {
            isDraggingProgress = true;
        }

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (seekBar == sb_progress) {
            isDraggingProgress = false;
            // A seek is sent only when a track is playing or paused; otherwise the bar returns to
            // 0.
            if (AudioPlayer.get().isPlaying() || AudioPlayer.get().isPausing()) {
                int progress = seekBar.getProgress();
                AudioPlayer.get().seekTo(progress);
            } else {
                seekBar.setProgress(0);
            }
        }
    }
    private void onChangeImpl(TemporaryMusicBean music) {
        if (music == null) {
            return;
        }
        if (music != null || musicInfo == null) {
            // Details are reloaded for every non-null track, through the database or the network.
            getData();
        }
        setTitle(music.getName());
        tv_title.getPaint().setFakeBoldText(true);

        mTempMusicBean = music;
        // A cached local file is probed in preference to the remote music path.
        if (music.getCacheMusicPath() != null) {
            getMusicDuration(music.getCacheMusicPath());
        }else {
            getMusicDuration(music.getMusic_path());
        }
        // The bar starts at the player's current position, so reopening the page mid-track shows
        // the right place.
        sb_progress.setProgress((int) AudioPlayer.get().getAudioPosition());
        sb_progress.setSecondaryProgress(0);
        // duration still holds the previous probe's value here; the probe's UI callback sets the
        // real maximum and total time later.
        sb_progress.setMax(duration);
        // Reset to 0 so the first one-second move on the new track refreshes the time label.
        mLastProgress = 0;
        tv_current_time.setText(R.string.play_time_start);
        tv_total_time.setText(timeUtil.formatTime("mm:ss", duration));
        // Preparing counts as playing, so the button shows the pause state while the track loads.
        if (AudioPlayer.get().isPlaying() || AudioPlayer.get().isPreparing()) {
            iv_play.setSelected(true);
        } else {
            iv_play.setSelected(false);
        }

    }
    //  获取音频时间
    int duration = 0;
   public void getMusicDuration(String path){
       // The resource flag is cleared and the dialog shown, so it stays until this probe and the
       // data load both finish.
       isResLoadOver=false;
       if (progressDialog != null) {
           progressDialog.show();
       }
        // Example: two quick track changes start probes 1 and 2; if probe 1 finishes last it sees
        // mDurationRequest = 2 and is dropped.
        final int request = ++mDurationRequest;
        new Thread(() -> {
            MediaPlayer mp = null;
            int probed = 0;

            try {
                mp = new MediaPlayer();
                mp.reset();
                Log.e("MusicPlayFragment","path="+path);
                mp.setDataSource(path);
                // prepare blocks until the source is ready, which is why the probe runs on its own
                // thread rather than the UI thread.
                mp.prepare();
                // The duration is read on this worker thread and stored on the UI thread through
                // the posted runnable below.
                probed = mp.getDuration();// 获得时长
            } catch (IOException e) {
                e.printStackTrace();
                // a failed probe shows no length, not the previous track's
            }

            // The probe player is released on both success and IOException paths once its duration
            // has been read.
            mp.release();
            final int length = probed;
            _mActivity.runOnUiThread(() -> {
                if (request != mDurationRequest) {
                    return;
                }
                duration = length;
                isResLoadOver=true;
                if (isResLoadOver&&isDataLoadOver&&progressDialog!=null) {
                    progressDialog.dismiss();
                }
                // The maximum is updated with the total time so seek positions and
                // onBufferingUpdate use the probed length.
                sb_progress.setMax(duration);
                tv_total_time.setText(timeUtil.formatTime("mm:ss", duration));
            });
        }).start();
    }
    @Override
    public void onChange(TemporaryMusicBean music) {
        onChangeImpl(music);
    }

    @Override
    public void onPlayerStart() {
        iv_play.setSelected(true);
        //  正在播放
    }

    @Override
    public void onPlayerPause() {
        iv_play.setSelected(false);
    }

    @Override
    public void onPublish(int progress) {
        // Player progress is ignored while the user drags, so the thumb follows the finger and
        // onStopTrackingTouch sends the final value.
        if (!isDraggingProgress) {
            sb_progress.setProgress(progress);
        }
    }

    @Override
    public void onBufferingUpdate(int percent) {
        // The buffer percent is scaled to the bar's range; for example max 200000 and 30 percent
        // give a secondary progress of 60000.
        sb_progress.setSecondaryProgress(percent == 0 ? 0 : sb_progress.getMax() * percent / 100);
    }


    @Override
    public void onDestroy() {
        // Every listener set up in onActivityCreated and listenerEvent is removed here, so the
        // player and timer stop calling into a destroyed fragment.
        AudioPlayer.get().removeOnPlayEventListener(this);
        QuitTimer.get().setOnTimerListener(null);
        InterfaceManage.getInstance().removeClearMusicInterfaces(clearMusicInterface);
        if (mQueue != null) {
            // Stopping the queue halts dispatch of pending detail requests after the fragment is
            // gone.
            mQueue.stop();
        }
        super.onDestroy();
    }

    /**
     * 定时设置
     */
    private void timerDialog() {
        // The chosen index picks a value from timer_int at the same position as the label in
        // timer_text, so the two arrays must stay aligned.
        new AlertDialog.Builder(_mActivity)
                .setItems(_mActivity.getResources().getStringArray(R.array.timer_text),
                        (dialog,which) -> startTimer(_mActivity.getResources().getIntArray(R.array.timer_int)[which]))
                .show();
    }

    /**
     * 开启定时器
     *
     * @param minute
     */
    private void startTimer(int minute) {
        // Minutes are converted to milliseconds; for example 30 gives 1,800,000.
        QuitTimer.get().start(minute * 60 * 1000);
        // A positive value announces the timer; 0 or less shows the cancel message and clears the
        // countdown label.
        if (minute > 0) {
            ToastUtils.show(_mActivity.getString(R.string.timer_set, String.valueOf(minute)));
        } else {
            ToastUtils.show(R.string.timer_cancel);
            tv_timing.setText("");
        }
        QuitTimer.get().setOnTimerListener(this);
    }

    /**
     * 定时显示时间
     *
     * @param millis
     */
    @Override
    public void onTimer(long millis) {
        // At one second or less the label is cleared rather than showing a final tick.
        if (millis <= 1000) {
            tv_timing.setText("");
        } else {
            tv_timing.setText(millis == 0 ? 0 + "":timeUtil.formatTime("mm:ss", millis));
        }
    }
    @Override
    public void OnBannerClick(int position) {
        Log.e("MusicPlayFragment","image_path="+musicInfo.getImages_path().get(position));
        // The image list is copied into an ArrayList because the intent extra needs that type;
        // position opens the viewer at the tapped image.
        ArrayList<String> albums = new ArrayList<>();
        for (int i = 0; i < musicInfo.getImages_path().size(); i++) {
            albums.add(musicInfo.getImages_path().get(i));
        }
        Intent intent = new Intent(getActivity(), BannerBigPicActivity.class);
        intent.putStringArrayListExtra("imageUrls", albums);
        intent.putExtra("position", position);
        startActivity(intent);
    }
    protected void PhotoToView( List<String> bigImgUrls,int position) {
        ArrayList<String> albums = new ArrayList<>();
        for (int i = 0; i < bigImgUrls.size(); i++) {

            // URLs without a .jpg or .png ending get ".jpg" appended; for example "x/img" becomes
            // "x/img.jpg" while "y.png" is kept.
            if(!bigImgUrls.get(i).endsWith(".jpg")&&!bigImgUrls.get(i).endsWith(".png")) {
                albums.add(bigImgUrls.get(i) + ".jpg");
            }else{
                albums.add(bigImgUrls.get(i));
            }
        }
        // The pager opens on the given position with saving turned off and the exit animation
        // turned on.
        new PhotoPagerConfig.Builder(_mActivity)
                .setBigImageUrls(albums)
                .setSavaImage(false)
                .setPosition(position)
                .setOpenDownAnimate( true)
                .build();
    }
    /**
     * Banner loader that gives every slide the same centre-inside fit, default placeholder and
     * rounded transform with argument 16.
     */
    class GlideImageLoader extends ImageLoader {
        @Override
        public void displayImage(Context context, Object o, ImageView imageView) {
            myOptions = new RequestOptions()
                    .centerInside()
                    .placeholder(R.drawable.icon_head_default)
                    .transform(new GlideRoundTransform(context, 16));

            //Glide 加载图片简单用法
            if (context != null) {
                // Loading through the application context ties the request to the app rather than
                // to this fragment's lifecycle.
                Glide.with(context.getApplicationContext()).load(o)
                        .apply(myOptions)
                        .into(imageView);
            }
        }
    }
}
