/*
 * Receives the context and position that InterfaceManage.getWaitDownMusicCallbackList forwards
 * unchanged.
 */
package com.galdavik.lib.myinterface;

import android.content.Context;

public interface WaitDownMusicCallback {
    void waitDownFinish(Context context, int position);
}
