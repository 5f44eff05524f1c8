/*
 * Shows the signed electronic contracts stored on the device as a vertical list, with an
 * empty-state view when there are none. initView wires the views and builds the adapter over an
 * initially empty list, then initData reads a ClassTimeInquiryBean from Prefs under
 * "class_time_inquiry" and feeds its contract list back through initAdapter. Pull-to-refresh and
 * load-more only close their indicators and never fetch new data.
 */
package com.galdavik.mychild.fragment.course;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdavik.lib.base.BaseMvpFragment;
import com.galdavik.lib.bean.ClassTimeInquiryBean;
import com.galdavik.lib.bean.ContractListBean;
import com.galdavik.lib.sp.Prefs;
import com.galdavik.mychild.R;
import com.galdavik.mychild.adapter.ElectronicContractAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import java.util.ArrayList;
import java.util.List;

public class ElectronicContractFragment extends BaseMvpFragment  implements OnRefreshLoadmoreListener {

    private static final String TAG = "ElectronicContractFragm";
    private RecyclerView mRvContractList;
    private ElectronicContractAdapter mAdapter;
    private SmartRefreshLayout swipeRefreshLayout;
    private TextView mTvNoData;
    private LinearLayout line_empty_view;
    ClassTimeInquiryBean classTimeInquiryBean;
    /**
     * initData replaces this reference with the bean's list rather than filling it, so the adapter
     * must be handed the new list each time.
     */
    private List<ContractListBean> mList = new ArrayList<>();// 电子合约列表
    /**
     * Passed to initData, which does not use it, and reset to 0 by both refresh callbacks, so it
     * always stays 0.
     */
    int page = 0;

    public ElectronicContractFragment() {
    }

    public static ElectronicContractFragment newInstance() {
        Bundle args = new Bundle();

        ElectronicContractFragment fragment = new ElectronicContractFragment();
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    protected int getLayoutRes() {
        return R.layout.activity_electronic_contract;
    }
    @Override
    protected void getBundleExtras(Bundle extras) {

    }

    @Override
    protected void immersionInit() {

    }

    @Override
    public void initPresenter() {

    }

    @Override
    public boolean showToolBar() {
        return true;
    }

    @Override
    protected void initView(View view) {
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshLoadmoreListener(this);
        mTvNoData = view.findViewById(R.id.tv_no_data_tip);
        mTvNoData.setText("当月暂无课程哦~~~");
        line_empty_view = view.findViewById(R.id.line_empty_view);
        mRvContractList = view.findViewById(R.id.rv_electronic_contract);
        // The adapter is created before initData runs, so the later initAdapter call from initData
        // takes the update branch instead of creating a second adapter.
        initAdapter();
        initData(page);
    }
    /**
     * On the first call this creates the adapter and layout manager; on later calls it keeps the
     * adapter and swaps in the current mList.
     */
    private void initAdapter(){
        if (mAdapter == null) {
            emptyView(mList.size()<=0);
            LinearLayoutManager layoutManager = new LinearLayoutManager(_mActivity);
            layoutManager.setOrientation(RecyclerView.VERTICAL);
            mRvContractList.setLayoutManager(layoutManager);
            mAdapter = new ElectronicContractAdapter(_mActivity,mList);
            mRvContractList.setAdapter(mAdapter);

        }else {
            // The empty view is re-evaluated here because a loaded list of size 0 must still show
            // the "no data" tip.
            emptyView(mList.size()<=0);
            // setNewData is needed because mList now points to a different list object than the
            // one the adapter was built with.
            mAdapter.setNewData(mList);
            mAdapter.notifyDataSetChanged();
        }
    }
    private void  emptyView(boolean isEmpty){
        line_empty_view.setVisibility(isEmpty?View.VISIBLE:View.GONE);
    }
    private void initData(int pageNum){
        // When nothing is stored under this key, the list and the visible empty view stay as
        // initAdapter left them.
        classTimeInquiryBean = Prefs.getObject("class_time_inquiry",ClassTimeInquiryBean.class);
        if (classTimeInquiryBean!=null){
            mList = classTimeInquiryBean.getContract_list();
            initAdapter();
        }
    }

    @Override
    protected void initLogic() {
        setTitle("查看电子合约");
        showBackButton(R.mipmap.icon_black_back);
    }


    @Override
    public void onLoadmore(RefreshLayout refreshLayout) {
        // Only finishes the load-more animation; no further page is requested.
        page = 0;
        swipeRefreshLayout.finishLoadmore();

    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        page = 0;
        // Only finishes the refresh animation; the list is not reloaded from Prefs.
        swipeRefreshLayout.finishRefresh();

    }
}
