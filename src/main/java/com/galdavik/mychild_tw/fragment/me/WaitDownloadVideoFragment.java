/*
 * Shows the videos queued for download, read from the local database, with each row's live status
 * and percentage taken from the system DownloadManager. initView loads the list through initData,
 * which builds or refreshes the adapter and toggles the empty view. Pull-to-refresh, the per-row
 * delete button and the callbacks registered with InterfaceManage all reload through initData,
 * while a type 3 callback only redraws the rows. Each row's convert asks checkStatus for the
 * download state, and the status text it writes decides whether a tap on it starts the download
 * again through downloadVideo, which first needs storage permission.
 */
package com.galdavik.mychild_tw.fragment.me;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.galdavik.lib.base.BaseMvpFragment;
import com.galdavik.lib.base.BaseMyQuickAdapter;
import com.galdavik.lib.base.BaseViewHolder;
import com.galdavik.lib.handler.MyHandler;
import com.galdavik.lib.myinterface.InterfaceManage;
import com.galdavik.lib.myinterface.WaitDownVideoCallback;
import com.galdavik.mychild_tw.R;
import com.galdavik.mychild.db.entity.DownVideoInfo;
import com.galdavik.mychild_tw.db.entity.WaitDownVideoInfo;
import com.galdavik.mychild_tw.db.operation.WaitDownVideoInfoOperation;
import com.galdavik.mychild.video.MyDownLoadAsyncTask;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 正在下载界面
 */

public class WaitDownloadVideoFragment extends BaseMvpFragment
        implements OnRefreshListener {
    private static final String TAG = "WaitDownloadVideoFragme";
    private SmartRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private LinearLayout mLlNoData;
    /**
     * Replaced as a whole by each initData call rather than edited in place, so the adapter is
     * handed the new reference each time.
     */
    List<WaitDownVideoInfo> waitDownVideoInfoList=new ArrayList<>();
    WaitDownVideoAdapter downVideoAdapter;
    /**
     * Set inside checkStatus and reused by getDownloadPercent, so getDownloadPercent relies on
     * checkStatus having run at least once.
     */
    DownloadManager downloadManager;
    private MyDownLoadAsyncTask myDownLoadAsyncTask;
    long recLen=60000;//倒计时60s
    Timer mTimer=new Timer();
    /**
     * Built in timerTask during initView and cancelled by countDown once recLen runs out.
     */
    private TimerTask task;
    // Download ids whose failure toast has already been shown.
    private final Set<Long> failToastIds = new HashSet<>();
    /**
     * Messages with what == 1 come from the timer task's thread and are handed here, so countDown
     * runs on the handler's thread.
     */
    final MyHandler handler = new MyHandler(_mActivity) {
        public void handleMessage(final Message msg) {
            if (msg.what == 1) {
                countDown();
            }
        }

    };

    /**
     * Arguments are an empty Bundle; getBundleExtras reads nothing from them.
     */
    public static WaitDownloadVideoFragment newInstance() {
        Bundle args = new Bundle();
        WaitDownloadVideoFragment fragment = new WaitDownloadVideoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_wait_download_video;
    }

    @Override
    public void initPresenter() {

    }

    private void timerTask() {
        task = new TimerTask() {
            public void run() {
                // Each run takes 100 off recLen, so starting from 60000 it takes 600 runs to reach
                // 0, at which point countDown cancels the task.
                recLen -= 100;
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
            }
        };
    }

    private void countDown() {
        // Below 1 rather than equal to 0, so the task is still cancelled if recLen has gone past
        // zero.
        if (recLen < 1) {
            task.cancel();
        }
    }

    @Override
    protected void immersionInit() {

    }

    @Override
    protected void initView(View view) {
        swipeRefreshLayout = (SmartRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        recyclerView = view.findViewById(R.id.recyclerView);
        swipeRefreshLayout.setOnRefreshListener(this);
        mLlNoData=view.findViewById(R.id.line_not_two);
        // initData creates the adapter, with or without rows.
        initData();
        // Only builds the TimerTask and does not schedule it on mTimer.
        timerTask();
        InterfaceManage.getInstance().setWaitDownVideoCallbackList(new WaitDownVideoCallback() {
            @Override
            public void waitDownFinish(Context context, int state) {
                // States 1 and 2 both reload the list from the database; any other state is
                // ignored by this callback.
                if (state == 1){
                    initData();
                }else if (state == 2){
                    initData();
                }
            }
        });
    }

    @Override
    public boolean showToolBar() {
        return true;
    }

    @Override
    protected void initLogic() {
        showBackButton(R.mipmap.icon_black_back);
        setTitle("正在下载");
    }

    @Override
    protected void getBundleExtras(Bundle extras) {

    }

    private void initAdapter() {
        // The layout manager and divider are attached only on the first call, so later reloads
        // only swap the data and do not stack extra dividers.
        if (downVideoAdapter == null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(_mActivity));
            recyclerView.addItemDecoration(new DividerItemDecoration(_mActivity, DividerItemDecoration.VERTICAL));
            downVideoAdapter = new WaitDownVideoAdapter(initItemLayout(), waitDownVideoInfoList);
            recyclerView.setAdapter(downVideoAdapter);
        } else {
            downVideoAdapter.setNewData(waitDownVideoInfoList);
            downVideoAdapter.notifyDataSetChanged();
        }
    }

    private void initData() {
        waitDownVideoInfoList = WaitDownVideoInfoOperation.queryVideoList();
        initAdapter();
        // An empty query result shows the no-data view over the still-present, empty list.
        if (waitDownVideoInfoList.size() >0){
            mLlNoData.setVisibility(View.GONE);
        }else {
            mLlNoData.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        // Empties the list object the adapter still holds until initData swaps in the fresh query
        // result.
        waitDownVideoInfoList.clear();
        initData();
        // Stops the refresh spinner only after the reload has finished, since initData runs
        // synchronously here.
        refreshlayout.finishRefresh();
    }

    class WaitDownVideoAdapter extends BaseMyQuickAdapter<WaitDownVideoInfo, BaseViewHolder> {

        public WaitDownVideoAdapter(int layoutResId, List<WaitDownVideoInfo> data) {
            super(layoutResId, data);
            // Type 3 is a progress tick and only redraws the rows, each of which queries
            // DownloadManager again through convert.
            InterfaceManage.getInstance().setWaitDownVideoCallbackList((context, type) -> {
                if (type == 3){
                    //type==3 进度更新
                    notifyDataSetChanged();
                }
                Log.e(TAG, "type==3 进度更新");

            });
        }

        @Override
        protected void convert(BaseViewHolder helper, WaitDownVideoInfo item, int position) {
            ImageView imgCover=helper.getView(R.id.iv_audio_logo);
            imgCover.setVisibility(View.GONE);
            helper.setText(R.id.tv_audio_name,item.getName());
            // The delete button is always hidden on every row.
            helper.setGone(R.id.iv_more,true);
            ImageView imgMore=helper.getView(R.id.iv_more);
            imgMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the row from the database by video id, then reloads the whole list
                    // instead of removing a single adapter item.
                    WaitDownVideoInfoOperation.deleteVideo(item.getVideoId());
                    initData();
                }
            });
            TextView status = helper.getView(R.id.tv_status);
            TextView percent = helper.getView(R.id.tv_percent);
            ProgressBar progressBar = helper.getView(R.id.progress_bar);
            Log.e(TAG, "video-down-id ="+item.getVideoDownId());
            // A null download id means the video was never handed to DownloadManager, so there is
            // no status to query and the row shows "待下载".
            if (item.getVideoDownId() != null){
                checkStatus(item.getVideoDownId(),status,percent,progressBar);
            }else {
                helper.setText(R.id.tv_status,"待下载");
            }
            status.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // These strings must match exactly the ones written by checkStatus and
                    // convert; a new status text needs adding here for a tap to restart it.
                    // "正在下载..." and "下载完成" are left out, so running and finished downloads ignore
                    // taps.
                    if (status.getText().equals("点击重新下载") || status.getText().equals("待下载") ||
                            status.getText().equals("下载暂停") || status.getText().equals("网络延迟,网络恢复,自动下载")){
                        downloadVideo(item);
                    }
                }
            });
        }
    }

    /**
     * 检查状态
     */
    private void checkStatus(long detailDownId, TextView textView, TextView tv_percent, ProgressBar progressbar) {
        downloadManager = (DownloadManager)_mActivity.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Query query = new DownloadManager.Query();
        // The query is filtered to the one id, so the cursor has at most one row.
        query.setFilterById(detailDownId);
        Cursor cursor = downloadManager.query(query);
        if (cursor==null){
            return;
        }
        // No row means DownloadManager no longer knows this id, so the row is offered for download
        // again.
        if (cursor.moveToFirst()) {
            int statusInt = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            int columnIndex = cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
            long sizeofDownload = cursor.getLong(columnIndex);
            long totalBytes = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
            // Multiplying as long before dividing keeps small fractions from truncating to 0; for
            // example 3,500,000 of 7,000,000 bytes gives 350,000,000 / 7,000,000 = 50. An unknown
            // or zero total gives 0 instead of a division by zero.
            int percent = totalBytes > 0 ? (int) (sizeofDownload*100L / totalBytes) : 0;
            switch (statusInt) {
                case DownloadManager.STATUS_FAILED:
                    Log.e(TAG,"下载失败");
                    // Set.add returns false for an id already present, so the failure toast shows
                    // once per download id however often rows are redrawn, while the status text
                    // is still set every time.
                    if (failToastIds.add(detailDownId)) {
                        Toast.makeText(_mActivity, "下载失败", Toast.LENGTH_SHORT).show();
                    }
                    textView.setText("点击重新下载");
                    break;

                case DownloadManager.STATUS_PAUSED:
                    Log.e(TAG,"下载暂停");
                    textView.setText("下载暂停");
                    tv_percent.setText(percent+"%");
                    progressbar.setProgress(percent);
                    break;

                // Pending rows keep whatever percent and progress the reused view last showed,
                // since neither is set here.
                case DownloadManager.STATUS_PENDING:
                    Log.e(TAG,"下载延迟");
                    textView.setText("网络延迟,网络恢复,自动下载");
                    break;

                case DownloadManager.STATUS_RUNNING:
                    Log.e(TAG,"正在下载");
                    textView.setText("正在下载...");
                    tv_percent.setText(percent+"%");
                    progressbar.setProgress(percent);
                    break;

                case DownloadManager.STATUS_SUCCESSFUL:
                    Log.e(TAG,"下载完成");
                    textView.setText("下载完成"+percent+"%");
                    tv_percent.setText(percent+"%");
                    progressbar.setProgress(percent);
                    break;
            }
        }else {
            textView.setText("点击重新下载");
        }
        // Closed on both the found and not-found paths; only the null cursor returns early.
        cursor.close();
    }


    private int initItemLayout() {
        return R.layout.item_wait_down_load_adapter;
    }

    /**
     * 获取当前下载进度
     *
     * @param id
     * @return 当前下载进度
     */
    private int getDownloadPercent(long id) {
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(id);
        Cursor cursor = downloadManager.query(query);
        int percent = 0;
        if (cursor.moveToFirst()) {
            int columnIndex = cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
            long sizeofDownload = cursor.getLong(columnIndex);
            long totalBytes = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
            // With sizes of 1,000 and 4,000 bytes this gives 100,000 / 4,000 = 25.
            percent = (int) (sizeofDownload*100L / totalBytes);
        }
        return percent;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the shared Timer so no task scheduled on it runs after the fragment is
        // destroyed.
        mTimer.cancel();
    }

    /**
     * 开始下载异步任务
     *
     * @param waitDownVideoInfo
     */
    private void downloadVideo(WaitDownVideoInfo waitDownVideoInfo) {
        // android 6.0以后需要动态申请权限
        if (Build.VERSION.SDK_INT >= 23) {
            // Without the permission this only asks for it; the task below starts on a later tap.
            if (ContextCompat.checkSelfPermission(_mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                showConfirmAppPermissions();
                return;
            }
        }
        // Only id, name, image path and video path are copied; the download id of the queued entry
        // is not carried over.
        DownVideoInfo downVideoInfo = new DownVideoInfo();
        downVideoInfo.setVideoId(waitDownVideoInfo.getVideoId());
        downVideoInfo.setName(waitDownVideoInfo.getName());
        downVideoInfo.setImage_path(waitDownVideoInfo.getImage_path());
        downVideoInfo.setVideo_path(waitDownVideoInfo.getVideo_path());
        myDownLoadAsyncTask = new MyDownLoadAsyncTask(_mActivity,downVideoInfo);
        // Each call builds a new task and keeps only the latest one in myDownLoadAsyncTask.
        myDownLoadAsyncTask.execute(500);
    }

    /**
     * 检测是否有存储读写权限
     */
    public void showConfirmAppPermissions() {
        // Checked again here, so calling this while the permission is already granted does
        // nothing.
        int hasWriteContactsPermission = ContextCompat.checkSelfPermission(_mActivity,Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (hasWriteContactsPermission != PackageManager.PERMISSION_GRANTED) {
            // The request is made whether or not a rationale is to be shown. Request code 1 covers
            // both storage permissions.
            if (ActivityCompat.shouldShowRequestPermissionRationale(_mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Toast.makeText(_mActivity, "下载需要存储权限", Toast.LENGTH_SHORT).show();
            }
            ActivityCompat.requestPermissions(_mActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        }
    }

}
