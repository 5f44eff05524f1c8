/*
 * show routes every text to showNow on the main thread, which keeps the one shared Toast; init
 * must run first because show(int) and showNow use the stored context.
 */
package com.galdavik.lib.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toast 工具类。init 之后可在任意线程调用 show，Toast 总是在主线程弹出；新的 Toast 会替换还在显示的上一个。
 */
public class ToastUtils {
    private static Context sContext;
    /**
     * Touched only in showNow, which runs on the main thread, so it needs no lock.
     */
    private static Toast sToast;
    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static void show(int resId) {
        show(sContext.getString(resId));
    }

    public static void show(String text) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showNow(text);
        } else {
            sHandler.post(() -> showNow(text));
        }
    }

    private static void showNow(String text) {
        if (sToast != null) {
            sToast.cancel();
        }
        sToast = Toast.makeText(sContext, text, Toast.LENGTH_SHORT);
        sToast.show();
    }
}
