/*
 * Binds StoryBean items into activity cards that show a date, a name, a description, a cover image
 * sized to the screen width and an optional like button. A like or unlike tap runs a two-step
 * request chain. The four-argument checkToken first validates the user's token, and only a result
 * code of 200 moves on to likeOrCancel, which sends the toggle. Every failure along the way puts
 * the button back to its state before the tap. Tapping a card runs the one-argument checkToken,
 * which opens the detail screen, shows a purchase dialog or sends the user to login. Both request
 * paths share one Volley queue, which getQueue creates lazily.
 */
package com.galdavik.mychild.adapter;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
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
import com.like.LikeButton;
import com.like.OnLikeListener;
import com.galdavik.lib.bean.StoryBean;
import com.galdavik.lib.dialog.BuyDialog;
import com.galdavik.lib.manage.UserManage;
import com.galdavik.lib.request.HttpClient;
import com.galdavik.lib.request.JsonHandlerUtils;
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
import com.galdavik.mychild.activity.home.ActiveDetailActivity;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 热门活动adapter
 */

public class HotAdapter extends BaseQuickAdapter<StoryBean, BaseViewHolder> {

    FragmentActivity mContext;
    /**
     * Built once in the constructor with a placeholder and a 4-radius rounded transform, then
     * reused for every card's cover load.
     */
    private RequestOptions myOptions;
    JsonHandlerUtils jsonHandlerUtils = new JsonHandlerUtils();
    private BuyDialog buyDialog;
    /**
     * This is shared by all cards, so a tap on any card within 500 ms of the last accepted tap on
     * any card is ignored.
     */
    private long lastClickTime = 0;
    private static final int FAST_CLICK_DELAY_TIME = 500; // 快速点击间隔
    /**
     * Stays null until getQueue first runs, and is then reused for every token and like request
     * this adapter sends.
     */
    private RequestQueue mRequestQueue;

    public HotAdapter(FragmentActivity context, @Nullable List<StoryBean> data) {
        super(R.layout.item_hot_active, data);
        this.mContext = context;
        myOptions = new RequestOptions()
                .placeholder(R.drawable.icon_head_default)
                .transform(new GlideRoundTransform(context, 4));
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, StoryBean itemBean) {
        baseViewHolder.setText(R.id.tv_active_date, itemBean.getTime())
                .setText(R.id.tv_active_name, itemBean.getName())
                .setText(R.id.tv_active_description, itemBean.getDescription());
        LikeButton likeButton = baseViewHolder.getView(R.id.iv_like);
        // A null is_like hides the button entirely. A value of "0" means not liked, and any other
        // non-null value shows as liked.
        if (itemBean.getIs_like() != null) {
            likeButton.setVisibility(View.VISIBLE);
            if (itemBean.getIs_like().equals("0")) {
                likeButton.setLiked(false);
            } else {
                likeButton.setLiked(true);
            }
            // The listener is set again on every bind because holders are recycled and each
            // closure must capture the current itemBean. LikeButton has already flipped its own
            // state when these callbacks fire, so each failure branch below sets it back by hand.
            likeButton.setOnLikeListener(new OnLikeListener() {
                @Override
                public void liked(LikeButton likeButton) {
                    if (NetworkUtils.isNetworkAvailable(mContext)) {
                        if (UserManage.instance().isLogin()) {
                            //登录，查看token
                            checkToken(itemBean.getId(), likeButton, itemBean, 1);
                        } else {
                            likeButton.setLiked(false); //因为在没有登录的情况下点赞了，所以要恢复为原先的状态
                            ActivityGoUtils.getInstance().readyGo(mContext, LoginActive.class);
                        }
                    } else { //无网络
                        likeButton.setLiked(false);//因为在没有网络的情况下点赞了，所以要恢复为原先的状态
                        ToastUtils.show(R.string.unknown_error);
                    }
                }

                @Override
                public void unLiked(LikeButton likeButton) {
                    if (NetworkUtils.isNetworkAvailable(mContext)) {
                        if (UserManage.instance().isLogin()) {
                            //登录，查看token
                            checkToken(itemBean.getId(), likeButton, itemBean, 0);
                        } else {
                            likeButton.setLiked(true); //因为在没有登录的情况下取消了，所以要恢复为原先的状态
                            ActivityGoUtils.getInstance().readyGo(mContext, LoginActive.class);
                        }
                    } else { //无网络
                        likeButton.setLiked(true);//因为在没有网络的情况下取消了，所以要恢复为原先的状态
                        ToastUtils.show(R.string.unknown_error);
                    }
                }
            });
        } else {
            likeButton.setVisibility(View.GONE);
        }
        ImageView imageView = baseViewHolder.getView(R.id.iv_active_img);
        // The width is the screen width Attribute.x minus 30 dp, and the height keeps a 345:188
        // ratio. For example, a width of 690 px gives 690 * 188 / 345 = 376 px.
        int width = (int) (Attribute.x - SizeUtils.dp2px(mContext, 30));
        int height = width * 188 / 345;
        Log.e(TAG, "width:" + width + ",height=" + height);
        ViewUtils.instance().setViewWH(imageView, width, height);
        Glide.with(mContext).load(itemBean.getBig_cover_path()).apply(myOptions).into(imageView);
        // Card taps are debounced with lastClickTime before the token check that decides where the
        // user goes.
        baseViewHolder.getConvertView().setOnClickListener(view -> {
            if (System.currentTimeMillis() - lastClickTime < FAST_CLICK_DELAY_TIME) {
                return;
            }
            lastClickTime = System.currentTimeMillis();
            checkToken(itemBean);
        });
    }

    /**
     * The type argument only matters when the check fails: 0 restores liked, 1 restores unliked,
     * and any other value leaves the button as it is. Only a 200 result calls likeOrCancel, which
     * performs the actual toggle.
     */
    private void checkToken(String activityId, LikeButton likeButton, StoryBean activityBean, int type) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", "checkToken");
            jsonObject.put("user_id", UserManage.instance().getUserBean().getId());
            jsonObject.put("token", UserManage.instance().getUserBean().getToken());
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(mContext, R.string.unknown_error, Toast.LENGTH_SHORT).show();
        }
        RequestQueue mQueue = getQueue();
        // The parameter JSON is appended to the query string as raw text, unlike likeOrCancel,
        // which passes it through HttpClient.getUrlWithV2 first.
        String url = "http://api.example/?version=v2&param=" + jsonObject.toString();
        MyRequest myRequest = new MyRequest(url, response -> {
            Log.e(TAG, "response=" + response);
            if (jsonHandlerUtils.getResultCode(response) == 200) {
                likeOrCancel(activityId, likeButton, activityBean);
            } else {
                //重新设置点赞状态
                if (type == 0) {
                    likeButton.setLiked(true);
                } else if (type == 1) {
                    likeButton.setLiked(false);
                }
            }
        }, error -> {
            //重新设置点赞状态
            if (type == 0) {
                likeButton.setLiked(true);
            } else if (type == 1) {
                likeButton.setLiked(false);
            }
            Toast.makeText(mContext, R.string.unknown_error, Toast.LENGTH_SHORT).show();
        });
        mQueue.add(myRequest);
    }

    /**
     * 热门活动点赞/取消
     *
     * @param activityId 活动id
     */
    private void likeOrCancel(String activityId, LikeButton likeButton, StoryBean activityBean) {
        // The request carries only the activity id, so the server toggles the like. The new
        // direction is read from the bean's is_like when the response arrives.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", "activitySignLike");
            jsonObject.put("activity_id", activityId);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        RequestQueue mQueue = getQueue();
        // The parameters go through HttpClient.getUrlWithV2 before being appended, whereas both
        // checkToken methods append the raw JSON string.
        String userJson = HttpClient.getUrlWithV2(jsonObject);
        String url = "http://api.example/?version=v2&param=" + userJson;
        Log.e(TAG, "url=" + url);
        MyRequest myRequest = new MyRequest(url, response -> {
            Log.e(TAG, "response:" + response);
            // On success the bean's is_like flips between "0" and "1" and the button follows it.
            // Later binds of this item then show the new state without reloading.
            if (jsonHandlerUtils.getResultCode(response) == 200) {
                if (null != activityBean) {
                    if (activityBean.getIs_like().equals("0")) {
                        activityBean.setIs_like("1");
                        likeButton.setLiked(true);
                    } else {
                        activityBean.setIs_like("0");
                        likeButton.setLiked(false);
                    }
                }
            } else {
                if (null != activityBean) {
                    // The bean still holds its state from before the tap, so the button is
                    // restored from it, and the server's description is shown as a toast.
                    likeButton.setLiked(!activityBean.getIs_like().equals("0"));
                }
                Toast.makeText(mContext, jsonHandlerUtils.toDescription(response), Toast.LENGTH_SHORT).show();
            }
        }, error -> {
            if (null != activityBean) {
                likeButton.setLiked(!activityBean.getIs_like().equals("0"));
            }
            ToastUtils.show(R.string.unknown_error);
        });
        mQueue.add(myRequest);
    }

    /**
     * The queue is built from the application context rather than the activity, and every later
     * call reuses the same instance.
     */
    private RequestQueue getQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(mContext.getApplicationContext());
        }
        return mRequestQueue;
    }

    //查看活动内容时候判断是否购买和token是否有效
    private void checkToken(StoryBean itemBean) {
        // This path only sends the token check. Whether the user may view the activity comes from
        // the item's is_listen field, not from the server response.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", "checkToken");
            jsonObject.put("user_id", UserManage.instance().getUserBean().getId());
            jsonObject.put("token", UserManage.instance().getUserBean().getToken());
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(mContext, R.string.unknown_error, Toast.LENGTH_SHORT).show();
        }
        RequestQueue mQueue = getQueue();
        String url = "http://api.example/?version=v2&param=" + jsonObject.toString();
        MyRequest myRequest = new MyRequest(url, response -> {
            Log.e(TAG, "response=" + response);
            if (jsonHandlerUtils.getResultCode(response) == 200) {
                //已购买
                if (itemBean.getIs_listen().equals("1")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("activityId", itemBean.getId());
                    ActivityGoUtils.getInstance().readyGo(mContext, ActiveDetailActivity.class, bundle);
                } else {
                    buyDialog = new BuyDialog(mContext, R.style.common_dialog,
                            mContext.getString(R.string.buy_tips), new BuyDialog.onBuyListener() {
                        @Override
                        public void onClick(Dialog dialog, int type) {
                            // Button type 1 opens BuyActive with the fixed id "1" and type "7" and
                            // then dismisses the dialog. Type 2 only dismisses, and any other type
                            // does nothing.
                            if (type == 1) {
                                Bundle bundle = new Bundle();
                                bundle.putString("id", "1");
                                bundle.putString("type", "7");
                                ActivityGoUtils.getInstance().readyGo(mContext, BuyActive.class, bundle);
                                dialog.dismiss();
                            } else if (type == 2) {
                                dialog.dismiss();
                            }
                        }
                    });
                    buyDialog.show();
                }
            } else { //登录失效
                // Any result code other than 200 is treated as an expired login and opens
                // LoginActive.
                ActivityGoUtils.getInstance().readyGo(mContext, LoginActive.class);
            }
        }, error -> {
            // A transport error only shows a toast and does not navigate anywhere.
            Toast.makeText(mContext, R.string.unknown_error, Toast.LENGTH_SHORT).show();
        });
        mQueue.add(myRequest);
    }

}
