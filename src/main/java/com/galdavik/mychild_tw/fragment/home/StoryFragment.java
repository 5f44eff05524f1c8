/*
 * Shows the story's music list and offers "play all", "download all" and a jump to the
 * pending-downloads screen. The list arrives as event 24 from StoryGradeFragment. Each delivery
 * replaces mList and goes through initAdapter, which rebuilds or refreshes the RecyclerView, the
 * empty view and the count label. Download-all needs storage permission, skips tracks already
 * queued or downloaded, and records each new track in the waiting table before starting its
 * download. Play-all drops tracks whose is_listen is "0" and then uses the stored net_status value
 * to choose between a prompt and queuing straight into AudioPlayer.
 */
package com.galdavik.mychild_tw.fragment.home;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hjq.permissions.OnPermission;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.galdavik.lib.base.BaseMvpFragment;
import com.galdavik.lib.bean.TemporaryMusicBean;
import com.galdavik.lib.dialog.BuyDialog;
import com.galdavik.lib.entity.BaseEventBusBean;
import com.galdavik.lib.sp.Prefs;
import com.galdavik.lib.util.ActivityGoUtils;
import com.galdavik.lib.util.ToastUtils;
import com.galdavik.mychild_tw.R;
import com.galdavik.mychild_tw.activity.WaitDownloadMusicActivity;
import com.galdavik.mychild_tw.adapter.StoryMusicAdapter;
import com.galdavik.mychild_tw.db.entity.DownMusicInfo;
import com.galdavik.mychild_tw.db.entity.WaitDownMusicInfo;
import com.galdavik.mychild_tw.db.operation.DownMusicInfoOperation;
import com.galdavik.mychild_tw.db.operation.WaitDownMusicInfoOperation;
import com.galdavik.mychild_tw.floatwindow.FloatWindowManager;
import com.galdavik.mychild_tw.music.executor.DownloadOnlineMusic;
import com.galdavik.mychild_tw.music.service.AudioPlayer;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import java.util.ArrayList;
import java.util.List;

public class StoryFragment extends BaseMvpFragment implements OnRefreshLoadmoreListener, View.OnClickListener {

    private RecyclerView mRv;
    /**
     * Starts empty, so the empty view shows until event 24 arrives; after that it is the list
     * object that was posted, not a copy made here.
     */
    private List<TemporaryMusicBean> mList = new ArrayList<>();
    private StoryMusicAdapter adapter;
    private LinearLayout line_empty_view;
    private TextView mTvNoData;
    private SmartRefreshLayout swipeRefreshLayout;
    private TextView mTvPlayAll;
    private TextView mTvTotalNum;
    private TextView mTvDownloadAll;
    private TextView mTvJump;
    /**
     * Copied once in initView from StoryGradeFragment's static field and handed to the adapter, so
     * a later change to that field does not reach an adapter that already exists.
     */
    private String storyId;
    /**
     * Reassigned each time addAll opens a prompt; only the most recent dialog is held.
     */
    BuyDialog buyDialog;
    public static StoryFragment newInstance() {
        Bundle args = new Bundle();
        StoryFragment fragment = new StoryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private static final String TAG = "StoryFragment";

    @Override
    protected void initView(View rootView) {
        mRv = (RecyclerView) rootView.findViewById(R.id.recyclerView);

        line_empty_view = (LinearLayout) rootView.findViewById(R.id.line_empty_view);
        mTvNoData = (TextView) rootView.findViewById(R.id.tv_no_data_tip);
        mTvNoData.setText(getString(R.string.no_record));
        swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);

        swipeRefreshLayout.setOnRefreshLoadmoreListener(this);
        mTvPlayAll = (TextView) rootView.findViewById(R.id.tv_play_all);
        mTvPlayAll.setOnClickListener(this);
        mTvTotalNum = (TextView) rootView.findViewById(R.id.tv_total_num);
        mTvDownloadAll = (TextView) rootView.findViewById(R.id.tv_download_all);
        mTvDownloadAll.setOnClickListener(this);
        mTvJump = (TextView) rootView.findViewById(R.id.tv_jump);
        mTvJump.setOnClickListener(this);
        // Reads the static value as it stands when this view is built; if the host has not yet
        // read its intent, this is null.
        storyId = StoryGradeFragment.storyId;
        initAdapter();
    }

    /**
     * The first call sets up the layout manager and adapter; later calls pass the current mList to
     * setNewData and refresh. Both paths set the empty view and the count label, e.g. 12 tracks
     * give "共12首" and 0 tracks show the empty layout.
     */
    private void initAdapter() {
        if (adapter == null) {
            emptyView(mList.size() <= 0);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(_mActivity);
            linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
            mRv.setLayoutManager(linearLayoutManager);
            adapter = new StoryMusicAdapter(_mActivity, mList, storyId);
            mRv.setAdapter(adapter);
            mTvTotalNum.setText("共" + mList.size() + "首");
        } else {

            emptyView(mList.size() <= 0);
            adapter.setNewData(mList);
            adapter.notifyDataSetChanged();
            mTvTotalNum.setText("共" + mList.size() + "首");
        }
    }

    @Override
    protected void getBundleExtras(Bundle extras) {

    }

    //无数据时显示的布局
    private void emptyView(boolean b) {
        if (b) {
            line_empty_view.setVisibility(View.VISIBLE);
        } else {
            line_empty_view.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fg_story;
    }

    @Override
    protected void initLogic() {

    }

    @Override
    public void initPresenter() {

    }

    @Override
    protected void immersionInit() {

    }

    @Override
    public boolean openEventBus() {
        return true;
    }

    /**
     * Closes the load-more gesture at once; nothing is fetched, because the list only changes
     * through event 24.
     */
    @Override
    public void onLoadmore(RefreshLayout refreshLayout) {
        refreshLayout.finishLoadmore();
    }

    /**
     * Ends the pull-to-refresh at once without reloading; new data only comes from
     * StoryGradeFragment's next event.
     */
    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        refreshLayout.finishRefresh();
    }

    /**
     * The base class is called first, then code 24 is handled here; every other code is ignored by
     * this fragment.
     */
    @Override
    public void onEventMainThread(BaseEventBusBean baseEventBusBean) {
        super.onEventMainThread(baseEventBusBean);
        switch (baseEventBusBean.getEventCode()) {
            case 24:
                // Unchecked cast that depends on the sender posting a List<TemporaryMusicBean>, as
                // StoryGradeFragment does with its music list.
                mList = (List<TemporaryMusicBean>) baseEventBusBean.getData();
                initAdapter();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Turns video mode off and shows the floating window each time this tab becomes visible.
        FloatWindowManager.getInstance().setPlayVideo(false);
        FloatWindowManager.getInstance().show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_play_all:
                //播放全部
                addAll();
                break;
            case R.id.tv_jump:
                ActivityGoUtils.getInstance().readyGo(_mActivity, WaitDownloadMusicActivity.class);
                break;
            case R.id.tv_download_all:
                //下载全部
                downAll();
                break;
        }
    }

    /**
     * Checks storage permission, then compares every listed track with the waiting and downloaded
     * tables and starts downloads only for tracks found in neither.
     */
    private void downAll() {
        boolean isHadPermission = false; //并没有获取到写SD卡权限
        // Below Android 6.0 storage permission is granted at install, so only M and later check it
        // at run time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean hasPermissions = XXPermissions.isHasPermission(_mActivity, Permission.Group.STORAGE);
            if (!hasPermissions) {
                showConfirmAppPermissions();
            } else {
                isHadPermission = true;
            }
        } else {
            // 低于 Android 6.0 时权限在安装时已授予
            isHadPermission = true;
        }
        // The request started in showConfirmAppPermissions is asynchronous and this method does
        // not wait, so after granting the user must tap download-all again.
        if (!isHadPermission) {
            return;
        }
        //下载全部
        List<WaitDownMusicInfo> waitDownMusicInfoList = WaitDownMusicInfoOperation.queryMusicList();
        List<DownMusicInfo> downMusicInfoList = DownMusicInfoOperation.queryMusicList();
        boolean isNoneDownLoad=false;

        for (int i = 0; i < mList.size(); i++) {
            TemporaryMusicBean temporaryMusicBean = mList.get(i);
            // Each track has three outcomes: already waiting, which gives a toast and a skip;
            // already downloaded, which sets isNoneDownLoad; or neither, which queues it and
            // starts its download.
            boolean isThisFirst = true;
            for (int i1 = 0; i1 < waitDownMusicInfoList.size(); i1++) {
                if (temporaryMusicBean.getId().equals(waitDownMusicInfoList.get(i1).getId())) {
                    // Shown once for each matching track, so three queued tracks give three
                    // toasts.
                    ToastUtils.show("已经加入下载列表!");

                    isThisFirst = false;
                    break;
                }
            }
            if (isThisFirst) {
                boolean isDownLoad = false;
                for (int j = 0; j < downMusicInfoList.size(); j++) {
                    if (temporaryMusicBean.getId().equals(downMusicInfoList.get(j).getId())) {
                        isDownLoad = true;
                        break;
                    }
                }
                if (!isDownLoad) {
                    final WaitDownMusicInfo musicInfo = new WaitDownMusicInfo();
                    musicInfo.setId(temporaryMusicBean.getId());
                    musicInfo.setResource_music_id(temporaryMusicBean.getResource_music_id());
                    musicInfo.setName(temporaryMusicBean.getName());
                    musicInfo.setMusic_path(temporaryMusicBean.getMusic_path());
                    musicInfo.setCoverFile(temporaryMusicBean.getCover_path());
                    // The waiting row is written before the download starts, so a second tap
                    // during the download finds the track and skips it.
                    WaitDownMusicInfoOperation.addMusic(musicInfo);
                    // Copies cover_path into image_path on the bean before it is passed to the
                    // downloader.
                    temporaryMusicBean.setImage_path(temporaryMusicBean.getCover_path());
                    download(temporaryMusicBean);
                }else {
                    // Set when at least one track was already downloaded; it only picks the
                    // closing toast text.
                    isNoneDownLoad =true;
                }
            }


        }
        // The closing toast depends only on that flag, not on how many tracks were actually
        // queued.
        if(isNoneDownLoad){
            ToastUtils.show("未下载音频已加入下载列表");
        }else {
            ToastUtils.show("已加入下载列表");
        }
    }

    /**
     * Asks for the storage group. quick is true when the user has refused permanently; then the
     * app opens the system permission settings, because asking again would not show a dialog.
     */
    public void showConfirmAppPermissions() {
        XXPermissions.with(_mActivity)
                .permission(Permission.Group.STORAGE)
                .request(new OnPermission() {
                    @Override
                    public void hasPermission(List<String> granted, boolean isAll) {
                        if (isAll) {
                            ToastUtils.show("获取权限成功");
                        }
                    }

                    @Override
                    public void noPermission(List<String> denied, boolean quick) {
                        if (quick) {
                            ToastUtils.show("被永久拒绝授权，请手动授予权限");
                            //如果是被永久拒绝就跳转到应用权限系统设置页面
                            XXPermissions.gotoPermissionSettings(_mActivity);
                        } else {
                            ToastUtils.show("获取权限失败");
                        }
                    }
                });
    }

    /**
     * Runs one DownloadOnlineMusic task for the track, passing the literal "2" as given. Every
     * task shares this fragment's single progressDialog, so the first task to succeed or fail
     * closes it for all of them.
     */
    private void download(TemporaryMusicBean temporaryMusicBean) {
        new DownloadOnlineMusic(_mActivity, temporaryMusicBean, "2") {

            @Override
            public void onPrepare() {
                // Shows the dialog only if it is hidden, so parallel tasks started from downAll do
                // not show it twice.
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            }

            @Override
            public void onExecuteSuccess(Void aVoid) {
                progressDialog.dismiss();
            }

            @Override
            public void onExecuteFail(Exception e) {
                progressDialog.dismiss();
            }
        }.execute();
    }

    //播放全部
    private void addAll() {
        // The dialog is shown and dismissed around a loop that does not block, so it appears only
        // briefly.
        progressDialog.show();
        final List<TemporaryMusicBean> list = new ArrayList<>();
        for (TemporaryMusicBean temporaryMusicBean : mList) {
            // A track whose is_listen is "0" is kept out of the play list, with one toast for each
            // such track.
            if(temporaryMusicBean.getIs_listen().equals("0")){
                ToastUtils.show("付费歌曲无法加入歌单");
            }else {
                list.add(temporaryMusicBean);
            }
        }
        progressDialog.dismiss();
        // Reads net_status with -1 as the default when it is unset. Only 0, 1, 2 and -1 have
        // branches; any other value leaves the list unqueued.
        int int1 = Prefs.getInt("net_status", -1);
        // For 0 both dialog results only dismiss, so nothing is queued or played.
        if (int1 == 0) {
            buyDialog = new BuyDialog(_mActivity, R.style.common_dialog, _mActivity.getString(R.string.no_network_tips), _mActivity.getString(R.string.cancel), _mActivity.getString(R.string.determine), new BuyDialog.onBuyListener() {
                @Override
                public void onClick(Dialog dialog, int param) {
                    switch (param) {
                        case 1:
                            dialog.dismiss();

                            break;
                        case 2:
                            dialog.dismiss();
                            break;

                    }
                }
            });
            buyDialog.show();
        } else if (int1 == 1) {
            // With a count of 0 the prompt is shown; any other value, including the default -1,
            // queues and plays directly.
            int tipsCount = Prefs.getInt("net_tips_count", -1);
            Log.e(TAG, "tipCount=" + tipsCount);
            if (tipsCount == 0) {
                buyDialog = new BuyDialog(_mActivity, R.style.common_dialog, _mActivity.getString(R.string.not_wifi_tips), _mActivity.getString(R.string.pause_play), _mActivity.getString(R.string.continue_play), new BuyDialog.onBuyListener() {
                    @Override
                    public void onClick(Dialog dialog, int param) {
                        switch (param) {
                            case 1:
                                // Storing 1 makes later play-all taps in this branch skip the
                                // prompt.
                                Prefs.putInt("net_tips_count", 1);
                                AudioPlayer.get().AddAll(list);
                                ToastUtils.show(R.string.ok_add);
                                AudioPlayer.get().playPause();
                                dialog.dismiss();

                                break;
                            case 2:
                                // Result 2 pauses the player without queuing anything.
                                AudioPlayer.get().pausePlayer();

                                dialog.dismiss();
                                break;

                        }
                    }
                });
                buyDialog.show();
            } else {
                AudioPlayer.get().AddAll(list);
                ToastUtils.show(R.string.ok_add);
                AudioPlayer.get().playPause();
            }
        } else if (int1 == 2) {
            // For 2 the list is queued and played with no prompt.
            AudioPlayer.get().AddAll(list);
            ToastUtils.show(R.string.ok_add);
            AudioPlayer.get().playPause();
        } else if (int1 == -1) {
            // For -1 the prompt is always shown, because this branch does not read net_tips_count;
            // result 1 still stores 1 in it.
            buyDialog = new BuyDialog(_mActivity, R.style.common_dialog, _mActivity.getString(R.string.not_wifi_tips), _mActivity.getString(R.string.pause_play), _mActivity.getString(R.string.continue_play), new BuyDialog.onBuyListener() {
                @Override
                public void onClick(Dialog dialog, int param) {
                    switch (param) {
                        case 1:
                            Prefs.putInt("net_tips_count", 1);

                            AudioPlayer.get().AddAll(list);
                            ToastUtils.show(R.string.ok_add);
                            AudioPlayer.get().playPause();
                            dialog.dismiss();

                            break;
                        case 2:
                            AudioPlayer.get().pausePlayer();

                            dialog.dismiss();
                            break;

                    }
                }
            });
            buyDialog.show();
        }
    }
}
