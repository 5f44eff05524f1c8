/*
 * Listener with one no-argument method, which InterfaceManage calls through getLogInCallBack.
 */
package com.galdavik.lib.myinterface;

public interface LogInCallback {
    void onLogIn();
}
