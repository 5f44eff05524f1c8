/*
 * Shows the contents of one purchase option as an expandable list of groups and their children,
 * loaded from the server. initView reads the option's id and name from the activity intent, puts
 * the name in the heading and calls autoRefresh. That triggers onRefresh, which empties the list
 * and sends the request through initData. A 200 response replaces buyInfoBeanList with the parsed
 * groups, and the adapter, which reads that field on every call, is created on the first load and
 * notified on later ones.
 */
package com.galdavik.mychild.fragment.fm.buy;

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
import com.galdavik.mychild.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BuyInfoFragment extends BaseMvpFragment implements OnRefreshListener {

    public static final String TAG = BuyInfoFragment.class.getSimpleName();

    private SmartRefreshLayout swipeRefreshLayout;
    private ExpandableListView expandable_list_view;
    private TextView tv_tips;
    private Button btn_bny;
    /**
     * Replaced by each successful response and emptied at the start of every refresh;
     * BuyInfoAdapter reads this field directly, so reassigning it is enough for the adapter to see
     * new data once notified.
     */
    private List<BuyInfoBean> buyInfoBeanList = new ArrayList<>();

    private BuyInfoAdapter buyInfoAdapter;
    private String mResourceId = "";
    private String mName = "";
    private RequestQueue mQueue;


    /**
     * Arguments stay empty; the id and name come from the hosting activity's intent, under the
     * same keys BuyFragment's row click sends.
     */
    public static BuyInfoFragment newInstance() {
        Bundle args = new Bundle();
        BuyInfoFragment fragment = new BuyInfoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initView(View view) {
        initBundle();

        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        expandable_list_view = view.findViewById(R.id.expandable_list_view);
        tv_tips = view.findViewById(R.id.tv_tips);
        btn_bny = view.findViewById(R.id.btn_bny);

        // For example, a name of Basic gives the heading “Basic”详情; a missing extra leaves mName
        // null, and string concatenation then shows "null" inside the quotes.
        tv_tips.setText("“"+ mName + "”详情");

        // The refresh listener must be set before autoRefresh, because the first load happens only
        // through onRefresh.
        listenerEvent();
        swipeRefreshLayout.autoRefresh();
    }

    private void initBundle() {
        mResourceId = _mActivity.getIntent().getStringExtra("id");
        mName = _mActivity.getIntent().getStringExtra("name");
    }

    /**
     * 监听事件
     */
    private void listenerEvent() {
        swipeRefreshLayout.setOnRefreshListener(this);
    }

    /**
     * The first load attaches a new adapter; later loads only notify it, since it already reads
     * the replaced buyInfoBeanList field.
     */
    private void initAdapter() {
        if (buyInfoAdapter == null) {
            buyInfoAdapter = new BuyInfoAdapter();
            expandable_list_view.setAdapter(buyInfoAdapter);
        }
        else {
            buyInfoAdapter.notifyDataSetChanged();
        }


    }


    @Override
    protected void immersionInit() {

    }

    @Override
    public void initToolBar() {
        super.initToolBar();
        showBackButton(R.mipmap.icon_black_back);
    }

    @Override
    protected void initLogic() {
        // The toolbar title is the option name taken from the intent in initBundle.
        setTitle(mName);
    }

    @Override
    public void initPresenter() {

    }


    /**
     * 获取购买列表详情
     */
    private void initData() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", "payRoleDetail");
            // The detail request needs only the option id; "action" selects the server operation.
            jsonObject.put("pay_role_id", mResourceId);
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtils.show(R.string.unknown_error);
            swipeRefreshLayout.finishRefresh(false);
            return;
        }
        if (mQueue == null) {
            mQueue = Volley.newRequestQueue(_mActivity.getApplicationContext());
        }
        String url = "http://api.example/?version=v2&param=" + HttpClient.getUrlWithV2(jsonObject);
        Log.e(TAG, "url=" + url);
        MyRequest myRequest = new MyRequest(url,
                response -> {
                    // Non-200 results show the server's description and leave the list empty,
                    // because onRefresh cleared it before sending the request.
                    if (jsonHandlerUtils.getResultCode(response) == 200) {
                        // The result is read as a JSON array of groups, each carrying its own
                        // child list returned by getList.
                        buyInfoBeanList = gson.fromJson(jsonHandlerUtils.toJsonArrayResult(response).toString(), new TypeToken<List<BuyInfoBean>>() {
                        }.getType());
                        initAdapter();
                    } else {
                        ToastUtils.show(jsonHandlerUtils.toDescription(response));
                    }
                    // Runs for both 200 and non-200 results; the error branch below marks the
                    // refresh as failed instead.
                    swipeRefreshLayout.finishRefresh();

                }, error -> {
            ToastUtils.show(R.string.unknown_error);
            swipeRefreshLayout.finishRefresh(false);
        });
        mQueue.add(myRequest);
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Stops the queue and drops it, so a later initData would create a new one; this happens
        // before super.onDestroy.
        if (mQueue != null) {
            mQueue.stop();
            mQueue = null;
        }
        super.onDestroy();
    }


    @Override
    protected void EventBean(BaseEventBusBean data) {

    }


    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Clearing and notifying first empties the visible list, so a failed reload shows nothing
        // rather than the old groups.
        buyInfoBeanList.clear();
        if (buyInfoAdapter != null) {
            buyInfoAdapter.notifyDataSetChanged();
        }
        initData();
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
    protected int getLayoutRes() {
        return R.layout.ac_buy_info;
    }

    @Override
    protected void getBundleExtras(Bundle bundle) {

    }


    /**
     * 扩展性列表适配器
     */
    class BuyInfoAdapter extends BaseExpandableListAdapter {

        /**
         * Group and child counts come straight from buyInfoBeanList, so they follow the field as
         * soon as it is replaced or cleared.
         */
        @Override
        public int getGroupCount() {
            return buyInfoBeanList.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // A group's children are its getList entries; for example, a group whose list holds 3
            // items reports 3 children.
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
            // Ids are simply positions, for groups here and for children below.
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

            // Rows are recycled: a new view gets a holder stored in its tag, and a reused view
            // gets that holder back, so findViewById runs once per view.
            GroupViewHolder myViewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(_mActivity).inflate(R.layout.item_buy_info_group, parent, false);
                myViewHolder = new GroupViewHolder(convertView);
                convertView.setTag(myViewHolder);
            } else {
                myViewHolder = (GroupViewHolder) convertView.getTag();
            }

            BuyInfoBean mBuyInfoBean = buyInfoBeanList.get(groupPosition);
            myViewHolder.tv_name.setText(mBuyInfoBean.getName());
            // Type "1" shows the server's type_name; type "2" shows the fixed label 视频; every
            // other type, including "3", shows 绘本.
            if (mBuyInfoBean.getType().equals("1")) {
                myViewHolder.tv_num.setText(mBuyInfoBean.getType_name());
            } else if (mBuyInfoBean.getType().equals("2")) {
                myViewHolder.tv_num.setText("视频");
            } else {
                myViewHolder.tv_num.setText("绘本");
            }

            // Reset first because the view may be recycled from a type "3" group; without it, that
            // group's arrow would stay on other groups.
            myViewHolder.iv_group_image.setImageResource(R.color.trans);
            if(mBuyInfoBean.getType().equals("3")){
                // Only type "3" groups show an arrow: icon_open when expanded, icon_close when
                // collapsed.
                myViewHolder.iv_group_image.setImageResource(isExpanded ? R.drawable.icon_open : R.drawable.icon_close);

            }

            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

            ChildViewHolder mChildViewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(_mActivity).inflate(R.layout.item_buy_info_child, parent, false);
                mChildViewHolder = new ChildViewHolder(convertView);
                convertView.setTag(mChildViewHolder);
            } else {
                mChildViewHolder = (ChildViewHolder) convertView.getTag();
            }

            BuyInfoBean.Child mChild = buyInfoBeanList.get(groupPosition).getList().get(childPosition);
            mChildViewHolder.tv_name.setText(mChild.getName());
            // Same labelling rule as the group row: "1" uses type_name, while "2" and every other
            // type get the two fixed labels.
            if (mChild.getType().equals("1")) {
                mChildViewHolder.tv_type.setText(mChild.getType_name());
            } else if (mChild.getType().equals("2")) {
                mChildViewHolder.tv_type.setText("视频");
            } else
                mChildViewHolder.tv_type.setText("绘本");

            return convertView;

        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Children can't be selected, so child rows are display only.
            return false;
        }

        /**
         * Caches the group row's name, count text and arrow views.
         */
        class GroupViewHolder {
            TextView tv_name;
            TextView tv_num;
            ImageView iv_group_image;

            public GroupViewHolder(View view) {
                tv_name = view.findViewById(R.id.tv_name);
                tv_num = view.findViewById(R.id.tv_num);
                iv_group_image = view.findViewById(R.id.iv_group_image);

            }
        }


        /**
         * Caches the child row's name and type views.
         */
        class ChildViewHolder {
            TextView tv_name;
            TextView tv_type;

            public ChildViewHolder(View view) {
                tv_name = view.findViewById(R.id.tv_name);
                tv_type = view.findViewById(R.id.tv_type);
            }
        }
    }




}
