/*
 * Shows a full-screen action popup for a music or video item, with rows to add music, add to a
 * list, download or delete a download, and like or unlike. Before it is shown, setMusicDownStatus
 * or setVideoDownStatus sets the labels, icons and which rows are visible. A row tap reports an
 * index to the registered OnItemClickListener, after login or storage-permission checks, and the
 * window then closes. Showing plays a slide-up animation; dismiss plays a slide-down one and
 * delays the real close until it ends, with isDismiss blocking repeat calls in the meantime.
 */
package com.galdavik.mychild.window;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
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
import android.widget.Toast;

import com.galdavik.lib.manage.UserManage;
import com.galdavik.lib.util.ActivityGoUtils;
import com.galdavik.mychild.R;
import com.galdavik.mychild.activity.LoginActive;

/**
 * 功能：播放音乐的弹框
 */

public class MusicPopupWindow extends PopupWindow implements View.OnClickListener{
    /**
     * True from the first dismiss() call until the out animation ends or the popup is shown again;
     * repeat dismiss() calls return while it is set.
     */
    private   boolean isDismiss = false;
    private Animation animationIn;
    private Animation animationOut;
    private LinearLayout ll_root;
    private FrameLayout fl_content;
    private LinearLayout line_add_music;
    private LinearLayout line_add_music_list;
    private LinearLayout line_delete_down;
    private TextView tv_add_music;
    private TextView tv_delete_down;
    private ImageView iv_down;
    /**
     * Receives the row index chosen in onClick; while it is null, row taps report nothing and only
     * close the popup.
     */
    private OnItemClickListener onItemClickListener;
    private LinearLayout mLlMeLike;
    private TextView mTvMeLike;
    private ImageView iv_me_like;

    public MusicPopupWindow(Context context){
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.window_music, null);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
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
        ll_root = view.findViewById(R.id.ll_root);
        fl_content = view.findViewById(R.id.fl_content);
        tv_add_music = view.findViewById(R.id.tv_add_music);
        tv_delete_down = view.findViewById(R.id.tv_delete_down);
        iv_down = view.findViewById(R.id.iv_down);
        line_add_music = view.findViewById(R.id.line_add_music);
        line_add_music_list = view.findViewById(R.id.line_add_music_list);
        line_delete_down = view.findViewById(R.id.line_delete_down);
        mLlMeLike = view.findViewById(R.id.line_me_like);
        mTvMeLike = view.findViewById(R.id.tv_me_like);
        iv_me_like = view.findViewById(R.id.iv_me_like);
        mLlMeLike.setOnClickListener(this);
        line_add_music.setOnClickListener(this);
        line_add_music_list.setOnClickListener(this);
        line_delete_down.setOnClickListener(this);
        fl_content.setOnClickListener(this);
    }

    @Override
    public void showAsDropDown(View parent) {
        try {
            // From API 24, NO_GRAVITY makes x and y plain screen offsets, so a parent at (0, 300)
            // with height 100 places the window at (0, 400); earlier versions anchor it at the
            // bottom.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                int[] a = new int[2];
                parent.getLocationOnScreen(a);
                showAtLocation(parent, Gravity.NO_GRAVITY, a[0], a[1] + parent.getHeight());
            } else {
                showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            }
            // Reset so dismiss() works again after a reshow; this is skipped along with the
            // animation if showAtLocation throws.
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
        // Each call replaces the listener on the shared animation; the end of the run just started
        // is still reported to it.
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
                // On API 16 and below, the close is posted to the looper rather than run inside
                // the animation callback.
                if (Build.VERSION.SDK_INT <= 16) {
                    dismiss4Pop();
                } else {
                    MusicPopupWindow.super.dismiss();
                }
            }
        });
    }

    private void dismiss4Pop() {
        // The Handler binds to the calling thread's looper, and onAnimationEnd runs on the UI
        // thread, so the close is queued there.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                MusicPopupWindow.super.dismiss();
            }
        });
    }

    public void setMusicDownStatus(int downStatus){
        // Returns with no change if the view was not found; all of these views come from the
        // constructor.
        if(tv_add_music==null){
            return;
        }
        // 0 shows the download label and icon; any other value shows the delete-download ones.
        if(downStatus==0){
            tv_delete_down.setText(tv_add_music.getContext().getResources().getString(R.string.down));
            iv_down.setImageResource(R.mipmap.icon_down);
        }else {
            tv_delete_down.setText(tv_add_music.getContext().getResources().getString(R.string.delete_down));
            iv_down.setImageResource(R.mipmap.icon_delete_down);
        }
        // Music mode: both add rows are shown and the like row is hidden.
        line_add_music.setVisibility(View.VISIBLE);
        line_add_music_list.setVisibility(View.VISIBLE);
        mLlMeLike.setVisibility(View.GONE);

    }

    /**
     * Same as the one-argument form, but also shows the like row with its state. likeStatus must
     * not be null; "0" shows the like action, "1" the unlike action, and any other value leaves
     * that row's text and icon as they were.
     */
    public void setMusicDownStatus(int downStatus, String likeStatus){
        if(tv_add_music==null){
            return;
        }
        if(downStatus==0){
            tv_delete_down.setText(tv_add_music.getContext().getResources().getString(R.string.down));
            iv_down.setImageResource(R.mipmap.icon_down);
        }else {
            tv_delete_down.setText(tv_add_music.getContext().getResources().getString(R.string.delete_down));
            iv_down.setImageResource(R.mipmap.icon_delete_down);
        }
        if (likeStatus.equals("0")){
            mTvMeLike.setText("我喜欢");
            iv_me_like.setImageResource(R.mipmap.icon_me_like_pop_un);

        }else if (likeStatus.equals("1")){
            mTvMeLike.setText("取消喜欢");
            iv_me_like.setImageResource(R.mipmap.icon_me_like_pop);

        }

        line_add_music.setVisibility(View.VISIBLE);
        line_add_music_list.setVisibility(View.VISIBLE);
        mLlMeLike.setVisibility(View.VISIBLE);

    }

    public void setVideoDownStatus(int downStatus){
        if(tv_add_music==null){
            return;
        }
        if(downStatus==0){
            tv_delete_down.setText(tv_add_music.getContext().getResources().getString(R.string.down));
            iv_down.setImageResource(R.mipmap.icon_down);
        }else {
            tv_delete_down.setText(tv_add_music.getContext().getResources().getString(R.string.delete_down));
            iv_down.setImageResource(R.mipmap.icon_delete_down);
        }
        // Video mode hides all three music rows and leaves only the download row.
        line_add_music.setVisibility(View.GONE);
        line_add_music_list.setVisibility(View.GONE);
        mLlMeLike.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Each branch that handles a row calls super.dismiss() to close at once, without the out
        // animation; the trailing dismiss() then still runs for every click that does not return
        // early, including background taps on fl_content.
        int vId = v.getId();
        if(vId==R.id.line_add_music){
            if(onItemClickListener!=null){
                onItemClickListener.onItemClick(0);
                super.dismiss();
            }

        }
        if(vId==R.id.line_add_music_list){
            if(onItemClickListener!=null){
                // A logged-out user is sent to the login screen and the popup stays open; the
                // view's context must be an Activity or this cast throws.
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
                // Without write access to external storage, a toast appears and the permission is
                // requested with code 100, which the activity receives in its permission result;
                // the popup stays open and nothing is reported.
                int permissionCount = ActivityCompat.checkSelfPermission(v.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if(permissionCount != PackageManager.PERMISSION_GRANTED){
                    // 未获取权限
                    Toast.makeText(v.getContext(),"请开通相关权限，否则无法正常使用本应用！", Toast.LENGTH_SHORT).show();
                    ActivityCompat.requestPermissions((Activity) v.getContext(),new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
                    return;
                }
                onItemClickListener.onItemClick(2);
                super.dismiss();
            }

        }
        // Liking and unliking also require login, and report index 3.
        if(vId==R.id.line_me_like){
            if(onItemClickListener!=null){
                if(!UserManage.instance().isLogin()){
                    ActivityGoUtils.getInstance().readyGo((Activity)v.getContext(),LoginActive.class);
                    return;
                }
                onItemClickListener.onItemClick(3);
                super.dismiss();
            }

        }

        // Also runs when the listener is null, so a tap on any row still closes the popup with the
        // out animation.
        dismiss();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Indexes by row: 0 line_add_music, 1 line_add_music_list, 2 line_delete_down, 3 line_me_like.
     */
    public interface OnItemClickListener{
        void onItemClick(int position);
    }
}
