/*
 * Listener with one no-argument method, which InterfaceManage calls through getDownMusicCallBack.
 */
package com.galdavik.lib.myinterface;

public interface DownMusicCallBack {
    void onDownMusic();
}
