/*
 * Shows one category's audio tracks as a paged, pull-to-refresh list and lets the user play,
 * queue, download or buy them. initLoad and onRefresh clear the shared audioBeanList and reset
 * page to 0. initData then requests that page from the server, appends the parsed items and
 * advances page, and onLoadmore requests the next one. AudioAdapter binds each item, scans unknown
 * durations on a background thread, and sends taps either to AudioPlayer or, for items whose
 * is_listen is "0", to a pay dialog. Callbacks registered with InterfaceManage redraw the list
 * when play or download state changes, and setCategotyId must come before initLoad so requests
 * carry the course id.
 */
package com.galdavik.mychild.fragment.fm;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import com.galdavik.lib.bean.TemporaryMusicBean;
import com.galdavik.lib.entity.BaseEventBusBean;
import com.galdavik.lib.myinterface.DownMusicCallBack;
import com.galdavik.lib.myinterface.InterfaceManage;
import com.galdavik.lib.myinterface.PlayTagCallback;
import com.galdavik.lib.request.HttpClient;
import com.galdavik.lib.util.ActivityGoUtils;
import com.galdavik.lib.util.TimeUtil;
import com.galdavik.lib.util.ToastUtils;
import com.galdavik.lib.view.GlideRoundTransform;
import com.galdavik.lib.volley.MyRequest;
import com.galdavik.mychild.R;
import com.galdavik.mychild.activity.BuyActive;
import com.galdavik.mychild.activity.MusicPlayActive;
import com.galdavik.mychild.activity.OpMusicFileListActive;
import com.galdavik.mychild.application.AppCache;
import com.galdavik.mychild.db.operation.DownMusicInfoOperation;
import com.galdavik.mychild.dialog.Effectstype;
import com.galdavik.mychild.dialog.NiftyDialogBuilder;
import com.galdavik.mychild.music.executor.DownloadOnlineMusic;
import com.galdavik.mychild.music.service.AudioPlayer;
import com.galdavik.mychild.window.MusicPopupWindow;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AudioFragment extends BaseMvpFragment implements View.OnClickListener, OnRefreshLoadmoreListener {
    public static final String TAG = "AudioHomeworkFragment";

    private SmartRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private TextView tv_play_all,tv_total_num;
    private FrameLayout frame_not_one;
    private ImageView iv_not_pic;
    private TextView tv_tips;
    private AudioAdapter audioAdapter;
    /**
     * Shared between initData and the adapter, which wraps this same list instance, so it is
     * always cleared and appended in place rather than replaced.
     */
    private List<TemporaryMusicBean> audioBeanList = new ArrayList<>();
    /**
     * Zero-based index of the next page to request; it is incremented only after a non-empty page
     * arrives, so an empty response leaves it unchanged.
     */
    private int page = 0;
    /**
     * Empty until setCategotyId is called; sent as course_id with every list request.
     */
    private String categotyId = "";
    private NiftyDialogBuilder dialogBuilder;
    private Effectstype effect;
    private MusicPopupWindow musicPopupWindow;
    /**
     * Last scanned duration, written by the getMusicDuration worker thread and reset to 0 when a
     * scan throws.
     */
    int duration = 0;
    private TimeUtil timeUtil = new TimeUtil();
    private RequestQueue mRequestQueue;
    /**
     * Both callback fields keep the exact lambda instances registered in listenerEvent so
     * onDestroyView can remove the same objects from InterfaceManage's lists.
     */
    private PlayTagCallback playTagCallback;
    private DownMusicCallBack downMusicCallBack;

    public static AudioFragment newInstance() {
        Bundle bundle = new Bundle();
        AudioFragment audioHomeworkFragment = new AudioFragment();
        audioHomeworkFragment.setArguments(bundle);
        return audioHomeworkFragment;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fg_audio;
    }

    @Override
    protected void EventBean(BaseEventBusBean event) {

    }

    @Override
    protected void getBundleExtras(Bundle bundle) {

    }

    @Override
    protected void initView(View view) {
        swipeRefreshLayout = (SmartRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        tv_play_all = (TextView) view.findViewById(R.id.tv_play_all);
        tv_total_num = (TextView) view.findViewById(R.id.tv_total_num);
        // The callbacks exist before any data loads; the play-tag callback waits until an adapter
        // exists, while the download callback would create the adapter itself.
        listenerEvent();
        frame_not_one = (FrameLayout) view.findViewById(R.id.frame_not_one);
        iv_not_pic = (ImageView) view.findViewById(R.id.iv_not_pic);
        iv_not_pic.setImageResource(R.mipmap.not_bg3);
        tv_tips = (TextView) view.findViewById(R.id.tv_tips);
        tv_tips.setText(getString(R.string.not_data));
    }

    public void setCategotyId(String categotyId)
    {
        this.categotyId = categotyId;
    }

    /**
     * Restarts the list from page 0 for the current categotyId; the progress dialog is shown only
     * if it is not already up.
     */
    public void initLoad()
    {
        if(!progressDialog.isShowing()) {
            progressDialog.show();
        }
        audioBeanList.clear();
        // Re-enables load-more, which finishLoadmoreWithNoMoreData turns off once a category runs
        // out of items.
        swipeRefreshLayout.resetNoMoreData();
        page = 0;
        initData();
    }

    @Override
    protected void immersionInit() {

    }

    @Override
    public void initPresenter() {

    }

    @Override
    public void onPause() {
        setLeancloudPageName("分类-音频");
        super.onPause();
    }

    @Override
    public void onResume() {
        setLeancloudPageName("分类-音频");
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // Without removing these, InterfaceManage could still call initAdapter on a fragment whose
        // views are gone.
        InterfaceManage.getInstance().getPlayTagCallbackList().remove(playTagCallback);
        InterfaceManage.getInstance().getDownMusicCallBackList().remove(downMusicCallBack);
        super.onDestroyView();
    }

    @Override
    public void initToolBar() {
        super.initToolBar();
    }

    @Override
    public boolean showToolBar() {
        return false;
    }

    @Override
    public boolean openEventBus() {
        return true;
    }

    @Override
    protected void initLogic() {

    }

    private void listenerEvent()
    {
        swipeRefreshLayout.setOnRefreshLoadmoreListener(this);
        tv_play_all.setOnClickListener(this);
        // The assignment inside the call stores the lambda so it can be removed later.
        InterfaceManage.getInstance().setPlayTagCallback(playTagCallback = (tag) -> {
            if(audioAdapter!=null) {
                initAdapter();
            }
        });
        InterfaceManage.getInstance().setDownMusicCallBack(downMusicCallBack = () -> {
            initAdapter();
        });
    }

    /**
     * Creates the layout manager and adapter on first use and only refreshes afterwards; since the
     * adapter holds audioBeanList itself, new items appear through notifyDataSetChanged without
     * passing data again.
     */
    private void initAdapter()
    {
        if(audioAdapter == null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(_mActivity));
            audioAdapter = new AudioAdapter(initItemLayout(),audioBeanList);
            recyclerView.setAdapter(audioAdapter);
        } else {
            // The refresh is skipped only when the list is both scrolling and in a layout pass.
            if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE || !recyclerView.isComputingLayout()) {
                audioAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Requests page number page for categotyId and appends the result; every exit path, including
     * the JSON build failure, ends both refresh and load-more and dismisses the progress dialog.
     */
    private void initData()
    {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action","musicList");
            jsonObject.put("course_id",categotyId);
            jsonObject.put("page",page);
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtils.show(R.string.unknown_error);
            swipeRefreshLayout.finishRefresh(false);
            swipeRefreshLayout.finishLoadmore();
            progressDialog.dismiss();
            return;
        }

        RequestQueue requestQueue = getRequestQueue();
        // HttpClient.getUrlWithV2 turns the action object into the param query value.
        String url = "http://api.example/?version=v2&param="+ HttpClient.getUrlWithV2(jsonObject);
        Log.e(TAG,"url="+ url);
        MyRequest myRequest = new MyRequest(url, response -> {
            Log.e(TAG,"response="+ response);
            if(jsonHandlerUtils.getResultCode(response) == 200)
            {
                JSONObject result = jsonHandlerUtils.toJsonObjectResult(response);
                String count = result.optString("count");
                String musicList = result.optString("music_list");
                // TypeToken keeps the generic List<TemporaryMusicBean> type so Gson builds typed
                // elements.
                Type type = new TypeToken<List<TemporaryMusicBean>>(){}.getType();
                List<TemporaryMusicBean> list = gson.fromJson(musicList.toString(),type);

                // The empty placeholder appears only when the first page is empty; an empty later
                // page just marks the end, so loaded rows stay visible.
                if(list.size() < 1 && page == 0) {
                    frame_not_one.setVisibility(View.VISIBLE);
                } else {
                    frame_not_one.setVisibility(View.GONE);
                }

                // An empty page ends paging: load-more stays off until resetNoMoreData, and page
                // is not advanced.
                if(list.size() < 1)
                {
                    swipeRefreshLayout.finishLoadmoreWithNoMoreData();
                    swipeRefreshLayout.finishRefresh();
                    progressDialog.dismiss();
                    initAdapter();
                    return;
                }

                // Example: if two pages returned 20 items each, page is now 2 and the total shown
                // is audioBeanList.size(), 40.
                page += 1;
                audioBeanList.addAll(list);
                initAdapter();
                tv_total_num.setText("共"+audioBeanList.size()+"首");
            }
            else
            {
                ToastUtils.show(jsonHandlerUtils.toDescription(response));
            }

            swipeRefreshLayout.finishLoadmore();
            swipeRefreshLayout.finishRefresh();
            progressDialog.dismiss();
        }, error -> {
            ToastUtils.show(R.string.unknown_error);
            swipeRefreshLayout.finishLoadmore();
            swipeRefreshLayout.finishRefresh(false);
            progressDialog.dismiss();
        });

        requestQueue.add(myRequest);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
            case R.id.tv_play_all:
                addAll();
                break;
        }
    }

    /**
     * Queues every loaded track except those with is_listen "0", which each raise their own toast;
     * the success toast still shows even when every item was skipped.
     */
    private void addAll()
    {

        progressDialog.show();
        List<TemporaryMusicBean> bean = new ArrayList<>();
        for (TemporaryMusicBean temporaryMusicBean : audioBeanList) {
            if (temporaryMusicBean.getIs_listen().equals("0")) {
                ToastUtils.show("付费歌曲无法加入歌单");
                continue;
            }
            bean.add(temporaryMusicBean);
        }
        AudioPlayer.get().AddAll(bean);
        progressDialog.dismiss();
        ToastUtils.show(R.string.ok_add);
    }

    /**
     * The item comes from the tag set on the menu button in convert, and its downloaded state (1
     * or 0) is read from AppCache each time the popup opens. For an item with is_listen "0", any
     * menu choice opens the pay dialog instead.
     */
    private void showPopupWindow(View view, BaseViewHolder holder)
    {
        musicPopupWindow.showAsDropDown(view);
        TemporaryMusicBean bean = (TemporaryMusicBean) view.getTag();
        musicPopupWindow.setMusicDownStatus(AppCache.get().checkDownMusicId(bean.getResource_music_id()) ? 1 : 0);
        musicPopupWindow.setOnItemClickListener((position) -> {
            if (bean.getIs_listen().equals("0")) {
                effect = Effectstype.SlideBottom;
                dialog(bean);
                return;
            }
            switch (position)
                    {
                        // Menu index 0 queues the track next, 1 opens the file list screen with
                        // its music_id, and 2 toggles the download.
                        case 0:
                            AudioPlayer.get().addNext(bean);
                            break;

                        case 1:
                            Bundle bundle = new Bundle();
                            bundle.putString("music_id",bean.getResource_music_id());
                            ActivityGoUtils.getInstance().readyGo(_mActivity, OpMusicFileListActive.class,bundle);
                            break;

                        case 2:
                            if (!AppCache.get().checkDownMusicId(bean.getResource_music_id()))
                            {
                                download(bean);
                            } else {
                                // Removes both the stored record and the AppCache entry, then
                                // updates only the row that opened the menu instead of redrawing
                                // the list.
                                DownMusicInfoOperation.deleteMusic(bean.getResource_music_id(),bean.getName());
                                AppCache.get().deleteDownMusic(bean.getResource_music_id());
                                holder.setGone(R.id.iv_down_mark,false);
                            }
                            break;
                    }
        });
    }

    /**
     * DownloadOnlineMusic is subclassed inline: onPrepare shows the dialog if needed, and success
     * or failure dismisses it with a toast.
     */
    private void download(TemporaryMusicBean temporaryMusicBean)
    {
        new DownloadOnlineMusic(_mActivity,temporaryMusicBean,"1")
        {
            @Override
            public void onPrepare()
            {
                if(!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            }

            @Override
            public void onExecuteSuccess(Void aVoid)
            {
                progressDialog.dismiss();
                ToastUtils.show(_mActivity.getString(R.string.now_download,temporaryMusicBean.getName()));
            }

            @Override
            public void onExecuteFail(Exception e)
            {
                progressDialog.dismiss();
                ToastUtils.show(R.string.unable_to_download);
            }
        }.execute();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Unlike initLoad, this notifies the adapter right after clearing so rows are not left
        // bound to items the list no longer holds.
        audioBeanList.clear();
        if (audioAdapter != null) {
            audioAdapter.notifyDataSetChanged();
        }
        swipeRefreshLayout.resetNoMoreData();
        page = 0;
        initData();
    }

    @Override
    public void onLoadmore(RefreshLayout refreshLayout) {
        // page was already advanced by the previous successful load, so this fetches the following
        // page.
        progressDialog.show();
        initData();
    }

    /**
     * AudioAdapter适配器
     */
    class AudioAdapter extends BaseMyQuickAdapter<TemporaryMusicBean, BaseViewHolder> {

        /**
         * @param layoutResId The layout resource id of each item.
         * @param data        The list of items to show
         */
        public AudioAdapter(@LayoutRes int layoutResId, @Nullable List<TemporaryMusicBean> data) {
            super(layoutResId, data);
            // The popup and dialog builder are created with the adapter, so showPopupWindow and
            // dialog rely on initAdapter having run, which is the case once any row can be tapped.
            musicPopupWindow = new MusicPopupWindow(_mActivity);
            dialogBuilder = NiftyDialogBuilder.getInstance(_mActivity);
        }

        @Override
        protected void convert(BaseViewHolder helper, TemporaryMusicBean item, int position) {

            ImageView ivImg = (ImageView) helper.getView(R.id.iv_img);
            // Glide loads are skipped once the activity is finishing.
            if(!_mActivity.isFinishing()) {
                RequestOptions requestOptions = new RequestOptions()
                        .centerCrop()
                        .transform(new GlideRoundTransform(_mActivity, 4));

                // The row for the track AudioPlayer currently holds shows a fixed status icon
                // instead of its cover, which is why play-tag callbacks redraw the list.
                if(AudioPlayer.get().getPlayMusic() != null && AudioPlayer.get().getPlayMusic().getId().equals(item.getId()))
                {
                    Glide.with(_mActivity)
                            .load(R.mipmap.icon_tempora_music_status)
                            .apply(requestOptions)
                            .into(ivImg);
                }
                else
                {
                    Glide.with(_mActivity)
                            .load(item.getImage_path())
                            .apply(requestOptions)
                            .into(ivImg);
                }
            }

            helper.setText(R.id.tv_type, item.getType_name());
            helper.setGone(R.id.iv_pay_tag,item.getIs_buy().equals("0") ? true : false);
            helper.setGone(R.id.iv_add_mark, item.getIs_sheet().equals("1") ? true : false);
            helper.setGone(R.id.iv_audio,item.getIs_explain().equals("1") ? true : false);
            helper.setText(R.id.tv_name, item.getName());
            helper.setGone(R.id.iv_down_mark, AppCache.get().checkDownMusicId(item.getResource_music_id()) ? true : false);

            ImageButton imageButton = (ImageButton) helper.getView(R.id.ib_menu);

            TextView audioLength = (TextView) helper.getView(R.id.tv_audio_length);
            // The tag records which item this recycled TextView currently shows, so the duration
            // result is written only if the view still belongs to that item.
            audioLength.setTag(item);
            //时长扫描
            if(item.getDuration() == 0) {
                // A duration of 0 means unknown; the scan stores the result on the item, so later
                // binds format it directly.
                getMusicDuration(item.getMusic_path(), audioLength, item);
            }else {
                audioLength.setText(timeUtil.formatTime("mm:ss",item.getDuration()));
            }

            // For a playable item, the click is recorded and the track is queued and played only
            // if it is not already the current one; the player screen opens in both cases.
            helper.getConvertView().setOnClickListener(v -> {
                if (item.getIs_listen().equals("0")) {
                    effect = Effectstype.SlideBottom;
                    dialog(item);
                    return;
                }
                clickTimes(item.getId(), "music", "play", "", "");
                if (AudioPlayer.get().getPlayMusic() == null || !AudioPlayer.get().getPlayMusic().getResource_music_id().equals(item.getResource_music_id())) {
                    AudioPlayer.get().addAndPlay(item);
                }
                ActivityGoUtils.getInstance().readyGo((Activity) mContext, MusicPlayActive.class);
            });
            imageButton.setTag(item);
            imageButton.setOnClickListener(view -> {
                showPopupWindow(view,helper);
            });
        }
    }

    /**
     * Uses the effect field set by the caller; the second button opens BuyActive with the item id
     * and type "1".
     */
    private void dialog(TemporaryMusicBean item) {
        dialogBuilder
                .withTitle(_mActivity.getResources().getString(R.string.tips_remind))
                .withMessage(_mActivity.getResources().getString(R.string.charge_tips))
                .withMessageColor(R.color.c_666666)
                .isCancelableOnTouchOutside(true)
                .withDuration(700)
                .withEffect(effect)
                .withButton1Text(_mActivity.getResources().getString(R.string.cancel))
                .withButton2Text(_mActivity.getResources().getString(R.string.go_pay))
                .setButton1Click((view) -> {
                    dialogBuilder.dismiss();
                })
                .setButton2Click((view) -> {
                    dialogBuilder.dismiss();
                    Bundle bundle = new Bundle();
                    bundle.putString("id", item.getId());
                    bundle.putString("type", "1");
                    ActivityGoUtils.getInstance().readyGo(_mActivity, BuyActive.class, bundle);
                }).show();
    }

    /**
     * 获取音频时长并显示
     *
     * @param path：音频的地址
     */
    public void getMusicDuration(String path, TextView audioLength, TemporaryMusicBean item) {
        // MediaPlayer.prepare blocks while it reads the source, so the scan runs on its own
        // thread.
        new Thread(() -> {
            MediaPlayer player = null;
            int musicDuration;
            try {
                player = new MediaPlayer();
                player.setDataSource(path);//设置数据源
                player.prepare();//准备
                musicDuration = player.getDuration();
                duration = musicDuration;
            } catch (IOException e) {
                duration = 0;
                e.printStackTrace();
                player.release();
                return;
            }
            player.release();//释放音频资源

            // View changes go back to the main thread; the item keeps the duration even if its row
            // has been recycled.
            _mActivity.runOnUiThread(() -> {
                    if (audioLength.getTag() == item) {
                        audioLength.setText(timeUtil.formatTime("mm:ss", musicDuration));
                    }
                    item.setDuration(musicDuration);
            });
        }).start();
    }

    /**
     * Created lazily and shared by initData and clickTimes; the application context keeps the
     * queue from holding the activity.
     */
    private RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(_mActivity.getApplicationContext());
        }
        return mRequestQueue;
    }

    @LayoutRes
    private int initItemLayout()
    {
        return R.layout.item_recommend;
    }

    /**
     * 点击量接口
     */
    public void clickTimes(String id, String data_type, String record_type, String append_param, String append_id) {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", "dataRecord");
            jsonObject.put("id", id);
            jsonObject.put("data_type", data_type);
            jsonObject.put("record_type", record_type);
            jsonObject.put("append_param", append_param);
            jsonObject.put("append_id", append_id);
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            return;
        }
        RequestQueue requestQueue = getRequestQueue();
        String url = "http://api.example/?version=v2&param=" + HttpClient.getUrlWithV2(jsonObject);

        Log.e(TAG, "url:" + url);

        MyRequest myRequest = new MyRequest(url, response -> {

            Log.e(TAG, "response:" + response);
        }, error -> {
            ToastUtils.show(R.string.unknown_error);
        });

        requestQueue.add(myRequest);
    }
}
