/*
 * Shows the purchase options for one resource in two lists, a "check" list and a "like" list,
 * fetched with one Volley request when the view is built. initView reads the "id" and "type"
 * extras from the hosting activity's intent, binds the views, registers listeners and calls
 * initData. A 200 result is parsed into buyBean, and both adapters are created or refreshed from
 * its two lists. Tapping a row opens a detail screen for that row, and its buy button opens the
 * payment form with it. A payment result code of 0 closes the activity, and onDestroy clears that
 * callback and shuts the queue down.
 */
package com.galdavik.mychild.fragment.fm.buy;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.reflect.TypeToken;
import com.galdavik.lib.base.BaseMvpFragment;
import com.galdavik.lib.base.BaseMyQuickAdapter;
import com.galdavik.lib.base.BaseViewHolder;
import com.galdavik.lib.bean.BuyBean;
import com.galdavik.lib.bean.CheckAndLikeBean;
import com.galdavik.lib.entity.BaseEventBusBean;
import com.galdavik.lib.request.HttpClient;
import com.galdavik.lib.util.ActivityGoUtils;
import com.galdavik.lib.util.ToastUtils;
import com.galdavik.lib.view.GlideRoundTransform;
import com.galdavik.lib.volley.MyRequest;
import com.galdavik.mychild.R;
import com.galdavik.mychild.activity.BuyInfoActive;
import com.galdavik.mychild.activity.PayInfoActive;
import com.galdavik.mychild.wxapi.PayInterface;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BuyFragment extends BaseMvpFragment implements OnRefreshListener, View.OnClickListener {

    public static final String TAG = "BuyListFragment";

    private RecyclerView recyclerview_check;
    private RecyclerView recyclerview_like;
    private CheckAndLikeAdapter checkAdapter;
    private CheckAndLikeAdapter likeAdapter;
    private SmartRefreshLayout swipeRefreshLayout;
    private TextView tv_check_tips;
    private TextView tv_like_tips;

    /**
     * Starts empty and is replaced whole by each successful response; the adapters are built from
     * its lists, so it must be assigned before initCheckAdapter and initLikeAdapter run.
     */
    private BuyBean buyBean = new BuyBean();

    /**
     * Filled from the activity intent in initBundle; a missing extra gives null, and
     * JSONObject.put with a null value removes the name, so that key is then absent from the
     * request.
     */
    private String mResourceId = "";
    private String mResourceType = "";

    private RequestQueue mQueue;

    /**
     * The arguments bundle stays empty; inputs come from the activity intent instead, so the
     * hosting activity must be started with the "id" and "type" extras.
     */
    public static BuyFragment newInstance() {
        Bundle args = new Bundle();
        BuyFragment fragment = new BuyFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    protected void initView(View view) {
        // Must run before initData below, which puts these two values into the request.
        initBundle();

        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        recyclerview_check = view.findViewById(R.id.recyclerview_check);
        recyclerview_like = view.findViewById(R.id.recyclerview_like);
        tv_check_tips = view.findViewById(R.id.tv_check_tips);
        tv_like_tips = view.findViewById(R.id.tv_like_tips);


        // Listeners are attached before the first request goes out, and the list is fetched
        // directly here rather than through the refresh layout, whose onRefresh does not reload.
        listenerEvent();
        initData();
    }


    private void initBundle() {
        mResourceId = _mActivity.getIntent().getStringExtra("id");
        mResourceType = _mActivity.getIntent().getStringExtra("type");
    }


    /**
     * 监听事件
     */
    private void listenerEvent() {

        swipeRefreshLayout.setOnRefreshListener(this);

        // The PayInterface singleton holds this callback beyond the fragment's own life, which is
        // why onDestroy calls cancel; any code other than 0 leaves the screen open.
        PayInterface.getInstance().setPayResults((code, msg) -> {
            if (code == 0) _mActivity.finish();
        });

    }


    /**
     * The first call sets up the layout manager, the divider and the adapter; later calls pass the
     * new check list to addData and redraw, so the divider is added only once.
     */
    private void initCheckAdapter() {
        if (checkAdapter == null) {
            recyclerview_check.setLayoutManager(new LinearLayoutManager(_mActivity));
            recyclerview_check.addItemDecoration(new DividerItemDecoration(_mActivity, DividerItemDecoration.VERTICAL));

            checkAdapter = new CheckAndLikeAdapter(initItemLayout(), buyBean.getCheck_list());
            recyclerview_check.setAdapter(checkAdapter);
        } else {
            checkAdapter.addData(buyBean.getCheck_list());
            checkAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Same pattern as initCheckAdapter, applied to the like list.
     */
    private void initLikeAdapter() {
        if (likeAdapter == null) {
            recyclerview_like.setLayoutManager(new LinearLayoutManager(_mActivity));
            recyclerview_like.addItemDecoration(new DividerItemDecoration(_mActivity, DividerItemDecoration.VERTICAL));
            likeAdapter = new CheckAndLikeAdapter(initItemLayout(), buyBean.getLike_list());
            recyclerview_like.setAdapter(likeAdapter);
        } else {
            likeAdapter.addData(buyBean.getLike_list());
            likeAdapter.notifyDataSetChanged();
        }
    }


    @Override
    protected void immersionInit() {

    }

    @Override
    public void initToolBar() {
        super.initToolBar();
        showBackButton(R.mipmap.icon_black_back);
    }

    @Override
    protected void initLogic() {
        setTitle(R.string.buy);
    }

    @Override
    public void initPresenter() {

    }


    @Override
    public void onClick(View v) {

    }


    /**
     * 获取购买列表
     */
    private void initData() {
        JSONObject jsonObject = new JSONObject();
        try {
            // "action" selects the server operation; "type" and "resource_id" select which
            // resource's purchase options come back.
            jsonObject.put("action", "payRoleCheckList");
            jsonObject.put("type", mResourceType);
            jsonObject.put("resource_id", mResourceId);
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtils.show(R.string.unknown_error);
            // Marks the refresh as failed and returns before any queue or request is created.
            swipeRefreshLayout.finishRefresh(false);
            return;
        }
        // One Volley queue is shared by every call and stopped in onDestroy.
        if (mQueue == null) {
            mQueue = Volley.newRequestQueue(_mActivity.getApplicationContext());
        }
        // The whole JSON body is encoded by HttpClient.getUrlWithV2 and sent as the single "param"
        // query value.
        String url = "http://api.example/?version=v2&param=" + HttpClient.getUrlWithV2(jsonObject);
        Log.e(TAG, "url=" + url);
        MyRequest myRequest = new MyRequest(url,
                response -> {
                    Log.e(TAG, "response=" + response);
                    // Only a result code of 200 is parsed; any other code shows the server's
                    // description and leaves buyBean and both lists as they were.
                    if (jsonHandlerUtils.getResultCode(response) == 200) {
                        buyBean = gson.fromJson(jsonHandlerUtils.toJsonObjectResult(response).toString(), new TypeToken<BuyBean>() {
                        }.getType());
                        initCheckAdapter();
                        initLikeAdapter();
                    } else {
                        ToastUtils.show(jsonHandlerUtils.toDescription(response));
                    }
                    // Runs for both 200 and non-200 results, so the indicator stops once any
                    // response arrives; network failures go to the error branch below.
                    swipeRefreshLayout.finishRefresh();
                }, error -> {
            ToastUtils.show(R.string.unknown_error);
            swipeRefreshLayout.finishRefresh(false);
        });
        mQueue.add(myRequest);
    }


    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    protected void EventBean(BaseEventBusBean data) {

    }


    /**
     * Binds one purchase option per row; both lists use this class with the same row layout from
     * initItemLayout.
     */
    class CheckAndLikeAdapter extends BaseMyQuickAdapter<CheckAndLikeBean, BaseViewHolder> {

        /**
         * @param layoutResId The layout resource id of each item.
         * @param data        The items to show.
         */
        public CheckAndLikeAdapter(@LayoutRes int layoutResId, @Nullable List<CheckAndLikeBean> data) {
            super(layoutResId, data);
        }


        @Override
        protected void convert(BaseViewHolder helper, CheckAndLikeBean item, int position) {

            ImageView iv_cover_path = helper.getView(R.id.iv_img);
            TextView tv_to_buy = helper.getView(R.id.tv_to_buy);

            //-------------------------------条目业务逻辑设置-------------------
            if (!_mActivity.isFinishing()) {
                RequestOptions options = new RequestOptions()
                        .centerCrop()
                        .transform(new GlideRoundTransform(_mActivity, 4));
                // Covers are center-cropped and given rounded corners of radius 4 through
                // GlideRoundTransform.
                Glide.with(_mActivity).load(item.getCover_path()).apply(options).into(iv_cover_path);
            }
            helper.setText(R.id.tv_name, item.getName());
            // Types "1" and "3" show price per period; for example, price 30 and valid 90 give "30元/90天".
            // Type "2" shows only the period. Any other type leaves tv_price unchanged.
            if(item.getType().equals("1") || item.getType().equals("3")){
                helper.setText(R.id.tv_price, item.getPrice() +"元/"+item.getValid()+"天");
            }else if(item.getType().equals("2")){
                helper.setText(R.id.tv_price , item.getValid() +"天");
            }

            helper.setText(R.id.tv_time, "有效期："+ item.getValid_time());

            //-------------------------------条目监听设置-------------------
            helper.getConvertView().setOnClickListener(v -> {
                Bundle bundle = new Bundle();
                bundle.putString("id" , item.getId());
                bundle.putString("name" , item.getName());

                ActivityGoUtils.getInstance().readyGo(_mActivity, BuyInfoActive.class , bundle);

            });

            // The buy button sends only this row's option, wrapped in a one-element list, to
            // PayInfoActive under the "list" extra.
            tv_to_buy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    List<CheckAndLikeBean> list = new ArrayList<>();
                    list.clear();
                    list.add(item);

                    if (list.size() < 1) {
                        ToastUtils.show("请选择需要购买的套包");
                    } else {
                        // 跳转到支付填写界面
                        Intent intent = new Intent(_mActivity , PayInfoActive.class);
                        // ArrayList is Serializable, so the cast lets the list travel as a
                        // Serializable extra.
                        intent.putExtra("list" , (Serializable)list);
                        startActivity(intent);
                    }
                }
            });

        }
    }


    /**
     * Pull-to-refresh only stops the indicator; it never calls initData, so the lists keep what
     * the first load gave them.
     */
    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        //停止刷新
        refreshLayout.finishRefresh();
    }


    @Override
    public boolean showToolBar() {
        return true;
    }


    @Override
    public int getToolBarResId() {
        return R.layout.layout_common_toolbar;
    }


    @Override
    public boolean openEventBus() {
        return true;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the singleton payment callback set in listenerEvent so it no longer refers to
        // this fragment's activity.
        PayInterface.getInstance().cancel();
        if (mQueue != null) {
            // Cancelling every request before stopping means Volley delivers none of their
            // responses, so the initData callbacks never touch a destroyed fragment's views;
            // nulling the field makes a later initData build a fresh queue.
            mQueue.cancelAll(request -> true);
            mQueue.stop();
            mQueue = null;
        }
    }


    /**
     * Both the check and like adapters use this one row layout.
     */
    @LayoutRes
    private int initItemLayout() {
        return R.layout.item_buy_2;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.ac_buy;
    }

    @Override
    protected void getBundleExtras(Bundle bundle) {

    }
}
