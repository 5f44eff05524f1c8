/*
 * Shows a web page in a fragment with a share button. initLogic reads two URL strings from the
 * host activity's intent and loads the "app_url" one into the web view, which initView binds along
 * with the button. A click on the button sends the "share_url" one, inside a fixed message,
 * through the system share chooser. onDestroy points the web view at a blank page.
 */
package com.galdavik.mychild.fragment.edit;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.galdavik.lib.binbase.BaseWebFragment;
import com.galdavik.mychild.R;

/**
 * 萌娃相册
 */

public class SignWebFragment extends BaseWebFragment implements View.OnClickListener {

    /**
     * Replaced in initLogic by the "share_url" intent extra; if that extra is absent it becomes
     * null, and string concatenation in share() then appends the text "null".
     */
    private String mShareUrl = "";//分享链接
    private String mAppUrl = "";//访问链接

    public static SignWebFragment newInstance() {
        Bundle args = new Bundle();
        SignWebFragment fragment = new SignWebFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void getBundleExtras(Bundle bundle) {

    }

    @Override
    protected int getLayoutRes() {
        return R.layout.ac_sign_web;
    }

    @Override
    protected void initLogic() {
        setTitle(getString(R.string.build_photo));
        showBackButton(R.mipmap.icon_black_back);
        // Both URLs come from the host activity's intent rather than the fragment arguments,
        // because newInstance passes an empty bundle.
        mShareUrl = _mActivity.getIntent().getStringExtra("share_url");
        mAppUrl = _mActivity.getIntent().getStringExtra("app_url");
        initWebView(mAppUrl,_mActivity);
    }

    @Override
    protected void initView(View view) {
        wv_web_view = (WebView) view.findViewById(R.id.wv_webview);
        btn_share = (Button) view.findViewById(R.id.btn_share);
        btn_share.setOnClickListener(this);
    }

    @Override
    protected void immersionInit() {
    }

    @Override
    protected void initSetting() {
        setShowToolBar(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_share:
                // A fixed label is passed to setLeancloudClick before the share sheet opens.
                setLeancloudClick("动态相册-分享");
                share();
                break;

        }
    }

    /**
     * 分享
     */
    private void share() {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, "我在ExampleApp生成的萌娃相册，不点击就错过了\n" +
                "养娃就是要分享，每一段时光都不要浪费哦\n"+mShareUrl);
        // Wrapping the send intent in a chooser makes the user pick a target app on every share,
        // with "选择分享" as the chooser title.
        shareIntent = Intent.createChooser(shareIntent, "选择分享");
        _mActivity.startActivity(shareIntent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Loading a blank page after the fragment is destroyed replaces whatever page the web view
        // was still showing.
        wv_web_view.loadUrl("about:blank");
    }

}
