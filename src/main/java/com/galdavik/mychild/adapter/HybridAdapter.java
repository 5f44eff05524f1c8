/*
 * Backs a plain list view of HotBean items, each drawn as a square rounded thumbnail with a video
 * or picture-book marker and a pay tag. Items are appended through addHotBean or
 * addAllHotBeanList, neither of which notifies the view. A tap with is_listen "0" opens a payment
 * prompt built on the shared NiftyDialogBuilder. Otherwise a video is played after a
 * fire-and-forget dataRecord call to clickTimes, or a book opens its description screen. Click
 * handling casts the context to Activity, so the adapter needs an Activity as its context.
 */
package com.galdavik.mychild.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.luck.picture.lib.PictureSelector;
import com.galdavik.lib.bean.HotBean;
import com.galdavik.lib.request.HttpClient;
import com.galdavik.lib.util.ActivityGoUtils;
import com.galdavik.lib.util.Attribute;
import com.galdavik.lib.util.SizeUtils;
import com.galdavik.lib.util.ToastUtils;
import com.galdavik.lib.util.ViewUtils;
import com.galdavik.lib.view.GlideRoundTransform;
import com.galdavik.lib.volley.MyRequest;
import com.galdavik.mychild.R;
import com.galdavik.mychild.activity.BuyActive;
import com.galdavik.mychild.activity.PictureBookDescActive;
import com.galdavik.mychild.dialog.Effectstype;
import com.galdavik.mychild.dialog.NiftyDialogBuilder;
import com.galdavik.mychild.floatwindow.FloatWindowManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 热门绘本adapter
 */

public class HybridAdapter extends BaseAdapter {
    private static final String TAG = "HybridAdapter";
    private Context mContext;
    /**
     * getHotBeanList returns this same list object, so changes a caller makes through it change
     * what the adapter shows.
     */
    private List<HotBean> hotBeanList = new ArrayList<>();
    /**
     * Set to SlideBottom just before each dialog call, and then read by dialog for the prompt's
     * animation.
     */
    private Effectstype effect;
    /**
     * Fetched once through getInstance in the constructor, and reconfigured and reused for every
     * payment prompt.
     */
    private NiftyDialogBuilder dialogBuilder;
    /**
     * Created lazily in clickTimes from mContext, then reused for later record requests.
     */
    private RequestQueue mQueue;

    public HybridAdapter(Context context) {
        this.mContext = context;
        dialogBuilder = NiftyDialogBuilder.getInstance(context);
    }

    public List<HotBean> getHotBeanList() {
        return hotBeanList;
    }

    public void addHotBean(HotBean bean) {
        this.hotBeanList.add(bean);
    }

    public void addAllHotBeanList(List<HotBean> hotBeanList) {
        this.hotBeanList.addAll(hotBeanList);
    }

    @Override
    public int getCount() {
        return hotBeanList.size();
    }

    @Override
    public Object getItem(int position) {
        return hotBeanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A new row is inflated and its holder stored in the tag only when no recycled view is
        // passed in. Recycled rows reuse the cached holder.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_hybrid, viewGroup, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // The side is half of the screen width minus 30 dp, drawn as a square. For example, a 1080
        // px screen at density 3 gives (1080 - 90) / 2 = 495 px.
        int width = (int) ((Attribute.x - SizeUtils.dp2px(mContext, 30)) / 2.0F);
        ViewUtils.instance().setViewWH(holder.iv_img, width, width);
        HotBean bean = hotBeanList.get(i);
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .transform(new GlideRoundTransform(mContext, 4));
        Glide.with(mContext).load(bean.getImage_path()).apply(options).into(holder.iv_img);
        // A type of "2" gets the video marker, and every other type, including unknown ones, gets
        // the book marker.
        if (bean.getType().equals("2")) { //视频
            holder.iv_mark.setImageResource(R.mipmap.icon_video_mark);
        } else { //绘本
            holder.iv_mark.setImageResource(R.mipmap.icon_book_mark);
        }
        // The pay tag appears only when is_buy is exactly "0". Access on tap is decided separately
        // by is_listen.
        if (bean.getIs_buy().equals("0")) {
            holder.iv_pay_tag.setVisibility(View.VISIBLE);
        } else {
            holder.iv_pay_tag.setVisibility(View.GONE);
        }

        // The listener captures this position's bean and is replaced on every getView, so recycled
        // rows never act on a stale item.
        view.setOnClickListener(view1 -> {
            if (bean.getIs_listen().equals("0")) { //未购买
                effect = Effectstype.SlideBottom;
                dialog(bean);
            } else {
                if (bean.getType().equals("2")) { //视频
                    clickTimes(bean.getId(), "video", "play", "", "");
                    // The casts here and below throw ClassCastException if the adapter was built
                    // with a context that is not an Activity.
                    PictureSelector.create((Activity) mContext).externalPictureVideo(bean.getVideo_path());
                    //点击播放视频移除悬浮窗
                    FloatWindowManager.getInstance().setPlayVideo(true);
                    FloatWindowManager.getInstance().hide();
                } else { //绘本
                    Bundle bundle = new Bundle();
                    bundle.putString("book_id", bean.getId());
                    ActivityGoUtils.getInstance().readyGo((Activity) mContext, PictureBookDescActive.class, bundle);
                }

            }
        });
        return view;
    }

    /**
     * The shared builder's buttons are set again on every call, so the pay button always opens
     * BuyActive with this bean's id and type.
     */
    private void dialog(HotBean bean) {
        dialogBuilder
                .withTitle(mContext.getResources().getString(R.string.tips_remind))
                .withMessage(mContext.getResources().getString(R.string.charge_tips))
                .withMessageColor(R.color.c_666666)
                .isCancelableOnTouchOutside(true)
                .withDuration(700)
                .withEffect(effect)
                .withButton1Text(mContext.getResources().getString(R.string.cancel))
                .withButton2Text(mContext.getResources().getString(R.string.go_pay))
                .setButton1Click(view -> dialogBuilder.dismiss())
                .setButton2Click(view -> {
                    dialogBuilder.dismiss();
                    Bundle bundle = new Bundle();
                    bundle.putString("id", bean.getId());
                    bundle.putString("type", bean.getType());
                    ActivityGoUtils.getInstance().readyGo((Activity) mContext, BuyActive.class, bundle);
                })
                .show();
    }

    class ViewHolder {
        ImageView iv_img, iv_pay_tag, iv_mark;

        public ViewHolder(View view) {
            iv_img = view.findViewById(R.id.iv_img);
            iv_pay_tag = view.findViewById(R.id.iv_pay_tag);
            iv_mark = view.findViewById(R.id.iv_mark);
        }
    }

    /**
     * 记录进入数据
     *
     * @param id          数据id
     * @param dataType    数据类型
     * @param recordType  操作类型
     * @param appendParam 操作的额外参数
     * @param appendId    操作的额外id
     */
    public void clickTimes(String id, String dataType, String recordType, String appendParam, String appendId) {
        // The response is only logged. Failures show a toast, and nothing else depends on the
        // outcome.
        JSONObject js = new JSONObject();
        try {
            js.put("action", "dataRecord");
            js.put("id", id); //被点击的id
            js.put("data_type", dataType); //数据类型
            js.put("record_type", recordType); //点击操作
            js.put("append_param", appendParam); //操作的额外参数
            js.put("append_id", appendId); //操作的额外参数
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(mContext, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            // If the JSON cannot be built, the method returns before any request is queued.
            return;
        }
        if (mQueue == null) {
            mQueue = Volley.newRequestQueue(mContext);
        }
        String userJson = HttpClient.getUrlWithV2(js);
        String url = "http://api.example/?version=v2&param=" + userJson;
        Log.e(TAG, "url:" + url);
        MyRequest myRequest = new MyRequest(url, response -> {
            Log.e(TAG, "response:" + response);
        }, error -> {
            ToastUtils.show(R.string.unknown_error);
        });
        mQueue.add(myRequest);
    }


}
