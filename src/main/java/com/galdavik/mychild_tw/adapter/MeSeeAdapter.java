/*
 * Shows each LabelBean as a rounded cover image. On tap it verifies the session with a checkToken
 * request before opening EverydayActiveActivity with the label's id and name. With a 200 result,
 * the stored EMAIL_BIND flag decides between opening that screen and showing an email-binding
 * dialog. With any other result the label screen opens directly. The Volley queue is created on
 * the first tap and reused afterwards.
 */
package com.galdavik.mychild_tw.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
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
import com.galdavik.lib.bean.LabelBean;
import com.galdavik.lib.manage.UserManage;
import com.galdavik.lib.request.HttpClient;
import com.galdavik.lib.request.JsonHandlerUtils;
import com.galdavik.lib.request.TipsUtils;
import com.galdavik.lib.sp.Prefs;
import com.galdavik.lib.sp.key_string.UserKey;
import com.galdavik.lib.util.ActivityGoUtils;
import com.galdavik.lib.view.GlideRoundTransform;
import com.galdavik.lib.volley.MyRequest;
import com.galdavik.mychild_tw.R;
import com.galdavik.mychild_tw.activity.home.EverydayActiveActivity;
import com.galdavik.mychild_tw.activity.me.SelectEmailTypeActivity;
import com.galdavik.mychild_tw.dialog.BindEmailDialog;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MeSeeAdapter extends BaseQuickAdapter<LabelBean,BaseViewHolder> {
    FragmentActivity mContext;
    Gson gson = new Gson();
    JsonHandlerUtils jsonHandlerUtils = new JsonHandlerUtils();
    protected TipsUtils tipsUtils;
    /**
     * The placeholder shows while loading, and bg_active_default shows if the cover fails to load.
     */
    private RequestOptions myOptions;
    private RequestQueue requestQueue;

    public MeSeeAdapter(FragmentActivity context,List<LabelBean> listData) {
        super(R.layout.item_me_see, listData);
        this.mContext = context;
        tipsUtils = new TipsUtils(context);
        myOptions = new RequestOptions()
                .placeholder(R.drawable.icon_head_default)
                .error(R.drawable.bg_active_default);
    }

    @Override
    protected void convert(BaseViewHolder helper, final LabelBean item) {
        // The rounding transform with argument 34 is added to the shared options on every bind,
        // before the load that applies them.
        myOptions.transform(new GlideRoundTransform(mContext,34));
        ImageView view = helper.getView(R.id.image);
        Glide.with(mContext)
                .load(item.getCover_path())
                .apply(myOptions)
                .into(view);

        // Each tap sends its own checkToken request, with no minimum interval between taps.
        helper.getConvertView().setOnClickListener(view12 -> checkToken(item));
    }

    /**
     * The request carries action, user_id and token. A JSONException only shows a toast, and the
     * request is still sent.
     */
    private void checkToken(final LabelBean labelBean) {
        JSONObject jb = new JSONObject();
        try {
            jb.put("action", "checkToken");
            jb.put("user_id", UserManage.instance().getUserBean().getId());
            jb.put("token", UserManage.instance().getUserBean().getToken());
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(mContext, R.string.unknown_error, Toast.LENGTH_SHORT).show();
        }

        // Created from the activity context on the first tap and kept for later taps.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(mContext);
        }
        // The whole JSON text is appended to the base address to form the URL.
        final String url = HttpClient.HTTPREQUEST + jb.toString();
        // the url carries the user token, so only the base address is logged
        Log.e(TAG, "url=" + HttpClient.HTTPREQUEST);
        requestQueue.add(new MyRequest(url, s -> {
            Log.e(TAG, "response=" + s);
            int responseCode = jsonHandlerUtils.getResultCode(s);
            if (responseCode == 200) {
                int is_bind = Prefs.getInt(UserKey.EMAIL_BIND, -1);
                // Only an EMAIL_BIND of 1 opens the label screen here. Any other value, including
                // the default -1 when unset, shows the binding dialog with the stored CHANNEL,
                // which defaults to an empty string.
                if (is_bind == 1) {
                    Bundle bundle = new Bundle();
                    bundle.putString("labelId", labelBean.getId());
                    bundle.putString("labelName", labelBean.getName());
                    ActivityGoUtils.getInstance().readyGo(mContext, EverydayActiveActivity.class, bundle);
                } else {
                    String channel = Prefs.getString(UserKey.CHANNEL, "");
                    showBindDialog(channel);
                }
            } else {
                // For any non-200 result the label screen is still opened with the same labelId
                // and labelName extras.
                Bundle bundle = new Bundle();
                bundle.putString("labelId", labelBean.getId());
                bundle.putString("labelName", labelBean.getName());
                ActivityGoUtils.getInstance().readyGo(mContext, EverydayActiveActivity.class, bundle);
            }
        }, volleyError -> {
            // A network error only shows a toast, with no navigation.
            Toast.makeText(mContext, R.string.unknown_error, Toast.LENGTH_SHORT).show();
        }));
    }

    /**
     * Kept so that a tap while the dialog is showing does not stack a second dialog.
     */
    BindEmailDialog bindEmailDialog;

    /**
     * Returns early while a previous dialog is showing. Choice 1 dismisses the dialog and opens
     * SelectEmailTypeActivity with the channel extra, and choices 2 and 3 only dismiss it.
     */
    private void showBindDialog(final String channel) {
        if (bindEmailDialog != null && bindEmailDialog.isShowing()) {
            return;
        }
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
