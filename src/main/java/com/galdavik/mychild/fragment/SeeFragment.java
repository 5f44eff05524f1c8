/*
 * Shows a vertical list of labels fetched with action "labelList" and type "2", and saves the raw
 * response in Prefs so the list can be rebuilt from that copy when there is no network. initView
 * wires the refresh layout, registers pay-success, login and logout callbacks that each start an
 * automatic refresh, builds the adapter, and then either fetches or reads the saved copy;
 * onRefresh makes the same choice. Each resume runs checkToken, and a 904 result clears the local
 * login state, the push alias and the stored user. One Volley queue is created lazily by
 * getRequestQueue and stopped in onDestroy.
 */
package com.galdavik.mychild.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.gson.reflect.TypeToken;
import com.galdavik.lib.base.BaseMvpFragment;
import com.galdavik.lib.bean.LabelBean;
import com.galdavik.lib.manage.LabelManager;
import com.galdavik.lib.manage.UserManage;
import com.galdavik.lib.myinterface.InterfaceManage;
import com.galdavik.lib.myinterface.PaySuccessCallback;
import com.galdavik.lib.request.HttpClient;
import com.galdavik.lib.sp.Prefs;
import com.galdavik.lib.sp.key_string.UserKey;
import com.galdavik.lib.util.NetworkUtils;
import com.galdavik.lib.util.ToastUtils;
import com.galdavik.lib.volley.MyRequest;
import com.galdavik.mychild.R;
import com.galdavik.mychild.adapter.MeSeeAdapter;
import com.galdavik.mychild.db.operation.UserOperation;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SeeFragment extends BaseMvpFragment implements OnRefreshLoadmoreListener {

    public final static String TAG = "SeeFragment";
    private SmartRefreshLayout swipeRefreshLayout;
    /**
     * Kept so the same instance that was registered can be removed again in onDestroyView.
     */
    private PaySuccessCallback paySuccessCallback;
    private RecyclerView mRv;
    private LinearLayout line_empty_view;
    private TextView mTvNoData;
    private MeSeeAdapter mAdapter;


    /**
     * Prefs key under which the full text of the last successful label response is stored.
     */
    private static final String LABEL_LIST_ACTIVE = "label_list_active";
    /**
     * Reassigned to new lists after fetches and cache reads, not only mutated, so initAdapter must
     * be called afterwards to pass the new list to the adapter.
     */
    private List<LabelBean> mList = new ArrayList<>();
    private RequestQueue mRequestQueue;

    public static SeeFragment newInstance() {
        Bundle args = new Bundle();
        SeeFragment fragment = new SeeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fg_see;
    }

    @Override
    public void initPresenter() {

    }

    @Override
    protected void getBundleExtras(Bundle bundle) {

    }

    @Override
    public void onDestroyView() {
        InterfaceManage.getInstance().removePaySuccessCallbackList(paySuccessCallback);
        super.onDestroyView();
    }

    @Override
    protected void initView(View view) {
        mRv = view.findViewById(R.id.rv_see);
        line_empty_view = view.findViewById(R.id.line_empty_view);
        mTvNoData = view.findViewById(R.id.tv_no_data_tip);
        mTvNoData.setText("无网络~~~");
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshLoadmoreListener(this);
        // The assignment inside the call keeps the lambda's reference for the later removal.
        InterfaceManage.getInstance().setPaySuccessCallbackList(paySuccessCallback = () -> {
            swipeRefreshLayout.autoRefresh();
            Log.e(TAG, "autoRefresh");

        });
        InterfaceManage.getInstance().setLogInCallback(()->{
            swipeRefreshLayout.autoRefresh();
        });

        InterfaceManage.getInstance().setOutLogInCallback(()->{
            swipeRefreshLayout.autoRefresh();
        });

        initAdapter();
        // With a network the list is fetched from the server; without one it is rebuilt from the
        // saved response.
        if(NetworkUtils.isNetworkAvailable(getContext())){
            initData();
        }else{
            // no network: show the cached label list
            String result = Prefs.getString(LABEL_LIST_ACTIVE, "");
            List<LabelBean> temp_mList = gson.fromJson(jsonHandlerUtils.toJsonArrayResult(result).toString(), new TypeToken<List<LabelBean>>() {
            }.getType());
            // Only a saved array with entries replaces the list; otherwise the current list and
            // empty view stay as they are.
            if (temp_mList.size() > 0) {
                mList.clear();
                mList = temp_mList;
                initAdapter();
            }
        }

    }


    /**
     * The first call creates the layout manager and an adapter bound to mList; later calls push
     * the current mList into that adapter with setNewData. Both paths show the empty view when the
     * list has no entries, so it is visible from the first call in initView until data arrives.
     */
    private void initAdapter() {
        if (mAdapter == null) {
            emptyView(mList.size() <= 0);
            LinearLayoutManager layoutManager = new LinearLayoutManager(_mActivity);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            mRv.setLayoutManager(layoutManager);
            mAdapter = new MeSeeAdapter(_mActivity, mList);
            mRv.setAdapter(mAdapter);
        } else {
            emptyView(mList.size() <= 0);
            mAdapter.setNewData(mList);
            mAdapter.notifyDataSetChanged();
        }
    }

    private void emptyView(boolean flag) {
        if (flag) {
            line_empty_view.setVisibility(View.VISIBLE);
        } else {
            line_empty_view.setVisibility(View.GONE);
        }
    }


    @Override
    protected void initLogic() {

    }

    /**
     * Shows the progress dialog and hides it again in both the response and the error callback. A
     * result code of 200 parses the array result into LabelManager, saves the raw response for
     * offline use and then takes mList back from LabelManager; any other code toasts the server's
     * description.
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
        RequestQueue requestQueue = getRequestQueue();
        String url = "http://api.example/?version=v2&param=" + HttpClient.getUrlWithV2(jsonObject);
        Log.e(TAG, "url=" + url);
        MyRequest myRequest = new MyRequest(url, response -> {
            if (progressDialog.isShowing()) {
                progressDialog.hide();
            }
            Log.e(TAG, "response:" + response);
            if (jsonHandlerUtils.getResultCode(response) == 200) {
                mList.clear();
                LabelManager.getInstance().setLabelBeans(gson.fromJson(jsonHandlerUtils.toJsonArrayResult(response).toString(), new TypeToken<List<LabelBean>>() {
                }.getType()));
                // Saved only after a successful parse, so the offline path reads back a response
                // that has already parsed.
                Prefs.putString(LABEL_LIST_ACTIVE, response.toString());
                mList = LabelManager.getInstance().getLabelBeans();
                initAdapter();

            } else {
                Toast.makeText(_mActivity, jsonHandlerUtils.toDescription(response), Toast.LENGTH_SHORT).show();
            }
        }, error -> {
            if (progressDialog.isShowing()) {
                progressDialog.hide();
            }
            ToastUtils.show(R.string.unknown_error);
        });

        requestQueue.add(myRequest);
    }

    @Override
    protected void immersionInit() {
    }

    /**
     * The list has no paging, so load-more ends as soon as it starts.
     */
    @Override
    public void onLoadmore(RefreshLayout refreshlayout) {
        swipeRefreshLayout.finishLoadmore();
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        // finishRefresh below runs right after this choice, so the spinner stops before a network
        // fetch returns; the progress dialog covers the wait.
        if(NetworkUtils.isNetworkAvailable(getContext())){
            initData();
        }else{
            String result = Prefs.getString(LABEL_LIST_ACTIVE, "");
            List<LabelBean> temp_mList = gson.fromJson(jsonHandlerUtils.toJsonArrayResult(result).toString(), new TypeToken<List<LabelBean>>() {
            }.getType());
            if (temp_mList.size() > 0) {
                mList.clear();
                mList = temp_mList;
                initAdapter();
            }
        }

        swipeRefreshLayout.finishRefresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The token is checked again on every resume.
        checkToken();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mRequestQueue != null) {
            mRequestQueue.stop();
            mRequestQueue = null;
        }
    }

    private RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            // Built on the activity context and reused by both initData and checkToken.
            mRequestQueue = Volley.newRequestQueue(_mActivity);
        }
        return mRequestQueue;
    }

    /**
     * Posts the stored user's token, adding user_id only when the id is non-zero. A 200 result
     * changes nothing; a 904 result resets the local session, the push alias and the saved user;
     * network errors only toast.
     */
    private void checkToken(){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", "checkToken");
            if (UserManage.instance().getUserBean().getId() != 0){
                jsonObject.put("user_id", UserManage.instance().getUserBean().getId());
            }
            jsonObject.put("token", UserManage.instance().getUserBean().getToken());
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
        }
        RequestQueue requestQueue = getRequestQueue();
        String url = "http://api.example/?version=v2&param=" + jsonObject.toString();
        MyRequest myRequest = new MyRequest(url, response -> {
            Log.e(TAG, "response=" + response);
            if (jsonHandlerUtils.getResultCode(response) == 200) {
            }else if(jsonHandlerUtils.getResultCode(response) == 904) {
                // token no longer valid: log the user out locally
                UserManage.instance().outLogin();
                InterfaceManage.getInstance().getOutLogInCallback();

                String userId = "0";

                Prefs.putString("alias", "");

                // Sets the JPush alias to "0" with sequence number 1, so pushes stop reaching this
                // device under the logged-out user's id.
                JPushInterface.setAlias(_mActivity.getApplicationContext(), 1, userId);
                Prefs.putString(UserKey.USER_MANAGER_KEY, "");
                UserOperation.deleteUserList();
            }
        }, error -> {
            Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
        });
        requestQueue.add(myRequest);
    }
}
