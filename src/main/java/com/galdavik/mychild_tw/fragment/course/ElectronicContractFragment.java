/*
 * Shows a vertical list of contract entries taken from a class-time inquiry object kept in local
 * preferences, with an empty-state panel whenever that list has no items. initView finds the
 * views, builds the adapter over the initially empty mList, then calls initData. initData reads
 * the object stored under "class_time_inquiry" and, when one exists, makes its contract list the
 * new mList and runs initAdapter again to rebind. Pull-to-refresh and load-more only reset page
 * and close their animations, so the list stays as it was read when the view was created.
 */
package com.galdavik.mychild_tw.fragment.course;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galdavik.lib.base.BaseMvpFragment;
import com.galdavik.lib.bean.ClassTimeInquiryBean;
import com.galdavik.lib.bean.ContractListBean;
import com.galdavik.lib.sp.Prefs;
import com.galdavik.mychild_tw.R;
import com.galdavik.mychild_tw.adapter.ElectronicContractAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import java.util.ArrayList;
import java.util.List;

public class ElectronicContractFragment extends BaseMvpFragment implements OnRefreshLoadmoreListener {
    private static final String TAG = "ElectronicContractFragm";
    private SmartRefreshLayout swipeRefreshLayout;
    private RecyclerView mRvContractList;
    private TextView mTvNoData;
    private LinearLayout line_empty_view;
    private ElectronicContractAdapter mAdapter;
    int page = 0;
    ClassTimeInquiryBean classTimeInquiryBean;
    private List<ContractListBean> mList = new ArrayList<>();

    @Override
    public boolean showToolBar() {
        return true;
    }

    public static ElectronicContractFragment newInstance() {
        Bundle bundle = new Bundle();
        ElectronicContractFragment fragment = new ElectronicContractFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_electronic_contract;
    }

    @Override
    public void initPresenter() {

    }

    @Override
    protected void getBundleExtras(Bundle bundle) {

    }

    @Override
    protected void initView(View view) {
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshLoadmoreListener(this);
        mTvNoData = view.findViewById(R.id.tv_no_data_tip);
        mTvNoData.setText(getString(R.string.no_course_current_month));
        line_empty_view = view.findViewById(R.id.line_empty_view);
        mRvContractList = view.findViewById(R.id.rv_electronic_contract);
        initAdapter();
        initData(page);
    }

    private void initAdapter() {
        if (mAdapter == null) {
            // line_empty_view must already be found before this runs, which is why initView looks
            // it up before calling initAdapter; with an empty list the panel becomes visible.
            emptyView(mList.size()<= 0?true:false);
            LinearLayoutManager llm = new LinearLayoutManager(_mActivity);
            llm.setOrientation(LinearLayoutManager.VERTICAL);
            mRvContractList.setLayoutManager(llm);
            mAdapter = new ElectronicContractAdapter(_mActivity, mList);
            mRvContractList.setAdapter(mAdapter);
        } else {
            // Reached when initData calls initAdapter again: initData replaces mList with a
            // different list object instead of filling it, so the adapter is handed that object
            // and told to redraw.
            emptyView(mList.size()<= 0?true:false);
            mAdapter.setNewData(mList);
            mAdapter.notifyDataSetChanged();
        }
    }
    private void emptyView(boolean isEmpty){
        line_empty_view.setVisibility(isEmpty?View.VISIBLE:View.GONE);
    }

    private void initData(int currentPage) {
        // Nothing is fetched from a server here; if no object is stored, mList and the empty panel
        // stay as the first initAdapter call left them.
        classTimeInquiryBean = Prefs.getObject("class_time_inquiry", ClassTimeInquiryBean.class);
        if(classTimeInquiryBean != null){
            mList = classTimeInquiryBean.getContract_list();
            initAdapter();
        }
    }

    @Override
    protected void initLogic() {
        setTitle(getString(R.string.see_elec_contract));
        showBackButton(R.mipmap.icon_black_back);
    }

    @Override
    protected void immersionInit() {
    }

    @Override
    public void onLoadmore(RefreshLayout refreshLayout) {
        // Ends the load-more animation at once without loading anything further.
        page = 0;
        swipeRefreshLayout.finishLoadmore();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        page = 0;
        swipeRefreshLayout.finishRefresh();
    }
}
