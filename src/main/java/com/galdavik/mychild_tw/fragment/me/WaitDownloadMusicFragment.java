/*
 * Shows the music tracks still queued for download, read from the local database, and gives each
 * row its live state from the system DownloadManager. initData queries the database and hands the
 * list to an adapter that is built on first use. Each row's status label both shows the
 * DownloadManager state and decides, on tap, whether the row is started through
 * DownloadOnlineMusic. A Timer ticks every 100 ms for about five minutes and posts to a handler
 * that asks InterfaceManage for its wait-download callback with state 1; the callback registered
 * in initView reloads the list for that state. The timer is cancelled in onDestroy.
 */
package com.galdavik.mychild_tw.fragment.me;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.galdavik.lib.base.BaseMvpFragment;
import com.galdavik.lib.base.BaseMyQuickAdapter;
import com.galdavik.lib.base.BaseViewHolder;
import com.galdavik.lib.bean.TemporaryMusicBean;
import com.galdavik.lib.handler.MyHandler;
import com.galdavik.lib.myinterface.InterfaceManage;
import com.galdavik.lib.myinterface.WaitDownMusicCallback;
import com.galdavik.lib.util.ToastUtils;
import com.galdavik.lib.view.GlideRoundTransform;
import com.galdavik.mychild_tw.R;
import com.galdavik.mychild_tw.db.entity.WaitDownMusicInfo;
import com.galdavik.mychild_tw.db.operation.WaitDownMusicInfoOperation;
import com.galdavik.mychild.music.executor.DownloadOnlineMusic;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 正在下载
 */
public class WaitDownloadMusicFragment extends BaseMvpFragment implements OnRefreshListener {
    private static final String TAG = "WaitDownloadFragment";
    private SmartRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    /**
     * Created by the first initAdapter call and reused after that.
     */
    WaitDownMusicAdapter downMusicAdapter;
    /**
     * Each database query replaces this list with a new object instead of refilling it, so
     * anything holding the old reference sees the old rows.
     */
    List<WaitDownMusicInfo> waitDownMusicInfoList = new ArrayList<>();
    /**
     * checkStatus assigns this for every bound row that has a download id, and getDownloadPercent
     * reads it without looking it up itself.
     */
    DownloadManager downloadManager;

    private LinearLayout mLlNoData;
    /**
     * Built by timerTask, which must run before initView schedules it.
     */
    private TimerTask task;
    /**
     * Remaining countdown in milliseconds: 5 × 60 × 1000 = 300000. Each 100 ms tick subtracts 100,
     * so it reaches 0 after 3000 ticks, roughly five minutes.
     */
    long recLen = 5 * 60 * 1000;
    /**
     * One background thread runs the task, and onDestroy cancels it.
     */
    Timer mTimer = new Timer();

    /**
     * Builds the fragment with an empty argument Bundle, and getBundleExtras reads nothing from
     * it.
     */
    public static WaitDownloadMusicFragment newInstance() {

        Bundle args = new Bundle();
        WaitDownloadMusicFragment fragment = new WaitDownloadMusicFragment();
        fragment.setArguments(args);
        return fragment;
    }
    //是否自动下载的方法

    private void timerTask() {
        // Only creates the task; initView does the scheduling. The tick runs on the Timer thread,
        // so it does no view work itself and posts message 1 to the handler, which calls countDown
        // through handleMessage.
        task = new TimerTask() {
            @Override
            public void run() {
                recLen = recLen - 100;
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
            }
        };
    }

    /**
     * Cancels the task once recLen drops below 1, which is the tick that takes it from 100 to 0.
     * Until then each tick asks InterfaceManage with state 1, and the callback registered in
     * initView handles state 1 by calling initData.
     */
    private void countDown() {
        if (recLen < 1) {
            task.cancel();
        } else {
            InterfaceManage.getInstance().getWaitDownMusicCallbackList(getContext(), 1);
        }
    }

    /**
     * Only message 1 is handled; other what values are ignored.
     */
    final MyHandler handler = new MyHandler(_mActivity) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    countDown();
                    break;
            }
        }
    };

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_wait_download_music;
    }

    @Override
    protected void getBundleExtras(Bundle extras) {

    }

    @Override
    protected void immersionInit() {
    }

    @Override
    public void initPresenter() {

    }

    @Override
    public boolean showToolBar() {
        return true;
    }

    @Override
    protected void initView(View view) {
        swipeRefreshLayout = (SmartRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        swipeRefreshLayout.setOnRefreshListener(this);
        mLlNoData = (LinearLayout) view.findViewById(R.id.line_not_two);

        // The list is loaded before the timer starts. timerTask must run before schedule, because
        // schedule needs a non-null task. A delay of 0 and a period of 100 mean the first tick
        // fires at once and then every 100 ms.
        initData();
        timerTask();
        mTimer.schedule(task, 0, 100);

        // Both states lead to the same database reload: state 1 comes from the countdown and state
        // 2 marks a download started by a click.
        InterfaceManage.getInstance().setWaitDownMusicCallbackList(new WaitDownMusicCallback() {
            @Override
            public void waitDownFinish(Context context, int state) {
                if (state == 1) {//自动下载
                    initData();
                } else if (state == 2) {//点击后去下载
                    initData();
                }
            }
        });

    }

    /**
     * The first call sets up the layout manager, a vertical divider and the adapter. Later calls
     * skip that, so the divider is not added a second time, and pass in the current list instead,
     * because initData and downloadNext replace the list object rather than filling it.
     */
    private void initAdapter() {
        if (downMusicAdapter == null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(_mActivity));
            recyclerView.addItemDecoration(new DividerItemDecoration(_mActivity, DividerItemDecoration.VERTICAL));
            downMusicAdapter = new WaitDownMusicAdapter(initItemLayout(), waitDownMusicInfoList);
            recyclerView.setAdapter(downMusicAdapter);
        } else {
            downMusicAdapter.setNewData(waitDownMusicInfoList);
            downMusicAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Reloads the queue from the database and shows the empty-state layout when it has no rows.
     */
    private void initData() {
        waitDownMusicInfoList = WaitDownMusicInfoOperation.queryMusicList();
        // The adapter is given every result, so an empty one also clears the old rows.
        initAdapter();
        if (waitDownMusicInfoList.size() > 0) {
            mLlNoData.setVisibility(View.GONE);
        } else {
            mLlNoData.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Takes the first queued row, copies its ids, name, music path and cover into a
     * TemporaryMusicBean and starts its download, then refreshes the rows. With an empty queue it
     * only shows the empty-state layout.
     */
    private void downloadNext() {
        waitDownMusicInfoList = WaitDownMusicInfoOperation.queryMusicList();

        if (waitDownMusicInfoList.size() > 0) {
            TemporaryMusicBean temporaryMusicBean = new TemporaryMusicBean();
            temporaryMusicBean.setId(waitDownMusicInfoList.get(0).getId());
            temporaryMusicBean.setResource_music_id(waitDownMusicInfoList.get(0).getResource_music_id());
            temporaryMusicBean.setName(waitDownMusicInfoList.get(0).getName());
            temporaryMusicBean.setMusic_path(waitDownMusicInfoList.get(0).getMusic_path());
            temporaryMusicBean.setCover_path(waitDownMusicInfoList.get(0).getCoverFile());
            download(temporaryMusicBean);
            initAdapter();
            mLlNoData.setVisibility(View.GONE);
        } else {
            mLlNoData.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initLogic() {
        showBackButton(R.mipmap.icon_black_back);
        setTitle("正在下载");
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Empties the list the adapter currently holds before initData swaps in a fresh query;
        // finishRefresh then stops the pull-to-refresh indicator.
        waitDownMusicInfoList.clear();
        initData();
        refreshLayout.finishRefresh();
    }


    /**
     * Binds WaitDownMusicInfo rows, using the row layout from initItemLayout.
     */
    class WaitDownMusicAdapter extends BaseMyQuickAdapter<WaitDownMusicInfo, BaseViewHolder> {

        public WaitDownMusicAdapter(int layoutResId, List data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, final WaitDownMusicInfo item, int position) {
            ImageView ivAudioLogo = (ImageView) helper.getView(R.id.iv_audio_logo);

            // Image loading is skipped while the host activity is finishing, but the row still
            // gets its text and listeners.
            if (!_mActivity.isFinishing()) {
                RequestOptions requestOptions = new RequestOptions().centerCrop().transform(new GlideRoundTransform(_mActivity, 4));
                // A cover ending in .jpg is given to Glide as a string, and any other value is
                // wrapped in a File. For example, a cover path ending in .png loads from the file
                // at that path.
                if (item.getCoverFile().endsWith(".jpg")) {
                    Glide.with(_mActivity).load(item.getCoverFile()).apply(requestOptions).into(ivAudioLogo);
                } else {
                    File file = new File(item.getCoverFile());
                    Glide.with(_mActivity).load(file).apply(requestOptions).into(ivAudioLogo);
                }
            }
            helper.setText(R.id.tv_audio_name, item.getName());
            helper.setGone(R.id.iv_more, true);
            ImageView ivRemove = (ImageView) helper.getView(R.id.iv_more);
            ivRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deletes the queued row by its database id and reloads, so the row leaves the
                    // list at once.
                    WaitDownMusicInfoOperation.deleteMusic(item.getId());
                    initData();
                }
            });
            TextView tv_status = (TextView) helper.getView(R.id.tv_status);
            TextView tv_percent = (TextView) helper.getView(R.id.tv_percent);
            ProgressBar progressBar = (ProgressBar) helper.getView(R.id.progress_bar);
            Log.e(TAG, "my_id=" + item.getMusicDownId());

            // A null download id means the row was never handed to DownloadManager, so it gets the
            // waiting label without a query.
            if (item.getMusicDownId() != null) {
                checkStatus(item.getMusicDownId(), tv_status, tv_percent, progressBar);
            } else {
                helper.setText(R.id.tv_status, "待下载");
            }
            // A tap starts a download only for the labels set for a pending, paused or failed
            // download, a missing DownloadManager entry, or a row with no download id. The running
            // and completed labels match no branch, so those taps do nothing.
            tv_status.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The label text is the only state consulted here, so these strings must stay
                    // identical to the ones set in checkStatus and convert. Each branch copies the
                    // same five fields into the bean.
                    if (tv_status.getText().equals(("点击重新下载"))) {
                        TemporaryMusicBean temporaryMusicBean = new TemporaryMusicBean();
                        temporaryMusicBean.setId(item.getId());
                        temporaryMusicBean.setResource_music_id(item.getResource_music_id());
                        temporaryMusicBean.setName(item.getName());
                        temporaryMusicBean.setMusic_path(item.getMusic_path());
                        temporaryMusicBean.setCover_path(item.getCoverFile());
                        download(temporaryMusicBean);
                    } else if (tv_status.getText().equals(("待下载"))) {
                        TemporaryMusicBean temporaryMusicBean = new TemporaryMusicBean();
                        temporaryMusicBean.setId(item.getId());
                        temporaryMusicBean.setResource_music_id(item.getResource_music_id());
                        temporaryMusicBean.setName(item.getName());
                        temporaryMusicBean.setMusic_path(item.getMusic_path());
                        temporaryMusicBean.setCover_path(item.getCoverFile());
                        download(temporaryMusicBean);
                    } else if (tv_status.getText().equals(("下载暂停"))) {
                        TemporaryMusicBean temporaryMusicBean = new TemporaryMusicBean();
                        temporaryMusicBean.setId(item.getId());
                        temporaryMusicBean.setResource_music_id(item.getResource_music_id());
                        temporaryMusicBean.setName(item.getName());
                        temporaryMusicBean.setMusic_path(item.getMusic_path());
                        temporaryMusicBean.setCover_path(item.getCoverFile());
                        download(temporaryMusicBean);
                    } else if (tv_status.getText().equals(("网络延迟,网络恢复,自动下载"))) {
                        TemporaryMusicBean temporaryMusicBean = new TemporaryMusicBean();
                        temporaryMusicBean.setId(item.getId());
                        temporaryMusicBean.setResource_music_id(item.getResource_music_id());
                        temporaryMusicBean.setName(item.getName());
                        temporaryMusicBean.setMusic_path(item.getMusic_path());
                        temporaryMusicBean.setCover_path(item.getCoverFile());
                        download(temporaryMusicBean);
                    }
                }
            });

        }

    }

    /**
     * Runs DownloadOnlineMusic for the bean. On prepare the progress dialog is shown unless it is
     * already visible. It is dismissed on both success and failure, with a toast naming the track
     * on success.
     */
    private void download(final TemporaryMusicBean temporaryMusicBean) {

        new DownloadOnlineMusic(_mActivity, temporaryMusicBean, "2") {
            @Override
            public void onPrepare() {
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            }

            @Override
            public void onExecuteSuccess(Void aVoid) {
                progressDialog.dismiss();
                ToastUtils.show(_mActivity.getString(R.string.now_download, temporaryMusicBean.getName()));
            }

            @Override
            public void onExecuteFail(Exception e) {
                progressDialog.dismiss();
                ToastUtils.show(R.string.unable_to_download);
            }
        }.execute();
    }

    private int initItemLayout() {
        return R.layout.item_wait_down_load_adapter;
    }

    /**
     * Looks up one DownloadManager entry by id and writes its state into the row's views. The
     * percent is bytes so far × 100 / total, or 0 while the total is not yet positive. For
     * example, 3,000,000 of 12,000,000 bytes gives 300,000,000 / 12,000,000 = 25. The
     * multiplication is done in long before the cast to int.
     */
    private void checkStatus(long id, TextView mtvStatus, TextView mtvPercent, ProgressBar progressBar) {
        downloadManager = (DownloadManager) _mActivity.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(id);
        Cursor cursor = downloadManager.query(query);
        int downloadSize = 0;
        if (cursor.moveToFirst()) {
            int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            int downloadSoFarIndex = cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
            long totalBytes = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
            downloadSize = totalBytes > 0 ? (int) (cursor.getLong(downloadSoFarIndex) * 100 / totalBytes) : 0;
            switch (status) {
                case DownloadManager.STATUS_PENDING:
                    Log.e(TAG, "下载延迟");
                    mtvStatus.setText("网络延迟,网络恢复,自动下载");
                    break;
                case DownloadManager.STATUS_RUNNING:
                    Log.e(TAG, "正在下载");
                    mtvStatus.setText("正在下载...");
                    mtvPercent.setText(downloadSize + "%");
                    progressBar.setProgress(downloadSize);
                    break;
                case DownloadManager.STATUS_PAUSED:
                    Log.e(TAG, "下载暂停");
                    mtvStatus.setText("下载暂停");
                    mtvPercent.setText(downloadSize + "%");
                    progressBar.setProgress(downloadSize);
                    break;
                case DownloadManager.STATUS_SUCCESSFUL:
                    Log.e(TAG, "下载完成");
                    mtvStatus.setText("下载完成" + downloadSize + "%");
                    mtvPercent.setText(downloadSize + "%");
                    progressBar.setProgress(downloadSize);
                    break;
                case DownloadManager.STATUS_FAILED:
                    Log.e(TAG, "下载失败");
                    Toast.makeText(_mActivity, "下载失败", Toast.LENGTH_SHORT).show();
                    mtvStatus.setText("点击重新下载");
                    break;
            }
        } else {

            // If the id has no entry, for example after it is removed from DownloadManager, the
            // row gets the same retry label as a failure.
            mtvStatus.setText("点击重新下载");
        }
        // Closed on both paths, since the cursor is opened whichever branch runs.
        cursor.close();
    }

    /**
     * Computes bytes so far × 100 / total for one download id, so 512 of 2048 bytes gives 25, and
     * returns 0 when no entry matches. It queries through the downloadManager field that
     * checkStatus assigns.
     */
    private int getDownloadPercent(long id) {
        //通过一个下载的id来查询一个下载信息DownloadManager.query(DownloadManager.Query)
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(id);
        int downloadPercent = 0;
        //通过query查询下载
        Cursor cursor = downloadManager.query(query);
        if (cursor.moveToFirst()) {
            //已经下载的字节数
            int downloadedBytesIdx = cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
            //总需下载的字节数
            long totalBytes = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
            downloadPercent = (int) (cursor.getLong(downloadedBytesIdx) * 100 / totalBytes);
        }
        return downloadPercent;
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        // Stops the timer thread, so no further ticks post to the handler after the fragment is
        // destroyed.
        mTimer.cancel();
    }

}
