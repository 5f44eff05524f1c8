/*
 * Shows every sign-in photo in a four-column grid with pull-to-refresh and load-more paging.
 * initLogic triggers an automatic refresh. onRefresh clears the list and resets to page 0, while
 * onLoadmore requests the next page, and both go through initData, which appends each page to
 * mSignBean and updates the adapter. The refresh layout is finished on every outcome, and a page
 * with no items marks it as having no more data. Tapping a tile opens a pager over the full-size
 * image list, starting at that tile.
 */
package com.galdavik.mychild.fragment.edit;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.reflect.TypeToken;
import com.galdavik.lib.base.BaseMvpFragment;
import com.galdavik.lib.base.BaseMyQuickAdapter;
import com.galdavik.lib.base.BaseViewHolder;
import com.galdavik.lib.bean.SignBean;
import com.galdavik.lib.bean.SignPicBean;
import com.galdavik.lib.request.HttpClient;
import com.galdavik.lib.util.Attribute;
import com.galdavik.lib.util.FileUtil;
import com.galdavik.lib.util.SizeUtils;
import com.galdavik.lib.util.ViewUtils;
import com.galdavik.lib.volley.MyRequest;
import com.galdavik.mychild.R;
import com.galdavik.mychild.activity.IndexActive;
import com.galdavik.mychild.activity.LoginActive;
import com.galdavik.mychild.photoPick.PhotoPagerConfig;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 签到
 */

public class SignPhotoFragment extends BaseMvpFragment implements View.OnClickListener, OnRefreshLoadmoreListener {
    public static final String TAG = "SignPhotoFragment";
    private SmartRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private SignPhotoAdapter signPhotoAdapter;
    /**
     * Next page for initData; starts at 0, is reset by onRefresh and is advanced after each
     * successful page.
     */
    private int page = 0;
    /**
     * Holds every loaded page; the grid adapter is bound to its getPic_url() list.
     */
    private SignBean mSignBean = new SignBean();
    /**
     * Created on the first initData call and reused afterwards.
     */
    private RequestQueue requestQueue;

    public static SignPhotoFragment newInstance() {
        Bundle bundle = new Bundle();
        SignPhotoFragment tab2 = new SignPhotoFragment();
        tab2.setArguments(bundle);
        return tab2;
    }

    @Override
    protected void initView(View rootView) {
        swipeRefreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        swipeRefreshLayout.setOnRefreshLoadmoreListener(this);
    }

    @Override
    protected void immersionInit() {

    }

    private void initAdapter() {
        if (signPhotoAdapter == null) {
            // Four columns match the divide-by-four tile width computed in the adapter.
            recyclerView.setLayoutManager(new GridLayoutManager(_mActivity, 4));
            signPhotoAdapter = new SignPhotoAdapter(initItemLayout(), mSignBean.getPic_url());
            recyclerView.setAdapter(signPhotoAdapter);
        } else {
            signPhotoAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void getBundleExtras(Bundle bundle) {

    }

    @Override
    protected int getLayoutRes() {
        return R.layout.ac_sign_photo;
    }

    @Override
    public void initPresenter() {

    }

    @Override
    protected void initLogic() {
        setTitle(R.string.sign_photo);
        showBackButton(R.mipmap.icon_black_back);
        // The first load starts through onRefresh instead of a direct initData call, so the
        // refresh indicator shows and the page reset applies.
        swipeRefreshLayout.autoRefresh();
    }

//    ------------------------------------------------请求------------------------------------------------

    /**
     * 获取签到
     */
    private void initData() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", "mySign");
            jsonObject.put("page", page);
        } catch (JSONException e) {
            // Every path out of initData ends both the refresh and the load-more state, so neither
            // indicator keeps spinning.
            e.printStackTrace();
            Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            swipeRefreshLayout.finishRefresh();
            swipeRefreshLayout.finishLoadmore();
            return;
        }
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(_mActivity);
        }
        String url = "http://api.example/?version=v2&param=" + HttpClient.getUrlWithV2(jsonObject);
        Log.e(TAG, "url=" + url);
        MyRequest request = new MyRequest(url, response -> {
            Log.e(TAG, "response=" + response);
            if (jsonHandlerUtils.getResultCode(response) == 200) {
                SignBean bean = gson.fromJson(jsonHandlerUtils.toJsonObjectResult(response).toString(), new TypeToken<SignBean>() {
                }.getType());
                // New items are appended and only onRefresh clears them, so load-more keeps the
                // earlier pages.
                mSignBean.getPic_url().addAll(bean.getPic_url());
                mSignBean.setPicUrlList(bean);
                initAdapter();
                page++;
                // An empty page disables load-more until onRefresh calls resetNoMoreData. For
                // example, after pages 0 and 1 return items, an empty page 2 stops loading and
                // leaves page at 3.
                if (bean.getPic_url().size() < 1) {
                    swipeRefreshLayout.finishLoadmoreWithNoMoreData();
                    swipeRefreshLayout.finishRefresh();
                } else {
                    swipeRefreshLayout.finishRefresh();
                    swipeRefreshLayout.finishLoadmore();
                }
            } else {
                tipsUtils.statusErr(jsonHandlerUtils.getResultCode(response), IndexActive.class, LoginActive.class);
                Toast.makeText(_mActivity, jsonHandlerUtils.toDescription(response), Toast.LENGTH_SHORT).show();
                swipeRefreshLayout.finishRefresh();
                // On a server error code, load-more is finished as failed and the refresh is
                // ended.
                swipeRefreshLayout.finishLoadmore(false);
            }
        }, error -> {
            Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            swipeRefreshLayout.finishRefresh();
            swipeRefreshLayout.finishLoadmore();
        });
        requestQueue.add(request);
    }

//    ------------------------------------------------end------------------------------------------------

    /**
     * 加载更多
     *
     * @param refreshLayout
     */
    @Override
    public void onLoadmore(RefreshLayout refreshLayout) {
        initData();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // The list is cleared and the adapter notified before the request, so the grid empties at
        // once; resetNoMoreData re-enables load-more after an earlier empty page.
        page = 0;
        mSignBean.getPic_url().clear();
        if (signPhotoAdapter != null) {
            signPhotoAdapter.notifyDataSetChanged();
        }
        refreshLayout.resetNoMoreData();
        initData();
    }

    @Override
    public void onClick(View v) {
    }

    class SignPhotoAdapter extends BaseMyQuickAdapter<SignPicBean, BaseViewHolder> {

        public SignPhotoAdapter(@LayoutRes int layoutResId, @Nullable List data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, SignPicBean item, int position) {
            ImageView mImageView = helper.getView(R.id.iv_pic);

            if (!_mActivity.isFinishing()) {
                Glide.with(_mActivity)
                        .load(item.getThumb_path())
                        .transition(new DrawableTransitionOptions())
                        .apply(new RequestOptions()//配置
                                .placeholder(R.drawable.icon_head_default))
                        .into(mImageView);
            }
            // Width is a quarter of Attribute.x less 20dp, and height follows a 0.71 ratio. For
            // example, 1080 with 20dp as 60px gives width (1080-60)/4 = 255 and height 255/0.71 =
            // 359.
            int imgWidth = (int) (Attribute.x - SizeUtils.dp2px(_mActivity, 20)) / 4;
            ViewUtils.instance().setViewWH(mImageView, imgWidth, (int) (imgWidth / 0.71f));
            helper.getConvertView().setOnClickListener(v -> {
                String savePath = FileUtil.IMGPATH;  //  图片保存路径
                // The same getPicUrlList() is passed as both the large-image and the thumbnail
                // list, and the cast needs it to be an ArrayList at run time.
                PhotoToView((ArrayList<String>) mSignBean.getPicUrlList(), position, savePath, (ArrayList<String>) mSignBean.getPicUrlList());
            });
        }
    }

    /**
     * 预览照片
     *
     * @param imgUrlList         大图
     * @param position          当前view 位置
     * @param savePath          图片保存路径
     * @param thumbnailImgList  缩略图
     */
    protected void PhotoToView(ArrayList<String> imgUrlList, int position, String savePath, ArrayList<String> thumbnailImgList) {
        new PhotoPagerConfig.Builder(_mActivity).setBigImageUrls(imgUrlList)//大图
                .setSmallImageUrls(thumbnailImgList)//缩略图
                .setSavaImage(true)//保存功能
                .setPosition(position)//第几个图片开始
                .setSaveImageLocalPath(savePath)//保存路径
                .setOpenDownAnimate(true)//打开缩放动画
                .build();
    }

    @Override
    public boolean showToolBar() {
        return true;
    }

    @LayoutRes
    private int initItemLayout() {
        return R.layout.item_pic;
    }

}
