/*
 * Lists downloaded videos by matching database records against `<md5Name>.mp4` files in a fixed
 * external-storage folder, and deletes records whose file is gone. Each refresh runs `onRefresh`,
 * then `initData`, which rescans disk. When online and logged in, it also asks the server which
 * items may be listened to and removes disallowed ones in `checkData` before `initAdapter` shows
 * the list. Tapping a row decrypts an encrypted file in place, marks it `"0"`, reports a play and
 * opens the local player; `onDestroyView` re-encrypts every item still marked `"0"`. The static
 * `downloadInfo` is shared between row clicks, `onDestroyView` and `mEcrypt`.
 */
package com.galdavik.mychild.fragment.home;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.reflect.TypeToken;
import com.galdavik.lib.base.BaseMvpFragment;
import com.galdavik.lib.base.BaseMyQuickAdapter;
import com.galdavik.lib.base.BaseViewHolder;
import com.galdavik.lib.bean.FmCanListenBean;
import com.galdavik.lib.entity.BaseEventBusBean;
import com.galdavik.lib.manage.UserManage;
import com.galdavik.lib.myinterface.InterfaceManage;
import com.galdavik.lib.myinterface.PlayTagCallback;
import com.galdavik.lib.request.HttpClient;
import com.galdavik.lib.util.ActivityGoUtils;
import com.galdavik.lib.util.NetworkUtils;
import com.galdavik.lib.util.TimeUtil;
import com.galdavik.lib.util.ToastUtils;
import com.galdavik.lib.view.GlideRoundTransform;
import com.galdavik.lib.volley.MyRequest;
import com.galdavik.mychild.R;
import com.galdavik.mychild.activity.IndexActive;
import com.galdavik.mychild.activity.LocalVideoPlayActivity;
import com.galdavik.mychild.activity.LoginActive;
import com.galdavik.mychild.db.entity.DownVideoInfo;
import com.galdavik.mychild.db.operation.DownVideoInfoOperation;
import com.galdavik.mychild.video.DownloadUtil;
import com.galdavik.mychild.video.FileEnDecryptManager;
import com.galdavik.mychild.video.MyDownLoadAsyncTask;
import com.galdavik.mychild.window.MusicPopupWindow;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyOfflineVideoFragment extends BaseMvpFragment implements OnRefreshListener, View.OnClickListener {
    private static final String TAG = "MyOfflineVideoFragment";
    private PlayTagCallback playTagCallback;
    private SmartRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private TextView tv_play_all;
    private TextView tv_toolbar_right;
    private LinearLayout line_not_two;
    private TextView tv_total_num;
    private TextView tv_tips;
    //分割线
    private View divider;
    //底部添加到播放列表布局
    private LinearLayout mLlIntoPlayListItem;
    /**
     * Last item clicked, or the item being re-encrypted in `onDestroyView`; `mEcrypt` reads it, so
     * it must be assigned before `mEcrypt` is called.
     */
    public static DownVideoInfo downloadInfo;
    private DownMusicAdapter downMusicAdapter;
    private List<DownVideoInfo> downMusicInfoList = new ArrayList<>();
    private MusicPopupWindow musicPopupWindow;

    /**
     * Rows show their checkbox only when this is 1; `onRefresh` resets it to 0 on every reload.
     */
    private int isStatus = 0;
    /**
     * Selection flags keyed by adapter position, not by item id; each time a `DownMusicAdapter` is
     * constructed, this is replaced with a fresh map.
     */
    private static HashMap<Integer, Boolean> isSelected;//选择相关，true为被选中
    private FmCanListenBean fmCanListenBean = new FmCanListenBean();
    int duration = 0;
    private TimeUtil timeUtil = new TimeUtil();
    private DownloadUtil mDownloadUtil;
    MyDownLoadAsyncTask myDownLoadAsyncTask;
    private RequestQueue mQueue;
    /**
     * Folder holding downloaded videos named `<md5Name>.mp4`; the disk scan, row clicks and
     * `onDestroyView` all build file paths from it.
     */
    final String localPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DaGe/video";

    public static MyOfflineVideoFragment newInstance(){
        Bundle args = new Bundle();

        MyOfflineVideoFragment fragment = new MyOfflineVideoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.ac_down_music_list;
    }

    @Override
    protected void getBundleExtras(Bundle extras) {

    }

    @Override
    protected void initView(View view) {
        swipeRefreshLayout=(SmartRefreshLayout)view.findViewById(R.id.swipeRefreshLayout);
        recyclerView=(RecyclerView)view.findViewById(R.id.recyclerView);
        tv_play_all=(TextView)view.findViewById(R.id.tv_play_all);
        line_not_two=(LinearLayout) view.findViewById(R.id.line_not_two);
        tv_total_num=(TextView)view.findViewById(R.id.tv_total_num);
        tv_tips=(TextView)view.findViewById(R.id.tv_tips);
        divider = view.findViewById(R.id.view_divider_line);
        mLlIntoPlayListItem = (LinearLayout) view.findViewById(R.id.ll_all_into_play_list);
        divider.setVisibility(View.GONE);
        mLlIntoPlayListItem.setVisibility(View.GONE);

        listenerEvent();

        // Starting the refresh animation invokes `onRefresh`, so the first load follows the same
        // path as a pull-to-refresh.
        swipeRefreshLayout.autoRefresh();//一进来就加载数据
    }

    private void listenerEvent() {
        swipeRefreshLayout.setOnRefreshListener(this);
        tv_play_all.setOnClickListener(this);
        // The callback is kept in a field so `onDestroyView` can remove this exact instance from
        // the shared list; it only rebuilds rows once the adapter exists, i.e. after the first
        // load.
        InterfaceManage.getInstance().setPlayTagCallback(playTagCallback = new PlayTagCallback() {
            @Override
            public void onPlayTag(String s) {
                if (downMusicAdapter!=null){
                    initAdapter();
                }
            }
        });

    }

    /**
     * Builds the layout manager, divider and adapter on the first call and only swaps data
     * afterwards; `initData` and the server callbacks end here, which is where the progress dialog
     * shown by `initData` is dismissed and the count label updated.
     */
    private void initAdapter() {
        if (downMusicAdapter==null){
            recyclerView.setLayoutManager(new LinearLayoutManager(_mActivity));
            recyclerView.addItemDecoration(new DividerItemDecoration(_mActivity, DividerItemDecoration.VERTICAL));
            downMusicAdapter = new DownMusicAdapter(initItemLayout(),downMusicInfoList);
            recyclerView.setAdapter(downMusicAdapter);
        }else {
            // `downMusicInfoList` is reassigned to a new list on every refresh, so the adapter
            // must be handed the new reference or it would keep showing the old list.
            downMusicAdapter.setNewData(downMusicInfoList);
            downMusicAdapter.notifyDataSetChanged();
        }
        progressDialog.dismiss();
        tv_total_num.setText("共 "+downMusicInfoList.size()+" 首");
    }

    @Override
    protected void initLogic() {
        setTitle(R.string.have_down);
    }

    @Override
    public void initToolBar() {
        super.initToolBar();
    }

    @Override
    public boolean showToolBar() {
        return false;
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
    protected void EventBean(BaseEventBusBean msg) {
    }

    @Override
    public void initPresenter() {

    }

    @Override
    protected void immersionInit() {

    }

    private void initData() {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        // Besides returning the files found on disk, this call deletes the records of videos whose
        // files are missing.
        downMusicInfoList = cachedVideoList();
        swipeRefreshLayout.finishRefresh();
        if (downMusicInfoList.size()<1){
            line_not_two.setVisibility(View.VISIBLE);
            tv_tips.setText(R.string.not_network_music);
        } else {
            line_not_two.setVisibility(View.GONE);
        }

        // The server filter is only applied when a network is available and the user is logged in;
        // otherwise the unfiltered local list is shown.
        if (NetworkUtils.isNetworkAvailable(_mActivity)) {
            //走网络
            if (!UserManage.instance().isLogin()) {
                //未登录情况下 直接显示本地列表
                initAdapter();
            } else {
                //登錄情況下 去服務器獲取數據
                getfmCanListen();
            }
        } else {
            //没有网络 直接显示本地列表
            initAdapter();

        }
    }

    //刪掉 buy_resource 中有而 user_resource 中沒有的歌曲
    private void checkData() {
        // Ids bought but not in the user's resources: buy `["a","b","c"]` and user `["b"]` give
        // `["a","c"]`, and any download with id `a` or `c` is dropped.
        List<String> differentList = getDiffrent(fmCanListenBean.getBuy_resource().getMusic_ids(), fmCanListenBean.getUser_resource().getMusic_ids());
        for (String id : differentList) {
            for (int i = 0; i < downMusicInfoList.size(); i++) {
                if (id.equals(downMusicInfoList.get(i).getId())) {
                    downMusicInfoList.remove(i);
                    // Stepping back after `remove` makes the element that shifted into index `i`
                    // get checked too; without it, the second of two adjacent entries with the
                    // same id would be skipped.
                    i = i - 1;
                }
            }
        }
        initAdapter();
    }
    /**
     * Per-record "file found" flag used inside `cachedVideoList`'s loop.
     */
    static boolean mIsCached;

    /**
     * Returns an empty list without touching the database when the folder does not exist; if
     * `listFiles` returns null, no file matches and every record goes to the delete branch.
     */
    public List<DownVideoInfo> cachedVideoList() {
        List<DownVideoInfo> downVideoInfoList = new ArrayList<>();
        File filess = new File(localPath);
        File[] files = null;
        mIsCached = false;
        if (!filess.exists()) {
            return downVideoInfoList;
        }
        files = filess.listFiles();
        List<DownVideoInfo> downVideoInfoList2 = DownVideoInfoOperation.queryMusicList();
        for (DownVideoInfo downVideoInfo : downVideoInfoList2) {
            // Reset for each record so a match found for the previous record does not carry over.
            mIsCached = false;
            if (files!=null){
                for (File file : files) {
                    Log.e(TAG, file.getName());
                    // Exact name match: a record with `md5Name` `"ab12"` is kept only if a file
                    // named `"ab12.mp4"` is present.
                    if (file.getName().equals(downVideoInfo.getMd5Name() + ".mp4")) {
                        mIsCached = true;
                        break;
                    }
                }
            }
            if (mIsCached) {
                downVideoInfoList.add(downVideoInfo);
            } else {
                //本地文件已不存在 删除该下载记录
                myDownLoadAsyncTask = new MyDownLoadAsyncTask(_mActivity, downVideoInfo);
                // The record's file is no longer on disk, so its record is handed to
                // `MyDownLoadAsyncTask.delete`.
                myDownLoadAsyncTask.delete(downVideoInfo);

            }
        }
        return downVideoInfoList;
    }

    /**
     * Keeps `list1`'s order and duplicates, returning its elements absent from `list2`; e.g.
     * `["x","y","x"]` against `["y"]` gives `["x","x"]`. Each `contains` is a linear search.
     */
    public List<String> getDiffrent(List<String> list1, List<String> list2) {
        List<String> diff = new ArrayList<String>();
        for (String str : list1) {
            if (!list2.contains(str)) {
                diff.add(str);
            }
        }
        return diff;
    }
    //已购歌曲MODEL
    private void getfmCanListen() {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", "fmCanListen");
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtils.show(R.string.unknown_error);
            swipeRefreshLayout.finishRefresh(false);
            swipeRefreshLayout.finishLoadmore();
            return;
        }
        RequestQueue mQueue = getQueue();
        // The request parameters are the JSON object encoded by `HttpClient.getUrlWithV2` and
        // appended to the query string.
        String url = "http://app.example/?version=v2&param=" + HttpClient.getUrlWithV2(jsonObject);
        Log.e(TAG, "url=" + url);
        MyRequest request = new MyRequest(url, response -> {
            // Only result code 200 parses the bean and filters the list; any other code goes
            // through `tipsUtils.statusErr` and shows the unfiltered local list.
            if (jsonHandlerUtils.getResultCode(response) == 200) {
                fmCanListenBean = gson.fromJson(jsonHandlerUtils.toJsonObjectResult(response).toString(), new TypeToken<FmCanListenBean>() {
                }.getType());
                checkData();
            } else {
                tipsUtils.statusErr(jsonHandlerUtils.getResultCode(response), IndexActive.class, LoginActive.class);
                ToastUtils.show(jsonHandlerUtils.toDescription(response));
                initAdapter();
            }
            // The refresh and load-more indicators are finished after either branch, so the header
            // does not stay spinning.
            swipeRefreshLayout.finishLoadmore();
            swipeRefreshLayout.finishRefresh();
        }, error -> {
            ToastUtils.show(R.string.unknown_error);
            initAdapter();
            swipeRefreshLayout.finishRefresh(false);
            swipeRefreshLayout.finishLoadmore();
        });

        mQueue.add(request);

    }

    /**
     * Creates the Volley queue lazily from the application context; `getfmCanListen` and
     * `clickTimes` share it, and `onDestroy` stops and clears it.
     */
    private RequestQueue getQueue() {
        if (mQueue == null) {
            mQueue = Volley.newRequestQueue(_mActivity.getApplicationContext());
        }
        return mQueue;
    }

    @Override
    public void onPause() {
        setLeancloudPageName("下载");
        super.onPause();
    }

    @Override
    public void onResume() {
        setLeancloudPageName("下载");
        super.onResume();
    }

    /**
     * Decrypts the file at the given path through the `FileEnDecryptManager` singleton.
     */
    private void mDecrypt(String closePath) {
        FileEnDecryptManager fileEnDecryptManager = FileEnDecryptManager.getInstance();
        fileEnDecryptManager.Initdecrypt(closePath);

    }

    /**
     * Encrypts only when `downloadInfo` is not already marked `"1"`, and sets the mark before
     * encrypting, so a second call for the same item does nothing.
     */
    public void mEcrypt(String openPath) {
        if (!downloadInfo.getEncryptStatus().equals("1")) {
            downloadInfo.setEncryptStatus("1");
            FileEnDecryptManager fileEnDecryptManager = FileEnDecryptManager.getInstance();
            fileEnDecryptManager.InitEncrypt(openPath);

        }

    }
    /**
     * 将链接中不符合标准的字符替换成 “%...”，编码失败时原样返回
     */
    public static String encodeTheUrl(String info) {
        String newurl = "";
        try {
            try {
                newurl = URLEncoder.encode(info, "utf-8");
            } catch (Exception e) {
                e.printStackTrace();
                return info;
            }
            newurl = newurl.replace("%2F", "/");//保留链接中的 "/"
            newurl = newurl.replace("+", "%20");//保留空格
            newurl = newurl.replace("%3A", ":");//保留 ":"
        } catch (Exception e) {
            e.printStackTrace();
        }
        return newurl;
    }
    /**
     * Row adapter; constructing it resets the shared selection map and creates the popup menu used
     * by every row's menu button.
     */
    class DownMusicAdapter extends BaseMyQuickAdapter<DownVideoInfo, BaseViewHolder>{

        public DownMusicAdapter(@LayoutRes int layoutResId, @Nullable List data) {
            super(layoutResId, data);
            isSelected = new HashMap<Integer, Boolean>();
            if (_mActivity!=null){
                musicPopupWindow = new MusicPopupWindow(_mActivity);
            }
            // Seeds a false flag for each index of `downMusicInfoList` at construction; later
            // `setNewData` calls do not reseed, which is why `convert` treats a missing flag as
            // unchecked.
            initIsSelected();
        }

        public void initIsSelected() {
            for (int i = 0; i < downMusicInfoList.size(); i++) {
                getIsSelected().put(i, false);
            }
        }
        public HashMap<Integer, Boolean> getIsSelected() {
            return isSelected;
        }

        @Override
        protected void convert(BaseViewHolder helper,  DownVideoInfo item, int position) {
            AppCompatCheckBox checkbox = helper.getView(R.id.checkbox);
            ImageView iv_img = helper.getView(R.id.iv_img);
            if (!_mActivity.isFinishing()) {
                RequestOptions options = new RequestOptions()
                        .centerCrop()
                        .transform(new GlideRoundTransform(_mActivity, 4));
                Glide.with(_mActivity).load(item.getImage_path()).apply(options).into(iv_img);
            }
            helper.setVisible(R.id.tv_type, false);
            Boolean selected = getIsSelected().get(position);
            // A null flag, for a position never seeded or toggled, renders as unchecked.
            checkbox.setChecked(selected != null && selected);
            checkbox.setVisibility(isStatus == 1 ? View.VISIBLE : View.GONE);
            helper.setText(R.id.tv_name, item.getName());
            helper.setGone(R.id.iv_down_mark, false);
            ImageButton ib_menu = helper.getView(R.id.ib_menu);
            // The position stored as a tag is read back in `showPopupWindow`'s item listener.
            ib_menu.setTag(position);
            ib_menu.setOnClickListener(v -> {
                showPopupWindow(v,item);
            });
            checkbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                // Records the user's toggle under this row's position so the checkbox state
                // survives view recycling.
                Boolean aBoolean = isSelected.put(position, isChecked);
            });

            helper.getConvertView().setOnClickListener((View v) -> {
                downloadInfo = item;
                String closePath = localPath + "/" + item.getMd5Name() + ".mp4";
                // Only files marked `"1"` are decrypted before playback; the mark becomes `"0"` so
                // that `onDestroyView` re-encrypts the file later.
                if (item.getEncryptStatus().equals("1")) {
                    mDecrypt(closePath);
                    item.setEncryptStatus("0");
                }

                // Reports a play event for this video id before opening the player with the file
                // path.
                clickTimes(item.getId() + "", "resource_video", "play", "", "");
                Bundle mBundle = new Bundle();
                mBundle.putString("url", closePath);
                ActivityGoUtils.getInstance().readyGo(getActivity(), LocalVideoPlayActivity.class, mBundle);
            });

        }
    }

    /**
     * The popup is shared by all rows, so its item listener is replaced on each show and captures
     * the row that opened it.
     */
    private void showPopupWindow(View view, DownVideoInfo info) {
        //显示窗口
        musicPopupWindow.showAsDropDown(view); //以下拉方式显示popupwindow
        musicPopupWindow.setVideoDownStatus(1);

        musicPopupWindow.setOnItemClickListener((int position) -> {
            int posi = (int) view.getTag();
            DownVideoInfo item = downMusicInfoList.get(posi);
            // Entry 2 deletes the download: on Android 6.0 and later it first calls
            // `showConfirmAppPermissions`, then deletes the record and triggers a refresh that
            // rescans the disk.
            if (position == 2) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    showConfirmAppPermissions();
                }
                myDownLoadAsyncTask = new MyDownLoadAsyncTask(getContext(), info);
                myDownLoadAsyncTask.delete(info);
                swipeRefreshLayout.autoRefresh();

            }
        });
    }
    private static final String VIDEO_WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private static final int MY_READ_REQUEST_CODE = 1;
    /**
     * Requests read and write storage permissions only when write access is not granted and
     * Android does not ask for a rationale; in the rationale case nothing is requested.
     */
    public void showConfirmAppPermissions() {
        if (ContextCompat.checkSelfPermission(_mActivity, VIDEO_WRITE) != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(_mActivity, VIDEO_WRITE)) {
                // No explanation needed, we can request the permission.
                String[] permissions = new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                };
                ActivityCompat.requestPermissions(_mActivity, permissions, MY_READ_REQUEST_CODE);
            }
        }

    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Leaves edit mode, restores the toolbar label and starts from an empty list before
        // reloading.
        isStatus = 0;
        if (tv_toolbar_right != null) {
            tv_toolbar_right.setText(_mActivity.getResources().getString(R.string.edit));
        }
        downMusicInfoList = new ArrayList<>();
        initData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters the callback so it no longer rebuilds rows for this destroyed view.
        InterfaceManage.getInstance().getPlayTagCallbackList().remove(playTagCallback);
        // Every item still marked `"0"` was decrypted for playback; it is assigned to
        // `downloadInfo` because `mEcrypt` reads that field.
        for (int i = 0; i < downMusicInfoList.size(); i++) {
            if (downMusicInfoList.get(i).getEncryptStatus().equals("0")) {
                downloadInfo = downMusicInfoList.get(i);
                mEcrypt(localPath + "/" + downloadInfo.getMd5Name() + ".mp4");
            }
        }
    }

    @Override
    public void onDestroy() {
        // Stopping the queue ends pending requests when the fragment is destroyed; clearing the
        // field lets `getQueue` build a new one if needed.
        if (mQueue != null) {
            mQueue.stop();
            mQueue = null;
        }
        super.onDestroy();
    }

    /**
     * 点击次数统计接口
     *
     * @param id           id
     * @param data_type    数据类型
     * @param record_type  行为类型
     * @param append_param 扩展参数
     * @param append_id    扩展id
     */
    public void clickTimes(String id, String data_type, String record_type, String append_param, String append_id) {
        // Fire-and-forget statistics call: a response is only logged, and a failure shows a
        // generic error toast.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", "dataRecord");
            jsonObject.put("id", id);
            jsonObject.put("data_type", data_type);
            jsonObject.put("record_type", record_type);
            jsonObject.put("append_param", append_param);
            jsonObject.put("append_id", append_id);
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            return;
        }
        RequestQueue mQueue = getQueue();
        String url = "http://app.example/?version=v2&param=" + HttpClient.getUrlWithV2(jsonObject);
        Log.e(TAG, "url:" + url);
        MyRequest request = new MyRequest(url
                , response -> {
            Log.e(TAG, "response:" + response);
        }, error -> ToastUtils.show(R.string.unknown_error));

        mQueue.add(request);
    }

    //初始化item布局
    @LayoutRes
    private int initItemLayout(){
        return R.layout.item_down_music_list;
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

       }
    }
}
