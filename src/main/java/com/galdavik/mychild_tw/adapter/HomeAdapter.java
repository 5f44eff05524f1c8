/*
 * Binds each StoryBean into a square cover tile with its name, description, a type badge, a like
 * toggle and a pay tag, and sends taps on the tile and on the like button through server calls. A
 * cover tap opens the content through whereToGo when is_listen is "1". Otherwise it first checks
 * the login token, then opens the content, offers a purchase dialog, or asks the user to bind an
 * email. A like toggle also passes a token check before likeOrCancel sends the change and updates
 * both the bean and the button. All requests share one Volley queue that is created on first use,
 * and starting music also records the play in the local recent list and reports it through
 * clickTimes.
 */
package com.galdavik.mychild_tw.adapter;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.like.LikeButton;
import com.like.OnLikeListener;
import com.galdavik.lib.bean.StoryBean;
import com.galdavik.lib.bean.StoryDetailBean;
import com.galdavik.lib.bean.TemporaryMusicBean;
import com.galdavik.lib.dialog.BuyDialog;
import com.galdavik.lib.manage.UserManage;
import com.galdavik.lib.myinterface.InterfaceManage;
import com.galdavik.lib.request.HttpClient;
import com.galdavik.lib.request.JsonHandlerUtils;
import com.galdavik.lib.sp.Prefs;
import com.galdavik.lib.sp.key_string.UserKey;
import com.galdavik.lib.util.ActivityGoUtils;
import com.galdavik.lib.util.Attribute;
import com.galdavik.lib.util.NetworkUtils;
import com.galdavik.lib.util.SizeUtils;
import com.galdavik.lib.util.ToastUtils;
import com.galdavik.lib.util.ViewUtils;
import com.galdavik.lib.view.GlideRoundTransform;
import com.galdavik.lib.volley.MyRequest;
import com.galdavik.mychild_tw.R;
import com.galdavik.mychild_tw.activity.LoginActive;
import com.galdavik.mychild_tw.activity.MusicPlayActive;
import com.galdavik.mychild_tw.activity.MyBuyActive;
import com.galdavik.mychild_tw.activity.home.StoryGradeActivity;
import com.galdavik.mychild_tw.activity.me.SelectEmailTypeActivity;
import com.galdavik.mychild_tw.db.entity.RecentPlayMusicInfo;
import com.galdavik.mychild_tw.db.operation.RecentPlayMusicOperation;
import com.galdavik.mychild_tw.dialog.BindEmailDialog;
import com.galdavik.mychild_tw.music.service.AudioPlayer;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every row uses the single item_home_rv_adapter layout, and this adapter keeps the dialogs, click
 * timing and request queue for all rows together.
 */
public class HomeAdapter extends BaseQuickAdapter<StoryBean, BaseViewHolder> {

    FragmentActivity mContext;
    Gson gson;
    private RequestOptions myOptions;
    /**
     * Holds the latest bind-email dialog so its button callback can dismiss it; each call to
     * showBindDialog replaces it.
     */
    BindEmailDialog bindEmailDialog;
    /**
     * Reused for the purchase, no-network and non-wifi prompts; each new prompt replaces the
     * reference to the previous one.
     */
    BuyDialog buyDialog;
    /**
     * Reads the result code of each response; 200 counts as success in every handler below.
     */
    JsonHandlerUtils jsonHandlerUtils = new JsonHandlerUtils();
    private TemporaryMusicBean temporaryMusicBean;
    private StoryDetailBean storyDetailBean;
    /**
     * Shared by all rows, so a tap on any cover within FAST_CLICK_DELAY_TIME of the last accepted
     * tap on any cover is ignored.
     */
    private long lastClickTime = 0;
    private static final int FAST_CLICK_DELAY_TIME = 500;
    private RequestQueue mRequestQueue;

    public HomeAdapter(FragmentActivity context, List<StoryBean> data) {
        super(R.layout.item_home_rv_adapter, data);
        mContext = context;
        gson = new Gson();
        // Covers are center-cropped with rounded corners of radius 4, and show the default head
        // icon while loading.
        myOptions = new RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.icon_head_default)
                .transform(new GlideRoundTransform(mContext, 4));
    }

    @Override
    protected void convert(BaseViewHolder holder, StoryBean item) {
        if (item != null) {
            myOptions.transform(new GlideRoundTransform(mContext, 4));
            holder.setText(R.id.tv_story_name, item.getName())
                    .setText(R.id.tv_story_desc, item.getDescription());
            ImageView iv_mark = holder.getView(R.id.iv_mark);
            // getType() must be non-null, since equals is called on it. "1", "2" and "3" get a
            // badge, and any other value hides the badge view.
            if (item.getType().equals("1")) {//音乐
                iv_mark.setVisibility(View.VISIBLE);
                iv_mark.setImageResource(R.mipmap.icon_single_music);
            } else if (item.getType().equals("2")) {//视频
                iv_mark.setVisibility(View.VISIBLE);
                iv_mark.setImageResource(R.mipmap.icon_video_play);
            } else if (item.getType().equals("3")) {//音乐专辑
                iv_mark.setVisibility(View.VISIBLE);
                iv_mark.setImageResource(R.mipmap.icon_story_album);
            } else {
                iv_mark.setVisibility(View.GONE);
            }

            //点赞
            LikeButton likeButton = holder.getView(R.id.iv_like);
            // An empty or absent is_like leaves the button in whatever state it already has; "0"
            // means not liked, and any other value means liked.
            if (!TextUtils.isEmpty(item.getIs_like())) {
                if (item.getIs_like().equals("0")) {
                    likeButton.setLiked(false);
                } else {
                    likeButton.setLiked(true);
                }
            }
            // The listener is set again on every bind, so it always refers to the item of the
            // latest bind. Every branch that does not go on to the server puts the button back to
            // its state before the tap: false after a like, true after an unlike.
            likeButton.setOnLikeListener(new OnLikeListener() {
                @Override
                public void liked(LikeButton likeButton) {
                    if (NetworkUtils.isNetworkAvailable(mContext)) {
                        if (UserManage.instance().isLogin()) {
                            // Flag 1 marks a like attempt, so a failed token check turns the
                            // button back off; the unLiked path passes 0 for the reverse.
                            checkToken(item.getId(), likeButton, item, 1);
                        } else {
                            likeButton.setLiked(false);
                            ActivityGoUtils.getInstance().readyGo(mContext, LoginActive.class);
                        }
                    } else {
                        likeButton.setLiked(false);
                        ToastUtils.show(R.string.unknown_error);
                    }
                }

                @Override
                public void unLiked(LikeButton likeButton) {
                    if (NetworkUtils.isNetworkAvailable(mContext)) {
                        if (UserManage.instance().isLogin()) {
                            checkToken(item.getId(), likeButton, item, 0);
                        } else {
                            likeButton.setLiked(true);
                            ActivityGoUtils.getInstance().readyGo(mContext, LoginActive.class);
                        }
                    } else {
                        likeButton.setLiked(true);
                        ToastUtils.show(R.string.unknown_error);
                    }
                }

            });

            ImageView imageView = holder.getView(R.id.iv_story);
            // The side is Attribute.x minus 30 dp, halved, and it sets both width and height. For
            // example, if Attribute.x is 1080 and 30 dp is 90 px, each tile is 495 by 495 px.
            int view_w = (int) ((Attribute.x - SizeUtils.dp2px(mContext, 30.0f)) / 2.0f);
            ViewUtils.instance().setViewWH(imageView, view_w, view_w);
            Glide.with(mContext).load(item.getBig_cover_path())
                    .apply(myOptions)
                    .into(imageView);
            //资源是否需要付款
            ImageView ivPayTag = holder.getView(R.id.iv_pay_tag);
            // Only is_buy "1" hides the pay tag; any other value shows it, and the value must be
            // non-null.
            if (item.getIs_buy().equals("1")) {//不需要付款
                ivPayTag.setVisibility(View.GONE);
            } else {
                ivPayTag.setVisibility(View.VISIBLE);
            }

            imageView.setOnClickListener(v -> {
                // Debounces double taps. A tap 300 ms after the last accepted one is dropped,
                // while one at 600 ms goes through and resets the timer.
                if (System.currentTimeMillis() - lastClickTime < FAST_CLICK_DELAY_TIME) return;
                lastClickTime = System.currentTimeMillis();
                // A listenable item skips the login and token check entirely and goes straight to
                // whereToGo.
                if (item.getIs_listen().equals("1")) {//是否可听
                    whereToGo(item);
                } else {
                    if (UserManage.instance().isLogin()) {
                        checkToken(item);
                    } else {
                        ActivityGoUtils.getInstance().readyGo(mContext, LoginActive.class);
                    }
                }

            });
        }
    }

    // The adapter has no lifecycle to stop it in, so the one queue is built on the application
    // context.
    private RequestQueue getRequestQueue() {
        // The queue is built lazily on the first request and then reused by every later request
        // from this adapter.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(mContext.getApplicationContext());
        }
        return mRequestQueue;
    }

    //检查 token 后点赞或取消赞
    private void checkToken(String id, LikeButton likeButton, StoryBean bean, int flag) {
        // Validates the stored token before a like change. Flag 0 is an unlike attempt and flag 1
        // is a like attempt. On a non-200 result or a network error the button is reverted, and on
        // 200 the change is handed to likeOrCancel.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", "checkToken");
            jsonObject.put("user_id", UserManage.instance().getUserBean().getId());
            jsonObject.put("token", UserManage.instance().getUserBean().getToken());
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(mContext, R.string.unknown_error, Toast.LENGTH_SHORT).show();
        }
        RequestQueue requestQueue = getRequestQueue();
        // Here the JSON text is appended directly to the base URL, while likeOrCancel and
        // clickTimes pass their JSON through HttpClient.getUrlWithV2 first.
        String url = HttpClient.HTTPREQUEST + jsonObject.toString();
        // Only the base URL and action are logged, so the user id and token in the full URL stay
        // out of the log.
        Log.e(TAG, "url=" + HttpClient.HTTPREQUEST + " (checkToken)");
        MyRequest myRequest = new MyRequest(url, response -> {
            Log.e(TAG, "response=" + response);
            // The flag is not passed on; likeOrCancel picks the direction from the bean's stored
            // is_like.
            if (jsonHandlerUtils.getResultCode(response) == 200) {
                likeOrCancel(id, likeButton, bean);
            } else {
                if (flag == 0) {
                    likeButton.setLiked(true);
                } else if (flag == 1) {
                    likeButton.setLiked(false);
                }
            }


        }, error -> {
            // A network failure reverts the button the same way as a rejected token, and also
            // shows a toast.
            if (flag == 0) {
                likeButton.setLiked(true);
            } else if (flag == 1) {
                likeButton.setLiked(false);
            }
            Toast.makeText(mContext, R.string.unknown_error, Toast.LENGTH_SHORT).show();
        });
        requestQueue.add(myRequest);
    }

    //检查 token
    private void checkToken(StoryBean bean) {
        // Token check for a cover tap on an item that is not listenable. It leads to playback, a
        // purchase prompt, the email-binding dialog or the login screen.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", "checkToken");
            jsonObject.put("user_id", UserManage.instance().getUserBean().getId());
            jsonObject.put("token", UserManage.instance().getUserBean().getToken());
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(mContext, R.string.unknown_error, Toast.LENGTH_SHORT).show();
        }
        RequestQueue requestQueue = getRequestQueue();
        String url = HttpClient.HTTPREQUEST + jsonObject.toString();
        Log.e(TAG, "url=" + HttpClient.HTTPREQUEST + " (checkToken)");
        MyRequest myRequest = new MyRequest(url, response -> {
            Log.e(TAG, "response=" + response);
            if (jsonHandlerUtils.getResultCode(response) == 200) {//token有效，登录成功
                // The email must be bound (EMAIL_BIND equal to 1). An unset preference reads as
                // -1, so it counts as unbound and shows the bind dialog.
                if (Prefs.getInt(UserKey.EMAIL_BIND, -1) == 1) {//用户绑定了邮箱
                    // The same bean's is_listen is checked again, so the content opens only if it
                    // is listenable now; otherwise the purchase dialog is shown.
                    if (bean.getIs_listen().equals("1")) {//可以听
                        whereToGo(bean);
                    } else {//跳转到购买页面
                        buyDialog = new BuyDialog(mContext, R.style.common_dialog, mContext.getString(R.string.buy_tips)
                                , (dialog, which) -> {
                            // Button 1 opens MyBuyActive with this story's id and type "4". Button
                            // 2 asks InterfaceManage to refresh the home list so a finished
                            // purchase can show up.
                            if (which == 1) {//去购买
                                Bundle bundle = new Bundle();
                                bundle.putString("id", bean.getId());
                                bundle.putString("type", "4");
                                ActivityGoUtils.getInstance().readyGo(mContext, MyBuyActive.class, bundle);
                                dialog.dismiss();
                            } else if (which == 2) {//刷新
                                InterfaceManage.getInstance().getHomeRefreshInterfaceList();
                                dialog.dismiss();
                            }
                        });
                        buyDialog.show();

                    }
                } else {//没有绑定邮箱
                    String channel = Prefs.getString(UserKey.CHANNEL, "");
                    showBindDialog(channel);
                }
            } else {
                // Any non-200 token result is treated as a lost login and sends the user to the
                // login screen.
                ActivityGoUtils.getInstance().readyGo(mContext, LoginActive.class);
            }
        }, error -> Toast.makeText(mContext, R.string.unknown_error, Toast.LENGTH_SHORT).show());
        requestQueue.add(myRequest);
    }


    /**
     * Music (type "1") is gated by the net_status preference. Video and every other type open
     * StoryGradeActivity with the story id.
     */
    private void whereToGo(StoryBean bean) {//type为1是音乐，为2是视频，其他为故事专辑
        if (bean != null) {
            if (bean.getType().equals("1")) {//音乐
                // A music item with an empty path does nothing when tapped.
                if (!TextUtils.isEmpty(bean.getMusic().getMusic_path())) {
                    // The net_status values are: 0 shows a no-network notice whose buttons only
                    // dismiss; 1 is wifi-only and may prompt; 2 plays at once; -1, meaning unset,
                    // always prompts. Any other value does nothing.
                    int status = Prefs.getInt("net_status", -1);
                    if (status == 0) {//提示网络不可用
                        buyDialog = new BuyDialog(mContext, R.style.common_dialog,
                                mContext.getString(R.string.no_network_tips), mContext.getString(R.string.cancel),
                                mContext.getString(R.string.determine), new BuyDialog.onBuyListener() {
                            @Override
                            public void onClick(Dialog dialog, int which) {
                                if (which == 1) {
                                    dialog.dismiss();
                                } else if (which == 2) {
                                    dialog.dismiss();
                                }
                            }
                        });
                        buyDialog.show();
                    } else if (status == 1) {//仅在wifi下播放
                        int tipCount = Prefs.getInt("net_tips_count", -1);
                        Log.e(TAG, "tipCount=" + tipCount);
                        // Only a count of exactly 0 prompts. An unset count (-1) or 1 plays at
                        // once without asking.
                        if (tipCount == 0) {
                            buyDialog = new BuyDialog(mContext, R.style.common_dialog, mContext.getString(R.string.not_wifi_tips),
                                    mContext.getString(R.string.pause_play), mContext.getString(R.string.continue_play), new BuyDialog.onBuyListener() {
                                @Override
                                public void onClick(Dialog dialog, int which) {
                                    if (which == 1) {//继续播放
                                        // Storing 1 means later taps under net_status 1 play
                                        // without the prompt.
                                        Prefs.putInt("net_tips_count", 1);
                                        clickTimes(bean, "resource_music", "play", "story", bean.getId());
                                        // Playback is replaced only when nothing is loaded or a
                                        // different resource_music_id is loaded. Tapping the
                                        // current track keeps it playing and just opens the player
                                        // screen.
                                        if (AudioPlayer.get().getPlayMusic() == null
                                                || !AudioPlayer.get().getPlayMusic().getResource_music_id().equals(bean.getMusic().getResource_music_id())) {
                                            AudioPlayer.get().addAndPlay(bean.getMusic());
                                        }
                                        ActivityGoUtils.getInstance().readyGo(mContext, MusicPlayActive.class);
                                        dialog.dismiss();
                                    } else if (which == 2) {//暂停播放
                                        AudioPlayer.get().pausePlayer();
                                        dialog.dismiss();
                                    }
                                }
                            });
                            buyDialog.show();
                        } else {
                            // Records the play and adds it to the recent list before the player
                            // screen opens, the same as the other play paths.
                            clickTimes(bean, "resource_music", "play", "story", bean.getId());
                            if (AudioPlayer.get().getPlayMusic() == null
                                    || !AudioPlayer.get().getPlayMusic().getResource_music_id().equals(bean.getMusic().getResource_music_id())) {
                                AudioPlayer.get().addAndPlay(bean.getMusic());
                            }
                            ActivityGoUtils.getInstance().readyGo(mContext, MusicPlayActive.class);
                        }
                    } else if (status == 2) {//在任何首选下都可以播放（蜂窝数据）
                        clickTimes(bean, "resource_music", "play", "story", bean.getId());
                        if (AudioPlayer.get().getPlayMusic() == null
                                || !AudioPlayer.get().getPlayMusic().getResource_music_id().equals(bean.getMusic().getResource_music_id())) {
                            AudioPlayer.get().addAndPlay(bean.getMusic());
                        }
                        ActivityGoUtils.getInstance().readyGo(mContext, MusicPlayActive.class);
                    } else if (status == -1) {
                        buyDialog = new BuyDialog(mContext, R.style.common_dialog, mContext.getString(R.string.not_wifi_tips),
                                mContext.getString(R.string.pause_play), mContext.getString(R.string.continue_play), new BuyDialog.onBuyListener() {
                            @Override
                            public void onClick(Dialog dialog, int which) {
                                if (which == 1) {//继续播放
                                    Prefs.putInt("net_tips_count", 1);
                                    clickTimes(bean, "resource_music", "play", "story", bean.getId());
                                    if (AudioPlayer.get().getPlayMusic() == null
                                            || !AudioPlayer.get().getPlayMusic().getResource_music_id().equals(bean.getMusic().getResource_music_id())) {
                                        AudioPlayer.get().addAndPlay(bean.getMusic());
                                    }
                                    ActivityGoUtils.getInstance().readyGo(mContext, MusicPlayActive.class);
                                    dialog.dismiss();
                                } else if (which == 2) {//暂停播放
                                    AudioPlayer.get().pausePlayer();
                                    dialog.dismiss();
                                }
                            }
                        });
                        buyDialog.show();
                    }
                }
            } else if (bean.getType().equals("2")) {//视频
                // A video with an empty path is ignored. With a path it opens the same
                // StoryGradeActivity screen as albums, keyed by storyId.
                if (!TextUtils.isEmpty(bean.getVideo().getVideo_path())) {
                    Bundle bundle = new Bundle();
                    bundle.putString("storyId", bean.getId());
                    ActivityGoUtils.getInstance().readyGo(mContext, StoryGradeActivity.class, bundle);
                }
            } else {//故事
                Bundle bundle = new Bundle();
                bundle.putString("storyId", bean.getId());
                ActivityGoUtils.getInstance().readyGo(mContext, StoryGradeActivity.class, bundle);
            }
        }
    }

    //添加赞
    private void likeOrCancel(String id, LikeButton likeButton, StoryBean bean) {
        // Likes and unlikes both send the same storySignLike action with only the story id; the
        // server result decides whether the local toggle flips.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", "storySignLike");
            jsonObject.put("story_id", id);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        RequestQueue requestQueue = getRequestQueue();
        String url = HttpClient.HTTPREQUEST + HttpClient.getUrlWithV2(jsonObject);
        Log.e(TAG, "url=" + url);
        MyRequest myRequest = new MyRequest(url, response -> {
            Log.e(TAG, "response:" + response);
            if (jsonHandlerUtils.getResultCode(response) == 200) {
                if (bean != null) {
                    // The toggle follows the bean's stored is_like, not the requested flag; an
                    // absent value counts as not liked. Updating the bean keeps later rebinds of
                    // this row in step with the button.
                    if (TextUtils.isEmpty(bean.getIs_like()) || bean.getIs_like().equals("0")) {
                        bean.setIs_like("1");
                        likeButton.setLiked(true);
                    } else {
                        bean.setIs_like("0");
                        likeButton.setLiked(false);
                    }

                }

            } else {
                // On a non-200 result the server's description is shown and the bean is left as it
                // was, so is_like keeps its last confirmed value.
                Toast.makeText(mContext, jsonHandlerUtils.toDescription(response), Toast.LENGTH_SHORT).show();
            }
        }, error -> ToastUtils.show(R.string.unknown_error));
        requestQueue.add(myRequest);
    }

    /**
     * 数据记录，并加入最近播放列表
     *
     * @param item         故事
     * @param data_type    数据类型
     * @param recode_type  数据记录类型
     * @param append_param 附加表
     * @param append_id    附加id
     */
    public void clickTimes(StoryBean item, String data_type, String recode_type, String append_param, String append_id) {

        //查询最近播放列表
        List<RecentPlayMusicInfo> musicInfoList = RecentPlayMusicOperation.queryMusicList();
        // The story must carry a music object, since its id, name, cover and path fill the recent
        // entry and the report.
        TemporaryMusicBean bean = item.getMusic();

        // Caps the recent list at about 20 by deleting the entry at index 0. For example, with 20
        // entries where the current track is elsewhere, one is removed here, the duplicate is
        // removed below, and adding the new one leaves 19.
        if (musicInfoList.size() >= 20) {
            RecentPlayMusicOperation.deleteMusic(musicInfoList.get(0).getId());//超过20条，删除最上面一条
        }
        // Scans the list queried before any deletion, and removes an existing entry for this track
        // so it is stored only once.
        for (int i = 0; i < musicInfoList.size(); i++) {
            if (musicInfoList.get(i).getId().equals(bean.getResource_music_id())) {//防止重复添加
                RecentPlayMusicOperation.deleteMusic(bean.getResource_music_id());
                break;
            }
        }
        // The new entry takes its fields from the music object, except type_name, which comes from
        // the story itself.
        RecentPlayMusicInfo info = new RecentPlayMusicInfo();
        info.setId(bean.getResource_music_id());
        info.setName(bean.getName());
        info.setImage_path(bean.getCover_path());

        info.setMusic_path(bean.getMusic_path());
        info.setIs_sheet(bean.getIs_sheet());
        info.setType_name(item.getType_name());
        RecentPlayMusicOperation.addMusic(info);

        // Reports the play. The value passed as recode_type is sent under the key record_type.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", "dataRecord");
            jsonObject.put("id", item.getMusic().getResource_music_id());
            jsonObject.put("data_type", data_type);
            jsonObject.put("record_type", recode_type);
            jsonObject.put("append_param", append_param);
            jsonObject.put("append_id", append_id);
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(mContext, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            return;
        }
        RequestQueue requestQueue = getRequestQueue();
        String url = HttpClient.HTTPREQUEST + HttpClient.getUrlWithV2(jsonObject);
        Log.e(TAG, "url:" + url);
        MyRequest myRequest = new MyRequest(url, response -> {
            Log.e(TAG, "response:" + response);
            // A successful response does not change the UI; only a network error shows a toast.
            jsonHandlerUtils.getResultCode(response);
        }, error -> ToastUtils.show(R.string.unknown_error));
        requestQueue.add(myRequest);
    }

    /**
     * Button 1 dismisses the dialog and opens SelectEmailTypeActivity with the stored CHANNEL
     * preference as the "channel" extra. Buttons 2 and 3 only dismiss it.
     */
    private void showBindDialog(String channel) {
        bindEmailDialog = new BindEmailDialog(mContext, (dialog, which) -> {
            if (which == 1) {//添加邮箱
                bindEmailDialog.dismiss();
                Intent intent = new Intent(mContext, SelectEmailTypeActivity.class);
                intent.putExtra("channel", channel);
                mContext.startActivity(intent);
            } else if (which == 2) {
                bindEmailDialog.dismiss();
            } else if (which == 3) {
                bindEmailDialog.dismiss();
            }
        });
        bindEmailDialog.show();
    }
}
