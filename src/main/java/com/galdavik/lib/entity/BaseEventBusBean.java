package com.galdavik.lib.entity;

/**
 * EventBus 消息：eventCode 区分事件，data 是可选的附带数据。
 */
public class BaseEventBusBean<T> {
    private int eventCode;
    private T data;

    public BaseEventBusBean(int eventCode) {
        this.eventCode = eventCode;
    }

    public BaseEventBusBean(int eventCode, T data) {
        this.eventCode = eventCode;
        this.data = data;
    }

    public int getEventCode() {
        return eventCode;
    }

    /**
     * Null for an event sent without data.
     */
    public T getData() {
        return data;
    }
}
