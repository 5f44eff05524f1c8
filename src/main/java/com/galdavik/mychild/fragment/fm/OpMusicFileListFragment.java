/*
 * Lets the user pick a song sheet to add one music item to, or create a new sheet, using three
 * Volley requests that go through one queue. Pulling to refresh, which initView also starts
 * automatically, clears the list and calls initData. Its success callback fills musicFileBeanList,
 * builds or refreshes the adapter and updates the count label. Tapping the add label toggles an
 * inline name editor and a toolbar action; that action sends the new name and, on success,
 * triggers another refresh. Tapping a row sends that sheet's id with the intent's music id and
 * finishes the activity on a 200 result.
 */
package com.galdavik.mychild.fragment.fm;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.gson.reflect.TypeToken;
import com.galdavik.lib.base.BaseMvpFragment;
import com.galdavik.lib.base.BaseMyQuickAdapter;
import com.galdavik.lib.base.BaseViewHolder;
import com.galdavik.lib.bean.MusicFileBean;
import com.galdavik.lib.entity.BaseEventBusBean;
import com.galdavik.lib.manage.UserManage;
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

public class OpMusicFileListFragment extends BaseMvpFragment implements View.OnClickListener, OnRefreshListener {
    public static final String TAG = "OpMusicFileListFragment";
    private SmartRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    /**
     * Backing list for the adapter. It is never reassigned; it is only cleared in onRefresh and
     * appended to in initData.
     */
    private List<MusicFileBean> musicFileBeanList = new ArrayList<>();
    private TextView tv_music_file_num,tv_add_music_file,tv_toolbar_right;
    private LinearLayout line_add_music_file_view;
    private EditText et_add_music_file;
    /**
     * True while the add-sheet editor is shown. Only setAddMusicFileViewStatus flips it, and
     * initAdapter resets it to false. It decides whether the back button closes the editor or
     * finishes the activity.
     */
    private boolean isAddStatus = false;
    private MusicFileListAdapter musicFileListAdapter;
    private RequestQueue requestQueue;

    /**
     * Id of the music item to add to a sheet; initView replaces it with the host intent's music_id
     * extra.
     */
    private String musicId = "0";
    /**
     * Upper limit shown in the count label; each successful list response overwrites it with
     * max_count.
     */
    private String maxCount = "10";

    /**
     * Arguments are left empty, because the inputs are read from the host activity's intent
     * instead.
     */
    public static OpMusicFileListFragment newInstance() {
        Bundle args = new Bundle();
        OpMusicFileListFragment fragment = new OpMusicFileListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.ac_op_music_file_list;
    }

    @Override
    public boolean showToolBar() {
        return true;
    }

    @Override
    public void initPresenter() {

    }

    /**
     * On the first successful load this sets up the layout manager, divider and adapter; on later
     * loads it only notifies the adapter, so the divider is not added twice. Either branch then
     * closes the add-sheet editor and restores the list title, which is how a successful create
     * returns the screen to list mode. If the fragment has no activity yet, it returns without
     * touching any view.
     */
    private void initAdapter(){
        if (musicFileListAdapter == null) {
            if (_mActivity == null){
                return;
            }
            recyclerView.setLayoutManager(new LinearLayoutManager(_mActivity));
            recyclerView.addItemDecoration(new DividerItemDecoration(_mActivity,DividerItemDecoration.VERTICAL));
            musicFileListAdapter = new MusicFileListAdapter(initItemLayout(), musicFileBeanList);
            recyclerView.setAdapter(musicFileListAdapter);
        } else {
            musicFileListAdapter.notifyDataSetChanged();
        }
        line_add_music_file_view.setVisibility(View.GONE);
        tv_toolbar_right.setVisibility(View.GONE);
        et_add_music_file.setText("");
        isAddStatus = false;
        setTitle(R.string.music_list);
    }

    @Override
    protected void initView(View view) {
        // Read before the first refresh, because addMusic later sends this value.
        musicId = _mActivity.getIntent().getStringExtra("music_id");
        swipeRefreshLayout = (SmartRefreshLayout)view.findViewById(R.id.swipeRefreshLayout);
        recyclerView = (RecyclerView)view.findViewById(R.id.recyclerView);
        tv_music_file_num = (TextView)view.findViewById(R.id.tv_music_file_num);
        tv_add_music_file = (TextView)view.findViewById(R.id.tv_add_music_file);
        line_add_music_file_view = (LinearLayout)view.findViewById(R.id.line_add_music_file_view);
        et_add_music_file = (EditText)view.findViewById(R.id.et_add_music_file);
        listenerEvent();
        // Fires onRefresh, which performs the first load.
        swipeRefreshLayout.autoRefresh();
    }

    private void initValue(){
        // Example: three sheets with max_count 10 give "3 / 10" followed by the unit suffix.
        tv_music_file_num.setText(musicFileBeanList.size() +" / "+maxCount+"个歌单");
    }

    private void listenerEvent(){
        swipeRefreshLayout.setOnRefreshListener(this);
        tv_music_file_num.setOnClickListener(this);
        tv_add_music_file.setOnClickListener(this);
    }



    @Override
    protected void initLogic() {
        setTitle(R.string.music_list);
    }

    @Override
    public int getToolBarResId() {
        return R.layout.layout_common_toolbar;
    }

    @Override
    public void initToolBar() {
        super.initToolBar();
        // The right-hand toolbar label is found through the toolbar's root view and stays hidden
        // until the editor opens.
        tv_toolbar_right = getToolbar().getRootView().findViewById(R.id.tv_toolbar_right);
        tv_toolbar_right.setVisibility(View.GONE);
        tv_toolbar_right.setTextColor(ContextCompat.getColor(_mActivity,R.color.c_333333));
        // Confirm action for the editor: it trims the input and rejects an empty name with a
        // toast. Otherwise it passes the name to addMusicFile.
        setRightTitle(_mActivity.getResources().getString(R.string.complete),view -> {
                String fileName = et_add_music_file.getText().toString().trim();
                if (fileName.length() < 1){
                    ToastUtils.show(R.string.input_music_file_name);
                    return;
                }
                addMusicFile(fileName);
        });
        // Back first closes an open editor, and only finishes the activity from list mode.
        showBackButton(R.mipmap.icon_black_back, view -> {
            if (isAddStatus){
                setAddMusicFileViewStatus();
            } else {
                _mActivity.finish();
            }
        });
    }

    /**
     * Switches between list mode and editor mode: it shows or hides the editor row and toolbar
     * action, swaps the title, and clears the input when closing. The flag is flipped last, so the
     * branch reads the state from before the switch.
     */
    private void setAddMusicFileViewStatus(){
        if (!isAddStatus){
            line_add_music_file_view.setVisibility(View.VISIBLE);
            tv_toolbar_right.setVisibility(View.VISIBLE);
            setTitle(R.string.add_music_file);
        } else {
            line_add_music_file_view.setVisibility(View.GONE);
            tv_toolbar_right.setVisibility(View.GONE);
            et_add_music_file.setText("");
            setTitle(R.string.music_list);
        }
        isAddStatus = !isAddStatus;
    }

    /**
     * 新增歌单
     */
    private void addMusicFile(String fileName){
        // Shown only if not already visible; it stays up until the response or error callback
        // dismisses it.
        if (!progressDialog.isShowing()){
            progressDialog.show();
        }
        // Request payload, which HttpClient.getUrlWithV2 turns into the param query value.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action","songSheetAdd");
            jsonObject.put("name",fileName);
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtils.show(R.string.unknown_error);
            progressDialog.dismiss();
            return;
        }
        // All requests share one Volley queue.
        RequestQueue queue = getRequestQueue();
        String url = "https://api.example/?version=v2&param=" + HttpClient.getUrlWithV2(jsonObject);
        Log.e(TAG,"url="+url);
        MyRequest request =new MyRequest(url, response -> {
            // A 200 result starts a refresh, whose load rebuilds the list and, through
            // initAdapter, closes the editor. Any other code shows the server's description and
            // leaves the editor open with its text.
            if (jsonHandlerUtils.getResultCode(response) == 200){
                swipeRefreshLayout.autoRefresh();
            } else {
                ToastUtils.show(jsonHandlerUtils.toDescription(response));
            }
            progressDialog.dismiss();
        }, error -> {
            ToastUtils.show(R.string.unknown_error);
            progressDialog.dismiss();
        });
        queue.add(request);
    }

    /**
     * 点击添加歌曲
     */
    private void addMusic(String musicFileId){
        progressDialog.show();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action","songSheetMusicAdd");
            // The user id comes from UserManage's current user bean; the sheet id is the tapped
            // row's id.
            jsonObject.put("user_id", UserManage.instance().getUserBean().getId());
            jsonObject.put("song_sheet_id",musicFileId);
            jsonObject.put("music_id",musicId);
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtils.show(R.string.unknown_error);
            progressDialog.dismiss();
            return;
        }
        RequestQueue queue = getRequestQueue();
        String url = "https://api.example/?version=v2&param=" + HttpClient.getUrlWithV2(jsonObject);
        Log.e(TAG,"url="+url);
        MyRequest request =new MyRequest(url, response -> {
            // On success a confirmation toast is shown and the host activity finishes, which ends
            // the picking flow. The dialog is dismissed in both branches.
            if (jsonHandlerUtils.getResultCode(response) == 200){
                ToastUtils.show(_mActivity.getResources().getString(R.string.add_music_confirm));
                _mActivity.finish();
            } else {
                ToastUtils.show(jsonHandlerUtils.toDescription(response));
            }
            progressDialog.dismiss();
        }, error -> {
            ToastUtils.show(R.string.unknown_error);
            progressDialog.dismiss();
        });
        queue.add(request);
    }

    /**
     * Loads the sheet list. Every exit path calls finishRefresh so the refresh header stops: false
     * for JSON, server or network failures, and true after the list is applied.
     */
    private void initData(){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action","songSheetList");
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtils.show(R.string.unknown_error);
            swipeRefreshLayout.finishRefresh(false);
            return;
        }
        RequestQueue queue = getRequestQueue();
        String url = "https://api.example/?version=v2&param=" + HttpClient.getUrlWithV2(jsonObject);
        Log.e(TAG,"url="+url);
        MyRequest request =new MyRequest(url, response -> {
            if (jsonHandlerUtils.getResultCode(response) == 200){
                JSONObject jsonObj = jsonHandlerUtils.toJsonObjectResult(response);
                maxCount = jsonObj.optString("max_count");
                String obj = jsonObj.optString("sheet_list");
                List<MusicFileBean> list = gson.fromJson(obj,
                        new TypeToken<List<MusicFileBean>>(){}.getType());
                // Appends rather than replaces, because onRefresh cleared the list before sending
                // this request.
                musicFileBeanList.addAll(list);
                // Besides binding the list, this resets the screen to list mode.
                initAdapter();
                swipeRefreshLayout.finishRefresh(true);
                initValue();
            } else {
                ToastUtils.show(jsonHandlerUtils.toDescription(response));
                swipeRefreshLayout.finishRefresh(false);
            }
        }, error -> {
            ToastUtils.show(R.string.unknown_error);
            swipeRefreshLayout.finishRefresh(false);
        });
        queue.add(request);
    }

    @Override
    protected void EventBean(BaseEventBusBean eventBean) {

    }

    @Override
    public boolean openEventBus() {
        return true;
    }

    @Override
    public void onClick(View view) {
        // Only the add label has a case here; it toggles the editor.
        switch (view.getId()){
            case R.id.tv_add_music_file:
                setAddMusicFileViewStatus();
                break;
        }
    }

    @Override
    protected void getBundleExtras(Bundle bundle) {

    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        // Clearing and notifying before the request removes stale rows during loading and keeps
        // the later addAll from duplicating them.
        musicFileBeanList.clear();
        if (musicFileListAdapter != null) {
            musicFileListAdapter.notifyDataSetChanged();
        }
        initData();
    }

    /**
     * Creates the Volley queue from the activity on first use and reuses it for every request from
     * this fragment.
     */
    private RequestQueue getRequestQueue(){
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(_mActivity);
        }
        return requestQueue;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatchers and clears the field, so any later getRequestQueue call
        // would build a new queue.
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
    }

    @Override
    protected void immersionInit() {

    }

    @LayoutRes
    private int initItemLayout(){
        return R.layout.item_op_music_file;
    }

    /**
     * Binds each sheet row to its name and to the number of music ids it holds.
     */
    class MusicFileListAdapter extends BaseMyQuickAdapter<MusicFileBean,BaseViewHolder> {

        public MusicFileListAdapter(int layoutResId, @Nullable List<MusicFileBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder viewHolder, MusicFileBean item, int position) {
            viewHolder.setText(R.id.tv_name,item.getName())
                    .setText(R.id.tv_status,item.getMusic_id().size() + "首  ,  0首离线");
            // The listener is set every time the row is bound, so a recycled row calls addMusic
            // with the id of the item it currently shows.
            viewHolder.getConvertView().setOnClickListener(v -> addMusic(item.getId()));
        }
    }
}
