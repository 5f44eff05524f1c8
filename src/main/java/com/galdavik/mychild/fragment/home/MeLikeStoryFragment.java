/*
 * Shows the user's liked stories in a paged pull-to-refresh list, with a popup menu per story that
 * acts on its track. initData sends a storyLikeList request over Volley for a page. A reply with
 * items makes that page current, page 0 replaces mList and later pages append, every item is
 * marked liked, and initAdapter redraws. Load-more asks for the page after the current one without
 * moving the counter, so a failed or empty page is asked for again next time. The adapter calls
 * show through HotStoryShowInterface, which opens the popup whose choices queue the track, open
 * its file list or delete its download.
 */
package com.galdavik.mychild.fragment.home;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.gson.reflect.TypeToken;
import com.galdavik.lib.base.BaseMvpFragment;
import com.galdavik.lib.bean.StoryBean;
import com.galdavik.lib.bean.TemporaryMusicBean;
import com.galdavik.lib.manage.StoryManager;
import com.galdavik.lib.manage.UserManage;
import com.galdavik.lib.myinterface.HotStoryShowInterface;
import com.galdavik.lib.myinterface.InterfaceManage;
import com.galdavik.lib.myinterface.PaySuccessCallback;
import com.galdavik.lib.request.HttpClient;
import com.galdavik.lib.util.ActivityGoUtils;
import com.galdavik.lib.util.ToastUtils;
import com.galdavik.lib.volley.MyRequest;
import com.galdavik.mychild.R;
import com.galdavik.mychild.activity.OpMusicFileListActive;
import com.galdavik.mychild.adapter.HotStoryAdapter;
import com.galdavik.mychild.application.AppCache;
import com.galdavik.mychild.db.entity.DownMusicInfo;
import com.galdavik.mychild.db.operation.DownMusicInfoOperation;
import com.galdavik.mychild.floatwindow.FloatWindowManager;
import com.galdavik.mychild.music.service.AudioPlayer;
import com.galdavik.mychild.window.MusicPopupWindow;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MeLikeStoryFragment extends BaseMvpFragment implements OnRefreshLoadmoreListener, HotStoryShowInterface {
    private static final String TAG = "MeLikeStoryFragment";
    private RecyclerView mRv;
    private SmartRefreshLayout swipeRefreshLayout;
    private PaySuccessCallback paySuccessCallback;
    private String tagId;
    private LinearLayout line_empty_view;
    private TextView mTvNoData;
    private HotStoryAdapter adapter;
    private List<StoryBean> mList = new ArrayList<>();//获取Adapter数据(列表数据)
    /**
     * Last page known to hold items: set from a non-empty reply and reset to 0 by refresh.
     */
    private int page = 0;
    private String startTime;
    private String endTime;
    private String groupId;
    private String keyword;
    private String token;
    private String userId;

    public static MeLikeStoryFragment newInstance() {
        Bundle args = new Bundle();
        MeLikeStoryFragment fragment = new MeLikeStoryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fg_melike_story;
    }

    @Override
    public void onDestroyView() {
        // Unregisters the pay-success callback added in initView, so it no longer refreshes this
        // destroyed view's layout.
        InterfaceManage.getInstance().removePaySuccessCallbackList(paySuccessCallback);
        super.onDestroyView();
    }

    @Override
    protected void initView(View v) {
        mRv = v.findViewById(R.id.recyclerView);
        line_empty_view = v.findViewById(R.id.line_empty_view);
        mTvNoData = v.findViewById(R.id.tv_no_data_tip);
        mTvNoData.setText("暂无喜欢的故事哦~~~");
        swipeRefreshLayout = v.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshLoadmoreListener(this);
        // A successful payment or a login calls autoRefresh, which reloads from page 0.
        InterfaceManage.getInstance().setPaySuccessCallbackList(paySuccessCallback = () -> {
            swipeRefreshLayout.autoRefresh();
            Log.e(TAG, "autoRefresh");
        });
        InterfaceManage.getInstance().setLogInCallback(() -> swipeRefreshLayout.autoRefresh());
        // The adapter and popup are built before the first request, so the empty view shows until
        // data arrives.
        initAdapter();
        initMusicList();
        initData(page);
    }

    /**
     * One popup is shared by all rows. It is built together with the adapter.
     */
    private MusicPopupWindow musicPopupWindow;

    private List<DownMusicInfo> downMusicInfoList = new ArrayList<>();

    /**
     * Reloads downMusicInfoList from the database, dropping what it held before.
     */
    private void initMusicList() {
        downMusicInfoList.clear();
        downMusicInfoList.addAll(DownMusicInfoOperation.queryMusicList());
    }

    private MyOfflineFmFragment.DownMusicAdapter downMusicAdapter;

    private RequestQueue mQueue;

    /**
     * Sends one request for the given page with the keyword and label filters. An empty keyword
     * goes out as "" and an empty label as "-1". The reply is handled later on the callbacks
     * below.
     */
    private void initData(int page) {
        if (UserManage.instance().getUserBean() != null) {
            token = UserManage.instance().getUserBean().getToken();
            userId = UserManage.instance().getUserBean().getId() + "";
        } else {
            token = "";
            userId = "";
        }
        JSONObject jo = new JSONObject();
        try {
            jo.put("action", "storyLikeList");
            jo.put("keyword", TextUtils.isEmpty(keyword) ? "" : keyword);
            jo.put("label_id", TextUtils.isEmpty(tagId) ? "-1" : tagId);
            jo.put("page", page);
        } catch (JSONException e) {
            // If the JSON cannot be built, nothing is sent and the page field stays where it was.
            e.printStackTrace();
            Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            return;
        }

        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        if (mQueue == null) {
            mQueue = Volley.newRequestQueue(_mActivity);
        }
        // The JSON is encoded by HttpClient.getUrlWithV2 and sent as the param query value next to
        // version=v2.
        String url = "http://app-server.example/?version=v2" + "&param=" + HttpClient.getUrlWithV2(jo);
        Log.e(TAG, "url=" + url);
        MyRequest myRequest = new MyRequest(url,
                response -> {
                    if (progressDialog.isShowing()) {
                        progressDialog.hide();
                    }
                    Log.e(TAG, "response:" + response);

                    // Only result code 200 counts as success.
                    if (jsonHandlerUtils.getResultCode(response) == 200) {
                        List<StoryBean> storyBeans = gson.fromJson(jsonHandlerUtils.toJsonArrayResult(response).toString(), new TypeToken<List<StoryBean>>() {
                        }.getType());
                        // The parsed list passes through the StoryManager singleton and is read
                        // back from it.
                        StoryManager.getInstance().setStoryBeans(storyBeans);
                        // The field moves to the requested page only when that page brought items.
                        // Example: with the field at 2, load-more asks for 3. An empty or null
                        // reply keeps 2, while a reply with items sets 3.
                        if (storyBeans != null && !storyBeans.isEmpty()) {
                            MeLikeStoryFragment.this.page = page;
                        }
                        // Page 0 clears the list object the adapter still holds and then points
                        // mList at the new list. Later pages append to the current list.
                        if (page == 0) {
                            mList.clear();
                            mList = StoryManager.getInstance().getStoryBeans();
                            //1 代表喜欢
                            for (int i = 0; i < mList.size(); i++) {
                                mList.get(i).setIs_like("1");
                            }
                        } else {
                            mList.addAll(StoryManager.getInstance().getStoryBeans());
                            //1 代表喜欢
                            for (int i = 0; i < mList.size(); i++) {
                                mList.get(i).setIs_like("1");
                            }
                        }
                        initAdapter();

                    } else {
                        // On a non-200 reply, no page rollback is needed because the field was
                        // never advanced.
                        Toast.makeText(_mActivity, jsonHandlerUtils.toDescription(response), Toast.LENGTH_SHORT).show();
                    }
                },
                error -> {
                    // The dialog is hidden and a generic error toast is shown. The page field
                    // stays put, so the next load-more retries the same page.
                    if (progressDialog.isShowing()) {
                        progressDialog.hide();
                    }
                    ToastUtils.show(R.string.unknown_error);
                });

        mQueue.add(myRequest);

    }

    /**
     * The first call builds the vertical layout, the adapter and the popup (only while the
     * activity is set); each later call gives the adapter the current list and redraws. Both paths
     * show the empty view for an empty list.
     */
    private void initAdapter() {
        if (adapter == null) {
            emptyView(mList.size() <= 0);
            LinearLayoutManager mManager = new LinearLayoutManager(_mActivity);
            mManager.setOrientation(LinearLayoutManager.VERTICAL);
            mRv.setLayoutManager(mManager);
            adapter = new HotStoryAdapter(_mActivity, mList, 1);
            if (_mActivity != null) {
                musicPopupWindow = new MusicPopupWindow(_mActivity);
            }
            mRv.setAdapter(adapter);
            // Registers this fragment so taps in the adapter reach show.
            adapter.setShowInterface(this);

        } else {
            emptyView(mList.size() <= 0);
            adapter.setNewData(mList);
            adapter.notifyDataSetChanged();
        }
    }

    private void emptyView(boolean empty) {
        line_empty_view.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void getBundleExtras(Bundle extras) {

    }

    @Override
    public void initPresenter() {

    }

    @Override
    protected void initLogic() {

    }

    @Override
    protected void immersionInit() {

    }

    @Override
    public void onLoadmore(RefreshLayout refreshLayout) {
        // The counter advances only once the next page arrives with data.
        initData(page + 1);
        // The footer closes at once, before the reply arrives.
        refreshLayout.finishLoadmore();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Resetting to 0 makes the page-0 reply replace the list.
        page = 0;
        initData(page);
        refreshLayout.finishRefresh();
    }

    @Override
    public void show(View v) {
        showPopupWindow(v);
    }

    /**
     * The clicked view's tag must hold an Integer position in the liked-story list, and the popup
     * acts on that story's track.
     */
    private void showPopupWindow(View view) {
        musicPopupWindow.showAsDropDown(view);
        // The listener is set again on every show, so its lambda reads the position from the view
        // just tapped.
        musicPopupWindow.setOnItemClickListener(type -> {
            int position = (Integer) view.getTag();
            TemporaryMusicBean music = mList.get(position).getMusic();
            switch (type) {
                case 0:
                    // Type 0 passes the track to AudioPlayer.addNext.
                    AudioPlayer.get().addNext(music);
                    break;
                case 1:
                    // Type 1 opens the music file list screen and passes the track's
                    // resource_music_id as "music_id".
                    Bundle intentRefresh = new Bundle();
                    intentRefresh.putString("music_id", music.getResource_music_id());
                    ActivityGoUtils.getInstance().readyGo(_mActivity, OpMusicFileListActive.class, intentRefresh);
                    break;
                case 2:
                    // Type 2 removes the track's download from the app cache only when the
                    // database delete reports success.
                    boolean d = DownMusicInfoOperation.deleteMusic(music.getResource_music_id(), music.getName());
                    if (d) {
                        AppCache.get().deleteDownMusic(music.getResource_music_id());
                    }
                    break;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // On each resume, the floating window is shown with video play switched off.
        FloatWindowManager.getInstance().setPlayVideo(false);
        FloatWindowManager.getInstance().show();
    }

    @Override
    public void onDestroy() {
        // Stopping the queue halts its dispatchers, and nulling it lets a later initData build a
        // new one.
        if (mQueue != null) {
            mQueue.stop();
            mQueue = null;
        }
        super.onDestroy();
    }
}
