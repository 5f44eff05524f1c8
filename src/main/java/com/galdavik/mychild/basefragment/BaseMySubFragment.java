/*
 * Binds the shared list base to MySubBean for both type parameters and passes TAG as the log tag
 * for requests.
 */
package com.galdavik.mychild.basefragment;

import com.galdavik.lib.bean.MySubBean;
import com.galdavik.mychild.basefragment.mychild.BaseChildListFragment;

/**
 * 我的收藏列表（MySubBean）的基类：多布局列表、文字折叠、图片九宫格、点赞和收藏。
 */
public abstract class BaseMySubFragment extends BaseChildListFragment<MySubBean, MySubBean> {

    public static final String TAG = "BaseMySubFragment";

    public BaseMySubFragment() {
        super(TAG);
    }
}
