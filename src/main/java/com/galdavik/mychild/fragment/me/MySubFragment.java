/*
 * Lists the posts the user has collected, one page at a time, in a pull-to-refresh list whose
 * adapter plumbing lives in BaseMySubFragment. A refresh resets the page counter to 0 and calls
 * initData(2). A load-more calls initData(3). Each call sends a myCollect request for the current
 * page. On success it advances the page, replaces or appends the beans, and rebuilds the adapter.
 * The base adapter calls childGetLayoutResId and childOnUpdate for each post, and
 * picGetLayoutResId and picOnUpdate for each image inside a picture post. Row buttons carry their
 * adapter position as a view tag, and the shared clickListener reads that tag to act on the
 * matching bean.
 */
package com.galdavik.mychild.fragment.me;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.classic.adapter.BaseAdapterHelper;
import com.google.gson.reflect.TypeToken;
import com.luck.picture.lib.PictureSelector;
import com.galdavik.lib.bean.MySubBean;
import com.galdavik.lib.request.HttpClient;
import com.galdavik.lib.util.ActivityGoUtils;
import com.galdavik.lib.util.Attribute;
import com.galdavik.lib.util.FileUtil;
import com.galdavik.lib.util.SizeUtils;
import com.galdavik.lib.util.ViewUtils;
import com.galdavik.lib.view.RecyclerViewLoaderMoreView;
import com.galdavik.lib.volley.MyRequest;
import com.galdavik.mychild.R;
import com.galdavik.mychild.activity.IndexActive;
import com.galdavik.mychild.activity.LoginActive;
import com.galdavik.mychild.activity.MeInfoActive;
import com.galdavik.mychild.activity.MyChildInfoActive;
import com.galdavik.mychild.basefragment.BaseMySubFragment;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MySubFragment extends BaseMySubFragment implements View.OnClickListener, OnRefreshLoadmoreListener {

    public static final String TAG = "MySubFragment";
    private SmartRefreshLayout swipeRefreshLayout;//刷新布局View
    private ImageView iv_not_pic;
    private TextView tv_tips;
    private FrameLayout frame_not_one;
    /**
     * Created on the first request and reused by every later page load. onDestroy stops it and
     * drops the reference.
     */
    private RequestQueue mQueue;

    public static MySubFragment newInstance() {
        Bundle args = new Bundle();
        MySubFragment fragment = new MySubFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public boolean showToolBar() {
        return true;
    }

    @Override
    public void initPresenter() {

    }

    @Override
    protected void initCurrView(View rootView) {
        swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        frame_not_one = rootView.findViewById(R.id.frame_not_one);
        iv_not_pic = rootView.findViewById(R.id.iv_not_pic);
        tv_tips = rootView.findViewById(R.id.tv_tips);

        swipeRefreshLayout.setRefreshFooter(new ClassicsFooter(_mActivity).setDrawableSize(20));//底部加载图标大小
        swipeRefreshLayout.setOnRefreshLoadmoreListener(this);//刷新事件监听
        // Triggers onRefresh, so the first page loads through the same path as a manual pull.
        swipeRefreshLayout.autoRefresh();//自动刷新

    }

    @Override
    protected void initSetting() {
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void initListener() {
        super.initListener();
    }

    /**
     * Called only for an empty first page. The next non-empty response hides this view again.
     */
    private void notData() {
        frame_not_one.setVisibility(View.VISIBLE);
        iv_not_pic.setImageResource(R.mipmap.not_bg3);
        tv_tips.setText(R.string.not_data);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fg_mychild_home;
    }

    @Override
    protected void getBundleExtras(Bundle extras) {

    }

    @Override
    protected void initLogic() {
        setTitle(R.string.my_sub);
        showBackButton(R.mipmap.icon_black_back);
    }

    @Override
    protected void immersionInit() {

    }



    /**
     * 请求网络
     *
     * @param type 2 为刷新，3 为加载更多
     */
    public void initData(int type) {
        // The page number sent is the counter as it stands before this response moves it on.
        JSONObject root = new JSONObject();
        try {
            root.put("action", "myCollect");//我的收藏
            root.put("page", getPage());
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            swipeRefreshLayout.finishLoadmore(false);
            return;
        }
        if (mQueue == null) {
            mQueue = Volley.newRequestQueue(_mActivity);
        }
        String url = "http://app-api.example/?version=v2&param=" + HttpClient.getUrlWithV2(root);
        Log.e(TAG, "url=" + url);
        MyRequest request = new MyRequest(url, new Response.Listener<String>() {
            public void onResponse(String response) {

                // Only result code 200 counts as success. Any other code ends both indicators with
                // a failed state, because either gesture may be in progress.
                if (jsonHandlerUtils.getResultCode(response) == 200) {

                    List<MySubBean> list = gson.fromJson(jsonHandlerUtils.toJsonArrayResult(response).toString(), new TypeToken<List<MySubBean>>() {
                    }.getType());//得到list列表
                    // The empty state is shown only when the list is empty from its first page. An
                    // empty later page just ends paging.
                    if (getPage() == 0 && list.size() < 1) {
                        notData();
                    }

                    // The counter advances on every successful response, including an empty one.
                    // Example: after a refresh it is 0; a reply with 10 posts is merged and it
                    // becomes 1, so the next load-more asks for page 1. If that reply is empty, it
                    // still moves to 2 and no more data is signalled.
                    setPage(getPage() + 1);
                    if (list.size() == 0) {
                        // Stops further load-more attempts until onRefresh calls resetNoMoreData.
                        swipeRefreshLayout.finishLoadmoreWithNoMoreData();
                        swipeRefreshLayout.finishRefresh();
                    } else {
                        frame_not_one.setVisibility(View.GONE);
                        // A type of 2 replaces the list with addNewBean. Types 1 and 3 append with
                        // addBean. Only type 3 finishes the load-more indicator; the other types
                        // finish the refresh indicator.
                        if (type == 1) {
                            swipeRefreshLayout.finishRefresh();
                            addBean(list);
                        } else if (type == 2) {//刷新
                            swipeRefreshLayout.finishRefresh();
                            addNewBean(list);
                        } else {//加载更多
                            addBean(list);
                            swipeRefreshLayout.finishLoadmore();
                        }
                        // The adapter is rebuilt after each merge so that the new beans are shown.
                        initAdapter();
                    }
                } else {//false表示加载失败
                    // statusErr receives the result code along with the index and login screens,
                    // and the server's description is then shown as a toast.
                    tipsUtils.statusErr(jsonHandlerUtils.getResultCode(response), IndexActive.class, LoginActive.class);
                    Toast.makeText(_mActivity, jsonHandlerUtils.toDescription(response), Toast.LENGTH_SHORT).show();
                    swipeRefreshLayout.finishRefresh(false);
                    swipeRefreshLayout.finishLoadmore(false);
                }


            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A network-level failure gets a generic message and also marks both indicators as
                // failed.
                Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
                swipeRefreshLayout.finishRefresh(false);
                swipeRefreshLayout.finishLoadmore(false);

            }
        });
        mQueue.add(request);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Compared with MySubBean.getType() after setType(), both to choose the row layout and to
     * choose the binding branch in childOnUpdate.
     */
    public final String TYPE_TXT = "1";
    public final String TYPE_PIC = "2";
    public final String TYPE_VIDEO = "3";

    @Override
    protected int childGetLayoutResId(MySubBean item) {//加载多布局
        item.setType();
        if (item != null && item.getType().equals(TYPE_TXT))
            return R.layout.item_mychild_public_txt;
        if (item != null && item.getType().equals(TYPE_PIC))
            return R.layout.item_mychild_public_pic;
        if (item != null && item.getType().equals(TYPE_VIDEO))
            return R.layout.item_mychild_public_vidoe;
        else
            return new RecyclerViewLoaderMoreView().getLayoutId();
    }


    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the adapter position stored in childOnUpdate. It indexes getBean(), so it
            // is valid only while that list matches the rows shown.
            int position = (int) v.getTag();
            switch (v.getId()) {
                case R.id.line_sub:
                    sub(position);
                    break;
                case R.id.line_like:
                    like(position);
                    break;
                case R.id.line_comment:
                    Bundle bd = new Bundle();
                    bd.putString("id", getBean().get(position).getId());
                    ActivityGoUtils.getInstance().readyGo(_mActivity, MyChildInfoActive.class, bd);
                    break;
                // The text area leads to the same detail screen as the comment button, keyed by
                // the post id.
                case R.id.line_view:
                    Bundle b = new Bundle();
                    b.putString("id", getBean().get(position).getId());
                    ActivityGoUtils.getInstance().readyGo(_mActivity, MyChildInfoActive.class, b);
                    break;
            }

        }
    };

    @Override
    protected void childOnUpdate(BaseAdapterHelper helper, final MySubBean item, int position) {


        // The type is computed again before switching, so this binding matches the layout that
        // childGetLayoutResId chose.
        item.setType();
        switch (item.getType()) {
            case TYPE_PIC:
                //添加展示图片的布局
                RecyclerView picRecyclerView = (RecyclerView) helper.getView().findViewById(R.id.pic_recyclerview);
                // Nested scrolling is turned off so swipes on the image grid scroll the outer
                // list. The grid is set up from the number of image paths.
                picRecyclerView.setNestedScrollingEnabled(false);
                setPicAdapter(item.getImages_path().size(), picRecyclerView);
                picRecyclerView.setHasFixedSize(true);
                picRecyclerView.setItemAnimator(new DefaultItemAnimator());
                setItemRecyclerView(picRecyclerView, position, item);
                break;
            case TYPE_VIDEO:
                ImageView iv_video = (ImageView) helper.getView().findViewById(R.id.iv_video);
                // The thumbnail is a square with a side of half Attribute.x, for example 540 by
                // 540 when Attribute.x is 1080. The video container gets the same width.
                ViewUtils.instance().setViewWH(iv_video, (int) (Attribute.x / 2f), (int) (Attribute.x / 2f));
                ViewUtils.instance().setViewW(helper.getView().findViewById(R.id.relative_video), (int) (Attribute.x / 2f));
                //设置视频展示
                if (!_mActivity.isFinishing()) {
                    Glide.with(_mActivity).load(item.getVideo_path()).into(iv_video);

                }


                //视频点击事件
                ImageView idv_video_start = (ImageView) helper.getView().findViewById(R.id.iv_start_video);
                // The bean is stored as the button's tag, and the listener reads it back to play
                // that post's video path.
                idv_video_start.setTag(item);
                idv_video_start.setOnClickListener(new android.view.View.OnClickListener() {
                    public void onClick(View view) {
                        MySubBean bean = (MySubBean) view.getTag();
                        PictureSelector.create(_mActivity).externalPictureVideo(bean.getVideo_path());
                    }
                });

                break;
            case TYPE_TXT:
                break;
        }
        CircleImageView iv_head = (CircleImageView) helper.getView().findViewById(R.id.iv_head);
        if (!_mActivity.isFinishing()) {
            Glide.with(_mActivity).load(item.getUser_photourl()).apply(new RequestOptions().placeholder(R.drawable.icon_head_default)).into(iv_head);
        }
        ((TextView) helper.getView().findViewById(R.id.tv_name)).setText(item.getUser_name());

        //文本展示
        LinearLayout line_view = (LinearLayout) helper.getView().findViewById(R.id.line_view);
        // The text block width is Attribute.x minus 20 dp converted to pixels.
        ViewUtils.instance().setViewW(line_view, (int) Attribute.x - SizeUtils.dp2px(_mActivity, 20f));
        //加载文本布局
        txtStyle(helper, position);

        ((TextView) helper.getView().findViewById(R.id.tv_content)).setVisibility(item.getContent().equals("") ? View.GONE : View.VISIBLE);
        helper.setText(R.id.tv_content, item.getContent());
        helper.setText(R.id.tv_time, item.getTime());
        TextView tv_comment = (TextView) helper.getView().findViewById(R.id.tv_comment);
        TextView tv_like = (TextView) helper.getView().findViewById(R.id.tv_like);
        TextView tv_sub = (TextView) helper.getView().findViewById(R.id.tv_sub);

        LinearLayout line_comment = (LinearLayout) helper.getView().findViewById(R.id.line_comment);
        LinearLayout line_like = (LinearLayout) helper.getView().findViewById(R.id.line_like);
        LinearLayout line_sub = (LinearLayout) helper.getView().findViewById(R.id.line_sub);
        // Tags and listeners are set on every bind because rows are recycled and the position a
        // view belongs to changes.
        line_comment.setTag(position);
        line_like.setTag(position);
        line_sub.setTag(position);
        line_view.setTag(position);
        line_comment.setOnClickListener(clickListener);
        line_like.setOnClickListener(clickListener);
        line_sub.setOnClickListener(clickListener);
        line_view.setOnClickListener(clickListener);

        // Fills the comment, like and collect views from the bean.
        state(item, tv_comment, tv_like, tv_sub);

        //跳转到个人详情
        iv_head.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View view) {
                Bundle bd = new Bundle();
                // Opens the profile of the post's author, passing user_id together with a fixed
                // position of 0.
                bd.putInt("position", 0);
                bd.putString("user_id", item.getUser_id());
                ActivityGoUtils.getInstance().readyGo(_mActivity, MeInfoActive.class, bd);
            }
        });

    }

    /**
     * Restores or computes the fold state of a post's text. mTextStateList holds one state per
     * adapter position, and -1 means none has been saved yet. In that case txtFold measures the
     * text. Otherwise the saved state is applied again, so a recycled row does not keep another
     * post's expanded or collapsed look. The toggle listener is attached in both cases.
     */
    private void txtStyle(BaseAdapterHelper helper, int position) {
        TextView tv_content = ((TextView) helper.getView().findViewById(R.id.tv_content));
        TextView tv_expand_or_collapse = ((TextView) helper.getView().findViewById(R.id.tv_expand_or_collapse));
//        判断状态，获取其状态
        int status = mTextStateList.get(position, -1);
        //普通状态，点击之后就是伸缩状态
        if (status == -1) {
            txtFold(tv_content, tv_expand_or_collapse, position);
        } else {
            //根据状态设置数据,其实就是代码恢复到没点击前的原始状态
            setTxtFoldStatus(status, tv_expand_or_collapse, tv_content);
        }
        //文字伸缩点击监听
        txtFoldClick(tv_expand_or_collapse, position, tv_content);

    }

    @Override
    protected void picOnUpdate(BaseAdapterHelper helper, final String img_url, final int position, final List<String> list, final MySubBean MySubBean) {
        ImageView imageView = helper.getView(R.id.iv_pic);
        setPicStyle(imageView, list.size());
        imageView.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View view) {
                PhotoToView((ArrayList<String>) MySubBean.getImages_path(), position, FileUtil.IMGPATH, (ArrayList<String>) MySubBean.getIamges_thumb());
            }
        });
        if (!_mActivity.isFinishing()) {
            // Fades the image in over 500 ms and shows the default icon while it loads.
            Glide.with(_mActivity).load(img_url).transition(new DrawableTransitionOptions().crossFade(500))
                    .apply(new RequestOptions().placeholder(R.drawable.icon_head_default))
                    .into(imageView);
        }
    }

    @Override
    protected int picGetLayoutResId(String url) {
        return R.layout.item_pic;
    }

    @Override
    public boolean onBackPressedSupport() {
        return super.onBackPressedSupport();
    }

    //上拉加载
    @Override
    public void onLoadmore(RefreshLayout refreshlayout) {
        // Appends the next page, using the counter left by the previous successful response.
        initData(3);
    }

    //下拉刷新
    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        //重置加载更多
        setPage(0);
        // Clears the no-more-data flag, so load-more works again after an earlier empty page.
        swipeRefreshLayout.resetNoMoreData();
        initData(2);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    @Override
    protected int initChildPicLayoutId() {
        return R.layout.item_pic;
    }

    @Override
    protected int initChildLayoutId() {
        return R.layout.item_mychild_home_txt;
    }

    @Override
    public void onDestroy() {
        // Stopping the shared queue keeps pending requests from being dispatched after the
        // fragment is gone. Their callbacks would otherwise touch views that no longer exist.
        if (mQueue != null) {
            mQueue.stop();
            mQueue = null;
        }
        super.onDestroy();
    }
}
