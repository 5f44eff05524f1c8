/*
 * Shows a support screen with a title bar, two tabs (a list page and the user's purchases) and an
 * image carousel loaded from the server. The tabs are set up in initTab from a string array and
 * two page instances created with this object. initView wires the carousel and calls initData,
 * which requests the banner list; its response replaces mBuyBannerList and calls startBanner to
 * fill the carousel. A click on a slide looks up the same list by position and opens a web page
 * when that entry has a target link.
 */
package com.galdavik.mychild.fragment.me;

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
import com.galdavik.mychild.R;
import com.galdavik.mychild.activity.WebActive;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.transformer.TabletTransformer;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyBuySupportFragment extends BaseHomeFragment implements OnBannerListener {

    private static final String TAG = "MyBuySupportFragment";

    /**
     * Both pages are created with this object, so each instance owns its own pair and hands it to
     * the base class in initTab.
     */
    private BuyListFragment buyListFragment=BuyListFragment.newInstance();
    private MyBuyFragment myBuyFragment=MyBuyFragment.newInstance();
    private String[] mTitles;

    /*Banner*/
    Banner mBanner;
    /**
     * Replaced in full by each successful banner response; starts empty, so nothing can be clicked
     * before the first load.
     */
    private List<FMBannerBean> mBuyBannerList=new ArrayList<>();


    public static MyBuySupportFragment newInstance() {
        Bundle args = new Bundle();
        MyBuySupportFragment fragment = new MyBuySupportFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fg_my_buy_support;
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
    protected void onTabSelect(int position) {

    }

    @Override
    protected void onTabReselect(int position) {

    }

    /**
     * The title array and the page array are matched by index, so the my_buy array must hold one
     * title for each of the two pages in the same order; page 0 is selected first.
     */
    @Override
    protected void initTab() {
        mTitles=_mActivity.getResources().getStringArray(R.array.my_buy);
        setmFragments(new BaseCommonFragment[]{buyListFragment,  myBuyFragment});

        setmTitles(mTitles);
        setInitChooseTab(0);
    }

    @Override
    protected void initView(View rootView) {
        // The base setup runs before the carousel lookup, so the base class has the root view
        // ready first.
        super.initView(rootView);
        /*轮播*/
        mBanner=rootView.findViewById(R.id.buy_banner);
        mBanner.setOnBannerListener(this);

        initData();
    }


    /**
     * banner
     */
    private void initData() {
        // A failure while building the payload shows an error and returns before the progress
        // dialog is shown, so no dialog is left open.
        JSONObject postData = new JSONObject();
        try {
            postData.put("action", "payBanner");

        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            return;
        }
        if(!progressDialog.isShowing()){
            progressDialog.show();
        }

        // A new queue is made for each call and stopped in both callbacks, so it does not outlive
        // this one request.
        RequestQueue queue = Volley.newRequestQueue(_mActivity);
        String url = "http://main.service.example/?version=v2&param=" + HttpClient.getUrlWithV2(postData);
        Log.e(TAG, "url=" + url);

        MyRequest stringRequest = new MyRequest(url,
                response -> {
                    queue.stop();
                    if(progressDialog.isShowing()){
                        progressDialog.hide();
                    }

                    Log.e(TAG, "response:" + response);
                    // Only result code 200 is parsed; the result array is read as a list of banner
                    // beans through Gson, and any other code shows the server's description
                    // instead.
                    if (jsonHandlerUtils.getResultCode(response) == 200) {
                        Type type = new TypeToken<List<FMBannerBean>>() {
                        }.getType();
                        mBuyBannerList = gson.fromJson(jsonHandlerUtils.toJsonArrayResult(response).toString(),type);
                        startBanner();

                    } else {
                        Toast.makeText(_mActivity, jsonHandlerUtils.toDescription(response), Toast.LENGTH_SHORT).show();
                    }

                }, e -> {
            queue.stop();
            if(progressDialog.isShowing()){
                progressDialog.hide();
            }

            ToastUtils.show(R.string.unknown_error);
        });
        queue.add(stringRequest);

    }

    /**
     * Titles and images are added in the list's order, so slide N matches mBuyBannerList entry N;
     * OnBannerClick relies on this to look up the clicked entry by index.
     */
    private void startBanner() {
        List<String> titles = new ArrayList<>();
        List<String> images = new ArrayList<>();

        for (FMBannerBean mdata:mBuyBannerList) {
            titles.add(mdata.getTitle());
            images.add(mdata.getImage_url());
        }

        mBanner.setImages(images)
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
    public boolean showToolBar() {
        return true;
    }

    @Override
    public void OnBannerClick(int position) {
        // Slides whose target link is empty do nothing when clicked; otherwise the link and the
        // slide title are passed to the web page under the keys "url" and "name".
        if(!TextUtils.isEmpty(mBuyBannerList.get(position).getDirectedurl())) {
            Bundle mBundle=new Bundle();

            mBundle.putString("url",mBuyBannerList.get(position).getDirectedurl());
            mBundle.putString("name",mBuyBannerList.get(position).getTitle());
            ActivityGoUtils.getInstance().readyGo(_mActivity, WebActive.class,mBundle);
        }


    }
}
