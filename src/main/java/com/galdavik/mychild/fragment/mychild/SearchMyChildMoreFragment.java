/*
 * Shows a paged keyword search over published posts, with each row laid out as text, pictures or
 * video according to the item's type code. The pull-to-refresh layout drives loading: refresh
 * resets the page to 0, calls cancel(), clears the no-more-data flag and searches again, while
 * load-more searches at the current page. searchData sends the keyword and page through a Volley
 * queue that is created on first use. On result code 200 it parses the posts, advances the page,
 * appends them and rebuilds the adapter. Rows are bound through the base class callbacks
 * childOnUpdate and picOnUpdate, and onDestroy stops and drops the queue.
 */
package com.galdavik.mychild.fragment.mychild;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.galdavik.mychild.basefragment.mychild.BaseChildSearchFragment;
import com.galdavik.mychild.floatwindow.FloatWindowManager;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchMyChildMoreFragment extends BaseChildSearchFragment implements OnRefreshLoadmoreListener {
    public static final String TAG = "SearchMyChildMoreFg";

    private SmartRefreshLayout swipeRefreshLayout;
    /**
     * Type codes compared with item.getType(); they are switch case labels in childOnUpdate, so
     * they must stay constant initializers.
     */
    public final String TYPE_TXT = "1";
    public final String TYPE_PIC = "2";
    public final String TYPE_VIDEO = "3";
    /**
     * Sent as "keyword"; empty until getBundleExtras copies the "key_word" intent extra, which is
     * null if the extra is absent.
     */
    private String mKeyWord = "";
    /**
     * Created lazily by searchData; after onDestroy nulls it, a later search would build a new
     * queue.
     */
    private RequestQueue mQueue;

    /**
     * The arguments bundle stays empty because the keyword is read from the host activity's
     * intent.
     */
    public static SearchMyChildMoreFragment newInstance() {
        Bundle args = new Bundle();
        SearchMyChildMoreFragment fragment = new SearchMyChildMoreFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // The queue exists only once searchData has run, hence the null check.
        if (mQueue != null) {
            mQueue.stop();
            mQueue = null;
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resuming marks no video as playing and shows the floating window again; the play button
        // does the reverse before opening the player.
        FloatWindowManager.getInstance().setPlayVideo(false);
        FloatWindowManager.getInstance().show();
    }

    @Override
    public void initPresenter() {

    }

    @Override
    protected void initCurrView(View view) {
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshLoadmoreListener(this);
        // autoRefresh fires onRefresh, which performs the first search; nothing else loads the
        // initial page.
        swipeRefreshLayout.autoRefresh();//触发自动刷新
    }

    @Override
    public void initToolBar() {
        super.initToolBar();
        setTitle("相关内容");

        showBackButton(R.mipmap.icon_black_back);
    }

    @Override
    protected void immersionInit() {

    }

    @Override
    protected void initSetting() {
    }

    @Override
    protected void initLogic() {

    }


    @Override
    protected void childOnUpdate(BaseAdapterHelper helper, final MyChildPublicBean item, final int position) {
        RecyclerView recyclerView;
        // The type must be set before it is read; childGetLayoutResId does the same.
        item.setType();
        switch (item.getType()) {
            case TYPE_TXT:
                //文字
                break;
            case TYPE_PIC:
                //图片
                recyclerView = helper.getView().findViewById(R.id.pic_recyclerview);
                recyclerView.setNestedScrollingEnabled(false);
                // The picture adapter is sized by the number of image paths on the item.
                setPicAdapter(item.getImages_path().size(), recyclerView);
                recyclerView.setHasFixedSize(true);
                recyclerView.setItemAnimator(new DefaultItemAnimator());

                setItemRecyclerView(recyclerView, position, item);
                break;
            case TYPE_VIDEO:
                //视频
                ImageView imageView = helper.getView().findViewById(R.id.iv_video);
                // Square thumbnail half of Attribute.x on each side, e.g. 1080 gives 540 by 540;
                // the container gets the same width.
                ViewUtils.instance().setViewWH(imageView,
                        (int) (Attribute.x / 2), (int) (Attribute.x / 2));
                View rlVideo = helper.getView().findViewById(R.id.relative_video);
                ViewUtils.instance().setViewW(rlVideo, (int) (Attribute.x / 2));
                // Glide loads are skipped once the activity is finishing.
                if (!_mActivity.isFinishing())
                    Glide.with(_mActivity).load(item.getVideo_path()).into(imageView);

                ImageView play = helper.getView().findViewById(R.id.iv_start_video);
                // The item travels as the view's tag, and the listener reads it back as a
                // MyChildBean to get the video path.
                play.setTag(item);
                play.setOnClickListener(v -> {

                    MyChildBean myChildBean = (MyChildBean) v.getTag();
                    FloatWindowManager.getInstance().setPlayVideo(true);
                    FloatWindowManager.getInstance().hide();
                    PictureSelector.create(_mActivity).externalPictureVideo(myChildBean.getVideo_path());
                });
                break;
            default:
                break;
        }
        CircleImageView ivHead = helper.getView().findViewById(R.id.iv_head);
        TextView tvName = helper.getView().findViewById(R.id.tv_name);
        if (!_mActivity.isFinishing())
            Glide.with(_mActivity).load(item.getUser_photourl()).apply(new RequestOptions().
                    placeholder(R.drawable.icon_head_default)).into(ivHead);
        // The follow indicator is always hidden in these search rows.
        helper.setVisible(R.id.tv_is_focus, false);
        tvName.setText(item.getUser_name());
        LinearLayout lineView = helper.getView().findViewById(R.id.line_view);
        // Width is Attribute.x minus 20 dp converted to pixels.
        ViewUtils.instance().setViewW(lineView, (int) Attribute.x - SizeUtils.dp2px(_mActivity, 20));


        txtStyle(helper, position);
        TextView textview_content = (TextView) helper.getView().findViewById(R.id.tv_content);
        // The content view is hidden only when the text is exactly empty.
        textview_content.setVisibility(item.getContent().equals("") ? View.GONE : View.VISIBLE);
        helper.setText(R.id.tv_content, item.getContent());
        helper.setText(R.id.tv_time, item.getTime());

        final TextView comment = helper.getView().findViewById(R.id.tv_comment);
        final TextView like = helper.getView().findViewById(R.id.tv_like);
        final TextView sub = helper.getView().findViewById(R.id.tv_sub);


        LinearLayout lineComment = helper.getView().findViewById(R.id.line_comment);
        LinearLayout lineLike = helper.getView().findViewById(R.id.line_like);
        LinearLayout lineSub = helper.getView().findViewById(R.id.line_sub);

        // Each clickable area carries its row position as the tag so the shared clickListener can
        // tell rows apart.
        lineComment.setTag(position);
        lineLike.setTag(position);
        lineSub.setTag(position);
        lineView.setTag(position);

        lineComment.setOnClickListener(clickListener);
        lineLike.setOnClickListener(clickListener);
        lineSub.setOnClickListener(clickListener);
        lineView.setOnClickListener(clickListener);

        state(item, comment, like, sub);

        ivHead.setOnClickListener(clickedView -> {
            Bundle bundle = new Bundle();
            // Opens the post author's profile, always passing position 0 and the author's user id.
            bundle.putInt("position", 0);
            bundle.putString("user_id", item.getUser_id());
            ActivityGoUtils.getInstance().readyGo(_mActivity, MeInfoActive.class, bundle);
        });

    }

    /**
     * Restores or initialises the expand/collapse state for a row's content: -1 from
     * mTextStateList means no state is stored for this position, so txtFold handles it. Otherwise
     * the stored status is reapplied, which keeps recycled views consistent. The toggle click is
     * rebound on every bind.
     */
    private void txtStyle(BaseAdapterHelper helper, int position) {
        TextView textview_content = (TextView) helper.getView().findViewById(R.id.tv_content);
        TextView tv_status = (TextView) helper.getView().findViewById(R.id.tv_expand_or_collapse);

        int foldStatus = mTextStateList.get(position, -1);
        if (foldStatus == -1) {
            txtFold(textview_content, tv_status, position);
        } else {
            setTxtFoldStatus(foldStatus, tv_status, textview_content);
        }

        txtFoldClick(tv_status, position, textview_content);
    }


    @Override
    protected int getLayoutRes() {
        return R.layout.ac_search_mychild_more;
    }

    @Override
    protected int initChildLayoutId() {
        return R.layout.item_mychild_public_txt;
    }

    /**
     * Chooses the row layout from the item's type code; a type matching none of the three codes
     * falls through to the load-more footer layout.
     */
    @Override
    protected int childGetLayoutResId(MyChildBean item) {
        item.setType();
        if (item != null && item.getType().equals(TYPE_TXT)) {
            return R.layout.item_mychild_public_txt;
        } else if (item != null && item.getType().equals(TYPE_PIC)) {
            return R.layout.item_mychild_public_pic;
        } else if (item != null && item.getType().equals(TYPE_VIDEO)) {
            return R.layout.item_mychild_public_vidoe;
        }
        // A fresh RecyclerViewLoaderMoreView is built only to read its layout id.
        return new RecyclerViewLoaderMoreView().getLayoutId();
    }

    @Override
    protected int initChildPicLayoutId() {
        return R.layout.item_pic;
    }

    @Override
    protected int picGetLayoutResId(String o) {
        return R.layout.item_pic;
    }

    /**
     * Sizes the image by how many pictures the post has and loads it with a 500 ms cross-fade.
     * Tapping opens PhotoToView over all image paths and thumbnails, starting at the tapped
     * position.
     */
    @Override
    protected void picOnUpdate(BaseAdapterHelper helper, final String str, final int position, final List<String> picList, final MyChildBean item) {
        final ImageView iv_pic = (ImageView) helper.getView(R.id.iv_pic);
        setPicStyle(iv_pic, picList.size());

        iv_pic.setOnClickListener(view -> PhotoToView((ArrayList) (item.getImages_path()), position, FileUtil.IMGPATH,
                (ArrayList) item.getIamges_thumb()));
        if (!_mActivity.isFinishing())
            Glide.with(_mActivity).load(str).transition(new DrawableTransitionOptions().crossFade(500)).apply(new RequestOptions().
                    placeholder(R.drawable.icon_head_default)).into(iv_pic);
    }

    @Override
    public boolean showToolBar() {
        return true;
    }

    @Override
    protected void getBundleExtras(Bundle extras) {
        // Reads from the activity's intent, not from this fragment's arguments.
        mKeyWord = _mActivity.getIntent().getStringExtra("key_word");
    }

    /**
     * Requests one page of results for mKeyWord at getPage(); every path ends both refresh and
     * load-more indicators so neither gesture stays spinning.
     */
    private void searchData() {
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("action", "worksSearch");
            jsonParams.put("keyword", mKeyWord);
            // The role is always sent as "-1".
            jsonParams.put("role", "-1");
            jsonParams.put("page", getPage());

        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtils.show(R.string.unknown_error);
            swipeRefreshLayout.finishRefresh();
            swipeRefreshLayout.finishLoadmore();
            return;
        }
        if (mQueue == null) {
            mQueue = Volley.newRequestQueue(_mActivity);
        }
        // The whole JSON object is encoded by HttpClient.getUrlWithV2 into the param query value.
        String url = "http://api.service.example/?version=v2&param=" + HttpClient.getUrlWithV2(jsonParams);
        Log.e(TAG, "url=" + url);
        mQueue.add(new MyRequest(url,
                response -> {
                    // Only code 200 is parsed; any other code shows the server's description
                    // toast.
                    if (jsonHandlerUtils.getResultCode(response) == 200) {
                        String jsonArray = jsonHandlerUtils.toJsonArrayResult(response).toString();
                        List<MyChildPublicBean> publishBeans = gson.fromJson(
                                jsonArray,
                                new TypeToken<List<MyChildPublicBean>>() {
                                }.getType());
                        // An empty page ends paging: the page is not advanced, the adapter is not
                        // rebuilt and load-more is marked exhausted.
                        if (publishBeans.size() < 1) {    //无数据
                            swipeRefreshLayout.finishRefresh();
                            swipeRefreshLayout.finishLoadmoreWithNoMoreData();
                            return;
                        } else {
                            // The page advances only after a non-empty result, e.g. refresh sets
                            // 0, success makes it 1, and the next load-more requests page 1.
                            setPage(getPage() + 1);//页数加1
                        }
                        addBean(publishBeans);
                        initAdapter();
                    } else {
                        ToastUtils.show(jsonHandlerUtils.toDescription(response));
                    }
                    // Both indicators are finished regardless of whether a refresh or a load-more
                    // started the request.
                    swipeRefreshLayout.finishRefresh();
                    swipeRefreshLayout.finishLoadmore();
                },
                error -> {
                    ToastUtils.show(R.string.unknown_error);
                    swipeRefreshLayout.finishRefresh();
                    swipeRefreshLayout.finishLoadmore();
                }
        ));
    }


    @Override
    public void onLoadmore(RefreshLayout refreshLayout) {
        // Load-more keeps the current page and list, so results are appended.
        searchData();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // The page is reset before searching so the refresh starts from the first page.
        // resetNoMoreData re-enables load-more after an earlier empty page had disabled it.
        setPage(0);
        cancel();
        swipeRefreshLayout.resetNoMoreData();
        searchData();
    }


}
