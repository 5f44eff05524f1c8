/*
 * Stores MyChildPublicBean rows, while layout choice, picture binding and state display see them
 * as MyChildBean. TAG is passed as the log tag for like and collect requests.
 */
package com.galdavik.mychild.basefragment.mychild;

import android.support.annotation.LayoutRes;

import com.galdavik.lib.bean.MyChildBean;
import com.galdavik.lib.bean.MyChildPublicBean;
import com.galdavik.mychild.R;

/**
 * 按角色公开的作品列表（MyChildPublicBean）的基类：多布局列表、文字折叠、图片九宫格、点赞和收藏。
 */
public abstract class BaseChildPublicFragment extends BaseChildListFragment<MyChildPublicBean, MyChildBean> {

    public static final String TAG = "BaseChildPublicFragment";

    public BaseChildPublicFragment() {
        super(TAG);
    }

    /**
     * 加载布局
     */
    @Override
    @LayoutRes
    protected int initChildLayoutId() {
        // Only the adapter's default: every row takes its layout from childGetLayoutResId.
        return R.layout.item_mychild_public_txt;
    }
}
