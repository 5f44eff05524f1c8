/*
 * Receives the context and position that InterfaceManage.getWaitDownVideoCallbackList forwards
 * unchanged.
 */
package com.galdavik.lib.myinterface;

import android.content.Context;

public interface WaitDownVideoCallback {
    void waitDownFinish(Context context, int position);
}
