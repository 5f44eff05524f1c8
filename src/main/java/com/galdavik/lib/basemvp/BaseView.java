/*
 * Callbacks a view exposes for error tips and loading indicators.
 */
package com.galdavik.lib.basemvp;

public interface BaseView {

    void showErrorTip(String msg);

    void showLoading(String s);

    void stopLoading();
}
