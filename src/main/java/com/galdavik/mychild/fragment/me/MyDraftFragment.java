/*
 * Lists the locally stored drafts, deletes old ones, and lets the user edit a draft, delete it or
 * clear them all. Loading runs synchronously from initView. dealWithResources first deletes drafts
 * past the age limit from the database, and initData then queries again so those drafts are not
 * shown. Each change to draftList is followed by an adapter update and by notData, which switches
 * between the list and the empty views. Row buttons carry their adapter position in the view tag,
 * and the shared clickListener reads it back.
 */
package com.galdavik.mychild.fragment.me;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.galdavik.lib.base.BaseMvpFragment;
import com.galdavik.lib.base.BaseMyQuickAdapter;
import com.galdavik.lib.base.BaseViewHolder;
import com.galdavik.lib.line.DividerItemDecoration;
import com.galdavik.lib.util.ActivityGoUtils;
import com.galdavik.lib.util.TimeUtil;
import com.galdavik.mychild.R;
import com.galdavik.mychild.activity.PublishedActive;
import com.galdavik.mychild.db.entity.Draft;
import com.galdavik.mychild.db.operation.DraftOperation;

import java.util.ArrayList;
import java.util.List;

public class MyDraftFragment extends BaseMvpFragment {
    public final static String TAG = "MyDraftFragment";
    private DraftAdapter draftAdapter;
    private RecyclerView recyclerView;
    private FrameLayout frame_not_one;//设置暂无数据框
    private ImageView iv_not_pic;//背景图
    private TextView tv_tips;//提示语
    private List<Draft> draftList = new ArrayList<>();
    private TextView text_view_not;

    public static MyDraftFragment newInstance() {
        Bundle args = new Bundle();

        MyDraftFragment fragment = new MyDraftFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void getBundleExtras(Bundle extras) {

    }

    @Override
    protected int getLayoutRes() {
        return R.layout.ac_my_draft;
    }

    @Override
    public void initPresenter() {

    }

    @Override
    protected void initView(View view) {
        recyclerView = view.findViewById(R.id.recyclerView);
        frame_not_one = view.findViewById(R.id.frame_not_one);
        iv_not_pic = view.findViewById(R.id.iv_not_pic);
        tv_tips = view.findViewById(R.id.tv_tips);
        text_view_not = view.findViewById(R.id.text_view_not);
        initData();
    }

    /**
     * Creates a fresh adapter on every call, because initData replaces draftList with a new list
     * from the query and an older adapter would still point at the previous list.
     */
    private void initAdapter() {
        recyclerView.setLayoutManager(new LinearLayoutManager(_mActivity));
        recyclerView.addItemDecoration(new DividerItemDecoration(_mActivity, 1));
        draftAdapter = new DraftAdapter(initItemLayout(), draftList);
        recyclerView.setAdapter(draftAdapter);
    }

    /**
     * Must run after every change to draftList, since it decides both empty views from the list's
     * current size.
     */
    private void notData() {
        if (draftList.size() < 1) {
            frame_not_one.setVisibility(View.VISIBLE);
            iv_not_pic.setImageResource(R.mipmap.not_bg3);
            tv_tips.setText(R.string.not_data);
            text_view_not.setVisibility(View.VISIBLE);
        } else {
            frame_not_one.setVisibility(View.GONE);
            text_view_not.setVisibility(View.GONE);
        }

    }

    @Override
    protected void initLogic() {
        setTitle(R.string.my_draft_box);
        // 设置退出按钮
        showBackButton(R.mipmap.icon_black_back);
        tv_rightTitle.setTextColor(ContextCompat.getColor(_mActivity, R.color.c_333333));
        // Deletes every draft in the database first, then empties the in-memory list and rebuilds
        // the adapter so the screen matches the database.
        setRightTitle("清空", v -> {
            DraftOperation.deleteDraftList();
            draftList.clear();
            initAdapter();
            notData();
        });
    }

    @Override
    public boolean showToolBar() {
        return true;
    }

    @Override
    protected void immersionInit() {

    }

    private View.OnClickListener clickListener = v -> {
        // The position comes from the tag that convert sets on each bind; that tag goes stale
        // after a removal unless the rows are rebound.
        int position = (int) v.getTag();
        switch (v.getId()) {
            case R.id.btn_delete: {
                DraftOperation.deleteDraft(draftList.get(position).getId());
                draftList.remove(position);
                draftAdapter.notifyItemRemoved(position);
                // 后续条目的位置标记需要重新绑定
                draftAdapter.notifyItemRangeChanged(position, draftList.size() - position);
                notData();
                break;
            }
            //编辑草稿
            case R.id.relative_view:
                Bundle bundle = new Bundle();
                bundle.putLong("id", draftList.get(position).getId());
                // Opens the editor for a result with request code 991, passing the draft id as a
                // long.
                ActivityGoUtils.getInstance().readyGoForResult(_mActivity, PublishedActive.class, 991, bundle);

                break;
            default:
                break;
        }
    };

    public void initData() {
        dealWithResources();
        draftList.clear();
        // This second query reads the drafts after dealWithResources has deleted the old ones, so
        // only the remaining drafts are listed.
        draftList = DraftOperation.queryDraftList();
        notData();
        initAdapter();
    }

    /**
     * 处理草稿箱数据:删除过期草稿
     */
    private void dealWithResources() {
        draftList.clear();
        draftList = DraftOperation.queryDraftList();

        //未发布的草稿存放过久则直接删除
        for (Draft draft : draftList) {
            Long time = draft.getCreate_time();
            String mTime = timeUtil.timesOne(time);
            String currTime = timeUtil.currDateTime();
            // The same difference that the adapter labels in minutes; read that way, drafts older
            // than 600 minutes are deleted from the database here.
            long limit = timeUtil.getTimeExpend(mTime, currTime);
            if (limit > 60 * 10) {
                DraftOperation.deleteDraft(draft.getId());
            }
        }
    }

    /**
     * Field initializers run when the fragment is constructed, before initView, so this instance
     * exists when dealWithResources and the adapter use it.
     */
    TimeUtil timeUtil = new TimeUtil();

    @LayoutRes
    protected int initItemLayout() {
        return R.layout.item_my_draft;

    }

    class DraftAdapter extends BaseMyQuickAdapter<Draft, BaseViewHolder> {

        public DraftAdapter(@LayoutRes int layoutResId, @Nullable List<Draft> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, Draft item, int position) {
            ImageView iv_pic = helper.getView(R.id.iv_pic);
            helper.setText(R.id.tv_content, item.getContent());
            Long time = item.getCreate_time();
            String mTime = timeUtil.timesOne(time);
            String currTime = timeUtil.currDateTime();
            // A difference under 60 replaces the formatted time: 0 shows "刚刚", and 5 shows "5分钟前".
            // Larger values keep the timestamp from timesOne.
            long limit = timeUtil.getTimeExpend(mTime, currTime);
            if (limit < 60) {
                if (limit == 0) {
                    mTime = "刚刚";
                } else {
                    mTime = limit + "分钟前";
                }
            }
            helper.setText(R.id.tv_time, mTime);
            // Resources are a comma-separated string whose first entry is used as the thumbnail;
            // an empty string hides the image view.
            if (!item.getResources().equals("")) {
                String[] strArray = item.getResources().split(",");
                String mUrl = strArray[0];
                iv_pic.setVisibility(View.VISIBLE);
                if (!_mActivity.isFinishing()) {
                    Glide.with(_mActivity).load(mUrl).transition(new DrawableTransitionOptions().crossFade(500))
                            .apply(new RequestOptions().placeholder(R.drawable.icon_head_default)).into(iv_pic);
                }
            } else {
                iv_pic.setVisibility(View.GONE);
            }
            Button btn_delete = helper.getView(R.id.btn_delete);
            // The position is written again on every bind, which is why the delete branch rebinds
            // the rows after the removed one.
            btn_delete.setTag(position);
            btn_delete.setOnClickListener(clickListener);
            RelativeLayout relative_view = helper.getView(R.id.relative_view);
            relative_view.setTag(position);
            relative_view.setOnClickListener(clickListener);
        }
    }
}
