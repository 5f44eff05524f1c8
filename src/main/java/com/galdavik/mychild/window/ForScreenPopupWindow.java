/*
 * Lists casting devices in the shared bottom-menu layout under a visible title. Choices are
 * reported as positions through one listener: a device index, -2 to search again, or -1 to cancel.
 * setDataList rebuilds the rows whenever it is called, showing a searching placeholder when the
 * list is empty and always ending with the search-again row. A device row closes the window at
 * once before reporting, and the search row leaves it open. Cancel closes the window itself only
 * when no listener is set.
 */
package com.galdavik.mychild.window;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galdavik.mychild.R;
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 投屏设备列表。监听收到的 position：设备在列表里的位置（选中后弹框关闭），-2 重新搜索，
 * -1 取消（由调用方关闭弹框）。点空白处直接关闭。
 */
public class ForScreenPopupWindow extends PopupWindow {
    private final Context context;
    private boolean isDismiss = false;
    private final Animation animationIn;
    private final Animation animationOut;
    private final LinearLayout ll_root;
    private final LinearLayout ll_items;
    /**
     * Replaced, not copied, by setDataList, and never null after construction.
     */
    private List<LelinkServiceInfo> dataList = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public ForScreenPopupWindow(Context context, List<LelinkServiceInfo> dataList) {
        super(context);
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.popup_bottom_menu, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // 背景不为 null 时，点外面和返回键才能关闭
        setBackgroundDrawable(new ColorDrawable());
        setFocusable(true);
        setOutsideTouchable(true);

        animationIn = AnimationUtils.loadAnimation(context, R.anim.up_in);
        animationOut = AnimationUtils.loadAnimation(context, R.anim.down_out);
        ll_root = view.findViewById(R.id.popup_ll_root);
        ll_items = view.findViewById(R.id.popup_ll_items);
        TextView tv_title = view.findViewById(R.id.popup_tv_title);
        tv_title.setText("选择投屏设备");
        tv_title.setVisibility(View.VISIBLE);
        // Without a listener, cancel falls back to the animated dismiss so that the window still
        // closes.
        view.findViewById(R.id.popup_tv_cancel).setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(-1);
            } else {
                dismiss();
            }
        });
        view.findViewById(R.id.popup_fl_content).setOnClickListener(v -> dismiss());
        setDataList(dataList);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * 换成搜到的设备，重建列表
     */
    public void setDataList(List<LelinkServiceInfo> dataList) {
        // Example: an empty list yields the grey searching row plus the search row; two devices
        // yield rows for positions 0 and 1, then the search row. The placeholder has no click
        // handler.
        this.dataList = dataList == null ? new ArrayList<>() : dataList;
        ll_items.removeAllViews();
        if (this.dataList.isEmpty()) {
            TextView empty = newItem("正在搜索设备...");
            empty.setTextColor(ContextCompat.getColor(context, R.color.c_999999));
            ll_items.addView(empty);
        }
        for (int i = 0; i < this.dataList.size(); i++) {
            TextView item = newItem(this.dataList.get(i).getName());
            final int position = i;
            item.setOnClickListener(v -> {
                // Each row captures its own position, so it indexes dataList as it stood when the
                // rows were built.
                ForScreenPopupWindow.super.dismiss();
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(position);
                }
            });
            ll_items.addView(item);
        }
        TextView search = newItem("重新搜索");
        search.setTextColor(ContextCompat.getColor(context, R.color.theme));
        // Leaves the window open; a later setDataList call replaces the rows in place.
        search.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(-2);
            }
        });
        ll_items.addView(search);
    }

    private TextView newItem(String text) {
        // Inflated against ll_items so the row's layout params apply, but not attached; callers
        // add it.
        TextView item = (TextView) LayoutInflater.from(context).inflate(R.layout.popup_menu_item, ll_items, false);
        item.setText(text);
        return item;
    }

    /**
     * 铺满屏幕，列表从底部滑入
     */
    @Override
    public void showAsDropDown(View parent) {
        // Always shown at the bottom of the screen; parent only provides the window.
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        isDismiss = false;
        ll_root.startAnimation(animationIn);
    }

    /**
     * 列表滑出后关闭；滑出过程中再次调用不处理
     */
    @Override
    public void dismiss() {
        if (isDismiss) {
            return;
        }
        isDismiss = true;
        ll_root.startAnimation(animationOut);
        // 动画时长过后真正关闭（不依赖动画回调，没绘制时也能关闭）
        ll_root.postDelayed(() -> {
            isDismiss = false;
            ForScreenPopupWindow.super.dismiss();
        }, animationOut.getDuration());
    }
}
