/*
 * Builds a home screen from server-defined blocks: an activity card, then a sequence of story
 * modules, then a paged story grid at the bottom. requestData fetches the module list, and
 * initModel inflates one block at a time. Each block's story request calls initModel again from
 * its response with mNum advanced, so blocks are requested in order with one in flight, which lets
 * mCurrentModelIndex and mFilterList be shared safely between them. mFilterList gathers the
 * stories already placed so later modules skip them. Taps on covers and like buttons first run a
 * checkToken request before playing, prompting purchase or sending a like.
 */
package com.galdavik.mychild_tw.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.reflect.TypeToken;
import com.like.LikeButton;
import com.like.OnLikeListener;
import com.galdavik.lib.base.BaseMvpFragment;
import com.galdavik.lib.bean.ActiveBean;
import com.galdavik.lib.bean.FmCanListenBean;
import com.galdavik.lib.bean.HomeBean;
import com.galdavik.lib.bean.HomeModelBean;
import com.galdavik.lib.bean.StoryBean;
import com.galdavik.lib.bean.TemporaryMusicBean;
import com.galdavik.lib.dialog.BuyDialog;
import com.galdavik.lib.manage.StoryManager;
import com.galdavik.lib.manage.UserManage;
import com.galdavik.lib.myinterface.HomeRefreshInterface;
import com.galdavik.lib.myinterface.InterfaceManage;
import com.galdavik.lib.request.HttpClient;
import com.galdavik.lib.sp.Prefs;
import com.galdavik.lib.sp.key_string.UserKey;
import com.galdavik.lib.util.ActivityGoUtils;
import com.galdavik.lib.util.Attribute;
import com.galdavik.lib.util.NetworkUtils;
import com.galdavik.lib.util.SizeUtils;
import com.galdavik.lib.util.ToastUtils;
import com.galdavik.lib.util.ViewUtils;
import com.galdavik.lib.view.GlideRoundTransform;
import com.galdavik.lib.volley.MyRequest;
import com.galdavik.mychild_tw.R;
import com.galdavik.mychild_tw.activity.IndexActive;
import com.galdavik.mychild_tw.activity.LoginActive;
import com.galdavik.mychild_tw.activity.MusicPlayActive;
import com.galdavik.mychild_tw.activity.MyBuyActive;
import com.galdavik.mychild_tw.activity.home.ActiveDetailActivity;
import com.galdavik.mychild_tw.activity.home.StoryGradeActivity;
import com.galdavik.mychild_tw.activity.home.StoryListActivity;
import com.galdavik.mychild_tw.activity.me.SelectEmailTypeActivity;
import com.galdavik.mychild_tw.adapter.HomeAdapter;
import com.galdavik.mychild_tw.db.entity.RecentPlayMusicInfo;
import com.galdavik.mychild_tw.db.operation.RecentPlayMusicOperation;
import com.galdavik.mychild_tw.db.operation.UserOperation;
import com.galdavik.mychild_tw.dialog.BindEmailDialog;
import com.galdavik.mychild_tw.floatwindow.FloatWindowManager;
import com.galdavik.mychild_tw.music.service.AudioPlayer;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends BaseMvpFragment implements  OnRefreshLoadmoreListener, View.OnClickListener{

    public static final String TAG = "HomeFragment";

    private SmartRefreshLayout swipeRefreshLayout;
    RecyclerView mRv;
    private ImageView mIvActiveImg;
    private TextView mTvMore;
    /**
     * Stories of the bottom grid; a page-0 response replaces this list with the one just received,
     * and later pages are appended to it.
     */
    List<StoryBean> mRvList = new ArrayList<>();
    /**
     * Up to 4 stories of a number-4 module left after deduplication; all of them go into that
     * module's grid.
     */
    List<StoryBean> mRvList4 = new ArrayList<>();
    /**
     * Grid items of a number-5 module: positions 1 to 4 of mRvList5Temp, because position 0 is
     * shown as the featured card instead.
     */
    List<StoryBean> mRvList5 = new ArrayList<>();
    /**
     * First grid of a number-10 module, taken from positions 1 to 4 of mRvList10.
     */
    List<StoryBean> mRvList101 = new ArrayList<>();
    /**
     * Second grid of a number-10 module, taken from positions 6 to 9 of mRvList10.
     */
    List<StoryBean> mRvList102 = new ArrayList<>();
    /**
     * Every story placed by the modules built so far in the current build; filterData drops
     * incoming stories whose id is already here. Only onRefresh clears it, so all modules of one
     * chain share the same set.
     */
    List<StoryBean> mFilterList = new ArrayList<>();
    /**
     * Up to 10 deduplicated stories of a number-10 module; positions 0 and 5 feed the two featured
     * cards, the rest feed the two grids.
     */
    List<StoryBean> mRvList10 = new ArrayList<>();
    /**
     * Up to 5 deduplicated stories of a number-5 module, held here before being split into the
     * featured card and the grid.
     */
    List<StoryBean> mRvList5Temp = new ArrayList<>();
    private TextView mTvActiveName;
    private TextView mTvActiveDesc;
    private LinearLayout mLlActive;
    LinearLayout mLlLayoutContainer;
    RecyclerView mRv4;
    RecyclerView mRv5;
    private TextView mTvFiveMore;
    RecyclerView mRv101;
    RecyclerView mRv102;
    private TextView mTvTenMore;
    /**
     * Prefs key of the cached HomeBean that initView reads when there is no network.
     */
    private static final String MODEL_LIST = "model_list";
    /**
     * Prefs key of the cached first page of bottom-grid stories that the footer reads when there
     * is no network.
     */
    private static final String STORY_LIST = "story_list";
    private HomeBean homeBean;
    private ActiveBean activeBean;
    /**
     * Featured story of each number-5 block, keyed by the block's child index in
     * mLlLayoutContainer; the block's cover and like listeners read it back with the same index
     * captured when the block was inflated.
     */
    Map indexMap5 = new HashMap<>();
    /**
     * Story of the first featured card of each number-10 block, keyed by the block's child index.
     */
    Map indexMap101 = new HashMap<>();
    /**
     * Story of the second featured card of each number-10 block, keyed the same way; it stays
     * empty for a block whose module returned 5 stories or fewer.
     */
    Map indexMap102 = new HashMap<>();
    /**
     * Position in mHomeModelBeanList of the module being built; each module response increments it
     * and passes it to initModel. onRefresh resets it to 0.
     */
    private int mNum = 0;
    private List<HomeModelBean> mHomeModelBeanList = new ArrayList<>();
    private RequestOptions myOptions;
    /**
     * Bottom-grid page last requested; reset to 0 on refresh and by the footer, and incremented
     * before each load-more request.
     */
    private int page = 0;
    /**
     * Id of the current activity, sent to ActiveDetailActivity when the activity card is opened.
     */
    private String activeId;
    /**
     * Child index of the block whose story request is in flight; the response stores its featured
     * stories under this key. It matches that block because initModel inflates the next block only
     * after the response arrives.
     */
    private int mCurrentModelIndex;
    /**
     * Time of the last accepted tap on each featured cover; taps within FAST_CLICK_DELAY_TIME of
     * it are ignored.
     */
    private long lastClickTime5 = 0;
    private long lastClickTime101 = 0;
    private long lastClickTime102 = 0;
    /**
     * Time of the last accepted like or unlike on each featured card's button, one field per
     * button so the buttons do not block each other.
     */
    private long lastClickLike5 = 0;
    private long lastClickLike101 = 0;
    private long lastClickLike102 = 0;
    private static final int FAST_CLICK_DELAY_TIME = 500;
    private static final int FAST_REFRESH_DELAY_TIME = 3000;
    /**
     * Scratch flag used only inside filterData, reset for every incoming story.
     */
    private boolean isRepeat = false;
    /**
     * Time of the last refresh that went ahead; onRefresh ignores any refresh within
     * FAST_REFRESH_DELAY_TIME of it.
     */
    private long lastRefresh = 0;
    private BuyDialog buyDialog;
    /**
     * Last fmCanListen result, replaced on each successful response.
     */
    private FmCanListenBean fmCanListenBean = new FmCanListenBean();
    BindEmailDialog bindEmailDialog;
    /**
     * Static, so every instance of this fragment shares one queue; created on first use.
     */
    private static RequestQueue sRequestQueue;

    public static HomeFragment newInstance() {
        Bundle args = new Bundle();
        HomeFragment fragment = new HomeFragment();
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    protected void immersionInit() {
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_home;
    }

    @Override
    protected void initLogic() {

    }

    @Override
    public void initPresenter() {

    }

    @Override
    protected void getBundleExtras(Bundle extras) {
    }

    /**
     * Binds the views, registers listeners and picks the data source. With a network the module
     * chain starts in requestData; without one, the cached HomeBean fills the activity card and
     * the cached stories fill the bottom grid.
     */
    @Override
    protected void initView(View view) {
        swipeRefreshLayout = (SmartRefreshLayout)view.findViewById(R.id.swipeRefreshLayout2);
        // This fragment handles both pull-to-refresh and load-more; the autoRefresh calls set up
        // in listenerEvent also arrive in onRefresh.
        swipeRefreshLayout.setOnRefreshLoadmoreListener(this);
        mLlLayoutContainer = (LinearLayout)view.findViewById( R.id.ll_layout_container);
        mLlActive = (LinearLayout)view.findViewById(R.id.ll_active);
        mIvActiveImg = (ImageView)view.findViewById( R.id.iv_home_active_img);
        mTvActiveName = (TextView)view.findViewById( R.id.tv_home_active_name);
        mTvActiveDesc = (TextView)view.findViewById( R.id.tv_home_active_desc);
        listenerEvent();
        // Shared Glide options: the default head image while loading, then a GlideRoundTransform
        // with 4 as its argument; applied to every cover loaded on this screen.
        myOptions = new RequestOptions().placeholder(R.drawable.icon_head_default)
                .transform(new GlideRoundTransform(_mActivity, 4));
        if(NetworkUtils.isNetworkAvailable(getContext())){
            requestData();
        }else{
            // Written by requestData only when a response carried an activity, so it may be
            // missing on first use, in which case the card keeps its layout defaults.
            homeBean = Prefs.getObject(MODEL_LIST, HomeBean.class);
            if (homeBean != null) {
                mHomeModelBeanList.clear();
                activeBean = homeBean.getActivity();
                mHomeModelBeanList = homeBean.getModule();
            }
            if (activeBean != null) {
                mTvActiveName.setText(activeBean.getName());
                mTvActiveDesc.setText(activeBean.getDescription());
                activeId = activeBean.getId();
                // Card width is Attribute.x less 20 dp, and the height keeps a 345:188 ratio with
                // integer division; if Attribute.x is 1080 and 20 dp converts to 60 px, the width
                // is 1020 and the height 1020*188/345 = 555.
                int activeWidth = (int) (Attribute.x - SizeUtils.dp2px(_mActivity, 20));
                int height = activeWidth * 188 / 345;
                Log.e("HomeFragment", "activeWidth:" +activeWidth + ",height=" + height);
                ViewUtils.instance().setViewWH(mIvActiveImg, activeWidth, height);
                Glide.with(_mActivity).load(activeBean.getBig_cover_path()).apply(myOptions).into(mIvActiveImg);
            }
            // Because the index equals the module count, initModel goes straight to its footer
            // branch, so offline no module blocks are built and only the bottom grid appears, from
            // the STORY_LIST cache; the module list is emptied afterwards.
            initModel(mHomeModelBeanList.size());
            mHomeModelBeanList.clear();
        }
        Log.e("HomeFragment", "flag="+currenVersionLessThan29());
    }

    /**
     * True below API 29, or on API 29 and later while the app still runs with legacy external
     * storage; here the result is only logged.
     */
    public static boolean currenVersionLessThan29() {
        return Build.VERSION.SDK_INT < 29 || isExternalStorageLegacy();
    }

    /**
     * Environment.isExternalStorageLegacy exists only from API 29 (Q), so earlier releases return
     * false without calling it.
     */
    private static boolean isExternalStorageLegacy() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return Environment.isExternalStorageLegacy();
        }
        return false;
    }

    /**
     * Lazily creates the shared Volley queue from the application context, so the static queue
     * holds no reference to the activity that was current when it was built.
     */
    private RequestQueue getRequestQueue() {
        if (sRequestQueue == null) {
            sRequestQueue = Volley.newRequestQueue(_mActivity.getApplicationContext());
        }
        return sRequestQueue;
    }

    /**
     * Registers the activity card click and four callbacks with the InterfaceManage singleton;
     * payment success, login, logout and home refresh all call autoRefresh, which lands in
     * onRefresh and so passes its 3000 ms throttle.
     */
    private void listenerEvent() {
        mLlActive.setOnClickListener(this);
        InterfaceManage.getInstance().setPaySuccessCallbackList(() -> {
            swipeRefreshLayout.autoRefresh();
            Log.e("HomeFragment","autoRefresh");
        });
        InterfaceManage.getInstance().setLogInCallback(() -> {
            swipeRefreshLayout.autoRefresh();
        });

        InterfaceManage.getInstance().setOutLogInCallback(() -> {
            swipeRefreshLayout.autoRefresh();
        });

        InterfaceManage.getInstance().setHomeRefreshInterfaceList(new HomeRefreshInterface() {
            @Override
            public void homeRefresh() {
                swipeRefreshLayout.autoRefresh();
            }
        });
    }

    /**
     * Fetches the module list; on success it fills the activity card, caches the HomeBean and
     * starts the module chain at mNum, which is 0 on first load and after onRefresh.
     */
    private void requestData() {
        JSONObject param = new JSONObject();
        try {
            param.put("action", "moduleList");
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(this._mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            swipeRefreshLayout.finishRefresh();
            return;
        }

        // Shown here and hidden in either callback; module requests started later by the chain
        // also hide it if it is still up.
        progressDialog.show();
        RequestQueue requestQueue = getRequestQueue();
        // The parameters pass through HttpClient.getUrlWithV2 before being appended to
        // HttpClient.HTTPREQUEST, unlike the checkToken requests, which append the raw JSON text.
        String listUrl = HttpClient.HTTPREQUEST + HttpClient.getUrlWithV2(param);
        Log.e("HomeFragment", "url=" + listUrl);
        MyRequest stringRequest = new MyRequest(listUrl, response -> {
            // 获取成功的监听回调
            if (progressDialog.isShowing()) {
                progressDialog.hide();
            }
            Log.e("HomeFragment", "response:" + response);
            // Only result code 200 counts as success; any other code toasts the server's
            // description and closes the spinner as failed without building any block.
            if (jsonHandlerUtils.getResultCode(response) == 200) {
                homeBean = gson.fromJson(jsonHandlerUtils.toJsonObjectResult(response).toString(), new TypeToken<HomeBean>(){}.getType());
                if (homeBean != null) {
                    // The old list is cleared before the field is pointed at the module list of
                    // the response.
                    mHomeModelBeanList.clear();
                    activeBean = homeBean.getActivity();
                    mHomeModelBeanList = homeBean.getModule();
                }
                if (activeBean != null) {
                    mTvActiveName.setText(activeBean.getName());
                    mTvActiveDesc.setText(activeBean.getDescription());
                    activeId = activeBean.getId();
                    int activeWidth = (int) (Attribute.x - SizeUtils.dp2px(_mActivity, 20));
                    int height = activeWidth * 188 /345;
                    Log.e("HomeFragment", "width:"+ activeWidth + ",height=" + height);
                    ViewUtils.instance().setViewWH(mIvActiveImg, activeWidth, height);
                    Glide.with(_mActivity).load(activeBean.getBig_cover_path()).apply(myOptions).into(mIvActiveImg);
                    // Saved only inside this branch, so a response without an activity leaves the
                    // previous cache in Prefs untouched.
                    Prefs.putObject(MODEL_LIST, homeBean);
                }
                // The spinner closes as soon as the module list arrives, while the module blocks
                // keep loading one after another.
                swipeRefreshLayout.finishRefresh(true);
                // Starts the chain; each module response increments mNum and calls initModel again
                // until the footer is reached.
                initModel(mNum);
            } else {
                Toast.makeText(_mActivity, jsonHandlerUtils.toDescription(response), Toast.LENGTH_SHORT).show();
                swipeRefreshLayout.finishRefresh(false);
            }
        }, error -> {
            if (progressDialog.isShowing()) {
                progressDialog.hide();
            }
            ToastUtils.show(R.string.unknown_error);
            swipeRefreshLayout.finishRefresh(false);
        });
        requestQueue.add(stringRequest);
    }

    /**
     * Builds the block for module position index, or the footer once index reaches the module
     * count. A block is inserted at num, the current child count, so blocks stack in module order.
     * Only numbers "4", "5" and "10" add a block and fire a request, and the next call comes from
     * that request's response, so any other number adds nothing and makes no further call.
     */
    private void initModel(int index) {
        int num = mLlLayoutContainer.getChildCount();
        if (index < mHomeModelBeanList.size()) {
            HomeModelBean hmb = mHomeModelBeanList.get(index);
            // Number "4": a titled block with one two-column grid of up to 4 stories and a more
            // button.
            if (hmb.getNumber().equals("4")) {
                View view = View.inflate(getActivity(), R.layout.item_home_four_model, null);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                // Inserted at num, the current child count, which puts it after every block
                // already built.
                mLlLayoutContainer.addView(view,num,params);
                mRv4 = (RecyclerView)view.findViewById( R.id.rv_four_model);
                mTvMore = (TextView)view.findViewById(R.id.tv_more);
                // All three more buttons are handled by onClick, which opens StoryListActivity at
                // position 0.
                mTvMore.setOnClickListener(this);
                TextView tvModelTitle = (TextView)view.findViewById(R.id.tv_model_four_title);
                tvModelTitle.setText(hmb.getName());
                LinearLayout llFourContainer = (LinearLayout)view.findViewById(R.id.ll_model_four_container);
                // The grid container is shown or hidden in the response depending on whether any
                // story survives filterData.
                initData4(hmb.getId(), 4, llFourContainer);
                num++;
            } else if (hmb.getNumber().equals("5")) {
                View view = View.inflate(getActivity(), R.layout.item_home_five_model, null);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                mLlLayoutContainer.addView(view,num,params);
                LinearLayout llFiveContainer = (LinearLayout)view.findViewById(R.id.ll_model_five_container);
                mRv5 = (RecyclerView)view.findViewById( R.id.rv_five_model);
                mTvFiveMore = (TextView)view.findViewById(R.id.tv_model_five_more);
                mTvFiveMore.setOnClickListener(this);
                TextView tvModelTitle = (TextView)view.findViewById(R.id.tv_model_five_title);
                tvModelTitle.setText(hmb.getName());
                TextView tvMode5Name = (TextView)view.findViewById(R.id.tv_model_five_story_name);
                TextView tvMode5Desc = (TextView)view.findViewById(R.id.tv_model_five_story_desc);
                ImageView ivMode5Cover = (ImageView)view.findViewById(R.id.iv_model_five_img);
                ImageView ivMode5Pay = (ImageView)view.findViewById(R.id.iv_pay_tag);
                LikeButton likeButton = (LikeButton)view.findViewById(R.id.iv_like);
                ImageView iv=(ImageView)view.findViewById(R.id.iv_mark);
                // The cover uses the same Attribute.x less 20 dp width and 345:188 ratio as the
                // activity card.
                int width = (int) (Attribute.x - SizeUtils.dp2px(_mActivity, 20));
                int height = width * 188 / 345;
                Log.e("HomeFragment", "width:" + width + ",height=" + height);
                ViewUtils.instance().setViewWH(ivMode5Cover,width, height );
                // Set before the request so its response stores the featured story in indexMap5
                // under this block's child index.
                mCurrentModelIndex = num;
                // Captures this block's index for the listeners, because num changes and cannot be
                // used inside a lambda.
                int finalNum = num;
                ivMode5Cover.setOnClickListener(view1 -> {
                    Log.e("HomeFragment", "index=" + finalNum);
                    // Taps within 500 ms of the last accepted one are dropped: taps at 1000 ms and
                    // 1300 ms start one flow, and a third at 1600 ms is accepted again because 600
                    // ms have passed since 1000 ms.
                    if ((System.currentTimeMillis() - lastClickTime5) < FAST_CLICK_DELAY_TIME) {
                        return;
                    }
                    lastClickTime5 = System.currentTimeMillis();
                    // The featured story arrives later with the response; until then the lookup
                    // returns null and the tap does nothing.
                    StoryBean sb = (StoryBean)indexMap5.get(finalNum);
                    if( sb != null && sb.getId() != null && !TextUtils.isEmpty(sb.getId())) {
                        // A number-5 cover always needs login before checkToken(StoryBean); the
                        // is_listen shortcut that number-10 covers take is not applied here.
                        if(UserManage.instance().isLogin()){
                            checkToken(sb);
                        } else {
                            ActivityGoUtils.getInstance().readyGo(_mActivity, LoginActive.class);
                        }
                    }
                });
                // The LikeButton has already changed its look when liked or unLiked runs, so the
                // offline, logged-out and missing-story exits put it back: to unliked when a like
                // is refused and to liked when an unlike is refused.
                likeButton.setOnLikeListener(new OnLikeListener() {
                    @Override
                    public void liked(LikeButton likeButton) {
                        if (NetworkUtils.isNetworkAvailable(_mActivity)) {
                            if (UserManage.instance().isLogin()) {
                                Log.e("HomeFragment", "index=" + finalNum);
                                // lastClickLike5 is shared by liked and unLiked, so a like
                                // followed by an unlike within 500 ms sends only the like.
                                if ((System.currentTimeMillis() - lastClickLike5) < FAST_CLICK_DELAY_TIME) {
                                    return;
                                }
                                lastClickLike5 = System.currentTimeMillis();
                                StoryBean sb = (StoryBean)indexMap5.get(finalNum);
                                if (sb == null) {
                                    likeButton.setLiked(false);
                                    return;
                                }
                                // Flag 1 tells checkToken to put the button back to unliked if the
                                // session check fails; the like itself is sent afterwards by
                                // likeOrCancel.
                                checkToken(sb.getId(), likeButton, sb, 1);
                            } else {
                                likeButton.setLiked(false);
                                ActivityGoUtils.getInstance().readyGo(_mActivity, LoginActive.class);
                            }
                        } else {
                            likeButton.setLiked(false);
                            ToastUtils.show(R.string.unknown_error);
                        }
                    }

                    @Override
                    public void unLiked(LikeButton likeButton) {
                        if (NetworkUtils.isNetworkAvailable(_mActivity)) {
                            if (UserManage.instance().isLogin()) {
                                Log.e("HomeFragment", "index=" + finalNum);
                                if ((System.currentTimeMillis() - lastClickLike5) < FAST_CLICK_DELAY_TIME) {
                                    return;
                                }
                                lastClickLike5 = System.currentTimeMillis();
                                StoryBean sb = (StoryBean)indexMap5.get(finalNum);
                                if (sb == null) {
                                    likeButton.setLiked(true);
                                    return;
                                }
                                // Flag 0 tells checkToken to put the button back to liked if the
                                // session check fails.
                                checkToken(sb.getId(), likeButton,sb, 0);
                            } else {
                                likeButton.setLiked(true);
                                ActivityGoUtils.getInstance().readyGo(_mActivity, LoginActive.class);
                            }
                        } else {
                            likeButton.setLiked(true);
                            ToastUtils.show(R.string.unknown_error);
                        }

                    }
                });
                initData5(hmb.getId(), 5, tvMode5Name, tvMode5Desc, ivMode5Cover, ivMode5Pay, llFiveContainer, likeButton, iv);
                num++;
            } else if (hmb.getNumber().equals("10")) {
                View view = View.inflate(getActivity(), R.layout.item_home_ten_model, null);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                mLlLayoutContainer.addView(view,num,params);
                mRv101 = (RecyclerView)view.findViewById( R.id.rv_ten_model_1);
                mRv102 = (RecyclerView)view.findViewById( R.id.rv_ten_model_2);
                mTvTenMore = (TextView)view.findViewById(R.id.tv_model_ten_more);
                mTvTenMore.setOnClickListener(this);
                TextView tvModelTitle = (TextView)view.findViewById(R.id.tv_model_ten_title);
                tvModelTitle.setText(hmb.getName());
                LinearLayout llTenContainer = (LinearLayout)view.findViewById(R.id.ll_model_ten_container);
                LinearLayout tenLayout1 = (LinearLayout)view.findViewById(R.id.ll_model_ten_1);
                LinearLayout tenLayout2 = (LinearLayout)view.findViewById(R.id.ll_model_ten_2);
                TextView tvMode101Name = (TextView)view.findViewById(R.id.tv_model_ten_story_name1);
                TextView tvMode101Desc = (TextView)view.findViewById(R.id.tv_model_ten_story_desc1);
                ImageView ivMode101Cover = (ImageView)view.findViewById(R.id.iv_model_ten_img1);
                TextView tvMode102Name = (TextView)view.findViewById(R.id.tv_model_ten_story_name2);
                TextView tvMode102Desc = (TextView)view.findViewById(R.id.tv_model_ten_story_desc2);
                ImageView ivMode102Cover = (ImageView)view.findViewById(R.id.iv_model_ten_img2);
                ImageView ivMode101Pay = (ImageView)view.findViewById(R.id.iv_pay_tag);
                ImageView ivMode102Pay = (ImageView)view.findViewById(R.id.iv_pay_tag2);
                // Both featured cards of this block use the same captured index; indexMap101 and
                // indexMap102 tell them apart.
                int finalNum1 = num;
                LikeButton likeButton1 = (LikeButton)view.findViewById(R.id.iv_like);
                LikeButton likeButton2 = (LikeButton)view.findViewById(R.id.iv_like2);
                ImageView iv1=(ImageView)view.findViewById(R.id.iv_mark);
                ImageView iv2=(ImageView)view.findViewById(R.id.iv_mark2);
                // Set before the request so the response stores both featured stories under this
                // block's index.
                mCurrentModelIndex = num;
                ivMode101Cover.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if ((System.currentTimeMillis() - lastClickTime101) < FAST_CLICK_DELAY_TIME) {
                            return;
                        }
                        lastClickTime101 = System.currentTimeMillis();
                        StoryBean sb = (StoryBean)indexMap101.get(finalNum1);
                        if (sb.getId() != null && !TextUtils.isEmpty(sb.getId().toString())) {
                            // Stories with is_listen "1" go to whereToGo at once, without login or
                            // session check; the rest need login and then pass through
                            // checkToken(StoryBean).
                            if(sb.getIs_listen().equals("1")){
                                whereToGo(sb);
                            }else{
                                if(UserManage.instance().isLogin()){
                                    checkToken(sb);
                                }else {
                                    ActivityGoUtils.getInstance().readyGo(_mActivity, LoginActive.class);
                                }
                            }
                        }
                    }
                });
                ivMode102Cover.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if ((System.currentTimeMillis() - lastClickTime102) < FAST_CLICK_DELAY_TIME) {
                            return;
                        }
                        lastClickTime102 = System.currentTimeMillis();
                        StoryBean sb = (StoryBean)indexMap102.get(finalNum1);
                        if( sb != null && sb.getId() != null && !TextUtils.isEmpty(sb.getId().toString())) {
                            if(sb.getIs_listen().equals("1")){
                                whereToGo(sb);
                            }else{
                                if(UserManage.instance().isLogin()){
                                    checkToken(sb);
                                }else {
                                    ActivityGoUtils.getInstance().readyGo(_mActivity, LoginActive.class);
                                }
                            }
                        }
                    }
                });
                // Like button of the first featured card; it reads indexMap101 and has its own
                // debounce time, lastClickLike101.
                likeButton1.setOnLikeListener(new OnLikeListener() {
                    @Override
                    public void liked(LikeButton likeButton) {
                        if (NetworkUtils.isNetworkAvailable(_mActivity)) {
                            if (UserManage.instance().isLogin()) {
                                Log.e("HomeFragment", "index=" + finalNum1);
                                if ((System.currentTimeMillis() - lastClickLike101) < FAST_CLICK_DELAY_TIME) {
                                    return;
                                }
                                lastClickLike101 = System.currentTimeMillis();
                                StoryBean sb = (StoryBean)indexMap101.get(finalNum1);
                                checkToken(sb.getId(), likeButton, sb, 1);
                            } else {
                                likeButton.setLiked(false);
                                ActivityGoUtils.getInstance().readyGo(_mActivity, LoginActive.class);
                            }
                        } else {
                            likeButton.setLiked(false);
                            ToastUtils.show(R.string.unknown_error);
                        }
                    }

                    @Override
                    public void unLiked(LikeButton likeButton) {
                        if (NetworkUtils.isNetworkAvailable(_mActivity)) {
                            if (UserManage.instance().isLogin()) {
                                Log.e("HomeFragment", "index=" + finalNum1);
                                if ((System.currentTimeMillis() - lastClickLike101) < FAST_CLICK_DELAY_TIME) {
                                    return;
                                }
                                lastClickLike101 = System.currentTimeMillis();
                                StoryBean sb = (StoryBean)indexMap101.get(finalNum1);
                                checkToken(sb.getId(), likeButton,sb, 0);
                            } else {
                                likeButton.setLiked(true);
                                ActivityGoUtils.getInstance().readyGo(_mActivity, LoginActive.class);
                            }
                        } else {
                            likeButton.setLiked(true);
                            ToastUtils.show(R.string.unknown_error);
                        }

                    }
                });

                // Like button of the second featured card; it reads indexMap102, so before the
                // response or for a short module the lookup is null and the tap is reverted.
                likeButton2.setOnLikeListener(new OnLikeListener() {
                    @Override
                    public void liked(LikeButton likeButton) {
                        if (NetworkUtils.isNetworkAvailable(_mActivity)) {
                            if (UserManage.instance().isLogin()) {
                                if ((System.currentTimeMillis() - lastClickLike102) < FAST_CLICK_DELAY_TIME) {
                                    return;
                                }
                                lastClickLike102 = System.currentTimeMillis();
                                StoryBean sb = (StoryBean)indexMap102.get(finalNum1);
                                if (sb == null) {
                                    likeButton.setLiked(false);
                                    return;
                                }
                                checkToken(sb.getId(), likeButton,sb, 1);
                            } else {
                                likeButton.setLiked(false);
                                ActivityGoUtils.getInstance().readyGo(_mActivity, LoginActive.class);
                            }
                        } else {
                            likeButton.setLiked(false);
                            ToastUtils.show(R.string.unknown_error);
                        }
                    }

                    @Override
                    public void unLiked(LikeButton likeButton) {
                        if (NetworkUtils.isNetworkAvailable(_mActivity)) {
                            if (UserManage.instance().isLogin()) {
                                if ((System.currentTimeMillis() - lastClickLike102) < FAST_CLICK_DELAY_TIME) {
                                    return;
                                }
                                lastClickLike102 = System.currentTimeMillis();
                                StoryBean sb = (StoryBean)indexMap102.get(finalNum1);
                                if (sb == null) {
                                    likeButton.setLiked(true);
                                    return;
                                }
                                checkToken(sb.getId(), likeButton,sb, 0);
                            } else {
                                likeButton.setLiked(true);
                                ActivityGoUtils.getInstance().readyGo(_mActivity, LoginActive.class);
                            }
                        } else {
                            likeButton.setLiked(true);
                            ToastUtils.show(R.string.unknown_error);
                        }

                    }
                });
                // Hands every view the response fills to the shared request; the two grid
                // containers are shown or hidden there from the grid sizes.
                initData101(hmb.getId(), 10, tvMode101Name, tvMode101Desc, ivMode101Cover, tvMode102Name, tvMode102Desc, ivMode102Cover, ivMode101Pay, ivMode102Pay, llTenContainer, tenLayout1, tenLayout2, likeButton1, likeButton2, iv1, iv2);
                num++;
            }
        }
        // Footer with the paged bottom grid, added once index reaches the module count; it is
        // inserted after all blocks, so it ends the container.
        if (index == mHomeModelBeanList.size()) {
            View view = View.inflate(getActivity(), R.layout.item_home_footer, null);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            mLlLayoutContainer.addView(view,num,params);
            mRv = (RecyclerView)view.findViewById( R.id.rv);
            if(NetworkUtils.isNetworkAvailable(getContext())){
                // Online, the grid starts again at page 0; offline it shows the first page cached
                // by initData, or stays empty when nothing was cached.
                page = 0;
                initData(page);
            }else{
                StoryManager storyManager = Prefs.getObject(STORY_LIST, StoryManager.class);
                if (storyManager != null) {
                    mRvList = storyManager.getStoryBeans();
                    Log.e("HomeFragment", "mrvlist.size="+mRvList.size());
                    initAdapter();
                }
            }
        }
    }

    /**
     * Checks the session before a like or unlike: result 200 sends the change through
     * likeOrCancel; any other code, or a network error, puts the button back according to flag (0
     * back to liked, 1 back to unliked). Other flag values leave the button as it is.
     */
    private void checkToken(String storyId, LikeButton likeButton, StoryBean sb, int flag) {
        JSONObject param = new JSONObject();
        try {
            param.put("action", "checkToken");
            // User id and token come from UserManage; if a JSONException is thrown, a toast is
            // shown but the request is still sent with the fields added so far.
            param.put("user_id", UserManage.instance().getUserBean().getId());
            param.put("token",UserManage.instance().getUserBean().getToken());
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
        }
        RequestQueue requestQueue = getRequestQueue();
        // The raw JSON text is appended to HttpClient.HTTPREQUEST here rather than passed through
        // getUrlWithV2, and only the base URL is logged.
        String stringUrl = HttpClient.HTTPREQUEST + param.toString();
        Log.e("HomeFragment", "url=" + HttpClient.HTTPREQUEST);
        MyRequest stringRequest = new MyRequest(stringUrl, response -> {
            Log.e("HomeFragment", "response=" + response );
            if (jsonHandlerUtils.getResultCode(response) == 200) {
                likeOrCancel(storyId, likeButton,sb);
            } else {
                if (flag == 0) {
                    likeButton.setLiked(true);
                } else if (flag == 1) {
                    likeButton.setLiked(false);
                }
                // A failed session check also blanks the "alias" preference.
                Prefs.putString("alias", "");
            }
        }, error -> {
            if (flag == 0) {
                likeButton.setLiked(true);
            } else if (flag == 1) {
                likeButton.setLiked(false);
            }
            Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
        });
        requestQueue.add(stringRequest);
    }

    /**
     * Session check before opening a story. With result 200, an EMAIL_BIND of 1 leads to whereToGo
     * for is_listen "1" stories or a purchase dialog for the rest, and any other EMAIL_BIND value
     * opens the bind-email dialog. With another code, is_listen "1" stories still open and the
     * rest send the user to login. A network error only shows a toast.
     */
    private void checkToken(StoryBean sb) {
        JSONObject param = new JSONObject();
        try {
            param.put("action", "checkToken");
            param.put("user_id", UserManage.instance().getUserBean().getId());
            param.put("token",UserManage.instance().getUserBean().getToken());
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
        }
        RequestQueue requestQueue = getRequestQueue();
        String stringUrl = HttpClient.HTTPREQUEST + param.toString();
        Log.e("HomeFragment", "url=" + HttpClient.HTTPREQUEST);
        MyRequest stringRequest = new MyRequest(stringUrl, response -> {
            Log.e("HomeFragment", "response=" + response );
            if (jsonHandlerUtils.getResultCode(response) == 200) {
                int flag = Prefs.getInt(UserKey.EMAIL_BIND,-1);
                if (flag == 1) {
                    if (sb.getIs_listen().equals("1")) {
                        whereToGo(sb);
                    } else {
                        // Button 1 opens MyBuyActive with the story id and type "4"; button 2
                        // calls InterfaceManage's getHomeRefreshInterfaceList; both then dismiss
                        // the dialog.
                        buyDialog = new BuyDialog(_mActivity,  R.style.common_dialog, getString(R.string.buy_tips), (dialog, which) -> {
                            if (which == 1) {
                                Bundle bundle = new Bundle();
                                bundle.putString("id", sb.getId());
                                bundle.putString("type", "4");
                                ActivityGoUtils.getInstance().readyGo(_mActivity, MyBuyActive.class, bundle);
                                dialog.dismiss();
                            } else if (which == 2) {
                                InterfaceManage.getInstance().getHomeRefreshInterfaceList();
                                dialog.dismiss();
                            }
                        });
                        buyDialog.show();
                    }
                } else {
                    // The channel stored in Prefs goes to showBindDialog, which hands it on to
                    // SelectEmailTypeActivity when the user continues.
                    showBindDialog(Prefs.getString(UserKey.CHANNEL,""));
                }
            } else {
                if (sb.getIs_listen().equals("1")) {
                    whereToGo(sb);
                } else {
                    ActivityGoUtils.getInstance().readyGo(_mActivity, LoginActive.class);
                }
            }
        }, error -> {
            Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
        });
        requestQueue.add(stringRequest);
    }

    /**
     * Loads one page of the bottom grid with the storyList action, an empty keyword and label id
     * "-1". Page 0 replaces mRvList and rewrites the STORY_LIST cache; later pages are appended.
     * Each success rebuilds the grid adapter through initAdapter; failures only toast.
     */
    private void initData(int page) {
        JSONObject param = new JSONObject();
        try {
            param.put("action", "storyList");
            param.put("keyword","");
            param.put("label_id","-1");
            param.put("page", page);
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            return;
        }
        // Guarded because the module chain may still have the dialog up when the footer requests
        // page 0.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        RequestQueue requestQueue = getRequestQueue();
        String listUrl = HttpClient.HTTPREQUEST + HttpClient.getUrlWithV2(param);
        Log.e("HomeFragment", "url=" + listUrl);
        int finalPage = page;
        MyRequest stringRequest = new MyRequest(listUrl, response -> {
            // 获取成功的监听回调
            if (progressDialog.isShowing()) {
                progressDialog.hide();
            }
            Log.e("HomeFragment", "response:" + response);
            if (jsonHandlerUtils.getResultCode(response) == 200) {
                // The StoryManager singleton keeps the page just received; mRvList then points at
                // that list on page 0 or copies from it on later pages.
                StoryManager.getInstance().setStoryBeans(gson.fromJson(jsonHandlerUtils.toJsonArrayResult(response).toString(), new TypeToken<List<StoryBean>>(){}.getType()));
                if (finalPage == 0) {
                    // The old list is emptied before mRvList is pointed at the singleton's new
                    // list.
                    mRvList.clear();
                    mRvList = StoryManager.getInstance().getStoryBeans();
                    // The cache is a separate StoryManager parsed from the result object, with its
                    // story list set from the result array, so the offline footer can read the
                    // stories back with getStoryBeans.
                    StoryManager storyManager = gson.fromJson(jsonHandlerUtils.toJsonObjectResult(response).toString(),  new TypeToken<StoryManager>(){}.getType());
                    storyManager.setStoryBeans(gson.fromJson(jsonHandlerUtils.toJsonArrayResult(response).toString(), new TypeToken<List<StoryBean>>(){}.getType()));
                    Prefs.putObject(STORY_LIST,storyManager);
                } else {
                    mRvList.addAll(StoryManager.getInstance().getStoryBeans());
                }
                initAdapter();
            } else {
                Toast.makeText(_mActivity, jsonHandlerUtils.toDescription(response), Toast.LENGTH_SHORT).show();
            }
        }, error -> {
            // 获取失败
            if (progressDialog.isShowing()) {
                progressDialog.hide();
            }
            ToastUtils.show(R.string.unknown_error);
        });
        requestQueue.add(stringRequest);
    }

    /**
     * A number-4 module only uses its grid container, so every other view slot of the shared
     * request is null.
     */
    private void initData4(String moduleId, int moduleNumber, LinearLayout llFourContainer) {
        initModelListData( moduleId,  moduleNumber,  null,  null,  null,  null,  null, null, null, null, llFourContainer, null, null, null, null, null, null, null,null, null );
    }

    /**
     * A number-5 module passes its featured card views, pay tag, like button, badge and grid
     * container; the number-10 slots are null.
     */
    private void initData5(String moduleId, int moduleNumber, TextView tvModelName, TextView tvModelDesc, ImageView ivModelImg, ImageView ivModelPay, LinearLayout llFiveContainer, LikeButton likeButton, ImageView iv) {
        initModelListData( moduleId,  moduleNumber,  tvModelName,  tvModelDesc,  ivModelImg,  null,  null, null, ivModelPay, null,  null, llFiveContainer, likeButton, null, null,null, null, null, iv, null );
    }

    /**
     * A number-10 module passes the views of both featured cards, both grids and their container;
     * the number-4 and number-5 slots are null.
     */
    private void initData101(String moduleId, int moduleNumber, TextView tvModel1Name, TextView tvModel1Desc, ImageView ivModel1Img, TextView tvModel2Name, TextView tvModel2Desc, ImageView ivModel2Img, ImageView ivModel1Pay, ImageView ivModel2Pay, LinearLayout llLayoutContainer, LinearLayout tenLayout1, LinearLayout tenLayout2, LikeButton likeButton1, LikeButton likeButton2, ImageView iv1, ImageView iv2) {
        initModelListData( moduleId,  moduleNumber,  tvModel1Name,  tvModel1Desc,  ivModel1Img,  tvModel2Name,  tvModel2Desc, ivModel2Img, ivModel1Pay, ivModel2Pay,null, null, null, llLayoutContainer,tenLayout1 , tenLayout2, likeButton1, likeButton2,iv1,iv2);
    }

    /**
     * Shared story request for every module type: the moduleStoryList action for moduleId at page
     * 0. moduleNumber picks the response branch, and only the views that branch touches are
     * non-null. Each branch runs filterData against mFilterList, fills its views, records its
     * stories in mFilterList, then increments mNum and calls initModel for the next module. On a
     * network error or a code other than 200 the chain stops there and the refresh is marked
     * failed.
     */
    private void initModelListData(String moduleId, int moduleNumber, TextView tvModel1Name, TextView tvModel1Desc, ImageView ivModel1Img, TextView tvModel2Name, TextView tvModel2Desc, ImageView ivModel2Img, ImageView ivModel1Pay, ImageView ivModel2Pay, LinearLayout llFourContainer, LinearLayout llFiveContainer, LikeButton likeButton, LinearLayout llLayoutContainer, LinearLayout tenLayout1, LinearLayout tenLayout2, LikeButton likeButton1, LikeButton likeButton2, ImageView iv1, ImageView iv2) {
        JSONObject param = new JSONObject();
        try {
            param.put("action", "moduleStoryList");
            param.put("module_id", moduleId);
            param.put("page", 0);
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            swipeRefreshLayout.finishRefresh();
            return;
        }
        RequestQueue requestQueue = getRequestQueue();
        String listUrl = HttpClient.HTTPREQUEST + HttpClient.getUrlWithV2(param);
        Log.e("HomeFragment", "url=" + listUrl);
        Response.ErrorListener errorListener = error -> {
            // 获取失败
            if (progressDialog.isShowing()) {
                progressDialog.hide();
            }
            ToastUtils.show(R.string.unknown_error);
            swipeRefreshLayout.finishRefresh(false);
        };
        MyRequest stringRequest = new MyRequest(listUrl, response -> {
            // 获取成功的监听回调
            if (progressDialog.isShowing()) {
                progressDialog.hide();
            }
            Log.e("HomeFragment", "response:" + response);
            if (jsonHandlerUtils.getResultCode(response) == 200) {
                if (moduleNumber == 4) {
                    mRvList4.clear();
                    // Shown first, then hidden below if no story survives filterData.
                    llFourContainer.setVisibility(View.VISIBLE);
                    filterData(gson.fromJson(jsonHandlerUtils.toJsonArrayResult(response).toString(), new TypeToken<List<StoryBean>>(){}.getType()), 4);
                    if (mRvList4.size() > 0) {
                        // mRvList4 holds at most 4 stories after filterData, so each of them is
                        // recorded in mFilterList for the modules that follow.
                        for (int i = 0; i < mRvList4.size(); i++) {
                            if (i == 4) {
                                break;
                            } else {
                                mFilterList.add(mRvList4.get(i));
                            }
                        }
                    } else {
                        llFourContainer.setVisibility(View.GONE);
                    }
                    initAdapter4();
                    mNum++;
                    initModel(mNum);
                } else if (moduleNumber == 5) {
                    // Both lists are cleared because the same fields serve every number-5 block of
                    // the page.
                    mRvList5.clear();
                    mRvList5Temp.clear();
                    filterData(gson.fromJson(jsonHandlerUtils.toJsonArrayResult(response).toString(), new TypeToken<List<StoryBean>>(){}.getType()), 5);
                    if (mRvList5Temp.size() > 0) {
                        // Position 0 becomes the featured card and is stored under the current
                        // block's index for that block's click and like listeners.
                        indexMap5.put(mCurrentModelIndex, mRvList5Temp.get(0));
                        tvModel1Name.setText(mRvList5Temp.get(0).getName());
                        tvModel1Desc.setText(mRvList5Temp.get(0).getDescription());
                        // Type "1", "2" and "3" pick the music, video and album badge; any other
                        // type hides the badge.
                        if(mRvList5Temp.get(0).getType().equals("1")){
                            iv1.setVisibility(View.VISIBLE);
                            iv1.setImageResource(R.mipmap.icon_single_music);
                        }else if(mRvList5Temp.get(0).getType().equals("2")){
                            iv1.setVisibility(View.VISIBLE);
                            iv1.setImageResource(R.mipmap.icon_video_play);
                        }else if(mRvList5Temp.get(0).getType().equals("3")){
                            iv1.setVisibility(View.VISIBLE);
                            iv1.setImageResource(R.mipmap.icon_story_album);
                        }else{
                            iv1.setVisibility(View.GONE);
                        }
                        Glide.with(_mActivity).load(mRvList5Temp.get(0).getBig_cover_path()).apply(myOptions).into(ivModel1Img);
                        // The pay tag shows unless is_buy is "1", and the like button is on unless
                        // is_like is "0".
                        if (mRvList5Temp.get(0).getIs_buy().equals("1")) {
                            ivModel1Pay.setVisibility(View.GONE);
                        } else {
                            ivModel1Pay.setVisibility(View.VISIBLE);
                        }
                        if (mRvList5Temp.get(0).getIs_like().equals("0")) {
                            likeButton.setLiked(false);
                        } else {
                            likeButton.setLiked(true);
                        }
                        mFilterList.add(mRvList5Temp.get(0));
                    }
                    // Positions after the featured one fill the grid and are recorded in
                    // mFilterList; 3 surviving stories give the card plus a grid of 2, and 1 story
                    // gives the card with the grid hidden.
                    for (int i = 1; i < mRvList5Temp.size(); i++) {
                        if (i == 5) {
                            break;
                        } else {
                            mRvList5.add(mRvList5Temp.get(i));
                            mFilterList.add(mRvList5Temp.get(i));
                        }
                    }
                    if (mRvList5.size() > 0) {
                        llFiveContainer.setVisibility(View.VISIBLE);
                    } else {
                        llFiveContainer.setVisibility(View.GONE);
                    }
                    initAdapter5();
                    mNum++;
                    initModel(mNum);
                } else if (moduleNumber == 10) {
                    Log.e("HomeFragment", "response10:");
                    mRvList101.clear();
                    mRvList102.clear();
                    mRvList10.clear();
                    filterData(gson.fromJson(jsonHandlerUtils.toJsonArrayResult(response).toString(), new TypeToken<List<StoryBean>>(){}.getType()), 10);
                    // More than 5 stories fill both featured cards from positions 0 and 5; 1 to 5
                    // stories fill only the first card and leave the second card's views as
                    // inflated.
                    if (mRvList10.size() > 5) {
                        indexMap101.put(mCurrentModelIndex, mRvList10.get(0));
                        indexMap102.put(mCurrentModelIndex, mRvList10.get(5));
                        tvModel1Name.setText(mRvList10.get(0).getName());
                        tvModel1Desc.setText(mRvList10.get(0).getDescription());
                        if(mRvList10.get(0).getType().equals("1")){
                            iv1.setVisibility(View.VISIBLE);
                            iv1.setImageResource(R.mipmap.icon_single_music);
                        }else if(mRvList10.get(0).getType().equals("2")){
                            iv1.setVisibility(View.VISIBLE);
                            iv1.setImageResource(R.mipmap.icon_video_play);
                        }else if(mRvList10.get(0).getType().equals("3")){
                            iv1.setVisibility(View.VISIBLE);
                            iv1.setImageResource(R.mipmap.icon_story_album);
                        }else{
                            iv1.setVisibility(View.GONE);
                        }
                        // Both covers use the Attribute.x less 20 dp width and 345:188 ratio of
                        // the activity card.
                        int getWidth = (int) (Attribute.x - SizeUtils.dp2px(_mActivity, 20));
                        int getHeight = getWidth *188 /345;
                        Log.e("HomeFragment", "width:"+getWidth + ",height=" + getHeight);
                        ViewUtils.instance().setViewWH(ivModel1Img, getWidth, getHeight);
                        ViewUtils.instance().setViewWH(ivModel2Img, getWidth, getHeight);
                        Glide.with(_mActivity).load(mRvList10.get(0).getBig_cover_path()).apply(myOptions).into(ivModel1Img);
                        tvModel2Name.setText(mRvList10.get(5).getName());
                        tvModel2Desc.setText(mRvList10.get(5).getDescription());
                        if(mRvList10.get(5).getType().equals("1")){
                            iv2.setVisibility(View.VISIBLE);
                            iv2.setImageResource(R.mipmap.icon_single_music);
                        }else if(mRvList10.get(5).getType().equals("2")){
                            iv2.setVisibility(View.VISIBLE);
                            iv2.setImageResource(R.mipmap.icon_video_play);
                        }else if(mRvList10.get(5).getType().equals("3")){
                            iv2.setVisibility(View.VISIBLE);
                            iv2.setImageResource(R.mipmap.icon_story_album);
                        }else{
                            iv2.setVisibility(View.GONE);
                        }
                        Glide.with(_mActivity).load(mRvList10.get(5).getBig_cover_path()).apply(myOptions).into(ivModel2Img);
                        // Pay tags and like states follow the same rules as the number-5 card: the
                        // tag shows unless is_buy is "1", and the like is on unless is_like is
                        // "0".
                        if (mRvList10.get(0).getIs_buy().equals("1")) {
                            ivModel1Pay.setVisibility(View.GONE);
                        } else {
                            ivModel1Pay.setVisibility(View.VISIBLE);
                        }
                        if (mRvList10.get(5).getIs_buy().equals("1")) {
                            ivModel2Pay.setVisibility(View.GONE);
                        } else {
                            ivModel2Pay.setVisibility(View.VISIBLE);
                        }
                        if (mRvList10.get(0).getIs_like().equals("0")) {
                            likeButton1.setLiked(false);
                        } else {
                            likeButton1.setLiked(true);
                        }
                        if (mRvList10.get(5).getIs_like().equals("0")) {
                            likeButton2.setLiked(false);
                        } else {
                            likeButton2.setLiked(true);
                        }
                    } else if (mRvList10.size() > 0) {
                        indexMap101.put(mCurrentModelIndex, mRvList10.get(0));
                        tvModel1Name.setText(mRvList10.get(0).getName());
                        tvModel1Desc.setText(mRvList10.get(0).getDescription());
                        if(mRvList10.get(0).getType().equals("1")){
                            iv1.setVisibility(View.VISIBLE);
                            iv1.setImageResource(R.mipmap.icon_single_music);
                        }else if(mRvList10.get(0).getType().equals("2")){
                            iv1.setVisibility(View.VISIBLE);
                            iv1.setImageResource(R.mipmap.icon_video_play);
                        }else if(mRvList10.get(0).getType().equals("3")){
                            iv1.setVisibility(View.VISIBLE);
                            iv1.setImageResource(R.mipmap.icon_story_album);
                        }else{
                            iv1.setVisibility(View.GONE);
                        }
                        int getWidth = (int) (Attribute.x - SizeUtils.dp2px(_mActivity, 20));
                        int getHeight = getWidth *188 /345;
                        Log.e("HomeFragment", "width:"+getWidth + ",height=" + getHeight);
                        ViewUtils.instance().setViewWH(ivModel1Img, getWidth, getHeight);
                        Glide.with(_mActivity).load(mRvList10.get(0).getBig_cover_path()).apply(myOptions).into(ivModel1Img);
                        if (mRvList10.get(0).getIs_buy().equals("1")) {
                            ivModel1Pay.setVisibility(View.GONE);
                        } else {
                            ivModel1Pay.setVisibility(View.VISIBLE);
                        }
                        if (mRvList10.get(0).getIs_like().equals("0")) {
                            likeButton1.setLiked(false);
                        } else {
                            likeButton1.setLiked(true);
                        }
                    }

                    // Positions 0 and 5 are kept out of the grids because they are shown as the
                    // featured cards. For example, 8 stories give positions 1 to 4 in the first
                    // grid and 6 and 7 in the second.
                    for (int i = 0; i < mRvList10.size(); i++) {
                        // Every story of mRvList10, featured ones included, is recorded in
                        // mFilterList so later modules skip them.
                        mFilterList.add(mRvList10.get(i));
                        if (i != 0 && i != 5) {
                            if (i >= 10) {
                                break;
                            }
                            if (i < 5) {
                                mRvList101.add(mRvList10.get(i));
                            } else {
                                mRvList102.add(mRvList10.get(i));
                            }
                        }
                    }
                    // The whole block body is hidden when the module returned no story after
                    // deduplication.
                    if (mRvList10.size() > 0) {
                        llLayoutContainer.setVisibility(View.VISIBLE);
                    } else {
                        llLayoutContainer.setVisibility(View.GONE);
                    }
                    // Each grid section is shown only when it received at least one story; 6
                    // stories, for example, show the first grid with 4 and the second grid with
                    // none.
                    if (mRvList101.size() > 0) {
                        tenLayout1.setVisibility(View.VISIBLE);
                    } else {
                        tenLayout1.setVisibility(View.GONE);
                    }
                    if (mRvList102.size() > 0) {
                        tenLayout2.setVisibility(View.VISIBLE);
                    } else {
                        tenLayout2.setVisibility(View.GONE);
                    }
                    initAdapter101();
                    initAdapter102();
                    mNum++;
                    initModel(mNum);
                }
                // Closes the spinner after each module response, while the chain has already moved
                // on to the next module.
                swipeRefreshLayout.finishRefresh(true);
            } else {
                Toast.makeText(_mActivity, jsonHandlerUtils.toDescription(response), Toast.LENGTH_SHORT).show();
                swipeRefreshLayout.finishRefresh(false);
            }
        }, errorListener);
        requestQueue.add(stringRequest);
    }

    /**
     * Copies stories from list into the list for type (mRvList4, mRvList5Temp or mRvList10),
     * skipping any whose id is already in mFilterList and stopping once the cap of 4, 5 or 10 is
     * reached. With type 4, ids A B C D E F and B already placed, the result is A C D E and the
     * loop stops at F. Other type values add nothing. The target list is not cleared here, so
     * callers clear it first.
     */
    private void filterData(List<StoryBean> list, int type) {
        isRepeat = false;
        for (int i = 0; i < list.size(); i++) {
            isRepeat = false;
            for (int j = 0; j < mFilterList.size(); j++) {
                if (list.get(i).getId().equals(mFilterList.get(j).getId())) {
                    isRepeat = true;
                    break;
                }
            }
            if (!isRepeat) {
                if (type == 4) {
                    if (mRvList4.size() < 4) {
                        mRvList4.add(list.get(i));
                    } else {
                        break;
                    }
                } else if (type == 5) {
                    if (mRvList5Temp.size() < 5) {
                        mRvList5Temp.add(list.get(i));
                    } else {
                        break;
                    }
                } else if (type == 10) {
                    if (mRvList10.size() < 10) {
                        mRvList10.add(list.get(i));
                    } else {
                        break;
                    }
                }
            }
        }
    }

    /**
     * Each call builds a new two-column grid manager and a new HomeAdapter over mRvList, replacing
     * any adapter set before; nested scrolling is off so the grid scrolls with the page around it,
     * and it is made non-focusable.
     */
    private void initAdapter() {
        GridLayoutManager manager = new GridLayoutManager(getContext(), 2);
        mRv.setLayoutManager(manager);
        HomeAdapter adapter = new HomeAdapter(_mActivity, mRvList);
        mRv.setNestedScrollingEnabled(false);
        mRv.setFocusable(false);
        mRv.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }


    /**
     * Same setup for the number-4 grid over mRvList4, rebuilt on every response of that module.
     */
    private void initAdapter4() {
        GridLayoutManager manager = new GridLayoutManager(getContext(), 2);
        mRv4.setLayoutManager(manager);
        HomeAdapter adapter = new HomeAdapter(_mActivity, mRvList4);
        mRv4.setNestedScrollingEnabled(false);
        mRv4.setFocusable(false);
        mRv4.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Same setup for the number-5 grid over mRvList5, which excludes the featured story.
     */
    private void initAdapter5() {
        GridLayoutManager manager = new GridLayoutManager(getContext(), 2);
        mRv5.setLayoutManager(manager);
        HomeAdapter adapter5 = new HomeAdapter(_mActivity, mRvList5);
        mRv5.setNestedScrollingEnabled(false);
        mRv5.setFocusable(false);
        mRv5.setAdapter(adapter5);
        adapter5.notifyDataSetChanged();
    }

    /**
     * Same setup for the first number-10 grid over mRvList101.
     */
    private void initAdapter101() {
        GridLayoutManager manager = new GridLayoutManager(getContext(), 2);
        mRv101.setLayoutManager(manager);
        HomeAdapter adapter = new HomeAdapter(_mActivity, mRvList101);
        mRv101.setNestedScrollingEnabled(false);
        mRv101.setFocusable(false);
        mRv101.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Same setup for the second number-10 grid over mRvList102.
     */
    private void initAdapter102() {
        GridLayoutManager manager = new GridLayoutManager(getContext(), 2);
        mRv102.setLayoutManager(manager);
        HomeAdapter adapter = new HomeAdapter(_mActivity, mRvList102);
        mRv102.setNestedScrollingEnabled(false);
        mRv102.setFocusable(false);
        mRv102.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Pre-increments page, so after a refresh the first load-more asks for page 1; the load-more
     * indicator closes at once, not when the response arrives.
     */
    @Override
    public void onLoadmore(RefreshLayout refreshLayout) {
        initData(++page);
        refreshLayout.finishLoadmore();
    }

    /**
     * Resets the module chain and rebuilds the page. Every child of mLlLayoutContainer except the
     * first is removed, which drops all module blocks and the footer, and the shared maps and
     * lists are cleared before requestData starts again at module 0. The spinner is closed at the
     * end in every case, before any response arrives.
     */
    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            // Refreshes started within 3000 ms of the previous one are ignored. When ignored, the
            // spinner is closed before returning.
            if ((System.currentTimeMillis() - lastRefresh) < FAST_REFRESH_DELAY_TIME) {
                refreshLayout.finishRefresh();
                return;
            }
            lastRefresh = System.currentTimeMillis();
            mNum = 0;
            mFilterList.clear();
            int index = mLlLayoutContainer.getChildCount();
            Log.e("HomeFragment", "index:" + index);
            Log.e("HomeFragment", "index-size:" + mHomeModelBeanList.size());
            for (int i = 0; i < mLlLayoutContainer.getChildCount(); i++) {
                Log.e("HomeFragment", "view:" + mLlLayoutContainer.getChildAt(i));
            }
            // With 4 children, removeViews(1, 3) keeps child 0 and removes the other three; with 1
            // child or none there is nothing to remove.
            if (index > 1) {
                mLlLayoutContainer.removeViews(1, index - 1);
            }
            indexMap5.clear();
            indexMap101.clear();
            indexMap102.clear();
            mRvList4.clear();
            mRvList5.clear();
            mRvList10.clear();
            page = 0;
            requestData();
        } else {
            ToastUtils.show(R.string.unknown_error);
        }
        refreshLayout.finishRefresh();
    }

    @Override
    public boolean showToolBar() {
        return false;
    }

    @Override
    public int getToolBarResId() {
        return R.layout.layout_common_toolbar;
    }

    /**
     * On every resume the float window is shown with video play off and the session is checked
     * again.
     */
    @Override
    public void onResume() {
        super.onResume();
        FloatWindowManager.getInstance().setPlayVideo(false);
        FloatWindowManager.getInstance().show();
        checkToken();
    }

    /**
     * Session check on resume: result 200 changes nothing; result 904 logs the user out locally,
     * calls InterfaceManage's getOutLogInCallback, blanks the "alias" and USER_MANAGER_KEY
     * preferences and deletes the stored users. Other codes are ignored, and a network error shows
     * a toast.
     */
    private void checkToken() {
        JSONObject param = new JSONObject();
        try {
            param.put("action", "checkToken");
            // user_id is sent only when the id is non-zero; the token is always added.
            if (UserManage.instance().getUserBean().getId() != 0)
                param.put("user_id", UserManage.instance().getUserBean().getId());
            param.put("token",UserManage.instance().getUserBean().getToken());
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
        }
        RequestQueue requestQueue = getRequestQueue();
        String stringUrl = HttpClient.HTTPREQUEST + param.toString();
        Log.e("HomeFragment", "url=" + HttpClient.HTTPREQUEST);
        MyRequest stringRequest = new MyRequest(stringUrl, response -> {
            Log.e("HomeFragment", "response=" + response);
            if (jsonHandlerUtils.getResultCode(response) == 200) {

            } else {
                if (jsonHandlerUtils.getResultCode(response) == 904) {
                    UserManage.instance().outLogin();
                    InterfaceManage.getInstance().getOutLogInCallback();
                    Prefs.putString("alias", "");
                    Prefs.putString(UserKey.USER_MANAGER_KEY,"");
                    UserOperation.deleteUserList();
                }
            }
        }, error -> {
            Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
        });
        requestQueue.add(stringRequest);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The activity card needs login and an EMAIL_BIND of 1 before getfmCanListen runs;
            // otherwise it shows the bind-email dialog or opens login.
            case R.id.ll_active:
                if (UserManage.instance().isLogin()) {
                    int flag = Prefs.getInt(UserKey.EMAIL_BIND,-1);
                    if (flag == 1) {
                        getfmCanListen(2);
                    } else {
                        showBindDialog(Prefs.getString(UserKey.CHANNEL,""));
                    }
                } else {
                    ActivityGoUtils.getInstance().readyGo(_mActivity, LoginActive.class);
                }
                break;
            // All three more buttons open the same list screen at position 0, whichever module
            // they belong to.
            case R.id.tv_more:
            case R.id.tv_model_five_more:
            case R.id.tv_model_ten_more:
                Bundle bundle = new Bundle();
                bundle.putInt("position", 0);
                ActivityGoUtils.getInstance().readyGo(_mActivity, StoryListActivity.class, bundle);
                break;
        }
    }

    /**
     * Opens a story by type: "1" plays its music, "2" records the video play and opens
     * StoryGradeActivity, and any other type opens StoryGradeActivity directly. Music and video
     * need a non-empty path, otherwise nothing happens; a null story is ignored.
     */
    private void whereToGo(StoryBean sb){
        if(sb != null){
            if (sb.getType().equals("1")){
                if (!TextUtils.isEmpty(sb.getMusic().getMusic_path())){
                    // net_status in Prefs chooses the music path: 0 shows the no_network_tips
                    // dialog, whose buttons only dismiss it; 1 shows the not_wifi_tips dialog only
                    // while net_tips_count is 0; 2 plays directly; -1, the default when unset,
                    // always shows the not_wifi_tips dialog. Any other value does nothing.
                    int status = Prefs.getInt("net_status",-1);
                    if (status == 0){
                        buyDialog = new BuyDialog(_mActivity,R.style.common_dialog, _mActivity.getString(R.string.no_network_tips) , _mActivity.getString(R.string.cancel), _mActivity.getString(R.string.determine), new BuyDialog.onBuyListener() {
                            @Override
                            public void onClick(Dialog dialog, int flag) {
                                if (flag==1) {
                                    dialog.dismiss();
                                } else if (flag == 2) {
                                    dialog.dismiss();
                                }
                            }
                        });
                        buyDialog.show();
                    } else if (status == 1){
                        int netFlag = Prefs.getInt("net_tips_count",-1);
                        Log.e("HomeFragment", "tipCount="+netFlag);
                        // Only a stored 0 shows the dialog; an unset count (-1) or 1 plays
                        // straight away.
                        if (netFlag == 0) {
                            buyDialog = new BuyDialog(_mActivity,R.style.common_dialog, _mActivity.getString(R.string.not_wifi_tips) , _mActivity.getString(R.string.pause_play), _mActivity.getString(R.string.continue_play), new BuyDialog.onBuyListener() {
                                @Override
                                public void onClick(Dialog dialog, int flag) {
                                    if (flag==1) {
                                        // Continuing stores 1 in net_tips_count so status 1 no
                                        // longer shows this dialog, then plays through the same
                                        // steps as the direct path.
                                        Prefs.putInt("net_tips_count",1);
                                        clickTimes(sb, "resource_music", "play", "story", sb.getMusic().getId());
                                        // addAndPlay runs only when nothing is loaded or a
                                        // different resource_music_id is loaded, so tapping the
                                        // story already loaded opens the player without restarting
                                        // it.
                                        if (AudioPlayer.get().getPlayMusic() == null || !AudioPlayer.get().getPlayMusic().getResource_music_id().equals(sb.getMusic().getResource_music_id())) {
                                            AudioPlayer.get().addAndPlay(sb.getMusic());
                                        }
                                        ActivityGoUtils.getInstance().readyGo(_mActivity,MusicPlayActive.class);
                                        dialog.dismiss();
                                    } else if (flag == 2) {
                                        // The second button pauses whatever is playing and stays
                                        // on this screen.
                                        AudioPlayer.get().pausePlayer();
                                        dialog.dismiss();
                                    }
                                }
                            });
                            buyDialog.show();
                        } else {
                            clickTimes(sb, "resource_music", "play", "story", sb.getMusic().getId());
                            if (AudioPlayer.get().getPlayMusic() == null || !AudioPlayer.get().getPlayMusic().getResource_music_id().equals(sb.getMusic().getResource_music_id())) {
                                AudioPlayer.get().addAndPlay(sb.getMusic());
                            }
                            ActivityGoUtils.getInstance().readyGo(_mActivity,MusicPlayActive.class);
                        }
                    } else if (status == 2){
                        clickTimes(sb, "resource_music", "play", "story", sb.getMusic().getId());
                        if (AudioPlayer.get().getPlayMusic() == null || !AudioPlayer.get().getPlayMusic().getResource_music_id().equals(sb.getMusic().getResource_music_id())) {
                            AudioPlayer.get().addAndPlay(sb.getMusic());
                        }
                        ActivityGoUtils.getInstance().readyGo(_mActivity,MusicPlayActive.class);
                    } else if (status == -1){
                        // Same dialog and buttons as the status 1 case, shown without checking
                        // net_tips_count.
                        buyDialog = new BuyDialog(_mActivity,R.style.common_dialog, _mActivity.getString(R.string.not_wifi_tips) , _mActivity.getString(R.string.pause_play), _mActivity.getString(R.string.continue_play), new BuyDialog.onBuyListener() {
                            @Override
                            public void onClick(Dialog dialog, int flag) {
                                if (flag==1) {
                                    Prefs.putInt("net_tips_count",1);
                                    clickTimes(sb, "resource_music", "play", "story", sb.getMusic().getId());
                                    if (AudioPlayer.get().getPlayMusic() == null || !AudioPlayer.get().getPlayMusic().getResource_music_id().equals(sb.getMusic().getResource_music_id())) {
                                        AudioPlayer.get().addAndPlay(sb.getMusic());
                                    }
                                    ActivityGoUtils.getInstance().readyGo(_mActivity,MusicPlayActive.class);
                                    dialog.dismiss();
                                } else if (flag == 2) {
                                    AudioPlayer.get().pausePlayer();
                                    dialog.dismiss();
                                }
                            }
                        });
                        buyDialog.show();
                    }
                }
            }else if (sb.getType().equals("2")){
                if (!TextUtils.isEmpty(sb.getVideo().getVideo_path())){
                    // The play is recorded with the video id before StoryGradeActivity opens with
                    // the story id.
                    clickTimes(sb,"resource_video",  "play","story", sb.getVideo().getId());
                    Bundle bundle = new Bundle();
                    bundle.putString("storyId", sb.getId());
                    ActivityGoUtils.getInstance().readyGo(_mActivity, StoryGradeActivity.class, bundle);
                }
            }else{
                Bundle bundle = new Bundle();
                bundle.putString("storyId", sb.getId());
                ActivityGoUtils.getInstance().readyGo(_mActivity, StoryGradeActivity.class, bundle);
            }
        }
    }

    /**
     * Sends the fmCanListen action with is_activity "1". On result 200, activity_resource "1"
     * opens ActiveDetailActivity for activeId, any other non-empty value shows a purchase dialog
     * for id "1" and type "7", and an empty value does nothing. Other codes go to
     * tipsUtils.statusErr with IndexActive and LoginActive and are toasted. Refresh and load-more
     * indicators are closed after every response.
     */
    private void getfmCanListen(int type) {
        JSONObject param = new JSONObject();
        try {
            param.put("action", "fmCanListen");
            param.put("is_activity", "1");
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
            ToastUtils.show(R.string.unknown_error);
            swipeRefreshLayout.finishRefresh(false);
            swipeRefreshLayout.finishLoadmore();
        }
        RequestQueue requestQueue = getRequestQueue();
        String stringUrl = HttpClient.HTTPREQUEST + HttpClient.getUrlWithV2(param);
        Log.e("HomeFragment", "url=" + stringUrl);
        MyRequest stringRequest = new MyRequest(stringUrl, response -> {
            if (jsonHandlerUtils.getResultCode(response) == 200) {
                fmCanListenBean = gson.fromJson(jsonHandlerUtils.toJsonObjectResult(response).toString(), new TypeToken<FmCanListenBean>(){}.getType());
                if (!TextUtils.isEmpty(fmCanListenBean.getActivity_resource())) {
                    if (fmCanListenBean.getActivity_resource().equals("1")) {
                        Bundle bundle = new Bundle();
                        bundle.putString("activityId", activeId);
                        ActivityGoUtils.getInstance().readyGo(_mActivity, ActiveDetailActivity.class, bundle);
                    }  else {
                        buyDialog = new BuyDialog(_mActivity,  R.style.common_dialog, getString(R.string.buy_tips), (dialog, which) -> {
                            if (which == 1) {
                                Bundle bundle = new Bundle();
                                bundle.putString("id", "1");
                                bundle.putString("type", "7");
                                ActivityGoUtils.getInstance().readyGo(_mActivity, MyBuyActive.class, bundle);
                                dialog.dismiss();
                            } else if (which == 2) {
                                // Button 2 calls InterfaceManage's getHomeRefreshInterfaceList and
                                // dismisses, as in the story purchase dialog.
                                InterfaceManage.getInstance().getHomeRefreshInterfaceList();
                                dialog.dismiss();
                            }
                        });
                        buyDialog.show();
                    }
                }
            } else {
                tipsUtils.statusErr(jsonHandlerUtils.getResultCode(response), IndexActive.class, LoginActive.class);
                ToastUtils.show(jsonHandlerUtils.toDescription(response));
            }
            swipeRefreshLayout.finishLoadmore();
            swipeRefreshLayout.finishRefresh();
        }, error -> {
            ToastUtils.show(R.string.unknown_error);
            swipeRefreshLayout.finishRefresh(false);
            swipeRefreshLayout.finishLoadmore();
        });
        requestQueue.add(stringRequest);
    }

    /**
     * Sends storySignLike for storyId; the same action serves like and unlike, and on result 200
     * the new state comes from the local story: is_like "0" becomes "1" with the button liked, and
     * any other value becomes "0" with the button unliked. Other codes toast the server's
     * description.
     */
    private void likeOrCancel(String storyId, LikeButton likeButton, StoryBean sb) {
        JSONObject param = new JSONObject();
        try {
            param.put("action", "storySignLike");
            param.put("story_id", storyId);
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            return;
        }
        progressDialog.show();
        RequestQueue requestQueue = getRequestQueue();
        String stringUrl = HttpClient.HTTPREQUEST + HttpClient.getUrlWithV2(param);
        Log.e("HomeFragment", "url=" + stringUrl);
        MyRequest stringRequest = new MyRequest(stringUrl, response -> {
            if (progressDialog.isShowing()) {
                progressDialog.hide();
            }
            Log.e("HomeFragment", "response:" + response);
            if (jsonHandlerUtils.getResultCode(response) == 200) {
                // sb is updated in place, so the StoryBean kept in the index map carries the new
                // like state into the next tap.
                if(sb != null){
                    if(sb.getIs_like().equals("0")){
                        sb.setIs_like("1");
                        likeButton.setLiked(true);
                    }else{
                        sb.setIs_like("0");
                        likeButton.setLiked(false);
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
     * Records a play: for music it first updates the recent-play table, then sends a dataRecord
     * request with the resource id and the given record fields. The response is only logged and
     * its code read; a network error shows a toast.
     */
    public void clickTimes( StoryBean sb,String dataType, String recordType,String appendParam, String appendId) {
        String mId = "";
        // For video the id is the video id, for music it is resource_music_id, and for any other
        // dataType it stays empty.
        if (dataType.equals("resource_video")) {
            mId = sb.getVideo().getId();
        }  else if (dataType.equals("resource_music")) {
            TemporaryMusicBean stb = sb.getMusic();
            List<RecentPlayMusicInfo> recentPlayMusicInfoList ;
            recentPlayMusicInfoList = RecentPlayMusicOperation.queryMusicList();
            // At 20 rows or more, the first row returned by queryMusicList is deleted before the
            // new row is added; 20 rows with no match for this music end at 20 again.
            if (recentPlayMusicInfoList.size() >= 20){
                RecentPlayMusicOperation.deleteMusic(recentPlayMusicInfoList.get(0).getId());
            }
            // An existing row for the same resource_music_id is deleted so the row added below
            // replaces it instead of appearing twice.
            for (int i = 0; i < recentPlayMusicInfoList.size(); i ++){
                if (recentPlayMusicInfoList.get(i).getId().equals(stb.getResource_music_id())){
                    RecentPlayMusicOperation.deleteMusic(stb.getResource_music_id());
                    break;
                }
            }
            mId = stb.getResource_music_id();
            // New row built from the story's music: id, name, cover, path, sheet flag and the
            // story's type name.
            RecentPlayMusicInfo recentPlayMusicInfo = new RecentPlayMusicInfo();
            recentPlayMusicInfo.setId(stb.getResource_music_id());
            recentPlayMusicInfo.setName(stb.getName());
            recentPlayMusicInfo.setImage_path(stb.getCover_path());
            recentPlayMusicInfo.setMusic_path(stb.getMusic_path());
            recentPlayMusicInfo.setIs_sheet(stb.getIs_sheet());
            recentPlayMusicInfo.setType_name(sb.getType_name());
            RecentPlayMusicOperation.addMusic(recentPlayMusicInfo);
        }
        JSONObject param = new JSONObject();
        try {
            param.put("action", "dataRecord");
            param.put("id", mId);
            param.put("data_type", dataType);
            param.put("record_type", recordType);
            param.put("append_param", appendParam);
            param.put("append_id", appendId);
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            return;
        }
        RequestQueue requestQueue = getRequestQueue();
        String stringUrl = HttpClient.HTTPREQUEST + HttpClient.getUrlWithV2(param);
        Log.e("HomeFragment", "url:" + stringUrl);
        MyRequest stringRequest = new MyRequest(stringUrl, response -> {
            Log.e("HomeFragment", "response:" + response);
            jsonHandlerUtils.getResultCode(response);
        }, error -> {
            ToastUtils.show(R.string.unknown_error);
        });
        requestQueue.add(stringRequest);
    }

    /**
     * Channel handed from showBindDialog to bindEmailListener; it is set before the dialog is
     * shown so the listener reads the current value.
     */
    private String channel;
    /**
     * Button 1 dismisses the dialog and opens SelectEmailTypeActivity with the stored channel;
     * buttons 2 and 3 only dismiss it.
     */
    BindEmailDialog.onSubmitListener bindEmailListener = (dialog, which) -> {
        if (which == 1) {
            bindEmailDialog.dismiss();
            Intent intent = new Intent(getActivity(), SelectEmailTypeActivity.class);
            intent.putExtra("channel",channel);
            HomeFragment.this.getActivity().startActivity(intent);
        } else if (which == 2) {
            bindEmailDialog.dismiss();
        } else if (which == 3) {
            bindEmailDialog.dismiss();
        }
    };
    /**
     * Returns early while a bind-email dialog is already showing, so repeated taps do not stack
     * dialogs; otherwise stores the channel and shows a new dialog.
     */
    private void showBindDialog(String chnel) {
        if(bindEmailDialog != null && bindEmailDialog.isShowing()){
            return;
        }
        channel = chnel;
        bindEmailDialog = new BindEmailDialog(getActivity(),bindEmailListener);
        bindEmailDialog.show();
    }
}
