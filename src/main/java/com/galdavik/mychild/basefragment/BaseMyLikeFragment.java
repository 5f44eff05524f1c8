/*
 * Gives list fragments a shared setup in which a generic ListAdapter over BaseMyQuickAdapter hands
 * each row to the subclass hook MyHolder, while the subclass supplies the item layout, settings
 * and logic. initView creates the adapter with an empty list, runs initSetting, attaches a
 * vertical LinearLayoutManager and the adapter, then runs initLogic and initListener. delLike
 * sends a myLikeDel request through a Volley queue created on first use, and onDestroy stops that
 * queue and drops the adapter. A page counter and a cached empty view are kept for subclasses.
 */
package com.galdavik.mychild.basefragment;

import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.galdavik.lib.basemvp.BaseModel;
import com.galdavik.lib.base.BaseMvpFragment;
import com.galdavik.lib.base.BaseMyQuickAdapter;
import com.galdavik.lib.basemvp.BasePresenter;
import com.galdavik.lib.base.BaseViewHolder;
import com.galdavik.lib.bean.MyCommentBean;
import com.galdavik.lib.request.HttpClient;
import com.galdavik.lib.volley.MyRequest;
import com.galdavik.mychild.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseMyLikeFragment<T extends BasePresenter, E extends BaseModel, D> extends BaseMvpFragment<T, E> {
    protected RecyclerView mRecyclerView;

    protected BaseMyLikeFragment<T, E, D>.ListAdapter mAdapter;

    protected LinearLayoutManager linearLayoutManager;

    protected View emptyView;

    /**
     * Page counter starting at 0; it is only stored and returned here.
     */
    private int mPage = 0;

    /**
     * Open to subclasses; nothing in this class reads or fills it.
     */
    protected List<MyCommentBean> mMyCommentBeanList = new ArrayList<>();

    /**
     * Created on the first delLike call and stopped in onDestroy.
     */
    private RequestQueue mLikeQueue;

    @Override
    protected void initView(View view) {
        if (getLayoutResource() == 0) {
            throw new RuntimeException("layoutResId is null!");
        }
        mRecyclerView = view.findViewById(R.id.base_list);
        // The adapter exists before initSetting runs, but it is attached to the list only after
        // that.
        mAdapter = new ListAdapter(initItemLayout(), new ArrayList<>());
        initSetting();
        linearLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
        initLogic();
        initListener();
    }

    /**
     * Empty hook run last in initView, after the adapter and layout manager are in place.
     */
    protected void initListener() {
    }


    protected int getPage() {
        return mPage;
    }

    protected void setPage(int page) {
        this.mPage = page;
    }

    @LayoutRes
    protected abstract int initItemLayout();

    protected abstract void MyHolder(BaseViewHolder helper, D item, int position);


    @Override
    protected abstract void initLogic();

    protected abstract void initSetting();

    /**
     * 自定义adapter
     */
    public class ListAdapter extends BaseMyQuickAdapter<D, BaseViewHolder> {

        public ListAdapter(int layoutResId, List<D> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, D item, int position) {
            // Every row is bound by the subclass through MyHolder.
            MyHolder(helper, item, position);
        }
    }

    @Override
    public void onDestroy() {
        mAdapter = null;
        // Stopping halts the queue's dispatchers, and clearing the field lets a later delLike
        // build a new queue.
        if (mLikeQueue != null) {
            mLikeQueue.stop();
            mLikeQueue = null;
        }
        super.onDestroy();
    }

    @Override
    public View getEmptyView(String title, @DrawableRes int iconRes) {
        if (emptyView != null) {
            return emptyView;
        }
        emptyView = LayoutInflater.from(_mActivity).inflate(R.layout.layout_empty_view, null, false);
        TextView tvEmpty = emptyView.findViewById(R.id.tv_text);
        ImageView imgEmpty = emptyView.findViewById(R.id.iv_empty);
        if (!TextUtils.isEmpty(title)) {
            imgEmpty.setImageResource(iconRes);
            tvEmpty.setText(title);
        }
        return emptyView;
    }

    /**
     * Returns before sending anything if the parameters cannot be built. All calls share one
     * request queue, and no result is handled here.
     */
    protected void delLike(int position, String type, String works_like_ids) {
        JSONObject paramsPaht = new JSONObject();
        try {
            paramsPaht.put("action", "myLikeDel");
            paramsPaht.put("type", type);
            paramsPaht.put("works_like_ids", works_like_ids);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        // Built from the application context, which getActivity() supplies, so the fragment must
        // be attached at this point.
        if (mLikeQueue == null) {
            mLikeQueue = Volley.newRequestQueue(getActivity().getApplicationContext());
        }
        // HttpClient.getUrlWithV2 turns the JSON parameters into the value of the param query
        // field.
        String url = "http://api.kids-app.example/?version=v2&param=" + HttpClient.getUrlWithV2(paramsPaht);
        // Both listeners are null, so the response and any error are dropped.
        mLikeQueue.add(new MyRequest(url, null, null));
    }

}
