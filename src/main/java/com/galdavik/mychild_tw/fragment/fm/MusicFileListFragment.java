/*
 * Shows the user's song sheets in a pull-to-refresh list and lets them add, rename and delete
 * sheets through server requests. Each time the screen resumes it starts a refresh: onRefresh
 * empties musicFileBeanList, then initData fetches the list, initAdapter rebinds the rows and
 * closes the name editor, and initValue updates the count label. The add, rename and delete calls
 * each build a JSON action and send it through the one static Volley queue. On a 200 result they
 * start another refresh instead of editing the list locally. One inline name editor serves both
 * add and rename: addORChange records which one the toolbar's complete button performs, and
 * isAddStatus records whether the editor is open.
 */
package com.galdavik.mychild_tw.fragment.fm;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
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
import com.galdavik.lib.request.HttpClient;
import com.galdavik.lib.util.ActivityGoUtils;
import com.galdavik.lib.util.ToastUtils;
import com.galdavik.lib.volley.MyRequest;
import com.galdavik.mychild_tw.R;
import com.galdavik.mychild_tw.activity.AddMusicActive;
import com.galdavik.mychild_tw.activity.MusicListActive;
import com.galdavik.mychild_tw.application.AppCache;
import com.galdavik.mychild_tw.dialog.Effectstype;
import com.galdavik.mychild_tw.dialog.NiftyDialogBuilder;
import com.galdavik.mychild_tw.window.MusicFilePopupWindow;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  歌单
 */
public class MusicFileListFragment extends BaseMvpFragment
        implements View.OnClickListener, OnRefreshListener {

    public static final String TAG = "MusicFileListFragment";
    private SmartRefreshLayout swipeRefreshLayout ;
    private RecyclerView recyclerView ;
    private TextView tv_music_file_num ;
    private TextView tv_add_music_file ;
    private TextView tv_toolbar_right ;
    private LinearLayout line_add_music_file_view ;
    private EditText et_add_music_file ;
    private MusicFileListAdapter musicFileListAdapter ;
    /**
     * Handed to the adapter by reference, so clearing or appending here is what the rows show
     * after notifyDataSetChanged.
     */
    private List<MusicFileBean> musicFileBeanList = new ArrayList<>();
    private NiftyDialogBuilder dialogBuilder ;
    private Effectstype effect;
    /**
     * True while the inline name editor is open; the back button checks it to decide between
     * closing the editor and finishing the activity.
     */
    private boolean isAddStatus = false ;
    /**
     * 0 while the editor is closed, 1 for adding a sheet, 2 for renaming one; it must be set
     * before setAddMusicFileViewStatus so the title matches the action.
     */
    private int addORChange = 0 ;
    /**
     * Id of the sheet picked for renaming, read only when complete is pressed and addORChange is
     * not 1.
     */
    private String songSheetId = "0" ;
    /**
     * Limit shown in the count label; each successful load replaces it with the server's
     * max_count.
     */
    private String maxCount = "10" ;
    /**
     * One Volley queue shared by every request of this screen.
     */
    private static RequestQueue sharedRequestQueue ;

    public static MusicFileListFragment newInstance() {
        Bundle args = new Bundle();
        MusicFileListFragment fragment = new MusicFileListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * tv_toolbar_right is not looked up here because it lives in the toolbar's root view and is
     * found in initToolBar.
     */
    @Override
    protected void initView(View contentView) {

        swipeRefreshLayout =  contentView.findViewById(R.id.swipeRefreshLayout) ;
        recyclerView =  contentView.findViewById(R.id.recyclerView) ;
        tv_music_file_num =  contentView.findViewById(R.id.tv_music_file_num) ;//歌单数量
        tv_add_music_file =  contentView.findViewById(R.id.tv_add_music_file) ;//添加歌单按钮
        line_add_music_file_view = contentView.findViewById(R.id.line_add_music_file_view) ;//添加歌单视图
        et_add_music_file =  contentView.findViewById(R.id.et_add_music_file) ;// 歌单名称
        listenerEvent();
    }

    /**
     * 初始化值
     */
    private void initValue(){

        // With 3 sheets loaded and maxCount "10" the label reads "3 / 10个歌单".
        tv_music_file_num.setText(musicFileBeanList.size()+" / "+maxCount+"个歌单");
    }

    private void listenerEvent(){
        swipeRefreshLayout.setOnRefreshListener(this);
        tv_music_file_num.setOnClickListener(this);
        tv_add_music_file.setOnClickListener(this);
        // One dialog builder is fetched once and reused for every delete confirmation.
        dialogBuilder = NiftyDialogBuilder.getInstance(_mActivity);
    }

    /**
     *  初始化列表数据
     */
    private void initAdapter(){
        // The adapter is built on the first successful load only; later loads just notify, since
        // it already holds musicFileBeanList by reference.
        if(musicFileListAdapter == null){

            // Without an activity neither the layout manager nor the adapter's popup can be
            // created, so nothing is bound and the editor state below is left as it was.
            if(_mActivity==null) {
                return;
            }

            recyclerView.setLayoutManager(new LinearLayoutManager(_mActivity));

            musicFileListAdapter = new MusicFileListAdapter(initItemLayout(),musicFileBeanList);

            recyclerView.setAdapter(musicFileListAdapter);

        }else {
            musicFileListAdapter.notifyDataSetChanged();
        }
        // Every successful load ends with the editor closed and cleared, so the refresh that
        // follows a successful add or rename also hides the editor.
        line_add_music_file_view.setVisibility(View.GONE);
        // Relies on tv_toolbar_right having been found by initToolBar before a list response
        // arrives.
        tv_toolbar_right.setVisibility(View.GONE);
        et_add_music_file.setText("");
        addORChange = 0 ;
        isAddStatus=false;
        setTitle(R.string.music_list);
    }

    @Override
    protected void initLogic() {
        setTitle(R.string.music_list);
    }

    /**
     *  初始化ToolBar
     */
    @Override
    public void initToolBar() {
        super.initToolBar();
        // The right-hand toolbar text is hidden until the editor opens and serves as the complete
        // button.
        tv_toolbar_right = getToolbar().getRootView().findViewById(R.id.tv_toolbar_right);
        tv_toolbar_right.setVisibility(View.GONE);
        tv_toolbar_right.setTextColor(ContextCompat.getColor(_mActivity,R.color.c_333333));
        setRightTitle(_mActivity.getResources().getString(R.string.complete), v -> {
            String musicName = et_add_music_file.getText().toString().trim();
            // The name is trimmed first, so a name of only spaces is rejected with a prompt and no
            // request is sent.
            if(musicName.length()<1){
                ToastUtils.show(R.string.input_music_file_name);
                return;
            }
            // Any value other than 1 takes the rename path, which uses songSheetId from the row
            // menu.
            if(addORChange==1){//新增
                addMusicFile(musicName);
            }else {//修改
                changeMusicFile(musicName,songSheetId);
            }
        });

        showBackButton(R.mipmap.icon_black_back, v -> {
            // While the editor is open, back toggles it closed instead of leaving the screen.
            if(isAddStatus){
                setAddMusicFileViewStatus();
            }else{
                _mActivity.finish();
            }
        });
    }

    /**
     *  设置添加歌单视图状态
     */
    private void setAddMusicFileViewStatus(){
        // Toggles the editor: opening shows the view and the complete button, and closing hides
        // them, clears the text and resets addORChange.
        if(!isAddStatus){
            line_add_music_file_view.setVisibility(View.VISIBLE);
            tv_toolbar_right.setVisibility(View.VISIBLE);
            // The title is chosen from addORChange, so callers set it before calling; rename
            // passes 2 and gets the rename title.
            setTitle(addORChange==1?R.string.add_music_file:R.string.rename);
        }else{
            line_add_music_file_view.setVisibility(View.GONE);
            tv_toolbar_right.setVisibility(View.GONE);
            et_add_music_file.setText("");
            addORChange = 0 ;
            setTitle(R.string.music_list);
        }
        isAddStatus=!isAddStatus;
    }

    /**
     * 新增歌单
     * @param fileName
     */
    private void addMusicFile(String fileName){

        // The progress dialog is shown only if not already visible, so a second tap does not stack
        // another show call.
        if(!progressDialog.isShowing())progressDialog.show();

        JSONObject jsonObject = new JSONObject() ;
        try {
            jsonObject.put("action","songSheetAdd");
            jsonObject.put("name",fileName);
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtils.show(R.string.unknown_error);
            progressDialog.dismiss();
            return;
        }

        // The shared Volley queue is reused for each request.
        RequestQueue requestQueue = getRequestQueue();
        // The action and name are encoded into the request URL by HttpClient.getUrlWithV2 and
        // appended to the base address.
        String url = HttpClient.HTTPREQUEST+HttpClient.getUrlWithV2(jsonObject);
        Log.e(TAG,"url="+url);
        MyRequest stringRequest = new MyRequest(url, response -> {
            // On success the list is reloaded from the server through autoRefresh; on any other
            // code the server's description is shown and the editor keeps the typed name for
            // another try.
            if(jsonHandlerUtils.getResultCode(response)==200){//200 成功
                swipeRefreshLayout.autoRefresh();
            }else {
                ToastUtils.show(jsonHandlerUtils.toDescription(response));
            }
            progressDialog.dismiss();
        },error->{
            ToastUtils.show(R.string.unknown_error);
            progressDialog.dismiss();
        });
        requestQueue.add(stringRequest);
    }

    /**
     *  更改歌单name
     */
    private void changeMusicFile(String fileName,String sheetId){

        // Sends both the new name and the sheet id; success reloads the list the same way adding
        // does.
        progressDialog.show();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action","songSheetUpdate");
            jsonObject.put("name",fileName);
            jsonObject.put("song_sheet_id",sheetId);
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtils.show(R.string.unknown_error);
            progressDialog.dismiss();
            return;
        }
        RequestQueue requestQueue = getRequestQueue();
        String url = HttpClient.HTTPREQUEST+HttpClient.getUrlWithV2(jsonObject);
        Log.e(TAG,"url="+url);
        MyRequest stringRequest = new MyRequest(url, response -> {
            if(jsonHandlerUtils.getResultCode(response)==200){//200 成功
                swipeRefreshLayout.autoRefresh();
            }else {
                ToastUtils.show(jsonHandlerUtils.toDescription(response));
            }
            progressDialog.dismiss();
        },error->{
            ToastUtils.show(R.string.unknown_error);
            progressDialog.dismiss();
        });
        requestQueue.add(stringRequest);
    }

    /**
     *  删除歌单
     * @param sheetId
     */
    private void deleteMusicFile(String sheetId){

        // The confirmation dialog is closed before the progress dialog appears, so the two are not
        // shown together.
        dialogBuilder.dismiss();

        if(!progressDialog.isShowing())progressDialog.show();

        JSONObject jsonObject = new JSONObject() ;
        try {
            jsonObject.put("action","songSheetDel");
            // A single id is sent under the plural key song_sheet_ids.
            jsonObject.put("song_sheet_ids",sheetId);
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtils.show(R.string.unknown_error);
            progressDialog.dismiss();
            return;
        }

        RequestQueue requestQueue = getRequestQueue();
        String url = HttpClient.HTTPREQUEST+HttpClient.getUrlWithV2(jsonObject);
        Log.e(TAG,"url="+url);
        MyRequest stringRequest = new MyRequest(url, response -> {
            if(jsonHandlerUtils.getResultCode(response)==200){//200 成功
                swipeRefreshLayout.autoRefresh();
            }else {
                ToastUtils.show(jsonHandlerUtils.toDescription(response));
            }
            progressDialog.dismiss();
        },error->{
            ToastUtils.show(R.string.unknown_error);
            progressDialog.dismiss();
        });
        requestQueue.add(stringRequest);

    }

    /**
     * 获取网络数据
     */
    private void initData(){

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action","songSheetList");
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtils.show(R.string.unknown_error);
            // Passing false marks the refresh as failed, unlike the plain finishRefresh on the
            // success path.
            swipeRefreshLayout.finishRefresh(false);
            swipeRefreshLayout.finishLoadmore();
            return;
        }

        RequestQueue requestQueue = getRequestQueue();
        String url = HttpClient.HTTPREQUEST+HttpClient.getUrlWithV2(jsonObject);
        Log.e(TAG,"url="+url);
        MyRequest stringRequest = new MyRequest(url, response -> {
            Log.e(TAG,"response="+response);
            if(jsonHandlerUtils.getResultCode(response)==200){//200 成功

                JSONObject dataJsonObject = jsonHandlerUtils.toJsonObjectResult(response);
                // The limit shown in the label comes from each successful response, not from the
                // default.
                maxCount = dataJsonObject.optString("max_count");
               String dataResult = dataJsonObject.optString("sheet_list");

               List<MusicFileBean> list = gson.fromJson(
                       dataResult,
                       new TypeToken<List<MusicFileBean>>() {}.getType());
                // Appends to the list that onRefresh just cleared, so rows are not duplicated
                // across refreshes.
                musicFileBeanList.addAll(list);
                initAdapter();
                initValue();
            }else {
                ToastUtils.show(jsonHandlerUtils.toDescription(response));
            }
            // Both the refresh and load-more indicators are stopped whatever the result code, so
            // the spinner never stays on after a reply.
            swipeRefreshLayout.finishLoadmore();
            swipeRefreshLayout.finishRefresh();
        },error->{
            ToastUtils.show(R.string.unknown_error);
            swipeRefreshLayout.finishRefresh(false);
            swipeRefreshLayout.finishLoadmore();
        });
        requestQueue.add(stringRequest);
    }


    @Override
    protected void EventBean(BaseEventBusBean baseEventBean) {

    }

    @Override
    protected void immersionInit() {

    }

    @Override
    public void initPresenter() {

    }

    @Override
    public void onResume() {
        //统计页面名称
        this.setLeancloudPageName("歌单");
        // Tracks the page name for analytics before calling the parent's onResume.
        super.onResume();
        // autoRefresh goes through onRefresh, so every return to this screen, including coming
        // back from a song list, reloads the sheets.
        if(swipeRefreshLayout!=null){
            swipeRefreshLayout.autoRefresh();
        }
    }

    @Override
    public void onPause() {
        //统计页面名称
        this.setLeancloudPageName("歌单");
        super.onPause();

    }

    @Override
    protected void getBundleExtras(Bundle extras) {

    }

    /**
     * @return {@code true}: 加载注册/取消注册
     * {@code false}: 不加载
     */
    @Override
    public boolean openEventBus() {
        return true;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.ac_music_file_list;
    }

    /**
     * @return {@code true}: 显示
     * {@code false}: 不显示
     */
    @Override
    public boolean showToolBar() {
        return true;
    }


    /**
     * @return layoutId
     */
    @Override
    public int getToolBarResId() {
        return R.layout.layout_common_toolbar;
    }


    @Override
    public void onClick(View v) {
        // Only the add button is acted on; it marks the editor for adding and opens it.
        if(v.getId() == R.id.tv_add_music_file){
            addORChange = 1 ;
            setAddMusicFileViewStatus();
        }
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // The list is emptied before the fetch, and the adapter is notified of the empty list.
        musicFileBeanList.clear();
        // Notifying before the fetch keeps the RecyclerView from holding rows for items no longer
        // in the list.
        if(musicFileListAdapter!=null)musicFileListAdapter.notifyDataSetChanged();
        // initData appends to the list, so the clear above is what keeps the list from growing on
        // each refresh.
        initData();
    }

    class MusicFileListAdapter extends BaseMyQuickAdapter<MusicFileBean, BaseViewHolder> {

        /**
         * One popup per adapter is shared by the menu buttons of all rows.
         */
        private MusicFilePopupWindow musicFilePopupWindow ;

        public MusicFileListAdapter(int layoutResId, List<MusicFileBean> data) {
            super(layoutResId, data);
            // The popup exists only when an activity is available; initAdapter builds the adapter
            // only in that case.
            if(_mActivity!=null)musicFilePopupWindow = new MusicFilePopupWindow(_mActivity);
        }

        @Override
        protected void convert( BaseViewHolder helper, final MusicFileBean item, int position) {
            helper.setText(R.id.tv_name,item.getName()) ;
            // For a sheet with 12 music ids of which AppCache counts 5, the status reads "12首  ,
            // 5首离线".
            helper.setText(R.id.tv_status,item.getMusic_id().size()
                    +"首  ,  "+ AppCache.get().checkDownMusicNum(item.getMusic_id())+"首离线");
            ImageButton ib_menu = helper.getView(R.id.ib_menu) ;
            // Tapping a row opens that sheet's song list, passing its name and id.
            helper.getConvertView().setOnClickListener(v -> {
                Bundle bundle = new Bundle();
                bundle.putString("name",item.getName());
                bundle.putString("id",item.getId());
                ActivityGoUtils.getInstance().readyGo(_mActivity,MusicListActive.class,bundle);
            });
            ib_menu.setOnClickListener(v -> {
                musicFilePopupWindow.showAsDropDown(v);
                // The listener is replaced on every menu press, so the shared popup always acts on
                // the row whose menu was pressed.
                musicFilePopupWindow.setOnItemClickListener(type -> {
                    switch (type){
                        case 0://重命名
                            // Rename mode is set and the current name filled in before the editor
                            // opens, so the title and text match; songSheetId is then kept for the
                            // complete button.
                            addORChange = 2 ;
                            et_add_music_file.setText(item.getName());
                            setAddMusicFileViewStatus();
                            songSheetId = item.getId();
                            break;
                        case 1://删除
                            // The slide-from-bottom effect is stored in the field that dialog
                            // reads when building the confirmation.
                            effect=Effectstype.SlideBottom;
                            dialog(item);
                            break;
                    }
                });
            });
            // Opens the screen for adding songs to this sheet, passing only its id.
            helper.setOnClickListener(R.id.tv_add_music, v -> {

                Bundle bundle = new Bundle();
                bundle.putString("id",item.getId());
                ActivityGoUtils.getInstance().readyGo(_mActivity, AddMusicActive.class,bundle);
            });
        }
    }


    /**
     * Builds the delete confirmation on the shared dialogBuilder: the first button only closes it,
     * the second sends the delete for this sheet.
     */
    private void dialog(MusicFileBean fileBean){

        dialogBuilder
                .withTitle(_mActivity.getResources().getString(R.string.tips_remind))
                .withMessage(_mActivity.getResources().getString(R.string.tips_delete_music_file))
                .withMessageColor(R.color.c_666666)
                .isCancelableOnTouchOutside(true)
                .withDuration(700)
                .withEffect(effect)
                .withButton1Text(_mActivity.getResources().getString(R.string.cancel))
                .withButton2Text(_mActivity.getResources().getString(R.string.determine))
                .setButton1Click(v -> {
                    dialogBuilder.dismiss();
                })
                .setButton2Click(v -> {
                    // deleteMusicFile closes this dialog itself before showing progress.
                    deleteMusicFile(fileBean.getId());
                })
                .show();
    }

    /**
     * @return item 布局
     */
    private int initItemLayout(){
        return R.layout.item_music_file ;
    }

    /**
     * The queue is static, so it outlives this fragment and is reused by later instances; it is
     * built from the application context, not the activity, and the first call needs _mActivity to
     * be set.
     */
    private RequestQueue getRequestQueue(){
        if(sharedRequestQueue == null){
            sharedRequestQueue = Volley.newRequestQueue(_mActivity.getApplicationContext());
        }
        return sharedRequestQueue;
    }

}
