/*
 * Searches FM content by keyword and keeps a stored keyword history, both shown in one
 * RecyclerView. The toolbar's search action, or a tap on a history row, records the keyword in
 * history, clears the previous results and sends one Volley request. A successful response fills
 * the mixture list held by fmSearchManage and swaps the RecyclerView from the history adapter to
 * the results adapter. Result rows then open the music player, an external video player or a
 * picture book page, depending on their type. History, kept newest first and trimmed to
 * MAX_HISTORY entries, is re-read from storage after each change.
 */
package com.galdavik.mychild.fragment.fm;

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
import com.luck.picture.lib.PictureSelector;
import com.galdavik.lib.base.BaseMvpFragment;
import com.galdavik.lib.base.BaseMyQuickAdapter;
import com.galdavik.lib.base.BaseViewHolder;
import com.galdavik.lib.bean.FMSearchBean;
import com.galdavik.lib.bean.TemporaryMusicBean;
import com.galdavik.lib.manage.FMSearchManage;
import com.galdavik.lib.request.HttpClient;
import com.galdavik.lib.util.ActivityGoUtils;
import com.galdavik.lib.util.ToastUtils;
import com.galdavik.lib.volley.MyRequest;
import com.galdavik.mychild.R;
import com.galdavik.mychild.activity.MusicPlayActive;
import com.galdavik.mychild.activity.PictureBookDescActive;
import com.galdavik.mychild.db.entity.FMSearchHistory;
import com.galdavik.mychild.db.operation.FMSearchHistoryOperation;
import com.galdavik.mychild.music.service.AudioPlayer;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FMSearchFragment extends BaseMvpFragment implements View.OnClickListener, TextView.OnEditorActionListener {

    public static final String TAG = "FMSearchFragment";

    private EditText edit_search;
    private TextView tv_cancel;
    private ImageButton ib_delete;

    private RecyclerView recyclerView;
    private SearchHistoryAdapter searchHistoryAdapter;
    private SearchAdapter searchAdapter;

    private FMSearchManage fmSearchManage;

    private TextView tv_tips;
    private Button button;

    /**
     * Keyword of the current search. It is set by the editor action or a history tap, then read by
     * searchHistory, Joining and searchData in that order.
     */
    private String mKeyWord = "";

    /**
     * The same list object is handed to SearchHistoryAdapter, and the code only clears, refills or
     * removes from it, never reassigns it.
     */
    private List<FMSearchHistory> fmSearchHistoryList = new ArrayList<>();

    /**
     * Created lazily by the first searchData call; stopped in onDestroy.
     */
    private RequestQueue mQueue;

    /**
     * Most keywords kept in stored history after a search is recorded.
     */
    private final int MAX_HISTORY = 10;

    public static FMSearchFragment newInstance() {

        Bundle args = new Bundle();

        FMSearchFragment fragment = new FMSearchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onPause() {
        setLeancloudPageName("FM搜索");
        super.onPause();
    }

    @Override
    public void onResume() {
        setLeancloudPageName("FM搜索");
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Stops the queue's dispatchers when the fragment is destroyed; the queue is null if no
        // search was ever sent.
        if (mQueue != null) {
            mQueue.stop();
        }
        super.onDestroy();
    }

    @Override
    public boolean showToolBar() {
        return true;
    }

    @Override
    public int getToolBarResId() {
        return R.layout.layout_search_toolbar;
    }

    @Override
    public void initPresenter() {

    }

    @Override
    protected void immersionInit() {

    }

    @Override
    protected void getBundleExtras(Bundle extras) {

    }

    @Override
    protected int getLayoutRes() {
        return R.layout.ac_fm_search;
    }

    @Override
    protected void initView(View view) {
        fmSearchManage = new FMSearchManage();

        recyclerView = view.findViewById(R.id.recyclerView);

        tv_tips = view.findViewById(R.id.tv_tips);
        button = view.findViewById(R.id.button);

        button.setOnClickListener(this);
    }

    @Override
    protected void initLogic() {
        // Starts in history mode; searchData later relabels the same heading and button for
        // results mode.
        historyData();
        tv_tips.setText("历史搜索");
        button.setText("清除搜索记录");
        initSearchHistoryAdapter();
    }

    @Override
    public void initToolBar() {
        super.initToolBar();
        edit_search = getToolbar().findViewById(R.id.edit_search);
        tv_cancel = getToolbar().findViewById(R.id.tv_cancel);
        ib_delete = getToolbar().findViewById(R.id.ib_delete);

        edit_search.setOnEditorActionListener(this);

        // Cancel closes the host activity rather than just this fragment.
        tv_cancel.setOnClickListener(view -> _mActivity.finish());
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {

            InputMethodManager imm = (InputMethodManager) edit_search.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(_mActivity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

            // Trimming makes input of only spaces count as empty, which shows a hint and sends no
            // request.
            mKeyWord = edit_search.getText().toString().trim();

            if (mKeyWord.equals("")) {
                //用户没有输入关键字
                ToastUtils.show(R.string.input_tips);
                return true;
            } else {
                // The keyword is recorded before the request is sent, so it stays in history even
                // if the request fails. Old results are cleared and redrawn first so they don't
                // show while the new request runs.
                searchHistory();
                //清空list
                fmSearchManage.getMixtureList().clear();
                // searchAdapter stays null until the first successful response calls initAdapter.
                if (searchAdapter != null) {
                    searchAdapter.notifyDataSetChanged();
                }
                searchData();
                return true;
            }
        }
        return false;
    }

    /**
     * 搜索历史
     */
    private void searchHistory() {
        // Deleting any existing row for the same keyword before adding leaves exactly one entry
        // for it, freshly added, instead of a duplicate.
        FMSearchHistory search = FMSearchHistoryOperation.getData(mKeyWord);
        if (search != null) {
            //如果有记录有则先删除
            FMSearchHistoryOperation.deleteData(search);
        }
        //无论有无都添加
        FMSearchHistoryOperation.addData(Joining());
        // Trimming walks a fresh read of the stored keywords loaded through historyData. With 13
        // loaded entries, indices 10 to 12 are deleted from storage.
        fmSearchHistoryList.clear();
        historyData();
        // The count is read from storage, not from the list. Only indices 0 to 9 of the
        // newest-first list survive.
        if (FMSearchHistoryOperation.count() > MAX_HISTORY) {
            for (int i = 0; i < fmSearchHistoryList.size(); i++) {
                if (i >= MAX_HISTORY) {
                    FMSearchHistoryOperation.deleteData(fmSearchHistoryList.get(i));
                }
            }
            // Reloads so the displayed list matches storage after the deletions.
            fmSearchHistoryList.clear();
            historyData();
        }
        // This only notifies the history adapter. If the RecyclerView already shows search
        // results, the history changes are not visible.
        initSearchHistoryAdapter();
    }

    /**
     * 构建
     */
    private FMSearchHistory Joining() {
        // The new entity carries only the keyword; storage fills in the rest.
        FMSearchHistory search = new FMSearchHistory();
        search.setKeyword(mKeyWord);
        return search;
    }

    private void initAdapter() {
        // The first call replaces the layout manager and swaps the RecyclerView from the history
        // adapter to the results adapter. The divider is added only if no history adapter ever
        // added one, otherwise two dividers would be drawn. Later calls just refresh the results.
        if (searchAdapter == null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(_mActivity));
            if (searchHistoryAdapter == null) {
                recyclerView.addItemDecoration(new DividerItemDecoration(_mActivity, DividerItemDecoration.VERTICAL));
            }
            searchAdapter = new SearchAdapter(initItemLayout(), fmSearchManage.getMixtureList());
            recyclerView.setAdapter(searchAdapter);
        } else {
            searchAdapter.notifyDataSetChanged();
        }
    }

    private void initSearchHistoryAdapter() {
        // The first call sets up the RecyclerView with the divider and attaches the history
        // adapter; later calls only notify it.
        if (searchHistoryAdapter == null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(_mActivity));
            recyclerView.addItemDecoration(new DividerItemDecoration(_mActivity, DividerItemDecoration.VERTICAL));
            searchHistoryAdapter = new SearchHistoryAdapter(initItemLayout(), fmSearchHistoryList);
            recyclerView.setAdapter(searchHistoryAdapter);
        } else {
            searchHistoryAdapter.notifyDataSetChanged();
        }
    }

    @LayoutRes
    private int initItemLayout() {
        return (R.layout.item_fm_search);
    }

    /**
     * Appends without clearing, so callers clear the list first (searchHistory does, and initLogic
     * starts empty). Reversing the whole list would otherwise also flip entries already present.
     */
    private void historyData() {
        fmSearchHistoryList.addAll(FMSearchHistoryOperation.getListData());
        Collections.reverse(fmSearchHistoryList);
    }

    private void searchData() {
        // Every exit path below, including the JSON error, a non-200 result and a network error,
        // dismisses this dialog.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", "fmSearch");
            jsonObject.put("keyword", mKeyWord);
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtils.show(R.string.unknown_error);
            progressDialog.dismiss();
            return;
        }
        if (mQueue == null) {
            mQueue = Volley.newRequestQueue(_mActivity);
        }
        String url = "http://mychild.example/?version=v2&param=" + HttpClient.getUrlWithV2(jsonObject);
        Log.e(TAG, "url=" + url);
        final MyRequest myRequest = new MyRequest(url,
                response -> {
                    Log.e(TAG, "response=" + response);
                    // A result code of 200 means success. The result object is parsed into
                    // FMSearchBean and handed to fmSearchManage, and the mixture list checked next
                    // is read back from the manager.
                    if (jsonHandlerUtils.getResultCode(response) == 200) {
                        Type typeList = new TypeToken<FMSearchBean>() {
                        }.getType();
                        FMSearchBean fmSearchBean = gson.fromJson(jsonHandlerUtils.toJsonObjectResult(response).toString(), typeList);
                        fmSearchManage.setFmSearchBean(fmSearchBean);

                        if (fmSearchManage.getMixtureList().size() < 1) {
                            //当信息为空
                            ToastUtils.show(R.string.not_search_tips);
                        }

                        // In results mode the clear-history button becomes a non-clickable end
                        // marker, so onClick can no longer clear history from it.
                        tv_tips.setText("搜索匹配");
                        button.setText("- 没有更多 -");
                        button.setClickable(false);

                        initAdapter();
                        progressDialog.dismiss();
                    } else {
                        ToastUtils.show(jsonHandlerUtils.toDescription(response));
                        progressDialog.dismiss();
                    }

                },
                error -> {
                    ToastUtils.show(R.string.unknown_error);
                    progressDialog.dismiss();
                }
        );
        mQueue.add(myRequest);
    }

    /**
     * Rows of stored keywords, each with a delete button.
     */
    class SearchHistoryAdapter extends BaseMyQuickAdapter<FMSearchHistory, BaseViewHolder> {

        public SearchHistoryAdapter(@LayoutRes int layoutResId, @Nullable List<FMSearchHistory> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, final FMSearchHistory item, int position) {
            helper.setGone(R.id.ib_delete, true);
            // The row position at bind time is stored as a tag. The delete handler looks up the
            // item's current index to remove the matching list entry.
            helper.setTag(R.id.ib_delete, position);
            helper.setText(R.id.tv_name, item.getKeyword());
            // Tapping a history row re-runs the search with its stored keyword. It does not put
            // that keyword into the edit field, and it moves the keyword to the top of history.
            helper.getConvertView().setOnClickListener(view -> {
                mKeyWord = item.getKeyword();
                searchHistory();
                //清空list
                fmSearchManage.getMixtureList().clear();
                searchData();
            });
            helper.setOnClickListener(R.id.ib_delete, view -> {
                // The index is looked up at click time because rows above may have been removed
                // since this row was bound.
                int post = fmSearchHistoryList.indexOf(item);
                FMSearchHistoryOperation.deleteData(item);
                fmSearchHistoryList.remove(post);
                searchHistoryAdapter.notifyItemRemoved(post);
            });
        }

    }

    @Override
    public void onClick(View v) {
        // Only the clear button is handled; it wipes stored history and empties the shown list.
        switch (v.getId()) {
            case R.id.button:
                //删除搜索记录
                FMSearchHistoryOperation.deleteListData();
                fmSearchHistoryList.clear();
                initSearchHistoryAdapter();
                break;
        }
    }

    /**
     * Rows of search results. A click dispatches on the item's type.
     */
    class SearchAdapter extends BaseMyQuickAdapter<FMSearchBean.Mixture, BaseViewHolder> {

        public SearchAdapter(@LayoutRes int layoutResId, @Nullable List<FMSearchBean.Mixture> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, final FMSearchBean.Mixture item, int position) {
            helper.setText(R.id.tv_name, item.getName());
            helper.getConvertView().setOnClickListener(view -> {
                // An is_listen value of "0" blocks every type and only shows the paid-content
                // hint.
                if (item.getIs_listen().equals("0")) {
                    //该音乐收费
                    ToastUtils.show(R.string.tips_pay_music);
                } else {
                    switch (item.getType()) {
                        case 1:
                            // Playback is started only if nothing is playing or a different id is
                            // playing. Tapping the track already playing just reopens the player
                            // without restarting it.
                            if (AudioPlayer.get().getPlayMusic() == null ||
                                    !AudioPlayer.get().getPlayMusic().getId().equals(item.getId())) {
                                AudioPlayer.get().addAndPlay(addTemporaryMusicBean(item));
                            }
                            ActivityGoUtils.getInstance().readyGo((Activity) mContext, MusicPlayActive.class);
                            break;
                        case 2:
                            // Type 2 plays the resource path in an external video player; type 3
                            // opens the picture book page with the item id as "book_id". Other
                            // types do nothing.
                            PictureSelector.create((Activity) mContext).externalPictureVideo(item.getResource_path());
                            break;
                        case 3:
                            Bundle bundle = new Bundle();
                            bundle.putString("book_id", item.getId());
                            ActivityGoUtils.getInstance().readyGo(_mActivity, PictureBookDescActive.class, bundle);
                            break;
                    }
                }
            });
        }

        /**
         * Copies the result's id, name, resource path, image path and listen flag into the bean
         * that AudioPlayer queues.
         */
        private TemporaryMusicBean addTemporaryMusicBean(FMSearchBean.Mixture item) {
            TemporaryMusicBean temporaryMusicBean = new TemporaryMusicBean();
            temporaryMusicBean.setId(item.getId());
            temporaryMusicBean.setName(item.getName());
            temporaryMusicBean.setMusic_path(item.getResource_path());
            temporaryMusicBean.setImage_path(item.getImage_path());
            temporaryMusicBean.setIs_listen(item.getIs_listen());
            return temporaryMusicBean;
        }

    }

}
