/*
 * Shows a list of music items with a play-all action, tap-to-play rows, a per-row menu and a
 * charge dialog for items whose is_listen flag is "0". initView finds the views and registers
 * callbacks on the InterfaceManage singleton that redraw the list when the playing track changes
 * or a download finishes. initAdapter must then be called with data: it builds the adapter once
 * and stores the list as tv_play_all's tag, which addAll reads. Each row bind in convert may start
 * a background probe of the track length, and the result is written back into the bean. The effect
 * field, dialogBuilder and musicPopupWindow are shared by all rows, and the last two exist only
 * after the first initAdapter call.
 */
package com.galdavik.mychild.fragment.fm;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.galdavik.lib.base.BaseMvpFragment;
import com.galdavik.lib.base.BaseMyQuickAdapter;
import com.galdavik.lib.base.BaseViewHolder;
import com.galdavik.lib.bean.TemporaryMusicBean;
import com.galdavik.lib.entity.BaseEventBusBean;
import com.galdavik.lib.myinterface.InterfaceManage;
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

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PictureBookMusicFragment extends BaseMvpFragment implements View.OnClickListener {


    public static final String TAG = "PictureBookMusicFg";
    private SmartRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private AudioAdapter audioAdapter;
    private TextView tv_play_all;
    private TextView tv_total_num;
    private MusicPopupWindow musicPopupWindow;
    private NiftyDialogBuilder dialogBuilder;
    private Effectstype effect;
    int duration=0;

    /**
     * Formats millisecond durations as "mm:ss" both in convert and in the UI-thread callback of
     * getMusicDuration.
     */
    private TimeUtil timeUtil=new TimeUtil();

    public static PictureBookMusicFragment newInstance() {

        Bundle args = new Bundle();
        PictureBookMusicFragment fragment = new PictureBookMusicFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fg_audio;
    }

    @Override
    protected void getBundleExtras(Bundle b) {

    }

    @Override
    public boolean showToolBar() {
        return false;
    }

    @Override
    protected void initView(View mRoot) {
        swipeRefreshLayout = mRoot.findViewById(R.id.swipeRefreshLayout);
        recyclerView = mRoot.findViewById(R.id.recyclerView);
        tv_play_all = mRoot.findViewById(R.id.tv_play_all);
        tv_total_num = mRoot.findViewById(R.id.tv_total_num);
        // Must run after the views above are found, because it dereferences swipeRefreshLayout and
        // tv_play_all.
        listenerEvent();

    }

    @Override
    protected void immersionInit() {

    }

    private void listenerEvent() {

        // Pull-to-refresh and load-more are both off, so the layout acts only as a container for
        // the list.
        swipeRefreshLayout.setEnableLoadmore(false);
        swipeRefreshLayout.setEnableRefresh(false);

        tv_play_all.setOnClickListener(this);

        /*
         * 监听播放下一首或上一首的播放按钮更新
         * */
        InterfaceManage.getInstance().setPlayTagCallback(playTag -> {
            // The callback can fire before initAdapter has built the adapter. A full redraw lets
            // convert move the "now playing" icon to the new track's row.
            if (audioAdapter != null) {

                audioAdapter.notifyDataSetChanged();
            }
        });

        /*
         * 监听下载成功后更新列表
         * */
        InterfaceManage.getInstance().setDownMusicCallBack(() -> {

            if (audioAdapter != null) {

                audioAdapter.notifyDataSetChanged();
            }

        });


    }

    /**
     * Binds one TemporaryMusicBean per row and attaches the row's click and menu handlers, which
     * need the fragment's shared dialog, popup and effect state.
     */
    class AudioAdapter extends BaseMyQuickAdapter<TemporaryMusicBean, BaseViewHolder> {


        public AudioAdapter(@LayoutRes int layoutResId, @Nullable List<TemporaryMusicBean> data) {
            super(layoutResId, data);

            // One popup is created per adapter and reused for every row, and showPopupWindow
            // depends on it having been created here.
            musicPopupWindow = new MusicPopupWindow(_mActivity);
        }

        @Override
        protected void convert(BaseViewHolder holder, TemporaryMusicBean item, int position) {

            ImageView ivImg = holder.getView(R.id.iv_img);
            // Glide loads are skipped while the host activity is finishing.
            if (!_mActivity.isFinishing()) {
                RequestOptions options = new RequestOptions()
                        .centerCrop()
                        .transform(new GlideRoundTransform(_mActivity, 4));


                // The row of the track AudioPlayer is playing, matched by getId, shows a status
                // icon in place of its cover image.
                if (AudioPlayer.get().getPlayMusic() != null && AudioPlayer.get().getPlayMusic().getId().equals(item.getId())) {

                    Glide.with(mContext).load(R.mipmap.icon_tempora_music_status)
                            .apply(options)
                            .into(ivImg);
                } else {

                    Glide.with(_mActivity).load(item.getImage_path())
                            .apply(options)
                            .into(ivImg);
                }

            }

            holder.setGone(R.id.iv_pay_tag, item.getIs_buy().equals("0"));

            holder.setText(R.id.tv_type, item.getType_name());

            holder.setGone(R.id.iv_add_mark, item.getIs_sheet().equals("1"));

            holder.setGone(R.id.iv_audio, item.getIs_explain().equals("1"));

            holder.setText(R.id.tv_name, item.getName());

            // Uses the same AppCache download check as the popup menu, so the row mark and the
            // menu's download state agree.
            holder.setGone(R.id.iv_down_mark, AppCache.get().checkDownMusicId(item.getResource_music_id()));

            TextView tvAudioLength = holder.getView(R.id.tv_audio_length);
            // The tag holds the bean, so the async duration result can tell whether this recycled
            // view still shows the same item.
            tvAudioLength.setTag(item);

            // A duration of 0 means it is not known yet. The first bind probes it, and later binds
            // format the value stored back into the bean. A failed probe leaves 0, so the next
            // bind probes again.
            if(item.getDuration()==0){
                getMusicDuration(item.getMusic_path(),tvAudioLength,item);
            }else {
                tvAudioLength.setText( timeUtil.formatTime("mm:ss", item.getDuration()));
            }

            ImageButton ibMenu = holder.getView(R.id.ib_menu);

            holder.getConvertView().setOnClickListener(v -> {

                // Items that cannot be listened to open the charge dialog instead of playing. The
                // effect is set first because dialog() reads the field.
                if (item.getIs_listen().equals("0")) {

                    effect = Effectstype.SlideBottom;
                    dialog(item);
                } else {


                    // Reports this play click to the server before playback starts.
                    clickTimes(item.getId(),"music","play","","");

                    // A track is queued only if nothing is playing or a different
                    // resource_music_id is playing. Tapping the current track just opens the
                    // player screen without restarting it.
                    if (AudioPlayer.get().getPlayMusic()==null||!AudioPlayer.get().getPlayMusic().getResource_music_id().equals(item.getResource_music_id())) {
                        AudioPlayer.get().addAndPlay(item);
                    }

                    ActivityGoUtils.getInstance().readyGo((Activity) mContext, MusicPlayActive.class);
                }

            });


            // showPopupWindow reads the bean back from the button's tag.
            ibMenu.setTag(item);
            ibMenu.setOnClickListener(v -> showPopupWindow(v,holder));
        }
    }

    /**
     * The first call builds the list and adapter with this list. Later calls only notify the
     * existing adapter and do not pass it the new list, though the count text and the play-all tag
     * still use it.
     */
    public void initAdapter(List<TemporaryMusicBean> list) {

        if (audioAdapter == null) {

            // dialogBuilder is assigned only here, so dialog() works only after the first
            // initAdapter call.
            dialogBuilder = NiftyDialogBuilder.getInstance(_mActivity);

            recyclerView.setLayoutManager(new LinearLayoutManager(_mActivity));
            recyclerView.addItemDecoration(new DividerItemDecoration(_mActivity, DividerItemDecoration.VERTICAL));
            audioAdapter = new AudioAdapter(initItemLayout(), list);

            recyclerView.setAdapter(audioAdapter);

        } else {
            audioAdapter.notifyDataSetChanged();
        }

        tv_total_num.setText("共" + list.size() + "首");

        // addAll reads this tag, and it stays null until initAdapter runs.
        tv_play_all.setTag(list);


    }

    @LayoutRes
    private int initItemLayout() {
        return R.layout.item_recommend;
    }

    @Override
    protected void EventBean(BaseEventBusBean event) {

    }

    @Override
    public void initToolBar() {
        super.initToolBar();

    }

    @Override
    protected void initLogic() {

    }

    @Override
    public void initPresenter() {

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.tv_play_all:
                addAll(v);
                break;
        }

    }

    /**
     * Queues the whole list, but only if every item is listenable. The first item with is_listen
     * "0" shows a toast and aborts the action, so nothing is added. The progress dialog is
     * dismissed on every exit path.
     */
    private void addAll(View v) {

        if (!progressDialog.isShowing()) progressDialog.show();

        List mList = (List) v.getTag();
        if (mList == null) {
            progressDialog.dismiss();
            return;
        }

        List<TemporaryMusicBean> list = new ArrayList();

        for (TemporaryMusicBean temporaryMusicBean : (List<TemporaryMusicBean>) mList) {
            Log.e(TAG, temporaryMusicBean.getIs_listen());
            if (temporaryMusicBean.getIs_listen().equals("0")) {
                ToastUtils.show("付费歌曲无法加入歌单");
                progressDialog.dismiss();
                return;
            } else {
                list.add(temporaryMusicBean);
            }
        }

        AudioPlayer.get().AddAll(list);

        progressDialog.dismiss();

        ToastUtils.show(R.string.ok_add);

    }


    /**
     * Each call shows the shared popup under the tapped button, sets its download state to 1 or 0,
     * and installs a listener that captures this row's bean and holder. Every menu index first
     * applies the charge check. Index 0 queues the item next, 1 opens the sheet picker with
     * music_id, and 2 toggles download or delete.
     */
    private void showPopupWindow(View v, BaseViewHolder holder) {

        musicPopupWindow.showAsDropDown(v);

        final TemporaryMusicBean temporaryMusicBean = (TemporaryMusicBean) v.getTag();

        musicPopupWindow.setMusicDownStatus(AppCache.get().checkDownMusicId(temporaryMusicBean.getResource_music_id()) ? 1 : 0);

        musicPopupWindow.setOnItemClickListener(index -> {

            //用户未付费触发充值对话框
            if (temporaryMusicBean.getIs_listen().equals("0")) {
                effect = Effectstype.SlideBottom;
                dialog(temporaryMusicBean);
                return;
            }

            switch (index) {
                case 0:
                    //下一首播放
                    AudioPlayer.get().addNext(temporaryMusicBean);

                    break;
                case 1:
                    //添加到歌单
                    Bundle mBundle = new Bundle();
                    mBundle.putString("music_id", temporaryMusicBean.getResource_music_id());
                    ActivityGoUtils.getInstance().readyGo(_mActivity, OpMusicFileListActive.class, mBundle);

                    break;
                case 2:

                    //未下载->下载
                    if (!AppCache.get().checkDownMusicId(temporaryMusicBean.getResource_music_id())) {
                        download(temporaryMusicBean);
                    } else {
                        //已下载->删除
                        DownMusicInfoOperation.deleteMusic(temporaryMusicBean.getResource_music_id(), temporaryMusicBean.getName());
                        AppCache.get().deleteDownMusic(temporaryMusicBean.getResource_music_id());

                        // Updates this row's download mark immediately after the delete.
                        holder.setGone(R.id.iv_down_mark, false);

                    }
                    break;

                default:
                    break;
            }
        });

    }

    //下载点击处理
    private void download(TemporaryMusicBean temporaryMusicBean) {

        // The dialog appears in onPrepare, and each of the success and failure callbacks dismisses
        // it and shows its own toast.
        new DownloadOnlineMusic(_mActivity, temporaryMusicBean, "1") {


            @Override
            public void onPrepare() {
                if (!progressDialog.isShowing()) progressDialog.show();

            }

            @Override
            public void onExecuteSuccess(Void aVoid) {
                progressDialog.dismiss();

                ToastUtils.show(_mActivity.getString(R.string.now_download, temporaryMusicBean.getName()));
            }

            @Override
            public void onExecuteFail(Exception e) {

                progressDialog.dismiss();
                ToastUtils.show(R.string.unable_to_download);
            }
        }.execute();

    }

    /**
     * Uses the shared dialogBuilder and whatever effect was set last. The second button opens the
     * purchase screen with the item id and type "1".
     */
    private void dialog(TemporaryMusicBean temporaryMusicBean) {
        dialogBuilder
                .withTitle(_mActivity.getResources().getString(R.string.tips_remind))
                .withMessage(_mActivity.getResources().getString(R.string.charge_tips))
                .withMessageColor(R.color.c_666666)
                .isCancelableOnTouchOutside(true)
                .withDuration(700)
                .withEffect(effect)
                .withButton1Text(_mActivity.getResources().getString(R.string.cancel))
                .withButton2Text(_mActivity.getResources().getString(R.string.go_pay))
                .setButton1Click(v -> dialogBuilder.dismiss())
                .setButton2Click(v -> {

                    dialogBuilder.dismiss();

                    Bundle mBundle = new Bundle();
                    mBundle.putString("id", temporaryMusicBean.getId());
                    mBundle.putString("type", "1");
                    ActivityGoUtils.getInstance().readyGo(_mActivity, BuyActive.class, mBundle);
                }).show();
    }

    /**
     * Runs MediaPlayer.prepare on a new thread per call, and the player is released in finally on
     * both the success and the IOException path. On IOException nothing is posted, so the bean
     * keeps duration 0.
     */
    public void getMusicDuration(String audioPath,TextView textView,TemporaryMusicBean temporaryMusicBean){
        new Thread(()-> {
            MediaPlayer mediaPlayer = new MediaPlayer();
            int probed;
            try {
                mediaPlayer.setDataSource(audioPath);
                mediaPlayer.prepare();
                probed = mediaPlayer.getDuration();
            } catch (IOException e) {
                e.printStackTrace();
                duration=0;
                return;
            } finally {
                mediaPlayer.release();
            }
            final int length = probed;
            // If the fragment is detached, getActivity returns null and the result is dropped.
            Activity activity = getActivity();
            if (activity == null) return;
            activity.runOnUiThread(()->{
                // The text changes only if the view's tag is still this exact bean, so a recycled
                // view never shows another item's length. The bean is updated either way.
                if (textView.getTag() == temporaryMusicBean) {
                    textView.setText(timeUtil.formatTime("mm:ss",length));
                }
                temporaryMusicBean.setDuration(length);
            });

        }).start();

    }

    /**
     * Sends a dataRecord event. The JSON is passed through HttpClient.getUrlWithV2 into the URL's
     * param query value.
     */
    public void clickTimes(String id,String dataType,String recordType,String appendParam,String appendId){
        JSONObject jsondata=new JSONObject();
        try {
            jsondata.put("action","dataRecord");
            jsondata.put("id",id);
            jsondata.put("data_type",dataType);
            jsondata.put("record_type",recordType);
            jsondata.put("append_param",appendParam);
            jsondata.put("append_id",appendId);
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            return;
        }
        // Each call builds its own Volley queue and stops it in both the response and the error
        // callback, so the queue is not kept after the request.
        RequestQueue mQueue = Volley.newRequestQueue(_mActivity);
        String url= "http://app.example/?version=v2&param="+HttpClient.getUrlWithV2(jsondata);
        Log.e(TAG,"url:"+url);
        mQueue.add(new MyRequest(url, response -> {
            Log.e(TAG,"response:"+response);
            mQueue.stop();
        }, error -> {
            ToastUtils.show(R.string.unknown_error);
            mQueue.stop();
        }));
    }

}
