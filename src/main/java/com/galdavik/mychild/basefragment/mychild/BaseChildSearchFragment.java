/*
 * Shows a list of works in a RecyclerView and leaves row layouts and binding to subclasses through
 * abstract hooks. Subclasses feed rows through addBean or addNewBean, which update both the
 * adapter and mDataList. A row's position is read back from a clicked view's tag to open the
 * detail screen or to send a like or collect request through a lazily created Volley queue. On a
 * 200 result the captured bean is toggled and the list refreshed through initAdapter. Per-row text
 * fold state lives in mTextStateList, and image grids inside rows are sized and bound by the
 * helpers at the end.
 */
package com.galdavik.mychild.basefragment.mychild;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.classic.adapter.BaseAdapterHelper;
import com.classic.adapter.CommonRecyclerAdapter;
import com.galdavik.lib.base.BaseMvpFragment;
import com.galdavik.lib.bean.MyChildBean;
import com.galdavik.lib.bean.MyChildPublicBean;
import com.galdavik.lib.manage.UserManage;
import com.galdavik.lib.request.HttpClient;
import com.galdavik.lib.util.ActivityGoUtils;
import com.galdavik.lib.util.Attribute;
import com.galdavik.lib.util.SizeUtils;
import com.galdavik.lib.util.ViewUtils;
import com.galdavik.lib.volley.MyRequest;
import com.galdavik.mychild.R;
import com.galdavik.mychild.activity.IndexActive;
import com.galdavik.mychild.activity.LoginActive;
import com.galdavik.mychild.activity.MyChildInfoActive;
import com.galdavik.mychild.photoPick.PhotoPagerConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseChildSearchFragment extends BaseMvpFragment {

    public static final String TAG = "BaseChildSearchFragment";
    protected View emptyView;
    protected LinearLayoutManager linearLayoutManager;
    protected RecyclerView work_list;
    protected MultipleLayoutAdapter mMultipleLayoutAdapter;
    private int visibleCount;
    private int firstVisible;
    /**
     * Rows whose text measures more than this many lines are folded; the STATE_ values below are
     * stored per row in mTextStateList, and STATE_UNKNOW is only the lookup default for a row
     * never measured.
     */
    protected final int MAX_LINE_COUNT = 3;// 最大显示行数
    protected final int STATE_UNKNOW = -1;
    protected final int STATE_NOT_OVERFLOW = 1;
    protected final int STATE_COLLAPSED = 2;
    protected final int STATE_EXPANDED = 3;

    @Override
    protected boolean isMvp() {
        return false;
    }


    /**
     * Keyed by adapter position with STATE_ values, so a recycled row view can get back its fold
     * state through setTxtFoldStatus instead of measuring again.
     */
    protected SparseArray<Integer> mTextStateList = new SparseArray<>();
    /**
     * Starts at 0 and is only stored here; paging requests built by subclasses read and advance it
     * through getPage and setPage.
     */
    private int mPage = 0;

    @Override
    protected void initView(View view) {
        // A layout resource of 0 means there is no layout to work with, so setup stops with an
        // exception before any view lookup.
        if (this.getLayoutResource() == 0) {
            throw new RuntimeException("layoutResId is null!");
        } else {
            // The order matters: subclass views come first, base_list must be found before
            // initAdapter attaches to it, and initSetting configures the adapter, so it must run
            // after initAdapter has built it.
            initCurrView(view);
            work_list = (RecyclerView) view.findViewById(R.id.base_list);
            initAdapter();
            initSetting();//位置关系不能乱
            initListener();
        }
    }

    protected void initListener() {
    }

    @Override
    public void mvpCreate() {
        super.mvpCreate();
    }

    @Override
    protected abstract void initLogic();

//    ---------------------------------------------------方法api--------------------------------------------------------------

    /**
     * 加载布局
     */
    @LayoutRes
    protected abstract int initChildLayoutId();

    @LayoutRes
    protected abstract int initChildPicLayoutId();

    /**
     * 设置adapter设置的属性
     */
    protected abstract void initSetting();

    /**
     * 初始化当前view
     */
    protected abstract void initCurrView(View view);

    /**
     * 子类根据bean返回布局
     */
    protected abstract int childGetLayoutResId(MyChildBean bean);

    protected abstract void childOnUpdate(BaseAdapterHelper helper, MyChildPublicBean item, int position);

    /**
     * Parallel copy of the adapter rows; positions taken from view tags index into it, so every
     * change must go through addBean, addNewBean or cancel to keep it in step with the adapter.
     */
    List<MyChildPublicBean> mDataList = new ArrayList<>();

    /**
     * Appends a page of rows to both the adapter and mDataList.
     */
    protected void addBean(List<MyChildPublicBean> bean) {
        mMultipleLayoutAdapter.addAll(bean);
        mDataList.addAll(bean);
    }

    /**
     * Replaces all rows, as for a fresh search or a first page, by clearing both lists before
     * adding.
     */
    protected void addNewBean(List<MyChildPublicBean> bean) {
        mMultipleLayoutAdapter.clear();
        mMultipleLayoutAdapter.addAll(bean);
        mDataList.clear();
        mDataList.addAll(bean);
    }

    /**
     * Empties both lists so the RecyclerView shows no rows.
     */
    protected void cancel() {
        mMultipleLayoutAdapter.clear();
        mDataList.clear();
    }

    /**
     * Decides whether a row's text needs folding once it has been laid out, because getLineCount
     * is only meaningful after layout.
     */
    protected void txtFold(final TextView tv_content, final TextView expandOrCollapse, final int position) {
        ViewTreeObserver vto = tv_content.getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                ViewTreeObserver obs = tv_content.getViewTreeObserver();
                // The listener removes itself so the measurement runs once per call rather than
                // before every frame.
                obs.removeOnPreDrawListener(this);
                // For example, text laying out to 5 lines is cut to 3, shows the "全文" toggle and
                // is recorded as collapsed; text of 3 lines or fewer hides the toggle.
                if (tv_content.getLineCount() > MAX_LINE_COUNT) {
                    tv_content.setMaxLines(MAX_LINE_COUNT);
                    expandOrCollapse.setVisibility(View.VISIBLE);
                    expandOrCollapse.setText("全文");
                    mTextStateList.put(position, STATE_COLLAPSED);
                } else {
                    expandOrCollapse.setVisibility(View.GONE);
                    mTextStateList.put(position, STATE_NOT_OVERFLOW);
                }
                // Returning true lets the pending frame draw with the new max lines.
                return true;
            }
        });
    }

    protected List<MyChildPublicBean> getBean() {
        return mDataList;
    }

    /**
     * Restores a row from its stored state when it is bound again; STATE_UNKNOW or any other value
     * leaves the views unchanged.
     */
    protected void setTxtFoldStatus(int status, TextView expandOrCollapse, TextView tv_content) {
        switch (status) {
            case STATE_NOT_OVERFLOW:
                expandOrCollapse.setVisibility(View.GONE);
                break;
            case STATE_COLLAPSED:
                tv_content.setMaxLines(MAX_LINE_COUNT);
                expandOrCollapse.setVisibility(View.VISIBLE);
                expandOrCollapse.setText("全文");
                break;
            case STATE_EXPANDED:
                tv_content.setMaxLines(Integer.MAX_VALUE);
                expandOrCollapse.setVisibility(View.VISIBLE);
                expandOrCollapse.setText("收起");
                break;
        }
    }

    /**
     * Toggles a folded row between collapsed and expanded and records the new state; rows that are
     * not overflowing or were never measured ignore the click.
     */
    protected void txtFoldClick(final TextView expandOrCollapse, final int position, final TextView tv_content) {
        expandOrCollapse.setOnClickListener(v -> {
            // A position with no entry yields STATE_UNKNOW, so neither branch runs.
            int status = mTextStateList.get(position, STATE_UNKNOW);
            if (status == STATE_COLLAPSED) {
                tv_content.setMaxLines(Integer.MAX_VALUE);
                expandOrCollapse.setText("收起");
                mTextStateList.put(position, STATE_EXPANDED);
            } else if (status == STATE_EXPANDED) {
                tv_content.setMaxLines(MAX_LINE_COUNT);
                expandOrCollapse.setText("全文");
                mTextStateList.put(position, STATE_COLLAPSED);
            }
        });
    }


    private RequestQueue mRequestQueue;

    /**
     * Created on first use so fragments that never send a like or collect request never build a
     * queue.
     */
    private RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getActivity());
        }
        return mRequestQueue;
    }

    @Override
    public void onDestroy() {
        // Stopping and clearing the queue on destroy means a later request would build a new one
        // through getRequestQueue.
        if (mRequestQueue != null) {
            mRequestQueue.stop();
            mRequestQueue = null;
        }
        // With the adapter cleared, a later initAdapter call would build and attach a new adapter.
        mMultipleLayoutAdapter = null;
        super.onDestroy();
    }

    /**
     * The first call builds and attaches the adapter; later calls only redraw the current rows,
     * which is how like and sub refresh a row after changing its bean.
     */
    protected void initAdapter() {
        if (mMultipleLayoutAdapter == null) {
            linearLayoutManager = new LinearLayoutManager(getActivity());
            work_list.setLayoutManager(linearLayoutManager);
            work_list.setHasFixedSize(true);
            work_list.setItemAnimator(new DefaultItemAnimator());
            // MultipleLayoutAdapter does not hand this list to its superclass, so rows reach the
            // adapter only through addAll in addBean and addNewBean.
            mMultipleLayoutAdapter = new MultipleLayoutAdapter(getActivity(), initChildLayoutId(), getBean());
            work_list.setAdapter(mMultipleLayoutAdapter);
        } else {
            mMultipleLayoutAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Each row's layout and binding are delegated to the subclass hooks childGetLayoutResId and
     * childOnUpdate.
     */
    final private class MultipleLayoutAdapter extends CommonRecyclerAdapter<MyChildPublicBean> {

        public MultipleLayoutAdapter(Context context, int layoutResId, List<MyChildPublicBean> data) {
            super(context, layoutResId);
        }

        @Override
        public int getItemCount() {
            return super.getItemCount();
        }

        @Override
        public int getLayoutResId(MyChildPublicBean item) {
            return childGetLayoutResId(item);
        }

        @Override
        public void onUpdate(BaseAdapterHelper helper, final MyChildPublicBean bean, final int position) {
            childOnUpdate(helper, bean, position);
        }
    }

    protected View.OnClickListener clickListener = view -> {
        // The tag must be an Integer position set on the view during binding; the cast unboxes it
        // and then indexes mDataList.
        int position = (int) view.getTag();
        switch (view.getId()) {
            // The row itself and its comment button both open the detail screen with the work id.
            case R.id.line_view:
                Bundle bundle = new Bundle();
                bundle.putString("id", getBean().get(position).getId());
                ActivityGoUtils.getInstance().readyGo(_mActivity, MyChildInfoActive.class, bundle);
                break;
            case R.id.line_like:// 喜欢点击
                // Like and collect need a signed-in user; otherwise isLogin has already opened the
                // login screen and the click ends here.
                if (!isLogin()) {
                    return;
                }
                like(position);
                break;
            case R.id.line_sub:// 收藏点击
                if (!isLogin()) {
                    return;
                }
                sub(position);
                break;
            case R.id.line_comment:// 评论
                Bundle bundleChild = new Bundle();
                bundleChild.putString("id", getBean().get(position).getId());
                ActivityGoUtils.getInstance().readyGo(_mActivity, MyChildInfoActive.class, bundleChild);
                break;
        }
    };

    /**
     * Opens the login screen as a side effect when no user is signed in, then returns false.
     */
    private boolean isLogin() {
        if (!UserManage.instance().isLogin()) {
            ActivityGoUtils.getInstance().readyGo(_mActivity, LoginActive.class);
            return false;
        }
        return true;
    }

    /**
     * 点赞 ,取消赞
     */
    protected void like(final int position) {
        // The bean is captured now, so the response updates this object even if the list changes
        // while the request is in flight.
        final MyChildPublicBean item = getBean().get(position);
        JSONObject jsonObject = new JSONObject();
        try {
            // The same action is sent for liking and unliking; the local toggle below picks its
            // direction from the current is_like value.
            jsonObject.put("action", "likeAdd");
            jsonObject.put("works_id", getBean().get(position).getId());
            jsonObject.put("works_comment_id", "");
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), R.string.unknown_error, Toast.LENGTH_SHORT).show();
            return;
        }

        RequestQueue mQueue = getRequestQueue();
        // The JSON command is encoded by HttpClient.getUrlWithV2 and appended as the param query
        // value.
        String url = "http://mychild.example/?version=v2&param=" + HttpClient.getUrlWithV2(jsonObject);
        Log.e(TAG, "url=" + url);
        MyRequest stringRequest = new MyRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.e(TAG, "response=" + s);
                // Local state changes only when the result code is 200. The bean was taken
                // when the request was sent and is updated directly when the response arrives.
                if (jsonHandlerUtils.getResultCode(s) == 200) {
                    // For example, is_like "0" with 4 likes becomes "1" with 5; any other value is
                    // treated as liked and counted down.
                    if (item.getIs_like().equals("0")) {
                        item.setIs_like("1");
                        item.setLike_number(item.getLike_number() + 1);
                    } else {
                        item.setIs_like("0");
                        item.setLike_number(item.getLike_number() - 1);
                    }
                    // Redraws the rows so state() shows the new icon and count.
                    initAdapter();
                } else {
                    // Non-200 codes go to tipsUtils.statusErr with the index and login screens,
                    // and the server's description is shown as a toast.
                    tipsUtils.statusErr(jsonHandlerUtils.getResultCode(s), IndexActive.class, LoginActive.class);
                    Toast.makeText(getActivity(), jsonHandlerUtils.toDescription(s), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Network or parse failures show only a generic error and leave the bean
                // untouched.
                Toast.makeText(getActivity(), R.string.unknown_error, Toast.LENGTH_SHORT).show();
            }
        });
        mQueue.add(stringRequest);
    }

    /**
     * 收藏
     */
    protected void sub(final int position) {
        // Mirrors like with the collect fields and the collectAdd action, captures the bean the
        // same way and toggles only on a 200 result.
        final MyChildPublicBean item = getBean().get(position);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", "collectAdd");
            jsonObject.put("works_id", getBean().get(position).getId());
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), R.string.unknown_error, Toast.LENGTH_SHORT).show();
            return;
        }

        RequestQueue mQueue = getRequestQueue();
        String url = "http://mychild.example/?version=v2&param=" + HttpClient.getUrlWithV2(jsonObject);
        Log.e(TAG, "url=" + url);
        MyRequest stringRequest = new MyRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.e(TAG, "response=" + s);
                if (jsonHandlerUtils.getResultCode(s) == 200) {
                    // For example, is_collect "0" with 2 collects becomes "1" with 3, and the
                    // reverse subtracts one.
                    if (item.getIs_collect().equals("0")) {
                        item.setIs_collect("1");
                        item.setCollect_number(item.getCollect_number() + 1);
                    } else {
                        item.setIs_collect("0");
                        item.setCollect_number(item.getCollect_number() - 1);
                    }
                    initAdapter();
                } else {
                    tipsUtils.statusErr(jsonHandlerUtils.getResultCode(s), IndexActive.class, LoginActive.class);
                    Toast.makeText(getActivity(), jsonHandlerUtils.toDescription(s), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(getActivity(), R.string.unknown_error, Toast.LENGTH_SHORT).show();
            }
        });
        mQueue.add(stringRequest);
    }

    /**
     * 评论，喜欢，收藏的状态
     */
    protected void state(MyChildBean bean, TextView line_comment, TextView line_like, TextView line_sub) {
        // A value of "0" means not liked or not collected and gets the default icon and grey text;
        // any other value gets the active icon and theme colour.
        if (bean.getIs_like().equals("0")) {
            Drawable drawable = ContextCompat.getDrawable(getActivity(), R.mipmap.icon_like_default);
            line_like.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            line_like.setTextColor(ContextCompat.getColor(getActivity(), R.color.c_636361));
        } else {
            Drawable drawable = ContextCompat.getDrawable(getActivity(), R.mipmap.icon_like);
            line_like.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            line_like.setTextColor(ContextCompat.getColor(getActivity(), R.color.theme));
        }
        if (bean.getIs_collect().equals("0")) {
            Drawable drawableSub = ContextCompat.getDrawable(getActivity(), R.mipmap.icon_sub_default);
            line_sub.setCompoundDrawablesWithIntrinsicBounds(drawableSub, null, null, null);
            line_sub.setTextColor(ContextCompat.getColor(getActivity(), R.color.c_636361));
        } else {
            Drawable drawableSub = ContextCompat.getDrawable(getActivity(), R.mipmap.icon_sub);
            line_sub.setCompoundDrawablesWithIntrinsicBounds(drawableSub, null, null, null);
            line_sub.setTextColor(ContextCompat.getColor(getActivity(), R.color.theme));
        }
        // Labels carry the counts, for example "喜欢(5)" for five likes.
        line_comment.setText("评论" + "(" + bean.getComment_number() + ")");
        line_like.setText("喜欢" + "(" + bean.getLike_number() + ")");
        line_sub.setText("收藏" + "(" + bean.getCollect_number() + ")");
    }

    @Override
    public View getEmptyView(String text, @DrawableRes int icon) {
        // The first inflated view is cached, so the text and icon of later calls have no effect.
        if (emptyView != null) {
            return emptyView;
        }
        emptyView = LayoutInflater.from(_mActivity).inflate(R.layout.layout_empty_view, null, false);
        // With empty text the layout's own text and image are kept and the icon argument is
        // ignored.
        if (!TextUtils.isEmpty(text)) {
            final TextView tvText = (TextView) emptyView.findViewById(R.id.tv_text);
            final ImageView ivEmpty = (ImageView) emptyView.findViewById(R.id.iv_empty);
            ivEmpty.setImageResource(icon);
            tvText.setText(text);
        }
        return emptyView;
    }

    public int getPage() {
        return mPage;
    }

    public void setPage(int page) {
        this.mPage = page;
    }

    //--------------------------------------------图片设置------------------------------------------------------------

    /**
     * @param status 不同的属性
     */
    public void setPicAdapter(int status, RecyclerView supportRecyclerView) {
        // Lays out a row's image grid: status 1 is one column, 4 is two columns, and any other
        // value is three columns; only status 4 sets a fixed width.
        switch (status) {
            case 1://列表模式
                ViewUtils.instance().setViewAllScWH(supportRecyclerView);
                supportRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 1));//一行一个
                break;
            case 4://样式四
                // Two thirds of the width left after 13dp; with Attribute.x at 1080 and 13dp at
                // 39px this is (1080 - 39) / 3 * 2 = 694.
                int width = (int) ((Attribute.x - SizeUtils.dp2px(getActivity(), 13)) / 3 * 2);
                ViewUtils.instance().setViewW(supportRecyclerView, width);
                supportRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));//一行两个
                break;
            default://默认样式，每行三个
                ViewUtils.instance().setViewAllScWH(supportRecyclerView);
                supportRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));//一行三个
                break;
        }
    }

    public void setItemRecyclerView(RecyclerView rcvPic, final int position, final MyChildPublicBean bean) {//其余子控件设置
        // The thumbnail list comes untyped from the bean and backs the nested adapter directly.
        final List picList = bean.getIamges_thumb();
        rcvPic.setAdapter(new CommonRecyclerAdapter<String>(getActivity(), initChildPicLayoutId(), picList) {
            @Override
            public void onUpdate(BaseAdapterHelper helper, String item, final int position) {
                picOnUpdate(helper, item, position, picList, bean);
            }

            @Override
            public int getLayoutResId(String item) {
                return picGetLayoutResId(item);
            }

            // The count is taken from picList, the same list the nested adapter was built with.
            @Override
            public int getItemCount() {
                return picList.size();
            }
        });
    }

    protected abstract void picOnUpdate(BaseAdapterHelper helper, String item, final int pos, final List<String> picList, MyChildBean bean);

    protected abstract int picGetLayoutResId(String item);

    /**
     * @param status 不同的属性
     */
    public void setPicStyle(ImageView imageView, int status) {//每行三个
        // A third of the width left after 50dp; with Attribute.x at 1080 and 50dp at 150px each
        // image is (1080 - 150) / 3 = 310 pixels square.
        int width = (int) ((Attribute.x - SizeUtils.dp2px(getActivity(), 50)) / 3);
        switch (status) {
            case 1://列表模式
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // List mode uses a single square image half of Attribute.x on each side.
                ViewUtils.instance().setViewWH(imageView, (int) Attribute.x / 2, (int) Attribute.x / 2);
                break;
            case 2:
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                ViewUtils.instance().setViewWH(imageView, width, width);
                break;
            default:
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                ViewUtils.instance().setViewWH(imageView, width, width);
                break;
        }
    }

    /**
     * Opens the photo pager at the given index with full and thumbnail URLs, saves on long press
     * to defaultPic, and plays the open animation.
     */
    protected void PhotoToView(ArrayList<String> pictureUrls, int position, String defaultPic, ArrayList<String> thumbnailUrls) {
        new PhotoPagerConfig.Builder(getActivity())
                .setBigImageUrls(pictureUrls)
                .setSmallImageUrls(thumbnailUrls)
                .setSavaImage(true)//长按保存到本地
                .setPosition(position)
                .setSaveImageLocalPath(defaultPic)//图片下载保存的路径
                .setOpenDownAnimate(true)
                .build();
    }
}
