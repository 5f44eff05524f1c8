/*
 * Hosts MyDraftFragment and reloads it when a returning screen reports a specific result code.
 * setFragment styles the status bar, creates the fragment and keeps it in a field.
 * onActivityResult compares the result code with 991 and, on a match, calls initData on that
 * stored fragment.
 */
package com.galdavik.mychild.activity;

import android.content.Intent;
import android.os.Bundle;

import com.gyf.barlibrary.ImmersionBar;
import com.galdavik.lib.base.BaseSupportFragmentActivity;
import com.galdavik.lib.entity.BaseEventBusBean;
import com.galdavik.mychild.R;
import com.galdavik.mychild.fragment.me.MyDraftFragment;

import me.yokeyword.fragmentation.SupportFragment;

public class MyDraftActive extends BaseSupportFragmentActivity {
    /**
     * Stored by setFragment so that onActivityResult can ask the same fragment to reload.
     */
    private MyDraftFragment myDraftFragment;

    @Override
    public SupportFragment setFragment() {
        // The status bar uses the theme color when dark icons are supported and white otherwise;
        // init() comes last to apply the chain.
        ImmersionBar.with(this)
                .statusBarColor(ImmersionBar.isSupportStatusBarDarkFont() ? R.color.theme : R.color.white)    //修改颜色
                .fitsSystemWindows(true)                    //使用该属性,必须调用fitsSystemWindows(); 指定状态栏的颜色
                .statusBarDarkFont(true)
                .init();
        myDraftFragment = MyDraftFragment.newInstance();
        return myDraftFragment;
    }

    @Override
    protected void getBundleExtras(Bundle extras) {
    }

    @Override
    public boolean showToolBar() {
        return false;
    }

    @Override
    public boolean openEventBus() {
        return false;
    }

    @Override
    protected void EventBean(BaseEventBusBean bean) {

    }

    @Override
    public int getToolBarResId() {
        return R.layout.layout_common_toolbar;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked, so any returning activity that sets result code 991
        // triggers initData. Every other code, RESULT_OK included, leaves the fragment untouched.
        if (991 == resultCode) {
            myDraftFragment.initData();
        }
    }


}
