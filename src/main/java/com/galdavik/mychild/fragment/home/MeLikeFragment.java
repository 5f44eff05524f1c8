/*
 * A "my favorites" screen: a two-tab host for a story list and an activity list, with a filter
 * panel made of three linked columns. Column one chooses the filter mode: a start/end date range,
 * a tag category, or a group. Column two and column three are filled from server requests. Taps on
 * the columns store the choices in shared fields, and the confirm button sends them to listeners
 * as an EventBus event. Every request goes through one Volley queue that is created lazily and
 * stopped in onDestroy. Each resume checks the login token, and server code 904 runs a full
 * logout.
 */
package com.galdavik.mychild.fragment.home;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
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

import cn.jpush.android.api.JPushInterface;

import com.android.volley.RequestQueue;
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
import com.galdavik.lib.manage.UserManage;
import com.galdavik.lib.myinterface.InterfaceManage;
import com.galdavik.lib.request.HttpClient;
import com.galdavik.lib.sp.Prefs;
import com.galdavik.lib.sp.key_string.UserKey;
import com.galdavik.lib.util.TimeUtil;
import com.galdavik.lib.util.ToastUtils;
import com.galdavik.lib.volley.MyRequest;
import com.galdavik.lib.wheelview.DateUtils;
import com.galdavik.lib.wheelview.JudgeDate;
import com.galdavik.lib.wheelview.RangeWheelView;
import com.galdavik.lib.wheelview.ScreenInfo;
import com.galdavik.lib.wheelview.WheelRangeMain;
import com.galdavik.mychild.R;
import com.galdavik.mychild.db.operation.UserOperation;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Works as the tab host and the filter controller at once, so the adapters, popup and request
 * callbacks all read and write the same instance fields. The inner adapters are non-static for
 * that reason: their click lambdas change the outer selection fields directly.
 */
public class MeLikeFragment extends BaseHomeFragment implements View.OnClickListener {
    public static final String TAG = "MeLikeFragment";
    /**
     * Both child fragments are built when this fragment is constructed. initTab hands them to the
     * base class, story first and activity second, so the tab order follows the titles array.
     */
    private MeLikeActiveFragment activeFragment = MeLikeActiveFragment.newInstance();//活动
    private MeLikeStoryFragment storyFragment = MeLikeStoryFragment.newInstance();//故事

    private LinearLayout line_empty_view;
    private LinearLayout line_filtrate_hybrid;
    private LinearLayout mLlInputTime;
    private LinearLayout mLlStudentAge;
    private LinearLayout mLlSearch;
    private LinearLayout mLlTabViewPager;

    private RelativeLayout relative_filtrate;
    private RecyclerView recyclerView_filtrate_one;
    private RecyclerView recyclerView_filtrate_two;
    private RecyclerView recyclerView_filtrate_three;

    private TextView tv_search, tv_filtrate;
    private TextView tv_start_time;
    private TextView tv_end_time;
    private Button btnEnsure;
    private Button btnReset;
    /**
     * Row index of the highlighted entry in each column. The adapters compare it with the bound
     * position in convert, so a change only shows after the matching init*Adapter call redraws the
     * list. For column one, 0 is the time range, 1 is tag categories and 2 is groups.
     */
    private int filtrateOneCurrPosition = 0;
    private int filtrateTwoCurrPosition = 0;
    private int filtrateThreeCurrPosition = 0;
    /**
     * Column two keeps a separate highlighted row per list kind. _tag_1 is for the tag list and
     * _tag_2 is for the group list, so the remembered row survives switching between modes. The
     * reset paths zero all six, but only _tag_1 and _tag_2 are read by the adapter.
     */
    private int filtrateTwoCurrPosition_tag_1;
    private int filtrateTwoCurrPosition_tag_2;
    private int filtrateTwoCurrPosition_tag_3;
    private int filtrateTwoCurrPosition_tag_4;
    private int filtrateTwoCurrPosition_tag_5;
    private int filtrateTwoCurrPosition_tag_6;

    //第一列adapter（时间筛选、标签类别、年龄分类组）
    private FiltrateOneAdapter filtrateOneAdapter;
    /**
     * Filled once in initView with three labels. Their order must match the 0/1/2 branches in
     * FiltrateOneAdapter's click handler.
     */
    private List<String> filtrateOneList = new ArrayList<>();

    //第二列adapter（标签、分类组）
    private FiltrateTwoAdapter filtrateTwoAdapter;
    /**
     * Shared by the tag and group loads. Each successful response clears it and refills it in
     * place, and the adapter is then re-pointed at the same list.
     */
    private List<DistributionItem> filtrateTwoList = new ArrayList<>();

    //第三列adapter（下级分类组）
    private FiltrateThreeAdapter filtrateThreeAdapter;
    private List<DistributionItem> filtrateThreeList = new ArrayList<>();
    private TextView tvStartAge;
    private TextView tvEndAge;

    /**
     * Tracks whether the filter panel is shown. filtrateStatus sets it and notFiltrateStatus
     * clears it, and the filter button only acts while it is true.
     */
    private boolean isFiltrate = false;
    /**
     * The filter values posted on confirm. They are null until first assigned, empty after a
     * reset, and "-1" when the synthetic first row of a column is picked. groupId holds whichever
     * group level was tapped last, parent or child.
     */
    private String keyword;
    private String startTime;
    private String endTime;
    private String tagId;
    private String groupId;
    /**
     * Do not read this directly. getRequestQueue creates it on first use, and onDestroy stops it
     * and sets it back to null.
     */
    private RequestQueue mRequestQueue;

    /***************************时间选择器部分**************************/
    private TimeUtil mTimeUtil;
    private WheelRangeMain wheelRangeMainDate;
    private int mYear = 1901;
    private int mMonth = 1;
    private int mDay = 1;
    private String mWeek = "周二"; // 初始为周二

    /**************************************************/


    private String[] mTitles;
    private List<LabelBean> labelBeanList = new ArrayList<>();
    private List<GroupBean> groupBeanList = new ArrayList<>();
    private List<GroupChildBean> groupChildBeanList = new ArrayList<>();

    public static MeLikeFragment newInstance() {
        Bundle args = new Bundle();
        MeLikeFragment fragment = new MeLikeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Read from the hosting activity's intent extra "position". It defaults to 0 when the extra is
     * absent.
     */
    private int mPosition;

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_me_like;
    }

    @Override
    protected void getBundleExtras(Bundle extras) {

    }

    @Override
    protected void initTab() {
        // The titles come from a string array resource and are paired with the fragment array in
        // index order. Tab 0, the story list, is selected first.
        mTitles = _mActivity.getResources().getStringArray(R.array.me_favorite);//获取到的是String类型的数组
        setmFragments(new BaseCommonFragment[]{storyFragment, activeFragment});
        setmTitles(mTitles);
        setInitChooseTab(0);
    }

    @Override
    protected void initView(View view) {
        // The intent extra is read before any view work. All views are looked up before
        // listenerEvent, because that method dereferences them.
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
        // The filter panel starts hidden. notFiltrateStatus and filtrateStatus toggle it later.
        relative_filtrate.setVisibility(View.GONE);
        listenerEvent();
        // These three labels drive FiltrateOneAdapter. Adding rows here needs matching branches in
        // its click handler.
        filtrateOneList.add("时间筛选");
        filtrateOneList.add("标签类别");
        filtrateOneList.add("年龄(分类组)");
        // The base class's initView runs last, after the views, listeners and first-column labels
        // are in place.
        super.initView(view);
    }

    /**
     * Every clickable view is routed to this fragment's onClick, which switches on the view id.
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

    @Override
    protected void immersionInit() {

    }

    @Override
    protected void initLogic() {
        showBackButton(R.mipmap.icon_black_back);
        setTitle(R.string.me_favorite);
    }

    private void initBundel() {
        mPosition = _mActivity.getIntent().getIntExtra("position", 0);
    }

    @Override
    public void initPresenter() {

    }


    @Override
    protected void onTabSelect(int position) {

    }

    @Override
    protected void onTabReselect(int position) {

    }

    @Override
    public boolean openEventBus() {
        return true;
    }

    @Override
    public boolean showToolBar() {
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //搜索
            case R.id.tv_search:
                // Hides the panel and clears the time range, keyword and column selections. tagId
                // and groupId are left as they are, unlike the reset button.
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
                Bundle bundle = new Bundle();
                bundle.putString("hint", "搜索姓名/手机号码");//搜索框提示语
                bundle.putString("type", "2");
                break;
            //筛选
            case R.id.tv_filtrate:
                // This only closes the panel when it is open. Nothing in this branch opens it.
                if (isFiltrate) {
                    notFiltrateStatus();
                }

                break;
            //启动时间选择器，启动日期
            case R.id.tv_start_time:
                // The second argument selects the target field. 1 writes the start time and 2
                // writes the end time when the popup's confirm is pressed. true picks the date
                // wheel.
                showRangePopupWindow(true,1);
                break;
            //结束时间选择器，启动日期
            case R.id.tv_end_time:
                showRangePopupWindow(true,2);
                break;
            //确定 - 发送筛选条件
            case R.id.btn_determine:
                // The panel is closed before posting, so the event goes out with the panel already
                // hidden. Values the user never set are put into the bundle as null.
                notFiltrateStatus();
                Bundle bundle1 = new Bundle();
                bundle1.putString("startTime", startTime);
                bundle1.putString("endTime", endTime);
                bundle1.putString("tagId", tagId);
                bundle1.putString("groupId", groupId);
                bundle1.putString("keyword", keyword);
                // 21 is the event code that subscribers match on. The payload is a Bundle keyed
                // startTime, endTime, tagId, groupId and keyword.
                EventBus.getDefault().post(new BaseEventBusBean<Bundle>(21, bundle1));
                break;
            //重置筛选 - 恢复默认条件
            case R.id.btn_reset:
                // Returns every filter value to empty and the UI to its first state. Column one
                // goes back to the time-range row, with the date inputs visible and columns two
                // and three hidden.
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

                // Redraws column one so the highlight moves back to row 0. filtrateTwoList is not
                // cleared here, only column three's data.
                initFiltrateOneAdapter();

                filtrateThreeList.clear();
                initFiltrateThreeAdapter();
                break;

            default:
                break;
        }
    }

    /**
     * -------------------filtrate部分---------------------
     */
    private void initFiltrateOneAdapter() {
        // The first call sets up the layout manager, divider and adapter. Later calls only swap in
        // the list and notify, because each addItemDecoration call on a RecyclerView adds another
        // divider.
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
     * Binds the mode labels. The tapped row becomes the current mode, which switches the panel
     * layout and may start a server load for column two.
     */
    class FiltrateOneAdapter extends BaseMyQuickAdapter<String, BaseViewHolder> {

        public FiltrateOneAdapter(@LayoutRes int layoutResId, @Nullable List<String> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, final String item, final int position) {
            helper.setText(R.id.tv_txt, item);
            // The highlighted row gets a white background and a distinct text color. Every other
            // row gets the shared grey background and the normal text color.
            helper.setBackgroundColor(R.id.tv_txt, filtrateOneCurrPosition == position ? Color.WHITE : 0xffF9F9F9);
            helper.setTextColor(R.id.tv_txt, filtrateOneCurrPosition == position ? 0xffDD2F61 : 0xff666666);

            // The listener captures the position from this bind. The click sets the mode first, so
            // the branches below and the redraw both read the new value.
            helper.getConvertView().setOnClickListener((v) -> {
                filtrateOneCurrPosition = position;
                if (filtrateOneCurrPosition == 0) {
                    line_filtrate_hybrid.setVisibility(View.GONE);
                    mLlInputTime.setVisibility(View.VISIBLE);
                    mLlStudentAge.setVisibility(View.GONE);
                } else if (filtrateOneCurrPosition == 1) {
                    line_filtrate_hybrid.setVisibility(View.VISIBLE);
                    mLlInputTime.setVisibility(View.GONE);
                    mLlStudentAge.setVisibility(View.GONE);
                    // The tag mode loads the tag categories from the server. The success callback
                    // fills column two with tag 1.
                    initTagCategoryList();
                } else if (filtrateOneCurrPosition == 2) {
                    line_filtrate_hybrid.setVisibility(View.VISIBLE);
                    mLlInputTime.setVisibility(View.GONE);
                    mLlStudentAge.setVisibility(View.GONE);
                    // The group mode loads the group list. The success callback fills column two
                    // with tag 2, which also shows column three.
                    initGroupList();
                }
                // Redraw moves the highlight to the tapped row. It runs right away, while any
                // server load is still pending.
                initFiltrateOneAdapter();
            });
        }
    }

    /**
     * Same create-once-then-refresh pattern as column one. tag must be set before
     * notifyDataSetChanged, because convert reads it to pick the highlight field and the
     * visibility of column three.
     */
    private void initFiltrateTwoAdapter(int tag) {
        if (filtrateTwoAdapter == null) {
            recyclerView_filtrate_two.setLayoutManager(new LinearLayoutManager(_mActivity));
            recyclerView_filtrate_two.addItemDecoration(new DividerItemDecoration(_mActivity, DividerItemDecoration.VERTICAL));
            filtrateTwoAdapter = new FiltrateTwoAdapter(R.layout.item_filtrate, filtrateTwoList);
            // 1 means the list holds tags and 2 means it holds groups. convert and the click
            // handler branch on this value. Any other value shows plain rows that ignore taps.
            filtrateTwoAdapter.tag = tag;
            recyclerView_filtrate_two.setAdapter(filtrateTwoAdapter);
        } else {
            filtrateTwoAdapter.setNewData(filtrateTwoList);
            filtrateTwoAdapter.tag = tag;
            filtrateTwoAdapter.notifyDataSetChanged();
        }
    }

    class FiltrateTwoAdapter extends BaseMyQuickAdapter<DistributionItem, BaseViewHolder> {
        public int tag;

        public FiltrateTwoAdapter(@LayoutRes int layoutResId, @Nullable List<DistributionItem> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, final DistributionItem item, final int position) {
            // Each bind also sets column three's visibility. A refresh of this list therefore
            // hides column three for tags and shows it for groups.
            helper.setText(R.id.tv_txt, item.getName());

            if (tag == 1) {
                recyclerView_filtrate_three.setVisibility(View.INVISIBLE);
                helper.setBackgroundColor(R.id.tv_txt, filtrateTwoCurrPosition_tag_1 == position ? Color.WHITE : 0xffF9F9F9);
                helper.setTextColor(R.id.tv_txt, filtrateTwoCurrPosition_tag_1 == position ? 0xffDD2F61 : 0xff666666);
            } else if (tag == 2) {
                recyclerView_filtrate_three.setVisibility(View.VISIBLE);
                helper.setBackgroundColor(R.id.tv_txt, filtrateTwoCurrPosition_tag_2 == position ? Color.WHITE : 0xffF9F9F9);
                helper.setTextColor(R.id.tv_txt, filtrateTwoCurrPosition_tag_2 == position ? 0xffDD2F61 : 0xff666666);
            }
            helper.getConvertView().setOnClickListener((v) -> {
                if (tag == 1) {
                    // Stores the highlight, redraws, then records the tag id. The synthetic first
                    // row stores "-1".
                    filtrateTwoCurrPosition_tag_1 = position;
                    Log.e(TAG, "adapter_two_position:" + item.getId());
                    initFiltrateTwoAdapter(tag);
                    tagId = item.getId();
                } else if (tag == 2) {

                    filtrateTwoCurrPosition_tag_2 = position;
                    Log.e(TAG, "adapter_two_position:" + item.getId());
                    recyclerView_filtrate_three.setVisibility(View.VISIBLE);
                    // Row 0 is always the synthetic "-1" entry added by initGroupList. Picking it
                    // needs no child request: column three is emptied, and column two is redrawn
                    // here because no callback will do it.
                    if (filtrateTwoCurrPosition_tag_2 == 0) {
                        groupId = "-1";
                        filtrateThreeList.clear();
                        initFiltrateThreeAdapter();
                        initFiltrateTwoAdapter(tag);
                    } else {
                        // A real group sets groupId to its id at once. The child request's success
                        // callback refreshes both columns. If the request fails, the stored
                        // highlight index has changed but column two is not redrawn.
                        groupId = item.getId();
                        getGroupChildList(item.getId());
                    }

                }

            });
        }
    }

    /**
     * Same create-once-then-refresh pattern as the other columns. This is also used to empty
     * column three after filtrateThreeList.clear().
     */
    private void initFiltrateThreeAdapter() {
        if (null == filtrateThreeAdapter) {
            recyclerView_filtrate_three.setLayoutManager(new LinearLayoutManager(_mActivity));
            recyclerView_filtrate_three.addItemDecoration(new DividerItemDecoration(_mActivity, DividerItemDecoration.VERTICAL));
            filtrateThreeAdapter = new FiltrateThreeAdapter(R.layout.item_filtrate, filtrateThreeList);
            recyclerView_filtrate_three.setAdapter(filtrateThreeAdapter);
        } else {
            filtrateThreeAdapter.setNewData(filtrateThreeList);
            filtrateThreeAdapter.notifyDataSetChanged();
        }
    }

    class FiltrateThreeAdapter extends BaseMyQuickAdapter<DistributionItem, BaseViewHolder> {
        public FiltrateThreeAdapter(@LayoutRes int layoutResId, @Nullable List<DistributionItem> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, final DistributionItem item, final int position) {
            helper.setText(R.id.tv_txt, item.getName());
            helper.setBackgroundColor(R.id.tv_txt, filtrateThreeCurrPosition == position ? Color.WHITE : 0xffF9F9F9);
            helper.setTextColor(R.id.tv_txt, filtrateThreeCurrPosition == position ? 0xffDD2F61 : 0xff666666);
            helper.getConvertView().setOnClickListener((v) -> {
                // Redraws column three to move the highlight, then overwrites groupId with the
                // child's id. The child's "-1" row sets "-1" even when a parent group was chosen.
                filtrateThreeCurrPosition = position;
                initFiltrateThreeAdapter();
                Log.e(TAG, "adapter_three_position:" + item.getId());
                groupId = item.getId();

            });
        }
    }

    /**
     * 显示筛选框
     */
    private void filtrateStatus() {
        // Shows the panel, hides the title bar's right view and resets column one to the
        // time-range row. The redraw makes that highlight visible.
        relative_filtrate.setVisibility(View.VISIBLE);
        tv_rightTitle.setVisibility(View.GONE);
        isFiltrate = true;
        filtrateOneCurrPosition = 0;
        initFiltrateOneAdapter();
    }

    /**
     * Reverses the visibility changes of filtrateStatus. The column selections and filter values
     * are kept.
     */
    private void notFiltrateStatus() {//隐藏筛选框
        relative_filtrate.setVisibility(View.GONE);
        tv_rightTitle.setVisibility(View.VISIBLE);
        isFiltrate = false;
    }

    /**
     * 获取标签类别列表
     */
    private void initTagCategoryList() {
        // Builds a request with action labelList and type 2. If building the JSON fails, an error
        // toast is shown and no request is sent.
        JSONObject object = new JSONObject();
        try {
            object.put("action", "labelList");
            object.put("type", "2");
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            return;
        }
        // The isShowing guard keeps a second show call off a dialog that is already visible.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        RequestQueue queue = getRequestQueue();
        // The JSON payload is encoded by HttpClient.getUrlWithV2 and appended as the param query
        // value of a GET-style URL.
        String url = "http://api.example/?version=v2&param=" + HttpClient.getUrlWithV2(object);
        Log.e(TAG, "url=" + url);
        MyRequest request = new MyRequest(url, response -> {
            if (progressDialog.isShowing()) {
                progressDialog.hide();
            }
            Log.e(TAG, "response:" + response);
            int code = jsonHandlerUtils.getResultCode(response);
            if (code == 200) {
                // Gson needs the TypeToken to rebuild the generic List<LabelBean> from the result
                // array of the response.
                labelBeanList = gson.fromJson(jsonHandlerUtils.toJsonArrayResult(response).toString(), new
                        TypeToken<List<LabelBean>>() {
                        }.getType());
                filtrateTwoList.clear();
                // The loop starts at -1 to put a synthetic "全部" row with id "-1" in front. For
                // example, 3 labels give 4 rows, and label k lands at row k+1.
                for (int i = -1; i < labelBeanList.size(); i++) {
                    DistributionItem item = new DistributionItem();
                    if (i == -1) {
                        item.setId("-1");
                        item.setName("全部");
                        filtrateTwoList.add(item);
                    } else {
                        item.setId(labelBeanList.get(i).getId());
                        item.setName(labelBeanList.get(i).getName());
                        filtrateTwoList.add(item);
                    }

                }
                // Column two is shown in tag mode. A non-200 code shows the server's description
                // in a toast and leaves the list unchanged.
                initFiltrateTwoAdapter(1);
            } else {
                Toast.makeText(_mActivity, jsonHandlerUtils.toDescription(response), Toast.LENGTH_SHORT).show();
            }
        }, error -> {
            // A network failure hides the dialog and shows a generic error toast. Column two keeps
            // its previous contents.
            if (progressDialog.isShowing()) {
                progressDialog.hide();
            }
            ToastUtils.show(R.string.unknown_error);
        });
        queue.add(request);
    }

    /**
     * 获取分类组列表
     */
    private void initGroupList() {
        // Same request flow as initTagCategoryList, with action groupList and no type field.
        JSONObject object = new JSONObject();
        try {
            object.put("action", "groupList");
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            return;
        }
        // This call shows the dialog without checking isShowing first.
        progressDialog.show();
        RequestQueue queue = getRequestQueue();
        String url = "http://api.example/?version=v2&param=" + HttpClient.getUrlWithV2(object);
        Log.e(TAG, "url=" + url);
        MyRequest request = new MyRequest(url, response -> {
            if (progressDialog.isShowing()) {
                progressDialog.hide();
            }
            Log.e(TAG, "response:" + response);
            int code = jsonHandlerUtils.getResultCode(response);
            if (code == 200) {
                groupBeanList = gson.fromJson(jsonHandlerUtils.toJsonArrayResult(response).toString(), new
                        TypeToken<List<GroupBean>>() {
                        }.getType());
                filtrateTwoList.clear();
                // Builds a synthetic "-1" row plus one row per group. Row 0 is what the group
                // click handler treats as "all groups".
                for (int i = -1; i < groupBeanList.size(); i++) {
                    DistributionItem item = new DistributionItem();
                    if (i == -1) {
                        item.setId("-1");
                        item.setName("全部");
                        filtrateTwoList.add(item);
                    } else {
                        item.setId(groupBeanList.get(i).getId());
                        item.setName(groupBeanList.get(i).getName());
                        filtrateTwoList.add(item);
                    }

                }
                // Tag 2 makes each bound row set column three to VISIBLE.
                initFiltrateTwoAdapter(2);
            } else {
                Toast.makeText(_mActivity, jsonHandlerUtils.toDescription(response), Toast.LENGTH_SHORT).show();
            }

        }, error -> {
            if (progressDialog.isShowing()) {
                progressDialog.hide();
            }
            ToastUtils.show(R.string.unknown_error);
        });
        queue.add(request);
    }

    /**
     * 获取下级分类组列表
     */
    private void getGroupChildList(String id) {
        // Requests the child groups of the tapped group. The parent id is sent as group_id.
        JSONObject object = new JSONObject();
        try {
            object.put("action", "childGroupList");
            object.put("group_id", id);
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        RequestQueue queue = getRequestQueue();
        String url = "http://api.example/?version=v2&param=" + HttpClient.getUrlWithV2(object);
        Log.e(TAG, "url=" + url);
        MyRequest request = new MyRequest(url, response -> {
            if (progressDialog.isShowing()) {
                progressDialog.hide();
            }
            Log.e(TAG, "response:" + response);
            int code = jsonHandlerUtils.getResultCode(response);
            if (code == 200) {
                groupChildBeanList = gson.fromJson(jsonHandlerUtils.toJsonArrayResult(response).toString(), new
                        TypeToken<List<GroupChildBean>>() {
                        }.getType());
                filtrateThreeList.clear();
                // Column three also begins with a synthetic "-1" row. An empty child list leaves
                // just that one row.
                for (int i = -1; i < groupChildBeanList.size(); i++) {
                    DistributionItem item = new DistributionItem();

                    if (i == -1) {
                        item.setId("-1");
                        item.setName("全部");
                        filtrateThreeList.add(item);
                    } else {
                        item.setId(groupChildBeanList.get(i).getId());
                        item.setName(groupChildBeanList.get(i).getName());
                        filtrateThreeList.add(item);
                    }
                }
                // Column three is refreshed with the new children. Column two is then redrawn so
                // its highlight moves to the tapped parent, which its click handler deferred to
                // this callback.
                initFiltrateThreeAdapter();
                initFiltrateTwoAdapter(2);
            } else {
                Toast.makeText(_mActivity, jsonHandlerUtils.toDescription(response), Toast.LENGTH_SHORT).show();
            }
        }, error -> {
            if (progressDialog.isShowing()) {
                progressDialog.hide();
            }
            ToastUtils.show(R.string.unknown_error);
        });
        queue.add(request);
    }

    /**
     * ----------------------时间选择器部分-----------------------------
     */

    boolean isShow;
    LinearLayout ll_center;

    /**
     * Shows a bottom popup of wheel pickers across the full screen width and dims the window
     * behind it. On confirm, the formatted choice goes into the start or end field, depending on
     * type. Both callers in this class pass ishow true, so the date wheels are the ones shown.
     */
    public void showRangePopupWindow(boolean ishow,int type) {
        // 一个自定义的布局，作为显示的内容
        isShow = ishow;
        WindowManager wm = (WindowManager) _mActivity.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        int screenWidth = dm.widthPixels;
        View contentView = LayoutInflater.from(_mActivity).inflate(
                R.layout.show_range_popup_window, null);
        // Width is the screen width in pixels from the default display's metrics, and height wraps
        // the content.
        final PopupWindow mPopupWindow = new PopupWindow(contentView, screenWidth,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        ScreenInfo screenInfo = new ScreenInfo(_mActivity);
        LinearLayout date_select = (LinearLayout) contentView.findViewById(R.id
                .date_select);
        LinearLayout time_select = (LinearLayout) contentView.findViewById(R.id
                .time_select);
        RangeWheelView day = (RangeWheelView) date_select.findViewById(R.id.day);
        ll_center = (LinearLayout) contentView.findViewById(R.id
                .rel_select);

        wheelRangeMainDate = new WheelRangeMain(contentView, true);
        wheelRangeMainDate.screenheight = screenInfo.getHeight();
        // The wheel starts from the current Calendar time. DateUtils.currentMonth is parsed into
        // the calendar only when JudgeDate accepts it, and a parse exception is caught and logged.
        String time = DateUtils.currentMonth().toString();
        Calendar calendar = Calendar.getInstance();
        if (JudgeDate.isDate(time, "yyyy-MM-DD")) {
            try {
                calendar.setTime(new Date(time));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so January is 0 here, and that is the value the picker
        // receives.
        int month = calendar.get(Calendar.MONTH);
        int day2 = calendar.get(Calendar.DAY_OF_MONTH);
        int h = calendar.get(Calendar.HOUR_OF_DAY);
        int m = calendar.get(Calendar.MINUTE);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String todayAfterString = dateFormat.format(new Date());
        wheelRangeMainDate.initDateTimePicker(year, month, day2, h, m);
        mPopupWindow.setAnimationStyle(R.style.AnimationPreview);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        // The popup is anchored at the bottom of the window holding ll_center. The dismiss
        // listener is attached right after showing it.
        mPopupWindow.showAtLocation(ll_center, Gravity.BOTTOM, 0, 0);
        mPopupWindow.setOnDismissListener(new poponDismissListener());

        // Dims the activity to 60% alpha while the popup is open. Cancel, confirm and the dismiss
        // listener each set it back to 1.
        backgroundAlpha(0.6f);
        TextView tvDate = (TextView) contentView.findViewById(R.id
                .tv_date);
        TextView imgCancel = (TextView) contentView.findViewById(R.id
                .img_cancel);
        TextView imgEnsure = (TextView) contentView.findViewById(R.id
                .img_ensure);
        // The date mode shows the date wheels including the day wheel. The time mode shows only
        // the time wheels.
        if (isShow) {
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
                // The wheel's date string is reformatted to "yyyy-MM-dd HH:mm" before it is
                // stored, so startTime and endTime use the same format as the TextViews.
                String date = wheelRangeMainDate.getDate().toString();
                wheelRangeMainDate.getTime();
                if (isShow) {
                    String selectDate = DateUtils.formateStringH(date, "yyyy-MM-dd HH:mm");
                    Log.e(TAG, "selectDate:" + selectDate);
                    // type 1 fills the start field and type 2 the end field. Any other value
                    // changes nothing and just closes the popup.
                    if(type == 1){
                        tv_start_time.setText(selectDate);
                        startTime = selectDate;
                    }else if(type == 2){
                        tv_end_time.setText(selectDate);
                        endTime = selectDate;
                    }
                }
                mPopupWindow.dismiss();
                backgroundAlpha(1f);
            }
        });
    }

    /**
     * 设置添加屏幕的背景透明度
     *
     * @param bgAlpha 透明度
     */
    public void backgroundAlpha(float bgAlpha) {
        // Changes the alpha of the whole activity window, so the dimming also covers views outside
        // this fragment.
        WindowManager.LayoutParams lp = _mActivity.getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        _mActivity.getWindow().setAttributes(lp);
    }

    /**
     * 关闭事件
     */
    class poponDismissListener implements PopupWindow.OnDismissListener {

        /**
         * Runs on any dismissal, including taps outside or the back key, so the dimming never
         * outlives the popup.
         */
        @Override
        public void onDismiss() {
            // 关闭的时候恢复1f
            backgroundAlpha(1f);
        }

    }

    /**
     * Only one wheel group is visible at a time. The other is GONE, so it takes no space in the
     * popup.
     */
    public void showDateSelector(LinearLayout time_select, LinearLayout date_select) {
        time_select.setVisibility(View.GONE);
        date_select.setVisibility(View.VISIBLE);
    }

    public void showTimeSelector(LinearLayout time_select, LinearLayout date_select) {
        time_select.setVisibility(View.VISIBLE);
        date_select.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The token is checked on every resume, so a session that expired while the screen was in
        // the background is caught on return.
        checkToken();
    }

    @Override
    public void onDestroy() {
        // Stopping the queue drops its pending requests. Setting the field to null means a later
        // getRequestQueue call builds a fresh queue.
        if (mRequestQueue != null) {
            mRequestQueue.stop();
            mRequestQueue = null;
        }
        super.onDestroy();
    }

    private RequestQueue getRequestQueue() {
        // The application context is used so the queue does not hold on to the activity.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(_mActivity.getApplicationContext());
        }
        return mRequestQueue;
    }

    /**
     * Sends the stored token, and the user id when it is non-zero. If building the JSON fails, an
     * error toast is shown but the request is still sent with whatever fields were added.
     */
    private void checkToken() {
        JSONObject object = new JSONObject();
        try {
            object.put("action", "checkToken");
            if (UserManage.instance().getUserBean().getId() != 0) {
                object.put("user_id", UserManage.instance().getUserBean().getId());
            }
            object.put("token", UserManage.instance().getUserBean().getToken());
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
        }
        RequestQueue queue = getRequestQueue();
        String url = "http://api.example/?version=v2&param=" + HttpClient.getUrlWithV2(object);
        Log.e(TAG, "url=checkToken");
        MyRequest request = new MyRequest(url, response -> {
            Log.e(TAG, "response=" + response);
            int code = jsonHandlerUtils.getResultCode(response);
            // Code 904 triggers the logout sequence: the user manager logs out, the logout
            // callback is fetched, the push alias is reset, the stored user key is cleared and the
            // local user rows are deleted. Any other code is ignored.
            if (code == 904) {
                UserManage.instance().outLogin();//退出登录
                InterfaceManage.getInstance().getOutLogInCallback();
                Prefs.putString("alias", "");
                // Sets the JPush alias to "0" with sequence number 1, in step with the alias
                // preference that was just cleared.
                JPushInterface.setAlias(_mActivity.getApplicationContext(), 1, "0");
                Prefs.putString(UserKey.USER_MANAGER_KEY, "");
                UserOperation.deleteUserList();
            }
        }, error -> Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show());
        queue.add(request);
    }


}
