/*
 * Shows a two-column grid of stories and a row of selectable tags. Both come from the server
 * through one Volley queue and are cached in Prefs so they can be redrawn offline. On creation and
 * on pull-to-refresh, when the network is up, the fragment sends a labelList request and a
 * storyList request; otherwise it reads back the cached label JSON and the cached StoryManager.
 * Story pages build up in mList: page 0 replaces the list, later pages are appended, and the page
 * counter is rolled back when a request fails. Each resume reloads the tags and checks the stored
 * token, and clears the saved user when the server rejects it.
 */
package com.galdavik.mychild_tw.fragment.home;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.gson.reflect.TypeToken;
import com.galdavik.lib.base.BaseMvpFragment;
import com.galdavik.lib.bean.LabelBean;
import com.galdavik.lib.bean.StoryBean;
import com.galdavik.lib.manage.LabelManager;
import com.galdavik.lib.manage.StoryManager;
import com.galdavik.lib.manage.UserManage;
import com.galdavik.lib.myinterface.HomeRefreshInterface;
import com.galdavik.lib.myinterface.InterfaceManage;
import com.galdavik.lib.request.HttpClient;
import com.galdavik.lib.sp.Prefs;
import com.galdavik.lib.sp.key_string.UserKey;
import com.galdavik.lib.util.ActivityGoUtils;
import com.galdavik.lib.util.NetworkUtils;
import com.galdavik.lib.util.ToastUtils;
import com.galdavik.lib.view.flow.FlowLayout;
import com.galdavik.lib.view.flow.TagAdapter;
import com.galdavik.lib.view.flow.TagFlowLayout;
import com.galdavik.lib.volley.MyRequest;
import com.galdavik.mychild_tw.R;
import com.galdavik.mychild_tw.activity.home.ActiveSearchActivity;
import com.galdavik.mychild_tw.activity.home.MyLifeSearchActivity;
import com.galdavik.mychild_tw.adapter.HomeAdapter;
import com.galdavik.mychild_tw.db.operation.UserOperation;
import com.galdavik.mychild_tw.floatwindow.FloatWindowManager;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own refresh and load-more listener and as the click listener for the search bar
 * and the tag-toggle icon.
 */
public class StoryClassifyFragment extends BaseMvpFragment implements OnRefreshLoadmoreListener, View.OnClickListener {
    public static final String TAG = "StoryClassifyFragment";


    /**
     * Prefs key for the serialized StoryManager that holds the first page of stories; only page 0
     * responses are written here.
     */
    private static final String STORY_LIST_LISTEN = "story_list_listen";

    /**
     * Prefs key for the raw labelList response string; the offline paths parse its array part back
     * into LabelBean objects.
     */
    private static final String LABEL_LIST_STORY = "label_list_story";

    private RecyclerView mRv;

    private LinearLayout line_empty_view;

    private TextView mTvNoData;

    private HomeAdapter adapter;

    /**
     * Backing list for the grid. It can be replaced by StoryManager's list or by the cached one,
     * so code must read this field each time rather than keep its own reference.
     */
    private List<StoryBean> mList = new ArrayList<>();

    /**
     * The tag adapter holds this same list by reference, so it is cleared and refilled in place
     * rather than reassigned, and notifyDataChanged then redraws it.
     */
    private List<LabelBean> mFlowList = new ArrayList<>();

    private SmartRefreshLayout swipeRefreshLayout;

    /**
     * Zero-based index of the last requested story page; onLoadmore raises it before requesting
     * and failed responses lower it again.
     */
    private int page = 0;


    private RelativeLayout mRlSearchItem;

    private ImageView mIvSwitch;

    private TagFlowLayout mFlowLayout;

    private FloatLayoutAdapter searchAdapter;

    /**
     * Created lazily by getRequestQueue and stopped and dropped in onDestroy, so a later call
     * would build a fresh queue.
     */
    private RequestQueue mRequestQueue;

    /**
     * All three requests in this class go through this one queue, which is built from the host
     * activity on first use.
     */
    private RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(_mActivity);
        }
        return mRequestQueue;
    }

    @Override
    public void onDestroy() {
        if (mRequestQueue != null) {
            // Stops the queue's dispatchers before the fragment is destroyed; nulling the field
            // lets getRequestQueue build a new queue if it is called again.
            mRequestQueue.stop();
            mRequestQueue = null;
        }
        super.onDestroy();
    }

    /**
     * The arguments bundle is empty, and getBundleExtras reads nothing from it.
     */
    public static StoryClassifyFragment newInstance() {
        Bundle args = new Bundle();

        StoryClassifyFragment fragment = new StoryClassifyFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void getBundleExtras(Bundle bundle) {
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_story_classify;
    }

    @Override
    protected void immersionInit() {
    }

    @Override
    protected void initView(View v) {
        mRv = (RecyclerView) v.findViewById(R.id.recyclerView);
        line_empty_view = (LinearLayout) v.findViewById(R.id.line_empty_view);
        mTvNoData = (TextView) v.findViewById(R.id.tv_no_data_tip);
        mTvNoData.setText(getString(R.string.no_record));
        swipeRefreshLayout = (SmartRefreshLayout) v.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshLoadmoreListener(this);

        mRlSearchItem = (RelativeLayout) v.findViewById(R.id.rl_search);
        mRlSearchItem.setOnClickListener(this);

        mIvSwitch = (ImageView) v.findViewById(R.id.iv_switch);
        mIvSwitch.setOnClickListener(this);

        mFlowLayout = (TagFlowLayout) v.findViewById(R.id.id_flowlayout);
        // At most one tag can be selected at a time; the click listener below opens a new screen
        // instead of using the selection.
        mFlowLayout.setMaxSelectCount(1);
        mFlowLayout.setOnTagClickListener((view, position, parent) -> {
            Bundle bundle = new Bundle();
            // position indexes mFlowList, the same list the adapter renders, so the tapped tag's
            // id is what reaches the search screen.
            bundle.putString("tagId", mFlowList.get(position).getId());
            ActivityGoUtils.getInstance().readyGo(_mActivity, ActiveSearchActivity.class,
                    bundle);
            return true;
        });

        // Registers refresh triggers with the shared InterfaceManage: after a payment, login,
        // logout or home-refresh signal, autoRefresh starts the pull-to-refresh flow, which ends
        // in onRefresh.
        InterfaceManage.getInstance().setPaySuccessCallbackList(() -> {
            swipeRefreshLayout.autoRefresh();
            Log.e(TAG, "autoRefresh");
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


        // Online, tags and page 0 are requested. initAdapter runs before the request so the grid
        // and the empty view are already set up with the current, still empty list when data
        // arrives.
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            initFlowData();

            initAdapter();

            initData(page);
        } else {
            //标签
            String labelStr = Prefs.getString(LABEL_LIST_STORY, "");
            // The cached string is the whole labelList response; toJsonArrayResult pulls out its
            // array part for Gson.
            List<LabelBean> labelBeans = (List<LabelBean>) gson.fromJson(jsonHandlerUtils.toJsonArrayResult(labelStr).toString()
                    , new TypeToken<List<LabelBean>>() {
                    }.getType());

            // Cached tags replace the current list only when there is at least one, so an empty
            // cache leaves mFlowList and the flow layout as they were.
            if (labelBeans.size() > 0) {
                mFlowList.clear();
                mFlowList.addAll(labelBeans);
                initFlowAdapter();
            }

            //内容
            StoryManager storyBeans = Prefs.getObject(STORY_LIST_LISTEN, StoryManager.class);
            // When no story object was cached, initAdapter is not called on this path, so the grid
            // gets no adapter offline.
            if (storyBeans != null) {
                mList = storyBeans.getStoryBeans();
                initAdapter();
            }
        }
    }

    @Override
    protected void initLogic() {
        setTitle(R.string.search);
        showBackButton(R.mipmap.icon_black_back);
    }

    @Override
    public void initPresenter() {
    }

    @Override
    public boolean showToolBar() {
        return false;
    }

    /**
     * Requests one page of stories with an empty keyword and label_id -1. The page argument is
     * captured by the callbacks, so a late response can be compared with the current page field.
     */
    private void initData(int page) {
        JSONObject params = new JSONObject();
        try {
            params.put("action", "storyList");
            params.put("keyword", "");
            params.put("label_id", "-1");
            params.put("page", page);
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            return;
        }
        // The dialog is shown only if it is hidden, because initFlowData, which runs just before
        // this on creation and refresh, has already opened it.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        RequestQueue requestQueue = getRequestQueue();
        String url = HttpClient.getUrlWithV2(params);
        url = HttpClient.HTTPREQUEST + url;
        Log.e(TAG, "url:" + url);
        requestQueue.add(new MyRequest(url, response -> {
            if (progressDialog.isShowing()) {
                progressDialog.hide();
            }
            Log.e(TAG, "response:" + response);
            if (jsonHandlerUtils.getResultCode(response) == 200) {
                // Each successful response is first stored in StoryManager, and the grid list is
                // then taken from there.
                StoryManager.getInstance().setStoryBeans((List<StoryBean>) gson.fromJson(jsonHandlerUtils.toJsonArrayResult(response).toString(),
                        new TypeToken<List<StoryBean>>() {
                        }.getType()));


                // Only page 0 is cached: the object part of the response becomes a StoryManager,
                // the story array is set on it, and it is saved under STORY_LIST_LISTEN for
                // offline use.
                if (page == 0) {
                    StoryManager storyBeans = gson.fromJson(jsonHandlerUtils.toJsonObjectResult(response).toString()
                            , new TypeToken<StoryManager>() {
                            }.getType());
                    storyBeans.setStoryBeans(
                            (List<StoryBean>) gson.fromJson(jsonHandlerUtils.toJsonArrayResult(response).toString(),
                                    new TypeToken<List<StoryBean>>() {
                                    }.getType()));
                    Prefs.putObject(STORY_LIST_LISTEN, storyBeans);

                    // Page 0 replaces the grid content with the page just parsed; later pages are
                    // appended to what is already shown.
                    mList.clear();
                    mList = StoryManager.getInstance().getStoryBeans();
                } else {
                    mList.addAll(StoryManager.getInstance().getStoryBeans());
                }
                initAdapter();
            } else {
                // Rolls back only while page still equals the number this request used, so a newer
                // refresh that reset page to 0 is not undone. Example: load-more raises page to 3,
                // the request fails, page returns to 2, and the next load-more asks for 3 again.
                if (page > 0 && StoryClassifyFragment.this.page == page) {
                    StoryClassifyFragment.this.page = page - 1;
                }
                Toast.makeText(_mActivity, jsonHandlerUtils.toDescription(response), Toast.LENGTH_SHORT).show();
            }
        }, error -> {
            if (progressDialog.isShowing()) {
                progressDialog.hide();
            }
            if (page > 0 && StoryClassifyFragment.this.page == page) {
                StoryClassifyFragment.this.page = page - 1;
            }
            ToastUtils.show(R.string.unknown_error);
        }));
    }

    /**
     * Builds the two-column grid once and afterwards only swaps in mList; both branches first set
     * the empty view from the list size.
     */
    private void initAdapter() {
        if (adapter == null) {
            emptyView(!(mList.size() > 0));
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);
            mRv.setLayoutManager(gridLayoutManager);
            adapter = new HomeAdapter(_mActivity, mList);
            mRv.setNestedScrollingEnabled(false);
            mRv.setFocusable(false);
            mRv.setAdapter(adapter);
        } else {
            emptyView(!(mList.size() > 0));
            // mList is passed on every update because it may point to a different list object than
            // the one the adapter was built with.
            adapter.setNewData(mList);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        initFlowData();
        FloatWindowManager.getInstance().setPlayVideo(false);
        FloatWindowManager.getInstance().show();
        checkToken();
    }

    /**
     * 空数据
     */
    private void emptyView(boolean isEmpty) {
        line_empty_view.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
    }

    /**
     * The page number is raised before the request and is rolled back if the request fails or is refused. Offline it
     * stays unchanged. The load-more indicator stops at once, without waiting for the response.
     */
    @Override
    public void onLoadmore(RefreshLayout refreshLayout) {
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            initData(++page);
        }
        refreshLayout.finishLoadmore();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // A refresh restarts paging at 0 and reloads the tags as well; offline it falls back to
        // the same cached data that initView uses.
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            page = 0;
            initFlowData();
            initData(page);
        } else {
            //标签
            String labelStr = Prefs.getString(LABEL_LIST_STORY, "");
            List<LabelBean> labelBeans = (List<LabelBean>) gson.fromJson(jsonHandlerUtils.toJsonArrayResult(labelStr).toString()
                    , new TypeToken<List<LabelBean>>() {
                    }.getType());

            if (labelBeans.size() > 0) {
                mFlowList.clear();
                mFlowList.addAll(labelBeans);
                initFlowAdapter();
            }

            //内容
            StoryManager storyBeans = Prefs.getObject(STORY_LIST_LISTEN, StoryManager.class);
            if (storyBeans != null) {
                mList = storyBeans.getStoryBeans();
                initAdapter();
            }
        }


        // The indicator closes right away, whether or not the requests started above succeed.
        refreshLayout.finishRefresh();
    }

    /**
     * Fetches the tag list, caches the whole response string for offline use, and refills
     * mFlowList in place so the existing adapter stays valid.
     */
    private void initFlowData() {
        JSONObject params = new JSONObject();
        try {
            params.put("action", "labelList");
            params.put("type", "1");
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            return;
        }
        // The dialog is hidden by whichever callback, success or error, arrives for this request.
        progressDialog.show();
        RequestQueue requestQueue = getRequestQueue();
        String url = HttpClient.getUrlWithV2(params);
        url = HttpClient.HTTPREQUEST + url;
        Log.e(TAG, "url=" + url);
        requestQueue.add(new MyRequest(url, response -> {
            if (progressDialog.isShowing()) {
                progressDialog.hide();
            }
            Log.e(TAG, "response:" + response);
            if (jsonHandlerUtils.getResultCode(response) == 200) {
                LabelManager.getInstance().setLabelBeans((List<LabelBean>) gson.fromJson(jsonHandlerUtils.toJsonArrayResult(response).toString(),
                        new TypeToken<List<LabelBean>>() {
                        }.getType()));
                Prefs.putString(LABEL_LIST_STORY, response.toString());

                mFlowList.clear();
                mFlowList.addAll(LabelManager.getInstance().getLabelBeans());
                initFlowAdapter();
            } else {
                Toast.makeText(_mActivity, jsonHandlerUtils.toDescription(response), Toast.LENGTH_SHORT).show();
            }
        }, error -> {
            if (progressDialog.isShowing()) {
                progressDialog.hide();
            }
            ToastUtils.show(R.string.unknown_error);
        }));
    }

    /**
     * The adapter is created once over mFlowList; later calls only notify it, which works because
     * mFlowList is never reassigned.
     */
    private void initFlowAdapter() {
        if (searchAdapter == null) {
            searchAdapter = new FloatLayoutAdapter(_mActivity, mFlowList);
            mFlowLayout.setAdapter(searchAdapter);
        } else {
            searchAdapter.notifyDataChanged();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_switch:
                // Toggles the tag row between visible and gone, so hiding it takes up no space in
                // the layout.
                if (mFlowLayout.getVisibility() == View.VISIBLE) {
                    mFlowLayout.setVisibility(View.GONE);
                } else {
                    mFlowLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.rl_search:
                ActivityGoUtils.getInstance().readyGo(_mActivity, MyLifeSearchActivity.class);
                break;
        }
    }

    /**
     * Renders each LabelBean as a TextView that shows the tag's name; getView inflates a new view
     * without a parent on every call.
     */
    class FloatLayoutAdapter extends TagAdapter<LabelBean> {
        private Context context;

        public FloatLayoutAdapter(Context context, List<LabelBean> datas) {
            super(datas);
            this.context = context;

        }

        @Override
        public View getView(FlowLayout parent, int position, LabelBean s) {
            TextView tv = (TextView) LayoutInflater.from(context).inflate(
                    R.layout.item_tag_flowlayout, null, false);
            tv.setText(s.getName());
            return tv;
        }
    }

    /**
     * Sends the stored token to the checkToken action, with the user id added only when it is
     * non-zero. The JSON is appended straight to the base URL rather than passed through
     * getUrlWithV2.
     */
    private void checkToken() {
        JSONObject params = new JSONObject();
        try {
            params.put("action", "checkToken");
            if (UserManage.instance().getUserBean().getId() != 0) {
                params.put("user_id", UserManage.instance().getUserBean().getId());
            }
            params.put("token", UserManage.instance().getUserBean().getToken());
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
        }
        RequestQueue requestQueue = getRequestQueue();
        String url = HttpClient.HTTPREQUEST + params.toString();
        // the url carries the user's token, so it is not logged
        Log.e(TAG, "url=" + HttpClient.HTTPREQUEST);
        requestQueue.add(new MyRequest(url, response -> {
            Log.e(TAG, "response=" + response);
            // 904: the token is no longer valid, log the user out
            if (jsonHandlerUtils.getResultCode(response) != 200 && jsonHandlerUtils.getResultCode(response) == 904) {
                // Clears the signed-in user from memory, the alias and user-manager entries in
                // Prefs, and the local user table.
                UserManage.instance().outLogin();
                InterfaceManage.getInstance().getOutLogInCallback();
                Prefs.putString("alias", "");

                Prefs.putString(UserKey.USER_MANAGER_KEY, "");
                UserOperation.deleteUserList();
            }
        }, error -> Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show()));
    }
}
