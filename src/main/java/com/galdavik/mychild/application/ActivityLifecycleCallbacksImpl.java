/*
 * Once registered with the Application, keeps AppManager's activity stack in step with activity
 * creation and destruction; the other lifecycle callbacks do nothing.
 */
package com.galdavik.mychild.application;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.galdavik.lib.util.AppManager;

/**
 * 监听每个 activity 的生命周期，维护 AppManager 的 activity 栈：创建时入栈，销毁时出栈。
 */
public class ActivityLifecycleCallbacksImpl implements Application.ActivityLifecycleCallbacks {

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Appended in creation order; an activity recreated after a configuration change arrives
        // as a new instance and is added again.
        AppManager.getAppManager().getActivityStack().add(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Removes this exact instance wherever it sits, not only from the top.
        AppManager.getAppManager().getActivityStack().remove(activity);
    }
}
