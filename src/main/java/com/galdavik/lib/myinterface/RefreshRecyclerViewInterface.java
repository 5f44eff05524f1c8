/*
 * Listener interface with a single no-argument refresh method and no return value.
 */
package com.galdavik.lib.myinterface;

public interface RefreshRecyclerViewInterface {
    void refresh();
}
