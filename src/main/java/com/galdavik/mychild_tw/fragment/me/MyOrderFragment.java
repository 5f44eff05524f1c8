/*
 * Loads the payment records returned by the "myPayment" action into a pull-to-refresh list with an
 * empty-state panel. initView registers this fragment as the refresh listener and triggers
 * autoRefresh, which reaches onRefresh; that clears the list and calls initData(0). initData sends
 * the request on a Volley queue created on first use and, on a 200 result, replaces or appends the
 * parsed MyOrderBean list, toggles the empty panel and rebinds the adapter through initAdapter.
 * Load-more only closes its indicator, and onDestroy stops the shared queue.
 */
package com.galdavik.mychild_tw.fragment.me;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.reflect.TypeToken;
import com.galdavik.lib.base.BaseMvpFragment;
import com.galdavik.lib.base.BaseMyQuickAdapter;
import com.galdavik.lib.base.BaseViewHolder;
import com.galdavik.lib.bean.MyOrderBean;
import com.galdavik.lib.request.HttpClient;
import com.galdavik.lib.util.ToastUtils;
import com.galdavik.lib.view.GlideRoundTransform;
import com.galdavik.lib.volley.MyRequest;
import com.galdavik.mychild_tw.R;
import com.galdavik.mychild.activity.IndexActive;
import com.galdavik.mychild.activity.LoginActive;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderFragment extends BaseMvpFragment implements OnRefreshLoadmoreListener, View.OnClickListener {

    private static final String TAG = "MyOrderFragment";
    //刷新
    private SmartRefreshLayout swipeRefreshLayout;    //刷新加载功能的布局
    private RecyclerView recyclerview;        //列表
    private MyOrderAdapter myOrderAdapter;
    /**
     * A type 0 response assigns a new list object to this field, so the adapter keeps the old
     * reference until initAdapter passes the new one through setNewData.
     */
    private List<MyOrderBean> myOrderBeanList = new ArrayList<>();
    private int page = 0;      //页数
    /**
     * Created on the first initData call and reused by every later request, then stopped and
     * nulled in onDestroy.
     */
    private RequestQueue requestQueue;
    private FrameLayout frame_not_one;
    private ImageView iv_not_pic;
    private TextView tv_tips;

    public static MyOrderFragment newInstance() {
        Bundle args = new Bundle();
        MyOrderFragment fragment = new MyOrderFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    protected int getLayoutRes() {
        return R.layout.fg_my_order;
    }


    @Override
    public boolean showToolBar() {
        return false;
    }


    @Override
    public void initPresenter() {

    }


    @Override
    protected void getBundleExtras(Bundle extras) {

    }


    @Override
    protected void initView(View view) {

        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        recyclerview = view.findViewById(R.id.rv_buy_list);
        // The listener has to be set before autoRefresh so the triggered refresh reaches
        // onRefresh.
        listenerEvent();
        swipeRefreshLayout.autoRefresh();
        //无数据时显示
        frame_not_one = view.findViewById(R.id.frame_not_one);
        iv_not_pic = view.findViewById(R.id.iv_not_pic);
        iv_not_pic.setImageResource(R.mipmap.not_bg3);
        tv_tips = view.findViewById(R.id.tv_tips);
        tv_tips.setText(getString(R.string.not_data));

    }


    /**
     * The first call sets the layout manager and builds the adapter on the current list; later
     * calls hand over the list again because the field may now point to a freshly parsed object.
     */
    private void initAdapter() {
        if (myOrderAdapter == null) {
            recyclerview.setLayoutManager(new LinearLayoutManager(_mActivity));
            myOrderAdapter = new MyOrderAdapter(initItemLayout(), myOrderBeanList);
            recyclerview.setAdapter(myOrderAdapter);

        } else {
            myOrderAdapter.setNewData(myOrderBeanList);
            myOrderAdapter.notifyDataSetChanged();
        }

    }


    private void listenerEvent() {
        swipeRefreshLayout.setOnRefreshLoadmoreListener(this);
    }


    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        // Clearing and notifying empties the visible rows while the new request is in flight; the
        // adapter is still null before the first successful response.
        myOrderBeanList.clear();
        if (myOrderAdapter != null) {
            myOrderAdapter.notifyDataSetChanged();
        }
        page = 0;
        initData(0);
    }


    @Override
    public void onLoadmore(RefreshLayout refreshlayout) {
        // Closes the load-more indicator at once without requesting another page.
        refreshlayout.finishLoadmore();

    }


    @Override
    protected void initLogic() {

    }


    @Override
    protected void immersionInit() {

    }


    //初始化网络请求
    private void initData(int type) {
        // type 0 replaces the list with the response and any other value appends to it; the only
        // call in this class passes 0.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", "myPayment");
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtils.show(R.string.unknown_error);
            // Marks the refresh as failed so the indicator does not keep spinning when no request
            // is sent.
            swipeRefreshLayout.finishRefresh(false);
            return;
        }
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(_mActivity);
        }
        // 新建一个请求对象
        String action = HttpClient.HTTPREQUEST + HttpClient.getUrlWithV2(jsonObject);
        Log.e(TAG, "url=" + action);
        MyRequest postRequest = new MyRequest(action, response -> {
            Log.e(TAG, "response=" + response);
            // 200 is the success code; any other code goes to tipsUtils.statusErr with the index
            // and login activity classes, and the server's description is shown as a toast.
            if (jsonHandlerUtils.getResultCode(response) == 200) {
                if (type == 0) {
                    myOrderBeanList.clear();
                    myOrderBeanList = gson.fromJson(jsonHandlerUtils.toJsonArrayResult(response).toString(), new TypeToken<List<MyOrderBean>>() {
                    }.getType());
                } else {
                    myOrderBeanList.addAll(gson.fromJson(jsonHandlerUtils.toJsonArrayResult(response).toString(), new TypeToken<List<MyOrderBean>>() {
                    }.getType()));

                }
                // With zero records, the "no data" panel set up in initView is shown over the
                // list.
                if (myOrderBeanList.size() < 1) {
                    frame_not_one.setVisibility(View.VISIBLE);
                } else {
                    frame_not_one.setVisibility(View.GONE);
                }
                initAdapter();

            } else {
                tipsUtils.statusErr(jsonHandlerUtils.getResultCode(response), IndexActive.class, LoginActive.class);
                ToastUtils.show(jsonHandlerUtils.toDescription(response));
            }
            // Runs for every parsed response, success or error code, so the indicator always
            // stops; transport errors instead finish it as failed below.
            swipeRefreshLayout.finishRefresh();

        }, error -> {
            ToastUtils.show(R.string.unknown_error);
            swipeRefreshLayout.finishRefresh(false);

        });

        // 添加到RequestQueue
        requestQueue.add(postRequest);
    }


    class MyOrderAdapter extends BaseMyQuickAdapter<MyOrderBean, BaseViewHolder> {

        public MyOrderAdapter(int layoutResId, List<MyOrderBean> data) {
            super(layoutResId, data);
        }


        @Override
        protected void convert(BaseViewHolder helper, MyOrderBean item, int position) {

            ImageView imageView = helper.getView(R.id.iv_img);
            // Skips starting an image load for an activity that is already finishing; the cover is
            // center-cropped with a rounded-corner transform of radius 4.
            if (!_mActivity.isFinishing()) {
                RequestOptions options = new RequestOptions().centerCrop().transform(new GlideRoundTransform(_mActivity, 4));
                Glide.with(_mActivity).load(item.getCover_path()).apply(options).into(imageView);
            }
            helper.setText(R.id.tv_name, item.getName());
            // Payment type codes 1 to 8 map to WeChat, Alipay, activation code, Apple store,
            // credit card, credit card instalments, free revenue-share gift and Google store; any
            // other value sets no text here.
            if (item.getType() == 1) {
                helper.setText(R.id.tv_pay_type, "微信");
            } else if (item.getType() == 2) {
                helper.setText(R.id.tv_pay_type, "支付宝");
            } else if (item.getType() == 3) {
                helper.setText(R.id.tv_pay_type, "激活码");
            } else if (item.getType() == 4) {
                helper.setText(R.id.tv_pay_type, "苹果商店");
            } else if (item.getType() == 5) {
                helper.setText(R.id.tv_pay_type, "信用卡");
            } else if (item.getType() == 6) {
                helper.setText(R.id.tv_pay_type, "信用卡分期");
            } else if (item.getType() == 7) {
                helper.setText(R.id.tv_pay_type, "分成免费赠送");
            } else if (item.getType() == 8) {
                helper.setText(R.id.tv_pay_type, "谷歌商店");
            }
            helper.setText(R.id.tv_order_num, "订单号:" + item.getOut_trade_no());
            // Prices are shown with a yuan suffix, so a price of 30 displays as "30元".
            helper.setText(R.id.tv_price, item.getPrice() + "元");
            helper.setText(R.id.tv_pay_money, item.getTotal_price() + "元");
            helper.setText(R.id.tv_pay_time, item.getPay_time());
        }

    }


    private int initItemLayout() {
        return R.layout.item_order;
    }


    @Override
    public void onClick(View v) {

    }


    @Override
    public void onDestroy() {
        // Stopping halts the queue's dispatchers, and nulling the field means a later initData
        // would build a fresh queue.
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroy();
    }
}
