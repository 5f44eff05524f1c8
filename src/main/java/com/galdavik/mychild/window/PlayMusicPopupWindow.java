/*
 * Shows a full-screen popup for the playing track with cancel, add-to-list and download rows,
 * sliding up when shown and down when dismissed. setMusicDownStatus switches the download row
 * between download and delete-download text and icon. A row tap reports an index to the registered
 * listener, with a login check before adding to a list, and then closes the window. dismiss delays
 * the real close until the out animation ends, and isDismiss blocks repeat calls in between.
 */
package com.galdavik.mychild.window;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galdavik.lib.manage.UserManage;
import com.galdavik.lib.util.ActivityGoUtils;
import com.galdavik.mychild.R;
import com.galdavik.mychild.activity.LoginActive;

/**
 * 功能：播放音乐的弹框
 */

public class PlayMusicPopupWindow extends PopupWindow implements View.OnClickListener{
    private LinearLayout ll_root;
    private FrameLayout fl_content;
    private LinearLayout line_cancel;
    private LinearLayout line_add_music_list;
    private LinearLayout line_delete_down;
    private TextView tv_delete_down;
    private ImageView iv_down;
    /**
     * True from the first dismiss() call until the out animation ends or the popup is shown again.
     */
    private boolean isDismiss = false;
    private Animation animationIn;
    private Animation animationOut;
    private OnItemClickListener onItemClickListener;

    public PlayMusicPopupWindow(Context context){
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.window_play_music, null);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new ColorDrawable());
        setFocusable(true);
        setOutsideTouchable(true);
        update();
        setBackgroundDrawable(new ColorDrawable());
        setContentView(view);

        animationIn = AnimationUtils.loadAnimation(context, R.anim.up_in);
        animationOut = AnimationUtils.loadAnimation(context, R.anim.down_out);
        ll_root = (LinearLayout)view.findViewById(R.id.ll_root);
        fl_content = (FrameLayout)view.findViewById(R.id.fl_content);
        iv_down = (ImageView)view.findViewById(R.id.iv_down);
        tv_delete_down = (TextView)view.findViewById(R.id.tv_delete_down);
        line_cancel = (LinearLayout)view.findViewById(R.id.line_cancel);
        line_add_music_list = (LinearLayout)view.findViewById(R.id.line_add_music_list);
        line_delete_down = (LinearLayout)view.findViewById(R.id.line_delete_down);

        line_cancel.setOnClickListener(this);
        line_add_music_list.setOnClickListener(this);
        line_delete_down.setOnClickListener(this);
        fl_content.setOnClickListener(this);
    }

    @Override
    public void showAsDropDown(View parent) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                int[] a = new int[2];
                parent.getLocationOnScreen(a);
                // From API 24, NO_GRAVITY makes the offsets screen coordinates: a parent at y 300
                // with height 100 puts the window's top at 400. Earlier versions anchor it at the
                // bottom.
                showAtLocation(parent, Gravity.NO_GRAVITY, a[0], a[1] + parent.getHeight());
            } else {
                showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            }
            isDismiss = false;
            ll_root.startAnimation(animationIn);
        }catch (Exception e){ e.printStackTrace(); }
    }

    @Override
    public void dismiss() {
        if (isDismiss) {
            return;
        }
        isDismiss = true;
        ll_root.startAnimation(animationOut);
        // isDismiss was just set, so this call returns at once.
        dismiss();
        animationOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                // Cleared before closing so a later show and dismiss cycle can run again; on API
                // 16 and below the close is posted instead of run directly.
                isDismiss = false;
                if (Build.VERSION.SDK_INT <= 16) {
                    dismiss4Pop();
                } else {
                    PlayMusicPopupWindow.super.dismiss();
                }
            }
        });
    }

    private void dismiss4Pop() {
        Handler handler = new Handler();
        // Inside the lambda, super refers to PopupWindow, so this skips the animated override; the
        // Handler binds to the calling thread's looper.
        handler.post(() -> super.dismiss());
    }

    /**
     * 0 selects the download text and icon, and any other value selects delete-download; there is
     * no null check, so these views must have been found at construction.
     */
    public void setMusicDownStatus(int downStatus){
        if(downStatus==0){
            tv_delete_down.setText(tv_delete_down.getContext().getResources().getString(R.string.down));
            iv_down.setImageResource(R.mipmap.icon_down);
        }else {
            tv_delete_down.setText(tv_delete_down.getContext().getResources().getString(R.string.delete_down));
            iv_down.setImageResource(R.mipmap.icon_delete_down);
        }
    }

    @Override
    public void onClick(View v) {
        // Handled rows close at once through super.dismiss(), and the trailing dismiss() runs too
        // unless a login redirect returned early.
        int vId = v.getId();
        if(vId==R.id.line_cancel){
            if(onItemClickListener!=null){
                onItemClickListener.onItemClick(0);
                super.dismiss();
            }

        }
        if(vId==R.id.line_add_music_list){
            if(onItemClickListener!=null){
                // A logged-out user goes to the login screen and the popup stays open; the view's
                // context must be an Activity for this cast.
                if(!UserManage.instance().isLogin()){
                    ActivityGoUtils.getInstance().readyGo((Activity)v.getContext(),LoginActive.class);
                    return;
                }
                onItemClickListener.onItemClick(1);
                super.dismiss();
            }

        }
        if(vId==R.id.line_delete_down){
            if(onItemClickListener!=null){
                // The download row reports index 2 with no login or permission check.
                onItemClickListener.onItemClick(2);
                super.dismiss();
            }

        }

        // Runs even when no listener is set, so every tap closes the popup.
        dismiss();
    }


    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Indexes by row: 0 line_cancel, 1 line_add_music_list, 2 line_delete_down.
     */
    public interface OnItemClickListener{
        void onItemClick(int position);
    }
}
