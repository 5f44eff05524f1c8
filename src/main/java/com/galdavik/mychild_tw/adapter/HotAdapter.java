/*
 * Binds each StoryBean to a card row with texts, a like toggle and a cover image whose size comes
 * from Attribute.x, and it sends taps through a server token check. Both the like toggle and the
 * card tap first send a checkToken request built from the logged-in user's id and token. The like
 * path then sends an activitySignLike request and flips the bean's is_like flag on success. The
 * card path opens the detail screen, a purchase dialog or an email-binding dialog, depending on
 * the stored binding flag and the bean's is_listen flag. All requests share one lazily created
 * Volley queue.
 */
package com.galdavik.mychild_tw.adapter;

import android.content.Intent;
import android.os.Bundle;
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
import com.like.LikeButton;
import com.like.OnLikeListener;
import com.galdavik.lib.bean.StoryBean;
import com.galdavik.lib.dialog.BuyDialog;
import com.galdavik.lib.manage.UserManage;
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
import com.galdavik.mychild_tw.activity.MyBuyActive;
import com.galdavik.mychild_tw.activity.home.ActiveDetailActivity;
import com.galdavik.mychild_tw.activity.me.SelectEmailTypeActivity;
import com.galdavik.mychild_tw.dialog.BindEmailDialog;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HotAdapter extends BaseQuickAdapter<StoryBean, BaseViewHolder> {
    /**
     * Activity used for Glide loads, navigation, dialogs and toasts.
     */
    FragmentActivity mContext;
    JsonHandlerUtils jsonHandlerUtils = new JsonHandlerUtils();

    /**
     * Built once in the constructor and applied to every row's cover load.
     */
    private RequestOptions myOptions;
    /**
     * Replaced with a new dialog each time a card that is not yet listenable is tapped after the
     * checks pass.
     */
    private BuyDialog buyDialog;
    /**
     * Stays null until getRequestQueue is first called, then is reused by every request from this
     * adapter.
     */
    private RequestQueue requestQueue;
    /**
     * FAST_CLICK_DELAY_TIME:Defines the minimum interval between two clicks, in
     * milliseconds
     */
    private static final int FAST_CLICK_DELAY_TIME = 500;

    public HotAdapter(FragmentActivity context, List<StoryBean> listData) {
        super(R.layout.item_hot_active, listData);
        this.mContext = context;

        // The placeholder shows while the cover loads, and GlideRoundTransform with argument 4
        // rounds the loaded image.
        myOptions = new RequestOptions()
                .placeholder(R.drawable.icon_head_default).transform(new GlideRoundTransform(context,4))
        ;
    }

    @Override
    protected void convert(BaseViewHolder holder, final StoryBean item) {
        // Rows are recycled, so every view state below (text, visibility, like state, listener) is
        // set again on each bind.
        holder.setText(R.id.tv_active_date, item.getTime())
                .setText(R.id.tv_active_name, item.getName())
                .setText(R.id.tv_active_description, item.getDescription());
        LikeButton likeButton = (LikeButton) holder.getView(R.id.iv_like);
        // A null is_like hides the like button. "0" shows it unliked, and any other non-null value
        // shows it liked.
        if (item.getIs_like() != null) {
            likeButton.setVisibility(View.VISIBLE);
            if (item.getIs_like().equals("0")) {
                likeButton.setLiked(false);
            } else {
                likeButton.setLiked(true);
            }
            // The listener is reinstalled on each bind so it captures this row's item. In liked,
            // every branch that gives up calls setLiked(false), and in unLiked it calls
            // setLiked(true), putting the button back to its state before the tap.
            likeButton.setOnLikeListener(new OnLikeListener() {

                @Override
                public void liked(LikeButton likeButton) {
                    // Only with a network and a logged-in user does the request chain start;
                    // isCheck 1 marks a like attempt.
                    if (NetworkUtils.isNetworkAvailable(mContext)) {
                        if (UserManage.instance().isLogin()) {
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
                            // isCheck 0 marks an unlike attempt, so a failed token check restores
                            // the liked state.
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
        } else {
            // Rows without like information show no button at all.
            likeButton.setVisibility(View.GONE);
        }

        ImageView imageView = (ImageView) holder.getView(R.id.iv_active_img);
        // The width is Attribute.x minus 30dp, and the height keeps a 345:188 proportion with
        // integer division. If Attribute.x is 1080 and 30dp is 90px, size is 990 and height is
        // 990*188/345 = 539.
        int size = (int) (Attribute.x - SizeUtils.dp2px(mContext, 30));
        int height = size * 188 / 345;
        Log.e(TAG, "width:" + size + ",height=" + height);
        // The view gets its explicit size before Glide loads into it.
        ViewUtils.instance().setViewWH(imageView, size,
                height);
        Glide.with(mContext)
                .load(item.getBig_cover_path())
                .apply(myOptions)
                .into(imageView);

        // lastClickTime is one field for the whole adapter, so a tap on any row within 500 ms of
        // the last accepted tap on any row is ignored.
        holder.getConvertView().setOnClickListener(v -> {
            if (System.currentTimeMillis() - lastClickTime < FAST_CLICK_DELAY_TIME)
                return;
            lastClickTime = System.currentTimeMillis();
            checkToken(item);
        });
    }

    /**
     * Starting at 0 makes the first tap always pass the interval check.
     */
    private long lastClickTime = 0;

    /**
     * Built on the application context, and created only once per adapter.
     */
    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(mContext.getApplicationContext());
        }
        return requestQueue;
    }

    /**
     * Checks the session before a like change. A 200 result continues to likeOrCancel; any other
     * result or a network error restores the button, with isCheck 0 giving liked and 1 giving
     * unliked. Other isCheck values leave the button unchanged.
     */
    private void checkToken(final String activity_id, final LikeButton likeButton, final StoryBean storyBean, final int isCheck) {
        JSONObject jb = new JSONObject();
        // A JSONException here only shows a toast. Execution continues and the request below is
        // still queued with whatever fields were added.
        try {
            jb.put("action", "checkToken");
            jb.put("user_id", UserManage.instance().getUserBean().getId());
            jb.put("token", UserManage.instance().getUserBean().getToken());
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(mContext, R.string.unknown_error, Toast.LENGTH_SHORT).show();
        }

        RequestQueue queue = getRequestQueue();
        // The whole JSON text is appended to the base address to form the request URL.
        final String url = HttpClient.HTTPREQUEST + jb.toString();
        // the url carries the user token, so only the base address is logged
        Log.e(TAG, "url=" + HttpClient.HTTPREQUEST);
        queue.add(new MyRequest(url, s -> {
            Log.e(TAG, "response=" + s);
            int responseCode = jsonHandlerUtils.getResultCode(s);
            // 200 means the stored token was accepted.
            if (responseCode == 200) {
                likeOrCancel(activity_id, likeButton, storyBean);
            } else {
                if (isCheck == 0) {
                    likeButton.setLiked(true);
                } else if (isCheck == 1) {
                    likeButton.setLiked(false);
                }
            }
        }, volleyError -> {
            if (isCheck == 0) {
                likeButton.setLiked(true);
            } else if (isCheck == 1) {
                likeButton.setLiked(false);
            }
            Toast.makeText(mContext, R.string.unknown_error, Toast.LENGTH_SHORT).show();
        }));
    }

    /**
     * Sends activitySignLike with the activity id, and the same action is used for both like and
     * unlike. Unlike checkToken, a JSONException here returns without sending anything.
     */
    private void likeOrCancel(String id, final LikeButton likeButton, final StoryBean storyBean) {
        JSONObject jb = new JSONObject();
        try {
            jb.put("action", "activitySignLike");
            jb.put("activity_id", id);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        RequestQueue queue = getRequestQueue();
        // This request's URL is built through HttpClient.getUrlWithV2 rather than from the raw
        // JSON text.
        final String url = HttpClient.HTTPREQUEST + HttpClient.getUrlWithV2(jb);
        Log.e(TAG, "url=" + url);
        queue.add(new MyRequest(url, s -> {
            Log.e(TAG, "response:" + s);
            int result_code = jsonHandlerUtils.getResultCode(s);
            // On 200 the local flag is flipped: "0" becomes "1" and the button shows liked, while
            // any other value becomes "0" and the button shows unliked.
            if (result_code == 200) {
                if (storyBean != null) {
                    String is_like = storyBean.getIs_like();
                    if (is_like.equals("0")) {
                        storyBean.setIs_like("1");
                        likeButton.setLiked(true);
                    } else {
                        storyBean.setIs_like("0");
                        likeButton.setLiked(false);
                    }
                }
            } else {
                // A non-200 result shows the server's description, and the button keeps the state
                // the user toggled it to.
                Toast.makeText(mContext, jsonHandlerUtils.toDescription(s), Toast.LENGTH_SHORT).show();
            }
        }, volleyError -> {
            // After a network error the button is set back to the state the bean still holds.
            if (storyBean != null && storyBean.getIs_like() != null) {
                likeButton.setLiked(!storyBean.getIs_like().equals("0"));
            }
            ToastUtils.show(R.string.unknown_error);
        }));
    }

    /**
     * Card-tap path. A non-200 result opens login. On 200 with EMAIL_BIND equal to 1, an is_listen
     * of "1" opens ActiveDetailActivity with activityId, and any other value shows the buy dialog.
     * With any other EMAIL_BIND, including the default -1, the email-binding dialog is shown.
     */
    private void checkToken(final StoryBean storyBean) {
        JSONObject jb = new JSONObject();
        try {
            jb.put("action", "checkToken");
            jb.put("user_id", UserManage.instance().getUserBean().getId());
            jb.put("token", UserManage.instance().getUserBean().getToken());
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(mContext, R.string.unknown_error, Toast.LENGTH_SHORT).show();
        }

        RequestQueue queue = getRequestQueue();
        final String url = HttpClient.HTTPREQUEST + jb.toString();
        // the url carries the user token, so only the base address is logged
        Log.e(TAG, "url=" + HttpClient.HTTPREQUEST);
        queue.add(new MyRequest(url, s -> {
            Log.e(TAG, "response=" + s);
            int responseCode = jsonHandlerUtils.getResultCode(s);
            if (responseCode == 200) {
                int is_bind = Prefs.getInt(UserKey.EMAIL_BIND, -1);
                if (is_bind == 1) {
                    if (storyBean.getIs_listen().equals("1")) {
                        Bundle bundle = new Bundle();
                        bundle.putString("activityId", storyBean.getId());
                        ActivityGoUtils.getInstance().readyGo(mContext, ActiveDetailActivity.class, bundle);
                    } else {
                        // In the buy dialog, choice 1 opens MyBuyActive with id "1" and type "7"
                        // and then dismisses, choice 2 only dismisses, and other values do
                        // nothing.
                        buyDialog = new BuyDialog(mContext, R.style.common_dialog, mContext.getString(R.string.buy_tips), (dialog, which) -> {
                            if (which == 1) {
                                Bundle bundle = new Bundle();
                                bundle.putString("id", "1");
                                bundle.putString("type", "7");
                                ActivityGoUtils.getInstance().readyGo(mContext, MyBuyActive.class, bundle);
                                dialog.dismiss();
                            } else if (which == 2) {
                                dialog.dismiss();
                            }
                        });
                        buyDialog.show();
                    }
                } else {
                    // CHANNEL defaults to an empty string when it is not stored, and it is passed
                    // on to the email-type screen.
                    String channel = Prefs.getString(UserKey.CHANNEL, "");
                    showBindDialog(channel);
                }
            } else {
                ActivityGoUtils.getInstance().readyGo(mContext, LoginActive.class);
            }
        }, volleyError -> {
            Toast.makeText(mContext, R.string.unknown_error, Toast.LENGTH_SHORT).show();
        }));
    }

    /**
     * Kept so that a tap while the dialog is already showing does not open a second one.
     */
    BindEmailDialog bindEmailDialog;

    /**
     * Returns early while a previous dialog is still showing. Choice 1 dismisses the dialog and
     * opens SelectEmailTypeActivity with the channel extra, and choices 2 and 3 only dismiss it.
     */
    private void showBindDialog(final String channel) {
        if (bindEmailDialog != null && bindEmailDialog.isShowing()) {
            return;
        }
        bindEmailDialog = new BindEmailDialog(mContext, (dialog, which) -> {
            if (which == 1) {
                bindEmailDialog.dismiss();
                Intent it = new Intent(mContext, SelectEmailTypeActivity.class);
                it.putExtra("channel", channel);
                mContext.startActivity(it);
            } else if (which == 2) {
                bindEmailDialog.dismiss();
            } else if (which == 3) {
                bindEmailDialog.dismiss();
            }
        });
        bindEmailDialog.show();
    }
}
