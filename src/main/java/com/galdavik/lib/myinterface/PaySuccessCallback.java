/*
 * Listener with one no-argument method, which InterfaceManage calls through
 * getPaySuccessCallbackList.
 */
package com.galdavik.lib.myinterface;

public interface PaySuccessCallback {
    void onPaySuccess();
}
