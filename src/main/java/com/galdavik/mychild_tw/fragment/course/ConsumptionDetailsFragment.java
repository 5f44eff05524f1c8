/*
 * Shows one contract's class-hour summary above a paged list of the lessons charged against it.
 * initView reads the contract id, hour totals, name and contract URL from the host activity's
 * intent, and fills in the summary with consumed hours worked out as total minus remaining. It
 * then reads the branch school from Prefs, builds the adapter and asks for page 0. initData sends
 * a JSON query in the URL through Volley. On a 200 result it replaces (page 0) or appends to
 * mList, turns load-more on only when the page held at least 10 rows, and redraws through
 * initAdapter, which switches between the empty view and the detail section. Refresh and load-more
 * share the page counter, which is stepped back when a later page fails.
 */
package com.galdavik.mychild_tw.fragment.course;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.gson.reflect.TypeToken;
import com.galdavik.lib.base.BaseMvpFragment;
import com.galdavik.lib.bean.ClassTimeInquiryBean;
import com.galdavik.lib.bean.ConsumptionDetailsBean;
import com.galdavik.lib.bean.CourseSelectBranchSchoolBean;
import com.galdavik.lib.manage.ConsumptionDetailsManager;
import com.galdavik.lib.manage.UserManage;
import com.galdavik.lib.request.HttpClient;
import com.galdavik.lib.sp.Prefs;
import com.galdavik.lib.util.ActivityGoUtils;
import com.galdavik.lib.util.ToastUtils;
import com.galdavik.lib.volley.MyRequest;
import com.galdavik.mychild_tw.R;
import com.galdavik.mychild_tw.activity.MyPdfViewActivity;
import com.galdavik.mychild_tw.activity.WebActive;
import com.galdavik.mychild_tw.adapter.ConsumptionDetailsAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ConsumptionDetailsFragment extends BaseMvpFragment implements OnRefreshLoadmoreListener {
    private static final String TAG = "ConsumptionDetailsFragm";

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_consumption_details;
    }

    @Override
    protected void getBundleExtras(Bundle extras) {

    }

    @Override
    public void initPresenter() {

    }

    private RecyclerView mRv;
    private List<ConsumptionDetailsBean> mList = new ArrayList<>();
    private ConsumptionDetailsAdapter mAdapter;
    private SmartRefreshLayout swipeRefreshLayout;
    /**
     * Zero-based page index sent as "page". onRefresh resets it to 0, onLoadmore advances it, and
     * failed later pages step it back.
     */
    private int page = 0;
    private LinearLayout line_empty_view;
    private LinearLayout mLlDetailView;
    /**
     * Read from Prefs in initView.
     */
    ClassTimeInquiryBean classTimeInquiryBean;//课程
    private String contractId;
    /**
     * The four hour counts come from int intent extras and are 0 when an extra is absent.
     */
    private int sumHour;
    private int remainHour;
    private int remainGiveHour;
    private int giveHour;
    /**
     * When this is null, tapping the see-contract text does nothing.
     */
    private String contractUrl;
    private String contractName;

    //UI
    private TextView mTvSumHour;
    private TextView mTvGiveHour;
    private TextView mTvRemainHour;
    private TextView mTvConsumeHour;
    private TextView mtvContractName;
    private TextView mTvNoData;
    private TextView tv_remain_give_hour;
    private TextView tv_consume_give_hour;
    private TextView tvSeeContract;

    CourseSelectBranchSchoolBean bean;

    public static ConsumptionDetailsFragment newInstance() {
        Bundle args = new Bundle();

        ConsumptionDetailsFragment fragment = new ConsumptionDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initView(View view) {

        // All contract values come from the host activity's intent, not from this fragment's own
        // arguments. Missing strings are null, so the contract name shows nothing and the contract
        // link stays inactive.
        classTimeInquiryBean = Prefs.getObject("class_time_inquiry", ClassTimeInquiryBean.class);
        contractId = _mActivity.getIntent().getStringExtra("contract_id");
        sumHour = _mActivity.getIntent().getIntExtra("sum_hour", 0);
        giveHour = _mActivity.getIntent().getIntExtra("give_hour", 0);
        remainHour = _mActivity.getIntent().getIntExtra("remain_hour", 0);
        remainGiveHour = _mActivity.getIntent().getIntExtra("remain_give_hour", 0);
        contractName = _mActivity.getIntent().getStringExtra("contract_name");
        contractUrl = _mActivity.getIntent().getStringExtra("url");

        tvSeeContract = view.findViewById(R.id.tv_see_contract_list);
        tvSeeContract.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (contractUrl == null) {
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putString("url", contractUrl);
                bundle.putString("name",getActivity().getString(R.string.elec_contract));
                // A URL containing "newContractViewUrl" opens the PDF viewer, and any other URL
                // opens the web page screen. Both receive the URL and the same contract title.
                if (contractUrl.contains("newContractViewUrl")) {
                    ActivityGoUtils.getInstance().readyGo(getActivity(), MyPdfViewActivity.class, bundle);
                } else {
                    ActivityGoUtils.getInstance().readyGo(getActivity(), WebActive.class, bundle);
                }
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
        tv_remain_give_hour = view.findViewById(R.id.tv_remain_give_hour);
        tv_consume_give_hour = view.findViewById(R.id.tv_consume_give_hour);

        mTvNoData.setText(getString(R.string.no_consume_course));

        mtvContractName.setText(contractName);
        mTvSumHour.setText(sumHour + getString(R.string.class_hour));
        mTvGiveHour.setText(giveHour + getString(R.string.class_hour));
        mTvRemainHour.setText(remainHour + getString(R.string.class_hour));
        tv_remain_give_hour.setText(remainGiveHour + getString(R.string.class_hour));
        // Consumed hours are total minus remaining. For example, 40 total with 12 remaining shows
        // 28, and 5 gift hours with 5 remaining shows 0. A remaining value larger than the total
        // shows a negative number.
        int consumeHour = sumHour - remainHour;
        int consumeGiveHour = giveHour - remainGiveHour;
        mTvConsumeHour.setText(consumeHour + getString(R.string.class_hour));
        tv_consume_give_hour.setText(consumeGiveHour + getString(R.string.class_hour));
        mRv = view.findViewById(R.id.rv_consumption_details);
        // With no saved school, schoolId stays empty, and the request below is still sent with
        // that empty value.
        bean = Prefs.getObject("selectBranchSchool", CourseSelectBranchSchoolBean.class);
        if (bean != null) {
            schoolId = bean.getId();
        }
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshLoadmoreListener(this);

        // The adapter is bound to the empty list before the first request, so the empty view shows
        // and the detail section is hidden until rows arrive.
        initAdapter();
        initData(page);
    }

    /**
     * An empty list hides the whole detail section and shows the empty view. Any rows reverse
     * that. The first call also creates the adapter, and later calls only refresh it.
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
            manager.setOrientation(LinearLayoutManager.VERTICAL);
            mRv.setLayoutManager(manager);
            mAdapter = new ConsumptionDetailsAdapter(mList);
            mRv.setNestedScrollingEnabled(false);//这句代码很重要，已经滑动到底部了，不然滑动到底部还有一段距离，不能适应当内嵌RecyclerView的时候
            mRv.setFocusable(false);//添加了这个就可以使页面在到达顶部的时候不自动滑动到RecyclerView的位置
            mRv.setAdapter(mAdapter);
        } else {
            if (mList.size() == 0) {
                line_empty_view.setVisibility(View.VISIBLE);
                mLlDetailView.setVisibility(View.GONE);
            } else {
                line_empty_view.setVisibility(View.GONE);
                mLlDetailView.setVisibility(View.VISIBLE);
            }
            // mList is passed in again because a page 0 response replaces it with a different list
            // object.
            mAdapter.setNewData(mList);
            mAdapter.notifyDataSetChanged();
        }

    }

    private String schoolId = "";

    private RequestQueue requestQueue;

    /**
     * 获取数据
     */
    private void initData(int pageIndex) {

        // The query names the contract and the page. No progress dialog is shown for this request.
        final JSONObject j = new JSONObject();
        try {
            j.put("action", "MCcontractCourselist");
            j.put("mobile", UserManage.instance().getUserInfoBean().getAccount());
            j.put("school_id", schoolId);
            j.put("contract_id", contractId);
            j.put("page", pageIndex);

        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            // If the query cannot be built, nothing is sent and the refresh indicator is closed.
            swipeRefreshLayout.finishRefresh();
            return;
        }
        // The queue is created on first use, reused for every page, and stopped in onDestroy.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(_mActivity);
        }
        String url = HttpClient.HTTPREQUEST_COURSE + j.toString();
        Log.e(TAG, "url:" + url);
        MyRequest request = new MyRequest(url, (String response) -> {
            // Only a result code of 200 counts as success. Anything else shows the server's
            // description.
            int result = (int) jsonHandlerUtils.getResultCode(response);
            if (result == 200) {
                Log.e(TAG, "response:" + response);
                ConsumptionDetailsManager.getInstance().setConsumptionDetailsBeanList(gson.fromJson(jsonHandlerUtils.toJsonArrayResult(response).toString(), new TypeToken<List<ConsumptionDetailsBean>>() {
                }.getType()));
                if (pageIndex == 0) {
                    mList.clear();
                    // A page with fewer than 10 rows is taken as the last page and turns load-more
                    // off. For example, 7 rows turns it off and 10 rows keeps it on. If the
                    // contract has exactly 10 rows, one more load returns 0 and then turns it off.
                    if (ConsumptionDetailsManager.getInstance().getConsumptionDetailsBeanList().size() < 10) {
                        swipeRefreshLayout.setEnableLoadmore(false);
                    } else {
                        swipeRefreshLayout.setEnableLoadmore(true);
                    }
                    // The manager's list becomes mList itself, so later pages append into that
                    // object.
                    mList = ConsumptionDetailsManager.getInstance().getConsumptionDetailsBeanList();
                } else {
                    if (ConsumptionDetailsManager.getInstance().getConsumptionDetailsBeanList().size() < 10) {
                        swipeRefreshLayout.setEnableLoadmore(false);
                    } else {
                        swipeRefreshLayout.setEnableLoadmore(true);
                    }
                    mList.addAll(ConsumptionDetailsManager.getInstance().getConsumptionDetailsBeanList());
                }

                initAdapter();
                swipeRefreshLayout.finishRefresh(true);
            } else {
                Toast.makeText(_mActivity, jsonHandlerUtils.toDescription(response), Toast.LENGTH_SHORT).show();
                // The page is rolled back only when it is above 0 and still matches the failed
                // request, so a refresh that has already reset page to 0 is left alone.
                if (pageIndex > 0 && page == pageIndex) {
                    page--;
                }
                swipeRefreshLayout.finishRefresh(false);
            }
        }, error -> {
            // A network or parse error follows the same rollback as a non-200 result.
            ToastUtils.show(R.string.unknown_error);
            if (pageIndex > 0 && page == pageIndex) {
                page--;
            }
            swipeRefreshLayout.finishRefresh(false);
        });
        requestQueue.add(request);

    }

    @Override
    protected void initLogic() {
        // Sets the toolbar title and back icon, which this fragment shows because showToolBar
        // returns true.
        setTitle(getString(R.string.course_consume_detail));
        showBackButton(R.mipmap.icon_black_back);
    }

    @Override
    protected void immersionInit() {

    }

    @Override
    public boolean showToolBar() {
        return true;
    }

    @Override
    public void onLoadmore(RefreshLayout refreshlayout) {
        // page advances before the request and is stepped back on failure. The load-more
        // indicator closes at once, not when the response arrives.
        page++;
        initData(page);
        swipeRefreshLayout.finishLoadmore();
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        page = 0;
        initData(page);
    }

    @Override
    public void onDestroy() {
        // Here the base teardown runs first, and then the queue is stopped and cleared so no
        // further requests go through it.
        super.onDestroy();
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
    }
}
