/*
 * Search screen for MyLife content. A keyword typed in the toolbar box is saved to the local
 * search history and sent as a myLifeSearch request, and the results replace the history in the
 * same RecyclerView. On open, initLogic loads the stored history into fmSearchHistoryList, newest
 * first, and shows it through SearchHistoryAdapter, whose rows either rerun a search or delete one
 * record. searchHistory trims the stored history once it exceeds MAX_HISTORY. Tapping a result
 * either shows a pay tip or opens a story, an activity or the music player, depending on its type.
 */
package com.galdavik.mychild.fragment.home;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.gson.reflect.TypeToken;
import com.galdavik.lib.base.BaseMvpFragment;
import com.galdavik.lib.base.BaseMyQuickAdapter;
import com.galdavik.lib.base.BaseViewHolder;
import com.galdavik.lib.bean.MyLifeSearchBean;
import com.galdavik.lib.bean.TemporaryMusicBean;
import com.galdavik.lib.manage.MyLifeSearchManager;
import com.galdavik.lib.request.HttpClient;
import com.galdavik.lib.util.ActivityGoUtils;
import com.galdavik.lib.util.ToastUtils;
import com.galdavik.lib.volley.MyRequest;
import com.galdavik.mychild.R;
import com.galdavik.mychild.activity.MusicPlayActive;
import com.galdavik.mychild.activity.home.ActiveDetailActivity;
import com.galdavik.mychild.activity.home.StoryGradeActivity;
import com.galdavik.mychild.db.entity.FMSearchHistory;
import com.galdavik.mychild.db.operation.FMSearchHistoryOperation;
import com.galdavik.mychild.music.service.AudioPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

//MyLife搜索页面
public class MyLifeSearchFragment extends BaseMvpFragment implements TextView.OnEditorActionListener, View.OnClickListener {
    public static final String TAG = "MyLifeSearchFragment";
    private RecyclerView recyclerView;
    private EditText edit_search;
    private Button button;
    private ImageButton ib_delete;
    private TextView tv_cancel;
    private TextView tv_tips;
    /**
     * Keyword of the current search. It is set from the edit box or a tapped history row before
     * searchHistory and searchData read it.
     */
    private String mKeyWord = "";
    private SearchAdapter searchAdapter;
    private SearchHistoryAdapter searchHistoryAdapter;
    private MyLifeSearchManager fmSearchManage;
    /**
     * In-memory copy of the stored history, newest first. SearchHistoryAdapter holds this same
     * object, so it is cleared and changed in place rather than replaced.
     */
    private List<FMSearchHistory> fmSearchHistoryList = new ArrayList<>();
    //最大搜索记录数量
    private final int MAX_HISTORY = 10;
    private RequestQueue requestQueue;

    public static MyLifeSearchFragment newInstance() {
        Bundle args = new Bundle();
        MyLifeSearchFragment fragment = new MyLifeSearchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onPause() {
        this.setLeancloudPageName("MyLife搜索");
        super.onPause();
    }

    @Override
    public void onResume() {
        this.setLeancloudPageName("MyLife搜索");
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Pending requests stop before the base class tears down. Nulling the queue lets
        // searchData create a new one if it is called again.
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroy();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.ac_fm_search;
    }

    @Override
    protected void getBundleExtras(Bundle extras) {

    }

    @Override
    protected void initView(View view) {
        fmSearchManage = new MyLifeSearchManager();
        recyclerView = view.findViewById(R.id.recyclerView);
        tv_tips = (TextView) view.findViewById(R.id.tv_tips);
        button = (Button) view.findViewById(R.id.button);
        button.setOnClickListener(this);
    }

    @Override
    protected void initLogic() {
        // History must be loaded before the adapter is built, because the adapter takes this list
        // as its data.
        historyData();
        tv_tips.setText("历史搜索");
        button.setText("清除搜索记录");
        initSearchHistoryAdapter();
    }

    @Override
    protected void immersionInit() {
    }

    @Override
    public void initPresenter() {

    }

    @Override
    public int getToolBarResId() {
        return R.layout.layout_search_toolbar;
    }

    @Override
    public boolean showToolBar() {
        return true;
    }

    @Override
    public void initToolBar() {
        super.initToolBar();
        edit_search = (EditText) getToolbar().findViewById(R.id.edit_search);
        tv_cancel = (TextView) getToolbar().findViewById(R.id.tv_cancel);
        ib_delete = (ImageButton) getToolbar().findViewById(R.id.ib_delete);
        edit_search.setHint("搜索活动/故事名称");
        edit_search.setOnEditorActionListener(this);
        tv_cancel.setOnClickListener(v -> _mActivity.finish());
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the keyboard's search action is handled and consumed. Any other action returns
        // false for default handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            //隐藏键盘
            InputMethodManager imm = (InputMethodManager) edit_search.getContext().getSystemService(Context.
                    INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(_mActivity.getCurrentFocus().getWindowToken(), InputMethodManager.
                    HIDE_NOT_ALWAYS);
            mKeyWord = edit_search.getText().toString().trim();
            // A blank or whitespace-only entry trims to "" and only shows a tip. No history is
            // written and no request is sent.
            if (mKeyWord.equals("")) {
                ToastUtils.show(R.string.input_tips);
            } else {
                //搜索记录
                searchHistory();
                // The manager's result list is emptied before each new request; the history-row
                // tap below does the same.
                fmSearchManage.getMixtureList().clear();
                searchData();
            }
            return true;
        }
        return false;
    }

    //搜索记录
    private void searchHistory() {
        // Deleting any existing record for the keyword and then adding a new one moves that
        // keyword to the newest position instead of storing it twice.
        FMSearchHistory fmSearchHistory = FMSearchHistoryOperation.getData(mKeyWord);
        if (fmSearchHistory != null) {
            FMSearchHistoryOperation.deleteData(fmSearchHistory);
        }
        FMSearchHistoryOperation.addData(Joining());
        // Once the stored count exceeds MAX_HISTORY (10), records at index 10 and above in
        // fmSearchHistoryList, newest first, are deleted. With 12 entries stored, the two oldest go.
        long count = FMSearchHistoryOperation.count();
        if (count > MAX_HISTORY) {
            // the list read when the screen opened lacks the keywords searched since
            fmSearchHistoryList.clear();
            historyData();
            for (int i = 0; i < fmSearchHistoryList.size(); i++) {
                if (i >= MAX_HISTORY) {
                    FMSearchHistoryOperation.deleteData(fmSearchHistoryList.get(i));
                }
            }
        }
    }

    //拼接搜索记录数据
    private FMSearchHistory Joining() {
        // Builds a record with only the keyword set.
        FMSearchHistory fmSearchHistory = new FMSearchHistory();
        fmSearchHistory.setKeyword(mKeyWord);
        return fmSearchHistory;
    }

    private void initAdapter() {
        if (searchAdapter == null) {
            // Both adapters share this RecyclerView. A divider is added only once, when the first
            // adapter is created. Setting an adapter replaces whichever one was attached.
            recyclerView.setLayoutManager(new LinearLayoutManager(_mActivity));
            if (searchHistoryAdapter == null) {
                recyclerView.addItemDecoration(new DividerItemDecoration(_mActivity, DividerItemDecoration.VERTICAL));
            }
            // Once created, this adapter is only notified on later searches. It shows whatever the
            // list passed here holds at that time.
            searchAdapter = new SearchAdapter(initItemLayout(), fmSearchManage.getMixtureList());
            recyclerView.setAdapter(searchAdapter);
        } else {
            searchAdapter.notifyDataSetChanged();
        }
    }


    private void initSearchHistoryAdapter() {
        // This runs both on open and after clearing. On the second call it only notifies, since
        // the list was cleared in place.
        if (searchHistoryAdapter == null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(_mActivity));
            // Adds the divider when history is shown first. initAdapter checks
            // searchHistoryAdapter so that a second divider is not added.
            recyclerView.addItemDecoration(new DividerItemDecoration(_mActivity, DividerItemDecoration.VERTICAL));
            searchHistoryAdapter = new SearchHistoryAdapter(initItemLayout(), fmSearchHistoryList);
            recyclerView.setAdapter(searchHistoryAdapter);
        } else {
            searchHistoryAdapter.notifyDataSetChanged();
        }
    }

    //取出搜索历史记录
    private void historyData() {
        // This appends rather than replaces, so a caller reloading the list clears it first, as
        // searchHistory does. Reversing puts the last stored record at index 0.
        fmSearchHistoryList.addAll(FMSearchHistoryOperation.getListData());
        Collections.reverse(fmSearchHistoryList);
    }

    //获取搜索结果
    private void searchData() {
        // The dialog is shown before the request is built, so every exit below dismisses it,
        // including the JSON failure.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", "myLifeSearch");
            jsonObject.put("keyword", mKeyWord);
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtils.show(R.string.unknown_error);
            progressDialog.dismiss();
            return;
        }
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(_mActivity);
        }

        String url = "http://app-api.example/?version=v2&param=" + HttpClient.getUrlWithV2(jsonObject);
        Log.e(TAG, "url=" + url);

        MyRequest jsonObjectRequest = new MyRequest(url,
                response -> {
                    Log.e(TAG, "response=" + response);
                    int resultCode = jsonHandlerUtils.getResultCode(response);
                    // Only result code 200 is parsed. Any other code shows the server's
                    // description.
                    if (resultCode == 200) {
                        JSONObject jsonObject2 = jsonHandlerUtils.toJsonObjectResult(response);
                        MyLifeSearchBean myLifeSearchBean = gson.fromJson(jsonObject2.toString(), new TypeToken<MyLifeSearchBean>() {
                        }.getType());
                        // The parsed bean goes into the manager, and its mixture list is what the
                        // size check and the adapter read.
                        fmSearchManage.setMyLifeSearchBean(myLifeSearchBean);
                        // An empty result still switches to the results adapter, so the list shows
                        // no rows after the tip.
                        if (fmSearchManage.getMixtureList().size() < 1) {
                            ToastUtils.show(R.string.not_search_tips);
                        }
                        // The header and button switch from history mode to results mode. The
                        // button becomes an unclickable footer, so it no longer clears history
                        // while results are shown.
                        tv_tips.setText("搜索匹配");
                        button.setText("- 没有更多 -");
                        button.setClickable(false);
                        initAdapter();
                        progressDialog.dismiss();
                    } else {
                        String description = jsonHandlerUtils.toDescription(response);
                        ToastUtils.show(description);
                        progressDialog.dismiss();
                    }
                },
                error -> {
                    ToastUtils.show(R.string.unknown_error);
                    progressDialog.dismiss();
                }
        );
        requestQueue.add(jsonObjectRequest);
    }

    @Override
    public void onClick(View v) {
        // Only the clear button is handled. The database is emptied first, then the list is
        // cleared in place because the adapter holds the same object, and the adapter is notified.
        switch (v.getId()) {
            case R.id.button:
                FMSearchHistoryOperation.deleteListData();
                fmSearchHistoryList.clear();
                initSearchHistoryAdapter();
                break;
            default:
                break;
        }
    }

    class SearchAdapter extends BaseMyQuickAdapter<MyLifeSearchBean.Mixture, BaseViewHolder> {

        public SearchAdapter(@LayoutRes int layoutResId, @Nullable List<MyLifeSearchBean.Mixture> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, final MyLifeSearchBean.Mixture item, int position) {
            helper.setText(R.id.tv_name, item.getName());
            helper.getConvertView().setOnClickListener(v -> {
                // An is_listen of "0" stops every type at the pay tip, before any navigation.
                if (item.getIs_listen().equals("0")) {
                    ToastUtils.show(R.string.tips_pay_music);
                } else {
                    // Type 1 opens story details with storyId, type 2 opens activity details with
                    // activityId, and type 3 opens the player. Any other type does nothing.
                    switch (item.getType()) {
                        case 1:
                            //跳转到故事详情
                            Bundle storyBundle = new Bundle();
                            storyBundle.putString("storyId", item.getId());
                            ActivityGoUtils.getInstance().readyGo((Activity) mContext, StoryGradeActivity.class, storyBundle);
                            break;
                        case 2:
                            //跳转到活动详情
                            Bundle activityBundle = new Bundle();
                            activityBundle.putString("activityId", item.getId());
                            ActivityGoUtils.getInstance().readyGo((Activity) mContext, ActiveDetailActivity.class, activityBundle);
                            break;
                        case 3:
                            //修改到播放器
                            if (AudioPlayer.get().getPlayMusic() == null || !AudioPlayer.get().getPlayMusic().getResource_music_id().equals(item.getResource_music_id())) {
                                TemporaryMusicBean temporaryMusicBean = new TemporaryMusicBean();
                                temporaryMusicBean.setId(item.getId());
                                temporaryMusicBean.setResource_music_id(item.getResource_music_id());
                                temporaryMusicBean.setName(item.getName());
                                temporaryMusicBean.setMusic_path(item.getMusic_path());
                                temporaryMusicBean.setCover_path(item.getCover_path());
                                temporaryMusicBean.setIs_sheet(item.getIs_sheet());
                                temporaryMusicBean.setPlay_number(item.getPlay_number());
                                AudioPlayer.get().addAndPlay(temporaryMusicBean);
                            }
                            // The player screen opens whether or not playback was replaced.
                            ActivityGoUtils.getInstance().readyGo(_mActivity, MusicPlayActive.class);
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }

    class SearchHistoryAdapter extends BaseMyQuickAdapter<FMSearchHistory, BaseViewHolder> {

        public SearchHistoryAdapter(@LayoutRes int layoutResId, @Nullable List<FMSearchHistory> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, final FMSearchHistory item, int position) {
            helper.setGone(R.id.ib_delete, true);
            // The delete handler below finds the row by its item, not by this tag.
            helper.setTag(R.id.ib_delete, position);
            helper.setText(R.id.tv_name, item.getKeyword());
            //搜索条目的监听事件
            helper.getConvertView().setOnClickListener(v -> {
                // Tapping a history row runs the same steps as the search key: it records the
                // keyword as newest, clears the results and sends the request.
                mKeyWord = item.getKeyword();
                searchHistory();
                fmSearchManage.getMixtureList().clear();
                searchData();
            });
            //删除搜索记录
            helper.setOnClickListener(R.id.ib_delete, v -> {
                // the bound position goes stale once earlier rows are removed, so look the item up
                int position1 = fmSearchHistoryList.indexOf(item);
                // The stored record is deleted even when the item is no longer in the list. The
                // list and adapter change only when the item is found.
                FMSearchHistoryOperation.deleteData(item);
                if (position1 < 0) {
                    return;
                }
                fmSearchHistoryList.remove(position1);
                searchHistoryAdapter.notifyItemRemoved(position1);
            });
        }
    }

    @LayoutRes
    private int initItemLayout() {
        // Both adapters inflate this same row layout.
        return R.layout.item_fm_search;
    }

}
