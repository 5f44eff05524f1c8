/*
 * Contract for models; BasePresenter.onDestroy forwards its own teardown here.
 */
package com.galdavik.lib.basemvp;

public interface BaseModel {
    //生命周期销毁
    void onDestroy();
}
