/*
 * Shows the tracks of one song sheet, whose id and name come from the hosting activity's intent,
 * as a paged list with pull-to-refresh and load-more. A refresh clears the list and sets page to
 * 0, then initData fetches one page; each non-empty page is appended and advances page, and an
 * empty page stops load-more. An edit/delete toggle in the toolbar, driven by isStatus, shows a
 * checkbox on each row; their states sit in the static isSelected map keyed by row position, and
 * delete sends the checked ids and then reloads on success. Row taps and the row menu send
 * playback, downloads and paid-content prompts through AudioPlayer, AppCache and dialogs.
 */
package com.galdavik.mychild.fragment.fm;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import com.galdavik.mychild.R;
import com.galdavik.mychild.activity.BuyActive;
import com.galdavik.mychild.activity.MusicPlayActive;
import com.galdavik.mychild.activity.OpMusicFileListActive;
import com.galdavik.mychild.application.AppCache;
import com.galdavik.mychild.db.operation.DownMusicInfoOperation;
import com.galdavik.mychild.dialog.Effectstype;
import com.galdavik.mychild.dialog.NiftyDialogBuilder;
import com.galdavik.mychild.floatwindow.FloatWindowManager;
import com.galdavik.mychild.music.executor.DownloadOnlineMusic;
import com.galdavik.mychild.music.service.AudioPlayer;
import com.galdavik.mychild.window.MusicPopupWindow;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment itself listens for refresh and load-more from the SmartRefreshLayout and for clicks
 * on the play-all button, so all three paths lead back into its own methods.
 */
public class MusicListFragment extends BaseMvpFragment implements View.OnClickListener, OnRefreshLoadmoreListener {
    public static final String TAG = "MusicListFragment";
    private SmartRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private AudioAdapter audioAdapter;
    private TextView tv_play_all;
    private FrameLayout frame_not_two;
    private TextView tv_tips, tv_total_num;
    private MusicPopupWindow musicPopupWindow;
    private Effectstype effect;
    /**
     * Holds every page loaded so far. The adapter is built on this same list instance, so clear
     * and addAll here appear on screen after notifyDataSetChanged.
     */
    private List<TemporaryMusicBean> audioBeanList = new ArrayList<>();

    BuyDialog buyDialog;

    private String musicFileName = "";
    private String musicFileId = "";
    private NiftyDialogBuilder dialogBuilder;
    /**
     * Static, so one map is shared by every instance of this fragment. Keys are row positions, not
     * track ids. A fresh map is made each time an AudioAdapter is built, so it is null until the
     * first adapter exists.
     */
    private static HashMap<Integer, Boolean> isSelected;
    /**
     * Number of the next page to request. It starts at 0 and is incremented only after a page
     * arrives with content.
     */
    private int page = 0;
    //是否点击了自定义菜单  初始0不是 1 是
    private int isStatus = 0;
    /**
     * Created lazily by getRequestQueue and stopped in onDestroy.
     */
    private RequestQueue requestQueue;

    /**
     * The bundle stays empty; the sheet id and name are read from the activity's intent in
     * initBundle instead.
     */
    public static MusicListFragment newInstance() {
        Bundle args = new Bundle();
        MusicListFragment fragment = new MusicListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initView(View view) {
        // Must run before autoRefresh below, so that musicFileId is set when initData builds the
        // first request.
        initBundle();

        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        recyclerView = view.findViewById(R.id.recyclerView);
        tv_play_all = view.findViewById(R.id.tv_play_all);
        frame_not_two = view.findViewById(R.id.frame_not_two);
        tv_tips = view.findViewById(R.id.tv_tips);
        tv_total_num = view.findViewById(R.id.tv_total_num);
        // Listeners must be attached before autoRefresh, because the refresh it starts reaches
        // onRefresh through this fragment as the listener.
        listenerEvent();

        // Starts the first load: onRefresh resets the state and requests page 0.
        swipeRefreshLayout.autoRefresh();
    }

    private void initBundle() {
        musicFileName = _mActivity.getIntent().getStringExtra("name");
        musicFileId = _mActivity.getIntent().getStringExtra("id");
    }

    private void listenerEvent() {
        swipeRefreshLayout.setOnRefreshLoadmoreListener(this);
        tv_play_all.setOnClickListener(this);

        //更新音频播放列表数据
        InterfaceManage.getInstance().setPlayTagCallback(playTag -> {
            if (audioAdapter != null) {
                initAdapter();
            }

        });

        // After a download the rows are rebound so the download mark shows. initAdapter builds the
        // adapter if it does not exist yet.
        InterfaceManage.getInstance().setDownMusicCallBack(() -> initAdapter());
    }

    /**
     * Used as "rebind every row". Only the first call sets the layout manager, the divider and the
     * adapter; later calls just notify, so the divider decoration is never added twice.
     */
    private void initAdapter() {
        if (audioAdapter == null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(_mActivity));
            recyclerView.addItemDecoration(new DividerItemDecoration(_mActivity, DividerItemDecoration.VERTICAL));
            audioAdapter = new AudioAdapter(initItemLayout(), audioBeanList);
            recyclerView.setAdapter(audioAdapter);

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
        // The right-hand toolbar text view is found through the toolbar's root view, since it
        // belongs to the shared toolbar layout.
        TextView view = getToolbar().getRootView().findViewById(R.id.tv_toolbar_right);
        view.setTextColor(ContextCompat.getColor(_mActivity, R.color.c_333333));
        //右边菜单点击事件
        setRightTitle(_mActivity.getResources().getString(R.string.edit), view1 -> {
            // First tap enters select mode and relabels the button as delete; convert then shows
            // the checkboxes. A later tap runs delete. If nothing is checked, a toast appears and
            // the fragment stays in select mode with the delete label.
            if (isStatus == 0) {
                ((TextView) view1).setText(_mActivity.getResources().getString(R.string.delete));
                isStatus = 1;
                //点击编辑  调用AudioAdapter convert方法  刷新列表
                initAdapter();
            } else {
                boolean delete = delete();
                if (!delete) {
                    ToastUtils.show(getString(R.string.selected));
                } else {
                    ((TextView) view1).setText(_mActivity.getResources().getString(R.string.edit));
                }
            }
        });
        //左边返回点击事件
        showBackButton(R.mipmap.icon_black_back, view2 -> {
            // In select mode the back button leaves select mode instead of closing the screen.
            // Every row is reset to unchecked and the rows are rebound, which hides the checkboxes
            // again.
            if (isStatus == 1) {
                isStatus = 0;
                view.setText(_mActivity.getResources().getString(R.string.edit));
                //点击编辑改变了isSelected中每个Item的值，调用AudioAdapter convert方法  刷新列表  当点击左上角返回键时，必须把值初始化
                audioAdapter.initIsSelected();
                initAdapter();
            } else {
                _mActivity.finish();
            }
        });
    }

    /**
     * 删除音频
     */
    private boolean delete() {
        // Builds a comma-joined id list from the checked rows. For example, rows 0 and 2 checked
        // with ids 7 and 9 give ",7,9", and the leading comma is then stripped to leave "7,9".
        // Returns false and sends nothing when no row is checked.
        String musicId = "";
        for (int i = 0; i < audioBeanList.size(); i++) {
            if (Boolean.TRUE.equals(isSelected.get(i))) {
                musicId = musicId + "," + audioBeanList.get(i).getId();
            }
        }
        if (musicId.equals("")) {
            return false;
        } else {
            if (musicId.substring(0, 1).equals(",")) {
                musicId = musicId.substring(1, musicId.length());
            }
            deleteMusic(musicId);
            return true;
        }
    }

    /**
     * Requests page number page of the sheet given by musicFileId. If the request JSON cannot be
     * built, both spinners are stopped and nothing is sent.
     */
    private void initData() {
        JSONObject itemJson = new JSONObject();
        try {
            itemJson.put("action", "songSheetMusicList");
            itemJson.put("song_sheet_id", musicFileId);
            itemJson.put("page", page);

        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtils.show(R.string.unknown_error);
            swipeRefreshLayout.finishRefresh(false);
            swipeRefreshLayout.finishLoadmore();
            return;
        }

        RequestQueue queue = getRequestQueue();
        // The request JSON is encoded into the URL's param value by HttpClient.getUrlWithV2.
        String url = "http://api.example/?version=v2&param=" + HttpClient.getUrlWithV2(itemJson);
        Log.e(TAG, "url=" + url);
        MyRequest request = new MyRequest(url, response -> {
            int code = jsonHandlerUtils.getResultCode(response);
            // 200 is the success code. Any other code shows the server's description text, and the
            // list is left as it was.
            if (code == 200) {
                JSONObject result = jsonHandlerUtils.toJsonObjectResult(response);
                result.optString("count");
                String string = result.optString("music_list");
                TypeToken<List<TemporaryMusicBean>> audioBeanTypeToken = new TypeToken<List<TemporaryMusicBean>>() {
                };
                List<TemporaryMusicBean> audioBeans = gson.fromJson(string.toString(), audioBeanTypeToken.getType());
                // The empty-state panel appears only when the very first page comes back empty; an
                // empty later page just means the end of the list.
                if (page == 0 && audioBeans.size() < 1) {
                    frame_not_two.setVisibility(View.VISIBLE);
                    tv_tips.setText(R.string.not_music_file_tips);
                } else {
                    frame_not_two.setVisibility(View.GONE);
                }
                // An empty page leaves page unchanged and marks the list as having no more data.
                // Load-more then stays off until onRefresh calls resetNoMoreData. The early return
                // means the shared finish calls below do not run for this case.
                if (audioBeans.size() < 1) {
                    tv_total_num.setText("共" + audioBeanList.size() + "首");
                    swipeRefreshLayout.finishLoadmoreWithNoMoreData();
                    swipeRefreshLayout.finishRefresh(true);
                    initAdapter();
                    return;
                }
                // page advances only after a page with content, so a failed or errored request
                // retries the same page on the next load-more.
                page++;
                audioBeanList.addAll(audioBeans);
                initAdapter();
                tv_total_num.setText("共" + audioBeanList.size() + "首");

            } else {
                ToastUtils.show(jsonHandlerUtils.toDescription(response));
            }

            // The same handler serves both refresh and load-more, so both spinners are finished
            // whichever one started the request.
            swipeRefreshLayout.finishLoadmore();
            swipeRefreshLayout.finishRefresh();
        }, error -> {
            ToastUtils.show(R.string.unknown_error);
            // finishRefresh(false) marks the refresh as failed.
            swipeRefreshLayout.finishRefresh(false);
            swipeRefreshLayout.finishLoadmore();
        });
        queue.add(request);
    }

    /**
     * 删除音乐
     *
     * @param musicIds
     */
    private void deleteMusic(String musicIds) {
        // Posts the comma-joined ids to remove them from this sheet. The progress dialog is shown
        // only if it is not already showing.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        JSONObject itemJson = new JSONObject();
        try {
            itemJson.put("action", "songSheetMusicDel");
            itemJson.put("song_sheet_id", musicFileId);
            itemJson.put("music_id", musicIds);

        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtils.show(R.string.unknown_error);
            // If the JSON cannot be built, all checks are dropped and the button goes back to the
            // delete label that the caller had already changed.
            audioAdapter.getIsSelected().clear();
            restoreDeleteTitle();
            progressDialog.dismiss();
            return;
        }

        RequestQueue queue = getRequestQueue();
        String url = "http://api.example/?version=v2&param=" + HttpClient.getUrlWithV2(itemJson);
        Log.e(TAG, "url=" + url);
        MyRequest request = new MyRequest(url, response -> {
            int code = jsonHandlerUtils.getResultCode(response);
            if (code == 200) {
                // On success select mode ends, and autoRefresh reloads from page 0, which also
                // clears the list and isSelected.
                isStatus = 0;
                swipeRefreshLayout.autoRefresh();
            } else {
                ToastUtils.show(jsonHandlerUtils.toDescription(response));
                // On failure the caller has already relabeled the button as edit while isStatus is
                // still 1, so the delete label is put back to match the select mode.
                restoreDeleteTitle();
            }
            progressDialog.dismiss();
        }, error -> {
            ToastUtils.show(R.string.unknown_error);
            restoreDeleteTitle();
            progressDialog.dismiss();
        });
        queue.add(request);
    }

    /**
     * Puts the delete label back on the right-hand toolbar button.
     */
    private void restoreDeleteTitle() {
        TextView view = getToolbar().getRootView().findViewById(R.id.tv_toolbar_right);
        view.setText(_mActivity.getResources().getString(R.string.delete));
    }

    /**
     * One queue serves the list, delete and data-record requests.
     */
    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(_mActivity);
        }
        return requestQueue;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (requestQueue != null) {
            // Stopping the queue halts its dispatchers, so no further requests from this fragment
            // are sent after it is destroyed.
            requestQueue.stop();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each time the fragment resumes, the floating window is shown in audio mode (setPlayVideo
        // false).
        FloatWindowManager.getInstance().setPlayVideo(false);
        FloatWindowManager.getInstance().show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_play_all:
                addAll();
                break;
        }
    }

    /**
     * 全部播放
     */
    private void addAll() {
        // Tracks whose is_listen is "0" are skipped, with one toast for each such track; the rest
        // go to AudioPlayer and playback is toggled. For example, 5 tracks with 2 marked "0" give
        // two toasts and 3 queued tracks.
        progressDialog.show();
        List<TemporaryMusicBean> audioBeanList1 = new ArrayList<>();
        for (TemporaryMusicBean audioBean : audioBeanList) {
            if (audioBean.getIs_listen().equals("0")) {
                ToastUtils.show("付费歌曲无法加入歌单");
            } else {
                audioBeanList1.add(audioBean);
            }
        }

        AudioPlayer.get().AddAll(audioBeanList1);
        AudioPlayer.get().playPause();
        progressDialog.dismiss();
        ToastUtils.show(R.string.ok_add);
    }

    private void showPopupWindow(View anchor, BaseViewHolder helper) {
        // The track comes from the tag that convert set on the menu button.
        TemporaryMusicBean tag = (TemporaryMusicBean) anchor.getTag();
        musicPopupWindow.showAsDropDown(anchor);

        // The menu's download entry reflects whether the track's resource_music_id is in
        // AppCache's downloaded set: 1 means downloaded, 0 means not.
        if (AppCache.get().checkDownMusicId(tag.getResource_music_id())) {//查询当前音频是否下载过
            musicPopupWindow.setMusicDownStatus(1);
        } else {
            musicPopupWindow.setMusicDownStatus(0);
        }

        musicPopupWindow.setOnItemClickListener(checkType -> {
            // For a track with is_listen "0", every menu option opens the pay prompt instead of
            // acting.
            if (tag.getIs_listen().equals("0")) {//不可试听
                effect = Effectstype.SlideBottom;
                dialog(tag);
                return;
            }
            switch (checkType) {
                // Option 0 queues the track to play next, option 1 opens the sheet-management page
                // with the track's resource_music_id, and option 2 toggles the download.
                case 0://添加下一首
                    AudioPlayer.get().addNext(tag);
                    break;
                case 1://打开歌单操作页面
                    Bundle bundle = new Bundle();
                    bundle.putString("music_id", tag.getResource_music_id());
                    ActivityGoUtils.getInstance().readyGo(_mActivity, OpMusicFileListActive.class, bundle);
                    break;
                case 2://立即下载
                    //判断当前点击的Item是否已下载歌曲
                    if (!AppCache.get().checkDownMusicId(tag.getResource_music_id())) {
                        download(tag);
                    } else {
                        // An already-downloaded track is removed instead: its database row and its
                        // AppCache entry are deleted, and this row's download mark is updated
                        // directly without rebinding the list.
                        DownMusicInfoOperation.deleteMusic(tag.getResource_music_id(), tag.getName());// 根据resource_music_id 删除本地数据库中已下载的音乐
                        AppCache.get().deleteDownMusic(tag.getResource_music_id());//删除下载列表
                        helper.setGone(R.id.iv_down_mark, false);
                    }
                    break;
            }
        });
    }

    private void download(TemporaryMusicBean musicBean) {
        // No download is started once the activity is finishing.
        if (!_mActivity.isFinishing()) {
            new DownloadOnlineMusic(_mActivity, musicBean, "1") {
                @Override
                public void onPrepare() {
                    // The progress dialog covers the download task, which is dismissed on success
                    // or failure.
                    if (!progressDialog.isShowing()) {
                        progressDialog.show();
                    }
                }

                @Override
                public void onExecuteSuccess(Void aVoid) {
                    progressDialog.dismiss();
                    ToastUtils.show(_mActivity.getString(R.string.now_download, musicBean.getName()));
                }

                @Override
                public void onExecuteFail(Exception e) {
                    progressDialog.dismiss();
                    ToastUtils.show(R.string.unable_to_download);
                }
            }.execute();
        }
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        // A refresh always leaves select mode and drops the list and every check, so no stale
        // position keys carry over to the new rows.
        isStatus = 0;
        audioBeanList.clear();
        if (isSelected != null) {
            isSelected.clear();
        }
        if (audioAdapter != null) {
            audioAdapter.notifyDataSetChanged();
        }
        // Turns load-more back on after an earlier empty page had ended it.
        swipeRefreshLayout.resetNoMoreData();
        page = 0;
        initData();
    }

    @Override
    public void onLoadmore(RefreshLayout refreshlayout) {
        // Requests the current value of page, which initData advanced after the last page with
        // content.
        initData();
    }

    /**
     * The pay prompt uses dialogBuilder, which the adapter constructor creates, and the effect the
     * caller set just before. The second button opens BuyActive with the track id and type "5".
     */
    private void dialog(TemporaryMusicBean musicBean) {
        dialogBuilder
                .withTitle(_mActivity.getResources().getString(R.string.tips_remind))
                .withMessage(_mActivity.getResources().getString(R.string.charge_tips))
                .withMessageColor(R.color.c_666666)
                .isCancelableOnTouchOutside(true)
                .withDuration(700)
                .withEffect(effect)
                .withButton1Text(_mActivity.getResources().getString(R.string.cancel))
                .withButton2Text(_mActivity.getResources().getString(R.string.go_pay))
                .setButton1Click(v -> {
                    dialogBuilder.dismiss();
                })
                .setButton2Click(v -> {
                    dialogBuilder.dismiss();
                    Bundle bundle = new Bundle();
                    bundle.putString("id", musicBean.getId());
                    bundle.putString("type", "5");
                    ActivityGoUtils.getInstance().readyGo(_mActivity, BuyActive.class, bundle);

                }).show();
    }

    /**
     * 数据记录接口
     */
    public void clickTimes(String id, String data_type, String record_type, String append_param, String append_id) {
        // Sends a one-off data-record request. The response is only logged. If the JSON cannot be
        // built, a toast is shown and nothing is sent.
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
        RequestQueue queue = getRequestQueue();
        String url = "http://api.example/?version=v2&param=" + HttpClient.getUrlWithV2(jsonObject);
        Log.e(TAG, "url:" + url);
        MyRequest request = new MyRequest(url, response -> {
            Log.e(TAG, "response:" + response);
        }, error -> ToastUtils.show(R.string.unknown_error));
        queue.add(request);
    }

    @LayoutRes
    private int initItemLayout() {
        return R.layout.item_music_list;
    }

    @Override
    protected void EventBean(BaseEventBusBean bean) {
    }

    @Override
    protected void getBundleExtras(Bundle bundle) {
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.ac_music_list;
    }

    @Override
    public int getToolBarResId() {
        return R.layout.layout_common_toolbar;
    }

    @Override
    protected void immersionInit() {
    }

    @Override
    public void initPresenter() {
    }

    @Override
    public boolean openEventBus() {
        return true;
    }

    @Override
    public boolean showToolBar() {
        return true;
    }

    /**
     * Inner adapter that reads the fragment's isStatus, audioBeanList and isSelected. Its
     * constructor replaces the static isSelected with a new map and creates the menu popup and the
     * dialog builder, so these exist only after initAdapter has run once.
     */
    class AudioAdapter extends BaseMyQuickAdapter<TemporaryMusicBean, BaseViewHolder> {

        public AudioAdapter(@LayoutRes int layoutResId, @Nullable List<TemporaryMusicBean> data) {
            super(layoutResId, data);

            isSelected = new HashMap<>();
            if (_mActivity != null) {
                //弹出菜单
                musicPopupWindow = new MusicPopupWindow(_mActivity);
            }
            //付费提示对话框
            dialogBuilder = NiftyDialogBuilder.getInstance(_mActivity);
            //初始化数据
            initIsSelected();
        }


        /**
         * 初始化isSelected的数据
         */
        public void initIsSelected() {
            // Marks each current position as unchecked. It covers only the list size at the time
            // of the call.
            for (int i = 0; i < audioBeanList.size(); i++) {
                getIsSelected().put(i, false);
            }
        }

        /*得到一个isSelected的数据*/
        public HashMap<Integer, Boolean> getIsSelected() {
            return isSelected;
        }

        @Override
        protected void convert(BaseViewHolder helper, TemporaryMusicBean item, int position) {
            AppCompatCheckBox boxitem = helper.getView(R.id.checkbox);
            //ImageView 加载图片
            ImageView iv_img = helper.getView(R.id.iv_img);
            if (!_mActivity.isFinishing()) {
                RequestOptions options = new RequestOptions()
                        .centerCrop()
                        .transform(new GlideRoundTransform(_mActivity, 4));
                //动画
                if (AudioPlayer.get().getPlayMusic() != null && AudioPlayer.get().getPlayMusic().getId().equals(item.getId())) {
                    Glide.with(_mActivity).load(R.mipmap.icon_tempora_music_status).apply(options).into(iv_img);
                } else {//非动画
                    Glide.with(_mActivity).load(item.getImage_path()).apply(options).into(iv_img);
                }

            }

            //设置type type对于的值
            helper.setText(R.id.tv_type, item.getType_name());
            //是否购买  判断是否购买 显示图标
            helper.setGone(R.id.iv_pay_tag, item.getIs_buy().equals("0"));
            //多选框复位  当点击编辑时，触发此方法
            boxitem.setOnCheckedChangeListener(null);
            if (boxitem != null && getIsSelected() != null) {
                boxitem.setChecked(Boolean.TRUE.equals(getIsSelected().get(position)));
            }
            // Checkboxes appear only in select mode (isStatus 1).
            boxitem.setVisibility(isStatus == 1 ? View.VISIBLE : View.GONE);

            //设置logo 音乐是否已加入歌单  没有加入的传is_sheet=0，已加入歌单的传is_sheet=1 0没加入 1加入
            helper.setGone(R.id.iv_add_mark, item.getIs_sheet().equals("1"));
            //设置是否是多音轨  0 单音轨 1多音轨
            helper.setGone(R.id.iv_audio, item.getIs_explain().equals("1"));
            //设置 name 音频的名称
            helper.setText(R.id.tv_name, item.getName());
            /**
             * 根据resource_music_id 查询是否已下载此Item
             */
            helper.setGone(R.id.iv_down_mark, AppCache.get().checkDownMusicId(item.getResource_music_id()));
            //弹出框 执行动画
            ImageButton ib_menu = helper.getView(R.id.ib_menu);
            //点击进入播放页面
            helper.getConvertView().setOnClickListener(v -> {
                if (item.getIs_listen().equals("0")) {//不可试听
                    effect = Effectstype.SlideBottom;
                    dialog(item);
                    return;
                }
                //查询网络连接状态
                int net_status = Prefs.getInt("net_status", -1);
                if (net_status == 0) {//无网络状态
                    buyDialog = new BuyDialog(mContext, R.style.common_dialog, mContext.getString(R.string.no_network_tips), mContext.getString(R.string.cancel),
                            mContext.getString(R.string.determine), new BuyDialog.onBuyListener() {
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

                } else if (net_status == 1) {
                    int tipCount = Prefs.getInt("net_tips_count", -1);
                    Log.e(TAG, "tipCount=" + tipCount);
                    // Only an exact 0 prompts; -1 or 1 plays straight away. Choosing continue
                    // stores 1, so later taps skip the prompt.
                    if (tipCount == 0) {
                        buyDialog = new BuyDialog(mContext, R.style.common_dialog, mContext.getString(R.string.not_wifi_tips), mContext.getString(R.string.pause_play),
                                mContext.getString(R.string.continue_play), new BuyDialog.onBuyListener() {
                            @Override
                            public void onClick(Dialog dialog, int which) {
                                // Button 1 continues: it records the play, queues the track, and
                                // opens the player. Button 2 pauses the player.
                                if (which == 1) {
                                    Prefs.putInt("net_tips_count", 1);
                                    clickTimes(item.getId(), "resource_music", "play", "", "");
                                    // The track is added and played only when no track is current
                                    // or the current one has a different resource_music_id, so
                                    // tapping the track already playing does not restart it.
                                    if (AudioPlayer.get().getPlayMusic() == null || !AudioPlayer.get().getPlayMusic().getResource_music_id().equals(item.getResource_music_id())) {
                                        AudioPlayer.get().addAndPlay(item);
                                    }
                                    ActivityGoUtils.getInstance().readyGo(((Activity) mContext), MusicPlayActive.class);
                                    dialog.dismiss();

                                } else if (which == 2) {
                                    AudioPlayer.get().pausePlayer();
                                    dialog.dismiss();
                                }

                            }
                        });
                        buyDialog.show();
                    } else {
                        // Same play path as the prompt's continue button, with no dialog.
                        clickTimes(item.getId(), "resource_music", "play", "", "");
                        if (AudioPlayer.get().getPlayMusic() == null || !AudioPlayer.get().getPlayMusic().getResource_music_id().equals(item.getResource_music_id())) {
                            AudioPlayer.get().addAndPlay(item);
                        }
                        ActivityGoUtils.getInstance().readyGo(((Activity) mContext), MusicPlayActive.class);
                    }
                } else if (net_status == 2) {
                    clickTimes(item.getId(), "resource_music", "play", "", "");
                    if (AudioPlayer.get().getPlayMusic() == null || !AudioPlayer.get().getPlayMusic().getResource_music_id().equals(item.getResource_music_id())) {
                        AudioPlayer.get().addAndPlay(item);
                    }
                    ActivityGoUtils.getInstance().readyGo(((Activity) mContext), MusicPlayActive.class);
                } else if (net_status == -1) {//网络状态没赋值
                    buyDialog = new BuyDialog(mContext, R.style.common_dialog, mContext.getString(R.string.not_wifi_tips), mContext.getString(R.string.pause_play),
                            mContext.getString(R.string.continue_play), new BuyDialog.onBuyListener() {
                        @Override
                        public void onClick(Dialog dialog, int which) {
                            if (which == 1) {//点击继续播放
                                Prefs.putInt("net_tips_count", 1);
                                clickTimes(item.getId(), "resource_music", "play", "", "");
                                if (AudioPlayer.get().getPlayMusic() == null || !AudioPlayer.get().getPlayMusic().getResource_music_id().equals(item.getResource_music_id())) {
                                    AudioPlayer.get().addAndPlay(item);
                                }
                                ActivityGoUtils.getInstance().readyGo(((Activity) mContext), MusicPlayActive.class);
                                dialog.dismiss();

                            } else if (which == 2) {//点击暂停
                                AudioPlayer.get().pausePlayer();
                                dialog.dismiss();
                            }

                        }
                    });
                    buyDialog.show();
                }


            });
            // Tags the menu button with this row's track so that showPopupWindow can read it.
            ib_menu.setTag(item);
            ib_menu.setOnClickListener(v -> showPopupWindow(v, helper));
            // Writes the check state under this row's position. delete later reads the map by the
            // same positions.
            boxitem.setOnCheckedChangeListener((buttonView, isChecked) -> {
                isSelected.put(position, isChecked);

            });
        }
    }
}
