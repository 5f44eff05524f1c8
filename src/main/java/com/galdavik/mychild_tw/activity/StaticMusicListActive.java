/*
 * Shows the music player's temporary queue as a list, where the user can play a row, delete one
 * track, clear the whole queue or cycle the play mode kept in Preferences. initView registers the
 * activity with AudioPlayer, and onDestroy removes it. Each track change calls onChange, which
 * reloads the list from AudioPlayer so the playing marker moves. A row tap first checks the saved
 * network status and may ask for confirmation. Each play then goes through clickTimes, which
 * updates the local recent-play table and sends a record request on a shared Volley queue.
 */
package com.galdavik.mychild_tw.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.galdavik.lib.base.BaseMyQuickAdapter;
import com.galdavik.lib.base.BaseViewHolder;
import com.galdavik.lib.bean.TemporaryMusicBean;
import com.galdavik.lib.dialog.BuyDialog;
import com.galdavik.lib.myinterface.InterfaceManage;
import com.galdavik.lib.myinterface.RefreshRecyclerViewInterface;
import com.galdavik.lib.request.HttpClient;
import com.galdavik.lib.sp.Prefs;
import com.galdavik.lib.util.ActivityGoUtils;
import com.galdavik.lib.util.Attribute;
import com.galdavik.lib.util.Preferences;
import com.galdavik.lib.util.ToastUtils;
import com.galdavik.lib.util.ViewUtils;
import com.galdavik.lib.volley.MyRequest;
import com.galdavik.mychild_tw.R;
import com.galdavik.mychild_tw.application.AppCache;
import com.galdavik.mychild_tw.db.entity.RecentPlayMusicInfo;
import com.galdavik.mychild_tw.db.operation.RecentPlayMusicOperation;
import com.galdavik.mychild_tw.dialog.Effectstype;
import com.galdavik.mychild_tw.dialog.NiftyDialogBuilder;
import com.galdavik.mychild_tw.music.enums.PlayModeEnum;
import com.galdavik.mychild_tw.music.service.AudioPlayer;
import com.galdavik.mychild_tw.music.service.OnPlayerEventListener;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own player-event listener and as the RefreshRecyclerViewInterface that the adapter
 * calls when the last row is bound.
 */
public class StaticMusicListActive extends Activity implements View.OnClickListener, OnPlayerEventListener, RefreshRecyclerViewInterface {

    private static final String TAG = "StaticMusicListActive";
    private LinearLayout ll_root;
    private FrameLayout fl_content;
    private TextView tv_status;
    private ImageView iv_status, iv_delete;
    private RelativeLayout rl_switch_play_order;
    private RecyclerView recyclerView;
    private StaticMusicAdapter staticMusicAdapter;
    /**
     * Layout manager of recyclerView, reassigned on every initAdapter call.
     */
    LinearLayoutManager llm;
    /**
     * Dialog builder obtained once in initView and reused by each clear-queue prompt.
     */
    private NiftyDialogBuilder dialogBuilder;
    private Effectstype effect;
    RefreshRecyclerViewInterface viewInterface;
    /**
     * Created lazily by the first clickTimes call, then stopped and cleared in onDestroy.
     */
    private RequestQueue requestQueue;
    /**
     * Starts at 0; convert() sets it to the adapter position of the playing row whenever that row
     * is bound.
     */
    private int fixedPosition=0;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_temporary_music_list);
        initView();
    }

    /**
     * 初始化
     */
    private void initView() {
        ll_root=findViewById(R.id.ll_root);
        fl_content=findViewById(R.id.fl_content);
        tv_status=findViewById(R.id.tv_status);
        iv_status=findViewById(R.id.iv_status);
        rl_switch_play_order=findViewById(R.id.rl_switch_play_order);
        iv_delete=findViewById(R.id.iv_delete);
        recyclerView=findViewById(R.id.recyclerView);
        iv_delete.setOnClickListener(this);
        fl_content.setOnClickListener(this);
        rl_switch_play_order.setOnClickListener(this);
        // Lets AudioPlayer call onChange on track changes; onDestroy removes the same listener.
        AudioPlayer.get().addOnPlayEventListener(this);
        dialogBuilder=NiftyDialogBuilder.getInstance(this);
        // Runs before the list is filled, but its check is posted, so it measures the root after
        // layout.
        setViewMaxSize();
        initAdapter();
        // Rows are bound during layout, which runs after onCreate returns, so viewInterface is set
        // before convert() can reach the last row.
        setViewInterface(this);
    }

    /**
     * 设置 view的大小 超出屏幕60%
     */
    private void setViewMaxSize() {
        // The height is only known after layout, hence post(). Example: with Attribute.y = 2000,
        // maxH is 1200; a root 1500 high is resized to Attribute.x by 1200, while one 900 high is
        // left as it is.
        ll_root.post(()->{
            int h=ll_root.getHeight();
            int maxH= (int) (Attribute.y * 0.6);
            if (h>maxH){
                ViewUtils.instance().setViewWH(ll_root, (int)Attribute.x,maxH);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reloaded on every start so the mode label matches the stored value, even if it changed
        // while the screen was stopped.
        initPlayMode();
    }

    /**
     * 初始化adapter
     */
    private void initAdapter(){
        // The first call builds the layout manager, divider and adapter. Later calls, from
        // onChange or after clearing, only swap in the player's current list and redraw.
        if (staticMusicAdapter == null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
            List<TemporaryMusicBean> musicList = AudioPlayer.get().getMusicList();
            staticMusicAdapter = new StaticMusicAdapter(initItemLayout(),musicList);
            recyclerView.setAdapter(staticMusicAdapter);
            llm= (LinearLayoutManager) recyclerView.getLayoutManager();
            Log.e(TAG,"fixedPosition="+fixedPosition);
        } else {
            llm= (LinearLayoutManager) recyclerView.getLayoutManager();
            // notifyDataSetChanged rebinds every row, so convert() moves the playing marker to
            // AudioPlayer's new play position.
            staticMusicAdapter.setNewData(AudioPlayer.get().getMusicList());
            staticMusicAdapter.notifyDataSetChanged();
            Log.e(TAG,"fixedPosition="+fixedPosition);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistered first, pairing the registration made in initView.
        AudioPlayer.get().removeOnPlayEventListener(this);
        if (requestQueue != null) {
            // Stops the queue's dispatchers and drops the reference; a later clickTimes call would
            // create a new queue.
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Taps on the content area around the list close the screen.
            case R.id.fl_content:
                finish();
                break;
            case R.id.iv_delete:
                dialog();
                break;
                case R.id.rl_switch_play_order:
                switchPlayMode();
                break;
        }

    }

    @Override
    public void onBufferingUpdate(int percent) {

    }

    @Override
    public void onChange(TemporaryMusicBean temporaryMusicBean) {
        // Reloads the list from AudioPlayer on each track change; the passed bean is not needed
        // because convert() reads the play position directly.
        initAdapter();
    }

    @Override
    public void onPlayerStart() {

    }

    @Override
    public void onPlayerPause() {

    }

    @Override
    public void onPublish(int progress) {

    }

    @Override
    public void refresh() {
        Log.e(TAG,"fixedPosition--refresh=="+fixedPosition);
    }


    /**
     * 加载播放模式
     */
    private void initPlayMode() {
        // Stored modes 0, 1 and 2 set the sequence, random and single-loop label and icon; any
        // other value leaves both unchanged.
        int mode = Preferences.getPlayMode();
        switch (mode) {
            case 0:
                tv_status.setText(R.string.sequence_play);
                iv_status.setImageResource(R.mipmap.icon_cycle);
                break;
            case 1:
                tv_status.setText(R.string.random_play);
                iv_status.setImageResource(R.mipmap.icon_random);
                break;
            case 2:
                tv_status.setText(R.string.single_play);
                iv_status.setImageResource(R.mipmap.icon_single_cycle);
                break;
        }
    }

    /**
     * 切换播放模式
     */
    private void switchPlayMode() {

        // Advances the mode one step in the cycle LOOP, SHUFFLE, SINGLE and back to LOOP, and
        // toasts the new mode's name. For example, a stored LOOP becomes SHUFFLE with the
        // random-play toast.
        PlayModeEnum mode = PlayModeEnum.valueOf(Preferences.getPlayMode());
        switch (mode) {
            case LOOP:
                mode = PlayModeEnum.SHUFFLE;
                ToastUtils.show(R.string.random_play);
                break;
            case SHUFFLE:
                mode = PlayModeEnum.SINGLE;
                ToastUtils.show(R.string.single_play);
                break;
            case SINGLE:
                mode = PlayModeEnum.LOOP;
                ToastUtils.show(R.string.sequence_play);
                break;
        }
        // The new value is saved before initPlayMode, which reads it back from Preferences to
        // redraw the label and icon.
        Preferences.savePlayMode(mode.value());
        initPlayMode();
    }


    /**
     * 自定义dialog弹窗
     */
    private void dialog() {
        // Asks before clearing the queue. The cancel button only dismisses; the confirm button
        // empties the player and closes the screen.
        dialogBuilder
                .withTitle(getResources().getString(R.string.tips_remind))
                .withMessage("  清空临时歌单，是否继续？")
                .withMessageColor(R.color.c_666666)
                .isCancelableOnTouchOutside(true)
                .withDuration(700)
                .withEffect(effect)
                .withButton1Text(getResources().getString(R.string.cancel))
                .withButton2Text(getResources().getString(R.string.determine))
                .setButton1Click(view -> {
                    dialogBuilder.dismiss();
                })
                .setButton2Click(view -> {
                    // The player is emptied first so initAdapter reloads an empty list before the
                    // dialog closes and the activity finishes.
                    AudioPlayer.get().deleteAll();
                    initAdapter();
                    dialogBuilder.dismiss();
                    InterfaceManage.getInstance().getClearMusicInterfaces();
                    finish();
                })
                .show();
    }

    /**
     * Holds the latest network prompt; each row tap that needs one replaces it with a new dialog.
     */
    BuyDialog buyDialog;
    /**
     * A non-static inner adapter, so it can use the activity's fixedPosition, recyclerView,
     * viewInterface and clickTimes. Each bind sets the row's marks, playing marker, delete button
     * and tap handler.
     */
    class StaticMusicAdapter extends BaseMyQuickAdapter<TemporaryMusicBean, BaseViewHolder> {
        public StaticMusicAdapter(int layoutResId,@Nullable List<TemporaryMusicBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder holder, TemporaryMusicBean item, int position) {
            ImageView iv_music_status = holder.getView(R.id.iv_music_status);
            TextView tv_name = holder.getView(R.id.tv_name);
            ImageView iv_add_mark = holder.getView(R.id.iv_add_mark);
            ImageView iv_down_mark = holder.getView(R.id.iv_down_mark);
            ImageButton ib_delete = holder.getView(R.id.ib_delete);
            // The add mark shows only when is_sheet is "1"; otherwise it is hidden and takes no
            // space.
            iv_add_mark.setVisibility(item.getIs_sheet().equals("1")?View.VISIBLE:View.GONE);
            // INVISIBLE rather than GONE keeps the download mark's space in the row.
            iv_down_mark.setVisibility(View.INVISIBLE);
            int playPos = AudioPlayer.get().getPlayPosition();
            // Only the row at the player's current position shows the playing icon; for example,
            // play position 3 marks row 3 and clears the icon on every other bound row.
            if (playPos == position) {
                iv_music_status.setVisibility(View.VISIBLE);
                fixedPosition=position;
                Log.e(TAG,"fixedPosition--adapter="+fixedPosition);
            } else {
                iv_music_status.setVisibility(View.GONE);
            }
            tv_name.setText(item.getName());
            // The position at bind time is stored on the button, so the click handler deletes the
            // index the row showed when it was last bound.
            ib_delete.setTag(position);
            ib_delete.setOnClickListener(v -> {
                int index = (int) v.getTag();
                // Removes the same index from the player and the adapter, keeping both lists
                // aligned.
                AudioPlayer.get().delete(index);
                staticMusicAdapter.remove(index);
                // When the last track is removed, the queue is cleared, InterfaceManage is called
                // as in the clear dialog, and the screen closes.
                if (AudioPlayer.get().getMusicList().size() == 0) {
                    AudioPlayer.get().deleteAll();
                    InterfaceManage.getInstance().getClearMusicInterfaces();
                    finish();
                }
            });
            //任意位置播放，按保存的网络状态处理
            holder.getConvertView().setOnClickListener(v -> {
                // Branches on the saved "net_status": 0 plays only tracks AppCache accepts, 1
                // prompts while the tip count is 0, and 2 plays at once. The default -1 prompts on
                // every tap, and any other value does nothing.
                int type= Prefs.getInt("net_status",-1);
                if (type==0){
                    // Plays only when AppCache.checkDownMusicId accepts the track's resource id;
                    // otherwise it shows the no-network prompt, whose two buttons both just close
                    // it.
                    if (AppCache.get().checkDownMusicId(item.getResource_music_id())){
                        // Each play path records the track first. Tapping the row already playing
                        // opens MusicPlayActive instead of restarting it; any other row starts
                        // playback and rebinds the list to move the marker.
                        clickTimes(item,"resource_music","play","","");
                        if (AudioPlayer.get().getPlayPosition() == position) {
                            ActivityGoUtils.getInstance().readyGo(StaticMusicListActive.this, MusicPlayActive.class);
                        } else {
                            AudioPlayer.get().play(position);
                            this.notifyDataSetChanged();
                        }
                    }else {
                        buyDialog = new BuyDialog(mContext, R.style.common_dialog, mContext.getString(R.string.no_network_tips), mContext.getString(R.string.cancel), mContext.getString(R.string.determine), new BuyDialog.onBuyListener() {
                            @Override
                            public void onClick(Dialog dialog, int confirm) {
                                if (confirm==1){
                                    dialog.dismiss();
                                }else if (confirm==2){
                                    dialog.dismiss();
                                }
                            }
                        });
                        buyDialog.show();
                    }
                }else if (type==1){
                    // A stored count of 0 shows the prompt; the default -1 and the 1 written after
                    // continuing both play at once.
                    int count= Prefs.getInt("net_tips_count",-1);
                    Log.e(TAG,"tipCount="+count);
                    if (count==0){
                        buyDialog = new BuyDialog(mContext, R.style.common_dialog, mContext.getString(R.string.not_wifi_tips), mContext.getString(R.string.pause_play), mContext.getString(R.string.continue_play), new BuyDialog.onBuyListener() {
                            @Override
                            public void onClick(Dialog dialog, int confirm) {
                                if (confirm==1){
                                    // Writing 1 stops the prompt on later taps while net_status is
                                    // 1.
                                    Prefs.putInt("net_tips_count",1);
                                    clickTimes(item,"resource_music","play","","");
                                    if (AudioPlayer.get().getPlayPosition() == position) {
                                        ActivityGoUtils.getInstance().readyGo(StaticMusicListActive.this, MusicPlayActive.class);
                                    } else {
                                        AudioPlayer.get().play(position);
                                        // StaticMusicAdapter.this is needed here because plain
                                        // this would be the anonymous listener.
                                        StaticMusicAdapter.this.notifyDataSetChanged();
                                    }
                                    dialog.dismiss();
                                }else if (confirm==2){
                                    // The pause button pauses the player and does not start the
                                    // tapped track.
                                    AudioPlayer.get().pausePlayer();
                                    dialog.dismiss();
                                }
                            }
                        });
                        buyDialog.show();
                    }else {
                        clickTimes(item,"resource_music","play","","");
                        if (AudioPlayer.get().getPlayPosition() == position) {
                            ActivityGoUtils.getInstance().readyGo(StaticMusicListActive.this, MusicPlayActive.class);
                        } else {
                            AudioPlayer.get().play(position);
                            this.notifyDataSetChanged();
                        }
                    }
                }else if (type==2){
                    clickTimes(item,"resource_music","play","","");
                    if (AudioPlayer.get().getPlayPosition() == position) {
                        ActivityGoUtils.getInstance().readyGo(StaticMusicListActive.this, MusicPlayActive.class);
                    } else {
                        AudioPlayer.get().play(position);
                        this.notifyDataSetChanged();
                    }
                }else if (type==-1){
                    // Same prompt as for status 1, but without the count check, so it appears on
                    // every tap while no status is saved; continuing still writes the count.
                    buyDialog = new BuyDialog(mContext, R.style.common_dialog, mContext.getString(R.string.not_wifi_tips), mContext.getString(R.string.pause_play), mContext.getString(R.string.continue_play), new BuyDialog.onBuyListener() {
                        @Override
                        public void onClick(Dialog dialog, int confirm) {
                            if (confirm==1){
                                Prefs.putInt("net_tips_count",1);
                                clickTimes(item,"resource_music","play","","");
                                if (AudioPlayer.get().getPlayPosition() == position) {
                                    ActivityGoUtils.getInstance().readyGo(StaticMusicListActive.this, MusicPlayActive.class);
                                } else {
                                    AudioPlayer.get().play(position);
                                    StaticMusicAdapter.this.notifyDataSetChanged();
                                }
                                dialog.dismiss();
                            }else if (confirm==2){
                                AudioPlayer.get().pausePlayer();
                                dialog.dismiss();
                            }
                        }
                    });
                    buyDialog.show();
                }
            });
            // Binding the last row calls refresh(), so viewInterface must already be set by then;
            // a row bound while the user scrolls down to it does not.
            if (position==getItemCount()-1 && recyclerView.getScrollState()==RecyclerView.SCROLL_STATE_IDLE){
                viewInterface.refresh();
            }
        }
    }
    /**
     * Moves the track into the local recent-play table and uploads a play record. The list is read
     * once. With 20 or more rows, the first row returned is deleted; then any row with the same id
     * is deleted, and a new row is added. For example, 20 rows without this track leave 20 after
     * the add, and 5 rows that include it stay at 5.
     */
    public void  clickTimes(TemporaryMusicBean item, String data_type, String record_type, String append_param, String append_id){
        List<RecentPlayMusicInfo> list = RecentPlayMusicOperation.queryMusicList();
        if (list.size() >= 20) {
            RecentPlayMusicOperation.deleteMusic(list.get(0).getId());
        }
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getId().equals(item.getResource_music_id())) {
                RecentPlayMusicOperation.deleteMusic(item.getResource_music_id());
                break;
            }
        }
        // The new row copies id, name, cover path, music path, is_sheet and type name from the
        // queue bean.
        RecentPlayMusicInfo list_info = new RecentPlayMusicInfo();
        list_info.setId(item.getResource_music_id());
        list_info.setName(item.getName());
        list_info.setImage_path(item.getCover_path());
        list_info.setMusic_path(item.getMusic_path());
        list_info.setIs_sheet(item.getIs_sheet());
        list_info.setType_name(item.getType_name());
        RecentPlayMusicOperation.addMusic(list_info);

        //上传播放记录
        JSONObject requestData = new JSONObject();
        // If building the JSON fails, a toast appears and the upload is skipped, though the local
        // row is already saved.
        try {
            requestData.put("action", "dataRecord");
            requestData.put("id", item.getResource_music_id());
            requestData.put("data_type", data_type);
            requestData.put("record_type",record_type);
            requestData.put("append_param", append_param);
            requestData.put("append_id", append_id);
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(StaticMusicListActive.this, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            return;
        }
        // One Volley queue is shared by all calls on this screen. The response is only logged and
        // errors are ignored.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(StaticMusicListActive.this);
        }
        // HttpClient.getUrlWithV2 turns the request data into the URL part appended to
        // HttpClient.HTTPREQUEST.
        String url = HttpClient.HTTPREQUEST + HttpClient.getUrlWithV2(requestData);
        Log.e(TAG, "url:" + url);
        MyRequest request = new MyRequest(url,
                response -> {
                    Log.e(TAG,"response:" + response);
                }, error -> {

        });
        // Sent asynchronously on the shared queue; the method returns without waiting for the
        // response.
        requestQueue.add(request);
    }
    /**
     * Sets the callback that convert() uses after binding the last row; initView passes this
     * activity.
     */
    public void setViewInterface(RefreshRecyclerViewInterface viewInterface) {
        this.viewInterface = viewInterface;
    }
    private int initItemLayout(){
        return R.layout.item_temporary_music_list;
    }
}
