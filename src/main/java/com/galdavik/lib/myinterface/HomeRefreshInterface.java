/*
 * Listener with one no-argument method; InterfaceManage calls it through
 * getHomeRefreshInterfaceList and can remove it.
 */
package com.galdavik.lib.myinterface;

public interface HomeRefreshInterface {
    void homeRefresh();
}
