/*
 * Lets the user choose one of their song sheets to receive the song whose id arrives in the
 * activity's intent, and create new sheets. A pull-to-refresh runs onRefresh, which clears
 * musicFileBeanList and calls initData. The songSheetList response refills that same list, which
 * the adapter is built over, and updates the count label. Tapping the add text toggles an input
 * row and the toolbar's right action; that action posts songSheetAdd and reloads on success.
 * Tapping a sheet row posts songSheetMusicAdd and closes the activity on success, and every
 * request goes through one lazily created Volley queue that onDestroy stops.
 */
package com.galdavik.mychild_tw.fragment.fm;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.galdavik.mychild_tw.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Describe: 添加音乐文件
 */
public class OpMusicFileListFragment extends BaseMvpFragment implements View.OnClickListener, OnRefreshListener {
    public static final String TAG = "OpMusicFileListFragment";
    private RecyclerView recyclerView;
    private SmartRefreshLayout swipeRefreshLayout;
    private MusicFileListAdapter musicFileListAdapter;
    /**
     * The adapter is built over this list object. onRefresh clears it and initData appends to it,
     * so on later loads the adapter only needs notifyDataSetChanged.
     */
    private List<MusicFileBean> musicFileBeanList = new ArrayList<>();
    /**
     * tv_toolbar_right is looked up in initToolBar rather than initView because it belongs to the
     * toolbar layout, not the content view.
     */
    private TextView tv_music_file_num,tv_add_music_file,tv_toolbar_right;
    private LinearLayout line_add_music_file_view;
    private EditText et_add_music_file;
    /**
     * True while the add-sheet input row is shown. The back button reads it to choose between
     * closing the row and finishing the activity.
     */
    private boolean isAddStatus = false;
    /**
     * musicId is replaced in initView by the intent extra "music_id". maxCount is replaced by the
     * server's max_count on each successful load.
     */
    private String musicId = "0",maxCount = "10";
    private RequestQueue sheetRequestQueue;



    public static OpMusicFileListFragment newInstance() {
        Bundle args = new Bundle();
        OpMusicFileListFragment fragment = new OpMusicFileListFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    protected void initView(View contentView) {
        // Read from the host activity's intent, not from this fragment's arguments, which
        // newInstance leaves empty.
        musicId = _mActivity.getIntent().getStringExtra("music_id");
        swipeRefreshLayout = contentView.findViewById(R.id.swipeRefreshLayout);
        recyclerView = contentView.findViewById(R.id.recyclerView);
        tv_music_file_num = contentView.findViewById(R.id.tv_music_file_num);
        tv_add_music_file = contentView.findViewById(R.id.tv_add_music_file);
        line_add_music_file_view = contentView.findViewById(R.id.line_add_music_file_view);
        et_add_music_file = contentView.findViewById(R.id.et_add_music_file);
        listenerEvent();
        // Starts the first load: autoRefresh fires onRefresh, which clears the list and calls
        // initData.
        swipeRefreshLayout.autoRefresh();
    }


    private void initValue(){
        // Example: with 3 loaded sheets and max_count "10", the label reads "3 / 10个歌单".
        tv_music_file_num.setText(musicFileBeanList.size()+" / "+maxCount+"个歌单");
    }



    private void listenerEvent(){
        swipeRefreshLayout.setOnRefreshListener(this);
        tv_music_file_num.setOnClickListener(this);
        tv_add_music_file.setOnClickListener(this);
    }


    /**
     * Creates the adapter on the first call and only notifies it afterwards, then resets the
     * screen to list mode. It runs after every successful load, so a reload after creating a sheet
     * also closes the input row.
     */
    private void initAdapter(){
        if (musicFileListAdapter == null) {
            // When the host activity reference is null, the method returns early, which also skips
            // the mode reset below.
            if (_mActivity == null)
                return;
            recyclerView.setLayoutManager(new LinearLayoutManager(_mActivity));
            recyclerView.addItemDecoration(new DividerItemDecoration(_mActivity, DividerItemDecoration.VERTICAL));
            musicFileListAdapter = new MusicFileListAdapter(initItemLayout(), musicFileBeanList);
            recyclerView.setAdapter(musicFileListAdapter);
        } else {
            musicFileListAdapter.notifyDataSetChanged();
        }
        // Returns the screen to list mode: hides the input row and the complete action, clears the
        // typed name and clears isAddStatus.
        line_add_music_file_view.setVisibility(View.GONE);
        tv_toolbar_right.setVisibility(View.GONE);
        et_add_music_file.setText("");
        isAddStatus = false;
        setTitle(R.string.music_list);
    }




    @Override
    protected void initLogic() {
        setTitle(R.string.music_list);
    }



    @Override
    public void initToolBar() {
        super.initToolBar();
        // Found through the toolbar's root view. initAdapter and setAddMusicFileViewStatus change
        // its visibility, so they rely on this lookup having run first.
        tv_toolbar_right = getToolbar().getRootView().findViewById(R.id.tv_toolbar_right);
        tv_toolbar_right.setVisibility(View.GONE);
        tv_toolbar_right.setTextColor(ContextCompat.getColor(_mActivity,R.color.c_333333));
        // The complete action trims the typed name and rejects an empty result with a toast, so a
        // name of only spaces is never sent.
        setRightTitle(_mActivity.getResources().getString(R.string.complete), view -> {
            String name = et_add_music_file.getText().toString().trim();
            if (name.length()<1){
                ToastUtils.show(R.string.input_music_file_name);
                return;
            }
            addMusicFile(name);
        });

        // While the input row is open, back closes the row instead of leaving the screen.
        showBackButton(R.mipmap.icon_black_back, view -> {
            if (isAddStatus){
                setAddMusicFileViewStatus();
            }else {
                _mActivity.finish();
            }
        });
    }


    /**
     * Toggles between list mode and add mode. The flag is flipped only at the end, so the branch
     * tests the old state.
     */
    private void setAddMusicFileViewStatus(){
        if (!isAddStatus){
            line_add_music_file_view.setVisibility(View.VISIBLE);
            tv_toolbar_right.setVisibility(View.VISIBLE);
            setTitle(R.string.add_music_file);
        }else {
            line_add_music_file_view.setVisibility(View.GONE);
            tv_toolbar_right.setVisibility(View.GONE);
            et_add_music_file.setText("");
            setTitle(R.string.music_list);
        }
        isAddStatus = !isAddStatus;
    }


    /**
     * Posts songSheetAdd with the trimmed name. A 200 result calls autoRefresh, and the reload
     * leaves add mode through initAdapter. Any other result shows the server's description and
     * keeps the input open.
     */
    private void addMusicFile(String name) {
        // The dialog is shown only when not already visible, so a repeated tap does not show it
        // twice.
        if (!progressDialog.isShowing()){
            progressDialog.show();
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", "songSheetAdd");
            jsonObject.put("name", name);
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtils.show(R.string.unknown_error);
            progressDialog.dismiss();
            return;
        }
        RequestQueue requestQueue = getRequestQueue();
        // The action and its fields are encoded into the request URL by HttpClient.getUrlWithV2.
        String url = HttpClient.HTTPREQUEST + HttpClient.getUrlWithV2(jsonObject);
        Log.e(TAG, "url=" + url);
        MyRequest myRequest = new MyRequest(
                url,
                response -> {
                    if (jsonHandlerUtils.getResultCode(response) == 200) {
                        swipeRefreshLayout.autoRefresh();
                    } else {
                        ToastUtils.show(jsonHandlerUtils.toDescription(response));
                    }
                    progressDialog.dismiss();
                },
                volleyError -> {
                    ToastUtils.show(R.string.unknown_error);
                    progressDialog.dismiss();
                }
        );
        requestQueue.add(myRequest);
    }



    /**
     * Sends the user id, the tapped sheet's id and musicId. On a 200 result it shows a
     * confirmation and finishes the activity, so one successful add ends the screen.
     */
    private void addMusic(String songSheetId){
        progressDialog.show();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", "songSheetMusicAdd");
            jsonObject.put("user_id", UserManage.instance().getUserBean().getId());
            jsonObject.put("song_sheet_id", songSheetId);
            jsonObject.put("music_id", musicId);
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtils.show(R.string.unknown_error);
            progressDialog.dismiss();
            return;
        }
        RequestQueue requestQueue = getRequestQueue();
        String url = HttpClient.HTTPREQUEST + HttpClient.getUrlWithV2(jsonObject);
        Log.e(TAG, "url=" + url);
        MyRequest myRequest = new MyRequest(
                url,
                response -> {
                    if (jsonHandlerUtils.getResultCode(response) == 200) {
                        ToastUtils.show(_mActivity.getResources().getString(R.string.add_music_confirm));
                        _mActivity.finish();
                    } else {
                        ToastUtils.show(jsonHandlerUtils.toDescription(response));
                    }
                    progressDialog.dismiss();
                },
                volleyError -> {
                    ToastUtils.show(R.string.unknown_error);
                    progressDialog.dismiss();
                }
        );
        requestQueue.add(myRequest);
    }




    /**
     * This method does not clear the list itself and relies on onRefresh to clear it first. Called
     * any other way, the loaded sheets would be appended after the old entries.
     */
    private void initData() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", "songSheetList");
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtils.show(R.string.unknown_error);
            swipeRefreshLayout.finishRefresh(false);
            return;
        }
        RequestQueue requestQueue = getRequestQueue();
        String url = HttpClient.HTTPREQUEST + HttpClient.getUrlWithV2(jsonObject);
        Log.e(TAG, "url=" + url);
        MyRequest myRequest = new MyRequest(
                url,
                response -> {
                    if (jsonHandlerUtils.getResultCode(response) == 200) {
                        JSONObject resultObj = jsonHandlerUtils.toJsonObjectResult(response);
                        // optString yields an empty string when the key is missing, and initValue
                        // then shows that empty value as the limit.
                        maxCount = resultObj.optString("max_count");
                        String str = resultObj.optString("sheet_list");
                        // sheet_list arrives as a JSON array string, which Gson parses into beans
                        // that are appended to the shared list.
                        List<MusicFileBean> musicFileBeanList1 = gson.fromJson(str, new TypeToken<List<MusicFileBean>>(){}.getType());
                        musicFileBeanList.addAll(musicFileBeanList1);
                        initAdapter();
                        // The refresh is marked successful only after the adapter has been
                        // updated. Both failure paths pass false.
                        swipeRefreshLayout.finishRefresh(true);
                        initValue();
                    } else {
                        ToastUtils.show(jsonHandlerUtils.toDescription(response));
                        swipeRefreshLayout.finishRefresh(false);
                    }
                },
                volleyError -> {
                    ToastUtils.show(R.string.unknown_error);
                    swipeRefreshLayout.finishRefresh(false);
                }
        );
        requestQueue.add(myRequest);
    }



    @Override
    protected void EventBean(BaseEventBusBean baseEventBusBean) {
    }

    @Override
    protected void getBundleExtras(Bundle extras) {

    }

    @Override
    protected int getLayoutRes() {
        return R.layout.ac_op_music_file_list;
    }

    @Override
    public void initPresenter() {

    }

    @Override
    public boolean openEventBus() {
        return true;
    }

    @Override
    protected void immersionInit() {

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
    public void onClick(View v) {
        if (v.getId() == R.id.tv_add_music_file){
            setAddMusicFileViewStatus();
        }
    }


    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Clearing before the request means the appended response replaces the old rows rather
        // than duplicating them.
        musicFileBeanList.clear();
        initData();
    }




    /**
     * Binds each sheet row to its name and song count, and makes a tap add the current song to
     * that sheet.
     */
    class MusicFileListAdapter extends BaseMyQuickAdapter<MusicFileBean, BaseViewHolder> {

        public MusicFileListAdapter(int layoutResId, @Nullable List<MusicFileBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, MusicFileBean item, int position) {
            helper.setText(R.id.tv_name,item.getName());
            // The count comes from the size of the sheet's music id list, for example 5 ids gives
            // "5首  ,  0首离线". The offline figure is fixed at 0.
            helper.setText(R.id.tv_status,item.getMusic_id().size()+"首  ,  "+"0首离线");
            helper.getConvertView().setOnClickListener(view -> addMusic(item.getId()));
        }
    }



    private int initItemLayout(){
       return R.layout.item_op_music_file;
    }


    /**
     * Creates one queue on first use and reuses it for the list, add-sheet and add-song requests.
     */
    private RequestQueue getRequestQueue() {
        if (sheetRequestQueue == null) {
            sheetRequestQueue = Volley.newRequestQueue(_mActivity);
        }
        return sheetRequestQueue;
    }


    @Override
    public void onDestroy() {
        // Stops the shared queue and drops the reference, so a later getRequestQueue call would
        // build a new one.
        if (sheetRequestQueue != null) {
            sheetRequestQueue.stop();
            sheetRequestQueue = null;
        }
        super.onDestroy();
    }


}
