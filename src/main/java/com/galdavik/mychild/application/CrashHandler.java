/*
 * Process-wide uncaught exception handler installed by init: it logs the exception with the thread
 * name and then passes it to whichever default handler was set before.
 */
package com.galdavik.mychild.application;

import android.content.Context;
import android.util.Log;

/**
 * 未捕获异常处理：先把异常写进日志，再交给系统默认的处理器（由它结束进程）。
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CrashHandler";

    /**
     * Created eagerly with the class, so getInstance always returns the same object.
     */
    private static final CrashHandler INSTANCE = new CrashHandler();

    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    /**
     * 记下系统默认的处理器，把自己设为默认处理器（context 是应用本身，这里不需要它）
     */
    public void init(Context context) {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // 重复 init 时不把自己当成下一个处理器
        if (current == this) {
            return;
        }
        mDefaultHandler = current;
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e(TAG, "uncaught exception in thread " + thread.getName(), ex);
        // With no earlier handler only the log is written, and the process is not ended here.
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}
