/*
 * Shows the signed-in user's own posts as a paged feed of text, picture and video items inside the
 * parent MyChildFragment. The parent's refresh layout handles pull-to-refresh, while this
 * fragment's SmartRefreshLayout only loads more. initData(type) requests a page with the
 * "worksHome" action, using the base class page counter. It merges the rows with addBean or
 * addNewBean, toggles the empty-state panel and calls initAdapter. The adapter callbacks choose a
 * row layout from the bean's type, bind the shared row widgets, and bind each image cell of the
 * nested picture grid. When no user is signed in, a panel with register and login links is shown
 * instead.
 */
package com.galdavik.mychild.fragment.mychild;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.classic.adapter.BaseAdapterHelper;
import com.google.gson.reflect.TypeToken;
import com.luck.picture.lib.PictureSelector;
import com.galdavik.lib.bean.MyChildBean;
import com.galdavik.lib.manage.UserManage;
import com.galdavik.lib.request.HttpClient;
import com.galdavik.lib.util.ActivityGoUtils;
import com.galdavik.lib.util.Attribute;
import com.galdavik.lib.util.FileUtil;
import com.galdavik.lib.util.SizeUtils;
import com.galdavik.lib.util.ViewUtils;
import com.galdavik.lib.view.RecyclerViewLoaderMoreView;
import com.galdavik.lib.volley.MyRequest;
import com.galdavik.mychild.R;
import com.galdavik.mychild.activity.LoginActive;
import com.galdavik.mychild.activity.MyChildSearchActive;
import com.galdavik.mychild.activity.RegisteredActive;
import com.galdavik.mychild.basefragment.mychild.BaseChildHomeFragment;
import com.galdavik.mychild.floatwindow.FloatWindowManager;
import com.galdavik.mychild.fragment.MyChildFragment;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyChildHomeFragment extends BaseChildHomeFragment implements View.OnClickListener {

    public static final String TAG = "MyChildHomeFragment";
    private LinearLayout line_not_login;
    private RelativeLayout relative_search_view;
    private SmartRefreshLayout swipeRefreshLayout;
    /**
     * The parent page, used to drive its refresh layout and its onSuccess/onFailure callbacks. The
     * constructor sets it, and getBundleExtras reassigns it from getParentFragment().
     */
    private MyChildFragment myChildFragment;
    //没登陆
    private TextView tv_reg, tv_login;
    private FrameLayout frame_not_one;
    private ImageView iv_not_pic;
    private TextView tv_tips;
    /**
     * Created lazily by initData, then reused until onDestroy stops it and sets it to null.
     */
    private RequestQueue mQueue;

    /**
     * Used by newInstance, which passes the parent in directly.
     */
    public MyChildHomeFragment(MyChildFragment myChildFragment) {
        this.myChildFragment = myChildFragment;
    }

    // The fragment manager uses this one when it makes the page again after a re-creation.
    public MyChildHomeFragment() {
    }

    @Override
    protected void initCurrView(View view) {
        line_not_login = view.findViewById(R.id.line_not_login);
        relative_search_view = view.findViewById(R.id.relative_search_view);
        relative_search_view.setVisibility(View.VISIBLE);
        tv_reg = view.findViewById(R.id.tv_reg);
        tv_login = view.findViewById(R.id.tv_login);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setRefreshFooter(new ClassicsFooter(_mActivity).setDrawableSize(20));
        // Pull-to-refresh is turned off here, so this layout only reports load-more, which maps to
        // initData(3).
        swipeRefreshLayout.setEnableRefresh(false);
        swipeRefreshLayout.setOnLoadmoreListener(refreshlayout -> {
            initData(3);
        });
        tv_reg.setOnClickListener(this);
        tv_login.setOnClickListener(this);
        relative_search_view.setOnClickListener(this);
        frame_not_one = view.findViewById(R.id.frame_not_one);
        iv_not_pic = view.findViewById(R.id.iv_not_pic);
        iv_not_pic.setImageResource(R.mipmap.not_bg3);
        tv_tips = view.findViewById(R.id.tv_tips);
        tv_tips.setText(getString(R.string.not_data));
    }

    @Override
    public void onPause() {
        setLeancloudPageName("主页");
        super.onPause();
    }

    @Override
    public void onResume() {
        setLeancloudPageName("主页");
        super.onResume();
        // Each time this page comes back, the float window is shown and its video flag is cleared.
        FloatWindowManager.getInstance().setPlayVideo(false);
        FloatWindowManager.getInstance().show();
    }

    @Override
    protected void initListener() {
        super.initListener();
    }

    @Override
    protected void initSetting() {
        // When signed in, this starts the parent's refresh animation and loads the first page as
        // type 1. Otherwise the not-signed-in panel is shown.
        if (UserManage.instance().isLogin()) {
            myChildFragment.swipeRefreshLayout.autoRefresh();
            initData(1);
        } else {
            setNotLogin();
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fg_mychild_home;
    }

    @Override
    protected void getBundleExtras(Bundle extras) {
        // Also fills the field when the fragment was made through the no-argument constructor. The
        // cast throws ClassCastException if the parent is not a MyChildFragment.
        myChildFragment = (MyChildFragment) getParentFragment();
    }

    @Override
    protected void initLogic() {

    }

    @Override
    public void initPresenter() {

    }

    @Override
    public boolean showToolBar() {
        return false;
    }

    @Override
    protected void immersionInit() {

    }

    public void setNotLogin() {
        // The null check makes this a no-op when it runs before initCurrView has bound the views.
        if (line_not_login != null) {
            line_not_login.setVisibility(View.VISIBLE);
        }
    }

    /**
     * type 1 is the first load, type 2 is a pull-down refresh, and type 3 loads the next page. A
     * null line_not_login means the views are not bound yet, so nothing happens. Types 1 and 2
     * clear the no-more-data flag and restart from page 0. Type 3 with page 0 means no first page
     * has arrived, so the load-more ends as failed without a request.
     */
    public void initData(int type) {
        if (line_not_login == null) {
            return;
        }
        if (type == 2 || type == 1) {
            swipeRefreshLayout.resetNoMoreData();
            setPage(0);
        }
        if (type == 3 && getPage() == 0) {
            swipeRefreshLayout.finishLoadmore(false);
            return;
        }
        // A signed-out user gets no request; the parent's onFailure runs and any load-more ends as
        // failed.
        if (!UserManage.instance().isLogin()) {
            myChildFragment.onFailure();
            swipeRefreshLayout.finishLoadmore(false);
            return;
        }
        line_not_login.setVisibility(View.GONE);
        JSONObject msg = new JSONObject();
        try {
            msg.put("action", "worksHome");

            msg.put("home_id", UserManage.instance().getUserBean().getId());
            msg.put("page", getPage());
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            myChildFragment.onFailure();
            swipeRefreshLayout.finishLoadmore();
            return;
        }
        // The counter moves ahead before the request is sent. Example: a load-more sends page=1
        // and sets the counter to 2. If it fails, both failure branches set the counter back to 1,
        // so the retry asks for page 1 again.
        setPage(getPage() + 1);
        if (mQueue == null) {
            mQueue = Volley.newRequestQueue(_mActivity);
        }
        String url = "http://mychild.example/?version=";
        url += "v2&param=" + HttpClient.getUrlWithV2(msg);
        Log.e(TAG, "url=" + url);
        // The parent's onSuccess runs on every response, before the result code is checked.
        MyRequest myRequest = new MyRequest(url, response -> {
            myChildFragment.onSuccess();
            if (jsonHandlerUtils.getResultCode(response) == 200) {
                List<MyChildBean> list = gson.fromJson(jsonHandlerUtils.toJsonArrayResult(response).toString(), new TypeToken<List<MyChildBean>>() {
                }.getType());
                // An empty page marks the footer as having no more data. For types 1 and 2,
                // resetNoMoreData is then skipped, so that mark stays in place.
                if (list.size() == 0) {
                    //没有更多数据了
                    myChildFragment.onFailure();
                    swipeRefreshLayout.finishLoadmoreWithNoMoreData();
                }
                if (type == 1) {
                    if (list.size() != 0) {
                        swipeRefreshLayout.resetNoMoreData();
                    }
                    myChildFragment.onFailure();
                    addBean(list);
                } else if (type == 2) {
                    if (list.size() != 0) {
                        swipeRefreshLayout.resetNoMoreData();
                    }
                    myChildFragment.onFailure();
                    //下拉刷新
                    addNewBean(list);
                } else {
                    //上拉加载
                    addBean(list);
                    swipeRefreshLayout.finishLoadmore();
                }
                // This tests the merged list from getBean(), not the page just received. An empty
                // load-more on a non-empty feed therefore keeps the list visible.
                if (getBean().size() == 0) {
                    frame_not_one.setVisibility(View.VISIBLE);
                } else {
                    frame_not_one.setVisibility(View.GONE);
                }
                initAdapter();
            } else {
                // A non-200 result rolls back the early page increment, shows the server's
                // description and ends the load-more as failed.
                setPage(getPage() - 1);
                Toast.makeText(_mActivity, jsonHandlerUtils.toDescription(response), Toast.LENGTH_SHORT).show();
                myChildFragment.onFailure();
                swipeRefreshLayout.finishLoadmore(false);
            }

        }, error -> {
            setPage(getPage() - 1);
            Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            myChildFragment.onFailure();
            swipeRefreshLayout.finishLoadmore(false);
        });
        mQueue.add(myRequest);
    }

    @Override
    public void onDestroy() {
        if (mQueue != null) {
            // Stopping the queue halts its dispatchers, so queued requests are not sent after the
            // fragment is destroyed.
            mQueue.stop();
            mQueue = null;
        }
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected int initChildPicLayoutId() {
        return R.layout.item_pic;
    }

    @Override
    protected int picGetLayoutResId(String s) {
        return R.layout.item_pic;
    }

    @Override
    protected void picOnUpdate(BaseAdapterHelper helper, String s, int position, List<String> list, MyChildBean myChildBean) {
        ImageView img = helper.getView(R.id.iv_pic);
        setPicStyle(img, list.size());
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhotoToView((ArrayList<String>) myChildBean.getImages_path(), position, FileUtil.IMGPATH, (ArrayList<String>) myChildBean.getIamges_thumb());
            }
        });
        // Glide refuses to start loads for a destroyed activity, so loading is skipped once the
        // activity is finishing.
        if (!_mActivity.isFinishing()) {
            Glide.with(_mActivity)
                    .load(s)
                    .transition(new DrawableTransitionOptions().crossFade(500))
                    .apply(new RequestOptions().placeholder(R.drawable.icon_head_default))
                    .into(img);//加载该条目中的数据
        }
    }

    /**
     * These must stay final and initialised with literals. That makes them compile-time constants,
     * which the String switch in childOnUpdate needs for its case labels.
     */
    public final String TYPE_TXT = "1";
    public final String TYPE_PIC = "2";
    public final String TYPE_VIDEO = "3";

    @Override
    protected void childOnUpdate(BaseAdapterHelper helper, MyChildBean myChildBean, int position) {
        // setType() runs before getType() is read, here and in childGetLayoutResId.
        myChildBean.setType();
        switch (myChildBean.getType()) {
            case TYPE_TXT:
                break;
            case TYPE_PIC:
                RecyclerView recyclerView = helper.getView().findViewById(R.id.pic_recyclerview);
                // Nested scrolling is turned off so scroll gestures on the image grid move the
                // outer feed.
                recyclerView.setNestedScrollingEnabled(false);
                setPicAdapter(myChildBean.getImages_path().size(), recyclerView);
                recyclerView.setHasFixedSize(true);
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                setItemRecyclerView(recyclerView, position, myChildBean);
                break;
            case TYPE_VIDEO:
                ImageView iv_video = helper.getView().findViewById(R.id.iv_video);
                // The video thumbnail is a square half of Attribute.x wide, and its container gets
                // the same width.
                ViewUtils.instance().setViewWH(iv_video, (int) (Attribute.x / 2), (int) (Attribute.x / 2));
                ViewUtils.instance().setViewW(helper.getView().findViewById(R.id.relative_video), (int) (Attribute.x / 2));
                if (!_mActivity.isFinishing()) {
                    Glide.with(_mActivity)
                            .load(myChildBean.getVideo_path())
                            .into(iv_video);
                }
                ImageView iv_start_video = helper.getView().findViewById(R.id.iv_start_video);
                // The bean is stored on the button and read back from the tap's view. That way a
                // recycled row plays the video of the bean it currently shows.
                iv_start_video.setTag(myChildBean);
                iv_start_video.setOnClickListener((View v) ->
                {
                    MyChildBean bean = (MyChildBean) v.getTag();
                    // The video flag is set and the float window hidden before the external player
                    // opens, the opposite of what onResume does.
                    FloatWindowManager.getInstance().setPlayVideo(true);
                    FloatWindowManager.getInstance().hide();
                    PictureSelector.create(_mActivity).externalPictureVideo(bean.getVideo_path());
                });
                break;
        }

        ImageView iv_is_private = helper.getView().findViewById(R.id.iv_is_private);
        LinearLayout line_view = helper.getView().findViewById(R.id.line_view);
        // Row content width is Attribute.x minus 20dp.
        ViewUtils.instance().setViewW(line_view, (int) Attribute.x - SizeUtils.dp2px(_mActivity, 20));
        txtStyle(helper, position);
        TextView txtContent = (TextView) helper.getView().findViewById(R.id.tv_content);
        // An empty content string hides the text view entirely instead of leaving a blank line.
        txtContent.setVisibility(myChildBean.getContent().equals("") ? View.GONE : View.VISIBLE);
        helper.setText(R.id.tv_content, myChildBean.getContent());
        helper.setText(R.id.tv_time, myChildBean.getTime());
        // A published post ("1") hides the sold-out label and shows the private icon only when
        // is_private is "1". An unpublished post shows the label and always hides the icon.
        if (myChildBean.getIs_publish().equals("1")) {
            helper.setVisible(R.id.tv_is_sold_out, false);
            iv_is_private.setVisibility(myChildBean.getIs_private().equals("1") ? View.VISIBLE : View.GONE);
        } else {
            helper.setVisible(R.id.tv_is_sold_out, true);
            iv_is_private.setVisibility(View.GONE);
        }

        TextView tv_comment = (TextView) helper.getView().findViewById(R.id.tv_comment);
        TextView tv_like = (TextView) helper.getView().findViewById(R.id.tv_like);
        TextView tv_sub = helper.getView().findViewById(R.id.tv_sub);

        LinearLayout line_comment = helper.getView().findViewById(R.id.line_comment);
        LinearLayout line_like = (LinearLayout) helper.getView().findViewById(R.id.line_like);
        LinearLayout line_sub = (LinearLayout) helper.getView().findViewById(R.id.line_sub);

        // Each clickable part carries its row position as a tag, so the shared clickListener can
        // tell which row was tapped.
        line_comment.setTag(position);
        line_like.setTag(position);
        line_sub.setTag(position);
        line_view.setTag(position);

        line_comment.setOnClickListener(clickListener);
        line_like.setOnClickListener(clickListener);
        line_sub.setOnClickListener(clickListener);
        line_view.setOnClickListener(clickListener);
        state(myChildBean, tv_comment, tv_like, tv_sub);

    }


    /**
     * A null bean or an unrecognised type falls back to the load-more footer layout.
     */
    @Override
    protected int childGetLayoutResId(MyChildBean myChildBean) {
        if (myChildBean != null) {
            myChildBean.setType();
        }
        if (myChildBean != null && myChildBean.getType().equals(TYPE_TXT)) {
            return R.layout.item_mychild_home_txt;
        } else if (myChildBean != null && myChildBean.getType().equals(TYPE_PIC)) {
            return R.layout.item_mychild_home_pic;
        } else if (myChildBean != null && myChildBean.getType().equals(TYPE_VIDEO)) {
            return R.layout.item_mychild_home_vidoe;
        } else {
            return new RecyclerViewLoaderMoreView().getLayoutId();
        }
    }

    @Override
    protected int initChildLayoutId() {
        return R.layout.item_mychild_home_txt;
    }


    @Override
    public boolean onBackPressedSupport() {
        return super.onBackPressedSupport();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_reg:
                Bundle bundle1 = new Bundle();
                // The register screen opens with page_type "1".
                bundle1.putString("page_type", "1");
                ActivityGoUtils.getInstance().readyGo(_mActivity, RegisteredActive.class, bundle1);
                break;
            case R.id.tv_login:
                ActivityGoUtils.getInstance().readyGo(_mActivity, LoginActive.class);
                break;
            case R.id.relative_search_view:
                ActivityGoUtils.getInstance().readyGo(_mActivity, MyChildSearchActive.class);
                break;
        }
    }

    /**
     * mTextStateList remembers each position's fold state. The first bind measures and folds the
     * text. Later binds reapply the stored state, so recycled rows keep their expanded or
     * collapsed look. The toggle click is attached in both cases.
     */
    private void txtStyle(BaseAdapterHelper helper, int position) {
        TextView txtContent = (TextView) helper.getView().findViewById(R.id.tv_content);
        TextView txtExpand = (TextView) helper.getView().findViewById(R.id.tv_expand_or_collapse);
        // -1: fold state not yet known for this position
        int status = mTextStateList.get(position, -1);
        if (status == -1) {
            txtFold(txtContent, txtExpand, position);
        } else {
            setTxtFoldStatus(status, txtExpand, txtContent);
        }
        txtFoldClick(txtExpand, position, txtContent);
    }

    /**
     * Passes the parent straight to the constructor; the arguments Bundle stays empty.
     */
    public static MyChildHomeFragment newInstance(MyChildFragment myChildFragment) {
        Bundle args = new Bundle();
        MyChildHomeFragment fragment = new MyChildHomeFragment(myChildFragment);
        fragment.setArguments(args);
        return fragment;
    }
}
