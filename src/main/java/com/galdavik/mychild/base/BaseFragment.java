/*
 * Specializes the library MVP fragment by answering true to showToolBar and leaving immersionInit
 * empty, so subclasses inherit both choices.
 */
package com.galdavik.mychild.base;

import com.galdavik.lib.basemvp.BaseModel;
import com.galdavik.lib.base.BaseMvpFragment;
import com.galdavik.lib.basemvp.BasePresenter;

public abstract class BaseFragment<T extends BasePresenter, E extends BaseModel> extends BaseMvpFragment<T, E> {

    @Override
    public boolean showToolBar() {
        return true;
    }

    @Override
    protected void immersionInit() {
    }
}
