/*
 * Shows the user's purchase records in a pull-to-refresh list, with an empty-state panel and a VIP
 * expiry line taken from the first record. initView starts a refresh at once. Each refresh clears
 * the list and fires two GET requests on a per-fragment Volley queue. myRecord's array result
 * replaces the list and builds or refreshes the adapter, while handleOrder's reply is only logged,
 * and neither request waits for the other. The inner adapter binds each record to a row and opens
 * BuyInfoActive on tap; onDestroy stops and drops the queue.
 */
package com.galdavik.mychild_tw.fragment.me;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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
import com.galdavik.lib.entity.BaseEventBusBean;
import com.galdavik.lib.request.HttpClient;
import com.galdavik.lib.util.ActivityGoUtils;
import com.galdavik.lib.util.ToastUtils;
import com.galdavik.lib.view.GlideRoundTransform;
import com.galdavik.lib.volley.MyRequest;
import com.galdavik.mychild_tw.R;
import com.galdavik.mychild_tw.activity.BuyInfoActive;
import com.galdavik.mychild_tw.activity.IndexActive;
import com.galdavik.mychild_tw.activity.LoginActive;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyBuyFragment  extends BaseMvpFragment implements OnRefreshListener, View.OnClickListener {
    public static final String TAG = "MyBuyFragment";
    private SmartRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerview;
    /**
     * A successful myRecord reply replaces this with a new list object, so anything holding an
     * older reference does not see later data.
     */
    private List<CheckAndLikeBean> myBuyBeanList = new ArrayList<>();
    private MyBuyAdapter myBuyAdapter;
    private FrameLayout frame_not_one;
    private ImageView iv_not_pic;
    private TextView tv_tips;

    private TextView tv_valid_date;

    /**
     * Created lazily by getRequestQueue and nulled in onDestroy, so any later call builds a fresh
     * queue.
     */
    private RequestQueue requestQueue;


    public static MyBuyFragment newInstance(){
        Bundle args = new Bundle();
        MyBuyFragment fragment = new MyBuyFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void getBundleExtras(Bundle bundle) {

    }

    @Override
    public void onPause() {
        // Pause and resume both report the same page name before the base class runs.
        setLeancloudPageName("已购买");
        super.onPause();
    }

    @Override
    public void onResume() {
        setLeancloudPageName("已购买");
        super.onResume();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.ac_my_buy;
    }

    @Override
    protected void initView(View parentView) {
        swipeRefreshLayout = (SmartRefreshLayout)parentView.findViewById(R.id.swipeRefreshLayout);
        recyclerview = (RecyclerView) parentView.findViewById(R.id.recyclerview);
        // The listener has to be set before autoRefresh so the started refresh reaches onRefresh.
        // Volley delivers replies later on the main thread, so frame_not_one and tv_valid_date,
        // found below, are set before initData's callback uses them.
        listenerEvent();
        swipeRefreshLayout.autoRefresh();
        frame_not_one = (FrameLayout)parentView.findViewById(R.id.frame_not_one);
        iv_not_pic = (ImageView)parentView.findViewById(R.id.iv_not_pic);
        iv_not_pic.setImageResource(R.mipmap.not_bg3);

        tv_tips = (TextView)parentView.findViewById(R.id.tv_tips);
        tv_tips.setText(getString(R.string.not_data));
        tv_valid_date=(TextView)parentView.findViewById(R.id.tv_valid_date);
    }

    private void listenerEvent() {
        swipeRefreshLayout.setOnRefreshListener(this);
    }

    /**
     * The RecyclerView is set up only once. After that, the newest list is handed to the existing
     * adapter, which is needed because initData swaps myBuyBeanList for a new object.
     */
    private void initAdapter() {
        if(myBuyAdapter==null){
            recyclerview.setLayoutManager(new LinearLayoutManager(_mActivity));
            recyclerview.addItemDecoration(new DividerItemDecoration(_mActivity, LinearLayoutManager.VERTICAL));
            myBuyAdapter=new MyBuyAdapter(initItemLayout(),myBuyBeanList);
            recyclerview.setAdapter(myBuyAdapter);
        }else{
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
    public int getToolBarResId() {
        return R.layout.layout_common_toolbar;
    }

    @Override
    public boolean showToolBar() {
        return false;
    }

    @Override
    protected void immersionInit() {

    }

    @Override
    public void initPresenter() {

    }

    private void initData(){
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("action","myRecord");
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtils.show(R.string.unknown_error);
            // A JSON build failure ends the refresh as failed, so the refresh indicator does not
            // stay up.
            swipeRefreshLayout.finishRefresh(false);
            return;
        }
        RequestQueue mQueue = getRequestQueue();
        String url= HttpClient.HTTPREQUEST+HttpClient.getUrlWithV2(jsonObject);
        Log.e(TAG,"url="+url);
        mQueue.add(new MyRequest(url, response -> {
            if(jsonHandlerUtils.getResultCode(response)==200){
                String mResult=jsonHandlerUtils.toJsonArrayResult(response).toString();
                // An empty result array gives size 0 and shows the empty-state panel; initAdapter
                // then still runs with the empty list.
                myBuyBeanList =gson.fromJson(mResult,new TypeToken<List<CheckAndLikeBean>>(){}.getType());
                if(myBuyBeanList.size()<1){
                    frame_not_one.setVisibility(View.VISIBLE);
                }else{
                    frame_not_one.setVisibility(View.GONE);
                    // Only the first record's expire_date is shown; a null date leaves the label
                    // with nothing after the colon.
                    if(myBuyBeanList.get(0).getExpire_date()!=null)
                        tv_valid_date.setText("VIP会员有效期至:"+ myBuyBeanList.get(0).getExpire_date());
                    else
                        tv_valid_date.setText("VIP会员有效期至:");
                }
                 initAdapter();
            }else{
                // Non-200 codes go to tipsUtils.statusErr with IndexActive and LoginActive, then
                // the server's description is toasted; the list stays as onRefresh cleared it.
                tipsUtils.statusErr(jsonHandlerUtils.getResultCode(response),IndexActive.class, LoginActive.class);
                ToastUtils.show(jsonHandlerUtils.toDescription(response));
            }
            // Any server reply, 200 or not, ends the refresh as successful; only network errors
            // and the JSON build failure pass false.
            swipeRefreshLayout.finishRefresh();
        }, error -> {
            ToastUtils.show(R.string.unknown_error);
            swipeRefreshLayout.finishRefresh(false);
        }));
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Clearing and redrawing first empties the rows while the new data loads.
        myBuyBeanList.clear();
        if(myBuyAdapter!=null){
            myBuyAdapter.notifyDataSetChanged();
        }
        initData();
        // Sent right after myRecord is queued, without waiting for its reply.
        refreshOrder();
    }

    private void refreshOrder(){
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("action","handleOrder");
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(_mActivity,R.string.unknown_error,Toast.LENGTH_SHORT).show();
            return;
        }
        RequestQueue mQueue = getRequestQueue();
        String url= HttpClient.HTTPREQUEST+HttpClient.getUrlWithV2(jsonObject);
        Log.e(TAG,"url="+url);
        mQueue.add(new MyRequest(url, response -> {
            // The handleOrder reply is only logged; nothing in the list depends on it.
            Log.e(TAG,"response:"+response);
        }, error -> ToastUtils.show(R.string.unknown_error)));
    }

    private  int initItemLayout(){
        return R.layout.item_buy;
    }

    private RequestQueue getRequestQueue(){
        if(requestQueue==null){
            requestQueue = Volley.newRequestQueue(_mActivity.getApplicationContext());
        }
        return requestQueue;
    }

    @Override
    public void onDestroy() {
        if(requestQueue!=null){
            // Stopping halts the queue's dispatchers, so requests still queued are not sent once
            // the fragment is gone.
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroy();
    }

    @Override
    protected void EventBean(BaseEventBusBean bean) {

    }

    @Override
    public boolean openEventBus() {
        return true;
    }

    class  MyBuyAdapter extends BaseMyQuickAdapter<CheckAndLikeBean, BaseViewHolder> {

        public MyBuyAdapter(int layoutResId, List<CheckAndLikeBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, CheckAndLikeBean item, int position) {
            // The row layout's checkbox is always hidden in this list.
            helper.setGone(R.id.checkbox,false);
            ImageView iv_img = helper.getView(R.id.iv_img);
            // Glide loading is skipped once the activity is finishing.
            if (!_mActivity.isFinishing()) {
                RequestOptions options = new RequestOptions().centerCrop()
                        .transform(new GlideRoundTransform(_mActivity,4));
                Glide.with(_mActivity).load(item.getCover_path()).apply(options).into(iv_img);
            }
            helper.setText(R.id.tv_name,item.getName());

            // Types "1" and "4" and a null type show price and days, e.g. price 30 and valid 365
            // give "30元/365天". Type "2" shows only "365天", and any other type sets no price text.
            if(item.getType()!=null){
                if(item.getType().equals("1")){
                    helper.setText(R.id.tv_price,item.getPrice()+"元/"+item.getValid()+"天");
                }else if(item.getType().equals("2")){
                    helper.setText(R.id.tv_price,item.getValid()+"天");
                }else if(item.getType().equals("4")){
                    helper.setText(R.id.tv_price,item.getPrice()+"元/"+item.getValid()+"天");
                }
            }else{
                helper.setText(R.id.tv_price,item.getPrice()+"元/"+item.getValid()+"天");
            }

            // The expiry line is set for every row, whatever the type.
            helper.setText(R.id.tv_time,"有效期："+item.getExpire_date());
            helper.getConvertView().setOnClickListener(v->{
                Bundle bundle=new Bundle();
                // Only the record's id and name are passed to BuyInfoActive.
                bundle.putString("id",item.getId());
                bundle.putString("name",item.getName());
                ActivityGoUtils.getInstance().readyGo(_mActivity, BuyInfoActive.class,bundle);
            });
        }
    }

    @Override
    public void onClick(View view) {
    }
}
