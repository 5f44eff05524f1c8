/*
 * Shows the tracks of one song sheet in a paged pull-to-refresh list and lets the user play,
 * queue, download, buy and edit them; the sheet's name and id come from the hosting activity's
 * intent. initData fetches pages from the server and appends them to audioBeanList. That list
 * feeds the RecyclerView adapter AudioAdapter and also the drag-sortable MyAdapter inside the edit
 * popup that initPop builds. Both adapters read and write the static isSelected map of row index
 * to checked state, and whichever adapter is constructed last replaces it with a fresh map.
 * Deletions, reordering and play statistics go out as Volley requests through one lazily created
 * queue, and a successful deletion resets the page counter and reloads from page 0.
 */
package com.galdavik.mychild_tw.fragment.fm;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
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
import com.galdavik.lib.bean.TemporaryMusicBean;
import com.galdavik.lib.dialog.BuyDialog;
import com.galdavik.lib.entity.BaseEventBusBean;
import com.galdavik.lib.myinterface.InterfaceManage;
import com.galdavik.lib.request.HttpClient;
import com.galdavik.lib.sp.Prefs;
import com.galdavik.lib.util.ActivityGoUtils;
import com.galdavik.lib.util.ToastUtils;
import com.galdavik.lib.view.GlideRoundTransform;
import com.galdavik.lib.volley.MyRequest;
import com.galdavik.mychild_tw.R;
import com.galdavik.mychild_tw.activity.MusicPlayActive;
import com.galdavik.mychild_tw.activity.MyBuyActive;
import com.galdavik.mychild_tw.activity.OpMusicFileListActive;
import com.galdavik.mychild_tw.application.AppCache;
import com.galdavik.mychild_tw.db.entity.RecentPlayMusicInfo;
import com.galdavik.mychild_tw.db.operation.DownMusicInfoOperation;
import com.galdavik.mychild_tw.db.operation.RecentPlayMusicOperation;
import com.galdavik.mychild_tw.dialog.Effectstype;
import com.galdavik.mychild_tw.dialog.NiftyDialogBuilder;
import com.galdavik.mychild_tw.drag.DragListView;
import com.galdavik.mychild_tw.drag.DragListViewAdapter;
import com.galdavik.mychild_tw.floatwindow.FloatWindowManager;
import com.galdavik.mychild_tw.music.executor.DownloadOnlineMusic;
import com.galdavik.mychild_tw.music.service.AudioPlayer;
import com.galdavik.mychild_tw.window.MusicPopupWindow;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * FM===>歌单列表
 */
public class MusicListFragment extends BaseMvpFragment implements View.OnClickListener, OnRefreshLoadmoreListener {
    public static final String TAG = "MusicListFragment";

    /**
     * Row position to checked state, shared by AudioAdapter and MyAdapter; each adapter
     * constructor swaps in a new map, and delete() pairs its keys with audioBeanList by index.
     */
    private static HashMap<Integer, Boolean> isSelected;

    private RecyclerView recyclerView;
    private SmartRefreshLayout swipeRefreshLayout;
    private AudioAdapter audioAdapter;
    private TextView tv_play_all, tv_tips, tv_total_num;
    private FrameLayout frame_not_two;
    /**
     * Every loaded page in server order; the adapter is built over this same list, so clearing or
     * appending here is what the rows show after a notify.
     */
    private List<TemporaryMusicBean> audioBeanList = new ArrayList<>();
    private List<TemporaryMusicBean> audioBeanListBefore = new ArrayList<>();
    private String musicFileName = "";
    private String musicFileId = "";
    /**
     * Next page to request; it starts at 0 and advances only when a response carries at least one
     * track.
     */
    private int page = 0;
    /**
     * Replaced on every initPop call, so it always refers to the most recently built edit popup.
     */
    private PopupWindow pop;
    private int isStatus = 0;   //编辑状态：0否  1是
    private MusicPopupWindow musicPopupWindow;
    private NiftyDialogBuilder dialogBuilder;
    /**
     * Animation handed to dialog(); callers set it right before each call.
     */
    private Effectstype effect;
    BuyDialog buyDialog;
    /**
     * Created on first use by getRequestQueue and stopped and cleared in onDestroy.
     */
    private RequestQueue requestQueue;

    /**
     * The arguments bundle stays empty because the sheet name and id are read from the activity
     * intent in initBundle.
     */
    public static MusicListFragment newInstance() {
        Bundle args = new Bundle();
        MusicListFragment fragment = new MusicListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initView(View rootView) {
        // Must run before initData, because the list request sends musicFileId.
        initBundle();
        swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        tv_play_all = rootView.findViewById(R.id.tv_play_all);
        frame_not_two = rootView.findViewById(R.id.frame_not_two);
        tv_tips = rootView.findViewById(R.id.tv_tips);
        tv_total_num = rootView.findViewById(R.id.tv_total_num);
        listenerEvent();

        // Same reset as onRefresh, so the first load starts from page 0 with an empty list and no
        // "no more data" flag.
        isStatus = 0;
        audioBeanList.clear();
        swipeRefreshLayout.resetNoMoreData();
        page = 0;
        initData();
    }


    private void initBundle() {
        musicFileName = _mActivity.getIntent().getStringExtra("name");
        musicFileId = _mActivity.getIntent().getStringExtra("id");
    }

    private void listenerEvent() {
        swipeRefreshLayout.setOnRefreshLoadmoreListener(this);
        tv_play_all.setOnClickListener(this);
        // The play-tag callback redraws only once an adapter exists, so the playing indicator
        // follows the current track. The download callback calls initAdapter directly, which
        // builds the adapter if there is none yet.
        InterfaceManage.getInstance().setPlayTagCallback(musicId -> {
            if (audioAdapter != null) {
                initAdapter();
            }
        });
        InterfaceManage.getInstance().setDownMusicCallBack(() -> initAdapter());
    }

    private void initAdapter() {
        // The first call wires the layout manager, divider and adapter. Later calls only notify,
        // which is enough because the adapter holds audioBeanList itself. Repeating the setup
        // would stack extra dividers.
        if (audioAdapter == null) {
            //第一步：设置RecyclerView的布局管理器LinearLayoutManager 相当于ListView
            recyclerView.setLayoutManager(new LinearLayoutManager(_mActivity));
            //添加分割线
            recyclerView.addItemDecoration(new DividerItemDecoration(_mActivity, DividerItemDecoration.VERTICAL));
            // 第二步：实例化自定义Adapter
            audioAdapter = new AudioAdapter(initItemLayout(), audioBeanList);
            // 第三步：设置Adapter及其他
            recyclerView.setAdapter(audioAdapter);//设置Adapter
        } else {
            audioAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void initLogic() {
        setTitle(musicFileName);
    }

    @Override
    public void initToolBar() {
        super.initToolBar();
        // Kept in a local so the back handler below can restore the label text.
        TextView tv_right = getToolbar().getRootView().findViewById(R.id.tv_toolbar_right);
        tv_right.setTextColor(ContextCompat.getColor(_mActivity, R.color.c_333333));
        // Every tap on the right title builds a new edit popup and drops it below the play-all
        // button.
        setRightTitle(_mActivity.getResources().getString(R.string.edit), v -> {
            initPop();
            pop.showAsDropDown(tv_play_all);
        });
        showBackButton(R.mipmap.icon_black_back, v -> {
            // In edit state, back leaves that state and redraws the rows, and convert hides the
            // checkboxes once isStatus is not 1. Otherwise back finishes the hosting activity.
            if (isStatus == 1) {
                isStatus = 0;
                tv_right.setText(_mActivity.getResources().getString(R.string.edit));
                initAdapter();
            } else {
                _mActivity.finish();
            }
        });
    }

    private boolean delete() {
        String musicIds = "";
        // Walks indexes 0 to size-1 of the selection map and takes the id at the same index of
        // audioBeanList. For example, with rows 0 and 2 checked and ids 7 and 9 the loop builds
        // ",7,9", and the leading comma is then stripped to give "7,9".
        for (int i = 0; i < isSelected.size(); i++) {
            if (isSelected.get(i)) {
                musicIds = musicIds + "," + audioBeanList.get(i).getId();
            }
        }
        // Nothing checked gives false, and the caller then shows the selection prompt.
        if (musicIds.equals(""))
            return false;
        if (musicIds.substring(0, 1).equals(","))
            musicIds = musicIds.substring(1, musicIds.length());
        // Returns true as soon as the request is queued, before the server answers.
        deleteMusic(musicIds);
        return true;
    }

    // 第一步：获取数据列表
    private void initData() {
        JSONObject jsonObject = new JSONObject();
        try {
            // The song_sheet_id and page number select which slice of the sheet the server
            // returns.
            jsonObject.put("action", "songSheetMusicList");
            jsonObject.put("song_sheet_id", musicFileId);
            jsonObject.put("page", page);
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtils.show(R.string.unknown_error);
            swipeRefreshLayout.finishRefresh(false);
            swipeRefreshLayout.finishLoadmore();
            return;
        }
        RequestQueue requestQueue = getRequestQueue();
        String requestUrl = HttpClient.HTTPREQUEST + HttpClient.getUrlWithV2(jsonObject);
        Log.e(TAG, "url=" + requestUrl);
        MyRequest request = new MyRequest(requestUrl, response -> {
            // Only result code 200 is parsed; any other code shows the server's description text.
            if (jsonHandlerUtils.getResultCode(response) == 200) {
                JSONObject object = jsonHandlerUtils.toJsonObjectResult(response);
                String count = object.optString("count");
                String music_list = object.optString("music_list");
                // music_list arrives as JSON text and is turned into beans through Gson with a
                // list TypeToken.
                List<TemporaryMusicBean> musicList = gson.fromJson(music_list.toString(), new TypeToken<List<TemporaryMusicBean>>() {
                }.getType());

                // The empty-sheet notice is decided only on page 0, so an empty later page never
                // hides rows that are already loaded.
                if (page == 0 && musicList.size() < 1) {
                    frame_not_two.setVisibility(View.VISIBLE);
                    tv_tips.setText(R.string.not_music_file_tips);
                } else if (page == 0) {
                    frame_not_two.setVisibility(View.GONE);
                }
                // An empty page marks the end of the list, and the early return keeps page from
                // advancing.
                if (musicList.size() < 1) {
                    swipeRefreshLayout.finishLoadmoreWithNoMoreData();
                    swipeRefreshLayout.finishRefresh(true);
                    initAdapter();
                    return;
                }
                // page moves on only after tracks arrive, so a failed load retries the same page
                // next time.
                page++;
                audioBeanList.addAll(musicList);
                initAdapter();
                // The total comes from the server's count field, not from the number of rows
                // loaded so far.
                tv_total_num.setText("共" + count + "首");
            } else {
                ToastUtils.show(jsonHandlerUtils.toDescription(response));
            }
            // Reached after a server error as well as after a non-empty page, so the refresh and
            // load-more indicators always stop.
            swipeRefreshLayout.finishLoadmore();
            swipeRefreshLayout.finishRefresh();
        }, error -> {
            // On a network error the refresh is finished as failed, and page keeps its value.
            ToastUtils.show(R.string.unknown_error);
            swipeRefreshLayout.finishRefresh(false);
            swipeRefreshLayout.finishLoadmore();
        });
        requestQueue.add(request);
    }

    //歌单下删除音乐
    private void deleteMusic(String musicIds) {
        // The progress dialog stays up until the delete response arrives, and the guard avoids
        // showing it a second time.
        if (!progressDialog.isShowing())
            progressDialog.show();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", "songSheetMusicDel");
            jsonObject.put("song_sheet_id", musicFileId);
            jsonObject.put("music_id", musicIds);
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtils.show(R.string.unknown_error);
            // If the request body cannot be built, the selection map is cleared so no stale checks
            // remain.
            audioAdapter.getIsSelected().clear();
            progressDialog.dismiss();
            return;
        }
        RequestQueue requestQueue = getRequestQueue();
        String requestUrl = HttpClient.HTTPREQUEST + HttpClient.getUrlWithV2(jsonObject);
        Log.e(TAG, "url=" + requestUrl);
        MyRequest request = new MyRequest(requestUrl, response -> {
            if (jsonHandlerUtils.getResultCode(response) == 200) {
                // The server list has changed, so the state is reset and the sheet reloads from
                // page 0. initData drives its own indicators while the progress dialog is
                // dismissed below.
                isStatus = 0;
                isStatus = 0;
                audioBeanList.clear();
                page = 0;
                initData();
            } else {
                ToastUtils.show(jsonHandlerUtils.toDescription(response));
            }
            progressDialog.dismiss();
        }, error -> {
            ToastUtils.show(R.string.unknown_error);
            progressDialog.dismiss();
        });
        requestQueue.add(request);
    }

    @Override
    public boolean showToolBar() {
        return true;
    }

    @Override
    public boolean openEventBus() {
        // The EventBus subscription is on, but EventBean ignores every event.
        return true;
    }

    @Override
    protected void EventBean(BaseEventBusBean baseEventBusBean) {

    }

    @Override
    protected void getBundleExtras(Bundle extras) {

    }

    @Override
    protected int getLayoutRes() {
        return R.layout.ac_music_list_order;
    }

    @Override
    public void initPresenter() {

    }

    @Override
    public int getToolBarResId() {
        return R.layout.layout_common_toolbar;
    }

    @Override
    protected void immersionInit() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // The floating player window is shown again on every resume and flagged as audio rather
        // than video.
        FloatWindowManager.getInstance().setPlayVideo(false);
        FloatWindowManager.getInstance().show();
    }

    @Override
    public void onDestroy() {
        // Stopping the queue halts its dispatchers so queued requests are not processed after the
        // fragment is gone. Clearing the field lets getRequestQueue build a new queue if one is
        // needed.
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroy();
    }

    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // The application context keeps the queue from referencing the activity.
            requestQueue = Volley.newRequestQueue(_mActivity.getApplicationContext());
        }
        return requestQueue;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_play_all:   //添加全部
                addAll();
                break;
        }
    }


    //列表全部加到播放器
    private void addAll() {
        // The progress dialog opens before the list is filtered and closes after the player has
        // received the tracks.
        progressDialog.show();
        List<TemporaryMusicBean> audioBeans = new ArrayList<>();
        for (TemporaryMusicBean info : audioBeanList) {
            // is_listen "0" marks a paid track, the same check the row click uses. Each skipped
            // track raises its own toast, so three paid tracks give three toasts.
            if (info.getIs_listen().equals("0")) {
                ToastUtils.show("付費歌曲無法加入歌單");
            } else {
                audioBeans.add(info);
            }
        }
        // The filtered tracks go to the player and play is toggled. The success toast appears even
        // when every track was skipped.
        AudioPlayer.get().AddAll(audioBeans);
        AudioPlayer.get().playPause();
        progressDialog.dismiss();
        ToastUtils.show(R.string.ok_add);
    }

    //第二步：AudioAdapter
    class AudioAdapter extends BaseMyQuickAdapter<TemporaryMusicBean, BaseViewHolder> {

        /**
         * Replaces the shared selection map with an empty one and creates the row menu popup and
         * dialog builder that showPopupWindow and dialog() use. MyAdapter's constructor recreates
         * the same three.
         */
        public AudioAdapter(int layoutResId, List<TemporaryMusicBean> data) {
            super(layoutResId, data);
            isSelected = new HashMap<>();
            if (_mActivity != null) {
                musicPopupWindow = new MusicPopupWindow(_mActivity);
            }
            dialogBuilder = NiftyDialogBuilder.getInstance(_mActivity);
        }

        public HashMap<Integer, Boolean> getIsSelected() {
            return isSelected;
        }

        @Override
        protected void convert(BaseViewHolder holder, TemporaryMusicBean item, int pos) {
            AppCompatCheckBox checkBox = holder.getView(R.id.checkbox);
            ImageView iv_img = holder.getView(R.id.iv_img);
            //如果没有销毁时
            if (!_mActivity.isFinishing()) {
                RequestOptions options = new RequestOptions().centerCrop()
                        .transform(new GlideRoundTransform(_mActivity, 4));
                // The row of the current track, matched by getId, shows the status icon instead of
                // its cover.
                if (AudioPlayer.get().getPlayMusic() != null
                        && AudioPlayer.get().getPlayMusic().getId().equals(item.getId())) {
                    Glide.with(_mActivity)
                            .load(R.mipmap.icon_tempora_music_status)
                            .apply(options)
                            .into(iv_img);
                } else {
                    Glide.with(_mActivity)
                            .load(item.getImage_path())
                            .apply(options)
                            .into(iv_img);
                }
            }

            holder.setText(R.id.tv_type, item.getType_name());
            // The pay tag, sheet mark, audio mark and download mark follow the same string flags
            // that MyAdapter maps to visibility.
            holder.setGone(R.id.iv_pay_tag, item.getIs_buy().equals("0"));
            // The checkbox is restored only when the map has an entry for this position. Entries
            // exist once MyAdapter has filled them.
            if (checkBox != null && getIsSelected() != null && getIsSelected().get(pos) != null)
                checkBox.setChecked(getIsSelected().get(pos));
            // Checkboxes show only while isStatus is 1.
            checkBox.setVisibility(isStatus == 1 ? View.VISIBLE : View.GONE);
            holder.setGone(R.id.iv_add_mark, item.getIs_sheet().equals("1"));
            holder.setGone(R.id.iv_audio, item.getIs_explain().equals("1"));
            holder.setText(R.id.tv_name, item.getName());
            holder.setGone(R.id.iv_down_mark, AppCache.get().checkDownMusicId(item.getResource_music_id()));
            ImageButton ib_menu = holder.getView(R.id.ib_menu);
            ib_menu.setImageResource(R.mipmap.icon_menu);

            // The menu button opens the track menu, which reads the bean from the tag set further
            // down.
            ib_menu.setOnClickListener(v -> showPopupWindow(v, holder));

            // A long press opens the same edit popup as the toolbar button.
            holder.getConvertView().setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    initPop();
                    pop.showAsDropDown(tv_play_all);
                    return true;
                }
            });

            holder.getConvertView().setOnClickListener(v -> {
                if (item.getIs_listen().equals("0")) {  //是否是付费歌曲
                    effect = Effectstype.SlideBottom;
                    dialog(item);
                } else {
                    // net_status reads -1 when it was never stored. Only 0, 1, 2 and -1 are
                    // handled, so any other value makes the tap do nothing.
                    int isFlag = Prefs.getInt("net_status", -1);

                    // With no network, a notice dialog appears whose two buttons only dismiss it,
                    // and nothing plays.
                    if (isFlag == 0) {  //无网络
                        buyDialog = new BuyDialog(mContext, R.style.common_dialog, mContext.getString(R.string.no_network_tips),
                                mContext.getString(R.string.cancel), mContext.getString(R.string.determine), new BuyDialog.onBuyListener() {
                            @Override
                            public void onClick(Dialog dialog, int which) {
                                if (which == 1) {
                                    dialog.dismiss();
                                } else if (which == 2) {
                                    dialog.dismiss();
                                }
                            }
                        });
                        buyDialog.show();
                    } else if (isFlag == 1) { //移动网络
                        // Only an exact 0 asks again. After a confirmation the value is 1, and a
                        // never-stored value reads -1; both skip the dialog and play straight
                        // away.
                        int tipCount = Prefs.getInt("net_tips_count", -1);
                        Log.e(TAG, "tipCount=" + tipCount);
                        if (tipCount == 0) {
                            buyDialog = new BuyDialog(mContext, R.style.common_dialog, mContext.getString(R.string.not_wifi_tips),
                                    mContext.getString(R.string.pause_play), mContext.getString(R.string.continue_play), new BuyDialog.onBuyListener() {
                                @Override
                                public void onClick(Dialog dialog, int which) {
                                    if (which == 1) {
                                        // Confirming stores 1, so later taps on mobile data play
                                        // without asking.
                                        Prefs.putInt("net_tips_count", 1);
                                        clickTimes(item, "resource_music", "play", "", "");
                                        // The track is added and started only when nothing is
                                        // playing or a different resource id is playing. Tapping
                                        // the current track just opens the player without
                                        // restarting it.
                                        if (AudioPlayer.get().getPlayMusic() == null || !AudioPlayer.get().getPlayMusic().getResource_music_id().equals(item.getResource_music_id())) {
                                            AudioPlayer.get().addAndPlay(item);
                                        }
                                        ActivityGoUtils.getInstance().readyGo((Activity) mContext, MusicPlayActive.class);
                                        dialog.dismiss();
                                    } else if (which == 2) {
                                        // The second button pauses the player instead of playing
                                        // the tapped track.
                                        AudioPlayer.get().pausePlayer();
                                        dialog.dismiss();
                                    }
                                }
                            });
                            buyDialog.show();
                        } else {
                            clickTimes(item, "resource_music", "play", "", "");
                            if (AudioPlayer.get().getPlayMusic() == null || !AudioPlayer.get().getPlayMusic().getResource_music_id().equals(item.getResource_music_id())) {
                                AudioPlayer.get().addAndPlay(item);
                            }
                            ActivityGoUtils.getInstance().readyGo((Activity) mContext, MusicPlayActive.class);
                        }
                    } else if (isFlag == 2) {
                        // Status 2 plays at once with no dialog.
                        clickTimes(item, "resource_music", "play", "", "");
                        if (AudioPlayer.get().getPlayMusic() == null || !AudioPlayer.get().getPlayMusic().getResource_music_id().equals(item.getResource_music_id())) {
                            AudioPlayer.get().addAndPlay(item);
                        }
                        ActivityGoUtils.getInstance().readyGo((Activity) mContext, MusicPlayActive.class);
                    } else if (isFlag == -1) {
                        // When the status was never stored, the mobile-data confirmation appears,
                        // whatever net_tips_count holds.
                        buyDialog = new BuyDialog(mContext, R.style.common_dialog,
                                mContext.getString(R.string.not_wifi_tips), mContext.getString(R.string.pause_play),
                                mContext.getString(R.string.continue_play), new BuyDialog.onBuyListener() {
                            @Override
                            public void onClick(Dialog dialog, int which) {
                                if (which == 1) {
                                    Prefs.putInt("net_tips_count", 1);
                                    clickTimes(item, "resource_music", "play", "", "");
                                    if (AudioPlayer.get().getPlayMusic() == null || !AudioPlayer.get().getPlayMusic().getResource_music_id().equals(item.getResource_music_id())) {
                                        AudioPlayer.get().addAndPlay(item);
                                    }
                                    ActivityGoUtils.getInstance().readyGo((Activity) mContext, MusicPlayActive.class);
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
            });

            // showPopupWindow reads the bean back from this tag.
            ib_menu.setTag(item);
            // The listener is attached after setChecked and writes the checked state under this
            // row's position.
            checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> isSelected.put(pos, isChecked));
        }
    }


    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // A pull to refresh drops every loaded page and leaves edit state before fetching page 0
        // again.
        isStatus = 0;
        audioBeanList.clear();
        swipeRefreshLayout.resetNoMoreData();
        page = 0;
        initData();
    }

    @Override
    public void onLoadmore(RefreshLayout refreshLayout) {
        // Load-more sends the current page value, which already points past the last non-empty
        // page.
        initData();
    }

    /**
     * A purchase prompt built on the shared NiftyDialogBuilder with whatever effect the caller
     * set. Its second button opens MyBuyActive with the track id and type "5".
     */
    private void dialog(TemporaryMusicBean mi) {
        dialogBuilder
                .withTitle(_mActivity.getResources().getString(R.string.tips_remind))
                .withMessage(_mActivity.getResources().getString(R.string.charge_tips))
                .withMessageColor(R.color.c_666666)
                .isCancelableOnTouchOutside(true)
                .withDuration(700)
                .withEffect(effect)
                .withButton1Text(_mActivity.getResources().getString(R.string.cancel))
                .withButton2Text(_mActivity.getResources().getString(R.string.go_pay))
                .setButton1Click(view -> dialogBuilder.dismiss())
                .setButton2Click(view -> {
                    dialogBuilder.dismiss();
                    Bundle bundle = new Bundle();
                    bundle.putString("id", mi.getId());
                    bundle.putString("type", "5");
                    ActivityGoUtils.getInstance().readyGo(_mActivity, MyBuyActive.class, bundle);
                })
                .show();
    }

    /**
     * Records a play locally and on the server. The local recent-play list is capped and
     * deduplicated, and the server gets a dataRecord action whose append fields come from isType
     * and music_id; every call in this class passes empty strings for both.
     */
    public void clickTimes(TemporaryMusicBean bean, String type, String isPlay, String isType, String music_id) {

        // This snapshot is taken before any deletion, so the checks below use the old contents.
        List<RecentPlayMusicInfo> musicInfos = RecentPlayMusicOperation.queryMusicList();
        // At 20 or more records, the first record returned by the query is removed to make room.
        if (musicInfos.size() >= 20) { //数据库中条数大于等于20条
            RecentPlayMusicOperation.deleteMusic(musicInfos.get(0).getId());
        }
        // An existing record with the same resource id is removed so re-adding moves it rather
        // than duplicating it. With 20 records, one of them this track, both deletions run and 18
        // remain before the new one is added, giving 19.
        for (int a = 0; a < musicInfos.size(); a++) {
            if (musicInfos.get(a).getId().equals(bean.getResource_music_id())) {
                RecentPlayMusicOperation.deleteMusic(bean.getResource_music_id());
                break;
            }
        }
        // The local record keys on resource_music_id and stores the cover path as its image. The
        // server record below sends getId instead.
        RecentPlayMusicInfo recentPlayMusicInfo = new RecentPlayMusicInfo(); //添加播放情况
        recentPlayMusicInfo.setId(bean.getResource_music_id());
        recentPlayMusicInfo.setName(bean.getName());
        recentPlayMusicInfo.setImage_path(bean.getCover_path());
        recentPlayMusicInfo.setMusic_path(bean.getMusic_path());
        recentPlayMusicInfo.setIs_sheet(bean.getIs_sheet());
        recentPlayMusicInfo.setType_name(bean.getType_name());
        RecentPlayMusicOperation.addMusic(recentPlayMusicInfo);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", "dataRecord");
            jsonObject.put("id", bean.getId());
            jsonObject.put("data_type", type);
            jsonObject.put("record_type", isPlay);
            jsonObject.put("append_param", isType);
            jsonObject.put("append_id", music_id);
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            return;
        }
        RequestQueue requestQueue = getRequestQueue();
        String requestUrl = HttpClient.HTTPREQUEST + HttpClient.getUrlWithV2(jsonObject);
        Log.e(TAG, "url:" + requestUrl);

        // The response is only logged; a failure shows the generic error toast.
        MyRequest stringRequest = new MyRequest(requestUrl, response -> Log.e(TAG, "response:" + response),
                error -> ToastUtils.show(R.string.unknown_error));
        requestQueue.add(stringRequest);
    }

    private void showPopupWindow(View view, BaseViewHolder holder) {
        // The bean comes from the tag that convert set on the menu button.
        TemporaryMusicBean item = (TemporaryMusicBean) view.getTag();
        musicPopupWindow.showAsDropDown(view);
        // Passes 1 when the track is already downloaded and 0 otherwise.
        musicPopupWindow.setMusicDownStatus(AppCache.get().checkDownMusicId(item.getResource_music_id()) ? 1 : 0);
        musicPopupWindow.setOnItemClickListener(i -> {
            // For a paid track every menu choice leads to the purchase prompt.
            if (item.getIs_listen().equals("0")) {  //是否是付费歌曲
                effect = Effectstype.SlideBottom;
                dialog(item);
            } else {
                // Choice 0 queues the track next, 1 opens the add-to-sheet screen with its
                // resource id, and 2 toggles the download.
                switch (i) {
                    case 0: //下一首播放
                        AudioPlayer.get().addNext(item);
                        break;
                    case 1:  //添加至歌单
                        Bundle bundle = new Bundle();
                        bundle.putString("music_id", item.getResource_music_id());
                        ActivityGoUtils.getInstance().readyGo(_mActivity, OpMusicFileListActive.class, bundle);
                        break;
                    case 2: //下载
                        // A track that is not downloaded starts downloading. A downloaded one has
                        // its database record and cached id removed instead.
                        if (!AppCache.get().checkDownMusicId(item.getResource_music_id())) {
                            download(item);
                        } else {
                            //删除音乐
                            DownMusicInfoOperation.deleteMusic(item.getResource_music_id(), item.getName());
                            //移除缓存的音乐id
                            AppCache.get().deleteDownMusic(item.getResource_music_id());
                            // Only this row's download mark is hidden, without redrawing the list.
                            holder.setGone(R.id.iv_down_mark, false);
                        }
                        break;
                }
            }
        });
    }

    private void download(TemporaryMusicBean temporaryMusicBean) {
        //如果没有销毁时
        if (!_mActivity.isFinishing()) {
            new DownloadOnlineMusic(_mActivity, temporaryMusicBean, "1") {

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
    }

    /**
     * 编辑状态弹出窗
     */
    public void initPop() {
        // Builds a new full-screen, focusable popup on each call; touching outside it is allowed.
        View view = View.inflate(_mActivity, R.layout.pop_drag_order, null);
        pop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        pop.setOutsideTouchable(true);
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), 100);
        pop.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
        TextView tv_title = view.findViewById(R.id.tv_title);
        ImageView iv_back = view.findViewById(R.id.iv_back);
        DragListView mListView = view.findViewById(R.id.list_view);
        TextView tv_delete = view.findViewById(R.id.tv_delete);
        // MyAdapter is built over audioBeanList, and its constructor resets the selection map to
        // false for every row.
        MyAdapter myAdapter = new MyAdapter(_mActivity, audioBeanList);
        mListView.setAdapter(myAdapter);
        myAdapter.initIsSelected();
        tv_title.setText(musicFileName);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back icon saves the order of audioBeanList, and the popup closes only after
                // the server accepts it.
                saveOrder();
            }
        });
        tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty selection shows a prompt and keeps the popup open. Otherwise the delete
                // request is queued and the popup closes at once while the reload runs in the
                // background.
                if (!delete()) {
                    ToastUtils.show(getString(R.string.selected));
                    return;
                }
                initAdapter();
                myAdapter.notifyDataSetChanged();
                pop.dismiss();
            }
        });
    }


    //保存排序
    private void saveOrder() {
        // Sends each row's index as its sort value. For example, a list of A then B becomes
        // [{sort:0, music_id:A's resource id}, {sort:1, music_id:B's resource id}]. A row whose
        // entry fails to build is left out.
        JSONArray array = new JSONArray();
        for (int i = 0; i < audioBeanList.size(); i++) {
            JSONObject musicOrder = new JSONObject();
            try {
                musicOrder.put("sort", i);
                musicOrder.put("music_id", audioBeanList.get(i).getResource_music_id());
                array.put(musicOrder);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Log.e(TAG, "jsonarray==" + array);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", "songSheetMusicUpdate");
            jsonObject.put("song_sheet_id", musicFileId);
            jsonObject.put("music", array);
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtils.show(R.string.unknown_error);
            return;
        }
        RequestQueue requestQueue = getRequestQueue();
        String requestUrl = HttpClient.HTTPREQUEST + HttpClient.getUrlWithV2(jsonObject);
        Log.e(TAG, "url=" + requestUrl);
        // On success the main list is redrawn and the popup closed. On a server or network error
        // the popup stays open so the user can retry.
        MyRequest request = new MyRequest(requestUrl, response -> {
            if (jsonHandlerUtils.getResultCode(response) == 200) {
                audioAdapter.notifyDataSetChanged();
                pop.dismiss();
            } else {
                ToastUtils.show(jsonHandlerUtils.toDescription(response));
            }
        }, error -> {
            ToastUtils.show(R.string.unknown_error);
        });
        requestQueue.add(request);
    }


    private int initItemLayout() {
        return R.layout.item_music_list;
    }


    /**
     * ListView adapter for the edit popup. It shows the same row layout with always-visible
     * checkboxes and the static menu icon instead of the menu button.
     */
    public class MyAdapter extends DragListViewAdapter<TemporaryMusicBean> {
        /**
         * Swaps in a new shared selection map and fills it, and recreates the menu popup and
         * dialog builder just as AudioAdapter does.
         */
        public MyAdapter(Context context, List<TemporaryMusicBean> data) {
            super(context, data);
            isSelected = new HashMap<>();
            if (_mActivity != null) {
                musicPopupWindow = new MusicPopupWindow(_mActivity);
            }
            dialogBuilder = NiftyDialogBuilder.getInstance(_mActivity);
            initIsSelected();
        }

        // 初始化isSelected的数据
        public void initIsSelected() {
            // Puts false for each index of audioBeanList; delete() relies on an entry existing for
            // every index.
            for (int i = 0; i < audioBeanList.size(); i++) {
                getIsSelected().put(i, false);
            }
        }

        public HashMap<Integer, Boolean> getIsSelected() {
            return isSelected;
        }

        /**
         * Caches the row's views in the convert view's tag so recycled rows skip the findViewById
         * calls.
         */
        class ViewHolder {
            private TextView tvName;
            private TextView tvType;
            private ImageView ivImg, ivAddMark, ivAudio, ivDownMark, ivMenu, ivPayTag;
            private ImageButton ibMenu;
            public AppCompatCheckBox checkBox;
        }

        @Override
        public View getItemView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(_mActivity).inflate(R.layout.item_music_list, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.tvName = convertView.findViewById(R.id.tv_name);
                viewHolder.tvType = convertView.findViewById(R.id.tv_type);
                viewHolder.ivImg = convertView.findViewById(R.id.iv_img);
                viewHolder.ivAddMark = convertView.findViewById(R.id.iv_add_mark);
                viewHolder.ivAudio = convertView.findViewById(R.id.iv_audio);
                viewHolder.ivDownMark = convertView.findViewById(R.id.iv_down_mark);
                viewHolder.ivMenu = convertView.findViewById(R.id.iv_menu);
                viewHolder.ivPayTag = convertView.findViewById(R.id.iv_pay_tag);
                viewHolder.checkBox = convertView.findViewById(R.id.checkbox);
                viewHolder.ibMenu = convertView.findViewById(R.id.ib_menu);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Rows bind from mDragDatas, the list held by DragListViewAdapter, at this position.
            final TemporaryMusicBean item = mDragDatas.get(position);
            viewHolder.tvName.setText(item.getName());
            viewHolder.tvType.setText(item.getType_name());
            // The pay tag shows when is_buy is "0", the sheet mark when is_sheet is "1", the audio
            // mark when is_explain is "1", and the download mark when AppCache lists the resource
            // id.
            viewHolder.ivPayTag.setVisibility(item.getIs_buy().equals("0") ? View.VISIBLE : View.GONE);
            viewHolder.ivAddMark.setVisibility(item.getIs_sheet().equals("1") ? View.VISIBLE : View.GONE);
            viewHolder.ivAudio.setVisibility(item.getIs_explain().equals("1") ? View.VISIBLE : View.GONE);
            viewHolder.ivDownMark.setVisibility(AppCache.get().checkDownMusicId(item.getResource_music_id()) ? View.VISIBLE : View.GONE);
            // The popup shows the static menu icon and hides the clickable menu button.
            viewHolder.ivMenu.setVisibility(View.VISIBLE);
            viewHolder.ibMenu.setVisibility(View.GONE);
            // Detaching the old listener first keeps setChecked on a recycled row from writing
            // into the map entry of the row it showed before.
            viewHolder.checkBox.setOnCheckedChangeListener(null);
            if (viewHolder.checkBox != null && getIsSelected() != null && getIsSelected().get(position) != null)
                viewHolder.checkBox.setChecked(getIsSelected().get(position));
            viewHolder.checkBox.setVisibility(View.VISIBLE);
            viewHolder.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> isSelected.put(position, isChecked));

            //如果没有销毁时
            if (!_mActivity.isFinishing()) {
                RequestOptions options = new RequestOptions().centerCrop()
                        .transform(new GlideRoundTransform(_mActivity, 4));
                if (AudioPlayer.get().getPlayMusic() != null
                        && AudioPlayer.get().getPlayMusic().getId().equals(item.getId())) {
                    Glide.with(_mActivity)
                            .load(R.mipmap.icon_tempora_music_status)
                            .apply(options)
                            .into(viewHolder.ivImg);
                } else {
                    Glide.with(_mActivity)
                            .load(item.getImage_path())
                            .apply(options)
                            .into(viewHolder.ivImg);
                }
            }


            return convertView;
        }
    }

}
