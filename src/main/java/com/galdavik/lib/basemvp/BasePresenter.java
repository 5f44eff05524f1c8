/*
 * Base presenter holding a view and a model: setVM stores both and then calls onStart, so onStart
 * overrides can use them, while onDestroy forwards to the model.
 */
package com.galdavik.lib.basemvp;

import android.content.Context;

public abstract class BasePresenter<T extends BaseView, E extends BaseModel> {
    public T mView;
    public E mModel;
    public Context mContext;


    public void setVM(T v, E m) {
        this.mView = v;
        this.mModel = m;
        this.onStart();
    }

    public void onStart() {

    }

    public void onDestroy() {
        mModel.onDestroy();
    }

    /**
     * 刷新完成
     */
    public void okRefresh() {}

    /**
     * 加载更多完成
     */
    public void okLoadMore() {}

}
