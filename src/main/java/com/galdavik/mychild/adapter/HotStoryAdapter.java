/*
 * Binds a list of story beans of three kinds into rows and routes taps to playback, purchase,
 * login or download. The kinds are the type strings "1" for audio, "2" for video and "3" for a
 * graded story. convert fills each row and fetches a missing duration off the UI thread, storing
 * it back into the bean. A row tap is debounced and then split on is_listen: open items play or
 * open a screen, while locked items go through checkToken to toBuy, or to login. The overflow
 * popup uses the same lock check and handles queue-next, add-to-list, download/delete and like.
 * Every request goes through one lazily built Volley queue.
 */
package com.galdavik.mychild.adapter;

import android.Manifest;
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
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.galdavik.lib.bean.StoryBean;
import com.galdavik.lib.bean.TemporaryMusicBean;
import com.galdavik.lib.dialog.BuyDialog;
import com.galdavik.lib.dialog.ProgressDialog;
import com.galdavik.lib.manage.UserManage;
import com.galdavik.lib.myinterface.HotStoryShowInterface;
import com.galdavik.lib.myinterface.InterfaceManage;
import com.galdavik.lib.request.HttpClient;
import com.galdavik.lib.request.JsonHandlerUtils;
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
import com.galdavik.mychild.activity.LoginActive;
import com.galdavik.mychild.activity.MusicPlayActive;
import com.galdavik.mychild.activity.OpMusicFileListActive;
import com.galdavik.mychild.activity.home.MyVideoPlayActivity;
import com.galdavik.mychild.activity.home.StoryGradeActivity;
import com.galdavik.mychild.application.AppCache;
import com.galdavik.mychild.db.entity.DownVideoInfo;
import com.galdavik.mychild.db.operation.DownMusicInfoOperation;
import com.galdavik.mychild.db.operation.DownVideoInfoOperation;
import com.galdavik.mychild.music.executor.DownloadOnlineMusic;
import com.galdavik.mychild.music.service.AudioPlayer;
import com.galdavik.mychild.video.MyDownLoadAsyncTask;
import com.galdavik.mychild.window.MusicPopupWindow;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each row shows one StoryBean using the item_story_list layout, and the bean's type string
 * chooses which views are filled.
 */
public class HotStoryAdapter extends BaseQuickAdapter<StoryBean, BaseViewHolder> {
    /**
     * Holds the list reference given to the constructor, while likeOrCancel removes items through
     * the base adapter's getData().
     */
    List<StoryBean> data = new ArrayList<>();
    private FragmentActivity mContext;
    private Gson gson;
    private MusicPopupWindow musicPopupWindow;
    protected ProgressDialog progressDialog;
    /**
     * List mode given by the caller, not the bean's type string; when it is 1, unliking a story
     * removes it from the list.
     */
    private int type;
    private RequestOptions myOptions;
    private static final int FAST_CLICK_DELAY_TIME = 500; // 快速点击间隔
    /**
     * Time of the last accepted row tap. It is one field for the whole adapter, so a tap on any
     * row also blocks a quick tap on another row.
     */
    private long lastClickTime = 0;
    private BuyDialog buyDialog;
    JsonHandlerUtils jsonHandlerUtils = new JsonHandlerUtils();
    /**
     * Folder on external storage that isCached scans for downloaded video files.
     */
    final String localPath = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/DaGe/video";
    private MyDownLoadAsyncTask myDownLoadAsyncTask;
    /**
     * These static flags are shared by all instances and rewritten by every isCached call.
     * mIsCached ends true only when both the file flag and the database flag are set.
     */
    static boolean mIsCached;
    static boolean mIsCachedSql;
    static boolean mIsCachedFile;
    /**
     * Written by the background thread in getMusicDuration and read afterwards inside its
     * UI-thread runnable.
     */
    int duration = 0;
    private TimeUtil timeUtil = new TimeUtil();
    private HotStoryShowInterface showInterface;
    private RequestQueue requestQueue;

    /**
     * Besides storing its arguments, it builds the popup, the progress dialog and the Glide
     * options once for all rows.
     */
    public HotStoryAdapter(FragmentActivity mContext, @Nullable List<StoryBean> data, int type) {
        super(R.layout.item_story_list, data);
        this.mContext = mContext;
        this.data = data;
        this.type = type;
        gson = new Gson();
        musicPopupWindow = new MusicPopupWindow(mContext);
        progressDialog = new ProgressDialog(mContext);
        // Covers are center-cropped, show the default head image while loading and get corners
        // rounded with radius 4.
        myOptions = new RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.icon_head_default)
                .transform(new GlideRoundTransform(mContext, 4));

        // Both callbacks registered on the InterfaceManage singleton redraw every row, so
        // play-state and download marks refresh after a tag change or a finished music download.
        InterfaceManage.getInstance().setPlayTagCallback(tag -> notifyDataSetChanged());

        InterfaceManage.getInstance().setDownMusicCallBack(() -> notifyDataSetChanged());
    }

    public void setShowInterface(HotStoryShowInterface showInterface) {
        this.showInterface = showInterface;
    }

    /**
     * Creates the queue on the application context the first time it is needed; checkToken,
     * likeOrCancel and clickTimes all reuse it.
     */
    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(mContext.getApplicationContext());
        }
        return requestQueue;
    }

    @Override
    protected void convert(BaseViewHolder helper, final StoryBean item) {
        myOptions.transform(new GlideRoundTransform(mContext, 4));
        helper.setText(R.id.tv_audio_name, item.getName());
        ImageView headerView = helper.getView(R.id.iv_audio_logo);
        Glide.with(mContext).load(item.getBig_cover_path()).apply(myOptions).into(headerView);

        // The per-type view setup runs only with a context, while the row click listener below is
        // attached either way.
        if (mContext != null) {
            ImageView ivMore = (ImageView) helper.getView(R.id.iv_more);
            final ImageView ivDownMark = (ImageView) helper.getView(R.id.iv_down_mark);
            // Audio rows show the download mark when the music id is among AppCache's downloaded
            // ids, and the pay tag whenever is_buy is not "1".
            if (item.getType().equals("1")) {
                helper.setGone(R.id.iv_down_mark, AppCache.get().checkDownMusicId(item.getMusic().getResource_music_id()));
                helper.setGone(R.id.iv_pay_tag, !(item.getIs_buy().equals("1")));
                TextView contentView = helper.getView(R.id.tv_audio_type);
                contentView.setText(item.getType_name());
                ImageView marker = (ImageView) helper.getView(R.id.iv_add_mark);
                // The add-to-list marker is hidden only when is_sheet is "0".
                marker.setVisibility(item.getMusic().getIs_sheet().equals("0") ? View.INVISIBLE : View.VISIBLE);
                TextView time = (TextView) helper.getView(R.id.tv_audio_length);
                // Tags the duration view with its bean, so getPlayTime can tell whether the
                // recycled view still belongs to this item when its result arrives.
                time.setTag(item);
                // A duration of 0 means not yet known. It is read from the media in the background
                // and written back into the bean, so later binds of the same item take the
                // formatting branch instead.
                if (item.getMusic().getDuration() == 0) {
                    getPlayTime(item.getMusic().getMusic_path(), time, item, 1);
                } else {
                    time.setText(timeUtil.formatTime("mm:ss", item.getMusic().getDuration()));
                }
                TextView playTime = (TextView) helper.getView(R.id.tv_audio_play_times);
                playTime.setText(item.getMusic().getPlay_number() + "");
                time.setVisibility(View.VISIBLE);
                playTime.setVisibility(View.VISIBLE);
                ivMore = (ImageView) helper.getView(R.id.iv_more);
                ivMore.setVisibility(View.VISIBLE);
                ivMore.setTag(helper.getAdapterPosition());
            } else if (item.getType().equals("2")) {
                // For videos the mark depends on isCached, which needs both the MD5-named file in
                // localPath and a database row with the video's name.
                helper.setGone(R.id.iv_down_mark, isCached(new File(localPath), item.getVideo().getName() + ".mp4", item.getVideo().getName()));
                helper.setGone(R.id.iv_pay_tag, !(item.getIs_buy().equals("1")));

                TextView contentView = helper.getView(R.id.tv_audio_type);
                contentView.setText(item.getType_name());
                ImageView marker = (ImageView) helper.getView(R.id.iv_add_mark);
                marker.setVisibility(View.INVISIBLE);
                TextView time = (TextView) helper.getView(R.id.tv_audio_length);
                time.setTag(item);
                if (item.getVideo().getDuration() == 0) {
                    getPlayTime(item.getVideo().getVideo_path(), time, item, 2);
                } else {
                    time.setText(timeUtil.formatTime("mm:ss", item.getVideo().getDuration()));
                }
                TextView playTime = (TextView) helper.getView(R.id.tv_audio_play_times);
                playTime.setText(item.getVideo().getPlay_number() + "");
                time.setVisibility(View.VISIBLE);
                playTime.setVisibility(View.VISIBLE);
                ivMore = (ImageView) helper.getView(R.id.iv_more);
                ivMore.setVisibility(View.VISIBLE);
                ivMore.setTag(helper.getAdapterPosition());
            } else if (item.getType().equals("3")) {
                // Graded stories show no download mark, duration, play count, marker or more
                // button.
                ivDownMark.setVisibility(View.INVISIBLE);
                helper.setGone(R.id.iv_pay_tag, !(item.getIs_buy().equals("1")));

                TextView contentView = helper.getView(R.id.tv_audio_type);
                contentView.setText(item.getType_name());
                ImageView marker = (ImageView) helper.getView(R.id.iv_add_mark);
                marker.setVisibility(View.INVISIBLE);
                TextView time = (TextView) helper.getView(R.id.tv_audio_length);
                time.setVisibility(View.INVISIBLE);
                TextView playTime = (TextView) helper.getView(R.id.tv_audio_play_times);
                playTime.setVisibility(View.INVISIBLE);
                ivMore = (ImageView) helper.getView(R.id.iv_more);
                ivMore.setVisibility(View.INVISIBLE);
            }
            // The menu listener is attached for every type, including type "3" where the button is
            // hidden.
            ivMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMenu(item, v, ivDownMark);
                }
            });
        }

        // item点击事件
        helper.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: with a tap accepted at time T, a second tap at T+300 ms is dropped and
                // lastClickTime stays T, so a tap at T+600 ms is accepted.
                if ((System.currentTimeMillis() - lastClickTime) < FAST_CLICK_DELAY_TIME) {
                    return;
                }
                lastClickTime = System.currentTimeMillis();
                // is_listen "1" lets the item play or open directly, and any other value sends the
                // tap down the locked path.
                if (item.getIs_listen().equals("1")) {
                    if (item.getType().equals("1")) {
                        // The stored net_status picks the flow. 0 shows the no-network notice,
                        // whose two buttons only close it. 1 prompts only while net_tips_count is
                        // 0 and otherwise plays. 2 plays at once. -1, the unset default, always
                        // prompts.
                        int status = Prefs.getInt("net_status", -1);
                        if (status == 0) {
                            buyDialog = new BuyDialog(mContext, R.style.common_dialog, mContext.getString(R.string.no_network_tips), mContext.getString(R.string.cancel), mContext.getString(R.string.determine), new BuyDialog.onBuyListener() {
                                @Override
                                public void onClick(Dialog dialog, int which) {
                                    if (which == 1) {
                                        dialog.dismiss();
                                    } else if (which == 2) {
                                        dialog.dismiss();
                                    }
                                }
                            });
                            buyDialog.show();
                        } else if (status == 1) {
                            int count = Prefs.getInt("net_tips_count", -1);
                            Log.e(TAG, "tipCount=" + count);
                            if (count == 0) {
                                buyDialog = new BuyDialog(mContext, R.style.common_dialog, mContext.getString(R.string.not_wifi_tips), mContext.getString(R.string.pause_play), mContext.getString(R.string.continue_play), new BuyDialog.onBuyListener() {
                                    @Override
                                    public void onClick(Dialog dialog, int which) {
                                        if (which == 1) {
                                            // Choosing to continue stores net_tips_count 1, so
                                            // later taps with status 1 skip the prompt and play
                                            // directly.
                                            Prefs.putInt("net_tips_count", 1);
                                            // Records a play event for the music with the story as
                                            // the appended context before playback starts.
                                            clickTimes(item.getMusic().getId(), "resource_music", "play","story",item.getId());
                                            // addAndPlay runs only when nothing is loaded or a
                                            // different resource_music_id is current, so tapping
                                            // the story already playing just reopens the player
                                            // without restarting it.
                                            if (AudioPlayer.get().getPlayMusic() == null || !AudioPlayer.get().getPlayMusic().getResource_music_id().equals(item.getMusic().getResource_music_id())) {
                                                AudioPlayer.get().addAndPlay(item.getMusic());
                                            }
                                            ActivityGoUtils.getInstance().readyGo(mContext, MusicPlayActive.class);
                                            dialog.dismiss();
                                        } else if (which == 2) {
                                            // The pause button stops whatever is currently playing
                                            // and leaves the queue as it is.
                                            AudioPlayer.get().pausePlayer();
                                            dialog.dismiss();
                                        }
                                    }
                                });
                                buyDialog.show();
                            } else {
                                clickTimes(item.getMusic().getId(), "resource_music", "play","story",item.getId());
                                if (AudioPlayer.get().getPlayMusic() == null || !AudioPlayer.get().getPlayMusic().getResource_music_id().equals(item.getMusic().getResource_music_id())) {
                                    AudioPlayer.get().addAndPlay(item.getMusic());
                                }
                                ActivityGoUtils.getInstance().readyGo(mContext, MusicPlayActive.class);
                            }
                        } else if (status == 2) {
                            clickTimes(item.getMusic().getId(), "resource_music", "play","story",item.getId());
                            if (AudioPlayer.get().getPlayMusic() == null || !AudioPlayer.get().getPlayMusic().getResource_music_id().equals(item.getMusic().getResource_music_id())) {
                                AudioPlayer.get().addAndPlay(item.getMusic());
                            }
                            ActivityGoUtils.getInstance().readyGo(mContext, MusicPlayActive.class);
                        } else if (status == -1) {
                            // Same prompt as status 1, but it ignores net_tips_count, so it
                            // appears on every tap while status stays -1.
                            buyDialog = new BuyDialog(mContext, R.style.common_dialog, mContext.getString(R.string.not_wifi_tips), mContext.getString(R.string.pause_play), mContext.getString(R.string.continue_play), new BuyDialog.onBuyListener() {
                                @Override
                                public void onClick(Dialog dialog, int which) {
                                    if (which == 1) {
                                        Prefs.putInt("net_tips_count", 1);
                                        clickTimes(item.getMusic().getId(), "resource_music", "play","story",item.getId());
                                        if (AudioPlayer.get().getPlayMusic() == null || !AudioPlayer.get().getPlayMusic().getResource_music_id().equals(item.getMusic().getResource_music_id())) {
                                            AudioPlayer.get().addAndPlay(item.getMusic());
                                        }
                                        ActivityGoUtils.getInstance().readyGo(mContext, MusicPlayActive.class);
                                        dialog.dismiss();
                                    } else if (which == 2) {
                                        AudioPlayer.get().pausePlayer();
                                        dialog.dismiss();
                                    }
                                }
                            });
                            buyDialog.show();
                        }
                    } else if (item.getType().equals("2")) {
                        // Videos record a play event and then open the player with the remote
                        // video_path under the key "url".
                        clickTimes(item.getVideo().getId(), "resource_video", "play","story",item.getId());
                        Bundle bundle = new Bundle();
                        bundle.putString("url", item.getVideo().getVideo_path());
                        ActivityGoUtils.getInstance().readyGo(mContext, MyVideoPlayActivity.class, bundle);
                    } else if (item.getType().equals("3")) {
                        // Graded stories open the grade screen with only the story id, and no play
                        // event is recorded.
                        Bundle bundle = new Bundle();
                        bundle.putString("storyId", item.getId());
                        ActivityGoUtils.getInstance().readyGo(mContext, StoryGradeActivity.class, bundle);
                    }
                } else {
                    // Locked items need a valid session. A logged-in user's token is checked with
                    // the server before the buy prompt, and everyone else is sent to login.
                    if (UserManage.instance().isLogin()) {
                        checkToken(item);
                    } else {
                        ActivityGoUtils.getInstance().readyGo(mContext, LoginActive.class);
                    }
                }
            }
        });
    }

    /**
     * Sends the user's id and token as a JSON "param" query. Result code 200 leads to the purchase
     * dialog, and any other code sends the user to login. A transport error only shows a toast.
     */
    private void checkToken(StoryBean item) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("action", "checkToken");
            obj.put("user_id", UserManage.instance().getUserBean().getId());
            obj.put("token", UserManage.instance().getUserBean().getToken());
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(mContext, R.string.unknown_error, Toast.LENGTH_SHORT).show();
        }
        RequestQueue mRequestQueue = getRequestQueue();
        String url = "http://api.example/?version=v2&param=" + obj.toString();
        // the url carries the token, so only the action is logged
        Log.e(TAG, "url=checkToken");
        MyRequest myRequest = new MyRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e(TAG, "response=" + response);
                // getResultCode reads the status code from the response body, so an HTTP success
                // with a non-200 code still counts as an invalid token.
                int status = jsonHandlerUtils.getResultCode(response);
                if (status == 200) {
                    toBuy(item);
                } else {
                    ActivityGoUtils.getInstance().readyGo(mContext, LoginActive.class);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                Toast.makeText(mContext, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            }
        });
        mRequestQueue.add(myRequest);
    }

    /**
     * Shows the popup under the tapped button and tells it the current download state (1
     * downloaded, 0 not) before handling the chosen entry. The lambda's parameter named type is
     * the menu entry index and hides the list-mode field.
     */
    private void showMenu(final StoryBean item, View v, ImageView ivDownMark) {
        musicPopupWindow.showAsDropDown(v);
        if (item.getType().equals("1")) {
            // For audio the like state is passed too, so the popup can label the like entry;
            // videos pass only the download state.
            musicPopupWindow.setMusicDownStatus(AppCache.get().checkDownMusicId(item.getMusic().getResource_music_id()) ? 1 : 0, item.getIs_like());
        } else if (item.getType().equals("2")) {
            musicPopupWindow.setVideoDownStatus(isCached(new File(localPath), item.getVideo().getName() + ".mp4", item.getVideo().getName()) ? 1 : 0);
        }
        musicPopupWindow.setOnItemClickListener(type -> {
            // Every menu entry on a locked item takes the same token-check or login route as a row
            // tap and does nothing else.
            if (item.getIs_listen().equals("0")) {
                if (UserManage.instance().isLogin()) {
                    checkToken(item);
                } else {
                    ActivityGoUtils.getInstance().readyGo(mContext, LoginActive.class);
                }
                return;
            }
            switch (type) {
                case 0://下一首播放
                    AudioPlayer.get().addNext(item.getMusic());
                    break;
                case 1://加入歌单
                    Bundle bundle = new Bundle();
                    bundle.putString("music_id", item.getMusic().getResource_music_id());
                    ActivityGoUtils.getInstance().readyGo(mContext, OpMusicFileListActive.class, bundle);
                    break;
                case 2://下载
                    if (item.getType().equals("1")) {
                        // Before each download or delete, storage permission is requested where
                        // runtime permissions apply. The request does not wait for an answer, so
                        // the following steps run right away.
                        if (Build.VERSION.SDK_INT >= 23) {
                            showConfirmAppPermissions();
                        }

                        // The download entry toggles. An audio item not yet downloaded copies
                        // cover_path into image_path before downloading, and a downloaded one has
                        // its database row and cache entry removed and its mark hidden.
                        if (!AppCache.get().checkDownMusicId(item.getMusic().getResource_music_id())) {
                            item.getMusic().setImage_path(item.getMusic().getCover_path());
                            download(item.getMusic());
                        } else {
                            DownMusicInfoOperation.deleteMusic(item.getMusic().getResource_music_id(), item.getMusic().getName());
                            AppCache.get().deleteDownMusic(item.getMusic().getResource_music_id());
                            ivDownMark.setVisibility(View.GONE);
                        }
                    } else if (item.getType().equals("2")) {
                        if (Build.VERSION.SDK_INT >= 23) {
                            showConfirmAppPermissions();
                        }
                        // A cached video is deleted through a task built from the same fields used
                        // for downloading. Otherwise the network check decides whether to
                        // download. Long.valueOf throws on an id that is not a number.
                        if (isCached(new File(localPath), item.getVideo().getName() + ".mp4", item.getVideo().getName())) {
                            DownVideoInfo downVideoInfo = new DownVideoInfo();
                            downVideoInfo.setId(Long.valueOf(item.getVideo().getId()));
                            downVideoInfo.setName(item.getVideo().getName());
                            downVideoInfo.setImage_path(item.getVideo().getCover_path());
                            downVideoInfo.setVideo_path(item.getVideo().getVideo_path());
                            myDownLoadAsyncTask = new MyDownLoadAsyncTask(mContext, downVideoInfo);
                            myDownLoadAsyncTask.delete(downVideoInfo);
                            ivDownMark.setVisibility(View.GONE);
                        } else {
                            checkNetwork(item.getVideo());
                        }
                    }
                    break;
                case 3://喜欢
                    likeOrCancel(item);
                    break;
            }
        });
    }

    /**
     * Button 1 opens the purchase screen with the story id and purchase type "4", and button 2
     * just closes the dialog.
     */
    private void toBuy(final StoryBean item) {
        buyDialog = new BuyDialog(mContext, R.style.common_dialog, mContext.getString(R.string.buy_tips), new BuyDialog.onBuyListener() {
            @Override
            public void onClick(Dialog dialog, int which) {
                if (which == 1) {
                    Bundle bundle = new Bundle();
                    bundle.putString("id", item.getId());
                    bundle.putString("type", "4");
                    ActivityGoUtils.getInstance().readyGo(mContext, BuyActive.class, bundle);
                    dialog.dismiss();
                } else if (which == 2) {
                    dialog.dismiss();
                }
            }
        });
        buyDialog.show();
    }

    /**
     * Prepares a MediaPlayer on a new thread to read the length, then on the UI thread writes the
     * text and the bean. On failure the player is released, duration is reset to 0 and the view is
     * left unchanged.
     */
    public void getMusicDuration(final String url, final TextView tv, final StoryBean item, final int type) {
        new Thread(new Runnable() {
            public void run() {
                MediaPlayer mediaPlayer = null;
                try {
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setDataSource(url);
                    mediaPlayer.prepare();
                    duration = mediaPlayer.getDuration();
                } catch (IOException | RuntimeException e) {
                    e.printStackTrace();
                    if (mediaPlayer != null) {
                        mediaPlayer.release();
                    }
                    duration = 0;
                    return;
                }
                mediaPlayer.release();
                mContext.runOnUiThread(new Runnable() {
                    public void run() {
                        tv.setText(timeUtil.formatTime("mm:ss", duration));
                        if (type == 1) {
                            item.getMusic().setDuration(duration);
                        } else if (type == 2) {
                            item.getVideo().setDuration(duration);
                        }
                    }
                });
            }
        }).start();
    }


    /**
     * 获取音频、视频时长
     *
     * @param url
     * @param tv
     * @param item
     * @param type 1-音频，2-视频
     */
    public void getPlayTime(final String url, final TextView tv, final StoryBean item, final int type) {
        // Reads the duration metadata on a new thread with a custom User-Agent header on the HTTP
        // request. A null URL skips setting the source. Missing metadata makes parseInt throw,
        // which is caught and logged, so the bean keeps 0 and the next bind tries again.
        new Thread(() -> {
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            try {
                if (url != null) {
                    HashMap<String, String> headers = null;
                    headers = new HashMap<String, String>();
                    headers.put("User-Agent",
                            "Mozilla/5.0 (Linux; U; Android 4.4.2; zh-CN; MW-KW-001 Build/JRO03C) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 UCBrowser/1.0.0.001 U4/0.8.0 Mobile Safari/533.1");
                    mmr.setDataSource(url, headers);
                }
                final String timelength = mmr.extractMetadata(
                        MediaMetadataRetriever.METADATA_KEY_DURATION);
                final int length = Integer.parseInt(timelength);
                mContext.runOnUiThread(() -> {
                    // The text is written only if the view is still tagged with this bean, but the
                    // bean always gets the length so its next bind formats it without fetching.
                    if (tv.getTag() == item) {
                        tv.setText(timeUtil.formatTime("mm:ss", length));
                    }
                    if (type == 1) {
                        item.getMusic().setDuration(length);
                    } else if (type == 2) {
                        item.getVideo().setDuration(length);
                    }
                });
            } catch (Exception ex) {
                Log.e("TAG", "MediaMetadataRetriever exception " + ex);
            } finally {
                // Release sits in finally so the retriever is freed on both the success and the
                // exception path.
                try {
                    mmr.release(); // throws IOException from API 29 on
                } catch (java.io.IOException ex) {
                    Log.e("TAG", "MediaMetadataRetriever release " + ex);
                }
            }
        }).start();
    }


    /**
     * On a mobile connection with mobile downloads turned off in Preferences, a confirm dialog
     * asks first. Only the positive button downloads, and an outside touch cannot dismiss it. Any
     * other network downloads straight away.
     */
    private void checkNetwork(final TemporaryMusicBean musicBean) {
        boolean allow = Preferences.enableMobileNetworkDownload();
        if (NetworkUtils.isActiveNetworkMobile(mContext) && !allow) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle(R.string.tips);
            builder.setMessage(R.string.download_tips);
            builder.setPositiveButton(R.string.download_tips_sure, (dialog, which) -> {
                downloadVideo(musicBean);
            });
            builder.setNegativeButton(R.string.cancel, null);
            AlertDialog alertDialog = builder.create();
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();
        } else {
            downloadVideo(musicBean);
        }
    }


    /**
     * Static check used by binding and by the menu. It resets all three flags, returns false if
     * the folder is missing, and otherwise needs two matches. Example: fileName "Tale.mp4" and
     * videoName "Tale" need a file named MD5("Tale.mp4") + ".mp4" in the folder and a database row
     * named "Tale".
     */
    public static boolean isCached(File filePath, String fileName, String videoName) {
        mIsCachedFile = false;
        mIsCachedSql = false;
        mIsCached = false;
        if (!filePath.exists()) {
            return mIsCached;
        }
        File[] list = filePath.listFiles();
        if (null != list) {
            for (File file : list) {
                // Logs the name of every file scanned, which runs on each bind of a video row.
                Log.e(TAG, file.getName());
                if (file.getName().equals(MD5Utils.md5(fileName) + ".mp4")) {
                    mIsCachedFile = true;
                    break;
                }
            }
        }
        // Every call queries the whole download table and scans it by name.
        List<DownVideoInfo> resultList = DownVideoInfoOperation.queryMusicList();
        for (int i = 0; i < resultList.size(); i++) {
            if (resultList.get(i).getName().equals(videoName)) {
                mIsCachedSql = true;
                break;
            }
        }
        mIsCached = mIsCachedFile && mIsCachedSql;
        return mIsCached;
    }

    /**
     * Builds the download record from the video bean and starts the async download task with the
     * argument 500. Long.valueOf throws if the id is not numeric.
     */
    private void downloadVideo(TemporaryMusicBean musicBean) {
        if (Build.VERSION.SDK_INT >= 23) {
            showConfirmAppPermissions();
        }
        DownVideoInfo downVideoInfo = new DownVideoInfo();
        downVideoInfo.setId(Long.valueOf(musicBean.getId()));
        downVideoInfo.setName(musicBean.getName());
        downVideoInfo.setImage_path(musicBean.getCover_path());
        downVideoInfo.setVideo_path(musicBean.getVideo_path());
        myDownLoadAsyncTask = new MyDownLoadAsyncTask(mContext, downVideoInfo);
        myDownLoadAsyncTask.execute(500);
    }


    // android 6.0 权限
    public void showConfirmAppPermissions() {
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(mContext, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
            }
        }
    }

    /**
     * Runs the music download task with mode "2". The progress dialog is shown once on prepare and
     * dismissed on both success and failure, each followed by a toast.
     */
    private void download(final TemporaryMusicBean temporaryMusicBean) {
        new DownloadOnlineMusic(mContext, temporaryMusicBean, "2") {
            @Override
            public void onPrepare() {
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
        }.execute();
    }

    /**
     * Sends the like toggle for the story. On result 200 it flips is_like locally, "0" to "1" and
     * anything else to "0". In list mode 1 an unliked story is also removed. A JSON failure stops
     * before any request is sent.
     */
    private void likeOrCancel(final StoryBean item) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("action", "storySignLike");
            obj.put("story_id", item.getId());
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(mContext, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        RequestQueue mRequestQueue = getRequestQueue();
        String url = "http://api.example/?version=v2&param=" + HttpClient.getUrlWithV2(obj);
        Log.e(TAG, "url=" + url);
        MyRequest myRequest = new MyRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (progressDialog.isShowing()) {
                    progressDialog.hide();
                }
                Log.e(TAG, "response:" + response);
                // On any code other than 200 the bean and list stay unchanged and only a toast is
                // shown.
                if (jsonHandlerUtils.getResultCode(response) != 200) {
                    ToastUtils.show(R.string.unknown_error);
                    return;
                }
                if (item.getIs_like().equals("0")) {
                    item.setIs_like("1");
                } else {
                    item.setIs_like("0");
                    if (type == 1) {
                        getData().remove(item);
                    }
                }
                // A full refresh is used because the item may have been removed, which shifts the
                // positions of every later row.
                notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                if (progressDialog.isShowing()) {
                    progressDialog.hide();
                }
                ToastUtils.show(R.string.unknown_error);
            }
        });
        mRequestQueue.add(myRequest);
    }

    /**
     * @param id       ID
     * @param dateType 表名
     * @param Type     play播放
     */
    public void clickTimes(String id, String dateType, String Type,String appendParam,String appendId) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("action", "dataRecord");
            obj.put("id", id);
            obj.put("data_type", dateType);
            obj.put("record_type", Type);
            obj.put("append_param", appendParam);
            obj.put("append_id", appendId);
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(mContext, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            return;
        }
        RequestQueue mRequestQueue = getRequestQueue();
        String url = "http://api.example/?version=v2&param=" + HttpClient.getUrlWithV2(obj);
        Log.e(TAG, "url:" + url);
        MyRequest myRequest = new MyRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e(TAG, "response:" + response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtils.show(R.string.unknown_error);
            }
        });
        mRequestQueue.add(myRequest);
    }

}
