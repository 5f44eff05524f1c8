/*
 * Shows one story's detail screen: a two-tab header (StoryFragment, StoryDetailFragment) plus the
 * story's name, cover, label tags and a like button. initView reads the story id from the hosting
 * activity's intent and calls initData. initData fetches the detail through a lazily created
 * Volley queue, fills the views and posts the content and music list on the default EventBus. A
 * tap on the like button passes a debounce and a login check, then calls likeOrCancel, which
 * toggles the like on the server and flips the cached detail and icon. onDestroy stops and drops
 * the queue.
 */
package com.galdavik.mychild.fragment.home;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.reflect.TypeToken;
import com.galdavik.lib.base.BaseCommonFragment;
import com.galdavik.lib.base.BaseHomeFragment;
import com.galdavik.lib.bean.StoryDetailBean;
import com.galdavik.lib.bean.TemporaryMusicBean;
import com.galdavik.lib.entity.BaseEventBusBean;
import com.galdavik.lib.manage.UserManage;
import com.galdavik.lib.request.HttpClient;
import com.galdavik.lib.util.ActivityGoUtils;
import com.galdavik.lib.util.ToastUtils;
import com.galdavik.lib.volley.MyRequest;
import com.galdavik.mychild.R;
import com.galdavik.mychild.activity.LoginActive;
import com.galdavik.mychild.floatwindow.FloatWindowManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class StoryGradeFragment extends BaseHomeFragment implements View.OnClickListener {
    /**
     * Minimum gap, in milliseconds, between like taps that onClick accepts, measured against
     * lastClickTime.
     */
    private static final int FAST_CLICK_DELAY_TIME = 500;
    private static final String TAG = "StoryGradeFragment";
    private String[] mTitles;

    private LinearLayout mLlTagContainer;
    /**
     * Static, so every instance shares it: it holds the id from whichever StoryGradeFragment ran
     * initView most recently; likeOrCancel sends this instance's own copy instead.
     */
    public static String storyId;
    /**
     * Set in initView together with storyId and possibly null when the intent has no "storyId"
     * extra. Unlike initData, likeOrCancel sends it without replacing null by an empty string.
     */
    private String mStoryId;
    private TextView mTvLike, mTvName;
    private ImageView mIvBack;
    RequestOptions myOptions;
    private ImageView mIvCover;
    /**
     * Replaced wholesale by the music list of each successful detail response; until then it is an
     * empty list.
     */
    private List<TemporaryMusicBean> musicBeanList = new ArrayList<>();
    /**
     * The last parsed detail, null until the first successful detail response. likeOrCancel flips
     * its is_like field in place instead of reloading.
     */
    private StoryDetailBean storyDetailBean;
    /**
     * Created on first use by getRequestQueue, then stopped and set to null in onDestroy.
     */
    private RequestQueue requestQueue;

    /**
     * Builds the queue on the application context, and both requests share it.
     */
    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(_mActivity.getApplicationContext());
        }
        return requestQueue;
    }

    public static StoryGradeFragment newInstance() {
        Bundle bundle = new Bundle();
        StoryGradeFragment fragment = new StoryGradeFragment();
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    protected int getLayoutRes() {
        return R.layout.activity_story_grade;
    }

    @Override
    protected void getBundleExtras(Bundle bundle) {

    }

    @Override
    protected void initTab() {
        mTitles = _mActivity.getResources().getStringArray(R.array.story_grade);
        // The titles from R.array.story_grade are paired by index with these two fragments, and
        // tab 0 (StoryFragment) is selected first.
        setmFragments(new BaseCommonFragment[]{StoryFragment.newInstance(), StoryDetailFragment.newInstance()});
        setmTitles(mTitles);
        setInitChooseTab(0);
    }

    @Override
    protected void immersionInit() {
    }

    @Override
    protected void initLogic() {

    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        // The static field must be written before initData runs, because initData reads it to
        // build the request.
        storyId = _mActivity.getIntent().getStringExtra("storyId");
        mStoryId = storyId;
        mIvBack = view.findViewById(R.id.iv_back);
        mTvLike = view.findViewById(R.id.tv_like);
        mTvName = view.findViewById(R.id.tv_story_name);
        mLlTagContainer = rootView.findViewById(R.id.ll_tag_container);
        mIvCover = view.findViewById(R.id.iv_big_cover);
        mTvLike.setOnClickListener(this);
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _mActivity.finish();
            }
        });
        // Covers are center-cropped, with the default head icon shown as the placeholder.
        myOptions = new RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.icon_head_default);
        initData();
    }

    /**
     * Result code 200 leads to parsing and filling the views. Any other code toasts the server's
     * description, and a network error toasts the generic message. The progress dialog is hidden
     * in both callbacks.
     */
    private void initData() {
        JSONObject params = new JSONObject();
        try {
            params.put("action", "storyDetail");
            // A null or empty id is sent as "" so the key is always present.
            params.put("story_id", TextUtils.isEmpty(storyId) ? "" : storyId);
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!progressDialog.isShowing()) progressDialog.show();
        RequestQueue mQueue = getRequestQueue();
        // The parameters are encoded by HttpClient.getUrlWithV2 and appended as the single param
        // query value.
        String url = "http://stories.example/?version=v2&param=" + HttpClient.getUrlWithV2(params);
        Log.e(TAG, "url=" + url);
        MyRequest request = new MyRequest(url, response -> {
            if (progressDialog.isShowing()) progressDialog.hide();
            Log.e(TAG, "response:" + response);
            int result = jsonHandlerUtils.getResultCode(response);
            if (result == 200) {
                // Only the result object of the response is parsed into StoryDetailBean.
                String obj = jsonHandlerUtils.toJsonObjectResult(response).toString();
                storyDetailBean = gson.fromJson(obj, new TypeToken<StoryDetailBean>() {
                }.getType());
                if (storyDetailBean!=null){
                    musicBeanList = storyDetailBean.getMusic_list();
                    mTvName.setText(storyDetailBean.getName());

                    // Clears tags left from an earlier load so they are not duplicated. Each label
                    // is then inserted at index j, which keeps the server's order.
                    int labelCount = mLlTagContainer.getChildCount();
                    if (labelCount > 0) {
                        mLlTagContainer.removeAllViews();
                    }
                    for (int j = 0; j < storyDetailBean.getGroup_label_name().size(); j++) {
                        // Labels are inflated only while _mActivity is non-null, and the check is
                        // made for each label.
                        if (_mActivity!=null){
                            View labelItem = View.inflate(_mActivity, R.layout.item_tag, null);
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT);
                            TextView labelName = labelItem.findViewById(R.id.tv_label_name);
                            labelName.setText(storyDetailBean.getGroup_label_name().get(j));
                            mLlTagContainer.addView(labelItem, j, layoutParams);
                        }

                    }
                    if (_mActivity!=null){
                        Glide.with(_mActivity.getApplicationContext()).load(storyDetailBean.getBig_cover_path()).apply(myOptions).into(mIvCover);
                    }
                    // An is_like of "0" means not liked and gives grey text with the outline icon.
                    // Any other value is shown as liked, in theme red with the filled icon.
                    if (storyDetailBean.getIs_like().equals("0")){
                        mTvLike.setTextColor(ContextCompat.getColor(_mActivity,R.color.c_999999));
                        Drawable drawable = ContextCompat.getDrawable(_mActivity,R.mipmap.icon_like_default);
                        mTvLike.setCompoundDrawablesWithIntrinsicBounds(drawable,null,null,null);
                    }else {
                        mTvLike.setTextColor(ContextCompat.getColor(_mActivity,R.color.theme_red));
                        Drawable drawable = ContextCompat.getDrawable(_mActivity,R.mipmap.icon_like);
                        mTvLike.setCompoundDrawablesWithIntrinsicBounds(drawable,null,null,null);
                    }
                    // Event code 23 carries the story content and 24 carries the music list. Both
                    // are posted after every successful load with a non-null bean.
                    EventBus.getDefault().post(new BaseEventBusBean<String>(23,storyDetailBean.getContent()));
                    EventBus.getDefault().post(new BaseEventBusBean<List<TemporaryMusicBean>>(24,musicBeanList));
                }

            } else {
                String description = jsonHandlerUtils.toDescription(response);
                Toast.makeText(_mActivity, description, Toast.LENGTH_SHORT).show();
            }
        }, error -> {
            if (progressDialog.isShowing()) progressDialog.hide();
            ToastUtils.show(R.string.unknown_error);
        });
        mQueue.add(request);
    }


    /**
     * Time of the last accepted like tap. Its starting value of 0 lets the first tap through.
     */
    private long lastClickTime = 0;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_like) {
            // Ignore repeated taps within FAST_CLICK_DELAY_TIME milliseconds
            if (System.currentTimeMillis() - lastClickTime < FAST_CLICK_DELAY_TIME) {
                return;
            }
            lastClickTime = System.currentTimeMillis();
            // A logged-out user is sent to LoginActive, and no toggle request is made.
            if (!UserManage.instance().isLogin()) {
                ActivityGoUtils.getInstance().readyGo(_mActivity, LoginActive.class);
            } else {
                likeOrCancel();
            }
        }
    }

    /**
     * Sends the like toggle for this screen's story id. On success the local is_like and the icon are flipped
     * here without reloading the detail.
     */
    private void likeOrCancel() {
        JSONObject params = new JSONObject();
        try {
            params.put("action", "storySignLike");
            params.put("story_id", mStoryId);
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            return;
        }
        // Unlike initData, the dialog is shown without first checking isShowing.
        progressDialog.show();
        RequestQueue mQueue = getRequestQueue();
        String url = "http://stories.example/?version=v2&param=" + HttpClient.getUrlWithV2(params);
        Log.e(TAG, "url=" + url);
        MyRequest request = new MyRequest(url, response -> {
            if (progressDialog.isShowing()) progressDialog.hide();
            Log.e(TAG, "response:" + response);
            int result = jsonHandlerUtils.getResultCode(response);
            if (result == 200) {
                // The local state flips only once a detail has loaded; with a null bean the server
                // reply leaves the screen unchanged. For example, "0" becomes "1" with red text
                // and the filled icon, and any other value becomes "0" with grey text.
                if (storyDetailBean!=null){
                    if (storyDetailBean.getIs_like().equals("0")){
                        storyDetailBean.setIs_like("1");
                        mTvLike.setTextColor(ContextCompat.getColor(_mActivity,R.color.theme_red));
                        Drawable drawable = ContextCompat.getDrawable(_mActivity,R.mipmap.icon_like);
                        mTvLike.setCompoundDrawablesWithIntrinsicBounds(drawable,null,null,null);
                    }else {
                        storyDetailBean.setIs_like("0");
                        mTvLike.setTextColor(ContextCompat.getColor(_mActivity,R.color.c_999999));
                        Drawable drawable = ContextCompat.getDrawable(_mActivity,R.mipmap.icon_like_default);
                        mTvLike.setCompoundDrawablesWithIntrinsicBounds(drawable,null,null,null);
                    }
                }
            } else {
                String description = jsonHandlerUtils.toDescription(response);
                Toast.makeText(_mActivity, description, Toast.LENGTH_SHORT).show();
            }
        }, error -> {
            if (progressDialog.isShowing()) progressDialog.hide();
            ToastUtils.show(R.string.unknown_error);
        });
        mQueue.add(request);
    }

    @Override
    protected void onTabSelect(int position) {

    }

    @Override
    protected void onTabReselect(int position) {

    }

    @Override
    public void initPresenter() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // On every resume the floating window is told not to play video and is shown.
        FloatWindowManager.getInstance().setPlayVideo(false);
        FloatWindowManager.getInstance().show();
    }

    @Override
    public void onDestroy() {
        // Stopping the queue halts its dispatchers. Setting the field to null lets getRequestQueue
        // build a fresh queue if one is needed again.
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroy();
    }
}
