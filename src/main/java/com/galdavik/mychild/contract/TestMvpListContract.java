package com.galdavik.mychild.contract;

import com.galdavik.lib.basemvp.BaseModel;
import com.galdavik.mychild.model.OnFinishedListener;

/**
 * 分页列表示例的 MVP 约定
 */
public interface TestMvpListContract {

    interface Model extends BaseModel {
        /**
         * 取第 page 页的数据，取到后交给 listener
         */
        void getData(int page, OnFinishedListener listener);
    }
}
