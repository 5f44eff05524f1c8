/*
 * Listener with one no-argument method, which InterfaceManage calls through
 * getChangeInfoCallbackList.
 */
package com.galdavik.lib.myinterface;

public interface ChangeInfoCallback {
    void changeInfoRefresh();
}
