/*
 * Gives photo list fragments a shared setup: a generic ListAdapter hands each row to
 * MyPhotoHolder, and PicListAdapter hands each UserPicBean cell to MyPicHolder together with the
 * adapter's whole data list. initView creates the row adapter with an empty list, runs
 * initSetting, attaches a vertical LinearLayoutManager and the adapter, then runs initLogic.
 * setPicAdapter and setPicStyle size image grids and cells from Attribute.x. PhotoToView hands the
 * big and small image lists to the photoPick package's viewer config.
 */
package com.galdavik.mychild.basefragment;

import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdavik.lib.basemvp.BaseModel;
import com.galdavik.lib.base.BaseMvpFragment;
import com.galdavik.lib.base.BaseMyQuickAdapter;
import com.galdavik.lib.basemvp.BasePresenter;
import com.galdavik.lib.base.BaseViewHolder;
import com.galdavik.lib.bean.UserPicBean;
import com.galdavik.lib.util.Attribute;
import com.galdavik.lib.util.SizeUtils;
import com.galdavik.lib.util.ViewUtils;
import com.galdavik.mychild.R;
import com.galdavik.mychild.photoPick.PhotoPagerConfig;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseMyPhotoFragment<T extends BasePresenter, E extends BaseModel, D> extends BaseMvpFragment<T, E> {

    protected RecyclerView mRecyclerView;

    protected BaseMyPhotoFragment<T, E, D>.ListAdapter mAdapter;

    protected View emptyView;

    @Override
    protected void initView(View view) {
        if (getLayoutResource() == 0) {
            throw new RuntimeException("layoutResId is null!");
        }
        mRecyclerView = view.findViewById(R.id.base_list);
        // The adapter starts empty and exists before initSetting, but it is attached only after
        // it; no listener hook runs after initLogic here.
        mAdapter = new ListAdapter(initItemLayout(), new ArrayList<>());
        initSetting();
        // The layout manager is not kept in a field.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
        initLogic();
    }

    @LayoutRes
    protected abstract int initItemLayout();

    protected abstract void MyPhotoHolder(BaseViewHolder helper, D item, int position);


    @Override
    protected abstract void initLogic();

    protected abstract void initSetting();

    /**
     * 自定义adapter
     */
    public class ListAdapter extends BaseMyQuickAdapter<D, BaseViewHolder> {

        public ListAdapter(int layoutResId, List<D> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, D item, int position) {
            MyPhotoHolder(helper, item, position);
        }
    }

    /**
     * 显示宝宝图片的布局
     */

    protected abstract void MyPicHolder(BaseViewHolder helper, UserPicBean item, List<UserPicBean> mMyPicBeanList, int position);

    /**
     * Cell adapter for UserPicBean images that subclasses can attach to an inner list.
     */
    public class PicListAdapter extends BaseMyQuickAdapter<UserPicBean, BaseViewHolder> {

        public PicListAdapter(int layoutResId, List<UserPicBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, UserPicBean item, int position) {
            // mData is the adapter's own list, so each cell binding sees every picture along with
            // its own position.
            MyPicHolder(helper, item, mData, position);
        }
    }

    /**
     * Page counter starting at 0; it is only stored and returned here.
     */
    private int mPage = 0;


    public void setPicAdapter(int style, RecyclerView rv) {
        // Style 1 gives one column, style 4 two columns of width (Attribute.x - 13dp) / 3 * 2, and
        // any other value three columns.
        switch (style) {
            case 1:
                ViewUtils.instance().setViewAllScWH(rv);    //adapter高度，这里不写在main里面
                rv.setLayoutManager(new GridLayoutManager(getActivity(), 1));    //如果只有一张图片
                break;
            case 4:
                int itemWidth = (int) ((Attribute.x - SizeUtils.dp2px(getActivity(), 13.0F)) / 3f * 2);    //宽度
                ViewUtils.instance().setViewW(rv, itemWidth);
                rv.setLayoutManager(new GridLayoutManager(getActivity(), 2));    //展示两列
                break;
            default:
                ViewUtils.instance().setViewAllScWH(rv);
                rv.setLayoutManager(new GridLayoutManager(getActivity(), 3));
                break;
        }
    }

    public void setPicStyle(ImageView mItemPhoto, int i) {
        // For example, with Attribute.x at 720 and 50dp at 100 px, each cell is (720 - 100) / 3 =
        // 206 px after the int cast.
        int itemWidth = (int) ((Attribute.x - SizeUtils.dp2px(getActivity(), 50.0F)) / 3f);    //每个item的wh
        switch (i) {
            // Style 1 is top-aligned with its size left to ViewUtils; every other value, including
            // 2 and 3, gives the same cropped square.
            case 1:
                mItemPhoto.setScaleType(ImageView.ScaleType.FIT_START);
                ViewUtils.instance().setViewAutoWH(mItemPhoto);    //高度自适应
                break;
            case 2:
                mItemPhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
                ViewUtils.instance().setViewWH(mItemPhoto, itemWidth, itemWidth);
                break;
            case 3:
            default:
                mItemPhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
                ViewUtils.instance().setViewWH(mItemPhoto, itemWidth, itemWidth);
                break;
        }
    }

    protected void PhotoToView(ArrayList<String> getpic, int position, String getPhotoPath, ArrayList<String> getsmallpic) {    //点击图片
        // Along with the full-size list, this builder gets the small image list; it is the
        // PhotoPagerConfig from the project's photoPick package.
        PhotoPagerConfig.Builder build = new PhotoPagerConfig.Builder(getActivity())
                .setBigImageUrls(getpic)  //大图集合
                .setSmallImageUrls(getsmallpic)    //小图集合
                .setSavaImage(true)
                .setPosition(position)   //当前位置
                .setSaveImageLocalPath(getPhotoPath)    //保存的文件路径
                .setOpenDownAnimate(true);   //打开页面时候是否开在图片位置的做一个向下位移动画。
        // The value returned by build() is not kept.
        build.build();

    }


    public int getPage() {
        return mPage;
    }

    public void setPage(int page) {
        this.mPage = page;
    }

    @Override
    public View getEmptyView(String title, @DrawableRes int iconRes) {
        // Cached after the first call, so later title and icon arguments are ignored; an empty
        // title keeps the layout's own icon and text.
        if (emptyView != null) {
            return emptyView;
        }
        emptyView = LayoutInflater.from(_mActivity).inflate(R.layout.layout_empty_view, null, false);
        TextView tvEmpty = emptyView.findViewById(R.id.tv_text);
        ImageView imgEmpty = emptyView.findViewById(R.id.iv_empty);
        if (!TextUtils.isEmpty(title)) {
            imgEmpty.setImageResource(iconRes);
            tvEmpty.setText(title);
        }
        return emptyView;
    }

}
