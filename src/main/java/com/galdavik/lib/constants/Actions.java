/*
 * Two shared action strings, one matching the platform's volume-changed broadcast action.
 */
package com.galdavik.lib.constants;

public interface Actions {
    String ACTION_STOP = "me.wcy.music.ACTION_STOP";
    String VOLUME_CHANGED_ACTION = "android.media.VOLUME_CHANGED_ACTION";
}
