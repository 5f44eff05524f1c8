/*
 * Shows a photo album as pages of days, each day a row holding a grid of its pictures. Whose album
 * is shown depends on the host: a MeInfoFragment gives its mUserId, a MySchoolFragment gives its
 * homeId, and otherwise the logged-in user's id is used. The host arrives through newInstance, or
 * through getBundleExtras after re-creation. Refresh, load more and an event with code 3 all clear
 * or extend state in photoManage and then call initData. initData adds each page to photoManage
 * and rebinds mAdapter with its day list. photoManage also holds the picture and thumbnail lists
 * that the full-screen viewer opens from.
 */
package com.galdavik.mychild.fragment.me;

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
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.reflect.TypeToken;
import com.galdavik.lib.basemvp.BaseModel;
import com.galdavik.lib.basemvp.BasePresenter;
import com.galdavik.lib.base.BaseViewHolder;
import com.galdavik.lib.bean.UserPhotoBean;
import com.galdavik.lib.bean.UserPicBean;
import com.galdavik.lib.entity.BaseEventBusBean;
import com.galdavik.lib.manage.PhotoManage;
import com.galdavik.lib.manage.UserManage;
import com.galdavik.lib.request.HttpClient;
import com.galdavik.lib.util.Attribute;
import com.galdavik.lib.util.FileUtil;
import com.galdavik.lib.util.SizeUtils;
import com.galdavik.lib.util.ViewUtils;
import com.galdavik.lib.volley.MyRequest;
import com.galdavik.mychild.R;
import com.galdavik.mychild.basefragment.BaseMyPhotoFragment;
import com.galdavik.mychild.fragment.course.MySchoolFragment;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyPhotoFragment extends BaseMyPhotoFragment<BasePresenter, BaseModel, UserPhotoBean> implements OnRefreshLoadmoreListener {

    public static final String TAG = "MyPhotoFragment";

    public SmartRefreshLayout swipeRefreshLayout;

    /**
     * Holds the accumulated day list plus the picture and thumbnail-url lists. These must be
     * cleared together before page 0 is reloaded.
     */
    private PhotoManage photoManage=new PhotoManage();
    /**
     * Built lazily in initData from the activity and stopped in onDestroy.
     */
    private RequestQueue mQueue;
    private MySchoolFragment mySchoolFragment;
    public static MyPhotoFragment newInstance(MeInfoFragment meInfoFragment) {
       Bundle bundle = new Bundle();
       MyPhotoFragment fragment = new MyPhotoFragment(meInfoFragment);
        fragment.setArguments(bundle);
        return fragment;
    }
   public static MyPhotoFragment newInstance(MySchoolFragment mySchoolFragment) {
       Bundle bundle = new Bundle();
       MyPhotoFragment fragment = new MyPhotoFragment(mySchoolFragment);
        fragment.setArguments(bundle);
        return fragment;
    }


    /**
     * Android needs the no-argument constructor to re-create the fragment. With it, both host
     * fields stay null until getBundleExtras looks at the parent.
     */
    public MyPhotoFragment() {
    }

    public MyPhotoFragment(MySchoolFragment mySchoolFragment) {
        this.mySchoolFragment=mySchoolFragment;
    }
    private MeInfoFragment meInfoFragment;


    public MyPhotoFragment(MeInfoFragment meInfoFragment) {
       this.meInfoFragment=meInfoFragment;
    }

    @Override
    public void onPause() {
        setLeancloudPageName("我的-相册");
        super.onPause();
    }

    @Override
    public void onResume() {
        setLeancloudPageName("我的-相册");
        super.onResume();
    }

    @Override
    public void initPresenter() {

    }

    @Override
    protected void getBundleExtras(Bundle extras) {
        // A page made again after a re-creation has no host handed in: it is the parent fragment.
        if (getParentFragment() instanceof MeInfoFragment) {
            // Only one host field is set, matching the parent's type. Any other parent leaves both
            // null, so the user's own album is shown.
            meInfoFragment = (MeInfoFragment) getParentFragment();
        } else if (getParentFragment() instanceof MySchoolFragment) {
            mySchoolFragment = (MySchoolFragment) getParentFragment();
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fg_my_photo;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        // The empty view and its tip text are looked up here because initData writes to them when
        // page 0 comes back empty.
        frame_not_one = view.findViewById(R.id.frame_not_one);
        mTvNoDataTips = view.findViewById(R.id.tv_tips);
        swipeRefreshLayout.setOnRefreshLoadmoreListener(this);
        swipeRefreshLayout.autoRefresh();


    }

    @Override
    public boolean showToolBar() {
        return false;
    }

    @Override
    protected void initSetting() {

    }

    @Override
    protected void initLogic() {

    }

    @Override
    protected void immersionInit() {

    }

    /**
     * 一行是一天：日期和当天的图片格子（MyPhotoHolder 填）
     */
    @Override
    protected int initItemLayout() {
        return R.layout.photo_day_item;
    }

    String homeId;
    private TextView mTvNoDataTips;
    private FrameLayout frame_not_one;
    @Override
    protected void MyPhotoHolder(BaseViewHolder helper, UserPhotoBean e, int position) {
        helper.setText(R.id.tv_time, e.getTime());
        RecyclerView pic_recyclerview = helper.getView(R.id.pic_recyclerview);
        LinearLayout line_view = helper.getView(R.id.line_view);
        // The row is sized to Attribute.x minus 20dp, converted to pixels for this activity.
        ViewUtils.instance().setViewW(line_view, (int) Attribute.x - SizeUtils.dp2px(_mActivity, 20));
        // Turning off nested scrolling keeps the inner grid from scrolling on its own inside the
        // outer list.
        pic_recyclerview.setNestedScrollingEnabled(false);
        pic_recyclerview.setFocusable(false);
        // The day's picture count is passed to setPicAdapter before a new PicListAdapter is
        // attached. A fresh adapter is built on every bind, so recycled rows never keep another
        // day's pictures.
        setPicAdapter(e.getPicList().size(), pic_recyclerview);
        pic_recyclerview.setHasFixedSize(true);
        pic_recyclerview.setItemAnimator(new DefaultItemAnimator());
        PicListAdapter discountListAdapter = new PicListAdapter(R.layout.item_pic, e.getPicList());
        pic_recyclerview.setAdapter(discountListAdapter);


    }

    @Override
    protected void MyPicHolder(BaseViewHolder helper, UserPicBean e, List<UserPicBean> list, int pos) {
        String thumb_url = e.getThumb_url();

        ImageView iv_pic = helper.getView(R.id.iv_pic);


        setPicStyle(iv_pic, list.size());
        // The viewer gets photoManage's full picture and thumbnail lists and opens at
        // e.getPosition(). It does not use pos, the index inside this day's grid.
        iv_pic.setOnClickListener(v -> PhotoToView((ArrayList) photoManage.getPicList(), e.getPosition(), FileUtil.IMGPATH, (ArrayList<String>) photoManage.getThumbUrlList()));

        // Glide loads are skipped once the host activity is finishing.
        if (!_mActivity.isFinishing()) {

            Glide.with(_mActivity)
                    .load(thumb_url)
                    .transition(new DrawableTransitionOptions()
                            .crossFade(500))
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.icon_head_default))
                    .into(iv_pic);

        }


    }

    /**
     * 获取列表
     */
    private void initData(int tag) {

          // The album id is chosen again on every request, in this order: MeInfoFragment's
          // mUserId, then MySchoolFragment's homeId, then the logged-in user's id as a string.
          if(meInfoFragment!=null){//用来取得别人的homeId
              homeId=meInfoFragment.mUserId;
          }else{
             if(mySchoolFragment!=null){
              homeId= mySchoolFragment.homeId;
             }else{
                 homeId="" + UserManage.instance().getUserInfoBean().getId();
             }
          }

        JSONObject object = new JSONObject();
        try {
            object.put("action", "photoAlbum");
            object.put("home_id", homeId);
            object.put("page", getPage());
        } catch (JSONException e) {
            e.printStackTrace();
            swipeRefreshLayout.finishLoadmore(false);
            swipeRefreshLayout.finishRefresh();
            Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            return;
        }


        if (mQueue == null) {
            mQueue = Volley.newRequestQueue(_mActivity);
        }

        String url = "https://api.example/?version=v2&param=" + HttpClient.getUrlWithV2(object);

        Log.e(TAG, "url=" + url);

        mQueue.add(new MyRequest(url, response -> {

            switch (jsonHandlerUtils.getResultCode(response)) {

                case 200:

                    JSONArray jsonArray = jsonHandlerUtils.toJsonArrayResult(response);

                    List<UserPhotoBean> mList = gson.fromJson(
                            jsonArray.toString(), new TypeToken<List<UserPhotoBean>>() {
                            }.getType());
                    // The page is checked before it advances, so only an empty first page shows
                    // the empty view. For example, refresh with no days shows frame_not_one, while
                    // an empty page 2 only ends load more.
                    if (getPage() == 0 && mList.size() < 1) {
                        frame_not_one.setVisibility(View.VISIBLE);
                        // The tip text is set only when a host exists. The own-album case keeps
                        // whatever text tv_tips already had.
                        if(mySchoolFragment!=null){
                            mTvNoDataTips.setText("分校暂无信息");
                        }else if(meInfoFragment!=null){
                            mTvNoDataTips.setText("宝贝成长等你记录");
                        }

                    } else {

                        frame_not_one.setVisibility(View.GONE);
                    }
                    // An empty page ends paging until onRefresh or the event with code 3 resets
                    // it, and the page number is not advanced.
                    if (mList.size() < 1) {
                        swipeRefreshLayout.finishLoadmoreWithNoMoreData();
                        swipeRefreshLayout.finishRefresh();
                        return;
                    }
                    // The page is handed to photoManage, and the adapter is then rebound with
                    // photoManage's full day list rather than this page alone.
                    photoManage.setUserPhotoBeanList(mList);
                    setPage(getPage() + 1);

                    if (tag == 3) {//加载
                        swipeRefreshLayout.finishLoadmore();
                        mAdapter.setNewData(photoManage.getUserPhotoBeanList());
                    } else {//刷新
                        swipeRefreshLayout.finishRefresh();
                        mAdapter.setNewData(photoManage.getUserPhotoBeanList());
                    }

                    break;
                default:

                    // Both spinners are stopped and the server's description is shown. Page and
                    // data stay as they were.
                    swipeRefreshLayout.finishLoadmore(false);
                    swipeRefreshLayout.finishRefresh();
                    Toast.makeText(_mActivity, jsonHandlerUtils.toDescription(response), Toast.LENGTH_SHORT).show();


            }


        }, error -> {
            // A network error stops both spinners and leaves the loaded days in place.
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
        photoManage.cancleUserPhotoBeanList();
        photoManage.clearpicList();
        photoManage.clearThumbUrlList();
        // The null check covers a refresh that arrives before the base class has made mAdapter.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        // The no-more-data flag from a previous end of list is cleared, so load more works again
        // after this reload.
        swipeRefreshLayout.resetNoMoreData();
        setPage(0);
        initData(2);

    }

    @Override
    public void onDestroy() {
        if (mQueue != null) {
            mQueue.stop();
            mQueue = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean openEventBus() {
        // Opts in to events so that onEventMainThread receives them.
        return true;
    }

    @Override
    public void onEventMainThread(BaseEventBusBean eventBusBean) {
        super.onEventMainThread(eventBusBean);
        // Code 3 reloads from page 0 the same way onRefresh does, but without the pull gesture or
        // its animation.
        if (eventBusBean.getEventCode() == 3) {
            photoManage.cancleUserPhotoBeanList();
            photoManage.clearpicList();
            photoManage.clearThumbUrlList();
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
            setPage(0);
            swipeRefreshLayout.resetNoMoreData();
            initData(2);
        }
    }
}
