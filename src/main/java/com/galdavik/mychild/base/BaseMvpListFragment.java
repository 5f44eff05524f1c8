/*
 * Adapts the library MVP list fragment, passing its type parameters through and overriding
 * immersionInit with an empty body.
 */
package com.galdavik.mychild.base;

import com.galdavik.lib.base.BaseListFragment;
import com.galdavik.lib.basemvp.BaseModel;
import com.galdavik.lib.basemvp.BasePresenter;

public abstract class BaseMvpListFragment<T extends BasePresenter, E extends BaseModel, D> extends
		BaseListFragment<T, E, D> {
	@Override
	protected void immersionInit() {
	}
}
