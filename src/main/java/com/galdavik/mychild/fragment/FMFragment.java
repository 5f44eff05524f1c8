/*
 * Home screen fragment that shows a banner carousel, a recommended list and a hot grid, all filled
 * from two Volley requests. Pull-to-refresh sends the "home" request, which fills the list and
 * grid, and the "fmBanner" request, which replaces the banner list. The first refresh starts
 * automatically in initView when the network is up. The home request alone is resent after login,
 * after logout and on event code 20. Tiles, the two "more" labels and the menu open other
 * activities, and the music list, download and "me" entries go to the login screen when no user is
 * logged in.
 */
package com.galdavik.mychild.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.gson.reflect.TypeToken;
import com.galdavik.lib.bean.FMBannerBean;
import com.galdavik.lib.bean.FMBean;
import com.galdavik.lib.entity.BaseEventBusBean;
import com.galdavik.lib.imageload.GlideImageLoader;
import com.galdavik.lib.manage.UserManage;
import com.galdavik.lib.myinterface.InterfaceManage;
import com.galdavik.lib.request.HttpClient;
import com.galdavik.lib.util.ActivityGoUtils;
import com.galdavik.lib.util.NetworkUtils;
import com.galdavik.lib.util.ToastUtils;
import com.galdavik.lib.volley.MyRequest;
import com.galdavik.mychild.R;
import com.galdavik.mychild.activity.CategoryActive;
import com.galdavik.mychild.activity.DownMusicListActive;
import com.galdavik.mychild.activity.FMSearchActive;
import com.galdavik.mychild.activity.HotListActive;
import com.galdavik.mychild.activity.LoginActive;
import com.galdavik.mychild.activity.MeActive;
import com.galdavik.mychild.activity.MusicFileListActive;
import com.galdavik.mychild.activity.WebActive;
import com.galdavik.mychild.adapter.HybridAdapter;
import com.galdavik.mychild.adapter.RecommendAdapter;
import com.galdavik.mychild.base.BaseFragment;
import com.galdavik.mychild.floatwindow.FloatWindowManager;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.transformer.TabletTransformer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance handles tile clicks, banner taps and pull-to-refresh, and listenerEvent registers
 * it for all three.
 */
public class FMFragment extends BaseFragment implements View.OnClickListener, OnBannerListener, OnRefreshListener {
    public static final String TAG = "FMFragment";
    public MenuItem meItem;
    public MenuItem searchItem;
    private SmartRefreshLayout swipeRefreshLayout;
    /**
     * Banner
     */
    private Banner mBanner;
    /**
     * 分类
     */
    private LinearLayout line_type;
    /**
     * 热榜
     */
    private LinearLayout line_hot;
    /**
     * 音乐清单
     */
    private LinearLayout line_music_list;
    /**
     * 下载
     */
    private LinearLayout line_down;
    private ListView list_recommend;
    private GridView grid_hybrid;
    /**
     * Replaced wholesale by each successful banner response; OnBannerClick indexes into it by
     * position, so it must stay in step with the images last passed to the banner.
     */
    private List<FMBannerBean> fmBannerBeanList = new ArrayList<>();
    private RecommendAdapter mRecommendAdapter;
    private HybridAdapter mHybridAdapter;
    private ScrollView scrollView;
    /**
     * 更多
     */
    private TextView tv_music;
    private TextView tv_hybrid;
    /**
     * Shared by both requests and created on first use only.
     */
    private RequestQueue mRequestQueue;

    public FMFragment() {
    }

    /**
     * Lazily builds the queue from _mActivity on the first request, so the first call must come
     * while the fragment is attached.
     */
    private RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(_mActivity);
        }
        return mRequestQueue;
    }

    @Override
    public int getToolBarResId() {
        //不用显示主标题栏
        return R.layout.layout_common_toolbar;
    }

    /**
     * Returning false hides the base class toolbar for this screen.
     */
    @Override
    public boolean showToolBar() {
        return false;
    }

    /**
     * The arguments bundle is empty; getBundleExtras has nothing to read.
     */
    public static FMFragment newInstance() {
        Bundle args = new Bundle();
        FMFragment fragment = new FMFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Enabling the bus is what lets onEventMainThread receive code 20 reload events.
     */
    @Override
    public boolean openEventBus() {
        return true;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fg_home;
    }

    @Override
    protected void initView(View view) {
        mBanner = view.findViewById(R.id.banner);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        line_type = view.findViewById(R.id.line_type);
        line_hot = view.findViewById(R.id.line_hot);
        line_music_list = view.findViewById(R.id.line_music_list);
        line_down = view.findViewById(R.id.line_down);
        list_recommend = view.findViewById(R.id.list_recommend);
        grid_hybrid = view.findViewById(R.id.grid_hybrid);
        scrollView = view.findViewById(R.id.scrollView);
        tv_music = view.findViewById(R.id.tv_music);
        tv_hybrid = view.findViewById(R.id.tv_hybrid);
        // Listeners are attached before autoRefresh so the triggered refresh reaches onRefresh.
        listenerEvent();
        // When offline no request is sent; the adapters below are still created, leaving the list
        // and grid empty until a manual refresh.
        if (NetworkUtils.isNetworkAvailable(_mActivity)) {
            swipeRefreshLayout.autoRefresh();
        }
        // The response handlers in initData dereference both adapters, so these must exist before
        // any home response is handled.
        initRecommendAdapter();
        initHybridAdapter();

    }

    private void listenerEvent() {
        line_type.setOnClickListener(this);
        line_hot.setOnClickListener(this);
        line_music_list.setOnClickListener(this);
        line_down.setOnClickListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
        mBanner.setOnBannerListener(this);
        tv_music.setOnClickListener(this);
        tv_hybrid.setOnClickListener(this);
        // Login and logout reload only the home lists; the banner keeps its current content.
        InterfaceManage.getInstance().setLogInCallback(() -> {
            initData();
        });
        InterfaceManage.getInstance().setOutLogInCallback(() -> {
            initData();
        });
    }

    /**
     * Builds title and image lists in one pass over the same beans, so title i and image i always
     * come from bean i, matching the position OnBannerClick receives.
     */
    private void startBanner() {
        List<String> titleList = new ArrayList<>();
        List<String> urlList = new ArrayList<>();
        for (FMBannerBean fmBannerBean : fmBannerBeanList) {
            titleList.add(fmBannerBean.getTitle());
            urlList.add(fmBannerBean.getImage_url());
        }
        // An empty bean list starts the banner with empty image and title lists.
        mBanner.setImages(urlList)
                .setBannerAnimation(TabletTransformer.class)
                .setBannerTitles(titleList)
                .setImageLoader(new GlideImageLoader())
                .start();
    }


    /**
     * The first call creates and attaches the adapter; every later call only notifies it, which is
     * how initData refreshes the list after replacing its data.
     */
    private void initRecommendAdapter() {
        if (mRecommendAdapter == null) {
            mRecommendAdapter = new RecommendAdapter(_mActivity);
            list_recommend.setAdapter(mRecommendAdapter);
            return;
        }
        mRecommendAdapter.notifyDataSetChanged();
    }

    /**
     * Same create-once-then-notify pattern as initRecommendAdapter, for the hot grid.
     */
    private void initHybridAdapter() {
        if (mHybridAdapter == null) {
            mHybridAdapter = new HybridAdapter(_mActivity);
            grid_hybrid.setAdapter(mHybridAdapter);
            return;
        }
        mHybridAdapter.notifyDataSetChanged();
    }

    @Override
    protected void immersionInit() {
        super.immersionInit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_search:
                ActivityGoUtils.getInstance().readyGo(_mActivity, FMSearchActive.class);
                return true;
            // Not logged in sends the user to login instead of the profile screen.
            case R.id.action_me:
                //我的
                if (!UserManage.instance().isLogin()) {
                    ActivityGoUtils.getInstance().readyGo(_mActivity, LoginActive.class);
                } else {
                    ActivityGoUtils.getInstance().readyGo(_mActivity, MeActive.class);
                }
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void initPresenter() {
    }

    @Override
    protected void EventBean(BaseEventBusBean bean) {

    }

    @Override
    protected void initLogic() {

    }

    @Override
    protected void getBundleExtras(Bundle bundle) {

    }

    @Override
    public void onClick(View view) {
        // tv_music and line_type both open the category screen, and tv_hybrid and line_hot both
        // open the hot list.
        switch (view.getId()) {
            case R.id.tv_hybrid:
                ActivityGoUtils.getInstance().readyGo(_mActivity, HotListActive.class);
                break;
            case R.id.tv_music:
                ActivityGoUtils.getInstance().readyGo(_mActivity, CategoryActive.class);
                break;
            case R.id.line_type:
                ActivityGoUtils.getInstance().readyGo(_mActivity, CategoryActive.class);
                break;
            //热榜
            case R.id.line_hot:
                ActivityGoUtils.getInstance().readyGo(_mActivity, HotListActive.class);
                break;
            //音乐清单
            case R.id.line_music_list:
                // Music list and download both need a logged-in user and fall back to the login
                // screen otherwise.
                if (UserManage.instance().isLogin()) {
                    ActivityGoUtils.getInstance().readyGo(_mActivity, MusicFileListActive.class);
                } else {
                    ActivityGoUtils.getInstance().readyGo(_mActivity, LoginActive.class);
                }
                break;
            //下载
            case R.id.line_down:
                if (UserManage.instance().isLogin()) {
                    ActivityGoUtils.getInstance().readyGo(_mActivity, DownMusicListActive.class);
                } else {
                    ActivityGoUtils.getInstance().readyGo(_mActivity, LoginActive.class);
                }
                break;
            default:
                break;
        }

    }


    @Override
    public void OnBannerClick(int position) {
        Bundle bundle = new Bundle();
        bundle.putString("url", fmBannerBeanList.get(position).getDirectedurl());
        bundle.putString("name", fmBannerBeanList.get(position).getTitle());
        ActivityGoUtils.getInstance().readyGo(_mActivity, WebActive.class, bundle);
    }

    /**
     * 获取轮播图数据
     */

    public void initBannerData() {


        JSONObject json = new JSONObject();
        // The failure branch shows a generic error and sends no request.
        try {
            json.put("action", "fmBanner");
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            return;
        }

        RequestQueue mQueue = getRequestQueue();
        // The request payload travels as the "param" query value produced by
        // HttpClient.getUrlWithV2.
        String url = "https://mychild.example/?version=v2&param=" + HttpClient.getUrlWithV2(json);

        Log.e(TAG, "url=" + url);
        mQueue.add(new MyRequest(
                url,
                response -> {
                    int result = jsonHandlerUtils.getResultCode(response);

                    // Code 200 parses the result array into a fresh list and restarts the banner;
                    // any other code shows the server's description and leaves the old banner in
                    // place.
                    if (result == 200) {
                        fmBannerBeanList = gson.fromJson(jsonHandlerUtils.toJsonArrayResult(response).toString(), new TypeToken<List<FMBannerBean>>() {
                        }.getType());
                        startBanner();
                    } else {
                        Toast.makeText(_mActivity, jsonHandlerUtils.toDescription(response), Toast.LENGTH_SHORT).show();
                    }

                },
                error -> ToastUtils.show(R.string.unknown_error)

        ));

    }


    /**
     * Every path through this method ends the refresh header: finishRefresh() on JSON failure,
     * true on code 200, false on a server error code or a Volley error.
     */
    private void initData() {

        JSONObject json = new JSONObject();

        try {
            json.put("action", "home");
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            swipeRefreshLayout.finishRefresh();
            return;
        }

        RequestQueue mQueue = getRequestQueue();
        String url = "https://mychild.example/?version=v2&param=" + HttpClient.getUrlWithV2(json);

        Log.e(TAG, "url=" + url);
        mQueue.add(new MyRequest(
                url,
                response -> {
                    Log.e(TAG, "response=" + response);
                    int result = jsonHandlerUtils.getResultCode(response);

                    if (result == 200) {
                        FMBean fmBean = gson.fromJson(jsonHandlerUtils.toJsonObjectResult(response).toString(), new TypeToken<FMBean>() {
                        }.getType());

                        // Clearing before addAll replaces rather than appends, so repeated
                        // refreshes do not duplicate rows.
                        mRecommendAdapter.getTemporaryMusicBeanList().clear();
                        mRecommendAdapter.addAllTemporaryMusicBeanList(fmBean.getToday());
                        // The adapter already exists here, so this call only notifies the list of
                        // the new rows.
                        initRecommendAdapter();

                        mHybridAdapter.getHotBeanList().clear();
                        mHybridAdapter.addAllHotBeanList(fmBean.getHot());
                        initHybridAdapter();

                        // Passing true marks the refresh as succeeded; this is the only call that
                        // does.
                        swipeRefreshLayout.finishRefresh(true);
                    } else {
                        Toast.makeText(_mActivity, jsonHandlerUtils.toDescription(response), Toast.LENGTH_SHORT).show();
                        swipeRefreshLayout.finishRefresh(false);
                    }

                },
                error -> {
                    ToastUtils.show(R.string.unknown_error);
                    swipeRefreshLayout.finishRefresh(false);
                }
        ));

    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        initData();
        initBannerData();
    }

    @Override
    public void onPause() {
        // The page name is set before the base class pause and resume run.
        setLeancloudPageName("FM");
        super.onPause();
    }

    @Override
    public void onResume() {
        setLeancloudPageName("FM");
        super.onResume();
        // The floating window is switched out of video mode and then shown each time this screen
        // resumes.
        FloatWindowManager.getInstance().setPlayVideo(false);
        FloatWindowManager.getInstance().show();
    }

    @Override
    public void onEventMainThread(BaseEventBusBean event) {
        super.onEventMainThread(event);
        // Code 20 reloads only the home lists, not the banner; finishRefresh still runs in
        // initData even though no pull started it.
        if(event.getEventCode() == 20){
            //重新加载首页数据
            initData();
            Log.e(TAG, "eventbus");
        }


    }
}
