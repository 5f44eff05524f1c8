/*
 * Shows the detail page of one activity, fetched as JSON from the server with the activity id
 * taken from the host activity's intent, and lets the user switch between its resources, play its
 * audio, open its video, download that video and toggle a like. initView creates the views and the
 * MediaPlayer, calls initAdapter once to build the tab strip, then calls initData2. The response
 * fills mList and renders the first resource, and a tab click renders the chosen one the same way.
 * The field temporaryMusicBean holds the resource on screen, and the audio, video and download
 * handlers read it. clickTimes also reads activeDetailBean, so those handlers rely on the detail
 * response having arrived.
 */
package com.galdavik.mychild_tw.fragment.home;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.google.gson.reflect.TypeToken;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.galdavik.lib.base.BaseMvpFragment;
import com.galdavik.lib.bean.ActiveDetailBean;
import com.galdavik.lib.bean.TemporaryMusicBean;
import com.galdavik.lib.dialog.BuyDialog;
import com.galdavik.lib.request.HttpClient;
import com.galdavik.lib.sp.Prefs;
import com.galdavik.lib.util.ActivityGoUtils;
import com.galdavik.lib.util.TimeUtil;
import com.galdavik.lib.util.ToastUtils;
import com.galdavik.lib.view.GlideRoundTransform;
import com.galdavik.lib.volley.MyRequest;
import com.galdavik.mychild_tw.R;
import com.galdavik.mychild_tw.activity.BannerBigPicActivity;
import com.galdavik.mychild_tw.activity.home.MyVideoPlayActivity;
import com.galdavik.mychild_tw.adapter.ActiveClassifyAdapter;
import com.galdavik.mychild_tw.db.entity.DownVideoInfo;
import com.galdavik.mychild_tw.db.entity.RecentPlayMusicInfo;
import com.galdavik.mychild_tw.db.entity.WaitDownVideoInfo;
import com.galdavik.mychild_tw.db.operation.DownVideoInfoOperation;
import com.galdavik.mychild_tw.db.operation.RecentPlayMusicOperation;
import com.galdavik.mychild_tw.db.operation.WaitDownVideoInfoOperation;
import com.galdavik.mychild_tw.floatwindow.FloatWindowManager;
import com.galdavik.mychild_tw.music.service.AudioPlayer;
import com.galdavik.mychild_tw.video.MyDownLoadAsyncTask;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;
import com.youth.banner.transformer.TabletTransformer;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used as a fragment inside a host activity whose intent carries the "activityId" extra. Handles
 * its own view clicks through onClick and banner taps through OnBannerClick.
 */
public class ActiveDetailFragment extends BaseMvpFragment implements View.OnClickListener, OnBannerListener {
    private static final String TAG = "ActiveDetailFragment";
    /**
     * Only mHandler checks this value; a message with any other what is ignored there.
     */
    private static final int MSG_SUCCESS = 0;
    private static final int MSG_FAILURE = 1;
    private RecyclerView mRv;
    private TextView mTvActiveName, mTvActiveTime, mTvActiveContent, mTvLike;
    private Banner mBanner;
    private TextView mTvReadCounts;
    private LinearLayout mLLTagContainer;
    private ImageView mIvVideoCover, mIvAudioCover, mIvPayTag, mIvPlayTag, mIvDownLoad;
    private TextView mTvAudioName, mTvAudioLength, mTvAudioClickNum;
    private ActiveClassifyAdapter mAdapter;
    /**
     * Same list object that the adapter receives. initData2 refills it with clear and addAll, so
     * the adapter keeps working on this instance.
     */
    private List<TemporaryMusicBean> mList = new ArrayList<>();
    private LinearLayout mLlAudio;
    private RequestOptions myOptions;
    private RelativeLayout mRlVideo;
    /**
     * Set whenever a resource with a non-empty video path is rendered. It is sent as "url" when
     * MyVideoPlayActivity is opened.
     */
    private String videoPath;
    /**
     * The resource currently on screen. The response handler sets it to index 0 and a tab click
     * sets it to the clicked index.
     */
    private TemporaryMusicBean temporaryMusicBean;
    /**
     * Null until the detail response is parsed. onClick, likeOrCancel and the tab click listener
     * read it.
     */
    private ActiveDetailBean activeDetailBean;
    private BuyDialog buyDialog;
    /**
     * Holds the last value read from the "net_status" preference, with -1 when the key is missing.
     * onClick branches on 0, 1, 2 and -1 and does nothing for any other value.
     */
    int status;
    private MediaPlayer mediaPlayer;
    /**
     * Gates the audio row click. It is cleared before a new data source is set, and set once the
     * player reaches the prepared state, either by the listener or directly after prepare().
     */
    private boolean mAudioPrepared;
    private View divider;
    private MyDownLoadAsyncTask myDownLoadAsyncTask;
    /**
     * Replaced wholesale by the response's resource list; its contents are then copied into mList.
     */
    private List<TemporaryMusicBean> activeResourceBeanList = new ArrayList<TemporaryMusicBean>();
    /**
     * Read from the host activity's intent in initView, not from the fragment arguments, and sent
     * as "activity_id" by both initData2 and likeOrCancel.
     */
    private String activityId;

    /**
     * The arguments bundle stays empty; the activity id travels through the host activity's intent
     * instead.
     */
    public static ActiveDetailFragment newInstance() {
        Bundle args = new Bundle();
        ActiveDetailFragment fragment = new ActiveDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_active_detail;
    }

    @Override
    public void initPresenter() {

    }

    @Override
    protected void immersionInit() {

    }

    @Override
    protected void initView(View view) {
        mBanner = view.findViewById(R.id.banner);
        mRv = view.findViewById(R.id.rv_classify_tag);
        // Must run before initData2 at the end of this method, because the request body reads
        // activityId.
        activityId = _mActivity.getIntent().getStringExtra("activityId");
        mTvActiveName = view.findViewById(R.id.tv_active_name);
        mTvActiveTime = view.findViewById(R.id.tv_active_time);
        mTvActiveContent = view.findViewById(R.id.tv_active_detail_description);
        mTvLike = view.findViewById(R.id.tv_like);
        mTvLike.setOnClickListener(this);
        mBanner.setOnBannerListener(this);
        mTvReadCounts = view.findViewById(R.id.tv_read_times);
        mLLTagContainer = view.findViewById(R.id.ll_tag_container);
        mIvVideoCover = view.findViewById(R.id.iv_video_cover);
        mIvVideoCover.setOnClickListener(this);
        mIvAudioCover = view.findViewById(R.id.iv_audio_logo);
        mTvAudioName = view.findViewById(R.id.tv_audio_name);
        mTvAudioLength = view.findViewById(R.id.tv_audio_length);
        mTvAudioClickNum = view.findViewById(R.id.tv_audio_play_times);
        mLlAudio = view.findViewById(R.id.ll_active_audio);
        mLlAudio.setOnClickListener(this);
        mRlVideo = view.findViewById(R.id.rl_video);
        mRlVideo.setOnClickListener(this);
        mIvPayTag = view.findViewById(R.id.iv_pay_tag);
        divider = view.findViewById(R.id.view_divider_line);
        mIvPlayTag = view.findViewById(R.id.iv_play_tag);
        mIvDownLoad = view.findViewById(R.id.iv_down_load);
        mIvDownLoad.setOnClickListener(this);
        // Cover images are center-cropped with 4-unit rounded corners. GlideImageLoader later
        // overwrites this field, so loads after the banner's first image use its options instead.
        myOptions = new RequestOptions().centerCrop()
                .placeholder(R.drawable.icon_head_default)
                .transform(new GlideRoundTransform(_mActivity, 4));
        // A single player owned by the fragment; onDestroy stops and releases it.
        mediaPlayer = new MediaPlayer();
        // Fires only on the asynchronous path used by tab clicks. initData2 calls prepare()
        // synchronously and sets the flag itself.
        mediaPlayer.setOnPreparedListener(mp -> mAudioPrepared = true);
        // Order matters: the adapter must wrap mList before initData2's response refills it and
        // calls initAdapter again.
        initAdapter();
        initData2();
    }

    /**
     * On the first call this creates a horizontal list, the adapter and the tab click listener. On
     * later calls it only hands the same mList to the adapter and redraws it.
     */
    private void initAdapter() {
        if (mAdapter == null) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(_mActivity);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            mRv.setLayoutManager(layoutManager);
            mAdapter = new ActiveClassifyAdapter(mList);
            mRv.setAdapter(mAdapter);
            // A tab click re-renders everything tied to the chosen resource: tags, description,
            // audio row, banner and video cover. It mirrors the first render in initData2, except
            // that audio is prepared asynchronously here.
            mRv.addOnItemTouchListener(new OnItemClickListener() {
                @Override
                public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int i) {
                    mAdapter.select(i);
                    // Guards against a click arriving before the response has filled the list.
                    if (mList.size() > 0 ) {
                        if (mLLTagContainer.getChildCount() > 0) {
                            // Clears the previous resource's tags first; otherwise each click
                            // would append another set.
                            mLLTagContainer.removeAllViews();
                        }
                        for (int j = 0; j < mList.get(i).getGroup_label_name().size(); j++) {
                            View layout = View.inflate(getActivity(),R.layout.item_tag, null);
                            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            TextView textView = layout.findViewById(R.id.tv_label_name);
                            textView.setText(mList.get(i).getGroup_label_name().get(j));
                            // Adds each label at index j in order. With labels ["a","b"], the
                            // container ends up holding two tag views in that order.
                            mLLTagContainer.addView(layout, j, param);
                        }
                        // Strips the two-character sequence backslash-n, not real newlines, before
                        // the HTML is parsed. For example, "line1\\nline2" as sent becomes
                        // "line1line2".
                        mTvActiveContent.setText(Html.fromHtml(mList.get(i).getContent().replace("\\n","")));
                        temporaryMusicBean = mList.get(i);
                        // reset returns the player to the idle state; setDataSource is only
                        // allowed in that state, so switching tabs without it would throw
                        // IllegalStateException.
                        if (mediaPlayer != null)
                            mediaPlayer.reset();
                        // Cleared here so a tap on the audio row is ignored until onPrepared fires
                        // for the new source.
                        mAudioPrepared = false;
                        if (!TextUtils.isEmpty(temporaryMusicBean.getMusic_path()))
                        {
                            mLlAudio.setVisibility(View.VISIBLE);
                            // The duration is measured on a separate thread with its own
                            // MediaPlayer, so the main player stays untouched while the length
                            // label fills in.
                            getMusicDuration(temporaryMusicBean.getMusic_path(), mTvAudioLength);
                            mTvAudioName.setText(temporaryMusicBean.getMusic_name());
                            mTvAudioClickNum.setText(temporaryMusicBean.getPlay_number()+"");
                            Glide.with(_mActivity).load(temporaryMusicBean.getMusic_cover_path()).apply(myOptions).into(mIvAudioCover);
                            // The pay tag follows the activity-level is_listen flag, not the
                            // resource, so every tab shows the same tag state.
                            if (activeDetailBean.getIs_listen().equals("0")) {
                                mIvPayTag.setVisibility(View.VISIBLE);
                            } else {
                                mIvPayTag.setVisibility(View.GONE);
                            }
                            try {
                                // prepareAsync() returns at once and onPrepared marks the player
                                // ready. On an IOException the audio row stays visible but the
                                // player stays unprepared.
                                mediaPlayer.setDataSource(temporaryMusicBean.getMusic_path());
                                mediaPlayer.prepareAsync();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } else {
                            mLlAudio.setVisibility(View.GONE);
                        }
                        if (temporaryMusicBean.getImages_path().size() > 0) {
                            mBanner.setVisibility(View.VISIBLE);
                            // picList now refers to the resource's own image list, and
                            // OnBannerClick reads it later.
                            picList = temporaryMusicBean.getImages_path();
                            startBanner();
                        } else {
                            mBanner.setVisibility(View.GONE);
                        }
                        if (!TextUtils.isEmpty(temporaryMusicBean.getVideo_path())) {
                            mRlVideo.setVisibility(View.VISIBLE);
                            videoPath = temporaryMusicBean.getVideo_path();
                            Glide.with(_mActivity).load(temporaryMusicBean.getVideo_cover_path()).apply(myOptions).into(mIvVideoCover);
                        } else {
                            mRlVideo.setVisibility(View.GONE);
                        }
                    }

                }
            });
        } else {
            // Runs when the detail response arrives, after mList has been refilled in place.
            mAdapter.setNewData(mList);
            mAdapter.notifyDataSetChanged();
        }
    }
    private void initData2() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", "activityDetail");
            jsonObject.put("activity_id", activityId);
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            return;
        }
        // The progress dialog is shown before the request is queued and hidden in both the success
        // and the error callback.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        // 建立请求队列
        RequestQueue requestQueue = Volley.newRequestQueue(_mActivity);
        // The request URL is the base HTTPREQUEST plus whatever getUrlWithV2 builds from the
        // action and activity_id JSON.
        final String httpEntity = HttpClient.HTTPREQUEST + HttpClient.getUrlWithV2(jsonObject);
        Log.e(TAG, "url:" + httpEntity);
        MyRequest jsonObjectRequest = new MyRequest(httpEntity, response -> {
            if (progressDialog.isShowing()) {
                progressDialog.hide();
            }
            Log.e(TAG, "response:" + response);
            // Only a result code of 200 is parsed. Any other code shows the server's description
            // as a toast and leaves the screen as it was.
            if (jsonHandlerUtils.getResultCode(response) == 200) {
                JSONObject jsonObject1 = jsonHandlerUtils.toJsonObjectResult(response);
                Type type2 = new TypeToken<ActiveDetailBean>() {
                }.getType();
                // The result object is turned back into a string and mapped onto ActiveDetailBean
                // with Gson.
                activeDetailBean = gson.fromJson(jsonObject1.toString(), type2);
                if (null != activeDetailBean) {
                    mTvActiveName.setText(activeDetailBean.getName());
                    mTvActiveTime.setText(activeDetailBean.getTime());
                    // is_like "0" shows the grey text and outline icon; any other value shows the
                    // theme-red text and filled icon, as likeOrCancel does after a toggle.
                    if (activeDetailBean.getIs_like().equals("0")) {
                        mTvLike.setTextColor(ContextCompat.getColor(_mActivity, R.color.c_999999));
                        Drawable drawable = ContextCompat.getDrawable(_mActivity, R.mipmap.icon_like_default);
                        mTvLike.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                    } else {
                        mTvLike.setTextColor(ContextCompat.getColor(_mActivity, R.color.theme_red));
                        Drawable drawable = ContextCompat.getDrawable(_mActivity, R.mipmap.icon_like);
                        mTvLike.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                    }
                    activeResourceBeanList = activeDetailBean.getResource_activity();
                    // The first resource is rendered by default, before any tab is clicked.
                    temporaryMusicBean = activeResourceBeanList.get(0);
                    mList.clear();
                    mList.addAll(activeResourceBeanList);
                    // The tab strip and divider appear only when there is a choice. With 1
                    // resource both are hidden; with 3 both are shown.
                    if (mList.size() < 2) {
                        mRv.setVisibility(View.GONE);
                        divider.setVisibility(View.GONE);
                    } else {
                        mRv.setVisibility(View.VISIBLE);
                        divider.setVisibility(View.VISIBLE);
                    }
                    initAdapter();

                    // Applies the same backslash-n stripping as the tab click path, to the first
                    // resource.
                    mTvActiveContent.setText(Html.fromHtml(activeResourceBeanList.get(0).getContent().replace("\\n","")));
                    if (mLLTagContainer.getChildCount() > 0) {
                        mLLTagContainer.removeAllViews();
                    }
                    for (int i = 0; i < mList.get(0).getGroup_label_name().size(); i++) {
                        View layout = View.inflate(getActivity(),R.layout.item_tag, null);
                        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        TextView textView = layout.findViewById(R.id.tv_label_name);
                        textView.setText(mList.get(0).getGroup_label_name().get(i));
                        mLLTagContainer.addView(layout, i, param);
                    }

                    // A resource without a music path hides the whole audio row.
                    if (!TextUtils.isEmpty(temporaryMusicBean.getMusic_path()) )
                    {
                        mLlAudio.setVisibility(View.VISIBLE);
                        getMusicDuration(temporaryMusicBean.getMusic_path(), mTvAudioLength);
                        mTvAudioName.setText(temporaryMusicBean.getMusic_name());
                        mTvAudioClickNum.setText(temporaryMusicBean.getPlay_number()+"");
                        Glide.with(_mActivity).load(temporaryMusicBean.getMusic_cover_path()).apply(myOptions).into(mIvAudioCover);
                        if (activeDetailBean.getIs_listen().equals("0")) {
                            mIvPayTag.setVisibility(View.VISIBLE);
                        } else {
                            mIvPayTag.setVisibility(View.GONE);
                        }
                        try {
                            mediaPlayer.setDataSource(temporaryMusicBean.getMusic_path());
                            // prepare() blocks until the stream is ready, so the flag is set right
                            // after it. Here an IOException hides the audio row, while the tab
                            // click path leaves it visible.
                            mediaPlayer.prepare();
                            mAudioPrepared = true;
                        } catch (IOException e) {
                            e.printStackTrace();
                            mLlAudio.setVisibility(View.GONE);
                        }
                    } else {
                        mLlAudio.setVisibility(View.GONE);
                    }
                    // The banner shows only when the resource has at least one image; otherwise it
                    // is hidden and picList keeps its previous contents.
                    if (temporaryMusicBean.getImages_path().size() > 0) {
                        mBanner.setVisibility(View.VISIBLE);
                        picList = temporaryMusicBean.getImages_path();
                        startBanner();
                    } else {
                        mBanner.setVisibility(View.GONE);
                    }
                    // The video block shows only for a non-empty video path, and videoPath is
                    // refreshed only in that case.
                    if (!TextUtils.isEmpty(temporaryMusicBean.getVideo_path())  ) {
                        mRlVideo.setVisibility(View.VISIBLE);
                        videoPath = temporaryMusicBean.getVideo_path();
                        Glide.with(_mActivity).load(temporaryMusicBean.getVideo_cover_path()).apply(myOptions).into(mIvVideoCover);
                    } else {
                        mRlVideo.setVisibility(View.GONE);
                    }
                }
            } else {
                // The toast text comes from toDescription on the raw response.
                Toast.makeText(_mActivity, jsonHandlerUtils.toDescription(response), Toast.LENGTH_SHORT).show();
            }
        }, error -> {
            // Any Volley error hides the progress dialog and shows the generic unknown-error
            // message.
            if (progressDialog.isShowing()) {
                progressDialog.hide();
            }
            ToastUtils.show(R.string.unknown_error);
        });
        // 加入请求队列
        requestQueue.add(jsonObjectRequest);
    }
    @Override
    protected void initLogic() {
        // Sets up the toolbar back button and title; showToolBar returns true so the toolbar is
        // displayed.
        showBackButton(R.mipmap.icon_black_back);
        setTitle(R.string.active_detail);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_like:
                likeOrCancel();
                break;
            case R.id.ll_active_audio:
                // Taps before the player is prepared do nothing, so start() is never called on an
                // unprepared player.
                if (!mAudioPrepared) {
                    break;
                }
                // The row toggles play and pause. Starting goes through the network-status gate
                // below; pausing is immediate.
                if (!mediaPlayer.isPlaying()) {
                    //没有在播放
                    status = Prefs.getInt("net_status", -1);
                    if (status == 0) {
                        buyDialog = new BuyDialog(_mActivity, R.style.common_dialog, getString(R.string.no_network_tips), getString(R.string.cancel), getString(R.string.determine), new BuyDialog.onBuyListener() {
                            @Override
                            public void onClick(Dialog dialog, int type) {
                                if (type == 1) {
                                    //取消
                                    dialog.dismiss();

                                } else if (type == 2) {
                                    //确定
                                    dialog.dismiss();

                                }
                            }
                        });
                        buyDialog.show();
                    } else if (status == 1) {
                        // With status 1, the dialog appears only when net_tips_count is exactly 0.
                        // A stored 1 or an absent key (-1) skips it and starts playback directly.
                        int tipCount = Prefs.getInt("net_tips_count", -1);
                        Log.e(TAG, "tipCount=" + tipCount);

                        if (tipCount == 0) {
                            buyDialog = new BuyDialog(_mActivity, R.style.common_dialog, getString(R.string.not_wifi_tips), getString(R.string.pause_play), getString(R.string.continue_play), new BuyDialog.onBuyListener() {
                                @Override
                                public void onClick(Dialog dialog, int type) {
                                    if (type == 1) {
                                        // Button type 1 stores net_tips_count as 1, so the next
                                        // tap with status 1 skips this dialog. It then records the
                                        // play, starts the player and pauses the app-wide
                                        // AudioPlayer so only one source plays.
                                        Prefs.putInt("net_tips_count", 1);
                                        //取消
                                        clickTimes(temporaryMusicBean,"resource_music","play","activity",activeDetailBean.getId());
                                        mediaPlayer.start();
                                        mIvPlayTag.setImageResource(android.R.drawable.ic_media_pause);
                                        AudioPlayer.get().pausePlayer();
                                        dialog.dismiss();

                                    } else if (type == 2) {
                                        //确定
                                        AudioPlayer.get().pausePlayer();
                                        dialog.dismiss();

                                    }
                                }
                            });
                            buyDialog.show();
                        } else {
                            // Records the play before starting. clickTimes reads
                            // activeDetailBean.getId(), which is set once the detail response has
                            // been parsed.
                            clickTimes(temporaryMusicBean,"resource_music","play","activity",activeDetailBean.getId());
                            mediaPlayer.start();
                            mIvPlayTag.setImageResource(android.R.drawable.ic_media_pause);
                            AudioPlayer.get().pausePlayer();
                        }
                    } else if (status == 2) {
                        // Status 2 plays without any dialog.
                        clickTimes(temporaryMusicBean,"resource_music","play","activity",activeDetailBean.getId());
                        mediaPlayer.start();
                        mIvPlayTag.setImageResource(android.R.drawable.ic_media_pause);
                        AudioPlayer.get().pausePlayer();
                    } else if (status == -1) {
                        // Status -1, which is also what an absent net_status key gives, always
                        // shows this dialog, whatever net_tips_count holds.
                        buyDialog = new BuyDialog(_mActivity, R.style.common_dialog, getString(R.string.not_wifi_tips), getString(R.string.pause_play), getString(R.string.continue_play), new BuyDialog.onBuyListener() {
                            @Override
                            public void onClick(Dialog dialog, int type) {
                                if (type == 1) {
                                    Prefs.putInt("net_tips_count", 1);
                                    //取消
                                    clickTimes(temporaryMusicBean,"resource_music","play","activity",activeDetailBean.getId());
                                    mediaPlayer.start();
                                    mIvPlayTag.setImageResource(android.R.drawable.ic_media_pause);
                                    AudioPlayer.get().pausePlayer();
                                    dialog.dismiss();

                                } else if (type == 2) {
                                    //确定
                                    AudioPlayer.get().pausePlayer();
                                    dialog.dismiss();

                                }
                            }
                        });
                        buyDialog.show();

                    }
                } else {
                    // Pausing swaps the icon back to play but does not resume the app-wide
                    // AudioPlayer.
                    mediaPlayer.pause();
                    mIvPlayTag.setImageResource(android.R.drawable.ic_media_play);
                }
                break;
            case R.id.iv_video_cover:
                // The same network-status gate as the audio row, without the prepared check. It
                // opens MyVideoPlayActivity with the url, id, img_path and name extras.
                status = Prefs.getInt("net_status", -1);
                if (status == 0) {
                    buyDialog = new BuyDialog(_mActivity, R.style.common_dialog, getString(R.string.no_network_tips), getString(R.string.cancel), getString(R.string.determine), new BuyDialog.onBuyListener() {
                        @Override
                        public void onClick(Dialog dialog, int type) {
                            if (type == 1) {
                                //取消
                                dialog.dismiss();

                            } else if (type == 2) {
                                //确定
                                dialog.dismiss();
                            }
                        }
                    });
                    buyDialog.show();
                } else if (status == 1) {
                    int tipCount = Prefs.getInt("net_tips_count", -1);
                    Log.e(TAG, "tipCount=" + tipCount);
                    if (tipCount == 0) {
                        buyDialog = new BuyDialog(_mActivity, R.style.common_dialog, getString(R.string.not_wifi_tips), getString(R.string.pause_play), getString(R.string.continue_play), new BuyDialog.onBuyListener() {
                            @Override
                            public void onClick(Dialog dialog, int type) {
                                if (type == 1) {
                                    Prefs.putInt("net_tips_count", 1);
                                    //取消
                                    clickTimes(temporaryMusicBean,"resource_video","play","activity",activeDetailBean.getId());
                                    Bundle bundle1 = new Bundle();
                                    bundle1.putString("url", videoPath);
                                    bundle1.putString("id", temporaryMusicBean.getId());
                                    bundle1.putString("img_path", temporaryMusicBean.getVideo_cover_path());
                                    bundle1.putString("name", temporaryMusicBean.getGroup_name());
                                    // The video opens in a new activity; onPause then pauses any
                                    // audio this fragment is playing.
                                    ActivityGoUtils.getInstance().readyGo(_mActivity, MyVideoPlayActivity.class, bundle1);
                                    dialog.dismiss();
                                } else if (type == 2) {
                                    //确定
                                    AudioPlayer.get().pausePlayer();
                                    dialog.dismiss();

                                }
                            }
                        });
                        buyDialog.show();
                    } else {
                        clickTimes(temporaryMusicBean,"resource_video","play","activity",activeDetailBean.getId());
                        Bundle bundle1 = new Bundle();
                        bundle1.putString("url", videoPath);
                        bundle1.putString("id", temporaryMusicBean.getId());
                        bundle1.putString("img_path", temporaryMusicBean.getVideo_cover_path());
                        bundle1.putString("name", temporaryMusicBean.getGroup_name());
                        ActivityGoUtils.getInstance().readyGo(_mActivity, MyVideoPlayActivity.class, bundle1);
                    }
                } else if (status == 2) {
                    clickTimes(temporaryMusicBean,"resource_video","play","activity",activeDetailBean.getId());
                    Bundle bundle1 = new Bundle();
                    bundle1.putString("url", videoPath);
                    bundle1.putString("id", temporaryMusicBean.getId());
                    bundle1.putString("img_path", temporaryMusicBean.getVideo_cover_path());
                    bundle1.putString("name", temporaryMusicBean.getGroup_name());
                    ActivityGoUtils.getInstance().readyGo(_mActivity, MyVideoPlayActivity.class, bundle1);


                } else if (status == -1) {
                    buyDialog = new BuyDialog(_mActivity, R.style.common_dialog, getString(R.string.not_wifi_tips), getString(R.string.pause_play), getString(R.string.continue_play), new BuyDialog.onBuyListener() {
                        @Override
                        public void onClick(Dialog dialog, int type) {
                            if (type == 1) {
                                Prefs.putInt("net_tips_count", 1);
                                //取消
                                clickTimes(temporaryMusicBean,"resource_video","play","activity",activeDetailBean.getId());
                                Bundle bundle1 = new Bundle();
                                bundle1.putString("url", videoPath);
                                bundle1.putString("id", temporaryMusicBean.getId());
                                bundle1.putString("img_path", temporaryMusicBean.getVideo_cover_path());
                                bundle1.putString("name", temporaryMusicBean.getGroup_name());
                                ActivityGoUtils.getInstance().readyGo(_mActivity, MyVideoPlayActivity.class, bundle1);
                                dialog.dismiss();

                            } else if (type == 2) {
                                //确定
                                AudioPlayer.get().pausePlayer();
                                dialog.dismiss();
                            }
                        }
                    });
                    buyDialog.show();

                }

                break;
            case R.id.iv_down_load:
                // On API levels below 23 storage is granted at install, so this stays true there.
                boolean hasPermission = true;
                if (Build.VERSION.SDK_INT >= 23) {
                    // 获取是否有该权限
                    hasPermission = XXPermissions.isHasPermission(_mActivity, Permission.Group.STORAGE);
                    if (!hasPermission) {
                        // 去获取权限
                        showConfirmAppPermissions();
                    }
                }
                if (hasPermission) {
                    // Skips duplicates by comparing the resource id with the video ids in the
                    // waiting queue first, then with those in the finished-download table.
                    List<WaitDownVideoInfo> waitDownVideoInfos = WaitDownVideoInfoOperation.queryVideoList();
                    List<DownVideoInfo> downVideoInfos = DownVideoInfoOperation.queryMusicList();
                    boolean contains = false;
                    for (int i = 0; i < waitDownVideoInfos.size(); i++) {
                        if (waitDownVideoInfos.get(i).getVideoId().equals(temporaryMusicBean.getId())) {
                            contains = true;
                            break;
                        }
                    }
                    if (!contains) {
                        boolean contain = false;
                        for (int i = 0; i < downVideoInfos.size(); i++) {
                            if (downVideoInfos.get(i).getVideoId().equals(temporaryMusicBean.getId())) {
                                contain = true;
                                break;
                            }
                        }
                        if (contain) {
                            // Shown when the id is already among the downloaded videos.
                            ToastUtils.show("该视频已经下载!");
                        } else {
                            // Reached only when the id is in neither table.
                            downloadVideo(temporaryMusicBean);
                        }

                    } else {
                        // Shown when the id is already waiting in the download queue.
                        ToastUtils.show("已经加入下载列表!");
                    }
                }

                break;
        }
    }

    /**
     * Builds two records with the same id, name, cover and path. Only the waiting record is
     * written to the database here; the DownVideoInfo is handed to MyDownLoadAsyncTask.
     */
    private void downloadVideo(TemporaryMusicBean bean) {
        DownVideoInfo downVideoInfo = new DownVideoInfo();
        downVideoInfo.setVideoId(bean.getId());
        downVideoInfo.setName(bean.getGroup_name());
        downVideoInfo.setImage_path(bean.getVideo_cover_path());
        downVideoInfo.setVideo_path(bean.getVideo_path());
        WaitDownVideoInfo waitDownVideoInfo = new WaitDownVideoInfo();
        waitDownVideoInfo.setVideoId(bean.getId());
        waitDownVideoInfo.setName(bean.getGroup_name());
        waitDownVideoInfo.setImage_path(bean.getVideo_cover_path());
        waitDownVideoInfo.setVideo_path(bean.getVideo_path());
        // Writing the waiting entry before the task starts means a second tap during the download
        // hits the "already in the list" branch in onClick.
        WaitDownVideoInfoOperation.addVideo(waitDownVideoInfo);
        myDownLoadAsyncTask = new MyDownLoadAsyncTask(_mActivity, downVideoInfo);
        myDownLoadAsyncTask.execute(500);
    }

    /**
     * Asks for the STORAGE group through XXPermissions. If it is permanently denied, the user is
     * sent to the app's system permission page, since the app can no longer show the prompt.
     */
    public void showConfirmAppPermissions() {
        XXPermissions.with(_mActivity).permission(Permission.Group.STORAGE).request(new OnPermission() {

            @Override
            public void hasPermission(List<String> granted, boolean all) {
                // A partial grant (all == false) shows no message.
                if (all) {
                    ToastUtils.show("获取权限成功");
                }
            }

            @Override
            public void noPermission(List<String> denied, boolean never) {
                if (never) {
                    ToastUtils.show("被永久拒绝授权，请手动授予权限");
                    // 如果是被永久拒绝就跳转到应用权限系统页面
                    XXPermissions.gotoPermissionSettings(_mActivity);
                } else {
                    ToastUtils.show("获取权限失败");
                }
            }

        });
    }

    /**
     * Stops and releases the fragment's player; after release the player must not be used again.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
    }


    @Override
    public boolean showToolBar() {
        return true;
    }
    /**
     * 喜欢、取消
     */
    private void likeOrCancel() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", "activitySignLike");
            jsonObject.put("activity_id", activityId);
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        // 建立请求队列
        RequestQueue requestQueue = Volley.newRequestQueue(_mActivity);
        final String httpEntity = HttpClient.HTTPREQUEST + HttpClient.getUrlWithV2(jsonObject);
        Log.e(TAG, "url:" + httpEntity);
        MyRequest jsonObjectRequest = new MyRequest(httpEntity, response -> {
            if (progressDialog.isShowing()) {
                progressDialog.hide();
            }
            Log.e(TAG, "response:" + response);
            if (jsonHandlerUtils.getResultCode(response) == 200) {
                // If the detail never loaded, a successful response changes nothing on screen.
                if (null != activeDetailBean) {
                    if (activeDetailBean.getIs_like().equals("0")) {
                        activeDetailBean.setIs_like("1");
                        mTvLike.setTextColor(ContextCompat.getColor(_mActivity, R.color.theme_red));
                        Drawable drawable = ContextCompat.getDrawable(_mActivity, R.mipmap.icon_like);
                        mTvLike.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                    } else {
                        activeDetailBean.setIs_like("0");
                        mTvLike.setTextColor(ContextCompat.getColor(_mActivity, R.color.c_999999));
                        Drawable drawable = ContextCompat.getDrawable(_mActivity, R.mipmap.icon_like_default);
                        mTvLike.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                    }
                }
            } else {
                Toast.makeText(_mActivity, jsonHandlerUtils.toDescription(response), Toast.LENGTH_SHORT).show();
            }
        }, error -> {
            if (progressDialog.isShowing()) {
                progressDialog.hide();
            }
            ToastUtils.show(R.string.unknown_error);
        });
        // 加入请求队列
        requestQueue.add(jsonObjectRequest);
    }


    /**
     * Images for the current banner. startBanner and OnBannerClick share it, and it is replaced by
     * reference whenever a resource with images is rendered.
     */
    List<String> picList = new ArrayList<>();

    /****
     * 开始轮播
     *
     */
    private void startBanner() {
        mBanner.setImages(picList)
                .setBannerAnimation(TabletTransformer.class)
                .setImageLoader(new GlideImageLoader())
                //必须最后调用的方法，启动轮播图。
                .start();
    }

    @Override
    public void OnBannerClick(int _position) {
        ArrayList<String> imagesUrlList = new ArrayList<String>();
        for (int i = 0; i < picList.size(); i++) {
            imagesUrlList.add(picList.get(i));
        }
        Intent intent = new Intent(getActivity(), BannerBigPicActivity.class);
        intent.putStringArrayListExtra("imageUrls", imagesUrlList);
        intent.putExtra("position", _position);
        startActivity(intent);
    }
    /**
     * The banner's loader. Each call builds centerInside options with the banner's context and
     * stores them in the shared myOptions field before loading.
     */
    class GlideImageLoader extends ImageLoader {

        @Override
        public void displayImage(Context _context, Object _path, ImageView _imageView) {

            //这里是用Glide来加载图片的.
            myOptions = new RequestOptions().centerInside()
                    .placeholder(R.drawable.icon_head_default)
                    .transform(new GlideRoundTransform(_context, 4));
            Glide.with(_context).load(_path).apply(myOptions).into(_imageView);
        }
    }

    private TimeUtil timeUtil = new TimeUtil();

    //得到媒体时间
    public void getMusicDuration(String _mUri, TextView view) {
        new Thread(() -> {
            MediaPlayer mediaPlayer = null;
            try {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(_mUri);
                mediaPlayer.prepare();
                // The result goes into the shared duration field; the runOnUiThread lambda reads
                // it there.
                duration = mediaPlayer.getDuration();
            } catch (IOException e) {
                e.printStackTrace();
                // On an IOException the method returns before posting anything, so the length
                // label keeps whatever text it had.
                duration = 0;
                return;
            }
            mediaPlayer.release();
            _mActivity.runOnUiThread(() -> {
                String first = timeUtil.formatTime("mm:ss", duration);
                view.setText(first);
            });
        }).start();
    }
    /**
     * Written by the worker thread in getMusicDuration and read in the runnable it posts to the
     * main thread.
     */
    int duration = 0;

    /**
     * For MSG_SUCCESS it puts the Bitmap carried in msg.obj on the video cover; any other what is
     * ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_SUCCESS) {
                mIvVideoCover.setImageBitmap((Bitmap) msg.obj);
            }
        }
    };

    /**
     * Logs a play event to the server with the dataType, recordType, appendParam and appendId it
     * is given. For "resource_music" it first updates the local recent-play table, and it sends
     * the matching resource id.
     */
    public void clickTimes(TemporaryMusicBean temporaryMusicBean, String dataType,String recordType,String appendParam,String appendId) {
        String id ="";
        if (dataType.equals("resource_video")){
            id = temporaryMusicBean.getResource_video_id();
        }else if (dataType.equals("resource_music")){
            List<RecentPlayMusicInfo> recentPlayMusics = RecentPlayMusicOperation.queryMusicList();
            // Keeps the table near 20 rows by dropping the row at index 0 before adding. With 20
            // stored rows and a new track, one is deleted and one added, so 20 remain.
            if (recentPlayMusics.size() >= 20){
                RecentPlayMusicOperation.deleteMusic(recentPlayMusics.get(0).getId());
            }
            // A track already in the table is deleted first, then added again by addMusic below,
            // so a replayed track is stored only once.
            for (int i = 0; i < recentPlayMusics.size(); i++) {
                if (recentPlayMusics.get(i).getId().equals(temporaryMusicBean.getResource_music_id())){
                    RecentPlayMusicOperation.deleteMusic(temporaryMusicBean.getResource_music_id());
                    break;
                }
            }
            // For any dataType other than the two handled, id stays the empty string.
            id = temporaryMusicBean.getResource_music_id();
            RecentPlayMusicInfo recentPlayMusicInfo = new RecentPlayMusicInfo();
            recentPlayMusicInfo.setId(temporaryMusicBean.getResource_music_id());
            recentPlayMusicInfo.setName(temporaryMusicBean.getName());
            recentPlayMusicInfo.setImage_path(temporaryMusicBean.getCover_path());
            recentPlayMusicInfo.setMusic_path(temporaryMusicBean.getMusic_path());
            recentPlayMusicInfo.setIs_sheet(temporaryMusicBean.getIs_sheet());
            recentPlayMusicInfo.setType_name(temporaryMusicBean.getType_name());
            RecentPlayMusicOperation.addMusic(recentPlayMusicInfo);
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", "dataRecord");
            jsonObject.put("id", id);
            jsonObject.put("data_type", dataType);
            jsonObject.put("record_type", recordType);
            jsonObject.put("append_param", appendParam);
            jsonObject.put("append_id", appendId);
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            return;
        }
        // Shows the progress dialog even for this background record. Both callbacks hide it again.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        // 建立请求队列
        RequestQueue requestQueue = Volley.newRequestQueue(_mActivity);
        final String httpEntity = HttpClient.HTTPREQUEST + HttpClient.getUrlWithV2(jsonObject);
        Log.e(TAG, "url:" + httpEntity);
        MyRequest jsonObjectRequest = new MyRequest(httpEntity, response -> {
            if (progressDialog.isShowing()) {
                progressDialog.hide();
            }
            Log.e(TAG, "response:" + response);
            // The result code is read but not acted on; only a transport error shows a toast.
            jsonHandlerUtils.getResultCode(response);
        }, error -> {
            if (progressDialog.isShowing()) {
                progressDialog.hide();
            }
            ToastUtils.show(R.string.unknown_error);
        });
        // 加入请求队列
        requestQueue.add(jsonObjectRequest);
    }

    @Override
    public void onResume() {
        super.onResume();
        FloatWindowManager.getInstance().setPlayVideo(true);
        FloatWindowManager.getInstance().hide();
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            mIvPlayTag.setImageResource(android.R.drawable.ic_media_play);
        }
    }

    @Override
    public void onPause() {
        // Pauses the fragment's audio when the page leaves the foreground, for example when the
        // video activity opens. Playback resumes only on another tap.
        super.onPause();
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            mIvPlayTag.setImageResource(android.R.drawable.ic_media_play);
        }
    }

    @Override
    protected void getBundleExtras(Bundle extras) {

    }
}
