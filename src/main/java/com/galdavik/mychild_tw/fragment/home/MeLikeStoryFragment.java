/*
 * Shows the signed-in user's liked stories in a paged, pull-to-refresh list and lets them reorder
 * those favorites. initView wires the refresh layout, registers callbacks that refresh after
 * payment or login, builds the adapter and requests page 0. After that, onRefresh and onLoadmore
 * drive initData, whose response rebuilds mList and passes it to initAdapter. Each row reports its
 * options tap through show(), which opens a MusicPopupWindow that acts on that story's track. The
 * toolbar's right action opens a drag-sort popup over mList, and closing it sends the new order
 * through saveOrder. Both requests share one Volley queue that is created on first use and stopped
 * in onDestroy.
 */
package com.galdavik.mychild_tw.fragment.home;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.gson.reflect.TypeToken;
import com.galdavik.lib.base.BaseMvpFragment;
import com.galdavik.lib.bean.StoryBean;
import com.galdavik.lib.bean.TemporaryMusicBean;
import com.galdavik.lib.bean.UserBean;
import com.galdavik.lib.dialog.ProgressDialog;
import com.galdavik.lib.manage.StoryManager;
import com.galdavik.lib.manage.UserManage;
import com.galdavik.lib.myinterface.HotStoryShowInterface;
import com.galdavik.lib.myinterface.InterfaceManage;
import com.galdavik.lib.request.HttpClient;
import com.galdavik.lib.util.ActivityGoUtils;
import com.galdavik.lib.util.ToastUtils;
import com.galdavik.lib.volley.MyRequest;
import com.galdavik.mychild_tw.R;
import com.galdavik.mychild_tw.activity.OpMusicFileListActive;
import com.galdavik.mychild_tw.adapter.HotStoryAdapter;
import com.galdavik.mychild_tw.adapter.SortMyFavoriteAdapter;
import com.galdavik.mychild_tw.application.AppCache;
import com.galdavik.mychild_tw.db.entity.DownMusicInfo;
import com.galdavik.mychild_tw.db.operation.DownMusicInfoOperation;
import com.galdavik.mychild_tw.drag.DragListView;
import com.galdavik.mychild_tw.floatwindow.FloatWindowManager;
import com.galdavik.mychild_tw.music.service.AudioPlayer;
import com.galdavik.mychild_tw.window.MusicPopupWindow;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeLikeStoryFragment extends BaseMvpFragment implements OnRefreshLoadmoreListener, HotStoryShowInterface {
    private static final String TAG = "MeLikeStoryFragment";
    private HotStoryAdapter adapter;
    private RecyclerView mRv;
    private TextView mTvNoData;
    private String keyword;
    private String tagId;
    private LinearLayout line_empty_view;
    private String groupId;
    /**
     * Backs both the adapter and the sort popup. A page-0 response reassigns it rather than
     * refilling it, so initAdapter must pass the current reference to the adapter through
     * setNewData.
     */
    private List<StoryBean> mList = new ArrayList<>();
    private String token;
    private SmartRefreshLayout swipeRefreshLayout;
    private PopupWindow pop;
    protected ProgressDialog progressDialog;
    private String userId;
    private String startTime;
    private String endTime;
    RelativeLayout rlContainer;
    private MyOfflineFmFragment.DownMusicAdapter downMusicAdapter;
    private MusicPopupWindow musicPopupWindow;
    private List<DownMusicInfo> downMusicInfoList = new ArrayList<>();
    /**
     * Created on demand by getRequestQueue so both request paths share it; onDestroy stops it and
     * clears the field.
     */
    private RequestQueue mRequestQueue;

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
    protected void getBundleExtras(Bundle extras) {

    }

    @Override
    protected void initView(View rootView1) {
        mRv = rootView1.findViewById(R.id.recyclerView);
        line_empty_view = rootView1.findViewById(R.id.line_empty_view);

        mTvNoData = rootView1.findViewById(R.id.tv_no_data_tip);
        mTvNoData.setText(getString(R.string.no_like_story));

        swipeRefreshLayout = rootView1.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshLoadmoreListener(this);
        rlContainer = rootView1.findViewById(R.id.rl_container);

        // A payment success and a login both trigger autoRefresh, which reaches onRefresh and
        // reloads from page 0.
        InterfaceManage.getInstance().setPaySuccessCallbackList(new InterfaceManage.PaySuccessCallbackIntetface() {
            @Override
            public void getInterface() {
                swipeRefreshLayout.autoRefresh();
                Log.e(TAG, "autoRefresh");
            }
        });
        InterfaceManage.getInstance().setLogInCallback(new InterfaceManage.LogInCallback() {
            @Override
            public void logInCallback() {
                swipeRefreshLayout.autoRefresh();
            }
        });
        // Must be built before initData below, because every request shows this dialog before it
        // is sent.
        progressDialog = new ProgressDialog(getContext());


        // initAdapter runs first with an empty mList, so the RecyclerView, the empty view and the
        // music popup exist before the first response calls it again.
        initAdapter();
        initMusicList();
        initData(page);
    }

    @Override
    public void initToolBar() {
        super.initToolBar();
        showBackButton(R.mipmap.icon_black_back, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                _mActivity.finish();
            }
        });
        // Each tap inflates a fresh popup through initPop, so the sort list is built from whatever
        // mList holds at that moment.
        setRightTitle("排序", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initPop();
                pop.showAsDropDown(rlContainer);
            }
        });
    }

    @Override
    public boolean showToolBar() {
        return true;
    }

    /**
     * 初始化下载歌曲列表
     */
    private void initMusicList() {
        downMusicInfoList.addAll(DownMusicInfoOperation.queryMusicList());
    }

    @Override
    protected void initLogic() {
        setTitle("我的最爱");
    }

    @Override
    protected void immersionInit() {

    }

    @Override
    public void initPresenter() {

    }

    /**
     * Holds the last page requested. onLoadmore increments it before sending the request, and
     * rollBackPage undoes that step if the request fails.
     */
    private int page = 0;

    @Override
    public void onLoadmore(RefreshLayout refreshLayout) {
        initData(++page);
        // The load-more indicator is finished at once rather than on response; progressDialog
        // covers the wait instead.
        refreshLayout.finishLoadmore();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        page = 0;
        initData(page);
        refreshLayout.finishRefresh();
    }

    /**
     * 请求接口数据
     */
    private void initData(final int page) {
        //用户已经登录
        if (UserManage.instance().getUserBean()!=null) {
            token = UserManage.instance().getUserBean().getToken();
            userId = UserManage.instance().getUserBean().getId()+"";
        }else {
            token="";
            userId="";
        }
        // keyword and tagId are not assigned in this class, so they fall back to "" and "-1". Only
        // page varies between calls, and it is the parameter captured by the callbacks below
        // rather than the field.
        JSONObject object = new JSONObject();
        try {
            object.put("action", "storyLikeList");
            object.put("keyword", TextUtils.isEmpty(keyword) ? "" : keyword);
            object.put("label_id", TextUtils.isEmpty(tagId) ? "-1" : tagId);
             object.put("page", page);
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            return;
        }

        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        RequestQueue requestQueue = getRequestQueue();
        String url = HttpClient.HTTPREQUEST + HttpClient.getUrlWithV2(object);
        Log.e(TAG, "url=" + url);
        MyRequest stringRequest = new MyRequest(url, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (progressDialog.isShowing()) {
                    progressDialog.hide();
                }
                Log.e(TAG, "response:" + response);
                // The success test reads the result code parsed from the response body, and only
                // 200 counts as success.
                int result = jsonHandlerUtils.getResultCode(response);
                if (result == 200) {
                    StoryManager.getInstance().setStoryBeans(gson.fromJson(jsonHandlerUtils.toJsonArrayResult(response).toString(), new TypeToken<List<StoryBean>>() {
                    }.getType()));
                    // Page 0 replaces the list and later pages append to it. Every entry is then
                    // marked liked ("1"), because this list only holds liked stories.
                    if (page == 0) {
                        mList.clear();
                        // This reassigns the field to the list StoryManager returns, so the clear
                        // above only empties the previous list object.
                        mList = StoryManager.getInstance().getStoryBeans();
                        for (int i = 0; i < mList.size(); i++) {
                            mList.get(i).setIs_like("1");
                        }

                    } else {
                        mList.addAll(StoryManager.getInstance().getStoryBeans());
                        for (int i = 0; i < mList.size(); i++) {
                            mList.get(i).setIs_like("1");
                        }

                    }
                    // The rebuilt list reaches the adapter here, and the empty view is toggled
                    // from its size.
                    initAdapter();

                } else {
                    // Any non-200 result undoes the load-more increment so the same page is asked
                    // for again next time.
                    rollBackPage(page);
                    Toast.makeText(_mActivity, jsonHandlerUtils.toDescription(response), Toast.LENGTH_SHORT).show();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (progressDialog.isShowing()) {
                    progressDialog.hide();
                }
                rollBackPage(page);
                ToastUtils.show(R.string.unknown_error);
            }
        }
        );
        requestQueue.add(stringRequest);
    }

    /**
     * The first call sets a vertical layout manager, creates the adapter, the music popup (only if
     * the activity is attached) and registers this fragment for row popups. Later calls only
     * toggle the empty view and rebind mList.
     */
    private void initAdapter() {
        if (adapter == null) {
            emptyView(mList.size() <= 0 ? true : false);
            LinearLayoutManager manager = new LinearLayoutManager(_mActivity);
            manager.setOrientation(LinearLayoutManager.VERTICAL);
            mRv.setLayoutManager(manager);
            adapter = new HotStoryAdapter(_mActivity, mList, 1);
            if (_mActivity != null) {
                musicPopupWindow = new MusicPopupWindow(_mActivity);

            }
            mRv.setAdapter(adapter);
            // Rows call show(view) through this interface, which is what opens the music popup for
            // a row.
            adapter.setShowInterface(this);
        } else {
            emptyView(mList.size() <= 0 ? true : false);
            adapter.setNewData(mList);
            adapter.notifyDataSetChanged();
        }
    }

    private void emptyView(boolean visible) {
        line_empty_view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Steps page back only if no newer request has moved it. Example: page 2, load more sets it to
     * 3, and page 3 fails, so page returns to 2. If a refresh set page to 0 in the meantime, 0
     * does not equal 3 and page is left alone. A failed page 0 never changes it.
     */
    private void rollBackPage(int failedPage) {
        if (failedPage > 0 && page == failedPage) {
            page = failedPage - 1;
        }
    }

    private RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(_mActivity);
        }
        return mRequestQueue;
    }


    @Override
    public void show(View view) {
        showPopupWindow(view);
    }

    /**
     * The view's tag must hold an Integer position into mList. Index 0 queues that story's track
     * to play next, 1 opens the folder picker with its id, and 2 deletes its download.
     */
    private void showPopupWindow(final View view) {
        // musicPopupWindow is created in initAdapter, and only when _mActivity was non-null at
        // that point.
        musicPopupWindow.showAsDropDown(view);
        musicPopupWindow.setOnItemClickListener(new MusicPopupWindow.OnItemClickListener() {
            @Override
            public void clickItem(int index) {
                // The position is read from the anchor view's tag when an item is clicked, not
                // when the popup opens.
                int position = (int) view.getTag();
                TemporaryMusicBean music = mList.get(position).getMusic();

                switch (index) {
                    case 0: //添加到下一首播放
                        AudioPlayer.get().addNext(music);
                        break;
                    case 1: //添加文件夹
                        Bundle bundle = new Bundle();
                        // The folder screen receives the track's resource id under "music_id".
                        bundle.putString("music_id", music.getResource_music_id());
                        ActivityGoUtils.getInstance().readyGo(_mActivity, OpMusicFileListActive.class, bundle);
                        break;
                    case 2:
                        boolean isRemove = DownMusicInfoOperation.deleteMusic(music.getResource_music_id(), music.getName());
                        // The download is removed from the AppCache list only if the database
                        // delete succeeds.
                        if (isRemove) {
                            AppCache.get().deleteDownMusic(music.getResource_music_id());
                        }
                        break;
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Stopping the queue here halts its dispatching before the fragment is destroyed.
        if (mRequestQueue != null) {
            mRequestQueue.stop();
            mRequestQueue = null;
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every return to this screen shows the floating window in its non-video mode.
        FloatWindowManager.getInstance().setPlayVideo(false);
        FloatWindowManager.getInstance().show();
    }

    /**
     * Builds a full-screen, focusable popup whose DragListView shows mList through
     * SortMyFavoriteAdapter. Both the back icon and the "完成" label call saveOrder, and the popup
     * closes only when saving succeeds.
     */
    public void initPop() {
        View view_select_chap = View.inflate(_mActivity, R.layout.pop_drag_order, null);
        // Passing focusable true lets the popup take input, and together with setOutsideTouchable
        // it lets a touch outside dismiss it.
        pop = new PopupWindow(view_select_chap, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
        //点击外部关闭
        pop.setOutsideTouchable(true);
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), 100);
        pop.setBackgroundDrawable(new BitmapDrawable(getResources(), bmp));
        TextView title = view_select_chap.findViewById(R.id.tv_title);
        ImageView back = view_select_chap.findViewById(R.id.iv_back);
        DragListView dragListView = view_select_chap.findViewById(R.id.list_view);
        TextView delete = view_select_chap.findViewById(R.id.tv_delete);
        delete.setText("完成");
        dragListView.setAdapter(new SortMyFavoriteAdapter(_mActivity, mList));
        title.setText("我的最爱");
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveOrder();
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveOrder();
            }
        });

    }
    /**
     * Sends each story's 1-based position in mList as its sort value. Example: mList [story 7,
     * story 3] becomes [{"sort":1,"story_id":7},{"sort":2,"story_id":3}] under action
     * storyLikeSortUpdate.
     */
    private void saveOrder(){
        JSONArray jsonarray = new JSONArray();
        for (int i = 0; i < mList.size(); i++) {
            JSONObject object = new JSONObject();
            try {
                object.put("sort",i+1);
                object.put("story_id",mList.get(i).getId());
                jsonarray.put(object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Log.e(TAG, "jsonarray==" + jsonarray);
        JSONObject object = new JSONObject();
        try {
            object.put("action", "storyLikeSortUpdate");
            object.put("story", jsonarray);

        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtils.show(R.string.unknown_error);
            return;
        }
        RequestQueue requestQueue = getRequestQueue();
        String url = HttpClient.HTTPREQUEST + HttpClient.getUrlWithV2(object);
        Log.e(TAG, "url=" + url);
        MyRequest stringRequest = new MyRequest(url, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                int result = jsonHandlerUtils.getResultCode(response);
                if (result == 200) {
                    // On success the main list is redrawn in the new order and the popup closes.
                    // On failure the popup stays open so the user can try again.
                    adapter.notifyDataSetChanged();
                    pop.dismiss();
                } else {
                    ToastUtils.show(jsonHandlerUtils.toDescription(response));
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                ToastUtils.show(R.string.unknown_error);
            }
        }
        );

        requestQueue.add(stringRequest);
    }

}
