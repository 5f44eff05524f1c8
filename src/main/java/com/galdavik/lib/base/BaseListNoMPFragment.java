package com.galdavik.lib.base;

import com.galdavik.lib.basemvp.BaseModel;
import com.galdavik.lib.basemvp.BasePresenter;

/**
 * 不用 presenter/model 的分页列表 Fragment 基类。
 *
 * @param <T> 列表项的类型
 */
public abstract class BaseListNoMPFragment<T> extends BaseListFragment<BasePresenter, BaseModel, T> {

    @Override
    protected boolean isMvp() {
        return false;
    }

    @Override
    public void initPresenter() {
    }
}
