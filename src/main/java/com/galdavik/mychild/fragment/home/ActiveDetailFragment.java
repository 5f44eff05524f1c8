/*
 * Shows one activity's detail screen. It builds that screen from a single server response and lets
 * the user switch between the activity's resources, each of which can carry tags, HTML text, an
 * audio track, banner images and a video. initView binds the views, creates the shared MediaPlayer
 * and calls initData2. When the detail request succeeds, resource 0 becomes the current resource
 * (temporaryMusicBean), and a tap on the horizontal list makes another resource current by
 * repeating the same fill-in steps. onClick routes taps on like, video, audio and download: plays
 * are gated by the stored net_status preference and BuyDialog prompts, and each play is reported
 * through clickTimes. The lifecycle methods pause local audio, toggle the float window, and
 * release the player and request queue at the end.
 */
package com.galdavik.mychild.fragment.home;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.google.gson.reflect.TypeToken;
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
import com.galdavik.mychild.R;
import com.galdavik.mychild.activity.BannerBigPicActivity;
import com.galdavik.mychild.activity.home.MyVideoPlayActivity;
import com.galdavik.mychild.adapter.ActiveClassifyAdapter;
import com.galdavik.mychild.db.entity.DownVideoInfo;
import com.galdavik.mychild.floatwindow.FloatWindowManager;
import com.galdavik.mychild.music.service.AudioPlayer;
import com.galdavik.mychild.video.MyDownLoadAsyncTask;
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
 * The fragment is its own click listener for the like, video, audio and download views, and its
 * own banner listener, so onClick and OnBannerClick receive every tap this screen handles.
 */
public class ActiveDetailFragment extends BaseMvpFragment implements View.OnClickListener, OnBannerListener {


    private static final String TAG = "ActiveDetailFragment";

    private Banner mBanner;
    private RecyclerView mRv;
    private TextView mTvActiveName;
    private TextView mTvActiveTime;
    private TextView mTvActiveContent;
    private ActiveClassifyAdapter mAdapter;
    /**
     * Backs the resource list. It is handed to ActiveClassifyAdapter when the adapter is built and
     * again through setNewData, and the item-click handler indexes it by the tapped position.
     */
    private List<TemporaryMusicBean> mList = new ArrayList<>();

    /**
     * Read from the host activity's intent extra "activityId" in initView and sent as activity_id
     * by both the detail request and the like request.
     */
    private String activityId;
    private TextView mTvLike;
    private TextView mTvReadCounts;
    private ImageView mIvVideoCover;
    private ImageView mIvAudioCover;
    private TextView mTvAudioName;
    private TextView mTvAudioLength;
    private TextView mTvAudioClickNum;
    private LinearLayout mLlAudio;
    private RelativeLayout mRlVideo;

    private RequestOptions myOptions;

    /**
     * Image URLs of the current resource. Selection replaces this reference with the resource's
     * own list; startBanner displays it and OnBannerClick copies it for the full-screen viewer.
     */
    List<String> picList = new ArrayList<>();
    private LinearLayout mLLTagContainer;
    private View divider;
    /**
     * Message codes understood by mHandler.
     */
    private static final int MSG_SUCCESS = 0;
    private static final int MSG_FAILURE = 1;

    /**
     * Filled only by a successful detail response. The like handler, the is_listen check and every
     * clickTimes call read it afterwards.
     */
    private ActiveDetailBean activeDetailBean;
    /**
     * The currently selected resource. It is set to index 0 by the detail response and replaced on
     * each list tap. Download, play reporting and the stale-result check in getMusicDuration all
     * read it.
     */
    private TemporaryMusicBean temporaryMusicBean;
    /**
     * One player is reused for every resource. mAudioPrepared is true only after a prepare
     * finishes, and it is cleared whenever the player is reset, so audio taps before that point
     * are ignored.
     */
    private MediaPlayer mediaPlayer;
    private boolean mAudioPrepared;
    /**
     * Created lazily by getRequestQueue and stopped in onDestroy.
     */
    private RequestQueue mRequestQueue;
    private ImageView mIvPlayTag;
    private ImageView mIvPayTag;
    /**
     * The full resource list from the detail response. Its first element is the initial selection.
     */
    private List<TemporaryMusicBean> activeResourceBeanList = new ArrayList<>();
    private ImageView mIvDownLoad;
    private MyDownLoadAsyncTask myDownLoadAsyncTask;
    private BuyDialog buyDialog;
    /**
     * Video URL of the current resource, passed as the "url" extra to MyVideoPlayActivity.
     */
    private String videoPath;
    /**
     * Bound to the looper of the thread that constructs the fragment. MSG_SUCCESS expects a Bitmap
     * in msg.obj and puts it on the video cover; MSG_FAILURE changes nothing.
     */
    private Handler mHandler = new Handler(){
        public void handleMessage(Message msg) {
            switch(msg.what){
                case MSG_SUCCESS://获取图片成功的消息
                    Bitmap bitmap = (Bitmap) msg.obj;
                    // 执行更新UI
                    mIvVideoCover.setImageBitmap(bitmap);
                    break;
                case MSG_FAILURE: //获取图片失败的消息
                    break;
            }

        }
    };
    /**
     * Last net_status value read at tap time. The video and audio branches of onClick share it.
     */
    private int status;

    /**
     * Nothing is read from the fragment's extras; activityId comes from the host activity's intent
     * instead.
     */
    @Override
    protected void getBundleExtras(Bundle extras) {

    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_active_detail;
    }

    /**
     * The arguments bundle is empty; callers pass nothing through it.
     */
    public static ActiveDetailFragment newInstance() {
        Bundle args = new Bundle();
        ActiveDetailFragment fragment = new ActiveDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initPresenter() {

    }

    /**
     * Views, cover options and the MediaPlayer must all exist before initData2 runs, because its
     * response callback writes to every one of them.
     */
    @Override
    protected void initView(final View view) {
        mBanner = view.findViewById(R.id.banner);
        mRv = view.findViewById(R.id.rv_classify_tag);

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

        // Cover images are center-cropped with rounded corners. GlideImageLoader keeps its own
        // options and leaves this field alone.
        myOptions = new RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.icon_head_default)
                .transform(new GlideRoundTransform(_mActivity, 4));

        // The player is created in the Idle state. Its prepared listener sets the flag after each
        // asynchronous prepare started from the list-click path.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(mp -> mAudioPrepared = true);

        // The first initAdapter call builds the list around an empty mList. initData2 fills mList
        // later and calls initAdapter again, which then takes the refresh branch.
        initAdapter();
        initData2();
    }

    /**
     * Two paths: when mAdapter is null, it sets up the layout manager, adapter and click listener
     * once; otherwise it only pushes mList again and refreshes.
     */
    private void initAdapter() {
        if (mAdapter == null) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(_mActivity);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            mRv.setLayoutManager(layoutManager);
            mAdapter = new ActiveClassifyAdapter(mList);
            mRv.setAdapter(mAdapter);

            // Reapplies, for the tapped position, the same steps the detail response runs for
            // resource 0. In order: tags, content, player reset and async prepare, banner, then
            // video row.
            mRv.addOnItemTouchListener(new OnItemClickListener() {
                @Override
                public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                    mAdapter.select(position);
                    if (mList.size() > 0) {
                        // Old chips are removed first, so the new resource's tags replace the old
                        // ones instead of adding to them.
                        if (mLLTagContainer.getChildCount() > 0) {
                            mLLTagContainer.removeAllViews();
                        }
                        // One item_tag view per label, inserted at index j so the order is kept.
                        // For example, labels ["a","b"] give chips at positions 0 and 1.
                        for (int j = 0; j < mList.get(position).getGroup_label_name().size(); j++) {
                            View item_Kind = View.inflate(_mActivity, R.layout.item_tag, null);
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT);

                            TextView tvLabelName = item_Kind.findViewById(R.id.tv_label_name);
                            tvLabelName.setText(mList.get(position).getGroup_label_name().get(j));

                            mLLTagContainer.addView(item_Kind,j,params);
                        }

                        // Removes the two-character text backslash-n before HTML parsing. For
                        // example, the raw text "Line\nTwo" with a literal backslash becomes
                        // "LineTwo".
                        mTvActiveContent.setText(Html.fromHtml(mList.get(position).getContent().replace("\\n","")));

                        temporaryMusicBean = mList.get(position);
                        // reset() returns the player to the Idle state, the only state that
                        // accepts a new setDataSource. Clearing the flag makes audio taps wait for
                        // onPrepared.
                        if (mediaPlayer != null){
                            mediaPlayer.reset();
                            mAudioPrepared = false;
                        }

                        if (!TextUtils.isEmpty(temporaryMusicBean.getMusic_path())){
                            mLlAudio.setVisibility(View.VISIBLE);
                            // The duration is measured on a background thread. The row keeps its
                            // previous text until the result arrives, and the result is dropped if
                            // the selection has changed by then.
                            getMusicDuration(temporaryMusicBean.getMusic_path(),mTvAudioLength);
                            mTvAudioName.setText(temporaryMusicBean.getMusic_name());
                            mTvAudioClickNum.setText(temporaryMusicBean.getPlay_number()+"");
                            if (_mActivity != null) {
                                Glide.with(_mActivity)
                                        .load(temporaryMusicBean.getMusic_cover_path())
                                        .apply(myOptions)
                                        .into(mIvAudioCover);
                            }

                            // An is_listen value of "0" shows the pay tag on the audio row; any
                            // other value hides it.
                            if (activeDetailBean.getIs_listen().equals("0")){
                                mIvPayTag.setVisibility(View.VISIBLE);
                            }else {
                                mIvPayTag.setVisibility(View.GONE);
                            }

                            // prepareAsync() returns at once and onPrepared marks the player ready. An
                            // IOException is only logged, and the audio row stays visible.
                            try {
                                mediaPlayer.setDataSource(temporaryMusicBean.getMusic_path());
                                mediaPlayer.prepareAsync();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }


                        }else {
                            mLlAudio.setVisibility(View.GONE);
                        }

                        // The banner is shown only when the resource has at least one image.
                        // picList then points at that list and the banner is restarted with it.
                        if (temporaryMusicBean.getImages_path().size() > 0){
                            mBanner.setVisibility(View.VISIBLE);
                            picList = temporaryMusicBean.getImages_path();
                            startBanner();
                        }else {
                            mBanner.setVisibility(View.GONE);
                        }


                        // The video row appears only with a non-empty video path, and videoPath is
                        // updated so a later video tap opens this resource's video.
                        if (!TextUtils.isEmpty(temporaryMusicBean.getVideo_path())){
                            mRlVideo.setVisibility(View.VISIBLE);
                            videoPath = temporaryMusicBean.getVideo_path();
                            if (_mActivity != null) {
                                Glide.with(_mActivity)
                                        .load(temporaryMusicBean.getVideo_cover_path())
                                        .apply(myOptions)
                                        .into(mIvVideoCover);
                            }
                        }else {
                            mRlVideo.setVisibility(View.GONE);
                        }

                    }

                }
            });
        } else {
            // The refresh branch gives the adapter mList again and redraws every row.
            mAdapter.setNewData(mList);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Sends the activityDetail action for activityId. The JSON is passed through
     * HttpClient.getUrlWithV2 into the param query value. Success and error callbacks both hide
     * the progress dialog; only a result code of 200 changes the screen.
     */
    private void initData2() {
        JSONObject object = new JSONObject();

        try {
            object.put("action", "activityDetail");
            object.put("activity_id", activityId);
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            return;
        }
        // A dialog that is already showing is left as it is, so requests that overlap share one
        // dialog, and the first callback to finish hides it.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        RequestQueue requestQueue = getRequestQueue();
        String url = "https://mychild.api.example/?version=v2&param=" + HttpClient.getUrlWithV2(object);
        Log.e(TAG, "url:" + url);
        MyRequest stringRequest = new MyRequest(url, response -> {
            if (progressDialog.isShowing()) {
                progressDialog.hide();
            }
            Log.e(TAG, "response:" + response);
            // Anything other than 200 shows the server's description as a toast and leaves the
            // screen empty.
            int status = jsonHandlerUtils.getResultCode(response);
            if (status == 200) {
                // The TypeToken gives Gson the target type for the result object pulled out of the
                // response.
                Type userType = new TypeToken<ActiveDetailBean>() {
                }.getType();
                activeDetailBean = gson.fromJson(jsonHandlerUtils.toJsonObjectResult(response).toString(), userType);
                if (activeDetailBean != null){
                    mTvActiveName.setText(activeDetailBean.getName());
                    mTvActiveTime.setText(activeDetailBean.getTime());
                    mTvReadCounts.setText("阅读: " + activeDetailBean.getClick_number());
                    // An is_like value of "0" gives grey text and the outline icon; any other
                    // value gives theme red and the filled icon. likeOrCancel uses the same two
                    // looks when it flips the value.
                    if (activeDetailBean.getIs_like().equals("0")){

                        mTvLike.setTextColor(ContextCompat.getColor(_mActivity,R.color.c_999999));
                        Drawable drawable1 = ContextCompat.getDrawable(_mActivity,
                                R.mipmap.icon_like_default);
                        mTvLike.setCompoundDrawablesWithIntrinsicBounds(drawable1, null, null, null);

                    }else {
                        mTvLike.setTextColor(ContextCompat.getColor(_mActivity,R.color.theme_red));
                        Drawable drawable1 = ContextCompat.getDrawable(_mActivity,
                                R.mipmap.icon_like);
                        mTvLike.setCompoundDrawablesWithIntrinsicBounds(drawable1, null, null, null);

                    }
                    activeResourceBeanList = activeDetailBean.getResource_activity();
                    // Resource 0 becomes the selection, so the response is expected to contain at
                    // least one resource.
                    temporaryMusicBean = activeResourceBeanList.get(0);

                    mList.clear();
                    mList.addAll(activeResourceBeanList);

                    // With fewer than two resources there is nothing to switch between. For
                    // example, a size of 1 hides both the tag list and its divider.
                    if (mList.size() < 2){
                        mRv.setVisibility(View.GONE);
                        divider.setVisibility(View.GONE);
                    }else {
                        mRv.setVisibility(View.VISIBLE);
                        divider.setVisibility(View.VISIBLE);
                    }
                    // mAdapter already exists here, so this call refreshes the list with the newly
                    // copied resources.
                    initAdapter();

                    mTvActiveContent.setText(Html.fromHtml(activeResourceBeanList.get(0).getContent().replace("\\n","")));

                    if (mLLTagContainer.getChildCount() > 0) {
                        mLLTagContainer.removeAllViews();
                    }
                    for (int j = 0; j < mList.get(0).getGroup_label_name().size(); j++) {
                        // Chips are inflated only while the fragment still has its activity.
                        if (_mActivity != null){
                            View item_KindT = View.inflate(_mActivity, R.layout.item_tag, null);
                            LinearLayout.LayoutParams paramsT = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT);

                            TextView tvLabelName = item_KindT.findViewById(R.id.tv_label_name);
                            tvLabelName.setText(mList.get(0).getGroup_label_name().get(j));

                            mLLTagContainer.addView(item_KindT,j,paramsT);
                        }
                    }


                    // Fills the audio row for resource 0 with the same steps the list-click path
                    // uses, except for how the player is prepared.
                    if (!TextUtils.isEmpty(temporaryMusicBean.getMusic_path())){

                        mLlAudio.setVisibility(View.VISIBLE);
                        getMusicDuration(temporaryMusicBean.getMusic_path(),mTvAudioLength);
                        mTvAudioName.setText(temporaryMusicBean.getMusic_name());
                        mTvAudioClickNum.setText(temporaryMusicBean.getPlay_number()+"");

                        if (_mActivity != null) {
                            Glide.with(_mActivity)
                                    .load(temporaryMusicBean.getMusic_cover_path())
                                    .apply(myOptions)
                                    .into(mIvAudioCover);
                        }
                        if (activeDetailBean.getIs_listen().equals("0")){
                            mIvPayTag.setVisibility(View.VISIBLE);
                        }else {
                            mIvPayTag.setVisibility(View.GONE);
                        }

                        // On this first load the player is still in the Idle state created in
                        // initView, so no reset precedes setDataSource. prepare() runs
                        // synchronously on the main thread until the source is ready. On
                        // IOException the stack trace is logged and the audio row is hidden.
                        try {
                            mediaPlayer.setDataSource(temporaryMusicBean.getMusic_path());
                            mediaPlayer.prepare();
                            mAudioPrepared = true;
                        } catch (IOException e) {
                            e.printStackTrace();
                            mLlAudio.setVisibility(View.GONE);
                        }
                    }else {
                        mLlAudio.setVisibility(View.GONE);
                    }


                    // Same banner rule as on selection: shown with picList restarted when images
                    // exist, hidden otherwise.
                    if (temporaryMusicBean.getImages_path().size() > 0){
                        mBanner.setVisibility(View.VISIBLE);
                        picList = temporaryMusicBean.getImages_path();
                        startBanner();
                    }else {
                        mBanner.setVisibility(View.GONE);
                    }


                    // Same video rule as on selection. videoPath keeps its previous value, or
                    // null, when the path is empty.
                    if (!TextUtils.isEmpty(temporaryMusicBean.getVideo_path())){
                        mRlVideo.setVisibility(View.VISIBLE);
                        videoPath = temporaryMusicBean.getVideo_path();
                        if (_mActivity != null){
                            Glide.with(_mActivity)
                                    .load(temporaryMusicBean.getVideo_cover_path())
                                    .apply(myOptions)
                                    .into(mIvVideoCover);
                        }
                    }else {
                        mRlVideo.setVisibility(View.GONE);
                    }

                }


            } else {
                Toast.makeText(_mActivity, jsonHandlerUtils.toDescription(response), Toast.LENGTH_SHORT).show();
            }
        }, error -> {
            // A network failure hides the dialog and shows a generic error toast; no fields are
            // changed.
            if (progressDialog.isShowing()) {
                progressDialog.hide();
            }
            ToastUtils.show(R.string.unknown_error);
        });

        requestQueue.add(stringRequest);
    }

    @Override
    protected void initLogic() {
        // Sets the toolbar back icon and title; showToolBar returning true keeps the toolbar
        // visible.
        showBackButton(R.mipmap.icon_black_back);
        setTitle(R.string.active_detail);
    }

    @Override
    public boolean showToolBar() {
        return true;
    }



    @Override
    protected void immersionInit() {



    }

    /**
     * Dispatches by view id: like, video cover, audio row and download. Any other id does nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_like:
                likeOrCancel();
                break;
            case R.id.iv_video_cover:

                // Read fresh on every tap. It is -1 when the preference has never been written.
                status = Prefs.getInt("net_status", -1);

                // With status 0, both dialog buttons only dismiss it and nothing is played.
                if (status == 0) { //无网络

                    buyDialog = new BuyDialog(_mActivity, R.style.common_dialog, getString(R.string.no_network_tips),
                            getString(R.string.cancel), getString(R.string.determine), new BuyDialog.onBuyListener() {

                        @Override
                        public void onClick(Dialog mDialog, int which) {

                            if (which == 1) {

                                mDialog.dismiss();
                            } else if (which == 2) {
                                mDialog.dismiss();
                            }
                        }
                    });

                    buyDialog.show();
                } else if (status == 1) { //4g
                    // Only a stored count of 0 shows the prompt. Any other value, including the
                    // default -1 when the count has never been stored, plays at once. For example,
                    // after one confirmation stores 1, later taps skip the prompt.
                    int tipCount = Prefs.getInt("net_tips_count", -1);
                    Log.e(TAG, "tipCount=" + tipCount);
                    if (tipCount == 0) { //第一次提示

                        buyDialog = new BuyDialog(_mActivity, R.style.common_dialog, getString(R.string.not_wifi_tips),
                                getString(R.string.pause_play), getString(R.string.continue_play), new BuyDialog.onBuyListener() {

                            @Override
                            public void onClick(Dialog mDialog, int which) {

                                if (which == 1) {
                                    // Storing 1 means later taps on this status skip the prompt.
                                    Prefs.putInt("net_tips_count", 1);
                                    // Each play is reported before the player opens: the video
                                    // resource id, type resource_video, record play, page type
                                    // activity and the activity id.
                                    clickTimes(temporaryMusicBean.getResource_video_id(),"resource_video","play","activity",activeDetailBean.getId());
                                    Bundle bundle = new Bundle();
                                    bundle.putString("url", videoPath);
                                    ActivityGoUtils.getInstance().readyGo(_mActivity, MyVideoPlayActivity.class, bundle);

                                    mDialog.dismiss();
                                } else if (which == 2) {
                                    // The other choice pauses the shared AudioPlayer and closes
                                    // the dialog without opening the video.
                                    AudioPlayer.get().pausePlayer();
                                    mDialog.dismiss();
                                }
                            }
                        });

                        buyDialog.show();
                    } else {
                        clickTimes(temporaryMusicBean.getResource_video_id(),"resource_video","play","activity",activeDetailBean.getId());
                        Bundle bundle = new Bundle();
                        bundle.putString("url", videoPath);
                        ActivityGoUtils.getInstance().readyGo(_mActivity, MyVideoPlayActivity.class, bundle);
                    }
                } else if (status == 2) {//wifi

                    clickTimes(temporaryMusicBean.getResource_video_id(),"resource_video","play","activity",activeDetailBean.getId());
                    Bundle bundle = new Bundle();
                    bundle.putString("url", videoPath);
                    ActivityGoUtils.getInstance().readyGo(_mActivity, MyVideoPlayActivity.class, bundle);
                } else if (status == -1) {

                    // Status -1 prompts on every tap whatever the tip count is. Confirming stores
                    // 1, but the next tap prompts again while net_status is still -1.
                    buyDialog = new BuyDialog(_mActivity, R.style.common_dialog, getString(R.string.not_wifi_tips),
                            getString(R.string.pause_play), getString(R.string.continue_play), new BuyDialog.onBuyListener() {

                        @Override
                        public void onClick(Dialog mDialog, int which) {

                            if (which == 1) {
                                Prefs.putInt("net_tips_count", 1);
                                clickTimes(temporaryMusicBean.getResource_video_id(),"resource_video","play","activity",activeDetailBean.getId());
                                Bundle bundle = new Bundle();
                                bundle.putString("url", videoPath);
                                ActivityGoUtils.getInstance().readyGo(_mActivity, MyVideoPlayActivity.class, bundle);

                                mDialog.dismiss();
                            } else if (which == 2) {
                                AudioPlayer.get().pausePlayer();
                                mDialog.dismiss();
                            }
                        }
                    });

                    buyDialog.show();
                }
                break;
            case R.id.ll_active_audio:

                // Taps before the current source has finished preparing do nothing.
                if (!mAudioPrepared) {
                    break;
                }
                // Works as a toggle: a stopped player goes through the same network gate as video,
                // and a playing one is paused and its icon set back to play.
                if (!mediaPlayer.isPlaying()){
                    status = Prefs.getInt("net_status", -1);

                    if (status == 0) { //无网络

                        buyDialog = new BuyDialog(_mActivity, R.style.common_dialog, getString(R.string.no_network_tips),
                                getString(R.string.cancel), getString(R.string.determine), new BuyDialog.onBuyListener() {

                            @Override
                            public void onClick(Dialog mDialog, int which) {

                                if (which == 1) {

                                    mDialog.dismiss();
                                } else if (which == 2) {
                                    mDialog.dismiss();
                                }
                            }
                        });

                        buyDialog.show();
                    } else if (status == 1) { //4g
                        int tipCount = Prefs.getInt("net_tips_count", -1);
                        Log.e(TAG, "tipCount=" + tipCount);
                        if (tipCount == 0) { //第一次提示

                            buyDialog = new BuyDialog(_mActivity, R.style.common_dialog, getString(R.string.not_wifi_tips),
                                    getString(R.string.pause_play), getString(R.string.continue_play), new BuyDialog.onBuyListener() {

                                @Override
                                public void onClick(Dialog mDialog, int which) {

                                    if (which == 1) {
                                        Prefs.putInt("net_tips_count", 1);
                                        // Reports the play with the music resource id and type
                                        // resource_music, then starts the local player.
                                        clickTimes(temporaryMusicBean.getResource_music_id(),"resource_music","play","activity",activeDetailBean.getId());

                                        // Starts the local audio, shows the pause icon and asks
                                        // the shared AudioPlayer to pause, so the two don't play
                                        // at once.
                                        mediaPlayer.start();
                                        mIvPlayTag.setImageResource(android.R.drawable.ic_media_pause);
                                        AudioPlayer.get().pausePlayer();


                                        mDialog.dismiss();
                                    } else if (which == 2) {
                                        AudioPlayer.get().pausePlayer();
                                        mDialog.dismiss();
                                    }
                                }
                            });

                            buyDialog.show();
                        } else {
                            // This branch plays without a prompt when the stored tip count is
                            // anything but 0.
                            clickTimes(temporaryMusicBean.getResource_music_id(),"resource_music","play","activity",activeDetailBean.getId());

                            mediaPlayer.start();
                            mIvPlayTag.setImageResource(android.R.drawable.ic_media_pause);
                            AudioPlayer.get().pausePlayer();
                        }
                    } else if (status == 2) {//wifi

                        clickTimes(temporaryMusicBean.getResource_music_id(),"resource_music","play","activity",activeDetailBean.getId());

                        mediaPlayer.start();
                        mIvPlayTag.setImageResource(android.R.drawable.ic_media_pause);
                        AudioPlayer.get().pausePlayer();
                    } else if (status == -1) {

                        buyDialog = new BuyDialog(_mActivity, R.style.common_dialog, getString(R.string.not_wifi_tips),
                                getString(R.string.pause_play), getString(R.string.continue_play), new BuyDialog.onBuyListener() {

                            @Override
                            public void onClick(Dialog mDialog, int which) {

                                if (which == 1) {
                                    Prefs.putInt("net_tips_count", 1);
                                    clickTimes(temporaryMusicBean.getResource_music_id(),"resource_music","play","activity",activeDetailBean.getId());

                                    mediaPlayer.start();
                                    mIvPlayTag.setImageResource(android.R.drawable.ic_media_pause);
                                    AudioPlayer.get().pausePlayer();


                                    mDialog.dismiss();
                                } else if (which == 2) {
                                    AudioPlayer.get().pausePlayer();
                                    mDialog.dismiss();
                                }
                            }
                        });

                        buyDialog.show();
                    }
                }else {
                    // Pausing keeps the position, so the next start continues from there.
                    mediaPlayer.pause();
                    mIvPlayTag.setImageResource(android.R.drawable.ic_media_play);
                }


                break;
            case R.id.iv_down_load://下载
                // Downloads the video of whichever resource is selected at tap time.
                downloadVideo(temporaryMusicBean);
                break;
        }
    }

    /**
     * On API 23 and later it requests storage permission and returns unless write access is
     * already granted. After granting, the user taps again to start the download. The record is
     * built from the resource's id, cover path and video path, and passed to MyDownLoadAsyncTask.
     */
    private void downloadVideo(TemporaryMusicBean temporaryMusicBean) {
        if(Build.VERSION.SDK_INT>=23){
            // 申请读写存储卡的权限
            showConfirmAppPermissions();
            if (ContextCompat.checkSelfPermission(_mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }

        DownVideoInfo downVideoInfo = new DownVideoInfo();
        downVideoInfo.setId(Long.valueOf(temporaryMusicBean.getId()));
        downVideoInfo.setName("测试");
        downVideoInfo.setImage_path(temporaryMusicBean.getCover_path());
        downVideoInfo.setVideo_path(temporaryMusicBean.getVideo_path());

        myDownLoadAsyncTask = new MyDownLoadAsyncTask(_mActivity,downVideoInfo);

        myDownLoadAsyncTask.execute(500);
    }

    /**
     * The prompt appears whenever write access is missing. Read and write access are requested
     * together under request code 1.
     */
    public void showConfirmAppPermissions(){
        // The prompt appears whenever write access is missing. Read access is requested together
        // with write, under request code 1.
        if (ContextCompat.checkSelfPermission(_mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(_mActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        }
    }

    /**
     * Stops and releases the player, freeing its native resources, then stops the Volley
     * dispatchers. Nothing may use mediaPlayer after this.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null){
            mediaPlayer.stop();
            mediaPlayer.release();
        }
        if (mRequestQueue != null) {
            mRequestQueue.stop();
        }
    }

    /**
     * One queue, created on first use, serves the detail, like and record requests.
     */
    private RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(_mActivity);
        }
        return mRequestQueue;
    }

    /**
     * Sends activitySignLike with the same payload whether the activity is liked or not. On code
     * 200 it flips is_like locally and restyles the button: for example, "0" becomes "1" with red
     * text and the filled icon, and any other value becomes "0".
     */
    private void likeOrCancel() {
        JSONObject object = new JSONObject();

        try {
            object.put("action", "activitySignLike");
            object.put("activity_id", activityId);
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            return;
        }

        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        RequestQueue requestQueue = getRequestQueue();
        String url = "https://mychild.api.example/?version=v2&param=" + HttpClient.getUrlWithV2(object);
        Log.e(TAG, "url:" + url);
        MyRequest stringRequest = new MyRequest(url, response -> {
            if (progressDialog.isShowing()) {
                progressDialog.hide();
            }
            Log.e(TAG, "response:" + response);
            int status = jsonHandlerUtils.getResultCode(response);
            if (status == 200) {
                // If the detail has not loaded yet, a successful response changes nothing on
                // screen.
                if (activeDetailBean != null){
                    if (activeDetailBean.getIs_like().equals("0")){
                        activeDetailBean.setIs_like("1");
                        mTvLike.setTextColor(ContextCompat.getColor(_mActivity,R.color.theme_red));
                        Drawable drawable1 = ContextCompat.getDrawable(_mActivity,
                                R.mipmap.icon_like);
                        mTvLike.setCompoundDrawablesWithIntrinsicBounds(drawable1, null, null, null);
                    }else {
                        activeDetailBean.setIs_like("0");
                        mTvLike.setTextColor(ContextCompat.getColor(_mActivity,R.color.c_999999));
                        Drawable drawable1 = ContextCompat.getDrawable(_mActivity,
                                R.mipmap.icon_like_default);
                        mTvLike.setCompoundDrawablesWithIntrinsicBounds(drawable1, null, null, null);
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
        requestQueue.add(stringRequest);
    }

    /**
     * 开启轮播
     */
    private void startBanner() {
        // Each call sets up the banner again with the current picList, the tablet page animation
        // and a new loader, then starts it.
        mBanner.setImages(picList)
                .setBannerAnimation(TabletTransformer.class)
                .setImageLoader(new GlideImageLoader())
                .start();
    }


    /**
     * Loads each banner page with Glide through the application context.
     */
    class GlideImageLoader extends ImageLoader {
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            // The banner uses its own centerInside options, so the shared myOptions field keeps
            // the centerCrop set in initView for audio and video covers.
            RequestOptions bannerOptions = new RequestOptions()
                    .centerInside()
                    .placeholder(R.drawable.icon_head_default)
                    .transform(new GlideRoundTransform(context, 4));
            // A null context is skipped and the page keeps its existing content.
            if (context != null){
                Glide.with(context.getApplicationContext())
                        .load(path)
                        .apply(bannerOptions)
                        .into(imageView);
            }

        }
    }

    /**
     * Copies picList into an ArrayList because putStringArrayListExtra takes that type, and passes
     * the tapped position so the viewer opens at the same image.
     */
    @Override
    public void OnBannerClick(int position) {

        ArrayList<String> imagePathList = new ArrayList<>();

        for (int i =0;i < picList.size();i++){
            imagePathList.add(picList.get(i));
        }

        Intent intent = new Intent(_mActivity, BannerBigPicActivity.class);
        intent.putStringArrayListExtra("imageUrls", imagePathList);
        intent.putExtra("position", position);
        startActivity(intent);
    }




    /**
     * Starts one thread per call. Each thread prepares a separate MediaPlayer synchronously only
     * to read the length, and releases it on both the success and the failure path. On IOException
     * nothing is posted and the row keeps its old text. On success the text update is posted to
     * the UI thread.
     */
    public void getMusicDuration(String path, TextView audioLength) {
        new Thread(()->{
            MediaPlayer mediaPlayer1 = new MediaPlayer();
            int time;
            try {
                mediaPlayer1.setDataSource(path);
                mediaPlayer1.prepare();
                // getDuration() returns milliseconds; the value is kept in time for the UI update
                // below, which applies only while this path is still the selected one.
                time = mediaPlayer1.getDuration();
                duration = time;
            } catch (IOException e) {
                e.printStackTrace();
                duration = 0;
                mediaPlayer1.release();
                return;
            }
            mediaPlayer1.release();
            // The path check drops a late result. For example, if the user selects resource B
            // while A's duration is still being measured, A's length is not written onto B's row.
            _mActivity.runOnUiThread(() -> {
                if (temporaryMusicBean != null && path.equals(temporaryMusicBean.getMusic_path())) {
                    // The duration is in milliseconds and is formatted with the pattern mm:ss.
                    audioLength.setText(timeUtil.formatTime("mm:ss",time));
                }
            });
        }).start();
    }
    /**
     * One formatter is shared by every duration callback.
     */
    private TimeUtil timeUtil = new TimeUtil();

    /**
     * Last measured length, written from the worker thread: 0 after a failure, otherwise the
     * milliseconds from getDuration.
     */
    int duration = 0;// 歌曲长度



    /**
     * Reports a play through the dataRecord action: id, data_type, record_type, append_param and
     * append_id come from the five arguments in that order. The result code is read, and then the
     * response is ignored.
     */
    public void clickTimes(String resourceId, String resourceType, String opType, String pageType, String pageId) {
        JSONObject object = new JSONObject();
        try {
            object.put("action", "dataRecord");
            object.put("id",resourceId);
            object.put("data_type", resourceType);
            object.put("record_type", opType);
            object.put("append_param", pageType);
            object.put("append_id", pageId);

        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            return;
        }
        // Even this background record shows the shared progress dialog until its callback arrives.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        RequestQueue requestQueue = getRequestQueue();
        String url = "https://mychild.api.example/?version=v2&param=" + HttpClient.getUrlWithV2(object);
        Log.e(TAG, "url:" + url);
        MyRequest stringRequest = new MyRequest(url, response -> {
            if (progressDialog.isShowing()) {
                progressDialog.hide();
            }
            Log.e(TAG, "response:" + response);
            jsonHandlerUtils.getResultCode(response);
        }, error -> {
            if (progressDialog.isShowing()) {
                progressDialog.hide();
            }
            ToastUtils.show(R.string.unknown_error);
        });
        requestQueue.add(stringRequest);
    }

    /**
     * Tells the float window manager a video is playing and hides the window. Local audio is
     * paused, with the play icon restored, if it was still running.
     */
    @Override
    public void onResume() {
        super.onResume();

        FloatWindowManager.getInstance().setPlayVideo(true);
        FloatWindowManager.getInstance().hide(); //隐藏悬浮窗


        if (mediaPlayer.isPlaying()){
            mediaPlayer.pause();
            mIvPlayTag.setImageResource(android.R.drawable.ic_media_play);
        }

    }

    /**
     * Reverses onResume for the float window: it shows the window again and marks video playback
     * off. Local audio is paused so it doesn't go on while the screen is hidden.
     */
    @Override
    public void onPause() {
        super.onPause();

        FloatWindowManager.getInstance().setPlayVideo(false);
        FloatWindowManager.getInstance().show(); //暂停可以显示

        if (mediaPlayer.isPlaying()){
            mediaPlayer.pause();
            mIvPlayTag.setImageResource(android.R.drawable.ic_media_play);
        }
    }






}
