/*
 * Listener with one no-argument method, which InterfaceManage calls through getNoticeCallback.
 */
package com.galdavik.lib.myinterface;

public interface NoticeCallback {
    void onNotice();

}
