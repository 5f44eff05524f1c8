/*
 * Lists purchasable packages (action payRoleList) in a pull-to-refresh RecyclerView.
 * Pull-to-refresh resets page to 0 and load-more increments it, and each page is fetched through a
 * Volley request. A page-0 response replaces the full list and shows the activation-code row if
 * any entry has type "2" or "4". It also rebuilds the displayed list without type "2" entries.
 * Tapping a row sends a logged-in user to the mainland payment screen with that one package, and
 * guests go to login. The activation-code row opens CodePayInfoActivity.
 */
package com.galdavik.mychild_tw.fragment.me;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.galdavik.mychild_tw.R;
import com.galdavik.mychild_tw.activity.CodePayInfoActivity;
import com.galdavik.mychild_tw.activity.IndexActive;
import com.galdavik.mychild_tw.activity.LoginActive;
import com.galdavik.mychild_tw.mainland.PayInfoMainlandActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BuyListFragment extends BaseMvpFragment implements OnRefreshLoadmoreListener {
    private static final String TAG = "BuyListFragment";
    private SmartRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerview;
    private BuyListAdapter myBuyAdapter;
    private FrameLayout frame_not_one;
    private ImageView iv_not_pic;
    private TextView tv_tips;
    /**
     * Every entry received from the server, across all loaded pages.
     */
    private List<CheckAndLikeBean> myBuyBeanList = new ArrayList<>();
    /**
     * The adapter's data: the page-0 entries whose type is not "2".
     */
    private List<CheckAndLikeBean> myBuyBeanWithoutCodeList = new ArrayList<>();
    /**
     * Zero-based page index sent with each request.
     */
    private int page = 0;
    /**
     * Set to true when a page-0 response holds a type "2" or "4" entry; this class only ever sets
     * it to true.
     */
    boolean isShow;
    LinearLayout mLlActivationCode;

    public static BuyListFragment newInstance() {
        Bundle bundle = new Bundle();
        BuyListFragment fragment = new BuyListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void getBundleExtras(Bundle bundle) {

    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fg_buy_list;
    }

    @Override
    protected void immersionInit() {

    }

    @Override
    protected void initView(View view) {
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        recyclerview = view.findViewById(R.id.rv_buy_list);

        listenerEvent();
        // Relies on the listener attached by listenerEvent just above, so that the automatic
        // refresh reaches onRefresh and loads page 0.
        swipeRefreshLayout.autoRefresh();

        frame_not_one = view.findViewById(R.id.frame_not_one);
        iv_not_pic = view.findViewById(R.id.iv_not_pic);
        iv_not_pic.setImageResource(R.mipmap.not_bg3);
        tv_tips = view.findViewById(R.id.tv_tips);
        tv_tips.setText(getString(R.string.not_data));
        mLlActivationCode = view.findViewById(R.id.ll_activation_code);
        mLlActivationCode.setOnClickListener(view1 -> {
            Intent intent1 = new Intent(getActivity(), CodePayInfoActivity.class);
            startActivity(intent1);
        });
    }

    @Override
    protected void initLogic() {

    }

    /**
     * The first call sets the layout manager, the divider and the adapter; later calls hand the
     * same list object back and redraw everything.
     */
    private void initAdapter() {
        if (myBuyAdapter == null) {
            recyclerview.setLayoutManager(new LinearLayoutManager(_mActivity));
            DividerItemDecoration divider = new DividerItemDecoration(_mActivity, DividerItemDecoration.VERTICAL);
            recyclerview.addItemDecoration(divider);
            myBuyAdapter = new BuyListAdapter(initItemLayout(), myBuyBeanWithoutCodeList);
            recyclerview.setAdapter(myBuyAdapter);
        } else {
            myBuyAdapter.setNewData(myBuyBeanWithoutCodeList);
            myBuyAdapter.notifyDataSetChanged();
        }
    }

    private int initItemLayout() {
        return R.layout.item_buy;
    }

    private void listenerEvent() {
        swipeRefreshLayout.setOnRefreshLoadmoreListener(this);
    }

    private void initData(int dataPage) {
        JSONObject object = new JSONObject();
        try {
            object.put("action", "payRoleList");
            object.put("page", dataPage);
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtils.show(R.string.unknown_error);
            swipeRefreshLayout.finishRefresh(false);
            return;
        }

        // A new Volley queue is created for each page request.
        RequestQueue requestQueue = Volley.newRequestQueue(_mActivity);
        String url = HttpClient.HTTPREQUEST + HttpClient.getUrlWithV2(object);
        Log.e(TAG, "url=" + url);
        MyRequest request = new MyRequest(url, response -> {
            int resultCode = jsonHandlerUtils.getResultCode(response);
            if (resultCode == 200) {
                // Page 0 replaces the full list and rebuilds the displayed one; later pages are
                // appended only to the full list, and the adapter is still refreshed.
                if (dataPage == 0) {
                    myBuyBeanList.clear();
                    // Gson returns a new list that replaces the field, so the clear above only
                    // empties the previous list object.
                    myBuyBeanList = gson.fromJson(jsonHandlerUtils.toJsonArrayResult(response)
                            .toString(), new TypeToken<List<CheckAndLikeBean>>() {
                    }.getType());
                    // For example, types ["1","4"] set isShow and both entries stay displayed,
                    // while ["2"] sets isShow but leaves the displayed list empty.
                    for (int i = 0; i < myBuyBeanList.size(); i++) {
                        if (myBuyBeanList.get(i).getType().equals("2") || myBuyBeanList.get(i).getType().equals("4")) {
                            isShow = true;
                            break;
                        }
                    }
                    myBuyBeanWithoutCodeList.clear();
                    myBuyBeanWithoutCodeList.clear();
                    for (int i = 0; i < myBuyBeanList.size(); i++) {
                        if (!myBuyBeanList.get(i).getType().equals("2")) {
                            myBuyBeanWithoutCodeList.add(myBuyBeanList.get(i));
                        }
                    }
                    if (isShow) {
                        mLlActivationCode.setVisibility(View.VISIBLE);
                    } else {
                        mLlActivationCode.setVisibility(View.GONE);
                    }
                } else {
                    myBuyBeanList.addAll(gson.fromJson(jsonHandlerUtils.toJsonArrayResult(response)
                            .toString(), new TypeToken<List<CheckAndLikeBean>>() {
                    }.getType()));
                }
                // The empty-state frame is chosen from the full list, not from the displayed one.
                if (myBuyBeanList.size() < 1) {
                    frame_not_one.setVisibility(View.VISIBLE);
                } else {
                    frame_not_one.setVisibility(View.GONE);
                }
                initAdapter();
            } else {
                // Non-200 codes are handed to tipsUtils.statusErr together with the index and
                // login activities, and then the server's description is shown.
                tipsUtils.statusErr(resultCode, IndexActive.class, LoginActive.class);
                ToastUtils.show(jsonHandlerUtils.toDescription(response));
            }
            // Ends the refresh animation after both success and server errors; a network error
            // ends it with false instead.
            swipeRefreshLayout.finishRefresh();
        }, error -> {
            ToastUtils.show(R.string.unknown_error);
            swipeRefreshLayout.finishRefresh(false);
        });
        requestQueue.add(request);
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        myBuyBeanList.clear();
        page = 0;
        initData(page);
    }

    @Override
    public void onLoadmore(RefreshLayout refreshLayout) {
        // finishLoadmore is called right away, before the requested page arrives.
        page++;
        initData(page);
        refreshLayout.finishLoadmore();
    }

    @Override
    public void initPresenter() {

    }

    @Override
    public boolean showToolBar() {
        return false;
    }

    class BuyListAdapter extends BaseMyQuickAdapter<CheckAndLikeBean, BaseViewHolder> {

        public BuyListAdapter(int layoutResId, List<CheckAndLikeBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, CheckAndLikeBean item, int position) {
            // The shared item layout's checkbox is hidden in every row.
            helper.setGone(R.id.checkbox, false);
            ImageView imageView = helper.getView(R.id.iv_img);
            if (!_mActivity.isFinishing()) {
                RequestOptions requestOptions = new RequestOptions().centerCrop()
                        .transform(new GlideRoundTransform(_mActivity, 4));
                Glide.with(_mActivity)
                        .load(item.getCover_path())
                        .apply(requestOptions)
                        .into(imageView);
            }
            helper.setText(R.id.tv_name, item.getName());
            // For example, price 30 and valid 90 give "30元/90天".
            helper.setText(R.id.tv_price, item.getPrice() + "元/" + item.getValid() + "天");

            helper.getConvertView().setOnClickListener(v -> {
                // Guests are sent to login and no payment screen opens.
                if (!UserManage.instance().isLogin()) {
                    ActivityGoUtils.getInstance().readyGo(_mActivity, LoginActive.class);
                    return;
                }

                // The payment screen takes a list, so the tapped item is wrapped in a one-element
                // list.
                List<CheckAndLikeBean> currentSelectList = new ArrayList<>();
                currentSelectList.clear();
                currentSelectList.add(item);
                if (currentSelectList.size() < 1) {
                    ToastUtils.show(getString(R.string.please_select_buy_package));
                    return;
                }
                Intent intent = new Intent(_mActivity, PayInfoMainlandActivity.class);
                // ArrayList is Serializable, which is what lets the list travel as a single intent
                // extra under "list".
                intent.putExtra("list", (Serializable) currentSelectList);
                startActivity(intent);
            });
        }
    }
}
