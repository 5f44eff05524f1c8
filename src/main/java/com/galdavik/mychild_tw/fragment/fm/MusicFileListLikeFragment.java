/*
 * Shows the user's song sheets in a pull-to-refresh list loaded from the server, with a "count /
 * max" header, and lets the user open, edit, add music to, create or delete a sheet. Each reload
 * clears the shared musicFileBeanList in onRefresh, then initData fills it from the response and
 * builds or notifies the adapter. onResume, the static refresh LiveData and a successful delete
 * all start that cycle through autoRefresh. Deleting goes through a confirmation dialog and then
 * deleteMusicFile. Requests use one lazily created Volley queue, which onDestroy stops.
 */
package com.galdavik.mychild_tw.fragment.fm;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import android.support.annotation.Nullable;
import android.arch.lifecycle.MutableLiveData;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.gson.reflect.TypeToken;
import com.galdavik.lib.base.BaseMvpFragment;
import com.galdavik.lib.base.BaseMyQuickAdapter;
import com.galdavik.lib.base.BaseViewHolder;
import com.galdavik.lib.bean.MusicFileBean;
import com.galdavik.lib.entity.BaseEventBusBean;
import com.galdavik.lib.request.HttpClient;
import com.galdavik.lib.sp.Prefs;
import com.galdavik.lib.sp.key_string.UserKey;
import com.galdavik.lib.util.ActivityGoUtils;
import com.galdavik.lib.util.ToastUtils;
import com.galdavik.lib.volley.MyRequest;
import com.galdavik.mychild_tw.R;
import com.galdavik.mychild.activity.AddMusicActive;
import com.galdavik.mychild_tw.activity.AddMusicFileActivity;
import com.galdavik.mychild_tw.activity.MeLikeStoryActivity;
import com.galdavik.mychild.activity.MusicListActive;
import com.galdavik.mychild_tw.activity.me.SelectEmailTypeActivity;
import com.galdavik.mychild.application.AppCache;
import com.galdavik.mychild_tw.dialog.BindEmailDialog;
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

public class MusicFileListLikeFragment extends BaseMvpFragment implements View.OnClickListener, OnRefreshListener {
    public static final String TAG = "MusicFileListLikeFrgag";

    /**
     * Posting any value here makes this fragment auto-refresh while its lifecycle is active; the
     * value itself is ignored. Because the field is static, every instance observes the same
     * LiveData. An observer registered after a value was set also receives that latest value.
     */
    public static MutableLiveData<Integer> refresh = new MutableLiveData<>();
    private SmartRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private TextView tv_music_file_num, tv_add_music_file;
    private MusicFileListAdapter musicFileListAdapter;
    /**
     * The adapter is built over this same list instance, so clearing or appending here changes
     * what the adapter shows once it is notified.
     */
    private List<MusicFileBean> musicFileBeanList = new ArrayList<>();
    private NiftyDialogBuilder dialogBuilder;
    private Effectstype effect;
    private LinearLayout mLlFavoriteSheet;
    private TextView mTvFavoriteName, mTvFavoriteStatus;
    /**
     * Nothing in this class changes it, so creating a new sheet always sends "0" as the id extra.
     */
    private String songSheetId = "0";
    /**
     * Shown as the limit in the header; stays "10" until a successful load replaces it with
     * max_count, and optString gives "" if that key is absent.
     */
    private String maxCount = "10";
    private RequestQueue requestQueue;
    BindEmailDialog bindEmailDialog;

    public static MusicFileListLikeFragment newInstance() {
        Bundle args = new Bundle();
        MusicFileListLikeFragment fragment = new MusicFileListLikeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Created on first use; after onDestroy nulls it, the next call builds a fresh queue.
     */
    private RequestQueue getRequestQueue() {
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(_mActivity);
        return requestQueue;
    }

    @Override
    public void onDestroy() {
        // Stopping halts the queue's dispatchers so queued requests are not processed after the
        // fragment is destroyed.
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroy();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.ac_music_file_list;
    }

    @Override
    public void initPresenter() {

    }

    @Override
    protected void EventBean(BaseEventBusBean baseBeanEventBus) {

    }

    @Override
    protected void getBundleExtras(Bundle extras) {

    }

    @Override
    protected void initView(View view) {
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        recyclerView = view.findViewById(R.id.recyclerView);
        tv_music_file_num = view.findViewById(R.id.tv_music_file_num);
        tv_add_music_file = view.findViewById(R.id.tv_add_music_file);
        mLlFavoriteSheet = view.findViewById(R.id.ll_my_favorite_sheet);
        mTvFavoriteName = view.findViewById(R.id.tv_favorite_sheet_name);
        mTvFavoriteStatus = view.findViewById(R.id.tv_favorite_sheet_status);
        // Must follow the findViewById calls, because it attaches listeners to those views.
        listenerEvent();

    }

    private void initValue() {
        // For example, 3 loaded sheets with max_count "10" give "3 / 10" followed by the
        // a_music_list string.
        tv_music_file_num.setText(String.valueOf(musicFileBeanList.size()) + " / " + maxCount + _mActivity.getResources().getString(R.string.a_music_list));
    }


    private void listenerEvent() {
        swipeRefreshLayout.setOnRefreshListener(this);
        tv_music_file_num.setOnClickListener(this);
        tv_add_music_file.setOnClickListener(this);
        dialogBuilder = NiftyDialogBuilder.getInstance(_mActivity);
        mLlFavoriteSheet.setOnClickListener(this);
        // Bound to this fragment's lifecycle, so notifications stop after it is destroyed.
        refresh.observe(this, integer -> {
            swipeRefreshLayout.autoRefresh();
        });
    }

    @Override
    protected void initLogic() {
    }

    /**
     * The first successful call creates the layout manager and the adapter around the shared list;
     * later calls only notify. If _mActivity is null, nothing is built and the list stays empty
     * until a later call.
     */
    private void initAdapter() {
        if (musicFileListAdapter == null) {
            if (_mActivity == null) {
                return;
            }
            recyclerView.setLayoutManager(new LinearLayoutManager(_mActivity));
            musicFileListAdapter = new MusicFileListAdapter(initItemLayout(), musicFileBeanList);
            recyclerView.setAdapter(musicFileListAdapter);
        } else {
            musicFileListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Closes the confirmation dialog and shows the progress dialog before the request. On success
     * it reloads the whole list through autoRefresh instead of removing the row locally.
     */
    private void deleteMusicFile(String musicFileId) {
        dialogBuilder.dismiss();
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        JSONObject jsonParam = new JSONObject();
        try {
            jsonParam.put("action", "songSheetDel");
            // A single sheet id is sent under the plural key song_sheet_ids.
            jsonParam.put("song_sheet_ids", musicFileId);
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtils.show(R.string.unknown_error);
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            return;
        }
        // The full URL is the HTTPREQUEST base plus the encoded parameters from getUrlWithV2; it
        // is sent as a MyRequest on the shared queue.
        String url = HttpClient.HTTPREQUEST + HttpClient.getUrlWithV2(jsonParam);
        Log.e(TAG, "url=" + url);
        getRequestQueue().add(new MyRequest(url,
                response -> {
                    int resultCode = jsonHandlerUtils.getResultCode(response);
                    if (resultCode == 200) {
                        swipeRefreshLayout.autoRefresh();
                    } else {
                        String description = jsonHandlerUtils.toDescription(response);
                        ToastUtils.show(description);
                    }
                    // Runs after both the success and the error-code branches, so the progress
                    // dialog never stays up once a response arrives.
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                },
                error -> {
                    ToastUtils.show(R.string.unknown_error);
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }));
    }

    @Override
    public boolean openEventBus() {
        return true;
    }

    /**
     * Appends to musicFileBeanList without clearing it, so it relies on onRefresh having cleared
     * the list; calling it on its own would duplicate entries.
     */
    private void initData() {
        JSONObject jsonParam = new JSONObject();
        try {
            jsonParam.put("action", "songSheetList");
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtils.show(R.string.unknown_error);
            // Both finish calls are made so the indicator stops whether a refresh or a load-more
            // started it; false marks the refresh as failed.
            swipeRefreshLayout.finishRefresh(false);
            swipeRefreshLayout.finishLoadmore();
            return;
        }

        String url = HttpClient.HTTPREQUEST + HttpClient.getUrlWithV2(jsonParam);
        Log.e(TAG, "url=" + url);
        getRequestQueue().add(new MyRequest(url, response -> {
            Log.e(TAG, "response=" + response);
            int resultCode = jsonHandlerUtils.getResultCode(response);
            if (resultCode == 200) {
                JSONObject jsonObject = jsonHandlerUtils.toJsonObjectResult(response);
                maxCount = jsonObject.optString("max_count");
                String arr = jsonObject.optString("sheet_list");
                List<MusicFileBean> list = gson.fromJson(arr,
                        new TypeToken<List<MusicFileBean>>() {
                        }.getType());
                // The adapter and header are updated only after the list has been filled, so the
                // count reflects the new data.
                musicFileBeanList.addAll(list);
                initAdapter();
                initValue();
            } else {
                String description = jsonHandlerUtils.toDescription(response);
                ToastUtils.show(description);
            }
            // Reached for both the 200 and non-200 results, so the spinner always stops once a
            // response is parsed.
            swipeRefreshLayout.finishLoadmore();
            swipeRefreshLayout.finishRefresh();
        }, error -> {
            ToastUtils.show(R.string.unknown_error);
            swipeRefreshLayout.finishRefresh(false);
            swipeRefreshLayout.finishLoadmore();
        }));
    }

    @Override
    public void onResume() {
        super.setLeancloudPageName(getString(R.string.music_list));
        super.onResume();
        // The layout is null until initView has run; otherwise every resume reloads the list
        // through onRefresh.
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.autoRefresh();
        }
    }

    @Override
    public void onPause() {
        super.setLeancloudPageName(getString(R.string.music_list));
        super.onPause();
    }

    @Override
    protected void immersionInit() {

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
    public void onClick(View view) {
        // Clicks on tv_music_file_num also arrive here but fall through to default and do nothing.
        switch (view.getId()) {
            case R.id.ll_my_favorite_sheet:
                ActivityGoUtils.getInstance().readyGo(_mActivity, MeLikeStoryActivity.class);
                break;
            case R.id.tv_add_music_file:
                Intent intent = new Intent(getActivity(), AddMusicFileActivity.class);
                // from is 1 when creating a new sheet; the row menu opens the same screen with
                // from 2 plus the sheet's id and name for editing.
                intent.putExtra("from", 1);
                intent.putExtra("id", songSheetId);
                _mActivity.startActivity(intent);
                break;
                default:
                    break;
        }
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // The list is cleared and the adapter notified before the request is sent, so the view is
        // empty while loading and never points at removed positions.
        musicFileBeanList.clear();
        if (musicFileListAdapter != null)
            musicFileListAdapter.notifyDataSetChanged();
        initData();
    }


    /**
     * Binds each sheet row and wires its tap, menu and add-music actions; one popup window is
     * shared by every row.
     */
    class MusicFileListAdapter extends BaseMyQuickAdapter<MusicFileBean, BaseViewHolder> {
        private MusicFilePopupWindow musicFilePopupWindow;

        public MusicFileListAdapter(int layoutResId, @Nullable List<MusicFileBean> data) {
            super(layoutResId, data);
            if (_mActivity == null) {
                return;
            }
            // The popup is created only when the fragment has an activity.
            musicFilePopupWindow = new MusicFilePopupWindow(_mActivity);
        }

        @Override
        protected void convert(BaseViewHolder helper, final MusicFileBean item,int position) {
            helper.setText(R.id.tv_name, item.getName());
            // For example, a sheet with 5 music ids of which 2 are downloaded shows "5" + a_song +
            // "  ,  2" + a_song_offline.
            helper.setText(R.id.tv_status, item.getMusic_id().size() + getString(R.string.a_song) + "  ,  " +
                    AppCache.get().checkDownMusicNum(item.getMusic_id())+ getString(R.string.a_song_offline));
            ImageButton ibMenu = helper.getView(R.id.ib_menu);
            helper.getConvertView().setOnClickListener(view -> {
                // Only a stored value of exactly 1 opens the sheet; the default -1 for an unset
                // key counts as unbound and shows the bind dialog with the stored channel.
                int emailStatus = Prefs.getInt(UserKey.EMAIL_BIND, -1);
                if (emailStatus == 1) {
                    Bundle bundle = new Bundle();
                    bundle.putString("name", item.getName());
                    bundle.putString("id", item.getId());
                    ActivityGoUtils.getInstance().readyGo(_mActivity, MusicListActive.class, bundle);
                } else {
                    showBindDialog(Prefs.getString(UserKey.CHANNEL, ""));
                }
            });
            ibMenu.setOnClickListener(v -> {
                musicFilePopupWindow.showAsDropDown(v);
                // The listener is replaced on every menu tap, so the shared popup acts on the row
                // just tapped: position 0 edits the sheet, 1 asks to delete it, and any other
                // position is ignored.
                musicFilePopupWindow.setOnItemClickListener(position1 -> {
                    switch (position1) {
                        case 0:
                            Intent intent = new Intent(getActivity(), AddMusicFileActivity.class);
                            intent.putExtra("from", 2);
                            intent.putExtra("id", item.getId());
                            intent.putExtra("name", item.getName());
                            _mActivity.startActivity(intent);
                            break;
                        case 1:
                            // Set before dialog() runs, because that method reads the effect
                            // field.
                            effect = Effectstype.SlideBottom;
                            dialog(item);
                            break;
                    }
                });
            });
            helper.setOnClickListener(R.id.tv_add_music, view -> {
                Bundle bundle = new Bundle();
                bundle.putString("id", item.getId());
                ActivityGoUtils.getInstance().readyGo(_mActivity, AddMusicActive.class, bundle);
            });
        }
    }

    /**
     * Configures the shared dialogBuilder from getInstance each time, so its text, effect and
     * button actions apply to the item passed in; button 2 deletes that item's sheet by id.
     */
    private void dialog(final MusicFileBean item) {
        dialogBuilder.withTitle(_mActivity.getResources().getString(R.string.tips_remind))
                .withMessage(_mActivity.getResources().getString(R.string.tips_delete_music_file))
                .withMessageColor(R.color.c_666666)
                .isCancelableOnTouchOutside(true)
                .withDuration(700)
                .withEffect(effect)
                .withButton1Text(_mActivity.getResources().getString(R.string.cancel))
                .withButton2Text(_mActivity.getResources().getString(R.string.determine))
                .setButton1Click(view -> dialogBuilder.dismiss())
                .setButton2Click(view -> deleteMusicFile(item.getId()))
                .show();
    }

    private int initItemLayout() {
        return R.layout.item_music_file;
    }

    private void showBindDialog(String email) {
        // Returns early while a dialog is already showing, so repeated taps never stack a second
        // one.
        if (bindEmailDialog != null && bindEmailDialog.isShowing()) {
            return;
        }
        bindEmailDialog = new BindEmailDialog(getActivity(), (dialog, which) -> {
            // which 1 dismisses and opens the email-type screen, passing the stored channel as the
            // "channel" extra; 2 and 3 only dismiss.
            if (which == 1) {
                bindEmailDialog.dismiss();
                Intent intent = new Intent(getActivity(), SelectEmailTypeActivity.class);
                intent.putExtra("channel", email);
                getActivity().startActivity(intent);
            } else if (which == 2) {
                bindEmailDialog.dismiss();
            } else if (which == 3) {
                bindEmailDialog.dismiss();
            }
        });
        bindEmailDialog.show();
    }
}
