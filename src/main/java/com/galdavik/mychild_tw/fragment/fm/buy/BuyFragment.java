/*
 * Shows two lists of purchasable packages for a resource whose id and type come from the
 * activity's intent. initView reads those extras, registers a PayInterface callback that finishes
 * the activity when a payment reports code 0, and calls initData once. The payRoleCheckList
 * response is parsed into a BuyBean, whose check_list and like_list feed two CheckAndLikeAdapter
 * instances sharing one row layout. Tapping a row opens that package's detail screen, and tapping
 * its buy text opens the payment screen with a one-item list. onDestroy cancels the payment
 * callback and stops the request queue.
 */
package com.galdavik.mychild_tw.fragment.fm.buy;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import com.galdavik.lib.bean.BuyBean;
import com.galdavik.lib.bean.CheckAndLikeBean;
import com.galdavik.lib.entity.BaseEventBusBean;
import com.galdavik.lib.request.HttpClient;
import com.galdavik.lib.util.ActivityGoUtils;
import com.galdavik.lib.util.ToastUtils;
import com.galdavik.lib.view.GlideRoundTransform;
import com.galdavik.lib.volley.MyRequest;
import com.galdavik.mychild_tw.R;
import com.galdavik.mychild_tw.activity.BuyInfoActive;
import com.galdavik.mychild_tw.mainland.PayInfoMainlandActivity;
import com.galdavik.mychild_tw.wxapi.PayInterface;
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
    private RecyclerView recyclerview_check,recyclerview_like;
    private CheckAndLikeAdapter checkAdapter,likeAdapter;
    private SmartRefreshLayout swipeRefreshLayout;
    /**
     * Starts empty and is replaced wholesale by each parsed response. The two init*Adapter methods
     * then read its lists.
     */
    private BuyBean buyBean = new BuyBean();
    private TextView tv_check_tips,tv_like_tips;
    /**
     * Filled from the intent extras "id" and "type" in initBundle, and sent to the server as
     * resource_id and type.
     */
    private String mResourceId = "",mResourceType = "";
    private RequestQueue requestQueue;






    public static BuyFragment newInstance() {
        Bundle args = new Bundle();
        BuyFragment fragment = new BuyFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    protected void initView(View contentView) {
        // Must run before initData, which puts these two fields into the request.
        initBundle();
        swipeRefreshLayout = contentView.findViewById(R.id.swipeRefreshLayout);
        recyclerview_check = contentView.findViewById(R.id.recyclerview_check);
        recyclerview_like = contentView.findViewById(R.id.recyclerview_like);
        tv_check_tips = contentView.findViewById(R.id.tv_check_tips);
        tv_like_tips = contentView.findViewById(R.id.tv_like_tips);
        listenerEvent();
        initData();
    }

    private void initBundle(){
        mResourceId = _mActivity.getIntent().getStringExtra("id");
        mResourceType = _mActivity.getIntent().getStringExtra("type");
    }


    private void listenerEvent(){
        swipeRefreshLayout.setOnRefreshListener(this);
        // Only result code 0 closes the activity. Any other code leaves the user on this screen.
        PayInterface.getInstance().setPayResults((resultCode, message) -> {
            if (resultCode==0){
                _mActivity.finish();
            }
        });
    }




    /**
     * The first call builds the adapter over check_list. Later calls append the new check_list
     * with addData instead of replacing it, so existing rows stay.
     */
    private void initCheckAdapter(){
        if (checkAdapter == null){
            recyclerview_check.setLayoutManager(new LinearLayoutManager(_mActivity));
            recyclerview_check.addItemDecoration(new DividerItemDecoration(_mActivity, DividerItemDecoration.VERTICAL));
            checkAdapter = new CheckAndLikeAdapter(initItemLayout(),buyBean.getCheck_list());
            recyclerview_check.setAdapter(checkAdapter);
        }else {
            checkAdapter.addData(buyBean.getCheck_list());
            checkAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Same create-then-append pattern as initCheckAdapter, applied to like_list and the second
     * RecyclerView.
     */
    private void initLikeAdapter(){
        if (likeAdapter == null){
            recyclerview_like.setLayoutManager(new LinearLayoutManager(_mActivity));
            recyclerview_like.addItemDecoration(new DividerItemDecoration(_mActivity, DividerItemDecoration.VERTICAL));
            likeAdapter = new CheckAndLikeAdapter(initItemLayout(),buyBean.getLike_list());
            recyclerview_like.setAdapter(likeAdapter);
        }else {
            likeAdapter.addData(buyBean.getLike_list());
            likeAdapter.notifyDataSetChanged();
        }
    }




    @Override
    protected void initLogic() {
        setTitle(R.string.buy);
    }




    @Override
    public void initToolBar() {
        super.initToolBar();
        showBackButton(R.mipmap.icon_black_back);
    }


    private void initData() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", "payRoleCheckList");
            jsonObject.put("type",mResourceType);
            jsonObject.put("resource_id",mResourceId);
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtils.show(R.string.unknown_error);
            swipeRefreshLayout.finishRefresh(false);
            return;
        }
        // The queue is created on the first request and kept for reuse until onDestroy stops it.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(_mActivity);
        }
        String url = HttpClient.HTTPREQUEST + HttpClient.getUrlWithV2(jsonObject);
        Log.e(TAG, "url=" + url);
        MyRequest myRequest = new MyRequest(
                url,
                response -> {
                    Log.e(TAG, "response=" + response);
                    if (jsonHandlerUtils.getResultCode(response) == 200) {
                        JSONObject resultObj = jsonHandlerUtils.toJsonObjectResult(response);
                        // The result object is serialized back to a string and parsed by Gson into
                        // a fresh BuyBean, then both adapters are filled from it.
                        buyBean = gson.fromJson(resultObj.toString(),new TypeToken<BuyBean>(){}.getType());
                        initCheckAdapter();
                        initLikeAdapter();
                    } else {
                        ToastUtils.show(jsonHandlerUtils.toDescription(response));
                    }
                    // Reached on both a 200 and a non-200 result, so the pull indicator closes
                    // either way. Only the network error path passes false.
                    swipeRefreshLayout.finishRefresh();
                },
                volleyError -> {
                    ToastUtils.show(R.string.unknown_error);
                    swipeRefreshLayout.finishRefresh(false);
                }
        );
        requestQueue.add(myRequest);
    }



    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Closes the pull gesture immediately without requesting anything. Data is loaded only by
        // the initData call in initView.
        refreshLayout.finishRefresh();
    }

    @Override
    public void onClick(View v) {

    }


    class CheckAndLikeAdapter extends BaseMyQuickAdapter<CheckAndLikeBean, BaseViewHolder> {

        public CheckAndLikeAdapter(int layoutResId, @Nullable List<CheckAndLikeBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, CheckAndLikeBean item, int position) {
            ImageView iv_img = (ImageView) helper.getView(R.id.iv_img);
            TextView tv_to_buy = (TextView) helper.getView(R.id.tv_to_buy);
            // Image loading is skipped once the activity is finishing, because Glide.with binds
            // the load to that activity's lifecycle.
            if (!_mActivity.isFinishing()) {
                RequestOptions options = new RequestOptions()
                        .centerCrop()
                        .transform(new GlideRoundTransform(_mActivity, 4));
                Glide.with(_mActivity)
                        .load(item.getCover_path())
                        .apply(options)
                        .into(iv_img);
            }
            helper.setText(R.id.tv_name,item.getName());
            // Example: price "30" and valid "90" give "30元/90天".
            helper.setText(R.id.tv_price,item.getPrice()+"元/"+item.getValid()+"天");
            helper.setText(R.id.tv_time,getString(R.string.valid_date)+item.getValid_time());
            // A row tap opens BuyInfoActive with the package's id and name in a bundle.
            helper.getConvertView().setOnClickListener(v -> {
                /**
                 *跳转产品详情
                 */
                Bundle bundle = new Bundle();
                bundle.putString("id",item.getId());
                bundle.putString("name",item.getName());
                ActivityGoUtils.getInstance().readyGo(_mActivity, BuyInfoActive.class,bundle);
            });
            tv_to_buy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tapped package is wrapped in a new list because PayInfoMainlandActivity
                    // reads its packages from the "list" extra.
                    List<CheckAndLikeBean> packageList = new ArrayList<>();
                    packageList.clear();
                    packageList.add(item);
                    if (packageList.size()<1){
                        ToastUtils.show(getString(R.string.please_select_buy_package));
                        return;
                    }
                    Intent intent = new Intent(_mActivity,PayInfoMainlandActivity.class);
                    // The cast holds because ArrayList implements Serializable, which is what
                    // putExtra needs for this overload.
                    intent.putExtra("list",(Serializable) packageList);
                    startActivity(intent);
                }
            });
        }
    }



    /**
     * Row layout shared by the check and like adapters.
     */
    private int initItemLayout(){
        return R.layout.item_buy_2;
    }



    @Override
    protected void EventBean(BaseEventBusBean baseEventBusBean) {
    }

    @Override
    protected void getBundleExtras(Bundle extras) {

    }

    @Override
    protected int getLayoutRes() {
        return R.layout.ac_buy;
    }

    @Override
    public void initPresenter() {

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
        return true;
    }


    @Override
    public int getToolBarResId() {
        return R.layout.layout_common_toolbar;
    }


    /**
     * Cancels the PayInterface callback registered in listenerEvent so a later payment result does
     * not reach this finished screen, and stops the request queue.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        PayInterface.getInstance().cancel();
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
    }
}
