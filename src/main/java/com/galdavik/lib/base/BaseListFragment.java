package com.galdavik.lib.base;

import android.support.annotation.LayoutRes;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import com.galdavik.lib.R;
import com.galdavik.lib.basemvp.BaseModel;
import com.galdavik.lib.basemvp.BasePresenter;
import com.galdavik.lib.entity.BaseListType;
import com.galdavik.lib.myinterface.IOkLoad;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 分页列表的 Fragment 基类：下拉刷新取第 0 页，上拉加载取下一页。
 * 子类给出行布局 getItemLayout()、行绑定 convertItem()、按页请求 loadData(page)；
 * 数据到了交给 setListData(list)，请求失败调 failLoadMore()。
 *
 * @param <D> 列表项的类型
 */
public abstract class BaseListFragment<T extends BasePresenter, E extends BaseModel, D> extends BaseMvpFragment<T, E>
        implements IOkLoad, OnRefreshLoadmoreListener {

    protected SmartRefreshLayout mRefreshLayout;
    protected RecyclerView mRecyclerView;
    protected BaseMyQuickAdapter<D, BaseViewHolder> mAdapter;

    private int mPage = 0;

    @Override
    protected int getLayoutRes() {
        return R.layout.layout_base_list;
    }

    @Override
    protected void initView(View view) {
        mRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        mRecyclerView = view.findViewById(R.id.base_list);
        mRecyclerView.setLayoutManager(createLayoutManager());
        mAdapter = new BaseMyQuickAdapter<D, BaseViewHolder>(getItemLayout(), new ArrayList<D>()) {
            @Override
            protected void convert(BaseViewHolder helper, D item, int position) {
                convertItem(helper, item, position);
            }
        };
        mRecyclerView.setAdapter(mAdapter);
        mRefreshLayout.setOnRefreshLoadmoreListener(this);
    }

    private RecyclerView.LayoutManager createLayoutManager() {
        switch (getListType()) {
            case BaseListType.GRID_LAYOUT_MANAGER:
                return new GridLayoutManager(_mActivity, getSpanCount());
            case BaseListType.STAGGERED_GRID_LAYOUT_MANAGER:
                return new StaggeredGridLayoutManager(getSpanCount(), StaggeredGridLayoutManager.VERTICAL);
            default:
                return new LinearLayoutManager(_mActivity);
        }
    }

    /**
     * 列表形式，BaseListType 的一种，默认竖直线性列表
     */
    protected int getListType() {
        return BaseListType.LINEAR_LAYOUT_MANAGER;
    }

    /**
     * 网格、瀑布流的列数
     */
    protected int getSpanCount() {
        return 2;
    }

    @LayoutRes
    protected abstract int getItemLayout();

    /**
     * 用第 position 项 item 填充一行
     */
    protected abstract void convertItem(BaseViewHolder helper, D item, int position);

    /**
     * 请求第 page 页（从 0 开始）
     */
    protected abstract void loadData(int page);

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        setPage(0);
        loadData(getPage());
    }

    @Override
    public void onLoadmore(RefreshLayout refreshlayout) {
        setPage(getPage() + 1);
        loadData(getPage());
    }

    /**
     * 放入请求到的当前页：第 0 页替换列表，之后的页接在后面；空页表示没有更多了。
     */
    protected void setListData(List<D> list) {
        if (getPage() == 0) {
            mAdapter.setNewData(list);
            okRefresh();
        } else {
            mAdapter.addData(list);
            okLoadMore(list.isEmpty());
        }
    }

    @Override
    public void okRefresh() {
        mRefreshLayout.finishRefresh();
        mRefreshLayout.resetNoMoreData();
    }

    @Override
    public void okLoadMore(boolean isEmpty) {
        if (isEmpty) {
            mRefreshLayout.finishLoadmoreWithNoMoreData();
        } else {
            mRefreshLayout.finishLoadmore();
        }
    }

    /**
     * 请求失败：结束刷新或加载动画，页码退回，下次上拉重新请求这一页。
     */
    @Override
    public void failLoadMore() {
        if (getPage() == 0) {
            mRefreshLayout.finishRefresh(false);
        } else {
            setPage(getPage() - 1);
            mRefreshLayout.finishLoadmore(false);
        }
    }

    @Override
    public int getPage() {
        return mPage;
    }

    @Override
    public void setPage(int page) {
        this.mPage = page;
    }
}
