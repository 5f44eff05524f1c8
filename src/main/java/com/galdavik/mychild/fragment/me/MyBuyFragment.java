/*
 * Lists the signed-in user's purchased items with a VIP expiry line, loaded by pull-to-refresh.
 * initView registers the refresh listener and calls autoRefresh, so the first load runs through
 * onRefresh just like a manual pull. onRefresh clears the list and starts two requests on the
 * shared Volley queue: initData, which loads the records and updates the list, the empty view and
 * the expiry text, and refreshOrder, whose response is only logged. initAdapter builds the
 * RecyclerView adapter on the first success and hands it the new list on later ones.
 */
package com.galdavik.mychild.fragment.me;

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
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.reflect.TypeToken;
import com.galdavik.lib.base.BaseMvpFragment;
import com.galdavik.lib.base.BaseMyQuickAdapter;
import com.galdavik.lib.base.BaseViewHolder;
import com.galdavik.lib.bean.CheckAndLikeBean;
import com.galdavik.lib.entity.BaseEventBusBean;
import com.galdavik.lib.request.HttpClient;
import com.galdavik.lib.util.ActivityGoUtils;
import com.galdavik.lib.util.ToastUtils;
import com.galdavik.lib.view.GlideRoundTransform;
import com.galdavik.lib.volley.MyRequest;
import com.galdavik.mychild.R;
import com.galdavik.mychild.activity.BuyInfoActive;
import com.galdavik.mychild.activity.IndexActive;
import com.galdavik.mychild.activity.LoginActive;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyBuyFragment extends BaseMvpFragment implements OnRefreshListener, View.OnClickListener {
    public static final String TAG ="MyBuyFragment" ;
    private SmartRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerview;
    private TextView tv_valid_date;
    private TextView tv_tips;
    private ImageView iv_not_pic;


    /**
     * The list object is replaced on each refresh and on each successful load, so initAdapter must
     * pass the current list to the adapter.
     */
    private List<CheckAndLikeBean> myBuyBeanList=new ArrayList<>();
    private FrameLayout frame_not_one;

    private MyBuyAdapter myBuyAdapter;

    /**
     * Both requests share this queue; it is created on first use and stopped in onDestroy before
     * super.onDestroy runs.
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
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroy();
    }

    public static MyBuyFragment newInstance() {

        Bundle args = new Bundle();

        MyBuyFragment fragment = new MyBuyFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onPause() {
        // The same page name is set on both pause and resume, each time before the super call.
        setLeancloudPageName("已购买");
        super.onPause();
    }

    @Override
    public void onResume() {
        setLeancloudPageName("已购买");
        super.onResume();
    }

    @Override
    protected void initView(View root) {
        swipeRefreshLayout = root.findViewById(R.id.swipeRefreshLayout);
        recyclerview = root.findViewById(R.id.recyclerview);
        listenerEvent();


        // listenerEvent has already run, so the listener is registered when autoRefresh starts the
        // first load.
        swipeRefreshLayout.autoRefresh();

        frame_not_one = root.findViewById(R.id.frame_not_one);
        iv_not_pic = root.findViewById(R.id.iv_not_pic);
        iv_not_pic.setImageResource(R.mipmap.not_bg3);
        tv_tips = root.findViewById(R.id.tv_tips);
        tv_tips.setText(getString(R.string.not_data));
        tv_valid_date = root.findViewById(R.id.tv_valid_date);
    }






    private void listenerEvent() {
        swipeRefreshLayout.setOnRefreshListener(this);
    }

    /**
     * The first call sets the layout manager, the divider and the adapter. Later calls only swap
     * the data, so the divider is added just once.
     */
    private void initAdapter() {
        if (myBuyAdapter == null) {
            recyclerview.setLayoutManager(new LinearLayoutManager(_mActivity));
            recyclerview.addItemDecoration(new DividerItemDecoration(_mActivity, DividerItemDecoration.VERTICAL));
            myBuyAdapter = new MyBuyAdapter(initItemLayout(),myBuyBeanList);
            recyclerview.setAdapter(myBuyAdapter);
        } else {
            myBuyAdapter.setNewData(myBuyBeanList);
            myBuyAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void initLogic() {
        setTitle(R.string.my_buy);
    }

    @Override
    public void initToolBar() {
        super.initToolBar();

        showBackButton(R.mipmap.icon_black_back);
    }

    @Override
    protected void EventBean(BaseEventBusBean event) {

    }

    @Override
    protected void getBundleExtras(Bundle extras) {

    }

    @Override
    protected int getLayoutRes() {
        return R.layout.ac_my_buy;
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
    protected void immersionInit() {

    }

    @Override
    public boolean showToolBar() {
        return false;
    }

    @Override
    public void initPresenter() {

    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Requests the purchase records with {"action":"myRecord"}; if the JSON cannot be built, the
     * refresh is ended and marked as failed.
     */
    private void initData() {
        JSONObject jsonObject= new JSONObject();
        try {
            jsonObject.put("action", "myRecord");
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtils.show(R.string.unknown_error);
            swipeRefreshLayout.finishRefresh(false);
            return;
        }

        RequestQueue mQueue = getRequestQueue();
        final String url = "http://app.example/?version=v2&param="+HttpClient.getUrlWithV2(jsonObject);
        Log.e(TAG,"url="+url);
        MyRequest request=new MyRequest(url, (String response) -> {
                    if (jsonHandlerUtils.getResultCode(response) == 200) {
                        // Parses the result array into CheckAndLikeBean items, replacing the list
                        // built in onRefresh.
                        myBuyBeanList = gson.fromJson(jsonHandlerUtils.toJsonArrayResult(response).toString(), new TypeToken<List<CheckAndLikeBean>>() {
                        }.getType());
                        // An empty list shows the empty view. Otherwise the expiry date is read
                        // from the first item only; a null date leaves nothing after the label's
                        // colon.
                        if (myBuyBeanList.size() < 1) {
                            frame_not_one.setVisibility(View.VISIBLE);
                        } else {
                            frame_not_one.setVisibility(View.GONE);
                            if (myBuyBeanList.get(0).getExpire_date()!=null) {
                                tv_valid_date.setText("VIP会员有效期至:"+myBuyBeanList.get(0).getExpire_date());
                            } else {

                                tv_valid_date.setText("VIP会员有效期至:");
                            }
                        }
                        // The adapter is refreshed even for an empty list, so rows from the
                        // previous load are cleared.
                        initAdapter();
                    } else {
                        tipsUtils.statusErr(jsonHandlerUtils.getResultCode(response), IndexActive.class, LoginActive.class);
                        ToastUtils.show(jsonHandlerUtils.toDescription(response));

                    }
                    // Ends the refresh normally after both success and a server error code. A
                    // network error calls finishRefresh(false) instead.
                    swipeRefreshLayout.finishRefresh();
                }, (VolleyError error) -> {
                    ToastUtils.show(R.string.unknown_error);
                    swipeRefreshLayout.finishRefresh(false);
        });
        mQueue.add(request);
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Starts each refresh with a new empty list, before either request is sent.
        myBuyBeanList = new ArrayList<>();
        initData();
        // Runs alongside initData on the same queue; its success response is only logged, and a
        // network error shows a toast.
        refreshOrder();
    }

    private void refreshOrder() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", "handleOrder");
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            return;
        }

        RequestQueue mQueue = getRequestQueue();
        final String url = "http://app.example/?version=v2&param=" + HttpClient.getUrlWithV2(jsonObject);
        Log.e(TAG, "url=" + url);
        MyRequest request = new MyRequest(url, (String response) -> {
                    Log.e(TAG, "response:"+response);
                }, (VolleyError error) -> {
                    ToastUtils.show(R.string.unknown_error);
                });
        mQueue.add(request);

    }

    @LayoutRes
    private int initItemLayout() {
        return R.layout.item_buy;
    }

    /**
     * An inner, non-static class, so it can use the fragment's _mActivity for Glide and
     * navigation.
     */
    class MyBuyAdapter extends BaseMyQuickAdapter<CheckAndLikeBean, BaseViewHolder> {
        public MyBuyAdapter(@LayoutRes int layoutResId, @Nullable List<CheckAndLikeBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, CheckAndLikeBean item, int position) {
            // The layout's checkbox is hidden on every row.
            helper.setGone(R.id.checkbox, false);
            //加载商品照片
            ImageView img = (ImageView) helper.getView(R.id.iv_img);
            if (!_mActivity.isFinishing()) {
                // Center-crops the cover image and rounds its corners with a radius of 4.
                RequestOptions options = new RequestOptions().centerCrop()
                        .transform(new GlideRoundTransform(_mActivity, 4));
                Glide.with(_mActivity)
                        .load(item.getCover_path())
                        .apply(options)
                        .into(img);
            }
            helper.setText(R.id.tv_name, item.getName());
            // Types "1", "3" and null show price per number of days, e.g. price 30 and valid 90
            // give "30元/90天". Type "2" shows only "90天", and any other type sets no price text.
            if (item.getType() != null) {
                if (item.getType().equals("1")) {
                    helper.setText(R.id.tv_price, item.getPrice()+"元/"+item.getValid()+"天");
                } else if (item.getType().equals("2")) {
                    helper.setText(R.id.tv_price, item.getValid()+"天");

                } else if (item.getType().equals("3")) {
                    helper.setText(R.id.tv_price, item.getPrice()+"元/"+item.getValid()+"天");

                }
            } else {
                helper.setText(R.id.tv_price, item.getPrice()+"元/"+item.getValid()+"天");
            }


            // The purchase-time label is filled from getValid_time.
            helper.setText(R.id.tv_time, "购买时间："+item.getValid_time());

            // Tapping a row opens BuyInfoActive with the item's id and name.
            helper.getConvertView().setOnClickListener(view -> {
                Bundle bundle=new Bundle();
                bundle.putString("id", item.getId());
                bundle.putString("name", item.getName());
                ActivityGoUtils.getInstance().readyGo(_mActivity, BuyInfoActive.class,bundle);
            });
        }
    }
}
