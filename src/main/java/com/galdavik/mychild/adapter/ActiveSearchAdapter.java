/*
 * Shows story search results as square cards and decides what a tap opens. convert binds each card
 * and installs a debounced click handler. Stories whose listen flag is "1" go to getStoryDetail;
 * all others get a purchase dialog that can open the buy screen. getStoryDetail fetches the story
 * over Volley. For a story with one item it records a play through clickTimes and opens the story
 * screen for video or the music player for audio; for any other item count it opens the story
 * screen. Both requests share one request queue, created lazily.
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
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galdavik.lib.bean.StoryBean;
import com.galdavik.lib.bean.StoryDetailBean;
import com.galdavik.lib.bean.TemporaryMusicBean;
import com.galdavik.lib.dialog.BuyDialog;
import com.galdavik.lib.manage.UserManage;
import com.galdavik.lib.request.HttpClient;
import com.galdavik.lib.request.JsonHandlerUtils;
import com.galdavik.lib.util.ActivityGoUtils;
import com.galdavik.lib.util.Attribute;
import com.galdavik.lib.util.SizeUtils;
import com.galdavik.lib.util.ToastUtils;
import com.galdavik.lib.util.ViewUtils;
import com.galdavik.lib.view.GlideRoundTransform;
import com.galdavik.lib.volley.MyRequest;
import com.galdavik.mychild.R;
import com.galdavik.mychild.activity.BuyActive;
import com.galdavik.mychild.activity.MusicPlayActive;
import com.galdavik.mychild.activity.home.StoryGradeActivity;
import com.galdavik.mychild.music.service.AudioPlayer;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ActiveSearchAdapter extends BaseQuickAdapter<StoryBean, BaseViewHolder> {
    FragmentActivity mContext;
    Gson gson;
    /**
     * One instance is shared by all cards. convert calls transform on it with a 4-radius
     * rounded-corner transform each time a card is bound.
     */
    private RequestOptions myOptions;
    BuyDialog buyDialog;
    private String userId;
    private String token;
    JsonHandlerUtils jsonHandlerUtils = new JsonHandlerUtils();
    private RequestQueue mRequestQueue;
    /**
     * Time of the last accepted tap. It is shared by every card, so the debounce works across the
     * whole list, not per card.
     */
    private long lastClickTime = 0L;
    private static final int FAST_CLICK_DELAY_TIME = 500;  // 快速点击间隔
    /**
     * Both fields hold the most recent successful detail response and its single item, and are
     * overwritten by each later one.
     */
    private StoryDetailBean storyDetailBean;
    private TemporaryMusicBean temporaryMusicBean;

    public ActiveSearchAdapter(FragmentActivity context, @Nullable List<StoryBean> data) {
        super(R.layout.item_home_rv_adapter, data);
        this.mContext = context;
        gson = new Gson();
        myOptions = new RequestOptions()
                .centerCrop().placeholder(R.drawable.icon_head_default);
    }

    @Override
    protected void convert(BaseViewHolder helper, final StoryBean item) {
        myOptions.transform(new GlideRoundTransform(mContext, 4));
        helper.setText(R.id.tv_story_name, item.getName())
                .setText(R.id.tv_story_desc, item.getDescription());
        ImageView imageView = helper.getView(R.id.iv_story);
        // Cards are square, and the side is half of what is left of Attribute.x after subtracting
        // 30 dp. Example: Attribute.x of 1080 and 30 dp of 90 px give (1080 - 90) / 2 = 495 px.
        int width = (int) ((Attribute.x - SizeUtils.dp2px(mContext, 30.0F)) / 2.0F);
        ViewUtils.instance().setViewWH(imageView, width,width);
        Glide.with(mContext).load(item.getBig_cover_path()).apply(myOptions).into(imageView);
        // setGone's flag means "visible". So an is_buy of "0" hides the pay tag, and any other
        // value shows it. is_buy must be non-null here.
        if (item.getIs_buy().equals("0")) {
            helper.setGone(R.id.iv_pay_tag, false);
        } else {
            helper.setGone(R.id.iv_pay_tag, true);
        }
        helper.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps closer than 500 ms to the last accepted tap are dropped. With the last tap
                // at t=1000, a tap at t=1300 is ignored, while one at t=1500 passes because 500 is
                // not below 500.
                if ((System.currentTimeMillis() - lastClickTime) < FAST_CLICK_DELAY_TIME) {
                    return;
                }
                lastClickTime = System.currentTimeMillis();
                // Only a listen flag of exactly "1" loads the detail; every other value shows the
                // buy prompt.
                if (item.getIs_listen().equals("1")) {
                    getStoryDetail(item.getId());
                } else {
                    buyDialog = new BuyDialog(mContext, R.style.common_dialog,mContext.getString(R.string.buy_tips),new BuyDialog.onBuyListener() {
                        @Override
                        public void onClick(Dialog dialog, int which) {
                            // Button 1 opens the buy screen with the story id and type "4" and
                            // then closes the dialog. Button 2 only closes it, and any other value
                            // leaves it open.
                            if (which == 1) {
                                Bundle bundle = new Bundle();
                                bundle.putString("id", item.getId());
                                bundle.putString("type", "4");
                                ActivityGoUtils.getInstance().readyGo(mContext, BuyActive.class,bundle);
                                dialog.dismiss();
                            } else if (which == 2) {
                                dialog.dismiss();
                            }
                        }
                    });
                    buyDialog.show();
                }

            }
        });
    }

    private void getStoryDetail(String id) {
        // Without a logged-in user, token and userId fall back to empty strings.
        if (UserManage.instance().getUserBean() != null) {
            token = UserManage.instance().getUserBean().getToken();
            userId = UserManage.instance().getUserBean().getId() + "";
        } else {
            token = "";
            userId = "";
        }

        JSONObject body = new JSONObject();
        try {
            body.put("action", "storyDetail");
            // A null or empty id is sent as an empty story_id rather than omitted.
            body.put("story_id", TextUtils.isEmpty(id) ? "" : id);

        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(mContext, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            return;
        }
        RequestQueue queue = getRequestQueue();
        // The JSON body travels in the query string, encoded by HttpClient.getUrlWithV2.
        String url = "https://api.example/?version=v2&param=" + HttpClient.getUrlWithV2(body);
        Log.e(TAG, "url:" + url);
        MyRequest request = new MyRequest(url, response -> {
            Log.e(TAG, "response:" + response);
            // Only result code 200 counts as success; for any other code the server's description
            // is shown as a toast.
            if (jsonHandlerUtils.getResultCode(response) == 200) {
                storyDetailBean = gson.fromJson(jsonHandlerUtils.toJsonObjectResult(response).toString(), new TypeToken<StoryDetailBean>() {
                }.getType());
                if (storyDetailBean != null) {
                    // Exactly one item goes straight to its content. Zero or several items open
                    // the story screen with the story id instead. getMusic_list must be non-null.
                    if (storyDetailBean.getMusic_list().size() == 1) {
                        temporaryMusicBean = storyDetailBean.getMusic_list().get(0);
                        String vedioPath = temporaryMusicBean.getVideo_path();
                        String musicPath = temporaryMusicBean.getMusic_path();
                        // A video path takes precedence over a music path. If neither is set,
                        // nothing opens and no play is recorded.
                        if (!TextUtils.isEmpty(vedioPath)) {//视频资源
                            clickTimes(temporaryMusicBean.getId(), "resource_video", "play", "story", id);
                            Bundle bundle = new Bundle();
                            bundle.putString("storyId", id);
                            ActivityGoUtils.getInstance().readyGo(mContext, StoryGradeActivity.class, bundle);
                        } else if (!TextUtils.isEmpty(musicPath)) {//音频资源
                            clickTimes(temporaryMusicBean.getId(), "resource_music", "play", "story", id);
                            // Queues and plays the item only when nothing is playing or a
                            // different id is playing, so the current track is not restarted. The
                            // player screen opens in either case.
                            if (AudioPlayer.get().getPlayMusic() == null || !AudioPlayer.get().getPlayMusic().getId().equals(temporaryMusicBean.getId())) {
                                AudioPlayer.get().addAndPlay(temporaryMusicBean);
                            }
                            ActivityGoUtils.getInstance().readyGo(mContext, MusicPlayActive.class);

                        }
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("storyId", id);
                        ActivityGoUtils.getInstance().readyGo(mContext, StoryGradeActivity.class, bundle);
                    }
                }
            } else {
                Toast.makeText(mContext, jsonHandlerUtils.toDescription(response), Toast.LENGTH_SHORT).show();
            }

        }, error -> ToastUtils.show(R.string.unknown_error));
        queue.add(request);

    }


    /**
     * Sends a dataRecord event describing a play of the given resource within its parent story.
     * The response is only logged and failures show a generic toast, so callers carry on without
     * waiting for it.
     */
    public void clickTimes(String id, String data_type, String record_type, String append_param, String append_id) {
        JSONObject body = new JSONObject();
        try {
            body.put("action", "dataRecord");
            body.put("id", id);
            body.put("data_type", data_type);
            body.put("record_type", record_type);
            body.put("append_param", append_param);
            body.put("append_id", append_id);

        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(mContext, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            return;
        }
        RequestQueue queue = getRequestQueue();
        String url = "https://api.example/?version=v2&param=" + HttpClient.getUrlWithV2(body);
        Log.e(TAG, "url:" + url);
        MyRequest request = new MyRequest(url, response ->
                Log.e(TAG, "response:" + response), error -> ToastUtils.show(R.string.unknown_error));
        queue.add(request);

    }

    /**
     * Built once from the application context on first use, then reused by getStoryDetail and
     * clickTimes.
     */
    private RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(mContext.getApplicationContext());
        }
        return mRequestQueue;
    }
}
