/*
 * Base for fragments that show items of type D in a vertical RecyclerView and can ask the server
 * to delete comments. initView wires the list and adapter, then calls the subclass hooks in a
 * fixed order, and the inner ListAdapter hands each row to the abstract MyHolder for binding.
 * delComment queues a JSON request on a Volley queue created on first use, which onDestroy stops.
 */
package com.galdavik.mychild.basefragment;

import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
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

public abstract class BaseMyCommentFragment<T extends BasePresenter, E extends BaseModel, D> extends BaseMvpFragment<T, E> {

	protected RecyclerView mRecyclerView;
	protected View emptyView;
	/**
	 * Page counter for subclass paging, starting at 0 and kept only through getPage and setPage.
	 */
	private int mPage = 0;
	protected LinearLayoutManager linearLayoutManager;
	protected List<MyCommentBean> mMyCommentBeanList = new ArrayList<>();
	protected BaseMyCommentFragment<T, E, D>.ListAdapter mAdapter;
	/**
	 * Created by the first delComment call and reused afterwards; onDestroy stops and clears it.
	 */
	private RequestQueue mRequestQueue;

	@Override
	protected void initView(View view) {
		// Fails fast when the subclass reports layout resource 0, before any view lookup.
		if (getLayoutResource() == 0) {
			throw new RuntimeException("layoutResId is null!");
		}
		mRecyclerView = (RecyclerView) view.findViewById(R.id.base_list);
		// The adapter starts on an empty list and already exists when initSetting runs, but the
		// layout manager and adapter are attached only afterwards.
		mAdapter = new ListAdapter(initItemLayout(), new ArrayList<D>());
		initSetting();
		linearLayoutManager = new LinearLayoutManager(getContext());
		mRecyclerView.setLayoutManager(linearLayoutManager);
		mRecyclerView.setAdapter(mAdapter);
		// initLogic runs after the adapter is attached so data it loads can be shown, and
		// initListener comes last.
		initLogic();
		initListener();
	}

	@Override
	public void onDestroy() {
		mAdapter = null;
		// Stopping the queue halts its dispatchers, so queued delete requests are no longer
		// processed once the fragment is destroyed.
		if (mRequestQueue != null) {
			mRequestQueue.stop();
			mRequestQueue = null;
		}
		super.onDestroy();
	}

	protected int getPage() {
		return mPage;
	}

	protected void setPage(int mPage) {
		this.mPage = mPage;
	}

	/**
	 * 初始设置
	 */
	protected  abstract void initSetting();

	/**
	 * item布局
	 */
	@LayoutRes
	protected  abstract int initItemLayout();

	/**
	 * 设置数据
	 */
	@Override
	protected  abstract void initLogic();

	protected void initListener(){

	}

	@Override
	public View getEmptyView(String text, @DrawableRes int iconRes) {
		// The first inflated view is cached, so later calls return it and ignore their text and
		// icon; with empty text, the layout's own defaults stay.
		if (emptyView != null) {
			return emptyView;
		}
		emptyView = LayoutInflater.from(_mActivity).inflate(R.layout.layout_empty_view, null, false);
		if (!TextUtils.isEmpty(text)) {
			TextView textView = (TextView) emptyView.findViewById(R.id.tv_text);
			ImageView imageView = (ImageView) emptyView.findViewById(R.id.iv_empty);
			imageView.setImageResource(iconRes);
			textView.setText(text);
		}
		return emptyView;
	}

	/**
	 * <pre>
	 *     删除评论
	 * </pre>
	 */
	protected void delComment(int position, String type,String commentIds) {

		JSONObject object = new JSONObject();
		try {
			object.put("action", "myCommentDel");
			object.put("type", type);
			object.put("works_comment_ids", commentIds);
		} catch (JSONException e1) {
			e1.printStackTrace();
			return;
		}
		//生成请求队列
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(getActivity());
		}
		// The JSON payload is encoded by HttpClient.getUrlWithV2 and appended as the param query
		// value.
		String url = "http://app-server.example/?version=v2&param=" + HttpClient.getUrlWithV2(object);
		Log.e("BaseMyComment","url="+url);
		final MyRequest request = new MyRequest(url, null, null);
		mRequestQueue.add(request);
	}

	/**
	 * Called by ListAdapter.convert for each bound row with the item and its position.
	 */
	protected abstract void  MyHolder(BaseViewHolder holder,D bean,int position);

	public class ListAdapter extends BaseMyQuickAdapter<D, BaseViewHolder> {
		public ListAdapter(@LayoutRes int layoutResId, List<D> data) {
			super(layoutResId, data);
		}

		@Override
		protected void convert(BaseViewHolder helper, D bean,int position) {
			MyHolder(helper, bean,position);
		}
	}
}
