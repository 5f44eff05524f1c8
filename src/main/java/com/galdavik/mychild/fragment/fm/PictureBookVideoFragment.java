/*
 * Shows videos in a two-column grid of square covers. Tapping a cover opens the video through
 * PictureSelector's external player, sets the FloatWindowManager play-video flag and hides the
 * floating window. onResume clears the flag and shows the window again when the fragment returns
 * to the foreground. initAdapter supplies data and must run after initView has found the
 * RecyclerView.
 */
package com.galdavik.mychild.fragment.fm;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.decoration.GridSpacingItemDecoration;
import com.galdavik.lib.base.BaseMvpFragment;
import com.galdavik.lib.base.BaseMyQuickAdapter;
import com.galdavik.lib.base.BaseViewHolder;
import com.galdavik.lib.bean.VideoBean;
import com.galdavik.lib.entity.BaseEventBusBean;
import com.galdavik.lib.util.Attribute;
import com.galdavik.lib.util.SizeUtils;
import com.galdavik.lib.util.ViewUtils;
import com.galdavik.lib.view.GlideRoundTransform;
import com.galdavik.mychild.R;
import com.galdavik.mychild.floatwindow.FloatWindowManager;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.List;

public class PictureBookVideoFragment extends BaseMvpFragment implements View.OnClickListener {


    public static final String TAG = "PictureBookVideoFragment";
    private SmartRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;

    private VideoAdapter videoAdapter;

    public static PictureBookVideoFragment newInstance() {

        Bundle args = new Bundle();
        PictureBookVideoFragment fragment = new PictureBookVideoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fg_picture_book;
    }

    @Override
    protected void getBundleExtras(Bundle b) {

    }

    @Override
    public boolean showToolBar() {
        return false;
    }

    @Override
    protected void initView(View mRoot) {
        swipeRefreshLayout = mRoot.findViewById(R.id.swipeRefreshLayout);
        recyclerView = mRoot.findViewById(R.id.recyclerView);
        // Refresh and load-more are disabled, so the layout only hosts the grid.
        swipeRefreshLayout.setEnableLoadmore(false);
        swipeRefreshLayout.setEnableRefresh(false);

    }

    @Override
    protected void immersionInit() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Also runs when returning from the external player, undoing the flag and hide done by the
        // row click.
        FloatWindowManager.getInstance().setPlayVideo(false);
        FloatWindowManager.getInstance().show();
    }

    class VideoAdapter extends BaseMyQuickAdapter<VideoBean, BaseViewHolder> {


        public VideoAdapter(@LayoutRes int layoutResId, @Nullable List<VideoBean> data) {
            super(layoutResId, data);


        }

        @Override
        protected void convert(BaseViewHolder holder, VideoBean item, int position) {

            ImageView ivImg = holder.getView(R.id.iv_img);

            // Attribute.x minus 18dp, halved, gives the cell width. The 18dp matches the three 6dp
            // gaps of the edge-inclusive decoration added in initAdapter. For example, Attribute.x
            // = 1080 and 18dp = 54 px gives (1080 - 54) / 2 = 513.
            int itemWidth = (int) ((Attribute.x - SizeUtils.dp2px(mContext, 18)) / 2f);

            // Width and height are set equal, which makes every cover square.
            ViewUtils.instance().setViewWH(ivImg, itemWidth, itemWidth);

            if (!_mActivity.isFinishing()) {
                RequestOptions options = new RequestOptions()
                        .centerCrop()
                        .placeholder(R.drawable.icon_head_default)
                        .transform(new GlideRoundTransform(mContext, 4));

                Glide.with(mContext).load(item.getImage_path())
                        .apply(options)
                        .into(ivImg);
            }
            holder.setImageResource(R.id.iv_mark,R.mipmap.icon_video_mark);

            holder.getConvertView().setOnClickListener(v -> {

                PictureSelector.create((Activity) mContext).externalPictureVideo(item.getVideo_path());
                FloatWindowManager.getInstance().setPlayVideo(true);
                FloatWindowManager.getInstance().hide();
            });

        }
    }

    /**
     * The first call sets the 2-column layout, adapter and spacing. Later calls only notify the
     * existing adapter and do not hand it the new list.
     */
    public void initAdapter(List<VideoBean> list) {

        if (videoAdapter == null) {


            recyclerView.setLayoutManager(new GridLayoutManager(_mActivity, 2));
            videoAdapter = new VideoAdapter(initItemLayout(), list);
            // Added only on the first call, so repeated initAdapter calls don't stack extra
            // spacing.
            recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, SizeUtils.dp2px(_mActivity, 6), true));
            recyclerView.setAdapter(videoAdapter);

        } else {
            videoAdapter.notifyDataSetChanged();
        }
    }

    @LayoutRes
    private int initItemLayout() {
        return R.layout.item_hybrid;
    }

    @Override
    protected void EventBean(BaseEventBusBean event) {

    }

    @Override
    public void initToolBar() {
        super.initToolBar();

    }

    @Override
    protected void initLogic() {

    }

    @Override
    public void initPresenter() {

    }

    @Override
    public void onClick(View v) {

        // No view ids are handled, so every click falls to the default branch and does nothing.
        switch (v.getId()) {
            default:
                break;
        }

    }

}
