/*
 * Service that hosts music playback. On creation it sets up the shared AudioPlayer with itself and
 * moves to the foreground with a low-importance ongoing notification. On destruction it stops the
 * player, cancels any sleep timer and leaves the foreground. Binding returns a binder whose
 * getService gives back this instance. START_NOT_STICKY tells the system not to restart the
 * service after killing it.
 */
package com.galdavik.mychild.music.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

/**
 * 音乐后台播放服务：应用启动时开启，创建时初始化播放器，以前台服务运行
 */
public class PlayService extends Service {
    private static final String CHANNEL_ID = "play_service";
    private static final int NOTIFICATION_ID = 0x111;

    public class PlayBinder extends Binder {
        public PlayService getService() {
            return PlayService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AudioPlayer.get().init(this);
        // startForegroundService 启动后必须在几秒内调用 startForeground
        startForeground(NOTIFICATION_ID, buildNotification());
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new binder, but all of them return the same service.
        return new PlayBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        AudioPlayer.get().stopPlayer();
        // start(0) cancels the sleep timer so it cannot fire after the service is gone.
        QuitTimer.get().start(0);
        stopForeground(true);
        super.onDestroy();
    }

    private Notification buildNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android 8.0 every notification needs a channel; calling this again with the
            // same id does not create a second channel.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "音乐播放", NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle(getApplicationInfo().loadLabel(getPackageManager()))
                .setContentText("音乐播放服务运行中")
                .setOngoing(true)
                .build();
    }
}
