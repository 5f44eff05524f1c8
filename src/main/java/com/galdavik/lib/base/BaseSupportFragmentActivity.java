package com.galdavik.lib.base;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdavik.lib.R;
import com.galdavik.lib.entity.BaseEventBusBean;
import com.galdavik.lib.request.JsonHandlerUtils;

import de.greenrobot.event.EventBus;
import me.yokeyword.fragmentation.SupportActivity;
import me.yokeyword.fragmentation.SupportFragment;

/**
 * 只装一个 Fragment 的 Activity 基类：onCreate 里 getBundleExtras(intent 的 extras)，showToolBar()
 * 时在上方放 getToolBarResId() 的标题栏，然后把 setFragment() 返回的 Fragment 放进容器。
 * openEventBus() 为 true 时注册 EventBus，收到的 BaseEventBusBean 交给 EventBean。
 */
public abstract class BaseSupportFragmentActivity extends SupportActivity {

    protected JsonHandlerUtils jsonHandlerUtils = new JsonHandlerUtils();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The pages bring their own toolbars, so the window gets no action bar of its own.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            getBundleExtras(extras);
        }
        setContentView(R.layout.layout_base_activity);
        if (showToolBar()) {
            LinearLayout root = findViewById(R.id.ll_base_root);
            View toolbarView = getLayoutInflater().inflate(getToolBarResId(), root, false);
            root.addView(toolbarView, 0);
            TextView title = toolbarView.findViewById(R.id.toolbar_title);
            if (title != null) {
                title.setText(getTitle());
            }
        }
        if (openEventBus() && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        SupportFragment fragment = setFragment();
        // After a re-creation the fragment manager has put the old fragment back already.
        if (getSupportFragmentManager().findFragmentById(R.id.fl_base_container) == null) {
            loadRootFragment(R.id.fl_base_container, fragment);
        }
    }

    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    /**
     * Receives the extras of the starting intent; not called when it has none.
     */
    protected abstract void getBundleExtras(Bundle extras);

    /**
     * 本页面显示的 Fragment
     */
    public abstract SupportFragment setFragment();

    /**
     * 是否在 Fragment 上方显示标题栏（标题是 Activity 的 title）
     */
    public abstract boolean showToolBar();

    public abstract int getToolBarResId();

    /**
     * 是否注册 EventBus
     */
    public abstract boolean openEventBus();

    /**
     * EventBus 在主线程送来的消息（openEventBus() 为 true 时），转给 EventBean。
     */
    public void onEventMainThread(BaseEventBusBean event) {
        EventBean(event);
    }

    /**
     * 处理 EventBus 消息
     */
    protected abstract void EventBean(BaseEventBusBean event);
}
