/*
 * Shows the "app_url" page from the host activity's intent in a WebView, under a fixed title
 * string, with a share action in the toolbar. The share action sends the "name" extra and the
 * "share_url" extra as plain text through the system chooser, so the shared address can differ
 * from the one shown.
 */
package com.galdavik.mychild.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.webkit.WebView;

import com.galdavik.lib.binbase.BaseWebFragment;
import com.galdavik.mychild.R;

public class WebShareFragment extends BaseWebFragment {

    private String mShareUrl = "";
    private String mAppUrl = "";
    private String name = "";

    public static WebShareFragment newInstance() {
        Bundle args = new Bundle();
        WebShareFragment fragment = new WebShareFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initLogic() {
        showBackButton(R.mipmap.icon_black_back);
        mShareUrl = _mActivity.getIntent().getStringExtra("share_url");
        mAppUrl = _mActivity.getIntent().getStringExtra("app_url");
        name = _mActivity.getIntent().getStringExtra("name");
        // The title comes from a string resource, not from the "name" extra; name is used only in
        // the shared text.
        setTitle(getActivity().getString(R.string.yyd));
        initWebView(mAppUrl,_mActivity);
    }

    @Override
    protected void getBundleExtras(Bundle bundle) {
    }

    @Override
    protected int getLayoutRes(){
        return R.layout.ac_share_web;
    }

    @Override
    protected void initView(View view) {
        wv_web_view = view.findViewById(R.id.wv_webview);
    }

    @Override
    protected void initSetting() {
        setShowToolBar(true);
    }

    @Override
    protected void immersionInit() {

    }

    @Override
    public void initToolBar(){
        super.initToolBar();
        showBackButton(R.mipmap.icon_black_back);
        // The right-hand toolbar text acts as the share button.
        tv_rightTitle.setTextColor(ContextCompat.getColor(_mActivity, R.color.c_333333));
        setRightTitle(_mActivity.getString(R.string.share), view -> {
            share();
        });
    }

    private void share(){
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The text is the name, a line break, then the share URL.
        intent.putExtra(Intent.EXTRA_TEXT, name+"\n"+mShareUrl);
        Intent share = Intent.createChooser(intent, "选择分享");
        _mActivity.startActivity(share);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Loading a blank page after the base teardown stops the previous page's content from
        // running on.
        wv_web_view.loadUrl("about:blank");
    }
}
