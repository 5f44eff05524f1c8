package com.galdavik.lib.base;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.galdavik.lib.R;
import com.galdavik.lib.dialog.ProgressDialog;
import com.galdavik.lib.entity.BaseEventBusBean;
import com.galdavik.lib.request.JsonHandlerUtils;
import com.galdavik.lib.request.TipsUtils;
import com.google.gson.Gson;

import de.greenrobot.event.EventBus;
import me.yokeyword.fragmentation.SupportFragment;

/**
 * Fragment 基类，页面的创建顺序：
 * getBundleExtras(arguments) → 填充 getLayoutRes()（showToolBar() 时上面加 getToolBarResId() 的
 * 标题栏，并调 initToolBar()）→ initView(rootView) → initLogic() → immersionInit()。
 * openEventBus() 为 true 时注册 EventBus，收到的 BaseEventBusBean 交给 EventBean。
 */
public abstract class BaseCommonFragment extends SupportFragment {

    protected JsonHandlerUtils jsonHandlerUtils = new JsonHandlerUtils();
    protected Gson gson = new Gson();
    /**
     * Created in onAttach, with the host activity.
     */
    protected ProgressDialog progressDialog;
    protected TipsUtils tipsUtils;

    /**
     * The whole page: the toolbar (if shown) above the content of getLayoutRes().
     */
    protected View rootView;

    /**
     * The views of the toolbar; all null when showToolBar() is false, and each one null when the
     * toolbar layout has no such view.
     */
    private Toolbar mToolbar;
    protected TextView tv_title;
    protected TextView tv_rightTitle;
    protected ImageView iv_rightTitle;

    /**
     * 统计用的页面名，onResume 开始、onPause 结束一次页面统计。
     */
    private String mPageName;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        progressDialog = new ProgressDialog(_mActivity);
        tipsUtils = new TipsUtils(_mActivity);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (openEventBus() && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle extras = getArguments();
        if (extras != null) {
            getBundleExtras(extras);
        }
        LinearLayout root = (LinearLayout) inflater.inflate(R.layout.layout_base_fragment, container, false);
        if (showToolBar()) {
            View toolbarView = inflater.inflate(getToolBarResId(), root, false);
            root.addView(toolbarView);
            mToolbar = toolbarView.findViewById(R.id.toolbar);
            tv_title = toolbarView.findViewById(R.id.toolbar_title);
            tv_rightTitle = toolbarView.findViewById(R.id.tv_toolbar_right);
            iv_rightTitle = toolbarView.findViewById(R.id.iv_toolbar_right);
        }
        View content = inflater.inflate(getLayoutRes(), root, false);
        root.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        rootView = root;
        if (showToolBar()) {
            initToolBar();
        }
        initView(rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initLogic();
        immersionInit();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mPageName != null) {
            StatService.onPageStart(_mActivity, mPageName);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mPageName != null) {
            StatService.onPageEnd(_mActivity, mPageName);
        }
    }

    @Override
    public void onDestroy() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    /**
     * Receives the arguments of the fragment; not called when it has none.
     */
    protected abstract void getBundleExtras(Bundle extras);

    /**
     * 页面内容的布局
     */
    protected abstract int getLayoutRes();

    /**
     * 查找控件；view 是整个页面（rootView）
     */
    protected abstract void initView(View view);

    /**
     * 页面逻辑（数据加载等），在 initView 之后
     */
    protected abstract void initLogic();

    /**
     * 沉浸式状态栏设置，在 initLogic 之后
     */
    protected abstract void immersionInit();

    /**
     * 是否在内容上方显示标题栏
     */
    public boolean showToolBar() {
        return false;
    }

    /**
     * 标题栏布局；要有 id 为 toolbar 的 Toolbar（可以是根），可选 toolbar_title、tv_toolbar_right、
     * iv_toolbar_right。
     */
    public int getToolBarResId() {
        return R.layout.layout_common_toolbar;
    }

    /**
     * Sets up the toolbar once it is in place (only when showToolBar()). The Toolbar's own title
     * is cleared, since toolbar_title shows the title, also after setSupportActionBar.
     */
    public void initToolBar() {
        if (mToolbar != null) {
            mToolbar.setTitle("");
        }
    }

    /**
     * The Toolbar of this page, or null when showToolBar() is false.
     */
    public Toolbar getToolbar() {
        return mToolbar;
    }

    /**
     * The content layout, as returned by getLayoutRes().
     */
    public int getLayoutResource() {
        return getLayoutRes();
    }

    public void setTitle(@StringRes int titleRes) {
        setTitle(getString(titleRes));
    }

    public void setTitle(String title) {
        if (tv_title != null) {
            tv_title.setText(title);
        }
    }

    /**
     * Shows the back arrow; a tap goes back as the back key does.
     */
    public void showBackButton() {
        showBackButton(R.drawable.abc_ic_ab_back_material);
    }

    public void showBackButton(@DrawableRes int iconRes) {
        showBackButton(iconRes, v -> _mActivity.onBackPressed());
    }

    public void showBackButton(@DrawableRes int iconRes, View.OnClickListener listener) {
        if (mToolbar != null) {
            mToolbar.setNavigationIcon(iconRes);
            mToolbar.setNavigationOnClickListener(listener);
        }
    }

    /**
     * Shows {@code title} as the toolbar's right-hand button.
     */
    public void setRightTitle(String title, View.OnClickListener listener) {
        if (tv_rightTitle != null) {
            tv_rightTitle.setText(title);
            tv_rightTitle.setOnClickListener(listener);
            tv_rightTitle.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the icon as the toolbar's right-hand image button.
     */
    public void setRightImage(@DrawableRes int iconRes, View.OnClickListener listener) {
        if (iv_rightTitle != null) {
            iv_rightTitle.setImageResource(iconRes);
            iv_rightTitle.setOnClickListener(listener);
            iv_rightTitle.setVisibility(View.VISIBLE);
        }
    }

    public void setRightImage(Drawable icon, View.OnClickListener listener) {
        if (iv_rightTitle != null) {
            iv_rightTitle.setImageDrawable(icon);
            iv_rightTitle.setOnClickListener(listener);
            iv_rightTitle.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置统计的页面名；在 onResume/onPause 的 super 调用之前设置。
     */
    public void setLeancloudPageName(String pageName) {
        this.mPageName = pageName;
    }

    /**
     * 统计一次点击，name 是点击的位置。
     */
    public void setLeancloudClick(String name) {
        StatService.onEvent(_mActivity, "click", name);
    }

    /**
     * 空数据时显示的 View：图标 iconRes 和文字 title。
     */
    public View getEmptyView(String title, @DrawableRes int iconRes) {
        View emptyView = LayoutInflater.from(_mActivity).inflate(R.layout.layout_empty_view, null, false);
        TextView tvEmpty = emptyView.findViewById(R.id.tv_text);
        ImageView imgEmpty = emptyView.findViewById(R.id.iv_empty);
        if (!TextUtils.isEmpty(title)) {
            tvEmpty.setText(title);
        }
        imgEmpty.setImageResource(iconRes);
        return emptyView;
    }

    /**
     * 是否注册 EventBus
     */
    public boolean openEventBus() {
        return false;
    }

    /**
     * EventBus 在主线程送来的消息（openEventBus() 为 true 时），转给 EventBean。
     */
    public void onEventMainThread(BaseEventBusBean event) {
        EventBean(event);
    }

    /**
     * 处理 EventBus 消息
     */
    protected void EventBean(BaseEventBusBean event) {
    }
}
