/*
 * Receives the URL string that InterfaceManage.getWebviewJumpCallbackList passes to every
 * listener.
 */
package com.galdavik.lib.myinterface;

public interface WebviewJumpCallback {
    void jump(String url);
}
