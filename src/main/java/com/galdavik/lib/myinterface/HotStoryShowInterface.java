/*
 * Listener with one method that is handed an Android View to act on.
 */
package com.galdavik.lib.myinterface;

import android.view.View;

public interface HotStoryShowInterface {
    void show(View view);
}
