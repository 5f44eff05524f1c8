/*
 * Listener with one no-argument method; InterfaceManage calls it through getClearMusicInterfaces
 * and can remove it.
 */
package com.galdavik.lib.myinterface;

public interface ClearMusicInterface {
    void clearRefresh();
}
