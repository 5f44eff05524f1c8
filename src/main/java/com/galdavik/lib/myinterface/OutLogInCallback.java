/*
 * Listener with one no-argument method, which InterfaceManage calls through getOutLogInCallback.
 */
package com.galdavik.lib.myinterface;

public interface OutLogInCallback {
    void onOutLogIn();
}
