/*
 * Shows a page in a web view with a toolbar whose right-hand action shares a link as plain text.
 * initLogic reads three string extras from the hosting activity's intent. app_url is loaded into
 * the web view, while name and share_url are kept in fields and used only when the share action
 * builds its text. initView assigns the base class's wv_web_view field from the layout, and
 * initWebView and onDestroy both act on that view.
 */
package com.galdavik.mychild_tw.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import androidx.core.content.ContextCompat;

import com.galdavik.lib.binbase.BaseWebFragment;
import com.galdavik.mychild_tw.R;

/**
 * 分享页面
 */
public class WebShareFragment extends BaseWebFragment {

    /**
     * Overwritten in initLogic by getStringExtra, which yields null when the extra is absent.
     */
    private String mShareUrl = "";
    private String mAppUrl = "";
    private String name = "";

    public static WebShareFragment newInstance() {
        Bundle bundle = new Bundle();
        WebShareFragment fragment = new WebShareFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void getBundleExtras(Bundle bundle) {
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.ac_share_web;
    }

    @Override
    protected void initLogic() {
        showBackButton(R.mipmap.icon_black_back);
        mShareUrl = _mActivity.getIntent().getStringExtra("share_url");
        mAppUrl = _mActivity.getIntent().getStringExtra("app_url");
        name = _mActivity.getIntent().getStringExtra("name");

        setTitle(getActivity().getString(R.string.yyd));

        initWebView(mAppUrl, _mActivity);
    }

    @Override
    protected void initView(View view) {
        wv_web_view = view.findViewById(R.id.wv_webview);
    }

    @Override
    protected void immersionInit() {

    }

    @Override
    protected void initSetting() {
        setShowToolBar(true);
    }

    @Override
    public void initToolBar() {
        super.initToolBar();

        showBackButton(R.mipmap.icon_black_back);
        tv_rightTitle.setTextColor(ContextCompat.getColor(_mActivity, R.color.c_333333));
        setRightTitle(_mActivity.getString(R.string.share), view -> {
            share();
        });
    }

    /**
     * Sends name and share_url on two lines; if either extra was missing, string concatenation
     * writes the word "null" in its place.
     */
    private void share() {
        Intent shareIntent = new Intent();//创建intent对象
        shareIntent.setAction(Intent.ACTION_SEND);//设置intent的action为发送
        shareIntent.setType("text/plain");//设置intent的类型为文本类型，用于在应用程序之间传递数据
        shareIntent.putExtra(Intent.EXTRA_TEXT, name + "\n" + mShareUrl);//向Intent 添加TEXT字符串
        shareIntent = Intent.createChooser(shareIntent, "选择分享");
        _mActivity.startActivity(shareIntent);
    }

    /**
     * Loading about:blank after super.onDestroy replaces whatever page the web view was still
     * showing.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        wv_web_view.loadUrl("about:blank");
    }
}
