/*
 * Shows the user's downloaded audio as a refreshable list, rebuilt from the music folder on
 * external storage and the local download table, and lets each row be played, queued or deleted. A
 * pull-to-refresh runs onRefresh and then initData, which calls cachedMusicList to match disk
 * files against database rows. The same path runs from initView, after a batch delete and when the
 * wait-download callback reports 2. When online and logged in, getfmCanListen fetches the user's
 * music ids and checkData drops downloads whose id is in the buy list but not the user list.
 * initAdapter then redraws, closes the progress dialog and publishes the list to AppCache.
 */
package com.galdavik.mychild_tw.fragment.home;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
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
import com.galdavik.lib.bean.FmCanListenBean;
import com.galdavik.lib.bean.TemporaryMusicBean;
import com.galdavik.lib.entity.BaseEventBusBean;
import com.galdavik.lib.manage.UserManage;
import com.galdavik.lib.myinterface.InterfaceManage;
import com.galdavik.lib.myinterface.PlayTagCallback;
import com.galdavik.lib.myinterface.WaitDownMusicCallback;
import com.galdavik.lib.request.HttpClient;
import com.galdavik.lib.util.ActivityGoUtils;
import com.galdavik.lib.util.FileUtils;
import com.galdavik.lib.util.NetworkUtils;
import com.galdavik.lib.util.ToastUtils;
import com.galdavik.lib.view.GlideRoundTransform;
import com.galdavik.lib.volley.MyRequest;
import com.galdavik.mychild_tw.R;
import com.galdavik.mychild_tw.activity.IndexActive;
import com.galdavik.mychild_tw.activity.LoginActive;
import com.galdavik.mychild_tw.activity.MusicPlayActive;
import com.galdavik.mychild_tw.activity.OpMusicFileListActive;
import com.galdavik.mychild_tw.activity.WaitDownloadMusicActivity;
import com.galdavik.mychild_tw.application.AppCache;
import com.galdavik.mychild_tw.db.entity.DownMusicInfo;
import com.galdavik.mychild_tw.db.entity.RecentPlayMusicInfo;
import com.galdavik.mychild_tw.db.operation.DownMusicInfoOperation;
import com.galdavik.mychild_tw.db.operation.RecentPlayMusicOperation;
import com.galdavik.mychild_tw.db.operation.WaitDownMusicInfoOperation;
import com.galdavik.mychild_tw.floatwindow.FloatWindowManager;
import com.galdavik.mychild_tw.music.service.AudioPlayer;
import com.galdavik.mychild_tw.window.MusicPopupWindow;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as click handler for the play-all and downloading entries and as the refresh listener of
 * its SmartRefreshLayout.
 */
public class MyOfflineFmFragment extends BaseMvpFragment implements View.OnClickListener, OnRefreshListener {
    private static final String TAG = "MyOfflineFmFragment";
    private List<DownMusicInfo> downMusicInfoList = new ArrayList<>();
    private DownMusicAdapter downMusicAdapter;
    private int isStatus = 0;
    private SmartRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private TextView tv_toolbar_right, tv_play_all;
    private LinearLayout line_not_two;
    private TextView tv_total_num;
    private TextView tv_tips;
    private View divider;
    private LinearLayout mLlIntoPlayListItem;
    private TextView mTvDownLoading;
    private Context mContext;
    /**
     * Scratch flags for the matching loops in cachedMusicList; they are static, so every instance
     * shares them, and they are reset before each scan and between entries.
     */
    static boolean mIsCached;
    static boolean mIsFileCached;
    private MusicPopupWindow musicPopupWindow;
    /**
     * Starts empty and is replaced only when the server answers with code 200.
     */
    private FmCanListenBean fmCanListenBean = new FmCanListenBean();
    /**
     * Created lazily by getRequestQueue and stopped in onDestroy; getfmCanListen and clickTimes
     * share it.
     */
    private RequestQueue requestQueue;

    /**
     * The arguments bundle is empty; the fragment reads nothing from it.
     */
    public static MyOfflineFmFragment newInstance() {
        Bundle bundle = new Bundle();
        MyOfflineFmFragment myOfflineMusicFragment = new MyOfflineFmFragment();
        myOfflineMusicFragment.setArguments(bundle);
        return myOfflineMusicFragment;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.ac_down_music_list;
    }

    @Override
    protected void EventBean(BaseEventBusBean baseEventBusBean) {
    }

    @Override
    public boolean openEventBus() {
        return true;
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
        // Each time the page becomes visible, the floating window is switched out of video mode
        // and shown again.
        FloatWindowManager.getInstance().setPlayVideo(false);
        FloatWindowManager.getInstance().show();
    }

    @Override
    public void onDestroy() {
        // Setting the field to null after stop lets getRequestQueue build a fresh queue if a
        // request is made later.
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroy();
    }

    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(_mActivity);
        }
        return requestQueue;
    }

    @Override
    protected void initView(View view) {
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        recyclerView = view.findViewById(R.id.recyclerView);
        tv_play_all = view.findViewById(R.id.tv_play_all);
        line_not_two = view.findViewById(R.id.line_not_two);
        tv_total_num = view.findViewById(R.id.tv_total_num);
        tv_tips = view.findViewById(R.id.tv_tips);
        divider = view.findViewById(R.id.view_divider_line);
        mLlIntoPlayListItem = view.findViewById(R.id.ll_all_into_play_list);
        // The divider and the play-all row are hidden by default in the layout and forced visible
        // here.
        divider.setVisibility(View.VISIBLE);
        mLlIntoPlayListItem.setVisibility(View.VISIBLE);
        mTvDownLoading = view.findViewById(R.id.tv_down_loading);
        // Registers the refresh listener that the autoRefresh call below relies on to start the
        // first load.
        listenerEvent();
        // mContext is assigned before this refresh is requested, since the refresh path reads it
        // through cachedMusicList.
        mContext = getContext();
        // autoRefresh ends in onRefresh, so the first load follows the same path as a manual pull.
        swipeRefreshLayout.autoRefresh();
    }

    @SuppressLint("ResourceAsColor")
    private void listenerEvent() {
        swipeRefreshLayout.setOnRefreshListener(this);
        tv_play_all.setOnClickListener(this);
        mTvDownLoading.setOnClickListener(this);

        // Redraws the rows whenever the player reports a new tag, but only after the first load
        // has created the adapter.
        InterfaceManage.getInstance().setPlayTagCallback(new PlayTagCallback() {
            @Override
            public void onPlayTag(String playTag) {
                if (downMusicAdapter != null) {
                    initAdapter();
                }
            }
        });

        // Value 2 triggers the same reset and reload as onRefresh, without the pull animation. Any
        // other value is ignored apart from the context swap.
        InterfaceManage.getInstance().setWaitDownMusicCallbackList(new WaitDownMusicCallback() {
            @Override
            public void waitDownFinish(Context cxt, int value) {
                // cachedMusicList reads mContext on Android Q and later, so the reload below uses
                // the context passed in by the callback.
                mContext = cxt;
                if (value == 2) {
                    isStatus = 0;
                    if (tv_toolbar_right != null) {
                        tv_toolbar_right.setText(_mActivity.getResources().getString(R.string.edit));
                    }
                    downMusicInfoList.clear();
                    initData();
                }
            }
        });

    }

    /**
     * The first call builds the layout manager and adapter. Later calls hand the adapter the
     * current list. Every call dismisses the dialog and sets the count text, e.g. three rows give
     * "共 3 首".
     */
    private void initAdapter() {
        if (downMusicAdapter == null) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(_mActivity);
            recyclerView.setLayoutManager(layoutManager);
            downMusicAdapter = new DownMusicAdapter(initItemLayout(), downMusicInfoList);
            recyclerView.setAdapter(downMusicAdapter);
        } else {
            // initData replaces downMusicInfoList with a new list object, so the adapter must be
            // given the current reference, not the one it was built with.
            downMusicAdapter.setNewData(downMusicInfoList);
            downMusicAdapter.notifyDataSetChanged();
        }
        progressDialog.dismiss();
        tv_total_num.setText("共 " + downMusicInfoList.size() + " 首");
        // AppCache receives the same list object, so later removals from this list also change
        // what AppCache holds.
        AppCache.get().setDownLoadList(downMusicInfoList);
    }

    /**
     * 删除选中的音频信息
     */
    private boolean delete() {
        // Collects the rows whose index is flagged true in isSelected, e.g. {0:false, 1:true}
        // deletes only row 1. It returns false without touching anything when no flag is set.
        isStatus = 0;
        List<DownMusicInfo> downMusicInfos = new ArrayList<>();
        for (int i = 0; i < isSelected.size(); i++) {
            if (isSelected.get(i)) {
                downMusicInfos.add(downMusicInfoList.get(i));
            }
        }
        if (downMusicInfos.size() < 1) {
            return false;
        }
        deleteMusic(downMusicInfos);
        initAdapter();
        return true;
    }

    /**
     * Maps row index to a selection flag. Each DownMusicAdapter construction recreates it with
     * every index set to false.
     */
    private static HashMap<Integer, Boolean> isSelected;

    @Override
    public void initToolBar() {
        super.initToolBar();
    }

    /**
     * Order matters here: show the dialog, toggle the downloading entry, then rebuild the list
     * from disk. Online and logged in, initAdapter is deferred until the server request completes.
     * In every other case it runs at once.
     */
    private void initData() {
        // Showing the dialog only when it is hidden avoids stacking it on a repeated refresh;
        // initAdapter dismisses it.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        // The downloading entry appears only while the pending-download table has at least one
        // row.
        if (WaitDownMusicInfoOperation.queryMusicList().size() > 0) {
            mTvDownLoading.setVisibility(View.VISIBLE);
        } else {
            mTvDownLoading.setVisibility(View.GONE);
        }
        // The scan also deletes database rows that have no file and files that have no row, so
        // this list reflects what is really on disk.
        downMusicInfoList = cachedMusicList();
        // The refresh indicator stops as soon as the local scan is done; the server path may stop
        // it again later.
        swipeRefreshLayout.finishRefresh();
        if (downMusicInfoList.size() < 1) {
            line_not_two.setVisibility(View.VISIBLE);
            tv_tips.setText(R.string.not_network_music);
        } else {
            line_not_two.setVisibility(View.GONE);
        }
        if (NetworkUtils.isNetworkAvailable(_mActivity)) {
            if (!UserManage.instance().isLogin()) {
                initAdapter();
            } else {
                getfmCanListen();
            }
        } else {
            initAdapter();
        }
    }

    /**
     * For each id the user has bought but no longer holds, every matching row is deleted from the
     * database, AppCache and the list. initAdapter then redraws.
     */
    private void checkData() {
        List<String> list = getDiffrent(fmCanListenBean.getBuy_resource().getMusic_ids(), fmCanListenBean.getUser_resource().getMusic_ids());
        for (String s : list) {
            for (int i = 0; i < downMusicInfoList.size(); i++) {
                if (s.equals(downMusicInfoList.get(i).getId())) {
                    DownMusicInfoOperation.deleteMusic(downMusicInfoList.get(i).getResource_music_id(), downMusicInfoList.get(i).getName());
                    AppCache.get().deleteDownMusic(downMusicInfoList.get(i).getResource_music_id());
                    downMusicInfoList.remove(i);
                    // Stepping back after a removal rechecks the element that shifted into slot i.
                    // With [A, B] and A removed at 0, B moves to 0 and is checked next.
                    i--;
                }
            }
        }
        initAdapter();
    }

    /**
     * Holds the folder scanned by the last cachedMusicList call.
     */
    String localPath = "";

    /**
     * On Android Q and later the app's own external music folder is scanned; earlier versions use
     * shared storage. If the folder is missing, an empty list is returned and the database is left
     * alone. Otherwise two passes run: rows without a file named by FileUtils.getMp3FileName are
     * deleted, and files without a row are deleted.
     */
    public List<DownMusicInfo> cachedMusicList() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            localPath = mContext.getExternalFilesDir(Environment.DIRECTORY_MUSIC).getAbsolutePath() + "/DaGe/Music";
        } else {
            localPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DaGe/Musics";
        }
        List<DownMusicInfo> list = new ArrayList<>();
        File localCache = new File(localPath);
        mIsCached = false;
        mIsFileCached = false;
        if (localCache.exists()) {
            File[] files = localCache.listFiles();
            List<DownMusicInfo> downMusicInfoList = DownMusicInfoOperation.queryMusicList();
            for (DownMusicInfo info : downMusicInfoList) {
                // listFiles returns null when the path is not a readable directory; then no row
                // finds a file, so every row is deleted.
                if (files != null) {
                    for (File file : files) {
                        Log.e("MyOfflineFmFragment", file.getName());
                        if (file.getName().equals(FileUtils.getMp3FileName("", info.getName()))) {
                            mIsCached = true;
                            break;
                        }
                    }
                }
                if (mIsCached) {
                    list.add(info);
                    // Cleared so the next row starts unmatched.
                    mIsCached = false;
                } else {
                    DownMusicInfoOperation.deleteMusic(info.getResource_music_id(), info.getName());
                    AppCache.get().deleteDownMusic(info.getResource_music_id());
                }
            }
            // This pass checks every row returned by the query, including rows just deleted; those
            // rows had no file, so they cannot keep one.
            if (files != null) {
                for (File file : files) {
                    mIsFileCached = false;
                    for (DownMusicInfo info : downMusicInfoList) {
                        if (file.getName().equals(FileUtils.getMp3FileName("", info.getName()))) {
                            mIsFileCached = true;
                            break;
                        }
                    }
                    if (!mIsFileCached) {
                        file.delete();
                    }
                }
            }
        }

        return list;
    }

    /**
     * 返回 list1 中不在 list2 里的元素
     */
    public List<String> getDiffrent(List<String> list1, List<String> list2) {
        List<String> diff = new ArrayList<>();
        for (String string : list1) {
            if (!list2.contains(string)) {
                diff.add(string);
            }
        }
        return diff;
    }

    /**
     * The fragment's RequestQueue is reused across calls. Every outcome ends the refresh indicator.
     * Only a 200 reply leads to checkData.
     */
    private void getfmCanListen() {
        JSONObject jsonObject = new JSONObject();
        try {
            // If the body cannot be built, a toast is shown and the refresh ends as failed; no
            // request is sent.
            jsonObject.put("action", "fmCanListen");
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtils.show(R.string.unknown_error);
            swipeRefreshLayout.finishRefresh(false);
            swipeRefreshLayout.finishLoadmore();
            return;
        }
        RequestQueue requestQueue = getRequestQueue();
        String url = HttpClient.HTTPREQUEST + HttpClient.getUrlWithV2(jsonObject);
        Log.e(TAG, "url=" + url);
        MyRequest myRequest = new MyRequest(url, response -> {
            Log.e(TAG, "response=" + response);
            if (jsonHandlerUtils.getResultCode(response) == 200) {
                // The result object is parsed by Gson into a new FmCanListenBean, and checkData
                // filters the list against it.
                fmCanListenBean = gson.fromJson(jsonHandlerUtils.toJsonObjectResult(response).toString(), new TypeToken<FmCanListenBean>() {
                }.getType());
                checkData();
            } else {
                // On any other code, tipsUtils.statusErr gets the code along with the index and
                // login screens, the server's description is shown, and the list is drawn
                // unfiltered.
                tipsUtils.statusErr(jsonHandlerUtils.getResultCode(response), IndexActive.class, LoginActive.class);
                ToastUtils.show(jsonHandlerUtils.toDescription(response));
                initAdapter();
            }
            swipeRefreshLayout.finishLoadmore();
            swipeRefreshLayout.finishRefresh();
        }, error -> {
            ToastUtils.show(R.string.unknown_error);
            initAdapter();
            swipeRefreshLayout.finishRefresh(false);
            swipeRefreshLayout.finishLoadmore();
        });
        requestQueue.add(myRequest);
    }

    /**
     * 删除音频
     */
    @SuppressLint("ResourceAsColor")
    private void deleteMusic(List<DownMusicInfo> list) {
        // Only the database rows and the AppCache entries are removed here. On the rescan that
        // autoRefresh starts, cachedMusicList deletes the orphaned files in its second pass.
        DownMusicInfoOperation.deleteBatch(list);
        for (DownMusicInfo info : list) {
            AppCache.get().getDownMusicInfoList().remove(info);
        }
        swipeRefreshLayout.autoRefresh();
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_play_all:
                addAll();
                break;
            case R.id.tv_down_loading:
                ActivityGoUtils.getInstance().readyGo(_mActivity, WaitDownloadMusicActivity.class);
                break;
            default:
                break;
        }
    }

    /**
     * Converts every row with AppCache.joinObject and hands the whole set to AudioPlayer before
     * calling playPause. The dialog is shown and dismissed within this one call.
     */
    private void addAll() {
        progressDialog.show();
        List<TemporaryMusicBean> temporaryMusicBeanList = new ArrayList<>();
        for (int i = 0; i < downMusicInfoList.size(); i++) {
            temporaryMusicBeanList.add(AppCache.get().joinObject(downMusicInfoList.get(i)));
        }
        AudioPlayer.get().AddAll(temporaryMusicBeanList);
        AudioPlayer.get().playPause();
        progressDialog.dismiss();
        ToastUtils.show(R.string.ok_add);
    }

    /**
     * 弹出更多显示的窗口
     */
    private void showPopupWindow(View v) {
        // The row index comes from the anchor view's tag, which must hold an Integer. Menu item 0
        // queues the row next, 1 opens the file list screen with its music_id, and 2 deletes it.
        musicPopupWindow.showAsDropDown(v);
        musicPopupWindow.setOnItemClickListener(position -> {
            int pos = (int) v.getTag();
            DownMusicInfo downMusicInfoBean = downMusicInfoList.get(pos);
            switch (position) {
                case 0:
                    TemporaryMusicBean temporaryMusicBean = AppCache.get().joinObject(downMusicInfoBean);
                    AudioPlayer.get().addNext(temporaryMusicBean);
                    break;
                case 1:
                    Bundle bundle = new Bundle();
                    bundle.putString("music_id", downMusicInfoBean.getResource_music_id());
                    ActivityGoUtils.getInstance().readyGo(_mActivity, OpMusicFileListActive.class, bundle);
                    break;
                case 2:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // The permission request is asynchronous, so the deletion below goes ahead
                        // in the same click whatever the answer.
                        showConfirmAppPermissions();
                    }
                    if (DownMusicInfoOperation.deleteMusic(downMusicInfoBean.getResource_music_id(), downMusicInfoBean.getName())) {
                        downMusicAdapter.remove(pos);
                        downMusicInfoList.remove(downMusicInfoBean);
                        AppCache.get().getDownMusicInfoList().remove(downMusicInfoBean);
                    }
                    break;
            }
        });
    }

    /**
     * Asks for write and read storage access, with request code 1, only when write access is
     * missing and no rationale is due.
     */
    public void showConfirmAppPermissions() {
        if (ContextCompat.checkSelfPermission(_mActivity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(_mActivity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // A rationale is expected here; no request is made

            } else {

                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(_mActivity,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,  Manifest.permission.READ_EXTERNAL_STORAGE},
                        1);
            }
        }
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Resets the edit state and label, then empties the list before initData rebuilds it.
        isStatus = 0;
        if (tv_toolbar_right != null) {
            tv_toolbar_right.setText(_mActivity.getResources().getString(R.string.edit));
        }
        downMusicInfoList.clear();
        initData();
    }

    /**
     * Keeps the local recent-play table near 20 entries. At 20 or more, the first queried entry is
     * removed, and any older entry with the same id is removed so it is re-added at the end. It
     * then sends a "dataRecord" request; the reply is only logged and errors are ignored.
     */
    public void clickTimes(DownMusicInfo info, String dataType, String recordType, String appendParam, String appendId) {
        List<RecentPlayMusicInfo> music = RecentPlayMusicOperation.queryMusicList();
        if (music.size() >= 20) {
            RecentPlayMusicOperation.deleteMusic(music.get(0).getId());
        }
        for (int i = 0; i < music.size(); i++) {
            if (music.get(i).getId().equals(info.getResource_music_id())) {
                RecentPlayMusicOperation.deleteMusic(info.getResource_music_id());
                break;
            }
        }
        RecentPlayMusicInfo recentPlayMusicInfo = new RecentPlayMusicInfo();
        recentPlayMusicInfo.setId(info.getResource_music_id());
        recentPlayMusicInfo.setName(info.getName());
        recentPlayMusicInfo.setImage_path(info.getImage_path());
        recentPlayMusicInfo.setMusic_path(info.getMusic_path());
        // Rows from this screen are always stored as single songs, never as sheets.
        recentPlayMusicInfo.setIs_sheet("0");
        recentPlayMusicInfo.setType_name("歌曲");
        RecentPlayMusicOperation.addMusic(recentPlayMusicInfo);
        JSONObject data = new JSONObject();
        try {
            data.put("action", "dataRecord");
            data.put("id", info.getResource_music_id());
            data.put("data_type", dataType);
            data.put("record_type", recordType);
            data.put("append_param", appendParam);
            data.put("append_id", appendId);
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            return;
        }
        RequestQueue requestQueue = getRequestQueue();
        String url = HttpClient.HTTPREQUEST + HttpClient.getUrlWithV2(data);
        Log.e(TAG, "url:" + url);
        MyRequest myRequest = new MyRequest(url, response -> {
            Log.e(TAG, "response:" + response);
        }, error -> {

        });
        requestQueue.add(myRequest);
    }

    private int initItemLayout() {
        return R.layout.item_offline_music;
    }

    @Override
    protected void getBundleExtras(Bundle bundle) {
    }

    @Override
    public int getToolBarResId() {
        return R.layout.layout_common_toolbar;
    }

    @Override
    protected void immersionInit() {
    }

    @Override
    protected void initLogic() {
    }

    @Override
    public void initPresenter() {
    }

    /**
     * Returns false, while MyOfflineFragment, which hosts this fragment as a tab, returns true.
     */
    @Override
    public boolean showToolBar() {
        return false;
    }

    /**
     * The constructor resets the shared isSelected map, creates the popup menu when an activity is
     * attached, and flags every current row as unselected.
     */
    class DownMusicAdapter extends BaseMyQuickAdapter<DownMusicInfo, BaseViewHolder> {
        public DownMusicAdapter(int layoutResId, @Nullable List<DownMusicInfo> data) {
            super(layoutResId, data);
            isSelected = new HashMap<>();
            if (_mActivity != null) {
                musicPopupWindow = new MusicPopupWindow(_mActivity);
            }
            initIsSelected();
        }

        public void initIsSelected() {
            for (int i = 0; i < downMusicInfoList.size(); i++) {
                // Keys run from 0 to size minus 1, e.g. three rows give {0:false, 1:false,
                // 2:false}.
                getIsSelected().put(i, false);
            }
        }

        public HashMap<Integer, Boolean> getIsSelected() {
            return isSelected;
        }

        @Override
        protected void convert(BaseViewHolder helper, DownMusicInfo item, int position) {
            ImageView iv_audio_logo = helper.getView(R.id.iv_audio_logo);
            // Cover loading is skipped once the activity is finishing, so Glide is never started
            // on an activity that is going away.
            if (!_mActivity.isFinishing()) {
                RequestOptions options = new RequestOptions().centerCrop()
                        .transform(new GlideRoundTransform(_mActivity, 4));
                // A cover path not ending in ".jpg" is loaded as a local File; a ".jpg" value is
                // passed to Glide as a string.
                if (!item.getCoverFile().endsWith(".jpg")) {
                    File file = new File(item.getCoverFile());
                    Glide.with(_mActivity).load(file).apply(options).into(iv_audio_logo);
                } else {
                    Glide.with(_mActivity).load(item.getCoverFile()).apply(options).into(iv_audio_logo);
                }
            }
            helper.setText(R.id.tv_audio_name, item.getName());
            ImageView iv_delete = helper.getView(R.id.iv_delete);
            iv_delete.setVisibility(View.VISIBLE);
            iv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        showConfirmAppPermissions();
                    }
                    // Looks up the row's current position at click time.
                    if (DownMusicInfoOperation.deleteMusic(item.getResource_music_id(), item.getName())) {
                        // indexOf returns -1 when the row has already left the list, e.g. after a
                        // reload, and then the adapter is left unchanged.
                        int currentPos = downMusicInfoList.indexOf(item);
                        if (currentPos >= 0) {
                            downMusicAdapter.remove(currentPos);
                        }
                        downMusicInfoList.remove(item);
                        AppCache.get().getDownMusicInfoList().remove(item);
                    }
                }
            });

            helper.getConvertView().setOnClickListener(v -> {
                // The null check comes first, so a click with nothing playing goes straight to the
                // queueing branch.
                if (AudioPlayer.get().getPlayMusic() == null || !AudioPlayer.get().getPlayMusic().getResource_music_id().equals(item.getResource_music_id())) {
                    // Any earlier copy of this track is taken out before it is put at the front,
                    // e.g. [X, A, Y] becomes [A, X, Y] and index 0 plays.
                    for (int i = 0; i < AudioPlayer.get().getTemporaryMusicBeanList().size(); i++) {
                        if (AudioPlayer.get().getTemporaryMusicBeanList().get(i).getResource_music_id().equals(item.getResource_music_id())) {
                            AudioPlayer.get().getTemporaryMusicBeanList().remove(i);
                            break;
                        }
                    }
                    AudioPlayer.get().getTemporaryMusicBeanList().add(0, AppCache.get().joinObject(item));
                    AudioPlayer.get().info = item;
                    AudioPlayer.get().play(0);
                } else {
                    // When the row is already playing, only the player's info is updated, so
                    // playback does not restart before the player screen opens.
                    AudioPlayer.get().info = item;
                }
                clickTimes(item, "resource_music", "play", "", "");
                ActivityGoUtils.getInstance().readyGo(_mActivity, MusicPlayActive.class);
            });
        }
    }


}
