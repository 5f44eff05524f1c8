/*
 * Shows LabelBean items as cover images with rounded corners, and tapping one opens
 * EverydayActiveActivity with the label's id and name. getfmCanListen asks the server through a
 * fmCanListen request whether activities contain resources and parses the result into
 * fmCanListenBean. An activity_resource of "1" opens the same screen, and any other non-empty
 * value shows the purchase dialog. Non-200 results go to TipsUtils.statusErr with IndexActive and
 * LoginActive, and a toast shows the server description.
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

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galdavik.lib.bean.FmCanListenBean;
import com.galdavik.lib.bean.LabelBean;
import com.galdavik.lib.dialog.BuyDialog;
import com.galdavik.lib.request.HttpClient;
import com.galdavik.lib.request.JsonHandlerUtils;
import com.galdavik.lib.request.TipsUtils;
import com.galdavik.lib.util.ActivityGoUtils;
import com.galdavik.lib.util.ToastUtils;
import com.galdavik.lib.view.GlideRoundTransform;
import com.galdavik.lib.volley.MyRequest;
import com.galdavik.mychild.R;
import com.galdavik.mychild.activity.BuyActive;
import com.galdavik.mychild.activity.IndexActive;
import com.galdavik.mychild.activity.LoginActive;
import com.galdavik.mychild.activity.home.EverydayActiveActivity;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我爱听adapter；
 */

public class MeSeeAdapter extends BaseQuickAdapter<LabelBean, BaseViewHolder> {
    FragmentActivity mContext;
    protected TipsUtils tipsUtils;
    JsonHandlerUtils jsonHandlerUtils = new JsonHandlerUtils();
    /**
     * Replaced by the parsed result of each successful fmCanListen response. The new label screen
     * is chosen from this value.
     */
    private FmCanListenBean fmCanListenBean = new FmCanListenBean();
    Gson gson;
    BuyDialog buyDialog;
    private RequestOptions myOptions;

    public MeSeeAdapter(FragmentActivity context, @Nullable List<LabelBean> data) {
        super(R.layout.item_me_see, data);
        this.mContext = context;
        gson = new Gson();
        tipsUtils = new TipsUtils(mContext);
        // A single options object is created here with a placeholder and an error image, and every
        // bind shares it.
        myOptions = new RequestOptions()
                .placeholder(R.drawable.icon_head_default) //加载图
                .error(R.drawable.bg_active_default);//加载失败
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, LabelBean itemBean) {
        // Each bind adds a 34-radius rounded transform to the shared options before loading this
        // cover.
        myOptions.transform(new GlideRoundTransform(mContext, 34));
        ImageView imageView = baseViewHolder.getView(R.id.image);
        Glide.with(mContext).load(itemBean.getCover_path()).apply(myOptions).into(imageView);
        // Opening the label screen happens directly, without the resource check in getfmCanListen.
        baseViewHolder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("labelId", itemBean.getId());
                bundle.putString("labelName", itemBean.getName());
                ActivityGoUtils.getInstance().readyGo(mContext, EverydayActiveActivity.class, bundle);
            }
        });
    }

    /**
     获取电台是否可听/活动中是否含有资源
     */
    private void getfmCanListen(LabelBean labelBean) {
        //0  校验的是电台 ，1 是 校验的活动
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", "fmCanListen");
            jsonObject.put("is_activity", "1");
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtils.show(R.string.unknown_error);
        }
        // Each call creates a new Volley queue from the activity context, rather than reusing one.
        RequestQueue mQueue = Volley.newRequestQueue(mContext);
        String userJson = HttpClient.getUrlWithV2(jsonObject);
        String url = "http://api.example/?version=v2&param=" + userJson;
        Log.e(TAG, "url=" + url);
        MyRequest myRequest = new MyRequest(url, response -> {
            if (jsonHandlerUtils.getResultCode(response) == 200) {
                // The result object from the response is serialized again and parsed by Gson into
                // FmCanListenBean.
                fmCanListenBean = gson.fromJson(jsonHandlerUtils.toJsonObjectResult(response).toString(),
                        new TypeToken<FmCanListenBean>() {
                        }.getType());
                //活动中是否含有资源处理
                if (!TextUtils.isEmpty(fmCanListenBean.getActivity_resource())) {
                    //条件判断
                    if (fmCanListenBean.getActivity_resource().equals("1")) {
                        Bundle bundle = new Bundle();
                        bundle.putString("labelId", labelBean.getId());
                        bundle.putString("labelName", labelBean.getName());
                        ActivityGoUtils.getInstance().readyGo(mContext, EverydayActiveActivity.class, bundle);
                    } else {
                        // The dialog's buttons work as in the activity adapter: type 1 opens
                        // BuyActive with the fixed id "1" and type "7", and type 2 only dismisses.
                        buyDialog = new BuyDialog(mContext, R.style.common_dialog,
                                mContext.getString(R.string.buy_tips), new BuyDialog.onBuyListener() {
                            @Override
                            public void onClick(Dialog dialog, int type) {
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
                }
            } else {
                // The numeric result code is passed to statusErr, which receives IndexActive and
                // LoginActive as possible destinations, and the server's description is also
                // shown.
                tipsUtils.statusErr(jsonHandlerUtils.getResultCode(response), IndexActive.class, LoginActive.class);
                ToastUtils.show(jsonHandlerUtils.toDescription(response));
            }
        }, error -> {
            // A transport error only shows the generic error toast.
            ToastUtils.show(R.string.unknown_error);
        });
        mQueue.add(myRequest);
    }

}
