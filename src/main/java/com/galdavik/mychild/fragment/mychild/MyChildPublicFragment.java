/*
 * Shows a paged feed of public posts for one role, loaded from a remote API through Volley, and
 * binds each post into a list row. initSetting asks for the first page. Load-more on the
 * SmartRefreshLayout asks for the next page, using the page counter kept by the base class: it
 * moves forward before each request and moves back when a request fails. Each post's type picks a
 * text, picture or video layout, and anything else gets the load-more view. childOnUpdate fills a
 * row, and picture posts get a nested list whose cells are filled by picOnUpdate.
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

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.classic.adapter.BaseAdapterHelper;
import com.google.gson.reflect.TypeToken;
import com.luck.picture.lib.PictureSelector;
import com.galdavik.lib.bean.MyChildBean;
import com.galdavik.lib.bean.MyChildPublicBean;
import com.galdavik.lib.request.HttpClient;
import com.galdavik.lib.util.ActivityGoUtils;
import com.galdavik.lib.util.Attribute;
import com.galdavik.lib.util.FileUtil;
import com.galdavik.lib.util.SizeUtils;
import com.galdavik.lib.util.ToastUtils;
import com.galdavik.lib.util.ViewUtils;
import com.galdavik.lib.view.RecyclerViewLoaderMoreView;
import com.galdavik.lib.volley.MyRequest;
import com.galdavik.mychild.R;
import com.galdavik.mychild.activity.MeInfoActive;
import com.galdavik.mychild.activity.MyChildSearchActive;
import com.galdavik.mychild.basefragment.mychild.BaseChildPublicFragment;
import com.galdavik.mychild.floatwindow.FloatWindowManager;
import com.galdavik.mychild.fragment.MyChildFragment;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyChildPublicFragment extends BaseChildPublicFragment {

    /**
     * Used as the log tag when the request URL is logged.
     */
    public static final String TAG = "MyChildHomeFragment";

    private SmartRefreshLayout swipeRefreshLayout;
    /**
     * Because these are final and set from literals, they are compile-time constants, which lets
     * childOnUpdate use them as switch case labels. They are compared with the value of getType()
     * after setType() has run.
     */
    public final String TYPE_TXT = "1";
    public final String TYPE_PIC = "2";
    public final String TYPE_VIDEO = "3";


    private FrameLayout frame_not_one;
    private ImageView iv_not_pic;
    private TextView tv_tips;

    /**
     * Sent as the "role" request parameter and used to pick the analytics page name. onPause and
     * onResume call equals on it, so it must be set before the page becomes visible.
     */
    private String mRole;

    private RelativeLayout relative_search_view;
    private MyChildFragment myChildFragment;
    /**
     * Created on first use in initData and stopped in onDestroy.
     */
    private RequestQueue mRequestQueue;

    @Override
    public boolean onBackPressedSupport() {
        return super.onBackPressedSupport();
    }

    /**
     * Keeps the parent reference directly; newInstance uses this constructor and also puts the
     * role into the arguments.
     */
    public MyChildPublicFragment(MyChildFragment myChildFragment, String mRole) {
        this.myChildFragment = myChildFragment;
        this.mRole = mRole;
    }

    // The fragment manager uses this one when it makes the page again after a re-creation.
    public MyChildPublicFragment() {
    }

    @Override
    protected int initChildPicLayoutId() {
        return R.layout.item_pic;
    }

    @Override
    protected int childGetLayoutResId(MyChildBean entity) {
        // The type is derived by setType() before it is read, so every check below sees a fresh
        // value; a null entity falls through to the load-more layout.
        if (entity != null) {
            entity.setType();
        }
        if (entity != null && entity.getType().equals(TYPE_TXT)) {
            return R.layout.item_mychild_public_txt;
        } else if (entity != null && entity.getType().equals(TYPE_PIC)) {
            return R.layout.item_mychild_public_pic;
        } else if (entity != null && entity.getType().equals(TYPE_VIDEO)) {
            return R.layout.item_mychild_public_vidoe;
        } else {
            return new RecyclerViewLoaderMoreView().getLayoutId();
        }
    }

    @Override
    protected int picGetLayoutResId(String bean) {
        return R.layout.item_pic;
    }

    public static MyChildPublicFragment newInstance(MyChildFragment myChildFragment, String role) {
        // The role is kept in the arguments too, for the page that a re-creation makes again.
        Bundle args = new Bundle();
        args.putString("role", role);
        MyChildPublicFragment fragment = new MyChildPublicFragment(myChildFragment, role);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void getBundleExtras(Bundle extras) {
        // After a re-creation the parent is read back from getParentFragment, so this page must be
        // hosted inside a MyChildFragment for the cast to hold.
        myChildFragment = (MyChildFragment) getParentFragment();
        mRole = extras.getString("role");
    }

    @Override
    public void initPresenter() {

    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fg_mychild_home;
    }

    @Override
    protected void initCurrView(View view) {
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        // Pull-to-refresh is turned off, so only the footer's load-more starts a request, always
        // as type 3.
        swipeRefreshLayout.setRefreshFooter(new ClassicsFooter(_mActivity).setDrawableSize(20));
        swipeRefreshLayout.setEnableRefresh(false);
        swipeRefreshLayout.setOnLoadmoreListener(refreshLayout -> initData(3));


        relative_search_view = view.findViewById(R.id.relative_search_view);
        relative_search_view.setVisibility(View.VISIBLE);

        // Empty-state overlay; initData shows it when the whole loaded list, not just the latest
        // page, has no posts.
        frame_not_one = view.findViewById(R.id.frame_not_one);
        iv_not_pic = view.findViewById(R.id.iv_not_pic);
        iv_not_pic.setBackgroundResource(com.galdavik.mychild.R.mipmap.not_bg3);
        tv_tips = view.findViewById(R.id.tv_tips);
        tv_tips.setText(getString(R.string.not_data));

        relative_search_view.setOnClickListener(v -> {
            ActivityGoUtils.getInstance().readyGo(_mActivity, MyChildSearchActive.class);
        });
    }


    @Override
    public boolean showToolBar() {
        return false;
    }

    @Override
    public void onPause() {
        // Role "1", role "2" and any other value each get their own analytics page name; onResume
        // applies the same mapping.
        if (mRole.equals("1")) {
            setLeancloudPageName("my child-家长");
        } else if (mRole.equals("2")) {
            setLeancloudPageName("my child-老师");
        } else {
            setLeancloudPageName("my child-学校");
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        if (mRole.equals("1")) {
            setLeancloudPageName("my child-家长");
        } else if (mRole.equals("2")) {
            setLeancloudPageName("my child-老师");
        } else {
            setLeancloudPageName("my child-学校");
        }
        super.onResume();
        // Marks the floating window as not playing and shows it again, which undoes what the video
        // click does before it opens the player.
        FloatWindowManager.getInstance().setPlayVideo(false);
        FloatWindowManager.getInstance().show();
    }

    @Override
    protected void immersionInit() {
    }

    @Override
    protected void initLogic() {

    }

    @Override
    protected void initListener() {
        super.initListener();
    }

    @Override
    protected void initSetting() {
        // First load of the page, as type 1: reset to page 0 and append.
        initData(1);
    }

    // type 1 and 2 start again from the first page, type 3 loads the next page
    public void initData(int type) {
        // The lock covers only building and queueing the request; the response callbacks run
        // later, outside it.
        synchronized (this) {
            // Types 1 and 2 restart from page 0 and clear the footer's no-more-data state.
            if (type == 2 || type == 1) {
                setPage(0);
                swipeRefreshLayout.resetNoMoreData();
            }

            // Load-more is refused while the counter is 0. For example, if the first request
            // fails, the counter rolls back from 1 to 0, so a later load-more ends at once as
            // failed instead of asking for page 0 as a "next" page.
            if (type == 3 && getPage() == 0) {
                swipeRefreshLayout.finishLoadmore(false);
                return;
            }

            JSONObject params = new JSONObject();
            try {
                params.put("action", "worksRole");
                params.put("role", mRole);
                params.put("page", getPage());

            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtils.show(R.string.unknown_error);
                myChildFragment.onFailure();
                swipeRefreshLayout.finishLoadmore();
                return;
            }

            // The request carries the value from before this increment. For example, page 0 is
            // sent and the counter becomes 1, so the next load-more sends 1. The failure paths
            // subtract 1 again.
            setPage(getPage() + 1);
            if (mRequestQueue == null) {
                mRequestQueue = Volley.newRequestQueue(_mActivity);
            }
            // The JSON parameters are turned into the query string by HttpClient.getUrlWithV2.
            String url = "https://api.example/?version=v2&param=" + HttpClient.getUrlWithV2(params);

            Log.e(TAG, "url=" + url);
            MyRequest mRequest = new MyRequest(url
                    , response -> {
                // Only result code 200 counts as success; the result array is parsed into
                // MyChildPublicBean items.
                if (jsonHandlerUtils.getResultCode(response) == 200) {

                    List<MyChildPublicBean> list = gson.fromJson(jsonHandlerUtils.toJsonArrayResult(response).toString(), new TypeToken<List<MyChildPublicBean>>() {
                    }.getType());

                    // An empty page tells the parent and marks the footer as having no more data;
                    // the counter is not rolled back here.
                    if (list.size() == 0) {
                        myChildFragment.onFailure();
                        swipeRefreshLayout.finishLoadmoreWithNoMoreData();
                    }

                    // Type 1 and type 3 append through addBean, and only type 3 closes the
                    // load-more footer. Type 2 goes through addNewBean instead.
                    if (type == 1) {
                        addBean(list);
                    } else if (type == 2) {
                        if (list.size() != 0) {
                            swipeRefreshLayout.resetNoMoreData();
                        }
                        // Every type 2 response calls the parent's onFailure, whether or not it
                        // found posts, so the parent gets the same call as on the error paths.
                        myChildFragment.onFailure();
                        addNewBean(list);
                    } else {
                        addBean(list);
                        swipeRefreshLayout.finishLoadmore();
                    }

                    if (getBean().size() < 1) {
                        frame_not_one.setVisibility(View.VISIBLE);
                    } else {
                        frame_not_one.setVisibility(View.GONE);
                    }

                    // The adapter is set up again after each successful response, so the list
                    // shows the updated beans.
                    initAdapter();
                } else {
                    // A server-side failure shows the server's description, and the rollback makes
                    // the next load-more ask for the same page again.
                    ToastUtils.show(jsonHandlerUtils.toDescription(response));
                    setPage(getPage() - 1);
                    myChildFragment.onFailure();
                    swipeRefreshLayout.finishLoadmore(false);
                }
            }, error -> {
                // A network or parse error rolls back the same way, so no page is skipped.
                ToastUtils.show(R.string.unknown_error);
                myChildFragment.onFailure();
                swipeRefreshLayout.finishLoadmore(false);
                setPage(getPage() - 1);
            });

            mRequestQueue.add(mRequest);
        }
    }


    @Override
    public void onDestroy() {
        // Stopping and clearing the queue means any later initData would build a fresh queue.
        if (mRequestQueue != null) {
            mRequestQueue.stop();
            mRequestQueue = null;
        }
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void childOnUpdate(BaseAdapterHelper holder, MyChildPublicBean entity, int position) {
        // The type is derived again here, because rows are filled separately from layout
        // selection.
        entity.setType();
        String type = entity.getType();

        switch (type) {
            case TYPE_TXT:
                break;
            case TYPE_PIC:
                // The nested image list has nested scrolling turned off so that the outer list
                // keeps the scroll. setPicAdapter gets the image count, and setItemRecyclerView
                // fills it with this post's images.
                RecyclerView recyclerView = holder.getView().findViewById(R.id.pic_recyclerview);
                recyclerView.setNestedScrollingEnabled(false);

                setPicAdapter(entity.getImages_path().size(), recyclerView);

                recyclerView.setHasFixedSize(true);
                recyclerView.setItemAnimator(new DefaultItemAnimator());

                setItemRecyclerView(recyclerView, position, entity);
                break;
            case TYPE_VIDEO:
                ImageView iv_video = holder.getView().findViewById(R.id.iv_video);
                // The thumbnail is a square half of Attribute.x on each side; for example, 1080
                // gives 540 by 540. The container gets the same width.
                ViewUtils.instance().setViewWH(iv_video, (int) (Attribute.x / 2.0F), (int) (Attribute.x / 2.0F));

                ViewUtils.instance().setViewW(holder.getView().findViewById(R.id.relative_video), (int) (Attribute.x / 2.0F));
                // Glide is skipped while the activity is finishing; the same guard is used in the
                // other image loads below.
                if (!_mActivity.isFinishing())
                    Glide.with(_mActivity).load((entity.getVideo_path())).into(iv_video);


                ImageView iv_start_video = holder.getView().findViewById(R.id.iv_start_video);
                // The tag carries the post to the click listener, which reads it back to get the
                // video path.
                iv_start_video.setTag(entity);
                iv_start_video.setOnClickListener(v -> {
                    MyChildBean bean = (MyChildBean) v.getTag();

                    // The floating window is flagged as playing and hidden before the external
                    // player opens; onResume reverses both.
                    FloatWindowManager.getInstance().setPlayVideo(true);
                    FloatWindowManager.getInstance().hide();
                    PictureSelector.create(_mActivity).externalPictureVideo(bean.getVideo_path());
                });
                break;
            default:
                break;
        }

        CircleImageView iv_head = (CircleImageView) holder.getView().findViewById(R.id.iv_head);
        TextView tv_name = (TextView) holder.getView().findViewById(R.id.tv_name);

        if (!_mActivity.isFinishing())
            Glide.with(_mActivity).load(entity.getUser_photourl()).apply(new RequestOptions().placeholder(R.drawable.icon_head_default)).into(iv_head);

        String is_follow = entity.getIs_follow();
        // The follow label shows only when is_follow is exactly "1".
        if (is_follow.equals("1")) {
            holder.setVisible(R.id.tv_is_focus, true);
        } else {
            holder.setVisible(R.id.tv_is_focus, false);
        }

        tv_name.setText(entity.getUser_name());

        LinearLayout line_view = (LinearLayout) holder.getView().findViewById(R.id.line_view);
        // The row body is as wide as Attribute.x minus 20 dp.
        ViewUtils.instance().setViewW(line_view, (int) Attribute.x - SizeUtils.dp2px(_mActivity, 20));

        txtStyle(holder, position);

        TextView tv_content = (TextView) holder.getView().findViewById(R.id.tv_content);
        // Empty content hides the text view rather than leaving a blank line.
        tv_content.setVisibility(entity.getContent().equals("") ? View.GONE : View.VISIBLE);
        holder.setText(R.id.tv_content, entity.getContent());

        holder.setText(R.id.tv_time, entity.getTime());

        TextView tv_comment = holder.getView().findViewById(R.id.tv_comment);
        TextView tv_like = holder.getView().findViewById(R.id.tv_like);
        TextView tv_sub = holder.getView().findViewById(R.id.tv_sub);

        LinearLayout line_comment = holder.getView().findViewById(R.id.line_comment);
        LinearLayout line_like = holder.getView().findViewById(R.id.line_like);
        LinearLayout line_sub = holder.getView().findViewById(R.id.line_sub);

        // Every click target is tagged with the row position, so the shared clickListener can tell
        // which post was tapped.
        line_comment.setTag(position);
        line_like.setTag(position);
        line_sub.setTag(position);
        line_view.setTag(position);

        line_comment.setOnClickListener(clickListener);
        line_like.setOnClickListener(clickListener);
        line_sub.setOnClickListener(clickListener);
        line_view.setOnClickListener(clickListener);

        // state fills the comment, like and share counters for this post.
        state(entity, tv_comment, tv_like, tv_sub);

        iv_head.setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            // Opens the profile page for the poster's user id, always starting at position 0.
            bundle.putInt("position", 0);
            bundle.putString("user_id", entity.getUser_id());
            ActivityGoUtils.getInstance().readyGo(_mActivity, MeInfoActive.class, bundle);
        });
    }

    /**
     * Uses the fold state stored per row in mTextStateList. The default of -1 means this row has
     * not been measured yet, so txtFold decides the fold; a stored value is applied as it is. The
     * expand/collapse click is set up again on every bind because rows are reused.
     */
    private void txtStyle(BaseAdapterHelper holder, int position) {
        TextView tv_content = (TextView) holder.getView().findViewById(R.id.tv_content);
        TextView tv_expand_or_collapse = (TextView) holder.getView().findViewById(R.id.tv_expand_or_collapse);

        int map = mTextStateList.get(position, -1);
        if (map == -1) {
            txtFold(tv_content, tv_expand_or_collapse, position);
        } else {
            setTxtFoldStatus(map, tv_expand_or_collapse, tv_content);
        }

        txtFoldClick(tv_expand_or_collapse, position, tv_content);
    }

    @Override
    protected void picOnUpdate(BaseAdapterHelper helper, String s, int i, List<String> images_path, MyChildBean entity) {
        ImageView iv_pic = helper.getView(R.id.iv_pic);
        setPicStyle(iv_pic, images_path.size());

        iv_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = i;
                PhotoToView((ArrayList<String>) entity.getImages_path(), position, FileUtil.IMGPATH, (ArrayList<String>) entity.getIamges_thumb());
            }
        });
        // Images fade in over 500 ms, with the default head icon shown while they load.
        if (!_mActivity.isFinishing())
            Glide.with(_mActivity)
                    .load(s)
                    .transition(new DrawableTransitionOptions().crossFade(500))
                    .apply(new RequestOptions().placeholder(R.drawable.icon_head_default))
                    .into(iv_pic);
    }
}
