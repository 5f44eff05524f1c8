/*
 * Drives the home story grid, where each row shows a story's name, description, square cover and
 * pay tag, plus a like button and a cover click. A like or unlike first checks the login token
 * over the network, then sends storySignLike and keeps the row's StoryBean is_like in step with
 * the button. The button is rolled back on any failure. Cover clicks are debounced across the
 * whole adapter. A free-to-listen story goes to whereToGo, which plays music or opens a grade
 * screen; any other story checks the token and offers a purchase dialog. All requests share one
 * lazily built Volley queue.
 */
package com.galdavik.mychild.adapter;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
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
import com.galdavik.lib.util.ActivityGoUtils;
import com.galdavik.lib.util.Attribute;
import com.galdavik.lib.util.NetworkUtils;
import com.galdavik.lib.util.SizeUtils;
import com.galdavik.lib.util.ToastUtils;
import com.galdavik.lib.util.ViewUtils;
import com.galdavik.lib.view.GlideRoundTransform;
import com.galdavik.lib.volley.MyRequest;
import com.galdavik.mychild.R;
import com.galdavik.mychild.activity.BuyActive;
import com.galdavik.mychild.activity.LoginActive;
import com.galdavik.mychild.activity.MusicPlayActive;
import com.galdavik.mychild.activity.home.StoryGradeActivity;
import com.galdavik.mychild.music.service.AudioPlayer;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeAdapter extends BaseQuickAdapter<StoryBean, BaseViewHolder> {
    /**
     * Holds the most recently shown dialog, and every path that shows one overwrites it.
     */
    BuyDialog buyDialog;
    FragmentActivity mContext;
    Gson gson;
    JsonHandlerUtils jsonHandlerUtils = new JsonHandlerUtils();

    /**
     * Built once in the constructor with center crop, the default head placeholder and corners
     * rounded by GlideRoundTransform with radius 4.
     */
    private RequestOptions myOptions;
    private TemporaryMusicBean temporaryMusicBean;
    private StoryDetailBean storyDetailBean;
    /**
     * The minimum gap in milliseconds between handled cover clicks. lastClickTime is a single
     * field for the whole adapter, so a click on any cover within 500 ms of the last handled one
     * is dropped. For example, clicks at 1000 and 1300 ms keep only the first.
     */
    private static final int FAST_CLICK_DELAY_TIME = 500;
    private long lastClickTime = 0;
    /**
     * Stays null until getQueue first builds it.
     */
    private RequestQueue requestQueue;

    public HomeAdapter(FragmentActivity context, @Nullable List<StoryBean> list) {
        super(R.layout.item_home_rv_adapter, list);
        this.mContext = context;
        gson = new Gson();
        myOptions = new RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.icon_head_default)
                .transform(new GlideRoundTransform(mContext, 4));
    }

    @Override
    protected void convert(BaseViewHolder helper, StoryBean item) {


        if (item != null) {


            myOptions.transform(new GlideRoundTransform(mContext, 4));

            helper.setText(R.id.tv_story_name, item.getName())
                    .setText(R.id.tv_story_desc, item.getDescription());

            LikeButton likedButton = helper.getView(R.id.iv_like);
            // Only "0" shows the button unliked; any other value shows it liked.
            if (item.getIs_like().equals("0")) {
                likedButton.setLiked(false);
            } else {
                likedButton.setLiked(true);
            }
            // A new listener replaces the old one on each bind, so callbacks act on this row's
            // item. The button has already toggled by the time liked or unLiked runs. Every path
            // that never reaches the server therefore sets it back: when offline it restores the
            // old state with an error toast, and when logged out it restores the state and opens
            // the login screen.
            likedButton.setOnLikeListener(new OnLikeListener() {
                @Override
                public void liked(LikeButton likeButton) {
                    if (NetworkUtils.isNetworkAvailable(mContext)) {
                        if (UserManage.instance().isLogin()) {
                            // The last argument gives the requested direction, 1 for like and 0
                            // for unlike, so checkToken knows which state to restore if the check
                            // fails.
                            checkToken(item.getId(),likeButton,item,1);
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
                            checkToken(item.getId(),likeButton,item,0);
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

            ImageView iv_story = helper.getView(R.id.iv_story);
            // Two covers fit across a row: 30dp of spacing is subtracted before halving. For
            // example, with Attribute.x at 1080 and 30dp at 90 px, w is (1080 − 90) / 2 = 495 and
            // the cover is sized 495 by 495.
            int w = (int) ((Attribute.x - SizeUtils.dp2px(mContext, 30)) / 2);
            ViewUtils.instance().setViewWH(iv_story, w, w);
            Glide.with(mContext).load(item.getBig_cover_path()).apply(myOptions).into(iv_story);

            ImageView buy_tag = helper.getView(R.id.iv_pay_tag);
            // The pay tag shows unless is_buy is "1".
            if (item.getIs_buy().equals("1")) {
                buy_tag.setVisibility(View.GONE);
            } else {
                buy_tag.setVisibility(View.VISIBLE);
            }

            iv_story.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //判断防止重复点击
                    if (System.currentTimeMillis() - lastClickTime < FAST_CLICK_DELAY_TIME) {
                        return;
                    }
                    lastClickTime = System.currentTimeMillis();

                    // With is_listen "1" the story opens directly. Otherwise a logged-in user gets
                    // a token check that leads to the purchase dialog, and a logged-out user goes
                    // to the login screen.
                    if (item.getIs_listen().equals("1")) {
                        whereToGo(item);
                    } else {
                        if (UserManage.instance().isLogin()) {
                            checkToken(item);
                        } else {
                            ActivityGoUtils.getInstance().readyGo(mContext, LoginActive.class);
                        }
                    }
                }
            });

        }

    }

    /**
     * Builds one Volley queue from the application context on first use and reuses it for every
     * request this adapter makes.
     */
    private RequestQueue getQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(mContext.getApplicationContext());
        }
        return requestQueue;
    }

    /**
     * Checks the stored user id and token before a like change. A 200 result code goes on to
     * likeOrCancel. Any other code, or a network error, puts the button back to its state before
     * the tap: count 0 (an unlike) re-likes it and count 1 (a like) un-likes it. Only the network
     * error path shows a toast.
     */
    private void checkToken(String id, LikeButton likeButton, StoryBean item,int count) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("action", "checkToken");

            obj.put("user_id", UserManage.instance().getUserBean().getId());
            obj.put("token", UserManage.instance().getUserBean().getToken());
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
            Toast.makeText(mContext, R.string.unknown_error, Toast.LENGTH_SHORT).show();
        }
        RequestQueue queue = getQueue();
        // The JSON text is appended to the query string as is. likeOrCancel and clickTimes instead
        // pass their object through HttpClient.getUrlWithV2.
        String url = "http://api.example/?version=v2&param=" + obj.toString();
        // the url carries the user's token, so only the action is logged
        Log.e(TAG, "url=checkToken");
        MyRequest myRequest = new MyRequest(url,
                response -> {
                    Log.e(TAG, "response=" + response);
                    int code = jsonHandlerUtils.getResultCode(response);

                    if (code == 200) {
                        likeOrCancel(id, likeButton, item);
                    }else{
                        if(count==0){
                            likeButton.setLiked(true);
                        }else if(count==1){
                            likeButton.setLiked(false);
                        }
                    }
                }, error -> {
            if(count==0){
                likeButton.setLiked(true);
            }else if(count==1){
                likeButton.setLiked(false);
            }
            Toast.makeText(mContext, R.string.unknown_error, Toast.LENGTH_SHORT).show();
        });
        queue.add(myRequest);

    }

    /**
     * Token check for a story that cannot be opened directly. A 200 result code shows the buy
     * prompt, any other code sends the user to the login screen, and a network error only shows a
     * toast.
     */
    private void checkToken(StoryBean item) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("action", "checkToken");

            obj.put("user_id", UserManage.instance().getUserBean().getId());
            obj.put("token", UserManage.instance().getUserBean().getToken());
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
            Toast.makeText(mContext, R.string.unknown_error, Toast.LENGTH_SHORT).show();
        }
        RequestQueue queue = getQueue();
        String url = "http://api.example/?version=v2&param=" + obj.toString();
        // the url carries the user's token, so only the action is logged
        Log.e(TAG, "url=checkToken");
        MyRequest myRequest = new MyRequest(url,
                response -> {
                    Log.e(TAG, "response=" + response);
                    int code = jsonHandlerUtils.getResultCode(response);

                    if (code == 200) {
                        buyDialog = new BuyDialog(mContext, R.style.common_dialog, mContext.getString(R.string.buy_tips), new BuyDialog.onBuyListener() {
                            @Override
                            public void onClick(Dialog dialog, int confirm) {
                                //buy story
                                if (confirm == 1) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("id", item.getId());
                                    bundle.putString("type", "4");
                                    ActivityGoUtils.getInstance().readyGo(mContext, BuyActive.class, bundle);
                                    dialog.dismiss();
                                } else if (confirm == 2) {
                                    InterfaceManage.getInstance().getHomeRefreshInterfaceList();
                                    dialog.dismiss();
                                }
                            }
                        });
                        buyDialog.show();
                    } else {
                        ActivityGoUtils.getInstance().readyGo(mContext, LoginActive.class);
                    }
                }, error ->

        {
            Toast.makeText(mContext, R.string.unknown_error, Toast.LENGTH_SHORT).show();
        });
        queue.add(myRequest);

    }

    /**
     * Routes a playable story by type. Type "1" plays its music, "2" logs a video play and opens
     * StoryGradeActivity, and any other type opens StoryGradeActivity without logging. Music and
     * video need a non-empty path; when it is empty, nothing happens.
     */
    private void whereToGo(StoryBean item) {

        if (item != null) {

            if (item.getType().equals("1")) {

                if (!TextUtils.isEmpty(item.getMusic().getMusic_path())) {
                    // The net_status value from Prefs picks the path and defaults to -1 when
                    // unset. A value of 0 shows a notice whose buttons only close it, 1 consults
                    // net_tips_count, 2 plays at once, -1 shows the not_wifi_tips prompt, and any
                    // other value does nothing.
                    int result = Prefs.getInt("net_status", -1);
                    if (result == 0) {
                        buyDialog = new BuyDialog(mContext, R.style.common_dialog, mContext.getString(R.string.no_network_tips), mContext.getString(R.string.cancel), mContext.getString(R.string.determine), new BuyDialog.onBuyListener() {
                            @Override
                            public void onClick(Dialog dialog, int confirm) {
                                if (confirm == 1) {
                                    dialog.dismiss();
                                } else if (confirm == 2) {
                                    dialog.dismiss();
                                }
                            }
                        });
                        buyDialog.show();
                    } else if (result == 1) {
                        int tipCount = Prefs.getInt("net_tips_count", -1);
                        Log.e(TAG, "tipCount=" + tipCount);

                        // Only a tips count of exactly 0 shows the prompt. The unset default of -1
                        // and the value 1 written after a confirm both play without asking.
                        if (tipCount == 0) {
                            buyDialog = new BuyDialog(mContext, R.style.common_dialog, mContext.getString(R.string.not_wifi_tips), mContext.getString(R.string.pause_play), mContext.getString(R.string.continue_play), new BuyDialog.onBuyListener() {
                                @Override
                                public void onClick(Dialog dialog, int confirm) {
                                    if (confirm == 1) {
                                        // Storing 1 makes later plays under net_status 1 skip this
                                        // prompt.
                                        Prefs.putInt("net_tips_count", 1);
                                        clickTimes(item.getId(), "resource_music", "play", "story", item.getId());
                                        // If the player is already on this story's track, matched
                                        // by resource_music_id, it is left as it is and only the
                                        // player screen opens. Otherwise the track is added and
                                        // started. Confirm 2 pauses the player instead.
                                        if (AudioPlayer.get().getPlayMusic() != null && AudioPlayer.get().getPlayMusic().getResource_music_id().equals(
                                                item.getMusic().getResource_music_id())) {

                                        } else {
                                            //play
                                            AudioPlayer.get().addAndPlay(item.getMusic());
                                        }
                                        ActivityGoUtils.getInstance().readyGo(mContext, MusicPlayActive.class);
                                        dialog.dismiss();
                                    } else if (confirm == 2) {
                                        AudioPlayer.get().pausePlayer();
                                        dialog.dismiss();
                                    }
                                }
                            });
                            buyDialog.show();

                        } else {
                            // The same logging and play steps as a confirmed prompt, run without
                            // asking.
                            clickTimes(item.getId(), "resource_music", "play", "story", item.getId());
                            if (AudioPlayer.get().getPlayMusic() != null && AudioPlayer.get().getPlayMusic().getResource_music_id().equals(
                                    item.getMusic().getResource_music_id())) {

                            } else {
                                //play
                                AudioPlayer.get().addAndPlay(item.getMusic());
                            }
                            ActivityGoUtils.getInstance().readyGo(mContext, MusicPlayActive.class);
                        }
                    } else if (result == 2) {
                        clickTimes(item.getId(), "resource_music", "play", "story", item.getId());
                        if (AudioPlayer.get().getPlayMusic() != null && AudioPlayer.get().getPlayMusic().getResource_music_id().equals(
                                item.getMusic().getResource_music_id())) {

                        } else {
                            //play
                            AudioPlayer.get().addAndPlay(item.getMusic());
                        }
                        ActivityGoUtils.getInstance().readyGo(mContext, MusicPlayActive.class);

                    } else if (result == -1) {
                        // The same prompt as the tips-count-0 case, shown whenever net_status has
                        // never been stored.
                        buyDialog = new BuyDialog(mContext, R.style.common_dialog, mContext.getString(R.string.not_wifi_tips), mContext.getString(R.string.pause_play), mContext.getString(R.string.continue_play), new BuyDialog.onBuyListener() {
                            @Override
                            public void onClick(Dialog dialog, int confirm) {
                                if (confirm == 1) {
                                    Prefs.putInt("net_tips_count", 1);
                                    clickTimes(item.getId(), "resource_music", "play", "story", item.getId());
                                    if (AudioPlayer.get().getPlayMusic() != null && AudioPlayer.get().getPlayMusic().getResource_music_id().equals(
                                            item.getMusic().getResource_music_id())) {

                                    } else {
                                        //play
                                        AudioPlayer.get().addAndPlay(item.getMusic());
                                    }
                                    ActivityGoUtils.getInstance().readyGo(mContext, MusicPlayActive.class);
                                    dialog.dismiss();
                                } else if (confirm == 2) {
                                    AudioPlayer.get().pausePlayer();
                                    dialog.dismiss();
                                }
                            }
                        });
                        buyDialog.show();
                    }
                }
            } else if (item.getType().equals("2")) {
                // Logs a resource_video play, then opens StoryGradeActivity with the story id
                // under "storyId".
                if (!TextUtils.isEmpty(item.getVideo().getVideo_path())) {
                    clickTimes(item.getId(), "resource_video", "play", "story", item.getId());
                    Bundle bundle = new Bundle();
                    bundle.putString("storyId", item.getId());
                    ActivityGoUtils.getInstance().readyGo(mContext, StoryGradeActivity.class, bundle);
                }
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("storyId", item.getId());
                ActivityGoUtils.getInstance().readyGo(mContext, StoryGradeActivity.class, bundle);
            }
        }
    }

    /**
     * Sends storySignLike for the story after a good token check. The request carries no
     * direction; on a 200 result code the stored is_like is flipped from its current value, so "0"
     * becomes "1" and the button is liked. Because convert reads is_like on rebind, the row keeps
     * the new state. On a non-200 code or a network error, the button is reset from the unchanged
     * is_like. A toast follows: the server's description for a non-200 code, or a generic error
     * otherwise.
     */
    private void likeOrCancel(String storyId, LikeButton likeButton, StoryBean item) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("action", "storySignLike");
            obj.put("story_id", storyId);
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
            return;
        }
        RequestQueue queue = getQueue();
        String url = "http://api.example/?version=v2&param=" + HttpClient.getUrlWithV2(obj);
        Log.e(TAG, "url=" + url);
        MyRequest myRequest = new MyRequest(url,
                response -> {

                    Log.e(TAG, "response:" + response);

                    int code = jsonHandlerUtils.getResultCode(response);

                    if (code == 200) {
                        if (item != null) {
                            if (item.getIs_like().equals("0")) {
                                item.setIs_like("1");
                                likeButton.setLiked(true);
                            } else {
                                item.setIs_like("0");
                                likeButton.setLiked(false);
                            }
                        }
                    } else {
                        if (item != null) {
                            likeButton.setLiked(!"0".equals(item.getIs_like()));
                        }
                        Toast.makeText(mContext, jsonHandlerUtils.toDescription(response), Toast.LENGTH_SHORT).show();
                    }
                }, error -> {
                    if (item != null) {
                        likeButton.setLiked(!"0".equals(item.getIs_like()));
                    }
                    ToastUtils.show(R.string.unknown_error);
                });
        queue.add(myRequest);

    }

    /**
     * Records a usage event under the dataRecord action with the given ids and type labels. The
     * call is fire-and-forget: the response is only logged, and only a JSON build failure or a
     * network error shows a toast.
     */
    public void clickTimes(String id, String data_type, String record_type, String append_param, String append_id) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("action", "dataRecord");
            obj.put("id", id);
            obj.put("data_type", data_type);
            obj.put("record_type", record_type);
            obj.put("append_param", append_param);
            obj.put("append_id", append_id);
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
            Toast.makeText(mContext, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            return;
        }
        RequestQueue queue = getQueue();
        String url = "http://api.example/?version=v2&param=" + HttpClient.getUrlWithV2(obj);
        Log.e(TAG, "url:" + url);
        MyRequest myRequest = new MyRequest(url, response -> {
            Log.e(TAG, "response:" + response);
            int code = jsonHandlerUtils.getResultCode(response);

        }, error -> ToastUtils.show(R.string.unknown_error));

        queue.add(myRequest);

    }

}
