/*
 * Hosts a tabbed screen with a banner carousel above four child pages: one MyChildHomeFragment and
 * three MyChildPublicFragment instances, told apart by the role argument "1", "2" or "3". initView
 * wires pull-to-refresh and the banner, registers login and logout callbacks and requests the
 * banner data. initTab then swaps in any pages the child fragment manager has restored and hands
 * the four pages and their titles to the base class. A pull-to-refresh reloads only the visible
 * page, and the pages end the spinner through the ChildHomeCallback methods onSuccess and
 * onFailure. Login, logout and event code 20 all reload every page.
 */
package com.galdavik.mychild.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.gson.reflect.TypeToken;
import com.galdavik.lib.base.BaseCommonFragment;
import com.galdavik.lib.base.BaseHomeFragment;
import com.galdavik.lib.bean.MyChildBannerBean;
import com.galdavik.lib.entity.BaseEventBusBean;
import com.galdavik.lib.imageload.GlideImageLoader;
import com.galdavik.lib.manage.UserManage;
import com.galdavik.lib.myinterface.ChildHomeCallback;
import com.galdavik.lib.myinterface.InterfaceManage;
import com.galdavik.lib.request.HttpClient;
import com.galdavik.lib.util.ActivityGoUtils;
import com.galdavik.lib.util.ToastUtils;
import com.galdavik.lib.volley.MyRequest;
import com.galdavik.mychild.R;
import com.galdavik.mychild.activity.WebActive;
import com.galdavik.mychild.fragment.mychild.MyChildHomeFragment;
import com.galdavik.mychild.fragment.mychild.MyChildPublicFragment;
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

public class MyChildFragment extends BaseHomeFragment implements OnBannerListener, View.OnClickListener, OnRefreshListener, ChildHomeCallback {
    public final static String TAG = "MyChildFragment";
    private CollapsingToolbarLayout collapsing_toolbar;
    private AppBarLayout appbar;
    private Banner mBanner;
    private MenuItem meItem;
    public SmartRefreshLayout swipeRefreshLayout;
    private String[] mTitles;

    /**
     * The pages are built when the fragment object is constructed, each with this fragment as its
     * callback; initTab may replace them with restored instances, so code that runs after initTab
     * must use these fields rather than keep its own references.
     */
    private MyChildHomeFragment myChildHomeFragment = MyChildHomeFragment.newInstance(this);
    private MyChildPublicFragment parents = MyChildPublicFragment.newInstance(this, "1");
    private MyChildPublicFragment teacher = MyChildPublicFragment.newInstance(this, "2");
    private MyChildPublicFragment school = MyChildPublicFragment.newInstance(this, "3");
    /**
     * Replaced as a whole when a banner response arrives; OnBannerClick indexes into it, so it
     * must stay in the same order that startBanner used to build the slides.
     */
    private List<MyChildBannerBean> myChildBannerBeanList = new ArrayList<>();
    /**
     * Created lazily by initBannerData and stopped and cleared in onDestroy.
     */
    private RequestQueue requestQueue;

    public static MyChildFragment newInstance() {
        Bundle args = new Bundle();
        MyChildFragment fragment = new MyChildFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fg_mychild;
    }

    @Override
    public void initPresenter() {
    }

    @Override
    protected void getBundleExtras(Bundle bundle) {
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        mBanner = view.findViewById(R.id.banner);
        collapsing_toolbar = view.findViewById(R.id.collapsing_toolbar);
        appbar = view.findViewById(R.id.appbar);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        collapsing_toolbar.setFitsSystemWindows(true);
        mBanner.setOnBannerListener(this);

        initListenr();

        initBannerData();
    }

    private void initListenr(){
        // Login and logout trigger the same reload: the home page is called with 1 and the three
        // public pages with 2, the same calls that event code 20 makes.
        InterfaceManage.getInstance().setLogInCallback(() -> {
            myChildHomeFragment.initData(1);
            parents.initData(2);
            teacher.initData(2);
            school.initData(2);
        });

        InterfaceManage.getInstance().setOutLogInCallback(() -> {
            myChildHomeFragment.initData(1);
            parents.initData(2);
            teacher.initData(2);
            school.initData(2);
        });
    }

    @Override
    protected void immersionInit() {
    }

    @Override
    public boolean showToolBar() {
        return true;
    }


    @Override
    protected void initLogic() {
        setTitle("My Child");
        showBackButton(R.mipmap.icon_black_back);

    }

    @Override
    protected void onTabSelect(int position) {
        mTabLayout.hideMsg(position);
    }

    @Override
    protected void onTabReselect(int position) {

    }

    @Override
    protected void initTab() {

        mTitles = _mActivity.getResources().getStringArray(R.array.mychild_table_title);
        // After a re-creation the fragment manager has made the pages again: those are the ones shown.
        for (Fragment page : getChildFragmentManager().getFragments()) {
            // Restored pages other than the home page are matched through their "role" argument,
            // the same value passed to newInstance in the field initializers, so each field ends
            // up on the instance the manager shows.
            if (page instanceof MyChildHomeFragment) {
                myChildHomeFragment = (MyChildHomeFragment) page;
            } else if ("1".equals(page.getArguments().getString("role"))) {
                parents = (MyChildPublicFragment) page;
            } else if ("2".equals(page.getArguments().getString("role"))) {
                teacher = (MyChildPublicFragment) page;
            } else if ("3".equals(page.getArguments().getString("role"))) {
                school = (MyChildPublicFragment) page;
            }
        }
        // The array order fixes the tab positions 0 to 3, which both onRefresh's switch and
        // setInitChooseTab depend on.
        setmFragments(new BaseCommonFragment[]{myChildHomeFragment, parents, teacher, school});
        setmTitles(mTitles);

        // A logged-out user starts on tab 2 (the teacher page), a logged-in user on tab 0 (the
        // home page).
        if (!UserManage.instance().isLogin()) {
            setInitChooseTab(2);
        } else {
            setInitChooseTab(0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so while logged out the home page is marked as not logged in and
        // given an empty list each time the screen comes back.
        if (!UserManage.instance().isLogin()) {
            myChildHomeFragment.setNotLogin();
            myChildHomeFragment.addNewBean(new ArrayList<>());
        }
    }

    @Override
    public void onDestroy() {
        // Stopping the queue drops pending banner requests; setting it to null lets a later
        // initBannerData build a new queue.
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean openEventBus() {
        return true;
    }

    /**
     * Builds the title and image lists in one pass over the bean list, so slide i always matches
     * bean i; an empty bean list starts the banner with no slides.
     */
    private void startBanner() {
        List<String> titles = new ArrayList<>();
        List<String> images = new ArrayList<>();
        for (MyChildBannerBean myChildBannerBean : myChildBannerBeanList) {
            titles.add(myChildBannerBean.getTitle());
            images.add(myChildBannerBean.getImage_url());
        }

        mBanner.setImages(images).setBannerAnimation(TabletTransformer.class)
                .setBannerTitles(titles).setImageLoader(new GlideImageLoader()).start();
    }

    /**
     * The banner position is used directly as an index into myChildBannerBeanList; the entry's
     * directed URL and title travel to WebActive as the "url" and "name" extras.
     */
    @Override
    public void OnBannerClick(int position) {
        Bundle bundle = new Bundle();
        bundle.putString("url", myChildBannerBeanList.get(position).getDirectedurl());
        bundle.putString("name", myChildBannerBeanList.get(position).getTitle());
        ActivityGoUtils.getInstance().readyGo(_mActivity, WebActive.class, bundle);
    }

    /**
     * Sends {"action":"worksBanner"}, encoded by HttpClient.getUrlWithV2 into the param query
     * value. A result code of 200 replaces the bean list from the array result and restarts the
     * banner; any other code toasts the server's description, and a transport error toasts a
     * generic message.
     */
    public void initBannerData() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", "worksBanner");
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            return;

        }
        if (requestQueue == null) {
            // The application context is used so the queue does not hold on to the activity.
            requestQueue = Volley.newRequestQueue(_mActivity.getApplicationContext());
        }
        String url = "http://api.example/?version=v2&param=" + HttpClient.getUrlWithV2(jsonObject);
        Log.e(TAG, "url=" + url);
        MyRequest myRequest = new MyRequest(url, response -> {
            if (jsonHandlerUtils.getResultCode(response) == 200) {
                myChildBannerBeanList = gson.fromJson(jsonHandlerUtils.toJsonArrayResult(response).toString(), new TypeToken<List<MyChildBannerBean>>() {
                }.getType());
                startBanner();
            } else {
                Toast.makeText(_mActivity, jsonHandlerUtils.toDescription(response), Toast.LENGTH_SHORT).show();
            }
        }, error -> {
            ToastUtils.show(R.string.unknown_error);
        });

        requestQueue.add(myRequest);
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Only the visible page reloads; the spinner keeps running until that page calls onSuccess or
     * onFailure. A position outside 0 to 3 reloads nothing.
     */
    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        switch (mViewPager.getCurrentItem()) {
            case 0:
                myChildHomeFragment.initData(2);
                break;
            case 1: //家长秀
                parents.initData(2);
                break;
            case 2://名师课堂
                teacher.initData(2);
                break;
            case 3://学堂集锦
                school.initData(2);
                break;
        }
        // Re-enables load-more on the refresh layout in case an earlier load marked it as having
        // no more data.
        refreshlayout.resetNoMoreData();
    }

    @Override
    public void onSuccess() {
        // Success and failure both just end the refresh, so the spinner stops whatever the outcome
        // of the page's request.
        swipeRefreshLayout.finishRefresh();
    }

    @Override
    public void onFailure() {
        swipeRefreshLayout.finishRefresh();
    }

    @Override
    public void onEventMainThread(BaseEventBusBean message) {
        super.onEventMainThread(message);
        int code = message.getEventCode();
        switch (code) {
            case 20:
                myChildHomeFragment.initData(1);
                parents.initData(2);
                teacher.initData(2);
                school.initData(2);
                Log.e(TAG, "eventbus");
                break;
        }
    }

    @Override
    protected void EventBean(BaseEventBusBean message) {
    }
}
