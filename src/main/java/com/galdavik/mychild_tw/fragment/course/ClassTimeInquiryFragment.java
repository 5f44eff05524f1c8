/*
 * Shows the contract hour totals of the selected branch school and lists its contracts. The school
 * id comes from the "selectBranchSchool" preference or from the picker in showSchool. initData
 * sends an MCcontractList query for that id, stores the parsed ClassTimeInquiryBean in
 * ClassTimeInQueryManager and in preferences, and calls computeHour. computeHour filters the
 * stored contract list by the chosen tab (all, valid or invalid), sums the hour fields, writes
 * them to the text views and pushes the filtered list to the adapter. The three radio buttons and
 * pull-to-refresh both lead back into these two methods.
 */
package com.galdavik.mychild_tw.fragment.course;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.gson.reflect.TypeToken;
import com.galdavik.lib.base.BaseMvpFragment;
import com.galdavik.lib.bean.BranchSchoolBean;
import com.galdavik.lib.bean.ClassTimeInquiryBean;
import com.galdavik.lib.bean.ContractListBean;
import com.galdavik.lib.bean.CourseSelectBranchSchoolBean;
import com.galdavik.lib.dialog.DialogUtil;
import com.galdavik.lib.manage.BranchSchoolManager;
import com.galdavik.lib.manage.ClassTimeInQueryManager;
import com.galdavik.lib.manage.UserManage;
import com.galdavik.lib.request.HttpClient;
import com.galdavik.lib.sp.Prefs;
import com.galdavik.lib.util.ActivityGoUtils;
import com.galdavik.lib.util.ToastUtils;
import com.galdavik.lib.volley.MyRequest;
import com.galdavik.mychild_tw.R;
import com.galdavik.mychild_tw.activity.course.ConsumptionDetailsActivity;
import com.galdavik.mychild_tw.activity.course.ElectronicContractActivity;
import com.galdavik.mychild_tw.adapter.ElectronicContractAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课时详情
 */

public class ClassTimeInquiryFragment extends BaseMvpFragment implements OnRefreshLoadmoreListener, View.OnClickListener {

    public static final String TAG = "ClassTimeInquiryFragmen";
    private TextView mTvSchoolName, mTvTotalContractNum, mTvSumHour, mTvGiveHour, mTvRemainHour;
    private TextView mTvSignHour, mTvNoData;
    private LinearLayout mLlSelectSchool;
    AppCompatRadioButton cbAll, cbValid, cbInvalid;
    private RecyclerView mRv;
    private LinearLayout mllItem;
    private TextView tvSeeContract, tvJump;
    private SmartRefreshLayout swipeRefreshLayout;
    ElectronicContractAdapter mAdapter;
    /**
     * Stays 0 on every path shown, because refresh, load-more and a school change each reset it
     * before calling initData.
     */
    private int page = 0;
    DialogUtil dialogUtil;
    private RequestQueue queue;

    private List<BranchSchoolBean> branchSchoolBeanList = new ArrayList<>();
    private String schoolName;
    /**
     * An empty string means no school is chosen; initData checks for it and sends no request while
     * it stays empty.
     */
    private String schoolId = "";
    /**
     * initView replaces this with the object stored under "selectBranchSchool", which may be null;
     * showSchool falls back to the singleton again before filling it.
     */
    CourseSelectBranchSchoolBean bean = CourseSelectBranchSchoolBean.getInstance();

    /**
     * The last successful response; computeHour does nothing until this is set.
     */
    private ClassTimeInquiryBean classTimeInquiryBean;
    /**
     * The filtered list that computeHour builds and hands to the adapter; it is null until the
     * first computeHour run.
     */
    List<ContractListBean> contractListNew;

    protected boolean isCreated = false;
    private final List<ContractListBean> contractList = new ArrayList<>();

    /**
     * fragment唯一构造方法
     */
    public static ClassTimeInquiryFragment newInstance() {

        Bundle bundle = new Bundle();
        ClassTimeInquiryFragment fragment = new ClassTimeInquiryFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void getBundleExtras(Bundle bundle) {

    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fg_class_time_inquiry;
    }

    @Override
    protected void immersionInit() {

    }

    @Override
    protected void initView(View rootView) {
        dialogUtil = new DialogUtil(_mActivity);
        swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshLoadmoreListener(this);
        swipeRefreshLayout.setEnableLoadmore(false);//是否启用上拉加载功能
        mLlSelectSchool = (LinearLayout) rootView.findViewById(R.id.ll_select_school);
        mTvSchoolName = (TextView) rootView.findViewById(R.id.tv_school_name);
        // Restores the last chosen school, so the initData call below can run without the picker
        // being opened.
        bean = Prefs.getObject("selectBranchSchool", CourseSelectBranchSchoolBean.class);
        if (bean != null) {
            schoolId = bean.getId();
            schoolName = bean.getName();
            mTvSchoolName.setText(schoolName);
        }
        mllItem = (LinearLayout) rootView.findViewById(R.id.item_class_time_inquiry);
        mTvTotalContractNum = (TextView) rootView.findViewById(R.id.tv_contract_name);
        mTvSumHour = (TextView) rootView.findViewById(R.id.tv_sum_hour);
        mTvGiveHour = (TextView) rootView.findViewById(R.id.tv_give_hour);
        mTvRemainHour = (TextView) rootView.findViewById(R.id.tv_remain_hour);
        mTvSignHour = (TextView) rootView.findViewById(R.id.tv_consume_hour);
        tvJump = (TextView) rootView.findViewById(R.id.tv_see_class_detail);
        tvSeeContract = (TextView) rootView.findViewById(R.id.tv_see_contract_list);
        tv_remain_give_hour = rootView.findViewById(R.id.tv_remain_give_hour);
        tv_consume_give_hour = rootView.findViewById(R.id.tv_consume_give_hour);

        cbAll = rootView.findViewById(R.id.tv_all);
        cbValid = rootView.findViewById(R.id.tv_valid_contract);
        cbInvalid = rootView.findViewById(R.id.tv_invalid_contract);
        initCbClick();
        listenerEvent();

        // initData only queues a request here; computeHour, which touches the adapter and mRv,
        // runs later from the response callback rather than during this call.
        initData(page);

        mRv = (RecyclerView) rootView.findViewById(R.id.rv_class_time_inquiry);
        // While contractListNew is still null, the adapter is created without data; later
        // computeHour runs reach the else branch and call setNewData.
        initAdapter();
    }

    /**
     * Keeps the three buttons mutually exclusive by hand. Checking one recalculates for its tab
     * and unchecks the other two. Those unchecks call the other listeners with isChecked false,
     * which return without acting, so the cascade stops after one level. cbAll clears the others
     * before computeHour and the other two clear them after it; the result is the same, because
     * the unchecked listeners do nothing.
     */
    private void initCbClick() {
        cbAll.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (!isChecked) {
                return;
            } else {
                cbInvalid.setChecked(false);
                cbValid.setChecked(false);
                computeHour(0);
            }
        });
        cbValid.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (!isChecked) {
                //nothing
            } else {
                computeHour(1);
                cbAll.setChecked(false);
                cbInvalid.setChecked(false);
            }
        });
        cbInvalid.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (!isChecked) {
                //nothing
            } else {
                computeHour(2);
                cbAll.setChecked(false);
                cbValid.setChecked(false);
            }
        });
    }

    private void listenerEvent() {
        mLlSelectSchool.setOnClickListener(this);
        tvJump.setOnClickListener(this);
        tvSeeContract.setOnClickListener(this);
    }

    /**
     * Creates the vertical layout manager and the adapter once; later calls only swap in the new
     * list and redraw the whole list.
     */
    private void initAdapter() {
        if (mAdapter == null) {
            LinearLayoutManager manager = new androidx.recyclerview.widget.LinearLayoutManager(_mActivity);
            manager.setOrientation(androidx.recyclerview.widget.OrientationHelper.VERTICAL);
            mRv.setLayoutManager(manager);
            mAdapter = new ElectronicContractAdapter(_mActivity, contractListNew);
            mRv.setAdapter(mAdapter);
        } else {
            mAdapter.setNewData(contractListNew);
            mAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Builds the query as a JSON object (action MCcontractList, the user's account as mobile,
     * school_id, page) and appends its string form directly to HttpClient.HTTPREQUEST_COURSE to
     * form the URL. The queue is created on first use and reused. Every path ends the refresh
     * indicator: success with true, a non-200 result, a network error or a missing school with
     * false, and a JSON error with no argument.
     */
    private void initData(int page) {
        if (!TextUtils.isEmpty(schoolId)) {
            JSONObject object = new JSONObject();
            try {
                object.put("action", "MCcontractList");
                object.put("mobile", UserManage.instance().getUserInfoBean().getAccount());
                object.put("school_id", schoolId);
                object.put("page", page);

            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
                swipeRefreshLayout.finishRefresh();
                return;
            }
            if (queue == null) {
                queue = Volley.newRequestQueue(_mActivity);
            }
            String url = HttpClient.HTTPREQUEST_COURSE + object.toString();
            Log.e(TAG, "url:" + url);
            MyRequest request = new MyRequest(url,
                    response -> {
                        Log.e(TAG, "response:" + response);
                        if (jsonHandlerUtils.getResultCode(response) == 200) {
                            // The result object is turned back into a string and parsed by Gson.
                            // The manager singleton holds the parsed bean, and this fragment reads
                            // its own reference back from there.
                            ClassTimeInQueryManager.getInstance().setClassTimeInquiryBean(gson.fromJson(jsonHandlerUtils.toJsonObjectResult(response).toString(), new TypeToken<ClassTimeInquiryBean>() {
                            }.getType()));
                            classTimeInquiryBean = ClassTimeInQueryManager.getInstance().getClassTimeInquiryBean();
                            if (classTimeInquiryBean != null) {
                                Prefs.putObject("class_time_inquiry", classTimeInquiryBean);
                                // Shows the valid tab after each load. computeHour(1) fills the
                                // views first; setChecked(true) then fires cbValid's listener, and
                                // with it a second computeHour(1), only if the button was not
                                // already checked.
                                computeHour(1);
                                cbValid.setChecked(true);
                            }
                            swipeRefreshLayout.finishRefresh(true);
                        } else {
                            Toast.makeText(_mActivity, jsonHandlerUtils.toDescription(response), Toast.LENGTH_SHORT).show();
                            swipeRefreshLayout.finishRefresh(false);
                        }
                    },
                    error -> {
                        ToastUtils.show(R.string.unknown_error);
                        swipeRefreshLayout.finishRefresh(false);
                    });
            queue.add(request);
        } else {
            ToastUtils.show(getString(R.string.please_select_branch_school));
            swipeRefreshLayout.finishRefresh(false);
        }
    }

    /**
     * Assigned in initView along with the other views; they show the remaining and the used give
     * hours.
     */
    private TextView tv_remain_give_hour, tv_consume_give_hour;

    /**
     * 计算，page 0 全部 1 有效 2失效
     *
     * @param page
     */
    private void computeHour(int page) {
        // The parameter is the tab index, separate from the page field used for requests.
        if (classTimeInquiryBean == null) {
            return;
        }
        List<ContractListBean> contractListOld = classTimeInquiryBean.getContract_list();
        contractListNew = new ArrayList<>();
        int sumHour = 0;
        int giveHour = 0;
        int remainHour = 0;
        int remainGiveHour = 0;
        // For tab 0 the new list becomes the response's own list object rather than a copy, so the
        // adapter holds that same list. With an empty contract list the loop never runs and the
        // empty ArrayList created above stays in place.
        for (int i = 0; i < contractListOld.size(); i++) {
            if (page == 0) {
                contractListNew = contractListOld;
                sumHour = sumHour + contractListOld.get(i).getSum_hours();
                giveHour = giveHour + contractListOld.get(i).getSum_give_hours();
                remainHour = remainHour + contractListOld.get(i).getRemain_hours();
                remainGiveHour = remainGiveHour + contractListOld.get(i).getRemain_give_hours();
            } else if (page == 1) {
                // Tab 1 takes only status 1 contracts whose end date has not passed; contracts
                // with any other status appear here never, and under tab 0 always.
                if (contractListOld.get(i).getStatus() == 1) {
                    if (computeValid(contractListOld.get(i).getEnd_time())) {
                        continue;
                    }
                    contractListNew.add(contractListOld.get(i));
                    sumHour = sumHour + contractListOld.get(i).getSum_hours();
                    giveHour = giveHour + contractListOld.get(i).getSum_give_hours();
                    remainHour = remainHour + contractListOld.get(i).getRemain_hours();
                    remainGiveHour = remainGiveHour + contractListOld.get(i).getRemain_give_hours();
                }
            } else if (page == 2) {
                // Tab 2 takes status 1 contracts whose end date has passed plus every status 3
                // contract. For example, an expired status 1 contract, an unexpired status 1
                // contract and a status 3 contract fall into tab 2, tab 1 and tab 2 respectively.
                if (contractListOld.get(i).getStatus() == 1) {
                    if (!computeValid(contractListOld.get(i).getEnd_time())) {
                        continue;
                    }
                    contractListNew.add(contractListOld.get(i));
                    sumHour = sumHour + contractListOld.get(i).getSum_hours();
                    giveHour = giveHour + contractListOld.get(i).getSum_give_hours();
                    remainHour = remainHour + contractListOld.get(i).getRemain_hours();
                    remainGiveHour = remainGiveHour + contractListOld.get(i).getRemain_give_hours();
                } else if (contractListOld.get(i).getStatus() == 3) {
                    contractListNew.add(contractListOld.get(i));
                    sumHour = sumHour + contractListOld.get(i).getSum_hours();
                    giveHour = giveHour + contractListOld.get(i).getSum_give_hours();
                    remainHour = remainHour + contractListOld.get(i).getRemain_hours();
                    remainGiveHour = remainGiveHour + contractListOld.get(i).getRemain_give_hours();
                }
            }
        }
        mTvTotalContractNum.setText("" + contractListNew.size());
        mTvSumHour.setText(sumHour + "堂");
        mTvGiveHour.setText(giveHour + "堂");
        mTvRemainHour.setText(remainHour + "堂");
        tv_remain_give_hour.setText(remainGiveHour + "堂");
        // Used hours are derived as total minus remaining. With sum_hours totalling 10 and
        // remain_hours totalling 4, the label reads 6堂. The give-hour label follows the same rule:
        // 3 given and 1 remaining shows 2堂.
        mTvSignHour.setText(sumHour - remainHour + "堂");
        tv_consume_give_hour.setText((giveHour - remainGiveHour) + "堂");
        initAdapter();
    }

    @Override
    protected void initLogic() {
    }

    @Override
    public void initPresenter() {
    }

    /**
     * Stops the queue's dispatchers and drops the reference, so a later initData would build a
     * fresh queue.
     */
    @Override
    public void onDestroy() {
        if (queue != null) {
            queue.stop();
            queue = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean openEventBus() {
        return true;
    }

    /**
     * Load-more is disabled in initView. If it is triggered anyway, it reloads page 0 like a
     * refresh and ends the load-more indicator at once, without waiting for the response.
     */
    @Override
    public void onLoadmore(RefreshLayout refreshLayout) {
        page = 0;
        initData(page);
        swipeRefreshLayout.finishLoadmore();
    }

    /**
     * Pull-to-refresh reloads the first page; initData ends the indicator when the answer or an
     * error arrives.
     */
    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        page = 0;
        initData(page);
    }

    /**
     * Routes the three clicks registered in listenerEvent by view id. The school row opens the
     * picker, and the other two open activities without passing extras.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_select_school:
                showSchool();
                break;
            case R.id.tv_see_class_detail:
                ActivityGoUtils.getInstance().readyGo(_mActivity, ConsumptionDetailsActivity.class);
                break;
            case R.id.tv_see_contract_list:
                ActivityGoUtils.getInstance().readyGo(_mActivity, ElectronicContractActivity.class);
                break;
            default:
                break;
        }
    }

    /**
     * Offers the branch schools held by BranchSchoolManager. Names are added in list order, so the
     * dialog's which index points straight back into branchSchoolBeanList. With no schools, a text
     * dialog asks the user to pick a branch school instead.
     */
    private void showSchool() {
        List<String> schoolList = new ArrayList<>();
        branchSchoolBeanList = BranchSchoolManager.getInstance().getBranchSchoolBeanList();
        if (branchSchoolBeanList.size() > 0) {
            for (BranchSchoolBean branchSchoolBean : branchSchoolBeanList) {
                schoolList.add(branchSchoolBean.getName());
            }
        }
        if (schoolList.size() > 0) {
            // An index of -1 as the preselection leaves no item checked when the dialog opens.
            new MaterialDialog.Builder(getContext())
                    .title(getString(R.string.please_select_school))
                    .items(schoolList)
                    .autoDismiss(true).itemsCallbackSingleChoice(-1, (dialog, itemView, which, text) -> {
                        dialog.dismiss();
                        // An empty item text leaves everything unchanged. On a real choice, the
                        // school's fields are copied into bean, data for that school is requested,
                        // and bean is stored under "selectBranchSchool", the key initView reads on
                        // the next start.
                        if (!TextUtils.isEmpty(text)) {
                            mTvSchoolName.setText(text);
                            schoolId = branchSchoolBeanList.get(which).getId();
                            if (bean == null) {
                                bean = CourseSelectBranchSchoolBean.getInstance();
                            }
                            bean.setId(schoolId);
                            bean.setName(branchSchoolBeanList.get(which).getName());
                            bean.setPhone(branchSchoolBeanList.get(which).getPhone());
                            bean.setAddress(branchSchoolBeanList.get(which).getAddress());
                            bean.setMylife_user_id(branchSchoolBeanList.get(which).getMylife_user_id());
                            page = 0;
                            initData(page);
                            Prefs.putObject("selectBranchSchool", bean);
                        }

                        return false;
                    })
                    .show();
        } else {
            dialogUtil.showTextDialog(getString(R.string.please_select_branch_school),
                    getString(R.string.no_branch_school),
                    getString(R.string.cancel),
                    getString(R.string.ensure));
        }
    }

    /**
     * For request code 1 each permission gets a toast. permissions and grantResults are read with
     * the same index, and each granted permission stores bean again under "selectBranchSchool".
     * Other codes are handled only by super.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 1:
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(_mActivity, getString(R.string.permission) + permissions[i] + getString(R.string.apply_success), Toast.LENGTH_SHORT).show();
                        Prefs.putObject("selectBranchSchool", bean);
                    } else {
                        Toast.makeText(_mActivity, getString(R.string.permission) + permissions[i] + getString(R.string.apply_fail), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns true only when endDate parses as yyyy-MM-dd and that day's midnight in the device
     * time zone lies before now. An end date equal to today therefore counts as passed from the
     * start of the day. An unparsable date logs the exception and counts as not passed, so such a
     * status 1 contract lands in tab 1.
     */
    private boolean computeValid(String endDate) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        try {
            date = simpleDateFormat.parse(endDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (date != null && date.getTime() < System.currentTimeMillis()) {
            return true;
        }
        return false;
    }
}
