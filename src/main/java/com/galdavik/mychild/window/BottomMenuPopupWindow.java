/*
 * Base for full-screen bottom menus: the constructor builds one row per item string into
 * popup_ll_items, so subclasses only supply the strings. Showing slides popup_ll_root in. dismiss
 * slides it out and closes the window after the animation's duration, and isDismiss makes repeated
 * calls during the slide do nothing. An item tap instead closes at once through the superclass
 * dismiss and then reports the item's index.
 */
package com.galdavik.mychild.window;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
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

/**
 * 底部菜单弹框的基类：铺满屏幕，菜单项从底部滑入，最后一行是取消。
 * 点菜单项时立即关闭并把序号（从 0 开始）交给监听；点取消或空白处带动画关闭。
 */
public abstract class BottomMenuPopupWindow extends PopupWindow {

    /**
     * True from the start of the slide-out until the delayed close runs; reset by showAsDropDown
     * and by that delayed close.
     */
    private boolean isDismiss = false;
    private final Animation animationIn;
    private final Animation animationOut;
    private final LinearLayout ll_root;
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * @param items 菜单项文字，按顺序从上往下排，序号即 onItemClick 的 position
     */
    protected BottomMenuPopupWindow(Context context, String[] items) {
        super(context);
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
        LinearLayout ll_items = view.findViewById(R.id.popup_ll_items);
        for (int i = 0; i < items.length; i++) {
            TextView item = (TextView) LayoutInflater.from(context).inflate(R.layout.popup_menu_item, ll_items, false);
            item.setText(items[i]);
            final int position = i;
            item.setOnClickListener(v -> {
                // 选中后立即关闭（不做退出动画），再通知监听
                BottomMenuPopupWindow.super.dismiss();
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(position);
                }
            });
            ll_items.addView(item);
        }
        // Cancel and the area around the menu both go through the animated dismiss.
        view.findViewById(R.id.popup_tv_cancel).setOnClickListener(v -> dismiss());
        view.findViewById(R.id.popup_fl_content).setOnClickListener(v -> dismiss());
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * 铺满屏幕，菜单从底部滑入
     */
    @Override
    public void showAsDropDown(View parent) {
        // parent only provides the window token; the popup always sits at the bottom of the
        // screen.
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        isDismiss = false;
        ll_root.startAnimation(animationIn);
    }

    /**
     * 菜单滑出后关闭；滑出过程中再次调用不处理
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
            BottomMenuPopupWindow.super.dismiss();
        }, animationOut.getDuration());
    }
}
