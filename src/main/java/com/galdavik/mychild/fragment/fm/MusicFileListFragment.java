/*
 * Shows the user's song sheets loaded from a server through Volley, and lets the user add, rename
 * or delete them through one shared input bar and a confirm dialog. Each resume starts the refresh
 * layout. Its onRefresh clears the list and calls initData, whose response fills the list and then
 * runs initAdapter and initValue. Add, rename and delete each send one request and, on result code
 * 200, start the refresh again so the list reloads. The toolbar buttons, the add button and the
 * row menu share the mode fields addORChange, isAddStatus and songSheetId.
 */
package com.galdavik.mychild.fragment.fm;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.reflect.TypeToken;
import com.galdavik.lib.base.BaseMvpFragment;
import com.galdavik.lib.base.BaseMyQuickAdapter;
import com.galdavik.lib.base.BaseViewHolder;
import com.galdavik.lib.bean.MusicFileBean;
import com.galdavik.lib.entity.BaseEventBusBean;
import com.galdavik.lib.request.HttpClient;
import com.galdavik.lib.util.ActivityGoUtils;
import com.galdavik.lib.util.ToastUtils;
import com.galdavik.lib.volley.MyRequest;
import com.galdavik.mychild.R;
import com.galdavik.mychild.activity.AddMusicActive;
import com.galdavik.mychild.activity.MusicListActive;
import com.galdavik.mychild.application.AppCache;
import com.galdavik.mychild.dialog.Effectstype;
import com.galdavik.mychild.dialog.NiftyDialogBuilder;
import com.galdavik.mychild.window.MusicFilePopupWindow;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件列表
 */

public class MusicFileListFragment extends BaseMvpFragment implements View.OnClickListener, OnRefreshListener {
    public static final String TAG = "MusicFileListFragment";
    private SmartRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    /**
     * One list instance is handed to the adapter, so every change here followed by
     * notifyDataSetChanged shows on screen; onRefresh empties it and initData appends to it.
     */
    private List<MusicFileBean> musicFileBeanList = new ArrayList<>();
    private MusicFileListAdapter musicFileListAdapter;
    private TextView tv_music_file_num, tv_add_music_file, tv_toolbar_right;
    private LinearLayout line_add_music_file_view;
    private EditText et_add_music_file;
    /**
     * True while the input bar is open; the back button reads it to close the bar instead of
     * finishing the activity.
     */
    private boolean isAddStatus = false;
    /**
     * 0 means no mode; the complete button treats every value other than 1 as a rename.
     */
    private int addORChange = 0;//1新增2改名
    /**
     * Id of the sheet picked from a row menu for renaming; changeMusicFile sends it.
     */
    private String songSheetId = "0";//歌单id
    /**
     * Replaced by the server's max_count string on each successful load and shown in the counter.
     */
    private String maxCount = "10";//最大歌单数
    private RequestQueue mRequestQueue;

    /**
     * Built lazily and shared by all four requests; onDestroy stops it and clears the field, so a
     * later call would build a new queue.
     */
    private RequestQueue getQueue() {
        if (mRequestQueue == null)
            mRequestQueue = Volley.newRequestQueue(_mActivity);
        return mRequestQueue;
    }

    public static MusicFileListFragment newInstance() {
        Bundle args = new Bundle();
        MusicFileListFragment fragment = new MusicFileListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.ac_music_file_list;
    }

    @Override
    protected void getBundleExtras(Bundle extras) {

    }

    @Override
    protected void initView(View view) {

        // tv_toolbar_right is not bound here but in initToolBar, and initAdapter uses it, so
        // initToolBar must have run before the first successful load.
        swipeRefreshLayout = (SmartRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        tv_music_file_num = (TextView) view.findViewById(R.id.tv_music_file_num);
        tv_add_music_file = (TextView) view.findViewById(R.id.tv_add_music_file);
        line_add_music_file_view = (LinearLayout) view.findViewById(R.id.line_add_music_file_view);
        et_add_music_file = (EditText) view.findViewById(R.id.et_add_music_file);
        listenerEvent();
    }

    private void initValue() {
        // With 3 sheets and maxCount "10" this shows "3 / 10个歌单".
        tv_music_file_num.setText(musicFileBeanList.size() + " / " + maxCount + "个歌单");
    }

    /**
     * 绑定事件
     */
    private void listenerEvent() {

        // Every autoRefresh call below ends up in onRefresh through this listener.
        swipeRefreshLayout.setOnRefreshListener(this);

        tv_music_file_num.setOnClickListener(this);
        tv_add_music_file.setOnClickListener(this);


        // One builder is kept for the fragment; dialog() configures it and deleteMusicFile
        // dismisses it.
        dialogBuilder = NiftyDialogBuilder.getInstance(_mActivity);
    }

    private void initAdapter() {
        // The adapter is created on the first successful load only; later loads only notify it
        // about the shared list.
        if (musicFileListAdapter == null) {
            // Without an activity this returns before the UI reset below as well.
            if (_mActivity == null) return;
            recyclerView.setLayoutManager(new LinearLayoutManager(_mActivity));
            musicFileListAdapter = new MusicFileListAdapter(initItemLayout(), musicFileBeanList);

            recyclerView.setAdapter(musicFileListAdapter);

        } else {

            musicFileListAdapter.notifyDataSetChanged();
        }

        // Closes the input bar and clears the mode without checking isAddStatus, so a successful
        // add or rename leaves the screen in list mode once the reload finishes.
        line_add_music_file_view.setVisibility(View.GONE);
        tv_toolbar_right.setVisibility(View.GONE);
        et_add_music_file.setText("");
        addORChange = 0;
        isAddStatus = false;
        setTitle(R.string.music_list);
    }

    @Override
    protected void initLogic() {

        setTitle(R.string.music_list);

    }


    @Override
    public void initToolBar() {
        super.initToolBar();
        // The right-hand text view is found through the toolbar's root view and stays hidden until
        // the input bar opens.
        tv_toolbar_right = (TextView) getToolbar().getRootView().findViewById(R.id.tv_toolbar_right);
        tv_toolbar_right.setVisibility(View.GONE);
        tv_toolbar_right.setTextColor(ContextCompat.getColor(_mActivity, R.color.c_333333));
        setRightTitle(_mActivity.getResources().getString(R.string.complete), (View v) -> {
            String edName = et_add_music_file.getText().toString().trim();
            // Input is trimmed first, so a name of only spaces, such as "   ", becomes "" and is
            // rejected with a toast.
            if (edName.length() < 1) {
                ToastUtils.show(R.string.input_music_file_name);
                return;
            }
            if (addORChange == 1)//1新增2改名
                addMusicFile(edName);
            else {
                changeMusicFile(edName, songSheetId);
            }
        });
        showBackButton(R.mipmap.icon_black_back, (View v) -> {
            // While the bar is open, back closes it and resets the mode instead of leaving the
            // screen.
            if (isAddStatus) {

                setAddMusicFileViewStatus();
            } else
                _mActivity.finish();
        });
    }

    /**
     * 显示隐藏添加框
     */
    private void setAddMusicFileViewStatus() {

        // Callers set addORChange before calling, so the opening branch can pick the add or rename
        // title.
        if (!isAddStatus) {
            line_add_music_file_view.setVisibility(View.VISIBLE);
            tv_toolbar_right.setVisibility(View.VISIBLE);
            setTitle(addORChange == 1 ? R.string.add_music_file : R.string.rename);//1新增2改名
        } else {
            line_add_music_file_view.setVisibility(View.GONE);
            tv_toolbar_right.setVisibility(View.GONE);
            et_add_music_file.setText("");
            addORChange = 0;
            setTitle(R.string.music_list);
        }
        // Flipped only after the branch, so the branch acts on the state from before the toggle.
        isAddStatus = !isAddStatus;
    }


    /**
     * 新增歌单
     */
    private void addMusicFile(String mName) {
        // Each request shows the progress dialog once and dismisses it on every path: JSON
        // failure, server reply and network error.
        if (!progressDialog.isShowing())
            progressDialog.show();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", "songSheetAdd");
            jsonObject.put("name", mName);
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
            ToastUtils.show(R.string.unknown_error);
            progressDialog.dismiss();
            return;
        }

        RequestQueue requestQueue = getQueue();

        // The JSON body is turned into the param value by HttpClient.getUrlWithV2; all four
        // requests build their URL the same way.
        String httpUrl = "http://api.example/?version=v2&param=" + HttpClient.getUrlWithV2(jsonObject);
        Log.e(TAG, "url=" + httpUrl);
        MyRequest stringRequest = new MyRequest(httpUrl,
                response -> {
                    // A result code of 200 starts a refresh, which reloads the list and, through
                    // initAdapter, closes the input bar; any other code shows the server's
                    // description.
                    if (jsonHandlerUtils.getResultCode(response) == 200) {
                        swipeRefreshLayout.autoRefresh();
                    } else
                        ToastUtils.show(jsonHandlerUtils.toDescription(response));

                    progressDialog.dismiss();
                }, error -> {
            ToastUtils.show(R.string.unknown_error);
            progressDialog.dismiss();
        }
        );
        requestQueue.add(stringRequest);
    }


    /**
     * 修改歌单名称
     */
    private void changeMusicFile(String mName, String song_sheet_id) {
        // Unlike add and delete, this shows the dialog without first checking whether it is
        // already showing.
        progressDialog.show();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", "songSheetUpdate");
            jsonObject.put("name", mName);
            // The id is whatever songSheetId the rename menu item stored last.
            jsonObject.put("song_sheet_id", song_sheet_id);
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
            ToastUtils.show(R.string.unknown_error);
            progressDialog.dismiss();
            return;
        }

        RequestQueue requestQueue = getQueue();

        String httpUrl = "http://api.example/?version=v2&param=" + HttpClient.getUrlWithV2(jsonObject);
        Log.e(TAG, "url=" + httpUrl);
        MyRequest stringRequest = new MyRequest(httpUrl,
                response -> {
                    if (jsonHandlerUtils.getResultCode(response) == 200) {
                        swipeRefreshLayout.autoRefresh();
                    } else
                        ToastUtils.show(jsonHandlerUtils.toDescription(response));

                    progressDialog.dismiss();
                }, error -> {
            ToastUtils.show(R.string.unknown_error);
            progressDialog.dismiss();
        }
        );
        requestQueue.add(stringRequest);
    }

    /**
     * 删除歌单
     */
    private void deleteMusicFile(String ids) {
        // The confirm dialog is closed before the progress dialog appears.
        dialogBuilder.dismiss();
        if (!progressDialog.isShowing())
            progressDialog.show();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", "songSheetDel");
            // Called from the confirm dialog with the id of one sheet.
            jsonObject.put("song_sheet_ids", ids);
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
            ToastUtils.show(R.string.unknown_error);
            progressDialog.dismiss();
            return;
        }

        RequestQueue requestQueue = getQueue();

        String httpUrl = "http://api.example/?version=v2&param=" + HttpClient.getUrlWithV2(jsonObject);
        Log.e(TAG, "url=" + httpUrl);
        MyRequest stringRequest = new MyRequest(httpUrl,
                response -> {
                    if (jsonHandlerUtils.getResultCode(response) == 200) {
                        swipeRefreshLayout.autoRefresh();//自动刷新会触发OnRefreshListener事件
                    } else
                        ToastUtils.show(jsonHandlerUtils.toDescription(response));

                    progressDialog.dismiss();
                }, error -> {
            ToastUtils.show(R.string.unknown_error);
            progressDialog.dismiss();
        }
        );
        requestQueue.add(stringRequest);
    }


    /**
     * Every path ends the refresh indicator; the JSON and network failures pass false to
     * finishRefresh.
     */
    private void initData() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", "songSheetList");
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
            ToastUtils.show(R.string.unknown_error);
            swipeRefreshLayout.finishRefresh(false);
            swipeRefreshLayout.finishLoadmore();
            return;
        }

        RequestQueue requestQueue = getQueue();

        String httpUrl = "http://api.example/?version=v2&param=" + HttpClient.getUrlWithV2(jsonObject);
        Log.e(TAG, "url=" + httpUrl);
        MyRequest stringRequest = new MyRequest(httpUrl,
                response -> {
                    Log.e(TAG, "response=" + response);
                    if (jsonHandlerUtils.getResultCode(response) == 200) {
                        JSONObject jsonObjectResult = jsonHandlerUtils.toJsonObjectResult(response);
                        // optString yields an empty string when max_count is missing, and the
                        // counter then shows that.
                        maxCount = jsonObjectResult.optString("max_count");
                        String sheet_list = jsonObjectResult.optString("sheet_list");
                        // sheet_list arrives as a JSON array string that Gson parses into beans
                        // using the TypeToken's generic type.
                        List<MusicFileBean> list = gson.fromJson(sheet_list, new TypeToken<List<MusicFileBean>>() {
                        }.getType());
                        // Appending does not duplicate because onRefresh has already emptied the
                        // list.
                        musicFileBeanList.addAll(list);
                        initAdapter();
                        initValue();
                    } else {
                        ToastUtils.show(jsonHandlerUtils.toDescription(response));
                    }
                    // Both finish calls are made so the indicator stops whether the layout was
                    // refreshing or loading more.
                    swipeRefreshLayout.finishLoadmore();
                    swipeRefreshLayout.finishRefresh();

                }, error -> {
            ToastUtils.show(R.string.unknown_error);
            swipeRefreshLayout.finishRefresh(false);
            swipeRefreshLayout.finishLoadmore();
        }
        );
        requestQueue.add(stringRequest);
    }

    @Override
    protected void EventBean(BaseEventBusBean baseEventBusBean) {

    }

    @Override
    protected void immersionInit() {

    }

    @Override
    public void initPresenter() {

    }

    @Override
    public boolean openEventBus() {
        // EventBean is empty, so no event received while registered changes this screen.
        return true;
    }

    @Override
    public void onResume() {
        // The same page name is set before the superclass handles resume and pause.
        setLeancloudPageName("歌单");
        super.onResume();

        // Every resume reloads the sheets; the null check covers a resume before initView has
        // bound the layout.
        if (swipeRefreshLayout != null)
            swipeRefreshLayout.autoRefresh();
    }

    @Override
    public void onPause() {
        setLeancloudPageName("歌单");
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Stops the queue and drops the reference before the superclass tears the fragment down.
        if (mRequestQueue != null) {
            mRequestQueue.stop();
            mRequestQueue = null;
        }
        super.onDestroy();
    }


    @Override
    public boolean showToolBar() {
        return true;
    }

    @LayoutRes
    private int initItemLayout() {
        return R.layout.item_music_file;
    }

    @Override
    public int getToolBarResId() {
        return R.layout.layout_common_toolbar;
    }


    @Override
    public void onClick(View v) {
        // Only the add button is handled here, so taps on the counter fall through. Mode 1 is set
        // before the toggle, but if the bar is already open the toggle closes it and resets the
        // mode to 0.
        switch (v.getId()) {
            case R.id.tv_add_music_file:
                addORChange = 1;
                setAddMusicFileViewStatus();
                break;
        }
    }


    private NiftyDialogBuilder dialogBuilder;
    private Effectstype effect;

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        // Clearing and notifying before the request empties the screen while loading and keeps
        // initData's append from duplicating rows.
        musicFileBeanList.clear();
        if (musicFileListAdapter != null)
            musicFileListAdapter.notifyDataSetChanged();

        initData();
    }

    private void dialog(MusicFileBean musicFileBean) {
        // The caller sets effect before calling, since the builder reads it here; the confirm
        // button deletes this bean's id.
        dialogBuilder.withTitle(_mActivity.getResources().getString(R.string.tips_remind))
                .withMessage(_mActivity.getResources().getString(R.string.tips_delete_music_file))
                .withMessageColor(R.color.c_666666)
                .isCancelableOnTouchOutside(true)
                .withDuration(700)
                .withEffect(effect)
                .withButton1Text(_mActivity.getResources().getString(R.string.cancel))
                .withButton2Text(_mActivity.getResources().getString(R.string.determine))
                .setButton1Click(v1 -> {

                    dialogBuilder.dismiss();
                })
                .setButton2Click(v12 -> {
                    deleteMusicFile(musicFileBean.getId());//删除歌单
                })
                .show();
    }

    /**
     * An inner class, so rows read and change the fragment's mode fields and call its toggle and
     * dialog methods.
     */
    class MusicFileListAdapter extends BaseMyQuickAdapter<MusicFileBean, BaseViewHolder> {
        private MusicFilePopupWindow musicFilePopupWindow;

        public MusicFileListAdapter(@LayoutRes int layoutResId, @Nullable List<MusicFileBean> data) {
            super(layoutResId, data);
            // One popup is shared by all rows; it stays null if the fragment had no activity when
            // the adapter was built.
            if (_mActivity != null)
                musicFilePopupWindow = new MusicFilePopupWindow(_mActivity);
        }

        @Override
        protected void convert(BaseViewHolder helper, MusicFileBean item, int position) {
            helper.setText(R.id.tv_name, item.getName());
            // The first number is the size of the sheet's music id list and the second is the
            // count AppCache reports as downloaded; 5 ids with 2 downloaded shows "5首  ,  2首离线".
            helper.setText(R.id.tv_status, item.getMusic_id().size() + "首  ,  " + AppCache.get().checkDownMusicNum(item.getMusic_id()) + "首离线");
            ImageButton ib_menu = helper.getView(R.id.ib_menu);
            // Tapping a row opens the sheet's music list with its name and id.
            helper.getConvertView().setOnClickListener(v -> {
                Bundle bundle = new Bundle();
                bundle.putString("name", item.getName());
                bundle.putString("id", item.getId());
                ActivityGoUtils.getInstance().readyGo(_mActivity, MusicListActive.class, bundle);
            });
            ib_menu.setOnClickListener(v -> {
                musicFilePopupWindow.showAsDropDown(v);
                // The listener is replaced each time a menu opens because the popup is shared, so
                // it always acts on the row whose menu was tapped.
                musicFilePopupWindow.setOnItemClickListener(position1 -> {
                    switch (position1) {
                        case 0://重命名
                            //1新增2改名
                            addORChange = 2;
                            // The current name is filled in before the toggle so the bar opens
                            // ready to edit; songSheetId is stored right after, before the
                            // complete button can be pressed.
                            et_add_music_file.setText(item.getName());
                            setAddMusicFileViewStatus();
                            songSheetId = item.getId();
                            break;
                        case 1://删除
                            // Sets the dialog animation that dialog() reads from the shared field.
                            effect = Effectstype.SlideBottom;
                            dialog(item);

                            break;
                    }
                });

            });

            // Opens the screen for adding music to this sheet, passing only the sheet id.
            helper.setOnClickListener(R.id.tv_add_music, v2 -> {
                Bundle bundle = new Bundle();
                bundle.putString("id", item.getId());
                ActivityGoUtils.getInstance().readyGo(_mActivity, AddMusicActive.class, bundle);
            });
        }
    }

}
