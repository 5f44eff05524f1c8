/*
 * Singleton that owns the single floating play button. applyOrShowFloatWindow creates and adds it
 * on the first call that has overlay permission, and on later calls only makes it visible.
 * isPlayVideo is shared state: it is read when the view is created and by show. Setting it to true
 * stops later show calls, but it does not hide a button already on screen; hide does that.
 */
package com.galdavik.mychild.floatwindow;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

/**
 * 悬浮播放按钮的管理：有悬浮窗权限时由 applyOrShowFloatWindow 把按钮加到屏幕上，之后用
 * show/hide 显示、隐藏。播放视频（或全屏播放页）期间 setPlayVideo(true)，这时 show 不显示按钮。
 * 没有悬浮窗权限时什么都不显示。
 */
public class FloatWindowManager {

    /**
     * volatile, so the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile FloatWindowManager instance;

    private WindowManager windowManager;
    private AVCallFloatView floatView;
    private boolean isPlayVideo;

    private FloatWindowManager() {
    }

    public static FloatWindowManager getInstance() {
        if (instance == null) {
            synchronized (FloatWindowManager.class) {
                if (instance == null) {
                    instance = new FloatWindowManager();
                }
            }
        }
        return instance;
    }

    /**
     * 有悬浮窗权限时显示悬浮按钮（第一次调用时创建），没有权限时不显示
     */
    public void applyOrShowFloatWindow(Context context) {
        if (!checkPermission(context)) {
            return;
        }
        if (floatView == null) {
            // Uses the application context so the window and its view do not hold the calling
            // Activity.
            showWindow(context.getApplicationContext());
        } else {
            show();
        }
    }

    /**
     * Android 6.0 起要用户在设置里允许“显示在其他应用上层”
     */
    private boolean checkPermission(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    private void showWindow(Context context) {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // From Android 8.0 apps must use TYPE_APPLICATION_OVERLAY for overlay windows; older
        // versions use TYPE_PHONE.
        params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        params.format = PixelFormat.RGBA_8888;
        // 不抢焦点，按钮以外的触摸交给下面的窗口
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        // With START|TOP gravity, x and y are offsets from the top-left corner, and
        // AVCallFloatView's drag math relies on that.
        params.gravity = Gravity.START | Gravity.TOP;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // 初始位置：右侧，屏幕高度的 2/3 处
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Example: density 3, width 1080 and height 1920 give a size of 144, so x is 936 and y is
        // 1280.
        int size = (int) (48 * metrics.density);
        params.x = metrics.widthPixels - size;
        params.y = metrics.heightPixels * 2 / 3;

        floatView = new AVCallFloatView(context);
        floatView.setParams(params);
        // Honours a setPlayVideo(true) made before the window existed.
        floatView.setVisibility(isPlayVideo ? View.GONE : View.VISIBLE);
        windowManager.addView(floatView, params);
    }

    /**
     * 显示悬浮按钮；还没创建（没有权限）或正在播放视频时不显示
     */
    public void show() {
        if (floatView != null && !isPlayVideo) {
            floatView.setVisibility(View.VISIBLE);
        }
    }

    public void hide() {
        // Only the visibility changes and the window stays added, so show can bring it back
        // without adding it again.
        if (floatView != null) {
            floatView.setVisibility(View.GONE);
        }
    }

    /**
     * 是否在播放视频（或在全屏播放页）；为 true 时悬浮按钮不显示
     */
    public void setPlayVideo(boolean playVideo) {
        this.isPlayVideo = playVideo;
    }
}
