/*
 * Shows the audio tracks downloaded to external storage and lets the user play one, queue them
 * all, or act on one through a popup menu. A pull-to-refresh, started automatically from initView,
 * rebuilds the list. First cachedMusicList matches database rows against files in localPath and
 * drops rows whose file is gone. When the device is online and the user logged in, getfmCanListen
 * asks the server which bought music ids the user still holds, and checkData removes the rest.
 * Every path ends in initAdapter, which redraws. downMusicInfoList is the shared state read by the
 * adapter, the popup and play-all, and each refresh replaces it with a new list.
 */
package com.galdavik.mychild.fragment.home;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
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
import com.galdavik.lib.manage.UserManage;
import com.galdavik.lib.myinterface.InterfaceManage;
import com.galdavik.lib.myinterface.PlayTagCallback;
import com.galdavik.lib.request.HttpClient;
import com.galdavik.lib.util.ActivityGoUtils;
import com.galdavik.lib.util.FileUtils;
import com.galdavik.lib.util.NetworkUtils;
import com.galdavik.lib.util.TimeUtil;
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
import com.galdavik.mychild.floatwindow.FloatWindowManager;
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
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyOfflineFmFragment extends BaseMvpFragment implements View.OnClickListener, OnRefreshListener {
    private static final String TAG = "MyOfflineFmFragment";
    /**
     * Registered with InterfaceManage in listenerEvent and kept here so onDestroyView can remove
     * that same instance from the manager's list.
     */
    private PlayTagCallback playTagCallback;
    private RecyclerView recyclerView;
    private View divider;
    private LinearLayout mLlIntoPlayListItem;
    private SmartRefreshLayout swipeRefreshLayout;
    private DownMusicAdapter downMusicAdapter;
    private TextView tv_play_all, tv_toolbar_right,tv_tips,tv_total_num;
    /**
     * Tracks currently shown. Adapter positions and the tags set in convert index into this list,
     * and each refresh swaps in a new list object.
     */
    private List<DownMusicInfo> downMusicInfoList = new ArrayList<>();
    private MusicPopupWindow musicPopupWindow;
    /**
     * Per-position selection flags read by delete(). The field is static, so it is shared by every
     * instance of this fragment, and each new adapter replaces it with all-false flags.
     */
    private static HashMap<Integer, Boolean> isSelected;
    /**
     * Reset to 0 by delete() and onRefresh().
     */
    private int isStatus = 0;
    private LinearLayout line_not_two;
    /**
     * Starts empty; getfmCanListen replaces it with the parsed server answer before checkData
     * reads its buy_resource and user_resource ids.
     */
    private FmCanListenBean fmCanListenBean = new FmCanListenBean();
   int duration = 0;
    /**
     * Scratch flag for cachedMusicList: it is cleared before each database row and set once a file
     * with that row's name is found.
     */
    static boolean mIsCached;

    private TimeUtil timeUtil = new TimeUtil();
    /**
     * Created on first use by getRequestQueue. onDestroyView stops it and clears it, so a later
     * call builds a fresh queue.
     */
    private RequestQueue requestQueue;

    public static MyOfflineFmFragment newInstance() {
        Bundle args = new Bundle();
        MyOfflineFmFragment fragment = new MyOfflineFmFragment();
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * The file that encrypt and decrypt read and then overwrite in place; it must be set before
     * either of them runs.
     */
    private File oldFile;

    @Override
    public void initPresenter() {
    }

    @Override
    protected void EventBean(BaseEventBusBean borBean) {
    }

    @Override
    public boolean showToolBar() {
        return true;
    }

    @Override
    protected void getBundleExtras(Bundle bundle) {
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.ac_down_music_list;
    }

    @Override
    public int getToolBarResId() {
        return R.layout.layout_common_toolbar;
    }

    @Override
    protected void immersionInit() {
    }

    @Override
    public boolean openEventBus() {
        return true;
    }

    /**
     * Binds the views and reveals the divider and the add-all row. The listeners are wired before
     * autoRefresh so that the automatic refresh reaches this fragment's onRefresh, which performs
     * the first load.
     */
    @Override
    protected void initView(View view) {
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        recyclerView = view.findViewById(R.id.recyclerView);
        tv_play_all = view.findViewById(R.id.tv_play_all);
        line_not_two =  view.findViewById(R.id.line_not_two);
        tv_total_num = view.findViewById(R.id.tv_total_num);
        tv_tips = view.findViewById(R.id.tv_tips);
        divider = view.findViewById(R.id.view_divider_line);
        mLlIntoPlayListItem = view.findViewById(R.id.ll_all_into_play_list);
        divider.setVisibility(View.VISIBLE);
        mLlIntoPlayListItem.setVisibility(View.VISIBLE);
        listenerEvent();
        swipeRefreshLayout.autoRefresh();

    }

    /**
     * The play-tag callback rebuilds the list only once an adapter exists, so a tag that arrives
     * before the first load does nothing.
     */
    private void listenerEvent() {
        swipeRefreshLayout.setOnRefreshListener(this);
        tv_play_all.setOnClickListener(this);
        InterfaceManage.getInstance().setPlayTagCallback(playTagCallback = new PlayTagCallback() {
            @Override
            public void onPlayTag(String playTag) {
                if (downMusicAdapter != null) {
                    initAdapter();
                }
            }
        });
    }

    /**
     * Every refresh path ends here. The first call sets up the layout manager, the divider and the
     * adapter over downMusicInfoList. Later calls pass in the current list, because a refresh
     * replaces the list object rather than filling the old one. In both cases it closes the
     * progress dialog, writes the count (3 tracks give "共 3 首") and publishes the list to
     * AppCache.
     */
    private void initAdapter() {

        if (downMusicAdapter == null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(_mActivity));
            // The decoration is added only when the adapter is created; adding it on every refresh
            // would stack extra dividers.
            recyclerView.addItemDecoration(new DividerItemDecoration(_mActivity, DividerItemDecoration.VERTICAL));
            downMusicAdapter = new DownMusicAdapter(initItemLayout(), downMusicInfoList);
            recyclerView.setAdapter(downMusicAdapter);
        } else {
            downMusicAdapter.setNewData(downMusicInfoList);
            downMusicAdapter.notifyDataSetChanged();

        }
        progressDialog.dismiss();
        tv_total_num.setText("共 "+ downMusicInfoList.size() + " 首");
        AppCache.get().setDownLoadList(downMusicInfoList);

    }


    /**
     * Gathers the tracks whose flag in isSelected is true, matching flags to downMusicInfoList by
     * index, then deletes them and redraws. With flags {0:false, 1:true}, only the second track is
     * deleted. It returns false and changes nothing when no flag is set.
     */
    private boolean delete() {
        isStatus = 0;
        List<DownMusicInfo> deleteInfoList = new ArrayList<>();
        for (int i = 0; i < isSelected.size(); i++) {
            if (isSelected.get(i)) {
                deleteInfoList.add(downMusicInfoList.get(i));
            }
        }
        if (deleteInfoList.size() < 1) {
            return false;
        } else {
            deleteMusic(deleteInfoList);
            initAdapter();
        }
        return true;
    }
    @Override
    public void initToolBar() {
        super.initToolBar();
        showBackButton(R.mipmap.icon_black_back);
        setTitle(R.string.my_download);
    }

    @Override
    protected void initLogic() {
    }

    /**
     * Shows progress, rebuilds the list from disk and toggles the empty hint. When the device is
     * offline or the user is logged out, it redraws at once. When the device is online and the
     * user logged in, it waits for the server check, whose callbacks end in initAdapter.
     */
    private void initData() {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        downMusicInfoList = this.cachedMusicList();
        // The pull indicator closes once the disk scan is done. The server path calls
        // finishRefresh again when its answer arrives.
        swipeRefreshLayout.finishRefresh();
        if (downMusicInfoList.size() < 1){
            line_not_two.setVisibility(View.VISIBLE);
            tv_tips.setText(R.string.not_network_music);
        } else {
            line_not_two.setVisibility(View.GONE);
        }
        if (NetworkUtils.isNetworkAvailable(_mActivity)) {
            if (!UserManage.instance().isLogin()){
                initAdapter();
            } else {
                getfmCanListen();
            }
        } else {
            initAdapter();
        }

    }


    /**
     * An id is treated as no longer allowed when it appears in buy_resource but not in
     * user_resource. Each track whose getId matches is removed from the database, from AppCache
     * and from the list. For example, buy [a,b,c] and user [a,c] give diff [b], so the track with
     * id b is dropped.
     */
    private void checkData() {
        List<String> diffList = getDiffrent(fmCanListenBean.getBuy_resource().getMusic_ids(), fmCanListenBean.getUser_resource().getMusic_ids());
        for (String delete_music_id : diffList) {
            for (int i = 0; i < downMusicInfoList.size(); i++) {
                if (delete_music_id.equals(downMusicInfoList.get(i).getId())) {
                    DownMusicInfoOperation.deleteMusic(downMusicInfoList.get(i).getResource_music_id(), downMusicInfoList.get(i).getName());
                    AppCache.get().deleteDownMusic(downMusicInfoList.get(i).getResource_music_id());
                    downMusicInfoList.remove(i);
                    // After a removal, the next track shifts into index i. Stepping back checks
                    // that track too; without the step, the second of two adjacent matches would
                    // be skipped.
                    i--;
                }
            }
        }
        initAdapter();

    }


    /**
     * Keeps the database in step with the disk. If the folder is missing, it returns an empty list
     * and leaves the database alone. Otherwise each database row is kept only when some file's
     * name equals FileUtils.getMp3FileName("", name); rows without a file are deleted from the
     * database and from AppCache. When listFiles returns null, no row finds a file, so every row
     * is deleted.
     */
    public List<DownMusicInfo> cachedMusicList() {
        List<DownMusicInfo> downMusicInfoList = new ArrayList<>();
        File file = new File(localPath);
        mIsCached = false;
        if (!file.exists()) {
            return downMusicInfoList;
        }
        File files[] = file.listFiles();
        List<DownMusicInfo> allList = DownMusicInfoOperation.queryMusicList();
        for (DownMusicInfo downMusicInfo : allList) {
            mIsCached = false;
            if (files != null) {
                for (File downFile : files) {
                    Log.e(TAG, downFile.getName());
                    if (downFile.getName().equals(FileUtils.getMp3FileName("", downMusicInfo.getName()))) {
                        mIsCached = true;
                        break;
                    }
                }
            }
            if (mIsCached) {
                downMusicInfoList.add(downMusicInfo);
            } else {
                DownMusicInfoOperation.deleteMusic(downMusicInfo.getResource_music_id(), downMusicInfo.getName());
                AppCache.get().deleteDownMusic(downMusicInfo.getResource_music_id());
            }
        }
        return downMusicInfoList;
    }

    /**
     * Returns the items of list1 that are absent from list2, in list1 order and keeping
     * duplicates: [a,b,b] against [a] gives [b,b]. Each item triggers a linear contains scan.
     */
    public List<String> getDiffrent(List<String> list1, List<String> list2) {
        List<String> diff = new ArrayList<>();
        for (String str1 : list1) {
            if (!list2.contains(str1)) {
                diff.add(str1);
            }
        }
        return diff;
    }

    /**
     * Failing to build the JSON ends the refresh as failed. Calls share the fragment's Volley
     * queue.
     */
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
        RequestQueue mRequestQueue = getRequestQueue();
        String url = "https://api.example/?version=v2&param=" + HttpClient.getUrlWithV2(jsonObject);
        Log.e(TAG, "url=" + url);
        // On result code 200, the answer is parsed into fmCanListenBean and checkData prunes the
        // list. Any other code goes to tipsUtils.statusErr with the index and login screens, shows
        // the server description and redraws the unpruned list. A network error redraws and ends
        // the refresh as failed.
        MyRequest request = new MyRequest(url, response -> {
            Log.e(TAG, "response=" + response);
            if (jsonHandlerUtils.getResultCode(response) == 200) {
                Type type = new TypeToken<FmCanListenBean>() {
                }.getType();
                fmCanListenBean = gson.fromJson(jsonHandlerUtils.toJsonObjectResult(response).toString(), type);
                checkData();
            } else {
                tipsUtils.statusErr(jsonHandlerUtils.getResultCode(response), IndexActive.class, LoginActive.class);
                ToastUtils.show(jsonHandlerUtils.toDescription(response));
                initAdapter();
            }
            swipeRefreshLayout.finishLoadmore();
            swipeRefreshLayout.finishRefresh();
        }, volleyError -> {
            ToastUtils.show(R.string.unknown_error);
            initAdapter();
            swipeRefreshLayout.finishRefresh(false);
            swipeRefreshLayout.finishLoadmore();
        });
        mRequestQueue.add(request);
    }


    /**
     * Deletes the rows in one batch and drops them from AppCache's list. autoRefresh then starts a
     * new refresh, which rescans the disk and replaces downMusicInfoList.
     */
    private void deleteMusic(List<DownMusicInfo> deleteInfoList) {
        DownMusicInfoOperation.deleteBatch(deleteInfoList);
        for (DownMusicInfo downMusicInfo : deleteInfoList) {
            AppCache.get().getDownMusicInfoList().remove(downMusicInfo);
        }
        swipeRefreshLayout.autoRefresh();
    }


    @Override
    public void onPause() {
        // Both lifecycle hooks report the same page name for this screen.
        setLeancloudPageName("下载");
        super.onPause();
    }

    @Override
    public void onResume() {
        setLeancloudPageName("下载");
        super.onResume();
        // Each resume shows the floating player window with its video flag off.
        FloatWindowManager.getInstance().setPlayVideo(false);
        FloatWindowManager.getInstance().show();
    }

    @Override
    public void onDestroyView() {
        // Removing the callback stops the manager from calling into this fragment after its view
        // is gone. Stopping the queue halts its dispatchers so queued requests are not sent.
        InterfaceManage.getInstance().getPlayTagCallbackList().remove(playTagCallback);
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroyView();
    }

    /**
     * Lazily creates the one queue that getfmCanListen and clickTimes share.
     */
    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(_mActivity);
        }
        return requestQueue;
    }


    /*
   解密
    */
    private FileOutputStream fos = null;
    /**
     * Stream fields shared by encrypt and decrypt. Each call opens new streams into them and
     * closes them in its finally block.
     */
    private FileInputStream fis = null;

    /**
     * Acts only when the status is "1". It reads the whole of oldFile into one buffer, decrypts it
     * with AESUtils.decryptVoice and the seed, and writes the result over the same file. On
     * success the status becomes "0"; any exception leaves the status as it was. Any status other
     * than "1" only shows the already-decrypted toast.
     */
    private void decrypt(DownMusicInfo downMusicInfo) {
        if (downMusicInfo.getEncryptStatus().equals("1")) {
            boolean success = false;
            // The file length is cast to int, so the whole file must fit in a single array.
            byte[] buffer = new byte[(int) oldFile.length()];
            try {
                fis = new FileInputStream(oldFile);
                fis.read(buffer);
                byte[] deEncryByte = AESUtils.decryptVoice(seed, buffer);
                // The output stream opens only after the read, because opening the file for
                // writing truncates it; opening it earlier would erase the data before it was
                // read.
                fos = new FileOutputStream(oldFile);
                fos.write(deEncryByte);
                success = true;

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (fis != null) {
                        fis.close();
                    }
                    if (fos != null) {
                        fos.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (success) {
                Toast.makeText(getContext(), "解密成功", Toast.LENGTH_SHORT).show();
                downMusicInfo.setEncryptStatus("0");
            } else {
                Toast.makeText(getContext(), "解密失败", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getContext(), "已解密", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * 对文件进行加密并覆盖原文件
     */
    private void encrypt(DownMusicInfo downMusicInfo) {
        if (downMusicInfo.getEncryptStatus().equals("0")) {
            boolean success = false;
            try {
                fis = new FileInputStream(oldFile);
                byte[] buffer = new byte[(int) oldFile.length()];
                fis.read(buffer);

                byte[] deEncryByte = AESUtils.encryptVoice(seed, buffer);
                fos = new FileOutputStream(oldFile);

                fos.write(deEncryByte);
                success = true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (fis != null) {
                        fis.close();
                    }
                    if (fos != null) {
                        fos.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (success) {
                Log.i(TAG, "加密成功");
                downMusicInfo.setEncryptStatus("1");
            } else {
                Log.i(TAG, "加密失败");
            }
        }

    }

    /**
     * Binds each downloaded track to a row. The constructor also resets the static selection flags
     * and creates the popup menu that showPopupWindow uses.
     */
    class DownMusicAdapter extends BaseMyQuickAdapter<DownMusicInfo, BaseViewHolder> {

        public DownMusicAdapter(@LayoutRes int layoutResId, @Nullable List<DownMusicInfo> data) {
            super(layoutResId, data);

            // A new adapter discards any selection state left from an earlier adapter, because the
            // static map is replaced here.
            isSelected = new HashMap<>();
            if (_mActivity != null) {
                // The popup is created only when the activity is attached; showPopupWindow later
                // calls it without checking.
                musicPopupWindow = new MusicPopupWindow(_mActivity);
            }
            initIsSelected();
        }


        /**
         * Sizes the flags from the downMusicInfoList field, not from the list passed to the
         * constructor.
         */
        public void initIsSelected() {
            for (int i = 0; i < downMusicInfoList.size(); i++) {
                getIsSelected().put(i, false);
            }
        }

        public HashMap<Integer, Boolean> getIsSelected() {
            return isSelected;
        }

        /**
         * Covers ending in ".jpg" go to Glide as a string; any other cover is loaded as a local
         * File. Image loading is skipped while the activity is finishing, because Glide.with ties
         * the load to that activity.
         */
        @Override
        protected void convert(BaseViewHolder helper, DownMusicInfo data, int position) {
            ImageView ivAudioLogo = helper.getView(R.id.iv_audio_logo);
            if (!_mActivity.isFinishing()) {
                RequestOptions options = new RequestOptions().centerCrop().transform(new GlideRoundTransform(_mActivity, 4));
                if (data.getCoverFile().endsWith(".jpg")) {
                    Glide.with(_mActivity).load(data.getCoverFile()).apply(options).into(ivAudioLogo);
                } else {
                    File file = new File(data.getCoverFile());
                    Glide.with(_mActivity).load(file).apply(options).into(ivAudioLogo);

                }
            }
            helper.setText(R.id.tv_audio_name, data.getName());
            helper.setText(R.id.tv_audio_type, "");
            helper.setGone(R.id.tv_audio_type, true);
            helper.setGone(R.id.iv_down_mark, false);
            helper.setGone(R.id.iv_add_mark, false);
            ImageView mIvMore = helper.getView(R.id.iv_more);
            // The position is stored in the view tag so the popup handler can map the click back
            // to an index in downMusicInfoList.
            mIvMore.setTag(position);
            mIvMore.setOnClickListener(v -> showPopupWindow(v));
            helper.setGone(R.id.tv_audio_play_times, false);
            TextView tv_audio_length =  helper.getView(R.id.tv_audio_length);
            tv_audio_length.setVisibility(View.INVISIBLE);

            // If this track is already the player's current one, only AudioPlayer.info is updated
            // and playback carries on. Otherwise any existing copy is removed from the temporary
            // list, the track is inserted at index 0 and index 0 is played, so the track never
            // appears twice. In both cases a play record is sent and the player screen opens.
            helper.getConvertView().setOnClickListener(view -> {

                TemporaryMusicBean playMusicBean = AudioPlayer.get().getPlayMusic();
                if (playMusicBean != null && playMusicBean.getResource_music_id().equals(data.getResource_music_id())) {
                    AudioPlayer.get().info = data;
                } else {
                    for (int i = 0; i < AudioPlayer.get().getTemporaryMusicBeanList().size(); i++) {
                        if (AudioPlayer.get().getTemporaryMusicBeanList().get(i).getResource_music_id().equals(data.getResource_music_id())) {
                            AudioPlayer.get().getTemporaryMusicBeanList().remove(i);
                            break;
                        }
                    }
                    AudioPlayer.get().getTemporaryMusicBeanList().add(0, AppCache.get().joinObject(data));
                    AudioPlayer.get().info = data;
                    AudioPlayer.get().play(0);
                }

                clickTimes(data.getId(), "resource_music", "play", "", "");

                ActivityGoUtils.getInstance().readyGo(_mActivity, MusicPlayActive.class);
            });
        }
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
     * The folder cachedMusicList scans; a missing folder yields an empty list.
     */
    final String localPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DaGe/Musics";
    /**
     * The key material passed to AESUtils by encrypt and decrypt.
     */
    private static final String seed = "AES_SEED_PLACEHOLDER";

    /**
     * Converts every listed track with AppCache.joinObject, hands the batch to AudioPlayer.AddAll
     * and then toggles playback with playPause. An empty list still sends an empty batch and
     * toggles playback.
     */
    private void addAll() {
        progressDialog.show();
        List<TemporaryMusicBean> cachedMusicInfoList = new ArrayList<>();
        for (int i = 0; i < downMusicInfoList.size(); i++) {
            cachedMusicInfoList.add(AppCache.get().joinObject(downMusicInfoList.get(i)));
        }
        AudioPlayer.get().AddAll(cachedMusicInfoList);
        AudioPlayer.get().playPause();
        progressDialog.dismiss();
        ToastUtils.show(R.string.ok_add);
    }

    /**
     * The item handler is set after the popup is shown and reads the track by the row's tag. Item
     * 0 queues the track to play next. Item 1 opens OpMusicFileListActive with its music_id. Item
     * 2 asks for storage permission on API 23 and above and then deletes the database row; only a
     * successful delete removes the track from the adapter, the list and AppCache.
     */
    private void showPopupWindow(View v) {
        musicPopupWindow.showAsDropDown(v);
        musicPopupWindow.setOnItemClickListener(position -> {
            Integer tag = (Integer) v.getTag();
            int listTag = tag.intValue();
            final DownMusicInfo downMusicInfo = downMusicInfoList.get(listTag);
            TemporaryMusicBean mTemporaryMusicBean;
            switch (position) {
                case 0:
                    mTemporaryMusicBean = AppCache.get().joinObject(downMusicInfo);
                    AudioPlayer.get().addNext(mTemporaryMusicBean);
                    break;
                case 1:
                    Bundle bundle = new Bundle();
                    bundle.putString("music_id", downMusicInfo.getResource_music_id());
                    ActivityGoUtils.getInstance().readyGo(_mActivity, OpMusicFileListActive.class, bundle);
                    break;
                case 2:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        showConfirmAppPermissions();
                    }
                    boolean deleted_success = DownMusicInfoOperation.deleteMusic(downMusicInfo.getResource_music_id(), downMusicInfo.getName());
                    if (deleted_success) {
                        downMusicAdapter.remove(listTag);
                        downMusicInfoList.remove(downMusicInfo);
                        AppCache.get().getDownMusicInfoList().remove(downMusicInfo);
                    }
                    break;
                default:
                    break;
            }
        });
    }

    @LayoutRes
    private int initItemLayout() {
        return R.layout.item_hot_story_adapter;
    }


    /**
     * Requests write and read storage access with request code 1 only when write access is missing
     * and no rationale should be shown. When a rationale is due, this method does nothing.
     */
    public void showConfirmAppPermissions() {
        int permission = ContextCompat.checkSelfPermission(_mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // 如果有没有被允许的权限
        if ((permission != PackageManager.PERMISSION_GRANTED) && !ActivityCompat.shouldShowRequestPermissionRationale(_mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(_mActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1);

        }
    }


    /**
     * Resets the edit state, and the toolbar label when that view exists, then starts from an
     * empty list and reloads through initData.
     */
    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {

        isStatus = 0;
        if (tv_toolbar_right != null) {
            tv_toolbar_right.setText(_mActivity.getResources().getString(R.string.edit));
        }
        downMusicInfoList = new ArrayList<>();
        initData();

    }

    /**
     * Sends a dataRecord action carrying the id, data_type and record_type, with duration placed
     * under append_param and play_id under append_id, through the shared queue. The response is
     * only logged and errors are ignored. If the JSON cannot be built, a toast is shown and
     * nothing is sent.
     */
    public void clickTimes(String fm_id, String data_type, String record_type, String duration, String play_id) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", "dataRecord");
            jsonObject.put("id", fm_id);
            jsonObject.put("data_type", data_type);
            jsonObject.put("record_type", record_type);
            jsonObject.put("append_param", duration);
            jsonObject.put("append_id", play_id);
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            return;
        }

        RequestQueue mRequestQueue = getRequestQueue();
        String url = "https://api.example/?version=v2&param=" + HttpClient.getUrlWithV2(jsonObject);
        Log.e(TAG, "url:" + url);

        MyRequest request = new MyRequest(url, response -> {
            Log.e(TAG, "response:" + response);

        }, volleyError -> {
        });
        mRequestQueue.add(request);

    }
}
