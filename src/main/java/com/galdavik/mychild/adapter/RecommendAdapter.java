/*
 * Feeds a ListView with recommended music entries and handles taps on each row. getView sets the
 * cover, which becomes a status icon for the playing track, along with flag badges, a download
 * mark from AppCache and the track length. When a bean's duration is 0, getMusicDuration reads the
 * length on a background thread and stores it on the bean. Tapping a row either shows a buy prompt
 * or records a play through clickTimes, starts playback and opens MusicPlayActive. The menu popup
 * offers play next, add to sheet, and download or delete. Callbacks registered on InterfaceManage
 * redraw the whole list when playback or downloads change.
 */
package com.galdavik.mychild.adapter;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.galdavik.lib.bean.TemporaryMusicBean;
import com.galdavik.lib.dialog.ProgressDialog;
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

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RecommendAdapter extends BaseAdapter {
    private static final String TAG = "RecommendAdapter";
    private FragmentActivity mContext;
    /**
     * The live backing list. The getter returns this same list, and adding to it does not notify
     * the view, so callers must call notifyDataSetChanged themselves.
     */
    private List<TemporaryMusicBean> TemporaryMusicBeanList = new ArrayList<>();
    private MusicPopupWindow musicPopupWindow;
    protected ProgressDialog progressDialog;
    private NiftyDialogBuilder dialogBuilder;
    /**
     * Set to SlideBottom just before every dialog call and read by dialog when it builds the
     * prompt.
     */
    private Effectstype effect;
    int duration = 0;
    private TimeUtil timeUtil = new TimeUtil();
    /**
     * Created on the first clickTimes call and reused after that.
     */
    private RequestQueue requestQueue;
    public RecommendAdapter(FragmentActivity context) {
        this.mContext = context;
        // A single popup is shared by all rows; each menu tap re-registers its item listener for
        // that row's bean.
        musicPopupWindow = new MusicPopupWindow(mContext);
        progressDialog = new ProgressDialog(mContext);
        dialogBuilder = NiftyDialogBuilder.getInstance(context);
        // Both callbacks redraw every visible row, so the playing icon and the download marks
        // follow changes made elsewhere.
        InterfaceManage.getInstance().setPlayTagCallback(tag -> notifyDataSetChanged());
        InterfaceManage.getInstance().setDownMusicCallBack(() -> notifyDataSetChanged());
    }

    public List<TemporaryMusicBean> getTemporaryMusicBeanList() {
        return TemporaryMusicBeanList;
    }

    /**
     * Appends without clearing, so repeated calls with the same data duplicate the entries.
     */
    public void addAllTemporaryMusicBeanList(List<TemporaryMusicBean> data){
        this.TemporaryMusicBeanList.addAll(data);
    }

    @Override
    public int getCount() {
        return TemporaryMusicBeanList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position index itself; the bean is taken from the list by position in
        // getView.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View

    getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Standard holder reuse: a new row inflates and tags its holder, and a recycled row reads
        // it back from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_recommend, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        TemporaryMusicBean temporaryMusicBean = TemporaryMusicBeanList.get(position);
        RequestOptions options = new RequestOptions().centerCrop()
                .placeholder(R.drawable.icon_head_default)
                .transform(new GlideRoundTransform(mContext, 4));
        // The playing track is matched by getId, and a match shows the status icon instead of the
        // cover.
        if(AudioPlayer.get().getPlayMusic() !=null && AudioPlayer.get().getPlayMusic().getId().equals(temporaryMusicBean.getId())){
            Glide.with(mContext).load(R.mipmap.icon_tempora_music_status).apply(options).into(viewHolder.iv_img);
        }else{
            Glide.with(mContext).load(temporaryMusicBean.getImage_path()).apply(options).into(viewHolder.iv_img);
        }
        viewHolder.tv_type.setText(temporaryMusicBean.getType_name());
        // The flags are compared as strings through equals, so each one must be non-null. A mark
        // or audio icon shows for "1", and the pay tag shows for "0".
        viewHolder.iv_add_mark.setVisibility(temporaryMusicBean.getIs_sheet().equals("1") ? View.VISIBLE : View.GONE);
        viewHolder.iv_audio.setVisibility(temporaryMusicBean.getIs_explain().equals("1") ? View.VISIBLE : View.GONE);
        viewHolder.tv_name.setText(temporaryMusicBean.getName());
        viewHolder.iv_pay_tag.setVisibility(temporaryMusicBean.getIs_buy().equals("0") ? View.VISIBLE : View.GONE);
        viewHolder.iv_down_mark.setVisibility(AppCache.get().checkDownMusicId(temporaryMusicBean.getResource_music_id()) ? View.VISIBLE : View.GONE);

        TextView tvAudioLength = viewHolder.tvAudioLength;
        // The bean is tagged on the length view so that a late background result is written only
        // if this view still shows the same bean.
        tvAudioLength.setTag(temporaryMusicBean);
        // A duration of 0 means unknown. A read that fails leaves it at 0, so the length is read
        // again on the next bind.
        if(temporaryMusicBean.getDuration() == 0){
            getMusicDuration(temporaryMusicBean.getMusic_path(), tvAudioLength, TemporaryMusicBeanList.get(position));
        }else {
            tvAudioLength.setText(timeUtil.formatTime("mm:ss", TemporaryMusicBeanList.get(position).getDuration()));
        }
        // Listeners are reset on every bind so they capture the bean now shown, not one from a
        // recycled row.
        convertView.setOnClickListener(v -> {
            // An is_listen of "0" blocks playback and shows the buy prompt instead.
            if (temporaryMusicBean.getIs_listen().equals("0")) {
                effect = Effectstype.SlideBottom;
                dialog(temporaryMusicBean);
            } else {
                clickTimes(temporaryMusicBean.getId(), "music", "play", "", "");
                // Here the track is matched by resource_music_id. Playback starts only when
                // nothing is playing or another track is, and the player screen opens in both
                // cases.
                if (AudioPlayer.get().getPlayMusic() == null || !AudioPlayer.get().getPlayMusic().getResource_music_id().equals(temporaryMusicBean.getResource_music_id())) {
                    AudioPlayer.get().addAndPlay(temporaryMusicBean);
                }
                ActivityGoUtils.getInstance().readyGo(mContext, MusicPlayActive.class);
            }
        });
        // The holder is captured so that deleting a download can hide this row's mark at once.
        ViewHolder itemHolder = viewHolder;
        viewHolder.ib_menu.setOnClickListener(v -> {
            musicPopupWindow.showAsDropDown(v);
            musicPopupWindow.setMusicDownStatus(AppCache.get().checkDownMusicId(temporaryMusicBean.getResource_music_id()) ? 1 : 0);
            musicPopupWindow.setOnItemClickListener(position1 -> {
                // For a track that cannot be played, every menu choice shows the buy prompt
                // instead of acting.
                if (temporaryMusicBean.getIs_listen().equals("0")) {
                    effect = Effectstype.SlideBottom;
                    dialog(temporaryMusicBean);
                } else {
                    switch (position1) {
                        case 0: // 下一首播放
                            AudioPlayer.get().addNext(temporaryMusicBean);
                            break;
                        case 1: // 添加到歌单
                            Bundle bundle = new Bundle();
                            bundle.putString("music_id", temporaryMusicBean.getResource_music_id());
                            ActivityGoUtils.getInstance().readyGo(mContext, OpMusicFileListActive.class, bundle);
                            break;
                        case 2: // 下载或删除已下载
                            // The download mark decides the action: not downloaded starts a
                            // download, otherwise the database record and cache entry are removed.
                            if (!AppCache.get().checkDownMusicId(temporaryMusicBean.getResource_music_id())) {
                                download(temporaryMusicBean);
                            } else {
                                DownMusicInfoOperation.deleteMusic(temporaryMusicBean.getResource_music_id(),temporaryMusicBean.getName());
                                AppCache.get().deleteDownMusic(temporaryMusicBean.getResource_music_id());
                                itemHolder.iv_down_mark.setVisibility(View.GONE);
                            }
                            break;
                    }
                }
            });
        });
        return convertView;
    }

    /**
     * 开始下载
     *
     * @param temporaryMusicBean 音乐实体类
     */
    private void download(TemporaryMusicBean temporaryMusicBean) {
        // Runs DownloadOnlineMusic for this bean. onPrepare shows the progress dialog unless it is
        // already showing, and both success and failure dismiss it and show a toast.
        new DownloadOnlineMusic(mContext,temporaryMusicBean,"1") {
            @Override
            public void onPrepare() {
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            }

            @Override
            public void onExecuteSuccess(Void aVoid) {
                progressDialog.dismiss();
                ToastUtils.show(mContext.getString(R.string.now_download, temporaryMusicBean.getName()));
            }

            @Override
            public void onExecuteFail(Exception e) {
                progressDialog.dismiss();
                ToastUtils.show(R.string.unable_to_download);
            }
        }.execute();
    }

    /**
     * Caches the row's child views once per inflated row so getView does not search for them
     * again.
     */
    class ViewHolder {
        ImageView iv_img;
        ImageView iv_pay_tag;
        ImageView iv_add_mark;
        ImageView iv_down_mark;
        ImageView iv_audio;
        TextView tv_name;
        TextView tv_type;
        ImageButton ib_menu;
        TextView tvAudioLength;
        TextView tvClickTimes;

        public ViewHolder(View view) {
            iv_img = view.findViewById(R.id.iv_img);
            iv_pay_tag = view.findViewById(R.id.iv_pay_tag);
            iv_add_mark = view.findViewById(R.id.iv_add_mark);
            iv_down_mark = view.findViewById(R.id.iv_down_mark);
            iv_audio = view.findViewById(R.id.iv_audio);
            tv_name = view.findViewById(R.id.tv_name);
            tv_type = view.findViewById(R.id.tv_type);
            ib_menu = view.findViewById(R.id.ib_menu);
            tvAudioLength = view.findViewById(R.id.tv_audio_length);
            tvClickTimes = view.findViewById(R.id.tv_audio_play_times);
        }
    }

    // 弹出提示去购买
    private void dialog(TemporaryMusicBean temporaryMusicBean) {
        // The builder is shared by the adapter and shown again for each prompt. The second button
        // opens BuyActive with the bean's id and a type of "1".
        dialogBuilder
                .withTitle(mContext.getResources().getString(R.string.tips_remind))
                .withMessage(mContext.getResources().getString(R.string.charge_tips))
                .withMessageColor(R.color.c_666666)
                .isCancelableOnTouchOutside(true)
                .withDuration(700)
                .withEffect(effect)
                .withButton1Text(mContext.getResources().getString(R.string.cancel))
                .withButton2Text(mContext.getResources().getString(R.string.go_pay))
                .setButton1Click(v -> dialogBuilder.dismiss())
                .setButton2Click(v -> {
                    dialogBuilder.dismiss();
                    Bundle bundle = new Bundle();
                    bundle.putString("id", temporaryMusicBean.getId());
                    bundle.putString("type", "1");
                    ActivityGoUtils.getInstance().readyGo(mContext, BuyActive.class, bundle);
                }).show();
    }

    /**
     * Each call starts a new thread, because prepare blocks while it reads the media at path. On
     * success the length is posted to the UI thread.
     */
    public void getMusicDuration(String path, TextView tvAudioLength, TemporaryMusicBean temporaryMusicBean){
        new Thread(() -> {
            MediaPlayer mediaPlayer = null;
            int musicDuration;
            try {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(path);//这里面写的是你的媒体文件的路径
                mediaPlayer.prepare();//进行媒体文件的解析等
                // MediaPlayer.getDuration reports the length in milliseconds.
                musicDuration = mediaPlayer.getDuration();
                duration = musicDuration;
            } catch (IOException e) {
                e.printStackTrace();
                duration = 0;
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                }
                return;
            }
            mediaPlayer.release();
            // 使用本线程读取的时长，避免多个线程共用 duration 字段
            mContext.runOnUiThread(() -> {
                if (tvAudioLength.getTag() == temporaryMusicBean) {
                    tvAudioLength.setText(timeUtil.formatTime("mm:ss", musicDuration));
                }
                // Stored on the bean even when the view has moved on, so later binds format this
                // value without reading again.
                temporaryMusicBean.setDuration(musicDuration);
            });
        }).start();
    }

    /**
     * Sends a dataRecord event built from the given ids and type strings, using a URL from
     * HttpClient.getUrlWithV2. Rows call it with "music" and "play" before starting playback.
     */
    public void clickTimes(String mId, String dataType, String recordType, String appendParam, String appendId){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", "dataRecord");
            jsonObject.put("id", mId);
            jsonObject.put("data_type", dataType);
            jsonObject.put("record_type", recordType);
            jsonObject.put("append_param",appendParam);
            jsonObject.put("append_id", appendId);
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(mContext, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            return;
        }
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(mContext.getApplicationContext());
        }
        String url = "http://app.service.example/?version=v2&param=" + HttpClient.getUrlWithV2(jsonObject);
        Log.e(TAG, "url:" + url);
        // The response is only logged, and a network error shows a generic toast; nothing in the
        // row changes.
        MyRequest request = new MyRequest(url,
                response -> Log.e(TAG, "response:" + response),
                error -> ToastUtils.show(R.string.unknown_error));
        requestQueue.add(request);
    }
}
