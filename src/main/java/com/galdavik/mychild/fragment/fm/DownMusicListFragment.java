/*
 * Shows the music the user has downloaded, checks it against local files and the server, and lets
 * the user play, queue or delete it. A refresh (onRefresh, then initData) first reloads downloads
 * from the local database and keeps only records whose mp3 exists in localPath, deleting the rest.
 * If the network is up, getfmCanListen then drops downloads the server no longer lets the user
 * hear. Every load path ends in initAdapter, which binds downMusicInfoList and publishes it to
 * AppCache. isStatus switches between browsing and a selection mode in which checkboxes fill the
 * isSelected map by row position.
 */
package com.galdavik.mychild.fragment.fm;

import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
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
import com.galdavik.lib.bean.TemporaryMusicBean;
import com.galdavik.lib.entity.BaseEventBusBean;
import com.galdavik.lib.myinterface.InterfaceManage;
import com.galdavik.lib.myinterface.PlayTagCallback;
import com.galdavik.lib.request.HttpClient;
import com.galdavik.lib.util.ActivityGoUtils;
import com.galdavik.lib.util.FileUtils;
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
import com.galdavik.mychild.db.operation.DownMusicInfoOperation;
import com.galdavik.mychild.music.AESUtils;
import com.galdavik.mychild.music.service.AudioPlayer;
import com.galdavik.mychild.window.MusicPopupWindow;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DownMusicListFragment extends BaseMvpFragment implements View.OnClickListener, OnRefreshListener {
    public static final String TAG = "DownMusicListFragment";
    /**
     * Scratch flag reset and reused for each database record in cachedMusicList; it only carries
     * the result of one record's file scan.
     */
    static boolean mIsCached;
    private LinearLayout line_not_two;
    private TextView tv_total_num;
    private TextView tv_tips;
    private SmartRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private TextView tv_play_all;
    private DownMusicAdapter downMusicAdapter;
    private List<DownMusicInfo> downMusicInfoList = new ArrayList<>();
    private TextView tv_toolbar_right;
    private MusicPopupWindow musicPopupWindow;
    /**
     * 0 means normal browsing; 1 means selection mode, where row checkboxes are shown and the
     * right toolbar button deletes.
     */
    private int isStatus = 0;
    private FmCanListenBean fmCanListenBean = new FmCanListenBean();
    private RequestQueue networkQueue;
    /**
     * Row position to checked flag, rebuilt when the adapter is created and on each reload; delete
     * reads index i of this map and of downMusicInfoList together, so keys must match current list
     * positions.
     */
    private static HashMap<Integer, Boolean> isSelected;

    @Override
    protected void getBundleExtras(Bundle extras) {

    }

    @Override
    protected int getLayoutRes() {
        return R.layout.ac_down_music_list;
    }

    @Override
    public void initPresenter() {

    }

    @Override
    public boolean openEventBus() {
        return true;
    }

    @Override
    protected void initView(View view) {
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        recyclerView = view.findViewById(R.id.recyclerView);
        tv_play_all = view.findViewById(R.id.tv_play_all);
        line_not_two = view.findViewById(R.id.line_not_two);
        tv_total_num = view.findViewById(R.id.tv_total_num);
        tv_tips = view.findViewById(R.id.tv_tips);
        listenerEvent();
        // Loads the first data: autoRefresh fires onRefresh, which clears the list and runs
        // initData.
        swipeRefreshLayout.autoRefresh();
    }

    private void listenerEvent() {
        swipeRefreshLayout.setOnRefreshListener(this);
        tv_play_all.setOnClickListener(this);
        //播放标记变化时刷新列表
        InterfaceManage.getInstance().setPlayTagCallback(new PlayTagCallback() {
            @Override
            public void onPlayTag(String play_tag) {
                if (downMusicAdapter != null)
                    initAdapter();
            }
        });
    }

    /**
     * The first call sets up the layout manager, divider and adapter over downMusicInfoList; later
     * calls only notify, because the adapter holds that same list object. It also ends the
     * progress dialog, updates the count and hands the list to AppCache.
     */
    private void initAdapter() {
        if (downMusicAdapter == null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(_mActivity));
            recyclerView.addItemDecoration(new DividerItemDecoration(_mActivity, DividerItemDecoration.VERTICAL));
            downMusicAdapter = new DownMusicAdapter(initItemLayout(), downMusicInfoList);
            recyclerView.setAdapter(downMusicAdapter);
        } else {
            downMusicAdapter.notifyDataSetChanged();
        }
        progressDialog.dismiss();
        // For example, three kept downloads show "共 3 首".
        tv_total_num.setText("共 " + downMusicInfoList.size() + " 首");
        AppCache.get().setDownLoadList(downMusicInfoList);
    }

    @Override
    protected void initLogic() {
        setTitle(R.string.have_down);
    }

    public static DownMusicListFragment newInstance() {
        Bundle args = new Bundle();
        DownMusicListFragment fragment = new DownMusicListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initToolBar() {
        super.initToolBar();
        tv_toolbar_right = getToolbar().getRootView().findViewById(R.id.tv_toolbar_right);
        tv_toolbar_right.setTextColor(ContextCompat.getColor(_mActivity, R.color.c_333333));
        // First tap enters selection mode and relabels the button; a later tap calls delete. If
        // nothing is checked, delete returns false, a toast appears and the label stays on delete,
        // because delete has put isStatus back to 1.
        setRightTitle(_mActivity.getResources().getString(R.string.edit), v -> {
            if (isStatus == 0) {
                ((TextView) v).setText(_mActivity.getResources().getString(R.string.delete));
                isStatus = 1;
                initAdapter();
            } else {
                if (!delete()) {
                    ToastUtils.show(getString(R.string.selected));
                } else
                    ((TextView) v).setText(_mActivity.getResources().getString(R.string.edit));
            }
        });
        // In selection mode, back leaves selection, resets the label and unchecks every row
        // instead of closing the activity.
        showBackButton(R.mipmap.icon_black_back, v -> {
            if (isStatus == 1) {
                isStatus = 0;
                tv_toolbar_right.setText(_mActivity.getResources().getString(R.string.edit));
                downMusicAdapter.initIsSelected();
                initAdapter();
            } else {
                _mActivity.finish();
            }
        });
    }

    /**
     * Gathers the checked rows by index, e.g. checks at 0 and 2 of four rows give two items.
     * isStatus is set to 0 first so the later initAdapter hides the checkboxes, and set back to 1
     * when nothing is checked.
     */
    private boolean delete() {
        isStatus = 0;
        List<DownMusicInfo> downMusicInfoList = new ArrayList<>();
        for (int i = 0; i < isSelected.size(); i++) {
            if (isSelected.get(i)) {
                downMusicInfoList.add(this.downMusicInfoList.get(i));
            }
        }
        if (downMusicInfoList.size() < 1) {
            isStatus = 1;
            return false;
        }
        // deleteMusic also starts a refresh, so the list is reloaded from the database afterwards.
        deleteMusic(downMusicInfoList);
        initAdapter();
        return true;
    }

    @Override
    protected void immersionInit() {

    }

    class DownMusicAdapter extends BaseMyQuickAdapter<DownMusicInfo, BaseViewHolder> {

        public DownMusicAdapter(@LayoutRes int layoutResId, @Nullable List<DownMusicInfo> data) {
            super(layoutResId, data);
            // Each new adapter starts a fresh selection map and creates the shared popup menu,
            // provided the fragment is attached to an activity.
            isSelected = new HashMap<>();
            if (_mActivity != null)
                musicPopupWindow = new MusicPopupWindow(_mActivity);
            initIsSelected();
        }

        /**
         * Sets keys 0 to size minus 1 to false but never removes higher keys, which is why
         * initData clears the map before calling this.
         */
        public void initIsSelected() {
            for (int i = 0; i < downMusicInfoList.size(); i++) {
                getIsSelected().put(i, false);
            }
        }

        public HashMap<Integer, Boolean> getIsSelected() {
            return isSelected;
        }

        @Override
        protected void convert(BaseViewHolder helper, DownMusicInfo item, int position) {
            AppCompatCheckBox checkBox = (AppCompatCheckBox) helper.getView(R.id.checkbox);
            ImageView ivImg = (ImageView) helper.getView(R.id.iv_img);
            if (!_mActivity.isFinishing()) {
                RequestOptions options = new RequestOptions().centerCrop().transform(new GlideRoundTransform(_mActivity, 4));
                Glide.with(_mActivity).load(item.getCoverFile()).apply(options).into(ivImg);
            }
            helper.setVisible(R.id.tv_type,false);
            // The listener is detached before setChecked, so restoring a recycled checkbox's state
            // does not write into the map through a listener left by an earlier position.
            checkBox.setOnCheckedChangeListener(null);
            // Unboxing needs a map entry for every bound position; a missing key would throw
            // NullPointerException here.
            checkBox.setChecked(getIsSelected().get(position));
            checkBox.setVisibility(isStatus == 1 ? View.VISIBLE : View.GONE);
            helper.setText(R.id.tv_name, item.getName());
            helper.setGone(R.id.iv_down_mark, false);
            ImageButton menuBtn = (ImageButton) helper.getView(R.id.ib_menu);
            // The tag carries the row position to the popup handler, which reads it when a menu
            // item is chosen.
            menuBtn.setTag(position);
            menuBtn.setOnClickListener(v -> {
                showPopupWindow(v);
            });
            checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                isSelected.put(position, isChecked);
            });
            // Logs a play event, then, if nothing or another track is playing, removes any earlier
            // copy of this track from the temporary queue, puts it at index 0 and plays it. Either
            // way the row becomes AudioPlayer's current info and the player screen opens.
            helper.getConvertView().setOnClickListener(v -> {
                clickTimes(item.getId(), "resource_music", "play", "", "");
                if (AudioPlayer.get().getPlayMusic() == null ||
                        !AudioPlayer.get().getPlayMusic().getResource_music_id().equals(item.getResource_music_id())) {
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
                    AudioPlayer.get().info = item;
                }
                ActivityGoUtils.getInstance().readyGo(_mActivity, MusicPlayActive.class);
            });
        }
    }

    @Override
    protected void EventBean(BaseEventBusBean eventBean) {


    }

    // 存放下来缓存文件的路径名字
    final String localPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DaGe/Musics";

    /**
     * Expects the list already cleared by onRefresh, since it appends. With the network up,
     * initAdapter runs from the server callbacks; offline it runs right away.
     */
    private void initData() {
        if (!progressDialog.isShowing())
            progressDialog.show();
        downMusicInfoList.addAll(cachedMusicList());
        // the reloaded rows start unchosen, one entry a row
        if (downMusicAdapter != null) {
            // Clearing drops keys for rows that no longer exist; e.g. going from five rows to
            // three leaves only keys 0 to 2.
            isSelected.clear();
            downMusicAdapter.initIsSelected();
        }
        swipeRefreshLayout.finishRefresh();
        // The empty-state tip is shown here but never hidden on this path when rows exist.
        if (downMusicInfoList.size() < 1) {
            line_not_two.setVisibility(View.VISIBLE);
            tv_tips.setText(R.string.not_network_music);
        }
        if (NetworkUtils.isNetworkAvailable(_mActivity)) {
            getfmCanListen();
        } else {
            initAdapter();
        }
    }

    private void checkData() {
        // Ids in the purchased list but missing from the user's own resources; each matching
        // download is removed from the database and the list.
        List<String> strings = getDiffrent(fmCanListenBean.getBuy_resource().getMusic_ids(), fmCanListenBean.getUser_resource().getMusic_ids());
        for (String s : strings) {
            for (int i = 0; i < downMusicInfoList.size(); i++) {
                if (s.equals(downMusicInfoList.get(i).getId())) {
                    DownMusicInfoOperation.deleteMusic(downMusicInfoList.get(i).getResource_music_id(), downMusicInfoList.get(i).getName());
                    downMusicInfoList.remove(i);
                    // Stepping back after a removal makes the loop check the element that slid
                    // into index i.
                    i--;
                }
            }
        }
        initAdapter();
    }

    // 判断缓存歌曲是否存在，不存在删除数据库中数据
    public List<DownMusicInfo> cachedMusicList() {
        // Each database record is matched against the folder's file names using
        // FileUtils.getMp3FileName with an empty first argument. A match keeps the record; no
        // match deletes it from the database and AppCache. If the folder is missing, an empty list
        // is returned and the database is left alone.
        List<DownMusicInfo> cacheds = new ArrayList<>();
        DownMusicInfo cache;
        File dir = new File(localPath);
        mIsCached = false;
        if (!dir.exists()) {
            return cacheds;
        } else {
            // listFiles can return null, e.g. when the path cannot be read; every record is then
            // treated as missing and deleted.
            File[] cachedFiles = dir.listFiles();
            List<DownMusicInfo> cachedsList = DownMusicInfoOperation.queryMusicList();
            for (int i = 0; i < cachedsList.size(); i++) {
                cache = cachedsList.get(i);
                mIsCached = false;
                // 判断下载文件是否存在
                if (cachedFiles != null) {
                    for (File file : cachedFiles) {
                        Log.e(TAG, file.getName());
                        // 如果下载文件存在,标记为已缓存
                        if (file.getName().equals(FileUtils.getMp3FileName("", cache.getName()))) {
                            mIsCached = true;
                            break;
                        }
                    }
                }
                // 将存在的下载存放到list
                if (mIsCached) {
                    cacheds.add(cache);
                } else {// 删除不存在的下载
                    DownMusicInfoOperation.deleteMusic(cache.getResource_music_id(), cache.getName());
                    AppCache.get().deleteDownMusic(cache.getResource_music_id());
                }

            }
        }
        return cacheds;

    }

    /**
     * Keeps list1's order and duplicates, e.g. list1 [a, b, c] and list2 [b] give [a, c]; it
     * checks each element with contains, so the cost is list1 size times list2 size.
     */
    public List<String> getDiffrent(List<String> list1, List<String> list2) {
        // 输出list1中有的但list2中没有的
        List<String> diff = new ArrayList<String>();
        for (String string : list1) {
            if (!list2.contains(string)) {
                diff.add(string);
            }
        }
        return diff;
    }

    @Override
    public void onPause() {
        // The analytics page name is set on both pause and resume, before the superclass call.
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
        // Stops the Volley dispatchers and drops the reference, so a later getNetworkQueue call
        // would build a new queue.
        if (networkQueue != null) {
            networkQueue.stop();
            networkQueue = null;
        }
        super.onDestroy();
    }

    /**
     * Both server requests share this queue, which is created lazily from the host activity on
     * first use.
     */
    private RequestQueue getNetworkQueue() {
        if (networkQueue == null)
            networkQueue = Volley.newRequestQueue(_mActivity);
        return networkQueue;
    }

    /**
     * 查询可收听的音乐，删除不可收听的下载
     */
    private void getfmCanListen() {
        // The request body carries only the action name; HttpClient.getUrlWithV2 encodes it into
        // the query string.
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
        RequestQueue networkQueue = getNetworkQueue();
        String url = "https://api.example/?version=v2&param=" + HttpClient.getUrlWithV2(jsonObject);
        Log.e(TAG, "url=" + url);
        networkQueue.add(new MyRequest(url, response -> {
            // Result code 200 parses the result into fmCanListenBean and prunes the list through
            // checkData, which calls initAdapter. Other codes go to tipsUtils.statusErr with the
            // index and login screens and show the server's description, and the list is shown
            // unpruned.
            if (jsonHandlerUtils.getResultCode(response) == 200) {
                fmCanListenBean = gson.fromJson(jsonHandlerUtils.toJsonObjectResult(response).toString(),
                        new TypeToken<FmCanListenBean>() {
                        }.getType());
                checkData();
            } else {
                tipsUtils.statusErr(jsonHandlerUtils.getResultCode(response), IndexActive.class, LoginActive.class);
                ToastUtils.show(jsonHandlerUtils.toDescription(response));
                initAdapter();
            }
            swipeRefreshLayout.finishLoadmore();
            swipeRefreshLayout.finishRefresh();
        }, error -> {
            // On a transport error the refresh ends as failed, but the locally checked list is
            // still shown.
            ToastUtils.show(R.string.unknown_error);
            swipeRefreshLayout.finishRefresh(false);
            swipeRefreshLayout.finishLoadmore();
            initAdapter();
        }));
    }

    private void deleteMusic(List<DownMusicInfo> downMusicInfoList) {
        // Deletes the records from the database in one batch and removes them from AppCache's
        // download list; the refresh that follows rebuilds downMusicInfoList.
        DownMusicInfoOperation.deleteBatch(downMusicInfoList);

        for (DownMusicInfo downMusicInfo : downMusicInfoList) {
            AppCache.get().getDownMusicInfoList().remove(downMusicInfo);
        }
        swipeRefreshLayout.autoRefresh();
    }

    @Override
    public int getToolBarResId() {
        return R.layout.layout_common_toolbar;
    }

    @Override
    public boolean showToolBar() {
        return true;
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
     * Converts every listed download with AppCache.joinObject and hands the whole batch to
     * AudioPlayer.AddAll in list order.
     */
    private void addAll() {
        progressDialog.show();
        List<TemporaryMusicBean> temporaryMusicBeans = new ArrayList<>();
        for (int i = 0; i < downMusicInfoList.size(); i++) {
            temporaryMusicBeans.add(AppCache.get().joinObject(downMusicInfoList.get(i)));
        }
        AudioPlayer.get().AddAll(temporaryMusicBeans);
        progressDialog.dismiss();
        ToastUtils.show(R.string.ok_add);
    }

    private void showPopupWindow(View anchorView) {
        // The item listener is set again on each show so the handler uses this anchor's tagged
        // position: 0 queues the track to play next, 1 opens the playlist picker with the track's
        // resource id, 2 deletes it.
        musicPopupWindow.showAsDropDown(anchorView);
        musicPopupWindow.setOnItemClickListener(position -> {
            int pos = (int) anchorView.getTag();
            DownMusicInfo item = downMusicInfoList.get(pos);
            switch (position) {
                case 0:
                    TemporaryMusicBean temporaryBean = AppCache.get().joinObject(item);
                    AudioPlayer.get().addNext(temporaryBean);
                    break;
                case 1:
                    //加入歌单
                    Bundle bundle = new Bundle();
                    bundle.putString("music_id", item.getResource_music_id());
                    ActivityGoUtils.getInstance().readyGo(_mActivity, OpMusicFileListActive.class, bundle);
                    break;
                case 2:
                    // The lists change only when the database delete reports success; the row is
                    // removed from the adapter, the backing list and AppCache.
                    if (DownMusicInfoOperation.deleteMusic(item.getResource_music_id(), item.getName())) {
                        downMusicAdapter.remove(pos);
                        downMusicInfoList.remove(item);
                        AppCache.get().getDownMusicInfoList().remove(item);
                    }
                    break;
            }
        });
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // A refresh always leaves selection mode and resets the toolbar label, then empties the
        // list so initData can append fresh rows.
        isStatus = 0;
        if (tv_toolbar_right != null)
            tv_toolbar_right.setText(_mActivity.getResources().getString(R.string.edit));
        downMusicInfoList.clear();
        initData();
    }

    @LayoutRes
    private int initItemLayout() {
        return R.layout.item_down_music_list;
    }


    private File oldFile;
    /**
     * Fixed seed passed to AESUtils.decryptVoice.
     */
    private static final String seed = "potato";
    private FileInputStream fis = null;
    private FileOutputStream fos = null;

    /**
     * Works only when encryptStatus is "1", and oldFile must be set first. It reads the whole file
     * into a buffer sized from its length, decrypts it and writes the plain bytes back over the
     * same file; on success the record is marked "0". Each outcome is reported with a toast.
     */
    private void decrypt(DownMusicInfo downMusicInfo) {
        // 如果未解密
        if (downMusicInfo.getEncryptStatus().equals("1")) {
            boolean result = true;
            byte[] temp = new byte[(int) oldFile.length()];
            try {
                fis = new FileInputStream(oldFile);
                fis.read(temp);
                byte[] miWen = AESUtils.decryptVoice(seed, temp);
                // 输出解密的数据到文件
                fos = new FileOutputStream(oldFile);
                fos.write(miWen);
            } catch (FileNotFoundException e) {
                result = false;
                e.printStackTrace();
            } catch (IOException e) {
                result = false;
                e.printStackTrace();
            } catch (Exception e) {
                result = false;
                e.printStackTrace();
            }
            // The streams are closed after both the success and the failure paths; a failure here
            // is only logged and does not change result.
            try {
                if (fis != null)
                    fis.close();
                if (fos != null)
                    fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (result) {
                Toast.makeText(getContext(), "解密成功", Toast.LENGTH_SHORT).show();
                downMusicInfo.setEncryptStatus("0");
            } else
                Toast.makeText(getContext(), "解密失败", Toast.LENGTH_SHORT).show();
        } else Toast.makeText(getContext(), "已解密", Toast.LENGTH_SHORT).show();
    }

    /**
     * 统计接口
     */
    public void clickTimes(String id, String resource_type, String action_type, String report_type, String parent_id) {
        // Sends a dataRecord event with these field mappings: resource_type to data_type,
        // action_type to record_type, report_type to append_param, parent_id to append_id.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", "dataRecord");
            jsonObject.put("id", id);
            jsonObject.put("data_type", resource_type);
            jsonObject.put("record_type", action_type);
            jsonObject.put("append_param", report_type);
            jsonObject.put("append_id", parent_id);
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            return;
        }
        RequestQueue networkQueue = getNetworkQueue();
        String url = "https://api.example/?version=v2&param=" + HttpClient.getUrlWithV2(jsonObject);
        Log.e(TAG, "url:" + url);
        // Nothing waits on this request: the response is only logged and errors are ignored, so
        // playback never depends on it.
        networkQueue.add(new MyRequest(url, response -> {
            Log.e(TAG, "response:" + response);
        }, error -> {
        }));
    }
}
