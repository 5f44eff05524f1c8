/*
 * Shows the videos that have been downloaded, checks database records against the files on disk,
 * and lets the user delete or play each video. A pull-to-refresh, the autoRefresh at view
 * creation, or a wait-download callback of type 2 clears the list and calls initData. initData
 * picks the storage path, rebuilds the list through cachedVideoList, and then either binds it at
 * once or first asks the server through getfmCanListen. A row click plays the stored file directly
 * on Android Q and later. On older versions it plays a decrypted copy in the cache directory,
 * decrypting on a background thread when no copy exists yet, or it streams the remote path when
 * the local file is missing. Play events go out through clickTimes on a Volley queue that is
 * created on first use and stopped in onDestroyView.
 */
package com.galdavik.mychild_tw.fragment.home;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.galdavik.lib.dialog.ProgressDialog;
import com.galdavik.lib.entity.BaseEventBusBean;
import com.galdavik.lib.manage.UserManage;
import com.galdavik.lib.myinterface.InterfaceManage;
import com.galdavik.lib.myinterface.PlayTagCallback;
import com.galdavik.lib.request.HttpClient;
import com.galdavik.lib.util.ActivityGoUtils;
import com.galdavik.lib.util.NetworkUtils;
import com.galdavik.lib.util.TimeUtil;
import com.galdavik.lib.util.ToastUtils;
import com.galdavik.lib.view.GlideRoundTransform;
import com.galdavik.lib.volley.MyRequest;
import com.galdavik.mychild_tw.R;
import com.galdavik.mychild_tw.activity.IndexActive;
import com.galdavik.mychild_tw.activity.LoginActive;
import com.galdavik.mychild_tw.activity.WaitDownloadVideoActivity;
import com.galdavik.mychild_tw.activity.home.MyVideoPlayActivity;
import com.galdavik.mychild_tw.db.entity.DownVideoInfo;
import com.galdavik.mychild_tw.db.operation.DownVideoInfoOperation;
import com.galdavik.mychild_tw.db.operation.WaitDownVideoInfoOperation;
import com.galdavik.mychild_tw.music.AESUtils;
import com.galdavik.mychild_tw.video.FileEnDecryptManager;
import com.galdavik.mychild_tw.video.MyDownLoadAsyncTask;
import com.galdavik.mychild_tw.window.MusicPopupWindow;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own refresh listener and click listener, and listenerEvent wires both, so
 * onRefresh and onClick are its two entry points.
 */
public class MyOfflineVideoFragment extends BaseMvpFragment implements OnRefreshListener, View.OnClickListener {

    private SmartRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private DownMusicAdapter downMusicAdapter;
    /**
     * This is the backing list for the adapter. initData replaces it with a new object from
     * cachedVideoList, so initAdapter has to hand the new reference to the adapter again.
     */
    private List<DownVideoInfo> downMusicInfoList = new ArrayList<>();
    private TextView tv_play_all, tv_toolbar_right, tv_total_num, tv_tips;
    private LinearLayout line_not_two, mLlIntoPlayListItem;
    private MusicPopupWindow musicPopupWindow;
    /**
     * Reset to 0 on every refresh and on the type-2 callback; the shown code assigns no other
     * value.
     */
    private int isStatus = 0;
    /**
     * Set by each row click to the stored download and its decrypted cache copy. decrypt reads
     * oldFile, while firstEncrypt uses its own local files with the same names.
     */
    private File oldFile, newFile;
    /**
     * Static, so it keeps the last clicked row after this instance is gone. It is assigned before
     * any playback path runs.
     */
    public static DownVideoInfo downloadInfo;

    /**
     * Passed as the key argument to AESUtils.decryptVoice inside decrypt.
     */
    private static final String seed = "potato";
    ProgressDialog dialog;
    private Context mContext;
    private TextView mTvDownLoading;
    MyDownLoadAsyncTask myDownLoadAsyncTask;
    int duration = 0;
    private TimeUtil timeUtil = new TimeUtil();

    /**
     * Creates the fragment with an empty argument Bundle attached.
     */
    public static MyOfflineVideoFragment newInstance() {
        Bundle args = new Bundle();
        MyOfflineVideoFragment fragment = new MyOfflineVideoFragment();
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public boolean openEventBus() {
        return true;
    }
    @Override
    protected void EventBean(BaseEventBusBean baseEventBusBean) {

    }
    @Override
    protected int getLayoutRes() {
        return R.layout.ac_down_music_list;
    }
    @Override
    public void initPresenter() {

    }
    private View divider;
    @Override
    protected void initView(View view) {

        // This context is later replaced by the one passed to the type-2 wait-download callback,
        // and initData uses it for getExternalFilesDir.
        mContext = getContext();
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        recyclerView = view.findViewById(R.id.recyclerView);
        tv_play_all = view.findViewById(R.id.tv_play_all);
        line_not_two = view.findViewById(R.id.line_not_two);
        tv_total_num = view.findViewById(R.id.tv_total_num);
        tv_tips = view.findViewById(R.id.tv_tips);
        divider = view.findViewById(R.id.view_divider_line);
        mLlIntoPlayListItem = view.findViewById(R.id.ll_all_into_play_list);
        // The divider and the add-all-to-play-list row come from the shared layout and stay hidden
        // on this screen.
        divider.setVisibility(View.GONE);
        mLlIntoPlayListItem.setVisibility(View.GONE);

        mTvDownLoading = view.findViewById(R.id.tv_down_loading);

        // The trailing slash lets a file name be appended directly, for example cacheDir + md5Name
        // + ".mp4".
        cacheDir = _mActivity.getApplicationContext().getCacheDir().getAbsolutePath() + "/";

        // Listeners must be registered before autoRefresh so that the triggered refresh reaches
        // onRefresh and loads the data.
        listenerEvent();
        swipeRefreshLayout.autoRefresh();

        // A row click shows this dialog. It is created once and reused for every row.
        if (null == dialog) {
            dialog = new ProgressDialog(_mActivity);
        }
    }

    private void listenerEvent() {

        swipeRefreshLayout.setOnRefreshListener(this);
        tv_play_all.setOnClickListener(this);
        mTvDownLoading.setOnClickListener(this);
        // Rebinds the list whenever the play tag changes, but only after the adapter exists, so
        // this callback never creates the adapter before the first load.
        InterfaceManage.getInstance().setPlayTagCallback(new PlayTagCallback() {
            @Override
            public void onPlayTag(String playing) {
                if (downMusicAdapter != null) {
                    initAdapter();
                }
            }
        });
        // Type 2 reloads the list like onRefresh but leaves the toolbar label as it is, and it
        // keeps the callback's context for later path lookups. Every other type is ignored.
        InterfaceManage.getInstance().setWaitDownVideoCallbackList((context, type) -> {
            if (type == 2) {
                mContext = context;
                isStatus = 0;
                downMusicInfoList.clear();
                initData(mContext);
            }
        });
    }

    private void initAdapter() {

        // The first call creates the layout manager and the adapter. Later calls only swap in the
        // current list.
        if (downMusicAdapter == null) {
            //列表布局管理
            recyclerView.setLayoutManager(new LinearLayoutManager(_mActivity));
            //设置单条列表元素

            downMusicAdapter = new DownMusicAdapter(initItemLayout(), downMusicInfoList, _mActivity);
            recyclerView.setAdapter(downMusicAdapter);

        } else {

            // setNewData is needed because initData assigns a new list object, so without it the
            // adapter would keep rendering the old, cleared list.
            downMusicAdapter.setNewData(downMusicInfoList);
            downMusicAdapter.notifyDataSetChanged();
        }

        // Shows the item count, for example three videos give "共 3 首".
        tv_total_num.setText("共 " + downMusicInfoList.size() + " 首");
    }

    @Override
    protected void initLogic() {

        setTitle(R.string.have_down);
    }

    @Override
    public boolean showToolBar() {
        return false;
    }

    @Override
    public void initToolBar() {
        super.initToolBar();
    }

    @Override
    public int getToolBarResId() {
        return R.layout.layout_common_toolbar;
    }

    @Override
    protected void immersionInit() {

    }

    @Override
    protected void getBundleExtras(Bundle bundle) {

    }

    private static final String TAG = "MyOfflineVideoFragment";

    String localPath;

    private void initData(Context context) {

        // From Android 10 (Q) the app-specific Movies directory is used, and older versions use
        // the root of shared external storage. Both append the same subpath, and this path feeds
        // cachedVideoList and the row-click file lookups.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            localPath = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES).getAbsolutePath() + "/DaGe/video";
        } else {
            localPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DaGe/video";
        }
        // The downloading entry is shown only when the wait-download table has at least one row.
        // Tapping it opens WaitDownloadVideoActivity.
        if (WaitDownVideoInfoOperation.queryVideoList().size() > 0) {
            mTvDownLoading.setVisibility(View.VISIBLE);
        } else {
            mTvDownLoading.setVisibility(View.GONE);
        }
        // Because cachedVideoList also deletes records and files that don't match, every refresh
        // trims the stored downloads.
        downMusicInfoList = cachedVideoList();

        swipeRefreshLayout.finishRefresh();
        // An empty result shows the tip view. The empty list is still bound afterwards on every
        // path except a checkData that skips binding.
        if (downMusicInfoList.size() < 1) {
            line_not_two.setVisibility(View.VISIBLE);
            tv_tips.setText(R.string.not_network_music);
        } else {
            line_not_two.setVisibility(View.GONE);
        }
        // When offline or logged out, the cached list is shown at once. When logged in and online,
        // the list is only shown after the server replies, through checkData, or after a failed request. The refresh
        // indicator has already been closed above.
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
     * Binds the list only when the server's activity_resource value is "1". Otherwise initAdapter
     * is not called, so the adapter is neither created nor given the newly loaded list.
     */
    private void checkData() {

        if (fmCanListenBean.getActivity_resource().equals("1")) {
            initAdapter();
        }
    }
    /**
     * Static scratch flags for the two matching loops in cachedVideoList. They are reset at the
     * start of the call and before each inner search.
     */
    static boolean mIsCached;
    static boolean mIsFileCached;
    /**
     * 获取已下载视频列表，并清理数据库记录与本地文件不一致的部分
     */
    public List<DownVideoInfo> cachedVideoList() {
        // Works in two passes over the same database snapshot. First it keeps records that have a
        // file and deletes records that don't, then it deletes files that match no record.
        List<DownVideoInfo> cList = new ArrayList<>();
        File localfileDir = new File(localPath);
        mIsCached = false;
        mIsFileCached = false;
        // When the directory is missing, an empty list is returned and the database is left
        // untouched, so records survive until the directory exists again.
        if (!localfileDir.exists()) {
            return cList;
        }
        // listFiles returns null on an I/O error or when the path is not a directory. In that case
        // no record can match, and every record is deleted in the first pass.
        File[] localFiles = localfileDir.listFiles();
        List<DownVideoInfo> list = DownVideoInfoOperation.queryMusicList();
        for (DownVideoInfo downVideoInfo : list) {
            mIsCached = false;
            if (localFiles != null) {
                for (File file : localFiles) { //查询本地文件
                    Log.e(TAG, file.getName());
                    // A record matches only a file named exactly md5Name + ".mp4". A record "abc"
                    // matches "abc.mp4" but not "abc.MP4" or "abc.tmp".
                    if (file.getName().equals(downVideoInfo.getMd5Name() + ".mp4")) {
                        mIsCached = true;
                        break;
                    }
                }
            }
            if (mIsCached) { //数据库file都存在
                cList.add(downVideoInfo);
            } else {
                // The record is removed because its file is gone, and it is also left out of the
                // returned list.
                DownVideoInfoOperation.deleteVideo(downVideoInfo.getVideoId(), downVideoInfo.getMd5Name());
            }
        }
        //查询目录下文件-->做db对比
        if (localFiles != null) {
            // The second pass checks against the full query result, so any other file in the
            // folder is deleted, including partial or non-mp4 files. Records deleted in the first
            // pass have no file here to protect.
            for (File file : localFiles) { //查询本地文件
                Log.e(TAG, file.getName());
                mIsFileCached = false;
                for (DownVideoInfo downVideoInfo : list) {
                    if (file.getName().equals(downVideoInfo.getMd5Name() + ".mp4")) {
                        mIsFileCached = true;
                        break;
                    }
                }
                if (!mIsFileCached) {
                    // The result of delete is ignored, so a file that can't be removed is simply
                    // tried again on the next refresh.
                    file.delete();
                }
            }
        }
        return cList;
    }

    /**
     * Returns the items of list1 that are absent from list2, keeping their order and any repeats.
     * For example, [a, b, a, c] minus [b] gives [a, a, c]. The check is linear contains, so the
     * cost grows with the product of the two sizes.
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
     * Holds the default bean until a response with code 200 replaces it.
     */
    private FmCanListenBean fmCanListenBean = new FmCanListenBean();

    private void getfmCanListen() {
        JSONObject jsonObject = new JSONObject();
        try {
            // The action and flag are encoded into the query string by HttpClient.getUrlWithV2 and
            // appended to the HTTPREQUEST base.
            jsonObject.put("action", "fmCanListen");
            jsonObject.put("is_activity", "1");
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtils.show(R.string.unknown_error);
            // When building the JSON fails, the refresh is marked as failed and the list is not
            // bound for this round.
            swipeRefreshLayout.finishRefresh(false);
            swipeRefreshLayout.finishLoadmore();
            return;
        }
        RequestQueue requestQueue = getRequestQueue();
        String url = HttpClient.HTTPREQUEST + HttpClient.getUrlWithV2(jsonObject);
        Log.e(TAG, "url=" + url);

        MyRequest request = new MyRequest(url, response -> {
            Log.e(TAG, "response=" + response);
            // On code 200 the result object is parsed into the bean and checkData decides whether
            // to show the list.
            if (jsonHandlerUtils.getResultCode(response) == 200) {
                fmCanListenBean = gson.fromJson(jsonHandlerUtils.toJsonObjectResult(response).toString(), new TypeToken<FmCanListenBean>() {
                }.getType());
                checkData();
            } else {
                // Other codes go to tipsUtils.statusErr together with the index and login activity
                // classes. The server's description is shown, and the local list is still bound so
                // downloads stay playable.
                tipsUtils.statusErr(jsonHandlerUtils.getResultCode(response), IndexActive.class, LoginActive.class);
                ToastUtils.show(jsonHandlerUtils.toDescription(response));
                initAdapter();
            }
            // initData has already finished the refresh, so these calls mainly end any load-more
            // state.
            swipeRefreshLayout.finishLoadmore();
            swipeRefreshLayout.finishRefresh();
        }, error -> {
            // A network error still binds the local list, so downloaded files stay reachable
            // without the server's answer.
            ToastUtils.show(R.string.unknown_error);
            initAdapter();
            swipeRefreshLayout.finishRefresh(false);
            swipeRefreshLayout.finishLoadmore();
        });

        requestQueue.add(request);
    }


    @Override
    public void onPause() {

        // The same page label is set on both pause and resume, before the base call in each case.
        setLeancloudPageName("下载");
        super.onPause();
    }

    @Override
    public void onResume() {

        setLeancloudPageName("下载");
        super.onResume();
    }

    public static String encodeTheUrl(String paramString) {
        // Encodes the string and then restores the path characters. For example, "a b/c:d" becomes
        // "a+b%2Fc%3Ad" and then "a%20b/c:d". If encoding throws, the input is returned unchanged.
        String newStr = paramString;
        try {
            newStr = URLEncoder.encode(newStr, "utf-8");
            newStr = newStr.replace("%2F", "/");
            newStr = newStr.replace("+", "%20");
            newStr = newStr.replace("%3A", ":");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return newStr;
    }

    @Override
    public void onClick(View v) {

        // Only the downloading entry is handled here. tv_play_all shares this listener but matches
        // no branch.
        if (v.getId() == R.id.tv_down_loading) {
            ActivityGoUtils.getInstance().readyGo(_mActivity, WaitDownloadVideoActivity.class);
        }
    }

    private void showPopupWindow(View anchorView, DownVideoInfo downVideoInfo) {

        // musicPopupWindow is created in the adapter constructor, so the adapter must exist before
        // this is called.
        musicPopupWindow.showAsDropDown(anchorView);
        musicPopupWindow.setVideoDownStatus(1);
        musicPopupWindow.setOnItemClickListener(type -> {
            // The anchor's tag must hold an Integer row position, otherwise the cast fails.
            int position = (int) anchorView.getTag();
            DownVideoInfo downMusicInfo = downMusicInfoList.get(position);
            if (type == 2) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    showConfirmAppPermissions();
                }
                //删除
                DownVideoInfoOperation.deleteVideo(downVideoInfo.getVideoId(), downVideoInfo.getMd5Name());
                swipeRefreshLayout.autoRefresh();
            }
        });
    }

    public void showConfirmAppPermissions() {

        // A non-zero result means the permission is not granted, because PERMISSION_GRANTED is 0.
        int hasWriteExternalStoragePermission = ContextCompat.checkSelfPermission(_mActivity, "android.permission.WRITE_EXTERNAL_STORAGE");
        if (hasWriteExternalStoragePermission != 0) {
            // Write and read access are requested with code 1, but only when no rationale should
            // be shown. The request result is not handled in this class.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(_mActivity, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                ActivityCompat.requestPermissions(_mActivity, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"}, 1);
            }
        }
    }

    private static HashMap<Integer, Boolean> isSelected;

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Resets the status and the edit label, and clears the list object the adapter currently
        // holds before initData builds a replacement.
        isStatus = 0;
        if (tv_toolbar_right != null) {
            tv_toolbar_right.setText(_mActivity.getResources().getString(R.string.edit));
        }
        downMusicInfoList.clear();
        initData(mContext);
    }

    /**
     * An inner class, so it reads and writes the fragment's fields directly, such as dialog,
     * localPath, cacheDir and playUrl.
     */
    class DownMusicAdapter extends BaseMyQuickAdapter<DownVideoInfo, BaseViewHolder> {

        private Context mContext;

        public DownMusicAdapter(int layoutResId, List<DownVideoInfo> data, Context context) {
            super(layoutResId, data);
            this.mContext = context;
            // The popup is created only when the fragment is attached to an activity.
            if (_mActivity != null) {
                musicPopupWindow = new MusicPopupWindow(_mActivity);
            }
        }

        @Override
        protected void convert(BaseViewHolder helper, DownVideoInfo item, int position) {

            final ImageView img = helper.getView(R.id.iv_img);
            // Image loading is skipped once the activity is finishing, and the view keeps whatever
            // image it had before.
            if (!_mActivity.isFinishing()) {
                // The image is center-cropped, shows the default head image while loading, and
                // gets corners rounded with radius 4.
                RequestOptions options = new RequestOptions().centerCrop().placeholder(R.drawable.icon_head_default).transform(new GlideRoundTransform(_mActivity, 4));
                Glide.with(_mActivity).load(item.getImage_path()).apply(options).into(img);
            }
            helper.setText(R.id.tv_name, item.getName());
            //删除
            ImageView iv_delete = helper.getView(R.id.iv_delete);

            iv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        showConfirmAppPermissions();
                    }
                    // The row is removed from the adapter and the backing list only when the
                    // database delete reports success. The position is read from the holder at
                    // click time.
                    boolean deleteStatus = DownVideoInfoOperation.deleteVideo(item.getVideoId(), item.getMd5Name());
                    if (deleteStatus) {
                        int currentPosition = helper.getAdapterPosition();
                        if (currentPosition != RecyclerView.NO_POSITION) {
                            downMusicAdapter.remove(currentPosition);
                        }
                        downMusicInfoList.remove(item);
                    }
                }
            });

            // A row click shows the loading dialog and then takes one of three playback paths.
            // Every path hides the dialog again, including the path where decryption fails.
            helper.getConvertView().setOnClickListener(v -> {

                MyOfflineVideoFragment.this.dialog.show("加载中,请稍后...");
                downloadInfo = item;
                // On Q and later the stored file is passed to the player as it is, with no
                // decryption step and no existence check.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    oldFile = new File(localPath + "/" + item.getMd5Name() + ".mp4");
                    playUrl = localPath + "/" + item.getMd5Name() + ".mp4";
                    Log.e(TAG, "Q-->直接播放");
                    clickTimes(item.getVideoId(), "resource_video", "play", "", "");
                    Bundle bundle = new Bundle();
                    bundle.putString("url", playUrl);
                    bundle.putString("id", item.getVideoId());
                    bundle.putString("img_path", item.getImage_path());
                    bundle.putString("name", item.getName());
                    // MyVideoPlayActivity receives the keys url, id, img_path and name. All three
                    // playback paths build the same Bundle.
                    ActivityGoUtils.getInstance().readyGo(getActivity(), MyVideoPlayActivity.class, bundle);
                    dialog.hide();
                    return;
                }

                // Below Q the stored download is encrypted, so playback uses a decrypted copy
                // under cacheDir with the same file name.
                oldFile = new File(localPath + "/" + item.getMd5Name() + ".mp4");
                newFile = new File(cacheDir + item.getMd5Name() + ".mp4");

                if (oldFile.exists()) {
                    // An existing cache copy is reused, so a file is decrypted only once until the
                    // cache is cleared.
                    if (newFile.exists()) {
                        playUrl = cacheDir + item.getMd5Name() + ".mp4";
                        Log.e(TAG, "play1---已经解密，直接播放");
                        clickTimes(item.getVideoId(), "resource_video", "play", "", "");
                        Bundle bundle = new Bundle();
                        bundle.putString("url", playUrl);
                        bundle.putString("id", item.getVideoId());
                        bundle.putString("img_path", item.getImage_path());
                        bundle.putString("name", item.getName());
                        ActivityGoUtils.getInstance().readyGo(getActivity(), MyVideoPlayActivity.class, bundle);
                        dialog.hide();
                        return;
                    } else {

                        //解密后播放
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                firstEncrypt(item.getMd5Name() + ".mp4");

                                _mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // firstEncrypt deletes the cache file on any failure, so
                                        // checking whether the file exists is how success is
                                        // detected here.
                                        if (!new File(cacheDir + item.getMd5Name() + ".mp4").exists()) {
                                            dialog.hide();
                                            ToastUtils.show(R.string.unknown_error);
                                            return;
                                        }
                                        playUrl = cacheDir + item.getMd5Name() + ".mp4";
                                        Log.e(TAG, "play1---解密在播放");
                                        clickTimes(item.getVideoId(), "resource_video", "play", "", "");
                                        Bundle bundle = new Bundle();
                                        bundle.putString("url", playUrl);
                                        bundle.putString("id", item.getVideoId());
                                        bundle.putString("img_path", item.getImage_path());
                                        bundle.putString("name", item.getName());
                                        ActivityGoUtils.getInstance().readyGo(getActivity(), MyVideoPlayActivity.class, bundle);
                                        dialog.hide();
                                    }
                                });
                            }
                        }).start();


                    }
                } else {
                    // Without a local file, the remote video_path is streamed instead.
                    playUrl = item.getVideo_path();
                    Log.e(TAG, "play1---播放网络视频");

                    clickTimes(item.getVideoId(), "resource_video", "play", "", "");
                    Bundle bundle = new Bundle();
                    bundle.putString("url", playUrl);
                    bundle.putString("id", item.getVideoId());
                    bundle.putString("img_path", item.getImage_path());
                    bundle.putString("name", item.getName());
                    ActivityGoUtils.getInstance().readyGo(getActivity(), MyVideoPlayActivity.class, bundle);
                    dialog.hide();
                    return;
                }
            });
        }

    }

    @Override
    public void onDestroyView() {
        // The queue is stopped and dropped here, so a view created later gets a new queue from
        // getRequestQueue.
        if (mRequestQueue != null) {
            mRequestQueue.stop();
            mRequestQueue = null;
        }
        super.onDestroyView();
    }

    private RequestQueue mRequestQueue;

    /**
     * Created on first use and shared by getfmCanListen and clickTimes.
     */
    private RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(_mActivity);
        }
        return mRequestQueue;
    }

    /**
     * Sends a play record to the server, and the response is only logged. A JSON build failure
     * shows a toast and sends nothing. The fragment's shared Volley queue is used.
     */
    public void clickTimes(String id, String data_type, String operation_type, String type, String activity_id) {
        // Parameters map to the request keys as follows: operation_type to record_type, type to
        // append_param and activity_id to append_id. Row clicks pass "resource_video", "play" and
        // two empty strings.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", "dataRecord");
            jsonObject.put("id", id);
            jsonObject.put("data_type", data_type);
            jsonObject.put("record_type", operation_type);
            jsonObject.put("append_param", type);
            jsonObject.put("append_id", activity_id);
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            return;
        }
        RequestQueue requestQueue = getRequestQueue();
        String url = HttpClient.HTTPREQUEST + HttpClient.getUrlWithV2(jsonObject);
        Log.e(TAG, "url:" + url);

        MyRequest request = new MyRequest(url, response -> {
            Log.e(TAG, "response:" + response);
        }, error -> {
            ToastUtils.show(R.string.unknown_error);
        });

        requestQueue.add(request);
    }

    /**
     * These stream fields are written by decrypt. firstEncrypt declares local streams with the
     * same names instead of using them.
     */
    private FileInputStream fis = null;
    private FileOutputStream fos = null;

    private void decrypt(File desFile) {
        // Uses the oldFile field from the last row click. The buffer is sized from the file length
        // cast to int and is filled with a single read call.
        byte[] bytes = new byte[(int) oldFile.length()];
        boolean flag = false;
        byte[] bytesdest = null;
        try {
            fis = new FileInputStream(oldFile);
            fis.read(bytes);
            //解密
            bytesdest = AESUtils.decryptVoice(seed, bytes);
            fos = new FileOutputStream(desFile);
            fos.write(bytesdest);
            flag = true;
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Both streams are closed after the try whether or not it failed. The flag only controls
        // which message is logged.
        try {
            if (null != fis) {
                fis.close();
            }
            if (null != fos) {
                fos.close();
            }
        } catch (IOException io) {
            io.printStackTrace();
        }
        if (flag) {
            Log.e(TAG, "解密成功");
        } else {
            Log.e(TAG, "解密失败");
        }
    }

    /**
     * The last URL passed to the player. Each playback path overwrites it before opening the
     * player.
     */
    String playUrl = "";
    String cacheDir;

    /**
     * 将下载的视频解密后写入缓存文件
     */
    final void firstEncrypt(String musicName) {
        // Reads the stored download in full, decrypts it with FileEnDecryptManager.Initdecrypt,
        // and writes the result to the same name under cacheDir. The row click runs this on a
        // background thread.
        File oldFile = new File(localPath + "/" + musicName);
        File newFile = new File(cacheDir + musicName);
        FileInputStream fis = null;
        FileOutputStream fos = null;
        boolean done = false;
        byte[] encryptBytes = null;
        try {
            fis = new FileInputStream(oldFile);
            // The whole file is held in one buffer sized from its length. OutOfMemoryError is
            // caught so a very large file fails without ending the thread.
            byte[] bytes = new byte[(int) oldFile.length()];
            fis.read(bytes);
            encryptBytes = FileEnDecryptManager.getInstance().Initdecrypt(bytes);
            fos = new FileOutputStream(newFile);
            fos.write(encryptBytes);
            done = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } finally {
            try {
                if (null != fis) {
                    fis.close();
                }
                if (null != fos) {
                    fos.close();
                }
            } catch (IOException io) {
                io.printStackTrace();
                done = false;
            }
        }
        // A partial or failed cache file is deleted, so the row click treats it as an error and
        // the next click tries decryption again.
        if (!done) {
            newFile.delete();
        }
    }

    private int initItemLayout() {
        // The row layout is passed to the adapter when initAdapter creates it.
        return R.layout.item_offline_video;
    }
}
