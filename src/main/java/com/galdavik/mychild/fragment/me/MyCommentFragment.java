/*
 * Shows the signed-in user's comments as a paged list with pull-to-refresh and load-more, fetched
 * from the server's myComment action through a Volley queue. Opening the view starts an automatic
 * refresh, which resets the page to 0 and clears the inherited list. Each successful non-empty
 * response appends rows to that list, advances the page and hands the list to the inherited
 * adapter. Rows are bound in MyHolder, which tags the delete button and the row body with their
 * position. One shared click listener reads that tag to delete a comment, or to open its work and
 * mark the comment as read on the server.
 */
package com.galdavik.mychild.fragment.me;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.reflect.TypeToken;
import com.galdavik.lib.basemvp.BaseModel;
import com.galdavik.lib.basemvp.BasePresenter;
import com.galdavik.lib.base.BaseViewHolder;
import com.galdavik.lib.bean.MyCommentBean;
import com.galdavik.lib.request.HttpClient;
import com.galdavik.lib.util.ActivityGoUtils;
import com.galdavik.lib.volley.MyRequest;
import com.galdavik.mychild.R;
import com.galdavik.mychild.activity.IndexActive;
import com.galdavik.mychild.activity.LoginActive;
import com.galdavik.mychild.activity.MeInfoActive;
import com.galdavik.mychild.activity.MyChildInfoActive;
import com.galdavik.mychild.basefragment.BaseMyCommentFragment;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCommentFragment extends BaseMyCommentFragment<BasePresenter, BaseModel, MyCommentBean>
        implements OnRefreshLoadmoreListener {
    public static final String TAG = "MyPhotoFragment";
    public SmartRefreshLayout swipeRefreshLayout;
    private FrameLayout frame_not_one;
    private ImageView iv_not_pic;
    private TextView tv_tips;
    /**
     * Created lazily by initData and stopped in onDestroy; myCommentSign builds its own separate
     * queue instead of using this one.
     */
    private RequestQueue mQueue;

    /**
     * Passes an empty argument bundle, so nothing is carried in the fragment arguments.
     */
    public static MyCommentFragment newInstance() {
        Bundle args = new Bundle();
        MyCommentFragment fragment = new MyCommentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onPause() {
        setLeancloudPageName("我的评论");
        super.onPause();
    }

    @Override
    public void onResume() {
        setLeancloudPageName("我的评论");
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Stopping and nulling the queue means a later initData would build a fresh queue instead
        // of reusing a stopped one.
        if (mQueue != null) {
            mQueue.stop();
            mQueue = null;
        }
        super.onDestroy();
    }

    @Override
    public void initPresenter() {

    }

    @Override
    protected void getBundleExtras(Bundle extras) {
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.ac_my_comment;
    }

    @Override
    protected void initSetting() {
    }

    /**
     * Shows the empty-state frame with its picture and text; the null check makes this a no-op if
     * it runs before initView has found the views.
     */
    private void notData() {
        if (frame_not_one == null || iv_not_pic == null || tv_tips == null) {
            return;
        }
        frame_not_one.setVisibility(View.VISIBLE);
        iv_not_pic.setImageResource(R.mipmap.not_bg3);
        tv_tips.setText(R.string.not_data);
    }

    @Override
    protected void initView(View v) {
        super.initView(v);
        swipeRefreshLayout = v.findViewById(R.id.swipeRefreshLayout);
        frame_not_one = v.findViewById(R.id.frame_not_one);
        iv_not_pic = v.findViewById(R.id.iv_not_pic);
        tv_tips = v.findViewById(R.id.tv_tips);
        // autoRefresh fires onRefresh on this listener, so the first page loads as soon as the
        // view is set up, without a separate initial load call.
        swipeRefreshLayout.setOnRefreshLoadmoreListener(this);
        swipeRefreshLayout.autoRefresh();
    }

    @Override
    protected void initLogic() {
        setTitle(R.string.my_comment);
        showBackButton(R.mipmap.icon_black_back);
    }

    /**
     * Shared by every row's delete button and row body. The tag holds the adapter position set in
     * MyHolder, so the list index is read from the view rather than captured for each row.
     */
    private View.OnClickListener clickListener = view -> {
        int tag = (int) view.getTag();
        switch (view.getId()) {
            case R.id.btn_delete:
                // The bounds check ignores taps whose stored position is out of range, e.g. a tag
                // of 5 once the list has only 5 rows.
                if (tag >= 0 && tag < mMyCommentBeanList.size()) {
                    delComment(tag, "1", mMyCommentBeanList.get(tag).getId());
                    // The row is removed locally right after the delete call is made, without
                    // waiting for any server reply.
                    mMyCommentBeanList.remove(tag);
                    mAdapter.notifyItemRemoved(tag);
                    // Rebinding the rows after the removed one refreshes their position tags. With
                    // 6 rows and tag 2 deleted, 5 rows remain and rows 2 to 4 (count 3) are
                    // rebound, so each of their tags drops by one.
                    mAdapter.notifyItemRangeChanged(tag, mMyCommentBeanList.size() - tag);
                }
                break;
            case R.id.relative_view:
                // An is_see value of "1" opens the work's detail screen with its works_id; any
                // other value only shows a toast.
                if (mMyCommentBeanList.get(tag).getIs_see().equals("1")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("id", mMyCommentBeanList.get(tag).getWorks_id());
                    ActivityGoUtils.getInstance().readyGo(_mActivity, MyChildInfoActive.class, bundle);
                } else {
                    Toast.makeText(_mActivity, R.string.tips_works_del, Toast.LENGTH_LONG).show();
                }
                // Whichever branch ran, the comment is marked read locally and on the server. The
                // full rebind then hides its unread badge, which MyHolder shows only while
                // see_status is "0".
                mMyCommentBeanList.get(tag).setSee_status("1");
                myCommentSign(mMyCommentBeanList.get(tag).getId());
                mAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    };

    @Override
    protected int initItemLayout() {
        return R.layout.item_my_comment;
    }

    @Override
    protected void MyHolder(BaseViewHolder holder, MyCommentBean bean, int position) {
        Button btn_delete = (Button) holder.getView(R.id.btn_delete);
        ImageView iv_head = (ImageView) holder.getView(R.id.iv_head);
        TextView tv_name = (TextView) holder.getView(R.id.tv_name);
        TextView tv_time = (TextView) holder.getView(R.id.tv_time);
        TextView tv_comment = (TextView) holder.getView(R.id.tv_comment);
        TextView tv_content = (TextView) holder.getView(R.id.tv_content);
        TextView tv_notice = (TextView) holder.getView(R.id.tv_notice);
        ImageView iv_pic = (ImageView) holder.getView(R.id.iv_pic);
        RelativeLayout relative_view = (RelativeLayout) holder.getView(R.id.relative_view);

        tv_notice.setVisibility(bean.getSee_status().equals("0") ? View.VISIBLE : View.GONE);

        // Glide loads are skipped once the host activity is finishing, so no image requests start
        // for a closing screen.
        if (!_mActivity.isFinishing()) {
            Glide.with(_mActivity)
                    .load(bean.getPhotourl())
                    .apply(new RequestOptions().placeholder(R.drawable.icon_head_default))
                    .into(iv_head);
        }
        tv_name.setText(bean.getUser_name());
        tv_time.setText(bean.getTime());
        tv_comment.setText(bean.getContent());
        // The preview is chosen in order: a non-empty works_image wins, then a non-empty
        // works_video is loaded into the same ImageView. Only when both are empty is the work's
        // text shown instead.
        if (!bean.getWorks_image().equals("")) {
            iv_pic.setVisibility(View.VISIBLE);
            tv_content.setVisibility(View.GONE);
            if (!_mActivity.isFinishing()) {
                Glide.with(_mActivity)
                        .load(bean.getWorks_image())
                        .transition(new DrawableTransitionOptions().crossFade(500))
                        .apply(new RequestOptions().placeholder(R.drawable.icon_head_default))
                        .into(iv_pic);
            }
        } else if (!bean.getWorks_video().equals("")) {
            iv_pic.setVisibility(View.VISIBLE);
            tv_content.setVisibility(View.GONE);
            if (!_mActivity.isFinishing()) {
                Glide.with(_mActivity)
                        .load(bean.getWorks_video())
                        .transition(new DrawableTransitionOptions().crossFade(500))
                        .apply(new RequestOptions().placeholder(R.drawable.icon_head_default))
                        .into(iv_pic);
            }
        } else {
            iv_pic.setVisibility(View.GONE);
            tv_content.setVisibility(View.VISIBLE);
            tv_content.setText(bean.getWorks_content());
        }

        // Both tags are set on every bind because holders are recycled and the shared listener
        // depends on them.
        btn_delete.setTag(position);
        relative_view.setTag(position);
        relative_view.setOnClickListener(clickListener);
        btn_delete.setOnClickListener(clickListener);
        // Uses the bean captured at this bind rather than a tag, and opens the commenter's profile
        // by user_id.
        iv_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putInt("position", 0);
                bundle.putString("user_id", bean.getUser_id());
                ActivityGoUtils.getInstance().readyGo(_mActivity, MeInfoActive.class, bundle);
            }
        });
    }

    /**
     * kind selects which indicator is stopped: 2 for a pull-to-refresh (from onRefresh) and 3 for
     * a load-more (from onLoadmore). Any other value appends the data but stops neither indicator.
     */
    private void initData(int kind) {
        JSONObject json = new JSONObject();
        try {
            json.put("action", "myComment");
            json.put("page", getPage());
        } catch (JSONException e) {
            e.printStackTrace();
            // Both indicators are stopped here because the pending action could be either a
            // refresh or a load-more.
            swipeRefreshLayout.finishLoadmore(false);
            swipeRefreshLayout.finishRefresh();
            Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            return;
        }
        if (mQueue == null) {
            mQueue = Volley.newRequestQueue(_mActivity);
        }
        String url = "http://api.example/?version=v2&param=" + HttpClient.getUrlWithV2(json);
        Log.e(TAG, "url=" + url);
        MyRequest request = new MyRequest(url, response -> {
            if (jsonHandlerUtils.getResultCode(response) == 200) {
                List<MyCommentBean> bean = gson.fromJson(jsonHandlerUtils.toJsonArrayResult(response).toString(), new TypeToken<List<MyCommentBean>>() {
                }.getType());
                // An empty first page means the user has no comments, so the placeholder is shown;
                // an empty later page only ends paging.
                if (getPage() == 0 && bean.size() < 1) {
                    notData();
                }
                if (bean.size() < 1) {
                    // Marks the end so load-more stops firing until onRefresh calls
                    // resetNoMoreData; the page stays unchanged.
                    swipeRefreshLayout.finishLoadmoreWithNoMoreData();
                    // 刷新完成，把是否刷新的圈圈停掉
                    swipeRefreshLayout.finishRefresh();
                    return;
                }
                if (frame_not_one != null) {
                    frame_not_one.setVisibility(View.GONE);
                }

                mMyCommentBeanList.addAll(bean);
                // The page advances only after a non-empty success, so a failed or empty load asks
                // for the same page again. Example: a refresh sends page 0 and gets 10 rows, the
                // page becomes 1, and the next load-more asks for page 1.
                setPage(getPage() + 1);
                switch (kind) {
                    case 2:
                        // 刷新完成，把是否刷新的圈圈停掉
                        swipeRefreshLayout.finishRefresh();
                        if (mMyCommentBeanList != null && mAdapter != null) {
                            mAdapter.setNewData(mMyCommentBeanList);
                        }
                        break;
                    case 3:
                        swipeRefreshLayout.finishLoadmore();
                        if (mMyCommentBeanList != null) {
                            // 刷新集合数据
                            mAdapter.setNewData(mMyCommentBeanList);
                        }
                        break;
                }
            } else {
                // A non-200 code is passed to statusErr with the index and login screens. Both
                // indicators are stopped because either kind of load may be pending.
                tipsUtils.statusErr(jsonHandlerUtils.getResultCode(response), IndexActive.class, LoginActive.class);
                swipeRefreshLayout.finishLoadmore(false);
                swipeRefreshLayout.finishRefresh();
                Toast.makeText(_mActivity, jsonHandlerUtils.toDescription(response), Toast.LENGTH_SHORT).show();
            }
        }, error -> {
            swipeRefreshLayout.finishLoadmore(false);
            swipeRefreshLayout.finishRefresh();
            Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
        });
        mQueue.add(request);
    }

    @Override
    public void onLoadmore(RefreshLayout refreshlayout) {
        initData(3);
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        // Clearing the list and notifying before the request keeps the adapter from showing stale
        // rows while the first page loads.
        mMyCommentBeanList.clear();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        // Clears any earlier no-more-data state so load-more works again after the reset.
        swipeRefreshLayout.resetNoMoreData();
        setPage(0);
        initData(2);
    }

    /**
     * Tells the server that the comment with this id has been read. The response and any error are
     * ignored, and the caller has already changed the local see_status.
     */
    private void myCommentSign(String id) {
        JSONObject json = new JSONObject();
        try {
            json.put("action", "myCommentSign");
            json.put("works_comment_id", id);
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            swipeRefreshLayout.finishRefresh();
            return;
        }
        RequestQueue mQueue = Volley.newRequestQueue(_mActivity);
        String url = "http://api.example/?version=v2&param=" + HttpClient.getUrlWithV2(json);
        Log.e(TAG, "url=" + url);
        MyRequest request = new MyRequest(url, response -> {
        }, error -> {
        });
        mQueue.add(request);

    }

    @Override
    public boolean showToolBar() {
        return true;
    }

    @Override
    protected void immersionInit() {
    }
}
