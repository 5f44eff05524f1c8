/*
 * Shows a contract's lesson-hour summary above a list of lesson-consumption records for the
 * selected branch school. initView reads the cached hour summary and the selected branch school
 * from Prefs and fills the summary text views. It then builds the RecyclerView through initAdapter
 * and requests page 0 through initData. A successful response is parsed into beans, stored in
 * ConsumptionDetailsManager and read back into mList, and initAdapter runs again. Every
 * initAdapter call switches between the empty placeholder and the detail layout by the size of
 * mList. One Volley queue is created on first request and stopped in onDestroy.
 */
package com.galdavik.mychild.fragment.course;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.gson.reflect.TypeToken;
import com.galdavik.lib.base.BaseMvpFragment;
import com.galdavik.lib.bean.ClassTimeInquiryBean;
import com.galdavik.lib.bean.ConsumptionDetailsBean;
import com.galdavik.lib.bean.CourseSelectBranchSchoolBean;
import com.galdavik.lib.manage.ConsumptionDetailsManager;
import com.galdavik.lib.manage.UserManage;
import com.galdavik.lib.sp.Prefs;
import com.galdavik.lib.util.ActivityGoUtils;
import com.galdavik.lib.util.ToastUtils;
import com.galdavik.lib.volley.MyRequest;
import com.galdavik.mychild.R;
import com.galdavik.mychild.activity.course.ElectronicContractActivity;
import com.galdavik.mychild.adapter.ConsumptionDetailsAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ConsumptionDetailsFragment extends BaseMvpFragment {
    private static final String TAG = "ConsumptionDetailsFragm";
    private RecyclerView mRv;
    private LinearLayout line_empty_view;
    private LinearLayout mLlDetailView;
    private TextView mtvContractName;//合同名称
    private TextView mTvSumHour;//合同总课时
    private TextView mTvGiveHour;//赠送课时
    private TextView mTvRemainHour;//剩余课时
    private TextView mTvConsumeHour;//已消耗课时
    private TextView mTvNoData;
    private TextView tvSeeContract;
    //设置的数据
    private String sumHour = "";
    private String giveHour = "";
    private String remainHour = "";
    private String contractName;
    /**
     * Holds sum + given - remaining hours as a decimal string, computed in initView only when a
     * cached summary exists.
     */
    private String consumeHour = "";
    private RequestQueue mQueue;
    /**
     * Cached hour summary read in initView, or null when nothing is stored under that key.
     */
    ClassTimeInquiryBean classTimeInquiryBean;

    /**
     * List handed to the adapter; a page-0 response points this field at the manager's list
     * instead of filling the existing list.
     */
    private List<ConsumptionDetailsBean> mList = new ArrayList<>();
    private ConsumptionDetailsAdapter mAdapter;
    /**
     * Stays 0 here; it is passed to initData, whose parameter of the same name hides this field
     * inside the response lambda.
     */
    private int page = 0;
    /**
     * Filled from the cached branch school's id and sent as school_id.
     */
    private String  schoolId = "";
    private String contractId;
    CourseSelectBranchSchoolBean bean;
    /**
     * The arguments bundle stays empty, and getBundleExtras reads nothing from it.
     */
    public static ConsumptionDetailsFragment newInstance() {

        Bundle args = new Bundle();

        ConsumptionDetailsFragment fragment = new ConsumptionDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    protected void getBundleExtras(Bundle extras) {

    }

    @Override
    public boolean showToolBar() {
        return true;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_consumption_details;
    }

    @Override
    public void initPresenter() {

    }

    @Override
    protected void immersionInit() {

    }

    @Override
    protected void initView(View view) {
        // When nothing is cached, the summary strings keep their empty defaults, and the text views below are
        // filled from them anyway.
        classTimeInquiryBean = Prefs.getObject("class_time_inquiry",ClassTimeInquiryBean.class);
        if (null != classTimeInquiryBean) {
            sumHour = classTimeInquiryBean.getSum_hours();
            giveHour = classTimeInquiryBean.getSum_give_hours();
            remainHour = classTimeInquiryBean.getRemain_hours();
            // Example: sum "40", given "4", remaining "10" gives 40 + 4 - 10 = 34, shown as
            // "34课时". Integer.parseInt throws NumberFormatException for any non-integer text,
            // including "" or "12.5", and that exception leaves initView.
            int mConsume = Integer.parseInt(classTimeInquiryBean.getSum_hours())+Integer.parseInt(classTimeInquiryBean.getSum_give_hours())-Integer.parseInt(classTimeInquiryBean.getRemain_hours());
            consumeHour = ""+mConsume;
            contractName = classTimeInquiryBean.getSum_contract();
        }
        tvSeeContract = view.findViewById(R.id.tv_see_contract_list);
        // Opens the contract list screen with no extras.
        tvSeeContract.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityGoUtils.getInstance().readyGo(_mActivity, ElectronicContractActivity.class);
            }
        });
        mtvContractName = view.findViewById(R.id.tv_contract_name);
        mTvSumHour = view.findViewById(R.id.tv_sum_hour);
        mTvGiveHour = view.findViewById(R.id.tv_give_hour);
        mTvRemainHour = view.findViewById(R.id.tv_remain_hour);
        mTvConsumeHour = view.findViewById(R.id.tv_consume_hour);
        line_empty_view = view.findViewById(R.id.line_empty_view);
        mTvNoData = view.findViewById(R.id.tv_no_data_tip);
        mLlDetailView = view.findViewById(R.id.ll_consumption_detail);
        mTvNoData.setText("暂无耗课");
        mtvContractName.setText(contractName);
        // Each value gets the hours suffix. With no cached summary the fields are "", so only the
        // suffix shows. contractName is then null, and TextView shows null as empty text.
        mTvSumHour.setText(sumHour+"课时");
        mTvGiveHour.setText(giveHour+"课时");
        mTvRemainHour.setText(remainHour+"课时");
        mTvConsumeHour.setText(consumeHour+"课时");
        mRv = view.findViewById(R.id.rv_consumption_details);
        // The selected branch school's id scopes the consumption request sent by initData.
        bean = (CourseSelectBranchSchoolBean) Prefs.getObject("selectBranchSchool", CourseSelectBranchSchoolBean.class);
        schoolId = bean.getId();
        // The adapter is built from the still-empty list, so the empty placeholder is visible
        // until the first response arrives.
        initAdapter();
        initData(page);
    }

    /**
     * The first call creates the layout manager and adapter. Later calls pass mList to the
     * existing adapter and refresh it. Both paths show the empty placeholder when mList is empty
     * and the detail layout otherwise.
     */
    private void initAdapter() {
        if (mAdapter == null) {
            if (mList.size() == 0) {
                line_empty_view.setVisibility(View.VISIBLE);
                mLlDetailView.setVisibility(View.GONE);
            } else {
                line_empty_view.setVisibility(View.GONE);
                mLlDetailView.setVisibility(View.VISIBLE);
            }
            LinearLayoutManager manager = new LinearLayoutManager(_mActivity);
            manager.setOrientation(OrientationHelper.VERTICAL);
            mRv.setLayoutManager(manager);
            mAdapter = new ConsumptionDetailsAdapter(mList);
            mRv.setAdapter(mAdapter);
        } else {
            if (mList.size() == 0) {
                line_empty_view.setVisibility(View.VISIBLE);
                mLlDetailView.setVisibility(View.GONE);
            } else {
                line_empty_view.setVisibility(View.GONE);
                mLlDetailView.setVisibility(View.VISIBLE);
            }
            // After a page-0 response mList can be a different list object from the one the
            // adapter was built with, so it is passed again before notifying.
            mAdapter.setNewData(mList);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds the request JSON (action, the logged-in account as mobile, school_id, page) and sends
     * it as the raw param query value of a GET URL.
     */
    private void initData(int page) {
        JSONObject object = new JSONObject();

        try {
            object.put("action", "MCcontractCourselist");
            object.put("mobile", UserManage.instance().getUserInfoBean().getAccount());
            object.put("school_id", schoolId);
            object.put("page", page);
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        // Created with the activity context and reused across calls until onDestroy clears it.
        if (mQueue == null) {
            mQueue = Volley.newRequestQueue(_mActivity);
        }
        String url = "https://api.school-app.example/?param=" + object.toString();

        mQueue.add(new MyRequest(url, response -> {

            // Result code 200 means success. Any other code shows the server's description in a
            // toast, and the list stays unchanged.
            if (jsonHandlerUtils.getResultCode(response) == 200) {
                Log.e(TAG,"response:"+response);
                List<ConsumptionDetailsBean> consumptionDetailsBeanList = gson.fromJson(jsonHandlerUtils.toJsonArrayResult(response).toString(),
                        new TypeToken<List<ConsumptionDetailsBean>>() {
                        }.getType());
                // The parsed list goes through the manager singleton and is read back from it, so
                // the manager keeps the last page fetched.
                ConsumptionDetailsManager.getInstance().setConsumptionDetailsBeanList(consumptionDetailsBeanList);
                // Page 0 replaces the list and later pages append. Example: page 0 returns 5
                // records, so mList holds those 5. Page 1 then returns 5 more, so it holds 10.
                if (page == 0) {
                    // Empties the previous list object before mList is pointed at the manager's
                    // list.
                    mList.clear();
                    mList = ConsumptionDetailsManager.getInstance().getConsumptionDetailsBeanList();
                } else {
                    mList.addAll(ConsumptionDetailsManager.getInstance().getConsumptionDetailsBeanList());
                }
                initAdapter();

            } else {
                Toast.makeText(_mActivity, jsonHandlerUtils.toDescription(response), Toast.LENGTH_SHORT)
                        .show();
            }
        }, error -> ToastUtils.show(R.string.unknown_error)));
    }

    @Override
    public void onDestroy() {
        // Stopping and clearing the queue before super lets a later initData build a new one
        // instead of reusing a stopped queue.
        if (mQueue != null) {
            mQueue.stop();
            mQueue = null;
        }
        super.onDestroy();
    }

    @Override
    protected void initLogic() {
        // Sets the toolbar title and back icon, which showToolBar returning true makes visible.
        setTitle("耗课详情");
        showBackButton(R.mipmap.icon_black_back);
    }
}
