/*
 * Shows one posted work with its paged comments, and lets the user like, collect, comment on,
 * reply to, share, pin, change the privacy of, delete or report it. On start the work id is read
 * from the host activity's intent, then autoRefresh leads to onRefresh, which clears the comment
 * list, resets page to 0 and calls initData. Each initData response replaces myChildInfoBean and
 * appends its comments; the first one also builds the list header and fills it through initValue.
 * Every server call builds a JSON action, turns it into the request URL through HttpClient and
 * posts it on one lazily built Volley queue; success handlers then patch myChildInfoBean and
 * redraw the counters through state().
 */
package com.galdavik.mychild.fragment.mychild;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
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
import com.classic.adapter.CommonRecyclerAdapter;
import com.google.gson.reflect.TypeToken;
import com.luck.picture.lib.PictureSelector;
import com.galdavik.lib.base.BaseMvpFragment;
import com.galdavik.lib.bean.CommentBean;
import com.galdavik.lib.bean.MyChildInfoBean;
import com.galdavik.lib.manage.UserManage;
import com.galdavik.lib.request.HttpClient;
import com.galdavik.lib.util.ActivityGoUtils;
import com.galdavik.lib.util.Attribute;
import com.galdavik.lib.util.FileUtil;
import com.galdavik.lib.util.SizeUtils;
import com.galdavik.lib.util.SysTemUtils;
import com.galdavik.lib.util.ToastUtils;
import com.galdavik.lib.util.ViewUtils;
import com.galdavik.lib.volley.MyRequest;
import com.galdavik.mychild.R;
import com.galdavik.mychild.activity.IndexActive;
import com.galdavik.mychild.activity.LoginActive;
import com.galdavik.mychild.activity.MeInfoActive;
import com.galdavik.mychild.dialog.ReportDialog;
import com.galdavik.mychild.floatwindow.FloatWindowManager;
import com.galdavik.mychild.photoPick.PhotoPagerConfig;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes its own clicks (bottom bar, list header and popup menu items) through a single onClick
 * switch on view ids, and pull-to-refresh and load-more through the SmartRefreshLayout listener.
 */
public class MyChildInfoFragment extends BaseMvpFragment
        implements View.OnClickListener, OnRefreshLoadmoreListener {

    /**
     * Tag for every Log.e call here, including the request URLs.
     */
    public static final String TAG = "MyChildInfoFragment";
    private CircleImageView iv_head;
    private TextView tv_name;
    private TextView tv_time;
    private TextView tv_content;
    private TextView tv_expand_or_collapse;
    private ImageView iv_video;
    private ImageView iv_start_video;
    private RecyclerView pic_recyclerview;
    private TextView tv_like;
    private TextView tv_comment;
    private TextView tv_sub;
    private TextView tv_share;
    private LinearLayout line_like;
    private LinearLayout line_comment;
    private LinearLayout line_sub;
    private LinearLayout line_share;
    private LinearLayout line_comment_view;
    private LinearLayout frame_comment_view;
    private EditText edit_comment;
    private Button btn_send_comment;
    private TextView tv_not_comment;
    private MyChildInfoFragment.CommentAdapter commentAdapter;
    private ListView comment_listview;
    /**
     * Author menu popup; onClick dismisses it after pin, privacy or delete, so it is only set once
     * menuPopupWindow has run.
     */
    PopupWindow window;
    /**
     * Report popup for other users' works; onClick dismisses it when the report item is tapped.
     */
    PopupWindow reportWindow;
    /**
     * Delete popup for one of the user's own comments; onClick dismisses it after calling
     * commentDel.
     */
    PopupWindow commentWindow;
    /**
     * Built anew on each report tap; report() attaches its item listener and worksComplain
     * dismisses it on success.
     */
    ReportDialog reportDialog;

    /**
     * Fold states for the post text: NOT_OVERFLOW means it fits within MAX_LINE_COUNT lines and
     * has no toggle, while COLLAPSED and EXPANDED alternate through txtFoldClick.
     */
    protected final int STATE_NOT_OVERFLOW = 1;
    protected final int STATE_COLLAPSED = 2;
    protected final int STATE_EXPANDED = 3;
    protected final int MAX_LINE_COUNT = 3;
    protected final int STATE_UNKNOW = -1;
    /**
     * Compared with works.getType() in infoState to pick the text-only, picture grid or video
     * layout.
     */
    public final String TYPE_TXT = "1";
    public final String TYPE_PIC = "2";
    public final String TYPE_VIDEO = "3";
    /**
     * Stays STATE_UNKNOW until the pre-draw check in txtFold has measured the text, so a toggle
     * before then does nothing.
     */
    protected int mState = STATE_UNKNOW;

    private SmartRefreshLayout swipeRefreshLayout;
    /**
     * Starts empty and is replaced whole by each worksDetail response; the like, collect and
     * comment handlers edit its works fields in place between loads.
     */
    private MyChildInfoBean myChildInfoBean = new MyChildInfoBean();
    /**
     * mWorksId comes from the activity intent and goes into every request; mCommentMsg holds the
     * trimmed text read when send is tapped.
     */
    private String mWorksId, mCommentMsg;
    private InputMethodManager imm;
    /**
     * Height hidden below the visible window frame, worked out again on each global layout pass.
     */
    private int mSoftInputHeight = 0;
    /**
     * Empty for a top-level comment, or the id of the comment being replied to; sendComment sends
     * it as works_comment_id.
     */
    private String mWorksCommentId = "";
    /**
     * Index of the next comment page to ask for; it goes up only when a page returns comments and
     * goes back to 0 on refresh or after a posted comment.
     */
    private int page = 0;
    
    /**
     * Holds the comments of every page loaded since the last clear; CommentAdapter reads it
     * directly for its count and rows.
     */
    private List<CommentBean> commentBeanList = new ArrayList<>();

    public List<CommentBean> getCommentBeanList() {
        return commentBeanList;
    }

    /**
     * Appends rather than replaces, so pages build up; a refresh has to call cancleCommentBeanList
     * first or page 0 would show twice.
     */
    public void setCommentBeanList(List<CommentBean> commentBeanList) {
        this.commentBeanList.addAll(commentBeanList);
    }
    
    /**
     * Empties the shared list and, once the adapter exists, tells the ListView so the old rows go
     * before the new page arrives.
     */
    public void cancleCommentBeanList() {
        commentBeanList.clear();
        if (commentAdapter != null) {
            commentAdapter.notifyDataSetChanged();
        }
    }

    private RequestQueue mRequestQueue;

    /**
     * Built on first use from the application context; onDestroy stops it and clears the field,
     * after which a later call here would build a new queue.
     */
    private RequestQueue requestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(_mActivity.getApplicationContext());
        }
        return mRequestQueue;
    }
    
    /**
     * The arguments stay empty; the work id is read from the host activity's intent in initBundel
     * instead.
     */
    public static MyChildInfoFragment newInstance() {
        Bundle args = new Bundle();
        MyChildInfoFragment fragment = new MyChildInfoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void getBundleExtras(Bundle extras) {

    }

    @Override
    protected int getLayoutRes() {
        return R.layout.ac_mychild_info;
    }

    @Override
    public void initPresenter() {
    }

    @Override
    protected void initView(View view) {
        // The id has to be read before init() starts the first load, and each bottom-bar view has
        // to be found before initListener puts handlers on them.
        initBundel();

        swipeRefreshLayout = (SmartRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        comment_listview = (ListView) view.findViewById(R.id.comment_listview);
        line_like = view.findViewById(R.id.line_like);
        line_comment = view.findViewById(R.id.line_comment);
        line_sub = view.findViewById(R.id.line_sub);
        line_share = view.findViewById(R.id.line_share);
        line_comment_view = view.findViewById(R.id.line_comment_view);
        frame_comment_view = view.findViewById(R.id.frame_comment_view);
        edit_comment = view.findViewById(R.id.edit_comment);
        btn_send_comment = view.findViewById(R.id.btn_send_comment);
        tv_like = view.findViewById(R.id.tv_like);
        tv_comment = view.findViewById(R.id.tv_comment);
        tv_sub = view.findViewById(R.id.tv_sub);
        tv_share = view.findViewById(R.id.tv_share);

        swipeRefreshLayout.setRefreshFooter(new ClassicsFooter(_mActivity).setDrawableSize(20));
        // A static setter, so the header builder is set for SmartRefreshLayout as a whole rather
        // than for this one layout.
        SmartRefreshLayout.setDefaultRefreshHeaderCreater((context, layout) -> {
            //开始设置 全局的 Header构建器
            layout.setPrimaryColorsId(R.color.theme, android.R.color.white);//设置主题颜色

            return new ClassicsHeader(context);//指定为经典Header，默认是 贝塞尔雷达Header
        });

        init();
        // Logs the device model under TAG.
        Log.e(TAG, "手机型号：" + SysTemUtils.getSystemModel());
    }

    /**
     * Listeners go on before autoRefresh so the refresh it starts reaches onRefresh, which does
     * the first load.
     */
    private void init() {
        initListener();
        swipeRefreshLayout.autoRefresh();
    }

    private void initBundel() {
        // Reads the work id under key "id"; if the extra is missing mWorksId is null, and
        // JSONObject.put with a null value leaves works_id out of each request.
        mWorksId = _mActivity.getIntent().getStringExtra("id");
    }

    /**
     * Redraws the like and collect icons and colours plus the three counter labels from
     * myChildInfoBean. A flag of "0" draws the default icon in grey; any other value draws the
     * active icon in the theme colour. Call it after any change to these works fields.
     */
    private void state() {
        if (myChildInfoBean.getWorks().getIs_like().equals("0")) {
            Drawable drawable = ContextCompat.getDrawable(_mActivity, R.mipmap.icon_mychild_info_like_default);
            tv_like.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            tv_like.setTextColor(ContextCompat.getColor(_mActivity, R.color.c_636361));
        } else {
            Drawable drawable = ContextCompat.getDrawable(_mActivity, R.mipmap.icon_mychild_info_like);
            tv_like.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            tv_like.setTextColor(ContextCompat.getColor(_mActivity, R.color.theme));
        }

        if (myChildInfoBean.getWorks().getIs_collect().equals("0")) {
            Drawable drawable = ContextCompat.getDrawable(_mActivity, R.mipmap.icon_mychild_info_sub_default);
            tv_sub.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            tv_sub.setTextColor(ContextCompat.getColor(_mActivity, R.color.c_636361));
        } else {
            Drawable drawable = ContextCompat.getDrawable(_mActivity, R.mipmap.icon_mychild_info_sub);
            tv_sub.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            tv_sub.setTextColor(ContextCompat.getColor(_mActivity, R.color.theme));
        }

        // Labels read comment, like and collect with the count in brackets, for example 喜欢(12) for
        // twelve likes.
        tv_comment.setText("评论(" + myChildInfoBean.getWorks().getComment_number() + ")");
        tv_like.setText("喜欢(" + myChildInfoBean.getWorks().getLike_number() + ")");
        tv_sub.setText("收藏(" + myChildInfoBean.getWorks().getCollect_number() + ")");
    }

    /**
     * Asks for one page of the work detail; a single response carries both the works fields and
     * that page's comments.
     */
    private void initData() {
        JSONObject json = new JSONObject();
        try {
            json.put("action", "worksDetail");
            json.put("works_id", mWorksId);
            json.put("page", page);
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            swipeRefreshLayout.finishLoadmore();
            swipeRefreshLayout.finishRefresh();
            return;
        }

        RequestQueue queue = requestQueue();
        // HttpClient.getUrlWithV2 turns the JSON into the param query value; every action here
        // builds its URL the same way.
        String paramV2 = HttpClient.getUrlWithV2(json);
        String url = "https://mychild.example/?version=v2&param=" + paramV2;
        Log.e(TAG, "url=" + url);
        MyRequest myRequest = new MyRequest(url,
                response -> {
                    // Only a result code of 200 counts as success; any other code shows the
                    // server's description and marks the load-more as failed.
                    if (jsonHandlerUtils.getResultCode(response) == 200) {
                        Type objType = new TypeToken<MyChildInfoBean>() {
                        }.getType();
                        JSONObject jsonObject = jsonHandlerUtils.toJsonObjectResult(response);
                        // Parsing replaces the whole bean, so counters changed locally are
                        // overwritten by the server's values on each page.
                        myChildInfoBean = gson.fromJson(jsonObject.toString(), objType);

                        // Appends; onRefresh and sendComment clear the list before they ask for
                        // page 0.
                        setCommentBeanList(myChildInfoBean.getComment());

                        //初始化评论列表
                        initComment();
                        swipeRefreshLayout.finishLoadmore();
                        swipeRefreshLayout.finishRefresh();
                        // The toolbar menu button is set only on the first page. Its handler reads
                        // myChildInfoBean at tap time, so it sees the latest page's works data;
                        // the work's author gets the edit menu and anyone else the report popup,
                        // with the numeric user id made a string by + "" to compare with user_id.
                        if (page == 0) {
                            setRightImage(R.mipmap.icon_play_menu, (View view) -> {
                                if (myChildInfoBean.getWorks().getUser_id().equals(UserManage.instance().getUserBean().getId() + "")) {
                                    menuPopupWindow(view);
                                } else {
                                    reportPopupWindow(view);
                                }
                            });
                        }

                        // Example: page 0 returns 10 comments, so page becomes 1; load-more then
                        // asks for page 1, which returns none, so the footer shows no more data
                        // and page stays at 1.
                        if (myChildInfoBean.getComment().size() < 1) {
                            swipeRefreshLayout.finishLoadmoreWithNoMoreData();
                        } else {
                            page++;
                        }
                    } else {
                        ToastUtils.show(jsonHandlerUtils.toDescription(response));
                        // finishLoadmore(false) ends the load as failed; page is unchanged, so a
                        // retry asks for the same page again.
                        swipeRefreshLayout.finishLoadmore(false);
                        swipeRefreshLayout.finishRefresh();
                    }
                },
                error -> {
                    ToastUtils.show(R.string.unknown_error);
                    swipeRefreshLayout.finishLoadmore(false);
                    swipeRefreshLayout.finishRefresh();
                });
        queue.add(myRequest);
    }

    /**
     * Fills the list header once, right after headView has created its views; called any earlier
     * it would meet null fields.
     */
    private void initValue() {

        setTxtFoldStatus(-1, tv_expand_or_collapse, tv_content);
        // Registers a one-shot pre-draw check; because it runs at the next draw, it measures
        // tv_content after the text set below has been laid out.
        txtFold(tv_content, tv_expand_or_collapse);
        // While mState is still STATE_UNKNOW this call changes nothing; the toggle only acts once
        // txtFold has set COLLAPSED or EXPANDED.
        txtFoldClick(tv_expand_or_collapse, tv_content);
        // Glide requests are skipped while the activity is finishing; the avatar falls back to the
        // default head drawable while loading.
        if (!_mActivity.isFinishing()) {
            Glide.with(_mActivity).load(myChildInfoBean.getWorks().getUser_photourl())
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.icon_head_default))
                    .into(iv_head);
        }
        tv_name.setText(myChildInfoBean.getWorks().getUser_name());
        tv_content.setText(myChildInfoBean.getWorks().getContent());
        tv_time.setText(myChildInfoBean.getWorks().getTime());

        // Glide is given the video path as the source for the iv_video preview, with the same
        // placeholder and the same finishing check.
        if (!_mActivity.isFinishing()) {
            Glide.with(_mActivity).load(myChildInfoBean.getWorks().getVideo_path())
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.icon_head_default))
                    .into(iv_video);
        }
        // Counters first, then content visibility and the media layout.
        state();
        infoState();
    }

    /**
     * setType() is called before getType(), so the type read here depends on that call having run
     * on the current works object. Empty content hides the text view; only the picture type builds
     * the image grid, and a type outside the three constants leaves the views as inflated.
     */
    private void infoState() {
        myChildInfoBean.getWorks().setType();
        String type = myChildInfoBean.getWorks().getType();
        if (myChildInfoBean.getWorks().getContent().equals("")) {
            tv_content.setVisibility(View.GONE);
        }
        switch (type) {
            case TYPE_TXT:
                pic_recyclerview.setVisibility(View.GONE);
                iv_video.setVisibility(View.GONE);
                iv_start_video.setVisibility(View.GONE);
                break;
            case TYPE_PIC:
                pic_recyclerview.setVisibility(View.VISIBLE);
                iv_video.setVisibility(View.GONE);
                iv_start_video.setVisibility(View.GONE);
                initPic();
                break;
            case TYPE_VIDEO:
                pic_recyclerview.setVisibility(View.GONE);
                iv_video.setVisibility(View.VISIBLE);
                iv_start_video.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    protected void immersionInit() {}

    @Override
    protected void initLogic() {
        setTitle("动态正文");
        showBackButton(R.mipmap.icon_black_back);
    }

    /**
     * Wires the bottom bar, the comment overlay, the send button and the refresh listener, all
     * once per view creation.
     */
    private void initListener() {
        line_like.setOnClickListener(this);
        line_comment.setOnClickListener(this);
        line_sub.setOnClickListener(this);
        line_share.setOnClickListener(this);
        frame_comment_view.setOnClickListener(this);
        btn_send_comment.setOnClickListener(this);
        swipeRefreshLayout.setOnRefreshLoadmoreListener(this);
        // Scroll the comment bar above the soft keyboard when it is shown
        frame_comment_view.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            // r gets the visible window frame, and the root height minus its bottom is the height
            // covered below it. Example: a root height of 2000 and r.bottom of 1200 give 800,
            // above the 100 threshold, so the bar scrolls up by 800; when the gap is 100 or less
            // the scroll goes back to 0.
            Rect r = new Rect();
            frame_comment_view.getWindowVisibleDisplayFrame(r);
            mSoftInputHeight = frame_comment_view.getRootView().getHeight() - r.bottom;
            if (mSoftInputHeight > 100) {
                frame_comment_view.scrollTo(0, mSoftInputHeight);
            } else {
                frame_comment_view.scrollTo(0, 0);
            }
        });

        // Tapping the comment overlay hides the keyboard, drops the draft and hides the overlay;
        // mWorksCommentId is left as is and is set again on the next open.
        line_comment_view.setOnClickListener(v -> {
            closeSoftInput();
            edit_comment.setText("");
            line_comment_view.setVisibility(View.GONE);
        });
    }

    /**
     * Focus has to be turned back on because closeSoftInput turns it off, and the cursor goes to
     * the end of any text already there. imm is kept so closeSoftInput can hide the keyboard;
     * before the first open it is null and closing only drops focus.
     */
    private void openSoftInput() {
        edit_comment.setFocusable(true);
        edit_comment.setFocusableInTouchMode(true);
        edit_comment.requestFocus();
        edit_comment.setSelection(edit_comment.getText().toString().length());
        imm = (InputMethodManager) _mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(edit_comment, InputMethodManager.SHOW_FORCED);
    }

    private void closeSoftInput() {
        edit_comment.setFocusable(false);
        edit_comment.setFocusableInTouchMode(false);
        if (imm != null) {
            imm.hideSoftInputFromWindow(edit_comment.getWindowToken(), 0);
        }
    }

    @Override
    public boolean showToolBar() {
        return true;
    }
    
    @Override
    public void initToolBar() {
        super.initToolBar();
    }

    /**
     * Applies a fold state to the text and its toggle label (收起 to collapse, 全文 for full text).
     * Any value other than the three constants, such as the -1 from initValue, matches no case and
     * leaves both views unchanged.
     */
    protected void setTxtFoldStatus(int state, TextView txtStatus, TextView txtDesc) {
        switch (state) {
            case STATE_EXPANDED:
                txtDesc.setMaxLines(Integer.MAX_VALUE);
                txtStatus.setVisibility(View.VISIBLE);
                txtStatus.setText("收起");
                break;
            case STATE_COLLAPSED:
                txtDesc.setMaxLines(MAX_LINE_COUNT);
                txtStatus.setVisibility(View.VISIBLE);
                txtStatus.setText("全文");
                break;
            case STATE_NOT_OVERFLOW:
                txtStatus.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Flips between the two foldable states and records the new one in mState; from NOT_OVERFLOW
     * or UNKNOW nothing happens, and for NOT_OVERFLOW the toggle is hidden anyway.
     */
    protected void txtFoldClick(TextView txtStatus, TextView txtDesc) {
        if (mState == STATE_COLLAPSED) {
            txtDesc.setMaxLines(Integer.MAX_VALUE);
            txtStatus.setText("收起");
            mState = STATE_EXPANDED;
        } else if (mState == STATE_EXPANDED) {
            txtDesc.setMaxLines(MAX_LINE_COUNT);
            txtStatus.setText("全文");
            mState = STATE_COLLAPSED;
        }
    }

    /**
     * Decides once per registration whether the text needs folding, and sets mState to match.
     */
    protected void txtFold(TextView tv_content, TextView txtStatus) {
        tv_content.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // The listener removes itself first so it runs once; if it stayed, every
                        // later frame would see more than three lines after an expand and collapse
                        // the text again.
                        tv_content.getViewTreeObserver().removeOnPreDrawListener(this);
                        int lineCount = tv_content.getLineCount();

                        // Example: text laid out on 5 lines is over 3, so it is cut to 3 lines
                        // with the 全文 toggle shown; 3 lines or fewer hides the toggle. Returning
                        // true lets this draw go ahead.
                        if (lineCount > MAX_LINE_COUNT) {
                            tv_content.setMaxLines(MAX_LINE_COUNT);
                            txtStatus.setVisibility(View.VISIBLE);
                            txtStatus.setText("全文");
                            mState = STATE_COLLAPSED;
                        } else {
                            txtStatus.setVisibility(View.GONE);
                            mState = STATE_NOT_OVERFLOW;
                        }
                        return true;
                    }
                });
    }

    /**
     * Nested scrolling is off so the grid moves with the ListView header rather than scrolling by
     * itself.
     */
    private void initPic() {

        pic_recyclerview.setNestedScrollingEnabled(false);
        // The layout is picked from the number of full-size paths, while the cells come from the
        // thumbnail list in setItemRecyclerView.
        setPicAdapter(myChildInfoBean.getWorks().getImages_path().size(), pic_recyclerview);
        pic_recyclerview.setHasFixedSize(true);
        pic_recyclerview.setItemAnimator(new DefaultItemAnimator());
        setItemRecyclerView(pic_recyclerview, myChildInfoBean);
    }

    /**
     * On the first successful load it creates the adapter, adds the header and fills it; later
     * loads only notify the adapter, so header fields are not filled again. The no-comment notice
     * is only shown on that first build, and sendComment hides it.
     */
    private void initComment() {
        if (commentAdapter == null) {
            commentAdapter = new MyChildInfoFragment.CommentAdapter();
            comment_listview.setAdapter(commentAdapter);
            headView();
            initValue();

            if (myChildInfoBean.getComment().size() < 1) {
                tv_not_comment.setVisibility(View.VISIBLE);
            }
        } else {
            commentAdapter.notifyDataSetChanged();
        }
    }

    private void headView() {
        // Returns early without an activity, which leaves every header field null.
        if (_mActivity == null) {
            return;
        }
        View view = LayoutInflater.from(_mActivity).inflate(R.layout.item_mychild_info, null);

        iv_head = view.findViewById(R.id.iv_head);
        tv_name = view.findViewById(R.id.tv_name);
        tv_time = view.findViewById(R.id.tv_time);
        tv_content = view.findViewById(R.id.tv_content);
        tv_expand_or_collapse = view.findViewById(R.id.tv_expand_or_collapse);
        iv_video = view.findViewById(R.id.iv_video);
        iv_start_video = view.findViewById(R.id.iv_start_video);
        pic_recyclerview = view.findViewById(R.id.pic_recyclerview);
        tv_not_comment = view.findViewById(R.id.tv_not_comment);

        iv_start_video.setOnClickListener(this);
        tv_expand_or_collapse.setOnClickListener(this);
        iv_head.setOnClickListener(this);

        // The header sits above the comment rows and scrolls with them; it is added right after
        // setAdapter in initComment.
        comment_listview.addHeaderView(view);
    }

    @Override
    public void onLoadmore(RefreshLayout refreshlayout) {
        // Uses the current page value, which the last successful load has already moved on.
        initData();
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        // Resetting no-more-data lets the footer load again after an earlier end of list; the list
        // is cleared before page 0 is asked for so setCommentBeanList does not append duplicates.
        swipeRefreshLayout.resetNoMoreData();
        //清空评论列表
        cancleCommentBeanList();
        page = 0;
        initData();
    }

    /**
     * Draws commentBeanList rows below the list header; positions here count comment rows only, as
     * the ListView keeps the header apart from this adapter.
     */
    class CommentAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return MyChildInfoFragment.this.getCommentBeanList().size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // The ViewHolder is kept as the row tag so recycled rows skip findViewById.
            MyChildInfoFragment.CommentAdapter.ViewHolder vh;
            if (convertView == null) {
                convertView = LayoutInflater.from(MyChildInfoFragment.this._mActivity).inflate(R.layout.item_mychild_comment, parent, false);
                vh = new MyChildInfoFragment.CommentAdapter.ViewHolder(convertView);
                convertView.setTag(vh);
            } else {
                vh = (MyChildInfoFragment.CommentAdapter.ViewHolder) convertView.getTag();
            }
            // Every listener below is set again on each bind, so a recycled row always acts on the
            // comment it now shows.
            CommentBean commentBean = MyChildInfoFragment.this.getCommentBeanList().get(position);
            if (!MyChildInfoFragment.this._mActivity.isFinishing()) {
                Glide.with(MyChildInfoFragment.this._mActivity).load(commentBean.getUser_one_photourl())
                        .apply(new RequestOptions()
                                .placeholder(R.drawable.icon_head_default))
                        .into(vh.iv_head);
            }
            vh.tv_name.setText(commentBean.getUser_one_name());
            vh.tv_reply_name.setText(commentBean.getUser_two_name());
            vh.tv_comment_msg.setText(commentBean.getContent());
            vh.tv_time.setText(commentBean.getTime());
            setState(vh.tv_name, vh.tv_reply, vh.tv_reply_name, commentBean);

            // Tapping a row starts a reply: the comment id becomes the reply target and the hint
            // becomes 回复 (reply) plus the author's name. Logged-out users go to the login screen
            // instead.
            convertView.setOnClickListener(v -> {
                if (!UserManage.instance().isLogin()) {
                    ActivityGoUtils.getInstance().readyGo(MyChildInfoFragment.this._mActivity, LoginActive.class);
                    return;
                }
                mWorksCommentId = commentBean.getId();
                line_comment_view.setVisibility(View.VISIBLE);
                edit_comment.setHint("回复 " + commentBean.getUser_one_name());
                openSoftInput();
            });
            convertView.setOnLongClickListener(v -> {
                // Only the comment's author gets the delete popup; the logged-in numeric id is
                // compared with the comment's string id read through Integer.valueOf. Returning
                // false leaves the long press unconsumed.
                if (UserManage.instance().getUserBean().getId() == Integer.valueOf(commentBean.getUser_one_id())) {
                    commentPopupWindow(v, commentBean);
                }
                return false;
            });

            // Avatar and author name open the commenter's profile, and the reply name opens the
            // profile of the user replied to; each passes position 0 with the user_id.
            vh.iv_head.setOnClickListener(v -> {
                Bundle bundle = new Bundle();
                bundle.putInt("position", 0);
                bundle.putString("user_id", commentBean.getUser_one_id());
                ActivityGoUtils.getInstance().readyGo(MyChildInfoFragment.this._mActivity, MeInfoActive.class, bundle);
            });
            vh.tv_reply_name.setOnClickListener(v -> {
                Bundle bundle = new Bundle();
                bundle.putInt("position", 0);
                bundle.putString("user_id", commentBean.getUser_two_id());
                ActivityGoUtils.getInstance().readyGo(MyChildInfoFragment.this._mActivity, MeInfoActive.class, bundle);
            });
            vh.tv_name.setOnClickListener(v -> {
                Bundle bundle = new Bundle();
                bundle.putInt("position", 0);
                bundle.putString("user_id", commentBean.getUser_one_id());
                ActivityGoUtils.getInstance().readyGo(MyChildInfoFragment.this._mActivity, MeInfoActive.class, bundle);
            });

            return convertView;
        }

        /**
         * Holds a row's views, found once per inflated row.
         */
        class ViewHolder {
            CircleImageView iv_head;
            TextView tv_name;
            TextView tv_reply;
            TextView tv_reply_name;
            TextView tv_comment_msg;
            TextView tv_time;

            public ViewHolder(View view) {
                iv_head = view.findViewById(R.id.iv_head);
                tv_name = view.findViewById(R.id.tv_name);
                tv_reply = view.findViewById(R.id.tv_reply);
                tv_reply_name = view.findViewById(R.id.tv_reply_name);
                tv_comment_msg = view.findViewById(R.id.tv_comment_msg);
                tv_time = view.findViewById(R.id.tv_time);
            }
        }
    }

    /**
     * An empty user_two_name marks a plain comment: reply label and name are hidden and the author
     * name keeps the normal colour. Otherwise both names take the highlight colour; the reply name
     * colour is set only there, since it is hidden in the other case.
     */
    private void setState(TextView tv_name, TextView tv_reply, TextView tv_reply_name, CommentBean commentBean) {
        if (commentBean.getUser_two_name().equals("")) {
            tv_reply_name.setVisibility(View.GONE);
            tv_reply.setVisibility(View.GONE);
            tv_name.setTextColor(ContextCompat.getColor(_mActivity, R.color.c_555555));
        } else {
            tv_reply_name.setVisibility(View.VISIBLE);
            tv_reply.setVisibility(View.VISIBLE);
            tv_name.setTextColor(ContextCompat.getColor(_mActivity, R.color.c_6088B6));
            tv_reply_name.setTextColor(ContextCompat.getColor(_mActivity, R.color.c_6088B6));
        }
    }

    /**
     * Picks the grid by picture count: 1 gives one column in a square half of Attribute.x on each
     * side, 4 gives two columns, and any other count gives three columns sized by
     * ViewUtils.setViewAllScWH. Example for 4: with Attribute.x at 1080 and dp2px(16) at 48, width
     * is (1080 - 48) / 3 * 2 = 688.
     */
    public void setPicAdapter(int num, RecyclerView recyclerView) {
        switch (num) {
            case 1:
                ViewUtils.instance().setViewWH(recyclerView, (int) Attribute.x / 2, (int) Attribute.x / 2);
                recyclerView.setLayoutManager(new GridLayoutManager(_mActivity, 1));
                break;
            case 4:
                int width = (int) ((Attribute.x - SizeUtils.dp2px(_mActivity, 16)) / 3.0F * 2.0F);
                ViewUtils.instance().setViewW(recyclerView, width);
                recyclerView.setLayoutManager(new GridLayoutManager(_mActivity, 2));
                break;
            default:
                ViewUtils.instance().setViewAllScWH(recyclerView);
                recyclerView.setLayoutManager(new GridLayoutManager(_mActivity, 3));
                break;
        }
    }

    /**
     * Binds thumbnail URLs into the grid; each cell is sized by setPicStyle and opens the photo
     * pager at its own position.
     */
    public void setItemRecyclerView(RecyclerView recyclerView, MyChildInfoBean myChildInfoBean) {

        List<String> picList = myChildInfoBean.getWorks().getIamges_thumb();
        recyclerView.setAdapter(new CommonRecyclerAdapter<String>(_mActivity, R.layout.item_pic, picList) {
            @Override
            public int getItemCount() {
                return picList.size();
            }

            @Override
            public void onUpdate(BaseAdapterHelper helper, String item, final int position) {

                ImageView iv_pic = (ImageView) helper.getView(R.id.iv_pic);
                setPicStyle(iv_pic, picList.size());
                // The clicked position indexes both the full-size and the thumbnail list, so the
                // two lists must keep the same order.
                iv_pic.setOnClickListener(v ->
                        PhotoToView((ArrayList<String>) myChildInfoBean.getWorks().getImages_path(),
                                position, FileUtil.IMGPATH,
                                (ArrayList<String>) myChildInfoBean.getWorks().getIamges_thumb()));
                if (!_mActivity.isFinishing()) {
                    // Thumbnails fade in over 500 ms, with the head placeholder shown until then.
                    Glide.with(_mActivity).load(item)
                            .transition(new DrawableTransitionOptions().crossFade(500))
                            .apply(new RequestOptions()
                                    .placeholder(R.drawable.icon_head_default))
                            .into(iv_pic);
                }
            }

            @Override
            public int getLayoutResId(String item) {
                return R.layout.item_pic;
            }
        });
    }

    /**
     * Square cell sizes to go with setPicAdapter: half of Attribute.x for one picture,
     * (Attribute.x - dp2px(32)) / 3 for four, (Attribute.x - dp2px(50)) / 3 otherwise. Example:
     * with Attribute.x at 1080 and dp2px(50) at 150, other counts give (1080 - 150) / 3 = 310.
     * Each branch crops to fill.
     */
    public void setPicStyle(ImageView iv_pic, int type) {
        int wh = (int) ((Attribute.x - SizeUtils.dp2px(_mActivity, 50)) / 3.0F);
        switch (type) {
            case 1:
                iv_pic.setScaleType(ImageView.ScaleType.CENTER_CROP);
                ViewUtils.instance().setViewWH(iv_pic, (int) Attribute.x / 2, (int) Attribute.x / 2);
                break;
            case 4:
                int width = (int) ((Attribute.x - SizeUtils.dp2px(_mActivity, 32)) / 3.0F);
                iv_pic.setScaleType(ImageView.ScaleType.CENTER_CROP);
                ViewUtils.instance().setViewWH(iv_pic, width, width);
                break;
            default:
                iv_pic.setScaleType(ImageView.ScaleType.CENTER_CROP);
                ViewUtils.instance().setViewWH(iv_pic, wh, wh);
                break;
        }
    }

    /**
     * Posts mCommentMsg as a new comment, or as a reply when mWorksCommentId is set.
     */
    private void sendComment() {
        JSONObject json = new JSONObject();
        try {
            json.put("action", "commentAdd");
            json.put("works_id", mWorksId);
            json.put("content", mCommentMsg);
            json.put("works_comment_id", mWorksCommentId);
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            return;
        }
        RequestQueue queue = requestQueue();
        String paramV2 = HttpClient.getUrlWithV2(json);
        String url = "https://mychild.example/?version=v2&param=" + paramV2;
        Log.e(TAG, "url=" + url);
        MyRequest myRequest = new MyRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (jsonHandlerUtils.getResultCode(response) == 200) {
                            // On success the list is rebuilt from page 0 instead of inserting the
                            // comment locally, so it shows where the server orders it; the header
                            // counter is raised by hand because initData does not redraw it. The
                            // input is closed and cleared only on success, so a failed send keeps
                            // the draft.
                            cancleCommentBeanList();
                            page = 0;
                            swipeRefreshLayout.resetNoMoreData();
                            myChildInfoBean.getWorks()
                                    .setComment_number(
                                            myChildInfoBean.getWorks().getComment_number() + 1);
                            state();
                            initData();
                            line_comment_view.setVisibility(View.GONE);
                            tv_not_comment.setVisibility(View.GONE);
                            closeSoftInput();
                            edit_comment.setText("");
                        } else {
                            // Non-200 codes go to tipsUtils.statusErr, with the index and login
                            // activity classes, before the server's description is shown.
                            tipsUtils.statusErr(jsonHandlerUtils.getResultCode(response), IndexActive.class, LoginActive.class);
                            Toast.makeText(_mActivity, jsonHandlerUtils.toDescription(response), Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
                    }
                });
        queue.add(myRequest);
    }

    /**
     * The same likeAdd action is sent to like and to unlike; after success the local flag and
     * counter are flipped. Example: is_like "0" with 4 likes becomes "1" with 5, and a second tap
     * gives "0" with 4.
     */
    private void like() {
        JSONObject json = new JSONObject();
        try {
            json.put("action", "likeAdd");
            json.put("works_id", mWorksId);
            json.put("works_comment_id", "");
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            return;
        }
        RequestQueue queue = requestQueue();
        String paramV2 = HttpClient.getUrlWithV2(json);
        String url = "https://mychild.example/?version=v2&param=" + paramV2;
        Log.e(TAG, "url=" + url);
        MyRequest myRequest = new MyRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (jsonHandlerUtils.getResultCode(response) == 200) {
                            if (myChildInfoBean.getWorks().getIs_like().equals("0")) {
                                myChildInfoBean.getWorks().setIs_like("1");
                                myChildInfoBean.getWorks().setLike_number(
                                        myChildInfoBean.getWorks().getLike_number() + 1
                                );
                            } else {
                                myChildInfoBean.getWorks().setIs_like("0");
                                myChildInfoBean.getWorks().setLike_number(
                                        myChildInfoBean.getWorks().getLike_number() - 1
                                );
                            }
                            state();
                        } else {
                            tipsUtils.statusErr(jsonHandlerUtils.getResultCode(response), IndexActive.class, LoginActive.class);
                            Toast.makeText(_mActivity, jsonHandlerUtils.toDescription(response), Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
                    }
                });
        queue.add(myRequest);
    }

    /**
     * Same toggle as like(), using collectAdd with is_collect and collect_number.
     */
    private void sub() {
        JSONObject json = new JSONObject();
        try {
            json.put("action", "collectAdd");
            json.put("works_id", mWorksId);
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            return;
        }
        RequestQueue queue = requestQueue();
        String paramV2 = HttpClient.getUrlWithV2(json);
        String url = "https://mychild.example/?version=v2&param=" + paramV2;
        Log.e(TAG, "url=" + url);
        MyRequest myRequest = new MyRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (jsonHandlerUtils.getResultCode(response) == 200) {

                            if (myChildInfoBean.getWorks().getIs_collect().equals("0")) {
                                myChildInfoBean.getWorks().setIs_collect("1");
                                myChildInfoBean.getWorks().setCollect_number(
                                        myChildInfoBean.getWorks().getCollect_number() + 1
                                );
                            } else {
                                myChildInfoBean.getWorks().setIs_collect("0");
                                myChildInfoBean.getWorks().setCollect_number(
                                        myChildInfoBean.getWorks().getCollect_number() - 1
                                );
                            }
                            state();
                        } else {
                            tipsUtils.statusErr(jsonHandlerUtils.getResultCode(response), IndexActive.class, LoginActive.class);
                            Toast.makeText(_mActivity, jsonHandlerUtils.toDescription(response), Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
                    }
                });
        queue.add(myRequest);
    }

    /**
     * Fetches the share text for the work behind a progress dialog, then hands it to share().
     */
    private void shareData() {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        JSONObject json = new JSONObject();
        try {
            json.put("action", "worksShare");
            json.put("works_id", mWorksId);
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtils.show(R.string.unknown_error);
            progressDialog.dismiss();
            return;
        }
        RequestQueue queue = requestQueue();
        String paramV2 = HttpClient.getUrlWithV2(json);
        String url = "https://mychild.example/?version=v2&param=" + paramV2;
        Log.e(TAG, "url=" + url);
        MyRequest myRequest = new MyRequest(url,
                response -> {
                    if (jsonHandlerUtils.getResultCode(response) == 200) {
                        JSONObject jsonObject = null;
                        try {
                            // This handler decodes the body itself: URL-decode as UTF-8, parse it,
                            // then parse the string under "response" a second time. A parse
                            // failure is only printed, no share sheet opens, and the dialog is
                            // still dismissed below.
                            response = URLDecoder.decode(response, "UTF-8");
                            jsonObject = new JSONObject(response);
                            String repJson = jsonObject.optString("response");
                            jsonObject = new JSONObject(repJson);
                            share(jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }


                    } else {
                        ToastUtils.show(jsonHandlerUtils.toDescription(response));
                    }
                    progressDialog.dismiss();
                },
                error -> {
                    ToastUtils.show(R.string.unknown_error);
                    progressDialog.dismiss();
                });
        queue.add(myRequest);
    }

    /**
     * On success the host activity is finished, which closes the detail screen.
     */
    private void delete() {
        progressDialog.show();
        JSONObject json = new JSONObject();
        try {
            json.put("action", "worksDel");
            json.put("works_id", mWorksId);
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtils.show(R.string.unknown_error);
            progressDialog.dismiss();
            return;
        }
        RequestQueue queue = requestQueue();
        String paramV2 = HttpClient.getUrlWithV2(json);
        String url = "https://mychild.example/?version=v2&param=" + paramV2;
        Log.e(TAG, "url=" + url);
        MyRequest myRequest = new MyRequest(url,
                response -> {
                    if (jsonHandlerUtils.getResultCode(response) == 200) {
                        ToastUtils.show(R.string.success_delete);
                        _mActivity.finish();
                    } else {
                        tipsUtils.statusErr(jsonHandlerUtils.getResultCode(response), IndexActive.class, LoginActive.class);
                        ToastUtils.show(jsonHandlerUtils.toDescription(response));
                    }
                    progressDialog.dismiss();
                },
                error -> {
                    ToastUtils.show(R.string.unknown_error);
                    progressDialog.dismiss();
                });
        queue.add(myRequest);
    }

    /**
     * Sends top and is_private together; on success autoRefresh reloads through onRefresh, which
     * also clears and reloads the comments.
     */
    private void update(String top, String is_private) {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        JSONObject json = new JSONObject();
        try {
            json.put("action", "worksUpdate");
            json.put("works_id", mWorksId);
            json.put("is_private", is_private);
            json.put("top", top);
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtils.show(R.string.unknown_error);
            progressDialog.dismiss();
            return;
        }
        RequestQueue queue = requestQueue();
        String paramV2 = HttpClient.getUrlWithV2(json);
        String url = "https://mychild.example/?version=v2&param=" + paramV2;
        Log.e(TAG, "url=" + url);
        MyRequest myRequest = new MyRequest(url,
                response -> {
                    if (jsonHandlerUtils.getResultCode(response) == 200) {
                        ToastUtils.show(R.string.success_update);
                        swipeRefreshLayout.autoRefresh();
                    } else {
                        tipsUtils.statusErr(jsonHandlerUtils.getResultCode(response), IndexActive.class, LoginActive.class);
                        ToastUtils.show(jsonHandlerUtils.toDescription(response));
                    }
                    progressDialog.dismiss();
                },
                error -> {
                    ToastUtils.show(R.string.unknown_error);
                    progressDialog.dismiss();
                });
        queue.add(myRequest);
    }

    /**
     * Deletes by comment id alone, behind a progress dialog.
     */
    private void commentDel(CommentBean commentBean) {
        progressDialog.show();
        JSONObject json = new JSONObject();
        try {
            json.put("action", "commentDel");
            json.put("works_comment_id", commentBean.getId());
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtils.show(R.string.unknown_error);
            progressDialog.dismiss();
            return;
        }
        RequestQueue queue = requestQueue();
        String paramV2 = HttpClient.getUrlWithV2(json);
        String url = "https://mychild.example/?version=v2&param=" + paramV2;
        Log.e(TAG, "url=" + url);
        MyRequest myRequest = new MyRequest(url,
                response -> {
                    if (jsonHandlerUtils.getResultCode(response) == 200) {
                        ToastUtils.show(R.string.success_delete);
                        // The reload does not redraw the header counters, so the count goes down here
                        // as sendComment puts it up.
                        myChildInfoBean.getWorks().setComment_number(myChildInfoBean.getWorks().getComment_number() - 1);
                        state();
                        swipeRefreshLayout.autoRefresh();
                    } else {
                        tipsUtils.statusErr(jsonHandlerUtils.getResultCode(response), IndexActive.class, LoginActive.class);
                        ToastUtils.show(jsonHandlerUtils.toDescription(response));
                    }
                    progressDialog.dismiss();
                },
                error -> {
                    ToastUtils.show(R.string.unknown_error);
                    progressDialog.dismiss();
                });
        queue.add(myRequest);
    }

    /**
     * Sends the report text; on success the report dialog closes, on failure it stays open for
     * another try.
     */
    private void worksComplain(String content) {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        JSONObject json = new JSONObject();
        try {
            json.put("action", "worksComplain");
            json.put("works_id", mWorksId);
            json.put("content", content);
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtils.show(R.string.unknown_error);
            progressDialog.dismiss();
            return;
        }
        RequestQueue queue = requestQueue();
        String paramV2 = HttpClient.getUrlWithV2(json);
        String url = "https://mychild.example/?version=v2&param=" + paramV2;
        Log.e(TAG, "url=" + url);
        MyRequest myRequest = new MyRequest(url,
                response -> {
                    if (jsonHandlerUtils.getResultCode(response) == 200) {
                        ToastUtils.show(R.string.report_success);
                        reportDialog.dismiss();
                    } else {
                        tipsUtils.statusErr(jsonHandlerUtils.getResultCode(response), IndexActive.class, LoginActive.class);
                        ToastUtils.show(jsonHandlerUtils.toDescription(response));
                    }
                    progressDialog.dismiss();
                },
                error -> {
                    ToastUtils.show(R.string.unknown_error);
                    progressDialog.dismiss();
                });
        queue.add(myRequest);
    }

    /**
     * Reads url, title and desc, where optString gives an empty string for a missing key. The text
     * has desc, title and url on separate lines and goes out through the system chooser.
     */
    private void share(JSONObject jsonObject) {
        String webUrl = jsonObject.optString("url");
        String webTitle = jsonObject.optString("title");
        String webThumbnail = jsonObject.optString("desc");

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, webThumbnail + "\n" + webTitle + "\n" + webUrl);
        intent = Intent.createChooser(intent, "选择分享");
        _mActivity.startActivity(intent);
    }

    /**
     * The pager gets the full-size and thumbnail lists plus the start position, with saving to
     * saveImgPath and the open animation turned on.
     */
    protected void PhotoToView(ArrayList<String> upImgUrls, int position, String saveImgPath, ArrayList<String> smallImgUrls) {
        new PhotoPagerConfig.Builder(_mActivity)
                .setBigImageUrls(upImgUrls)
                .setSmallImageUrls(smallImgUrls)
                .setSavaImage(true)
                .setPosition(position)
                .setSaveImageLocalPath(saveImgPath)
                .setOpenDownAnimate(true)
                .build();
    }

    /**
     * Returns false after starting the login screen, so callers only need to return.
     */
    private boolean isLogin() {
        if (!UserManage.instance().isLogin()) {
            ActivityGoUtils.getInstance().readyGo(_mActivity, LoginActive.class);
            return false;
        }
        return true;
    }

    @Override
    public void onResume() {
        // On each return to this screen the float window's play flag is reset and the window shown
        // again; the video button sets the flag and hides the window before playing.
        super.onResume();
        FloatWindowManager.getInstance().setPlayVideo(false);
        FloatWindowManager.getInstance().show();
    }

    @Override
    public void onClick(View view) {
        // Popup item ids only arrive after their popup has been built, so the matching window
        // field is set by then.
        switch (view.getId()) {
            case R.id.iv_head:
                Bundle bundle = new Bundle();
                bundle.putInt("position", 0);
                bundle.putString("user_id", myChildInfoBean.getWorks().getUser_id());
                ActivityGoUtils.getInstance().readyGo(_mActivity, MeInfoActive.class, bundle);
                break;
            case R.id.iv_start_video:
                FloatWindowManager.getInstance().setPlayVideo(true);
                FloatWindowManager.getInstance().hide();
                PictureSelector.create(_mActivity)
                        .externalPictureVideo(myChildInfoBean.getWorks().getVideo_path());
                break;
            case R.id.tv_expand_or_collapse:
                txtFoldClick(tv_expand_or_collapse, tv_content);
                break;
            case R.id.line_like:
                // The event label is sent before the login check, so taps by logged-out users are
                // counted too.
                setLeancloudClick("动态正文-喜欢");
                if (!isLogin())
                    return;
                like();
                break;
            case R.id.line_comment:
                if (!isLogin())
                    return;
                edit_comment.setHint(R.string.tips_input_comment);
                // A plain comment: the reply target is cleared so sendComment posts at top level.
                mWorksCommentId = "";
                line_comment_view.setVisibility(View.VISIBLE);
                openSoftInput();

                break;
            case R.id.line_sub:

                setLeancloudClick("动态正文-收藏");
                if (!isLogin())
                    return;
                sub();
                break;
            case R.id.line_share:
                setLeancloudClick("动态正文-分享");
                // Sharing needs no login check.
                shareData();
                break;
            case R.id.btn_send_comment:
                // The text is trimmed, so input of only spaces sends nothing.
                mCommentMsg = edit_comment.getText().toString().trim();
                if (mCommentMsg.length() < 1)
                    return;
                sendComment();
                break;
            case R.id.tv_stick:
                setLeancloudClick("动态正文-置顶");
                // A top value longer than one character counts as pinned, so "0" is sent;
                // otherwise "1". The current privacy flag goes along unchanged. Example: top "0"
                // has length 1, so "1" is sent.
                if (myChildInfoBean.getWorks().getTop().length() > 1) {
                    update("0", myChildInfoBean.getWorks().getIs_private());
                } else {
                    update("1", myChildInfoBean.getWorks().getIs_private());

                }
                window.dismiss();
                break;
            case R.id.tv_setup_status:
                // Flips privacy between "1" and "0" and sends "-1" as top.
                if (myChildInfoBean.getWorks().getIs_private().equals("1")) {
                    update("-1", "0");
                } else {
                    update("-1", "1");
                }
                window.dismiss();
                break;
            case R.id.tv_delete:
                delete();
                window.dismiss();
                break;
            case R.id.tv_report:
                if (!UserManage.instance().isLogin()) {
                    ActivityGoUtils.getInstance().readyGo(_mActivity, LoginActive.class);
                    return;
                }
                // The dialog has to exist before report() attaches its listener below.
                reportDialog = new ReportDialog(_mActivity);
                reportDialog.show();
                reportWindow.dismiss();
                report();
                break;
            case R.id.tv_delete_comment:
                // The comment comes from the view tag set in commentPopupWindow.
                CommentBean commentBean = (CommentBean) view.getTag();
                commentDel(commentBean);
                commentWindow.dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Only position 1 submits. A chosen reason with text sends the complaint; a reason without
     * text asks for content (请填写检举内容); no reason asks the user to pick one (请选择检举原因).
     */
    private void report() {
        reportDialog.setOnItemClickListener(position -> {
            if (position == 1) {
                if (reportDialog.getmStatus() != 0 && !reportDialog.getmStatusName().equals("")) {
                    worksComplain(reportDialog.getmStatusName());
                } else if (reportDialog.getmStatus() != 0 && reportDialog.getmStatusName().equals("")) {
                    ToastUtils.show("请填写检举内容");
                } else {
                    ToastUtils.show("请选择检举原因");
                }
            }
        });
    }

    /**
     * Dims the activity window to alpha 0.4 while the author menu is open and sets it back to 1 on
     * dismiss. The labels follow the current state: the privacy item offers the opposite of
     * is_private, and the pin item uses the same top-length rule as onClick.
     */
    private void menuPopupWindow(View v) {
        View popupWindow_view = _mActivity.getLayoutInflater().inflate(R.layout.window_menu_mychild_info, null, false);
        WindowManager.LayoutParams params = _mActivity.getWindow().getAttributes();
        params.alpha = 0.4f;
        _mActivity.getWindow().setAttributes(params);

        window = new PopupWindow(popupWindow_view,
                SizeUtils.dp2px(_mActivity, 100),
                SizeUtils.dp2px(_mActivity, 140));
        window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#F8F8F8")));
        // Focusable and outside-touchable, so a tap outside dismisses the popup and runs the
        // listener that restores the alpha.
        window.setFocusable(true);
        window.setOutsideTouchable(true);
        window.update();
        window.showAsDropDown(v, 0, 20);

        TextView tv_stick = popupWindow_view.findViewById(R.id.tv_stick);
        TextView tv_setup_status = popupWindow_view.findViewById(R.id.tv_setup_status);
        TextView tv_delete = (TextView) popupWindow_view.findViewById(R.id.tv_delete);
        tv_setup_status.setText(myChildInfoBean.getWorks().getIs_private().equals("1") ? R.string.setup_public : R.string.setup_private);
        tv_stick.setText(myChildInfoBean.getWorks().getTop().length() > 1 ? R.string.cancel_stick : R.string.stick);

        tv_stick.setOnClickListener(this);
        tv_setup_status.setOnClickListener(this);
        tv_delete.setOnClickListener(this);

        window.setOnDismissListener(() -> {
            WindowManager.LayoutParams p = _mActivity.getWindow().getAttributes();
            p.alpha = 1f;
            _mActivity.getWindow().setAttributes(p);
        });
    }

    /**
     * Same dim-and-restore pattern as the author menu, with a single report item routed to
     * onClick.
     */
    private void reportPopupWindow(View v) {
        View popupWindow_view = _mActivity.getLayoutInflater().inflate(R.layout.window_report_mychild_info, null, false);
        WindowManager.LayoutParams params = _mActivity.getWindow().getAttributes();
        params.alpha = 0.4f;
        _mActivity.getWindow().setAttributes(params);

        reportWindow = new PopupWindow(popupWindow_view,
                SizeUtils.dp2px(_mActivity, 100),
                SizeUtils.dp2px(_mActivity, 46));
        reportWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#F8F8F8")));
        reportWindow.setFocusable(true);
        reportWindow.setOutsideTouchable(true);
        reportWindow.update();
        reportWindow.showAsDropDown(v, 0, 20);

        TextView tv_report = popupWindow_view.findViewById(R.id.tv_report);

        tv_report.setOnClickListener(this);

        reportWindow.setOnDismissListener(() -> {
            WindowManager.LayoutParams p = _mActivity.getWindow().getAttributes();
            p.alpha = 1f;
            _mActivity.getWindow().setAttributes(p);
        });
    }

    /**
     * Shows a delete item for one of the user's own comments, shifted right by half of Attribute.x
     * and anchored with Gravity.BOTTOM; that four-argument showAsDropDown needs API 19, which the
     * KITKAT requirement reflects.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void commentPopupWindow(View v, CommentBean commentBean) {
        View popupWindow_view = _mActivity.getLayoutInflater().inflate(R.layout.window_comment_mychild_info, null, false);
        WindowManager.LayoutParams params = _mActivity.getWindow().getAttributes();
        params.alpha = 0.4f;
        _mActivity.getWindow().setAttributes(params);

        commentWindow = new PopupWindow(popupWindow_view,
                SizeUtils.dp2px(_mActivity, 100),
                SizeUtils.dp2px(_mActivity, 46));
        commentWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#F8F8F8")));
        commentWindow.setFocusable(true);
        commentWindow.setOutsideTouchable(true);
        commentWindow.update();
        commentWindow.showAsDropDown(v, (int) (Attribute.x / 2.0F), 0, Gravity.BOTTOM);

        TextView tv_delete_comment = popupWindow_view.findViewById(R.id.tv_delete_comment);

        // The tag carries the comment to onClick, which has only the view.
        tv_delete_comment.setTag(commentBean);
        tv_delete_comment.setOnClickListener(this);

        commentWindow.setOnDismissListener(() -> {
            WindowManager.LayoutParams p = _mActivity.getWindow().getAttributes();
            p.alpha = 1f;
            _mActivity.getWindow().setAttributes(p);
        });
    }

    @Override
    public void onDestroy() {
        // Stopping the queue ends its dispatchers before the fragment is destroyed; the field is
        // nulled so requestQueue() would build a fresh one.
        if (mRequestQueue != null) {
            mRequestQueue.stop();
            mRequestQueue = null;
        }
        super.onDestroy();
    }
}
