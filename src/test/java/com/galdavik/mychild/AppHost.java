package com.galdavik.mychild;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.galdavik.mychild.application.AppCache;
import com.galdavik.mychild.application.ConfigApplication;
import com.galdavik.mychild.db.operation.DownMusicInfoOperation;
import com.galdavik.mychild.db.operation.DownVideoInfoOperation;
import com.galdavik.mychild.music.service.AudioPlayer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

/**
 * The host's part, as a device does it for the app: the backend stand-in on this machine, starting
 * the services and activities the app asks for, letting time pass and media play to its end.
 */
public final class AppHost {
    private static BackendServer backend;
    private static final java.util.Map<String, Service> running = new java.util.HashMap<>();
    private static Application servicesOf;

    private AppHost() {
    }

    /** The backend stand-in on ports 80 and 443, started once per JVM. */
    public static synchronized BackendServer backend() throws Exception {
        if (backend == null) {
            backend = BackendServer.start(new File("stubs/server/seed.json"), 80, 443,
                    new File("target/backend/keystore.p12"));
        }
        return backend;
    }

    /**
     * Lets the main looper run for the given time, waiting for replies from network threads. The
     * looper's clock goes on by at least that time, however slow the machine.
     */
    public static void pass(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        long run = 0;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            run += 50;
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end || run < millis);
    }

    /** Creates and starts each service the app has asked to start, and hands its binder to those that bind it. */
    public static void runStartedServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (app != servicesOf) {
            running.clear();
            servicesOf = app;
        }
        for (Intent intent = shadowOf(app).getNextStartedService(); intent != null;
             intent = shadowOf(app).getNextStartedService()) {
            // a service already running is not created again: it only gets the new start
            Service service = running.get(intent.getComponent().getClassName());
            if (service != null) {
                service.onStartCommand(intent, 0, 1);
                continue;
            }
            @SuppressWarnings("unchecked")
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            service = Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
            running.put(intent.getComponent().getClassName(), service);
            IBinder binder = service.onBind(intent);
            if (binder != null) {
                shadowOf(app).setComponentNameAndServiceForBindService(intent.getComponent(), binder);
            }
        }
    }

    public static <T extends Activity> T launch(Class<T> type) throws Exception {
        return launch(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    public static <T extends Activity> T launch(Class<T> type, Intent intent) throws Exception {
        runStartedServices();
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        pass(300);
        return activity;
    }

    /** Opens the activity that the given one started last, as the system would; null if none. */
    public static Activity follow(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity next = Robolectric.buildActivity(type, intent).setup().get();
        runStartedServices();
        pass(300);
        return next;
    }

    /** Types text into an input field of the screen. */
    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Plays a VideoView's clip to its end: this host has no decoder, so its completion is delivered. */
    public static void playToEnd(VideoView video, long durationMillis) throws InterruptedException {
        pass(durationMillis);
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        pass(100);
    }

    /** The texts a person sees on the screen, in layout order. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** Draws the screen into target/screens/NAME.png (needs @GraphicsMode(NATIVE)). */
    public static File screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens", name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The device's network becomes wifi or mobile (ConnectivityManager.TYPE_*), or none (-1), and it tells the apps. */
    public static void network(int type) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(type < 0 ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Media URLs the app hands to a MediaPlayer load as on a device with network: each one a clip of the given length. */
    public static void mediaLoads(int durationMillis) {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(durationMillis, 50));
    }

    /**
     * The app's process ends, as it does between two runs on a device: the player singleton, which
     * outlives a Robolectric test, stops and lets go of its queue and of the screens listening to it.
     */
    public static void processEnds() throws Exception {
        AudioPlayer.get().deleteAll();
        java.lang.reflect.Field listeners = AudioPlayer.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        ((List<?>) listeners.get(AudioPlayer.get())).clear();
        AppCache.get().getDownloadList().clear();
        AppCache.get().setDownLoadList(new ArrayList<>());
    }

    /**
     * The app's process starts anew, as between two runs on a device: the classes that read the
     * run's database and external storage into static fields when loaded (which the JVM of the
     * tests does once) hold this run's; each Robolectric test has a database and storage of its own.
     */
    public static void processStarts() throws Exception {
        String storage = android.os.Environment.getExternalStorageDirectory().getAbsolutePath();
        set(DownMusicInfoOperation.class, "downMusicInfoDao", ConfigApplication.getDaoInstant().getDownMusicInfoDao());
        set(DownMusicInfoOperation.class, "localPath", storage + "/DaGe/Musics");
        set(DownVideoInfoOperation.class, "downVideoInfoDao", ConfigApplication.getDaoInstant().getDownVideoInfoDao());
        set(DownVideoInfoOperation.class, "resourcePath", storage + "/DaGe/video/");
    }

    private static void set(Class<?> type, String field, Object value) throws Exception {
        java.lang.reflect.Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    /**
     * The device's part of each download the app has handed to the system DownloadManager and that
     * is not done yet: it fetches the URL, writes the destination file, reports the download
     * successful and broadcasts DownloadManager.ACTION_DOWNLOAD_COMPLETE with its id. Returns the
     * files written.
     */
    public static List<File> downloadsComplete() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        List<Long> ids = new ArrayList<>();
        try (Cursor all = manager.query(new DownloadManager.Query())) {
            while (all.moveToNext()) {
                if (all.getInt(all.getColumnIndex(DownloadManager.COLUMN_STATUS)) != DownloadManager.STATUS_SUCCESSFUL) {
                    ids.add(all.getLong(all.getColumnIndex(DownloadManager.COLUMN_ID)));
                }
            }
        }
        List<File> files = new ArrayList<>();
        for (long id : ids) {
            ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(manager).getRequest(id));
            File file = new File(request.getDestination().getPath());
            file.getParentFile().mkdirs();
            try (InputStream in = new URL(request.getUri().toString()).openStream()) {
                Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            synchronized (ShadowDownloadManager.class) { // the lock its query takes, for an app thread polling it
                request.setTotalSize(file.length());
                request.setBytesSoFar(file.length());
                request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
            }
            app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
            files.add(file);
        }
        pass(1000);
        return files;
    }

    /**
     * The system DownloadManager as a device has it, for tests that poll a download's progress
     * (@Config(shadows = AppHost.Downloads.class)): the size is unknown (-1) until the download is
     * under way, and the cursor reads its sizes with getInt as well as getLong.
     */
    @Implements(DownloadManager.class)
    public static class Downloads extends ShadowDownloadManager {
        @Override
        @Implementation
        protected long enqueue(DownloadManager.Request request) {
            long id = super.enqueue(request);
            shadowOf(request).setTotalSize(-1);
            return id;
        }

        @Override
        @Implementation
        protected Cursor query(DownloadManager.Query query) {
            return new CursorWrapper(super.query(query)) {
                @Override
                public int getInt(int column) {
                    return column == getColumnIndex(DownloadManager.COLUMN_STATUS) ? super.getInt(column) : (int) getLong(column);
                }
            };
        }
    }

    /** The device shows a SurfaceView: its surface is made, and the callbacks on its holder hear so. */
    public static void surfaceReady(android.view.SurfaceView view) {
        org.robolectric.shadows.ShadowSurfaceView shadow = org.robolectric.shadow.api.Shadow.extract(view);
        for (android.view.SurfaceHolder.Callback callback : new ArrayList<>(shadow.getFakeSurfaceHolder().getCallbacks())) {
            callback.surfaceCreated(view.getHolder());
        }
    }

    /**
     * The user lets the app draw over other apps, in a process of its own: the floating player
     * button that an earlier test's app made (a singleton outliving a Robolectric test) is gone.
     */
    public static void overlaysAllowed() throws Exception {
        java.lang.reflect.Field instance = com.galdavik.mychild.floatwindow.FloatWindowManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
    }

    /**
     * Registered with surefire: after each test, what the end of the app's process would end. The app makes a
     * Volley queue for every request and never stops it, and InterfaceManage keeps every screen's listener, so
     * a login in a later test refreshed the home screens of all earlier ones; without this the dispatcher
     * threads pile up over the run until the JVM can start no more.
     */
    public static final class ProcessEnd extends org.junit.runner.notification.RunListener {
        @Override
        public void testFinished(org.junit.runner.Description description) throws Exception {
            ClassLoader app = null;
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (thread.getClass().getName().startsWith("com.android.volley.")) {
                    thread.getClass().getMethod("quit").invoke(thread);
                    app = thread.getClass().getClassLoader();
                }
            }
            if (app != null) {
                // so do the listeners that the app's screens registered with its InterfaceManage
                set(app.loadClass("com.galdavik.lib.myinterface.InterfaceManage"), "interfaceManage", null);
            }
        }
    }
}
