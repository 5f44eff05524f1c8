/*
 * Shows a full-screen popup listing temporary music, whose content panel slides up when shown and
 * slides down when dismissed. The constructor inflates the layout, wires taps on the delete icon
 * and the background frame, caps the panel height once it has been laid out and attaches the list
 * adapter. showAsDropDown places the window and starts the in animation. dismiss starts the out
 * animation and closes the window only when that animation ends, with isDismiss ignoring repeat
 * calls in between. A background tap closes the popup and the delete icon shows a toast.
 */
package com.galdavik.mychild.window;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.galdavik.lib.util.Attribute;
import com.galdavik.lib.util.ViewUtils;
import com.galdavik.mychild.R;
import com.galdavik.mychild.adapter.TemporaMusicListAdapter;

/**
 * 功能：选择音乐列表的弹框
 */

public class MusicListPopupWindow extends PopupWindow  implements View.OnClickListener{
    /**
     * True from the first dismiss() call until the out animation ends or the popup is shown again;
     * while it is true, further dismiss() calls do nothing.
     */
    private boolean isDismiss = false;
    private Animation animationIn;
    private Animation animationOut;
    private LinearLayout ll_root;
    private FrameLayout fl_content;
    private ListView list_music;
    private TextView tv_status;
    private ImageView iv_status;
    private ImageView iv_delete;
    private TemporaMusicListAdapter temporaMusicListAdapter;

    public MusicListPopupWindow(Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.ac_temporary_music_list, null);
        setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
        // A non-null background lets touches outside the focusable popup close it on older
        // platform versions.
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
        tv_status = (TextView)view.findViewById(R.id.tv_status);
        iv_status = (ImageView)view.findViewById(R.id.iv_status);
        iv_delete = (ImageView)view.findViewById(R.id.iv_delete);
        list_music = (ListView)view.findViewById(R.id.list_music);

        iv_delete.setOnClickListener(this);
        fl_content.setOnClickListener(this);

        setViewMaxSize();
        initAdapter(context);
    }

    /**
     * 设置控件的最大值
     */
    private void setViewMaxSize(){
        // Posted so the height is read after ll_root has been laid out; read any earlier it would
        // be 0 and the cap would never apply.
        ll_root.post(new Runnable() {
            @Override
            public void run() {
                int h = ll_root.getHeight();
                // Worked example: with Attribute.y at 2000 the cap is 1200, so a measured height
                // of 1500 is cut to 1200 while 1000 is left alone; the width is set to Attribute.x
                // at the same time.
                int ch = (int) (Attribute.y*0.6);
                if(h>ch){
                    ViewUtils.instance().setViewWH(ll_root,(int)Attribute.x,ch);
                }
            }
        });
    }

    @Override
    public void showAsDropDown(View parent) {
        try {
            // From API 24 the window goes at the parent's screen x and just below its bottom edge,
            // so a parent at y 300 with height 100 gives y 400; earlier versions anchor it at the
            // bottom with no offset.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                int[] a = new int[2];
                parent.getLocationOnScreen(a);
                showAtLocation(parent, Gravity.BOTTOM, a[0], a[1] + parent.getHeight());
            } else {
                showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            }
            // Reset here so dismiss() works again after a reshow; if showAtLocation throws, the
            // exception is only printed and both this reset and the animation are skipped.
            isDismiss = false;
            ll_root.startAnimation(animationIn);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /***
     * 适配器
     * @param context
     */
    private void initAdapter(Context context){
        // Called only from the constructor, where the adapter is still null, so the
        // create-and-attach branch is the one taken.
        if(temporaMusicListAdapter==null){
            temporaMusicListAdapter = new TemporaMusicListAdapter(context);
            list_music.setAdapter(temporaMusicListAdapter);
        }else {
            temporaMusicListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void dismiss() {
        // Set by an earlier call whose out animation has not finished yet.
        if (isDismiss) {
            return;
        }
        isDismiss = true;
        ll_root.startAnimation(animationOut);
        // isDismiss is already true here, so this call returns at once.
        dismiss();
        // The listener is set on the shared animation on every call, replacing the previous one;
        // onAnimationEnd still fires for the run just started, because the end is reported later.
        animationOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                isDismiss = false;
                // On API 16 and below, the real close is posted to the current thread's looper
                // instead of running inside the animation callback.
                if (Build.VERSION.SDK_INT <= 16) {
                    dismiss4Pop();
                } else {
                    MusicListPopupWindow.super.dismiss();
                }
            }
        });
    }

    private void dismiss4Pop() {
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                MusicListPopupWindow.super.dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if(vId==R.id.iv_delete){
            // The delete icon only shows a toast; no list data is changed here.
            Toast.makeText(v.getContext(),"清空临时歌单",Toast.LENGTH_LONG).show();
        }else if(vId==R.id.fl_content){
            dismiss();
        }
    }
}
