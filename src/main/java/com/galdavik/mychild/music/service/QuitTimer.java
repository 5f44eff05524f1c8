/*
 * Sleep-timer singleton driven by a Handler on the main thread. start records an end time on the
 * elapsedRealtime clock and posts a runnable. That runnable reports the remaining time to the
 * listener about once a second, then stops the player when the time is up. Every call to start
 * first removes the pending runnable, so at most one countdown is live.
 */
package com.galdavik.mychild.music.service;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * 定时停止播放：倒计时每秒回调一次剩余时间，到时停止播放
 */
public class QuitTimer {
    private static final long INTERVAL = 1000L;

    /**
     * Ticks run on the main looper, so the listener gets countdown updates on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private OnTimerListener listener;
    // 到点的时间（SystemClock.elapsedRealtime）
    private long stopTime;

    public interface OnTimerListener {
        /**
         * 剩余时间，单位毫秒；0 表示定时已结束或已取消
         */
        void onTimer(long remain);
    }

    //静态内部类来创建单例
    private static class SingletonHolder {
        private static QuitTimer instance = new QuitTimer();
    }

    public static QuitTimer get() {
        return SingletonHolder.instance;
    }

    private QuitTimer() {
    }

    /**
     * 设置监听，null 表示不再回调
     */
    public void setOnTimerListener(OnTimerListener listener) {
        this.listener = listener;
    }

    /**
     * 开始定时，milli 毫秒后停止播放；milli 不大于 0 时取消定时
     */
    public void start(long milli) {
        handler.removeCallbacks(mQuitRunnable);
        if (milli > 0) {
            // elapsedRealtime keeps counting through deep sleep and ignores changes to the wall
            // clock.
            stopTime = SystemClock.elapsedRealtime() + milli;
            handler.post(mQuitRunnable);
        } else {
            stopTime = 0;
            if (listener != null) {
                listener.onTimer(0);
            }
        }
    }

    private Runnable mQuitRunnable = new Runnable() {
        @Override
        public void run() {
            long remain = stopTime - SystemClock.elapsedRealtime();
            if (remain > 0) {
                if (listener != null) {
                    listener.onTimer(remain);
                }
                // The last wait is cut to what is left. Example: with 2500 ms remaining, the ticks
                // report about 2500, then 1500, then 500, and then the player stops.
                handler.postDelayed(this, Math.min(INTERVAL, remain));
            } else {
                stopTime = 0;
                if (listener != null) {
                    listener.onTimer(0);
                }
                AudioPlayer.get().stopPlayer();
            }
        }
    };
}
