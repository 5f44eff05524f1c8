/*
 * Lets the user tick songs and add them to a song sheet whose id arrives as the "id" extra on the
 * host activity's intent. With no keyword the list shows recently played songs from the local
 * database, newest row last-in first-shown; with a keyword, initData fetches "playList" results
 * from the server. Checkbox states live in the static isSelected map keyed by list position, and
 * initAdapter rebuilds the map whenever the list contents are replaced. The toolbar's complete
 * action joins the ticked ids with commas and sends them with "songSheetMusicAdd", closing the
 * activity on success.
 */
package com.galdavik.mychild_tw.fragment.fm;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.reflect.TypeToken;
import com.galdavik.lib.base.BaseMvpFragment;
import com.galdavik.lib.base.BaseMyQuickAdapter;
import com.galdavik.lib.base.BaseViewHolder;
import com.galdavik.lib.bean.TemporaryMusicBean;
import com.galdavik.lib.entity.BaseEventBusBean;
import com.galdavik.lib.request.HttpClient;
import com.galdavik.lib.util.ToastUtils;
import com.galdavik.lib.view.GlideRoundTransform;
import com.galdavik.lib.volley.MyRequest;
import com.galdavik.mychild_tw.R;
import com.galdavik.mychild_tw.db.entity.RecentPlayMusicInfo;
import com.galdavik.mychild_tw.db.operation.RecentPlayMusicOperation;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AddMusicFragment extends BaseMvpFragment implements TextView.OnEditorActionListener, View.OnClickListener, OnRefreshLoadmoreListener {
    public static final String TAG="AddMusicFragment";
    private TextView tv_toolbar_right;
    private SmartRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private List<TemporaryMusicBean> addMusicList = new ArrayList<>();
    private AddMusicAdapter addMusicAdapter;
    /**
     * Maps each list position to its ticked state; it is static, so all instances share it, and it
     * is null until the first adapter is constructed.
     */
    private static HashMap<Integer, Boolean> isSelected;
    /**
     * Target song sheet id, read from the activity intent; it is sent unchanged in the add
     * request.
     */
    private String musicFileId = "";
    private int page = 0;
    private EditText mEtSearch;
    private TextView mTvSearch;
    private LinearLayout line_empty_view;
    private TextView mTvNoData;
    /**
     * Null or empty selects the local recent-play list; anything else triggers a server search.
     */
    private String keyword;
    private TextView tvRecent;
    private RequestQueue requestQueue;

    public static AddMusicFragment newInstance() {
        Bundle args = new Bundle();
        AddMusicFragment fragment = new AddMusicFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public boolean openEventBus() {
        return true;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.ac_add_music;
    }

    @Override
    public void initPresenter() {

    }

    @Override
    protected void getBundleExtras(Bundle bundle) {

    }

    @Override
    protected void initView(View view) {
        // Taken from the host activity's intent rather than from the fragment's arguments.
        musicFileId = _mActivity.getIntent().getStringExtra("id");

        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        recyclerView = view.findViewById(R.id.recyclerView);
        mEtSearch = (EditText) rootView.findViewById(R.id.edit_search);
        mEtSearch.setHint(getString(R.string.search_story_tips));
        mTvSearch = (TextView) rootView.findViewById(R.id.tv_search);
        line_empty_view = rootView.findViewById(R.id.line_empty_view);
        mTvNoData = rootView.findViewById(R.id.tv_no_data_tip);
        mTvNoData.setText(getString(R.string.no_data));
        tvRecent = (TextView)rootView.findViewById(R.id.tv_recent);
        listenerEvent();
        // Listeners are attached first because autoRefresh fires onRefresh, which with no keyword
        // yet fills the list from the recent-play records.
        swipeRefreshLayout.autoRefresh();
    }
    private void listenerEvent(){

        swipeRefreshLayout.setOnRefreshLoadmoreListener(this);
        mTvSearch.setOnClickListener(this);
        mEtSearch.setOnEditorActionListener(this);

    }

    private void initAdapter() {

        if (addMusicAdapter == null) {
            // Response callbacks can arrive after the fragment is detached; without an activity
            // there is nothing to build the adapter with.
            if (_mActivity == null)
                return;
            emptyView(addMusicList.size()<=0);
            recyclerView.setLayoutManager(new LinearLayoutManager(_mActivity));
            //添加Android自带的分割线
            recyclerView.addItemDecoration(new DividerItemDecoration(_mActivity, DividerItemDecoration.VERTICAL));
            // The adapter's constructor creates a fresh isSelected with a false entry for each
            // item present at that moment.
            addMusicAdapter = new AddMusicAdapter(initItemLayout(), addMusicList);
            recyclerView.setAdapter(addMusicAdapter);
        } else {
            emptyView(addMusicList.size()<=0);
            // The list contents were just replaced, so the map is cleared and every position is
            // added as unchecked.
            isSelected.clear();
            // Because the map was just emptied, addMoreSelected starts at index 0; a new list of 4
            // songs yields keys 0 to 3, all false, so no ticks carry over.
            addMusicAdapter.addMoreSelected();
            addMusicAdapter.notifyDataSetChanged();
        }
    }

    private void emptyView(boolean empty) {
        line_empty_view.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    /**
     * Creates the Volley queue on first use and reuses it for later searches and the add request.
     */
    private RequestQueue getRequestQueue() {
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(_mActivity);
        return requestQueue;
    }

    @Override
    public void onDestroy() {
        // Stops the queue's dispatch threads so no queued request runs after the fragment is
        // destroyed.
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroy();
    }



    @Override
    protected void initLogic() {
        setTitle(R.string.add_music);
    }

    @Override
    protected void EventBean(BaseEventBusBean event) {

    }

    @Override
    public void initToolBar(){
        super.initToolBar();
        // The right-hand toolbar text is hidden and recoloured here; the complete action itself is
        // attached through setRightTitle.
        tv_toolbar_right = (TextView) getToolbar().getRootView().findViewById(R.id.tv_toolbar_right);
        tv_toolbar_right.setVisibility(View.GONE);
        tv_toolbar_right.setTextColor(ContextCompat.getColor(_mActivity, R.color.c_333333));
        setRightTitle(_mActivity.getResources().getString(R.string.complete),view->{
            // true means at least one song was ticked and the add request has already been sent;
            // false only shows a toast.
            if (addMusic() != false) {

            } else {
                ToastUtils.show(getString(R.string.selected));
            }
        });
        showBackButton(R.mipmap.icon_black_back,view->{
            _mActivity.finish();
        });
    }

    /**
     * Walks keys 0..size-1 of isSelected, which line up with addMusicList indices; if rows 0 and 2
     * with ids 7 and 9 are ticked, the string grows to ",7,9".
     */
    private boolean addMusic() {
        String musicIds = "";
        for (int i = 0; i < isSelected.size(); i++) {
            if (isSelected.get(i)) {
                musicIds = musicIds + "," + addMusicList.get(i).getId();
            }
        }
        // An empty string means nothing was ticked, so no request is made.
        if (musicIds.equals(""))
            return false;
        else {
            // Drops the leading comma, turning ",7,9" into "7,9".
            musicIds = musicIds.substring(0, 1).equals(",") ? musicIds.substring(1, musicIds.length()) : musicIds;
            addMusic(musicIds);
        }
        return true;
    }

    private void addMusic(String musicIds) {
        if (!progressDialog.isShowing())
            progressDialog.show();
        JSONObject json = new JSONObject();
        try {
            json.put("action", "songSheetMusicAdd");
            json.put("song_sheet_id", musicFileId);
            json.put("music_id", musicIds);
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtils.show(R.string.unknown_error);
            progressDialog.dismiss();
            return;
        }
        RequestQueue mQueue = getRequestQueue();

        // HttpClient.getUrlWithV2 turns the JSON into the request URL suffix, which is appended to
        // the base address.
        String request_string = HttpClient.HTTPREQUEST + HttpClient.getUrlWithV2(json);
        Log.e(TAG, "url=" + request_string);
        MyRequest request = new MyRequest(request_string, response -> {
            Log.e(TAG, "response=" + response);
            if (jsonHandlerUtils.getResultCode(response) == 200) {
                // getString needs the fragment to be attached, so the toast is skipped once it has
                // been detached; the activity still finishes.
                if (isAdded())
                    ToastUtils.show(getString(R.string.confirm_add_music));
                _mActivity.finish();
            } else {
                ToastUtils.show(jsonHandlerUtils.toDescription(response));
            }
            // The dialog is dismissed on both success and server error; the error branch dismisses
            // it separately.
            progressDialog.dismiss();
        }, error -> {
            ToastUtils.show(R.string.unknown_error);
            progressDialog.dismiss();
        });
        mQueue.add(request);
    }

    /**
     * Searches the server by keyword and replaces the whole list with the result; no page number
     * is sent.
     */
    private void initData() {
        JSONObject json = new JSONObject();
        try {
            json.put("action", "playList");
            // A null keyword is sent as an empty string.
            json.put("keyword", !TextUtils.isEmpty(keyword) ? keyword : "");
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtils.show(R.string.unknown_error);
            swipeRefreshLayout.finishRefresh(false);
            swipeRefreshLayout.finishLoadmore();
            return;
        }

        RequestQueue mQueue = getRequestQueue();
        String request_string = HttpClient.HTTPREQUEST + HttpClient.getUrlWithV2(json);
        Log.e(TAG, "url=" + request_string);
        MyRequest request = new MyRequest(request_string, response -> {
            Log.e(TAG, "response=" + response);
            if (jsonHandlerUtils.getResultCode(response) == 200) {
                JSONObject jsonObject = jsonHandlerUtils.toJsonObjectResult(response);
                String music_list = jsonObject.optString("music_list");
                List<TemporaryMusicBean> temporaryMusicBeans = gson.fromJson(music_list.toString(), new TypeToken<List<TemporaryMusicBean>>() {
                }.getType());
                // The recent label is shown only when there is no keyword, matching the local-list
                // mode.
                if (TextUtils.isEmpty(keyword)) {
                    tvRecent.setVisibility(View.VISIBLE);
                } else {
                    tvRecent.setVisibility(View.GONE);
                }

                // Replacing the contents in place keeps the adapter bound to the same list object,
                // and initAdapter then resets the tick map.
                addMusicList.clear();
                addMusicList.addAll(temporaryMusicBeans);
                initAdapter();
            } else {
                ToastUtils.show(jsonHandlerUtils.toDescription(response));
            }
            // Both indicators are closed because this load can start from a pull-down refresh or
            // from a search.
            swipeRefreshLayout.finishRefresh();
            swipeRefreshLayout.finishLoadmore();
        }, error -> {
            ToastUtils.show(R.string.unknown_error);
            swipeRefreshLayout.finishRefresh(false);
            swipeRefreshLayout.finishLoadmore();
        });
        mQueue.add(request);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_search:
                //执行搜索
                keyword = mEtSearch.getText().toString();
                if (TextUtils.isEmpty(keyword)) {
                    List<RecentPlayMusicInfo> recentPlayMusicList = RecentPlayMusicOperation.queryMusicList();
                    List<TemporaryMusicBean> mList = new ArrayList<>();

                    // Reads the records backwards so the last stored row is shown first, for
                    // example stored A, B, C appear as C, B, A; each one is copied into a
                    // TemporaryMusicBean so the adapter handles a single type.
                    for (int i = recentPlayMusicList.size()-1; i >=0; i--) {
                        TemporaryMusicBean temporaryMusicBean = new TemporaryMusicBean();
                        RecentPlayMusicInfo recentPlayMusicInfo = recentPlayMusicList.get(i);
                        temporaryMusicBean.setId(recentPlayMusicInfo.getId());
                        temporaryMusicBean.setName(recentPlayMusicInfo.getName());
                        temporaryMusicBean.setMusic_path(recentPlayMusicInfo.getMusic_path());
                        temporaryMusicBean.setIs_sheet(recentPlayMusicInfo.getIs_sheet());
                        temporaryMusicBean.setType_name(recentPlayMusicInfo.getType_name());
                        temporaryMusicBean.setImage_path(recentPlayMusicInfo.getImage_path());
                        mList.add(temporaryMusicBean);
                    }

                    // No network request runs on this path, so the indicators are closed right
                    // away.
                    swipeRefreshLayout.finishRefresh();
                    swipeRefreshLayout.finishLoadmore();
                    addMusicList.clear();
                    addMusicList.addAll(mList);
                    initAdapter();
                } else {
                    initData();
                }
                break;
        }
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        page = 0;
        // Clears any no-more-data state left on the layout before reloading.
        refreshLayout.resetNoMoreData();
        if (TextUtils.isEmpty(keyword)) {
            List<RecentPlayMusicInfo> recentPlayMusicList = RecentPlayMusicOperation.queryMusicList();
            List<TemporaryMusicBean> mList = new ArrayList<>();

            for (int i = recentPlayMusicList.size()-1; i >=0; i--) {
                TemporaryMusicBean temporaryMusicBean = new TemporaryMusicBean();
                RecentPlayMusicInfo recentPlayMusicInfo = recentPlayMusicList.get(i);
                temporaryMusicBean.setId(recentPlayMusicInfo.getId());
                temporaryMusicBean.setName(recentPlayMusicInfo.getName());
                temporaryMusicBean.setMusic_path(recentPlayMusicInfo.getMusic_path());
                temporaryMusicBean.setIs_sheet(recentPlayMusicInfo.getIs_sheet());
                temporaryMusicBean.setType_name(recentPlayMusicInfo.getType_name());
                temporaryMusicBean.setImage_path(recentPlayMusicInfo.getImage_path());
                mList.add(temporaryMusicBean);
            }

            swipeRefreshLayout.finishRefresh();
            swipeRefreshLayout.finishLoadmore();
            addMusicList.clear();
            addMusicList.addAll(mList);
            initAdapter();
        } else {
            initData();
        }
    }

    @Override
    public void onLoadmore(RefreshLayout refreshLayout) {
       // The list is not paged, so load-more only closes its indicator.
       refreshLayout.finishLoadmore();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the keyboard search action is handled; others return false so the default editor
        // handling still applies.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            /*隐藏软键盘*/
            InputMethodManager imm = (InputMethodManager)mEtSearch.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(_mActivity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            // The keyword is trimmed, so blank input is caught by the check below and only shows a
            // tip.
            keyword = mEtSearch.getText().toString().trim();

            if (keyword.equals("")) {
                ToastUtils.show(R.string.input_tips);
                return true;
            }
            if (TextUtils.isEmpty(keyword)) {
                List<RecentPlayMusicInfo> recentPlayMusicList = RecentPlayMusicOperation.queryMusicList();
                List<TemporaryMusicBean> mList = new ArrayList<>();

                for (int i = recentPlayMusicList.size()-1; i >=0; i--) {
                    TemporaryMusicBean temporaryMusicBean = new TemporaryMusicBean();
                    RecentPlayMusicInfo recentPlayMusicInfo = recentPlayMusicList.get(i);
                    temporaryMusicBean.setId(recentPlayMusicInfo.getId());
                    temporaryMusicBean.setName(recentPlayMusicInfo.getName());
                    temporaryMusicBean.setMusic_path(recentPlayMusicInfo.getMusic_path());
                    temporaryMusicBean.setIs_sheet(recentPlayMusicInfo.getIs_sheet());
                    temporaryMusicBean.setType_name(recentPlayMusicInfo.getType_name());
                    temporaryMusicBean.setImage_path(recentPlayMusicInfo.getImage_path());
                    mList.add(temporaryMusicBean);
                }

                swipeRefreshLayout.finishRefresh();
                swipeRefreshLayout.finishLoadmore();
                addMusicList.clear();
                addMusicList.addAll(mList);
                initAdapter();
            } else {
                initData();
            }
            // Returning true marks the search action as consumed.
            return true;
        }
        return false;
    }

    private int initItemLayout() {
        return R.layout.item_add_music;
    }

    @Override
    public int getToolBarResId() {
        return R.layout.layout_common_toolbar;
    }

    @Override
    public boolean showToolBar() {
        return true;
    }

    /**
     * Inner adapter that reads the outer addMusicList and the static isSelected map, so it must be
     * used only with this fragment's list.
     */
    class AddMusicAdapter extends BaseMyQuickAdapter<TemporaryMusicBean, BaseViewHolder> {
        public AddMusicAdapter(int layoutResId, List<TemporaryMusicBean> data) {
            super(layoutResId, data);
            // Each new adapter replaces the shared map, discarding any ticks held in the previous
            // one.
            isSelected = new HashMap<>();
            initIsSelected();
        }

        // 初始化数据
        public void initIsSelected() {
            for (int i = 0; i < addMusicList.size(); i++) {
                getIsSelected().put(i, false); // 默认全部未选中
            }
        }

        // 为新增的数据补充选中状态
        private void addMoreSelected() {
            // Starts at the map's current size, so only positions without an entry are added; a
            // map of 10 and a list of 15 gain keys 10 to 14.
            for (int i = getIsSelected().size(); i < addMusicList.size(); i++) {
                getIsSelected().put(i, false); // 默认全部为未选中
            }
        }

        public HashMap<Integer, Boolean> getIsSelected() {
            return isSelected;
        }

        @Override
        protected void convert(BaseViewHolder helper, TemporaryMusicBean item, int postion) {
            final AppCompatCheckBox checkBox = (AppCompatCheckBox) helper.getView(R.id.checkbox);
            ImageView ivImg = (ImageView) helper.getView(R.id.iv_img);
            // Image loading is skipped while the activity is finishing.
            if (!_mActivity.isFinishing()) {
                RequestOptions requestOptions = new RequestOptions().centerCrop().transform(new GlideRoundTransform(_mActivity,4));
                Glide.with(_mActivity)
                        .load(item.getImage_path())
                        .apply(requestOptions)
                        .into(ivImg);
            }
            helper.setText(R.id.tv_type, item.getType_name());
            // The old listener is removed before setChecked, or a recycled row's listener would
            // write this row's state under its earlier position.
            checkBox.setOnCheckedChangeListener(null);
            // Assumes the map holds a key for every position shown; the unboxed Boolean throws if
            // it is missing.
            checkBox.setChecked(getIsSelected().get(postion));
            checkBox.setVisibility(View.VISIBLE);
            helper.setText(R.id.tv_name, item.getName());

            // Writes every tick change straight back into the map under this row's position, where
            // addMusic reads it later.
            checkBox.setOnCheckedChangeListener((buttonView, is) -> {
                isSelected.put(postion, is);
            });
        }
    }

    @Override
    protected void immersionInit() {
    }

}
