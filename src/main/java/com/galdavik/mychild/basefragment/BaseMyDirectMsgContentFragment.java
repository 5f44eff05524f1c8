/*
 * Shows letter content items in a reversed vertical RecyclerView and marks which items carry a
 * visible time stamp in their diffTime field. initView calls the subclass hooks in a fixed order
 * and builds the adapter last; the adapter delegates layout choice and binding to abstract child
 * methods. Each addBean call changes the shared list and then rebuilds every marker: diffTime is
 * cleared, then a scan from index 0 marks each item whose time differs from the current reference
 * by at least 3, plus the last item. addNewBean instead replaces the adapter contents directly,
 * without recomputing markers.
 */
package com.galdavik.mychild.basefragment;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.classic.adapter.BaseAdapterHelper;
import com.classic.adapter.CommonRecyclerAdapter;
import com.galdavik.lib.base.BaseMvpFragment;
import com.galdavik.lib.bean.LetterContentBean;
import com.galdavik.lib.util.TimeUtil;
import com.galdavik.mychild.R;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseMyDirectMsgContentFragment extends BaseMvpFragment {

    public static final String TAG = "BaseChildHomeFragment";

    protected RecyclerView recyclerview;
    protected MultipleLayoutAdapter mMultipleLayoutAdapter;
    protected View emptyView;
    private int mPage = 0;
    protected LinearLayoutManager linearLayoutManager;
    /**
     * Backing list handed to the adapter through getBean; both addBean overloads change it in
     * place.
     */
    List<LetterContentBean> mDataList = new ArrayList<>();
    protected TimeUtil mTimeUtil = new TimeUtil();
    /**
     * Index of the item whose time is the reference while markers are rebuilt; each addBean resets
     * it to 0, and it equals the list size when done.
     */
    protected int currShowTimePos = 0;

    @Override
    protected boolean isMvp() {
        return false;
    }

    @Override
    protected void initView(View view) {
        if (getLayoutResource() == 0) {
            throw new RuntimeException("layoutResId is null!");
        }
        // The adapter is built only after initLogic, so mMultipleLayoutAdapter is still null in
        // initSetting and initLogic, and data loaded there must go through addBean rather than
        // addNewBean.
        initCurrView(view);
        recyclerview = (RecyclerView) view.findViewById(R.id.base_list);
        initSetting();
        initLogic();
        initAdapter();
        initListener();
    }

    @Override
    public void mvpCreate() {
        super.mvpCreate();
    }


    protected void addBean(List<LetterContentBean> beans) {
        currShowTimePos = 0;
        mDataList.addAll(beans);
        initDataBean();
    }

    /**
     * Inserting at index 0 puts the new item at the bottom, because the layout manager is
     * reversed.
     */
    protected void addBean(LetterContentBean bean) {
        currShowTimePos = 0;
        mDataList.add(0, bean);
        initDataBean();
    }

    /**
     * Finds the next position whose time differs from the current reference time by at least 3,
     * or the list size when the last item is reached.
     */
    private int checkTime() {
        int pos = 0;
        for (int i = currShowTimePos; i < mDataList.size(); i++) {
            String timeStr = "";
            // On the first scan, while item 0 has no marker, the reference is the current time;
            // otherwise it is the time of item currShowTimePos, which compares as 0 with itself
            // and is passed over.
            if (currShowTimePos == 0 && mDataList.get(0).getDiffTime().equals("")) {
                timeStr = mTimeUtil.currDateTime();
            } else {
                timeStr = mDataList.get(currShowTimePos).getTime();
            }
            if (Math.abs(mTimeUtil.getTimeExpend(mDataList.get(i).getTime(), timeStr)) >= 3) {
                pos = i;
                break;
            }
            // Reaching the last item without a large enough gap returns the size, which ends the
            // loop in initDataBean.
            if (i == mDataList.size() - 1) {
                pos = mDataList.size();
                break;
            }
        }
        return pos;
    }

    private void initDataBean() {
        // Markers are cleared first, so every call rebuilds them over the whole list.
        for (int i = 0; i < mDataList.size(); i++) {
            mDataList.get(i).setDiffTime("");
        }
        // Example: the first three items differ from now by 1, 2 and 5, and item 3 differs from
        // item 2 by 1. The first scan returns 2 and marks item 2. The next scan uses item 2 as
        // reference, reaches the end and returns 4, so item 3 is marked. An empty list skips the
        // loop.
        while (currShowTimePos != mDataList.size()) {
            currShowTimePos = checkTime();
            if (currShowTimePos == mDataList.size()) {
                // When the scan ends, the last item gets a marker whether or not it passed the
                // threshold.
                mDataList.get(currShowTimePos - 1).setDiffTime(mDataList.get(currShowTimePos - 1).getTime());
            } else {
                mDataList.get(currShowTimePos).setDiffTime(mDataList.get(currShowTimePos).getTime());
            }
        }
    }

    protected void addNewBean(List<LetterContentBean> beans) {
        // Goes through the adapter's own clear and addAll, so it needs the adapter built by
        // initAdapter and leaves diffTime markers untouched.
        mMultipleLayoutAdapter.clear();
        mMultipleLayoutAdapter.addAll(beans);
    }

    protected List<LetterContentBean> getBean() {
        return mDataList;
    }

    protected void initAdapter() {
        // The third argument reverses the layout, so index 0 is drawn at the bottom.
        linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, true);
        recyclerview.setLayoutManager(linearLayoutManager);
        recyclerview.setHasFixedSize(true);
        recyclerview.setItemAnimator(new DefaultItemAnimator());
        // The adapter receives getBean(), the same list that addBean changes.
        mMultipleLayoutAdapter = new MultipleLayoutAdapter(getActivity(), initChildLayoutId(), getBean());
        recyclerview.setAdapter(mMultipleLayoutAdapter);
    }

    @Override
    public void onDestroy() {
        mMultipleLayoutAdapter = null;
        super.onDestroy();
    }

    @Override
    public View getEmptyView(String text, @DrawableRes int iconRes) {
        if (emptyView != null) {
            return emptyView;
        }
        // The first inflated view is cached, so later calls ignore their text and icon; with empty
        // text, the layout's own defaults stay.
        emptyView = LayoutInflater.from(_mActivity).inflate(R.layout.layout_empty_view, null, false);
        if (!TextUtils.isEmpty(text)) {
            TextView textView = (TextView) emptyView.findViewById(R.id.tv_text);
            ImageView imageView = (ImageView) emptyView.findViewById(R.id.iv_empty);
            imageView.setImageResource(iconRes);
            textView.setText(text);
        }
        return emptyView;
    }

    protected abstract void initCurrView(View view);

    @LayoutRes
    protected abstract int initChildLayoutId();

    protected abstract void initSetting();

    @Override
    protected abstract void initLogic();

    protected void initListener() {

    }

    public int getPage() {
        return mPage;
    }

    public void setPage(int mPage) {
        this.mPage = mPage;
    }

    /**
     * Lets each item pick its own row layout through childGetLayoutResId and passes binding to
     * childOnUpdate.
     */
    public final class MultipleLayoutAdapter extends CommonRecyclerAdapter<LetterContentBean> {

        public MultipleLayoutAdapter(Context context, int layoutResId, List<LetterContentBean> data) {
            super(context, layoutResId, data);
        }

        @Override
        public int getItemCount() {
            return super.getItemCount();
        }

        @Override
        public int getLayoutResId(LetterContentBean item) {
            return childGetLayoutResId(item);
        }

        @Override
        public void onUpdate(BaseAdapterHelper helper, LetterContentBean item, int position) {
            childOnUpdate(helper, item, position);
        }
    }

    /**
     * Returns the row layout resource for one item; the adapter asks once per item.
     */
    protected abstract int childGetLayoutResId(LetterContentBean item);

    protected abstract void childOnUpdate(BaseAdapterHelper helper, LetterContentBean item, int position);
}
