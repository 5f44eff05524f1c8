/*
 * Shows a lesson-hour summary for the selected branch school: contract count, purchased hours,
 * given hours, remaining hours, and a derived count of consumed hours. The school id is restored
 * from Prefs when the view is built. It can be changed through a single-choice dialog that lists
 * the schools held by BranchSchoolManager, and the choice is written back to Prefs. Each load puts
 * the request fields into one JSON object and sends it through a Volley queue that is created on
 * first use and stopped in onDestroy. The parsed result goes into ClassTimeInQueryManager and
 * Prefs before the text views are filled.
 */
package com.galdavik.mychild.fragment.course;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.galdavik.lib.sp.Prefs;
import com.galdavik.lib.util.ActivityGoUtils;
import com.galdavik.lib.util.ToastUtils;
import com.galdavik.lib.volley.MyRequest;
import com.galdavik.mychild.R;
import com.galdavik.mychild.activity.course.ConsumptionDetailsActivity;
import com.galdavik.mychild.activity.course.ElectronicContractActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课时查询
 */
public class ClassTimeInquiryFragment extends BaseMvpFragment implements OnRefreshLoadmoreListener, View.OnClickListener {

    public static final String TAG = "ClassTimeInquiryFragmen";
    private SmartRefreshLayout swipeRefreshLayout;
    private TextView mTvTotalContractNum;
    private TextView mTvSumHour;
    private TextView mTvGiveHour;
    private TextView mTvRemainHour;
    private TextView tvSeeContract;
    private TextView mTvSignHour;
    /**
     * Requested page number. Every path that loads data in this fragment sets it to 0 first, so
     * the summary is always requested as page 0.
     */
    private int page = 0;
    private ClassTimeInquiryBean classTimeInquiryBean;
    private List<BranchSchoolBean> branchSchoolBeanList = new ArrayList<>();
    /**
     * An empty string means no school has been chosen, and initData refuses to send a request
     * while it stays empty.
     */
    private String schoolId = "";
    /**
     * This singleton is replaced in initView by the Prefs value, which may be null. showSchool
     * falls back to the singleton in that case.
     */
    CourseSelectBranchSchoolBean bean = CourseSelectBranchSchoolBean.getInstance();
    private String schoolName;
    DialogUtil dialogUtil;
    protected boolean isCreated = false;
    private LinearLayout mLlSelectSchool;
    private TextView mTvSchoolName;
    private List<ContractListBean> contractList = new ArrayList<>();
    private LinearLayout line_empty_view;
    TextView tvJump;
    private LinearLayout mllItem;
    private TextView mTvNoData;
    /**
     * Created lazily by initData and shared by later requests. onDestroy stops it and sets it back
     * to null.
     */
    private RequestQueue mQueue;

    public static ClassTimeInquiryFragment newInstance() {
        Bundle args = new Bundle();
        ClassTimeInquiryFragment fragment = new ClassTimeInquiryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void getBundleExtras(Bundle extras) {

    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fg_class_time_inquiry;
    }

    @Override
    protected void initView(View view) {
        // Used by showSchool to tell the user that no schools are available.
        dialogUtil = new DialogUtil(_mActivity);

        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshLoadmoreListener(this);

        mLlSelectSchool = view.findViewById(R.id.ll_select_school);
        mTvSchoolName = view.findViewById(R.id.tv_school_name);
        mTvNoData = view.findViewById(R.id.tv_no_data_tip);
        mTvNoData.setText("当月暂无课程哦~~~");

        // Restores the school last chosen in showSchool, which is saved under
        // "selectBranchSchool". When nothing is stored, schoolId stays empty and the school label
        // is left unchanged.
        bean = Prefs.getObject("selectBranchSchool", CourseSelectBranchSchoolBean.class);
        if (bean != null) {
            schoolId = bean.getId();
            schoolName = bean.getName();

            mTvSchoolName.setText(schoolName);
        }
        line_empty_view = view.findViewById(R.id.line_empty_view);

        mllItem = view.findViewById(R.id.item_class_time_inquiry);
        mTvTotalContractNum = view.findViewById(R.id.tv_contract_name);
        mTvSumHour = view.findViewById(R.id.tv_sum_hour);
        mTvGiveHour = view.findViewById(R.id.tv_give_hour);
        mTvRemainHour = view.findViewById(R.id.tv_remain_hour);
        mTvSignHour = view.findViewById(R.id.tv_consume_hour);
        tvJump = view.findViewById(R.id.tv_see_class_detail);
        tvSeeContract = view.findViewById(R.id.tv_see_contract_list);


        // Listeners are attached before the first load, and initData then runs at once with page
        // 0.
        listenerEvent();

        initData(page);


    }

    /**
     * 设置监听事件
     */
    private void listenerEvent() {

        mLlSelectSchool.setOnClickListener(this);
        tvJump.setOnClickListener(this);
        tvSeeContract.setOnClickListener(this);

    }


    /**
     * 根据数据显示空白布局
     */
    private void emptyView(boolean isEmpty) {
        line_empty_view.setVisibility(isEmpty ? View.VISIBLE : View.GONE);

    }

    /**
     * 初始化数据
     */
    private void initData(int page) {
        // Without a school id, the else branch shows a prompt and ends the refresh spinner instead
        // of sending a request.
        if (!TextUtils.isEmpty(schoolId)) {
            //封装参数
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("action", "MCcontractList");
                // The mobile field is taken from the logged-in user's account.
                jsonObject.put("mobile", UserManage.instance().getUserInfoBean().getAccount());
                jsonObject.put("school_id", schoolId);
                jsonObject.put("page", page);
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
                swipeRefreshLayout.finishRefresh();
                return;
            }
            //封装 volley RequestQueue
            if (mQueue == null) {
                mQueue = Volley.newRequestQueue(_mActivity);
            }
            // The serialized JSON object becomes the value of the single query parameter, so the
            // server receives every request field in that one value.
            String url = "http://api.app-server.example/?param=" + jsonObject.toString();
            Log.e(TAG, "url:" + url);

            MyRequest request = new MyRequest(url, response -> {
                Log.e(TAG, "response:" + response);
                //解析服务器返回的数据
                if (jsonHandlerUtils.getResultCode(response) == 200) {
                    // The result object is parsed into a ClassTimeInquiryBean, stored in the
                    // ClassTimeInQueryManager singleton, and then read back from it. That makes
                    // the singleton and this fragment hold the same bean.
                    ClassTimeInQueryManager.getInstance().setClassTimeInquiryBean(gson.fromJson(jsonHandlerUtils.toJsonObjectResult(response).toString(), new TypeToken<ClassTimeInquiryBean>() {
                    }.getType()));
                    classTimeInquiryBean = ClassTimeInQueryManager.getInstance().getClassTimeInquiryBean();
                    if (classTimeInquiryBean != null) {
                        // Caches the latest summary in Prefs under "class_time_inquiry".
                        Prefs.putObject("class_time_inquiry", classTimeInquiryBean);

                        mTvTotalContractNum.setText(classTimeInquiryBean.getSum_contract());
                        mTvSumHour.setText(classTimeInquiryBean.getSum_hours() + "堂");
                        mTvGiveHour.setText(classTimeInquiryBean.getSum_give_hours() + "堂");
                        mTvRemainHour.setText(classTimeInquiryBean.getRemain_hours() + "堂");
                        // Consumed hours are purchased plus given minus remaining. For example, 40
                        // purchased, 4 given and 10 remaining give 34 consumed. All three fields
                        // must be numeric strings, because Integer.parseInt throws on anything
                        // else.
                        int time = Integer.parseInt(classTimeInquiryBean.getSum_hours()) + Integer.parseInt(classTimeInquiryBean.getSum_give_hours()) - Integer.parseInt(classTimeInquiryBean.getRemain_hours());
                        mTvSignHour.setText(time + "堂");
                    }

                    // The refresh is reported as successful on any 200 response, even when the
                    // parsed bean is null and no view was updated.
                    swipeRefreshLayout.finishRefresh(true);
                } else {
                    // For a non-200 result code, the server's description text is shown as a
                    // toast.
                    Toast.makeText(_mActivity, jsonHandlerUtils.toDescription(response), Toast.LENGTH_SHORT).show();
                    swipeRefreshLayout.finishRefresh(false);
                }
            }, error -> {
                ToastUtils.show(R.string.unknown_error);
                swipeRefreshLayout.finishRefresh(false);
            });
            mQueue.add(request);
        } else {
            // No school has been selected, so the user is asked to pick one and the refresh
            // spinner is ended as failed.
            ToastUtils.show("请选择分校");
            swipeRefreshLayout.finishRefresh(false);
        }

    }


    /**
     * 设置刷新
     *
     * @param refreshLayout
     */
    @Override
    public void onLoadmore(RefreshLayout refreshLayout) {
        // Load-more does not page here. It reloads the same page-0 summary and ends the load-more
        // spinner at once rather than waiting for the response.
        page = 0;
        initData(page);
        swipeRefreshLayout.finishLoadmore();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        page = 0;
        initData(page);
    }


    @Override
    public void onDestroy() {
        // Stopping the queue halts its dispatchers. Resetting the field to null makes a later
        // initData build a new queue.
        if (mQueue != null) {
            mQueue.stop();
            mQueue = null;
        }
        super.onDestroy();
    }

    @Override
    public void initPresenter() {

    }

    @Override
    protected void initLogic() {

    }

    @Override
    protected void immersionInit() {
    }

    @Override
    public boolean openEventBus() {
        return true;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the school row opens the school picker. The other two links open the
            // contract list and the consumption details screens.
            case R.id.ll_select_school:
                //分校
                showSchool();
                break;
            //合同
                case R.id.tv_see_contract_list:
                    ActivityGoUtils.getInstance().readyGo(_mActivity, ElectronicContractActivity.class);
                    break;
            case R.id.tv_see_class_detail:
                ActivityGoUtils.getInstance().readyGo(_mActivity, ConsumptionDetailsActivity.class);
                break;
        }
    }

    /**
     * 展示分校
     */
    private void showSchool() {
        List<String> branchSchools = new ArrayList<>();
        // School names are collected in the same order as branchSchoolBeanList, so the dialog
        // index `which` points to the matching bean.
        branchSchoolBeanList = BranchSchoolManager.getInstance().getBranchSchoolBeanList();
        if (branchSchoolBeanList.size() > 0) {
            for (BranchSchoolBean bean : branchSchoolBeanList) {
                branchSchools.add(bean.getName());
            }
        }
        if (branchSchools.size() > 0) {
            new MaterialDialog.Builder(getContext())
                    .title("请选择学校")
                    .items(branchSchools)
                    .autoDismiss(true)
                    .itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
                        @Override
                        public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                            dialog.dismiss();
                            if (!TextUtils.isEmpty(text)) {
                                mTvSchoolName.setText(text);
                                schoolId = branchSchoolBeanList.get(which).getId();
                                // bean is null when Prefs held no saved school, so the shared
                                // singleton is filled instead.
                                if (bean == null) {
                                    bean = CourseSelectBranchSchoolBean.getInstance();
                                }
                                bean.setId(schoolId);
                                bean.setName(branchSchoolBeanList.get(which).getName());
                                bean.setPhone(branchSchoolBeanList.get(which).getPhone());
                                bean.setAddress(branchSchoolBeanList.get(which).getAddress());
                                bean.setMylife_user_id(branchSchoolBeanList.get(which).getMylife_user_id());
                                // The summary is reloaded for the new school first, and the full
                                // selection is then persisted so that initView restores it next
                                // time.
                                page = 0;

                                initData(page);
                                Prefs.putObject("selectBranchSchool", bean);

                            }
                            return false;
                        }
                    })
                    .show();
        } else {
            // The branch-school list is empty, so a message dialog is shown instead of the picker.
            dialogUtil.showTextDialog("请选择分校", "暂无分校", "取消", "确定");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1 is handled. grantResults runs parallel to permissions, so each index
        // reports the outcome for the permission at that index.
        if (requestCode == 1) {

            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(_mActivity, "权限" + permissions[i] + "申请成功", Toast.LENGTH_SHORT).show();
                    // On each granted permission, the current school bean is written to Prefs
                    // again.
                    Prefs.putObject("selectBranchSchool", bean);
                } else {
                    Toast.makeText(_mActivity, "权限" + permissions[i] + "申请失败", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
