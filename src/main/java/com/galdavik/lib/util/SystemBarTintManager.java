/*
 * Colors and styles an Activity's status bar. setStatusBarTintEnabled must run with true before
 * setStatusBarTintResource, which otherwise does nothing; both act on the activity given to the
 * constructor, while the two status bar mode methods act on the activity passed to them and share
 * setLightStatusBar.
 */
package com.galdavik.lib.util;

import android.app.Activity;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏着色。The color is drawn by the window's own status bar background (API 21 and above).
 */
public class SystemBarTintManager {
    private final Activity mActivity;
    private boolean mStatusBarTintEnabled;

    public SystemBarTintManager(Activity activity) {
        mActivity = activity;
    }

    /**
     * 开启后 setStatusBarTintResource 才会生效
     */
    public void setStatusBarTintEnabled(boolean enabled) {
        mStatusBarTintEnabled = enabled;
        Window window = mActivity.getWindow();
        if (enabled) {
            // A translucent status bar would show content behind it, and setStatusBarColor only
            // takes effect when the window draws the system bar background itself.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
    }

    /**
     * 设置状态栏颜色（颜色资源 id）
     */
    public void setStatusBarTintResource(int res) {
        if (mStatusBarTintEnabled) {
            mActivity.getWindow().setStatusBarColor(ContextCompat.getColor(mActivity, res));
        }
    }

    /**
     * 浅色状态栏：状态栏文字和图标变为深色。Returns false where the system cannot do this
     * (below API 23).
     */
    public boolean StatusBarLightMode(Activity activity) {
        // M is API 23, the first level that has SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        setLightStatusBar(activity, true);
        return true;
    }

    /**
     * dark 为 true 时状态栏文字和图标为深色，为 false 时为浅色（API 23 以下不变）
     */
    public void StatusBarDarkMode(Activity activity, boolean dark) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setLightStatusBar(activity, dark);
        }
    }

    private void setLightStatusBar(Activity activity, boolean light) {
        View decorView = activity.getWindow().getDecorView();
        // The current flags are read and changed in place, so other system UI flags already set on
        // the decor view are kept.
        int flags = decorView.getSystemUiVisibility();
        if (light) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decorView.setSystemUiVisibility(flags);
    }
}
