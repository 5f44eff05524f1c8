/*
 * Binds story entries, each either audio or video, into list rows that show the title, cover,
 * category, duration, a media-type mark, a sheet mark and a download mark. Tapping a row plays
 * audio through AudioPlayer, choosing by a stored network status, or opens the video player with
 * the entry's video path. Each row's more button opens a popup whose choices either send
 * non-listenable entries to a pay prompt or queue, add to a sheet, download or delete a local
 * copy. Missing durations are read on background threads and written back into the bean.
 * clickTimes saves recent plays locally and sends a record request over one shared Volley queue.
 */
package com.galdavik.mychild_tw.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.galdavik.lib.bean.TemporaryMusicBean;
import com.galdavik.lib.dialog.BuyDialog;
import com.galdavik.lib.dialog.ProgressDialog;
import com.galdavik.lib.myinterface.InterfaceManage;
import com.galdavik.lib.request.HttpClient;
import com.galdavik.lib.sp.Prefs;
import com.galdavik.lib.util.ActivityGoUtils;
import com.galdavik.lib.util.NetworkUtils;
import com.galdavik.lib.util.Preferences;
import com.galdavik.lib.util.TimeUtil;
import com.galdavik.lib.util.ToastUtils;
import com.galdavik.lib.view.GlideRoundTransform;
import com.galdavik.lib.volley.MyRequest;
import com.galdavik.mychild_tw.R;
import com.galdavik.mychild_tw.activity.MusicPlayActive;
import com.galdavik.mychild_tw.activity.MyBuyActive;
import com.galdavik.mychild_tw.activity.OpMusicFileListActive;
import com.galdavik.mychild_tw.activity.home.MyVideoPlayActivity;
import com.galdavik.mychild_tw.application.AppCache;
import com.galdavik.mychild_tw.db.entity.DownVideoInfo;
import com.galdavik.mychild_tw.db.entity.RecentPlayMusicInfo;
import com.galdavik.mychild_tw.db.entity.WaitDownMusicInfo;
import com.galdavik.mychild_tw.db.operation.DownMusicInfoOperation;
import com.galdavik.mychild_tw.db.operation.DownVideoInfoOperation;
import com.galdavik.mychild_tw.db.operation.RecentPlayMusicOperation;
import com.galdavik.mychild_tw.db.operation.WaitDownMusicInfoOperation;
import com.galdavik.mychild_tw.dialog.Effectstype;
import com.galdavik.mychild_tw.dialog.NiftyDialogBuilder;
import com.galdavik.mychild_tw.music.executor.DownloadOnlineMusic;
import com.galdavik.mychild_tw.music.service.AudioPlayer;
import com.galdavik.mychild_tw.video.MyDownLoadAsyncTask;
import com.galdavik.mychild_tw.window.MusicPopupWindow;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 故事的音频适配器
 */
public class StoryMusicAdapter extends BaseQuickAdapter<TemporaryMusicBean, BaseViewHolder> {

    /**
     * Activity used for Glide loads, runOnUiThread in the duration readers, permission requests
     * and the play-screen navigation.
     */
    FragmentActivity context;
    /**
     * Obtained once in the constructor and reused by dialog() for every pay prompt.
     */
    private NiftyDialogBuilder dialogBuilder;
    /**
     * Set to SlideBottom right before dialog() runs; dialog() passes it to withEffect.
     */
    private Effectstype effect;
    /**
     * Holds the network prompt most recently built by a row tap; each tap that needs a prompt
     * creates a new one.
     */
    BuyDialog buyDialog;
    private MusicPopupWindow musicPopupWindow;
    protected ProgressDialog progressDialog;
    /**
     * The latest video task, used either to delete a cached video or to start a download; every
     * use creates a new task.
     */
    MyDownLoadAsyncTask myDownLoadAsyncTask;
    /**
     * Written from getMusicDuration's worker thread with the last duration read, or 0 when reading
     * failed.
     */
    int duration = 0;

    private String storyId;
    private RequestOptions myOptions;

    /**
     * Directory that isCached searches for video files named after the entry plus ".mp4".
     */
    final String localPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DaGe/video";

    /**
     * Static results of the most recent isCached call, shared by every adapter instance and reset
     * at the start of each call.
     */
    static boolean mIsCached;
    static boolean mIsCachedFile;
    static boolean mIsCachedSql;

    private TimeUtil timeUtil = new TimeUtil();

    /**
     * Lazily created in clickTimes from the application context and shared by all instances.
     */
    private static RequestQueue sRequestQueue;

    /**
     * The layout is fixed to item_hot_story_adapter, and storyId is sent as append_id with every
     * play record.
     */
    public StoryMusicAdapter(FragmentActivity context, List<TemporaryMusicBean> data, String storyId) {
        super(R.layout.item_hot_story_adapter, data);
        this.context = context;
        this.storyId = storyId;
        musicPopupWindow = new MusicPopupWindow(context);
        progressDialog = new ProgressDialog(context);
        dialogBuilder = NiftyDialogBuilder.getInstance(context);
        // Built once and reused for every cover: center crop, a default head placeholder and
        // rounded corners of 4.
        myOptions = new RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.icon_head_default)
                .transform(new GlideRoundTransform(mContext, 4));

        // Both callbacks redraw every row, so play-tag and download-queue changes show up in the
        // marks.
        InterfaceManage.getInstance().setPlayTagCallback(playTag -> notifyDataSetChanged());

        /**
         * 添加下载队列
         */
        InterfaceManage.getInstance().setDownMusicCallBack(() -> notifyDataSetChanged());

    }

    /**
     * Runs for each row as it is bound; the listeners set here capture this row's item, so a
     * recycled view gets fresh listeners on rebind.
     */
    @Override
    protected void convert(BaseViewHolder helper, TemporaryMusicBean item) {
        //标题
        helper.setText(R.id.tv_audio_name, item.getName());
        //是否播放完成
        helper.setGone(R.id.tv_audio_play_times, false);
        // Cover images go through the shared options, so they show the placeholder while loading.
        ImageView iv_audio_logo = helper.getView(R.id.iv_audio_logo);
        Glide.with(context)
                .load(item.getCover_path())
                .apply(myOptions)
                .into(iv_audio_logo);
        //分类名称
        helper.setText(R.id.tv_audio_type, !TextUtils.isEmpty(item.getType_name()) ? item.getType_name() : "未知");
        //总时长
        TextView tv_audio_length = helper.getView(R.id.tv_audio_length);
        // The item is stored as the tag so that getPlayTime can tell, when its result arrives,
        // whether the recycled view still shows this item.
        tv_audio_length.setTag(item);
        // A duration of 0 means it is not known yet; the music path is preferred, else the video
        // path, and the code 1 or 2 records which one was used.
        if (item.getDuration() == 0) {
            if (!TextUtils.isEmpty(item.getMusic_path())) {
                getPlayTime(item.getMusic_path(), tv_audio_length, item, 1);
            } else {
                getPlayTime(item.getVideo_path(), tv_audio_length, item, 2);
            }
        } else {
            // Once getPlayTime has stored a duration on the bean, later binds take this branch and
            // read no metadata.
            tv_audio_length.setText(timeUtil.formatTime("mm:ss", item.getDuration()));
        }
        //设置音乐标记
        ImageView iv_music_mark = helper.getView(R.id.iv_mark);
        // The music path wins over the video path when both are set; with neither, the mark is
        // removed from layout.
        if (!TextUtils.isEmpty(item.getMusic_path())) {
            iv_music_mark.setVisibility(View.VISIBLE);
            iv_music_mark.setImageResource(R.mipmap.icon_music_mark);
        } else if (!TextUtils.isEmpty(item.getVideo_path())) {
            iv_music_mark.setVisibility(View.VISIBLE);
            iv_music_mark.setImageResource(R.mipmap.icon_video_mark);
        } else {
            iv_music_mark.setVisibility(View.GONE);
        }
        //是否添加过歌单('0':未收藏,'1':已收藏)
        ImageView iv_add_mark = helper.getView(R.id.iv_add_mark);
        // Only "0" hides the sheet mark, and INVISIBLE keeps its space in the row; any other value
        // shows it.
        iv_add_mark.setVisibility(item.getIs_sheet().equals("0") ? View.INVISIBLE : View.VISIBLE);
        //判断是否添加过到下载列表中
        if (!TextUtils.isEmpty(item.getMusic_path())) {
            // setGone shows the view when the flag is true and removes it otherwise, so the mark
            // appears only if AppCache lists this resource id as downloaded.
            helper.setGone(R.id.iv_down_mark, AppCache.get().checkDownMusicId(item.getResource_music_id()));
        } else {
            // Video rows need both a file and a database row to show the mark; for a name "Bear"
            // this looks for "Bear.mp4" in localPath and a stored entry named "Bear".
            helper.setGone(R.id.iv_down_mark, isCached(new File(localPath), item.getName() + ".mp4", item.getName()));
        }
        // Fetched here so the download branch below can hide the mark right after a delete,
        // without waiting for a rebind.
        ImageView iv_down_mark = helper.getView(R.id.iv_down_mark);
        //更多按钮
        ImageView iv_more = helper.getView(R.id.iv_more);
        // Tags the button with the row's position at bind time.
        iv_more.setTag(helper.getAdapterPosition());
        //更多
        iv_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Download status 1 tells the popup the entry is already stored and 0 that it is
                // not; audio uses AppCache and video uses isCached.
                musicPopupWindow.showAsDropDown(v);
                if (!TextUtils.isEmpty(item.getMusic_path())) {
                    musicPopupWindow.setMusicDownStatus(AppCache.get().checkDownMusicId(item.getResource_music_id()) ? 1 : 0);
                } else {
                    musicPopupWindow.setVideoDownStatus(isCached(new File(localPath), item.getName() + ".mp4", item.getName()) ? 1 : 0);
                }
                // The listener is set again on every open, so it always acts on the item of the
                // row whose button was tapped.
                musicPopupWindow.setOnItemClickListener(itemType -> {
                    // An entry with is_listen "0" always gets the pay prompt, whichever popup
                    // choice was made.
                    if (item.getIs_listen().equals("0")) {
                        effect = Effectstype.SlideBottom;
                        dialog(item);
                    } else {//可听
                        switch (itemType) {
                            case 0://添加到播放列表
                                AudioPlayer.get().addNext(item);
                                break;
                            case 1://添加到歌单里
                                Bundle bundle = new Bundle();
                                bundle.putString("music_id", item.getId());
                                // Passes the entry's id as music_id to the sheet picker screen.
                                ActivityGoUtils.getInstance().readyGo((Activity) mContext, OpMusicFileListActive.class, bundle);
                                break;
                            // This choice toggles: it downloads when no local copy exists and
                            // deletes the copy when one does.
                            case 2://下载到本地
                                if (!TextUtils.isEmpty(item.getMusic_path())) {//mp3
                                    boolean have_permission = true;
                                    // On API 23 and later a missing storage permission starts a
                                    // request and ends this click, so the user must choose
                                    // download again after granting; older versions skip the
                                    // check.
                                    if (Build.VERSION.SDK_INT >= 23) {
                                        if (XXPermissions.isHasPermission(mContext, Permission.Group.STORAGE)) {
                                            have_permission = true;
                                        } else {
                                            showConfirmAppPermissions();
                                            have_permission = false;
                                        }
                                    }
                                    if (have_permission) {
                                        // Before queuing, the wait-download table is scanned by
                                        // resource id so that the same track is not queued twice.
                                        if (!AppCache.get().checkDownMusicId(item.getResource_music_id())) {
                                            boolean have = false;
                                            List<WaitDownMusicInfo> list = WaitDownMusicInfoOperation.queryMusicList();
                                            for (int i = 0; i < list.size(); i++) {
                                                if (list.get(i).getResource_music_id().equals(item.getResource_music_id())) {
                                                    have = true;
                                                    break;
                                                }
                                            }
                                            if (!have) {
                                                WaitDownMusicInfo info = new WaitDownMusicInfo();
                                                info.setId(item.getId());
                                                info.setResource_music_id(item.getResource_music_id());
                                                info.setName(item.getName());
                                                info.setMusic_path(item.getMusic_path());
                                                info.setCoverFile(item.getCover_path());
                                                WaitDownMusicInfoOperation.addMusic(info);
                                                // The cover path is copied into image_path before
                                                // the bean is handed to download.
                                                item.setImage_path(item.getCover_path());
                                                download(item);
                                            } else {
                                                ToastUtils.show("已经加入下载列表!");
                                            }
                                        } else {
                                            // A stored track is removed from both the download
                                            // table and AppCache, and its mark is hidden at once.
                                            DownMusicInfoOperation.deleteMusic(item.getResource_music_id(), item.getName());
                                            AppCache.get().deleteDownMusic(item.getResource_music_id());
                                            iv_down_mark.setVisibility(View.GONE);
                                        }
                                    }
                                } else {//MP4
                                    // Here the permission request starts but the flow does not
                                    // wait for its answer.
                                    if (Build.VERSION.SDK_INT >= 23) {
                                        showConfirmAppPermissions();
                                    }
                                    // A complete cached copy is deleted; otherwise checkNetwork
                                    // decides whether to ask before downloading.
                                    if (isCached(new File(localPath), item.getName() + ".mp4", item.getName())) {
                                        DownVideoInfo info = new DownVideoInfo();
                                        // Long.valueOf requires a numeric entry id; a non-numeric
                                        // id throws NumberFormatException.
                                        info.setId(Long.valueOf(item.getId()));
                                        info.setName(item.getName());
                                        info.setImage_path(item.getCover_path());
                                        info.setVideo_path(item.getVideo_path());
                                        myDownLoadAsyncTask = new MyDownLoadAsyncTask(mContext, info);
                                        myDownLoadAsyncTask.delete(info);
                                        iv_down_mark.setVisibility(View.GONE);
                                    } else {
                                        checkNetwork(item);
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                    }
                });
            }
        });
        //单击跳转
        helper.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both branches navigate with context, so nothing happens when it is null.
                if (context != null) {
                    if (!TextUtils.isEmpty(item.getMusic_path())) {//音乐
                        // Reads the stored network status: 0 means no network and 1 mobile data; 2
                        // plays at once, and -1, the value when none is stored, always asks.
                        int net_status = Prefs.getInt("net_status", -1);
                        if (net_status == 0) {  //0-- 无网络
                            // With no network the dialog only informs; both buttons just dismiss
                            // and nothing plays.
                            buyDialog = new BuyDialog(mContext, R.style.common_dialog, mContext.getString(R.string.no_network_tips), mContext.getString(R.string.cancel), mContext.getString(R.string.determine), new BuyDialog.onBuyListener() {
                                @Override
                                public void onClick(Dialog dialog, int which) {
                                    if (which == 1) {//取消
                                        dialog.dismiss();
                                    } else if (which == 2) {//确定
                                        dialog.dismiss();
                                    }
                                }
                            });
                            buyDialog.show();
                        } else if (net_status == 1) {  //1-- 移动网络
                            // Only a stored 0 brings the mobile-data prompt; 1, or -1 when never
                            // stored, plays at once.
                            int tip_count = Prefs.getInt("net_tips_count", -1); //0--需要提示 1--已经提示过了
                            Log.e(TAG, "tipCount=" + tip_count);
                            if (tip_count == 0) {
                                buyDialog = new BuyDialog(mContext, R.style.common_dialog, mContext.getString(R.string.not_wifi_tips), mContext.getString(R.string.pause_play), mContext.getString(R.string.continue_play), new BuyDialog.onBuyListener() {
                                    @Override
                                    public void onClick(Dialog dialog, int which) {
                                        if (which == 1) {
                                            // Storing 1 means later mobile-data taps skip this
                                            // prompt.
                                            Prefs.putInt("net_tips_count", 1);
                                            clickTimes(item, "resource_music", "play", "story", storyId);
                                            // The track is added and started only when nothing
                                            // plays or another track plays, so tapping the current
                                            // track opens the player without restarting it.
                                            if (AudioPlayer.get().getPlayMusic() == null || !AudioPlayer.get().getPlayMusic().getId().equals(item.getId())) {
                                                AudioPlayer.get().addAndPlay(item);
                                            }
                                            ActivityGoUtils.getInstance().readyGo(context, MusicPlayActive.class);
                                            dialog.dismiss();
                                        } else if (which == 2) {
                                            // The other choice pauses playback instead of starting
                                            // this track.
                                            AudioPlayer.get().pausePlayer();
                                            dialog.dismiss();
                                        }
                                    }
                                });
                                buyDialog.show();
                            } else {
                                clickTimes(item, "resource_music", "play", "story", storyId);
                                if (AudioPlayer.get().getPlayMusic() == null || !AudioPlayer.get().getPlayMusic().getId().equals(item.getId())) {
                                    AudioPlayer.get().addAndPlay(item);
                                }
                                ActivityGoUtils.getInstance().readyGo(context, MusicPlayActive.class);
                            }
                        } else if (net_status == 2) {
                            // Status 2 plays with no prompt and records the play first.
                            clickTimes(item, "resource_music", "play", "story", storyId);
                            if (AudioPlayer.get().getPlayMusic() == null || !AudioPlayer.get().getPlayMusic().getId().equals(item.getId())) {
                                AudioPlayer.get().addAndPlay(item);
                            }
                            ActivityGoUtils.getInstance().readyGo(context, MusicPlayActive.class);
                        } else if (net_status == -1) {
                            // Without a stored status the mobile-data prompt always shows,
                            // whatever the tip count is.
                            buyDialog = new BuyDialog(mContext, R.style.common_dialog, mContext.getString(R.string.not_wifi_tips), mContext.getString(R.string.pause_play), mContext.getString(R.string.continue_play), new BuyDialog.onBuyListener() {
                                @Override
                                public void onClick(Dialog dialog, int which) {
                                    if (which == 1) {
                                        Prefs.putInt("net_tips_count", 1);
                                        clickTimes(item, "resource_music", "play", "story", storyId);
                                        if (AudioPlayer.get().getPlayMusic() == null || !AudioPlayer.get().getPlayMusic().getId().equals(item.getId())) {
                                            AudioPlayer.get().addAndPlay(item);
                                        }
                                        ActivityGoUtils.getInstance().readyGo(context, MusicPlayActive.class);
                                        dialog.dismiss();
                                    } else if (which == 2) {
                                        AudioPlayer.get().pausePlayer();
                                        dialog.dismiss();
                                    }
                                }
                            });
                            buyDialog.show();
                        }
                    } else {//视频
                        // Video rows ignore the network status and open the player with the remote
                        // video path.
                        Bundle bundle = new Bundle();
                        bundle.putString("url", item.getVideo_path());
                        ActivityGoUtils.getInstance().readyGo(context, MyVideoPlayActivity.class, bundle);
                    }
                }
            }
        });
    }

    /**
     * 判断网络
     */
    private void checkNetwork(TemporaryMusicBean item) {
        // On mobile data with mobile downloads turned off, the download waits for confirmation,
        // and touching outside cannot dismiss the dialog; in every other case, no network
        // included, it starts at once.
        final boolean mobileNetworkAllow = Preferences.enableMobileNetworkDownload();
        if (NetworkUtils.isActiveNetworkMobile(mContext) && !mobileNetworkAllow) {// 如果是手机流量网络,并且不可下载，提示
            AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
            dialog.setTitle(R.string.tips);
            dialog.setMessage(R.string.download_tips);
            dialog.setPositiveButton(R.string.download_tips_sure, (di, which) -> downloadVideo(item));
            dialog.setNegativeButton(R.string.cancel, null);
            final AlertDialog alertDialog = dialog.create();
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();
            return;
        }
        downloadVideo(item);
    }

    /**
     * Returns true only when fileName exists directly in mVideoFileRoot and the download table has
     * a row whose name equals name. A missing directory returns false at once, and a null file
     * listing counts as no file. For example, a file present with no table row gives false.
     */
    public static boolean isCached(File mVideoFileRoot, final String fileName, final String name) {
        mIsCachedFile = false;
        mIsCachedSql = false;
        mIsCached = false;
        // 如果文件夹不存在
        if (!mVideoFileRoot.exists()) {
            return mIsCached;
        }
        // 查询文件
        File[] files = mVideoFileRoot.listFiles();
        if (files != null) {
            for (File f : files) {
                Log.e(TAG, f.getName());
                if (f.getName().equals(fileName)) {
                    mIsCachedFile = true;
                    break;
                }
            }
        }
        // The table is queried even when no file matched, so both flags reflect this call.
        List<DownVideoInfo> downVideoInfo = DownVideoInfoOperation.queryMusicList();
        for (DownVideoInfo downList : downVideoInfo) {
            if (downList.getName().equals(name)) {
                mIsCachedSql = true;
                break;
            }
        }
        mIsCached = mIsCachedFile && mIsCachedSql;
        return mIsCached;
    }

    /**
     * Builds the same DownVideoInfo as the delete branch in convert and starts a new task, which
     * replaces myDownLoadAsyncTask.
     */
    private void downloadVideo(TemporaryMusicBean item) {
        DownVideoInfo info = new DownVideoInfo();
        info.setId(Long.valueOf(item.getId()));
        info.setName(item.getName());
        info.setImage_path(item.getCover_path());
        info.setVideo_path(item.getVideo_path());
        myDownLoadAsyncTask = new MyDownLoadAsyncTask(mContext, info);
        myDownLoadAsyncTask.execute(500);
    }

    /**
     * 检查app权限
     */
    public void showConfirmAppPermissions() {
        // The request is asynchronous, and callers do not wait for its result.
        XXPermissions.with(context)
                .permission(Permission.Group.STORAGE)
                .request(new OnPermission() {
                    @Override
                    public void hasPermission(List<String> granted, boolean isAll) {
                        if (isAll) {
                            ToastUtils.show("获取权限成功");
                        }
                    }

                    @Override
                    public void noPermission(List<String> denied, boolean quick) {
                        // quick is true when the denial is permanent; then the app's permission
                        // settings page is opened, since the system will not ask again.
                        if (quick) {
                            ToastUtils.show("被永久拒绝授权，请手动授予权限");
                            //如果是被永久拒绝就跳转到应用权限系统设置页面
                            XXPermissions.gotoPermissionSettings(context);
                        } else {
                            ToastUtils.show("获取权限失败");
                        }
                    }
                });
    }

    /**
     * The anonymous subclass ties the shared progress dialog to the download's life cycle.
     */
    private void download(TemporaryMusicBean musicBean) {
        new DownloadOnlineMusic((Activity) mContext, musicBean, "2") {
            @Override
            public void onPrepare() {
                // The check keeps an already visible dialog from being shown twice.
                if (!progressDialog.isShowing()) progressDialog.show();
            }

            @Override
            public void onExecuteSuccess(Void aVoid) {
                // Success and failure both dismiss the dialog before the toast, so it never stays
                // open after the task ends.
                progressDialog.dismiss();
                ToastUtils.show(mContext.getString(R.string.now_download, musicBean.getName()));
            }

            @Override
            public void onExecuteFail(Exception e) {
                progressDialog.dismiss();
                ToastUtils.show(R.string.unable_to_download);
            }
        }.execute();
    }

    /**
     * 跳转页面
     */
    private void dialog(TemporaryMusicBean bean) {
        // Cancel only closes the prompt, while go pay closes it and opens MyBuyActive with the
        // entry's id and type "1".
        dialogBuilder
                .withTitle(mContext.getResources().getString(R.string.tips_remind))
                .withMessage(mContext.getResources().getString(R.string.charge_tips))
                .withMessageColor(R.color.c_666666)
                .isCancelableOnTouchOutside(true)
                .withDuration(700)
                .withEffect(effect)
                .withButton1Text(mContext.getResources().getString(R.string.cancel))
                .withButton2Text(mContext.getResources().getString(R.string.go_pay))
                .setButton1Click(v -> dialogBuilder.dismiss())
                .setButton2Click(v -> {
                    dialogBuilder.dismiss();
                    Bundle bundle = new Bundle();
                    bundle.putString("id", bean.getId());
                    bundle.putString("type", "1");
                    ActivityGoUtils.getInstance().readyGo((Activity) mContext, MyBuyActive.class, bundle);
                })
                .show();
    }

    /**
     * 获取音频文件的时长
     *
     * @param url:网络文件的url地址
     */
    public void getMusicDuration(final String url, final TextView textView) {
        // prepare() blocks, so it runs off the main thread. The result is also stored in the shared
        // duration field. On IOException the field is set to 0 and the TextView is left unchanged.
        new Thread(() -> {
            MediaPlayer mediaPlayer = new MediaPlayer();
            int musicDuration;
            try {
                //设置音频文件到MediaPlayer对象中
                mediaPlayer.setDataSource(url);
                //让MediaPlayer对象准备
                mediaPlayer.prepare();
                //获取音频文件的时长
                musicDuration = mediaPlayer.getDuration();
                duration = musicDuration;
            } catch (IOException e) {
                e.printStackTrace();
                duration = 0;
                mediaPlayer.release();
                return;
            }
            //注意：一定要将MediaPlayer对象释放
            mediaPlayer.release();
            // The text is set from the local musicDuration on the UI thread, so later writes to
            // the duration field do not change what is shown.
            context.runOnUiThread(() -> textView.setText(timeUtil.formatTime("mm:ss", musicDuration)));
        }).start();
    }

    /**
     * 获取音频/视频文件的时长
     *
     * @param musicUri: 音频文件的url地址或者本地路径
     */
    public void getPlayTime(final String musicUri, final TextView textView, final TemporaryMusicBean item, final int path) {
        // Metadata reads may block on the network, so they run on a new thread; only the UI
        // updates go back through runOnUiThread.
        new Thread(() -> {
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            try {
                if (musicUri != null) {
                    HashMap<String, String> headers = new HashMap<>();
                    // The same fixed User-Agent header is sent with every source, passed to
                    // setDataSource together with musicUri.
                    headers.put("User-Agent", "Mozilla/5.0 (Linux; U; Android 4.4.2; zh-CN; MW-KW-001 Build/JRO03C) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 UCBrowser/1.0.0.001 U4/0.8.0 Mobile Safari/533.1");
                    mmr.setDataSource(musicUri, headers);
                }
                // METADATA_KEY_DURATION gives milliseconds as a string; a null result returns with
                // no UI change, and finally still releases the retriever.
                final String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION); //时长(毫秒)
                if (duration == null) {
                    return;
                }
                context.runOnUiThread(() -> {
                    // The text changes only if the view's tag is still this item by identity or it
                    // has no tag. For example, if the row was rebound to item B before A's result
                    // arrived, B's text stays and only A's bean gets the duration.
                    if (textView.getTag() == null || textView.getTag() == item) {
                        textView.setText(timeUtil.formatTime("mm:ss", Integer.parseInt(duration)));
                    }
                    // Codes 1 and 2 store the duration the same way, so later binds skip this
                    // read; any other code leaves the bean unchanged.
                    if (path == 1) {
                        item.setDuration(Integer.parseInt(duration));
                    } else if (path == 2) {
                        item.setDuration(Integer.parseInt(duration));
                    }
                });
            } catch (Exception ex) {
                Log.e("TAG", "MediaMetadataRetriever exception " + ex);
            } finally {
                // Runs on every path, the early return included, so each retriever is released
                // once.
                mmr.release();
            }
        }).start();
    }

    /**
     * 播放 添加最近播放 记录次数
     */
    public void clickTimes(TemporaryMusicBean item, String data_type, String record_type, String append_param, String append_id) {
        //添加到最近播放到数据库
        List<RecentPlayMusicInfo> list = RecentPlayMusicOperation.queryMusicList();
        // The cap deletes the first row the query returns when 20 or more exist; if the item is
        // already stored elsewhere in the list, that row goes too, so 20 rows can drop to 19 after
        // the add.
        if (list.size() >= 20) {//最多20条
            RecentPlayMusicOperation.deleteMusic(list.get(0).getId());
        }
        // Deleting an existing row for this track means the add below leaves one row per track
        // instead of a duplicate.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getId().equals(item.getResource_music_id())) {
                RecentPlayMusicOperation.deleteMusic(item.getResource_music_id());
                break;
            }
        }
        // The local record is saved before the request is built, so it stays even if building the
        // request fails.
        RecentPlayMusicInfo info = new RecentPlayMusicInfo();
        info.setId(item.getResource_music_id());
        info.setName(item.getName());
        info.setImage_path(item.getCover_path());
        info.setMusic_path(item.getMusic_path());
        info.setIs_sheet(item.getIs_sheet());
        info.setType_name(item.getType_name());
        RecentPlayMusicOperation.addMusic(info);

        JSONObject jsonObject = new JSONObject();
        try {
            // The request carries the resource id and the caller's category strings; from convert
            // these are always "resource_music", "play", "story" and storyId.
            jsonObject.put("action", "dataRecord");
            jsonObject.put("id", item.getResource_music_id());
            jsonObject.put("data_type", data_type);
            jsonObject.put("record_type", record_type);
            jsonObject.put("append_param", append_param);
            jsonObject.put("append_id", append_id);
        } catch (JSONException e) {
            // A JSON failure shows the error toast and sends no record, but the local recent-play
            // row is already written.
            e.printStackTrace();
            Toast.makeText(mContext, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            return;
        }
        // One Volley queue is shared by all calls. The response is only logged, and any error
        // shows the generic toast.
        if (sRequestQueue == null) {
            sRequestQueue = Volley.newRequestQueue(mContext.getApplicationContext());
        }
        // The JSON is turned into the query by HttpClient.getUrlWithV2 and appended to the
        // HTTPREQUEST base.
        String url = HttpClient.HTTPREQUEST + HttpClient.getUrlWithV2(jsonObject);
        Log.e(TAG, "url:" + url);
        MyRequest myRequest = new MyRequest(url,
                response -> Log.e(TAG, "response:" + response),
                error -> ToastUtils.show(R.string.unknown_error));
        sRequestQueue.add(myRequest);
    }
}
