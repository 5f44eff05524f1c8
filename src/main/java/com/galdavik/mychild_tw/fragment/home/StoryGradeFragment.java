/*
 * Hosts a story's screen: a header with name, tag labels, cover and like state, plus two tabs
 * holding StoryFragment and StoryDetailFragment. It reads the story id from the activity intent
 * into a public static field that StoryFragment reads, then requests storyDetail through a shared
 * Volley queue. On a 200 result it fills the header and posts event 23 with the text content and
 * event 24 with the music list for the tab fragments. The like control is debounced, sends users
 * who are not logged in to the login screen, and flips the shown like state only after the server
 * answers 200.
 */
package com.galdavik.mychild_tw.fragment.home;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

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
import com.galdavik.mychild_tw.R;
import com.galdavik.mychild_tw.activity.LoginActive;
import com.galdavik.mychild_tw.floatwindow.FloatWindowManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class StoryGradeFragment extends BaseHomeFragment implements View.OnClickListener {
    private ImageView mIvBack;
    private TextView mTvLike;
    private String[] mTitles;
    private TextView mTvName;
    private LinearLayout mLlTagContainer;
    private ImageView mIvCover;
    RequestOptions myOptions;
    /**
     * Static, so every instance shares it; opening another story overwrites it for all readers,
     * including StoryFragment.
     */
    public static String storyId;
    private List<TemporaryMusicBean> musicBeanList = new ArrayList<>();
    private StoryDetailBean storyDetailBean;
    /**
     * Created on first use from the application context and then kept for every instance of this
     * fragment.
     */
    private static RequestQueue sQueue;

    @Override
    protected void onTabSelect(int position) {

    }

    @Override
    protected void onTabReselect(int position) {

    }

    public static StoryGradeFragment newInstance() {
        Bundle args = new Bundle();
        StoryGradeFragment fragment = new StoryGradeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private static final String TAG = "StoryGradeFragment";

    @Override
    protected void getBundleExtras(Bundle extras) {

    }

    @Override
    protected void initView(View rootView) {
        super.initView(rootView);
        // Comes from the hosting activity's intent; a missing extra leaves storyId null.
        Intent intent = _mActivity.getIntent();
        storyId = intent.getStringExtra("storyId");
        mIvBack = (ImageView) rootView.findViewById(R.id.iv_back);
        mTvLike = (TextView) rootView.findViewById(R.id.tv_like);
        mTvName = (TextView) rootView.findViewById(R.id.tv_story_name);
        mLlTagContainer = rootView.findViewById(R.id.ll_tag_container);
        mIvCover = (ImageView) rootView.findViewById(R.id.iv_big_cover);
        mTvLike.setOnClickListener(this);
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _mActivity.finish();
            }
        });
        myOptions = new RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.icon_head_default);

        // Runs after every header view is bound, because the response handler writes straight into
        // them.
        initData();
    }

    @Override
    protected void initTab() {
        // The fragment order must match the story_grade title array; tab 0 (StoryFragment) is
        // selected first.
        mTitles = _mActivity.getResources().getStringArray(R.array.story_grade);
        setmFragments(new BaseCommonFragment[]{
                StoryFragment.newInstance(),
                StoryDetailFragment.newInstance(),
        });
        setmTitles(mTitles);
        setInitChooseTab(0);
    }

    private void initData() {
        JSONObject object = new JSONObject();
        try {
            object.put("action", "storyDetail");
            // A null or empty id is sent as "" instead of leaving the key out.
            object.put("story_id", TextUtils.isEmpty(storyId) ? "" : storyId);
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        RequestQueue queue = getQueue();
        String url = HttpClient.HTTPREQUEST + HttpClient.getUrlWithV2(object);
        Log.e(TAG, "url=" + url);
        // Volley delivers both callbacks on the main thread, so they can touch views directly;
        // each one hides the progress dialog first.
        queue.add(new MyRequest(url, response -> {
            if (progressDialog.isShowing()) {
                progressDialog.hide();
            }
            Log.e(TAG, "response:" + response);
            int resultCode = jsonHandlerUtils.getResultCode(response);
            if (resultCode == 200) {
                storyDetailBean = gson.fromJson(jsonHandlerUtils.toJsonObjectResult(response).toString(), new TypeToken<StoryDetailBean>() {
                }.getType());
                if (storyDetailBean != null) {
                    musicBeanList = storyDetailBean.getMusic_list();
                    mTvName.setText(storyDetailBean.getName());

                    // Clears old labels so a repeated load does not add the tags twice.
                    if (mLlTagContainer.getChildCount() > 0) {
                        mLlTagContainer.removeAllViews();
                    }
                    // Each label is added at index j, keeping the server order. A label is skipped
                    // if the activity reference is null.
                    for (int j = 0; j < storyDetailBean.getGroup_label_name().size(); j++) {
                        if (_mActivity != null) {
                            View view = View.inflate(_mActivity, R.layout.item_tag, null);
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            TextView tvLabelName = view.findViewById(R.id.tv_label_name);
                            tvLabelName.setText((CharSequence) storyDetailBean.getGroup_label_name().get(j));
                            mLlTagContainer.addView(view, j, layoutParams);
                        }
                    }

                    if (_mActivity != null) {
                        Glide.with(_mActivity.getApplicationContext()).load(storyDetailBean.getBig_cover_path()).apply(myOptions).into(mIvCover);
                    }

                    // "0" gives the grey, not-liked style; any other value gives the red, liked
                    // style.
                    if (storyDetailBean.getIs_like().equals("0")) {
                        mTvLike.setTextColor(ContextCompat.getColor(_mActivity, R.color.c_999999));
                        Drawable drawable = ContextCompat.getDrawable(_mActivity,R.mipmap.icon_like_default);
                        mTvLike.setCompoundDrawablesWithIntrinsicBounds(drawable,null,null,null);
                    } else {
                        mTvLike.setTextColor(ContextCompat.getColor(_mActivity, R.color.theme_red));
                        Drawable drawable = ContextCompat.getDrawable(_mActivity,R.mipmap.icon_like);
                        mTvLike.setCompoundDrawablesWithIntrinsicBounds(drawable,null,null,null);
                    }
                    //将数据发给详情
                    EventBus.getDefault().post(new BaseEventBusBean(23, storyDetailBean.getContent()));
                    //将列表传给列表页面
                    EventBus.getDefault().post(new BaseEventBusBean(24, musicBeanList));
                }

            } else {
                // For a code other than 200 the server's description is shown and no events are
                // posted, so the list tab keeps its old data.
                Toast.makeText(_mActivity, jsonHandlerUtils.toDescription(response), Toast.LENGTH_SHORT).show();
            }
        }, error -> {
            if (progressDialog.isShowing()) {
                progressDialog.hide();
            }
            ToastUtils.show(R.string.unknown_error);
        }));
    }

    private RequestQueue getQueue() {
        if (sQueue == null) {
            sQueue = Volley.newRequestQueue(_mActivity.getApplicationContext());
        }
        return sQueue;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_story_grade;
    }

    @Override
    protected void initLogic() {

    }

    @Override
    public void initPresenter() {

    }

    @Override
    protected void immersionInit() {

    }

    private long lastClickTime = 0;
    /**
     * Minimum gap in milliseconds between accepted like taps.
     */
    private static final int FAST_CLICK_DELAY_TIME = 500;  // 快速点击间隔
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_like:
                long currentTimeMillis = System.currentTimeMillis();
                // Only accepted taps move lastClickTime: a tap at 1000 is accepted, one at 1300 is
                // dropped (300 < 500), and one at 1600 is accepted (600 ≥ 500).
                if (currentTimeMillis - lastClickTime < FAST_CLICK_DELAY_TIME) {
                    return;
                }
                lastClickTime = currentTimeMillis;

                if (!UserManage.instance().isLogin()) {
                    ActivityGoUtils.getInstance().readyGo(_mActivity, LoginActive.class);
                } else {
                    likeOrCancel();
                }
                break;

        }
    }

    /**
     * Sends storySignLike with the current id and, on 200, flips is_like locally and restyles the
     * control without fetching the detail again.
     */
    private void likeOrCancel() {
        JSONObject object = new JSONObject();
        try {
            object.put("action", "storySignLike");
            object.put("story_id", storyId);
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            return;
        }
        progressDialog.show();
        RequestQueue queue = getQueue();
        String url = HttpClient.HTTPREQUEST + HttpClient.getUrlWithV2(object);
        Log.e(TAG, "url=" + url);
        queue.add(new MyRequest(url, response -> {
            if (progressDialog.isShowing()) {
                progressDialog.hide();
            }
            Log.e(TAG, "response:" + response);
            int resultCode = jsonHandlerUtils.getResultCode(response);
            if (resultCode == 200) {
                // If the detail has not loaded yet, the request still goes out but the like
                // control does not change.
                if (storyDetailBean != null) {
                    if (storyDetailBean.getIs_like().equals("0")) {
                        storyDetailBean.setIs_like("1");
                        mTvLike.setTextColor(ContextCompat.getColor(_mActivity, R.color.theme_red));
                        Drawable drawable = ContextCompat.getDrawable(_mActivity,R.mipmap.icon_like);
                        mTvLike.setCompoundDrawablesWithIntrinsicBounds(drawable,null,null,null);
                    } else {
                        storyDetailBean.setIs_like("0");
                        mTvLike.setTextColor(ContextCompat.getColor(_mActivity, R.color.c_999999));
                        Drawable drawable = ContextCompat.getDrawable(_mActivity,R.mipmap.icon_like_default);
                        mTvLike.setCompoundDrawablesWithIntrinsicBounds(drawable,null,null,null);
                    }
                }
            } else {
                Toast.makeText(_mActivity, jsonHandlerUtils.toDescription(response), Toast.LENGTH_SHORT).show();
            }
        }, error -> {
            if (progressDialog.isShowing()) {
                progressDialog.hide();
            }
            ToastUtils.show(R.string.unknown_error);
        }));
    }


    @Override
    public void onResume() {
        super.onResume();
        // Same floating-window reset as the list tab, so video mode is off whichever fragment
        // resumes.
        FloatWindowManager.getInstance().setPlayVideo(false);
        FloatWindowManager.getInstance().show();
    }
}
