/*
 * Binds story rows of type "1" (audio, from getMusic), "2" (video, from getVideo) and "3" into a
 * list, and turns row taps and popup-menu choices into playback, queueing, downloads, likes or
 * purchase prompts. A row tap runs convert's listener, then checkToken, then jump; a menu choice
 * runs showMenu, then checkToken or, when logged out, straight to menuJump. Durations absent from
 * the data are fetched on background threads by getPlayTime and written back into the bean, so
 * later binds of the same item skip the fetch. Audio download state comes from AppCache, while
 * video state comes from isCached, which needs both a file in localPath and a database row.
 * Network calls share one lazily created Volley RequestQueue, and one progressDialog and one
 * buyDialog field are reused by every request and dialog.
 */
package com.galdavik.mychild_tw.adapter;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.galdavik.lib.bean.StoryBean;
import com.galdavik.lib.bean.TemporaryMusicBean;
import com.galdavik.lib.dialog.BuyDialog;
import com.galdavik.lib.dialog.ProgressDialog;
import com.galdavik.lib.manage.UserManage;
import com.galdavik.lib.myinterface.HotStoryShowInterface;
import com.galdavik.lib.myinterface.InterfaceManage;
import com.galdavik.lib.request.HttpClient;
import com.galdavik.lib.request.JsonHandlerUtils;
import com.galdavik.lib.sp.Prefs;
import com.galdavik.lib.sp.key_string.UserKey;
import com.galdavik.lib.util.ActivityGoUtils;
import com.galdavik.lib.util.NetworkUtils;
import com.galdavik.lib.util.Preferences;
import com.galdavik.lib.util.TimeUtil;
import com.galdavik.lib.util.ToastUtils;
import com.galdavik.lib.view.GlideRoundTransform;
import com.galdavik.lib.volley.MyRequest;
import com.galdavik.mychild_tw.R;
import com.galdavik.mychild_tw.activity.LoginActive;
import com.galdavik.mychild_tw.activity.MusicPlayActive;
import com.galdavik.mychild_tw.activity.MyBuyActive;
import com.galdavik.mychild_tw.activity.OpMusicFileListActive;
import com.galdavik.mychild_tw.activity.home.MyVideoPlayActivity;
import com.galdavik.mychild_tw.activity.home.StoryGradeActivity;
import com.galdavik.mychild_tw.activity.me.SelectEmailTypeActivity;
import com.galdavik.mychild_tw.application.AppCache;
import com.galdavik.mychild_tw.db.entity.DownVideoInfo;
import com.galdavik.mychild_tw.db.entity.RecentPlayMusicInfo;
import com.galdavik.mychild_tw.db.entity.WaitDownMusicInfo;
import com.galdavik.mychild_tw.db.operation.DownMusicInfoOperation;
import com.galdavik.mychild_tw.db.operation.DownVideoInfoOperation;
import com.galdavik.mychild_tw.db.operation.RecentPlayMusicOperation;
import com.galdavik.mychild_tw.db.operation.WaitDownMusicInfoOperation;
import com.galdavik.mychild_tw.dialog.BindEmailDialog;
import com.galdavik.mychild_tw.music.executor.DownloadOnlineMusic;
import com.galdavik.mychild_tw.music.service.AudioPlayer;
import com.galdavik.mychild_tw.video.MyDownLoadAsyncTask;
import com.galdavik.mychild_tw.window.MusicPopupWindow;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HotStoryAdapter extends BaseQuickAdapter<StoryBean, BaseViewHolder> {
    /**
     * Folder under external storage that isCached lists when it looks for "<name>.mp4" to decide
     * whether a video is downloaded.
     */
    final String localPath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/DaGe/video";
    /**
     * Holds the same list reference that the constructor passes to the superclass, so the removal
     * in likeOrCancel changes the rows drawn by the following notifyDataSetChanged.
     */
    List<StoryBean> data = new ArrayList<>();
    private RequestOptions myOptions;
    private FragmentActivity mContext;
    private MusicPopupWindow musicPopupWindow;
    /**
     * Mode given by the caller; likeOrCancel reads it, and value 1 makes an unlike also remove the
     * row from the list.
     */
    private int type;
    private Gson gson;
    protected ProgressDialog progressDialog;
    private HotStoryShowInterface showInterface;
    /**
     * A row tap less than 500 ms after the last accepted tap is ignored; lastClickTime is shared
     * by all rows, so a quick tap on a different row is also dropped.
     */
    private static final int FAST_CLICK_DELAY_TIME = 500;
    private long lastClickTime = 0;
    private MyDownLoadAsyncTask myDownLoadAsyncTask;
    JsonHandlerUtils jsonHandlerUtils = new JsonHandlerUtils();
    /**
     * Written by getMusicDuration's background thread and read later on the UI thread; one field
     * is shared by every call.
     */
    int duration=0;
    BindEmailDialog bindEmailDialog;
    private TimeUtil timeUtil=new TimeUtil();
    private RequestQueue requestQueue;
    /**
     * The layout item_story_list is inflated for every row, and the given list becomes the
     * adapter's data.
     */
    public HotStoryAdapter(FragmentActivity context, List<StoryBean> datas, int type) {
        super(R.layout.item_story_list, datas);
        mContext = context;
        this.data = datas;
        this.type = type;
        gson = new Gson();
        musicPopupWindow = new MusicPopupWindow(mContext);
        progressDialog=new ProgressDialog(mContext);
        myOptions = new RequestOptions().centerCrop().placeholder(R.drawable.icon_head_default).transform(new GlideRoundTransform(mContext,4));
        // Both global callbacks redraw every row, so the down mark and the other per-row state
        // refresh when playback or a music download changes outside the adapter.
        InterfaceManage.getInstance().setPlayTagCallback(position -> notifyDataSetChanged());
        InterfaceManage.getInstance().setDownMusicCallBack(() -> notifyDataSetChanged());
    }

    public void setShowInterface(HotStoryShowInterface showInterface) {
        this.showInterface = showInterface;
    }

    /**
     * Rows are recycled, so each of the three type branches sets the visibility of every view it
     * uses instead of relying on the state left by an earlier item.
     */
    @Override
    protected void convert(BaseViewHolder helper, StoryBean item) {
        myOptions.transform(new GlideRoundTransform(mContext,4));
        helper.setText(R.id.tv_audio_name, item.getName());
        ImageView imageView = helper.getView(R.id.iv_audio_logo);
        Glide.with(mContext).load(item.getBig_cover_path()).apply(myOptions).into(imageView);
        if (mContext != null) {

                // Both views are captured here so the menu listener below can hide the down mark
                // after a delete.
                final ImageView imgMore = helper.getView(R.id.iv_more);
                final ImageView ivDown = helper.getView(R.id.iv_down_mark);
                // Audio row: setGone shows the down mark only when AppCache has this resource id,
                // and shows the pay tag only when is_buy is not "1".
                if (item.getType().equals("1")) {
                    helper.setGone(R.id.iv_down_mark,AppCache.get().checkDownMusicId(item.getMusic().getResource_music_id()));
                    helper.setGone(R.id.iv_pay_tag,!item.getIs_buy().equals("1"));
                    TextView tvType = helper.getView(R.id.tv_audio_type);
                    tvType.setText(item.getType_name());
                    ImageView ivIsCol = helper.getView(R.id.iv_add_mark);
                    // is_sheet "0" hides the add mark with INVISIBLE, which keeps its space in the
                    // layout so the other views do not shift.
                    if (item.getMusic().getIs_sheet().equals("0")) {
                        ivIsCol.setVisibility(View.INVISIBLE);
                    } else {
                        ivIsCol.setVisibility(View.VISIBLE);
                    }
                    final TextView tvTime = helper.getView(R.id.tv_audio_length);
                    // The bean is stored as the tag so that getPlayTime can tell, when its result
                    // arrives, whether this TextView has since been rebound to another item.
                    tvTime.setTag(item);
                    // A duration of 0 means not yet known; getPlayTime fetches it and stores it in
                    // the bean, so the next bind of this item takes the else branch.
                    if (item.getMusic().getDuration() == 0) {
                        getPlayTime(item.getMusic().getMusic_path(), tvTime, item, 1);
                    } else {
                        tvTime.setText(timeUtil.formatTime("mm:ss", item.getMusic().getDuration()));
                    }

                    final TextView tvTimes = helper.getView(R.id.tv_audio_play_times);
                    tvTime.setVisibility(View.VISIBLE);
                    tvTimes.setVisibility(View.INVISIBLE);
                    imgMore.setVisibility(View.VISIBLE);
                    imgMore.setTag(helper.getAdapterPosition());
                } else if (item.getType().equals("2")) {
                    // Video row: marked downloaded only when isCached finds both the "<name>.mp4"
                    // file and a matching database row, which reads the disk and the database on
                    // every bind.
                    helper.setGone(R.id.iv_down_mark,isCached(new File(localPath),item.getVideo().getName()+".mp4",item.getVideo().getName()));
                    helper.setGone(R.id.iv_pay_tag,!item.getIs_buy().equals("1"));
                    TextView tvType = helper.getView(R.id.tv_audio_type);
                    tvType.setText(item.getType_name());

                    ImageView ivIsCol = helper.getView(R.id.iv_add_mark);
                    ivIsCol.setVisibility(View.INVISIBLE);

                    final TextView tvTime = helper.getView(R.id.tv_audio_length);
                    tvTime.setTag(item);
                    if(item.getVideo().getDuration()==0) {
                        getPlayTime(item.getVideo().getVideo_path(), tvTime, item, 2);
                    }else{
                        tvTime.setText(timeUtil.formatTime("mm:ss",item.getVideo().getDuration()));
                    }
                    final TextView tvTimes = helper.getView(R.id.tv_audio_play_times);
                    tvTime.setVisibility(View.VISIBLE);
                    tvTimes.setVisibility(View.INVISIBLE);
                    imgMore.setVisibility(View.VISIBLE);
                    imgMore.setTag(helper.getAdapterPosition());
                } else if (item.getType().equals("3")) {
                    ivDown.setVisibility(View.INVISIBLE);
                    helper.setGone(R.id.iv_pay_tag,!item.getIs_buy().equals("1"));
                    TextView tvType = helper.getView(R.id.tv_audio_type);
                    tvType.setText(item.getType_name());
                    ImageView ivIsCol = helper.getView(R.id.iv_add_mark);
                    ivIsCol.setVisibility(View.INVISIBLE);
                    final TextView tvTime = helper.getView(R.id.tv_audio_length);
                    tvTime.setVisibility(View.INVISIBLE);
                    final TextView tvTimes = helper.getView(R.id.tv_audio_play_times);
                    tvTimes.setVisibility(View.INVISIBLE);
                    imgMore.setVisibility(View.INVISIBLE);
                }

            // Set for every row, including type "3" rows whose menu icon is hidden.
            imgMore.setOnClickListener(view -> {
                showMenu(item, view,ivDown);
            });

        }
        // Each accepted tap goes through checkToken with type 1, which ends in jump when access is
        // allowed.
        helper.getConvertView().setOnClickListener(view -> {
            if (System.currentTimeMillis() - lastClickTime < FAST_CLICK_DELAY_TIME) {
                return;
            }
            lastClickTime = System.currentTimeMillis();
            checkToken(item,1,0,null);

        });
    }
    /**
     * Asks the server whether the stored token is still valid before acting. The type parameter
     * shadows the field. 1 means a row tap and goes to jump. Any other value replays the menu
     * choice index through menuJump with imageView. Volley delivers both callbacks on the main
     * thread, and all calls share one RequestQueue created on first use.
     */
    private void checkToken(StoryBean item,int type,int index,ImageView imageView){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action","checkToken");
            // User id and token come from the stored user bean, and the JSON text is appended raw
            // to the request URL.
            jsonObject.put("user_id", UserManage.instance().getUserBean().getId());
            jsonObject.put("token", UserManage.instance().getUserBean().getToken());
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(mContext, R.string.unknown_error, Toast.LENGTH_SHORT).show();
        }
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(mContext);
        }
        String jsonStr = jsonObject.toString();
        String url = HttpClient.HTTPREQUEST + jsonStr;
        // The full URL carries the user's token, so only the endpoint is logged
        Log.e(TAG, "url=" + HttpClient.HTTPREQUEST);
        MyRequest jsonObjRequest = new MyRequest(url, s -> {
            Log.e(TAG, "response=" + s);
            // With a valid token the action goes ahead only if the stored EMAIL_BIND value is 1;
            // any other value, including the default -1 when nothing was stored, opens the
            // bind-email dialog with the stored channel instead.
            if (jsonHandlerUtils.getResultCode(s) == 200) {
                if (Prefs.getInt(UserKey.EMAIL_BIND,-1)==1){
                    if (type==1){
                        jump(item);
                    }else{
                        menuJump(index,item,imageView);
                    }
                }else{
                    showBindDialog(Prefs.getString(UserKey.CHANNEL,""));
                }
            }else{
                // For any result other than 200, items with is_listen "1" still proceed, while the
                // rest open the login screen.
                if (item.getIs_listen().equals("1")) {
                    if (type==1){
                        jump(item);
                    }else{
                        menuJump(index,item,imageView);
                    }

                } else {
                    ActivityGoUtils.getInstance().readyGo(mContext, LoginActive.class);
                }
            }
        }
                , volleyError -> {
            // A network failure only shows a toast; the tapped action is dropped, not retried.
            Toast.makeText(mContext, R.string.unknown_error, Toast.LENGTH_SHORT).show();

        });
        requestQueue.add(jsonObjRequest);
    }
    /**
     * The popup is anchored below the tapped icon and given the download state first: 1 means
     * already downloaded, read from AppCache for audio (which also passes is_like) and from
     * isCached for video.
     */
    private void showMenu(StoryBean item, View view,ImageView ivDown) {
        musicPopupWindow.showAsDropDown(view);
        if (item.getType().equals("1")) {
            musicPopupWindow.setMusicDownStatus(AppCache.get().checkDownMusicId(item.getMusic().getResource_music_id())?1:0,item.getIs_like());
        }else if (item.getType().equals("2")){
            musicPopupWindow.setVideoDownStatus(isCached(new File(localPath),item.getVideo().getName()+".mp4",item.getVideo().getName())?1:0);

        }
        // A new listener replaces the previous one each time the menu opens, so the chosen index
        // always refers to the item whose icon was tapped last.
        musicPopupWindow.setOnItemClickListener(index -> {

            if (UserManage.instance().isLogin()) {
                checkToken(item,2,index,ivDown);
            } else {
                // Logged-out users reach menuJump directly unless is_listen is "0", which sends
                // them to login.
                if (item.getIs_listen().equals("0")) {
                    ActivityGoUtils.getInstance().readyGo(mContext, LoginActive.class);
                } else {
                    menuJump(index,item,ivDown);

                }
            }


        });
    }
    /**
     * Confirm 1 opens MyBuyActive with the story id and type "4" in a Bundle; confirm 2 only
     * dismisses. The new dialog replaces whatever buyDialog held.
     */
    private void toBuy(StoryBean item){

        buyDialog = new BuyDialog(mContext, R.style.common_dialog, mContext.getString(R.string.buy_tips), new BuyDialog.onBuyListener() {
            @Override
            public void onClick(Dialog dialog, int confirm) {
                if(confirm == 1) { //确定
                    Bundle bundle = new Bundle();
                    bundle.putString("id",item.getId());
                    bundle.putString("type","4");
                    ActivityGoUtils.getInstance().readyGo(mContext, MyBuyActive.class, bundle);
                    dialog.dismiss();

                } else if(confirm == 2) { //取消
                    dialog.dismiss();

                }
            }
        });
        buyDialog.show();
    }
    /**
     * Items with is_listen "1" are played or opened; every other item goes to toBuy. Audio depends
     * on the stored net_status: 0 shows a no-network dialog and stops, 1 may prompt about
     * non-Wi-Fi use, 2 plays at once, and -1 (never stored) prompts every time.
     */
    private void jump(StoryBean item){
        if (item.getIs_listen().equals("1")){
            if (item.getType().equals("1")) {

                // net_status is read from preferences on each tap; it is not queried from the
                // system here.
                int netStatus = Prefs.getInt("net_status",-1);

                if (netStatus==0){
                    // Both buttons only dismiss, so playback never starts while net_status is 0.
                    buyDialog = new BuyDialog(mContext, R.style.common_dialog, mContext.getString(R.string.no_network_tips),mContext.getString(R.string.cancel), mContext.getString(R.string.determine), new BuyDialog.onBuyListener() {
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
                    return;
                }else if (netStatus==1){

                    int tipCount=Prefs.getInt("net_tips_count",-1);
                    Log.e(TAG,"tipCount="+tipCount);
                    // Only a stored count of exactly 0 shows the prompt; continuing stores 1 so
                    // later taps skip it, and an unset count (-1) also plays without asking.
                    if (tipCount==0){
                        buyDialog = new BuyDialog(mContext, R.style.common_dialog, mContext.getString(R.string.not_wifi_tips),mContext.getString(R.string.pause_play), mContext.getString(R.string.continue_play), new BuyDialog.onBuyListener() {
                            @Override
                            public void onClick(Dialog dialog, int confirm) {
                                if (confirm==1){
                                    Prefs.putInt("net_tips_count",1);
                                    // The play is recorded before playback starts, so it is logged
                                    // even when the same track is already loaded.
                                    clickTimes(item,"resource_music","play","story",item.getId());
                                    // addAndPlay runs only when nothing is loaded or a different
                                    // resource id is loaded; tapping the current track just
                                    // reopens MusicPlayActive without calling it again.
                                    if(AudioPlayer.get().getPlayMusic() == null || !AudioPlayer.get().getPlayMusic().getResource_music_id().equals(item.getMusic().getResource_music_id())) {
                                        AudioPlayer.get().addAndPlay(item.getMusic());
                                    }
                                    ActivityGoUtils.getInstance().readyGo(mContext, MusicPlayActive.class);
                                    dialog.dismiss();
                                }else if (confirm==2){
                                    // The second button pauses whatever AudioPlayer is playing as
                                    // well as closing the dialog.
                                    AudioPlayer.get().pausePlayer();
                                    dialog.dismiss();
                                }
                            }
                        });
                        buyDialog.show();
                    }else{
                        clickTimes(item,"resource_music","play","story",item.getId());
                        if(AudioPlayer.get().getPlayMusic() == null || !AudioPlayer.get().getPlayMusic().getResource_music_id().equals(item.getMusic().getResource_music_id())) {
                            AudioPlayer.get().addAndPlay(item.getMusic());
                        }
                        ActivityGoUtils.getInstance().readyGo(mContext, MusicPlayActive.class);

                    }
                }
                else if (netStatus==2){
                    clickTimes(item,"resource_music","play","story",item.getId());
                    if(AudioPlayer.get().getPlayMusic() == null || !AudioPlayer.get().getPlayMusic().getResource_music_id().equals(item.getMusic().getResource_music_id())) {
                        AudioPlayer.get().addAndPlay(item.getMusic());
                    }
                    ActivityGoUtils.getInstance().readyGo(mContext, MusicPlayActive.class);
                }else if (netStatus==-1){

                    // Confirming here writes net_tips_count but leaves net_status unset, so this
                    // prompt appears again on every later tap while net_status is -1.
                    buyDialog = new BuyDialog(mContext, R.style.common_dialog, mContext.getString(R.string.not_wifi_tips),mContext.getString(R.string.pause_play), mContext.getString(R.string.continue_play), new BuyDialog.onBuyListener() {
                        @Override
                        public void onClick(Dialog dialog, int confirm) {
                            if (confirm==1){
                                Prefs.putInt("net_tips_count",1);
                                clickTimes(item,"resource_music","play","story",item.getId());
                                if(AudioPlayer.get().getPlayMusic() == null || !AudioPlayer.get().getPlayMusic().getResource_music_id().equals(item.getMusic().getResource_music_id())) {
                                    AudioPlayer.get().addAndPlay(item.getMusic());
                                }
                                ActivityGoUtils.getInstance().readyGo(mContext, MusicPlayActive.class);
                                dialog.dismiss();
                            }else if (confirm==2){
                                AudioPlayer.get().pausePlayer();
                                dialog.dismiss();
                            }
                        }
                    });
                    buyDialog.show();
                }

            } else if (item.getType().equals("2")) {
                Bundle bundle = new Bundle();
                // The video's video_path is passed as "url" to MyVideoPlayActivity.
                bundle.putString("url", item.getVideo().getVideo_path());
                ActivityGoUtils.getInstance().readyGo(mContext, MyVideoPlayActivity.class, bundle);

            } else if (item.getType().equals("3")) {
                Bundle bundle = new Bundle();
                // Type "3" opens StoryGradeActivity with the story id under "storyId".
                bundle.putString("storyId", item.getId());
                ActivityGoUtils.getInstance().readyGo(mContext, StoryGradeActivity.class, bundle);
            }

        }else{

           toBuy(item);

        }

    }
    /**
     * Carries out a popup choice by index: 0 queues the audio to play next, 1 opens
     * OpMusicFileListActive with the resource id, 2 toggles the download of the row's audio or
     * video, and 3 toggles the like. Any other index does nothing.
     */
    private void menuJump(int index,StoryBean item,ImageView ivDown){

       switch (index) {
           case 0:
               AudioPlayer.get().addNext(item.getMusic());
               break;
           case 1:
               Bundle bundle = new Bundle();
               bundle.putString("music_id", item.getMusic().getResource_music_id());
               ActivityGoUtils.getInstance().readyGo(mContext, OpMusicFileListActive.class, bundle);
               break;
           case 2:
               if (item.getType().equals("1")) {
                       int result = 0;
                       // Storage access is taken as granted below Android M, where permissions are
                       // granted at install. Otherwise a request starts, and this tap does nothing
                       // more; the user must choose again after granting.
                       if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || XXPermissions.isHasPermission(mContext, Permission.Group.STORAGE)) {
                           result = 1;
                       } else {
                           showConfirmAppPermissions();
                       }
                       if (result != 0) {
                           // Not yet downloaded: the waiting-download table is scanned by resource
                           // id so that the same track is never queued twice.
                           if (!AppCache.get().checkDownMusicId(item.getMusic().getResource_music_id())) {
                               List<WaitDownMusicInfo> waitDownMusicInfoList = WaitDownMusicInfoOperation.queryMusicList();
                               boolean isDown = false;
                               for (int a=0;a<waitDownMusicInfoList.size();a++){
                                   if (waitDownMusicInfoList.get(a).getResource_music_id().equals(item.getMusic().getResource_music_id())){
                                       isDown=true;
                                       break;
                                   }
                               }
                               if(!isDown) {
                                   WaitDownMusicInfo aa = new WaitDownMusicInfo();
                                   aa.setId(item.getMusic().getId());
                                   aa.setResource_music_id(item.getMusic().getResource_music_id());
                                   aa.setName(item.getMusic().getName());
                                   aa.setMusic_path(item.getMusic().getMusic_path());
                                   aa.setCoverFile(item.getMusic().getCover_path());
                                   WaitDownMusicInfoOperation.addMusic(aa);
                                   // The cover path is copied into image_path before the bean is
                                   // handed to download.
                                   item.getMusic().setImage_path(item.getMusic().getCover_path());
                                   download(item.getMusic());

                               }else{
                                   // A toast tells the user the track is already in the download
                                   // list.
                                   ToastUtils.show("已经加入下载列表!");
                               }

                           } else {
                               // Already downloaded: the choice deletes it, removing the database
                               // row and the AppCache entry, then hides this row's down mark at
                               // once rather than waiting for a redraw.
                               DownMusicInfoOperation.deleteMusic(item.getMusic().getResource_music_id(), item.getMusic().getName());
                               AppCache.get().deleteDownMusic(item.getMusic().getResource_music_id());
                               ivDown.setVisibility(View.GONE);
                           }
                       }



               } else if (item.getType().equals("2")) {
                   // Without storage permission on M and above, the video branch only requests it
                   // and leaves the switch.
                   if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !XXPermissions.isHasPermission(mContext, Permission.Group.STORAGE)) {
                       showConfirmAppPermissions();
                       break;
                   }
                   // A cached video is deleted through MyDownLoadAsyncTask.delete; otherwise
                   // checkNetwork decides whether to ask before downloading.
                   if (isCached(new File(localPath),item.getVideo().getName()+".mp4",item.getVideo().getName())) {

                       DownVideoInfo downVideoInfo = new DownVideoInfo();
                       // Long.valueOf throws NumberFormatException when the video id is not a
                       // decimal number.
                       downVideoInfo.setId(Long.valueOf(item.getVideo().getId()));
                       downVideoInfo.setName(item.getVideo().getName());
                       downVideoInfo.setImage_path(item.getVideo().getCover_path());
                       downVideoInfo.setVideo_path(item.getVideo().getVideo_path());
                       myDownLoadAsyncTask=new MyDownLoadAsyncTask(mContext,downVideoInfo);
                       myDownLoadAsyncTask.delete(downVideoInfo);
                       ivDown.setVisibility(View.GONE);


                   } else {
                       checkNetwork(item.getVideo());

                   }

               }
               break;
           case 3:
               likeOrCancel(item);
               break;


       }
    }
    /**
     * Prepares the source with MediaPlayer on a new thread to read its duration, then sets the
     * text and stores the value in the bean on the UI thread. On IOException the player is
     * released and nothing is updated. The value passes through the shared duration field.
     */
    public void getMusicDuration(String path, TextView tvTime,StoryBean item,int type) {
        new Thread(() -> {

            MediaPlayer player = null;
            try {
                player = new MediaPlayer();
                player.setDataSource(path);
                player.prepare();
                duration = player.getDuration();
            } catch (IOException e) {
                e.printStackTrace();
                duration = 0;
                if (player != null) {
                    player.release();
                }
                return;
            }
            if (player != null) {
                player.release();
            }


            // The UI lambda reads the duration field when it runs, not the value at the time it
            // was posted.
            mContext.runOnUiThread(() -> {
                tvTime.setText(timeUtil.formatTime("mm:ss",duration));
                if(type == 1) {
                    item.getMusic().setDuration(duration);
                }else if(type == 2){
                    item.getVideo().setDuration(duration);
                }
            });
        }).start();
    }
    /**
     * Reads duration metadata with MediaMetadataRetriever on a new thread, sending a fixed
     * User-Agent header with the request. The text is set only if the TextView's tag is still this
     * bean, since a recycled view may have been rebound while the thread ran; the bean's duration
     * is stored either way.
     */
    public void getPlayTime(String mMUrl, TextView timeView,StoryBean item,int type) {
        new Thread(() -> {
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            final String duration;
            try {
                // With a null path no data source is set; any exception from extraction or
                // parseInt is caught below and logged, leaving the view and the bean unchanged.
                if (mMUrl != null) {
                    HashMap<String, String> headers = null;
                    headers = new HashMap<String, String>();
                    headers.put("User-Agent", "Mozilla/5.0 (Linux; U; Android 4.4.2; zh-CN; MW-KW-001 Build/JRO03C) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 UCBrowser/1.0.0.001 U4/0.8.0 Mobile Safari/533.1");
                    mmr.setDataSource(mMUrl, headers);
                }
                duration = mmr.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_DURATION);
                final int ms = Integer.parseInt(duration);
                mContext.runOnUiThread(() -> {

                    if (timeView.getTag() == item) {
                        timeView.setText(timeUtil.formatTime("mm:ss",ms));
                    }
                    if(type == 1) {
                        item.getMusic().setDuration(ms);
                    }else if(type == 2){
                        item.getVideo().setDuration(ms);
                    }

                });
            } catch (Exception ex) {
                Log.e("TAG", "MediaMetadataRetriever exception " + ex);
            } finally {
                // Runs in finally so the retriever is released on success and failure alike; the
                // posted UI lambda uses only ms, not mmr.
                mmr.release();
            }
        }).start();

    }


    /**
     * Holds the dialog most recently built by toBuy or jump; each new dialog replaces it.
     */
    private BuyDialog buyDialog;
    /**
     * On a mobile connection with mobile downloads turned off in Preferences, asks first and
     * downloads only on the positive button; otherwise downloads at once. Touching outside the
     * dialog does not dismiss it.
     */
    private void checkNetwork(TemporaryMusicBean musicBean) {

        boolean canDownload = Preferences.enableMobileNetworkDownload();

        if(NetworkUtils.isActiveNetworkMobile(mContext) && !canDownload) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle(R.string.tips);
            builder.setMessage(R.string.download_tips);
            builder.setPositiveButton(R.string.download_tips_sure, (dialog1, which) -> {
                downloadVideo(musicBean);
            });
            builder.setNegativeButton(R.string.cancel, null);
            AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } else {
            downloadVideo(musicBean);
        }
    }

    /**
     * Static results of the most recent isCached call, reset at the start of every call.
     */
    static boolean mIsCachedFile=false;
    static boolean mIsCachedSql=false;
    /**
     * A video counts as downloaded only if a file named vsname lies directly in the folder and a
     * DownVideoInfo row has the name vsname2. Example: a video named "Intro" is checked as file
     * "Intro.mp4" and row "Intro". A folder that does not exist returns false before the database
     * is read.
     */
    public static boolean isCached(File file,String vsname,String vsname2) {
        mIsCachedFile=false;
        mIsCachedSql=false;
        mIsCached = false;
        if (!file.exists())
            return mIsCached;
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                Log.e(TAG, f.getName());
                if (f.getName().equals(vsname)) {
                    mIsCachedFile = true;
                    break;
                }

            }
        }
        List<DownVideoInfo> downVideoInfoList = DownVideoInfoOperation.queryMusicList();
        for (int a=0;a<downVideoInfoList.size();a++){
            if (downVideoInfoList.get(a).getName().equals(vsname2)){
                mIsCachedSql=true;
                break;
            }
        }

        if (mIsCachedFile&&mIsCachedSql) {
            mIsCached = true;
        } else {
            mIsCached = false;

        }

        return mIsCached;
    }
    static boolean mIsCached=false;
    /**
     * Copies the video's id, name, cover and path into a DownVideoInfo and starts
     * MyDownLoadAsyncTask with it, passing 500 to execute.
     */
    private void downloadVideo(TemporaryMusicBean item) {

        DownVideoInfo downVideoInfo = new DownVideoInfo();
        downVideoInfo.setId(Long.valueOf(item.getId()));
        downVideoInfo.setName(item.getName());
        downVideoInfo.setImage_path(item.getCover_path());
        downVideoInfo.setVideo_path(item.getVideo_path());
        myDownLoadAsyncTask = new MyDownLoadAsyncTask(mContext, downVideoInfo);
        myDownLoadAsyncTask.execute(500);

    }
    /**
     * Requests the storage group: a full grant shows a success toast; a denial with quick true
     * opens the app's permission settings after a toast; any other denial shows a failure toast.
     * The action that triggered the request is not retried.
     */
    public void showConfirmAppPermissions() {
        XXPermissions.with(mContext)
                .permission(Permission.Group.STORAGE)
                .request(new OnPermission() {
                    @Override
                    public void hasPermission(List<String> granted, boolean isAll) {
                        if (isAll) {
                            ToastUtils.show("获取权限成功");

                        }
                    }

                    @Override
                    public void noPermission(List<String> denied, boolean quick) {
                        if (quick) {
                            ToastUtils.show("被永久拒绝授权，请手动授予权限");
                            XXPermissions.gotoPermissionSettings(mContext);
                        } else {
                            ToastUtils.show("获取权限失败");
                        }
                    }
                });

    }

    /**
     * Runs DownloadOnlineMusic for the bean with the argument "2"; the shared progressDialog shows
     * on prepare and is dismissed on success or failure before a toast reports the result.
     */
    private void download(TemporaryMusicBean temporaryMusicBean) {
        new DownloadOnlineMusic(mContext,temporaryMusicBean,"2") {

            @Override
            public void onPrepare() {
                if(!progressDialog.isShowing()){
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
     * The local is_like flag flips when the response reports result code 200. In an
     * adapter built with type 1, unliking also removes the row from data before the redraw.
     */
    private void likeOrCancel(StoryBean item) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action","storySignLike");
            jsonObject.put("story_id",item.getId());
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(mContext, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            return;
        }
        // The progress dialog is shown before the request and hidden again in both callbacks.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(mContext);
        }
        // Unlike checkToken, this request passes the JSON through HttpClient.getUrlWithV2 before
        // appending it to the endpoint.
        String url = HttpClient.HTTPREQUEST + HttpClient.getUrlWithV2(jsonObject);
        Log.e(TAG, "url=" + url);
        MyRequest jsonObjRequest = new MyRequest(url, s -> {
            if (progressDialog.isShowing()) {
                progressDialog.hide();
            }
            Log.e(TAG, "response:" + s);
            if (jsonHandlerUtils.getResultCode(s) != 200) {
                ToastUtils.show(R.string.unknown_error);
                return;
            }
            if (item.getIs_like().equals("0")){
                item.setIs_like("1");
            }else{
                item.setIs_like("0");
                if(type==1){
                    data.remove(item);
                }
            }
            // The whole list is redrawn because a row may have been removed as well as changed.
            notifyDataSetChanged();
        }
                , volleyError -> {
            if (progressDialog.isShowing()) {
                progressDialog.hide();
            }

            ToastUtils.show(R.string.unknown_error);
        });

        requestQueue.add(jsonObjRequest);
    }
    /**
     * Records a play: updates the local recent-play table, then sends a dataRecord event. When the
     * table holds 20 or more rows, the first queried row is deleted, then any row with the same
     * resource id is deleted so the new one replaces it. Example: 20 rows including this track
     * become 18, then 19 after the add.
     */
    public void clickTimes(StoryBean storyBean, String data_type, String record_type, String append_param,String append_id) {

        List<RecentPlayMusicInfo> musicList = RecentPlayMusicOperation.queryMusicList();
        if (musicList.size() >= 20) {
            RecentPlayMusicOperation.deleteMusic(musicList.get(0).getId());
        }
        for (int a=0;a<musicList.size();a++){
            // The scan uses the list queried before the cap deletion, so a row deleted just above
            // can match here.
            if (musicList.get(a).getId().equals(storyBean.getMusic().getResource_music_id())) {
                RecentPlayMusicOperation.deleteMusic(storyBean.getMusic().getResource_music_id());
                break;
            }
        }


        TemporaryMusicBean temporaryMusicBean=storyBean.getMusic();
        RecentPlayMusicInfo aa = new RecentPlayMusicInfo();
        aa.setId(temporaryMusicBean.getResource_music_id());
        aa.setName(temporaryMusicBean.getName());
        aa.setImage_path(temporaryMusicBean.getCover_path());
        aa.setMusic_path(temporaryMusicBean.getMusic_path());
        aa.setIs_sheet(temporaryMusicBean.getIs_sheet());
        aa.setType_name(storyBean.getType_name());
        RecentPlayMusicOperation.addMusic(aa);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", "dataRecord");
            jsonObject.put("id", temporaryMusicBean.getResource_music_id());
            jsonObject.put("data_type", data_type);
            jsonObject.put("record_type", record_type);
            jsonObject.put("append_param", append_param);
            jsonObject.put("append_id", append_id);

        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(mContext, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            return;
        }
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(mContext);
        }
        String url = HttpClient.HTTPREQUEST + HttpClient.getUrlWithV2(jsonObject);
        Log.e(TAG, "url:" + url);
        // A successful response is only logged; a failure shows a toast, but the local recent-play
        // row is already written either way.
        MyRequest jsonObjRequest = new MyRequest(url, s -> {
            Log.e(TAG, "response:" + s);
        }
                , volleyError -> {
            ToastUtils.show(R.string.unknown_error);
        });
        requestQueue.add(jsonObjRequest);
    }

    /**
     * Returns at once while a bind dialog is showing, so repeated taps never stack dialogs.
     * Confirm 1 opens SelectEmailTypeActivity with the channel as an extra; 2 and 3 only dismiss.
     */
    private void showBindDialog(String channel) {
        if (bindEmailDialog != null && bindEmailDialog.isShowing()) {
            return;
        }
        bindEmailDialog = new BindEmailDialog(mContext, (dialog, confirm) -> {
            if (confirm == 1) {//去绑定
                bindEmailDialog.dismiss();
                Intent intent = new Intent(mContext, SelectEmailTypeActivity.class);
                intent.putExtra("channel", channel);
                mContext.startActivity(intent);
            } else if (confirm == 2) {
                bindEmailDialog.dismiss();
            } else if (confirm == 3) {
                bindEmailDialog.dismiss();
            }
        });
        bindEmailDialog.show();
    }

}
