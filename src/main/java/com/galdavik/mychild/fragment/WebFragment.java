/*
 * Shows a web page in a WebView, using the "url" and "name" extras of the host activity's intent:
 * the url is loaded and the name becomes the toolbar title.
 */
package com.galdavik.mychild.fragment;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.galdavik.lib.binbase.BaseWebFragment;
import com.galdavik.mychild.R;

public class WebFragment extends BaseWebFragment {
    private String url = "";
    private String name = "";

    public static WebFragment newInstance() {
        Bundle args = new Bundle();
        WebFragment fragment = new WebFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initLogic() {
        url = _mActivity.getIntent().getStringExtra("url");
        name = _mActivity.getIntent().getStringExtra("name");
        setTitle(name);
        showBackButton(R.mipmap.icon_black_back);
        initWebView(url,_mActivity);
    }

    @Override
    protected void getBundleExtras(Bundle bundle) {
    }

    @Override
    protected void initView(View view) {
        // initWebView and onDestroy both use the WebView found here through the inherited field.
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
    public void onDestroy() {
        super.onDestroy();
        // Loading a blank page after the base teardown stops the previous page's content from
        // running on.
        wv_web_view.loadUrl("about:blank");
    }
}
