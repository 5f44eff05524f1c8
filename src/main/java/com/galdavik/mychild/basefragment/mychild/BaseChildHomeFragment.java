package com.galdavik.mychild.basefragment.mychild;

import com.galdavik.lib.bean.MyChildBean;

import java.util.List;

/**
 * 作品主页列表（MyChildBean）的基类：多布局列表、文字折叠、图片九宫格、点赞和收藏。
 * 子类给出各行的布局并绑定数据，分页用 getPage/setPage。
 */
public abstract class BaseChildHomeFragment extends BaseChildListFragment<MyChildBean, MyChildBean> {

    public static final String TAG = "BaseChildHomeFragment";

    public BaseChildHomeFragment() {
        super(TAG);
    }

    /**
     * Replaces the whole list, as for a refresh or the first page. Public because MyChildFragment
     * (another package) empties the list through it.
     */
    @Override
    public void addNewBean(List<MyChildBean> bean) {
        super.addNewBean(bean);
    }
}
