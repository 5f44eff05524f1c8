/*
 * Lists the tracks of one story and lets the user queue every playable one. The track list comes
 * from no request here: onEventMainThread replaces mList with the payload of event code 24, and
 * initAdapter redraws it. storyId is read from StoryGradeFragment's static field when the view is
 * built and passed to StoryMusicAdapter. Pull-to-refresh and load-more only close their
 * indicators. The play-all button filters the tracks, then checks the stored net_status and
 * net_tips_count values to decide whether to queue and play at once or to ask first in a
 * BuyDialog.
 */
package com.galdavik.mychild.fragment.home;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdavik.lib.base.BaseMvpFragment;
import com.galdavik.lib.bean.TemporaryMusicBean;
import com.galdavik.lib.dialog.BuyDialog;
import com.galdavik.lib.entity.BaseEventBusBean;
import com.galdavik.lib.sp.Prefs;
import com.galdavik.lib.util.ToastUtils;
import com.galdavik.mychild.R;
import com.galdavik.mychild.adapter.StoryMusicAdapter;
import com.galdavik.mychild.floatwindow.FloatWindowManager;
import com.galdavik.mychild.music.service.AudioPlayer;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import java.util.ArrayList;
import java.util.List;

public class StoryFragment extends BaseMvpFragment implements  OnRefreshLoadmoreListener, View.OnClickListener {

    private static final String TAG = "StoryFragment";

    private RecyclerView mRv;

    private SmartRefreshLayout swipeRefreshLayout;

    private StoryMusicAdapter adapter;

    private LinearLayout line_empty_view;

    private TextView mTvNoData, mTvPlayAll, mTvTotalNum;

    private List<TemporaryMusicBean> mList = new ArrayList<>();

    /**
     * Read once in initView and passed into the adapter's constructor, so a later change to
     * StoryGradeFragment.storyId does not reach the adapter that was already built.
     */
    private String storyId;

    BuyDialog buyDialog;

    public static StoryFragment newInstance() {
        Bundle args = new Bundle();
        StoryFragment fragment = new StoryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fg_story;
    }

    @Override
    protected void getBundleExtras(Bundle extras) {

    }

    @Override
    protected void initView(View mRootView) {
        mRv = (RecyclerView) mRootView.findViewById(R.id.recyclerView);
        line_empty_view = (LinearLayout) mRootView.findViewById(R.id.line_empty_view);
        mTvNoData = (TextView) mRootView.findViewById(R.id.tv_no_data_tip);
        mTvNoData.setText("当前暂无记录哦~~~");
        swipeRefreshLayout = (SmartRefreshLayout) mRootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshLoadmoreListener(this);

        mTvPlayAll = (TextView) mRootView.findViewById(R.id.tv_play_all);
        mTvPlayAll.setOnClickListener(this);
        mTvTotalNum = (TextView) mRootView.findViewById(R.id.tv_total_num);

        storyId = StoryGradeFragment.storyId;
        initAdapter();

    }

    @Override
    protected void initLogic() {

    }

    @Override
    protected void immersionInit() {

    }

    @Override
    public void initPresenter() {

    }

    /**
     * The first call creates the vertical list and adapter; later calls pass the possibly
     * reassigned mList to setNewData. Both paths update the empty view and the count text, so 12
     * tracks show the number 12.
     */
    private void initAdapter() {
        if (null == adapter) {
            emptyView(mList.size() > 0 ? false : true);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(_mActivity);
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            mRv.setLayoutManager(linearLayoutManager);
            adapter = new StoryMusicAdapter(_mActivity, mList, storyId);
            mRv.setAdapter(adapter);
            mTvTotalNum.setText("共" + mList.size() + "首");
        } else {
            emptyView(mList.size() > 0 ? false : true);
            adapter.setNewData(mList);
            adapter.notifyDataSetChanged();
            mTvTotalNum.setText("共" + mList.size() + "首");
        }
    }

    private void emptyView(boolean flag) {
        line_empty_view.setVisibility(flag ? View.VISIBLE : View.GONE);
    }

    /**
     * There is nothing to page or reload here, so both handlers close their indicator at once.
     */
    @Override
    public void onLoadmore(RefreshLayout refreshLayout) {
        refreshLayout.finishLoadmore();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        refreshLayout.finishRefresh();
    }

    @Override
    public boolean openEventBus() {
        return true;
    }

    @Override
    public void onEventMainThread(BaseEventBusBean event) {
        super.onEventMainThread(event);
        if (event.getEventCode() == 24) {
            // Unchecked cast: any event with code 24 must carry a List of TemporaryMusicBean, or a
            // ClassCastException follows when the list is read.
            mList = (List<TemporaryMusicBean>) event.getData();
            initAdapter();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        FloatWindowManager.getInstance().setPlayVideo(false);
        FloatWindowManager.getInstance().show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_play_all:
                addAll();
                break;
            default:
                break;
        }
    }

    /**
     * Builds mList1 from the playable tracks, with one toast for each track that is skipped, so
     * three paid tracks give three toasts. Status 0 shows a no-network dialog, status 2 queues and
     * plays at once, status 1 asks only when net_tips_count is exactly 0, and -1 (nothing stored)
     * always asks. Any other value does nothing. The ok_add toast appears for every status but 0,
     * before any dialog is answered.
     */
    private void addAll() {
        progressDialog.show();
        List<TemporaryMusicBean> mList1 = new ArrayList<>();
        for (TemporaryMusicBean temporaryMusicBean : mList) {
            // Each track must carry an is_listen value, because equals is called on it directly.
            if (temporaryMusicBean.getIs_listen().equals("0")) { //不能试听
                ToastUtils.show("付費歌曲無法加入歌單");
            } else {
                mList1.add(temporaryMusicBean);
            }
        }
        progressDialog.dismiss();

        int netNum = Prefs.getInt("net_status", -1);
        if (netNum != 0) {
            ToastUtils.show(R.string.ok_add);
        }
        if (netNum == 0) { // 网络断开
            buyDialog = new BuyDialog(_mActivity, R.style.common_dialog, _mActivity.getString(R.string.no_network_tips),
                    _mActivity.getString(R.string.cancel), _mActivity.getString(R.string.determine), new BuyDialog.onBuyListener() {
                @Override
                public void onClick(Dialog dialog, int which) {
                    // Both buttons only close the dialog; nothing is queued while the status is 0.
                    if (which == 1) {
                        dialog.dismiss();
                    } else if (which == 2) {
                        dialog.dismiss();
                    }
                }
            });
            buyDialog.show();
        } else if (netNum == 1) {
            int tipCount = Prefs.getInt("net_tips_count", -1);
            Log.e(TAG, "tipCount=" + tipCount);
            // With status 1, an unset count of -1 or the value 1 stored by the dialog skips the
            // prompt and plays at once.
            if (tipCount == 0) {
                buyDialog = new BuyDialog(_mActivity, R.style.common_dialog, _mActivity.getString(R.string.not_wifi_tips),
                        _mActivity.getString(R.string.pause_play), _mActivity.getString(R.string.continue_play), new BuyDialog.onBuyListener() {
                    @Override
                    public void onClick(Dialog dialog, int which) {
                        // which 1 stores net_tips_count as 1, so later play-all calls with status
                        // 1 skip this dialog, then queues mList1 and calls playPause. which 2
                        // pauses the player and queues nothing.
                        if (which == 1) {
                            Prefs.putInt("net_tips_count", 1);
                            AudioPlayer.get().AddAll(mList1);
                            AudioPlayer.get().playPause();
                            dialog.dismiss();
                        } else if (which == 2) {
                            AudioPlayer.get().pausePlayer();
                            dialog.dismiss();
                        }
                    }
                });
                buyDialog.show();
            } else {
                AudioPlayer.get().AddAll(mList1);
                AudioPlayer.get().playPause();
            }
        } else if (netNum == 2) {
            AudioPlayer.get().AddAll(mList1);
            AudioPlayer.get().playPause();
        } else if(netNum == -1) {
            // This branch never reads net_tips_count, so with no stored status the prompt appears
            // on every play-all, even after the count has been set to 1.
            buyDialog = new BuyDialog(_mActivity, R.style.common_dialog, _mActivity.getString(R.string.not_wifi_tips),
                    _mActivity.getString(R.string.pause_play), _mActivity.getString(R.string.continue_play), new BuyDialog.onBuyListener() {
                @Override
                public void onClick(Dialog dialog, int which) {
                    if (which == 1) {
                        Prefs.putInt("net_tips_count", 1);
                        AudioPlayer.get().AddAll(mList1);
                        AudioPlayer.get().playPause();
                        dialog.dismiss();
                    } else if (which == 2) {
                        AudioPlayer.get().pausePlayer();
                        dialog.dismiss();
                    }
                }
            });
            buyDialog.show();
        }

    }

}
