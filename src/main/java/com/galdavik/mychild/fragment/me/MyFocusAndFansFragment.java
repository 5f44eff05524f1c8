/*
 * Shows a paged list of either the users the current user follows (type "1") or the user's fans,
 * fetched with Volley and driven by a SmartRefreshLayout. Each resume triggers autoRefresh, whose
 * onRefresh resets the page and list and calls initData; each successful response appends beans,
 * advances page and creates or refreshes the adapter through initAdapter. Load-more calls initData
 * again with the advanced page. In fans mode the row button for a fan not yet followed calls
 * addOrCancleFocus, which sends followAdd and patches that bean's fan count and follow flag in
 * place. mType, read from the host activity's intent, selects request actions, titles, labels and
 * button behaviour throughout.
 */
package com.galdavik.mychild.fragment.me;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.reflect.TypeToken;
import com.galdavik.lib.base.BaseMvpFragment;
import com.galdavik.lib.base.BaseMyQuickAdapter;
import com.galdavik.lib.base.BaseViewHolder;
import com.galdavik.lib.bean.FocusAndFansBean;
import com.galdavik.lib.request.HttpClient;
import com.galdavik.lib.util.ActivityGoUtils;
import com.galdavik.lib.volley.MyRequest;
import com.galdavik.mychild.R;
import com.galdavik.mychild.activity.IndexActive;
import com.galdavik.mychild.activity.LoginActive;
import com.galdavik.mychild.activity.MeInfoActive;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself in initView as the refresh layout's listener, so both pull-to-refresh and
 * load-more land in this class.
 */
public class MyFocusAndFansFragment extends BaseMvpFragment implements View.OnClickListener, OnRefreshLoadmoreListener {

        //设置xml布局文件
    @Override
    protected int getLayoutRes() {
        return R.layout.ac_focus_fans;
    }

    @Override
    protected void immersionInit() {
    }

    @Override
    public void initPresenter() {
    }

    @Override
    protected void getBundleExtras(Bundle extras) {
    }

    @Override
    public boolean showToolBar() {
        return true;
    }

    /**
     * Used as the log tag for every request URL logged below.
     */
    public static final String TAG = "MyFocusAndFansFragment";
    private SmartRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private FocusAndFansAdapter focusAndFansAdapter;
    /**
     * Zero-based index of the next page to request. onRefresh resets it to 0 and only a 200
     * response advances it; after a refresh, page 0 is fetched and page becomes 1, so the next
     * load-more asks for page 1.
     */
    private int page = 0;
    /**
     * The same list object is handed to the adapter and mutated in place, so every add, clear or
     * field change must be followed by a notify. addOrCancleFocus indexes into it by adapter
     * position.
     */
    private List<FocusAndFansBean> focusAndFansBeanList = new ArrayList<>();
    /**
     * "1" selects follows mode; any other value selects fans mode. Replaced in initView by the
     * intent extra "type".
     */
    private String mType = "";
    private TextView tips_type;
    /**
     * Created lazily by getRequestQueue and torn down in onDestroy.
     */
    private RequestQueue requestQueue;

    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(_mActivity);
        }
        return requestQueue;
    }

    @Override
    public void onDestroy() {
        // Stopping the queue halts its dispatchers; nulling the field lets getRequestQueue build a
        // new queue if a request is made afterwards.
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroy();
    }

    /**
     * The arguments bundle stays empty; the list mode comes from the activity's intent, not from
     * these arguments.
     */
    public static MyFocusAndFansFragment newInstance() {
        Bundle args = new Bundle();
        MyFocusAndFansFragment fragment = new MyFocusAndFansFragment();
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onPause() {
        // The page name depends on mType, so initView must already have replaced the default empty
        // string.
        if(mType.equals("1")){
            setLeancloudPageName("我的好友");
        }else {
            setLeancloudPageName("我的粉丝");
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        if(mType.equals("1")){
            setLeancloudPageName("我的好友");
        }else {
            setLeancloudPageName("我的粉丝");
        }
        super.onResume();
        // autoRefresh fires onRefresh, so the list is reloaded from page 0 each time the fragment
        // resumes. The null check covers a resume before initView has assigned the view.
        if (swipeRefreshLayout != null) {
          swipeRefreshLayout.autoRefresh();
        }
    }

    @Override
    protected void initView(View view) {
        mType = _mActivity.getIntent().getStringExtra("type");
        tips_type = (TextView) view.findViewById(R.id.tips_type);
        swipeRefreshLayout = (SmartRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        // The fragment itself receives both refresh and load-more callbacks.
        swipeRefreshLayout.setOnRefreshLoadmoreListener(this);
        if(mType.equals("1")){
            tips_type.setText("全部关注");
        }else {
            tips_type.setText("全部粉丝");
        }
    }

    /**
     * The first call installs the layout manager and an adapter over focusAndFansBeanList; later
     * calls only notify. Because it is first reached from a successful response, the RecyclerView
     * has no adapter until one arrives.
     */
    private void initAdapter() {
        if (focusAndFansAdapter == null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(_mActivity));
            focusAndFansAdapter = new FocusAndFansAdapter(initItemLayout(), focusAndFansBeanList);
            recyclerView.setAdapter(focusAndFansAdapter);
        } else {
            focusAndFansAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void initLogic() {
        if(mType.equals("1")){
            setTitle(R.string.my_friend);
        }else {
            setTitle(R.string.fans);
        }
        showBackButton(R.mipmap.icon_black_back);
    }

    private void initData() {
        JSONObject param = new JSONObject();
        try {
            // The action follows mode: myFollow for follows, myFans for fans. The current page
            // value goes with it.
            if(mType.equals("1")){
                param.put("action", "myFollow");
            }else {
                param.put("action", "myFans");
            }
            param.put("page", page);
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            // Both animations are finished because the request may have come from either a refresh
            // or a load-more.
            swipeRefreshLayout.finishRefresh();
            swipeRefreshLayout.finishLoadmore();
            return;
        }
        RequestQueue mQueue = getRequestQueue();
        String url = "http://app.example/?version=v2&param=" + HttpClient.getUrlWithV2(param);
        Log.e(TAG, "url=" + url);
        MyRequest jsonObjectRequest = new MyRequest(url,
                response -> {
                    if (jsonHandlerUtils.getResultCode(response) == 200) {
                        // The array result is parsed into beans and appended, so load-more pages
                        // accumulate after earlier ones.
                        List<FocusAndFansBean> beanList = gson.fromJson(jsonHandlerUtils.toJsonArrayResult(response).toString(), new TypeToken<List<FocusAndFansBean>>() {}.getType());
                        focusAndFansBeanList.addAll(beanList);
                        initAdapter();
                        // page advances even when the page came back empty.
                        page++;
                        // An empty page marks the end of the data; the next onRefresh clears that
                        // state with resetNoMoreData.
                        if(beanList.size()<1){
                            swipeRefreshLayout.finishLoadmoreWithNoMoreData();
                            swipeRefreshLayout.finishRefresh();
                        }else {
                            swipeRefreshLayout.finishRefresh();
                            swipeRefreshLayout.finishLoadmore();
                        }
                    } else {
                        // Non-200 result codes go to tipsUtils.statusErr together with IndexActive
                        // and LoginActive, and the server's description is shown.
                        tipsUtils.statusErr(jsonHandlerUtils.getResultCode(response), IndexActive.class, LoginActive.class);
                        Toast.makeText(_mActivity, jsonHandlerUtils.toDescription(response), Toast.LENGTH_SHORT).show();
                        swipeRefreshLayout.finishRefresh();
                        // Load-more is marked as failed and page stays unchanged, so the next
                        // load-more requests the same page again.
                        swipeRefreshLayout.finishLoadmore(false);
                    }
                }, error -> {
                    // On a network error page also stays unchanged, so a retry fetches the same
                    // page.
                    Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
                    swipeRefreshLayout.finishRefresh();
                    swipeRefreshLayout.finishLoadmore();
                });
        mQueue.add(jsonObjectRequest);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onLoadmore(RefreshLayout refreshlayout) {
        // Fetches the page at the current page value, which the last successful response has
        // already advanced.
        initData();
    }


    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        // The list is cleared and the adapter notified before the request, so old rows vanish at
        // once. resetNoMoreData re-enables load-more after an earlier empty page.
        page = 0;
        focusAndFansBeanList.clear();
        if (focusAndFansAdapter != null) {
            focusAndFansAdapter.notifyDataSetChanged();
        }
        refreshlayout.resetNoMoreData();
        initData();
    }

    /**
     * type 1 sends followAdd and any other value sends followDel, for the bean at position. The
     * progress dialog is dismissed on every exit path: JSON failure, server response or network
     * error.
     */
    private void addOrCancleFocus(int type, int position) {
        if (!progressDialog.isShowing())
            progressDialog.show();
        JSONObject param = new JSONObject();
        try {
            if (type == 1) {
                param.put("action", "followAdd");
            } else {
                param.put("action", "followDel");
            }
            // position must still be a valid index into focusAndFansBeanList when this runs.
            param.put("user_two_id", focusAndFansBeanList.get(position).getUser_id());
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            progressDialog.dismiss();
            return;
        }
        RequestQueue mQueue = getRequestQueue();
        String url = "http://app.example/?version=v2&param=" + HttpClient.getUrlWithV2(param);
        Log.e(TAG, "url=" + url);
        MyRequest jsonObjectRequest = new MyRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (jsonHandlerUtils.getResultCode(response) == 200) {
                            if (type == 1){
                                // The fan count is stored as a string and is parsed, incremented
                                // and written back; "12" becomes "13". is_follow is then set to
                                // "1", so the row rebinds as mutual.
                                focusAndFansBeanList.get(position).setFans_number(String.valueOf((Integer.valueOf(focusAndFansBeanList.get(position).getFans_number()) + 1)));
                                //关注成功
                                focusAndFansBeanList.get(position).setIs_follow("1");
                            }else{
                                // The decrement path mirrors the increment: "12" becomes "11" and
                                // is_follow becomes "0".
                                focusAndFansBeanList.get(position).setFans_number(String.valueOf((Integer.valueOf(focusAndFansBeanList.get(position).getFans_number()) - 1)));
                                //取消关注成功
                                focusAndFansBeanList.get(position).setIs_follow("0");
                            }
                            // Refreshes the rows from the patched bean without refetching the
                            // page.
                            initAdapter();
                        } else {
                            tipsUtils.statusErr(jsonHandlerUtils.getResultCode(response), IndexActive.class, LoginActive.class);
                            Toast.makeText(_mActivity, jsonHandlerUtils.toDescription(response), Toast.LENGTH_SHORT).show();
                        }
                        progressDialog.dismiss();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
            }
        });
        mQueue.add(jsonObjectRequest);
    }


    @LayoutRes
    private int initItemLayout() {
        return R.layout.item_my_focus_fans;
    }

    /**
     * Binds FocusAndFansBean rows and wires row and button clicks back to the fragment's mType,
     * list and addOrCancleFocus.
     */
    class FocusAndFansAdapter extends BaseMyQuickAdapter<FocusAndFansBean, BaseViewHolder> {

        public FocusAndFansAdapter(@LayoutRes int layoutResId, @Nullable List<FocusAndFansBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, FocusAndFansBean item, int position) {
            ImageView iv_head = helper.getView(R.id.iv_head);
            TextView tv_name = helper.getView(R.id.tv_name);
            TextView tv_fans_num = helper.getView(R.id.tv_fans_num);
            Button btn_focus = helper.getView(R.id.btn_focus);

            // Image loading is skipped while the hosting activity is finishing, so no load starts
            // for an activity on its way out.
            if (!_mActivity.isFinishing())
                Glide.with(_mActivity).load(item.getPhotourl()).apply(new RequestOptions().placeholder(R.drawable.icon_head_default)).into(iv_head);
            tv_name.setText(item.getName());
            // Fans count is shown as "粉丝：" followed by the raw string from the bean.
            tv_fans_num.setText("粉丝：" + item.getFans_number());
            // In follows mode both states use the grey cancel style; only the label differs:
            // "互相关注" when is_follow is "1", otherwise "已关注".
            if(mType.equals("1")){
                if(item.getIs_follow().equals("1")){
                    btn_focus.setText("互相关注");
                    btn_focus.setTextColor(ContextCompat.getColor(_mActivity, R.color.c_666666));
                    btn_focus.setBackgroundResource(R.drawable.shape_cancle_focus_item);
                }else {
                    btn_focus.setText("已关注");
                    btn_focus.setTextColor(ContextCompat.getColor(_mActivity, R.color.c_666666));
                    btn_focus.setBackgroundResource(R.drawable.shape_cancle_focus_item);
                }
            }else {
                // is_follow = 1为我也关注他，0为我未关注
                if(item.getIs_follow().equals("1")){
                    btn_focus.setText("互相关注");
                    btn_focus.setTextColor(ContextCompat.getColor(_mActivity, R.color.c_666666));
                    btn_focus.setBackgroundResource(R.drawable.shape_cancle_focus_item);
                }else {
                    // A fan the user does not follow gets the theme-coloured "+ 关注" button, the
                    // only state whose click sends a request.
                    btn_focus.setText("+ 关注");
                    btn_focus.setTextColor(ContextCompat.getColor(_mActivity, R.color.theme));
                    btn_focus.setBackgroundResource(R.drawable.shape_focus_item);
                }
            }
        // Tapping anywhere on the row opens MeInfoActive for that user, with position fixed at 0.
        helper.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("position",0);
                bundle.putString("user_id",item.getUser_id());
                ActivityGoUtils.getInstance().readyGo(_mActivity, MeInfoActive.class,bundle);
            }
        });
        btn_focus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In follows mode, and for a fan already followed back, the button opens the
                // profile like a row tap. Only a fan with is_follow "0" calls addOrCancleFocus(1,
                // position), using the position passed to convert for this row.
                if(mType.equals("1")){
                    Bundle bundle = new Bundle();
                    bundle.putInt("position",0);
                    bundle.putString("user_id",item.getUser_id());
                    ActivityGoUtils.getInstance().readyGo(_mActivity, MeInfoActive.class,bundle);
                }else if(item.getIs_follow().equals("0")){
                    //关注
                    addOrCancleFocus(1, position);
                }else{
                    Bundle bundle = new Bundle();
                    bundle.putInt("position",0);
                    bundle.putString("user_id",item.getUser_id());
                    ActivityGoUtils.getInstance().readyGo(_mActivity, MeInfoActive.class,bundle);
                }
            }
        });
        }
    }
}
