/*
 * Shows a web page whose address and title come from the host activity's intent extras "url" and
 * "name". initView binds the layout's WebView to the base field, and initSetting turns the toolbar
 * on. initLogic sets the title and back icon, then loads the address through initWebView.
 */
package com.galdavik.mychild_tw.fragment;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.galdavik.lib.binbase.BaseWebFragment;
import com.galdavik.mychild_tw.R;

public class WebFragment extends BaseWebFragment {
    private String url = "";

    private String name = "";

    public static WebFragment newInstance() {
        Bundle bundle = new Bundle();
        WebFragment fmIndex = new WebFragment();
        fmIndex.setArguments(bundle);
        return fmIndex;
    }

    @Override
    protected void immersionInit() {

    }

    @Override
    protected void getBundleExtras(Bundle bundle) {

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
    protected void initView(View view) {
        wv_web_view = view.findViewById(R.id.wv_webview);
    }

    @Override
    protected void initSetting() {
        setShowToolBar(true);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after the base teardown and points the view at about:blank.
        wv_web_view.loadUrl("about:blank");
    }
}
