/*
 * Shows the "likes received" list as pages fetched from the server, and lets the user open, mark
 * as read or delete each entry. A pull-to-refresh or load-more gesture calls onRefresh or
 * onLoadmore. Both reach initData, which appends each page to the base class's mMyCommentBeanList
 * and hands that whole list to mAdapter. MyHolder binds one row and stores its position as a view
 * tag. The shared clickListener reads that tag back to find the entry, then edits the list and the
 * adapter together. A single Volley queue, made lazily by getQueue, carries every request and is
 * stopped in onDestroy.
 */
package com.galdavik.mychild.fragment.me;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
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
import com.galdavik.mychild.basefragment.BaseMyLikeFragment;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyLikeFragment extends BaseMyLikeFragment<BasePresenter, BaseModel,MyCommentBean> implements OnRefreshLoadmoreListener {

    public static final String TAG = "MyLikeFragment";

    public SmartRefreshLayout swipeRefreshLayout;

    /**
     * Built only on first use by getQueue and cleared in onDestroy, so each request after a
     * destroy starts a fresh queue.
     */
    private RequestQueue requestQueue;

    private RequestQueue getQueue() {
        if (requestQueue == null) {
            // The application context is used, so the queue holds no reference to the activity.
            requestQueue = Volley.newRequestQueue(_mActivity.getApplicationContext());
        }
        return requestQueue;
    }




    public static MyLikeFragment newInstance() {
        Bundle bundle = new Bundle();
        MyLikeFragment fragment = new MyLikeFragment();
        fragment.setArguments(bundle);
        return fragment;
    }



    @Override
    public void onPause() {
        // The page name is set before super runs, in both onPause and onResume.
        setLeancloudPageName("我收到的赞");
        super.onPause();
    }

    @Override
    public void onResume() {
        setLeancloudPageName("我收到的赞");
        super.onResume();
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
    protected void initView(View view) {
        super.initView(view);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshLoadmoreListener(this);
        // Starting a refresh here triggers onRefresh, which loads page 0, so the first data
        // arrives without any user gesture.
        swipeRefreshLayout.autoRefresh();



    }



    @Override
    protected int initItemLayout() {
        return R.layout.item_my_like;
    }

    @Override
    public boolean showToolBar() {
        return true;
    }

    @Override
    protected void initSetting() {

    }

    @Override
    protected void initLogic() {
        setTitle(R.string.my_like);
        showBackButton(R.mipmap.icon_black_back);
    }

    @Override
    protected void immersionInit() {

    }

    @Override
    protected void MyHolder(BaseViewHolder helper, MyCommentBean e, int pos) {


        Button btn_del = helper.getView(R.id.btn_delete);//滑动界面的删除按钮

        ImageView iv_head = helper.getView(R.id.iv_head);//头像
        TextView tv_name = helper.getView(R.id.tv_name);//名字
        TextView tv_time = helper.getView(R.id.tv_time);//时间

        TextView tv_content = helper.getView(R.id.tv_content);//内容
        TextView tv_notice = helper.getView(R.id.tv_notice);//提示标识
        ImageView iv_pic = helper.getView(R.id.iv_pic);//图片

        RelativeLayout relativeview = helper.getView(R.id.relative_view);
        // A see_status of "0" marks an unread like and shows tv_notice. Any other value hides it,
        // which also clears a visible notice on a recycled row.
        if(e.getSee_status().equals("0")){
            tv_notice.setVisibility(View.VISIBLE);
        }else{
            tv_notice.setVisibility(View.GONE);
        }
        // Glide loads are skipped once the host activity is finishing.
        if (!_mActivity.isFinishing()) {


            Glide.with(_mActivity)
                    .load(e.getPhotourl())
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.icon_head_default))
                    .into(iv_head);
        }


            tv_name.setText(e.getUser_name());
            tv_time.setText(e.getTime());

            if(!e.getWorks_image().equals("")){//如果发现图片
                iv_pic.setVisibility(View.VISIBLE);
                tv_content.setVisibility(View.GONE);
                if (!_mActivity.isFinishing()) {

                    Glide.with(_mActivity)
                            .load(e.getWorks_image())
                            .transition(new DrawableTransitionOptions()
                                    .crossFade(500))
                            .apply(new RequestOptions()
                                    .placeholder(R.drawable.icon_head_default))
                            .into(iv_pic);

                }


            }else{
                if(!e.getWorks_video().equals("")){//如果发现视频
                    iv_pic.setVisibility(View.VISIBLE);
                    tv_content.setVisibility(View.GONE);
                    if (!_mActivity.isFinishing()) {

                        Glide.with(_mActivity)
                                .load(e.getWorks_video())
                                .transition(new DrawableTransitionOptions()
                                        .crossFade(500))
                                .apply(new RequestOptions()
                                        .placeholder(R.drawable.icon_head_default))
                                .into(iv_pic);

                    }
                }else {
                    iv_pic.setVisibility(View.GONE);
                    tv_content.setVisibility(View.VISIBLE);
                    tv_content.setText(e.getWorks_content());
                }

            }



        // Both tags hold the bind-time position that clickListener later reads. They stay correct
        // only because the adapter rebinds rows after a removal.
        btn_del.setTag(pos);
        relativeview.setTag(pos);
        relativeview.setOnClickListener(clickListener);
        btn_del.setOnClickListener(clickListener);
        // The lambda captures this row's bean, so the tap opens that user's info page with
        // position 0 and their user_id.
        iv_head.setOnClickListener((v) -> {

            Bundle bundle = new Bundle();


            bundle.putInt("position", 0);

            bundle.putString("user_id", e.getUser_id());

            ActivityGoUtils.getInstance().readyGo(_mActivity, MeInfoActive.class, bundle);


        });
    }
    private View.OnClickListener clickListener = (view) ->

    {
        // The tag was set as an Integer in MyHolder, so it unboxes back to the row's position.
        int pos = (int) view.getTag();
        switch (view.getId()) {
            case R.id.btn_delete:
                // A tag can go stale before the rows rebind, so out-of-range positions are ignored
                // rather than indexed.
                if (pos < 0 || pos >= mMyCommentBeanList.size()) return;

                // The id is read before the entry is removed. The server call and the local
                // removal are not tied together: the row disappears whatever the request returns.
                delLike(pos, "1",mMyCommentBeanList.get(pos).getId());
                mMyCommentBeanList.remove(pos);
                mAdapter.notifyItemRemoved(pos);
                // Rows after the removed one are rebound so their tags shift down. For example,
                // deleting position 1 of 5 leaves 4 entries and rebinds positions 1 to 3, which
                // were positions 2 to 4 before.
                mAdapter.notifyItemRangeChanged(pos, mMyCommentBeanList.size() - pos);
                break;
            case R.id.relative_view:
                // An is_see of "1" opens the liked work's detail page by works_id. Any other value
                // only shows the deleted-work toast.
                if(mMyCommentBeanList.get(pos).getIs_see().equals("1")){
                        Bundle bundle = new Bundle();
                        bundle.putString("id", mMyCommentBeanList.get(pos).getWorks_id());
                        ActivityGoUtils.getInstance().readyGo(_mActivity, MyChildInfoActive.class, bundle);

                }else{
                    Toast.makeText(_mActivity, R.string.tips_works_del, Toast.LENGTH_LONG).show();
                }
                // In both branches the entry is marked read locally and on the server. The full
                // rebind then hides its notice.
                mMyCommentBeanList.get(pos).setSee_status("1");
                myLikeSign(mMyCommentBeanList.get(pos).getId());
                mAdapter.notifyDataSetChanged();
                break;


        }
    };
    /**
     * 获取列表
     */
    private void initData(int tag) {

        JSONObject object = new JSONObject();
        try {
            object.put("action", "myLike");
            object.put("page", getPage());
        } catch (JSONException e) {
            e.printStackTrace();
            // The layout is always told to stop both its refresh and load-more spinners on
            // failure, so neither stays spinning.
            swipeRefreshLayout.finishLoadmore(false);
            swipeRefreshLayout.finishRefresh();
            Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            return;
        }


        RequestQueue mQueue = getQueue();

        String url = "https://api.example/?version=v2&param=" + HttpClient.getUrlWithV2(object);

        Log.e(TAG, "url=" + url);

        mQueue.add(new MyRequest(url, response -> {

            switch (jsonHandlerUtils.getResultCode(response)) {

                case 200:

                    JSONArray jsonArray = jsonHandlerUtils.toJsonArrayResult(response);

                    List<MyCommentBean> mList = gson.fromJson(
                            jsonArray.toString(), new TypeToken<List<MyCommentBean>>() {
                            }.getType());
                    // An empty page means the end of the list. Load more is then disabled until
                    // onRefresh resets it, and the page counter is not advanced.
                    if (mList.size() < 1) {
                        swipeRefreshLayout.finishLoadmoreWithNoMoreData();
                        swipeRefreshLayout.finishRefresh();
                        return;
                    }

                    // Pages accumulate: the adapter always gets the whole list, not just the new
                    // page.
                    mMyCommentBeanList.addAll(mList);

                    // The page advances only after a non-empty page. For example, after page 0
                    // returns rows, the next load-more asks for page 1.
                    setPage(getPage() + 1);

                    if (tag == 3) {//加载
                        swipeRefreshLayout.finishLoadmore();
                        mAdapter.setNewData(mMyCommentBeanList);
                    } else {//刷新
                        swipeRefreshLayout.finishRefresh();
                        mAdapter.setNewData(mMyCommentBeanList);
                    }

                    break;
                default:
                    // A non-200 code is passed to tipsUtils.statusErr with the index and login
                    // activities, then the spinners stop and the server's description is shown.
                    tipsUtils.statusErr(jsonHandlerUtils.getResultCode(response), IndexActive.class, LoginActive.class);
                    swipeRefreshLayout.finishLoadmore(false);
                    swipeRefreshLayout.finishRefresh();
                    Toast.makeText(_mActivity, jsonHandlerUtils.toDescription(response), Toast.LENGTH_SHORT).show();


            }


        }, error -> {
            swipeRefreshLayout.finishLoadmore(false);
            swipeRefreshLayout.finishRefresh();
            Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
        }));


    }

    @Override
    public void onLoadmore(RefreshLayout refreshLayout) {
        //加载更多
        initData(3);
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        //刷新
        mMyCommentBeanList.clear();
        // The adapter is notified before the request goes out, so the emptied list is shown while
        // the new page loads.
        mAdapter.notifyDataSetChanged();
        swipeRefreshLayout.resetNoMoreData();
        // Page 0 is the first page, matching the start value that initData sends.
        setPage(0);
        initData(2);
    }

    /**
     * 我的赞标记已读
     */
    private void myLikeSign(String works_like_id) {

        JSONObject object = new JSONObject();
        try {
            object.put("action", "myLikeSign");
            object.put("works_like_id", works_like_id);
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            swipeRefreshLayout.finishRefresh();
            return;
        }


        RequestQueue mQueue = getQueue();

        String url = "https://api.example/?version=v2&param=" + HttpClient.getUrlWithV2(object);

        Log.e(TAG, "url=" + url);

        mQueue.add(new MyRequest(url, response -> {

        }, error -> {

        }));


    }

    @Override
    public void onDestroy() {
        // Stopping the queue ends its dispatchers. Nulling it makes getQueue build a new one if a
        // request is made afterwards.
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroy();
    }
}
