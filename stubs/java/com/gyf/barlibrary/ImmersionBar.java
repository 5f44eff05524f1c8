/* Stand-in for the unserved ImmersionBar 2.x (com.gyf.barlibrary:barlibrary): only the members this project calls. */
package com.gyf.barlibrary;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Immersive status bar for one activity's window. The content is laid out under the status bar,
 * which gets the chosen colour (transparent if none); fitsSystemWindows(true) pads the content
 * back below it. The settings of an activity are kept until {@link #destroy()}.
 */
public class ImmersionBar {

    private static final Map<Activity, ImmersionBar> BARS = new WeakHashMap<>();

    /**
     * Held weakly, so that the kept bar does not keep its activity alive.
     */
    private final WeakReference<Activity> mActivity;
    private int mStatusBarColorRes;
    private boolean mFitsSystemWindows;
    private boolean mStatusBarDarkFont;
    private boolean mKeyboardEnable;

    private ImmersionBar(Activity activity) {
        mActivity = new WeakReference<>(activity);
    }

    /**
     * The bar of this activity, with the settings given to it before.
     */
    public static ImmersionBar with(Activity activity) {
        ImmersionBar bar = BARS.get(activity);
        if (bar == null) {
            bar = new ImmersionBar(activity);
            BARS.put(activity, bar);
        }
        return bar;
    }

    /**
     * A bar for the window of the fragment's activity. Fragments set theirs afresh each time, so
     * it is not kept.
     */
    public static ImmersionBar with(Fragment fragment) {
        return new ImmersionBar(fragment.getActivity());
    }

    /**
     * Dark status bar icons need Android 6.0 (API 23).
     */
    public static boolean isSupportStatusBarDarkFont() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * @param statusBarColor a colour resource id
     */
    public ImmersionBar statusBarColor(int statusBarColor) {
        mStatusBarColorRes = statusBarColor;
        return this;
    }

    public ImmersionBar fitsSystemWindows(boolean fits) {
        mFitsSystemWindows = fits;
        return this;
    }

    public ImmersionBar statusBarDarkFont(boolean isDarkFont) {
        mStatusBarDarkFont = isDarkFont;
        return this;
    }

    /**
     * With true the window resizes for the soft keyboard, so the padded content moves up.
     */
    public ImmersionBar keyboardEnable(boolean enable) {
        mKeyboardEnable = enable;
        return this;
    }

    /**
     * Applies the settings to the activity's window and content view.
     */
    public void init() {
        Activity activity = mActivity.get();
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(mStatusBarColorRes != 0
                ? ContextCompat.getColor(activity, mStatusBarColorRes) : Color.TRANSPARENT);

        View decorView = window.getDecorView();
        int uiFlags = decorView.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        if (isSupportStatusBarDarkFont()) {
            if (mStatusBarDarkFont) {
                uiFlags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                uiFlags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
        }
        decorView.setSystemUiVisibility(uiFlags);

        ViewGroup content = activity.findViewById(android.R.id.content);
        View contentRoot = content.getChildAt(0);
        if (contentRoot != null) {
            contentRoot.setFitsSystemWindows(mFitsSystemWindows);
            contentRoot.requestApplyInsets();
        }

        if (mKeyboardEnable) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    /**
     * Forgets the settings kept for this activity.
     */
    public void destroy() {
        BARS.remove(mActivity.get());
    }
}
