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
 * 退出编辑时的弹框：0 保存草稿，1 不保存。点取消或空白处关闭（留在编辑页）。
 */
public class DraftPopupWindow extends PopupWindow {
    private static final String[] ITEMS = {"保存草稿", "不保存"};

    private boolean isDismiss = false;
    private final Animation animationIn;
    private final Animation animationOut;
    private final LinearLayout ll_root;
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public DraftPopupWindow(Context context) {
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
        for (int i = 0; i < ITEMS.length; i++) {
            TextView item = (TextView) LayoutInflater.from(context).inflate(R.layout.popup_menu_item, ll_items, false);
            item.setText(ITEMS[i]);
            final int position = i;
            item.setOnClickListener(v -> {
                // 选中后立即关闭（不做退出动画），再通知监听
                DraftPopupWindow.super.dismiss();
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(position);
                }
            });
            ll_items.addView(item);
        }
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
            DraftPopupWindow.super.dismiss();
        }, animationOut.getDuration());
    }
}
