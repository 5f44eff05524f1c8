/*
 * Provides a search screen that first lists stored past keywords and, after a search, lists mixed
 * results fetched from the server in the same RecyclerView. A keyword comes either from the
 * keyboard's search action or from a tapped history row, and is stored in mKeyWord. It is then
 * moved to the front of the local history, which is capped at MAX_HISTORY, and sent as a
 * myLifeSearch request whose parsed result is held by MyLifeSearchManager and shown through
 * SearchAdapter. Tapping a result first runs a checkToken request, which leads to a purchase
 * dialog, the login screen, an email-binding dialog or jump. Both network calls share one lazily
 * created Volley queue that is stopped in onDestroy.
 */
package com.galdavik.mychild_tw.fragment.home;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.gson.reflect.TypeToken;
import com.galdavik.lib.base.BaseMvpFragment;
import com.galdavik.lib.base.BaseMyQuickAdapter;
import com.galdavik.lib.base.BaseViewHolder;
import com.galdavik.lib.bean.MyLifeSearchBean;
import com.galdavik.lib.bean.TemporaryMusicBean;
import com.galdavik.lib.dialog.BuyDialog;
import com.galdavik.lib.manage.MyLifeSearchManager;
import com.galdavik.lib.manage.UserManage;
import com.galdavik.lib.request.HttpClient;
import com.galdavik.lib.sp.Prefs;
import com.galdavik.lib.sp.key_string.UserKey;
import com.galdavik.lib.util.ActivityGoUtils;
import com.galdavik.lib.util.ToastUtils;
import com.galdavik.lib.volley.MyRequest;
import com.galdavik.mychild_tw.R;
import com.galdavik.mychild_tw.activity.LoginActive;
import com.galdavik.mychild_tw.activity.MyBuyActive;
import com.galdavik.mychild_tw.activity.MusicPlayActive;
import com.galdavik.mychild_tw.activity.home.ActiveDetailActivity;
import com.galdavik.mychild_tw.activity.home.StoryGradeActivity;
import com.galdavik.mychild_tw.activity.me.SelectEmailTypeActivity;
import com.galdavik.mychild_tw.db.entity.FMSearchHistory;
import com.galdavik.mychild_tw.db.operation.FMSearchHistoryOperation;
import com.galdavik.mychild_tw.dialog.BindEmailDialog;
import com.galdavik.mychild_tw.music.service.AudioPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the editor-action listener for the search field and the click listener for the bottom
 * button, whose role changes from clearing history to a passive label once results are shown.
 */
public class MyLifeSearchFragment extends BaseMvpFragment implements TextView.OnEditorActionListener,View.OnClickListener {
    private RecyclerView recyclerView;
    private SearchAdapter searchAdapter;
    private SearchHistoryAdapter searchHistoryAdapter;
    private EditText edit_search;
    private TextView tv_cancel;
    private TextView tv_tips;

    private Button button;
    private ImageButton ib_delete;
    private MyLifeSearchManager fmSearchManage;
    private BuyDialog buyDialog;
    /**
     * Keyword of the current search, written by the search field and by taps on history rows, then
     * read by searchHistory, Joining and searchData, so it must be set before those are called.
     */
    private String mKeyWord = "";
    public static final String TAG = "MyLifeSearchFragment";

    /**
     * In-memory copy of the stored history in reversed storage order; the history adapter is given
     * this same list object, so it is cleared and refilled in place and never reassigned.
     */
    private List<FMSearchHistory> fmSearchHistoryList = new ArrayList<>();
    private final int MAX_HISTORY = 10;//最大历史记录数
    private RequestQueue requestQueue;

    /**
     * Passes an empty argument bundle; getBundleExtras reads nothing from it.
     */
    public static MyLifeSearchFragment newInstance() {
        Bundle bundle = new Bundle();
        MyLifeSearchFragment fragment = new MyLifeSearchFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void getBundleExtras(Bundle bundle) {
    }




    @Override
    protected int getLayoutRes() {
        return R.layout.ac_fm_search;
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
    protected void immersionInit() {

    }

    @Override
    public void initPresenter() {

    }

    /**
     * Pause and resume both set the same page name before delegating to the base class.
     */
    public void onPause() {
        setLeancloudPageName("MyLife搜索");
        super.onPause();
    }

    public void onResume() {
        setLeancloudPageName("MyLife搜索");
        super.onResume();
    }

    /**
     * Stops the shared queue and drops the reference, so a later getRequestQueue call would build
     * a new queue.
     */
    @Override
    public void onDestroy() {
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroy();
    }

    /**
     * Creates the Volley queue on first use and reuses it for both searchData and checkToken
     * requests.
     */
    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(_mActivity);
        }
        return requestQueue;
    }
    @Override
    protected void initView(View view) {
        // The manager is created before any search so that searchData and the result adapter can
        // share its mixture list.
        fmSearchManage = new MyLifeSearchManager();
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        tv_tips = (TextView) view.findViewById(R.id.tv_tips);

        button = (Button) view.findViewById(R.id.button);
        button.setOnClickListener(this);


    }

    @Override
    protected void initLogic() {
        // Stored history is loaded into the list before the adapter is bound, so the first screen
        // shows past keywords under the history heading, with the button set to clear them.
        historyData();

        tv_tips.setText("历史搜索");
        button.setText("清除搜索记录");
        initSearchHistoryAdapter();
    }

    @Override
    public void initToolBar() {
       super.initToolBar();
        edit_search = (EditText)getToolbar().findViewById(R.id.edit_search);
        tv_cancel = (TextView)getToolbar().findViewById(R.id.tv_cancel);
        ib_delete = (ImageButton) getToolbar().findViewById(R.id.ib_delete);

        edit_search.setHint("搜索活动/故事名称");
        edit_search.setOnEditorActionListener(this);
        // Cancel finishes the hosting activity rather than only this fragment.
        tv_cancel.setOnClickListener(view -> {
            _mActivity.finish();
        });

    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // Only the keyboard's search action is handled; returning false for other actions leaves
        // them to default handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            //隐藏软键盘
            InputMethodManager imm = (InputMethodManager) edit_search.getContext().getSystemService(_mActivity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(_mActivity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            mKeyWord = edit_search.getText().toString().trim();
            // Because the text is trimmed first, input made only of spaces counts as empty and
            // shows the input tip without sending a request.
            if (mKeyWord.equals("")){
                ToastUtils.show(R.string.input_tips);
                return true;
            }
            // The keyword is saved to history before the request is sent, and the previous results
            // in the manager's list are cleared before the new request starts.
            searchHistory();
            fmSearchManage.getMixtureList().clear();
            searchData();
            return true;
        }
        return false;
    }



    /**
     * 保存搜索记录
     */
    private void searchHistory() {
        //确保列表不存在重复key
        FMSearchHistory data = FMSearchHistoryOperation.getData(mKeyWord);
        // Deleting the old record and then adding a fresh one moves a repeated keyword to the new
        // position instead of storing it twice.
        if (data != null) {
            FMSearchHistoryOperation.deleteData(data);
        }
        //添加数据
        FMSearchHistoryOperation.addData(Joining());
        // The list is cleared before historyData because historyData appends; without the clear
        // every stored record would appear twice.
        fmSearchHistoryList.clear();
        historyData();

        // Example: with 11 stored keywords the reloaded list has indexes 0 to 10, so only index
        // 10, the last item after reversal, is deleted from the database and cut from the list,
        // leaving 10.
        if (FMSearchHistoryOperation.count() > MAX_HISTORY) {
            for (int i = 0; i < fmSearchHistoryList.size(); i++) {
                if (i >= MAX_HISTORY) {
                    FMSearchHistoryOperation.deleteData(fmSearchHistoryList.get(i));
                }
            }
            fmSearchHistoryList.subList(MAX_HISTORY, fmSearchHistoryList.size()).clear();
        }
        initSearchHistoryAdapter();

    }

    /**
     * Builds an unsaved history record that holds only the current keyword; searchHistory passes
     * it to addData.
     */
    private FMSearchHistory Joining() {
        FMSearchHistory fmSearchHistory = new FMSearchHistory();
        fmSearchHistory.setKeyword(mKeyWord);
        return fmSearchHistory;
    }




    /**
     * On the first search this sets up the layout manager and divider and binds SearchAdapter to
     * the manager's mixture list; later searches only notify the existing adapter.
     */
    private void initAdapter() {
        if (searchAdapter == null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(_mActivity));
            recyclerView.addItemDecoration(new DividerItemDecoration(_mActivity, DividerItemDecoration.VERTICAL));
            searchAdapter = new SearchAdapter(initItemLayout(), fmSearchManage.getMixtureList());
            recyclerView.setAdapter(searchAdapter);
        } else {
            searchAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Uses the same create-once pattern for history: after the first call it only notifies, so
     * callers must update fmSearchHistoryList beforehand.
     */
    private void initSearchHistoryAdapter() {
        if (searchHistoryAdapter == null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(_mActivity));
            recyclerView.addItemDecoration(new DividerItemDecoration(_mActivity, DividerItemDecoration.VERTICAL));
            searchHistoryAdapter = new SearchHistoryAdapter(initItemLayout(), fmSearchHistoryList);
            recyclerView.setAdapter(searchHistoryAdapter);
        } else {
            searchHistoryAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Appends rather than replaces, so callers clear the list first when reloading; the whole list
     * is reversed after the records are added.
     */
    private void historyData() {
        fmSearchHistoryList.addAll(FMSearchHistoryOperation.getListData());
        Collections.reverse(fmSearchHistoryList);//历史记录反转
    }

    class SearchHistoryAdapter extends BaseMyQuickAdapter<FMSearchHistory, BaseViewHolder> {

        public SearchHistoryAdapter(int layoutResId, List<FMSearchHistory> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, FMSearchHistory item, int position) {
            helper.setGone(R.id.ib_delete,true);
            helper.setTag(R.id.ib_delete,position);
            helper.setText(R.id.tv_name,item.getKeyword());
            // Tapping a history row repeats the full search flow for that keyword, which also
            // moves it to the front of the history.
            helper.getConvertView().setOnClickListener(view -> {
                mKeyWord = item.getKeyword();
                searchHistory();
                fmSearchManage.getMixtureList().clear();
                searchData();
            });

            helper.setOnClickListener(R.id.ib_delete,view -> {
               // 绑定时的位置在删除其他条目后会过期，按条目重新查找
               int index = fmSearchHistoryList.indexOf(item);
               // The database record is removed even when the item is no longer in the in-memory
               // list; only the list update and its animation depend on finding the item.
               FMSearchHistoryOperation.deleteData(item);
               if (index >= 0) {
                   fmSearchHistoryList.remove(index);
                   searchHistoryAdapter.notifyItemRemoved(index);
               }
            });


        }
    }





    /**
     * Shows server results: each row displays the name plus an icon chosen by type 1, 2 or 3, and
     * hides the icon for any other type.
     */
    class SearchAdapter extends BaseMyQuickAdapter<MyLifeSearchBean.Mixture, BaseViewHolder> {

        public SearchAdapter(int layoutResId, List<MyLifeSearchBean.Mixture> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, MyLifeSearchBean.Mixture item, int position) {
         helper.setText(R.id.tv_name,item.getName());
            ImageView iv = (ImageView) helper.getView(R.id.iv_mark);
            if (item.getType() == 1) {
                iv.setVisibility(View.VISIBLE);
                iv.setImageResource(R.mipmap.icon_story_album);
            } else if (item.getType() == 2) {
                iv.setVisibility(View.VISIBLE);
                iv.setImageResource(R.mipmap.icon_video_play);
            } else if (item.getType() == 3) {
                iv.setVisibility(View.VISIBLE);
                iv.setImageResource(R.mipmap.icon_single_music);
            } else {
                iv.setVisibility(View.GONE);

            }
            // A tap does not open the item directly; checkToken first decides whether to open it
            // or to ask for purchase, login or email binding.
            helper.getConvertView().setOnClickListener(view -> {
                checkToken(item);
            });
        }
    }

    private void searchData() {
        // The progress dialog is shown only if not already visible, and it is dismissed on every
        // outcome: JSON error, server success, server error code or network error.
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
        RequestQueue queue = getRequestQueue();
        // Unlike checkToken, the search parameters pass through getUrlWithV2 before being appended
        // to the base URL.
        String url = HttpClient.HTTPREQUEST + HttpClient.getUrlWithV2(jsonObject);
        Log.e(TAG, "url=" + url);
        MyRequest request = new MyRequest(url, response -> {
            Log.e(TAG, "response=" + response);


            // Only result code 200 is parsed into a bean; any other code shows the server's
            // description text instead.
            if (jsonHandlerUtils.getResultCode(response) == 200) {
                MyLifeSearchBean manage = gson.fromJson(jsonHandlerUtils.toJsonObjectResult(response).toString(), new TypeToken<MyLifeSearchBean>() {
                }.getType());


                fmSearchManage.setMyLifeSearchBean(manage);
                // After the bean is handed to the manager, its mixture list decides whether the
                // empty-results toast appears.
                if (fmSearchManage.getMixtureList().size() < 1) {
                    ToastUtils.show(R.string.not_search_tips);
                }
                tv_tips.setText("搜索结果");
                button.setText("- 没有更多 -");
                // With clicks disabled, the bottom button can no longer clear history while
                // results are shown.
                button.setClickable(false);//不可点击
                initAdapter();
                progressDialog.dismiss();
            } else {
                ToastUtils.show(jsonHandlerUtils.toDescription(response));
                progressDialog.dismiss();
            }


        }, error -> {
            ToastUtils.show(R.string.unknown_error);
            progressDialog.dismiss();

        });

        queue.add(request);
    }

    @Override
    public void onClick(View view) {
        // Only the bottom button is handled: it deletes all stored history and empties the
        // in-memory list, then refreshes the history adapter.
        int i = view.getId();
        if (i == R.id.button) {
            FMSearchHistoryOperation.deleteListData();
            fmSearchHistoryList.clear();
            initSearchHistoryAdapter();
        }
    }

    /**
     * Checks the logged-in user's token with the server before acting on a tapped result; the
     * outcome combines the result code, the EMAIL_BIND preference and the item's is_listen flag.
     */
    private void checkToken(MyLifeSearchBean.Mixture item) {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", "checkToken");
            jsonObject.put("user_id", UserManage.instance().getUserBean().getId());
            jsonObject.put("token", UserManage.instance().getUserBean().getToken());

        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
        }
        RequestQueue queue = getRequestQueue();
        // The JSON text is appended as-is to the base URL here, without the getUrlWithV2 step used
        // by searchData.
        String url = HttpClient.HTTPREQUEST + jsonObject.toString();
        // 请求参数含 token，不写入日志
        Log.e(TAG, "url=" + HttpClient.HTTPREQUEST);
        MyRequest request = new MyRequest(url, response -> {
            Log.e(TAG, "response=" + response);

            if (jsonHandlerUtils.getResultCode(response) == 200) {
                // Only an EMAIL_BIND value of exactly 1 counts as bound; a missing value defaults
                // to -1 and leads to the binding dialog.
                if (Prefs.getInt(UserKey.EMAIL_BIND, -1) == 1) {

                    if (item.getIs_listen().equals("0")) {//未购买，弹出购买对话框
                        buyDialog = new BuyDialog(_mActivity, R.style.common_dialog, _mActivity.getString(R.string.buy_tips), new BuyDialog.onBuyListener() {
                            @Override
                            public void onClick(Dialog dialog, int tag) {
                                // Tag 1 opens the purchase screen with the item id and type "4"
                                // and closes the dialog; tag 2 only closes it.
                                if (tag == 1) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("id", item.getId());
                                    bundle.putString("type", "4");
                                    ActivityGoUtils.getInstance().readyGo(_mActivity, MyBuyActive.class, bundle);
                                    dialog.dismiss();
                                } else if (tag == 2) {
                                    dialog.dismiss();
                                }
                            }
                        });
                        buyDialog.show();

                    } else {
                        jump(item);

                    }

                } else {
                    // The stored CHANNEL value, or an empty string when absent, is forwarded to
                    // the email-type screen if the user chooses to bind.
                    showBindDialog(Prefs.getString(UserKey.CHANNEL,""));

                }

            } else {//登录过期，请重新登录
                // When the token check fails, an item whose is_listen is "0" sends the user to
                // login, while any other value still opens the item.
                if (item.getIs_listen().equals("0")) {
                    ActivityGoUtils.getInstance().readyGo(_mActivity, LoginActive.class);
                }else {
                    jump(item);
                }

            }

        }, error -> {
            Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
        });

        queue.add(request);
    }

    /**
     * Routes by item type: 1 opens the story screen with storyId, 2 opens the activity detail
     * screen with activityId, 3 opens the music player, and any other type does nothing.
     */
    private void jump(MyLifeSearchBean.Mixture item) {
        switch (item.getType()) {

            // 判断点击的列表类型  1课程 2视频 3音乐
            case 1:
                Bundle bundle1 = new Bundle();
                bundle1.putString("storyId", item.getId());// 跳转到(故事)课程播放界面
                ActivityGoUtils.getInstance().readyGo(getActivity(), StoryGradeActivity.class, bundle1);
                break;
            case 2:
                Bundle bundle2 = new Bundle();
                bundle2.putString("activityId", item.getId());// 跳转到(活动)授课详情界面
                ActivityGoUtils.getInstance().readyGo(getActivity(), ActiveDetailActivity.class, bundle2);
                break;
            case 3:
                // Example: if the current track's resource_music_id equals the tapped item's,
                // nothing is added and the player screen opens on what is already playing; if
                // nothing is playing or the ids differ, a TemporaryMusicBean copied from the item
                // is added and played first.
                if (AudioPlayer.get().getPlayMusic() == null) {//若是刚进来，直接播入
                    TemporaryMusicBean cu = new TemporaryMusicBean();
                    cu.setId(item.getId());
                    cu.setResource_music_id(item.getResource_music_id());
                    cu.setName(item.getName());
                    cu.setMusic_path(item.getMusic_path());
                    cu.setCover_path(item.getCover_path());
                    cu.setIs_sheet(item.getIs_sheet());
                    cu.setPlay_number(item.getPlay_number());
                    AudioPlayer.get().addAndPlay(cu);

                } else if (AudioPlayer.get().getPlayMusic() != null && !AudioPlayer.get().getPlayMusic().getResource_music_id().equals(item.getResource_music_id())) {
                    TemporaryMusicBean cu = new TemporaryMusicBean();
                    cu.setId(item.getId());
                    cu.setResource_music_id(item.getResource_music_id());
                    cu.setName(item.getName());
                    cu.setMusic_path(item.getMusic_path());
                    cu.setCover_path(item.getCover_path());
                    cu.setIs_sheet(item.getIs_sheet());
                    cu.setPlay_number(item.getPlay_number());
                    AudioPlayer.get().addAndPlay(cu);
                }
                // Reached for every type-3 item, whichever branch ran above.
                ActivityGoUtils.getInstance().readyGo(_mActivity, MusicPlayActive.class);

                break;
        }
    }

    /**
     * Kept in a field so that showBindDialog can skip creating a second dialog while one is
     * already showing.
     */
    BindEmailDialog bindEmailDialog;
    private void showBindDialog(String channel) {
        if (bindEmailDialog != null && bindEmailDialog.isShowing()) {
            return;
        }

        // Tag 1 closes the dialog and opens the email-type screen with the channel extra; tags 2
        // and 3 only close it.
        bindEmailDialog = new BindEmailDialog(getActivity(), (dialog, tag) -> {
            if (tag == 1) {
                bindEmailDialog.dismiss();
                Intent intent = new Intent(getActivity(), SelectEmailTypeActivity.class);
                intent.putExtra("channel", channel);
                getActivity().startActivity(intent);
            } else if (tag == 2) {
                bindEmailDialog.dismiss();
            } else if (tag ==3){
                bindEmailDialog.dismiss();
            }
        });
        bindEmailDialog.show();
    }

    /**
     * Both adapters use this row layout.
     */
    private int initItemLayout() {
        return R.layout.item_fm_search;
    }
}
