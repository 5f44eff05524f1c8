/*
 * Turns a list of TemporaryMusicBean items into story rows and handles every action a row offers.
 * An item counts as audio when its music_path is non-empty and as video otherwise. convert fills
 * each row, starts a background duration read when the item has none, and sets the download mark.
 * Audio uses AppCache for that mark and video uses the static isCached disk-and-database check.
 * Tapping a row logs a play through clickTimes, then either queues the item in AudioPlayer and
 * opens MusicPlayActive, or opens MyVideoPlayActivity; for audio, the stored "net_status" value
 * decides whether a dialog comes first. Callbacks registered with InterfaceManage rebind the whole
 * list when playback or music downloads change.
 */
package com.galdavik.mychild.adapter;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.galdavik.lib.bean.TemporaryMusicBean;
import com.galdavik.lib.dialog.BuyDialog;
import com.galdavik.lib.dialog.ProgressDialog;
import com.galdavik.lib.myinterface.InterfaceManage;
import com.galdavik.lib.request.HttpClient;
import com.galdavik.lib.sp.Prefs;
import com.galdavik.lib.util.ActivityGoUtils;
import com.galdavik.lib.util.MD5Utils;
import com.galdavik.lib.util.NetworkUtils;
import com.galdavik.lib.util.Preferences;
import com.galdavik.lib.util.TimeUtil;
import com.galdavik.lib.util.ToastUtils;
import com.galdavik.lib.view.GlideRoundTransform;
import com.galdavik.lib.volley.MyRequest;
import com.galdavik.mychild.R;
import com.galdavik.mychild.activity.BuyActive;
import com.galdavik.mychild.activity.MusicPlayActive;
import com.galdavik.mychild.activity.OpMusicFileListActive;
import com.galdavik.mychild.activity.home.MyVideoPlayActivity;
import com.galdavik.mychild.application.AppCache;
import com.galdavik.mychild.db.entity.DownVideoInfo;
import com.galdavik.mychild.db.operation.DownMusicInfoOperation;
import com.galdavik.mychild.db.operation.DownVideoInfoOperation;
import com.galdavik.mychild.dialog.Effectstype;
import com.galdavik.mychild.dialog.NiftyDialogBuilder;
import com.galdavik.mychild.music.executor.DownloadOnlineMusic;
import com.galdavik.mychild.music.service.AudioPlayer;
import com.galdavik.mychild.video.DownloadUtil;
import com.galdavik.mychild.video.MyDownLoadAsyncTask;
import com.galdavik.mychild.window.MusicPopupWindow;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every branch in this adapter picks between audio and video in the same way: a non-empty
 * music_path means audio, otherwise video_path is used.
 */
public class StoryMusicAdapter extends BaseQuickAdapter<TemporaryMusicBean, BaseViewHolder> {
    private RequestOptions myOptions;
    /**
     * A single popup serves all rows, and each tap on a row's more button replaces its item
     * listener. The menu therefore always acts on the row tapped last.
     */
    private MusicPopupWindow musicPopupWindow;
    /**
     * Typed as FragmentActivity because worker threads post text updates through runOnUiThread and
     * the permission request needs an activity.
     */
    FragmentActivity context;

    /**
     * Replaced by a new dialog on each row tap that needs a prompt; only the latest one is held.
     */
    private BuyDialog buyDialog;
    /**
     * Must be assigned before dialog(item) runs, because the builder reads it through withEffect.
     */
    private Effectstype effect;
    protected ProgressDialog progressDialog;
    private NiftyDialogBuilder dialogBuilder;
    /**
     * Video downloads are looked up in this folder as "<md5 of name.mp4>.mp4" by isCached.
     */
    final String localPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DaGe/video";
    /**
     * Static, so every adapter instance shares them. isCached resets and rewrites all three on
     * each call.
     */
    static boolean mIsCachedFile, mIsCachedSql, mIsCached;

    /**
     * Sent as append_id with every play that clickTimes records from this list.
     */
    private String storyId;

    /**
     * The popup, progress dialog and dialog builder are built once here and reused by every row.
     */
    public StoryMusicAdapter(FragmentActivity context, @Nullable List<TemporaryMusicBean> data, String storyId) {
        super(R.layout.item_hot_story_adapter, data);
        this.context = context;
        this.storyId = storyId;
        musicPopupWindow = new MusicPopupWindow(context);
        progressDialog = new ProgressDialog(context);
        dialogBuilder = NiftyDialogBuilder.getInstance(context);
        // Covers are center-cropped, show the default head icon while loading, and are rounded by
        // GlideRoundTransform.
        myOptions = new RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.icon_head_default)
                .transform(new GlideRoundTransform(context, 4));
        // Neither callback patches a single row; both rebind everything, so play and download
        // marks are read again from AppCache and disk.
        InterfaceManage.getInstance().setPlayTagCallback(tag -> {
            notifyDataSetChanged();
        });
        InterfaceManage.getInstance().setDownMusicCallBack(()->{
            notifyDataSetChanged();
        });
    }

    @Override
    protected void convert(BaseViewHolder helper, TemporaryMusicBean item) {
        // The play count is turned into text by string concatenation, so a numeric value is never
        // mistaken for a resource id.
        helper.setText(R.id.tv_audio_name, (item.getName())).setText(R.id.tv_audio_play_times, "" + item.getPlay_number());
        ImageView ivAudioLogo = helper.getView(R.id.iv_audio_logo);
        Glide.with(context).load(item.getCover_path()).apply(myOptions).into(ivAudioLogo);

        // An empty or null type name is shown as "未知".
        helper.setText(R.id.tv_audio_type, !TextUtils.isEmpty(item.getType_name()) ? item.getType_name() : "未知");

        TextView tvAudioLength = helper.getView(R.id.tv_audio_length);
        // The tag ties this TextView to the item bound now. An async duration read for an earlier
        // item then sees a different tag after the row is recycled and leaves the text alone.
        tvAudioLength.setTag(item);
        // A duration of 0 means unknown. The text is cleared so a recycled row never shows the
        // previous item's time. The metadata read then uses the audio path (type 1) if there is
        // one, or else the video path (type 2). Once getPlayTime stores the duration on the item,
        // later binds format it directly and skip the read.
        if (item.getDuration() == 0) {
            tvAudioLength.setText("");
            if (!TextUtils.isEmpty(item.getMusic_path()))
                getPlayTime(item.getMusic_path(), tvAudioLength, item, 1);
            else
                getPlayTime(item.getVideo_path(), tvAudioLength, item, 2);
        } else tvAudioLength.setText(timeUtil.formatTime("mm:ss", item.getDuration()));

        // The row shows the music mark when music_path is set and the video mark when only
        // video_path is set. When both are empty the mark is removed from layout.
        ImageView ivMark = helper.getView(R.id.iv_mark);
        if (!TextUtils.isEmpty(item.getMusic_path())) {
            ivMark.setVisibility(View.VISIBLE);
            ivMark.setImageResource(R.mipmap.icon_music_mark);
        } else if (!TextUtils.isEmpty(item.getVideo_path())) {
            ivMark.setVisibility(View.VISIBLE);
            ivMark.setImageResource(R.mipmap.icon_video_mark);
        } else ivMark.setVisibility(View.GONE);

        ImageView ivAddMark = helper.getView(R.id.iv_add_mark);

        // equals is called on is_sheet, so it must be non-null. INVISIBLE rather than GONE keeps
        // the row layout the same size for "0" items.
        ivAddMark.setVisibility(item.getIs_sheet().equals("0") ? View.INVISIBLE : View.VISIBLE);
        // The down mark shows only when the item is already stored. Audio is checked by resource
        // id in AppCache. Video goes through isCached, which lists the directory and queries the
        // database on every bind.
        if (!TextUtils.isEmpty(item.getMusic_path())) {
            helper.setGone(R.id.iv_down_mark, AppCache.get().checkDownMusicId(item.getResource_music_id()));
        } else {
            helper.setGone(R.id.iv_down_mark, isCached(new File(localPath), item.getName() + ".mp4", item.getName()));
        }

        ImageView ivDown = helper.getView(R.id.iv_down_mark);
        ImageView ivMore = helper.getView(R.id.iv_more);
        ivMore.setTag(helper.getAdapterPosition());
        ivMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup's download entry is set from the same checks used for the mark, so it
                // offers download or delete to match what is stored.
                musicPopupWindow.showAsDropDown(v);
                if (!TextUtils.isEmpty(item.getMusic_path())) {
                    musicPopupWindow.setMusicDownStatus(AppCache.get().checkDownMusicId(item.getResource_music_id()) ? 1 : 0);
                } else {
                    musicPopupWindow.setVideoDownStatus(isCached(new File(localPath), item.getName() + ".mp4", item.getName()) ? 1 : 0);
                }
                // An is_listen of "0" blocks every menu entry and opens the pay dialog instead.
                musicPopupWindow.setOnItemClickListener(position -> {
                    if (item.getIs_listen().equals("0")) {
                        effect = Effectstype.SlideBottom;
                        dialog(item);
                        return;
                    }
                    // Positions: 0 queues the item to play next, 1 opens the file list for its id,
                    // and 2 toggles download or delete.
                    switch (position) {
                        case 0:
                            AudioPlayer.get().addNext(item);
                            break;
                        case 1:
                            Bundle bundle = new Bundle();
                            bundle.putString("music_id", item.getId());
                            ActivityGoUtils.getInstance().readyGo((Activity) mContext, OpMusicFileListActive.class, bundle);
                            break;
                        case 2:
                            // requestPermissions returns at once, so the download or delete below
                            // runs without waiting for the user's answer.
                            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                showConfirmAppPermissions();
                            }
                            if (!TextUtils.isEmpty(item.getMusic_path())) {
                                if (!AppCache.get().checkDownMusicId(item.getResource_music_id())) {
                                    item.setImage_path(item.getCover_path());
                                    download(item);
                                } else {
                                    // Deleting removes the database record and the AppCache id.
                                    // The mark is hidden directly on this row instead of waiting
                                    // for a rebind.
                                    DownMusicInfoOperation.deleteMusic(item.getResource_music_id(), item.getName());
                                    AppCache.get().deleteDownMusic(item.getResource_music_id());
                                    ivDown.setVisibility(View.GONE);
                                }
                            } else {
                                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    showConfirmAppPermissions();
                                }
                                if (!isCached(new File(localPath), item.getName() + ".mp4", item.getName())) {

                                    // On a mobile network this may ask for confirmation before the
                                    // video download starts.
                                    checkNetwork(item);

                                } else {
                                    // Long.valueOf throws NumberFormatException when the item id
                                    // is not numeric, so video ids must be numeric strings.
                                    DownVideoInfo info = new DownVideoInfo();
                                    info.setId(Long.valueOf(item.getId()));
                                    info.setName(item.getName());
                                    info.setImage_path(item.getCover_path());
                                    info.setVideo_path(item.getVideo_path());
                                    // Overwrites the shared task field. Only the most recent task
                                    // stays referenced.
                                    myDownLoadAsyncTask = new MyDownLoadAsyncTask(mContext, info);
                                    myDownLoadAsyncTask.delete(info);
                                    ivDown.setVisibility(View.GONE);
                                }
                            }
                            break;
                    }
                });
            }
        });
        helper.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Audio playback is gated by the stored network status; video skips that check
                // entirely.
                if (context != null) {
                    if (!TextUtils.isEmpty(item.getMusic_path())) {
                        // -1 is the default when no status has been stored. Any value other than
                        // 0, 1, 2 or -1 makes the tap do nothing.
                        int status = Prefs.getInt("net_status", -1);
                        if (status == 0) {//0：无网络
                            // Both buttons only dismiss the dialog, so nothing plays while the
                            // status is 0.
                            buyDialog = new BuyDialog(mContext, R.style.common_dialog,
                                    mContext.getString(R.string.no_network_tips), mContext.getString(R.string.cancel),
                                    mContext.getString(R.string.determine), new BuyDialog.onBuyListener() {
                                @Override
                                public void onClick(Dialog dialog, int num) {
                                    if (num == 1) {
                                        dialog.dismiss();
                                    } else if (num == 2) {
                                        dialog.dismiss();
                                    }
                                }
                            });
                            buyDialog.show();
                        } else if (status == 1) {//1：其他网络
                            // Only an exact 0 triggers the prompt. A count that was never stored
                            // reads as -1, takes the else branch and plays without asking.
                            int netTipsCount = Prefs.getInt("net_tips_count", -1);
                            Log.e(TAG, "tipCount=" + netTipsCount);
                            if (netTipsCount == 0) {
                                buyDialog = new BuyDialog(mContext, R.style.common_dialog,
                                        mContext.getString(R.string.not_wifi_tips), mContext.getString(R.string.pause_play),
                                        mContext.getString(R.string.continue_play), new BuyDialog.onBuyListener() {
                                    @Override
                                    public void onClick(Dialog dialog, int num) {
                                        // Choice 1 stores count 1, so later taps on status 1 skip
                                        // this prompt, then records the play and plays. Choice 2
                                        // pauses any current playback.
                                        if (num == 1) {
                                            Prefs.putInt("net_tips_count", 1);
                                            clickTimes(item.getId(), "resource_music", "play", "story", storyId);
                                            // addAndPlay runs only when nothing is playing or a
                                            // different id is playing. Tapping the current track
                                            // reopens the player without restarting it.
                                            if (AudioPlayer.get().getPlayMusic() == null ||
                                                    !AudioPlayer.get().getPlayMusic().getId().equals(item.getId())) {
                                                AudioPlayer.get().addAndPlay(item);
                                            }
                                            ActivityGoUtils.getInstance().readyGo(context, MusicPlayActive.class);
                                            dialog.dismiss();
                                        } else if (num == 2) {
                                            AudioPlayer.get().pausePlayer();
                                            dialog.dismiss();
                                        }
                                    }
                                });
                                buyDialog.show();
                                return;
                            } else {
                                clickTimes(item.getId(), "resource_music", "play", "story", storyId);
                                if (AudioPlayer.get().getPlayMusic() == null ||
                                        !AudioPlayer.get().getPlayMusic().getId().equals(item.getId())) {
                                    AudioPlayer.get().addAndPlay(item);
                                }
                                ActivityGoUtils.getInstance().readyGo(context, MusicPlayActive.class);
                            }
                        } else if (status == 2) {
                            // Status 2 records the play and plays with no prompt.
                            clickTimes(item.getId(), "resource_music", "play", "story", storyId);
                            if (AudioPlayer.get().getPlayMusic() == null ||
                                    !AudioPlayer.get().getPlayMusic().getId().equals(item.getId())) {
                                AudioPlayer.get().addAndPlay(item);
                            }
                            ActivityGoUtils.getInstance().readyGo(context, MusicPlayActive.class);
                        } else if (status == -1) {
                            // An unknown status (-1) always shows the same prompt as status 1,
                            // whatever net_tips_count holds.
                            buyDialog = new BuyDialog(mContext, R.style.common_dialog,
                                    mContext.getString(R.string.not_wifi_tips), mContext.getString(R.string.pause_play),
                                    mContext.getString(R.string.continue_play), new BuyDialog.onBuyListener() {
                                @Override
                                public void onClick(Dialog dialog, int num) {
                                    if (num == 1) {
                                        Prefs.putInt("net_tips_count", 1);
                                        clickTimes(item.getId(), "resource_music", "play", "story", storyId);
                                        if (AudioPlayer.get().getPlayMusic() == null ||
                                                !AudioPlayer.get().getPlayMusic().getId().equals(item.getId())) {
                                            AudioPlayer.get().addAndPlay(item);
                                        }
                                        ActivityGoUtils.getInstance().readyGo(context, MusicPlayActive.class);
                                        dialog.dismiss();
                                    } else if (num == 2) {
                                        AudioPlayer.get().pausePlayer();
                                        dialog.dismiss();
                                    }
                                }
                            });
                            buyDialog.show();
                        }
                    } else {
                        // Video taps record a "resource_video" play and pass video_path to the
                        // player under the "url" key.
                        clickTimes(item.getId(), "resource_video", "play", "story", storyId);
                        Bundle bundle = new Bundle();
                        bundle.putString("url", item.getVideo_path());
                        ActivityGoUtils.getInstance().readyGo(context, MyVideoPlayActivity.class, bundle);
                    }
                }
            }
        });
    }


    /**
     * Asks first only when the active network is mobile and mobile downloads are not enabled in
     * Preferences. In every other case the download starts at once. Cancelling the dialog starts
     * nothing.
     */
    private void checkNetwork(TemporaryMusicBean item) {
        boolean mToastWhenDownload = Preferences.enableMobileNetworkDownload();
        if (NetworkUtils.isActiveNetworkMobile(mContext) && !mToastWhenDownload) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle(R.string.tips);
            builder.setMessage(R.string.download_tips);
            builder.setPositiveButton(R.string.download_tips_sure, (dialog, which) -> {
                downloadVideo(item);
            });
            builder.setNegativeButton(R.string.cancel, null);
            final Dialog dialog = builder.create();
            // An outside touch cannot close this dialog, so the user must pick download or cancel.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } else {
            downloadVideo(item);
        }
    }

    MyDownLoadAsyncTask myDownLoadAsyncTask;
    private DownloadUtil mDownloadUtil;
    /**
     * Written from the worker thread in getMusicDuration and read back when the UI update runs.
     */
    int duration = 0;
    private TimeUtil timeUtil = new TimeUtil();
    /**
     * Created on the first clickTimes call and reused by every later request from this adapter.
     */
    private RequestQueue mRequestQueue;

    /**
     * A video counts as cached only when dir holds the file the download writes for fileName (the
     * MD5 of "Song.mp4" plus ".mp4" for the item name "Song") and a stored DownVideoInfo has the same name. A missing
     * dir returns false before the database is read. The three static flags are reset on every
     * call, so they only describe the most recent check.
     */
    public static boolean isCached(File dir, String fileName, String name) {
        mIsCachedFile = false;
        mIsCachedSql = false;
        mIsCached = false;
        if (!dir.exists())
            return mIsCached;
        // listFiles returns null when dir is not a directory or cannot be read; the file flag then
        // stays false.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                Log.e(TAG, file.getName());
                if (file.getName().equals(MD5Utils.md5(fileName) + ".mp4")) {
                    mIsCachedFile = true;
                    break;
                }
            }
        }
        // The database is queried even when no file matched, and the name must match exactly, case
        // included.
        List<DownVideoInfo> downVideoInfoList = DownVideoInfoOperation.queryMusicList();
        for (DownVideoInfo downVideoInfo : downVideoInfoList) {
            if (downVideoInfo.getName().equals(name)) {
                mIsCachedSql = true;
                break;
            }
        }

        // Either half alone is not enough. A file with no record, or a record whose file was
        // removed, reports not cached.
        mIsCached = (mIsCachedFile && mIsCachedSql) ? true : false;
        return mIsCached;
    }

    /**
     * Builds the DownVideoInfo from the same item fields used for deletion, so the later isCached
     * name check can match it.
     */
    private void downloadVideo(TemporaryMusicBean item) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            showConfirmAppPermissions();
        }
        DownVideoInfo info = new DownVideoInfo();
        // Throws NumberFormatException for a non-numeric item id before any task is created.
        info.setId(Long.valueOf(item.getId()));
        info.setName(item.getName());
        info.setImage_path(item.getCover_path());
        info.setVideo_path(item.getVideo_path());
        myDownLoadAsyncTask = new MyDownLoadAsyncTask(mContext, info);
        myDownLoadAsyncTask.execute(500);
    }

    /**
     * 检查是否有权限，没有的话去请求权限
     */
    public void showConfirmAppPermissions() {
        // A request is made only when write permission is missing and the system says no rationale
        // is needed. It asks for both read and write with request code 1, and the answer goes to
        // the activity's permission callback.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(context,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // No rationale is shown and no request is made here.

            } else {
                ActivityCompat.requestPermissions(context,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                        1);
            }
        }
    }

    /**
     * The shared progress dialog is shown on prepare and dismissed on either success or failure.
     * The isShowing check keeps it from being shown twice.
     */
    private void download(final TemporaryMusicBean temporaryMusicBean) {
        // mContext is cast to Activity here, so the adapter must be attached with an activity
        // context or this throws.
        DownloadOnlineMusic task = new DownloadOnlineMusic((Activity) mContext, temporaryMusicBean, "2") {
            @Override
            public void onPrepare() {
                // 显示进度条
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            }

            @Override
            public void onExecuteSuccess(Void aVoid) {
                progressDialog.dismiss();
                ToastUtils.show(mContext.getString(R.string.now_download, temporaryMusicBean.getName()));
            }

            @Override
            public void onExecuteFail(Exception e) {
                progressDialog.dismiss();
                ToastUtils.show(R.string.unable_to_download);
            }
        };
        task.execute();
    }

    /**
     * A pay prompt that uses the builder made in the constructor. Button 2 opens BuyActive with
     * the item id and type "1"; button 1 only dismisses.
     */
    private void dialog(TemporaryMusicBean item) {
        dialogBuilder
                .withTitle(mContext.getResources().getString(R.string.tips_remind))
                .withMessage(mContext.getResources().getString(R.string.charge_tips))
                .withMessageColor(R.color.c_666666)
                .isCancelableOnTouchOutside(true)
                .withDuration(700)
                .withEffect(effect)
                .withButton1Text(mContext.getResources().getString(R.string.cancel))
                .withButton2Text(mContext.getResources().getString(R.string.go_pay))
                .setButton1Click(view -> dialogBuilder.dismiss())
                .setButton2Click(view -> {
                    dialogBuilder.dismiss();
                    Bundle bundle = new Bundle();
                    bundle.putString("id", item.getId());
                    bundle.putString("type", "1");
                    ActivityGoUtils.getInstance().readyGo((Activity) mContext, BuyActive.class, bundle);
                })
                .show();
    }

    /**
     * Prepares a MediaPlayer on a new thread to read the length, releases it, then posts the
     * formatted text to the UI thread. On IOException the player is released, duration is reset to
     * 0 and the text is left unchanged.
     */
    public void getMusicDuration(String audioUrl, TextView tvLength) {
        new Thread(() -> {
            MediaPlayer player = new MediaPlayer();
            try {
                player.setDataSource(audioUrl);
                player.prepare();
                duration = player.getDuration();
                player.release();
                // 换成分秒的格式
                context.runOnUiThread(() -> tvLength.setText(timeUtil.formatTime("mm:ss", duration)));
            } catch (IOException e) {
                e.printStackTrace();
                player.release();
                duration = 0;
                return;
            }
        }).start();
    }

    /**
     * Reads the duration from remote metadata on a new thread, so binding never blocks on the
     * network. Each call starts its own thread.
     */
    public void getPlayTime(String audioUrl, TextView tvLength, TemporaryMusicBean item, final int type) {
        tvLength.setTag(item);
        new Thread(() -> {
            MediaMetadataRetriever media = new MediaMetadataRetriever();
            try {
                // A null URL skips setDataSource. The metadata read that follows either returns
                // null, which ends the thread, or throws into the catch below.
                if (audioUrl != null) {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    // A fixed User-Agent header is sent with the metadata request.
                    headers.put("User-Agent", "Mozilla/5.0 (Linux; U; Android 4.4.2; zh-CN; MW-KW-001 Build/JRO03C) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 UCBrowser/1.0.0.001 U4/0.8.0 Mobile Safari/533.1");
                    media.setDataSource(audioUrl, headers);
                }
                // 单位为毫秒
                String time = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                // Null means the source has no duration. The text stays empty and the item keeps
                // 0, so the next bind tries again.
                if (time == null) {
                    return;
                }
                // 换成分秒的格式
                context.runOnUiThread(() -> {
                    // This is an identity check against the tag set at bind time. If the row now
                    // shows another item, only that item's stored duration changes.
                    if (tvLength.getTag() == item) {
                        tvLength.setText(timeUtil.formatTime("mm:ss", Integer.parseInt(time)));
                    }
                    if (type == 1) {
                        // The metadata value is in milliseconds; parseInt throws on a non-numeric
                        // value, and the exception is thrown inside the posted UI task rather than
                        // in this thread's catch.
                        item.setDuration(Integer.parseInt(time));
                    } else if (type == 2) {
                        item.setDuration(Integer.parseInt(time));
                    }
                });
            } catch (Exception ex) {
                // Any failure, such as an unreachable URL, is logged only. The text stays empty
                // and the duration stays 0.
                Log.e("TAG", "MediaMetadataRetriever exception " + ex);
            } finally {
                try {
                    media.release(); // throws IOException from API 29 on
                } catch (java.io.IOException ex) {
                    Log.e("TAG", "MediaMetadataRetriever release " + ex);
                }
            }
        }).start();
    }

    /**
     * 记录播放次数
     *
     * @param id
     * @param dateType   资源类型
     * @param recordType 资源动作
     */
    public void clickTimes(String id, String dateType, String recordType, String appendParam, String appendId) {
        // The keys here form the body of the record request; appendParam and appendId tie the play
        // to its story.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", "dataRecord");
            jsonObject.put("id", id);
            jsonObject.put("data_type", dateType);
            jsonObject.put("record_type", recordType);
            jsonObject.put("append_param", appendParam);
            jsonObject.put("append_id", appendId);
        } catch (JSONException e) {
            e.printStackTrace();
            // On a JSON error nothing is sent, and a short toast reports it.
            Toast.makeText(mContext, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            return;
        }
        if (mRequestQueue == null) {
            // The application context keeps the queue from holding the activity alive.
            mRequestQueue = Volley.newRequestQueue(mContext.getApplicationContext());
        }
        // The JSON body is encoded by HttpClient.getUrlWithV2 and passed as the param query value,
        // together with version=v2.
        String httpUrl = "http://api.example/" + "?version=v2&param="
                + HttpClient.getUrlWithV2(jsonObject);
        Log.e(TAG, "url:" + httpUrl);
        // Nothing is sent back to the caller. The response is only logged, and a failure shows an
        // error toast.
        MyRequest request = new MyRequest(httpUrl,
                response -> Log.e(TAG, "response:" + response),
                error -> ToastUtils.show(R.string.unknown_error));
        mRequestQueue.add(request);

    }
}
