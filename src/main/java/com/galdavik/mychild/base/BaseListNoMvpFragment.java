/*
 * Adapts the library list fragment by overriding immersionInit with an empty body.
 */
package com.galdavik.mychild.base;

import com.galdavik.lib.base.BaseListNoMPFragment;

public abstract class BaseListNoMvpFragment<T> extends BaseListNoMPFragment<T> {

    @Override
    protected void immersionInit() {
    }

}
