/*
 * Builds a home screen from server-defined modules plus a paged story grid, and sends taps on
 * stories and shortcut rows to playback, login or purchase screens. requestData fetches the module
 * list and activity banner, then initModel inflates one module view at a time. Each module's story
 * request, on success, calls initModel with the next index. Once the index reaches the module
 * count, a footer grid is added and filled by initData. mFilterList is shared across these steps
 * so a story placed in one module is skipped by later ones. Without network, cached module and
 * story data from Prefs are used instead.
 */
package com.galdavik.mychild.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.reflect.TypeToken;
import com.like.LikeButton;
import com.like.OnLikeListener;
import com.galdavik.lib.base.BaseMvpFragment;
import com.galdavik.lib.bean.ActiveBean;
import com.galdavik.lib.bean.FMBannerBean;
import com.galdavik.lib.bean.FmCanListenBean;
import com.galdavik.lib.bean.HomeBean;
import com.galdavik.lib.bean.HomeModelBean;
import com.galdavik.lib.bean.StoryBean;
import com.galdavik.lib.bean.StoryDetailBean;
import com.galdavik.lib.bean.TemporaryMusicBean;
import com.galdavik.lib.dialog.BuyDialog;
import com.galdavik.lib.manage.StoryManager;
import com.galdavik.lib.manage.UserManage;
import com.galdavik.lib.myinterface.HomeRefreshInterface;
import com.galdavik.lib.myinterface.InterfaceManage;
import com.galdavik.lib.myinterface.PaySuccessCallback;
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
import com.galdavik.mychild.R;
import com.galdavik.mychild.activity.BuyActive;
import com.galdavik.mychild.activity.IndexActive;
import com.galdavik.mychild.activity.LoginActive;
import com.galdavik.mychild.activity.MusicFileListActive;
import com.galdavik.mychild.activity.MusicPlayActive;
import com.galdavik.mychild.activity.home.ActiveDetailActivity;
import com.galdavik.mychild.activity.home.MeLikeActivity;
import com.galdavik.mychild.activity.home.MyOfflineActivity;
import com.galdavik.mychild.activity.home.StoryClassifyActivity;
import com.galdavik.mychild.activity.home.StoryGradeActivity;
import com.galdavik.mychild.activity.home.StoryListActivity;
import com.galdavik.mychild.adapter.HomeAdapter;
import com.galdavik.mychild.db.operation.UserOperation;
import com.galdavik.mychild.floatwindow.FloatWindowManager;
import com.galdavik.mychild.music.service.AudioPlayer;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as both the refresh/load-more listener of its SmartRefreshLayout and the click listener
 * of the shortcut rows and "more" links. progressDialog, gson, jsonHandlerUtils, tipsUtils and
 * _mActivity are inherited, not declared here, and every request method relies on them.
 */
public class HomeFragment extends BaseMvpFragment implements OnRefreshLoadmoreListener, View.OnClickListener {

    /**
     * Minimum gap in milliseconds between two accepted pull-to-refresh runs. For example, with
     * accepted refreshes at 1000 ms, a pull at 2500 ms is ended at once, while one at 4200 ms goes
     * through.
     */
    private static final int FAST_REFRESH_DELAY_TIME = 3000;
    /**
     * Prefs key for the last HomeBean. requestData writes it only when the response has an
     * activity, and initView reads it when offline.
     */
    private static final String MODEL_LIST = "model_list";
    /**
     * Prefs key for the first page of the footer story list. initData writes it for page 0, and
     * initModel reads it when the footer is built offline.
     */
    private static final String STORY_LIST = "story_list";
    /**
     * Every request URL is this prefix followed by text built from a JSONObject of parameters, so
     * the action name and its arguments travel in the query string.
     */
    private static final String BASE_URL = "http://mychild.example/?version=v2&param=";

    public static final String TAG = "HomeFragment";
    /**
     * Grids for the footer list (mRv), the four-story module (mRv4), the five-story module (mRv5)
     * and the two halves of the ten-story module (mRv101, mRv102). Each field is reassigned
     * whenever initModel inflates a module of that type, so it points at the newest such view.
     */
    RecyclerView mRv, mRv4, mRv5, mRv101, mRv102;
    /**
     * Parent of all inflated module views and the footer. Child 0 is kept across refreshes;
     * onRefresh removes everything after it.
     */
    LinearLayout mLlLayoutContainer;
    /**
     * Footer stories: replaced when page 0 loads, appended to for later pages, and read from the
     * STORY_LIST cache when offline.
     */
    List<StoryBean> mRvList = new ArrayList<>();
    List<StoryBean> mRvList4 = new ArrayList<>();
    List<StoryBean> mRvList5 = new ArrayList<>();
    List<StoryBean> mRvList101 = new ArrayList<>();
    List<StoryBean> mRvList102 = new ArrayList<>();
    /**
     * Stories already placed in a module during the current build. filterData skips any id found
     * here, so each story appears in at most one module. It is cleared only at the start of
     * onRefresh.
     */
    List<StoryBean> mFilterList = new ArrayList<>();
    /**
     * Up to ten filtered stories for a ten-story module, before they are split into the two
     * featured cards and the two grids.
     */
    List<StoryBean> mRvList10 = new ArrayList<>();
    /**
     * Up to five filtered stories for a five-story module. Item 0 becomes the featured card and
     * items 1 to 4 are copied into mRvList5.
     */
    List<StoryBean> mRvList5Temp = new ArrayList<>();
    /**
     * Raw maps from a module's child index in mLlLayoutContainer to the story on its featured
     * card. They let each tap and like handler find the story of its own module. The keys are
     * Integers boxed from int on both put and get, so equals matches them.
     */
    Map indexMap5 = new HashMap();
    Map indexMap101 = new HashMap();
    Map indexMap102 = new HashMap();
    /**
     * Position in mHomeModelBeanList of the module being built. The success path of each module
     * request increments it before calling initModel again, and onRefresh resets it to 0.
     */
    private int mNum = 0;
    /**
     * Never filled in this class; the banner data comes from HomeBean.getActivity instead.
     */
    private List<FMBannerBean> mHomeBannerList = new ArrayList<>();
    private List<HomeModelBean> mHomeModelBeanList = new ArrayList<>();
    private SmartRefreshLayout swipeRefreshLayout;
    private PaySuccessCallback paySuccessCallback;
    private HomeRefreshInterface homeRefreshInterface;
    /**
     * Current footer page. onLoadmore increments it before requesting, and initData rolls it back
     * when that request fails.
     */
    private int page = 0;
    private BuyDialog buyDialog;
    private TextView mTvMore;
    private TextView mTvFiveMore;
    private TextView mTvTenMore;
    /**
     * Child index of the module whose stories are being requested. The response handler reads it
     * when storing the featured story. This works because the next module is inflated only after
     * that response, so the field still holds this module's index.
     */
    private int mCurrentModelIndex;
    /**
     * Timestamps for the 500 ms tap debounce, one per featured slot type (5, 101, 102). The
     * timestamp is shared by every module of that type on screen.
     */
    private long lastClickTime5 = 0;
    private long lastClickTime101 = 0;
    private long lastClickTime102 = 0;
    /**
     * Like-button debounce timestamps, kept apart from the image-tap timestamps so a tap and a
     * like on the same card do not block each other.
     */
    private long lastClickLike5 = 0;
    private long lastClickLike101 = 0;
    private long lastClickLike102 = 0;
    /**
     * Scratch flag, meaningful only inside one pass of filterData's inner loop.
     */
    private boolean isRepeat = false;

    private LinearLayout mLlEveryday;
    private LinearLayout mLlStory;
    private LinearLayout mLlHot;

    private LinearLayout mLlMeLike;
    private LinearLayout mLlDownload;
    private LinearLayout mLlSongList;
    private LinearLayout mLlActive;

    private TextView mTvActiveName;
    private TextView mTvActiveDesc;
    private ImageView mIvActiveImg;

    private ActiveBean activeBean;
    private StoryDetailBean storyDetailBean;
    private TemporaryMusicBean temporaryMusicBean;
    /**
     * Time of the last accepted refresh, compared against FAST_REFRESH_DELAY_TIME in onRefresh.
     */
    private long lastRefresh = 0;
    private RequestOptions myOptions;
    /**
     * Starts as an empty bean and is replaced by each successful getfmCanListen response.
     */
    private FmCanListenBean fmCanListenBean = new FmCanListenBean();
    private HomeBean homeBean;
    /**
     * Activity id from the last HomeBean, online or cached. getfmCanListen passes it to
     * ActiveDetailActivity.
     */
    private String activeId;
    private RequestQueue mRequestQueue;

    /**
     * Creates the Volley queue on first use from the application context rather than the activity,
     * and every request in this fragment reuses that one queue.
     */
    private RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(_mActivity.getApplicationContext());
        }
        return mRequestQueue;
    }

    /**
     * Factory that returns a fragment with an empty argument bundle; getBundleExtras reads nothing
     * from it.
     */
    public static HomeFragment newInstance() {
        Bundle args = new Bundle();
        HomeFragment fragment = new HomeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getToolBarResId() {
        return R.layout.layout_common_toolbar;
    }

    @Override
    public boolean showToolBar() {
        return false;
    }

    @Override
    protected void getBundleExtras(Bundle extras) {

    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_home;
    }


    @Override
    protected void immersionInit() {

    }

    @Override
    public void onDestroyView() {
        // Passes the same two listener instances stored by listenerEvent back to InterfaceManage's
        // remove methods, which is why those instances are kept in fields.
        InterfaceManage.getInstance().removePaySuccessCallbackList(paySuccessCallback);
        InterfaceManage.getInstance().removeHomeRefreshInterfaceList(homeRefreshInterface);
        super.onDestroyView();
    }

    @Override
    protected void initView(View view) {
        // This fragment receives both onRefresh and onLoadmore from the layout.
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout2);
        swipeRefreshLayout.setOnRefreshLoadmoreListener(this);
        mLlLayoutContainer = view.findViewById(R.id.ll_layout_container);
        mLlEveryday = view.findViewById(R.id.ll_everyday_active);
        mLlStory = view.findViewById(R.id.ll_story_classify);
        mLlHot = view.findViewById(R.id.ll_hot_active);

        mLlMeLike = view.findViewById(R.id.ll_me_like);
        mLlDownload = view.findViewById(R.id.ll_download);
        mLlSongList = view.findViewById(R.id.ll_song_list);
        mLlActive = view.findViewById(R.id.ll_active);

        mIvActiveImg = view.findViewById(R.id.iv_home_active_img);
        mTvActiveName = view.findViewById(R.id.tv_home_active_name);
        mTvActiveDesc = view.findViewById(R.id.tv_home_active_desc);

        // Listeners and InterfaceManage callbacks are wired before any data is requested, so a
        // refresh event can arrive at any point after this.
        listenerEvent();

        //图片设置圆角
        myOptions = new RequestOptions().placeholder(R.drawable.icon_head_default).transform(new GlideRoundTransform(_mActivity, 4));

        // Online, the banner and modules come from a fresh moduleList request. Offline, only the
        // cached HomeBean is used.
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            requestData();
        } else {
            // Offline, the cached banner is shown, and initModel is passed the module count
            // itself. That skips every module branch and adds only the footer, whose stories come
            // from the STORY_LIST cache. The module list is cleared afterwards.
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

                // The banner spans Attribute.x minus 20 dp, and its height keeps a 345:188
                // proportion using integer division. For example, a width of 690 gives 690 * 188 /
                // 345 = 376.
                int activeWidth = (int) (Attribute.x - SizeUtils.dp2px(_mActivity, 20));
                int height = (activeWidth * 188) / 345;
                Log.e(TAG, "activeWidth:" + activeWidth + ",height=" + height);
                ViewUtils.instance().setViewWH(mIvActiveImg, activeWidth, height);
                Glide.with(_mActivity).load(activeBean.getBig_cover_path()).apply(myOptions).into(mIvActiveImg);
            }
            initModel(mHomeModelBeanList.size());
            mHomeModelBeanList.clear();
        }
    }

    /**
     * Makes this fragment the click listener of the seven shortcut rows. It also subscribes to
     * pay-success, login, logout and home-refresh events. Each of these events calls autoRefresh,
     * so they all go through onRefresh and its 3000 ms throttle.
     */
    private void listenerEvent() {
        mLlEveryday.setOnClickListener(this);
        mLlStory.setOnClickListener(this);
        mLlHot.setOnClickListener(this);
        mLlMeLike.setOnClickListener(this);
        mLlDownload.setOnClickListener(this);
        mLlSongList.setOnClickListener(this);
        mLlActive.setOnClickListener(this);

        // 支付成功回调
        InterfaceManage.getInstance().setPaySuccessCallbackList(paySuccessCallback = () -> {
            swipeRefreshLayout.autoRefresh();
            Log.e(TAG, "autoRefresh");
        });
        // Both login and logout rebuild every module through the same refresh path, so per-user
        // fields such as is_like and is_buy are fetched again.
        InterfaceManage.getInstance().setLogInCallback(() -> swipeRefreshLayout.autoRefresh());
        InterfaceManage.getInstance().setOutLogInCallback(() -> swipeRefreshLayout.autoRefresh());
        // The instance is stored in homeRefreshInterface so onDestroyView can pass it back for
        // removal.
        InterfaceManage.getInstance().setHomeRefreshInterfaceList(homeRefreshInterface = new HomeRefreshInterface() {
            @Override
            public void homeRefresh() {
                swipeRefreshLayout.autoRefresh();
            }
        });
    }

    /**
     * Sends a handleOrder request behind the progress dialog. The response is only logged, errors
     * show a generic toast, and no view or field of the page changes either way.
     */
    private void refreshOrder() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", "handleOrder");
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            return;
        }
        // The dialog is shown only when not already visible, because several requests in this
        // class show and hide the same dialog.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        RequestQueue requestQueue = getRequestQueue();
        String url = BASE_URL + HttpClient.getUrlWithV2(jsonObject);
        Log.e(TAG, "url=" + url);
        requestQueue.add(new MyRequest(url, response -> {
            if (progressDialog.isShowing()) {
                progressDialog.hide();
            }
            Log.e(TAG, "response:" + response);
        }, error -> {
            if (progressDialog.isShowing()) {
                progressDialog.hide();
            }
            ToastUtils.show(R.string.unknown_error);
        }));
    }

    /**
     * Fetches the module list and activity banner. On success it fills the banner, caches the
     * HomeBean, finishes the refresh and starts the initModel chain at mNum, which is 0 on first
     * load and after onRefresh resets it.
     */
    private void requestData() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", "moduleList");
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            // The refresh indicator has to be finished on every exit path, including this early
            // return before any request is queued.
            swipeRefreshLayout.finishRefresh();
            return;
        }
        progressDialog.show();
        RequestQueue requestQueue = getRequestQueue();
        String url = BASE_URL + HttpClient.getUrlWithV2(jsonObject);
        Log.e(TAG, "url=" + url);
        requestQueue.add(new MyRequest(url, response -> {
            if (progressDialog.isShowing()) {
                progressDialog.hide();
            }
            Log.e(TAG, "response:" + response);
            // 200 is the success code every request in this class checks. Any other code shows the
            // server description and ends the refresh as failed, without building modules.
            if (jsonHandlerUtils.getResultCode(response) == 200) {
                homeBean = gson.fromJson(jsonHandlerUtils.toJsonObjectResult(response).toString(), new TypeToken<HomeBean>() {
                }.getType());
                if (homeBean != null) {
                    // activeBean keeps its previous value when the new HomeBean is null, because
                    // it is only reassigned inside this block.
                    mHomeModelBeanList.clear();
                    activeBean = homeBean.getActivity();
                    mHomeModelBeanList = homeBean.getModule();
                }
                if (activeBean != null) {
                    mTvActiveName.setText(activeBean.getName());
                    mTvActiveDesc.setText(activeBean.getDescription());
                    activeId = activeBean.getId();

                    // Same sizing as the offline banner. For example, a width of 345 yields a
                    // height of 188.
                    int width = (int) (Attribute.x - SizeUtils.dp2px(_mActivity, 20));
                    int height = (width * 188) / 345;
                    Log.e(TAG, "width:" + width + ",height=" + height);
                    ViewUtils.instance().setViewWH(mIvActiveImg, width, height);
                    Glide.with(_mActivity).load(activeBean.getBig_cover_path()).apply(myOptions).into(mIvActiveImg);
                    // The HomeBean is cached only when it carries an activity, so an offline start
                    // shows the last response that had a banner.
                    Prefs.putObject(MODEL_LIST, homeBean);
                }
                swipeRefreshLayout.finishRefresh(true);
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
        }));
    }

    /**
     * Builds the module at position num and appends it after the container's current children;
     * when num equals the module count, it appends the footer grid instead. The module type comes
     * from getNumber: "4", "5" or "10". The next module is built only from the success path of
     * this module's story request, so modules appear in server order, one request at a time. A
     * module whose number matches none of these, or whose request fails, ends the chain at that
     * point without a footer.
     */
    private void initModel(int num) {
        // New views always go at the end, because index starts at the current child count.
        int index = mLlLayoutContainer.getChildCount();
        if (num < mHomeModelBeanList.size()) {
            HomeModelBean homeModelBean = mHomeModelBeanList.get(num);
            // Four-story module: a titled grid of up to four stories, filled by initData4 and
            // hidden when filtering leaves none.
            if (homeModelBean.getNumber().equals("4")) {

                View view_4 = View.inflate(getActivity(), R.layout.item_home_four_model, null);
                LinearLayout.LayoutParams params_4 = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT
                );
                mLlLayoutContainer.addView(view_4, index, params_4);
                mRv4 = view_4.findViewById(R.id.rv_four_model);
                mTvMore = view_4.findViewById(R.id.tv_more);
                mTvMore.setOnClickListener(this);
                ((TextView) view_4.findViewById(R.id.tv_model_four_title)).setText(homeModelBean.getName());
                LinearLayout ll_model_four_container = view_4.findViewById(R.id.ll_model_four_container);
                initData4(homeModelBean.getId(), 4, ll_model_four_container);
                index = index + 1;

            } else if (homeModelBean.getNumber().equals("5")) {

                View view_5 = View.inflate(getActivity(), R.layout.item_home_five_model, null);
                LinearLayout.LayoutParams params_5 = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT
                );
                mLlLayoutContainer.addView(view_5, index, params_5);
                LinearLayout ll_model_five_container = view_5.findViewById(R.id.ll_model_five_container);
                mRv5 = view_5.findViewById(R.id.rv_five_model);
                mTvFiveMore = view_5.findViewById(R.id.tv_model_five_more);
                mTvFiveMore.setOnClickListener(this);
                ((TextView) view_5.findViewById(R.id.tv_model_five_title)).setText(homeModelBean.getName());
                TextView tv_model_five_story_name = view_5.findViewById(R.id.tv_model_five_story_name);
                TextView tv_model_five_story_desc = view_5.findViewById(R.id.tv_model_five_story_desc);
                ImageView iv_model_five_img = view_5.findViewById(R.id.iv_model_five_img);
                ImageView iv_pay_tag = view_5.findViewById(R.id.iv_pay_tag);
                LikeButton like_button = view_5.findViewById(R.id.iv_like);

                // The featured image gets the banner sizing before its picture arrives. With width
                // 690, the height is set to 376.
                int width = (int) (Attribute.x - SizeUtils.dp2px(_mActivity, 20));
                int height = (width * 188) / 345;
                Log.e(TAG, "width:" + width + ",height=" + height);
                ViewUtils.instance().setViewWH(iv_model_five_img, width, height);
                // The field and the captured copy both hold this module's child index. The
                // response handler stores the featured story under mCurrentModelIndex, and the
                // listeners below read it back with finalIndex.
                mCurrentModelIndex = index;
                int finalIndex = index;
                iv_model_five_img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.e(TAG, "index=" + finalIndex);
                        // Ignores a tap within 500 ms of the last accepted tap on any five-story
                        // featured image.
                        if (System.currentTimeMillis() - (lastClickTime5) < 500) {
                            return;
                        }
                        lastClickTime5 = System.currentTimeMillis();
                        // The story is looked up at tap time, because it is put into the map only
                        // when the module's request returns.
                        StoryBean storyBean = (StoryBean) indexMap5.get(finalIndex);
                        if (storyBean.getId() == null || TextUtils.isEmpty(storyBean.getId().toString())) {
                            return;
                        }
                        // An is_listen value of "1" goes straight to playback or details. Any
                        // other value needs a logged-in user, whose token is checked before the
                        // purchase prompt appears.
                        if (storyBean.getIs_listen().equals("1")){
                            whereToGo(storyBean);
                            return;
                        }
                        if (UserManage.instance().isLogin()) {
                            checkToken(storyBean);
                        } else {
                            ActivityGoUtils.getInstance().readyGo(_mActivity, LoginActive.class);
                        }
                    }
                });
                like_button.setOnLikeListener(new OnLikeListener() {
                    @Override
                    public void liked(LikeButton likeButton) {
                        // Offline, the button is flipped back to unliked at once, because the like
                        // cannot be sent.
                        if (!NetworkUtils.isNetworkAvailable(_mActivity)) {
                            likeButton.setLiked(false);
                            ToastUtils.show(R.string.unknown_error);
                            return;
                        }
                        // A like needs a logged-in user. Otherwise the button is reverted and the
                        // login screen opened.
                        if (UserManage.instance().isLogin()) {
                            Log.e(TAG, "index=" + finalIndex);
                            if (System.currentTimeMillis() - (lastClickLike5) < 500) {
                                return;
                            }
                            lastClickLike5 = System.currentTimeMillis();
                            StoryBean storyBean = (StoryBean) indexMap5.get(finalIndex);
                            // judge 1 tells checkToken that a like was attempted, so on failure it
                            // sets the button back to unliked.
                            checkToken(storyBean.getId(), likeButton, storyBean, 1);
                        } else {
                            likeButton.setLiked(false);
                            ActivityGoUtils.getInstance().readyGo(_mActivity, LoginActive.class);
                        }
                    }

                    @Override
                    public void unLiked(LikeButton likeButton) {
                        // Mirror of liked: each failure path here restores the liked state, and
                        // judge 0 tells checkToken to do the same.
                        if (!NetworkUtils.isNetworkAvailable(_mActivity)) {
                            likeButton.setLiked(true);
                            ToastUtils.show(R.string.unknown_error);
                            return;
                        }
                        if (UserManage.instance().isLogin()) {
                            Log.e(TAG, "index=" + finalIndex);
                            if (System.currentTimeMillis() - (lastClickLike5) < 500) {
                                return;
                            }
                            lastClickLike5 = System.currentTimeMillis();
                            StoryBean storyBean = (StoryBean) indexMap5.get(finalIndex);
                            checkToken(storyBean.getId(), likeButton, storyBean, 0);
                        } else {
                            likeButton.setLiked(true);
                            ActivityGoUtils.getInstance().readyGo(_mActivity, LoginActive.class);
                        }
                    }
                });
                // The views are handed to the request so its response can fill this module's card
                // and grid directly.
                initData5(homeModelBean.getId(), 5, tv_model_five_story_name, tv_model_five_story_desc, iv_model_five_img, iv_pay_tag, ll_model_five_container, like_button);
                index = index + 1;

            } else if (homeModelBean.getNumber().equals("10")) {

                View view_101 = View.inflate(getActivity(), R.layout.item_home_ten_model, null);
                LinearLayout.LayoutParams params_101 = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT
                );
                mLlLayoutContainer.addView(view_101, index, params_101);
                mRv101 = view_101.findViewById(R.id.rv_ten_model_1);
                mRv102 = view_101.findViewById(R.id.rv_ten_model_2);
                mTvTenMore = view_101.findViewById(R.id.tv_model_ten_more);
                mTvTenMore.setOnClickListener(this);
                ((TextView) view_101.findViewById(R.id.tv_model_ten_title)).setText(homeModelBean.getName());
                LinearLayout ll_model_ten_container = view_101.findViewById(R.id.ll_model_ten_container);
                LinearLayout ll_model_ten_container1 = view_101.findViewById(R.id.ll_model_ten_1);
                LinearLayout ll_model_ten_container2 = view_101.findViewById(R.id.ll_model_ten_2);
                TextView tv_model_ten_story_name1 = view_101.findViewById(R.id.tv_model_ten_story_name1);
                TextView tv_model_ten_story_desc1 = view_101.findViewById(R.id.tv_model_ten_story_desc1);
                ImageView iv_model_ten_img1 = view_101.findViewById(R.id.iv_model_ten_img1);
                TextView tv_model_ten_story_name2 = view_101.findViewById(R.id.tv_model_ten_story_name2);
                TextView tv_model_ten_story_desc2 = view_101.findViewById(R.id.tv_model_ten_story_desc2);
                ImageView iv_model_ten_img2 = view_101.findViewById(R.id.iv_model_ten_img2);
                ImageView iv_pay_tag1 = view_101.findViewById(R.id.iv_pay_tag);
                ImageView iv_pay_tag2 = view_101.findViewById(R.id.iv_pay_tag2);
                LikeButton like_button1 = view_101.findViewById(R.id.iv_like);
                LikeButton like_button2 = view_101.findViewById(R.id.iv_like2);

                // Both featured slots of this module share one index. They are told apart by
                // reading indexMap101 for the first card and indexMap102 for the second.
                mCurrentModelIndex = index;
                int finalIndex1 = index;
                iv_model_ten_img1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The first card debounces on lastClickTime101, so quick taps on the
                        // second card are not blocked by it.
                        if (System.currentTimeMillis() - (lastClickTime101) < 500) {
                            return;
                        }
                        lastClickTime101 = System.currentTimeMillis();
                        StoryBean storyBean = (StoryBean) indexMap101.get(finalIndex1);
                        if (storyBean.getId() == null || TextUtils.isEmpty(storyBean.getId().toString())) {
                            return;
                        }
                        if (storyBean.getIs_listen().equals("1")){
                            whereToGo(storyBean);
                            return;
                        }
                        if (UserManage.instance().isLogin()) {
                            checkToken(storyBean);
                        } else {
                            ActivityGoUtils.getInstance().readyGo(_mActivity, LoginActive.class);
                        }
                    }
                });
                int finalIndex2 = index;
                iv_model_ten_img2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Same checks as the first card, but against indexMap102 and
                        // lastClickTime102.
                        if (System.currentTimeMillis() - (lastClickTime102) < 500) {
                            return;
                        }
                        lastClickTime102 = System.currentTimeMillis();
                        StoryBean storyBean = (StoryBean) indexMap102.get(finalIndex2);
                        if (storyBean.getId() == null || TextUtils.isEmpty(storyBean.getId().toString())) {
                            return;
                        }
                        if (storyBean.getIs_listen().equals("1")){
                            whereToGo(storyBean);
                            return;
                        }
                        if (UserManage.instance().isLogin()) {
                            checkToken(storyBean);
                        } else {
                            ActivityGoUtils.getInstance().readyGo(_mActivity, LoginActive.class);
                        }
                    }
                });
                // Like handlers of the first card read indexMap101 and lastClickLike101.
                like_button1.setOnLikeListener(new OnLikeListener() {
                    @Override
                    public void liked(LikeButton likeButton) {
                        if (!NetworkUtils.isNetworkAvailable(_mActivity)) {
                            likeButton.setLiked(false);
                            ToastUtils.show(R.string.unknown_error);
                            return;
                        }
                        if (UserManage.instance().isLogin()) {
                            Log.e(TAG, "index=" + finalIndex1);
                            if (System.currentTimeMillis() - (lastClickLike101) < 500) {
                                return;
                            }
                            lastClickLike101 = System.currentTimeMillis();
                            StoryBean storyBean = (StoryBean) indexMap101.get(finalIndex1);
                            checkToken(storyBean.getId(), likeButton, storyBean, 1);
                        } else {
                            likeButton.setLiked(false);
                            ActivityGoUtils.getInstance().readyGo(_mActivity, LoginActive.class);
                        }
                    }

                    @Override
                    public void unLiked(LikeButton likeButton) {
                        if (!NetworkUtils.isNetworkAvailable(_mActivity)) {
                            likeButton.setLiked(true);
                            ToastUtils.show(R.string.unknown_error);
                            return;
                        }
                        if (UserManage.instance().isLogin()) {
                            Log.e(TAG, "index=" + finalIndex1);
                            if (System.currentTimeMillis() - (lastClickLike101) < 500) {
                                return;
                            }
                            lastClickLike101 = System.currentTimeMillis();
                            StoryBean storyBean = (StoryBean) indexMap101.get(finalIndex1);
                            checkToken(storyBean.getId(), likeButton, storyBean, 0);
                        } else {
                            likeButton.setLiked(true);
                            ActivityGoUtils.getInstance().readyGo(_mActivity, LoginActive.class);
                        }
                    }
                });
                // Like handlers of the second card read indexMap102 and lastClickLike102.
                // Otherwise they follow the same revert-on-failure rules.
                like_button2.setOnLikeListener(new OnLikeListener() {
                    @Override
                    public void liked(LikeButton likeButton) {
                        if (!NetworkUtils.isNetworkAvailable(_mActivity)) {
                            likeButton.setLiked(false);
                            ToastUtils.show(R.string.unknown_error);
                            return;
                        }
                        if (UserManage.instance().isLogin()) {
                            if (System.currentTimeMillis() - (lastClickLike102) < 500) {
                                return;
                            }
                            lastClickLike102 = System.currentTimeMillis();
                            StoryBean storyBean = (StoryBean) indexMap102.get(finalIndex2);
                            checkToken(storyBean.getId(), likeButton, storyBean, 1);
                        } else {
                            likeButton.setLiked(false);
                            ActivityGoUtils.getInstance().readyGo(_mActivity, LoginActive.class);
                        }
                    }

                    @Override
                    public void unLiked(LikeButton likeButton) {
                        if (!NetworkUtils.isNetworkAvailable(_mActivity)) {
                            likeButton.setLiked(true);
                            ToastUtils.show(R.string.unknown_error);
                            return;
                        }
                        if (UserManage.instance().isLogin()) {
                            if (System.currentTimeMillis() - (lastClickLike102) < 500) {
                                return;
                            }
                            lastClickLike102 = System.currentTimeMillis();
                            StoryBean storyBean = (StoryBean) indexMap102.get(finalIndex2);
                            checkToken(storyBean.getId(), likeButton, storyBean, 0);
                        } else {
                            likeButton.setLiked(true);
                            ActivityGoUtils.getInstance().readyGo(_mActivity, LoginActive.class);
                        }
                    }
                });
                // The ten-story layout passes all fifteen views on, because the response may fill
                // one or both featured cards.
                initData101(homeModelBean.getId(), 10, tv_model_ten_story_name1, tv_model_ten_story_desc1, iv_model_ten_img1, tv_model_ten_story_name2, tv_model_ten_story_desc2, iv_model_ten_img2, iv_pay_tag1, iv_pay_tag2, ll_model_ten_container, ll_model_ten_container1, ll_model_ten_container2, like_button1, like_button2);
                index = index + 1;
            }
        }
        // Reached on the call that follows the last module, or directly when the module list is
        // empty.
        if (num == mHomeModelBeanList.size()) {

            View view_10 = View.inflate(getActivity(), R.layout.item_home_footer, null);
            LinearLayout.LayoutParams params_10 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT
            );
            mLlLayoutContainer.addView(view_10, index, params_10);
            mRv = view_10.findViewById(R.id.rv);
            // Online, the footer always restarts at page 0. Offline, only the cached first page is
            // shown.
            if (NetworkUtils.isNetworkAvailable(getContext())) {
                page = 0;
                initData(page);
            } else {
                StoryManager storyManager = Prefs.getObject(STORY_LIST, StoryManager.class);
                if (storyManager != null) {
                    mRvList = storyManager.getStoryBeans();
                    Log.e(TAG, "mrvlist.size=" + mRvList.size());
                    initAdapter();
                }
            }
        }
    }

    /**
     * Token check before a like change. On code 200 it sends the like toggle through likeOrCancel.
     * On any other code it restores the button, clears the stored alias and sets the push alias to
     * "0". Network errors also restore the button. judge 1 marks a like attempt and 0 an unlike.
     */
    private void checkToken(String storyId, LikeButton likeButton, StoryBean storyBean, int judge) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", "checkToken");
            jsonObject.put("user_id", UserManage.instance().getUserBean().getId());
            jsonObject.put("token", UserManage.instance().getUserBean().getToken());
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
        }
        RequestQueue requestQueue = getRequestQueue();
        // The JSON text is appended as-is here, while the data requests go through
        // HttpClient.getUrlWithV2.
        String url = BASE_URL + jsonObject.toString();
        requestQueue.add(new MyRequest(url, response -> {
            Log.e(TAG, "response=" + response);
            if (jsonHandlerUtils.getResultCode(response) == 200) {
                likeOrCancel(storyId, likeButton, storyBean);
            } else {
                // 恢复点赞前的状态
                if (judge == 0) {
                    likeButton.setLiked(true);
                } else if (judge == 1) {
                    likeButton.setLiked(false);
                }
                Prefs.putString("alias", "");
                JPushInterface.setAlias(_mActivity.getApplicationContext(), 1, "0");
            }
        }, error -> {
            if (judge == 0) {
                likeButton.setLiked(true);
            } else if (judge == 1) {
                likeButton.setLiked(false);
            }
            Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
        }));
    }

    /**
     * Token check before opening a paid story. A valid token (code 200) shows a purchase dialog,
     * whose confirm button opens BuyActive with the story id and type "4". Any other code opens
     * the login screen instead.
     */
    private void checkToken(StoryBean storyBean) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", "checkToken");
            jsonObject.put("user_id", UserManage.instance().getUserBean().getId());
            jsonObject.put("token", UserManage.instance().getUserBean().getToken());
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
        }
        RequestQueue requestQueue = getRequestQueue();
        String url = BASE_URL + jsonObject.toString();
        requestQueue.add(new MyRequest(url, response -> {
            Log.e(TAG, "response=" + response);
            if (jsonHandlerUtils.getResultCode(response) == 200) {
                buyDialog = new BuyDialog(_mActivity, R.style.common_dialog, getString(R.string.buy_tips), new BuyDialog.onBuyListener() {
                    @Override
                    public void onClick(Dialog dialog, int confirm) {
                        if (confirm == 1) {
                            Bundle bundle = new Bundle();
                            bundle.putString("id", storyBean.getId());
                            bundle.putString("type", "4");
                            ActivityGoUtils.getInstance().readyGo(_mActivity, BuyActive.class, bundle);
                            dialog.dismiss();
                        } else if (confirm == 2) {
                            InterfaceManage.getInstance().getHomeRefreshInterfaceList();
                            dialog.dismiss();
                        }
                    }
                });
                buyDialog.show();
            } else {
                ActivityGoUtils.getInstance().readyGo(_mActivity, LoginActive.class);
            }
        }, error -> Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show()));
    }

    /**
     * Requests a page of footer stories with an empty keyword and label -1. Page 0 replaces
     * mRvList and caches a StoryManager under STORY_LIST; later pages append. Each success
     * rebuilds the footer adapter over the whole list.
     */
    private void initData(int page) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", "storyList");
            jsonObject.put("keyword", "");
            jsonObject.put("label_id", "-1");
            jsonObject.put("page", page);
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        RequestQueue requestQueue = getRequestQueue();
        String url = BASE_URL + HttpClient.getUrlWithV2(jsonObject);
        Log.e(TAG, "url=" + url);
        requestQueue.add(new MyRequest(url, response -> {
            if (progressDialog.isShowing()) {
                progressDialog.hide();
            }
            Log.e(TAG, "response:" + response);
            if (jsonHandlerUtils.getResultCode(response) == 200) {
                // The parsed page is first stored in the StoryManager singleton, and both branches
                // below read it back from there.
                StoryManager.getInstance().setStoryBeans(gson.fromJson(jsonHandlerUtils.toJsonArrayResult(response).toString(), new TypeToken<List<StoryBean>>() {
                }.getType()));
                if (page == 0) {
                    mRvList.clear();
                    mRvList = StoryManager.getInstance().getStoryBeans();
                    // A separate StoryManager is parsed from the result object and given the same
                    // story list, so the cached copy holds the object's fields plus page 0's
                    // stories.
                    StoryManager storyManager = gson.fromJson(jsonHandlerUtils.toJsonObjectResult(response).toString(), new TypeToken<StoryManager>() {
                    }.getType());
                    storyManager.setStoryBeans(gson.fromJson(jsonHandlerUtils.toJsonArrayResult(response).toString(), new TypeToken<List<StoryBean>>() {
                    }.getType()));
                    Prefs.putObject(STORY_LIST, storyManager);
                } else {
                    mRvList.addAll(StoryManager.getInstance().getStoryBeans());
                }
                initAdapter();
            } else {
                // Rolls page back only if no later load-more has moved it since. A failed page 3
                // sets page to 2, but not if page has already reached 4.
                if (page > 0 && HomeFragment.this.page == page) {
                    HomeFragment.this.page = page - 1;
                }
                Toast.makeText(_mActivity, jsonHandlerUtils.toDescription(response), Toast.LENGTH_SHORT).show();
            }
        }, error -> {
            if (progressDialog.isShowing()) {
                progressDialog.hide();
            }
            if (page > 0 && HomeFragment.this.page == page) {
                HomeFragment.this.page = page - 1;
            }
            ToastUtils.show(R.string.unknown_error);
        }));
    }

    /**
     * These wrappers map each module type's views onto the positional parameters of
     * initModelListData. Slots that module type does not use are null.
     */
    private void initData4(String id, int num, LinearLayout ll_model_four_container) {
        initModelListData(id, num, null, null, null, null, null, null, null, null, ll_model_four_container, null, null, null, null, null, null, null);
    }

    private void initData5(String id, int num, TextView tv_model_five_story_name, TextView tv_model_five_story_desc, ImageView iv_model_five_img, ImageView iv_pay_tag, LinearLayout ll_model_five_container, LikeButton like_button) {
        initModelListData(id, num, tv_model_five_story_name, tv_model_five_story_desc, iv_model_five_img, null, null, null, iv_pay_tag, null, null, ll_model_five_container, like_button, null, null, null, null, null);
    }

    private void initData101(String id, int num, TextView tv_model_ten_story_name1, TextView tv_model_ten_story_desc1, ImageView iv_model_ten_img1, TextView tv_model_ten_story_name2, TextView tv_model_ten_story_desc2, ImageView iv_model_ten_img2, ImageView iv_pay_tag1, ImageView iv_pay_tag2, LinearLayout ll_model_ten_container, LinearLayout ll_model_ten_container1, LinearLayout ll_model_ten_container2, LikeButton like_button1, LikeButton like_button2) {
        initModelListData(id, num, tv_model_ten_story_name1, tv_model_ten_story_desc1, iv_model_ten_img1, tv_model_ten_story_name2, tv_model_ten_story_desc2, iv_model_ten_img2, iv_pay_tag1, iv_pay_tag2, null, null, null, ll_model_ten_container, ll_model_ten_container1, ll_model_ten_container2, like_button1, like_button2);
    }

    /**
     * Requests page 0 of one module's stories and fills that module's views. The parameter names
     * follow the ten-story layout, but the five-story module passes its name, description, image
     * and pay tag through the first slots. Each branch filters through filterData, records the
     * chosen stories in mFilterList, sets the adapters, then calls initModel for the next module.
     */
    private void initModelListData(String id, int num, TextView tv_model_ten_story_name1, TextView tv_model_ten_story_desc1, ImageView iv_model_ten_img1, TextView tv_model_ten_story_name2, TextView tv_model_ten_story_desc2, ImageView iv_model_ten_img2, ImageView iv_pay_tag1, ImageView iv_pay_tag2, LinearLayout ll_model_four_container, LinearLayout ll_model_five_container, LikeButton like_button, LinearLayout ll_model_ten_container, LinearLayout ll_model_ten_container1, LinearLayout ll_model_ten_container2, LikeButton like_button1, LikeButton like_button2) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", "moduleStoryList");
            jsonObject.put("module_id", id);
            jsonObject.put("page", 0);
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            swipeRefreshLayout.finishRefresh();
            return;
        }
        RequestQueue requestQueue = getRequestQueue();
        String url = BASE_URL + HttpClient.getUrlWithV2(jsonObject);
        Log.e(TAG, "url=" + url);
        requestQueue.add(new MyRequest(url, response -> {
            if (progressDialog.isShowing()) {
                progressDialog.hide();
            }
            Log.e(TAG, "response:" + response);
            if (jsonHandlerUtils.getResultCode(response) == 200) {
                // Only the branch matching num reads its views, so the null slots passed for other
                // module types are never touched.
                if (num == 4) {
                    mRvList4.clear();
                    ll_model_four_container.setVisibility(View.VISIBLE);
                    filterData(gson.fromJson(jsonHandlerUtils.toJsonArrayResult(response).toString(), new TypeToken<List<StoryBean>>() {
                    }.getType()), 4);
                    if (mRvList4.size() > 0) {
                        // filterData already stops at four, so this loop adds every kept story to
                        // mFilterList. For example, server ids a,b,c,d,e with b already shown give
                        // a,c,d,e.
                        for (int i = 0; i < mRvList4.size(); i++) {
                            if (i == 4) {
                                break;
                            }
                            mFilterList.add(mRvList4.get(i));
                        }
                    } else {
                        ll_model_four_container.setVisibility(View.GONE);
                    }
                    initAdapter4();
                    initModel(++mNum);
                } else if (num == 5) {
                    mRvList5.clear();
                    mRvList5Temp.clear();
                    filterData(gson.fromJson(jsonHandlerUtils.toJsonArrayResult(response).toString(), new TypeToken<List<StoryBean>>() {
                    }.getType()), 5);
                    if (mRvList5Temp.size() > 0) {
                        // Item 0 becomes the featured card, stored under this module's container
                        // index for its tap and like handlers.
                        indexMap5.put(mCurrentModelIndex, mRvList5Temp.get(0));
                        tv_model_ten_story_name1.setText(mRvList5Temp.get(0).getName());
                        tv_model_ten_story_desc1.setText(mRvList5Temp.get(0).getDescription());
                        Glide.with(_mActivity).load(mRvList5Temp.get(0).getBig_cover_path()).apply(myOptions).into(iv_model_ten_img1);
                        // The pay tag is hidden when is_buy is "1" and shown for any other value.
                        if (mRvList5Temp.get(0).getIs_buy().equals("1")) {
                            iv_pay_tag1.setVisibility(View.GONE);
                        } else {
                            iv_pay_tag1.setVisibility(View.VISIBLE);
                        }
                        // An is_like value of "0" leaves the button unliked; any other value sets
                        // it liked.
                        if (mRvList5Temp.get(0).getIs_like().equals("0")) {
                            like_button.setLiked(false);
                        } else {
                            like_button.setLiked(true);
                        }
                        mFilterList.add(mRvList5Temp.get(0));
                    }
                    // Items 1 to 4 fill the grid. With stories a,b,c,d,e, the card shows a and the
                    // grid shows b,c,d,e; all five go into mFilterList.
                    for (int i = 1; i < mRvList5Temp.size(); i++) {
                        if (i == 5) {
                            break;
                        }
                        mRvList5.add(mRvList5Temp.get(i));
                        mFilterList.add(mRvList5Temp.get(i));
                    }
                    // The grid container hides when only the featured story remains, or none.
                    if (mRvList5.size() > 0) {
                        ll_model_five_container.setVisibility(View.VISIBLE);
                    } else {
                        ll_model_five_container.setVisibility(View.GONE);
                    }
                    initAdapter5();
                    initModel(++mNum);
                } else if (num == 10) {
                    Log.e(TAG, "response10:");
                    mRvList101.clear();
                    mRvList102.clear();
                    mRvList10.clear();
                    filterData(gson.fromJson(jsonHandlerUtils.toJsonArrayResult(response).toString(), new TypeToken<List<StoryBean>>() {
                    }.getType()), 10);
                    // Items 0 and 5 are the two featured cards, so the second card needs at least
                    // six stories. With one to five stories, only the first card is filled and its
                    // image sized.
                    if (mRvList10.size() > 5) {
                        indexMap101.put(mCurrentModelIndex, mRvList10.get(0));
                        indexMap102.put(mCurrentModelIndex, mRvList10.get(5));
                        tv_model_ten_story_name1.setText(mRvList10.get(0).getName());
                        tv_model_ten_story_desc1.setText(mRvList10.get(0).getDescription());

                        int width = (int) (Attribute.x - SizeUtils.dp2px(_mActivity, 20));
                        int height = (width * 188) / 345;
                        Log.e(TAG, "width:" + width + ",height=" + height);
                        ViewUtils.instance().setViewWH(iv_model_ten_img1, width, height);
                        ViewUtils.instance().setViewWH(iv_model_ten_img2, width, height);
                        Glide.with(_mActivity).load(mRvList10.get(0).getBig_cover_path()).apply(myOptions).into(iv_model_ten_img1);

                        tv_model_ten_story_name2.setText(mRvList10.get(5).getName());
                        tv_model_ten_story_desc2.setText(mRvList10.get(5).getDescription());
                        Glide.with(_mActivity).load(mRvList10.get(5).getBig_cover_path()).apply(myOptions).into(iv_model_ten_img2);

                        if (mRvList10.get(0).getIs_buy().equals("1")) {
                            iv_pay_tag1.setVisibility(View.GONE);
                        } else {
                            iv_pay_tag1.setVisibility(View.VISIBLE);
                        }

                        if (mRvList10.get(5).getIs_buy().equals("1")) {
                            iv_pay_tag2.setVisibility(View.GONE);
                        } else {
                            iv_pay_tag2.setVisibility(View.VISIBLE);
                        }

                        if (mRvList10.get(0).getIs_like().equals("0")) {
                            like_button1.setLiked(false);
                        } else {
                            like_button1.setLiked(true);
                        }
                        if (mRvList10.get(5).getIs_like().equals("0")) {
                            like_button2.setLiked(false);
                        } else {
                            like_button2.setLiked(true);
                        }
                    } else if (mRvList10.size() > 0) {
                        indexMap101.put(mCurrentModelIndex, mRvList10.get(0));
                        tv_model_ten_story_name1.setText(mRvList10.get(0).getName());
                        tv_model_ten_story_desc1.setText(mRvList10.get(0).getDescription());

                        int width = (int) (Attribute.x - SizeUtils.dp2px(_mActivity, 20));
                        int height = (width * 188) / 345;
                        Log.e(TAG, "width:" + width + ",height=" + height);
                        ViewUtils.instance().setViewWH(iv_model_ten_img1, width, height);
                        Glide.with(_mActivity).load(mRvList10.get(0).getBig_cover_path()).apply(myOptions).into(iv_model_ten_img1);

                        if (mRvList10.get(0).getIs_buy().equals("1")) {
                            iv_pay_tag1.setVisibility(View.GONE);
                        } else {
                            iv_pay_tag1.setVisibility(View.VISIBLE);
                        }
                        if (mRvList10.get(0).getIs_like().equals("0")) {
                            like_button1.setLiked(false);
                        } else {
                            like_button1.setLiked(true);
                        }
                    }
                    // Items 1 to 4 go to the first grid and 6 to 9 to the second. For example,
                    // seven stories give cards 0 and 5, grid one 1 to 4, and grid two only 6.
                    for (int i = 0; i < mRvList10.size(); i++) {
                        if (i >= 10) {
                            break;
                        }
                        // the two featured stories (0 and 5) are shown too, so later modules skip them
                        mFilterList.add(mRvList10.get(i));
                        if (i == 0 || i == 5) {
                            continue;
                        }
                        if (i < 5) {
                            mRvList101.add(mRvList10.get(i));
                        } else {
                            mRvList102.add(mRvList10.get(i));
                        }
                    }
                    if (mRvList10.size() > 0) {
                        ll_model_ten_container.setVisibility(View.VISIBLE);
                    } else {
                        ll_model_ten_container.setVisibility(View.GONE);
                    }
                    if (mRvList101.size() > 0) {
                        ll_model_ten_container1.setVisibility(View.VISIBLE);
                    } else {
                        ll_model_ten_container1.setVisibility(View.GONE);
                    }
                    if (mRvList102.size() > 0) {
                        ll_model_ten_container2.setVisibility(View.VISIBLE);
                    } else {
                        ll_model_ten_container2.setVisibility(View.GONE);
                    }
                    initAdapter101();
                    initAdapter102();
                    initModel(++mNum);
                }
                // Runs after each successful module response, so the indicator may already be
                // finished before later modules load.
                swipeRefreshLayout.finishRefresh(true);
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
        }));
    }

    /**
     * Copies stories whose id is not yet in mFilterList into the module's target list, returning
     * as soon as that list reaches its cap of 4, 5 or 10. mFilterList itself is not updated here;
     * the caller adds the chosen stories. For example, with cap 4 and incoming a,b,c,d,e,f where c
     * is already shown, the result is a,b,d,e.
     */
    private void filterData(List<StoryBean> lists, int num) {
        isRepeat = false;
        for (int i = 0; i < lists.size(); i++) {
            isRepeat = false;
            for (int j = 0; j < mFilterList.size(); j++) {
                // Ids are compared with equals on the incoming story, so a story with a null id
                // would fail here. The scan is linear over every story already shown.
                if (lists.get(i).getId().equals(mFilterList.get(j).getId())) {
                    isRepeat = true;
                    break;
                }
            }
            if (!isRepeat) {
                if (num == 4) {
                    if (mRvList4.size() >= 4) {
                        return;
                    }
                    mRvList4.add(lists.get(i));
                } else if (num == 5) {
                    if (mRvList5Temp.size() >= 5) {
                        return;
                    }
                    mRvList5Temp.add(lists.get(i));
                } else if (num == 10) {
                    if (mRvList10.size() >= 10) {
                        return;
                    }
                    mRvList10.add(lists.get(i));
                }
            }
        }
    }

    /**
     * Each initAdapter call builds a new two-column HomeAdapter over the current list. Nested
     * scrolling is turned off and focus is refused, so the grid stays part of the page's own
     * scrolling.
     */
    private void initAdapter() {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);
        mRv.setLayoutManager(gridLayoutManager);
        HomeAdapter homeAdapter = new HomeAdapter(_mActivity, mRvList);
        mRv.setNestedScrollingEnabled(false);
        mRv.setFocusable(false);
        mRv.setAdapter(homeAdapter);
        homeAdapter.notifyDataSetChanged();
    }

    /**
     * Four-story grid, rebuilt after each module response from mRvList4.
     */
    private void initAdapter4() {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);
        mRv4.setLayoutManager(gridLayoutManager);
        HomeAdapter homeAdapter = new HomeAdapter(_mActivity, mRvList4);
        mRv4.setNestedScrollingEnabled(false);
        mRv4.setFocusable(false);
        mRv4.setAdapter(homeAdapter);
        homeAdapter.notifyDataSetChanged();
    }

    /**
     * Grid under the five-story featured card, showing items 1 to 4 of that module.
     */
    private void initAdapter5() {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);
        mRv5.setLayoutManager(gridLayoutManager);
        HomeAdapter homeAdapter = new HomeAdapter(_mActivity, mRvList5);
        mRv5.setNestedScrollingEnabled(false);
        mRv5.setFocusable(false);
        mRv5.setAdapter(homeAdapter);
        homeAdapter.notifyDataSetChanged();
    }

    /**
     * First grid of the ten-story module: items 1 to 4.
     */
    private void initAdapter101() {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);
        mRv101.setLayoutManager(gridLayoutManager);
        HomeAdapter homeAdapter = new HomeAdapter(_mActivity, mRvList101);
        mRv101.setNestedScrollingEnabled(false);
        mRv101.setFocusable(false);
        mRv101.setAdapter(homeAdapter);
        homeAdapter.notifyDataSetChanged();
    }

    /**
     * Second grid of the ten-story module: items 6 to 9.
     */
    private void initAdapter102() {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);
        mRv102.setLayoutManager(gridLayoutManager);
        HomeAdapter homeAdapter = new HomeAdapter(_mActivity, mRvList102);
        mRv102.setNestedScrollingEnabled(false);
        mRv102.setFocusable(false);
        mRv102.setAdapter(homeAdapter);
        homeAdapter.notifyDataSetChanged();
    }

    /**
     * There is no presenter or extra logic; loading starts in initView and onRefresh.
     */
    @Override
    protected void initLogic() {

    }

    @Override
    public void initPresenter() {

    }

    /**
     * Advances the page before requesting. The load-more indicator is finished at once rather than
     * when the response arrives, and initData rolls page back if the request fails.
     */
    @Override
    public void onLoadmore(RefreshLayout refreshLayout) {
        page++;
        initData(page);
        refreshLayout.finishLoadmore();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Offline, the refresh ends with a toast and the current views stay as they are.
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            ToastUtils.show(R.string.unknown_error);
            refreshLayout.finishRefresh();
            return;
        }

        // Refreshes within FAST_REFRESH_DELAY_TIME of the last accepted one are dropped without
        // touching any state.
        if (System.currentTimeMillis() - (lastRefresh) < FAST_REFRESH_DELAY_TIME) {
            refreshLayout.finishRefresh();
            return;
        }
        lastRefresh = System.currentTimeMillis();

        // Resets the per-build state so the module chain restarts at 0 with an empty mFilterList.
        mNum = 0;
        mFilterList.clear();
        int index = mLlLayoutContainer.getChildCount();
        Log.e(TAG, "index:" + index);
        Log.e(TAG, "index-size:" + mHomeModelBeanList.size());
        for (int i = 0; i < mLlLayoutContainer.getChildCount(); i++) {
            Log.e(TAG, "view:" + mLlLayoutContainer.getChildAt(i));
        }
        //移除已添加的模块view
        if (index > 1) {
            // With five children, removeViews(1, 4) drops the four views added after the first.
            mLlLayoutContainer.removeViews(1, index - 1);
        }
        // The featured-story maps are cleared because the rebuilt modules reuse the same container
        // indexes.
        indexMap5.clear();
        indexMap101.clear();
        indexMap102.clear();
        mRvList4.clear();
        mRvList5.clear();
        mRvList10.clear();
        page = 0;
        requestData();
        // Finished right after the request is queued; requestData and the module responses finish
        // it again when they return.
        refreshLayout.finishRefresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        FloatWindowManager.getInstance().setPlayVideo(false);
        FloatWindowManager.getInstance().show();
        checkToken();
    }

    @Override
    public void onClick(View v) {
        // The three "more" links all open StoryListActivity. Login-gated shortcuts open
        // LoginActive instead when the user is logged out.
        switch (v.getId()) {
            case R.id.tv_more:
                ActivityGoUtils.getInstance().readyGo(_mActivity, StoryListActivity.class);
                break;

            case R.id.tv_model_five_more:
                ActivityGoUtils.getInstance().readyGo(_mActivity, StoryListActivity.class);
                break;

            case R.id.tv_model_ten_more:
                ActivityGoUtils.getInstance().readyGo(_mActivity, StoryListActivity.class);
                break;

            case R.id.ll_everyday_active:
                if (!UserManage.instance().isLogin()) {
                    ActivityGoUtils.getInstance().readyGo(_mActivity, LoginActive.class);
                    return;
                }
                // getfmCanListen decides between the activity detail screen and a purchase prompt.
                getfmCanListen(0);
                break;

            case R.id.ll_story_classify:
                ActivityGoUtils.getInstance().readyGo(_mActivity, StoryClassifyActivity.class);
                break;

            case R.id.ll_hot_active:
                if (!UserManage.instance().isLogin()) {
                    ActivityGoUtils.getInstance().readyGo(_mActivity, LoginActive.class);
                    return;
                }
                getfmCanListen(1);
                break;

            case R.id.ll_me_like:
                if (!UserManage.instance().isLogin()) {
                    ActivityGoUtils.getInstance().readyGo(_mActivity, LoginActive.class);
                    return;
                }
                ActivityGoUtils.getInstance().readyGo(_mActivity, MeLikeActivity.class);
                break;

            case R.id.ll_download:
                if (!UserManage.instance().isLogin()) {
                    ActivityGoUtils.getInstance().readyGo(_mActivity, LoginActive.class);
                    return;
                }
                ActivityGoUtils.getInstance().readyGo(_mActivity, MyOfflineActivity.class);
                break;

            case R.id.ll_song_list:
                // The song list opens without a login check.
                ActivityGoUtils.getInstance().readyGo(_mActivity, MusicFileListActive.class);
                break;

            case R.id.ll_active:
                if (!UserManage.instance().isLogin()) {
                    ActivityGoUtils.getInstance().readyGo(_mActivity, LoginActive.class);
                    return;
                }
                getfmCanListen(2);
                break;
            default:
                break;
        }
    }



    /**
     * Opens the right screen for a playable story. Type "1" plays its music, type "2" records a
     * video play and opens StoryGradeActivity, and any other type opens StoryGradeActivity
     * directly. Music may first go through a dialog, chosen from the stored net_status and
     * net_tips_count values. A null story does nothing.
     */
    private void whereToGo(StoryBean storyBean) {
        if (storyBean == null){
            return;
        }

        //类型 1：播放音乐 2：播放视频 其它：故事详情
        if (storyBean.getType().equals("1")) {
            // A music story with an empty path does nothing.
            if (TextUtils.isEmpty(storyBean.getMusic().getMusic_path())) {
                return;
            }
            // net_status defaults to -1 when unset. Value 0 shows the no_network_tips dialog,
            // whose buttons only dismiss it. Value 1 consults net_tips_count, 2 plays directly,
            // and -1 shows the not_wifi_tips dialog; any other value does nothing.
            int netTips = Prefs.getInt("net_status", -1);
            if (netTips == 0) {
                buyDialog = new BuyDialog(_mActivity, R.style.common_dialog, _mActivity.getString(R.string.no_network_tips), _mActivity.getString(R.string.cancel), _mActivity.getString(R.string.determine), new BuyDialog.onBuyListener() {
                    @Override
                    public void onClick(Dialog dialog, int confirm) {
                        if (confirm == 1) {
                            dialog.dismiss();
                        } else if (confirm == 2) {
                            dialog.dismiss();
                        }
                    }
                });
                buyDialog.show();
            } else if (netTips == 1) {
                // A net_tips_count of 0 shows the not_wifi_tips dialog. Any other value, including
                // unset (-1), plays directly.
                int shape = Prefs.getInt("net_tips_count", -1);
                Log.e("HomeFragment", "tipCount=" + shape);
                if (shape == 0) {
                    buyDialog = new BuyDialog(_mActivity, R.style.common_dialog, _mActivity.getString(R.string.not_wifi_tips), _mActivity.getString(R.string.pause_play), _mActivity.getString(R.string.continue_play), new BuyDialog.onBuyListener() {
                        @Override
                        public void onClick(Dialog dialog, int confirm) {
                            if (confirm == 1) {
                                // Confirming stores 1, so later taps under the same net_status
                                // skip the dialog.
                                Prefs.putInt("net_tips_count", 1);
                                clickTimes(storyBean.getId(), "resource_music", "play", "story", storyBean.getId());
                                // The story is queued and started only when the player has no
                                // current music or a different resource_music_id, so tapping the
                                // story already playing does not restart it through addAndPlay.
                                // MusicPlayActive opens either way.
                                if (AudioPlayer.get().getPlayMusic() == null || !AudioPlayer.get().getPlayMusic().getResource_music_id().equals(storyBean.getMusic().getResource_music_id())) {
                                    AudioPlayer.get().addAndPlay(storyBean.getMusic());
                                }
                                ActivityGoUtils.getInstance().readyGo(_mActivity, MusicPlayActive.class);
                                dialog.dismiss();
                            } else if (confirm == 2) {
                                // The other button pauses the player instead of starting this
                                // story.
                                AudioPlayer.get().pausePlayer();
                                dialog.dismiss();
                            }
                        }
                    });
                    buyDialog.show();
                } else {
                    clickTimes(storyBean.getId(), "resource_music", "play", "story", storyBean.getId());
                    if (AudioPlayer.get().getPlayMusic() == null || !AudioPlayer.get().getPlayMusic().getResource_music_id().equals(storyBean.getMusic().getResource_music_id())) {
                        AudioPlayer.get().addAndPlay(storyBean.getMusic());
                    }
                    ActivityGoUtils.getInstance().readyGo(_mActivity, MusicPlayActive.class);
                }
            } else if (netTips == 2) {
                clickTimes(storyBean.getId(), "resource_music", "play", "story", storyBean.getId());
                if (AudioPlayer.get().getPlayMusic() == null || !AudioPlayer.get().getPlayMusic().getResource_music_id().equals(storyBean.getMusic().getResource_music_id())) {
                    AudioPlayer.get().addAndPlay(storyBean.getMusic());
                }
                ActivityGoUtils.getInstance().readyGo(_mActivity, MusicPlayActive.class);
            } else if (netTips == -1) {
                buyDialog = new BuyDialog(_mActivity, R.style.common_dialog, _mActivity.getString(R.string.not_wifi_tips), _mActivity.getString(R.string.pause_play), _mActivity.getString(R.string.continue_play), new BuyDialog.onBuyListener() {
                    @Override
                    public void onClick(Dialog dialog, int confirm) {
                        if (confirm == 1) {
                            // Confirming here also stores net_tips_count 1, which the net_status 1
                            // branch reads as leave to play without asking.
                            Prefs.putInt("net_tips_count", 1);
                            clickTimes(storyBean.getId(), "resource_music", "play", "story", storyBean.getId());
                            if (AudioPlayer.get().getPlayMusic() == null || !AudioPlayer.get().getPlayMusic().getResource_music_id().equals(storyBean.getMusic().getResource_music_id())) {
                                AudioPlayer.get().addAndPlay(storyBean.getMusic());
                            }
                            ActivityGoUtils.getInstance().readyGo(_mActivity, MusicPlayActive.class);
                            dialog.dismiss();
                        } else if (confirm == 2) {
                            AudioPlayer.get().pausePlayer();
                            dialog.dismiss();
                        }
                    }
                });
                buyDialog.show();
            }
        } else if (storyBean.getType().equals("2")) {
            if (TextUtils.isEmpty(storyBean.getVideo().getVideo_path())) {
                return;
            }
            // Only video plays are recorded; the detail branch below opens the same screen without
            // recording.
            clickTimes(storyBean.getId(), "resource_video", "play", "story", storyBean.getId());
            Bundle bundle = new Bundle();
            bundle.putString("storyId", storyBean.getId());
            ActivityGoUtils.getInstance().readyGo(_mActivity, StoryGradeActivity.class, bundle);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("storyId", storyBean.getId());
            ActivityGoUtils.getInstance().readyGo(_mActivity, StoryGradeActivity.class, bundle);
        }
    }

    /**
     * Asks the server whether the activity resource can be listened to. activity_resource "1"
     * opens ActiveDetailActivity with activeId. Any other non-empty value shows a purchase dialog
     * leading to BuyActive with id "1" and type "7". An empty value opens nothing. Non-200 codes
     * go to tipsUtils.statusErr with the home and login screens, and the server message is shown.
     */
    private void getfmCanListen(int judge) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", "fmCanListen");
            jsonObject.put("is_activity", "1");
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtils.show(R.string.unknown_error);
            swipeRefreshLayout.finishRefresh(false);
            swipeRefreshLayout.finishLoadmore();
        }
        RequestQueue requestQueue = getRequestQueue();
        String url = BASE_URL + HttpClient.getUrlWithV2(jsonObject);
        Log.e(TAG, "url=" + url);
        requestQueue.add(new MyRequest(url, response -> {
            if (jsonHandlerUtils.getResultCode(response) == 200) {
                fmCanListenBean = gson.fromJson(jsonHandlerUtils.toJsonObjectResult(response).toString(),
                        new TypeToken<FmCanListenBean>() {
                        }.getType());
                if (!TextUtils.isEmpty(fmCanListenBean.getActivity_resource())) {
                    if (fmCanListenBean.getActivity_resource().equals("1")) {
                        Bundle bundle = new Bundle();
                        bundle.putString("activityId", activeId);
                        ActivityGoUtils.getInstance().readyGo(_mActivity, ActiveDetailActivity.class, bundle);
                    } else {
                        buyDialog = new BuyDialog(_mActivity, R.style.common_dialog, getString(R.string.buy_tips), new BuyDialog.onBuyListener() {
                            @Override
                            public void onClick(Dialog dialog, int confirm) {
                                if (confirm == 1) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("id", "1");
                                    bundle.putString("type", "7");
                                    ActivityGoUtils.getInstance().readyGo(_mActivity, BuyActive.class, bundle);
                                    dialog.dismiss();
                                } else if (confirm == 2) {
                                    InterfaceManage.getInstance().getHomeRefreshInterfaceList();
                                    dialog.dismiss();
                                }
                            }
                        });
                        buyDialog.show();
                    }
                }
            } else {
                tipsUtils.statusErr(jsonHandlerUtils.getResultCode(response), IndexActive.class, LoginActive.class);
                ToastUtils.show(jsonHandlerUtils.toDescription(response));
            }
            // Both indicators are finished after any parsed response, whether the code was 200 or
            // not.
            swipeRefreshLayout.finishLoadmore();
            swipeRefreshLayout.finishRefresh();
        }, error -> {
            ToastUtils.show(R.string.unknown_error);
            swipeRefreshLayout.finishRefresh(false);
            swipeRefreshLayout.finishLoadmore();
        }));
    }

    /**
     * Sends the like toggle. On success it flips the bean's is_like and sets the button to match:
     * "0" becomes "1" and liked, anything else becomes "0" and unliked. On failure, the button is
     * reset from the bean's unchanged is_like.
     */
    private void likeOrCancel(final String storyId, LikeButton likeButton, StoryBean storyBean) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", "storySignLike");
            jsonObject.put("story_id", storyId);
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            return;
        }
        progressDialog.show();
        RequestQueue requestQueue = getRequestQueue();
        String url = BASE_URL + HttpClient.getUrlWithV2(jsonObject);
        Log.e(TAG, "url=" + url);
        requestQueue.add(new MyRequest(url, response -> {
            if (progressDialog.isShowing()) {
                progressDialog.hide();
            }
            Log.e(TAG, "response:" + response);
            if (jsonHandlerUtils.getResultCode(response) == 200) {
                if (storyBean != null) {
                    if (storyBean.getIs_like().equals("0")) {
                        storyBean.setIs_like("1");
                        likeButton.setLiked(true);
                    } else {
                        storyBean.setIs_like("0");
                        likeButton.setLiked(false);
                    }
                }
            } else {
                if (storyBean != null) {
                    likeButton.setLiked(!storyBean.getIs_like().equals("0"));
                }
                Toast.makeText(_mActivity, jsonHandlerUtils.toDescription(response), Toast.LENGTH_SHORT).show();
            }
        }, error -> {
            if (progressDialog.isShowing()) {
                progressDialog.hide();
            }
            if (storyBean != null) {
                likeButton.setLiked(!storyBean.getIs_like().equals("0"));
            }
            ToastUtils.show(R.string.unknown_error);
        }));
    }


    /**
     * Records an event through the dataRecord action with the given id, data type, record type and
     * extra parameter. The response is only logged; only network errors reach the user, as a
     * toast.
     */
    public void clickTimes(String code, String data_type, String record_type, String append_param, String append_id) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", "dataRecord");
            jsonObject.put("id", code);
            jsonObject.put("data_type", data_type);
            jsonObject.put("record_type", record_type);
            jsonObject.put("append_param", append_param);
            jsonObject.put("append_id", append_id);
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            return;
        }
        RequestQueue requestQueue = getRequestQueue();
        String url = BASE_URL + HttpClient.getUrlWithV2(jsonObject);
        Log.e(TAG, "url:" + url);
        requestQueue.add(new MyRequest(url, response -> {
            Log.e(TAG, "response:" + response);
            jsonHandlerUtils.getResultCode(response);
        }, error -> {
            ToastUtils.show(R.string.unknown_error);
        }));
    }

    /**
     * Background session check run from onResume. user_id is sent only when the numeric id is
     * non-zero, while the token is always sent. Only code 904 leads to action; every other code is
     * only logged.
     */
    private void checkToken() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", "checkToken");
            if (UserManage.instance().getUserBean().getId() != 0) {
                jsonObject.put("user_id", UserManage.instance().getUserBean().getId());
            }
            jsonObject.put("token", UserManage.instance().getUserBean().getToken());
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
        }
        RequestQueue requestQueue = getRequestQueue();
        String url = BASE_URL + jsonObject.toString();
        requestQueue.add(new MyRequest(url, response -> {
            Log.e(TAG, "response=" + response);
            // 904：登录失效，退出登录并清除本地用户信息
            if (jsonHandlerUtils.getResultCode(response) == 904) {
                // Logs the user out locally, then calls InterfaceManage.getOutLogInCallback,
                // clears the alias and the stored user key, sets the push alias to "0" and deletes
                // the local user rows.
                UserManage.instance().outLogin();
                InterfaceManage.getInstance().getOutLogInCallback();
                Prefs.putString("alias", "");
                JPushInterface.setAlias(_mActivity.getApplicationContext(), 1, "0");
                Prefs.putString(UserKey.USER_MANAGER_KEY, "");
                UserOperation.deleteUserList();
            }
        }, error -> Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show()));
    }
}
