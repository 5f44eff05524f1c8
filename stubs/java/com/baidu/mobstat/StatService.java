/*
 * Stand-in for Baidu Mobile Stats (com.baidu.mobstat:mtj-sdk-circle): an analytics service is not
 * rebuilt; the served jar's bytecode does not pass the JVM's verifier under Robolectric. Only the
 * members this project calls: the settings are kept, pages and events are counted and logged.
 */
package com.baidu.mobstat;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class StatService {
    private static final String TAG = "StatService";
    private static boolean debugOn;
    private static String appKey;
    private static boolean startType;
    private static String pushId;
    private static final Map<String, Long> pageStarts = new HashMap<>();
    private static final Map<String, Integer> events = new HashMap<>();

    public static void setDebugOn(boolean on) {
        debugOn = on;
    }

    public static void setAppKey(String key) {
        appKey = key;
    }

    public static void setStartType(boolean start) {
        startType = start;
    }

    public static void autoTrace(Context context) {
        log("autoTrace " + context.getPackageName() + " key=" + appKey + " start=" + startType);
    }

    public static void setPushId(Context context, MtjConfig.PushPlatform platform, String id) {
        pushId = platform + ":" + id;
        log("push id " + pushId);
    }

    public static synchronized void onPageStart(Context context, String page) {
        pageStarts.put(page, System.currentTimeMillis());
    }

    public static synchronized void onPageEnd(Context context, String page) {
        Long start = pageStarts.remove(page);
        if (start != null) {
            log("page " + page + " " + (System.currentTimeMillis() - start) + " ms");
        }
    }

    public static synchronized void onEvent(Context context, String eventId, String label) {
        String key = eventId + "/" + label;
        events.put(key, events.containsKey(key) ? events.get(key) + 1 : 1);
        log("event " + key + " x" + events.get(key));
    }

    private static void log(String message) {
        if (debugOn) {
            Log.d(TAG, message);
        }
    }
}
