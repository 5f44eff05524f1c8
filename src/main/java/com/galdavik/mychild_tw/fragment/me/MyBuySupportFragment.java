/*
 * Hosts three purchase-related tabs under a banner of pay promotions. initTab hands the base class
 * the child fragments and their titles. initView wires the banner and then loads it with a
 * payBanner GET request. On a 200 reply the result array becomes mBuyBannerList, which feeds the
 * banner's images and titles. A banner tap looks up the same index in that list and opens
 * WebActive when that entry has a link.
 */
package com.galdavik.mychild_tw.fragment.me;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.gson.reflect.TypeToken;
import com.galdavik.lib.base.BaseCommonFragment;
import com.galdavik.lib.base.BaseHomeFragment;
import com.galdavik.lib.bean.FMBannerBean;
import com.galdavik.lib.imageload.GlideImageLoader;
import com.galdavik.lib.request.HttpClient;
import com.galdavik.lib.util.ActivityGoUtils;
import com.galdavik.lib.util.ToastUtils;
import com.galdavik.lib.volley.MyRequest;
import com.galdavik.mychild_tw.R;
import com.galdavik.mychild_tw.activity.WebActive;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.transformer.TabletTransformer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyBuySupportFragment extends BaseHomeFragment implements OnBannerListener {
    private static final String TAG = "MyBuySupportFragment";
    /**
     * Created along with this fragment; their order in setmFragments is the tab order, matched by
     * position to the my_buy string array.
     */
    private BuyListFragment buyListFragment = BuyListFragment.newInstance();
    private MyBuyFragment myBuyFragment = MyBuyFragment.newInstance();
    private MyOrderFragment myOrderFragment = MyOrderFragment.newInstance();
    private String[] mTitles;

    Banner mBanner;
    private List<FMBannerBean> mBuyBannerList=new ArrayList<>();


    public static MyBuySupportFragment newInstance() {
        Bundle args = new Bundle();
        MyBuySupportFragment fragment = new MyBuySupportFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void getBundleExtras(Bundle bundle) {

    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fg_my_buy_support;
    }

    @Override
    protected void immersionInit() {

    }

    @Override
    protected void initTab() {
        mTitles = _mActivity.getResources().getStringArray(R.array.my_buy);
        setmFragments(new BaseCommonFragment[]{buyListFragment, myBuyFragment, myOrderFragment});
        setmTitles(mTitles);
        setInitChooseTab(0);
    }

    @Override
    protected void initView(View parentView) {
        super.initView(parentView);
        mBanner=(Banner)parentView.findViewById(R.id.buy_banner);
        mBanner.setOnBannerListener(this);
        initData();
    }


    private void initData(){
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("action","payBanner");
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(_mActivity,R.string.unknown_error,Toast.LENGTH_SHORT).show();
            return;
        }
        // The dialog is shown only if it is not already up, and both callbacks hide it.
        if(!progressDialog.isShowing())
            progressDialog.show();
        // Each call builds a new queue on the activity context and stops it inside whichever
        // callback runs, so the queue serves only this one request.
        RequestQueue mQueue = Volley.newRequestQueue(_mActivity);
        String url= HttpClient.HTTPREQUEST+HttpClient.getUrlWithV2(jsonObject);
        Log.e(TAG,"url="+url);
        mQueue.add(new MyRequest(url, response -> {
            mQueue.stop();
            if(progressDialog.isShowing())
                progressDialog.hide();
            Log.e(TAG,"response:"+response);

            // Any other code toasts the server's description and leaves the banner as it was.
            if(jsonHandlerUtils.getResultCode(response)==200){
                String mResult=jsonHandlerUtils.toJsonArrayResult(response).toString();
                mBuyBannerList=gson.fromJson(mResult,new TypeToken<List<FMBannerBean>>(){}.getType());
                startBanner();
            }else{
                Toast.makeText(_mActivity,jsonHandlerUtils.toDescription(response),Toast.LENGTH_SHORT).show();
            }
        }, error -> {
            mQueue.stop();
            if(progressDialog.isShowing())
                progressDialog.hide();
            ToastUtils.show(R.string.unknown_error);
        }));
    }

    private void startBanner(){
        // Titles and images are filled in list order, so banner position i matches mBuyBannerList
        // entry i, which OnBannerClick relies on.
        List<String> titles=new ArrayList<>();
        List<String> imgList=new ArrayList<>();
        for (FMBannerBean fmBannerBean: mBuyBannerList){
            titles.add(fmBannerBean.getTitle());
            imgList.add(fmBannerBean.getImage_url());
        }
        mBanner.setImages(imgList)
                .setBannerAnimation(TabletTransformer.class)
                .setBannerTitles(titles)
                .setImageLoader(new GlideImageLoader())
                .start();
    }

    @Override
    protected void initLogic() {
        showBackButton(R.mipmap.icon_black_back);
        setTitle(R.string.my_buy);
    }

    @Override
    protected void onTabSelect(int position) {

    }

    @Override
    protected void onTabReselect(int position) {

    }

    @Override
    public void initPresenter() {

    }

    @Override
    public boolean showToolBar() {
        return true;
    }

    @Override
    public void OnBannerClick(int i) {
        // TextUtils.isEmpty is true for null and for "", so a tap on an entry without a link does
        // nothing.
        if(!TextUtils.isEmpty(mBuyBannerList.get(i).getDirectedurl())){
            Bundle bundle=new Bundle();
            bundle.putString("url",mBuyBannerList.get(i).getDirectedurl());
            bundle.putString("name",mBuyBannerList.get(i).getTitle());
            ActivityGoUtils.getInstance().readyGo(_mActivity, WebActive.class,bundle);
        }
    }
}
