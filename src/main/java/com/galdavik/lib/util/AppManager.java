package com.galdavik.lib.util;

import android.app.Activity;

import java.util.Stack;

/**
 * Holds the stack of live activities. The stack is returned as is, so whoever tracks the activity
 * lifecycle pushes an activity when it is created and removes it when it is destroyed.
 */
public class AppManager {

    private static AppManager instance;

    private final Stack<Activity> activityStack = new Stack<>();

    private AppManager() {
    }

    public static AppManager getAppManager() {
        if (instance == null) {
            synchronized (AppManager.class) {
                if (instance == null) {
                    instance = new AppManager();
                }
            }
        }
        return instance;
    }

    /**
     * 获取当前的 activity 栈，最早打开的在最前面
     */
    public Stack<Activity> getActivityStack() {
        return activityStack;
    }
}
