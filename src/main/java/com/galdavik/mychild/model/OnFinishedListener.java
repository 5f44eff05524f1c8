/*
 * Contract for receiving one completed page of string results.
 */
package com.galdavik.mychild.model;

import java.util.List;

/**
 * 一页数据取完时回调
 */
public interface OnFinishedListener {
    void onFinished(List<String> data);
}
