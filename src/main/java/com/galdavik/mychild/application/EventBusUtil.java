/*
 * Keeps one MutableLiveData per string key in a static map, creating a channel the first time its
 * key is used, and post forwards a value to that channel.
 */
package com.galdavik.mychild.application;

import android.arch.lifecycle.MutableLiveData;

import java.util.HashMap;
import java.util.Map;

/**
 * 按名字区分的消息通道：每个名字一个 LiveData，保留最近一次发出的值
 */
public class EventBusUtil {

    private static final Map<String, MutableLiveData<Object>> channels = new HashMap<>();

    private EventBusUtil() {
    }

    /**
     * 向名为 key 的通道发出 value；可在任意线程调用，值在主线程送达
     */
    public static void post(String key, Object value) {
        channel(key).postValue(value);
    }

    /**
     * Synchronized because post may run on any thread, and two unsynchronized callers could each
     * create a separate LiveData for the same key.
     */
    private static synchronized MutableLiveData<Object> channel(String key) {
        MutableLiveData<Object> liveData = channels.get(key);
        if (liveData == null) {
            liveData = new MutableLiveData<>();
            channels.put(key, liveData);
        }
        return liveData;
    }
}
