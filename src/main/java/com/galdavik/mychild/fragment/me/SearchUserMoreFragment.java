/*
 * Shows a paged, pull-to-refresh list of users matching a keyword taken from the hosting
 * activity's intent, and lets the viewer follow or unfollow each one. A refresh resets the page
 * counter and the shared list, then initData asks the server for the current page. Each successful
 * reply appends to that list, builds or refreshes the adapter and advances the page. The adapter
 * binds rows from the same list, and its follow button calls addOrCancleFocus, which on success
 * edits the bean in place and redraws. One lazily created Volley queue serves both kinds of
 * request and is stopped in onDestroy.
 */
package com.galdavik.mychild.fragment.me;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.reflect.TypeToken;
import com.galdavik.lib.base.BaseMvpFragment;
import com.galdavik.lib.base.BaseMyQuickAdapter;
import com.galdavik.lib.base.BaseViewHolder;
import com.galdavik.lib.bean.SearchInfoUserBean;
import com.galdavik.lib.manage.UserManage;
import com.galdavik.lib.request.HttpClient;
import com.galdavik.lib.util.ActivityGoUtils;
import com.galdavik.lib.volley.MyRequest;
import com.galdavik.mychild.R;
import com.galdavik.mychild.activity.IndexActive;
import com.galdavik.mychild.activity.LoginActive;
import com.galdavik.mychild.activity.MeInfoActive;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchUserMoreFragment extends BaseMvpFragment implements View.OnClickListener, OnRefreshLoadmoreListener {

    public  static  final  String TAG ="SearchUserMoreFragment";
    private SmartRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;

    private UserAdapter userAdapter;
    /**
     * Zero-based page index sent as "page"; onRefresh resets it to 0 and only a 200 reply
     * increments it, so a failed load retries the same page.
     */
    private int page =0;
    /**
     * Backing list handed by reference to UserAdapter, so appends, clears and in-place edits show
     * after notifyDataSetChanged; its indices are the adapter positions that addOrCancleFocus
     * receives.
     */
    private List<SearchInfoUserBean> searchInfoUserBeanList = new ArrayList<>();
    private TextView tips_type;

    /**
     * Search keyword, replaced in initView by the activity extra "key_word".
     */
    private String mKeyWord ="";
    private RequestQueue requestQueue;
    public static SearchUserMoreFragment newInstance() {
        Bundle args = new Bundle();
        SearchUserMoreFragment fragment = new SearchUserMoreFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void getBundleExtras(Bundle args) {

    }

    @Override
    protected int getLayoutRes() {
        return R.layout.ac_focus_fans;
    }

    @Override
    protected void initView(View v) {
        mKeyWord = _mActivity.getIntent().getStringExtra("key_word");
        tips_type = v.findViewById(R.id.tips_type);
        swipeRefreshLayout = v.findViewById(R.id.swipeRefreshLayout);
        recyclerView = v.findViewById(R.id.recyclerView);
        // Both the pull and the load-more gestures come back to this fragment through onRefresh
        // and onLoadmore.
        swipeRefreshLayout.setOnRefreshLoadmoreListener(this);
        tips_type.setText("找人结果");


    }
    /**
     * Creates the adapter on the first successful reply and attaches a linear layout manager;
     * after that it only notifies, because the adapter already holds the shared list.
     */
    private void initAdapter(){
        if(userAdapter ==null){
            recyclerView.setLayoutManager(new LinearLayoutManager(_mActivity));
            userAdapter = new UserAdapter(initItemLayout(),searchInfoUserBeanList);
            recyclerView.setAdapter(userAdapter);

        }else {
            userAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void immersionInit() {

    }

    @Override
    public boolean showToolBar() {
        return true;
    }

    @Override
    protected void initLogic() {
        setTitle("相关用户");
        showBackButton(R.mipmap.icon_black_back);
    }
    @Override
    public void initPresenter() {

    }
    @Override
    public void onClick(View view) {

    }


    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Every resume calls autoRefresh, which goes through onRefresh, so the list is reloaded from
     * page 0 whenever the screen comes back.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(swipeRefreshLayout!=null){
            swipeRefreshLayout.autoRefresh();
        }
    }

    @Override
    public void onDestroy() {
        // Stopping the queue halts its dispatchers, and dropping the reference lets
        // getRequestQueue build a new one if it is needed later.
        if(requestQueue!=null){
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroy();
    }

    /**
     * Builds the queue on first use from the application context and reuses it for every request
     * in this fragment.
     */
    private RequestQueue getRequestQueue(){
        if(requestQueue==null){
            requestQueue = Volley.newRequestQueue(_mActivity.getApplicationContext());
        }
        return requestQueue;
    }
    /**
     * Requests one page of results for mKeyWord with role "-1"; the reply is read through
     * jsonHandlerUtils and parsed with gson.
     */
    private void initData(){
        JSONObject obj = new JSONObject();
        try{
            obj.put("action","userSearch");
            obj.put("keyword",mKeyWord);
            obj.put("role","-1");
            obj.put("page",page);
        }catch (JSONException e){
            e.printStackTrace();
            Toast.makeText(_mActivity,
                    R.string.unknown_error,
                    Toast.LENGTH_SHORT).show();
            swipeRefreshLayout.finishRefresh();
            swipeRefreshLayout.finishLoadmore();
            return;
        }
        RequestQueue mQueue = getRequestQueue();
        // The JSON query goes through HttpClient.getUrlWithV2 and is appended as the param value.
        String url = "http://api.app.example/?version=v2&param="+HttpClient.getUrlWithV2(obj);
        Log.e(TAG, "url=" + url);
        MyRequest jsonRequest = new MyRequest(
                url,
                response -> {
                    Log.e(TAG, "response:" + response);
                    // Result code 200 means success: the data array is deserialized into beans and
                    // appended after the pages already in the list.
                    if(jsonHandlerUtils.getResultCode(response)== 200){
                        List<SearchInfoUserBean> tmp = gson.fromJson(jsonHandlerUtils.toJsonArrayResult(response).toString(),new TypeToken<List<SearchInfoUserBean>>(){}.getType());
                        searchInfoUserBeanList.addAll(tmp);
                        initAdapter();
                        // The page advances even when the page is empty; for example, page 2
                        // returning [] sets page to 3 while also marking that there is no more
                        // data.
                        page++;
                        // An empty page marks the end, and load-more stays off until onRefresh
                        // calls resetNoMoreData.
                        if(tmp.size()<1){
                            swipeRefreshLayout.finishLoadmoreWithNoMoreData();
                            swipeRefreshLayout.finishRefresh();
                        }else{
                            swipeRefreshLayout.finishRefresh();
                            swipeRefreshLayout.finishLoadmore();
                        }
                    }else{
                        // Other result codes go to tipsUtils.statusErr together with the index and
                        // login screens, and then the server's description is shown; load-more is
                        // finished as failed and page is left unchanged.
                        tipsUtils.statusErr(jsonHandlerUtils.getResultCode(response), IndexActive.class,LoginActive.class);
                        Toast.makeText(_mActivity,
                                jsonHandlerUtils.toDescription(response),
                                Toast.LENGTH_SHORT).show();
                        swipeRefreshLayout.finishRefresh();
                        swipeRefreshLayout.finishLoadmore(false);
                    }
                },
                error -> {
                    Toast.makeText(_mActivity,
                            R.string.unknown_error,
                            Toast.LENGTH_SHORT).show();
                    swipeRefreshLayout.finishRefresh();
                    swipeRefreshLayout.finishLoadmore();
                });
        mQueue.add(jsonRequest);
    }
    @Override
    public void onLoadmore(RefreshLayout refreshlayout) {
        initData();
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        // Clearing and notifying before the request keeps the list empty while page 0 loads, and
        // resetNoMoreData turns load-more back on if an earlier empty page had turned it off.
        page =0;
        searchInfoUserBeanList.clear();
        if(userAdapter!=null){
            userAdapter.notifyDataSetChanged();
        }
        refreshlayout.resetNoMoreData();
        initData();
    }


    /**
     * Binds rows from the shared list using the layout from initItemLayout.
     */
    class UserAdapter extends BaseMyQuickAdapter<SearchInfoUserBean, BaseViewHolder> {

        public UserAdapter(@LayoutRes int layoutResId, @Nullable List<SearchInfoUserBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, SearchInfoUserBean item,int position) {
            ImageView iv_head = helper.getView(R.id.iv_head);
            TextView tv_name = helper.getView(R.id.tv_name);
            TextView tv_fans_num = helper.getView(R.id.tv_fans_num);
            Button btn_focus = helper.getView(R.id.btn_focus);
            // Image loading is skipped while the activity is finishing; otherwise the photo URL
            // loads with the default head as placeholder.
            if (!_mActivity.isFinishing()) {
                Glide.with(_mActivity).load(item.getPhotourl())
                        .apply(new RequestOptions()
                                .placeholder(R.drawable.icon_head_default)).into(iv_head);
            }
            tv_name.setText(item.getName());
            tv_fans_num.setText("粉丝："+item.getMyfans());
            // is_follow "1" means the viewer already follows this user, so the button offers
            // unfollow; any other value gets the follow style.
            if(item.getIs_follow().equals("1")){
                btn_focus.setText("取消关注");
                btn_focus.setTextColor(ContextCompat.getColor(_mActivity,R.color.c_666666));
                btn_focus.setBackgroundResource(R.drawable.shape_cancle_focus_item);
            }else {
                btn_focus.setText("+ 关注");
                btn_focus.setTextColor(ContextCompat.getColor(_mActivity,R.color.theme));
                btn_focus.setBackgroundResource(R.drawable.shape_focus_item);
            }
            // Tapping the row opens the profile screen with this user's id.
            helper.getConvertView().setOnClickListener(v->{
                Bundle bundle = new Bundle();
                bundle.putInt("position",0);
                bundle.putString("user_id",item.getId());
                ActivityGoUtils.getInstance().readyGo(_mActivity, MeInfoActive.class,bundle);
            });
            // Logged-out users are sent to login; otherwise follow_action is 1 when is_follow is
            // "0" and 0 for any other value, so "1" gives 0 and sends followDel.
            btn_focus.setOnClickListener(v->{
                if(!UserManage.instance().isLogin()){
                    ActivityGoUtils.getInstance().readyGo(_mActivity, LoginActive.class);
                }else {
                    addOrCancleFocus(item.getIs_follow().equals("0")?1:0,position);
                }
            });
        }


    }

    /**
     * Sends followAdd when follow_action is 1 and followDel for any other value, for the user at
     * position, with the progress dialog shown until a reply or an error arrives.
     */
    private void addOrCancleFocus(int follow_action, int position){
        if(!progressDialog.isShowing()){
            progressDialog.show();
        }

        JSONObject obj = new JSONObject();
        try{
            if(follow_action ==1){//加
                obj.put("action","followAdd");
            }else {        //删
                obj.put("action","followDel");
            }

            // The target id is read from the list at call time, so position must index the
            // intended user at that moment.
            obj.put("user_two_id",searchInfoUserBeanList.get(position).getId());

        }catch (JSONException e){
            e.printStackTrace();
            Toast.makeText(_mActivity,
                    R.string.unknown_error,
                    Toast.LENGTH_SHORT).show();
            progressDialog.dismiss();
            return;
        }
        RequestQueue mQueue = getRequestQueue();
        String url = "http://api.app.example/?version=v2&param="+HttpClient.getUrlWithV2(obj);
        Log.e(TAG, "url=" + url);
        MyRequest jsonRequest = new MyRequest(
                url,
                response -> {
                    Log.e(TAG, "response:" + response);
                    if(jsonHandlerUtils.getResultCode(response)== 200){
                        if(follow_action ==1){ //关注成功
                            // The fan count string is parsed, changed by one and stored back as a
                            // string, so "12" becomes "13" on follow or "11" on unfollow;
                            // is_follow flips so that the next bind shows the other button.
                            searchInfoUserBeanList.get(position).setMyfans((Integer.valueOf(searchInfoUserBeanList.get(position).getMyfans())+1)+"");
                            searchInfoUserBeanList.get(position).setIs_follow("1");
                        }else { //取消关注
                            searchInfoUserBeanList.get(position).setMyfans((Integer.valueOf(searchInfoUserBeanList.get(position).getMyfans())-1)+"");
                            searchInfoUserBeanList.get(position).setIs_follow("0");
                        }
                        // Here initAdapter only notifies, since rows can only be tapped once the
                        // adapter exists.
                        initAdapter();
                    }else {
                        tipsUtils.statusErr(jsonHandlerUtils.getResultCode(response), IndexActive.class,LoginActive.class);
                        Toast.makeText(_mActivity,
                                jsonHandlerUtils.toDescription(response),
                                Toast.LENGTH_SHORT).show();
                    }
                    // The dialog is dismissed on both the success and the failure branch.
                    progressDialog.dismiss();
                },
                error -> {
                    Toast.makeText(_mActivity,
                            R.string.unknown_error,
                            Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                });
        mQueue.add(jsonRequest);
    }

    @LayoutRes
    private int initItemLayout(){
        return R.layout.item_my_focus_fans;
    }

}
