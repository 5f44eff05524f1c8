/*
 * Listener that receives the tag string passed to InterfaceManage.getPlayTagCallback.
 */
package com.galdavik.lib.myinterface;

public interface PlayTagCallback {
    void onPlayTag(String tag);
}
