/*
 * Shows the player's temporary music list on a dialog-sized screen, where the user can cycle the
 * play mode, remove one track or clear them all, and start a track behind prompts that depend on
 * the network state. initView wires the clicks, registers this activity as a player event listener
 * (removed again in onDestroy) and builds the adapter from AudioPlayer's list. onChange rebuilds
 * the adapter whenever the player reports a track. While binding, the adapter records the playing
 * row in fixedPosition, and binding the last row calls refresh, which scrolls to that row after a
 * delay. Each track started from the list also sends a click record through a lazily created
 * Volley queue.
 */
package com.galdavik.mychild.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.galdavik.lib.base.BaseMyQuickAdapter;
import com.galdavik.lib.base.BaseViewHolder;
import com.galdavik.lib.bean.TemporaryMusicBean;
import com.galdavik.lib.dialog.BuyDialog;
import com.galdavik.lib.handler.MyHandler;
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
import com.galdavik.mychild.R;
import com.galdavik.mychild.dialog.Effectstype;
import com.galdavik.mychild.dialog.NiftyDialogBuilder;
import com.galdavik.mychild.music.enums.PlayModeEnum;
import com.galdavik.mychild.music.service.AudioPlayer;
import com.galdavik.mychild.music.service.OnPlayerEventListener;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class StaticMusicListActive extends Activity implements View.OnClickListener, OnPlayerEventListener, RefreshRecyclerViewInterface {

    /**
     * Tag for the Log.e calls that trace fixedPosition, the net tip count and the click-record URL
     * and response.
     */
    private static final String TAG="StaticMusicListActive";
    private LinearLayout ll_root;
    private FrameLayout fl_content;

    private TextView tv_status;
    private ImageView iv_status;

    private ImageView iv_delete;

    private RecyclerView recyclerView;
    /**
     * Created once by initAdapter and then reused; null only until the list is first bound.
     */
    private StaticMusicAdapter staticMusicAdapter;
    /**
     * Holds the network prompt most recently built by a row click; each click that needs a prompt
     * replaces it.
     */
    BuyDialog buyDialog;

    /**
     * Set to this activity in initView. The adapter calls refresh on it after binding the last
     * row, so it must be set before the list binds, which happens during layout after onCreate
     * returns.
     */
    RefreshRecyclerViewInterface viewInterface;

    /**
     * Created by clickTimes on its first request and stopped in onDestroy; stays null if no track
     * was started from this screen.
     */
    private RequestQueue mQueue;

    /**
     * Builder for the clear-all confirmation that dialog() configures and shows.
     */
    private NiftyDialogBuilder dialogBuilder;
    private Effectstype effect;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_temporary_music_list);
        initView();
    }

    private void initView() {
        ll_root = findViewById(R.id.ll_root);
        fl_content = findViewById(R.id.fl_content);
        tv_status = findViewById(R.id.tv_status);
        iv_status = findViewById(R.id.iv_status);
        iv_delete = findViewById(R.id.iv_delete);
        recyclerView = findViewById(R.id.recyclerView);
        iv_delete.setOnClickListener(this);
        fl_content.setOnClickListener(this);
        tv_status.setOnClickListener(this);
        iv_status.setOnClickListener(this);
        // Paired with the removal in onDestroy; while registered, onChange rebinds the list as the
        // player changes track.
        AudioPlayer.get().addOnPlayEventListener(this);

        dialogBuilder = NiftyDialogBuilder.getInstance(this);
        // 动态设置dialog最大高度
        setViewMaxSize();
        initAdapter();
        // Routes the adapter's refresh calls to this activity's delayed scroll.
        setViewInterface(this);
    }

    /**
     * 动态设置dialog最大高度
     */
    private void setViewMaxSize() {
        // Posting defers the check until ll_root has been laid out, since getHeight returns 0
        // before layout.
        ll_root.post(() -> {
            int viewHeight = ll_root.getHeight();
            // The cap is 60 percent of Attribute.y: with Attribute.y at 1920 it is 1152, so a 1400
            // tall root is resized to Attribute.x by 1152, while a 900 tall root is left alone.
            int maxHeight = (int) (Attribute.y * 0.6);
            if (viewHeight > maxHeight) {
                ViewUtils.instance().setViewWH(ll_root, (int) Attribute.x, maxHeight);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so the mode label and icon reflect a mode saved while the screen
        // was hidden.
        initPlayMode();
    }

    private void initAdapter() {
        // Only the first call adds the layout manager and divider; later calls from onChange or
        // clear-all just swap in the player's current list, so dividers are never stacked.
        if (staticMusicAdapter == null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(StaticMusicListActive.this));
            recyclerView.addItemDecoration(new DividerItemDecoration(StaticMusicListActive.this, DividerItemDecoration.VERTICAL));
            staticMusicAdapter = new StaticMusicAdapter(initItemLayout(), AudioPlayer.get().getMusicList());
            recyclerView.setAdapter(staticMusicAdapter);
        } else {
            staticMusicAdapter.setNewData(AudioPlayer.get().getMusicList());
            staticMusicAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the player from calling back into this destroyed activity.
        AudioPlayer.get().removeOnPlayEventListener(this);
        if (mQueue != null) {
            mQueue.stop();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // A tap on fl_content closes the screen, either status view cycles the play mode, and the
        // delete icon asks before clearing the whole list.
        switch (v.getId()) {
            case R.id.fl_content:
                finish();
                break;
            case R.id.iv_status:
            case R.id.tv_status:
                switchPlayMode();
                break;
            case R.id.iv_delete:
                dialog();
                break;
        }
    }

    @Override
    public void onChange(TemporaryMusicBean music) {
        // Rebinding moves the playing marker to the new track and updates fixedPosition.
        initAdapter();
    }

    /**
     * Last bound row whose position matched the player's play position. It starts at 0 and keeps
     * its old value until the playing row is bound again.
     */
    private int fixedPosition = 0;

    @Override
    public void onPublish(int progress) {
// 暂无用
    }

    @Override
    public void onBufferingUpdate(int percent) {
        // 暂无用
    }

    @Override
    public void onPlayerStart() {
        // 暂无用
    }

    @Override
    public void onPlayerPause() {
        // 暂无用
    }

    @Override
    public void refresh() {
        Log.e(TAG, "fixedPosition" + "--" + "refresh==" + fixedPosition);
        // refresh is called from inside convert while rows are still binding, so the scroll waits
        // 500 ms instead of running at once.
        new MyHandler(this).postDelayed(() -> {
            recyclerView.smoothScrollToPosition(fixedPosition);
        }, 500);
    }

    private void initPlayMode(){
        // Saved modes 0, 1 and 2 pick the sequence, random and single-cycle label and icon; any
        // other value leaves both views as they are.
        switch (Preferences.getPlayMode()) {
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

    private void switchPlayMode() {
        // Cycles LOOP to SHUFFLE, SHUFFLE to SINGLE and SINGLE back to LOOP, toasting the new
        // mode, then saves mode.value() and redraws the label through initPlayMode.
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
        Preferences.savePlayMode(mode.value());
        initPlayMode();
    }

    private void dialog() {
        // The first button only dismisses. The second empties the player's list, rebinds the
        // adapter, dismisses, fetches the clear-music interfaces from InterfaceManage and closes
        // the screen.
        dialogBuilder.withTitle(getResources().getString(R.string.tips_remind))
                .withMessage("  清空临时歌单，是否继续？")
                .withMessageColor(R.color.c_666666)
                .isCancelableOnTouchOutside(true)
                .withDuration(700)
                .withEffect(effect)
                .withButton1Text(getResources().getString(R.string.cancel))
                .withButton2Text(getResources().getString(R.string.determine))
                .setButton1Click(v -> dialogBuilder.dismiss())
                .setButton2Click(v -> {
                    AudioPlayer.get().deleteAll();
                    initAdapter();
                    dialogBuilder.dismiss();
                    InterfaceManage.getInstance().getClearMusicInterfaces();
                    finish();
                }).show();
    }

    /**
     * Binds each TemporaryMusicBean to a row and attaches the delete, play and network-prompt
     * handling to it.
     */
    class StaticMusicAdapter extends BaseMyQuickAdapter<TemporaryMusicBean, BaseViewHolder> {

        public StaticMusicAdapter( @LayoutRes int layoutResId, @Nullable List data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, TemporaryMusicBean item, int position) {
            ImageView ivMusicStatus = helper.getView(R.id.iv_music_status);
            TextView tvName = helper.getView(R.id.tv_name);
            ImageView ivAddMark = helper.getView(R.id.iv_add_mark);
            ImageView ivDownMark = helper.getView(R.id.iv_down_mark);
            ImageButton ibDelete = helper.getView(R.id.ib_delete);

            // The add mark shows only when getIs_sheet is exactly "1"; any other value hides it.
            ivAddMark.setVisibility(item.getIs_sheet().equals("1") ? View.VISIBLE : View.GONE);
            // INVISIBLE keeps the download mark's space in the row while never showing it.
            ivDownMark.setVisibility(View.INVISIBLE);

            // The row at the player's play position shows the status icon and becomes the scroll
            // target for refresh.
            if (AudioPlayer.get().getPlayPosition() == position) {
                ivMusicStatus.setVisibility(View.VISIBLE);
                fixedPosition = position;
                Log.e(TAG, "fixedPosition" + "--" + "adapter=" + fixedPosition);
            } else {
                ivMusicStatus.setVisibility(View.GONE);
            }
            tvName.setText(item.getName());
            // The tag carries the bound position, so the delete listener reads the index from the
            // clicked view.
            ibDelete.setTag(position);
            ibDelete.setOnClickListener(view -> {
                int index = (int) view.getTag();
                // Deleting shifts every later position, so the whole list is notified rather than
                // one row.
                AudioPlayer.get().delete(index);
                staticMusicAdapter.notifyDataSetChanged();
                // Removing the last track also clears the player, fetches the clear-music
                // interfaces and closes the screen.
                if (AudioPlayer.get().getMusicList().size() == 0) {
                    AudioPlayer.get().deleteAll();
                    // 发接口回调，音乐已清空
                    InterfaceManage.getInstance().getClearMusicInterfaces();
                    finish();
                }
            });
            ((View) helper.getConvertView()).setOnClickListener(v -> {
                // Prefs net_status picks the path: 0 shows a tip with two dismiss buttons, 1
                // prompts only while net_tips_count is 0, 2 plays with no prompt, and -1, the
                // default when unset, prompts on every tap. Any other value does nothing.
                switch (Prefs.getInt("net_status", -1)) {
                    case 0:
                        //无网络
                        buyDialog = new BuyDialog(mContext, R.style.common_dialog,
                                mContext.getString(R.string.no_network_tips),
                                mContext.getString(R.string.cancel),
                                mContext.getString(R.string.determine),
                                new BuyDialog.onBuyListener() {
                                    @Override
                                    public void onClick(Dialog dialog, int which) {
                                        // Both choices only dismiss; nothing plays.
                                        if (which == 1) {
                                            dialog.dismiss();
                                        } else if (which == 2) {
                                            dialog.dismiss();
                                        }
                                    }
                                });
                        buyDialog.show();
                        break;
                    case 1:
                        // Only a stored count of exactly 0 prompts. The default -1 and the 1
                        // written after one confirmation both fall to the direct play branch.
                        int tipCount = Prefs.getInt("net_tips_count", -1);
                        Log.e(TAG, "tipCount=" + tipCount);
                        if (tipCount == 0) {
                            buyDialog = new BuyDialog(mContext, R.style.common_dialog,
                                    mContext.getString(R.string.not_wifi_tips),
                                    mContext.getString(R.string.pause_play),
                                    mContext.getString(R.string.continue_play),
                                    new BuyDialog.onBuyListener() {
                                        @Override
                                        public void onClick(Dialog dialog, int which) {
                                            // which 1 stores the count of 1 so later taps skip
                                            // this prompt, records the click and plays; which 2
                                            // pauses the player.
                                            if (which == 1) {
                                                Prefs.putInt("net_tips_count", 1);
                                                clickTimes(item.getId(), "resource_music", "play", "", "");
                                                // Tapping the track that is already playing opens
                                                // MusicPlayActive instead of restarting it; another
                                                // row starts at that position and rebinds to move
                                                // the marker.
                                                if (AudioPlayer.get().getPlayPosition() == position) {
                                                    ActivityGoUtils.getInstance().readyGo(StaticMusicListActive.this, MusicPlayActive.class);

                                                } else {
                                                    AudioPlayer.get().play(position);
                                                    notifyDataSetChanged();
                                                }
                                                dialog.dismiss();
                                            } else if (which == 2) {
                                                AudioPlayer.get().pausePlayer();
                                                dialog.dismiss();
                                            }
                                        }
                                    });
                            buyDialog.show();
                        } else {
                            // Already confirmed, so it records and plays just as case 2 does.
                            clickTimes(item.getId(), "resource_music", "play", "", "");
                            if (AudioPlayer.get().getPlayPosition() == position) {
                                ActivityGoUtils.getInstance().readyGo(StaticMusicListActive.this, MusicPlayActive.class);

                            } else {
                                AudioPlayer.get().play(position);
                                notifyDataSetChanged();
                            }
                        }
                        break;
                    case 2:
                        clickTimes(item.getId(), "resource_music", "play", "", "");
                        if (AudioPlayer.get().getPlayPosition() == position) {
                            ActivityGoUtils.getInstance().readyGo(StaticMusicListActive.this, MusicPlayActive.class);

                        } else {
                            AudioPlayer.get().play(position);
                            notifyDataSetChanged();
                        }
                        break;
                    // Unlike case 1, net_tips_count is never read here, so this prompt returns on
                    // every tap while the status stays -1.
                    case -1:
                        //未知
                        buyDialog = new BuyDialog(mContext, R.style.common_dialog,
                                mContext.getString(R.string.not_wifi_tips),
                                mContext.getString(R.string.pause_play),
                                mContext.getString(R.string.continue_play),
                                new BuyDialog.onBuyListener() {
                                    @Override
                                    public void onClick(Dialog dialog, int which) {
                                        if (which == 1) {
                                            Prefs.putInt("net_tips_count", 1);
                                            clickTimes(item.getId(), "resource_music", "play", "", "");
                                            if (AudioPlayer.get().getPlayPosition() == position) {
                                                ActivityGoUtils.getInstance().readyGo(StaticMusicListActive.this, MusicPlayActive.class);

                                            } else {
                                                AudioPlayer.get().play(position);
                                                notifyDataSetChanged();
                                            }
                                            dialog.dismiss();
                                        } else if (which == 2) {
                                            AudioPlayer.get().pausePlayer();
                                            dialog.dismiss();
                                        }
                                    }
                                });
                        buyDialog.show();
                        break;
                }

            });

            // Binding the last row asks for the delayed scroll to fixedPosition, unless the user
            // is scrolling the list down to that row.
            if (position == getItemCount() - 1 && recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                viewInterface.refresh();
            }
        }
    }

    /**
     * 网络请求，记录歌曲点击次数
     *
     * @param id           歌曲id
     * @param dataType     resource_music
     * @param recordType   play
     * @param append_param
     * @param append_id
     */
    public void clickTimes(String id, String dataType, String recordType, String append_param, String append_id) {
        // Sends the six fields as a dataRecord action. A JSONException shows unknown_error and
        // returns before any request is made.
        JSONObject object = new JSONObject();
        try {
            object.put("action", "dataRecord");
            object.put("id", id);
            object.put("data_type", dataType);
            object.put("record_type", recordType);
            object.put("append_param", append_param);
            object.put("append_id", append_id);
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            return;
        }
        // 获取RequestQueue
        if (mQueue == null) {
            // Reused by later clicks and stopped in onDestroy.
            mQueue = Volley.newRequestQueue(this);
        }
        // 创建对应的Request对象
        String url1 = "http://api.example/?version=v2&param=" + HttpClient.getUrlWithV2(object);
        Log.e(TAG, "url:" + url1);
        // The response is only logged; a failure shows unknown_error and is not retried.
        MyRequest stringRequest = new MyRequest(url1,
                response -> Log.e(TAG, "response:" + response),
                error -> ToastUtils.show(R.string.unknown_error));
        // 把创建好的stringRequest对象添加到RequestQueue里面
        mQueue.add(stringRequest);
    }

    /**
     * Stores the receiver of the adapter's refresh calls; initView passes this activity.
     */
    public void setViewInterface(RefreshRecyclerViewInterface viewInterface) {
        this.viewInterface = viewInterface;
    }

    @LayoutRes
    private int initItemLayout() {
        // Row layout for each music item, passed to the adapter's constructor.
        return R.layout.item_temporary_music_list;
    }
}
