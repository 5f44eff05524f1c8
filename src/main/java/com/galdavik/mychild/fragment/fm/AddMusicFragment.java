/*
 * Lists music items from a server, lets the user search and tick items, and then posts the ticked
 * ids to be added to the list whose id comes from the host intent's "id" extra. initView binds the
 * views and starts an auto refresh; onRefresh calls initData, which fetches a "playList" result
 * into addMusicList, and initAdapter then builds or redraws the adapter. Tick state sits in the
 * static isSelected map, keyed by row position, and every reload resets it. The toolbar's complete
 * action runs addMusic(), which joins the ticked ids and sends "songSheetMusicAdd"; success closes
 * the activity. One Volley queue is created lazily and stopped in onDestroy.
 */
package com.galdavik.mychild.fragment.fm;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.galdavik.mychild.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The same instance handles the search button click, the keyboard search action, and the
 * pull-to-refresh and load-more callbacks.
 */
public class AddMusicFragment extends BaseMvpFragment implements TextView.OnEditorActionListener,View.OnClickListener,OnRefreshLoadmoreListener {
    public static final String TAG = "AddMusicFragment";
    public static AddMusicFragment newInstance() {
        Bundle args = new Bundle();
        AddMusicFragment fragment = new AddMusicFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void EventBean(BaseEventBusBean bean) {

    }

    @Override
    protected void getBundleExtras(Bundle bundle) {

    }

    @Override
    protected int getLayoutRes() {
        return R.layout.ac_add_music;
    }

    @Override
    protected void initView(View view) {
        // Sent later as song_sheet_id; if the intent has no "id" extra, null replaces the empty
        // default.
        musicFileId=_mActivity.getIntent().getStringExtra("id");
        swipeRefreshLayout = (SmartRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        mEtSearch= (EditText) rootView.findViewById(R.id.edit_search);
        mEtSearch.setHint(getString(R.string.search_story_tips));
        mTvSearch= (TextView) rootView.findViewById(R.id.tv_search);
        line_empty_view= (LinearLayout) rootView.findViewById(R.id.line_empty_view);
        mTvNoData= (TextView) rootView.findViewById(R.id.tv_no_data_tip);
        mTvNoData.setText("暂无数据哦~~~");
        tvRecent= (TextView) rootView.findViewById(R.id.tv_recent);
        listenerEvent();
        // listenerEvent runs first, so the refresh started here reaches onRefresh and loads the
        // first unfiltered list.
        swipeRefreshLayout.autoRefresh();
    }

    private void listenerEvent() {
        swipeRefreshLayout.setOnRefreshLoadmoreListener(this);
        mTvSearch.setOnClickListener(this);
        mEtSearch.setOnEditorActionListener(this);
    }

    @Override
    public void initToolBar() {
        super.initToolBar();
        tv_toolbar_right = (TextView) getToolbar().getRootView().findViewById(R.id.tv_toolbar_right);
        tv_toolbar_right.setVisibility(View.GONE);
        tv_toolbar_right.setTextColor(ContextCompat.getColor(_mActivity, R.color.c_333333));
        // addMusic() returns false when no adapter exists yet or nothing is ticked, and the toast
        // is shown only in that case.
        setRightTitle(_mActivity.getResources().getString(R.string.complete),view ->{
            if(!addMusic()){
                ToastUtils.show(getString(R.string.selected));
            };
        } );
        showBackButton(R.mipmap.icon_black_back,view -> _mActivity.finish());
    }

    /**
     * Walks the rows up to the smaller of the map size and the list size and appends "," plus the
     * id of each ticked row. For example, rows 0 and 2 ticked with ids 5 and 9 give ",5,9", which
     * is sent as "5,9". Returns true only once a request has been started.
     */
    private boolean addMusic() {
        if (isSelected == null) {
            return false;
        }
        String musicIds="";
        for (int i = 0; i <isSelected.size() && i < addMusicList.size(); i++) {
            if (isSelected.get(i)){
                musicIds=musicIds+","+addMusicList.get(i).getId();
            }
        }
        if (musicIds.equals("")){
            return false;
        }else{
            // Every append begins with a comma, so this always removes the first character before
            // sending.
            addMusic(musicIds.substring(0, 1).equals(",")?musicIds.substring(1, musicIds.length()):musicIds);
            return true;
        }


    }

    @Override
    protected void initLogic() {
        setTitle(R.string.add_music);
    }

    @Override
    public void initPresenter() {

    }

    /**
     * 请求添加编辑
     */
    private void addMusic(String musicIds) {
        // The dialog is only shown if it is not already visible, so a repeated tap does not show
        // it twice.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        JSONObject urlJo = new JSONObject();
        try {
            urlJo.put("action", "songSheetMusicAdd");
            urlJo.put("song_sheet_id",musicFileId);
            urlJo.put("music_id",musicIds);
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtils.show(R.string.unknown_error);
            progressDialog.dismiss();
            return;
        }
        RequestQueue requestQueue = getRequestQueue();
        // The JSON parameters go through HttpClient.getUrlWithV2 and become the value of the param
        // query field.
        String url = "http://api.example/?version=v2" + "&param=" + HttpClient.getUrlWithV2(urlJo);
        Log.e(TAG, "url=" + url);
        MyRequest stringRequest = new MyRequest(url, response -> {
            Log.e(TAG, "response=" + response);
            // A result code of 200 means success. The toast needs isAdded() because getString on a
            // detached fragment throws IllegalStateException. The activity then finishes.
            if (jsonHandlerUtils.getResultCode(response) == 200) {
                if (isAdded()) {
                    ToastUtils.show(getString(R.string.confirm_add_music));
                }
                _mActivity.finish();
                progressDialog.dismiss();
            } else {
                // On failure the server's description is shown and the screen stays open, so the
                // user can press complete again.
                ToastUtils.show(jsonHandlerUtils.toDescription(response));
                progressDialog.dismiss();
            }
        }, error -> {
            ToastUtils.show(R.string.unknown_error);
            progressDialog.dismiss();
        });
        requestQueue.add(stringRequest);
    }
    /**
     * On the first call this sets up the layout manager, the single divider and the adapter, whose
     * constructor creates a fresh selection map. On later calls it only resets every tick to false
     * and redraws, so dividers do not stack. Nothing is built while _mActivity is null.
     */
    private void initAdapter(){
        if(addMusicAdapter==null){
            if(_mActivity==null){
                return;
            }
            // The empty-state view is shown exactly when the loaded list has no rows.
            emptyView(addMusicList.size() > 0 ? false : true);
            recyclerView.setLayoutManager(new LinearLayoutManager(_mActivity));
            recyclerView.addItemDecoration(new DividerItemDecoration(_mActivity, DividerItemDecoration.VERTICAL));
            addMusicAdapter = new AddMusicAdapter(initItemLayout(), addMusicList);
            recyclerView.setAdapter(addMusicAdapter);
        }else{
            emptyView(addMusicList.size() > 0 ? false : true);
            addMusicAdapter.initIsSelected();
            addMusicAdapter.notifyDataSetChanged();
        }
    }
    private void emptyView(boolean show) {
        line_empty_view.setVisibility(show ? View.VISIBLE : View.GONE);
    }
    @Override
    protected void immersionInit() {

    }

    /**
     * 请求播放列表
     */
    private void initData() {
        // The keyword is sent as "" when it is null or empty, which asks for the unfiltered list.
        JSONObject urlJo = new JSONObject();
        try {
            urlJo.put("action", "playList");
            urlJo.put("keyword", !TextUtils.isEmpty(keyword)?keyword:"");
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtils.show(R.string.unknown_error);
            swipeRefreshLayout.finishRefresh(false);
            swipeRefreshLayout.finishLoadmore();
            return;
        }
        // Every path here closes the dialog with hide(), while addMusic uses dismiss(). Both
        // finishRefresh and finishLoadmore run on every outcome so the pull indicator stops.
        progressDialog.show();
        RequestQueue requestQueue = getRequestQueue();
        String url = "http://api.example/?version=v2" + "&param=" + HttpClient.getUrlWithV2(urlJo);
        Log.e(TAG, "url=" + url);
        MyRequest stringRequest = new MyRequest(url, response -> {
            Log.e(TAG, "response=" + response);
            if (jsonHandlerUtils.getResultCode(response) == 200) {
                JSONObject jsonObject = jsonHandlerUtils.toJsonObjectResult(response);
                jsonObject.optString("count");
                String music_list=jsonObject.optString("music_list");
                // music_list is parsed as a JSON array of TemporaryMusicBean.
                List<TemporaryMusicBean>temporaryMusicBeanList=gson.fromJson(music_list.toString(), new TypeToken<List<TemporaryMusicBean>>() {
                }.getType());
                // The recent label appears only for the unfiltered list and is hidden while search
                // results are shown.
                if(TextUtils.isEmpty(keyword)){
                    tvRecent.setVisibility(View.VISIBLE);
                }else{
                    tvRecent.setVisibility(View.GONE);
                }
                // The same list instance that was handed to the adapter is refilled in place, so
                // the redraw in initAdapter shows the new rows.
                addMusicList.clear();
                addMusicList.addAll(temporaryMusicBeanList);
                initAdapter();
                progressDialog.hide();
            } else {
                ToastUtils.show(jsonHandlerUtils.toDescription(response));
                progressDialog.hide();
            }
            swipeRefreshLayout.finishRefresh();
            swipeRefreshLayout.finishLoadmore();
        }, error -> {
            ToastUtils.show(R.string.unknown_error);
            // Passing false marks the refresh as failed rather than successful.
            swipeRefreshLayout.finishRefresh(false);
            swipeRefreshLayout.finishLoadmore();
            progressDialog.hide();
        });
        requestQueue.add(stringRequest);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_search:
                // Unlike the keyboard action, this takes the text untrimmed and allows it to be
                // empty; empty text reloads the unfiltered list.
                keyword=mEtSearch.getText().toString();
                initData();
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the keyboard's search action is consumed. Returning false for any other action
        // leaves it to default handling.
        if ( actionId==EditorInfo.IME_ACTION_SEARCH ) {
            ((InputMethodManager) mEtSearch.getContext().getSystemService(_mActivity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(_mActivity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            keyword = mEtSearch.getText().toString().trim();
            // A blank keyword after trimming shows a tip and sends no request, but still returns
            // true so the action counts as handled.
            if (keyword.equals("")) {
                ToastUtils.show(R.string.input_tips);
                return true;
            }

            initData();
            return true;
        }
        return false;
    }
    @Override
    public boolean openEventBus() {
        return true;
    }

    @Override
    public int getToolBarResId() {
        return R.layout.layout_common_toolbar;
    }

    @Override
    public boolean showToolBar() {
        return true;
    }
    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        // Setting page to 0 is the only use of page in this class. resetNoMoreData clears the
        // no-more flag before the full list is reloaded.
        page = 0;
        refreshlayout.resetNoMoreData();
        initData();
    }

    @Override
    public void onLoadmore(RefreshLayout refreshlayout) {
        // The whole list arrives in one response, so load-more ends at once without a request.
        refreshlayout.finishLoadmore();
    }

    /**
     * Both requests share this one queue. After onDestroy nulls it, a later call would build a new
     * queue.
     */
    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(_mActivity);
        }
        return requestQueue;
    }

    @Override
    public void onDestroy() {
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroy();
    }
    /**
     * The map is static, so it is shared by every instance and outlives the fragment. It maps row
     * position to ticked state and is replaced whenever an adapter is constructed.
     */
    private static HashMap<Integer, Boolean> isSelected;
    private SmartRefreshLayout swipeRefreshLayout;
    private TextView mTvNoData,tvRecent;
    private RecyclerView recyclerView;
    private AddMusicAdapter addMusicAdapter;
    private List<TemporaryMusicBean> addMusicList = new ArrayList<>();
    private TextView tv_toolbar_right;
    private EditText mEtSearch;
    private TextView mTvSearch;
    private LinearLayout line_empty_view;
    /**
     * Null until the first search; initData sends "" in that case.
     */
    private String keyword;
    private String musicFileId="";
    private int page=0;
    private RequestQueue requestQueue;

    class AddMusicAdapter extends BaseMyQuickAdapter<TemporaryMusicBean, BaseViewHolder> {
        public AddMusicAdapter(@LayoutRes int layoutResId, @Nullable List<TemporaryMusicBean> data) {
            super(layoutResId, data);
            // Replaces the shared map before any row binds, then marks every current row as
            // unticked.
            isSelected = new HashMap<>();
            initIsSelected();
        }

        public void initIsSelected() {
            for (int i = 0; i <addMusicList.size(); i++) {
                getIsSelected().put(i, false);
            }
        }
        private void addMoreSelected(){
            // Adds false entries only for positions past the current map size; for example, a map
            // of 10 with 15 rows gains keys 10 to 14.
            for (int i = getIsSelected().size(); i <addMusicList.size();i++) {
                getIsSelected().put(i, false);
            }
        }

        public HashMap<Integer, Boolean> getIsSelected() {
            return isSelected;
        }
        @Override
        protected void convert(BaseViewHolder helper, TemporaryMusicBean item, int position) {
            AppCompatCheckBox appCompatCheckBox = helper.getView(R.id.checkbox);
            ImageView iv_img=helper.getView(R.id.iv_img);
            if(!_mActivity.isFinishing()) {
                //圆角图片展示处理。
                RequestOptions myOptions = new RequestOptions().centerCrop().transform(new GlideRoundTransform(_mActivity, 4));
                Glide.with(_mActivity).load(item.getImage_path()).apply(myOptions).into(iv_img);
            }
            helper.setText(R.id.tv_type, item.getType_name());
            // The old listener is removed before setChecked, so on a recycled view the restored
            // state is not written back under the previous row's position.
            appCompatCheckBox.setOnCheckedChangeListener(null);
            if (position < addMusicList.size()) {
                // The stored tick for this position is restored; initIsSelected has put a key for
                // every row of the current list.
                appCompatCheckBox.setChecked(isSelected.get(position));
                appCompatCheckBox.setVisibility(View.VISIBLE);
            }
            // The add mark and audio icon are set by whether is_sheet and is_explain equal "1".
            helper.setGone(R.id.iv_add_mark, item.getIs_sheet().equals("1") ? true : false);
            helper.setGone(R.id.iv_audio, item.getIs_explain().equals("1") ? true : false);
            helper.setText(R.id.tv_name, item.getName());
            // The listener captures this bind's position, so ticks are stored by row index rather
            // than item id, and the next reload clears them.
            appCompatCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                isSelected.put(position, isChecked);
            });
        }
    }
    /**
     * Layout inflated for each row of the adapter.
     */
    @LayoutRes
    private int initItemLayout(){
        return R.layout.item_add_music;

    }
}
