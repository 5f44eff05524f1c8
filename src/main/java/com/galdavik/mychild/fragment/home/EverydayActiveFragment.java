/*
 * Shows a two-tab feed with a toolbar entry that opens a three-column filter panel, and broadcasts
 * the chosen filter over EventBus. Column one picks the filter kind: time, tag category, or age
 * group. Column two is filled by a tag-list or group-list request. Column three holds the child
 * groups of a chosen group. Row taps update index fields and the shared lists, then call the
 * matching init*Adapter method, which re-renders that column. Confirming posts event code 20 with
 * startTime, endTime, tagId, groupId and keyword, while a popup wheel picker fills the two time
 * fields.
 */
package com.galdavik.mychild.fragment.home;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.gson.reflect.TypeToken;
import com.galdavik.lib.base.BaseCommonFragment;
import com.galdavik.lib.base.BaseHomeFragment;
import com.galdavik.lib.base.BaseMyQuickAdapter;
import com.galdavik.lib.base.BaseViewHolder;
import com.galdavik.lib.bean.DistributionItem;
import com.galdavik.lib.bean.GroupBean;
import com.galdavik.lib.bean.GroupChildBean;
import com.galdavik.lib.bean.LabelBean;
import com.galdavik.lib.entity.BaseEventBusBean;
import com.galdavik.lib.request.HttpClient;
import com.galdavik.lib.util.ActivityGoUtils;
import com.galdavik.lib.util.SizeUtils;
import com.galdavik.lib.util.TimeUtil;
import com.galdavik.lib.util.ToastUtils;
import com.galdavik.lib.volley.MyRequest;
import com.galdavik.lib.wheelview.DateUtils;
import com.galdavik.lib.wheelview.JudgeDate;
import com.galdavik.lib.wheelview.RangeWheelView;
import com.galdavik.lib.wheelview.ScreenInfo;
import com.galdavik.lib.wheelview.WheelRangeMain;
import com.galdavik.mychild.R;
import com.galdavik.mychild.activity.home.MyLifeSearchActivity;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 每日动态
 */
public class EverydayActiveFragment extends BaseHomeFragment implements View.OnClickListener {

    private LinearLayout mLlTabViewPager; //可以滑动切换页
    private LinearLayout mLlSearch; //搜索条目

    /**
     * Read from a string array resource in initTab and handed to the base class next to the
     * two-page fragment array, so the array's order lines up with latest then hot.
     */
    private String[] mTitles;

    // tab 定义的TAB页
    private LatestFragment latestFragment = LatestFragment.newInstance();
    /**
     * Both pages are built when the fragment object is created, before any view exists, and are
     * passed to the base class as the tab pages in initTab.
     */
    private HotFragment hotFragment = HotFragment.newInstance();

    /**
     * Log tag for the request URLs, responses and row ids logged below.
     */
    private static final String TAG = "EverydayActiveFragment";
    private RecyclerView recyclerView_filtrate_one;
    private RecyclerView recyclerView_filtrate_two;
    private RecyclerView recyclerView_filtrate_three;

    private FiltrateOneAdapter filtrateOneAdapter;
    /**
     * Highlighted row of column one: 0 is time, 1 is tag category, 2 is age group. The value also
     * decides which panels the click handler shows.
     */
    private int filtrateOneCurrPosition = 0;
    private FiltrateTwoAdapter filtrateTwoAdapter;
    private int filtrateTwoCurrPosition = 0;
    private FiltrateThreeAdapter filtrateThreeAdapter;
    /**
     * Highlighted row of column three. It is set back to 0, the "全部" row, each time a child list
     * loads, and on search or reset.
     */
    private int filtrateThreeCurrPosition = 0;

    /**
     * Gets three fixed labels in initView. Their order gives the positions 0, 1 and 2 that
     * FiltrateOneAdapter's click handler tests.
     */
    private List<String> filtrateOneList = new ArrayList<>();
    /**
     * One list shared by the tag request and the group request, and held by the column-two
     * adapter. Whichever response arrives last clears and refills it, with a synthetic "全部" item
     * whose id is "-1" at index 0.
     */
    private List<DistributionItem> filtrateTwoList = new ArrayList<>();
    /**
     * Child groups for column three, filled the same way with a "全部" head item. It is emptied on
     * reset and when "全部" is picked in column two.
     */
    private List<DistributionItem> filtrateThreeList = new ArrayList<>();
    private TextView tv_search;
    /**
     * Root of the filter panel. It starts GONE and is toggled only by filtrateStatus and
     * notFiltrateStatus.
     */
    private RelativeLayout relative_filtrate;
    private TextView tv_filtrate;
    private Button btnEnsure;
    private Button btnReset;
    /**
     * Holds columns two and three. It is visible only in the tag-category and age-group modes.
     */
    private LinearLayout line_filtrate_hybrid;
    private TextView tv_start_time;
    private TextView tv_end_time;
    /**
     * After a picker confirm this holds a "yyyy-MM-dd HH:mm" string. Reset and search set it to
     * "". It is null until either happens, and is posted as is.
     */
    private String startTime; //开始时间
    private String endTime; //结束时间
    private LinearLayout mLlInputTime;
    private LinearLayout mLlStudentAge;
    /**
     * tag_1 holds the highlighted row of the tag list and tag_2 that of the group list, both
     * counting the "全部" row as 0. Search and reset zero all six fields.
     */
    private int filtrateTwoCurrPosition_tag_1 = 0;
    private int filtrateTwoCurrPosition_tag_2 = 0;
    private int filtrateTwoCurrPosition_tag_3 = 0;
    private int filtrateTwoCurrPosition_tag_4 = 0;
    private int filtrateTwoCurrPosition_tag_5 = 0;
    private int filtrateTwoCurrPosition_tag_6 = 0;
    /**
     * True while the filter panel is open. The tv_filtrate tap only acts when this is set.
     */
    private boolean isFiltrate = false;

    //年纪
    private TextView tvStartAge;
    private TextView tvEndAge;

    private TimeUtil mTimeUtil;

    private int mYear = 1901;
    private int mMonth = 1;
    private int mDay = 1;
    private String mWeek = "周二";
    /**
     * Index of the tab chosen first, taken from the host activity's intent in initBundel.
     */
    private int mPosition;

    /**
     * The arguments Bundle stays empty. The start tab comes from the host activity's intent
     * instead, and getBundleExtras does nothing.
     */
    public static EverydayActiveFragment newInstance() {
        Bundle args = new Bundle();
        EverydayActiveFragment fragment = new EverydayActiveFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_everyday_active;
    }

    @Override
    protected void getBundleExtras(Bundle bundle) {

    }

    @Override
    public void initPresenter() {

    }

    @Override
    protected void immersionInit() {

    }

    @Override
    protected void initLogic() {

    }

    @Override
    public boolean showToolBar() {
        // The filter entry lives in the toolbar's right title, which initToolBar sets up.
        return true;
    }

    @Override
    protected void initTab() {
        // mPosition is already set here when initBundel has run at the top of initView. With no
        // "position" extra it is 0, the latest tab.
        mTitles = _mActivity.getResources().getStringArray(R.array.everyday_active_category);
        setmFragments(new BaseCommonFragment[]{latestFragment, hotFragment});
        setmTitles(mTitles);
        setInitChooseTab(mPosition);
    }

    @Override
    protected void onTabSelect(int position) {

    }

    @Override
    protected void onTabReselect(int position) {

    }

    private LinearLayout line_empty_view;
    @Override
    protected void initView(View view) {
        // Runs first so mPosition holds the intent value before super.initView is reached at the
        // end of this method.
        initBundel();
        mLlTabViewPager = (LinearLayout) view.findViewById(R.id.ll_tablayout_viewpager);
        mLlSearch = (LinearLayout) view.findViewById(R.id.line_search_view);
        recyclerView_filtrate_one = (RecyclerView) view.findViewById(R.id.recyclerView_filtrate_one);
        recyclerView_filtrate_two = (RecyclerView) view.findViewById(R.id.recyclerView_filtrate_two);
        recyclerView_filtrate_three = (RecyclerView) view.findViewById(R.id.recyclerView_filtrate_three);
        tv_search = (TextView) view.findViewById(R.id.tv_search);
        relative_filtrate = (RelativeLayout) view.findViewById(R.id.relative_filtrate);
        tv_filtrate = (TextView) view.findViewById(R.id.tv_filtrate);
        btnEnsure = (Button) view.findViewById(R.id.btn_determine);
        btnReset = (Button) view.findViewById(R.id.btn_reset);
        line_filtrate_hybrid = (LinearLayout) view.findViewById(R.id.line_filtrate_hybrid);
        tv_start_time = (TextView) view.findViewById(R.id.tv_start_time);
        tv_end_time = (TextView) view.findViewById(R.id.tv_end_time);

        tvStartAge = (TextView) view.findViewById(R.id.tv_start_age);
        tvEndAge = (TextView) view.findViewById(R.id.tv_end_age);
        mLlStudentAge = (LinearLayout) view.findViewById(R.id.ll_student_age);
        mLlInputTime = (LinearLayout) view.findViewById(R.id.ll_input_time);
        line_empty_view = (LinearLayout) rootView.findViewById(R.id.line_empty_view);
        // The panel starts hidden and is opened only from the toolbar's right title.
        relative_filtrate.setVisibility(View.GONE);
        listenerEvent();
        filtrateOneList.add("时间筛选");
        filtrateOneList.add("标签类别");
        filtrateOneList.add("年龄(分类组)");
        // Called last, after every view is bound, listeners are set and the column-one labels
        // exist.
        super.initView(view);
    }


    /**
     * All these views share this fragment as listener. The onClick switch on view id sorts out
     * which one was tapped.
     */
    private void listenerEvent() {
        tv_search.setOnClickListener(this);
        tv_filtrate.setOnClickListener(this);
        btnEnsure.setOnClickListener(this);
        btnReset.setOnClickListener(this);
        tv_start_time.setOnClickListener(this);
        tv_end_time.setOnClickListener(this);
        tvStartAge.setOnClickListener(this);
        tvEndAge.setOnClickListener(this);
    }

    private void initBundel() {

        // A missing "position" extra gives 0.
        mPosition = _mActivity.getIntent().getIntExtra("position", 0);
    }

    @Override
    public void initToolBar() {
        super.initToolBar();
        Drawable drawableRight = ContextCompat.getDrawable(_mActivity, R.drawable.icon_gray_bottom);
        // Puts the drawable at the right end of the title text, with 8dp of padding converted to
        // pixels for the screen density.
        tv_rightTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableRight, null);
        tv_rightTitle.setCompoundDrawablePadding(SizeUtils.dp2px(_mActivity, 8));
        tv_rightTitle.setTextColor(getResources().getColor(R.color.c_333333));

        showBackButton(R.mipmap.icon_black_back);
        setTitle(R.string.everyday_active);
        setRightTitle("筛选", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // filtrateStatus opens the panel and moves column one back to row 0. The three
                // lines below then show the matching time inputs, while earlier chosen values stay
                // as they were.
                filtrateStatus();
                //每次筛选重置
                line_filtrate_hybrid.setVisibility(View.GONE);
                mLlInputTime.setVisibility(View.VISIBLE);
                mLlStudentAge.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Creates the adapter, layout manager and divider only on the first call; later calls just
     * swap in the same list and re-render to move the highlight. Each addItemDecoration call adds
     * another decoration, so doing it on every refresh would stack dividers.
     */
    private void initFiltrateOneAdapter() {
        if (filtrateOneAdapter == null) {
            recyclerView_filtrate_one.setLayoutManager(new LinearLayoutManager(_mActivity));
            recyclerView_filtrate_one.addItemDecoration(new DividerItemDecoration(_mActivity, DividerItemDecoration.VERTICAL));
            filtrateOneAdapter = new FiltrateOneAdapter(R.layout.item_filtrate, filtrateOneList);
            recyclerView_filtrate_one.setAdapter(filtrateOneAdapter);
        } else {
            filtrateOneAdapter.setNewData(filtrateOneList);
            filtrateOneAdapter.notifyDataSetChanged();
        }
    }



    /**
     * tag 1 means column two shows tags and tag 2 means it shows groups. The adapter reads tag
     * while binding rows, so it is set before notifyDataSetChanged on both paths.
     */
    private void initFiltrateTwoAdapter(int tag) {
        if (filtrateTwoAdapter == null) {
            recyclerView_filtrate_two.setLayoutManager(new LinearLayoutManager(_mActivity));
            recyclerView_filtrate_two.addItemDecoration(new DividerItemDecoration(_mActivity, DividerItemDecoration.VERTICAL));
            filtrateTwoAdapter = new FiltrateTwoAdapter(R.layout.item_filtrate, filtrateTwoList);
            filtrateTwoAdapter.tag = tag;
            recyclerView_filtrate_two.setAdapter(filtrateTwoAdapter);
        } else {

            filtrateTwoAdapter.setNewData(filtrateTwoList);
            filtrateTwoAdapter.tag = tag;
            filtrateTwoAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Same lazy setup as column one. Later calls re-render filtrateThreeList in place.
     */
    private void initFiltrateThreeAdapter() {
        if (filtrateThreeAdapter == null) {
            recyclerView_filtrate_three.setLayoutManager(new LinearLayoutManager(_mActivity));
            recyclerView_filtrate_three.addItemDecoration(new DividerItemDecoration(_mActivity, DividerItemDecoration.VERTICAL));
            filtrateThreeAdapter = new FiltrateThreeAdapter(R.layout.item_filtrate, filtrateThreeList);
            recyclerView_filtrate_three.setAdapter(filtrateThreeAdapter);
        } else {
            filtrateThreeAdapter.setNewData(filtrateThreeList);
            filtrateThreeAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_search: { //搜索
                // Closes the panel and clears the time, keyword and highlight state before opening
                // the search screen. Unlike btn_reset, tagId and groupId keep their values here.
                notFiltrateStatus();
                startTime = "";
                endTime = "";
                keyword = "";
                tv_start_time.setText("");
                tv_end_time.setText("");
                filtrateOneCurrPosition = 0;
                filtrateThreeCurrPosition = 0;
                filtrateTwoCurrPosition_tag_1 = 0;
                filtrateTwoCurrPosition_tag_2 = 0;
                filtrateTwoCurrPosition_tag_3 = 0;
                filtrateTwoCurrPosition_tag_4 = 0;
                filtrateTwoCurrPosition_tag_5 = 0;
                filtrateTwoCurrPosition_tag_6 = 0;
                ActivityGoUtils.getInstance().readyGo(_mActivity, MyLifeSearchActivity.class);
                break;
            }
            case R.id.tv_filtrate: { //点击筛选
                // A tap while the panel is closed does nothing.
                if (isFiltrate) {
                    notFiltrateStatus();
                }
                break;
            }
            case R.id.btn_determine: { //确定
                // Fields never assigned go into the Bundle as null; after a reset they are empty
                // strings. The values are read only when confirm is tapped, so anything picked in
                // the columns or the popup before this is included.
                notFiltrateStatus();
                Bundle bundle = new Bundle();
                bundle.putString("startTime", startTime);
                bundle.putString("endTime", endTime);
                bundle.putString("tagId", tagId);
                bundle.putString("groupId", groupId);
                bundle.putString("keyword", keyword);
                EventBus.getDefault().post(new BaseEventBusBean(20, bundle));
                break;
            }
            case R.id.btn_reset: { //重置
                // Clears every chosen value and returns the panel to time mode. filtrateTwoList
                // and its adapter are left as they are, since the column sits inside
                // line_filtrate_hybrid, which is hidden here.
                startTime = "";
                endTime = "";
                keyword = "";
                tagId = "";
                groupId = "";
                tv_start_time.setText("");
                tv_end_time.setText("");
                filtrateOneCurrPosition = 0;
                filtrateThreeCurrPosition = 0;
                filtrateTwoCurrPosition_tag_1 = 0;
                filtrateTwoCurrPosition_tag_2 = 0;
                filtrateTwoCurrPosition_tag_3 = 0;
                filtrateTwoCurrPosition_tag_4 = 0;
                filtrateTwoCurrPosition_tag_5 = 0;
                filtrateTwoCurrPosition_tag_6 = 0;
                line_filtrate_hybrid.setVisibility(View.GONE);
                mLlInputTime.setVisibility(View.VISIBLE);
                mLlStudentAge.setVisibility(View.GONE);
                // INVISIBLE rather than GONE, so column three keeps its space in the layout.
                recyclerView_filtrate_three.setVisibility(View.INVISIBLE);
                initFiltrateOneAdapter();
                filtrateThreeList.clear();
                // Re-renders the now empty list so no old child rows stay on screen.
                initFiltrateThreeAdapter();
                break;
            }
            case R.id.tv_start_time: { //开始时间
                // Both time fields open the picker in date mode (true). type 1 writes the result
                // to the start time and type 2 to the end time.
                showRangePopupWindow(true, 1);
                break;
            }
            case R.id.tv_end_time: { //结束时间
                showRangePopupWindow(true, 2);
                break;
            }
        }
    }

    /**
     * Renders the three filter kinds. The selected row gets a white background and 0xffdd2f61
     * text; the others get 0xfff9f9f9 and 0xff666666.
     */
    class FiltrateOneAdapter extends BaseMyQuickAdapter<String, BaseViewHolder> {

        public FiltrateOneAdapter(@LayoutRes int layoutResId, @Nullable List<String> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, String item, int position) {
            helper.setText(R.id.tv_txt, item);
            helper.setBackgroundColor(R.id.tv_txt, filtrateOneCurrPosition == position ? Color.WHITE : 0xfff9f9f9);
            helper.setTextColor(R.id.tv_txt, filtrateOneCurrPosition == position ? 0xffdd2f61 : 0xff666666);
            // A fresh listener is bound on each convert and captures that bind's position.
            // Example: tapping row 2 sets the index to 2, shows the hybrid panel, requests groups,
            // and then the re-render paints row 2 white. Rows 1 and 2 send a new request on every
            // tap.
            helper.getConvertView().setOnClickListener(view -> {
                filtrateOneCurrPosition = position;
                if(filtrateOneCurrPosition==0){ //时间筛选
                    line_filtrate_hybrid.setVisibility(View.GONE);
                    mLlInputTime.setVisibility(View.VISIBLE);
                    mLlStudentAge.setVisibility(View.GONE);
                }else if(filtrateOneCurrPosition == 1){ //标签类别
                    line_filtrate_hybrid.setVisibility(View.VISIBLE);
                    mLlInputTime.setVisibility(View.GONE);
                    mLlStudentAge.setVisibility(View.GONE);
                    initTagCategoryList();
                }else if(filtrateOneCurrPosition == 2){ //年龄(分组)
                    line_filtrate_hybrid.setVisibility(View.VISIBLE);
                    mLlInputTime.setVisibility(View.GONE);
                    mLlStudentAge.setVisibility(View.GONE);
                    initGroupList();
                }
                initFiltrateOneAdapter();
            });
        }
    }
    /* 标签类别*/
    private List<LabelBean> labelBeanList = new ArrayList<>();
    /**
     * Sends action "labelList" with type "2". A 200 result becomes LabelBean objects, which
     * rebuild filtrateTwoList and show it as tag 1; any other code toasts the server's
     * description. The Volley queue is created for this call and stopped in both callbacks.
     */
    private void initTagCategoryList() {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", "labelList");
            jsonObject.put("type", "2");
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            return;
        }

        // show is called only when the dialog is not already visible.
        if(!progressDialog.isShowing()){
            progressDialog.show();
        }


        final RequestQueue requestQueue = Volley.newRequestQueue(_mActivity);
        String url = "http://app.example/?version=v2&param="+ HttpClient.getUrlWithV2(jsonObject);
        Log.e(TAG, "url=" + url);
        MyRequest request = new MyRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (progressDialog.isShowing()){
                    progressDialog.hide();
                }
                // The queue belongs to this one request, so it is stopped once the response has
                // been handled.
                requestQueue.stop();

                Log.e(TAG, "response:" + response);
                int code = jsonHandlerUtils.getResultCode(response);
                if (code == 200) {
                    labelBeanList = gson.fromJson(jsonHandlerUtils.toJsonArrayResult(response).toString(),
                            new TypeToken<List<LabelBean>>() {
                            }.getType());
                    filtrateTwoList.clear();

                    // Starting at -1 puts the "全部" item first. Example: 3 labels give 4 rows, with
                    // label k at row k+1. This offset is why column two treats position 0 as "全部".
                    // filtrateTwoCurrPosition_tag_1 is not reset here, so an earlier highlight
                    // index carries over.
                    for (int i = -1; i < labelBeanList.size(); i++) {
                        DistributionItem distributionItem = new DistributionItem();
                        if (i == -1) {
                            distributionItem.setId("-1");
                            distributionItem.setName("全部");
                            filtrateTwoList.add(distributionItem);
                        } else {
                            distributionItem.setId(labelBeanList.get(i).getId());
                            distributionItem.setName(labelBeanList.get(i).getName());
                            filtrateTwoList.add(distributionItem);
                        }
                    }
                    initFiltrateTwoAdapter(1);

                } else {
                    Toast.makeText(_mActivity, jsonHandlerUtils.toDescription(response), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (progressDialog.isShowing()){
                    progressDialog.hide();
                }
                ToastUtils.show(R.string.unknown_error);
                requestQueue.stop();
            }
        });

        requestQueue.add(request);

    }

    /*获取分组*/
    private List<GroupBean> groupBeanList = new ArrayList<>();
    /**
     * Same flow as the tag request but with action "groupList". A 200 result fills filtrateTwoList
     * and shows it as tag 2, which also makes column three visible while rows bind.
     */
    private void initGroupList() {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", "groupList");
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            return;
        }

        progressDialog.show();

        RequestQueue requestQueue = Volley.newRequestQueue(_mActivity);
        String url = "http://app.example/?version=v2&param="+ HttpClient.getUrlWithV2(jsonObject);
        Log.e(TAG, "url=" + url);
        MyRequest request = new MyRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (progressDialog.isShowing()){
                    progressDialog.hide();
                }
                Log.e(TAG, "response:" + response);
                int code = jsonHandlerUtils.getResultCode(response);
                if (code == 200) {
                    groupBeanList = gson.fromJson(jsonHandlerUtils.toJsonArrayResult(response).toString(),
                            new TypeToken<List<GroupBean>>(){}.getType());

                    filtrateTwoList.clear();
                    // Same -1 start: index 0 is "全部" with id "-1", and group k sits at row k+1.
                    for (int i = -1; i < groupBeanList.size(); i++) {
                        DistributionItem distributionItem = new DistributionItem();
                        if (i == -1) {
                            distributionItem.setId("-1");
                            distributionItem.setName("全部");
                            filtrateTwoList.add(distributionItem);
                        } else {
                            distributionItem.setId(groupBeanList.get(i).getId());
                            distributionItem.setName(groupBeanList.get(i).getName());
                            filtrateTwoList.add(distributionItem);
                        }
                    }

                    initFiltrateTwoAdapter(2);

                } else {
                    Toast.makeText(_mActivity, jsonHandlerUtils.toDescription(response), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (progressDialog.isShowing()){
                    progressDialog.hide();
                }
                ToastUtils.show(R.string.unknown_error);
            }
        });

        requestQueue.add(request);

    }

    private List<GroupChildBean> groupChildBeanList = new ArrayList<>();
    /*点击分组，获取子组*/
    private void getGroupChildList(String groupId) {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", "childGroupList");
            jsonObject.put("group_id", groupId);
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            return;
        }

        progressDialog.show();

        RequestQueue requestQueue = Volley.newRequestQueue(_mActivity);
        String url = "http://app.example/?version=v2&param="+ HttpClient.getUrlWithV2(jsonObject);
        Log.e(TAG, "url=" + url);
        MyRequest request = new MyRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (progressDialog.isShowing()){
                    progressDialog.hide();
                }
                Log.e(TAG, "response:" + response);
                int code = jsonHandlerUtils.getResultCode(response);
                if (code == 200) {
                    groupChildBeanList = gson.fromJson(jsonHandlerUtils.toJsonArrayResult(response).toString(),
                            new TypeToken<List<GroupChildBean>>(){}.getType());

                    filtrateThreeList.clear();
                    // A newly loaded child list always starts highlighted on its "全部" row.
                    filtrateThreeCurrPosition = 0;
                    for (int i = -1; i < groupChildBeanList.size(); i++) {
                        DistributionItem distributionItem = new DistributionItem();
                        if (i == -1) {
                            distributionItem.setId("-1");
                            distributionItem.setName("全部");
                            filtrateThreeList.add(distributionItem);
                        } else {
                            distributionItem.setId(groupChildBeanList.get(i).getId());
                            distributionItem.setName(groupChildBeanList.get(i).getName());
                            filtrateThreeList.add(distributionItem);
                        }
                    }
                    initFiltrateThreeAdapter();
                    // Column two is repainted only now. Its highlight index was changed at tap
                    // time, before this request was sent.
                    initFiltrateTwoAdapter(2);
                } else {
                    Toast.makeText(_mActivity, jsonHandlerUtils.toDescription(response), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (progressDialog.isShowing()){
                    progressDialog.hide();
                }
                ToastUtils.show(R.string.unknown_error);
            }
        });

        requestQueue.add(request);

    }

    /**
     * Rows bind differently by tag. With a tag other than 1 or 2, no highlight colours are set and
     * taps change nothing.
     */
    class FiltrateTwoAdapter extends BaseMyQuickAdapter<DistributionItem, BaseViewHolder> {
        public int tag = 0;

        public FiltrateTwoAdapter(@LayoutRes int layoutResId, @Nullable List<DistributionItem> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, DistributionItem item, int position) {
            helper.setText(R.id.tv_txt, item.getName());

            // Column three's visibility is set again as each row binds: hidden for tags and shown
            // for groups.
            if (tag == 1) {
                recyclerView_filtrate_three.setVisibility(View.INVISIBLE);
                helper.setBackgroundColor(R.id.tv_txt, filtrateTwoCurrPosition_tag_1 == position ? Color.WHITE : 0xfff9f9f9);
                helper.setTextColor(R.id.tv_txt, filtrateTwoCurrPosition_tag_1 == position ? 0xffdd2f61 : 0xff666666);
            } else if (tag == 2) {
                recyclerView_filtrate_three.setVisibility(View.VISIBLE);
                helper.setBackgroundColor(R.id.tv_txt, filtrateTwoCurrPosition_tag_2 == position ? Color.WHITE : 0xfff9f9f9);
                helper.setTextColor(R.id.tv_txt, filtrateTwoCurrPosition_tag_2 == position ? 0xffdd2f61 : 0xff666666);
            }
            // For tags the chosen id goes straight into tagId, "-1" for the "全部" row, and the
            // column repaints at once.
            helper.getConvertView().setOnClickListener(view -> {
                if (tag == 1) {
                    filtrateTwoCurrPosition_tag_1 = position;
                    Log.e(TAG, "adapter_two_position:" + item.getId());
                    initFiltrateTwoAdapter(tag);
                    tagId = item.getId();
                } else if (tag == 2) {
                    filtrateTwoCurrPosition_tag_2 = position;
                    Log.e(TAG, "adapter_two_position:" + item.getId());
                    recyclerView_filtrate_three.setVisibility(View.VISIBLE);
                    // "全部" needs no request. groupId becomes "-1", column three is emptied and
                    // column two repaints locally.
                    if (filtrateTwoCurrPosition_tag_2 == 0) { //全部
                        groupId = "-1";
                        filtrateThreeList.clear(); //清空末级列表
                        initFiltrateThreeAdapter();
                        initFiltrateTwoAdapter(tag);
                    } else {
                        // groupId is set right away. The child rows and the new column-two
                        // highlight appear only when getGroupChildList's response arrives.
                        groupId = item.getId();
                        getGroupChildList(item.getId());
                    }
                }
            });
        }
    }

    /**
     * Lists the child groups of the selected group, with the same highlight colours as the other
     * columns.
     */
    class FiltrateThreeAdapter extends BaseMyQuickAdapter<DistributionItem, BaseViewHolder> {
        public FiltrateThreeAdapter(@LayoutRes int layoutResId, @Nullable List<DistributionItem> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, DistributionItem item, int position) {
            helper.setText(R.id.tv_txt, item.getName());
            helper.setBackgroundColor(R.id.tv_txt, filtrateThreeCurrPosition == position ? Color.WHITE : 0xfff9f9f9);
            helper.setTextColor(R.id.tv_txt, filtrateThreeCurrPosition == position ? 0xffdd2f61 : 0xff666666);
            helper.getConvertView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Record first, then re-render, so the tapped row shows as selected.
                    filtrateThreeCurrPosition = position;
                    initFiltrateThreeAdapter();
                    Log.e(TAG, "adapter_three_position:" + item.getId());
                    // groupId takes the child's id. Once a child is picked, the value posted on
                    // confirm is the chosen child, or "-1" from the "全部" rows, in place of the
                    // parent group picked in the second column.
                    groupId = item.getId();
                }
            });
        }
    }

    /**
     * Opens the panel and hides the right title that opened it, so it closes again through
     * tv_filtrate, confirm or search. Column one is reset to the time row each time.
     */
    private void filtrateStatus() {
        relative_filtrate.setVisibility(View.VISIBLE);
        tv_rightTitle.setVisibility(View.GONE);
        isFiltrate = true;
        filtrateOneCurrPosition = 0;
        initFiltrateOneAdapter();
    }

    /**
     * Only hides the panel and brings back the right title. Chosen values and highlights are kept.
     */
    private void notFiltrateStatus() {
        relative_filtrate.setVisibility(View.GONE);
        tv_rightTitle.setVisibility(View.VISIBLE);
        isFiltrate = false;
    }

    /**
     * Re-bound to the popup's rel_select view on each showRangePopupWindow call and used as the
     * anchor for showAtLocation.
     */
    LinearLayout ll_center;


    /**
     * Replaced every time the popup opens, so the ensure handler always reads the picker of the
     * popup on screen.
     */
    private WheelRangeMain wheelRangeMainDate;
    private String keyword;//关键字
    private String tagId; //标签内容
    private String groupId; //分组Id
    /**
     * Stores the mode of the last popup. The ensure handler reads this field, not the method
     * parameter.
     */
    boolean isShow;

    /**
     * 开启日期选择
     */
    public void showRangePopupWindow(boolean isShow, final int type) {
        // Builds a full-width popup with a wheel picker set to the current date and time, and dims
        // the window while it is open. Ensure formats the picked value and stores it as the start
        // or end time depending on type.
        this.isShow = isShow;
        WindowManager wm = (WindowManager) _mActivity.getSystemService(Context.WINDOW_SERVICE);
        Display defaultDisplay = wm.getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        defaultDisplay.getMetrics(outMetrics);
        // 得到屏幕的宽度
        int ScreenWidth = outMetrics.widthPixels;
        LayoutInflater mInflater = LayoutInflater.from(_mActivity);
        View view = mInflater.inflate(R.layout.show_range_popup_window, null);
        final PopupWindow mPopupWindow = new PopupWindow(view,
                ScreenWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        ScreenInfo screenInfo = new ScreenInfo(_mActivity);
        LinearLayout date_select = (LinearLayout) view.findViewById(R.id.date_select);
        LinearLayout time_select = (LinearLayout) view.findViewById(R.id.time_select);
        RangeWheelView day = (RangeWheelView) view.findViewById(R.id.day);
        ll_center = (LinearLayout) view.findViewById(R.id.rel_select);
        wheelRangeMainDate = new WheelRangeMain(view,true);
        wheelRangeMainDate.screenheight = screenInfo.getHeight();
        //默认取当前时间
        String currentDate = DateUtils.currentMonth().toString();
        Calendar calendar = Calendar.getInstance();
        if (JudgeDate.isDate(currentDate, "yyyy-MM-DD")) {
            try {
                calendar.setTime(new Date(currentDate));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so March gives 2. The value goes to initDateTimePicker
        // unchanged.
        int month = calendar.get(Calendar.MONTH);
        int day1 = calendar.get(Calendar.DATE);
        int h = calendar.get(Calendar.HOUR_OF_DAY);
        int m = calendar.get(Calendar.MINUTE);

        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        sdf.format(date);

        wheelRangeMainDate.initDateTimePicker(year, month, day1,
                h, m);
        mPopupWindow.setAnimationStyle(R.style.AnimationPreview);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.showAtLocation(ll_center, Gravity.BOTTOM, 0, 0);
        // This listener restores full opacity also when the popup closes by outside touch or back,
        // not only through the two buttons.
        mPopupWindow.setOnDismissListener(new poponDismissListener());
        // Dims the whole activity window to 60% opacity behind the popup until one of the restore
        // calls runs.
        backgroundAlpha(0.6f);

        TextView tvDate = (TextView) view.findViewById(R.id.tv_date);
        TextView imgCancel = (TextView) view.findViewById(R.id.img_cancel);
        TextView imgEnsure = (TextView) view.findViewById(R.id.img_ensure);
        // Date mode shows the date wheels, including day; time mode shows the time wheels instead.
        if (this.isShow) {
            showDateSelector(time_select, date_select);
            tvDate.setText("请选择日期");
            day.setVisibility(View.VISIBLE);
        } else {
            showTimeSelector(time_select, date_select);
            tvDate.setText("请选择时间");
        }

        imgCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
                backgroundAlpha(1f);
            }
        });

        imgEnsure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker's date string is turned into 24-hour "yyyy-MM-dd HH:mm" form. Only
                // date mode stores a result; time mode just closes.
                String selectDate = wheelRangeMainDate.getDate().toString();
                wheelRangeMainDate.getTime();

                if (EverydayActiveFragment.this.isShow) {
                    selectDate = DateUtils.formateStringH(selectDate, "yyyy-MM-dd HH:mm"); //改成24小时
                    Log.e(TAG, "selectDate:" + selectDate);
                    // type comes from the tapped field: 1 fills tv_start_time and startTime, 2
                    // fills tv_end_time and endTime.
                    if (type == 1) {
                        tv_start_time.setText(selectDate);
                        startTime = selectDate;
                    } else if (type == 2) {
                        tv_end_time.setText(selectDate);
                        endTime = selectDate;
                    }
                }
                mPopupWindow.dismiss();
                backgroundAlpha(1f);
            }
        });

    }

    // 消失监听
    class poponDismissListener implements PopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {
            backgroundAlpha(1f);

        }
    }

    /**
     * The alpha is set on the host activity's window attributes, so it fades everything behind the
     * popup; 1f undoes it.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = _mActivity.getWindow().getAttributes();
        lp.alpha = bgAlpha; // 0.0-1.0
        _mActivity.getWindow().setAttributes(lp);
    }


    /**
     * 显示选择日期
     */
    public void showDateSelector(LinearLayout time_select, LinearLayout date_select) {
        time_select.setVisibility(View.GONE);
        date_select.setVisibility(View.VISIBLE);

    }

    /**
     * 显示选择时间
     */
    public void showTimeSelector(LinearLayout time_select, LinearLayout date_select) {
        time_select.setVisibility(View.VISIBLE);
        date_select.setVisibility(View.GONE);

    }

    @Override
    public boolean openEventBus() {
        return true;
    }
}
