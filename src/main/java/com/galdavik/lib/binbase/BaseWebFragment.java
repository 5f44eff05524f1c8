package com.galdavik.lib.binbase;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.galdavik.lib.R;
import com.galdavik.lib.base.BaseMvpFragment;
import com.galdavik.lib.basemvp.BaseModel;
import com.galdavik.lib.basemvp.BasePresenter;

/**
 * 网页 Fragment 基类。子类在 initView 里找到 wv_web_view（有分享按钮时还有 btn_share），
 * 在 initSetting 里用 setShowToolBar 决定是否显示标题栏，在 initLogic 里调 initWebView 打开网址。
 * 默认布局只有一个 id 为 wv_webview 的 WebView。
 */
public abstract class BaseWebFragment extends BaseMvpFragment<BasePresenter, BaseModel> {

    protected WebView wv_web_view;
    protected Button btn_share;

    private boolean mShowToolBar;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initSetting();
    }

    /**
     * 页面设置，在页面创建之前调用
     */
    protected abstract void initSetting();

    public void setShowToolBar(boolean showToolBar) {
        this.mShowToolBar = showToolBar;
    }

    @Override
    public boolean showToolBar() {
        return mShowToolBar;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.layout_base_web;
    }

    @Override
    protected boolean isMvp() {
        return false;
    }

    @Override
    public void initPresenter() {
    }

    /**
     * Opens {@code url} in wv_web_view with JavaScript and DOM storage on. Links to http(s) pages
     * open in the same view; other links (tel:, mailto:, app schemes) go to {@code activity} as
     * ACTION_VIEW intents and are dropped when no app handles them.
     */
    protected void initWebView(String url, final FragmentActivity activity) {
        WebSettings settings = wv_web_view.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        wv_web_view.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String link) {
                if (link.startsWith("http://") || link.startsWith("https://")) {
                    return false;
                }
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                return true;
            }
        });
        wv_web_view.loadUrl(url);
    }

    /**
     * The back key goes back in the page history first.
     */
    @Override
    public boolean onBackPressedSupport() {
        if (wv_web_view != null && wv_web_view.canGoBack()) {
            wv_web_view.goBack();
            return true;
        }
        return super.onBackPressedSupport();
    }
}
