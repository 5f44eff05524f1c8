package com.galdavik.lib.base;

import com.galdavik.lib.basemvp.BaseModel;
import com.galdavik.lib.basemvp.BasePresenter;

/**
 * 列表 Fragment 的基类，在 BaseMvpFragment 之上多一个列表项类型 D。
 * 子类 mychild BaseMvpListFragment 只覆盖 immersionInit()。
 *
 * @param <D> 列表项的类型
 */
public abstract class BaseListFragment<T extends BasePresenter, E extends BaseModel, D> extends BaseMvpFragment<T, E> {
}
