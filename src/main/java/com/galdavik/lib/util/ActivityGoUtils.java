/*
 * Starts activities through one shared instance: every readyGo variant builds its intent in
 * buildIntent and hands it to the given activity, and the ThenKill variants finish that activity
 * afterwards.
 */
package com.galdavik.lib.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 页面跳转工具类。The bundle, when given, is put into the intent's extras.
 */
public class ActivityGoUtils {

    private static ActivityGoUtils instance;

    private ActivityGoUtils() {
    }

    public static ActivityGoUtils getInstance() {
        if (instance == null) {
            synchronized (ActivityGoUtils.class) {
                // Checked again under the lock, so two threads that both saw null create only one
                // instance.
                if (instance == null) {
                    instance = new ActivityGoUtils();
                }
            }
        }
        return instance;
    }

    /**
     * 跳转页面
     */
    public void readyGo(Activity activity, Class<?> clazz) {
        // A null bundle makes buildIntent skip putExtras.
        readyGo(activity, clazz, null);
    }

    /**
     * 带参数跳转页面
     */
    public void readyGo(Activity activity, Class<?> clazz, Bundle bundle) {
        activity.startActivity(buildIntent(activity, clazz, bundle));
    }

    /**
     * 跳转页面并关闭当前页面
     */
    public void readyGoThenKill(Activity activity, Class<?> clazz) {
        readyGoThenKill(activity, clazz, null);
    }

    /**
     * 带参数跳转页面并关闭当前页面
     */
    public void readyGoThenKill(Activity activity, Class<?> clazz, Bundle bundle) {
        // The new activity is started before the current one finishes, so the launch still runs
        // from a live activity.
        readyGo(activity, clazz, bundle);
        activity.finish();
    }

    /**
     * 带参数跳转页面，结果回到 activity 的 onActivityResult(requestCode, ...)
     */
    public void readyGoForResult(Activity activity, Class<?> clazz, int requestCode, Bundle bundle) {
        activity.startActivityForResult(buildIntent(activity, clazz, bundle), requestCode);
    }

    private Intent buildIntent(Activity activity, Class<?> clazz, Bundle bundle) {
        Intent intent = new Intent(activity, clazz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        return intent;
    }
}
