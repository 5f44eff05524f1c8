/*
 * Shows a paged list of packages for purchase, loaded over Volley with pull-to-refresh and
 * load-more. Opening the fragment starts an automatic refresh, which reaches onRefresh and resets
 * the page to 0; onLoadmore moves to the next page, and both call initData. Each reply either
 * replaces the shared item list (page 0) or extends it, then toggles the empty placeholder and
 * rebinds the adapter through initAdapter. Tapping a row sends logged-out users to login and
 * otherwise opens the payment screen with that one package.
 */
package com.galdavik.mychild.fragment.me;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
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
import com.galdavik.lib.bean.CheckAndLikeBean;
import com.galdavik.lib.manage.UserManage;
import com.galdavik.lib.request.HttpClient;
import com.galdavik.lib.util.ActivityGoUtils;
import com.galdavik.lib.util.ToastUtils;
import com.galdavik.lib.view.GlideRoundTransform;
import com.galdavik.lib.volley.MyRequest;
import com.galdavik.mychild.R;
import com.galdavik.mychild.activity.IndexActive;
import com.galdavik.mychild.activity.LoginActive;
import com.galdavik.mychild.activity.PayInfoActive;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购买列表
 */
public class BuyListFragment extends BaseMvpFragment implements OnRefreshLoadmoreListener {
    private static final String TAG = "BuyListFragment";

    /**
     * Pull-to-refresh container with this fragment as its refresh and load-more listener; every
     * request path ends by finishing both of its indicators.
     */
    private SmartRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerview; //套餐列表
    /**
     * Backing list for the adapter. A page 0 response replaces this reference with a freshly
     * parsed list, so the adapter has to be handed the new list afterwards (see initAdapter);
     * later pages append to it.
     */
    private List<CheckAndLikeBean> myBuyBeanList = new ArrayList<>(); //购买套餐列表集合
    /**
     * Zero-based index of the most recently requested page: onRefresh resets it to 0, onLoadmore
     * increments it, and a failed load-more request steps it back.
     */
    private int page = 0;
    /**
     * Created on the first initData call and reused afterwards; onDestroy stops it and clears the
     * field.
     */
    private RequestQueue mResultQueue;
    private BuyListAdapter myBuyAdapter; //购买套餐列表适配器
    private FrameLayout frame_not_one; //显示暂无数据
    private ImageView iv_not_pic; //暂无内容显示图片
    private TextView tv_tips; //暂无内容提示

    public static BuyListFragment newInstance() {
        Bundle args = new Bundle();
        BuyListFragment fragment = new BuyListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fg_buy_list;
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
        // The listener is registered before autoRefresh so the automatic refresh reaches onRefresh
        // and loads page 0. frame_not_one is looked up below, but the response handler that reads
        // it runs only after the network reply arrives.
        listenerEvent();
        //启动刷新功能
        swipeRefreshLayout.autoRefresh();

        //暂无内容
        frame_not_one = view.findViewById(R.id.frame_not_one);
        iv_not_pic = view.findViewById(R.id.iv_not_pic);
        iv_not_pic.setImageResource(R.mipmap.not_bg3);
        tv_tips = view.findViewById(R.id.tv_tips);
        tv_tips.setText(getString(R.string.not_data));
    }

    @Override
    protected void initLogic() {

    }

    /**
     * 初始化适配器
     */
    private void initAdapter() {
        // The first call wires up the layout manager, divider and adapter, and later calls only
        // rebind. Without the else branch, a page 0 reload would leave the adapter holding the old
        // list object, which was cleared and replaced.
        if (myBuyAdapter == null) {
            recyclerview.setLayoutManager(new LinearLayoutManager(_mActivity));
            recyclerview.addItemDecoration(new DividerItemDecoration(_mActivity, DividerItemDecoration.VERTICAL));
            myBuyAdapter = new BuyListAdapter(initItemLayout(), myBuyBeanList);
            recyclerview.setAdapter(myBuyAdapter);
        } else {
            myBuyAdapter.setNewData(myBuyBeanList);
            myBuyAdapter.notifyDataSetChanged();
        }

    }

    private void listenerEvent() {
        swipeRefreshLayout.setOnRefreshLoadmoreListener(this);
    }

    /**
     * 购买套餐列表
     *
     * @param page 页码
     */
    private void initData(int page) {
        JSONObject jsonObject = new JSONObject();
        // The request body names the payRoleList action and the page index; it is passed through
        // HttpClient.getUrlWithV2 and appended as the param query value.
        try {
            jsonObject.put("action", "payRoleList");
            jsonObject.put("page", page);
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtils.show(R.string.unknown_error);
            // Both indicators are finished with a failure flag so neither spinner stays running
            // when the request is never sent.
            swipeRefreshLayout.finishRefresh(false);
            swipeRefreshLayout.finishLoadmore(false);
            return;
        }
        if (mResultQueue == null) {
            mResultQueue = Volley.newRequestQueue(this._mActivity);
        }
        String url = "http://api.example/?version=v2&param=" + HttpClient.getUrlWithV2(jsonObject);
        Log.e(TAG, "url=" + url);
        MyRequest myRequest = new MyRequest(url, response -> {
            if (jsonHandlerUtils.getResultCode(response) == 200) {
                // Uses the captured parameter, not the field, so a reply counts as page 0 exactly
                // when it was requested as page 0, even if the field has changed since.
                if (page == 0) {
                    //清除缓存集合
                    myBuyBeanList.clear();
                    // Page 0 replaces the whole list with the parsed result array instead of
                    // filling the cleared one.
                    myBuyBeanList = gson.fromJson(jsonHandlerUtils.toJsonArrayResult(response).toString(),
                            new TypeToken<List<CheckAndLikeBean>>() {
                            }.getType());
                } else {
                    //往后添加
                    myBuyBeanList.addAll(gson.fromJson(jsonHandlerUtils.toJsonArrayResult(response).toString(),
                            new TypeToken<List<CheckAndLikeBean>>() {
                            }.getType()));
                }

                // The placeholder shows only when the combined list is empty, e.g. an empty page 0
                // reply; an empty later page keeps the earlier rows and the placeholder hidden.
                if (myBuyBeanList.size() < 1) {
                    frame_not_one.setVisibility(View.VISIBLE);
                } else {
                    frame_not_one.setVisibility(View.GONE);
                }

                //初始化列表适配器
                initAdapter();

            } else {
                // Non-200 codes go to the shared status handler along with IndexActive and
                // LoginActive, and the server's description is toasted; the list is left
                // unchanged.
                tipsUtils.statusErr(jsonHandlerUtils.getResultCode(response), IndexActive.class, LoginActive.class);
                ToastUtils.show(jsonHandlerUtils.toDescription(response));
            }
            // Reached after both the success and non-200 paths, so whichever indicator started
            // this request is stopped.
            swipeRefreshLayout.finishRefresh();
            swipeRefreshLayout.finishLoadmore();
        }, error -> {
            ToastUtils.show(R.string.unknown_error);
            // Rolls back a failed load-more so the next load-more asks for the same page again.
            // Example: page is 2, load-more sets it to 3, the request fails, and page returns to
            // 2. Comparing with this.page skips the rollback if a refresh has reset the field to 0
            // in the meantime, and a failed page 0 is never rolled back.
            if (page > 0 && this.page == page) {
                this.page = page - 1;
            }
            swipeRefreshLayout.finishRefresh(false);
            swipeRefreshLayout.finishLoadmore(false);
        });
        mResultQueue.add(myRequest);

    }

    @Override
    public boolean showToolBar() {
        return false;
    }

    @Override
    protected void immersionInit() {

    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        //清除缓存集合
        myBuyBeanList.clear();
        // Clearing and notifying right away empties the visible list while page 0 loads. The
        // adapter is still null before the first successful reply, so the notify is skipped then.
        if (myBuyAdapter != null) {
            myBuyAdapter.notifyDataSetChanged();
        }
        page = 0;
        initData(page);
    }

    @Override
    public void onLoadmore(RefreshLayout refreshLayout) {
        // Advances before requesting; the error handler in initData undoes this if the request
        // fails.
        page++;
        initData(page);
    }

    @LayoutRes
    private int initItemLayout() {
        return R.layout.item_buy;
    }

    /**
     * 购买套餐列表适配器
     */
    class BuyListAdapter extends BaseMyQuickAdapter<CheckAndLikeBean, BaseViewHolder> {

        public BuyListAdapter(@LayoutRes int layoutResId, @Nullable List<CheckAndLikeBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, CheckAndLikeBean item, int pos) {
            //隐藏复选框
            helper.setGone(R.id.checkbox, false);
            //设置图片
            ImageView imageView = helper.getView(R.id.iv_img);
            // No Glide load is started once the host activity is finishing.
            if (!_mActivity.isFinishing()) {
                RequestOptions options = new RequestOptions().centerCrop()
                        .transform(new GlideRoundTransform(_mActivity, 4));
                Glide.with(_mActivity).load(item.getCover_path())
                        .apply(options).into(imageView);
            }
            //设置名称
            helper.setText(R.id.tv_name, item.getName());
            //设置价格
            if (item.getType() != null) {
                // Price text depends on the type. Types "1" and "3", and a null type, show price
                // and days: price 30 with valid 90 gives "30元/90天". Type "2" shows days only, e.g.
                // "90天". Any other type sets no price text.
                if (item.getType().equals("1")) {
                    helper.setText(R.id.tv_price, item.getPrice() + "元/" +
                            item.getValid() + "天");
                } else if (item.getType().equals("2")) {
                    helper.setText(R.id.tv_price, item.getValid() + "天");
                } else if (item.getType().equals("3")) {
                    helper.setText(R.id.tv_price, item.getPrice() + "元/" +
                            item.getValid() + "天");
                }
            } else {
                helper.setText(R.id.tv_price, item.getPrice() + "元/" +
                        item.getValid() + "天");
            }

            //列表点击事件
            helper.getConvertView().setOnClickListener(v -> {
                //判断是否登录,如果没有登录就跳转到登录页面
                if (!UserManage.instance().isLogin()) {
                    // A user who is not logged in is sent to LoginActive, and the payment screen
                    // is not opened.
                    ActivityGoUtils.getInstance().readyGo(_mActivity, LoginActive.class);
                    return;
                }

                // The tapped item is wrapped in a one-element list so PayInfoActive receives it as
                // a Serializable list under the "list" extra.
                List<CheckAndLikeBean> list = new ArrayList<>();
                list.clear();
                list.add(item);
                if (list.size() < 1) {
                    ToastUtils.show("请选择需要购买的套包");
                    return;
                }
                Intent intent = new Intent(_mActivity, PayInfoActive.class);
                intent.putExtra("list", (Serializable) list);
                startActivity(intent);

            });

        }
    }

    @Override
    public void onDestroy() {
        // Stops the queue this fragment created and clears the field, so a later initData would
        // build a new one.
        if (mResultQueue != null) {
            mResultQueue.stop();
            mResultQueue = null;
        }
        super.onDestroy();
    }
}
