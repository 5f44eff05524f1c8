/*
 * Lists downloaded audio entries of type "2" from the local database in a pull-to-refresh list
 * and, when online, first deletes local entries whose ids the server's fmCanListen response lists
 * under the bought resources but not under the user resources. Each refresh clears
 * downMusicInfoList, reloads it through initData, and then reaches initAdapter either directly
 * (offline) or from the request callbacks. initAdapter creates or refreshes the adapter, updates
 * the count label and hands the same list to AppCache. Rows can be played on tap, all queued
 * through the play-all button, or queued next, opened in a file list or deleted from a popup menu,
 * with a static position-to-boolean map holding checkbox state for edit mode.
 */
package com.galdavik.mychild.fragment.home;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.galdavik.lib.myinterface.InterfaceManage;
import com.galdavik.lib.myinterface.PlayTagCallback;
import com.galdavik.lib.request.HttpClient;
import com.galdavik.lib.util.ActivityGoUtils;
import com.galdavik.lib.util.NetworkUtils;
import com.galdavik.lib.util.ToastUtils;
import com.galdavik.lib.view.GlideRoundTransform;
import com.galdavik.lib.volley.MyRequest;
import com.galdavik.mychild.R;
import com.galdavik.mychild.activity.IndexActive;
import com.galdavik.mychild.activity.LoginActive;
import com.galdavik.mychild.activity.MusicPlayActive;
import com.galdavik.mychild.activity.OpMusicFileListActive;
import com.galdavik.mychild.application.AppCache;
import com.galdavik.mychild.db.entity.DownMusicInfo;
import com.galdavik.mychild.db.entity.DownVideoInfo;
import com.galdavik.mychild.db.operation.DownMusicInfoOperation;
import com.galdavik.mychild.db.operation.DownVideoInfoOperation;
import com.galdavik.mychild.music.service.AudioPlayer;
import com.galdavik.mychild.window.MusicPopupWindow;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyOfflineStoryFragment extends BaseMvpFragment  implements OnRefreshListener, View.OnClickListener {

    private static final String TAG = "MyOfflineStoryFragment";
    private SmartRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private DownMusicAdapter downMusicAdapter;
    /**
     * Holds the filtered rows, shared by reference with the adapter and with AppCache, so clearing
     * or removing here changes what both see.
     */
    private List<DownMusicInfo> downMusicInfoList = new ArrayList<>();
    private TextView tv_toolbar_right;
    /**
     * Maps each row position to its checkbox state; it is static, so all instances of this
     * fragment share one map, and each adapter construction replaces it.
     */
    private static HashMap<Integer, Boolean> isSelected;
    // 0 普通模式 1 编辑模式（显示勾选框）
    private int isStatus = 0;
    private MusicPopupWindow musicPopupWindow;

    private TextView tv_play_all;
    private TextView tv_total_num;
    private TextView tv_tips;
    private LinearLayout line_not_two;
    /**
     * Kept so onDestroyView can remove this exact callback instance from InterfaceManage.
     */
    private PlayTagCallback playTagCallback;
    private View divider;
    /**
     * Starts as an empty bean and is replaced only when the fmCanListen request returns code 200.
     */
    private FmCanListenBean fmCanListenBean = new FmCanListenBean();
    /**
     * Created lazily on the first request and stopped in onDestroy.
     */
    private RequestQueue mQueue;


    private LinearLayout mLlIntoPlayListItem; //播放全部和进入全部播放列表跳转页

    /**
     * Passes an empty argument bundle; getBundleExtras reads nothing.
     */
    public static MyOfflineStoryFragment newInstance() {
        Bundle args = new Bundle();

        MyOfflineStoryFragment fragment = new MyOfflineStoryFragment();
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
    protected void immersionInit() {

    }

    @Override
    protected void EventBean(BaseEventBusBean event) {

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


        // The divider and the play-list entry row stay hidden in this screen.
        divider.setVisibility(View.GONE);
        mLlIntoPlayListItem.setVisibility(View.GONE);



        listenerEvent();

        // Must follow listenerEvent, because onRefresh only runs once this fragment is the refresh
        // listener; that refresh performs the first load.
        swipeRefreshLayout.autoRefresh();
    }

    private void listenerEvent() {
        swipeRefreshLayout.setOnRefreshListener(this);
        tv_play_all.setOnClickListener(this);
        // The callback only re-runs initAdapter after an adapter exists, so a play-tag event
        // before the first load does nothing.
        InterfaceManage.getInstance().setPlayTagCallback(playTagCallback = new PlayTagCallback() {
            @Override
            public void onPlayTag(String str) {
                if (downMusicAdapter != null) {
                    initAdapter();
                }
            }
        });
    }

    private void initAdapter() {
        // The first call sets up the layout manager, divider decoration and adapter; later calls
        // only notify, because the adapter holds the same list object that initData refills.
        if (downMusicAdapter == null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(_mActivity));
            recyclerView.addItemDecoration(new DividerItemDecoration(_mActivity, DividerItemDecoration.VERTICAL));
            downMusicAdapter = new DownMusicAdapter(initItemLayout(), downMusicInfoList);
            recyclerView.setAdapter(downMusicAdapter);
        } else {
            downMusicAdapter.notifyDataSetChanged();
        }
        // The offline path and the success, status-error and network-error request paths all end
        // here, which dismisses the dialog shown in initData.
        progressDialog.dismiss();


        // Shows the row count, e.g. three rows give "共 3 首".
        tv_total_num.setText("共 " + downMusicInfoList.size() + " 首");

        // Republishes the list after each load so AppCache holds the current downloads.
        AppCache.get().setDownLoadList(downMusicInfoList);
    }

    @Override
    protected void initLogic() {

        setTitle(R.string.have_down);

    }

    @Override
    public void initToolBar() {
        super.initToolBar();
    }

    /**
     * Leaves edit mode, collects rows whose flag in isSelected is true by index (flag i belongs to
     * row i of downMusicInfoList), and returns false without touching anything when none is
     * selected.
     */
    private boolean delete() {
        isStatus = 0;
        List<DownMusicInfo> list = new ArrayList<>();
        for (int i = 0; i < isSelected.size(); i++) {
            if (isSelected.get(i)) {
                DownMusicInfo info = downMusicInfoList.get(i);
                list.add(info);
            }
        }
        if (list.size() < 1) {
            return false;
        }
        // deleteMusic starts a new refresh, and initAdapter redraws the rows in the meantime.
        deleteMusic(list);
        initAdapter();
        return true;
    }

    /**
     * Appends to downMusicInfoList, so onRefresh clears it first to avoid duplicates.
     */
    private void initData() {
        if (!progressDialog.isShowing())
            progressDialog.show();
        List<DownMusicInfo> data = new ArrayList<>();
        data.addAll(DownMusicInfoOperation.queryMusicList());

        for (int i = 0; i < data.size(); i++) {
            // The isEmpty check keeps a null type from reaching equals; only entries whose type is
            // exactly "2" are kept.
            if (!TextUtils.isEmpty(data.get(i).getType()) && data.get(i).getType().equals("2")) {
                downMusicInfoList.add(data.get(i));
            }
        }

        // Stops the refresh indicator once local rows are loaded; the request callbacks finish it
        // again later.
        swipeRefreshLayout.finishRefresh();

        // The empty hint is decided from the local rows, before the server check runs.
        if (downMusicInfoList.size()<1){
            line_not_two.setVisibility(View.VISIBLE);
            tv_tips.setText(R.string.not_network_music);
        } else {
            line_not_two.setVisibility(View.GONE);
        }

        if (NetworkUtils.isNetworkAvailable(_mActivity)) {
            getfmCanListen();
        } else {
            initAdapter();
        }
    }

    /**
     * Deletes, from the database and from the list, every downloaded row whose id appears in the
     * bought-resource ids but not in the user-resource ids, then redraws.
     */
    private void checkData() {
        List<String> different = getDiffrent(fmCanListenBean.getBuy_resource().getMusic_ids(), fmCanListenBean.getUser_resource().getMusic_ids());
        for (int i = 0; i < different.size(); i++) {
            for (int k = 0; k < downMusicInfoList.size(); k++) {
                if (different.get(i).equals(downMusicInfoList.get(k).getId())) {
                    DownMusicInfoOperation.deleteMusic(downMusicInfoList.get(k).getId(), downMusicInfoList.get(k).getName());
                    // Removing shifts later rows down by one, so k is stepped back to recheck the
                    // row that moved into index k; without it, two matching rows next to each
                    // other would leave the second one in place.
                    downMusicInfoList.remove(k);
                    k--;
                }
            }
        }
        initAdapter();
    }

    /**
     * 返回 list1 中不在 list2 里的元素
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


    /**
     * Asks the server for the fmCanListen resource lists; a failure to build the JSON payload ends
     * the refresh as failed before any request is queued.
     */
    private void getfmCanListen() {
        JSONObject data = new JSONObject();
        try {
            data.put("action", "fmCanListen");
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtils.show(R.string.unknown_error);
            swipeRefreshLayout.finishRefresh(false);
            swipeRefreshLayout.finishLoadmore();
            return;
        }
        if (mQueue == null) {
            mQueue = Volley.newRequestQueue(_mActivity);
        }
        // The payload is encoded into the param query value by HttpClient.getUrlWithV2.
        String url = "https://api.example/?version=v2&param=" + HttpClient.getUrlWithV2(data);
        Log.e(TAG, "url=" + url);
        // The RequestQueue is built once and reused. Both the success and the status-error paths finish
        // the refresh. Network errors finish it as failed.
        mQueue.add(new MyRequest(url, response -> {
            // Only result code 200 is parsed into fmCanListenBean and used for pruning; any other
            // code shows the status error and description and draws the local rows unpruned.
            if (jsonHandlerUtils.getResultCode(response) == 200) {
                fmCanListenBean = gson.fromJson(jsonHandlerUtils.toJsonObjectResult(response).toString(), new TypeToken<FmCanListenBean>() {
                }.getType());
                checkData();
            } else {
                int statusCode = jsonHandlerUtils.getResultCode(response);
                //状态码错误提示
                tipsUtils.statusErr(statusCode, IndexActive.class, LoginActive.class);
                ToastUtils.show(jsonHandlerUtils.toDescription(response));
                initAdapter();
            }
            swipeRefreshLayout.finishLoadmore();
            swipeRefreshLayout.finishRefresh();

        }, error -> {

            ToastUtils.show(R.string.unknown_error);
            swipeRefreshLayout.finishRefresh(false);
            swipeRefreshLayout.finishLoadmore();
            initAdapter();

        }));
    }

    /**
     * Deletes the rows from the database and from AppCache's download list (matched through
     * remove's equality), then triggers a full refresh that reloads from the database.
     */
    private void deleteMusic(List<DownMusicInfo> list) {
        DownMusicInfoOperation.deleteBatch(list);
        for (DownMusicInfo info : list) {
            AppCache.get().getDownMusicInfoList().remove(info);
        }
        swipeRefreshLayout.autoRefresh();
    }

    @Override
    public void onPause() {
        // Sets the page name before the superclass pause and resume handling run.
        setLeancloudPageName("下载");
        super.onPause();
    }

    @Override
    public void onResume() {
        setLeancloudPageName("下载");
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Stopping the queue keeps pending requests from being dispatched after the fragment is
        // gone.
        if (mQueue != null) {
            mQueue.stop();
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Removes the callback from InterfaceManage's play-tag callback list so later play-tag
        // events no longer call initAdapter on this fragment.
        InterfaceManage.getInstance().getPlayTagCallbackList().remove(playTagCallback);
        super.onDestroyView();
    }


    /**
     * Binds DownMusicInfo rows to the item layout; it reads the selection map, edit state and
     * popup menu from the enclosing fragment.
     */
    class DownMusicAdapter extends BaseMyQuickAdapter<DownMusicInfo, BaseViewHolder> {

        public DownMusicAdapter(@LayoutRes int layoutResId, @Nullable List<DownMusicInfo> data) {
            super(layoutResId, data);
            isSelected = new HashMap<>();
            // The popup menu is built only when an activity is attached; showPopupWindow uses it
            // without a check.
            if (_mActivity != null)
                musicPopupWindow = new MusicPopupWindow(_mActivity);
            initIsSelected();
        }

        /**
         * Fills flags only for rows present when the adapter is built; positions added later have
         * no key.
         */
        public void initIsSelected() {
            for (int i = 0; i < downMusicInfoList.size(); i++) {
                // 默认状态为全部不勾选
                getIsSelected().put(i, false);
            }
        }

        public HashMap<Integer, Boolean> getIsSelected() {
            return isSelected;
        }

        @Override
        protected void convert(BaseViewHolder helper, DownMusicInfo item, final int position) {
            AppCompatCheckBox checkBox = helper.getView(R.id.checkbox);
            ImageView img = helper.getView(R.id.iv_img);
            if (!_mActivity.isFinishing()) {
                RequestOptions options = new RequestOptions().centerCrop().transform(new GlideRoundTransform(_mActivity, 4));
                Glide.with(_mActivity).load(item.getCoverFile())
                        .apply(options).into(img);
            }

            helper.setVisible(R.id.tv_type, false);

            // Boolean.TRUE.equals treats a missing key as unchecked, so rows added after
            // initIsSelected show an empty box.
            checkBox.setChecked(Boolean.TRUE.equals(getIsSelected().get(position)));

            // Checkboxes appear only when isStatus is 1 (edit mode).
            checkBox.setVisibility(isStatus == 1 ? View.VISIBLE : View.GONE);

            helper.setText(R.id.tv_name, item.getName());

            helper.setGone(R.id.iv_down_mark, false);

            ImageButton ib_menu = helper.getView(R.id.ib_menu);
            // The bound position is stored on the button and read back in showPopupWindow to find
            // the row.
            ib_menu.setTag(position);
            ib_menu.setOnClickListener(v -> {
                showPopupWindow(v);
            });
            // Records each check change against this row's position in the shared map.
            checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                isSelected.put(position, isChecked);
            });

            helper.getConvertView().setOnClickListener(v -> {

                TemporaryMusicBean temporaryMusicBean = AppCache.get().joinObject(item);
                // Inserting at index 0 and then playing index 0 makes the tapped track play first,
                // ahead of the existing queue.
                AudioPlayer.get().getTemporaryMusicBeanList().add(0, temporaryMusicBean);
                AudioPlayer.get().play(0);
                ActivityGoUtils.getInstance().readyGo(_mActivity, MusicPlayActive.class);

            });
        }
    }

    @LayoutRes
    private int initItemLayout() {
        return R.layout.item_down_music_list;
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
    public void initPresenter() {

    }

    @Override
    public boolean openEventBus() {
        return true;
    }

    /**
     * Each refresh leaves edit mode, resets the toolbar label when that view is set, empties the
     * list and reloads it.
     */
    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        isStatus = 0;
        if (tv_toolbar_right != null) {
            tv_toolbar_right.setText(_mActivity.getResources().getString(R.string.edit));
        }
        downMusicInfoList.clear();
        initData();

        initData2();
    }

    /**
     * 查询下载的视频并输出日志
     */
    private void initData2() {
        List<DownVideoInfo> list = DownVideoInfoOperation.queryMusicList();
        for (int i = 0; i < list.size(); i++) {
            Log.e(TAG, "class=" + list.get(i).getClass().toString());
            Log.e(TAG, "name=" + list.get(i).getName());
            Log.e(TAG, "url=" + list.get(i).getUrl());
        }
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
     * 全部播放
     */
    private void addAll() {
        // The dialog is shown and dismissed within the same call, around the conversion loop.
        progressDialog.show();
        List<TemporaryMusicBean> den = new ArrayList<>();
        for (int i = 0; i < downMusicInfoList.size(); i++) {
            TemporaryMusicBean temporaryMusicBean = AppCache.get().joinObject(downMusicInfoList.get(i));
            den.add(temporaryMusicBean);
        }
        AudioPlayer.get().AddAll(den);
        progressDialog.dismiss();

        ToastUtils.show(R.string.ok_add);
    }

    private void showPopupWindow(View v) {
        musicPopupWindow.showAsDropDown(v);
        // The listener is set again on every menu tap, each time bound to the tapped anchor view,
        // so it reads that view's stored position.
        musicPopupWindow.setOnItemClickListener((position) -> {
            int indext = (int) v.getTag();
            DownMusicInfo downMusicInfo = downMusicInfoList.get(indext);
            switch (position) {
                // Item 0 queues the row to play next, item 1 opens OpMusicFileListActive with the
                // row id as "music_id", and item 2 deletes the row.
                case 0:
                    TemporaryMusicBean temporaryMusicBean = AppCache.get().joinObject(downMusicInfo);
                    AudioPlayer.get().addNext(temporaryMusicBean);
                    break;
                case 1:
                    Bundle bundle = new Bundle();
                    bundle.putString("music_id", downMusicInfo.getId());
                    ActivityGoUtils.getInstance().readyGo(_mActivity, OpMusicFileListActive.class, bundle);
                    break;
                case 2:
                    boolean b = DownMusicInfoOperation.deleteMusic(downMusicInfo.getId(), downMusicInfo.getName());
                    // The row leaves the adapter, the fragment list and AppCache only when the
                    // database delete reports success.
                    if (b) {
                        downMusicAdapter.remove(indext);
                        downMusicInfoList.remove(downMusicInfo);
                        AppCache.get().getDownMusicInfoList().remove(downMusicInfo);
                    }
                    break;
                default:
                    break;
            }
        });
    }
}
