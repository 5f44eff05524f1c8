/*
 * Lists labels from the server and keeps the last successful response in preferences for offline
 * use. initView and pull-to-refresh both check the network: online they send the labelList
 * request, offline they rebuild the list from the cached response. Pay-success, login and logout
 * callbacks start a refresh, and every onResume sends a checkToken request; a 904 answer clears
 * the stored login. Both requests share one lazily created RequestQueue, which onDestroy stops.
 */
package com.galdavik.mychild_tw.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.gson.reflect.TypeToken;
import com.galdavik.lib.base.BaseMvpFragment;
import com.galdavik.lib.bean.LabelBean;
import com.galdavik.lib.manage.LabelManager;
import com.galdavik.lib.manage.UserManage;
import com.galdavik.lib.myinterface.InterfaceManage;
import com.galdavik.lib.request.HttpClient;
import com.galdavik.lib.sp.Prefs;
import com.galdavik.lib.sp.key_string.UserKey;
import com.galdavik.lib.util.NetworkUtils;
import com.galdavik.lib.util.ToastUtils;
import com.galdavik.lib.volley.MyRequest;
import com.galdavik.mychild_tw.R;
import com.galdavik.mychild_tw.adapter.MeSeeAdapter;
import com.galdavik.mychild_tw.db.operation.UserOperation;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SeeFragment extends BaseMvpFragment implements OnRefreshLoadmoreListener {
    public static final String TAG = "SeeFragment";
    /**
     * Preferences key for the raw response of the last successful labelList request, read back
     * when there is no network.
     */
    private static final String LABEL_LIST_ACTIVE = "label_list_active";
    private RecyclerView mRv;
    /**
     * May be replaced by a new list object, so initAdapter passes the current reference to the
     * adapter each time.
     */
    private List<LabelBean> mList = new ArrayList<>();
    private MeSeeAdapter mAdapter;
    private TextView mTvNoData;
    private SmartRefreshLayout swipeRefreshLayout;
    private LinearLayout line_empty_view;
    private RequestQueue mRequestQueue;

    /**
     * Builds the queue on first use and returns the same one afterwards; once onDestroy nulls it,
     * a later call builds a new queue.
     */
    private RequestQueue obtainRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(_mActivity);
        }
        return mRequestQueue;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mRequestQueue != null) {
            mRequestQueue.stop();
            mRequestQueue = null;
        }
    }

    public static SeeFragment newInstance() {
        Bundle bundle = new Bundle();
        SeeFragment fragment = new SeeFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fg_see;
    }

    @Override
    protected void immersionInit() {

    }

    @Override
    protected void getBundleExtras(Bundle bundle) {

    }

    @Override
    protected void initView(View view) {
        mRv = view.findViewById(R.id.rv_see);
        line_empty_view = view.findViewById(R.id.line_empty_view);
        mTvNoData = view.findViewById(R.id.tv_no_data_tip);
        mTvNoData.setText(getString(R.string.no_network_tips));
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshLoadmoreListener(this);
        // Each callback starts the refresh animation, which calls onRefresh and reloads the list.
        InterfaceManage.getInstance().setPaySuccessCallbackList(()->{
            swipeRefreshLayout.autoRefresh();
            Log.e(TAG, "autoRefresh");
        });

        InterfaceManage.getInstance().setLogInCallback(() -> {
            swipeRefreshLayout.autoRefresh();
        });

        InterfaceManage.getInstance().setOutLogInCallback(() -> {
            swipeRefreshLayout.autoRefresh();
        });
        // The adapter is built before any data arrives, so the empty view shows until a response
        // or the cache fills the list.
        initAdapter();
        if (NetworkUtils.isNetworkAvailable(getContext())){
            initData();
        }else {
            String activeInfo = Prefs.getString(LABEL_LIST_ACTIVE, "");
            List<LabelBean> labelBeans = gson.fromJson(jsonHandlerUtils.toJsonArrayResult(activeInfo).toString(), new TypeToken<List<LabelBean>>() {
            }.getType());
            if (labelBeans.size() > 0) {
                // The adapter already exists here, so initAdapter takes its update branch and
                // hands the new list over with setNewData.
                mList.clear();
                mList = labelBeans;
                initAdapter();
            }
        }
    }

    @Override
    protected void initLogic() {

    }

    /**
     * The first call sets a vertical layout manager and an adapter built on mList. Later calls
     * pass mList again and notify, since mList may now be a different object. Example: three
     * labels hide the empty view; zero labels show it.
     */
    private void initAdapter() {
        if (mAdapter == null) {
            emptyView(mList.size() <= 0);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(_mActivity);
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            mRv.setLayoutManager(linearLayoutManager);
            mAdapter = new MeSeeAdapter(_mActivity, mList);
            mRv.setAdapter(mAdapter);
        } else {
            emptyView(mList.size() <= 0);
            mAdapter.setNewData(mList);
            mAdapter.notifyDataSetChanged();
        }
    }

    private void emptyView(boolean isShow) {
        line_empty_view.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    /**
     * Requests labels with action labelList and type 2. If building the JSON fails, it shows a
     * toast and returns before the dialog appears. Calls share the fragment's RequestQueue.
     */
    private void initData() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", "labelList");
            jsonObject.put("type", "2");
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        RequestQueue requestQueue = obtainRequestQueue();
        String url = HttpClient.HTTPREQUEST + HttpClient.getUrlWithV2(jsonObject);

        Log.e(TAG, "url=" + url);

        MyRequest myRequest = new MyRequest(url, response -> {
            if (progressDialog.isShowing()) {
                progressDialog.hide();
            }
            Log.e(TAG, "response:" + response);
            int resultCode = jsonHandlerUtils.getResultCode(response);
            // On 200 the parsed labels go to LabelManager, the raw response is saved for offline
            // use and mList becomes LabelManager's list. Any other code shows the server's
            // description as a toast.
            if (resultCode == 200) {
                mList.clear();
                List<LabelBean> labelBeans = gson.fromJson(jsonHandlerUtils.toJsonArrayResult(response).toString(), new TypeToken<List<LabelBean>>() {
                }.getType());
                LabelManager.getInstance().setLabelBeans(labelBeans);
                Prefs.putString(LABEL_LIST_ACTIVE, response.toString());
                mList = LabelManager.getInstance().getLabelBeans();
                initAdapter();
            } else {
                String errMsg = jsonHandlerUtils.toDescription(response);
                Toast.makeText(_mActivity, errMsg, Toast.LENGTH_SHORT).show();
            }
        }, error -> {
            // A network error hides the dialog and shows a generic toast; the current list stays.
            if (progressDialog.isShowing()) {
                progressDialog.hide();
            }
            ToastUtils.show(R.string.unknown_error);
        });
        requestQueue.add(myRequest);
    }

    @Override
    public void initPresenter() {

    }

    /**
     * There is no paging, so load-more ends at once.
     */
    @Override
    public void onLoadmore(RefreshLayout refreshLayout) {
        swipeRefreshLayout.finishLoadmore();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        if (NetworkUtils.isNetworkAvailable(getContext())){
            initData();
        }else {
            String activeInfo = Prefs.getString(LABEL_LIST_ACTIVE, "");
            List<LabelBean> labelBeans = gson.fromJson(jsonHandlerUtils.toJsonArrayResult(activeInfo).toString(), new TypeToken<List<LabelBean>>() {
            }.getType());
            if (labelBeans.size() > 0) {
                mList.clear();
                mList = labelBeans;
                initAdapter();
            }
        }

        // This runs right after the request is queued, so the refresh header closes before the
        // response arrives while the progress dialog stays up.
        swipeRefreshLayout.finishRefresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        checkToken();
    }

    /**
     * Sends the stored token and adds user_id only when the id is not 0. On 904 it logs the user
     * out, empties the stored alias and user key, and deletes the stored user rows; other codes
     * change nothing. Unlike initData, the raw JSON follows HTTPREQUEST and no progress dialog is
     * shown.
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
        RequestQueue requestQueue = obtainRequestQueue();
        String url = HttpClient.HTTPREQUEST + jsonObject.toString();
        // the url carries the user's token, so only the endpoint is logged
        Log.e(TAG, "url=" + HttpClient.HTTPREQUEST);
        MyRequest myRequest = new MyRequest(url, response -> {
            Log.e(TAG, "response=" + response);
            int resultCode = jsonHandlerUtils.getResultCode(response);
            if (resultCode == 200) {
            } else if (resultCode == 904) {
                UserManage.instance().outLogin();
                InterfaceManage.getInstance().getOutLogInCallback();
                Prefs.putString("alias", "");
                Prefs.putString(UserKey.USER_MANAGER_KEY, "");
                UserOperation.deleteUserList();
            }
        }, error -> {
            // A failed check only shows a toast; the stored login is kept.
            Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
        });
        requestQueue.add(myRequest);
    }

}
