/*
 * Shows a paged list of videos for one home id inside a pull-to-refresh layout, fetched over the
 * network with Volley. The host fragment decides whose videos are listed. It is passed to the
 * constructor or found as the parent fragment, and supplies a MeInfoFragment user id or a
 * MySchoolFragment home id; without a host the logged-in user's id is used. A refresh clears
 * mUserVideoBeanList, resets the page to 0 and calls initData(2), while load-more calls
 * initData(3); each successful non-empty page is appended to the list and the page counter
 * advanced. Rows are bound from that same list, and the like and collect taps send a request, then
 * flip the item's flag and count locally and redraw. An event with code 3 reloads like a refresh,
 * and onDestroy stops the request queue, which is created lazily.
 */
package com.galdavik.mychild.fragment.me;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.galdavik.lib.basemvp.BaseModel;
import com.galdavik.lib.basemvp.BasePresenter;
import com.galdavik.lib.base.BaseViewHolder;
import com.galdavik.lib.bean.UserVideoBean;
import com.galdavik.lib.entity.BaseEventBusBean;
import com.galdavik.lib.manage.UserManage;
import com.galdavik.lib.request.HttpClient;
import com.galdavik.lib.util.ActivityGoUtils;
import com.galdavik.lib.volley.MyRequest;
import com.galdavik.mychild.R;
import com.galdavik.mychild.activity.IndexActive;
import com.galdavik.mychild.activity.LoginActive;
import com.galdavik.mychild.activity.MyChildInfoActive;
import com.galdavik.mychild.basefragment.BaseMyVideoFragment;
import com.galdavik.mychild.fragment.course.MySchoolFragment;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnRefreshLoadmoreListener so that swipeRefreshLayout calls onRefresh and onLoadmore
 * on this fragment, which registers itself in initView.
 */
public class MyVideoFragment extends BaseMyVideoFragment<BasePresenter, BaseModel, UserVideoBean> implements OnRefreshLoadmoreListener {
    public static final String TAG = "MyPhotoFragment";
    /**
     * Recomputed at the start of every initData call, so it follows whichever host is set at that
     * moment.
     */
    String homeId;
    private MeInfoFragment meInfoFragment;
    private MySchoolFragment mySchoolFragment;
    /**
     * Holds every page loaded since the last refresh. The adapter is handed this same list through
     * setNewData, so a row position is also an index into it; the click handlers and the
     * like/collect callbacks rely on that.
     */
    private List<UserVideoBean> mUserVideoBeanList = new ArrayList<>();
    public SmartRefreshLayout swipeRefreshLayout;
    private FrameLayout frame_not_one;
    private TextView mTvNoDataTips;
    /**
     * Created on first use by getRequestQueue and set back to null in onDestroy.
     */
    private RequestQueue requestQueue;

    /**
     * A no-argument constructor, so the fragment can be created again by the system; both host
     * fields then stay null until getBundleExtras finds the parent.
     */
    public MyVideoFragment() {
    }

    /**
     * Uses the application context, so the queue does not hold the activity. After onDestroy has
     * nulled the field, a later call builds a new queue.
     */
    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(_mActivity.getApplicationContext());
        }
        return requestQueue;
    }

    public MyVideoFragment(MySchoolFragment mySchoolFragment) {
        this.mySchoolFragment = mySchoolFragment;
    }

    public MyVideoFragment(MeInfoFragment meInfoFragment) {
        this.meInfoFragment = meInfoFragment;
    }

    /**
     * The host is kept in a field, not in the empty Bundle, so it does not survive re-creation;
     * getBundleExtras covers that case.
     */
    public static MyVideoFragment newInstance(MeInfoFragment meInfoFragment) {
        Bundle args = new Bundle();
        MyVideoFragment fragment = new MyVideoFragment(meInfoFragment);
        fragment.setArguments(args);
        return fragment;
    }

    public static MyVideoFragment newInstance(MySchoolFragment mySchoolFragment) {
        Bundle args = new Bundle();
        MyVideoFragment fragment = new MyVideoFragment(mySchoolFragment);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onPause() {
        // The page name is set before both pause and resume, so the same name is reported on
        // either side of the page being visible.
        setLeancloudPageName("我的-视频");
        super.onPause();
    }

    @Override
    public void onResume() {
        setLeancloudPageName("我的-视频");
        super.onResume();
    }

    @Override
    protected void getBundleExtras(Bundle extras) {
        // A page made again after a re-creation has no host handed in: it is the parent fragment.
        if (getParentFragment() instanceof MeInfoFragment) {
            meInfoFragment = (MeInfoFragment) getParentFragment();
        } else if (getParentFragment() instanceof MySchoolFragment) {
            mySchoolFragment = (MySchoolFragment) getParentFragment();
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fg_my_video;
    }

    @Override
    public void initPresenter() {

    }

    @Override
    protected void initView(View rootView) {
        super.initView(rootView);
        swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        frame_not_one = rootView.findViewById(R.id.frame_not_one);
        mTvNoDataTips = rootView.findViewById(R.id.tv_tips);
        swipeRefreshLayout.setOnRefreshLoadmoreListener(this);
        // Starts a refresh at once, which calls onRefresh and loads page 0 without the user having
        // to pull.
        swipeRefreshLayout.autoRefresh();
    }

    @Override
    protected void MyHolder(BaseViewHolder holder, UserVideoBean bean, int position) {
        holder.setText(R.id.tv_time, bean.getTime());
        holder.setText(R.id.tv_content, bean.getContent());
        LinearLayout line_comment = (LinearLayout) holder.getView(R.id.line_comment);
        LinearLayout line_like = (LinearLayout) holder.getView(R.id.line_like);
        LinearLayout line_sub = (LinearLayout) holder.getView(R.id.line_sub);
        line_comment.setTag(position);
        line_like.setTag(position);
        line_sub.setTag(position);
        line_comment.setOnClickListener(clickListener);
        line_like.setOnClickListener(clickListener);
        line_sub.setOnClickListener(clickListener);
        state(bean, (TextView) holder.getView(R.id.tv_comment), (TextView) holder.getView(R.id.tv_like), (TextView) holder.getView(R.id.tv_sub));
        JCVideoPlayerStandard jcVideoPlayerStandard = (JCVideoPlayerStandard) holder.getView(R.id.video_view);
        // jiecaovideoplayer 5.x: setUp returns nothing; the player keeps the url once it is set up
        jcVideoPlayerStandard.setUp(bean.getVideo_path(), 0, "");
        // The thumbnail is loaded only once the player holds a url, and it is taken from the video
        // path itself. The load is skipped while the activity is finishing.
        if (jcVideoPlayerStandard.url != null) {
            if (!_mActivity.isFinishing()) {
                Glide.with(_mActivity).load(bean.getVideo_path()).into(jcVideoPlayerStandard.thumbImageView);
            }
        }
        txtStyle(holder, position);
    }

    /**
     * mTextStateList is keyed by row position and returns -1 when no state has been stored. On the
     * first bind txtFold decides the fold state; on later binds the saved state is applied again,
     * so a reused row keeps its expanded or collapsed text.
     */
    private void txtStyle(BaseViewHolder holder, int position) {
        final TextView tvContent = (TextView) holder.getView(R.id.tv_content);
        final TextView tvState = (TextView) holder.getView(R.id.tv_expand_or_collapse);
        final int index = mTextStateList.get(position, -1);
        if (index == -1) {
            //初次加载
            txtFold(tvContent, tvState, position);
        } else {
            setTxtFoldStatus(index, tvState, tvContent);
        }
        //展开收起
        txtFoldClick(tvState, position, tvContent);
    }

    /**
     * A flag equal to "0" shows the default icon and grey text; any other value shows the themed
     * icon and colour. The counts go into the labels, for example a comment_number of 5 gives
     * "评论(5)".
     */
    private void state(UserVideoBean bean, TextView tv_comment, TextView tv_like, TextView tv_sub) {
        if (bean.getIs_like().equals("0")) {
            tv_like.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(_mActivity, R.mipmap.icon_like_default), null, null, null);
            tv_like.setTextColor(ContextCompat.getColor(_mActivity, R.color.c_636361));
        } else {
            tv_like.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(_mActivity, R.mipmap.icon_like), null, null, null);
            tv_like.setTextColor(ContextCompat.getColor(_mActivity, R.color.theme));
        }
        if (bean.getIs_collect().equals("0")) {
            tv_sub.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(_mActivity, R.mipmap.icon_sub_default), null, null, null);
            tv_sub.setTextColor(ContextCompat.getColor(_mActivity, R.color.c_636361));
        } else {
            tv_sub.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(_mActivity, R.mipmap.icon_sub), null, null, null);
            tv_sub.setTextColor(ContextCompat.getColor(_mActivity, R.color.theme));
        }
        tv_comment.setText("评论(" + bean.getComment_number() + ")");
        tv_like.setText("喜欢(" + bean.getLike_number() + ")");
        tv_sub.setText("收藏(" + bean.getCollect_number() + ")");
    }

    @Override
    protected void initSetting() {

    }

    @Override
    protected void initLogic() {

    }

    /**
     * type 2 is a refresh and type 3 is a load-more; the type decides only which indicator is
     * finished and whether the adapter is null-checked. The host fields take precedence over the
     * logged-in user in the order shown.
     */
    private void initData(final int type) {
        if (meInfoFragment != null) {
            homeId = meInfoFragment.mUserId;
        } else if (mySchoolFragment != null) {
            homeId = mySchoolFragment.homeId;
        } else {
            homeId = UserManage.instance().getUserInfoBean().getId() + "";
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", "videoAlbum");
            jsonObject.put("home_id", homeId);
            // getPage() is the index of the next page to fetch; it starts at 0 and is raised only
            // after a non-empty page arrives.
            jsonObject.put("page", getPage());
        } catch (JSONException e) {
            e.printStackTrace();
            swipeRefreshLayout.finishLoadmore(false);
            swipeRefreshLayout.finishRefresh();
            Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            return;
        }
        RequestQueue mRequestQueue = getRequestQueue();
        String url = "http://mychild.example/?version=v2&param=" + HttpClient.getUrlWithV2(jsonObject);
        mRequestQueue.add(new MyRequest(url, response -> {
            // A result code of 200 is treated as success; anything else takes the error branch
            // below.
            if (jsonHandlerUtils.getResultCode(response) == 200) {
                List<UserVideoBean> temList = gson.fromJson(jsonHandlerUtils.toJsonArrayResult(response).toString(), new TypeToken<List<UserVideoBean>>() {
                }.getType());
                // The empty-state view appears only when the first page is empty. For example,
                // page 0 with no items shows the tip, while page 2 with no items leaves the list
                // visible.
                if (getPage() == 0 && temList.size() < 1) {
                    frame_not_one.setVisibility(View.VISIBLE);
                    if (mySchoolFragment != null) {
                        mTvNoDataTips.setText("分校暂无信息");
                    } else if (meInfoFragment != null) {
                        mTvNoDataTips.setText("宝贝成长等你记录");
                    }
                } else {
                    frame_not_one.setVisibility(View.GONE);
                }
                // An empty page ends paging and returns before the page counter moves, so a later
                // load-more would ask for the same page again.
                if (temList.size() < 1) {
                    swipeRefreshLayout.finishLoadmoreWithNoMoreData();
                    swipeRefreshLayout.finishRefresh();
                    return;
                }
                // The page is appended before the counter advances: after page 0 returns items,
                // the next request asks for page 1.
                mUserVideoBeanList.addAll(temList);
                setPage(getPage() + 1);
                if (type == 3) {
                    swipeRefreshLayout.finishLoadmore();
                    mAdapter.setNewData(mUserVideoBeanList);
                } else {
                    swipeRefreshLayout.finishRefresh();
                    if (mAdapter != null) {
                        mAdapter.setNewData(mUserVideoBeanList);
                    }
                }
            } else {
                // A non-200 reply marks the load-more as failed, stops the refresh and shows the
                // server's description text.
                swipeRefreshLayout.finishLoadmore(false);
                swipeRefreshLayout.finishRefresh();
                Toast.makeText(_mActivity, jsonHandlerUtils.toDescription(response), Toast.LENGTH_SHORT).show();
            }
        }, error -> {
            // A network or parse error from Volley ends both indicators in the same way and shows
            // a generic message.
            swipeRefreshLayout.finishLoadmore(false);
            swipeRefreshLayout.finishRefresh();
            Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
        }));
    }

    @Override
    protected void immersionInit() {

    }

    @Override
    protected int initItemLayout() {
        return R.layout.item_my_video;
    }

    @Override
    public boolean openEventBus() {
        return true;
    }

    @Override
    public boolean showToolBar() {
        return false;
    }

    @Override
    public void onLoadmore(final RefreshLayout refreshLayout) {
        // Fetches the page at the current counter and appends it, without clearing the list.
        initData(3);
    }

    @Override
    public void onRefresh(final RefreshLayout refreshLayout) {
        // The list is cleared and the adapter notified before the request, so old rows disappear
        // at once; resetNoMoreData turns load-more back on after an earlier end of data.
        mUserVideoBeanList.clear();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        swipeRefreshLayout.resetNoMoreData();//恢复上拉状态
        setPage(0);
        initData(2);

    }

    /**
     * One listener is shared by every row; the position comes from the tag set in MyHolder, cast
     * back to int.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();
            switch (v.getId()) {
                // Opens the detail activity with the tapped item's id in the bundle under "id".
                case R.id.line_comment:
                    Bundle bundle = new Bundle();
                    bundle.putString("id", mUserVideoBeanList.get(position).getId());
                    ActivityGoUtils.getInstance().readyGo(_mActivity, MyChildInfoActive.class, bundle);
                    break;
                case R.id.line_like:
                    like(position);
                    break;
                case R.id.line_sub:
                    sub(position);
                    break;
            }

        }
    };

    /**
     * The same "likeAdd" action is sent whether the item is liked or not. On a 200 reply the local
     * flag and count are flipped; for example, is_like "0" with like_number 4 becomes "1" and 5,
     * and the adapter redraws.
     */
    private void like(final int position) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", "likeAdd");
            jsonObject.put("works_id", mUserVideoBeanList.get(position).getId());
            jsonObject.put("works_comment_id", "");
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            return;
        }
        RequestQueue mRequestQueue = getRequestQueue();
        String url = "http://mychild.example/?version=v2&param=" + HttpClient.getUrlWithV2(jsonObject);
        mRequestQueue.add(new MyRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // position was captured when the row was tapped and is used here as a list index
                // once the reply arrives.
                if (jsonHandlerUtils.getResultCode(response) == 200) {
                    if (mUserVideoBeanList.get(position).getIs_like().equals("0")) {
                        mUserVideoBeanList.get(position).setIs_like("1");
                        mUserVideoBeanList.get(position).setLike_number(mUserVideoBeanList.get(position).getLike_number() + 1);
                    } else {
                        mUserVideoBeanList.get(position).setIs_like("0");
                        mUserVideoBeanList.get(position).setLike_number(mUserVideoBeanList.get(position).getLike_number() - 1);
                    }
                    mAdapter.notifyDataSetChanged();
                } else {
                    tipsUtils.statusErr(jsonHandlerUtils.getResultCode(response), IndexActive.class, LoginActive.class);
                    Toast.makeText(_mActivity, jsonHandlerUtils.toDescription(response), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            }
        }));
    }

    /**
     * Works like like(): "collectAdd" is sent for both states, and a 200 reply flips is_collect
     * and moves collect_number up or down by one.
     */
    private void sub(final int position) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", "collectAdd");
            jsonObject.put("works_id", mUserVideoBeanList.get(position).getId());
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            return;
        }
        RequestQueue mRequestQueue = getRequestQueue();
        String url = "http://mychild.example/?version=v2&param=" + HttpClient.getUrlWithV2(jsonObject);
        mRequestQueue.add(new MyRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (jsonHandlerUtils.getResultCode(response) == 200) {
                    if (mUserVideoBeanList.get(position).getIs_collect().equals("0")) {
                        mUserVideoBeanList.get(position).setIs_collect("1");
                        mUserVideoBeanList.get(position).setCollect_number(mUserVideoBeanList.get(position).getCollect_number() + 1);//收藏+1
                    } else {
                        mUserVideoBeanList.get(position).setIs_collect("0");
                        mUserVideoBeanList.get(position).setCollect_number(mUserVideoBeanList.get(position).getCollect_number() - 1);//收藏-1
                    }
                    mAdapter.notifyDataSetChanged();
                } else {
                    // The failing code is handed to tipsUtils.statusErr together with the index
                    // and login activity classes, before the server's description is shown.
                    tipsUtils.statusErr(jsonHandlerUtils.getResultCode(response), IndexActive.class, LoginActive.class);
                    Toast.makeText(_mActivity, jsonHandlerUtils.toDescription(response), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            }
        }));
    }


    @Override
    public void onEventMainThread(BaseEventBusBean eventBean) {
        super.onEventMainThread(eventBean);
        // Code 3 runs the same reload as onRefresh, but initData is called directly, so the
        // refresh animation is not started.
        switch (eventBean.getEventCode()) {
            case 3:
                mUserVideoBeanList.clear();
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                setPage(0);
                swipeRefreshLayout.resetNoMoreData();
                initData(2);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        if (requestQueue != null) {
            // Stopping the queue halts its dispatchers; the field is cleared so any later call to
            // getRequestQueue builds a fresh queue.
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroy();
    }
}
