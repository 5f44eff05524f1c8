/*
 * Shows the purchase details of one item, taken from the host activity's intent, as an expandable
 * list of groups and their children loaded over Volley. initView binds the views, registers the
 * fragment as refresh listener and calls autoRefresh, which reaches onRefresh; that clears the
 * list and calls initData. On success initData replaces buyInfoBeanList and then creates or
 * notifies the adapter. The inner BuyInfoAdapter reads the outer buyInfoBeanList field on every
 * call, so swapping that reference and notifying is enough to redraw. The request queue is created
 * on first use and stopped in onDestroy.
 */
package com.galdavik.mychild_tw.fragment.fm.buy;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.gson.reflect.TypeToken;
import com.galdavik.lib.base.BaseMvpFragment;
import com.galdavik.lib.bean.BuyInfoBean;
import com.galdavik.lib.entity.BaseEventBusBean;
import com.galdavik.lib.request.HttpClient;
import com.galdavik.lib.util.ToastUtils;
import com.galdavik.lib.volley.MyRequest;
import com.galdavik.mychild_tw.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuyInfoFragment extends BaseMvpFragment implements OnRefreshListener {

    private SmartRefreshLayout swipeRefreshLayout;
    private ExpandableListView expandable_list_view;
    /**
     * Groups shown by the adapter. initData replaces this reference with a freshly parsed list
     * rather than filling it, and onRefresh empties it first so the screen is blank while loading.
     */
    private List<BuyInfoBean> buyInfoBeanList = new ArrayList<>();
    private BuyInfoAdapter buyInfoAdapter;
    /**
     * Sent as pay_role_id; filled by initBundle from the activity intent's "id" extra.
     */
    private String mResourceId = "";
    private TextView tv_tips;
    private Button btn_bny;
    /**
     * Read from the intent's "name" extra and used both as the page title and in the tip text.
     */
    private String mName = "";
    /**
     * Created by the first initData call and reused after that; onDestroy stops it and sets it
     * back to null.
     */
    private RequestQueue requestQueue;

    public static final String TAG = "BuyInfoFragment";

    public BuyInfoFragment() {

    }

    /**
     * The arguments bundle is left empty because the id and name come from the host activity's
     * intent, so that activity must carry the "id" and "name" extras.
     */
    public static BuyInfoFragment newInstance() {
        Bundle args = new Bundle();
        BuyInfoFragment fragment = new BuyInfoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void getBundleExtras(Bundle extras) {

    }

    @Override
    protected int getLayoutRes() {
        return R.layout.ac_buy_info;
    }

    @Override
    protected void initView(View rootView) {
        // Must run before the tip text below, which concatenates mName.
        initBundle();
        swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        expandable_list_view = rootView.findViewById(R.id.expandable_list_view);
        tv_tips =  rootView.findViewById(R.id.tv_tips);
        btn_bny =  rootView.findViewById(R.id.btn_bny);
        // Wraps the name in Chinese quotation marks followed by 详情, so a name X is shown as “X”详情.
        tv_tips.setText("“"+mName+"”详情");
        listenerEvent();
        // The listener is registered just above, so this first automatic refresh reaches onRefresh
        // and starts the initial load.
        swipeRefreshLayout.autoRefresh();
    }

    private void initBundle() {
        mResourceId = _mActivity.getIntent().getStringExtra("id");
        mName = _mActivity.getIntent().getStringExtra("name");
    }

    private void listenerEvent() {
        swipeRefreshLayout.setOnRefreshListener(this);
    }

    /**
     * The first call creates the adapter and attaches it. Later calls only notify, because the
     * adapter reads buyInfoBeanList through the outer field and so sees a replaced list.
     */
    private void initAdapter() {
        if (buyInfoAdapter == null) {
            buyInfoAdapter = new BuyInfoAdapter();
            expandable_list_view.setAdapter(buyInfoAdapter);
        } else {
            buyInfoAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void initLogic() {
        setTitle(mName);
    }

    @Override
    protected void immersionInit() {
    }

    @Override
    public void initToolBar() {
        super.initToolBar();
        showBackButton(R.mipmap.icon_black_back);
    }

    /**
     * Builds a payRoleDetail request for mResourceId and sends it through the shared queue. On
     * code 200 the result array is parsed with Gson into BuyInfoBean groups and shown. On any
     * other code the server description is toasted and the already cleared list stays empty. The
     * response callback calls finishRefresh() whatever the code was; only a JSON build failure and
     * a network error pass false.
     */
    private void initData() {
        JSONObject requestData = new JSONObject();
        try {
            requestData.put("action", "payRoleDetail");
            requestData.put("pay_role_id",mResourceId);
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtils.show(R.string.unknown_error);
            swipeRefreshLayout.finishRefresh(false);
            return;
        }
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(_mActivity);
        }
        String url = HttpClient.HTTPREQUEST + HttpClient.getUrlWithV2(requestData);
        Log.e(TAG, "url=" + url);
        requestQueue.add(new MyRequest(url, response -> {
            int result = jsonHandlerUtils.getResultCode(response);
            if (result == 200) {
                JSONArray jsonArray = jsonHandlerUtils.toJsonArrayResult(response);
                // Replaces the list reference instead of adding to it, so the next notify shows
                // exactly this response.
                buyInfoBeanList = gson.fromJson(jsonArray.toString(), new TypeToken<List<BuyInfoBean>>() {
                }.getType());
                initAdapter();
            } else {
                ToastUtils.show(jsonHandlerUtils.toDescription(response));
            }
            swipeRefreshLayout.finishRefresh();
        }, error -> {
            ToastUtils.show(R.string.unknown_error);
            swipeRefreshLayout.finishRefresh(false);
        }));
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroy() {
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroy();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Clearing and notifying first empties the screen while the request runs. The null check
        // covers the first autoRefresh, which fires before any adapter exists.
        buyInfoBeanList.clear();
        if (buyInfoAdapter != null) {
            buyInfoAdapter.notifyDataSetChanged();
        }
        initData();
    }

    /**
     * Adapter over buyInfoBeanList: each BuyInfoBean is a group and the entries of its getList()
     * are that group's children, so every bean's getList() must be non-null.
     */
    class BuyInfoAdapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            return buyInfoBeanList.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return buyInfoBeanList.get(groupPosition).getList().size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return buyInfoBeanList.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return buyInfoBeanList.get(groupPosition).getList().get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // A recycled row keeps its holder in the view tag, so findViewById runs only when a
            // row is first inflated.
            GroupViewHolder groupViewHolder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(_mActivity).inflate(R.layout.item_buy_info_group, parent, false);
                groupViewHolder = new GroupViewHolder(convertView);
                convertView.setTag(groupViewHolder);
            } else {
                groupViewHolder = (GroupViewHolder) convertView.getTag();
            }
            BuyInfoBean buyInfoBean = buyInfoBeanList.get(groupPosition);
            groupViewHolder.tv_name.setText(buyInfoBean.getName());
            // Type "1" shows the bean's own type_name, type "2" the fixed label 视频, and any other
            // type 绘本. getType() must be non-null because equals is called on it.
            if (buyInfoBean.getType().equals("1")){
                groupViewHolder.tv_num.setText(buyInfoBean.getType_name());
            }else if (buyInfoBean.getType().equals("2")){
                groupViewHolder.tv_num.setText("视频");
            }else {
                groupViewHolder.tv_num.setText("绘本");
            }
            // Reset to transparent first because a recycled row may still show the arrow of an
            // earlier type "3" group. Only type "3" groups then get the open or closed icon,
            // chosen by isExpanded.
            groupViewHolder.iv_group_image.setImageResource(R.color.trans);
            if (buyInfoBean.getType().equals("3")) {
                groupViewHolder.iv_group_image.setImageResource(isExpanded ? R.drawable.icon_open : R.drawable.icon_close);
            }
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Returning false makes child rows display-only, with no child click delivered.
            return false;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ChildViewHolder childViewHolder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(_mActivity).inflate(R.layout.item_buy_info_child, parent, false);
                childViewHolder = new ChildViewHolder(convertView);
                convertView.setTag(childViewHolder);
            } else {
                childViewHolder = (ChildViewHolder) convertView.getTag();
            }
            BuyInfoBean.Child child = buyInfoBeanList.get(groupPosition).getList().get(childPosition);
            childViewHolder.tv_name.setText(child.getName());
            // Applies the same type-to-label rule as the group rows to each BuyInfoBean.Child.
            if (child.getType().equals("1")){
                childViewHolder.tv_type.setText(child.getType_name());
            }else if (child.getType().equals("2")){
                childViewHolder.tv_type.setText("视频");
            }else {
                childViewHolder.tv_type.setText("绘本");
            }
            return convertView;
        }

        class GroupViewHolder {
            TextView tv_name;
            TextView tv_num;
            ImageView iv_group_image;

            public GroupViewHolder(View v) {
                tv_name = v.findViewById(R.id.tv_name);
                tv_num = v.findViewById(R.id.tv_num);
                iv_group_image = v.findViewById(R.id.iv_group_image);
            }
        }

        class ChildViewHolder {
            TextView tv_name;
            TextView tv_type;

            public ChildViewHolder(View v) {
                tv_name = v.findViewById(R.id.tv_name);
                tv_type = v.findViewById(R.id.tv_type);
            }

        }
    }

    @Override
    public void initPresenter() {

    }


    @Override
    public boolean showToolBar() {
        return true;
    }

    @Override
    public int getToolBarResId() {
        return R.layout.layout_common_toolbar;
    }

    @Override
    public boolean openEventBus() {
        return true;
    }

    @Override
    protected void EventBean(BaseEventBusBean eventBean) {

    }

}
